/*
 * Checks launcher, custom auth and user customize requests from apps: the program relays each one
 * as a broadcast to a system app and turns the ordered answer into its reply. relay registers the
 * answer, sends the request with a fixed package name and request ID, and returns the newest reply
 * of the matching action. The test first covers refusals: an empty package name, an answer only
 * from an app without the permissions, and no answer at all. It then walks the accepted cases,
 * including a launcher error code passed back as a failed result.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingRelayTest {
    /**
     * Y prefixes the program's system actions, LA the launcher's, and AUTH the auth app's.
     */
    static final String Y = "jp.co.velralio.isdk.sdkservice.system.";
    static final String LA = "com.android.launcher.action.";
    static final String AUTH = "jp.co.velralio.advop.auth.";

    /** A system app answers the relayed request; returns the last answer the program sent back. */
    static Intent relay(String action, String permission, String answer, Bundle extras, Intent request) {
        // A null answer action registers no answerer, for cases where nobody, or only an outside
        // app, replies.
        if (answer != null) {
            Host.answer(answer, extras);
        }
        // setAction reuses the caller's intent, so its extras travel with the fixed package name
        // and request ID.
        Host.send(request.setAction(Y + action).putExtra("PACKAGE_NAME", "com.example.a").putExtra("REQUEST_ID", "r1"), permission);
        // The reply action comes from the request: a leading REQ_ or GET_ becomes RES_, and
        // RES_PRIORITY loses its RES_. For example, REQ_GET_CUSTOM_AUTH_SETTINGS gives
        // RES_GET_CUSTOM_AUTH_SETTINGS, while GET_PRIORITY_APP_LIST gives RES_PRIORITY_APP_LIST
        // and then PRIORITY_APP_LIST.
        List<Intent> res = Host.broadcasts(Y + action.replaceFirst("^(REQ_|GET_)", "RES_").replace("RES_PRIORITY", "PRIORITY"));
        // Takes the newest reply, since earlier requests of the same action leave theirs in the
        // list; an empty list throws.
        return res.get(res.size() - 1);
    }

    @Test
    public void launcherAndSettingRequestsAreRelayedAndAnswered() throws Exception {
        Host.boot();
        // Each of these four requests with an empty PACKAGE_NAME must be refused with error code 1
        // and the caller's request ID.
        for (String checked : new String[] {"GET_CUSTOM_AUTH", "SET_CUSTOM_AUTH", "GET_CUSTOMIZABLE_LAUNCHER", "SET_CUSTOMIZABLE_LAUNCHER"}) {
            Host.send(new Intent(Y + "REQ_" + checked + "_SETTINGS").putExtra("PACKAGE_NAME", "").putExtra("REQUEST_ID", "r0"),
                    SdkService.APP_CMD_PERMISSION);
            Intent refused = Host.broadcasts(Y + "RES_" + checked + "_SETTINGS").get(0);
            assertEquals("r0", refused.getStringExtra("REQUEST_ID"));
            assertFalse(refused.getBooleanExtra("RESULT", true));
            assertEquals(1, refused.getIntExtra("ERROR_CODE", 0));
        }
        // Refused requests must not be relayed to the launcher or the auth app.
        assertEquals(0, Host.broadcasts(LA + "GET_CUSTOMIZE_LAUNCHER").size() + Host.broadcasts(AUTH + "UPDATE_CUSTOM_AUTH_APP_SETTING").size());
        Bundle other = new Bundle();
        other.putBoolean("result", true);
        Host.answerFrom("com.example.other", AUTH + "UPDATE_CUSTOM_AUTH_APP_SETTING", other);
        // Only the outside app answers, so the set must fail.
        Intent unasked = relay("REQ_SET_CUSTOM_AUTH_SETTINGS", SdkService.APP_CMD_PERMISSION, null, null,
                new Intent().putExtra("CUSTOM_AUTH_PACKAGE_NAME", "com.example.auth2"));
        assertFalse("an app without the auth permission is not asked", unasked.getBooleanExtra("RESULT", true));
        // No launcher receiver is registered yet, so the get must fail.
        Intent unanswered = relay("REQ_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS", SdkService.APP_CMD_PERMISSION, null, null, new Intent());
        assertFalse("no launcher answered", unanswered.getBooleanExtra("RESULT", true));
        // One bundle serves both launcher answers below; each relay reads only the keys it needs.
        Bundle answer = new Bundle();
        answer.putBoolean("RESULT_ENABLE", true);
        answer.putString("filepath", "/data/priority.xml");
        answer.putInt("result", 0);
        answer.putBoolean("ENABLE", true);
        Intent res = relay("REQ_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC", SdkService.APP_CMD_PERMISSION,
                LA + "SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC", answer, new Intent().putExtra("ENABLED", true));
        // The request's ENABLED extra is relayed to the launcher as ENABLE.
        assertTrue(Host.broadcasts(LA + "SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC").get(0).getBooleanExtra("ENABLE", false));
        assertEquals("com.example.a", res.getStringExtra("PACKAGE_NAME"));
        assertTrue(res.getBooleanExtra("RESULT_ENABLED", false));
        // By the rule in relay, the reply action here is PRIORITY_APP_LIST; it must carry filepath
        // as FILE_PATH and result 0 as RESULT.
        res = relay("GET_PRIORITY_APP_LIST", SdkService.APP_CMD_PERMISSION, LA + "GET_PRIORITY_APP_LIST", answer, new Intent());
        assertEquals("com.example.a", res.getStringExtra("PACKAGE_NAME"));
        assertEquals("/data/priority.xml", res.getStringExtra("FILE_PATH"));
        assertEquals(0, res.getIntExtra("RESULT", -1));

        // The auth answer echoes the request's ID and package, and its package_name must come back
        // as CUSTOM_AUTH_PACKAGE_NAME.
        answer = new Bundle();
        answer.putString("request_id", "r1");
        answer.putString("request_package_name", "com.example.a");
        answer.putString("package_name", "com.example.auth");
        answer.putBoolean("result", true);
        res = relay("REQ_GET_CUSTOM_AUTH_SETTINGS", SdkService.APP_CMD_PERMISSION, AUTH + "REQUEST_GET_CUSTOM_AUTH_APP_SETTING", answer, new Intent());
        assertEquals("com.example.a", Host.broadcasts(AUTH + "REQUEST_GET_CUSTOM_AUTH_APP_SETTING").get(0).getStringExtra("request_package_name"));
        assertEquals("r1", res.getStringExtra("REQUEST_ID"));
        assertEquals("com.example.auth", res.getStringExtra("CUSTOM_AUTH_PACKAGE_NAME"));
        assertTrue(res.getBooleanExtra("RESULT", false));
        // The answer bundle is the same, but the reply must name the requested com.example.auth2
        // rather than the answer's com.example.auth.
        res = relay("REQ_SET_CUSTOM_AUTH_SETTINGS", SdkService.APP_CMD_PERMISSION, AUTH + "UPDATE_CUSTOM_AUTH_APP_SETTING", answer,
                new Intent().putExtra("CUSTOM_AUTH_PACKAGE_NAME", "com.example.auth2"));
        assertEquals("com.example.auth2", Host.broadcasts(AUTH + "UPDATE_CUSTOM_AUTH_APP_SETTING").get(0).getStringExtra("package_name"));
        assertEquals("com.example.auth2", res.getStringExtra("CUSTOM_AUTH_PACKAGE_NAME"));
        assertEquals(0, res.getIntExtra("ERROR_CODE", -1));

        answer = new Bundle();
        answer.putString("PACKAGE_NAME", "com.example.a");
        answer.putString("CURRENT_CUSTOMIZE_LAUNCHER_NAME", "com.example.home");
        answer.putInt("RESULT", 0);
        // A launcher RESULT of 0 must map to a true RESULT.
        res = relay("REQ_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS", SdkService.APP_CMD_PERMISSION, LA + "GET_CUSTOMIZE_LAUNCHER", answer, new Intent());
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertEquals("com.example.home", res.getStringExtra("CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME"));
        // A launcher RESULT of 2 must map to a false RESULT with ERROR_CODE 2, while the reply
        // still names the requested launcher.
        answer.putInt("RESULT", 2);
        res = relay("REQ_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS", SdkService.APP_CMD_PERMISSION, LA + "SET_CUSTOMIZE_LAUNCHER", answer,
                new Intent().putExtra("CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME", "com.example.home2"));
        assertEquals("com.example.home2", Host.broadcasts(LA + "SET_CUSTOMIZE_LAUNCHER").get(0).getStringExtra("CUSTOMIZE_LAUNCHER"));
        assertFalse(res.getBooleanExtra("RESULT", true));
        assertEquals(2, res.getIntExtra("ERROR_CODE", -1));
        assertEquals("com.example.home2", res.getStringExtra("CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME"));

        // These two requests use the second command permission; ENABLE in the settings answer must
        // come back as ENABLED.
        answer.putBoolean("ENABLE", true);
        res = relay("REQ_GET_USER_CUSTOMIZE_SETTINGS", SdkService.RICOH_APP_CMD_PERMISSION, "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE",
                answer, new Intent());
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertTrue(res.getBooleanExtra("ENABLED", false));
        // No answerer is registered for this set, yet the reply must be a success, and ENABLED
        // false is relayed as ENABLE false.
        res = relay("REQ_SET_USER_CUSTOMIZE_SETTINGS", SdkService.RICOH_APP_CMD_PERMISSION, null, null, new Intent().putExtra("ENABLED", false));
        assertFalse(Host.broadcasts("jp.co.velralio.advop.settings2.SET_USER_CUSTOMIZE").get(0).getBooleanExtra("ENABLE", true));
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertFalse(res.getBooleanExtra("ENABLED", true));
    }
}
