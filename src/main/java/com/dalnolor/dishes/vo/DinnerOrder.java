/*
 * Column-name constants for a dinner order table, plus a public-field record of one order: its
 * order, desk, room and user ids, an int flag and the order time.
 */
package com.dalnolor.dishes.vo;

import java.util.Date;

public class DinnerOrder
{
	public final static String TABLE_NAME = "dinner_order";
	public final static String ORDER_ID   = "order_id";
	public final static String DESK_ID    = "order_desk_id";
	public final static String ROOM_ID    = "order_room_id";
	public final static String USER_ID    = "order_user_id";
	public final static String ORDER_FLAG = "order_flag";
	public final static String ORDER_TIME = "order_time";
	
	public String id;
	public String desk_id;
	public String room_id;
	public String user_id;
	public int    flag;
	public Date orderTime;
}
