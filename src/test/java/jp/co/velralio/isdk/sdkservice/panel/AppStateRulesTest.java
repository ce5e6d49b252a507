/*
 * Checks which app-state requests are forwarded to state info, using the running count of
 * broadcasts after each send. A request missing its package, activity name or error message, or
 * with an out-of-range app type or error field, adds no broadcast. Among valid requests, STAT 0
 * and 1 each add one, while STAT 2 adds none.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static jp.co.velralio.isdk.sdkservice.panel.AppStateTest.SI;
import static jp.co.velralio.isdk.sdkservice.panel.AppStateTest.stat;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStateRulesTest {

    /**
     * Uses the private permission for SET_SMART_APP_STAT and the app permission otherwise, and
     * returns the running total of state-info broadcasts of the matching kind.
     */
    static int sent(Intent intent) {
        boolean smart = intent.getAction().endsWith("SET_SMART_APP_STAT");
        Host.send(intent, smart ? SdkService.RICOH_APP_CMD_PERMISSION : SdkService.APP_CMD_PERMISSION);
        return Host.broadcasts(SI + (smart ? "APL_STATE_SMARTAPP" : "APL_STATE_SMARTSDK")).size();
    }

    @Test
    public void invalidFieldsAreDroppedAndSdkErrorsExcludeJobErrors() {
        Host.boot();
        // Each request has one invalid field: no package, a null activity or message, APP_TYPE 5,
        // ERR_TYPE 2 or ERR_APL_TYPE 2.
        assertEquals(0, sent(stat("SET_APP_STAT", null, 0, 1)));
        assertEquals(0, sent(stat("SET_APP_STAT", "com.example.a", 0, 1).putExtra("ACTIVITY_NAME", (String) null)));
        assertEquals(0, sent(stat("SET_APP_STAT", "com.example.a", 0, 1).putExtra("ERR_MESSAGE", (String) null)));
        assertEquals(0, sent(stat("SET_APP_STAT", "com.example.a", 5, 1)));
        assertEquals(0, sent(stat("SET_APP_STAT", "com.example.a", 0, 1).putExtra("ERR_TYPE", 2)));
        assertEquals(0, sent(stat("SET_APP_STAT", "com.example.a", 0, 1).putExtra("ERR_APL_TYPE", 2)));
        // For the smart-app action APP_TYPE 4 is refused, while 3 with ERR_APL_TYPE 1 gives the
        // first smart-app broadcast.
        assertEquals(0, sent(stat("SET_SMART_APP_STAT", "com.example.a", 4, 1)));
        assertEquals(1, sent(stat("SET_SMART_APP_STAT", "com.example.a", 3, 1).putExtra("ERR_APL_TYPE", 1)));

        assertEquals(1, sent(stat("SET_APP_STAT", "com.example.a", 4, 1)));
        // The SDK count runs 1, 1, 2, 3, 4, 5, 5, so both STAT 2 requests add nothing.
        assertEquals(1, sent(stat("SET_APP_STAT", "com.example.a", 0, 2)));
        assertEquals(2, sent(stat("SET_APP_STAT", "com.example.a", 0, 0)));
        assertEquals(3, sent(stat("SET_APP_STAT", "com.example.b", 0, 1)));
        assertEquals(4, sent(stat("SET_APP_STAT", "com.example.a", 4, 0)));
        assertEquals(5, sent(stat("SET_APP_STAT", "com.example.a", 2, 1)));
        assertEquals(5, sent(stat("SET_APP_STAT", "com.example.a", 4, 2)));
    }
}
