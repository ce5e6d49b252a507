/*
 * Sends batch RECEIVE_EVENT broadcasts that switch several copy event holders for one product id
 * and reads each answer from the n-th RECEIVE_EVENT_RESULT broadcast. It checks that one batch
 * makes one PUT with all flags, opens the event stream and delivers its events; that a batch
 * without a product id fails with 1 and one with no flag or no change sends no PUT; that a single
 * subscription is refused with 3 while a batch waits on the device; and that a batch the device
 * refuses leaves all holders as they were.
 */
package jp.co.velralio.isdk.sdkservice.function.copy;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One batch call sets several copy holders with one PUT; its rules (no pid, no change, busy, rollback). */
@RunWith(RobolectricTestRunner.class)
public class AsyncEventTest {
    private static final String F = "jp.co.velralio.isdk.sdkservice.function.copy.";
    private static final String STREAM = "/rws/service/copy/events";
    private static final String RESULT = F + "AsyncEvent.RECEIVE_EVENT_RESULT";
    /**
     * Number of RECEIVE_EVENT_RESULT broadcasts used so far; batch raises it before awaiting, so
     * the n-th batch waits for broadcast n, and the busy block raises it itself for the batch it
     * sends.
     */
    private static int results;

    private static long puts() {
        return DeviceServer.get().requests().stream().filter(r -> r.method.equals("PUT")).count();
    }

    /** Sends a batch and returns its RECEIVE_EVENT_RESULT extras. */
    private static Bundle batch(String pid, String... flagsOn) {
        Intent intent = new Intent(F + "AsyncEvent.RECEIVE_EVENT");
        if (pid != null) {
            intent.putExtra("PRODUCT_ID", pid);
        }
        for (String flag : flagsOn) {
            // Each flag starts with '+' or '-' and then the extra name: "+RECEIVE_JOB_EVENT" puts
            // RECEIVE_JOB_EVENT true, "-RECEIVE_APP_STATE" puts RECEIVE_APP_STATE false.
            intent.putExtra(flag.substring(1), flag.charAt(0) == '+');
        }
        // Sent as a plain broadcast, so the answer comes only as the result broadcast.
        Host.send(intent, SdkService.RICOH_APP_CMD_PERMISSION);
        return Host.awaitBroadcast(RESULT, ++results, 5000).getExtras();
    }

    @Test
    public void oneBatchSetsSeveralHoldersWithOnePut() {
        Host.boot();
        Host.connect();
        DeviceServer device = DeviceServer.get();

        device.clearRequests();
        Bundle on = batch("batchapp", "+RECEIVE_JOB_EVENT", "+RECEIVE_APP_STATE");
        assertTrue(on.getBoolean("RESULT"));
        assertEquals(0, on.getInt("ERROR_CODE"));
        assertEquals("batchapp", on.getString("PRODUCT_ID"));
        // The subscription id is "C" followed by six digits.
        assertTrue(on.getString("SUBSCRIBED_ID").matches("C\\d{6}"));
        assertEquals(1, puts());
        // The job and app state flags set jobEvent and copyStatusEvent at the device; the timer
        // and reset flags stay false.
        assertEquals("{jobEvent=true, copyStatusEvent=true, restartResetTimerEvent=false, resetJobSettingEvent=false}",
                device.flags("copy").toString());
        assertTrue(device.awaitStream(STREAM, 5000));
        // The first CONNECT_STATE broadcast reports the stream opened.
        assertTrue(Host.awaitBroadcast(F + "AsyncConnection.CONNECT_STATE", 1, 5000).getBooleanExtra("RESULT", false));
        String state = "{\"event\":\"copy_status_event\",\"data\":{\"status\":\"processing\"}}";
        device.push(STREAM, state);
        // A copy_status_event on the stream is broadcast as STATE_EVENT with the raw JSON in
        // APP_STATE.
        assertEquals(state, Host.awaitBroadcast(F + "AsyncAppState.STATE_EVENT", 1, 5000).getStringExtra("APP_STATE"));

        Bundle noPid = batch(null, "+RECEIVE_JOB_EVENT");
        assertFalse(noPid.getBoolean("RESULT"));
        assertEquals(1, noPid.getInt("ERROR_CODE"));
        // Without PRODUCT_ID the result carries none either.
        assertNull(noPid.getString("PRODUCT_ID"));
        device.clearRequests();
        assertTrue(batch("batchapp").getBoolean("RESULT")); // no flag: the connection state
        assertTrue(batch("batchapp", "+RECEIVE_JOB_EVENT").getBoolean("RESULT")); // no change
        // Requests were cleared before these two batches, so neither sent a PUT.
        assertEquals(0, puts());

        // while a batch waits for the device, a single subscription is refused as busy
        Bundle busy;
        // While this block holds the lock the batch's PUT cannot be answered, so the batch stays
        // running when the single subscription arrives.
        synchronized (device) { // the device's handler waits for this lock before it answers
            Host.send(new Intent(F + "AsyncEvent.RECEIVE_EVENT").putExtra("PRODUCT_ID", "batchapp")
                    .putExtra("RECEIVE_TIMER_EVENT", true), SdkService.RICOH_APP_CMD_PERMISSION);
            // Waiting until the batch is marked running makes sure the single request arrives
            // during the batch.
            assertTrue(Host.waitFor(() -> AsyncEvent.getInstance().getRunning(), 5000));
            busy = Host.sendOrdered(new Intent(F + "AsyncJobEvent.RECEIVE_JOB_EVENT").putExtra("PRODUCT_ID", "other")
                    .putExtra("RECEIVE_SETTING", true), SdkService.APP_CMD_PERMISSION);
        }
        assertFalse(busy.getBoolean("RESULT"));
        // Busy gives ERROR_CODE 3.
        assertEquals(3, busy.getInt("ERROR_CODE"));
        // Once the lock is released the batch ends with success, and RECEIVE_TIMER_EVENT has set
        // restartResetTimerEvent.
        assertTrue(Host.awaitBroadcast(RESULT, ++results, 5000).getBooleanExtra("RESULT", false));
        assertTrue(device.flags("copy").get("restartResetTimerEvent"));

        // a refused batch leaves every holder as it was, so the same batch sends its PUT again
        String[] off = {"-RECEIVE_JOB_EVENT", "-RECEIVE_APP_STATE", "-RECEIVE_TIMER_EVENT"};
        // The device refuses the next PUT under lists with 503.
        device.answer("PUT", STREAM + "/lists", 503, "{}");
        Bundle refused = batch("batchapp", off);
        assertFalse(refused.getBoolean("RESULT"));
        assertEquals(3, refused.getInt("ERROR_CODE"));
        device.clearAnswers();
        device.clearRequests();
        // The same batch now sends exactly one PUT, which shows the refused one changed no holder.
        assertTrue(batch("batchapp", off).getBoolean("RESULT"));
        assertEquals(1, puts());
        // No flag is left on at the device.
        assertFalse(device.flags("copy").containsValue(true));
        // The third CONNECT_STATE broadcast reports the state as off.
        assertFalse(Host.awaitBroadcast(F + "AsyncConnection.CONNECT_STATE", 3, 5000).getBooleanExtra("STATE", true));
    }
}
