/*
 * Reads and writes the t_photodata table of the shared data.db. add deletes any row with the same
 * ShiBieMa before inserting, so ShiBieMa works as a unique key by convention, not by schema.
 * Lookups return the first matching row as a PhotoData, or an all-empty PhotoData when none
 * matches, so callers test a field for emptiness instead of null. Each method takes the database
 * from the helper itself, so there is no required call order.
 */
package com.galdeno;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问类
 * 
 */

public class PhotoDataDAO {
	private DBOpenHelper helper;
	private SQLiteDatabase db;

	public PhotoDataDAO(Context context) {
		this.helper = new DBOpenHelper(context);

	}
	// 添加数据
	public void add(PhotoData photoData) {
		// A row with the same ShiBieMa is replaced.
		detele(photoData.getShiBieMa()) ;
		this.db = this.helper.getWritableDatabase();
		this.db.execSQL("insert into t_photodata(DanHao,ShiBieMa,RiQi,LeiXing,ZhuangTai,Data) values (?,?,?,?,?,?)", new Object[] {
				photoData.getDanHao(), photoData.getShiBieMa(),photoData.getRiQi(), photoData.getLeiXing(),photoData.getZhuangTai(), photoData.getData()
		});
	}

	public void detele(String shibiema) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// Deletes every row with this ShiBieMa, whatever its LeiXing.
		db.execSQL("delete from t_photodata where ShiBieMa = ? ", new String[] { shibiema });
		
	}

	// 删除指定时间之前的
	public void deteletime(String time) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// RiQi is a varchar, so < compares text and follows time order only when stored values and
		// the argument share one fixed-width format; for example '10' sorts before '9'.
		db.execSQL("delete from t_photodata where RiQi < ? ", new String[] { time });

	}

	// 查询照片
	public PhotoData find_str(String shibiema,String leixing) {
		this.db = this.helper.getWritableDatabase();
		// Since add keeps at most one row per ShiBieMa, this finds that row only if its LeiXing
		// also matches.
		Cursor cursor = this.db.rawQuery("select DanHao,ShiBieMa,RiQi,LeiXing,ZhuangTai,Data from t_photodata where ShiBieMa = ? and LeiXing = ?", new String[] {
				shibiema,leixing
		});
		// The body runs at most once: it closes the cursor and returns the first row.
		while (cursor.moveToNext()) {
			PhotoData photoData = new PhotoData(cursor.getString(cursor.getColumnIndex("DanHao")), cursor.getString(cursor.getColumnIndex("ShiBieMa")),cursor.getString(cursor.getColumnIndex("RiQi")), cursor.getString(cursor.getColumnIndex("LeiXing")),cursor.getString(cursor.getColumnIndex("ZhuangTai")), cursor.getString(cursor.getColumnIndex("Data")));
			cursor.close();
			return photoData;
		}	
		cursor.close();
		return new PhotoData("", "", "","", "", "");
	}

	// 按单号和类型查询最新照片
	public PhotoData find_danhao(String danhao,String leixing) {
		this.db = this.helper.getWritableDatabase();
		// Newest first by RiQi as text; ties fall to sid desc, and sid is the auto-assigned row
		// id, so the later insert wins.
		Cursor cursor = this.db.rawQuery("select DanHao,ShiBieMa,RiQi,LeiXing,ZhuangTai,Data from t_photodata where DanHao = ? and LeiXing = ? order by RiQi desc, sid desc", new String[] {
				danhao,leixing
		});
		while (cursor.moveToNext()) {
			PhotoData photoData = new PhotoData(cursor.getString(cursor.getColumnIndex("DanHao")), cursor.getString(cursor.getColumnIndex("ShiBieMa")),cursor.getString(cursor.getColumnIndex("RiQi")), cursor.getString(cursor.getColumnIndex("LeiXing")),cursor.getString(cursor.getColumnIndex("ZhuangTai")), cursor.getString(cursor.getColumnIndex("Data")));
			cursor.close();
			return photoData;
		}	
		cursor.close();
		return new PhotoData("", "", "","", "", "");
	}

	// 查询照片
	public PhotoData find_str(String shibiema) {
		this.db = this.helper.getWritableDatabase();
		Cursor cursor = this.db.rawQuery("select DanHao,ShiBieMa,RiQi,LeiXing,ZhuangTai,Data from t_photodata where ShiBieMa = ? ", new String[] {
				shibiema
		});
		while (cursor.moveToNext()) {
			PhotoData photoData = new PhotoData(cursor.getString(cursor.getColumnIndex("DanHao")), cursor.getString(cursor.getColumnIndex("ShiBieMa")),cursor.getString(cursor.getColumnIndex("RiQi")), cursor.getString(cursor.getColumnIndex("LeiXing")),cursor.getString(cursor.getColumnIndex("ZhuangTai")), cursor.getString(cursor.getColumnIndex("Data")));
			cursor.close();
			return photoData;
		}	
		cursor.close();
		return new PhotoData("", "", "","", "", "");
	}



	public List<PhotoData> getScrollData(String myzhuangtai) {
		List<PhotoData> photoList = new ArrayList<PhotoData>();
		this.db = this.helper.getWritableDatabase();
		// Leaves out the Data column, so each entry's Data is an empty string; a photo's data has
		// to be fetched with find_str.
		Cursor cursor = this.db.rawQuery("select DanHao,ShiBieMa,RiQi,LeiXing,ZhuangTai from t_photodata where ZhuangTai = ?",new String[] { 
				myzhuangtai
		});
		// Returns an empty list, not null, when no row has this ZhuangTai.
		while (cursor.moveToNext()) {
			photoList.add(new PhotoData(cursor.getString(cursor.getColumnIndex("DanHao")), cursor.getString(cursor.getColumnIndex("ShiBieMa")),cursor.getString(cursor.getColumnIndex("RiQi")), cursor.getString(cursor.getColumnIndex("LeiXing")),cursor.getString(cursor.getColumnIndex("ZhuangTai")), ""));
		}
		cursor.close();
		return photoList;
	}

}
