/*
 * Extends ViewPager so that page swiping is switched off while the host activity's main navigation
 * drawer is open. On each intercepted touch the pager asks the host activity for the drawer state
 * and stores the result in mEnabled, which onTouchEvent then checks. If no host activity has been
 * set, paging stays enabled.
 */
package com.fennolix.nitroid.sym.utiity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fennolix.nitroid.sym.SYMBaseHostActivity;

public class SYMCustomViewPager extends ViewPager {

    private SYMBaseHostActivity mBaseActivity = null;
    private boolean mEnabled = true;
    public SYMCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setHostActivity(SYMBaseHostActivity hostActivity)
    {
        mBaseActivity = hostActivity;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) 
    {
        if(mBaseActivity != null && mBaseActivity.isMainNavDrawerOpened())
        {
            setPagingEnabled(false);
        }
        else
        {
            setPagingEnabled(true);
        }
        // While the drawer is open every touch is intercepted, so the pages' child views get none.
        // Otherwise only a gesture the ViewPager itself wants is intercepted.
        return !mEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pager returns false, so it neither swipes nor consumes the touch.
        boolean onTouchEvent = false;
        if (mEnabled) {
            onTouchEvent = super.onTouchEvent(event);
        }
        return onTouchEvent; 
    }

    /**
     * A value set here lasts only until the next intercepted touch, which works it out again.
     */
    public void setPagingEnabled(boolean enabled) {
        mEnabled = enabled;
    }
    
}
