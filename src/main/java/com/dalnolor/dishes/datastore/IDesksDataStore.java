/*
 * Declares a store of desk, room and reason records kept under string ids, with methods to add,
 * list and clear them; rooms and reasons have no single-record lookup.
 */
package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.ReasonInfo;
import com.dalnolor.dishes.vo.RoomInfo;

import java.util.List;

public interface IDesksDataStore {

	List<DeskInfo> getAllDeskInfo();
	List<RoomInfo> getAllRoomInfo();
	DeskInfo getDeskInfo(String deskId);
	DeskInfo getDeskInfoByName(String code);
	/**
	 * Returns a list because several desks may share one code.
	 */
	List<DeskInfo> getDesksByQCode(String qCode);
	void clearDeskStats();
	void clearDesksData();
	void addDeskInfo(String deskId, DeskInfo deskInfo);
	void addRoomInfo(String roomId,RoomInfo roomInfo);
	void addReasonInfo(String id ,ReasonInfo infoList);
	List<ReasonInfo> getAllReasonInfo();

}
