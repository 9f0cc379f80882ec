/*
 * Writes and lists rows of t_xiadanjilu in the shared data.db. add inserts one XiaDanData as a new
 * row with no duplicate check, detele removes rows by DingDanHao, and getScrollData reads the
 * whole table back. Each method takes the database from the helper itself, so calls need no
 * particular order.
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

public class XiaDanDataDAO {
	private DBOpenHelper helper;
	private SQLiteDatabase db;

	public XiaDanDataDAO(Context context) {
		this.helper = new DBOpenHelper(context);

	}

	// 添加数据
	public void add(XiaDanData xiaDanData) {
		this.db = this.helper.getWritableDatabase();
		// Column list, placeholders and getters must stay in the same eighteen-column order; sid
		// is left out so SQLite assigns it.
		this.db.execSQL("insert into t_xiadanjilu(RiQi,ShiBiaoID,DingDanHao,JiJianRenName,JiJianRenPhone,JiJianRenAddress,ShouJianRenName,ShouJianRenPhone,ShouJianRenAddress,WuPingName,ZhongLaing,TiJi,QiWangTime,LiuYan,DanHao,Chang,Kuang,Gao) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {

				xiaDanData.getRiQi(), xiaDanData.getShiBiaoID(), xiaDanData.getDingDanHao(), xiaDanData.getJiJianRenName(),xiaDanData.getJiJianRenPhone(),xiaDanData.getJiJianRenAddress(),xiaDanData.getShouJianRenName(),xiaDanData.getShouJianRenPhone(),xiaDanData.getShouJianRenAddress(),xiaDanData.getWuPingName(),xiaDanData.getZhongLaing(),xiaDanData.getTiJi(),xiaDanData.getQiWangTime(),xiaDanData.getLiuYan(),xiaDanData.getDanHao(),xiaDanData.getChang(),xiaDanData.getKuang(),xiaDanData.getGao()});
	}

	/**
	 * Deletes every row with this DingDanHao, since add allows several.
	 */
	public void detele(String dingdanhao) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.execSQL("delete from t_xiadanjilu where DingDanHao = ? ", new String[] { dingdanhao });
	}

	public List<XiaDanData> getScrollData() {
		List<XiaDanData> xiaDanList = new ArrayList<XiaDanData>();
		this.db = this.helper.getWritableDatabase();
		// No where or order by, so all rows come back in whatever order SQLite yields; the bind
		// args are null because the query has no placeholders.
		Cursor cursor = this.db.rawQuery("select RiQi,ShiBiaoID,DingDanHao,JiJianRenName,JiJianRenPhone,JiJianRenAddress,ShouJianRenName,ShouJianRenPhone,ShouJianRenAddress,WuPingName,ZhongLaing,TiJi,QiWangTime,LiuYan,DanHao,Chang,Kuang,Gao from t_xiadanjilu ",null);
		// Columns are looked up by name and passed in the constructor's parameter order; an empty
		// table gives an empty list.
		while (cursor.moveToNext()) {
			xiaDanList.add(new XiaDanData(cursor.getString(cursor.getColumnIndex("RiQi")),cursor.getString(cursor.getColumnIndex("ShiBiaoID")),cursor.getString(cursor.getColumnIndex("DingDanHao")),
					cursor.getString(cursor.getColumnIndex("JiJianRenName")), cursor.getString(cursor.getColumnIndex("JiJianRenPhone")), cursor.getString(cursor.getColumnIndex("JiJianRenAddress")),
					cursor.getString(cursor.getColumnIndex("ShouJianRenName")), cursor.getString(cursor.getColumnIndex("ShouJianRenPhone")), cursor.getString(cursor.getColumnIndex("ShouJianRenAddress")),
					cursor.getString(cursor.getColumnIndex("WuPingName")), cursor.getString(cursor.getColumnIndex("ZhongLaing")),cursor.getString(cursor.getColumnIndex("TiJi")),cursor.getString(cursor.getColumnIndex("QiWangTime")),
					cursor.getString(cursor.getColumnIndex("LiuYan")),cursor.getString(cursor.getColumnIndex("DanHao")),cursor.getString(cursor.getColumnIndex("Chang")),cursor.getString(cursor.getColumnIndex("Kuang")),cursor.getString(cursor.getColumnIndex("Gao"))));
		}
		cursor.close();
		return xiaDanList;
	}

}
