/*
 * Edits a goods entry (a name, an estimated weight and three dimensions) plus an optional photo,
 * then hands the photo back to the caller. The five fields are filled from temporary keys in the
 * Mesystem store and, on confirm, written back to the same keys, so the values survive between
 * visits. The photo travels as a Base64 JPEG string. It arrives in the launching intent under
 * "MESSAGE", is replaced by a camera shot that onActivityResult scales and compresses, and is
 * returned under "second" in the result intent. One inner listener class handles every click by
 * branching on the view id.
 */
package com.example.bskp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bs.TitleBar.CustomTitleBar;
import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.galdeno.XiaDanData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class WuPingActivity extends AppCompatActivity {
    TextView wuPingNameText;//名称
    TextView weightText;//预估重量
    TextView lengthText;//长
    TextView widthText;//宽
    TextView heightText;//高

    TextView weightMinusButton;//减
    TextView weightPlusButton;//加
    TextView lengthMinusButton;//减
    TextView lengthPlusButton;//加
    TextView widthMinusButton;//减
    TextView widthPlusButton;//加
    TextView heightMinusButton;//减
    TextView heightPlusButton;//加

    MesystemDAO mesystemDAO;

    private Button clearButton;
    /**
     * Base64 of the current photo's JPEG bytes; the empty string means no photo, which is what a
     * tap on the image tests for and what the clear dialog resets to.
     */
    private String OutbitmapString="";
    private ImageView pictureView;
    /**
     * Target file for the camera shot; set only when the camera is launched and read back in
     * onActivityResult.
     */
    private Uri imageUri;
    /**
     * Request code used both for the camera launch and for the ShowImgActivity launch, so an OK
     * result from either enters the same branch of onActivityResult.
     */
    public static final int TAKE_PHOTO=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuping);
        mesystemDAO=new MesystemDAO(getBaseContext());

        wuPingNameText = (TextView) findViewById(R.id.wuping_Text_01_01);
        wuPingNameText.setOnClickListener(new MyOnClickCListener());

        weightText=(TextView) findViewById(R.id.wuping_Text_01_02);
        weightText.setOnClickListener(new MyOnClickCListener());

        lengthText =(TextView) findViewById(R.id.wuping_Text_01_04);
        lengthText.setOnClickListener(new MyOnClickCListener());

        widthText =(TextView) findViewById(R.id.wuping_Text_01_05);
        widthText.setOnClickListener(new MyOnClickCListener());

        heightText =(TextView) findViewById(R.id.wuping_Text_01_06);
        heightText.setOnClickListener(new MyOnClickCListener());

        weightMinusButton = (TextView) findViewById(R.id.wuping_button_01_01);
        weightMinusButton.setOnClickListener(new MyOnClickCListener());
        weightPlusButton = (TextView) findViewById(R.id.wuping_button_01_02);
        weightPlusButton.setOnClickListener(new MyOnClickCListener());

        lengthMinusButton = (TextView) findViewById(R.id.wuping_button_03_01);
        lengthMinusButton.setOnClickListener(new MyOnClickCListener());
        lengthPlusButton = (TextView) findViewById(R.id.wuping_button_03_02);
        lengthPlusButton.setOnClickListener(new MyOnClickCListener());

        widthMinusButton = (TextView) findViewById(R.id.wuping_button_04_01);
        widthMinusButton.setOnClickListener(new MyOnClickCListener());
        widthPlusButton = (TextView) findViewById(R.id.wuping_button_04_02);
        widthPlusButton.setOnClickListener(new MyOnClickCListener());

        heightMinusButton = (TextView) findViewById(R.id.wuping_button_05_01);
        heightMinusButton.setOnClickListener(new MyOnClickCListener());
        heightPlusButton = (TextView) findViewById(R.id.wuping_button_05_02);
        heightPlusButton.setOnClickListener(new MyOnClickCListener());

        // Loading writes into the five text views, so it must run after they are bound above.
        Loading();

        Button confirmButton=(Button) findViewById(R.id.wuping_click_button);
        confirmButton.setOnClickListener(new MyOnClickCListener());

        clearButton=(Button) findViewById(R.id.wuping_click_qingchu);
        clearButton.setOnClickListener(new MyOnClickCListener());

        pictureView=(ImageView) findViewById(R.id.wuping_click_img);
        pictureView.setOnClickListener(new MyOnClickCListener());

        Intent intent1=getIntent();
        // The caller passes in the photo string it last received; a non-empty value is decoded and
        // shown so that reopening the screen keeps the picture.
        OutbitmapString=intent1.getStringExtra("MESSAGE");
        if(!OutbitmapString.equals("")){
            pictureView.setImageBitmap(convertStringToIcon(OutbitmapString));
        }

        CustomTitleBar titleBar =  (CustomTitleBar)this.findViewById(R.id.titlebar_wpxx);
        // 左按钮 接口
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WuPingActivity.this.finish();
            }
        });
    }

    /**
     * Collects the five edited fields into a XiaDanData whose other constructor slots stay empty
     * strings; confirm reads the fields back from it to save them.
     */
    private XiaDanData GetXiaDanData(){
        XiaDanData xiadandata = new XiaDanData("","","","","","","","","","","","","","","","","","");
        xiadandata.setWuPingName(wuPingNameText.getText().toString());
        xiadandata.setZhongLaing(weightText.getText().toString());
        xiadandata.setChang(lengthText.getText().toString());
        xiadandata.setKuang(widthText.getText().toString());
        xiadandata.setGao(heightText.getText().toString());
        return xiadandata;
    }

    /**
     * Reads the same five Temp_ keys that confirm writes, so the screen shows the last confirmed
     * values.
     */
    private void Loading(){
        wuPingNameText.setText(mesystemDAO.find_str("Temp_WuPinMingCheng").getZhi().toString());
        weightText.setText(mesystemDAO.find_str("Temp_YuGuZhongLiang").getZhi().toString());
        lengthText.setText(mesystemDAO.find_str("Temp_Chang").getZhi().toString());
        widthText.setText(mesystemDAO.find_str("Temp_Kuang").getZhi().toString());
        heightText.setText(mesystemDAO.find_str("Temp_Gao").getZhi().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO:
                // A cancelled capture leaves the previous photo and its string untouched.
                if(resultCode==RESULT_OK){
                    try {
                        // The camera writes the full-size image into the file behind imageUri, so
                        // it is read back from there and not from the result intent.
                        InputStream inputStream = getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Example: a 3000x4000 shot is scaled by 600/4000 = 0.15 to 450x600. JPEG
                        // quality is then lowered until the encoding fits about 200 KB.
                        Bitmap newbitmap=compressBitmap(createScaledBitmap(bitmap,600,600,true),200);
                        pictureView.setImageBitmap(newbitmap);
                        // The kept string is a new quality-100 encoding of the compressed bitmap,
                        // not the bytes that compressBitmap measured.
                        OutbitmapString=convertIconToString(newbitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scales src uniformly so that its longer side matches the target: dstWidth when width >=
     * height, else dstHeight, and the other target is ignored. Example: 1200x800 with 600,600
     * gives sx = sy = 0.5, so 600x400. An image that is already exactly dstWidth x dstHeight keeps
     * the identity matrix. filter asks createBitmap to smooth the scaled pixels.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Matrix m = new Matrix();
        int width = src.getWidth();
        int height = src.getHeight();
        if (!(width == dstWidth && height == dstHeight)) {
            if (width >= height) {
                float sx = (float) dstWidth / (float) width;
                float sy = sx;
                m.setScale(sx, sy);
            } else {
                float sy = (float) dstHeight / (float) height;
                float sx = sy;
                m.setScale(sx, sy);
            }
        }
        return Bitmap.createBitmap(src, 0, 0, width, height, m, filter);
    }

    /**
     * Re-encodes the bitmap as JPEG, starting at quality 100 and dropping in steps of 5, until the
     * whole-kilobyte size is no more than maxkb. It then decodes the last encoding back to a
     * Bitmap. The lowest quality tried is 5; if that is still too large, the quality-5 result is
     * returned anyway.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxkb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int option = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
        // Size is floored to whole kilobytes. Example: with maxkb 200, an encoding of 204,799
        // bytes counts as 199 and stops the loop. The size tested is always that of the quality
        // used in the previous pass.
        while (baos.toByteArray().length / 1024 > maxkb && option > 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
            option -= 5;
        }

        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * Encodes at JPEG quality 100 and then Base64 with DEFAULT flags, which insert line breaks;
     * convertStringToIcon decodes with the same flags.
     */
    public static String convertIconToString(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 参数100表示不压缩

        byte[] bytes = baos.toByteArray();

        String img = Base64.encodeToString(bytes, Base64.DEFAULT);

        return img;
    }

    // 将字符串转成bitmap类型
    public static Bitmap convertStringToIcon(String st)
    {
        Bitmap bitmap = null;
        try
        {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

            return bitmap;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * A single listener class; a new instance is attached to every clickable view, and the method
     * branches on the view id.
     */
    class MyOnClickCListener implements View.OnClickListener{//创建监听类

        @Override
        public void onClick(View v) {
            //确定按钮：保存物品信息并返回图片
            if (v.getId() == R.id.wuping_click_button){
                // Saving to the Temp_ keys first lets Loading restore these values the next time
                // the screen opens.
                XiaDanData xiadandata=GetXiaDanData();
                mesystemDAO.Up_str(new Mesystem("Temp_WuPinMingCheng",xiadandata.getWuPingName()));
                mesystemDAO.Up_str(new Mesystem("Temp_YuGuZhongLiang",xiadandata.getZhongLaing()));
                mesystemDAO.Up_str(new Mesystem("Temp_Chang",xiadandata.getChang()));
                mesystemDAO.Up_str(new Mesystem("Temp_Kuang",xiadandata.getKuang()));
                mesystemDAO.Up_str(new Mesystem("Temp_Gao",xiadandata.getGao()));

                // Reuses the launching intent as the result, so its extras, including "MESSAGE",
                // go back along with "second".
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("second", OutbitmapString.toString());
                intent.putExtras(bundle);
                WuPingActivity.this.setResult(RESULT_OK,intent);
                WuPingActivity.this.finish();
            }
            else if (v.getId() == R.id.wuping_button_01_01){
                // Empty text counts as 0. Weight steps by 1 and decreases only while above 1, so
                // minus never takes it below 1, and 0 stays 0. Text that is not a whole number
                // makes parseInt throw.
                if(weightText.getText().toString().equals("")){
                    weightText.setText("0");
                }
                if(Integer.parseInt(weightText.getText().toString())>1){
                    weightText.setText(String.valueOf(Integer.parseInt(weightText.getText().toString())-1));
                }
            }
            else if (v.getId() == R.id.wuping_button_01_02){
                if(weightText.getText().toString().equals("")){
                    weightText.setText("0");
                }
                // From empty, plus gives 1; there is no upper bound.
                weightText.setText(String.valueOf(Integer.parseInt(weightText.getText().toString())+1));
            }
            else if (v.getId() == R.id.wuping_button_03_01){
                if(lengthText.getText().toString().equals("")){
                    lengthText.setText("0");
                }
                // Dimensions step by 10 and decrease only while above 10: 25 becomes 15 and then
                // 5, while 5 or 10 stay as they are. Minus therefore never reaches 0 or below.
                if(Integer.parseInt(lengthText.getText().toString())>10){
                    lengthText.setText(String.valueOf(Integer.parseInt(lengthText.getText().toString())-10));
                }
            }
            else if (v.getId() == R.id.wuping_button_03_02){
                if(lengthText.getText().toString().equals("")){
                    lengthText.setText("0");
                }
                // From empty, plus gives 10; there is no upper bound.
                lengthText.setText(String.valueOf(Integer.parseInt(lengthText.getText().toString())+10));
            }
            else if (v.getId() == R.id.wuping_button_04_01){
                if(widthText.getText().toString().equals("")){
                    widthText.setText("0");
                }
                // Same rule as length: decreases by 10 only while above 10.
                if(Integer.parseInt(widthText.getText().toString())>10){
                    widthText.setText(String.valueOf(Integer.parseInt(widthText.getText().toString())-10));
                }
            }
            else if (v.getId() == R.id.wuping_button_04_02){
                if(widthText.getText().toString().equals("")){
                    widthText.setText("0");
                }
                widthText.setText(String.valueOf(Integer.parseInt(widthText.getText().toString())+10));
            }
            else if (v.getId() == R.id.wuping_button_05_01){
                if(heightText.getText().toString().equals("")){
                    heightText.setText("0");
                }
                // Same rule as length: decreases by 10 only while above 10.
                if(Integer.parseInt(heightText.getText().toString())>10){
                    heightText.setText(String.valueOf(Integer.parseInt(heightText.getText().toString())-10));
                }
            }
            else if (v.getId() == R.id.wuping_button_05_02){
                if(heightText.getText().toString().equals("")){
                    heightText.setText("0");
                }
                heightText.setText(String.valueOf(Integer.parseInt(heightText.getText().toString())+10));
            }
            else if (v.getId() == R.id.wuping_click_qingchu) {
                // Asks for confirmation first; only the positive button clears the photo, and the
                // negative one just closes the dialog.
                new AlertDialog.Builder(WuPingActivity.this).setTitle(R.string.message_04).setIcon(R.drawable.shanchu)
                        .setPositiveButton(R.string.message_20, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting the string to empty makes the next tap on the image
                                // start the camera, and makes confirm return an empty "second".
                                OutbitmapString="";
                                pictureView.setImageBitmap(null);
                                // Shows the placeholder drawable in place of the removed photo.
                                pictureView.setImageDrawable(getResources().getDrawable(R.drawable.paizhao1));
                            }
                        }).setNegativeButton(R.string.message_21, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
            else if (v.getId() == R.id.wuping_click_img) {
                // With no photo, a tap starts the camera; with a photo, it opens ShowImgActivity
                // to view it.
                if(OutbitmapString.equals("")){
                    // Any earlier file with this name is deleted and recreated empty so that the
                    // capture writes into a fresh file.
                    File outputImage=new File(getExternalCacheDir(),"outputImage.jpg");
                    try {
                        if(outputImage.exists()){
                            outputImage.delete();
                        }
                        outputImage.createNewFile();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        imageUri=FileProvider.getUriForFile(WuPingActivity.this,"com.example.camerralbumtest.fileproviderbssp",outputImage);
                    }else{
                        imageUri=Uri.fromFile(outputImage);
                    }
                    Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera save the full image to imageUri instead of
                    // returning a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                    startActivityForResult(intent,TAKE_PHOTO);
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(WuPingActivity.this, ShowImgActivity.class);
                    intent.putExtra("MESSAGE", OutbitmapString);
                    startActivityForResult(intent, TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Gzips the string's bytes in the platform default charset and returns them Base64-encoded;
     * null or empty input is returned unchanged.
     */
    public static String gzip(String primStr) throws IOException {
        if (primStr == null || "".equals(primStr)) {
            return primStr;
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(primStr.getBytes());
            // Closing the gzip stream writes its trailer, so the bytes are read only after close.
            gzip.close();
            byte[] compressed = out.toByteArray();
            return new String(Base64.encode(compressed, Base64.DEFAULT), "UTF-8");
        } finally {
            // The byte stream is closed in finally whether compression succeeds or throws.
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
