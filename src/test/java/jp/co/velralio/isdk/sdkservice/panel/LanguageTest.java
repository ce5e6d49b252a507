/*
 * Checks the language requests that apps send to the panel service, how each one becomes a request
 * to the settings app, and how it is answered. List queries are ordered requests to settings, and
 * each response picks its own list from the answer. A SET_LANGUAGE that settings accepts leaves
 * the app waiting; results carrying this service's package then answer the waiting apps in request
 * order. The user-customize switch is sent to the language switcher and sent again when the
 * switcher asks.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    static final String L = "jp.co.velralio.isdk.sdkservice.panel.Language.";
    static final String S2 = "jp.co.velralio.advop.settings2.";

    /**
     * Adds the extra only when a value is given, as a String or a Boolean, so a null value tests a
     * request with the extra missing.
     */
    static void request(String action, String pkg, String extra, Object value) {
        Intent intent = new Intent(L + action).putExtra("PACKAGE_NAME", pkg);
        if (value instanceof String) {
            intent.putExtra(extra, (String) value);
        } else if (value != null) {
            intent.putExtra(extra, (Boolean) value);
        }
        Host.send(intent, SdkService.APP_CMD_PERMISSION);
    }

    @Test
    public void languageRequestsGoToSettingsAndTheAnswersBackToTheApps() {
        Host.boot();
        // Opening the selection window is a plain relay that produces one outgoing broadcast.
        request("OPEN_SELECT_WINDOW", "com.example.a", null, null);
        assertEquals(1, Host.broadcasts("jp.co.velralio.advop.langswitcher.OPEN_SELECT_WINDOW").size());

        Bundle langs = new Bundle();
        langs.putStringArrayList("ENABLE_LANG_LIST", new ArrayList<String>(Arrays.asList("ja", "en")));
        langs.putStringArrayList("LANGLIST", new ArrayList<String>(Arrays.asList("en", "fr")));
        // Both queries answer with code 0 and the same bundle; the language list takes
        // ENABLE_LANG_LIST and the switchable list takes LANGLIST.
        Host.answer(S2 + "GET_ENABLE_LANG_LIST", 0, langs);
        Host.answer(S2 + "GET_SWITCHABLE_LANGUAGE", 0, langs);
        // This receiver is kept so it can be swapped later for one that refuses.
        BroadcastReceiver settings = Host.answer(S2 + "SET_LANGUAGE", 0, null);
        request("REQ_GET_LANGUAGE_LIST", "com.example.a", null, null);
        // The response is asynchronous, so the test waits for it.
        Intent list = Host.awaitBroadcast(L + "RES_GET_LANGUAGE_LIST", 1, 1000);
        assertEquals("com.example.a", list.getStringExtra("PACKAGE_NAME"));
        assertEquals(0, list.getIntExtra("RESULT", -1));
        assertEquals(Arrays.asList("ja", "en"), list.getStringArrayListExtra("LANGUAGE_LIST"));
        request("REQ_GET_SWITCHABLE_LANGUAGE_LIST", "com.example.b", null, null);
        Intent switchable = Host.awaitBroadcast(L + "RES_GET_SWITCHABLE_LANGUAGE_LIST", 1, 1000);
        // This response is addressed to the requesting package b, not only named in an extra.
        assertEquals("com.example.b", switchable.getPackage());
        assertEquals(Arrays.asList("en", "fr"), switchable.getStringArrayListExtra("SWITCHABLE_LANG_LIST"));

        // Two sets in a row: a's request reaches settings first, and neither app is answered until
        // a SET_LANGUAGE_RESULT arrives.
        request("REQ_SET_LANGUAGE", "com.example.a", "LANGUAGE", "en");
        request("REQ_SET_LANGUAGE", "com.example.b", "LANGUAGE", "fr");
        assertEquals("en", Host.broadcasts(S2 + "SET_LANGUAGE").get(0).getStringExtra("LANG"));
        assertEquals(0, Host.broadcasts(L + "RES_SET_LANGUAGE").size());
        String self = Host.app().getPackageName();
        // A result naming another package is ignored; the two results for this service answer a
        // and then b, carrying 0 and 3 through.
        Host.send(new Intent(S2 + "SET_LANGUAGE_RESULT").putExtra("PACKAGE", "com.example.other").putExtra("RESULT", 0), null);
        Host.send(new Intent(S2 + "SET_LANGUAGE_RESULT").putExtra("PACKAGE", self).putExtra("RESULT", 0), null);
        Host.send(new Intent(S2 + "SET_LANGUAGE_RESULT").putExtra("PACKAGE", self).putExtra("RESULT", 3), null);
        assertEquals(2, Host.broadcasts(L + "RES_SET_LANGUAGE").size());
        assertEquals("com.example.a", Host.broadcasts(L + "RES_SET_LANGUAGE").get(0).getStringExtra("PACKAGE_NAME"));
        assertEquals(0, Host.broadcasts(L + "RES_SET_LANGUAGE").get(0).getIntExtra("RESULT", -1));
        assertEquals("com.example.b", Host.broadcasts(L + "RES_SET_LANGUAGE").get(1).getStringExtra("PACKAGE_NAME"));
        assertEquals(3, Host.broadcasts(L + "RES_SET_LANGUAGE").get(1).getIntExtra("RESULT", -1));
        // Settings now answers SET_LANGUAGE with -2, which c receives at once as RESULT 2 without
        // being left waiting.
        Host.app().unregisterReceiver(settings);
        Host.answer(S2 + "SET_LANGUAGE", -2, null);
        request("REQ_SET_LANGUAGE", "com.example.c", "LANGUAGE", "xx");
        assertEquals(2, Host.broadcasts(L + "RES_SET_LANGUAGE").get(2).getIntExtra("RESULT", -1));
        // With no app left waiting, a stray result still produces a response, but without
        // PACKAGE_NAME.
        Host.send(new Intent(S2 + "SET_LANGUAGE_RESULT").putExtra("PACKAGE", self).putExtra("RESULT", 0), null);
        assertEquals(null, Host.broadcasts(L + "RES_SET_LANGUAGE").get(3).getStringExtra("PACKAGE_NAME"));

        // Without ENABLED the change is refused with 1; with ENABLED false it is accepted with 0.
        request("REQ_CHANGE_LANG_SWITCH_USER_CUSTOMIZE", "com.example.a", null, null);
        assertEquals(1, Host.broadcasts(L + "RES_CHANGE_LANG_SWITCH_USER_CUSTOMIZE").get(0).getIntExtra("RESULT", -1));
        request("REQ_CHANGE_LANG_SWITCH_USER_CUSTOMIZE", "com.example.a", "ENABLED", false);
        assertEquals(0, Host.broadcasts(L + "RES_CHANGE_LANG_SWITCH_USER_CUSTOMIZE").get(1).getIntExtra("RESULT", -1));
        // The switcher's query produces a second SET_ENABLE_USER_CUSTOMIZE, the first having gone
        // out with the accepted change, and it carries the stored false.
        Host.send(new Intent("jp.co.velralio.advop.langswitcher.REQUEST_ENABLE_USER_CUSTOMIZE"), null);
        assertEquals(2, Host.broadcasts("jp.co.velralio.advop.langswitcher.SET_ENABLE_USER_CUSTOMIZE").size());
        assertFalse(Host.broadcasts("jp.co.velralio.advop.langswitcher.SET_ENABLE_USER_CUSTOMIZE").get(1).getBooleanExtra("ENABLE", true));
    }
}
