/*
 * Bridges system broadcasts from an authentication app into this service's own broadcasts.
 * onReceive dispatches on the action. A registration notice records the tracking app's package and
 * resets the registration state. Pre-detection and detection notices unpack a "jobtracking" JSON
 * object into one DetectionEvent per job kind and rebroadcast each one. A package-removed notice
 * for the recorded package starts a background thread that retries unregistration. The static
 * trackingAppPackage links the registration and removal branches, so removal acts only after a
 * registration notice has set it in the same process.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTrackingSysBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "TRK:SYS:";

    public static final String ACTION_DETECTION_EVENT_FROM_AUTHAPP = "jp.co.velralio.advop.auth.SYS_NOTIFY_JOB_TRACKING_EVENT";
    public static final String EXTRA_DETECTION_EVENT_FROM_AUTHAPP = "data";
    /**
     * Lists the two tracking actions. The first string equals
     * ACTION_PRE_DETECTION_EVENT_FROM_AUTHAPP, and the second is the detection action.
     */
    public static final String[] actions = {"jp.co.velralio.advop.auth.SYS_NOTIFY_PRE_JOB_TRACKING_EVENT",
            ACTION_DETECTION_EVENT_FROM_AUTHAPP};
    public static final String ACTION_REQUEST_REGIST_TRACKING_FROM_AUTHAPP = "jp.co.velralio.advop.auth.SYS_NOTIFY_TRACKING_APP_EXIST";
    public static final String EXTRA_PACKAGE_NAME_FROM_AUTHAPP = "package_name";
    public static final String ACTION_NOTIFY_APIKEY_FOR_AUTHAPP = "jp.co.velralio.advop.auth.NOTIFY_TRACKING_APIKEY";
    public static final String EXTRA_APIKEY_FOR_AUTHAPP = "apikey";
    public static final String ACTION_PRE_DETECTION_EVENT_FROM_AUTHAPP = "jp.co.velralio.advop.auth.SYS_NOTIFY_PRE_JOB_TRACKING_EVENT";
    public static final String EXTRA_PRE_DETECTION_EVENT_FROM_AUTHAPP = "data";
    public static final String PERMISSION_CUSTOM_AUTH_SYS_EVENT    = "jp.co.velralio.advop.auth.CUSTOM_AUTH_EVENT_PERMISSION";
    public static final String PERMISSION_CUSTOM_AUTH_SYS_CMD      = "jp.co.velralio.advop.auth.CUSTOM_AUTH_CMD_PERMISSION";

    /**
     * Stored with a "package:" prefix so it compares directly with the data string of a
     * package-removed intent, which takes the form "package:" plus the package name.
     */
    static String trackingAppPackage = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extra = intent.getExtras();

        Log.i(TAG, PREFIX + action + " receive");

        if (action.equals(ACTION_REQUEST_REGIST_TRACKING_FROM_AUTHAPP)) {

            trackingAppPackage = "package:" + extra.getString(EXTRA_PACKAGE_NAME_FROM_AUTHAPP);
            Log.i(TAG, PREFIX + "trackingapp " + trackingAppPackage);

            // The registration flag is cleared and the permissions-fetch thread is stopped before
            // the set-permissions request goes out, so the request starts from an unregistered
            // state.
            CustomTrackingService.clearRegistFlg();
            CustomTrackingService.getInstance().stopGetAllUserPermissionsThread();

            // ask for the user permissions to be set again
            Intent broadcastIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST");
            // Android skips apps in the stopped state for broadcasts unless this flag is set. With
            // it, a receiver that has never run still gets the request.
            broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(broadcastIntent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION");
        }
        else if(action.equals(ACTION_PRE_DETECTION_EVENT_FROM_AUTHAPP)) {
            try{
                String data = extra.getString(EXTRA_PRE_DETECTION_EVENT_FROM_AUTHAPP);
                JSONObject json = new JSONObject(data);

                // The job kinds must sit inside a "jobtracking" object. If it is missing, get
                // throws JSONException and nothing is sent.
                json = (JSONObject)json.get("jobtracking");
                // Pre-detection handles only copy, print and fax receive. Each kind present
                // produces its own broadcast, in this order.
                if(json.has("copy")){
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_COPY, (JSONObject)json.get("copy"));
                    sendPreJobTrackingIntent(context, ev);
                }
                if(json.has("print")){
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_PRINT, (JSONObject)json.get("print"));
                    sendPreJobTrackingIntent(context, ev);
                }
                if(json.has("faxreceive")){
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_FAX_RECEIVE, (JSONObject)json.get("faxreceive"));
                    sendPreJobTrackingIntent(context, ev);
                }
            }catch (JSONException e){
                Log.w(TAG, PREFIX + e.toString());
            }
        }else if(action.equals(ACTION_DETECTION_EVENT_FROM_AUTHAPP)){
            try{
                String data = extra.getString(EXTRA_DETECTION_EVENT_FROM_AUTHAPP);
                JSONObject json = new JSONObject(data);

                json = (JSONObject)json.get("jobtracking");
                // Detection checks six kinds in a fixed order, and each kind present produces one
                // DetectionEvent and one broadcast. For example, a payload with copy and print
                // sends two intents, copy first. A bad entry throws, and the kinds after it are
                // skipped.
                if(json.has("copy")){
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_COPY, (JSONObject)json.get("copy"));
                    sendJobTrackingIntent(context, ev);
                }
                if(json.has("scan")) {
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_SCAN, (JSONObject) json.get("scan"));
                    sendJobTrackingIntent(context, ev);
                }
                if(json.has("print")) {
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_PRINT, (JSONObject) json.get("print"));
                    sendJobTrackingIntent(context, ev);
                }
                if(json.has("faxsend")) {
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_FAX_SEND, (JSONObject) json.get("faxsend"));
                    sendJobTrackingIntent(context, ev);
                }
                if(json.has("faxreceive")) {
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_FAX_RECEIVE, (JSONObject) json.get("faxreceive"));
                    sendJobTrackingIntent(context, ev);
                }
                if(json.has("staple")) {
                    DetectionEvent ev = new DetectionEvent(DetectionEvent.COUNT_TYPE_STAPLE, (JSONObject) json.get("staple"));
                    sendJobTrackingIntent(context, ev);
                }
            } catch (JSONException e) {
                Log.w(TAG, PREFIX + e.toString());
            }
        }else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Acts only while the service reports a registration, and only when the removed
            // package equals the recorded tracking app.
            if(CustomTrackingService.isRegist()) {
                if (intent.getDataString().equals(trackingAppPackage)) {
                    Log.i(TAG, PREFIX + " removed: Tracking App " + trackingAppPackage + " start.");
                    // The retry loop can wait up to 60 × 5 s = 300 s, so it runs on its own thread
                    // instead of inside onReceive.
                    new Thread() {
                        @Override
                        public void run() {
                            boolean result = false;
                            int retryMax = 60;
                            int retry = 0;
                            int retryInterval = 5000;

                            // Each failed attempt waits 5 s, calls unregistExtLimitClientShutdown
                            // and counts one retry. After 60 failures the thread ends and leaves
                            // the recorded package and the flag as they were. A success clears
                            // both and ends the loop.
                            while (result == false && retry < retryMax) {
                                result = CustomTrackingService.getInstance().unregistExtLimit();
                                if (!result) {
                                    synchronized (this) {
                                        try {
                                            // wait needs the monitor held, hence
                                            // synchronized(this) on the thread object itself. An
                                            // interrupt only cuts the wait short; the shutdown and
                                            // the retry count still follow.
                                            wait(retryInterval);
                                        } catch (InterruptedException e) {
                                            Log.d(TAG, PREFIX + " unregist thread wait interrupted");
                                        }
                                        CustomTrackingService.getInstance().unregistExtLimitClientShutdown();
                                        retry++;
                                    }
                                } else {
                                    CustomTrackingSysBroadcastReceiver.trackingAppPackage = null;
                                    CustomTrackingService.clearRegistFlg();
                                }
                            }
                        }
                    }.start();
                }
            }
        }

        Log.i(TAG, PREFIX + action + " receive end");
    }

    /**
     * The event goes into the intent as a Serializable extra, so receivers get a copy rebuilt
     * through DetectionEvent's readObject rather than this instance.
     */
    private void sendPreJobTrackingIntent(Context c, DetectionEvent e){
        Context context;
        if(c == null){
            context = jp.co.velralio.isdk.sdkservice.common.SdkService.getInstance();
        }else{
            context = c;
        }

        final String PRE_DETECTION_EVENT = "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.PRE_DETECTION_EVENT";
        final String DETECTION_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

        Intent intent = new Intent(PRE_DETECTION_EVENT);
        intent.putExtra("PRE_DETECTION_EVENT", e);
        context.sendBroadcast(intent, DETECTION_EVENT_PERMISSION);
    }

    /**
     * Same as sendPreJobTrackingIntent, but uses the DETECTION_EVENT action and extra key, and
     * logs when the broadcast has been sent.
     */
    private void sendJobTrackingIntent(Context c, DetectionEvent e) {
        Context context;
        if (c == null) {
            context = jp.co.velralio.isdk.sdkservice.common.SdkService.getInstance();
        } else {
            context = c;
        }

        final String DETECTION_EVENT = "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT";
        final String DETECTION_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

        Intent intent = new Intent(DETECTION_EVENT);
        intent.putExtra("DETECTION_EVENT", e);
        context.sendBroadcast(intent, DETECTION_EVENT_PERMISSION);

        Log.d(TAG, PREFIX + " sendJobTrackingIntent() : end.");
    }
}
