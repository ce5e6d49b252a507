/*
 * Walks through the refusal codes of the foreground notice and of the switches to and back from
 * the legacy screen, one failing check at a time. The helpers read the newest result broadcast, so
 * each step sees the code for its own request. Each step depends on the foreground app, panel
 * state, monitor answer and recorded switch left by the steps before it.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static jp.co.velralio.isdk.sdkservice.panel.ForegroundAppTest.LEGACY;
import static jp.co.velralio.isdk.sdkservice.panel.ForegroundAppTest.P;
import static jp.co.velralio.isdk.sdkservice.panel.ForegroundAppTest.ask;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LegacySwitchRulesTest {
    static final String COPY = "com.example.copy";

    /**
     * Reads the newest broadcast for the action; 99 marks a missing RESULT.
     */
    static int last(String action) {
        List<Intent> sent = Host.broadcasts(P + action);
        return sent.get(sent.size() - 1).getIntExtra("RESULT", 99);
    }

    static int change(String pkg) {
        Host.send(new Intent(P + "CHANGE_TO_LEGACY").putExtra("PACKAGE_NAME", pkg), SdkService.RICOH_APP_CMD_PERMISSION);
        return last("CHANGE_TO_LEGACY_RESULT");
    }

    static int back(String pkg, String activity) {
        Host.send(new Intent(P + "RETURN_FROM_LEGACY").putExtra("PACKAGE_NAME", pkg).putExtra("ACTIVITY_NAME", activity),
                SdkService.RICOH_APP_CMD_PERMISSION);
        return last("RETURN_FROM_LEGACY_RESULT");
    }

    /**
     * Feeds in a monitor panel-state result; state 1 makes foreground requests fail with -4 until
     * state 0 is fed back.
     */
    static void panel(int state) {
        Host.send(new Intent("jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT").putExtra("PANEL_STATE", state), null);
    }

    @Test
    public void eachFailedCheckHasItsOwnCode() {
        Host.boot();
        Host.foreground(COPY, COPY + ".Main");
        // The TONER app type is refused with -3.
        assertEquals(-3, ask("NOTIFY_FOREGROUND_APP", COPY, "TONER").getInt("RESULT"));
        panel(1);
        // While the panel state is 1, both forms refuse with -4; the one-way form reports it
        // through NOTIFY_FOREGROUND_APP_RES.
        assertEquals(-4, ask("NOTIFY_FOREGROUND_APP", COPY, "COPIER").getInt("RESULT"));
        ask("NOTIFY_FOREGROUND_APP_ONE_WAY", COPY, "COPIER");
        assertEquals(-4, last("NOTIFY_FOREGROUND_APP_RES"));
        panel(0);
        // -5 when the requester is not the package in front; none of these refusals sent a
        // display-change request.
        assertEquals(-5, ask("NOTIFY_FOREGROUND_APP", "com.example.scan", "SCANNER").getInt("RESULT"));
        assertEquals(0, Host.broadcasts("jp.co.velralio.advop.legacyappmanager.CTL_DISP_CHANGE_REQ").size());

        // The switch gives 1 with no package and 3 before the monitor answers the
        // specialty-display query. Once the query is answered, it gives 4, because checkActivities
        // makes the legacy activity start fail when it cannot be resolved.
        assertEquals(1, change(null));
        assertEquals(3, change(COPY));
        Bundle free = new Bundle();
        free.putBoolean("SPECIALTY_DISP_STATE", false);
        BroadcastReceiver monitor = Host.answer("jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE", free);
        shadowOf(Host.app()).checkActivities(true);
        assertEquals(4, change(COPY));
        // The return gives 1 without an activity name and 2 while the app itself is still in
        // front.
        assertEquals(1, back(COPY, null));
        assertEquals(2, back(COPY, COPY + ".Main"));

        Host.foreground(LEGACY, LEGACY + ".act.LCDActivity");
        // With the legacy screen in front, another switch is refused with 2, and the return gives
        // 3 since no switch for this package has succeeded yet.
        assertEquals(2, change(COPY));
        assertEquals(3, back(COPY, COPY + ".Main"));
        Host.foreground(COPY, COPY + ".Main");
        assertEquals(0, change(COPY));
        Host.foreground(LEGACY, LEGACY + ".act.LCDActivity");
        // After the successful switch, a different package still gets 3, and an activity that
        // cannot be started gets 5.
        assertEquals(3, back("com.example.scan", "com.example.scan.Main"));
        assertEquals(5, back(COPY, COPY + ".Gone"));
        // Without the monitor answer the return gives 4; after ACTION_DISPLAY_HOME with disp on,
        // the return gives 3 even with the answer back, as it did before any switch.
        Host.app().unregisterReceiver(monitor);
        assertEquals(4, back(COPY, COPY + ".Main"));
        Host.send(new Intent("jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME").putExtra("disp", "on"), null);
        Host.answer("jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE", free);
        assertEquals(3, back(COPY, COPY + ".Main"));
    }
}
