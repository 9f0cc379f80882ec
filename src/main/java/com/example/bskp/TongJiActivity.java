/*
 * Fetches a set of delivery statistics from a server and shows them in twelve text views. onCreate
 * reads the server address and user values from MesystemDAO once, then binds the query button and
 * the views. Pressing the button opens a spinner dialog and starts a worker thread. That thread
 * posts the same JSON body twelve times in a fixed order, each time with a different code, and
 * stores the CT1 value from each reply in its own String field. These fields are shared between
 * the worker and the UI. ShowDat copies them into the views whenever the dialog is dismissed: by
 * the worker's final cancel, by the back key, or by either dialog button.
 */
package com.example.bskp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.galdeno.MesystemDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the query state as plain fields, so results from one button press stay in place until a
 * later press replaces them.
 */
public class TongJiActivity extends AppCompatActivity {
	String ShiBieID = "";
	private Button chaxun = null;
	
	//从服务器端获取统计结果
	private String lanshoushu = "";
	/**
	 * These fields start empty and are written only by the worker thread. A field changes only
	 * when its reply passes the failure check and parses, so a failed request leaves the value
	 * from the previous query, or the empty string, on screen.
	 */
	private String fajianshu = "";
	private String zhuanchushu = "";
	private String daojianshu = "";
	private String paijianshu = "";
	private String qianshoushu = "";
	private String wentishu = "";
	private String shoujianxianfujine = "";
	private String shoujianyuejiejine = "";
	private String qianshoudaofujine = "";
	private String qianshoudaishoujine = "";
	private String baofei ="";
	
	/**
	 * ShowDat maps ShowTv1 to ShowTv11 to the first eleven fields in declaration order and
	 * ShowTv12 to baofei. baofei is declared last but fetched tenth.
	 */
	private TextView ShowTv1 = null;
	private TextView ShowTv2 = null;
	private TextView ShowTv3 = null;
	private TextView ShowTv4 = null;
	private TextView ShowTv5 = null;
	private TextView ShowTv6 = null;
	private TextView ShowTv7 = null;
	private TextView ShowTv8 = null;
	private TextView ShowTv9 = null;
	private TextView ShowTv10 = null;
	private TextView ShowTv11 = null;
	private TextView ShowTv12 = null;
	
	MesystemDAO mesystemDAO;

	// 用户环境参数
	String serverIP, zhanghao, mima,bianhao,xingming,wdname;

	/**
	 * One instance serves all twelve requests, which the worker thread issues one after another.
	 */
	ToHttpPost toHttpPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongji);
		// 允许在主线程上进行网络访问
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
			// permitAll lifts every StrictMode check for the main thread on API levels above
			// GINGERBREAD. The requests in this class themselves run on the worker thread started
			// in onClick.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		/*****************************统一返回头**************************************/
		CustomTitleBar titlebarTongJi = (CustomTitleBar)super.findViewById(R.id.titlebar_tongji);
		// The title bar's left icon closes the activity without waiting for a running query.
		titlebarTongJi.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJiActivity.this.finish();
			}
		});
		/****************************************************************************/
		toHttpPost = new ToHttpPost();
		// 实例化对象 获取用户设置的参数
		mesystemDAO = new MesystemDAO(getBaseContext());
		// These values are read only once here, so changes to the stored settings take effect only
		// when the activity is created again. Each value must be non-null, because the worker
		// calls toString on it.
		serverIP = mesystemDAO.Get_ServerIP();
		zhanghao = mesystemDAO.get_accountnumber();
		mima = mesystemDAO.get_password();
		bianhao = mesystemDAO.get_wangdiannumber();
		xingming = mesystemDAO.get_yewuyuanname();
		wdname = mesystemDAO.get_wdname();

		
		chaxun = (Button) findViewById(R.id.tongji_click_button01);
		chaxun.setOnClickListener(new MyOnClickCListener());
		ShowTv1 = (TextView) findViewById(R.id.tongji_TextView_01);
		ShowTv2 = (TextView) findViewById(R.id.tongji_TextView_02);
		ShowTv3 = (TextView) findViewById(R.id.tongji_TextView_03);
		ShowTv4 = (TextView) findViewById(R.id.tongji_TextView_04);
		ShowTv5 = (TextView) findViewById(R.id.tongji_TextView_05);
		ShowTv6 = (TextView) findViewById(R.id.tongji_TextView_06);
		ShowTv7 = (TextView) findViewById(R.id.tongji_TextView_07);
		ShowTv8 = (TextView) findViewById(R.id.tongji_TextView_08);
		ShowTv9 = (TextView) findViewById(R.id.tongji_TextView_09);
		ShowTv10 = (TextView) findViewById(R.id.tongji_TextView_10);
		ShowTv11 = (TextView) findViewById(R.id.tongji_TextView_11);
		ShowTv12 = (TextView) findViewById(R.id.tongji_TextView_12);

	}
	
	/**
	 * Dispatches on the view id; only the query button is handled, and other ids fall through the
	 * switch doing nothing.
	 */
	class MyOnClickCListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tongji_click_button01:
				// 内部类直接调用外部类 的非静态成员变量或函数

				final ProgressDialog pd = new ProgressDialog(TongJiActivity.this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
				// Being cancelable lets the back key close the dialog, while the next line stops a
				// touch outside it from doing so.
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);

				pd.setIcon(R.drawable.tongji322); // 设置提示的title的图标，默认是没有的

				pd.setTitle(R.string.message_137);

				// Every way of closing the dialog ends here, so ShowDat shows whatever fields are
				// filled at that moment. Closing the dialog does not stop the worker thread.
				pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						Log.i(this.getClass().getSimpleName(), "调用标记");
						dialog.cancel();
						ShowDat();
					}
				});

				// Both branches return false, so no key is consumed. The back key therefore gets
				// the default handling, which cancels the dialog because it is cancelable.
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// 不处理返回键与搜索键
						if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH){
							return false;
						}
						return false;
					}
				});

				// Cancel does nothing extra here; a cancel still leads to the dismiss listener and
				// so to ShowDat.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

					}
				});

				// A click on either button also dismisses the dialog, so ShowDat runs here and
				// again from the dismiss listener, with the same text both times.
				pd.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.message_20),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								ShowDat();
							}
						});

				pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.message_21),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								ShowDat();
							}
						});

				pd.setMessage(getString(R.string.message_138));
				pd.show();

				// The requests run strictly in sequence with eleven 500 ms pauses between them, so
				// a full query takes at least 5.5 seconds plus the time the requests themselves
				// take.
				new Thread(new Runnable() {
					public void run() {
						try {
							// The body is built once and reused for all twelve requests; only the
							// code argument changes between calls.
							JSONObject jsonObj = new JSONObject();
							try {
								// A null DAO value makes toString throw a NullPointerException,
								// which is neither this catch nor the InterruptedException catch.
								// It ends the thread before pd.cancel is reached.
								jsonObj.put("ZhangHao", zhanghao.toString());
								jsonObj.put("MiMa", mima.toString());
								jsonObj.put("WangDianBianHao", bianhao.toString());
								jsonObj.put("XingMing", xingming.toString());
								jsonObj.put("WangDianMingCheng", wdname.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
								
								// The first request uses code bs11 and fills lanshoushu. The body
								// goes in as both the first and third arguments, together with
								// "0", a fixed label and the server address.
								String FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs11", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									// The reply must be a JSON object with a "posts" array whose
									// elements carry CT1. Any JSONException is swallowed and
									// leaves the field as it stood, including a value already
									// written for an earlier element.
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										// Each element overwrites the field, so the last one wins.
										// For example, posts [{"CT1":"3"},{"CT1":"5"}] gives "5",
										// and an empty array leaves the field unchanged.
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject lan = jArray1.getJSONObject(i);
												
												lanshoushu = lan.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "揽收数<"+ lan.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								// Each request is followed by the same pause before the next one
								// starts.
								Thread.sleep(500);
								
								// This request follows the same parse pattern, with code bs12
								// writing fajianshu.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs12", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject fa = jArray1.getJSONObject(i);
												
												fajianshu = fa.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "发件数<"+ fa.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								// Code bs121 writes zhuanchushu.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs121", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject zhuan = jArray1.getJSONObject(i);
												
												zhuanchushu = zhuan.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "转出数<"+ zhuan.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
									// Code bs13 writes daojianshu.
									FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs13", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject dao = jArray1.getJSONObject(i);
												
												daojianshu = dao.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "到件数<"+ dao.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs14", serverIP);
								
								// Only this request, code bs14, logs its whole raw reply, and it
								// does so before the failure check.
								Log.i(this.getClass().getSimpleName(),  "派件返回：" + FanHui1.toString());
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject pai = jArray1.getJSONObject(i);
												
												paijianshu = pai.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "派件数<"+ pai.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								// Code bs15 writes qianshoushu, and the next request, bs16, writes
								// wentishu.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs15", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject qian = jArray1.getJSONObject(i);
												
												qianshoushu = qian.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "签收数<"+ qian.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs16", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject wen = jArray1.getJSONObject(i);
												
												wentishu = wen.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "问题数<"+ wen.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								// Code bs17 writes shoujianxianfujine.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs17", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject xian = jArray1.getJSONObject(i);
												
												shoujianxianfujine = xian.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "现付金额："+ xian.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								// From here on the request order differs from the field order:
								// bs19, then bs21, then bs18, then bs20.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs19", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject yue = jArray1.getJSONObject(i);
												
												shoujianyuejiejine = yue.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "月结金额："+ yue.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);

								
								// Code bs21 writes baofei, which ShowDat puts in ShowTv12.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs21", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject bao = jArray1.getJSONObject(i);
												
												baofei = bao.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "保费金额："+ bao.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								// Code bs18 writes qianshoudaofujine.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs18", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject qian = jArray1.getJSONObject(i);
												
												qianshoudaofujine = qian.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "签收到付金额："+ qian.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}

								Thread.sleep(500);
								
								// The last request, bs20, writes qianshoudaishoujine.
								FanHui1 = toHttpPost.diaoyongphp(jsonObj.toString(),"0",jsonObj.toString(), "APP统计", "bs20", serverIP);
								
								//合计失败 可能是无网络或者服务器没有打开
								if(FanHui1.equals("合计失败")||FanHui1.equals("")){
									
								}else{
									try {
										
										JSONObject jsonRootObj = new JSONObject(FanHui1); 
										
										JSONArray jArray1 = jsonRootObj.getJSONArray("posts");
										
										for(int i=0; i<jArray1.length();i++){
												
												JSONObject qian = jArray1.getJSONObject(i);
												
												qianshoudaishoujine = qian.getString("CT1");
												
												Log.i(this.getClass().getSimpleName(), "签收代收金额："+ qian.getString("CT1").toString());
										}
									} catch (JSONException e) {
								
									}
								}
							
								
								// Cancelling after the last request fires the dismiss listener,
								// which calls ShowDat. If the user has already closed the dialog,
								// no second dismiss callback follows, so later results appear only
								// at the next ShowDat.
								pd.cancel();
								
							} catch (InterruptedException e) {
								e.printStackTrace();

							}
						}

					}).start();

				break;

			}
		}
	}
	
	/**
	 * Reads the twelve shared fields and sets them on the views, so it has to run where view
	 * updates are allowed. Here it is called only from the dialog callbacks. A field still holding
	 * "" shows as blank text.
	 */
	private void ShowDat(){
		ShowTv1.setText(lanshoushu);
		ShowTv2.setText(fajianshu);
		ShowTv3.setText(zhuanchushu);
		ShowTv4.setText(daojianshu);
		ShowTv5.setText(paijianshu);
		ShowTv6.setText(qianshoushu);
		ShowTv7.setText(wentishu);
		ShowTv8.setText(shoujianxianfujine);
		ShowTv9.setText(shoujianyuejiejine);
		ShowTv10.setText(qianshoudaofujine);
		ShowTv11.setText(qianshoudaishoujine);
		ShowTv12.setText(baofei);
		
	}


}
