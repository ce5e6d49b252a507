/*
 * Turns one JSON payload of authorization events, delivered through the AsyncHttpEventReceiver
 * callback, into local broadcasts. receive parses the payload once and checks four top-level keys
 * in a fixed order: user-id change, unit count info, used count fix and job stop. Each key that is
 * present produces one broadcast from its own send method, so a payload holding all four sends
 * four intents in that order. Every broadcast requires the same receiver permission. Each send
 * method falls back to the SdkService instance as its Context, and receive always passes null.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.net.AsyncHttpEventReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTrackingAsyncChangeUserReceiver implements AsyncHttpEventReceiver {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "TRK:URV:";
    /**
     * Top-level keys of the event payload. Each key that receive finds maps to exactly one
     * broadcast action.
     */
    private static final String EVENT_CHANGE_USER_ID = "changedUserIdNotice";
    private static final String EVENT_UNIT_COUNT_INFO = "unitCountInfoNotice";
    private static final String EVENT_USED_COUNT_FIX = "usedCountFixNotice";
    private static final String EVENT_JOB_STOP = "jobStopNotice";

    @Override
    public void receive(String data) {
        Log.d(TAG, PREFIX + "receive authorization events");

        // A JSONException from any step aborts the rest of the payload: malformed text, a missing
        // field or a non-numeric count. Events already broadcast stay sent, and later keys are
        // skipped. A value under an event key that is not a JSON object fails the cast with
        // ClassCastException, which this catch does not handle.
        try {
            JSONObject json = new JSONObject(data);
            // The keys are tested with separate ifs, not else-if, so every event in one payload is
            // forwarded.
            if(json.has(EVENT_CHANGE_USER_ID)){
                JSONObject changeUserIdEvent = (JSONObject)json.get(EVENT_CHANGE_USER_ID);
                // noticeKind goes out unchanged as the KIND extra; its values are not interpreted
                // here.
                sendChangeUserIntent(null, changeUserIdEvent.getInt("noticeKind"),
                        changeUserIdEvent.getString("userId"), changeUserIdEvent.getString("modifiedUserId"));
            }
            if(json.has(EVENT_UNIT_COUNT_INFO)){
                JSONObject unitCountInfo = (JSONObject)json.get(EVENT_UNIT_COUNT_INFO);
                // The scan count, print count and limit are read with getInt, which also accepts
                // numeric strings; for example, "12" becomes 12.
                sendUnitCountInfoIntent(null, unitCountInfo.getString("userId"), unitCountInfo.getInt("usedScanUnitCount"),
                        unitCountInfo.getInt("usedPrintUnitCount"), unitCountInfo.getInt("limitValue"));
            }
            if(json.has(EVENT_USED_COUNT_FIX)) {
                JSONObject usedCountFix = (JSONObject) json.get(EVENT_USED_COUNT_FIX);
                // Carries the same four fields as the unit count info event, but goes out under
                // its own action.
                sendUsedCountFixIntent(null, usedCountFix.getString("userId"), usedCountFix.getInt("usedScanUnitCount"),
                        usedCountFix.getInt("usedPrintUnitCount"), usedCountFix.getInt("limitValue"));
            }
            if(json.has(EVENT_JOB_STOP)) {
                JSONObject jobStop = (JSONObject) json.get(EVENT_JOB_STOP);
                sendjobStopIntent(null, jobStop.getString("type"));
            }
        } catch (JSONException e) {
            Log.w(TAG, PREFIX + "json parse failed : " + e.toString());
        }
    }

    /**
     * Broadcasts a user-id change with the notice kind, the original user id and the new one. A
     * null Context is replaced by the SdkService singleton. The permission argument means only
     * receivers that hold that permission get the intent.
     */
    private void sendChangeUserIntent(Context c, int kind, String target, String modified){
        Context context;
        if (c == null) {
            context = jp.co.velralio.isdk.sdkservice.common.SdkService.getInstance();
        } else {
            context = c;
        }

        final String CHANGE_USER_ID_EVENT = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.CHANGE_USER_ID_EVENT";
        final String CUSTOM_TRACKING_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

        Intent intent = new Intent(CHANGE_USER_ID_EVENT);
        intent.putExtra("KIND", kind);
        intent.putExtra("TARGET_USER_ID", target);
        intent.putExtra("MODIFIED_USER_ID", modified);
        Log.i(TAG, PREFIX + "send CHANGE_USER_ID");
        context.sendBroadcast(intent, CUSTOM_TRACKING_EVENT_PERMISSION);
    }

    /**
     * Broadcasts the current scan and print unit counts and the limit for one user. It uses the
     * same Context fallback and permission as the other send methods.
     */
    private void sendUnitCountInfoIntent(Context c, String userId, int usedScanUnitCount, int usedPrintUnitCount, int limitValue){
        Context context;
        if (c == null) {
            context = jp.co.velralio.isdk.sdkservice.common.SdkService.getInstance();
        } else {
            context = c;
        }

        final String NOTIFY_UNIT_COUNT_INFO = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_UNIT_COUNT_INFO";
        final String CUSTOM_TRACKING_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

        Intent intent = new Intent(NOTIFY_UNIT_COUNT_INFO);
        intent.putExtra("TARGET_USER_ID", userId);
        intent.putExtra("USED_SCAN_UNIT_COUNT", usedScanUnitCount);
        intent.putExtra("USED_PRINT_UNIT_COUNT", usedPrintUnitCount);
        intent.putExtra("LIMIT_VALUE", limitValue);
        // The log line carries only the three numbers, in the order scan, print, limit; for
        // example, "3,5,100". It never includes the user id.
        Log.i(TAG, PREFIX + "send NOTIFY_UNIT_COUNT_INFO " + usedScanUnitCount + "," + usedPrintUnitCount + "," + limitValue);
        context.sendBroadcast(intent, CUSTOM_TRACKING_EVENT_PERMISSION);
    }

    /**
     * Same extras as sendUnitCountInfoIntent. Only the action differs, so a receiver tells the two
     * apart by action alone.
     */
    private void sendUsedCountFixIntent(Context c, String userId, int usedScanUnitCount, int usedPrintUnitCount, int limitValue){
        Context context;
        if (c == null) {
            context = jp.co.velralio.isdk.sdkservice.common.SdkService.getInstance();
        } else {
            context = c;
        }

        final String NOTIFY_USED_COUNT_FIX = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_USED_COUNT_FIX";
        final String CUSTOM_TRACKING_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

        Intent intent = new Intent(NOTIFY_USED_COUNT_FIX);
        intent.putExtra("TARGET_USER_ID", userId);
        intent.putExtra("USED_SCAN_UNIT_COUNT", usedScanUnitCount);
        intent.putExtra("USED_PRINT_UNIT_COUNT", usedPrintUnitCount);
        intent.putExtra("LIMIT_VALUE", limitValue);
        Log.i(TAG, PREFIX + "send NOTIFY_USED_COUNT_FIX " + usedScanUnitCount + "," + usedPrintUnitCount + "," + limitValue);
        context.sendBroadcast(intent, CUSTOM_TRACKING_EVENT_PERMISSION);
    }

    /**
     * Forwards the job stop type string as the TYPE extra, without checking its value.
     */
    private void sendjobStopIntent(Context c, String type){
        Context context;
        if(c == null){
            context = jp.co.velralio.isdk.sdkservice.common.SdkService.getInstance();
        }else{
            context = c;
        }

        final String NOTIFY_JOB_STOP = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.NOTIFY_JOB_STOP";
        final String CUSTOM_TRACKING_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

        Intent intent = new Intent(NOTIFY_JOB_STOP);
        intent.putExtra("TYPE", type);
        Log.i(TAG, PREFIX + "send NOTIFY_JOB_STOP " + type);
        context.sendBroadcast(intent, CUSTOM_TRACKING_EVENT_PERMISSION);
    }
}
