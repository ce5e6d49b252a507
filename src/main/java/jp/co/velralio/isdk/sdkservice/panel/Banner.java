/*
 * Relays a package's message lines to a banner display as a broadcast. The shared instance comes
 * from getInstance, and sendMessage puts the package name and the string list into an
 * UPDATE_APP_MESSAGE intent.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * Banner.java<br>
 * <br>
 * メッセージバナーを管理するクラスです。<br>
 */
public class Banner {

    /** TAG */
    private static final String TAG = "SdkServ";

    /** PREFIX */
    private static final String PREFIX = "PNL:BNR:";

    // broadcast intent
    private static final String INTENT_ACTION_UPDATE_APP_MESSAGE = "jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE";

    // intent extra
    private static final String INTENT_EXTRA_KEY_UPDATE_APP_MESSAGE_PACKAGE_NAME = "package_name";
    private static final String INTENT_EXTRA_KEY_UPDATE_APP_MESSAGE_MESSAGE = "message";

    /** インテントアクション：バナー情報通知 メッセージ */
    public static final String BANNER_MESSAGE = "jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE";

    // 取得用キー (bundle get key)

    /**
     * インテントエクストラキー： エラーメッセージ
     */
    public static final String INTENT_EXTRA_KEY_BANNER_MESSAGE_ERR_MESSAGE = "ERR_MESSAGE";

    /**
     * インテントエクストラキー： パッケージ名
     */
    public static final String INTENT_EXTRA_KEY_BANNER_MESSAGE_PACKAGE_NAME = "PACKAGE_NAME";

    // singleton instance
    private static Banner instance = new Banner();

    public static Banner getInstance() {
        return instance;
    }

    /**
     * Passes packageName and message through as given, with no checks; a null list is put into the
     * intent as null.
     */
    public void sendMessage(final Context context,
                            final String packageName,
                            final ArrayList<String> message) {
        Intent broadcastIntent_updateMessage = new Intent(INTENT_ACTION_UPDATE_APP_MESSAGE);
        broadcastIntent_updateMessage.putExtra(INTENT_EXTRA_KEY_UPDATE_APP_MESSAGE_PACKAGE_NAME, packageName);
        broadcastIntent_updateMessage.putStringArrayListExtra(INTENT_EXTRA_KEY_UPDATE_APP_MESSAGE_MESSAGE, message);

        context.sendBroadcast(broadcastIntent_updateMessage);
        // Logged after the broadcast is sent and gives only the package, not the message lines.
        Log.i(TAG, PREFIX + "sendBroadcast UPDATE_APP_MESSAGE package[" + packageName + "]");
    }

}
