/*
 * Checks when the program switches the screen back to an app after its alert dialog is hidden.
 * display puts the copy app on top, asks for its dialog, waits for the n-th forwarded display,
 * then puts the legacy LCD activity on top; hide asks to hide the dialog. The test walks through
 * what blocks or changes the switch back: an app not on top, interrupt mode, all-job-stop, the
 * home display, a missing specialty display answer, and another app on top. The forwarded display
 * count grows by one with each display call.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.advop.cats.resources.AllJobStopStatus;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static jp.co.velralio.isdk.sdkservice.panel.AlertDialogTest.EM;
import static jp.co.velralio.isdk.sdkservice.panel.AlertDialogTest.LEGACY;
import static jp.co.velralio.isdk.sdkservice.panel.AlertDialogTest.SPECIALTY;
import static jp.co.velralio.isdk.sdkservice.panel.AlertDialogTest.request;
import static jp.co.velralio.isdk.sdkservice.panel.AlertDialogTest.switched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogRulesTest {
    /**
     * Prefix of the monitor service actions that the program listens for.
     */
    static final String MS = "jp.co.velralio.advop.monitorservice.";

    /**
     * n is the running total of forwarded displays, so each call must be given the next count.
     */
    static void display(int n) {
        Host.foreground("com.example.copy", "com.example.copy.Main");
        Host.send(request("DISPLAY_ALERT_DIALOG", "com.example.copy", "COPIER", null), SdkService.APP_CMD_PERMISSION);
        Host.awaitBroadcast(EM + "DISPLAY_ALERT_DIALOG", n, 3000);
        Host.foreground(LEGACY, LEGACY + ".act.LCDActivity");
        switched();
    }

    static void hide() {
        Host.send(request("HIDE_ALERT_DIALOG", "com.example.copy", null, "com.example.copy.Main"), SdkService.APP_CMD_PERMISSION);
        switched();
    }

    @Test
    public void topTaskInterruptModeAllJobStopHomeAndSpecialtyDisplayRuleTheSwitch() {
        Host.boot();
        Bundle free = new Bundle();
        free.putBoolean("SPECIALTY_DISP_STATE", false);
        // This system answer says no specialty display is up; it is kept so it can be removed
        // later.
        BroadcastReceiver monitor = Host.answer(SPECIALTY, free);
        Host.foreground("com.example.other", "com.example.other.Main");
        Host.send(request("DISPLAY_ALERT_DIALOG", "com.example.copy", "COPIER", null), SdkService.APP_CMD_PERMISSION);
        switched();
        assertEquals(0, Host.broadcasts(EM + "DISPLAY_ALERT_DIALOG").size()); // the app is not the top task
        // With the copy app on top, the request is forwarded as the first display.
        display(1);

        // Interrupt mode 1 is set before the hide, which then must wait.
        Host.send(new Intent(MS + "INT_MODE_STAT").putExtra("MODE", 1), null);
        hide();
        assertEquals(2, Host.broadcasts(SPECIALTY).size()); // parked: not even asked yet
        // The all-job-stop status 0 arrives while the hide waits; Gson builds the resource object
        // from JSON.
        Host.send(new Intent(MS + "DID_CHANGE_RESOURCE.AllJobStopStatus")
                .putExtra("RESOURCE_OBJECT", new Gson().fromJson("{\"status\":0}", AllJobStopStatus.class)), null);
        // Mode 2 lets the waiting hide go: with all-job-stop set, the return app is handed to the
        // launcher and the dialog hidden, but no activity is started.
        Host.send(new Intent(MS + "INT_MODE_STAT").putExtra("MODE", 2), null);
        switched();
        Intent toLauncher = Host.broadcasts("com.android.launcher.action.SET_ALL_JOB_STOP_RETURN_APP").get(0);
        assertEquals("com.example.copy", toLauncher.getStringExtra("package"));
        assertEquals("com.example.copy.Main", toLauncher.getStringExtra("class"));
        assertEquals(1, Host.broadcasts(EM + "HIDE_ALERT_DIALOG").size());
        // No started activity means the program did not switch back itself.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        display(2);
        // With the home display on, the next hide is not forwarded, so the hide count stays at 1.
        Host.send(new Intent(MS + "ACTION_DISPLAY_HOME").putExtra("disp", "on"), null);
        hide();
        assertEquals(1, Host.broadcasts(EM + "HIDE_ALERT_DIALOG").size());
        display(3);
        Host.app().unregisterReceiver(monitor); // no answer: a specialty display is up
        hide();
        assertEquals(1, Host.broadcasts(EM + "HIDE_ALERT_DIALOG").size());

        Host.answer(SPECIALTY, free);
        display(4);
        Host.foreground("com.example.other", "com.example.other.Main");
        hide(); // another app stays on top: no switch back, and the switch thread serves that app next
        assertEquals(1, Host.broadcasts(EM + "HIDE_ALERT_DIALOG").size());
        // A request from the app now on top must be forwarded, as the fifth display.
        Host.send(request("DISPLAY_ALERT_DIALOG", "com.example.other", "COPIER", null), SdkService.APP_CMD_PERMISSION);
        assertNotNull(Host.awaitBroadcast(EM + "DISPLAY_ALERT_DIALOG", 5, 3000));
    }
}
