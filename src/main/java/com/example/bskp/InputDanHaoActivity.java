/*
 * Lets the user type or scan a 单号 value and saves it under "Temp_DanHao" for the caller. onCreate
 * wires the scan icon and confirm button, then Loading prefills the field from storage. A scan
 * starts CaptureActivity, and onActivityResult copies its "result" extra into the field. Confirm
 * rejects values shorter than six characters; otherwise it saves the value and finishes with
 * RESULT_OK.
 */
package com.example.bskp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.zxing.activity.CaptureActivity;

/**
 * 输入单号
 */
public class InputDanHaoActivity extends AppCompatActivity{

    /**
     * ShowTv1 holds the 单号, which is filled from storage, by a scan or by typing.
     */
    private TextView ShowTv1=null;
    private ImageView saoma=null;
    private Button queren = null;

    MesystemDAO mesystemDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputdh);

        mesystemDAO=new MesystemDAO(getBaseContext());

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        CustomTitleBar titleBar_danhao = (CustomTitleBar) findViewById(R.id.titlebar_inputdh);
        titleBar_danhao.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDanHaoActivity.this.finish();
            }
        });

        ShowTv1=(TextView)findViewById(R.id.danhao_input_1);

        saoma=(ImageView) findViewById(R.id.danhao_img_2);
        saoma.setOnClickListener(new MyOnClickCListener());
        queren = (Button)findViewById(R.id.danhao_click_button);
        queren.setOnClickListener(new MyOnClickCListener());

        // Runs after ShowTv1 is found and the DAO is created, since it writes the stored value
        // into the field.
        Loading();
    }

    /**
     * 加载
     */
    private void Loading()
    {
        ShowTv1.setText(mesystemDAO.find_str("Temp_DanHao").getZhi().toString());
    }

    /**
     * 点击事件
     */
    class MyOnClickCListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.danhao_img_2){

				Intent intent = new Intent();
				intent.setClass(InputDanHaoActivity.this, CaptureActivity.class);
				// Request code 0; onActivityResult does not check the request code, so any
				// RESULT_OK reply replaces the field text.
				startActivityForResult(intent, 0);
            }
            else if(view.getId() == R.id.danhao_click_button){

                // A value needs at least 6 characters: "12345" shows the dialog and saves nothing,
                // while "123456" passes. An empty field has length 0 and fails the same way.
                if(ShowTv1.getText().equals("")||ShowTv1.getText().length()<6)
                {
                    new AlertDialog.Builder(InputDanHaoActivity.this)
                            .setTitle(R.string.message_02)
                            .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { // 确定按钮的响应事件

                                }
                            }).show();
                    return;
                }
                // Saved under the key that Loading reads, so the next visit prefills it.
                mesystemDAO.Up_str(new Mesystem("Temp_DanHao", ShowTv1.getText().toString()));

                Intent mIntent = getIntent();
                Bundle mBundle = new Bundle();
                // Unlike the time-slot screen, which sends "OK!", this screen returns an empty
                // "second" extra.
                mBundle.putString("second", "");
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);//返回数据
                finish();//结束当前的activity的生命周期
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan returns a result other than RESULT_OK and leaves the field unchanged.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            //显示扫描到的内容
            String scanResult = bundle.getString("result");
            ShowTv1.setText(scanResult.toString());
        }
    }

}
