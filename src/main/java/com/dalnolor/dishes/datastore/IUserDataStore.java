/*
 * Declares lookup of waiters by login id, either all of them or one.
 */
package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.vo.UserInfo;

import java.util.List;

/**
 * The waiters. Passwords are checked by the server, not here.
 */
public interface IUserDataStore {
	List<UserInfo> getAllUserInfo();
	/**
	 * Returns null for an unknown login id.
	 */
	UserInfo getUserInfo(String id);
}
