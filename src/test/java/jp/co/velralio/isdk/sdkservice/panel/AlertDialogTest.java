/*
 * Exercises alert dialog requests against a specialty display that reports free. A display request
 * is forwarded to the error manager and sends a display change of type 0. A hide request sends
 * type 1 and restarts the app's activity. A DispChange handler thread performs each switch, and
 * the test follows it through that thread's state: timed waiting until the legacy screen reports
 * resume, plain waiting once idle. A TONER request is never forwarded, a hide for another package
 * sends nothing, and a forced FAX display carries IS_FORCE_CHANGE.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
    static final String REQ = "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.";
    static final String EM = "jp.co.velralio.advop.errormanager.";
    static final String SPECIALTY = "jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE";
    static final String CHANGE = "com.android.launcher.action.CHANGE_APP_DISPLAY";
    static final String LEGACY = "jp.co.velralio.advop.legacy";

    /**
     * Builds a display or hide request with STATE STOPPED and STATE_REASON PAPER_JAM fixed; type
     * or activity may be null where the action does not use it.
     */
    static Intent request(String action, String pkg, String type, String activity) {
        return new Intent(REQ + action).putExtra("PACKAGE_NAME", pkg).putExtra("APP_TYPE", type)
                .putExtra("STATE", "STOPPED").putExtra("STATE_REASON", "PAPER_JAM").putExtra("ACTIVITY_NAME", activity);
    }

    /** Waits until the dialog switch thread is in the given state with nothing queued; false if it is not in time. */
    static boolean dispChange(Thread.State state, long ms) {
        // Finds the thread by name among all live threads; if none is named DispChange yet, the
        // method returns false at once without waiting.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DispChange")) {
                // The state and an idle message queue must hold at the same moment, so a state
                // seen between two queued messages does not count.
                return Host.waitFor(() -> thread.getState() == state
                        && ((android.os.HandlerThread) thread).getLooper().getQueue().isIdle(), ms);
            }
        }
        return false;
    }

    /**
     * Waits up to 12 s for the switch thread to go idle and ignores the result, so the last switch
     * can finish before the test ends.
     */
    static void switched() {
        dispChange(Thread.State.WAITING, 12000);
    }

    @Test
    public void displayAndHideSwitchBetweenTheAppAndItsDialog() {
        Host.boot();
        Bundle free = new Bundle();
        free.putBoolean("SPECIALTY_DISP_STATE", false);
        // The specialty display state query is answered with SPECIALTY_DISP_STATE false for the
        // rest of the test.
        Host.answer(SPECIALTY, free);
        Host.foreground("com.example.copy", "com.example.copy.Main");

        Host.send(request("DISPLAY_ALERT_DIALOG", "com.example.copy", "TONER", null), SdkService.APP_CMD_PERMISSION);
        // A TONER request is not forwarded: the specialty state is never even queried for it.
        assertEquals(0, Host.broadcasts(SPECIALTY).size());

        Host.send(request("DISPLAY_ALERT_DIALOG", "com.example.copy", "COPIER", null), SdkService.APP_CMD_PERMISSION);
        Intent shown = Host.awaitBroadcast(EM + "DISPLAY_ALERT_DIALOG", 1, 3000);
        assertEquals("com.example.copy", shown.getStringExtra("SOURCE_PACKAGE_NAME"));
        // ICON_CODE follows APP_TYPE: 1 for COPIER here, 4 for FAX further down.
        assertEquals(1, shown.getIntExtra("ICON_CODE", 0));
        assertEquals(0, Host.awaitBroadcast(CHANGE, 1, 1000).getIntExtra("type", -1));
        // After the display, the switch thread waits with a timeout until LUI_ONRESUME_CALLED
        // arrives, and then falls back to plain waiting.
        assertTrue(dispChange(Thread.State.TIMED_WAITING, 2000));
        Host.send(new Intent(LEGACY + ".LUI_ONRESUME_CALLED"), null);
        assertTrue(dispChange(Thread.State.WAITING, 2000));
        Host.foreground(LEGACY, LEGACY + ".act.LCDActivity");

        // The hide for com.example.scan, whose dialog was never shown, sends no hide broadcast;
        // only the copy hide after it does.
        Host.send(request("HIDE_ALERT_DIALOG", "com.example.scan", null, "com.example.scan.Main"), SdkService.APP_CMD_PERMISSION);
        Host.send(request("HIDE_ALERT_DIALOG", "com.example.copy", null, "com.example.copy.Main"), SdkService.APP_CMD_PERMISSION);
        assertEquals("LEGACY", Host.awaitBroadcast(EM + "HIDE_ALERT_DIALOG", 1, 3000).getStringExtra("ERROR_TYPE"));
        assertEquals(1, Host.broadcasts("jp.co.velralio.advop.legacyappmanager.REQUEST_CHANGE_CTL_OWNER_TO_HOME").size());
        // The hide also asks the legacy app manager to hand control to home, sends change type 1,
        // and starts the activity given in the hide request with START_REASON and DO_NOT_COUNT_UP.
        assertEquals(1, Host.awaitBroadcast(CHANGE, 2, 1000).getIntExtra("type", -1));
        Intent back = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.example.copy.Main", back.getComponent().getClassName());
        assertEquals("HIDE_ALERT_DIALOG", back.getStringExtra("START_REASON"));
        assertTrue(back.getBooleanExtra("DO_NOT_COUNT_UP", false));

        Host.foreground("com.example.fax", "com.example.fax.Main");
        // FORCE_CHANGE true is passed on as IS_FORCE_CHANGE, and the dialog is shown while the fax
        // app is in front.
        Host.send(request("DISPLAY_ALERT_DIALOG", "com.example.fax", "FAX", null).putExtra("FORCE_CHANGE", true),
                SdkService.APP_CMD_PERMISSION);
        shown = Host.awaitBroadcast(EM + "DISPLAY_ALERT_DIALOG", 2, 3000);
        assertEquals(4, shown.getIntExtra("ICON_CODE", 0));
        assertTrue(shown.getBooleanExtra("IS_FORCE_CHANGE", false));
        // The forced display sends no further hide broadcast.
        assertEquals(1, Host.broadcasts(EM + "HIDE_ALERT_DIALOG").size());
        Host.foreground(LEGACY, LEGACY + ".act.LCDActivity");
        switched();
    }
}
