/*
 * Runs the path for the registered tracking app: a set of the unit-count table is checked in the
 * PUT body the device gets and then read back with GET, the same is done for the limit value, and
 * a request from another package is refused. Every request goes through req, which sends the
 * ordered REQ_ broadcast, expects no synchronous result, and waits for the n-th RES_ broadcast of
 * that operation.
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
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The registered tracking app puts and gets the unit-count table and the limit value. */
@RunWith(RobolectricTestRunner.class)
public class UnitCountTableTest {
    /**
     * Device path prefix for both resources; UnitCountResultCodeTest uses it as well to count
     * requests.
     */
    static final String AUTH = "/rws/system/authorization/";

    /** Sends REQ_<op> (no RX) and returns its n-th RES_<op>. */
    static Intent req(String op, String pkg, String key, String value, int n) {
        Intent intent = new Intent(EL + "REQ_" + op).putExtra("PACKAGE_NAME", pkg);
        // The ordered broadcast must come back with no result extras, because the answer comes
        // only as the RES_ broadcast. When key is null, as for GET, no value extra is put.
        assertNull(Host.sendOrdered(key == null ? intent : intent.putExtra(key, value), CMD));
        // n counts this operation's responses since boot, so a second request of the same
        // operation waits for 2; the wait is 3000 ms.
        return Host.awaitBroadcast(EL + "RES_" + op, n, 3000);
    }

    @Test
    public void tableAndLimitArePutAndGot() throws Exception {
        Host.boot();
        Host.connect();
        RegisterTest.appExists();
        DeviceServer dev = DeviceServer.get();

        Intent res = req("SET_UNIT_COUNT_TABLE", PKG, "UNIT_COUNT_TABLE", "{\"copy\":{\"A4\":1,\"A3\":2}}", 1);
        // The response is addressed to the requesting package.
        assertEquals(PKG, res.getPackage());
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertEquals(0, res.getIntExtra("ERROR_CODE", -1));
        // The device got the table as sent: "A3" is 2 in the PUT body.
        assertEquals(2, new JSONObject(dev.awaitRequest("PUT", AUTH + "unitCountTable", 1000).body).getJSONObject("copy").getInt("A3"));
        res = req("GET_UNIT_COUNT_TABLE", PKG, null, null, 1);
        assertTrue(res.getBooleanExtra("RESULT", false));
        // The GET returns what the device holds after the PUT, here "A4" is 1.
        assertEquals(1, new JSONObject(res.getStringExtra("UNIT_COUNT_TABLE")).getJSONObject("copy").getInt("A4"));

        assertTrue(req("SET_LIMIT_VALUE", PKG, "LIMIT_VALUE", "{\"user1\":100,\"user2\":5}", 1).getBooleanExtra("RESULT", false));
        assertEquals(5, new JSONObject(dev.awaitRequest("PUT", AUTH + "limitValue", 1000).body).getInt("user2"));
        res = req("GET_LIMIT_VALUE", PKG, null, null, 1);
        assertEquals(0, res.getIntExtra("ERROR_CODE", -1));
        assertEquals(100, new JSONObject(res.getStringExtra("LIMIT_VALUE")).getInt("user1"));

        // another package asks: refused with 1, nothing sent
        res = req("GET_LIMIT_VALUE", "com.example.other", null, null, 2);
        // This is the second RES_GET_LIMIT_VALUE, so it is awaited with n = 2; RESULT defaults to
        // true here, so a missing extra fails the check.
        assertFalse(res.getBooleanExtra("RESULT", true));
        assertEquals(1, res.getIntExtra("ERROR_CODE", -1));
        assertEquals("com.example.other", res.getPackage());
        // Still exactly one GET of limitValue, the one from the registered app, so the refused
        // request sent nothing.
        assertEquals(1, RegisterTest.count("GET", AUTH + "limitValue"));
    }
}
