/*
 * Lets the user edit the sender's and receiver's name, phone and address, pre-filled from values
 * kept in MesystemDAO under six Temp_ keys. onCreate binds the six text views and the save button,
 * and Loading copies the stored values into them. A save click packs the fields into a XiaDanData
 * through GetXiaDanData, writes each value back under the same key, and returns RESULT_OK to the
 * caller. Because reads and writes use the same keys, edits made here reappear the next time the
 * screen opens.
 */
package com.example.bskp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.galdeno.XiaDanData;

public class JiJianActivity extends AppCompatActivity {
    /**
     * The first three views hold the sender's name, phone and address, and the last three hold the
     * receiver's, matching the setters used in GetXiaDanData.
     */
    TextView ShowTv5, ShowTv6,ShowTv7,ShowEdit8,ShowEdit9,ShowEdit10;
    MesystemDAO mesystemDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jijian);
        // The DAO must exist before Loading() runs, because Loading reads every field's initial
        // text from it.
        mesystemDAO = new MesystemDAO(getBaseContext());
        // 找到TextView 和 Button 等控件.
        ShowTv5 = (TextView) findViewById(R.id.jijian_Text_01_01);
        // Every text view gets the shared listener, but onClick only acts on the save button's id,
        // so clicks on these views do nothing.
        ShowTv5.setOnClickListener(new MyOnClickCListener());
        ShowTv6 = (TextView) findViewById(R.id.jijian_Text_01_02);
        ShowTv6.setOnClickListener(new MyOnClickCListener());
        ShowTv7 = (TextView) findViewById(R.id.jijian_Text_01_03);
        ShowTv7.setOnClickListener(new MyOnClickCListener());
        ShowEdit8 = (TextView) findViewById(R.id.jijian_Text_02_01);
        ShowEdit8.setOnClickListener(new MyOnClickCListener());
        ShowEdit9 = (TextView) findViewById(R.id.jijian_Text_02_02);
        ShowEdit9.setOnClickListener(new MyOnClickCListener());
        ShowEdit10 = (TextView) findViewById(R.id.jijian_Text_02_03);
        ShowEdit10.setOnClickListener(new MyOnClickCListener());

        // Runs after all six views are bound; called earlier, the setText calls would hit
        // unassigned fields.
        Loading();
        Button baocun = (Button) findViewById(R.id.jijianxinxi_click_button);

        baocun.setOnClickListener(new MyOnClickCListener());  //设置监听事件

        //增加标题栏单击事件，返回上一页
        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titlebar_jjxx);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Builds the order with all 18 constructor fields empty, then sets only the six sender and
     * receiver fields from the current view text; the other twelve stay empty strings.
     */
    private XiaDanData GetXiaDanData(){
//根据当前输入填充订单类
        XiaDanData xiadandata= new XiaDanData("","","","","","","","","","","","","","","","","","");
        xiadandata.setJiJianRenName(ShowTv5.getText().toString());
        xiadandata.setJiJianRenPhone(ShowTv6.getText().toString());
        xiadandata.setJiJianRenAddress(ShowTv7.getText().toString());

        xiadandata.setShouJianRenName(ShowEdit8.getText().toString());
        xiadandata.setShouJianRenPhone(ShowEdit9.getText().toString());
        xiadandata.setShouJianRenAddress(ShowEdit10.getText().toString());
        return xiadandata;
    }

    private void Loading() {
        // Each view shows the value stored under its Temp_ key, which is the same key the save
        // handler writes.
        ShowTv5.setText(mesystemDAO.find_str("Temp_JiJianRenXingMing").getZhi().toString());
        ShowTv6.setText(mesystemDAO.find_str("Temp_JiJianRenDianHua").getZhi().toString());
        ShowTv7.setText(mesystemDAO.find_str("Temp_JiJianRenDiZhi").getZhi().toString());

        ShowEdit8.setText(mesystemDAO.find_str("Temp_ShouJianRenXingMing").getZhi().toString());
        ShowEdit9.setText(mesystemDAO.find_str("Temp_ShouJianRenDianHua").getZhi().toString());
        ShowEdit10.setText(mesystemDAO.find_str("Temp_ShouJianRenDiZhi").getZhi().toString());
    }

    /**
     * A single listener class serves the save button and all six text views, and it branches on
     * the clicked view's id.
     */
    class MyOnClickCListener implements View.OnClickListener {
        public void onClick(View v) {
            int vId = v.getId();
            //保存寄件人和收件人信息
            if (vId == R.id.jijianxinxi_click_button) {
                XiaDanData xiadandata=GetXiaDanData();
                // The key strings must match those in Loading exactly, or saved edits will not be
                // shown when the screen reopens.
                mesystemDAO.Up_str(new Mesystem("Temp_JiJianRenXingMing",xiadandata.getJiJianRenName()));
                mesystemDAO.Up_str(new Mesystem("Temp_JiJianRenDianHua",xiadandata.getJiJianRenPhone()));
                mesystemDAO.Up_str(new Mesystem("Temp_JiJianRenDiZhi",xiadandata.getJiJianRenAddress()));
                mesystemDAO.Up_str(new Mesystem("Temp_ShouJianRenXingMing",xiadandata.getShouJianRenName()));
                mesystemDAO.Up_str(new Mesystem("Temp_ShouJianRenDianHua",xiadandata.getShouJianRenPhone()));
                mesystemDAO.Up_str(new Mesystem("Temp_ShouJianRenDiZhi",xiadandata.getShouJianRenAddress()));

                //返回上一界面,实现activity界面传值
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("second","OK!");
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish(); //关闭当前的activity
            } else {
            }
        }
    }
}
