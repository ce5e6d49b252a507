/*
 * Defines the string constants that name broadcast Intent actions and Intent extra keys for a
 * panel service, grouped by feature: panel state, function keys, LEDs, banner, alert dialog,
 * application status, LCD size, language, tone setting, media slots and foreground-app notices.
 * Action strings carry a full package-style prefix, so a receiver's filter must match them
 * character for character. Extra keys are short bare words and are not prefixed, so a key only has
 * meaning alongside the action of the Intent that carries it. Several keys here reuse the same
 * strings as WebApplication's keys, so either class's constant reads the same extra.
 */
package jp.co.velralio.isdk.sdkservice.panel.intent;

/**
 * Intent related constants.
 */
public class Constants {
    /*
     * ---[State]------------------------------------------------------------
     */
    /** Request to get application state */
    public static final String ACTION_REQ_GET_PANEL_STATE = "jp.co.velralio.isdk.sdkservice.panel.REQ_GET_PANEL_STATE";   //!< type:Broadcast
    /** Response to get application state */
    public static final String ACTION_RES_GET_PANEL_STATE = "jp.co.velralio.isdk.sdkservice.panel.RES_GET_PANEL_STATE";   //!< type:Broadcast
    /** State change request */
    public static final String ACTION_REQ_PANEL_STATE_REQUEST = "jp.co.velralio.isdk.sdkservice.panel.REQ_PANEL_STATE_REQUEST"; //!< type:Broadcast
    /** Response to state change */
    public static final String ACTION_RES_PANEL_STATE_REQUEST = "jp.co.velralio.isdk.sdkservice.panel.RES_PANEL_STATE_REQUEST"; //!< type:Broadcast
    /** Panel state change notification for low battery or screen shift */
    public static final String ACTION_PANEL_STATE_RESULT      = "jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT";      //!< type:Broadcast
    /** Lock panel */
    public static final String ACTION_LOCK_PANEL_STATE        = "jp.co.velralio.isdk.sdkservice.panel.LOCK_PANEL_STATE";        //!< type:Broadcast
    /** Unlock panel */
    public static final String ACTION_UNLOCK_PANEL_STATE      = "jp.co.velralio.isdk.sdkservice.panel.UNLOCK_PANEL_STATE";      //!< type:Broadcast

    /**
     * Extra keys for the state actions above; none is prefixed, so the same key could appear under
     * any action that puts it.
     */
    public static final String EXTRA_ACTIVITY_NAME        = "ACTIVITY_NAME"; //!< Activity name
    public static final String EXTRA_REQUEST_CMP          = "REQUEST_CMP";   //!< Request completed(boolean)
    public static final String EXTRA_PANEL_STATE          = "PANEL_STATE";   //!< Panel state
    /**
     * "STATE" is a different key from EXTRA_STAT ("STAT") and EXTRA_STORAGE_STATE, so reading an
     * Intent with the wrong one of these near-identical names finds no extra.
     */
    public static final String EXTRA_APP_STATE            = "STATE";         //!< Change application state
    public static final String EXTRA_APP_STATE_REASON     = "STATE_REASON";  //!< Reason for the state change
    /**
     * Only a key name; whether a forced change skips any check is decided by whoever reads it.
     */
    public static final String EXTRA_FORCE_CHANGE         = "FORCE_CHANGE";  //!< Force change state
    public static final String EXTRA_ERR_TYPE             = "ERR_TYPE";      //!< Error Type(int)
    public static final String EXTRA_ERR_APL_TYPE         = "ERR_APL_TYPE";  //!< Error application type(String)
    /**
     * This key and EXTRA_ERR_MESSAGE2 are distinct strings, so one Intent can carry two separate
     * message texts at once.
     */
    public static final String EXTRA_ERR_MESSAGE          = "ERR_MESSAGE";   //!< Message to display in low battery or screen shift
    public static final String EXTRA_ERR_MESSAGE2         = "ERR_MESSAGE2";  //!< Message to display in low battery or screen shift
    /**
     * Same string as WebApplication.INTENT_EXTRA_KEY_REQUEST_ID, so an extra written with one
     * constant is read back by the other.
     */
    public static final String EXTRA_REQUEST_ID           = "REQUEST_ID";    //!< Request ID

    /*
     * ---[Function Key]------------------------------------------------------------
     */
    /** Register functional key information */
    public static final String ACTION_SET_FUNCTION_KEY_INFO         = "jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_INFO";              //!< type:Broadcast
    /** Get functional key information */
    public static final String ACTION_GET_FUNCTION_KEY_INFO         = "jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_KEY_INFO";              //!< type:Broadcast
    /** Function key information response */
    public static final String ACTION_FUNCTION_KEY_INFO             = "jp.co.velralio.isdk.sdkservice.panel.FUNCTION_KEY_INFO";                  //!< type:Broadcast
    /** Enable/disable functional key */
    public static final String ACTION_SET_FUNCTION_KEY_AVAILABLE    = "jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_AVAILABLE";         //!< type:Broadcast
    /** Setting functional key available response */
    public static final String ACTION_FUNCTION_KEY_AVAILABLE        = "jp.co.velralio.isdk.sdkservice.panel.FUNCTION_KEY_AVAILABLE";             //!< type:Broadcast
    /** Get functional key availability */
    public static final String ACTION_GET_FUNCTION_KEY_AVAILABLE    = "jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_KEY_AVAILABLE";         //!< type:Broadcast
    /**
     * Response to function key registration request
     */
    public static final String ACTION_SET_FUNCTION_KEY_INFO_RESULT  = "jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_INFO_RESULT";       //!< type:Broadcast
    /**
     * Response to function key available enabled/disable request
     */
    public static final String ACTION_SET_FUNCTION_KEY_AVAILABLE_RESULT = "jp.co.velralio.isdk.sdkservice.panel.SET_FUNCTION_KEY_AVAILABLE_RESULT"; //!< type:Broadcast

    /**
     * EXTRA_FUNC_ID ("FUNC_ID") and EXTRA_FUNCTION_KEY_ID ("FUNCTION_KEY_ID") are separate keys; a
     * value put under one is not found under the other.
     */
    public static final String EXTRA_FUNC_ID        = "FUNC_ID";        //!< Function ID (Integer)
    public static final String EXTRA_FUNC_NAME      = "FUNC_NAME";      //!< Function Name (String)
    /**
     * The list keys are distinct from the single-value keys above, so one Intent can carry both an
     * ID and a list of IDs.
     */
    public static final String EXTRA_FUNC_ID_LIST   = "FUNC_ID_LIST";   //!< Function ID list (Integer[])
    public static final String EXTRA_FUNC_NAME_LIST = "FUNC_NAME_LIST"; //!< Function name list (String[])
    public static final String EXTRA_FUNCTION_KEY_ID = "FUNCTION_KEY_ID";  //!< Functional key ID (int)
    /**
     * "ENABLED" is generic and unprefixed; it relies on the function-key actions for its meaning.
     */
    public static final String EXTRA_ENABLED        = "ENABLED";        //!< Functional key available (boolean)
    public static final String EXTRA_FUNCTION_KEY_SUPPORT = "FUNCTION_KEY_SUPPORT"; //!< Functional key compatibility (boolean)
    /**
     * Carries an int, per the tag, separate from the state group's EXTRA_ERR_TYPE.
     */
    public static final String EXTRA_FAIL_REASON          = "FAIL_REASON";          //!< Error Factor (int)

    /*
     * ---[LED Control]------------------------------------------------------------
     */
    /** LED control request */
    public static final String ACTION_LED_WRITE        = "jp.co.velralio.isdk.sdkservice.panel.LED.LED_WRITE";        //!< type:Broadcast
    /** FAX LED request */
    public static final String ACTION_FAX_LED_WRITE    = "jp.co.velralio.isdk.sdkservice.panel.LED.FAX_LED_WRITE";    //!< type:Broadcast

    /** LED number */
    public static final String EXTRA_LED_NO = "LED_NO";

    /*
     * ---[Banner]------------------------------------------------------------
     */
    public static final String ACTION_BANNER_MESSAGE    = "jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE";    //!< type:Broadcast
    /**
     * Declared in the banner group next to ACTION_BANNER_MESSAGE; the key itself is only the bare
     * word "DISPLAY".
     */
    public static final String EXTRA_DISPLAY = "DISPLAY"; //!< Presence or absence of display(boolean)

    /*
     * ---[AlertDialog]------------------------------------------------------------
     */
    public static final String ACTION_DISPLAY_ALERT_DIALOG = "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.DISPLAY_ALERT_DIALOG";
    /**
     * The alert-dialog actions use a longer prefix that includes ".intent.AlertDialog.", unlike
     * the other groups, so a filter built from the shorter prefix would not match them.
     */
    public static final String ACTION_UPDATE_ALERT_DIALOG  = "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.UPDATE_ALERT_DIALOG";
    /**
     * Display, update and hide share one prefix and differ only in the last segment.
     */
    public static final String ACTION_HIDE_ALERT_DIALOG    = "jp.co.velralio.isdk.sdkservice.panel.intent.AlertDialog.HIDE_ALERT_DIALOG";

    /*
     * ---[RequestApplicationStatus]---------------------------------------------------------
     */
    public static final String ACTION_SET_APP_STAT            = "jp.co.velralio.isdk.sdkservice.panel.SET_APP_STAT";
    /**
     * Differs from ACTION_SET_APP_STAT only by the "SMART_" infix, so the two are separate actions
     * to a receiver.
     */
    public static final String ACTION_SET_SMART_APP_STAT      = "jp.co.velralio.isdk.sdkservice.panel.SET_SMART_APP_STAT";
    /**
     * The GET_ prefix tells the request apart from ACTION_FUNCTION_APP_LIST below, which has no
     * prefix.
     */
    public static final String ACTION_GET_FUNCTION_APP_LIST   = "jp.co.velralio.isdk.sdkservice.panel.GET_FUNCTION_APP_LIST";
    public static final String ACTION_FUNCTION_APP_LIST       = "jp.co.velralio.isdk.sdkservice.panel.FUNCTION_APP_LIST";

    /**
     * Bare key "APP_TYPE", distinct from EXTRA_ERR_APL_TYPE ("ERR_APL_TYPE") in the state group.
     */
    public static final String EXTRA_APP_TYPE                 = "APP_TYPE";
    /**
     * Bare key "CTRL_FLAG"; its value type is not fixed here.
     */
    public static final String EXTRA_CTRL_FLAG                = "CTRL_FLAG";

    /*
     * ---[LcdSizeRequest]---------------------------------------------------------
     */
    public static final String EXTRA_LCD_SIZE                 = "LCD_SIZE";
    /**
     * The request and response actions differ only by their REQ_/RES_ segment; EXTRA_LCD_SIZE,
     * declared just above, is the key in this group.
     */
    public static final String ACTION_REQ_LCD_SIZE            = "jp.co.velralio.isdk.sdkservice.panel.REQ_LCD_SIZE";
    /**
     * The response string matches the request string except for its RES_ segment.
     */
    public static final String ACTION_RES_LCD_SIZE            = "jp.co.velralio.isdk.sdkservice.panel.RES_LCD_SIZE";

    /*
     * ---[LanguageChange]---------------------------------------------------------
     */
    // Invoke Language Setting
    public static final String ACTION_OPEN_SELECT_WINDOW           = "jp.co.velralio.isdk.sdkservice.panel.Language.OPEN_SELECT_WINDOW";
    // Language List
    public static final String ACTION_REQ_GET_LANGUAGE_LIST        = "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_LANGUAGE_LIST";
    /**
     * Response to the language-list request above, matched by swapping REQ_ for RES_.
     */
    public static final String ACTION_RES_GET_LANGUAGE_LIST        = "jp.co.velralio.isdk.sdkservice.panel.Language.RES_GET_LANGUAGE_LIST";
    // Switchable Language
    public static final String ACTION_REQ_GET_SWITCHABLE_LANGUAGE_LIST = "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_SWITCHABLE_LANGUAGE_LIST";
    /**
     * Paired with the switchable-language request on the line before it in the same way.
     */
    public static final String ACTION_RES_GET_SWITCHABLE_LANGUAGE_LIST = "jp.co.velralio.isdk.sdkservice.panel.Language.RES_GET_SWITCHABLE_LANGUAGE_LIST";

    // Set the Language
    public static final String ACTION_REQ_CHANGE_LANG_SWITCH_USER_CUSTOMIZE = "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_CHANGE_LANG_SWITCH_USER_CUSTOMIZE";
    /**
     * Response counterpart of the user-customize language request above.
     */
    public static final String ACTION_RES_CHANGE_LANG_SWITCH_USER_CUSTOMIZE = "jp.co.velralio.isdk.sdkservice.panel.Language.RES_CHANGE_LANG_SWITCH_USER_CUSTOMIZE";

    // Language Change
    public static final String ACTION_REQ_SET_LANGUAGE             = "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_SET_LANGUAGE";
    /**
     * Response counterpart of ACTION_REQ_SET_LANGUAGE.
     */
    public static final String ACTION_RES_SET_LANGUAGE             = "jp.co.velralio.isdk.sdkservice.panel.Language.RES_SET_LANGUAGE";
    /**
     * A single language value, as opposed to the two list keys that follow.
     */
    public static final String EXTRA_LANGUAGE = "LANGUAGE";
    public static final String EXTRA_LANGUAGE_LIST = "LANGUAGE_LIST";
    /**
     * Separate key from EXTRA_LANGUAGE_LIST, so one Intent can carry both the full list and the
     * switchable list.
     */
    public static final String EXTRA_SWITCHABLE_LANG_LIST = "SWITCHABLE_LANG_LIST";

    /*
     * ---[PanelSetting]---------------------------------------------------------
     */
    public static final String ACTION_REQ_PANEL_ON_TONE_SETTING    = "jp.co.velralio.isdk.sdkservice.panel.REQ_PANEL_ON_TONE_SETTING";
    /**
     * The tone type goes with ACTION_REQ_PANEL_ON_TONE_SETTING; no response action is declared for
     * it.
     */
    public static final String EXTRA_TONE_TYPE                     = "TONE_TYPE";

    /*
     * ---[MediaSlotRequest]---------------------------------------------------------
     */
    public static final String ACTION_REQ_GET_MEDIA_STATE                = "jp.co.velralio.isdk.sdkservice.panel.REQ_GET_MEDIA_STATE";
    /**
     * Response to the media-state request above, with REQ_ swapped for RES_.
     */
    public static final String ACTION_RES_GET_MEDIA_STATE                = "jp.co.velralio.isdk.sdkservice.panel.RES_GET_MEDIA_STATE";
    public static final String ACTION_REQ_GET_MEDIA_SLOT_SETTING         = "jp.co.velralio.isdk.sdkservice.panel.REQ_GET_MEDIA_SLOT_SETTING";
    /**
     * Response to the slot-setting request above, paired in the same way.
     */
    public static final String ACTION_RES_GET_MEDIA_SLOT_SETTING         = "jp.co.velralio.isdk.sdkservice.panel.RES_GET_MEDIA_SLOT_SETTING";
    /**
     * Mount and unmount are separate actions, not one action carrying a flag.
     */
    public static final String ACTION_MEDIA_MOUNTED                      = "jp.co.velralio.isdk.sdkservice.panel.MEDIA_MOUNTED";
    public static final String ACTION_MEDIA_UNMOUNTED                    = "jp.co.velralio.isdk.sdkservice.panel.MEDIA_UNMOUNTED";

    /**
     * Media-slot extra keys; all are bare words shared by every action in the group.
     */
    public static final String EXTRA_MEDIA_SLOT                      = "MEDIA_SLOT";
    public static final String EXTRA_SETTING                         = "SETTING";
    /**
     * "STAT" here is not the same key as EXTRA_APP_STATE ("STATE").
     */
    public static final String EXTRA_STAT                            = "STAT";
    /**
     * Same string as WebApplication.INTENT_EXTRA_KEY_RESULT, so both classes read and write the
     * same extra under "RESULT".
     */
    public static final String EXTRA_RESULT                          = "RESULT";
    public static final String EXTRA_MOUNT_TARGET                    = "MOUNT_TARGET";
    /**
     * Distinct from EXTRA_STORAGE_STATE and EXTRA_STAT, though all three describe a state.
     */
    public static final String EXTRA_MOUNT_STATE                     = "MOUNT_STATE";
    public static final String EXTRA_SLOT_INFO                       = "SLOT_INFO";
    /**
     * Separate from EXTRA_FILE_PATH, so a media path and a file path can be carried side by side.
     */
    public static final String EXTRA_MEDIA_PATH                      = "MEDIA_PATH";
    public static final String EXTRA_MEDIA_TYPE                      = "MEDIA_TYPE";
    public static final String EXTRA_FILE_PATH                       = "FILE_PATH";
    public static final String EXTRA_STORAGE_STATE                   = "STORAGE_STATE";

    /*
     * ---[Notify the Foreground Application]---------------------------------------------------------
     */
    public static final String ACTION_NOTIFY_FOREGROUND_APP = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP";
    /**
     * A separate action from ACTION_NOTIFY_FOREGROUND_APP, and no response action is declared for
     * this variant, unlike the _RES action that follows.
     */
    public static final String ACTION_NOTIFY_FOREGROUND_APP_ONE_WAY = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_ONE_WAY";
    /**
     * Response action for ACTION_NOTIFY_FOREGROUND_APP.
     */
    public static final String ACTION_NOTIFY_FOREGROUND_APP_RES = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES";
    /**
     * Same string as WebApplication.INTENT_EXTRA_KEY_PACKAGE_NAME, so the package name is read
     * under the same key in both classes.
     */
    public static final String EXTRA_PACKAGE_NAME   = "PACKAGE_NAME";

    /*
     * ---[Notify LCD panel Size]---------------------------------------------------------
     */
    public static final String ACTION_NOTIFY_LCD_SIZE = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_LCD_SIZE";

}
