/*
 * Shows a form definition as an interactive screen, reading it from a stored form ID, a local file
 * or a remote URL in the launch intent. Parsing runs on a worker thread, which stores the result
 * with setForm and posts onFormDefinitionLoaded back to the UI thread. That method builds a
 * FormRuntime into two layouts, and the runtime calls onComplete or onCancel when the form ends. A
 * static picture-control reference connects setPicChooser to onActivityResult, where the returned
 * bitmap is scaled down and handed to that control. A menu item imports the intent's form content
 * into stored forms on a worker thread.
 */
package com.fennolix.nitroid.acquisync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennolix.data.appobjects.FormDefinitionInfo;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.BaseActivity;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.acquisync.forms.FormDefinition;
import com.fennolix.nitroid.acquisync.forms.FormFactory;
import com.fennolix.nitroid.acquisync.forms.FormRuntime;
import com.fennolix.nitroid.acquisync.forms.ICompletionHandler;
import com.fennolix.nitroid.acquisync.forms.ctrlPicture;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class FormView extends BaseActivity implements ICompletionHandler {

	/**
	 * Static, so it outlives this instance; onSaveInstanceState copies the definition here instead
	 * of into the Bundle, and onRestoreInstanceState copies it back.
	 */
	private static FormDefinition mSavedFormDefinition = null;
	private FormDefinition mFormDefinition = null;
	private FormRuntime    mRuntime = null;
	
	/**
	 * Shared by all instances; setPicChooser sets it, processBitmap reads it without a null check
	 * and then clears it.
	 */
	protected static ctrlPicture mCurrentPicture = null;
	
	/**
	 * Called from the loading thread; the posted onFormDefinitionLoaded later reads the field on
	 * the UI thread.
	 */
	public void setForm(FormDefinition fdef){
		mFormDefinition = fdef;
	}

	@Override
	protected void doOnCreate() {		
	}
	
	@Override
	protected void initTheme(){
		UIHelpers.initTheme(this,true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.form_holder);
		
		if(mFormDefinition==null){
			this.processFormTemplate(this.getIntent());
		}
	}
	private void processFormTemplate(Intent data)
	{
		try{

			InputStreamReader isr = null;
			
				// are we looking for an internal form?? 
				int formid = data.getIntExtra("windroid.extra.FORM_ID", -1 );
			
				FormDefinitionInfo fdi = null;
				// The default of -1 means no ID extra was given, so only non-negative IDs are
				// looked up.
				if(formid>= 0){
					fdi = new FormDefinitionInfo();
					// A null lookup result sends control to the file/URL branch below.
					fdi = fdi.getFormForID(formid);
				}
				if(fdi!=null){
					// load the actual form					
					String sForm =  fdi.FormBody;
					
					// getBytes and the reader both use the platform default charset, so the text
					// round-trips.
					ByteArrayInputStream bais = new ByteArrayInputStream(sForm.getBytes());
					isr = new InputStreamReader(bais);	
				}
				else{
				
					// For any other scheme isr stays null and the thread opens the data string as
					// a URL; a null scheme throws here and is reported by the outer catch.
					if(data.getScheme().equalsIgnoreCase("file")){
						isr = new InputStreamReader(new java.io.FileInputStream(data.getData().getPath()));
					}
					// a remote form is opened on the loading thread below
			}
			
			
			// Created on the UI thread, so its posts run on the UI thread.
			final Handler uiThreadCallback = new Handler();
			
			final Runnable runInUIThread = new Runnable() {
				public void run() {
					onFormDefinitionLoaded();
				}
			};
			
			final InputStreamReader reader = isr;
			final String sUrl = data.getDataString();
			
		    new Thread() {
		        public void run() {
		        	try{
		        		InputStreamReader isr = reader;
		        		// A null reader means neither a stored form nor a file matched.
		        		if(isr==null){
							URL url = new URL(sUrl); 
							URLConnection urlConnection = url.openConnection();
							InputStream in = new BufferedInputStream(urlConnection.getInputStream());
							isr = new InputStreamReader(in);
		        		}
						FormDefinition fdef = FormFactory.processStream(isr);				
						// A null parse result ends the thread quietly, with nothing posted.
						if(fdef!=null){
							setForm(fdef);
							uiThreadCallback.post(runInUIThread);
						}
		        	}
		        	catch(final Exception e){
		        		// Toasts must be shown from the UI thread, so the error is posted through
		        		// the handler.
		        		uiThreadCallback.post(new Runnable() {
		        			public void run() {
		        				Toast.makeText(FormView.this, getString(R.string.error_) + e.getMessage(), Toast.LENGTH_SHORT).show();
		        			}
		        		});
		        	}
		        }
		    }.start();
		}
		catch(Exception e){				
			Toast.makeText(this, getString(R.string.error_) + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void onFormDefinitionLoaded(){
		if(mFormDefinition == null){
			CallLogger.Log("No Form definition");
			return;
		}
		if(!mFormDefinition.isValid()){
			CallLogger.Log("Invalid Form definition");	
			return;
		}

		// The account email is passed, or an empty string when no account parameters are set.
		mRuntime = new FormRuntime(mFormDefinition, this, 
				mAccountParams !=null ? mAccountParams.EmailAddress : "",  this);
		
		final LinearLayout ll = (LinearLayout) findViewById(R.id.layScreenHolder);
		final LinearLayout llNav = (LinearLayout) findViewById(R.id.layNavHolder);

		if(ll==null || llNav==null){
			CallLogger.Log("Unable to find screen areas");
			return;
		}
		ll.setTag(this);

		// Hides the soft keyboard before the form view is built.
		InputMethodManager imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(ll.getApplicationWindowToken(),
				0);
		
		mRuntime.initView(ll, llNav);
		
		// Drops any picture control left over from an earlier form.
		mCurrentPicture = null;
		
	}

	/**
	 * Hands this activity's mRuntime, not the argument, to the confirmation screen through a
	 * static setter before starting it by action name.
	 */
	public void onComplete(FormRuntime runtime) {
		
		mFormDefinition = null;
		FormMailConfirmation.setRuntime(mRuntime);
		startActivity(new Intent("windroid.FORM_CONFIRM"));
		finish();
	}


	@Override
	public void onDestroy(){
		mFormDefinition = null;
		super.onDestroy();
	}

	@Override
	public void onCancel(FormRuntime formRuntime) {
		mFormDefinition = null;
		this.finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// save the form definition.
		mSavedFormDefinition = mFormDefinition;
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		// restore the form definition.
		mFormDefinition = mSavedFormDefinition;
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the view from the restored definition.
		onFormDefinitionLoaded();
	}
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    try{
	    	// load the picked picture file.
	    	if(requestCode == 1012){
	    	    String sfile;
				Cursor curs = getContentResolver().query(data.getData(), new String[]{ MediaStore.Images.Media.DATA }, null, null, null);
	    	    try {
	    	    	   // On a missing or empty cursor it returns early, and mCurrentPicture stays
	    	    	   // set.
	    	    	   if (curs==null || !curs.moveToFirst())  return;
	    	    	   sfile = curs.getString(0);
	    	    	} 
	    	    finally {
	    	    	   if(curs!=null) curs.close();
	    	    }
		    	curs = null;
	    	    Bitmap bmp = BitmapFactory.decodeFile(sfile);
	    	    processBitmap(bmp);
	    	}
	    	else if (requestCode == 1013) {
	    	  	
	    	    // Request 1013 reads the URI that ContactPhotoHelper stored statically, clearing
	    	    // it first so it is used once.
	    	    Uri buri = ContactPhotoHelper.mCurrentUriPic;
	    	    ContactPhotoHelper.mCurrentUriPic = null;
	    		
	    	    Bitmap bmp;
	    	    bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), buri);

	    	    // delete the URI we created.
	    	    MainApp.Instance.getContentResolver().delete(buri, null, null);
	    	    this.processBitmap(bmp);
	    	 }
	    }
    	catch(Exception e){}
	    }

		private void processBitmap(Bitmap bmp) {
			// dimension is max.
			
			int wd = bmp.getWidth();
			int ht = bmp.getHeight();
			// The longer side is fitted to the control's dimension.
			int dim = Math.max(wd, ht);
			float dimension = mCurrentPicture.getDimension();
			
			// Example: a 2000x1500 bitmap with dimension 500 gives factor 0.25 and is resized to
			// 500x375; 400x300 gives 1.25 and is used as is, so images are never enlarged.
			float factor = dimension/((float)dim);
			if(factor < 1.0){
				Bitmap smallbmp = ContactPhotoHelper.resizePhoto(bmp, wd*factor, ht*factor);
				mCurrentPicture.updateImage( smallbmp);
			}
			else{
				mCurrentPicture.updateImage( bmp);
			}
			// Cleared so each picture result needs a fresh setPicChooser call.
			mCurrentPicture = null;	
			
		}
		public static void setPicChooser(ctrlPicture currPic){
			mCurrentPicture  = currPic;
		}
		
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.formview, menu);
			return true;
		}
		
		public boolean onOptionsItemSelected(MenuItem item) {
			if(super.onOptionsItemSelected(item)){
				return true;
			}
			switch (item.getItemId()) {
			case R.id.mnuFormImport:
				// the form may be remote, so it is read off the UI thread
				new Thread() {
					public void run() {
						importForm();
					}
				}.start();
				break;
			}
			// Returns true for every item, handled or not.
			return true;
		}

		/**
		 * Re-reads the launch intent's file or URL, not the stored form, and passes the text to
		 * FormDefinitionInfo.importForm, which appends its errors to sbErr.
		 */
		private void importForm() {

			boolean bdone = false;
			StringBuilder sbErr = new StringBuilder();
			try {
				// Handle The File Import

				Intent data = getIntent();

				InputStreamReader isr;

				if (data.getScheme().equalsIgnoreCase("file")) {
					isr = new java.io.InputStreamReader(
							new java.io.FileInputStream(data.getData()
									.getPath()));
				} else {
					URL url = new URL(data.getDataString());
					URLConnection urlConnection = url.openConnection();
					InputStream in = new BufferedInputStream(urlConnection
							.getInputStream());
					isr = new java.io.InputStreamReader(in);
				}

				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				while (true) {
					String s = br.readLine();
					if (s == null)
						break;
					sb.append(s);
					// readLine strips line endings, so each line, the last included, gets a
					// newline appended.
					sb.append("\n");
				}

				String content = sb.toString();

				if (FormDefinitionInfo.importForm(content, sbErr))
					bdone = true;

			} catch (Exception e) {
				sbErr.append(e.getMessage());
			}

			String msg = this.getString(R.string.form_imported);
			if (!bdone)
				msg = this.getString(R.string.error_importing_form_) + sbErr.toString();
			final String fmsg = msg;
			// This runs on the worker thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast tst = Toast.makeText(FormView.this, fmsg, Toast.LENGTH_SHORT);
					tst.show();
				}
			});
		
		}

}
