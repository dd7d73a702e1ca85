/*
 * Plain data holder for one question: a code, question id, name and type id, content, the asking
 * user's id and an add time, all strings. QuestionAdapter shows the name, add time and content in
 * each list row.
 */
package com.hc.findlayer.entity;

/** 问题信息 */
public class QuestionInfo {
	private String code;
	private String questionId;
	private String questionName;
	private String questionTypeId;
	private String content;
	private String userId;
	/**
	 * Held as text and shown unchanged by QuestionAdapter, so its format is whatever the setter
	 * received.
	 */
	private String addTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public String getQuestionTypeId() {
		return questionTypeId;
	}

	public void setQuestionTypeId(String questionTypeId) {
		this.questionTypeId = questionTypeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
