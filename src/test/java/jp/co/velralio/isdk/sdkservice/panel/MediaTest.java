/*
 * Checks the media requests that the panel service answers by asking the settings or monitor app
 * with an ordered broadcast, plus the mount notices it relays. Each REQ_ action becomes one
 * outgoing query, whose result code and bundle fields are copied into a RES_ broadcast addressed
 * to the requesting package. The answering receivers are swapped between steps to cover an
 * accepted answer, an error code, no answer at all and an argument that is refused before any
 * query.
 */
package jp.co.velralio.isdk.sdkservice.panel;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Media slot settings and media state asked of the settings and monitor apps; mount relays. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static final String P = "jp.co.velralio.isdk.sdkservice.panel.";
    private static final String M = "jp.co.velralio.advop.monitorservice.";
    private static final String S2 = "jp.co.velralio.advop.settings2.";
    private static final String APP = "com.example.media";

    /**
     * Counts existing responses first so the wait is for the response this request produces, not
     * an earlier one, and checks that it is addressed to APP.
     */
    private static Intent reply(String action, Intent request) {
        int n = Host.broadcasts(P + "RES_" + action).size();
        Host.send(request.setAction(P + "REQ_" + action).putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION);
        Intent res = Host.awaitBroadcast(P + "RES_" + action, n + 1, 1000);
        assertEquals(APP, res.getPackage());
        return res;
    }

    @Test
    public void slotSettingsStateAndMounts() {
        Host.boot();
        Bundle slot = new Bundle();
        slot.putBoolean("SD_SLOT_INFO", true);
        // Slot 0 is answered from GET_SD_SLOT_INFO; the query carries the requester as
        // _PACKAGE_NAME, and the boolean comes back as SLOT_INFO with result 0.
        BroadcastReceiver settings = Host.answer(S2 + "GET_SD_SLOT_INFO", 0, slot);
        Intent res = reply("GET_MEDIA_SLOT_SETTING", new Intent().putExtra("MEDIA_SLOT", 0));
        assertEquals(APP, Host.broadcasts(S2 + "GET_SD_SLOT_INFO").get(0).getStringExtra("_PACKAGE_NAME"));
        assertEquals(0, res.getIntExtra("MEDIA_SLOT", -9));
        assertEquals(0, res.getIntExtra("RESULT", -9));
        assertTrue(res.getBooleanExtra("SLOT_INFO", false));
        Host.app().unregisterReceiver(settings);
        // Slot 1 goes to GET_USB_SLOT_INFO; its code 3 is passed through, and with no bundle
        // SLOT_INFO is left out.
        settings = Host.answer(S2 + "GET_USB_SLOT_INFO", 3, null);
        res = reply("GET_MEDIA_SLOT_SETTING", new Intent().putExtra("MEDIA_SLOT", 1));
        assertEquals(3, res.getIntExtra("RESULT", -9));
        assertFalse(res.hasExtra("SLOT_INFO"));
        Host.app().unregisterReceiver(settings);
        // Slot 2 with nothing answering gives -2, and a request without MEDIA_SLOT gets a response
        // without it.
        res = reply("GET_MEDIA_SLOT_SETTING", new Intent().putExtra("MEDIA_SLOT", 2));
        assertEquals(-2, res.getIntExtra("RESULT", -9));
        assertFalse(reply("GET_MEDIA_SLOT_SETTING", new Intent()).hasExtra("MEDIA_SLOT"));

        Bundle state = new Bundle();
        state.putInt("MOUNT_STATE", 1);
        state.putInt("MOUNT_TARGET", 0);
        state.putString("MEDIA_PATH", "/mnt/usb0");
        state.putString("STORAGE_STATE", "mounted");
        // The monitor's answer fields are copied one by one, and the query carries the requested
        // media type.
        BroadcastReceiver monitor = Host.answer(M + "GET_MEDIA_STATE", state);
        res = reply("GET_MEDIA_STATE", new Intent().putExtra("MEDIA_TYPE", 1));
        assertEquals(1, Host.broadcasts(M + "GET_MEDIA_STATE").get(0).getIntExtra("MEDIA_TYPE", -9));
        assertEquals(1, res.getIntExtra("MEDIA_TYPE", -9));
        assertEquals(0, res.getIntExtra("RESULT", -9));
        assertEquals(1, res.getIntExtra("MOUNT_STATE", -9));
        assertEquals(0, res.getIntExtra("MOUNT_TARGET", -9));
        assertEquals("/mnt/usb0", res.getStringExtra("MEDIA_PATH"));
        assertEquals("mounted", res.getStringExtra("STORAGE_STATE"));
        // With MOUNT_STATE 0 in the answer, the next response has no MEDIA_PATH.
        state.putInt("MOUNT_STATE", 0);
        assertNull("no path unless mounted", reply("GET_MEDIA_STATE", new Intent().putExtra("MEDIA_TYPE", 0)).getStringExtra("MEDIA_PATH"));
        Host.app().unregisterReceiver(monitor);
        // An unanswered query gives -1, and media type -1 gives -2 without reaching the monitor,
        // which is why only three queries were sent.
        assertEquals("no answer", -1, reply("GET_MEDIA_STATE", new Intent().putExtra("MEDIA_TYPE", 0)).getIntExtra("RESULT", -9));
        res = reply("GET_MEDIA_STATE", new Intent().putExtra("MEDIA_TYPE", -1));
        assertEquals(-2, res.getIntExtra("RESULT", -9));
        assertFalse(res.hasExtra("MOUNT_STATE"));
        assertEquals(3, Host.broadcasts(M + "GET_MEDIA_STATE").size());

        // Mount notices are relayed with type, target and path; the unmount notice has no target
        // and is relayed with -1.
        Host.send(new Intent(M + "MEDIA_MOUNTED").putExtra("MEDIA_TYPE", 1).putExtra("MOUNT_TARGET", 0)
                .putExtra("MEDIA_PATH", "/mnt/usb0"), null);
        Intent mounted = Host.awaitBroadcast(P + "MEDIA_MOUNTED", 1, 1000);
        assertEquals(1, mounted.getIntExtra("MEDIA_TYPE", -9));
        assertEquals(0, mounted.getIntExtra("MOUNT_TARGET", -9));
        assertEquals("/mnt/usb0", mounted.getStringExtra("MEDIA_PATH"));
        Host.send(new Intent(M + "MEDIA_UNMOUNTED").putExtra("MEDIA_TYPE", 1), null);
        Intent unmounted = Host.awaitBroadcast(P + "MEDIA_UNMOUNTED", 1, 1000);
        assertEquals(1, unmounted.getIntExtra("MEDIA_TYPE", -9));
        assertEquals(-1, unmounted.getIntExtra("MOUNT_TARGET", -9));
    }
}
