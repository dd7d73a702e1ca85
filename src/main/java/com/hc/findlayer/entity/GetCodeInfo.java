/*
 * Plain holder for the result of a code request: a numeric result code plus code, tag and time
 * strings, each read and written through its own getter and setter.
 */
package com.hc.findlayer.entity;

/** 验证码信息 */
public class GetCodeInfo {
	private int resultCode;
	private String code;
	private String tag;
	private String time;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
