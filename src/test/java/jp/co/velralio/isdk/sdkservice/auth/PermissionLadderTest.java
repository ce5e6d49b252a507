/*
 * Round-trips each copier, printer and fax permission in two steps. The custom logic app's
 * external auth result is turned into system restrictions, and a login user info response turns
 * those restrictions back into permissions. Each permission's colour-mode map must follow a ladder
 * of modes ordered from richest to poorest. One-shot results are checked last for the printer
 * mapping of twocolor to monochro. Each pass awaits the (i+1)th external auth result, so rows must
 * go in order with nothing else producing that action.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;

/**
 * Rules: permissions the custom logic app grants go to the auth system as restrictions; the
 * same restrictions come back to apps as those permissions, printer "twocolor" as "monochro";
 * the colour-mode maps follow the ladder.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionLadderTest {
    static final String V = "jp.co.velralio.advop.auth.";
    /**
     * Modes run richest first. An allowed mode also allows every poorer mode after it.
     */
    static final String[] COPY_MODES = {"fullcolor", "autocolor", "twocolor", "singlecolor", "monochro"},
            PRINT_MODES = {"fullcolor", "twocolor", "monochro"};

    /** The last n modes allowed, the richer ones not. */
    static void ladder(String[] modes, int n, Object map) {
        for (int i = 0; i < modes.length; i++) {
            assertEquals(modes[i], i >= modes.length - n, ((Map<?, ?>) map).get(modes[i]));
        }
    }

    @Test
    public void permissionsAndRestrictionsRoundTrip() {
        Host.boot();
        // Each row holds the copier permission, its restriction and the permission read back, then
        // the same three for printer and fax. Unknown or null values fall back: copier colour
        // becomes restriction all and reads back none, and printer null or fullcolor and fax null
        // or x also become restriction all and read back none.
        String[][] rows = { // permission -> restriction -> permission back: copier, printer, fax
                {"all", "none", "all", "all", "none", "all", "all", "none", "all"},
                {"autocolor", "fullcolor", "autocolor", "twocolor", "color", "monochro", "none", "all", "none"},
                {"twocolor", "autocolor", "twocolor", "monochro", "twocolor", "monochro", null, "all", "none"},
                {"singlecolor", "twocolor", "singlecolor", "none", "all", "none", "x", "all", "none"},
                {"monochro", "singlecolor", "monochro", null, "all", "none", "all", "none", "all"},
                {"none", "all", "none", "fullcolor", "all", "none", "all", "none", "all"},
                {"colour", "all", "none", "all", "none", "all", "all", "none", "all"}};
        // These are the allowed-mode counts for each row's ladder. The printer count follows the
        // restriction rather than the permission read back: in row 1, restriction color reads back
        // as monochro yet still allows twocolor, so 2 of 3.
        int[] copyModes = {5, 4, 3, 2, 1, 0, 0}, printModes = {3, 2, 1, 0, 0, 0, 3};
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i];
            Host.send(new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH")
                    .putExtra("COPIER_PERMISSION", r[0]).putExtra("PRINTER_PERMISSION", r[3]).putExtra("FAX_PERMISSION", r[6]), null);
            // Waits up to 2000 ms for the (i+1)th external auth result, which is the one this
            // row's send produced.
            Intent restricted = Host.awaitBroadcast(V + "EXTERNAL_AUTH_RESULT", i + 1, 2000);
            assertEquals(r[1], restricted.getStringExtra("restrictedFuncCopy"));
            assertEquals(r[4], restricted.getStringExtra("restrictedFuncPrinter"));
            assertEquals(r[7], restricted.getStringExtra("restrictedFuncFax"));

            // Feeds the restrictions just produced back as a login user info response. The i-th
            // app-side result is the one for this row.
            Host.send(new Intent(V + "LOGIN_USER_INFO_RESPONSE").putExtra("restrictedFucnCopier", r[1])
                    .putExtra("restrictedFucnPrinter", r[4]).putExtra("restrictedFucnFax", r[7]), null);
            Intent back = Host.broadcasts("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_LOGIN_USER_INFO").get(i);
            assertEquals(r[2], back.getStringExtra("COPIER_PERMISSION"));
            assertEquals(r[5], back.getStringExtra("PRINTER_PERMISSION"));
            assertEquals(r[8], back.getStringExtra("FAX_PERMISSION"));
            ladder(COPY_MODES, copyModes[i], back.getSerializableExtra("COPIER_COLOR_MODE_PERMISSION"));
            ladder(PRINT_MODES, printModes[i], back.getSerializableExtra("PRINTER_COLOR_MODE_PERMISSION"));
        }

        // Each pair is the permission sent and the printer permission expected: twocolor comes
        // back as monochro and the others come back unchanged. The copier value is passed through
        // in every pair.
        for (String[] p : new String[][] {{"twocolor", "monochro"}, {"monochro", "monochro"}, {"all", "all"}}) {
            Host.send(new Intent(V + "SYS_RES_ONESHOT_AUTH").putExtra("package_name", "com.app")
                    .putExtra("printer_permission", p[0]).putExtra("copier_permission", p[0]), null);
            Intent res = Host.broadcasts("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_ONESHOT_AUTH").get(
                    Host.broadcasts("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_ONESHOT_AUTH").size() - 1);
            assertEquals(p[1], res.getStringExtra("PRINTER_PERMISSION"));
            assertEquals(p[0], res.getStringExtra("COPIER_PERMISSION"));
        }
        // The first one-shot result came from printer twocolor, and its printer map still allows
        // twocolor (2 of 3). Copier twocolor allows 3 of 5.
        Intent two = Host.broadcasts("jp.co.velralio.isdk.sdkservice.auth.SYS_RES_ONESHOT_AUTH").get(0);
        ladder(PRINT_MODES, 2, two.getSerializableExtra("PRINTER_COLOR_MODE_PERMISSION"));
        ladder(COPY_MODES, 3, two.getSerializableExtra("COPIER_COLOR_MODE_PERMISSION"));
    }
}
