/*
 * Looks up the tracking history of one waybill number, shows it as a list, and offers an image
 * lookup for each entry. The number reaches the input field in three ways: from the camera scan
 * screen through onActivityResult, from the hardware scanner listener through the main-thread
 * handler, or by typing. The query button checks the number's length and calls ChaXun, which posts
 * the stored account fields and the number to the server. ChaXun then filters and formats the
 * returned records into parallel lists for ChaJianAdapter. The adapter's row callback fetches that
 * record's image on a worker thread and opens ShowImgActivity.
 */
package com.example.bskp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bs.Adapter.CallBackInterface;
import com.bs.Adapter.ChaJianAdapter;
import com.bs.TitleBar.CustomTitleBar;
import com.bs.bsBlue.BluetoothScaleManager;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.zltd.industry.ScannerManager;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaJianActivity extends AppCompatActivity {

    //----------------------------------------------------------------------------------------------
    private ScannerManager mScannerManager = null;
    /**
     * Filled by initSound in onCreate from the shared SoundUtils instance.
     */
    private SoundUtils mSoundUtils = null;

    private ListView lv;
    /**
     * Holds the waybill number; written by both scan paths and read by ChaXun as DanHao.
     */
    private TextView ShowTv1;
    private ImageView saoma = null;
    private Button chaxun = null;

    MesystemDAO mesystemDAO;
    ToHttpPost toHttpPost;


    /**
     * Server address and account fields, read once from MesystemDAO in onCreate; ChaXun and the
     * row callback send them with every request, so they are loaded before any query can run.
     */
    String serverIP, zhanghao, mima, bianhao, xingming, wdname;
    String ShiBieID = "";
    /**
     * Image text from the latest image lookup; reset to empty before each parse so an earlier
     * image cannot open the viewer for a record that has none.
     */
    private String OutbitmapString = "";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there; the scanner listener uses it to update the input view.
     */
    Handler handler = new Handler();
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chajian);

        //创建线程策略，否则会报错
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // The query request runs synchronously in the click handler on the main thread;
            // permitting all thread-policy checks keeps StrictMode from rejecting that network
            // call.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //----------------------------------------------------------------------------------------------------
        CustomTitleBar titleBar = findViewById(R.id.titlebar_chajian);
        // The left title icon simply closes the activity.
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChaJianActivity.this.finish();
            }
        });
        initSound();
        //----------------------------------------------------------------------------------------------------
        lv = findViewById(R.id.chajian_item_lv);//获取List控件
        ShowTv1 = (TextView) findViewById(R.id.chajian_input_1);//扫码内容

        saoma = (ImageView) findViewById(R.id.chajian_img_2);//扫码
        // One listener class serves both the scan icon and the query button, branching on the view
        // id.
        saoma.setOnClickListener(new MyOnClickCListener());

        chaxun = (Button) findViewById(R.id.chajian_click_chaxun);//查询
        chaxun.setOnClickListener(new MyOnClickCListener());
        //---------------------------设置类-------------------------------------------------------------
        toHttpPost = new ToHttpPost();
        // Settings are read from local storage through the DAO before any button can trigger a
        // request.
        mesystemDAO = new MesystemDAO(getBaseContext());
        serverIP = mesystemDAO.Get_ServerIP();
        zhanghao = mesystemDAO.get_accountnumber();
        mima = mesystemDAO.get_password();
        bianhao = mesystemDAO.get_wangdiannumber();
        xingming = mesystemDAO.get_yewuyuanname();
        wdname = mesystemDAO.get_wdname();
        //----------------------------------------------------------------------------------------------------
    }

    /**
     * Maps a server operation-type text to a string resource; e.g. "派件扫描" returns message_86, any
     * text not listed returns "", and a null argument throws inside the try and also yields "".
     */
    private String GetCaoZuoLeiXing(String mstr) {
        try {
            //------------------------------
            if (mstr.equals("录单")) {
                return getString(R.string.message_163);
            }
            //------------------------------
            if (mstr.equals("揽收扫描")) {
                return getString(R.string.message_139);
            }
            //------------------------------
            if (mstr.equals("发件扫描")) {
                return getString(R.string.message_140);
            }
            //------------------------------
            if (mstr.equals("到件扫描")) {
                return getString(R.string.message_25);
            }
            //------------------------------
            if (mstr.equals("派件扫描")) {
                return getString(R.string.message_86);
            }
            //------------------------------
            if (mstr.equals("转出扫描")) {
                return getString(R.string.message_94);
            }
            //------------------------------
            if (mstr.equals("签收扫描")) {
                return getString(R.string.message_26);
            }
            //------------------------------
            if (mstr.equals("问题扫描")) {
                return getString(R.string.message_95);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


    //-----------------------------------------------------
    //返回扫码结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is checked, not the request code; the "result" extra sent back by
        // the scan screen replaces the input text.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String scanResult = extras.getString("result");
            ShowTv1.setText(scanResult.toString());

        }
    }

    //------------------------------------------------------
    private void ChaXun() {
        // Credential object sent as the first argument of every request; a JSONException here is
        // only logged, so the request still goes out with whatever keys were added.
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
        //--------------------------------------------------------------------------------------------------
        JSONObject jsonObjectdata1 = new JSONObject();
        try {
            jsonObjectdata1.put("ZhangHao", "");
            jsonObjectdata1.put("DanHao", ShowTv1.getText().toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        //---------------------------------------------
        String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "ZouJianLiuCheng", "bs16", serverIP);//调用接口
        //-------------------------------------------------------------------------------------------------------

        List<String> list_leixing = new ArrayList<String>();
        List<String> list_riqi = new ArrayList<String>();
        List<String> list_caozuoyuan = new ArrayList<String>();
        List<String> list_yewuyuan = new ArrayList<String>();
        List<String> list_wangdian = new ArrayList<String>();
        List<String> list_beizhu = new ArrayList<String>();
        List<String> list_shibiema = new ArrayList<String>();


        try {

                // getJSONArray and each getString below throw JSONException when a key is missing
                // or the text is not JSON; that jumps to the alert at the end and leaves the list
                // view unchanged.
                JSONArray jArray = new JSONObject(FanHui).getJSONArray("posts");
                List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < jArray.length(); i++) {
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    JSONObject e = jArray.getJSONObject(i);
                    //--------------------------------------------------------------------------
                    if (e.getString("操作类型").toString().indexOf("删除") == -1) {
                        if (e.getString("操作类型").toString().indexOf("修改") == -1) {
                            // Every kept record adds exactly one value to each list, including one
                            // remark from the branches below, which keeps the indexes aligned for
                            // the adapter.
                            list_shibiema.add(e.getString("识别码").toString());
                            list_leixing.add(GetCaoZuoLeiXing(e.getString("操作类型").toString()));
                            list_riqi.add(e.getString("操作日期").toString());
                            list_caozuoyuan.add(e.getString("操作员").toString());
                            list_yewuyuan.add(e.getString("业务员").toString());
                            list_wangdian.add(e.getString("网点名称").toString());
                            //--------------------------------------------------------------------------
                            if (e.getString("操作类型").toString().equals("派件扫描")) {
                                // Dispatch remark:
                                // message_164【network】message_165【salesman】message_166; e.g.
                                // network "A" and salesman "B" give
                                // message_164【A】message_165【B】message_166.
                                list_beizhu.add(getString(R.string.message_164) + "【" + e.getString("网点名称").toString() + "】" + getString(R.string.message_165) + "【" + e.getString("业务员").toString() + "】" + getString(R.string.message_166));
                            } else if (e.getString("操作类型").toString().equals("签收扫描")) {
                                // The sign-off remark names only the network.
                                list_beizhu.add(getString(R.string.message_167) + "【" + e.getString("网点名称").toString() + "】");
                            } else if (e.getString("操作类型").toString().equals("问题扫描")) {
                                // The problem-scan remark appends the record's 备注 field after
                                // message_168; a record without that field throws and ends the
                                // whole parse.
                                list_beizhu.add(getString(R.string.message_164) + "【" + e.getString("网点名称").toString() + "】" + getString(R.string.message_168) + "【" + e.getString("备注").toString() + "】");
                            } else {
                                // All other types just name the network after message_164.
                                list_beizhu.add(getString(R.string.message_164) + "【" + e.getString("网点名称").toString() + "】");
                            }
                            //-----------------------------------------------------------------------------------------------------------------------------------------
                        }
                    }
                }
                //--------------------------------------------------------------------------------
                ChaJianAdapter adapter = new ChaJianAdapter(this, list_leixing, list_riqi, list_beizhu, list_shibiema, new CallBackInterface() {
                    @Override
                    public void callBackClick(int position, final String shibiema) {
                        Log.e("motejia", "返回" + shibiema.toString());

                        // Spinner shown while the image request runs; the back key can cancel it,
                        // but touches outside cannot.
                        final ProgressDialog dialog = new ProgressDialog(ChaJianActivity.this);
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setCancelable(true);//  确定用户是否可以使用后退键取消该对话框
                        dialog.setCanceledOnTouchOutside(false);//设置外部触摸是否关闭对话框
                        dialog.setIcon(R.drawable.tupian32);
                        dialog.setTitle(R.string.message_161);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.i(getClass().getSimpleName(), "调用标记");
                                dialog.cancel();
                            }
                        });
                        //---------------------------------------------------------------------
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // Returning false leaves key handling to the dialog, so the back
                                // key still cancels it.
                                return false;
                            }
                        });
                        //-------------------------------------------------------------------
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        //---------------------------------------------------------------------
                        dialog.setMessage(getString(R.string.message_162));
                        dialog.show();
                        //---------------------------------------------------------------------------------------
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The same credential object as in ChaXun, rebuilt here.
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
                                    //--------------------------------------------------------------------------------------------------
                                    JSONObject jsonObjectdata1 = new JSONObject();
                                    try {
                                        jsonObjectdata1.put("ZhangHao", "");
                                        // Identification code of the row that triggered the
                                        // callback.
                                        jsonObjectdata1.put("ShiBieMa", shibiema.toString());
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    //---------------------------------------------
                                    String FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObjectdata1.toString(), "TuPianShuJu", "bs13", serverIP);//调用接口
                                    // "查询失败" and empty text both mean no image: nothing is parsed
                                    // and the viewer is not opened, but the dialog still closes
                                    // below.
                                    if (!FanHui.equals("查询失败") && !FanHui.equals("")) {
                                        OutbitmapString = "";
                                        try {
                                            JSONArray jArray = new JSONObject(FanHui).getJSONArray("posts");
                                            for (int i = 0; i < jArray.length(); i++) {
                                                JSONObject e = jArray.getJSONObject(i);
                                                // Each element's 图片 is saved to local storage under
                                                // TempImges, so with several elements the last one
                                                // wins both there and in OutbitmapString.
                                                OutbitmapString = e.getString("图片");//传递图片数据
                                                mesystemDAO.Up_str(new Mesystem("TempImges", OutbitmapString));
                                            }
                                            //------------------------------------------------------------------------------------------------------------------------------------------------
                                            if (OutbitmapString.toString().length() > 0) {

                                                Intent intent = new Intent();
                                                intent.setClass(ChaJianActivity.this, ShowImgActivity.class);
                                                intent.putExtra("MESSAGE", "GOTOTempImgDATA");
                                                intent.putExtra("DANHAO", shibiema.toString());
                                                intent.putExtra("LEIXING", "走件");
                                                startActivityForResult(intent, 1);
                                            }
                                            Log.e("motejia", "图片长度：" + OutbitmapString.toString().length());
                                        } catch (JSONException e) {

                                        }
                                    }
                                    //-----------------------------------------------------------------------------
                                    Thread.sleep(500);
                                    dialog.cancel();
                                } catch (
                                        InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).

                                start();//线程启动

                    }
                });
                // The adapter replaces the list contents only after every record has parsed.
                lv.setAdapter(adapter);
                //--------------------------------------------------------------------------------
                //--------------------------------------------------------------------------------------
        } catch (
                JSONException e) {
            // Shown for any JSONException in the response parse; the OK button only closes it.
            new AlertDialog.Builder(this).setTitle(getString(R.string.message_03)).setPositiveButton(getString(R.string.message_20), new DialogInterface.OnClickListener() {//设置确定按钮
                @Override
                public void onClick(DialogInterface dialog, int which) { //点击“确认”后的操作
                }
            }).show();
        }
    }

//----------------------------------------------------------------------------------------------
    class MyOnClickCListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The camera scan uses request code 0, and its text comes back through
            // onActivityResult.
            if (v.getId() == R.id.chajian_img_2) {//扫码获取数据
                Intent intent = new Intent();
                /* 调用摄像头扫码 */
                intent.setClass(ChaJianActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                //---------------------------------------------------
            } else if (v.getId() == R.id.chajian_click_chaxun) {
                // Queries only when the input holds at least 6 characters; e.g. "12345" shows the
                // message_02 alert instead.
                if (!ShowTv1.getText().equals("") && ShowTv1.getText().length() >= 6) {
                    ChaXun();
                } else {
                    new AlertDialog.Builder(ChaJianActivity.this).setTitle(getString(R.string.message_02)).setPositiveButton(getString(R.string.message_20), new DialogInterface.OnClickListener() {//设置确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) { //点击“确认”后的操作
                        }
                    }).show();
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    //------------------------SoundUtils--------------------------------
    private void initSound(){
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
        // Runs on every resume, so the scanner is re-enabled and the listener added again each
        // time the activity returns to the foreground.
        initScanner();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // The listener is removed and the scanner disabled before the reference is dropped;
            // any exception, including one from the Bluetooth scale disconnect, is swallowed so
            // super.onDestroy still runs.
            if (mScannerManager != null) {
                mScannerManager.removeScannerStatusListener(mIScannerStatusListener);
                mScannerManager.scannerEnable(false);
            }
            mScannerManager = null;
            BluetoothScaleManager.getInstance().disConnect();

        } catch (Exception ex) {
        }
        super.onDestroy();
    }
    //-------------------------------------------------------------------


    /**
     * initScanner(初始化条码)
     */
    private void initScanner() {
        try {
            // The scan mode and output type values are passed to the scanner as they stand; any
            // exception while getting or configuring it is ignored so resume continues.
            mScannerManager = ScannerManager.getInstance();
            // open interface
            mScannerManager.scannerEnable(true);
            // set scan mode
            mScannerManager.setScanMode(1);
            // set output mode
            mScannerManager.setDataTransferType(3);
            // The registered listener receives each scan result as bytes.
            mScannerManager.addScannerStatusListener(mIScannerStatusListener);

        } catch (Exception ex) {
        }
    }

    /**
     * Scanner listener: puts the scanned text into the input field
     */
    private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {
        // The status value is only printed.
        @Override
        public void onScannerStatusChanage(int status) {
            System.out.println("onScannerStatusChanage-------" + status);
        }

        @Override
        public void onScannerResultChanage(final byte[] data) {
            // Results may arrive off the main thread, so the text update is posted to the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String str = null;
                    try {
                        // Bytes are decoded as UTF-8; if that fails, str stays null and the input
                        // field keeps its old text.
                        str = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (str != null) {
                        ShowTv1.setText(str.toString());

                    }
                }
            });
        }
    };
}
