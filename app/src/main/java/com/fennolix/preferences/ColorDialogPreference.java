/*
 * Lets the user pick an RGB colour with three sliders and stores it as a decimal string
 * preference. When the dialog view is bound, the saved value is parsed into mColor. Each slider
 * change then rebuilds mColor from its own channel plus the other two current channels and
 * repaints the preview. The sliders are then set to the saved channels. Closing with the positive
 * button persists mColor.
 */
package com.fennolix.preferences;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fennolix.droid20.nitroid.R;

public class ColorDialogPreference extends DialogPreference {

	/**
	 * Current colour, shared by the sliders, setColor and onDialogClosed. It stays white until a
	 * saved value is parsed.
	 */
	public int mColor = Color.WHITE;
	protected View DialogView = null;
	
	public ColorDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.pop_lightcolor);
	}
	
	@Override
	  protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		DialogView = view;
		setButtonHandlers(view);

	}

	private void setButtonHandlers(View view) {
		// A missing or non-numeric saved value fails to parse and leaves mColor as it was.
		String sVal = getPersistedString(null);
		try {
			mColor = Integer.parseInt(sVal);
		}
		catch (Exception e) {}

		
		view.findViewById(R.id.layButtons).setVisibility(View.GONE);
		SeekBar skred = (SeekBar)view.findViewById(R.id.seek_Red);
		skred.setMax(255);
		skred.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateColor(progress, Color.green(mColor), Color.blue(mColor));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		SeekBar skgreen = (SeekBar)view.findViewById(R.id.seek_Green);
		skgreen.setMax(255);
		skgreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateColor(Color.red(mColor), progress, Color.blue(mColor));				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		SeekBar skblue = (SeekBar)view.findViewById(R.id.seek_Blue);
		skblue.setMax(255);
		skblue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateColor(Color.red(mColor), Color.green(mColor), progress);				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		// The listeners are attached before these calls, so setting the sliders can also refresh
		// the preview from the loaded colour.
		skred.setProgress(Color.red(mColor));
		skgreen.setProgress(Color.green(mColor));
		skblue.setProgress(Color.blue(mColor));
	}
	
	protected void updateColor(int red, int green, int blue) {
		mColor = Color.rgb(red, green, blue);
		updateColor();		
	}
	
	private void updateColor() {
		LinearLayout lay = (LinearLayout)DialogView.findViewById(R.id.layColorSelection);
		lay.setBackgroundColor(mColor);
	}
	
	/**
	 * Needs the dialog view to be bound first, because it finds the sliders through DialogView.
	 */
	public void setColor(int catColor) {
		mColor = catColor;
		SeekBar skred = (SeekBar)DialogView.findViewById(R.id.seek_Red);
		SeekBar skgreen = (SeekBar)DialogView.findViewById(R.id.seek_Green);
		SeekBar skblue = (SeekBar)DialogView.findViewById(R.id.seek_Blue);
		
		skred.setProgress(Color.red(mColor));
		skgreen.setProgress(Color.green(mColor));
		skblue.setProgress(Color.blue(mColor));

		// the seek bar callbacks overwrite mColor, so restore the requested value
		mColor = catColor;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) 
	{	  
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) {
			// The colour is stored as a signed decimal. Pure red, Color.rgb(255, 0, 0), is
			// 0xFFFF0000 and is saved as "-65536", which Integer.parseInt reads back. Cancelling
			// saves nothing, and the next bind reloads the saved value.
			persistString("" + mColor);
		}
	}
}
