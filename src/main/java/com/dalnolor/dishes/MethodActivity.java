/*
 * Shows the cooking methods of one dish as a grid of text cells and lets the user toggle which
 * ones are selected. onCreate reads the dish id from the launching intent, looks the dish up in
 * the shared dishes data store, and only then attaches the adapter, since the adapter reads that
 * dish for both count and cells. A tap flips the cell's selected state and writes it onto the
 * CookInfo object itself, so the choice lives in the dish data and not in the views.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.DishInfo;

public class MethodActivity extends Activity {
	GridView mGrid;
	DishInfo selectedDishInfo;
	String dishId;
	private IDishesDataStore dishesDataStore = DataStore.getInstance()
			.getDishesDataStore();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DishesApp.getInstance().getActivityList().add(this);
		
		setContentView(R.layout.grid_method);
		mGrid = (GridView) findViewById(R.id.method_grid);
		dishId = getIntent().getStringExtra("dishId");
		Log.e("AAAA", dishId);
		// Must run before the adapter is set on the next lines, because getCount and getView
		// dereference selectedDishInfo.
		selectedDishInfo = dishesDataStore.getDishInfo(dishId);

		mGrid.setAdapter(new MethodAdapter());
	}
	
    @Override
    public void onDestroy(){
        Log.i(Constants.APP_TAG, "MethodActivity: onDestroy");
        super.onDestroy();
    }

	/**
	 * Position i maps to getCookInfos().get(i); getItem returns null and getItemId echoes the
	 * position, so callers must go through the dish's list.
	 */
	public class MethodAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return selectedDishInfo.getCookInfos().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DishInfo.CookInfo cInfo = selectedDishInfo.getCookInfos().get(position);
			TextView clickedView;
			if (convertView == null) {
				clickedView = new TextView(MethodActivity.this);
				// AbsListView.LayoutParams takes pixels, so each cell is a fixed 100 by 30 pixels
				// whatever the screen density.
				clickedView.setLayoutParams(new AbsListView.LayoutParams(100, 30));
                // The listener is attached only once, when the view is first built, so it reads
                // the cooking method from the view's tag instead of capturing cInfo, which would
                // point at the wrong item once the view is reused for another position.
                final TextView tiv = clickedView;
                // Toggling the view also toggles the selection of the cooking method it shows now
                clickedView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DishInfo.CookInfo shown = (DishInfo.CookInfo) tiv.getTag();
						tiv.setSelected(!tiv.isSelected());
						if(tiv.isSelected()){
							shown.setSelected(true);
						}else{
							shown.setSelected(false);
						}
					}
				});
				
			} else{
				clickedView = (TextView) convertView;
			}

			clickedView.setText(cInfo.getStyle());
			// A reused cell takes this cooking method and its selection.
			clickedView.setTag(cInfo);
			clickedView.setSelected(cInfo.isSelected());

			return clickedView;
		}
	}

}
