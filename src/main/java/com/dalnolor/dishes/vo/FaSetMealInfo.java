/*
 * Holds one set-meal group exactly as the constructor receives it and exposes it only through
 * getters. The candidate list is kept by reference, not copied, so later changes to that list show
 * through getmSelectDishInfos.
 */
package com.dalnolor.dishes.vo;

import java.util.List;

/**
 * One group of a set meal as the store hands it out: its candidate dishes as order lines
 * (element 0 is the default), its quantity, whether it may be swapped, and the chosen candidate.
 */
public class FaSetMealInfo {
	private String mId;
	private List<DeskDishInfo> mSelectDishInfos;
	/**
	 * A float, so fractional quantities pass through unchanged.
	 */
	private float mqty;
	private boolean mCanReplaceDish;
	private int postion;

	public FaSetMealInfo(String id, List<DeskDishInfo> selectDishInfos, float qty,
			boolean canReplaceDish, int postion) {
		this.mId = id;
		this.mSelectDishInfos = selectDishInfos;
		this.mqty = qty;
		this.mCanReplaceDish = canReplaceDish;
		this.postion = postion;
	}

	public String getmId() {
		return mId;
	}

	public List<DeskDishInfo> getmSelectDishInfos() {
		return mSelectDishInfos;
	}

	public float getMqty() {
		return mqty;
	}

	public boolean ismCanReplaceDish() {
		return mCanReplaceDish;
	}

	public int getPostion() {
		return postion;
	}
}
