/*
 * Runs an outbound-scan screen: an operator enters or scans a parcel number, the screen checks it
 * against a server, records it with weight, next outlet and a text field, and keeps a persisted
 * running count. Hardware-scanner callbacks, the Enter key, the confirm button and the camera
 * scanner's result all go through ZhuanChuSaoMiao, and its return code (0, 1 or 2) decides the
 * sound, dialog and whether the input is cleared. Settings and credentials are read once from
 * MesystemDAO in onCreate, and every server call is a synchronous toHttpPost.diaoyongphp on the UI
 * thread. After a success the camera can be launched; onActivityResult then scales, compresses and
 * Base64-encodes the photo, stores it through PhotoDataDAO and may upload it. A paired Bluetooth
 * scale, toggled by a checkbox, writes readings into the weight field.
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

public class ZhuanChuActivity extends AppCompatActivity {

    // 声音提示
    private SoundUtils mSoundUtils;
    /**
     * Obtained in initScanner on every onResume and released in onDestroy; stays null if
     * initScanner's getInstance throws.
     */
    private ScannerManager mScannerManager;
    private Button saomiao, shanchu, queren, qingling;
    private ImageView fuzhidanhao;
    /**
     * ShowTv1 holds the number being submitted, ShowTv2 the weight (typed or filled by the scale),
     * and ShowEXCQ is sent as CheQianHao with each record.
     */
    private EditText ShowTv1, ShowTv2, ShowEXCQ;
    /**
     * ShowTv3 holds the last number the server accepted and is the target of copy and delete;
     * ShowTv4 only displays jishu.
     */
    private TextView ShowTv3, ShowTv4;
    /**
     * Running count, persisted under the key "zhuanchujishu"; every change is written back with
     * Up_str before ShowTv4 is updated, so the count survives restarts.
     */
    private int jishu;
    private Spinner spinner_wangdian;
    private CheckBox check;
    MesystemDAO mesystemDAO;
    PhotoDataDAO photoDataDAO;
    ToHttpPost toHttpPost;
    /**
     * Read once in onCreate and reused as the identity header of every request; toString() on them
     * throws if the DAO returned null.
     */
    String serverIP, zhanghao, mima, bianhao, xingming, wdname;
    /**
     * Kept in step with wangdiannumberlist, each with a blank entry at index 0; only the names are
     * handed to the spinner adapter.
     */
    private List<String> wangdiannamelist;
    private List<String> wangdiannumberlist;
    //蓝牙
    private List<BluetoothDevice> mDeviceList;
    /**
     * True only when the stored "ZhuanChuPhoto" setting is exactly "1"; then every successful
     * submission opens the camera.
     */
    private boolean photoonfoo = false;
    private ImageView picture;
    private Button takePhoto;
    /**
     * Set by Photoing and read back in the TAKE_PHOTO branch of onActivityResult, so it must stay
     * unchanged while the camera is open.
     */
    private Uri ImageUri;
    /**
     * onActivityResult tells the camera (TAKE_PHOTO) apart from the CaptureActivity scanner
     * (CODE_PHOTO) only by these values, so they must differ from each other and from the 1 used
     * for ShowImgActivity.
     */
    public static final int TAKE_PHOTO = 10;
    public static final int CODE_PHOTO=9;
    /**
     * True only when the stored "ImgTimerUp" setting is "1"; decides whether a captured photo is
     * also posted to the server.
     */
    private boolean photoonUp = false;
    /**
     * True only when "RepeatScanTips" is "1"; then a number the server already knows is rejected
     * instead of re-posted.
     */
    private boolean chongfutishi = false;

    /**
     * Regenerated after the duplicate check for each submission, so a photo taken right after a
     * success shares the record's ShiBieMa.
     */
    String ShiBieID = "";//识别码，每次扫描都不一样。


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanchu);

        // 允许在主线程中进行网络请求，避免 android.os.NetworkOnMainThreadException 异常
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //标题栏
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titlebar_zcsm);
        // The title bar's left icon closes the screen.
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化 PDA 声音模块
        initSound();

        ShowTv4 = (TextView) findViewById(R.id.zhuanchu_TextView_01_01);
        ShowTv3 = (TextView) findViewById(R.id.zhuanchu_TextView_01_02);
        ShowTv3.setText("");
        ShowTv1 = (EditText) findViewById(R.id.zhuanchu_Text_01_02);
        // Routes the Enter key through onKey, which submits the number.
        ShowTv1.setOnKeyListener(onKey);
        ShowTv2 = (EditText) findViewById(R.id.zhuanchu_Text_01_01);
        ShowEXCQ = (EditText) findViewById(R.id.zhuanchu_Text_01_03);
        ShowEXCQ.setText("");
        spinner_wangdian = (Spinner) findViewById(R.id.zhuanchu_Spinner_wangdian);
        saomiao = (Button) findViewById(R.id.zhuanchu_click_button03);
        // Each view gets its own MyOnClickCListener instance; the class holds no state and
        // dispatches on the clicked view's id.
        saomiao.setOnClickListener(new MyOnClickCListener());
        fuzhidanhao = (ImageView) findViewById(R.id.zhuanchu_click_button04);
        fuzhidanhao.setOnClickListener(new MyOnClickCListener());
        qingling = (Button) findViewById(R.id.zhuanchu_click_button02);
        qingling.setOnClickListener(new MyOnClickCListener());
        shanchu = (Button) findViewById(R.id.zhuanchu_click_button05);
        shanchu.setOnClickListener(new MyOnClickCListener());
        check = (CheckBox) findViewById(R.id.zhuanchu_CheckBox);
        check.setOnClickListener(new MyOnClickCListener());
        queren = (Button) findViewById(R.id.zhuanchu_click_button01);
        queren.setOnClickListener(new MyOnClickCListener());

        //照片区域
        picture = (ImageView) findViewById(R.id.zhuanchu_click_img);
        picture.setOnClickListener(new MyOnClickCListener());

        toHttpPost = new ToHttpPost();
        // getBaseContext is used for the DAOs; the activity itself is used for dialogs and
        // adapters.
        mesystemDAO = new MesystemDAO(getBaseContext());
        photoDataDAO = new PhotoDataDAO(getBaseContext());
        //读取服务器、账号与网点信息
        serverIP = mesystemDAO.Get_ServerIP();
        zhanghao = mesystemDAO.get_accountnumber();
        mima = mesystemDAO.get_password();
        bianhao = mesystemDAO.get_wangdiannumber();
        xingming = mesystemDAO.get_yewuyuanname();
        wdname = mesystemDAO.get_wdname();
        // 计数器
        try {
            // Integer.valueOf throws on a null or non-numeric stored value, and the catch then
            // starts the count at 0 and stores "0"; for example a stored "17" shows 17.
            jishu = Integer.valueOf(mesystemDAO.get_zhuanchujishu());
            ShowTv4.setText(String.valueOf(jishu));
        } catch (Exception e) {
            jishu = 0;
            mesystemDAO.Up_str(new Mesystem("zhuanchujishu", "0"));
            ShowTv4.setText(String.valueOf(jishu));
        }
        //照片拍照是否打开
        try {
            // A missing setting (null record or value) throws here, and the catch writes the
            // default "0"; any stored value other than "1" leaves the flag false.
            if (mesystemDAO.find_str("ZhuanChuPhoto").getZhi().toString().equals("1")) {
                photoonfoo = true;
            }
        } catch (Exception e) {
            mesystemDAO.Up_str(new Mesystem("ZhuanChuPhoto", "0"));
            photoonfoo = false;
        }
        //是否上传照片
        try {
            if (mesystemDAO.find_str("ImgTimerUp").getZhi().toString().equals("1")) {
                photoonUp = true;
            }
        } catch (Exception e) {
            mesystemDAO.Up_str(new Mesystem("ImgTimerUp", "0"));
            photoonUp = false;
        }
        //重复扫描提示
        try {
            if (mesystemDAO.find_str("RepeatScanTips").getZhi().toString().equals("1")) {
                chongfutishi = true;
            }
        } catch (Exception e) {
            mesystemDAO.Up_str(new Mesystem("RepeatScanTips", "0"));
            chongfutishi = false;
        }
        // Blocks onCreate on a network request, so the spinner always has an adapter before the
        // user can submit.
        GetWangDianList();

    }

    //返回网点下拉列表
    private void GetWangDianList(){
        // Sends only the identity header to "WangDianXinXi"/"bs16"; whatever the reply, the
        // spinner ends up with an adapter whose first entry is blank.
        JSONObject json1 = new JSONObject();
        try {
            json1.put("ZhangHao", zhanghao.toString());
            json1.put("MiMa", mima.toString());
            json1.put("WangDianBianHao", bianhao.toString());
            json1.put("XingMing", xingming.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String FanHui = toHttpPost.diaoyongphp(json1.toString(), "0", json1.toString(), "WangDianXinXi", "bs16", serverIP);
        try {
            // The reply "查询失败" or an empty reply gives a spinner holding only the blank entry; a
            // null reply would throw here and reach the catch, which builds the same list.
            if (FanHui.equals("查询失败") || FanHui.equals("")) {
                // 1. 设置网点列表
                wangdiannamelist = new ArrayList<String>();
                wangdiannumberlist = new ArrayList<String>();
                // The blank first entry is what the spinner selects by default, so an untouched
                // spinner sends "" as XiaYiWangDian.
                wangdiannamelist.add("");
                wangdiannumberlist.add("");

                // 2. 设置网点适配器
                ArrayAdapter<String> wdadapter= new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, wangdiannamelist );
                // 3. 设置下拉列表的风格
                wdadapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                // setDropDownViewResource keeps only the last resource set, so select_dialog_item
                // is the one used for the dropdown rows.
                wdadapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                // 4. 将适配器添加到网点下拉列表中
                spinner_wangdian.setAdapter(wdadapter);
                spinner_wangdian.setVisibility(View.VISIBLE);

            }else{
                // Expects an object whose "posts" array holds objects with "网点编号" and "网点名称"; two
                // posts give lists ["", name1, name2]. Any missing key throws, and the catch
                // discards the partly filled lists for the blank-only one.
                JSONObject jsonRootObj = new JSONObject(FanHui);
                //3.5、取得JSONArray开始解析
                JSONArray jsonObjs = jsonRootObj.getJSONArray("posts");
                List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
                // 1. 设置网点列表
                wangdiannamelist = new ArrayList<String>();
                wangdiannumberlist = new ArrayList<String>();

                wangdiannamelist.add("");
                wangdiannumberlist.add("");

                //4.对集合进行遍历
                for(int i = 0; i < jsonObjs.length(); i++) {
                    Map<String, Object> maps = new HashMap<String, Object>();

                    // 4.1、取得第i条数据
                    JSONObject obj = jsonObjs.getJSONObject(i);

                    // 4.2、从JSONObject中取得相应的值
                    wangdiannumberlist.add(obj.getString("网点编号").toString());
                    wangdiannamelist.add(obj.getString("网点名称").toString());
                }

                // 2. 设置网点适配器
                ArrayAdapter<String> wdadapter= new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, wangdiannamelist );
                // 3. 设置下拉列表的风格
                wdadapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                wdadapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                // 4. 将适配器添加到网点下拉列表中
                spinner_wangdian.setAdapter(wdadapter);
                spinner_wangdian.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // 1. 设置网点列表
            wangdiannamelist = new ArrayList<String>();
            wangdiannumberlist = new ArrayList<String>();
            wangdiannamelist.add("");
            wangdiannumberlist.add("");

            // 2. 设置网点适配器
            ArrayAdapter<String> wdadapter= new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, wangdiannamelist );
            // 3. 设置下拉列表的风格
            wdadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 4. 将适配器添加到网点下拉列表中
            spinner_wangdian.setAdapter(wdadapter);
            spinner_wangdian.setVisibility(View.VISIBLE);
        }
    }


    // 转出扫描业务
    // 返回值：0：表示弹出异常提示框，不继续操作；1：表示成功，2：表示弹出异常是否继续提示框。
    private int ZhuanChuSaoMiao() {

        // 1.检测单号是否正确
        if (ShowTv1.getText().length() > 2 && ShowTv1.getText().length() <= 25) {

        } else {
            // Accepts 3 to 25 characters: "AB" (2) and a 26-character code land here, while "ABC"
            // and a 25-character code pass. Return 0 means the caller does nothing more, because
            // the error sound and dialog are already shown.
            mSoundUtils.playSound(1);
            new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_36)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
            return 0;
        }


        //2.向服务器发送单号，判断此单号是否已存在

        JSONObject json1 = new JSONObject();
        // json1 is the identity header shared by both requests below; JSON errors are only logged,
        // so a missing field is still sent on.
        try {
            json1.put("ZhangHao", zhanghao.toString());
            json1.put("MiMa", mima.toString());
            json1.put("WangDianBianHao", bianhao.toString());
            json1.put("XingMing", xingming.toString());
            json1.put("WangDianMingCheng", wdname.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonx1 = new JSONObject();
        // The existence query sends only the number; the record itself is sent in a second
        // request.
        try {
            jsonx1.put("ZhangHao", "");
            jsonx1.put("DanHao", ShowTv1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Boolean IsCunZai=false;
        // Only the exact reply "存在" marks the number as known; an empty or any other reply is
        // treated as new.
        if (toHttpPost.diaoyongphp(json1.toString(), "0", jsonx1.toString(), "ZhuanChuSaoMiao", "bs17", serverIP).equals("存在")) {
            IsCunZai=true;
        }else{
            IsCunZai=false;
        }
        //如果开启重复提示，则告诉用户不需要重复扫描此单号
        if(chongfutishi==true && IsCunZai==true){
            new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_115)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            mSoundUtils.playSound(1);
            return 0;
        }


        //识别码随机码。
        ShiBieID = UUID.randomUUID().toString();
        // 3.采集信息发送到服务器与数引擎。
        JSONObject jsonx = new JSONObject();
        // ShiBieID was just replaced, so even a post that then fails has moved it to a new value.
        try {
            jsonx.put("WangDianBianHao", bianhao.toString());
            jsonx.put("ZhangHao", "");
            jsonx.put("DanHao", ShowTv1.getText().toString());
            jsonx.put("ZhuanChuRiQi", "2021-01-01 00:00:00");
            jsonx.put("ShiBieMa", ShiBieID.toString());
            jsonx.put("ZhongLiang", ShowTv2.getText().toString());
            // GetWangDianList always installs an adapter with at least the blank entry, so
            // getSelectedItem is not null here; the outlet name, not its number, is sent.
            jsonx.put("XiaYiWangDian", spinner_wangdian.getSelectedItem().toString());
            jsonx.put("CheQianHao", ShowEXCQ.getText().toString());
            jsonx.put("CaoZuoYuan",xingming.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted to "ZhuanChuSaoMiao"/"bs12"; only the exact reply "添加成功" counts as success, while
        // an empty or any other reply returns 2 so the caller shows its retry prompt.
        String FanHui = toHttpPost.diaoyongphp(json1.toString(), "0", jsonx.toString(), "ZhuanChuSaoMiao", "bs12", serverIP);
        if (FanHui.isEmpty()) {
            return 2;
        } else if (FanHui.equals("添加成功")) {
            // The increment is skipped when the text matches the last accepted number or the
            // existence query said "存在"; for example a new number with the count at 4 moves it to
            // 5 and stores "5".
            if(ShowTv3.getText().equals(ShowTv1.getText().toString()) || IsCunZai==true){//重复单号不计数
                ;
            }else{
                jishu++;
                mesystemDAO.Up_str(new Mesystem("zhuanchujishu", String.valueOf(jishu)));
                ShowTv4.setText(String.valueOf(jishu));
            }
            // Updated even when the count was not raised, so copy and delete always act on the
            // latest accepted number.
            ShowTv3.setText(ShowTv1.getText().toString());
            return 1;
        } else {
            return 2;
        }

    }

    /**
     * Submits on Enter key-up only; key-down falls through to default and returns false, while
     * key-up returns true even for an empty field so the key is consumed with no request.
     */
    private View.OnKeyListener onKey = new View.OnKeyListener() {
        public boolean onKey(View v, int KeyCode, KeyEvent event) {
            switch (KeyCode) {
                case KeyEvent.KEYCODE_ENTER:

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (ShowTv1.getText().toString().length() > 0) {// 输入框长度不空
                            int fanhui = ZhuanChuSaoMiao();
                            if (fanhui == 1) {
                                mSoundUtils.playSound(0);
                                if (photoonfoo) {
                                    Photoing(ShowTv1.getText().toString(), "转出");
                                }
                                // Cleared only on success, so a rejected or failed number stays in
                                // the field for correction and another Enter.
                                ShowTv1.setText("");
                            } else if(fanhui == 2) {
                                mSoundUtils.playSound(1);
                                // Return 2 here only gets an OK dialog; the field keeps its text
                                // for another try.
                                new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_102)
                                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        }).show();
                            }
                        }
                        return true;
                    }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the Runnables posted from
     * the scanner callback run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Registered in initScanner; each decoded barcode arrives through onScannerResultChanage as
     * raw bytes.
     */
    private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {

        @Override
        public void onScannerStatusChanage(int status) {
            System.out.println("onScannerStatusChanage-------" + status);
        }

        @Override
        public void onScannerResultChanage(final byte[] data) {
            // Views, dialogs and the synchronous request in ZhuanChuSaoMiao are all touched inside
            // this Runnable, so it has to run on the handler's thread.
            handler.post(new Runnable() {
                public void run() {
                    String resultStr = null;

                    try {
                        // UTF-8 is always available on the platform, so resultStr is not null in
                        // practice. The check only guards the unreachable catch path.
                        resultStr = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (resultStr != null) {
                        // The barcode replaces whatever was typed, then goes through the same
                        // submission as Enter.
                        ShowTv1.setText(resultStr.toString());

                        int fanhui = ZhuanChuSaoMiao();
                        if (fanhui == 1) {
                            mSoundUtils.playSound(0);
                            if (photoonfoo) {
                                Photoing(ShowTv1.getText().toString(), "转出");
                            }
                            ShowTv1.setText("");
                        } else if(fanhui == 2) {
                            mSoundUtils.playSound(1);
                            // Unlike the Enter path, return 2 here offers two buttons: the
                            // positive one clears the field, the negative one leaves the number in
                            // place.
                            new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_103).setIcon(R.drawable.tishi32)
                                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ShowTv1.setText("");
                                        }
                                    }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                        }

                    }

                }
            });
        }

    };
    /**
     * Saved by Photoing before ShowTv1 is cleared, so the photo record made in onActivityResult
     * still knows which number it belongs to.
     */
    String outputphotodanhao = "";

    class MyOnClickCListener implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.zhuanchu_click_button03) {// 扫描
                Intent intent = new Intent();
                intent.setClass(ZhuanChuActivity.this, CaptureActivity.class);
                // The result comes back to the CODE_PHOTO branch of onActivityResult, which can
                // restart the scanner for continuous scanning.
                startActivityForResult(intent, CODE_PHOTO);
            } else if (v.getId() == R.id.zhuanchu_click_button01) {// 确认
                // No emptiness check here, unlike Enter; an empty field fails the length check in
                // ZhuanChuSaoMiao and returns 0.
                int fanhui = ZhuanChuSaoMiao();
                if (fanhui == 1) {
                    mSoundUtils.playSound(0);
                    if (photoonfoo) {
                        Photoing(ShowTv1.getText().toString(), "转出");
                    }
                    ShowTv1.setText("");
                } else if(fanhui == 2) {
                    mSoundUtils.playSound(1);
                    new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_102)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                }
            } else if (v.getId() == R.id.zhuanchu_click_button02) {//清零
                new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_38).setIcon(R.drawable.tishi32)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only on the dialog's positive button; the reset is stored
                                // before the display changes.
                                jishu = 0;
                                mesystemDAO.Up_str(new Mesystem("zhuanchujishu", String.valueOf(jishu)));
                                ShowTv4.setText(String.valueOf(jishu));
                            }
                        }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            } else if (v.getId() == R.id.zhuanchu_click_button04) {//复制单号
                // Copies the last accepted number, not the input field, and does nothing when it
                // is empty.
                if (ShowTv3.getText().toString().length() > 0) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", ShowTv3.getText().toString());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(ZhuanChuActivity.this, R.string.message_174, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.zhuanchu_click_button05) {//删除
                // Deletion targets ShowTv3, the last accepted number, after a confirmation whose
                // title includes that number.
                if (ShowTv3.getText().toString().length() > 0) {
                    new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(getString(R.string.message_39) + ShowTv3.getText().toString()).setIcon(R.drawable.tishi32)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //2.向服务器发送单号，去掉此单号。
                                    JSONObject json1 = new JSONObject();
                                    try {
                                        json1.put("ZhangHao", zhanghao.toString());
                                        json1.put("MiMa", mima.toString());
                                        json1.put("WangDianBianHao", bianhao.toString());
                                        json1.put("XingMing", xingming.toString());
                                        json1.put("WangDianMingCheng", wdname.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // 3.采集信息发送到服务器与数引擎。
                                    JSONObject jsonx = new JSONObject();
                                    try {
                                        jsonx.put("ZhangHao", "");
                                        jsonx.put("DanHao", ShowTv3.getText().toString());
                                        jsonx.put("PaiJianRiQi", "2021-01-01 00:00:00");
                                        jsonx.put("KuaiDiLeiXing", "");
                                        jsonx.put("ZhongLiang", "");
                                        jsonx.put("PaiJianYuan", "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Posted to "ZhuanChuSaoMiao"/"bs11"; only the reply "删除成功"
                                    // counts as deleted, and empty or other replies give the same
                                    // failure dialog.
                                    String FanHui = toHttpPost.diaoyongphp(json1.toString(), "0", jsonx.toString(), "ZhuanChuSaoMiao", "bs11", serverIP);
                                    if (FanHui.isEmpty()) {
                                        //去掉此单号失败！
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                    }
                                                }).show();
                                    } else if (FanHui.equals("删除成功")) {
                                        mSoundUtils.playSound(0);
                                        // Clearing ShowTv3 makes a second delete of the same
                                        // number impossible from this screen, because the
                                        // non-empty check above then fails.
                                        ShowTv3.setText("");
                                        // Lowered by one on every confirmed delete, whether or not
                                        // that number had raised the count; 5 becomes 5-1=4 and is
                                        // stored.
                                        jishu = jishu - 1;
                                        mesystemDAO.Up_str(new Mesystem("zhuanchujishu", String.valueOf(jishu)));
                                        ShowTv4.setText(String.valueOf(jishu));
                                        new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_41)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                    }
                                                }).show();
                                    } else {
                                        //去掉此单号失败!
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                    }
                                                }).show();
                                    }

                                }
                            }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                }
            } else if (v.getId() == R.id.zhuanchu_CheckBox) {//蓝牙
                // Checking connects through initData and setListener, either of which can uncheck
                // the box again on failure; unchecking disconnects the scale.
                if (check.isChecked()) {
                    initData();
                } else {
                    BluetoothScaleManager.getInstance().disConnect();
                }
            } else if (v.getId() == R.id.zhuanchu_click_img) {//照片区域

                Intent intent = new Intent();
                intent.setClass(ZhuanChuActivity.this, ShowImgActivity.class);
                // Passes the current ShiBieID, so the viewer is keyed to the most recent
                // submission, not to ShowTv3.
                intent.putExtra("MESSAGE", "GOTODATA");
                intent.putExtra("DANHAO", ShiBieID.toString());
                intent.putExtra("LEIXING", "转出");
                // Request code 1 matches neither CODE_PHOTO nor TAKE_PHOTO, so onActivityResult
                // ignores this result.
                startActivityForResult(intent, 1);

            }
        }

    }

    private void initSound() {
        // Throughout the class playSound(0) follows a success and playSound(1) an error or
        // rejection.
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
        // The hardware scanner is enabled on every resume; the listener is removed and the scanner
        // disabled only in onDestroy.
        initScanner();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Any failure while releasing the scanner or the scale is swallowed so that
        // super.onDestroy is still reached.
        try {
            if (mScannerManager != null) {
                mScannerManager.removeScannerStatusListener(mIScannerStatusListener);
                mScannerManager.scannerEnable(false);
            }
            mScannerManager = null;
            BluetoothScaleManager.getInstance().disConnect();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void initScanner() {
        try {
            // Any exception is swallowed, so the screen still works through Enter, the confirm
            // button and camera scanning when this setup fails.
            mScannerManager = ScannerManager.getInstance();
            mScannerManager.scannerEnable(true);
            mScannerManager.setScanMode(1);
            mScannerManager.setDataTransferType(3);
            mScannerManager.addScannerStatusListener(mIScannerStatusListener);
        } catch (Exception e) {
        }
    }

    // --------------------------------蓝牙秤部分-----------------------------------------
    private void initData() {
        // Collects paired devices only when Bluetooth is supported and switched on; otherwise the
        // list stays empty and the dialog below unchecks the box.
        mDeviceList = new ArrayList<BluetoothDevice>();
        if (BluetoothScaleManager.getInstance().isSupportBluetooth()) {
            if (BluetoothScaleManager.getInstance().isBluetoothOpen()) {
                List<BluetoothDevice> paired_mDeviceList = BluetoothScaleManager.getInstance().checkDevices();
                if (!paired_mDeviceList.isEmpty()) {
                    mDeviceList.addAll(paired_mDeviceList);
                }
            }
        }

        // setListener needs at least one paired device to search; with none, the same message_45
        // dialog is shown as when the saved device is absent.
        if (mDeviceList.size() > 0) {
            setListener();
        } else {
            new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
            check.setChecked(false);
        }
    }

    private void setListener() {
        BluetoothDevice mBluetoothDevice = null;
        boolean ONFOO = false;
        // Compares each paired device's address with the stored "shebeiAddress" and uses the first
        // match.
        String shebeiAddress = mesystemDAO.find_str("shebeiAddress").getZhi().toString();
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getAddress().toString().equals(shebeiAddress)) {
                mBluetoothDevice = mDeviceList.get(i);
                ONFOO = true;
                break;
            }
        }

        if (ONFOO == false) {
            new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
            check.setChecked(false);
            return;
        }

        try {

            // Result 1 or 2 shows a toast and unchecks the box, 3 only shows a toast; any other
            // value shows nothing.
            int result = BluetoothScaleManager.getInstance().connect(mBluetoothDevice);

            if (result == 1) {
                Toast.makeText(ZhuanChuActivity.this, "本设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                check.setChecked(false);

            } else if (result == 2) {
                Toast.makeText(ZhuanChuActivity.this, "电子秤蓝牙连接失败", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (result == 3) {
                Toast.makeText(ZhuanChuActivity.this, "电子秤蓝牙连接成功", Toast.LENGTH_SHORT).show();
            }

            // The reading listener is installed after any connect result, including 1 and 2.
            BluetoothScaleManager.getInstance().setOnBluethScaleListener(new OnBluethScaleListener() {

                @Override
                public void readScaleValue(final String original, final String numVal, final String unit) {
                    // Readings are moved to the UI thread before touching ShowTv2.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The raw text is reversed before number extraction; "=05.200"
                                // becomes "002.50=", which checkNum turns into "2.50". Any failure
                                // shows "0.00".
                                String s = reverseString(original.toString()); //将数字反转
                                ShowTv2.setText(checkNum(s).toString());
                            } catch (Exception e) {
                                ShowTv2.setText("0.00");
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Toast.makeText(ZhuanChuActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 反转字符串
     *
     * @param str 需要反转的字符串
     * @return 反转后的字符串
     */
    private String reverseString(String str) {
        // Reverses character by character, so "12.5" becomes "5.21"; any exception returns "".
        String reverStr = "";
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            reverStr = sb.reverse().toString();
        } catch (Exception e) {

            return "";
        }

        return reverStr;
    }

    /**
     * Concatenates every decimal run found, drops leading zeros, and puts a 0 back in front when a
     * dot would lead: "0.75kg" gives "0.75", "12a34" gives "1234", "1.2 3.4" gives "1.23.4", and
     * "000" or text without digits gives "0".
     */
    public String checkNum(String arg) {
        try {
            StringBuilder mStringBuilder = new StringBuilder();
            String regEx = "(\\d+(\\.\\d+)?)";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(arg);
            while (m.find()) {
                mStringBuilder.append(m.group());
            }
            for (int i = 0; i < mStringBuilder.toString().length(); i++) {

                String temp = String.valueOf(mStringBuilder.toString().charAt(i));
                if (temp.equals("0")) {
                    continue;
                } else {
                    if (temp.equals(".")) {
                        // After the zeros of "00.5" are skipped, i points at the dot, so "0" +
                        // ".5" returns "0.5".
                        return "0" + mStringBuilder.toString().substring(i).trim();
                    }
                    return mStringBuilder.toString().substring(i).trim();
                }
            }
            return "0";
        } catch (Exception e) {
            return "0";
        }
    }

    // --------------------------------拍照部分-----------------------------------------
    private void Photoing(String DanHao, String LeiXing) {
        // Remembers the number because onActivityResult runs after the caller has already cleared
        // ShowTv1.
        outputphotodanhao = DanHao;
        // Always the same cache file, deleted and recreated so the camera writes into an empty
        // file; each capture replaces the previous one.
        File outputImage = new File(getExternalCacheDir(), "outputImage.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ImageUri = FileProvider.getUriForFile(ZhuanChuActivity.this, "com.example.camerralbumtest.fileproviderbssp", outputImage);
        } else {
            ImageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri);
        // The camera writes to ImageUri rather than returning data, so the result branch reads the
        // file back through that Uri.
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Holds the Base64 JPEG of the latest photo, which is both uploaded and stored locally.
     */
    private String OutbitmapString = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan button uses CODE_PHOTO as its request code. Relaunching
        // CaptureActivity with CODE_PHOTO therefore brings the next result back into this same
        // branch, giving continuous scanning until the user cancels. When photos are on, the loop
        // stops after a success and the camera opens instead.
        if(requestCode==CODE_PHOTO){
            // A cancelled or failed scan skips this block, which ends the continuous scanning
            // loop.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                // The text is read from the "result" extra set by CaptureActivity.
                ShowTv1.setText(scanResult.toString());

                int fanhui = ZhuanChuSaoMiao();
                if (fanhui == 1) {
                    mSoundUtils.playSound(0);
                    if (photoonfoo) {
                        // With photos on, the scanner is not restarted here; the camera opens
                        // instead, and its result does not reopen the scanner.
                        Photoing(ShowTv1.getText().toString(), "转出");
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(ZhuanChuActivity.this, CaptureActivity.class);
                        startActivityForResult(intent,CODE_PHOTO);
                    }

                } else if(fanhui == 2) {
                    mSoundUtils.playSound(1);
                    // The positive button restarts the scanner to carry on, the negative one ends
                    // the loop with the failed number still in the field.
                    new AlertDialog.Builder(ZhuanChuActivity.this).setTitle(R.string.message_103).setIcon(R.drawable.tishi32)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setClass(ZhuanChuActivity.this, CaptureActivity.class);
                                    startActivityForResult(intent, CODE_PHOTO);
                                }
                            }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                }
            }
        }
        // Runs for every request code; CODE_PHOTO and 1 fall through to default.
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // The full-size image is decoded first, then shrunk, then compressed; the
                        // compressed bitmap is displayed and re-encoded to Base64.
                        InputStream inputStream = getContentResolver().openInputStream(ImageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // With a 600 box, a 4000x3000 photo becomes 600x450 and a 3000x4000 one
                        // 450x600.
                        Bitmap newbitmap = createScaledBitmap(bitmap, 600, 600, true);
                        newbitmap = compressBitmap(newbitmap, 300);
                        picture.setImageBitmap(newbitmap);
                        // Base64 is made from a fresh quality-100 encode of the decoded bitmap, so
                        // its size is not held to the 300 KB target of compressBitmap.
                        OutbitmapString = convertIconToString(newbitmap);

                        // Formatted with the default locale and time zone; the text is stored in
                        // the PhotoData record.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String str = formatter.format(curDate);

                        //这里同时把图片写到服务器
                        if (photoonUp) {
                            JSONObject json1 = new JSONObject();
                            try {
                                json1.put("ZhangHao", zhanghao.toString());
                                json1.put("MiMa", mima.toString());
                                json1.put("WangDianBianHao", bianhao.toString());
                                json1.put("XingMing", xingming.toString());
                                json1.put("WangDianMingCheng", wdname.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject jsonx = new JSONObject();
                            try {
                                jsonx.put("ZhangHao", "");
                                jsonx.put("DanHao", outputphotodanhao.toString());
                                jsonx.put("ShiBieMa", ShiBieID.toString());
                                jsonx.put("LeiXing", "转出");
                                jsonx.put("TuPian", OutbitmapString.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The record is saved locally in every case; only the exact reply
                            // "添加成功" marks it "已上传", and any other reply or disabled upload gives
                            // "未上传".
                            if (toHttpPost.diaoyongphp(json1.toString(), "0", jsonx.toString(), "TuPianShuJu", "bs12", serverIP).equals("添加成功")) {
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "转出", "已上传", OutbitmapString));
                            } else {
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "转出", "未上传", OutbitmapString));
                            }
                        } else {
                            photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "转出", "未上传", OutbitmapString));
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scales both axes by one factor taken from the wider side (dstWidth/width) or from the taller
     * side (dstHeight/height), keeping the aspect ratio; a 300x200 source is enlarged by 2.0 to
     * 600x400, and a source exactly dstWidth by dstHeight keeps the identity matrix.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth,
                                            int dstHeight, boolean filter) {
        Matrix m = new Matrix();
        int width = src.getWidth();
        int height = src.getHeight();
        if (width != dstWidth || height != dstHeight) {
            if (width >= height) {
                float sx = (float) dstWidth / width;
                m.setScale(sx, sx);
            } else {
                float sy = (float) dstHeight / height;
                m.setScale(sy, sy);
            }
        }
        return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
    }

    //质量压缩
    // 该函数的功能是压缩图片大小,
    public static Bitmap compressBitmap(Bitmap bitmap, int maxkb) {
        // Encodes at quality 100, then re-encodes while the size in whole KB is above maxkb; with
        // maxkb 300, 308,224 bytes (301 KB) continues, while 308,223 bytes (300 KB after integer
        // division) stops.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // 循环判断如果压缩后图片是否大于maxkb,大于继续压缩
        while (baos.toByteArray().length / 1024 > maxkb && options > 0) {
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options = options - 5;// 每次都减少5
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        Bitmap newbitmap = BitmapFactory.decodeStream(isBm, null, null);
        return newbitmap;
    }

    /**
     * JPEG at quality 100, then Base64.DEFAULT, which breaks lines every 76 characters and ends
     * with a newline.
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 参数100表示最高质量
        byte[] appicon = baos.toByteArray();// 转为byte数组
        String img = Base64.encodeToString(appicon, Base64.DEFAULT);
        return img;
    }

    /**
     * Reverses convertIconToString; invalid Base64 throws and returns null, and bytes
     * BitmapFactory cannot decode also give null.
     */
    public static Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null and "" are returned unchanged; other text is encoded with the platform default charset,
     * gzipped, then Base64-encoded.
     */
    public static String gzip(String str) throws IOException {
        if (str == null || "".equals(str)) {
            return str;
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            GZIPOutputStream zout = new GZIPOutputStream(out);
            zout.write(str.getBytes());
            // Closing the GZIPOutputStream writes the gzip trailer; reading out's bytes before
            // this would give an incomplete stream.
            zout.close();

            byte[] compressed = out.toByteArray();
            // 压缩结果转为base64字符串
            String ret = new String(Base64.encode(compressed,Base64.DEFAULT), "UTF-8");
            return ret;
        } finally {
            try {
                out.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
}
