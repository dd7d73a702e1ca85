/*
 * Plain data holder for an app version record: an int id, a version name, a numeric version code
 * stored as a double, a date string and an int platform value.
 */
package com.hc.findlayer.entity;

/** 版本信息 */
public class VersionInfo {
	private int id;
	private String appVerName;
	/**
	 * A double rather than text, so two versions can be compared with < or >. appVerName is
	 * separate text for display.
	 */
	private double appVercde;
	private String appCdate;
	private int appPlt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppVerName() {
		return appVerName;
	}

	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}

	public double getAppVercde() {
		return appVercde;
	}

	public void setAppVercde(double appVercde) {
		this.appVercde = appVercde;
	}

	public String getAppCdate() {
		return appCdate;
	}

	public void setAppCdate(String appCdate) {
		this.appCdate = appCdate;
	}

	public int getAppPlt() {
		return appPlt;
	}

	public void setAppPlt(int appPlt) {
		this.appPlt = appPlt;
	}
}
