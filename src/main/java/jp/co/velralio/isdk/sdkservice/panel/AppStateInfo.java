/*
 * Holds one app's error state and turns it into a JSON string. Either constructor fills the
 * fields; toJsonString writes five keys always and three more only for smart apps, returning null
 * if serialization fails.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateInfo {
	
	private static final String PREFIX = "PNL:ASI:";
	private static final String TAG = "SdkServ";

	/**
	 * Defaults that match the field initializers below.
	 */
	static final int STAT_DEFAULT = -1;
	static final int APP_TYPE_DEFAULT = -1;
	static final int ERR_TYPE_DEFAULT = -1;
	static final int ERR_APL_TYPE_DEFAULT = 0;

	private static final String ERR_APL_PACKAGE = "err_apl_package";
	private static final String ERR_APL_ACTIVITY = "err_apl_activity";
	private static final String ERR_FUNC = "err_func";
	private static final String ERR_STAT = "err_stat";
	private static final String ERR_MESSAGE = "err_message";
	private static final String ERR_MESSAGE2 = "err_message2";
	private static final String ERR_TYPE = "err_type";
	private static final String ERR_APL_TYPE = "err_apl_type";

	private String packageName = null;
	private String activityName = null;
	private int stat = -1;
	private String errorMessage = null;
	private String errorMessage2 = "";
	private int appType = -1;
	private int errType = -1;
	private int errAplType = 0;


	/**
	 * Leaves errorMessage2, errType and errAplType at their initial values, so those keys keep
	 * their defaults in smart app output.
	 */
	public AppStateInfo (String packageName, String activityName, int stat,String errorMessage, int appType )
	{
		this.packageName = packageName;
		this.activityName = activityName;
		this.stat = stat;
		this.errorMessage = errorMessage;
		this.appType = appType;
	}
	
	public AppStateInfo (String packageName, String activityName, int stat,String errorMessage, String errorMessage2 , int appType, int errType, int errAplType)
	{
		this.packageName = packageName;
		this.activityName = activityName;
		this.stat = stat;
		this.errorMessage = errorMessage;
		this.errorMessage2 = errorMessage2;
		this.appType = appType;
		this.errType = errType;
		this.errAplType = errAplType;
	}


	String getPackageName ()
	{
		return this.packageName;
	}
	
	String getActivityName ()
	{
		return this.activityName;
	}
	
	int getState ()
	{
		return this.stat;
	}
	
	String getErrorMessage ()
	{
		return this.errorMessage;
	}
	
	String getErrorMessage2 ()
	{
		return this.errorMessage2;
	}
	
	int getAppType ()
	{
		return this.appType;
	}
	
	int getErrType (){
		return this.errType;
	}
		
	int getErrAplType() {
		return this.errAplType;
	}
	
	/**
	 *  converting AppState to json
	 *  
	 *  @return application state json, or null on failure
	 */
	public String toJsonString(boolean isSmartApps)
	{
		// org.json removes a key whose value is null, so a null package, activity or message
		// leaves that key out of the output.
		JSONObject jsonObject = new JSONObject();
		String str = null;
		
		try {
			jsonObject.put(ERR_APL_PACKAGE, this.packageName);
			jsonObject.put(ERR_APL_ACTIVITY, this.activityName);
			// The app type is written under the function key.
			jsonObject.put(ERR_FUNC, this.appType);
			jsonObject.put(ERR_STAT, this.stat);
			jsonObject.put(ERR_MESSAGE, this.errorMessage);
			
			// The second message, error type and error app type are written only when isSmartApps
			// is true.
			if ( isSmartApps ){
				jsonObject.put(ERR_MESSAGE2, this.errorMessage2);
				jsonObject.put(ERR_TYPE, this.errType);
				jsonObject.put(ERR_APL_TYPE, this.errAplType);
			}
					
			str = jsonObject.toString();

		} catch (JSONException e) {
			Log.w(TAG, PREFIX + e.toString());
		}
		// Null only when a put threw and was logged.
		return str;
	}
}
