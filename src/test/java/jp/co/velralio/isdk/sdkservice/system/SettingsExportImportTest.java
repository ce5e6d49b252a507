/*
 * Checks that the program relays settings export and import in both directions. One side is the
 * import/export service's actions (IE prefix, camelCase extras); the other is the apps'
 * PreferenceManager actions (PM prefix, upper-case extras). Host.answer plays the apps for the
 * three ordered confirmation broadcasts, using one modules bundle whose lists the program copies
 * into the *_RES replies under renamed keys. The second half sends app commands with
 * APP_CMD_PERMISSION and reads the service-side broadcasts that result.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import jp.co.velralio.isdk.sdkservice.common.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsExportImportTest {
    static final String IE = "jp.co.velralio.advop.impexpservice.controllerneed.";
    static final String PM = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.";

    /**
     * Bundle.putIntegerArrayList takes an ArrayList, so the fixed-size list from Arrays.asList is
     * copied into one.
     */
    static ArrayList<Integer> ints(Integer... values) {
        return new ArrayList<Integer>(Arrays.asList(values));
    }

    /**
     * Every command carries the same fixed extras, and RESULT_FILE_PATH is added only when
     * resultPath is non-null. Intent.putExtra changes and returns the same intent, so the returned
     * intent includes that extra.
     */
    static Intent appCmd(String action, String resultPath) {
        Intent intent = new Intent(PM + action).putExtra("PACKAGE_NAME", "com.example.a").putExtra("MODULE_ID", "m1")
                .putExtra("FILE_PATH", "/data/in.json").putExtra("TOTAL_NUM", 4).putExtra("SUCCESS_COUNT", 3);
        Host.send(resultPath == null ? intent : intent.putExtra("RESULT_FILE_PATH", resultPath), SdkService.APP_CMD_PERMISSION);
        return intent;
    }

    @Test
    public void exportAndImportAreAskedOfTheAppsAndAnsweredToTheService() {
        Host.boot();
        // The lists are parallel by index: m1 can export (1) but not import (0), and m2 the
        // reverse. The totals are 3 and 5, and the limits 30 and 60 seconds.
        Bundle modules = new Bundle();
        modules.putStringArrayList("MODULE_ID", new ArrayList<String>(Arrays.asList("m1", "m2")));
        modules.putIntegerArrayList("CAN_EXPORT", ints(1, 0));
        modules.putIntegerArrayList("CAN_IMPORT", ints(0, 1));
        modules.putIntegerArrayList("TOTAL_NUM", ints(3, 5));
        modules.putIntegerArrayList("LIMIT_SECONDS", ints(30, 60));
        // One bundle answers all three confirmations, and each reply is expected to pick only the
        // lists it needs.
        Host.answer(PM + "EXPORT_PRE_COMFIRM", modules);
        Host.answer(PM + "EXPORT_COMFIRM", modules);
        Host.answer(PM + "IMPORT_PRE_COMFIRM", modules);

        // The service's isNeedSercretInfo flag must reach the apps as SECRET_INFO.
        Host.send(new Intent(IE + "EXPORT_PRE_COMFIRM_SDK").putExtra("isNeedSercretInfo", true), null);
        assertTrue(Host.broadcasts(PM + "EXPORT_PRE_COMFIRM").get(0).getBooleanExtra("SECRET_INFO", false));
        // The reply renames MODULE_ID to mIdList, CAN_EXPORT to canExport and TOTAL_NUM to
        // totalNum, keeping the order of values.
        Intent res = Host.awaitBroadcast(IE + "EXPORT_PRE_COMFIRM_SDK_RES", 1, 1000);
        assertEquals(Arrays.asList("m1", "m2"), res.getStringArrayListExtra("mIdList"));
        assertEquals(ints(1, 0), res.getIntegerArrayListExtra("canExport"));
        assertEquals(ints(3, 5), res.getIntegerArrayListExtra("totalNum"));
        Host.send(new Intent(IE + "EXPORT_COMFIRM_SDK").putExtra("lang", 2), null);
        assertEquals(2, Host.broadcasts(PM + "EXPORT_COMFIRM").get(0).getIntExtra("LANG", 0));
        res = Host.awaitBroadcast(IE + "EXPORT_COMFIRM_SDK_RES", 1, 1000);
        assertEquals(ints(30, 60), res.getIntegerArrayListExtra("limitSeconds"));
        Host.send(new Intent(IE + "IMPORT_PRE_COMFIRM_SDK").putExtra("isNeedUniqueInfo", true), null);
        assertTrue(Host.broadcasts(PM + "IMPORT_PRE_COMFIRM").get(0).getBooleanExtra("UNIQUE_INFO", false));
        assertEquals(ints(0, 1), Host.awaitBroadcast(IE + "IMPORT_PRE_COMFIRM_SDK_RES", 1, 1000).getIntegerArrayListExtra("canImport"));

        // These two are forwarded without any answer: filePath becomes FILE_PATH and actionKind
        // becomes ACTION_KIND.
        Host.send(new Intent(IE + "IMPORT_ITEM_SDK").putExtra("filePath", "/data/in.json"), null);
        assertEquals("/data/in.json", Host.broadcasts(PM + "IMPORT_ITEM").get(0).getStringExtra("FILE_PATH"));
        Host.send(new Intent(IE + "NOTIFY_END_SDK").putExtra("actionKind", 2), null);
        assertEquals(2, Host.broadcasts(PM + "NOTIFY_END").get(0).getIntExtra("ACTION_KIND", 0));

        // Without RESULT_FILE_PATH the export result is not forwarded at all, so the service sees
        // zero EXPORT_ITEM_SDK broadcasts.
        appCmd("EXPORT_ITEM", null);
        assertEquals(0, Host.broadcasts(IE + "EXPORT_ITEM_SDK").size());
        // With a result path, MODULE_ID m1 travels as mId, together with both file paths.
        appCmd("EXPORT_ITEM", "/data/out.json");
        Intent export = Host.broadcasts(IE + "EXPORT_ITEM_SDK").get(0);
        assertEquals("m1", export.getStringExtra("mId"));
        assertEquals("/data/in.json", export.getStringExtra("filePath"));
        assertEquals("/data/out.json", export.getStringExtra("resultFilePath"));
        // IMPORT_ITEM_RES is forwarded even without a result path, passing TOTAL_NUM 4 as
        // totalNum.
        appCmd("IMPORT_ITEM_RES", null);
        assertEquals(4, Host.broadcasts(IE + "IMPORT_ITEM_SDK_RES").get(0).getIntExtra("totalNum", 0));
        // IMPORT_RETURN keeps its action name on the service side, with SUCCESS_COUNT 3 renamed to
        // successCount.
        appCmd("IMPORT_RETURN", "/data/result.json");
        Intent back = Host.broadcasts(IE + "IMPORT_RETURN").get(0);
        assertEquals("/data/result.json", back.getStringExtra("resultFilePath"));
        assertEquals(3, back.getIntExtra("successCount", 0));
    }
}
