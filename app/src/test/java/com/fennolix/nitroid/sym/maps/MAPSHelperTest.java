package com.fennolix.nitroid.sym.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The MAPS opt-in as SYMTodayHomeActivity runs it: RegisterMAPS with the key the code gives, and
 * the opt-in screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MAPSHelperTest {

    @Test
    public void theGivenKeyIsRefusedAsACustomerIdAndNoCheckRuns() {
        Application app = RuntimeEnvironment.getApplication();

        // The key passed exactly as the home screen passes it; it fails the customer-id check.
        MAPSHelper.RegisterMAPS(app, "YOUR_MAPS_APP_KEY");

        assertEquals("Customer ID is invalid.", ShadowToast.getTextOfLatestToast());
        // Nothing past the customer-id check ran: no device id was fetched and no policy loaded.
        assertFalse(app.getSharedPreferences("symcdata", Context.MODE_PRIVATE).contains("DeviceID"));
        assertFalse(app.getFileStreamPath("sym_policy.dat").exists());
    }

    @Test
    public void theEulaTickShowsItsStateAndGatesContinue() {
        SYMEnableMAPSViewActivity screen = Robolectric.buildActivity(SYMEnableMAPSViewActivity.class).create().get();
        ImageView tick = screen.findViewById(R.id.chkSymEULA);
        TextView cont = screen.findViewById(R.id.continueButton);
        assertEquals(screen.getString(R.string.end_user_license_agreement),
                ((TextView) screen.findViewById(R.id.txtSymEULA)).getText().toString());

        // The resource id the drawable was created from tells which tick image is showing.
        assertEquals(R.drawable.icon_checkbox, shadowOf(tick.getDrawable()).getCreatedFromResId());
        // Continue stays disabled until the agreement is ticked.
        assertFalse(cont.isEnabled());
        tick.performClick();
        assertEquals(R.drawable.checkbox_select, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertTrue(cont.isEnabled());
        // A second tap clears the tick and disables Continue again, so the tick toggles rather
        // than latching.
        tick.performClick();
        assertEquals(R.drawable.icon_checkbox, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertFalse(cont.isEnabled());
    }
}
