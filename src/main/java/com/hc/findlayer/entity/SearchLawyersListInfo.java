/*
 * Plain data holder for one lawyer in a search result: a code, id, name, photo, work time, law
 * office, specialty text, distance and money. All are strings.
 */
package com.hc.findlayer.entity;

/** 律师列表信息 */
public class SearchLawyersListInfo {
	private String code;
	private String lawyerId;
	private String lawyerName;
	private String lawyerFoto;
	private String workTime;
	private String lawOffice;
	private String specialtyInfo;
	/**
	 * distance and money are strings, so any numeric sort or sum must parse them first, and a null
	 * or non-numeric value has to be handled at that point.
	 */
	private String distance;
	private String money;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getLawOffice() {
		return lawOffice;
	}

	public void setLawOffice(String lawOffice) {
		this.lawOffice = lawOffice;
	}

	public String getSpecialtyInfo() {
		return specialtyInfo;
	}

	public void setSpecialtyInfo(String specialtyInfo) {
		this.specialtyInfo = specialtyInfo;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
