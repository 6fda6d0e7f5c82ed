/*
 * Shows the dishes store's CaiPu entries as a list of buttons labelled with each entry's text. The
 * list is read once in the constructor and not re-read afterwards.
 */
package com.dalnolor.dishes.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalnolor.dishes.R;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.CaiPu;

import java.util.List;

public class CaipuAdapter extends BaseAdapter {
	private Activity mContext;
	private IDishesDataStore mDishesDataStore;
	private LayoutInflater inflater;
	private ViewHolder holder = null;
	private List<CaiPu> caipuInfos ;
	public CaipuAdapter(Context context) {
		mContext = (Activity) context;
		inflater = mContext.getLayoutInflater();
		mDishesDataStore = DataStore.getInstance().getDishesDataStore();
		caipuInfos = mDishesDataStore.getCaipuInfos();
	}

	@Override
	public int getCount() {
		// A missing list shows as zero rows rather than failing.
		return caipuInfos == null ? 0 : caipuInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return caipuInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row only when it carries a holder tag; otherwise it inflates a new one
		// and tags it.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.caipu_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		CaiPu caip = caipuInfos.get(position);
		// Only the text is bound; no click listener is set here.
		holder.bt.setText(caip.getTextContent());
		convertView.setBackgroundColor(Color.TRANSPARENT);

		return convertView;
	}

	private class ViewHolder {
		Button bt;
		public ViewHolder(View view) {
			bt = (Button) view.findViewById(R.id.caipu_item_Bt);
		}
	}
}
