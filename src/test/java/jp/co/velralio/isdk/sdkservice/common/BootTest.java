/*
 * Checks what a boot through Host leaves behind: the service with its CATS_CONNECTED receiver, the
 * panel boot and LCD size broadcasts, a 30 s repeating alarm that starts the service again, an API
 * version reply, and receivers that follow the service's life. The alarm is fired by hand and the
 * main looper idled so the start request can be inspected.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowAlarmManager;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootStartsTheServiceWhichAnswersApps() {
        SdkService service = Host.boot();
        assertNotNull(service);
        // A registered CATS_CONNECTED receiver shows the service set itself up during boot.
        assertFalse(shadowOf(Host.app()).getReceiversForIntent(
                new Intent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED")).isEmpty());
        assertNotNull(Host.awaitBroadcast("jp.co.velralio.isdk.sdkservice.system.SystemManager.NOTIFY_PANEL_BOOTED", 1, 1000));
        assertEquals("LCD_10", Host.awaitBroadcast("jp.co.velralio.isdk.sdkservice.panel.NOTIFY_LCD_SIZE", 1, 1000)
                .getStringExtra("LCD_SIZE"));

        // The 30 s repeating alarm sends RUN_SERVICES, which starts the service again.
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(30000, alarm.getIntervalMs());
        assertEquals("jp.co.velralio.isdk.sdkservice.action.RUN_SERVICES", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Fires the alarm at once rather than waiting 30 s; idling then runs the work it queued.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled directly rather than through Host.idle, which would consume the
        // start request that this line looks for.
        assertNotNull(shadowOf(Host.app()).getNextStartedService());

        // The reply is the result extras that the program's receiver set on the ordered broadcast.
        Bundle reply = Host.sendOrdered(new Intent("jp.co.velralio.isdk.sdkservice.common.GET_API_VERSION"),
                SdkService.APP_CMD_PERMISSION);
        assertEquals("2.71.02", reply.getString("VERSION"));

        // Destroyed, the service takes its receivers along; made again, it registers them again.
        Intent connected = new Intent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED");
        service.onDestroy();
        assertTrue(shadowOf(Host.app()).getReceiversForIntent(connected).isEmpty());
        // A fresh instance made directly, outside Host, must register its receivers again in
        // create.
        Robolectric.buildService(SdkService.class).create();
        assertFalse(shadowOf(Host.app()).getReceiversForIntent(connected).isEmpty());
    }
}
