/*
 * Exercises the function-key relay between client apps and the launcher. Requests sent before the
 * launcher has said whether function keys are supported are held back: only one
 * GET_FUNCTION_KEY_INFO query goes out. The held settings are sent once FUNCTION_KEY_INFO arrives
 * with support true. Launcher results are then routed back to the app by client name. After a
 * later FUNCTION_KEY_INFO reports no support, the new requests are answered locally with failures
 * and are not forwarded.
 */
package jp.co.velralio.isdk.sdkservice.panel;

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
public class FunctionKeyTest {
    static final String P = "jp.co.velralio.isdk.sdkservice.panel.";
    static final String LA = "com.android.launcher.action.";

    /**
     * Builds a panel request already stamped with the client package that the launcher results are
     * matched against.
     */
    static Intent app(String action) {
        return new Intent(P + action).putExtra("PACKAGE_NAME", "com.example.a");
    }

    @Test
    public void functionKeyRequestsWaitForSupportThenGoToTheLauncherOrFail() {
        Host.boot();
        // Both requests arrive before support is known.
        Host.send(app("SET_FUNCTION_KEY_AVAILABLE").putExtra("SETTING", true), SdkService.APP_CMD_PERMISSION);
        Host.send(app("SET_FUNCTION_KEY_INFO").putExtra("FUNCTION_KEY_ID", 2).putExtra("FUNC_ID", "scan")
                .putExtra("FUNC_NAME", "Scan to me"), SdkService.APP_CMD_PERMISSION);
        // Neither request is forwarded yet; the service only asks the launcher once for its
        // function-key info.
        assertEquals(1, Host.broadcasts(LA + "GET_FUNCTION_KEY_INFO").size());
        assertEquals(0, Host.broadcasts(LA + "SET_FUNCTION_KEY_AVAILABLE").size());

        // A three-slot answer with lists that line up by index; the middle slot has a null id and
        // an empty name.
        Host.send(new Intent(LA + "FUNCTION_KEY_INFO").putExtra("support", true)
                .putIntegerArrayListExtra("setting", new ArrayList<Integer>(Arrays.asList(1, 0, 1)))
                .putStringArrayListExtra("func_id", new ArrayList<String>(Arrays.asList("copy", null, "scan")))
                .putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList("Copy", "", "Scan to me"))), null);
        // The answer is republished to apps with support and SETTING both true and the id list
        // passed through, its null included.
        Intent available = Host.broadcasts(P + "FUNCTION_KEY_AVAILABLE").get(0);
        assertTrue(available.getBooleanExtra("FUNCTION_KEY_SUPPORT", false));
        assertTrue(available.getBooleanExtra("SETTING", false));
        assertEquals(Arrays.asList("copy", null, "scan"), Host.broadcasts(P + "FUNCTION_KEY_INFO").get(0).getStringArrayListExtra("FUNC_ID_LIST"));
        // The held requests are now flushed: the boolean SETTING true reaches the launcher as int
        // setting 0, and key 2 is sent with the stored id and name.
        Intent set = Host.broadcasts(LA + "SET_FUNCTION_KEY_AVAILABLE").get(0);
        assertEquals("com.example.a", set.getStringExtra("client_name"));
        assertEquals(0, set.getIntExtra("setting", -1));
        Intent key = Host.broadcasts(LA + "SET_FUNCTION_KEY").get(0);
        assertEquals(2, key.getIntExtra("id", -1));
        assertEquals("scan", key.getStringExtra("func_id"));
        assertEquals("Scan to me", key.getStringExtra("name"));

        // With support known, the app-list request is forwarded immediately.
        Host.send(app("GET_FUNCTION_APP_LIST"), SdkService.APP_CMD_PERMISSION);
        assertEquals("com.example.a", Host.broadcasts(LA + "GET_FUNCTION_APP_LIST").get(0).getStringExtra("client_name"));
        // Launcher answers are routed by client_name, and the file path is renamed FILE_PATH on
        // the way back.
        Host.send(new Intent(LA + "FUNCTION_APP_LIST").putExtra("client_name", "com.example.a").putExtra("result", true)
                .putExtra("filepath", "/tmp/apps.xml"), null);
        assertEquals("/tmp/apps.xml", Host.broadcasts(P + "FUNCTION_APP_LIST").get(0).getStringExtra("FILE_PATH"));
        Host.send(new Intent(LA + "SET_FUNCTION_KEY_AVAILABLE_RESULT").putExtra("client_name", "com.example.a").putExtra("result", true), null);
        assertTrue(Host.broadcasts(P + "SET_FUNCTION_KEY_AVAILABLE_RESULT").get(0).getBooleanExtra("RESULT", false));
        // The key result keeps the launcher's id as FUNCTION_KEY_ID.
        Host.send(new Intent(LA + "SET_FUNCTION_KEY_RESULT").putExtra("client_name", "com.example.a").putExtra("result", true).putExtra("id", 2), null);
        Intent keyResult = Host.broadcasts(P + "SET_FUNCTION_KEY_INFO_RESULT").get(0);
        assertTrue(keyResult.getBooleanExtra("RESULT", false));
        assertEquals(2, keyResult.getIntExtra("FUNCTION_KEY_ID", -1));

        // With support turned off, SETTING becomes false and the id list becomes three nulls.
        Host.send(new Intent(LA + "FUNCTION_KEY_INFO").putExtra("support", false), null);
        assertFalse(Host.broadcasts(P + "FUNCTION_KEY_AVAILABLE").get(1).getBooleanExtra("SETTING", true));
        assertEquals(Arrays.asList(null, null, null), Host.broadcasts(P + "FUNCTION_KEY_INFO").get(1).getStringArrayListExtra("FUNC_ID_LIST"));
        // All three requests now fail locally with RESULT false, and the key request still echoes
        // its id 1.
        Host.send(app("SET_FUNCTION_KEY_AVAILABLE").putExtra("SETTING", true), SdkService.APP_CMD_PERMISSION);
        Host.send(app("GET_FUNCTION_APP_LIST"), SdkService.APP_CMD_PERMISSION);
        Host.send(app("SET_FUNCTION_KEY_INFO").putExtra("FUNCTION_KEY_ID", 1), SdkService.APP_CMD_PERMISSION);
        assertFalse(Host.broadcasts(P + "SET_FUNCTION_KEY_AVAILABLE_RESULT").get(1).getBooleanExtra("RESULT", true));
        assertFalse(Host.broadcasts(P + "FUNCTION_APP_LIST").get(1).getBooleanExtra("RESULT", true));
        assertEquals(1, Host.broadcasts(P + "SET_FUNCTION_KEY_INFO_RESULT").get(1).getIntExtra("FUNCTION_KEY_ID", -1));
        // Each launcher queue still holds only its single entry from the supported round, so the
        // sum minus one is 1 and neither new request reached the launcher.
        assertEquals(1, Host.broadcasts(LA + "SET_FUNCTION_KEY").size() + Host.broadcasts(LA + "GET_FUNCTION_APP_LIST").size() - 1);
    }
}
