package com.fennolix.nitroid.sym.contact.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo with a square crop frame over it (drawn as a circle in CIRCLE mode). Dragging
 * inside the frame moves it, dragging the lower right handle resizes it. getCroppedBitmap
 * returns the part of the photo under the frame (round in CIRCLE mode).
 */
public class SYMCropImageView extends ImageView
{
	public enum CropMode
	{
		SQUARE, CIRCLE
	}

	public enum ShowMode
	{
		SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW
	}

	public enum RotateDegrees
	{
		ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

		private final int mValue;

		RotateDegrees(int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}
	}

	private Bitmap mBitmap;
	private CropMode mCropMode = CropMode.SQUARE;
	private ShowMode mHandleShowMode = ShowMode.SHOW_ALWAYS;
	private final RectF mImageRect = new RectF();
	private RectF mFrame = null;
	private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mHandleSize;
	private float mLastX, mLastY;
	private boolean mMoving, mResizing, mTouching;

	public SYMCropImageView(Context context)
	{
		this(context, null);
	}

	public SYMCropImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SYMCropImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
		// The handle size is 16dp. It is both the drawn handle's diameter and the grab distance
		// from the frame's lower right corner.
		mHandleSize = 16 * getResources().getDisplayMetrics().density;
		mOverlayPaint.setColor(0xAA000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		mBitmap = bm;
		// A new bitmap drops the frame, so layoutFrame centers a fresh one. rotateImage relies on
		// this too.
		mFrame = null;
		super.setImageBitmap(bm);
	}

	public void setCropMode(CropMode mode)
	{
		mCropMode = mode;
		invalidate();
	}

	public void setHandleShowMode(ShowMode mode)
	{
		mHandleShowMode = mode;
		invalidate();
	}

	public void rotateImage(RotateDegrees degrees)
	{
		if (mBitmap == null)
			return;
		Matrix m = new Matrix();
		m.postRotate(degrees.getValue());
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true));
	}

	/**
	 * Mirrors FIT_CENTER to find where the bitmap is drawn: a 1000x500 bitmap in a 400x400 view
	 * gets scale 0.4 and rect (0,100)-(400,300). The first frame is 80% of the shorter side, here
	 * 160, centered. An existing frame is kept. Returns false until there is a bitmap and a view
	 * size.
	 */
	private boolean layoutFrame()
	{
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0)
			return false;
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale, h = mBitmap.getHeight() * scale;
		mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		if (mFrame == null)
		{
			float side = Math.min(w, h) * 0.8f;
			mFrame = new RectF(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
					mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!layoutFrame())
			return;
		Path outside = new Path();
		// The even-odd fill darkens the image rect but leaves the frame shape clear.
		outside.setFillType(Path.FillType.EVEN_ODD);
		outside.addRect(mImageRect, Path.Direction.CW);
		if (mCropMode == CropMode.CIRCLE)
			outside.addOval(mFrame, Path.Direction.CW);
		else
			outside.addRect(mFrame, Path.Direction.CW);
		canvas.drawPath(outside, mOverlayPaint);
		if (mCropMode == CropMode.CIRCLE)
			canvas.drawOval(mFrame, mFramePaint);
		canvas.drawRect(mFrame, mFramePaint);
		if (mHandleShowMode == ShowMode.SHOW_ALWAYS || (mHandleShowMode == ShowMode.SHOW_ON_TOUCH && mTouching))
		{
			canvas.drawCircle(mFrame.right, mFrame.bottom, mHandleSize / 2, mFramePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false before layout turns the gesture down, so no move or up events follow it.
		if (!layoutFrame())
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mTouching = true;
				// The corner handle is tested first, so a touch near it resizes even though it is
				// inside the frame.
				mResizing = Math.abs(x - mFrame.right) < mHandleSize && Math.abs(y - mFrame.bottom) < mHandleSize;
				mMoving = !mResizing && mFrame.contains(x, y);
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX, dy = y - mLastY;
				if (mResizing)
				{
					// The larger of the two moves drives both sides, which keeps the frame square.
					// The side stays at least three handle sizes and never runs past the image's
					// right or bottom edge.
					float d = Math.max(dx, dy);
					float side = mFrame.width() + d;
					side = Math.max(mHandleSize * 3, Math.min(side,
							Math.min(mImageRect.right - mFrame.left, mImageRect.bottom - mFrame.top)));
					mFrame.right = mFrame.left + side;
					mFrame.bottom = mFrame.top + side;
				}
				else if (mMoving)
				{
					// Both moves are clamped so the frame stays inside the image rect.
					dx = Math.max(mImageRect.left - mFrame.left, Math.min(dx, mImageRect.right - mFrame.right));
					dy = Math.max(mImageRect.top - mFrame.top, Math.min(dy, mImageRect.bottom - mFrame.bottom));
					mFrame.offset(dx, dy);
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouching = mMoving = mResizing = false;
				invalidate();
				return true;
		}
		return false;
	}

	public Bitmap getCroppedBitmap()
	{
		if (mBitmap == null)
			return null;
		// With no view size there is no frame, so the whole bitmap is returned.
		if (!layoutFrame())
			return mBitmap;
		// View to bitmap factor. FIT_CENTER scales both axes alike, so the width ratio serves
		// both.
		float scale = mBitmap.getWidth() / mImageRect.width();
		int left = Math.max(0, Math.round((mFrame.left - mImageRect.left) * scale));
		int top = Math.max(0, Math.round((mFrame.top - mImageRect.top) * scale));
		int side = Math.round(mFrame.width() * scale);
		// Rounding can reach past the bitmap's edges, so the side is cut to fit. A frame with no
		// pixels left gives null.
		side = Math.min(side, Math.min(mBitmap.getWidth() - left, mBitmap.getHeight() - top));
		if (side <= 0)
			return null;
		Bitmap square = Bitmap.createBitmap(mBitmap, left, top, side, side);
		if (mCropMode != CropMode.CIRCLE)
			return square;
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN keeps the photo only where the circle was drawn, so the corners stay transparent.
		c.drawCircle(side / 2f, side / 2f, side / 2f, p);
		p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		c.drawBitmap(square, 0, 0, p);
		return out;
	}
}
