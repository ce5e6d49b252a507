/*
 * Drives one copier app through the foreground notice and the switch to and back from the legacy
 * screen, against a booted host whose monitor answer says the specialty display is free. The
 * foreground request is relayed as a display-change request, and the manager's later answer comes
 * back as a broadcast result. CHANGE_TO_LEGACY then starts the legacy LCD activity, and
 * RETURN_FROM_LEGACY restarts the app's own activity; each one sets the launcher display type. The
 * steps must run in this order because each one relies on the foreground app and the recorded
 * switch left by the step before.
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAppTest {
    /**
     * Shared action prefix; LegacySwitchRulesTest imports it together with LEGACY and ask.
     */
    static final String P = "jp.co.velralio.isdk.sdkservice.panel.";
    static final String LAM = "jp.co.velralio.advop.legacyappmanager.";
    static final String LEGACY = "jp.co.velralio.advop.legacy";

    /**
     * Sends the request as an ordered broadcast with the requesting component and app type, and
     * returns the resulting Bundle so callers can read RESULT from it directly.
     */
    static Bundle ask(String action, String cmp, String type) {
        return Host.sendOrdered(new Intent(P + action).putExtra("REQUEST_CMP", cmp).putExtra("APP_TYPE", type),
                SdkService.RICOH_APP_CMD_PERMISSION);
    }

    @Test
    public void foregroundAppAsksTheLegacyManagerAndSwitchesToLegacyAndBack() {
        Host.boot();
        // The monitor's specialty-display query is answered with false; the legacy switch later in
        // this test depends on that answer being present.
        Bundle free = new Bundle();
        free.putBoolean("SPECIALTY_DISP_STATE", false);
        Host.answer("jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE", free);
        Host.foreground("com.example.copy", "com.example.copy.Main");

        // A COPIER request from the package in front returns 0 at once and queues one
        // display-change request, whose type 2, icon code 1 and echoed component are checked
        // below.
        assertEquals(0, ask("NOTIFY_FOREGROUND_APP", "com.example.copy", "COPIER").getInt("RESULT"));
        Intent req = Host.broadcasts(LAM + "CTL_DISP_CHANGE_REQ").get(0);
        assertEquals(2, req.getIntExtra("type", 0));
        assertEquals(1, req.getIntExtra("icon_code", 0));
        assertEquals("com.example.copy", req.getStringExtra("request_cmp"));
        // A null component is refused with -3 and sends nothing, which is why the one-way request
        // below is at index 1.
        assertEquals(-3, ask("NOTIFY_FOREGROUND_APP", null, "COPIER").getInt("RESULT"));
        // The one-way form is not read here; its HOME type shows up as display-change type 1.
        ask("NOTIFY_FOREGROUND_APP_ONE_WAY", "com.example.copy", "HOME");
        assertEquals(1, Host.broadcasts(LAM + "CTL_DISP_CHANGE_REQ").get(1).getIntExtra("type", 0));
        // The manager's code 4 is passed through unchanged as RESULT on NOTIFY_FOREGROUND_APP_RES,
        // matched by the same component.
        Host.send(new Intent(LAM + "CTL_DISP_CHANGE_RES").putExtra("result_code", 4).putExtra("request_cmp", "com.example.copy"), null);
        Intent res = Host.broadcasts(P + "NOTIFY_FOREGROUND_APP_RES").get(0);
        assertEquals(4, res.getIntExtra("RESULT", 0));
        assertEquals("com.example.copy", res.getStringExtra("REQUEST_CMP"));

        // A successful switch reports 0, starts the legacy LCD activity and sends launcher display
        // type 0.
        Host.send(new Intent(P + "CHANGE_TO_LEGACY").putExtra("PACKAGE_NAME", "com.example.copy"), SdkService.RICOH_APP_CMD_PERMISSION);
        assertEquals(0, Host.broadcasts(P + "CHANGE_TO_LEGACY_RESULT").get(0).getIntExtra("RESULT", -1));
        assertEquals(LEGACY + ".act.LCDActivity", shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Host.broadcasts("com.android.launcher.action.CHANGE_APP_DISPLAY").get(0).getIntExtra("type", -1));

        // The legacy activity is brought to the front, which is the state the return step works
        // from.
        Host.foreground(LEGACY, LEGACY + ".act.LCDActivity");
        Host.send(new Intent(P + "RETURN_FROM_LEGACY").putExtra("PACKAGE_NAME", "com.example.copy")
                .putExtra("ACTIVITY_NAME", "com.example.copy.Main"), SdkService.RICOH_APP_CMD_PERMISSION);
        // Success is 0, and the result echoes the activity that will be restarted.
        Intent result = Host.broadcasts(P + "RETURN_FROM_LEGACY_RESULT").get(0);
        assertEquals(0, result.getIntExtra("RESULT", -1));
        assertEquals("com.example.copy.Main", result.getStringExtra("ACTIVITY_NAME"));
        // The restarted activity is the app's own, tagged with START_REASON RETURN_FROM_LEGACY,
        // and the launcher display type goes back to 1.
        Intent back = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.example.copy.Main", back.getComponent().getClassName());
        assertEquals("RETURN_FROM_LEGACY", back.getStringExtra("START_REASON"));
        assertEquals(1, Host.broadcasts("com.android.launcher.action.CHANGE_APP_DISPLAY").get(1).getIntExtra("type", -1));
    }
}
