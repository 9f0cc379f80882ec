/*
 * Records outgoing (发件) parcel scans. A number comes in from the built-in scanner callback, the
 * Enter key, the confirm button or the camera scan screen, and each of these paths calls
 * FaJianSaoMiao. FaJianSaoMiao asks the server whether the number already exists, then submits it
 * with the weight, the selected next site and the operator. Settings, login fields and the running
 * scan count are read from and saved through MesystemDAO. After a successful scan an optional
 * photo is taken; onActivityResult shrinks it, Base64-encodes it, optionally uploads it and stores
 * it with PhotoDataDAO under the UUID made by the last submission. An optional Bluetooth scale
 * writes weights into the weight field, and all HTTP calls run on the main thread, which the
 * StrictMode policy set in onCreate allows.
 */
package com.example.bskp;

import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bs.TitleBar.CustomTitleBar;
import com.bs.bsBlue.BluetoothScaleManager;
import com.bs.bsBlue.OnBluethScaleListener;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.galdeno.PhotoData;
import com.galdeno.PhotoDataDAO;
import com.zltd.industry.ScannerManager;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaJianActivity extends AppCompatActivity {
    /**
     * Running count of accepted scans, saved under the "fajianjishu" setting so it survives
     * restarts; it goes up on new accepted numbers, down on a successful delete, and back to 0
     * from the clear dialog.
     */
    private int jishu;
    private TextView ShowTv3;
    /**
     * Input field for the parcel number; every scan path writes into it before calling
     * FaJianSaoMiao, which reads its text as the number to submit.
     */
    private EditText ShowTv1;
    private EditText ShowTv2;
    /**
     * Free-text field whose content is sent as "CheQianHao" with each submission; it starts empty.
     */
    private EditText ShowEXCQ;
    private CheckBox check;
    /**
     * Shows jishu, the scan count.
     */
    private TextView ShowTv4;
    private Button saomiao;
    private ImageView fuzhidanhao;
    private Button qingling;
    private Button shanchu;
    private Button queren;
    private Button takePhoto;
    private ImageView picture;
    private Spinner spinner_wangdian;

    /**
     * Flags loaded in onCreate from the settings "FaJianPhoto", "ImgTimerUp" and "RepeatScanTips";
     * each is true only when its stored value is exactly "1".
     */
    private boolean photoonfoo = false;
    private boolean photoonUp = false;
    private boolean chongfutishi = false;

    private SoundUtils mSoundUtils;
    private ScannerManager mScannerManager;

    /**
     * Request code for the CaptureActivity scan screen, handled in the first case of
     * onActivityResult; TAKE_PHOTO is the request code for the system camera.
     */
    public static final int CODE_PHOTO = 9;
    public static final int TAKE_PHOTO = 10;

    /**
     * File URI the camera writes to; Photoing sets it before launching the camera and the
     * TAKE_PHOTO branch reads the picture back from it, so the two must refer to the same file.
     */
    private Uri ImageUri;

    private List<BluetoothDevice> mDeviceList;

    MesystemDAO mesystemDAO;
    PhotoDataDAO photoDataDAO;
    ToHttpPost toHttpPost;
    String serverIP;
    String zhanghao;
    String mima;
    String bianhao;
    String xingming;
    String wdname;
    /**
     * Parallel lists for the next-site spinner: index i of the name list matches index i of the
     * number list, and index 0 in both is a blank entry.
     */
    private List<String> wangdiannamelist;
    private List<String> wangdiannumberlist;

    /**
     * Identifier created as a random UUID on each submission in FaJianSaoMiao; the photo record,
     * the photo upload and the image screen use it to link a picture to that submission.
     */
    String ShiBieID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fajian);
        //设置StrictMode允许网络访问
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Allows network and disk work on the main thread, which this screen needs because
            // diaoyongphp is called directly from click, key and scanner handlers.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        CustomTitleBar titleBar = findViewById(R.id.titlebar_fjsm);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before any scan handling, because every scan path plays a sound through
        // mSoundUtils.
        initSound();
        ShowTv4 = (TextView) this.findViewById(R.id.fajian_TextView_01_01);
        ShowTv3 = (TextView) this.findViewById(R.id.fajian_TextView_01_02);
        ShowTv3.setText("");
        ShowTv1 = (EditText) this.findViewById(R.id.fajian_Text_01_02);
        // Enter on a hardware or soft keyboard submits the typed number; see onKey below.
        ShowTv1.setOnKeyListener(onKey);
        ShowTv2 = (EditText) this.findViewById(R.id.fajian_Text_01_01);
        ShowEXCQ = (EditText) this.findViewById(R.id.fajian_Text_01_03);
        ShowEXCQ.setText("");
        spinner_wangdian = (Spinner) this.findViewById(R.id.fajian_Spinner_wangdian);
        saomiao = (Button) this.findViewById(R.id.fajian_click_button03);
        saomiao.setOnClickListener(new MyOnClickCListener());
        fuzhidanhao = (ImageView) this.findViewById(R.id.fajian_click_button04);
        fuzhidanhao.setOnClickListener(new MyOnClickCListener());
        qingling = (Button) this.findViewById(R.id.fajian_click_button02);
        qingling.setOnClickListener(new MyOnClickCListener());
        shanchu = (Button) this.findViewById(R.id.fajian_click_button05);
        shanchu.setOnClickListener(new MyOnClickCListener());
        check = (CheckBox) this.findViewById(R.id.fajian_CheckBox);
        check.setOnClickListener(new MyOnClickCListener());
        queren = (Button) this.findViewById(R.id.fajian_click_button01);
        queren.setOnClickListener(new MyOnClickCListener());
        picture = (ImageView) this.findViewById(R.id.fajian_click_img);
        picture.setOnClickListener(new MyOnClickCListener());

        //初始化
        toHttpPost = new ToHttpPost();
        mesystemDAO = new MesystemDAO(getBaseContext());
        photoDataDAO = new PhotoDataDAO(getBaseContext());

        // Server address and login fields are read once here and reused in the header JSON of
        // every request; changes made while the screen is open are not seen.
        serverIP = mesystemDAO.Get_ServerIP();
        zhanghao = mesystemDAO.get_accountnumber();
        mima = mesystemDAO.get_password();
        bianhao = mesystemDAO.get_wangdiannumber();
        xingming = mesystemDAO.get_yewuyuanname();
        wdname = mesystemDAO.get_wdname();


        //初始化计数
        try {
            // If the stored count is missing or not an integer, Integer.valueOf throws and the
            // catch resets it to 0 and saves that value.
            jishu = Integer.valueOf(mesystemDAO.get_fajianjishu());
            ShowTv4.setText(String.valueOf(jishu));
        } catch (Exception e) {
            jishu = 0;
            mesystemDAO.Up_str(new Mesystem("fajianjishu", "0"));
            ShowTv4.setText(String.valueOf(jishu));
        }

        //照相
        try {
            // If the setting is missing and the lookup or its getZhi call throws, the catch stores
            // "0" so later launches find a value; the same pattern repeats for the next two
            // settings.
            if (mesystemDAO.find_str("FaJianPhoto").getZhi().toString().equals("1")) {
                photoonfoo = true;
            }
        } catch (Exception e) {
            mesystemDAO.Up_str(new Mesystem("FaJianPhoto", "0"));
            photoonfoo = false;
        }
        try {
            if (mesystemDAO.find_str("ImgTimerUp").getZhi().toString().equals("1")) {
                photoonUp = true;
            }
        } catch (Exception e) {
            mesystemDAO.Up_str(new Mesystem("ImgTimerUp", "0"));
            photoonUp = false;
        }
        //重复提示
        try {
            if (mesystemDAO.find_str("RepeatScanTips").getZhi().toString().equals("1")) {
                chongfutishi = true;
            }
        } catch (Exception e) {
            mesystemDAO.Up_str(new Mesystem("RepeatScanTips", "0"));
            chongfutishi = false;
        }

        //填充站点
        GetWangDianList();

    }

    /**
     * Fills the next-site spinner from the server ("WangDianXinXi"/"bs16"). Any failure (a failure
     * reply, an empty reply or a JSON error) still leaves a spinner holding the single blank
     * entry, so getSelectedItem in FaJianSaoMiao never sees an empty adapter.
     */
    private void GetWangDianList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ZhangHao", zhanghao.toString());
            jsonObject.put("MiMa", mima.toString());
            jsonObject.put("WangDianBianHao", bianhao.toString());
            jsonObject.put("XingMing", xingming.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The header JSON is passed twice, as header and as data, for this query.
        String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObject.toString(), "WangDianXinXi", "bs16", serverIP);
        try {
            // "查询失败" and an empty string are treated as failure replies; anything else is parsed
            // as JSON.
            if (FanHui.equals("查询失败") || FanHui.equals("")) {
                wangdiannamelist = new ArrayList<String>();
                wangdiannumberlist = new ArrayList<String>();
                wangdiannamelist.add("");
                wangdiannumberlist.add("");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item,
                        wangdiannamelist);
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                // The second setDropDownViewResource call replaces the first, so drop-down rows
                // use select_dialog_item.
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wangdian.setAdapter(adapter);
                spinner_wangdian.setVisibility(View.VISIBLE);
            } else {
                // Expected reply shape: an object with a "posts" array whose elements carry "网点编号"
                // (site number) and "网点名称" (site name); a missing key throws into the catch below.
                JSONObject jsonRootObj = new JSONObject(FanHui);
                JSONArray jArray = jsonRootObj.getJSONArray("posts");
                HashMap<String, Object> map;
                List<Map<String, Object>> mData;
                mData = new ArrayList<Map<String, Object>>();
                wangdiannamelist = new ArrayList<String>();
                wangdiannumberlist = new ArrayList<String>();
                wangdiannamelist.add("");
                wangdiannumberlist.add("");
                for (int i = 0; i < jArray.length(); i++) {
                    map = new HashMap<String, Object>();
                    JSONObject e = jArray.getJSONObject(i);
                    // Number and name are appended in the same iteration after the blank entry at
                    // index 0, keeping the two lists aligned; for example, a two-element posts
                    // array gives three entries in each list.
                    wangdiannumberlist.add(e.getString("网点编号").toString());
                    wangdiannamelist.add(e.getString("网点名称").toString());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item,
                        wangdiannamelist);
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wangdian.setAdapter(adapter);
                spinner_wangdian.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Parse or network errors fall back to the blank-only list, with the standard
            // drop-down layout.
            wangdiannamelist = new ArrayList<String>();
            wangdiannumberlist = new ArrayList<String>();
            wangdiannamelist.add("");
            wangdiannumberlist.add("");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    wangdiannamelist);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_wangdian.setAdapter(adapter);
            spinner_wangdian.setVisibility(View.VISIBLE);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches depend on state prepared before the launch: CODE_PHOTO on the scan screen
        // returning "result", TAKE_PHOTO on ImageUri, outputphotodanhao and ShiBieID set by
        // FaJianSaoMiao and Photoing.
        switch (requestCode) {
            case CODE_PHOTO:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    assert bundle != null;
                    // The scan screen returns the decoded barcode text in the "result" extra; it
                    // goes into the number field so FaJianSaoMiao can read it from there.
                    String scanResult = bundle.getString("result");//为二维码的text
                    ShowTv1.setText(scanResult.toString());
                    //自动上传
                    int fanhui = FaJianSaoMiao();
                    // Codes from FaJianSaoMiao: 1 accepted, 2 server failure; 0 means a local
                    // refusal whose dialog is already shown, so nothing more happens here.
                    if (fanhui == 1) {
                        mSoundUtils.playSound(0);
                        if (photoonfoo) {
                            Photoing(ShowTv1.getText().toString(), "发件");
                        } else {
                            // With photos off, the scanner is reopened at once so the user can
                            // keep scanning; with photos on, the camera opens instead and the
                            // scanner is not relaunched.
                            Intent intent = new Intent();
                            intent.setClass(FaJianActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, CODE_PHOTO);
                        }
                    } else if (fanhui == 2) {
                        // On failure, the positive button of the dialog reopens the scanner and
                        // the negative button just closes it.
                        mSoundUtils.playSound(1);
                        //弹出信息
                        new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_103)
                                .setIcon(R.drawable.tishi32)
                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(FaJianActivity.this, CaptureActivity.class);
                                        startActivityForResult(intent, CODE_PHOTO);
                                    }
                                }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }

                }
                break;
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // Reads the full-size picture the camera saved at ImageUri; an IOException
                        // here skips the whole branch, so nothing is shown or stored.
                        InputStream inputStream = getContentResolver().openInputStream(ImageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // The picture is first fitted inside a 600×600 box, then re-encoded until
                        // it is at most 300 KB; for a 3000×4000 photo the scale is 600/4000 =
                        // 0.15, giving 450×600.
                        Bitmap newbitmap = compressBitmap(createScaledBitmap(bitmap, 600, 600, true), 300);
                        picture.setImageBitmap(newbitmap);
                        // The Base64 JPEG is kept in OutbitmapString and reused for both the
                        // upload and the local record.
                        OutbitmapString = convertIconToString(newbitmap);
                        // Timestamp stored with the local photo record, in Chinese year-month-day
                        // format with seconds.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);
                        // When immediate upload is on, the photo is posted as
                        // "TuPianShuJu"/"bs12"; in every case a local PhotoData row is written,
                        // marked uploaded or not.
                        if (photoonUp) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ZhangHao", zhanghao.toString());
                                jsonObject.put("MiMa", mima.toString());
                                jsonObject.put("WangDianBianHao", bianhao.toString());
                                jsonObject.put("XingMing", xingming.toString());
                                jsonObject.put("WangDianMingCheng", wdname.toString());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            //截取压缩数据。提交到服务器
                            JSONObject jsonObjectdata1 = new JSONObject();
                            try {
                                jsonObjectdata1.put("ZhangHao", "");
                                jsonObjectdata1.put("DanHao", outputphotodanhao.toString());
                                jsonObjectdata1.put("ShiBieMa", ShiBieID.toString());
                                jsonObjectdata1.put("LeiXing", "发件");
                                jsonObjectdata1.put("TuPian", OutbitmapString.toString());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            // The data object ties the picture to the number captured in Photoing
                            // and to ShiBieID from the last submission, with type "发件".
                            String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "TuPianShuJu", "bs12", serverIP);
                            // Only the exact reply "添加成功" counts as uploaded; any other reply,
                            // including empty, stores the row as "未上传".
                            if (FanHui.equals("添加成功")) {
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "发件", "已上传", OutbitmapString));
                            } else {
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "发件", "未上传", OutbitmapString));
                            }
                        } else {
                            // Upload disabled: the photo is only stored locally as not uploaded.
                            photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "发件", "未上传", OutbitmapString));
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    //激活声音
    private void initSound() {
        mSoundUtils = SoundUtils.getInstance();
        mSoundUtils.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hardware scanner is powered and its listener registered on every resume; onDestroy
        // reverses this.
        initScanner();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener and powers the scan head off, then drops the scale connection;
        // any exception is ignored so super.onDestroy always runs.
        try {
            if (mScannerManager != null) {
                mScannerManager.removeScannerStatusListener(mIScannerStatusListener);
                //关闭扫描头电源
                mScannerManager.scannerEnable(false);
            }
            // Clearing the reference after shutdown means a later onResume gets a fresh instance.
            mScannerManager = null;
            BluetoothScaleManager.getInstance().disConnect();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void initScanner() {
        try {
            // If the scanner library is missing or throws, the catch leaves the screen usable with
            // camera and keyboard input only.
            mScannerManager = ScannerManager.getInstance();
            mScannerManager.scannerEnable(true);//电源
            // Scan mode and transfer type are passed as the numeric values the scanner library
            // takes; results arrive through onScannerResultChanage as raw bytes.
            mScannerManager.setScanMode(1);
            mScannerManager.setDataTransferType(3);
            mScannerManager.addScannerStatusListener(mIScannerStatusListener);
        } catch (Exception e) {
        }
    }

    /*
     * 查找蓝牙电子秤设备
     */
    private void initData() {
        // Collects the scale devices the manager reports; it is called when the scale checkbox is
        // ticked.
        mDeviceList = new ArrayList<BluetoothDevice>();
        // Bluetooth must be both supported and switched on; otherwise the list stays empty and the
        // "not found" dialog path runs.
        if (BluetoothScaleManager.getInstance().isSupportBluetooth() && BluetoothScaleManager.getInstance().isBluetoothOpen()) {
            /**
             * 扫描蓝牙电子秤设备方法,返回含有设备名称以及蓝牙地址
             */
            List<BluetoothDevice> deviceList = BluetoothScaleManager.getInstance().checkDevices();
            if (!deviceList.isEmpty()) {
                // 获取到了数据,进行数据处理。
                mDeviceList.addAll(deviceList);
            }
        }
        // 根据是否获取到相关数据进行下一步的操作
        if (mDeviceList.size() > 0) {
            // 对于获取到的数据进行下一步的操作
            setListener();
        } else {
            // No devices: show the message and untick the box so its state matches the lack of a
            // connection.
            new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            check.setChecked(false);
        }
    }

    /**
     * 注册方法
     */
    private void setListener() {
        BluetoothDevice device = null;
        boolean onfoo = false;
        // Connects only to the device whose address equals the saved "shebeiAddress" setting; if
        // that setting is missing, find_str or getZhi may throw outside the try below.
        String shebeiAddress = mesystemDAO.find_str("shebeiAddress").getZhi().toString();
        for (int i = 0; i < mDeviceList.size(); i++) {
            // The first address match wins; if none matches, the same dialog is shown and the box
            // is unticked.
            if (mDeviceList.get(i).getAddress().toString().equals(shebeiAddress)) {
                device = mDeviceList.get(i);
                onfoo = true;
                break;
            }
        }
        if (!onfoo) {
            new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            check.setChecked(false);
            return;
        }
        try {
            // Status codes as the toasts below show them: 1 Bluetooth unsupported, 2 connection
            // failed, 3 connected; on 1 or 2 the box is unticked.
            int status = BluetoothScaleManager.getInstance().connect(device);
            if (status == 1) {
                Toast.makeText(this, "本设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (status == 2) {
                Toast.makeText(this, "电子秤蓝牙连接失败", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (status == 3) {
                Toast.makeText(this, "电子秤蓝牙连接成功", Toast.LENGTH_SHORT).show();
            }
            // The reading listener is registered whatever the status was.
            BluetoothScaleManager.getInstance()
                    .setOnBluethScaleListener(new OnBluethScaleListener() {
                        @Override
                        public void readScaleValue(final String original, String value, String unit) {
                            // 取到相关值以后的操作
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread through runOnUiThread because the
                                    // weight field may only be touched there; any parsing error
                                    // shows "0.00".
                                    try {
                                        // The raw reading is reversed and then cleaned; for
                                        // example "05.21000=" reverses to "=00012.50", which
                                        // checkNum turns into "12.50".
                                        String str = reverseString(original.toString());
                                        ShowTv2.setText(checkNum(str).toString());
                                    } catch (Exception e) {
                                        ShowTv2.setText("0.00");
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    //字符串反转
    private String reverseString(String original) {
        // Returns the characters in reverse order; a null input makes append add "null", so "llun"
        // comes back rather than an exception.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(original);
            String reverseString = builder.reverse().toString();
            return reverseString;
        } catch (Exception e) {
            return "";
        }
    }

    //去除重量无效的零
    public String checkNum(String str) {
        // Joins every number found in the string, then strips leading zeros; trailing zeros after
        // the point are kept.
        try {
            StringBuilder builder = new StringBuilder();
            // Matches digits with an optional decimal part; separate matches are concatenated, so
            // "a12b3.5" gives "123.5".
            String regEx = "(\\d+(\\.\\d+)?)";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                builder.append(m.group());
            }
            // Skips leading '0' characters: "00012.50" returns "12.50" at i = 3, and "000.75" hits
            // '.' at i = 3 and returns "0.75".
            for (int i = 0; i < builder.toString().length(); i++) {
                String temp = String.valueOf(builder.toString().charAt(i));
                if (temp.equals("0")) {
                    continue;
                }
                if (temp.equals(".")) {
                    return "0" + builder.toString().substring(i).trim();
                }
                return builder.toString().substring(i).trim();
            }
            // Reached when there are no digits or only zeros, for example "0000".
            return "0";
        } catch (Exception e) {
            return "0";
        }
    }

    //键盘
    private View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up event of Enter is acted on and consumed; the key-down returns false.
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                // 操作
                if (ShowTv1.getText().toString().length() > 0) {
                    {
                        // Same submission path as the scanner callback and the confirm button; an
                        // empty field is consumed but nothing is sent.
                        int fanhui = FaJianSaoMiao();
                        if (fanhui == 1) {
                            mSoundUtils.playSound(0);
                            if (photoonfoo) {
                                Photoing(ShowTv1.getText().toString(), "发件");
                            }
                            // The field is cleared only on success, so after a failure the number
                            // stays there to retry.
                            ShowTv1.setText("");
                        } else if (fanhui == 2) {
                            mSoundUtils.playSound(1);
                            //弹出信息
                            new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_102)
                                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }

                    }
                }

                // Returns true for Enter so the EditText does not also insert a newline.
                return true;
            }
            return false;
        }
    };
    /**
     * Created while the activity is being built on the main thread, so posts to it run there; the
     * scanner callback uses it to reach the UI.
     */
    Handler handler = new Handler();
    // 扫描回调
    private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {
        @Override
        public void onScannerStatusChanage(final int status) {
            System.out.println("onScannerStatusChanage-------" + status);

        }

        @Override
        public void onScannerResultChanage(final byte[] value) {
            // The scan result may arrive off the UI thread, so all field and dialog work is posted
            // to handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String resultStr = null;
                    try {
                        // The scanner delivers raw bytes, decoded here as UTF-8; if decoding
                        // fails, resultStr stays null and the scan is ignored.
                        resultStr = new String(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Same handling as the Enter key, except the failure dialog offers to clear
                    // the field.
                    if (resultStr != null) {
                        ShowTv1.setText(resultStr.toString());
                        //自动上传
                        int fanhui = FaJianSaoMiao();
                        if (fanhui == 1) {
                            mSoundUtils.playSound(0);
                            if (photoonfoo) {
                                Photoing(ShowTv1.getText().toString(), "发件");
                            }
                            ShowTv1.setText("");
                        } else if (fanhui == 2) {
                            mSoundUtils.playSound(1);
                            //弹出信息
                            new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_103)
                                    .setIcon(R.drawable.tishi32)
                                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                        // The positive button clears the failed number; the
                                        // negative button keeps it for another try.
                                        public void onClick(DialogInterface dialog, int which) {
                                            ShowTv1.setText("");
                                        }
                                    }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }

                }
            });

        }
    };

    /**
     * One listener class serves every button; onClick branches on the id of the clicked view.
     */
    class MyOnClickCListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the camera barcode screen; its result returns through onActivityResult with
            // CODE_PHOTO.
            if (v.getId() == R.id.fajian_click_button03) {//扫描并传递数据
                Intent intent = new Intent();
                intent.setClass(FaJianActivity.this, CaptureActivity.class);
                startActivityForResult(intent, CODE_PHOTO);
            } else if (v.getId() == R.id.fajian_click_button01) {//确认
                // Confirm submits whatever is in the number field, with the same sound, photo and
                // clear steps as the Enter key.
                int fanhui = FaJianSaoMiao();
                if (fanhui == 1) {
                    mSoundUtils.playSound(0);
                    if (photoonfoo) {
                        Photoing(ShowTv1.getText().toString(), "发件");
                    }
                    ShowTv1.setText("");
                } else if (fanhui == 2) {
                    mSoundUtils.playSound(1);
                    //弹出信息
                    new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_102)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            } else if (v.getId() == R.id.fajian_click_button02) {
                //清零
                new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_38).setIcon(R.drawable.tishi32)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The count is reset only after the user confirms the dialog, and
                                // it is saved at once.
                                jishu = 0;
                                mesystemDAO.Up_str(new Mesystem("fajianjishu", String.valueOf(jishu)));
                                ShowTv4.setText(String.valueOf(jishu));
                            }
                        }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            } else if (v.getId() == R.id.fajian_click_button04) {//复制单号
                // Copies the last accepted number (ShowTv3) to the clipboard; nothing happens
                // while it is empty.
                if (ShowTv3.getText().toString().length() > 0) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", ShowTv3.getText().toString());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(FaJianActivity.this, R.string.message_174, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.fajian_click_button05) {//删除
                if (ShowTv3.getText().toString().length() > 0) {
                    // Delete acts on the last accepted number, not on the input field, and only
                    // after confirmation.
                    new AlertDialog.Builder(FaJianActivity.this).setTitle(getString(R.string.message_39) + ShowTv3.getText().toString()).setIcon(R.drawable.tishi32)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 上传到服务器开始
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("ZhangHao", zhanghao.toString());
                                        jsonObject.put("MiMa", mima.toString());
                                        jsonObject.put("WangDianBianHao", bianhao.toString());
                                        jsonObject.put("XingMing", xingming.toString());
                                        jsonObject.put("WangDianMingCheng", wdname.toString());
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    //截取压缩数据。提交到服务器
                                    JSONObject jsonObjectdata = new JSONObject();
                                    try {
                                        jsonObjectdata.put("ZhangHao", "");
                                        jsonObjectdata.put("DanHao", ShowTv3.getText().toString());
                                        jsonObjectdata.put("FaJianRiQi", "2021-01-01 00:00:00");
                                        jsonObjectdata.put("KuaiDiLeiXing", "");
                                        jsonObjectdata.put("ZhongLiang", "");
                                        jsonObjectdata.put("PaiJianYuan", "");
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    // The delete request goes to the same "FaJianSaoMiao" target
                                    // with "bs11" and the number as DanHao; the other data fields
                                    // are sent empty.
                                    String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(), "FaJianSaoMiao", "bs11", serverIP);
                                    if (FanHui.isEmpty()) {//失败！稍后再试
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).show();
                                    } else if (FanHui.equals("删除成功")) {//删除成功
                                        // On "删除成功" the last number is cleared and the count is
                                        // reduced by one and saved; an empty reply or any other
                                        // reply plays the error sound and shows the failure
                                        // dialog.
                                        mSoundUtils.playSound(0);
                                        ShowTv3.setText("");
                                        jishu = jishu - 1;
                                        mesystemDAO.Up_str(new Mesystem("fajianjishu", String.valueOf(jishu)));
                                        ShowTv4.setText(String.valueOf(jishu));
                                        //提示删除成功
                                        new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_41)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).show();
                                    } else {
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).show();
                                    }
                                }
                            }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

                }
            } else if (v.getId() == R.id.fajian_CheckBox) {
                // The box state has already changed when the click arrives: ticked starts the
                // scale search and connect, unticked disconnects.
                if (check.isChecked()) {
                    initData();
                } else {
                    BluetoothScaleManager.getInstance().disConnect();
                }
            } else if (v.getId() == R.id.fajian_click_img) {//数据
                Intent intent = new Intent();
                intent.setClass(FaJianActivity.this, ShowImgActivity.class);
                intent.putExtra("MESSAGE", "GOTODATA");
                // Opens the image screen for the current ShiBieID under type "发件", so it refers to
                // the most recent submission.
                intent.putExtra("DANHAO", ShiBieID.toString());
                intent.putExtra("LEIXING", "发件");
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Submits the number in ShowTv1. Returns 1 when the server replies "添加成功", 2 for an empty or
     * other reply, and 0 when it refuses locally (bad length, or a duplicate while repeat tips are
     * on); in the 0 case its own dialog and sound have already been played.
     */
    private int FaJianSaoMiao() {
        // Accepts 3 to 25 characters; a 2-character entry falls to the else branch and shows the
        // length message.
        if (ShowTv1.getText().length() > 2 && ShowTv1.getText().length() <= 25) {
            // 上传到服务器开始
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ZhangHao", zhanghao.toString());
                jsonObject.put("MiMa", mima.toString());
                jsonObject.put("WangDianBianHao", bianhao.toString());
                jsonObject.put("XingMing", xingming.toString());
                jsonObject.put("WangDianMingCheng", wdname.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            //截取压缩数据。提交到服务器
            JSONObject jsonObjectdata1 = new JSONObject();
            try {
                jsonObjectdata1.put("ZhangHao", "");
                jsonObjectdata1.put("DanHao", ShowTv1.getText().toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            Boolean IsCunZai = false;
            // First request ("bs17") asks whether the number already exists; only the exact reply
            // "存在" counts as existing, so a failed check counts as new.
            if (toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "FaJianSaoMiao", "bs17", serverIP).equals("存在")) {
                IsCunZai = true;
            }

            // With repeat tips on, a known number stops here and nothing is submitted; with them
            // off it is resent, but the count is not raised below.
            if (chongfutishi && IsCunZai) {
                //弹出信息
                new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_115)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                mSoundUtils.playSound(1);
                return 0;
            }

            // A new UUID per submission, made after the duplicate check so refused scans do not
            // replace the previous ID.
            ShiBieID = UUID.randomUUID().toString();
            //截取压缩数据。提交到服务器
            JSONObject jsonObjectdata = new JSONObject();
            try {
                jsonObjectdata.put("WangDianBianHao", bianhao.toString());
                jsonObjectdata.put("ZhangHao", "");
                jsonObjectdata.put("DanHao", ShowTv1.getText().toString());
                jsonObjectdata.put("FaJianRiQi", "2021-01-01 00:00:00");
                jsonObjectdata.put("ShiBieMa", ShiBieID.toString());
                jsonObjectdata.put("ZhongLiang", ShowTv2.getText().toString());
                // The selected spinner text is sent; index 0 is the blank entry, so nothing chosen
                // sends an empty string.
                jsonObjectdata.put("XiaYiWangDian", spinner_wangdian.getSelectedItem().toString());
                jsonObjectdata.put("CheQianHao", ShowEXCQ.getText().toString());
                jsonObjectdata.put("CaoZuoYuan", xingming.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // Second request ("bs12") carries the full record: site number, number, identifier,
            // weight text, next site, the ShowEXCQ text and operator name.
            String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(), "FaJianSaoMiao", "bs12", serverIP);
            // An empty reply is treated as a transport failure and returns 2 without changing the
            // count or the last number.
            if (FanHui.isEmpty()) {//失败！稍后再试
                return 2;//不成功
            } else {
                //新增/更新成功
                if (FanHui.equals("添加成功")) {
                    // The count is raised only for numbers the check did not report as existing
                    // and that differ from the last shown number by this comparison; it is saved
                    // immediately.
                    if (!ShowTv3.getText().equals(ShowTv1.getText().toString()) && !IsCunZai) {
                        jishu = jishu + 1;
                        mesystemDAO.Up_str(new Mesystem("fajianjishu", String.valueOf(jishu)));
                        ShowTv4.setText(String.valueOf(jishu));
                    }
                    // ShowTv3 always shows the last number the server accepted, which the copy and
                    // delete buttons act on.
                    ShowTv3.setText(ShowTv1.getText().toString());
                    return 1;//成功
                } else {
                    return 2;//不成功
                }
            }

        } else {
            mSoundUtils.playSound(1);
            //弹出信息
            new AlertDialog.Builder(FaJianActivity.this).setTitle(R.string.message_36)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            // Length refusal returns 0 after its own sound and dialog, so callers do nothing more.
            return 0;
        }
    }

    //打开照相
    String outputphotodanhao = "";

    /**
     * Saves the number in outputphotodanhao for the TAKE_PHOTO branch, recreates an empty cache
     * file and hands its URI to the camera; the LeiXing argument is not read here.
     */
    private void Photoing(String DanHao, String LeiXing) {
        outputphotodanhao = DanHao;
        // The same file name is reused for each photo, so the previous picture is deleted before
        // the new capture.
        File outputImage = new File(getExternalCacheDir(), "outputImage.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From Android 7 a FileProvider content URI is used, because plain file URIs passed to
        // another app are refused there; older versions use the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ImageUri = FileProvider.getUriForFile(FaJianActivity.this, "com.example.camerralbumtest.fileproviderbssp", outputImage);
        } else {
            ImageUri = Uri.fromFile(outputImage);
        }
        //启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to the file instead of returning a
        // thumbnail; the result comes back as TAKE_PHOTO.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    //重置图片尺寸
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
                                            boolean filter) {
        // Fits the bitmap inside dstWidth×dstHeight while keeping the aspect ratio, scaling by the
        // longer side; a 4000×3000 source into 600×600 uses 600/4000 = 0.15 and gives 600×450.
        // Unqualified calls in this class use this method, not Bitmap.createScaledBitmap.
        Matrix m = new Matrix();
        final int width = src.getWidth();
        final int height = src.getHeight();
        // An image already exactly the target size keeps the identity matrix and is copied at full
        // size.
        if (width != dstWidth || height != dstHeight) {
            // Square images take this branch; the scale uses the width only, so a target that is
            // not square is fitted by width.
            if (width >= height) {
                final float sx = dstWidth / (float) width;
                m.setScale(sx, sx);
            } else {
                final float sy = dstHeight / (float) height;
                m.setScale(sy, sy);
            }
        }
        // createBitmap applies the matrix to the whole source; filter chooses bilinear filtering
        // while scaling.
        return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
    }

    //压缩图片质量
    public static Bitmap compressBitmap(Bitmap bitmap, int maxkb) {
        // Re-encodes as JPEG, lowering quality in steps of 5 until the encoded size in whole
        // kilobytes is at most maxkb, and returns the decoded result.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Size uses integer division, so 300.9 KB counts as 300 and passes a 300 limit. The first
        // pass repeats quality 100, then 95, 90 and so on; the lowest quality tried is 5, after
        // which options reaches 0 and the loop stops even if the file is still too large.
        while (baos.toByteArray().length / 1024 > maxkb && options > 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 5;
        }
        // Decoding the final JPEG gives a bitmap that carries the compression artifacts; its pixel
        // size is unchanged.
        return BitmapFactory.decodeStream(
                new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /*
     * 图片转码
     */
    private String OutbitmapString = "";

    /**
     * Encodes the bitmap as JPEG quality 100 and returns Base64 text; the DEFAULT flag inserts
     * line breaks into the output, and the server receives it in that form.
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 参数100表示不压缩
        byte[] appicon = baos.toByteArray();// 转为byte数组
        // convertStringToIcon reverses this step, from Base64 text to bitmap.
        String img = Base64.encodeToString(appicon, Base64.DEFAULT);
        return img;
    }

    /**
     * Decodes Base64 text into a bitmap; malformed Base64 makes decode throw and returns null, and
     * bytes that are not an image make decodeByteArray return null.
     */
    public static Bitmap convertStringToIcon(String str) {
        Bitmap bitmap = null;
        try {
            // DEFAULT decoding accepts the line breaks that convertIconToString adds.
            byte[] _img = Base64.decode(str, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(_img, 0, _img.length);
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    /*
     * String压缩,不乱码
     */
    public static String gzip(String str) throws IOException {
        // Null and empty strings are returned unchanged, without compression or encoding.
        if (str == null || "".equals(str)) {
            return str;
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            GZIPOutputStream zout = new GZIPOutputStream(out);
            // getBytes uses the platform default charset; closing zout before reading out is
            // required so the gzip trailer is written.
            zout.write(str.getBytes());
            zout.close();
            byte[] compressed = out.toByteArray();
            // The compressed bytes become Base64 text, which stays readable as a UTF-8 string
            // where raw gzip bytes would be garbled.
            return new String(Base64.encode(compressed, Base64.DEFAULT), "UTF-8");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
