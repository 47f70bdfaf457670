/*
 * Base view for flippable calendar pages. It passes touches to an optional gesture detector and
 * provides no-op defaults for scroll, selection and keyboard focus, which subclasses can override.
 * It also defines fixed background and text colors for each event status.
 */
package com.fennolix.nitroid.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fennolix.nitroid.sym.utiity.SYMUtils;

import java.util.Date;

public class FlippableView extends View {

	public int mWidth = 100;
	protected int mHeight = 500;
	protected GestureDetector mGestureDetector = null;

	protected boolean bLockDrawing = false;
	/**
	 * Holds 12 dp converted to pixels for this context's display, set in the constructor.
	 */
	protected float LEFT_MARGIN = 0.0f;

	/**
	 * Free and cancelled events share a white background with black text; tentative events use
	 * grey for both the background and the text.
	 */
	public interface EVENT_STATUS_COLOR_CODE {
		public static final int BUSY_BG = Color.rgb(0xda, 0xf0, 0xf6);
		public static final int BUSY_TEXT = Color.rgb(0, 0, 0);
		public static final int TENTATIVE_BG = Color.rgb(220, 220, 220);
		public static final int TENTATIVE_TEXT = Color.rgb(102, 102, 102);
		public static final int OOO_BG = Color.rgb(0xee, 0xc7, 0xff);
		public static final int OOO_TEXT = Color.rgb(0, 0, 0);
		public static final int FREE_BG = Color.rgb(255, 255, 255);
		public static final int FREE_TEXT = Color.rgb(0, 0, 0);
		public static final int CANCELLED_BG = Color.rgb(255, 255, 255);
		public static final int CANCELLED_TEXT = Color.rgb(0, 0, 0);
		public static final int BORDER = Color.rgb(220, 220, 220);
	}

	public FlippableView(Context context, GestureDetector gd) {
		super(context);
		LEFT_MARGIN = SYMUtils.getPixelsforDP(12.0f, context);
		mGestureDetector = gd;
	}

	public void lockDraw(boolean b) {
		bLockDrawing = b;
	}

	/**
	 * Without a detector, or if the detector throws, the touch is reported as not handled.
	 */
	public boolean onTouchEvent(MotionEvent evt) {
		try {
			if (mGestureDetector != null)
				return mGestureDetector.onTouchEvent(evt);
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Default scroll offset of 0 for views that do not scroll.
	 */
	public int getScrollPosition() {
		return 0;
	}

	public boolean onShowPressView(MotionEvent e) {
		return false;
	}

	public boolean DrillDownOnNextTap() {
		return false;
	}

	/**
	 * Defaults to the current time when a subclass has no selection of its own.
	 */
	public Date getSelectedTime() {
		return new Date();
	}
	
	/**
	 * Keyboard navigation defaults, each returning false unless a subclass overrides it.
	 */
	public boolean focusNextEvent() { return false; }
	public boolean focusPrevEvent() { return false; }
	public boolean focusNextColumnEvent() { return false; }
	public boolean focusPrevColumnEvent() { return false; }
	public boolean selectCell() { return false; }
	
}
