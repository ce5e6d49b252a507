/*
 * Checks two pass-through requests. A banner message becomes a banner UPDATE_APP_MESSAGE with
 * package_name and the message list. A panel-on tone setting becomes a SET_PANEL_STATE_ON_ACK,
 * with APPLI_NAME from PACKAGE_NAME and PANEL_STATE_ON_ACK_ENABLE from SETTING. A banner request
 * with no extras is not forwarded.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BannerToneTest {
    static final String P = "jp.co.velralio.isdk.sdkservice.panel.";

    @Test
    public void bannerMessagesAndPanelOnToneReachTheirSystemApps() {
        Host.boot();
        // No PACKAGE_NAME or ERR_MESSAGE is set, so nothing reaches the banner app.
        Host.send(new Intent(P + "Banner.BANNER_MESSAGE"), SdkService.APP_CMD_PERMISSION);
        assertEquals(0, Host.broadcasts("jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE").size());
        Host.send(new Intent(P + "Banner.BANNER_MESSAGE").putExtra("PACKAGE_NAME", "com.example.a")
                .putStringArrayListExtra("ERR_MESSAGE", new ArrayList<String>(Arrays.asList("Toner low", "Tray 2 empty"))),
                SdkService.APP_CMD_PERMISSION);
        Intent banner = Host.broadcasts("jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE").get(0);
        assertEquals("com.example.a", banner.getStringExtra("package_name"));
        // The message list keeps its order: two strings in, the same two out.
        assertEquals(Arrays.asList("Toner low", "Tray 2 empty"), banner.getStringArrayListExtra("message"));

        Host.send(new Intent(P + "REQ_PANEL_ON_TONE_SETTING").putExtra("PACKAGE_NAME", "com.example.a").putExtra("SETTING", false),
                SdkService.APP_CMD_PERMISSION);
        Intent tone = Host.broadcasts("jp.co.velralio.advop.monitorservice.SET_PANEL_STATE_ON_ACK").get(0);
        assertEquals("com.example.a", tone.getStringExtra("APPLI_NAME"));
        // SETTING false must come through as false; the getter's default of true makes a missing
        // extra fail this check.
        assertFalse(tone.getBooleanExtra("PANEL_STATE_ON_ACK_ENABLE", true));
    }
}
