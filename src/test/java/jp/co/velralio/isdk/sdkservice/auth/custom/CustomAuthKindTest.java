/*
 * Checks the custom auth app's ready notice and the existence ask that follows. A START_ASK for a
 * package makes the service ask that package for its auth kinds. The service then passes on the
 * map found under custom_auth and addresses custom UI state events and custom logic ACL results to
 * that package. Before any ask those events are dropped, and a later ask for another package moves
 * the target.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The custom auth app says it is ready; the auth system has it asked which auth kinds it
 * offers. Rule: the package of the last ask is the only target of the custom UI and custom logic app events.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAuthKindTest {
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.",
            STATE = U + "custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED", ACL = U + "custom.logic.GET_ACL_LIST_RESULT";

    static Bundle startAsk(String pkg) {
        return Host.sendOrdered(new Intent(V + "START_ASK_CUSTOM_AUTH_APPLICATION_EXISTENCE").putExtra("package_name", pkg),
                V + "CUSTOM_AUTH_CMD_PERMISSION");
    }

    /** Sends a UI and a logic event; returns the packages they went to, null when dropped. */
    static String[] events() {
        // Counts are taken before sending so that any new broadcast is found at the old count's
        // index.
        int ui = Host.broadcasts(STATE).size(), logic = Host.broadcasts(ACL).size();
        Host.send(new Intent("jp.co.velralio.advop.authentication.AUTH_SERVICE_STATE_CHANGED"), V + "CUSTOM_AUTH_EVENT_PERMISSION");
        Host.send(new Intent(V + "GET_ACL_LIST_RESULT"), null);
        return new String[] {Host.broadcasts(STATE).size() > ui ? Host.broadcasts(STATE).get(ui).getPackage() : null,
                Host.broadcasts(ACL).size() > logic ? Host.broadcasts(ACL).get(logic).getPackage() : null};
    }

    @Test
    public void readyAndKindAsk() {
        Host.boot();
        Host.send(new Intent(U + "custom.NOTIFY_CUSTOM_AUTH_READY").putExtra("PACKAGE_NAME", "com.custom"), null);
        assertEquals("com.custom", Host.broadcasts(V + "NOTIFY_CUSTOM_AUTH_READY").get(0).getStringExtra("packageName"));
        // The ready notice alone sets no target, so both events are dropped.
        assertEquals("no app asked yet: dropped", null, events()[0]);
        assertEquals(null, events()[1]);

        String custom = "com.custom";
        HashMap<String, Boolean> kinds = new HashMap<>();
        kinds.put("card", true);
        kinds.put("password", false);
        Bundle answer = new Bundle();
        // Only the custom_auth map is passed on; the extra note string is left out.
        answer.putSerializable("custom_auth", kinds);
        answer.putString("note", "not a map");
        // The kind ask sent to the custom package is answered with this bundle.
        Host.answer(U + "custom.SYS_ASK_CUSTOM_AUTH_KIND", answer);
        // The ask is accepted with result true. The kind query and the existence report are then
        // awaited with timeouts.
        assertTrue(startAsk(custom).getBoolean("result"));
        assertEquals(custom, Host.awaitBroadcast(U + "custom.SYS_ASK_CUSTOM_AUTH_KIND", 1, 1000).getPackage());
        Intent existence = Host.awaitBroadcast(V + "CUSTOM_AUTH_APPLICATION_EXISTENCE", 1, 2000);
        assertEquals(kinds, existence.getSerializableExtra("custom_auth"));
        assertFalse(existence.hasExtra("note"));
        assertEquals(custom, events()[0]);
        assertEquals(custom, events()[1]);

        // Asking for com.two moves both targets to it.
        startAsk("com.two");
        String[] to = events();
        assertEquals("com.two", to[0]);
        assertEquals("com.two", to[1]);
    }
}
