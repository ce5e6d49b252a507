/*
 * Process-wide holder of one package name. CustomAuthKindAskStartBroadcastReceiver writes it
 * before sending its query, and any code can read it through getInstance.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

public class AuthCustomManager {
	private static final String PREFIX = "CTA:ACM:";
	private static final String TAG    = "SdkServ";

	// 監視対象のカスタム認証アプリケーションのパッケージ名
	private String authCustomAppPackage;

	private static final AuthCustomManager instance;

	static {
		instance = new AuthCustomManager();
	}

	private AuthCustomManager() {
	}

	/**
	* AuthCustomManager.
	* @return instance.
	*/
	public static AuthCustomManager getInstance() {
		return instance;
	}

	/**
	 * 監視対象のカスタム認証アプリケーションのパッケージ名を設定する
	 * <p>
	 * @param packageName パッケージ名.
	 */
	public void setAuthCustomAppPackage(String packageName) {
		// Starts as null and each call overwrites it, null included.
		authCustomAppPackage = packageName;
	}

	/**
	 * 設定されている監視対象のカスタム認証アプリケーションのパッケージ名を取得する
	 * <p>
	 * @return パッケージ名
	 */
	public String getAuthCustomAppPackage() {
		return authCustomAppPackage;
	}
}
