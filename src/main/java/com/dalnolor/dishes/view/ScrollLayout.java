/*
 * Lays the children side by side, each one group-width wide, and shows one by scrolling the group
 * itself to index × width. onInterceptTouchEvent takes the gesture from the children once the
 * finger passes the touch slop, onTouchEvent then scrolls with the finger and on release picks the
 * target screen, and moved settles there and drives the callback. setToScreen jumps without a
 * gesture.
 */
package com.dalnolor.dishes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A horizontal pager: each child fills one screen. A drag past half a screen, or a fling, moves
 * to the next or previous screen. With setScroll3layout it keeps three screens and returns to the
 * middle one after each move, so that the owner can refill them.
 */
public class ScrollLayout extends ViewGroup {
	public interface IScrollLayoutCallBack {
		/** A move by the user ended on this screen. */
		void onPageShowed(int whichScreen);

		/** This screen is now shown. */
		void onPageShown(int whichScreen);
	}

	/**
	 * Pixels per second, since the velocity below is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final int touchSlop;
	/**
	 * Obtained on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private IScrollLayoutCallBack callBack;
	private int currentScreen = 0;
	private boolean scroll3layout = false;
	/**
	 * Shared by both touch methods and by onLayout, which skips its snap while a drag is running
	 * so a relayout does not jump under the finger.
	 */
	private boolean dragging = false;
	private float downX;
	private float lastX;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallBack(IScrollLayoutCallBack callBack) {
		this.callBack = callBack;
	}

	public void setScroll3layout() {
		scroll3layout = true;
	}

	/** Shows the screen at once and tells the callback, also when it is shown already. */
	public void setToScreen(int whichScreen) {
		// An out-of-range screen is ignored, with no callback.
		if (whichScreen < 0 || whichScreen >= getChildCount())
			return;
		currentScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		if (callBack != null)
			callBack.onPageShown(whichScreen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly the group's own size.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		if (!dragging)
			scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel from the down point counts; vertical movement never starts a
			// drag.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		default:
			dragging = false;
		}
		// Returning true takes the rest of the gesture away from the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// Moving the finger left makes lastX − x positive, so the content scrolls toward the
			// next screen.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			// Kept at least 1 so the division below cannot be by zero before layout.
			int width = Math.max(getWidth(), 1);
			// Rounds to the nearest screen: width 480 and scroll 700 give (700 + 240) / 480 = 1. A
			// fling overrides this with the screen next to the current one, rightward going back.
			int target = (getScrollX() + width / 2) / width;
			if (velocity > SNAP_VELOCITY && currentScreen > 0)
				target = currentScreen - 1;
			else if (velocity < -SNAP_VELOCITY && currentScreen < getChildCount() - 1)
				target = currentScreen + 1;
			// Clamped, since a drag past either end can round outside the screens.
			moved(Math.max(0, Math.min(target, getChildCount() - 1)));
			break;
		}
		return true;
	}

	private void moved(int whichScreen) {
		currentScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		if (callBack == null)
			return;
		callBack.onPageShowed(whichScreen);
		// In three-screen mode a move to screen 2 reports onPageShowed(2), jumps back to screen 1,
		// and reports onPageShown(1); the owner refills in between.
		if (scroll3layout && whichScreen != 1)
			setToScreen(1);
		else
			callBack.onPageShown(whichScreen);
	}
}
