/*
 * Checks that panel-state locks make the service object to monitor PANEL_STATE_ASK broadcasts. It
 * also checks that the monitor's PANEL_STATE_RESULT is rebroadcast and cached for GET_PANEL_STATE,
 * and it checks the LCD size answer. The static helpers are shared with PanelStateRequestTest.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Panel-state locks against PANEL_STATE_ASK, the result, GET and the LCD size. */
@RunWith(RobolectricTestRunner.class)
public class PanelStateTest {
    static final String P = "jp.co.velralio.isdk.sdkservice.panel.";
    static final String M = "jp.co.velralio.advop.monitorservice.";
    static final String APP = "com.example.panel";

    /**
     * Sends LOCK_PANEL_STATE as an ordered broadcast and reads RESULT from the returned bundle.
     */
    static boolean lock(String pkg, int state) {
        return Host.sendOrdered(new Intent(P + "LOCK_PANEL_STATE").putExtra("PACKAGE_NAME", pkg).putExtra("PANEL_STATE", state),
                SdkService.APP_CMD_PERMISSION).getBoolean("RESULT");
    }

    static void unlock(String pkg, int state) {
        Host.send(new Intent(P + "UNLOCK_PANEL_STATE").putExtra("PACKAGE_NAME", pkg).putExtra("PANEL_STATE", state),
                SdkService.APP_CMD_PERMISSION);
    }

    /**
     * A null bundle means no lock objected; otherwise RESPONCE_APPLI_NAME names the objecting
     * service.
     */
    static Bundle ask(int state) {
        return Host.sendOrdered(new Intent(M + "PANEL_STATE_ASK").putExtra("PANEL_STATE", state), null);
    }

    /**
     * Counts earlier responses so the wait is for the next one.
     */
    static Intent reply(String action, Intent request) {
        int n = Host.broadcasts(P + "RES_" + action).size();
        Host.send(request.setAction(P + "REQ_" + action).putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION);
        return Host.awaitBroadcast(P + "RES_" + action, n + 1, 1000);
    }

    @Test
    public void lockRefusesAskAndResultIsBroadcastAndCached() {
        Host.boot();
        // Before any PANEL_STATE_RESULT, GET_PANEL_STATE fails.
        assertFalse(reply("GET_PANEL_STATE", new Intent()).getBooleanExtra("RESULT", true));
        assertTrue(lock(APP, 1));
        // An OFF lock makes the service object to both an OFF and a SLEEP ask under its own
        // package name; unlocking removes the objection.
        assertEquals(Host.app().getPackageName(), ask(1).getString("RESPONCE_APPLI_NAME"));
        assertEquals("an OFF lock also keeps SLEEP away", Host.app().getPackageName(), ask(2).getString("RESPONCE_APPLI_NAME"));
        unlock(APP, 1);
        assertNull(ask(1));

        // The monitor's result is rebroadcast and kept, so GET_PANEL_STATE now succeeds with state
        // 1 and is addressed to APP.
        Host.send(new Intent(M + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", 1), null);
        assertEquals(1, Host.awaitBroadcast(P + "PANEL_STATE_RESULT", 1, 1000).getIntExtra("PANEL_STATE", -1));
        Intent state = reply("GET_PANEL_STATE", new Intent());
        assertEquals(APP, state.getPackage());
        assertEquals(APP, state.getStringExtra("PACKAGE_NAME"));
        assertTrue(state.getBooleanExtra("RESULT", false));
        assertEquals(1, state.getIntExtra("PANEL_STATE", -1));

        // The LCD size comes back as LCD_10 here.
        Intent lcd = reply("LCD_SIZE", new Intent());
        assertEquals(APP, lcd.getPackage());
        assertEquals("LCD_10", lcd.getStringExtra("LCD_SIZE"));
    }
}
