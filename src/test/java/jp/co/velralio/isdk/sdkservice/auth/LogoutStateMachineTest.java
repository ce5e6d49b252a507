/*
 * Walks the logout state machine, probing with canLock after each event, since a lock succeeds
 * only in LOGIN and online. CER_STATE moves the machine from INIT to LOGOUT when the ticket is 0
 * and to LOGIN when it is 1. A LOGOUT_ASK with a newer serial leaves LOGIN until its
 * LOGOUT_RESULT, which returns to LOGIN on failure and goes to LOGOUT on success. Going offline
 * also blocks locks, and a held lock makes the service refuse an offline ask.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules: a lock is taken only in LOGIN and online; the ask/result serial drops stale asks. */
@RunWith(RobolectricTestRunner.class)
public class LogoutStateMachineTest {
    static final String U = "jp.co.velralio.isdk.sdkservice.auth.", V = "jp.co.velralio.advop.auth.";

    /** Tries a lock; releases it at once when taken. */
    static boolean canLock() {
        boolean taken = Host.sendOrdered(new Intent(U + "LOCK_LOGOUT").putExtra("PACKAGE_NAME", "com.a"),
                SdkService.APP_CMD_PERMISSION).getBoolean("RESULT");
        if (taken) {
            Host.sendOrdered(new Intent(U + "UNLOCK_LOGOUT").putExtra("PACKAGE_NAME", "com.a"), SdkService.APP_CMD_PERMISSION);
        }
        return taken;
    }

    static void cer(int ticket) {
        Host.send(new Intent(V + "CER_STATE").putExtra("ticket_info_exist", ticket), null);
    }

    static void ask(long serial) {
        Host.sendOrdered(new Intent(V + "LOGOUT_ASK").putExtra("SERIAL_NUMBER_OF_LOGOUT_RELATED_INTENT", serial), null);
    }

    static void result(boolean ok, long serial) {
        Host.send(new Intent(V + "LOGOUT_RESULT").putExtra("result", ok)
                .putExtra("SERIAL_NUMBER_OF_LOGOUT_RELATED_INTENT", serial), null);
    }

    /**
     * MODE 1 asks to go offline and MODE 0 brings the device back online. A null bundle means the
     * ask was accepted without objection.
     */
    static Bundle offline(int mode) {
        return Host.sendOrdered(new Intent("jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK").putExtra("MODE", mode), null);
    }

    @Test
    public void transitionsAndSerials() {
        Host.boot();
        assertFalse("INIT", canLock());
        cer(0);
        assertFalse("LOGOUT", canLock());
        cer(1);
        assertTrue("LOGIN", canLock());

        // The serial of an ask must be newer than the last result's serial. Once result 5 is in,
        // ask 5 (equal) and ask 4 (older) are dropped, and ask 6 takes effect.
        ask(5);
        assertFalse("asked, answer ok", canLock());
        result(false, 5);
        assertTrue("failed logout returns to LOGIN", canLock());
        ask(5);
        assertTrue("serial 5 is not newer than the last result: dropped", canLock());
        ask(4);
        assertTrue(canLock());
        ask(6);
        assertFalse(canLock());
        result(true, 6);
        assertFalse("LOGOUT", canLock());
        result(false, -1);
        assertFalse("a result without a serial from LOGOUT changes nothing", canLock());

        // A fresh CER_STATE with ticket 1 brings the machine back to LOGIN after the logout above.
        cer(1);
        assertNull("online: offline accepted", offline(1));
        assertFalse("offline: no logout lock", canLock());
        offline(0);
        assertTrue(Host.sendOrdered(new Intent(U + "LOCK_LOGOUT").putExtra("PACKAGE_NAME", "com.a"),
                SdkService.APP_CMD_PERMISSION).getBoolean("RESULT"));
        // While a lock is held, the offline ask is answered with this service's package in
        // RESPONCE_APPLI_NAME, which names the app blocking the change.
        assertEquals("the logout lock holds the device online", Host.app().getPackageName(),
                offline(1).getString("RESPONCE_APPLI_NAME"));
        Host.sendOrdered(new Intent(U + "UNLOCK_LOGOUT").putExtra("PACKAGE_NAME", "com.a"), SdkService.APP_CMD_PERMISSION);
        assertNull(offline(1));
    }
}
