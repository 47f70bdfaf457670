/*
 * Fills a contact's avatar views in the background. doInBackground looks up the contact by the id
 * given to the constructor and decodes and rounds its photo. onPostExecute then shows either the
 * photo, the initials, or a default icon. Two static maps are shared by all instances and keyed by
 * that id: soft-referenced bitmaps and cached initials. Successful loads are added to the bitmap
 * map, and clear() empties both maps.
 */
package com.fennolix.nitroid.sym.utiity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.fennolix.data.appobjects.Contact;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.utiity.uiview.SYMRobotoTextView;
import com.fennolix.servicemanager.BaseServiceProvider;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SYMShowContactImageTask extends AsyncTask<ImageView, Void, Bitmap> {
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure. getImage removes
	 * entries whose bitmap has been reclaimed.
	 */
	protected static HashMap<String,SoftReference<Bitmap>> mImageMap = new HashMap<String,SoftReference<Bitmap>>();
	protected static HashMap<String,String> mInitialMap = new HashMap<String,String>();
	protected static Bitmap mBlankImage = null;
	protected Activity parentActivity;
	protected String mID = "";
	protected ImageView iv = null;
	protected SYMRobotoTextView contactInitialsTV = null;
	protected String contactInitials = "";

	/**
	 * The view actually used for display is the first argument passed to execute, because
	 * doInBackground overwrites iv with it.
	 */
	public SYMShowContactImageTask(Activity parent,SYMRobotoTextView tv,ImageView vw,String id,String initials) {
		this.contactInitialsTV = tv;
		this.iv = vw;
		this.mID = id;
		this.contactInitials = initials;
		parentActivity = parent;
	}
	
	public static void populateImage(String tag,Bitmap img) {
			mImageMap.put(tag, new SoftReference<Bitmap>(img));
	}
	
	public static void clear() {
		mImageMap.clear();
		mInitialMap.clear();
	}
	 
	/**
	 * Returns null when the tag has no entry, or when its bitmap was reclaimed. A reclaimed entry
	 * is removed, so isKeyInCache then reports false for it unless initials are cached under the
	 * same key.
	 */
	public static Bitmap getImage(String tag) {
		try {
			SoftReference<Bitmap> drw = mImageMap.get(tag);
	         if(drw != null)
	         {
	        	 Bitmap d = drw.get();
	        	 if (d != null) {
	        		 return d;
	        	 } else {
	        		 mImageMap.remove(tag);
	        	 }
	         }
		}
	   	catch(Exception ex) {
	   		
	   	}
	   		return null;
	   }

	/**
	 * Runs on the UI thread. With a bitmap, it shows the image, hides and empties the initials
	 * view, and caches the bitmap under mID. Otherwise, non-blank initials are shown trimmed, so "
	 * JD " becomes "JD". Blank or null initials fall back to the contact-select icon, which is set
	 * as the background.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		
		if(result!=null) {
			iv.setImageBitmap(result);
			iv.refreshDrawableState();
			contactInitialsTV.setVisibility(View.GONE);
			contactInitialsTV.setText("");
			iv.setVisibility(View.VISIBLE);
			populateImage(mID,result);
			
		}else {			
			if(contactInitials!=null && contactInitials.trim().length()>0) {
				contactInitialsTV.setText(contactInitials.trim());
				contactInitialsTV.setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);
			}else {
				contactInitialsTV.setVisibility(View.GONE);
				contactInitialsTV.setText("");
				iv.setVisibility(View.VISIBLE);
				iv.setBackground(parentActivity.getResources().getDrawable(R.drawable.icon_contact_select));
			}
		}
	}

	/**
	 * Looks up the contact whose email equals mID and decodes its Photo bytes. Any Throwable, a
	 * missing contact, empty bytes or undecodable data all give null, which onPostExecute turns
	 * into the initials or the icon. If the circular conversion returns null, the square bitmap is
	 * kept.
	 */
	@Override
	protected synchronized Bitmap doInBackground(ImageView... params) {
		iv = params[0];
		Bitmap image = null;
		try {
			SQLiteDatabase db = BaseServiceProvider.getAppDatabase();
			Contact ct = Contact.getContactForEmail(db, mID);
			if(ct!=null){
				if(ct.Photo!=null && ct.Photo.length>0) {
					Bitmap bm = BitmapFactory.decodeByteArray(ct.Photo,0,ct.Photo.length);
					if(bm!=null)
					{
						Bitmap circbm = StoopidHelpers.getCircularBitmap(bm);
						if(circbm!=null) bm = circbm;
						image = bm;
					}
				}
			}
		}catch(Throwable th) {
			
		}
		return image;
	}
	
	
	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public static String getInitialsFromCache(String key) {
		if(mInitialMap.containsKey(key)) {
			return mInitialMap.get(key);
		}
		
		return null;
	}
	
	public static void populateInitalsForContactinCache(String key,String initials) {
			mInitialMap.put(key, initials);
	}
	
	/**
	 * True if either map holds the key. This includes image entries whose bitmap was reclaimed but
	 * has not yet been removed by getImage.
	 */
	public static boolean isKeyInCache(String key) {
		return (mImageMap.containsKey(key) || mInitialMap.containsKey(key));
	}
}
