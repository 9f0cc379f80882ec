/*
 * Looks up two stored photos for an order number and shows them: one of type "到件" and one of type
 * "签收", each decoded from Base64 into its own image view. The number can be typed, returned by
 * CaptureActivity after a camera scan, or delivered by the hardware scanner callback, which is
 * posted through handler to update the input field. ChaXun stores the found data and identifiers
 * in fields, and the image click handlers read those fields to open ShowImgActivity. The scanner
 * is set up in onResume and torn down in onDestroy.
 */
package com.example.bskp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.bs.bsBlue.BluetoothScaleManager;
import com.galdeno.PhotoData;
import com.galdeno.PhotoDataDAO;
import com.zltd.industry.ScannerManager;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;

public class ChaImgActivity extends AppCompatActivity {
	/**控件*/
	private TextView ShowTv1;
	private ImageView picture1;
	private ImageView picture2;
	private ImageView saoma = null;
	private Button chaxun = null;
	/**对象和变量*/
	private String OutbitmapString1 = "" ;
	private String OutbitmapString2 = "" ;
	/**
	 * Identifiers of the photos found by the last query, passed to ShowImgActivity; each query
	 * resets them first, so a failed lookup cannot leave an older value behind.
	 */
	private String OutShiBieMa1 = "", OutShiBieMa2 = "";
	private PhotoDataDAO photoDataDAO ;
	/**声音提示*/
	private SoundUtils mSoundUtils;
	/** 扫码 */
    private ScannerManager mScannerManager;
    /** 定义 handler */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaimg);
		/**允许主线程执行网络等操作*/
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
           }
		CustomTitleBar titlebar = (CustomTitleBar) findViewById(R.id.titlebar_chaimg);
		titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChaImgActivity.this.finish();
			}
		});
		ShowTv1 = (TextView) findViewById(R.id.chaimg_input_1);
		/**图标*/
		saoma = (ImageView) findViewById(R.id.chaimg_img_2);
		saoma.setOnClickListener(new MyOnClickCListener());
		chaxun = (Button) findViewById(R.id.chaimg_click_chaxun);
		chaxun.setOnClickListener(new MyOnClickCListener());
		picture1 = (ImageView) findViewById(R.id.chaimg_click_img1);
		picture1.setOnClickListener(new MyOnClickCListener());
		picture2 = (ImageView) findViewById(R.id.chaimg_click_img2);
		picture2.setOnClickListener(new MyOnClickCListener());
		
		// The DAO is created once and reused by every query.
		photoDataDAO = new PhotoDataDAO(this.getBaseContext());
		initSound();
	}
	
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        /** 处理二维码扫描结果 */
	        if (resultCode == RESULT_OK) {
	            // Any RESULT_OK reply is read as a scan, whatever the request code; its "result"
	            // extra becomes the input text, ready for a query.
	            Bundle bundle = data.getExtras();
	            String scanResult = bundle.getString("result");
	            /** 显示扫描到的内容 */
				ShowTv1.setText(scanResult.toString());
	        }
 
	    }
	    
	    
	    /**
	     * Runs the same order number through find_danhao twice, once per photo type, and fills
	     * each image view either with the decoded photo or the placeholder.
	     */
	    private void ChaXun(){
	    	OutShiBieMa1 = "" ; OutShiBieMa2 = "" ;
	    	PhotoData photodata = new PhotoData("","","","","","");
			photodata = photoDataDAO.find_danhao(ShowTv1.getText().toString(),"到件"); 
			// find_danhao signals "not found" with an empty DanHao rather than null; the placeholder
			// image is restored so a previous order's photo is not left on screen.
			if(photodata.getDanHao().toString().equals("")){
				picture1.setImageBitmap(null);
				picture1.setImageDrawable(getResources().getDrawable(R.drawable.paizhao1));
				OutbitmapString1 = "" ;
			}else{
				// If the stored data cannot be decoded, convertStringToIcon returns null and the
				// view is left empty while the data string is still kept.
				picture1.setImageBitmap(convertStringToIcon(photodata.getData()));
				OutbitmapString1 = photodata.getData();
				OutShiBieMa1 = photodata.getShiBieMa();
			}
			
			photodata = new PhotoData("","","","","","");
			photodata = photoDataDAO.find_danhao(ShowTv1.getText().toString(),"签收"); 
			if(photodata.getDanHao().toString().equals("")){
				picture2.setImageBitmap(null);
				picture2.setImageDrawable(getResources().getDrawable(R.drawable.paizhao1));
				OutbitmapString2 = "" ;
			}else{
				picture2.setImageBitmap(convertStringToIcon(photodata.getData()));
				OutbitmapString2 = photodata.getData();
				OutShiBieMa2 = photodata.getShiBieMa();
			}
			if(OutbitmapString1.equals("")&&OutbitmapString2.equals("")){
				Toast.makeText(ChaImgActivity.this, R.string.message_78, Toast.LENGTH_SHORT).show();
			}	
	    }
	    /** string转成bitmap */
		public static Bitmap convertStringToIcon(String st) {
			Bitmap bitmap = null;
			// Returns null when the Base64 decode throws; BitmapFactory also yields null for bytes
			// that are not an image, so callers must accept a null bitmap.
			try {
				byte[] bitmapArray;
				bitmapArray = Base64.decode(st, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				return bitmap;
			} catch (Exception e) {
				return null;
			}
		}
		
		/**
		 * 声音初始化
		 */
		private void initSound() {
			// Shared instance; init binds it to this activity before the scanner callback plays
			// sounds.
			mSoundUtils = SoundUtils.getInstance();
			mSoundUtils.init(ChaImgActivity.this);
		}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initScanner();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {

		try {
			// The listener is removed before the scanner is disabled, so no result arrives for a
			// destroyed activity; exceptions are swallowed so super.onDestroy always runs.
			if (mScannerManager != null) {
				mScannerManager
						.removeScannerStatusListener(mIScannerStatusListener);
				mScannerManager.scannerEnable(false);
			}
			mScannerManager = null;
			// Also disconnects the shared Bluetooth scale, even though this screen never connects
			// it.
			BluetoothScaleManager.getInstance().disConnect();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	/**
	 * 自动光头初始化
	 */
	private void initScanner() {
		try {
			// Runs on every onResume; if a call throws, the later setup steps are skipped, and the
			// null check in onDestroy still guards teardown.
			mScannerManager = ScannerManager.getInstance();
			mScannerManager.scannerEnable(true);
			mScannerManager.setScanMode(1);
			mScannerManager
					.setDataTransferType(3);
			mScannerManager.addScannerStatusListener(mIScannerStatusListener);
		} catch (Exception e) {
		}
	}
	/** 扫描回调 */
	private ScannerManager.IScannerStatusListener mIScannerStatusListener = new ScannerManager.IScannerStatusListener() {

		@Override
		public void onScannerStatusChanage(int status) {
			System.out.println("onScannerStatusChanage-------" + status);
		}

		@Override
		public void onScannerResultChanage(final byte[] data) {
			// Decoding and the view update run through handler rather than on the callback's own
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					String str = null;
					try {
						// UTF-8 is always available, so str stays null only if the charset lookup
						// fails, and then nothing is shown or played.
						str = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (str != null) {
						// Sound 0 confirms a successful scan before the text is replaced.
						mSoundUtils.playSound(0);
						ShowTv1.setText(str.toString()) ;
					}
				}
			});
		}
	};
	
	class MyOnClickCListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.chaimg_img_2){
				Intent intent = new Intent();
	            intent.setClass(ChaImgActivity.this,
	                    CaptureActivity.class);
	            startActivityForResult(intent, 0);
			}else if(v.getId()==R.id.chaimg_click_chaxun){
				// Input shorter than two characters gets a dialog whose button only closes it;
				// otherwise the query runs.
				if (ShowTv1.getText().equals("") || (ShowTv1.getText().length()<2) ) {
					new AlertDialog.Builder(ChaImgActivity.this)
					.setTitle(R.string.message_02)
					.setPositiveButton(R.string.message_20,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
				} else {
					ChaXun();
				}
				
			}else if(v.getId()==R.id.chaimg_click_img1){
				// The viewer gets the identifier and type of the first photo; the identifier is
				// empty until a query finds one.
				Intent intent = new Intent();
				intent.setClass(ChaImgActivity.this, ShowImgActivity.class);
				// The photo viewer receives the found photo's ShiBieMa (under DANHAO) and its type;
				// it is empty before a query finds one.
				intent.putExtra("MESSAGE", "GOTODATA");							
				intent.putExtra("DANHAO", OutShiBieMa1);
				intent.putExtra("LEIXING", "到件");
				// Request code 1 is not checked in onActivityResult, so an OK reply from the
				// viewer is read like a scan result.
				startActivityForResult(intent, 1);
			}else if(v.getId()==R.id.chaimg_click_img2){
				Intent intent = new Intent();
				intent.setClass(ChaImgActivity.this, ShowImgActivity.class);
				intent.putExtra("MESSAGE", "GOTODATA");							
				intent.putExtra("DANHAO", OutShiBieMa2);
				intent.putExtra("LEIXING", "签收");
				startActivityForResult(intent, 1);
			}
		}
		
	}

}
