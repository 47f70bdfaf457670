/*
 * Lets the user build a list of files to attach. The list starts from the newline-separated paths
 * held in a static string, and files can be added from a file picker, the system content chooser
 * or the image gallery. Each picker result arrives in onActivityResult, which copies or re-encodes
 * content into app-private storage when needed, checks a 20 MB per-file limit and a policy total,
 * and appends the path to the static string. onResume then turns any new paths in that string into
 * list rows. The select button rebuilds the string from the list and finishes with RESULT_OK.
 */
package com.fennolix.nitroid;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.fennolix.data.appobjects.AttachmentInfo;
import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.ContactPhotoHelper;
import com.fennolix.nitroid.helpers.FileType;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class AddAttachments extends ViewAttachments {
	
	/**
	 * Newline-separated absolute paths; being static, it outlives this activity and is how the
	 * chosen paths reach the caller after RESULT_OK. Null and empty both mean nothing is selected.
	 */
	public static String  	mSelectedAttachments = null;
	
	@Override
	public void onCreate(Bundle SavedInstanceState)
	{
		super.onCreate(SavedInstanceState);
		// Set after super.onCreate so the inherited add-mode flag is on for this screen.
		mbAddMode = true;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}		
	
	@Override
	public void onResume()
	{
		super.onResume();
		ImageButton btn;
		
	    // The warning shows when at least one listed attachment has no local copy (cachedPath
	    // null); such rows are also left out of the result string.
	    boolean bUncachedMessages = false;
	    for (int i =0;i<mAttachmentList.getCount();i++){
	    	AttachmentInfo si = mAttachmentList.getItem(i);
	    	if (si.cachedPath==null){
	    		bUncachedMessages=true;
	    		break;
	    	}
	    }
	    findViewById(R.id.originalMsgWarning).setVisibility(bUncachedMessages?View.VISIBLE:View.GONE);
		
		//add the attachments already selected
		if (mSelectedAttachments!=null && mSelectedAttachments.length()>0){
			String[] atts = mSelectedAttachments.split("\n");
			if (atts!=null && atts.length!=0){
				for (int att = 0 ; att < atts.length ;att++){
					// Empty segments, such as one from a leading newline, are skipped.
					if (atts[att].length()==0)
						continue;
					boolean bDup =false;
					for (int i =0;i<mAttachmentList.getCount();i++){
						AttachmentInfo si = mAttachmentList.getItem(i);
						if (si.cachedPath!=null && si.cachedPath.equals(atts[att])){
							bDup=true;
							break;
						}
					}
					if (bDup==false){
							try{
							File fl = new File(atts[att]);
							// Paths whose file no longer exists are dropped without a message; an
							// exception for one path only skips that path.
							if (fl.exists()){
								AttachmentInfo ai = new AttachmentInfo();
								ai.AttachmentName = fl.getName();
								ai.cachedPath = atts[att];
								ai.AttachmentUniqueName = fl.getName();
								ai.statusString = getString(R.string.selected_) +FileType.formatFileSize(fl.length());
								ai.isDownloaded = true;
								FileType ft = FileType.getFileType(ai.AttachmentName);
								if (ft!=null){
									ai.IconResource = ft.Icon;
								}
								mAttachmentList.add(ai);
							}
						}catch(Exception e){}
					}
				}
			}
		  
		}	
		findViewById(R.id.llBottomBar).setVisibility(View.VISIBLE);
		btn = (ImageButton)findViewById(R.id.btnAttsSelect);
		btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The string is rebuilt from the current rows, so removals made on this screen are
				// what the caller reads.
				mSelectedAttachments = getAttachmentListString();
				setResult(RESULT_OK);
				finish();
			}
		});
		
		btn = (ImageButton)findViewById(R.id.btnAddCloud);
		btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				addCloud();
			}
		});
		
		btn = (ImageButton)findViewById(R.id.btnFileAdd);
		btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				pickAttachment();
			}
		});
		btn = (ImageButton)findViewById(R.id.btnImageAdd);
		btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				pickAttachmentImage();
			}
		});
		btn = (ImageButton)findViewById(R.id.btnAttsCancel);
		btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
	}
	protected void addCloud(){
		try{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		    // Any MIME type is accepted; the chosen content URI comes back under request code 1022
		    // and is copied locally by getRealPath. Exceptions here, such as no activity handling
		    // the intent, are swallowed.
		    intent.setType("*/*");		    
		    startActivityForResult(intent, 1022);
		}catch(Exception e){}		
	}
	protected void pickAttachmentImage(){
	    // The picked image comes back under 1023 and is scaled and re-encoded as JPEG.
	    Intent i = new Intent(Intent.ACTION_PICK);
	    i.setType("image/*");
	    startActivityForResult(i, 1023);
	}
	
	//returns the string representatin of the attachment list 
	protected String getAttachmentListString(){
		// Resets the static string and rebuilds it from rows that have a cachedPath. The separator
		// depends on the row index, not on what was already written, so rows [null, a] give "\na",
		// whose empty first segment onResume skips.
		mSelectedAttachments="";		
		for (int i =0;i<mAttachmentList.getCount();i++){
			AttachmentInfo si = mAttachmentList.getItem(i);
			if (si.cachedPath!=null){
				if (i>0){
					mSelectedAttachments+="\n";
				}			
				mSelectedAttachments+=si.cachedPath;
			}
		}
		
		return mSelectedAttachments;
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu){
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.addattachments, menu);

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  if (super.onOptionsItemSelected(item))
		  return true;
	 	// Clearing the list here also empties mSelectedAttachments, so the cleared paths stay
	 	// gone on the next onResume.
	 	if (item.getItemId()==R.id.mnuAttachmentNew){
			pickAttachment();
		}else if (item.getItemId()==R.id.mnuAttachmentsClear){
			mAttachmentList.clear();
			mSelectedAttachments="";
		}

	    return true;
	}
	
	/**
	 * Launches the app's file picker by a custom action, asking for a file rather than a folder
	 * and starting at the picker's current path; the result comes back under 1008 as an extra.
	 */
	private void pickAttachment(){
		Intent data = new Intent();
		data.addCategory(Intent.CATEGORY_DEFAULT);
		data.putExtra("windroid.extra.PICK_FOLDER", false);
		data.putExtra("windroid.extra.START_PATH",FilePicker.getCurrentPath());
		data.setAction("windroid.PICK_FILE");
		startActivityForResult(data,1008);
	}

    /**
     * Returns the part after the last '/', e.g. "docs/a.pdf" gives "a.pdf"; null, empty or
     * slash-free input comes back unchanged.
     */
    protected static String getFileNameComponent(String s){
    try{
	    	if (!StoopidHelpers.isNullOrEmpty(s)){
	    		int ndx = s.lastIndexOf('/');
	    		if (ndx>=0) return s.substring(ndx+1);
	    	}
    }catch(Exception e){}
	return s;
    }
	/**
	 * Copies the content behind a URI into app-private file storage and returns the copy's
	 * absolute path, or null if any step throws.
	 */
	protected String getRealPath(Uri spath){
		try{
			InputStream strm = getContentResolver().openInputStream(spath);		
			String fname=getFileNameComponent(spath.getLastPathSegment());
			String orgfname=getFileNameComponent(spath.getLastPathSegment());
			File fl = null;
			int iCurr=1;
			String absolutePath = MainApp.Instance.getFileStreamPath(fname).getAbsolutePath();
		
			// find a file name that is not taken yet
		    do{
		    	fl = new File(absolutePath);
		    	if (fl.exists()==false)
		    	{
		    		break;
		    	}
		    	// Numbered names are always built from the original name, so "a.pdf" tries
		    	// "a(1).pdf", then "a(2).pdf". The number is inserted before every dot, and a name
		    	// without a dot becomes "a(1)".
		    	if (orgfname.contains(".")){
		    		 
		    		fname = orgfname.replace(".", "("+iCurr+").");
		    	}else{
		    		fname = orgfname+"("+iCurr+")";
		    	}
		    	iCurr++;
		    	absolutePath = MainApp.Instance.getFileStreamPath(fname).getAbsolutePath();
		    }while(true);
		    
		    FileOutputStream fos;

			// Mode 0 is private mode; the loop above picked an unused name, so no existing file is
			// overwritten.
			fos = MainApp.Instance.openFileOutput(fname,0);
			byte[] buff = new byte[8192];
			int nread;
			// Copies in 8 KB chunks until read reports end of stream.
			while ((nread=strm.read(buff))>0){
				fos.write(buff, 0, nread);
			}
			fos.close();
			strm.close();
			return absolutePath;		
		}catch(Exception e){
			CallLogger.Log("Exception copying file from uri", e);
		}
		return null;
	}
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);		
		try{
		  // Holds the local path produced by whichever branch matched; null means nothing is
		  // added.
		  String selFolder=null;
		  if (reqCode==1022){
			    if (resCode==RESULT_OK && data!=null && data.getData() !=null){
		            selFolder = getRealPath(data.getData());   
		        }
		  }else if (reqCode==1023){
		    	Uri selectedImage = data.getData();    	
		    	
		    	// Scaled by the helper with 2000 as its size argument, then saved as JPEG at
		    	// quality 50 under a name made from the current time in milliseconds plus ".jpg".
		    	Bitmap smallbmp = StoopidHelpers.getScaledDownBitmap(2000, getContentResolver(),selectedImage);
		    	String fname=Calendar.getInstance().getTime().getTime()+".jpg";
		    	selFolder = MainApp.Instance.getFileStreamPath(fname).getAbsolutePath();
		    	FileOutputStream fos;
					fos = MainApp.Instance.openFileOutput(fname,0);
					if (smallbmp!=null && smallbmp.compress(CompressFormat.JPEG, 50, fos))
				    {
			            try {
			                fos.close();
			            } catch (IOException e) {}
				    }
		  }else if (reqCode==1020){
			    // Resolves the content URI to a file path through the media DATA column.
			    Cursor curs = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			    if (curs!=null){
					try{
				        if (curs.moveToFirst())
			    	    {
			    	    	selFolder = curs.getString(0);
			    	    	curs.close();
			    	    	curs=null;
			    	    	//resize the image now to 1024 if the image is larger
				    	    Bitmap bmp = BitmapFactory.decodeFile(selFolder);
				    	    int wd = bmp.getWidth();
				    	    int ht = bmp.getHeight();
				    	    // Scales so the longer side becomes 1024: a 4000x3000 image gives
				    	    // factor 0.256 and a 1024x768 result. Images 1024 or smaller get a
				    	    // factor of 1 or more and are only re-encoded.
				    	    float factor = (float)1024 / (float)Math.max(wd, ht);
				    	    Bitmap smallbmp = bmp;
				    	    if (factor<1){
				    	    	smallbmp = ContactPhotoHelper.resizePhoto(bmp,wd*factor,ht*factor);
				    	    	               
				    	    }
				    	    File fl = new File (selFolder);
				    	    // The re-encoded copy keeps the original file name but lives in
				    	    // app-private storage, and that path is what gets added.
				    	    selFolder = MainApp.Instance.getFileStreamPath(fl.getName()).getAbsolutePath();
				    	    FileOutputStream fos = MainApp.Instance.openFileOutput(fl.getName(),0);
						    if (smallbmp.compress(CompressFormat.JPEG, 50, fos))
						    {
					            try {
					                fos.close();
					            } catch (IOException e) {}
						    }
			    	    	
			    	    }
					}catch(Exception e){}
		    	    finally{
		    	    	if (curs!=null)
		    	    		curs.close();
		    	    }
			    }
		  }else if (reqCode==1008){
			    // The absolute path chosen in the app's file picker.
			    selFolder = data.getStringExtra("windroid.extra.SELECTED_PATH");
		  }else{
			    return;
		  }
	   	  if (selFolder!=null){
	   		  try{
	   			  File fl = new File(selFolder);
	   			  // Per-file cap of 20 MB (20,971,520 bytes); a larger file is rejected with a
	   			  // message and nothing is added.
	   			  if (fl.length()>(20*1024*1024)){
	   				  UIHelpers.showMessage(getString(R.string.error), getString(R.string.attachment_size_is_limited_to_20_mb), this);
	   				  return;
	   			  }
	   			  //check the total size of all attachments against the policy limit
	   			  ArrayList<String> fls = new ArrayList<String>();
	   			  fls.add(selFolder);
	   			  for (int i =0;i<mAttachmentList.getCount();i++){
	   				 AttachmentInfo si = mAttachmentList.getItem(i);
	   				 if (si.cachedPath!=null)
	   					 fls.add(si.cachedPath);
	   			  }
	   			  // The new file and every listed local file are summed. The limit is shown in KB,
	   			  // e.g. a policy of 10,485,760 bytes reads as 10240.
	   			  if (maxAttachmentSizeExceeded(fls)){
	   				 UIHelpers.showMessage(getString(R.string.error), String.format(getString(R.string.the_total_size_of_all_attachments_cannot_exceed_dkb), (int)(PolicyManager.polMaxAttachmentSize()/1024)), this);
		   			 return;
		   		  }
	   		
	   		  }catch(Exception e){return;}
			  boolean bDup=false;
			  for (int i =0;i<mAttachmentList.getCount();i++){
				AttachmentInfo si = mAttachmentList.getItem(i);
				// A path already present as a row is not appended again.
				if (si.cachedPath!=null && si.cachedPath.equals(selFolder)){
					bDup=true;
					break;
				}
			}
			
			if (bDup==false){
				try{
					// Only the static string is updated here; onResume, which runs after
					// onActivityResult returns, turns the new path into a row.
					if ( mSelectedAttachments==null)
						mSelectedAttachments ="";
					if (mSelectedAttachments.length()>0)
						mSelectedAttachments +="\n";
					mSelectedAttachments += selFolder;
					return;
				}catch(Exception e){}
			}						
	   	  }
	  	}catch(Exception e){
		    //nothng to do here really
		}		
	}
	
	/**
	 * Returns true when the summed byte length of the given paths is above the policy limit; a
	 * limit of zero or less means no limit. A missing file adds 0, as File.length returns 0 for
	 * it.
	 */
	private boolean maxAttachmentSizeExceeded(ArrayList<String> fls){
		//get the max size of all the attachments in this message
		int max =  PolicyManager.polMaxAttachmentSize();
		if (max>0){
			long lSize=0;
			for (int i =0;i<fls.size();i++){
				try{
					File fl = new File(fls.get(i));
					lSize+=fl.length(); 
				}catch(Exception e){}
			}
			return lSize>max;
		}
		return false;
	}
	
	@Override
	protected void onContextMenuRequested(Menu mnu,int pos, long itemid){
		// Discard items are offered only outside the lite license; their string resource IDs
		// double as item IDs, which onContextItemSelected compares against.
		if (LicenseHelpers.IsLite()==false){
			mnu.add(0,R.string.cmenu_attachment_discard,1,R.string.cmenu_attachment_discard);
			mnu.add(0,R.string.cmenu_attachment_discard_all,2,R.string.cmenu_attachment_discard_all);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
				
    	try{
    	  
	    	  //handle any attachment specific stuff
	    	  AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    	  if (item.getItemId() == R.string.cmenu_attachment_discard){
	    		  	AttachmentInfo si = (AttachmentInfo)mAttachmentList.getItem(acmi.position);
					mAttachmentList.remove(si);
					// Rebuilds the static string so the removed path is not re-added from it on
					// the next onResume.
					getAttachmentListString();
		      }else if (item.getItemId() == (R.string.cmenu_attachment_discard_all)){
		    	  mAttachmentList.clear();
		    	  mSelectedAttachments="";		    	  
		      }
	    	 
    	}catch(Exception e){
    		
    	}
		// Consumes the event in every case, including when the menu info cast or lookup throws.
		return true;    	
	}	


}
