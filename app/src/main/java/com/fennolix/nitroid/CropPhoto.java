/*
 * Lets the user crop the bitmap held by MainApp to a circle, rotate it in 90-degree steps and hand
 * the result back. onCreate builds the toolbar and finds the crop view, and onResume loads the
 * pending image into it. The save action stores the cropped bitmap back in MainApp before
 * finishing with RESULT_OK, so the caller reads the image from MainApp, not from the result
 * intent.
 */
package com.fennolix.nitroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.sym.SYMTodayHomeActivity;
import com.fennolix.nitroid.sym.contact.helper.SYMCropImageView;

import java.util.ArrayList;

public class CropPhoto extends BaseActivity {
	private SYMCropImageView mCropView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StoopidHelpers.setContentViewWithCatch(this, R.layout.cropphoto);

		mActivityToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mActivityToolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.appb_backarrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Each toolbar action is identified by its drawable id, which onActionBarItemClicked reads
		// back from the clicked view's tag.
		ArrayList<Integer> buttonIds = new ArrayList<Integer>();
		buttonIds.add(R.drawable.appb_rotate);
		buttonIds.add(R.drawable.appb_save);
		setupToolBarActions(buttonIds);

		mCropView = (SYMCropImageView) findViewById(R.id.cropImgView);
	}

	@Override
	protected void onActionBarItemClicked(View v) 
	{
		if (v == null)
			return;

		Object obj = v.getTag();
		int id = -1;
		if (obj instanceof Integer) {
			id = (Integer) obj;
			switch (id) {
				case R.drawable.appb_rotate:
					mCropView.rotateImage(SYMCropImageView.RotateDegrees.ROTATE_90D);
					break;
				case R.drawable.appb_save:
					// The returned intent is the one that started this activity; it carries no
					// image.
					MainApp.setCroppedImage(mCropView.getCroppedBitmap());
					Intent i = getIntent();
					setResult(RESULT_OK, i);
					finish();
					break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
				case android.R.id.home:
					setResult(RESULT_CANCELED, null);
					finish();
					break;
				default:
					break;
			}
		}

		// Returns true for every item, even one that super declined; only the home arrow acts
		// here, by cancelling.
		return true;    

	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// A long press on Back jumps to the home activity, clearing the activities above it, and
		// super still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			data.setClassName(this.getApplicationContext(), SYMTodayHomeActivity.class.getName());
			this.startActivity(data);
		}

		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The image, circular mode and always-visible handles are applied again on every resume;
		// any exception cancels the activity.
		try {
			Bitmap inImg = MainApp.getImageInToCrop();
			mCropView.setImageBitmap(inImg);
			mCropView.setCropMode(SYMCropImageView.CropMode.CIRCLE);
			mCropView.setHandleShowMode(SYMCropImageView.ShowMode.SHOW_ALWAYS);
		}
		catch(Exception ex) {
			//Something went wrong.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

}
