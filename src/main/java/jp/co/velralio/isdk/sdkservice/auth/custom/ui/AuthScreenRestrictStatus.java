/*
 * Holds three boolean flags for a screen-restriction status: whether it has been received, whether
 * use is restricted, and whether the one-shot authentication sheet is restricted. All start false,
 * change only through their setters and are not checked against each other.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.ui;

public class AuthScreenRestrictStatus {

	private static final String PREFIX = "CUI:SRS:";
	private boolean isInit = false;						// 受信済みかどうか
	private boolean isRestrict = false;					// 利用制限する or しない
	private boolean isOneshotAuthScreenRestrict = false;// ワンショット認証シートで制限する or しない

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean isRestrict() {
		return isRestrict;
	}

	public void setRestrict(boolean isDisplay) {
		this.isRestrict = isDisplay;
	}

	public boolean isOneshotAuthScreenRestrict() {
		return isOneshotAuthScreenRestrict;
	}

	public void setOneshotAuthScreenRestrict(boolean isOneshotAuthScreenRestrict) {
		this.isOneshotAuthScreenRestrict = isOneshotAuthScreenRestrict;
	}
}
