/*
 * Holds a reason's id, name and type, set once by the constructor and only read afterwards;
 * nothing here checks the type code.
 */
package com.dalnolor.dishes.vo;

/**
 * 原因. Type "02" marks the reasons for giving a dish free.
 */
public class ReasonInfo {
	private String mId;
	private String mName;
	private String mType;

	public ReasonInfo(String id, String name, String type) {
		this.mId = id;
		this.mName = name;
		this.mType = type;
	}

	public String getmId() {
		return mId;
	}

	public String getmName() {
		return mName;
	}

	public String getmType() {
		return mType;
	}
}
