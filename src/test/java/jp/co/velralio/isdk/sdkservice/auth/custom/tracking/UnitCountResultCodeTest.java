/*
 * Checks the ERROR_CODE and RESULT that each unit-count table and limit value request sends back,
 * first for the checks made before any device request (no tracking app, not connected, empty
 * value, no package, JSON that is not an object) and then for every device status of every
 * operation. The code helper numbers each operation's responses through the shared sent map, so it
 * waits for the n-th RES_ broadcast of that operation. The map is static and never cleared, so
 * counts run on through the whole test.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.DeviceServer;
import host.Host;

import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.PKG;
import static org.junit.Assert.assertEquals;

/** Rules: the ERROR_CODE of each unit-count table / limit value request, before and after the device answers. */
@RunWith(RobolectricTestRunner.class)
public class UnitCountResultCodeTest {
    /**
     * Requests sent so far, per operation; merge starts a new key at 1 and adds 1 after that,
     * which gives the index of the response to await.
     */
    static final Map<String, Integer> sent = new HashMap<String, Integer>();

    static int code(String op, String pkg, String value) {
        // SET operations carry their value under the operation name without "SET_", e.g.
        // "SET_LIMIT_VALUE" gives the key "LIMIT_VALUE"; GET operations put no value extra.
        String key = op.startsWith("SET") ? op.substring(4) : null;
        int n = sent.merge(op, 1, Integer::sum);
        Intent res = UnitCountTableTest.req(op, pkg, key, value, n);
        // In every case RESULT must be true exactly when ERROR_CODE is 0.
        assertEquals(op, res.getIntExtra("ERROR_CODE", -1) == 0, res.getBooleanExtra("RESULT", false));
        return res.getIntExtra("ERROR_CODE", -1);
    }

    @Test
    public void errorCodesFollowTheCaseAndTheStatus() {
        Host.boot();
        assertEquals(5, code("GET_LIMIT_VALUE", PKG, null)); // no tracking app yet
        RegisterTest.appExists();
        assertEquals(3, code("GET_UNIT_COUNT_TABLE", PKG, null)); // not connected to the device
        Host.connect();
        assertEquals(1, code("SET_LIMIT_VALUE", PKG, "")); // empty value
        assertEquals(1, code("SET_UNIT_COUNT_TABLE", "", "{}")); // no package
        assertEquals(1, code("SET_UNIT_COUNT_TABLE", PKG, "[1,2]")); // not a JSON object: fails before sending
        // None of the refused requests above reached the device: no request under the
        // authorization path was recorded.
        assertEquals(0, DeviceServer.get().requests().stream().filter(r -> r.path.startsWith(UnitCountTableTest.AUTH)).count());

        String[][] ops = {{"GET_UNIT_COUNT_TABLE", "GET", "unitCountTable"}, {"SET_UNIT_COUNT_TABLE", "PUT", "unitCountTable"},
                {"GET_LIMIT_VALUE", "GET", "limitValue"}, {"SET_LIMIT_VALUE", "PUT", "limitValue"}};
        // Pairs of device HTTP status and expected ERROR_CODE: 503 and 400 give 5, 404, 500 and
        // 418 give 2, and 200 gives 0.
        int[][] statuses = {{404, 2}, {500, 2}, {503, 5}, {400, 5}, {418, 2}, {200, 0}};
        for (String[] op : ops) {
            for (int[] status : statuses) {
                DeviceServer.get().answer(op[1], UnitCountTableTest.AUTH + op[2], status[0], "{\"n\":1}");
                assertEquals(op[0] + " " + status[0], status[1], code(op[0], PKG, "{\"n\":2}"));
            }
        }
        // All RES_GET_LIMIT_VALUE broadcasts of the test: index 0 is the early refusal with no
        // tracking app, index 1 the 404 answer, and the last the 200 answer.
        List<Intent> got = Host.broadcasts(RegisterTest.EL + "RES_GET_LIMIT_VALUE");
        assertEquals("", got.get(1).getStringExtra("LIMIT_VALUE")); // 404: no value
        assertEquals("{\"n\":1}", got.get(got.size() - 1).getStringExtra("LIMIT_VALUE"));
    }
}
