/*
 * Plain data holder for a logged-in user: id, name, mobile phone, status, tag and photo, all as
 * strings.
 */
package com.hc.findlayer.entity;

/** 登录信息 */
public class LoginInfo {
	private String userId;
	private String userName;
	private String mobilePhone;
	/**
	 * status and tag are free strings. Nothing in the code shown gives them fixed values.
	 */
	private String status;
	private String tag;
	private String userFoto;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUserFoto() {
		return userFoto;
	}

	public void setUserFoto(String userFoto) {
		this.userFoto = userFoto;
	}
}
