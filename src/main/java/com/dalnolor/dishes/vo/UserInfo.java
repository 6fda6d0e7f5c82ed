/*
 * Holds a login's id, name and typed password. Every field has a setter, so one instance can be
 * refilled in place rather than rebuilt.
 */
package com.dalnolor.dishes.vo;

/**
 * 用户 (a waiter). The password is only what was typed at login; the server checks it.
 */
public class UserInfo {
	private String id;
	private String name;
	private String mPassword;

	public UserInfo(String id, String name, String password) {
		this.id = id;
		this.name = name;
		this.mPassword = password;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String password) {
		this.mPassword = password;
	}
}
