// Small in-memory replacement for the cloud data service, whose server can't be had: the app's tables live
// in this process, one per BmobObject class, each record under its objectId.
package cn.bmob.v3;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Bmob {
	private static final Map<Class<?>, Map<String, BmobObject>> tables = new HashMap<>();
	private static int lastObjectId;
	static boolean offline;

	/** Starts the app's store, empty. */
	public static void initialize(Context context, String appId) {
		tables.clear();
		lastObjectId = 0;
		offline = false;
	}

	/** For tests only: as if the network were down, so the queries that follow fail. */
	public static void goOfflineForTest() {
		offline = true;
	}

	static Map<String, BmobObject> table(Class<?> type) {
		return tables.computeIfAbsent(type, t -> new LinkedHashMap<>());
	}

	static String newObjectId() {
		return String.format("%010d", ++lastObjectId);
	}
}
