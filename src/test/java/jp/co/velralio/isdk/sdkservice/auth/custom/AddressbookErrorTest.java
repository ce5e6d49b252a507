/*
 * Drives address book requests into failures and checks the ERROR_CODE of each failed result. The
 * steps share state: com.logic is not registered until the successful REGISTER_APP in the middle.
 * Before that, a well-formed table request is refused by state, and after it, requests fail on
 * their input, on a second registration, or on having nothing to delete.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Rules: bad input or a rejected request -> ERROR_CODE 1, a refused state -> 2, nothing to delete -> 0. */
@RunWith(RobolectricTestRunner.class)
public class AddressbookErrorTest {
    static final String A = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.";

    /** Sends the request and returns {ERROR_CODE, ERROR_MESSAGE} of its failed result. */
    static Intent fail(String action, Intent request, int code) {
        // Counting the existing results first makes the wait target the result this request
        // produces rather than an earlier one.
        int n = Host.broadcasts(A + action + "_RESULT").size() + 1;
        Host.send(request.setAction(A + action), null);
        Intent result = Host.awaitBroadcast(A + action + "_RESULT", n, 3000);
        assertFalse(action, result.getBooleanExtra("RESULT", true));
        assertEquals(action, code, result.getIntExtra("ERROR_CODE", -1));
        return result;
    }

    static Intent app(String pkg) {
        return new Intent().putExtra("PACKAGE_NAME", pkg);
    }

    @Test
    public void errorCodes() {
        Host.boot();
        // With no PACKAGE_NAME the request is bad input (1), and the result echoes no package
        // name.
        assertNull(fail("REGISTER_APP", new Intent(), 1).getStringExtra("PACKAGE_NAME"));
        fail("REGISTER_APP", new Intent().putExtra("using_system_addressbook", true), 1);
        fail("UNREGISTER_APP", new Intent(), 1);
        // A missing TABLE_NAME is bad input even before registration, and the result still echoes
        // the package.
        Intent noTable = fail("CREATE_TABLE", app("com.logic").putExtra("COLUMNS", new String[] {"id"}), 1);
        assertEquals("com.logic", noTable.getStringExtra("PACKAGE_NAME"));
        assertEquals("t", fail("DROP_TABLE", new Intent().putExtra("TABLE_NAME", "t"), 1).getStringExtra("TABLE_NAME"));

        // This request is well formed, but com.logic is not registered yet, so it is refused by
        // state (2).
        fail("CREATE_TABLE", app("com.logic").putExtra("TABLE_NAME", "t").putExtra("COLUMNS", new String[] {"id"}), 2);
        Host.send(app("com.logic").setAction(A + "REGISTER_APP"), null);
        // This is the third REGISTER_APP result, after the two failures above.
        Host.awaitBroadcast(A + "REGISTER_APP_RESULT", 3, 3000);
        Intent again = fail("REGISTER_APP", app("com.logic"), 2);
        assertEquals("already registered: com.logic", again.getStringExtra("ERROR_MESSAGE"));
        // A missing COLUMNS is bad input, and the result has no message.
        assertNull(fail("CREATE_TABLE", app("com.logic").putExtra("TABLE_NAME", "t"), 1).getStringExtra("ERROR_MESSAGE"));
        // UNIQUE_COLUMNS here names card, which COLUMNS lacks, so the request is bad input.
        fail("CREATE_TABLE", app("com.logic").putExtra("TABLE_NAME", "t").putExtra("COLUMNS", new String[] {"id"})
                .putExtra("UNIQUE_COLUMNS", new String[] {"card"}), 1);
        // Table t was never created and com.other never registered, so there is nothing to remove:
        // code 0, though RESULT is still false.
        fail("DROP_TABLE", app("com.logic").putExtra("TABLE_NAME", "t"), 0);
        fail("UNREGISTER_APP", app("com.other"), 0);
    }
}
