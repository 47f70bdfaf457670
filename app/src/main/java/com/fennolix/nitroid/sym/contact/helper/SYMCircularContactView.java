package com.fennolix.nitroid.sym.contact.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A contact's round badge: the photo cut to a circle, or an icon or the contact's initial on a
 * coloured disc.
 */
public class SYMCircularContactView extends FrameLayout
{
	private final ImageView mImageView;
	private final TextView mTextView;

	public SYMCircularContactView(Context context)
	{
		this(context, null);
	}

	public SYMCircularContactView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SYMCircularContactView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.WHITE);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The text is added after the image, so it draws on top. The setters keep only one of the
		// two visible.
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void setDisc(int backgroundColor)
	{
		ShapeDrawable disc = new ShapeDrawable(new OvalShape());
		disc.getPaint().setColor(backgroundColor);
		setBackground(disc);
	}

	public void setImageBitmap(Bitmap bitmap)
	{
		// A photo drops the coloured disc.
		setBackground(null);
		mTextView.setVisibility(GONE);
		mImageView.setVisibility(VISIBLE);
		// FIT_CENTER scales the square photo to the view, while icons use CENTER_INSIDE. A null
		// bitmap clears the image.
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setImageBitmap(bitmap == null ? null : toCircle(bitmap));
	}

	public void setImageResource(int resId)
	{
		setBackground(null);
		mTextView.setVisibility(GONE);
		mImageView.setVisibility(VISIBLE);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageView.setImageResource(resId);
	}

	public void setImageResource(int resId, int backgroundColor)
	{
		// setImageResource clears the background, so the disc has to be set after it.
		setImageResource(resId);
		setDisc(backgroundColor);
	}

	public void setTextAndBackgroundColor(CharSequence text, int backgroundColor)
	{
		mImageView.setVisibility(GONE);
		mTextView.setVisibility(VISIBLE);
		mTextView.setText(text);
		setDisc(backgroundColor);
	}

	private static Bitmap toCircle(Bitmap src)
	{
		// The centred square is kept. For example, 200×100 gives size 100 and shifts the photo 50
		// px left.
		int size = Math.min(src.getWidth(), src.getHeight());
		// A bitmap with no width or height is returned unchanged, since createBitmap rejects a
		// size of 0.
		if (size <= 0)
			return src;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		// The circle fills the square; its corners stay transparent in the ARGB_8888 bitmap.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
