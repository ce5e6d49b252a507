package jp.co.velralio.isdk.sdkservice.panel;

import android.content.Context;

/**
 * Callback for the result of a specialty display state query.
 */
public interface GetSpecialtyDispStateResultNotifier {

    /**
     * Notifies the result of the specialty display state query.
     *
     * @param context
     * @param result
     */
    public void notifyResult(Context context, boolean result);
}
