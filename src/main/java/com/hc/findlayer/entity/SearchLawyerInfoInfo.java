/*
 * Data holder for one lawyer's full profile: identity, contact, practice details, four licence
 * image slots, map position, location text, counts and bank details. Each field has a plain getter
 * and setter with no checks or conversion. Values come back exactly as set, and unset ones read as
 * null, or 0.0 for the two coordinates.
 */
package com.hc.findlayer.entity;

/** 律师详细资料 */
public class SearchLawyerInfoInfo {
	private String infoId;
	private String lawyerId;
	private String lawyerName;
	private String lawyerFoto;
	private String mobilePhone;
	private String sex;
	/**
	 * Age and work time are kept as strings, so nothing here parses or range-checks them; a caller
	 * doing arithmetic must convert them first.
	 */
	private String age;
	private String workTime;
	private String lawOffice;
	private String introduction;
	/**
	 * Four fixed slots hold the licence image paths; an unused slot stays null.
	 */
	private String licenseImage1;
	private String licenseImage2;
	private String licenseImage3;
	private String licenseImage4;
	/**
	 * Longitude and latitude are the only numeric fields. Both are doubles that read 0.0 if never
	 * set, while the String fields read null.
	 */
	private double longitude;
	private double latitude;
	private String specialtyInfo;
	private String cfId;
	private String cfName;
	/**
	 * Province, city and address are separate strings; nothing here joins them or checks them
	 * against the coordinates.
	 */
	private String province;
	private String city;
	private String address;
	private String consultation;
	/**
	 * The case and comment counts are text, so "12" stays "12", and an empty or non-numeric value
	 * is kept as it is.
	 */
	private String caseNum;
	private String commentNum;
	/**
	 * Bank name and account number are plain strings, and the getters return them unmasked.
	 */
	private String bank;
	private String bankAccountNumber;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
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

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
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

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getLicenseImage1() {
		return licenseImage1;
	}

	public void setLicenseImage1(String licenseImage1) {
		this.licenseImage1 = licenseImage1;
	}

	public String getLicenseImage2() {
		return licenseImage2;
	}

	public void setLicenseImage2(String licenseImage2) {
		this.licenseImage2 = licenseImage2;
	}

	public String getLicenseImage3() {
		return licenseImage3;
	}

	public void setLicenseImage3(String licenseImage3) {
		this.licenseImage3 = licenseImage3;
	}

	public String getLicenseImage4() {
		return licenseImage4;
	}

	public void setLicenseImage4(String licenseImage4) {
		this.licenseImage4 = licenseImage4;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getSpecialtyInfo() {
		return specialtyInfo;
	}

	public void setSpecialtyInfo(String specialtyInfo) {
		this.specialtyInfo = specialtyInfo;
	}

	public String getCfId() {
		return cfId;
	}

	public void setCfId(String cfId) {
		this.cfId = cfId;
	}

	public String getCfName() {
		return cfName;
	}

	public void setCfName(String cfName) {
		this.cfName = cfName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsultation() {
		return consultation;
	}

	public void setConsultation(String consultation) {
		this.consultation = consultation;
	}

	public String getCaseNum() {
		return caseNum;
	}

	public void setCaseNum(String caseNum) {
		this.caseNum = caseNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public void setBankAccountNumber(String bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}
}
