package jp.co.velralio.isdk.sdkservice.auth;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules: before the first setting, CER_SETTING_SYS asks the auth system for it; with user auth
 * set, CATS_CONNECTED waits 1.5 s unless a login comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthSettingAskTest {
    /**
     * U prefixes the program's own auth actions; V prefixes the system auth actions that the
     * program sends and listens for.
     */
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.";

    static boolean userAuth() {
        // sendOrdered returns null when no receiver set result extras, so this needs the program's
        // receiver to answer.
        Bundle got = Host.sendOrdered(new Intent(U + "GET_AUTH_SETTING"), SdkService.APP_CMD_PERMISSION);
        return got.getBoolean("RESULT") && got.getBoolean("USER_AUTH");
    }

    @Test
    public void settingIsAskedForAndLoginReleasesTheConnection() throws Exception {
        SdkService service = Host.boot();
        Bundle refused = new Bundle();
        refused.putBoolean("result", false);
        refused.putBoolean("certificate_user", true);
        // The receiver is kept so it can be unregistered later; certificate_user is true while
        // result is false, so a cached value here would show up as user auth.
        BroadcastReceiver system = Host.answer(V + "CER_SETTING_ASK", refused);
        Bundle other = new Bundle(refused);
        other.putBoolean("result", true);
        // This accepting answer comes from another package without the granted permissions, so it
        // must not reach the program.
        Host.answerFrom("com.example.other", V + "CER_SETTING_ASK", other);
        Host.send(new Intent(V + "CER_SETTING_SYS"), null);
        // Waits up to 2 s for the first ask; its kind extra must be all.
        Intent ask = Host.awaitBroadcast(V + "CER_SETTING_ASK", 1, 2000);
        assertEquals("all", ask.getStringExtra("kind"));
        assertFalse("a refused answer is not cached, and an app without the auth permission is not asked", userAuth());

        // With the refusing receiver gone, only the accepting answers remain for the next ask.
        Host.app().unregisterReceiver(system);
        Bundle answer = new Bundle(refused);
        answer.putBoolean("result", true);
        Host.answer(V + "CER_SETTING_ASK", answer);
        Host.send(new Intent(V + "CER_SETTING_SYS"), null);
        // Polls the setting, idling the main looper between tries, for up to 2 s.
        assertTrue(Host.waitFor(AuthSettingAskTest::userAuth, 2000));
        assertTrue(Host.awaitBroadcast(U + "SYS_NOTIFY_AUTH_SETTING_CHANGED", 1, 0).getBooleanExtra("USER_AUTH", false));
        Host.send(new Intent(V + "CER_SETTING_SYS"), null);
        // Two asks so far, one for each earlier CER_SETTING_SYS; a third would mean the known
        // setting was asked for again.
        assertEquals("known setting: no further ask", 2, Host.broadcasts(V + "CER_SETTING_ASK").size());

        // Start time for telling a release by login from a release by the timed delay.
        long connected = System.currentTimeMillis();
        Host.send(new Intent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED"), null);
        // The condition never holds, so this only idles the looper for about 200 ms.
        Host.waitFor(() -> false, 200);
        assertFalse("user auth delays the connection", service.isConnected());
        Host.send(new Intent(V + "CER_STATE").putExtra("ticket_info_exist", 1), null);
        assertTrue(Host.waitFor(service::isConnected, 3000));
        // 1450 ms sits just under the 1.5 s delay, so a release by the timer would break this
        // bound.
        assertTrue("released by the login, not the 1.5 s delay", System.currentTimeMillis() - connected < 1450);
    }
}
