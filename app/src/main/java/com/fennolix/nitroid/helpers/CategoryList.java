package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.data.appobjects.CategoryInfo;
import com.fennolix.droid20.nitroid.R;

import java.util.ArrayList;

/**
 * Rows of categories: the name with a swatch of the category colour. In a checkable list (the
 * filters) the chosen categories are shown selected.
 */
public class CategoryList extends ArrayAdapter<CategoryInfo>
{
	protected boolean mCheckable = false;

	public CategoryList(Context ctx, int resource, int textViewResourceId, ArrayList<CategoryInfo> items)
	{
		this(ctx, resource, textViewResourceId, items, false);
	}

	public CategoryList(Context ctx, int resource, int textViewResourceId, ArrayList<CategoryInfo> items, boolean bCheckable)
	{
		super(ctx, resource, textViewResourceId, items);
		mCheckable = bCheckable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// A reused row is repainted in full below: text, a new swatch and the activated state.
		if (row == null)
			row = StoopidHelpers.inflateWithCatch(getContext(), R.layout.category_info_row, parent, false);
		CategoryInfo ci = getItem(position);
		TextView tv = (TextView) row.findViewById(R.id.txtCatName);
		if (tv != null && ci != null)
		{
			tv.setText(ci.CatName);
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(ci.CatColor);
			// The swatch is a square as high as the text size in pixels. Text of 42 px gives a
			// 42×42 swatch and a gap of 21 px.
			int sz = (int) (tv.getTextSize());
			swatch.setSize(sz, sz);
			tv.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);
			tv.setCompoundDrawablePadding(sz / 2);
		}
		// Set on every call, to false as well, because convertView may be a recycled row that was
		// activated.
		row.setActivated(mCheckable && ci != null && ci.bChosen);
		return row;
	}
}
