/*
 * Shows one image decoded from Base64 text, and the MESSAGE extra picks where that text comes
 * from. "GOTODATA" looks up a PhotoData record by the DANHAO and LEIXING extras. "GOTOTempImgDATA"
 * reads and cleans the TempImges setting, and any other value is taken as the Base64 text itself.
 * The chosen text stays in OutbitmapString, and after the user confirms, the save button decodes
 * it again, writes it as a JPEG file and registers that file with the media store.
 */
package com.example.bskp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bs.TitleBar.CustomTitleBar;
import com.galdeno.MesystemDAO;
import com.galdeno.PhotoData;
import com.galdeno.PhotoDataDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowImgActivity extends AppCompatActivity {
	private ImageView showimg;
	/**
	 * Holds the Base64 text now shown; an empty value means there is nothing to save.
	 */
	private String OutbitmapString="";
	private PhotoDataDAO photoDataDAO;
	private Button baocun;
	MesystemDAO mesystemDAO;
	@Override 
	protected  void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_showimg);
		CustomTitleBar titleBar = findViewById(R.id.titlebar_showimg);
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImgActivity.this.finish();
			}
		});
		 mesystemDAO = new MesystemDAO(this.getBaseContext());
		 showimg=(ImageView)findViewById(R.id.chakanimg_showimg);
		 showimg.setOnClickListener(new MyOnClickCListener());
		 baocun=(Button)findViewById(R.id.showimg_click_button01);
		 baocun.setOnClickListener(new MyOnClickCListener());
		photoDataDAO = new PhotoDataDAO(this.getBaseContext());
		 initView();
	}
	
	
	/**
	 * Any exception here, such as a missing extra, is shown to the user as a toast with the
	 * exception text, and the image is left unset.
	 */
	public void initView(){
		 try 
		 { 
			    Intent intent=getIntent();
				String bitmapString=intent.getStringExtra("MESSAGE");
				OutbitmapString=bitmapString;
				// A missing MESSAGE extra makes bitmapString null, and this call throws into the
				// catch below.
				if (bitmapString.equals("GOTODATA"))
				{
				 String DanHao=intent.getStringExtra("DANHAO");
				 String LeiXing=intent.getStringExtra("LEIXING");
				 PhotoData photodata=new PhotoData("", "", "", "", "", "");
				 photodata= photoDataDAO.find_str(DanHao.toString(),LeiXing.toString());
				 // A record whose DanHao is empty counts as not found. The image source then
				 // becomes "", which decodes to zero bytes, so the ImageView gets a null bitmap
				 // and shows nothing.
				 if (photodata.getDanHao().toString().equals(""))
				 {OutbitmapString="";}
				 else
				 {
				  OutbitmapString=photodata.getData();
				 }

				  showimg.setImageBitmap(convertStringToIcon(OutbitmapString));
				}
				else   if(OutbitmapString.equals("GOTOTempImgDATA"))
				{
					// Removes every '%' and ',' and turns each space into '+', a Base64 alphabet
					// character; for example "ab c%," becomes "ab+c".
					OutbitmapString=mesystemDAO.find_str("TempImges").getZhi().toString().replace("%", "").replace(",", "").replace(" ", "+");
					showimg.setImageBitmap(convertStringToIcon(OutbitmapString));
				}
				else
				{	
			      showimg.setImageBitmap(convertStringToIcon(OutbitmapString));   
				}
			
	        
		 }  
		 catch(Exception e){  
			 e.printStackTrace();
			 Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show(); 
			 }
	}
	/**
	 * Returns null instead of throwing, both for malformed Base64 and for bytes that BitmapFactory
	 * cannot decode, so callers can pass the result straight to setImageView.
	 */
	public static Bitmap convertStringToIcon(String st) {  
		  
        Bitmap bitmap = null;  
        try {  
             byte[] bitmapArray;  
             bitmapArray = Base64.decode(st, Base64.DEFAULT);  
             bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,  
                       bitmapArray.length);  
            return bitmap;  
   
       } catch (Exception e) {  
            return null;  
       }  
   }
		
	 /**
	  * Only the save button does anything. The image view also uses this listener, but its id
	  * matches no branch, so taps on the image are ignored.
	  */
	 class MyOnClickCListener implements View.OnClickListener {

	        @Override
	        public void onClick(View v) {
	            int id = v.getId();
	            if(id == R.id.fuwu_tv_01){

	            } else {
	            	if(id == R.id.showimg_click_button01){
	            		 new  AlertDialog.Builder(ShowImgActivity.this)
	                     .setTitle(R.string.message_63)//设置对话框标题
	                     .setIcon(R.drawable.tishi32)//设置对话框图标
	                     .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
	                                 @Override
	                                 public void onClick(DialogInterface dialog, int which) {
	                                      // Skips saving when no image text was loaded, so an
	                                      // empty string never reaches the decoder.
	                                      if(!OutbitmapString.equals(""))
	                                     {
	                                    	 saveImageToGallery(ShowImgActivity.this,Base64.decode(OutbitmapString, Base64.DEFAULT),"BSKJGZ"); 
	                                       }
	                                     }
	                             })
	                     .setNegativeButton(R.string.message_21,new DialogInterface.OnClickListener() {
	                              @Override
	                              public void onClick(DialogInterface dialog, int which) {
	                             }
	                            })
	                     .show();
	            	}
	            }
	        }
	    }
	
	
	/**
	 * Decodes the bytes first so undecodable data stops early with the failure toast. The bitmap
	 * is then re-encoded as a JPEG at quality 100 rather than writing the raw bytes.
	 */
	public void saveImageToGallery(Context context, byte[] data, String fileName){//保存图片
	    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	    if (bitmap == null) {
	        Toast.makeText(this, R.string.message_65, Toast.LENGTH_SHORT).show();
	        return;
	    }
	    // 首先保存图片
	    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	    // The name becomes the prefix, then a 14-digit local timestamp, then ".JPEG", so two saves
	    // within the same second share one name and the second overwrites the first.
	    fileName +=dateFormat.format(new Date()) + ".JPEG";
	    // No separator is placed before "BSSP", so the folder is a sibling of Downloads whose name
	    // ends in BSSP, not a folder inside it; mkdir creates only that last level.
	    String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"BSSP";
	    File appDir = new File(storePath);
	    if (!appDir.exists()) {
	        appDir.mkdir();
	    }
	    File file = new File(appDir, fileName);
	    try {
	        FileOutputStream fos = new FileOutputStream(file);
	        // The result of compress only chooses which toast is shown; the file is still
	        // registered and scanned when it is false.
	        boolean succ = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        fos.flush();
	        fos.close();
	        try {
	            // Also inserts the file into the image media store under its file name; a missing
	            // file here is only logged.
	            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }

	        // 通知媒体库扫描该文件
	        Uri uri = Uri.fromFile(file);
	        // Asks the media scanner to index the file at this path so gallery apps can list it.
	        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
	        context.sendBroadcast(intent);
	        if(succ){
	         Toast.makeText(this, R.string.message_64, Toast.LENGTH_SHORT).show();
	        }else{
	            Toast.makeText(this, R.string.message_65, Toast.LENGTH_SHORT).show();
	        }

	    } catch (IOException e) {
	        Toast.makeText(this, R.string.message_65, Toast.LENGTH_SHORT).show();
	        e.printStackTrace();
	    }
	}
}
