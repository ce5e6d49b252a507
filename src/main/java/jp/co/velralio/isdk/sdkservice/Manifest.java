/*
 * Holds custom permission names as string constants in a nested permission class, so other code
 * can refer to each permission through a field rather than repeating the literal name.
 */
package jp.co.velralio.isdk.sdkservice;

public final class Manifest {
    /**
     * The names come in CMD and EVENT pairs; the APP and RICOH_APP pairs sit under the
     * common.SdkService path, while every CUSTOM pair sits under the auth path.
     */
    public static final class permission {
        public static final String APP_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
        public static final String APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
        public static final String CUSTOM_AUTH_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_CMD_PERMISSION";
        public static final String CUSTOM_AUTH_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_EVENT_PERMISSION";
        public static final String CUSTOM_LOGIC_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_CMD_PERMISSION";
        public static final String CUSTOM_LOGIC_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION";
        public static final String CUSTOM_TRACKING_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";
        public static final String CUSTOM_TRACKING_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";
        public static final String CUSTOM_UI_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
        public static final String CUSTOM_UI_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
        /**
         * This pair follows the APP pair's common.SdkService path, not the auth path used by the
         * CUSTOM pairs just above it.
         */
        public static final String RICOH_APP_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";
        public static final String RICOH_APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";
    }
}
