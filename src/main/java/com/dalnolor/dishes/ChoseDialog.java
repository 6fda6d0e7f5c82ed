/*
 * Full-screen dialog for editing one order line, a DeskDishInfo, built from a menu entry, a
 * DishInfo. The line is changed in place as the user works. A numeric keypad appends characters to
 * inStr and mirrors them into the count field. A row of up to five guige slots sets the line's
 * unit and price, and up to 25 zuofa slots toggle the selected flag of the line's cook entries.
 * The Jiajia and bianjia buttons open a NumberDialog to set the add amount or the price, and
 * KouWei opens a KouWeiDialog for flavors. onCreate must have run before onClick or setChoseImage,
 * because it fills the view arrays they index.
 */
package com.dalnolor.dishes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolor.dishes.adapter.DishesGridAdapter;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FlavorInfo;

import java.util.List;

public class ChoseDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Shows the quantity typed on the keypad; it is written only from inStr, through onCreate and
	 * showNewCount.
	 */
	public EditText count;
	private Button B1;
	private Button B2;
	private Button B3;
	private Button B4;
	private Button B5;
	private Button B6;
	private Button B7;
	private Button B8;
	private Button B9;
	private Button B0;
	private Button BDot;
	private Button BDelete;
	private ImageView GuigI1;
	private ImageView GuigI2;
	private ImageView GuigI3;
	private ImageView GuigI4;
	private ImageView GuigI5;
	private Button GuigB1;
	private Button GuigB2;
	private Button GuigB3;
	private Button GuigB4;
	private Button GuigB5;
	private Button Jiajia;
	private Button bianjia;
	private Button quxiao;
	private Button KouWei;
	private Button close;
	private TextView kouwei_Tv;
	private LinearLayout zuofaLayout;
	
	private Button ZfB1;
	private Button ZfB2;
	private Button ZfB3;
	private Button ZfB4;
	private Button ZfB5;
	private Button ZfB6;
	private Button ZfB7;
	private Button ZfB8;
	private Button ZfB9;
	private Button ZfB10;
	private Button ZfB11;
	private Button ZfB12;
	private Button ZfB13;
	private Button ZfB14;	
	private Button ZfB15;
	private Button ZfB16;
	private Button ZfB17;
	private Button ZfB18;
	private Button ZfB19;
	private Button ZfB20;
	private Button ZfB21;
	private Button ZfB22;
	private Button ZfB23;
	
	public EditText otherRequire;
	private ImageView ZfI1;
	private ImageView ZfI2;
	private ImageView ZfI3;
	private ImageView ZfI4;
	private ImageView ZfI5;
	private ImageView ZfI6;
	private ImageView ZfI7;
	private ImageView ZfI8;
	private ImageView ZfI9;
	private ImageView ZfI10;
	private ImageView ZfI11;
	private ImageView ZfI12;
	private ImageView ZfI13;
	private ImageView ZfI14;
	private ImageView ZfI15;
	private ImageView ZfI16;
	private ImageView ZfI17;
	private ImageView ZfI18;
	private ImageView ZfI19;
	private ImageView ZfI20;
	private ImageView ZfI21;
	private ImageView ZfI22;
	private ImageView ZfI23; 
	
	private Button ZfB24;
	private Button ZfB25;
	private ImageView ZfI24;
	private ImageView ZfI25;
	
	/**
	 * Bts_zuofa and IVs_zuofa are parallel arrays: index i pairs a zuofa button with its checkmark
	 * ImageView and with entry i of selectedDeskDishInfo.getmCookInfos(). Bts_guige and guige_Ivs
	 * pair the five guige slots the same way.
	 */
	private Button[] Bts_zuofa;
	private Button[] Bts_guige;
	private ImageView[] IVs_zuofa;
	private ImageView[] guige_Ivs;
	public TextView dish_name;
	public EditText id_et;
	/**
	 * Filled with the KouWeiDialog's kw_ET text when that dialog's QueDing button is pressed.
	 */
	public String KouWeirequire;
	/**
	 * Callers may set this before show(). onCreate copies it into count and then resets it to "",
	 * so typing starts fresh: with inStr "2", the field first shows "2", and pressing 5 then shows
	 * "5", not "25".
	 */
	public String inStr;
	Context context;
	public ImageView is_select;
	private INumberDialogListener listener;
	private DishesGridAdapter.ViewHolder holder;
	/**
	 * Menu entry that supplies the base price, the base unit, the extra units and the custom and
	 * variable-price flags.
	 */
	private DishInfo dishInfo;
	/**
	 * The order line being edited. Every handler in this class writes to this object directly, so
	 * changes take effect as each button is pressed.
	 */
	public DeskDishInfo selectedDeskDishInfo;
	/**
	 * Public. Its click reaches onClick, where no case matches its id, so the default branch runs.
	 */
	public Button queding;
	private String type;

	/**
	 * This constructor and the next leave dishInfo and selectedDeskDishInfo null. onCreate
	 * dereferences both without checks, so a dialog built this way must have them set before it is
	 * shown.
	 */
	public ChoseDialog(Context context) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
	}
	
	public ChoseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public ChoseDialog(Context context, DishInfo dishInfo, DeskDishInfo selectedDeskDishInfo) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
	}
	
	public ChoseDialog(Context context, INumberDialogListener listener, 
			DishInfo dishInfo, DeskDishInfo selectedDeskDishInfo) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.listener = listener;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
	}
	
	public ChoseDialog(Context context, DishInfo dishInfo, DeskDishInfo selectedDeskDishInfo, DishesGridAdapter.ViewHolder holder) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.holder = holder;
	}
	
	public ChoseDialog(Context context, DishInfo dishInfo, DeskDishInfo selectedDeskDishInfo, String type) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.dishInfo = dishInfo;
		this.selectedDeskDishInfo = selectedDeskDishInfo;
		this.type = type;
	}

	/**
	 * Runs when the dialog is first shown. It inflates the layout, binds every button to this
	 * listener and fills each view from dishInfo and selectedDeskDishInfo.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens narrower than 720 pixels get the compact layout. Both layouts must define every
		// id looked up below, or findViewById returns null and the next setOnClickListener throws.
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			setContentView(R.layout.chose_dialog320p);
		} else {
			setContentView(R.layout.chose_dialog);
		}
		
		B0 = (Button) findViewById(R.id.chose_0);
		B1 = (Button) findViewById(R.id.chose_1);
		B2 = (Button) findViewById(R.id.chose_2);
		B3 = (Button) findViewById(R.id.chose_3);
		B4 = (Button) findViewById(R.id.chose_4);
		B5 = (Button) findViewById(R.id.chose_5);
		B6 = (Button) findViewById(R.id.chose_6);
		B7 = (Button) findViewById(R.id.chose_7);
		B8 = (Button) findViewById(R.id.chose_8);
		B9 = (Button) findViewById(R.id.chose_9);
		
		B0.setOnClickListener(this);
		B1.setOnClickListener(this);
		B2.setOnClickListener(this);
		B3.setOnClickListener(this);
		B4.setOnClickListener(this);
		B5.setOnClickListener(this);
		B6.setOnClickListener(this);
		B7.setOnClickListener(this);
		B8.setOnClickListener(this);
		B9.setOnClickListener(this);
		
		// The header text view is registered as clickable, but its case in onClick does nothing.
		findViewById(R.id.chose_dish_name).setOnClickListener(this);
		findViewById(R.id.chose_close).setOnClickListener(this);
		findViewById(R.id.chose_queding).setOnClickListener(this);
		findViewById(R.id.chose_quxiao).setOnClickListener(this);
		findViewById(R.id.chose_dot).setOnClickListener(this);
		findViewById(R.id.chose_delete).setOnClickListener(this);
		
		count = (EditText) findViewById(R.id.chose_count_edittext);
		queding = (Button) findViewById(R.id.chose_queding);		
		zuofaLayout = (LinearLayout) findViewById(R.id.chose_zuofaLayout);
		// Shows any preset quantity, then clears inStr so the first keypad press replaces it
		// rather than appending to it.
		count.setText(inStr);
		inStr = "";
		// Turning off touch focus keeps the field from being edited directly, so its text changes
		// only through the keypad buttons.
		count.setFocusableInTouchMode(false);
			
		dish_name = (TextView)findViewById(R.id.chose_dish_name);
		// The header shows the literal "时价" only when the base price is zero or less and the dish
		// is variable-price. Otherwise it shows the line's price, "元/" and its unit: a price of
		// 28.0 with unit "例" gives "28.0元/例".
		if (dishInfo.getPrice() <= 0 && dishInfo.isVariablePrice()) {
			dish_name.setText("时价");
		} else {
			dish_name.setText(selectedDeskDishInfo.getmPrice()+"元/"+selectedDeskDishInfo.getmUnit());
		}
		
		id_et = (EditText)findViewById(R.id.chose_id_et);
		id_et.setText(dishInfo.getName());
		// The name stays editable only when DataStore's ismIsfuwuyuan flag is true and the dish is
		// custom. If either is false, touch focus is removed.
		if (!DataStore.getInstance().ismIsfuwuyuan() || !dishInfo.isCustom()) {
			id_et.setFocusableInTouchMode(false);
		}
		
		
		
		ZfB1 = (Button) findViewById(R.id.zuofa_B1);
		ZfB2 = (Button) findViewById(R.id.zuofa_B2);
		ZfB3 = (Button) findViewById(R.id.zuofa_B3);
		ZfB4 = (Button) findViewById(R.id.zuofa_B4);
		ZfB5 = (Button) findViewById(R.id.zuofa_B5);
		ZfB6 = (Button) findViewById(R.id.zuofa_B6);
		ZfB7 = (Button) findViewById(R.id.zuofa_B7);
		ZfB8 = (Button) findViewById(R.id.zuofa_B8);
		ZfB9 = (Button) findViewById(R.id.zuofa_B9);
		ZfB10 = (Button) findViewById(R.id.zuofa_B10);
		ZfB11 = (Button) findViewById(R.id.zuofa_B11);
		ZfB12 = (Button) findViewById(R.id.zuofa_B12);
		ZfB13 = (Button) findViewById(R.id.zuofa_B13);
		ZfB14 = (Button) findViewById(R.id.zuofa_B14);
		ZfB15 = (Button) findViewById(R.id.zuofa_B15);
		ZfB16 = (Button) findViewById(R.id.zuofa_B16);
		ZfB17 = (Button) findViewById(R.id.zuofa_B17);
		ZfB18 = (Button) findViewById(R.id.zuofa_B18);
		ZfB19 = (Button) findViewById(R.id.zuofa_B19);
		ZfB20 = (Button) findViewById(R.id.zuofa_B20);
		ZfB21 = (Button) findViewById(R.id.zuofa_B21);
		ZfB22 = (Button) findViewById(R.id.zuofa_B22);
		ZfB23 = (Button) findViewById(R.id.zuofa_B23);
		ZfB24 = (Button) findViewById(R.id.zuofa_B24);
		ZfB25 = (Button) findViewById(R.id.zuofa_B25);
		
		ZfI1 = (ImageView) findViewById(R.id.zuofa_I1);
		ZfI2 = (ImageView) findViewById(R.id.zuofa_I2);
		ZfI3 = (ImageView) findViewById(R.id.zuofa_I3);
		ZfI4 = (ImageView) findViewById(R.id.zuofa_I4);
		ZfI5 = (ImageView) findViewById(R.id.zuofa_I5);
		ZfI6 = (ImageView) findViewById(R.id.zuofa_I6);
		ZfI7 = (ImageView) findViewById(R.id.zuofa_I7);
		ZfI8 = (ImageView) findViewById(R.id.zuofa_I8);
		ZfI9 = (ImageView) findViewById(R.id.zuofa_I9);
		ZfI10 = (ImageView) findViewById(R.id.zuofa_I10);
		ZfI11 = (ImageView) findViewById(R.id.zuofa_I11);
		ZfI12 = (ImageView) findViewById(R.id.zuofa_I12);
		ZfI13 = (ImageView) findViewById(R.id.zuofa_I13);
		ZfI14 = (ImageView) findViewById(R.id.zuofa_I14);
		ZfI15 = (ImageView) findViewById(R.id.zuofa_I15);
		ZfI16 = (ImageView) findViewById(R.id.zuofa_I16);
		ZfI17 = (ImageView) findViewById(R.id.zuofa_I17);
		ZfI18 = (ImageView) findViewById(R.id.zuofa_I18);
		ZfI19 = (ImageView) findViewById(R.id.zuofa_I19);
		ZfI20 = (ImageView) findViewById(R.id.zuofa_I20);
		ZfI21 = (ImageView) findViewById(R.id.zuofa_I21);
		ZfI22 = (ImageView) findViewById(R.id.zuofa_I22);
		ZfI23 = (ImageView) findViewById(R.id.zuofa_I23);
		ZfI24 = (ImageView) findViewById(R.id.zuofa_I24);
		ZfI25 = (ImageView) findViewById(R.id.zuofa_I25);
		
		ZfB1.setOnClickListener(this);
		ZfB2.setOnClickListener(this);
		ZfB3.setOnClickListener(this);
		ZfB4.setOnClickListener(this);
		ZfB5.setOnClickListener(this);
		ZfB6.setOnClickListener(this);
		ZfB7.setOnClickListener(this);	
		ZfB8.setOnClickListener(this);
		ZfB9.setOnClickListener(this);
		ZfB10.setOnClickListener(this);
		ZfB11.setOnClickListener(this);
		ZfB12.setOnClickListener(this);
		ZfB13.setOnClickListener(this);	
		ZfB14.setOnClickListener(this);	
		ZfB15.setOnClickListener(this);	
		ZfB16.setOnClickListener(this);	
		ZfB17.setOnClickListener(this);	
		ZfB18.setOnClickListener(this);	
		ZfB19.setOnClickListener(this);	
		ZfB20.setOnClickListener(this);	
		ZfB21.setOnClickListener(this);	
		ZfB22.setOnClickListener(this);	
		ZfB23.setOnClickListener(this);	
		ZfB24.setOnClickListener(this);
		ZfB25.setOnClickListener(this);
		
		ZfI1.setOnClickListener(this);
		ZfI2.setOnClickListener(this);
		ZfI3.setOnClickListener(this);
		ZfI4.setOnClickListener(this);
		ZfI5.setOnClickListener(this);
		ZfI6.setOnClickListener(this);
		ZfI7.setOnClickListener(this);		
		ZfI8.setOnClickListener(this);		
		ZfI9.setOnClickListener(this);		
		ZfI10.setOnClickListener(this);		
		ZfI11.setOnClickListener(this);		
		ZfI12.setOnClickListener(this);		
		ZfI13.setOnClickListener(this);		
		ZfI14.setOnClickListener(this);				
		ZfI15.setOnClickListener(this);		
		ZfI16.setOnClickListener(this);		
		ZfI17.setOnClickListener(this);		
		ZfI18.setOnClickListener(this);		
		ZfI19.setOnClickListener(this);		
		ZfI20.setOnClickListener(this);		
		ZfI21.setOnClickListener(this);		
		ZfI22.setOnClickListener(this);		
		ZfI23.setOnClickListener(this);
		ZfI24.setOnClickListener(this);
		ZfI25.setOnClickListener(this);
				
		// Array order follows the numeric suffix, so ZfB1 sits at index 0 and ZfB25 at index 24.
		Bts_zuofa = new Button[25];
		Bts_zuofa[0] = ZfB1;
		Bts_zuofa[1] = ZfB2;
		Bts_zuofa[2] = ZfB3;
		Bts_zuofa[3] = ZfB4;
		Bts_zuofa[4] = ZfB5;
		Bts_zuofa[5] = ZfB6;
		Bts_zuofa[6] = ZfB7;
		Bts_zuofa[7] = ZfB8;
		Bts_zuofa[8] = ZfB9;
		Bts_zuofa[9] = ZfB10;
		Bts_zuofa[10] = ZfB11;
		Bts_zuofa[11] = ZfB12;
		Bts_zuofa[12] = ZfB13;
		Bts_zuofa[13] = ZfB14;
		Bts_zuofa[14] = ZfB15;
		Bts_zuofa[15] = ZfB16;
		Bts_zuofa[16] = ZfB17;
		Bts_zuofa[17] = ZfB18;
		Bts_zuofa[18] = ZfB19;
		Bts_zuofa[19] = ZfB20;
		Bts_zuofa[20] = ZfB21;
		Bts_zuofa[21] = ZfB22;
		Bts_zuofa[22] = ZfB23;
		Bts_zuofa[23] = ZfB24;
		Bts_zuofa[24] = ZfB25;
		
		IVs_zuofa = new ImageView[25];
		IVs_zuofa[0] = ZfI1;
		IVs_zuofa[1] = ZfI2;
		IVs_zuofa[2] = ZfI3;
		IVs_zuofa[3] = ZfI4;
		IVs_zuofa[4] = ZfI5;
		IVs_zuofa[5] = ZfI6;
		IVs_zuofa[6] = ZfI7;
		IVs_zuofa[7] = ZfI8;
		IVs_zuofa[8] = ZfI9;
		IVs_zuofa[9] = ZfI10;
		IVs_zuofa[10] = ZfI11;
		IVs_zuofa[11] = ZfI12;
		IVs_zuofa[12] = ZfI13;
		IVs_zuofa[13] = ZfI14;
		IVs_zuofa[14] = ZfI15;
		IVs_zuofa[15] = ZfI16;
		IVs_zuofa[16] = ZfI17;
		IVs_zuofa[17] = ZfI18;
		IVs_zuofa[18] = ZfI19;
		IVs_zuofa[19] = ZfI20;
		IVs_zuofa[20] = ZfI21;
		IVs_zuofa[21] = ZfI22;
		IVs_zuofa[22] = ZfI23;
		IVs_zuofa[23] = ZfI24;
		IVs_zuofa[24] = ZfI25;
		
		// Each of the first 25 cook entries gets the label "style  price元", with two spaces, and a
		// checkmark if it is already selected. Entries past index 24 get no slot.
		if (selectedDeskDishInfo.getmCookInfos().size() != 0) {
			for(int i = 0; i < selectedDeskDishInfo.getmCookInfos().size() ; i++){
				if(i<25){
					Bts_zuofa[i].setText(selectedDeskDishInfo.getmCookInfos().get(i).getStyle()+"  "+
							selectedDeskDishInfo.getmCookInfos().get(i).getPrice()+"元");
					if (selectedDeskDishInfo.getmCookInfos().get(i).isSelected()) {
						IVs_zuofa[i].setImageResource(R.drawable.chose_dialog_yes);
					} else 
						IVs_zuofa[i].setImageBitmap(null);
				}
			}	
			// Hides the unused buttons. With 3 entries, slots 0 to 2 are labelled and 3 to 24
			// become GONE. Only the buttons are hidden here; the matching ImageViews are left as
			// they are.
			for(int j = selectedDeskDishInfo.getmCookInfos().size(); j < Bts_zuofa.length; j++){
				Bts_zuofa[j].setVisibility(View.GONE);
			}
		} else {
			for(int i = 0; i < Bts_zuofa.length; i++){
				Bts_zuofa[i].setVisibility(View.GONE);
			}
		}
		
		
		GuigB1 = (Button) findViewById(R.id.guige_B1);
		GuigB2 = (Button) findViewById(R.id.guige_B2);
		GuigB3 = (Button) findViewById(R.id.guige_B3);
		GuigB4 = (Button) findViewById(R.id.guige_B4);
		GuigB5 = (Button) findViewById(R.id.guige_B5);
		
		GuigI1 = (ImageView) findViewById(R.id.guige_I1);
		GuigI2 = (ImageView) findViewById(R.id.guige_I2);
		GuigI3 = (ImageView) findViewById(R.id.guige_I3);
		GuigI4 = (ImageView) findViewById(R.id.guige_I4);
		GuigI5 = (ImageView) findViewById(R.id.guige_I5);
		
		GuigB1.setOnClickListener(this);
		GuigB2.setOnClickListener(this);
		GuigB3.setOnClickListener(this);
		GuigB4.setOnClickListener(this);
		GuigB5.setOnClickListener(this);
		
		GuigI1.setOnClickListener(this);
		GuigI2.setOnClickListener(this);
		GuigI3.setOnClickListener(this);
		GuigI4.setOnClickListener(this);
		GuigI5.setOnClickListener(this);

		Bts_guige = new Button[5];
		Bts_guige[0] = GuigB1;
		Bts_guige[1] = GuigB2;
		Bts_guige[2] = GuigB3;
		Bts_guige[3] = GuigB4;
		Bts_guige[4] = GuigB5;
		
		guige_Ivs = new ImageView[5];
		guige_Ivs[0] = GuigI1;
		guige_Ivs[1] = GuigI2;
		guige_Ivs[2] = GuigI3;
		guige_Ivs[3] = GuigI4;
		guige_Ivs[4] = GuigI5;
		
		// When extra units exist, slot 0 holds the base unit and slot i+1 holds units[i]. The
		// extra units therefore have to fit in slots 1 to 4, since index i+1 must stay below 5.
		if(dishInfo.getUnits().size()>0){
			Bts_guige[0].setText(dishInfo.getUnit());
			for(int i = 0; i < dishInfo.getUnits().size(); i++){
				Bts_guige[i+1].setText(dishInfo.getUnits().get(i).getUnitName());
			}
			// Hides both the button and the checkmark of each slot past the last unit. With 2
			// extra units, slots 0 to 2 stay and slots 3 and 4 are hidden.
			for(int j = dishInfo.getUnits().size()+1; j < Bts_guige.length; j++){
				Bts_guige[j].setVisibility(View.GONE);
				guige_Ivs[j].setVisibility(View.GONE);
			}
			// The checkmark goes to slot 0 if the line's unit equals the base unit. Otherwise it
			// goes to the first extra unit with the same name, plus one. If no name matches, no
			// slot gets a checkmark.
			if(dishInfo.getUnit().equals(selectedDeskDishInfo.getmUnit())){
				setChoseImage(0);
			} else {
				for(int k=0;k<dishInfo.getUnits().size();k++){
					if(selectedDeskDishInfo.getmUnit().equals(dishInfo.getUnits().get(k).getUnitName())){
						setChoseImage(k+1);
					}
				}
			}
		} else {
			// A single base unit other than "例" shows only slot 0, pre-checked. The other four
			// slots are hidden.
			if(!dishInfo.getUnit().equals("例")){
				Bts_guige[0].setText(dishInfo.getUnit());
				for(int i = 1; i < Bts_guige.length; i++){
					Bts_guige[i].setVisibility(View.GONE);
					guige_Ivs[i].setVisibility(View.GONE);
				}
				guige_Ivs[0].setImageResource(R.drawable.chose_dialog_yes);
			}else if(dishInfo.getUnit().equals("例")){
				Bts_guige[0].setText("例");
				Bts_guige[1].setText("中");
				Bts_guige[2].setText("大");
				Bts_guige[3].setVisibility(View.GONE);
				guige_Ivs[3].setVisibility(View.GONE);
				Bts_guige[4].setVisibility(View.GONE);
				guige_Ivs[4].setVisibility(View.GONE);
				
				// Any stored unit other than "例" or "中" falls to the else branch and checks slot
				// 2.
				if(selectedDeskDishInfo.getmUnit().equals("例")){
					setChoseImage(0);
				} else if(selectedDeskDishInfo.getmUnit().equals("中")){
					setChoseImage(1);
				} else {
					setChoseImage(2);	
				}									
			}
		}
		
		// The button keeps its layout text while the add amount is 0 and shows the stored amount
		// once one is set.
		Jiajia = (Button)findViewById(R.id.chose_jiajia);
		if(selectedDeskDishInfo.getmAddAmt() != 0){
			Jiajia.setText("加价 "+selectedDeskDishInfo.getmAddAmt()+"元");
		}
		// Opens an empty NumberDialog. On OK, the entered text becomes the line's add amount, and
		// the button label and header are redrawn through finishAddAmt.
		Jiajia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				INumberDialogListener listener = new INumberDialogListener() {
					public void onOkClick(String num) {
						// An empty entry is stored as 0.0. Other text goes to Float.valueOf, so
						// "5" becomes 5.0 and the label reads "加价 5.0元". Text that is not a number
						// makes Float.valueOf throw NumberFormatException.
						if (num.equals("")) {
							num="0.0";
						}
						selectedDeskDishInfo.setmAddAmt(Float.valueOf(num));
						Jiajia.setText("加价 "+selectedDeskDishInfo.getmAddAmt()+"元");
						finishAddAmt();
					}
					public void onCancelClick() {
					}
				};
				NumberDialog dialog = new NumberDialog(context, listener);
				dialog.inStr = "";
				dialog.show();
			} 
		});
		
		kouwei_Tv = (TextView)findViewById(R.id.chose_kouweiTv);
		kouwei_Tv.setText("口味:"+selectedDeskDishInfo.getmFlavorNames());
		KouWei = (Button)findViewById(R.id.chose_kouwei);
		// Opens a KouWeiDialog with both the line and the menu entry. The listener handed to it
		// has empty callbacks, so the work on confirm is done by the QueDing handler attached
		// below.
		KouWei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				IKouWeiDialogListener kw_listener = new IKouWeiDialogListener() {
					public void onOkClick(String str) {
					}
					public void onCancelClick() {
					}
				};
				final KouWeiDialog kwDialog = new KouWeiDialog(context, kw_listener, selectedDeskDishInfo ,dishInfo);
				kwDialog.setContentView(R.layout.kouwei_enter);
				kwDialog.show();
				
				// This handler is attached after show(). On confirm it keeps the typed text in
				// KouWeirequire, lets the KouWei dialog apply its choices through finishKouwei,
				// reloads the flavor label from the line's getmFlavorNames, and closes that
				// dialog.
				kwDialog.QueDing.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						KouWeirequire = kwDialog.kw_ET.getText().toString();
						kwDialog.finishKouwei();
						kouwei_Tv.setText("口味:"+selectedDeskDishInfo.getmFlavorNames());
						kwDialog.dismiss();
					}
				});
			}
		});
		
		
		
		// Pre-filled from the line. The shown code does not write the edited text back to the
		// line; the field is public for callers to read.
		otherRequire = (EditText)findViewById(R.id.chose_require_et);
		otherRequire.setText(selectedDeskDishInfo.getOtherRequire());	
		
		// && binds tighter than ||, so this test means ismIsfuwuyuan and (custom or variable
		// price). When it fails, the button is hidden and gets no listener.
		bianjia = (Button)findViewById(R.id.chose_bianjia);	
		if(DataStore.getInstance().ismIsfuwuyuan() && dishInfo.isCustom() 
				|| (dishInfo.isVariablePrice() && DataStore.getInstance().ismIsfuwuyuan())) {			
			bianjia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					INumberDialogListener listener = new INumberDialogListener() {
						
						@Override
						public void onOkClick(String num) {
							if(num.equals("")){
								num="0.0";
							}		
							selectedDeskDishInfo.setmPrice(Float.valueOf(num));
							showDish();
						}
						
						@Override
						public void onCancelClick() {
						}
					};
					// The NumberDialog starts with the current price as text, for example "28.0".
					// On OK, an empty entry becomes 0.0, the parsed value replaces the price, and
					// showDish redraws the header.
					NumberDialog dialog = new NumberDialog(context, listener);
					dialog.setContentView(R.layout.number_enter);
					dialog.inStr = String.valueOf(selectedDeskDishInfo.getmPrice());
					dialog.show();
				}
			});	
		} else {
			bianjia.setVisibility(View.GONE);
		}
	}
	/**
	 * Dispatches every registered click by view id: keypad keys edit inStr, guige slots set the
	 * unit and price, zuofa slots toggle cook entries, and close or quxiao cancels the dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Digit keys append without a length limit or a leading-zero check, so pressing 0 and then
		// 7 gives "07".
		case R.id.chose_0:
			inStr+="0";
			showNewCount();
			break;
		case R.id.chose_1:
			inStr+="1";
			showNewCount();
			break;
		case R.id.chose_2:
			inStr+="2";
			showNewCount();
			break;
		case R.id.chose_3:
			inStr+="3";
			showNewCount();
			break;
		case R.id.chose_4:
			inStr+="4";
			showNewCount();
			break;
		case R.id.chose_5:
			inStr+="5";
			showNewCount();
			break;
		case R.id.chose_6:
			inStr+="6";
			showNewCount();
			break;
		case R.id.chose_7:
			inStr+="7";
			showNewCount();
			break;
		case R.id.chose_8:
			inStr+="8";
			showNewCount();
			break;
		case R.id.chose_9:
			inStr+="9";
			showNewCount();
			break;
		// A dot is added only if none is present yet, and an empty string becomes "0.". So ""
		// becomes "0.", "3" becomes "3.", and "3.5" stays "3.5".
		case R.id.chose_dot:
			if(inStr.indexOf(".")<0){
				if(inStr.length() == 0){
					inStr+="0.";
				}else{
					inStr+=".";
				}
			}
			showNewCount();
			break;
		// Removes the last character, and does nothing when inStr is empty. "0." becomes "0".
		case R.id.chose_delete:
			if(inStr.length()>0){
				inStr = inStr.substring(0, inStr.length()-1);
			}
			showNewCount();
			break;
			
		case R.id.chose_dish_name:
			break;
		// Close and quxiao share this path. It clears the selected flag on each cook entry of
		// dishInfo, not on those of selectedDeskDishInfo, then cancels the dialog. Unit, price and
		// amount changes already written to the line remain.
		case R.id.chose_close:
		case R.id.chose_quxiao:
			if (dishInfo.getCookInfos().size() != 0) {
				for(DishInfo.CookInfo cook : dishInfo.getCookInfos()){
					cook.setSelected(false);
				}
			}
			cancel();
			break;
		// Slot 0 always maps to the base price. Its unit is the base unit, which is "例" in the
		// third branch. setChoseImage(0) runs whichever branch was taken.
		case R.id.guige_B1:
		case R.id.guige_I1:
			if(dishInfo.getUnits().size()>0){
				selectedDeskDishInfo.setmPrice(dishInfo.getPrice());
				selectedDeskDishInfo.setmUnit(dishInfo.getUnit());
				showDish();
			}else if(!dishInfo.getUnit().equals("例")){
				selectedDeskDishInfo.setmPrice(dishInfo.getPrice());
				selectedDeskDishInfo.setmUnit(dishInfo.getUnit());
			}else if(dishInfo.getUnit().equals("例")){
				selectedDeskDishInfo.setmPrice(dishInfo.getPrice());
				selectedDeskDishInfo.setmUnit("例");
				showDish();
			}			
			setChoseImage(0);
			break;
		// Slot 1 takes units[0] when extra units exist. For a "例" dish it takes the base price
		// times Constants.F_Mid_Style with unit "中": a base of 20 gives 20 × F_Mid_Style.
		// Otherwise the line is unchanged, but the checkmark still moves.
		case R.id.guige_B2:
		case R.id.guige_I2:
			if(dishInfo.getUnits().size()>0){
				selectedDeskDishInfo.setmPrice(dishInfo.getUnits().get(0).getPrice());
				selectedDeskDishInfo.setmUnit(dishInfo.getUnits().get(0).getUnitName());
				showDish();
			}else if(dishInfo.getUnit().equals("例")){
				selectedDeskDishInfo.setmPrice(dishInfo.getPrice()*Constants.F_Mid_Style);
				selectedDeskDishInfo.setmUnit("中");
				showDish();
			}				
			setChoseImage(1);
			break;
		// Same pattern as slot 1, using units[1] or the base price times Constants.F_Big_Style
		// with unit "大".
		case R.id.guige_B3:
		case R.id.guige_I3:
			if(dishInfo.getUnits().size()>1){
				selectedDeskDishInfo.setmPrice(dishInfo.getUnits().get(1).getPrice());
				selectedDeskDishInfo.setmUnit(dishInfo.getUnits().get(1).getUnitName());
				showDish();
			}else if(dishInfo.getUnit().equals("例")){
				selectedDeskDishInfo.setmPrice(dishInfo.getPrice()*Constants.F_Big_Style);
				selectedDeskDishInfo.setmUnit("大");
				showDish();
			}	
			setChoseImage(2);
			break;
		// Slots 3 and 4 come only from the extra-unit list, at index slot − 1. Each one applies
		// only when that many units exist.
		case R.id.guige_B4:
		case R.id.guige_I4:
			if(dishInfo.getUnits().size()>2){
				selectedDeskDishInfo.setmPrice(dishInfo.getUnits().get(2).getPrice());			
				selectedDeskDishInfo.setmUnit(dishInfo.getUnits().get(2).getUnitName());
				showDish();
			}				
			setChoseImage(3);
			break;
		case R.id.guige_B5:
		case R.id.guige_I5:
			if(dishInfo.getUnits().size()>3){
				selectedDeskDishInfo.setmPrice(dishInfo.getUnits().get(3).getPrice());
				selectedDeskDishInfo.setmUnit(dishInfo.getUnits().get(3).getUnitName());
				showDish();
			}			
			setChoseImage(4);
			break;
		// Each zuofa case k toggles the selected flag of cook entry k−1 and swaps its checkmark,
		// but only when the list is long enough. Button and image share a case, so tapping either
		// one behaves the same.
		case R.id.zuofa_B1:
		case R.id.zuofa_I1:
			if(selectedDeskDishInfo.getmCookInfos().size()>0){
				if(!selectedDeskDishInfo.getmCookInfos().get(0).isSelected()){
					ZfI1.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(0).setSelected(true);
				}else {
					ZfI1.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(0).setSelected(false);
				}
			}
			break;
		case R.id.zuofa_B2:
		case R.id.zuofa_I2:
			if(selectedDeskDishInfo.getmCookInfos().size()>1){
				if(!selectedDeskDishInfo.getmCookInfos().get(1).isSelected()){
					ZfI2.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(1).setSelected(true);
				}else {
					ZfI2.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(1).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B3:
		case R.id.zuofa_I3:
			if(selectedDeskDishInfo.getmCookInfos().size()>2){
				if(!selectedDeskDishInfo.getmCookInfos().get(2).isSelected()){
					ZfI3.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(2).setSelected(true);
				}else {
					ZfI3.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(2).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B4:
		case R.id.zuofa_I4:
			if(selectedDeskDishInfo.getmCookInfos().size()>3){
				if(!selectedDeskDishInfo.getmCookInfos().get(3).isSelected()){
					ZfI4.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(3).setSelected(true);
				}else {
					ZfI4.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(3).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B5:
		case R.id.zuofa_I5:
			if(selectedDeskDishInfo.getmCookInfos().size()>4){
				if(!selectedDeskDishInfo.getmCookInfos().get(4).isSelected()){
					ZfI5.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(4).setSelected(true);
				}else {
					ZfI5.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(4).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B6:
		case R.id.zuofa_I6:
			if(selectedDeskDishInfo.getmCookInfos().size()>5){
				if(!selectedDeskDishInfo.getmCookInfos().get(5).isSelected()){
					ZfI6.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(5).setSelected(true);
				}else {
					ZfI6.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(5).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B7:
		case R.id.zuofa_I7:
			if(selectedDeskDishInfo.getmCookInfos().size()>6){
				if(!selectedDeskDishInfo.getmCookInfos().get(6).isSelected()){
					ZfI7.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(6).setSelected(true);
				}else {
					ZfI7.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(6).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B8:
		case R.id.zuofa_I8:
			if(selectedDeskDishInfo.getmCookInfos().size()>7){
				if(!selectedDeskDishInfo.getmCookInfos().get(7).isSelected()){
					ZfI8.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(7).setSelected(true);
				}else {
					ZfI8.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(7).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B9:
		case R.id.zuofa_I9:
			if(selectedDeskDishInfo.getmCookInfos().size()>8){
				if(!selectedDeskDishInfo.getmCookInfos().get(8).isSelected()){
					ZfI9.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(8).setSelected(true);
				}else {
					ZfI9.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(8).setSelected(false);
				}
			}			
			break;
		// For example, with 10 or more entries, a first tap on slot 10 selects entry 9 and shows
		// the checkmark, and a second tap clears both.
		case R.id.zuofa_B10:
		case R.id.zuofa_I10:
			if(selectedDeskDishInfo.getmCookInfos().size()>9){
				if(!selectedDeskDishInfo.getmCookInfos().get(9).isSelected()){
					ZfI10.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(9).setSelected(true);
				}else{
					ZfI10.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(9).setSelected(false);
				}
			}
			break;
		case R.id.zuofa_B11:
		case R.id.zuofa_I11:
			if(selectedDeskDishInfo.getmCookInfos().size()>10){
				if(!selectedDeskDishInfo.getmCookInfos().get(10).isSelected()){
					ZfI11.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(10).setSelected(true);
				}else {
					ZfI11.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(10).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B12:
		case R.id.zuofa_I12:
			if(selectedDeskDishInfo.getmCookInfos().size()>11){
				if(!selectedDeskDishInfo.getmCookInfos().get(11).isSelected()){
					ZfI12.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(11).setSelected(true);
				}else {
					ZfI12.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(11).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B13:
		case R.id.zuofa_I13:
			if(selectedDeskDishInfo.getmCookInfos().size()>12){
				if(!selectedDeskDishInfo.getmCookInfos().get(12).isSelected()){
					ZfI13.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(12).setSelected(true);
				}else {
					ZfI13.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(12).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B14:
		case R.id.zuofa_I14:
			if(selectedDeskDishInfo.getmCookInfos().size()>13){
				if(!selectedDeskDishInfo.getmCookInfos().get(13).isSelected()){
					ZfI14.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(13).setSelected(true);
				}else {
					ZfI14.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(13).setSelected(false);
				}
			}			
			break;	
		case R.id.zuofa_B15:
		case R.id.zuofa_I15:
			if(selectedDeskDishInfo.getmCookInfos().size()>14){
				if(!selectedDeskDishInfo.getmCookInfos().get(14).isSelected()){
					ZfI15.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(14).setSelected(true);
				}else {
					ZfI15.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(14).setSelected(false);
				}
			}			
			break;
		case R.id.zuofa_B16:
		case R.id.zuofa_I16:
			if(selectedDeskDishInfo.getmCookInfos().size()>15){
				if(!selectedDeskDishInfo.getmCookInfos().get(15).isSelected()){
					ZfI16.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(15).setSelected(true);
				}else {
					ZfI16.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(15).setSelected(false);
				}
			}		
			break;
		case R.id.zuofa_B17:
		case R.id.zuofa_I17:
			if(selectedDeskDishInfo.getmCookInfos().size()>16){
				if(!selectedDeskDishInfo.getmCookInfos().get(16).isSelected()){
					ZfI17.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(16).setSelected(true);
				}else {
					ZfI17.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(16).setSelected(false);
				}
			}		
			break;
		case R.id.zuofa_B18:
		case R.id.zuofa_I18:
			if(selectedDeskDishInfo.getmCookInfos().size()>17){
				if(!selectedDeskDishInfo.getmCookInfos().get(17).isSelected()){
					ZfI18.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(17).setSelected(true);
				}else {
					ZfI18.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(17).setSelected(false);
				}
			}		
			break;			
		case R.id.zuofa_B19:
		case R.id.zuofa_I19:
			if(selectedDeskDishInfo.getmCookInfos().size()>18){
				if(!selectedDeskDishInfo.getmCookInfos().get(18).isSelected()){
					ZfI19.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(18).setSelected(true);
				}else {
					ZfI19.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(18).setSelected(false);
				}
			}		
			break;		
		case R.id.zuofa_B20:
		case R.id.zuofa_I20:
			if(selectedDeskDishInfo.getmCookInfos().size()>19){
				if(!selectedDeskDishInfo.getmCookInfos().get(19).isSelected()){
					ZfI20.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(19).setSelected(true);
				}else {
					ZfI20.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(19).setSelected(false);
				}
			}		
			break;		
		case R.id.zuofa_B21:
		case R.id.zuofa_I21:
			if(selectedDeskDishInfo.getmCookInfos().size()>20){
				if(!selectedDeskDishInfo.getmCookInfos().get(20).isSelected()){
					ZfI21.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(20).setSelected(true);
				}else {
					ZfI21.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(20).setSelected(false);
				}
			}		
			break;			
		case R.id.zuofa_B22:
		case R.id.zuofa_I22:
			if(selectedDeskDishInfo.getmCookInfos().size()>21){
				if(!selectedDeskDishInfo.getmCookInfos().get(21).isSelected()){
					ZfI22.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(21).setSelected(true);
				}else {
					ZfI22.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(21).setSelected(false);
				}
			}		
			break;			
		case R.id.zuofa_B23:
		case R.id.zuofa_I23:
			if(selectedDeskDishInfo.getmCookInfos().size()>22){
				if(!selectedDeskDishInfo.getmCookInfos().get(22).isSelected()){
					ZfI23.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(22).setSelected(true);
				}else {
					ZfI23.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(22).setSelected(false);
				}
			}		
			break;
		case R.id.zuofa_B24:
		case R.id.zuofa_I24:
			if(selectedDeskDishInfo.getmCookInfos().size()>23){
				if(!selectedDeskDishInfo.getmCookInfos().get(23).isSelected()){
					ZfI24.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(23).setSelected(true);
				}else {
					ZfI24.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(23).setSelected(false);
				}
			}		
			break;
		// Index 24 is the last reachable cook entry. Entries beyond it can be neither shown nor
		// toggled in this dialog.
		case R.id.zuofa_B25:
		case R.id.zuofa_I25:
			if(selectedDeskDishInfo.getmCookInfos().size()>24){
				if(!selectedDeskDishInfo.getmCookInfos().get(24).isSelected()){
					ZfI25.setImageResource(R.drawable.chose_dialog_yes);
					selectedDeskDishInfo.getmCookInfos().get(24).setSelected(true);
				}else {
					ZfI25.setImageBitmap(null);
					selectedDeskDishInfo.getmCookInfos().get(24).setSelected(false);
				}
			}		
			break;
		// Reached by the confirm button and any other registered id without a case of its own.
		default:
			break;
		}	
		
	}
	
	/**
	 * Rebuilds the header from the line's current price and unit. Once this runs, it replaces the
	 * "时价" text that onCreate may have shown.
	 */
	private void showDish(){
		dish_name.setText(selectedDeskDishInfo.getmPrice()+"元/"+selectedDeskDishInfo.getmUnit());
	}
	
	/**
	 * Rebuilds the line's flavor ids, flavor names and zfPrice from scratch, using the parameter
	 * rather than the field of the same name. Selected cook entries are added first, then selected
	 * flavor infos.
	 */
	public void finishZuofa(DeskDishInfo selectedDeskDishInfo){
		selectedDeskDishInfo.setmFlavorIds("");
		selectedDeskDishInfo.setmFlavorNames("");
		selectedDeskDishInfo.setZfPrice(0);
		for(int i=0;i<selectedDeskDishInfo.getmCookInfos().size();i++){
			DishInfo.CookInfo cInfo = selectedDeskDishInfo.getmCookInfos().get(i);
			if(cInfo.isSelected()){
				// A comma goes in only when the string is already non-empty, so items are
				// comma-separated with no leading comma. Selected entries A (id 3, price 2), B (id
				// 5, price 0) and flavor X (id 9) give ids "3,5,9", names "A,B,X" and a zfPrice of
				// 2.
				if(!selectedDeskDishInfo.getmFlavorIds().equals("")) selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds()+",");
				if(!selectedDeskDishInfo.getmFlavorNames().equals("")) selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames()+",");
				// Only positive cook prices are added to zfPrice; zero or negative prices add
				// nothing.
				if(cInfo.getPrice() > 0){
					selectedDeskDishInfo.setZfPrice(selectedDeskDishInfo.getZfPrice()+cInfo.getPrice());
				}				
				selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds()+cInfo.getmID());
				selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames()+cInfo.getStyle());
			}
		}
		List<FlavorInfo> mFlavorInfos = selectedDeskDishInfo.getmFlavorInfos();
		for(FlavorInfo flavorInfo : mFlavorInfos){
			if(flavorInfo.isSelected()){
				// Each selected flavor is passed to the DishesDataStore's editFlavorInfo as both
				// arguments before its id and name are appended.
				DataStore.getInstance().getDishesDataStore().editFlavorInfo(flavorInfo, flavorInfo);	
				if(!selectedDeskDishInfo.getmFlavorIds().equals("")) selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds()+",");
				if(!selectedDeskDishInfo.getmFlavorNames().equals("")) selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames()+",");
				selectedDeskDishInfo.setmFlavorIds(selectedDeskDishInfo.getmFlavorIds()+flavorInfo.getId());
				selectedDeskDishInfo.setmFlavorNames(selectedDeskDishInfo.getmFlavorNames()+flavorInfo.getName());	
			}
		}
	}
	
	/**
	 * Mirrors inStr into the count field. It is called after every keypad change.
	 */
	private void showNewCount(){
		count.setText(inStr);
	}
	
	/**
	 * Runs after the Jiajia dialog stores a value. Either branch leaves the amount as it was,
	 * since a nonzero amount is re-stored and zero stays 0, and then showDish redraws the header.
	 */
	public void finishAddAmt(){
		if(selectedDeskDishInfo.getmAddAmt() != 0){
			selectedDeskDishInfo.setmAddAmt(selectedDeskDishInfo.getmAddAmt());
		}else{
			selectedDeskDishInfo.setmAddAmt(0);
		}
		showDish();
	}
	/**
	 * Clears all five guige checkmarks, then marks slot k. k must be 0 to 4, and onCreate must
	 * already have filled guige_Ivs. A hidden slot can still receive the mark, but it stays
	 * invisible.
	 */
	public void setChoseImage(int k){
		for(int i=0; i<guige_Ivs.length;i++){
			guige_Ivs[i].setImageBitmap(null);
		}	
		guige_Ivs[k].setImageResource(R.drawable.chose_dialog_yes);
	}
	
	/**
	 * Adds up getmCount over the current desk's lines that are still DISHSTATE_UNCONFIRMED and
	 * share the given line's dish id. Unconfirmed lines of 2 and 1.5 with a confirmed line of 4
	 * return 3.5. The given line counts too if it is in the list and unconfirmed.
	 */
	public float getCounts(DeskDishInfo selectedDeskDishInfo){
		List<DeskDishInfo> ddis = DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
		float count = 0;
		for(DeskDishInfo ddi : ddis){
			if(ddi.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED){
				if(ddi.getmDishInfoId().equals(selectedDeskDishInfo.getmDishInfoId())){
					count += ddi.getmCount();
				}
			}
		}
		return count;
	}

}
