/*
 * Binds a list of dishes to menu rows and turns taps on each row into edits of the current desk's
 * order, the list of DeskDishInfo entries held by DataStore's current desk. Lookups re-read that
 * desk on every call and match entries by dish id among unconfirmed entries only, so confirmed
 * lines are never picked. A plain dish takes one entry per order, while a package takes one entry
 * followed directly by its sub-dish entries, which are flagged as package dishes; removal and
 * modification depend on that layout. Dialogs collect counts, names and requirements, and their
 * confirm handlers write the entry, adjust the desk's dish count, save to disk and refresh the
 * activity's totals.
 */
package com.dalnolor.dishes.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.dishes.ChoseDialog;
import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.MainActivity;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.SetDialog;
import com.dalnolor.dishes.SetNextPageDialog;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.SetMealInfo;

import java.text.DecimalFormat;
import java.util.List;

public class MainAdapter extends BaseAdapter {

	/**
	 * Dishes shown, one per row. A null list gives zero rows, but getItem and getView read it
	 * without a null check.
	 */
	private List<DishInfo> gvdishInfos = null;
	private MainActivity mContext;
	private LayoutInflater inflater;
	private IDishesDataStore mDishesDataStore;
	/**
	 * Detail of the current desk at construction time, used here only to pick up its deleted-dish
	 * list.
	 */
	private DeskDetailInfo desk;
	/**
	 * Obtained from the desk; the reduce button appends every entry it removes, sub-dishes
	 * included.
	 */
	private List<DeskDishInfo> mDeletedDishInfo = null;
	/**
	 * Order list read once at construction. The package modify handler removes sub-dishes through
	 * this reference, while findDishInfoIndex re-reads the current desk on each call.
	 */
	private List<DeskDishInfo> mOrderedDishInfos =   null;
	
	
	/**
	 * The context must be a MainActivity, or the cast throws ClassCastException. The data store
	 * and both desk lists are read once here.
	 */
	public MainAdapter(Context context, List<DishInfo> gvdishInfos) {
		mContext = (MainActivity)context;
		this.gvdishInfos = gvdishInfos;
		inflater = mContext.getLayoutInflater();
		mDishesDataStore = DataStore.getInstance().getDishesDataStore();
		desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
		if (desk != null) {
			mDeletedDishInfo = desk.getmDeletedDishInfos();
		} else if (mDeletedDishInfo != null) {
			mDeletedDishInfo.clear();
		}
		mOrderedDishInfos = DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
	}
	
	@Override
	public int getCount() {
		return gvdishInfos == null ? 0 : gvdishInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return gvdishInfos.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		 // A recycled row that has a holder is reused. Every visible field is reset below, because
		 // the row may still show another dish.
		 if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder)convertView.getTag();
				Log.d("MainAdapter", "Page=\t getView      :" + Integer.toString(position));
		}else {
			// Screens narrower than 720 pixels get the compact layout. The choice is made only
			// when a row is inflated, so a recycled view keeps its layout.
			if (Constants.DISPLAY_METRICS.widthPixels < 720) {//320P屏幕
				convertView = inflater.inflate(R.layout.main_list_item_320p, parent, false); 
			} else {
				convertView = inflater.inflate(R.layout.main_list_item, parent, false);
			}
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			Log.d("MainAdapter", "Page=\t getView New:" + Integer.toString(position));
			
		}
		final DishInfo dishInfo = gvdishInfos.get(position);
		
		
		// 设置点击监听器
		if (dishInfo != null) {
			// Fresh entry for this dish, not yet on order. The price label reads from it, and
			// until the row is bound again each add through this row hands over this same object.
			final DeskDishInfo selectedDeskDishInfo = new DeskDishInfo(dishInfo);
			
			// Default visible state; the sell-out check further down hides these again when
			// needed.
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.btnReduce.setVisibility(View.VISIBLE);
			holder.count.setVisibility(View.VISIBLE);
			holder.shengyu.setVisibility(View.GONE);
			// Starts at 0 and is replaced with the ordered total near the end when the dish has an
			// unconfirmed entry.
			holder.count.setText("0");
			// The label is one-based, so position 0 reads as 1.
			holder.index.setText((position+1) + "、" + gvdishInfos.get(position).getName());
			
			// Tapping the name edits in place a package or dish already on order; anything not yet
			// ordered goes to the same dialogs as a new order.
			holder.index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(dishInfo.isPackage())
					{
						
		                //如果是满足点菜条件的套餐。则重新启动点菜界面。
						
						if (findDishInfo(dishInfo) != null) {//如满足改单条件，即原订单已有此套餐
								// The first unconfirmed match. The index means something here only
								// because findDishInfo just found a match; with none,
								// findDishInfoIndex would give 0.
								final DeskDishInfo deskDishInfo = DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos().get(findDishInfoIndex(dishInfo));

								//弹出修改菜界面
								String dishId = deskDishInfo.getmDishInfoId();
								// Looked up again by the entry's id, so the dialogs work on the
								// store's DishInfo rather than the row's object.
								final DishInfo getDishInfo = DataStore.getInstance().getDishesDataStore().getDishInfo(dishId);
								
								// The earlier second-page choices from getmZixuanAdd go in, with
								// the last flag set to true; choseTaocan builds the same dialog
								// without them.
								final SetDialog setDialog = new SetDialog(mContext, getDishInfo,  deskDishInfo, mDishesDataStore, deskDishInfo.getmZixuanAdd(),true);
								setDialog.setContentView(R.layout.taocan_item_dialog);
								setDialog.show();
								// 为套餐的选项组设置名字
								setDialog.taocan_name.setText(getDishInfo.getName() + "(" + getDishInfo.getPrice() + "/" + getDishInfo.getUnit() + ")");
								setDialog.xiayibu.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										setDialog.dismiss();
										// The second page is built from the groups chosen on the
										// first page.
										final SetNextPageDialog nextDialog = new SetNextPageDialog(mContext, getDishInfo, deskDishInfo, mDishesDataStore,setDialog.getSetMealInfos());
										nextDialog.setContentView(R.layout.taocan_next_dialog);
										nextDialog.show();
										// Package count defaults to 1; on confirm this text
										// becomes the package entry's count.
										nextDialog.taocan_count.setText("1");
										nextDialog.queding.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												DeskDetailInfo desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
												// The text must parse as a float, or the handler
												// throws before the order is changed.
												deskDishInfo.setmCount(Float.parseFloat(nextDialog.taocan_count.getText().toString()));
												List<SetMealInfo> setMealInfos = nextDialog.getSetMealInfos();
												// 移除套餐后面原有的套餐子菜
												for( int j=0 ; j < 100 ; j ++ ){
													if((findDishInfoIndex(getDishInfo)+1) < mOrderedDishInfos.size()){
														DeskDishInfo ordDishInfoNext = mOrderedDishInfos.get(findDishInfoIndex(getDishInfo)+1);
														                                        
														if (ordDishInfoNext != null ) {
															if (ordDishInfoNext.ismIsPackageDish()) {
																mOrderedDishInfos.remove(findDishInfoIndex(getDishInfo)+1);
															}
														}
													}
												 }
												 
												// New sub-dishes are inserted right after the
												// package, group i at the package index plus i plus
												// 1, keeping group order. Each count is the
												// per-package count times the package count, so 2
												// per package for 3 packages gives 6.
												for (int i = 0; i < setMealInfos.size(); i++) {
													// A group with one choice uses it; with several,
													// getPostion picks the chosen one; an empty group
													// adds nothing.
													if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
														DeskDishInfo setMealDishInfo= new DeskDishInfo(setMealInfos.get(i).getmSelectDishInfos().get(0));
														setMealDishInfo.setmCount(Float.parseFloat((String) nextDialog.counts[i].getText())*deskDishInfo.getmCount());
														setMealDishInfo.setmIsPackageDish(true);
														desk.getmDeskDishInfos().add(findDishInfoIndex(getDishInfo)+i+1,setMealDishInfo);
														// The chosen dish's add amount goes back to 0 once
														// it has been copied into the order.
														setMealInfos.get(i).getmSelectDishInfos().get(0).setmAddAmt(0);
													}else if(setMealInfos.get(i).getmSelectDishInfos().size() > 1){
														DeskDishInfo setMealDishInfo= new DeskDishInfo(setMealInfos.get(i).getmSelectDishInfos().get(setMealInfos.get(i).getPostion()));
														setMealDishInfo.setmCount(Float.parseFloat((String) nextDialog.counts[i].getText())*deskDishInfo.getmCount());
														setMealDishInfo.setmIsPackageDish(true);
														desk.getmDeskDishInfos().add(findDishInfoIndex(getDishInfo)+i+1,setMealDishInfo);
														setMealInfos.get(i).getmSelectDishInfos().get(setMealInfos.get(i).getPostion()).setmAddAmt(0);
													}
												}
												nextDialog.dismiss();
												// 刷新订单数量
												MainAdapter.this.notifyDataSetChanged();
												desk.saveOrders2disk();
												// The package entry's flavor fields and zfPrice are
												// cleared after the save and the refresh.
												deskDishInfo.setmFlavorIds("");
												deskDishInfo.setmFlavorNames("");
												deskDishInfo.setZfPrice(0);
											}
										});
									}
								});
								
                      }else{

						// 弹出套餐设置对话框
						choseTaocan(dishInfo,selectedDeskDishInfo,holder);
						
                     }
					}else {
						if (findDishInfo(dishInfo) != null) {//当前桌中含有这个菜
								// Hides the row's fresh entry, so edits go to the entry already on
								// order.
								final DeskDishInfo selectedDeskDishInfo = DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos().get(findDishInfoIndex(dishInfo));
									
									String dishId = selectedDeskDishInfo.getmDishInfoId();
									final DishInfo getDishInfo = DataStore.getInstance().getDishesDataStore().getDishInfo(dishId);
									// Opened in "modify" mode, with inStr set to the current count
									// as text, for example "2.0" for a count of 2.
									final ChoseDialog dialog = new ChoseDialog(mContext, getDishInfo, selectedDeskDishInfo,"modify");
									dialog.setContentView(R.layout.chose_dialog);
									dialog.inStr = Float.toString(selectedDeskDishInfo.getmCount());
									
									dialog.show();
									dialog.queding.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialog.selectedDeskDishInfo.setOtherRequire(dialog.otherRequire.getText().toString());
											//如果是临时菜的把名字改了
											String zidingyiRequire = "";
											// Only a custom dish supplies a typed name; for any
											// other dish zidingyiRequire stays empty.
											if (getDishInfo.isCustom()) {
												zidingyiRequire = dialog.id_et.getText().toString();
											}
											//如果是临时菜的，名字不能为空；
											if (zidingyiRequire.equals("") && getDishInfo.isCustom()) {
												new AlertDialog.Builder(mContext).setTitle("提示").setMessage("临时菜菜名不能为空，请重新输入。")
												  .setPositiveButton("确定", null).show();		
											} else {
												DeskDetailInfo desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
												String count = dialog.count.getText().toString();
												// Empty text, "0" and anything that parses to zero,
												// such as "0.0", are rejected here. Text that is not
												// a number, such as ".", goes on to the toast below.
												float number = -1;
												try { number = Float.parseFloat(count); } catch (Exception e) { }
												if (count.equals("") || count.equals("0") || number == 0) {
													new AlertDialog.Builder(mContext).setTitle("提示").setMessage("点菜数量不能为0")
													  .setPositiveButton("确定", null).show();	
												} else {
													try {
														// The dialog stays open and nothing is saved when
														// this parse fails.
														dialog.selectedDeskDishInfo.setmCount(Float.parseFloat(dialog.count.getText().toString()));
													} catch (Exception e) {
														Toast toast = Toast.makeText(mContext,"您输入的数量格式有误,请重新选择。", 3000);
														toast.setGravity(Gravity.CENTER, 0, 0);
														toast.show();
														return;
													}

												// finishZuofa runs before the merge below, so the
												// requirement text is put in front of whatever
												// flavor fields it leaves.
												dialog.finishZuofa(dialog.selectedDeskDishInfo);
												// Joins the custom name, the free-text requirement
												// and KouWeirequire. Name "A", text "B" and
												// KouWeirequire "C" give "A,BC"; a comma only
												// separates the name from the text.
												String AllRequire;													
												if (dialog.otherRequire.getText().toString().equals("")) {
													if (dialog.KouWeirequire==null) {
														AllRequire = zidingyiRequire;
													} else {
														AllRequire = zidingyiRequire + dialog.KouWeirequire;
													}
												} else {//有要求
													
													if (getDishInfo.isCustom()) {
														if (dialog.KouWeirequire==null) {
															AllRequire = zidingyiRequire + ","+dialog.otherRequire.getText().toString();
														} else {
															AllRequire = zidingyiRequire + ","+dialog.otherRequire.getText().toString() + dialog.KouWeirequire;
														}
													} else {
														if (dialog.KouWeirequire==null) {
															AllRequire = dialog.otherRequire.getText().toString();
														} else {
															AllRequire = dialog.otherRequire.getText().toString() + dialog.KouWeirequire;
														}
													}
												}													
												//zuofa
												if (!AllRequire.equals("")) {
												// The comma is added only when flavor ids already
												// exist, and the same test governs the names. "X"
												// before ids "1" gives "X,1".
												if (AllRequire.length()>0 && dialog.selectedDeskDishInfo.getmFlavorIds().length()>0) {
													
														dialog.selectedDeskDishInfo.setmFlavorIds(AllRequire+ ","+dialog.selectedDeskDishInfo.getmFlavorIds());
														dialog.selectedDeskDishInfo.setmFlavorNames(AllRequire + "," + dialog.selectedDeskDishInfo.getmFlavorNames());
												} else {
													dialog.selectedDeskDishInfo.setmFlavorIds(AllRequire + dialog.selectedDeskDishInfo.getmFlavorIds());
													dialog.selectedDeskDishInfo.setmFlavorNames(AllRequire + dialog.selectedDeskDishInfo.getmFlavorNames());
												}
												
												}
												
												// A non-empty ZHENGZHUOYAOQIU goes in front of the
												// names only, not the ids.
												if (Constants.ZHENGZHUOYAOQIU.length()>0) {
													dialog.selectedDeskDishInfo.setmFlavorNames(Constants.ZHENGZHUOYAOQIU+","+ dialog.selectedDeskDishInfo.getmFlavorNames());
												}
										
												// Replaces the first unconfirmed entry for the dish,
												// the same one fetched when the dialog opened.
												desk.getmDeskDishInfos().set(findDishInfoIndex(getDishInfo), dialog.selectedDeskDishInfo);
												desk.saveOrders2disk();
												dialog.dismiss();
												// 刷新订单数量
												MainAdapter.this.notifyDataSetChanged();
												}
											}
									 }
								});
					
							} else {
								// The unset-price test comes first, so a variable-priced dish
								// without a price opens the dialog even when it is custom and
								// waiter mode is off.
								if (dishInfo.getPrice() <= 0 && dishInfo.isVariablePrice()) {//定价而价格未设置	
									choseDialog(dishInfo,holder);
								} else if(!DataStore.getInstance().ismIsfuwuyuan() && dishInfo.isCustom()){
									new  AlertDialog.Builder(mContext)
							  		   .setTitle("提示")
							  		   .setMessage("此菜是临时菜，请先进入服务员模式。")
							  		   .setPositiveButton("确定", null).show();
								} else {														//单点菜
									choseDialog(dishInfo,holder);
								}
							}
						  }
					
					}
			});
			/*
			 * 设置价格
			 */
			
			holder.price.setText(selectedDeskDishInfo.getmPrice() + "元/" + selectedDeskDishInfo.getmUnit());
			
			// Adds one more of the dish, either directly or through a dialog.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dishInfo.isPackage()){
						// An ordered package is confirmed first and then ordered again as a
						// separate package with its own sub-dishes.
						if(findDishInfo(dishInfo) != null){//有
							
							new AlertDialog.Builder(mContext)
						  		   .setTitle("是否添加")
						  		   .setMessage("已选过此菜，是否再次点选？")
						  		   .setNegativeButton("取消", null)
						  		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											choseTaocan(dishInfo,selectedDeskDishInfo,holder);
										}
									})
									.show();
						}else{
							choseTaocan(dishInfo,selectedDeskDishInfo,holder);
						}
					}else{
						if (findDishInfo(dishInfo) != null) {
						
							//二次点菜。直接+1
							if (dishInfo.getUnit().equals("例") || dishInfo.getUnits().size()>0 || dishInfo.getCookInfos().size()>0 || dishInfo.isCustom()) {
								if (dishInfo.getPrice() <= 0 && dishInfo.isVariablePrice())  {//定价而价格未设置	
									choseDialog(dishInfo,holder);
								} else if(!DataStore.getInstance().ismIsfuwuyuan() && dishInfo.isCustom()){
									new  AlertDialog.Builder(mContext)
							  		   .setTitle("提示")
							  		   .setMessage("此菜是临时菜，请先进入服务员模式。")
							  		   .setPositiveButton("确定", null).show();
								} else {														//单点菜
									choseDialog(dishInfo,holder);
								}
							} else {
								// The +1 goes to the last unconfirmed entry, so 2 becomes 3, and
								// is saved. The row then shows that entry's count, not the total.
								DeskDishInfo ddi = findDishInfo(dishInfo);
								   ddi.setmCount(ddi.getmCount()+1);
								   DataStore.getInstance().getNowDesk().getDeskDetailInfo().saveOrders2disk();
								   holder.count.setText(new DecimalFormat("####.####").format(ddi.getmCount()));
								   refreshCount();
								   setNewSearchTx();
								  
								refreshCount();
							}
						} else {
							//新点菜.已选
					
							if (dishInfo.getUnit().equals("例") || dishInfo.getUnits().size()>0 || dishInfo.getCookInfos().size()>0 || dishInfo.isCustom()) {
								if (dishInfo.getPrice() <= 0 && dishInfo.isVariablePrice())  {//定价而价格未设置	
									choseDialog(dishInfo,holder);
								} else if(!DataStore.getInstance().ismIsfuwuyuan() && dishInfo.isCustom()){
									new  AlertDialog.Builder(mContext)
							  		   .setTitle("提示")
							  		   .setMessage("此菜是临时菜，请先进入服务员模式。")
							  		   .setPositiveButton("确定", null).show();
								} else {														//单点菜
									choseDialog(dishInfo,holder);
								}
							} else {
								// The fresh entry is appended with the count it was built with,
								// adding one to the desk's dish count; the row shows that count.
								dishInfo.setSelected(true);				
								holder.count.setText(new DecimalFormat("####.####").format(selectedDeskDishInfo.getmCount()));
								
								DeskDetailInfo desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
								desk.getmDeskDishInfos().add(selectedDeskDishInfo);
								desk.setmDishCount(desk.getmDishCount()+1);
								
								setNewSearchTx();
								refreshCount();
							}
						}
						
					}					
				}

			});

			holder.btnReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeskDetailInfo desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
					// Like the add button, this acts on the last unconfirmed entry for the dish.
					DeskDishInfo deskDishInfo = findDishInfo(dishInfo);
					if (findDishInfo(dishInfo) != null) {
						// Counts above 1 drop by one, so 2.5 becomes 1.5 and then 0.5. A count of
						// 1 or less removes the entry instead. The row then shows the total across
						// all entries for this dish. A package's sub-dishes, which follow it, keep
						// their share per package, so 4 for 2 packages become 2 for 1.
						if (deskDishInfo.getmCount() > 1) {
							if (dishInfo.isPackage())
								desk.lowerSetMealDishes(deskDishInfo);
							deskDishInfo.setmCount(deskDishInfo.getmCount()-1);
							holder.count.setText(new DecimalFormat("####.####").format(getCounts(new DeskDishInfo(dishInfo))));
							refreshCount();
							desk.saveOrders2disk();
						} else {	
							if (dishInfo.isPackage()) {
							
								List<DeskDishInfo> dishs = desk.getmDeskDishInfos();   // 当前列表中已选菜
								DeskDishInfo deskDish = findDishInfo(dishInfo);
								
								// Sub-dishes are removed before the package itself, so the
								// package's own index stays valid for the removal below. The
								// package and every removed sub-dish are added to mDeletedDishInfo
								// first. The package counts as one dish, as when it was added.
								int index = dishs.indexOf(deskDish);
									
									mDeletedDishInfo.add(dishs.get(index));
									// 同时删除紧跟在套餐后面的套餐子菜
									for( int j=0 ; j < 100 ; j ++ ){
										if((index + 1)  < dishs.size()){
											DeskDishInfo ordDishInfoNext = dishs.get(index+1);
											if (ordDishInfoNext != null ) {
												if (ordDishInfoNext.ismIsPackageDish()) {
													mDeletedDishInfo.add(dishs.get(index+1));
													dishs.remove(index+1);
												}
											}
										}
									 }
									
									dishs.remove(index);
									desk.setmDishCount(desk.getmDishCount()-1);
							} else {
								List<DeskDishInfo> dishs = desk.getmDeskDishInfos();   // 当前列表中已选菜
								// The loop only confirms that some entry shares the id. The object
								// actually removed is deskDishInfo, the last state-101 match.
								for (int i = 0; i < dishs.size(); i++) {
									DeskDishInfo deskDish = dishs.get(i);
									String tmpId = deskDish.getmDishInfoId();
									if (tmpId.equals(deskDishInfo.getmDishInfoId())) {
										mDeletedDishInfo.add(deskDishInfo);
										dishs.remove(deskDishInfo);
										desk.setmDishCount(desk.getmDishCount()-1);
										break;
									}
								}
							}
							
							{
								// Cook options on the dish are cleared after any removal, even
								// when other entries for it remain.
								if (dishInfo.getCookInfos().size() !=0 ) {
									for (DishInfo.CookInfo cook : dishInfo.getCookInfos()) {
										cook.setSelected(false) ;
									}
								}
								// With no unconfirmed entry left, the row returns to 0 with a
								// fully transparent count background and the dish is unselected;
								// otherwise it shows the remaining total.
								if (findDishInfo(dishInfo) == null) {
									holder.count.setBackgroundColor(Color.argb(00,0,255,00));
									holder.count.setText("0");
									refreshCount();
									dishInfo.setSelected(false);
								} else {
									holder.count.setText(new DecimalFormat("####.####").format(getCounts(new DeskDishInfo(dishInfo))));
									refreshCount();
								}
							}
							desk.saveOrders2disk();
						}
					}
				}
			});
			
			//已售完
			holder.btnSell.setVisibility(View.INVISIBLE);
			// The store reports 0 for sold out and a positive remainder otherwise. Any other value
			// leaves the row as reset above, with the sell button hidden.
			int iSell =mDishesDataStore.hasDishSellOut(gvdishInfos.get(position).getId());  // 0 售完，>0 剩余
			// Sold out hides the add and reduce buttons and the count; the name tap above still
			// works.
			if (iSell == 0) {
				holder.btnSell.setVisibility(View.VISIBLE);
				holder.btnSell.setText("已售完");
				holder.btnAdd.setVisibility(View.INVISIBLE);
				holder.btnReduce.setVisibility(View.INVISIBLE);
				holder.count.setVisibility(View.INVISIBLE);
			} else if (iSell>0) {
				holder.btnSell.setVisibility(View.INVISIBLE);
				holder.shengyu.setVisibility(View.VISIBLE);
				// A remainder of 5 shows the label followed by 5, and the buttons come back.
				holder.shengyu.setText("剩余" + String.valueOf(iSell));
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.btnReduce.setVisibility(View.VISIBLE);
				holder.count.setVisibility(View.VISIBLE);
			} 
			
			//显示选中
			if (isDishInOrders(dishInfo)) {	
				holder.count.setText(new DecimalFormat("####.####").format(getCounts(new DeskDishInfo(dishInfo))));
				refreshCount();
			}
		}
		// Every row, new or recycled, gets a transparent background.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	
	/**
	 * Holds the row's views; built once per inflated row and kept in the view's tag.
	 */
	private class ViewHolder {
		TextView index;
		TextView price;
		TextView count;
		TextView shengyu;
		Button btnReduce,btnAdd,btnSell;

		private ViewHolder(View view) {
			index = (TextView) view.findViewById(R.id.main_list_NO);
			price = (TextView) view.findViewById(R.id.main_list_price);
			count = (TextView) view.findViewById(R.id.main_list_count);
			btnReduce = (Button)view.findViewById(R.id.main_list_jian);
			btnAdd = (Button)view.findViewById(R.id.main_list_dianxuan);
			btnSell = (Button)view.findViewById(R.id.main_list_sel);
			shengyu = (TextView)view.findViewById(R.id.main_list_shengyuTx);//剩余
		}
	}
	
	
	/**
	 * Orders a dish as a new entry through ChoseDialog. On confirm it checks a custom dish's name
	 * and reads the count. It then appends the entry and merges requirements into its flavor
	 * fields before saving and refreshing.
	 */
	public  void  choseDialog(final DishInfo dishInfo,final ViewHolder holder){
		final DeskDishInfo selectedDeskDishInfo = new DeskDishInfo(dishInfo);
		final ChoseDialog  dialog = new ChoseDialog(mContext, dishInfo, selectedDeskDishInfo);
		// Passes the new entry's initial count to the dialog as text.
		dialog.inStr = Float.toString(selectedDeskDishInfo.getmCount());
		dialog.show();
		dialog.queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.selectedDeskDishInfo.setOtherRequire(dialog.otherRequire.getText().toString()); 
				//如果是临时菜的把名字改了
				String zidingyiRequire = "";
				if (dishInfo.isCustom()) {
					zidingyiRequire = dialog.id_et.getText().toString();
				}
				//如果是临时菜的，名字不能为空；且不能是未修改之前的名字
				if (zidingyiRequire.equals("") && dishInfo.isCustom()) {
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage("临时菜菜名不能为空，请重新输入。")
					  .setPositiveButton("确定", null).show();		
				} else {
					// A custom dish must be renamed: its current name is refused, as is an empty
					// one.
					if (zidingyiRequire.equals(dishInfo.getName()) && dishInfo.isCustom()) {
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("此菜是临时菜，必须修改菜名，请重新输入。")
						  .setPositiveButton("确定", null).show();		
					} else {
						// Unlike the modify path, an empty count is accepted here and stored as 0.
						if (dialog.count.getText().toString().equals("")) {
							dialog.selectedDeskDishInfo.setmCount(Float.parseFloat("0.0"));
						} else {
							try {
								dialog.selectedDeskDishInfo.setmCount(Float.parseFloat(dialog.count.getText().toString()));
							} catch (Exception e) {
								// A count that fails to parse returns before anything is added,
								// leaving the dialog open and skipping setNewSearchTx as well.
								Toast toast = Toast.makeText(mContext,"您输入的数量格式有误,请重新选择。", 3000);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}
						}
						 // The entry joins the order before finishZuofa and the requirement merge,
						 // which then change it where it sits in the list.
						 dishInfo.setSelected(true);
						 DeskDetailInfo desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
						 desk.getmDeskDishInfos().add(selectedDeskDishInfo);
						 desk.setmDishCount(desk.getmDishCount()+1);
							
						dialog.finishZuofa(selectedDeskDishInfo);
						//合成要求。。。,只要生成全部要求mFlavorNames就行
						String AllRequire;
						if (dialog.otherRequire.getText().toString().equals("")) {
							if (dialog.KouWeirequire==null) {
								AllRequire = zidingyiRequire;
							} else {
								AllRequire = zidingyiRequire + dialog.KouWeirequire;
							}
						} else {//有要求
							if (dishInfo.isCustom()) {
								if (dialog.KouWeirequire==null) {
									AllRequire = zidingyiRequire+","+dialog.otherRequire.getText().toString();
								} else {
									AllRequire = zidingyiRequire +","+ dialog.otherRequire.getText().toString() + dialog.KouWeirequire;
								}
							} else {
								if (dialog.KouWeirequire==null) {
									AllRequire = dialog.otherRequire.getText().toString();
								} else {
									AllRequire = dialog.otherRequire.getText().toString() + dialog.KouWeirequire;
								}
							}
						}													
						
						//zuofa
						if (!AllRequire.equals("")) {
						if (AllRequire.length()>0 && selectedDeskDishInfo.getmFlavorIds().length()>0) {
							
							    selectedDeskDishInfo.setmFlavorIds(AllRequire+","+selectedDeskDishInfo.getmFlavorIds());
							    selectedDeskDishInfo.setmFlavorNames(AllRequire +"," +selectedDeskDishInfo.getmFlavorNames());
						} else {
							selectedDeskDishInfo.setmFlavorIds(AllRequire + selectedDeskDishInfo.getmFlavorIds());
							selectedDeskDishInfo.setmFlavorNames(AllRequire + selectedDeskDishInfo.getmFlavorNames());
						}
							
						}
						
						// Shows the total across all unconfirmed entries for the dish, this one
						// included.
						holder.count.setText(new DecimalFormat("####.####").format(getCounts(selectedDeskDishInfo)));
						refreshCount();
						desk.saveOrders2disk();
						dialog.dismiss();
					}
				}
				// Runs on every press that gets past the parse, including presses stopped by the
				// name checks.
				setNewSearchTx();
			}
		});
	}

	/**
	 * Orders a package through two dialogs, SetDialog for the groups and SetNextPageDialog for the
	 * dishes and counts. On confirm the package entry is appended, followed directly by one
	 * sub-dish entry for each group with a selection.
	 */
	private void choseTaocan(final DishInfo dishInfo,final DeskDishInfo selectedDeskDishInfo,final ViewHolder holder){
		final SetDialog  setDialog = new SetDialog(mContext, dishInfo,selectedDeskDishInfo,mDishesDataStore);
		setDialog.setContentView(R.layout.taocan_item_dialog);
		setDialog.show();
		
		// 为套餐的选项组设置名字
		setDialog.taocan_name.setText(dishInfo.getName() + "(" + dishInfo.getPrice() + "/" + dishInfo.getUnit() + ")");
		
		setDialog.xiayibu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setDialog.dismiss();
				final SetNextPageDialog nextDialog = new SetNextPageDialog(mContext, dishInfo, selectedDeskDishInfo, mDishesDataStore,setDialog.getSetMealInfos());
				nextDialog.setContentView(R.layout.taocan_next_dialog);
				nextDialog.show();
				nextDialog.taocan_count.setText("1");
				nextDialog.queding.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dishInfo.setSelected(true);	
						DeskDetailInfo desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
						// The first page's groups are stored on the entry. The second page's,
						// through setmZixuanAdd below, are what the modify handler passes back to
						// SetDialog.
						selectedDeskDishInfo.setmModifyUseSetMealInfo(setDialog.getSetMealInfos());		
						desk.getmDeskDishInfos().add(selectedDeskDishInfo);
						
						List<SetMealInfo> setMealInfos = nextDialog.getSetMealInfos();
						
						selectedDeskDishInfo.setmZixuanAdd(setMealInfos);
						for (int i = 0; i < setMealInfos.size(); i++) {
							if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
								DeskDishInfo setMealDishInfo = new DeskDishInfo(setMealInfos.get(i).getmSelectDishInfos().get(0));
								// The per-group count from the dialog is multiplied by the entry's
								// own count; taocan_count is not read here. With an entry count of
								// 1, a group count of 2 gives 2.
								setMealDishInfo.setmCount(Float.parseFloat((String) nextDialog.counts[i].getText())*selectedDeskDishInfo.getmCount());
								setMealDishInfo.setmIsPackageDish(true);
								desk.getmDeskDishInfos().add(setMealDishInfo);
								setMealInfos.get(i).getmSelectDishInfos().get(0).setmAddAmt(0);
							}else if(setMealInfos.get(i).getmSelectDishInfos().size() > 1){
								DeskDishInfo setMealDishInfo = new DeskDishInfo(setMealInfos.get(i).getmSelectDishInfos().get(setMealInfos.get(i).getPostion()));
								setMealDishInfo.setmCount(Float.parseFloat((String) nextDialog.counts[i].getText())*selectedDeskDishInfo.getmCount());
								setMealDishInfo.setmIsPackageDish(true);
								desk.getmDeskDishInfos().add(setMealDishInfo);
								setMealInfos.get(i).getmSelectDishInfos().get(setMealInfos.get(i).getPostion()).setmAddAmt(0);
							}
						}
						// The desk's dish count grows by one for the package; its sub-dishes are
						// not counted.
						desk.setmDishCount(desk.getmDishCount()+1);
						holder.count.setText(new DecimalFormat("####.####").format(getCounts(selectedDeskDishInfo)));
						nextDialog.dismiss();
						refreshCount();
						desk.saveOrders2disk();
						// The package entry's flavor fields and zfPrice are cleared after saving.
						selectedDeskDishInfo.setmFlavorIds("");
						selectedDeskDishInfo.setmFlavorNames("");
						selectedDeskDishInfo.setZfPrice(0);
						setNewSearchTx();
					}
				});
			}
		});
	}
	
	/**
	 * 判断当前桌中是否含有这个菜品
	 */
	public boolean isDishInOrders(DishInfo dishinfo) {
		// True when any unconfirmed entry of the current desk has this dish's id; confirmed
		// entries are ignored.
		DeskInfo desk = DataStore.getInstance().getNowDesk();
		List<DeskDishInfo> mOrderedDishInfos = desk.getDeskDetailInfo().getmDeskDishInfos();		
		for (DeskDishInfo deskdishinfo : mOrderedDishInfos) {
			if (deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
				if (deskdishinfo.getmDishInfoId().equals(dishinfo.getId())) {
					return true;
				}									
			}
		}
		return false;
	}
	
	/**
	 * Returns the last unconfirmed entry with the dish's id, or null. With entries A confirmed, B,
	 * A, A in that order, it returns the A at position 3.
	 */
	public DeskDishInfo findDishInfo(DishInfo dishinfo) {
		DeskInfo desk = DataStore.getInstance().getNowDesk();
		List<DeskDishInfo> mOrderedDishInfos = desk.getDeskDetailInfo().getmDeskDishInfos();
		DeskDishInfo ddi = null;
		for (DeskDishInfo deskdishinfo : mOrderedDishInfos) {
			if (deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
				if (deskdishinfo.getmDishInfoId().equals(dishinfo.getId())) {
					ddi= deskdishinfo;
				}									
			}
		}
		return ddi;
	}
	/**
	 * Returns the index of the first unconfirmed entry with the dish's id, so for A confirmed, B,
	 * A, A it gives 2 while findDishInfo returns the entry at 3. With no match it returns 0,
	 * itself a valid index, so callers check findDishInfo first.
	 */
	public int findDishInfoIndex(DishInfo dishinfo) {
		DeskInfo desk = DataStore.getInstance().getNowDesk();
		List<DeskDishInfo> mOrderedDishInfos = desk.getDeskDetailInfo().getmDeskDishInfos();
		for (int i = 0; i < mOrderedDishInfos.size(); i++) {
			DeskDishInfo deskdishinfo = mOrderedDishInfos.get(i);
			if (deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {		
				if (deskdishinfo.getmDishInfoId().equals(dishinfo.getId())) {
					return i;
				}									
			}
		}
		return 0;
	}
	
	/**
	 * Sums the counts of unconfirmed entries sharing the given entry's dish id. Entries of 1.5 and
	 * 2 give 3.5, and no match gives 0.
	 */
	public float getCounts(DeskDishInfo selectedDeskDishInfo) {
		float count = 0;
		List<DeskDishInfo> ddis = DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
		for(DeskDishInfo ddi : ddis) {
			if (ddi.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED ) {
				if (ddi.getmDishInfoId().equals(selectedDeskDishInfo.getmDishInfoId())) {
					count += ddi.getmCount();
				}		
			}
		}
		return count;
	}
	/**
	 * Clears the activity's search text only when it has some, so an empty field is left alone.
	 */
	public void setNewSearchTx(){
		if ( mContext.mSearchText.getText().length() > 0 ) {
			mContext.mSearchText.setText(null);  
		}
	}
	public void refreshCount() {
		mContext.refreshCount();
	}
}
