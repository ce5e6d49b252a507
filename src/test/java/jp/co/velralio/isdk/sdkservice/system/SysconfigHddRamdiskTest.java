/*
 * Checks the sysconfig values the program reports to apps, and its relays of HDD and RAM-disk
 * availability. sysconfig either asks as an app, in which case the reply echoes PACKAGE_NAME, or
 * pushes a monitor resource change built from JSON with Gson, in which case the reply is
 * unprompted and has no package. In both cases it waits for the next GET_SYSCONFIG_RESULT. ask
 * answers the monitor's availability query for one call only. The steps share cached values and
 * broadcast counts, so their order matters.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sysconfig as the monitor reports it, and the HDD and RAM-disk availability relays. */
@RunWith(RobolectricTestRunner.class)
public class SysconfigHddRamdiskTest {
    private static final String M = "jp.co.velralio.advop.monitorservice.";
    private static final String Y = "jp.co.velralio.isdk.sdkservice.system.";
    private static final String APP = "com.example.sys";

    private static Intent sysconfig(String json) {
        // The earlier result count lets the wait return only the reply caused by this call.
        int n = Host.broadcasts(Y + "SystemManager.GET_SYSCONFIG_RESULT").size();
        if (json == null) {
            Host.send(new Intent(Y + "SystemManager.GET_SYSCONFIG").putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION);
        } else {
            Host.send(new Intent(M + "DID_CHANGE_RESOURCE.Sysconfig")
                    .putExtra("RESOURCE_OBJECT", new Gson().fromJson(json, Sysconfig.class)), null);
        }
        return Host.awaitBroadcast(Y + "SystemManager.GET_SYSCONFIG_RESULT", n + 1, 1000);
    }

    /**
     * The -1 defaults tell a missing extra apart from a real 0. SOLUTION_MODEL and EMMC_ENABLE are
     * expected to be 2 in every case.
     */
    private static void assertSysconfig(Intent res, String pkg, int hdd, int ram, int microSd) {
        assertEquals(pkg, res.getStringExtra("PACKAGE_NAME"));
        assertEquals(hdd, res.getIntExtra("HDD_CONNECT", -1));
        assertEquals(ram, res.getIntExtra("RAM_DISK_EXIST", -1));
        assertEquals(microSd, res.getIntExtra("MICROSD_EXIST", -1));
        assertEquals(2, res.getIntExtra("SOLUTION_MODEL", -1));
        assertEquals(2, res.getIntExtra("EMMC_ENABLE", -1));
    }

    private static Intent ask(String kind, Boolean available) {
        Bundle answer = new Bundle();
        // A null availability leaves the answer bundle empty, so the program sees no is_available
        // extra.
        if (available != null) {
            answer.putBoolean("is_available", available);
        }
        BroadcastReceiver monitor = Host.answer(M + "GET_CTL_" + kind + "_AVAILABILITY", answer);
        String cls = kind.equals("HDD") ? "Hdd." : "Ramdisk.";
        int n = Host.broadcasts(Y + cls + "CTL_" + kind + "_AVAILABILITY").size();
        Host.send(new Intent(Y + cls + "GET_CTL_" + kind + "_AVAILABILITY"), SdkService.APP_CMD_PERMISSION);
        // Removing the answerer right after the send keeps one call's answer from answering the
        // next ask.
        Host.app().unregisterReceiver(monitor);
        return Host.awaitBroadcast(Y + cls + "CTL_" + kind + "_AVAILABILITY", n + 1, 1000);
    }

    @Test
    public void sysconfigHddAndRamdisk() {
        Host.boot();
        // Before any resource change is pushed, HDD, RAM disk and micro SD are all reported as 2.
        assertSysconfig(sysconfig(null), APP, 2, 2, 2);
        assertSysconfig(sysconfig("{\"hdd_connect\":1,\"ram_disk_exist\":0}"), null, 1, 0, 0);
        // A later app request returns the values pushed just before (1, 0, 0), so the program
        // caches the last resource change.
        assertSysconfig(sysconfig(null), APP, 1, 0, 0);
        assertSysconfig(sysconfig("{\"hdd_connect\":0,\"ram_disk_exist\":1}"), null, 0, 1, 0);
        // An hdd_connect of 5, a value not used above, is reported as 2. The missing
        // ram_disk_exist also reads 2.
        assertSysconfig(sysconfig("{\"hdd_connect\":5}"), null, 2, 2, 0);

        // A true answer gives HDD_AVAILABLE true and STORAGE_TYPE 0; the -2 default detects an
        // absent extra.
        Intent hdd = ask("HDD", true);
        assertTrue(hdd.getBooleanExtra("HDD_AVAILABLE", false));
        assertEquals(0, hdd.getIntExtra("STORAGE_TYPE", -2));
        // With is_available missing, the relay reports unavailable with STORAGE_TYPE -1.
        hdd = ask("HDD", null);
        assertFalse(hdd.getBooleanExtra("HDD_AVAILABLE", true));
        assertEquals(-1, hdd.getIntExtra("STORAGE_TYPE", -2));
        // An unprompted monitor broadcast is relayed as well, becoming the third HDD availability
        // broadcast after the two answered asks.
        Host.send(new Intent(M + "CTL_HDD_AVAILABILITY").putExtra("is_available", true), null);
        assertEquals(0, Host.awaitBroadcast(Y + "Hdd.CTL_HDD_AVAILABILITY", 3, 1000).getIntExtra("STORAGE_TYPE", -2));

        // Of two power-on commands, only the one with PACKAGE_NAME is forwarded, carrying the
        // package as REQUEST_APPLI_NAME.
        Host.send(new Intent(Y + "Hdd.POWER_ON_HDD").putExtra("PACKAGE_NAME", APP), SdkService.APP_CMD_PERMISSION);
        Host.send(new Intent(Y + "Hdd.POWER_ON_HDD"), SdkService.APP_CMD_PERMISSION);
        assertEquals(1, Host.broadcasts(M + "POWER_ON_HDD").size());
        assertEquals(APP, Host.broadcasts(M + "POWER_ON_HDD").get(0).getStringExtra("REQUEST_APPLI_NAME"));

        assertTrue(ask("RAMDISK", true).getBooleanExtra("RAMDISK_AVAILABLE", false));
        assertFalse(ask("RAMDISK", null).getBooleanExtra("RAMDISK_AVAILABLE", true));
        // As with the HDD, the monitor's own broadcast becomes the third RAM-disk relay.
        Host.send(new Intent(M + "CTL_RAMDISK_AVAILABILITY").putExtra("is_available", true), null);
        assertTrue(Host.awaitBroadcast(Y + "Ramdisk.CTL_RAMDISK_AVAILABILITY", 3, 1000).getBooleanExtra("RAMDISK_AVAILABLE", false));
    }
}
