/*
 * Mutable holder for one t_photodata row; PhotoDataDAO fills it from a cursor and binds its six
 * fields as insert parameters.
 */
package com.galdeno;

public class PhotoData {

	private String DanHao;
	private String ShiBieMa;
	private String RiQi;
	private String LeiXing;
	private String ZhuangTai;
	/**
	 * getScrollData sets this to an empty string because its query does not select the Data
	 * column.
	 */
	private String Data;

	/**
	 * Starts every field as an empty string, so getters never return null on a default instance.
	 */
	public PhotoData() {
		this.DanHao = "";
		this.ShiBieMa = "";
		this.RiQi = "";
		this.LeiXing = "";
		this.Data = "";
		this.ZhuangTai = "";
	}

	/**
	 * Argument order is danhao, shibiema, riqi, leixing, zhuangtai, data, matching PhotoDataDAO's
	 * select lists; all are String, so a swapped pair compiles and silently mixes fields.
	 */
	public PhotoData(String danhao,String shibiema,String riqi,String leixing,String zhuangtai, String data) {
		this.DanHao = danhao;
		this.ShiBieMa = shibiema;
		this.RiQi = riqi;
		this.LeiXing = leixing;
		this.Data = data;
		this.ZhuangTai = zhuangtai;
	}

	public String getDanHao() {
		return DanHao;
	}

	public void setDanHao(String danHao) {
		this.DanHao = danHao;
	}

	public String getShiBieMa() {
		return ShiBieMa;
	}

	public void setShiBieMa(String shiBieMa) {
		this.ShiBieMa = shiBieMa;
	}

	public String getRiQi() {
		return RiQi;
	}

	public void setRiQi(String riQi) {
		this.RiQi = riQi;
	}

	public String getLeiXing() {
		return LeiXing;
	}

	public void setLeiXing(String leiXing) {
		this.LeiXing = leiXing;
	}

	public String getZhuangTai() {
		return ZhuangTai;
	}

	public void setZhuangTai(String zhuangtai) {
		this.ZhuangTai = zhuangtai;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		this.Data = data;
	}

}
