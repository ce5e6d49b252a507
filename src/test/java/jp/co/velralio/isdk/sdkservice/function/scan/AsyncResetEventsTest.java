/*
 * Checks the scanner's reset-timer and reset-job-setting subscriptions, sent under the second,
 * private command permission with the fixed product id scanapp. The first subscribe sets only
 * restartResetTimerEvent in the scanner flag map and opens the scanner event stream. The second
 * adds resetJobSettingEvent on the same stream. Two pushed events each reach their own holder's
 * broadcast unchanged, and turning both subscriptions off clears their flags and closes the
 * stream.
 */
package jp.co.velralio.isdk.sdkservice.function.scan;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Device event subscription through the private reset-timer and reset-job-setting holders (scanner). */
@RunWith(RobolectricTestRunner.class)
public class AsyncResetEventsTest {
    private static final String F = "jp.co.velralio.isdk.sdkservice.function.scan.";
    private static final String STREAM = "/rws/service/scanner/events";

    /**
     * Every request uses PRODUCT_ID scanapp, so both holders register the same app; holder names
     * the action after the scan package prefix.
     */
    private static Bundle subscribe(String holder, boolean on) {
        return Host.sendOrdered(new Intent(F + holder).putExtra("PRODUCT_ID", "scanapp").putExtra("RECEIVE_SETTING", on),
                SdkService.RICOH_APP_CMD_PERMISSION);
    }

    @Test
    public void resetEventsReachPrivateApps() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        assertTrue(subscribe("AsyncResetTimerEvent.RECEIVE_TIMER_EVENT", true).getBoolean("RESULT"));
        // The whole scanner flag map after the first subscribe: only the reset-timer flag is on,
        // and the job and status events stay off.
        assertEquals("{jobEvent=false, scannerStatusEvent=false, restartResetTimerEvent=true, resetJobSettingEvent=false}",
                device.flags("scanner").toString());
        assertTrue(device.awaitStream(STREAM, 5000));
        assertTrue(Host.awaitBroadcast(F + "AsyncConnection.CONNECT_STATE", 1, 5000).getBooleanExtra("RESULT", false));
        assertTrue(subscribe("AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT", true).getBoolean("RESULT"));
        assertTrue(device.flags("scanner").get("restartResetTimerEvent") && device.flags("scanner").get("resetJobSettingEvent"));

        String timer = "{\"event\":\"restart_reset_timer_event\",\"data\":{}}";
        String setting = "{\"event\":\"reset_job_setting_event\",\"data\":{\"reason\":\"timeout\"}}";
        // Both events are pushed before either broadcast is awaited, so each must be routed by its
        // event name to its own holder.
        device.push(STREAM, timer);
        device.push(STREAM, setting);
        assertEquals(timer, Host.awaitBroadcast(F + "AsyncResetTimerEvent.RESET_TIMER_EVENT", 1, 5000)
                .getStringExtra("RESET_TIMER_EVENT"));
        assertEquals(setting, Host.awaitBroadcast(F + "AsyncResetJobSettingEvent.RESET_SETTING_EVENT", 1, 5000)
                .getStringExtra("RESET_SETTING_EVENT"));

        assertTrue(subscribe("AsyncResetTimerEvent.RECEIVE_TIMER_EVENT", false).getBoolean("RESULT"));
        assertFalse(device.flags("scanner").get("restartResetTimerEvent"));
        assertTrue(subscribe("AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT", false).getBoolean("RESULT"));
        assertFalse(device.flags("scanner").get("resetJobSettingEvent"));
        // Waits for the third connect-state broadcast, which must carry STATE false once neither
        // holder has the app.
        assertFalse(Host.awaitBroadcast(F + "AsyncConnection.CONNECT_STATE", 3, 5000).getBooleanExtra("STATE", true));
    }
}
