package com.fennolix.nitroid.sym.utiity.uiview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn in the Roboto font of the assets, like SYMRobotoTextView.
 */
public class SYMRobotoEditTextView extends EditText
{
	public SYMRobotoEditTextView(Context context)
	{
		super(context);
		init(context);
	}

	public SYMRobotoEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SYMRobotoEditTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		Typeface roboto = SYMRobotoTextView.getRoboto(context);
		if (roboto != null)
		{
			Typeface current = getTypeface();
			setTypeface(roboto, current != null ? current.getStyle() : Typeface.NORMAL);
		}
	}
}
