package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Class for panel sound setting
 *
 */
public class ToneManager {
    /** for log */
    private static final String TAG = "SdkServ";
    /** for log */
    private static final String PREFIX = "PNL:TNM:";

    /** Broadcast Action : Panel Sound Setup */
    private static final String ACTION_SET_PANEL_STATE_ON_ACK = "jp.co.velralio.advop.monitorservice.SET_PANEL_STATE_ON_ACK";
    /** broadcast extra : application name */
    private static final String EXTRA_APPLI_NAME = "APPLI_NAME";
    /** Broadcast Extra : Panel Sound Settings */
    private static final String EXTRA_PANEL_STATE_ON_ACK_ENABLE = "PANEL_STATE_ON_ACK_ENABLE";

    /** instance */
    private static final ToneManager instance = new ToneManager();

    /**
     * Constructor
     */
    private ToneManager() {
    }

    /**
     * getInstance
     */
    public static ToneManager getInstance() {
        // Single shared instance; the class holds no state.
        return instance;
    }

    /**
     * Panel Sound Setting Request. Sending WEB API Broadcast
     * @param context
     *            context
     * @param intent
     *            Intent
     */
    public void reqPanelOnToneSetting(Context context, Intent intent) {

        // Get Package Name
        String packageName = intent.getStringExtra("PACKAGE_NAME");
        // Panel Sound Settings
        boolean setting = intent.getBooleanExtra("SETTING", true);

        // Forwards the panel sound request to the monitor service. If SETTING is absent it
        // defaults to true (enabled); if PACKAGE_NAME is absent, a null APPLI_NAME is passed on.
        Intent sendIntent = new Intent(ACTION_SET_PANEL_STATE_ON_ACK);
        sendIntent.putExtra(EXTRA_APPLI_NAME, packageName);
        sendIntent.putExtra(EXTRA_PANEL_STATE_ON_ACK_ENABLE, setting);

        Log.i(TAG, PREFIX + "send [monitorservice]SET_PANEL_STATE_ON_ACK:APPLI_NAME=" + packageName +
                                    ",PANEL_STATE_ON_ACK_ENABLE=" + setting);
        // Unlike the media requests, this sends no reply to the caller and is broadcast without a
        // permission.
        context.sendBroadcast(sendIntent);
    }
}
