/*
 * Plain Serializable data holder for a city entry: an int id, a name, a level, a parent id and a
 * display order. Apart from the id, all values are strings.
 */
package com.hc.findlayer.entity;

import java.io.Serializable;

/** 城市信息 */
public class CityTebInfo implements Serializable {
	/**
	 * A primitive int, so it is 0 when never set, whereas the string fields stay null.
	 */
	private int id;
	private String name;
	private String level;
	private String parent_id;
	private String displayorder;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}
}
