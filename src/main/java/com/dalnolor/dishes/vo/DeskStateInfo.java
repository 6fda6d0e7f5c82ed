/*
 * A plain public-field record that pairs a state id with a name and an int color.
 */
package com.dalnolor.dishes.vo;

public class DeskStateInfo
{
	public int id;
	public String name;
	public int color;
}
