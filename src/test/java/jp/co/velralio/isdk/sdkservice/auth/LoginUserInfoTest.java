/*
 * Checks the round trip of a login user info request: the app's PACKAGE_NAME goes to the system as
 * packageName, and the system's response is rebuilt into upper-case extras. A restriction value
 * names what is blocked, so each restricted-function field comes back as the opposite permission
 * on the same scale. For example, copier restriction autocolor becomes permission twocolor,
 * printer none becomes all, and fax all becomes none. A second response carrying only the package
 * shows the values sent back on failure.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An app asks who is logged in; the auth system's answer comes back as permissions. */
@RunWith(RobolectricTestRunner.class)
public class LoginUserInfoTest {
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.";

    @Test
    public void requestAndAnswer() {
        Host.boot();
        Host.sendOrdered(new Intent(U + "REQUEST_LOGIN_USER_INFO").putExtra("PACKAGE_NAME", "com.app"), SdkService.APP_CMD_PERMISSION);
        assertEquals("com.app", Host.broadcasts(V + "REQUEST_LOGIN_USER_INFO").get(0).getStringExtra("packageName"));

        // The keys of this map come back in SDKJ_APPLICATION_PERMISSIONS with each value flipped,
        // so none becomes all and all becomes none.
        HashMap<String, String> ext = new HashMap<>();
        ext.put("101", "none");
        ext.put("102", "all");
        Host.send(new Intent(V + "LOGIN_USER_INFO_RESPONSE").putExtra("packageName", "com.app").putExtra("result", true)
                .putExtra("userID", "u7").putExtra("userName", "Bo").putExtra("restrictedFucnCopier", "autocolor")
                .putExtra("restrictedFucnPrinter", "none").putExtra("restrictedFucnFax", "all")
                .putExtra("restrictedFucnScanner", "none").putExtra("userPermission", "all")
                .putExtra("machineAdminPermission", "none").putExtra("restrictedExtApplication", ext)
                .putStringArrayListExtra("disable_app_list", new java.util.ArrayList<>(Arrays.asList("com.z"))), null);
        Intent info = Host.broadcasts(U + "SYS_RES_LOGIN_USER_INFO").get(0);
        assertEquals("com.app", info.getStringExtra("PACKAGE_NAME"));
        assertTrue(info.getBooleanExtra("RESULT", false));
        assertEquals("u7", info.getStringExtra("USER_ID"));
        assertEquals("Bo", info.getStringExtra("USER_NAME"));
        // A copier restriction of autocolor blocks autocolor and every richer mode, so the best
        // mode left is twocolor.
        assertEquals("twocolor", info.getStringExtra("COPIER_PERMISSION"));
        assertEquals("all", info.getStringExtra("PRINTER_PERMISSION"));
        assertEquals("none", info.getStringExtra("FAX_PERMISSION"));
        assertEquals("all", info.getStringExtra("SCANNER_PERMISSION"));
        assertEquals("none", info.getStringExtra("BROWSER_PERMISSION"));
        // userPermission and machineAdminPermission come back unchanged as
        // CERTIFICATE_USER_PERMISSION and MACHINE_ADMIN_PERMISSION, while the restricted-function
        // fields are flipped.
        assertEquals("all", info.getStringExtra("CERTIFICATE_USER_PERMISSION"));
        assertEquals("none", info.getStringExtra("MACHINE_ADMIN_PERMISSION"));
        // With twocolor as the best copier mode, twocolor maps to true and the richer autocolor to
        // false. Printer restriction none leaves fullcolor allowed.
        Map<?, ?> copy = (Map<?, ?>) info.getSerializableExtra("COPIER_COLOR_MODE_PERMISSION");
        assertEquals(true, copy.get("twocolor"));
        assertEquals(false, copy.get("autocolor"));
        assertEquals(true, ((Map<?, ?>) info.getSerializableExtra("PRINTER_COLOR_MODE_PERMISSION")).get("fullcolor"));
        Map<?, ?> apps = (Map<?, ?>) info.getSerializableExtra("SDKJ_APPLICATION_PERMISSIONS");
        assertEquals("all", apps.get("101"));
        assertEquals("none", apps.get("102"));
        assertEquals(Arrays.asList("com.z"), info.getStringArrayListExtra("DISABLE_APP_LIST"));

        // This response has no result and no restrictions, so the relay reports RESULT false,
        // copier permission none, an empty disable list and no application map.
        Host.send(new Intent(V + "LOGIN_USER_INFO_RESPONSE").putExtra("packageName", "com.app"), null);
        Intent failed = Host.broadcasts(U + "SYS_RES_LOGIN_USER_INFO").get(1);
        assertFalse(failed.getBooleanExtra("RESULT", true));
        assertEquals("none", failed.getStringExtra("COPIER_PERMISSION"));
        assertEquals(Collections.emptyList(), failed.getStringArrayListExtra("DISABLE_APP_LIST"));
        assertNull(failed.getSerializableExtra("SDKJ_APPLICATION_PERMISSIONS"));
    }
}
