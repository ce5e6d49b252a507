/*
 * Relays web-application install, uninstall and info requests to a server service as broadcasts,
 * and relays that service's responses back out under this service's own action names. Each request
 * method copies a fixed set of extras from the incoming Intent into a new Intent with the server's
 * REQ_ action and sends it with no receiver permission. Each response method does the same in the
 * other direction, but sends with a permission string, so only receivers holding that permission
 * get the result. The request ID and package name pass through unchanged both ways, which is what
 * lets a caller pair a response with its request. The one instance holds no mutable state; its
 * methods are synchronized on it.
 */
package jp.co.velralio.isdk.sdkservice.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * WebApplication related.<br>
 *
 * This is an external module of SdkService (wrap and Intent transmission)
 */
public class WebApplication {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * lazy-init locking.
     */
    private static WebApplication instance = new WebApplication();

    /** @return instance */
    public static WebApplication getInstance() {
        return instance;
    }

    /**
     * Private, so the instance created above is the only one.
     */
    private WebApplication() {
    }

    /**
     * Every log line uses this tag and the prefix below, so all of this class's output can be
     * filtered together.
     */
    private static final String TAG    = "SdkServ";
    private static final String PREFIX = "SRV:WBA:";

    // ---------------------------------------------------------------------------------------------
    // public interface

    /** Intent action (sendBroadcast: installWebApplication) */
    public static final String INTENT_ACTION_REQ_INSTALL_WEB_APPLICATION   = "jp.co.velralio.advop.serverservice.REQ_INSTALL_WEB_APPLICATION";
    /** Intent action (sendBroadcast: uninstallWebApplication) */
    public static final String INTENT_ACTION_REQ_UNINSTALL_WEB_APPLICATION = "jp.co.velralio.advop.serverservice.REQ_UNINSTALL_WEB_APPLICATION";
    /** Intent action (sendBroadcast: getWebApplicationInfo) */
    public static final String INTENT_ACTION_REQ_WEB_APPLICATION_INFO      = "jp.co.velralio.advop.serverservice.REQ_WEB_APPLICATION_INFO";

    /** Intent extra key(String) : PACKAGE_NAME */
    public static final String INTENT_EXTRA_KEY_PACKAGE_NAME          = "PACKAGE_NAME";
    /** Intent extra key(String) : WEB_APP_NAME */
    public static final String INTENT_EXTRA_KEY_WEB_APP_NAME          = "WEB_APP_NAME";
    /** Intent extra key(int) : RESOURCE_ID */
    public static final String INTENT_EXTRA_KEY_RESOURCE_ID           = "RESOURCE_ID";
    /** Intent extra key(String) : REQUEST_ID */
    public static final String INTENT_EXTRA_KEY_REQUEST_ID            = "REQUEST_ID";
    /** Intent extra key(boolean) : REGISTER_ROOT_PATH */
    public static final String INTENT_EXTRA_KEY_REGISTER_ROOT_PATH    = "REGISTER_ROOT_PATH";

    /**
     * installWebApplication
     * サーバー(Companion)にWebアプリケーションをインストールさせる
     *
     * REQ_INSTALL_WEB_APPLICATIONをsendBroadcastする
     * Intent_Extra
     *   REQUEST_ID
     *   PACKAGE_NAME
     *   WEB_APP_NAME
     *   RESOURCE_ID
     *   REGISTER_ROOT_PATH
     *
     * @param context context
     * @param intent intent
     */
    public synchronized void installWebApplication(Context context, Intent intent) {
        // getStringExtra returns null when the extra is absent; the null is forwarded as it is,
        // not replaced with a default.
        String reqId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        String webAppName = intent.getStringExtra(INTENT_EXTRA_KEY_WEB_APP_NAME);
        // A missing RESOURCE_ID reads as -1, and that -1 is forwarded, so the server sees the key
        // present with value -1 rather than absent.
        int resourceId = intent.getIntExtra(INTENT_EXTRA_KEY_RESOURCE_ID, -1);
        // A missing flag becomes false, so a caller that omits it asks for no root-path
        // registration.
        boolean registerRootPath = intent.getBooleanExtra(INTENT_EXTRA_KEY_REGISTER_ROOT_PATH, false);
        Log.d(TAG, PREFIX + "installWebApplication"
            + " reqId:" + reqId
            + ", package:" + packageName
            + ", webApp:" + webAppName
            + ", resourceId:" + resourceId
            + ", registerRootPath:" + registerRootPath);

        // A fresh Intent is built rather than the incoming one being re-sent, so only the five
        // listed extras reach the server; any other extras are dropped.
        Intent sendIntent = new Intent(INTENT_ACTION_REQ_INSTALL_WEB_APPLICATION);
        sendIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, reqId);
        sendIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        sendIntent.putExtra(INTENT_EXTRA_KEY_WEB_APP_NAME, webAppName);
        sendIntent.putExtra(INTENT_EXTRA_KEY_RESOURCE_ID, resourceId);
        sendIntent.putExtra(INTENT_EXTRA_KEY_REGISTER_ROOT_PATH, registerRootPath);
        // No permission argument here, unlike the response methods, so any receiver whose filter
        // matches the action gets it. sendBroadcast is asynchronous, and this method returns
        // before any receiver has run.
        context.sendBroadcast(sendIntent);
        // Logged only after the send call returns.
        Log.i(TAG, PREFIX + "sendBroadcast:" + INTENT_ACTION_REQ_INSTALL_WEB_APPLICATION);
    }

    /**
     * uninstallWebApplication
     * サーバー(Companion)にWebアプリケーションをアンインストールさせる
     *
     * REQ_UNINSTALL_WEB_APPLICATIONをsendBroadcastする
     * Intent_Extra
     *  REQUEST_ID
     *  PACKAGE_NAME
     *  WEB_APP_NAME
     *
     * @param context context
     * @param intent intent
     */
    public synchronized void uninstallWebApplication (Context context, Intent intent) {
        // The same pass-through as install, but only request ID, package name and web-app name are
        // read and forwarded.
        String reqId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        String webAppName = intent.getStringExtra(INTENT_EXTRA_KEY_WEB_APP_NAME);
        Log.d(TAG, PREFIX + "uninstallWebApplication"
                + " reqId:" + reqId
                + ", package:" + packageName
                + ", webApp:" + webAppName);

        // A new Intent again, so nothing beyond these three extras is forwarded.
        Intent sendIntent = new Intent(INTENT_ACTION_REQ_UNINSTALL_WEB_APPLICATION);
        sendIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, reqId);
        sendIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        sendIntent.putExtra(INTENT_EXTRA_KEY_WEB_APP_NAME, webAppName);
        // Sent without a receiver permission, like the other request methods.
        context.sendBroadcast(sendIntent);
        Log.i(TAG, PREFIX + "sendBroadcast:" + INTENT_ACTION_REQ_UNINSTALL_WEB_APPLICATION);
    }

    /**
     * getWebApplicationInfo
     * サーバー(Companion)にインストール済Webアプリケーションの情報をリストで取得する
     *
     * REQ_WEB_APPLICATION_INFOをsendBroadcastする
     * Intent_Extra
     *  REQUEST_ID
     *  PACKAGE_NAME
     *
     * @param context context
     * @param intent intent
     */
    public synchronized void getWebApplicationInfo(Context context, Intent intent) {
        // Only the request ID and package name are needed to ask for the list; no web-app name is
        // read.
        String reqId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        Log.d(TAG, PREFIX + "getWebApplicationInfo"
                + " reqId:" + reqId
                + ", package:" + packageName);

        // The outgoing Intent carries just these two extras.
        Intent sendIntent = new Intent(INTENT_ACTION_REQ_WEB_APPLICATION_INFO);
        sendIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, reqId);
        sendIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        // The list itself comes back later in a separate response broadcast, not from this call.
        context.sendBroadcast(sendIntent);
        Log.i(TAG, PREFIX + "sendBroadcast:" + INTENT_ACTION_REQ_WEB_APPLICATION_INFO);
    }


    // ---------------------------------------------------------------------------------------------
    // from Companion

    /** Intent action (response: resInstallWebApplication) */
    public static final String INTENT_ACTION_RES_INSTALL_WEB_APPLICATION   = "jp.co.velralio.advop.serverservice.SYS_RES_INSTALL_WEB_APPLICATION";
    /** Intent action (response: resUninstallWebApplication) */
    public static final String INTENT_ACTION_RES_UNINSTALL_WEB_APPLICATION = "jp.co.velralio.advop.serverservice.SYS_RES_UNINSTALL_WEB_APPLICATION";
    /** Intent action (response: resGetWebApplication) */
    public static final String INTENT_ACTION_RES_WEB_APPLICATION_INFO      = "jp.co.velralio.advop.serverservice.SYS_RES_WEB_APPLICATION_INFO";

    /** Intent extra key(boolean) : RESULT */
    public static final String INTENT_EXTRA_KEY_RESULT          = "RESULT";
    /** Intent extra key(int) : ERROR_CODE -> ServerService.ERROR_xxx */
    public static final String INTENT_EXTRA_KEY_ERROR_CODE      = "ERROR_CODE";
    /** Intent extra key(ArrayList<String>) : WEB_APP_NAMES */
    public static final String INTENT_EXTRA_KEY_WEB_APP_NAMES   = "WEB_APP_NAMES";

    /**
     * resInstallWebApplication
     * Companionに指示してWebアプリケーションをインストールさせた結果を、呼び出し元に送信する。
     *
     * Intent_Extra
     *  REQUEST_ID
     *  PACKAGE_NAME
     *  RESULT
     *  ERROR_CODE -> ServerService.ERROR_xxx
     *
     * 送信：SdkService.APP_EVENT_PERMISSION
     * @param context context
     * @param intent intent
     */
    public synchronized void resInstallWebApplication(Context context, Intent intent) {
        // Reads the server's answer; request ID and package name are copied back unchanged so the
        // caller can match it to its request.
        String reqId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        // A missing RESULT reads as false, so an answer without one is forwarded as a failure.
        boolean result = intent.getBooleanExtra(INTENT_EXTRA_KEY_RESULT, false);
        // A missing error code becomes -1, and that -1 is forwarded.
        int errorCode = intent.getIntExtra(INTENT_EXTRA_KEY_ERROR_CODE, -1);

        Log.d(TAG, PREFIX + "resInstallWebApplication"
                + " reqId:" + reqId
                + ", package:" + packageName
                + ", result:" + result
                + ", err:" + errorCode);

        // The outgoing action is written inline; it differs from the incoming SYS_RES action by
        // its package prefix, so callers must register this exact string.
        Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.server.SYS_RES_INSTALL_WEB_APPLICATION");
        sendIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, reqId);
        sendIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        sendIntent.putExtra(INTENT_EXTRA_KEY_RESULT, result);
        sendIntent.putExtra(INTENT_EXTRA_KEY_ERROR_CODE, errorCode);
        // The second argument is a receiver permission: only apps holding that permission get the
        // result.
        context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        // The logged action is the same literal that was sent.
        Log.i(TAG, PREFIX + "sendBroadcast:" + "jp.co.velralio.isdk.sdkservice.server.SYS_RES_INSTALL_WEB_APPLICATION");
    }

    /**
     * resUninstallWebApplication
     * Companionに指示してWebアプリケーションをアンインストールさせた結果を、呼び出し元に送信する。
     *
     * Intent_Extra
     *  REQUEST_ID
     *  PACKAGE_NAME
     *  RESULT
     *  ERROR_CODE -> ServerService.ERROR_xxx
     *
     * 送信：SdkService.APP_EVENT_PERMISSION
     * @param context context
     * @param intent intent
     */
    public synchronized void resUninstallWebApplication(Context context, Intent intent) {
        // Mirrors resInstallWebApplication field for field, with the same false and -1 defaults
        // for missing extras.
        String reqId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        boolean result = intent.getBooleanExtra(INTENT_EXTRA_KEY_RESULT, false);
        int errorCode = intent.getIntExtra(INTENT_EXTRA_KEY_ERROR_CODE, -1);

        Log.d(TAG, PREFIX + "resUninstallWebApplication"
                + " reqId:" + reqId
                + ", package:" + packageName
                + ", result:" + result
                + ", err:" + errorCode);

        // Inline outgoing action, separate from the incoming
        // INTENT_ACTION_RES_UNINSTALL_WEB_APPLICATION.
        Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.server.SYS_RES_UNINSTALL_WEB_APPLICATION");
        sendIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, reqId);
        sendIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        sendIntent.putExtra(INTENT_EXTRA_KEY_RESULT, result);
        sendIntent.putExtra(INTENT_EXTRA_KEY_ERROR_CODE, errorCode);
        // Sent with the same permission string as the other response methods.
        context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        Log.i(TAG, PREFIX + "sendBroadcast:" + "jp.co.velralio.isdk.sdkservice.server.SYS_RES_UNINSTALL_WEB_APPLICATION");
    }

    /**
     * resGetWebApplication
     * Companionに指示してインストール済Webアプリケーションの情報を取得させた結果を、呼び出し元に送信する。
     * @param context context
     * @param intent intent
     */
    public synchronized void resGetWebApplication(Context context, Intent intent) {
        // Unlike the other two response methods, this one forwards no RESULT or ERROR_CODE, only
        // the name list.
        String reqId = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_ID);
        String packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGE_NAME);
        // Null when the server sent no list; the null is passed on rather than an empty list.
        ArrayList<String> webAppNames = intent.getStringArrayListExtra(INTENT_EXTRA_KEY_WEB_APP_NAMES);

        // The list is concatenated with its toString, so a missing list logs as "null".
        Log.d(TAG, PREFIX + "resGetWebApplication"
                + " reqId:" + reqId
                + ", package:" + packageName
                + ", webAppNames:" + webAppNames);

        // Inline outgoing action, matching the incoming SYS_RES_WEB_APPLICATION_INFO except for
        // its package prefix.
        Intent sendIntent = new Intent("jp.co.velralio.isdk.sdkservice.server.SYS_RES_WEB_APPLICATION_INFO");
        sendIntent.putExtra(INTENT_EXTRA_KEY_REQUEST_ID, reqId);
        sendIntent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
        sendIntent.putExtra(INTENT_EXTRA_KEY_WEB_APP_NAMES, webAppNames);
        // Restricted by the same permission as the install and uninstall responses.
        context.sendBroadcast(sendIntent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        // The logged string repeats the literal sent above.
        Log.i(TAG, PREFIX + "sendBroadcast:" + "jp.co.velralio.isdk.sdkservice.server.SYS_RES_WEB_APPLICATION_INFO");
    }
}
