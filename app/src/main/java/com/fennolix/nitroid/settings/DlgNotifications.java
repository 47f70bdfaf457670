/*
 * Edits one notification setting held as two public values. CurrentOptions is a bit mask.
 * CurrentURL holds a sound file path or speech text, optionally followed by '|' and a
 * comma-separated vibration pattern. The caller fills both fields; onStart copies them into the
 * radio buttons, check boxes, folder field and sound spinner, and the OK button runs saveSettings
 * to rebuild both from the widgets before dismissing. The constructor attaches every listener
 * before any widget state is set, because several listeners derive the visibility or enabled state
 * of other widgets. The vibration pattern lives in a field shared by onStart, saveSettings and the
 * touch recorder in showCustomSoundDialog.
 */
package com.fennolix.nitroid.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Calendar;

public class DlgNotifications extends Dialog
{
	/**
	 * True between a recorded press and its recorded release on the vibrate button, so a second
	 * press or a second release in a row is not recorded.
	 */
	boolean bVibrateDown=false;
	
	/**
	 * Millisecond time of the last recorded press or release; its initial zero makes the first
	 * press look like a gap over 5 seconds, which starts a fresh pattern.
	 */
	long lastTouchTime=0;
	
	/**
	 * Comma-separated millisecond durations alternating hold and gap, e.g. "300,200,400".
	 */
	String vibrationPattern="";
	/**
	 * Pattern read from CurrentURL when the pattern dialog opens, restored by that dialog's Cancel
	 * button.
	 */
	String savedvibrationPattern="";
	
	// store sounds for display on spinner
	String[] soundPaths= null;
	/**
	 * Parallel arrays: soundNames[i] is the file name shown in the spinner for the absolute path
	 * soundPaths[i]; both stay null until a folder with at least one file is scanned.
	 */
	String[] soundNames= null;
	
	/**
	 * Spinner position of the chosen sound and an index into soundPaths, or -1 when the spinner
	 * reports nothing selected.
	 */
	int mSelectedSoundOffset=-1;
	
	/**
	 * For example "/system/media/audio/notifications/a.ogg|300,200"; read in onStart, rewritten by
	 * saveSettings and by the pattern dialog's buttons.
	 */
	public String CurrentURL = null;
	/**
	 * Bits mirrored from widgets by onStart and saveSettings: 1 radNoNotification, 2
	 * radDefaultNotification, 4 chkVibrate, 8 chkSound, 0x10 chkCustomSound, 0x20 chkLights, 0x40
	 * chkNag, 0x80 chkSpeakNotification.
	 */
	public int CurrentOptions = 0;
	public boolean Cancelled = false;
	

	/**
	 * Activity asked to show dialog 20 when the light settings button is pressed.
	 */
	protected Activity mParent = null;
	
	public DlgNotifications(Context context,Activity par) 
	{
		super(context);
		
		mParent = par;
		
		StoopidHelpers.setContentViewWithCatch(this, R.layout.pop_notifications);
		setCancelable(true);
		
		// Listeners go on first so that the setChecked toggles in setCheckHandler and the folder
		// text below already drive the dependent widgets.
		setRbtnHandlers();

		setPathHandlers();
		
		setSpinnerHandler();
		
		setCheckHandler();
		
		setButtonHandlers();

		String defsoundpath="/system/media/audio/notifications";

		((EditText)this.findViewById(R.id.txtSoundFolder)).setText(defsoundpath);
		// Setting the text already fires the folder TextWatcher, which scans the folder; this call
		// scans it a second time.
		updateSounds(defsoundpath);
		 
		
		
	}

	protected String getSpeechOrURL()
	{
		return StoopidHelpers.getSpeechOrURL(CurrentURL);
	}
	
	protected String getVibPattern()
	{
		return StoopidHelpers.getVibPattern(CurrentURL);
	}
	
	// combines the sound path or speech string with the vibration pattern, separated by '|'
	protected String makeURL(String url,String pattern)
	{


		// Traced: makeURL("", "300,200") gives "|300,200", makeURL("a.ogg", "") gives "a.ogg", and
		// a null url counts as empty.
		String res="";
		
		if (StoopidHelpers.isNullOrEmpty(url))
			res+="";
		else
			res+=url;
			
		if (!StoopidHelpers.isNullOrEmpty(pattern))
			res+="|"+pattern;
		
		return res;
	}
		
	private void setButtonHandlers()
	{
		Button okBtn = (Button)findViewById(R.id.btnOK);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Settings are written before dismiss, so a caller reading CurrentOptions and
				// CurrentURL after dismissal sees the new values.
				saveSettings();	
				DlgNotifications.this.dismiss();
					
			}
		});
		Button cancelBtn = (Button)findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// cancel() skips saveSettings, leaving the fields unchanged except for CurrentURL
				// changes the pattern dialog has already made.
				DlgNotifications.this.cancel();	
			}
		});

		
		Button customPatternBtn = (Button)findViewById(R.id.btnCustomPattern);
		customPatternBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCustomSoundDialog();					
			}
		});

	}

	/**
	 * Rebuilds CurrentOptions from scratch on each call, so any bit whose widget is unchecked ends
	 * up cleared.
	 */
	protected void saveSettings() {

		// save everything

		int iset = 0;
		
		RadioButton noNotificationRadio = (RadioButton)findViewById(R.id.radNoNotification);
		if (noNotificationRadio.isChecked())
			iset|=1;
		
		RadioButton defaultNotificationRadio = (RadioButton)findViewById(R.id.radDefaultNotification);
		if (defaultNotificationRadio.isChecked())
			iset|=2;
		
		CheckBox lightsBox = (CheckBox)findViewById(R.id.chkLights);
		if (lightsBox.isChecked())
			iset|=0x20;
		
		CheckBox vibrateBox = (CheckBox)findViewById(R.id.chkVibrate);
		if (vibrateBox.isChecked())
			iset|=4;
		
		CheckBox nagBox = (CheckBox)findViewById(R.id.chkNag);
		if (nagBox.isChecked())
			iset|=0x40;
		
		CheckBox soundBox = (CheckBox)findViewById(R.id.chkSound);
		if (soundBox.isChecked())
			iset|=8;

		
		CheckBox customSoundBox = (CheckBox)findViewById(R.id.chkCustomSound);
		if (customSoundBox.isChecked())
			iset|=0x10;
		
		
		// save the vibration pattern
		CurrentURL = makeURL("", vibrationPattern);
		
		
		// handle the notification path
		if (soundPaths!=null && soundPaths.length>0)
		{
			// CurrentURL is decided by precedence: pattern only, then the selected sound path if
			// the offset is in range, then the speech text if speech is allowed and checked. The
			// sound path is used even when chkSound is unchecked, as long as a selection exists.
			if (mSelectedSoundOffset>=0 && mSelectedSoundOffset<soundPaths.length)
				CurrentURL = makeURL(soundPaths[mSelectedSoundOffset], vibrationPattern);
		}
		
		
		// When the policy disables speech, the speech check box is never consulted, so bit 0x80
		// stays clear.
		if (PolicyManager.getEnableSpeechNotification())
		{
			// speech notification
			CheckBox speechBox = (CheckBox)findViewById(R.id.chkSpeakNotification);
			if (speechBox.isChecked())
			{
				iset|=0x80; 

				// save the speech string
				CurrentURL = makeURL(((EditText)findViewById(R.id.txtSpeakString)).getText().toString(), vibrationPattern);
			}
		}

		
		CurrentOptions = iset;
		
		
		
	}

	/**
	 * Every listener calls this with true, so any user change enables OK.
	 */
	public void EnableSave(boolean benable)
	{
		findViewById(R.id.btnOK).setEnabled(benable);
	}

	private void setCheckHandler() {
		
		CheckBox soundBox = (CheckBox)findViewById(R.id.chkSound);
		soundBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				findViewById(R.id.chkCustomSound).setEnabled(isChecked);
				CheckBox box = (CheckBox)findViewById(R.id.chkCustomSound);
				findViewById(R.id.txtSoundFolder).setEnabled(isChecked && box.isChecked());
				findViewById(R.id.lbl_Sound).setEnabled(isChecked && box.isChecked());
				findViewById(R.id.spn_Sound).setEnabled(isChecked && box.isChecked());
				EnableSave(true);		
			}
		});
		// setChecked fires the listener only on an actual change; toggling on then off makes it
		// fire at least once and always last with false, leaving the custom-sound and folder
		// widgets disabled whatever the layout's initial state.
		soundBox.setChecked(true);
		soundBox.setChecked(false);
		
		CheckBox customSoundBox = (CheckBox)findViewById(R.id.chkCustomSound);
		customSoundBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox box = (CheckBox)findViewById(R.id.chkSound);
				findViewById(R.id.lbl_soundfolder).setEnabled(isChecked && box.isChecked()); 
				findViewById(R.id.txtSoundFolder).setEnabled(isChecked && box.isChecked());
				findViewById(R.id.lbl_Sound).setEnabled(isChecked && box.isChecked());
				findViewById(R.id.spn_Sound).setEnabled(isChecked && box.isChecked());
				EnableSave(true);				}
		});
		
		// Same toggle, so the folder label, field and spinner start disabled.
		customSoundBox.setChecked(true);
		customSoundBox.setChecked(false);
		
		
		CheckBox lightsBox = (CheckBox)findViewById(R.id.chkLights);
		lightsBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox box = (CheckBox)findViewById(R.id.chkLights);
				findViewById(R.id.btnLightSettings).setVisibility(isChecked && box.isChecked() ? View.VISIBLE : View.GONE);
				EnableSave(true);				
			}
		});
		lightsBox.setChecked(false);
		
		// Set directly because setChecked(false) above fires no listener when the box was already
		// unchecked.
		findViewById(R.id.btnLightSettings).setVisibility(!lightsBox.isChecked() ? View.GONE : View.VISIBLE );
		

		Button lightSettingsBtn = (Button)findViewById(R.id.btnLightSettings);
		lightSettingsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only asks the parent activity to show its dialog 20; the light values are not
				// read or stored here.
				mParent.showDialog(20);			
			}
		});
		
		
		OnCheckedChangeListener vibrateListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				CheckBox box = (CheckBox)findViewById(R.id.chkVibrate);
				findViewById(R.id.btnCustomPattern).setVisibility(isChecked && box.isChecked() ? View.VISIBLE : View.GONE);
				EnableSave(true);
			}
		};
		
		CheckBox vibrateBox = (CheckBox)findViewById(R.id.chkVibrate);		
		vibrateBox.setOnCheckedChangeListener(vibrateListener);
		
		
		OnCheckedChangeListener saveListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EnableSave(true);
			}
			
		};
		
		CheckBox nagBox = (CheckBox)findViewById(R.id.chkNag);		
		nagBox.setOnCheckedChangeListener(saveListener);
		
		// Without the policy flag the speech box gets no listener, and onStart hides it.
		if (PolicyManager.getEnableSpeechNotification()==true)
		{
			CheckBox speechBox = (CheckBox)findViewById(R.id.chkSpeakNotification);		
			speechBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					UpdateSpeechCheckBox();
					EnableSave(true);
				}
			});
		}
			
	}

	/**
	 * Swaps the sound widgets for the speech text field. Unchecking speech resets the folder to
	 * the system default and rescans it, discarding any custom folder; checking it overwrites the
	 * text with the default message resource.
	 */
	protected void UpdateSpeechCheckBox() 
	{
		
		// hide other stuff when speech is selected	
		CheckBox speechBox = (CheckBox)findViewById(R.id.chkSpeakNotification);
		findViewById(R.id.chkNag).setVisibility(speechBox.isChecked() ? View.GONE : View.VISIBLE);
		findViewById(R.id.chkSound).setVisibility(speechBox.isChecked() ? View.GONE : View.VISIBLE);
		findViewById(R.id.chkCustomSound).setVisibility(speechBox.isChecked() ? View.GONE : View.VISIBLE);
		findViewById(R.id.lbl_soundfolder).setVisibility(speechBox.isChecked() ? View.GONE : View.VISIBLE);
		findViewById(R.id.txtSoundFolder).setVisibility(speechBox.isChecked() ? View.GONE : View.VISIBLE);
		findViewById(R.id.lbl_Sound).setVisibility(speechBox.isChecked() ? View.GONE : View.VISIBLE);
		findViewById(R.id.spn_Sound).setVisibility(speechBox.isChecked() ? View.GONE : View.VISIBLE);
	
		findViewById(R.id.txtSpeakString).setVisibility(speechBox.isChecked() ? View.VISIBLE : View.GONE);
		
		if (!speechBox.isChecked())
		{
			String defsoundpath="/system/media/audio/notifications";

			((EditText)this.findViewById(R.id.txtSoundFolder)).setText(defsoundpath);
			updateSounds(defsoundpath);
			
		}
		else
		{
			EditText txt = ((EditText)this.findViewById(R.id.txtSpeakString));
			
			// Always initialize the speech string to the default message
			txt.setText(String.format(this.getContext().getText(R.string.message_from_from_subject_).toString()));
						
		}
		
	
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// set the check boxes depending on options byte
		if ((CurrentOptions&1)==1)
		{
			// Bit 1 takes precedence over bit 2, and with neither set the custom radio is checked;
			// each check fires the handlers from setRbtnHandlers, which show or hide the groups.
			RadioButton rbtn = (RadioButton)findViewById(R.id.radNoNotification);			
			rbtn.setChecked(true);
		}
		else
		if ((CurrentOptions&2)==2)
		{
			RadioButton rbtn = (RadioButton)findViewById(R.id.radDefaultNotification);			
			rbtn.setChecked(true);
		}
		else
		{
			RadioButton rbtn = (RadioButton)findViewById(R.id.radCustomNotification);			
			rbtn.setChecked(true);
		}
		
		CheckBox lightsBox = (CheckBox)findViewById(R.id.chkLights);	
		lightsBox.setChecked((CurrentOptions&0x20)==0x20);
		
		CheckBox vibrateBox = (CheckBox)findViewById(R.id.chkVibrate);	
		vibrateBox.setChecked((CurrentOptions&4)==4);
		// Set directly, since setChecked fires the vibrate listener only when the state changes.
		findViewById(R.id.btnCustomPattern).setVisibility(vibrateBox.isChecked() ? View.VISIBLE : View.GONE);
				
		
		if (PolicyManager.getEnableSpeechNotification()==true)
		{
			CheckBox speechBox = (CheckBox)findViewById(R.id.chkSpeakNotification);	
			speechBox.setChecked((CurrentOptions&0x80)==0x80);
			// Runs before the stored text is restored below, because this call overwrites the
			// speech field with the default message.
			UpdateSpeechCheckBox();
		}
		else
		{
			CheckBox speechBox = ((CheckBox)findViewById(R.id.chkSpeakNotification));	
			speechBox.setVisibility(View.GONE);
			
			((EditText)findViewById(R.id.txtSpeakString)).setVisibility(View.GONE);
			
			// Clearing the bit makes the code below treat CurrentURL as a file path, and keeps a
			// later save from carrying the speech flag.
			CurrentOptions &= ~0x80;
		}		
		
			
		CheckBox soundBox = (CheckBox)findViewById(R.id.chkSound);	
		// These boxes are set after the speech handling, so their listeners re-derive the folder
		// and spinner enabled state from the final values.
		soundBox.setChecked((CurrentOptions&8)==8);
		
		CheckBox customSoundBox = (CheckBox)findViewById(R.id.chkCustomSound);	
		customSoundBox.setChecked((CurrentOptions&0x10)==0x10);
		
		CheckBox nagBox = (CheckBox)findViewById(R.id.chkNag);	
		nagBox.setChecked((CurrentOptions&0x40)==0x40);

		// Keeps the stored pattern, so saving without opening the pattern dialog writes it back
		// unchanged.
		vibrationPattern = getVibPattern();
		
		if ((CurrentOptions&0x80)==0x80)
		{
			EditText txt = ((EditText)findViewById(R.id.txtSpeakString));
			txt.setText(getSpeechOrURL());
		}
		else
		{
			try
			{
				// A null path makes new File throw a NullPointerException, which the empty catch
				// absorbs and which leaves the default folder in place. When the file exists,
				// setting its parent folder fires the watcher and updateSounds selects the
				// matching entry.
				File fl = new File(getSpeechOrURL());
				if (fl.exists())
				{
					EditText txt = ((EditText)findViewById(R.id.txtSoundFolder));
					txt.setText(fl.getParent());
					updateSounds(fl.getParent());
				}
			}
			catch(Exception ex)
			{
				
			}

			
		}
		
		
	}

	private void setSpinnerHandler() {

		// handle the spinner for the sound list
		Spinner spn = (Spinner)findViewById(R.id.spn_Sound);
		spn.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos,
		            long id) {
		    	
		    	// Setting an adapter or a selection in code also reaches this listener; playSound
		    	// ignores those calls while the dialog is not showing.
		    	mSelectedSoundOffset = pos;
		    	playSound();	
		    	EnableSave(true);
		    	
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    	mSelectedSoundOffset = -1;
		    	EnableSave(true);
		    	
		    }
		});
	}

	
	protected void playSound()
	{
		// Plays nothing during construction or onStart setup and nothing while the spinner is
		// disabled.
		if (this.isShowing())
		{

			Spinner spn = (Spinner)findViewById(R.id.spn_Sound);
			if (spn.isEnabled())
			{
				// async test the sounds
				new Thread(){
					public void run() {
						MediaPlayer mp = null;
						try{

							mp = new MediaPlayer();
							// The array and offset are read when the thread runs; a stale or -1
							// offset throws ArrayIndexOutOfBoundsException, which the last catch
							// absorbs.
							mp.setDataSource(soundPaths[mSelectedSoundOffset]);
							
							mp.setLooping(false);
							mp.prepare();
							mp.start();
							// Plays for at most three seconds; the finally block releases the
							// player on every path, including failures in prepare.
							Thread.sleep(3000);
							mp.stop();
						
						}catch(IllegalArgumentException ex){
							
						}catch(IllegalStateException ex){
							
						}catch (IOException ex) {
							
						}catch (InterruptedException ex) {
							
							
						}catch (Exception ex) {
						}finally{
							if (mp!=null)
								mp.release();
							
						}
					}

				}.start();
			}
		}
	}
	
	private void setPathHandlers() {

		// handle the folder changes
		EditText txt = (EditText)findViewById(R.id.txtSoundFolder);
		txt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable txt) {
				// Every edit rescans, so a partly typed path only logs that it does not exist and
				// leaves the previous list in the spinner.
				updateSounds(txt.toString());

				
			}
		});
	}

	// update the sounds available to select in the dropdown box
	protected void updateSounds(String pth) 
	{		
		try
		{
			CallLogger.Log("Looking for files in :"+pth);
			File fl = new File(pth);
			// Only regular files are listed; subfolders are filtered out and no check is made on
			// the file type.
			if (fl.exists() && fl.isDirectory())
			{
				CallLogger.Log("path exists:"+pth);
				FileFilter fileFilter = new FileFilter() {
			        @Override
			        public boolean accept(File file) {
			            return !file.isDirectory();
			        }
			    };
			    
			    File[] files = fl.listFiles(fileFilter);
			    // The arrays and adapter are replaced only when at least one file is found; an
			    // empty or unreadable folder keeps the old list and selection.
			    if (files!=null && files.length>0)
			    {
			    	soundPaths = new String[files.length];
			    	soundNames= new String[files.length];
			    	int isel=-1;
			    	for (int i=0; i<files.length; i++)
			    	{
			    		File sf= files[i];
			    		soundPaths[i] = sf.getAbsolutePath();
			    		soundNames[i] = sf.getName();
			    		CallLogger.Log("Adding file to list:"+sf.getAbsolutePath());
			    		
			    		// Case-insensitive match against the stored path; if several files match,
			    		// the last one wins. listFiles promises no order, so positions can differ
			    		// between scans.
			    		if (getSpeechOrURL()!=null && soundPaths[i].equalsIgnoreCase(getSpeechOrURL()))
			    			isel =i;
			    	}
			    
			    	// now associate with the spinner view
			    	Spinner spn = (Spinner)findViewById(R.id.spn_Sound);
			    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),
			    			android.R.layout.simple_spinner_item, soundNames); 
			    	
			    	spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    	spn.setAdapter(spinnerArrayAdapter);
			    	
			    	// With no match the spinner keeps the adapter's default position, which leaves
			    	// mSelectedSoundOffset to the item-selected listener.
			    	if (isel!=-1)
			    		spn.setSelection(isel);
			    	
			    }
			    else
			    {
			    	CallLogger.Log("No files found under path:"+pth);
			    	
			    }
			}
			else
			{
		    	CallLogger.Log("path doesnt exist or is not directory :"+pth);				
			}
		}
		catch(Exception ex)
		{
			CallLogger.Log("Exception loading sound files",ex);
		}
		
	}

	private void setRbtnHandlers() {
		RadioButton noRadio = (RadioButton)findViewById(R.id.radNoNotification);
		noRadio.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking one radio unchecks another, which fires that radio's listener with
				// false; the isChecked guard makes only the newly checked radio change the groups.
				if(isChecked)
				{
					enableOuterGroup(false);
					enableCustomGroup(false);
					enableLightsGroup(false);
				}
				
				EnableSave(true);
			}
			
		});
		
		RadioButton defaultRadio = (RadioButton)findViewById(R.id.radDefaultNotification);
		defaultRadio.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					enableOuterGroup(true);
					enableCustomGroup(false);
					enableLightsGroup(true);
				}
				
				EnableSave(true);
				
			}
		});
		
		RadioButton customRadio = (RadioButton)findViewById(R.id.radCustomNotification);
		customRadio.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					enableOuterGroup(true);
					enableCustomGroup(true);
					enableLightsGroup(true);
				}
				
				EnableSave(true);
			}
			
		});
		
	}

	/**
	 * Despite the parameter name, this and the two methods below toggle visibility between VISIBLE
	 * and GONE, not the enabled state.
	 */
	protected void enableOuterGroup(boolean bvis) {
		LinearLayout layout = (LinearLayout)findViewById(R.id.llayOuter);
		layout.setVisibility(bvis? View.VISIBLE:View.GONE);
		
	}

	protected void enableCustomGroup(boolean bvis) {
		LinearLayout layout = (LinearLayout)findViewById(R.id.llayCustom);
		layout.setVisibility(bvis? View.VISIBLE:View.GONE);
		
	}
	
	protected void enableLightsGroup(boolean bvis) {
		LinearLayout layout = (LinearLayout)findViewById(R.id.llayLights);
		layout.setVisibility(bvis? View.VISIBLE:View.GONE);
		
	}

		
	protected void showCustomSoundDialog() 
	{


		// Taken from CurrentURL, not from the vibrationPattern field, so Cancel restores the last
		// stored pattern even if one was recorded earlier without saving.
		savedvibrationPattern = getVibPattern();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle("Custom Vibrate");

		builder.setCancelable(false);
		
		View patternLayout = this.getLayoutInflater().inflate(
                R.layout.pop_setpattern, null);
		
		
		final TextView txtPattern = (TextView)patternLayout.findViewById(R.id.txtsequence);
		txtPattern.setText(getVibPattern());			
		
		
		Button btnPlay = (Button)patternLayout.findViewById(R.id.btnPlayPattern);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// play the pattern
				
				String sPattern= txtPattern.getText().toString();
				// An empty or unparsable pattern gives no array and no vibration; a repeat index
				// of -1 plays the pattern once.
				long[] arr = StoopidHelpers.getVibrationArray(sPattern);
				if (arr!=null && arr.length>0)
				{
					Vibrator vb = (Vibrator) getContext()
							.getSystemService(Context.VIBRATOR_SERVICE);
					vb.vibrate(arr, -1);
				}
				
			}
		});		

		
		final Button btnVibrate = (Button)patternLayout.findViewById(R.id.btnVibrate);
		Button btnClear = (Button)patternLayout.findViewById(R.id.btnClearPattern);
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// clear the pattern
				vibrationPattern="";
				txtPattern.setText(vibrationPattern);
				lastTouchTime=0;
				bVibrateDown=false;
			}
		});	
		
		btnVibrate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// Vibrates for up to 5 seconds while held; the release below cancels it.
					vib.vibrate(5000);
					
					processDown();
					
				} else if ((event.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
					
					
					// The mask test also matches other actions with the low bit set, such as
					// ACTION_CANCEL (3), so a cancelled touch also stops the vibration and records
					// a hold.
					vib.cancel();
					processUp();
				}
				
				// The touch is not consumed, so the button still handles its normal pressed state.
				return false;
			}

			// records the interval since the last release; a gap over 5 seconds restarts the pattern
			protected void processDown()
			{
				long time = Calendar.getInstance()
						.getTimeInMillis();
				
				// Traced from a cleared pattern: press at 0 ms starts fresh, release at 300
				// appends "300", press at 500 gives "300,200", release at 900 gives "300,200,400";
				// a gap over 5000 ms clears the pattern and starts over.
				if (time-lastTouchTime>5000)
					bVibrateDown=false;

					if (!bVibrateDown)
					{
						bVibrateDown = true;
						
						if (time-lastTouchTime>5000)
							vibrationPattern="";
						else
						{
							if (!StoopidHelpers.isNullOrEmpty(vibrationPattern))
								vibrationPattern+=",";
							// Appends the gap since the last release.
							vibrationPattern+=(time-lastTouchTime);
						}
						
						lastTouchTime=time;
						txtPattern.setText(vibrationPattern);
					}
			}
			
			// records how long the button was held down
			protected void processUp()
			{
				long time = Calendar.getInstance()
						.getTimeInMillis();
				

				// A hold over 5 seconds also discards the pattern, since the vibration was capped
				// at 5 seconds anyway.
				if (time-lastTouchTime>5000)
					bVibrateDown=false;

				if (bVibrateDown)
				{
					bVibrateDown=false;
						
					if (time-lastTouchTime>5000)
						vibrationPattern="";
					else
					{
						if (!StoopidHelpers.isNullOrEmpty(vibrationPattern))
							vibrationPattern+=",";
							
						// Appends how long the button was held.
						vibrationPattern+=(time-lastTouchTime);
					}
						
					lastTouchTime=time;
					txtPattern.setText(vibrationPattern);
				}

				
			}

		});
		builder.setView(patternLayout);
		
		
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vibrationPattern= txtPattern.getText().toString();	
				
				// CurrentURL is updated at once, before the outer OK, keeping its sound path or
				// speech text and replacing only the pattern.
				CurrentURL = makeURL(getSpeechOrURL(), vibrationPattern);
				
			}
		});
		
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Puts back the pattern read when this dialog opened and rewrites CurrentURL with
				// it.
				vibrationPattern= savedvibrationPattern;	
				CurrentURL = makeURL(getSpeechOrURL(), vibrationPattern);
				
			}
		});		
		
		builder.create();
		builder.show();			
		
	}
	
	

}
