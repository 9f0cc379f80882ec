/*
 * Holds one key/value row of t_system, with CanShu as the key and Zhi as its text value;
 * MesystemDAO builds and returns these.
 */
package com.galdeno;

/**
 * @Description: 系统变量类
 */
public class Mesystem {
	
	private String CanShu; //参数
	private String Zhi;	//值

	/**
	 * Leaves both fields null, unlike the empty strings find_str returns on a miss.
	 */
	public Mesystem() {
		
	}

	public Mesystem(String canShu, String zhi) {
		this.CanShu = canShu;
		this.Zhi = zhi;
	}

	public String getCanShu() {
		return CanShu;
	}

	public void setCanShu(String canShu) {
		this.CanShu = canShu;
	}

	public String getZhi() {
		return Zhi;
	}

	public void setZhi(String zhi) {
		this.Zhi = zhi;
	}

	@Override
	public String toString() {
		return "CanShu=" + CanShu + ";Zhi=" + Zhi;
	}
	
	
}
