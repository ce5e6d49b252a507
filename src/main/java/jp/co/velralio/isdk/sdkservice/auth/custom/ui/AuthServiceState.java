/*
 * Holds one snapshot of authentication service state: device state, trigger, error code, logged-in
 * user, one permission string per device function, a per-application permission map, and
 * per-color-mode boolean maps for copier and printer. Static converters turn restriction values,
 * which name what is blocked, into permission values, which name what is allowed; each string and
 * color-mode converter maps null or unrecognised input to the most restrictive result. The
 * instance never calls the converters, so a caller converts and then sets a permission string and
 * its matching map separately, and nothing here keeps them in sync.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.ui;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthServiceState {

	@SuppressWarnings("unused")
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "CUI:ASS:";

	public static final String VALUE_STATE_SP_LOGIN = "sp_login";
	public static final String VALUE_STATE_RESTRICT_LOGIN = "login_restrict";

	public static final String VALUE_PERMISSION_AUTO_COLOR = "autocolor";
	/**
	 * Each KEY_ constant reuses a value string, so color-mode map keys are exactly the names
	 * fullcolor, autocolor, twocolor, singlecolor and monochro.
	 */
	private static final String KEY_AUTOCOLOR = VALUE_PERMISSION_AUTO_COLOR;
	public static final String VALUE_PERMISSION_TWO_COLOR = "twocolor";
	private static final String KEY_TWOCOLOR = VALUE_PERMISSION_TWO_COLOR;
	public static final String VALUE_PERMISSION_SINGLE_COLOR = "singlecolor";
	private static final String KEY_SINGLECOLOR = VALUE_PERMISSION_SINGLE_COLOR;
	public static final String VALUE_PERMISSION_MONOCHRO = "monochro";
	private static final String KEY_MONOCHRO = VALUE_PERMISSION_MONOCHRO;
	/**
	 * Permission all means every function is allowed, whereas the restriction all below, with the
	 * same text, means every function is blocked; none is reversed the same way, so check which
	 * vocabulary a value belongs to before comparing.
	 */
	public static final String VALUE_PERMISSION_ALL = "all";
	public static final String VALUE_PERMISSION_NONE = "none";

	public static final String VALUE_RESTRICTED_FUNC_ALL = "all";
	/**
	 * color exists only as a restriction value: the printer converters accept it, while
	 * convertRestrictedFucnToPermission and the copier converters treat it as unknown and return
	 * the most restrictive result.
	 */
	public static final String VALUE_RESTRICTED_FUNC_COLOR = "color";
	public static final String VALUE_RESTRICTED_FUNC_FULL_COLOR = "fullcolor";
	public static final String VALUE_RESTRICTED_FUNC_AUTO_COLOR = "autocolor";
	public static final String VALUE_RESTRICTED_FUNC_TWO_COLOR = "twocolor";
	public static final String VALUE_RESTRICTED_FUNC_SINGLE_COLOR = "singlecolor";
	public static final String VALUE_RESTRICTED_FUNC_NONE = "none";

	/**
	 * Takes its text from the restriction constants because the permission constants define no
	 * fullcolor value.
	 */
	private static final String KEY_FULLCOLOR = VALUE_RESTRICTED_FUNC_FULL_COLOR;

	private boolean isInit = false;										// 受信済みかどうか
	private String state = null;										// 装置状態(sp_login は login_restrict に置き換えて保持)
	private String trigger = null;
	private String errorCode = null;
	private String userID = null;
	private String userName = null;
	private String copierPermission = null;								// コピー権限(none / all / monochro / singlecolor / twocolor / autocolor)
	private String documentServerPermission = null;
	private String faxPermission = null;
	private String scannerPermission = null;
	private String printerPermission = null;							// プリンター権限(none / all / monochro / twocolor)
	private String browserPermission = null;
	private String machineAdminPermission = null;
	private String userAdminPermission = null;
	private String documentAdminPermission = null;
	private String networkAdminPermission = null;
	private String certificateUesrPermission = null;
	private String supervisorPermission = null;
	private String supplicantTerm = null;
	private String supplicantDevice = null;
	private String supplicantRequestApplicaton = null;
	private String logoutFailedReason = null;
	/**
	 * Null until setSdkjApplicationPermissions is called; convertSdkjRestrictionToPermission
	 * produces maps whose values are only all or none.
	 */
	private HashMap<String, String> sdkjApplicationPermissions = null;
	private HashMap<String, Boolean> copierColorModePermission = null;	// fullcolor/autocolor/twocolor/singlecolor/monochro を true(使用可) / false(使用不可)に変換したもの
	private HashMap<String, Boolean> printerColorModePermission = null;	// fullcolor/twocolor/monochro を true(使用可) / false(使用不可)に変換したもの

	/**
	 * 初期化済みかどうかの結果を取得します。
	 * 
	 * @return 受信済みの場合はtrue、未受信の場合はfalse
	 */
	public boolean isInit() {
		return isInit;
	}

	/**
	 * 受信済みかどうかを設定します。
	 * 
	 * @param isInit 受信済みの場合はtrue、未受信の場合はfalse
	 */
	public void setInit(boolean isInit) {
		// Only this setter changes the flag; it neither clears nor checks the other fields, so
		// setting false leaves earlier values in place.
		this.isInit = isInit;
	}

	/**
	 * 装置状態を取得します。
	 * 
	 * @return 設定された装置状態。sp_login は login_restrict として取得されます。
	 */
	public String getState() {
		return state;
	}

	/**
	 * 装置状態を設定します。
	 * 
	 * @param state 装置状態。sp_login を指定した場合は login_restrict として保持します。
	 */
	public void setState(String state) {
		// The comparison runs on the literal, so null stays null and only an exact, case-sensitive
		// sp_login is replaced; any other value, known or not, is stored unchanged.
		this.state = "sp_login".equals(state) ? "login_restrict" : state;
	}

	/**
	 * トリガーを取得します。
	 * 
	 * @return トリガー
	 */
	public String getTrigger() {
		return trigger;
	}

	/**
	 * トリガーを設定します。
	 * 
	 * @param trigger トリガー
	 */
	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	/**
	 * Authスコープでエラーが発生した場合に、エラー情報を取得します。
	 * 
	 * @return エラーがあった場合はERROR_XXX、なければnullが返されます。
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Authスコープでエラーが発生した場合に、エラー情報を設定します。
	 * 
	 * @param errorCode エラーがあった場合はERROR_XXX、なければnullを設定します。
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 現在ログインしているユーザーIDを取得します。
	 * 
	 * @return ログインしている場合ユーザーIDが返されます。ログインしていない場合はnullが取得されます。
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * ユーザーIDを設定します。
	 * 
	 * @param userID ログインしている場合ユーザーIDを設定します。ログインしていない場合はnullを設定します。
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * 現在ログインしているユーザー名を取得します。
	 * 
	 * @return ログインしている場合ユーザー名が返されます。ログインしていない場合はnullが取得されます。
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * ユーザー名を設定します。
	 * 
	 * @param userName ログインしている場合ユーザー名を設定します。ログインしていない場合はnullを設定します。
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * コピー権限情報を取得します。
	 * 
	 * @return none / all / monochro / singlecolor / twocolor / autocolor のいずれかの権限が取得されます。
	 */
	public String getCopierPermission() {
		return copierPermission;
	}

	/**
	 * コピー権限を設定します。
	 * 
	 * @param copierPermission none / all / monochro / singlecolor / twocolor / autocolor のいずれかの権限を設定します。
	 */
	public void setCopierPermission(String copierPermission) {
		this.copierPermission = copierPermission;
	}

	/**
	 * コピーカラーモード毎の権限情報を取得します。
	 * 
	 * @return Key:カラーモード、Value:カラーモードを使用する権限(true:権限あり、false:権限なし)のHashMapが取得されます。キーは以下を定義しています。<br/>
	 *         fullcolor, autocolor, twocolor, singlecolor, monochro
	 * @see jp.co.velralio.isdk.sdkservice.auth.custom.ui.AuthServiceState#getCopierPermission()
	 */
	public HashMap<String, Boolean> getCopierColorModePermission() {
		// Returns the stored map itself, not a copy, so changes made by the caller alter this
		// state; it is null until set and is not recomputed when copierPermission changes.
		return copierColorModePermission;
	}

	/**
	 * コピーカラーモード毎の権限情報を設定します。
	 * 
	 * @param copierCororModePermission Key:カラーモード、Value:カラーモードを使用する権限(true:権限あり、false:権限なし)のHashMap
	 * @see jp.co.velralio.isdk.sdkservice.auth.custom.ui.AuthServiceState#getCopierPermission()
	 */
	public void setCopierColorModePermission(HashMap<String, Boolean> copierCororModePermission) {
		// Keeps the caller's reference; either copier color-mode converter builds a fresh five-key
		// map for this.
		this.copierColorModePermission = copierCororModePermission;
	}

	/**
	 * 文書サーバー権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getDocumentServerPermission() {
		return documentServerPermission;
	}

	/**
	 * 文書サーバー権限を設定します。
	 * 
	 * @param documentServerPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setDocumentServerPermission(String documentServerPermission) {
		this.documentServerPermission = documentServerPermission;
	}

	/**
	 * ファクス権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getFaxPermission() {
		return faxPermission;
	}

	/**
	 * ファクス権限情報を設定します。
	 * 
	 * @param faxPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setFaxPermission(String faxPermission) {
		this.faxPermission = faxPermission;
	}

	/**
	 * スキャナ権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getScannerPermission() {
		return scannerPermission;
	}

	/**
	 * スキャナ権限情報を設定します。
	 * 
	 * @param scannerPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setScannerPermission(String scannerPermission) {
		this.scannerPermission = scannerPermission;
	}

	/**
	 * プリンタ権限を取得します。
	 * 
	 * @return none / all / monochro / twocolor のいずれかの値を取得します。 <br/>
	 *         none : 権限なし <br/>
	 *         all : 権限あり <br/>
	 *         monochro : モノクロのみ権限あり <br/>
	 *         twocolor : 二色とモノクロの権限あり <br/>
	 */
	public String getPrinterPermission() {
		return printerPermission;
	}

	/**
	 * プリンタ権限を設定します。
	 * 
	 * @param printerPermission none / all / monochro / twocolor のいずれかの値を設定します。 <br/>
	 *            none : 権限なし <br/>
	 *            all : 権限あり <br/>
	 *            monochro : モノクロのみ権限あり <br/>
	 *            twocolor : 二色とモノクロの権限あり <br/>
	 */
	public void setPrinterPermission(String printerPermission) {
		this.printerPermission = printerPermission;
	}

	/**
	 * プリンターカラーモード毎の権限情報を取得します。
	 * 
	 * @return Key:カラーモード、Value:カラーモードを使用する権限(true:権限あり、false:権限なし)のHashMap<br>
	 *         fullcolor, twocolor, monochro
	 * @see jp.co.velralio.isdk.sdkservice.auth.custom.ui.AuthServiceState#getPrinterPermission()
	 */
	public HashMap<String, Boolean> getPrinterColorModePermission() {
		// Same sharing as the copier map: the live map is returned, null until set and never
		// derived from printerPermission here.
		return printerColorModePermission;
	}

	/**
	 * プリンターカラーモード毎の権限情報を設定します。
	 * 
	 * @param printerCororModePermission Key:カラーモード、Value:カラーモードを使用する権限(true:権限あり、false:権限なし)のHashMap
	 * @see jp.co.velralio.isdk.sdkservice.auth.custom.ui.AuthServiceState#getPrinterPermission()
	 */
	public void setPrinterColorModePermission(HashMap<String, Boolean> printerCororModePermission) {
		// Stores the reference; a map from the printer converters has no autocolor or singlecolor
		// key.
		this.printerColorModePermission = printerCororModePermission;
	}

	/**
	 * インターネットブラウザ権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getBrowserPermission() {
		return browserPermission;
	}

	/**
	 * インターネットブラウザ権限情報を設定します。
	 * 
	 * @param browserPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setBrowserPermission(String browserPermission) {
		this.browserPermission = browserPermission;
	}

	/**
	 * Machine Administrator権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getMachineAdminPermission() {
		return machineAdminPermission;
	}

	/**
	 * Machine Administrator権限を設定します。
	 * 
	 * @param machineAdminPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setMachineAdminPermission(String machineAdminPermission) {
		this.machineAdminPermission = machineAdminPermission;
	}

	/**
	 * User Administrator権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getUserAdminPermission() {
		return userAdminPermission;
	}

	/**
	 * User Administrator権限を設定します。
	 * 
	 * @param userAdminPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setUserAdminPermission(String userAdminPermission) {
		this.userAdminPermission = userAdminPermission;
	}

	/**
	 * Document Administrator権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getDocumentAdminPermission() {
		return documentAdminPermission;
	}

	/**
	 * Document Administrator権限を設定します。
	 * 
	 * @param documentAdminPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setDocumentAdminPermission(String documentAdminPermission) {
		this.documentAdminPermission = documentAdminPermission;
	}

	/**
	 * Network Administrator権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getNetworkAdminPermission() {
		return networkAdminPermission;
	}

	/**
	 * Network Administrator権限を設定します。
	 * 
	 * @param networkAdminPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setNetworkAdminPermission(String networkAdminPermission) {
		this.networkAdminPermission = networkAdminPermission;
	}

	/**
	 * Certificate User権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getCertificateUesrPermission() {
		return certificateUesrPermission;
	}

	/**
	 * Certificate User権限を設定します。
	 * 
	 * @param certificateUesrPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setCertificateUesrPermission(String certificateUesrPermission) {
		this.certificateUesrPermission = certificateUesrPermission;
	}

	/**
	 * スーパーバイザー権限情報を取得します。
	 * 
	 * @return none / all が取得されます。none は権限なし、all は権限ありを意味しています。
	 */
	public String getSupervisorPermission() {
		return supervisorPermission;
	}

	/**
	 * スーパーバイザー権限を設定します。
	 * 
	 * @param supervisorPermission none / all のいずれかを設定します。none は権限なし、all は権限ありを意味しています。
	 */
	public void setSupervisorPermission(String supervisorPermission) {
		this.supervisorPermission = supervisorPermission;
	}

	/**
	 * 利用期限を取得します。
	 * 
	 * @return 利用期限
	 */
	public String getSupplicantTerm() {
		return supplicantTerm;
	}

	/**
	 * 利用期限を設定します。
	 * 
	 * @param supplicantTerm 利用期限
	 */
	public void setSupplicantTerm(String supplicantTerm) {
		this.supplicantTerm = supplicantTerm;
	}

	/**
	 * 利用できるデバイスを取得します。
	 * 
	 * @return 利用できるデバイス
	 */
	public String getSupplicantDevice() {
		return supplicantDevice;
	}

	/**
	 * 利用できるデバイスを設定します。
	 * 
	 * @param supplicantDevice 利用できるデバイス
	 */
	public void setSupplicantDevice(String supplicantDevice) {
		this.supplicantDevice = supplicantDevice;
	}

	/**
	 * 利用抑制するアプリを取得します。
	 * 
	 * @return 利用抑制するアプリ
	 */
	public String getSupplicantRequestApplicaton() {
		return supplicantRequestApplicaton;
	}

	/**
	 * 利用抑制するアプリを設定します。
	 * 
	 * @param supplicantRequestApplicaton 利用抑制するアプリ
	 */
	public void setSupplicantRequestApplicaton(String supplicantRequestApplicaton) {
		this.supplicantRequestApplicaton = supplicantRequestApplicaton;
	}

	/**
	 * ログアウトの失敗理由を取得します。
	 * 
	 * @return ログアウトの失敗理由
	 */
	public String getLogoutFailedReason() {
		return logoutFailedReason;
	}

	/**
	 * ログアウトの失敗理由を設定します。
	 * 
	 * @param logoutFailedReason ログアウトの失敗理由
	 */
	public void setLogoutFailedReason(String logoutFailedReason) {
		this.logoutFailedReason = logoutFailedReason;
	}

	/**
	 * アプリ毎の権限情報を取得します。
	 * 
	 * @return Key:アプリ名、Value:アプリを使用する権限(none / all)のHashMap
	 */
	public HashMap<String, String> getSdkjApplicationPermissions() {
		// Returns the live map or null; its values are whatever was set and are not checked
		// against none or all.
		return sdkjApplicationPermissions;
	}

	/**
	 * アプリ毎の権限情報を設定します。
	 * 
	 * @param sdkjApplicationPermissions Key:アプリ名、Value:アプリを使用する権限(none / all)のHashMap
	 */
	public void setSdkjApplicationPermissions(HashMap<String, String> sdkjApplicationPermissions) {
		this.sdkjApplicationPermissions = sdkjApplicationPermissions;
	}

	/**
	 * Generic inversion used for per-application entries: only the exact restriction none yields
	 * all, while null, all and anything else yield none. Example: none gives all, color gives
	 * none.
	 */
	public static String convertRestrictedFucnToPermission(String restrictedFunc) {
		String permission;
		// Null is read as fully restricted rather than unrestricted.
		if (restrictedFunc == null) {
			permission = VALUE_PERMISSION_NONE;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_NONE)) {
			permission = VALUE_PERMISSION_ALL;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_ALL)) {
			permission = VALUE_PERMISSION_NONE;
		} else {
			permission = VALUE_PERMISSION_NONE;
		}
		return permission;
	}

	/**
	 * A restricted copier mode blocks itself and every mode above it on the ladder fullcolor,
	 * autocolor, twocolor, singlecolor, monochro, so the permission is the next mode down:
	 * singlecolor gives monochro, twocolor gives singlecolor, autocolor gives twocolor and
	 * fullcolor gives autocolor. Restriction none gives all; all, null and unknown values such as
	 * color give none.
	 */
	public static String convertCopierRestrictedFucnToPermission(String restrictedFunc) {
		String permission;
		if (restrictedFunc == null) {
			permission = VALUE_PERMISSION_NONE;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_ALL)) {
			permission = VALUE_PERMISSION_NONE;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_SINGLE_COLOR)) {
			permission = VALUE_PERMISSION_MONOCHRO;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_TWO_COLOR)) {
			permission = VALUE_PERMISSION_SINGLE_COLOR;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_AUTO_COLOR)) {
			permission = VALUE_PERMISSION_TWO_COLOR;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_FULL_COLOR)) {
			permission = VALUE_PERMISSION_AUTO_COLOR;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_NONE)) {
			permission = VALUE_PERMISSION_ALL;
		} else {
			permission = VALUE_PERMISSION_NONE;
		}
		return permission;
	}

	/**
	 * Only all, monochro and none come out of this method: both color and twocolor collapse to
	 * monochro, restriction none gives all, and all, null or other values give none, so the
	 * twocolor permission is never produced here.
	 */
	public static String convertPrinterRestrictedFucnToPermission(String restrictedFunc) {
		String permission;
		if (restrictedFunc == null) {
			permission = VALUE_PERMISSION_NONE;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_NONE)) {
			permission = VALUE_PERMISSION_ALL;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_COLOR)) {
			permission = VALUE_PERMISSION_MONOCHRO;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_TWO_COLOR)) {
			permission = VALUE_PERMISSION_MONOCHRO;
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_ALL)) {
			permission = VALUE_PERMISSION_NONE;
		} else {
			permission = VALUE_PERMISSION_NONE;
		}
		return permission;
	}

	/**
	 * Builds a new map with the same keys, converting each value through
	 * convertRestrictedFucnToPermission and leaving the input untouched. Example: {A=none, B=all}
	 * becomes {A=all, B=none}; an empty input gives an empty map.
	 */
	public static HashMap<String, String> convertSdkjRestrictionToPermission(
			HashMap<String, String> restrictedSdkjApplication) {

		// Stays null when the input is null, so callers receive null rather than an empty map and
		// must check for it.
		HashMap<String, String> permissionMap = null;
		if (restrictedSdkjApplication != null) {
			permissionMap = new HashMap<String, String>();
			for (Map.Entry<String, String> entry : restrictedSdkjApplication.entrySet()) {
				String productId = entry.getKey();
				String permission = convertRestrictedFucnToPermission(entry.getValue());
				permissionMap.put(productId, permission);

				// Logs one line per entry under the SdkServ tag with PREFIX, so a large map
				// produces as many log lines.
				Log.i("SdkServ", PREFIX + "productId[" + productId + "] permission[" + permission + "]");
			}
		} else {
			Log.i("SdkServ", PREFIX + "restrictedSdkjApplication is null");
		}
		return permissionMap;
	}

	/**
	 * Gives the same map as converting the restriction with
	 * convertCopierRestrictedFucnToPermission and passing the result to
	 * convertCopierPermissionToColorModePermission. Example: autocolor blocks fullcolor and
	 * autocolor, giving fullcolor=false, autocolor=false, twocolor=true, singlecolor=true,
	 * monochro=true. Arguments to createCopierColorModePermission run fullcolor, autocolor,
	 * twocolor, singlecolor, monochro.
	 */
	public static HashMap<String, Boolean> convertCopierRestrictedFucnToColorModePermission(String restrictedFunc) {
		HashMap<String, Boolean> permission;
		if (restrictedFunc == null) {
			permission = createCopierColorModePermission(false, false, false, false, false);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_ALL)) {
			permission = createCopierColorModePermission(false, false, false, false, false);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_SINGLE_COLOR)) {
			permission = createCopierColorModePermission(false, false, false, false, true);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_TWO_COLOR)) {
			permission = createCopierColorModePermission(false, false, false, true, true);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_AUTO_COLOR)) {
			permission = createCopierColorModePermission(false, false, true, true, true);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_FULL_COLOR)) {
			permission = createCopierColorModePermission(false, true, true, true, true);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_NONE)) {
			permission = createCopierColorModePermission(true, true, true, true, true);
		} else {
			permission = createCopierColorModePermission(false, false, false, false, false);
		}
		return permission;
	}

	/**
	 * コピー権限名からカラーモード権限に変換するユーティリティメソッドです。
	 * 
	 * @param copierPermission 変換元のコピー権限名
	 * @return 変換後のカラーモード権限
	 */
	public static HashMap<String, Boolean> convertCopierPermissionToColorModePermission(String copierPermission) {
		// Each step up the permission ladder enables one more mode from the bottom: monochro
		// enables only monochro, singlecolor adds singlecolor, twocolor adds twocolor, autocolor
		// adds autocolor and all adds fullcolor; none, null and unknown strings give all false.
		HashMap<String, Boolean> permission;
		if (copierPermission == null) {
			permission = createCopierColorModePermission(false, false, false, false, false);
		} else if (copierPermission.equals(VALUE_PERMISSION_NONE)) {
			permission = createCopierColorModePermission(false, false, false, false, false);
		} else if (copierPermission.equals(VALUE_PERMISSION_MONOCHRO)) {
			permission = createCopierColorModePermission(false, false, false, false, true);
		} else if (copierPermission.equals(VALUE_PERMISSION_SINGLE_COLOR)) {
			permission = createCopierColorModePermission(false, false, false, true, true);
		} else if (copierPermission.equals(VALUE_PERMISSION_TWO_COLOR)) {
			permission = createCopierColorModePermission(false, false, true, true, true);
		} else if (copierPermission.equals(VALUE_PERMISSION_AUTO_COLOR)) {
			permission = createCopierColorModePermission(false, true, true, true, true);
		} else if (copierPermission.equals(VALUE_PERMISSION_ALL)) {
			permission = createCopierColorModePermission(true, true, true, true, true);
		} else {
			permission = createCopierColorModePermission(false, false, false, false, false);
		}
		return permission;
	}

	/**
	 * コピーのカラーモード別権限を作成するユーティリティメソッドです。
	 * 
	 * @param FullColor フルカラー
	 * @param AutoColor 自動カラー
	 * @param TwoColor 二色
	 * @param SingleColor 単色
	 * @param Monochro モノクロ
	 * @return カラーモード別権限
	 */
	private static HashMap<String, Boolean> createCopierColorModePermission(boolean FullColor, boolean AutoColor, boolean TwoColor, boolean SingleColor, boolean Monochro) {
		// A fresh map is built on every call, so a caller may change its result without affecting
		// other results; it always holds exactly these five keys.
		HashMap<String, Boolean> colorModePermission = new HashMap<String, Boolean>();
		colorModePermission.put(KEY_FULLCOLOR, FullColor);
		colorModePermission.put(KEY_AUTOCOLOR, AutoColor);
		colorModePermission.put(KEY_TWOCOLOR, TwoColor);
		colorModePermission.put(KEY_SINGLECOLOR, SingleColor);
		colorModePermission.put(KEY_MONOCHRO, Monochro);
		return colorModePermission;
	}

	/**
	 * Maps a printer restriction to three flags: twocolor leaves only monochro, color leaves
	 * twocolor and monochro, none allows all three, and all, null or unknown values allow none.
	 */
	public static HashMap<String, Boolean> convertPrinterRestrictedFucnToColorModePermission(String restrictedFunc) {
		HashMap<String, Boolean> permission;

		if (restrictedFunc == null) {
			// nullだと全て使用不可
			permission = createPrinterColorModePermission(false, false, false);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_ALL)) {
			// all=全機能制限
			permission = createPrinterColorModePermission(false, false, false);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_TWO_COLOR)) {
			// モノクロのみ使用可
			permission = createPrinterColorModePermission(false, false, true);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_COLOR)) {
			// カラー制限
			permission = createPrinterColorModePermission(false, true, true);
		} else if (restrictedFunc.equals(VALUE_RESTRICTED_FUNC_NONE)) {
			// noneは制限なし
			permission = createPrinterColorModePermission(true, true, true);
		} else {
			// Restriction values the printer branches do not name, such as autocolor, singlecolor
			// or fullcolor, land here and block all three modes.
			permission = createPrinterColorModePermission(false, false, false);
		}
		return permission;
	}

	/**
	 * プリンタ権限名からカラーモード別権限に変換するユーティリティメソッドです。
	 * 
	 * @param printerPermission 変換元のプリンタ権限名
	 * @return 変換後のカラーモード別権限
	 */
	public static HashMap<String, Boolean> convertPrinterPermissionToColorModePermission(String printerPermission) {
		// Printer ladder: monochro enables monochro, twocolor adds twocolor and all adds
		// fullcolor; copier-only permissions such as autocolor or singlecolor fall to the final
		// branch and give all false.
		HashMap<String, Boolean> permission;
		if (printerPermission == null) {
			permission = createPrinterColorModePermission(false, false, false);
		} else if (printerPermission.equals(VALUE_PERMISSION_NONE)) {
			permission = createPrinterColorModePermission(false, false, false);
		} else if (printerPermission.equals(VALUE_PERMISSION_MONOCHRO)) {
			permission = createPrinterColorModePermission(false, false, true);
		} else if (printerPermission.equals(VALUE_PERMISSION_TWO_COLOR)) {
			permission = createPrinterColorModePermission(false, true, true);
		} else if (printerPermission.equals(VALUE_PERMISSION_ALL)) {
			permission = createPrinterColorModePermission(true, true, true);
		} else {
			permission = createPrinterColorModePermission(false, false, false);
		}
		return permission;
	}

	/**
	 * プリンタのカラーモード別権限を作成するユーティリティメソッドです。
	 * 
	 * @param FullColor フルカラー
	 * @param TwoColor 二色
	 * @param Monochro モノクロ
	 * @return カラーモード別権限
	 */
	private static HashMap<String, Boolean> createPrinterColorModePermission(boolean FullColor, boolean TwoColor, boolean Monochro) {
		// The printer map holds only fullcolor, twocolor and monochro, so get for autocolor or
		// singlecolor returns null, and unboxing that null Boolean to boolean throws
		// NullPointerException.
		HashMap<String, Boolean> printerModePermission = new HashMap<String, Boolean>();
		printerModePermission.put(KEY_FULLCOLOR, FullColor);
		printerModePermission.put(KEY_TWOCOLOR, TwoColor);
		printerModePermission.put(KEY_MONOCHRO, Monochro);
		return printerModePermission;
	}
}
