package jp.co.velralio.isdk.sdkservice.device.cis;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An IC card read that the device's plug-in sends over the DSDK connection becomes a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ICCardEventTest {
    /**
     * Only plug-in messages under this key are turned into card broadcasts.
     */
    static final String KEY = "sdkservice_device_ctl_cis_default_plugin_ic_card";
    static final String CARD = "jp.co.velralio.isdk.sdkservice.device.CTL_CIS_DEFAULT_PLUGIN_IC_CARD";

    /**
     * Waits for the n-th card broadcast so far.
     */
    static byte[] card(int n) {
        return Host.awaitBroadcast(CARD, n, 2000).getByteArrayExtra("IC_CARD_ID");
    }

    @Test
    public void icCardReadsAreBroadcast() {
        Host.boot();
        Host.connect(); // CATS_CONNECTED opens the DSDK connection
        DeviceServer dev = DeviceServer.get();
        assertTrue(dev.awaitStream(DeviceServer.PLUGIN_STREAM, 2000));

        dev.plugin(KEY, "{\"icCardId\":\"AQID\"}"); // Base64
        assertArrayEquals(new byte[] {1, 2, 3}, card(1));
        dev.plugin("another_plugin_key", "{\"icCardId\":\"AQID\"}"); // not ours: ignored
        dev.plugin(KEY, "{\"icCardId\":[16,32]}"); // numbers
        // The foreign key produced no broadcast, so this is the second one.
        assertArrayEquals(new byte[] {16, 32}, card(2));
        dev.plugin(KEY, "{\"cardType\":1}"); // no card id: a broadcast without one
        // With no card id the broadcast still goes out, without the extra.
        assertNull(card(3));
        // Three broadcasts: the foreign key added none.
        assertEquals(3, Host.broadcasts(CARD).size());

        // the network drops and comes back: the connection is opened again, the listener stays
        Host.send(new Intent("jp.co.velralio.advop.monitorservice.PREPARE_NETWORK_DISCONNECT"), null);
        // Waits until the old stream has closed before reconnecting.
        assertTrue(Host.waitFor(() -> dev.openStreams(DeviceServer.PLUGIN_STREAM) == 0, 3000));
        Host.connect();
        assertTrue(dev.awaitStream(DeviceServer.PLUGIN_STREAM, 2000));
        dev.plugin(KEY, "{\"icCardId\":[7]}");
        // The fourth broadcast shows the listener survived the reconnect.
        assertArrayEquals(new byte[] {7}, card(4));
    }
}
