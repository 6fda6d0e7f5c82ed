/*
 * Holds one skinned screen: a background image, its VButtons and VCaipShow tiles, all drawn on one
 * AbsoluteLayout given through setFormLayout. isShow guards showForm and releaseForm, so each acts
 * only when the state changes. Showing loads the background at the layout's size and then builds
 * every button and tile. Releasing clears the background, recycles the bitmap and has each child
 * remove its views. The layout must be set before showForm, and copy makes an unshown clone that
 * can be given another layout.
 */
package com.dalnolor.interfaces.virtualview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.CoverActivity;
import com.dalnolor.dishes.util.ImageUtil;
import com.dalnolor.dishes.vo.DishCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class VForm {
	private boolean noState;
	private boolean isShow; // mark whether this form is showing now
	private String formImageP;
	private String formName;
	/**
	 * Shared with the children: VButton reaches it through getForm, VCaipShow gets it as the
	 * createCaipShow argument.
	 */
	private AbsoluteLayout formLayout; // whole window
	/**
	 * Owned by this form and recycled on release or before a new load.
	 */
	private Bitmap bitmap_background;
	private DishCategoryInfo cateInfo;
	int FormNo;
	int noStatePage; // "no state" go to page
	private List<VButton> virtualButtons;
	private List<VCaipShow> vCaipShows;

	public int getFormNo() {
		return FormNo;
	}

	public void setFormNo(int formNo) {
		FormNo = formNo;
	}

	public int getNoStatePage() {
		return noStatePage;
	}

	public void setNoStatePage(int noStatePage) {
		this.noStatePage = noStatePage;
	}

	public AbsoluteLayout getFormLayout() {
		return formLayout;
	}

	public void setFormLayout(AbsoluteLayout formLayout) {
		this.formLayout = formLayout;
	}

	public VForm(String formImageP, String formName, boolean noState) {
		this.noState = noState;
		isShow = false;
		virtualButtons = new ArrayList<VButton>();
		vCaipShows = new ArrayList<VCaipShow>();
		this.formImageP = formImageP;
		this.formName = formName;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isNoState() {
		return noState;
	}

	public void setNoState(boolean noState) {
		this.noState = noState;
	}

	public List<VCaipShow> getvCaipShows() {
		return vCaipShows;
	}

	public void setvCaipShows(List<VCaipShow> vCaipShows) {
		this.vCaipShows = vCaipShows;
	}

	public DishCategoryInfo getCateInfo() {
		return cateInfo;
	}

	public void setCateInfo(DishCategoryInfo cateInfo) {
		this.cateInfo = cateInfo;
	}

	/**
	 * A form that is not shown is left alone, so a second release does nothing.
	 */
	public void releaseForm() {
		if (!isShow)
			return;

		isShow = false;
		// The background is detached before the bitmap is recycled, because Android cannot draw a
		// recycled bitmap.
		getFormLayout().setBackgroundDrawable(null);
		if (bitmap_background != null && bitmap_background.isRecycled() == false){
			bitmap_background.recycle();
			bitmap_background = null;
			Log.d("VForm", "Release Background " + formName);
		}
		// Buttons go first, then tiles; a tile's release removes every view left on the layout.
		for (VButton b : virtualButtons) {
			b.releaseButton();
		}
		for (VCaipShow c : vCaipShows) {
			c.releaseCaipShow();
		}
	}

	public List<VButton> getVirtualButtons() {
		return virtualButtons;
	}

	public void setVirtualButtons(List<VButton> virtualButtons) {
		this.virtualButtons = virtualButtons;
	}

	public String getFormImageP() {
		return formImageP;
	}

	public void setFormImageP(String formImageP) {
		this.formImageP = formImageP;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * 显示Form
	 */
	public void showForm(CoverActivity activity) {
		// Showing twice does not rebuild views or reload the bitmap.
		if (isShow) {
			return;
		} else {
			isShow = true;
			String imagePath = Constants.SKINS_PATH + getFormImageP();
			
			//Release old bitmap
			if (bitmap_background != null && bitmap_background.isRecycled() == false){		
				// Frees the previous bitmap before a new one is decoded, so two are not held at
				// once.
				bitmap_background.recycle();
				bitmap_background = null;
				Log.d("VForm", "Release Background " + formName);
			}
			
			// The bitmap is decoded for the layout's current width and height; running out of
			// memory is caught and the form shows without a background.
			try {
				bitmap_background = ImageUtil.loadImageFromFile(imagePath.toLowerCase(), getFormLayout().getWidth(),
						getFormLayout().getHeight());
			} catch (java.lang.OutOfMemoryError e) {
				// form is shown without a background
			}

			Log.d("VForm", "Show Background " + formName +imagePath);
			
			// With no bitmap the layout's background is left as it was.
			if (bitmap_background != null)
				getFormLayout().setBackgroundDrawable(new BitmapDrawable(bitmap_background));

			// The form adds button views itself, while each tile adds its own views in
			// createCaipShow.
			for (VButton button : getVirtualButtons()) {
				button.createButton(activity);
				getFormLayout().addView(button.getVirtualButton());
			}

			for (VCaipShow show : getvCaipShows()) {
				show.createCaipShow(activity, getFormLayout());
			}
		}
	}
	
	
	/**
	 * The copy is not shown and has no layout or bitmap. Buttons and dish tiles are copied and
	 * pointed at the new form. FormNo and noStatePage are not copied.
	 */
	public static VForm copy(VForm form){
		VForm form2 = new VForm(form.formImageP, form.formName, form.noState);
		// The category object is shared with the original, not duplicated.
		form2.setCateInfo(form.getCateInfo());
		
		for(VButton button : form.getVirtualButtons())
		{
			VButton button2 = VButton.copy(button);
			// Repointing matters: releaseButton removes views from its form's layout, which must
			// be the copy's, not the original's.
			button2.setForm(form2);
			form2.getVirtualButtons().add(button2);
		}
		
		for(VCaipShow caipShow : form.getvCaipShows())
		{
			VCaipShow caipShow2 = VCaipShow.copy(caipShow);
			caipShow2.setSuperForm(form2);
			form2.getvCaipShows().add(caipShow2);
		}
		
		return form2;
	}

}
