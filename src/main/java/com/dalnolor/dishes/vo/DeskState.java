/*
 * Column-name constants for a status table, alongside a plain public-field record holding an id, a
 * memo, a state and an order id.
 */
package com.dalnolor.dishes.vo;

public class DeskState
{
	public final static String TABLE_NAME = "desk_status_info";
	public final static String TYPE_ID        = "type_id";
	public final static String TYPE_NAME      = "type_name";
	public final static String PARENT_TYPE_ID = "parent_type_id";
	public final static String TYPE_INDEX     = "type_index";
	
	public int id;
	public String memo;
	public int state;          /* 1 : on  0 : off               */
	public int orderId;
}
