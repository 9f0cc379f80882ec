/*
 * Reads and writes key/value rows of t_system in the shared data.db through find_str and Up_str.
 * find_str returns the first row for a key, or an empty Mesystem, and never null, so every getter
 * can call getZhi directly. Getters that pass through TextUtils.isEmpty turn a null or empty value
 * into a fixed fallback; the rest return the stored value as is. Each method takes the database
 * from the helper when it runs, so there is no required call order.
 */
package com.galdeno;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * @Description: 系统变量DAO
 */
public class MesystemDAO {
	/**
	 * Each DAO instance opens its own helper; db is overwritten by every query or write.
	 */
	private DBOpenHelper helper;
	private SQLiteDatabase db;

	public MesystemDAO(Context context) {
		this.helper = new DBOpenHelper(context);
	}
	//服务器IP
	public String Get_ServerIP(){
		Mesystem mm = find_str("ServerIP");
		// Only an empty or null stored value selects the built-in default URL; the seeded row is
		// non-empty, so this applies only once the value is cleared.
		if (TextUtils.isEmpty(mm.getZhi())) {
			return "http://203.0.113.20/bssp2021/Servicepda.php";
		} else {
			return mm.getZhi();
		}
	}
	//网店编号
	public String get_wangdiannumber(){
		Mesystem mm = find_str("wangdiannumber");
		if (TextUtils.isEmpty(mm.getZhi())) {
			return "";
		} else {
			return mm.getZhi();
		}
	}
	//业务员名称
	public String get_yewuyuanname(){
		Mesystem mm = find_str("yewuyuanname");
		if (TextUtils.isEmpty(mm.getZhi())) {
			return "";
		} else {
			return mm.getZhi();
		}
	}
	//网店名称
	public String get_wdname() {
		Mesystem mm = find_str("wangdianname");
		if (TextUtils.isEmpty(mm.getZhi())) {
			return "";
		} else {
			return mm.getZhi();
		}
	}
	//获取帐号
	public String get_accountnumber() {
		Mesystem mm = find_str("accountnumber");
		if (TextUtils.isEmpty(mm.getZhi())) {
			return "";
		} else {
			return mm.getZhi();
		}
	}
	//获取密码
	public String get_password() {
		Mesystem mm = find_str("password");
		// No empty check here; on a missing key find_str still supplies an empty string.
		return mm.getZhi();
	}
	//获取到件记数
	public String get_daojianjishu(){
		// daojianjishu is not among the keys seeded in DBOpenHelper.onCreate, as with the other
		// jishu keys below, so these return an empty string until the key is written with Up_str.
		Mesystem mm = find_str("daojianjishu");
		return mm.getZhi();
	}

	//获取临时照片
	public String get_TempImges(){
		Mesystem mm = find_str("TempImges");
		return mm.getZhi();
	}
	//获取签收记数
	public String get_qianshoujishu(){
		Mesystem mm = find_str("qianshoujishu");
		return mm.getZhi();
	}
	//获取真实帐号
	public String get_accountnumberloading(){
		Mesystem mm = find_str("accountnumberloading");
		if (TextUtils.isEmpty(mm.getZhi())) {
			return "";
		} else {
			return mm.getZhi();
		}
	}
	//获取派件记数
	public String get_paijianjishu(){
		Mesystem mm = find_str("paijianjishu");
		return mm.getZhi();
	}
	//获取转出记数
	public String get_zhuanchujishu(){
		Mesystem mm = find_str("zhuanchujishu");
		return mm.getZhi();
	}
	//获取发件记数
	public String get_fajianjishu(){
		Mesystem mm = find_str("fajianjishu");
		return mm.getZhi();
	}
	//获取揽收记数
	public String get_lanshoujishu(){
		Mesystem mm = find_str("lanshoujishu");
		return mm.getZhi();
	}
	//获取问题记数
	public String get_wentijishu(){
		Mesystem mm = find_str("wentijishu");
		return mm.getZhi();
	}

	//查询
	public Mesystem find_str(String canshu) {
		// getWritableDatabase also creates and seeds the tables on first use through
		// DBOpenHelper.onCreate.
		this.db = this.helper.getWritableDatabase();
		Cursor cursor = this.db.rawQuery("select CanShu, Zhi from t_system where CanShu = ?", new String[] { 
				canshu
		});
		// The body runs at most once and returns the first row; later rows with the same key are
		// ignored here.
		while (cursor.moveToNext()) {
			Mesystem mesystem = new Mesystem(cursor.getString(cursor.getColumnIndex("CanShu")),cursor.getString(cursor.getColumnIndex("Zhi")));
			cursor.close();
			return mesystem;
		}	
		cursor.close();
		return new Mesystem("", "");
	}
	//如果不存在就写入，否则更新
	public void Up_str(Mesystem mesystem){
		// A miss shows as an empty CanShu from find_str, which chooses insert over update.
		Mesystem mm = find_str(mesystem.getCanShu());
		if (TextUtils.isEmpty(mm.getCanShu())) {
			this.db = this.helper.getWritableDatabase();
			this.db.execSQL("insert into t_system (CanShu,Zhi) values (?,?)", new Object[] {
					mesystem.getCanShu(),mesystem.getZhi()
			});
		} else{
			this.db = this.helper.getWritableDatabase();
			// Updates every row with this key, so any duplicates all receive the new value.
			this.db.execSQL("update t_system set CanShu = ?,Zhi = ? where CanShu = ?", new Object[] {
					mesystem.getCanShu(), mesystem.getZhi(),mesystem.getCanShu()
			});
		}
	}
	
	//不存在就写入新行，否则覆盖
		public void Add_str(Mesystem mesystem){
			Mesystem mm = find_str(mesystem.getCanShu());
			// As in Up_str the test is on CanShu, so a seeded key whose value is still empty is
			// updated, not duplicated.
			if (TextUtils.isEmpty(mm.getCanShu())) {
				this.db = this.helper.getWritableDatabase();
				this.db.execSQL("insert into t_system (CanShu,Zhi) values (?,?)", new Object[] {
						mesystem.getCanShu(),mesystem.getZhi()
				});
			} else{
				this.db = this.helper.getWritableDatabase();
				this.db.execSQL("update t_system set CanShu = ?,Zhi = ? where CanShu = ?", new Object[] {
						mesystem.getCanShu(), mesystem.getZhi(),mesystem.getCanShu()
				});
			}
		}
	
	public void detele(String Canshu) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// Removes every row with this key.
		db.execSQL("delete from t_system where CanShu = ? ", new String[] { Canshu });
		
	}
	
	
}
