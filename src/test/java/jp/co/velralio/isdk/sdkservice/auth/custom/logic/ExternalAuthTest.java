/*
 * Drives one round trip through the custom-auth relay. The auth system's REQUEST_EXTERNAL_AUTH
 * goes to the logic app named by START_ASK_CUSTOM_AUTH_APPLICATION_EXISTENCE. The app's
 * RES_EXTERNAL_AUTH comes back to the auth system as EXTERNAL_AUTH_RESULT, with its permissions
 * turned into restrictions, and the auth system's acceptance is echoed to the app. The same app
 * then asks for the ACL list, which travels to the auth side and back. Each step waits for the
 * broadcast the previous step causes, so the order of sends matters.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.logic;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The auth system asks the custom logic app to authenticate; the ACL list goes through the same app. */
@RunWith(RobolectricTestRunner.class)
public class ExternalAuthTest {
    /**
     * L prefixes the actions exchanged with the logic app and V those exchanged with the auth
     * system; SYS_PERM is the permission passed with each intent sent from the auth side.
     */
    static final String L = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.", V = "jp.co.velralio.advop.auth.",
            SYS_PERM = V + "CUSTOM_AUTH_EVENT_PERMISSION";

    @Test
    public void requestResultAndAcl() {
        Host.boot();
        // Names com.logic as the custom auth app; the replies to the app checked below are
        // addressed to this package.
        Host.send(new Intent(V + "START_ASK_CUSTOM_AUTH_APPLICATION_EXISTENCE").putExtra("package_name", "com.logic"), null);
        // The camelCase extras sent here reappear upper-snake-cased on the request to the app.
        Host.send(new Intent(V + "REQUEST_EXTERNAL_AUTH").putExtra("requestID", "r1").putExtra("userID", "u1")
                .putExtra("password", "pw").putExtra("supplicantDevice", "card"), SYS_PERM);
        Intent req = Host.awaitBroadcast(L + "SYS_REQ_EXTERNAL_AUTH", 1, 2000);
        assertEquals("com.logic", req.getPackage());
        assertEquals("r1", req.getStringExtra("REQUEST_ID"));
        assertEquals("u1", req.getStringExtra("USER_ID"));
        assertEquals("pw", req.getStringExtra("PASSWORD"));
        assertEquals("card", req.getStringExtra("SUPPLICANT_DEVICE"));

        HashMap<String, String> apps = new HashMap<>();
        apps.put("101", "all");
        apps.put("102", "none");
        // Permissions go in and restrictions come out. Apps 101 all and 102 none become 101 none
        // and 102 all. COPIER monochro becomes singlecolor, PRINTER and SCANNER all become none,
        // and FAX, which is not sent, comes back as all.
        Host.send(new Intent(L + "RES_EXTERNAL_AUTH").putExtra("REQUEST_ID", "r1").putExtra("RESULT", true)
                .putExtra("USER_ID", "u1").putExtra("USER_NAME", "Ann").putExtra("OVERWRITE_EMAIL", false)
                .putExtra("FOLDER_AUTH_ID", "fid").putExtra("COPIER_PERMISSION", "monochro").putExtra("PRINTER_PERMISSION", "all")
                .putExtra("SCANNER_PERMISSION", "all").putExtra("SDKJ_APPLICATION_PERMISSIONS", apps)
                .putStringArrayListExtra("ROLE_TYPE", new ArrayList<>(Arrays.asList("admin"))), null);
        Intent res = Host.awaitBroadcast(V + "EXTERNAL_AUTH_RESULT", 1, 2000);
        assertEquals("r1", res.getStringExtra("requestID"));
        assertTrue(res.getBooleanExtra("result", false));
        assertEquals("Ann", res.getStringExtra("userName"));
        // Only OVERWRITE_EMAIL is sent, so userNameWrite and passwordWrite read true from the
        // default and emailWrite reads false from the extra.
        assertTrue("OVERWRITE_* default true", res.getBooleanExtra("userNameWrite", false));
        assertTrue(res.getBooleanExtra("passwordWrite", false));
        assertFalse(res.getBooleanExtra("emailWrite", true));
        assertEquals("fid", res.getStringExtra("folderPathId"));
        assertEquals("singlecolor", res.getStringExtra("restrictedFuncCopy"));
        assertEquals("none", res.getStringExtra("restrictedFuncPrinter"));
        assertEquals("none", res.getStringExtra("restrictedFuncScanner"));
        assertEquals("all", res.getStringExtra("restrictedFuncFax"));
        HashMap<String, String> restricted = new HashMap<>();
        restricted.put("101", "none");
        restricted.put("102", "all");
        assertEquals(restricted, res.getSerializableExtra("restrictedSdkjApplication"));
        assertEquals(Arrays.asList("admin"), res.getStringArrayListExtra("roleType"));
        // No priority-function value is sent, so no priorityFunctionId extra is added at all.
        assertFalse(res.hasExtra("priorityFunctionId"));

        // The auth system's answer (result true) is passed back to the app as
        // SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT.
        Host.send(new Intent(V + "EXTERNAL_AUTH_RESULT_RESPONSE").putExtra("result", true), SYS_PERM);
        Intent accepted = Host.awaitBroadcast(L + "SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT", 1, 2000);
        assertEquals("com.logic", accepted.getPackage());
        assertTrue(accepted.getBooleanExtra("RESULT", false));

        Host.send(new Intent(L + "GET_ACL_LIST").putExtra("REQUEST_ID", "a1").putExtra("LANGUAGE", "en"), null);
        Intent acl = Host.awaitBroadcast(V + "GET_ACL_LIST", 1, 1000);
        assertEquals("a1", acl.getStringExtra("REQUEST_ID"));
        assertEquals("en", acl.getStringExtra("LANGUAGE"));
        HashMap<String, HashMap<String, String>> info = new HashMap<>();
        info.put("acl1", new HashMap<>(java.util.Collections.singletonMap("name", "Sales")));
        Host.send(new Intent(V + "GET_ACL_LIST_RESULT").putExtra("REQUEST_ID", "a1").putExtra("ACL_INFO", info), null);
        Intent list = Host.awaitBroadcast(L + "GET_ACL_LIST_RESULT", 1, 1000);
        assertEquals("com.logic", list.getPackage());
        assertEquals("a1", list.getStringExtra("REQUEST_ID"));
        assertEquals(info, list.getSerializableExtra("ACL_INFO"));
        // An ACL_INFO that is not a map is dropped, but the relay still answers request a2 without
        // it; index 2 waits for the second GET_ACL_LIST_RESULT.
        Host.send(new Intent(V + "GET_ACL_LIST_RESULT").putExtra("REQUEST_ID", "a2").putExtra("ACL_INFO", "not a map"), null);
        Intent bad = Host.awaitBroadcast(L + "GET_ACL_LIST_RESULT", 2, 1000);
        assertEquals("a2", bad.getStringExtra("REQUEST_ID"));
        assertFalse(bad.hasExtra("ACL_INFO"));
    }
}
