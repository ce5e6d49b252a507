/*
 * Holds per-function enable flags for copier, document server, fax, scanner, printer and browser,
 * along with two maps: one of copier colour types and one of SDK application package names. The
 * copier colour map can be supplied ready-made, or it can be decoded from an int bitmask. In that
 * bitmask a set bit means enabled, which is the opposite of the int setters in AuthState. The
 * static convertLimitFunc turns a limit value into an enabled flag in the same sense.
 */
package jp.co.velralio.isdk.sdkservice.auth;

import java.util.HashMap;

public class AuthSettingDetail {

	/** ログ表示時のプレフィックス */
	private static final String PREFIX = "ATH:DTL:"; //$NON-NLS-1$
	
	/** コピー機アプリ */	
	private boolean isCopierAuth = false;
	
	/**
	 * Stays null until one of the setCopierColorAuth overloads runs, so callers of the getter must
	 * allow for null.
	 */
	private HashMap<String,Boolean> copierColorAuth = null;
	
	/**
	 * These keys are written only by the int overload of setCopierColorAuth; the map overload
	 * stores whatever keys the caller supplies.
	 */
	private static final String KEY_AUTOCOLOR = "autocolor";
	private static final String KEY_FULLCOLOR = "fullcolor";
	private static final String KEY_TWOCOLOR = "twocolor";
	private static final String KEY_SINGLECOLOR = "singlecolor";
	private static final String KEY_MONOCHRO = "monochro";
	
	/** ドキュメントサーバー機能アプリ */	
	private boolean isDocumentServerAuth = false;
	
	/** ファクス機能アプリ */	
	private boolean isFaxAuth = false;
	
	/** スキャナ機能アプリ */	
	private boolean isScannerAuth = false;
	
	/** プリンタ機能アプリ */	
	private boolean isPrinterAuth = false;
	
	/** ウェブブラウザ機能アプリ */	
	private boolean isBrowserAuth = false;
	
	/** SDKアプリ */	
	private HashMap<String,Boolean> sdkjApplicationAuth = null;

	/**
	 * コピー機能アプリの利用有効情報を取得します。
	 * @return 利用有効情報 (true:有効、false:無効)
	 */
	public boolean isCopierAuth() {
		return isCopierAuth;
	}
	/**
	 * コピー機能アプリの利用有効情報を設定します。
	 * @param isCopierAuth 利用有効情報 (true:有効、false:無効)
	 */
	public void setCopierAuth(boolean isCopierAuth) {
		this.isCopierAuth = isCopierAuth;
	}

	/**
	 * コピー機能カラー種別毎の利用有効情報を取得します。
	 * autocolor：自動カラー、fullcolor：フルカラー、twocolor：2色カラー、singlecolor：単色カラー、monochro：モノクロ
	 * @return 利用有効情報 (key:autocolor,fullcolor,twocolor,singlecolor,monochro、value:true=有効、false=無効)
	 */
	public HashMap<String, Boolean> getCopierColorAuth() {
		return copierColorAuth;
	}
	/**
	 * Stores the caller's map reference as given, with no key check; null is accepted and the
	 * getter then returns null.
	 */
	public void setCopierColorAuth(HashMap<String, Boolean> copierColorAuth) {
		this.copierColorAuth = copierColorAuth;
	}
	
	/**
	 * Always builds a fresh map holding all five keys and replaces any earlier map instead of
	 * merging into it. For example, 0x19 (0x10|0x08|0x01) gives autocolor, fullcolor and monochro
	 * true, and twocolor and singlecolor false. Bits above 0x10 are ignored.
	 */
	public void setCopierColorAuth(int copierColorAuth) {
		HashMap<String,Boolean> copierColor = new HashMap<String,Boolean>();
		copierColor.put(KEY_AUTOCOLOR, (copierColorAuth & BIT_AUTOCOLOR) == BIT_AUTOCOLOR);
		copierColor.put(KEY_FULLCOLOR, (copierColorAuth & BIT_FULLCOLOR) == BIT_FULLCOLOR);
		copierColor.put(KEY_TWOCOLOR, (copierColorAuth & BIT_TWOCOLOR) == BIT_TWOCOLOR);
		copierColor.put(KEY_SINGLECOLOR, (copierColorAuth & BIT_SINGLECOLOR) == BIT_SINGLECOLOR);
		copierColor.put(KEY_MONOCHRO, (copierColorAuth & BIT_MONOCHRO) == BIT_MONOCHRO);
		this.copierColorAuth = copierColor;
	}
	
	/**
	 * ドキュメントサーバー機能アプリの利用有効情報を取得します。
	 * @return isDocumentServerAuth 利用有効情報 (true:有効、false:無効)
	 */
	public boolean isDocumentServerAuth() {
		return isDocumentServerAuth;
	}
	/**
	 * ドキュメントサーバー機能アプリの利用有効情報を設定します。
	 * @param isDocumentServerAuth 利用有効情報 (true:有効、false:無効)
	 */
	public void setDocumentServerAuth(boolean isDocumentServerAuth) {
		this.isDocumentServerAuth = isDocumentServerAuth;
	}

	/**
	 * ファクス機能アプリの利用有効情報を取得します。
	 * @return isFaxAuth 利用有効情報 (true:有効、false:無効)
	 */
	public boolean isFaxAuth() {
		return isFaxAuth;
	}
	/**
	 * ファクス機能アプリの利用有効情報を設定します。
	 * @param isFaxAuth 利用有効情報 (true:有効、false:無効)
	 */
	public void setFaxAuth(boolean isFaxAuth) {
		this.isFaxAuth = isFaxAuth;
	}
	
	/**
	 * スキャナ機能アプリの利用有効情報を取得します。
	 * @return isScannerAuth 利用有効情報 (true:有効、false:無効)
	 */
	public boolean isScannerAuth() {
		return isScannerAuth;
	}
	/**
	 * スキャナ機能アプリの利用有効情報を設定します。
	 * @param isScannerAuth 利用有効情報 (true:有効、false:無効)
	 */
	public void setScannerAuth(boolean isScannerAuth) {
		this.isScannerAuth = isScannerAuth;
	}
	
	/**
	 * プリンタ機能アプリの利用有効情報を取得します。
	 * @return isPrinterAuth 利用有効情報 (true:有効、false:無効)
	 */
	public boolean isPrinterAuth() {
		return isPrinterAuth;
	}
	/**
	 * プリンタ機能アプリの利用有効情報を設定します。
	 * @param isPrinterAuth 利用有効情報 (true:有効、false:無効)
	 */
	public void setPrinterAuth(boolean isPrinterAuth) {
		this.isPrinterAuth = isPrinterAuth;
	}
	
	/**
	 * ウェブブラウザ機能アプリの利用有効情報を取得します。
	 * @return isBrowserAuth 利用有効情報 (true:有効、false:無効)
	 */
	public boolean isBrowserAuth() {
		return isBrowserAuth;
	}
	/**
	 * ウェブブラウザ機能アプリの利用有効情報を設定します。
	 * @param isBrowserAuth 利用有効情報 (true:有効、false:無効)
	 */
	public void setBrowserAuth(boolean isBrowserAuth) {
		this.isBrowserAuth = isBrowserAuth;
	}

	/**
	 * SDKアプリの利用有効情報を取得します。
	 * @return sdkjApplicationAuth 利用有効情報のマップ (key:アプリパッケージ名、value:利用有効情報)
	 */
	public HashMap<String, Boolean> getSdkjApplicationAuth() {
		// Returns the stored reference itself, so a change a caller makes to the map is visible
		// here too.
		return sdkjApplicationAuth;
	}
	
	/**
	 * SDKアプリの利用有効情報を設定します。
	 * @param sdkjApplicationAuth 利用有効情報のマップ (key:アプリパッケージ名、value:利用有効情報)
	 */
	public void setSdkjApplicationAuth(HashMap<String, Boolean> sdkjApplicationAuth) {
		// Keeps the caller's map by reference; null is allowed.
		this.sdkjApplicationAuth = sdkjApplicationAuth;
	}
	
	/**
	 * Bit values run from monochro in the lowest bit up to autocolor at 0x10, and only
	 * setCopierColorAuth(int) reads them.
	 */
	private static final int BIT_MONOCHRO	= 0x01;
	private static final int BIT_SINGLECOLOR= 0x02;
	private static final int BIT_TWOCOLOR	= 0x04;
	private static final int BIT_FULLCOLOR	= 0x08;
	private static final int BIT_AUTOCOLOR	= 0x10;
	
	/**
	 * LimitFunc(指定機能使用制限)の値に応じて機能の有効／無効を判断します。(getAuthSettingDetail用)
	 * @param limitFunc 
	 * @return 有効／無効
	 */
	public static boolean convertLimitFunc(int limitFunc) {
		// Any non-zero value counts as enabled, negatives included; for example, 0 gives false and
		// 2 gives true. AuthState.convertLimitFunc returns the reverse, true only for 0.
		return limitFunc != 0;
	}
}
