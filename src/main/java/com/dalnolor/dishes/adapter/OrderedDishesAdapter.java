/*
 * Binds the current desk's order lines to rows and lets unsent lines be changed in place. Every
 * call goes back through lines() to DataStore's current desk, so the adapter never holds its own
 * copy. Row buttons edit the shared DeskDishInfo objects or the desk's list directly and then call
 * changed(), which refreshes this list and the total in OrderedDishesActivity. Modify hands off to
 * DishDetailActivity with the line's current index.
 */
package com.dalnolor.dishes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.DishDetailActivity;
import com.dalnolor.dishes.OrderedDishesActivity;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the current desk, read afresh on every call because the desk and its detail are
 * replaced often. Unsent lines can be deleted, held or fired, and modified.
 */
public class OrderedDishesAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;

	public OrderedDishesAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * With no detail yet the result is a new empty list, so getCount gives 0 and nothing is drawn.
	 */
	private List<DeskDishInfo> lines() {
		DeskDetailInfo detail = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
		return detail == null ? new ArrayList<DeskDishInfo>() : detail.getmDeskDishInfos();
	}

	@Override
	public int getCount() {
		return lines().size();
	}

	@Override
	public Object getItem(int position) {
		return lines().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(Constants.DISPLAY_METRICS.widthPixels < 720 ? R.layout.ordered_dish_item320p
					: R.layout.ordered_dish_item, parent, false);
		// Member lines of a set meal show "--" instead of a number but still take positions: a set
		// meal at row 0 with two members, then a dish, reads 1, --, --, 4.
		final DeskDishInfo line = lines().get(position);
		// Only unconfirmed lines may be changed; every other state hides delete and modify and
		// leaves the level button inert.
		boolean unsent = line.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED;
		((TextView) convertView.findViewById(R.id.ordered_dish_item_index))
				.setText(line.ismIsPackageDish() ? "--" : String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.ordered_dish_item_name)).setText(line.getmDishInfoName());
		((TextView) convertView.findViewById(R.id.order_dish_item_taster)).setText(line.getmFlavorNames());
		// Drops trailing zeros and keeps at most four decimals, so 2.0 shows as 2 and 1.25 as
		// 1.25; the 约 prefix marks a variable quantity.
		DecimalFormat format = new DecimalFormat("####.####");
		((TextView) convertView.findViewById(R.id.ordered_dish_item_count))
				.setText((line.ismVarQty() ? "约" : "") + format.format(line.getmCount()) + line.getmUnit());
		((TextView) convertView.findViewById(R.id.ordered_dish_item_total_price))
				.setText(format.format(line.getAllPrice()) + "元");
		((TextView) convertView.findViewById(R.id.ordered_dish_item_state)).setText(ReserveAdapter.stateText(line.getmState()));
		Button levelBtn = (Button) convertView.findViewById(R.id.btn_order_item_level);
		levelBtn.setBackgroundResource(ReserveAdapter.servingModeIcon(line.getmServingMode()));
		// Setting a null listener on sent lines clears one left behind by a recycled row.
		levelBtn.setOnClickListener(!unsent ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 即起 and 叫起 alternate
				line.setmServingMode(line.getmServingMode() == 1 ? 0 : 1);
				// The toggle maps 1 to 0 and every other mode to 1, so a mode of 2 becomes 1;
				// unlike delete, it does not call saveOrders2disk.
				changed();
			}
		});
		Button delBtn = (Button) convertView.findViewById(R.id.btn_order_item_del);
		Button modifyBtn = (Button) convertView.findViewById(R.id.btn_order_item_modify);
		// Member lines of a set meal are never deleted or modified on their own; they go with
		// their set meal.
		delBtn.setVisibility(unsent && !line.ismIsPackageDish() ? View.VISIBLE : View.GONE);
		modifyBtn.setVisibility(unsent && !line.ismIsPackageDish() ? View.VISIBLE : View.GONE);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A set meal goes with the member lines that follow it.
				DeskDetailInfo detail = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
				List<DeskDishInfo> lines = detail.getmDeskDishInfos();
				// The index is looked up at click time, because earlier deletes may have shifted
				// rows since this view was bound.
				int i = lines.indexOf(line);
				// Trace for lines [set meal, member, member, dish] deleted at 0: each pass moves
				// the line at i to the deleted list, the members slide into i and go too, and the
				// loop stops at the dish; for a line that is not a set meal the condition fails
				// after one pass.
				do {
					detail.getmDeletedDishInfos().add(lines.remove(i));
				} while (line.ismIsPackage() && i < lines.size() && lines.get(i).ismIsPackageDish());
				// Removed lines are kept in getmDeletedDishInfos instead of being dropped, and the
				// change is written to disk at once.
				detail.saveOrders2disk();
				changed();
			}
		});
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DishDetailActivity.class);
				intent.putExtra("type", "modify");
				// Sends the line's index as of the click rather than the position the row was
				// bound at.
				intent.putExtra("position", lines().indexOf(line));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private void changed() {
		// Requires context to be an OrderedDishesActivity; any other context fails this cast.
		notifyDataSetChanged();
		((OrderedDishesActivity) context).showTotalPrice();
	}
}
