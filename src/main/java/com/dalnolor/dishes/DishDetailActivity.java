/*
 * Shows one dish from the shared DataStore (picture, names, memo text, price, unit and count) and
 * lets the user edit a working DeskDishInfo before committing it to the current desk's dish list.
 * onCreate picks a layout from the screen metrics, builds the working entry either from a DishInfo
 * (type "new") or from the desk entry at "position" (any other type), then wires the buttons; each
 * edit changes selectedDeskDishInfo and calls showDish() to refresh the texts. Horizontal flings
 * and onRestart switch dishes by reloading selectedDishInfo, rebuilding the working entry and
 * adapter, then calling initshowDish and showDish. Selection flags on CookInfo and FlavorInfo
 * objects are shared through the data store, so every switch resets or reapplies them. Only the
 * select button writes into DataStore.getNowDesk().getDeskDetailInfo().
 */
package com.dalnolor.dishes;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.adapter.ZuofTabAdapter;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.util.ImageUtil;
import com.dalnolor.dishes.util.FunctionUtil;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.DishInfo.CookInfo;
import com.dalnolor.dishes.vo.FlavorInfo;
import com.dalnolor.dishes.vo.SetMealInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * As an OnGestureListener the activity receives the callbacks of its own gestureDetector; of
 * these, only onFling and onSingleTapUp do any work.
 */
public class DishDetailActivity extends ActivityGroup implements OnGestureListener {
	/**
	 * Built in onCreate; onTouchEvent passes every touch event to it, which is how flings and taps
	 * reach this class.
	 */
	private GestureDetector gestureDetector = null;
	private ImageView mImage = null;
	private TextView mDishNameTitle = null;
	private TextView mDishEnNameTitle = null;
	private TextView mDishPriceTitle = null;
	private TextView mDishMemo = null;
	private Button mSelectBtn = null;
	private Button mSelect40Btn = null;
	private Button mReturnBtn = null;
	private Button mReturn40Btn = null;
	private Button mReduceCountBtn = null;
	private Button mAddCountBtn = null;
	private Button mDishPriceBtn = null;
	private TextView mUnitPrice = null;
	private TextView mSummery = null;
	private TextView mCount = null;
	private TextView mDishInfor = null;

	private Button mZuofBtn = null;
	private Button mKouwBtn = null;
	private Button mYaoqBtn = null;
	private Button mDanwBtn = null;
	private Button mLiBtn = null;
	private Button mZhongBtn = null;
	private Button mDaBtn = null;
	private ListView mListView = null;
	private ZuofTabAdapter mAdapter = null;
	/**
	 * Overwritten in onCreate by the "type" intent extra; "new" builds a fresh entry, any other
	 * value loads an existing desk entry, and the select handler treats "modify" as a replace at
	 * position.
	 */
	private String mType = "new";
	/**
	 * Loaded at the end of onCreate and played on the image at each horizontal fling.
	 */
	private Animation animation;

	/**
	 * Working entry edited by every control; it reaches the desk only when a select button is
	 * pressed.
	 */
	private DeskDishInfo selectedDeskDishInfo;
	/**
	 * Index into the current desk's dish list; -1 when the intent has no "position" extra.
	 */
	private int position;
	private String dishId;
	/**
	 * Bitmap owned by this screen: recycled before a new one is loaded and again in onDestroy.
	 */
	private Bitmap bitmap_caip;
	private DishInfo selectedDishInfo;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	/**
	 * Toggled between 0 and 1 by taps that land inside the image.
	 */
	private int clickin = 0;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts as a swipe when the horizontal travel exceeds 120 pixels: down at x=500
		// and up at x=300 gives 200, so the next dish is loaded; down at 300 and up at 500 gives
		// -200, so the previous one.
		boolean result = false;
		// swipe to switch to the next or previous dish

		if (e1.getX() - e2.getX() > 120) {
			mImage.startAnimation(animation);
			// When there is no next dish this returns null; the fade still plays, nothing else
			// changes and false is returned.
			selectedDishInfo = DataStore.getInstance().getDishesDataStore()
					.getDishInfoNext(dishId);

			if (selectedDishInfo != null) {
				dishId = selectedDishInfo.getId();
				// InitSelectDeskDish creates a new working entry and a new adapter, so it must run
				// before the list view is given mAdapter and before the two show methods read the
				// new state.
				InitSelectDeskDish();
				mListView.setAdapter(mAdapter);

				initshowDish();
				showDish();
				result = true;
			}
		} else if (e1.getX() - e2.getX() < -120) {
			mImage.startAnimation(animation);
			selectedDishInfo = DataStore.getInstance().getDishesDataStore()
					.getDishInfoPrev(dishId);

			if (selectedDishInfo != null) {
				dishId = selectedDishInfo.getId();
				InitSelectDeskDish();
				mListView.setAdapter(mAdapter);

				initshowDish();
				showDish();
				result = true;
			}
		} else {
			// Short or vertical flings are reported as handled without changing the dish.
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The bounds test uses raw screen coordinates against the image's on-screen origin; for
		// example, with the image at (100,50) and 400 px wide, a raw x of 600 is past 500 and is
		// ignored. x and y are only used for the log, and false is always returned.
		int[] location = new int[2];
		mImage.getLocationOnScreen(location);
		int x = (int) (e.getRawX() - location[0]);
		int y = (int) (e.getRawY() - location[1]);
		Log.d("Detail", "tapup " + x + "," + y);
		// Taps outside the image bounds are ignored. Inside, clickin alternates between 0 and 1.
		if (e.getRawX() < location[0]
				|| e.getRawX() > location[0] + mImage.getWidth()
				|| e.getRawY() < location[1]
				|| e.getRawY() > location[1] + mImage.getHeight()) {
		} else {
			if (clickin == 0) {
				clickin = clickin + 1;
			} else {
				clickin = 0;
			}
		}
		return false;
	}

	/**
	 * Tab state 4 belongs to mDanwBtn; as with the other three select methods, the chosen button
	 * gets the tab background, the other three go transparent and the adapter redraws. Returns
	 * false without redrawing when that tab is already active.
	 */
	private boolean selectDanw() {
		boolean ret = false;
		if (mAdapter.getTabState() != 4) {
			mAdapter.setTabState(4);
			mDanwBtn.setBackgroundResource(R.drawable.tab);
			mZuofBtn.setBackgroundColor(Color.TRANSPARENT);
			mKouwBtn.setBackgroundColor(Color.TRANSPARENT);
			mYaoqBtn.setBackgroundColor(Color.TRANSPARENT);
			mAdapter.notifyDataSetChanged();
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On finger lift the soft keyboard is hidden if the adapter holds a text view; the event
		// then goes to the gesture detector, whose result is returned.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& mAdapter.getTvYaoQ() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mAdapter.getTvYaoQ().getWindowToken(),
					0);
		}
		return gestureDetector.onTouchEvent(event);
	}

	private boolean selectYaoq() {
		boolean ret = false;
		// The extra-price amount is passed to the adapter on every call, even when tab 3 is
		// already active and nothing else changes.
		mAdapter.setAddAmt(selectedDeskDishInfo.getZfPrice());

		if (mAdapter.getTabState() != 3) {
			mAdapter.setTabState(3);
			mYaoqBtn.setBackgroundResource(R.drawable.tab);
			mZuofBtn.setBackgroundColor(Color.TRANSPARENT);
			mKouwBtn.setBackgroundColor(Color.TRANSPARENT);
			mDanwBtn.setBackgroundColor(Color.TRANSPARENT);
			mAdapter.notifyDataSetChanged();
			ret = true;
		}

		return ret;
	}

	private boolean selectKouw() {
		boolean ret = false;
		if (mAdapter.getTabState() != 2) {
			mAdapter.setTabState(2);
			mKouwBtn.setBackgroundResource(R.drawable.tab);
			mZuofBtn.setBackgroundColor(Color.TRANSPARENT);
			mYaoqBtn.setBackgroundColor(Color.TRANSPARENT);
			mDanwBtn.setBackgroundColor(Color.TRANSPARENT);
			mAdapter.notifyDataSetChanged();
			ret = true;
		}

		return ret;
	}

	private boolean selectZuof() {
		boolean ret = false;
		if (mAdapter.getTabState() != 1) {
			mAdapter.setTabState(1);
			mZuofBtn.setBackgroundResource(R.drawable.tab);
			mKouwBtn.setBackgroundColor(Color.TRANSPARENT);
			mYaoqBtn.setBackgroundColor(Color.TRANSPARENT);
			mDanwBtn.setBackgroundColor(Color.TRANSPARENT);
			mAdapter.notifyDataSetChanged();
			ret = true;
		}

		return ret;
	}

	/**
	 * Fills the name texts, image and memo from selectedDishInfo; prices and units are left to
	 * showDish.
	 */
	public void initshowDish() {

		mDishNameTitle.setText(selectedDishInfo.getName());
		mDishEnNameTitle.setText(selectedDishInfo.getNameEn());
		// Without an image path the ImageView keeps whatever it showed before.
		if (selectedDishInfo.getImageInfo() != null
				&& selectedDishInfo.getImageInfo().getImagePath() != null) {

			String imagePath = selectedDishInfo.getImageInfo().getImagePath();
			// The old bitmap is recycled before loading so two full images are not held at once.
			if (bitmap_caip != null && !bitmap_caip.isRecycled()) {
				bitmap_caip.recycle();
				bitmap_caip = null;
			}
			try {
				// The image is loaded at the ImageView's current size; on OutOfMemoryError
				// bitmap_caip stays null and the empty_dish placeholder is shown.
				bitmap_caip = ImageUtil.loadImageFromFile(imagePath,
						mImage.getWidth(), mImage.getHeight());
			} catch (OutOfMemoryError e) {

			}
			if (bitmap_caip != null) {
				mImage.setImageBitmap(bitmap_caip);
			} else {
				mImage.setImageResource(R.drawable.empty_dish);
			}
		}
		// Memo text comes from a file named after the dish id, e.g. id "105" gives
		// DISHES_IMAGE_PATH + "105m.txt"; the whole file is read as UTF-8. If it does not exist
		// the Japanese name is shown, and on a read error the memo is cleared.
		String mPath = Constants.DISHES_IMAGE_PATH + selectedDishInfo.getId()
				+ "m" + ".txt";
		File mFile;

		try {
			mFile = new File(mPath);
			if (mFile.exists()) {
				InputStream is = new FileInputStream(mFile);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				String text = new String(buffer, "UTF-8");
				mDishMemo.setText(text);
			} else {
				mDishMemo.setText(this.selectedDishInfo.getNameJp());
			}
		} catch (IOException e) {
			mDishMemo.setText("");
			e.printStackTrace();
		}

		Log.d("DishesDetail", "\t Dishid :" + dishId);
	}

	/**
	 * Refreshes every price, unit and count text from the working entry; every edit ends by
	 * calling it.
	 */
	public void showDish() {
		mDishPriceTitle.setText(selectedDeskDishInfo.getmPrice() + "");

		mUnitPrice.setText("元" + "/"
				+ selectedDeskDishInfo.getmUnit());
		mDishPriceBtn.setText(selectedDeskDishInfo.getmPrice()
				+ "元" + "");
		mDishInfor.setText(selectedDishInfo.getName() + "  "
				+ selectedDeskDishInfo.getmFlavorNames() + "  "
				+ selectedDeskDishInfo.getmCount()
				+ selectedDeskDishInfo.getmUnit() + "  "
				+ new DecimalFormat("####.##").format(selectedDeskDishInfo.getAllPrice())
				+ "元" + "");

		String sCount = String.valueOf(selectedDeskDishInfo.getmCount());
		mCount.setText(sCount);

		// With extra units, the first button shows the base unit and the next two show the first
		// and second extra unit (blank if there is only one). Without extra units, a base unit of
		// "例" gets the three fixed labels, and any other unit shows only the working entry's unit
		// on the middle button.
		if (selectedDishInfo.getUnits().size() > 0) {
			mLiBtn.setText(selectedDishInfo.getUnit());
			mZhongBtn.setText(selectedDishInfo.getUnits().get(0).getUnitName());
			mDaBtn.setText("");
			if (selectedDishInfo.getUnits().size() > 1) {
				mDaBtn.setText(selectedDishInfo.getUnits().get(1).getUnitName());
			}
		} else {
			if (!selectedDishInfo.getUnit().equals("例")) {
				mLiBtn.setText("");
				mZhongBtn.setText(selectedDeskDishInfo.getmUnit());
				mDaBtn.setText("");
			} else {
				mLiBtn.setText("例");
				mZhongBtn.setText("中");
				mDaBtn.setText("大");
			}
		}

	}

	/**
	 * Loads the desk entry at position into a new DeskDishInfo, so edits stay on that new object
	 * until select replaces the desk entry.
	 */
	public void GetModifyDeskDish() {
		DeskDishInfo deskDish = DataStore.getInstance().getNowDesk()
				.getDeskDetailInfo().getmDeskDishInfos().get(position);
		selectedDeskDishInfo = new DeskDishInfo(deskDish);
		dishId = selectedDeskDishInfo.getmDishInfoId();
		selectedDishInfo = DataStore.getInstance().getDishesDataStore()
				.getDishInfo(dishId);

		// The selection flags live on shared CookInfo objects, so they are set to match this desk
		// dish's stored ids before the adapter reads them. Each id is looked up whole in the
		// comma-joined id string, so a stored "21" does not select "1" or "2".
		for (int i = 0; i < selectedDishInfo.getCookInfos().size(); i++) {
			CookInfo cInfo = selectedDishInfo.getCookInfos().get(i);
			if (FunctionUtil.hasItem(selectedDeskDishInfo.getmFlavorIds(), cInfo.getmID())) {
				cInfo.setSelected(true);
			} else {
				cInfo.setSelected(false);
			}
		}
		// Flavor flags are shared objects from the data store, so they are likewise reset to match
		// this entry.
		List<FlavorInfo> mFlavorInfos = DataStore.getInstance()
				.getDishesDataStore().getAllFlavorInfos();

		for (FlavorInfo flavorInfo : mFlavorInfos) {

			if (FunctionUtil.hasItem(selectedDeskDishInfo.getmFlavorIds(), flavorInfo.getId())) {
				flavorInfo.setSelected(true);
			} else {
				flavorInfo.setSelected(false);
			}
		}
		// When names has one element more than ids, the last name is free text; e.g. ids "3,7" and
		// names "A,B,extra" give 2 and 3 elements, so "extra" becomes the adapter's special
		// string, which finishFlavorInfo appends again.
		String[] ids = selectedDeskDishInfo.getmFlavorIds().split(",");
		String[] names = selectedDeskDishInfo.getmFlavorNames().split(",");
		mAdapter = new ZuofTabAdapter(this,
				1, selectedDishInfo);

		if (ids.length == (names.length - 1)) {
			mAdapter.setSpecialString(names[names.length - 1]);
		}

	}

	/**
	 * Starts a fresh working entry from the dish defaults and clears selections left by an earlier
	 * dish or visit.
	 */
	public void InitSelectDeskDish() {
		selectedDeskDishInfo = new DeskDishInfo(selectedDishInfo);
		// clear old cook selections and drop user-written ones.
		for (int i = 0; i < selectedDishInfo.getCookInfos().size(); i++) {
			CookInfo cInfo = selectedDishInfo.getCookInfos().get(i);
			if (cInfo.isSelected()) {
				cInfo.setSelected(false);

				if (cInfo.getmID().equalsIgnoreCase("userWrite")) {
					selectedDishInfo.delCookInfo(cInfo);
					// Removing an element shifts the next one into slot i, so i is stepped back to
					// check that slot again; e.g. with [userWrite(selected), B], B moves to index
					// 0 and is still visited.
					i--;
				}

			}
		}

		List<FlavorInfo> mFlavorInfos = DataStore.getInstance()
				.getDishesDataStore().getAllFlavorInfos();

		for (FlavorInfo flavorInfo : mFlavorInfos) {

			if (flavorInfo.isSelected()) {
				flavorInfo.setSelected(false);
			}
		}
		// A new adapter is created on each call; callers must set it on mListView, as onFling,
		// onRestart and onCreate do.
		mAdapter = new ZuofTabAdapter(this,
				1, selectedDishInfo);

	}

	public void showScreenCaip() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the application's activity list.
		DishesApp.getInstance().getActivityList().add(this);

		// Layout by screen size: width at least 1279 uses the 1280 layout; width at least 1000
		// with height at most 600 and density at most 170 dpi (e.g. 1024x600 at 160 dpi) uses the
		// 600p layout; anything else uses the default.
		if (Constants.DISPLAY_METRICS.widthPixels >= 1279) {
			setContentView(R.layout.dish_detail_1280);
		} else if (Constants.DISPLAY_METRICS.widthPixels >= 1000
				&& Constants.DISPLAY_METRICS.heightPixels <= 600
				&& Constants.DISPLAY_METRICS.densityDpi <= 170) {
			setContentView(R.layout.dish_detail600p);
		} else {
			setContentView(R.layout.dish_detail);
		}
		gestureDetector = new GestureDetector(this);

		Intent intent = getIntent();

		// "type" must be present, since equals is called on it right away.
		mType = intent.getStringExtra("type");

		// Both branches build selectedDishInfo, selectedDeskDishInfo and mAdapter before any view
		// is looked up, because setAdapter below and the show methods need them.
		if (mType.equals("new")) {
			dishId = intent.getStringExtra("dishId");
			position = intent.getIntExtra("position", -1);
			selectedDishInfo = DataStore.getInstance().getDishesDataStore()
					.getDishInfo(dishId);
			InitSelectDeskDish();
		} else {

			position = intent.getIntExtra("position", -1);
			GetModifyDeskDish();
		}

		mImage = (ImageView) this.findViewById(R.id.dish_detail_image);
		mDishNameTitle = (TextView) this.findViewById(R.id.name);
		mDishEnNameTitle = (TextView) this.findViewById(R.id.Enname);
		mDishPriceTitle = (TextView) this.findViewById(R.id.price);
		mDishMemo = (TextView) this.findViewById(R.id.dish_memo);
		mDishInfor = (TextView) this.findViewById(R.id.dish_detailtxt);

		mSelectBtn = (Button) this.findViewById(R.id.btn_detail_select);
		mSelect40Btn=(Button) this.findViewById(R.id.btn_detail_select40);
		mReturnBtn = (Button) this.findViewById(R.id.btn_detail_return);
		mReturn40Btn = (Button)this.findViewById(R.id.btn_detail_return40);
		mReduceCountBtn = (Button) this.findViewById(R.id.reduce_bt);
		mAddCountBtn = (Button) this.findViewById(R.id.add_bt);
		mDishPriceBtn = (Button) this.findViewById(R.id.price_bt);

		mListView = (ListView) this.findViewById(R.id.zuof_listview);
		mListView.setAdapter(mAdapter);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDividerHeight(0);

		mZuofBtn = (Button) this.findViewById(R.id.zuof_bt);
		mZuofBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				selectZuof();
			}
		});
		mZuofBtn.setBackgroundResource(R.drawable.tab);

		mKouwBtn = (Button) this.findViewById(R.id.kouw_bt);
		mKouwBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only flavors whose id equals their category value are counted; if there are any,
				// the flavor dialog opens, and otherwise the adapter switches to tab 2.
				List<FlavorInfo> mFlavorInfos = DataStore.getInstance()
						.getDishesDataStore()
						.getAllFlavorInfos();
				List<FlavorInfo> AllOneFlavorInfos = new ArrayList<FlavorInfo>();
				for (int i = 0; i < mFlavorInfos.size(); i++) {
					if (mFlavorInfos.get(i).getId()
							.equals(mFlavorInfos.get(i).getmCate())) {
						AllOneFlavorInfos.add(mFlavorInfos.get(i));
					}
				}
				if (AllOneFlavorInfos.size() > 0) {
					final KouWeiDialog kwDialog = new KouWeiDialog(DishDetailActivity.this, selectedDeskDishInfo,selectedDishInfo);
					kwDialog.setContentView(R.layout.kouwei_enter);
					kwDialog.show();
					kwDialog.QueDing.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog rebuilds the flavor fields first; any free text typed is
							// then appended to both ids and names, with a comma only when ids
							// already hold something: "3,7" plus "no onion" becomes "3,7,no
							// onion", while an empty ids string becomes just "no onion".
							kwDialog.finishFlavorInfo();
							String KouWeiRequire = kwDialog.kw_ET.getText().toString();
							if(!KouWeiRequire.equals("")){
							if (KouWeiRequire.length() > 0
									&& selectedDeskDishInfo.getmFlavorIds()
											.length() > 0) {
								selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds()+","+ KouWeiRequire);
								selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames()+","+ KouWeiRequire);
							} else{
								selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds()+ KouWeiRequire);
								selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames()+ KouWeiRequire);
							}
							}
							kwDialog.dismiss();
						}
					});
				}else{
					selectKouw();
				}
			}
		});

		mYaoqBtn = (Button) this.findViewById(R.id.yaoq_bt);
		mYaoqBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectYaoq();
			}
		});

		mDanwBtn = (Button) this.findViewById(R.id.danw_bt);
		mDanwBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A dish with extra units opens the unit list; a dish whose only unit is "例" opens
				// the three-size list; any other dish does nothing.
				if (selectedDishInfo.getUnits().size() > 0) {
					DuoDanWei ddw = new DuoDanWei();
					ddw.execute();
				} else {
					if (selectedDishInfo.getUnit().equals("例")) {
						LiZhongDa lzd = new LiZhongDa();
						lzd.execute();
					}
				}

			}
		});

		mLiBtn = (Button) this.findViewById(R.id.li);
		mZhongBtn = (Button) this.findViewById(R.id.normal);
		mDaBtn = (Button) this.findViewById(R.id.big);

		mUnitPrice = (TextView) this.findViewById(R.id.unit_price);
		mCount = (TextView) this.findViewById(R.id.editTextCount);

		// Which picker the three unit buttons open is decided once, from the dish loaded when the
		// screen was created.
		if (selectedDishInfo.getUnits().size() > 0) {
			mLiBtn.setOnClickListener((new OnClickListener() {

				@Override
				public void onClick(View v) {

					DuoDanWei duoDanWei = new DuoDanWei();
					duoDanWei.execute();

				}
			}));

			mZhongBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DuoDanWei duoDanWei = new DuoDanWei();
					duoDanWei.execute();
				}
			});
			mDaBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DuoDanWei duoDanWei = new DuoDanWei();
					duoDanWei.execute();
				}
			});
		} else {
			if (selectedDishInfo.getUnit().equals("例")) {
				mLiBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						LiZhongDa liZhongDa = new LiZhongDa();
						liZhongDa.execute();
					}
				});
				mZhongBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						LiZhongDa liZhongDa = new LiZhongDa();
						liZhongDa.execute();
					}
				});
				mDaBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						LiZhongDa liZhongDa = new LiZhongDa();
						liZhongDa.execute();
					}
				});
			}
		}
		// The "40" buttons exist only in some layouts, hence the null checks; they are shown only
		// when FORM_HEIGHT is between 710 and 754 inclusive.
		mSelectBtn.setVisibility(View.VISIBLE);
		if (mSelect40Btn != null) {
			mSelect40Btn.setVisibility(View.GONE);
		}
		if (mSelect40Btn != null) {
			mReturn40Btn.setVisibility(View.GONE);
		}
		if (Constants.FORM_HEIGHT >= 710
				&& Constants.FORM_HEIGHT <= 754) {
			if (mSelect40Btn != null) {
				mSelect40Btn.setVisibility(View.VISIBLE);
				mReturn40Btn.setVisibility(View.VISIBLE);
			}
		}
		// Display runs before the sold-out check so that, when hasDishSellOut returns 0, the
		// sold-out text replaces the memo and the select buttons stay hidden.
		initshowDish();
		showDish();
		if (DataStore.getInstance().getDishesDataStore().hasDishSellOut(dishId) == 0) {
			mDishMemo.setText("已售完");
			mSelectBtn.setVisibility(View.GONE);
			if (mSelect40Btn != null) {
				mSelect40Btn.setVisibility(View.GONE);
			}
		}
		mCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				INumberDialogListener nDialogListener = new INumberDialogListener() {						
					@Override
					public void onOkClick(String outStr) {
						// Empty input counts as 0.0; the count is stored as the parsed float and
						// redisplayed.
						if (outStr.equals(""))
							outStr = "0.0";
						selectedDeskDishInfo.setmCount(Float
								.parseFloat(outStr));
						showDish();
					}

					@Override
					public void onCancelClick() {
					}
				};

				NumberDialog dialog = new NumberDialog(
						DishDetailActivity.this, nDialogListener);
				dialog.setContentView(R.layout.number_enter);
				dialog.inStr = Float.toString(selectedDeskDishInfo.getmCount());
				dialog.show();
			}
		});

		mReduceCountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button never takes the count below 1: 2.5 becomes 1.5, while 1 or 0.5 stays
				// unchanged.
				float count = selectedDeskDishInfo.getmCount();
				if (count > 1) {
					count = count - 1;
				}
				selectedDeskDishInfo.setmCount(count);
				showDish();
			}
		});
		mAddCountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float count = selectedDeskDishInfo.getmCount();
				// Adds one with no upper limit.
				count = count + 1;
				selectedDeskDishInfo.setmCount(count);
				showDish();
			}
		});
		mDishPriceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				INumberDialogListener nDialogListener = new INumberDialogListener() {
					@Override
					public void onOkClick(String outStr) {
						if (outStr.equals(""))
							outStr = "0.0";
						selectedDeskDishInfo.setmPrice(Float
								.parseFloat(outStr));
						showDish();
					}

					@Override
					public void onCancelClick() {
					}
				};
				// The price dialog opens only for variable-price dishes; otherwise a click on the
				// price does nothing.
				if(selectedDishInfo.isVariablePrice()){
				NumberDialog dialog = new NumberDialog(DishDetailActivity.this,
						nDialogListener);
				dialog.setContentView(R.layout.number_enter);
				dialog.inStr = Float.toString(selectedDeskDishInfo.getmPrice());
				dialog.show();
				}
			}
		});
		
		OnClickListener onreturn=new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears the dish's cook selections before leaving; overridePendingTransition(0,
				// 0) closes with no animation.
				if (selectedDishInfo.getCookInfos().size() != 0){
					for(CookInfo cook:selectedDishInfo.getCookInfos()){
						cook.setSelected(false);
					}
				}
				finish();
				overridePendingTransition(0, 0);
			}
		};
		
		// bind button
		mReturnBtn.setOnClickListener(onreturn);
		if (mReturn40Btn != null) {
			mReturn40Btn.setOnClickListener(onreturn);
		}
		OnClickListener onselect=new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Modify replaces the desk entry at position. A new ordinary dish is added
				// directly, or after a confirm dialog if the desk already has that dish id; each
				// add also marks the dish selected and raises the desk's dish count by one.
				if (mType.equals("modify")) {
					DeskDetailInfo desk = DataStore.getInstance()
							.getNowDesk().getDeskDetailInfo();
					desk.getmDeskDishInfos().set(position,
							selectedDeskDishInfo);
					finish();
				} else {
					DeskDetailInfo desk = DataStore.getInstance()
							.getNowDesk().getDeskDetailInfo();
					if (!selectedDeskDishInfo.ismIsPackage()) {
						
						boolean isExist = desk.FindDishByCaipid(selectedDeskDishInfo.getmDishInfoId()) != null;

						if (isExist) {
							new AlertDialog.Builder(DishDetailActivity.this)
									.setTitle("是否添加")
									.setMessage("已经有此菜了，是否还要继续添加？")
									.setPositiveButton(
											"添加",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													DeskDetailInfo desk = DataStore
															.getInstance()
															.getNowDesk()
															.getDeskDetailInfo();
													desk.getmDeskDishInfos()
															.add(selectedDeskDishInfo);
													selectedDishInfo
															.setSelected(true);
													desk.setmDishCount(desk
															.getmDishCount() + 1);
													finish();
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
						}else{
							desk.getmDeskDishInfos().add(selectedDeskDishInfo);
							selectedDishInfo.setSelected(true);
							desk.setmDishCount(desk.getmDishCount() + 1);
							finish();
						}
					} else {
						// set meal: pick the dishes of the package first
						final SetDialog setDialog = new SetDialog(
								DishDetailActivity.this, selectedDishInfo,
								selectedDeskDishInfo, DataStore
										.getInstance().getDishesDataStore());
						setDialog.setContentView(R.layout.taocan_item_dialog);
						setDialog.show();
						
						setDialog.taocan_name.setText(selectedDishInfo.getName()
								+ "(" + selectedDishInfo.getPrice()
								+ "/" + selectedDishInfo.getUnit() + ")");
						setDialog.xiayibu
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View view) {

										setDialog.dismiss();
										// add second page.
										final SetNextPageDialog nextDialog = new SetNextPageDialog(
												DishDetailActivity.this, selectedDishInfo,
												selectedDeskDishInfo,
												DataStore.getInstance().getDishesDataStore(),
												setDialog.getSetMealInfos());
										nextDialog
												.setContentView(R.layout.taocan_next_dialog);
										nextDialog.show();

										nextDialog.taocan_count
												.setText("1");
										nextDialog.queding
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View view) {
														// update the dish.

														selectedDishInfo
																.setSelected(true);
														// The package entry is added before its member
														// entries, so the members follow it in the desk
														// list.
														DeskDetailInfo desk = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
														desk.getmDeskDishInfos().add(
																selectedDeskDishInfo);
														List<SetMealInfo> setMealInfos = nextDialog
																.getSetMealInfos();
														
														// A package priced at zero or less takes the sum of
														// count times price of each chosen member, e.g. 1 x
														// 18 plus 2 x 6 gives 30.
														if(selectedDishInfo.getPrice()<=0){
															float priceBefore=0;
															for(int i=0;i<setMealInfos.size();i++){
																float tobefore=setMealInfos.get(i).getmSelectDishInfos().get(setMealInfos.get(i).getPostion()).getmPrice();
																priceBefore+=setMealInfos.get(i).getmSelectDishInfos().get(setMealInfos.get(i).getPostion()).getmCount()*tobefore;
															}
															selectedDeskDishInfo.setmPrice(priceBefore);
														}
														
														// Add the package
														// dish.
														for (int i = 0; i < setMealInfos
																.size()
																&& i < 8; i++) {
															if (setMealInfos
																	.get(i)
																	.getmSelectDishInfos()
																	.size() == 1) {
																DeskDishInfo deskDishInfo = new DeskDishInfo(
																		setMealInfos
																				.get(i)
																				.getmSelectDishInfos()
																				.get(0));
																deskDishInfo
																		.setmCount(Float
																				.parseFloat(nextDialog.counts[i]
																						.getText()
																						.toString()));
																deskDishInfo
																		.setmIsPackageDish(true);																
																desk.getmDeskDishInfos()
																		.add(deskDishInfo);
															} else if (setMealInfos
																	.get(i)
																	.getmSelectDishInfos()
																	.size() > 1) {
																DeskDishInfo deskDishInfo = new DeskDishInfo(
																		setMealInfos
																				.get(i)
																				.getmSelectDishInfos()
																				.get(setMealInfos
																						.get(i)
																						.getPostion()));
																deskDishInfo
																		.setmCount(Float
																				.parseFloat(nextDialog.counts[i]
																						.getText()
																						.toString()));
																deskDishInfo
																		.setmIsPackageDish(true);
																desk.getmDeskDishInfos()
																		.add(deskDishInfo);
															}
														}
														desk.setmDishCount(desk
																.getmDishCount() + 1);
														nextDialog.dismiss();
													}
												});
									}
								});

					}

				}

			
			}
		} ;
		mSelectBtn.setOnClickListener(onselect);
		if(mSelect40Btn!=null){
			mSelect40Btn.setOnClickListener(onselect);
		}
		
		animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

	}

	/**
	 * Rebuilds ids, names and zfPrice from scratch: selected cook entries first (positive prices
	 * add to zfPrice), then selected flavors, then the adapter's special string, with commas only
	 * between items. E.g. cook "12"/"Braised" at 5 and flavor "3"/"Mild" give ids "12,3", names
	 * "Braised,Mild" and zfPrice 5.
	 */
	public void finishFlavorInfo() {
		selectedDeskDishInfo.setmFlavorIds("");
		selectedDeskDishInfo.setmFlavorNames("");
		selectedDeskDishInfo.setZfPrice(0);
		for (int i = 0; i < selectedDishInfo.getCookInfos().size(); i++) {
			CookInfo cInfo = selectedDishInfo.getCookInfos().get(i);
			if (cInfo.isSelected()) {

				if (!selectedDeskDishInfo.getmFlavorIds().equals("")) {
					selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo
							.getmFlavorIds() + ",");
				}
				if (!selectedDeskDishInfo.getmFlavorNames().equals("")) {
					selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo
							.getmFlavorNames() + ",");
				}
				if (cInfo.getPrice() > 0) {
					
					selectedDeskDishInfo.setZfPrice(selectedDeskDishInfo
							.getZfPrice() + cInfo.getPrice());
				}
				selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo
						.getmFlavorIds() + cInfo.getmID());
				selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo
						.getmFlavorNames() + cInfo.getStyle());
			}
		}

		List<FlavorInfo> mFlavorInfos = DataStore.getInstance()
				.getDishesDataStore().getAllFlavorInfos();

		for (FlavorInfo flavorInfo : mFlavorInfos) {

			if (flavorInfo.isSelected()) {
				// Each selected flavor is passed to the data store's editFlavorInfo with itself as
				// both arguments before being appended.
				DataStore.getInstance()
						.getDishesDataStore()
						.editFlavorInfo(flavorInfo, flavorInfo);

				if (!selectedDeskDishInfo.getmFlavorIds().equals("")) {
					selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo
							.getmFlavorIds() + ",");
				}
				if (!selectedDeskDishInfo.getmFlavorNames().equals("")) {
					selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo
							.getmFlavorNames() + ",");
				}
				selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo
						.getmFlavorIds() + flavorInfo.getId());
				selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo
						.getmFlavorNames() + flavorInfo.getName());

			}
		}
		if (mAdapter.getSpecialString().length() > 0) {
			if (!selectedDeskDishInfo.getmFlavorIds().equals("")) {
				selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo
						.getmFlavorIds() + ",");
			}
			if (!selectedDeskDishInfo.getmFlavorNames().equals("")) {
				selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo
						.getmFlavorNames() + ",");
			}
			selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo
					.getmFlavorIds() + mAdapter.getSpecialString());
			selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo
					.getmFlavorNames() + mAdapter.getSpecialString());
		}
		showDish();
	}

	/**
	 * A non-zero adapter amount becomes the entry's mAddAmt; a zero amount resets zfPrice instead,
	 * leaving mAddAmt as it was.
	 */
	public void finishAddAmt() {
		// take over the extra amount from the adapter and refresh the price.
		if (mAdapter.getAddAmt() != 0) {
			selectedDeskDishInfo.setmAddAmt(mAdapter.getAddAmt());
		} else {
			selectedDeskDishInfo.setZfPrice(0);
		}
		showDish();
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Needs at least two pointers in the event; e.g. pointers 3 px apart in x and 4 px apart
		// in y give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		// Writes into the given point instead of allocating a new one; pointers at (0,0) and
		// (10,20) give (5,10).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onRestart() {
		// An empty mCurrDishid, or one equal to dishId, leaves the screen unchanged; any other id
		// loads that dish with a fresh entry and adapter.
		DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
		// If the desk names another current dish on return, the screen switches to it with a
		// fresh selection.
		if (!nowDesk.mCurrDishid.equals("")) {
			if (!nowDesk.mCurrDishid.equals(dishId)) {
				dishId = DataStore.getInstance().getNowDesk().mCurrDishid;
				selectedDishInfo = DataStore.getInstance().getDishesDataStore()
						.getDishInfo(dishId);
				InitSelectDeskDish();
				mListView.setAdapter(mAdapter);

				initshowDish();
				showDish();
			}
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Frees the dish bitmap held by this screen.
		if(bitmap_caip!=null&&!bitmap_caip.isRecycled()){
			bitmap_caip.recycle();
		}
		Log.i(Constants.APP_TAG, "DishDetailActivity: onDestroy");		
		super.onDestroy();
	}

	/**
	 * The field initialisers run when the object is created, so str has one slot for the base unit
	 * plus one per extra unit of the dish current at that moment.
	 */
	public class DuoDanWei implements Action {

		int size = selectedDishInfo.getUnits().size();
		String[] str = new String[size + 1];

		@Override
		public void execute() {

			// Shorter unit names get more padding (20, 16 or 14 spaces for 1, 2 or more
			// characters) so the prices line up in the list.
			if (selectedDishInfo.getUnit().length() == 1) {
				str[0] = selectedDishInfo.getUnit() + "                    "
						+ selectedDishInfo.getPrice() + "元";
			} else if (selectedDishInfo.getUnit().length() == 2) {
				str[0] = selectedDishInfo.getUnit() + "                "
						+ selectedDishInfo.getPrice() + "元";
			} else {
				str[0] = selectedDishInfo.getUnit() + "              "
						+ selectedDishInfo.getPrice() + "元";
			}

			for (int i = 0; i < selectedDishInfo.getUnits().size(); i++) {
				
				if (selectedDishInfo.getUnits().get(i).getUnitName().length() == 1) {
					str[i + 1] = selectedDishInfo.getUnits().get(i)
							.getUnitName()
							+ "                    "
							+ selectedDishInfo.getUnits().get(i).getPrice()
							+ "元";
				} else if (selectedDishInfo.getUnits().get(i).getUnitName()
						.length() == 2) {
					str[i + 1] = selectedDishInfo.getUnits().get(i)
							.getUnitName()
							+ "                "
							+ selectedDishInfo.getUnits().get(i).getPrice()
							+ "元";
				} else {
					str[i + 1] = selectedDishInfo.getUnits().get(i)
							.getUnitName()
							+ "              "
							+ selectedDishInfo.getUnits().get(i).getPrice()
							+ "元";
				}
			}
			new AlertDialog.Builder(DishDetailActivity.this).setTitle("请选择您需要的规格。")
					.setSingleChoiceItems(str, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Choice 0 restores the base price and unit; choice k takes
									// extra unit k-1, matching how str was filled.
									if (which == 0) {
										selectedDeskDishInfo
												.setmPrice(selectedDishInfo
														.getPrice());
										selectedDeskDishInfo
												.setmUnit(selectedDishInfo
														.getUnit());
										showDish();
									} else if (which > 0) {
										selectedDeskDishInfo
												.setmPrice(selectedDishInfo
														.getUnits()
														.get(which - 1)
														.getPrice());
										selectedDeskDishInfo
												.setmUnit(selectedDishInfo
														.getUnits()
														.get(which - 1)
														.getUnitName());
										showDish();
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Offers the base, 1.5x and 2x prices for the three sizes; a base of 20 gives 20, 30.0 and
	 * 40.0. The labels are built when the object is created.
	 */
	public class LiZhongDa implements Action {

		String[] str = {
				"例                " + selectedDishInfo.getPrice()
						+ "元",
				"中                "
						+ (selectedDishInfo.getPrice() * 1.5f)
						+ "元",
				"大                " + (selectedDishInfo.getPrice() * 2.0f)
						+ "元" };

		@Override
		public void execute() {
			new AlertDialog.Builder(DishDetailActivity.this)
					.setTitle("请选择")
					.setSingleChoiceItems(str, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen index sets both the price multiplier and the unit
									// label; the dialog closes after any choice.
									if (which == 0) {
										selectedDeskDishInfo
												.setmPrice(selectedDishInfo
														.getPrice());
										selectedDeskDishInfo.setmUnit("例");
										showDish();
									} else if (which == 1) {
										selectedDeskDishInfo
												.setmPrice(selectedDishInfo
														.getPrice() * 1.5f);
										selectedDeskDishInfo.setmUnit("中");
										showDish();
									} else if (which == 2) {
										selectedDeskDishInfo
												.setmPrice(selectedDishInfo
														.getPrice() * 2.0f);
										selectedDeskDishInfo.setmUnit("大");
										showDish();
									}
									dialog.dismiss();

								}
							}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Passes key releases straight to the parent class.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

}
