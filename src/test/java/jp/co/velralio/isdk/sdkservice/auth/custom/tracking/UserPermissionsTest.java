/*
 * Sends 101 Subject permission records with SET_USER_PERMISSIONS, checks the JSON the device
 * receives, then asks for all permissions and checks that they come back in two USER_PERMISSIONS
 * broadcasts, of 100 and of 1. Boolean flags go out as 1 or 0, while a null scan flag leaves its
 * key out. The put helper sends the ordered broadcast and reads RESULT from its synchronous result
 * bundle.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.DeviceServer;
import host.Host;

import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.CMD;
import static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.RegisterTest.EL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tracking app puts the users' permissions and reads them all back, 100 per broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UserPermissionsTest {
    /**
     * Device path the permission list is PUT to; also used to count PUTs.
     */
    static final String PATH = "/rws/system/authorization/userPermission/";

    /** SET_USER_PERMISSIONS with the list (sync); its RX RESULT. */
    static boolean put(ArrayList<Subject> subjects) {
        Intent intent = new Intent(EL + "SET_USER_PERMISSIONS");
        // With null subjects the intent carries no SUBJECT_LIST extra, which is the refused case.
        return Host.sendOrdered(subjects == null ? intent : intent.putExtra("SUBJECT_LIST", subjects), CMD).getBoolean("RESULT");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void permissionsArePutAndReadBackInHundreds() throws Exception {
        Host.boot();
        Host.connect();
        DeviceServer dev = DeviceServer.get();
        assertFalse(put(null)); // no SUBJECT_LIST: refused before any request
        // The refused call sent no PUT.
        assertEquals(0, RegisterTest.count("PUT", PATH));

        ArrayList<Subject> subjects = new ArrayList<Subject>();
        // 101 users is one more than a broadcast holds, so the read-back needs a second broadcast
        // with a single entry.
        for (int i = 0; i < 101; i++) {
            Subject s = new Subject();
            s.setUserId("user" + i);
            // Even users get copyBlackLarge true: user0 true, user1 false.
            s.setCopyBlackLarge(i % 2 == 0);
            s.setPrtFullColorSmall(true);
            // Three scan cases: null for user0, TRUE for user1 and FALSE for all others.
            s.setScanExact(i == 0 ? null : Boolean.valueOf(i == 1));
            subjects.add(s);
        }
        assertTrue(put(subjects));
        // The body wraps the list in allUserPermission together with its count.
        JSONObject all = new JSONObject(dev.awaitRequest("PUT", PATH, 1000).body).getJSONObject("allUserPermission");
        assertEquals(101, all.getInt("count"));
        JSONArray list = all.getJSONArray("userPermissionList");
        assertEquals("user1", list.getJSONObject(1).getString("userId"));
        JSONObject first = list.getJSONObject(0).getJSONObject("userPermission");
        // A true flag goes out as 1 and a flag never set, such as copyBlackSmall, as 0.
        assertEquals(1, first.getInt("copyBlackLarge"));
        assertEquals(0, first.getInt("copyBlackSmall"));
        assertEquals(1, first.getInt("prtFullColorSmall"));
        assertFalse(first.has("scan")); // no scan flag: key left out
        // user1's TRUE scan flag goes out as 1.
        assertEquals(1, list.getJSONObject(1).getJSONObject("userPermission").getInt("scan"));

        // the stand-in keeps what was put; reading it back comes in broadcasts of 100
        assertTrue(Host.sendOrdered(new Intent(EL + "GET_ALL_USER_PERMISSIONS"), CMD).getBoolean("RESULT"));
        // The first broadcast holds user0 to user99, the second only user100.
        Intent part = Host.awaitBroadcast(EL + "USER_PERMISSIONS", 1, 3000);
        Intent last = Host.awaitBroadcast(EL + "USER_PERMISSIONS", 2, 3000);
        // SUBJECT_COUNT is the total of 101, not the size of this part.
        assertEquals(101, part.getIntExtra("SUBJECT_COUNT", 0));
        // LAST_LIST is false on the first part and true on the last.
        assertFalse(part.getBooleanExtra("LAST_LIST", true));
        assertTrue(last.getBooleanExtra("LAST_LIST", false));
        assertTrue(last.getBooleanExtra("SCAN_PERMISSION_AVAILABLE", false));
        // The scan availability is checked under both keys as they are spelled here.
        assertTrue(last.getBooleanExtra("SCAN_PERMISSON_AVAILABLE", false));
        List<Subject> got = (List<Subject>) part.getSerializableExtra("SUBJECT_LIST");
        assertEquals(100, got.size());
        assertEquals("user0", got.get(0).getUserId());
        assertTrue(got.get(0).getCopyBlackLarge());
        assertFalse(got.get(1).getCopyBlackLarge());
        // The null, TRUE and FALSE scan values come back unchanged.
        assertNull(got.get(0).getScanExact());
        assertEquals(Boolean.TRUE, got.get(1).getScanExact());
        assertEquals(Boolean.FALSE, got.get(2).getScanExact());
        // user100 is the only entry of the last broadcast.
        Subject user100 = ((List<Subject>) last.getSerializableExtra("SUBJECT_LIST")).get(0);
        assertEquals("user100", user100.getUserId());
        assertTrue(user100.getPrtFullColorSmall());
    }
}
