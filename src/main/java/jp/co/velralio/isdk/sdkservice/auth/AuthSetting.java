package jp.co.velralio.isdk.sdkservice.auth;

/**
 * Holds which authentication features are enabled. Each flag starts false and stays false until a
 * setter or setAuthSetting changes it.
 */
public class AuthSetting {

	/** ログ表示時のプレフィックス */
	private static final String PREFIX = "ATH:SET:"; //$NON-NLS-1$

	/** 初期化完了フラグ */
	private boolean isInit = false;

	/** 認証機能有効／無効情報 */
	private boolean isUserAuth = false;				//USER_AUTH
	/**
	 * The trailing names pair each flag with its bit constant below. setAuthSetting relies on this
	 * pairing.
	 */
	private boolean isMachineAdminAuth = false;		//MACHINE_ADMIN
	private boolean isUserAdminAuth = false;		//USER_ADMIN
	private boolean isDocumentAdminAuth = false;	//DOCUMENT_ADMIN
	private boolean isNetworkAdminAuth = false;		//NETWORK_ADMIN
	
	
	/**
	 * 初期化完了フラグを取得します。
	 * @return 初期化完了フラグ
	 */
	public boolean isInit() {
		return isInit;
	}
	
	/**
	 * 初期化完了フラグを設定します。
	 * @param isInit 初期化完了フラグ
	 */
	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}
	
	/**
	 * 認証機能有効／無効情報を設定します。
	 * @param isUserAuth ユーザ認証
	 */
	public void setUserAuth(boolean isUserAuth) {
		this.isUserAuth = isUserAuth;
	}
	
	/**
	 * 認証機能有効／無効情報を取得します。
	 * @return ユーザ認証
	 */
	public boolean isUserAuth() {
		return isUserAuth;
	}
	
	/**
	 * 認証機能有効／無効情報を取得します。
	 * @return 機械管理者モード
	 */
	public boolean isMachineAdminAuth() {
		return isMachineAdminAuth;
	}
	
	/**
	 * 認証機能有効／無効情報を設定します。
	 * @param isMachineAdminAuth 機械管理者モード
	 */
	public void setMachineAdminAuth(boolean isMachineAdminAuth) {
		this.isMachineAdminAuth = isMachineAdminAuth;
	}
	
	/**
	 * 認証機能有効／無効情報を取得します。
	 * @return ユーザ管理者モード
	 */
	public boolean isUserAdminAuth() {
		return isUserAdminAuth;
	}
	
	/**
	 * 認証機能有効／無効情報を設定します。
	 * @param isUserAdminAuth ユーザ管理者モード
	 */
	public void setUserAdminAuth(boolean isUserAdminAuth) {
		this.isUserAdminAuth = isUserAdminAuth;
	}	
	
	/**
	 * 認証機能有効／無効情報を取得します。
	 * @return ドキュメント管理者モード
	 */
	public boolean isDocumentAdminAuth() {
		return isDocumentAdminAuth;
	}
	
	/**
	 * 認証機能有効／無効情報を設定します。
	 * @param isDocumentAdminAuth ドキュメント管理者モード
	 */
	public void setDocumentAdminAuth(boolean isDocumentAdminAuth) {
		this.isDocumentAdminAuth = isDocumentAdminAuth;
	}

	/**
	 * 認証機能有効／無効情報を取得します。
	 * @return ネットワーク管理者モード
	 */
	public boolean isNetworkAdminAuth() {
		return isNetworkAdminAuth;
	}
	
	/**
	 * 認証機能有効／無効情報を設定します。
	 * @param isNetworkAdminAuth ネットワーク管理者モード
	 */
	public void setNetworkAdminAuth(boolean isNetworkAdminAuth) {
		this.isNetworkAdminAuth = isNetworkAdminAuth;
	}

	/**
	 * These bits describe the system-function setting. A set bit means the feature is enabled.
	 * Bits above 0x10 are ignored.
	 */
	private static final int BIT_MACHINE_ADMIN	= 0x01;
	private static final int BIT_USER_ADMIN		= 0x02;
	private static final int BIT_DOCUMENT_ADMIN	= 0x04;
	private static final int BIT_NETWORK_ADMIN	= 0x08;
	private static final int BIT_USER			= 0x10;

	/**
	 * getLimitFuncSys(システム系機能の設定) のデータを保持します。
	 * @param limitFuncSys 
	 */
	public void setAuthSetting(int limitFuncSys) {
		// All five flags are overwritten together, so earlier single-flag setter calls are lost.
		// Example: 0x11 gives machine admin and user auth true and the other three false.
		isMachineAdminAuth = (limitFuncSys & BIT_MACHINE_ADMIN) == BIT_MACHINE_ADMIN;
		isUserAdminAuth = (limitFuncSys & BIT_USER_ADMIN) == BIT_USER_ADMIN;
		isDocumentAdminAuth = (limitFuncSys & BIT_DOCUMENT_ADMIN) == BIT_DOCUMENT_ADMIN;
		isNetworkAdminAuth = (limitFuncSys & BIT_NETWORK_ADMIN) == BIT_NETWORK_ADMIN;
		isUserAuth = (limitFuncSys & BIT_USER) == BIT_USER;
	}
}
