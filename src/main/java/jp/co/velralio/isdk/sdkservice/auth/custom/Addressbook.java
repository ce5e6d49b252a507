/*
 * Turns intents that ask to register or unregister an app, or to create or drop a custom table,
 * into insert or delete calls on an address-book content provider. Every request field is encoded
 * as a query parameter on a content URI. Each public method checks the intent extras on the
 * calling thread and broadcasts a failure at once if a required one is missing. Otherwise it runs
 * the provider call on a new background thread. Each outcome the code catches is reported by one
 * of four private senders as a permission-restricted broadcast carrying RESULT, ERROR_CODE and an
 * optional ERROR_MESSAGE, and the provider and broadcasts are reached through the SdkService
 * singleton.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.security.InvalidParameterException;

import jp.co.velralio.isdk.sdkservice.common.SdkService;

/**
 * アドレス帳カスタマイズクラスです。
 */
public class Addressbook {

	private static final String     PREFIX                = "CTA:ADR:";
	private static final String     TAG                   = "SdkServ";

	/**
	 * ERROR_CODE values sent in results. NONE goes with every provider call that returned,
	 * including a delete that matched nothing. BUSY goes only with IllegalStateException. INVALID
	 * goes with missing extras and every other caught throwable.
	 */
	private static final int        NONE		          =  0;
	private static final int        INVALID		          =  1;
	private static final int        BUSY                  =  2;

	private static final String     PATH_APP              = "app";
	private static final String     PATH_CUSTOM_TABLE     = "customTable";
	/**
	 * Every request URI is built on this base. Registration requests append the app segment and
	 * table requests append the customTable segment, so insert versus delete plus the path selects
	 * one of four operations.
	 */
	private static final Uri        BASE_CONTENT_URI      = Uri.parse("content://jp.co.velralio.isdk.sdkservice.provider.auth.addressbook");
	private static final String     PARAM_PACKAGE_NAME               = "package_name";
	private static final String     PARAM_USING_SYSTEM_ADDRESSBOOK   = "using_system_addressbook";
	private static final String     PARAM_CACHE_MAX                  = "latest_loginuser_cache_maxnum";
	private static final String     PARAM_ADDTIONAL_COLUMN           = "additional_column";
	private static final String     PARAM_TABLE_NAME                 = "table_name";
	private static final String     PARAM_CUSTOM_COLUMN              = "custom_column";
	private static final String     PARAM_UNIQUE_COLUMN              = "unique_column";

	/**
	 * Created eagerly when the class loads. The class keeps no per-request fields: each request's
	 * data lives in final locals captured by its own worker thread.
	 */
	private static Addressbook instance = new Addressbook();

	private Addressbook() {
	}

	public static Addressbook getInstance(){
		return instance;
	}

	public void registerApp(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// With no extras there is no package name to echo, so the failure broadcast carries null
		// for it.
		if ( extras == null ) {
			Log.w(TAG, PREFIX + "extras null");
			sendAppInsertResult(null,		// PACKAGE_NAME
								null,		// URI
								false,		// RESULT
								INVALID,	// ERROR_CODE
								null);		//ERROR_MESSAGE
			return;
		}
		final String packageName = extras.getString("PACKAGE_NAME");
		if (packageName == null) {
			Log.w(TAG, PREFIX + "PACKAGE_NAME null");
			sendAppInsertResult(null,		// PACKAGE_NAME
								null,		// URI
								false,		// RESULT
								INVALID,	// ERROR_CODE
								null);		//ERROR_MESSAGE
			return;
		}
		// The key is checked first because getBoolean and getInt return false and 0 for absent
		// keys. Leaving the boxed value null omits the query parameter entirely instead of sending
		// false or 0.
		Boolean usingSystemAddressbook = null;
		if (extras.containsKey(PARAM_USING_SYSTEM_ADDRESSBOOK)) {
			usingSystemAddressbook = extras.getBoolean(PARAM_USING_SYSTEM_ADDRESSBOOK);
		}
		Integer latestLoginuserCacheMaxnum = null;
		if (extras.containsKey(PARAM_CACHE_MAX)) {
			latestLoginuserCacheMaxnum = extras.getInt(PARAM_CACHE_MAX);
		}
		// Each array element becomes its own repeated additional_column parameter, in array order.
		// A null array adds none, and an empty one adds none either.
		String[] additionalColumns = extras.getStringArray("ADDITIONAL_COLUMNS");
		Uri.Builder builder = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP).appendQueryParameter(PARAM_PACKAGE_NAME, packageName);
		if (usingSystemAddressbook != null) {
			builder = builder.appendQueryParameter(PARAM_USING_SYSTEM_ADDRESSBOOK, usingSystemAddressbook.toString());
		}
		if (latestLoginuserCacheMaxnum != null) {
			builder = builder.appendQueryParameter(PARAM_CACHE_MAX, latestLoginuserCacheMaxnum.toString());
		}
		if (additionalColumns != null) {
			for (String additionalColumn : additionalColumns) {
				builder = builder.appendQueryParameter(PARAM_ADDTIONAL_COLUMN, additionalColumn);
			}
		}
		// Frozen into a final local so the anonymous Runnable can capture it.
		final Uri authUri = builder.build();
		// A fresh thread per request, so results of overlapping requests may be broadcast in any
		// order.
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					// Empty values, because every input already travels in the URI.
					ContentValues values= new ContentValues();
					// RESULT is true whenever insert returns normally, and the returned URI is
					// forwarded as is, even if it is null.
					Uri ret = SdkService.getInstance().getContentResolver().insert(authUri, values);
					sendAppInsertResult(packageName,	// PACKAGE_NAME
										ret,			// URI
										true,			// RESULT
										NONE,			// ERROR_CODE
										null);			//ERROR_MESSAGE
				} catch( InvalidParameterException e ) {
					// InvalidParameterException is a subclass of IllegalArgumentException, so its
					// clause must stay ahead of the broader one. Only this narrower case forwards
					// the exception message.
					Log.w(TAG, PREFIX + e.toString());
					sendAppInsertResult(packageName,	// PACKAGE_NAME
										null,			// URI
										false,			// RESULT
										INVALID,		// ERROR_CODE
										e.getMessage());//ERROR_MESSAGE
				} catch( IllegalArgumentException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppInsertResult(packageName,	// PACKAGE_NAME
										null,			// URI
										false,			// RESULT
										INVALID,		// ERROR_CODE
										null);			//ERROR_MESSAGE
				} catch( IllegalStateException e ) {
					// The only failure reported as BUSY, and it forwards the message.
					Log.w(TAG, PREFIX + e.toString());
					sendAppInsertResult(packageName,	// PACKAGE_NAME
										null,			// URI
										false,			// RESULT
										BUSY,			// ERROR_CODE
										e.getMessage());//ERROR_MESSAGE
				} catch( UnsupportedOperationException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppInsertResult(packageName,	// PACKAGE_NAME
										null,			// URI
										false,			// RESULT
										INVALID,		// ERROR_CODE
										null);			//ERROR_MESSAGE
				} catch( IllegalAccessError e ) {
					// These two Errors are caught as well. Any throwable not listed in these
					// clauses ends the worker thread without a result broadcast.
					Log.w(TAG, PREFIX + e.toString());
					sendAppInsertResult(packageName,	// PACKAGE_NAME
										null,			// URI
										false,			// RESULT
										INVALID,		// ERROR_CODE
										e.getMessage());// ERROR_MESSAGE
				} catch( InternalError e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppInsertResult(packageName,	// PACKAGE_NAME
										null,			// URI
										false,			// RESULT
										INVALID,		// ERROR_CODE
										null);			// ERROR_MESSAGE
				}
			}
		}).start();
		// Logged right after start(), so it may appear before or after the worker's own broadcast
		// log.
		Log.i(TAG, PREFIX + "insert /app Thread start");
	}

	/**
	 * Asks the provider to delete the app entry named by package_name alone. The outcome arrives
	 * later as an UNREGISTER_APP_RESULT broadcast.
	 */
	public void unregisterApp(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if ( extras == null ) {
			Log.w(TAG, PREFIX + "extras null");
			sendAppDeleteResult(null,	// PACKAGE_NAME
								false,	// RESULT
								INVALID,// ERROR_CODE
								null);	// ERROR_MESSAGE
			return;
		}
		final String packageName = extras.getString("PACKAGE_NAME");
		if (packageName == null) {
			Log.w(TAG, PREFIX + "PACKAGE_NAME null");
			sendAppDeleteResult(null,	// PACKAGE_NAME
								false,	// RESULT
								INVALID,// ERROR_CODE
								null);	// ERROR_MESSAGE
			return;
		}
		Uri.Builder builder = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP).appendQueryParameter(PARAM_PACKAGE_NAME, packageName);
		final Uri authUri = builder.build();
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					int ret = SdkService.getInstance().getContentResolver().delete(authUri, null, null);
					// Success means exactly one row was deleted. A count of 0 or 2 yields RESULT
					// false with ERROR_CODE NONE, since the call itself did not fail.
					if (ret == 1)
						sendAppDeleteResult(packageName,	// PACKAGE_NAME
											true,			// RESULT
											NONE,			// ERROR_CODE
											null);			// ERROR_MESSAGE

					else
						sendAppDeleteResult(packageName,	// PACKAGE_NAME
											false,			// RESULT
											NONE,			// ERROR_CODE
											null);			// ERROR_MESSAGE
				} catch( InvalidParameterException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppDeleteResult(packageName,	// PACKAGE_NAME
										false,			// RESULT
										INVALID,		// ERROR_CODE
										e.getMessage());// ERROR_MESSAGE
				} catch( IllegalArgumentException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppDeleteResult(packageName,	// PACKAGE_NAME
										false,			// RESULT
										INVALID,		// ERROR_CODE
										null);			// ERROR_MESSAGE
				} catch( IllegalStateException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppDeleteResult(packageName,	// PACKAGE_NAME
										false,			// RESULT
										BUSY,			// ERROR_CODE
										e.getMessage());// ERROR_MESSAGE
				} catch( UnsupportedOperationException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppDeleteResult(packageName,	// PACKAGE_NAME
										false,			// RESULT
										INVALID,		// ERROR_CODE
										null);			// ERROR_MESSAGE
				} catch( IllegalAccessError e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppDeleteResult(packageName,	// PACKAGE_NAME
										false,			// RESULT
										INVALID,		// ERROR_CODE
										e.getMessage());// ERROR_MESSAGE
				} catch( InternalError e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendAppDeleteResult(packageName,	// PACKAGE_NAME
										false,			// RESULT
										INVALID,		// ERROR_CODE
										null);			// ERROR_MESSAGE
				}
			}
		}).start();
		Log.i(TAG, PREFIX + "delete /app Thread start");
	}

	/**
	 * Creates a custom table for a package. Both PACKAGE_NAME and TABLE_NAME are required. For
	 * example, COLUMNS {a, b} and UNIQUE_COLUMNS {a} give
	 * …/customTable?package_name=p&table_name=t&custom_column=a&custom_column=b&unique_column=a.
	 */
	public void createTable(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if ( extras == null ) {
			Log.w(TAG, PREFIX + "extras null");
			sendCustomInsertResult(null,	// PACKAGE_NAME
								   null,	// TABLE_NAME
								   null,	// URI
								   false,	// RESULT
								   INVALID, // ERROR_CODE
								   null);	// ERROR_MESSAGE
			return;
		}
		final String packageName = extras.getString("PACKAGE_NAME");
		final String tableName = extras.getString("TABLE_NAME");
		// When only one of the two is missing, the failure broadcast still echoes whichever name
		// was present.
		if (packageName == null || tableName == null ) {
			Log.w(TAG, PREFIX + "PACKAGE_NAME or TABLE_NAME null");
			sendCustomInsertResult(packageName,	// PACKAGE_NAME
								   tableName,	// TABLE_NAME
								   null,		// URI
								   false,		// RESULT
								   INVALID,		// ERROR_CODE
								   null);		// ERROR_MESSAGE
			return;
		}
		String[] columns = extras.getStringArray("COLUMNS");
		String[] uniqueColumns = extras.getStringArray("UNIQUE_COLUMNS");
		// Parameters go in a fixed order: package_name, table_name, then each column, then each
		// unique column.
		Uri.Builder builder = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOM_TABLE)
														.appendQueryParameter(PARAM_PACKAGE_NAME, packageName)
														.appendQueryParameter(PARAM_TABLE_NAME, tableName);
		if (columns != null) {
			for (String column : columns) {
				builder = builder.appendQueryParameter(PARAM_CUSTOM_COLUMN, column);
			}
		}

		// A null UNIQUE_COLUMNS array adds no unique_column parameters.
		if (uniqueColumns!=null) {
			for (String uniqueColumn: uniqueColumns) {
				builder = builder.appendQueryParameter(PARAM_UNIQUE_COLUMN, uniqueColumn);
			}
		}

		final Uri authUri = builder.build();
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues values=new ContentValues();
					Uri ret = SdkService.getInstance().getContentResolver().insert(authUri, values);
					sendCustomInsertResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   ret,			// URI
										   true,		// RESULT
										   NONE,		// ERROR_CODE
										   null);		// ERROR_MESSAGE
				} catch( InvalidParameterException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomInsertResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   null,		// URI
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   e.getMessage());//ERROR_MESSAGE
				} catch( IllegalArgumentException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomInsertResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   null,		// URI
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   null);		// ERROR_MESSAGE
				} catch( IllegalStateException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomInsertResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   null,		// URI
										   false,		// RESULT
										   BUSY,		// ERROR_CODE
										   e.getMessage());// ERROR_MESSAGE
				} catch( UnsupportedOperationException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomInsertResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   null,		// URI
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   null);		// ERROR_MESSAGE
				} catch( IllegalAccessError e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomInsertResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   null,		// URI
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   e.getMessage());//ERROR_MESSAGE
				} catch( InternalError e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomInsertResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   null,		// URI
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   null);		// ERROR_MESSAGE
				}
			}
		}).start();
		Log.i(TAG, PREFIX + "insert /customTable Thread start");
	}

	/**
	 * Drops a custom table, identified by package and table name. The outcome arrives as a
	 * DROP_TABLE_RESULT broadcast.
	 */
	public void dropTable(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if ( extras == null ) {
			Log.w(TAG, PREFIX + "extras null");
			sendCustomDeleteResult(null,	// PACKAGE_NAME
								   null,	// TABLE_NAME
								   false,	// RESULT
								   INVALID,	// ERROR_CODE
								   null);	// ERROR_MESSAGE
			return;
		}
		final String packageName = extras.getString("PACKAGE_NAME");
		final String tableName = extras.getString("TABLE_NAME");
		if (packageName == null || tableName == null ) {
			Log.w(TAG, PREFIX + "PACKAGE_NAME null");
			sendCustomDeleteResult(packageName,	// PACKAGE_NAME
								   tableName,	// TABLE_NAME
								   false,		// RESULT
								   INVALID,		// ERROR_CODE
								   null);		// ERROR_MESSAGE
			return;
		}
		Uri.Builder builder = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOM_TABLE)
														.appendQueryParameter(PARAM_PACKAGE_NAME, packageName)
														.appendQueryParameter(PARAM_TABLE_NAME, tableName);
		final Uri authUri = builder.build();
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					int ret = SdkService.getInstance().getContentResolver().delete(authUri, null, null);
					// Unlike unregisterApp, any positive count counts as success. So 3 deleted
					// rows gives RESULT true, and 0 gives false with NONE.
					if ( ret >= 1)
						sendCustomDeleteResult(packageName,	// PACKAGE_NAME
											   tableName,	// TABLE_NAME
											   true,		// RESULT
											   NONE,		// ERROR_CODE
											   null);		// ERROR_MESSAGE
					else
						sendCustomDeleteResult(packageName,	// PACKAGE_NAME
											   tableName,	// TABLE_NAME
											   false,		// RESULT
											   NONE,		// ERROR_CODE
											   null);		// ERROR_MESSAGE
				} catch( InvalidParameterException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomDeleteResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   e.getMessage());// ERROR_MESSAGE
				} catch( IllegalArgumentException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomDeleteResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   null);		// ERROR_MESSAGE
				} catch( IllegalStateException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomDeleteResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   false,		// RESULT
										   BUSY,		// ERROR_CODE
										   e.getMessage());// ERROR_MESSAGE
				} catch( UnsupportedOperationException e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomDeleteResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   null);		// ERROR_MESSAGE
				} catch( IllegalAccessError e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomDeleteResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   e.getMessage());// ERROR_MESSAGE
				} catch( InternalError e ) {
					Log.w(TAG, PREFIX + e.toString());
					sendCustomDeleteResult(packageName,	// PACKAGE_NAME
										   tableName,	// TABLE_NAME
										   false,		// RESULT
										   INVALID,		// ERROR_CODE
										   null);		// ERROR_MESSAGE
				}
			}
		}).start();
		Log.i(TAG, PREFIX + "delete /customTable Thread start");
	}

	/**
	 * Builds the REGISTER_APP_RESULT intent. Null arguments are still put under their keys. It
	 * runs on the caller's thread for validation failures and on the worker thread otherwise, and
	 * only receivers holding CUSTOM_LOGIC_EVENT_PERMISSION get the broadcast.
	 */
	private void sendAppInsertResult(String pName, Uri returnUri, boolean result, int errorCode, String errorMessage) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.REGISTER_APP_RESULT");
		intent.putExtra("PACKAGE_NAME", pName);
		intent.putExtra("URI", returnUri);
		intent.putExtra("RESULT", result);
		intent.putExtra("ERROR_CODE", errorCode);
		intent.putExtra("ERROR_MESSAGE", errorMessage);
		Log.i(TAG, PREFIX + "sendBroadcast:" + intent.getAction() + "," + pName + "," + returnUri+ "," + result+ "," + errorCode+ "," + errorMessage);
		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION");
	}

	/**
	 * Same pattern for UNREGISTER_APP_RESULT, without a URI extra.
	 */
	private void sendAppDeleteResult(String pName, boolean result, int errorCode, String errorMessage) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.UNREGISTER_APP_RESULT");
		intent.putExtra("PACKAGE_NAME", pName);
		intent.putExtra("RESULT", result);
		intent.putExtra("ERROR_CODE", errorCode);
		intent.putExtra("ERROR_MESSAGE", errorMessage);
		Log.i(TAG, PREFIX + "sendBroadcast:" + intent.getAction() + "," + pName + "," + result+ "," + errorCode+ "," + errorMessage);
		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION");
	}

	/**
	 * Same pattern for CREATE_TABLE_RESULT, adding TABLE_NAME and the URI returned by insert.
	 */
	private void sendCustomInsertResult(String pName, String tName, Uri returnUri, boolean result, int errorCode, String errorMessage) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.CREATE_TABLE_RESULT");
		intent.putExtra("PACKAGE_NAME", pName);
		intent.putExtra("TABLE_NAME", tName);
		intent.putExtra("URI", returnUri);
		intent.putExtra("RESULT", result);
		intent.putExtra("ERROR_CODE", errorCode);
		intent.putExtra("ERROR_MESSAGE", errorMessage);
		Log.i(TAG, PREFIX + "sendBroadcast:" + intent.getAction() + "," + pName + "," + tName + "," + returnUri+ "," + result+ "," + errorCode+ "," + errorMessage);
		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION");
	}

	/**
	 * Same pattern for DROP_TABLE_RESULT, with TABLE_NAME but no URI.
	 */
	private void sendCustomDeleteResult(String pName, String tName, boolean result, int errorCode, String errorMessage) {
		Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.DROP_TABLE_RESULT");
		intent.putExtra("PACKAGE_NAME", pName);
		intent.putExtra("TABLE_NAME", tName);
		intent.putExtra("RESULT", result);
		intent.putExtra("ERROR_CODE", errorCode);
		intent.putExtra("ERROR_MESSAGE", errorMessage);
		Log.i(TAG, PREFIX + "sendBroadcast:" + intent.getAction() + "," + pName + "," + tName + "," + result+ "," + errorCode+ "," + errorMessage);
		SdkService.getInstance().sendBroadcast(intent, "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION");
	}
}
