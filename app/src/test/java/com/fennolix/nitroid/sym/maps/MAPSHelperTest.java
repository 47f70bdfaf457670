package com.fennolix.nitroid.sym.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The MAPS opt-in as SYMTodayHomeActivity runs it: RegisterMAPS with the key the code gives.
 */
@RunWith(RobolectricTestRunner.class)
public class MAPSHelperTest {

    @Test
    public void theGivenKeyIsRefusedAsACustomerIdAndNoCheckRuns() {
        Application app = RuntimeEnvironment.getApplication();

        MAPSHelper.RegisterMAPS(app, "YOUR_MAPS_APP_KEY");

        assertEquals("Customer ID is invalid.", ShadowToast.getTextOfLatestToast());
        // Nothing past the customer-id check ran: no device id was fetched and no policy loaded.
        assertFalse(app.getSharedPreferences("symcdata", Context.MODE_PRIVATE).contains("DeviceID"));
        assertFalse(app.getFileStreamPath("sym_policy.dat").exists());
    }
}
