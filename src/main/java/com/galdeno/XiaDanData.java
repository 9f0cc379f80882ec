/*
 * Mutable holder for one t_xiadanjilu row, with eighteen String fields that XiaDanDataDAO binds
 * into its insert and reads back from a cursor. Every value, including the size and weight fields,
 * is kept as text, so no parsing or unit handling happens here.
 */
package com.galdeno;

public class XiaDanData {

	private String JiJianRenName;
	private String JiJianRenPhone;
	private String JiJianRenAddress;
	private String ShouJianRenName;
	private String ShouJianRenPhone;
	private String ShouJianRenAddress;
	private String WuPingName;
	/**
	 * Maps to a varchar(20) column, the narrowest in the table; SQLite does not enforce varchar
	 * lengths, so longer text is still stored.
	 */
	private String ZhongLaing;
	private String TiJi;
	private String QiWangTime;
	private String LiuYan;
	private String ShiBiaoID;
	/**
	 * XiaDanDataDAO.detele removes rows by this value, so it serves as the record's delete key.
	 */
	private String DingDanHao;
	private String RiQi;
	/**
	 * Stored and read back on its own; nothing here derives it from DingDanHao or the reverse.
	 */
	private String DanHao;
	/**
	 * Chang, Kuang and Gao each map to their own column as text like TiJi; nothing here computes
	 * one from the others.
	 */
	private String Chang;
	private String Kuang;
	private String Gao;



	/**
	 * Sets every field to an empty string, so a default instance inserts empty strings rather than
	 * NULLs.
	 */
	public XiaDanData() {
		this.JiJianRenName = "";
		this.JiJianRenPhone = "";
		this.JiJianRenAddress = "";
		this.ShouJianRenName = "";
		this.ShouJianRenPhone = "";
		this.ShouJianRenAddress = "";
		this.WuPingName = "";
		this.ZhongLaing = "";
		this.TiJi = "";
		this.QiWangTime = "";
		this.LiuYan = "";
		this.ShiBiaoID = "";
		this.DingDanHao = "";
		this.RiQi = "";
		this.DanHao = "";
		this.Chang = "";
		this.Kuang = "";
		this.Gao = "";
	}

	/**
	 * Parameters follow the table's column order (RiQi, ShiBiaoID, DingDanHao, the JiJianRen and
	 * ShouJianRen triples, WuPingName to LiuYan, then DanHao, Chang, Kuang, Gao), not the field
	 * declaration order; XiaDanDataDAO.getScrollData passes cursor values in this order, and since
	 * all eighteen are String, a misplaced argument compiles and silently shifts data.
	 */
	public XiaDanData(String riqi, String shibiaoid,
			String dingdanhao, String jijianrenname,String  jijianrenphone, String jijianrenaddress,
			String shoujianrenname, String shoujianrenphone, String shoujianrenaddress,
			String wupingname,String zhonglaing, String tiji,String  qiwangtime, String liuyan,String danhao,String chang,String kuang,String gao) {
		this.RiQi = riqi;
		this.ShiBiaoID = shibiaoid;
		this.DingDanHao = dingdanhao;
		this.JiJianRenName = jijianrenname;
		this.JiJianRenPhone = jijianrenphone;
		this.JiJianRenAddress = jijianrenaddress;
		this.ShouJianRenName = shoujianrenname;
		this.ShouJianRenPhone = shoujianrenphone;
		this.ShouJianRenAddress = shoujianrenaddress;
		this.WuPingName = wupingname;
		this.ZhongLaing = zhonglaing;
		this.TiJi = tiji;
		this.QiWangTime = qiwangtime;
		this.LiuYan = liuyan;
		this.DanHao = danhao;
		this.Chang = chang;
		this.Kuang = kuang;
		this.Gao = gao;

	}

	public String getDanHao() {
		return DanHao;
	}

	/**
	 * Setters store the argument as given, null included, and XiaDanDataDAO.add writes it
	 * unchanged.
	 */
	public void setDanHao(String danhao) {
		this.DanHao = danhao;
	}

	public String getChang() {
		return Chang;
	}

	public void setChang(String chang) {
		this.Chang = chang;
	}

	public String getKuang() {
		return Kuang;
	}

	public void setKuang(String kuang) {
		this.Kuang = kuang;
	}

	public String getGao() {
		return Gao;
	}

	public void setGao(String gao) {
		this.Gao = gao;
	}


	public String getRiQi() {
		return RiQi;
	}

	public void setRiQi(String riqi) {
		this.RiQi = riqi;
	}

	public String getShiBiaoID() {
		return ShiBiaoID;
	}

	public void setShiBiaoID(String shibiaoid) {
		this.ShiBiaoID = shibiaoid;
	}

	public String getDingDanHao() {
		return DingDanHao;
	}

	public void setDingDanHao(String dingdanhao) {
		this.DingDanHao = dingdanhao;
	}


	public String getJiJianRenName() {
		return JiJianRenName;
	}

	public void setJiJianRenName(String jijianrenname) {
		this.JiJianRenName = jijianrenname;
	}

	public String getJiJianRenPhone() {
		return JiJianRenPhone;
	}

	public void setJiJianRenPhone(String jijianrenphone) {
		this.JiJianRenPhone = jijianrenphone;
	}

	public String getJiJianRenAddress() {
		return JiJianRenAddress;
	}

	public void setJiJianRenAddress(String jijianrenaddress) {
		this.JiJianRenAddress = jijianrenaddress;
	}

	public String getShouJianRenName() {
		return ShouJianRenName;
	}

	public void setShouJianRenName(String shoujianrenname) {
		this.ShouJianRenName = shoujianrenname;
	}

	public String getShouJianRenPhone() {
		return ShouJianRenPhone;
	}

	public void setShouJianRenPhone(String shoujianrenphone) {
		this.ShouJianRenPhone = shoujianrenphone;
	}

	public String getShouJianRenAddress() {
		return ShouJianRenAddress;
	}

	public void setShouJianRenAddress(String shoujianrenaddress) {
		this.ShouJianRenAddress = shoujianrenaddress;
	}

	public String getWuPingName() {
		return WuPingName;
	}

	public void setWuPingName(String wupingname) {
		this.WuPingName = wupingname;
	}

	public String getZhongLaing() {
		return ZhongLaing;
	}

	public void setZhongLaing(String zhonglaing) {
		this.ZhongLaing = zhonglaing;
	}

	public String getTiJi() {
		return TiJi;
	}

	public void setTiJi(String tiji) {
		this.TiJi = tiji;
	}

	public String getQiWangTime() {
		return QiWangTime;
	}

	public void setQiWangTime(String qiwangtime) {
		this.QiWangTime = qiwangtime;
	}

	public String getLiuYan() {
		return LiuYan;
	}

	public void setLiuYan(String liuyan) {
		this.LiuYan = liuyan;
	}

}
