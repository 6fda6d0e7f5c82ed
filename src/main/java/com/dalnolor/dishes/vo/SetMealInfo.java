/*
 * Keeps the ordering state of one set meal: its ID, the dishes chosen for it, its quantity,
 * whether its dishes may be replaced, and the selected position. It can be built empty, copied
 * field by field from a FaSetMealInfo, or given values directly, then changed through the getters
 * and setters.
 */
package com.dalnolor.dishes.vo;

import java.util.List;

/**
 * 套餐详细
 */
public class SetMealInfo {
	/**
	 * 套餐ID
	 */
	private String mId;
	/**
	 * 该套餐已选好的菜品
	 */
	private List<DeskDishInfo> mSelectDishInfos;
	/**
	 * 套餐分量
	 */
	private float mqty;
	/**
	 * 当前选中套餐下 套餐菜品是否能替换
	 */
	private boolean mCanReplaceDish;
	/**
	 * 选中项所在的position
	 */
	private int postion = 0;
	
	public SetMealInfo(){
	}
	/**
	 * Copies the position as well, which the four-value constructor never sets.
	 */
	public SetMealInfo(FaSetMealInfo fasetMealInfo){
		mId = fasetMealInfo.getmId();
		mSelectDishInfos = fasetMealInfo.getmSelectDishInfos();
		mqty = fasetMealInfo.getMqty();
		mCanReplaceDish = fasetMealInfo.ismCanReplaceDish();
		postion = fasetMealInfo.getPostion();
	}
	/**
	 * The int quantity is widened to the float field, and postion keeps its default of 0.
	 */
	public SetMealInfo(String mId, List<DeskDishInfo> mSelectDishInfos,
			int mqty, boolean mCanReplaceDish) {
		super();
		this.mId = mId;
		this.mSelectDishInfos = mSelectDishInfos;
		this.mqty = mqty;
		this.mCanReplaceDish = mCanReplaceDish;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public boolean ismCanReplaceDish() {
		return mCanReplaceDish;
	}

	public void setmCanReplaceDish(boolean mCanReplaceDish) {
		this.mCanReplaceDish = mCanReplaceDish;
	}

	public String getmId() {
		return mId;
	}
	public void setmId(String mId) {
		this.mId = mId;
	}
	public List<DeskDishInfo> getmSelectDishInfos() {
		return mSelectDishInfos;
	}
	public void setmSelectDishInfos(List<DeskDishInfo> mSelectDishInfos) {
		this.mSelectDishInfos = mSelectDishInfos;
	}
	public float getMqty() {
		return mqty;
	}
	public void setMqty(float mqty) {
		this.mqty = mqty;
	}

}
