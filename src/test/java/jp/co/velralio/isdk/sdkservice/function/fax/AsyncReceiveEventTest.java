/*
 * Drives the fax receive-info subscription end to end against a simulated device and host. An
 * ordered broadcast subscribes an app, and the test checks three things: the PUT to the fax event
 * lists, the faxReceiveEvent flag, and the opening of the fax event stream. One pushed event must
 * then come back unchanged as a RECEIVE_INFO broadcast. Unsubscribing clears the flag and closes
 * the stream, and a request with no extras is refused.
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

/** Device event subscription through the fax-only receive-info holder, which has its own request code. */
@RunWith(RobolectricTestRunner.class)
public class AsyncReceiveEventTest {
    private static final String F = "jp.co.velralio.isdk.sdkservice.function.fax.";
    private static final String STREAM = "/rws/service/fax/events";

    /**
     * Sends the request as an ordered broadcast under the app command permission and returns the
     * result extras; pid goes in PRODUCT_ID and on in RECEIVE_SETTING, so true subscribes and
     * false unsubscribes.
     */
    private static Bundle subscribe(String pid, boolean on) {
        return Host.sendOrdered(new Intent(F + "AsyncReceiveEvent.RECEIVE_RECEIVE_INFO")
                .putExtra("PRODUCT_ID", pid).putExtra("RECEIVE_SETTING", on), SdkService.APP_CMD_PERMISSION);
    }

    @Test
    public void faxReceiveInfoReachesAppsWhileSubscribed() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        Bundle reply = subscribe("faxapp", true);
        assertTrue(reply.getBoolean("RESULT"));
        assertEquals(0, reply.getInt("ERROR_CODE"));
        // The subscription reaches the device as a PUT to the stream's lists path, with the
        // product id in X-Application-Id.
        DeviceServer.Request put = device.awaitRequest("PUT", STREAM + "/lists", 1000);
        assertEquals("faxapp", put.headers.get("X-Application-Id"));
        assertTrue(device.flags("fax").get("faxReceiveEvent"));
        assertTrue(device.awaitStream(STREAM, 5000));
        // The count argument picks which broadcast of this action to wait for, so 1 here is the
        // open and 2 after unsubscribing is the close.
        assertTrue(Host.awaitBroadcast(F + "AsyncConnection.CONNECT_STATE", 1, 5000).getBooleanExtra("RESULT", false));

        String info = "{\"event\":\"fax_receive_event\",\"data\":{\"from\":\"0312345678\",\"pages\":2}}";
        device.push(STREAM, info);
        assertEquals(info, Host.awaitBroadcast(F + "AsyncReceiveEvent.RECEIVE_INFO", 1, 5000).getStringExtra("RECEIVE_INFO"));

        assertTrue(subscribe("faxapp", false).getBoolean("RESULT"));
        assertFalse(device.flags("fax").get("faxReceiveEvent"));
        assertFalse(Host.awaitBroadcast(F + "AsyncConnection.CONNECT_STATE", 2, 5000).getBooleanExtra("STATE", true));

        // Neither PRODUCT_ID nor RECEIVE_SETTING is set, so the reply is a failure with ERROR_CODE
        // 1 instead of the 0 a valid subscribe gets.
        Bundle empty = Host.sendOrdered(new Intent(F + "AsyncReceiveEvent.RECEIVE_RECEIVE_INFO"), SdkService.APP_CMD_PERMISSION);
        assertFalse(empty.getBoolean("RESULT"));
        assertEquals(1, empty.getInt("ERROR_CODE"));
    }
}
