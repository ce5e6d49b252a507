/*
 * Checks that, once the tracking app is registered, the authorization event stream from the device
 * is opened. Each notice in a pushed JSON object becomes its own broadcast to the app, with the
 * notice's fields copied to extras. It also covers a push whose notice lacks a field, and a
 * network drop after which connect reopens the stream.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;

import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.EL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device's authorization events reach the tracking app once it has registered. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserEventsTest {
    static final String EVENTS = "/rws/system/authorization/events";

    @Test
    public void authorizationEventsAreRelayed() throws Exception {
        Host.boot();
        Host.connect();
        assertTrue(RegisterTest.ready("Tracker"));
        DeviceServer dev = DeviceServer.get();
        // Pushes are made only after the device has seen the stream opened.
        assertTrue(dev.awaitStream(EVENTS, 1000));

        // One JSON object carries two notices. changedUserIdNotice maps noticeKind, userId and
        // modifiedUserId to KIND, TARGET_USER_ID and MODIFIED_USER_ID, and unitCountInfoNotice
        // maps its counts and limitValue one for one.
        dev.push(EVENTS, "{\"changedUserIdNotice\":{\"noticeKind\":1,\"userId\":\"old\",\"modifiedUserId\":\"new\"},"
                + "\"unitCountInfoNotice\":{\"userId\":\"u1\",\"usedScanUnitCount\":3,\"usedPrintUnitCount\":4,\"limitValue\":50}}");
        Intent change = Host.awaitBroadcast(EL + "CHANGE_USER_ID_EVENT", 1, 2000);
        assertEquals(1, change.getIntExtra("KIND", -1));
        assertEquals("old", change.getStringExtra("TARGET_USER_ID"));
        assertEquals("new", change.getStringExtra("MODIFIED_USER_ID"));
        Intent info = Host.awaitBroadcast(EL + "NOTIFY_UNIT_COUNT_INFO", 1, 2000);
        assertEquals("u1", info.getStringExtra("TARGET_USER_ID"));
        assertEquals(3, info.getIntExtra("USED_SCAN_UNIT_COUNT", -1));
        assertEquals(4, info.getIntExtra("USED_PRINT_UNIT_COUNT", -1));
        assertEquals(50, info.getIntExtra("LIMIT_VALUE", -1));

        // a notice missing a field is dropped with the ones after it; the stream goes on
        dev.push(EVENTS, "{\"changedUserIdNotice\":{\"noticeKind\":2,\"userId\":\"x\"},\"jobStopNotice\":{\"type\":\"print\"}}");
        // This second push is whole, so its notices arrive; only the first push lost its
        // jobStopNotice.
        dev.push(EVENTS, "{\"usedCountFixNotice\":{\"userId\":\"u2\",\"usedScanUnitCount\":1,\"usedPrintUnitCount\":2,\"limitValue\":9},"
                + "\"jobStopNotice\":{\"type\":\"copy\"}}");
        assertEquals("copy", Host.awaitBroadcast(EL + "NOTIFY_JOB_STOP", 1, 2000).getStringExtra("TYPE"));
        assertEquals(9, Host.awaitBroadcast(EL + "NOTIFY_USED_COUNT_FIX", 1, 2000).getIntExtra("LIMIT_VALUE", -1));
        // Counts of one for each show that the broken push sent neither its change notice nor its
        // print job stop.
        assertEquals(1, Host.broadcasts(EL + "CHANGE_USER_ID_EVENT").size());
        assertEquals(1, Host.broadcasts(EL + "NOTIFY_JOB_STOP").size());

        // the network drops and comes back: reconnect() opens the stream again while registered
        Host.send(new Intent("jp.co.velralio.advop.monitorservice.PREPARE_NETWORK_DISCONNECT"), null);
        // Waits until the device sees no open event stream before reconnecting.
        assertTrue(Host.waitFor(() -> dev.openStreams(EVENTS) == 0, 3000));
        Host.connect();
        assertTrue(dev.awaitStream(EVENTS, 3000));
        dev.push(EVENTS, "{\"jobStopNotice\":{\"type\":\"scan\"}}");
        // Index 2 is used because the first NOTIFY_JOB_STOP was the copy from before the drop.
        assertEquals("scan", Host.awaitBroadcast(EL + "NOTIFY_JOB_STOP", 2, 2000).getStringExtra("TYPE"));
    }
}
