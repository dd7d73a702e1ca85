/*
 * Plain Serializable data holder for a user profile: id, name, sex, age, position, email, four
 * mobile numbers and a photo, all stored as strings. Because it is Serializable, a whole profile
 * can be passed through Java serialization.
 */
package com.hc.findlayer.entity;

import java.io.Serializable;

/** 用户信息 */
public class UserInfo implements Serializable {
	private String infoId;
	private String userName;
	private String sex;
	/**
	 * Age is stored as text, so comparing ages needs parsing.
	 */
	private String age;
	private String position;
	private String email;
	/**
	 * Four separate mobile fields rather than a list. Code that reads numbers must check each of
	 * mobile1 to mobile4, and any of them may be null.
	 */
	private String mobile1;
	private String mobile2;
	private String mobile3;
	private String mobile4;
	private String userFoto;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getMobile3() {
		return mobile3;
	}

	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}

	public String getMobile4() {
		return mobile4;
	}

	public void setMobile4(String mobile4) {
		this.mobile4 = mobile4;
	}

	public String getUserFoto() {
		return userFoto;
	}

	public void setUserFoto(String userFoto) {
		this.userFoto = userFoto;
	}
}
