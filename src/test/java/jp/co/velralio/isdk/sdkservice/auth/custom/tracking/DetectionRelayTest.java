/*
 * Checks that job-tracking JSON sent by the auth system with the SYS permission is split into one
 * DetectionEvent broadcast per kind found under jobtracking. Pre-job data go out on a separate
 * action. track wraps the given members in {"jobtracking":{...}}, and event waits for the n-th
 * broadcast of an action and reads its serialized event.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.SYS;
import static org.junit.Assert.assertEquals;

/** The auth app's (pre-)job tracking data go to the tracking app, one DetectionEvent per kind. */
@RunWith(RobolectricTestRunner.class)
public class DetectionRelayTest {
    static final String AUTH = "jp.co.velralio.advop.auth.";
    static final String DET = "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.";
    /**
     * PRINT is left unclosed so callers can append more members and then the closing brace.
     */
    static final String PRINT = "{\"userID\":\"u1\",\"count\":2,\"colorMode\":\"mono\",\"duplexMode\":\"simplex\","
            + "\"paperSize\":\"A4\",\"paperType\":\"plain\"";

    static void track(String action, String jobtracking) {
        Host.send(new Intent(AUTH + action).putExtra("data", "{\"jobtracking\":{" + jobtracking + "}}"), SYS);
    }

    static DetectionEvent event(String action, String extra, int n) {
        return (DetectionEvent) Host.awaitBroadcast(DET + action, n, 1000).getSerializableExtra(extra);
    }

    @Test
    public void trackingDataAreRelayedPerKind() {
        Host.boot();
        // PRINT is closed only after billingCode and paperWidth, so both belong to the print
        // object.
        track("SYS_NOTIFY_JOB_TRACKING_EVENT", "\"staple\":{\"userID\":\"u3\",\"count\":1},\"print\":" + PRINT
                + ",\"billingCode\":\"B7\",\"paperWidth\":210},\"faxsend\":{\"userID\":\"u2\",\"count\":1,\"txCount\":3,"
                + "\"txTime\":40,\"lineType\":\"G3\"},\"scan\":{\"userID\":\"u4\",\"count\":5,\"colorMode\":\"color\",\"scanSize\":\"A3\"}");
        // Events are expected in the order scan, print, fax send, staple, which is not the order
        // of the kinds in the JSON.
        DetectionEvent scan = event("DETECTION_EVENT", "DETECTION_EVENT", 1);
        DetectionEvent print = event("DETECTION_EVENT", "DETECTION_EVENT", 2);
        DetectionEvent fax = event("DETECTION_EVENT", "DETECTION_EVENT", 3);
        DetectionEvent staple = event("DETECTION_EVENT", "DETECTION_EVENT", 4);
        assertEquals(DetectionEvent.COUNT_TYPE_SCAN, scan.getCountType());
        assertEquals("A3", scan.getScanSize());
        assertEquals(DetectionEvent.COUNT_TYPE_PRINT, print.getCountType());
        assertEquals("plain", print.getPaperKind());
        assertEquals("B7", print.getBillingCode());
        assertEquals(210, print.getPaperWidth());
        assertEquals(3, fax.getSendCount());
        assertEquals(40, fax.getSendTime());
        assertEquals("G3", fax.getLineType());
        assertEquals(DetectionEvent.COUNT_TYPE_STAPLE, staple.getCountType());
        assertEquals("u3", staple.getUserId());

        // pre-job data: copy, print and faxreceive only (scan is not a pre-job kind)
        track("SYS_NOTIFY_PRE_JOB_TRACKING_EVENT", "\"scan\":{\"userID\":\"u4\",\"count\":5,\"colorMode\":\"c\",\"scanSize\":\"A3\"},"
                + "\"copy\":" + PRINT + "},\"faxreceive\":" + PRINT + ",\"lineType\":\"G4\"}");
        // The scan member gives no pre-detection event, so copy is first and fax receive second.
        assertEquals(DetectionEvent.COUNT_TYPE_COPY, event("PRE_DETECTION_EVENT", "PRE_DETECTION_EVENT", 1).getCountType());
        DetectionEvent receive = event("PRE_DETECTION_EVENT", "PRE_DETECTION_EVENT", 2);
        assertEquals(DetectionEvent.COUNT_TYPE_FAX_RECEIVE, receive.getCountType());
        assertEquals("G4", receive.getLineType());

        // no "jobtracking" object: nothing is relayed
        Host.send(new Intent(AUTH + "SYS_NOTIFY_JOB_TRACKING_EVENT").putExtra("data", "{\"copy\":" + PRINT + "}}"), SYS);
        assertEquals(4, Host.broadcasts(DET + "DETECTION_EVENT").size());
        assertEquals(2, Host.broadcasts(DET + "PRE_DETECTION_EVENT").size());
    }
}
