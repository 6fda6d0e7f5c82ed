/*
 * Callback for a dialog: onOkClick receives the entered text, onCancelClick signals cancel.
 */
package com.dalnolor.dishes;

public interface INumberDialogListener {
	void onOkClick(String userText);
	void onCancelClick();
}
