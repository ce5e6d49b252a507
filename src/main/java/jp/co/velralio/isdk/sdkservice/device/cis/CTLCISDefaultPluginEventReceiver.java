/*
 * Receives IC card events from the connection manager's message receiver and turns each one into
 * an app broadcast. start() registers the single shared instance under a fixed connection key.
 * After that, every message passed to receive() is JSON-decoded into ICCardData, and the card ID
 * bytes go out in a broadcast that only holders of the SDK service app event permission receive.
 */
package jp.co.velralio.isdk.sdkservice.device.cis;

import android.content.Intent;
import android.util.Log;

import jp.co.velralio.isdk.sdkservice.common.SdkService;
import jp.co.velralio.isdk.sdkservice.util.dsdkconnection.DsdkConnectionManager;
import jp.co.velralio.isdk.sdkservice.util.dsdkconnection.MsgListener;

import net.arnx.jsonic.JSON;

public class CTLCISDefaultPluginEventReceiver implements MsgListener{
	
	public static final String CTL_CIS_DEFAULT_PLUGIN_IC_CARD = "jp.co.velralio.isdk.sdkservice.device.CTL_CIS_DEFAULT_PLUGIN_IC_CARD";
	public static final String INTENT_EXTRA_KEY_IC_CARD_ID = "IC_CARD_ID";
	/**
	 * Messages arrive at receive() only if they are routed under this key, so it must match the
	 * key the sender uses.
	 */
	private static final String CONNECTION_KEY = "sdkservice_device_ctl_cis_default_plugin_ic_card";
	private static final String TAG = "SdkServ";
	private static final String PREFIX = "CIS:RCV:";
	private static final CTLCISDefaultPluginEventReceiver INSTANCE = new CTLCISDefaultPluginEventReceiver();

	public static CTLCISDefaultPluginEventReceiver getInstance(){
		return INSTANCE;
	}

	public void start(){
		Log.d(TAG, PREFIX + "start");
		// No events are delivered before this registration, so start() must run before any card
		// event is expected.
		DsdkConnectionManager.getInstance().getMsgReceiver().addListener(CONNECTION_KEY, this);
	}

	@Override
	public void receive(String msg) {
		// ICCardData needs a no-arg constructor and a setter so the decoder can fill icCardId. A
		// message without that field leaves the ID null, and the broadcast then carries a null
		// extra.
		ICCardData iCCardData = JSON.decode(msg, ICCardData.class);
		byte[] cardID = iCCardData.getIcCardId();
		Log.d(TAG, PREFIX + "received ICCardEvent");
		Intent intent = new Intent(CTL_CIS_DEFAULT_PLUGIN_IC_CARD);
		intent.putExtra(INTENT_EXTRA_KEY_IC_CARD_ID, cardID);
		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
		Log.i(TAG, PREFIX + CTL_CIS_DEFAULT_PLUGIN_IC_CARD + " broadcast");
	}

	static class ICCardData {
		private byte[] icCardId;
		
		public byte[] getIcCardId() {
			return icCardId;
		}
		
		public void setIcCardId(byte[] icCardId) {
			this.icCardId = icCardId;
		}
	}
}
