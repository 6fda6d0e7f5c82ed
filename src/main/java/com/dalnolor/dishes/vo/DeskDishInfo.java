/*
 * Holds one ordered dish line for a table: which dish, how many, at which prices and in which
 * state, who ordered and served it, and its flavor, cooking and set-meal lists. Three constructors
 * build a line from another line, from a menu DishInfo, or from explicit values. Each constructor
 * replaces the flavor list with its own serialization copy of every flavor held by the data store,
 * so one line's flavor edits do not reach the store or other lines. getAllPrice derives the line
 * total from the count, the two per-unit prices and a flat extra amount. DishState holds the int
 * codes kept in mState, and DishType holds further level codes.
 */
package com.dalnolor.dishes.vo;

import com.dalnolor.dishes.datastore.DataStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeskDishInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mId;          //餐桌点菜记录ID
	private int mUid;
	// 餐桌点菜具体信息
	private String mDishInfoId; // 菜品ID
	private String mDishInfoName;// 菜品名字
	private int mState;         //点菜状态
	private float mCount;       //点菜数量
	private String mFlavorIds;    //口味
	private int mServingMode;
	private String mStartTime;  //点菜时间
	private float mPrice;  //单价
	/**
	 * Added to mPrice per unit in getAllPrice; it is 0 for a line built from a DishInfo.
	 */
	private float mZfPrice;  //单价
	private String mWaiterID; 
	private String mWaiterName; 
	private String mUnit;
	private String mOperator;
	private String mReasonID;
	private boolean mVarQty;
	private boolean mIsPackage;
	private boolean mIsPackageDish;
	
	private boolean mIsVariablePrice;
	// 1 : 可套餐替换菜品（散菜） 0 : 普通菜品
	private float mCanReplaceDishQty;
	private String mCanReplaceUnit;
	/**
	 * A flat amount added once to the line total and not multiplied by mCount; the DishInfo and
	 * explicit-value constructors start it at 0.
	 */
	private float mAddAmt;
	
	/**
	 * Only the DishInfo constructor fills this, with a serialization copy of that dish's cook
	 * infos; for other lines it stays an empty list.
	 */
	private List<DishInfo.CookInfo>  mCookInfos      = new ArrayList<DishInfo.CookInfo>();
	/**
	 * Every constructor replaces this with a copy of all flavors; if that copy throws, the empty
	 * list from this initializer stays in place.
	 */
	private List<FlavorInfo>     mFlavorInfos      = new ArrayList<FlavorInfo>();
	
	/**
	 * These start empty and change only through their setters, which store the caller's list
	 * itself, so later changes the caller makes to that list show up here.
	 */
	private List<SetMealInfo> mZixuanAdd= new ArrayList<SetMealInfo>();
	private List<SetMealInfo> mModifyUseSetMealInfo= new ArrayList<SetMealInfo>();

	/**
	 * Defaults to an empty string rather than null.
	 */
	private String  otherRequire	= "";
	
	
	
	public List<SetMealInfo> getmModifyUseSetMealInfo() {
		return mModifyUseSetMealInfo;
	}

	public void setmModifyUseSetMealInfo(List<SetMealInfo> mModifyUseSetMealInfo) {
		this.mModifyUseSetMealInfo = mModifyUseSetMealInfo;
	}
	
	public List<SetMealInfo> getmZixuanAdd() {
		return mZixuanAdd;
	}

	public void setmZixuanAdd(List<SetMealInfo> mZixuanAdd) {
		this.mZixuanAdd = mZixuanAdd;
	}

	public String getOtherRequire() {
		return otherRequire;
	}

	public void setOtherRequire(String otherRequire) {
		this.otherRequire = otherRequire;
	}

	public List<DishInfo.CookInfo> getmCookInfos()
	{
		return mCookInfos;
	}

	public List<FlavorInfo> getmFlavorInfos() {
		return mFlavorInfos;
	}
	
	// 口味名字
	private String mFlavorNames;

	public String getmFlavorNames() {
		return mFlavorNames;
	}

	public void setmFlavorNames(String mFlavorNames) {
		this.mFlavorNames = mFlavorNames;
	}

	public float getmAddAmt() {
		return mAddAmt;
	}

	public void setmAddAmt(float mAddAmt) {
		this.mAddAmt = mAddAmt;
	}

	public boolean ismIsVariablePrice() {
		return mIsVariablePrice;
	}

	public void setmIsVariablePrice(boolean mIsVariablePrice) {
		this.mIsVariablePrice = mIsVariablePrice;
	}

	/**
	 * Example: count 2, price 10, zfPrice 1.5 and addAmt 3 give 2 * (10 + 1.5) + 3 = 26.
	 */
	public float getAllPrice()
	{
		return mCount * (mPrice + mZfPrice) + mAddAmt;
	}
	
	
	public String getmCanReplaceUnit() {
		return mCanReplaceUnit;
	}

	public void setmCanReplaceUnit(String mCanReplaceUnit) {
		this.mCanReplaceUnit = mCanReplaceUnit;
	}

	public boolean ismIsPackage() {
		return mIsPackage;
	}

	public void setmIsPackage(boolean mIsPackage) {
		this.mIsPackage = mIsPackage;
	}

	public boolean ismIsPackageDish() {
		return mIsPackageDish;
	}

	public void setmIsPackageDish(boolean mIsPackageDish) {
		this.mIsPackageDish = mIsPackageDish;
	}

	public float getmCanReplaceDishQty() {
		return mCanReplaceDishQty;
	}

	public void setmCanReplaceDishQty(float mCanReplaceDishQty) {
		this.mCanReplaceDishQty = mCanReplaceDishQty;
	}
	

	public int getmUid() {
		return mUid;
	}

	public void setmUid(int mUid) {
		this.mUid = mUid;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmDishInfoId() {
		return mDishInfoId;
	}

	public void setmDishInfoId(String mDishInfoId) {
		this.mDishInfoId = mDishInfoId;
	}
	
	public String getmDishInfoName() {
		return mDishInfoName;
	}

	public void setmDishInfoName(String mDishInfoName) {
		this.mDishInfoName = mDishInfoName;
	}


	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

	public float getmCount() {
		return mCount;
	}

	public void setmCount(float mCount) {
		this.mCount = mCount;
	}

	public String getmFlavorIds() {
		return mFlavorIds;
	}

	public void setmFlavorIds(String mFlavorIds) {
		this.mFlavorIds = mFlavorIds;
	}

	public int getmServingMode() {
		return mServingMode;
	}

	public void setmServingMode(int mServingMode) {
		this.mServingMode = mServingMode;
	}

	public String getmStartTime() {
		return mStartTime;
	}

	public void setmStartTime(String mStartTime) {
		this.mStartTime = mStartTime;
	}

	public float getmPrice() {
		return mPrice;
	}

	public void setmPrice(float mPrice) {
		this.mPrice = mPrice;
	}
	
	public float getZfPrice() {
		return mZfPrice;
	}

	public void setZfPrice(float mZfPrice) {
		this.mZfPrice = mZfPrice;
	}

	public String getmWaiterID() {
		return mWaiterID;
	}

	public void setmWaiterID(String mWaiterID) {
		this.mWaiterID = mWaiterID;
	}

	public String getmWaiterName() {
		return mWaiterName;
	}

	public void setmWaiterName(String mWaiterName) {
		this.mWaiterName = mWaiterName;
	}

	public String getmUnit() {
		return mUnit;
	}

	public void setmUnit(String mUnit) {
		this.mUnit = mUnit;
	}

	public String getmOperator() {
		return mOperator;
	}

	public void setmOperator(String mOperator) {
		this.mOperator = mOperator;
	}

	public String getmReasonID() {
		return mReasonID;
	}

	public void setmReasonID(String mReasonID) {
		this.mReasonID = mReasonID;
	}

	public boolean ismVarQty() {
		return mVarQty;
	}

	public void setmVarQty(boolean mVarQty) {
		this.mVarQty = mVarQty;
	}

	/**
	 * Copies most scalar fields from another line, but sets mServingMode to 0 instead of copying
	 * it. Cook infos, the set-meal lists, mVarQty, mReasonID and otherRequire are not copied, so
	 * they keep their defaults. Flavors come fresh from the data store and not from the source
	 * line.
	 */
	public DeskDishInfo(DeskDishInfo deskDish)
	{
		mId              = deskDish.mId;
		mUid             = deskDish.mUid;
		mDishInfoId      = deskDish.mDishInfoId;
		mState           = deskDish.mState;
		mCount           = deskDish.mCount;
		mStartTime       = deskDish.mStartTime;
		mPrice           = deskDish.mPrice;
		mZfPrice           = deskDish.mZfPrice;
		mWaiterID        = deskDish.mWaiterID;
		mWaiterName      = deskDish.mWaiterName;
		mUnit            = deskDish.mUnit;
		mOperator        = deskDish.mOperator;
		mDishInfoName    = deskDish.mDishInfoName;
		mFlavorIds       = deskDish.mFlavorIds;
		mFlavorNames     = deskDish.mFlavorNames;
		mIsPackage       = deskDish.mIsPackage;
		mIsPackageDish   = deskDish.mIsPackageDish;
		mCanReplaceDishQty     = deskDish.mCanReplaceDishQty;
		mCanReplaceUnit  = deskDish.mCanReplaceUnit;
		mAddAmt          = deskDish.getmAddAmt();
		mIsVariablePrice = deskDish.ismIsVariablePrice();
		mServingMode = 0;
		try {
			mFlavorInfos = this.deepCopy2(DataStore.getInstance().getDishesDataStore().getAllFlavorInfos());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Starts a new order line from a menu dish. mId takes the dish id, the same value as
	 * mDishInfoId, until it is changed. The line is unconfirmed, has a count of 1, has no flavors
	 * and no start time, and uses the menu price with a zero extra price.
	 */
	public DeskDishInfo(DishInfo dishInfo)
	{
		mId              = dishInfo.getId();
		mDishInfoId      = dishInfo.getId();
		mDishInfoName    = dishInfo.getName();
		mState           = DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED;
		mCount           = 1.0f;
		mFlavorIds       = "";
		mFlavorNames     = "";
		mServingMode     = 0;
		mStartTime       = null;
		mPrice           = dishInfo.getPrice();
		mZfPrice           = 0;
		mWaiterID        = "";
		mWaiterName      = "";
		mUnit            = dishInfo.getUnit();
		mOperator        = "";
		mIsPackage       = dishInfo.isPackage();
		mIsPackageDish   = dishInfo.isIsPackegDish();
		mCanReplaceDishQty     = dishInfo.getCanReplaceDishQty();
		mCanReplaceUnit  = dishInfo.getCanReplaceUnit();
		mAddAmt          = 0.0f;
		mUid             = 0;
		mIsVariablePrice = dishInfo.isVariablePrice();
		
		try {
			// Copies the cook infos so that edits on this line cannot change the menu dish's list;
			// if the copy fails, the list stays empty.
			mCookInfos = this.deepCopy(dishInfo.getCookInfos());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		
		try {
			mFlavorInfos = this.deepCopy2(DataStore.getInstance().getDishesDataStore().getAllFlavorInfos());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes a deep copy by writing the list to an in-memory byte stream and reading it back, which
	 * builds new element objects. Every element must be Serializable, or writeObject throws
	 * NotSerializableException, an IOException. The raw cast does not check element types here.
	 */
	public List<DishInfo.CookInfo> deepCopy(List src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut
				.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		return (List) in.readObject();
	}
	
	/**
	 * Same byte-stream round trip as deepCopy, declared for FlavorInfo lists.
	 */
	public List<FlavorInfo> deepCopy2(List src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut
				.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		return (List) in.readObject();
	}

	/**
	 * The dish name comes before the id in the parameter order. The package flags, the replaceable
	 * quantity and unit, and the cook infos are left at their field defaults.
	 */
	public DeskDishInfo(String dishInfoName,String id, String dishInfoId, int state, float count,
			String startTime, float price,float zfprice,String waiterID, String waiterName, String unit,
			String operator, boolean IsVariablePrice)
	{
		mId             = id;
		mDishInfoId     = dishInfoId;
		mState          = state;
		mCount          = count;
		mStartTime      = startTime;
		mPrice          = price;
		mZfPrice          = zfprice;
		mWaiterID       = waiterID;
		mWaiterName     = waiterName;
		mUnit           = unit;
		mOperator       = operator;
		mDishInfoName   = dishInfoName;
		mFlavorIds      = "";
		mFlavorNames    = "";
		mAddAmt         = 0.0f;
		mUid            = 0;
		mIsVariablePrice = IsVariablePrice;
		mServingMode = 0;
		try {
			mFlavorInfos = this.deepCopy2(DataStore.getInstance().getDishesDataStore().getAllFlavorInfos());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Int codes stored in mState. A line built from a DishInfo starts at DISHSTATE_UNCONFIRMED
	 * (101).
	 */
	public static final class DishState
	{
		public final static int DISHSTATE_NEW         = 0;  /* 新菜品                   */
		public final static int DISHSTATE_WAIT        = 1;  /* 待做菜品                 */
		public final static int DISHSTATE_DOING       = 2;  /* 陆续上菜菜品             */
		public final static int DISHSTATE_COMPELETE   = 3;  /* 菜品全部上完             */
		public final static int DISHSTATE_VOID        = 4;  /* 菜品全部退菜，保留纪录   */
		public final static int DISHSTATE_UNCONFIRMED = 101;/* 菜品未确认               */
		public final static int DISHSTATE_FORSEND     = 102;/* 菜品还没发送过去         */
	}
	
	/**
	 * Level codes with gaps: no constant here has the value 2 or 6.
	 */
	public static final class DishType
	{
		public final static int DISHTYPE_LEVEL1       = 0;
		public final static int DISHTYPE_LEVEL2       = 1;
		public final static int DISHTYPE_LEVEL3		  = 3;
		public final static int DISHTYPE_LEVEL4		  = 4;
		public final static int DISHTYPE_LEVEL5       = 5;
		public final static int DISHTYPE_LEVEL7       = 7;
	}

}
