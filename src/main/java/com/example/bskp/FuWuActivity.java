/*
 * Lets the user pick one of five visit time slots and edit a message, then stores both in
 * MesystemDAO and returns to the caller. onCreate finds the views, wires one click listener to all
 * of them, and then calls Loading. Loading restores the last saved slot and message from the keys
 * "Temp_QiWangShangMenShiJian" and "Temp_LiuYan". The click listener keeps a single slot checked
 * and marks it with the gou drawable. On confirm, GetXiaDanData collects the checked slot's text
 * and the message, both are written back under the same keys, and the activity finishes with
 * RESULT_OK.
 */
package com.example.bskp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.bs.checkableTextView.CheckableTextView;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.galdeno.XiaDanData;

/**
 * 期望上门时间与留言
 */
public class FuWuActivity extends AppCompatActivity{

	/**
	 * ShowTv1 to ShowTv5 form a single-choice group; Loading pairs them in order with 08:00-10:00,
	 * 10:00-12:00, 12:00-14:00, 14:00-16:00 and 16:00-18:00.
	 */
	private CheckableTextView ShowTv1=null;
	private CheckableTextView ShowTv2=null;
	private CheckableTextView ShowTv3=null;
	private CheckableTextView ShowTv4=null;
	private CheckableTextView ShowTv5=null;
	/**
	 * ShowTv6 holds the message text that is restored from and saved to "Temp_LiuYan".
	 */
	private TextView ShowTv6=null;

	/**
	 * Used as a key-value store here: find_str(key).getZhi() reads a value and Up_str(new
	 * Mesystem(key, value)) writes one.
	 */
	MesystemDAO mesystemDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fuwu);

		// The DAO is created before Loading runs, because Loading reads both stored values from
		// it.
		mesystemDAO=new MesystemDAO(getBaseContext());

		ShowTv1=(CheckableTextView)findViewById(R.id.fuwu_tv_01);
		ShowTv1.setOnClickListener(new MyOnClickCListener());

		ShowTv2=(CheckableTextView)findViewById(R.id.fuwu_tv_02);
		ShowTv2.setOnClickListener(new MyOnClickCListener());

		ShowTv3=(CheckableTextView)findViewById(R.id.fuwu_tv_03);
		ShowTv3.setOnClickListener(new MyOnClickCListener());

		ShowTv4=(CheckableTextView)findViewById(R.id.fuwu_tv_04);
		ShowTv4.setOnClickListener(new MyOnClickCListener());

		ShowTv5=(CheckableTextView)findViewById(R.id.fuwu_tv_05);
		ShowTv5.setOnClickListener(new MyOnClickCListener());

		ShowTv6=(TextView)findViewById(R.id.fuwu_Text_02_01);
		ShowTv6.setOnClickListener(new MyOnClickCListener());

		Button button1 = (Button)findViewById(R.id.fuwu_click_button);
		button1.setOnClickListener(new MyOnClickCListener());

		// Loading must come after all six views are found, since it sets their checked state,
		// drawable and text.
		Loading();

		CustomTitleBar titleBar_fwxx = (CustomTitleBar) findViewById(R.id.titlebar_fwxx);
		titleBar_fwxx.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FuWuActivity.this.finish();
			}
		});
	}

	/**
	 * 点击事件
	 */
	class MyOnClickCListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Each of the five option branches checks the clicked option and unchecks the other
			// four, so at most one option is checked after any click. Clicking an option that is
			// already checked leaves it checked, so the choice cannot be cleared from this screen.
			if(view.getId() == R.id.fuwu_tv_01){
				ShowTv1.setChecked(true);
				ShowTv2.setChecked(false);
				ShowTv3.setChecked(false);
				ShowTv4.setChecked(false);
				ShowTv5.setChecked(false);
				// The four arguments are left, top, right and bottom, so the tick appears at the
				// right edge; passing all nulls to the other options removes any earlier tick.
				ShowTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
				ShowTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else if(view.getId() == R.id.fuwu_tv_02){
				ShowTv1.setChecked(false);
				ShowTv2.setChecked(true);
				ShowTv5.setChecked(false);
				ShowTv3.setChecked(false);
				ShowTv4.setChecked(false);
				ShowTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
				ShowTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else if(view.getId() == R.id.fuwu_tv_03){
				ShowTv1.setChecked(false);
				ShowTv3.setChecked(true);
				ShowTv2.setChecked(false);
				ShowTv4.setChecked(false);
				ShowTv5.setChecked(false);
				ShowTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
				ShowTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else if(view.getId() == R.id.fuwu_tv_04){
				ShowTv1.setChecked(false);
				ShowTv4.setChecked(true);
				ShowTv2.setChecked(false);
				ShowTv3.setChecked(false);
				ShowTv5.setChecked(false);
				ShowTv4.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
				ShowTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv5.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else if(view.getId() == R.id.fuwu_tv_05){
				ShowTv1.setChecked(false);
				ShowTv5.setChecked(true);
				ShowTv2.setChecked(false);
				ShowTv3.setChecked(false);
				ShowTv4.setChecked(false);
				ShowTv5.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
				ShowTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ShowTv4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else if(view.getId() == R.id.fuwu_click_button){
				// Writes under the same keys Loading reads, so reopening the screen shows the last
				// confirmed slot and message.
				XiaDanData xiadandata = GetXiaDanData();
				mesystemDAO.Up_str(new Mesystem("Temp_QiWangShangMenShiJian", xiadandata.getQiWangTime()));
				mesystemDAO.Up_str(new Mesystem("Temp_LiuYan", xiadandata.getLiuYan()));

				// The launching intent is reused as the result data, with "second" set to "OK!".
				Intent mIntent = getIntent();
				Bundle mBundle = new Bundle();
				mBundle.putString("second", "OK!");
				mIntent.putExtras(mBundle);
				setResult(RESULT_OK, mIntent);//返回数据
				finish();//结束当前的activity的生命周期
			}
		}
	}

	/**
	 * Builds a XiaDanData that carries only the chosen time and the message; every other field
	 * keeps the empty string passed to the constructor.
	 */
	private XiaDanData GetXiaDanData()
	{
		//创建订单信息
		XiaDanData xiadandata = new XiaDanData("","","","","","","","","","","","","","","","","","");
		// Takes the first checked option in order. If none is checked, setQiWangTime is never
		// called and the time keeps its constructor value.
		if(ShowTv1.isChecked()){
			xiadandata.setQiWangTime(ShowTv1.getText().toString());
		}
		else if(ShowTv2.isChecked()){
			xiadandata.setQiWangTime(ShowTv2.getText().toString());
		}
		else if(ShowTv3.isChecked()){
			xiadandata.setQiWangTime(ShowTv3.getText().toString());
		}
		else if(ShowTv4.isChecked()){
			xiadandata.setQiWangTime(ShowTv4.getText().toString());
		}
		else if(ShowTv5.isChecked()){
			xiadandata.setQiWangTime(ShowTv5.getText().toString());
		}
		// The message is copied as typed, so it may be empty.
		xiadandata.setLiuYan(ShowTv6.getText().toString());

		return xiadandata;
	}

	/**
	 * 加载
	 */
	private void Loading()
	{
		// Sets at most one option from storage, then fills the message field.
		String qiwangshijian = "";

		//期望上门时间
		qiwangshijian = mesystemDAO.find_str("Temp_QiWangShangMenShiJian").getZhi().toString();
		// A slot is restored only when the stored text exactly equals one of these five strings;
		// any other value, including an empty one, leaves all five options unchecked and without a
		// tick.
		if (qiwangshijian.equals("08:00-10:00"))
		{
			ShowTv1.setChecked(true);
			ShowTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
		}
		else if (qiwangshijian.equals("10:00-12:00"))
		{
			ShowTv2.setChecked(true);
			ShowTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
		}
		else if (qiwangshijian.equals("12:00-14:00"))
		{
			ShowTv3.setChecked(true);
			ShowTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
		}
		else if (qiwangshijian.equals("14:00-16:00"))
		{
			ShowTv4.setChecked(true);
			ShowTv4.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
		}
		else if (qiwangshijian.equals("16:00-18:00"))
		{
			ShowTv5.setChecked(true);
			ShowTv5.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.gou), null);
		}

		// The message is restored even when no slot matched.
		ShowTv6.setText(mesystemDAO.find_str("Temp_LiuYan").getZhi().toString());
	}

}
