/*
 * Checks reading the personal-information-protect setting through a GET to the device. Before a
 * connection exists the reply fails with DETAIL 1 and no request is sent. After connecting, the
 * JSON result code becomes DETAIL, and RESULT is true only when it is 0. A result of 0 without a
 * value gives VALUE 999, while a missing object or an HTTP error gives DETAIL -1. Replies are
 * addressed to the requesting package, and a null or empty package gets no reply.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The personal-information-protect setting read from CATS for an app. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoProtectTest {
    private static final String Y = "jp.co.velralio.isdk.sdkservice.system.";
    private static final String PATH = "/service/systeminfo/system/get_personal_information_protect";
    private static final String APP = "com.example.pip";

    /**
     * Waits only 200 ms for a null or empty package because no reply is expected, and the wait
     * then returns null as the last checks show.
     */
    private static Intent get(String pkg) {
        int n = Host.broadcasts(Y + "RES_GET_PERSONAL_INFORMATION_PROTECT").size();
        Host.send(new Intent(Y + "REQ_GET_PERSONAL_INFORMATION_PROTECT").putExtra("PACKAGE_NAME", pkg),
                SdkService.RICOH_APP_CMD_PERMISSION);
        return Host.awaitBroadcast(Y + "RES_GET_PERSONAL_INFORMATION_PROTECT", n + 1, pkg == null || pkg.isEmpty() ? 200 : 5000);
    }

    /**
     * The -9 defaults stand out from any real value, so a missing DETAIL or VALUE shows up as -9.
     */
    private static void assertRes(Intent res, boolean ok, int detail, int value) {
        assertEquals(APP, res.getPackage());
        assertEquals(APP, res.getStringExtra("PACKAGE_NAME"));
        assertEquals(ok, res.getBooleanExtra("RESULT", !ok));
        assertEquals(detail, res.getIntExtra("DETAIL", -9));
        assertEquals(value, res.getIntExtra("VALUE", -9));
    }

    @Test
    public void settingIsReadFromCats() {
        Host.boot();
        // Not yet connected, so the reply fails with DETAIL 1 and carries no VALUE.
        assertRes(get(APP), false, 1, -9);
        DeviceServer device = DeviceServer.get();
        assertTrue("not connected: nothing sent", device.requests().isEmpty());
        Host.connect();

        // The first connected read takes place before the test sets any answer, and gives RESULT
        // true, DETAIL 0 and VALUE 1.
        assertRes(get(APP), true, 0, 1);
        DeviceServer.Request request = device.awaitRequest("GET", PATH, 1000);
        assertNotNull(request);
        assertEquals("text/plain; charset=utf-8", request.headers.get("Content-Type"));
        // Result 0 without a value field yields VALUE 999.
        device.answer("GET", PATH, 200, "{\"personal_information_protect\":{\"result\":0}}");
        assertRes(get(APP), true, 0, 999);
        // A non-zero result of 2 fails with DETAIL 2 and drops the value 1 it came with.
        device.answer("GET", PATH, 200, "{\"personal_information_protect\":{\"result\":2,\"value\":1}}");
        assertRes(get(APP), false, 2, -9);
        // Both the missing personal_information_protect object and the HTTP 500 give DETAIL -1.
        device.answer("GET", PATH, 200, "{\"personal_information\":{}}");
        assertRes(get(APP), false, -1, -9);
        device.answer("GET", PATH, 500, "");
        assertRes(get(APP), false, -1, -9);
        assertNull("no package, no reply", get(null));
        assertNull(get(""));
    }
}
