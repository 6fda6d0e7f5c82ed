/*
 * Plain data holder for one sellout entry: a dish ID, dish name, description and quantity, set
 * either all at once by the four-argument constructor or one at a time by setters.
 */
package com.dalnolor.dishes.vo;

/**
 * 
 * @ClassName: SelloutInfo 
 * @Description: 沽清信息
 */
public class SelloutInfo {
	/**
	 * 菜品ID
	 */
	private String DishInfoID;
	/**
	 * 菜品名称
	 */
	private String DishName;
	/**
	 * 沽清描述
	 */
	private String SelloutDesc;
	/**
	 * 沽清数量
	 */
	private int SelloutQty;
	public SelloutInfo(String dishInfoID,String dishName,String selloutDesc,int selloutQty){
		DishInfoID = dishInfoID;
		DishName = dishName;
		SelloutDesc = selloutDesc;
		SelloutQty = selloutQty;
	}
	/**
	 * Leaves both strings null and the quantity 0 until the setters fill them.
	 */
	public SelloutInfo(){
		
	}
	public String getDishInfoID() {
		return DishInfoID;
	}
	public void setDishInfoID(String dishInfoID) {
		DishInfoID = dishInfoID;
	}
	public String getDishName() {
		return DishName;
	}
	public void setDishName(String dishName) {
		DishName = dishName;
	}
	public String getSelloutDesc() {
		return SelloutDesc;
	}
	public void setSelloutDesc(String selloutDesc) {
		SelloutDesc = selloutDesc;
	}
	public int getSelloutQty() {
		return SelloutQty;
	}
	public void setSelloutQty(int selloutQty) {
		SelloutQty = selloutQty;
	}
}
