package jp.co.velralio.isdk.sdkservice.common;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootStartsTheServiceWhichAnswersApps() {
        SdkService service = Host.boot();
        assertNotNull(service);
        assertFalse(shadowOf(Host.app()).getReceiversForIntent(
                new Intent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED")).isEmpty());
        assertNotNull(Host.awaitBroadcast("jp.co.velralio.isdk.sdkservice.system.SystemManager.NOTIFY_PANEL_BOOTED", 1, 1000));

        Bundle reply = Host.sendOrdered(new Intent("jp.co.velralio.isdk.sdkservice.common.GET_API_VERSION"),
                SdkService.APP_CMD_PERMISSION);
        assertEquals("2.71.02", reply.getString("VERSION"));
    }
}
