package jp.co.velralio.isdk.sdkservice.auth;

import android.util.Log;

/**
 * Login state machine. It starts in INIT and changes only through sendTrigger. Triggers with no
 * transition from the current state are silently ignored.
 */
public class AuthStateMachine {
	
	/** ログ表示時のプレフィックス */
	private static final String PREFIX = "ATH:SMC:"; //$NON-NLS-1$
	private final static String TAG = "SdkServ";
	
	/**
	* 契機イベント
	*/
	public enum Trigger {
		/** ログインＯＫ */
		LOGIN_SUCCEEDED,
		
		/** ログインＮＧ */
		LOGIN_FAILED,
		
		/** ログアウトＯＫ */
		LOGOUT_SUCCEEDED,
		
		/** ログアウトＮＧ */
		LOGOUT_FAILED,
		
		/** ログアウト問い合わせ - インテント渡し - ＯＫ回答 */
		LOGOUT_ASK_ANS_OK,
		
		/** ログアウト問い合わせ - インテント渡し - ＮＧ回答 */
		LOGOUT_ASK_ANS_NG
	}
	
	/**
	* 状態
	 */
	public enum State {
		/** 未ログイン  */
		INIT,
		
		/** ログイン  */
		LOGIN,
		
		/** ログアウト問合せ中（OK回答） */
		LOGOUT_ASK_ANS_OK,
		
		/** ログアウト問合せ中（NG回答） */
		LOGOUT_ASK_ANS_NG,
		
		/** ログアウト */
		LOGOUT
	}
	/**
	 * A fresh instance is always INIT. LogoutLockControl allows locking only while this is LOGIN.
	 */
	private State state = State.INIT;
	
	public AuthStateMachine() {
		
	}
	
	public State getState(){
		return this.state;
	}
	
	/**
	 * 契機イベントを通知する
	 * @param trigger 契機イベント
	 */
	public void sendTrigger(Trigger trigger) {
		
		// パラメータチェック
		if (trigger == null) {
			// A null trigger is logged and dropped, so state never changes on null.
			Log.w(TAG, PREFIX + "AuthStateMachine#sendTrigger trigger is null");
			return;
		}
	
		// 現在の状態毎に契機イベントを処理し、必要なら次状態に遷移する
		// 対応する遷移の無い契機イベントは無視する
		switch (state) {
		// 未ログインの場合
		case INIT:
			// From INIT, LOGOUT_SUCCEEDED goes straight to LOGOUT without passing through LOGIN.
			handleTriggerOnStInit(trigger);
			break;
		// ログインの場合
		case LOGIN:
			handleTriggerOnStLogin(trigger);
			break;
		// ログアウト問合せ中（OK回答）の場合
		case LOGOUT_ASK_ANS_OK:
			handleTriggerOnStLogoutAskAnsOk(trigger);
			break;
		// ログアウト問合せ中（NG回答）の場合
		case LOGOUT_ASK_ANS_NG:
			handleTriggerOnStLogoutAskAnsNg(trigger);
			break;
		// ログアウトの場合
		case LOGOUT:
			handleTriggerOnStLogout(trigger);
			break;
			
		default:
			// 想定外の状態の場合
			Log.e(TAG, PREFIX + "AuthStateMachine#sendTrigger state:unknown");
			break;
		}
	}
	
	/**
	 * 未ログインのときに契機イベントを通知する
	 * @param trigger 契機イベント 
	 */
	private void handleTriggerOnStInit(Trigger trigger) {
		// LOGIN_FAILED matches no case in any handler, so it never changes state.
		switch (trigger) {
		
		// ログイン成功の場合
		case LOGIN_SUCCEEDED:
			transitionState(State.LOGIN);
			break;
			
		// ログアウト成功の場合
		case LOGOUT_SUCCEEDED:
			transitionState(State.LOGOUT);
			break;
		
		default:
			break;
		}
	}

	/**
	 * ログインのときに契機イベントを通知する
	 * @param trigger　契機イベント
	 */
	private void handleTriggerOnStLogin(Trigger trigger) {
		switch (trigger) {
		
		// ログアウト成功の場合
		case LOGOUT_SUCCEEDED:
			transitionState(State.LOGOUT);
			break;
			
		//交番アプリにログアウト可否の問い合わせ ＯＫの場合
		case LOGOUT_ASK_ANS_OK:
			// Both answer states only leave on LOGOUT_SUCCEEDED (to LOGOUT) or LOGOUT_FAILED (back
			// to LOGIN). A second answer trigger is ignored.
			transitionState(State.LOGOUT_ASK_ANS_OK);
			break;
			
		//交番アプリにログアウト可否の問い合わせ ＮＧの場合
		case LOGOUT_ASK_ANS_NG:
			transitionState(State.LOGOUT_ASK_ANS_NG);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * ログアウト問合せ中（OK回答）のときに契機イベントを通知する
	 * @param trigger　契機イベント
	 */
	private void handleTriggerOnStLogoutAskAnsOk(Trigger trigger) {
		switch (trigger) {
		
		// ログアウト成功の場合
		case LOGOUT_SUCCEEDED:
			transitionState(State.LOGOUT);
			break;
			
		//ログアウト失敗の場合
		case LOGOUT_FAILED:
			transitionState(State.LOGIN);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * ログアウト問合せ中（NG回答）のときに契機イベントを通知する
	 * @param trigger　契機イベント
	 */
	private void handleTriggerOnStLogoutAskAnsNg(Trigger trigger) {
		switch (trigger) {
		
		// ログアウト成功の場合
		case LOGOUT_SUCCEEDED:
			transitionState(State.LOGOUT);
			break;
			
		//ログアウト失敗の場合
		case LOGOUT_FAILED:
			transitionState(State.LOGIN);
			break;
			
		default:
			break;
		}
		

	}

	/**
	 * ログアウトのときに契機イベントを通知する
	 * @param trigger　契機イベント
	 */
	private void handleTriggerOnStLogout(Trigger trigger) {
		// From LOGOUT, only a new successful login moves on. It goes to LOGIN, not INIT.
		switch (trigger) {
		
		// ログイン成功の場合
		case LOGIN_SUCCEEDED:
			transitionState(State.LOGIN);
			break;
			
		default:
			break;
		}
	}	
	

	/**
	 * 状態の遷移をログ出力し、次状態に遷移する
	 * @param next 次状態
	 */
	private void transitionState(State next){
	
		// Every transition is logged with both states, including one to the same state.
		Log.i(TAG, PREFIX + "previous:" + state + " next:" + next);
		state = next;
	}
}
