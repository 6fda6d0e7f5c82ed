/*
 * Lists the dishes of one desk's reservation, fetched once from the server when the adapter is
 * constructed. The constructor picks the request. When isYudingDaoru is true, it calls
 * MainClient.xYudinfo2 for DataStore's current desk; otherwise it calls xYudinfo for the desk
 * found by name. A ServerMsgException is only printed, leaving the list null. getView fills each
 * row through a ViewHolder, turning the dish's state code into a label and its serving mode into
 * an icon with the two static helpers.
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
import android.widget.TextView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ReserveAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * A single holder field is shared by all calls; during getView it points at the holder of the
	 * row being filled.
	 */
	private ViewHolder holder = null;
	private List<DeskDishInfo> mOrderedDishInfos = null;
	protected DeskInfo selectDesk;
	private Activity mContext;
	private boolean isYuDingDaoru = false;

	public ReserveAdapter(Context context, String deskName, boolean isYudingDaoru) {
		mContext = (Activity) context;
		inflater = ((Activity) context).getLayoutInflater();
		isYuDingDaoru = isYudingDaoru;
		// The desk is looked up by name even when isYudingDaoru is true, although that branch
		// fetches for the current desk instead.
		selectDesk = DataStore.getInstance().getDesksDataStore()
				.getDeskInfoByName(deskName);
		DeskDetailInfo deskDetailInfo = null;
		if(isYudingDaoru){
			try {
				deskDetailInfo = MainClient.getInstance().xYudinfo2(DataStore.getInstance().getNowDesk());
			} catch (ServerMsgException e) {
				e.printStackTrace();
			}
		} else {
			try {
				deskDetailInfo = MainClient.getInstance().xYudinfo(selectDesk);
			} catch (ServerMsgException e) {
				e.printStackTrace();
			}
		}

		// A failed fetch leaves mOrderedDishInfos null, which getCount reports as zero rows, so
		// getView and getItem are not reached.
		if (deskDetailInfo != null) {
			mOrderedDishInfos = deskDetailInfo.getmDeskDishInfos();
		}
	}

	@Override
	public int getCount() {
		return mOrderedDishInfos == null ? 0 : mOrderedDishInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderedDishInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row only if it carries a holder tag; otherwise it inflates
		// reserve_item and tags the new row with its holder.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			if (Constants.DISPLAY_METRICS.widthPixels >= 1279) {
				convertView = inflater.inflate(R.layout.reserve_item, parent,
						false);
			} else if (Constants.DISPLAY_METRICS.widthPixels >= 1000
					&& Constants.DISPLAY_METRICS.heightPixels <= 600
					&& Constants.DISPLAY_METRICS.densityDpi <= 170) {
				convertView = inflater.inflate(R.layout.reserve_item, parent,
						false);
			} else {
				convertView = inflater.inflate(R.layout.reserve_item, parent,
						false);
			}
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// 填充内容
		DeskDishInfo orderedDishInfo = mOrderedDishInfos.get(position);
		if (orderedDishInfo != null) {
			// Package dishes show -- instead of a number but still take a position, so later
			// numbers count them. For example, with a package dish at position 1, the normal dish
			// at position 2 shows 3.
			if (orderedDishInfo.ismIsPackageDish()) {
				holder.index.setText("--");
			} else {
				holder.index.setText(String.valueOf(position + 1));
			}
			holder.dishName.setText(orderedDishInfo.getmDishInfoName());
			holder.state.setText(stateText(orderedDishInfo.getmState()));
			// The pattern ####.#### drops trailing zeros and keeps up to four decimals, so a count
			// of 2.0 shows as 2 and 1.25 as 1.25. Variable-quantity dishes get 约 in front, and the
			// unit always follows the number.
			if (orderedDishInfo.ismVarQty()) {
				holder.orderedNumber.setText("约"
						+ new DecimalFormat("####.####").format(orderedDishInfo
								.getmCount()) + orderedDishInfo.getmUnit());
			} else {
				holder.orderedNumber
						.setText(new DecimalFormat("####.####")
								.format(orderedDishInfo.getmCount())
								+ orderedDishInfo.getmUnit());

			}
			// The total uses the same format with 元 appended; for example, 38.50 shows as 38.5元.
			holder.totalPrice
					.setText(new DecimalFormat("####.####")
							.format(orderedDishInfo.getAllPrice()) + "元");
		}

		holder.btnlevel.setBackgroundResource(servingModeIcon(orderedDishInfo.getmServingMode()));
		// Clears any background color left on a recycled row.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	/**
	 * Codes not listed return an empty label. The unconfirmed and for-send states both map to the
	 * same label.
	 */
	static String stateText(int stateCode) {
		String state = "";
		switch (stateCode) {
		case DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED:
			state = "未下单";
			break;
		case DeskDishInfo.DishState.DISHSTATE_FORSEND:
			state = "未下单";
			break;
		case DeskDishInfo.DishState.DISHSTATE_WAIT:
			state = "已下单";
			break;
		case DeskDishInfo.DishState.DISHSTATE_COMPELETE:
			state = "已上菜";
			break;
		case DeskDishInfo.DishState.DISHSTATE_VOID:
			state = "已退菜";
			break;
		}
		return state;
	}

	/**
	 * Serving modes other than 1, 4 and 7 fall back to dish_state_jiqi, the same icon as mode 0.
	 */
	static int servingModeIcon(int servingMode) {
		int sid = R.drawable.dish_state_jiqi;
		switch (servingMode) {
		case 0:
			sid = R.drawable.dish_state_jiqi;
			break;
		case 1:
			sid = R.drawable.dish_state_jiaoqi;
			break;
		case 4:
			sid = R.drawable.dish_state_ji;
			break;
		case 7:
			sid = R.drawable.dish_state_zeng;
			break;
		}
		return sid;
	}

	/**
	 * Looks up the six row views once per inflated row, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView index;
		Button btnlevel;
		TextView dishName;
		TextView orderedNumber;
		TextView totalPrice;
		TextView state;

		public ViewHolder(View view) {
			index = (TextView) view.findViewById(R.id.reserve_item_index);
			btnlevel = (Button) view.findViewById(R.id.reserve_item_level);
			dishName = (TextView) view.findViewById(R.id.reserve_item_name);
			orderedNumber = (TextView) view.findViewById(R.id.reserve_item_count);
			totalPrice = (TextView) view.findViewById(R.id.reserve_item_total_price);
			state = (TextView) view.findViewById(R.id.reserve_item_state);
		}
	}

}
