/*
 * A fullscreen numeric keypad dialog. A caller may preset inStr before showing it; onCreate shows
 * that value in a field the user cannot type into, then clears inStr so the first key press starts
 * a fresh entry. Digit keys append, the two backspace keys drop the last character, and the dot
 * key adds at most one decimal point, with every press ending by copying inStr into the field. OK
 * passes the field's text to the listener and dismisses; cancel cancels the dialog.
 */
package com.dalnolor.dishes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NumberDialog extends Dialog implements View.OnClickListener
{

    Context context;
    /**
     * Public so a caller can preset it; it is shown once in onCreate and then reset to the empty
     * string.
     */
    public String inStr;
    private EditText numEditText;
    private Button Btn1;
    private Button Btn2;
    private Button Btn3;
    private Button Btn4;
    private Button Btn5;
    private Button Btn6;
    private Button Btn7;
    private Button Btn8;
    private Button Btn9;
    private Button Btn0;
    /**
     * Only the (Context, INumberDialogListener) constructor assigns it, and the OK key calls it.
     */
    private INumberDialogListener listener;

    public NumberDialog(Context context)
    {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    public NumberDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    public NumberDialog(Context context, INumberDialogListener listener)
    {
        super(context, R.style.dialog_fullscreen);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Screens narrower than 720 pixels get the compact layout: a width of 480 loads
    	// number_enter320p, while 720 or more loads number_enter.
    	if(Constants.DISPLAY_METRICS.widthPixels  < 720){
    		 setContentView(R.layout.number_enter320p);
    	} else{
    		 setContentView(R.layout.number_enter);
    	}


        Btn0 = (Button)findViewById(R.id.B0);
        Btn1 = (Button)findViewById(R.id.B1);
        Btn2 = (Button)findViewById(R.id.B2);
        Btn3 = (Button)findViewById(R.id.B3);
        Btn4 = (Button)findViewById(R.id.B4);
        Btn5 = (Button)findViewById(R.id.B5);
        Btn6 = (Button)findViewById(R.id.B6);
        Btn7 = (Button)findViewById(R.id.B7);
        Btn8 = (Button)findViewById(R.id.B8);
        Btn9 = (Button)findViewById(R.id.B9);
        // B_bs and B_bs1 share one case in onClick, so both act as backspace.
        findViewById(R.id.B_bs).setOnClickListener(this);
        findViewById(R.id.B_bs1).setOnClickListener(this);
        findViewById(R.id.B_dot).setOnClickListener(this);
        findViewById(R.id.B_ok).setOnClickListener(this);
        findViewById(R.id.B_cancel).setOnClickListener(this);

        // Show the preset value, then start typing from an empty string
        numEditText = (EditText)findViewById(R.id.numField);
        numEditText.setText(inStr);
        // After this, with preset "12", pressing 5 shows "5", not "125"; the preset only survives
        // if OK is pressed first.
        inStr = "";
        // Without touch focus the soft keyboard does not open for the field, so input comes only
        // from the keypad buttons.
        numEditText.setFocusableInTouchMode(false);


        Btn0.setOnClickListener(this);
        Btn1.setOnClickListener(this);
        Btn2.setOnClickListener(this);
        Btn3.setOnClickListener(this);
        Btn4.setOnClickListener(this);
        Btn5.setOnClickListener(this);
        Btn6.setOnClickListener(this);
        Btn7.setOnClickListener(this);
        Btn8.setOnClickListener(this);
        Btn9.setOnClickListener(this);


        super.onCreate(savedInstanceState);
    }

    public NumberDialog(Context context, boolean cancelable, DialogInterface
        .OnCancelListener
        cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.B1:
                inStr += "1";
                break;
            case R.id.B2:
                inStr += "2";
                break;
            case R.id.B3:
                inStr += "3";
                break;
            case R.id.B4:
                inStr += "4";
                break;
            case R.id.B5:
                inStr += "5";
                break;
            case R.id.B6:
                inStr += "6";
                break;
            case R.id.B7:
                inStr += "7";
                break;
            case R.id.B8:
                inStr += "8";
                break;
            case R.id.B9:
                inStr += "9";
                break;
            case R.id.B0:
                inStr += "0";
                break;
            case R.id.B_bs:
            case R.id.B_bs1:
                // An empty entry stays empty instead of failing on substring.
                if (inStr.length() > 0) {
                    inStr = inStr.substring(0, inStr.length() - 1);
                }
                break;
            case R.id.B_dot:
                // Only one point is allowed, and an empty entry gets a leading zero: "" becomes
                // "0.", "12" becomes "12.", and "1.5" is left as it is.
                if (inStr.indexOf(".") < 0) {
                    if (inStr.length() == 0) {
                        inStr += "0.";
                    } else {
                        inStr += ".";
                    }
                }
                break;
            case R.id.B_cancel:
                // Dialog.cancel notifies any cancel listener and then dismisses; the field update
                // after the switch still runs.
                cancel();
                break;
            case R.id.B_ok:
                // This sends the field's text, not inStr, so pressing OK before any key returns
                // the preset: preset "8" gives "8".
                listener.onOkClick(numEditText.getText().toString());
                dismiss();

                break;
        }
        numEditText.setText(inStr);
    }
}
