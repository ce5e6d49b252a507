/*
 * Checks how login-screen and one-shot auth requests are relayed from apps to the system, and how
 * the system's results come back. Display and cancel of the login screen are forwarded one for
 * one. One-shot requests also carry the app as package_name and this service's own package as
 * result_package_name. Results are addressed to the package named in package_name, with snake_case
 * extras renamed to upper case and colour-mode maps derived from the copier and printer
 * permissions.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Login screen and one-shot auth requests go to the auth system; its results go back to the app. */
@RunWith(RobolectricTestRunner.class)
public class OneshotAuthTest {
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.";

    /**
     * Sends an ordered command from com.app under the app command permission constant these
     * actions use.
     */
    static void app(String action) {
        Host.sendOrdered(new Intent(U + action).putExtra("PACKAGE_NAME", "com.app"), SdkService.RICOH_APP_CMD_PERMISSION);
    }

    @Test
    public void requestsAndResults() {
        Host.boot();
        app("DISPLAY_LOGIN_SCREEN");
        app("CANCEL_DISPLAY_LOGIN_SCREEN");
        app("REQ_ONESHOT_AUTH");
        app("REQ_CANCEL_ONESHOT_AUTH");
        assertEquals(1, Host.broadcasts(V + "DISPLAY_LOGIN_SCREEN").size());
        assertEquals(1, Host.broadcasts(V + "CANCEL_DISPLAY_LOGIN_SCREEN").size());
        // Both one-shot actions must carry both package names, and the loop checks the first
        // recorded broadcast of each.
        for (String action : new String[] {"REQ_ONESHOT_AUTH", "REQ_CANCEL_ONESHOT_AUTH"}) {
            Intent req = Host.broadcasts(V + action).get(0);
            assertEquals("com.app", req.getStringExtra("package_name"));
            assertEquals(Host.app().getPackageName(), req.getStringExtra("result_package_name"));
        }

        // The system's cancel notice is passed on to apps under the app-side action.
        Host.send(new Intent(V + "NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN"), null);
        assertEquals(1, Host.broadcasts(U + "NOTIFY_CANCEL_DISPLAY_LOGIN_SCREEN").size());

        HashMap<String, String> sdkj = new HashMap<>();
        sdkj.put("101", "all");
        // The copier and fax values are already permissions here and come back unchanged. Copier
        // singlecolor yields a map where singlecolor is allowed and the richer twocolor is not.
        Host.send(new Intent(V + "SYS_RES_ONESHOT_AUTH").putExtra("package_name", "com.app").putExtra("result", true)
                .putExtra("reason", "ok").putExtra("user_id", "u1").putExtra("auth_token", "t0k")
                .putExtra("copier_permission", "singlecolor").putExtra("printer_permission", "all")
                .putExtra("fax_permission", "none").putExtra("machine_admin_permission", "all")
                .putExtra("sdkj_permissions", sdkj), null);
        Intent res = Host.broadcasts(U + "SYS_RES_ONESHOT_AUTH").get(0);
        assertEquals("com.app", res.getPackage());
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertEquals("ok", res.getStringExtra("REASON"));
        assertEquals("u1", res.getStringExtra("USER_ID"));
        assertEquals("t0k", res.getStringExtra("AUTH_TOKEN"));
        assertEquals("singlecolor", res.getStringExtra("COPIER_PERMISSION"));
        assertEquals("all", res.getStringExtra("PRINTER_PERMISSION"));
        assertEquals("none", res.getStringExtra("FAX_PERMISSION"));
        assertEquals("all", res.getStringExtra("MACHINE_ADMIN_PERMISSION"));
        Map<?, ?> copy = (Map<?, ?>) res.getSerializableExtra("COPIER_COLOR_MODE_PERMISSION");
        assertEquals(true, copy.get("singlecolor"));
        assertEquals(false, copy.get("twocolor"));
        assertEquals(true, ((Map<?, ?>) res.getSerializableExtra("PRINTER_COLOR_MODE_PERMISSION")).get("fullcolor"));
        // The sdkj_permissions map is passed on as it was sent.
        assertEquals(sdkj, res.getSerializableExtra("SDKJ_APPLICATION_PERMISSIONS"));

        // This cancel result has no result extra, so it is addressed to com.other and reads RESULT
        // false.
        Host.send(new Intent(V + "SYS_RES_CANCEL_ONESHOT_AUTH").putExtra("package_name", "com.other"), null);
        Intent cancel = Host.broadcasts(U + "SYS_RES_CANCEL_ONESHOT_AUTH").get(0);
        assertEquals("com.other", cancel.getPackage());
        assertFalse("no result extra: false", cancel.getBooleanExtra("RESULT", true));
    }
}
