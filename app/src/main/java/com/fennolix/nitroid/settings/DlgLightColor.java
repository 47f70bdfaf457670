/*
 * Color picker dialog: three seek bars set the red, green and blue channels of mColor, each from 0
 * to 255, and every change repaints the preview layout with the new color. OK dismisses the dialog
 * and Cancel cancels it. The dialog never writes Cancelled itself, so the owner's listeners must
 * set that flag and read mColor after dismissal.
 */
package com.fennolix.nitroid.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;

public class DlgLightColor extends Dialog 
{
	public boolean Cancelled=false;
	/**
	 * Result color; white until setColor is called. It is rebuilt through Color.rgb on every bar
	 * change, which forces full opacity.
	 */
	public int mColor=Color.WHITE;
	
	public DlgLightColor(Context context) 
	{
		super(context);
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_lightcolor);
				
		setCancelable(true);
		
		setButtonHandlers();
		updateColor();

	}

	private void setButtonHandlers()
	{
		Button btn=(Button)findViewById(R.id.btnCancel);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				cancel();
			}
			
		});
		
		Button btn1=(Button)findViewById(R.id.btnOK);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();	
			}
			
		});	

		SeekBar skred=((SeekBar)findViewById(R.id.seek_Red));
		// Matches the 0 to 255 range of one color channel, so progress maps directly to the
		// channel value.
		skred.setMax(255);
		skred.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				// Keeps the other two channels from the current color, e.g. white with red moved
				// to 100 gives rgb(100, 255, 255).
				updateColor(progress, Color.green(mColor),Color.blue(mColor));		
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
		});
		
		SeekBar skgreen=((SeekBar)findViewById(R.id.seek_Green));
		skgreen.setMax(255);
		skgreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				updateColor(Color.red(mColor), progress, Color.blue(mColor));		
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
		});
		
		SeekBar skblue=((SeekBar)findViewById(R.id.seek_Blue));
		skblue.setMax(255);
		skblue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				updateColor(Color.red(mColor), Color.green(mColor), progress);		
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
		});
		
		//Lets set initial values
		skred.setProgress(Color.red(mColor));
		skgreen.setProgress(Color.green(mColor));
		skblue.setProgress(Color.blue(mColor));		
		
    	
	}
	
	/**
	 * Builds an opaque color from the three channels and repaints the preview.
	 */
	protected void updateColor(int red, int green, int blue) 
	{
		mColor=Color.rgb(red, green, blue);
		updateColor();
	}
	
	private void updateColor() 
	{
		LinearLayout lay=(LinearLayout)findViewById(R.id.layColorSelection);
		lay.setBackgroundColor(mColor);		
	}

	/**
	 * Moves each bar to the matching channel of catColor; each move fires that bar's listener,
	 * which rebuilds mColor from the bar's value and the other channels already taken from
	 * catColor.
	 */
	public void setColor(int catColor) 
	{
		mColor=catColor;
		
		SeekBar skred=((SeekBar)findViewById(R.id.seek_Red));
		SeekBar skgreen=((SeekBar)findViewById(R.id.seek_Green));
		SeekBar skblue=((SeekBar)findViewById(R.id.seek_Blue));
		
		skred.setProgress(Color.red(mColor));
		skgreen.setProgress(Color.green(mColor));
		skblue.setProgress(Color.blue(mColor));
		// Restores the exact value after the listeners ran, since their Color.rgb rebuild replaces
		// any alpha below full opacity with full opacity.
		mColor=catColor;
		
	}
}
