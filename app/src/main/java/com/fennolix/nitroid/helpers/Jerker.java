/*
 * Watches the accelerometer and magnetometer, turns their latest readings into pitch and roll
 * angles in degrees, and passes sudden changes to a registered handler. register stores the
 * handler in a static field, gets the sensor service from the handler's context and subscribes to
 * both sensors. Accelerometer events only cache their values, while each magnetometer event
 * recomputes orientation once an accelerometer reading exists. Whether a pitch or a roll change
 * reaches the handler depends on the screen orientation reported by the handler's context.
 */
package com.fennolix.nitroid.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Jerker implements SensorEventListener{

	static final int AVERAGE_BUFFER = 10;
	public interface JerkHandler{
		void onJerkUp(int pitchDiff);
		void onJerkRoll(int rollDiff);
		Context getContext();
	}
	
	/** Class Fields **/ 
    SensorManager m_sensorManager;
    /**
     * Static, so it is shared by every instance: the last handler passed to register is the one
     * called, and unRegister clears it for all of them.
     */
    static JerkHandler mJerker=null;
    
    /** Orientation Calculation Fields **/
    float[] m_lastAccels;
    float[] m_lastMagFields;
    
    /** Pitch Related Fields **/
    long lastPitchTime=0;
    long lastRollTime=0;
    /**
     * -3000 lies below any angle getOrientation yields, so it marks that no reading has been taken
     * yet, and the first computed angle only seeds these fields.
     */
    float prevPitch=-3000f;
    float prevRoll=-3000f;
    
    public void register(JerkHandler hnd){
    	try{
	    	mJerker = hnd;
	    	// If getContext or the service lookup throws, the exception is dropped and no
	    	// listeners are registered.
	    	m_sensorManager 
			  = (SensorManager) mJerker.getContext().getSystemService(Context.SENSOR_SERVICE);
	    	registerListeners();
    	}catch(Exception ex){
    		
    	}
    }
    
    public void unRegister(){
    	mJerker = null;
    	unregisterListeners();
    }
    
	private void registerListeners() {
	    m_sensorManager.registerListener(
	      this, 
	      m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),	      
	      SensorManager.SENSOR_DELAY_NORMAL
	    ); 
	    m_sensorManager.registerListener(	      
	      this, 
	      m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	      SensorManager.SENSOR_DELAY_NORMAL
	    ); 
	}	
	
	private void unregisterListeners() {
		try{
			m_sensorManager.unregisterListener(this);		
		}catch(Exception ex){
			
		}
	}
	
	public void onAccuracyChanged(Sensor s, int accuracy) {
	}
	
	public void onSensorChanged(SensorEvent event) {
		try{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accel(event);
			}
			else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mag(event);
			}
		}catch(Exception ex){
			
		}
	      
	}
	
	private void accel(SensorEvent event) {
	    if (m_lastAccels == null) {
	      m_lastAccels = new float[3];
	    }	    
	    // Only the x, y and z values are kept, and each later event overwrites them.
	    System.arraycopy(event.values, 0, m_lastAccels, 0, 3);
	}
	  
	private void mag(SensorEvent event) {
	    if (m_lastMagFields == null) {
	      m_lastMagFields = new float[3];
	    }
	    System.arraycopy(event.values, 0, m_lastMagFields, 0, 3);
	    // Orientation needs both vectors, so nothing is computed until an accelerometer reading
	    // has arrived.
	    if (m_lastAccels != null) {
	      computeOrientation();	      
	    }
	}
	
	float[] m_prevPitch = new float[AVERAGE_BUFFER];
	float m_lastPitch = 0;
	float m_lastYaw = 0;	
	int m_pitchIndex = 0;
	
	float[] m_prevRoll = new float[AVERAGE_BUFFER];
	float m_lastRoll = 0;	
	int m_rollIndex = 0;
	
	  
	private float[] m_rotationMatrix = new float[16];
	private float[] m_orientation = new float[4];
	  
	// Reports a pitch or roll change of more than 30 degrees, at most once per 500 ms
	private void computeOrientation() {		
	    if (SensorManager.getRotationMatrix(m_rotationMatrix, null,m_lastAccels, m_lastMagFields)) {
	      SensorManager.getOrientation(m_rotationMatrix, m_orientation);
	      // 57.29578 is 180/pi and converts radians to degrees, so 0.6 rad gives about 34.4
	      // degrees.
	      float pitch = m_orientation[1] * 57.29578f;
	      
	      float roll = m_orientation[2] * 57.29578f;
	      
	      float diffPitch =  pitch - prevPitch;   
	      
	      float diffRoll = roll - prevRoll;	      
	      long cTime = System.currentTimeMillis();
	      
	      if(prevPitch < -1000f){
	    	  prevPitch = pitch;
	    	  lastPitchTime = cTime;	    	  
	      }else{
	    	  // prevPitch is updated on every reading, so each difference is taken between
	    	  // consecutive samples rather than against a fixed baseline. A jump of 35 degrees
	    	  // that comes within 500 ms of the last report is therefore dropped and not reported
	    	  // later.
	    	  prevPitch = pitch; 
	    	  if(Math.abs(diffPitch)>30 && (cTime-lastPitchTime)>500){
	    		  	lastPitchTime = cTime;
	    		  	int d = (int)diffPitch;
	    		  	callJerkUp(d);
	    		  	// Returning here leaves prevRoll unchanged for this sample, so the next roll
	    		  	// difference spans two samples.
	    		  	return;
	    	  }
	      }	
	      
	      
	      if(prevRoll < -1000f){
	    	  prevRoll = roll;
	    	  lastRollTime = cTime;	    	  
	      }else{
	    	  prevRoll = roll;	    	  
	    	  if(Math.abs(diffRoll)>30 && (cTime-lastRollTime)>500){
	    		  	lastRollTime = cTime;
	    		  	int d = (int)diffRoll;
	    		  	callJerkRoll(d);	    		  	    		  	
	    	  }
	      }		  
	    }	
	}
	
	private void callJerkRoll(int rollDiff) {
		// Forwards only when the screen is not in portrait, while callJerkUp forwards only in
		// portrait.
		if(mJerker.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
			mJerker.onJerkUp(rollDiff);
		}
	}

	private void callJerkUp(int pitchDiff) {
		if(mJerker.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mJerker.onJerkUp(pitchDiff);
		}
	}

	
}
