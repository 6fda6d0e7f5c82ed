/*
 * Describes one table by id, name, room, capacity and code, and holds a DeskDetailInfo that
 * carries the table's orders and consumption data. loadOrdersfromDisk restores saved orders into
 * that detail object. getTextBillString fills a text template through a ModPrint callback, which
 * asks for header fields and for per-dish fields by index.
 */
package com.dalnolor.dishes.vo;

import android.util.Log;

import bst.ModPrint;

import com.dalnolor.dishes.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeskInfo
{
	public static final String TABLE_NAME    = "desk_info";
	public static final String DESK_ID       = "desk_id";
	public static final String DESK_NAME     = "desk_name";
	public static final String ROOM_ID       = "room_id";
	
	private String id;
	private String name;
	private String roomId;
	private int    capacity;
	private String code;
	
	public DeskDetailInfo deskDetailInfo;
	
	public String mCurrDishid="";
	
	/**
	 * The blank table gets capacity 100 and an empty-state detail with a blank id; setId later
	 * brings the two ids into line.
	 */
	public DeskInfo(){
		id = "";
		name = "";
		roomId= "";
		capacity = 100 ;
		code= "";
		deskDetailInfo = new DeskDetailInfo("", "", 1, DeskDetailInfo.DeskState.DESKSTATE_EMPTY, "", "", "",0, "", "");
		mCurrDishid = "";
	}
	public DeskInfo(String id, String name, String roomId, int capacity, String code)
	{
		this.id       = id;
		this.name     = name;
		this.roomId   = roomId;
		this.capacity = capacity;
		this.code     = code;
		// The detail object takes the table's id, so both start with the same id.
		this.deskDetailInfo=new DeskDetailInfo(id,"",1,DeskDetailInfo.DeskState.DESKSTATE_EMPTY,"","","",0,"","");
	}
	
	/**
	 * Uses the given detail object itself; if it is null, setId and the order and bill methods
	 * throw NullPointerException.
	 */
	public DeskInfo(String id, String name, String roomId, int capacity, String code, DeskDetailInfo deskDetail)
	{
		this.id       = id;
		this.name     = name;
		this.roomId   = roomId;
		this.capacity = capacity;
		this.code     = code;
		this.deskDetailInfo=deskDetail;
	}
	public void setId(String id) {
		this.id = id;
		// 同时设置餐桌详情的ID
		this.deskDetailInfo.setId(id);
	}
	

	public void setName(String name) {
		this.name = name;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public DeskDetailInfo getDeskDetailInfo() {
		return deskDetailInfo;
	}

	public void setDeskDetailInfo(DeskDetailInfo deskDetailInfo) {
		this.deskDetailInfo = deskDetailInfo;
	}

	public String getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public String getRoomId() {
		return roomId;
	}


	public int getCapacity() {
		return capacity;
	}


	public String getCode() {
		return code;
	}

	
	public void loadOrdersfromDisk()
	{
		// 如果有未转单的点菜，则不加载过去了
		if(!deskDetailInfo.hasUnconfirmedDish()&&deskDetailInfo.hasSavedOrder()){
			deskDetailInfo.recoverOrdersfromfile();
		}
	}
	
	/**
	 * Loads the template file mod1.txt from DISHES_IMAGE_PATH and passes in the dish count. The
	 * callback matches field names case-insensitively by upper-casing them, and an empty format
	 * means "%s". An Index of -1 or lower asks for a header field; any other Index asks for that
	 * dish row. Unknown names and out-of-range rows give "".
	 */
	public String getTextBillString(){
		ModPrint  modPrint = new  ModPrint(Constants.DISHES_IMAGE_PATH+"mod1.txt");
		modPrint.PrepareMod(deskDetailInfo.getmDishCount(), new ModPrint.ModPrintCallBack() {
		

			@Override
			public String GetValue(String sName, String strFormat, int Index) {
				String strName=sName.toUpperCase();
				if (strFormat.equals("")) strFormat="%s";
				String strvalue="";

				if (Index>-1){	// 菜品部分
					List<DeskDishInfo> mDishInfos = deskDetailInfo.getmDeskDishInfos();
					if (Index>=mDishInfos.size())	return strvalue;
					DeskDishInfo dish=mDishInfos.get(Index);
					if (strName.equals("QRY_PRINT:CAIP_MINGC")){
						strvalue=String.format(strFormat,dish.getmDishInfoName());
					}else if (strName.equals("VARQTY")){
						// Example: count 1.5, unit "kg" and mVarQty true give "约1.50kg".
						String s=String.format("%.2f",dish.getmCount());
						if (dish.ismVarQty())s="约"+s;
						s=s+dish.getmUnit();
						strvalue=String.format(strFormat,s);
					}else if (strName.equals("QRY_PRINT:CAIP_SHUL")){
						strvalue=String.format(strFormat,dish.getmCount());
					} else if (strName.equals("QRY_PRINT:CAIP_PRICE")){
						strvalue=String.format(strFormat,dish.getmPrice());
					} else if (strName.equals("QRY_PRINT:CAIP_JINE")){
						strvalue=String.format(strFormat,dish.getAllPrice());
					} else if (strName.equals("QRY_PRINT:CAIP_DANW")){
						strvalue=String.format(strFormat,dish.getmUnit());
					} else if (strName.equals("QRY_PRINT:CAIP_DIANCY")){
						strvalue=String.format(strFormat,dish.getmOperator());
					} else if (strName.equals("QRY_PRINT:CAIP_FUWY")){
						strvalue=String.format(strFormat,dish.getmWaiterName());
					} else{
						strvalue="";
					}
				}else{	//表头部分
					if (strName.equals("XIAOFID")){
						strvalue=deskDetailInfo.getmConsumeId();
					} else if (strName.equals("RENS")){
						strvalue=String.format("%d",deskDetailInfo.getmClientNum());
					} else if (strName.equals("ZHUOH")){
						strvalue=name;
					} else if (strName.equals("USERNAME")){
						strvalue=deskDetailInfo.getmWaiterID();
					} else if (strName.equals("PRNTIME")){
						// Uses the moment the field is asked for, not the order time.
						SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
						strvalue= sDateFormat.format(new Date());  
					} else if (strName.equals("STRDATE")){
						strvalue=deskDetailInfo.getmBeginTime();
					} else if (strName.equals("DEBITAMT")){
						strvalue=String.format(strFormat,deskDetailInfo.getTotlePrice());
					}else{
						strvalue="";
					}
				}

				return strvalue;
			}
		});
		String txtString=modPrint.getTxtReport();
    	Log.d("PRNT", txtString);
    	return txtString;

	}

	
	
}
