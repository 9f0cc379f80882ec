/*
 * Builds and submits a shipment order from a form split into four tappable sections, backed by the
 * key-value store behind MesystemDAO. Tapping a section saves that section's current field values
 * under Temp_ keys and opens a child activity with request code 0 to 3. onActivityResult reads
 * those Temp_ keys back into the fields. The submit button validates the form, posts the order
 * JSON to serverIP, and on success stores the order locally, remembers the JiJianRen values and
 * uploads the picture in a second post. A GPS listener writes longitude and latitude into the
 * store under JingDu and WeiDu, and the order JSON reads them from there.
 */
package com.example.bskp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.dratara.GPSLocationListener;
import com.dratara.GPSLocationManager;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.galdeno.XiaDanData;
import com.galdeno.XiaDanDataDAO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaDanActivity extends AppCompatActivity {
	MesystemDAO mesystemDAO;
	XiaDanDataDAO xiadandataDAO;
	ToHttpPost toHttpPost;
	String serverIP;
	/**
	 * Views holding the form values. GetXiaDanData reads all of them and Loading resets them.
	 * Their id prefixes (01 to 04) decide which section, child activity and request code a tap
	 * belongs to.
	 */
	TextView ShowTv5,ShowTv6,ShowTv7,ShowEdit8,ShowEdit9,ShowEdit10,ShowEdit11,ShowEdit12,ShowEdit13,ShowEdit14,ShowEdit15,ShowEdit19,ShowEdit20,ShowEdit21;
	/**
	 * Base64 picture string returned by WuPingActivity under request code 1. An empty string means
	 * no picture, and XiaDan refuses to submit in that case. It is cleared back to "" after a
	 * successful order.
	 */
	private String OutbitmapString = "";
	private ImageView picture;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiadan);
		// permitAll lets network calls run on the main thread. XiaDan calls toHttpPost.diaoyongphp
		// directly from a click handler, which would otherwise fail with
		// NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		toHttpPost=new ToHttpPost();
		mesystemDAO = new MesystemDAO(this.getBaseContext());
		// The server address is read once here, so a change saved while this activity is open is
		// not seen until it is recreated.
		serverIP = mesystemDAO.Get_ServerIP();
		xiadandataDAO = new XiaDanDataDAO(this.getBaseContext());

		// Each clickable view gets its own MyOnClickCListener instance, but dispatch is by view id
		// only. A view added here must also be added to an id list in onClick, or taps on it do
		// nothing.
		TextView ShowTv1=(TextView) findViewById(R.id.xiadan_click_01_01);
		ShowTv1.setOnClickListener(new MyOnClickCListener());
		ImageView ShowTv2=(ImageView) findViewById(R.id.xiadan_click_01_02);
		ShowTv2.setOnClickListener(new MyOnClickCListener());
		LinearLayout ShowTv3=(LinearLayout) findViewById(R.id.xiadan_click_01_03);
		ShowTv3.setOnClickListener(new MyOnClickCListener());
		ImageView ShowTv4=(ImageView) findViewById(R.id.xiadan_click_01_04);
		ShowTv4.setOnClickListener(new MyOnClickCListener());
		ShowTv5 =(TextView) findViewById(R.id.xiadan_click_01_05);
		ShowTv5.setOnClickListener(new MyOnClickCListener());
		ShowTv6 =(TextView) findViewById(R.id.xiadan_click_01_06);
		ShowTv6.setOnClickListener(new MyOnClickCListener());
		ShowTv7 =(TextView) findViewById(R.id.xiadan_click_01_07);
		ShowTv7.setOnClickListener(new MyOnClickCListener());
		ShowEdit8 =(TextView) findViewById(R.id.xiadan_click_01_08);
		ShowEdit8.setOnClickListener(new MyOnClickCListener());
		ShowEdit9 =(TextView) findViewById(R.id.xiadan_click_01_09);
		ShowEdit9.setOnClickListener(new MyOnClickCListener());
		ShowEdit10 =(TextView) findViewById(R.id.xiadan_click_01_10);
		ShowEdit10.setOnClickListener(new MyOnClickCListener());

		TextView ShowTv8=(TextView) findViewById(R.id.xiadan_click_02_01);
		ShowTv8.setOnClickListener(new MyOnClickCListener());
		LinearLayout ShowTv9=(LinearLayout) findViewById(R.id.xiadan_click_02_02);
		ShowTv9.setOnClickListener(new MyOnClickCListener());
		ImageView ShowTv10=(ImageView) findViewById(R.id.xiadan_click_02_03);
		ShowTv10.setOnClickListener(new MyOnClickCListener());
		ShowEdit11 =(TextView) findViewById(R.id.xiadan_click_02_04);
		ShowEdit11.setOnClickListener(new MyOnClickCListener());
		ShowEdit12 =(TextView) findViewById(R.id.xiadan_click_02_05);
		ShowEdit12.setOnClickListener(new MyOnClickCListener());
		ShowEdit13 =(TextView) findViewById(R.id.xiadan_click_02_06);
		ShowEdit13.setOnClickListener(new MyOnClickCListener());
		ShowEdit20 =(TextView) findViewById(R.id.xiadan_click_02_07);
		ShowEdit20.setOnClickListener(new MyOnClickCListener());
		ShowEdit21 =(TextView) findViewById(R.id.xiadan_click_02_08);
		ShowEdit21.setOnClickListener(new MyOnClickCListener());

		TextView ShowTv12=(TextView) findViewById(R.id.xiadan_click_03_01);
		ShowTv12.setOnClickListener(new MyOnClickCListener());
		LinearLayout ShowTv13=(LinearLayout) findViewById(R.id.xiadan_click_03_02);
		ShowTv13.setOnClickListener(new MyOnClickCListener());
		ImageView ShowTv14=(ImageView) findViewById(R.id.xiadan_click_03_03);
		ShowTv14.setOnClickListener(new MyOnClickCListener());
		ShowEdit14 =(TextView) findViewById(R.id.xiadan_click_03_04);
		ShowEdit14.setOnClickListener(new MyOnClickCListener());
		ShowEdit15 =(TextView) findViewById(R.id.xiadan_click_03_05);
		ShowEdit15.setOnClickListener(new MyOnClickCListener());
		LinearLayout ShowTv131=(LinearLayout) findViewById(R.id.xiadan_click_03_06);
		ShowTv131.setOnClickListener(new MyOnClickCListener());

		ShowEdit19=(TextView) findViewById(R.id.xiadan_click_04_04);
		ShowEdit19.setOnClickListener(new MyOnClickCListener());
		TextView ShowEdit16=(TextView) findViewById(R.id.xiadan_click_04_01);
		ShowEdit16.setOnClickListener(new MyOnClickCListener());
		LinearLayout ShowEdit17=(LinearLayout) findViewById(R.id.xiadan_click_04_02);
		ShowEdit17.setOnClickListener(new MyOnClickCListener());
		ImageView ShowEdit18=(ImageView) findViewById(R.id.xiadan_click_04_03);
		ShowEdit18.setOnClickListener(new MyOnClickCListener());
		Button button1 = (Button) findViewById(R.id.xiadan_click_button);
		button1.setOnClickListener(new MyOnClickCListener());

		picture=(ImageView)findViewById(R.id.xiadan_click_img);
		picture.setOnClickListener(new MyOnClickCListener());
		// Must run after all the findViewById calls above, because it writes into the ShowTv and
		// ShowEdit fields.
		Loading();

		// handlergps is handed to the manager before start, and MyListener receives the fixes.
		// Both share the lng and lat fields.
		gpsManager = GPSLocationManager.getInstances(XiaDanActivity.this);
		gpsManager.setHandler(handlergps);
		GPS_FIRST_FIX = true;
		gpsManager.start(new MyListener(),true);


		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titlebar);
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Resets the stored coordinates so values left from an earlier session are not sent. If no
		// fix arrives, XiaDan posts "0" for both.
		mesystemDAO.Up_str(new Mesystem("JingDu","0"));
		mesystemDAO.Up_str(new Mesystem("WeiDu","0"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求吗来区别
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String temp_id = null;
			if (bundle != null) {
				temp_id = bundle.getString("second");
			}
			Log.d("text", temp_id);
			ShowTv5.setText(mesystemDAO.find_str("Temp_JiJianRenXingMing").getZhi().toString());
			ShowTv6.setText(mesystemDAO.find_str("Temp_JiJianRenDianHua").getZhi().toString());
			ShowTv7.setText(mesystemDAO.find_str("Temp_JiJianRenDiZhi").getZhi().toString());
			ShowEdit8.setText(mesystemDAO.find_str("Temp_ShouJianRenXingMing").getZhi().toString());
			ShowEdit9.setText(mesystemDAO.find_str("Temp_ShouJianRenDianHua").getZhi().toString());
			ShowEdit10.setText(mesystemDAO.find_str("Temp_ShouJianRenDiZhi").getZhi().toString());
		}else if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String temp_id = null;
			if (bundle != null) {
				temp_id = bundle.getString("second");
				OutbitmapString = temp_id;
				// An empty string from the picture screen means the picture was removed, so the
				// placeholder drawable is restored instead of decoding.
				if (OutbitmapString.equals("")){
					picture.setImageBitmap(null);
					picture.setImageDrawable(getResources().getDrawable(R.drawable.paizhao1));
				}else {
					picture.setImageBitmap(convertStringToIcon(OutbitmapString));
				}
			}
			ShowEdit11.setText(mesystemDAO.find_str("Temp_WuPinMingCheng").getZhi().toString());
			ShowEdit12.setText(mesystemDAO.find_str("Temp_YuGuZhongLiang").getZhi().toString());
			ShowEdit13.setText(mesystemDAO.find_str("Temp_Chang").getZhi().toString());
			ShowEdit20.setText(mesystemDAO.find_str("Temp_Kuang").getZhi().toString());
			ShowEdit21.setText(mesystemDAO.find_str("Temp_Gao").getZhi().toString());
		}else if (requestCode == 2 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String temp_id = null;
			if (bundle != null) {
				temp_id = bundle.getString("second");
			}
			Log.d("text", temp_id);
			ShowEdit14.setText(mesystemDAO.find_str("Temp_QiWangShangMenShiJian").getZhi().toString());
			ShowEdit15.setText(mesystemDAO.find_str("Temp_LiuYan").getZhi().toString());
		}else if (requestCode == 3 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String temp_id = null;
			if (bundle != null) {
				temp_id = bundle.getString("second");
			}
			Log.d("text", temp_id);
			ShowEdit19.setText(mesystemDAO.find_str("Temp_DanHao").getZhi().toString());
		}
	}

	/**
	 * Fills the JiJianRen fields from the defaults XiaDan saves after each successful order and
	 * clears everything else. Weight and the three dimensions start at "0", and the time field
	 * starts at the preset "14:00-16:00". Runs on create and after a successful submit.
	 */
	private void Loading()
	{
		ShowTv5.setText(   mesystemDAO.find_str("JiJianRenName").getZhi().toString());
		ShowTv6.setText(   mesystemDAO.find_str("JiJianRenPhone").getZhi().toString());
		ShowTv7.setText(   mesystemDAO.find_str("JiJianRenAddress").getZhi().toString());
		ShowEdit8.setText( "");
		ShowEdit9.setText( "");
		ShowEdit10.setText("");
		ShowEdit11.setText("");
		ShowEdit12.setText("0");
		ShowEdit13.setText("0");
		ShowEdit20.setText("0");
		ShowEdit21.setText("0");
		ShowEdit14.setText("14:00-16:00");
		ShowEdit15.setText("");
		ShowEdit19.setText("");
	}

	/**
	 * Decodes Base64 text to bytes, then to a Bitmap. Malformed Base64 throws and is turned into
	 * null here. Bytes that are not an image make decodeByteArray return null. Either way the
	 * ImageView ends up showing nothing.
	 */
	public static Bitmap convertStringToIcon(String st) {
		// 图片字符串base64加密前的二流数组
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(st, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private void XiaDan(){
		XiaDanData xiadandata =GetXiaDanData();
		// The identity is stable per install, while DingDanHao is a fresh UUID on every attempt. A
		// retry after a failed post therefore goes out under a new order number.
		xiadandata.setShiBiaoID(getIdentity().toString());
		xiadandata.setDingDanHao(UUID.randomUUID().toString());
		String showstr;
		// Checks run in this order and the first empty field shows its message and returns. Item
		// name, weight, dimensions and time are not checked, so "0" and "" pass through as
		// entered.
		if (xiadandata.getJiJianRenName().toString().length()<1){
			new AlertDialog.Builder(this)
					.setTitle(
							R.string.message_05)
					.setPositiveButton(
							R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
			return;
		}

		if (xiadandata.getJiJianRenPhone().toString().length()<1){
			new AlertDialog.Builder(this)
					.setTitle(
							R.string.message_06)
					.setPositiveButton(
							R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
			return;
		}

		if (xiadandata.getJiJianRenAddress().toString().length()<1){
			new AlertDialog.Builder(this)
					.setTitle(
							R.string.message_07)
					.setPositiveButton(
							R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
			return;
		}

		if (xiadandata.getShouJianRenName().toString().length()<1){
			new AlertDialog.Builder(this)
					.setTitle(
							R.string.message_08)
					.setPositiveButton(
							R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
			return;
		}

		if (xiadandata.getShouJianRenPhone().toString().length()<1){
			new AlertDialog.Builder(this)
					.setTitle(
							R.string.message_09)
					.setPositiveButton(
							R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
			return;
		}

		if (xiadandata.getShouJianRenAddress().toString().length()<1){
			new AlertDialog.Builder(this)
					.setTitle(
							R.string.message_10)
					.setPositiveButton(
							R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
			return;
		}

		// The picture is required. This check comes last, so text-field messages are shown before
		// this one.
		if (OutbitmapString.toString().length()<1){
			new AlertDialog.Builder(this)
					.setTitle(
							R.string.message_11)
					.setPositiveButton(
							R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
			return;
		}

		// XiaDanRiQi and YingJianMa are always sent empty. DingDanZhuangTai is the fixed initial
		// status. The RiQi timestamp set by GetXiaDanData is not part of this JSON and only
		// reaches local storage through xiadandataDAO.add.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("XiaDanRiQi", "");
			jsonObject.put("YongHuID", xiadandata.getShiBiaoID());
			jsonObject.put("DingDanHao", xiadandata.getDingDanHao());
			jsonObject.put("DingDanZhuangTai", "客户下单");
			jsonObject.put("YingJianMa", "");
			jsonObject.put("JiJianRenXingMing", xiadandata.getJiJianRenName());
			jsonObject.put("JiJianRenDianHua", xiadandata.getJiJianRenPhone());
			jsonObject.put("JiJianRenDiZhi", xiadandata.getJiJianRenAddress());
			jsonObject.put("ShouJianRenXingMing", xiadandata.getShouJianRenName());
			jsonObject.put("ShouJianRenDianHua", xiadandata.getShouJianRenPhone());
			jsonObject.put("ShouJianRenDiZhi", xiadandata.getShouJianRenAddress());
			jsonObject.put("WuPinMingCheng", xiadandata.getWuPingName());
			jsonObject.put("YuGuZhongLiang", xiadandata.getZhongLaing());
			jsonObject.put("YuGuTiJi", xiadandata.getTiJi());
			jsonObject.put("QiWangShangMenShiJian", xiadandata.getQiWangTime());
			jsonObject.put("LiuYan", xiadandata.getLiuYan());
			// The coordinates come from storage rather than from the lng/lat fields. They are
			// still "0" if no fix has been received since onCreate.
			jsonObject.put("JingDu", mesystemDAO.find_str("JingDu").getZhi().toString());
			jsonObject.put("WeiDu", mesystemDAO.find_str("WeiDu").getZhi().toString());
			jsonObject.put("DanHao", xiadandata.getDanHao());
			jsonObject.put("Chang", xiadandata.getChang());
			jsonObject.put("Kuan", xiadandata.getKuang());
			jsonObject.put("Gao", xiadandata.getGao());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Blocking call on the main thread. The returned string is matched against fixed server
		// replies, and null, meaning no usable reply, is reported like a failed add.
		String FanHui = toHttpPost.diaoyongphp("0", "0", jsonObject.toString(),"订单记录","bs120", serverIP);
		if (FanHui == null) {
			showstr = getString(R.string.message_12);
		} else if (FanHui.equals("添加成功")) {
			showstr = getString(R.string.message_14);
			xiadandataDAO.add(xiadandata);
			//保存地址
			mesystemDAO.Up_str(new Mesystem("JiJianRenName",xiadandata.getJiJianRenName()));
			mesystemDAO.Up_str(new Mesystem("JiJianRenPhone",xiadandata.getJiJianRenPhone()));
			mesystemDAO.Up_str(new Mesystem("JiJianRenAddress",xiadandata.getJiJianRenAddress()));

			JSONObject jsonObject_pic = new JSONObject();
			try {
				// The picture upload is keyed by DingDanHao, the UUID generated above, not by the
				// DanHao field. CaoZuoYuan carries the install identity.
				jsonObject_pic.put("DanHao", xiadandata.getDingDanHao());
				jsonObject_pic.put("CaoZuoYuan", xiadandata.getShiBiaoID());
				jsonObject_pic.put("WangDianBianHao", "");
				jsonObject_pic.put("TuPianShuJu", OutbitmapString.toString());
				jsonObject_pic.put("LeiXing", "下单");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The picture upload's reply is ignored, so a failure here still reports the order as
			// successful.
			toHttpPost.diaoyongphp("0", "0", jsonObject_pic.toString(), "订单记录", "bs121", serverIP);

			// Clearing the picture forces a new one for the next order, because the empty check
			// above would otherwise pass with the old image.
			OutbitmapString="";
			picture.setImageBitmap(null);
			picture.setImageDrawable(getResources().getDrawable(R.drawable.paizhao1));

		} else if (FanHui.equals("添加失败")) {
			showstr = getString(R.string.message_12);
		} else if (FanHui.equals("添加上限")) {
			showstr = getString(R.string.message_17);
		} else if (FanHui.equals("查询失败")) {
			showstr =  getString(R.string.message_19);
		} else {
			showstr = getString(R.string.message_19);
		}

		// One dialog is shown for every outcome of the post. Validation failures returned earlier
		// and never reach it.
		new AlertDialog.Builder(this)
				.setTitle(
						showstr.toString())
				.setPositiveButton(
						R.string.message_20,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						}).show();

		// The form is reset only on success, so after a failure the user can retry without
		// retyping. Putting the constant first keeps this safe when FanHui is null.
		if ("添加成功".equals(FanHui)) {
			Loading();
		}

	}

	/**
	 * Takes a fresh snapshot of the form on every call, with all 18 constructor values empty
	 * before the setters run. Fields not set here keep their empty constructor value. HH in the
	 * pattern is the 24-hour clock.
	 */
	private XiaDanData GetXiaDanData(){
		XiaDanData xiadandata=new XiaDanData("","","","","","","","","","","","","","","","","","");
		xiadandata.setJiJianRenName(ShowTv5.getText().toString());
		xiadandata.setJiJianRenPhone(ShowTv6.getText().toString());
		xiadandata.setJiJianRenAddress(ShowTv7.getText().toString());
		xiadandata.setShouJianRenName(ShowEdit8.getText().toString());
		xiadandata.setShouJianRenPhone(ShowEdit9.getText().toString());
		xiadandata.setShouJianRenAddress(ShowEdit10.getText().toString());
		xiadandata.setWuPingName(ShowEdit11.getText().toString());
		xiadandata.setZhongLaing(ShowEdit12.getText().toString());
		xiadandata.setChang(ShowEdit13.getText().toString());
		xiadandata.setKuang(ShowEdit20.getText().toString());
		xiadandata.setGao(ShowEdit21.getText().toString());
		xiadandata.setQiWangTime(ShowEdit14.getText().toString());
		xiadandata.setLiuYan(ShowEdit15.getText().toString());
		xiadandata.setDanHao(ShowEdit19.getText().toString());
		SimpleDateFormat  formatter= new  SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date  curDate = new  Date(System.currentTimeMillis());
		String dateString = formatter.format(curDate);//获取当前时间
		xiadandata.setRiQi(dateString.toString());
		return xiadandata;
	}

	/**
	 * Each section first writes its current field values to Temp_ keys, so the child activity can
	 * show and edit them. onActivityResult then reads the same keys back. Taps on the submit
	 * button go straight to XiaDan.
	 */
	class MyOnClickCListener implements View.OnClickListener{
		public void onClick(View v) {
			if(v.getId()==R.id.xiadan_click_01_01
					||v.getId()==R.id.xiadan_click_01_02
					||v.getId()==R.id.xiadan_click_01_03
					||v.getId()==R.id.xiadan_click_01_04
					||v.getId()==R.id.xiadan_click_01_05
					||v.getId()==R.id.xiadan_click_01_06
					||v.getId()==R.id.xiadan_click_01_07
					||v.getId()==R.id.xiadan_click_01_08
					||v.getId()==R.id.xiadan_click_01_09
					||v.getId()==R.id.xiadan_click_01_10
			)
			{
				XiaDanData xiadandata=GetXiaDanData();
				mesystemDAO.Up_str(new Mesystem("Temp_JiJianRenXingMing",xiadandata.getJiJianRenName()));
				mesystemDAO.Up_str(new Mesystem("Temp_JiJianRenDianHua",xiadandata.getJiJianRenPhone()));
				mesystemDAO.Up_str(new Mesystem("Temp_JiJianRenDiZhi",xiadandata.getJiJianRenAddress()));
				mesystemDAO.Up_str(new Mesystem("Temp_ShouJianRenXingMing",xiadandata.getShouJianRenName()));
				mesystemDAO.Up_str(new Mesystem("Temp_ShouJianRenDianHua",xiadandata.getShouJianRenPhone()));
				mesystemDAO.Up_str(new Mesystem("Temp_ShouJianRenDiZhi",xiadandata.getShouJianRenAddress()));
				Intent intent_02 = new Intent();
				intent_02.setClass(XiaDanActivity.this,JiJianActivity.class);
				startActivityForResult(intent_02, 0);

			}
			else if(v.getId()==R.id.xiadan_click_02_01
					||v.getId()==R.id.xiadan_click_02_02
					||v.getId()==R.id.xiadan_click_02_03
					||v.getId()==R.id.xiadan_click_02_04
					||v.getId()==R.id.xiadan_click_02_05
					||v.getId()==R.id.xiadan_click_02_06
					||v.getId()==R.id.xiadan_click_02_07
					||v.getId()==R.id.xiadan_click_02_08
					||v.getId()==R.id.xiadan_click_img
					)
			{
				XiaDanData xiadandata=GetXiaDanData();
				mesystemDAO.Up_str(new Mesystem("Temp_WuPinMingCheng",xiadandata.getWuPingName()));
				mesystemDAO.Up_str(new Mesystem("Temp_YuGuZhongLiang",xiadandata.getZhongLaing()));
				mesystemDAO.Up_str(new Mesystem("Temp_Chang",xiadandata.getChang()));
				mesystemDAO.Up_str(new Mesystem("Temp_Kuang",xiadandata.getKuang()));
				mesystemDAO.Up_str(new Mesystem("Temp_Gao",xiadandata.getGao()));
				Intent wupintt = new Intent();
				wupintt.setClass(XiaDanActivity.this,WuPingActivity.class);
				// The current picture string is passed along, so the item screen can show or
				// replace it. Its answer comes back in the "second" extra.
				wupintt.putExtra("MESSAGE", OutbitmapString);
				startActivityForResult(wupintt, 1);
			}
			else if(v.getId()==R.id.xiadan_click_03_01
					||v.getId()==R.id.xiadan_click_03_02
					||v.getId()==R.id.xiadan_click_03_03
					||v.getId()==R.id.xiadan_click_03_04
					||v.getId()==R.id.xiadan_click_03_05
					||v.getId()==R.id.xiadan_click_03_06
					)
			{
				XiaDanData xiadandata=GetXiaDanData();
				mesystemDAO.Up_str(new Mesystem("Temp_QiWangShangMenShiJian",xiadandata.getQiWangTime()));
				mesystemDAO.Up_str(new Mesystem("Temp_LiuYan",xiadandata.getLiuYan()));
				Intent fuwutt = new Intent();
				fuwutt.setClass(XiaDanActivity.this,FuWuActivity.class);
				startActivityForResult(fuwutt, 2);
			}
			else if(v.getId()==R.id.xiadan_click_04_01
					||v.getId()==R.id.xiadan_click_04_02
					||v.getId()==R.id.xiadan_click_04_03
					||v.getId()==R.id.xiadan_click_04_04
					) {
				XiaDanData xiadandata=GetXiaDanData();
				mesystemDAO.Up_str(new Mesystem("Temp_DanHao",xiadandata.getDanHao()));
				Intent danhaott = new Intent();
				danhaott.setClass(XiaDanActivity.this,InputDanHaoActivity.class);
				startActivityForResult(danhaott, 3);
			}
			else if (v.getId() == R.id.xiadan_click_button) {
				XiaDan();

			}

		}
	}

	/**
	 * Generated once and stored under "identity". Every later call returns the stored value, so
	 * YongHuID and CaoZuoYuan stay the same across orders on this install.
	 */
	public String getIdentity() {
		String shebeiid = mesystemDAO.find_str("identity").getZhi().toString();
		if ("".equals(shebeiid)) {
			shebeiid = UUID.randomUUID().toString();
			mesystemDAO.Up_str(new Mesystem("identity",shebeiid.toString()));
		}
		return shebeiid;
	}

	/**
	 * Returns null or "" unchanged. Otherwise it gzips the platform-default-charset bytes and
	 * Base64-encodes them. Base64.DEFAULT inserts line breaks into long output.
	 */
	public static String gzip(String primStr) throws IOException
	{
		if (primStr == null || "".equals(primStr)) {
			return primStr;
		}

		ByteArrayOutputStream out = null;
		String ret;
		try
		{
			out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);

			gzip.write(primStr.getBytes());
			// The gzip stream must be closed before toByteArray, because closing writes the
			// remaining compressed data and the trailer.
			gzip.close();
			byte[] compressed = out.toByteArray();
			ret =  new String(Base64.encode(compressed,Base64.DEFAULT),"UTF-8");

		}finally{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	class MyListener implements GPSLocationListener {

		@Override
		public void UpdateLocation(Location location) {
			// Null locations are ignored, so the stored coordinates keep their last value, or the
			// "0" set in onCreate.
			if (location != null) {

				// handlergps passes lat and lng to the geocoder in latitude, longitude order.
				lng = location.getLongitude();
				lat = location.getLatitude();

				GPS_FIRST_FIX = true;
				Log.e("gps==", "经度："+location.getLongitude()+"\n纬度："+location.getLatitude());
				// Longitude goes under JingDu and latitude under WeiDu, as plain decimal strings.
				// XiaDan reads these keys rather than the lng and lat fields.
				mesystemDAO.Up_str(new Mesystem("JingDu",String.valueOf(location.getLongitude())));
				mesystemDAO.Up_str(new Mesystem("WeiDu",String.valueOf(location.getLatitude())));

			}
		}
		@Override
		public void UpdateStatus(String provider, int status, Bundle extras) {
			if("gps" == provider){
				Log.e("UpdateStatus--gps", "定位类型："+provider);
			}
		}
		@Override
		public void UpdateGPSProviderStatus(int gpsStatus) {

		}
	}

	private GPSLocationManager gpsManager;
	/**
	 * Shared between MyListener, which writes them, and handlergps, which reads them. Both stay
	 * 0.0 until the first fix.
	 */
	private double lng,lat;
	private boolean GPS_FIRST_FIX = true;
	/**
	 * 定位获取当前地址信息
	 * **/
	Handler handlergps = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Geocoder gc = new Geocoder(XiaDanActivity.this, Locale.getDefault());
			List<Address> locationList = null;

			try {
				// Asks for at most one address. Only the city name and the first address line are
				// used, and only for logging.
				locationList = gc.getFromLocation(lat, lng, 1);
				if(locationList.size()>0){
					Address address =locationList.get(0);//得到Address实例
					String cityName =address.getLocality();//得到城市名称
					String streetAddress =address.getAddressLine(0);//得到街道地址
					Log.e("motejia","handleMessage: =============="+cityName+"========="+streetAddress);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	private String locality,addressLine;



	@Override
	protected void onDestroy() {
		// Any exception from stop is swallowed, so super.onDestroy always runs. GPS is started in
		// onCreate and stopped only here, not in onStop.
		try{
			gpsManager.stop();
			GPS_FIRST_FIX = false;
		}catch(Exception e){
		}

		super.onDestroy();
	}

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

}
