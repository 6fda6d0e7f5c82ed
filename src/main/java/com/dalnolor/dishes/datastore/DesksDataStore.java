/*
 * Keeps rooms, desks and reasons in memory, each in a map keyed by id, and answers lookups over
 * them. Adds keep the first entry stored for an id, and the getAll methods copy the values into
 * new lists in ascending key order. Desk search matches a query against a desk's name, its code,
 * or a string of initial letters built from the name by String2Alpha, Char2Alpha, match and
 * gbValue. Those last methods place each character's two-byte GB2312 value within the sorted
 * boundary table.
 */
package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.ReasonInfo;
import com.dalnolor.dishes.vo.RoomInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class DesksDataStore implements IDesksDataStore{
	private TreeMap<String,RoomInfo> roomInfoList = null;
	
	private TreeMap<String,DeskInfo> deskInfoList = null;
	
	private TreeMap<String, ReasonInfo> reasonInfoList = null;
	
	/**
	 * Reused result list for getDesksByQCode: each call clears and refills it, so a list returned
	 * earlier changes with the next search.
	 */
	private List<DeskInfo> qCodeDesks = null;
	
	public DesksDataStore(){
		roomInfoList = new TreeMap<String, RoomInfo>();
		deskInfoList = new TreeMap<String, DeskInfo>();
		reasonInfoList = new TreeMap<String, ReasonInfo>();
		qCodeDesks = new ArrayList<DeskInfo>();
	}
	@Override
	public DeskInfo getDeskInfo(String deskId) {
		DeskInfo deskInfo = null;
		if(deskInfoList.containsKey(deskId)){
			deskInfo = deskInfoList.get(deskId);
		}
		return deskInfo;
	}
	@Override
	public void addRoomInfo(String roomId, RoomInfo room) {
		// A second add with an existing id is ignored, so the first room stays.
		if(!roomInfoList.containsKey(roomId))
		{
			roomInfoList.put(roomId, room);
		}
	}
	@Override
	public void addDeskInfo(String deskId, DeskInfo desk) {
		if(!deskInfoList.containsKey(deskId)){
			deskInfoList.put(deskId, desk);
		}		
	}
	@Override
	public List<RoomInfo> getAllRoomInfo() {
		ArrayList<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
		Collection<RoomInfo> rooms = roomInfoList.values(); 
		for(RoomInfo value:rooms){
			roomInfos.add(value);
		}
		return roomInfos;
	}
	@Override
	public List<DeskInfo> getAllDeskInfo() {
		ArrayList<DeskInfo> deskInfos = new ArrayList<DeskInfo>();
		Collection<DeskInfo> desks = deskInfoList.values();
		for(DeskInfo value:desks){
			deskInfos.add(value);
		}
		return deskInfos;
	}
	@Override
	public List<ReasonInfo> getAllReasonInfo() {
		ArrayList<ReasonInfo> reasonInfos = new ArrayList<ReasonInfo>();
		Collection<ReasonInfo> reasons = reasonInfoList.values();
		for(ReasonInfo value:reasons){
			reasonInfos.add(value);
		}
		return reasonInfos;
	}
	@Override
	public void addReasonInfo(String Id, ReasonInfo reason) {
		if(!reasonInfoList.containsKey(Id)){
			reasonInfoList.put(Id, reason);
		}
	}
	@Override
	public void clearDesksData() {
		roomInfoList.clear();
		deskInfoList.clear();
		reasonInfoList.clear();
	}
	@Override
	public void clearDeskStats() {

		Collection<DeskInfo> desks =deskInfoList.values(); 
		
		for(DeskInfo value:desks){
			// Desks without detail info are skipped. The others are reset to empty with a blank
			// consume id and name, while the desk records themselves stay in the map.
			if(value.deskDetailInfo != null){
				value.deskDetailInfo.setmDeskState(DeskDetailInfo.DeskState.DESKSTATE_EMPTY);
				value.deskDetailInfo.setmConsumeId("");
				value.deskDetailInfo.setmResName("");
			}
		}

	}
	
	@Override
	public DeskInfo getDeskInfoByName(String deskName) {
		Collection<DeskInfo> desks =deskInfoList.values(); 
		for(DeskInfo value:desks){
			// Returns the first desk with this name in ascending id order, or null if none
			// matches.
			if(value.getName().equals(deskName)){
				return value;
			}
		}
		return null;
	}
	
	@Override
	public List<DeskInfo> getDesksByQCode(String QCode) {
		qCodeDesks.clear();
		for (Iterator<DeskInfo> it = deskInfoList.values().iterator(); it
				.hasNext();) {
			DeskInfo comp = it.next();
			// Matching is a case-sensitive substring test. The initials string is upper case for
			// letters, so a lower-case query can only match through the name or the code.
			boolean isName = comp.getName().contains(QCode);
			boolean iscode = comp.getCode().contains(QCode);
			String getPY = String2Alpha(comp.getName());
			boolean isPY =getPY.contains(QCode);
			if(isName || iscode || isPY){
				qCodeDesks.add(comp);
			}
		}
		return qCodeDesks;
	}
	
	private static final char[] alphatable = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
        'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
        'V', 'W', 'X', 'Y', 'Z' };

	/**
	 * Holds ascending lower bounds, one per index. An index whose value equals the next one has an
	 * empty range, and table[26] is the inclusive upper end of the last range.
	 */
	private static final int[] table = new int[27];

	static {
		table[0] = 45217;
		table[1] = 45253;
		table[2] = 45761;
		table[3] = 46318;
		table[4] = 46826;
		table[5] = 47010;
		table[6] = 47297;
		table[7] = 47614;
		table[8] = 47614;
		table[9] = 48119;
		table[10] = 49062;
		table[11] = 49324;
		table[12] = 49896;
		table[13] = 50371;
		table[14] = 50614;
		table[15] = 50622;
		table[16] = 50906;
		table[17] = 51387;
		table[18] = 51446;
		table[19] = 52218;
		table[20] = 52218;
		table[21] = 52218;
		table[22] = 52698;
		table[23] = 52980;
		table[24] = 53689;
		table[25] = 54481;
		table[26] = 55289;
	}

	// Maps a character to its upper-case initial letter, using GB2312 code ranges for Chinese characters
	public char Char2Alpha(char ch) {
		if (ch >= 'a' && ch <= 'z')
			return (char) (ch - 'a' + 'A');
		if (ch >= 'A' && ch <= 'Z')
			return ch;

		int gb = gbValue(ch);

		// gbValue returns 0 for single-byte characters and 42 when encoding fails. Both are below
		// table[0], so such characters come back unchanged.
		if (gb < table[0])
			return ch;
		
		int i;
		// Example: gb 45300 fails index 0 because it is not below table[1]=45253. It matches index
		// 1, since 45253 <= 45300 < 45761, giving 'B'.
		for (i = 0; i < 26; i++) {
			if (match(i, gb)) {
				break;
			}
		}

		if (i >= 26)
			return ch;
		else
			return alphatable[i];
	}

	public String String2Alpha(String SourceStr) {
		String Result = "";
		int i;
		try {
			int StrLength = SourceStr.length();
			for (i = 0; i < StrLength; i++) {
				Result += Char2Alpha(SourceStr.charAt(i));
			}
		} catch (Exception e) {
			// A null source string ends here through the caught exception, yielding a single space
			// rather than null.
			Result = " ";
		}
		return Result;
	}

	private boolean match(int i, int gb) {
		if (gb < table[i])
			return false;
		int j = i + 1;

		// Skips the following entries equal to table[i], so the range ends at the next larger
		// boundary. For example, for i=7, table[8] equals table[7], so j becomes 9 and the range
		// runs from 47614 to just below 48119.
		while (j < 26 && (table[j] == table[i]))
			j++;
		if (j == 26)
			return gb <= table[j];
		else
			return gb < table[j];
	}

	private static int gbValue(char ch) {
		String str = new String();
		str += ch;
		try {
			byte[] bytes = str.getBytes("GB2312");
			if (bytes.length < 2)
				return 0;
			// Uses the first byte as the high 8 bits and the second as the low 8, masking each so
			// that negative bytes don't sign-extend.
			return (bytes[0] << 8 & 0xff00) + (bytes[1] & 0xff);
		} catch (Exception e) {
			return 42;
		}
	}
	
}
