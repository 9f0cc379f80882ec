/*
 * Records problem parcels. A waybill number can come from the hardware scanner callback, the
 * camera scan screen, the Enter key or the confirm button, and every one of these paths ends in
 * WenTiSaoMiao. WenTiSaoMiao asks the server whether the number already exists, then posts the
 * record with its weight, description and a fresh UUID. ShowTv3 keeps the last accepted number for
 * the copy and delete buttons, and jishu is a running count persisted through MesystemDAO.
 * ShiBieID links each record to the photo taken right after it; when photo mode is on, Photoing
 * starts the camera and onActivityResult scales, compresses and Base64-encodes the picture, then
 * uploads it or stores it locally through PhotoDataDAO. A Bluetooth scale, switched by the
 * checkbox, writes weights into ShowTv2, and the description spinner is filled from the server
 * once, in onCreate.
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

/**
 * Settings and operator credentials are read once in onCreate and reused for every server call.
 * The five credential fields always travel as the first JSON argument of diaoyongphp, and the
 * record data travels as the third.
 */
public class WenTiActivity extends AppCompatActivity {

    private Button shanchu,queren,saomiao,qingling,moren;
    private ImageView fuzhidanhao,picture;
    private EditText ShowTv1; //单号
    private EditText ShowET1; //问题描述
    /**
     * Weight field: filled by the Bluetooth scale listener or typed by hand, and sent unchanged as
     * ZhongLiang.
     */
    private EditText ShowTv2;
    /**
     * Holds the last number WenTiSaoMiao accepted. It is emptied after a successful delete, and
     * while it is empty the copy and delete buttons do nothing.
     */
    private TextView ShowTv3;
    /**
     * Displays jishu; every change to jishu in this class updates it straight away.
     */
    private TextView ShowTv4;
    private Spinner spinner_wentimiaoshu;
    private CheckBox check;
    /**
     * Spinner entries. Every branch of GetMiaoShuList puts an empty string at index 0, so the
     * default selection adds nothing to the description.
     */
    private List<String> miaoshulist;

    /**
     * Count of newly recorded numbers. Each change is written to the wentijishu setting so the
     * count survives a restart. The clear button sets it to 0, and a successful delete lowers it
     * by 1.
     */
    private int jishu;
    private List<BluetoothDevice> mDeviceList;

    /**
     * Request code for the camera intent started by Photoing; the TAKE_PHOTO branch of
     * onActivityResult handles its result.
     */
    public static final int TAKE_PHOTO = 10;
    private Button takePhoto;//调用照相机Button
    private Uri ImageUri;

    /**
     * Request code for CaptureActivity; its result holds the scanned text under the "result"
     * extra.
     */
    public static final int CODE_PHOTO = 9;//二维码
    /**
     * Read from the WenTiPhoto setting. When true, each accepted number is followed by an
     * automatic camera shot.
     */
    private boolean photoonfoo = false;
    /**
     * Read from the ImgTimerUp setting. When true, a new photo is uploaded at once; otherwise it
     * is only saved locally and marked "未上传".
     */
    private boolean photoonUp = false;
    /**
     * Read from the RepeatScanTips setting. When true, a number the server already knows is
     * refused before any record is posted.
     */
    private boolean chongfutishi = false;

    /**
     * A new UUID is set here each time WenTiSaoMiao gets past the duplicate check. The following
     * photo upload, the local PhotoData row and ShowImgActivity all reuse this value, so it must
     * not change between a record and its photo.
     */
    String ShiBieID = "";

    String serverIP,zhanghao,mima,bianhao,xingming,wdname;
    MesystemDAO mesystemDAO;
    ToHttpPost toHttpPost;
    PhotoDataDAO photoDataDAO;

    /**
     * Lets a keyboard Enter in the number field submit the record, the same way the confirm button
     * does.
     */
    private View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on ACTION_UP means one Enter press (down plus up) submits once.
            // Returning true consumes Enter even when the field is empty; any other key returns
            // false and goes through normally.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //执行回车后的内容
                if(ShowTv1.getText().toString().length()>0) {
                    // A result of 0 means WenTiSaoMiao already warned the user and played a sound,
                    // so only 1 (added) and 2 (server failure) are handled here.
                    int fanhui = WenTiSaoMiao();
                    if(fanhui ==1) //录入成功
                    {
                        mSoundUtils.playSound(0);
                        // Photoing has to run before the field is cleared because it takes the
                        // number as it is now; that number becomes outputphotodanhao for the
                        // upload.
                        if(photoonfoo)Photoing(ShowTv1.getText().toString(),"问题");
                        ShowTv1.setText("");
                    }
                    else if(fanhui ==2)     //录入失败
                    {
                        mSoundUtils.playSound(1);
                        new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_110)
                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on the
     * UI thread and can touch the views.
     */
    Handler handler = new Handler();

    private ScannerManager mScannerManager;
    //Write scanner callback function
    private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {

        public void onScannerStatusChanage(int status) {
            System.out.println("onScannerStatusChanage-------" + status);
        }

        // Receives raw barcode bytes from the scanner service. All UI work is posted to handler
        // rather than done here.
        public void onScannerResultChanage(byte[] data) {
            //扫描到条码后, 调用这个回调方法

            handler.post(new Runnable() {
                @Override
                public void run() {
                    String resultStr = null;
                    try {
                        // UTF-8 is a charset every Java runtime must support, so the catch should
                        // not fire in practice; if it did, resultStr would stay null and the scan
                        // would be ignored.
                        resultStr = new String(data,"UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }

                    if(resultStr !=null)
                    {

                        // The number goes into the field first because WenTiSaoMiao reads its
                        // input only from ShowTv1.
                        ShowTv1.setText(resultStr.toString());

                        int fanhui = WenTiSaoMiao();
                        if(fanhui ==1) //录入成功
                        {
                            mSoundUtils.playSound(0);
                            if(photoonfoo)Photoing(ShowTv1.getText().toString(),"问题");
                            ShowTv1.setText("");
                        }
                        else if(fanhui ==2)     //录入失败
                        {
                            mSoundUtils.playSound(1);
                            new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_111)
                                    .setIcon(R.drawable.tishi32).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // On failure, the positive button clears the field, while the
                                    // negative button leaves the number there so it can be
                                    // resubmitted.
                                    ShowTv1.setText("");
                                }
                            }).setNegativeButton(R.string.message_21,  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                                    .show();
                        }


                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenti);

        // permitAll lifts StrictMode thread checks for the main thread. Server calls in this
        // activity are made synchronously from UI callbacks, and this policy keeps StrictMode from
        // flagging them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        CustomTitleBar titleBar = findViewById(R.id.titlebar_wtsm);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initSound();

        ShowTv4 = (TextView)findViewById(R.id.wenti_TextView_01_01);

        ShowTv3 =(TextView)findViewById(R.id.wenti_TextView_01_02);
        ShowTv3.setText("");

        ShowTv1 = (EditText)findViewById(R.id.wenti_Text_01_02);
        ShowTv1.setOnKeyListener(onKey);  //问题单号

        ShowTv2 = (EditText)findViewById(R.id.wenti_Text_01_01);   //电子称数据

        ShowET1 = (EditText)findViewById(R.id.wenti_Text_01_03);
        ShowET1.setText("");

        moren = (Button)findViewById(R.id.wenti_click_button06);
        moren.setOnClickListener(new MyOnClickCListener());

        saomiao = (Button)findViewById(R.id.wenti_click_button03);
        saomiao.setOnClickListener(new MyOnClickCListener());

        fuzhidanhao = (ImageView)findViewById(R.id.wenti_click_button04);
        fuzhidanhao.setOnClickListener(new MyOnClickCListener());

        qingling = (Button)findViewById(R.id.wenti_click_button02);
        qingling.setOnClickListener(new MyOnClickCListener());

        shanchu = (Button)findViewById(R.id.wenti_click_button05);
        shanchu .setOnClickListener(new MyOnClickCListener());

        spinner_wentimiaoshu = (Spinner) findViewById(R.id.wenti_Spinner_miaoshu);

        check = (CheckBox) findViewById(R.id.wenti_CheckBox);
        check.setOnClickListener(new MyOnClickCListener());

        queren= (Button)findViewById(R.id.wenti_click_button01);
        queren.setOnClickListener(new MyOnClickCListener());

        picture = (ImageView)findViewById(R.id.wenti_click_img);
        picture.setOnClickListener(new MyOnClickCListener());

        toHttpPost = new ToHttpPost();
        mesystemDAO = new MesystemDAO(getBaseContext());
        photoDataDAO = new PhotoDataDAO(getBaseContext());

        // These values must be loaded before GetMiaoShuList runs below, because every request body
        // is built from them.
        serverIP = mesystemDAO.Get_ServerIP();
        zhanghao = mesystemDAO.get_accountnumber();
        mima = mesystemDAO.get_password();
        bianhao = mesystemDAO.get_wangdiannumber();
        xingming = mesystemDAO.get_yewuyuanname();
        wdname = mesystemDAO.get_wdname();

        // If the stored count is missing or not a number, the count is reset to 0 and that 0 is
        // written back, so the next launch parses cleanly.
        try {
            jishu = Integer.valueOf(mesystemDAO.get_wentijishu());
            ShowTv4.setText(String.valueOf(jishu));
        }
        catch (Exception e)
        {
            jishu = 0;
            mesystemDAO.Up_str(new Mesystem("wentijishu","0"));
            ShowTv4.setText(String.valueOf(jishu));
        }

        // Any exception here, such as a missing setting row, stores "0" for the key and leaves the
        // flag false. Only the exact value "1" turns a flag on.
        try {
            if(mesystemDAO.find_str("WenTiPhoto").getZhi().toString().equals("1"))
            {
                photoonfoo = true;
            }
        }catch (Exception e1)
        {
            mesystemDAO.Up_str(new Mesystem("WenTiPhoto","0"));
            photoonfoo = false;
        }

        try {
            if(mesystemDAO.find_str("ImgTimerUp").getZhi().toString().equals("1"))
            {
                photoonUp = true;
            }
        }catch (Exception e1)
        {
            mesystemDAO.Up_str(new Mesystem("ImgTimerUp","0"));
            photoonUp = false;
        }

        try {
            if(mesystemDAO.find_str("RepeatScanTips").getZhi().toString().equals("1"))
            {
                chongfutishi = true;
            }
        }catch (Exception e1)
        {
            mesystemDAO.Up_str(new Mesystem("RepeatScanTips","0"));
            chongfutishi = false;
        }

        // This blocks until the server replies. The spinner always gets an adapter, even if the
        // request fails.
        GetMiaoShuList();
    }

    /**
     * One listener class handles every clickable view, dispatching on the view id.
     */
    class MyOnClickCListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            if(v.getId() == R.id.wenti_click_button03)
            {
                Intent intent = new Intent();
                intent.setClass(WenTiActivity.this, CaptureActivity.class);
                // The scan result comes back in onActivityResult under CODE_PHOTO, which submits
                // it and may reopen the scanner.
                startActivityForResult(intent, CODE_PHOTO);
            }
            else if(v.getId() == R.id.wenti_click_button01)
            {
                int fanhui = WenTiSaoMiao();
                if(fanhui ==1) //录入成功
                {
                    mSoundUtils.playSound(0);
                    if(photoonfoo)Photoing(ShowTv1.getText().toString(),"问题");
                    ShowTv1.setText("");
                }
                else if(fanhui ==2)     //录入失败
                {
                    mSoundUtils.playSound(1);
                    new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_110)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            }
            else if(v.getId() == R.id.wenti_click_button02)
            {
                new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_38)
                        .setIcon(R.drawable.tishi32)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The reset takes effect only after confirmation, and it is
                                // persisted so the count does not return after a restart.
                                jishu = 0;
                                mesystemDAO.Up_str(new Mesystem("wentijishu",String.valueOf(jishu)));
                                ShowTv4.setText(String.valueOf(jishu));
                            }
                        }).setNegativeButton(R.string.message_21,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                        .show();

            }
            else if(v.getId() == R.id.wenti_click_button04)   //复制单号
            {
                if(ShowTv3.getText().toString().length()>0)
                {
                    // Copies the last accepted number (ShowTv3), not the text currently being
                    // typed in ShowTv1.
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", ShowTv3.getText().toString());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(WenTiActivity.this,R.string.message_174,Toast.LENGTH_SHORT).show();
                }

            }
            else if(v.getId() == R.id.wenti_click_button05)   //删除上条单号
            {
                if(ShowTv3.getText().toString().length()>0)
                {
                    // Deleting targets ShowTv3, the last number accepted in this session. The
                    // dialog title shows that number so the user can check it before confirming.
                    new AlertDialog.Builder(WenTiActivity.this).setTitle(getString(R.string.message_39)+ShowTv3.getText().toString())
                            .setIcon(R.drawable.tishi32)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    JSONObject jsonObject=new JSONObject();    //往传入的 JSONObject对象里存入数据,构造请求参数对象
                                    try {
                                        jsonObject.put("ZhangHao",zhanghao.toString());
                                        jsonObject.put("MiMa",mima.toString());
                                        jsonObject.put("WangDianBianHao",bianhao.toString());
                                        jsonObject.put("XingMing",xingming.toString());
                                        jsonObject.put("WangDianMingCheng",wdname.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonObjectdata=new JSONObject();    //往传入的 JSONObject对象里存入数据,构造请求参数对象
                                    try {
                                        // The delete request sends only DanHao. The other record
                                        // fields are blank or a fixed date, and the action code
                                        // passed below is "bs11".
                                        jsonObjectdata.put("ZhangHao","");
                                        jsonObjectdata.put("DanHao",ShowTv3.getText().toString());
                                        jsonObjectdata.put("PaiJianRiQi","2021-01-01 00:00:00");
                                        jsonObjectdata.put("KuaiDiLeiXing","");
                                        jsonObjectdata.put("ZhongLiang","");
                                        jsonObjectdata.put("WenTiMiaoShu","");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata.toString()
                                            ,"WenTiSaoMiao","bs11",serverIP);
                                    // An empty reply and any reply other than "删除成功" both play the
                                    // failure sound and show the same dialog, and nothing local
                                    // changes.
                                    if(FanHui.isEmpty())
                                    {   //播放提示音提示
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                    }
                                    else if(FanHui.equals("删除成功"))  {

                                        mSoundUtils.playSound(0);
                                        ShowTv3.setText("");
                                        // The count is lowered whether or not the deleted number
                                        // had raised it; the new value is persisted and shown.
                                        jishu = jishu-1;
                                        mesystemDAO.Up_str(new Mesystem("wentijishu",String.valueOf(jishu)));
                                        ShowTv4.setText(String.valueOf(jishu));

                                        new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_41)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                    }
                                    else
                                    {   //播放提示音提示
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                    }

                                }
                            }).setNegativeButton(R.string.message_21,  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                            .show();
                }
            }
            else if(v.getId() == R.id.wenti_CheckBox)
            {

                // Checking the box starts device lookup and connection; unchecking disconnects the
                // scale. initData and setListener uncheck the box again when no device is found or
                // the connection fails.
                if(check.isChecked())
                {
                    initData();
                }
                else
                {
                    BluetoothScaleManager.getInstance().disConnect();
                }
            }
            else if(v.getId() == R.id.wenti_click_button06)
            {
                // Replaces whatever was typed in the free-text description with a preset string
                // resource.
                ShowET1.setText(getString(R.string.message_108));
            }
            else if(v.getId() == R.id.wenti_click_img)
            {
                // Opens the image viewer for the current ShiBieID. Request code 1 falls through to
                // the default case of onActivityResult.
                Intent intent = new Intent();
                intent.setClass(WenTiActivity.this,ShowImgActivity.class);
                intent.putExtra("MESSAGE", "GOTODATA");    //内容
                intent.putExtra("DANHAO", ShiBieID.toString());  //单号
                intent.putExtra("LEIXING", "问题");  //类型
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Fetches the description choices with action "bs16" and fills the spinner. The first entry is
     * always empty, whatever the server sends back.
     */
    private void GetMiaoShuList()   //获取问题列表
    {

        JSONObject jsonObject=new JSONObject();    //往传入的 JSONObject对象里存入数据,构造请求参数对象
        try {
            jsonObject.put("ZhangHao",zhanghao.toString());
            jsonObject.put("MiMa",mima.toString());
            jsonObject.put("WangDianBianHao",bianhao.toString());
            jsonObject.put("XingMing",xingming.toString());
            jsonObject.put("WangDianMingCheng",wdname.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same credentials JSON is sent as both the identity and the data argument.
        String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObject.toString()
                ,"WenTiMiaoShu","bs16",serverIP);

        try {


            //JSON数据处理
            if(FanHui.equals("查询失败") || FanHui .equals("")) {

                miaoshulist = new ArrayList<String>();//定义一个List对象。
                miaoshulist.add("");

                //声明一个适配器对象，适配器中的数据为之前定义字符串数组的内容。
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(WenTiActivity.this, android.R.layout.simple_spinner_item, miaoshulist);
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wentimiaoshu.setAdapter(adapter);
                spinner_wentimiaoshu.setVisibility(View.VISIBLE);
            }
            else {
                // The reply must be an object holding a "posts" array whose elements each have a
                // "问题描述" string. For example, {"posts":[{"问题描述":"A"},{"问题描述":"B"}]} gives the
                // entries "", "A", "B".
                JSONObject jsonobject = new JSONObject(FanHui);
                JSONArray jArray = jsonobject.getJSONArray("posts");
                List<Map<String ,Object>>list1 = new ArrayList<>();

                miaoshulist = new ArrayList<String>();//定义一个List对象。
                miaoshulist.add("");

                for (int i = 0; i < jArray.length(); i++)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject json_data = jArray.getJSONObject(i);

                    miaoshulist.add(json_data.getString("问题描述").toString());

                }

                //声明一个适配器对象，适配器中的数据为之前定义字符串数组的内容。
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(WenTiActivity.this, android.R.layout.simple_spinner_item, miaoshulist);
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wentimiaoshu.setAdapter(adapter);
                spinner_wentimiaoshu.setVisibility(View.VISIBLE);

            }


        } catch (Exception e) {
            // Unparsable JSON, a missing key or a null reply all land here, giving the same
            // blank-only spinner as a failure reply.
            miaoshulist = new ArrayList<String>();//定义一个List对象。
            miaoshulist.add("");

            //声明一个适配器对象，适配器中的数据为之前定义字符串数组的内容。
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(WenTiActivity.this, android.R.layout.simple_spinner_item, miaoshulist);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_wentimiaoshu.setAdapter(adapter);

            spinner_wentimiaoshu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates and submits ShowTv1. It returns 0 if the entry was refused locally (the user has
     * already been warned), 1 if the server replied "添加成功", and 2 for an empty or any other reply.
     * On 1, ShowTv3 and jishu are updated.
     */
    private int WenTiSaoMiao()  //问题件扫描
    {
        // Accepts numbers of 3 to 25 characters. For example, "AB" (length 2) and a 26-character
        // string are refused with a dialog and return 0.
        if ((ShowTv1.getText().length() > 2) && (ShowTv1.getText().length() <=25))
        {

            JSONObject jsonObject=new JSONObject();    //往传入的 JSONObject对象里存入数据,构造请求参数对象
            try {
                jsonObject.put("ZhangHao",zhanghao.toString());
                jsonObject.put("MiMa",mima.toString());
                jsonObject.put("WangDianBianHao",bianhao.toString());
                jsonObject.put("XingMing",xingming.toString());
                jsonObject.put("WangDianMingCheng",wdname.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject jsonObjectdata1=new JSONObject();    //往传入的 JSONObject对象里存入数据,构造请求参数对象
            try {
                jsonObjectdata1.put("ZhangHao","");
                jsonObjectdata1.put("DanHao",ShowTv1.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Boolean IsCunZai = false;
            // The first request ("bs17") only asks whether the number is already stored; any reply
            // except "存在" counts as new.
            String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata1.toString(),"WenTiSaoMiao","bs17",serverIP);

            if(FanHui.equals("存在")) {IsCunZai= true;}

            // With repeat warnings on, a known number stops here. No UUID is made and nothing is
            // posted, so no photo follows.
            if(chongfutishi && IsCunZai){
                new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_115)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

                mSoundUtils.playSound(1);
                return 0;
            }

            // A new ShiBieID is made only after the duplicate check passes, so a refused scan
            // leaves the previous record's ID in place.
            ShiBieID = UUID.randomUUID().toString();  //生成图片唯一ID值

            JSONObject jsonObjectdata=new JSONObject();    //往传入的 JSONObject对象里存入数据,构造请求参数对象
            try
            {
                jsonObjectdata.put("WangDianBianHao",bianhao.toString());
                jsonObjectdata.put("ZhangHao","");
                jsonObjectdata.put("DanHao",ShowTv1.getText().toString());
                jsonObjectdata.put("SaoMiaoRiQi","2021-01-01 00:00:00");
                jsonObjectdata.put("ShiBieMa",ShiBieID.toString());
                jsonObjectdata.put("ZhongLiang",ShowTv2.getText().toString());
                // The selected spinner text and the free text are joined with no separator. For
                // example, spinner "A" plus typed "B" gives "AB"; with the blank entry selected,
                // only the typed text is sent.
                jsonObjectdata.put("WenTiMiaoShu",spinner_wentimiaoshu.getSelectedItem().toString() +ShowET1.getText().toString());
                jsonObjectdata.put("CaoZuoYuan",xingming.toString());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The second request ("bs12") stores the record. Its reply alone decides the return
            // value.
            String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata.toString(),"WenTiSaoMiao","bs12",serverIP);

            // An empty reply is treated the same as an explicit failure reply.
            if(FanHui1.isEmpty())
            {
                return 2;
            }
            else if(FanHui1.equals("添加成功"))
            {
                //同一单号或已存在的单号不重复计数
                if(ShowTv3.getText().equals(ShowTv1.getText().toString()) || IsCunZai)
                {
                }
                else
                {
                    // The count goes up only for a number the server did not already have; a known
                    // number is re-posted without being counted again.
                    jishu = jishu +1;
                    mesystemDAO.Up_str(new Mesystem("wentijishu",String.valueOf(jishu)));
                    ShowTv4.setText(String.valueOf(jishu));
                }
                // The accepted number becomes the target for the copy and delete buttons.
                ShowTv3.setText(ShowTv1.getText().toString());
                return 1;
            }
            else  //添加失败
            {
                return 2;
            }

        }
        else {
            //提示输入规范
            mSoundUtils.playSound(1);
            // The out-of-range case shows its own dialog and returns 0, so callers add no second
            // message.
            new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_36)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            return 0;
        }
    }

    /**
     * Handles two flows: a camera barcode scan that is then submitted, and a captured photo that
     * is then encoded and stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled scan (not RESULT_OK) just ends the scan loop.
            case CODE_PHOTO:
                if (resultCode == RESULT_OK)
                {
                    //处理扫描结果（在界面上显示）
                    String scanResult = data.getExtras().getString("result");

                    ShowTv1.setText(scanResult.toString());  // 内容

                    int fanhui = WenTiSaoMiao();

                    if(fanhui ==1) //录入成功
                    {
                        mSoundUtils.playSound(0);

                        // In photo mode the camera opens first and the scanner is not reopened
                        // afterward. Without photo mode the scanner restarts straight away, giving
                        // continuous scanning.
                        if(photoonfoo)
                        {
                            Photoing(ShowTv1.getText().toString(),"问题");
                        }else
                        {
                            Intent intent = new Intent();
                            intent.setClass(WenTiActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, CODE_PHOTO);
                        }
                    }
                    else if(fanhui ==2)     //录入失败
                    {
                        mSoundUtils.playSound(1);
                        // After a failed submission, the positive button reopens the scanner to
                        // try again, and the negative button ends the loop.
                        new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_111)
                                .setIcon(R.drawable.tishi32).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.setClass(WenTiActivity.this, CaptureActivity.class);

                                startActivityForResult(intent, CODE_PHOTO);
                            }
                        }).setNegativeButton(R.string.message_21,  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                                .show();
                    }

                }

                break;
        // Depends on Photoing having set ImageUri and outputphotodanhao, and on ShiBieID from the
        // submission just before it.
        case TAKE_PHOTO:
        if (resultCode == RESULT_OK) {
             // 将拍摄的照片显示出来
             try {
                 // The camera wrote the full-size image to ImageUri because Photoing passed it as
                 // EXTRA_OUTPUT, so the picture is read from that file rather than from the result
                 // intent.
                 InputStream inputStream = WenTiActivity.this.getContentResolver().openInputStream(ImageUri);
                 Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                 inputStream.close();
                 // Scales so the longer side is 600 px, keeping the aspect ratio; see
                 // createScaledBitmap.
                 Bitmap resizeSbitmap = createScaledBitmap(bitmap, 600, 600, true);
                 // Lowers JPEG quality until the encoded size is at most 300 KB, or quality runs
                 // out; the decoded result is what gets shown and uploaded.
                 Bitmap onepic = compressBitmap(resizeSbitmap,300);
                 picture .setImageBitmap(onepic);


                 //将照片绑定要传送的值
                 OutbitmapString = convertIconToString(onepic);//图片

                 // 获取当前系统时间
                 SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                 // The timestamp saved with the PhotoData row records when the photo was processed
                 // on the device.
                 Date curDate = new Date(System.currentTimeMillis());
                 String str = formatter.format(curDate);


                 // Photos are always saved locally. The upload flag only decides whether an upload
                 // is tried first, and its reply sets the status text stored with the row.
                 if(photoonUp)
                 { //访问接口上传数据(图片大)
                     JSONObject jsonObject = new JSONObject();    //往传入的 JSONObject对象里存入数据,构造请求参数对象
                     try {
                         jsonObject.put("ZhangHao", zhanghao.toString());
                         jsonObject.put("MiMa", mima.toString());
                         jsonObject.put("WangDianBianHao", bianhao.toString());
                         jsonObject.put("XingMing", xingming.toString());
                         jsonObject.put("WangDianMingCheng", wdname.toString());
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     //往传入的 JSONObject对象里存入数据,构造请求参数对象
                     JSONObject jsonObjectdata1 = new JSONObject();
                     try {
                         jsonObjectdata1.put("ZhangHao", "");
                         jsonObjectdata1.put("DanHao",  outputphotodanhao.toString());
                         jsonObjectdata1.put("ShiBieMa", ShiBieID.toString());
                         jsonObjectdata1.put("LeiXing", "问题");
                         jsonObjectdata1.put("TuPian", OutbitmapString.toString());
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     // The picture is sent as Base64 JPEG text under TuPian, labelled with the
                     // same ShiBieID as its record.
                     String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "TuPianShuJu", "bs12", serverIP);

                     // Only the exact reply "添加成功" marks the row "已上传"; anything else stores it as
                     // "未上传".
                     if (FanHui1.equals("添加成功")) {
                         photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString() , str , "问题","已上传",OutbitmapString)); //添加照片数据
                     }
                     else
                     {   //添加到本地
                         photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString() , str , "问题","未上传",OutbitmapString)); //添加照片数据
                     }
                 }else
                         {   //添加到本地
                     // With immediate upload off, the photo is kept locally with the "未上传" status.
                     photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString() , str , "问题","未上传",OutbitmapString)); //添加照片数据
                         }

 
             } catch (IOException e) {
                 e.printStackTrace();
             }
         }
        break;

            default:
                break;
        }
    }


    /**
     * Must be set by initSound in onCreate before any scan path plays a sound. In this class,
     * index 0 is played on success and index 1 on failure.
     */
    private SoundUtils mSoundUtils;
    /**
     * 初始化声音资源
     */
    private void initSound() {
        // SoundUtils.getInstance returns a shared instance that init prepares with this context.
        mSoundUtils = SoundUtils.getInstance();
        mSoundUtils.init(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The scanner is enabled and this listener registered on every resume, so scans reach this
        // screen while it is in front.
        super.onResume();
        initScanner();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner listener and the scale connection. Errors are ignored so that
        // super.onDestroy still runs.
        try {
            if (mScannerManager != null) {  //扫描枪二维码释放
                //Unregister the callback function
                mScannerManager.removeScannerStatusListener(mIScannerStatusListener);
                //Close the decoding library scanning function
                mScannerManager.scannerEnable(false);
            }
            mScannerManager = null;
            BluetoothScaleManager.getInstance().disConnect();    //蓝牙电子秤释放
        }  catch(Exception e){

        }
        super.onDestroy();

    }

    /**
     * Turns on decoding, sets the scan mode and data transfer type, then registers the result
     * callback. Any exception is swallowed, leaving manual entry and the camera scanner still
     * usable.
     */
    private void initScanner() {
        try {

                //Open the decoding library scan function
                this.mScannerManager = ScannerManager.getInstance();
                this.mScannerManager.scannerEnable(true);
                this.mScannerManager.setScanMode(1);
                this.mScannerManager.setDataTransferType(3);

                //Register the callback function
                this.mScannerManager.addScannerStatusListener(this.mIScannerStatusListener);


        }
        catch(Exception e){

        }

    }

    /**
     * Collects paired Bluetooth devices into mDeviceList. Without Bluetooth support, with
     * Bluetooth off, or with nothing paired, the list stays empty and the checkbox is unchecked
     * after a dialog.
     */
    private void initData() {
        mDeviceList = new ArrayList<BluetoothDevice>();

        if (BluetoothScaleManager.getInstance().isSupportBluetooth()) {  //判断当前设备是否支持蓝牙功能
            if (BluetoothScaleManager.getInstance().isBluetoothOpen()) { //判断当前设备是否开启蓝牙功能
                // checkDevices reports already-paired devices; this method does not run a
                // discovery scan.
                List<BluetoothDevice> deviceList = BluetoothScaleManager.getInstance().checkDevices(); //获取所有已配对的蓝牙设备
                if (!deviceList.isEmpty()) {
                    mDeviceList.addAll(deviceList);
                }

            }
        }
        if (mDeviceList.size() > 0) { //当搜索有数据时
            setListener();  //设置监听
        } else {
            new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

            // Unchecking keeps the box in line with the actual state, because no connection was
            // attempted.
            check.setChecked(false);
        }
    }

    /**
     * Connects to the paired device whose address matches the stored shebeiAddress setting and
     * routes its readings into ShowTv2. A paired list with no match is treated the same as no
     * devices.
     */
    private void setListener() {

        BluetoothDevice device = null;
        boolean onfoo = false;

        // The device is matched only by its exact address string; the first match in the loop
        // below is used.
        String shebeiAddress = mesystemDAO.find_str("shebeiAddress").getZhi().toString();

        for (int i = 0; i < mDeviceList.size(); i++) {
            if(mDeviceList.get(i).getAddress().toString().equals(shebeiAddress)) {
                device = mDeviceList.get(i);

                onfoo = true;
                break;
            }
        }

        if(onfoo)
        {            try {

            // Statuses 1 and 2 uncheck the box, and 3 keeps it checked. The reading listener below
            // is registered whatever the status.
            int status = BluetoothScaleManager.getInstance().connect(device);
            if (status == 1) {
                Toast.makeText(WenTiActivity.this, "本设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (status == 2) {
                Toast.makeText(WenTiActivity.this, "电子秤蓝牙连接失败", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (status == 3) {
                Toast.makeText(WenTiActivity.this, "电子秤蓝牙连接成功", Toast.LENGTH_SHORT).show();

            }


            // Readings may arrive off the UI thread, so each one is passed to runOnUiThread before
            // the text field is touched.
            BluetoothScaleManager.getInstance().setOnBluethScaleListener( new OnBluethScaleListener() {
                @Override
                public void readScaleValue(String original, String value, String unit) {

                    WenTiActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The raw text is reversed before the number is extracted. For
                                // example, "gk052.1" becomes "1.250kg", and checkNum then gives
                                // "1.250".
                                String str = reverseString(original.toString());
                                ShowTv2.setText(checkNum(str).toString());

                            } catch (Exception e) {
                                // Any failure, including a null original, shows "0.00" rather than
                                // leaving a stale weight.
                                ShowTv2.setText("0.00");
                            }
                        }
                    });

                }
            });



        }catch (Exception e)
        {
            Toast.makeText(WenTiActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }

        }else
        {
            // Reached when paired devices exist but none has the stored address.
            new AlertDialog.Builder(WenTiActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

            check.setChecked(false);
        }
    }

    /**
     * Returns the characters of original in reverse order, or "" if an exception occurs.
     */
    private String reverseString(String original)
    {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(original);
            sb.reverse();//reverse()方法是字符序列反转
            return sb.toString();
        }catch (Exception e)
        {
            return "";
        }
    }

    /**
     * 截取传入字符串的数字部分 含"."号
     * @param str
     * @return
     */
    public String checkNum(String str) {
        // Concatenates every number the pattern finds, then strips leading zeros. For example,
        // "001.25kg" gives "1.25", "0.50" gives "0.50", "12 kg 3" gives "123", and text with no
        // digits gives "0".
        try {
            StringBuilder sb = new StringBuilder();
            String regEx = "(\\d+(\\.\\d+)?)";//正则：匹配数字，有无小数都读取
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                sb.append(m.group());
            }
            //如果前面有0的话要去除
            for (int i = 0; i < sb.toString().length(); i++) {
                // Leading zeros are skipped one by one. If a "." is reached first, a single "0" is
                // put back so "00.5" becomes "0.5"; the first other character ends the loop.
                String temp = String.valueOf(sb.toString().charAt(i));
                if (temp.equals("0")) {
                    continue;
                } else if (temp.equals(".")) {
                    return "0" + sb.toString().substring(i).trim();
                } else {
                    return sb.toString().substring(i).trim();
                }
            }
            // Reached when the digits were all zeros (for example "000") or when no digits were
            // found.
            return "0";
        }catch (Exception e)
        {
            return "0";
        }
    }


    String outputphotodanhao = "";  //输出单号
    /**
     * Remembers the number for the upload and opens the camera to write into one fixed cache file.
     * The picture is processed in the TAKE_PHOTO branch of onActivityResult.
     */
    private void Photoing(String DanHao,String LeiXing) //自动拍照
    {
        outputphotodanhao = DanHao;

        //创建File对象，用于存储拍照后的图片
        File outputImage = new File(getExternalCacheDir(),"outputImage.jpg");
        try
        {
            // The old file is deleted and recreated, so each shot starts from an empty file; only
            // one photo is kept in the cache at a time.
            if(outputImage.exists())
            {
                outputImage.delete();
            }
            outputImage.createNewFile();
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            //如果android版本为7.0及以上
            ImageUri = FileProvider.getUriForFile(WenTiActivity.this,"com.example.camerralbumtest.fileproviderbssp",outputImage);
        }else
        {
            ImageUri = Uri.fromFile(outputImage);
        }
        // EXTRA_OUTPUT makes the camera app save the full image to ImageUri instead of returning a
        // thumbnail.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动相机程序
        intent.putExtra(MediaStore.EXTRA_OUTPUT,ImageUri);
        startActivityForResult(intent,TAKE_PHOTO);
    }

    /**
     * Scales src uniformly so its longer side equals the target for that side. For example,
     * 1200x900 to 600x600 gives a factor of 0.5 and a 600x450 result; 800x1600 gives 0.375 and
     * 300x600; a 300x200 image is enlarged by 2 to 600x400.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Matrix m = new Matrix();
        int width = src.getWidth();
        int height = src.getHeight();

        // When the size already matches exactly, the matrix stays at identity and createBitmap
        // returns an unscaled bitmap.
        if (width != dstWidth || height != dstHeight) {

            if (width >= height) //当宽大于等于高的时候那么按照宽计算缩放比例，等比缩放。
            {
                float sx = (float) dstWidth / (float) width;
                float sy = sx;
                m.setScale(sx, sy);

            }else //当宽小于高的时候那么按照高计算缩放比例，等比缩放。
                {

                    float sy = (float) dstHeight / (float) height;
                    float sx = sy;
                    m.setScale(sx, sy);
                }
        }

        // createBitmap applies the matrix to the whole source. The filter flag chooses bilinear
        // filtering during scaling.
        return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
    }

    /**质量压缩方法
     * @param bitmap
     * @param maxkb
     * @return
     */
    public static Bitmap compressBitmap(Bitmap bitmap,int maxkb) {
        // Re-encodes as JPEG at falling quality until the size is at most maxkb KB. It returns the
        // decoded result, so the pixel dimensions stay the same.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // Sizes are counted in whole KB with integer division, so 300.9 KB passes a 300 limit.
        // Quality goes 100, 100, 95, 90 and so on, and the loop stops at the limit or once options
        // falls to 0 or below.
        while (baos.toByteArray().length / 1024 > maxkb && options > 0)
        {
            // 循环判断如果压缩后图片是否大于maxkb,大于继续压缩
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options-=5;// 每次都减少5
        }

        // Decoding the compressed bytes gives a bitmap that carries the JPEG artifacts of the
        // chosen quality.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap returnBm = BitmapFactory.decodeStream(isBm, null, null);
        // 把ByteArrayInputStream数据生成图片
        return returnBm;
    }

    /**
     * Base64 text of the latest photo; it is set in onActivityResult and used for both the upload
     * and the local row.
     */
    private String OutbitmapString = "";
    /** Bitmap转String
     * @param bitmap
     * @return
     */
    public static String convertIconToString(Bitmap bitmap)
    {
        // Encodes the bitmap again as JPEG at quality 100, then Base64-encodes it with
        // Base64.DEFAULT, which inserts line breaks in the output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
        String img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return img;
    }


    /**
     * String转Bitmap
     * @param st
     */
    public static Bitmap convertStringToIcon(String st)
    {
        // Returns null if the text is not valid Base64. decodeByteArray can also return null if
        // the bytes are not a decodable image.
        Bitmap bitmap = null;
        try
        {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
            return bitmap;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**zip压缩后转Base64字符串
     * @param str
     * @return
     */
    public static String gzip(String str) throws IOException { //压缩
        // Null and empty input are returned as they are, without compression.
        if (str == null || "".equals(str)) {
            return str;
        }
        ByteArrayOutputStream out= null;
        try {
            out = new ByteArrayOutputStream();
            // Closing zout finishes the GZIP stream and writes its trailer, so the bytes in out
            // are complete only after close.
            GZIPOutputStream zout = new GZIPOutputStream(out);
            zout.write(str.getBytes());
            zout.close();
            byte[] compressed = out.toByteArray();
            // The compressed bytes are Base64-encoded and returned as a String. The input was
            // turned into bytes with the platform default charset, so the result depends on the
            // device charset.
            return new String(Base64.encode(compressed,Base64.DEFAULT),"UTF-8");
        }finally {
            if(null != out ){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
