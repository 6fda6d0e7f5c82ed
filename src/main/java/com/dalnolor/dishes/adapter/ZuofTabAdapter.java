/*
 * Backs an option grid whose content depends on tabState. Tab 1 lays out the selected dish's cook
 * infos, tab 2 the data store's flavors that are not cook styles, and tab 3 a single row with a
 * free-text field and a button that sets AddAmt through a NumberDialog. Tabs 1 and 2 pack
 * KOUWS_PER_LINE options into each row's buttons; a tap flips the option object's own selected
 * flag and then calls the activity's finishFlavorInfo. Tab 3 keeps the typed text in specialString
 * and the amount in AddAmt, reporting changes through finishFlavorInfo and finishAddAmt. Because
 * every callback casts mContext, the host must be a DishDetailActivity.
 */
package com.dalnolor.dishes.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.DishDetailActivity;
import com.dalnolor.dishes.INumberDialogListener;
import com.dalnolor.dishes.NumberDialog;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FlavorInfo;

import java.util.ArrayList;
import java.util.List;

public class ZuofTabAdapter extends BaseAdapter {
	/**
	 * Expected to be 1, 2 or 3; any other value gives zero rows.
	 */
	private int tabState = 1;
	private EditText tvYaoQ;
	private ViewHolder holder = null;
	private DishInfo selectedDishInfo;
	private String specialString = "";
	private List<FlavorInfo> flavorInfos;
	private Activity mContext;
	private LayoutInflater inflater;
	private Button tvAddAmt;
	private float AddAmt = 0;

	public ZuofTabAdapter(Activity mContext, int tabstate,
			DishInfo selectedDishInfo) {
		inflater = mContext.getLayoutInflater();
		this.tabState = tabstate;
		this.selectedDishInfo = selectedDishInfo;
		// The filtered list is built once here, so it does not follow later changes to the data
		// store. Selection state lives on the FlavorInfo objects themselves, which this list
		// shares.
		flavorInfos = new ArrayList<FlavorInfo>();
		for (FlavorInfo flavorInfo : DataStore.getInstance().getDishesDataStore().getAllFlavorInfos()) {
			if (!flavorInfo.isIsCookStyle()) {
				Log.d("ADDkouw", "\t Dishid :" + flavorInfo.getName() + "  id:"
						+ flavorInfos.size());
				flavorInfos.add(flavorInfo);
			}
		}
		this.mContext = mContext;
	}
	public float getAddAmt() {
		return AddAmt;
	}
	public void setAddAmt(float addAmt) {
		AddAmt = addAmt;
	}
	@Override
	public int getCount() {
		int count = 0;
		switch (tabState) {
		case 1:
			// Row count is a ceiling division. For example, 10 options at 4 per line give 10 / 4 =
			// 2 full rows, plus 1 for the remainder of 2, so 3 rows.
			count = selectedDishInfo.getCookInfos().size() / Constants.KOUWS_PER_LINE;
			if ((selectedDishInfo.getCookInfos().size() % Constants.KOUWS_PER_LINE) > 0) {
				count++;
			}
			break;
		case 2:
			count = flavorInfos.size() / Constants.KOUWS_PER_LINE;
			if ((flavorInfos.size() % Constants.KOUWS_PER_LINE) > 0) {
				count++;
			}
			break;
		case 3:
			// Tab 3 always has exactly one row, the request editor.
			count = 1;
			break;
		}
		return count;
	}

	public int getTabState() {
		return tabState;
	}

	public void setTabState(int tabState) {
		this.tabState = tabState;
	}

	@Override
	public Object getItem(int position) {
		// Rows do not map to single items, so no item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public EditText getTvYaoQ() {
		return tvYaoQ;
	}

	public void setTvYaoQ(EditText tvYaoQ) {
		this.tvYaoQ = tvYaoQ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// A row is only inflated when no tagged view can be reused; tab 3 later replaces it
			// with its own layout.
			convertView = inflater.inflate(R.layout.zuof_tab_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		switch (tabState) {
		case 1:
			// Each button's text, listener and highlight are cleared first because the holder may
			// be recycled from another row. Slots past the end of the list stay blank and do
			// nothing when clicked.
			for (int i = 0; i < Constants.KOUWS_PER_LINE; i++) {
				final Button item = holder.item[i];
				item.setText("");
				item.setOnClickListener(null);
				item.setBackgroundColor(Color.TRANSPARENT);
				// Slot i of row p shows option p * KOUWS_PER_LINE + i; for example, at 4 per line,
				// row 2 slot 1 shows option 9.
				if (position * Constants.KOUWS_PER_LINE + i < selectedDishInfo
						.getCookInfos().size()) {
					final DishInfo.CookInfo cook = selectedDishInfo
							.getCookInfos().get(
									position * Constants.KOUWS_PER_LINE + i);
					item.setText(cook.getStyle());
					if (cook.isSelected()) {
						item.setBackgroundResource(R.drawable.select);
					} else {
						item.setBackgroundColor(Color.TRANSPARENT);
					}
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The toggle is stored on the CookInfo itself, so the choice survives
							// row recycling; finishFlavorInfo is called after the flag changes.
							if (cook.isSelected()) {
								item.setBackgroundColor(Color.TRANSPARENT);
								cook.setSelected(false);
							} else {
								item.setBackgroundResource(R.drawable.select);
								cook.setSelected(true);
							}
							((DishDetailActivity) mContext)
									.finishFlavorInfo();
						}
					});
				}
			}
			break;
		case 2:// 口味
			// Cleared as in case 1, so slots past the end stay blank.
			for (int i = 0; i < Constants.KOUWS_PER_LINE; i++) {
				final Button item = holder.item[i];
				item.setText("");
				item.setOnClickListener(null);
				item.setBackgroundColor(Color.TRANSPARENT);
				if (position * Constants.KOUWS_PER_LINE + i < flavorInfos.size()) {
					if (position * Constants.KOUWS_PER_LINE + i < flavorInfos.size()) {
						final FlavorInfo flavorInfo = flavorInfos.get(position
								* Constants.KOUWS_PER_LINE + i);
						item.setText(flavorInfo.getName());
						if (flavorInfo.isSelected()) {
							item.setBackgroundResource(R.drawable.select);
						} else {
							item.setBackgroundColor(Color.TRANSPARENT);
						}
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (flavorInfo.isSelected()) {
									item.setBackgroundColor(Color.TRANSPARENT);
									flavorInfo.setSelected(false);
								} else {
									item.setBackgroundResource(R.drawable.select);
									flavorInfo.setSelected(true);
								}
								((DishDetailActivity) mContext)
										.finishFlavorInfo();
							}
						});
					}
				}
			}
			break;
		case 3:
			// 特别要求
			if (Constants.DISHES_PER_PAGE == 8) {
				convertView = inflater.inflate(
						R.layout.text_special_req1280, parent, false);
			} else {
				convertView = inflater.inflate(
						R.layout.text_special_req1024, parent, false);
			}
			tvYaoQ = (EditText) convertView
					.findViewById(R.id.specialreq_text);
			// The saved text is restored before the watcher is attached, so the restore itself
			// does not call finishFlavorInfo. Each rebuilt view gets its own new watcher.
			tvYaoQ.setText(specialString);
			tvYaoQ.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The text is copied out on every edit, so getSpecialString stays current and
					// the next rebuild restores it.
					specialString = tvYaoQ.getText().toString();
					((DishDetailActivity) mContext).finishFlavorInfo();
				}
			});
			tvAddAmt =  (Button) convertView.findViewById(R.id.btn_addamt);
			// The label is only replaced when AddAmt is nonzero; at zero the button keeps the
			// layout's own text.
			if(AddAmt != 0){
				tvAddAmt.setText("加价 "+ AddAmt+"元");
			}
			tvAddAmt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					INumberDialogListener listener = new INumberDialogListener() {

						@Override
						public void onOkClick(String value) {
							// An empty entry counts as 0.0. Any other text goes to Float.valueOf,
							// which throws NumberFormatException if it is not a number. For
							// example, entering 5 stores 5.0 and labels the button 加价 5.0元.
							if(value.equals("")){
								value = "0.0";
							}
							AddAmt  = Float.valueOf(value);
							tvAddAmt.setText("加价 "+ AddAmt+"元");
							((DishDetailActivity) mContext).finishAddAmt();
						}

						@Override
						public void onCancelClick() {
						}
					};
					NumberDialog numberDialog = new NumberDialog(mContext,
							listener);
					numberDialog.setContentView(R.layout.number_enter);
					numberDialog.inStr = "";
					numberDialog.show();
				}
			});
			break;
		}
		// Clears any background color left on a recycled row.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	public String getSpecialString() {
		return specialString;
	}

	public void setSpecialString(String specialString) {
		this.specialString = specialString;
	}

	private class ViewHolder {

		/**
		 * Six buttons are bound, and the loops index them up to KOUWS_PER_LINE, so that constant
		 * must not exceed 6.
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
