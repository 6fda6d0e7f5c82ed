/*
 * Holds a mutable pair of double coordinates.
 */
package com.dalnolor.dishes.vo;

public class Size {
	public double m_x = 0.0;
	public double m_y = 0.0;

	public Size(double x, double y) {
		m_x = x;
		m_y = y;
	}
}
