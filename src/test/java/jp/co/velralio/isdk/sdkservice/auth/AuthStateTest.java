/*
 * Drives the auth relay under Robolectric. After boot, all three cached queries answer RESULT
 * false. A pushed CER_STATE must then be rebroadcast as an auth-state change, and its values must
 * appear, converted, in the cached state. A pushed CER_SETTING must be rebroadcast as both setting
 * and detail changes, and be readable through the plain and detail setting queries, each sent with
 * its own permission.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The auth system pushes state and setting; apps are told and can ask for the cache. */
@RunWith(RobolectricTestRunner.class)
public class AuthStateTest {
    /**
     * U prefixes the actions this test queries and listens for, and V prefixes the pushes it sends
     * in.
     */
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.";

    static Bundle get(String action, String permission) {
        // Sends an ordered broadcast under the given permission and returns the result extras the
        // receivers filled in.
        return Host.sendOrdered(new Intent(U + action), permission);
    }

    static HashMap<String, Object> sdkj(long id, int enable) {
        // One entry of limit_func_sdkj: productid is a long and enable is an int.
        HashMap<String, Object> m = new HashMap<>();
        m.put("productid", id);
        m.put("enable", enable);
        return m;
    }

    @Test
    public void pushedStateAndSettingAreRelayedAndCached() {
        Host.boot();
        // The default passed is true, so a false result really comes from the reply rather than
        // from a missing key.
        assertFalse(get("GET_AUTH_STATE", SdkService.APP_CMD_PERMISSION).getBoolean("RESULT", true));
        assertFalse(get("GET_AUTH_SETTING", SdkService.APP_CMD_PERMISSION).getBoolean("RESULT", true));
        assertFalse(get("GET_AUTH_SETTING_DETAIL", SdkService.RICOH_APP_CMD_PERMISSION).getBoolean("RESULT", true));

        // The three entries are products 11 (enable 0), 22 (enable 1) and 0; the asserts below
        // show product 0 dropped, so only two ids reach the maps.
        ArrayList<HashMap<String, Object>> limits = new ArrayList<>(Arrays.asList(sdkj(11L, 0), sdkj(22L, 1), sdkj(0L, 1)));
        Host.send(new Intent(V + "CER_STATE").putExtra("ticket_info_exist", 1).putExtra("reason", "EXTERNAL_LOGIN")
                .putExtra("user_id", "u1").putExtra("user_name", "Ann").putExtra("limit_func_copy", 0)
                .putExtra("limit_func_fax", 1).putExtra("limit_func_copy_color", 0x09).putExtra("limit_func_printer_color", 0x08)
                .putExtra("limit_func_sdkj", limits).putExtra("machine_admin", true)
                .putStringArrayListExtra("disable_app_list", new ArrayList<>(Arrays.asList("com.x"))), null);
        // The first broadcast of this action is taken as the one triggered by the push above.
        Intent told = Host.broadcasts(U + "SYS_NOTIFY_AUTH_STATE_CHANGED").get(0);
        assertTrue(told.getBooleanExtra("LOGIN_STATUS", false));
        // reason EXTERNAL_LOGIN sets this flag.
        assertTrue(told.getBooleanExtra("SDKJ_EXTERNAL_LOGIN_STATUS", false));
        assertEquals("Ann", told.getStringExtra("USER_NAME"));

        Bundle state = get("GET_AUTH_STATE", SdkService.APP_CMD_PERMISSION);
        assertTrue(state.getBoolean("RESULT"));
        assertEquals("u1", state.getString("USER_ID"));
        // limit_func_copy 0 gives copier available, fax 1 gives unavailable, and scan, which is
        // not sent, comes out unavailable.
        assertEquals(true, state.getSerializable("IS_COPIER_AVAILABLE"));
        assertEquals(false, state.getSerializable("IS_FAX_AVAILABLE"));
        assertEquals(false, state.getSerializable("IS_SCANNER_AVAILABLE"));
        // machine_admin true maps to "all", and the user admin right, which is not sent, maps to
        // "none".
        assertEquals("all", state.getSerializable("MACHINE_ADMIN_PERMISSION"));
        assertEquals("none", state.getSerializable("USER_ADMIN_PERMISSION"));
        Map<?, ?> copyColor = (Map<?, ?>) state.getSerializable("COPIER_COLOR_AVAILABILITIES");
        assertEquals(false, copyColor.get("monochro"));
        assertEquals(false, copyColor.get("fullcolor"));
        // limit_func_copy_color 0x09 gives monochro and fullcolor false and autocolor true.
        assertEquals(true, copyColor.get("autocolor"));
        // limit_func_printer_color 0x08 gives fullcolor false.
        assertEquals(false, ((Map<?, ?>) state.getSerializable("PRINTER_COLOR_AVAILABILITIES")).get("fullcolor"));
        Map<?, ?> apps = (Map<?, ?>) state.getSerializable("SDKJ_APPLICATION_AVAILABILITIES");
        assertEquals(2, apps.size());
        assertEquals(true, apps.get("11"));
        // enable 0 maps to available true and enable 1 to false, with keys turned into decimal
        // strings.
        assertEquals(false, apps.get("22"));
        assertEquals(Arrays.asList("com.x"), state.getSerializable("DISABLE_APP_LIST"));

        Host.send(new Intent(V + "CER_SETTING").putExtra("certificate_user", true).putExtra("network_admin", true)
                .putExtra("limit_func_copy", 0x03).putExtra("limit_func_scan", 0).putExtra("limit_func_sdkj", limits), null);
        Intent setting = Host.broadcasts(U + "SYS_NOTIFY_AUTH_SETTING_CHANGED").get(0);
        assertTrue(setting.getBooleanExtra("USER_AUTH", false));
        // Machine admin auth is false because no machine admin flag was pushed.
        assertFalse(setting.getBooleanExtra("MACHINE_ADMIN_AUTH", true));
        Intent detail = Host.broadcasts(U + "SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL").get(0);
        // limit_func_copy 0x03 gives COPIER_AUTH true, and limit_func_scan 0 gives SCANNER_AUTH
        // false.
        assertTrue(detail.getBooleanExtra("COPIER_AUTH", false));
        assertFalse(detail.getBooleanExtra("SCANNER_AUTH", true));

        Bundle got = get("GET_AUTH_SETTING", SdkService.APP_CMD_PERMISSION);
        assertTrue(got.getBoolean("RESULT"));
        // The plain setting query exposes network admin from the cached setting.
        assertTrue(got.getBoolean("NETWORK_ADMIN_AUTH"));
        Bundle full = get("GET_AUTH_SETTING_DETAIL", SdkService.RICOH_APP_CMD_PERMISSION);
        assertTrue(full.getBoolean("USER_AUTH"));
        assertTrue(full.getBoolean("COPIER_AUTH"));
        assertTrue(full.getBoolean("PRINTER_AUTH"));
        assertFalse(full.getBoolean("SCANNER_AUTH"));
        // Under this key, product 11 with enable 0 reads false, the opposite of its entry in the
        // state's availability map.
        assertEquals(false, ((Map<?, ?>) full.getSerializable("SDKJ_APPLICATION_AUTH")).get("11"));
    }
}
