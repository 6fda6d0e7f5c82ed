/*
 * Shows one dish at a time in a three-page swipe strip (previous, current, next dish) and lets the
 * user add that dish to, or take it off, the current desk's order. onCreate fills the three pages
 * and centres the strip; onPageShowed shifts mDishid after each swipe and refills the pages,
 * rotating three bitmap slots through mPage. The add button checks sell-out state, then replaces
 * an entry, opens the package dialogs, opens ChoseDialog or bumps a count. The reduce button
 * lowers a count or removes the entry, with a package's following child entries. All order state
 * lives in the DeskDetailInfo of DataStore's current desk and is written out with saveOrders2disk.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.util.ImageUtil;
import com.dalnolor.dishes.view.ScrollLayout;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.SetMealInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 此页面是添加菜品到订单页面
 *
 */
public class ScreenCaipActivity extends Activity implements ScrollLayout.IScrollLayoutCallBack {
	/**
	 * Swipe container for the three pages; this activity is its callback, so swipe results arrive
	 * in onPageShowed.
	 */
	private ScrollLayout mScreenPage;
	/**
	 * Pages in strip order: index 0 is the previous dish, 1 the current dish, 2 the next dish,
	 * matching the order they are added to mScreenPage.
	 */
	private List<RelativeLayout> layouts;
	private TextView jianjie;

	/**
	 * Id of the dish on the middle page; read by nearly every handler and moved to a neighbour in
	 * onPageShowed.
	 */
	private String mDishid;
	/**
	 * Rotation offset for bitmap slots, used as (pos + mPage) % 3. Forward swipes only increment
	 * it, and the modulo keeps the slot in 0..2, e.g. mPage 4 and pos 2 give slot 0. Backward
	 * swipes wrap 0 to 2, so it never goes negative.
	 */
	private int mPage = 0;
	/**
	 * One bitmap per slot; a slot is recycled before it is reloaded and all three are recycled in
	 * onDestroy.
	 */
	private Bitmap[] bitmap_caips = new Bitmap[3];
	/**
	 * Intent extra "mType"; the value "modify" makes the add button replace the entry at position
	 * instead of adding one.
	 */
	private String mType;
	private LayoutInflater inflater;
	/**
	 * Intent extra "position", -1 when absent; used only as the list index in modify mode.
	 */
	private int position;
	/**
	 * 存储已删除的套餐及其子菜
	 */
	private List<DeskDishInfo> mDeletedDishInfo = null;

	/**
	 * Reads the desk state, builds the three pages with their dishes, centres the strip and wires
	 * the back, add and reduce buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
		DeskDetailInfo mDeskDetailInfo = nowDesk.getDeskDetailInfo();

		// Holds the desk's own list, so package entries removed by the reduce button are recorded
		// on the desk.
		mDeletedDishInfo = mDeskDetailInfo.getmDeletedDishInfos();

		DishesApp.getInstance().getActivityList().add(this);
		// Screens narrower than 720 pixels get the 320p layout variants; the same test picks each
		// page layout below.
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			setContentView(R.layout.screen_caip320p);
		} else {
			setContentView(R.layout.screen_caip);
		}

		jianjie = (TextView) findViewById(R.id.screenjianjie);
		Intent intent = getIntent();
		mDishid = intent.getStringExtra("caipID");

		mScreenPage = (ScrollLayout) findViewById(R.id.screen_page);
		mScreenPage.setCallBack(this);

		// Must follow reading "caipID", because setText looks the dish up by mDishid.
		setText(jianjie);

		layouts = new ArrayList<RelativeLayout>();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mType = intent.getStringExtra("mType");
		position = intent.getIntExtra("position", -1);
		RelativeLayout pg;
		// Each page is put into layouts before initLayout runs, since initLayout reads
		// layouts.get(pos).
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			pg = (RelativeLayout) View.inflate(this,
					R.layout.screen_caip_info320p, null);
			layouts.add(pg);
		} else {
			pg = (RelativeLayout) View.inflate(this, R.layout.screen_caip_info,
					null);
			layouts.add(pg);
		}
		// An OutOfMemoryError while filling the page is dropped and the page is still added to the
		// strip.
		try {
			initLayout(0, DataStore.getInstance().getDishesDataStore()
					.getDishInfoPrev(mDishid), true);
		} catch (OutOfMemoryError e) {
		}
		mScreenPage.addView(pg);

		RelativeLayout pi;
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			pi = (RelativeLayout) View.inflate(this,
					R.layout.screen_caip_info320p, null);
			layouts.add(pi);
		} else {
			pi = (RelativeLayout) View.inflate(this, R.layout.screen_caip_info,
					null);
			layouts.add(pi);
		}
		try {
			initLayout(1, DataStore.getInstance().getDishesDataStore()
					.getDishInfo(mDishid), true);
		} catch (OutOfMemoryError e) {

		}
		mScreenPage.addView(pi);
		RelativeLayout pt;
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			pt = (RelativeLayout) View.inflate(this,
					R.layout.screen_caip_info320p, null);
			layouts.add(pt);
		} else {
			pt = (RelativeLayout) View.inflate(this, R.layout.screen_caip_info,
					null);
			layouts.add(pt);
		}
		try {
			// getDishInfoNext may return null at the end of the list; initLayout then leaves this
			// page unfilled.
			initLayout(2, DataStore.getInstance().getDishesDataStore()
					.getDishInfoNext(mDishid), true);
		} catch (OutOfMemoryError e) {
		}
		mScreenPage.addView(pt);

		// Starting on the middle page lets the user swipe in both directions.
		mScreenPage.setToScreen(1);
		mScreenPage.setScroll3layout();

		Button screen_reduce = (Button) findViewById(R.id.screen_caip_reduce);
		Button screen_caipFanH = (Button) findViewById(R.id.screen_caip_fanhui);
		screen_caipFanH.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ScreenCaipActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		Button screen_caipDianX = (Button) findViewById(R.id.screen_caip_dianxuan);
		// Adds the current dish. Checks run in order: sold out, modify mode, package, first order
		// of a plain dish, repeat order of a plain dish.
		screen_caipDianX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int iSell = DataStore.getInstance().getDishesDataStore()
						.hasDishSellOut(
								DataStore
										.getInstance()
										.getDishesDataStore()
										.getDishInfo(mDishid).getId());
				// hasDishSellOut returning 0 is treated as sold out, and nothing is added.
				if (iSell == 0) {
					new AlertDialog.Builder(ScreenCaipActivity.this).setTitle(
							"提示").setMessage("抱歉，此菜品已沽清。").setPositiveButton(
							"确定", null).show();
				} else {
					// Modify mode swaps in a fresh DeskDishInfo at position, without a dialog,
					// count change, save or page refresh.
					if (mType.equals("modify")) {
						// 获取桌台对象
						DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
						// 获取点菜对象
						DeskDetailInfo mDeskDetailInfo = nowDesk
								.getDeskDetailInfo();
						mDeskDetailInfo.getmDeskDishInfos().set(
								position,
								new DeskDishInfo(DataStore.getInstance()
										.getDishesDataStore()
										.getDishInfo(mDishid)));

					} else {
						// Packages go through choseTaocan; if an unconfirmed entry for the package
						// already exists, the user confirms first.
						if (DataStore.getInstance().getDishesDataStore()
								.getDishInfo(mDishid).isPackage()) {
							if (null != findDishInfo(DataStore.getInstance()
									.getDishesDataStore()
									.getDishInfo(mDishid))) {
								new AlertDialog.Builder(ScreenCaipActivity.this)
										.setTitle("是否添加")
										.setMessage("已选过此菜，是否再次点选？")
										.setNegativeButton("取消", null)
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														choseTaocan();

													}
												}).show();
							} else {
								choseTaocan();
							}
						} else {
							// First order of a plain dish: zero-or-less variable prices and custom
							// dishes go through ChoseDialog, but custom dishes are refused outside
							// waiter mode (ismIsfuwuyuan false).
							if (null == findDishInfo(DataStore.getInstance()
									.getDishesDataStore()
									.getDishInfo(mDishid))) {
								if (DataStore.getInstance()
										.getDishesDataStore()
										.getDishInfo(mDishid).getPrice() <= 0.0
										&& DataStore.getInstance()
												.getDishesDataStore()
												.getDishInfo(mDishid)
												.isVariablePrice()) {
									choseDialog();

								} else {
									if (!DataStore.getInstance().ismIsfuwuyuan()
											&& DataStore
													.getInstance()
													.getDishesDataStore()
													.getDishInfo(mDishid)
													.isCustom()) {
										new AlertDialog.Builder(
												ScreenCaipActivity.this)
												.setTitle("提示")
												.setMessage(
														"此菜是临时菜，请先进入服务员模式。")
												.setPositiveButton(
														"确定",
														null)
												.show();
									} else {
										choseDialog();
									}
								}
							}
							else {
								// Repeat order: a dish with unit "例", extra units, cooking options
								// or a custom flag gets a new entry through the dialog.
								final DishInfo dishInfo = DataStore
										.getInstance().getDishesDataStore()
										.getDishInfo(mDishid);
								if (dishInfo.getUnit().equals("例")
										|| dishInfo.getUnits().size() > 0
										|| dishInfo.getCookInfos().size() > 0
										|| dishInfo.isCustom()) {
									if (DataStore.getInstance()
											.getDishesDataStore()
											.getDishInfo(mDishid).getPrice() <= 0.0
											&& DataStore
													.getInstance()
													.getDishesDataStore()
													.getDishInfo(mDishid)
													.isVariablePrice()) {
										choseDialog();
									} else if (!DataStore.getInstance()
											.ismIsfuwuyuan()
											&& DataStore
													.getInstance()
													.getDishesDataStore()
													.getDishInfo(mDishid)
													.isCustom()) {

										new AlertDialog.Builder(
												ScreenCaipActivity.this)
												.setTitle("提示")
												.setMessage(
														"此菜是临时菜，请先进入服务员模式。")
												.setPositiveButton("确定", null)
												.show();
									} else {

										choseDialog();
									}
								} else {
									// Any other repeat order adds one to the entry findDishInfo
									// returns, e.g. 2.0 becomes 3.0, and refreshes the middle
									// page.
									findDishInfo(
											DataStore
													.getInstance()
													.getDishesDataStore()
													.getDishInfo(mDishid))
											.setmCount(
													findDishInfo(
															DataStore
																	.getInstance()
																	.getDishesDataStore()
																	.getDishInfo(
																			mDishid))
															.getmCount() + 1);
									initLayout(1, DataStore.getInstance()
											.getDishesDataStore()
											.getDishInfo(mDishid), true);
								}
							}
						}
					}
				}

			}

			// Builds a new order entry and lets ChoseDialog edit it. Only the dialog's confirm
			// button puts it in the order, so cancelling leaves the order unchanged.
			private void choseDialog() {// 单选
				final DeskDishInfo selectedDeskDishInfo = new DeskDishInfo(
						DataStore.getInstance().getDishesDataStore()
								.getDishInfo(mDishid));
				final ChoseDialog dialog = new ChoseDialog(
						ScreenCaipActivity.this, DataStore.getInstance()
								.getDishesDataStore().getDishInfo(mDishid),
						selectedDeskDishInfo);

				// The dialog starts from the entry's default count.
				dialog.inStr = Float.toString(selectedDeskDishInfo.getmCount());
				dialog.show();
				dialog.queding.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.selectedDeskDishInfo.setOtherRequire(dialog.otherRequire.getText().toString());
						DishInfo dishInfo = DataStore.getInstance()
								.getDishesDataStore().getDishInfo(mDishid);
						String zidingyiRequire = "";
						// A custom dish takes its name from id_et; an empty name or one equal to
						// the template name is rejected, and the dialog stays open.
						if (dishInfo.isCustom()) {
							zidingyiRequire = dialog.id_et.getText()
									.toString();
						}
						if (zidingyiRequire.equals("")&&dishInfo.isCustom()) {
							new AlertDialog.Builder(ScreenCaipActivity.this)
									.setTitle("提示")
									.setMessage("临时菜菜名不能为空，请重新输入。")
									.setPositiveButton("确定", null).show();
						} else if (zidingyiRequire.equals(dishInfo.getName())&&dishInfo.isCustom()) {
							new AlertDialog.Builder(ScreenCaipActivity.this)
									.setTitle("提示")
									.setMessage("此菜是临时菜，必须修改菜名，请重新输入。")
									.setPositiveButton("确定", null).show();
						} else {
							// An empty count is stored as 0. An unparsable count shows a warning
							// and returns before anything is added, keeping the dialog open.
							if (dialog.count.getText().toString().equals("")) {

								dialog.selectedDeskDishInfo
										.setmCount(Float.parseFloat("0.0"));
							} else {
								try {
									dialog.selectedDeskDishInfo
											.setmCount(Float
													.parseFloat(dialog.count
															.getText()
															.toString()));
								} catch (Exception e1) {
									new AlertDialog.Builder(
											ScreenCaipActivity.this).setTitle(
											"提示").setMessage("您输入的数量格式有误，请重新选择。")
											.setPositiveButton("确定", null)
											.show();
									return;
								}
							}

							// Each confirmed entry raises the desk's dish count by one, whatever
							// its quantity.
							DataStore.getInstance().getDishesDataStore()
									.getDishInfo(mDishid).setSelected(true);
							// 获取桌台对象
							DeskInfo nowDesk = DataStore.getInstance()
									.getNowDesk();
							// 获取点菜对象
							DeskDetailInfo mDeskDetailInfo = nowDesk
									.getDeskDetailInfo();
							mDeskDetailInfo.getmDeskDishInfos().add(
									selectedDeskDishInfo); // 添加订单菜品

							mDeskDetailInfo
									.setmDishCount(mDeskDetailInfo
											.getmDishCount() + 1);

							// finishZuofa runs before the requirement string is built below.
							dialog.finishZuofa(selectedDeskDishInfo);
							// Joins the custom name, the free-text requirement and the taste
							// requirement. For a custom dish "A", text "less salt" and taste
							// "spicy" the result is "A,less saltspicy". For a plain dish with no
							// text and no taste it is "".
							String AllRequire;
							if (dialog.otherRequire.getText().toString()
									.equals("")) {
								if (dialog.KouWeirequire == null) {
									AllRequire = zidingyiRequire;
								} else {
									AllRequire = zidingyiRequire
											+ dialog.KouWeirequire;
								}
							} else {
								if (DataStore.getInstance()
										.getDishesDataStore()
										.getDishInfo(mDishid).isCustom()) {
									if (dialog.KouWeirequire == null) {
										AllRequire = zidingyiRequire
												+ ","
												+ dialog.otherRequire.getText()
														.toString();
									} else {
										AllRequire = zidingyiRequire
												+ ","
												+ dialog.otherRequire.getText()
														.toString()
												+ dialog.KouWeirequire;
									}
								} else {
									if (dialog.KouWeirequire == null) {
										AllRequire = dialog.otherRequire
												.getText().toString();
									} else {
										AllRequire = dialog.otherRequire
												.getText().toString()
												+ dialog.KouWeirequire;
									}
								}
							}
							// A non-empty result is put in front of the flavour ids and names. A
							// comma is added only when ids already exist: "A" with ids "3" gives
							// "A,3", with no ids just "A".
							if (!AllRequire.equals("")) {
								if ((AllRequire.length() > 0)
										&& (selectedDeskDishInfo
												.getmFlavorIds().length() > 0)) {
									selectedDeskDishInfo
											.setmFlavorIds(AllRequire
													+ ","
													+ selectedDeskDishInfo
															.getmFlavorIds());
									selectedDeskDishInfo
											.setmFlavorNames(AllRequire
													+ ","
													+ selectedDeskDishInfo
															.getmFlavorNames());
								} else {
									selectedDeskDishInfo
											.setmFlavorIds(AllRequire
													+ selectedDeskDishInfo
															.getmFlavorIds());
									selectedDeskDishInfo
											.setmFlavorNames(AllRequire
													+ selectedDeskDishInfo
															.getmFlavorNames());
								}
							}
							// The entry is already in the list, so the flavour changes above are
							// part of what is saved.
							mDeskDetailInfo.saveOrders2disk();
							dialog.dismiss();
							initLayout(1, DataStore.getInstance()
									.getDishesDataStore().getDishInfo(mDishid),
									true);
						}
					}
				});
			}

			// Two-step package order: SetDialog, then SetNextPageDialog, both editing the same
			// selectedDeskDishInfo. The header reads name(price/unit).
			private void choseTaocan() {// 套餐
				final DishInfo dishInfo = DataStore.getInstance()
						.getDishesDataStore().getDishInfo(mDishid);
				final DeskDishInfo selectedDeskDishInfo = new DeskDishInfo(
						dishInfo);
				final SetDialog setDialog = new SetDialog(
						ScreenCaipActivity.this, dishInfo, selectedDeskDishInfo,
						DataStore.getInstance().getDishesDataStore());
				setDialog.show();
				setDialog.taocan_name.setText(dishInfo.getName()
						+ "("
						+ dishInfo.getPrice()
						+ "/"
						+ dishInfo.getUnit()
						+ ")");
				// The groups chosen in the first dialog are handed to the second one.
				setDialog.xiayibu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setDialog.dismiss();
						final SetNextPageDialog nextDialog = new SetNextPageDialog(
								ScreenCaipActivity.this, dishInfo,
								selectedDeskDishInfo, DataStore.getInstance()
										.getDishesDataStore(), setDialog
										.getSetMealInfos());
						nextDialog.show();
						nextDialog.taocan_count.setText("1");
						// The package entry is added first and each group's chosen dish right
						// after it, so children follow their parent; the reduce button relies on
						// this order.
						nextDialog.queding.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dishInfo.setSelected(true);
								// 获取桌台对象
								DeskInfo nowDesk = DataStore.getInstance()
										.getNowDesk();
								// 获取点菜对象
								DeskDetailInfo mDeskDetailInfo = nowDesk
										.getDeskDetailInfo();
								mDeskDetailInfo.getmDeskDishInfos().add(
										selectedDeskDishInfo); // 添加订单菜品

								List<SetMealInfo> setMealInfos = nextDialog.getSetMealInfos();
								selectedDeskDishInfo.setmZixuanAdd(setMealInfos);

								// A group with one dish uses it and a group with several uses the
								// one at getPostion(); an empty group adds nothing. The child
								// count is the group count times the package count, e.g. 2 × 3 =
								// 6.
								for (int i = 0; i < setMealInfos.size(); i++) {
									if (setMealInfos.get(i)
											.getmSelectDishInfos().size() == 1) {
										DeskDishInfo deskDishInfo = new DeskDishInfo(
												setMealInfos.get(i)
														.getmSelectDishInfos()
														.get(0));
										deskDishInfo.setmCount(Float
												.parseFloat((String) nextDialog.counts[i]
														.getText())
												* selectedDeskDishInfo
														.getmCount());
										deskDishInfo.setmIsPackageDish(true);
										mDeskDetailInfo
												.getmDeskDishInfos()
												.add(deskDishInfo); // 添加订单菜品

										// The chosen template dish's add amount is reset to 0 once
										// it is in the order.
										setMealInfos.get(i)
												.getmSelectDishInfos().get(0)
												.setmAddAmt(0);
									} else if (setMealInfos.get(i)
											.getmSelectDishInfos().size() > 1) {
										DeskDishInfo deskDishInfo = new DeskDishInfo(
												setMealInfos
														.get(i)
														.getmSelectDishInfos()
														.get(setMealInfos
																.get(i)
																.getPostion()));

										deskDishInfo
												.setmCount(Float
														.parseFloat((String) nextDialog.counts[i]
																.getText())
														* selectedDeskDishInfo
																.getmCount());
										deskDishInfo.setmIsPackageDish(true);
										mDeskDetailInfo
												.getmDeskDishInfos()
												.add(deskDishInfo); // 添加订单菜品
										setMealInfos
												.get(i)
												.getmSelectDishInfos()
												.get(setMealInfos.get(i)
														.getPostion())
												.setmAddAmt(0);
									}
								}

								// The whole package counts as one dish, children included.
								mDeskDetailInfo
										.setmDishCount(mDeskDetailInfo
												.getmDishCount() + 1);
								nextDialog.dismiss();
								// Flavours and cooking price are cleared on the package entry
								// after it is in the list, so the stored entry carries them
								// cleared.
								selectedDeskDishInfo.setmFlavorIds("");
								selectedDeskDishInfo.setmFlavorNames("");
								selectedDeskDishInfo.setZfPrice(0);
								initLayout(1, DataStore.getInstance()
										.getDishesDataStore().getDishInfo(
												mDishid), true);
							}
						});
					}
				});
			}
		});
		// Takes one of the current dish off the order. Nothing happens when the dish is sold out
		// or has no unconfirmed entry.
		screen_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int iSell = DataStore.getInstance().getDishesDataStore()
						.hasDishSellOut(
								DataStore.getInstance().getDishesDataStore()
										.getDishInfo(mDishid).getId());
				if (iSell == 0) {
					new AlertDialog.Builder(ScreenCaipActivity.this).setTitle(
							"提示").setMessage("此菜品已沽清。").setPositiveButton("确定",
							null).show();
				} else {
					DishInfo di = DataStore.getInstance().getDishesDataStore()
							.getDishInfo(mDishid);
					DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
					DeskDetailInfo mDeskDetailInfo = nowDesk
							.getDeskDetailInfo();
					if (null != findDishInfo(di)) {
						// A count above 1 is lowered by one, e.g. 2.5 becomes 1.5; a count of 1 or
						// less removes the entry instead. A package's children, which follow it,
						// keep their share per package, so 4 for 2 packages become 2 for 1.
						if (findDishInfo(di).getmCount() > 1) {
							// lowerSetMealDishes is called while the package entry still holds its
							// old count.
							if (di.isPackage())
								mDeskDetailInfo.lowerSetMealDishes(findDishInfo(di));
							findDishInfo(di).setmCount(
									findDishInfo(di).getmCount() - 1);
							// The entry's dish id is the same as mDishid here, so the middle page
							// is refreshed.
							initLayout(1, DataStore.getInstance()
									.getDishesDataStore().getDishInfo(
											findDishInfo(di).getmDishInfoId()),
									true);
							mDeskDetailInfo.saveOrders2disk();
							return;
						} else {
							if (!DataStore.getInstance().getDishesDataStore()
									.getDishInfo(mDishid).isPackage()) {
								// Removes the entry findDishInfo returns (the last unconfirmed
								// match), once, when any entry has the same dish id, and lowers
								// the dish count by one.
								ArrayList<DeskDishInfo> dishs = mDeskDetailInfo
										.getmDeskDishInfos();
								for (int i = 0; i < dishs.size(); i++) {
									DeskDishInfo deskDish = dishs.get(i);
									if (deskDish.getmDishInfoId().equals(
											findDishInfo(di).getmDishInfoId())) {
										dishs.remove(findDishInfo(di));
										mDeskDetailInfo
												.setmDishCount(mDeskDetailInfo
														.getmDishCount() - 1);
										break;
									}
								}
								initLayout(1, DataStore.getInstance()
										.getDishesDataStore().getDishInfo(
												mDishid), true);
								mDeskDetailInfo.saveOrders2disk();
								return;
							} else {
								// The package entry and every package-dish entry directly after it
								// are recorded in mDeletedDishInfo. Each loop pass removes at most
								// one child, and once the next entry is not a package dish no more
								// are removed, so at most 100 children go.
								ArrayList<DeskDishInfo> dishs = mDeskDetailInfo
										.getmDeskDishInfos();
								DeskDishInfo deskDish = findDishInfo(DataStore
										.getInstance().getDishesDataStore()
										.getDishInfo(mDishid));
								int index = dishs.indexOf(deskDish);
								mDeletedDishInfo.add(dishs.get(index));
								for (int i = 0; i < 100; i++) {
									if (index + 1 < dishs.size()) {
										DeskDishInfo ordDishInfoNext = dishs
												.get(index + 1);
										if (ordDishInfoNext != null
												&& ordDishInfoNext
														.ismIsPackageDish()) {
											mDeletedDishInfo.add(dishs
													.get(index + 1));
											dishs.remove(index + 1);
										} else {
											continue;
										}
									}
								}
								// The parent is removed last so that index still points at it
								// while the entries after it are taken out. The package counts
								// as one dish, as when it was added.
								dishs.remove(index);
								mDeskDetailInfo.setmDishCount(mDeskDetailInfo
										.getmDishCount() - 1);
								initLayout(1, DataStore.getInstance()
										.getDishesDataStore().getDishInfo(
												mDishid), true);
								mDeskDetailInfo.saveOrders2disk();
								return;
							}
						}
					}

				}
			}
		});
	}

	/**
	 * For an in-range page index, records the current dish as the desk's mCurrDishid when it has
	 * an image path, and logs the path; the page value is only bounds-checked.
	 */
	private void showPic(int page) {
		if (page >= 0 && page < layouts.size()) {
			String img = "";
			DishInfo di = DataStore.getInstance().getDishesDataStore()
					.getDishInfo(mDishid);
			if (di.getImageInfo() != null) {
				if (di.getImageInfo().getImagePath() != null) {
					img = di.getImageInfo().getImagePath();

					DataStore.getInstance().getNowDesk().mCurrDishid = di.getId();
					Log.d("DishesScreen", "\t img :" + img);
					
				}
			}
		}
	}

	/**
	 * Clears the background of an in-range page; the slot bitmap is left as it is.
	 */
	private void releasePic(int page) {
		if (page >= 0 && page < layouts.size()) {
			RelativeLayout layout = layouts.get(page);
			layout.setBackgroundDrawable(null);
		}
	}

	/**
	 * Fills page pos with dish di; a null di leaves the page untouched. With reload the page's
	 * slot bitmap is recycled and reloaded at the page size; without it the slot's current bitmap
	 * is reused. A missing bitmap shows empty_dish; a dish with no image path keeps its old
	 * background.
	 */
	public void initLayout(int pos, DishInfo di, boolean reload) {
		DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
		DeskDetailInfo mDeskDetailInfo = nowDesk.getDeskDetailInfo();

		if (di != null) {

			RelativeLayout layout = layouts.get(pos);
			if (di.getImageInfo() != null) {
				String img = di.getImageInfo().getImagePath();
				if (img != null) {
					int i = (pos + mPage) % 3;
					if (reload) {
						if (bitmap_caips[i] != null
								&& !bitmap_caips[i].isRecycled()) {
							bitmap_caips[i].recycle();
							bitmap_caips[i] = null;
						}
						try {
							bitmap_caips[i] = ImageUtil.loadImageFromFile(img,
									layout.getWidth(), layout.getHeight());
						} catch (OutOfMemoryError e) {

						}
						Log.d("DishesScreen", "InitLayout Load page = " + pos);
					}
					if (bitmap_caips[i] != null) {
						layout.setBackgroundDrawable(new BitmapDrawable(
								bitmap_caips[i]));
					} else {
						layout.setBackgroundResource(R.drawable.empty_dish);
					}
				}
			}

			TextView screen_caipName = (TextView) layout
					.findViewById(R.id.screen_caip_name);
			TextView screen_caipPrice = (TextView) layout
					.findViewById(R.id.screen_caip_price);
			TextView screen_caipEnName = (TextView) layout
					.findViewById(R.id.screen_caip_enname);
			screen_caipName.setText(di.getName());
			screen_caipName.setShadowLayer(2, 3, 3, getResources().getColor(R.color.black));
			// The price shown comes from a DeskDishInfo built from the dish, not straight from
			// DishInfo.
			screen_caipPrice.setText("￥" + new DeskDishInfo(di).getmPrice()
					+ "/" + di.getUnit());
			screen_caipPrice.setShadowLayer(2, 3, 3, getResources().getColor(R.color.black));
			TextView screen_caipCount = (TextView) layout
					.findViewById(R.id.screen_caip_count);
			// The count label is empty with no unconfirmed entry, otherwise "X" plus the float
			// sum, e.g. entries 1 and 2 show "X3.0". Both branches save the order, so every
			// refresh writes it out.
			if (findDishInfo(di) == null) {
				screen_caipCount.setText("");
				mDeskDetailInfo.saveOrders2disk();
			} else {
				screen_caipCount.setText("X"
						+ getCounts(new DeskDishInfo(di)) + "");
				mDeskDetailInfo.saveOrders2disk();
			}
			screen_caipEnName.setText(di.getNameEn());
			layout.setLayoutParams(new ViewGroup.LayoutParams(1024, 768));

			// The intro always follows mDishid, whichever page pos names.
			setNewJieShao();
		}
	}

	/**
	 * A swipe onto an edge page moves the current dish to that neighbour; with no neighbour
	 * nothing changes. The middle page and the page behind it reuse their slot bitmaps (reload
	 * false), and only the new far page loads an image.
	 */
	@Override
	public void onPageShowed(int page) {
		Log.d("DishesScreen", "onPageShowed page = " + page);
		// After a swipe to page 0 onto a previous dish, mPage drops by one and wraps from 0 to 2,
		// so the slot index never goes negative. With mPage 1 before the swipe, old page 0 used
		// slot 1; with mPage now 0, page 1 uses slot 1, so the previous dish's bitmap is reused.
		if (page == 0) {
			DishInfo diPrev = DataStore.getInstance().getDishesDataStore()
					.getDishInfoPrev(mDishid);
			if (diPrev != null) {
				if (mPage > 0)
					mPage--;
				else
					mPage = 2;
				initLayout(1, diPrev, false);
				initLayout(2, DataStore.getInstance().getDishesDataStore()
						.getDishInfo(mDishid), false);

				// mDishid must change before the last initLayout, because the far neighbour is
				// looked up from the new current dish.
				mDishid = diPrev.getId();
				DataStore.getInstance().getNowDesk().mCurrDishid = mDishid;
				setNewJieShao();
				initLayout(0, DataStore.getInstance().getDishesDataStore()
						.getDishInfoPrev(mDishid), true);
			}
		} else if (page == 2) {
			DishInfo diNext = DataStore.getInstance().getDishesDataStore()
					.getDishInfoNext(mDishid);
			if (diNext != null) {
				// With mPage 0, old page 2 used slot 2; with mPage 1, new page 1 uses slot 2 and
				// new page 0 uses slot 1. New page 2 gets slot 0, which held the dropped previous
				// dish and is reloaded.
				mPage++;
				initLayout(1, diNext, false);
				initLayout(0, DataStore.getInstance().getDishesDataStore()
						.getDishInfo(mDishid), false);

				mDishid = diNext.getId();
				DataStore.getInstance().getNowDesk().mCurrDishid = mDishid;
				setNewJieShao();
				initLayout(2, DataStore.getInstance().getDishesDataStore()
						.getDishInfoNext(mDishid), true);
			}
		}
	}

	private void setNewJieShao() {
		setText(jianjie);
	}

	@Override
	public void onPageShown(int page) {
		Log.d("DishesScreen", "onPageShown page = " + page);
	}

	/**
	 * Scans the whole list without stopping, so the last unconfirmed entry with the dish's id
	 * wins; confirmed entries are skipped, and null means none.
	 */
	public DeskDishInfo findDishInfo(DishInfo dishinfo) {
		DeskInfo deskinfo = DataStore.getInstance().getNowDesk();
		List<DeskDishInfo> mOrderedDishInfos = deskinfo.getDeskDetailInfo()
				.getmDeskDishInfos();
		DeskDishInfo ddi = null;
		for (DeskDishInfo deskdishinfo : mOrderedDishInfos) {
			if (deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
				if (deskdishinfo.getmDishInfoId().equals(dishinfo.getId())) {
					ddi = deskdishinfo;
				}
			}
		}
		return ddi;
	}

	/**
	 * Sums the counts of all unconfirmed entries with the same dish id, e.g. entries of 1.0 and
	 * 0.5 give 1.5.
	 */
	public float getCounts(DeskDishInfo selectedDeskDishInfo) {// 统计该菜已点份数
		DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
		List<DeskDishInfo> ddis = nowDesk.getDeskDetailInfo()
				.getmDeskDishInfos();
		float count = 0;
		for (DeskDishInfo ddi : ddis) {
			if (ddi.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
				if (ddi.getmDishInfoId().equals(
						selectedDeskDishInfo.getmDishInfoId())) {
					count += ddi.getmCount();
				}
			}
		}
		return count;

	}

	/**
	 * Recycles all three slot bitmaps before the activity goes.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap_caips[0] != null && !bitmap_caips[0].isRecycled()) {
			bitmap_caips[0].recycle();
			bitmap_caips[0] = null;
		}
		if (bitmap_caips[1] != null && !bitmap_caips[1].isRecycled()) {
			bitmap_caips[1].recycle();
			bitmap_caips[1] = null;
		}
		if (bitmap_caips[2] != null && !bitmap_caips[2].isRecycled()) {
			bitmap_caips[2].recycle();
			bitmap_caips[2] = null;
		}

		super.onDestroy();
	}

	/**
	 * Shows the intro from the file DISHES_IMAGE_PATH + dish id + "m.txt", read as UTF-8 into a
	 * buffer sized by available() in one read. Without the file it falls back to getNameJp, and an
	 * empty value clears the text. A read error also clears it.
	 */
	private void setText(TextView jianjie) {
		String memoPath = Constants.DISHES_IMAGE_PATH
				+ DataStore.getInstance().getDishesDataStore()
						.getDishInfo(mDishid).getId() + "m.txt";
		File mFile = new File(memoPath);
		if (mFile.exists()) {
			try {
				InputStream is = new FileInputStream(mFile);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				String text = new String(buffer, "utf-8");
				jianjie.setText("简介:" + text);
			} catch (IOException e) {
				jianjie.setText("");
				e.printStackTrace();
			}
		} else {

			if (DataStore.getInstance().getDishesDataStore().getDishInfo(mDishid)
					.getNameJp().equals("")) {
				jianjie.setText("");
			} else {
				jianjie.setText("简介:"
						+ DataStore.getInstance().getDishesDataStore()
								.getDishInfo(mDishid).getNameJp());
			}

		}

	}
}
