/*
 * Plain data holder for a comment on a lawyer. It has the commenter's id, name and photo, the
 * comment text, add time and status, plus a reply text and reply time held alongside the comment's
 * own content and add time. All fields are strings.
 */
package com.hc.findlayer.entity;

/** 评论信息 */
public class DiscussInfo {
	private String commentId;
	private String lawyerId;
	private String userId;
	private String userName;
	private String userFoto;
	private String content;
	private String addTime;
	/**
	 * A free string. No value of it is checked anywhere in the code shown, so its meaning depends
	 * on whatever sets it.
	 */
	private String status;
	/**
	 * replyContent and replyAddTime are separate from content and addTime, so a comment and its
	 * reply each keep their own text and time.
	 */
	private String replyContent;
	private String replyAddTime;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(String lawyerId) {
		this.lawyerId = lawyerId;
	}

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

	public String getUserFoto() {
		return userFoto;
	}

	public void setUserFoto(String userFoto) {
		this.userFoto = userFoto;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyAddTime() {
		return replyAddTime;
	}

	public void setReplyAddTime(String replyAddTime) {
		this.replyAddTime = replyAddTime;
	}
}
