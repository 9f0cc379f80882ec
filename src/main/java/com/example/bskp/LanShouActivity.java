/*
 * Records collected parcels on one screen. A waybill number can arrive from the text field's Enter
 * key, the confirm button, the camera scan activity or a hardware scanner, and every path calls
 * LanShouSaoMiao. That method checks the number with the server, submits it with the spinner and
 * fee fields, and returns 0, 1 or 2 for the caller to act on. Every server call goes through
 * toHttpPost.diaoyongphp using credentials that onCreate loads from MesystemDAO, so these must be
 * read before the spinner lists are fetched. After a success, Photoing can start the camera; the
 * photo is resized, Base64-encoded, optionally uploaded and stored through PhotoDataDAO, while a
 * persisted counter, the last accepted number in ShowTv3 and a Bluetooth scale writing the weight
 * field form the shared state.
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
import java.math.BigDecimal;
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

public class LanShouActivity extends AppCompatActivity{

    /**
     * ShowTv3 holds the last number the server accepted; the copy, delete and counter-skip logic
     * all read it. ShowTv4 only displays the counter jishu.
     */
    private TextView ShowTv3,ShowTv4;
    /**
     * ShowTv1 is the waybill input that every submit path reads. ShowTv2 is the weight, which the
     * scale listener overwrites. The four fee fields are cleared after each accepted submission on
     * most paths.
     */
    private EditText ShowTv1,ShowTv2,ShowEXdaishou,ShowEXyunfei,ShowEXbaoe,ShowEXbaofei;
    private Button saomiao,qingling,queren,jisuan,takePhoto;
    private ImageView fuzhidanhao, picture;

    private CheckBox check;//蓝牙秤连接
    /**
     * Every list starts with an empty "" entry, so each spinner always has an item at index 0. A
     * number list and a name list filled for the same spinner stay aligned by index.
     */
    private List<String> wangdiannumberlist , wangdiannamelist ,yewuyuannumberlist, yewuyuannamelist, leixinglist,fukuanfangshilist;
    private Spinner spinner_wangdian,spinner_yewuyuan,spinner_leixing,spinner_fukuanfangshi;
    private Button shanchu;

    ToHttpPost toHttpPost;
    MesystemDAO mesystemDAO;
    PhotoDataDAO photoDataDAO;
    /**
     * Loaded once in onCreate from MesystemDAO, then copied into the credential JSON object that
     * starts every server request in this class.
     */
    String serverIP,mima,zhanghao,xingming,bianhao,wdname;

    /**
     * Count of accepted numbers. Each change is persisted immediately under the key
     * "lanshoujishu", so the count survives restarts.
     */
    private int jishu;

    //扫描/拍照
    private ScannerManager mScannerManager;//扫码枪管理器
    private SoundUtils mSoundUtils;//声音管理器
    private List<BluetoothDevice> mDeviceList;//蓝牙设备列表
    /**
     * photoonfoo comes from the setting "LanShouPhoto" and makes a successful submission open the
     * camera. photoonUp comes from "ImgTimerUp" and uploads the photo as soon as it is taken.
     */
    private boolean photoonfoo = false;
    private boolean photoonUp = false;

    /**
     * Set from "RepeatScanTips". When true, a number the server reports as existing is rejected
     * before submission.
     */
    private boolean chongfutishi = false;

    /**
     * UUID of the latest submission attempt. It is sent as ShiBieMa and reused as the key for the
     * photo upload, the local photo record and the image viewer.
     */
    String ShiBieID="";

    //添加监听器
    private View.OnKeyListener onKey=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the Enter key's ACTION_UP submits, so one press submits once. The key-down and
            // all other keys return false and reach the EditText normally. With an empty field the
            // release is still consumed, but nothing is sent.
            if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
                if(ShowTv1.getText().toString().length()>0){
                    int fanhui=LanShouSaoMiao();
                    // On 1: beep, optionally take a photo for this number, then clear the inputs.
                    // On 2: beep and show a failure dialog. On 0: LanShouSaoMiao has already shown
                    // its own dialog, so nothing more happens here.
                    if(fanhui==1){
                        mSoundUtils.playSound(0);
                        if(photoonfoo) {
                            // The number is passed as a string before ShowTv1 is cleared on the
                            // next line, so Photoing keeps it in outputphotodanhao for the camera
                            // result.
                            Photoing(ShowTv1.getText().toString(),"揽收");
                        }
                        ShowTv1.setText("");
                        ShowEXyunfei.setText("");
                        ShowEXdaishou.setText("");
                        ShowEXbaoe.setText("");
                        ShowEXbaofei.setText("");
                    }else if(fanhui==2){
                        mSoundUtils.playSound(1);
                        new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_102)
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanshou);
        // permitAll removes every StrictMode thread restriction for the UI thread. The diaoyongphp
        // calls in this class return their reply string directly and are made on that thread.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titlebar_lssm);
        //标题栏左图标，点击返回
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化声音监听器
        initSound();

        ShowTv4 = (TextView) findViewById(R.id.lanshou_TextView_01_01);
        ShowTv3 = (TextView) findViewById(R.id.lanshou_TextView_01_02);
        ShowTv3.setText("");

        ShowTv1 = (EditText) findViewById(R.id.lanshou_Text_01_02);
        ShowTv1.setOnKeyListener(onKey);

        ShowTv2 = (EditText) findViewById(R.id.lanshou_Text_01_01);

        ShowEXyunfei = (EditText) findViewById(R.id.lanshou_Text_01_03);
        ShowEXyunfei.setText("");

        ShowEXdaishou = (EditText) findViewById(R.id.lanshou_Text_01_04);
        ShowEXdaishou.setText("");

        ShowEXbaoe = (EditText) findViewById(R.id.lanshou_Text_01_05);
        ShowEXbaoe.setText("");

        ShowEXbaofei = (EditText) findViewById(R.id.lanshou_Text_01_06);
        ShowEXbaofei.setText("");

        spinner_wangdian = (Spinner) findViewById(R.id.lanshou_Spinner_wangdian);

        spinner_yewuyuan = (Spinner) findViewById(R.id.lanshou_Spinner_yewuyuan);

        spinner_leixing = (Spinner) findViewById(R.id.lanshou_Spinner_leixing);

        spinner_fukuanfangshi = (Spinner) findViewById(R.id.lanshou_Spinner_fukuanfangshi);

        saomiao=(Button)findViewById(R.id.lanshou_click_button03);
        saomiao.setOnClickListener(new MyOnClickCListener());

        fuzhidanhao=(ImageView) findViewById(R.id.lanshou_click_button04);
        fuzhidanhao.setOnClickListener(new MyOnClickCListener());

        qingling = (Button) findViewById(R.id.lanshou_click_button02);
        qingling.setOnClickListener(new MyOnClickCListener());

        shanchu = (Button) findViewById(R.id.lanshou_click_button05);
        shanchu.setOnClickListener(new MyOnClickCListener());

        jisuan = (Button) findViewById(R.id.lanshou_click_button06);
        jisuan.setOnClickListener(new MyOnClickCListener());

        check = (CheckBox) findViewById(R.id.lanshou_CheckBox);
        check.setOnClickListener(new MyOnClickCListener());


        queren=(Button)findViewById(R.id.lanshou_click_button01);
        queren.setOnClickListener(new MyOnClickCListener());

        picture=(ImageView) findViewById(R.id.lanshou_click_img);
        picture.setOnClickListener(new MyOnClickCListener());

        toHttpPost=new ToHttpPost();
        // Both DAOs take the base context. mesystemDAO holds the key/value settings read below;
        // photoDataDAO stores one row per photo taken.
        mesystemDAO=new MesystemDAO(getBaseContext());
        photoDataDAO=new PhotoDataDAO(getBaseContext());

        // These values must be loaded before the Get*List calls at the end of onCreate, because
        // each of those calls puts them into its request.
        serverIP=mesystemDAO.Get_ServerIP();
        zhanghao = mesystemDAO.get_accountnumber();
        mima = mesystemDAO.get_password();
        bianhao = mesystemDAO.get_wangdiannumber();
        xingming = mesystemDAO.get_yewuyuanname();
        wdname = mesystemDAO.get_wdname();

        // If the stored counter is missing or not an integer, the catch resets it to 0 and writes
        // "0" back. The next start then parses cleanly.
        try{
            jishu=Integer.valueOf(mesystemDAO.get_lanshoujishu());
            ShowTv4.setText(String.valueOf(jishu));
        }catch (Exception ex){
            jishu=0;
            mesystemDAO.Up_str(new Mesystem("lanshoujishu","0"));
            ShowTv4.setText(String.valueOf(jishu));
        }

        try{
            // A flag is on only when the stored value is exactly "1". Any exception while reading
            // it stores "0" and leaves the flag false. The same pattern follows for "ImgTimerUp"
            // and "RepeatScanTips".
            if(mesystemDAO.find_str("LanShouPhoto").getZhi().toString().equals("1")){
                photoonfoo=true;
            }
        }catch (Exception ex){
            mesystemDAO.Up_str(new Mesystem("LanShouPhoto","0"));
            photoonfoo=false;
        }

        try{
            if(mesystemDAO.find_str("ImgTimerUp").getZhi().toString().equals("1")){
                photoonUp=true;
            }
        }catch (Exception ex){
            mesystemDAO.Up_str(new Mesystem("ImgTimerUp","0"));
            photoonUp=false;
        }

        try{
            if(mesystemDAO.find_str("RepeatScanTips").getZhi().toString().equals("1")){
                chongfutishi=true;
            }
        }catch (Exception ex){
            mesystemDAO.Up_str(new Mesystem("RepeatScanTips","0"));
            chongfutishi=false;
        }


        // Each call fetches its list synchronously and installs a new adapter. The fixed payment
        // list needs no server call.
        GetWangDianList();
        GetYeWuYuanList();
        GetLeiXingList();
        GetFuKuanFangShiList();

    }


    /**
     * Maps the two localized labels message_172 and message_173 to fixed literals and returns any
     * other text unchanged. An exception also returns the input.
     */
    private String GetWuPingXing(String mstr){
        try{
            if(mstr.equals(getString(R.string.message_172))){
                return "包裹";
            }else if(mstr.equals(getString(R.string.message_173))){
                return "文件";
            }else{
                return mstr;
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return mstr;
        }
    }


    /**
     * Fills spinner_leixing from the server's "posts" array, reading the field "物品类型" of each row.
     * On any failure the spinner holds only the empty entry.
     */
    private void GetLeiXingList(){
        String FanHui="";
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("ZhangHao",zhanghao.toString());
            jsonObject.put("MiMa",mima.toString());
            jsonObject.put("WangDianBianHao",bianhao.toString());
            jsonObject.put("XingMing",xingming.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Same request shape as the other list loaders: the credential JSON is passed as both the
        // first and the third argument, "0" second, then the table name and the operation "bs16".
        FanHui= toHttpPost.diaoyongphp(jsonObject.toString(),"0", jsonObject.toString(),"WuPinLeiXing","bs16",serverIP);
        try{
            // The literal "查询失败" and an empty reply are the two failure answers checked here. Any
            // other text is parsed as JSON, and a parse failure falls into the catch below.
            if(FanHui.equals("查询失败")||FanHui.equals("")){
                leixinglist=new ArrayList<String>();
                leixinglist.add("");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, leixinglist);

                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_leixing.setAdapter(adapter);
                spinner_leixing.setVisibility(View.VISIBLE);
            }else{
                JSONArray jArray=new JSONObject(FanHui).getJSONArray("posts");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                leixinglist=new ArrayList<String>();
                // The leading "" lets the selection stay blank. It is also what LanShouSaoMiao
                // sends as LeiXing when nothing is picked.
                leixinglist.add("");
                for (int i = 0; i < jArray.length(); i++) {

                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject jsonData = jArray.getJSONObject(i);

                    // A row without this key throws JSONException. The catch then rebuilds the
                    // list with only "", dropping any rows already added.
                    leixinglist.add(jsonData.getString("物品类型").toString());
                }

                // 建立Adapter并且绑定数据源
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, leixinglist);

                //设置下拉选项的风格
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_leixing.setAdapter(adapter);
                spinner_leixing.setVisibility(View.VISIBLE);

            }
        }catch (Exception ex){
            // Fallback for malformed JSON or a missing "posts" array. It leaves the same single
            // blank item as the failure branch.
            leixinglist=new ArrayList<String>();
            leixinglist.add("");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, leixinglist);

            // 设置下拉列表的风格
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_leixing.setAdapter(adapter);
            spinner_leixing.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Converts the three localized payment labels to fixed literals, so the FuKuanFangShi value
     * sent to the server does not depend on the resource text. Unmatched text, such as the blank
     * entry, passes through.
     */
    private String GetFuKuanFangShi(String mstr){
        try{
            if(mstr.equals(getString(R.string.message_169))){
                return "现付";
            }else if(mstr.equals(getString(R.string.message_170))){
                return "到付";
            }else if(mstr.equals(getString(R.string.message_171))){
                return "月结";
            }else{
                return mstr;
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return mstr;
        }
    }

    /**
     * The order here matches the checks in GetFuKuanFangShi: blank, then message_169, message_170
     * and message_171.
     */
    private void GetFuKuanFangShiList(){
        fukuanfangshilist=new ArrayList<String>();
        fukuanfangshilist.add("");
        fukuanfangshilist.add(getString(R.string.message_169));
        fukuanfangshilist.add(getString(R.string.message_170));
        fukuanfangshilist.add(getString(R.string.message_171));
        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fukuanfangshilist);

        //设置下拉选项的风格
        adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spinner_fukuanfangshi.setAdapter(adapter);
        spinner_fukuanfangshi.setVisibility(View.VISIBLE);

    }


    /**
     * Loads staff from table "YongHuBiao", adding "编号" to yewuyuannumberlist and "姓名" to
     * yewuyuannamelist at the same index. Only the names are shown in the spinner.
     */
    private void GetYeWuYuanList(){
        String FanHui="";
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("ZhangHao",zhanghao.toString());
            jsonObject.put("MiMa",mima.toString());
            jsonObject.put("WangDianBianHao",bianhao.toString());
            jsonObject.put("XingMing",xingming.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        FanHui= toHttpPost.diaoyongphp(jsonObject.toString(),"0", jsonObject.toString(),"YongHuBiao","bs16",serverIP);
        try{
            if(FanHui.equals("查询失败")||FanHui.equals("")){

                yewuyuannamelist=new ArrayList<String>();
                yewuyuannumberlist=new ArrayList<String>();
                yewuyuannamelist.add("");
                yewuyuannumberlist.add("");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, yewuyuannamelist);

                //设置下拉选项的风格
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_yewuyuan.setAdapter(adapter);
                spinner_yewuyuan.setVisibility(View.VISIBLE);

            }else{
                JSONArray jArray=new JSONObject(FanHui).getJSONArray("posts");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                yewuyuannamelist=new ArrayList<String>();
                yewuyuannumberlist=new ArrayList<String>();
                yewuyuannamelist.add("");
                yewuyuannumberlist.add("");
                for (int i = 0; i < jArray.length(); i++) {

                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject jsonData = jArray.getJSONObject(i);

                    // Both adds happen for the same row. If either key is missing, the catch
                    // resets both lists, so they never drift out of alignment.
                    yewuyuannumberlist.add(jsonData.getString("编号").toString());
                    yewuyuannamelist.add(jsonData.getString("姓名").toString());

                }

                // 建立Adapter并且绑定数据源
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, yewuyuannamelist);

                //设置下拉选项的风格
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_yewuyuan.setAdapter(adapter);
                spinner_yewuyuan.setVisibility(View.VISIBLE);

            }
        }catch (Exception ex){
            yewuyuannamelist=new ArrayList<String>();
            yewuyuannumberlist=new ArrayList<String>();
            yewuyuannamelist.add("");
            yewuyuannumberlist.add("");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, yewuyuannamelist);

            //设置下拉选项的风格
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_yewuyuan.setAdapter(adapter);
            spinner_yewuyuan.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Loads outlets from "WangDianXinXi", pairing "网点编号" with "网点名称" by index. The names feed
     * spinner_wangdian, whose selected text LanShouSaoMiao sends as MuDeWangDian.
     */
    private void GetWangDianList(){
        String FanHui="";
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("ZhangHao",zhanghao.toString());
            jsonObject.put("MiMa",mima.toString());
            jsonObject.put("WangDianBianHao",bianhao.toString());
            jsonObject.put("XingMing",xingming.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        FanHui= toHttpPost.diaoyongphp(jsonObject.toString(),"0", jsonObject.toString(),"WangDianXinXi","bs16",serverIP);
        try{
            if(FanHui.equals("查询失败")||FanHui.equals("")){

                wangdiannamelist=new ArrayList<String>();
                wangdiannumberlist=new ArrayList<String>();
                wangdiannamelist.add("");
                wangdiannumberlist.add("");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, wangdiannamelist);

                //设置下拉选项的风格
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wangdian.setAdapter(adapter);
                spinner_wangdian.setVisibility(View.VISIBLE);

            }else{
                JSONArray jArray=new JSONObject(FanHui).getJSONArray("posts");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                wangdiannamelist=new ArrayList<String>();
                wangdiannumberlist=new ArrayList<String>();
                wangdiannamelist.add("");
                wangdiannumberlist.add("");
                for (int i = 0; i < jArray.length(); i++) {

                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject jsonData = jArray.getJSONObject(i);

                    wangdiannumberlist.add(jsonData.getString("网点编号").toString());
                    wangdiannamelist.add(jsonData.getString("网点名称").toString());

                }

                // 建立Adapter并且绑定数据源
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, wangdiannamelist);

                //设置下拉选项的风格
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wangdian.setAdapter(adapter);
                spinner_wangdian.setVisibility(View.VISIBLE);

            }
        }catch (Exception ex){
            wangdiannamelist=new ArrayList<String>();
            wangdiannumberlist=new ArrayList<String>();
            wangdiannamelist.add("");
            wangdiannumberlist.add("");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, wangdiannamelist);

            //设置下拉选项的风格
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_wangdian.setAdapter(adapter);
            spinner_wangdian.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns 0 when the number is rejected locally, after showing a dialog. Returns 1 when the
     * server answers "添加成功". Returns 2 for any other answer, including an empty one. Callers use
     * only this code to decide what follows.
     */
    private int LanShouSaoMiao(){
        // Accepts 3 to 25 characters. For example, "12" is rejected with message_36, "123" passes,
        // and a 26-character scan is rejected.
        if(ShowTv1.getText().length()<=2||ShowTv1.getText().length()>25){//号码长度不在3~25
            mSoundUtils.playSound(1);
            new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_36)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            return 0;
        }


        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("ZhangHao",zhanghao.toString());
            jsonObject.put("MiMa",mima.toString());
            jsonObject.put("WangDianBianHao",bianhao.toString());
            jsonObject.put("XingMing",xingming.toString());
            jsonObject.put("WangDianMingCheng",wdname.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        JSONObject jsonObjectdata1 = new JSONObject();
        try {
            jsonObjectdata1.put("ZhangHao", "");
            jsonObjectdata1.put("DanHao",ShowTv1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Boolean IsCunZai=false;
        // The existence query uses operation "bs17" with the number. Only the exact reply "存在"
        // marks it as existing; any other reply counts as new.
        String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "LanShouSaoMiao",
                "bs17", serverIP);//查询运单号是否存在
        if( FanHui1.equals("存在")){
            IsCunZai = true;
        }

        // Without chongfutishi, an existing number is still submitted. IsCunZai then only stops
        // the counter from increasing.
        if(chongfutishi && IsCunZai){
            new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_115)
            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
            mSoundUtils.playSound(1);//播放扫码本地声音
            return 0;
        }

        // A fresh UUID is made only after the local checks pass. It replaces ShiBieID even when
        // the submission below fails.
        ShiBieID = UUID.randomUUID().toString();

        JSONObject jsonObjectdata=new JSONObject();

        try{
            jsonObjectdata.put("WangDianBianHao",bianhao.toString());
            jsonObjectdata.put("ZhangHao","");
            jsonObjectdata.put("DanHao",ShowTv1.getText().toString());
            // LanShouRiQi always carries this literal rather than the current time. The delete
            // request sends the same literal.
            jsonObjectdata.put("LanShouRiQi","2021-01-01 00:00:00");
            // Spinner selections are sent as their displayed text. The leading blank entry sends
            // "".
            jsonObjectdata.put("LeiXing",spinner_leixing.getSelectedItem().toString());//运单类型
            jsonObjectdata.put("ShiBieMa",ShiBieID.toString());
            jsonObjectdata.put("ZhongLiang",ShowTv2.getText().toString());
            jsonObjectdata.put("MuDeWangDian",spinner_wangdian.getSelectedItem().toString());
            // Payment is converted through GetFuKuanFangShi, unlike the other spinners, which send
            // their raw text.
            jsonObjectdata.put("FuKuanFangShi", GetFuKuanFangShi(spinner_fukuanfangshi.getSelectedItem().toString()));
            jsonObjectdata.put("YunFei",ShowEXyunfei.getText().toString());
            jsonObjectdata.put("DaiShouJinE",ShowEXdaishou.getText().toString());
            jsonObjectdata.put("BaoJiaEDu",ShowEXbaoe.getText().toString());
            jsonObjectdata.put("BaoJiaFeiYong",ShowEXbaofei.getText().toString());
            jsonObjectdata.put("YeWuYuan",spinner_yewuyuan.getSelectedItem().toString());
            jsonObjectdata.put("CaoZuoYuan",xingming.toString());


        }catch (JSONException e){
            e.printStackTrace();
        }

        // The submission uses operation "bs12" with the same credential header. The reply string
        // alone decides between results 1 and 2.
        String FanHui= toHttpPost.diaoyongphp(jsonObject.toString(),"0", jsonObjectdata.toString(),"LanShouSaoMiao","bs12",serverIP);
        if(!FanHui.isEmpty()){

            if(FanHui.equals("添加成功")){
                // The counter is increased and persisted only in the else branch, that is, when
                // IsCunZai is false and the ShowTv3 comparison does not match.
                if(ShowTv3.getText().equals(ShowTv1.getText().toString())||IsCunZai){//重复扫描，不增加揽收计数

                }else{
                    jishu=jishu+1;
                    mesystemDAO.Up_str(new Mesystem("lanshoujishu",String.valueOf(jishu)));
                    ShowTv4.setText(String.valueOf(jishu));
                }
                // ShowTv3 is updated on every success, including repeats, so copy, delete and the
                // next comparison act on this number.
                ShowTv3.setText(ShowTv1.getText().toString());

                return 1;
            }else {
                return 2;
            }
        }else {
            return 2;
        }
    }

    /**
     * One instance is made per view in onCreate. onClick dispatches only on the view id, so each
     * branch below is one button's behaviour.
     */
    class MyOnClickCListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.lanshou_click_button03){//扫描功能按钮
                Intent intent = new Intent();
                intent.setClass(LanShouActivity.this, CaptureActivity.class);//进入扫码Activity
                // The result returns to onActivityResult under CODE_PHOTO, which submits the
                // scanned text.
                startActivityForResult(intent, CODE_PHOTO);//go
            }else if(v.getId()==R.id.lanshou_click_button01){//确认
                // Same flow as the Enter key handler, but without the empty-field check. An empty
                // field reaches the length test and returns 0 with its dialog.
                int fanhui=LanShouSaoMiao();
                if(fanhui==1){
                    mSoundUtils.playSound(0);
                    if(photoonfoo) {
                        Photoing(ShowTv1.getText().toString(),"揽收");
                    }
                    ShowTv1.setText("");
                    ShowEXyunfei.setText("");
                    ShowEXdaishou.setText("");
                    ShowEXbaoe.setText("");
                    ShowEXbaofei.setText("");
                }else if(fanhui==2){
                    mSoundUtils.playSound(1);
                    new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_102)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            }else if (v.getId() == R.id.lanshou_click_button02) {//清零
                // After confirmation, the counter is reset to 0 and persisted. No server call is
                // made, and ShowTv3 is untouched.
                new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_38).setIcon(R.drawable.tishi32)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                jishu=0;
                                mesystemDAO.Up_str(new Mesystem("lanshoujishu",String.valueOf(jishu)));
                                ShowTv4.setText(String.valueOf(jishu));
                            }
                        }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
            }else if(v.getId()==R.id.lanshou_click_button04){
                // Copies the last accepted number to the clipboard. Nothing happens when ShowTv3
                // is empty, for example right after a delete.
                if(ShowTv3.getText().toString().length()>0){
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", ShowTv3.getText().toString());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(LanShouActivity.this,R.string.message_174, Toast.LENGTH_SHORT).show();
                }
            }else if (v.getId() == R.id.lanshou_click_button05) {//删除
                // Deletes the last accepted number on the server with operation "bs11", after a
                // confirmation that shows the number.
                if (ShowTv3.getText().toString().length() > 0) {
                    new AlertDialog.Builder(LanShouActivity.this).setTitle(getString(R.string.message_39) + ShowTv3.getText().toString()).setIcon(R.drawable.tishi32)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    String FanHui = "";
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("ZhangHao", zhanghao.toString());
                                        jsonObject.put("MiMa", mima.toString());
                                        jsonObject.put("WangDianBianHao", bianhao.toString());
                                        jsonObject.put("XingMing", xingming.toString());
                                        jsonObject.put("WangDianMingCheng", wdname.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonObjectdata=new JSONObject();

                                    try{
                                        // Only DanHao comes from the screen; the other fields are
                                        // sent as fixed blanks or the fixed date literal.
                                        jsonObjectdata.put("ZhangHao","");
                                        jsonObjectdata.put("DanHao",ShowTv3.getText().toString());
                                        jsonObjectdata.put("LanShouRiQi","2021-01-01 00:00:00");
                                        jsonObjectdata.put("KuaiDiLeiXing","");
                                        jsonObjectdata.put("ZhongLiang","");
                                        jsonObjectdata.put("PaiJianYuan","");

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(), "LanShouSaoMiao",
                                            "bs11", serverIP);
                                    // Both an empty reply and any reply other than "删除成功" show
                                    // message_40. Only the exact success text changes local state.
                                    if (FanHui.isEmpty()) {
                                        mSoundUtils.playSound(1);
                                        new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_40)
                                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                    } else {
                                        if (FanHui.equals("删除成功")) {
                                            mSoundUtils.playSound(0);
                                            ShowTv3.setText("");
                                            // The count is lowered with no lower bound, so
                                            // deleting when it shows 0 persists -1. ShowTv3 is
                                            // cleared first, so the same number cannot be deleted
                                            // twice from this screen.
                                            jishu = jishu - 1;//自减1
                                            mesystemDAO.Up_str(new Mesystem("lanshoujishu", String.valueOf(jishu)));
                                            ShowTv4.setText(String.valueOf(jishu));//更新计数显示

                                            new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_41)
                                                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    }).show();
                                        } else {
                                            mSoundUtils.playSound(1);
                                            new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_40)
                                                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    }).show();
                                        }

                                    }


                                }
                            }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                }
            }else if(v.getId()==R.id.lanshou_CheckBox){//链接蓝牙秤CheckBox的信息改变
                // Checking the box starts device discovery and connection through initData.
                // Unchecking disconnects the scale. initData and setListener clear the box
                // themselves when connecting fails.
                if(check.isChecked()){//勾选
                    initData();
                }else{
                    BluetoothScaleManager.getInstance().disConnect();
                }
            }else if(v.getId()==R.id.lanshou_click_img){//点击揽收单号前的图片，查看图片
                // Opens the image viewer keyed by ShiBieID, the UUID of the latest submission, not
                // by the waybill number. Request code 1 is not handled in onActivityResult.
                Intent intent0 = new Intent();
                intent0.setClass(LanShouActivity.this, ShowImgActivity.class);//进入图片Activity
                intent0.putExtra("MESSAGE", "GOTODATA");
                intent0.putExtra("DANHAO", ShiBieID.toString());
                intent0.putExtra("LEIXING", "揽收");
                startActivityForResult(intent0, 1);
            }else if(v.getId()==R.id.lanshou_click_button06){
                // Computes the insured-value fee as insured amount × rate. The rate comes from the
                // system parameter "保价费率" via "XiTongCanShu"/"bs13" and defaults to "0" when the
                // query fails.
                try {
                    JSONObject jsonObject=new JSONObject();
                    try{
                        jsonObject.put("ZhangHao",zhanghao.toString());
                        jsonObject.put("MiMa",mima.toString());
                        jsonObject.put("WangDianBianHao",bianhao.toString());
                        jsonObject.put("XingMing",xingming.toString());
                        jsonObject.put("WangDianMingCheng",wdname.toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    JSONObject jsonObjectdata1 = new JSONObject();
                    try {
                        jsonObjectdata1.put("ZhangHao", "");
                        jsonObjectdata1.put("JianMing","保价费率");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String FeiLV="0";
                    String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "XiTongCanShu", "bs13", serverIP);
                    if(!FanHui1.equals("查询失败")&&!FanHui1.equals("")){//能查到
                        JSONArray jArray = new JSONObject(FanHui1).getJSONArray("posts");

                        // If several rows come back, each one overwrites FeiLV, so the last row's
                        // "键值" wins.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonData = jArray.getJSONObject(i);
                            FeiLV= jsonData.getString("键值").toString();
                        }

                    }

                    // An empty or non-numeric insured amount makes BigDecimal throw. The outer
                    // catch then only prints the exception and leaves the fee field unchanged.
                    ShowEXbaofei.setText(multiply(ShowEXbaoe.getText().toString(),FeiLV));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Multiplies two decimal strings exactly and truncates to two places. For example, "2000" ×
     * "0.005" gives 10.000, which becomes "10.00". Any result that truncates to zero returns "0";
     * for example, "0.001" × "1" gives 0.00, which becomes "0". Both inputs must parse as
     * BigDecimal, or NumberFormatException is thrown.
     */
    public static String multiply(String v1, String v2) {
        //比如0.0001乘以0.0001，-8次方哦，默认会变成科学计数法！
        String res = new BigDecimal(v1).multiply(new BigDecimal(v2)).setScale(2, BigDecimal.ROUND_DOWN).toString();
        // A negative product that truncates to zero prints as "0.00" too, so it also becomes "0".
        if(res.equals("0.00")){
            res="0";
        }
        return res;
    }

    /**
     * Request codes for startActivityForResult: 9 for the camera scan activity and 10 for the
     * system camera. onActivityResult switches on them.
     */
    public static final int CODE_PHOTO = 9;
    public static final int TAKE_PHOTO = 10;
    /**
     * Set in Photoing just before the camera starts. The TAKE_PHOTO branch reads the captured file
     * back through this Uri.
     */
    private Uri ImageUri;

    /**
     * outputphotodanhao is the waybill number passed to the last Photoing call. OutbitmapString is
     * the Base64 JPEG of the last processed photo; both are written into the PhotoData record.
     */
    String outputphotodanhao="";
    private String OutbitmapString = "";
    /**
     * Handles the two request codes. A scan result is submitted like a manual entry, and a camera
     * result is processed and stored. Other codes, including the viewer's 1, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CODE_PHOTO://扫码返回
            {
                if (resultCode == RESULT_OK) {
                    // The scan activity returns its text in the extra "result". A cancelled scan
                    // is not RESULT_OK and is skipped.
                    String scanResult = data.getExtras().getString("result");
                    ShowTv1.setText(scanResult.toString());
                    // ShowTv1 is not cleared on this path, unlike the key, button and
                    // hardware-scanner paths.
                    int fanhui=LanShouSaoMiao();
                    if(fanhui==1){
                        mSoundUtils.playSound(0);
                        if(photoonfoo) {
                            Photoing(ShowTv1.getText().toString(),"揽收");
                        }else{
                            final Intent intent = new Intent();
                            intent.setClass(LanShouActivity.this, CaptureActivity.class);//进入扫码Activity
                            startActivityForResult(intent, CODE_PHOTO);
                        }
                    }else if(fanhui==2){
                        // On failure, the positive button reopens the scanner and the negative
                        // button ends the loop. A result of 0 does neither, so scanning stops
                        // after its dialog.
                        mSoundUtils.playSound(1);
                        new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_103).setIcon(R.drawable.tishi32)
                                .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        final Intent intent = new Intent();
                                        intent.setClass(LanShouActivity.this, CaptureActivity.class);//进入扫码Activity
                                        startActivityForResult(intent, CODE_PHOTO);
                                    }
                                }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                    }
                }
            }
            break;
            case TAKE_PHOTO://拍照返回
                if (resultCode == RESULT_OK) {
                    try {
                        // 将拍摄的照片显示出来
                        InputStream inputStream = getContentResolver().openInputStream(ImageUri);
                        // The camera wrote the full-size image into the file behind ImageUri; the
                        // result Intent's data is not used.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();

                        // Scales the longer side to 600 px, then lowers JPEG quality until the
                        // encoded size is within about 300 KB. For example, a 4000×3000 photo
                        // becomes 600×450.
                        Bitmap newbitmap=compressBitmap(createScaledBitmap(bitmap,600,600,true),300);

                        picture.setImageBitmap(newbitmap);

                        // Re-encodes the compressed bitmap at quality 100 for the stored and
                        // uploaded string. Its size can therefore differ from what compressBitmap
                        // measured.
                        OutbitmapString=convertIconToString(newbitmap);

                        // This local timestamp is stored only with the PhotoData record; it is not
                        // sent in the upload.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);

                        // With immediate upload, the status stored locally depends on the reply:
                        // "添加成功" gives "已上传" and anything else gives "未上传". Without it, every
                        // photo is stored as "未上传".
                        if(photoonUp){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ZhangHao", zhanghao.toString());
                                jsonObject.put("MiMa", mima.toString());
                                jsonObject.put("WangDianBianHao", bianhao.toString());
                                jsonObject.put("XingMing", xingming.toString());
                                jsonObject.put("WangDianMingCheng", wdname.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONObject jsonObjectdata1 = new JSONObject();
                            try {
                                jsonObjectdata1.put("ZhangHao", "");
                                jsonObjectdata1.put("DanHao", outputphotodanhao.toString());
                                // ShiBieID still holds the UUID of the submission that triggered
                                // Photoing, because no other submission can run while the camera
                                // is open.
                                jsonObjectdata1.put("ShiBieMa",ShiBieID.toString());
                                jsonObjectdata1.put("LeiXing", "揽收");
                                jsonObjectdata1.put("TuPian", OutbitmapString.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "TuPianShuJu",
                                    "bs12", serverIP);
                            if (FanHui1.equals("添加成功")){
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString(),str,"揽收","已上传",OutbitmapString));
                            }else{
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString(),str,"揽收","未上传",OutbitmapString));
                            }

                        }else{
                            photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString(),str,"揽收","未上传",OutbitmapString));
                        }


                    } catch (IOException e) {
                        // Only IOException is caught here. Opening or reading the captured file
                        // can fail that way, and the photo is then neither shown nor stored.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化声音管理器
     */
    private void initSound() {
        // SoundUtils is a shared instance initialised with this activity. Sound 0 is played on
        // success and sound 1 on every rejection or failure.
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
        // The hardware scanner is enabled and its listener added on every resume. onDestroy
        // removes the listener and disables the scanner.
        initScanner();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {// 关闭扫码枪和蓝牙
        // Exceptions are swallowed so that a missing scanner or scale cannot stop super.onDestroy
        // from running.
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

    /**
     * 初始化扫描
     */
    private void initScanner() {
        // Any exception, for example on a device without this scanner, is swallowed, and only the
        // other input paths remain.
        try {
            mScannerManager = ScannerManager.getInstance();
            mScannerManager.scannerEnable(true);
            // Mode 1 is labelled as trigger mode by the existing comment; the transfer type value
            // 3 is passed as given.
            mScannerManager.setScanMode(1);//触发模式
            mScannerManager.setDataTransferType(3);
            mScannerManager.addScannerStatusListener(mIScannerStatusListener);
        } catch (Exception e) {
        }

    }

    /**
     * 扫码枪扫描监听
     */
    private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {

        @Override
        public void onScannerStatusChanage(final int status) {

            System.out.println("onScannerStatusChanage-------" + status);
        }

        // This callback is not assumed to run on the UI thread. All view work is posted through
        // handler, which belongs to the main looper.
        @Override
        public void onScannerResultChanage(final byte[] data) {//这个 data 就是扫码的返回值，byte型的
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String s = null;
                    try {
                        // UTF-8 is always supported, so in practice s is set. The null check
                        // guards the catch path.
                        s = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (s != null) {
                        ShowTv1.setText(s.toString());//扫描结果填至单号，便于连接蓝牙秤时采重时获取单号
                        int fanhui=LanShouSaoMiao();
                        if(fanhui==1){
                            mSoundUtils.playSound(0);//播放扫码本地声音
                            if(photoonfoo) {
                                Photoing(ShowTv1.getText().toString(),"揽收");
                            }
                            ShowTv1.setText("");
                            ShowEXyunfei.setText("");
                            ShowEXdaishou.setText("");
                            ShowEXbaoe.setText("");
                            ShowEXbaofei.setText("");
                        }else if(fanhui==2){
                            mSoundUtils.playSound(1);
                            // On failure, the positive button clears the inputs so the next scan
                            // starts fresh. The negative button keeps them for manual correction.
                            new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_103).setIcon(R.drawable.tishi32)
                                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            ShowTv1.setText("");
                                            ShowEXyunfei.setText("");
                                            ShowEXdaishou.setText("");
                                            ShowEXbaoe.setText("");
                                            ShowEXbaofei.setText("");
                                        }
                                    }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                        }
                    }
                }
            });
        }
    };

    /**
     * Created during activity construction on the main thread, so posted Runnables run on the UI
     * thread, where the views may be touched.
     */
    Handler handler = new Handler();

    /**
     * 初始化数据
     */
    private void initData() {
        // Collects the devices reported by checkDevices only when Bluetooth is supported and
        // switched on. An empty result shows message_45 and unchecks the box instead of
        // connecting.
        mDeviceList = new ArrayList<>();
        //检查蓝牙设备
        if (BluetoothScaleManager.getInstance().isSupportBluetooth() && BluetoothScaleManager.getInstance().isBluetoothOpen()) {
            List<BluetoothDevice> deviceList = BluetoothScaleManager.getInstance().checkDevices();
            if (!deviceList.isEmpty()) {
                mDeviceList.addAll(deviceList);
            }
        }
        if (mDeviceList.size() > 0) {//蓝牙设备大于0时，去调用setListener()
            setListener();
        } else {
            //弹出没有搜索到蓝牙设备
            new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            check.setChecked(false);
        }
    }

    /**
     * 连接蓝牙并设置蓝牙数据监听
     */
    private void setListener() {
        // Connects only to the device whose address equals the stored setting "shebeiAddress". If
        // no listed device matches, it shows the same dialog as initData and unchecks the box.
        BluetoothDevice bluetoothDevice = null;
        boolean onfoo = false;
        String shebeiAddress = mesystemDAO.find_str("shebeiAddress").getZhi().toString();
        for (int i=0;i<mDeviceList.size();i++){
            if(mDeviceList.get(i).getAddress().toString().equals(shebeiAddress)){
                bluetoothDevice=mDeviceList.get(i);
                onfoo=true;
                break;
            }
        }
        if(onfoo){

        }else{
            //弹出没有搜索到蓝牙设备
            new AlertDialog.Builder(LanShouActivity.this).setTitle(R.string.message_45)
                    .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            check.setChecked(false);
            return;
        }

        try {
            //连接蓝牙
            int status = BluetoothScaleManager.getInstance().connect(bluetoothDevice);
            // The connect codes are 1 for no Bluetooth support, 2 for a failed connection and 3
            // for success. The listener below is registered whatever the code.
            if (status == 1) {
                Toast.makeText(this, "本设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (status == 2) {
                Toast.makeText(this, "电子秤蓝牙连接失败", Toast.LENGTH_SHORT).show();
                check.setChecked(false);
            } else if (status == 3) {
                Toast.makeText(this, "电子秤蓝牙连接成功", Toast.LENGTH_SHORT).show();
            }
            //设置监听
            BluetoothScaleManager.getInstance().setOnBluethScaleListener(new OnBluethScaleListener() {//这个监听就是时刻读取蓝牙秤交互过来的数据
                // Each scale reading is reversed, then reduced to its digits, and written to the
                // weight field on the UI thread. Any failure writes "0.00".
                @Override
                public void readScaleValue(String original, String value, String unit) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Example: original "gk05.2100" reverses to "0012.50kg", which
                                // checkNum turns into "12.50".
                                String str=reverseString(original.toString());
                                ShowTv2.setText(checkNum(str).toString());
                            }catch(Exception ex){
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
     * Returns the characters in reverse order. A null input throws inside append and the catch
     * returns "".
     */
    private String reverseString(String original) {
        try{
            StringBuilder builder=new StringBuilder();
            builder.append(original);
            return builder.reverse().toString();
        }catch (Exception ex){
            return "";
        }
    }

    /**
     * Concatenates every number found in str, then strips leading zeros. For example, "0012.50kg"
     * gives "12.50", "000.35" gives "0.35", "0000" gives "0", and "a12b3" gives "123".
     */
    public String checkNum(String str) {
        try{
            StringBuilder builder=new StringBuilder();

            String regEx="(\\d+(\\.\\d+)?)";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            // All matches are appended with nothing between them, so two separate numbers merge
            // into one digit run.
            while(m.find()){
                builder.append(m.group());
            }
            for(int i = 0;i<builder.toString().length();i++){
                String temp = String.valueOf(builder.toString().charAt(i));
                if(temp.equals("0")){
                    continue;
                }else if(temp.equals(".")){
                    // When the zeros are followed directly by a decimal point, a single "0" is put
                    // back in front so the value does not start with ".".
                    return "0"+builder.toString().substring(i).trim();
                }else{
                    return builder.toString().substring(i).trim();
                }
            }
            return "0";
        }catch(Exception ex){
            return "0";
        }
    }


    /**
     * Opens the camera to photograph the parcel just submitted, and remembers DanHao for the
     * TAKE_PHOTO result. Each call reuses the same cache file, so only the latest photo is kept on
     * disk.
     */
    private void Photoing(String DanHao,String LeiXing){
        outputphotodanhao=DanHao;
        // 创建File对象，用于存储拍照后的图片
        File outputImage = new File(getExternalCacheDir(), "outputImage.jpg");
        try {
            // Deleting and recreating the file removes the previous capture, so a cancelled shot
            // cannot leave an old image behind.
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 低于Android 7.0系统的就调用Uri.fromFile()获取uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0及以上系统使用FileProvider的方式创建一个Uri对象，不可以再使用Uri.fromFile()获取图片路径
            ImageUri = FileProvider.getUriForFile(this, "com.example.camerralbumtest.fileproviderbssp", outputImage);
        } else {
            // Before Android N, a plain file Uri is handed to the camera. From N on, the
            // FileProvider authority above is used, and it must match the one declared for the
            // app.
            ImageUri = Uri.fromFile(outputImage);
        }
        // 启动相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes the image to ImageUri, which is why the TAKE_PHOTO
        // branch opens that Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Scales src uniformly so that its longer side equals the matching target, keeping the aspect
     * ratio. 1200×900 gets factor 0.5 and becomes 600×450. 800×1600 gets 0.375 and becomes
     * 300×600. A small 300×200 image is enlarged to 600×400.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Matrix m = new Matrix();
        int width=src.getWidth();
        int height=src.getHeight();
        // When the size already matches exactly, the identity matrix is used and createBitmap
        // copies src unscaled.
        if(width!=dstWidth||height!=dstHeight){
            if(width>=height){
                float sx = ((float) dstWidth) /width;
                float sy = sx;

                m.setScale(sx, sy);
            }else{
                float sy = ((float) dstHeight) /height;
                float sx = sy;

                m.setScale(sx, sy);
            }
        }

        return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
    }

    /**
     * Encodes at quality 100, then retries at 100, 95, … down to 5 while the size divided by 1024
     * (integer division) is above maxkb. The JPEG that passes, or the last one at quality 5, is
     * decoded back into a Bitmap.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxkb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // With maxkb 300, anything under 301×1024 = 308224 bytes passes, because the integer
        // division rounds down.
        while (baos.toByteArray().length / 1024 > maxkb && options > 0) {//压缩质量降到0则停止,然后返回bitmap
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 5;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bm1 = BitmapFactory.decodeStream(isBm,null,null);
        return bm1;
    }

    public static String convertIconToString(Bitmap bitmap)// convert Bitmap to
    // byte array
    {
        // create a byte array output stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 100 is used regardless of earlier compression. Base64.DEFAULT inserts line
        // breaks, so the string contains newlines every 76 characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // save the byte array
        byte[] bitmapByte = baos.toByteArray();
        // and finally return a String equivalent !
        String img = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
        return img;
    }

    /**
     * Reverses convertIconToString. Invalid Base64 throws and returns null through the catch;
     * undecodable image bytes make decodeByteArray return null.
     */
    public static Bitmap convertStringToIcon(String str) {
        try {
            // 解码，然后将字节转换为位图
            byte[] bitmapArray = Base64.decode(str,Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Compresses the text with GZIP and returns it Base64-encoded (Base64.DEFAULT). Null
     * or empty input is returned unchanged. getBytes() uses the platform's default charset.
     */
    public static String gzip(String str) throws IOException {
        // 如果字符串为null 或者 字符串的长度为0
        if (str == null || "".equals(str)) {
            return str; // 字符串不变
        }
        // ByteArrayOutputStream 字节流
        ByteArrayOutputStream out = null;
        // zout must be closed before out.toByteArray(), because close writes the remaining
        // compressed data and the GZIP trailer; reading earlier would give a truncated stream.
        try {
            // 字节流
            out = new ByteArrayOutputStream();
            // GZip压缩,压缩到 给定的字节流
            GZIPOutputStream zout = new GZIPOutputStream(out);
            //使用默认缓冲区大小创建新的输出流
            // 字符串转字节数组，然后写入
            zout.write(str.getBytes());
            // 关闭
            zout.close();
            // 执行此操作时可能引发 I/O 异常
            // 字节数组
            byte[] compressed = out.toByteArray();
            // 返回 指定的字节数组进行Base64编码产生一个String
            return new String(Base64.encode(compressed, Base64.DEFAULT), "UTF-8");
        } finally {
            if (out != null) {
                try{out.close();}catch(IOException e){e.printStackTrace();}
            }
        }
    }
}
