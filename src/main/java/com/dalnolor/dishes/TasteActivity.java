package com.dalnolor.dishes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.FlavorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of all flavours. Tapping a cell toggles its selection and writes the flag into the dishes
 * data store.
 */
public class TasteActivity extends Activity {
	private List<FlavorInfo> mFlavorInfos = null;
	private IDishesDataStore mDishesDataStore = null;
	private GridView mGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.grid_taste);

		mDishesDataStore = DataStore.getInstance().getDishesDataStore();

		mFlavorInfos = DataStore.getInstance().getDishesDataStore()
				.getAllFlavorInfos();

		mGrid = (GridView) findViewById(R.id.taste_grid);
		mGrid.setAdapter(new TasteAdapter());
		// Selections start empty on every open.
		mDishesDataStore.clearSelectedFlavor();
	}

	/**
	 * Only cells currently laid out are read, and a cell's child index is taken as its flavour
	 * position.
	 */
	public List<String> getTasteList() {
		List<String> list = new ArrayList<String>();
		int numVisibleChildren = mGrid.getChildCount();
		for (int i = 0; i < numVisibleChildren; i++) {
			View view = mGrid.getChildAt(i);
			if (view.isSelected()) {
				String id = DataStore.getInstance().getDishesDataStore()
						.getAllFlavorInfos().get(i).getId();
				list.add(id);
			}
		}
		return list;
	}

	public class TasteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFlavorInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// No item or id is provided, so callers index mFlavorInfos directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemView;
			final FlavorInfo flavorInfo = mFlavorInfos.get(position);
			if (convertView == null) {
				itemView = new TextView(TasteActivity.this);
				// Fixed size in pixels: 100 wide, 30 high.
				itemView.setLayoutParams(new AbsListView.LayoutParams(100, 30));
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The view's selected state drives the toggle. The flavour is passed as
						// both old and new value so that the store records the changed flag.
						v.setSelected(!v.isSelected());
						if (v.isSelected()) {
							flavorInfo.setSelected(true);
							DataStore.getInstance().getDishesDataStore()
									.editFlavorInfo(flavorInfo, flavorInfo);

						} else {
							flavorInfo.setSelected(false);
							DataStore.getInstance().getDishesDataStore()
									.editFlavorInfo(flavorInfo, flavorInfo);
						}
					}
				});

			} else {
				itemView = (TextView) convertView;
			}

			itemView.setText(flavorInfo.getName());
			return itemView;
		}

	}
}
