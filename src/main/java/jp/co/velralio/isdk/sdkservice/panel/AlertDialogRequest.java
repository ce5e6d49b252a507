/*
 * Immutable request passed to AlertDialog's display and hide, whose display flag picks the switch
 * direction. Each constructor fills a different subset of fields; unset ones stay null or false.
 */
package jp.co.velralio.isdk.sdkservice.panel;

public class AlertDialogRequest {

	private boolean display = false;
	private boolean isUpdate = false;
	private String packageName = null;
	private String state = null;
	private String stateReason = null;
	private String appType = null;
	private String activityName = null;
	/**
	 * Boxed so null means not given; only the seven-argument constructor sets it.
	 */
	private Boolean forceChange = null;

	
	/**
	 * The only constructor that sets activityName, which the return to the app needs to build its
	 * intent.
	 */
	public AlertDialogRequest(boolean display,String packageName, String activityName)
	{
		this.display = display;
		this.packageName = packageName;
		this.activityName = activityName;
	}

	public AlertDialogRequest(boolean display, String packageName,
			String state, String stateReason, String appType, boolean isUpdate)
	{
		this.display = display;
		this.packageName = packageName;
		this.state = state;
		this.stateReason = stateReason;
		this.appType = appType;
		this.isUpdate = isUpdate;
	}

	public AlertDialogRequest(boolean display, String packageName,
			String state, String stateReason, String appType, boolean isUpdate, Boolean forceChange)
	{
		this.display = display;
		this.packageName = packageName;
		this.state = state;
		this.stateReason = stateReason;
		this.appType = appType;
		this.isUpdate = isUpdate;
		this.forceChange = forceChange;
	}

	public boolean isDisplay ()
	{
		return this.display;
	}
	
	public String getPackageName ()
	{
		return this.packageName;
	}
	
	public String getState ()
	{
		return this.state;
	}
	
	public String getStateReason ()
	{
		return this.stateReason;
	}

	public String getAppType ()
	{
		return this.appType;
	}

	public String getActivityName ()
	{
		return this.activityName;
	}

	public Boolean getForceChange ()
	{ return this.forceChange; }
}
