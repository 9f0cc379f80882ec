/*
 * Runs a screen that records scanned numbers on a server and counts them. A number arrives through
 * the Enter key in ShowTv1, the confirm button, CaptureActivity's result or the hardware scanner
 * callback, and every path goes through DaoJianSaoMiao. That method checks the length, asks the
 * server whether the number exists, then posts a record that carries the selected spinner entry,
 * the weight text and a fresh ShiBieID. A success can start a camera capture, whose result is
 * resized, compressed, Base64-encoded, optionally uploaded and always saved through PhotoDataDAO.
 * onCreate must load the credentials and toHttpPost before any request is made, and a Bluetooth
 * scale can fill the weight field.
 */
package com.example.bskp;

import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener, dialog callback and activity result shares the fields below, so one field can be
 * written by one input path and read by another.
 */
public class DaoJianActivity extends  AppCompatActivity {


    private ImageView picture ;
    private Uri imageUri;
    /**
     * onActivityResult tells the camera result (10) from the scanner result (CODE_PHOTO, 9) by
     * request code, so the two values must stay different. The ShowImgActivity launch uses code 1,
     * which falls through to the default case.
     */
    public static final int TAKE_PHOTO =10 ;

    /**
     * Set from the "DaoJianPhoto" setting. When true, every path that gets result 1 from
     * DaoJianSaoMiao calls Photoing with the number still in ShowTv1.
     */
    private  boolean photoonfoo=false ;
    /**
     * Set from the "ImgTimerUp" setting. When true, a captured photo is posted at once. Otherwise
     * it is only stored locally with the not-uploaded status.
     */
    private boolean photoonUp=false ;

    /**
     * ShowTv3 holds the last number the server accepted. The copy and delete buttons read it, and
     * DaoJianSaoMiao compares against it. ShowTv4 displays jishu.
     */
    private TextView    ShowTv3;
    private  TextView   ShowTv4;
    private Button queren ;
    private Button qingling ;
    private Button saomiao ;
    private Button shanchu ;
    private ImageView fuzhidanhao ;
    private CheckBox check ;
    private List<BluetoothDevice> mDeviceList;
    private Spinner spinner_wangdian;

    /**
     * Set from the "RepeatScanTips" setting. When true, a number the server reports as existing is
     * refused with a dialog before any record is posted.
     */
    private  boolean chongfutishi=false;
    /**
     * DaoJianSaoMiao gets a new UUID here on every attempt that passes the repeat check. It is
     * sent as ShiBieMa, stored with the photo and handed to ShowImgActivity.
     */
    String ShiBieID="";

    /**
     * Persisted under the "daojianjishu" setting. It goes up by one on a new accepted number, is
     * set to 0 by the clear button and goes down by one after a delete.
     */
    private int jishu ;

    /**
     * Its text is sent unchanged as CheQianHao in each record.
     */
    private  EditText ShowEXCQ;

    MesystemDAO mesystemDAO ;
    PhotoDataDAO photoDataDAO;

    /**
     * Loaded once in onCreate and put into the credential object of every request, so a changed
     * setting only takes effect when the screen is reopened.
     */
    String serverIP ;
    String bianhao ;
    String xingming ;
    String zhanghao ;
    String mima ;
    String wdname ;

    /**
     * Parallel lists filled by GetWangDianList. Index 0 is always a blank entry, and only the
     * names list backs the spinner.
     */
    private List<String> wangdiannamelist;
    private List<String> wangdiannumberlist;
    ToHttpPost toHttpPost ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daojiansaomiao);
        // Permits every operation on the main thread, because toHttpPost is called synchronously
        // from click, key and result callbacks and StrictMode must not flag whatever blocking work
        // it does.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // TitleBar
        CustomTitleBar titleBar = findViewById(R.id.titlebar_djsm);
        // The title bar's left icon closes the screen.
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });


        // mSoundUtils must exist before any input path can reach playSound.
        initSound();

        ShowTv4 = (TextView) findViewById(R.id.daojian_TextView_01_01);
        ShowTv3 = (TextView) findViewById(R.id.daojian_TextView_01_02);
        ShowTv3.setText("");


        // ShowTv1 is the number input, and its key listener submits on Enter. ShowTv2 holds the
        // weight, which is typed or filled by the scale callback.
        ShowTv1 = (EditText) findViewById(R.id.daojian_Text_01_02);
        ShowTv1.setOnKeyListener(onKey);
        ShowTv2 = (EditText) findViewById(R.id.daojian_Text_01_01);
        ShowEXCQ = (EditText) findViewById(R.id.daojian_Text_01_03);
        ShowEXCQ.setText("");

        // All buttons, the checkbox and the image share one MyOnClickCListener class, which
        // dispatches on the view id.
        saomiao = (Button) findViewById(R.id.daojian_click_button03);
        saomiao.setOnClickListener(new MyOnClickCListener());
        fuzhidanhao = (ImageView) findViewById(R.id.daojian_click_button04);
        fuzhidanhao.setOnClickListener(new MyOnClickCListener());
        qingling = (Button) findViewById(R.id.daojian_click_button02);
        qingling.setOnClickListener(new MyOnClickCListener());
        shanchu = (Button) findViewById(R.id.daojian_click_button05);
        shanchu.setOnClickListener(new MyOnClickCListener());

        check = (CheckBox) findViewById(R.id.daojian_CheckBox);

        check.setOnClickListener(new MyOnClickCListener());

        queren = (Button) findViewById(R.id.daojian_click_button01);

        queren.setOnClickListener(new MyOnClickCListener());

        spinner_wangdian = (Spinner) findViewById(R.id.daojian_Spinner_wangdian);


        picture = (ImageView) findViewById(R.id.daojian_click_img);

        picture.setOnClickListener(new MyOnClickCListener());


        // Must be created before GetWangDianList runs below, since that method posts through it.
        toHttpPost = new ToHttpPost();

        // The credential fields have to be filled here before GetWangDianList and before any
        // submission, because every request reads them.
        mesystemDAO = new MesystemDAO(getBaseContext());
        photoDataDAO = new PhotoDataDAO(getBaseContext());
        serverIP = mesystemDAO.Get_ServerIP();
        zhanghao = mesystemDAO.get_accountnumber();
        mima = mesystemDAO.get_password();
        bianhao = mesystemDAO.get_wangdiannumber();
        xingming = mesystemDAO.get_yewuyuanname();
        wdname = mesystemDAO.get_wdname();
        // Any failure reading or parsing the stored counter resets it to 0 and writes "0" back.
        // For example, a stored "12" shows 12, while an unparsable value shows 0 and is
        // overwritten.
        try {
            jishu = Integer.valueOf(mesystemDAO.get_daojianjishu());
            ShowTv4.setText(String.valueOf(jishu));
        } catch (Exception e) {
            jishu = 0;
            mesystemDAO.Up_str(new Mesystem("daojianjishu",  "0"));
            ShowTv4.setText( String.valueOf(jishu));
        }

        GetWangDianList();

        // Each of the three flags turns on only when its stored value is exactly "1". If the
        // lookup throws for any reason, the key is written as "0" and the flag stays off.
        try{
            Mesystem mesystem = mesystemDAO.find_str("DaoJianPhoto");
            if (mesystem.getZhi().toString().equals("1")){
                photoonfoo=true;
            }
        }catch (Exception ex){
            mesystemDAO.Up_str(new Mesystem("DaoJianPhoto",  "0"));
            photoonfoo=false;
        }

        try{
            Mesystem mesystem = mesystemDAO.find_str("ImgTimerUp");
            if (mesystem.getZhi().toString().equals("1")){
                photoonUp=true;
            }
        }catch (Exception ex){
            mesystemDAO.Up_str(new Mesystem("ImgTimerUp",  "0"));
            photoonUp=false;
        }

        try{
            Mesystem mesystem = mesystemDAO.find_str("RepeatScanTips");
            if (mesystem.getZhi().toString().equals("1")){
                chongfutishi=true;
            }
        }catch (Exception ex){
            mesystemDAO.Up_str(new Mesystem("RepeatScanTips",  "0"));
            chongfutishi=false;
        }



    }


    /**
     * Acts only on the Enter key's release, so one press submits once. The release is consumed,
     * and all other key events pass through unhandled.
     */
    private View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                Log.e("信息返回提示", "按下回车键");
                // An empty field is ignored here. Other wrong lengths are rejected inside
                // DaoJianSaoMiao.
                if(ShowTv1.getText().toString().length()>0 ){
                    // 1 means the record was accepted, and 2 means the post failed or returned an
                    // empty reply. 0 means DaoJianSaoMiao already showed its own dialog, so
                    // nothing more is done.
                    int fanhui =DaoJianSaoMiao();
                    if(fanhui==1){

                        mSoundUtils.playSound(0);

                        if(photoonfoo){
                            // Photoing reads ShowTv1 before it is cleared on the next line, so the
                            // photo stays linked to the accepted number.
                            Photoing(ShowTv1.getText().toString(),"到件");
                        }

                        ShowTv1.setText("");
                    } else if(fanhui==2){
                        mSoundUtils.playSound(1);
                        new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_37).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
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




    /**
     * Submits the number in ShowTv1 in two synchronous requests and returns 0, 1 or 2 as described
     * at the callers. Only lengths 6 to 25 inclusive pass. For example, "12345" (5 characters) is
     * rejected and a 25-character code is sent. The first request (bs17) checks whether the number
     * exists, and the second (bs12) adds the record.
     */
    private int DaoJianSaoMiao() {
        if (ShowTv1.getText().length() >5&&ShowTv1.getText().length() <=25) {
                // The credential object is built once and reused as the first argument of both
                // requests.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ZhangHao",zhanghao.toString());
                    jsonObject.put("MiMa", mima.toString());
                    jsonObject.put("WangDianBianHao", bianhao.toString());
                    jsonObject.put("XingMing", xingming.toString());
                    jsonObject.put("WangDianMingCheng", wdname.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This lookup sends only the number, with an empty ZhangHao.
                JSONObject jsonObjectdata1 = new JSONObject();
                try {
                    jsonObjectdata1.put("ZhangHao", "");
                    jsonObjectdata1.put("DanHao", ShowTv1.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "DaoJianSaoMiao", "bs17",serverIP);


           Boolean IsCunZai =false ;
            // Only the exact reply 存在 counts as existing. Any other reply, including an empty one,
            // is treated as a new number.
            if(FanHui1.equals("存在")){
                IsCunZai=true ;
            }


                // With the setting off, an existing number is still posted again, but the counter
                // check further down keeps it from being counted twice.
                if(chongfutishi&&IsCunZai) {
                    new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_115).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
                    // Returning 0 stops the caller from showing a second failure dialog on top of
                    // this one.
                    mSoundUtils.playSound(1);
                    return 0 ;
                }

                // A new UUID is made before the post, so ShiBieID changes even when the post then
                // fails.
                ShiBieID= UUID.randomUUID().toString();
                JSONObject jsonObjectdata = new JSONObject();
                try {
                    jsonObjectdata.put("WangDianBianHao", bianhao.toString());
                    jsonObjectdata.put("ZhangHao", zhanghao.toString());
                    jsonObjectdata.put("DanHao", ShowTv1.getText().toString());
                    jsonObjectdata.put("DaoJianRiQi", "2021-01-01 00:00:00");
                    // The spinner always has at least the blank entry from GetWangDianList, so a
                    // selected item is present once the list has loaded.
                    jsonObjectdata.put("ShangYiWangDian", spinner_wangdian.getSelectedItem().toString());
                    jsonObjectdata.put("CheQianHao", ShowEXCQ.getText().toString());
                    jsonObjectdata.put("ZhongLiang", ShowTv2.getText().toString());
                    jsonObjectdata.put("ShiBieMa", ShiBieID.toString());
                    jsonObjectdata.put("CaoZuoYuan", xingming.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The record is judged by its reply: empty or anything other than 添加成功 gives 2.
                String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(), "DaoJianSaoMiao", "bs12",serverIP);
                if (FanHui.isEmpty()) {
                    return 2 ;
                } else if (FanHui.toString().equals("添加成功")) {

                    // The counter only rises when the number differs from the last accepted one
                    // and the existence check did not report it. For example, scanning A twice in
                    // a row counts once because ShowTv3 already holds A. Scanning A, B, A with
                    // repeat prompts off counts the third A only if the server did not report A as
                    // existing.
                    if(ShowTv3.getText().equals(ShowTv1.getText().toString()))
                    {

                    }else            if(IsCunZai)
                    {

                    }else{
                        jishu = jishu + 1;
                        mesystemDAO.Up_str(new Mesystem("daojianjishu", String.valueOf(jishu)));
                        ShowTv4.setText(String.valueOf(jishu));
                    }



                    // Recorded last so the copy, delete and repeat comparisons always refer to the
                    // most recent accepted number.
                    ShowTv3.setText(ShowTv1.getText().toString());
                    return 1 ;
                } else {
                    return 2 ;
                }
        }
        else
        {
            // Out-of-range lengths play the error sound and show message_36. Nothing is sent to
            // the server.
            mSoundUtils.playSound(1);
            new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_36).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return 0 ;
        }
    }


    /**
     * Loads the spinner choices with one bs16 request that uses the credential object as both
     * header and data. An empty reply, 查询失败, or any parsing exception leaves a single blank entry.
     * Otherwise each element of the "posts" array adds its number and name. For example, two posts
     * give lists of size 3 with a blank at index 0.
     */
    private void GetWangDianList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ZhangHao", zhanghao.toString());
            jsonObject.put("MiMa", mima.toString());
            jsonObject.put("WangDianBianHao", bianhao.toString());
            jsonObject.put("XingMing", xingming.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObject.toString(), "WangDianXinXi", "bs16",serverIP);
        try {
            if (FanHui.equals("查询失败") || FanHui.equals("")) {
                wangdiannamelist = new ArrayList<String>();
                wangdiannumberlist = new ArrayList<String>();
                wangdiannamelist.add("");
                wangdiannumberlist.add("");
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wangdiannamelist);
                adapter1.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter1.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wangdian.setAdapter(adapter1);
                spinner_wangdian.setVisibility(View.VISIBLE);
            } else {
                JSONObject jso = new JSONObject(FanHui);
                JSONArray jArray = jso.getJSONArray("posts");
                ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
                wangdiannamelist = new ArrayList<String>();
                wangdiannumberlist = new ArrayList<String>();
                wangdiannamelist.add("");
                wangdiannumberlist.add("");
                JSONObject e;
                HashMap<String, Object> map;
                for (int i = 0; i < jArray.length(); i++) {
                    map = new HashMap<String, Object>();
                    e = jArray.getJSONObject(i);
                    // Numbers and names are appended together so that a spinner position selects
                    // the matching entry in both lists.
                    wangdiannumberlist.add(e.getString("网点编号").toString());
                    wangdiannamelist.add(e.getString("网点名称").toString());

                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wangdiannamelist);
                adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                spinner_wangdian.setAdapter(adapter);
                spinner_wangdian.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            wangdiannamelist = new ArrayList<String>();
            wangdiannumberlist = new ArrayList<String>();
            wangdiannamelist.add("");
            wangdiannumberlist.add("");
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wangdiannamelist);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_wangdian.setAdapter(adapter2);
            spinner_wangdian.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles every clickable view on the screen by comparing the clicked view's id.
     */
    class MyOnClickCListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Scanner results come back under request code CODE_PHOTO.
            if (v.getId() == R.id.daojian_click_button03) {
                // Opens the camera scanner. Its result comes back in onActivityResult under
                // CODE_PHOTO.
                Intent intent = new Intent();
                intent.setClass(DaoJianActivity.this, CaptureActivity.class);
                startActivityForResult(intent, CODE_PHOTO);
            } else if (v.getId() == R.id.daojian_click_button01) {

                // Submits whatever is in ShowTv1. An empty field is rejected by the length check
                // in DaoJianSaoMiao, which returns 0.
                int fanhui =DaoJianSaoMiao();
                if(fanhui==1){
                    mSoundUtils.playSound(0);

                    if(photoonfoo){
                        Photoing(ShowTv1.getText().toString(),"到件");
                    }

                    ShowTv1.setText("");
                } else if(fanhui==2){
                    mSoundUtils.playSound(1);
                    new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_37).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

                }
            } else if (v.getId() == R.id.daojian_click_button02) {
                // Resets the counter only after the user confirms. The negative button leaves it
                // untouched.
                new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_38).setIcon(R.drawable.tishi32).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jishu = 0 ;
                        mesystemDAO.Up_str(new Mesystem("daojianjishu",  String.valueOf(jishu)));
                        ShowTv4.setText(String.valueOf(jishu));
                    }
                }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            } else if (v.getId() == R.id.daojian_click_button04) {
                // Copies the last accepted number to the clipboard. Nothing happens when no number
                // has been accepted yet.
                if (ShowTv3.getText().toString().length() > 0) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", ShowTv3.getText().toString());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(DaoJianActivity.this, R.string.message_174, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.daojian_click_button05) {
                // Deletes the last accepted number after confirmation by posting it with bs11.
                // Only the exact reply 删除成功 clears ShowTv3 and lowers the counter, so the button
                // does nothing again until another number is accepted.
                if (ShowTv3.getText().toString().length() > 0) {
                    new AlertDialog.Builder(DaoJianActivity.this).setTitle(getString(R.string.message_39) + ShowTv3.getText().toString()).setIcon(R.drawable.tishi32).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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

                            JSONObject jsonObjectdata = new JSONObject();
                            try {
                                jsonObjectdata.put("WangDianBianHao", bianhao.toString());
                                jsonObjectdata.put("ZhangHao", zhanghao.toString());
                                jsonObjectdata.put("DanHao", ShowTv3.getText().toString());
                                jsonObjectdata.put("DaoJianRiQi", "2021-01-01 00:00:00");
                                jsonObjectdata.put("KuaiDiLeiXing", "");
                                jsonObjectdata.put("ZhongLiang", "");
                                jsonObjectdata.put("ShiFouQianShou", "否");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata.toString(), "DaoJianSaoMiao", "bs11",serverIP);
                            // An empty reply and any reply other than 删除成功 both show the same
                            // failure dialog and keep ShowTv3 and the counter unchanged.
                            if (FanHui.isEmpty()) {
                                mSoundUtils.playSound(1);
                                new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_40).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                            } else if (FanHui.equals("删除成功")) {
                                mSoundUtils.playSound(0);
                                ShowTv3.setText("");
                                jishu = jishu - 1;
                                mesystemDAO.Up_str(new Mesystem("daojianjishu", String.valueOf(jishu)));
                                ShowTv4.setText(String.valueOf(jishu));
                                new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_41).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                            } else {
                                mSoundUtils.playSound(1);
                                new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_40).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                            }
                        }
                    }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            } else if (v.getId() == R.id.daojian_CheckBox) {
                // Checking the box searches for and connects to the stored scale. Unchecking it
                // disconnects the scale. A failed search or connect unchecks the box again.
                if (check.isChecked()) {
                    initData();

                } else {
                    BluetoothScaleManager.getInstance().disConnect();
                }
            } else if (v.getId() == R.id.daojian_click_img) {
                // Shows the photos stored for the latest ShiBieID. Request code 1 has no case in
                // onActivityResult, so returning does nothing.
                Intent intent=new Intent();
                intent.setClass(DaoJianActivity.this,ShowImgActivity.class);
                intent.putExtra("MESSAGE", "GOTODATA");
                intent.putExtra("DANHAO", ShiBieID.toString());
                intent.putExtra("LEIXING", "到件");
                startActivityForResult(intent, 1);


            }

        }
    }


    /**
     * These are assigned in onCreate. The listeners above can use them because they only run after
     * onCreate.
     */
    private EditText ShowTv1;
    private EditText ShowTv2;


    /**
     * 扫码对象
     */
    private ScannerManager mScannerManager;
    private SoundUtils mSoundUtils;


    /**
     * Set by Photoing and read when the camera result arrives, which keeps the photo tied to its
     * number even though ShowTv1 may have been cleared by then.
     */
    String outputphotodanhao="";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case matches one of the request codes used by startActivityForResult in this class.
        switch (requestCode) {
            case CODE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // CaptureActivity returns the decoded text in the "result" extra.
                    String scanResult = data.getExtras().getString("result");
                    ShowTv1.setText(scanResult.toString());

                    // On success with photos off, the scanner reopens at once, which gives
                    // continuous scanning until a failure or a photo interrupts it. The input is
                    // not cleared on this path.
                    int fanhui =DaoJianSaoMiao();
                    if(fanhui==1){
                        mSoundUtils.playSound(0);

                        if(photoonfoo){
                            Photoing(ShowTv1.getText().toString(),"到件");
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(DaoJianActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, CODE_PHOTO);
                        }

                    } else if(fanhui==2){
                        mSoundUtils.playSound(1);
                        // After a failed post, the positive button reopens the scanner for the
                        // next attempt and the negative button ends the scanning loop.
                        new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_35).setIcon(R.drawable.tishi32).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(DaoJianActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, CODE_PHOTO);
                            }
                        }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }

                }
                break;
            case TAKE_PHOTO:
                // Reads the full image the camera wrote to imageUri. It is scaled so the longer
                // side becomes 600 and compressed toward 300 KB. For example, a 3000x4000 photo is
                // scaled by 600/4000 = 0.15 to 450x600.
                if (resultCode == RESULT_OK) {
                    try{
                        InputStream inputStream = getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();

                        Bitmap newbitmap = compressBitmap(createScaledBitmap(bitmap, 600,600,true),300);

                        picture.setImageBitmap(newbitmap);
                        // The encoded text is kept in OutbitmapString and used both for the upload
                        // and for the local record.
                        OutbitmapString=convertIconToString(newbitmap);

                        SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        Date  curDate   =new Date(System.currentTimeMillis());
                        String  str   =   formatter.format(curDate);

                        // A local PhotoData record is always written. Its status is 已上传 only when
                        // the immediate upload replies 添加成功, and 未上传 when upload is off or fails.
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
                                jsonObjectdata1.put("ShiBieMa", ShiBieID.toString());
                                jsonObjectdata1.put("LeiXing", "到件");
                                jsonObjectdata1.put("TuPian", OutbitmapString.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String FanHui1 = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "TuPianShuJu", "bs12",serverIP);
                            if(FanHui1.equals("添加成功")){
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString() , ShiBieID.toString(), str, "到件", "已上传", OutbitmapString));
                            }else{
                                photoDataDAO.add(new PhotoData(outputphotodanhao.toString() , ShiBieID.toString(), str, "到件", "未上传", OutbitmapString));
                            }
                        }else{
                            photoDataDAO.add(new PhotoData(outputphotodanhao.toString() , ShiBieID.toString(), str, "到件", "未上传", OutbitmapString));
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
        // The scanner is set up on every resume and shut down only in onDestroy.
        initScanner();// 初始化扫码组件
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Removes the scan listener, turns the scanner off and disconnects the scale. Exceptions are
     * swallowed so that super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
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
     * Any exception during setup is swallowed. Scanning by hardware then does nothing, while typed
     * input and the camera scanner still work.
     */
    private void initScanner() {
        try {
            mScannerManager = ScannerManager.getInstance();// 构建对象
            mScannerManager.scannerEnable(true);// 打开扫码
            mScannerManager.setScanMode(1);// 设置扫码模式
            mScannerManager.setDataTransferType(3);// 设置数据输出方式
            mScannerManager.addScannerStatusListener(mIScannerStatusListener);// 配置扫码状态改变的监听器
        } catch (Exception e) {
        }
    }
    /**
     * 扫码回调
     */
    private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {
        // Status changes are only logged. UI work from this callback would have to be posted to
        // the main thread as the result callback does.
        public void onScannerStatusChanage(int status) {
            System.out.println("onScannerStatusChanage-------" + status);
            // 扫码组件状态改变回调，如要更新UI，请切换到主线程
        }
        // Scan data arrives as bytes off the UI path and is posted to handler so the text field
        // and dialogs are touched on the thread that created handler.
        public void onScannerResultChanage(final byte[] data) {
            handler.post(new Runnable() {
                public void run() {
                    String s = null;
                    try {
                        s = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // s stays null only if UTF-8 decoding threw, in which case the scan is
                    // dropped.
                    if (s != null) {
                        ShowTv1.setText(s.toString());
                        int fanhui =DaoJianSaoMiao();
                        if(fanhui==1){

                            mSoundUtils.playSound(0);

                            if(photoonfoo){
                                Photoing(ShowTv1.getText().toString(),"到件");
                            }

                            ShowTv1.setText("");
                        } else if(fanhui==2){
                            mSoundUtils.playSound(1);
                            new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_35).setIcon(R.drawable.tishi32).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On failure, confirming clears the input for the next scan,
                                    // and the negative button keeps the failed number in the
                                    // field.
                                    ShowTv1.setText("");
                                }
                            }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                                @Override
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
     * Created during construction of the activity, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();

    /**
     * 初始化 蓝牙
     */
    private void initData() {
        mDeviceList = new ArrayList<>();
        if (BluetoothScaleManager.getInstance().isSupportBluetooth() && BluetoothScaleManager.getInstance().isBluetoothOpen()) {
            List<BluetoothDevice> deviceList = BluetoothScaleManager.getInstance().checkDevices();
            if (!deviceList.isEmpty()) {
                mDeviceList.addAll(deviceList);
            }
        }
        if( mDeviceList.size()>0){
            setListener();
        }
        else
        {
            new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_45).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            check.setChecked(false);
        }
    }


    /**
     * 监听
     */
    private void setListener() {

        BluetoothDevice device = null;
        Boolean onfoo=false;
        String shebeiAddress = mesystemDAO.find_str("shebeiAddress").getZhi().toString();
        for (int i = 0; i < mDeviceList.size(); i++) {
            if(mDeviceList.get(i).getAddress().toString().equals(shebeiAddress)){
                device=mDeviceList.get(i);
                onfoo=true ;
                break;
            }
        }

        if(onfoo==false)
        {
            new AlertDialog.Builder(DaoJianActivity.this).setTitle(R.string.message_45).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            check.setChecked(false);
            return ;
        }


        try {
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
            BluetoothScaleManager.getInstance().setOnBluethScaleListener(new OnBluethScaleListener() {
                @Override
                public void readScaleValue(final String original, String value, String unit) {
                    // Readings arrive off the UI thread, so the weight field is updated through
                    // runOnUiThread. Any exception while parsing a reading writes "0.00".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The raw text is reversed before the number is extracted. For
                                // example, "=05.2100" becomes "0012.50=", which checkNum turns
                                // into "12.50".
                                String str = reverseString(original.toString());
                                ShowTv2.setText(checkNum(str).toString());
                            } catch (Exception ex) {
                                ShowTv2.setText("0.00");
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the characters in reverse order, or "" if building the string throws.
     */
    private String reverseString(String original) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(original);
            return builder.reverse().toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Joins every numeric run in the text, then drops leading zeros, putting back a single "0"
     * when a decimal point would lead. "wt 0012.50kg" gives "12.50", "000.75" gives "0.75", text
     * with no digits or only zeros gives "0", and "12 3.4" gives "123.4" because runs are
     * concatenated.
     */
    public String checkNum(String str) {
        try {
            StringBuilder result = new StringBuilder();
            String regEx = "(\\d+(\\.\\d+)?)";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                result.append(m.group());
            }
            int i = 0;
            String temp;
            while (i < result.toString().length()) {
                temp = String.valueOf(result.toString().charAt(i));
                if (temp.equals("0")) {
                    i++;
                    continue;
                } else if (temp.equals(".")) {
                    return "0" + result.toString().substring(i).trim();
                } else {
                    return result.toString().substring(i).trim();
                }
            }
            return "0";
        } catch (Exception ex) {
            return "0";
        }
    }


    public static final int CODE_PHOTO = 9;
    /**
     * Recreates the single file outputImage.jpg in the external cache, so each capture overwrites
     * the last one after its data was encoded. From Android N a FileProvider content URI is
     * required, because passing a file URI to the camera app is refused there. The camera writes
     * the full image to imageUri, and onActivityResult handles it under TAKE_PHOTO.
     */
    private void Photoing(String DanHao,String LeiXing) {

        outputphotodanhao = DanHao;

        File outputImage = new File(this.getExternalCacheDir(), "outputImage.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            //创建文件
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //传入需要拍摄的图片的位置，拿到imageUri这个地址，然后传入意图启动
            imageUri = FileProvider.getUriForFile(this,
                    "com.example.camerralbumtest.fileproviderbssp",
                    outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, TAKE_PHOTO);

    }


    /**
     * Scales uniformly by the ratio of the destination to the longer source side, keeping the
     * aspect ratio. It enlarges as well as shrinks, so 300x200 becomes 600x400 for a 600x600
     * target. Only when the source already matches both target sizes is the matrix left as
     * identity.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Matrix m = new Matrix();
        //获取src的宽高
        int width = src.getWidth();
        int height = src.getHeight();

        if (width != dstWidth || height != dstHeight){
            //根据宽高那一边大来判断缩放倍数
            if (width >= height) {
                /**
                 * 宽比较大
                 * 比如
                 * 宽600
                 * 高400
                 * 要求宽高
                 * dstWidth = 1200
                 * dstHeight = 600
                 */
                float Xdpi = ((float)(dstWidth))/width ;
                //此时大概是Xdpi=2.0；
                m.setScale(Xdpi, Xdpi);
            } else {
                float Ydpi =  ((float)(dstHeight))/height ;
                m.setScale(Ydpi, Ydpi);
            }
        }
        return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
    }

    /**
     * Re-encodes as JPEG, lowering quality by 5 each pass while the size in whole kilobytes
     * exceeds size. Because of integer division, with size 300 any output under 301*1024 = 308224
     * bytes stops the loop. The loop also stops once quality drops to 0, and the compressed bytes
     * are decoded back into a new Bitmap.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > size && quality > 0) {   //循环判断如果压缩后图片是否大于size,大于继续压缩
            baos.reset();//清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 5;//每次都减少5
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap returnBm = BitmapFactory.decodeStream(bais, null, null);//把ByteArrayInputStream数据生成图片
        return returnBm;
    }

    /**
     * Encodes the bitmap as a full-quality JPEG and then as Base64. Base64.DEFAULT inserts line
     * breaks in the output.
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        String img = Base64.encodeToString(appicon, Base64.DEFAULT);
        return img;
    }

    /**
     * Reverses convertIconToString. It returns null when the text is not valid Base64 or the bytes
     * cannot be decoded as an image.
     */
    public static Bitmap convertStringToIcon(String str) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(str, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise it gzips the string's bytes in the platform
     * default charset and returns them as Base64 text.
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
            zout.close();
            byte[] compressed = out.toByteArray();//进行转码压缩
            return new String(Base64.encode(compressed, Base64.DEFAULT), "UTF-8");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the Base64 text of the most recent captured photo.
     */
    private String OutbitmapString = "";


    /**
     * Returns the stored "identity" value. When it is empty, a UUID is generated and saved, so
     * later calls return the same value.
     */
    public String getIdentity() {
        String identity = mesystemDAO.find_str("identity").getZhi().toString();
        if("".equals(identity)){
            identity= UUID.randomUUID().toString();
            mesystemDAO.Up_str(new Mesystem("identity",  identity.toString()));
        }
        return identity;
    }
}
