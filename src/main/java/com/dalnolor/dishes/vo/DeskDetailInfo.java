/*
 * Holds one table's seating and order state and its list of ordered dishes, and keeps unconfirmed
 * dishes in a per-table file so they can be reloaded. saveOrders2disk writes only dishes in the
 * unconfirmed state as JSON to orders<Id>.dsk under Constants.DISHES_DATA_PATH, or deletes that
 * file when none remain. recoverOrdersfromfile reads the file back and appends rebuilt
 * DeskDishInfo objects to the list. setmDishCount and clearDeskOrders both trigger a save, and
 * getTotlePrice recounts mDishCount while it sums prices.
 */
package com.dalnolor.dishes.vo;

import android.text.TextUtils;
import android.util.Log;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.datastore.DataStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeskDetailInfo implements Serializable {
	
	
	private String Id;
	private String mConsumeId;
	private String mDeskState;
	private int mClientNum;
	private String mWaiterID;
	private String mResName;
	private String mBeginTime;
	private String mOrderTime;
	private int mDishCount;
	private ArrayList<DeskDishInfo> mDeskDishInfos;
	/**
	 * Initialised here so the nine-argument constructor, which does not set it, still starts with
	 * an empty list.
	 */
	private ArrayList<DeskDishInfo> mDeletedDishInfos = new ArrayList<DeskDishInfo>();
	private float payFor;
	
	private String mTel;
	
	public float getPayFor() {
		return payFor;
	}

	public void setPayFor(float payFor) {
		this.payFor = payFor;
	}

	public String getmTel() {
		return mTel;
	}

	public void setmTel(String mTel) {
		this.mTel = mTel;
	}

	public void setmDeletedDishInfos(ArrayList<DeskDishInfo> mDeletedDishInfos) {
		this.mDeletedDishInfos = mDeletedDishInfos;
	}

	/**
	 * Only this constructor sets mOrderTime and mTel; the other leaves them null.
	 */
	public DeskDetailInfo(String _id, String consumeid, int clientnum, String deskstate, String waiterid, String resname, String entertime, int dishcount, String ordertime,String tel){
		this.Id=_id;
		this.mConsumeId = consumeid;
		this.mClientNum = clientnum;
		this.mDeskState=deskstate;
		this.mWaiterID=waiterid;
		this.mResName=resname;
		this.mBeginTime=entertime;
		this.mDishCount = dishcount;
		this.mDeskDishInfos = new ArrayList<DeskDishInfo>();
		this.mDeletedDishInfos = new ArrayList<DeskDishInfo>();
		this.mOrderTime = ordertime;
		this.mTel = tel;
	}
	/**
	 * Stores the caller's list itself, so later changes made through either reference show in
	 * both.
	 */
	public DeskDetailInfo(String _id, String consumeid, int clientnum, String deskstate, String waiterid, String resname, String entertime, int dishcount,ArrayList<DeskDishInfo> DeskDishInfos){
		this.Id=_id;
		this.mConsumeId = consumeid;
		this.mClientNum = clientnum;
		this.mDeskState=deskstate;
		this.mWaiterID=waiterid;
		this.mResName=resname;
		this.mBeginTime=entertime;
		this.mDishCount = dishcount;
		this.mDeskDishInfos = DeskDishInfos;
	}

	public String getmOrderTime() {
		return mOrderTime;
	}

	public void setmOrderTime(String mOrderTime) {
		this.mOrderTime = mOrderTime;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getmConsumeId() {
		return mConsumeId;
	}

	public void setmConsumeId(String mConsumeId) {
		this.mConsumeId = mConsumeId;
	}

	public String getmDeskState() {
		return mDeskState;
	}

	public void setmDeskState(String mDeskState) {
		this.mDeskState = mDeskState;
	}

	public int getmClientNum() {
		return mClientNum;
	}

	public void setmClientNum(int mClientNum) {
		this.mClientNum = mClientNum;
	}

	public String getmWaiterID() {
		return mWaiterID;
	}

	public void setmWaiterID(String mWaiterID) {
		this.mWaiterID = mWaiterID;
	}

	public String getmResName() {
		return mResName;
	}

	public void setmResName(String mResName) {
		this.mResName = mResName;
	}

	public String getmBeginTime() {
		return mBeginTime;
	}

	public void setmBeginTime(String mBeginTime) {
		this.mBeginTime = mBeginTime;
	}

	public int getmDishCount() {
		return mDishCount;
	}

	/**
	 * Every count change also rewrites or deletes the saved order file.
	 */
	public void setmDishCount(int mDishCount) {
		this.mDishCount = mDishCount;
		saveOrders2disk();
	}

	public ArrayList<DeskDishInfo> getmDeskDishInfos() {
		return mDeskDishInfos;
	}

	public void setmDeskDishInfos(ArrayList<DeskDishInfo> mDeskDishInfos) {
		this.mDeskDishInfos = mDeskDishInfos;
	}
	/**
	 * Before one set is taken off a set meal line, the dishes that follow it keep their share per
	 * set, so 4 for 2 sets become 2 for 1. The line's own count is left to the caller.
	 */
	public void lowerSetMealDishes(DeskDishInfo setMeal) {
		// Only the run of package-dish lines directly after setMeal changes, and the scan stops at
		// the first line that is not one. For example, with 3 sets a dish at 6 becomes 6/3*2 = 4,
		// and with 1 set the dishes drop to 0.
		float count = setMeal.getmCount();
		for (int i = mDeskDishInfos.indexOf(setMeal) + 1; i < mDeskDishInfos.size()
				&& mDeskDishInfos.get(i).ismIsPackageDish(); i++) {
			mDeskDishInfos.get(i).setmCount(mDeskDishInfos.get(i).getmCount() / count * (count - 1));
		}
	}

	public ArrayList<DeskDishInfo> getmDeletedDishInfos() {
		return this.mDeletedDishInfos;
	}

	/**
	 * Recomputes mDishCount from zero as a side effect. Package-dish lines add to the count but
	 * not the price, package lines add price but not count, and ordinary lines add both. For
	 * example, a set at 30 holding two dishes plus an ordinary dish at 10 gives 40 with a count of
	 * 3.
	 */
	public float getTotlePrice(){
		float totleprice = 0 ;
		mDishCount = 0;
		for(DeskDishInfo dishinfo:mDeskDishInfos){
			// serving mode 7 is neither priced nor counted
			if(dishinfo.getmServingMode() == 7)
				continue;
			if(dishinfo.ismIsPackageDish()){
				mDishCount ++;
			}
			else if(dishinfo.ismIsPackage()) {
				totleprice += dishinfo.getAllPrice();
			}else{
				totleprice +=dishinfo.getAllPrice();
				mDishCount ++;
			}
		}
		return totleprice;
	}
	
	
	/**
	 * Returns the first line whose dish id matches, or null; TextUtils.equals treats two nulls as
	 * equal.
	 */
	public DeskDishInfo FindDishByCaipid(String caipid){
		for(DeskDishInfo dishinfo:mDeskDishInfos){
			if(TextUtils.equals(dishinfo.getmDishInfoId(), caipid)){
				return dishinfo;
			}
		}
		return null;
	}
	
	/**
	 * Stops at the first unconfirmed line and returns false for an empty list.
	 */
	public boolean hasUnconfirmedDish(){
		for(DeskDishInfo deskdishinfo:mDeskDishInfos){
			// state 101: ordered but not yet confirmed
			if(deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With the list now empty, the save that follows deletes the file.
	 */
	public void clearDeskOrders(){
		mDeskDishInfos.clear();
		saveOrders2disk();
	}
	
	public void saveOrders2disk(){
		// With no unconfirmed dish, the file is removed instead of written; the result of delete
		// is ignored, so a missing file causes no error.
		if(mDeskDishInfos.size()<=0||!hasUnconfirmedDish()){
			File f = new File(Constants.DISHES_DATA_PATH + "orders" + this.Id + ".dsk");
	        f.delete();
	        Log.i("DeskDetailInfo","Delete orders" + this.Id + ".dsk");
	        return;
		}
		JSONObject AllData = new JSONObject();
		JSONArray dishs = new JSONArray();
		for(DeskDishInfo mdishinfo:mDeskDishInfos){
			// Confirmed dishes are not written, so they cannot be restored from this file.
			if(mdishinfo.getmState()!= DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED ){
				continue;
			}
			JSONObject jsonRoom = new JSONObject();
			try {
				jsonRoom.put("gdsid", mdishinfo.getmDishInfoId());
				jsonRoom.put("Set", mdishinfo.ismIsPackage());
				jsonRoom.put("Exp", mdishinfo.ismIsPackageDish());
				// AddOn, reason and time are written as empty strings, so recovery reads back an
				// empty reason and start time.
				jsonRoom.put("AddOn","");
				jsonRoom.put("uid", mdishinfo.getmUid());
				jsonRoom.put("qty", mdishinfo.getmCount());
				jsonRoom.put("price", mdishinfo.getmPrice());
				jsonRoom.put("fs", mdishinfo.getmServingMode());
				jsonRoom.put("reason", "");
				jsonRoom.put("danw",mdishinfo.getmUnit());
				jsonRoom.put("kouw",mdishinfo.getmFlavorIds());
				jsonRoom.put("time","");
				Log.i("DeskDetailInfo",jsonRoom.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put throws, the partly filled object is still added to the array.
			dishs.put(jsonRoom);
		}
		
		try {
			AllData.put("dishs", dishs);
			AllData.put("desk", this.Id);
			AllData.put("rens", this.mClientNum);
			AllData.put("waiter",this.mWaiterID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The name is the data path plus orders, the table Id and .dsk, the same name built in
		// hasSavedOrder and recoverOrdersfromfile.
		File f = new File(Constants.DISHES_DATA_PATH + "orders" + this.Id + ".dsk");
        // Missing parent directories are created first so the FileOutputStream can open the file.
        if (!f.getParentFile().exists())
            f.getParentFile().mkdirs();
        PrintStream out = null;
        try {
            // FileOutputStream replaces any earlier content, and the whole JSON text is printed on
            // one line.
            out = new PrintStream(new FileOutputStream(f));
            out.print(AllData.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        Log.i("DeskDetailInfo","Save orders" + this.Id + ".dsk");
	}
	
	public boolean hasSavedOrder(){
		File f = new File(Constants.DISHES_DATA_PATH + "orders" + this.Id + ".dsk");
		return f.exists();
	}
	
	/**
	 * Appends to the current list instead of replacing it, and raises mDishCount by one for each
	 * restored line. A missing file leaves laststr empty, so both parses below fail and are only
	 * logged.
	 */
	public void recoverOrdersfromfile(){
		File file = new File(Constants.DISHES_DATA_PATH + "orders" + this.Id + ".dsk");
		BufferedReader reader = null;
		String laststr = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            // Lines are joined without separators, which matches the single-line file that the
            // save writes.
            while ((tempString = reader.readLine()) != null) {
                laststr += tempString;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        Log.i("DeskDetailInfo","Load orders" + this.Id + ".bin");
        try {
            // The header is parsed in its own try, so a bad header does not stop the dishes from
            // loading.
            JSONObject json = new JSONObject(laststr);
            this.mClientNum = json.getInt("rens");
            this.mWaiterID = json.getString("waiter");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject json = new JSONObject(laststr);
            JSONArray jsonArray = json.getJSONArray("dishs");
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject temp = (JSONObject) jsonArray.opt(i);
            	// Each line starts from the catalogue dish looked up by gdsid, then the saved
            	// count, flavours, flags, price, uid, unit, reason, serving mode and start time
            	// overwrite it.
            	DeskDishInfo odsk = new DeskDishInfo(DataStore.getInstance().getDishesDataStore().getDishInfo(temp.getString("gdsid")));
            	// qty and price were saved as numbers; getString returns their text, which
            	// parseFloat reads back.
            	odsk.setmCount(Float.parseFloat(temp.getString("qty")));
            	odsk.setmFlavorIds(temp.getString("kouw"));
            	odsk.setmIsPackage(temp.getBoolean("Set"));
            	odsk.setmIsPackageDish(temp.getBoolean("Exp"));
            	odsk.setmPrice(Float.parseFloat(temp.getString("price")));
            	odsk.setmUid(temp.getInt("uid"));
            	odsk.setmUnit(temp.getString("danw"));
            	odsk.setmReasonID(temp.getString("reason"));
            	odsk.setmServingMode(temp.getInt("fs"));
            	odsk.setmStartTime(temp.getString("time"));
            	this.mDeskDishInfos.add(odsk);
            	// A JSONException on any line ends the loop, and lines already added stay in the
            	// list.
            	this.mDishCount ++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	public static final class DeskState {
		 
		public static final String DESKSTATE_CLOSE = "7"; 
		public static final String DESKSTATE_ORDER = "4";
		public static final String DESKSTATE_ORDERD = "5";
		public static final String DESKSTATE_USE = "6";
		public static final String DESKSTATE_EMPTY = "1";
	}
}
