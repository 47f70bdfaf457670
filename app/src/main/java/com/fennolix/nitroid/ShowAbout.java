/*
 * Fills the about screen: the version from the package manager, two links that open the purchase
 * link in a browser, a link that opens the EULA popup, and the licensing message with an optional
 * encryption note. The support mail line's visibility depends on a StoopidHelpers check made once
 * in onCreate.
 */
package com.fennolix.nitroid;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.data.appobjects.SecurityConfig;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.LicenseHelpers;
import com.fennolix.nitroid.helpers.StoopidHelpers;

public class ShowAbout extends BaseActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoopidHelpers.setContentViewWithCatch(this, R.layout.aboutpage);
        
        findViewById(R.id.txtSupportMail).setVisibility(StoopidHelpers.isDell() ? View.VISIBLE : View.GONE);
    }

	@Override
	protected void doOnCreate() {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TextView txtVersion = (TextView) findViewById(R.id.txtVersionInfo);
		try {
			// If the package lookup fails, the version view keeps its layout text.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String currentVersion = pi.versionName;
			txtVersion.setText(getString(R.string.version_) + " " + currentVersion);
		} catch (Exception e) {
		}
		
		TextView lnk = (TextView) findViewById(R.id.txtSiteLink);
		lnk.setText(LicenseHelpers.getPurchaseLink());
		// Both link views open the same purchase URL through an ACTION_VIEW intent.
		lnk.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(LicenseHelpers.getPurchaseLink()));
				startActivity(myIntent);
			}
		});
		
		TextView lnk1 = (TextView) findViewById(R.id.txtPurchaseLink);
		lnk1.setText(LicenseHelpers.getPurchaseLocationMessage());
		lnk1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(LicenseHelpers.getPurchaseLink()));
				startActivity(myIntent);
			}
		});
		
		TextView lnk2 = (TextView) findViewById(R.id.txtLGPL);
		final ShowAbout about = this;
		lnk2.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				LicenseHelpers.showEULAPopup(about);
			}
		});
		
		TextView lnk3 = (TextView) findViewById(R.id.txtLicenseInfo);
		String sDev = "";
		// The encryption note is added only when SecurityConfig.mLastGood is non-null and the
		// policy requires device encryption.
		if (SecurityConfig.mLastGood != null && PolicyManager.polDeviceEncryptionRequired())
			sDev = "\nEncryption Enabled"; 
		lnk3.setText(LicenseHelpers.getLicensingMessage() + sDev);
	}
}
