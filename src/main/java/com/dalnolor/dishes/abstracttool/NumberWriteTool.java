/*
 * Asks the user for a number in a dialog whose field is prefilled with a starting value and
 * labelled with a message. On OK the text is parsed into num and OnOk is called. On cancel
 * OnCancel is called and num keeps the starting value.
 */
package com.dalnolor.dishes.abstracttool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnolor.dishes.R;

public abstract class NumberWriteTool  implements ITool{
	/**
	 * Result read by subclasses in OnOk or OnCancel; it is reset on every NumberWriteShow call.
	 */
	protected float num;
	public void NumberWriteShow(String title,String message,float dnum, Context context) {
		
		LayoutInflater factory = LayoutInflater.from(context);
		
		final View pnumEntryView = factory.inflate(R.layout.alert_dialog_pnum_entry, null);
		final EditText text=(EditText)pnumEntryView.findViewById(R.id.pnum_edit);
		// A float is shown in Java's float text form, so 3 is prefilled as "3.0".
		text.setText(String.valueOf(dnum));
		// Setting num here means a cancel reports the starting value, not a value left over from
		// an earlier dialog.
		num=dnum;
		final TextView tview=(TextView)pnumEntryView.findViewById(R.id.pnum_view);
	    //textview 等着使用标签
		tview.setText(message);
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setView(pnumEntryView)
			.setPositiveButton(R.string.ok_button_label, new DialogInterface.OnClickListener() {
				
				
				public void onClick(DialogInterface dialog, int whichButton) {
					// Empty text and unparsable text both give 0; for example "2.5" gives 2.5,
					// while "" or "-" gives 0.
					if(text.getText().toString().equals(""))
						num=0;
					else
						try {
							num=Float.parseFloat(text.getText().toString());
						} catch (NumberFormatException e) {
							num=0;	// 只有"."或"-"时同空白
						}
									
					OnOk();		
				}
			})
			.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					
					OnCancel();
					
				}
			})
			.show();
		  
	     
	
	
}	
}
