/*
 * Collects the package name of every installed package into a new list and logs each one at debug
 * level before returning it. The class holds only static helpers and cannot be instantiated.
 */
package jp.co.velralio.isdk.sdkservice.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    private static final String PREFIX = "CMN:PUL:";

    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> ret = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        // Flags 0 request no extra package details, since only packageName is read.
        List<PackageInfo> piList = pm.getInstalledPackages(0);
        for (PackageInfo pi : piList) {
            ret.add(pi.packageName);
        }
        Log.d(SdkService.TAG, PREFIX + "getInstalledPackages");
        for (String pkg : ret) {
            Log.d(SdkService.TAG, PREFIX + " pkg=" + pkg);
        }
        return ret;
    }

    private PackageUtils() {
        // nop
    }
}
