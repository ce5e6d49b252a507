/*
 * Checks the option commands a tracking app sends by package name. GET_TRACKING_OPTION reads which
 * modes the device's register endpoint offers, SET_TRACKING_OPTION stores modes, and the stored
 * modes go into the next registration POST. Both commands return RESULT true on the ordered
 * broadcast at once, and the real outcome arrives later as a *_RESULT broadcast.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;

import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.CMD;
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.EL;
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.PKG;
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.REGISTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tracking app reads the device's options and sets modes, which the next register carries. */
@RunWith(RobolectricTestRunner.class)
public class TrackingOptionTest {
    /**
     * sets and gets count the result broadcasts awaited so far, so each helper call waits for the
     * next one. They stay in step only while every SET or GET sent yields exactly one result.
     */
    static int sets;
    static int gets;

    /** SET_TRACKING_OPTION (RX true at once); the RESULT of its SET_TRACKING_OPTION_RESULT. */
    static boolean set(boolean paper, boolean pre, boolean unit) {
        assertTrue(Host.sendOrdered(new Intent(EL + "SET_TRACKING_OPTION").putExtra("PACKAGE_NAME", PKG)
                .putExtra("PAPER_LENGTH_MODE", paper).putExtra("PRE_DETECTION_EVENT", pre)
                .putExtra("UNIT_COUNT_MODE", unit), CMD).getBoolean("RESULT"));
        Intent result = Host.awaitBroadcast(EL + "SET_TRACKING_OPTION_RESULT", ++sets, 2000);
        assertEquals(PKG, result.getStringExtra("PACKAGE_NAME"));
        return result.getBooleanExtra("RESULT", false);
    }

    /** GET_TRACKING_OPTION (RX true at once); its GET_TRACKING_OPTION_RESULT. */
    static Intent get() {
        assertTrue(Host.sendOrdered(new Intent(EL + "GET_TRACKING_OPTION").putExtra("PACKAGE_NAME", PKG), CMD).getBoolean("RESULT"));
        return Host.awaitBroadcast(EL + "GET_TRACKING_OPTION_RESULT", ++gets, 2000);
    }

    @Test
    public void optionsAreReadAndModesKeptForRegister() throws Exception {
        Host.boot();
        Host.connect();
        DeviceServer dev = DeviceServer.get();
        // The GET answer is read from configurableParams; a key that is absent reads as not
        // available.
        dev.answer("GET", REGISTER, 200, "{\"configurableParams\":{\"paperLengthMode\":true,\"preJobTrackingMode\":true}}");
        Intent options = get();
        assertTrue(options.getBooleanExtra("RESULT", false));
        assertTrue(options.getBooleanExtra("PAPER_LENGTH_MODE_AVAILABLE", false));
        assertTrue(options.getBooleanExtra("PRE_DETECTION_EVENT_AVAILABLE", false));
        assertFalse(options.getBooleanExtra("UNIT_COUNT_MODE_AVAILABLE", true)); // missing = false
        // The current modes start false before any SET.
        assertFalse(options.getBooleanExtra("PAPER_LENGTH_MODE", true));

        assertTrue(set(true, true, false));
        // The whole request is refused when any requested mode is unavailable. Unit-count mode is
        // offered only when configurableParams has volumeUseLimitationMode, which is absent here.
        assertFalse(set(false, false, true)); // unit-count mode is not available: refused, modes kept
        options = get();
        assertTrue(options.getBooleanExtra("PAPER_LENGTH_MODE", false));
        assertTrue(options.getBooleanExtra("PRE_DETECTION_EVENT", false));
        assertFalse(options.getBooleanExtra("UNIT_COUNT_MODE", true));
        // Only one GET was made: the second get() used the options already read.
        assertEquals(1, RegisterTest.count("GET", REGISTER)); // read once per process

        assertTrue(RegisterTest.ready("Tracker"));
        JSONObject app = new JSONObject(dev.awaitRequest("POST", REGISTER, 1000).body).getJSONObject("application");
        // UNIT_COUNT_MODE is carried as volumeUseLimitationMode, which is false here because the
        // refused set was not kept.
        assertTrue(app.getBoolean("paperLengthMode"));
        assertTrue(app.getBoolean("preJobTrackingMode"));
        assertFalse(app.getBoolean("volumeUseLimitationMode"));
    }
}
