/*
 * Checks that the tracking app's server-error and banner commands become POSTs to the device's
 * accounting endpoints once registration has produced the key key-1. The commands are sent as
 * ordered broadcasts with the CMD permission. call returns the RESULT the receiver sets, and body
 * picks the n-th request to a path and checks its method and key query.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tracking app reports a server error and a quota banner to the device (over TLS, with the apiKey). */
@RunWith(RobolectricTestRunner.class)
public class AccountingTest {
    static final String STATE = "/rws/system/accounting/serverState";
    static final String BANNER = "/rws/system/accounting/bannerDisplay";

    static boolean call(Intent intent) {
        return Host.sendOrdered(intent, CMD).getBoolean("RESULT");
    }

    static JSONObject body(String path, int n) throws Exception {
        // startsWith matches the path ahead of its query string, and skip(n) counts only requests
        // to this path, so n is 0 for the first.
        DeviceServer.Request r = DeviceServer.get().requests().stream().filter(q -> q.path.startsWith(path)).skip(n).findFirst().get();
        assertEquals("POST", r.method);
        assertEquals(path + "?key=key-1", r.path);
        return new JSONObject(r.body);
    }

    @Test
    public void serverErrorAndBannerArePosted() throws Exception {
        Host.boot();
        // Registration comes first so that the key the body helper expects is known.
        Host.connect();
        assertTrue(RegisterTest.ready("Tracker"));

        // IS_STORED true is sent as trackingDataSaveResult success; IS_STORED false is sent as
        // error.
        assertTrue(call(new Intent(EL + "NOTIFY_SERVER_ERROR").putExtra("SERVER_NAME", "srv1").putExtra("IS_STORED", true)));
        assertTrue(call(new Intent(EL + "NOTIFY_SERVER_ERROR").putExtra("SERVER_NAME", "srv2").putExtra("IS_STORED", false)));
        JSONObject state = body(STATE, 0).getJSONObject("serverState");
        assertEquals("srv1", state.getString("serverName"));
        assertEquals("success", state.getString("trackingDataSaveResult"));
        assertEquals("error", body(STATE, 1).getJSONObject("serverState").getString("trackingDataSaveResult"));

        assertTrue(call(new Intent(EL + "DISPLAY_BANNER").putExtra("USED", 7).putExtra("MAX", 10)));
        assertFalse(call(new Intent(EL + "DISPLAY_BANNER").putExtra("USED", 8))); // MAX missing: refused, not sent
        JSONObject quota = body(BANNER, 0).getJSONObject("quota");
        assertEquals(7, quota.getInt("used"));
        assertEquals(10, quota.getInt("limit"));
        // A single banner POST shows the refused call reached the device with nothing.
        assertEquals(1, RegisterTest.count("POST", BANNER));
        // The Host header the device sees is checked against a set address and port.
        assertEquals("gw.machine.address:54080", DeviceServer.get().awaitRequest("POST", BANNER, 0).headers.get("Host"));
    }
}
