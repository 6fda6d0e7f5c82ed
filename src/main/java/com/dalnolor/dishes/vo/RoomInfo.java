/*
 * Holds a room's id and display name, set once by the constructor and only read afterwards.
 */
package com.dalnolor.dishes.vo;

/**
 * 房间 (a dining room that holds desks).
 */
public class RoomInfo {
	private String mId;
	private String mName;

	public RoomInfo(String id, String name) {
		this.mId = id;
		this.mName = name;
	}

	public String getmId() {
		return mId;
	}

	public String getmName() {
		return mName;
	}
}
