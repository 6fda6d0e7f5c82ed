/*
 * Callback pair the dialog tools call when the user confirms or cancels.
 */
package com.dalnolor.dishes.abstracttool;

public interface ITool {
	void OnOk();
	void OnCancel();

}
