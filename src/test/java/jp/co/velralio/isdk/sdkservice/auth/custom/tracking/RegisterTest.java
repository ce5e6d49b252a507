/*
 * Covers the tracking app's life cycle against DeviceServer. The auth system names the app and the
 * service asks it for permissions. Its SET_PERMISSIONS_READY with an APP_NAME posts the
 * registration, hands the returned key to the auth system and opens the event stream. Removing
 * that package deletes the registration with the key and clears the service state. The helpers
 * appExists, ready and count are shared with the other tracking tests.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The auth app names the tracking app, which registers (apiKey to the auth app); its removal unregisters. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * EL prefixes the actions exchanged with the tracking app; CMD is the permission for its
     * commands and SYS the one for the auth system's intents.
     */
    static final String EL = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.";
    static final String CMD = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";
    static final String SYS = "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION";
    static final String REGISTER = "/rws/system/authEx/register";
    static final String PKG = "com.example.tracker";

    /** The auth app names the tracking app (delivered through the manifest receiver). */
    static void appExists() {
        Host.send(new Intent("jp.co.velralio.advop.auth.SYS_NOTIFY_TRACKING_APP_EXIST").putExtra("package_name", PKG), SYS);
    }

    /** The tracking app's SET_PERMISSIONS_READY; its RX RESULT. */
    static boolean ready(String appName) {
        Intent intent = new Intent(EL + "SET_PERMISSIONS_READY");
        // A null appName sends the intent without APP_NAME, so the refusal path can be tested.
        return Host.sendOrdered(appName == null ? intent : intent.putExtra("APP_NAME", appName), CMD).getBoolean("RESULT");
    }

    static long count(String method, String pathPrefix) {
        // Matching is by path prefix, so register paths carrying a ?key= query are counted too.
        return DeviceServer.get().requests().stream().filter(r -> r.method.equals(method) && r.path.startsWith(pathPrefix)).count();
    }

    @Test
    public void trackingAppRegistersAndIsRemoved() throws Exception {
        Host.boot();
        Host.connect();
        DeviceServer dev = DeviceServer.get();
        appExists();
        assertNotNull(Host.awaitBroadcast(EL + "SET_PERMISSIONS_REQUEST", 1, 1000));

        assertFalse(ready(null)); // no APP_NAME: refused before any request
        assertEquals(0, count("POST", REGISTER));
        assertTrue(ready("Tracker"));
        JSONObject app = new JSONObject(dev.awaitRequest("POST", REGISTER, 1000).body).getJSONObject("application");
        assertEquals("Tracker", app.getString("appName"));
        // With no SET_TRACKING_OPTION sent before, the body carries type accounting and
        // paperLengthMode false.
        assertEquals("accounting", app.getJSONArray("type").getString(0));
        assertFalse(app.getBoolean("paperLengthMode"));
        String key = Host.awaitBroadcast("jp.co.velralio.advop.auth.NOTIFY_TRACKING_APIKEY", 1, 1000).getStringExtra("apikey");
        assertEquals("key-1", key);
        assertTrue(dev.awaitStream("/rws/system/authorization/events", 1000));

        // another package goes away: nothing; the tracking app goes away: DELETE with its key
        Host.sendToManifest(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        Host.sendToManifest(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        // The DELETE carries, as its query, the key from the NOTIFY_TRACKING_APIKEY broadcast.
        assertEquals(REGISTER + "?key=" + key, dev.awaitRequest("DELETE", REGISTER, 3000).path);
        // After the DELETE, the registered flag, the saved package and the changeUser connection
        // are all cleared.
        assertTrue(Host.waitFor(() -> !CustomTrackingService.isRegist(), 1000));
        assertNull(CustomTrackingSysBroadcastReceiver.trackingAppPackage);
        assertFalse(AsyncHttpManager.getInstance().isConnected("changeUser"));
        // Exactly one DELETE was made: removing the other package sent none.
        assertEquals(1, count("DELETE", REGISTER));
    }
}
