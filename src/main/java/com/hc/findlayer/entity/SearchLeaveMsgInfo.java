/*
 * Plain data holder for one message entry: reply id, message id, content, add time and a send
 * type, all strings.
 */
package com.hc.findlayer.entity;

/** 留言信息 */
public class SearchLeaveMsgInfo {
	private String replyId;
	private String msgId;
	private String content;
	private String addTime;
	/**
	 * A free string with no fixed set of values in the code shown. Any check against it must
	 * compare the exact text.
	 */
	private String sendType;

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}
}
