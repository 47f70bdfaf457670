/*
 * A WebView for mail detail and compose screens that sends link taps to external apps, refuses
 * copy mode when policy or its host forbids it, strips image sources on two tracking hosts from
 * HTML, and adds double-tap and pinch zoom. Each constructor records one host screen, and that
 * host is consulted by the long-press checks and, for the detail fragment only, by touch
 * forwarding and pinch handling. Touches go first to WebView, then to a GestureDetector whose
 * callbacks are this class, and last to the pinch logic, which keeps the previous finger distance
 * and last zoom time across events.
 */
package com.fennolix.nitroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolix.data.appobjects.PolicyManager;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.CallLogger;
import com.fennolix.nitroid.helpers.GlobalPolicies;
import com.fennolix.nitroid.helpers.StoopidHelpers;
import com.fennolix.nitroid.helpers.UIHelpers;
import com.fennolix.nitroid.helpers.URLClickHandler;
import com.fennolix.nitroid.sym.email.SYMEmailAddEditFragment;
import com.fennolix.nitroid.sym.email.SYMEmailDetailFragment;

import java.lang.reflect.Method;

public class CustomWebView extends WebView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	/**
	 * Resolved once by reflection; when it is null, blockNetwork falls back to blocking only
	 * network images.
	 */
	public static final Method mSetBlockLoadFn = StoopidHelpers.getMethod(WebSettings.class, "setBlockNetworkLoads");
	protected GestureDetector mGestureDetector = null;
	/**
	 * The constructor used sets exactly one of the three host references; the other two stay null.
	 */
	ComposeMessage parentComposeView = null;
	SYMEmailDetailFragment parentFragmentEmailDetail = null;
	SYMEmailAddEditFragment parentFragmentEmailCompose = null;
	/**
	 * Double-tap step counter, moved between 0 and 5 by onDoubleTap.
	 */
	private int initialZoom = 0;
	int bSuppressScrollCount = 0;
	int lastaction = -1;
	long lastactionTime = 0;
	
	public CustomWebView(Context context, ComposeMessage parent) {
		super(context);
		this.setDrawingCacheEnabled(false);
		parentComposeView = parent;
		// Because this class also implements OnDoubleTapListener, the detector delivers double
		// taps to it as well as the basic gestures.
		mGestureDetector = new GestureDetector(this);
		// Passing no custom URL handler means every link follows the default routing in
		// GetWebViewClient.
		setWebViewClient(this.GetWebViewClient(context, null));
	
	}
	
	public CustomWebView(Context context, SYMEmailAddEditFragment parent) {
		super(context);
		this.setDrawingCacheEnabled(false);
		parentFragmentEmailCompose = parent;
		mGestureDetector = new GestureDetector(this);
		setWebViewClient(this.GetWebViewClient(context, null));
	
	}

	public CustomWebView(Context context, SYMEmailDetailFragment parent) {
		super(context);
		this.setDrawingCacheEnabled(false);
		parentFragmentEmailDetail = parent;
		mGestureDetector = new GestureDetector(this);
		setWebViewClient(this.GetWebViewClient(context, null));
	
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	};

	@Override
	public boolean performLongClick() {
		// Returning true consumes the long click so WebView's own long-click handling is skipped;
		// the global policy is checked before any host's setting.
		if (PolicyManager.polDisableCopyPaste())
			return true;
			
		if(parentFragmentEmailDetail != null &&
			parentFragmentEmailDetail.noCopyPaste())
		 return true;
		
		//Check for parent fragment and if it has disabled copy/paste.
		if(parentFragmentEmailCompose != null &&
				parentFragmentEmailCompose.noCopyPaste())
			 return true;
		
		//Check for parent fragment and if it has disabled copy/paste.
		if(parentComposeView != null &&
				parentComposeView.noCopyPaste())
				 return true;
			
		return super.performLongClick();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {	
		// WebView always sees the event first; when the gesture detector reports it handled, the
		// host notification and pinch handling are skipped.
		boolean bTouch = super.onTouchEvent(ev);		
		if(mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		
		if (parentFragmentEmailDetail != null){
			if(ev.getAction() == MotionEvent.ACTION_UP )
			{
				parentFragmentEmailDetail.onWebViewTouched(this);
			}
		}
		try {
			if (parentFragmentEmailDetail != null){
				// Exceptions from pinch handling are swallowed so they do not escape onTouchEvent.
				onHandlePinchTouch(this, ev);
			};
		}
		catch(Exception ex) {
			
		}
		
		return bTouch;
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		bSuppressScrollCount = 2;
		super.onSizeChanged(w, h, ow, oh);
	}
	
	// zoom constants
	public static final float MAX_SCALE = 2.5f;
	public static final float MIN_SCALE = 0.1f;
	public static final float ZOOM = 0.1f;

	// zoom coordinates
	protected float x1_pre, y1_pre;
	protected float x1, y1;
	protected float x2, y2;
	/**
	 * Finger distances from the previous and current move events; dist_pre is updated only when
	 * two pointers are down.
	 */
	protected float dist_pre = -1, dist_curr = -1;
	protected float dist_delta;

	public static final int GROW = 0;
	public static final int SHRINK = 1;
	protected float x_scale = 1f;
	protected float y_scale = 1f;
	/**
	 * Uptime of the last zoom step, or of the second finger landing, which limits pinch zoom to
	 * one step per second.
	 */
	private long mLastGestureTime;
    public static final int DURATION = 150;
    

	// Note that this can handle both single touch and multitouch
	public boolean onHandlePinchTouch(View v, MotionEvent event) {

		// Defaults to GROW, so any increase in distance zooms in; state 2 marks an unchanged
		// distance and matches no case below.
		int state = GROW;

		// mask off staff we're not interested in
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// grab event details
		int p_count = event.getPointerCount();

		switch (action) {
		// A second pointer went down: remember the reference point
		case MotionEvent.ACTION_POINTER_DOWN:
			// Starting the throttle when the second finger lands means the first zoom step comes
			// at least a second later.
			x1_pre = event.getX(0);
			y1_pre = event.getY(0);
			mLastGestureTime = SystemClock.uptimeMillis();
			break;

		// We've got movement
		case MotionEvent.ACTION_MOVE:
			// grab first set of coords
			x1 = event.getX(0);
			y1 = event.getY(0);

			// if we've got a 2nd point
			if (p_count > 1) {
				// grab extra coords
				x2 = event.getX(1);
				y2 = event.getY(1);

				// 2 point press, so calculate distance
				// between the two points
				dist_curr = (float) Math.sqrt(Math.pow(x2 - x1, 2)
						+ Math.pow(y2 - y1, 2));
				// For fingers at (10, 20) and (40, 60) the distance is sqrt(900 + 1600) = 50; if
				// the last pass gave 40, dist_delta is 10 and the state stays GROW.
				dist_delta = dist_curr - dist_pre;

				// Ensure zoom doesn't go too fast
				long now = SystemClock.uptimeMillis();
				
				// With the second finger down at 5000 ms, moves at 5600 ms do nothing, and the
				// first move after 6000 ms takes one step and restarts the window.
				if (now - mLastGestureTime > 1000) {
					mLastGestureTime = 0;

					// not growing: either shrinking or unchanged
					if (!(dist_delta > 0)) {
						if (dist_curr == dist_pre) {
							state = 2;
						} else {
							state = SHRINK;
						}
					}

					// based on state do the relevant things
					switch (state) {
					case GROW:
						if (x_scale < MAX_SCALE) {
							zoomIn();
						}
						break;
					case SHRINK:
						if (x_scale > MIN_SCALE) {
							zoomOut();
						}
						break;

					default:
						break;
					}

					mLastGestureTime = now;
				}

				// Make sure we save current state for next pass
				x1_pre = x1;
				// Saved on every two-finger move, throttled or not, so the next delta compares
				// against the latest distance rather than the one at the last zoom step.
				y1_pre = y1;
				dist_pre = dist_curr;
			}
			break;
		}

		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (PolicyManager.polDisableCopyPaste())
			return;
		
		if(parentFragmentEmailDetail != null &&
				parentFragmentEmailDetail.noCopyPaste())
			 return;
		
		//Check for parent fragment and if it has disabled copy/paste.
		if(parentFragmentEmailCompose != null &&
					 parentFragmentEmailCompose.noCopyPaste())
			return;
			
		//Check for parent fragment and if it has disabled copy/paste.
		if(parentComposeView != null &&
					parentComposeView.noCopyPaste())
			return;
			
		// Reached only when copy is allowed: the vibration and toast announce copy mode, then a
		// synthetic Shift-left key event is dispatched to this view.
		StoopidHelpers.vibrateShort();
		UIHelpers.showToast(MainApp.Instance, getContext().getString(R.string.entering_copy_mode));
		
		
		
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
		event.dispatch(this);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Alternates direction: from 0 it runs five zoomIn steps up to 5, each only while x_scale
		// is below MAX_SCALE, and the next double tap runs five zoomOut steps back to 0.
		if(initialZoom < 5)
		while(initialZoom < 5) {
			System.out.println("Zoom in " + initialZoom);
			if (x_scale < CustomWebView.MAX_SCALE)
				zoomIn();
			initialZoom++;
		}
		else
			while(initialZoom > 0) {
				System.out.println("Zoom out " + initialZoom);
				if (x_scale > CustomWebView.MIN_SCALE)
					zoomOut();
				initialZoom--;
			}	
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Reporting the double-tap sequence as handled makes onTouchEvent return before the pinch
		// logic for those touches.
		return true;
	}


    /**
     * Block network loads and network images
     */
    public void blockNetwork(boolean bBlock) {
        // Nothing happens without settings; a failing reflective call is ignored, and network
        // images are blocked or allowed either way.
        if(getSettings() != null){
        if(mSetBlockLoadFn != null) {
            
                try {
                    mSetBlockLoadFn.invoke(this.getSettings(), bBlock);
                } catch (Exception e) {
                    
                }
            }
            
        	this.getSettings().setBlockNetworkImage(bBlock);	
        }
        
    }
    
    
    /**
     * Static, using the given context to start activities; a customHandler whose own
     * shouldOverrideUrlLoading returns true takes the link instead of the routing below.
     */
    public static WebViewClient GetWebViewClient(final Context context, final URLClickHandler customHandler) {
    	
	    	WebViewClient wv = new WebViewClient() {
	
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
	                try {
	                    if (GlobalPolicies.DisableLinks) { /* do not launch the url*/ CallLogger.Log("URL Launch to " + url + " was suppressed due to global policies"); }
	                    else {
	                        if (customHandler == null || !customHandler.shouldOverrideUrlLoading(view, url)) {
	
	                            CallLogger.Log("Request to launch : " + url);
	                            // Both substrings are matched case-insensitively, so an
	                            // activation-page link on the vendor host goes to the app's own
	                            // activation action rather than a browser.
	                            if (url.toLowerCase().contains("/activatelicense.aspx") && url.toLowerCase().contains("vendor.example")) {
	                                CallLogger.Log("Launching activation URL");
	                                Intent i = new Intent("windroid.ACTIVATE");
	                                i.setData(Uri.parse(url));
	                                i.addCategory(Intent.CATEGORY_DEFAULT);
	                                context.startActivity(i);
	                            } else {
	                                Uri uriToLaunch = Uri.parse(url);
	                                if (uriToLaunch.getScheme() != null && uriToLaunch.getScheme().equalsIgnoreCase("tel")) {
	                                    CallLogger.Log("Scheme is tel");
	
	                                    // A tel: link whose number starts with * is only logged and
	                                    // never dialled.
	                                    if (uriToLaunch.getSchemeSpecificPart() != null && uriToLaunch.getSchemeSpecificPart().trim().startsWith("*")) {
	                                        //USSD request
	                                        CallLogger.Log("Skipping launching USSD code " + url);
	
	                                    } else {
	                                        CallLogger.Log("Launching phone call");
	                                    // The '#' is escaped because Uri.parse would otherwise
	                                    // treat it as the start of a fragment: tel:123# becomes
	                                    // tel:123%23.
	                                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url.replace("#", "%23")));
	                                    context.startActivity(i);
	                                    }
	                                } else {
	                                    //lets launch the url now.
	                                    CallLogger.Log("Going to start activity for url:" + url);
	                                    // Any other scheme goes to whichever app accepts a
	                                    // browsable view intent; if none can, the exception is
	                                    // logged by the catch below.
	                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
	                                    context.startActivity(i);
	                                }
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                    CallLogger.Log("exception launching url:", e);
	                }
	                // Always true, so the WebView itself never navigates to a tapped link.
	                return true;
	            }
	        };
	    	
	    	return wv;
    }
    
    
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    		// Only HTML content is cleaned, and mimeType must be non-null here.
    		if (mimeType.contains("html")) {
    			data = cleanupData(data);
    		}
    	
    		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

    private String cleanupData(final String data) {
    	
    	if (data!= null && data.contains("src=\"https://mailfoogae.appspot.com")) {
    		UIHelpers.showToast(this.getContext(), "BOOYA! Tracking suppressed");
    		return data.replace("src=\"https://mailfoogae.appspot.com","src=\"http://");
    	}
    	
    	if (data != null && data.contains("src=\"http://mailstat.us/tr")) {
    		UIHelpers.showToast(this.getContext(), "BOOYA! Tracking suppressed");
    		return data.replace("src=\"http://mailstat.us/tr","src=\"http://");
    	}
    	
    	return data;
    }
    
    
}
