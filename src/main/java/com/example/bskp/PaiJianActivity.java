/*
 * Runs a delivery-scan screen: a parcel number comes from a hardware scanner callback, the camera
 * scanner activity, the Enter key or the confirm button, and each path calls PaiJianSaoMiao, which
 * posts it to the server and returns 0, 1 or 2. On a 1 the caller plays the success sound and,
 * when photos are on, Photoing opens the camera. onActivityResult then scales, compresses and
 * Base64-encodes the picture and stores it through PhotoDataDAO, uploading it first if immediate
 * upload is on. Account settings, the persisted scan counter and the feature flags are loaded from
 * MesystemDAO in onCreate. An optional Bluetooth scale fills the weight field.
 */
package com.example.bskp;

import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings read in onCreate (server address, account, password, branch number, operator name,
 * branch name) are sent as the credential object with every request. The mutable fields shared
 * between handlers are jishu, ShiBieID, outputphotodanhao and OutbitmapString.
 */
public class PaiJianActivity extends AppCompatActivity {

	MesystemDAO mesystemDAO;
	PhotoDataDAO photoDataDAO;
	ToHttpPost toHttpPost;
	String serverIP;
	String zhanghao;
	String bianhao;
	String mima;
	String xingming;
	String wdname;
	/**
	 * Running count of accepted scans. It is persisted under the key "paijianjishu" every time it
	 * changes, so it survives restarts. It goes up after an added scan, down after a delete, and
	 * back to zero on a confirmed reset.
	 */
	private int jishu;
	/**
	 * True when the stored "PianJianPhoto" setting is "1". After every successful scan the camera
	 * then opens for a photo of the parcel.
	 */
	private boolean photoonfoo = false;
	/**
	 * True when the stored "ImgTimerUp" setting is "1". A new photo is then posted to the server
	 * right away instead of only being saved locally as not uploaded.
	 */
	private boolean photoonUp = false;
	/**
	 * True when the stored "RepeatScanTips" setting is "1". A number the server already reports as
	 * existing is then rejected with a dialog instead of being added again.
	 */
	private boolean chongfutishi=false;
	
	private CheckBox check;
	
	private ImageView fuzhidanhao;
	private Spinner spinner_yewuyuan;
	private List<String> yewuyuannamelist;
	private List<String> yewuyuannumberlist;
	/**
	 * Shows the last accepted parcel number. The copy and delete buttons act on this text, and the
	 * counter is not incremented when a new scan equals it.
	 */
	private TextView ShowTv3;
	private EditText ShowTv1;
	private EditText ShowTv2;
	private TextView ShowTv4;
	
	private Button saomiao;
	private Button queren;
	private Button qingling;
	private Button shanchu;
	
	private List<BluetoothDevice> mDeviceList;
	
	private SoundUtils mSoundUtils;//提示音类
	
	/**
	 * Treats Enter on the number field as a confirm. It acts only on key-up and only when the
	 * field is non-empty. It returns true to consume that event and false for every other key or
	 * action.
	 */
	private View.OnKeyListener onKey=new View.OnKeyListener(){  
		  @Override  
		  public boolean onKey(View v, int keyCode, KeyEvent event) {  
		    if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
		        if(ShowTv1.getText().toString().length()>0){
		        	//自动执行扫描确定
		        	int fanhui=PaiJianSaoMiao();
		    		if(fanhui==1){//扫描成功
			    		mSoundUtils.playSound(0);
			    		if(photoonfoo){
			    			Photoing(ShowTv1.getText().toString(),"派件");
			    		}
			    		ShowTv1.setText("");
			    	}else if(fanhui==2){//扫描失败
			    		mSoundUtils.playSound(1);
			    		new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_91)
			    		.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
				   			@Override
				   			public void onClick(DialogInterface dialog, int which) {
				   			}
				   		}).show();
			    	}
			    }
		        // Enter key-up is consumed even when the field is empty, so nothing else handles
		        // it.
		        return true;
		      }
		      return false;  
		  }  
		  };  
	
		  /**
		     * 定义handler
		     */
		    Handler handler = new Handler();
		    
	private ImageView picture;
	private Button takePhoto;
	private Uri ImageUri;
	/**
	 * Identifier generated per submitted scan. It links the scan record to the photo taken right
	 * after it and is passed to the image viewer. It stays "" until the first scan passes the
	 * length and duplicate checks.
	 */
	String ShiBieID="";
	/**
	 * Order matters here. Views and listeners are bound first, then settings are read, because
	 * GetYeWuYuanList needs the credentials and the spinner before it can fill anything.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paijian);

		//让spinner数据网络加载可用
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Lifts the StrictMode thread policy so the blocking HTTP calls made by ToHttpPost can
			// run on the main thread, starting with the salesperson list request later in
			// onCreate.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	    CustomTitleBar titlebar = (CustomTitleBar) findViewById(R.id.titlebar_pjsm);
	     titlebar.setLeftIconOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	finish();
	            }
	        });
	    initSound();
	    ShowTv4=(TextView) findViewById(R.id.paijian_TextView_01_01);
	    ShowTv3=(TextView) findViewById(R.id.paijian_TextView_01_02);
	    ShowTv3.setText("");
	    ShowTv1=(EditText) findViewById(R.id.paijian_Text_01_02);
	    ShowTv1.setOnKeyListener(onKey);
	    ShowTv2=(EditText) findViewById(R.id.paijian_Text_01_01);
	    spinner_yewuyuan=(Spinner) findViewById(R.id.paijian_Spinner_yewuyuan);
	    saomiao=(Button)findViewById(R.id.paijian_click_button03);
	    saomiao.setOnClickListener(new MyOnClickCListener());
	    fuzhidanhao=(ImageView)findViewById(R.id.paijian_click_button04);
	    fuzhidanhao.setOnClickListener(new MyOnClickCListener());
	    qingling=(Button)findViewById(R.id.paijian_click_button02);
	    qingling.setOnClickListener(new MyOnClickCListener());
	    shanchu=(Button)findViewById(R.id.paijian_click_button05);
	    shanchu.setOnClickListener(new MyOnClickCListener());
	    check=(CheckBox) findViewById(R.id.paijian_CheckBox);
	    check.setOnClickListener(new MyOnClickCListener());
	    queren=(Button)findViewById(R.id.paijian_click_button01);
	    queren.setOnClickListener(new MyOnClickCListener());
	    
	    picture=(ImageView)findViewById(R.id.paijian_click_img);
	    picture.setOnClickListener(new MyOnClickCListener());
	    
	    toHttpPost=new ToHttpPost();
	    mesystemDAO=new MesystemDAO(getBaseContext());
	    photoDataDAO=new PhotoDataDAO(getBaseContext());
	    serverIP=mesystemDAO.Get_ServerIP();
	    zhanghao=mesystemDAO.get_accountnumber();
	    mima=mesystemDAO.get_password();
	    bianhao=mesystemDAO.get_wangdiannumber();	   
	    xingming=mesystemDAO.get_yewuyuanname();
	    wdname=mesystemDAO.get_wdname();
	    // A missing or non-numeric stored counter makes Integer.valueOf or the DAO call throw. The
	    // counter then restarts at 0 and the 0 is written back, so the next launch parses cleanly.
	    try{
	    	jishu=Integer.valueOf(mesystemDAO.get_paijianjishu());
	    	ShowTv4.setText(String.valueOf(jishu));
	    }catch(Exception ex){
	    	jishu=0;
	    	mesystemDAO.Up_str(new Mesystem("paijianjishu","0"));
	    	ShowTv4.setText(String.valueOf(jishu));
	    }
	    // Each flag follows the same pattern. Any exception while reading it, such as a missing
	    // key, stores "0" for that key and leaves the feature off. Any value other than "1" also
	    // leaves it off.
	    try{
	    	if(mesystemDAO.find_str("PianJianPhoto").getZhi().toString().equals("1")){
	    		photoonfoo=true;
	    	}
	    }catch(Exception ex){
	    	mesystemDAO.Up_str(new Mesystem("PianJianPhoto","0"));
	    	photoonfoo=false;
	    }
	    
	    try{
	    	if(mesystemDAO.find_str("ImgTimerUp").getZhi().toString().equals("1")){
	    		photoonUp=true;
	    	}
	    }catch(Exception ex){
	    	mesystemDAO.Up_str(new Mesystem("ImgTimerUp","0"));
	    	photoonUp=false;
	    }
	    try{
	    	if(mesystemDAO.find_str("RepeatScanTips").getZhi().toString().equals("1")){
	    		chongfutishi=true;
	    	}
	    }catch(Exception ex){
	    	mesystemDAO.Up_str(new Mesystem("RepeatScanTips","0"));
	    	chongfutishi=false;
	    }
	    // Runs a synchronous network request, so the screen waits for the server before onCreate
	    // returns.
	    GetYeWuYuanList();
	    
	}
	//获取业务员列表数据及填充
		private void GetYeWuYuanList(){
			// Fetches the salesperson list and binds the names to the spinner. Whatever the
			// outcome, both lists start with a blank entry at index 0, so the spinner always has a
			// selectable item and name and number positions stay aligned.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ZhangHao", zhanghao.toString());
				jsonObject.put("MiMa", mima.toString());
				jsonObject.put("WangDianBianHao", bianhao.toString());
				jsonObject.put("XingMing", xingming.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			String FanHui=toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObject.toString(),"YongHuBiao","bs16",serverIP);
			try{
				// A response of "查询失败" or an empty string gives a spinner holding only the blank
				// entry. A null response would throw here and end up in the catch below with the
				// same result.
				if(FanHui.equals("查询失败")||FanHui.equals("")){
					yewuyuannamelist = new ArrayList<String>();
					yewuyuannumberlist=new ArrayList<String>();
			    	yewuyuannamelist.add("");
			    	yewuyuannumberlist.add("");
			    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, yewuyuannamelist);
			    	adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
			    	adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
			    	spinner_yewuyuan.setAdapter(adapter);
			    	spinner_yewuyuan.setVisibility(View.VISIBLE);
				}else{
					// The response is expected to be a JSON object with a "posts" array of objects
					// carrying "编号" and "姓名". A missing key or malformed JSON throws and falls to
					// the catch, which builds the blank-only list.
					JSONObject responseJso = new JSONObject(FanHui);
					JSONArray jArray= responseJso.getJSONArray("posts");
		            List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
					Map<String, String> map1;
					yewuyuannamelist = new ArrayList<String>();
					yewuyuannumberlist=new ArrayList<String>();
			    	// The blank entry is added before the loop, so the server's first person lands
			    	// at index 1 in both lists.
			    	yewuyuannamelist.add("");
			    	yewuyuannumberlist.add("");
					for(int i = 0; i < jArray.length(); i++) {
						map1 = new HashMap<String, String>();
						JSONObject e = jArray.getJSONObject(i);							
						yewuyuannumberlist.add(e.getString("编号").toString());
						yewuyuannamelist.add(e.getString("姓名").toString());
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, yewuyuannamelist);
					adapter.setDropDownViewResource(android.R.layout.browser_link_context_header);
			    	adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
			    	spinner_yewuyuan.setAdapter(adapter);
			    	spinner_yewuyuan.setVisibility(View.VISIBLE);
				}
			}catch(Exception ex){
				yewuyuannamelist = new ArrayList<String>();
				yewuyuannumberlist=new ArrayList<String>();
		    	yewuyuannamelist.add("");
		    	yewuyuannumberlist.add("");
		    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, yewuyuannamelist);
		    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    	spinner_yewuyuan.setAdapter(adapter);
		    	spinner_yewuyuan.setVisibility(View.VISIBLE);
			}
		}
	
	/**
	 * Submits the number in ShowTv1 and reports how it went. It returns 0 when the check here
	 * rejects it (a dialog and the error sound are already handled), 1 when the server answers
	 * "添加成功", and 2 for an empty or any other response. Callers play sounds and show dialogs only
	 * for 1 and 2.
	 */
	private int PaiJianSaoMiao(){
		// Accepts lengths 3 through 25 inclusive. For example, "AB" (2) and a 26-character string
		// both go to the else branch. An empty field also ends there, which is why the confirm
		// button needs no separate emptiness check.
		if(ShowTv1.getText().length()>2&ShowTv1.getText().length()<=25){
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
				jsonObjectdata1.put("DanHao", ShowTv1.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// First request: asks the server whether the number already exists. Only the exact
			// reply "存在" sets IsCunZai; any other reply counts as new.
			Boolean IsCunZai=false;
			String DanHAoSaoMiao=toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata1.toString(),"PaiJianSaoMiao","bs17",serverIP);
			if(DanHAoSaoMiao.equals("存在")){
				IsCunZai=true;
			}
			// With repeat tips off, an existing number is still sent for adding below; only the
			// counter increment is skipped.
			if(chongfutishi){
				if(IsCunZai){
					new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_115)
			    	.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
				   	@Override
				   	public void onClick(DialogInterface dialog, int which) {
				   	}
				   	}).show();
					mSoundUtils.playSound(1);
		    		return 0;
				}
			}
			// A new UUID is taken only once the number has passed the checks. A rejected scan
			// therefore keeps the previous scan's ID, and Photoing, called after a return of 1,
			// pairs the photo with this fresh one.
			ShiBieID=UUID.randomUUID().toString();
			JSONObject jsonObjectdata = new JSONObject();
			try {
				jsonObjectdata.put("WangDianBianHao", bianhao.toString());
				jsonObjectdata.put("ZhangHao", "");
				jsonObjectdata.put("DanHao", ShowTv1.getText().toString());
				jsonObjectdata.put("PaiJianRiQi", "2021-01-01 00:00:00");
				jsonObjectdata.put("ShiBieMa", ShiBieID.toString());
				jsonObjectdata.put("ZhongLiang", ShowTv2.getText().toString());
				// Sends the selected display name, not the matching entry from yewuyuannumberlist.
				// With nothing chosen it is the blank first entry.
				jsonObjectdata.put("PaiJianYuan", spinner_yewuyuan.getSelectedItem().toString());
				jsonObjectdata.put("CaoZuoYuan", xingming.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Second request: the add itself, carrying the weight text from ShowTv2, which is
			// filled by hand or by the scale.
			String FanHui=toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata.toString(),"PaiJianSaoMiao","bs12",serverIP);
		    if(FanHui.isEmpty()){
		    	return 2;
		    }else if(FanHui.equals("添加成功")){
		    	// The counter is left alone when the number equals the last accepted one or the
		    	// server reported it as existing. Rescanning the same parcel therefore does not
		    	// inflate the count. Either way ShowTv3 then becomes this number.
		    	if(ShowTv3.getText().equals(ShowTv1.getText().toString())||IsCunZai){
		    		
		    	}else{
			    	jishu=jishu+1;
			    	mesystemDAO.Up_str(new Mesystem("paijianjishu",String.valueOf(jishu)));
			    	ShowTv4.setText(String.valueOf(jishu));
		    	}
		    	ShowTv3.setText(ShowTv1.getText().toString());
		    	return 1;
		    }else{
		    	return 2;
		    }
		    
		}else{
			// Length rejection plays the error sound and shows message_36, then returns 0 so
			// callers add nothing further.
			mSoundUtils.playSound(1);
    		new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_36)
	    	.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
		   		@Override
		   		public void onClick(DialogInterface dialog, int which) {
		   		}
		   	}).show();
			return 0;
		}
	} 
	
	//获取二维码扫描及拍照后返回的数据
		public  final static int CODE_PHOTO = 9;//接返回的扫描数据
		/**
		 * Request codes: CODE_PHOTO marks a result from CaptureActivity and TAKE_PHOTO a result
		 * from the camera intent started in Photoing. The request code 1 used for ShowImgActivity
		 * falls to default.
		 */
		public  final static int TAKE_PHOTO = 10;//启动拍照
		/**
		 * Routes results back into the scan flow. The two cases form a loop: a scanner result is
		 * submitted, then either the camera opens (its result is handled under TAKE_PHOTO) or the
		 * scanner is relaunched.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case CODE_PHOTO:
				// With photos off, the scanner reopens for continuous scanning;
				// with photos on, the camera opens instead.
				if (resultCode == RESULT_OK) {
					// data is only read when resultCode is RESULT_OK, since a cancelled scan can
					// come back without extras.
					String scanResult = data.getExtras().getString("result");
					ShowTv1.setText(scanResult.toString());
					int fanhui=PaiJianSaoMiao();
			    	if(fanhui==1){
			    		mSoundUtils.playSound(0);
			    		if(photoonfoo){
			    			Photoing(ShowTv1.getText().toString(),"派件");
			    		}else{
			    			Intent intent = new Intent();
							intent.setClass(PaiJianActivity.this, CaptureActivity.class);
							startActivityForResult(intent, CODE_PHOTO);
			    		}
			    	}else if(fanhui==2){
			    		mSoundUtils.playSound(1);
			    		new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_92).setIcon(R.drawable.tishi32)
				    	.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
					   	@Override
					   	public void onClick(DialogInterface dialog, int which) {	
							Intent intent = new Intent();
							intent.setClass(PaiJianActivity.this, CaptureActivity.class);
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
				// The camera wrote its picture to the file behind ImageUri, prepared in Photoing.
				// It is read back from there rather than from data.
				if(resultCode==RESULT_OK) {
					try{
						InputStream inputStream=getContentResolver().openInputStream(ImageUri);
						Bitmap bitmap=BitmapFactory.decodeStream(inputStream);
						inputStream.close();

						// Scales the longer side to 600 px, then lowers JPEG quality until the
						// encoded size is at most 300 KB. For example, a 4000x3000 photo becomes
						// 600x450 before quality reduction.
						Bitmap newbitmap=compressBitmap(createScaledBitmap(bitmap,600, 600, true),300);

						picture.setImageBitmap(newbitmap);
						OutbitmapString=convertIconToString(newbitmap);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"); 
					    Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间          
					    String str   =   formatter.format(curDate); 
					    // outputphotodanhao and ShiBieID still hold the values from the scan that
					    // opened the camera. The local record is written in every branch, marked
					    // "已上传" only when the upload reply is exactly "添加成功" and "未上传" otherwise.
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
								jsonObjectdata1.put("LeiXing", "派件");
								jsonObjectdata1.put("TuPian", OutbitmapString.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String FanHui1=toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata1.toString(),"TuPianShuJu","bs12",serverIP);
							if(FanHui1.equals("添加成功")){
								photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString(),str,"派件","已上传",OutbitmapString));
							}else{
								photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString(),str,"派件","未上传",OutbitmapString));
							}
					    }else{
					    	photoDataDAO.add(new PhotoData(outputphotodanhao.toString(),ShiBieID.toString(),str,"派件","未上传",OutbitmapString));
					    }
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
		/**
		 * SoundUtils is used as a singleton. Sound 0 is played on success and sound 1 on every
		 * error path in this class.
		 */
		private void initSound() {
	        mSoundUtils = SoundUtils.getInstance();
	        mSoundUtils.init(this);
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();
	    }

	    /**
	     * The hardware scanner is enabled and the listener registered on every resume, so scanning
	     * works again after returning from the camera or the scanner activity.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	        initScanner();
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	    }

	    /**
	     * Disables the scanner, removes the listener and disconnects the scale. Any exception from
	     * these calls is swallowed so super.onDestroy still runs.
	     */
	    @Override
	    protected void onDestroy() {
	    	try{
		    	if(mScannerManager != null){
		            mScannerManager.removeScannerStatusListener(mIScannerStatusListener);
		            mScannerManager.scannerEnable(false);
		        }

		        mScannerManager = null;
	    	
	    		BluetoothScaleManager.getInstance().disConnect();
	    	}catch(Exception ex){
	    		
	    	}
	        super.onDestroy();
	    }
		
		private ScannerManager mScannerManager;//扫描头连接类
		
		/**
		 * Callback from the built-in scanner. The value bytes are decoded as UTF-8 and run through
		 * the same submit path as a manual confirm.
		 */
		private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {
		  	  
		        @Override
		        public void onScannerResultChanage(final byte[] value) {

		            // handler was created with the activity on the main thread, so this post moves
		            // the view updates, sounds and dialogs onto the UI thread.
		            handler.post(new Runnable() {
		                @Override
		                public void run() {
		                    String data = null;
		                    try {
		                        data = new String(value, "UTF-8");	
		                    } catch (UnsupportedEncodingException e) {
		                        e.printStackTrace();
		                    }
		                    if (data != null) {		                    	
		                    	ShowTv1.setText(data.toString());
		                    	int fanhui=PaiJianSaoMiao();
		            	    	if(fanhui==1){
		            	    		mSoundUtils.playSound(0);
		            	    		if(photoonfoo){
		            	    			Photoing(ShowTv1.getText().toString(),"派件");
		            	    		}
		            	    		ShowTv1.setText("");
		            	    	}else if(fanhui==2){
		            	    		mSoundUtils.playSound(1);
		            	    		new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_92).setIcon(R.drawable.tishi32)
		            		    	.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
		            			   	@Override
		            			   	public void onClick(DialogInterface dialog, int which) {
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

				@Override
				public void onScannerStatusChanage(int status) {
					System.out.println("onScannerStatusChanage-------"+status);
				}
		    };
		    
		    /**
		     * The mode and transfer-type arguments are passed as given. If getInstance or any
		     * setup call throws, the exception is ignored and the screen still works through the
		     * camera scanner and manual entry.
		     */
		    private void initScanner() {
		        try {
		            mScannerManager = ScannerManager.getInstance();
		            mScannerManager.scannerEnable(true);
		            mScannerManager.setScanMode(1);
		            mScannerManager.setDataTransferType(3);
		            mScannerManager.addScannerStatusListener(mIScannerStatusListener);
		        } catch (Exception ex) {
		            
		        }
		    }
		
		/**
		 * Gathers the devices returned by checkDevices, but only when Bluetooth is supported and
		 * switched on. With none found it shows message_45 and unticks the checkbox, so the UI
		 * does not show a scale as connected.
		 */
		private void initData() {
			mDeviceList=new ArrayList<BluetoothDevice>();
	    	if (BluetoothScaleManager.getInstance().isSupportBluetooth()) {
				if (BluetoothScaleManager.getInstance().isBluetoothOpen()) {
					List<BluetoothDevice> list = BluetoothScaleManager.getInstance().checkDevices();
					if (!list.isEmpty()) {
						mDeviceList.addAll(list);
					}
				} 
			}
	    	// setListener is only reached with a non-empty device list.
	    	if(mDeviceList.size()>0){
	    		setListener();
	    	}else{
	    		new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_45)
		    	.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
			   	@Override
			   	public void onClick(DialogInterface dialog, int which) {
			   		}
			   	}).show();
				check.setChecked(false);
	    	}
	    }
		
		/**
		 * Connects to the listed device whose address equals the stored "shebeiAddress" setting,
		 * then registers a listener that writes each scale reading into the weight field.
		 */
		private void setListener(){
			BluetoothDevice pair = null;
			boolean onfoo=false;
			// Addresses are compared as exact strings, and the first match wins.
			String shebeiAddress=mesystemDAO.find_str("shebeiAddress").getZhi().toString();
			for (int i = 0; i < mDeviceList.size(); i++) {
				if (mDeviceList.get(i).getAddress().toString().equals(shebeiAddress)) {
					pair = mDeviceList.get(i);
					onfoo=true;
					break;
				}
			}
			// No device with the stored address: the same dialog as an empty list appears, the
			// checkbox is cleared, and no connection is attempted.
			if(!onfoo){
				new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_45)
		    	.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
			   	@Override
			   	public void onClick(DialogInterface dialog, int which) {
			   		}
			   	}).show();
				check.setChecked(false);
				return;
			}
			try{
				// The result code picks the toast. 1 reports no Bluetooth support and 2 a failed
				// connection, and both untick the checkbox. 3 reports success. The reading
				// listener is registered whatever the code.
				int status=BluetoothScaleManager.getInstance().connect(pair);
				if(status==1){
					Toast.makeText(PaiJianActivity.this, "本设备不支持蓝牙", Toast.LENGTH_SHORT).show();
					check.setChecked(false);
				}else if(status==2){
					Toast.makeText(PaiJianActivity.this, "电子秤蓝牙连接失败", Toast.LENGTH_SHORT).show();
					check.setChecked(false);
				}else if(status==3){
					Toast.makeText(PaiJianActivity.this, "电子秤蓝牙连接成功", Toast.LENGTH_SHORT).show();
				}
				//读取电子秤目前的电子秤状态监听
				BluetoothScaleManager.getInstance().setOnBluethScaleListener(new OnBluethScaleListener() {
				    @Override
				    public void readScaleValue(final String original, String value, final String unit) {
				    	// Readings arrive through the scale library's callback, so the field is
				    	// updated via runOnUiThread.
				    	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String str="";
								try{
									// The raw original string is reversed and then stripped to its
									// number. For example, a hypothetical "05.210" reverses to
									// "012.50", which checkNum turns into "12.50". Any exception
									// shows "0.00".
									str=reverseString(original.toString());
									ShowTv2.setText(checkNum(str).toString());
								}catch(Exception ex){
									ShowTv2.setText("0.00");
								}		
							}
						});	
				    }
				});
			}catch(Exception ex){
				Toast.makeText(PaiJianActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		//倒转字符串
		private String reverseString(String original){
			// Returns the characters in reverse order, or "" if anything throws (for example on
			// null).
			try{
				StringBuilder builder = new StringBuilder();
			 	builder.append(original);
			 	return builder.reverse().toString();
		    }catch(Exception ex){
		    	return "";
		    }	
		}
		/**
		 * Joins every integer or decimal run found in str, then drops leading zeros. If what
		 * remains starts with a dot, "0" is put in front. Nothing found, all zeros, or an
		 * exception gives "0".
		 */
		public String checkNum(String str){
			try{
				StringBuilder builder = new StringBuilder();
		        String regEx="(\\d+(\\.\\d+)?)";
				Pattern p = Pattern.compile(regEx); 
				Matcher m = p.matcher(str);
				// The matches are joined with nothing between them. For example, "a01.2b3" yields
				// "01.23", not two separate numbers.
				while (m.find()) {	
			    	builder.append(m.group());
			    }
				int i=0;
				// Walks past leading '0' characters. For example, "000.35" stops at '.' and
				// returns "0.35", "0012.50" returns "12.50", and "000" exits the loop and returns
				// "0".
				while (i<builder.toString().length()){
					String temp=String.valueOf(builder.toString().charAt(i));
					if(temp.equals("0")){
						i=i+1;
						continue;
					}else if(temp.equals(".")){
						return "0"+builder.toString().substring(i).trim();
					}else{
						return builder.toString().substring(i).trim();
					}
				}
				return "0";
			}catch(Exception ex){
				return "0";
			}
		}	
		
		/**
		 * Remembers the parcel number for the TAKE_PHOTO handler, then asks a camera app to write
		 * a full-size picture into a fixed cache file. Each call replaces the previous picture.
		 */
		private void Photoing(String DanHao,String LeiXing){
			outputphotodanhao=DanHao;
			File outputImage=new File(getExternalCacheDir(),"outputImage.jpg");
			try{
				// The old file is deleted and recreated so the camera writes into a fresh empty
				// file. Failures are only printed, and the camera still launches.
				if(outputImage.exists()){
					outputImage.delete();
				}
				outputImage.createNewFile();
			}catch(IOException e){
				e.printStackTrace();
			}
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
				ImageUri= FileProvider.getUriForFile(PaiJianActivity.this,
						"com.example.camerralbumtest.fileproviderbssp",outputImage);
			}else{
				ImageUri=Uri.fromFile(outputImage);
			}
			//启动相机,启动之前先创建一个File对象，用于存储拍照后的照片
			//把照片存放到我们创建的File对象中，启动相机的Intent
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,ImageUri);
			startActivityForResult(intent,TAKE_PHOTO);
		}
		
		/**
		 * Parcel number the pending photo belongs to. It is set by Photoing and read when the
		 * camera result arrives.
		 */
		String outputphotodanhao="";
		
		/**
		 * Base64 JPEG of the last photo. It is both stored locally and sent as the TuPian field.
		 */
		private String OutbitmapString="";
		/**
		 * 压缩图片--质量压缩
		 * @param bitmap
		 * @param maxkb kb
		 * @return
		 */
		public static Bitmap compressBitmap(Bitmap bitmap, int maxkb){
			// Starts at quality 100 and re-encodes at 100, 95, 90 and so on. Each step writes into
			// the same stream after reset, so the size check always sees only the latest encoding.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			int options = 100;
			// Integer division rounds sizes down. For example, 300.9 KB counts as 300 and passes a
			// 300 limit. The loop stops once quality drops to 0 or below, so quality 5 is the
			// lowest tried, whatever the size.
			while ( baos.toByteArray().length / 1024>maxkb) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 5;
				if(options<=0){
					break;
				}
			}
			// Returns a bitmap decoded from the final JPEG bytes, so the quality loss is baked in.
			Bitmap newBitmap = BitmapFactory.decodeStream((new ByteArrayInputStream(baos.toByteArray())), null, null);
			return newBitmap;
		}
		/**
		 * 压缩图片--尺寸压缩
		 * @param src
		 * @param dstWidth
		 * @param dstHeight
		 * @param filter
		 * @return
		 */
		public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
			// Keeps the aspect ratio by using one factor for both axes, taken from the longer side
			// (width when they are equal). For example, 1200x1200 gives 0.5, making 600x600;
			// 1000x2000 uses 600/2000 = 0.3, making 300x600.
			Matrix m = new Matrix();
			int width = src.getWidth();
			int height = src.getHeight();
			// When the size already equals the target, the matrix stays identity and the result
			// has the same size as the source.
			if (width != dstWidth || height != dstHeight) {
				//压缩后的图片的宽和高以及kB大小均会变化
		        if (width >= height) {
		            float sx = ((float)dstWidth)/width;
		            float sy = sx;
		            m.setScale(sx, sy);
		        } else {
		            float sy = ((float)dstHeight)/height;
		            float sx = sy;
		            m.setScale(sx, sy);
		        }	    
			}
			// Draws the whole source through the matrix, so the result's size follows from the
			// scale factor.
			return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
		}
		/**
		 * 将图片转换成String 
		 * @param bm
		 * @return string 
		 */
		public static String convertIconToString(Bitmap bm){
	        // Encodes at quality 100, then Base64 with DEFAULT flags, which inserts line breaks
	        // into the text.
	        ByteArrayOutputStream baos=new ByteArrayOutputStream();
	        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        byte[] appicon=baos.toByteArray();//转为byte数组
	        String img = Base64.encodeToString(appicon, Base64.DEFAULT);
	        return img;
		}
		/**
		 *将String转换成Bitmap	         
		 */
		public static Bitmap convertStringToIcon(String st)
		{
			Bitmap bitmap = null;
			try
			{
				byte[] bitmapArray;
				// Bad Base64 throws and returns null. Bytes that decode but are not an image give
				// null from decodeByteArray.
				bitmapArray = Base64.decode(st, Base64.DEFAULT);
				bitmap =
						BitmapFactory.decodeByteArray(bitmapArray, 0,
								bitmapArray.length);
				return bitmap;
			}
			catch (Exception e)
			{
				return null;
			}

		}
		   /**
		     * 用gzip压缩字符串，并返回Base64编码结果
		     * 
		     * @param str
		     *            要进行压缩的字符串
		     * @return 压缩并编码后的字符串；为空时原样返回
		     * @throws IOException
		     */
		    public static String gzip(String str) throws IOException {
		        // Null and "" are returned unchanged, without compressing.
		        if (str == null || "".equals(str)) {
		            return str;
		        }
		        ByteArrayOutputStream out = null;
		        try {
		            // 创建一个新的 byte 数组输出流
		            out = new ByteArrayOutputStream();
		            // 创建一个 GZIPOutputStream 流来压缩数据
		            GZIPOutputStream zout = new GZIPOutputStream(out);
		            // 此处是原始数据
		            byte[] buf = str.getBytes();
		            // getBytes uses the platform default charset. close must run before
		            // toByteArray, because it writes the final GZIP block and trailer.
		            zout.write(buf);
		            zout.close();
		            // base64 编码这组压缩数据
		            byte[] resultByte = out.toByteArray();
		            // The Base64 result is ASCII, so decoding it as UTF-8 is lossless.
		            String ret = new String(android.util.Base64.encode(resultByte, Base64.DEFAULT),"UTF-8");
		            return ret;
		        } finally {
		            // 扫尾
		            try {
		                out.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		    }		
		/**
		 * One shared handler for every clickable control, dispatched on the view id.
		 */
		class MyOnClickCListener implements View.OnClickListener {//自定义点击事件
					@Override
					public void onClick(View v) {
						// Starts the camera scanner. Its result comes back under CODE_PHOTO, which
						// may chain into the camera or another scan.
						if (v.getId() == R.id.paijian_click_button03) {//判断点击对象id
							Intent intent = new Intent();//新建一个绑定对象，即从当前Activity转到另一个Activity
							intent.setClass(PaiJianActivity.this, CaptureActivity.class);//添加信息
							startActivityForResult(intent, CODE_PHOTO);//启动扫描，CODE_PHOTO用于区分返回的请求
						}else if(v.getId() == R.id.paijian_click_button01){
					        	//自动执行扫描确定
				        	int fanhui=PaiJianSaoMiao();
				    		// Same handling as the Enter key, but without the non-empty check. An
				    		// empty field reaches PaiJianSaoMiao's length check and returns 0.
				    		if(fanhui==1){//扫描成功
					    		mSoundUtils.playSound(0);
					    		if(photoonfoo){
					    			Photoing(ShowTv1.getText().toString(),"派件");
					    		}
					    		ShowTv1.setText("");
					    	}else if(fanhui==2){//扫描失败
					    		mSoundUtils.playSound(1);
					    		new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_91)
					    		.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
						   			@Override
						   			public void onClick(DialogInterface dialog, int which) {
						   			}
						   		}).show();
					    	}
					      }else if (v.getId() == R.id.paijian_click_button02) {
								// Reset only happens on the dialog's positive button. It zeroes,
								// persists and shows the counter together.
								new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_38).setIcon(R.drawable.tishi32)
					      		.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
						   			@Override
						   			public void onClick(DialogInterface dialog, int which) {	
						   				jishu=0;
						   		    	mesystemDAO.Up_str(new Mesystem("paijianjishu",String.valueOf(jishu)));
						   		    	ShowTv4.setText(String.valueOf(jishu));
						   		}
						   	}).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
						   	@Override
						   	public void onClick(DialogInterface dialog, int which) {
						   			
						   		}
						   	}).show();
					      }else if(v.getId() == R.id.paijian_click_button04){
					    	  // Copies the last accepted number to the clipboard. It does nothing
					    	  // when there is none.
					    	  if(ShowTv3.getText().toString().length()>0){
									ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData mClipData = ClipData.newPlainText("Label", ShowTv3.getText().toString());
									cm.setPrimaryClip(mClipData);
									Toast.makeText(PaiJianActivity.this, R.string.message_174, Toast.LENGTH_SHORT).show();
					    	  }
					      }else if(v.getId() == R.id.paijian_click_button05){
					    	  // Deletes the last accepted number on the server after confirmation.
					    	  // The request sends blank type, weight and salesperson fields.
					    	  if(ShowTv3.getText().toString().length()>0){
						    	  new AlertDialog.Builder(PaiJianActivity.this).setTitle(getString(R.string.message_39)+ShowTv3.getText().toString()).setIcon(R.drawable.tishi32)
						   		.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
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
										jsonObjectdata.put("ZhangHao", "");
										jsonObjectdata.put("DanHao", ShowTv3.getText().toString());
										jsonObjectdata.put("PaiJianRiQi", "2021-01-01 00:00:00");
										jsonObjectdata.put("KuaiDiLeiXing", "");
										jsonObjectdata.put("ZhongLiang", "");
										jsonObjectdata.put("PaiJianYuan", "");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String FanHui=toHttpPost.diaoyongphp(jsonObject.toString(),"0",jsonObjectdata.toString(),"PaiJianSaoMiao","bs11",serverIP);
								    if(FanHui.isEmpty()){
								    	mSoundUtils.playSound(1);
								    	new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_40)
							    		.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
								   		@Override
								   		public void onClick(DialogInterface dialog, int which) {
								   			}
								   		}).show();
								    }else if(FanHui.equals("删除成功")){
								    	// Only the exact reply "删除成功" clears ShowTv3 and lowers
								    	// the persisted counter by one. An empty or any other
								    	// reply leaves both unchanged and shows message_40.
								    	mSoundUtils.playSound(0);
								    	ShowTv3.setText("");
								    	jishu=jishu-1;
								    	mesystemDAO.Up_str(new Mesystem("paijianjishu",String.valueOf(jishu)));
								    	ShowTv4.setText(String.valueOf(jishu));
								    	new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_41)
							    		.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
								   		@Override
								   		public void onClick(DialogInterface dialog, int which) {
								   			}
								   		}).show();
								    }else{
								    	mSoundUtils.playSound(1);
								    	new AlertDialog.Builder(PaiJianActivity.this).setTitle(R.string.message_40)
							    		.setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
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
					      }else if(v.getId() == R.id.paijian_CheckBox){
					    	// Tied to the checkbox state after the click: ticking tries to connect
					    	// the scale, and unticking disconnects it. A failed connect unticks it
					    	// again.
					    	if(check.isChecked()){
					    		initData();
					    	}else{
					    		BluetoothScaleManager.getInstance().disConnect();
					    	}					    	  
					      }else if(v.getId() == R.id.paijian_click_img){
								// Opens the image viewer for the latest scan's ShiBieID, which is
								// "" before any scan has been submitted.
								Intent intent = new Intent();//新建一个绑定对象，即从当前Activity转到另一个Activity
								intent.setClass(PaiJianActivity.this, ShowImgActivity.class);//添加信息
								intent.putExtra("MESSAGE", "GOTODATA");
								intent.putExtra("DANHAO", ShiBieID.toString());
								intent.putExtra("LEIXING","派件");
						   
							    startActivityForResult(intent,1);
						      }
			}
		}
}
