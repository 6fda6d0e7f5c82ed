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
	 * The ids of the selected flavours, in list order, whether their cells are on screen or not.
	 */
	public List<String> getTasteList() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < mFlavorInfos.size(); i++) {
			if (mFlavorInfos.get(i).isSelected()) {
				String id = mFlavorInfos.get(i).getId();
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
						// The view's selected state drives the toggle of the flavour the cell
						// shows now. The flavour is passed as both old and new value so that the
						// store records the changed flag.
						FlavorInfo shown = (FlavorInfo) v.getTag();
						v.setSelected(!v.isSelected());
						if (v.isSelected()) {
							shown.setSelected(true);
							DataStore.getInstance().getDishesDataStore()
									.editFlavorInfo(shown, shown);

						} else {
							shown.setSelected(false);
							DataStore.getInstance().getDishesDataStore()
									.editFlavorInfo(shown, shown);
						}
					}
				});

			} else {
				itemView = (TextView) convertView;
			}

			itemView.setText(flavorInfo.getName());
			// A reused cell takes this flavour and its selection.
			itemView.setTag(flavorInfo);
			itemView.setSelected(flavorInfo.isSelected());
			return itemView;
		}

	}
}
