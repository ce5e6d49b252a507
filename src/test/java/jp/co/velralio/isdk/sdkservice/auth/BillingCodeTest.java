/*
 * Checks the billing-code relays between apps, the custom UI and the auth system. It covers an
 * app's request and the system's answer, the system's change notice, a change request from the
 * custom UI and its result, and a support query answered once with success and once with failure.
 * Extras on the app side use upper-case names such as PACKAGE_NAME; extras on the system side use
 * camelCase such as packageName. Each step reads recorded broadcasts by action and index, so the
 * order of sends matters: a second broadcast of one action is read at index 1.
 */
package jp.co.velralio.isdk.sdkservice.auth;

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
import static org.junit.Assert.assertTrue;

/** Billing code requests are relayed to the auth system and its answers back to the apps. */
@RunWith(RobolectricTestRunner.class)
public class BillingCodeTest {
    /**
     * U prefixes app-facing actions, V system-facing actions and UI custom UI actions. SYS_PERM is
     * the sender permission passed when the system answers the change request.
     */
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.",
            UI = U + "custom.ui.", SYS_PERM = "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION";

    @Test
    public void relays() {
        Host.boot();
        // The request is sent ordered under the app command permission, and the PACKAGE_NAME extra
        // is forwarded to the system as packageName.
        Host.sendOrdered(new Intent(U + "REQ_BILLING_CODE").putExtra("PACKAGE_NAME", "com.app"), SdkService.APP_CMD_PERMISSION);
        assertEquals("com.app", Host.broadcasts(V + "REQ_GET_BILLING_CODE").get(0).getStringExtra("packageName"));
        Host.send(new Intent(V + "SYS_RES_GET_BILLING_CODE").putExtra("result", true).putExtra("packageName", "com.app")
                .putExtra("billingCode", "B-1").putExtra("billingCodeLabel", "Dept"), null);
        // The system answer is relayed to apps with each camelCase extra renamed to its upper-case
        // form.
        Intent res = Host.broadcasts(U + "SYS_RES_BILLING_CODE").get(0);
        assertTrue(res.getBooleanExtra("RESULT", false));
        assertEquals("com.app", res.getStringExtra("PACKAGE_NAME"));
        assertEquals("B-1", res.getStringExtra("BILLING_CODE"));
        assertEquals("Dept", res.getStringExtra("BILLING_CODE_LABEL"));
        Host.send(new Intent(V + "NOTIFY_BILLING_CODE_CHANGED"), null);
        assertEquals(1, Host.broadcasts(U + "SYS_NOTIFY_BILLING_CODE_CHANGED").size());

        // The existence ask for com.custom makes com.custom the target of the change result, which
        // is why the relayed SYS_RES_CHANGE_BILLING_CODE is addressed to that package.
        Host.send(new Intent("jp.co.velralio.advop.auth.START_ASK_CUSTOM_AUTH_APPLICATION_EXISTENCE")
                .putExtra("package_name", "com.custom"), null);
        Host.send(new Intent(UI + "REQ_CHANGE_BILLING_CODE").putExtra("BILLING_CODE", "B-2")
                .putExtra("BILLING_CODE_LABEL", "Lab"), null);
        Intent change = Host.broadcasts(V + "REQ_CHANGE_BILLING_CODE").get(0);
        assertEquals("B-2", change.getStringExtra("billingCode"));
        assertEquals("Lab", change.getStringExtra("billingCodeLabel"));
        Host.send(new Intent(V + "SYS_RES_CHANGE_BILLING_CODE").putExtra("result", true), SYS_PERM);
        Intent changed = Host.broadcasts(UI + "SYS_RES_CHANGE_BILLING_CODE").get(0);
        assertEquals("com.custom", changed.getPackage());
        assertTrue(changed.getBooleanExtra("RESULT", false));

        // The support query keeps the requesting package, renamed from PACKAGE_NAME to
        // packageName.
        Host.send(new Intent(UI + "REQ_GET_BILLING_CODE_SUPPORT").putExtra("PACKAGE_NAME", "com.custom"), null);
        assertEquals("com.custom", Host.broadcasts(V + "REQ_GET_BILLING_CODE_SUPPORT").get(0).getStringExtra("packageName"));
        ArrayList<String> support = new ArrayList<>(Arrays.asList("input", "select"));
        Host.send(new Intent(V + "SYS_RES_GET_BILLING_CODE_SUPPORT").putExtra("packageName", "com.custom")
                .putExtra("result", true).putExtra("support", support), null);
        // This is the same answer without the result extra, so it is relayed as the second, failed
        // broadcast at index 1.
        Host.send(new Intent(V + "SYS_RES_GET_BILLING_CODE_SUPPORT").putExtra("packageName", "com.custom")
                .putExtra("support", support), null);
        Intent ok = Host.broadcasts(UI + "SYS_RES_GET_BILLING_CODE_SUPPORT").get(0);
        assertEquals("com.custom", ok.getStringExtra("PACKAGE_NAME"));
        assertEquals(support, ok.getSerializableExtra("SUPPORT"));
        Intent failed = Host.broadcasts(UI + "SYS_RES_GET_BILLING_CODE_SUPPORT").get(1);
        assertFalse(failed.getBooleanExtra("RESULT", true));
        assertFalse("support only on success", failed.hasExtra("SUPPORT"));
    }
}
