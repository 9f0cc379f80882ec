/*
 * Acts as the home screen: it binds fifteen tiles that each open another screen, and it loads the
 * server address, account, password and operator name from MesystemDAO. It then starts a repeating
 * job on the main looper. The job posts the account, password and a stored device identity to the
 * server through ToHttpPost every 15 seconds, and it kills the process when the server sends back
 * the fixed failure reply. The Back key sends the task to the background instead of finishing, so
 * the job keeps running until onDestroy removes it. MyListener copies GPS fixes into lng and lat,
 * and handlergps reverse-geocodes those two fields.
 */
package com.example.bskp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dratara.GPSLocationListener;
import com.dratara.GPSLocationManager;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	private TextView topname;

	private TextView ShowTv1,ShowTv2,ShowTv3,ShowTv4,ShowTv5,ShowTv6,ShowTv7,ShowTv8;
	private TextView ShowTv9,ShowTv10,ShowTv11,ShowTv12,ShowTv13,ShowTv14,ShowTv15;
	private Button saoma = null;
	private Button dingwei = null;

	private double lng;
	private double lat;
	private String locality;
	private String addressLine;
	private GPSLocationManager gpsManager;
	/**
	 * MyListener sets this to false after it stops gpsManager when a location arrives.
	 */
	private boolean GPS_FIRST_FIX =true;

	MesystemDAO mesystemDAO;
	/**
	 * These are read once in onCreate and reused by every run of myTimerRun, so a later change to
	 * the stored settings is not seen until the activity is created again.
	 */
	String serverIP,zhanghao,mima,xingming;
	ToHttpPost toHttpPost;
	/**
	 * Runs on the main looper because the activity creates it on the main thread. It ignores the
	 * message content and only reads the lat and lng fields. The Geocoder lookup blocks while it
	 * runs.
	 */
	Handler handlergps = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reverse-geocode the last known coordinates and log the address
			Geocoder gc = new Geocoder(MainActivity.this, Locale.getDefault());

			try {
				// A maximum of 1 result means the list holds at most one address. When nothing
				// matches, the list is empty and nothing is logged; an IOException from the
				// geocoding service is only printed.
				List<Address> locationList = gc.getFromLocation(lat, lng, 1);

				if(locationList.size()>0) {
					Address address = locationList.get(0);

					String locality = address.getLocality();
					String addressLine =address.getAddressLine(0);
					Log.e("motejia", "handleMessage: ==============" + locality +"=========" + addressLine);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		topname =  findViewById(R.id.home_top_name);
		ShowTv1 = findViewById(R.id.ShowTv1);
		ShowTv2 = findViewById(R.id.ShowTv2);
		ShowTv4 = findViewById(R.id.ShowTv4);
		ShowTv3 = findViewById(R.id.ShowTv3);
		ShowTv5 = findViewById(R.id.ShowTv5);
		ShowTv6 = findViewById(R.id.ShowTv6);
		ShowTv7 = findViewById(R.id.ShowTv7);
		ShowTv8 = findViewById(R.id.ShowTv8);
		ShowTv9 = findViewById(R.id.ShowTv9);
		ShowTv10 =  findViewById(R.id.ShowTv10);
		ShowTv11 =  findViewById(R.id.ShowTv11);
		ShowTv12 =  findViewById(R.id.ShowTv12);
		ShowTv13 =  findViewById(R.id.ShowTv13);
		ShowTv14 =  findViewById(R.id.ShowTv14);
		ShowTv15 =  findViewById(R.id.ShowTv15);

		// Each tile gets its own listener instance, and every instance dispatches by view id, so
		// adding a tile needs both a binding here and a branch in MyOnClickCListener.
		ShowTv1.setOnClickListener(new MyOnClickCListener());
		ShowTv2.setOnClickListener(new MyOnClickCListener());
		ShowTv4.setOnClickListener(new MyOnClickCListener());
		ShowTv3.setOnClickListener(new MyOnClickCListener());
		ShowTv5.setOnClickListener(new MyOnClickCListener());
		ShowTv6.setOnClickListener(new MyOnClickCListener());
		ShowTv7.setOnClickListener(new MyOnClickCListener());
		ShowTv8.setOnClickListener(new MyOnClickCListener());
		ShowTv9.setOnClickListener(new MyOnClickCListener());
		ShowTv10.setOnClickListener(new MyOnClickCListener());
		ShowTv11.setOnClickListener(new MyOnClickCListener());
		ShowTv12.setOnClickListener(new MyOnClickCListener());
		ShowTv13.setOnClickListener(new MyOnClickCListener());
		ShowTv14.setOnClickListener(new MyOnClickCListener());
		ShowTv15.setOnClickListener(new MyOnClickCListener());


		// Runtime permissions apply only from API 23. One request asks for all six permissions,
		// but it is sent only when write storage is not yet granted, so the other five are not
		// asked for again once write is granted. onCreate does not wait for the user's answer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				//检查写权限
				int write_permission_check = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (write_permission_check != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,new String[] {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.CAMERA,
									Manifest.permission.BLUETOOTH,
									Manifest.permission.BLUETOOTH_ADMIN },
							1);
				}
			}
			catch(Exception ex){ex.printStackTrace();}
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			// Lifts the StrictMode checks on this thread. myTimerRun runs its blocking HTTP post
			// on the main looper, and without this policy that network call would be rejected.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		toHttpPost = new ToHttpPost();

		mesystemDAO = new MesystemDAO(getBaseContext());
		serverIP = mesystemDAO.Get_ServerIP();
		zhanghao =	mesystemDAO.get_accountnumber();
		mima = 	mesystemDAO.get_password();
		xingming = mesystemDAO.get_yewuyuanname();
		// The first session check runs 2 seconds after creation, and each run then schedules the
		// next one.
		TimerHandler.postDelayed(myTimerRun, 2000);

		// xingming comes from stored settings; a null value would throw here and stop onCreate.
		topname.setText(getString(R.string.Homeshowname)+  "(" + xingming.toString()+ ")");
	 }


	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true consumes the key, and the activity stays alive in the background, so
			// the 15-second session check keeps running.
			moveTaskToBack(true);
			return true;
		}else
		return super.onKeyDown(keyCode, event);

	}



	/**
	 * Receives fixes from the GPS manager, keeps only the latest coordinates, and stops the
	 * manager after a fix arrives.
	 */
	class MyListener implements GPSLocationListener{

		@Override
		public void UpdateGPSProviderStatus(int gpsStatus) {

		}

		@Override
		public void UpdateLocation(Location location) {
			if(location!=null){

				// These fields are the only input handlergps uses for reverse geocoding.
				lng = location.getLongitude();
				lat = location.getLatitude();
				if(GPS_FIRST_FIX = true){

					gpsManager.stop();
					GPS_FIRST_FIX = false;
				}

				Log.e("gps==","经度：" + location.getLongitude() + "\n纬度：" + location.getLatitude());
			}
		}

		@Override
		public void UpdateStatus(String provider, int status, Bundle extras) {
			if("gps"==provider){
				Log.e("UpdateStatus--"+provider,"定位类型："+provider);
			}

		}

	}



	/**
	 * Maps each tile id to one target screen. A new Intent is built on each tap, so repeated taps
	 * start a new instance each time. Ids with no branch do nothing.
	 */
	class MyOnClickCListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.ShowTv1) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,DaoJianActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv2) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,PaiJianActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv5) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,ZhuanChuActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv6) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,QianShouActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv7) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,WenTiActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv3) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,SheZhiActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv4) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,AboutActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv8) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,ImgUpActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv9) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,ChaJianActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv10) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,TongJiActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv12) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,FaJianActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv11) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,LanShouActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv13) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,XiaDanActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv14) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,XDJiLuActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.ShowTv15) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,ChaImgActivity.class);
				startActivity(intent);
			}
		}
	}


	/**
	 * Returns a per-install identity. The first call finds an empty stored value, creates a random
	 * UUID and saves it under "identity". Every later call returns that same saved string, so the
	 * server sees one stable value across timer runs and restarts.
	 */
	public String getIdentity(){
		String identity = mesystemDAO.find_str("identity").getZhi().toString();
		if("".equals(identity)){
			//生成唯一近似的UUID
			identity  = UUID.randomUUID().toString();
			mesystemDAO.Up_str(new  Mesystem("identity",identity.toString()));
		}

		return identity;
	}

	/**
	 * Created on the main thread, so myTimerRun and its network call run on the UI thread.
	 */
	Handler TimerHandler =new Handler();
	Runnable myTimerRun = new Runnable() {
		@Override
		public void run() {
			String FanHui;

			// If a put fails, the exception is only printed, and the partly filled object is still
			// sent below.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ZhangHao",zhanghao.toString());
				jsonObject.put("MiMa",mima.toString());
				jsonObject.put("YiDongYingJianMa",getIdentity().toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The same JSON text is sent as both the first and third field, with "0", a table name
			// and a code as the others. diaoyongphp returns the response body or an exception's
			// text and never returns null, so the equals checks below cannot throw.
			FanHui = toHttpPost.diaoyongphp(jsonObject.toString(), "0", jsonObject.toString(), "YongHuBiao","bs1071",serverIP);
			// This exact server reply means the session check failed; the log line records it as a
			// login on another device, and the whole app process is killed.
			if(FanHui.equals("查询失败")){
																Log.i(getClass().getSimpleName(),"退出信息：用户在其他设备登陆");
																android.os.Process.killProcess(android.os.Process.myPid());
			}else if(FanHui.equals("")){
 			}
			// The job reschedules itself after 15 × 1000 = 15000 ms on every path that does not
			// kill the process, including network errors, whose exception text matches neither
			// branch.
			TimerHandler.postDelayed(this, 1000*15);
		}
	};


	@Override
	protected void onDestroy(){
		// Removing the pending run stops the 15-second loop; without it the handler would keep
		// posting and keep this activity referenced after destruction.
		TimerHandler.removeCallbacks(myTimerRun);
		super.onDestroy();
	}
}
