// Part of the in-memory replacement for the cloud data service (see Bmob): finds the records of the table
// that the listener's type argument names.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BmobQuery<T> {
	private final Map<String, Object> equalTo = new LinkedHashMap<>();
	private final List<BmobQuery<T>> or = new ArrayList<>();
	private List<String> order = new ArrayList<>();

	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		equalTo.put(key, value);
		return this;
	}

	/** Records that also match any one of these queries. */
	public BmobQuery<T> or(List<BmobQuery<T>> queries) {
		or.addAll(queries);
		return this;
	}

	/** Orders by these comma-separated keys, ascending, the first key first; a later call replaces the order. */
	public BmobQuery<T> order(String keys) {
		order = Arrays.asList(keys.split(","));
		return this;
	}

	@SuppressWarnings("unchecked")
	public void findObjects(FindListener<T> listener) {
		if (Bmob.offline) {
			listener.done(null, new BmobException("the network is down"));
			return;
		}
		Class<?> type = (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		List<BmobObject> results = new ArrayList<>();
		for (BmobObject record : Bmob.table(type).values())
			if (matches(record))
				results.add(record.copy());
		results.sort((a, b) -> {
			for (String key : order) {
				int c = compare(a.get(key), b.get(key));
				if (c != 0)
					return c;
			}
			return 0;
		});
		listener.done((List<T>) results, null);
	}

	private boolean matches(BmobObject record) {
		for (Map.Entry<String, Object> condition : equalTo.entrySet())
			if (!Objects.equals(record.get(condition.getKey()), condition.getValue()))
				return false;
		if (or.isEmpty())
			return true;
		for (BmobQuery<T> query : or)
			if (query.matches(record))
				return true;
		return false;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		return ((Comparable) a).compareTo(b);
	}
}
