/*
 * Describes a flavour that an order line can carry. Every field except selected is fixed at
 * construction, and selected is the one flag that screens toggle. equals and hashCode use only id,
 * so a deserialized copy matches its catalogue entry in lists and sets even when the two selected
 * flags differ.
 */
package com.dalnolor.dishes.vo;

import java.io.Serializable;

/**
 * 口味. A top-level flavour has mCate equal to its own id; the others name their parent there.
 * Order lines carry serialized copies, so two flavours are equal when their ids are.
 */
public class FlavorInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String mCate;
	private String qCode;
	private boolean isCookStyle;
	private boolean selected;

	public FlavorInfo(String id, String name, String cate, String qCode, boolean isCookStyle) {
		this.id = id;
		this.name = name;
		this.mCate = cate;
		this.qCode = qCode;
		this.isCookStyle = isCookStyle;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getmCate() {
		return mCate;
	}

	public String getqCode() {
		return qCode;
	}

	public boolean isIsCookStyle() {
		return isCookStyle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		// Any other class is never equal, and a null id throws here and in hashCode.
		return o instanceof FlavorInfo && ((FlavorInfo) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
