/*
 * Uploads locally stored photos marked 未上传 to a server. The query button loads that list, shows
 * its size, and enables the upload button once at least one photo exists. The upload button
 * reloads the list and shows a horizontal progress dialog sized to the photo count. It then starts
 * a worker thread that, for each photo, rereads the record, posts user and photo JSON through
 * ToHttpPost, and deletes the local record when the reply is "添加成功". The server address and user
 * fields are read from MesystemDAO once in onCreate and shared with that thread.
 */
package com.example.bskp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.galdeno.MesystemDAO;
import com.galdeno.PhotoData;
import com.galdeno.PhotoDataDAO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片上传
 */

public class ImgUpActivity extends AppCompatActivity {

    /**
     * diaoyongphp returns the server's reply as text, which the worker compares with "添加成功".
     */
    ToHttpPost toHttpPost;
    MesystemDAO mesystemDAO;
    private PhotoDataDAO photoDataDAO;

    /**
     * serverIP and the five user fields below are read once in onCreate, so an upload uses the
     * values that were stored when the screen opened.
     */
    String serverIP;
    private  Button chaxun = null;
    private  Button upimg = null;
    private TextView ShowTv1=null;

    /**
     * Replaced by a fresh query on every click of either button.
     */
    List<PhotoData> photoList;

    String zhanghao;
    String mima;
    String bianhao;
    String xingming;
    String wdname;

    /**
     * jishu holds the number of photos being uploaded and is also the progress bar maximum. The
     * worker thread reads its own copy of it and of photoList.
     */
    String ShiBieID="";
    int jishu=0;
    /**
     * Kept so that a second upload click can check isAlive before starting another thread.
     */
    Thread upThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upimg);

        // Allows network calls on the main thread. Checking SDK_INT > GINGERBREAD leaves only very old
        // platforms unaffected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        CustomTitleBar titleBar_imgup = (CustomTitleBar) findViewById(R.id.titlebar_imgup);
        titleBar_imgup.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImgUpActivity.this.finish();
            }
        });

        toHttpPost=new ToHttpPost();
        mesystemDAO=new MesystemDAO(getBaseContext());
        photoDataDAO=new PhotoDataDAO((getBaseContext()));
        serverIP=mesystemDAO.Get_ServerIP();
        zhanghao=mesystemDAO.get_accountnumber();
        mima=mesystemDAO.get_password();
        bianhao=mesystemDAO.get_wangdiannumber();
        xingming=mesystemDAO.get_yewuyuanname();
        wdname=mesystemDAO.get_wdname();

        ShowTv1 = (TextView) findViewById(R.id.imgup_TextView_01_01);

        chaxun =(Button)findViewById(R.id.imgup_click_button02);
        chaxun.setOnClickListener(new MyOnClickCListener());
        upimg = (Button)findViewById(R.id.imgup_click_button01);
        upimg.setOnClickListener(new MyOnClickCListener());

        // Starts disabled; only a query that finds at least one photo enables it, and nothing in
        // this class disables it again.
        upimg.setEnabled(false);
    }

    class MyOnClickCListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.imgup_click_button02){
                // getScrollData("未上传") returns the photos still waiting to upload; the count is
                // shown in ShowTv1.
                photoList=photoDataDAO.getScrollData("未上传");
                ShowTv1.setText(String.valueOf(photoList.size()));
                if(photoList.size()>0)
                {
                    upimg.setEnabled(true);
                }
            }
            else if(view.getId() == R.id.imgup_click_button01){
                // While an upload runs, a second one would send the same photos again.
                if(upThread != null && upThread.isAlive()) return;
                //通过用户名密码提交

                //获取未上传的照片,自动排除已上传的
                photoList=photoDataDAO.getScrollData("未上传");
                ShowTv1.setText(String.valueOf(photoList.size()));
                // An empty list returns before any dialog or thread is created.
                if(photoList.size()<=0)
                {
                    return;
                }

                jishu=photoList.size();

                ProgressDialog dialog = new ProgressDialog(ImgUpActivity.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 进度条的样式必须定义为水平的,没有中间值的模式
                dialog.setCancelable(true); // 设置是否可以通过点击Back键取消
                dialog.setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
                dialog.setIcon(R.drawable.imgup);// 设置提示的title的图标，默认是没有的
                dialog.setTitle(R.string.message_116);
                // The maximum equals the photo count and the worker adds 1 per photo, so the bar
                // is full once the last photo is reached.
                dialog.setMax(jishu); // 设置进度条的最大值
                // Both button handlers are empty, so either button only closes the dialog, as Back
                // can too; the worker thread keeps running and later calls dismiss on the closed
                // dialog.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.message_20),new DialogInterface.OnClickListener() {    //为进度条设置一个确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.message_21),new DialogInterface.OnClickListener() {    //为进度条设置一个取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                dialog.setMessage(getString(R.string.message_119));
                dialog.show();

                final List<PhotoData> upList = photoList;
                final int upCount = jishu;
                // The thread works on upList and upCount, captured here, so a query click during
                // the upload does not change the running loop.
                upThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        int ii=0;
                        // With 3 photos the loop runs 3 times; each pass sleeps 500 ms and
                        // advances the bar before posting, so the bar shows 3 of 3 when the last
                        // post starts.
                        while(i < upCount) {
                            try {
                                Thread.sleep(500); // 为了方便显示让其休眠0.5秒
                                dialog.incrementProgressBy(1); //让当前的进度值 +1
                                PhotoData mphotoData = upList.get(i);
                                // The values that are sent come from the record that find_str
                                // returns for this ShiBieMa, not from the list entry.
                                mphotoData = photoDataDAO.find_str(mphotoData.getShiBieMa().toString());


                                //用户
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("ZhangHao", zhanghao.toString());
                                    jsonObject.put("MiMa", mima.toString());
                                    jsonObject.put("WangDianBianHao", bianhao.toString());
                                    jsonObject.put("XingMing", xingming.toString());
                                    jsonObject.put("WangDianMingCheng", wdname.toString());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();}
                                //单据
                                JSONObject jsonObjectdata1 = new JSONObject();
                                try{
                                    // The photo object carries an empty ZhangHao; the account
                                    // travels in the user object.
                                    jsonObjectdata1.put("ZhangHao","");

                                    jsonObjectdata1.put("DanHao",mphotoData.getDanHao().toString());
                                    jsonObjectdata1.put("ShiBieMa",mphotoData.getShiBieMa().toString());
                                    jsonObjectdata1.put("LeiXing",mphotoData.getLeiXing().toString());
                                    jsonObjectdata1.put("TuPian",mphotoData.getData().toString());
                                }catch (JSONException ex) {ex.printStackTrace();}

                                // Only the exact reply "添加成功" counts as success. The record is
                                // then deleted rather than re-marked, so later queries no longer
                                // count it, while any other reply leaves it in place for the next
                                // upload.
                                if(toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata1.toString(),"TuPianShuJu","YOUR_MD5_KEY",serverIP).equals("添加成功"))
                                {
                                    photoDataDAO.detele(mphotoData.getShiBieMa().toString());
                                    ii++;
                                }

                                // i advances on success and on failure alike, so every photo is
                                // tried once and the loop always ends.
                                i++;
                            } catch (Exception e) {
                                // A photo whose upload throws stays 未上传 and the next one is tried.
                                i++;
                            }
                        }
                        // Runs after every photo has been tried, whatever the individual results
                        // were.
                        dialog.dismiss(); // 由于耗时任务的方法执行完毕，进度条对话框自动关闭
                    }
                });
                upThread.start();
            }
        }
    }

}
