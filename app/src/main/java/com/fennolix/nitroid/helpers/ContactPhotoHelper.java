/*
 * Lets the user pick a contact photo from the gallery or the camera, and prepares it for storage.
 * The dialog and launcher methods start activities with request codes 1012 (gallery pick), 1013
 * (camera) and 1014 (crop), so the caller's onActivityResult receives each outcome. Camera
 * captures that have an output URI leave that URI in the shared static mCurrentUriPic. Fragments
 * that have lost their activity fall back to the main pane fragment of the shared static
 * associatedActivity. A returned bitmap is scaled to at most MAX_HEIGHT on each side and shrunk
 * until its Base64 JPEG fits a size limit, and savePhoto then writes it to the contact.
 */
package com.fennolix.nitroid.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennolix.daemon.StartupReceiver;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.sym.SYMBaseFragment;
import com.fennolix.nitroid.sym.SYMBaseHostActivity;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

/**
 * Helper class to handle operations for contact photos.
 */
public class ContactPhotoHelper
{
	/**
	 * Cap in pixels for both sides; a 1024x768 bitmap scales by min(256/768, 256/1024) = 0.25 to
	 * 256x192.
	 */
	public static final float MAX_HEIGHT = 256f; // also used as the maximum width
	
	/**
	 * Shows a three-button chooser; ctx must be an Activity, because the gallery button casts it
	 * to start the pick with request code 1012.
	 */
	public static void setContactPhoto(final Context ctx, final Contact contact) 
	{
		AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
		
		bldr.setTitle(R.string.set_photo);
		bldr.setMessage(R.string.select_where_you_want_to_get_the_photo_from_);
		final Context cont = ctx;
		bldr.setPositiveButton(R.string.file, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{						
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setType("image/*");
				((Activity) cont).startActivityForResult(pick, 1012); 				
				
			}
			
		});

		// The camera button uses the Context overload of takeAndProcessPhoto, which has the
		// capture written to a new MediaStore entry.
		bldr.setNeutralButton(R.string.camera, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which) 
			{
				takeAndProcessPhoto(cont,contact);
			}			
		});
		
		bldr.setNegativeButton(R.string.cancel, null);
		bldr.show();
		
	}	
	
	/**
	 * Same chooser for a fragment: results return to the fragment, and the camera path uses the
	 * fragment overload, which sets no output URI.
	 */
	public static void setContactPhoto(final SYMBaseFragment baseFragment, final Contact contact) 
	{
		AlertDialog.Builder bldr = new AlertDialog.Builder(baseFragment.getActivity());
		
		bldr.setTitle(R.string.set_photo);
		bldr.setMessage(R.string.select_where_you_want_to_get_the_photo_from_);

		bldr.setPositiveButton(R.string.file, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{						
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setType("image/*");
				baseFragment.startActivityForResult(pick, 1012); 				
				
			}
			
		});

		bldr.setNeutralButton(R.string.camera, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which) 
			{
				takeAndProcessPhoto(baseFragment,contact);
			}			
		});
		
		bldr.setNegativeButton(R.string.cancel, null);
		bldr.show();
		
	}	
	
	/**
	 * Output URI of the last camera capture started with EXTRA_OUTPUT; it is shared by all
	 * callers, so a second capture replaces it before the first result is read.
	 */
	public static Uri mCurrentUriPic = null;

	/**
	 * Host activity used when a fragment is no longer attached; it must be set before any method
	 * takes that branch, or that branch throws a NullPointerException.
	 */
	public static SYMBaseHostActivity associatedActivity = null;
	
	protected static void takeAndProcessPhoto(Context ctx, Contact contact)
	{
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, ctx.getString(R.string.image));
        values.put(MediaStore.Images.Media.DESCRIPTION, ctx.getString(R.string.image_capture_by_camera));
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Inserting an entry with only a title and description reserves a URI, and the camera app
		// writes the full-size image there; the URI is kept statically for the result handler.
		mCurrentUriPic = MainApp.Instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		i.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentUriPic);
		i.putExtra("windroid.extra.SELECTED_PATH", mCurrentUriPic);
		// Any failure, such as no camera app or ctx not being an Activity, is swallowed, and no
		// result arrives.
		try
		{
			((Activity) ctx).startActivityForResult(i, 1013);
		}
		catch(Exception ex)
		{
		}
	}

	public static void takeAndProcessPhotoFromUri(SYMBaseFragment fragment, Contact contact)
	{
        ContentValues values = new ContentValues();
        // A detached fragment has no activity, so the labels come from associatedActivity instead;
        // that branch runs outside the try and throws if associatedActivity is null.
        if(fragment.getActivity()!=null)
        {
        	values.put(MediaStore.Images.Media.TITLE, fragment.getActivity().getString(R.string.image));
        	values.put(MediaStore.Images.Media.DESCRIPTION, fragment.getActivity().getString(R.string.image_capture_by_camera));
        }
        else
        { 
            values.put(MediaStore.Images.Media.TITLE, associatedActivity.getString(R.string.image));
            values.put(MediaStore.Images.Media.DESCRIPTION , associatedActivity.getString(R.string.image_capture_by_camera));
        }
		mCurrentUriPic = MainApp.Instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentUriPic);

		try
		{
			if(fragment.getActivity()!=null)
			{
				fragment.startActivityForResult(i, 1013);
			}
			else
			{
				// The result goes to whichever fragment currently sits in the main pane; if there
				// is none, nothing is started.
				SYMBaseFragment fragment1 = (SYMBaseFragment)associatedActivity.getSupportFragmentManager().findFragmentById(R.id.mainPane);
				if(fragment1!=null)
				{
					fragment1.startActivityForResult(i, 1013);
				}
			}
		}
		catch(Exception ex)
		{
			System.out.print("The error is " + ex.getMessage());
		}
	}

	/**
	 * Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in the result
	 * intent's data extra, not a file.
	 */
	public static void takeAndProcessPhoto(SYMBaseFragment fragment, Contact contact)
	{
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			if(fragment.getActivity()!=null)
			{
				fragment.startActivityForResult(i, 1013);
			}
			else
			{
				SYMBaseFragment fragment1 = (SYMBaseFragment) associatedActivity.getSupportFragmentManager().findFragmentById(R.id.mainPane);
				if (fragment1 != null)
				{
					fragment1.startActivityForResult(i, 1013);
				}
			}
		}
		catch(Exception ex)
		{
			
		}		
	}	
	
	/**
	 * Starts the gallery pick with request code 1012, using the same fallback for a detached
	 * fragment as the camera methods.
	 */
	public static void pickPhoto(SYMBaseFragment fragment)
	{
		try
		{
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			if(fragment.getActivity()!=null)
			{

				fragment.startActivityForResult(pick, 1012);
			}
			else
			{
				SYMBaseFragment fragment1 = (SYMBaseFragment) associatedActivity.getSupportFragmentManager().findFragmentById(R.id.mainPane);
				if (fragment1 != null)
				{
					fragment1.startActivityForResult(pick, 1012);
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Decodes the image down-sampled to about 256 px, hands it to MainApp for the crop screen, and
	 * starts that screen with request code 1014. If decoding fails, the crop screen still starts,
	 * but no new image is handed to MainApp.
	 */
	public static void startCropPhoto(SYMBaseFragment fragment,Uri uri)
	{
		if(uri!=null)
		{
			Intent data = new Intent();
			data.setAction("windroid.CROP_PHOTO");
				
			try
			{
				Bitmap bmp = decodeUri(fragment.getActivity(), uri,256);
			
				MainApp.setImageInToCrop(bmp);
			}
			catch(Exception ex)
			{
				
			}			
			   
			fragment.startActivityForResult(data, 1014);
		}
	}

	/**
	 * Reads the image size first, then decodes with the largest power-of-two sample size that
	 * keeps both sides at or above requiredSize. For 1000x800 and 256, halving once gives 500x400,
	 * and halving again would give 250, which is below 256, so scale is 2 and the result is about
	 * 500x400. The URI is opened twice, once for each pass.
	 */
	public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
			throws FileNotFoundException
	{

		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode returns no bitmap and only fills outWidth
		// and outHeight.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o);

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true)
		{
			if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize)
			{
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o2);
	}	
	
	/**
	 * Same as the URI version, but takes an existing bitmap; a null bitmap starts nothing.
	 */
	public static void startCropPhoto(SYMBaseFragment fagment, Bitmap bmp)
	{
		if(bmp!=null)
		{
			Intent data = new Intent();
			data.setAction("windroid.CROP_PHOTO");
				
			try
			{
				MainApp.setImageInToCrop(bmp);
			}
			catch(Exception ex)
			{
				
			}			
			   
			fagment.startActivityForResult(data, 1014);
		}
	}	
	
	/**
	 * Scales down proportionally so that neither side exceeds MAX_HEIGHT; smaller bitmaps come
	 * back unchanged.
	 */
	public static Bitmap resizeImage(Context ctx, Bitmap bmp, int wd, int ht)
	{
		float xscale = 1;
		float yscale = 1;
		
		if(bmp.getHeight()>MAX_HEIGHT)
		{
			xscale = MAX_HEIGHT/bmp.getHeight(); 
		}
		
		if(bmp.getWidth() > MAX_HEIGHT)
		{
			yscale = MAX_HEIGHT/bmp.getWidth(); 
		}		
		
		float scale = Math.min(xscale, yscale);
		
		if(scale < 1)
		{
			// Create a scaled bitmap
			Bitmap bmpnew = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), 
								(int) (bmp.getHeight() * scale) , true);
			if( bmpnew!=null)										
			{
				bmp = bmpnew;
			}
		} 
		
		return bmp;
	}		
	
	/**
	 * Scales the bitmap toward MAX_HEIGHT, compresses it to JPEG at quality 100 and checks the
	 * Base64 length against 48128 bytes. Under the limit, the JPEG bytes are saved to the contact
	 * when it is non-null, and they are returned decoded and capped again. Over the limit, the
	 * loop retries for up to 11 passes in total, then shows an error and returns null.
	 */
	public static Bitmap resizeAndUsePhoto(Context ctx, Contact contact, Bitmap bmp)
	{
		if(bmp!=null)
		{
			float xscale = 1;
			float yscale = 1;
			if(bmp.getHeight()>MAX_HEIGHT)
			{
				xscale = MAX_HEIGHT/bmp.getHeight(); 
			}
			
			if(bmp.getWidth() > MAX_HEIGHT)
			{
				yscale = MAX_HEIGHT/bmp.getWidth(); 
			}		
			
			float scale = Math.min(xscale, yscale);
			
			// now check whether the encoded photo fits within the size limit
			
			int i=0;
			while(i<=10)
			{
				// Each pass compresses bmp, the bitmap as it was before this pass's scaling. From
				// the second pass on, bmp holds the previous pass's result and scale is 0.9, so
				// each retry shrinks both sides by a further tenth.
				Bitmap bmpnew = bmp;
				// now see what else we can do.. and check the outcome
				if(scale<1)
				{
					bmpnew = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), 
							(int) (bmp.getHeight() * scale) , true);
					if(bmpnew==null)
					{
						UIHelpers.showMessage(ctx.getString(R.string.error), ctx.getString(R.string.unable_to_get_the_scaled_image),ctx);
						return null;
					}
				}
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if(bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos))
				{
					try
					{
						baos.close();
					}
					catch(IOException io)
					{
						// ignored and should never happen
					}
					 				
					byte[] buff = baos.toByteArray();
					
					String base64 = Base64.encode(buff,false);								

					// Example: a 60,000-byte JPEG encodes to about 80,000 Base64 bytes, which is
					// over the limit, so another pass runs.
					if(base64.getBytes().length> 48128)
					{
						// still too large: shrink further, up to 10 more attempts
						bmp = bmpnew;							
						scale = .9f;
						CallLogger.Log("Scaling down image some more, current size is " + base64.getBytes().length + " factor :" + scale);
						i++;
						continue;
					}
					else
					{
						CallLogger.Log("Saving image, current size is " + base64.getBytes().length);
						// save to DB.. 
						if(contact!=null)
							savePhoto(ctx,contact,buff);
						
						// The saved bytes are decoded again so that the returned bitmap matches
						// what was stored.
						Bitmap bm = BitmapFactory.decodeByteArray(buff, 0, buff.length);
						
						return resizePhoto(bm);
					}
				}	
			} // while
		}
		else
		{
			UIHelpers.showMessage(ctx.getString(R.string.error), ctx.getString(R.string.unable_to_get_the_cropped_image),ctx);
			return null;
		}
		UIHelpers.showMessage(ctx.getString(R.string.error), ctx.getString(R.string.unable_to_get_the_scaled_image),ctx);
		return null;
	}	
	
	/**
	 * Writes the photo to the contact, then reuses the same object for a second save; the caller's
	 * Contact is left holding the second record's values.
	 */
	public static void savePhoto(Context ctx, Contact contact, byte[] byteArray) 
	{
		
		SQLiteDatabase db = BaseServiceProvider.getDatabase(ctx, false); 
		try
		{
			String error = "";
			contact.Photo = byteArray;
			contact.save(db, error);

			// save a second, new record of the contact carrying the photo
			contact.Operation = 4;
			contact._id=-1;
			contact.OriginalContactID = contact.ContactID;
			contact.PhoneBookID = contact.PhoneBookID;
			contact.OriginalContactChangeKey = contact.ContactChangeKey;
			// A ContactID taken from the current time in milliseconds gives the second record its
			// own ID, while the previous IDs stay in the Original fields.
			contact.ContactID = "" + Calendar.getInstance().getTime().getTime();
			
			contact.Direction = 2;
			contact.Status = 2;
			contact.Photo = byteArray;
			
			contact.save(db, error);
			
			// Starts only after both saves succeed; on any exception the stack trace is printed
			// and the refresh is skipped.
			StartupReceiver.startRefreshing(ctx, null, true, false, false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	} 	
	
	public static Bitmap resizePhoto(Bitmap bmp)
	{
    	return resizePhoto(bmp,MAX_HEIGHT,MAX_HEIGHT);
	}
	
	/**
	 * Scales down proportionally to fit width by height. The input is returned unchanged when it
	 * already fits, and it is also returned, null included, when scaling throws.
	 */
	public static Bitmap resizePhoto(Bitmap bmp, float width, float height)
	{
    	float xscale = 1;
		float yscale = 1;
		try
		{
			if(bmp.getHeight()>height)
			{
				xscale = height/bmp.getHeight();
			}
			if(bmp.getWidth() > width)
			{
				yscale = width/bmp.getWidth();
			}
			float scale = Math.min(xscale, yscale);
			if (scale < 1)
			{
				// Create a scaled bitmap
				return Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);
			} 
		}
		catch(Exception ex)
		{
			CallLogger.Log("Exception resizing bitmap",ex);
		}
		return bmp;		
	}	
}
