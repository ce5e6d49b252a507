/*
 * Follows one custom UI app, com.ui, through its exchange with the auth system. An existence ask
 * first makes com.ui the target. UI requests are then forwarded to system actions with extras
 * renamed to camelCase or snake_case, and system results and events are relayed back addressed to
 * com.ui. The auth service state and the screen restriction status are cached from their events
 * and read through ordered GET requests, which report RESULT false until the matching event has
 * been seen.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The custom UI app drives login/logout through the auth system and hears its events. */
@RunWith(RobolectricTestRunner.class)
public class CustomUiTest {
    static final String UI = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.", V = "jp.co.velralio.advop.auth.",
            SYS_PERM = V + "CUSTOM_AUTH_EVENT_PERMISSION";

    /**
     * Returns the latest recorded broadcast of an action, and throws when none was sent.
     */
    static Intent last(String action) {
        java.util.List<Intent> all = Host.broadcasts(action);
        return all.get(all.size() - 1);
    }

    /**
     * Sends an ordered GET under the custom UI command permission; the answer is the result
     * bundle.
     */
    static Bundle get(String action) {
        return Host.sendOrdered(new Intent(UI + action), "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION");
    }

    @Test
    public void requestsEventsAndCache() {
        Host.boot();
        // Makes com.ui the target of the relayed results and events below.
        Host.send(new Intent(V + "START_ASK_CUSTOM_AUTH_APPLICATION_EXISTENCE").putExtra("package_name", "com.ui"), null);
        // Nothing is cached yet, so both queries answer RESULT false.
        assertFalse(get("GET_AUTH_SERVICE_STATE").getBoolean("RESULT", true));
        assertFalse(get("GET_RESTRICT_DISP_AUTH_SCREEN_STATUS").getBoolean("RESULT", true));

        // The credentials are forwarded as userID, password, extensionInfo and auth_device.
        Host.send(new Intent(UI + "REQ_LOGIN").putExtra("USER_ID", "u1").putExtra("PASSWORD", "pw")
                .putExtra("EXTENSION_INFO", "x").putExtra("AUTH_DEVICE", "card"), null);
        Intent login = last(V + "REQUEST_INTERNAL_AUTH");
        assertEquals("u1", login.getStringExtra("userID"));
        assertEquals("pw", login.getStringExtra("password"));
        assertEquals("x", login.getStringExtra("extensionInfo"));
        assertEquals("card", login.getStringExtra("auth_device"));
        // Cancel login and logout carry no extras, and each is forwarded once, as the counts below
        // show.
        Host.send(new Intent(UI + "REQ_CANCEL_LOGIN"), null);
        Host.send(new Intent(UI + "REQ_LOGOUT"), null);
        Host.send(new Intent(UI + "NOTIFY_AUTH_SCREEN_DISP_STATE").putExtra("DISP_STATE", true), null);
        // In the PIN dialog reply, REQUEST_ID and INPUT_PIN become requestID and inputPIN.
        Host.send(new Intent(UI + "RES_DISP_ADDITIONAL_AUTH_DIALOG").putExtra("REQUEST_ID", "r1").putExtra("INPUT_PIN", "1234"), null);
        // The one-shot login, its cancels and the force-display cancel go to system actions under
        // the custom.ui prefix, and the one-shot login user becomes user_id.
        Host.send(new Intent(UI + "REQ_ONESHOT_AUTH_LOGIN").putExtra("USER_ID", "u2").putExtra("PASSWORD", "p2"), null);
        Host.send(new Intent(UI + "REQ_CANCEL_ONESHOT_AUTH"), null);
        Host.send(new Intent(UI + "REQ_CANCEL_ONESHOT_AUTH_LOGIN"), null);
        Host.send(new Intent(UI + "NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN"), null);
        assertEquals(1, Host.broadcasts(V + "CANCEL_REQUEST_INTERNAL_AUTH").size());
        assertEquals(1, Host.broadcasts(V + "REQUEST_INTERNAL_AUTH_LOGOUT").size());
        // DISP_STATE is forwarded as dispState.
        assertTrue(last(V + "NOTIFY_AUTH_SCREEN_DISP_STATE").getBooleanExtra("dispState", false));
        Intent dialog = last(V + "RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG");
        assertEquals("r1", dialog.getStringExtra("requestID"));
        assertEquals("1234", dialog.getStringExtra("inputPIN"));
        assertEquals("u2", last(V + "custom.ui.REQ_ONESHOT_AUTH_LOGIN").getStringExtra("user_id"));
        assertEquals(1, Host.broadcasts(V + "custom.ui.REQ_CANCEL_ONESHOT_AUTH").size());
        assertEquals(1, Host.broadcasts(V + "custom.ui.REQ_CANCEL_ONESHOT_AUTH_LOGIN").size());
        assertEquals(1, Host.broadcasts(V + "custom.ui.NOTIFY_CANCEL_FORCE_DISP_AUTH_SCREEN").size());

        // System results sent under SYS_PERM each come back to com.ui. The logout result has no
        // result extra, so its RESULT is false.
        Host.send(new Intent(V + "INTERNAL_AUTH_RESULT").putExtra("result", true), SYS_PERM);
        Host.send(new Intent(V + "CANCEL_REQUEST_INTERNAL_AUTH_RESULT").putExtra("result", true), SYS_PERM);
        Host.send(new Intent(V + "INTERNAL_LOGOUT_RESULT"), SYS_PERM);
        for (String res : new String[] {"SYS_RES_LOGIN", "SYS_RES_CANCEL_LOGIN", "SYS_RES_LOGOUT"}) {
            assertEquals(res, "com.ui", last(UI + res).getPackage());
        }
        assertTrue(last(UI + "SYS_RES_LOGIN").getBooleanExtra("RESULT", false));
        assertFalse(last(UI + "SYS_RES_LOGOUT").getBooleanExtra("RESULT", true));

        // The dialog request's requestID and dialogType reach the UI as REQUEST_ID and
        // DIALOG_TYPE.
        Host.send(new Intent(V + "DISPLAY_CUSTOM_AUTH_DIALOG").putExtra("requestID", "r2").putExtra("display", true)
                .putExtra("dialogType", "pin"), SYS_PERM);
        Intent disp = last(UI + "SYS_REQ_DISP_ADDITIONAL_AUTH_DIALOG");
        assertEquals("r2", disp.getStringExtra("REQUEST_ID"));
        assertEquals("pin", disp.getStringExtra("DIALOG_TYPE"));
        // The system's accept response is relayed as SYS_NOTIFY_ACCEPT_ADDITIONAL_AUTH_PARAM with
        // its result.
        Host.send(new Intent(V + "RETURN_AUTH_INPUT_DATA_FROM_CUSTOM_DIALOG_RESPONSE").putExtra("result", true), SYS_PERM);
        assertTrue(last(UI + "SYS_NOTIFY_ACCEPT_ADDITIONAL_AUTH_PARAM").getBooleanExtra("RESULT", false));
        Host.send(new Intent(V + "AUTH_BUTTON_PRESS_EVENT").putExtra("buttonType", "logout").putExtra("logoutConfirm", true), null);
        // A button press event with no extras is not relayed, so the count stays at 1.
        Host.send(new Intent(V + "AUTH_BUTTON_PRESS_EVENT"), null);
        assertEquals("no extras: nothing to tell", 1, Host.broadcasts(UI + "SYS_NOTIFY_AUTH_BUTTON_PRESSED").size());
        Intent button = last(UI + "SYS_NOTIFY_AUTH_BUTTON_PRESSED");
        assertEquals("logout", button.getStringExtra("BUTTON_TYPE"));
        assertTrue(button.getBooleanExtra("LOGOUT_CONFIRM", false));
        // In the one-shot state change, error_code becomes ERROR_CODE.
        Host.send(new Intent(V + "custom.ui.SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED").putExtra("state", "idle")
                .putExtra("error_code", "E1"), SYS_PERM);
        assertEquals("E1", last(UI + "SYS_NOTIFY_ONESHOT_AUTH_STATE_CHANGED").getStringExtra("ERROR_CODE"));
        Host.send(new Intent(V + "custom.ui.SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN").putExtra("disp", true), SYS_PERM);
        assertTrue(last(UI + "SYS_NOTIFY_FORCE_DISP_AUTH_SCREEN").getBooleanExtra("DISP", false));

        // The restrict event is relayed and cached, so the GET below then reads RESULT and
        // RESTRICT as true.
        Host.send(new Intent(V + "AUTH_SCREEN_RESTRICT_STATUS_CHANGED").putExtra("restrict", true)
                .putExtra("oneshot_auth_screen_restrict", true), SYS_PERM);
        assertTrue(last(UI + "SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN").getBooleanExtra("ONESHOT_AUTH_SCREEN_RESTRICT", false));
        Bundle restrict = get("GET_RESTRICT_DISP_AUTH_SCREEN_STATUS");
        assertTrue(restrict.getBoolean("RESULT"));
        assertTrue(restrict.getBoolean("RESTRICT"));

        // State sp_login is relayed as login_restrict. The restrictions flip into permissions:
        // copier singlecolor gives monochro, printer color gives monochro, and fax none gives all.
        // Scanner has no extra and reads none, and machineAdminPermission passes through
        // unchanged.
        Host.send(new Intent("jp.co.velralio.advop.authentication.AUTH_SERVICE_STATE_CHANGED").putExtra("state", "sp_login")
                .putExtra("userID", "u1").putExtra("restrictedFuncCopy", "singlecolor").putExtra("restrictedFuncPrinter", "color")
                .putExtra("restrictedFuncFax", "none").putExtra("machineAdminPermission", "all"), SYS_PERM);
        Intent changed = last(UI + "SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED");
        assertEquals("com.ui", changed.getPackage());
        assertEquals("login_restrict", changed.getStringExtra("STATE"));
        Bundle state = get("GET_AUTH_SERVICE_STATE");
        assertTrue(state.getBoolean("RESULT"));
        assertEquals("login_restrict", state.getString("STATE"));
        assertEquals("u1", state.getString("USER_ID"));
        assertEquals("monochro", state.getString("COPIER_PERMISSION"));
        assertEquals("monochro", state.getString("PRINTER_PERMISSION"));
        assertEquals("all", state.getString("FAX_PERMISSION"));
        assertEquals("none", state.getString("SCANNER_PERMISSION"));
        assertEquals("all", state.getString("MACHINE_ADMIN_PERMISSION"));
        // The printer map follows restriction color, which blocks only fullcolor, so twocolor is
        // still allowed although PRINTER_PERMISSION reads monochro.
        Map<?, ?> printer = (Map<?, ?>) state.getSerializable("PRINTER_COLOR_MODE_PERMISSION");
        assertEquals(true, printer.get("twocolor"));
        assertEquals(false, printer.get("fullcolor"));
    }
}
