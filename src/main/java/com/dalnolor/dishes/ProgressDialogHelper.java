/*
 * Shows a progress dialog while a callback's action runs on a worker thread, then dismisses it and
 * calls Done. Both steps run through a Handler on the thread that built the helper.
 */
package com.dalnolor.dishes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ProgressDialogHelper {
	private Context mContext;
	private ProgressDialog progressDialog;
	private String mTitle;
	private String mMessage;
	private final int SHOW = 1;	  
	private final int DISMISS = 0;
	
	public interface ProgressCallBack{
		void action();
		void Done();
	}
	ProgressCallBack pCallBack = null;
	public void showProgressDialog(String title,String message,final ProgressCallBack callBack) {
		mTitle = title;
		mMessage = message;
		// Title, message and callback are shared fields, so a second call before the first
		// finishes replaces them.
		pCallBack = callBack;
		
		// SHOW is queued before the worker starts, so the dialog exists before DISMISS is handled.
		handler.sendEmptyMessage(SHOW);
		new Thread(){
			@Override
			public void run() {
				callBack.action();
				handler.sendEmptyMessage(DISMISS);
				
			}
		}.start();
		
	}
	/**
	 * Bound to the Looper of the thread that constructs the helper; that thread handles the dialog
	 * and Done.
	 */
	private Handler handler = new Handler(){  
	    @Override  
	    public void handleMessage(Message msg) {  
	        switch(msg.what){  
	        case DISMISS:  
	        	progressDialog.dismiss();  
	        	if(pCallBack != null)
	        		pCallBack.Done();
	        	break;  
	        case SHOW:  
	        	progressDialog = ProgressDialog.show(mContext, mTitle, mMessage);  
	            break;          
	        }  
	    }  
	};
	public ProgressDialogHelper(Context mContext) {
		super();
		this.mContext = mContext;
		this.progressDialog = null;
	}
}
