/*
 * Keeps the waiters in memory as one list, searched in order by login id; clearUsersData empties
 * that same list in place.
 */
package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserDataStore implements IUserDataStore {
	private final List<UserInfo> userInfos = new ArrayList<UserInfo>();

	@Override
	public List<UserInfo> getAllUserInfo() {
		// Returns the live list itself, so entries added to it are the store's entries.
		return userInfos;
	}

	@Override
	public UserInfo getUserInfo(String id) {
		for (UserInfo userInfo : userInfos) {
			if (userInfo.getId().equals(id))
				return userInfo;
		}
		return null;
	}

	public void clearUsersData() {
		userInfos.clear();
	}
}
