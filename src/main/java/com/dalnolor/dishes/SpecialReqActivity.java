/*
 * Edits a free-text cooking request for one dish, found through the "dishId" intent extra. The
 * text box starts with the dish's existing "userWrite" cook entry, and after every edit that entry
 * is replaced by one holding the current text.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.DishInfo;

public class SpecialReqActivity extends Activity {
	/**
	 * Taken once when the activity object is built, before onCreate runs.
	 */
	private IDishesDataStore dishesDataStore = DataStore.getInstance()
			.getDishesDataStore();
	String dishId;
	DishInfo selectedDishInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		// Picks the layout by how many dishes a page holds: eight uses the 1280 layout, and any
		// other count uses the 1024 one.
		if (Constants.DISHES_PER_PAGE == 8) {
			setContentView(R.layout.text_special_req1280);
		} else {
			setContentView(R.layout.text_special_req1024);
		}
		dishId = this.getIntent().getStringExtra("dishId");
		selectedDishInfo = dishesDataStore.getDishInfo(dishId);
		final EditText tv = (EditText) this.findViewById(R.id.specialreq_text);
		DishInfo.CookInfo cookinfo2 = selectedDishInfo
				.getCookInfo("userWrite");
		if (cookinfo2 != null) {
			tv.setText(cookinfo2.getStyle());
		}
		tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// replace the previous free-text request with the current text
				DishInfo.CookInfo cookinfo = selectedDishInfo
						.getCookInfoFromID("userWrite");
				if (cookinfo != null) {
					selectedDishInfo.delCookInfo(cookinfo);
				}
				// The new entry has a price of 0 and is marked selected, so even an emptied box
				// leaves a selected entry with no text.
				selectedDishInfo
						.addCookInfo("userWrite", tv.getText().toString(), 0.0f)
						.setSelected(true);
			}
		});
	}
}
