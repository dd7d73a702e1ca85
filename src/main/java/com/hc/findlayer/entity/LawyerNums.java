/*
 * Plain data holder for three integer counts: regNum, proNum and cityNum. Each one is 0 until it
 * is set.
 */
package com.hc.findlayer.entity;

/** 律师数量 */
public class LawyerNums {
	private int regNum;
	private int proNum;
	private int cityNum;

	public int getRegNum() {
		return regNum;
	}

	public void setRegNum(int regNum) {
		this.regNum = regNum;
	}

	public int getProNum() {
		return proNum;
	}

	public void setProNum(int proNum) {
		this.proNum = proNum;
	}

	public int getCityNum() {
		return cityNum;
	}

	public void setCityNum(int cityNum) {
		this.cityNum = cityNum;
	}
}
