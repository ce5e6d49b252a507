/*
 * Checks that two fax holders share one fax event stream on the simulated device: tel-line events,
 * and fax status through AsyncAppState. Subscribing fax1 to tel-line sets telLineEvent and opens
 * the stream, and subscribing fax2 to app state adds faxStatusEvent in the same flag map. Each
 * pushed event reaches the holder that matches its event name. When fax1 leaves, only its flag
 * drops and no new connect-state broadcast appears. The third connect-state broadcast reports the
 * stream closed only once fax2 has left too.
 */
package jp.co.velralio.isdk.sdkservice.function.fax;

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

/**
 * Device event subscription through the holders built on function.AsyncAppState (G2 tel-line and fax status): each PUT
 * carries the whole fax state, and the fax stream stays open while either holder has an app.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTelLineEventTest {
    private static final String F = "jp.co.velralio.isdk.sdkservice.function.fax.";
    private static final String STREAM = "/rws/service/fax/events";
    private static final String STATE = F + "AsyncConnection.CONNECT_STATE";

    /**
     * holder is the action suffix after the fax package prefix, so one helper serves both holders;
     * the reply is the ordered broadcast's result extras.
     */
    private static Bundle subscribe(String holder, String pid, boolean on) {
        return Host.sendOrdered(new Intent(F + holder).putExtra("PRODUCT_ID", pid).putExtra("RECEIVE_SETTING", on),
                SdkService.APP_CMD_PERMISSION);
    }

    @Test
    public void telLineAndFaxStateShareTheFaxStream() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        Bundle telLine = subscribe("AsyncTelLineEvent.RECEIVE_TELLINE_EVENT", "fax1", true);
        assertTrue(telLine.getBoolean("RESULT"));
        assertEquals(0, telLine.getInt("ERROR_CODE"));
        assertTrue(device.flags("fax").get("telLineEvent"));
        assertTrue(device.awaitStream(STREAM, 5000));
        assertTrue(Host.awaitBroadcast(STATE, 1, 5000).getBooleanExtra("RESULT", false));

        assertTrue(subscribe("AsyncAppState.RECEIVE_APP_STATE", "fax2", true).getBoolean("RESULT"));
        // The whole fax flag map after the second subscribe: telLineEvent and faxStatusEvent are
        // true, and every other fax event stays false.
        assertEquals("{jobEvent=false, faxStatusEvent=true, faxReceiveEvent=false, restartResetTimerEvent=false, "
                + "resetJobSettingEvent=false, telLineEvent=true, manualEmailReceiveEvent=false}", device.flags("fax").toString());
        // The second subscription also yields a connect-state broadcast with RESULT true, the
        // second of the test.
        assertTrue(Host.awaitBroadcast(STATE, 2, 1000).getBooleanExtra("RESULT", false));

        String line = "{\"event\":\"fax_line_event\",\"data\":{\"line\":\"G3-1\",\"state\":\"busy\"}}";
        device.push(STREAM, line);
        assertEquals(line, Host.awaitBroadcast(F + "AsyncTelLineEvent.TELLINE_EVENT", 1, 5000).getStringExtra("TELLINE_EVENT"));

        // the tel-line app leaves: the flag goes off, the fax state still arrives on the same stream
        assertTrue(subscribe("AsyncTelLineEvent.RECEIVE_TELLINE_EVENT", "fax1", false).getBoolean("RESULT"));
        assertFalse(device.flags("fax").get("telLineEvent"));
        assertTrue(device.flags("fax").get("faxStatusEvent"));
        String status = "{\"event\":\"fax_status_event\",\"data\":{\"status\":\"idle\"}}";
        device.push(STREAM, status);
        assertEquals(status, Host.awaitBroadcast(F + "AsyncAppState.STATE_EVENT", 1, 5000).getStringExtra("APP_STATE"));
        // Still two connect-state broadcasts: fax1 leaving while fax2 remains neither closes nor
        // reopens the stream.
        assertEquals(2, Host.broadcasts(STATE).size());

        assertTrue(subscribe("AsyncAppState.RECEIVE_APP_STATE", "fax2", false).getBoolean("RESULT"));
        assertFalse(device.flags("fax").get("faxStatusEvent"));
        // The third connect-state broadcast comes after the last holder leaves and must carry
        // STATE false.
        assertFalse(Host.awaitBroadcast(STATE, 3, 5000).getBooleanExtra("STATE", true));
    }
}
