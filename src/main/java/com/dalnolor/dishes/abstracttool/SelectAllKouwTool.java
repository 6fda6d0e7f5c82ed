/*
 * Applies flavor choices to the current desk's unconfirmed dishes. The constructor gathers the
 * flavors that are not cook styles and marks as selected those that every dish on the desk already
 * has. selectKouwShow opens a free-text dialog, and its confirm button, or the Enter key, runs
 * OnQueding. OnQueding appends each selected flavor and the free text to every unconfirmed dish's
 * comma-separated flavor ids and names, and to the shared Constants.ZHENGZHUOYAOQIU string. It
 * saves the desk and then calls OnOk. The Back key calls OnCancel.
 */
package com.dalnolor.dishes.abstracttool;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.KouWeiDialog;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.adapter.AllKouwListAdapter;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.util.FunctionUtil;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.FlavorInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectAllKouwTool extends Activity implements ITool{
	/**
	 * All non-cook-style flavors; their selected flags decide what OnQueding applies.
	 */
	private List<FlavorInfo> mFlavorInfos;
	/**
	 * The subset already present on every dish of the desk.
	 */
	private List<FlavorInfo> mAllHaveFlavorInfos;
	private List<FlavorInfo> FlavorInfos;
	private ListView allKouwListView;
	private EditText specialEditText;
	/**
	 * Free text from the dialog; set only when the dialog's confirm button is pressed.
	 */
	private String KouWeirequire;
	private AllKouwListAdapter mAdapter;
  	/**
  	 * Requires DataStore to already have a current desk, because its dish list is read here.
  	 */
  	public SelectAllKouwTool()
	{
	
		mFlavorInfos=new ArrayList<FlavorInfo>();
		mAllHaveFlavorInfos=new ArrayList<FlavorInfo>();
		boolean allhave=true;
		
		List<FlavorInfo>flavorInfos=DataStore.getInstance().getDishesDataStore().getAllFlavorInfos();
		List<DeskDishInfo> dishs =DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
	    FlavorInfos=DataStore.getInstance().getDishesDataStore().getAllFlavorInfos();
	    for (FlavorInfo flavorInfo : flavorInfos) {
	    	// Cook-style flavors are left out of both lists and are never applied by OnQueding.
	    	if(!flavorInfo.isIsCookStyle())
	    	{	
				allhave=true;
				//如果没有则为false
				if(dishs.size()==0)
					allhave=false;
				// A flavor stays preselected only if hasItem finds its id in every dish's flavor
				// ids; an empty desk preselects none.
				for (DeskDishInfo deskdish :dishs) {
					 if(!FunctionUtil.hasItem(deskdish.getmFlavorIds(),flavorInfo.getId()))
					 {
					 	allhave=false;
					 }
				}
				if(allhave)
				{
						mAllHaveFlavorInfos.add(flavorInfo);
						// The selected flag is set on the FlavorInfo objects from the dishes data
						// store, and OnQueding later reads it.
						flavorInfo.setSelected(true);
				}
				else
				{
						flavorInfo.setSelected(false);
				}
				mFlavorInfos.add(flavorInfo);
			}
		}
      
   }
	public void selectKouwShow(Context context) {
		final KouWeiDialog kwDialog =new KouWeiDialog(context,true);
		kwDialog .setContentView(R.layout.kouwei_enter);
		kwDialog .show();
		kwDialog. QueDing.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
			KouWeirequire=kwDialog.kw_ET .getText().toString();
			kwDialog.dismiss();	
			OnQueding();
			
			}

		});
		
	}
	
	public void OnQueding() {
		
		DeskDetailInfo desk=DataStore.getInstance().getNowDesk().getDeskDetailInfo();
		List<DeskDishInfo> dishs =DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
		// An empty desk skips straight to OnOk with nothing changed.
		if(dishs.size()!=0)
		{
		     for (DeskDishInfo deskdish :dishs)
		     {
				// 101: 等待中的菜品
				if (deskdish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED)
				{
					// Only dishes in the unconfirmed state are changed; other dishes keep their
					// flavors.
					for (FlavorInfo flavorInfo : mFlavorInfos) 
					{
				 		    		if(flavorInfo.isSelected())
				 		    		{
                                                                   // A comma goes in only when the list is non-empty
                                                                   // and the id is missing. For example, ids "3" with
                                                                   // flavor 5 become "3," and then "3,5", while empty
                                                                   // ids become just "5".
                                                                   if(!deskdish.getmFlavorIds().equals("") && !FunctionUtil.hasItem(deskdish.getmFlavorIds(),flavorInfo.getId()))
				 		    		   {	deskdish.setmFlavorIds(deskdish.getmFlavorIds()+",");
                                                        
				 		    		   }
									 // The shared whole-table requirement string gets the same
									 // comma-then-append treatment, keyed by flavor name rather
									 // than id.
									 if(!Constants.ZHENGZHUOYAOQIU.equals("") && Constants.ZHENGZHUOYAOQIU.length()>0&& !FunctionUtil.hasItem(Constants.ZHENGZHUOYAOQIU,flavorInfo.getName()))
						    		   {
						    		     Constants.ZHENGZHUOYAOQIU+=",";
						    		   }
						    		   if(!FunctionUtil.hasItem(Constants.ZHENGZHUOYAOQIU,flavorInfo.getName()))
						    		   {
						    		     Constants.ZHENGZHUOYAOQIU+=flavorInfo.getName();
						    		   }
                                                                   if(!deskdish.getmFlavorNames().equals("") && !FunctionUtil.hasItem(deskdish.getmFlavorNames(),flavorInfo.getName()))
                                                                   {    deskdish.setmFlavorNames(deskdish.getmFlavorNames()+",");
                                                                        
                                                                   }
									if(!FunctionUtil.hasItem(deskdish.getmFlavorIds(),flavorInfo.getId()))
									{
									    deskdish.setmFlavorIds(deskdish.getmFlavorIds()+flavorInfo.getId());
                                                                            
									}
									if(!FunctionUtil.hasItem(deskdish.getmFlavorNames(),flavorInfo.getName()))
									{
									    deskdish.setmFlavorNames(deskdish.getmFlavorNames()+flavorInfo.getName());
									}
				 		    		}
				    		}
					//自定义口味如果注册了皆用逗号隔开
					if(!KouWeirequire.equals(""))
					{
						 // Free text is appended to both ids and names, after a comma when the
						 // dish already has ids. For example, "3,5" plus "less salt" becomes
						 // "3,5,less salt", while empty ids become "less salt".
						 if((KouWeirequire.length())>0&&(deskdish.getmFlavorIds().length()>0))
						 {
						 	deskdish.setmFlavorIds(deskdish.getmFlavorIds()+","+KouWeirequire);
						 	deskdish.setmFlavorNames(deskdish.getmFlavorNames()+","+KouWeirequire);
						 	if(!FunctionUtil.hasItem(Constants.ZHENGZHUOYAOQIU,KouWeirequire))
						 		Constants.ZHENGZHUOYAOQIU+=","+KouWeirequire;
						 }
						 else 
						 {
						     deskdish.setmFlavorIds(deskdish.getmFlavorIds() + KouWeirequire);
						     deskdish.setmFlavorNames(deskdish.getmFlavorNames() + KouWeirequire);
						     if(!FunctionUtil.hasItem(Constants.ZHENGZHUOYAOQIU,KouWeirequire))
						     	Constants.ZHENGZHUOYAOQIU+=KouWeirequire;
						 }
					}
				  	// The desk is saved after each changed dish, inside the loop.
				  	desk.saveOrders2disk();
				}
		    }
		}
		
	   OnOk();
	}
	
	
	/**
	 * Enter confirms and Back cancels, and both consume the key by returning true; other keys go
	 * to the Activity's default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean ret =true;
	    if (keyCode == KeyEvent.KEYCODE_ENTER ) {	       
		     OnQueding();
            }
	    else if (keyCode == KeyEvent.KEYCODE_BACK) {
                		 OnCancel();
	    }
      		else
			 	return super.onKeyUp(keyCode, event);
      		return ret;
	}
		
}
