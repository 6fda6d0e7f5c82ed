/*
 * Lets the user pick flavors for a dish from a full-screen grid of 20 buttons, with a search
 * dialog as a second way to mark them. onCreate splits the flavor list into top-level entries and
 * their children, then shows the top level. setButtonClick either opens a top-level entry's
 * children or toggles a child's selected flag. The shared page counter tells every handler what
 * the grid holds. Selections live on the FlavorInfo objects themselves; finishKouwei or
 * finishFlavorInfo later copy the selected ones into the DeskDishInfo as comma-joined id and name
 * strings.
 */
package com.dalnolor.dishes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FlavorInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KouWeiDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Public, and given no click listener in this class.
	 */
	public Button QueDing;
	Context context;
	private DishInfo dishInfo;
	private DeskDishInfo selectedDeskDishInfo;
	private Button Bt1,Bt2,Bt3,Bt4,Bt5,Bt6,Bt7,Bt8,Bt9,Bt10;
	private Button Bt11,Bt12,Bt13,Bt14,Bt15,Bt16,Bt17,Bt18,Bt19,Bt20;
	private Button Write,Back,Prev,Next;
	public EditText kw_ET;
	public String str;
	/**
	 * 0 means the grid shows top-level flavors; n ≥ 1 means it shows SonflavorInfos from index
	 * (n-1)*20, so page 3 starts at index 40.
	 */
	int page=0;/*判断翻页*/
	/**
	 * Set when no flavor is top-level: the child list is then shown at once and page starts at 1
	 * instead of 0.
	 */
	boolean OneFloor=false;/*判断口味是否只有一层*/
	Button bts[];/*在界面上对应的button*/
	/**
	 * AllOneFlavorInfos and AllTwoFlavorInfos split mFlavorInfos by level, SonflavorInfos is the
	 * child list being paged, and SuChaFlavorInfos holds the latest search hits that the search
	 * list's positions index into.
	 */
	List<FlavorInfo> mFlavorInfos,AllOneFlavorInfos,AllTwoFlavorInfos,SonflavorInfos,SuChaFlavorInfos;
	/**
	 * Rows of the search dialog; emptied again after a pick, so the next search dialog opens
	 * blank.
	 */
	private String[] flavorNames= new String[]{/*口味的列表*/};
	private IKouWeiDialogListener listener;
	/**
	 * When true, flavors come from the data store's full list instead of from the dish's order
	 * entry.
	 */
	boolean zhengzhuoyaoqiu=false;

	/**
	 * Leaves the dish, its order entry and the listener unset.
	 */
	public KouWeiDialog(Context context) {
		super(context, R.style.dialog_fullscreen);

		this.context = context;
	}

	public KouWeiDialog(Context context, IKouWeiDialogListener listener, DeskDishInfo selectedDeskDishInfo, DishInfo dishInfo) {
		super(context, R.style.dialog_fullscreen);

		this.context = context;
		this.listener = listener;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.dishInfo = dishInfo;
	}
	
	public KouWeiDialog(Context context, DeskDishInfo selectedDeskDishInfo, DishInfo dishInfo) {
		super(context, R.style.dialog_fullscreen);

		this.context = context;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.dishInfo = dishInfo;
	}
	
	/**
	 * Only constructor that sets zhengzhuoyaoqiu, so onCreate and the search read the data store's
	 * full flavor list rather than a dish's.
	 */
	public KouWeiDialog(Context context,boolean zhengzhuoyaoqiu){
		super(context, R.style.dialog_fullscreen);
		this.context=context;
		this.zhengzhuoyaoqiu=zhengzhuoyaoqiu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens narrower than 720 pixels get the compact layout; both layouts need the same view
		// ids, since the lookups below do not check for null.
		if(Constants.DISPLAY_METRICS.widthPixels<720){
			setContentView(R.layout.kouwei_enter320p);
		}else{
			setContentView(R.layout.kouwei_enter);
		}

		if(zhengzhuoyaoqiu){
			mFlavorInfos=DataStore.getInstance().getDishesDataStore().getAllFlavorInfos();
		}else{
			mFlavorInfos=selectedDeskDishInfo.getmFlavorInfos();
		}
		
		AllOneFlavorInfos=new ArrayList<FlavorInfo>();
		AllTwoFlavorInfos=new ArrayList<FlavorInfo>();
		for(int i=0;i<mFlavorInfos.size();i++){
			// A flavor whose id equals its own category is top-level: id "A" with mCate "A" is
			// top-level, while id "B" with mCate "A" is a child of A.
			if(mFlavorInfos.get(i).getId().equals(mFlavorInfos.get(i).getmCate())){
				AllOneFlavorInfos.add(mFlavorInfos.get(i));
			}else{
				AllTwoFlavorInfos.add(mFlavorInfos.get(i));
			}
		}
		// With no top-level flavors, the non-cook-style children are flattened into one list and
		// shown directly as toggles.
		if(AllOneFlavorInfos.size()==0){/*第一层口味为0的情况，剔除做法类口味*/
			for(int i=0;i<AllTwoFlavorInfos.size();i++){
				FlavorInfo flavorInfo=AllTwoFlavorInfos.get(i);/*获取二层口味*/
				if(!flavorInfo.isIsCookStyle()){
					AllOneFlavorInfos.add(flavorInfo);
				}
			}
			// SonflavorInfos is the same list object as AllOneFlavorInfos here, so a toggle
			// through either one is seen through both.
			SonflavorInfos=AllOneFlavorInfos;/*赋值到二层口味中*/			
			OneFloor=true;
			// Starting at page 1 makes setButtonClick toggle selections right away instead of
			// trying to open a child list.
			page++;
		}
		
		Bt1=(Button) findViewById(R.id.kw_B1);
		Bt2=(Button) findViewById(R.id.kw_B2);
		Bt3=(Button) findViewById(R.id.kw_B3);
		Bt4=(Button) findViewById(R.id.kw_B4);
		Bt5=(Button) findViewById(R.id.kw_B5);
		Bt6=(Button) findViewById(R.id.kw_B6);
		Bt7=(Button) findViewById(R.id.kw_B7);
		Bt8=(Button) findViewById(R.id.kw_B8);
		Bt9=(Button) findViewById(R.id.kw_B9);
		Bt10=(Button) findViewById(R.id.kw_B10);
		Bt11=(Button) findViewById(R.id.kw_B11);
		Bt12=(Button) findViewById(R.id.kw_B12);
		Bt13=(Button) findViewById(R.id.kw_B13);
		Bt14=(Button) findViewById(R.id.kw_B14);
		Bt15=(Button) findViewById(R.id.kw_B15);
		Bt16=(Button) findViewById(R.id.kw_B16);
		Bt17=(Button) findViewById(R.id.kw_B17);
		Bt18=(Button) findViewById(R.id.kw_B18);
		Bt19=(Button) findViewById(R.id.kw_B19);
		Bt20=(Button) findViewById(R.id.kw_B20);
		Write=(Button) findViewById(R.id.kw_shouxie);
		Back=(Button) findViewById(R.id.kw_fanhui);
		Prev=(Button) findViewById(R.id.kw_shangye);
		Next=(Button) findViewById(R.id.kw_xiaye);
		QueDing=(Button) findViewById(R.id.kw_queding);
		kw_ET=(EditText) findViewById(R.id.kw_ET);
		
		Bt1.setOnClickListener(this);
		Bt2.setOnClickListener(this);
		Bt3.setOnClickListener(this);
		Bt4.setOnClickListener(this);
		Bt5.setOnClickListener(this);
		Bt6.setOnClickListener(this);
		Bt7.setOnClickListener(this);
		Bt8.setOnClickListener(this);
		Bt9.setOnClickListener(this);
		Bt10.setOnClickListener(this);
		Bt11.setOnClickListener(this);
		Bt12.setOnClickListener(this);
		Bt13.setOnClickListener(this);
		Bt14.setOnClickListener(this);
		Bt15.setOnClickListener(this);
		Bt16.setOnClickListener(this);
		Bt17.setOnClickListener(this);
		Bt18.setOnClickListener(this);
		Bt19.setOnClickListener(this);
		Bt20.setOnClickListener(this);
		Write.setOnClickListener(this);
		// This listener is replaced by the Back handler below, and the one on kw_ET by the search
		// handler, so onClick never receives either id.
		Back.setOnClickListener(this);
		Prev.setOnClickListener(this);
		Next.setOnClickListener(this);
		kw_ET.setOnClickListener(this);
		
		bts=new Button[]{Bt1,Bt2,Bt3,Bt4,Bt5,Bt6,Bt7,Bt8,Bt9,Bt10,Bt11,Bt12,
		Bt13,Bt14,Bt15,Bt16,Bt17,Bt18,Bt19,Bt20};/*将20个口味button放进数组*/
		// Only the first 20 top-level flavors get a button; the top level has no paging, since
		// Next and Prev do nothing at page 0.
		for(int i=0;i<AllOneFlavorInfos.size()&&i<20;i++){
			bts[i].setText(AllOneFlavorInfos.get(i).getName());/*改变第一层口味button的text*/
			if(AllOneFlavorInfos.get(i).isSelected()){
				bts[i].setBackgroundResource(R.drawable.blue_inverse);/*改变第一层口味button的背景*/
			}else{
				bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);/*恢复第一层口味button的背景*/
			}
		}
		Back.setOnClickListener(new View.OnClickListener() {//返回键的反应，显示以前的状态
			
			@Override
			public void onClick(View v) {
				// In OneFloor mode page 1 is the first screen, so Back there closes the dialog;
				// otherwise page 0 is.
				if(OneFloor){
					if(page==1){
						KouWeiDialog.this.dismiss();
					}else if(page==2){
						for(int i=0;i<AllOneFlavorInfos.size()&&i<=19;i++){
							bts[i].setText(AllOneFlavorInfos.get(i).getName());
						}
						for(int i=AllOneFlavorInfos.size();i<bts.length;i++){
							bts[i].setText("");
						}
						// Page 1 is the list itself here, so its selected flavors stay marked.
						for(int i=0;i<bts.length;i++){
							bts[i].setBackgroundResource(AllOneFlavorInfos.get(i).isSelected()?R.drawable.blue_inverse:R.drawable.roomdesk_inverse);
						}
						page--;
					}
					else if(page>1){
						for(int i=0;i<bts.length;i++){
							// Shows the block before the current one: from page 3 the window
							// starts at (3-2)*20 = 20.
							bts[i].setText(SonflavorInfos.get((page-2)*20+i).getName());
							if(SonflavorInfos.get((page-2)*20+i).isSelected()){
								bts[i].setBackgroundResource(R.drawable.blue_inverse);
							}else{
								bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
							}
						}
						page--;
					}
				}else{
					if(page==0){
						KouWeiDialog.this.dismiss();
					}else if(page==1){
						for(int i=0;i<AllOneFlavorInfos.size()&&i<=19;i++){
							bts[i].setText(AllOneFlavorInfos.get(i).getName());
						}
						for(int i=AllOneFlavorInfos.size();i<bts.length;i++){
							bts[i].setText("");
						}
						// On return to the top level every button is drawn unselected and page
						// goes back to 0.
						for(int i=0;i<bts.length;i++){
							bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
						}
						page--;
					}
					else if(page>1){
						for(int i=0;i<bts.length;i++){
							bts[i].setText(SonflavorInfos.get((page-2)*20+i).getName());
							if(SonflavorInfos.get((page-2)*20+i).isSelected()){
								bts[i].setBackgroundResource(R.drawable.blue_inverse);
							}else{
								bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
							}
						}
						page--;
					}
				}
				
			}
		});
		// Replaces the listener set above: tapping the text field opens a search dialog over the
		// flavors instead of taking input.
		kw_ET.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater factory=LayoutInflater.from(context);
				final View view;
				if(Constants.DISPLAY_METRICS.widthPixels<720){
					view=factory.inflate(R.layout.taocan_zixuan_entry_dialog320,null);
				}else{
					view=factory.inflate(R.layout.taocan_zixuan_entry_dialog,null);
				}
				
				final ListView lv=(ListView) view.findViewById(R.id.taocan_zixuan_lv);
				lv.setAdapter(new ArrayAdapter(context,android.R.layout.simple_list_item_1,flavorNames));
				EditText et=(EditText) view.findViewById(R.id.taocan_zixuan_et);
				
				final AlertDialog ad=new AlertDialog.Builder(context).setTitle("请搜索口味").setView(view).show();
				et.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// The typed text is upper-cased before lookup, so "la" is looked up as
						// "LA".
						String inCode=s.toString().toUpperCase();
						if(zhengzhuoyaoqiu){
							SuChaFlavorInfos=DataStore.getInstance().getDishesDataStore().getFlavorInfosByCode(inCode, DataStore.getInstance().getDishesDataStore().getAllFlavorInfos());
						}else{
							SuChaFlavorInfos=DataStore.getInstance().getDishesDataStore().getFlavorInfosByCode(inCode, selectedDeskDishInfo.getmFlavorInfos());
						}
						// No hits gives an empty list rather than keeping the previous rows.
						if(SuChaFlavorInfos.size()>0){
							flavorNames=new String[SuChaFlavorInfos.size()];
							for(int i=0;i<SuChaFlavorInfos.size();i++){
								// Rows are numbered from 1, as in "1、name", while the click
								// position stays 0-based into SuChaFlavorInfos.
								flavorNames[i]=(i+1)+"、"+SuChaFlavorInfos.get(i).getName();
								lv.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, flavorNames));
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// A pick only ever selects and never deselects; the grid
										// is then repainted for the current page.
										SuChaFlavorInfos.get(position). setSelected(true);
										
										// At page 0 the grid holds top-level entries, which this
										// repaint does not cover, so it is skipped there.
										if(page!=0){
											// Stops at the list end, so a partial last page
											// repaints only its filled buttons; page 2 starts at
											// index 20.
											for(int i=0;i<bts.length&&i<SonflavorInfos.size()&&(page-1)*20+i<SonflavorInfos.size();i++){
												if(SonflavorInfos.get((page-1)*20+i).isSelected()){
													bts[i].setBackgroundResource(R.drawable.blue_inverse);
												}else{
													bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
												}
											}
										}
										flavorNames=new String[]{};
										ad.dismiss();
									}
								});
							}
						}else{
							flavorNames=new String[]{};
							lv.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, flavorNames));
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Maps each of the 20 grid buttons to its 0-based slot; only the paging buttons are
		// handled besides them.
		switch(v.getId()){
		case R.id.kw_B1:
			setButtonClick(0);
			break;
		case R.id.kw_B2:
			setButtonClick(1);
			break;
		case R.id.kw_B3:
			setButtonClick(2);
			break;
		case R.id.kw_B4:
			setButtonClick(3);
			break;
		case R.id.kw_B5:
			setButtonClick(4);
			break;
		case R.id.kw_B6:
			setButtonClick(5);
			break;
		case R.id.kw_B7:
			setButtonClick(6);
			break;
		case R.id.kw_B8:
			setButtonClick(7);
			break;
		case R.id.kw_B9:
			setButtonClick(8);
			break;
		case R.id.kw_B10:
			setButtonClick(9);
			break;
		case R.id.kw_B11:
			setButtonClick(10);
			break;
		case R.id.kw_B12:
			setButtonClick(11);
			break;
		case R.id.kw_B13:
			setButtonClick(12);
			break;
		case R.id.kw_B14:
			setButtonClick(13);
			break;
		case R.id.kw_B15:
			setButtonClick(14);
			break;
		case R.id.kw_B16:
			setButtonClick(15);
			break;
		case R.id.kw_B17:
			setButtonClick(16);
			break;
		case R.id.kw_B18:
			setButtonClick(17);
			break;
		case R.id.kw_B19:
			setButtonClick(18);
			break;
		case R.id.kw_B20:
			setButtonClick(19);
			break;
		case R.id.kw_shangye:
			// Page 1 is left alone as well, since there is no earlier block of children; only Back
			// returns to the top level.
			if(page==0){/*是第一层口味的话，什么也不做*/
			}else if(page>1){/*不是第一层和第二层的话，就到上一页*/
				for(int i=0;i<bts.length;i++){/*每个按钮做一次*/
					bts[i].setText(SonflavorInfos.get((page-2)*20+i).getName());
					if(SonflavorInfos.get((page-2)*20+i).isSelected()){/*本页本按钮是选择过的，button变色*/
						bts[i].setBackgroundResource(R.drawable.blue_inverse);
					}else{
						bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);/*本页本口味没有选择过，则button恢复原有的颜色*/
					}
				}
				page--;/*到达上一页*/
			}
			break;
		case R.id.kw_xiaye:
			if(page==0){/*在第一层口味时不翻页*/
				
			}else if(page<(SonflavorInfos.size()+19)/20){
				// Moving onto the last page fills only the leftover slots: from page 2 with 45
				// children, indices 40 to 44 go to buttons 0 to 4, and buttons 5 to 19 are blanked
				// and unhighlighted.
				if(page==(SonflavorInfos.size()+19)/20-1){/*换到最后一页*/
					for(int i=0;i<SonflavorInfos.size()-page*20;i++){
						bts[i].setText(SonflavorInfos.get(page*20+i).getName());
						if(SonflavorInfos.get(page*20+i).isSelected()){
							bts[i].setBackgroundResource(R.drawable.blue_inverse);
						}else{
							bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
						}
					}
					for(int i=SonflavorInfos.size()-page*20;i<bts.length;i++){
						bts[i].setText("");
						bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
					}
					page++;
					break;
				}
				// Every page before the last is full, so all 20 buttons take the block starting at
				// page*20.
				for(int i=0;i<bts.length;i++){
					bts[i].setText(SonflavorInfos.get(page*20+i).getName());/*这一页的口味name*/
					if(SonflavorInfos.get(page*20+i).isSelected()){
						bts[i].setBackgroundResource(R.drawable.blue_inverse);
					}else{
						bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
					}
				}
				page++;/*到达下一页*/
			}
			break;
		}
	}
	
	/**
	 * Rebuilds the order entry's flavor strings from scratch out of its selected flavors, also
	 * handing each one to the data store's editFlavorInfo. Ids and names are comma-joined, so
	 * selected ids 3 and 7 give "3,7". zfPrice is reset to 0 and gets nothing added here. The
	 * local list shadows the field and always comes from selectedDeskDishInfo.
	 */
	public void finishKouwei(){
		selectedDeskDishInfo.setmFlavorIds("");
		selectedDeskDishInfo.setmFlavorNames("");
		selectedDeskDishInfo.setZfPrice(0);
		
		List<FlavorInfo> mFlavorInfos = selectedDeskDishInfo.getmFlavorInfos();
		Iterator<FlavorInfo> dataIterator = mFlavorInfos.iterator();
		while (dataIterator.hasNext()) {
			FlavorInfo item = dataIterator.next();
			if (item.isSelected()) {
				DataStore.getInstance().getDishesDataStore().editFlavorInfo(item, item);				
				// A comma goes in only when the string already holds something, so the result
				// never starts with a comma.
				if (!selectedDeskDishInfo.getmFlavorIds().equals("")) {
					selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds() + ",");
				}
				if (!selectedDeskDishInfo.getmFlavorNames().equals("")) {
					selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames() + ",");
				}												
				selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds() + item.getId());
				selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames() + item.getName());
			}
		}
}
	
	/**
	 * Works like finishKouwei, but cook styles go first: each selected CookInfo adds its id and
	 * style to the strings and, if its price is above 0, adds that price to zfPrice. Two selected
	 * cook styles priced 5 and 0 give zfPrice 5.
	 */
	public void finishFlavorInfo() {
			selectedDeskDishInfo.setmFlavorIds("");
			selectedDeskDishInfo.setmFlavorNames("");
			selectedDeskDishInfo.setZfPrice(0);
			for (int i=0; i<selectedDeskDishInfo.getmCookInfos().size(); i++) {
				DishInfo.CookInfo cInfo = selectedDeskDishInfo.getmCookInfos().get(i);
				if (cInfo.isSelected()) {
					if (!selectedDeskDishInfo.getmFlavorIds().equals("")) {
						selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds() + ",");
					}
					if (!selectedDeskDishInfo.getmFlavorNames().equals("")) {
						selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames() + ",");
					}
					if (cInfo.getPrice() > 0){
						selectedDeskDishInfo.setZfPrice(selectedDeskDishInfo.getZfPrice() + cInfo.getPrice());
					}
					selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds() + cInfo.getmID());
					selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames() + cInfo.getStyle());
				}
			}
			List<FlavorInfo> mFlavorInfos = selectedDeskDishInfo.getmFlavorInfos();
			Iterator<FlavorInfo> dataIterator = mFlavorInfos.iterator();
			while (dataIterator.hasNext()) {
				FlavorInfo item = dataIterator.next();
				if (item.isSelected()) {
					DataStore.getInstance().getDishesDataStore().editFlavorInfo(item, item);				
					if (!selectedDeskDishInfo.getmFlavorIds().equals("")) {
						selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds() + ",");
					}
					if (!selectedDeskDishInfo.getmFlavorNames().equals("")) {
						selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames() + ",");
					}												
					selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds() + item.getId());
					selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames() + item.getName());
				}
			}
	}
	/**
	 * k is the tapped button's slot, 0 to 19.
	 */
	private void setButtonClick(int k){
		if(page==0){/*在第一层口味*/	
			SonflavorInfos=new ArrayList<FlavorInfo>();
			// A tap on a slot with no top-level flavor behind it does nothing and stays on page 0.
			if(AllOneFlavorInfos.size()>k){
				for(FlavorInfo flavorInfo:AllTwoFlavorInfos){
					// Children are matched by their category equal to the tapped entry's id,
					// keeping their order in AllTwoFlavorInfos.
					if(AllOneFlavorInfos.get(k).getId().equals(flavorInfo.getmCate())){
						SonflavorInfos.add(flavorInfo);
					}
				}
				for(int i=0;i<SonflavorInfos.size()&&i<=19;i++){
					bts[i].setText(SonflavorInfos.get(i).getName());
					if(SonflavorInfos.get(i).isSelected()){
						/*如果这个口味选择过的了，就改变它的背景*/
						bts[i].setBackgroundResource(R.drawable.blue_inverse);
					}else{
						bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
					}
				}
				// Clears the text of slots past the children, but leaves their backgrounds as they
				// were.
				for(int i=SonflavorInfos.size();i<20;i++){/*清空没有口味的按钮的文字*/
					bts[i].setText("");
				}
				page++;
			}	
		}else{
			// On a child page slot k maps to index (page-1)*20+k, so k=3 on page 2 is index 23;
			// taps past the end of the list are ignored.
			if(SonflavorInfos.size()>(page-1)*20+k){/*在第二层口味，这一页的这个按钮有对应的口味*/
				// Each tap flips the flag and the button color together, so the two stay in step.
				if(!SonflavorInfos.get((page-1)*20+k).isSelected()){/*第二层口味中的这一个没有选择过*/
					SonflavorInfos.get((page-1)*20+k).setSelected(true);
					bts[k].setBackgroundResource(R.drawable.blue_inverse);
				}else{/*选择过了*/
					SonflavorInfos.get((page-1)*20+k).setSelected(false);
					bts[k].setBackgroundResource(R.drawable.roomdesk_inverse);
				}
			}
		}
	}
}
