/*
 * Plain data holder for one case record. Every field is a string with a getter and setter.
 * CaseAdapter shows its caseName and addTime in list rows. The class implements Serializable, so
 * an instance can be passed whole through Java serialization, for example in an Intent extra.
 */
package com.hc.findlayer.entity;

import java.io.Serializable;

/** 案例信息 */
public class CaseInfo implements Serializable {
	private String code;
	private String caseId;
	private String lawyerId;
	private String caseName;
	private String caseTypeId;
	private String caseFile;
	private String caseContent;
	/**
	 * Kept as text rather than a date type, so the list row shows it exactly as it was set, and
	 * any sorting by time must parse it first.
	 */
	private String addTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(String lawyerId) {
		this.lawyerId = lawyerId;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseTypeId() {
		return caseTypeId;
	}

	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}

	public String getCaseFile() {
		return caseFile;
	}

	public void setCaseFile(String caseFile) {
		this.caseFile = caseFile;
	}

	public String getCaseContent() {
		return caseContent;
	}

	public void setCaseContent(String caseContent) {
		this.caseContent = caseContent;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
