/*
 * Backs one page of a dish-ordering grid: each cell shows a dish's name, price per unit, a
 * thumbnail read from disk, its sold-out or remaining amount, and a badge with how much of the
 * dish sits in the current desk's unconfirmed orders. The order button adds the dish to the desk's
 * order list held in the DataStore singleton, either directly, through ChoseDialog for dishes that
 * need options, or through SetDialog then SetNextPageDialog for packages. The reduce button lowers
 * a count or removes entries and records them in the desk's deleted list. Every click handler
 * reads the current desk again from DataStore, and the callback must be set before any cell is
 * clicked.
 */
package com.dalnolor.dishes.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Binds a fixed copy of one page of dishes; images are loaded eagerly only for the page whose
 * index matches mShowPage, and showImages/freeImages let the owner load or release them later.
 */
public class DishesGridAdapter extends BaseAdapter {

	/**
	 * Receives clicks from the cells: onImageClick when a thumbnail is tapped, and
	 * onDishOrdered(pos, true) each time an entry for the dish at that position is added to the
	 * orders.
	 */
	public static interface IDishesGridAdapterCallBack {
		void onDishOrdered(int pos, boolean ordered);
		void onImageClick(int pos);
	}

	/**
	 * A copy made in the constructor, so later changes to the caller's list are not seen by this
	 * adapter.
	 */
	private List<DishInfo> mDishInfos;
	/**
	 * Every holder ever inflated, in creation order and never pruned; showImages pairs dish i with
	 * the i-th holder, so it relies on holders having been created in position order.
	 */
	private List<ViewHolder> mHoldList = new ArrayList<ViewHolder>();
	/**
	 * Used without a null check in image and order clicks, so setCallBack must run before the grid
	 * can be tapped.
	 */
	private IDishesGridAdapterCallBack mCallBack;
	private LayoutInflater mInflater = null;
	/**
	 * The constructor casts the given Context, so any Context other than MainActivity throws
	 * ClassCastException.
	 */
	private MainActivity mContext = null;
	private IDishesDataStore mDishesDataStore;
	private int mPage;
	/**
	 * Public page index set from outside; getView loads thumbnails only while it equals mPage.
	 */
	public int mShowPage = 0;
	/**
	 * Captured once from the desk that is current at construction, while the other methods look up
	 * getNowDesk() again on each call.
	 */
	private List<DeskDishInfo> mDeletedDishInfo = null;

	public DishesGridAdapter(Context context, List<DishInfo> dishInfos,
			int page) {
		mPage = page;
		// dishInfos.size() is read here first, so a null list fails before any field is set.
		Log.d("DishesGridAdapter", "\t page:" + page + " dishInfos size = "
				+ dishInfos.size());
		mContext = (MainActivity) context;
		mInflater = mContext.getLayoutInflater();
		this.mDishInfos = new ArrayList<DishInfo>();
		this.mDishInfos.addAll(dishInfos);
		this.mDishesDataStore = DataStore.getInstance().getDishesDataStore();
		this.mDeletedDishInfo = DataStore.getInstance().getNowDesk()
				.getDeskDetailInfo().getmDeletedDishInfos();
	}

	@Override
	public int getCount() {
		// The constructor always sets the list, so this guard only matters if the field is cleared
		// later.
		return mDishInfos != null ? mDishInfos.size() : 0;
	}

	@Override
	public DishInfo getItem(int position) {
		// No bounds check: positions outside the list throw IndexOutOfBoundsException.
		return (mDishInfos.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag has no holder to reuse, so it is treated as new.
		if ((convertView == null) || (convertView.getTag() == null)) {

			convertView = mInflater.inflate(R.layout.grid_dish_item, parent,
					false);
			holder = new ViewHolder(convertView);
			// Each inflation adds a holder, so the list grows with every new view the grid asks
			// for.
			mHoldList.add(holder);
			convertView.setTag(holder);
			Log.d("DishesGridAdapter", "Page=" + Integer.toString(mPage)
					+ "\t getView New:" + Integer.toString(position));
		}
		else {
			// A reused view that already shows the first dish is returned for position 0 as it
			// is, without rebinding its texts or listeners.
			if (position == 0 && mDishInfos.get(0) != null
					&& ((ViewHolder) convertView.getTag()).dishName.getText().toString()
							.equals(mDishInfos.get(0).getName())) {
				return convertView;
			}
			holder = (ViewHolder) convertView.getTag();
			Log.d("DishesGridAdapter", "Page=" + Integer.toString(mPage)
					+ "\t getView    :" + Integer.toString(position));
		}
		// A null entry skips all binding, leaving a recycled view with its previous dish's text
		// and buttons.
		final DishInfo dishInfo = mDishInfos.get(position);
		if (dishInfo != null) {
			String dishName = dishInfo.getName();
			String price = String.valueOf(dishInfo.getPrice()) + "/"
					+ dishInfo.getUnit();
			holder.dishName.setText(dishName);
			holder.price.setText(price);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.onImageClick(position);
				}
			});
			// Other pages keep their image views untouched here and depend on showImages being
			// called when they become visible.
			if (mPage == mShowPage) {
				showDishImage(dishInfo, holder.imageView);
			}
			// The order button has three paths: packages go to choseTaocan, dishes already in the
			// unconfirmed orders ask for confirmation first, and new dishes are added at once
			// unless they need the option dialog.
			holder.selButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dishInfo.isPackage()) {
						// Even when the package is already ordered, a confirmed repeat creates a
						// new package entry rather than raising the old one's count.
						if (findDishInfo(dishInfo) != null) {
							new AlertDialog.Builder(mContext)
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
						}
						else {
							choseTaocan();
						}
					}
					else if (findDishInfo(dishInfo) != null) {
						new AlertDialog.Builder(mContext)
								.setTitle("是否添加")
								.setMessage("已选过此菜，是否再次点选？")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// A dish needs the option dialog when its unit is
												// "例", when it has at least one unit or cook option,
												// or when it is custom; the negated size checks read
												// as "list is not empty".
												if (dishInfo.getUnit().equals(
														"例")
														|| !(dishInfo
																.getUnits()
																.size() <= 0)
														|| !(dishInfo
																.getCookInfos()
																.size() <= 0)
														|| dishInfo.isCustom()) {
													// The two choseDialog branches together mean: custom
													// dishes with a price of zero or less always open
													// it, non-custom dishes always open it, and custom
													// dishes with a positive price open it only in
													// waiter mode (ismIsfuwuyuan).
													if (dishInfo.getPrice() <= 0
															&& dishInfo
																	.isCustom()) {
														choseDialog();
													}
													else if (DataStore
															.getInstance()
															.ismIsfuwuyuan()
															|| !dishInfo
																	.isCustom()) {
														choseDialog();
													}
													else {
														new AlertDialog.Builder(
																mContext)
																.setTitle("提示")
																.setMessage(
																		"此菜是临时菜，请先进入服务员模式。")
																.setPositiveButton(
																		"确定",
																		null)
																.show();
													}
												}
												else {

													// findDishInfo returns the last unconfirmed entry
													// for the dish, so only that entry's count rises by
													// one, and the badge shows that entry's count rather
													// than the sum from getCounts; for entries of 2 and
													// 1, the badge reads 2.
													DeskDishInfo ddi = findDishInfo(dishInfo);
													ddi.setmCount(ddi
															.getmCount() + 1);
													holder.isCheckButton
															.setText(new DecimalFormat(
																	"####.####")
																	.format(ddi
																			.getmCount()));
													dialog.cancel();
													setNewSearchTx();
												}
											}
										}).show();
					}
					else {
						// This entry is only used by the direct-add branch below; choseDialog
						// builds its own.
						DeskDishInfo selectedDeskDishInfo = new DeskDishInfo(
								dishInfo);
						if (dishInfo.getUnit().equals("例")
								|| !(dishInfo.getUnits().size() <= 0)
								|| !(dishInfo.getCookInfos().size() <= 0)
								|| dishInfo.isCustom()) {
							if (dishInfo.getPrice() <= 0 && dishInfo.isCustom()) {
								choseDialog();
							}
							else if (DataStore.getInstance().ismIsfuwuyuan()
									|| !dishInfo.isCustom()) {
								choseDialog();
							}
							else {
								new AlertDialog.Builder(mContext)
										.setTitle("提示")
										.setMessage("此菜是临时菜，请先进入服务员模式。")
										.setPositiveButton("确定", null).show();
							}
						}
						else {
							// Direct add: the new entry keeps its initial count, is appended to
							// the desk's list, and raises the desk's dish count by one per entry,
							// not by quantity.
							dishInfo.setSelected(true);
							holder.isCheckButton
									.setBackgroundResource(R.drawable.main_count);
							holder.isCheckButton
									.setText(new DecimalFormat("####.####")
											.format(selectedDeskDishInfo
													.getmCount()));
							mCallBack.onDishOrdered(position, true);
							DeskInfo desk = DataStore.getInstance()
									.getNowDesk();
							DeskDetailInfo deskDetailInfo = desk
									.getDeskDetailInfo();
							deskDetailInfo.getmDeskDishInfos().add(
									selectedDeskDishInfo);
							deskDetailInfo.setmDishCount(deskDetailInfo
									.getmDishCount() + 1);
							setNewSearchTx();
						}
					}
				}

				// Builds a fresh entry and ChoseDialog; the entry is appended only when the
				// confirm button passes validation, and a failing check leaves the dialog open.
				public void choseDialog() {
					final DeskDishInfo selectedDeskDishInfo = new DeskDishInfo(
							dishInfo);
					final ChoseDialog dialog = new ChoseDialog(mContext,
							dishInfo, selectedDeskDishInfo, holder);
					// 指定布局为R.layout.chose_dialog
					dialog.setContentView(R.layout.chose_dialog);
					// The dialog's starting count text comes from the new entry, e.g. a count of 1
					// becomes "1.0" through Float.toString.
					dialog.inStr = Float.toString(selectedDeskDishInfo
							.getmCount());

					dialog.show();
					dialog.queding.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Saved on the dialog's entry before validation, but that entry
							// reaches the orders only if the checks below pass.
							dialog.selectedDeskDishInfo.setOtherRequire(dialog.otherRequire.getText().toString());

							// 临时菜的自定义菜名
							String zidingyiRequire = "";
							if (dishInfo.isCustom()) {
								// 获取输入的自定义备注
								zidingyiRequire = dialog.id_et.getText().toString();
							}
							// A custom dish needs a typed name that is neither empty nor equal to
							// the template dish's name; either failure shows a message, adds
							// nothing, and still falls through to setNewSearchTx.
							if (zidingyiRequire.equals("") && dishInfo.isCustom()) {
								new AlertDialog.Builder(mContext)
										.setTitle("提示")
										.setMessage("临时菜菜名不能为空，请重新输入。")
										.setPositiveButton("确定", null).show();
							}
							else if (zidingyiRequire.equals(dishInfo.getName()) && dishInfo.isCustom()) {
								new AlertDialog.Builder(mContext)
										.setTitle("提示")
										.setMessage("此菜是临时菜，必须修改菜名，请重新输入。")
										.setPositiveButton("确定", null).show();

							}
							else {
								// An empty quantity field is taken as 0; text that
								// Float.parseFloat rejects shows a toast and returns before
								// anything is added or the search text is cleared.
								if (dialog.count.getText().toString().equals("")) {
									dialog.selectedDeskDishInfo.setmCount(Float
											.parseFloat("0.0"));
								}
								else {
									try {
										dialog.selectedDeskDishInfo.setmCount(Float
												.parseFloat(dialog.count
														.getText().toString()));
									}
									catch (Exception e) {
										Toast toast = Toast
												.makeText(
														mContext,
														"您输入的数量格式有误,请重新选择。",
														3000);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										return;
									}
								}

								// The entry is appended before finishZuofa receives it, and the
								// flavor text built below is prepended after that call.
								dishInfo.setSelected(true);

								mCallBack.onDishOrdered(position, true);
								DeskInfo desk = DataStore.getInstance()
										.getNowDesk();
								DeskDetailInfo deskDetailInfo = desk
										.getDeskDetailInfo();
								deskDetailInfo.getmDeskDishInfos().add(
										selectedDeskDishInfo);
								deskDetailInfo.setmDishCount(deskDetailInfo
										.getmDishCount() + 1);
								dialog.finishZuofa(selectedDeskDishInfo);
								// Requirement text: for a custom dish named "X" with other
								// requirement "少辣" and KouWeirequire "微甜" it becomes "X,少辣微甜";
								// KouWeirequire is appended with no separator; for a non-custom
								// dish with no other requirement it is just KouWeirequire, or
								// empty when that is null.
								String AllRequire = "";
								if (!(dialog.otherRequire.getText().toString()
										.equals(""))) {
									if (dishInfo.isCustom()) {
										if (dialog.KouWeirequire == null) {
											AllRequire = zidingyiRequire
													+ ","
													+ dialog.otherRequire
															.getText()
															.toString();
										}
										else {
											AllRequire = zidingyiRequire
													+ ","
													+ dialog.otherRequire
															.getText()
															.toString()
													+ dialog.KouWeirequire;
										}
									}
									else {
										if (dialog.KouWeirequire == null) {
											AllRequire = dialog.otherRequire
													.getText().toString();
										}
										else {
											AllRequire = dialog.otherRequire
													.getText().toString()
													+ dialog.KouWeirequire;
										}
									}

								}
								else {
									if (dialog.KouWeirequire == null) {
										AllRequire = zidingyiRequire;
									}
									else {
										AllRequire = zidingyiRequire
												+ dialog.KouWeirequire;
									}

								}
								// The requirement text is put before the existing flavor ids and
								// names, with a comma only when the ids are non-empty: "X,少辣" and
								// ids "3" give "X,少辣,3". The same ids test also decides the
								// separator for names.
								if (!AllRequire.equals("")) {
									if (AllRequire.length() > 0
											&& selectedDeskDishInfo
													.getmFlavorIds().length() > 0) {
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
									}
									else {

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

								holder.isCheckButton
										.setBackgroundResource(R.drawable.main_count);
								// The badge shows the dish's total over all unconfirmed entries,
								// e.g. entries of 2 and 1.5 display "3.5", and 2.0 displays "2".
								holder.isCheckButton
										.setText(new DecimalFormat("####.####")
												.format(getCounts(selectedDeskDishInfo)));
								deskDetailInfo.saveOrders2disk();
								dialog.dismiss();
							}
							// Runs on every confirm click except after a bad quantity, including
							// when the custom name was rejected.
							setNewSearchTx();
						}

					});
				}

				// Package ordering in two steps: SetDialog picks the set meal groups, then
				// SetNextPageDialog sets quantities; only its confirm button writes anything to
				// the orders.
				private void choseTaocan() {
					final DeskDishInfo selectedDeskDishInfo = new DeskDishInfo(
							dishInfo);

					final SetDialog setDialog = new SetDialog(mContext,
							dishInfo, selectedDeskDishInfo, mDishesDataStore);
					setDialog.show();
					// 显示此套餐的名称
					setDialog.taocan_name.setText(dishInfo.getName() + "("
							+ dishInfo.getPrice() + "/" + dishInfo.getUnit()
							+ ")");
					setDialog.xiayibu
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {

									final SetNextPageDialog nextDialog;
									// The first dialog is dismissed before the second opens, but
									// its set meal infos are still read later through setDialog.
									setDialog.dismiss();
									nextDialog = new SetNextPageDialog(
											mContext, dishInfo,
											selectedDeskDishInfo,
											mDishesDataStore,
											setDialog.getSetMealInfos(),
											holder);
									nextDialog.show();
									// The quantity field of the second dialog always starts at
									// "1".
									nextDialog.taocan_count.setText("1");

									nextDialog.queding
											.setOnClickListener(new View.OnClickListener() {

												public void onClick(View arg0) {
													dishInfo.setSelected(true);

													mCallBack.onDishOrdered(
															position, true);
													DeskInfo desk = DataStore
															.getInstance()
															.getNowDesk();
													DeskDetailInfo deskDetailInfo = desk
															.getDeskDetailInfo();
													selectedDeskDishInfo
															.setmModifyUseSetMealInfo(setDialog
																	.getSetMealInfos());
													// The package entry is appended first and its
													// components right after it; reduce relies on this
													// order, deleting package-dish entries that follow a
													// package entry.
													deskDetailInfo
															.getmDeskDishInfos()
															.add(selectedDeskDishInfo);
													List<SetMealInfo> setMealInfos = nextDialog
															.getSetMealInfos();
													// Per group: exactly one selection adds that dish,
													// more than one adds the one at getPostion(), and a
													// group with none adds nothing.
													for (int i = 0; i < setMealInfos
															.size(); i++) {
														if (setMealInfos.get(i)
																.getmSelectDishInfos()
																.size() == 1) {

															DeskDishInfo deskDi = new DeskDishInfo(
																	setMealInfos
																			.get(i)
																			.getmSelectDishInfos()
																			.get(0));
															// 设置套餐中的菜的数量，规则是：打包菜在菜品里显示的数量
															// =
															// 菜品数量*套餐中菜的数量
															deskDi
																	.setmCount(Float.parseFloat((String) nextDialog.counts[i]
																			.getText())
																			* selectedDeskDishInfo
																					.getmCount());

															// 设置是属于套餐的
															deskDi
																	.setmIsPackageDish(true);
															deskDetailInfo
																	.getmDeskDishInfos()
																	.add(deskDi);

															// 清空临时数据
															setMealInfos
																	.get(i)
																	.getmSelectDishInfos()
																	.get(0)
																	.setmAddAmt(
																			0);

														}
														else if (setMealInfos
																.get(i)
																.getmSelectDishInfos()
																.size() > 1) {

															DeskDishInfo deskDi = new DeskDishInfo(
																	setMealInfos
																			.get(i)
																			.getmSelectDishInfos()
																			.get(
																					setMealInfos
																							.get(
																									i)
																							.getPostion()));
															deskDi
																	.setmCount(Float.parseFloat((String) nextDialog.counts[i]
																			.getText())
																			* selectedDeskDishInfo
																					.getmCount());
															deskDi
																	.setmIsPackageDish(true);
															deskDetailInfo
																	.getmDeskDishInfos()
																	.add(deskDi);
															// 清空临时数据
															setMealInfos
																	.get(i)
																	.getmSelectDishInfos()
																	.get(
																			setMealInfos
																					.get(
																							i)
																					.getPostion())
																	.setmAddAmt(
																			0);
														}

													}

													// The whole package raises the desk's dish count by
													// one, however many components were added.
													deskDetailInfo
															.setmDishCount(deskDetailInfo
																	.getmDishCount() + 1);
													holder.isCheckButton
															.setBackgroundResource(R.drawable.main_count);
													holder.isCheckButton
															.setText(new DecimalFormat(
																	"####.####")
																	.format(getCounts(selectedDeskDishInfo)));

													nextDialog.dismiss();

													deskDetailInfo
															.saveOrders2disk();
													// Flavor ids, names and zfPrice of the package entry
													// are cleared only after saveOrders2disk has been
													// called and the dialog dismissed.
													selectedDeskDishInfo
															.setmFlavorIds("");
													selectedDeskDishInfo
															.setmFlavorNames("");
													selectedDeskDishInfo
															.setZfPrice(0);
													setNewSearchTx();
												}

											});

								}
							});
				}
			});
			// Acts on the last unconfirmed entry for this dish; when none exists, the click does
			// nothing.
			holder.reduce.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					DeskInfo deskInfo = DataStore.getInstance().getNowDesk();
					DeskDetailInfo deskDetailInfo = deskInfo
							.getDeskDetailInfo();
					DeskDishInfo ddi;

					// 取消点菜
					ddi = findDishInfo(dishInfo);
					// A count above 1 is lowered by one. For a package, its components, which
					// follow it, keep their share per package, so 4 for 2 packages become 2 for 1.
					if (findDishInfo(dishInfo) != null) {

						if (ddi.getmCount() > 1) {
							if (dishInfo.isPackage())
								deskDetailInfo.lowerSetMealDishes(ddi);
							ddi.setmCount(ddi.getmCount() - 1);
							holder.isCheckButton.setText(new DecimalFormat(
									"####.####").format(getCounts(new DeskDishInfo(
									dishInfo))));
							deskDetailInfo.saveOrders2disk();

						}
						else {

							// The loop only checks that some entry, confirmed or not, shares the
							// dish id; what is removed is ddi itself, and the dish count drops by
							// one.
							if (!dishInfo.isPackage()) {

								ArrayList<DeskDishInfo> mDeskDishInfos = deskDetailInfo
										.getmDeskDishInfos();
								for (int i = 0; i < mDeskDishInfos.size(); i++) {
									DeskDishInfo deskDishInfo = mDeskDishInfos
											.get(i);
									if (deskDishInfo
											.getmDishInfoId()
											.equals(ddi.getmDishInfoId())) {
										mDeletedDishInfo.add(ddi);
										mDeskDishInfos.remove(ddi);
										deskDetailInfo
												.setmDishCount(deskDetailInfo
														.getmDishCount() - 1);
										break;
									}
								}

							}

							else {

								// The package entry's index is found first so the entries directly
								// after it can be inspected.
								ArrayList<DeskDishInfo> orddi = deskDetailInfo
										.getmDeskDishInfos();
								DeskDishInfo ddi1 = findDishInfo(dishInfo);
								int pos = orddi.indexOf(ddi1);
								mDeletedDishInfo.add(orddi.get(pos));

								// 连同其后属于套餐的菜一起删除
								for (int o = 0; o < 100; o++) {
									if (pos + 1 < orddi.size()) {
										DeskDishInfo ordDishInfoNext = orddi
												.get(pos + 1);
										if (ordDishInfoNext != null) {
											if (ordDishInfoNext
													.ismIsPackageDish()) {
												mDeletedDishInfo
														.add(orddi.get(pos + 1));
												orddi.remove(pos + 1);
											}
										}
									}
								}

								// Removing the package only after its components keeps pos valid,
								// since every earlier removal was after it.
								orddi.remove(pos);
								// The package counts as one dish, as when it was added.
								deskDetailInfo.setmDishCount(deskDetailInfo
										.getmDishCount() - 1);

							}
							// Cook options of the template dish are reset so the next order starts
							// with none selected.
							if (dishInfo.getCookInfos().size() != 0) {
								for (DishInfo.CookInfo cookInfo : dishInfo
										.getCookInfos()) {

									cookInfo.setSelected(false);

								}
							}

							// Another unconfirmed entry for the same dish may remain, in which
							// case the badge shows the remaining total instead of being cleared.
							if (findDishInfo(dishInfo) == null) {
								holder.isCheckButton
										.setBackgroundColor(Color.argb(0, 0,
												255, 0));
								holder.isCheckButton.setText("");
								dishInfo.setSelected(false);
							}
							else {
								holder.isCheckButton.setText(new DecimalFormat(
										"####.####")
										.format(getCounts(new DeskDishInfo(
												dishInfo))));
							}
							deskDetailInfo.saveOrders2disk();
						}
					}
				}

			});
			holder.isCheckButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The badge is rebuilt on each bind from the desk's current orders, so counts changed
			// elsewhere appear when the view is bound again.
			if (isDishInOrders(dishInfo)) {
				holder.isCheckButton.setBackgroundResource(R.drawable.main_count);
				holder.isCheckButton.setText(new DecimalFormat("####.####")
						.format(getCounts(new DeskDishInfo(dishInfo))));
			}
			else {
				holder.isCheckButton.setBackgroundColor(Color.argb(0, 0, 255, 0));
				holder.isCheckButton.setText("");
			}
			holder.selButton.setVisibility(View.VISIBLE);
			holder.reduce.setVisibility(View.VISIBLE);
			holder.dishComments.setText("");

			// 0 means sold out and hides both buttons. A positive value shows the amount left. A
			// negative value leaves the comment text empty.
			int iSell = mDishesDataStore.hasDishSellOut(dishInfo.getId());
			// Sold-out state is checked per bind; both buttons are made visible again above, so a
			// recycled cell does not keep another dish's hidden buttons.
			if (iSell == 0) {
				// 售完
				holder.dishComments.setText("已售完");
				holder.selButton.setVisibility(View.GONE);
				holder.reduce.setVisibility(View.GONE);
			}
			else if (iSell > 0) {
				holder.dishComments.setText("剩余" + String.valueOf(iSell));
			}

		}
		return convertView;
	}

	public void setCallBack(IDishesGridAdapterCallBack CallBack) {

		this.mCallBack = CallBack;
	}

	/**
	 * Looks up the cell's views once and sizes the thumbnail; its public buttons are also handed
	 * to the dialogs, which receive the holder.
	 */
	public class ViewHolder {

		ImageView imageView;
		TextView dishName;
		TextView dishComments;
		TextView price;
		public Button selButton;
		public Button reduce;
		public TextView isCheckButton;

		@SuppressWarnings("deprecation")
		public ViewHolder(View base) {
			this.imageView = (ImageView) base
					.findViewById(R.id.dish_item_image);

			this.dishName = (TextView) base.findViewById(R.id.dish_item_name);
			this.dishComments = (TextView) base
					.findViewById(R.id.dish_item_comments);

			this.price = (TextView) base.findViewById(R.id.dish_item_price);

			isCheckButton = (TextView) base.findViewById(R.id.is_selected);
			this.selButton = (Button) base
					.findViewById(R.id.dish_item_order_btn);
			this.reduce = (Button) base.findViewById(R.id.dish_item_reduce_btn);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView
					.getLayoutParams();
			// 1542 / DISHES_PER_PAGE is integer division before CalcXDipByPx converts it; the
			// height is then three quarters of the resulting width, e.g. a width of 257 gives 192.
			lp.width = Constants.CalcXDipByPx(1542
					/ Constants.DISHES_PER_PAGE, true);
			lp.height = lp.width * 3 / 4;
			imageView.setLayoutParams(lp);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Adds nothing to the base behaviour.
		super.notifyDataSetChanged();
	}

	/**
	 * Loads thumbnails into every held view for the dish at the same index; an OutOfMemoryError
	 * ends the loop quietly, leaving later images unloaded.
	 */
	public void showImages() {

		try {
			for (int i = 0; i < mDishInfos.size(); i++) {
				DishInfo dishInfo = mDishInfos.get(i);
				if (mHoldList.size() > i) {
					ViewHolder h = mHoldList.get(i);
					showDishImage(dishInfo, h.imageView);
				}
			}
		}
		catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Reads "<DISHES_IMAGE_PATH><id>t.bmp", e.g. dish id "A12" gives "A12t.bmp" under that path; a
	 * missing or unreadable file yields null and the view keeps whatever it showed.
	 */
	private void showDishImage(DishInfo dishInfo, ImageView imageView) {
		if (dishInfo != null) {
			Drawable drawable;
			String imgSrc = Constants.DISHES_IMAGE_PATH + dishInfo.getId()
					+ "t.bmp";
			try {
				drawable = Drawable.createFromPath(imgSrc);
				if (drawable != null) {
					imageView.setImageDrawable(drawable);
					Log.d("DishesGridAdapter", "\t showimage :" + imgSrc);
				}
				else {
					Log.d("DishesGridAdapter", "\t Noimage :" + dishInfo.getId());
				}
			}
			catch (OutOfMemoryError e) {
				Log.d("DishesGridAdapter", "\t OutMem");
			}
		}
	}

	/**
	 * Clears the image of every held view, shown or not; the inner size test always holds inside
	 * this loop.
	 */
	public void freeImages() {
		for (int i = 0; i < this.mHoldList.size(); i++) {
			if (mHoldList.size() > i) {
				ViewHolder h = mHoldList.get(i);
				h.imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * Only unconfirmed entries count, so a dish whose entries are all confirmed shows no badge.
	 */
	public boolean isDishInOrders(DishInfo dishinfo) {

		DeskInfo details = DataStore.getInstance().getNowDesk();
		DeskDetailInfo deskDetailInfo = details.getDeskDetailInfo();
		List<DeskDishInfo> Dishinfos = deskDetailInfo.getmDeskDishInfos();

		// 是否点过

		for (DeskDishInfo deskdishinfo : Dishinfos) {
			if (deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
				if (deskdishinfo.getmDishInfoId().equals(dishinfo.getId())) {

					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Keeps scanning after a match and returns the last unconfirmed entry for the dish, or null
	 * when there is none.
	 */
	public DeskDishInfo findDishInfo(DishInfo dishinfo) {
		DeskInfo details = DataStore.getInstance().getNowDesk();
		DeskDetailInfo deskDetailInfo = details.getDeskDetailInfo();
		List<DeskDishInfo> Dishinfos = deskDetailInfo.getmDeskDishInfos();

		DeskDishInfo ddi = null;

		// 是否点过
		for (DeskDishInfo deskdishinfo : Dishinfos) {

			if (deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
				if (deskdishinfo.getmDishInfoId().equals(dishinfo.getId())) {
					ddi = deskdishinfo;
				}
			}
		}
		return ddi;
	}

	/**
	 * Only the argument's dish id is used; counts of all unconfirmed entries for that dish are
	 * summed, e.g. 2 and 1.5 give 3.5, and 0 when there are none.
	 */
	public float getCounts(DeskDishInfo selectedDeskDishInfo) {
		float count = 0;

		List<DeskDishInfo> Dishinfos = DataStore.getInstance().getNowDesk()
				.getDeskDetailInfo().getmDeskDishInfos();

		for (DeskDishInfo deskdishinfo : Dishinfos) {
			if (deskdishinfo.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {

				if (deskdishinfo.getmDishInfoId().equals(
						selectedDeskDishInfo.getmDishInfoId())) {
					count = count + deskdishinfo.getmCount();
				}

			}
		}

		return count;

	}

	/**
	 * Clears MainActivity's search field after an order change, but only when it holds text.
	 */
	public void setNewSearchTx() {
		if (mContext.mSearchText.getText().length() > 0) {
			mContext.mSearchText.setText(null);

		}
	}
}
