/*
 * Lays flavors out as rows of Constants.KOUWS_PER_LINE buttons. Each button shows one flavor, and
 * tapping it toggles that flavor's selected flag and highlight in place. The selection is kept on
 * the FlavorInfo objects themselves, so callers read the choice back from the list they passed in.
 */
package com.dalnolor.dishes.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.vo.FlavorInfo;

import java.util.List;

public class AllKouwListAdapter extends BaseAdapter  {

	
	private List<FlavorInfo> mFlavorInfos;
	private ViewHolder holder = null;
	private LayoutInflater inflater;
	

	public AllKouwListAdapter(Activity context,
			List<FlavorInfo> flavorInfos) {
		inflater = context.getLayoutInflater();
		mFlavorInfos = flavorInfos;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row still shows, e.g. 13 flavors at 6 per line gives 2 full
		// rows plus 1.
		int count = mFlavorInfos.size() / Constants.KOUWS_PER_LINE;
		return mFlavorInfos.size() % Constants.KOUWS_PER_LINE > 0 ? count + 1
				: count;
	}

	@Override
	public Object getItem(int position) {
		// A row holds several flavors, so no single item is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.zuof_tab_item, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Bind key value.
		for (int i = 0; i < Constants.KOUWS_PER_LINE; i++) {
			// Clears text, listener and highlight first, so a recycled row shows nothing stale in
			// slots past the end.
			final Button item = holder.item[i];
			item.setTextColor(Color.WHITE);
			item.setText("");
			item.setOnClickListener(null);
			item.setBackgroundColor(Color.TRANSPARENT);

			// The flavor index is KOUWS_PER_LINE × row + slot, e.g. row 2, slot 1 at 6 per line is
			// 13; slots past the end stay blank.
			if (Constants.KOUWS_PER_LINE * position + i >= mFlavorInfos.size()) {
				continue;
			}
			
			final FlavorInfo flavor = mFlavorInfos.get(Constants.KOUWS_PER_LINE
					* position + i);
			item.setText(flavor.getName());
			if (flavor.isSelected()) {
				item.setBackgroundResource(R.drawable.select);
			} else {
				item.setBackgroundColor(Color.TRANSPARENT);
			}
			
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the model and the button directly, so no notifyDataSetChanged is
					// needed for the highlight to show.
					if (flavor.isSelected()) {
						item.setBackgroundColor(Color.TRANSPARENT);
						flavor.setSelected(false);
					} else {
						item.setBackgroundResource(R.drawable.select);
						flavor.setSelected(true);
					}
				}
			});
		}
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	private class ViewHolder {
		/**
		 * Fixed at six buttons; KOUWS_PER_LINE must not exceed six or the slot loop runs past the
		 * array.
		 */
		Button[] item = new Button[6];

		public ViewHolder(View view) {
			item[0] = (Button) view.findViewById(R.id.btn_tab_item_1);
			item[1] = (Button) view.findViewById(R.id.btn_tab_item_2);
			item[2] = (Button) view.findViewById(R.id.btn_tab_item_3);
			item[3] = (Button) view.findViewById(R.id.btn_tab_item_4);
			item[4] = (Button) view.findViewById(R.id.btn_tab_item_5);
			item[5] = (Button) view.findViewById(R.id.btn_tab_item_6);
		}
	}
}
