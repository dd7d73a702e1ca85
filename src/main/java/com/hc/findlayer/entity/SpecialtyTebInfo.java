/*
 * Plain data holder for a specialty entry with name, level, code and group fields. The getters and
 * setters repeat the underscore field names exactly, such as getPro_name.
 */
package com.hc.findlayer.entity;

/** 专业信息 */
public class SpecialtyTebInfo {
	private String pro_name;
	private String pro_leve;
	private String pro_code;
	private String pro_group;

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getPro_leve() {
		return pro_leve;
	}

	public void setPro_leve(String pro_leve) {
		this.pro_leve = pro_leve;
	}

	public String getPro_code() {
		return pro_code;
	}

	public void setPro_code(String pro_code) {
		this.pro_code = pro_code;
	}

	public String getPro_group() {
		return pro_group;
	}

	public void setPro_group(String pro_group) {
		this.pro_group = pro_group;
	}
}
