/*
 * Creates and opens the app's SQLite file through SQLiteOpenHelper. On the first
 * getWritableDatabase call from any of the three DAOs, onCreate builds t_system, t_xiadanjilu and
 * t_photodata, and seeds t_system with one row per setting. The schema is at version 1 and
 * onUpgrade does nothing, so edits to onCreate reach only devices whose database file does not
 * exist yet.
 */
package com.galdeno;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description: SQLite库操作类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Every DAO makes its own helper with this name, so all of them work on one shared file.
	 */
	private static final String DBNAME = "data.db"; 

    
	/**
	 * Raising this makes the framework run onUpgrade on existing files instead of onCreate.
	 */
	private static final int VERSION = 1; 
	
	public DBOpenHelper(Context context) { 
		super(context, DBNAME, null, VERSION); 
		
	} 

	@Override
	public void onCreate(SQLiteDatabase db) { 
		// 环境变量
		db.execSQL("create table t_system (sid integer primary key,CanShu varchar(50),Zhi TEXT)");
		// 下单记录
		db.execSQL("create table t_xiadanjilu (sid integer primary key,RiQi varchar(50),ShiBiaoID varchar(50),DingDanHao varchar(50),JiJianRenName varchar(50),JiJianRenPhone varchar(50),JiJianRenAddress varchar(200),ShouJianRenName varchar(50),ShouJianRenPhone varchar(50),ShouJianRenAddress varchar(200),WuPingName varchar(50),ZhongLaing varchar(20),TiJi varchar(50),QiWangTime varchar(100),LiuYan varchar(200),DanHao varchar(50),Chang varchar(50),Kuang varchar(50),Gao varchar(50))");

		// 照片数据
		db.execSQL("create table t_photodata (sid integer primary key,DanHao varchar(50),ShiBieMa varchar(50),RiQi varchar(50),LeiXing varchar(20),ZhuangTai varchar(20),Data TEXT)");
		// 初始化
		db.execSQL("insert into t_system(CanShu, Zhi) values('accountnumber', '')");//帐号
		db.execSQL("insert into t_system(CanShu, Zhi) values('wangdiannumber', '')");//网店编号
		db.execSQL("insert into t_system(CanShu, Zhi) values('wangdianname', '')");//网店名称
		db.execSQL("insert into t_system(CanShu, Zhi) values('yewuyuanname', '')");//业务员名称
		db.execSQL("insert into t_system(CanShu, Zhi) values('accountnumberloading', '')");//帐号真实
		db.execSQL("insert into t_system(CanShu, Zhi) values('password', '')");//密码
		db.execSQL("insert into t_system(CanShu, Zhi) values('shebeiName', '')");//设备名称
		db.execSQL("insert into t_system(CanShu, Zhi) values('shebeiAddress', '')");//设备地址
		// Switch settings start as the text '0', not a number, and are read back as strings.
		db.execSQL("insert into t_system(CanShu, Zhi) values('RepeatScanTips', '0')");//重复扫描提示
		db.execSQL("insert into t_system(CanShu, Zhi) values('DaoJianPhoto', '0')");//到件拍照
		db.execSQL("insert into t_system(CanShu, Zhi) values('QianShouPhoto', '0')");//签收拍照
		db.execSQL("insert into t_system(CanShu, Zhi) values('LanShouPhoto', '0')");//揽收拍照
		db.execSQL("insert into t_system(CanShu, Zhi) values('FaJianPhoto', '0')");//发件拍照
		db.execSQL("insert into t_system(CanShu, Zhi) values('PianJianPhoto', '0')");
		db.execSQL("insert into t_system(CanShu, Zhi) values('ZhuanChuPhoto', '0')");//转出拍照
		db.execSQL("insert into t_system(CanShu, Zhi) values('WenTiPhoto', '0')");//问题拍照
		db.execSQL("insert into t_system(CanShu, Zhi) values('ImgTimerUp', '0')");// 照片自动上传
		db.execSQL("insert into t_system(CanShu, Zhi) values('QianShouJinETS', '0')");// 签收减ETS
		db.execSQL("insert into t_system(CanShu, Zhi) values('TempImges', '')");// 照片
		// MesystemDAO.Get_ServerIP reads this row and uses its own fallback only when the value is
		// empty.
		db.execSQL("insert into t_system(CanShu, Zhi) values('ServerIP', 'http://203.0.113.10/2024/bssp/Servicepda.php')");// 服务器IP

	} 

	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	} 
}
