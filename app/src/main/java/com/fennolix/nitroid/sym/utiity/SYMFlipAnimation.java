package com.fennolix.nitroid.sym.utiity;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over around its vertical axis: the first view shows for the first half of the
 * turn, the second for the second half. reverse() turns back from the second to the first.
 */
public class SYMFlipAnimation extends Animation
{
	private Camera mCamera;
	private View mFromView;
	private View mToView;
	private float mCenterX;
	private float mCenterY;
	private boolean mForward = true;

	public SYMFlipAnimation(View fromView, View toView)
	{
		mFromView = fromView;
		mToView = toView;
		// The turn lasts 300 ms and is not held at the end, so the view returns to its unrotated
		// state.
		setDuration(300);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse()
	{
		// Swapping the views lets the same code turn back; mForward false flips the rotation sign.
		mForward = false;
		View swap = mToView;
		mToView = mFromView;
		mFromView = swap;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// Integer division: a width of 101 gives a center of 50.
		mCenterX = width / 2;
		mCenterY = height / 2;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		final double radians = Math.PI * interpolatedTime;
		// For example, t=0.25 gives 45°. At t=0.75 it gives 135°, minus 180 = -45°, so the second
		// face starts edge-on and turns flat by t=1.
		float degrees = (float) (180.0 * radians / Math.PI);

		// half way round the view is edge-on: swap which face is shown
		if (interpolatedTime >= 0.5f)
		{
			degrees -= 180.f;
			mFromView.setVisibility(View.GONE);
			mToView.setVisibility(View.VISIBLE);
		}
		if (mForward)
			degrees = -degrees;

		final Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Rotates about the view's center: the center moves to the origin, is rotated, then moves
		// back.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
