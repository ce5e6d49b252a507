/*
 * Keeps the list of application ids registered for the device's reset-timer event, and turns that
 * list's changes into HTTP subscription requests. When the first id is added, a JSON PUT goes to
 * the events list URL and is waited on for a bounded time. On success a background connection is
 * opened through AsyncHttpManager for the function chosen by the runtime class; removing the last
 * id sends the PUT with the flag off and disconnects. The receiver list, guarded by lockObj, is
 * the shared state, and isEnabled is true exactly when it is non-empty. errorCode holds the latest
 * failure reason and steers retries, which reconnectBackgroundReq runs on its own thread until
 * stopReconnect cancels them.
 */
package jp.co.velralio.isdk.sdkservice.function;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.function.copy.AsyncEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncEmailEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncReceiveEvent;
import jp.co.velralio.isdk.sdkservice.function.fax.AsyncTelLineEvent;
import jp.co.velralio.isdk.sdkservice.net.AsyncHttpManager;
import jp.co.velralio.isdk.sdkservice.net.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is kept here. The copy, scan and fax variants are told apart by instanceof
 * checks against their own classes, and that check picks the function name handed to
 * AsyncHttpManager and the broadcast action.
 */
public class AsyncResetTimerEvent {
                                        
    /**
     * Values stored in errorCode. NONE follows a 200 reply. INVALID covers 500, unexpected
     * statuses and a task that threw. TIMEOUT covers I/O failure, interruption, cancellation and
     * an expired wait. BUSY covers 404, 503, a 400 that is not the old-format error, and an add or
     * remove made while the event thread runs. OLD marks a 400 whose body names an invalid
     * parameter value.
     */
    public final static int NONE                            = 0;                 
    public final static int INVALID                         = 1;                  
    public final static int TIMEOUT                         = 2;                  
    public final static int BUSY                            = 3;                  
    public final static int OLD                             = 4; 

    public static final String INTENT_EXTRA_KEY_RESET_TIMER_EVENT       = "RESET_TIMER_EVENT";
    public static final String INTENT_EXTRA_KEY_PRODUCT_ID              = "PRODUCT_ID";
    public static final String INTENT_EXTRA_KEY_RECEIVE_SETTING         = "RECEIVE_SETTING";
    public static final String INTENT_EXTRA_KEY_RESULT                  = "RESULT";
    
    private static final String TAG = "SdkServ";
    private static final String PREFIX = "FNC:RTE:";
    
    public static final String SERVICE_HOME_PATH = "/rws/service";                 
    public static final String EVENT_PATH = "/events";                              
    public static final String TARGET_PATH = "/events/lists";                         
    

    private static AsyncResetTimerEvent instance = new AsyncResetTimerEvent();
    /**
     * Registered application ids. The first entry supplies the id sent by the reconnect loop.
     * Entries are added only when absent, or right after the list was seen empty.
     */
    private ArrayList<String> receivers = new ArrayList<String>();
    /**
     * Snapshot taken by backupReceiver; null when none is pending.
     */
    private ArrayList<String> receiversBackup = null;
    /**
     * Guards receivers and receiversBackup. The reconnect task also holds it for the whole of its
     * request.
     */
    private Object lockObj = new Object();

                                        
    /**
     * Built once, when the instance is created, from SdkService's protocol and host:port.
     */
    protected String targetUrl = SdkService.getProtocol() +
                            "://" + 
                            SdkService.getHostPort() +
                           SERVICE_HOME_PATH +
                           "/copy" +
                           TARGET_PATH;
                           
    protected String eventUrl = SdkService.getProtocol() +
                            "://" + 
                            SdkService.getHostPort() +
                            SERVICE_HOME_PATH +
                            "/copy" +
                            EVENT_PATH;                            

    /**
     * Seconds. It bounds the wait for each PUT, is the pause between reconnect attempts, and
     * divides the reconnect timeout to give the attempt count.
     */
    protected int defaultSyncTimeout = 8;                       

    /**
     * Seconds passed to connectBackground for the long-lived event connection.
     */
    protected int defaultAsyncTimeout = 370;                        

    /**
     * Written by whichever thread ran the last request and read by callers after a false return.
     * It is not reset on entry, so it only explains a failure.
     */
    protected int errorCode = NONE;
    
    /**
     * Replaced on each reconnectBackgroundReq and shut down by stopReconnect; null until the first
     * reconnect.
     */
    private ExecutorService reconnectExecutor = null;

    
    public static AsyncResetTimerEvent getInstance() {
        return instance;
    }
    
    public int getErrorCode(){
        return errorCode;
    }
    
     /**
      * Returns false with BUSY while the function's event thread runs. For the first id, the
      * registration request is sent and the id is stored only if the request succeeds, so a
      * failure leaves the list empty and errorCode set. For later ids, the id is just added, and a
      * connected result is broadcast if the connection is already up, so the newcomer learns the
      * current state.
      */
     public boolean addReceiver(final String pid){
        boolean ret= true;
     
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
            return false;
        }
  
        if( !isEnabled() ){
           
         
            // Cancels pending reconnect loops for this object and its sibling event objects, so an
            // old retry cannot race this fresh request.
            stopReconnect(false);  
            
            if( asyncPutHttpRequest( pid, true ) ){
                
               
                if(this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent){
                    AsyncHttpManager.getInstance().connectBackground( "copy", defaultAsyncTimeout );
                }
                else if(this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent){
                    AsyncHttpManager.getInstance().connectBackground( "scan", defaultAsyncTimeout );
                }
                else if(this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent){
                    AsyncHttpManager.getInstance().connectBackground( "fax", defaultAsyncTimeout );
                }
                
                // The id is added only after the connection is started, so isEnabled stays false
                // while the request is in flight or failed.
                synchronized( lockObj ){
                    receivers.add(pid);
                }
            }
            else{
                ret= false;
            }
        }
        else{
     
            synchronized( lockObj ){
                if( !receivers.contains(pid) ){
                    receivers.add(pid);
                }
            }
            
            // already registered: report the current connection state to the new receiver
            boolean connected= false;
            if(this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent)
                connected= AsyncHttpManager.getInstance().isConnected("copy");
            else if(this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent)
                connected= AsyncHttpManager.getInstance().isConnected("scan");
            else if(this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent)
                connected= AsyncHttpManager.getInstance().isConnected("fax");
            if( connected ){
                sendConnectResult(true, NONE);
            }
        }
        return ret;
    }
    
    /**
     * Registers without any HTTP traffic. The return tells the caller whether it must still send
     * the request: true when the list was empty, false otherwise. Example: empty list, add "A"
     * returns true; then add "B" returns false.
     */
    public boolean addReceiverWithoutRequest(final String pid){
    
        
        boolean should_request= true;
        
       
        if( !isEnabled() ){
            synchronized( lockObj ){
                receivers.add(pid);
            }
            Log.d(TAG, PREFIX + "addReceiverWithoutRequest add, return true");
        }
        else{
          
            synchronized( lockObj ){
                if( !receivers.contains(pid) ){
                    receivers.add(pid);
                    Log.d(TAG, PREFIX + "addReceiverWithoutRequest add");
                }
            }
            should_request= false;
            Log.d(TAG, PREFIX + "addReceiverWithoutRequest return false");
        }

        return should_request;
    }

    /**
     * Returns false with BUSY while the event thread runs. With an empty list it does nothing and
     * returns true. The request is sent only when this removal empties the list; an unknown pid
     * leaves the list non-empty and also returns true.
     */
    public boolean removeReceiver(final String pid){
        boolean ret= true;
        
        if (runningAsyncEventThread()) {
            errorCode = BUSY;
            return false;
        }
        
        if( isEnabled() ){
          
            synchronized( lockObj ){
                receivers.remove(pid);
            }
            
           
            // Checked again after removal, so only removing the last receiver triggers the
            // unregister request.
            if( !isEnabled() ){
              
                stopReconnect(false);
                
                if( asyncPutHttpRequest( pid, false ) ){
                   
                    if(this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent)
                        AsyncHttpManager.getInstance().disconnect( "copy" );
                    else if(this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent)
                        AsyncHttpManager.getInstance().disconnect( "scan" );
                    else if(this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent)
                        AsyncHttpManager.getInstance().disconnect( "fax" );
                }
                else{
                    // request failed: keep the receiver registered
                    synchronized( lockObj ){
                        // The removal emptied the list, so re-adding restores exactly its previous
                        // content and keeps local state matching the device.
                        receivers.add(pid);
                    }
                    ret= false;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * No HTTP here. Returns true only when pid was present and its removal left the list empty,
     * which tells the caller to send the unregister request itself.
     */
    public boolean removeReceiverWithoutRequest(final String pid){
   
        if( isEnabled() ){
            synchronized( lockObj ){
                if(receivers.remove(pid) && receivers.isEmpty()){
                    Log.d(TAG, PREFIX + "removeReceiverWithoutRequest remove, return true");
                    return true;
                }
            }
        }
        
        Log.d(TAG, PREFIX + "removeReceiverWithoutRequest return false");
        return false;
    }
    
    /**
     * Intended order: backup before a change, then either restoreReceiver to roll back or
     * removeReceiversBackup to keep the change.
     */
    public void backupReceiver(){
        synchronized( lockObj ){
            receiversBackup= new ArrayList<String>();
            receiversBackup.addAll(receivers);
        }
    }
    
    public void restoreReceiver(){
        synchronized( lockObj ){
            if(receiversBackup!=null){
                // The backup list itself becomes the live list and the field is cleared, so a
                // second restore does nothing until the next backup.
                receivers= receiversBackup;
                receiversBackup= null;
            }
        }
    }
    
    public void removeReceiversBackup(){
        synchronized( lockObj ){
            if(receiversBackup!=null){
                receiversBackup= null;
            }
        }
    }
    
    /**
     * Returns false when no id is registered. Otherwise it cancels only this object's previous
     * loop, starts a new single-thread loop, and returns true at once. True means the loop was
     * started, not that it reconnected.
     */
    public boolean reconnectBackgroundReq(final int timeout){
        
      
        if( !isEnabled() ){
            return false;
        }
        
        stopReconnect(true);
        
        reconnectExecutor = Executors.newSingleThreadExecutor();
        final AsyncResetTimerEvent event= this;
    
        Runnable task= new Runnable() {
            
            public void run() {
                boolean started= false;
                
                int retry= 0;
                // Integer division. With a timeout of 80 and the default 8, max is 10 attempts
                // spaced 8 s apart. A timeout below 8 gives 0, and the loop never runs.
                int max= timeout/defaultSyncTimeout;
                
                while( (!started) &&
                       (retry<max) ){
                
                    // The lock is held across the request so the list cannot change while its
                    // first id is used. Add and remove calls block for up to the request wait. An
                    // emptied list ends the task.
                    synchronized( lockObj ){
                        if( !receivers.isEmpty() ){
                            started= asyncPutHttpRequest( receivers.get(0), true );
                        }
                        else{
              
                            return;
                        }
                    }
                    Log.w(TAG, PREFIX + "[" + getClass().getSimpleName() + "] asyncPutHttpRequest() for reconnect : " + started + "(err:" + errorCode + ")");
                    
                    if(started){
                    
                        if(event instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent)
                            AsyncHttpManager.getInstance().connectBackground( "copy", defaultAsyncTimeout );
                        else if(event instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent)
                            AsyncHttpManager.getInstance().connectBackground( "scan", defaultAsyncTimeout );
                        else if(event instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent)
                            AsyncHttpManager.getInstance().connectBackground( "fax", defaultAsyncTimeout );
                    }
                    else{
                     
                        // INVALID means the device refused outright, so retrying stops. TIMEOUT
                        // and BUSY lead to another attempt after the pause.
                        if( errorCode == INVALID ){
                            break;
                        }

                        retry++;
    
                        try {
        
                            // shutdownNow from stopReconnect interrupts this thread. An interrupt
                            // during the request is re-flagged by asyncPutHttpRequest, so this
                            // sleep then throws at once and the loop ends.
                            Thread.sleep( defaultSyncTimeout*1000 );
                        } 
                        catch (InterruptedException e) {
         
                            Log.d(TAG, PREFIX + "[" + getClass().getSimpleName() + "] " + e.toString());
                            break;
                        }
                    }
                }
            }
        };
        // A rejected task is only logged; the method still returns true.
        try{
            reconnectExecutor.execute( task );
        }catch(RejectedExecutionException re){
            Log.w(TAG, PREFIX + "task.execute() " + re.toString());
        }
            
  
        return true;
    }
    
    /**
     * Runs putHttpRequest on a fresh single-thread executor and waits at most defaultSyncTimeout
     * seconds. Any exception leaves the answer false and sets errorCode to TIMEOUT or INVALID. The
     * Callable first sends the new body format and falls back to the older one only when errorCode
     * is OLD.
     */
    private boolean asyncPutHttpRequest( final String argPid, final boolean argStatus ){
        
        class AsyncPutRequest implements Callable<Boolean> {

            String pid;
            boolean status;
            
            public AsyncPutRequest( final String argPid, final boolean argStatus ){
                pid= argPid;
                status= argStatus;
            }
            
            public Boolean call() {
            
                Log.i(TAG, PREFIX + "asyncPutHttpRequest call() "  + status);
                
                // false selects the new format with the restart and reset-job-setting fields.
                boolean ret = putHttpRequest( pid, status, false );
                
                // retry with the older request format if the device rejected the new one
                if( ! ret ){
                    if( errorCode == OLD ){     
                        // A 400 in the older format maps to BUSY, never OLD, so each call sends at
                        // most two PUTs.
                        ret = putHttpRequest( pid, status, true );
                    }
                }
                
                return ret;
            }
        }
        
        ExecutorService executor = Executors.newSingleThreadExecutor();
  
        Future<Boolean> future= null;
        boolean answer= false;
        
        try {
            future = executor.submit(new AsyncPutRequest( argPid, argStatus ));
     
            // This single wait covers both attempts together.
            answer= future.get(defaultSyncTimeout, TimeUnit.SECONDS);
        } 
        catch ( CancellationException cex){
             errorCode = TIMEOUT;                   
        } 
        catch (InterruptedException iex) {
            // Re-sets the interrupt flag, so the reconnect loop notices it at its next sleep.
            Thread.currentThread().interrupt();
        
            errorCode = TIMEOUT;              
        } 
        catch (ExecutionException eex) {
        
            errorCode = INVALID;                
        } 
        catch (TimeoutException tex)  {
      
            Log.w(TAG, PREFIX + "future TIMEOUT");
            // cancel(true) interrupts the worker thread still blocked in the HTTP call.
            future.cancel(true);
            errorCode = TIMEOUT;                   
        }   
        
        // Accepts no further tasks; the worker thread ends once its task returns.
        executor.shutdown();
        return answer;
    }
    
    /**
     * Builds headers and body, sends a blocking PUT to targetUrl and returns true only on 200. For
     * other statuses it maps the result to errorCode. boo becomes restartResetTimerEvent in the
     * new format.
     */
    private boolean putHttpRequest( final String pid, final boolean boo, final boolean isG1 ){
        boolean ret= false;
    
        Header[] headers = null;
        HttpEntity entity = null;
        
        headers = createRequestHeader( pid );
        entity = createPutRequestBody( boo, isG1 );
        // Nothing is sent and errorCode is left unchanged when the body could not be built.
        if(entity==null)
            return false;
        
        try {
            // Reads the body for logging; a StringEntity is repeatable, so it can still be sent
            // afterwards.
            Log.i(TAG, PREFIX + EntityUtils.toString( entity ));
        } catch (IOException e) {
        }
        
        URI uri;                
        try {
            uri = new URI(targetUrl);
        } catch (URISyntaxException e) {
      
            Log.e(TAG, PREFIX + e.toString());
            return false;
        }
        
        SyncHttpClient client;
        client = new SyncHttpClient(uri, "PUT", headers, entity);
        
      
        int rc;                
        
        try {
            rc = client.request();
            
            if (rc == HttpStatus.SC_OK) {
             
                
                String body;                        
                
                body = client.getResponse();
                
                Log.i(TAG, PREFIX + "response body=" + body);
                
                errorCode = NONE;
                
                ret = true;
            }
            else {
           
                // Examples: 404 or 503 give BUSY, 500 gives INVALID, and any other non-200 code
                // such as 401 gives INVALID.
                if (rc == HttpStatus.SC_NOT_FOUND) {                  
                    errorCode = BUSY;
                }
                else if (rc == HttpStatus.SC_INTERNAL_SERVER_ERROR) {          
                    errorCode = INVALID;
                }
                else if (rc == HttpStatus.SC_SERVICE_UNAVAILABLE) {            
                    errorCode = BUSY;
                }
                else if (rc == HttpStatus.SC_BAD_REQUEST) {
                    if( isG1 ){
                        errorCode = BUSY;
                    }
                    else{ 
                        // Only the new format's 400 is inspected, so OLD is set only when a
                        // fallback attempt makes sense.
                        if( isOldRequestError( client.getResponse() ) ){
                            errorCode = OLD;
                        }
                        else{
                            errorCode = BUSY;
                        }
                    }
                }
                else {
                    errorCode = INVALID;
                }
            }
        
        } 
        catch (ClientProtocolException e) {                
            errorCode = TIMEOUT;
            return ret;
        } 
        catch (IOException e) {
            errorCode = TIMEOUT;
            return ret;
        }
        
        return ret;
    }
    
    /**
     * Sends Host, a JSON content type, the caller's id as X-Application-Id and a fixed
     * authorization value.
     */
    protected Header[] createRequestHeader( String pid ) { 

        HeaderGroup hGroup = new HeaderGroup();         

    
        hGroup.addHeader( new BasicHeader( HTTP.TARGET_HOST, SdkService.getHostPort() ) );
        hGroup.addHeader( new BasicHeader( HTTP.CONTENT_TYPE, "application/json; charset=utf-8") );
        hGroup.addHeader( new BasicHeader("X-Application-Id", pid) );
        hGroup.addHeader( new BasicHeader("X-SS-Authorization", "JExvY2FsU3lzdGVtATo=") );
        
        return hGroup.getAllHeaders();
    }
    
    /**
     * The one-argument overload produces the older format.
     */
    protected HttpEntity createPutRequestBody( final boolean boo ) {    
      return createPutRequestBody( boo, true );
    }
    
    /**
     * jobEvent and copyStatusEvent report whether those event singletons are currently enabled, so
     * one PUT carries the whole subscription state. The new format adds restartResetTimerEvent
     * equal to boo and resetJobSettingEvent. Example: boo true, new format, others idle gives
     * fields jobEvent false, copyStatusEvent false, restartResetTimerEvent true,
     * resetJobSettingEvent false.
     */
    protected HttpEntity createPutRequestBody( final boolean boo, final boolean isG1 ) {        
        JSONObject jsonObj = new JSONObject(); 
        StringEntity entity;
        
        try {
          
            jsonObj.put("jobEvent", AsyncJobEvent.getInstance().isEnabled());
            jsonObj.put("copyStatusEvent", AsyncAppState.getInstance().isEnabled());
            
            if( !isG1 ){
                jsonObj.put("restartResetTimerEvent", boo);
            }
            if( !isG1 ){
                jsonObj.put("resetJobSettingEvent", AsyncResetJobSettingEvent.getInstance().isEnabled());
            }
           
            String body = jsonObj.toString();        
            entity = new StringEntity(body);
            
        } catch (JSONException e) {
          
            Log.e(TAG, PREFIX + e.toString());
            // A null return makes putHttpRequest give up before any network call.
            return null;                        
        } catch (UnsupportedEncodingException e) {

            Log.e(TAG, PREFIX + e.toString());
            return null;                        
        }
        
        return entity;        
    }
    
    public boolean isEnabled() {
        synchronized( lockObj ){
            return (receivers.isEmpty() ? false : true);
        }
    }
    
    /**
     * The broadcast action is picked by the runtime class. RESULT and STATE both carry res, and
     * ERROR_CODE carries error_code.
     */
    private void sendConnectResult(final boolean res, final int error_code){
        
        String connect_state =null;
        String result =null;
        String state = null;
        String error =null;
        
        if(this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent){
            connect_state= "jp.co.velralio.isdk.sdkservice.function.copy.AsyncConnection.CONNECT_STATE";
            result= "RESULT";
            state= "STATE";
            error= "ERROR_CODE";
        }
        else if(this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent){
            connect_state= "jp.co.velralio.isdk.sdkservice.function.scan.AsyncConnection.CONNECT_STATE";
            result= "RESULT";
            state= "STATE";
            error= "ERROR_CODE";
        }
        else if(this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent){
            connect_state= "jp.co.velralio.isdk.sdkservice.function.fax.AsyncConnection.CONNECT_STATE";
            result= "RESULT";
            state= "STATE";
            error= "ERROR_CODE";
        }
        
        Intent intent = new Intent(connect_state);
        intent.putExtra(result, res);
        intent.putExtra(state, res);
        intent.putExtra(error, error_code);
        
      
        // Passing a permission limits delivery to receivers that hold it.
        SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "sendBroadcast:" + connect_state );

    }

    /**
     * Returns true on the first entry of a JSON errors array whose message_id is the
     * invalid-parameter-value id. Example: {"errors":[{"message_id":"error.invalid_param_value"}]}
     * gives true. Null, malformed JSON, or no matching entry gives false.
     */
    private boolean isOldRequestError(final String response){
      
        boolean ret= false;
        
        if (response != null) {
       
            JSONObject jsonObj;        
            try {
                jsonObj = new JSONObject(response);
                
                if (jsonObj.has("errors")) {
                    JSONArray errorsArray = jsonObj.getJSONArray("errors");
                 
                    if (errorsArray != null) {
                        for (int i=0; i < errorsArray.length(); i++) {
                            JSONObject obj = errorsArray.getJSONObject(i);
                                if (obj.has("message_id")) {
                                String str= obj.getString("message_id");
                                if ( (str!=null) &&
                                     (str.equals("error.invalid_param_value")) ) {
                                    ret= true;
                                    Log.w(TAG, PREFIX + "isOldRequestError return true");
                                    return ret;
                                }
                            }                                
                        }
                    }
                }
            }
            catch (JSONException e) {
                Log.e(TAG, PREFIX + "isOldRequestError " + e.toString());
            }   
            Log.w(TAG, PREFIX + "isOldRequestError return false");
        }
        return ret;
    }
    
    /**
     * Always shuts down this object's reconnect executor, interrupting its loop. With selfonly
     * false it also stops the sibling event objects of the same function, each with selfonly true
     * so the calls do not cascade. Fax has three extra siblings: receive, line and email events.
     */
    public void stopReconnect(final boolean selfonly){
        
        Log.d(TAG, PREFIX + "[" + getClass().getName() + "]stopReconnect " + selfonly );
        
 
        if( reconnectExecutor != null ){
            // The field is not cleared; calling shutdownNow on an executor that is already shut
            // down has no effect.
            reconnectExecutor.shutdownNow();
        }
        
        if( !selfonly ){ 
            if(this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent){
                jp.co.velralio.isdk.sdkservice.function.copy.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.copy.AsyncJobEvent.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
            }
            else if(this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent){
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncJobEvent.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
            }
            else if(this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent){
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncAppState.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobEvent.getInstance().stopReconnect(true);
                AsyncReceiveEvent.getInstance().stopReconnect(true);
                jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.getInstance().stopReconnect(true);
                AsyncTelLineEvent.getInstance().stopReconnect(true);
                AsyncEmailEvent.getInstance().stopReconnect(true);
            }
        }
    }
    
    /**
     * Asks the function's AsyncEvent singleton whether its thread is running. It stays false when
     * no class check matches.
     */
    private boolean runningAsyncEventThread() {
        boolean ret= false;
        if(this instanceof jp.co.velralio.isdk.sdkservice.function.copy.AsyncResetTimerEvent){
            ret= AsyncEvent.getInstance().getRunning();
        }
        else if(this instanceof jp.co.velralio.isdk.sdkservice.function.scan.AsyncResetTimerEvent){
            ret= jp.co.velralio.isdk.sdkservice.function.scan.AsyncEvent.getInstance().getRunning();
        }
        else if(this instanceof jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent){
            ret= jp.co.velralio.isdk.sdkservice.function.fax.AsyncEvent.getInstance().getRunning();
        }
        return ret;
    }
}
