/*
 * Holds one dish as the menu defines it, with its picture, extra units and cook methods. Cook
 * methods sit in a mutable list edited through addCookInfo and delCookInfo and searched by id, and
 * each CookInfo carries its own selected flag. ImageInfo and UnitInfo are plain holders.
 */
package com.dalnolor.dishes.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜品. The store keeps one object per dish, so cook-method selections made on it stay there.
 */
public class DishInfo {
	private String id;
	private String name;
	private String nameEn;
	private String nameJp;
	private float price;
	private String unit;
	private String categoryCode;
	private String qCode;
	private boolean custom;
	private boolean isPackage;
	private boolean isPackegDish;
	private boolean variablePrice;
	private float canReplaceDishQty;
	private String canReplaceUnit;
	private boolean selected;
	private ImageInfo imageInfo;
	private List<UnitInfo> units = new ArrayList<UnitInfo>();
	private List<CookInfo> cookInfos = new ArrayList<CookInfo>();

	public DishInfo(String id, String name, String nameEn, String nameJp, float price, String unit,
			String categoryCode, String qCode, boolean custom, boolean isPackage, boolean isPackegDish,
			boolean variablePrice, float canReplaceDishQty, String canReplaceUnit, String imagePath) {
		this.id = id;
		this.name = name;
		this.nameEn = nameEn;
		this.nameJp = nameJp;
		this.price = price;
		this.unit = unit;
		this.categoryCode = categoryCode;
		this.qCode = qCode;
		this.custom = custom;
		this.isPackage = isPackage;
		this.isPackegDish = isPackegDish;
		this.variablePrice = variablePrice;
		this.canReplaceDishQty = canReplaceDishQty;
		this.canReplaceUnit = canReplaceUnit;
		// A null path leaves no ImageInfo, so getImageInfo can return null; an empty path still
		// makes one.
		this.imageInfo = imagePath == null ? null : new ImageInfo(imagePath);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameEn() {
		return nameEn;
	}

	public String getNameJp() {
		return nameJp;
	}

	public float getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getqCode() {
		return qCode;
	}

	public boolean isCustom() {
		return custom;
	}

	public boolean isPackage() {
		return isPackage;
	}

	public boolean isIsPackegDish() {
		return isPackegDish;
	}

	public boolean isVariablePrice() {
		return variablePrice;
	}

	public float getCanReplaceDishQty() {
		return canReplaceDishQty;
	}

	public String getCanReplaceUnit() {
		return canReplaceUnit;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public List<UnitInfo> getUnits() {
		// The live list, not a copy.
		return units;
	}

	/** The live list: entries added or removed here are what the next order line copies. */
	public List<CookInfo> getCookInfos() {
		return cookInfos;
	}

	/**
	 * Same lookup as getCookInfoFromID.
	 */
	public CookInfo getCookInfo(String id) {
		return getCookInfoFromID(id);
	}

	/**
	 * Searches in list order and returns the first match, or null when no entry has the id.
	 */
	public CookInfo getCookInfoFromID(String id) {
		for (CookInfo cookInfo : cookInfos) {
			if (cookInfo.getmID().equals(id))
				return cookInfo;
		}
		return null;
	}

	/**
	 * Adds even when the id is already listed; getCookInfoFromID then keeps returning the earlier
	 * entry.
	 */
	public CookInfo addCookInfo(String id, String style, float price) {
		CookInfo cookInfo = new CookInfo(id, style, price);
		cookInfos.add(cookInfo);
		return cookInfo;
	}

	public void delCookInfo(CookInfo cookInfo) {
		// CookInfo keeps Object's equals, so only this very object is removed, not another entry
		// with the same id.
		cookInfos.remove(cookInfo);
	}

	/** 做法: a cooking method with its surcharge, or the free-text request "userWrite". */
	public static class CookInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String mID;
		private String style;
		private float price;
		/**
		 * Starts false for every new CookInfo.
		 */
		private boolean selected;

		public CookInfo(String id, String style, float price) {
			this.mID = id;
			this.style = style;
			this.price = price;
		}

		public String getmID() {
			return mID;
		}

		public String getStyle() {
			return style;
		}

		public float getPrice() {
			return price;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/** 单位: an extra unit with its own price. */
	public static class UnitInfo {
		private String unitName;
		private float price;

		public UnitInfo(String unitName, float price) {
			this.unitName = unitName;
			this.price = price;
		}

		public String getUnitName() {
			return unitName;
		}

		public float getPrice() {
			return price;
		}
	}

	/** The dish's big picture. */
	public static class ImageInfo {
		private String imagePath;

		public ImageInfo(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImagePath() {
			return imagePath;
		}
	}
}
