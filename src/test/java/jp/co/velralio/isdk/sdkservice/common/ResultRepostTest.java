/*
 * Sends a monitor POWER_MODE_RESULT while no SdkService instance exists and checks that the
 * service gets started and that the result still reaches apps exactly once, as the PowerMode
 * POWER_MODE_RESULT broadcast with its POWER_MODE and REASON values. Host.boot is not called,
 * which is what leaves the service down.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A monitor result that finds the service down starts it and is re-posted to SystemReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ResultRepostTest {

    @Test
    public void powerModeResultWhileTheServiceIsDownIsHandledOnceItRuns() {
        // Precondition: no service is running yet.
        assertNull(SdkService.getInstance());
        Host.send(new Intent("jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT").putExtra("POWER_MODE", 2)
                .putExtra("OP_PANEL", 0).putExtra("RESULT", true).putExtra("REASON", 7), null);

        assertNotNull(SdkService.getInstance());
        List<Intent> results = Host.broadcasts("jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT");
        // Exactly one result, so the re-post does not duplicate it.
        assertEquals(1, results.size());
        assertEquals(2, results.get(0).getIntExtra("POWER_MODE", -1));
        assertEquals(7, results.get(0).getIntExtra("REASON", -1));
    }
}
