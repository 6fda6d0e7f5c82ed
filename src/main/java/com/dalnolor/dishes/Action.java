/*
 * Declares a single no-argument execute callback.
 */
package com.dalnolor.dishes;

public interface Action {
	public void execute();
}
