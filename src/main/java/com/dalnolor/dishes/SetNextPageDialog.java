/*
 * Shows a full-screen dialog for adjusting one package (set meal) before it is ordered. Each
 * SetMealInfo in setMealInfos becomes one of up to 42 rows, with a name, a count, add and reduce
 * buttons and a preparation (zuofa) button, and a separate stepper sets the quantity of the whole
 * package. onCreate sets the starting counts of the chosen dishes, derives the package price when
 * it is 0 or less, binds the views into parallel arrays and calls flash() to fill the live rows
 * and hide the rest. Clicks go through onClick to addCount, reduceCount and zuoFaDialog, which
 * change the chosen DeskDishInfo's count or requirements and call setNewTextName() to reprice the
 * title. The close and cancel buttons and the Back key restore the counts and cancel the dialog,
 * while the Enter key adds the package and one entry per row to the current desk and saves the
 * orders.
 */
package com.dalnolor.dishes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.dishes.adapter.DishesGridAdapter;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.SetMealInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Row k (1-based) uses element k - 1 of each view array below and reads setMealInfos.get(k - 1).
 * In each row the dish shown is entry 0 of getmSelectDishInfos() when that list has one entry, and
 * otherwise the entry at getPostion().
 */
@SuppressWarnings("unused")
public class SetNextPageDialog extends Dialog implements View.OnClickListener {
	/**
	 * Package quantity as text. The tc_add and tc_reduce cases parse it with Integer.parseInt,
	 * write it back as a whole number and store the same value as selectedDeskDishInfo's count.
	 */
	public TextView taocan_count;
	public Button queding;
	private Button close;
	private Button quxiao;
	private TextView taocan_name;
	/**
	 * Catalog entry for the package. A getPrice() of at most 0 is what lets the row counts be
	 * edited and makes the package price the sum of its dishes.
	 */
	private DishInfo dishInfo;
	/**
	 * The package's own order entry. Its price, title text and flavor fields are rewritten here,
	 * and on Enter it is added to the desk.
	 */
	private DeskDishInfo selectedDeskDishInfo;
	/**
	 * One name view and one count view per row, for 42 rows, numbered the same way as the add,
	 * reduce and zuofa buttons below.
	 */
	private TextView dishname1, count1, dishname2, count2, dishname3, count3;
	private TextView dishname4, count4, dishname5, count5, dishname6, count6;
	private TextView dishname7, count7, dishname8, count8, dishname9, count9;
	private TextView dishname10, count10, dishname11, count11, dishname12,
			count12;
	private TextView dishname13, count13, dishname14, count14, dishname15,
			count15;
	private TextView dishname16, count16, dishname17, count17, dishname18,
			count18;
	private TextView dishname19, count19, dishname20, count20, dishname21,
			count21;
	private TextView dishname22, count22, dishname23, count23, dishname24,
			count24;
	private TextView dishname25, count25, dishname26, count26, dishname27,
			count27;
	private TextView dishname28, count28, dishname29, count29, dishname30,
			count30;
	private TextView dishname31, count31, dishname32, count32, dishname33,
			count33;
	private TextView dishname34, count34, dishname35, count35, dishname36,
			count36;
	private TextView dishname37, count37, dishname38, count38, dishname39,
			count39;
	private TextView dishname40, count40, dishname41, count41, dishname42,
			count42;
	private Button add1, add2, add3, add4, add5, add6, add7, add8, add9;
	private Button add10, add11, add12, add13, add14, add15, add16, add17,
			add18, add19;
	private Button add20, add21, add22, add23, add24, add25, add26, add27,
			add28, add29;
	private Button add30, add31, add32, add33, add34, add35, add36, add37,
			add38, add39;
	private Button add40, add41, add42;
	private Button reduce1, reduce2, reduce3, reduce4, reduce5, reduce6,
			reduce7, reduce8, reduce9;
	private Button reduce10, reduce11, reduce12, reduce13, reduce14, reduce15,
			reduce16, reduce17, reduce18, reduce19;
	private Button reduce20, reduce21, reduce22, reduce23, reduce24, reduce25,
			reduce26, reduce27, reduce28, reduce29;
	private Button reduce30, reduce31, reduce32, reduce33, reduce34, reduce35,
			reduce36, reduce37, reduce38, reduce39;
	private Button reduce40, reduce41, reduce42;
	private Button taocan_add;
	private Button taocan_reduce;
	private Button zuofa1, zuofa2, zuofa3, zuofa4, zuofa5, zuofa6, zuofa7,
			zuofa8, zuofa9, zuofa10;
	private Button zuofa11, zuofa12, zuofa13, zuofa14, zuofa15, zuofa16,
			zuofa17, zuofa18, zuofa19, zuofa20;
	private Button zuofa21, zuofa22, zuofa23, zuofa24, zuofa25, zuofa26,
			zuofa27, zuofa28, zuofa29, zuofa30;
	private Button zuofa31, zuofa32, zuofa33, zuofa34, zuofa35, zuofa36,
			zuofa37, zuofa38, zuofa39, zuofa40;
	private Button zuofa41, zuofa42;
	/**
	 * The zuofa buttons in row order. Like counts it is public, and the default case of onClick
	 * uses it to find rows 17 to 42 by position.
	 */
	public Button[] zuofaBts;
	private Button[] adds;
	private Button[] reduces;
	/**
	 * Row count texts. After add or reduce they hold decimal strings such as "2.0", and onKeyUp
	 * parses them as floats on Enter.
	 */
	public TextView[] counts;
	private TextView[] dishnames;
	Context context;
	/**
	 * Grid cell whose badge shows the ordered count after Enter. It is null when the five-argument
	 * constructor is used.
	 */
	private DishesGridAdapter.ViewHolder holder;
	private IDishesDataStore dishesDataStore;
	/**
	 * The rows in display order. The list passed to the constructor is kept by reference, so
	 * removals made by reduceCount also change the caller's list.
	 */
	private List<SetMealInfo> setMealInfos;

	/**
	 * Uses the default dialog theme and sets only the context, leaving the rows, the dish and the
	 * package entry null.
	 */
	public SetNextPageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public List<SetMealInfo> getSetMealInfos() {
		return setMealInfos;
	}

	/**
	 * Full-screen constructor that carries the grid holder the Enter key path of onKeyUp writes
	 * to.
	 */
	public SetNextPageDialog(Context context, DishInfo dishInfo,
			DeskDishInfo selectedDeskDishInfo,
			IDishesDataStore dishesDataStore, List<SetMealInfo> setMealInfos,
			DishesGridAdapter.ViewHolder holder) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.dishesDataStore = dishesDataStore;
		this.setMealInfos = setMealInfos;
		this.holder = holder;
	}

	/**
	 * Same as the six-argument constructor but leaves holder null. The Enter key path writes to
	 * holder.isCheckButton, so it needs the other constructor.
	 */
	public SetNextPageDialog(Context context, DishInfo dishInfo,
			DeskDishInfo selectedDeskDishInfo,
			IDishesDataStore dishesDataStore, List<SetMealInfo> setMealInfos) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.dishesDataStore = dishesDataStore;
		this.setMealInfos = setMealInfos;
	}

	/**
	 * setMealInfos must hold no more than 42 rows, because flash() indexes the 42-slot view arrays
	 * by row.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screens under 720 pixels wide get the 320p layout. Both layouts must define every id
		// looked up below, because the results are used without null checks.
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			setContentView(R.layout.taocan_next_dialog320p);
		} else {
			setContentView(R.layout.taocan_next_dialog);
		}

		// Close and cancel share one case in onClick.
		close = (Button) findViewById(R.id.taocan_next_close);
		quxiao = (Button) findViewById(R.id.taocan_next_quxiao);
		close.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		taocan_name = (TextView) findViewById(R.id.taocan_next_name);
		// Before pricing, each chosen dish gets its starting count. Single-choice rows take the
		// row's getMqty(), and multi-choice rows take the chosen dish's own
		// getmCanReplaceDishQty().
		for (int i = 0; i < setMealInfos.size(); i++) {
			if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
				setMealInfos
						.get(i)
						.getmSelectDishInfos()
						.get(0)
						.setmCount(
								setMealInfos.get(i).getMqty());
			} else {
				setMealInfos
						.get(i)
						.getmSelectDishInfos()
						.get(setMealInfos.get(i).getPostion())
						.setmCount(
								(setMealInfos
										.get(i)
										.getmSelectDishInfos()
										.get(setMealInfos.get(
												i).getPostion()))
										.getmCanReplaceDishQty());
			}
		}
		// The price is derived only when the package entry carries none (at most 0). It is the sum
		// of price times count over the chosen dishes, each read at getPostion(); for example,
		// 12.5 × 2 plus 8.0 × 1 gives 33.0, which is stored as the package price.
		float price = 0;
		if (selectedDeskDishInfo.getmPrice() <= 0) {
			for (int i = 0; i < setMealInfos.size(); i++) {
				float price2 = setMealInfos
						.get(i)
						.getmSelectDishInfos()
						.get(setMealInfos.get(i).getPostion())
						.getmPrice();
				price += price2
						* setMealInfos
								.get(i)
								.getmSelectDishInfos()
								.get(setMealInfos.get(i)
										.getPostion()).getmCount();
			}
			selectedDeskDishInfo.setmPrice(price);
		}
		// The title reads name(price/unit), for example "name(33.0/unit)" for the sum above.
		// setNewTextName() writes the same format later.
		taocan_name.setText(selectedDeskDishInfo.getmDishInfoName() + "("
				+ selectedDeskDishInfo.getmPrice() + "/"
				+ selectedDeskDishInfo.getmUnit() + ")");
		dishname1 = (TextView) findViewById(R.id.taocan_dishname1);
		dishname2 = (TextView) findViewById(R.id.taocan_dishname2);
		dishname3 = (TextView) findViewById(R.id.taocan_dishname3);
		dishname4 = (TextView) findViewById(R.id.taocan_dishname4);
		dishname5 = (TextView) findViewById(R.id.taocan_dishname5);
		dishname6 = (TextView) findViewById(R.id.taocan_dishname6);
		dishname7 = (TextView) findViewById(R.id.taocan_dishname7);
		dishname8 = (TextView) findViewById(R.id.taocan_dishname8);
		dishname9 = (TextView) findViewById(R.id.taocan_dishname9);
		dishname10 = (TextView) findViewById(R.id.taocan_dishname10);
		dishname11 = (TextView) findViewById(R.id.taocan_dishname11);
		dishname12 = (TextView) findViewById(R.id.taocan_dishname12);
		dishname13 = (TextView) findViewById(R.id.taocan_dishname13);
		dishname14 = (TextView) findViewById(R.id.taocan_dishname14);
		dishname15 = (TextView) findViewById(R.id.taocan_dishname15);
		dishname16 = (TextView) findViewById(R.id.taocan_dishname16);
		dishname17 = (TextView) findViewById(R.id.taocan_dishname17);
		dishname18 = (TextView) findViewById(R.id.taocan_dishname18);
		dishname19 = (TextView) findViewById(R.id.taocan_dishname19);
		dishname20 = (TextView) findViewById(R.id.taocan_dishname20);
		dishname21 = (TextView) findViewById(R.id.taocan_dishname21);
		dishname22 = (TextView) findViewById(R.id.taocan_dishname22);
		dishname23 = (TextView) findViewById(R.id.taocan_dishname23);
		dishname24 = (TextView) findViewById(R.id.taocan_dishname24);
		dishname25 = (TextView) findViewById(R.id.taocan_dishname25);
		dishname26 = (TextView) findViewById(R.id.taocan_dishname26);
		dishname27 = (TextView) findViewById(R.id.taocan_dishname27);
		dishname28 = (TextView) findViewById(R.id.taocan_dishname28);
		dishname29 = (TextView) findViewById(R.id.taocan_dishname29);
		dishname30 = (TextView) findViewById(R.id.taocan_dishname30);
		dishname31 = (TextView) findViewById(R.id.taocan_dishname31);
		dishname32 = (TextView) findViewById(R.id.taocan_dishname32);
		dishname33 = (TextView) findViewById(R.id.taocan_dishname33);
		dishname34 = (TextView) findViewById(R.id.taocan_dishname34);
		dishname35 = (TextView) findViewById(R.id.taocan_dishname35);
		dishname36 = (TextView) findViewById(R.id.taocan_dishname36);
		dishname37 = (TextView) findViewById(R.id.taocan_dishname37);
		dishname38 = (TextView) findViewById(R.id.taocan_dishname38);
		dishname39 = (TextView) findViewById(R.id.taocan_dishname39);
		dishname40 = (TextView) findViewById(R.id.taocan_dishname40);
		dishname41 = (TextView) findViewById(R.id.taocan_dishname41);
		dishname42 = (TextView) findViewById(R.id.taocan_dishname42);
		// Collects the 42 name views so rows can be addressed by index. The order must match the
		// count, add, reduce and zuofa arrays.
		dishnames = new TextView[] { dishname1, dishname2, dishname3,
				dishname4, dishname5, dishname6, dishname7, dishname8,
				dishname9, dishname10, dishname11, dishname12, dishname13,
				dishname14, dishname15, dishname16, dishname17, dishname18,
				dishname19, dishname20, dishname21, dishname22, dishname23,
				dishname24, dishname25, dishname26, dishname27, dishname28,
				dishname29, dishname30, dishname31, dishname32, dishname33,
				dishname34, dishname35, dishname36, dishname37, dishname38,
				dishname39, dishname40, dishname41, dishname42 };
		reduce1 = (Button) findViewById(R.id.taocan_reduce1);
		reduce2 = (Button) findViewById(R.id.taocan_reduce2);
		reduce3 = (Button) findViewById(R.id.taocan_reduce3);
		reduce4 = (Button) findViewById(R.id.taocan_reduce4);
		reduce5 = (Button) findViewById(R.id.taocan_reduce5);
		reduce6 = (Button) findViewById(R.id.taocan_reduce6);
		reduce7 = (Button) findViewById(R.id.taocan_reduce7);
		reduce8 = (Button) findViewById(R.id.taocan_reduce8);
		reduce9 = (Button) findViewById(R.id.taocan_reduce9);
		reduce10 = (Button) findViewById(R.id.taocan_reduce10);
		reduce11 = (Button) findViewById(R.id.taocan_reduce11);
		reduce12 = (Button) findViewById(R.id.taocan_reduce12);
		reduce13 = (Button) findViewById(R.id.taocan_reduce13);
		reduce14 = (Button) findViewById(R.id.taocan_reduce14);
		reduce15 = (Button) findViewById(R.id.taocan_reduce15);
		reduce16 = (Button) findViewById(R.id.taocan_reduce16);
		reduce17 = (Button) findViewById(R.id.taocan_reduce17);
		reduce18 = (Button) findViewById(R.id.taocan_reduce18);
		reduce19 = (Button) findViewById(R.id.taocan_reduce19);
		reduce20 = (Button) findViewById(R.id.taocan_reduce20);
		reduce21 = (Button) findViewById(R.id.taocan_reduce21);
		reduce22 = (Button) findViewById(R.id.taocan_reduce22);
		reduce23 = (Button) findViewById(R.id.taocan_reduce23);
		reduce24 = (Button) findViewById(R.id.taocan_reduce24);
		reduce25 = (Button) findViewById(R.id.taocan_reduce25);
		reduce26 = (Button) findViewById(R.id.taocan_reduce26);
		reduce27 = (Button) findViewById(R.id.taocan_reduce27);
		reduce28 = (Button) findViewById(R.id.taocan_reduce28);
		reduce29 = (Button) findViewById(R.id.taocan_reduce29);
		reduce30 = (Button) findViewById(R.id.taocan_reduce30);
		reduce31 = (Button) findViewById(R.id.taocan_reduce31);
		reduce32 = (Button) findViewById(R.id.taocan_reduce32);
		reduce33 = (Button) findViewById(R.id.taocan_reduce33);
		reduce34 = (Button) findViewById(R.id.taocan_reduce34);
		reduce35 = (Button) findViewById(R.id.taocan_reduce35);
		reduce36 = (Button) findViewById(R.id.taocan_reduce36);
		reduce37 = (Button) findViewById(R.id.taocan_reduce37);
		reduce38 = (Button) findViewById(R.id.taocan_reduce38);
		reduce39 = (Button) findViewById(R.id.taocan_reduce39);
		reduce40 = (Button) findViewById(R.id.taocan_reduce40);
		reduce41 = (Button) findViewById(R.id.taocan_reduce41);
		reduce42 = (Button) findViewById(R.id.taocan_reduce42);
		// Every reduce button reports to onClick, which matches rows 1 to 16 by id and the rest by
		// position in reduces.
		reduce1.setOnClickListener(this);
		reduce2.setOnClickListener(this);
		reduce3.setOnClickListener(this);
		reduce4.setOnClickListener(this);
		reduce5.setOnClickListener(this);
		reduce6.setOnClickListener(this);
		reduce7.setOnClickListener(this);
		reduce8.setOnClickListener(this);
		reduce9.setOnClickListener(this);
		reduce10.setOnClickListener(this);
		reduce11.setOnClickListener(this);
		reduce12.setOnClickListener(this);
		reduce13.setOnClickListener(this);
		reduce14.setOnClickListener(this);
		reduce15.setOnClickListener(this);
		reduce16.setOnClickListener(this);
		reduce17.setOnClickListener(this);
		reduce18.setOnClickListener(this);
		reduce19.setOnClickListener(this);
		reduce20.setOnClickListener(this);
		reduce21.setOnClickListener(this);
		reduce22.setOnClickListener(this);
		reduce23.setOnClickListener(this);
		reduce24.setOnClickListener(this);
		reduce25.setOnClickListener(this);
		reduce26.setOnClickListener(this);
		reduce27.setOnClickListener(this);
		reduce28.setOnClickListener(this);
		reduce29.setOnClickListener(this);
		reduce30.setOnClickListener(this);
		reduce31.setOnClickListener(this);
		reduce32.setOnClickListener(this);
		reduce33.setOnClickListener(this);
		reduce34.setOnClickListener(this);
		reduce35.setOnClickListener(this);
		reduce36.setOnClickListener(this);
		reduce37.setOnClickListener(this);
		reduce38.setOnClickListener(this);
		reduce39.setOnClickListener(this);
		reduce40.setOnClickListener(this);
		reduce41.setOnClickListener(this);
		reduce42.setOnClickListener(this);
		reduces = new Button[] { reduce1, reduce2, reduce3, reduce4, reduce5,
				reduce6, reduce7, reduce8, reduce9, reduce10, reduce11,
				reduce12, reduce13, reduce14, reduce15, reduce16, reduce17,
				reduce18, reduce19, reduce20, reduce21, reduce22, reduce23,
				reduce24, reduce25, reduce26, reduce27, reduce28, reduce29,
				reduce30, reduce31, reduce32, reduce33, reduce34, reduce35,
				reduce36, reduce37, reduce38, reduce39, reduce40, reduce41,
				reduce42 };
		count1 = (TextView) findViewById(R.id.taocan_number1);
		count2 = (TextView) findViewById(R.id.taocan_number2);
		count3 = (TextView) findViewById(R.id.taocan_number3);
		count4 = (TextView) findViewById(R.id.taocan_number4);
		count5 = (TextView) findViewById(R.id.taocan_number5);
		count6 = (TextView) findViewById(R.id.taocan_number6);
		count7 = (TextView) findViewById(R.id.taocan_number7);
		count8 = (TextView) findViewById(R.id.taocan_number8);
		count9 = (TextView) findViewById(R.id.taocan_number9);
		count10 = (TextView) findViewById(R.id.taocan_number10);
		count11 = (TextView) findViewById(R.id.taocan_number11);
		count12 = (TextView) findViewById(R.id.taocan_number12);
		count13 = (TextView) findViewById(R.id.taocan_number13);
		count14 = (TextView) findViewById(R.id.taocan_number14);
		count15 = (TextView) findViewById(R.id.taocan_number15);
		count16 = (TextView) findViewById(R.id.taocan_number16);
		count17 = (TextView) findViewById(R.id.taocan_number17);
		count18 = (TextView) findViewById(R.id.taocan_number18);
		count19 = (TextView) findViewById(R.id.taocan_number19);
		count20 = (TextView) findViewById(R.id.taocan_number20);
		count21 = (TextView) findViewById(R.id.taocan_number21);
		count22 = (TextView) findViewById(R.id.taocan_number22);
		count23 = (TextView) findViewById(R.id.taocan_number23);
		count24 = (TextView) findViewById(R.id.taocan_number24);
		count25 = (TextView) findViewById(R.id.taocan_number25);
		count26 = (TextView) findViewById(R.id.taocan_number26);
		count27 = (TextView) findViewById(R.id.taocan_number27);
		count28 = (TextView) findViewById(R.id.taocan_number28);
		count29 = (TextView) findViewById(R.id.taocan_number29);
		count30 = (TextView) findViewById(R.id.taocan_number30);
		count31 = (TextView) findViewById(R.id.taocan_number31);
		count32 = (TextView) findViewById(R.id.taocan_number32);
		count33 = (TextView) findViewById(R.id.taocan_number33);
		count34 = (TextView) findViewById(R.id.taocan_number34);
		count35 = (TextView) findViewById(R.id.taocan_number35);
		count36 = (TextView) findViewById(R.id.taocan_number36);
		count37 = (TextView) findViewById(R.id.taocan_number37);
		count38 = (TextView) findViewById(R.id.taocan_number38);
		count39 = (TextView) findViewById(R.id.taocan_number39);
		count40 = (TextView) findViewById(R.id.taocan_number40);
		count41 = (TextView) findViewById(R.id.taocan_number41);
		count42 = (TextView) findViewById(R.id.taocan_number42);
		counts = new TextView[] { count1, count2, count3, count4, count5,
				count6, count7, count8, count9, count10, count11, count12,
				count13, count14, count15, count16, count17, count18, count19,
				count20, count21, count22, count23, count24, count25, count26,
				count27, count28, count29, count30, count31, count32, count33,
				count34, count35, count36, count37, count38, count39, count40,
				count41, count42 };
		add1 = (Button) findViewById(R.id.taocan_add1);
		add2 = (Button) findViewById(R.id.taocan_add2);
		add3 = (Button) findViewById(R.id.taocan_add3);
		add4 = (Button) findViewById(R.id.taocan_add4);
		add5 = (Button) findViewById(R.id.taocan_add5);
		add6 = (Button) findViewById(R.id.taocan_add6);
		add7 = (Button) findViewById(R.id.taocan_add7);
		add8 = (Button) findViewById(R.id.taocan_add8);
		add9 = (Button) findViewById(R.id.taocan_add9);
		add10 = (Button) findViewById(R.id.taocan_add10);
		add11 = (Button) findViewById(R.id.taocan_add11);
		add12 = (Button) findViewById(R.id.taocan_add12);
		add13 = (Button) findViewById(R.id.taocan_add13);
		add14 = (Button) findViewById(R.id.taocan_add14);
		add15 = (Button) findViewById(R.id.taocan_add15);
		add16 = (Button) findViewById(R.id.taocan_add16);
		add17 = (Button) findViewById(R.id.taocan_add17);
		add18 = (Button) findViewById(R.id.taocan_add18);
		add19 = (Button) findViewById(R.id.taocan_add19);
		add20 = (Button) findViewById(R.id.taocan_add20);
		add21 = (Button) findViewById(R.id.taocan_add21);
		add22 = (Button) findViewById(R.id.taocan_add22);
		add23 = (Button) findViewById(R.id.taocan_add23);
		add24 = (Button) findViewById(R.id.taocan_add24);
		add25 = (Button) findViewById(R.id.taocan_add25);
		add26 = (Button) findViewById(R.id.taocan_add26);
		add27 = (Button) findViewById(R.id.taocan_add27);
		add28 = (Button) findViewById(R.id.taocan_add28);
		add29 = (Button) findViewById(R.id.taocan_add29);
		add30 = (Button) findViewById(R.id.taocan_add30);
		add31 = (Button) findViewById(R.id.taocan_add31);
		add32 = (Button) findViewById(R.id.taocan_add32);
		add33 = (Button) findViewById(R.id.taocan_add33);
		add34 = (Button) findViewById(R.id.taocan_add34);
		add35 = (Button) findViewById(R.id.taocan_add35);
		add36 = (Button) findViewById(R.id.taocan_add36);
		add37 = (Button) findViewById(R.id.taocan_add37);
		add38 = (Button) findViewById(R.id.taocan_add38);
		add39 = (Button) findViewById(R.id.taocan_add39);
		add40 = (Button) findViewById(R.id.taocan_add40);
		add41 = (Button) findViewById(R.id.taocan_add41);
		add42 = (Button) findViewById(R.id.taocan_add42);
		add1.setOnClickListener(this);
		add2.setOnClickListener(this);
		add3.setOnClickListener(this);
		add4.setOnClickListener(this);
		add5.setOnClickListener(this);
		add6.setOnClickListener(this);
		add7.setOnClickListener(this);
		add8.setOnClickListener(this);
		add9.setOnClickListener(this);
		add10.setOnClickListener(this);
		add11.setOnClickListener(this);
		add12.setOnClickListener(this);
		add13.setOnClickListener(this);
		add14.setOnClickListener(this);
		add15.setOnClickListener(this);
		add16.setOnClickListener(this);
		add17.setOnClickListener(this);
		add18.setOnClickListener(this);
		add19.setOnClickListener(this);
		add20.setOnClickListener(this);
		add21.setOnClickListener(this);
		add22.setOnClickListener(this);
		add23.setOnClickListener(this);
		add24.setOnClickListener(this);
		add25.setOnClickListener(this);
		add26.setOnClickListener(this);
		add27.setOnClickListener(this);
		add28.setOnClickListener(this);
		add29.setOnClickListener(this);
		add30.setOnClickListener(this);
		add31.setOnClickListener(this);
		add32.setOnClickListener(this);
		add33.setOnClickListener(this);
		add34.setOnClickListener(this);
		add35.setOnClickListener(this);
		add36.setOnClickListener(this);
		add37.setOnClickListener(this);
		add38.setOnClickListener(this);
		add39.setOnClickListener(this);
		add40.setOnClickListener(this);
		add41.setOnClickListener(this);
		add42.setOnClickListener(this);
		adds = new Button[] { add1, add2, add3, add4, add5, add6, add7, add8,
				add9, add10, add11, add12, add13, add14, add15, add16, add17,
				add18, add19, add20, add21, add22, add23, add24, add25, add26,
				add27, add28, add29, add30, add31, add32, add33, add34, add35,
				add36, add37, add38, add39, add40, add41, add42 };
		// The confirm button is looked up here but gets no listener in this class. It is public,
		// like taocan_count.
		queding = (Button) findViewById(R.id.taocan_next_queding);
		// Stepper for the whole package quantity. Its clicks are handled by the tc_reduce and
		// tc_add cases of onClick.
		taocan_reduce = (Button) findViewById(R.id.taocan_next_tc_reduce);
		taocan_reduce.setOnClickListener(this);
		taocan_add = (Button) findViewById(R.id.taocan_next_tc_add);
		taocan_add.setOnClickListener(this);
		taocan_count = (TextView) findViewById(R.id.taocan_next_tc_number);
		zuofa1 = (Button) findViewById(R.id.taocan_zuofa1);
		zuofa2 = (Button) findViewById(R.id.taocan_zuofa2);
		zuofa3 = (Button) findViewById(R.id.taocan_zuofa3);
		zuofa4 = (Button) findViewById(R.id.taocan_zuofa4);
		zuofa5 = (Button) findViewById(R.id.taocan_zuofa5);
		zuofa6 = (Button) findViewById(R.id.taocan_zuofa6);
		zuofa7 = (Button) findViewById(R.id.taocan_zuofa7);
		zuofa8 = (Button) findViewById(R.id.taocan_zuofa8);
		zuofa9 = (Button) findViewById(R.id.taocan_zuofa9);
		zuofa10 = (Button) findViewById(R.id.taocan_zuofa10);
		zuofa11 = (Button) findViewById(R.id.taocan_zuofa11);
		zuofa12 = (Button) findViewById(R.id.taocan_zuofa12);
		zuofa13 = (Button) findViewById(R.id.taocan_zuofa13);
		zuofa14 = (Button) findViewById(R.id.taocan_zuofa14);
		zuofa15 = (Button) findViewById(R.id.taocan_zuofa15);
		zuofa16 = (Button) findViewById(R.id.taocan_zuofa16);
		zuofa17 = (Button) findViewById(R.id.taocan_zuofa17);
		zuofa18 = (Button) findViewById(R.id.taocan_zuofa18);
		zuofa19 = (Button) findViewById(R.id.taocan_zuofa19);
		zuofa20 = (Button) findViewById(R.id.taocan_zuofa20);
		zuofa21 = (Button) findViewById(R.id.taocan_zuofa21);
		zuofa22 = (Button) findViewById(R.id.taocan_zuofa22);
		zuofa23 = (Button) findViewById(R.id.taocan_zuofa23);
		zuofa24 = (Button) findViewById(R.id.taocan_zuofa24);
		zuofa25 = (Button) findViewById(R.id.taocan_zuofa25);
		zuofa26 = (Button) findViewById(R.id.taocan_zuofa26);
		zuofa27 = (Button) findViewById(R.id.taocan_zuofa27);
		zuofa28 = (Button) findViewById(R.id.taocan_zuofa28);
		zuofa29 = (Button) findViewById(R.id.taocan_zuofa29);
		zuofa30 = (Button) findViewById(R.id.taocan_zuofa30);
		zuofa31 = (Button) findViewById(R.id.taocan_zuofa31);
		zuofa32 = (Button) findViewById(R.id.taocan_zuofa32);
		zuofa33 = (Button) findViewById(R.id.taocan_zuofa33);
		zuofa34 = (Button) findViewById(R.id.taocan_zuofa34);
		zuofa35 = (Button) findViewById(R.id.taocan_zuofa35);
		zuofa36 = (Button) findViewById(R.id.taocan_zuofa36);
		zuofa37 = (Button) findViewById(R.id.taocan_zuofa37);
		zuofa38 = (Button) findViewById(R.id.taocan_zuofa38);
		zuofa39 = (Button) findViewById(R.id.taocan_zuofa39);
		zuofa40 = (Button) findViewById(R.id.taocan_zuofa40);
		zuofa41 = (Button) findViewById(R.id.taocan_zuofa41);
		zuofa42 = (Button) findViewById(R.id.taocan_zuofa42);
		zuofa1.setOnClickListener(this);
		zuofa2.setOnClickListener(this);
		zuofa3.setOnClickListener(this);
		zuofa4.setOnClickListener(this);
		zuofa5.setOnClickListener(this);
		zuofa6.setOnClickListener(this);
		zuofa7.setOnClickListener(this);
		zuofa8.setOnClickListener(this);
		zuofa9.setOnClickListener(this);
		zuofa10.setOnClickListener(this);
		zuofa11.setOnClickListener(this);
		zuofa12.setOnClickListener(this);
		zuofa13.setOnClickListener(this);
		zuofa14.setOnClickListener(this);
		zuofa15.setOnClickListener(this);
		zuofa16.setOnClickListener(this);
		zuofa17.setOnClickListener(this);
		zuofa18.setOnClickListener(this);
		zuofa19.setOnClickListener(this);
		zuofa20.setOnClickListener(this);
		zuofa21.setOnClickListener(this);
		zuofa22.setOnClickListener(this);
		zuofa23.setOnClickListener(this);
		zuofa24.setOnClickListener(this);
		zuofa25.setOnClickListener(this);
		zuofa26.setOnClickListener(this);
		zuofa27.setOnClickListener(this);
		zuofa28.setOnClickListener(this);
		zuofa29.setOnClickListener(this);
		zuofa30.setOnClickListener(this);
		zuofa31.setOnClickListener(this);
		zuofa32.setOnClickListener(this);
		zuofa33.setOnClickListener(this);
		zuofa34.setOnClickListener(this);
		zuofa35.setOnClickListener(this);
		zuofa36.setOnClickListener(this);
		zuofa37.setOnClickListener(this);
		zuofa38.setOnClickListener(this);
		zuofa39.setOnClickListener(this);
		zuofa40.setOnClickListener(this);
		zuofa41.setOnClickListener(this);
		zuofa42.setOnClickListener(this);
		zuofaBts = new Button[] { zuofa1, zuofa2, zuofa3, zuofa4, zuofa5,
				zuofa6, zuofa7, zuofa8, zuofa9, zuofa10, zuofa11, zuofa12,
				zuofa13, zuofa14, zuofa15, zuofa16, zuofa17, zuofa18, zuofa19,
				zuofa20, zuofa21, zuofa22, zuofa23, zuofa24, zuofa25, zuofa26,
				zuofa27, zuofa28, zuofa29, zuofa30, zuofa31, zuofa32, zuofa33,
				zuofa34, zuofa35, zuofa36, zuofa37, zuofa38, zuofa39, zuofa40,
				zuofa41, zuofa42 };
		// This runs after the price has been derived. Each chosen dish then holds the count its
		// row shows, getMqty() as flash() writes it, so later price updates and the count
		// dialog start from the shown counts.
		for (int i = 0; i < setMealInfos.size(); i++) {
			if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
				setMealInfos.get(i).getmSelectDishInfos().get(0)
						.setmCount(setMealInfos.get(i).getMqty());
			} else {
				setMealInfos.get(i).getmSelectDishInfos()
						.get(setMealInfos.get(i).getPostion())
						.setmCount(setMealInfos.get(i).getMqty());
			}
		}
		// Clears the flavor ids, flavor names and zfPrice of each chosen dish, so the requirements
		// added through zuoFaDialog start empty each time the dialog opens.
		for (SetMealInfo set : setMealInfos) {

			DeskDishInfo sDF = set.getmSelectDishInfos().get(
					(set.getPostion()));
			sDF.setmFlavorIds("");
			sDF.setmFlavorNames("");
			sDF.setZfPrice(0);
		}
		// flash() comes last because it needs the view arrays built above and the counts just set.
		flash();
	}

	/**
	 * Passes each row button to its handler with a 1-based row number, so row 1 maps to index 0 of
	 * setMealInfos and of the view arrays.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.taocan_next_close:
		case R.id.taocan_next_quxiao:
			// Close and cancel undo count edits by restoring the counts onCreate started from.
			// Rows removed by reduceCount stay removed, because the list itself is not rebuilt.
			for (int i = 0; i < setMealInfos.size(); i++) {
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
					setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(0)
							.setmCount(
									setMealInfos.get(i).getMqty());
				} else {
					setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion())
							.setmCount(
									(setMealInfos
											.get(i)
											.getmSelectDishInfos()
											.get(setMealInfos.get(
													i).getPostion()))
											.getmCanReplaceDishQty());
				}
			}
			float price = 0;
			// As on the back key, the total is rebuilt from the restored counts while the package
			// is priced at most 0 in the catalog.
			if (dishInfo.getPrice() <= 0) {
				for (int i = 0; i < setMealInfos.size(); i++) {
					float price2 = setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion())
							.getmPrice();
					price += price2
							* setMealInfos
									.get(i)
									.getmSelectDishInfos()
									.get(setMealInfos.get(i)
											.getPostion()).getmCount();
				}
				selectedDeskDishInfo.setmPrice(price);
			}

			// cancel() runs any cancel listener and then dismisses the dialog.
			cancel();
			break;
		case R.id.taocan_zuofa1:
			zuoFaDialog(1);
			break;
		case R.id.taocan_add1:
			addCount(1);
			break;
		case R.id.taocan_reduce1:
			reduceCount(1);
			break;
		case R.id.taocan_zuofa2:
			zuoFaDialog(2);
			break;
		case R.id.taocan_add2:
			addCount(2);
			break;
		case R.id.taocan_reduce2:
			reduceCount(2);
			break;
		case R.id.taocan_zuofa3:
			zuoFaDialog(3);
			break;
		case R.id.taocan_add3:
			addCount(3);
			break;
		case R.id.taocan_reduce3:
			reduceCount(3);
			break;
		case R.id.taocan_zuofa4:
			zuoFaDialog(4);
			break;
		case R.id.taocan_add4:
			addCount(4);
			break;
		case R.id.taocan_reduce4:
			reduceCount(4);
			break;
		case R.id.taocan_zuofa5:
			zuoFaDialog(5);
			break;
		case R.id.taocan_add5:
			addCount(5);
			break;
		case R.id.taocan_reduce5:
			reduceCount(5);
			break;
		case R.id.taocan_zuofa6:
			zuoFaDialog(6);
			break;
		case R.id.taocan_add6:
			addCount(6);
			break;
		case R.id.taocan_reduce6:
			reduceCount(6);
			break;
		case R.id.taocan_zuofa7:
			zuoFaDialog(7);
			break;
		case R.id.taocan_add7:
			addCount(7);
			break;
		case R.id.taocan_reduce7:
			reduceCount(7);
			break;
		case R.id.taocan_zuofa8:
			zuoFaDialog(8);
			break;
		case R.id.taocan_add8:
			addCount(8);
			break;
		case R.id.taocan_reduce8:
			reduceCount(8);
			break;
		case R.id.taocan_zuofa9:
			zuoFaDialog(9);
			break;
		case R.id.taocan_add9:
			addCount(9);
			break;
		case R.id.taocan_reduce9:
			reduceCount(9);
			break;
		case R.id.taocan_zuofa10:
			zuoFaDialog(10);
			break;
		case R.id.taocan_add10:
			addCount(10);
			break;
		case R.id.taocan_reduce10:
			reduceCount(10);
			break;
		case R.id.taocan_zuofa11:
			zuoFaDialog(11);
			break;
		case R.id.taocan_add11:
			addCount(11);
			break;
		case R.id.taocan_reduce11:
			reduceCount(11);
			break;
		case R.id.taocan_zuofa12:
			zuoFaDialog(12);
			break;
		case R.id.taocan_add12:
			addCount(12);
			break;
		case R.id.taocan_reduce12:
			reduceCount(12);
			break;
		case R.id.taocan_zuofa13:
			zuoFaDialog(13);
			break;
		case R.id.taocan_add13:
			addCount(13);
			break;
		case R.id.taocan_reduce13:
			reduceCount(13);
			break;
		case R.id.taocan_zuofa14:
			zuoFaDialog(14);
			break;
		case R.id.taocan_add14:
			addCount(14);
			break;
		case R.id.taocan_reduce14:
			reduceCount(14);
			break;
		case R.id.taocan_zuofa15:
			zuoFaDialog(15);
			break;
		case R.id.taocan_add15:
			addCount(15);
			break;
		case R.id.taocan_reduce15:
			reduceCount(15);
			break;
		case R.id.taocan_zuofa16:
			zuoFaDialog(16);
			break;
		case R.id.taocan_add16:
			addCount(16);
			break;
		case R.id.taocan_reduce16:
			reduceCount(16);
			break;
		case R.id.taocan_next_tc_reduce:
			// This class only ever writes the package count back as a whole number, so parseInt
			// succeeds on the texts it sets. The count never drops below 1.
			int count = Integer.parseInt((String) taocan_count.getText());
			if (count > 1) {
				taocan_count.setText(String.valueOf(count - 1));
				selectedDeskDishInfo.setmCount(count - 1);
			}
			break;
		case R.id.taocan_next_tc_add:
			// There is no upper bound: each click adds 1 to both the text and the package entry's
			// count.
			int count1 = Integer.parseInt((String) taocan_count.getText());
			taocan_count.setText(String.valueOf(count1 + 1));
			selectedDeskDishInfo.setmCount(count1 + 1);
			break;
		default:
			// Rows 17 to 42 have no case of their own and are found by their buttons.
			for (int i = 16; i < adds.length; i++) {
				// All three arrays have 42 entries, so i covers rows 17 to 42, and at most one
				// branch matches a given view.
				if (v == zuofaBts[i]) {
					zuoFaDialog(i + 1);
				} else if (v == adds[i]) {
					addCount(i + 1);
				} else if (v == reduces[i]) {
					reduceCount(i + 1);
				}
			}
			break;
		}
	}

	/**
	 * Row numbers past the end of setMealInfos are ignored. Changes happen only for packages
	 * priced at most 0 in the catalog; for any other package the click only parses the row's
	 * count.
	 */
	private void reduceCount(int i) {

		if (setMealInfos.size() >= i) {
			// Parsed as a float because add and reduce write values such as "2.0".
			float count = Float
					.parseFloat((String) counts[i - 1].getText());
			if (dishInfo.getPrice() <= 0) {
				// A count above 1 is lowered by one, so "3.0" becomes "2.0" and the chosen dish's
				// count drops from 3 to 2. At 1 or less the row is removed instead.
				if (count > 1) {
					counts[i - 1].setText(String.valueOf(count - 1));

					if (setMealInfos.get(i - 1).getmSelectDishInfos()
							.size() == 1) {
						setMealInfos
								.get(i - 1)
								.getmSelectDishInfos()
								.get(0)
								.setmCount(
										setMealInfos
												.get(i - 1)
												.getmSelectDishInfos()
												.get(0)
												.getmCount() - 1);
					} else {
						setMealInfos
								.get(i - 1)
								.getmSelectDishInfos()
								.get(setMealInfos.get(i - 1)
										.getPostion())
								.setmCount(
										(setMealInfos
												.get(i - 1)
												.getmSelectDishInfos()
												.get(setMealInfos.get(i-1).getPostion()))
												.getmCount() - 1);
					}
					setNewTextName();
				} else {
					// Removing row i moves every later row up one index. setNewTextName() then
					// reprices without it, and flash() rewrites names and counts from the shorter
					// list and hides the slot that is now past the end.
					setMealInfos.remove(i - 1);
					setNewTextName();
					flash();
				}
			}

		}
	}

	/**
	 * Ignores rows past the end of setMealInfos. The count text changes only when the catalog
	 * price is at most 0, but the chosen dish's count is raised by one either way, and
	 * setNewTextName() then reprices.
	 */
	private void addCount(int i) {
		if (setMealInfos.size() >= i) {
			float count = Float
					.parseFloat((String) counts[i - 1].getText());
			if (dishInfo.getPrice() <= 0) {
				counts[i - 1].setText(String.valueOf(count + 1));
			}
			if (setMealInfos.get(i - 1).getmSelectDishInfos().size() == 1) {
				setMealInfos
						.get(i - 1)
						.getmSelectDishInfos()
						.get(0)
						.setmCount(
								(setMealInfos
										.get(i - 1)
										.getmSelectDishInfos()
										.get(setMealInfos.get(
												i - 1).getPostion()))
										.getmCount() + 1);
			} else {
				setMealInfos
						.get(i - 1)
						.getmSelectDishInfos()
						.get(setMealInfos.get(i - 1).getPostion())
						.setmCount(
								(setMealInfos
										.get(i - 1)
										.getmSelectDishInfos()
										.get(setMealInfos.get(
												i - 1).getPostion()))
										.getmCount() + 1);
			}
			setNewTextName();

		}
	}

	/**
	 * Opens a ChoseDialog for row i's chosen dish, looked up in the catalog by its id, with inStr
	 * preset to the dish's current count, such as "2.0". On OK the listener writes the accepted
	 * count back into row i's text.
	 */
	private void zuoFaDialog(final int i) {
		INumberDialogListener listener = new INumberDialogListener() {

			@Override
			public void onOkClick(String num) {
				// An empty result is shown as "0.0".
				if (num.equals("")) {
					num = "0.0";
				}
				counts[i - 1].setText(num);
			}

			@Override
			public void onCancelClick() {

			}

		};
		final ChoseDialog dialog = new ChoseDialog(
				context,
				listener,
				DataStore.getInstance()
						.getDishesDataStore()
						.getDishInfo(
								(setMealInfos
										.get(i - 1)
										.getmSelectDishInfos()
										.get(setMealInfos.get(i - 1)
												.getPostion()))
										.getmDishInfoId()), (setMealInfos
						.get(i - 1)
						.getmSelectDishInfos()
						.get(setMealInfos.get(i - 1).getPostion())));
		dialog.setContentView(R.layout.chose_dialog);
		dialog.inStr = Float.toString(setMealInfos
				.get(i - 1)
				.getmSelectDishInfos()
				.get(setMealInfos.get(i - 1).getPostion()).getmCount());
		dialog.show();
		// The OK listener is attached after show(), and show() runs the dialog's onCreate the
		// first time it is displayed.
		dialog.queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty count entry is read as "1.0".
				String str = dialog.count.getText().toString();
				if (str.equals("")) {
					str = "1.0";
				}
				// Only free-priced packages may change the quantity of their dishes.
				if (dishInfo.isPackage() && dishInfo.getPrice() <= 0) {
				} else {
					// For a fixed-price package, any value other than the row's getMqty() brings
					// up an alert that dish counts in a fixed package cannot change. The value is
					// reset to getMqty() whether or not the alert appears.
					if (Float.valueOf(str) != setMealInfos.get(i - 1)
							.getMqty()) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("固定套餐中的菜，数量不能改变。")
								.setPositiveButton("确定", null).show();
					}
					str = String.valueOf(setMealInfos.get(i - 1)
							.getMqty());
				}
				float fl = 0;
				// Text that is not a number shows the same message as the count parse below, and
				// the dialog stays open with no count changed.
				try {
					fl = Float.parseFloat(str);
				} catch (Exception e) {
					Toast toast = Toast.makeText(context,
							"您输入的数量格式有误,请重新选择。", 3000);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Counts below 1 are raised to 1, so "0.5" is stored as 1.0.
				if (fl < 1) {
					fl = 1;
				}
				// The accepted count goes onto the row's chosen dish, and finishZuofa applies the
				// dialog's choices to it. specialRequire then puts the typed and taste
				// requirements in front of the package entry's flavor fields.
				if (setMealInfos.get(i - 1).getmSelectDishInfos().size() == 1) {
					setMealInfos
							.get(i - 1)
							.getmSelectDishInfos()
							.get(0)
							.setmCount(
									fl);
					dialog.finishZuofa(setMealInfos
							.get(i - 1)
							.getmSelectDishInfos()
							.get(0));
					specialRequire(
							dialog,
							setMealInfos
									.get(i - 1)
									.getmSelectDishInfos()
									.get(0));
				} else {
					setMealInfos
							.get(i - 1)
							.getmSelectDishInfos()
							.get(setMealInfos.get(i-1).getPostion()).setmCount(fl);
					dialog.finishZuofa(setMealInfos
							.get(i -1)
							.getmSelectDishInfos()
							.get(setMealInfos.get(i-1)
									.getPostion()));
					specialRequire(
							dialog,
							setMealInfos
									.get(i - 1)
									.getmSelectDishInfos()
									.get(setMealInfos.get(i-1)
											.getPostion()));
				}
				{

					// The free-text requirement is stored on the dialog's own selected dish before
					// the name checks run.
					dialog.selectedDeskDishInfo.setOtherRequire(dialog.otherRequire
							.getText().toString());

					// For a custom dish, the name typed in id_et becomes the first part of the
					// requirement text.
					String zidingyiRequire = "";
					DishInfo di = DataStore.getInstance()
							.getDishesDataStore()
							.getDishInfo(
									dialog.selectedDeskDishInfo
											.getmDishInfoId());
					// Custom dishes must be renamed. An empty name, or one equal to the catalog
					// name, only triggers an alert and returns, so the dialog stays open for the
					// name.
					if (di.isCustom()) {
						zidingyiRequire = dialog.id_et.getText()
								.toString();
					}
					if (zidingyiRequire.equals("")
							&& di.isCustom()) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("临时菜菜名不能为空，请重新输入。")
								.setPositiveButton("确定", null).show();
						return;
					} else if (zidingyiRequire.equals(di
							.getName()) && di.isCustom()) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("此菜是临时菜，必须修改菜名，请重新输入。")
								.setPositiveButton("确定", null).show();
						return;
					} else {
						// This count is parsed from the entry as typed, without the floor of 1
						// applied to fl, and an empty entry gives 0.0.
						if (dialog.count.getText().toString()
								.equals("")) {
							dialog.selectedDeskDishInfo
									.setmCount(Float
											.parseFloat("0.0"));
						} else {
							try {
								dialog.selectedDeskDishInfo
										.setmCount(Float
												.parseFloat(dialog.count
														.getText()
														.toString()));
							} catch (Exception e) {
								Toast toast = Toast
										.makeText(context,
												"您输入的数量格式有误,请重新选择。",
												3000);
								toast.setGravity(
										Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}
						}
						dialog.finishZuofa(dialog.selectedDeskDishInfo);
						// The requirement text is built as the name, a comma, the other text, and
						// then the taste text with no separator. For example, custom name "A",
						// other text "less oil" and taste null give "A,less oil". For a dish that
						// is not custom the name part is empty and left out.
						String AllRequire = "";
						if (dialog.otherRequire.getText()
								.toString().equals("")) {
							if (dialog.KouWeirequire == null) {
								AllRequire = zidingyiRequire;
							} else {
								AllRequire = zidingyiRequire
										+ dialog.KouWeirequire;
							}
						} else {
							if (di.isCustom()) {
								if (dialog.KouWeirequire == null) {
									AllRequire = zidingyiRequire
											+ ","
											+ dialog.otherRequire
													.getText()
													.toString();
								} else {
									AllRequire = zidingyiRequire
											+ ","
											+ dialog.otherRequire
													.getText()
													.toString()
											+ dialog.KouWeirequire;
								}
							} else {
								if (dialog.KouWeirequire == null) {
									AllRequire = dialog.otherRequire
											.getText()
											.toString();
								} else {
									AllRequire = dialog.otherRequire
											.getText()
											.toString()
											+ dialog.KouWeirequire;
								}
							}
						}if (!AllRequire.equals("")) {
							// The requirement goes in front of any existing flavor ids and names,
							// joined by a comma only when some already exist. "A,less oil" before
							// "5" gives "A,less oil,5", and before "" it gives "A,less oil".
							if (AllRequire.length() > 0 && dialog.selectedDeskDishInfo
									.getmFlavorIds().length() > 0) {
								dialog.selectedDeskDishInfo.setmFlavorIds(AllRequire + ","
										+ dialog.selectedDeskDishInfo
												.getmFlavorIds());
								dialog.selectedDeskDishInfo
										.setmFlavorNames(AllRequire
												+ ","
												+ dialog.selectedDeskDishInfo
														.getmFlavorNames());
							} else {
								dialog.selectedDeskDishInfo.setmFlavorIds(AllRequire
										+ dialog.selectedDeskDishInfo
												.getmFlavorIds());
								dialog.selectedDeskDishInfo
										.setmFlavorNames(AllRequire
												+ dialog.selectedDeskDishInfo
														.getmFlavorNames());
									
							}
						}
						dialog.dismiss();
					}

				}

				// These three steps run once the count and name are accepted.
				setNewTextName();
				// Writes fl to the row's count view, for example "2.0". The dismiss() below
				// follows the dismiss already made in the branch that accepted the name.
				listener.onOkClick(String.valueOf(fl));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Recomputes the package price from each chosen dish's getAllPrice() while the package is
	 * priced at most 0 in the catalog, then refreshes the title as "name(price/unit)".
	 */
	private void setNewTextName() {
		// Unlike onCreate and the cancel paths, which sum price times count, this sums
		// getAllPrice() over each chosen dish.
		float price = 0;
		if (dishInfo.getPrice() <= 0) {
			for (int j = 0; j < setMealInfos.size(); j++) {
				price += setMealInfos
						.get(j)
						.getmSelectDishInfos()
						.get(setMealInfos.get(j).getPostion())
						.getAllPrice();
			}
			selectedDeskDishInfo.setmPrice(price);
		}
		taocan_name.setText(selectedDeskDishInfo.getmDishInfoName() + "("
				+ selectedDeskDishInfo.getmPrice() + "/"
				+ selectedDeskDishInfo.getmUnit() + ")");
	}

	/**
	 * Joins the dialog's free-text requirement and its taste text, with the free text first and
	 * the taste text appended without a separator. The result goes in front of
	 * selectedDeskDishInfo's flavor ids and names.
	 */
	private void specialRequire(final ChoseDialog dialog,
			DeskDishInfo desk) {
		String AllRequire = "";
		if (dialog.otherRequire.getText().toString().equals("")) {
			if (dialog.KouWeirequire == null) {
				AllRequire = "";
			} else {
				AllRequire = dialog.KouWeirequire;
			}
		} else {
			if (dialog.KouWeirequire == null) {
				AllRequire = dialog.otherRequire.getText().toString();
			} else {
				AllRequire = dialog.otherRequire.getText().toString()
						+ dialog.KouWeirequire;
			}
		}

		// Nothing changes when both parts are empty. With other text "no ice" and taste null,
		// existing ids "7" become "no ice,7", and empty ids become "no ice".
		if (!AllRequire.equals("")) {
			if (AllRequire.length() > 0 && selectedDeskDishInfo.getmFlavorIds().length() > 0) {
				selectedDeskDishInfo
						.setmFlavorIds(AllRequire + ","
								+ selectedDeskDishInfo.getmFlavorIds());
				selectedDeskDishInfo
						.setmFlavorNames(AllRequire
								+ ","
								+ selectedDeskDishInfo.getmFlavorNames());
			} else {
				selectedDeskDishInfo
						.setmFlavorIds(AllRequire
								+ selectedDeskDishInfo.getmFlavorIds());
				selectedDeskDishInfo
						.setmFlavorNames(AllRequire
								+ selectedDeskDishInfo.getmFlavorNames());
			}
		}
	}

	/**
	 * Fills names and counts for rows 0 to size − 1, then blanks and hides every later slot along
	 * with its add, reduce and zuofa buttons. Nothing here makes a slot visible again, so hidden
	 * rows stay hidden once the list shrinks.
	 */
	private void flash() {
		for (int i = 0; i < setMealInfos.size(); i++) {
			// A single-choice row shows entry 0; any other row shows the entry at getPostion().
			if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
				dishnames[i]
						.setText(setMealInfos
								.get(i)
								.getmSelectDishInfos()
								.get(0)
								.getmDishInfoName());
			} else {
				dishnames[i]
						.setText(setMealInfos
								.get(i)
								.getmSelectDishInfos()
								.get(setMealInfos.get(i).getPostion())
								.getmDishInfoName());
			}

		}
		for (int j = setMealInfos.size(); j < dishnames.length; j++) {
			dishnames[j].setText("");
			dishnames[j].setVisibility(View.GONE);
		}
		for (int i = setMealInfos.size(); i < dishnames.length; i++) {
			reduces[i].setVisibility(View.GONE);
		}
		// Counts are shown from getMqty(), not from the dishes' own counts.
		for (int j = 0; j < setMealInfos.size(); j++) {
			counts[j].setText(String.valueOf(setMealInfos
					.get(j).getMqty()));
		}
		for (int j = setMealInfos.size(); j < counts.length; j++) {
			counts[j].setText("");
			counts[j].setVisibility(View.GONE);
		}
		for (int i = setMealInfos.size(); i < dishnames.length; i++) {
			adds[i].setVisibility(View.GONE);
		}
		for (int i = setMealInfos.size(); i < dishnames.length; i++) {
			zuofaBts[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Back restores counts and price the way close and cancel do, Enter places the order, and
	 * other keys go to Dialog.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same count reset as onCreate's first pass, which discards changes made with add,
			// reduce and zuofa.
			for (int i = 0; i < setMealInfos.size(); i++) {
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
					setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(0)
							.setmCount(
									setMealInfos.get(i).getMqty());
				} else {
					setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion())
							.setmCount(
									(setMealInfos
											.get(i)
											.getmSelectDishInfos()
											.get(setMealInfos
													.get(i)
													.getPostion()))
											.getmCanReplaceDishQty());
				}
			}
			// Rows 12.5 × 1 then 8.5 × 1 give 21.0, as on the cancel path in onClick.
			float price = 0;
			if (dishInfo.getPrice() <= 0) {
				for (int i = 0; i < setMealInfos.size(); i++) {
					float price2 = setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion())
							.getmPrice();
					price += price2
							* setMealInfos
									.get(i)
									.getmSelectDishInfos()
									.get(setMealInfos.get(i)
											.getPostion()).getmCount();
				}
				selectedDeskDishInfo.setmPrice(price);
			}

			// Returning true marks the key as handled.
			cancel();
			return true;
			
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {

			// Enter commits the order: it marks the catalog dish selected and appends the package
			// entry itself to the current desk before its rows.
			dishInfo.setSelected(true);
			DeskDetailInfo desk = DataStore.getInstance().getNowDesk()
					.getDeskDetailInfo();
			desk.getmDeskDishInfos().add(selectedDeskDishInfo);
			// The same list as the field, read through the getter.
			List<SetMealInfo> setMealInfos = getSetMealInfos();
			// Each row contributes getAllPrice(), which already holds that row's count, and the
			// result is stored only when dishInfo's price is at most 0.
			float price = 0;
			if (dishInfo.getPrice() <= 0) {
				for (int i = 0; i < setMealInfos.size(); i++) {
					float price2 = setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion())
							.getAllPrice();
					price += price2;
				}
				selectedDeskDishInfo.setmPrice(price);
			}

			// Each row adds its own DeskDishInfo built from the chosen dish, with a count equal to
			// the shown row count times the package count; "2.0" with a package count of 3 gives
			// 6.0. Rows whose choice list is empty add nothing, and the source dish's mAddAmt is
			// then set to 0.
			for (int i = 0; i < setMealInfos.size(); i++) {
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
					DeskDishInfo deskDishInfo = new DeskDishInfo(
							setMealInfos.get(i)
									.getmSelectDishInfos()
									.get(0));
					deskDishInfo
							.setmCount(Float
									.parseFloat((String) counts[i]
											.getText())
									* selectedDeskDishInfo
											.getmCount());
					deskDishInfo.setmIsPackageDish(true);
					desk.getmDeskDishInfos().add(deskDishInfo);
					setMealInfos
							.get(i)
							.getmSelectDishInfos()
							.get(0).setmAddAmt(0);
					
				} else if (setMealInfos.get(i).getmSelectDishInfos()
						.size() > 1) {
					DeskDishInfo deskDishInfo = new DeskDishInfo(
							setMealInfos.get(i)
									.getmSelectDishInfos()
									.get(setMealInfos.get(i)
											.getPostion()));
					deskDishInfo
							.setmCount(Float
									.parseFloat((String) counts[i]
											.getText())
									* selectedDeskDishInfo
											.getmCount());
					deskDishInfo.setmIsPackageDish(true);
					desk.getmDeskDishInfos().add(deskDishInfo);
					setMealInfos
					.get(i)
					.getmSelectDishInfos()
					.get(setMealInfos.get(i)
							.getPostion()).setmAddAmt(0);
					
				}
			}
			// The desk's dish count grows by one for the whole package, not by one per row.
			desk.setmDishCount(desk.getmDishCount() + 1);
			// Needs holder, which only the six-argument constructor sets.
			holder.isCheckButton.setBackgroundResource(R.drawable.main_count);
			// The badge shows getCounts() with up to four decimals and no trailing zeros, so 6.0
			// shows "6" and 2.5 shows "2.5".
			holder.isCheckButton.setText(new DecimalFormat(
					"####.####").format(getCounts(selectedDeskDishInfo)));
			dismiss();
			desk.saveOrders2disk();
			// The package entry's flavor fields and zfPrice are cleared after saveOrders2disk() is
			// called. The entry added to the desk is this same object.
			selectedDeskDishInfo.setmFlavorIds("");
			selectedDeskDishInfo.setmFlavorNames("");
			selectedDeskDishInfo.setZfPrice(0);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Sums the counts of unconfirmed entries on the current desk that have the same dish id,
	 * including the entry just added on Enter. For example, an earlier unconfirmed order of 1 plus
	 * this one of 2 gives 3. Confirmed entries are left out, and the result is 0 when nothing
	 * matches.
	 */
	public float getCounts(DeskDishInfo selectedDeskDishInfo) {
		List<DeskDishInfo> ddis = DataStore.getInstance().getNowDesk()
				.getDeskDetailInfo().getmDeskDishInfos();
		float count = 0;
		for (DeskDishInfo ddi : ddis) {
			if (ddi.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED
					&& ddi.getmDishInfoId().equals(
							selectedDeskDishInfo.getmDishInfoId())) {
				count += ddi.getmCount();
			}

		}

		return count;
	}

}
