/*
 * Shows a bitmap fitted into the view and lets the user move, size and rotate a square crop frame
 * over it, then copies that region out. The source bitmap must be passed to the static setPhoto
 * before the view is constructed, and the result is read back through the static getCroppedPhoto
 * after getCrop. The frame is kept in image pixel coordinates. Each onDraw recomputes the
 * on-screen image rectangle and the scale between screen and image, and the touch, scroll, zoom
 * and rotate handlers convert through that scale and keep the frame within the image. centerFrame
 * needs the rectangle from an earlier onDraw, so the first draw centres the frame.
 */
package com.fennolix.nitroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ImageCropView extends View implements GestureDetector.OnGestureListener{
	public int           mBackColor = Color.DKGRAY;
	public int           mFrmColor = Color.YELLOW;
	public int           mFrmInner = Color.argb(128,255,255,255);  
	
	protected RectF      mImageRect = null;
	Bitmap               mImage = null;
	protected RectF      mFrame = null;
	protected GestureDetector mGestureDetector = null;
	/**
	 * Screen pixels per image pixel, set by each onDraw; touch distances are divided by it to get
	 * image pixels.
	 */
	float                mFrameScale = 1;
	float                mStepSize = 10;
	/**
	 * Stays true until the first draw has centred the frame.
	 */
	boolean              bFirst = true;
    private static final float MIN_DIMENSION = 32; 
    /**
     * Hand-off slots shared by all instances: mImageIn is consumed by the constructor, and
     * mImageOut holds the latest crop.
     */
    static Bitmap        mImageIn = null;
	static Bitmap        mImageOut = null;

	public ImageCropView(Context context,RectF cropRect) {
		super(context);
		mImage = mImageIn;
		mImageIn = null;
		bFirst = true;
		// The zoom step is a tenth of the image width, at least 10 pixels. The starting frame is a
		// square with side max(256, width/10), e.g. 400 for a 4000-pixel-wide image, cut down to
		// the image size on each axis.
		mStepSize = Math.max(mImage.getWidth() / 10, 10);
		mFrame = new RectF(0,0,Math.max(256,mImage.getWidth()/10), Math.max(256,mImage.getWidth()/10));
		mFrame.right = Math.min(mFrame.width(), mImage.getWidth());
		mFrame.bottom = Math.min(mFrame.height(), mImage.getHeight());
		mGestureDetector = new GestureDetector(this);
	} 

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
		@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		Paint pnt = new Paint();
		pnt.setColor(mBackColor);
		canvas.drawRect(0, 0, getWidth(), getHeight(), pnt);
		
		// Fits the image by scaling it to the view width, shrinking it further if that overflows
		// the height, then centring it on both axes. E.g. a 2000x1000 image in a 1000x800 view
		// becomes 1000x500 at y offset 150, giving mFrameScale 0.5.
		mImageRect =  new RectF(0,0,mImage.getWidth(),mImage.getHeight());
		if(mImageRect.width() != getWidth())
		{
			float sScale = getWidth() / mImageRect.width() ;
			mImageRect.right *= sScale;
			mImageRect.bottom *= sScale;
		}
		if(mImageRect.height() > getHeight())
		{
			float sScale = getHeight() / mImageRect.height();
			mImageRect.right *= sScale;
			mImageRect.bottom *= sScale;
		}
		if(mImageRect.width() < getWidth())
		{
			float xdiff = (getWidth() - mImageRect.width())/2; 
			mImageRect.left += xdiff;
			mImageRect.right +=xdiff;
		}
		if(mImageRect.height() < getHeight())
		{
			float ydiff = (getHeight() - mImageRect.height())/2;
			mImageRect.top += ydiff;
			mImageRect.bottom += ydiff;
		}
		mFrameScale = mImageRect.height()/mImage.getHeight();
		
		canvas.drawBitmap(mImage, null, mImageRect,null);
		
		if(bFirst)
		{
			centerFrame(mImageRect.left+(mImageRect.width()/2),mImageRect.top+(mImageRect.height()/2));
			bFirst = false;
		}

		updateFrame(canvas);
	}
	
	private void updateFrame(Canvas canvas) {
		// Maps the frame from image pixels to screen pixels by scaling it and offsetting it by the
		// image rectangle, then draws a translucent fill with a 3-pixel outline.
		RectF frm = new RectF(mFrame);
		frm.left *= mFrameScale;
		frm.top *= mFrameScale;
		frm.right *= mFrameScale;
		frm.bottom *= mFrameScale;
		frm.left += mImageRect.left;
		frm.top += mImageRect.top;
		frm.right += mImageRect.left;
		frm.bottom += mImageRect.top;
		
		Paint pntFrm = new Paint();
		pntFrm.setColor(mFrmInner);
		pntFrm.setStyle(Paint.Style.FILL);
		canvas.drawRect(frm,pntFrm);
		pntFrm.setColor(mFrmColor);
		pntFrm.setStyle(Paint.Style.STROKE);
		pntFrm.setStrokeWidth(3);
		canvas.drawRect(frm,pntFrm);
	}

	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event, including moves, recentres the frame on the touch point.
		centerFrame(event.getX(), event.getY());
		invalidate();
		return true;
	}
	
	private void centerFrame(float x, float y)
	{
		// Converts the screen point to image pixels and centres the frame there at the same size.
		// It then slides the frame back inside the image on any side it crosses; the frame is
		// never resized here.
		float xCenter = (x - mImageRect.left)/mFrameScale;
		float yCenter = (y - mImageRect.top)/mFrameScale;
		float wd = mFrame.width();
		mFrame.left = xCenter - mFrame.width()/2; 
		mFrame.right = mFrame.left + wd;
		float ht = mFrame.height();
		mFrame.top = yCenter - mFrame.height()/2;
		mFrame.bottom = mFrame.top + ht;
		if(mFrame.left < 0)
		{
			mFrame.right += Math.abs(mFrame.left);
			mFrame.left = 0;
		}
		if(mFrame.top < 0)
		{
			mFrame.bottom += Math.abs(mFrame.top);
			mFrame.top = 0;
		}
		if(mFrame.right > mImage.getWidth())
		{
			mFrame.left -= mFrame.right - mImage.getWidth();
			mFrame.right = mImage.getWidth();
		}
		if(mFrame.bottom > mImage.getHeight())
		{
			mFrame.top -= mFrame.bottom - mImage.getHeight();
			mFrame.bottom = mImage.getHeight();
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Turns the scroll distance into image pixels and caps it, so the frame moves at most up
		// to the image edge in that direction and never past it.
		float xdiff = distanceX / mFrameScale;
		float ydiff = distanceY / mFrameScale;
		
		if(xdiff < 0)
		{
			if(Math.abs(xdiff) > mFrame.left)
				xdiff = mFrame.left;
		}
		if(xdiff > 0)
		{
			if(xdiff > (mImage.getWidth() - mFrame.right))
				xdiff = mImage.getWidth() -mFrame.right;
		}
		if(ydiff < 0)
		{
			if(Math.abs(ydiff) > mFrame.top)
				ydiff = mFrame.top;
		}
		if(ydiff > 0)
		{
			if(ydiff > (mImage.getHeight() - mFrame.bottom))
				ydiff = mImage.getHeight() - mFrame.bottom;
		}
 		mFrame.left += xdiff;
 		mFrame.right += xdiff;
 		mFrame.top += ydiff;
 		mFrame.bottom += ydiff;
 		invalidate();
		return true;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void zoomOut() {
		scale(mFrame,mStepSize);
		invalidate();
	}

	private void scale(RectF frame,float i) {
		// A step that would make either side 32 pixels or less is refused, so zooming in stops at
		// that size.
		if(frame.width() + i <= MIN_DIMENSION ||
		   frame.height() + i <= MIN_DIMENSION){
			
			return;
		}
		// Grows the width by half a step on each side, or shrinks it for a negative step, stopping
		// at the image edges; xdiff holds the width actually gained. The height changes by the
		// same amount, with the top moved by half of it. Everything is then clamped and the longer
		// side trimmed to keep a square. E.g. a 256 square at left 0, top 0, with step 100 in a
		// 1000x1000 image: left stays 0, right becomes 306 and bottom 306.
		float xdiff = 0;
		if(frame.left > i/2)
		{
			frame.left -= i/2;
			xdiff = i/2;
		}else{
			xdiff = frame.left;
			frame.left = 0;
		}
		if(frame.right + i/2 < mImage.getWidth())
		{
			frame.right += i/2;
			xdiff += i/2;
		}
		else
		{
			xdiff += mImage.getWidth() - frame.right;
			frame.right = mImage.getWidth(); 
		}
		float orgheight = frame.height();
		if(frame.top > xdiff/2)
		{
			frame.top -= xdiff/2;
		}
		else{
			frame.top = 0;
		}
		frame.bottom = frame.top + orgheight + xdiff;
		if(frame.top<0)
			frame.top=0;
		if(frame.left<0)
			frame.left=0;
		if(frame.bottom > mImage.getHeight())
		{
			frame.bottom = mImage.getHeight();
		}
		if(frame.right > mImage.getWidth())
		{
			frame.right = mImage.getWidth();
		}
		if(frame.width() != frame.height())
		{
			if(frame.width() > frame.height())
			{
				frame.right -= frame.width() - frame.height();
			}else{
				frame.bottom -= frame.height() - frame.width();
			}
		}
	}

	public void zoomIn() {
		scale(mFrame,-mStepSize);
		invalidate();
	}

	public Bitmap getCrop() {
		Bitmap bitmap = null;
		try{
			// Coordinates are truncated to ints. Any failure, such as a region outside the bitmap,
			// gives null both as the return value and from getCroppedPhoto.
			bitmap = Bitmap.createBitmap(mImage, (int)mFrame.left, (int)mFrame.top, (int)mFrame.width(), (int)mFrame.height());
			mImageOut = bitmap;
		}catch(Exception ex){
			mImageOut = null;
			bitmap = null;
		}
		return bitmap;
	}
	
	public static void setPhoto(Bitmap bmp) {
		mImageIn = bmp;
		
	}
	
	public static Bitmap getCroppedPhoto() {
		return mImageOut;
		
	}

	public void rotateClock() {
		int w = mImage.getWidth();
		int h = mImage.getHeight();
		Matrix mx = new Matrix();
		mx.postRotate(90);
		// The rotated bitmap is h wide and w tall. A clockwise quarter turn sends image point
		// (x,y) to (h-y, x), so the frame's new left is h minus its old bottom and its new top is
		// its old left; its width and height are kept.
		Bitmap nImage = Bitmap.createBitmap(mImage, 0, 0, w, h, mx,true);
		mImage = nImage;
		float fw = mFrame.width();
		float fh = mFrame.height();
		float top = mFrame.left;
		float left = h - mFrame.bottom;
		mFrame.set(left, top, left+fw, top+fh);
		invalidate();
	}

	public void rotateAntiClock() {
		int w = mImage.getWidth();
		int h = mImage.getHeight();
		Matrix mx = new Matrix();
		mx.postRotate(-90);
		// An anticlockwise quarter turn sends (x,y) to (y, w-x), so the new left is the old top
		// and the new top is w minus the old right.
		Bitmap nImage = Bitmap.createBitmap(mImage, 0, 0, w, h, mx,true);
		mImage = nImage;
		float fw = mFrame.width();
		float fh = mFrame.height();
		float top = w - mFrame.right;
		float left = mFrame.top;
		mFrame.set(left, top, left+fw, top+fh);
		invalidate();
	}
	
}
