/*
 * Draws one skin button at a fixed position on its form's absolute layout and reports the press to
 * VirtualFormDateStore. createButton builds the Android Button with the up image as its background
 * and a touch listener. On press the listener shows the down image; on release it restores the up
 * image and then passes func to onButtonAction. VForm.showForm calls createButton and then adds
 * the view. releaseButton removes the view and drops it, so createButton must run again before the
 * next show.
 */
package com.dalnolor.interfaces.virtualview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.interfaces.datestore.ResovleXmlException;
import com.dalnolor.interfaces.datestore.VirtualFormDateStore;

public class VButton {

	/**
	 * Rect in layout coordinates: width and height become the view size, left and top its
	 * position, e.g. Rect(10,20,110,70) gives a 100x50 button at (10,20).
	 */
	private Rect location;
	private String func;
	/**
	 * upImageP and downImageP are names relative to the skins path, and an empty string means no
	 * image for that state. Both must be non-null because equals is called on them.
	 */
	private String upImageP;
	private String downImageP;
	private boolean isResImage;
	private VForm form;
	/**
	 * Null until createButton runs and again after releaseButton.
	 */
	private Button virtualButton;
	private int m_tag;
	private ImageView selLogo;

	public VForm getForm() {
		return form;
	}

	public void setForm(VForm form) {
		this.form = form;
	}

	public VButton(Rect location, String func, String upImageP, String downImageP, boolean isResImage, VForm form) {
		this.form = form;
		this.location = location;
		this.func = func;
		this.upImageP = upImageP;
		this.downImageP = downImageP;
		this.isResImage = isResImage;
	}

	/**
	 * Needs form and its layout to be set; selLogo is removed only if one was attached.
	 */
	public void releaseButton() {
		form.getFormLayout().removeView(virtualButton);
		if (selLogo != null)
			form.getFormLayout().removeView(selLogo);

		virtualButton = null;
		selLogo = null;
	}

	public void createButton(Context context) {
		virtualButton = new Button(context);
		AbsoluteLayout.LayoutParams ltp2 = new AbsoluteLayout.LayoutParams(location.width(), location.height(),
				location.left, location.top);
		virtualButton.setLayoutParams(ltp2);
		if (!upImageP.equals("")) {
			String imagePath = Constants.SKINS_PATH + upImageP;
			// The whole path is lowercased, including the SKINS_PATH prefix; createFromPath yields
			// null for an unreadable file, which leaves the button without a background.
			virtualButton.setBackgroundDrawable(Drawable.createFromPath(imagePath.toLowerCase()));
		} else {
			virtualButton.setBackgroundDrawable(null);
		}
		virtualButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!downImageP.equals("")) {
						String imagePath = Constants.SKINS_PATH + downImageP;
						Drawable d = Drawable.createFromPath(imagePath.toLowerCase());
						// If the down image fails to load, the current background stays.
						if (d != null)
							virtualButton.setBackgroundDrawable(d);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (!upImageP.equals("")) {

						String imagePath = Constants.SKINS_PATH + upImageP;
						Drawable d = Drawable.createFromPath(imagePath.toLowerCase());
						if (d != null)
							virtualButton.setBackgroundDrawable(d);
					}

					try {
						// The action runs only on release and after the up image is restored; a
						// parse failure is printed and the touch handling carries on.
						VirtualFormDateStore.getInstance().onButtonAction(func);
					} catch (ResovleXmlException e) {
						e.printStackTrace();
					}
				}
				// Returning false does not consume the event, so the Button's own touch handling
				// still runs.
				return false;
			}
		});
	}

	public Rect getLocation() {
		return location;
	}

	public void setLocation(Rect location) {
		this.location = location;
	}

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public String getUpImageP() {
		return upImageP;
	}

	public void setUpImageP(String upImageP) {
		this.upImageP = upImageP;
	}

	public String getDownImageP() {
		return downImageP;
	}

	public void setDownImageP(String downImageP) {
		this.downImageP = downImageP;
	}

	public Button getVirtualButton() {
		return virtualButton;
	}

	public void setVirtualButton(Button virtualButton) {
		this.virtualButton = virtualButton;
	}

	public boolean isResImage() {
		return isResImage;
	}

	public void setResImage(boolean isResImage) {
		this.isResImage = isResImage;
	}

	public int getM_tag() {
		return m_tag;
	}

	public void setM_tag(int m_tag) {
		this.m_tag = m_tag;
	}

	public ImageView getSelLogo() {
		return selLogo;
	}

	public void setSelLogo(ImageView selLogo) {
		this.selLogo = selLogo;
	}

	/**
	 * The copy shares the same Rect and form objects, has no view yet, and does not carry selLogo.
	 */
	public static VButton copy(VButton button) {

		VButton button2 = new VButton(button.location, button.func, button.upImageP, button.downImageP,
				button.isResImage, button.form);
		button2.setM_tag(button.m_tag);
		return button2;
	}
	
	
}
