/*
 * Runs the tracking service's failure and validation rules in one sequence, reusing the helpers of
 * the other tracking tests. It covers option reads and sets against failing and partial answers, a
 * failed and a repeated registration, non-200 answers on the command endpoints, and detection
 * events built from tracking data that lack required keys. dev.answer sets the reply DeviceServer
 * gives for a method and path; clearAnswers removes those replies.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import device.DeviceServer;
import host.Host;

import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.EL;
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.REGISTER;
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.TrackingOptionTest.get;
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.TrackingOptionTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Tracking rules: only 200 succeeds, one registration, modes only when available, required keys per kind. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

    /**
     * Sends one kind under jobtracking and returns the n-th DETECTION_EVENT; n counts every detect
     * call in this test, starting at 1.
     */
    static DetectionEvent detect(String kind, String json, int n) {
        DetectionRelayTest.track("SYS_NOTIFY_JOB_TRACKING_EVENT", "\"" + kind + "\":{" + json + "}");
        return DetectionRelayTest.event("DETECTION_EVENT", "DETECTION_EVENT", n);
    }

    @Test
    public void trackingRules() throws Exception {
        Host.boot();
        Host.connect();
        DeviceServer dev = DeviceServer.get();

        // Options unknown until the device answers 200; a mode only when available
        dev.answer("GET", REGISTER, 503, "{}");
        // With the options unread after the 503, GET reports failure and any SET is refused, even
        // one asking for no mode.
        assertFalse(get().getBooleanExtra("RESULT", true));
        assertFalse(set(false, false, false));
        // The failed read is not kept, so the next get() asks again and takes this answer, in
        // which only volumeUseLimitationMode is offered.
        dev.answer("GET", REGISTER, 200, "{\"configurableParams\":{\"volumeUseLimitationMode\":true}}");
        Intent options = get();
        assertTrue(options.getBooleanExtra("RESULT", false));
        assertFalse(options.getBooleanExtra("PAPER_LENGTH_MODE_AVAILABLE", true));
        // Paper-length and pre-job modes are refused as unavailable; unit-count mode alone is
        // accepted.
        assertFalse(set(true, false, false));
        assertFalse(set(false, true, false));
        assertTrue(set(false, false, true));

        // Registered only on 200, and only once
        dev.answer("POST", REGISTER, 500, "{}");
        // A 500 on registration makes ready return false and leaves the service unregistered;
        // after clearAnswers the next attempt succeeds.
        assertFalse(RegisterTest.ready("Tracker"));
        assertFalse(CustomTrackingService.isRegist());
        dev.clearAnswers();
        assertTrue(RegisterTest.ready("Tracker"));
        // A second ready while registered is refused without a request. That gives two POSTs in
        // all, the failed one and the successful one, and one key broadcast.
        assertFalse(RegisterTest.ready("Tracker"));
        assertEquals(2, RegisterTest.count("POST", REGISTER));
        assertEquals(1, Host.broadcasts("jp.co.velralio.advop.auth.NOTIFY_TRACKING_APIKEY").size());

        // Anything but 200 is a failure
        dev.answer("PUT", UserPermissionsTest.PATH, 500, "{}");
        assertFalse(UserPermissionsTest.put(new ArrayList<Subject>()));
        dev.answer("POST", AccountingTest.STATE, 404, "{}");
        assertFalse(AccountingTest.call(new Intent(EL + "NOTIFY_SERVER_ERROR").putExtra("SERVER_NAME", "srv1")));
        dev.answer("POST", AccountingTest.BANNER, 503, "{}");
        assertFalse(AccountingTest.call(new Intent(EL + "DISPLAY_BANNER").putExtra("USED", 1).putExtra("MAX", 2)));

        // A missing required key leaves it and every field read after it unset; the event still goes
        String user = "\"userID\":\"u\",\"count\":2,";
        // Copy lacks paperType, so paperSize, read before it, is set, while paperKind and
        // billingCode, read after it, stay null.
        DetectionEvent copy = detect("copy", user + "\"colorMode\":\"c\",\"duplexMode\":\"d\",\"paperSize\":\"A4\",\"billingCode\":\"B\"", 1);
        assertEquals("A4", copy.getPaperSize());
        assertNull(copy.getPaperKind());
        assertNull(copy.getBillingCode());
        // Print lacks duplexMode, which is read after colorMode, so paperSize stays null although
        // it is present.
        DetectionEvent print = detect("print", user + "\"colorMode\":\"c\",\"paperSize\":\"A4\",\"paperType\":\"p\"", 2);
        assertEquals("c", print.getColorMode());
        assertNull(print.getDuplexMode());
        assertNull(print.getPaperSize());
        assertNull(detect("scan", user + "\"colorMode\":\"c\"", 3).getScanSize());
        // Fax send has txCount and txTime but no lineType, so sendTime is set and lineType stays
        // null.
        DetectionEvent send = detect("faxsend", user + "\"txCount\":1,\"txTime\":9", 4);
        assertEquals(9, send.getSendTime());
        assertNull(send.getLineType());
        DetectionEvent receive = detect("faxreceive", user + "\"colorMode\":\"c\",\"duplexMode\":\"d\",\"paperSize\":\"A4\","
                + "\"paperType\":\"p\",\"paperWidth\":210", 5);
        assertEquals("p", receive.getPaperKind());
        // paperWidth 210 is present yet reads 0, so a required key absent here is read before it.
        assertEquals(0, receive.getPaperWidth());
        DetectionEvent staple = detect("staple", "\"userID\":\"u\",\"billingCode\":\"B\"", 6);
        assertEquals("u", staple.getUserId());
        // Staple lacks count, so userId is set, count reads -1, and the event is still broadcast.
        assertEquals(-1, staple.getCount());

        // the event crosses to the app serialized: the fields are rebuilt from its JSON
        DetectionEvent full = detect("staple", user + "\"billingCode\":\"B\"", 7);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization must keep countType, billingCode and count.
        new ObjectOutputStream(bytes).writeObject(full);
        DetectionEvent copied = (DetectionEvent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(DetectionEvent.COUNT_TYPE_STAPLE, copied.getCountType());
        assertEquals("B", copied.getBillingCode());
        assertEquals(2, copied.getCount());
    }
}
