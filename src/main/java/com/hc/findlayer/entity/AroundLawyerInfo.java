/*
 * Plain data holder for a nearby lawyer: an id, name and law office as strings, plus a longitude
 * and latitude pair stored as doubles.
 */
package com.hc.findlayer.entity;

/** 附近律师信息 */
public class AroundLawyerInfo {
	private String lawyerId;
	private String lawyerName;
	private String lawOffice;
	/**
	 * The coordinates are primitive doubles, so an object whose position was never set reports 0.0
	 * and 0.0 rather than null.
	 */
	private double longitude;
	private double latitude;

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

	public String getLawOffice() {
		return lawOffice;
	}

	public void setLawOffice(String lawOffice) {
		this.lawOffice = lawOffice;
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
}
