/*
 * Shows the dish menu: an expandable category tree, a list of the chosen dishes, search by code,
 * daily-new and recommended filters, and a badge counting what the current desk has ordered. Every
 * filter path stores its result in gvdishInfos, resets the page and calls flashViews, which hands
 * that list to a new MainAdapter. onCreate must run prepareViews before building the tree, since
 * prepareViews loads the categories and creates tAdapter. When Constants.ISLUNXUN is set, a Timer
 * polls the server for served dishes, and handlerLunxun announces them with a sound and a dialog.
 * The timer thread and the handler share the yichucais and message fields.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.adapter.DishesTreeViewAdapter;
import com.dalnolor.dishes.adapter.MainAdapter;
import com.dalnolor.dishes.datastore.DBOperator;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.view.ScrollLayout;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.YiChuCai;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements ScrollLayout.IScrollLayoutCallBack,
		DishesTreeViewAdapter.IDishesCategoryAdapterCallback {

	private boolean bRegistered;
	LayoutInflater inflater;
	ExpandableListView categoryList;
	DishesTreeViewAdapter tAdapter;
	private TextView countView;// 添加数目

	private List<DishCategoryInfo> dishCategoryInfos = null;
	private List<DishInfo> gvdishInfos = null;

	/**
	 * Reset to 0 by every filter; otherwise only onPageShown changes it.
	 */
	private int mCurrentPage = 0;
	/**
	 * True only while flashViews recomputes pages; onPageShown leaves mCurrentPage alone then.
	 */
	private boolean bGridviewBusy = false;
	private int mDishesItemPages = 0;
	private Button mDailynewBtn, mRecommendBtn, mBackBtn, mOrderedBtn;
	private ListView listView;
	private MainAdapter adapter;// 货品 的item的适配器

	private IDishesDataStore dishesDataStore;

	public String[] groups;
	public String[][] child;
	public EditText mSearchText;

	private Timer timer;
	// 通知音乐
	private MediaPlayer musicPlayer;
	/**
	 * Written by the timer thread before each poll and read later by handlerLunxun on the
	 * activity's thread.
	 */
	private ArrayList<YiChuCai> yichucais;

	private static final int DIALOG_CONFIRM_QUIT = 1;

	/**
	 * Cleared by the timer thread at each poll, then appended to by the handler, one line per
	 * served dish.
	 */
	private String message = "";
	// 轮寻的handler
	private Handler handlerLunxun = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("MainActivity", "MainActivity11111111111111");
				// Only a non-empty result plays the sound and shows the dialog; a failed request
				// leaves the empty list set before it.
				if (yichucais.size() > 0) {
					for (int i = 0; i < yichucais.size(); i++) {
						message += "桌台:" + yichucais.get(i).getTaihao() + "   "
								+ yichucais.get(i).getCaipin()
								+ yichucais.get(i).getQty()
								+ yichucais.get(i).getDanwei() + "已出菜" + "\n";
					}
					musicPlayer.start();
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("提示").setMessage(message)
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		musicPlayer = MediaPlayer.create(this, R.raw.clear);
		musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		Log.i(Constants.APP_TAG, "MainActivity:onCreate");
		// Screens narrower than 720 pixels get the compact layout; both are searched with the same
		// view ids below.
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			setContentView(R.layout.main320p);
		} else {
			setContentView(R.layout.main);
		}

		countView = (TextView) findViewById(R.id.main_count);

		mBackBtn = (Button) findViewById(R.id.btn_left);
		mOrderedBtn = (Button) findViewById(R.id.btn_right);
		mDailynewBtn = (Button) findViewById(R.id.btn_new_dish);
		mRecommendBtn = (Button) findViewById(R.id.btn_specil_dish);

		listView = (ListView) findViewById(R.id.listview_layout);

		mSearchText = (EditText) findViewById(R.id.search_text);
		categoryList = (ExpandableListView) findViewById(R.id.category_expandableListview);
		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Codes are matched upper-cased, so typing "gbr" queries "GBR"; clearing the box
				// also lands here, with an empty code.
				String inCode = s.toString().toUpperCase();
				gvdishInfos = dishesDataStore.getDishInfosByQCode(inCode);
				mCurrentPage = 0;

				flashViews();
			}

		});

		// The store must be set before prepareViews, which reads the categories and the page count
		// from it.
		dishesDataStore = DataStore.getInstance().getDishesDataStore();
		prepareViews();

		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		if (type != null && type.equals("cate")) {

			try {
				// A "cate" launch passes the category id as text. It is parsed and turned back
				// into a string, so "007" queries category "7". A non-numeric id is ignored, and
				// with no fallback below the list stays empty.
				String ids = intent.getStringExtra("id");
				int id = Integer.parseInt(ids);
				onCategoryClicked(id + "");
			} catch (NumberFormatException e) {

			}

		} else {
			// Otherwise the first category from the store is shown; the block near the end of
			// onCreate may replace it.
			if (dishCategoryInfos.size() > 0) {
				onCategoryClicked(dishCategoryInfos.get(0).getDishCategoryCode());
			}
		}

		// ===============================================
		// 添加
		// ===============================================
		tAdapter.RemoveAll();
		tAdapter.notifyDataSetChanged();
		List<DishesTreeViewAdapter.TreeNode> treeNode = tAdapter.GetTreeNode();
		// A category becomes a group only when it has no parent code or its parent code equals its
		// own code. Any other category is skipped as a group and shows up only as a child. For
		// example, "01" with parent "01" is a group, and "0101" with parent "01" becomes its child.
		for (DishCategoryInfo dishCategoryInfo : dishCategoryInfos) {
			DishesTreeViewAdapter.TreeNode node = new DishesTreeViewAdapter.TreeNode();
			if (dishCategoryInfo.getParentCode() == null
					|| dishCategoryInfo
							.getDishCategoryCode()
							.equals(dishCategoryInfo.getParentCode())) {
				node.parentName = dishCategoryInfo.getDishCategoryName();
				node.parentCode = dishCategoryInfo.getDishCategoryCode();
				node.parentParentCode = dishCategoryInfo.getParentCode();
			} else {
				continue;
			}
			for (DishCategoryInfo childDishCategoryInfo : dishCategoryInfos) {
				if (childDishCategoryInfo.getParentCode() == null)
					continue;
				if (childDishCategoryInfo.getParentCode()
						.equals(dishCategoryInfo.getDishCategoryCode())
						&& !childDishCategoryInfo
								.getParentCode()
								.equals(childDishCategoryInfo
										.getDishCategoryCode())) {
					node.childsName
							.add(childDishCategoryInfo.getDishCategoryName());
					node.childCode.add(childDishCategoryInfo
							.getDishCategoryCode());
				}
			}
			treeNode.add(node);
		}
		tAdapter.UpdateTreeNode(treeNode);
		categoryList.setGroupIndicator(null);
		categoryList.setDivider(null);
		categoryList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Clearing the search box fires afterTextChanged, which reloads by an
						// empty code before the category loads below replace that list.
						if (mSearchText.getText().length() > 0) {
							mSearchText.setText(null);
						}
						// Top-level groups load the parent category's own dishes through the
						// adapter's callback, registered in prepareViews.
						if (tAdapter.GetTreeNode().get(groupPosition).parentParentCode == null
								|| tAdapter
										.GetTreeNode()
										.get(groupPosition).parentCode
										.equals(tAdapter
												.GetTreeNode()
												.get(groupPosition).parentParentCode))
							tAdapter.getCallback().onCatagoryClicked(groupPosition);
						// A group with children then replaces that list with its first child's
						// dishes, so the parent's listing stays only for childless groups.
						if (tAdapter.GetTreeNode().get(groupPosition).childCode.size() > 0)
							onCategoryClicked(tAdapter
									.GetTreeNode()
									.get(groupPosition).childCode
									.get(0));
						// sign holds the one expanded group, or -1 when none is expanded. Opening
						// a group collapses the previous one.
						if (sign == -1) {
							// 展开被选的group
							categoryList.expandGroup(groupPosition);
							// 设置被选中的group的标志位
							sign = groupPosition;
						} else if (sign == groupPosition) {
							categoryList.collapseGroup(sign);
							sign = -1;
						} else {
							// 收缩上一个group
							categoryList.collapseGroup(sign);
							// 展开被选的group
							categoryList.expandGroup(groupPosition);
							// 设置被选中的group的标志位
							sign = groupPosition;
						}
						// Returning true consumes the click, so only the expand and collapse calls
						// above change the tree.
						return true;
					}
				});
		categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning false leaves child clicks to the list view's default handling.
				return false;
			}
		});

		// Unless the caller named a category, the first group's first child's dishes are shown
		// when that group has children.
		if (tAdapter.GetTreeNode().size() > 0 && !"cate".equals(type)) {
			if (tAdapter.GetTreeNode().get(0).childCode.size() > 0)
				onCategoryClicked(tAdapter
						.GetTreeNode()
						.get(0).childCode
						.get(0));
		}

		refreshCount();
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void onPageShowed(int page) {
	}

	@Override
	public void onPageShown(int page) {
		// Page changes reported by the ScrollLayout are dropped while flashViews is rebuilding.
		if (!bGridviewBusy) {
			Log.d("MainActivity", "onPageShown page = " + page);
			mCurrentPage = page;
		}
	}

	private void prepareViews() {
		// Loaded here, before onCreate builds the category tree from the same list.
		dishCategoryInfos = dishesDataStore.getAllDishCategoryInfos();

		Log.d("MainActivity", "dishCategoryInfos size = "
				+ dishCategoryInfos.size());
		mDishesItemPages = dishesDataStore.getAllDishesPages();

		mBackBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Polling stops at once, before the next screen starts, rather than waiting for
				// onDestroy.
				if (timer != null) {
					timer.cancel();
				}
				Intent intent = new Intent(MainActivity.this,
						CoverActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mOrderedBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}
				Intent intent = new Intent(MainActivity.this,
						OrderedDishesActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		mDailynewBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These two filters read from DBOperator directly rather than from
				// dishesDataStore.
				gvdishInfos = DBOperator.getInstance().getDishInfosDailynew();
				mCurrentPage = 0;
				flashViews();
			}
		});

		mRecommendBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				gvdishInfos = DBOperator.getInstance()
						.getDishInfosRecommend();
				mCurrentPage = 0;
				flashViews();
			}
		});

		// Created here so onCreate can clear and refill its tree afterwards; the callback lets the
		// adapter report category clicks to onCatagoryClicked.
		tAdapter = new DishesTreeViewAdapter(this,
				dishCategoryInfos, inflater);
		categoryList.setAdapter(tAdapter);
		tAdapter.setCallback(this);
	}

	private void flashViews() {
		if (gvdishInfos == null) {
			return;
		}

		int dishPages = 0;
		bGridviewBusy = true;

		// The page count is a ceiling division. With DISHES_PER_PAGE of 12, 25 dishes give 25 / 12
		// = 2, plus 1 for the remainder of 1, so 3 pages.
		mDishesItemPages = gvdishInfos.size() / Constants.DISHES_PER_PAGE;
		if (0 < (gvdishInfos.size() % Constants.DISHES_PER_PAGE)) {
			mDishesItemPages += 1;
		}

		Log.d("MainActivity", "Pages = " + gvdishInfos.size());

		for (int i = 0; i < mDishesItemPages; i++) {
			List<DishInfo> dishInfos = new ArrayList<DishInfo>(
					Constants.DISHES_PER_PAGE);

			for (int j = 0; j < Constants.DISHES_PER_PAGE; j++) {
				if (gvdishInfos.size() > (Constants.DISHES_PER_PAGE * i + j)) {
					dishInfos.add(gvdishInfos.get(Constants.DISHES_PER_PAGE * i
							+ j));
				}
			}

			dishPages += dishInfos.size();

		}

		bGridviewBusy = false;

		// The adapter receives the whole list, not per-page slices, and each call replaces the
		// previous adapter.
		adapter = new MainAdapter(MainActivity.this, gvdishInfos);
		listView.setAdapter(adapter);
	}

	public void onStart() {
		super.onStart();
		// Starting polling here and in onRestart yields one timer, because lunxunTimer does
		// nothing while timer is set.
		lunxunTimer();
		Log.i(Constants.APP_TAG, "MainActivity: onStart");
	}

	public void onStop() {
		Log.i(Constants.APP_TAG, "MainActivity: onStop");
		super.onStop();
	}

	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}

		Log.i(Constants.APP_TAG, "MainActivity: onDestroy");
		super.onDestroy();
	}

	public void onBackPressed() {
		showDialog(DIALOG_CONFIRM_QUIT);
	}

	public void onDishImageClicked(String dishId, int position) {
		// The content height is measured on the first click and cached in Constants.FORM_HEIGHT;
		// later clicks reuse it.
		if (0 >= Constants.FORM_HEIGHT) {
			ViewGroup content = (ViewGroup) ((ViewGroup) this.getWindow()
					.getDecorView()).getChildAt(0);
			Constants.FORM_HEIGHT = (content.getBottom() - content
					.getPaddingBottom());
			Log.d("TAG", "height " + content.getBottom());

		}
		Intent intent = null;
		// The detail screen opens only when APPLYFULLSCREEN is set, yet the zoom transition below
		// is applied either way.
		if (Constants.APPLYFULLSCREEN) {
			intent = new Intent(MainActivity.this, ScreenCaipActivity.class);
			intent.putExtra("mType", "new");

			intent.putExtra("caipID", dishId);

			intent.putExtra("position", position);

			startActivity(intent);
		}
		MainActivity.this.overridePendingTransition(R.anim.zoom_in,
				R.anim.zoom_out);
	}

	public void onTextClicked(String dishId, int position) {
		// Unlike an image click, a text click opens the detail screen whatever APPLYFULLSCREEN
		// holds.
		Intent intent = new Intent(MainActivity.this, ScreenCaipActivity.class);
		intent.putExtra("mType", "new");

		intent.putExtra("caipID", dishId);

		intent.putExtra("position", position);

		startActivity(intent);
	}

	public void onCategoryClicked(String categoryCode) {
		gvdishInfos = dishesDataStore.getDishInfosByCategory(categoryCode);
		mCurrentPage = 0;
		flashViews();
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_CONFIRM_QUIT:
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.alert_dialog_quit_title)
					.setMessage(R.string.alert_dialog_quit_msg)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Yes clears everything in DataStore and then ends this
									// process.
									DataStore.getInstance().clearAllData();
									android.os.Process.killProcess(android.os.Process.myPid());
									MainActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		default:
			break;
		}
		return dialog;
	}

	public void onCatagoryClicked(int groupPosition, int childPosition) {
		// Positions map to codes through the tree built in onCreate; for example, group 0, child 1
		// loads the second child code of the first group.
		String categoryCode = tAdapter.GetTreeNode()
				.get(groupPosition).childCode
				.get(childPosition);
		onCategoryClicked(categoryCode);
	}

	@Override
	public void onCatagoryClicked(int groupPosition) {
		// Loads the dishes filed directly under the group's own category code.
		String categoryCode = tAdapter.GetTreeNode()
				.get(groupPosition).parentCode;
		onCategoryClicked(categoryCode);
	}

	protected void onRestart() {

		// This runs before super.onRestart and refreshes polling, the list from the last filter
		// and the badge. lunxunTimer returns at once if a timer is already set.
		lunxunTimer();// 开启轮询

		flashViews();
		refreshCount();

		super.onRestart();
		// Clearing a leftover search fires afterTextChanged, so the list is reloaded by an empty
		// code.
		if (mSearchText.getText().length() > 0) {
			mSearchText.setText(null);
		}
	}

	protected void onPause() {
		Log.i(Constants.APP_TAG, "unregisterReceiver");
		if (bRegistered == true) {
			bRegistered = false;
		}

		super.onPause();
	}

	private int sign = -1;

	public void refreshCount() {
		// A desk with no detail info yet, or one with no dishes, gets an empty badge on a fully
		// transparent background (alpha 0).
		DeskDetailInfo ddi = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
		if (ddi == null)// 还没有选择菜单
		{
			countView.setBackgroundColor(Color.argb(0, 0, 255, 0));
			countView.setText("");
			return;
		} else {
			int diSize = ddi.getmDeskDishInfos().size();
			if (diSize > 0)// 在菜单中添加了菜
			{
				int sum = 0;
				for (int i = 0; i < diSize; i++) {
					// Package entries are left out of the count, so a desk with only packages
					// shows "0" on the badge background.
					if (!ddi.getmDeskDishInfos().get(i).ismIsPackage()) {
						sum += ddi.getmDeskDishInfos().get(i).getmCount();// 添加数量
					}
				}
				countView.setBackgroundResource(R.drawable.main_count);
				// The pattern prints the integer sum with no grouping, so 1234 shows as "1234".
				DecimalFormat df = new DecimalFormat("####.####");
				countView.setText(df.format(sum));
				return;
			} else {
				countView.setBackgroundColor(Color.argb(0, 0, 255, 0));
				countView.setText("");
				return;
			}
		}
	}

	private void lunxunTimer() {
		// Polls only when ISLUNXUN is on and no timer exists, so repeated calls add no second
		// timer.
		if (Constants.ISLUNXUN && timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The fields are reset first, so a ServerMsgException leaves an empty list and
					// the handler shows nothing.
					yichucais = new ArrayList<YiChuCai>();
					message = "";

					try {
						yichucais = MainClient
								.getInstance()
								.getYiChuCai(
										DataStore.getInstance().getNowDesk()
												.getDeskDetailInfo().getId(),
										DataStore.getInstance().getNowDesk()
												.getDeskDetailInfo()
												.getmConsumeId());
					} catch (ServerMsgException e) {
						e.printStackTrace();
					}
					// Only a signal is sent; the handler reads yichucais and message from the
					// fields when it runs.
					handlerLunxun.sendEmptyMessage(0);
				}
			}, 0, Constants.IDLE * 1000);
		}
	}
}
