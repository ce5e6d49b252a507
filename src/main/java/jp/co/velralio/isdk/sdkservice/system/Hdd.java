/*
 * Queries HDD availability through an ordered broadcast and re-broadcasts the answer to holders of
 * the app-event permission, and separately asks for the HDD to be powered on for a package.
 * getHddAvailability names mHddReceiver as the final receiver of the ordered broadcast, so it runs
 * after every other receiver has had a chance to set result extras. It then passes those extras to
 * sendHddAvailable, which turns them into the CTL_HDD_AVAILABILITY broadcast.
 */
package jp.co.velralio.isdk.sdkservice.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Hdd {
    private static final String TAG = "SdkServ";

    private static final String PREFIX = "SYS:HDD:";

    private static final String INTENT_EXTRA_KEY_IS_AVAILABLE = "is_available";
    private static final String INTENT_EXTRA_KEY_STORAGE = "storage";
    private static final String INTENT_EXTRA_KEY_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
    private static final String INTENT_ACTION_GET_CTL_HDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.GET_CTL_HDD_AVAILABILITY";
    private static final String INTENT_ACTION_POWER_ON_HDD = "jp.co.velralio.advop.monitorservice.POWER_ON_HDD";

    /**
     * Created eagerly and, with the private constructor, the only instance; mHddReceiver belongs
     * to it.
     */
    private static Hdd instance = new Hdd();
    private Hdd() { }
    public static Hdd getInstance() {
        return instance;
    }

    public void sendHddAvailable(Context context, Bundle result){
        // getBoolean returns false when the key is absent, so a reply with no is_available extra
        // is reported as unavailable.
        boolean hdd_avail = result.getBoolean(INTENT_EXTRA_KEY_IS_AVAILABLE);
        // Storage type stays -1 unless the HDD is available, e.g. is_available=true gives
        // HDD_AVAILABLE=true, STORAGE_TYPE=0.
        int storage = -1;
        Intent i;
        // storage judge.
        if(hdd_avail){
            storage = 0;
        }
        // make CTL_HDD_AVAILABILITY broadcast
        {
            i = new Intent("jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY");
            i.putExtra("HDD_AVAILABLE", hdd_avail);
            i.putExtra("STORAGE_TYPE", storage);
            context.sendBroadcast(i, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
            Log.i(TAG, PREFIX + "send " + "CTL_HDD_AVAILABILITY" + ":"
                    + "HDD_AVAILABLE" + "=" + hdd_avail + ","
                    + "STORAGE_TYPE" + "=" + storage);
        }
    }
    public void getHddAvailability(Context context){
        Intent intent = new Intent(INTENT_ACTION_GET_CTL_HDD_AVAILABILITY);
        // No receiver permission, initial code -1 and no initial data or extras; the answer
        // arrives only through mHddReceiver.
        context.sendOrderedBroadcast(intent, null, mHddReceiver, null, -1, null, null);
    }

    /* Receiver for getHddAvailability() */
    private BroadcastReceiver mHddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true makes an empty Bundle when no receiver set extras, so result is never
            // null here.
            Bundle result = getResultExtras(true);
            Log.i(TAG, PREFIX + "return GET_CTL_HDD_AVAILABILITY");

            // send result broadcast
            sendHddAvailable(context, result);
        }
    };

    public void powerOn(Context context, String packageName){
        // Only null is rejected; an empty name is still broadcast.
        if(packageName == null){
            Log.w(TAG, PREFIX + "power on hdd failed. invalid package name");
        } else {
            // request HDD power on broadcast
            Intent i = new Intent(INTENT_ACTION_POWER_ON_HDD);
            i.putExtra(INTENT_EXTRA_KEY_REQUEST_APPLI_NAME, packageName);
            context.sendBroadcast(i);
            Log.i(TAG, PREFIX + "POWER_ON_HDD package=" + packageName + " broadcast");
        }
    }

}
