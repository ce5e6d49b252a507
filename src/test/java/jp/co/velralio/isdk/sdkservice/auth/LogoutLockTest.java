/*
 * Checks that apps can hold logout locks while a user is logged in, and that the system's
 * LOGOUT_ASK is refused while any lock remains. A lock is named either by PACKAGE_NAME or by
 * LOCK_KEY, and each successful lock or unlock is mirrored to the system as a LOCK_LOGOUT
 * broadcast with lock true or false. The CER_STATE with ticket_info_exist 1 has to come first,
 * because it puts the service in the logged-in state where locks are accepted.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Apps lock logout while a user is logged in; the auth system's LOGOUT_ASK is refused meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class LogoutLockTest {
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.";

    /**
     * Sends an ordered lock or unlock request with a single identifying extra and returns the
     * result bundle.
     */
    static Bundle lock(String action, String key, String value) {
        return Host.sendOrdered(new Intent(U + action).putExtra(key, value), SdkService.APP_CMD_PERMISSION);
    }

    @Test
    public void lockedLogoutIsRefusedUntilTheLastUnlock() {
        Host.boot();
        Host.send(new Intent(V + "CER_STATE").putExtra("ticket_info_exist", 1), null);

        Bundle first = Host.sendOrdered(new Intent(U + "LOCK_LOGOUT").putExtra("PACKAGE_NAME", "com.a")
                .putExtra("DISPLAY", true).putExtra("RESOURCE_ID", 7), SdkService.APP_CMD_PERMISSION);
        assertTrue(first.getBoolean("RESULT"));
        assertTrue(lock("LOCK_LOGOUT", "LOCK_KEY", "key.b").getBoolean("RESULT"));
        // A request with neither PACKAGE_NAME nor LOCK_KEY is refused and nothing is sent to the
        // system, so only two LOCK_LOGOUT broadcasts follow.
        assertFalse("no name, no lock", Host.sendOrdered(new Intent(U + "LOCK_LOGOUT"), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));

        List<Intent> sent = Host.broadcasts(V + "LOCK_LOGOUT");
        assertEquals(2, sent.size());
        Intent a = sent.get(0);
        assertTrue(a.getBooleanExtra("lock", false));
        assertEquals("com.a", a.getStringExtra("packageName"));
        assertTrue(a.getBooleanExtra("display", false));
        assertEquals(7, a.getIntExtra("resource", 0));
        assertEquals("key.b", sent.get(1).getStringExtra("packageName"));
        // The key.b lock carried no DISPLAY extra, so its broadcast has no display extra either.
        assertFalse(sent.get(1).hasExtra("display"));

        // The refusal answers with result false, this service's own package as the holder, and
        // display false.
        Bundle ask = Host.sendOrdered(new Intent(V + "LOGOUT_ASK"), null);
        assertFalse(ask.getBoolean("result", true));
        assertEquals(Host.app().getPackageName(), ask.getString("packageName"));
        assertFalse(ask.getBoolean("display", true));
        Host.send(new Intent(V + "LOGOUT_RESULT").putExtra("result", false), null);

        assertTrue(lock("UNLOCK_LOGOUT", "PACKAGE_NAME", "com.a").getBoolean("RESULT"));
        // Unlocking com.a a second time returns false and sends nothing. That is why the key.b
        // release is the fourth LOCK_LOGOUT broadcast, at index 3.
        assertFalse("still held by key.b", lock("UNLOCK_LOGOUT", "PACKAGE_NAME", "com.a").getBoolean("RESULT"));
        assertTrue(lock("UNLOCK_LOGOUT", "LOCK_KEY", "key.b").getBoolean("RESULT"));
        Intent released = Host.broadcasts(V + "LOCK_LOGOUT").get(3);
        assertFalse(released.getBooleanExtra("lock", true));
        assertEquals("key.b", released.getStringExtra("packageName"));

        // With no lock left the ask is not answered, so the ordered send yields null.
        assertNull("free to log out", Host.sendOrdered(new Intent(V + "LOGOUT_ASK"), null));
    }
}
