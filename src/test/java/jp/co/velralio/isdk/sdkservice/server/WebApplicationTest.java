/*
 * Checks the relay of web-application install, uninstall and info requests between client apps and
 * the server service. Requests go out under the server service's action prefix with their fields
 * copied and defaults filled in for missing ones. The server's SYS_RES_ answers are republished
 * under this service's prefix, again with defaults for absent fields. Request ids pass through
 * unchanged in both directions, which is what ties each answer to its request.
 */
package jp.co.velralio.isdk.sdkservice.server;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebApplicationTest {
    static final String S = "jp.co.velralio.isdk.sdkservice.server.";
    static final String SS = "jp.co.velralio.advop.serverservice.";

    /**
     * Every request carries a string REQUEST_ID and the client package.
     */
    static Intent req(String action, String id) {
        return new Intent(S + action).putExtra("REQUEST_ID", id).putExtra("PACKAGE_NAME", "com.example.a");
    }

    @Test
    public void webApplicationRequestsAndAnswersAreRelayed() {
        Host.boot();
        // A full install request is relayed field by field; the second one has no resource id or
        // root-path flag and goes out with RESOURCE_ID -1 and REGISTER_ROOT_PATH false.
        Host.send(req("REQ_INSTALL_WEB_APPLICATION", "r1").putExtra("WEB_APP_NAME", "scan").putExtra("RESOURCE_ID", 7)
                .putExtra("REGISTER_ROOT_PATH", true), SdkService.APP_CMD_PERMISSION);
        Host.send(req("REQ_INSTALL_WEB_APPLICATION", "r2").putExtra("WEB_APP_NAME", "print"), SdkService.APP_CMD_PERMISSION);
        Intent install = Host.broadcasts(SS + "REQ_INSTALL_WEB_APPLICATION").get(0);
        assertEquals("r1", install.getStringExtra("REQUEST_ID"));
        assertEquals("scan", install.getStringExtra("WEB_APP_NAME"));
        assertEquals(7, install.getIntExtra("RESOURCE_ID", 0));
        assertTrue(install.getBooleanExtra("REGISTER_ROOT_PATH", false));
        install = Host.broadcasts(SS + "REQ_INSTALL_WEB_APPLICATION").get(1);
        assertEquals(-1, install.getIntExtra("RESOURCE_ID", 0));
        assertFalse(install.getBooleanExtra("REGISTER_ROOT_PATH", true));
        // The uninstall keeps the web app name, and the info request keeps the client package.
        Host.send(req("REQ_UNINSTALL_WEB_APPLICATION", "r3").putExtra("WEB_APP_NAME", "scan"), SdkService.APP_CMD_PERMISSION);
        assertEquals("scan", Host.broadcasts(SS + "REQ_UNINSTALL_WEB_APPLICATION").get(0).getStringExtra("WEB_APP_NAME"));
        Host.send(req("REQ_WEB_APPLICATION_INFO", "r4"), SdkService.APP_CMD_PERMISSION);
        assertEquals("com.example.a", Host.broadcasts(SS + "REQ_WEB_APPLICATION_INFO").get(0).getStringExtra("PACKAGE_NAME"));

        // A complete install answer is republished with its result and error code.
        Host.send(new Intent(SS + "SYS_RES_INSTALL_WEB_APPLICATION").putExtra("REQUEST_ID", "r1").putExtra("PACKAGE_NAME", "com.example.a")
                .putExtra("RESULT", true).putExtra("ERROR_CODE", 0), null);
        Intent res = Host.broadcasts(S + "SYS_RES_INSTALL_WEB_APPLICATION").get(0);
        assertEquals("r1", res.getStringExtra("REQUEST_ID"));
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertEquals(0, res.getIntExtra("ERROR_CODE", -2));
        // An uninstall answer carrying only an id gets RESULT false and ERROR_CODE -1.
        Host.send(new Intent(SS + "SYS_RES_UNINSTALL_WEB_APPLICATION").putExtra("REQUEST_ID", "r3"), null);
        res = Host.broadcasts(S + "SYS_RES_UNINSTALL_WEB_APPLICATION").get(0);
        assertEquals("r3", res.getStringExtra("REQUEST_ID"));
        assertFalse(res.getBooleanExtra("RESULT", true));
        assertEquals(-1, res.getIntExtra("ERROR_CODE", 0));
        // The info answer's name list comes through unchanged.
        Host.send(new Intent(SS + "SYS_RES_WEB_APPLICATION_INFO").putExtra("REQUEST_ID", "r4").putExtra("PACKAGE_NAME", "com.example.a")
                .putStringArrayListExtra("WEB_APP_NAMES", new ArrayList<String>(Arrays.asList("scan", "print"))), null);
        res = Host.broadcasts(S + "SYS_RES_WEB_APPLICATION_INFO").get(0);
        assertEquals("r4", res.getStringExtra("REQUEST_ID"));
        assertEquals(Arrays.asList("scan", "print"), res.getStringArrayListExtra("WEB_APP_NAMES"));
    }
}
