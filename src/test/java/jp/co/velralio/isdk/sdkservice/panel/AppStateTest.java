/*
 * Follows app states from SET_APP_STAT and SET_SMART_APP_STAT requests to state-info broadcasts
 * and to the twin LED. Each forwarded state is rebroadcast with lower-case err_ fields, and the
 * LED write's CTRL_FLAG changes with the states held. The ASK actions return the held states as
 * JSON strings. A CONFIRM starts the app's activity, removing a package broadcasts a cleared state
 * for it, and a fax LED request is passed on as a plain LED write.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    static final String P = "jp.co.velralio.isdk.sdkservice.panel.";
    static final String SI = "jp.co.velralio.advop.stateinfo.";
    static final String LED = "jp.co.velralio.advop.monitorservice.TWIN_LED_WRITE";

    /**
     * Builds a state request whose activity is pkg plus .Main and whose message is jam in plus
     * pkg; a null pkg gives null.Main and jam in null through string concatenation.
     */
    static Intent stat(String action, String pkg, int type, int stat) {
        return new Intent(P + action).putExtra("PACKAGE_NAME", pkg).putExtra("ACTIVITY_NAME", pkg + ".Main")
                .putExtra("STAT", stat).putExtra("ERR_MESSAGE", "jam in " + pkg).putExtra("APP_TYPE", type);
    }

    /**
     * CTRL_FLAG of the latest twin LED write, or -1 if it lacks one; it throws if no write has
     * been made.
     */
    static int lastLed() {
        List<Intent> leds = Host.broadcasts(LED);
        return leds.get(leds.size() - 1).getIntExtra("CTRL_FLAG", -1);
    }

    @Test
    public void appStatesReachStateInfoAndDriveTheLed() {
        Host.boot();
        Host.send(stat("SET_APP_STAT", "com.example.a", 4, 1), SdkService.APP_CMD_PERMISSION);
        Intent sdk = Host.broadcasts(SI + "APL_STATE_SMARTSDK").get(0);
        assertEquals("com.example.a", sdk.getStringExtra("err_apl_package"));
        assertEquals(4, sdk.getIntExtra("err_func", -1));
        assertEquals(1, sdk.getIntExtra("err_stat", -1));
        assertEquals("jam in com.example.a", sdk.getStringExtra("err_message"));
        // After one error state from com.example.a, LED 0 is written with CTRL_FLAG 1.
        assertEquals(1, lastLed());
        assertEquals(0, Host.broadcasts(LED).get(0).getIntExtra("LED_NO", -1));
        Host.send(stat("SET_APP_STAT", "com.example.b", 0, 2), SdkService.APP_CMD_PERMISSION);
        // A second app's STAT 2 leaves the flag at 1.
        assertEquals(1, lastLed());
        Host.send(stat("SET_APP_STAT", "com.example.b", 0, 3), SdkService.APP_CMD_PERMISSION);
        // Three requests but only two SDK broadcasts, so one of com.example.b's two requests was
        // not forwarded.
        assertEquals(2, Host.broadcasts(SI + "APL_STATE_SMARTSDK").size());

        // The ask is an ordered broadcast answered with result true and one JSON string per held
        // state, two here, one for each package.
        Bundle ask = Host.sendOrdered(new Intent("jp.co.rioch.advop.stateinfo.APL_STATE_SMARTSDK_ASK"), null);
        assertTrue(ask.getBoolean("result"));
        List<String> states = ask.getStringArrayList("apl_stat");
        assertEquals(2, states.size());
        assertTrue(states.toString(), states.toString().contains("\"err_apl_package\":\"com.example.b\""));

        Host.send(stat("SET_APP_STAT", "com.example.a", 4, 0), SdkService.APP_CMD_PERMISSION);
        // com.example.a going back to STAT 0 changes the latest flag to 6.
        assertEquals(6, lastLed());
        // ERR_MESSAGE2 and ERR_TYPE on the smart-app request come out as err_message2 and err_type
        // on the smart-app broadcast and in its ask reply.
        Host.send(stat("SET_SMART_APP_STAT", "com.example.c", 1, 2).putExtra("ERR_MESSAGE2", "second").putExtra("ERR_TYPE", 1),
                SdkService.RICOH_APP_CMD_PERMISSION);
        Intent smart = Host.broadcasts(SI + "APL_STATE_SMARTAPP").get(0);
        assertEquals("second", smart.getStringExtra("err_message2"));
        assertEquals(1, smart.getIntExtra("err_type", -2));
        ask = Host.sendOrdered(new Intent("jp.co.rioch.advop.stateinfo.APL_STATE_SMARTAPP_ASK"), null);
        assertTrue(ask.getStringArrayList("apl_stat").get(0).contains("\"err_message2\":\"second\""));

        // The CONFIRM names the package and activity to return to, and the started activity
        // carries START_REASON STATE_INFO.
        Host.send(new Intent(SI + "APL_STATE_SMARTSDK_CONFIRM").putExtra("err_apl_package", "com.example.b")
                .putExtra("err_apl_activity", "com.example.b.Main"), null);
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.example.b.Main", started.getComponent().getClassName());
        assertEquals("STATE_INFO", started.getStringExtra("START_REASON"));

        Host.send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.b")), null);
        // Removing com.example.b yields the fourth SDK broadcast, a state for that package with
        // err_stat 0, while the LED flag stays 6.
        Intent cleared = Host.broadcasts(SI + "APL_STATE_SMARTSDK").get(3);
        assertEquals("com.example.b", cleared.getStringExtra("err_apl_package"));
        assertEquals(0, cleared.getIntExtra("err_stat", -1));
        assertEquals(6, lastLed());

        // FAX_LED_WRITE is forwarded as a monitor-service LED_WRITE, with the package in
        // REQUEST_APPLI_NAME and CTRL_FLAG copied.
        Host.send(new Intent(P + "LED.FAX_LED_WRITE").putExtra("PACKAGE_NAME", "com.example.fax").putExtra("CTRL_FLAG", 1),
                SdkService.RICOH_APP_CMD_PERMISSION);
        Intent fax = Host.broadcasts("jp.co.velralio.advop.monitorservice.LED_WRITE").get(0);
        assertEquals("com.example.fax", fax.getStringExtra("REQUEST_APPLI_NAME"));
        assertEquals(1, fax.getIntExtra("CTRL_FLAG", -1));
    }
}
