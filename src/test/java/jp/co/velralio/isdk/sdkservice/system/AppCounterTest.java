/*
 * Checks the relay between apps and the counter service. NOTIFY_LAUNCH, COUNT_UP and GET_COUNTER
 * commands from an app are forwarded to the counter service with the package under the camelCase
 * key packageName. COUNT_UP also carries the counter index as index. The service's
 * GET_COUNTER_RETURN is turned into a GET_COUNTER_RESULT for the app. That result maps errorCode 0
 * to RESULT 0, -1 to 1 and other codes to 2, and pads functionCounter with zeros to five entries.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppCounterTest {
    static final String AC = "jp.co.velralio.isdk.sdkservice.system.AppCounter.";
    static final String CS = "jp.co.velralio.advop.counterservice.";

    /**
     * Every command carries COUNTER_INDEX 3, which is why the forwarded COUNT_UP is expected to
     * hold index 3.
     */
    static void app(String action, String pkg) {
        Host.send(new Intent(AC + action).putExtra("PACKAGE_NAME", pkg).putExtra("COUNTER_INDEX", 3), SdkService.APP_CMD_PERMISSION);
    }

    /**
     * Plays the counter service, so it sends with no permission. It reads the newest
     * GET_COUNTER_RESULT without waiting, so it relies on that reply having been broadcast by the
     * time Host.send returns.
     */
    static Intent counterReturn(String pkg, int code, int[] counters) {
        Host.send(new Intent(CS + "GET_COUNTER_RETURN").putExtra("packageName", pkg).putExtra("firstUsed", 20240101)
                .putExtra("lastUsed", 20240301).putExtra("useCount", 12).putExtra("functionCounter", counters).putExtra("errorCode", code), null);
        return Host.broadcasts(AC + "GET_COUNTER_RESULT").get(Host.broadcasts(AC + "GET_COUNTER_RESULT").size() - 1);
    }

    @Test
    public void countersGoToTheCounterServiceAndItsAnswerBackToTheApp() {
        Host.boot();
        app("NOTIFY_LAUNCH", "com.example.a");
        assertEquals("com.example.a", Host.broadcasts(CS + "NOTIFY_LAUNCH").get(0).getStringExtra("packageName"));
        app("COUNT_UP", "com.example.a");
        // A COUNT_UP with a null package is dropped, which is why the forwarded COUNT_UP count
        // below stays at 1.
        app("COUNT_UP", null);
        assertEquals(1, Host.broadcasts(CS + "COUNT_UP").size());
        assertEquals(3, Host.broadcasts(CS + "COUNT_UP").get(0).getIntExtra("index", -1));
        app("GET_COUNTER", "com.example.a");
        assertEquals("com.example.a", Host.broadcasts(CS + "GET_COUNTER").get(0).getStringExtra("packageName"));

        // A full five-entry array with errorCode 0 passes through unchanged, together with the
        // dates and use count copied to upper-case keys.
        Intent result = counterReturn("com.example.a", 0, new int[] {1, 2, 3, 4, 5});
        assertEquals(0, result.getIntExtra("RESULT", -1));
        assertEquals("com.example.a", result.getStringExtra("PACKAGE_NAME"));
        assertEquals(20240101, result.getIntExtra("FIRST_USED", 0));
        assertEquals(20240301, result.getIntExtra("LAST_USED", 0));
        assertEquals(12, result.getIntExtra("USE_COUNT", 0));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, result.getIntArrayExtra("FUNCTION_COUNTER"));
        // With errorCode -1 and a two-entry array, RESULT becomes 1 and {4, 7} is padded to {4, 7,
        // 0, 0, 0}.
        result = counterReturn("com.example.b", -1, new int[] {4, 7});
        assertEquals(1, result.getIntExtra("RESULT", -1));
        assertArrayEquals(new int[] {4, 7, 0, 0, 0}, result.getIntArrayExtra("FUNCTION_COUNTER"));
        // Error code 5 with no counter array maps to RESULT 2.
        assertEquals(2, counterReturn("com.example.b", 5, null).getIntExtra("RESULT", -1));
        // A GET_COUNTER with a null package is answered directly with RESULT 2. It is the fourth
        // result, after the three service returns above.
        app("GET_COUNTER", null);
        assertEquals(2, Host.broadcasts(AC + "GET_COUNTER_RESULT").get(3).getIntExtra("RESULT", -1));
    }
}
