// Stand-in for the device's address-book provider (not part of this program), for the tests and the start command.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the calls of auth/custom/Addressbook.java on content://AUTHORITY/app and /customTable,
 * everything passed as query parameters. State is kept in memory: registered packages and their
 * tables. IllegalArgumentException = bad request (the caller reports INVALID), IllegalStateException
 * = refused in the current state (the caller reports BUSY).
 */
public class AddressbookProvider extends ContentProvider {

	public static final String AUTHORITY = "jp.co.velralio.isdk.sdkservice.provider.auth.addressbook";

	/** package name -> names of its custom tables */
	private final Map<String, Set<String>> apps = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String pkg = required(uri, "package_name");
		if (isPath(uri, "app")) {
			if (apps.containsKey(pkg)) {
				throw new IllegalStateException("already registered: " + pkg);
			}
			apps.put(pkg, new HashSet<>());
			return base().appendPath("app").appendPath(pkg).build();
		}
		if (isPath(uri, "customTable")) {
			String table = required(uri, "table_name");
			List<String> columns = uri.getQueryParameters("custom_column");
			if (columns.isEmpty()) {
				throw new IllegalArgumentException("custom_column missing");
			}
			if (!columns.containsAll(uri.getQueryParameters("unique_column"))) {
				throw new IllegalArgumentException("unique_column not among custom_column");
			}
			Set<String> tables = apps.get(pkg);
			if (tables == null) {
				throw new IllegalStateException("not registered: " + pkg);
			}
			if (!tables.add(table)) {
				throw new IllegalStateException("table exists: " + table);
			}
			return base().appendPath("customTable").appendPath(pkg).appendPath(table).build();
		}
		throw new IllegalArgumentException("unknown uri: " + uri);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String pkg = required(uri, "package_name");
		if (isPath(uri, "app")) {
			return apps.remove(pkg) == null ? 0 : 1;
		}
		if (isPath(uri, "customTable")) {
			Set<String> tables = apps.get(pkg);
			return tables != null && tables.remove(required(uri, "table_name")) ? 1 : 0;
		}
		throw new IllegalArgumentException("unknown uri: " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static Uri.Builder base() {
		return new Uri.Builder().scheme("content").authority(AUTHORITY);
	}

	private static boolean isPath(Uri uri, String name) {
		List<String> segments = uri.getPathSegments();
		return segments.size() == 1 && segments.get(0).equals(name);
	}

	private static String required(Uri uri, String name) {
		String value = uri.getQueryParameter(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(name + " missing");
		}
		return value;
	}
}
