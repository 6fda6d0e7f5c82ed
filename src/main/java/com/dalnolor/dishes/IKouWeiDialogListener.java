/*
 * Callback for a dialog: onOkClick receives the chosen string, onCancelClick signals cancel.
 */
package com.dalnolor.dishes;

public interface IKouWeiDialogListener {
	void onOkClick(String str);
	void onCancelClick();
}
