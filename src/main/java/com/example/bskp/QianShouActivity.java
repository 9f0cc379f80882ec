/*
 * Runs the parcel sign-off screen: a waybill number comes from the keyboard's Enter key, the
 * built-in scanner callback, the camera scan activity's result or the confirm button, and each of
 * these four paths calls QianShouSaoMiao. That method checks the number's length and asks the
 * server whether the number is already recorded. It then looks up the payment details, may stop to
 * let the user confirm them, and finally posts the sign-off record. A success bumps a counter kept
 * both in the settings store and on screen. Shared fields carry state between steps: the last
 * recorded number in ShowTv3, the per-record UUID in ShiBieID and the payment fields. When photos
 * are enabled, Photoing starts the camera, and onActivityResult shrinks the image, turns it into
 * Base64, then uploads it or stores it locally for a later upload. A Bluetooth scale can fill the
 * weight field.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account fields are read once in onCreate and sent as the header object of every server call,
 * so settings changed elsewhere only take effect once this activity is created again.
 */
public class QianShouActivity extends AppCompatActivity {
    private Button moren, saomiao, qingling, shanchu, queren;
    private TextView ShowTv3, ShowTv4;
    private ImageView fuzhidanhao;
    private CheckBox check;
    private EditText ShowTv1;//签收单号
    private EditText ShowTv2;//重量
    private EditText QianShouRen;//签收人
    private ScannerManager mScannerManager;
    private ImageView picture;
    private Button takePhoto;
    /**
     * Set by Photoing just before the camera starts and read back when the TAKE_PHOTO result
     * arrives, so the two must run in that order.
     */
    private Uri ImageUri;
    /**
     * Counter of recorded sign-offs. It is kept in step with the "qianshoujishu" setting and with
     * ShowTv4 wherever it changes: on load, increment, reset and decrement.
     */
    private int jishu;
    public static final int TAKE_PHOTO = 10;//拍照的请求码
    public static final int CODE_PHOTO = 9;//扫码的请求码
    /**
     * Rebuilt from scratch on each initData call, so devices from an earlier check never linger.
     */
    private List<BluetoothDevice> mDeviceList;
    MesystemDAO mesystemDAO;
    PhotoDataDAO photoDataDAO;
    ToHttpPost toHttpPost;
    /**
     * All four flags start false; onCreate sets each one true only when its stored setting is
     * exactly "1".
     */
    private boolean photoonfoo = false;//是否启用照相功能
    private boolean photoonUp = false;//拍照后是否直接上传
    private boolean chongfutishi = false;//是否查询单号是否重复
    private boolean qianshouTS = false;//是否提示到付或者代收金额
    String serverIP;
    String zhanghao;
    String mima, bianhao, xingming, wdname;
    /**
     * Gets a new random UUID on each insert attempt. The photo upload, the local photo record and
     * the image viewer all read this field, so they refer to the most recent attempt.
     */
    String ShiBieID = "";//识别码
    /**
     * These three are reset to their defaults before every payment lookup and overwritten by the
     * server reply; QianShouSaoMiaoEX sends whatever values they hold at that moment.
     */
    private String FuKuanFangShi = "现付";//付款方式
    private String YunFei = "0";//运费
    private String DaiShouJinE = "0";//代收金额
    /**
     * Across this screen, sound 0 is played on success and sound 1 on any error or warning.
     */
    private SoundUtils mSoundUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qianshousaomiao);
        //允许在主线程中访问网络
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        CustomTitleBar customTitle = (CustomTitleBar) findViewById(R.id.titlebar_qssm);
        customTitle.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's left icon closes the screen; onDestroy then releases the scanner
                // and the scale.
                QianShouActivity.this.finish();
            }
        });
        // Must run before any playSound call, because every result path plays a sound.
        initSound();


        ShowTv4 = (TextView) findViewById(R.id.qianshou_TextView_01_01);

        ShowTv3 = (TextView) findViewById(R.id.qianshou_TextView_01_02);
        // ShowTv3 holds the last number that was recorded successfully; while it is empty, the
        // copy and delete buttons do nothing.
        ShowTv3.setText("");
        ShowTv1 = (EditText) findViewById(R.id.qianshou_Text_01_02);
        // Pressing Enter in the number field submits it; see onKey.
        ShowTv1.setOnKeyListener(onKey);
        ShowTv2 = (EditText) findViewById(R.id.qianshou_Text_01_01);
        QianShouRen = (EditText) findViewById(R.id.qianshou_Text_01_03);
        QianShouRen.setText(getString(R.string.message_74));//默认签收人


        // Every clickable view gets its own instance of the same listener, which picks the action
        // from the view id; the instances hold no state.
        moren = (Button) findViewById(R.id.qianshou_click_button06);
        moren.setOnClickListener(new MyOnClickCListener());
        saomiao = (Button) findViewById(R.id.qianshou_click_button03);
        saomiao.setOnClickListener(new MyOnClickCListener());

        fuzhidanhao = (ImageView) findViewById(R.id.qianshou_click_button04);
        fuzhidanhao.setOnClickListener(new MyOnClickCListener());

        qingling = (Button) findViewById(R.id.qianshou_click_button02);
        qingling.setOnClickListener(new MyOnClickCListener());
        shanchu = (Button) findViewById(R.id.qianshou_click_button05);
        shanchu.setOnClickListener(new MyOnClickCListener());
        check = (CheckBox) findViewById(R.id.qianshou_CheckBox);
        check.setOnClickListener(new MyOnClickCListener());

        queren = (Button) findViewById(R.id.qianshou_click_button01);
        queren.setOnClickListener(new MyOnClickCListener());
        //显示图片
        picture = (ImageView) findViewById(R.id.qianshou_click_img);
        picture.setOnClickListener(new MyOnClickCListener());

        // The helper and both DAOs must exist before the settings reads below.
        toHttpPost = new ToHttpPost();
        mesystemDAO = new MesystemDAO(this.getBaseContext());
        photoDataDAO = new PhotoDataDAO(this.getBaseContext());
        serverIP = mesystemDAO.Get_ServerIP();
        zhanghao = mesystemDAO.get_accountnumber();
        mima = mesystemDAO.get_password();
        bianhao = mesystemDAO.get_wangdiannumber();
        xingming = mesystemDAO.get_yewuyuanname();
        wdname = mesystemDAO.get_wdname();
        //从数据库中更新计数
        try {
            // Parses the stored counter text. If the stored value reads "17", the screen shows 17.
            // A missing or non-numeric value throws, and the catch restarts at 0 and saves "0" so
            // the next launch parses cleanly.
            jishu = Integer.valueOf(mesystemDAO.get_qianshoujishu()).intValue();//读取数据库中存储的计数
            ShowTv4.setText(String.valueOf(jishu));
        } catch (Exception e1) {
            jishu = 0;//读取失败时计数从0开始
            mesystemDAO.Up_str(new Mesystem("qianshoujishu", "0"));//写入初始计数
            ShowTv4.setText(String.valueOf(jishu));
        }

        try {
            // If the lookup or its value throws, the catch saves "0" so that the setting exists
            // from then on. The same pattern repeats for the three flags that follow.
            if (mesystemDAO.find_str("QianShouPhoto").getZhi().toString().equals("1")) {
                photoonfoo = true;
            }
        } catch (Exception e1) {
            mesystemDAO.Up_str(new Mesystem("QianShouPhoto", "0"));//读取失败时写入默认值
            photoonfoo = false;
        }
        try {
            if (mesystemDAO.find_str("ImgTimerUp").getZhi().toString().equals("1")) {
                photoonUp = true;
            }
        } catch (Exception e1) {
            mesystemDAO.Up_str(new Mesystem("ImgTimerUp", "0"));//读取失败时写入默认值
            photoonUp = false;
        }
        try {
            if (mesystemDAO.find_str("RepeatScanTips").getZhi().toString().equals("1")) {
                chongfutishi = true;
            }
        } catch (Exception e1) {
            mesystemDAO.Up_str(new Mesystem("RepeatScanTips", "0"));//读取失败时写入默认值
            chongfutishi = false;
        }
        try {
            if (mesystemDAO.find_str("QianShouJinETS").getZhi().toString().equals("1")) {
                qianshouTS = true;
            }
        } catch (Exception e1) {
            mesystemDAO.Up_str(new Mesystem("QianShouJinETS", "0"));//读取失败时写入默认值
            qianshouTS = false;
        }
    }

    /**
     * Returns 0 when it has already dealt with the outcome itself (a dialog, a deferred confirm or
     * a parse failure), 1 when the record was added, and 2 when the insert reply was empty or
     * anything other than the success text. Callers only react to 1 and 2. It makes up to three
     * blocking server calls in a fixed order: an existence check, a payment lookup, then the
     * insert.
     */
    private int QianShouSaoMiao() {
        String FanHui1;
        // Accepts lengths 3 to 25 inclusive: "AB" (length 2) is rejected, and so is a 26-character
        // string. The if branch is empty because only the rejection needs handling.
        if (ShowTv1.getText().length() > 2 && ShowTv1.getText().length() <= 25) {
        } else {
            mSoundUtils.playSound(1);
            new AlertDialog.Builder(QianShouActivity.this)
                    .setTitle(R.string.message_36)//"单号不合法！"
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return 0;
        }
        // Credential header sent with all three calls below; if a put throws, the error is only
        // printed and the object goes out with the keys added so far.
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
        JSONObject jsonObjectdata1 = new JSONObject();
        try {
            jsonObjectdata1.put("ZhangHao", "");//签收单ID号
            jsonObjectdata1.put("DanHao", ShowTv1.getText().toString());//运单号码
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String FanHuiCY = "";//返回信息
        Boolean IsCunZai = false;

        // The reply is compared exactly with "存在"; any other reply, including an empty one, counts
        // as not yet recorded.
        FanHuiCY = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(),
                "QianShouSaoMiao", "bs17", serverIP);
        if (FanHuiCY.equals("存在")) {
            IsCunZai = true;
        } else {
            IsCunZai = false;
        }
        // A duplicate is blocked here only when chongfutishi is on. When it is off the insert goes
        // ahead, and IsCunZai still stops the counter from being bumped later.
        if (chongfutishi && IsCunZai) {//如果设置重复提示,并且存在签收单号
            new AlertDialog.Builder(QianShouActivity.this)
                    .setTitle(R.string.message_115)//重复签收
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            mSoundUtils.playSound(1);
            return 0;
        }

        JSONObject jsonObjectdata2 = new JSONObject();
        try {
            jsonObjectdata2.put("ZhangHao", "");//签收单ID号
            jsonObjectdata2.put("DanHao", ShowTv1.getText().toString());//运单号码
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Resetting the defaults here keeps a waybill with no lookup data from inheriting the
        // previous waybill's payment values.
        FuKuanFangShi = "现付";//付款方式
        YunFei = "0";
        DaiShouJinE = "0";
        String FanHui3 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata2.toString(),
                "LuDanJiLu", "bs131", serverIP);//返回信息
        try {
            // An empty reply or the reply "查询失败" skips parsing and keeps the defaults, so the
            // prompt below cannot appear.
            if (!FanHui3.isEmpty() && !FanHui3.equals("") && !FanHui3.equals("查询失败")) {//如果不为空
                JSONObject obj = new JSONObject(FanHui3);
                JSONArray jArray = obj.getJSONArray("posts");//读取data
                // If "posts" holds several entries, the last one's values win.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject e = jArray.getJSONObject(i);
                    FuKuanFangShi = e.getString("付款方式").toString();//付款方式
                    YunFei = e.getString("运费").toString();//获取运费
                    DaiShouJinE = e.getString("代收金额").toString();//获取代收金额
                }
                // The prompt needs qianshouTS on, plus either "到付" or a collection amount whose
                // text is not exactly "0.00". If "posts" is empty, DaiShouJinE stays "0", which
                // differs from "0.00", so the prompt still shows.
                if ((FuKuanFangShi.equals("到付") || !DaiShouJinE.equals("0.00")) && qianshouTS) {//启用提示时，如果为到付或代收金额不为0就提示
                    mSoundUtils.playSound(1);
                    new AlertDialog.Builder(QianShouActivity.this)
                            .setTitle(FuKuanFangShi.toString() + ":" + YunFei.toString() + System.getProperty("line.separator") + "代收:" + DaiShouJinE.toString())//付款方式:运费，换行后显示代收金额
                            .setIcon(R.drawable.tishi32)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming continues in QianShouSaoMiaoEX, which repeats the
                                    // existence check and does the insert using the payment values
                                    // now held in the fields. Because the caller saw 0, that
                                    // method plays the sounds, takes the photo and clears the
                                    // field itself.
                                    QianShouSaoMiaoEX();
                                }
                            }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {//添加选择功能
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                    // Returning 0 stops the caller from playing a sound or clearing ShowTv1, so
                    // the number is still there when the user confirms.
                    return 0;
                }
            }
        } catch (Exception e1) {
            // Any failure, such as a reply that is not JSON or a missing key, lands here: it is
            // logged and 0 is returned, with no dialog or sound, and no insert is sent.
            Log.e("motejia", "返回" + FanHui3.toString() + e1.toString());
            return 0;
        }
        // A new UUID is made just before the insert, so a photo taken after this call is linked to
        // this record.
        ShiBieID = UUID.randomUUID().toString();
        JSONObject jsonObjectdata = new JSONObject();
        try {
            jsonObjectdata.put("WangDianBianHao", bianhao.toString());//网店编号
            jsonObjectdata.put("ZhangHao", "");//签收单ID号
            jsonObjectdata.put("DanHao", ShowTv1.getText().toString());//运单号码
            jsonObjectdata.put("QianShouRiQi", "2021-01-01 00:00:00");//签收日期
            jsonObjectdata.put("ShiBieMa", ShiBieID.toString());//识别码
            jsonObjectdata.put("FuKuanFangShi", FuKuanFangShi.toString());//付款方式
            jsonObjectdata.put("YunFei", YunFei.toString());//运费
            jsonObjectdata.put("DaiShouJinE", DaiShouJinE.toString());//代收金额
            jsonObjectdata.put("ZhongLiang", ShowTv2.getText().toString());//重量
            jsonObjectdata.put("QianShouRen", QianShouRen.getText().toString());//签收人
            jsonObjectdata.put("CaoZuoYuan", xingming.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(),
                "QianShouSaoMiao", "bs12", serverIP);

        // An empty reply and any reply other than "添加成功" both map to 2, and the caller shows the
        // same error dialog for either.
        if (FanHui1.isEmpty()) {
            //无返回
            return 2;
        } else if (FanHui1.equals("添加成功")) {
            // The counter only rises when the previous recorded number shown differs from the
            // current input and the existence check did not report the number. Scanning the same
            // label twice in a row therefore counts it once.
            if (!ShowTv3.getText().equals(ShowTv1.getText().toString())) {//上次签收单号和本次不一样,更新计数
                if (IsCunZai) {//如果单号已存在 不更新数量
                } else {
                    jishu++;//自加
                    mesystemDAO.Up_str(new Mesystem("qianshoujishu", String.valueOf(jishu)));//更新计数
                    ShowTv4.setText(String.valueOf(jishu));
                }
            }
            // Updated on every success, even when the counter was not bumped, so the copy and
            // delete buttons always act on the newest record.
            ShowTv3.setText(ShowTv1.getText().toString());//获取签收单号显示在界面上
            return 1;
        } else {
            //账号或单号错误"
            return 2;
        }

    }

    /**
     * Continuation used after the user confirms the payment prompt. It skips the duplicate prompt
     * and the payment lookup, but repeats the existence check so that the same counter rule
     * applies, and it handles the success and failure feedback that the callers would normally do.
     */
    private void QianShouSaoMiaoEX() {
        String FanHui1;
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
        JSONObject jsonObjectdata1 = new JSONObject();
        try {
            jsonObjectdata1.put("ZhangHao", "");//签收单ID号
            jsonObjectdata1.put("DanHao", ShowTv1.getText().toString());//运单号码
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The check from QianShouSaoMiao is not passed along, so it is run again here against the
        // server's current state.
        String FanHuiCY = "";//返回信息
        Boolean IsCunZai = false;

        FanHuiCY = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(),
                "QianShouSaoMiao", "bs17", serverIP);
        if (FanHuiCY.equals("存在")) {
            IsCunZai = true;
        } else {
            IsCunZai = false;
        }

        // As in QianShouSaoMiao, a new UUID ties any following photo to this insert.
        ShiBieID = UUID.randomUUID().toString();
        JSONObject jsonObjectdata = new JSONObject();
        try {
            jsonObjectdata.put("WangDianBianHao", bianhao.toString());//网店编号
            jsonObjectdata.put("ZhangHao", "");//签收单ID号
            jsonObjectdata.put("DanHao", ShowTv1.getText().toString());//运单号码
            jsonObjectdata.put("QianShouRiQi", "2021-01-01 00:00:00");//签收日期
            jsonObjectdata.put("ShiBieMa", ShiBieID.toString());//识别码
            jsonObjectdata.put("FuKuanFangShi", FuKuanFangShi.toString());//付款方式
            jsonObjectdata.put("YunFei", YunFei.toString());//运费
            jsonObjectdata.put("DaiShouJinE", DaiShouJinE.toString());//代收金额
            jsonObjectdata.put("ZhongLiang", ShowTv2.getText().toString());//重量
            jsonObjectdata.put("QianShouRen", QianShouRen.getText().toString());//签收人
            jsonObjectdata.put("CaoZuoYuan", xingming.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(),
                "QianShouSaoMiao", "bs12", serverIP);

        // An empty reply gets the same error dialog as an unexpected one.
        if (FanHui1.isEmpty()) {
            //无返回
            mSoundUtils.playSound(1);
            new AlertDialog.Builder(QianShouActivity.this)
                    .setTitle(R.string.message_75)//账号或单号错误"
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        } else if (FanHui1.equals("添加成功")) {
            if (!ShowTv3.getText().equals(ShowTv1.getText().toString())) {//上次签收单号和本次不一样,更新计数
                if (IsCunZai) {//如果单号已存在 不更新数量

                } else {
                    jishu++;//自加
                    mesystemDAO.Up_str(new Mesystem("qianshoujishu", String.valueOf(jishu)));//更新计数
                    ShowTv4.setText(String.valueOf(jishu));
                }
            }
            ShowTv3.setText(ShowTv1.getText().toString());//获取签收单号显示在界面上
            // Mirrors what the callers do when QianShouSaoMiao returns 1: success sound, optional
            // photo, then clear the input.
            mSoundUtils.playSound(0);
            if (photoonfoo) {

                Photoing(ShowTv1.getText().toString(), "签收");
            }
            // Clearing after Photoing is fine: Photoing has already copied the number into
            // outputphotodanhao, which the photo result reads.
            ShowTv1.setText("");//更新输入单号
        } else {
            //账号或单号错误"
            mSoundUtils.playSound(1);
            new AlertDialog.Builder(QianShouActivity.this)
                    .setTitle(R.string.message_75)//账号或单号错误"
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    //按键处理
    private View.OnKeyListener onKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacts only to the Enter release. The Enter press itself returns false and goes on
            // to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                // With an empty field, the Enter release is consumed and nothing is sent.
                if (ShowTv1.getText().toString().length() > 0) {
                    int fanhui = QianShouSaoMiao();
                    if (fanhui == 1) {//操作成功，播放正确提示音
                        mSoundUtils.playSound(0);
                        // The camera starts before the field is cleared, and Photoing copies the
                        // number first.
                        if (photoonfoo) {

                            Photoing(ShowTv1.getText().toString(), "签收");
                        }
                        ShowTv1.setText("");//更新输入单号
                    } else if (fanhui == 2) {//操作失败，播放错误提示音
                        mSoundUtils.playSound(1);
                        new AlertDialog.Builder(QianShouActivity.this)
                                .setTitle(R.string.message_75)//账号或单号错误"
                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the scan result (CODE_PHOTO) and the camera result (TAKE_PHOTO). The image
        // viewer's request code 1, like any other code, falls into the default branch.
        switch (requestCode) {//单号扫描
            default:
                break;
            case CODE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // CaptureActivity returns the decoded text under the "result" extra. A
                    // cancelled scan returns a result other than RESULT_OK and is ignored.
                    String result = data.getExtras().getString("result");
                    ShowTv1.setText(result.toString());
                    int fanhui = QianShouSaoMiao();
                    if (fanhui == 1) {//操作成功，播放正确提示音
                        mSoundUtils.playSound(0);
                        // With photos on, the camera follows the scan; otherwise the scanner opens
                        // again at once, so scanning loops until the user backs out. On this path
                        // the input is not cleared.
                        if (photoonfoo) {
                            Photoing(ShowTv1.getText().toString(), "签收");
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(QianShouActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, CODE_PHOTO);
                        }

                    } else if (fanhui == 2) {//操作失败，播放错误提示音
                        mSoundUtils.playSound(1);
                        new AlertDialog.Builder(QianShouActivity.this)
                                .setTitle(R.string.message_77)//单号错误"
                                .setIcon(R.drawable.tishi32)
                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK on the error dialog goes back to scanning; Cancel
                                        // ends the loop. A return of 0 also ends the loop, because
                                        // nothing relaunches the scanner.
                                        Intent intent = new Intent();
                                        intent.setClass(QianShouActivity.this, CaptureActivity.class);
                                        startActivityForResult(intent, CODE_PHOTO);
                                    }
                                }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {//添加选择功能
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
                    }
                }
                break;
            case TAKE_PHOTO://调用相机后返回
                if (resultCode == RESULT_OK) {
                    //将拍摄的照片显示出来
                    try {
                        //format the image
                        InputStream inputStream = getContentResolver().openInputStream(ImageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Scales the longer side to 600 while keeping the aspect ratio: a
                        // 4000x3000 photo gets the factor 600/4000 = 0.15 and becomes 600x450. The
                        // result is then re-encoded until its JPEG is within 300 KB.
                        Bitmap newbitmap = createScaledBitmap(bitmap, 600, 600, true);
                        newbitmap = compressBitmap(newbitmap, 300);

                        picture.setImageBitmap(newbitmap);//修剪后图片
                        // The string is a fresh quality-100 JPEG encoding of the shrunk bitmap, in
                        // Base64, and it is kept in a field for this upload and the local record.
                        OutbitmapString = convertIconToString(newbitmap);//将照片转字符串
                        //更新数据库，将图片更新到服务器，将时间更新到本地数据库
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String str = formatter.format(curDate);
                        // When direct upload is on, the image is sent now and stored locally with
                        // a status that depends on the reply. When it is off, it is stored locally
                        // marked "未上传".
                        if (photoonUp) {//开启上传时，直接上传到服务器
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
                            JSONObject jsonObjectdata1 = new JSONObject();
                            try {
                                jsonObjectdata1.put("ZhangHao", "");//签收单ID号
                                // outputphotodanhao and ShiBieID were both set before the camera
                                // started, so the photo is linked to the number and the record it
                                // was taken for.
                                jsonObjectdata1.put("DanHao", outputphotodanhao.toString());//运单号码
                                jsonObjectdata1.put("ShiBieMa", ShiBieID.toString());//识别码
                                jsonObjectdata1.put("LeiXing", "签收");//类型
                                jsonObjectdata1.put("TuPian", OutbitmapString.toString());//图片
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }

                            String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(),
                                    "TuPianShuJu", "bs12", serverIP);

                            // Only the exact reply "添加成功" marks the record "已上传". Either way the
                            // image is kept in the local store.
                            if (FanHui1.equals("添加成功")) {
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "签收", "已上传", OutbitmapString));
                            } else {
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "签收", "未上传", OutbitmapString));
                            }

                        } else {
                            photoDataDAO.add(new PhotoData(outputphotodanhao.toString(), ShiBieID.toString(), str, "签收", "未上传", OutbitmapString));
                        }

                    } catch (IOException e) {
                        // Only IOException is caught here, from opening or closing the file
                        // stream.
                        e.printStackTrace();//将异常显示出
                    }
                }
                break;
        }
    }

    private void initSound() {
        // SoundUtils is used as a shared instance, and init receives this activity as its context.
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
        // The scanner is enabled and the listener is added on each resume; onDestroy is where they
        // are removed.
        initScanner();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Exceptions are swallowed so that super.onDestroy always runs, even if the scanner or
        // scale release throws.
        try {
            if (mScannerManager != null) {
                mScannerManager.removeScannerStatusListener(mIScannerStatusListener);
                // The scanner is disabled and the field cleared only when initScanner managed to
                // get an instance.
                mScannerManager.scannerEnable(false);
                mScannerManager = null;
            }

            BluetoothScaleManager.getInstance().disConnect();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /* 扫描处理类 */
    Handler handler = new Handler();
    private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {
        @Override
        public void onScannerStatusChanage(int i) {
            // Status changes are only printed; they do not change the screen.
            System.out.println("onScannerStatusChanage-------" + i);
        }

        @Override
        public void onScannerResultChanage(final byte[] bytes) {
            handler.post(new Runnable() {
                public void run() {
                    String scanresult = null;
                    try {
                        scanresult = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (scanresult != null) {
                        ShowTv1.setText(scanresult.toString());
                        // This is the same flow as the Enter key, except that OK on the error
                        // dialog also clears the input so the next scan starts fresh.
                        int fanhui = QianShouSaoMiao();
                        if (fanhui == 1) {//操作成功，播放正确提示音
                            mSoundUtils.playSound(0);
                            if (photoonfoo) {

                                Photoing(ShowTv1.getText().toString(), "签收");
                            }
                            ShowTv1.setText("");//更新输入单号

                        } else if (fanhui == 2) {//操作失败，播放错误提示音
                            mSoundUtils.playSound(1);
                            new AlertDialog.Builder(QianShouActivity.this)
                                    .setTitle(R.string.message_77)//账号或单号错误"
                                    .setIcon(R.drawable.tishi32)
                                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ShowTv1.setText("");
                                        }
                                    }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {//添加选择功能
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

    /* 初始化扫描系统参数 */
    private void initScanner() {
        // Any exception while getting or configuring the scanner is ignored, so the screen opens
        // without hardware scanning; mScannerManager may then be left null, which onDestroy checks
        // for.
        try {
            mScannerManager = ScannerManager.getInstance();
            mScannerManager.scannerEnable(true); // 使能扫描头
            mScannerManager.setScanMode(1);
            mScannerManager.setDataTransferType(3);
            mScannerManager.addScannerStatusListener(mIScannerStatusListener);
            // 添加结果回调监听
        } catch (Exception e) {
        }
    }

    /**
     * A single handler for all the buttons, the checkbox and the image, chosen by view id.
     */
    class MyOnClickCListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Opens the camera scanner; its text comes back through onActivityResult with
            // CODE_PHOTO.
            if (v.getId() == R.id.qianshou_click_button03) {//扫描
                Intent intent = new Intent();
                intent.setClass(QianShouActivity.this, CaptureActivity.class);
                startActivityForResult(intent, CODE_PHOTO);
            } else if (v.getId() == R.id.qianshou_click_button01) {//确认签收
                // Unlike the Enter key, this path has no empty check of its own; QianShouSaoMiao's
                // length rule rejects an empty field with the invalid-number dialog.
                int fanhui = QianShouSaoMiao();
                if (fanhui == 1) {//操作成功，播放正确提示音
                    mSoundUtils.playSound(0);
                    if (photoonfoo) {

                        Photoing(ShowTv1.getText().toString(), "签收");
                    }
                    ShowTv1.setText("");//更新输入单号
                } else if (fanhui == 2) {//操作失败，播放错误提示音
                    mSoundUtils.playSound(1);
                    new AlertDialog.Builder(QianShouActivity.this)
                            .setTitle(R.string.message_75)//账号或单号错误"
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            } else if (v.getId() == R.id.qianshou_click_button02) {//清零
                new AlertDialog.Builder(QianShouActivity.this)
                        .setTitle(R.string.message_38)//"是否要清零计数"
                        .setIcon(R.drawable.tishi32)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reset only happens after confirmation, and it writes to the
                                // setting as well as the label so it survives a restart.
                                jishu = 0;
                                mesystemDAO.Up_str(new Mesystem("qianshoujishu", String.valueOf(jishu)));
                                ShowTv4.setText(String.valueOf(jishu));
                            }
                        }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {//添加选择功能
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            } else if (v.getId() == R.id.qianshou_click_button04) {//复制单号
                // Copies the last recorded number, not the input field, and only when there is
                // one.
                if (ShowTv3.getText().toString().length() > 0) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData mClipData = ClipData.newPlainText("Label", ShowTv3.getText().toString());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(QianShouActivity.this, R.string.message_174, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.qianshou_click_button05) {//删除
                if (ShowTv3.getText().toString().length() > 0) {
                    // Asks to delete the last recorded number shown in ShowTv3; the request sends
                    // only that number plus blank or fixed values for the other fields.
                    new AlertDialog.Builder(QianShouActivity.this)
                            .setTitle(QianShouActivity.this.getString(R.string.message_39) + ShowTv3.getText().toString())//"是否要取消单号:"
                            .setIcon(R.drawable.tishi32)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
                                    JSONObject jsonObjectdata = new JSONObject();
                                    try {
                                        jsonObjectdata.put("ZhangHao", "");//签收单ID号
                                        jsonObjectdata.put("DanHao", ShowTv3.getText().toString());//运单号码
                                        jsonObjectdata.put("QianShouRiQi", "2021-01-01 00:00:00");//签收日期
                                        jsonObjectdata.put("KuaiDiLeiXing", "");//快递类型
                                        jsonObjectdata.put("ZhongLiang", "");//重量
                                        jsonObjectdata.put("QianShouRen", "");//签收人
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    String FanHui = "";
                                    FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(),
                                            "QianShouSaoMiao", "bs11", serverIP);
                                    if (FanHui.isEmpty()) {
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(QianShouActivity.this)
                                                .setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();

                                    } else if (FanHui.equals("删除成功")) {
                                        mSoundUtils.playSound(0);
                                        ShowTv3.setText("");
                                        jishu = jishu - 1;//自减
                                        mesystemDAO.Up_str(new Mesystem("qianshoujishu", String.valueOf(jishu)));//更新计数
                                        ShowTv4.setText(String.valueOf(jishu));
                                        new AlertDialog.Builder(QianShouActivity.this)
                                                .setTitle(R.string.message_41)//删除成功"
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();

                                    } else {
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(QianShouActivity.this)
                                                .setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();

                                    }
                                }
                            }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {//添加选择功能
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                }
            } else if (v.getId() == R.id.qianshou_CheckBox) {//称重
                // Checking the box connects the scale (initData then setListener) and unchecking
                // it disconnects. Every failure path unchecks the box so it matches the connection
                // state.
                if (check.isChecked()) {
                    initData();
                } else {
                    BluetoothScaleManager.getInstance().disConnect();
                }
            } else if (v.getId() == R.id.qianshou_click_img) {//查看照片
                Intent intent = new Intent();
                intent.setClass(QianShouActivity.this, ShowImgActivity.class);
                intent.putExtra("MESSAGE", "GOTODATA");
                // The viewer is given the latest ShiBieID under the "DANHAO" extra, so it shows
                // the photo of the most recent insert attempt. Request code 1 falls into the
                // default branch when the result comes back.
                intent.putExtra("DANHAO", ShiBieID.toString());
                intent.putExtra("LEIXING", "签收");
                startActivityForResult(intent, 1);
            } else if (v.getId() == R.id.qianshou_click_button06) {//默认为收件人
                // Puts back the default signer text that onCreate set.
                QianShouRen.setText(getString(R.string.message_74));
            }
        }
    }

    /**
     * Lists devices only when Bluetooth is supported and turned on. In every other case the list
     * stays empty, which shows the no-device dialog and unchecks the box.
     */
    private void initData() {
        mDeviceList = new ArrayList<>();
        if (BluetoothScaleManager.getInstance().isSupportBluetooth()) {//设备是否支持蓝牙
            if (BluetoothScaleManager.getInstance().isBluetoothOpen()) {//蓝牙是否打开
                List<BluetoothDevice> devices = BluetoothScaleManager.getInstance().checkDevices();
                if (!devices.isEmpty()) {
                    //更新列表

                    mDeviceList.addAll(devices);
                }
            }
        }
        if (mDeviceList.size() > 0) {//如果有设备连接上
            setListener();
        } else {
            //没有可用蓝牙设备

            new AlertDialog.Builder(QianShouActivity.this)
                    .setTitle(R.string.message_45)//没有收索到蓝牙设备
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            check.setChecked(false);
        }
    }

    /**
     * Picks the device whose address exactly matches the stored "shebeiAddress" setting. The first
     * match is used, and no match shows the same no-device dialog as initData.
     */
    private void setListener() {
        BluetoothDevice device = null;
        boolean onfoo = false;
        String shebeiAddress = mesystemDAO.find_str("shebeiAddress").getZhi().toString();

        for (int icount = 0; icount < mDeviceList.size(); icount++) {
            if (mDeviceList.get(icount).getAddress().toString().equals(shebeiAddress)) {
                device = mDeviceList.get(icount);
                onfoo = true;
                break;
            }
        }
        if (!onfoo) {

            new AlertDialog.Builder(QianShouActivity.this)
                    .setTitle(R.string.message_45)//没有收索到蓝牙设备
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {//添加确定
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
            check.setChecked(false);
            return;
        }
        try {
            // Return code 1 and 2 each show a toast and uncheck the box, and 3 shows a success
            // toast. Any other value shows nothing.
            int i = BluetoothScaleManager.getInstance().connect(device);//连接自己所设置的蓝牙地址
            if (i == 1) {
                Toast.makeText(this, "本设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (i == 2) {
                Toast.makeText(this, "电子秤蓝牙连接失败", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (i == 3) {
                Toast.makeText(this, "电子秤蓝牙连接成功", Toast.LENGTH_SHORT).show();
            }


            // The listener is registered whatever connect returned. Readings go to the weight
            // field on the UI thread through runOnUiThread.
            BluetoothScaleManager.getInstance().setOnBluethScaleListener(new OnBluethScaleListener() {

                @Override
                public void readScaleValue(final String original, String value, String unit) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The raw reading is reversed and then stripped down to its
                                // number. For instance, "g05.21" reverses to "12.50g", and
                                // checkNum turns that into "12.50".
                                String str = reverseString(original.toString());
                                ShowTv2.setText(checkNum(str).toString());
                            } catch (Exception eq) {
                                // Any exception while parsing the reading shows "0.00" rather than
                                // leaving a stale weight.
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

    /**
     * Returns the characters in reverse order, so "abc" becomes "cba". It returns an empty string
     * if building the result throws.
     */
    private String reverseString(String string) {

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(string);
            return stringBuilder.reverse().toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 提取字符串中的数字
     *
     * @param str
     * @return
     */
    public String checkNum(String str) {
        String a = null;
        try {
            StringBuilder stringbu = new StringBuilder();
            // A dot only counts as part of a number when digits follow it, so in "5." just "5"
            // matches.
            String regEx = "(\\d+(\\.\\d+)?)";//匹配包含小数点的数字

            Pattern pa = Pattern.compile(regEx);
            Matcher ma = pa.matcher(str);
            while (ma.find()) {
                stringbu.append(ma.group());
            }
            String number = stringbu.toString();
            for (int i = 0; i < number.length(); i++) {
                String c = String.valueOf(number.charAt(i));
                if (c.equals("0")) {
                    continue;
                } else if (c.equals(".")) {
                    a = "0" + number.substring(i).trim();
                    break;
                } else {
                    a = number.substring(i).trim();
                    break;
                }
            }
            if (a == null) {
                return "0";
            } else {
                return a;
            }
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Written by Photoing and read when the TAKE_PHOTO result arrives, so it outlives the input
     * field being cleared in between.
     */
    String outputphotodanhao = "";//要保存到照片的单号

    /**
     * Always writes to the same cache file, deleting the old one first, so each photo replaces the
     * previous one on disk. The camera result is handled under TAKE_PHOTO.
     */
    private void Photoing(String DanHao, String LeiXing) {
        outputphotodanhao = DanHao;//要保存到照片的单号
        //创建File对象用于存储拍照后的图片
        File outputImage = new File(getExternalCacheDir(), "outputImage.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//nougat版7.0
            //7.0及以上通过FileProvider生成content://样式的Uri
            ImageUri = FileProvider.getUriForFile(QianShouActivity.this, "com.example.camerralbumtest.fileproviderbssp", outputImage);
        } else {
            ImageUri = Uri.fromFile(outputImage);
        }
        //设置Action,启动相机拍照界面
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    //将图像按长边等比缩放到固定长度
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Matrix m = new Matrix();
        final int width = src.getWidth();
        final int height = src.getHeight();
        if (width != dstWidth || height != dstHeight) {
            if (width >= height) {//修剪长
                final float sx = dstWidth / (float) width;
                m.setScale(sx, sx);
            } else {//修剪高
                final float sy = dstHeight / (float) height;
                m.setScale(sy, sy);
            }
        }
        return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
    }

    //压缩图片到maxkb以内
    public static Bitmap compressBitmap(Bitmap bitmap, int maxkb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;

        //循环判断如果压缩后图片是否大于maxkb,大于继续压缩
        while (baos.toByteArray().length / 1024 > maxkb && options > 0) {
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里的options表示另一个内存输出流的压缩"质量"
            options -= 5;//每次减少5
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bm = BitmapFactory.decodeStream(isBm, null, null);
        return bm;
    }

    /**
     * Encodes at JPEG quality 100 with Base64.DEFAULT, which adds line breaks to the output; the
     * receiver has to accept a wrapped string.
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 参数是压缩质量
        String img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return img;
    }

    /**
     * The reverse of convertIconToString. Base64 text that is not valid throws and gives null;
     * bytes that decode but are not an image make decodeByteArray return null.
     */
    public static Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null or an empty string unchanged. Otherwise it returns the Base64 text (DEFAULT
     * flags) of the GZIP-compressed bytes, taken from the platform default charset.
     */
    public static String gzip(String toCompress) throws IOException {
        if (toCompress == null || "".equals(toCompress)) {
            return toCompress;
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            GZIPOutputStream zout = new GZIPOutputStream(out);
            zout.write(toCompress.getBytes());
            // The GZIP stream has to be closed before toByteArray, because closing writes the
            // remaining data and the trailer; reading earlier would give an incomplete archive.
            zout.close();
            byte[] compressed = out.toByteArray();
            return new String(Base64.encode(compressed, Base64.DEFAULT), "UTF-8");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the Base64 image from the latest camera result; it is only read within the same
     * TAKE_PHOTO branch that sets it.
     */
    private String OutbitmapString = "";
}
