package jp.co.velralio.isdk.sdkservice.auth;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Current login state and per-function availability. In the int setters below, a set bit means the
 * function is unavailable.
 */
public class AuthState {

	/** ログ表示時のプレフィックス */
	private static final String PREFIX = "ATH:STT:"; //$NON-NLS-1$
	
	/** 初期化完了フラグ */
	private boolean isInit = false;
	
	/** デバイスログイン／ログアウト情報 */
	private boolean loginStatus = false;
	
	/** 外部ログイン／ログアウト情報 */
	private boolean sdkjExternalLoginStatus = false;
	
	/** アウトプットログイン等に引き渡すユーザID */
	private String userId = null;
	
	/** アウトプットログイン等に引き渡すユーザ名 */
	private String userName = null;
	
	/** コピー機能の利用可否情報 */
	private boolean isCopierAvailable = false;
	
	/** ドキュメントサーバー機能の利用有効情報 */	
	private boolean isDocumentServerAvailable = false;
		
	/** スキャナ機能の利用可否情報 */
	private boolean isScannerAvailable = false;
	
	/** プリンタ機能の利用可否情報 */
	private boolean isPrinterAvailable = false;
	
	/** FAX機能の利用可否情報 */
	private boolean isFaxAvailable = false;
	
	/** ブラウザ機能の利用可否情報 */
	private boolean isBrowserAvailable = false;
	
	/** SDKアプリの利用想定情報 */
	private HashMap<String,Boolean> sdkjApplicationAvailabilities = null;
	
	/** 機能の利用可否リスト */
	private ArrayList<String> disableAppList = new ArrayList<String>();

	/** 管理者設定情報 */
	private String machineAdminPermission = null;
	/**
	 * These hold "all" or "none" when filled through convertPermission. They stay null until set.
	 */
	private String userAdminPermission = null;
	private String documentAdminPermission = null;
	private String networkAdminPermission = null;
	private String certificateUserPermission = null;
	private String supervisorPermission = null;

	/** サービスモード設定情報 */
	private String servicePermission = null;
	
	/** コピー機のカラー種別毎の利用有効情報 */
	private HashMap<String,Boolean> copierColorAvailabilities = null;
	/** プリンタのカラー種別毎の利用有効情報 */
	private HashMap<String,Boolean> printerColorAvailabilities = null;
	private static final String KEY_AUTOCOLOR = "autocolor";
	private static final String KEY_FULLCOLOR = "fullcolor";
	private static final String KEY_TWOCOLOR = "twocolor";
	private static final String KEY_SINGLECOLOR = "singlecolor";
	private static final String KEY_MONOCHRO = "monochro";
	
	/**
	 * Shares its log tag with the other auth classes. PREFIX identifies this class in the log.
	 */
	private final static String TAG = "SdkServ";
	
	/**
	 * コピー機能の利用可否情報を取得します。
	 * @return true:有効、false:無効
	 */
	public boolean isCopierAvailable() {
		return isCopierAvailable;
	}
	
	/**
	 * コピー機能の利用可否情報を設定します。
	 * @param isCopierAvailable true:有効、false:無効
	 */
	public void setCopierAvailable(boolean isCopierAvailable) {
		this.isCopierAvailable = isCopierAvailable;
	}

	/**
	 * ドキュメントサーバー機能の利用有効情報を取得します。
	 * @return isDocumentServerAvailable true:有効、false:無効
	 */
	public boolean isDocumentServerAvailable() {
		return isDocumentServerAvailable;
	}
	
	/**
	 * ドキュメントサーバー機能の利用有効情報を設定します。
	 * @param isDocumentServerAvailable true:有効、false:無効
	 */
	public void setDocumentServerAvailable(boolean isDocumentServerAvailable) {
		this.isDocumentServerAvailable = isDocumentServerAvailable;
	}	
	
	/**
	 * スキャナ機能の利用可否情報を取得します。
	 * @return  true:有効、false:無効
	 */
	public boolean isScannerAvailable() {
		return isScannerAvailable;
	}
	
	/**
	 * スキャナ機能の利用可否情報を設定します。
	 * @param isScannerAvailable true:有効、false:無効
	 */
	public void setScannerAvailable(boolean isScannerAvailable) {
		this.isScannerAvailable = isScannerAvailable;
	}
	
	/**
	 * プリンタ機能の利用可否情報を取得します。
	 * @return  true:有効、false:無効
	 */
	public boolean isPrinterAvailable() {
		return isPrinterAvailable;
	}
	
	/**
	 * プリンタ機能の利用可否情報を設定します。
	 * @param isPrinterAvailable true:有効、false:無効
	 */
	public void setPrinterAvailable(boolean isPrinterAvailable) {
		this.isPrinterAvailable = isPrinterAvailable;
	}
	
	/**
	 * ファクス機能の利用可否情報を取得します。
	 * @return  true:有効、false:無効
	 */
	public boolean isFaxAvailable() {
		return isFaxAvailable;
	}
	
	/**
	 * ファクス機能の利用可否情報を設定します。
	 * @param isFaxAvailable true:有効、false:無効
	 */
	public void setFaxAvailable(boolean isFaxAvailable) {
		this.isFaxAvailable = isFaxAvailable;
	}
	
	
	/**
	 * ブラウザ機能の利用可否情報を取得します。
	 * @return  true:有効、false:無効
	 */
	public boolean isBrowserAvailable() {
		return isBrowserAvailable;
	}
	
	/**
	 * ブラウザ機能の利用可否情報を設定します。
	 * @param isBrowserAvailable true:有効、false:無効
	 */
	public void setBrowserAvailable(boolean isBrowserAvailable) {
		this.isBrowserAvailable = isBrowserAvailable;
	}
	
	
	/**
	 * 機械管理者権限情報を取得します。
	 * @return 機械管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public String getMachineAdminPermission() {
		return machineAdminPermission;
	}

	/**
	 * 機械管理者権限情報を設定します。
	 * @param machineAdminPermission 機械管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public void setMachineAdminPermission(String machineAdminPermission) {
		this.machineAdminPermission = machineAdminPermission;
	}

	/**
	 * ユーザ管理者権限情報を取得します。
	 * @return ユーザ管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public String getUserAdminPermission() {
		return userAdminPermission;
	}

	/**
	 * ユーザ管理者権限情報を設定します。
	 * @param userAdminPermission ユーザ管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public void setUserAdminPermission(String userAdminPermission) {
		this.userAdminPermission = userAdminPermission;
	}

	/**
	 * ドキュメント管理者権限情報を取得します。
	 * @return ドキュメント管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public String getDocumentAdminPermission() {
		return documentAdminPermission;
	}

	/**
	 * ドキュメント管理者権限情報を設定します。
	 * @param documentAdminPermission ドキュメント管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public void setDocumentAdminPermission(String documentAdminPermission) {
		this.documentAdminPermission = documentAdminPermission;
	}

	/**
	 * ネットワーク管理者権限情報を取得します。
	 * @return ネットワーク管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public String getNetworkAdminPermission() {
		return networkAdminPermission;
	}

	/**
	 * ネットワーク管理者権限情報を設定します。
	 * @param networkAdminPermission ネットワーク管理者権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public void setNetworkAdminPermission(String networkAdminPermission) {
		this.networkAdminPermission = networkAdminPermission;
	}

	/**
	 * 証明書ユーザ権限情報を取得します。
	 * @return 証明書ユーザ権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public String getCertificateUserPermission() {
		return certificateUserPermission;
	}

	/**
	 * 証明書ユーザ権限情報を設定します。
	 * @param certificateUserPermission 証明書ユーザ権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public void setCertificateUserPermission(String certificateUserPermission) {
		this.certificateUserPermission = certificateUserPermission;
	}

	/**
	 * スーパーバイザ権限情報を取得します。
	 * @return スーパーバイザ権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public String getSupervisorPermission() {
		return supervisorPermission;
	}

	/**
	 * スーパーバイザ権限情報を設定します。
	 * @param supervisorPermission スーパーバイザ権限情報
	 	* all ：全権限
	 	* none：権限無し
	 */
	public void setSupervisorPermission(String supervisorPermission) {
		this.supervisorPermission = supervisorPermission;
	}
	
	/**
	 * デバイスのログイン情報を取得します。
	 * @return デバイスログイン／ログアウト情報
	 */
	public boolean getLoginStatus(){
		return loginStatus;
	}

	/**
	 * デバイスのログイン情報を設定します。
	 * @param loginStatus デバイスログイン／ログアウト情報
	 */
	public void setLoginStatus(boolean loginStatus){
		
		this.loginStatus = loginStatus;
	}
	
	/**
	 * 外部ログイン情報を取得します。
	 * @return 外部ログイン／ログアウト情報
	 */
	public boolean getSdkjExternalLoginStatus(){
		 return sdkjExternalLoginStatus;
	}

	/**
	 * 外部ログイン情報を設定します。
	 * @param sdkjExternalLoginStatus 外部ログイン／ログアウト情報
	 */
	public void setSdkjExternalLoginStatus(boolean sdkjExternalLoginStatus){
		// Logs only when the value actually changes. The value is stored either way.
		if (this.sdkjExternalLoginStatus != sdkjExternalLoginStatus) {
			if (sdkjExternalLoginStatus) {
				//外部ログイン時
				Log.d(TAG, PREFIX + "EQ_LOGOUT->EQ_LOGIN");
			} else {
				//外部ログアウト時
				Log.d(TAG, PREFIX + "EQ_LOGIN->EQ_LOGOUT");
			}
		}
		this.sdkjExternalLoginStatus = sdkjExternalLoginStatus;
	}

	/**
	 * アウトプットログイン等に引き渡すユーザIDを取得します。
	 * <BR>ログイン状態管理時に引き渡す値を取得します。
	 * @return userId ユーザID(デバイスログイン時のみ可)<br> 。null：ユーザIDなし。
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * アウトプットログイン等に引き渡すユーザIDを設定します。
	 * @param userId ユーザID(デバイスログイン時のみ可)<br> 。null：ユーザIDなし。
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
		
	/**
	 * アウトプットログイン等に引き渡すユーザ名を取得します。
	 * <BR>認証ユーザのユーザ名を取得します。
	 * @return userName ユーザ名(デバイスログイン時のみ可)<br>
	 * 。null：ユーザ名なし。
	 */
	public String getUserName() {
		return userName;
	}


	/**
	 * アウトプットログイン等に引き渡すユーザ名を設定します。
	 * @param userName ユーザ名(デバイスログイン時のみ可)<br>
	 * 。null：ユーザ名なし。
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * 初期化完了フラグを設定します。
	 */
	public void setInit(boolean isInit){
		this.isInit = isInit;
	}

	/**
	 * 初期化完了フラグを取得します。
	 * @return 初期化完了フラグ
	 */
	public boolean isInit(){
		return isInit;
	}
	
	/**
	 * AccessPermission情報を"all"｢"権限あり"｣または"none"｢"権限なし"｣に変換します。(getAuthState用)
	 * @param permission boolean型の権限有効／無効情報
	 * @return  String型の権限有効／無効情報
	 */
	public static String convertPermission(boolean permission) {
		// Only two outputs are possible. Any consumer comparing against other strings will never
		// match.
		return permission ? "all" : "none";
	}
	
	/**
	 * LimitFunc(指定機能使用制限)の値に応じて機能の有効／無効を判断します。(getAuthState用)
	 * @param limitFunc 
	 * @return 有効／無効
	 */
	public static boolean convertLimitFunc(int limitFunc) {
		// Zero means no restriction, so the function is available. This is the inverse of
		// AuthSettingDetail.convertLimitFunc.
		return limitFunc == 0;
	}
	
	/**
	 * サービス機能利用有効可否情報を設定します。
	 */
	public void setServicePermission(String servicePermission){
		this.servicePermission = servicePermission;
	}

	/**
	 * サービス機能利用有効可否情報を取得します。
	 */
	public String getServicePermission(){
		return servicePermission;
	}
	
	/**
	 * SDKアプリの利用可否を取得します。
	 * @return sdkjApplicationAvailabilities 利用可否情報のマップ (key:アプリパッケージ名、value:利用可否情報)
	 */
	public HashMap<String, Boolean> getSdkjApplicationAvailabilities() {
		return sdkjApplicationAvailabilities;
	}
	
	/**
	 * SDKアプリの利用可否を設定します。
	 * @param sdkjApplicationAvailabilities 利用可否情報のマップ (key:アプリパッケージ名、value:利用可否情報)
	 */
	public void setSdkjApplicationAvailabilities(HashMap<String, Boolean> sdkjApplicationAvailabilities) {
		this.sdkjApplicationAvailabilities = sdkjApplicationAvailabilities;
	}
	
	/**
	 * 機能の利用可否リストを取得します。
	 * @return セットされたリストを返します
	 */
	public ArrayList<String> getDisableAppList(){
		return disableAppList;
	}
	
	/**
	 * 機能の利用可否リストを設定します。
	 */
	public void setDisableAppList(ArrayList<String> disableAppList){
		// null is replaced by an empty list, so getDisableAppList never returns null. A non-null
		// list is kept by reference, not copied.
		this.disableAppList = (disableAppList == null) ? new ArrayList<String>() : disableAppList;
	}

	/**
	 * コピー機のカラー種別毎の利用有効情報を取得します。
	 * autocolor：自動カラー、fullcolor：フルカラー、twocolor：2色カラー、singlecolor：単色カラー、monochro：モノクロ
	 * @return 利用有効情報 (key:autocolor,fullcolor,twocolor,singlecolor,monochro、value:true=有効、false=無効)
	 */
	public HashMap<String, Boolean> getCopierColorAvailabilities() {
		return copierColorAvailabilities;
	}
	
	/**
	 * コピー機のカラー種別毎の利用有効情報を設定します。
	 * autocolor：自動カラー、fullcolor：フルカラー、twocolor：2色カラー、singlecolor：単色カラー、monochro：モノクロ
	 * @param copierColorAvailabilities 利用有効情報
	 */
	public void setCopierColorAvailabilities(HashMap<String, Boolean> copierColorAvailabilities) {
		this.copierColorAvailabilities = copierColorAvailabilities;
	}
	
	/**
	 * Same bit positions as in AuthSettingDetail, but the sense is inverted: a set bit marks a
	 * color mode as unavailable.
	 */
	private static final int BIT_MONOCHRO	= 0x01;
	private static final int BIT_SINGLECOLOR= 0x02;
	private static final int BIT_TWOCOLOR	= 0x04;
	private static final int BIT_FULLCOLOR	= 0x08;
	private static final int BIT_AUTOCOLOR	= 0x10;
	
	/**
	 * コピー機のカラー種別毎の利用有効情報を設定します。
	 * @param copierColorAvailabilities 利用有効情報ビット値 ビットが立っていたら無効
	 */
	public void setCopierColorAvailabilities(int copierColorAvailabilities) {
		HashMap<String,Boolean> copierColor = new HashMap<String,Boolean>();
		
		// A set bit gives false. Example: 0x05 gives monochro and twocolor false and the other
		// three true. Zero makes every mode available.
		copierColor.put(KEY_AUTOCOLOR, (copierColorAvailabilities & BIT_AUTOCOLOR) != BIT_AUTOCOLOR);
		copierColor.put(KEY_FULLCOLOR, (copierColorAvailabilities & BIT_FULLCOLOR) != BIT_FULLCOLOR);
		copierColor.put(KEY_TWOCOLOR, (copierColorAvailabilities & BIT_TWOCOLOR) != BIT_TWOCOLOR);
		copierColor.put(KEY_SINGLECOLOR, (copierColorAvailabilities & BIT_SINGLECOLOR) != BIT_SINGLECOLOR);
		copierColor.put(KEY_MONOCHRO, (copierColorAvailabilities & BIT_MONOCHRO) != BIT_MONOCHRO);
		this.copierColorAvailabilities = copierColor;
	}
	
	/**
	 * プリンタのカラー種別毎の利用有効情報を取得します。
	 * fullcolor：フルカラー、twocolor：2色カラー、monochro：モノクロ
	 * @return 利用有効情報 (key:fullcolor,twocolor,monochro、value:true=有効、false=無効)
	 */
	public HashMap<String, Boolean> getPrinterColorAvailabilities() {
		return printerColorAvailabilities;
	}
	
	/**
	 * プリンタのカラー種別毎の利用有効情報を設定します。
	 * fullcolor：フルカラー、twocolor：2色カラー、monochro：モノクロ
	 * @param printerColorAvailabilities	各色利用可否
	 */
	public void setPrinterColorAvailabilities(HashMap<String, Boolean> printerColorAvailabilities) {
		this.printerColorAvailabilities = printerColorAvailabilities;
	}
	
	/**
	 * プリンタのカラー種別毎の利用有効情報を設定します。
	 * @param printerColorAvailabilities	各色利用可否 ビットが立っていたら無効
	 */
	public void setPrinterColorAvailabilities(int printerColorAvailabilities) {
		// Only three keys are written. Lookups of autocolor or singlecolor in this map return
		// null.
		HashMap<String,Boolean> printerColor = new HashMap<String,Boolean>();
		
		// Written as a negated equality but means the same as the != form used for the copier.
		// Example: 0x08 gives fullcolor false and the others true.
		printerColor.put(KEY_FULLCOLOR, !((printerColorAvailabilities & BIT_FULLCOLOR) == BIT_FULLCOLOR));
		printerColor.put(KEY_TWOCOLOR, !((printerColorAvailabilities & BIT_TWOCOLOR) == BIT_TWOCOLOR));
		printerColor.put(KEY_MONOCHRO, !((printerColorAvailabilities & BIT_MONOCHRO) == BIT_MONOCHRO));
		this.printerColorAvailabilities = printerColor;
	}

}
