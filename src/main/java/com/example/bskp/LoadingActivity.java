/*
 * Runs the login screen: it checks the account and password lengths, sends the credentials to a
 * server, and saves the returned user and outlet details before opening MainActivity. onCreate
 * requests runtime permissions, lifts StrictMode thread checks, binds the views and pre-fills the
 * last account typed from MesystemDAO. A login click posts a JSON query with the account, password
 * and a device identity, and parses the "posts" array of the reply. When an account comes back, a
 * second query fetches the outlet name by outlet number, and six values are stored before
 * MainActivity starts. Each failure path shows a dialog, and its title tells the cases apart.
 */
package com.example.bskp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {
    ToHttpPost toHttpPost;
    MesystemDAO mesystemDAO;

    /**
     * serverIP and accountnumberloading are read once in onCreate; serverIP is passed as the last
     * argument of every diaoyongphp call.
     */
    String serverIP, accountnumberloading, accountnumber;
    // 声明函数中所使用的控件
    private EditText ShowTv1, ShowTv2;

    private Button denglu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Android 6.0以上系统动态权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only WRITE_EXTERNAL_STORAGE is checked, so the whole list is requested only when
            // that one permission is missing. If it is already granted, nothing is requested, even
            // when another permission in the list is not granted.
            String[] strs = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
            try {
                if (ActivityCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    int REQUEST_CODE = 1;
                    ActivityCompat.requestPermissions(LoadingActivity.this, strs, REQUEST_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 放宽严苛模式，允许在主线程中进行网络请求
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // 找到TextView 和 Button 等控件.
        ShowTv1 = (EditText) findViewById(R.id.loading_Text_01_01);
        ShowTv2 = (EditText) findViewById(R.id.loading_Text_01_02);
        denglu = (Button) findViewById(R.id.loading_click_button);//登录按钮
        denglu.setOnClickListener(new MyOnClickCListener());  //设置监听事件
        toHttpPost = new ToHttpPost();
        // Created before the stored server address and account are read just below.
        mesystemDAO = new MesystemDAO(getBaseContext());
        //获取存储的服务器地址
        serverIP = mesystemDAO.Get_ServerIP();
        //获取存储的登录账号
        accountnumberloading = mesystemDAO.get_accountnumberloading();
        //先显示存储的登录账号
        try {
            // If the stored account is null, toString throws a NullPointerException, the empty
            // catch swallows it, and the field is left blank.
            ShowTv1.setText(accountnumberloading.toString());
        } catch (Exception e) {
        }
    }

    //获取设备号
    public String getIdentity() {
        String Identity = "";
        Identity = mesystemDAO.find_str("identity").getZhi().toString();
        if (Identity.isEmpty()) {
            Identity = UUID.randomUUID().toString();
            mesystemDAO.Up_str(new Mesystem("identity", Identity.toString()));
        }
        return Identity;
    }

    class MyOnClickCListener implements View.OnClickListener {
        public void onClick(View v) {
            int vId = v.getId();
            //输入判断
            if (vId == R.id.loading_click_button) {
                // Checks text lengths only. An 11-character account such as "12345678901" with a
                // 6-character password passes; a 10-character account or a 5-character password
                // falls through to the message_22 dialog.
                if (ShowTv1.getText().length() >= 11 && ShowTv2.getText().length() >= 6) {
                    JSONObject semddata = new JSONObject();

                    try {
                        //业务员
                        semddata.put("ZhangHao", ShowTv1.getText().toString());
                        semddata.put("MiMa", ShowTv2.getText().toString());
                        semddata.put("YiDongYingJianMa", getIdentity().toString());
                        // The account type is always sent empty from this screen.
                        semddata.put("ZhangHaoLeiXing", "");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    // The same JSON string is passed as both the first and third argument, with
                    // "YongHuBiao" and "bs1041" as the other fixed arguments.
                    String Str = toHttpPost.diaoyongphp(semddata.toString(), "0", semddata.toString(), "YongHuBiao", "bs1041", serverIP);
                    try {
                        // A reply equal to this failure text shows the message_24 dialog. A null
                        // reply throws a NullPointerException here, which the outer catch turns
                        // into the message_23 dialog.
                        if (Str.equals("查询失败")) {
                            new AlertDialog.Builder(LoadingActivity.this).setTitle(R.string.message_24).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            }).show();
                        } else {
                            JSONObject jsonObject = new JSONObject(Str);
                            JSONArray jsonArray = jsonObject.getJSONArray("posts");
                            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                            String zhanghao = "";
                            String mima = "";
                            String bianhao = "";//网点编号
                            String xingming = "";//业务员的名字
                            // Each pass overwrites the four strings, so only the last record's
                            // values are kept. An empty array leaves zhanghao empty and leads to
                            // the message_24 dialog below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> item = new HashMap<String, Object>();
                                jsonObject = jsonArray.getJSONObject(i);
                                zhanghao = jsonObject.getString("账号").toString();
                                mima = jsonObject.getString("密码").toString();
                                bianhao = jsonObject.getString("网点编号").toString();
                                xingming = jsonObject.getString("姓名").toString();
                            }
                            // Both checks test for the same empty string, so either one alone
                            // would give the same result.
                            if (zhanghao.isEmpty() || zhanghao.equals("")) {
                                new AlertDialog.Builder(LoadingActivity.this).setTitle(R.string.message_24).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                }).show();
                            } else {
                                // The second query sends the credentials with the outlet number as
                                // its first argument and a JSON holding only the outlet number as
                                // its third.
                                JSONObject semddata_01 = new JSONObject();
                                try {
                                    semddata_01.put("ZhangHao", zhanghao.toString());
                                    semddata_01.put("MiMa", mima.toString());
                                    semddata_01.put("WangDianBianHao", bianhao.toString());

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                                JSONObject semddata_02 = new JSONObject();

                                try {
                                    semddata_02.put("WangDianBianHao", bianhao.toString());

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                                //网点信息
                                String str_01 = toHttpPost.diaoyongphp(semddata_01.toString(), "0", semddata_02.toString(), "WangDianXinXi", "bs13", serverIP);
                                String wdname = "";//网点名字
                                // If this reply is not valid JSON or has no "posts" key, the
                                // exception skips all the saves below and the outer catch shows
                                // message_23.
                                JSONObject jsonObject_01 = new JSONObject(str_01);
                                JSONArray jsonArray_01 = jsonObject_01.getJSONArray("posts");
                                List<Map<String, Object>> data_01 = new ArrayList<Map<String, Object>>();
                                // As in the first loop, the last record's outlet name wins, and an
                                // empty array leaves wdname empty.
                                for (int i = 0; i < jsonArray_01.length(); i++) {

                                    Map<String, Object> item = new HashMap<String, Object>();

                                    jsonObject_01 = jsonArray_01.getJSONObject(i);
                                    wdname = jsonObject_01.getString("网点名称").toString();
                                }

                                // The account exactly as typed goes under accountnumberloading,
                                // which onCreate shows next time, while the account returned by
                                // the server goes under accountnumber.
                                mesystemDAO.Up_str(new Mesystem("accountnumberloading", ShowTv1.getText().toString()));
                                mesystemDAO.Up_str(new Mesystem("accountnumber", zhanghao.toString()));
                                mesystemDAO.Up_str(new Mesystem("password", mima.toString()));
                                mesystemDAO.Up_str(new Mesystem("wangdiannumber", bianhao.toString()));
                                mesystemDAO.Up_str(new Mesystem("wangdianname", wdname.toString()));
                                mesystemDAO.Up_str(new Mesystem("yewuyuanname", xingming.toString()));

                                // Clears the password so it is not shown again if the user comes
                                // back to this screen.
                                ShowTv2.setText("");
                                Intent it = new Intent();
                                it.setClass(LoadingActivity.this, MainActivity.class);
                                // finish() is not called, so this screen stays on the back stack
                                // beneath MainActivity.
                                startActivity(it);//从LoadingActivity跳转至MainActivity
                            }

                        }
                    } catch (Exception e) {
                        // Catches any failure while parsing or querying in either request,
                        // including a null reply, and shows the message_23 dialog.
                        AlertDialog.Builder ad = new AlertDialog.Builder(LoadingActivity.this).setTitle(R.string.message_23).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                        ad.show();
                    }

                } else {
                    // Reached only when the length check fails; no request is sent.
                    AlertDialog.Builder ad = new AlertDialog.Builder(LoadingActivity.this).setTitle(R.string.message_22).setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

                    ad.show();
                }


            }

        }
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
