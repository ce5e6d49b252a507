/*
 * Checks that address-book events and internal user-info events share one device event stream.
 * Each kind is forwarded to apps only while some app has subscribed to it. An address-book
 * subscription opens the stream and reports CONNECT_STATE. A user-info subscription without
 * RECEIVE_SETTING is ignored. Dropping one kind while the other remains keeps the stream open with
 * no new CONNECT_STATE. The stream closes, with STATE false, only when the last kind is dropped.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Address-book stream: address-book changes and the private user-info events share it. */
@RunWith(RobolectricTestRunner.class)
public class AsyncAddressbookEventTest {
    private static final String Y = "jp.co.velralio.isdk.sdkservice.system.";
    private static final String STREAM = "/rws/addressbook/events";
    private static final String STATE = Y + "AsyncAddressbookConnection.CONNECT_STATE";
    private static final String USER_INFO = Y + "AsyncUserInfoEvent.EXT_USER_INFO_INTERNAL_EVENT";

    /**
     * Has no RECEIVE_SETTING extra; callers add it when the request should count.
     */
    private static Intent userInfo() {
        return new Intent(Y + "AsyncUserInfoEvent.RECEIVE_EXT_USER_INFO_INTERNAL_EVENT").putExtra("PRODUCT_ID", "uiapp");
    }

    @Test
    public void addressBookAndUserInfoEventsShareTheStream() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        Intent subscribe = new Intent(Y + "AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT").putExtra("PRODUCT_ID", "abapp");
        // The subscription is an ordered broadcast whose reply bundle carries RESULT. The stream
        // is opened after it, so the test then waits for the device to see the stream and for the
        // first CONNECT_STATE.
        assertTrue(Host.sendOrdered(subscribe.putExtra("RECEIVE_SETTING", true), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));
        assertTrue(device.awaitStream(STREAM, 5000));
        assertTrue(Host.awaitBroadcast(STATE, 1, 5000).getBooleanExtra("RESULT", false));

        String change = "{\"event\":\"addressbook_change\",\"data\":{\"entryId\":\"00012\"}}";
        String extInfo = "{\"event\":\"addressbook_set_extinfo\",\"data\":{\"userId\":\"u1\"}}";
        // The user-info event is pushed before the address-book change. Once the change broadcast
        // arrives, the earlier event has had its turn, and the empty user-info list shows it was
        // dropped for want of a subscriber.
        device.push(STREAM, extInfo);
        device.push(STREAM, change);
        assertEquals(change, Host.awaitBroadcast(Y + "AsyncAddressbookEvent.ADDRESSBOOK_EVENT", 1, 5000)
                .getStringExtra("ADDRESSBOOK_EVENT"));
        assertTrue(Host.broadcasts(USER_INFO).isEmpty());

        Host.send(userInfo(), SdkService.RICOH_APP_CMD_PERMISSION); // RECEIVE_SETTING missing: ignored
        Host.send(userInfo().putExtra("RECEIVE_SETTING", true), SdkService.RICOH_APP_CMD_PERMISSION);
        assertEquals(2, Host.broadcasts(STATE).size()); // only the second one was answered
        device.push(STREAM, extInfo);
        assertEquals(extInfo, Host.awaitBroadcast(USER_INFO, 1, 5000).getStringExtra("EXT_USER_INFO_INTERNAL_EVENT"));

        // Reuses the subscribe intent; putExtra overwrites RECEIVE_SETTING with false.
        assertTrue(Host.sendOrdered(subscribe.putExtra("RECEIVE_SETTING", false), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));
        // The stream stays up for the user-info subscriber, so unsubscribing address-book events
        // adds no CONNECT_STATE.
        assertEquals(2, Host.broadcasts(STATE).size());
        Host.send(userInfo().putExtra("RECEIVE_SETTING", false), SdkService.RICOH_APP_CMD_PERMISSION);
        // With no kind left, the third CONNECT_STATE reports STATE false, the stream being closed.
        assertFalse(Host.awaitBroadcast(STATE, 3, 5000).getBooleanExtra("STATE", true));
    }
}
