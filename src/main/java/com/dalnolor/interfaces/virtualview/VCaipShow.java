/*
 * Lays out one dish tile on a form with up to four views: a quick-select button, name text, price
 * text and a picture button, each at its own rect on the layout passed to createCaipShow. A view
 * is built only when its rect has positive width and height and its field is still null, so
 * repeated createCaipShow calls add no duplicates. Both buttons send a "RunF(id,flag)" string to
 * VirtualFormDateStore. selCaip and unSelCaip add or remove a 32x32 mark over the picture, or over
 * the quick-select button when there is no picture. releaseCaipShow nulls the view fields so the
 * next createCaipShow builds them again.
 */
package com.dalnolor.interfaces.virtualview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.interfaces.datestore.ResovleXmlException;
import com.dalnolor.interfaces.datestore.VirtualFormDateStore;

public class VCaipShow {
	
	private Rect locationS; // location of quick request
	private Rect locationI; // location of caip photo
	private Rect locationN; // Caip name
	private Rect locationP; // Caip Price
	private boolean isShowBig; // whether to show big picture
	private String quickSelSkinPath;// quick select skin path
	private DishInfo caip;
	private VForm superForm;
	/**
	 * Selection mark; non-null while selCaip has placed it and until unSelCaip or releaseCaipShow.
	 */
	private ImageView quickCaipView;
	/**
	 * Set by createCaipShow; selCaip and unSelCaip use it, so createCaipShow must run first.
	 */
	private AbsoluteLayout absoluteLayout;
	private Button caipQuickSel; // quick request button
	private TextView caipName; // caip name
	private TextView caipPrice; // caip price
	private Button caipImage; // caip photo

	/**
	 * 释放视图空间
	 */
	public void releaseCaipShow() {
		// Clears every child of the layout given to createCaipShow. VForm passes its whole form
		// layout, so this also removes views of other buttons and tiles.
		if (absoluteLayout != null) {
			absoluteLayout.removeAllViews();

			// Nulling the fields matters because createCaipShow and selCaip only build a view
			// whose field is null.
			caipQuickSel = null;
			caipName = null;
			caipPrice = null;
			caipImage = null;
			quickCaipView = null;

		}
	}

	/**
	 * 取消勾选
	 */
	public void unSelCaip() {
		// Does nothing when no mark is shown, so repeated calls change nothing.
		if (quickCaipView != null) {
			absoluteLayout.removeView(quickCaipView);
			quickCaipView = null;
		}

	}

	/**
	 * 勾选
	 */
	public void selCaip(Context context) {
		// Only one mark at a time; a second call while it is shown does nothing.
		if (quickCaipView == null) {
			quickCaipView = new ImageView(context);
			AbsoluteLayout.LayoutParams ltp2;

			// The mark goes at the top-left of the picture if it exists, else of the quick-select
			// button; with neither, the method returns without adding anything.
			if (caipImage != null)
				ltp2 = new AbsoluteLayout.LayoutParams(32, 32, locationI.left, locationI.top);
			else if (caipQuickSel != null)
				ltp2 = new AbsoluteLayout.LayoutParams(32, 32, locationS.left, locationS.top);
			else
				return;
			quickCaipView.setLayoutParams(ltp2);
			// Fixed at 32x32 whatever the size of the rect it sits on.
			quickCaipView.setImageResource(R.drawable.order_dishes);
			absoluteLayout.addView(quickCaipView);
		}

	}

	/**
	 * 创建 CaipShow 视图
	 */
	public void createCaipShow(Context context, AbsoluteLayout absoluteLayout) {
		// Stored before the dish check, so releaseCaipShow clears this layout even when no dish is
		// set.
		this.absoluteLayout = absoluteLayout;
		if (caip != null) {
			// When locationS is non-empty, quickSelSkinPath must be non-null; an empty path gives
			// a button with no background.
			if (locationS != null && caipQuickSel == null && locationS.width() > 0 && locationS.height() > 0) {
				caipQuickSel = new Button(context);
				if (quickSelSkinPath.length() > 0) {
					// Lowercases the stored field itself, and only the skin-relative part, not
					// SKINS_PATH.
					quickSelSkinPath = quickSelSkinPath.toLowerCase();
					String imgSrc = Constants.SKINS_PATH + quickSelSkinPath;
					Drawable drawable = Drawable.createFromPath(imgSrc);
					caipQuickSel.setBackgroundDrawable(drawable);
				} else {
					caipQuickSel.setBackgroundDrawable(null);
				}

				AbsoluteLayout.LayoutParams ltp2 = new AbsoluteLayout.LayoutParams(locationS.width(),
						locationS.height(), locationS.left, locationS.top);
				caipQuickSel.setLayoutParams(ltp2);

				caipQuickSel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// The quick-select button always sends true; for dish id 12 it sends
							// "RunF(12,true)".
							VirtualFormDateStore.getInstance().onButtonAction("RunF(" + caip.getId() + ",true)");
						} catch (ResovleXmlException e) {
							e.printStackTrace();
						}
					}
				});
				absoluteLayout.addView(caipQuickSel);
			}

			// Name and price are plain black text at size 20, shown only when their rect is
			// non-empty.
			if (locationN != null && locationN.width() > 0 && locationN.height() > 0) {
				if (caipName == null) {
					caipName = new TextView(context);
					AbsoluteLayout.LayoutParams ltp2 = new AbsoluteLayout.LayoutParams(locationN.width(),
							locationN.height(), locationN.left, locationN.top);
					caipName.setLayoutParams(ltp2);
					caipName.setText(caip.getName());
					caipName.setTextColor(Color.BLACK);
					caipName.setTextSize(20);
					absoluteLayout.addView(caipName);

				}

			}

			if (locationP != null && locationP.width() > 0 && locationP.height() > 0) {
				if (caipPrice == null) {
					caipPrice = new TextView(context);
					AbsoluteLayout.LayoutParams ltp2 = new AbsoluteLayout.LayoutParams(locationP.width(),
							locationP.height(), locationP.left, locationP.top);
					caipPrice.setLayoutParams(ltp2);
					// The price is shown as String.valueOf of getPrice, with no further
					// formatting.
					caipPrice.setText(String.valueOf(caip.getPrice()));
					caipPrice.setTextColor(Color.BLACK);
					caipPrice.setTextSize(20);
					absoluteLayout.addView(caipPrice);

				}

			}

			// The picture file name comes from the dish id, e.g. id 12 gives DISHES_IMAGE_PATH +
			// "12t.bmp"; it is decoded before the rect check, so even when no picture is drawn.
			String imgSrc = Constants.DISHES_IMAGE_PATH + caip.getId() + "t.bmp";
			Drawable drawable = Drawable.createFromPath(imgSrc);
			if (locationI != null && locationI.width() > 0 && locationI.height() > 0) {
				// No picture button is made if the file fails to decode, which also makes selCaip
				// anchor on the quick-select button instead.
				if (caipImage == null && drawable != null) {
					caipImage = new Button(context);
					AbsoluteLayout.LayoutParams ltp2 = new AbsoluteLayout.LayoutParams(locationI.width(),
							locationI.height(), locationI.left, locationI.top);
					caipImage.setLayoutParams(ltp2);
					caipImage.setBackgroundDrawable(drawable);
					caipImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The flag is the inverse of isShowBig: with isShowBig true dish
								// 12 sends "RunF(12,false)", otherwise "RunF(12,true)".
								if (isShowBig == true)
									VirtualFormDateStore.getInstance().onButtonAction("RunF(" + caip.getId() + ",false)");
								else
									VirtualFormDateStore.getInstance().onButtonAction("RunF(" + caip.getId() + ",true)");
							} catch (ResovleXmlException e) {
								e.printStackTrace();
							}
						}
					});
					absoluteLayout.addView(caipImage);

				}

			}
		}
	}

	public DishInfo getCaip() {
		return caip;
	}

	public void setCaip(DishInfo caip) {
		this.caip = caip;
	}

	public Rect getLocationS() {
		return locationS;
	}

	public void setLocationS(Rect locationS) {
		this.locationS = locationS;
	}

	public Rect getLocationI() {
		return locationI;
	}

	public void setLocationI(Rect locationI) {
		this.locationI = locationI;
	}

	public Rect getLocationN() {
		return locationN;
	}

	public void setLocationN(Rect locationN) {
		this.locationN = locationN;
	}

	public Rect getLocationP() {
		return locationP;
	}

	public void setLocationP(Rect locationP) {
		this.locationP = locationP;
	}

	public boolean isShowBig() {
		return isShowBig;
	}

	public void setShowBig(boolean isShowBig) {
		this.isShowBig = isShowBig;
	}

	public String getQuickSelSkinPath() {
		return quickSelSkinPath;
	}

	public void setQuickSelSkinPath(String quickSelSkinPath) {
		this.quickSelSkinPath = quickSelSkinPath;
	}

	public VForm getSuperForm() {
		return superForm;
	}

	public void setSuperForm(VForm superForm) {
		this.superForm = superForm;
	}

	/**
	 * The copy shares the dish and rects but has no views or layout until createCaipShow runs.
	 */
	public static VCaipShow copy(VCaipShow caipShow) {
		VCaipShow caipShow2 = new VCaipShow();
		caipShow2.setCaip(caipShow.caip);
		caipShow2.setLocationP(caipShow.locationP);
		caipShow2.setLocationI(caipShow.locationI);
		caipShow2.setLocationN(caipShow.locationN);
		caipShow2.setLocationS(caipShow.locationS);
		caipShow2.setQuickSelSkinPath(caipShow.quickSelSkinPath);
		caipShow2.setShowBig(caipShow.isShowBig);
		// VForm.copy replaces this shared form with the new copy right after.
		caipShow2.setSuperForm(caipShow.superForm);
		return caipShow2;
	}

}
