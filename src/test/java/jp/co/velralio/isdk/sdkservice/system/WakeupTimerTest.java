/*
 * Checks an app's wake-up timer from request to notice. set returns the RESULT of an ordered
 * SET_WAKEUP_TIME command. askSleep sends the monitor's ordered PANEL_STATE_ASK with state 2,
 * where a null result means nobody objected to sleeping. wakeupAlarms keeps only the scheduled
 * alarms whose intent has the WAKEUP_TIME action. The checks cover validation, the armed alarm,
 * the resume_time PUT made at the sleep ask, and the notice held until the panel wakes. They run
 * in order: install, set, a failing and then a retried PUT, alarm, wake, time-zone change,
 * clearing, uninstall.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import device.DeviceServer;
import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An app's wake-up time, its CATS resume_time PUT, the alarm and the notice held during sleep. */
@RunWith(RobolectricTestRunner.class)
public class WakeupTimerTest {
    private static final String PM = "jp.co.velralio.isdk.sdkservice.system.PowerMode.";
    private static final String M = "jp.co.velralio.advop.monitorservice.";
    private static final String APP = "com.example.wake";
    private static final String RESUME = "/service/systeminfo/system/resume_time";

    private static boolean set(String pkg, String base, int interval) {
        return Host.sendOrdered(new Intent(PM + "SET_WAKEUP_TIME").putExtra("PACKAGE_NAME", pkg)
                .putExtra("BASE_TIME", base).putExtra("INTERVAL", interval), SdkService.APP_CMD_PERMISSION).getBoolean("RESULT");
    }

    private static Bundle askSleep() {
        return Host.sendOrdered(new Intent(M + "PANEL_STATE_ASK").putExtra("PANEL_STATE", 2), null);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> wakeupAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if ("jp.co.velralio.isdk.sdkservice.action.WAKEUP_TIME".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void timerIsPutToCatsAndItsNoticeWaitsForTheWakeUp() throws Exception {
        Host.boot();
        // Sending PACKAGE_ADDED makes the app known, since setting a timer for a package that is
        // not installed is refused.
        Host.send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP)), null);
        // The base time is two hours after the current hour, on the hour, wrapping past midnight:
        // at 23:xx it gives 1.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        assertTrue(set(APP, String.format("%02d:00", hour), 720));
        assertFalse("not installed", set("com.example.none", "10:00", 720));
        // Accepted settings need a base minute that is a multiple of 15 and a base time that is
        // present. The interval must be a multiple of 15 that divides 1440 and is at most 1440.
        // 345 is 15 × 23, which does not divide 1440, and 1455 exceeds a day.
        assertFalse("minute not a multiple of 15", set(APP, "10:10", 720));
        assertFalse("no base time", set(APP, null, 720));
        assertFalse("not a multiple of 15", set(APP, "10:00", 20));
        assertFalse("does not divide a day", set(APP, "10:00", 345));
        assertFalse("more than a day", set(APP, "10:00", 1455));
        // The refused calls leave exactly the one alarm, whose TIME extra holds hour and minute as
        // "hour,0".
        assertEquals(1, wakeupAlarms().size());
        Intent alarm = shadowOf(wakeupAlarms().get(0).operation).getSavedIntent();
        assertEquals(hour + ",0", alarm.getStringExtra("TIME"));

        // A 503 from the device fails the PUT, yet sleep is still allowed and the app gets a false
        // setting result.
        DeviceServer.get().answer("PUT", RESUME, 503, "");
        assertNull("sleep allowed", askSleep());
        assertFalse(Host.awaitBroadcast(PM + "WAKEUP_TIME_SETTING_RESULT", 1, 5000).getBooleanExtra("RESULT", true));
        DeviceServer.get().clearAnswers();
        DeviceServer.get().clearRequests();
        // Once answers are cleared, the next sleep ask retries the PUT, and the second setting
        // result is true.
        assertNull(askSleep());
        assertTrue("retried", Host.awaitBroadcast(PM + "WAKEUP_TIME_SETTING_RESULT", 2, 5000).getBooleanExtra("RESULT", false));
        DeviceServer.Request put = DeviceServer.get().awaitRequest("PUT", RESUME, 1000);
        // An interval of 720 gives two wake times a day, so num=2, and the body lists them
        // smallest first, one "h,m" per line. For hour 14, low = min(14, 2) = 2, giving
        // "2,0\n14,0\n".
        assertEquals(RESUME + "?num=2", put.path);
        int low = Math.min(hour, (hour + 12) % 24);
        assertEquals(low + ",0\n" + (low + 12) + ",0\n", put.body);

        // The alarm fires while the panel is still in the sleep state from the ask, so the notice
        // is held until PANEL_STATE_RESULT reports state 0.
        shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(wakeupAlarms().get(0));
        Host.idle();
        assertTrue("held while asleep", Host.broadcasts(PM + "NOTIFY_WAKEUP_TIME").isEmpty());
        Host.send(new Intent(M + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", 0), null);
        Intent notice = Host.awaitBroadcast(PM + "NOTIFY_WAKEUP_TIME", 1, 1000);
        assertEquals(APP, notice.getPackage());
        assertEquals(APP, notice.getStringExtra("PACKAGE_NAME"));
        // A non-null result here means sleep is refused right after a notice.
        assertNotNull("no sleep just after a notice", askSleep());

        // A time-zone change re-arms the alarm with the same TIME.
        Host.send(new Intent(Intent.ACTION_TIMEZONE_CHANGED), null);
        assertEquals("re-armed", hour + ",0", shadowOf(wakeupAlarms().get(0).operation).getSavedIntent().getStringExtra("TIME"));
        // An interval of 0 succeeds and removes the alarm.
        assertTrue("0 clears", set(APP, "10:00", 0));
        assertTrue(wakeupAlarms().isEmpty());
        // An interval of 1440 (once a day) is accepted. After PACKAGE_REMOVED the alarm is gone,
        // and later settings are refused as for any package that is not installed.
        assertTrue(set(APP, "10:00", 1440));
        Host.send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + APP)), null);
        assertTrue("uninstalled", wakeupAlarms().isEmpty());
        assertFalse(set(APP, "10:00", 1440));
    }
}
