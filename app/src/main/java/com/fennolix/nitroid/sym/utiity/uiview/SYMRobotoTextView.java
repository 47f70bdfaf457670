package com.fennolix.nitroid.sym.utiity.uiview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the Roboto font shipped in the assets. mTypeFace is the plain face; callers
 * pass it back to setTypeface(mTypeFace, style) to switch between bold and normal.
 */
public class SYMRobotoTextView extends TextView
{
	static final String ROBOTO_ASSET = "fonts/Roboto-Regular.ttf";

	private static Typeface sRoboto = null;

	public Typeface mTypeFace = null;

	public SYMRobotoTextView(Context context)
	{
		super(context);
		init(context);
	}

	public SYMRobotoTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SYMRobotoTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/** A text view in the given text appearance (R.style.caption, body1 ...). */
	public SYMRobotoTextView(Context context, int textAppearance)
	{
		super(context);
		setTextAppearance(context, textAppearance);
		init(context);
	}

	private void init(Context context)
	{
		mTypeFace = getRoboto(context);
		if (mTypeFace != null)
		{
			Typeface current = getTypeface();
			setTypeface(mTypeFace, current != null ? current.getStyle() : Typeface.NORMAL);
		}
	}

	static synchronized Typeface getRoboto(Context context)
	{
		if (sRoboto == null)
		{
			try
			{
				sRoboto = Typeface.createFromAsset(context.getAssets(), ROBOTO_ASSET);
			} catch (Exception e)
			{
				// the font is missing from the assets: the platform face stays
			}
		}
		return sRoboto;
	}
}
