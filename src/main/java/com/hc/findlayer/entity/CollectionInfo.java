/*
 * Plain data holder for a saved lawyer record: the collect, user and lawyer ids, the lawyer's name
 * and photo, sex, age and positional id and title, plus an add time. CollectionAdapter reads the
 * name, sex, age and positional title for each row.
 */
package com.hc.findlayer.entity;

/** 收藏信息 */
public class CollectionInfo {
	private String code;
	private String collectId;
	private String userId;
	private String lawyerId;
	private String lawyerName;
	private String lawyerFoto;
	/**
	 * CollectionAdapter treats only the exact string "1" as male; every other value, including
	 * null, is drawn with the female marker.
	 */
	private String sex;
	/**
	 * A string, so CollectionAdapter appends 岁 to the text as set, without any numeric check.
	 */
	private String age;
	private String positionalId;
	private String positionalTitle;
	private String addTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(String lawyerId) {
		this.lawyerId = lawyerId;
	}

	public String getLawyerName() {
		return lawyerName;
	}

	public void setLawyerName(String lawyerName) {
		this.lawyerName = lawyerName;
	}

	public String getLawyerFoto() {
		return lawyerFoto;
	}

	public void setLawyerFoto(String lawyerFoto) {
		this.lawyerFoto = lawyerFoto;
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

	public String getPositionalId() {
		return positionalId;
	}

	public void setPositionalId(String positionalId) {
		this.positionalId = positionalId;
	}

	public String getPositionalTitle() {
		return positionalTitle;
	}

	public void setPositionalTitle(String positionalTitle) {
		this.positionalTitle = positionalTitle;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
