/*
 * Runs the success path of the address book for com.logic: register, create a table, drop it, then
 * unregister. Each call waits for the next result of its own action. Every result must echo the
 * package, report RESULT true and carry ERROR_CODE 0. Registration and table creation answer with
 * content URIs built from the package name and the table name.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A custom logic app registers itself with the address book and manages its own tables. */
@RunWith(RobolectricTestRunner.class)
public class AddressbookTest {
    static final String A = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.";

    /**
     * Adds PACKAGE_NAME com.logic to every request, and counts earlier results so the wait returns
     * this call's own result.
     */
    static Intent call(String action, Intent request) {
        int n = Host.broadcasts(A + action + "_RESULT").size() + 1;
        Host.send(request.setAction(A + action).putExtra("PACKAGE_NAME", "com.logic"), null);
        return Host.awaitBroadcast(A + action + "_RESULT", n, 3000);
    }

    static void ok(Intent result) {
        assertEquals("com.logic", result.getStringExtra("PACKAGE_NAME"));
        assertTrue(result.getBooleanExtra("RESULT", false));
        assertEquals(0, result.getIntExtra("ERROR_CODE", -1));
    }

    @Test
    public void registerCreateDropUnregister() {
        Host.boot();
        Intent registered = call("REGISTER_APP", new Intent().putExtra("using_system_addressbook", true)
                .putExtra("latest_loginuser_cache_maxnum", 5).putExtra("ADDITIONAL_COLUMNS", new String[] {"dept", "room"}));
        ok(registered);
        assertEquals(Uri.parse("content://jp.co.velralio.isdk.sdkservice.provider.auth.addressbook/app/com.logic"),
                registered.getParcelableExtra("URI"));

        // Here card is both a column and a unique column, and that combination is accepted.
        Intent created = call("CREATE_TABLE", new Intent().putExtra("TABLE_NAME", "cards")
                .putExtra("COLUMNS", new String[] {"id", "card"}).putExtra("UNIQUE_COLUMNS", new String[] {"card"}));
        ok(created);
        assertEquals("cards", created.getStringExtra("TABLE_NAME"));
        assertEquals(Uri.parse("content://jp.co.velralio.isdk.sdkservice.provider.auth.addressbook/customTable/com.logic/cards"),
                created.getParcelableExtra("URI"));
        // The drop names only the table; call supplies the package.
        Intent dropped = call("DROP_TABLE", new Intent().putExtra("TABLE_NAME", "cards"));
        ok(dropped);
        assertEquals("cards", dropped.getStringExtra("TABLE_NAME"));
        ok(call("UNREGISTER_APP", new Intent()));
    }
}
