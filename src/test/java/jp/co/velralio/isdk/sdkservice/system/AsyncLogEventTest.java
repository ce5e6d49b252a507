/*
 * Checks how apps turn image-log and device-log forwarding on and off over a shared device log
 * stream. The setting helper sends each request and waits for its RECEIVE_LOG_EVENT_RESULT,
 * counting results in a static counter. Events of an enabled type are rebroadcast with the raw
 * JSON; change_setting_event and disabled types are dropped. A request without PRODUCT_ID is
 * refused with ERROR_CODE 1. Disabling one type keeps the stream open with STATE true, and
 * disabling the last closes it with STATE false.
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

/** Log stream: each log type is forwarded only while enabled; the stream lives while any type is. */
@RunWith(RobolectricTestRunner.class)
public class AsyncLogEventTest {
    private static final String Y = "jp.co.velralio.isdk.sdkservice.system.AsyncLog";
    private static final String STREAM = "/rws/log/printerlog/events";
    private static final String STATE = Y + "Connection.CONNECT_STATE";
    /**
     * Counts every setting call, refused ones included, since each produces exactly one result
     * broadcast that setting waits for.
     */
    private static int results;

    /**
     * Overwrites the request's action, so callers pass a bare Intent holding only extras.
     */
    private static Intent setting(Intent request) {
        Host.send(request.setAction(Y + "Event.RECEIVE_LOG_EVENT"), SdkService.APP_CMD_PERMISSION);
        return Host.awaitBroadcast(Y + "Event.RECEIVE_LOG_EVENT_RESULT", ++results, 5000);
    }

    @Test
    public void logEventsOfEnabledTypesReachApps() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        Intent result = setting(new Intent().putExtra("PRODUCT_ID", "logapp")
                .putExtra("RECEIVE_IMAGE_LOG_EVENT", true).putExtra("RECEIVE_DEVICE_LOG_EVENT", true));
        assertTrue(result.getBooleanExtra("RESULT", false));
        assertEquals("logapp", result.getStringExtra("PRODUCT_ID"));
        assertTrue(device.awaitStream(STREAM, 5000));
        assertTrue(Host.awaitBroadcast(STATE, 1, 5000).getBooleanExtra("RESULT", false));

        String image = "{\"event\":\"image_log_event\",\"data\":{\"name\":\"scan.pdf\"}}";
        String deviceLog = "{\"event\":\"device_log_event\",\"data\":{\"code\":12}}";
        // change_setting_event is pushed first. No CHANGE_SETTING_EVENT broadcast is expected for
        // it, as the check further down confirms.
        device.push(STREAM, "{\"event\":\"change_setting_event\",\"data\":{}}");
        device.push(STREAM, image);
        device.push(STREAM, deviceLog);
        // The device log is pushed last, so waiting for it ensures the image event before it has
        // been handled, and the immediate image check can read the list without waiting.
        assertEquals(deviceLog, Host.awaitBroadcast(Y + "Event.DEVICE_LOG_EVENT", 1, 5000).getStringExtra("DEVICE_LOG_EVENT"));
        assertEquals(image, Host.broadcasts(Y + "Event.IMAGE_LOG_EVENT").get(0).getStringExtra("IMAGE_LOG_EVENT"));
        assertTrue(Host.broadcasts(Y + "Event.CHANGE_SETTING_EVENT").isEmpty());

        // Without PRODUCT_ID the request is refused with ERROR_CODE 1, yet it still produces a
        // result and so advances results.
        Intent noPid = setting(new Intent().putExtra("RECEIVE_IMAGE_LOG_EVENT", false));
        assertFalse(noPid.getBooleanExtra("RESULT", true));
        assertEquals(1, noPid.getIntExtra("ERROR_CODE", 0));

        // image logs off: the stream stays for device logs, image logs are dropped
        assertTrue(setting(new Intent().putExtra("PRODUCT_ID", "logapp").putExtra("RECEIVE_IMAGE_LOG_EVENT", false))
                .getBooleanExtra("RESULT", false));
        // The second CONNECT_STATE reports STATE true because device logs still keep the stream
        // open.
        assertTrue(Host.awaitBroadcast(STATE, 2, 5000).getBooleanExtra("STATE", false));
        device.push(STREAM, image);
        device.push(STREAM, deviceLog);
        // Waiting for the second device log, pushed after the image, shows the image event was
        // processed; the image count staying at 1 shows it was dropped.
        Host.awaitBroadcast(Y + "Event.DEVICE_LOG_EVENT", 2, 5000);
        assertEquals(1, Host.broadcasts(Y + "Event.IMAGE_LOG_EVENT").size());

        setting(new Intent().putExtra("PRODUCT_ID", "logapp").putExtra("RECEIVE_DEVICE_LOG_EVENT", false));
        // Turning off the remaining type closes the stream, so the third CONNECT_STATE carries
        // STATE false.
        assertFalse(Host.awaitBroadcast(STATE, 3, 5000).getBooleanExtra("STATE", true));
    }
}
