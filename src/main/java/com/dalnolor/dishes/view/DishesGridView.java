/*
 * Shows one page of dishes as a grid. The constructor stores the page numbers, sets columns,
 * padding and spacing from the screen metrics, then builds a DishesGridAdapter over the given list
 * and registers itself as the adapter's callback. Image taps come back through onImageClick, which
 * looks up the dish and passes its id and position to the MainActivity host. showImages and
 * freeImages forward to the adapter, which exists once the constructor has run.
 */
package com.dalnolor.dishes.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.MainActivity;
import com.dalnolor.dishes.adapter.DishesGridAdapter;
import com.dalnolor.dishes.vo.DishInfo;

import java.util.List;

public class DishesGridView extends GridView implements DishesGridAdapter.IDishesGridAdapterCallBack{

	public DishesGridAdapter 	mAdapter;
	private MainActivity		mContext;
	private int mPage = 0;//页码
	private int mShowPage = 0;//显示图片的页码
	
	public int getPage() {
		return mPage;
	}
	
	public DishesGridView(Context context, List<DishInfo> dishInfos, int page, int showPage) {
		super(context);
		mPage=page;
		mShowPage = showPage;
		initGridView(context, dishInfos);
	}
	
	private void initGridView(Context context, List<DishInfo> dishInfos) {
		Log.d("DishesGridView", "page:" + mPage + " dishInfos size = " + dishInfos.size());
		// The cast throws ClassCastException unless the grid is created with a MainActivity as its
		// context.
		mContext	= (MainActivity)context;
		initView();
		loadDishesItem(dishInfos);
	}

	private void loadDishesItem(List<DishInfo> dishInfos) {
		mAdapter = new DishesGridAdapter(mContext, dishInfos, mPage);
		// The show page goes straight into the adapter's public field after construction and
		// before the adapter is attached to the grid.
		mAdapter.mShowPage = mShowPage;
		mAdapter.setCallBack(this);
		setAdapter(mAdapter);
	}
	
	private void initView() {
		// Integer division gives half the dishes per page as columns, so a full page fills two
		// rows; for example, 8 per page gives 4 columns, and an odd count rounds down.
		setNumColumns(Constants.DISHES_PER_PAGE / 2);
		// Branches are tested in order: wide screens first, then wide, low-density screens at most
		// 600 px high, then a form height of 720 to 750. Only the last branch sets horizontal
		// spacing instead of vertical spacing.
		if(Constants.DISPLAY_METRICS.widthPixels >= 1279)
		{
			this.setPadding(6, 10, 6, 10);
			setVerticalSpacing(10);
		}
		else if(Constants.DISPLAY_METRICS.widthPixels >= 1000 && Constants.DISPLAY_METRICS.heightPixels <=600 && Constants.DISPLAY_METRICS.densityDpi <= 170)
		{
			this.setPadding(6, 20, 6, 20);
			setVerticalSpacing(30);
		}else if(Constants.FORM_HEIGHT >=720 && Constants.FORM_HEIGHT <=750){
			this.setPadding(6, 0, 6, 0);
			setVerticalSpacing(0);
		}
		else
		{
			this.setPadding(6, 3, 6, 3);
			setHorizontalSpacing(10);
		}
		setGravity(Gravity.CENTER);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onDishOrdered(int position, boolean state) {
	}
	
	@Override
	public void onImageClick(int position) {
		Log.d("DishesGridView", "onImageClick position = " + position);
		// The position from the adapter indexes its dish list, and the dish id plus the same
		// position go to the activity.
		DishInfo dishInfo = mAdapter.getItem(position);
		mContext.onDishImageClicked(dishInfo.getId(), position);
	}
	
	public void showImages() {
		mAdapter.showImages();
	}
	
	public void freeImages() {
		mAdapter.freeImages();
	}
	
}
