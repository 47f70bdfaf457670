/*
 * Lets a form show, replace and clear a picture, and returns it as JPEG data. place builds a
 * preview with Capture and Remove buttons. updateImage and the removal dialog change mImage and
 * redraw the preview through setImage. getData encodes mImage as Base64 text under ID. When
 * bAttachFile is set and FileName is non-empty, getData also writes the JPEG to app-private
 * storage and lists its path in otherAttachments.
 */
package com.fennolix.nitroid.acquisync.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.acquisync.FormView;
import com.fennolix.nitroid.helpers.Base64;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class ctrlPicture extends WidgetBase {

	
	
	/**
	 * Exposed only through getDimension; nothing in this class uses it to size or scale the image.
	 */
	float mDimension = 1024f;
	
	Bitmap mImage = null;
	ImageView ivImg = null;
	public boolean bAttachFile = false;
	public String FileName = "";
	
	/**
	 * Failures are swallowed. Before place has run, ivImg is null, so the redraw throws here while
	 * the bitmap is still stored.
	 */
	public void updateImage(Bitmap bmp){
		try{
			mImage = bmp;
			setImage(ivImg);
		}
		catch(Exception ex){}
	}
	
	@Override
	public void getData(Hashtable<String, String> dataMap, ArrayList<String> otherAttachments) {
		// Without an image the field is reported as an empty string instead of being left out.
		if(mImage != null){
	    	try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The JPEG is encoded at quality 50, and the Base64 text of those bytes becomes
				// the field value.
				if(mImage.compress(Bitmap.CompressFormat.JPEG, 50, baos)){
					try{
						baos.close();
					}
					catch(IOException iox){}
					
					byte[] buff = baos.toByteArray();
						
					dataMap.put(ID, new String(Base64.encode(buff)));
				}
				
			}
			catch(Exception ex){
				// Any failure while encoding leaves an empty value for ID.
				dataMap.put(ID, "");
			}
			// The attachment is a separate output from the inline Base64 value, and is produced
			// only when both conditions hold.
			if(bAttachFile && !StoopidHelpers.isNullOrEmpty(FileName)){
				try{
					String fname = StoopidHelpers.makeFATTFile(FileName);
					
					FileOutputStream fos;
					fos = MainApp.Instance.openFileOutput(fname,  Context.MODE_PRIVATE);
					
					String fullpath = MainApp.Instance.getFileStreamPath(fname).getAbsolutePath();
					
					// The path is added only if the JPEG was fully written. A failed compress
					// leaves no attachment entry, but the file may already exist.
					if(mImage.compress(Bitmap.CompressFormat.JPEG, 50, fos)){
						otherAttachments.add(fullpath);
					}
					
					fos.close();
				}
				catch(Exception ex){
					// Attachment errors are only logged and do not affect the Base64 value already
					// stored.
					ex.printStackTrace();
				}
			}
	    	
		}
		else
			dataMap.put(ID, "");
    }

	@Override
	public void place(LinearLayout main, LinearLayout nav) {
		super.place(main, nav);
		LinearLayout ll = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                ); 
		ll.setLayoutParams(llp);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(FormRuntime.getContext());
		tv.setText(Label);
		tv.setTextColor(UIHelpers.getThemedColor(FormRuntime.getContext(), R.attr.ListLine1Color, MainApp.Instance.getResources().getColor(R.color.text_gray)));
		ll.addView(tv);
		
		LinearLayout llpic = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
		llpic.setLayoutParams(llp1);
		llpic.setOrientation(LinearLayout.HORIZONTAL);
		
		
		ivImg = new ImageView(FormRuntime.getContext());		
		// The preview is drawn before any image exists, so it shows the placeholder drawable.
		setImage(ivImg);
		
		llpic.addView(ivImg);
		
		LinearLayout llbtn = new LinearLayout(FormRuntime.getContext());
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
		llbtn.setLayoutParams(llp2);
		llbtn.setOrientation(LinearLayout.VERTICAL);
		
		
		final ctrlPicture picture = this;
		Button btn = new Button(FormRuntime.getContext());
		btn.setText("Capture");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The control passes itself to FormView before the ContactPhotoHelper call starts.
				FormView.setPicChooser(picture);
				ContactPhotoHelper.setContactPhoto(FormRuntime.getContext(), null);
			}
		});
		
		llbtn.addView(btn);
		
		Button btn1 = new Button(FormRuntime.getContext());
		btn1.setText("Remove");
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmAndRemove();
			}
		});
		
		llbtn.addView(btn1);
		
		llpic.addView(llbtn);
		
		ll.addView(llpic);
		
		main.addView(ll);
	}

	/**
	 * Only the Yes button clears the image and redraws the placeholder. Cancel has a null listener
	 * and just closes the dialog.
	 */
	protected void confirmAndRemove() {
		
		AlertDialog.Builder bldr = new AlertDialog.Builder(FormRuntime.getContext());
		bldr.setTitle(R.string.confirm);
		bldr.setMessage("Are you sure you want to remove this image ?");
		
		bldr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mImage = null;
				try{
					setImage(ivImg);
				}
				catch(Exception ex){}
			}
		});
		bldr.setNegativeButton(R.string.cancel, null);
		bldr.show();
	}

	private void setImage(ImageView ivImg) {
		
		// 100 by 100 pixels is the fallback if reading the display fails.
		LinearLayout.LayoutParams llp =  new LinearLayout.LayoutParams(
				100,
				100
                );
		try{
			
			// size the image to three quarters of the smaller display side
		    Display display = 
		        ((WindowManager) FormRuntime.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		    // Example: a 1080x1920 display gives min 1080. 1080*3/4 is 3240/4 = 810, so the
		    // preview is 810 by 810. The multiply happens before the integer divide.
		    int dim = Math.min(display.getWidth(), display.getHeight());
			llp =  new LinearLayout.LayoutParams(
					dim * 3/4,dim * 3/4
	                );
		}catch(Exception ex){}
		
		ivImg.setLayoutParams(llp);
		// The drawable is built even for a null bitmap and is then swapped for the placeholder.
		Drawable img = new BitmapDrawable(mImage);
		
		if(mImage == null)
			img = FormRuntime.getContext().getResources().getDrawable(R.drawable.mnu_capturecard);
		
		// CENTER_INSIDE scales the picture down to fit without cropping. The gray background fills
		// any space left around it.
		ivImg.setScaleType(ScaleType.CENTER_INSIDE);
		ivImg.setImageDrawable(img);
		ivImg.setBackgroundColor(Color.GRAY);
	}

	public float getDimension(){
		return mDimension;
	}
}
