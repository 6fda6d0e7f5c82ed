/*
 * Shows dish categories as tabs with one highlighted, remembered by category code in
 * mSelectedCode. A tab tap reports its position to the callback, records its code and repaints
 * every known holder so only the tapped tab stays highlighted. selectedCategory lets callers set
 * the highlight by code, using the same holder list.
 */
package com.dalnolor.dishes.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.vo.DishCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class DishesCategoryAdapter extends BaseAdapter {

	private List<DishCategoryInfo> mCategoryInfos = null;
	private Activity mContext = null;
	private LayoutInflater inflater;
	/**
	 * Every holder ever created is kept here, so repaints reach all inflated rows; entries are
	 * never removed.
	 */
	private List<ViewHolder> mHoldList = new ArrayList<ViewHolder>() ;
	private IDishesCategoryAdapterCallback mCallback;
	/**
	 * Code of the highlighted tab; null until a tab is selected, when the first tab is highlighted.
	 */
	private String mSelectedCode = null;

	public DishesCategoryAdapter(Context context,
			List<DishCategoryInfo> dishCategoryInfos) {
		mCategoryInfos = dishCategoryInfos;
		mContext = (Activity) context;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mCategoryInfos != null ? mCategoryInfos.size() : 0;
	}

	@Override
	public DishCategoryInfo getItem(int position) {
		return mCategoryInfos != null ? mCategoryInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Scratch field used only inside getView for the row being bound.
	 */
	private DishCategoryInfo categoryInfo;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		categoryInfo = mCategoryInfos.get(position);
		final ViewHolder holder;
		
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.grid_dishtype_item, parent, false);
			holder = new ViewHolder(convertView);
			mHoldList.add(holder);
			convertView.setTag(holder);
		}
		if(categoryInfo != null) {
			holder.categoryName.setText(categoryInfo.getDishCategoryName());
			// A recycled view takes the code and the highlight of the category it now shows.
			holder.categoryCode = categoryInfo.getDishCategoryCode();
			// Without a selection the first position is highlighted; otherwise codes are compared
			// ignoring case.
			holder.categoryName.setBackgroundResource((mSelectedCode == null ? position == 0
					: holder.categoryCode.equalsIgnoreCase(mSelectedCode))
					? R.drawable.cate_selected : R.drawable.cate_unselect);
		}
		// Rebound on every getView so a recycled view reports its current position; setCallback
		// must run before any tap.
		holder.categoryName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onCatagoryClicked(position);
				// The code is recorded before repainting so rows bound later keep the right
				// highlight.
				mSelectedCode = holder.categoryCode;
				cleanSelected();
				Log.d(Constants.APP_TAG, "Selected " + holder.categoryName.getText().toString());
				holder.categoryName.setBackgroundResource(R.drawable.cate_selected);
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		TextView categoryName;
		String categoryCode;
		
		public ViewHolder (View base) {
			categoryName = (TextView) base.findViewById(R.id.dishtype_item_name);
		}
	}
	
	public void setCallback(IDishesCategoryAdapterCallback callback) {
		mCallback = callback;
	}
	
	public interface IDishesCategoryAdapterCallback {
		public void onCatagoryClicked(int position);
	}
	
	private void cleanSelected() {
		for (ViewHolder h : mHoldList) {
			h.categoryName.setBackgroundResource(R.drawable.cate_unselect);
			Log.d(Constants.APP_TAG, "unselect " + h.categoryName.getText().toString());
		}
	}
	
	/**
	 * Sets the highlight from outside, e.g. when the dish list scrolls into another category, and
	 * repaints each holder by comparing its code.
	 */
	public void selectedCategory(String code) {
		mSelectedCode = code;
		for (ViewHolder h : mHoldList) {
			if (h.categoryCode.equalsIgnoreCase(code)) {
				h.categoryName.setBackgroundResource(R.drawable.cate_selected);
			} else {
				h.categoryName.setBackgroundResource(R.drawable.cate_unselect);
			}
		}
	}
}
