package com.fennolix.nitroid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolix.attachments.DownloadStatus;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.HTTPHelper;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;

public class GetUpdates extends BaseActivity {

    /**
     * Drives updateUI: each state decides which buttons, status text and progress block are shown.
     */
    enum STATES {
        INITIAL,
        CHECKING,
        AVAILABLE,
        NOT_AVAILABLE,
        DOWNLOADING,
        DOWNLOAD_FAILED,
        DOWNLOADED,
        INSTALLING,
        COMPLETE

    }

    /**
     * Built while the activity is created, so it is bound to the UI thread; the worker threads
     * post UIUpdaterThread here so that updateUI never touches views off that thread.
     */
    Handler uiThreadCallback = new Handler(); 
	final Runnable UIUpdaterThread = new Runnable() {
			public void run() {
				updateUI();
			}
		};
    
    @Override
    protected void doOnCreate(){
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	StoopidHelpers.setContentViewWithCatch(this, R.layout.getupdates);
    }
    
    
    protected STATES mState = STATES.INITIAL;
    protected String Status = "";
    protected String Message = "";
    protected int mPercent = 0;
    
    protected String mUpdateLink = null;
    protected String mUpdateVersion = null;
    protected String mUpdateVersionCode = null;
    
    protected String mUpdateInfoLink = null;
    
    /**
     * Redraws from mState, Status and Message. All three buttons are hidden first and each state
     * turns back on only what it needs, so a button never stays visible from an earlier state.
     */
    protected void updateUI(){
    	
    	// get the controls for later...
    	Button btnCheck = (Button)findViewById(R.id.btnCheckUpdate);
    	Button btnGet = (Button)findViewById(R.id.btnDownloadUpdate);
    	Button btnInfo = (Button)findViewById(R.id.btnMoreInfo);
    	View block = findViewById(R.id.ProgressBlock);
    	TextView tvstat = (TextView)findViewById(R.id.txtUpdateStatus);
    	TextView tvprog = (TextView)findViewById(R.id.txtUpdateProgress);
    	
		tvstat.setText(Status);
		tvprog.setText(Message);
    	
		// make all the controls go away, we'll turn them back on...
    	btnCheck.setVisibility(View.GONE);
    	btnGet.setVisibility(View.GONE);
    	btnInfo.setVisibility(View.GONE);
    	
    	switch(mState){
    	case INITIAL:
    		block.setVisibility(View.GONE);
    		btnCheck.setVisibility(View.VISIBLE);
    		break;
    		
    	case CHECKING:
    		tvstat.setVisibility(View.VISIBLE);
    		block.setVisibility(View.GONE);
    		break;
    	case AVAILABLE:
    		btnGet.setVisibility(View.VISIBLE);
    		tvstat.setVisibility(View.VISIBLE);
    		tvstat.setTextColor(Color.GREEN);
    		block.setVisibility(View.GONE);
    		if(!StoopidHelpers.isNullOrEmpty(mUpdateInfoLink))
    			btnInfo.setVisibility(View.VISIBLE);
    		
    		break;
    		
    	case NOT_AVAILABLE:
    		tvstat.setVisibility(View.VISIBLE);
    		tvstat.setTextColor(Color.RED);
    		block.setVisibility(View.GONE);
    		break;
    		
    	case DOWNLOAD_FAILED:
    		tvstat.setVisibility(View.VISIBLE);
    		tvstat.setTextColor(Color.RED);
    		block.setVisibility(View.GONE);
    		break;
    		
    	case DOWNLOADING:
    		block.setVisibility(View.VISIBLE);
    		break;
    		
    	// The download button comes back here so a second tap can relaunch the installer on the
    	// file already saved.
    	case DOWNLOADED:
    		btnGet.setVisibility(View.VISIBLE);
    		block.setVisibility(View.GONE);
    		break;
    		
    	case INSTALLING:
    		block.setVisibility(View.GONE);
    		break;
    	case COMPLETE:
    		block.setVisibility(View.GONE);
    		break;
    		
    	}
    }
    
    @Override
    public void onStart(){

    	super.onStart();
    	
        // set up events for all three buttons...
    	Button btnCheck = (Button)findViewById(R.id.btnCheckUpdate);
	    btnCheck.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				startUpdateCheck();
			}
		});
	    
	    Button btnInstall = (Button)findViewById(R.id.btnDownloadUpdate);
	    btnInstall.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				// download has either failed or has partially succeeded
				// check and see if the file was downloaded
				String dldPath = getDownloadPath().replace(".tmp",".apk");
				File fld = new File(dldPath);
				
				// if we downloaded it, just install it again
				if(mState==STATES.DOWNLOADED && fld.exists()){
					CallLogger.Log("Re-Launching installation");
					runInstallation(dldPath);
				}
				else{
					// otherwise download it again...
					startUpdateDownload();
				}

			}
		});
	    
	    Button btnInfo = (Button)findViewById(R.id.btnMoreInfo);
	    btnInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				try{	
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(mUpdateInfoLink));
					startActivity(i);
				}catch(Exception e){}
			}
		});
	    
	    // An update already reported in the account parameters skips the check and goes straight
	    // to AVAILABLE. The version code is set here too, because getDownloadPath names the file
	    // after it.
	    if(mAccountParams.isUpdateReady()){
	    	mState = STATES.AVAILABLE;
			mUpdateLink = mAccountParams.UpdateLocation;
			mUpdateInfoLink = mAccountParams.UpdateInfoURL;
			mUpdateVersion = mAccountParams.LatestVersionString;
			mUpdateVersionCode = "" + mAccountParams.LatestVersionNum;
			
			Status = getString(R.string.update_available);
			Status += "\n" + getString(R.string.version_) + " " + mUpdateVersion;
			
			updateUI();
	    }
    }
    
    /**
     * Worker thread that fetches mUpdateLink into getDownloadPath(). The worker writes mState and
     * Status and posts updateUI; it changes no views itself.
     */
    protected void startUpdateDownload(){
    	((Button)findViewById(R.id.btnDownloadUpdate)).setVisibility(View.GONE);
    	findViewById(R.id.ProgressBlock).setVisibility(View.VISIBLE);
    	TextView tv = (TextView)findViewById(R.id.txtUpdateProgress);
    	tv.setText(R.string.downloading_update);
		Status = getString(R.string.downloading_update);
		Message = getString(R.string.downloading_update);
    	
		// set up the progress
		ProgressBar pb = (ProgressBar)findViewById(R.id.UpdateProgress);
    	pb.setIndeterminate(false);
    	pb.setProgress(0);
    	pb.setMax(100);

    	// and make a status object...
		DownloadStatus ds = new DownloadStatus(null);
		ds.setProgressBar(pb, tv);
		
    	Thread updThread = new Thread(){
    		public void run(){
    			
    			// first we have to prep the path and make sure its create-able...
    			mState = STATES.DOWNLOADING;
    			// Shows the progress block before the path is prepared, so deleting the folder is
    			// already covered by the progress display.
    			uiThreadCallback.post(UIUpdaterThread);
    			
    			String dldPath = getDownloadPath();
    			StringBuilder sbError = new StringBuilder();
    			if(prepDownloadPath(dldPath, sbError)){
    				
    				HTTPHelper hh = new HTTPHelper(mUpdateLink,dldPath,ds);
    				// A fresh builder, so the failure text shows only the download error.
    				sbError = new StringBuilder();
    				
    				// now start downloading the file into the specified path...
					if(hh.startDownload(sbError,null)){
						// we are done, we now have the file downloaded...
						mState = STATES.DOWNLOADED;
						Status = getString(R.string.starting_installation);
						uiThreadCallback.post(UIUpdaterThread);
						// Installation starts straight away. The state stays DOWNLOADED, so the
						// download button can start the installer again.
						runInstallation(dldPath);
					}
					else{
						mState = STATES.DOWNLOAD_FAILED;
						Status = getString(R.string.download_failed) + "\n" + sbError.toString();
					}

    			}
    			else{
					mState = STATES.DOWNLOAD_FAILED;
					Status = getString(R.string.download_failed) + "\n" + sbError.toString();
    			}
    			
    			// tell ui to change
    			uiThreadCallback.post(UIUpdaterThread);
    		}
    	};
    	updThread.start();
    }
    
    /**
     * Example: "/sdcard/fennolix/updates/57.tmp" is renamed to ".../57.apk" and that file goes to
     * the package installer. A path without ".tmp" is passed on unchanged.
     */
    protected void runInstallation(String dldPath){
    	// rename the download to .apk and hand it to the package installer...
    	String newFile = dldPath;
    	if(dldPath.endsWith(".tmp")){
			File fl = new File(dldPath);
			newFile = dldPath.replace(".tmp",".apk");
			fl.renameTo(new File(newFile));
    	}
    	
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(newFile)), "application/vnd.android.package-archive");
		this.startActivity(intent);
		
    }
    
    /**
     * Deletes the whole parent folder, which clears any earlier downloads, then recreates it.
     * Returns true only when the folder exists afterwards; otherwise the reason is appended to
     * sbError.
     */
    protected boolean prepDownloadPath(String dldPath, StringBuilder sbError){
    	// check and make sure the path is ok to download to...
    	boolean bSuccess = false;
		try{
			// first nuke the folder and then recreate it...
			File fl = new File(dldPath);
			fl.getParentFile();
			StoopidHelpers.deleteDirectory(fl.getParentFile());
			
			 // make sure we have the folder...
			fl = new File(dldPath);
			File flpar = fl.getParentFile();
			if(flpar.exists() || flpar.mkdirs())
					bSuccess = true;
			else
				sbError.append(getString(R.string.cannot_create_download_folder_in_sd_card));
			
		}
		catch(Exception e){
			sbError.append(e.getMessage());
		}
    	return bSuccess;
    }
    
    /**
     * The file is named after the update version code, e.g. code "57" gives
     * "/sdcard/fennolix/updates/57.tmp". A null code turns into the text "null" by string
     * concatenation.
     */
    protected String getDownloadPath(){
    	// let's save the damn file to the sd card and install from there...
    	String pth = "/sdcard/fennolix/updates/";
    	
    	return pth + mUpdateVersionCode + ".tmp";
    }
    
    // this is where we make the request and do it all...
    protected void startUpdateCheck(){
    	CallLogger.Log("Starting Update check");
    	
    	// start the animating .. 
    	((Button)findViewById(R.id.btnCheckUpdate)).setVisibility(View.GONE);
    	findViewById(R.id.ProgressBlock).setVisibility(View.VISIBLE);
    	TextView tv = (TextView)findViewById(R.id.txtUpdateProgress);
		tv.setText(R.string.checking_for_updates);
		Status = getString(R.string.checking_for_updates);
		Message = getString(R.string.checking_for_updates);

		// set up the progress
		ProgressBar pb = (ProgressBar)findViewById(R.id.UpdateProgress);
    	pb.setIndeterminate(false);
    	pb.setProgress(0);
    	pb.setMax(100);
    	
    	CallLogger.Log("Starting Licensing check");
    	// first do a licensing check...
    	int iRunMode = LicenseHelpers.getRunMode();
    	
    	// if not licensed, run the licensing check
    	if(iRunMode != 0){
    		 // Called on the UI thread before the worker starts.
    		 LicenseHelpers.CheckLicensing(this);
    	}

    	DownloadStatus ds = new DownloadStatus(null);
		ds.setProgressBar(pb, tv);
		
	    CallLogger.Log("Starting thread");
    	Thread updThread = new Thread(){
    		public void run(){
    			
    			// check license...
    			if(LicenseHelpers.getRunMode() != 0){
    				// The run mode is read again here, after CheckLicensing was called. Any
    				// nonzero mode reports no updates without contacting the server.
    				CallLogger.Log("setting update state to NOT available, this is not licensed");
    				mState = STATES.NOT_AVAILABLE;
    				Status = getString(R.string.no_updates_available);
    			}
    			else{
					HTTPHelper hh = new HTTPHelper(getUpdateCheckURL(),null,ds);
					StringBuilder sbError = new StringBuilder();
					StringBuilder sbResult = new StringBuilder();
					
					// now start downloading the file...
					CallLogger.Log("Starting download :" + getUpdateCheckURL());
					if(hh.startDownload(sbError,sbResult)){
						// A successful request with an empty body counts as no update.
						if(sbResult.toString().length() > 0){
							CallLogger.Log("parsing received response :" + sbResult.toString());
							// ok check the result now and see what to do...
							parseUpdateResult(sbResult.toString().trim());
							CallLogger.Log("done update parsing");
						}
						else{
							CallLogger.Log("setting update state to NOT available :" + sbError.toString());
							mState = STATES.NOT_AVAILABLE;
							Status = getString(R.string.no_updates_available);
						}
					}
					else{
						CallLogger.Log("setting update state to NOT available :" + sbError.toString());
						mState = STATES.NOT_AVAILABLE;
						Status = getString(R.string.no_updates_available);
					}
    			}

				// tell ui to change
				uiThreadCallback.post(UIUpdaterThread);

    		}
    	};
    	
    	updThread.start();
    }
    
    protected String getUpdateCheckURL(){
    	// returns the url to check for updates: the "UpdateCheckURL" setting, by default the update host
		return getSharedPreferences("windroid", Context.MODE_PRIVATE).getString("UpdateCheckURL", "http://www.updates.example/updaterules/version.txt");
    }
    
    
    /**
     * Expects "versionCode|versionName", e.g. "57|2.1b". An update is offered only when 57 is
     * greater than the installed versionCode and this package has a download link. A non-numeric
     * code or a missing second field throws and ends as NOT_AVAILABLE.
     */
    protected void parseUpdateResult(String res){

    	// get the package name...
    	String currentVersion = "UNKNOWN";
    	// If the package lookup fails, currentVersion stays "UNKNOWN". That does not end in "b",
    	// so no update is offered.
    	String packageName = "UNKNOWN";
    	int currentVersionCode = 0;
    	try{ 
    		PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
    		currentVersion = pi.versionName;
    		currentVersionCode = pi.versionCode;
    		packageName = pi.packageName;
    	}catch(Exception e){}

    	// only beta builds look for updates here
    	if(!currentVersion.endsWith("b")){
    		mState = STATES.NOT_AVAILABLE;
			Status = getString(R.string.no_updates_available);    		
    	}
    	else{
	    	try{ 
	    		String [] lines = res.split("\\|");
	    		int newver = Integer.parseInt(lines[0]);
	    		mUpdateLink = getUpdateLink(packageName);
		    	if(newver > currentVersionCode && mUpdateLink != null){
					mState = STATES.AVAILABLE;
					Status = getString(R.string.update_available);
					Status += "\n" + getString(R.string.version_) + " " + lines[1];
					mUpdateInfoLink = "http://spreadsheets.google.com/pub?key=SPREADSHEET_KEY";
					mUpdateVersion = lines[1];
					mUpdateVersionCode = lines[0];
					// Returning here skips the NOT_AVAILABLE fallback below.
					return;
		    	}
	    	}
	    	catch(Exception e){
	    		// if any parsing issues, just say no updates...
	    	}
	    	mState = STATES.NOT_AVAILABLE;
			Status = getString(R.string.no_updates_available);    		
    	}
    }



	/**
	 * Only these two package names, compared ignoring case, map to a download. Any other package
	 * gets null, which blocks the update in parseUpdateResult.
	 */
	private String getUpdateLink(String packageName) {
		// get the update link from the package name...
		
		// the downloads folder is the "UpdateDownloadsURL" setting, by default the vendor's
		String downloads = getSharedPreferences("windroid", Context.MODE_PRIVATE).getString("UpdateDownloadsURL", "http://vendor.example/tddownloads/");
		if(packageName.equalsIgnoreCase("com.fennolix.honey.nitroid"))
				return downloads + "appbeta-honey.apk";
		
		if(packageName.equalsIgnoreCase("com.fennolix.droid20.nitroid"))
				return downloads + "appbeta-droid.apk";
		
		// fall thru and return a null if outta luck
		return null;
	}
}
