/*
 * Plain data holder for a reply to a question. Besides its own reply id, text and add time, it
 * carries a questionId field and the replying lawyer's id, name and photo. All fields are strings.
 */
package com.hc.findlayer.entity;

/** 问题回复信息 */
public class QuestionReplyInfo {
	private String replyId;
	/**
	 * Holds a question id beside the reply's own id, so replies can be grouped by matching this
	 * value against QuestionInfo.getQuestionId.
	 */
	private String questionId;
	private String lawyerId;
	private String lawyerName;
	private String lawyerFoto;
	private String content;
	private String addTime;

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
