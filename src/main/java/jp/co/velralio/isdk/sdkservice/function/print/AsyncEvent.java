/*
 * Applies a client's printer event subscription changes in one step across six print event
 * singletons. setReceiveSetting reads optional flags from a Bundle and answers at once when the
 * product id is missing or no flag is present; otherwise it hands the work to a new thread.
 * execReceiveSetting backs up every singleton's receivers and adds or removes the product id on
 * each one asked for, without sending requests. It then sends one combined request through the job
 * event singleton and rolls all six back if that fails. getRunning reports whether a run is in
 * progress.
 */
package jp.co.velralio.isdk.sdkservice.function.print;

import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;

public class AsyncEvent {
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "PRN:EVT:";

    /**
     * Eager singleton; the synchronized run method locks on this object.
     */
    private static AsyncEvent instance = new AsyncEvent();

    /**
     * True from the start to the end of execReceiveSetting; read and written only while holding
     * lockObj.
     */
    private boolean threadRunning = false;
    /**
     * A lock separate from the instance monitor, so getRunning can read the flag without waiting
     * for a run that holds the instance lock.
     */
    private Object lockObj = new Object();

    public static AsyncEvent getInstance() {
        return instance;
    }

    public void setReceiveSetting(Bundle extras) {
        final String pid = extras.getString("PRODUCT_ID");

        // Each flag stays null when its key is absent, meaning leave that subscription unchanged.
        // A present key gives true to add the receiver or false to remove it.
        Boolean appState = null;
        if(extras.containsKey("RECEIVE_APP_STATE")){
            appState = extras.getBoolean("RECEIVE_APP_STATE");
        }
        final Boolean innerAppState = appState;

        Boolean jobEvent = null;
        if(extras.containsKey("RECEIVE_JOB_EVENT")){
            jobEvent = extras.getBoolean("RECEIVE_JOB_EVENT");
        }
        final Boolean innerJobEvent = jobEvent;

        Boolean streamJobEvent = null;
        if (extras.containsKey("RECEIVE_STREAM_JOB_EVENT")){
            streamJobEvent = extras.getBoolean("RECEIVE_STREAM_JOB_EVENT");
        }
        final Boolean innerStreamJobEvent = streamJobEvent;

        Boolean previewJobEvent = null;
        if (extras.containsKey("RECEIVE_PREVIEW_JOB_EVENT")) {
            previewJobEvent = extras.getBoolean("RECEIVE_PREVIEW_JOB_EVENT");
        }
        final Boolean innerPreviewJobEvent = previewJobEvent;

        Boolean gruopPrintEvent = null;
        if (extras.containsKey("RECEIVE_GROUP_PRINT_EVENT")) {
            gruopPrintEvent = extras.getBoolean("RECEIVE_GROUP_PRINT_EVENT");
        }
        final Boolean innerGruopPrintEvent = gruopPrintEvent;

        Boolean printerInfoEvent = null;
        if (extras.containsKey("RECEIVE_PRINTER_INFO_EVENT")) {
            printerInfoEvent = extras.getBoolean("RECEIVE_PRINTER_INFO_EVENT");
        }
        final Boolean innerPrinterInfoEvent = printerInfoEvent;

        Log.i(TAG, PREFIX+"setReceiveSetting pid="+pid+",appState="+appState+",jobEvent="+jobEvent+",streamJobEvent="+streamJobEvent+ ",previewJobEvent="+previewJobEvent+",gruopPrintEvent="+gruopPrintEvent+",printerInfoEvent="+printerInfoEvent);

        // A missing product id is answered with isConnected false and error code 1. A request with
        // no flags at all reports the current print connection state with code 0 and changes
        // nothing.
        if(pid == null){
            AsyncJobEvent.getInstance().sendPutResult(false, 1, null);
            return;
        }else if (appState == null && jobEvent == null && streamJobEvent == null && previewJobEvent == null &&
                gruopPrintEvent == null && printerInfoEvent == null){
            AsyncJobEvent.getInstance().sendPutResult(AsyncHttpManager.getInstance().isConnected("print"), 0, pid);
            return;
        }

        // The work runs on a fresh thread, so setReceiveSetting returns before any change is
        // applied.
        new Thread(new Runnable(){
            @Override
            public void run() {
                execReceiveSetting(pid, innerAppState, innerJobEvent, innerStreamJobEvent, innerPreviewJobEvent,
                        innerGruopPrintEvent, innerPrinterInfoEvent);
            }
        }).start();
    }

    /**
     * Synchronized on the instance, so runs from overlapping setReceiveSetting calls take turns;
     * Java monitors do not promise they run in call order.
     */
    private synchronized void execReceiveSetting(String pid, Boolean appState, Boolean jobEvent,
            Boolean streamJobEvent, Boolean previewJobEvent, Boolean gruopPrintEvent, Boolean printerInfoEvent) {
        Log.d(TAG, PREFIX+"execReceiveSetting start");
        synchronized (lockObj) {
            threadRunning = true;
        }

        // All six are backed up, not only the ones asked for, because a failed request restores
        // all six together.
        AsyncAppState.getInstance().backupReceiver();
        AsyncJobEvent.getInstance().backupReceiver();
        AsyncStreamJobEvent.getInstance().backupReceiver();
        AsyncPreviewJobEvent.getInstance().backupReceiver();
        AsyncGroupPrintEvent.getInstance().backupReceiver();
        AsyncPrinterInfoEvent.getInstance().backupReceiver();

        // Becomes true when any add or remove reports true; only then is a request sent.
        boolean existTarget = false;

        if(appState != null){
            if(appState){
                if(AsyncAppState.getInstance().addReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            } else {
                if(AsyncAppState.getInstance().removeReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }
        }

        // Example: a bundle holding only RECEIVE_JOB_EVENT true leaves every flag null except
        // jobEvent. Only AsyncJobEvent.addReceiverWithoutRequest then runs, and its result alone
        // decides existTarget.
        if(jobEvent != null){
            if(jobEvent){
                if(AsyncJobEvent.getInstance().addReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            } else {
                if(AsyncJobEvent.getInstance().removeReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }
        }

        if(streamJobEvent != null){
            if(streamJobEvent){
                if(AsyncStreamJobEvent.getInstance().addReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            } else {
                if(AsyncStreamJobEvent.getInstance().removeReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }
        }

        if(previewJobEvent != null){
            if(previewJobEvent){
                if(AsyncPreviewJobEvent.getInstance().addReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }else{
                if(AsyncPreviewJobEvent.getInstance().removeReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }
        }

        if(gruopPrintEvent != null){
            if(gruopPrintEvent){
                if(AsyncGroupPrintEvent.getInstance().addReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }else{
                if(AsyncGroupPrintEvent.getInstance().removeReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }
        }

        if(printerInfoEvent != null){
            if(printerInfoEvent){
                if(AsyncPrinterInfoEvent.getInstance().addReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }else{
                if(AsyncPrinterInfoEvent.getInstance().removeReceiverWithoutRequest(pid)){
                    existTarget = true;
                }
            }
        }

        if(existTarget){
            // One putAndConnect through the job event singleton covers all six changes; when it
            // returns false, every singleton's receivers go back to their backups.
            if(!AsyncJobEvent.getInstance().putAndConnect("print", pid)){
                AsyncAppState.getInstance().restoreReceiver();
                AsyncJobEvent.getInstance().restoreReceiver();
                AsyncStreamJobEvent.getInstance().restoreReceiver();
                AsyncPreviewJobEvent.getInstance().restoreReceiver();
                AsyncGroupPrintEvent.getInstance().restoreReceiver();
                AsyncPrinterInfoEvent.getInstance().restoreReceiver();
            }
        } else {
            // Nothing changed, so the current connection state is reported with code 0, as for an
            // empty request.
            AsyncJobEvent.getInstance().sendPutResult(AsyncHttpManager.getInstance().isConnected("print"), 0, pid);
        }

        // Backups are dropped on both the success and the rollback path once the outcome is
        // settled.
        AsyncAppState.getInstance().removeReceiversBackup();
        AsyncJobEvent.getInstance().removeReceiversBackup();
        AsyncStreamJobEvent.getInstance().removeReceiversBackup();
        AsyncPreviewJobEvent.getInstance().removeReceiversBackup();
        AsyncGroupPrintEvent.getInstance().removeReceiversBackup();
        AsyncPrinterInfoEvent.getInstance().removeReceiversBackup();

        synchronized (lockObj) {
            threadRunning = false;
        }
        Log.d(TAG, PREFIX+"execReceiveSetting end");
    }
    
    public boolean getRunning() {
        boolean b;

        synchronized(lockObj){
            b = threadRunning;
        }
        return b;
    }

}
