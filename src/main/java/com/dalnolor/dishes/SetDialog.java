/*
 * Shows a full-screen dialog for choosing the parts of a set meal: each slot in setMealInfos is
 * drawn on one of 42 slot buttons, and a slot that offers several dishes lists them on up to 16
 * replacement buttons. onCreate loads the slots from the data store by the selected desk dish id,
 * unless the caller passed a self-pick list or the modify flag. It then labels the buttons and
 * wires their clicks. Clicking a slot (YixuanClick) fills the replacement row and rebinds its
 * buttons to that slot; clicking a replacement stores its index with setPostion and redraws the
 * slot through setNewYiXuanText. A search sub-dialog can append one-dish slots, after which flash
 * redraws every label, and a price editor updates the desk dish price and the title. The caller
 * reads the result through getSetMealInfos, which returns the same list these handlers change.
 */
package com.dalnolor.dishes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FaSetMealInfo;
import com.dalnolor.dishes.vo.SetMealInfo;

import java.util.ArrayList;
import java.util.List;

public class SetDialog extends Dialog implements View.OnClickListener {
	/**
	 * Raw set components returned by the data store for the selected desk dish; onCreate wraps
	 * each one in a SetMealInfo.
	 */
	private List<FaSetMealInfo> setFaMealInfos = new ArrayList<FaSetMealInfo>();

	/**
	 * The slots that drive every label and click handler; slot i is drawn on bts_Yixuan[i].
	 * onCreate may replace this reference with the self-pick list or the desk dish's modify list,
	 * so later additions from search go into whichever list it points to at that moment.
	 */
	private List<SetMealInfo> setMealInfos = new ArrayList<SetMealInfo>();
	// 自选菜添加
	private List<SetMealInfo> zixuanAddMealInfos = new ArrayList<SetMealInfo>();
	// 系统套餐
	private List<FaSetMealInfo> finalFaSetMealInfos = new ArrayList<FaSetMealInfo>();
	// 自选菜listview
	private ListView lv;
	// 自选菜搜索框
	private EditText et;
	// 模糊搜索出来的菜品
	private List<DishInfo> qCodeDishInfos = null;
	// 显示添加哪些菜的listview label展示名字
	private String[] dishnames = new String[0];

	// 修改菜品套餐用的
	private boolean isModify = false;
	// selected dish info
	private DishInfo dishInfo;
	// selected desk dish info
	private DeskDishInfo selectedDeskDishInfo;
	// data store
	private IDishesDataStore dishesDataStore;

	/**
	 * Returns the live slot list, with any slots added by search and each slot's chosen position,
	 * so the caller sees exactly what the handlers changed.
	 */
	public List<SetMealInfo> getSetMealInfos() {
		return setMealInfos;
	}

	/**
	 * Replaces the list reference. If this is called before onCreate, the converted data-store
	 * slots are appended to the given list, unless onCreate then switches to the self-pick list or
	 * the modify list.
	 */
	public void setSetMealInfos(List<SetMealInfo> setMealInfos) {
		this.setMealInfos = setMealInfos;
	}

	/**
	 * Sets only the context and the full-screen style.
	 */
	public SetDialog(Context context) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
	}

	/**
	 * Used for a fresh selection: with no self-pick list and isModify false, onCreate builds the
	 * slots from the data store.
	 */
	public SetDialog(Context context, DishInfo dishInfo,
			DeskDishInfo selectedDeskDishInfo,
			IDishesDataStore dishesDataStore) {
		super(context, R.style.dialog_fullscreen);

		this.context = context;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.dishesDataStore = dishesDataStore;
	}

	/**
	 * Takes slots from the caller. A non-empty mealInfos becomes the slot list itself rather than
	 * a copy, so search additions land in the caller's list. isModify true makes onCreate use the
	 * desk dish's modify list instead, and that choice wins over mealInfos.
	 */
	public SetDialog(Context context, DishInfo dishInfo,
			DeskDishInfo selectedDeskDishInfo,
			IDishesDataStore dishesDataStore, List<SetMealInfo> mealInfos,
			boolean isModify) {
		super(context, R.style.dialog_fullscreen);

		this.context = context;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.dishesDataStore = dishesDataStore;
		this.zixuanAddMealInfos = mealInfos;
		this.isModify = isModify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screens narrower than 720 pixels get the compact layout; both layouts have to define
		// every view id that is looked up below.
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			setContentView(R.layout.taocan_item_dialog320p);
		} else {
			setContentView(R.layout.taocan_item_dialog);
		}

		this.finalFaSetMealInfos = this.dishesDataStore.getFaSetMealInfos(
				selectedDeskDishInfo.getmDishInfoId());

		taocan_name = (TextView) findViewById(R.id.taocan_name);

		Yixuan1 = (Button) findViewById(R.id.taocan_yixuan1);
		Yixuan2 = (Button) findViewById(R.id.taocan_yixuan2);
		Yixuan3 = (Button) findViewById(R.id.taocan_yixuan3);
		Yixuan4 = (Button) findViewById(R.id.taocan_yixuan4);
		Yixuan5 = (Button) findViewById(R.id.taocan_yixuan5);
		Yixuan6 = (Button) findViewById(R.id.taocan_yixuan6);
		Yixuan7 = (Button) findViewById(R.id.taocan_yixuan7);
		Yixuan8 = (Button) findViewById(R.id.taocan_yixuan8);
		Yixuan9 = (Button) findViewById(R.id.taocan_yixuan9);
		Yixuan10 = (Button) findViewById(R.id.taocan_yixuan10);

		Yixuan11 = (Button) findViewById(R.id.taocan_yixuan11);
		Yixuan12 = (Button) findViewById(R.id.taocan_yixuan12);
		Yixuan13 = (Button) findViewById(R.id.taocan_yixuan13);
		Yixuan14 = (Button) findViewById(R.id.taocan_yixuan14);
		Yixuan15 = (Button) findViewById(R.id.taocan_yixuan15);
		Yixuan16 = (Button) findViewById(R.id.taocan_yixuan16);
		Yixuan17 = (Button) findViewById(R.id.taocan_yixuan17);
		Yixuan18 = (Button) findViewById(R.id.taocan_yixuan18);
		Yixuan19 = (Button) findViewById(R.id.taocan_yixuan19);
		Yixuan20 = (Button) findViewById(R.id.taocan_yixuan20);

		Yixuan21 = (Button) findViewById(R.id.taocan_yixuan21);
		Yixuan22 = (Button) findViewById(R.id.taocan_yixuan22);
		Yixuan23 = (Button) findViewById(R.id.taocan_yixuan23);
		Yixuan24 = (Button) findViewById(R.id.taocan_yixuan24);
		Yixuan25 = (Button) findViewById(R.id.taocan_yixuan25);
		Yixuan26 = (Button) findViewById(R.id.taocan_yixuan26);
		Yixuan27 = (Button) findViewById(R.id.taocan_yixuan27);
		Yixuan28 = (Button) findViewById(R.id.taocan_yixuan28);
		Yixuan29 = (Button) findViewById(R.id.taocan_yixuan29);
		Yixuan30 = (Button) findViewById(R.id.taocan_yixuan30);

		Yixuan31 = (Button) findViewById(R.id.taocan_yixuan31);
		Yixuan32 = (Button) findViewById(R.id.taocan_yixuan32);
		Yixuan33 = (Button) findViewById(R.id.taocan_yixuan33);
		Yixuan34 = (Button) findViewById(R.id.taocan_yixuan34);
		Yixuan35 = (Button) findViewById(R.id.taocan_yixuan35);
		Yixuan36 = (Button) findViewById(R.id.taocan_yixuan36);
		Yixuan37 = (Button) findViewById(R.id.taocan_yixuan37);
		Yixuan38 = (Button) findViewById(R.id.taocan_yixuan38);
		Yixuan39 = (Button) findViewById(R.id.taocan_yixuan39);
		Yixuan40 = (Button) findViewById(R.id.taocan_yixuan40);

		Yixuan41 = (Button) findViewById(R.id.taocan_yixuan41);
		Yixuan42 = (Button) findViewById(R.id.taocan_yixuan42);

		// Every slot button reports to onClick, which maps the button's id to a slot index.
		Yixuan1.setOnClickListener(this);
		Yixuan2.setOnClickListener(this);
		Yixuan3.setOnClickListener(this);
		Yixuan4.setOnClickListener(this);
		Yixuan5.setOnClickListener(this);
		Yixuan6.setOnClickListener(this);
		Yixuan7.setOnClickListener(this);
		Yixuan8.setOnClickListener(this);
		Yixuan9.setOnClickListener(this);
		Yixuan10.setOnClickListener(this);
		Yixuan11.setOnClickListener(this);
		Yixuan12.setOnClickListener(this);
		Yixuan13.setOnClickListener(this);
		Yixuan14.setOnClickListener(this);
		Yixuan15.setOnClickListener(this);
		Yixuan16.setOnClickListener(this);
		Yixuan17.setOnClickListener(this);
		Yixuan18.setOnClickListener(this);
		Yixuan19.setOnClickListener(this);
		Yixuan20.setOnClickListener(this);
		Yixuan21.setOnClickListener(this);
		Yixuan22.setOnClickListener(this);
		Yixuan23.setOnClickListener(this);
		Yixuan24.setOnClickListener(this);
		Yixuan25.setOnClickListener(this);
		Yixuan26.setOnClickListener(this);
		Yixuan27.setOnClickListener(this);
		Yixuan28.setOnClickListener(this);
		Yixuan29.setOnClickListener(this);
		Yixuan30.setOnClickListener(this);
		Yixuan31.setOnClickListener(this);
		Yixuan32.setOnClickListener(this);
		Yixuan33.setOnClickListener(this);
		Yixuan34.setOnClickListener(this);
		Yixuan35.setOnClickListener(this);
		Yixuan36.setOnClickListener(this);
		Yixuan37.setOnClickListener(this);
		Yixuan38.setOnClickListener(this);
		Yixuan39.setOnClickListener(this);
		Yixuan40.setOnClickListener(this);
		Yixuan41.setOnClickListener(this);
		Yixuan42.setOnClickListener(this);

		// The array order matches the id order, so index i is the button for slot i and is the
		// same index that YixuanClick receives.
		bts_Yixuan = new Button[] { Yixuan1, Yixuan2, Yixuan3, Yixuan4,
				Yixuan5, Yixuan6, Yixuan7, Yixuan8, Yixuan9, Yixuan10,
				Yixuan11, Yixuan12, Yixuan13, Yixuan14, Yixuan15, Yixuan16,
				Yixuan17, Yixuan18, Yixuan19, Yixuan20, Yixuan21, Yixuan22,
				Yixuan23, Yixuan24, Yixuan25, Yixuan26, Yixuan27, Yixuan28,
				Yixuan29, Yixuan30, Yixuan31, Yixuan32, Yixuan33, Yixuan34,
				Yixuan35, Yixuan36, Yixuan37, Yixuan38, Yixuan39, Yixuan40,
				Yixuan41, Yixuan42 };

		close = (Button) findViewById(R.id.taocan_close);
		quxiao = (Button) findViewById(R.id.taocan_quxiao);
		bianjia = (Button) findViewById(R.id.taocan_bianjia);

		// bianjia gets no listener here; its listener is set at the end of onCreate, and only when
		// the price can be edited.
		close.setOnClickListener(this);
		quxiao.setOnClickListener(this);

		// 获取本地套餐信息
		setFaMealInfos = this.dishesDataStore.getFaSetMealInfos(
				selectedDeskDishInfo.getmDishInfoId());

		// Converts each stored component into a slot and appends it to the current list.
		for (int i = 0; i < setFaMealInfos.size(); i++) {
			SetMealInfo setMealInfo = new SetMealInfo(setFaMealInfos.get(i));
			setMealInfos.add(setMealInfo);
		}
		// Source precedence is: modify list first, then the non-empty self-pick list, then the
		// data-store slots. For example, with isModify true and a non-empty mealInfos, the modify
		// list is used and the converted slots are dropped.
		if (zixuanAddMealInfos.size() > 0) {
			setMealInfos = zixuanAddMealInfos;
		}
		if (isModify) {
			setMealInfos = selectedDeskDishInfo.getmModifyUseSetMealInfo();
		}

		// Labels each slot. A set whose own price is above zero gets labels without prices. Any
		// other set also gets quantity times unit price followed by 元.
		for (int i = 0; i < setMealInfos.size(); i++) {
			if (dishInfo.getPrice() > 0) {
				// A one-dish slot shows the name, a space, then quantity and unit with no space
				// between them, on the must-choose background. For example, name A, quantity 2 and
				// unit 份 give "A 2份".
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
					bts_Yixuan[i]
							.setText(setMealInfos.get(i).getmSelectDishInfos()
									.get(0).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getMqty()

							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
									.getmUnit());

					bts_Yixuan[i].setBackgroundResource(R.drawable.taocan_mustcho);

				} else {
					// A multi-dish slot shows the dish name at its chosen position, but it takes
					// the replace quantity and unit from element 0.
					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion())
							.getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceDishQty()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceUnit());

				}
			} else {
				// The product is computed before it is joined to the text, because * binds tighter
				// than +. For example, quantity 2 and unit price 15 append their product, 30,
				// followed by 元.
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {


					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(0).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getMqty()

							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmUnit()+" "
							+setMealInfos.get(i).getMqty()
							*setMealInfos.get(i).getmSelectDishInfos().get(0).getmPrice() + "元");

					bts_Yixuan[i].setBackgroundResource(R.drawable.taocan_mustcho);
				} else {
					// The price of a multi-dish slot is element 0's replace quantity times element
					// 0's price, whichever dish is chosen.
					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion())
							.getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceDishQty()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceUnit()+" "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceDishQty()
							*setMealInfos.get(i).getmSelectDishInfos().get(0).getmPrice() + "元");

				}
			}
			
		}
		// Slot buttons beyond the list size are hidden; flash makes them visible again once search
		// has added slots.
		for (int i = setMealInfos.size(); i < bts_Yixuan.length; i++) {
			bts_Yixuan[i].setVisibility(View.GONE);
		}

		xiayibu = (Button) findViewById(R.id.taocan_xiayibu);

		Ketihuan1 = (Button) findViewById(R.id.taocan_tihuan1);
		Ketihuan2 = (Button) findViewById(R.id.taocan_tihuan2);
		Ketihuan3 = (Button) findViewById(R.id.taocan_tihuan3);
		Ketihuan4 = (Button) findViewById(R.id.taocan_tihuan4);
		Ketihuan5 = (Button) findViewById(R.id.taocan_tihuan5);
		Ketihuan6 = (Button) findViewById(R.id.taocan_tihuan6);
		Ketihuan7 = (Button) findViewById(R.id.taocan_tihuan7);
		Ketihuan8 = (Button) findViewById(R.id.taocan_tihuan8);
		Ketihuan9 = (Button) findViewById(R.id.taocan_tihuan9);
		Ketihuan10 = (Button) findViewById(R.id.taocan_tihuan10);
		Ketihuan11 = (Button) findViewById(R.id.taocan_tihuan11);
		Ketihuan12 = (Button) findViewById(R.id.taocan_tihuan12);
		Ketihuan13 = (Button) findViewById(R.id.taocan_tihuan13);
		Ketihuan14 = (Button) findViewById(R.id.taocan_tihuan14);
		Ketihuan15 = (Button) findViewById(R.id.taocan_tihuan15);
		Ketihuan16 = (Button) findViewById(R.id.taocan_tihuan16);

		// Same order as the tihuan ids, so index i is alternative i of a slot, which is the value
		// stored with setPostion.
		bts_Ketihuan = new Button[] { Ketihuan1, Ketihuan2, Ketihuan3,
				Ketihuan4, Ketihuan5, Ketihuan6, Ketihuan7, Ketihuan8,
				Ketihuan9, Ketihuan10, Ketihuan11, Ketihuan12, Ketihuan13,
				Ketihuan14, Ketihuan15, Ketihuan16 };

		// 显示可替换的菜
		if (setMealInfos.size() > 0) {
			// Slot 0 is shown as the starting selection: its alternatives fill the first buttons
			// and the rest are hidden. Each label joins name, replace quantity, unit and the price
			// product with no spaces. A one-dish first slot or an empty list hides the whole row.
			if (setMealInfos.get(0).getmSelectDishInfos().size() > 1) {
				for (int i = 0; i < setMealInfos.get(0).getmSelectDishInfos()
						.size(); i++) {
					bts_Ketihuan[i].setText(setMealInfos.get(0)
							.getmSelectDishInfos().get(i).getmDishInfoName()
							+ setMealInfos.get(0).getmSelectDishInfos().get(i)
									.getmCanReplaceDishQty()
							+ setMealInfos.get(0).getmSelectDishInfos().get(i)
									.getmCanReplaceUnit()
							+ setMealInfos.get(0).getmSelectDishInfos().get(i)
									.getmCanReplaceDishQty()
							* setMealInfos.get(0).getmSelectDishInfos().get(i)
									.getmPrice() + "元");
				}
				for (int i = setMealInfos.get(0).getmSelectDishInfos().size(); i < bts_Ketihuan.length; i++) {
					bts_Ketihuan[i].setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < bts_Ketihuan.length; i++) {
					bts_Ketihuan[i].setVisibility(View.GONE);
				}
			}
		} else {
			for (int i = 0; i < bts_Ketihuan.length; i++) {
				bts_Ketihuan[i].setVisibility(View.GONE);
			}
		}

		// These listeners bind the replacement buttons to slot 0 until a slot click in YixuanClick
		// replaces them. Each one stores its own index as the slot's position and then redraws
		// slot 0.
		if (setMealInfos.size() > 0)
			if (setMealInfos.get(0).getmSelectDishInfos().size() > 1) {
				Ketihuan1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(0);
						setNewYiXuanText(0);
					}
				});
				Ketihuan2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(1);
						setNewYiXuanText(0);
					}
				});
				Ketihuan3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(2);
						setNewYiXuanText(0);
					}
				});
				Ketihuan4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(3);
						setNewYiXuanText(0);
					}
				});
				Ketihuan5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(4);
						setNewYiXuanText(0);
					}
				});
				Ketihuan6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(5);
						setNewYiXuanText(0);
					}
				});
				Ketihuan7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(6);
						setNewYiXuanText(0);
					}
				});
				Ketihuan8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(7);
						setNewYiXuanText(0);
					}
				});
				Ketihuan9.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(8);
						setNewYiXuanText(0);
					}
				});
				Ketihuan10.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(9);
						setNewYiXuanText(0);
					}
				});
				Ketihuan11.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(10);
						setNewYiXuanText(0);
					}
				});
				Ketihuan12.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(11);
						setNewYiXuanText(0);
					}
				});
				Ketihuan13.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(12);
						setNewYiXuanText(0);
					}
				});
				Ketihuan14.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(13);
						setNewYiXuanText(0);
					}
				});
				Ketihuan15.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(14);
						setNewYiXuanText(0);
					}
				});
				Ketihuan16.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setMealInfos.get(0).setPostion(15);
						setNewYiXuanText(0);
					}
				});
			}

		zixuan = (Button) findViewById(R.id.taocan_zixuan_bt);

		// The self-pick button stays only when the set is priced at zero or below and DataStore's
		// ismIsfuwuyuan flag is set.
		if(dishInfo.getPrice()>0||!DataStore.getInstance().ismIsfuwuyuan()){
			zixuan.setVisibility(View.GONE);
		}
		zixuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click inflates a fresh search view, so lv and et always refer to the newest
				// dialog. The list starts from the current dishnames, which the confirm button
				// resets to empty.
				View view = LayoutInflater.from(context).inflate(
						R.layout.taocan_zixuan_entry_dialog, null);
				lv = (ListView) view.findViewById(R.id.taocan_zixuan_lv);
				lv.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, dishnames));

				et = (EditText) view.findViewById(R.id.taocan_zixuan_et);
				et.addTextChangedListener(new TextWatcher() {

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
						// The typed text is upper-cased before the code lookup, so "ab" and "AB"
						// give the same results.
						String inCode = s.toString();
						inCode = inCode.toUpperCase();

						qCodeDishInfos = dishesDataStore.getDishInfosByQCode(inCode);
						// Each row reads "n、name   price", with n counting from 1; for example,
						// the second hit starts with "2、".
						dishnames = new String[qCodeDishInfos.size()];
						for (int i = 0; i < qCodeDishInfos.size(); i++) {
							dishnames[i] = (i + 1) + "、"
									+ qCodeDishInfos.get(i).getName() + "   "
									+ qCodeDishInfos.get(i).getPrice();
							lv.setAdapter(new ArrayAdapter<String>(context,
									android.R.layout.simple_list_item_1,
									dishnames));
							// The listener reads qCodeDishInfos when a row is clicked, so row
							// position arg2 maps into the latest search result.
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									List<DeskDishInfo> deskDishInfos = new ArrayList<DeskDishInfo>();
									// Wraps the tapped search hit in a new desk dish entry before
									// it is checked and added.
									DeskDishInfo ddi = new DeskDishInfo(
											qCodeDishInfos.get(arg2));
									// A dish that is itself a package cannot become part of the
									// set: the user gets an alert and nothing is added.
									if (ddi.ismIsPackage()) {
										new AlertDialog.Builder(context)
												.setTitle("提示")
												.setMessage("套餐明细不能添加套餐")
												.setPositiveButton("确定", null)
												.show();
									} else {
										// A non-package dish is marked as a package part and
										// wrapped in a new one-dish slot tied to the set's dish
										// id, then appended to setMealInfos. The slot buttons are
										// relabeled only when the search dialog is confirmed
										// through flash.
										deskDishInfos.add(ddi);
										ddi.setmIsPackageDish(true);
										SetMealInfo Smi = new SetMealInfo(
												selectedDeskDishInfo.getmDishInfoId(),
												deskDishInfos, 1, false);
										setMealInfos.add(Smi);
										new AlertDialog.Builder(context)
												.setTitle("提示")
												.setMessage(
														"已添加菜品:"
																+ ddi.getmDishInfoName())
												.setPositiveButton("确定", null)
												.show();
									}

								}
							});
						}

						// With no hits the loop above never runs, so this clears the visible list
						// by showing the now-empty dishnames array.
						if (qCodeDishInfos.size() == 0) {
							lv.setAdapter(new ArrayAdapter<String>(context,
									android.R.layout.simple_list_item_1,
									dishnames));
						}
					}
				});

				// Confirming redraws all slots so they include the search additions. It also
				// clears dishnames, so the next search dialog opens with an empty list.
				new AlertDialog.Builder(context).setTitle("搜索菜品")
						.setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								flash();
								dishnames = new String[0];
							}
						}).show();
			}
		});
		// Price editing is offered only for a variable-price dish when the ismIsfuwuyuan flag is
		// set; otherwise the button is hidden.
		if (dishInfo.isVariablePrice() && DataStore.getInstance().ismIsfuwuyuan()) {
			bianjia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					INumberDialogListener listener = new INumberDialogListener() {

						public void onOkClick(String num) {
							// An empty entry is stored as 0.0 instead of being parsed; other text
							// goes through Float.valueOf, and the title is then redrawn with the
							// new price.
							if (num.equals("")) {
								num = "0.0";
							}
							selectedDeskDishInfo.setmPrice(Float.valueOf(num));
							showDish();
						}

						public void onCancelClick() {
						}
					};
					NumberDialog dialog = new NumberDialog(context, listener);
					dialog.setContentView(R.layout.number_enter);
					// Hands the current desk dish price to the number dialog as its inStr before
					// showing it.
					dialog.inStr = String.valueOf(
							selectedDeskDishInfo.getmPrice());
					dialog.show();
				}
			});

		} else {
			bianjia.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the title as name(price/unit); for example, name X, price 28.0 and unit 份 give
	 * "X(28.0/份)".
	 */
	private void showDish() {
		taocan_name
				.setText(selectedDeskDishInfo.getmDishInfoName()
						+ "("
						+ selectedDeskDishInfo.getmPrice()
						+ "/" + selectedDeskDishInfo.getmUnit()
						+ ")");
	}

	/**
	 * Close and cancel both dismiss the dialog through cancel(). Slot button yixuanN passes index
	 * N-1, which matches the bts_Yixuan order. Replacement buttons carry their own listeners and
	 * never reach this method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.taocan_close:
		case R.id.taocan_quxiao:
			cancel();
			break;
		case R.id.taocan_yixuan1:
			YixuanClick(0);
			break;
		case R.id.taocan_yixuan2:
			YixuanClick(1);
			break;
		case R.id.taocan_yixuan3:
			YixuanClick(2);
			break;
		case R.id.taocan_yixuan4:
			YixuanClick(3);
			break;
		case R.id.taocan_yixuan5:
			YixuanClick(4);
			break;
		case R.id.taocan_yixuan6:
			YixuanClick(5);
			break;
		case R.id.taocan_yixuan7:
			YixuanClick(6);
			break;
		case R.id.taocan_yixuan8:
			YixuanClick(7);
			break;
		case R.id.taocan_yixuan9:
			YixuanClick(8);
			break;
		case R.id.taocan_yixuan10:
			YixuanClick(9);
			break;
		case R.id.taocan_yixuan11:
			YixuanClick(10);
			break;
		case R.id.taocan_yixuan12:
			YixuanClick(11);
			break;
		case R.id.taocan_yixuan13:
			YixuanClick(12);
			break;
		case R.id.taocan_yixuan14:
			YixuanClick(13);
			break;
		case R.id.taocan_yixuan15:
			YixuanClick(14);
			break;
		case R.id.taocan_yixuan16:
			YixuanClick(15);
			break;
		case R.id.taocan_yixuan17:
			YixuanClick(16);
			break;
		case R.id.taocan_yixuan18:
			YixuanClick(17);
			break;
		case R.id.taocan_yixuan19:
			YixuanClick(18);
			break;
		case R.id.taocan_yixuan20:
			YixuanClick(19);
			break;
		case R.id.taocan_yixuan21:
			YixuanClick(20);
			break;
		case R.id.taocan_yixuan22:
			YixuanClick(21);
			break;
		case R.id.taocan_yixuan23:
			YixuanClick(22);
			break;
		case R.id.taocan_yixuan24:
			YixuanClick(23);
			break;
		case R.id.taocan_yixuan25:
			YixuanClick(24);
			break;
		case R.id.taocan_yixuan26:
			YixuanClick(25);
			break;
		case R.id.taocan_yixuan27:
			YixuanClick(26);
			break;
		case R.id.taocan_yixuan28:
			YixuanClick(27);
			break;
		case R.id.taocan_yixuan29:
			YixuanClick(28);
			break;
		case R.id.taocan_yixuan30:
			YixuanClick(29);
			break;
		case R.id.taocan_yixuan31:
			YixuanClick(30);
			break;
		case R.id.taocan_yixuan32:
			YixuanClick(31);
			break;
		case R.id.taocan_yixuan33:
			YixuanClick(32);
			break;
		case R.id.taocan_yixuan34:
			YixuanClick(33);
			break;
		case R.id.taocan_yixuan35:
			YixuanClick(34);
			break;
		case R.id.taocan_yixuan36:
			YixuanClick(35);
			break;
		case R.id.taocan_yixuan37:
			YixuanClick(36);
			break;
		case R.id.taocan_yixuan38:
			YixuanClick(37);
			break;
		case R.id.taocan_yixuan39:
			YixuanClick(38);
			break;
		case R.id.taocan_yixuan40:
			YixuanClick(39);
			break;
		case R.id.taocan_yixuan41:
			YixuanClick(40);
			break;
		case R.id.taocan_yixuan42:
			YixuanClick(41);
			break;
		default:
			break;
		}

	}

	/**
	 * The context given to every constructor; it is used to inflate the search view and to build
	 * the alert and number dialogs.
	 */
	Context context;

	/**
	 * Shows slot k's alternatives in the replacement row, highlights its chosen position and
	 * rebinds all 16 replacement buttons to slot k. This replaces any listeners bound to another
	 * slot, including the slot-0 ones from onCreate. k comes from onClick and indexes
	 * setMealInfos.
	 */
	private void YixuanClick(final int k) {

		// 显示可替换的菜
		if (setMealInfos.get(k).getmSelectDishInfos().size() > 1) {
			for (int i = 0; i < setMealInfos.get(k).getmSelectDishInfos()
					.size(); i++) {
				// Buttons hidden for an earlier slot are made visible again before they are
				// relabeled.
				bts_Ketihuan[i].setVisibility(View.VISIBLE);
				bts_Ketihuan[i].setText(setMealInfos.get(k).getmSelectDishInfos()
						.get(i).getmDishInfoName()
						+ setMealInfos.get(k).getmSelectDishInfos().get(i)
								.getmCanReplaceDishQty()
						+ setMealInfos.get(k).getmSelectDishInfos().get(i)
								.getmCanReplaceUnit()
						+ setMealInfos.get(k).getmSelectDishInfos().get(i)
								.getmCanReplaceDishQty()
						* setMealInfos.get(k).getmSelectDishInfos().get(i)
								.getmPrice() + "元");
			}
			for (int i = setMealInfos.get(k).getmSelectDishInfos().size(); i < bts_Ketihuan.length; i++) {
				bts_Ketihuan[i].setVisibility(View.GONE);
			}

			// Resets every replacement background, so only the slot's stored position ends up with
			// the chosen background.
			for (int i = 0; i < bts_Ketihuan.length; i++) {
				bts_Ketihuan[i].setBackgroundResource(R.drawable.taocan_moren_inverse);
				bts_Ketihuan[setMealInfos.get(k).getPostion()].setBackgroundResource(R.drawable.taocan_chose);
			}
		} else {
			// A one-dish slot has no alternatives, so the whole row is hidden.
			for (int i = 0; i < bts_Ketihuan.length; i++) {
				bts_Ketihuan[i].setVisibility(View.GONE);
			}
		}

		// The listeners capture k. For example, after a click on slot 3, a tap on the fifth
		// replacement button sets slot 3's position to 4. Buttons beyond the slot's alternatives
		// are hidden, so their indexes are not reached by taps.
		bts_Ketihuan[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(0);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(1);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(2);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(3);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(4);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(5);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(6);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(7);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(8);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[9].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(9);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[10].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(10);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[11].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(11);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[12].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(12);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[13].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(13);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[14].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(14);
				setNewYiXuanText(k);
			}
		});
		bts_Ketihuan[15].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMealInfos.get(k).setPostion(15);
				setNewYiXuanText(k);
			}
		});
	}

	/**
	 * Redraws slot k after its position changes. A multi-dish label takes name, replace quantity,
	 * unit and price all from the chosen dish, and both branches append a price whatever the set's
	 * own price is.
	 */
	private void setNewYiXuanText(int k) {
		// Clears all highlights first; only the multi-dish branch sets the chosen button's
		// background again.
		for (int i = 0; i < bts_Ketihuan.length; i++) {
			bts_Ketihuan[i].setBackgroundResource(R.drawable.taocan_moren_inverse);
		}
		if (setMealInfos.get(k).getmSelectDishInfos().size() == 1) {
			bts_Yixuan[k].setText(setMealInfos.get(k).getmSelectDishInfos()
					.get(0).getmDishInfoName()
					+ " "
					+ setMealInfos.get(k).getMqty()

					+ setMealInfos.get(k).getmSelectDishInfos().get(0)
							.getmUnit()+" "
					+setMealInfos.get(k).getMqty()
					*setMealInfos.get(k).getmSelectDishInfos().get(0).getmPrice() + "元");
		} else {
			// For example, a chosen dish with replace quantity 2, unit 份 and price 12 gives "name
			// 2 份 24元", with each number formatted by its own type.
			bts_Yixuan[k].setText(setMealInfos.get(k).getmSelectDishInfos()
					.get(setMealInfos.get(k).getPostion()).getmDishInfoName()
					+ " "
					+ setMealInfos.get(k).getmSelectDishInfos()
							.get(setMealInfos.get(k).getPostion())
							.getmCanReplaceDishQty()
					+ " "
					+ setMealInfos.get(k).getmSelectDishInfos()
							.get(setMealInfos.get(k).getPostion())
							.getmCanReplaceUnit()+" "
						+ setMealInfos.get(k).getmSelectDishInfos()
								.get(setMealInfos.get(k).getPostion())
								.getmCanReplaceDishQty()
							*setMealInfos.get(k).getmSelectDishInfos()
								.get(setMealInfos.get(k).getPostion())
								.getmPrice()+ "元");
			bts_Ketihuan[setMealInfos.get(k).getPostion()]
					.setBackgroundResource(R.drawable.taocan_chose);

		}

		// Keeps the slot buttons past the end of the list hidden.
		for (int i = setMealInfos.size(); i < bts_Yixuan.length; i++) {
			bts_Yixuan[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws every slot label after the self-pick dialog is confirmed. As in onCreate, multi-dish
	 * slots show the name at the chosen position, with quantity, unit and price from element 0.
	 */
	private void flash() {

		// A set priced at zero or below gets priced labels and any other set gets unpriced labels,
		// which matches the onCreate rules case for case.
		for (int i = 0; i < setMealInfos.size(); i++) {
			if (dishInfo.getPrice() <= 0) {
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {


					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(0).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getMqty()

							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmUnit()+" "
							+setMealInfos.get(i).getMqty()
							*setMealInfos.get(i).getmSelectDishInfos().get(0).getmPrice() + "元");

					bts_Yixuan[i].setBackgroundResource(R.drawable.taocan_mustcho);
				} else {
					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion()).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceDishQty()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceUnit()+" "
							
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
									.getmCanReplaceDishQty()
								*setMealInfos.get(i).getmSelectDishInfos().get(0).getmPrice()+ "元");
				}

			} else {
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
					bts_Yixuan[i]
							.setText(setMealInfos.get(i).getmSelectDishInfos()
									.get(0).getmDishInfoName()
									+ " "
									+ setMealInfos.get(i).getMqty()

									+ setMealInfos.get(i).getmSelectDishInfos()
											.get(0).getmUnit());

					bts_Yixuan[i].setBackgroundResource(R.drawable.taocan_mustcho);
				} else {
					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion()).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
									.getmCanReplaceDishQty()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
									.getmCanReplaceUnit());

				}
			}
		}

		// Hides buttons past the end of the list before the visible ones are restored below.
		for (int i = setMealInfos.size(); i < bts_Yixuan.length; i++) {
			bts_Yixuan[i].setVisibility(View.GONE);
		}

		for (int i = 0; i < setMealInfos.size(); i++) {
			if (dishInfo.getPrice() <= 0) {
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {

					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(0).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getMqty()

							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmUnit()+" "
							+setMealInfos.get(i).getMqty()*setMealInfos.get(i).getmSelectDishInfos().get(0).getmPrice() + "元");

					bts_Yixuan[i].setBackgroundResource(R.drawable.taocan_mustcho);
				} else {
					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion()).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceDishQty()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
							.getmCanReplaceUnit()+" "
							
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
									.getmCanReplaceDishQty()
								*setMealInfos.get(i).getmSelectDishInfos().get(0).getmPrice()+"元");
				}

			} else {
				if (setMealInfos.get(i).getmSelectDishInfos().size() == 1) {
					bts_Yixuan[i]
							.setText(setMealInfos.get(i).getmSelectDishInfos()
									.get(0).getmDishInfoName()
									+ " "
									+ setMealInfos.get(i).getMqty()

									+ setMealInfos.get(i).getmSelectDishInfos()
											.get(0).getmUnit());

					bts_Yixuan[i].setBackgroundResource(R.drawable.taocan_mustcho);
				} else {
					bts_Yixuan[i].setText(setMealInfos.get(i).getmSelectDishInfos()
							.get(setMealInfos.get(i).getPostion()).getmDishInfoName()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
									.getmCanReplaceDishQty()
							+ " "
							+ setMealInfos.get(i).getmSelectDishInfos().get(0)
									.getmCanReplaceUnit());

				}
			}

		}
		// Reveals a button for every slot, including slots added by search whose buttons onCreate
		// had hidden.
		for (int i = 0; i < setMealInfos.size(); i++) {

			bts_Yixuan[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The 16 replacement buttons, also held in order in bts_Ketihuan.
	 */
	private Button Ketihuan1, Ketihuan2, Ketihuan3, Ketihuan4, Ketihuan5,
			Ketihuan6, Ketihuan7, Ketihuan8, Ketihuan9, Ketihuan10,
			Ketihuan11, Ketihuan12, Ketihuan13, Ketihuan14, Ketihuan15,
			Ketihuan16;

	/**
	 * Public self-pick and xiayibu buttons, both looked up in onCreate.
	 */
	public Button zixuan, xiayibu;
	/**
	 * Index-ordered arrays of the slot and replacement buttons; an index equals a slot number or
	 * an alternative position.
	 */
	private Button[] bts_Yixuan, bts_Ketihuan;

	/**
	 * Title view that showDish rewrites after a price edit.
	 */
	public TextView taocan_name;
	/**
	 * The 42 slot buttons; onClick maps taocan_yixuanN to index N-1.
	 */
	private Button Yixuan1, Yixuan2, Yixuan3, Yixuan4, Yixuan5, Yixuan6,
			Yixuan7, Yixuan8, Yixuan9, Yixuan10, Yixuan11, Yixuan12, Yixuan13,
			Yixuan14, Yixuan15, Yixuan16, Yixuan17, Yixuan18, Yixuan19,
			Yixuan20, Yixuan21, Yixuan22, Yixuan23, Yixuan24, Yixuan25,
			Yixuan26, Yixuan27, Yixuan28, Yixuan29, Yixuan30, Yixuan31,
			Yixuan32, Yixuan33, Yixuan34, Yixuan35, Yixuan36, Yixuan37,
			Yixuan38, Yixuan39, Yixuan40, Yixuan41, Yixuan42;
	/**
	 * close and quxiao both call cancel(); bianjia opens the price editor or is hidden.
	 */
	private Button close, quxiao, bianjia;
}
