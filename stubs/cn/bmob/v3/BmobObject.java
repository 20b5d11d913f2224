// Part of the in-memory replacement for the cloud data service (see Bmob): a record of the table of its class,
// whose fields are those that its subclass declares.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BmobObject {
	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/** Stores a copy of this object under a new objectId and hands the objectId back. */
	public void save(SaveListener<String> listener) {
		objectId = Bmob.newObjectId();
		Bmob.table(getClass()).put(objectId, copy());
		listener.done(objectId, null);
	}

	/** Writes the fields of this object that are set (not null) onto the stored record. */
	public void update(String objectId, UpdateListener listener) {
		BmobObject stored = Bmob.table(getClass()).get(objectId);
		if (stored == null) {
			listener.done(new BmobException("no object " + objectId));
			return;
		}
		try {
			for (Field field : fields()) {
				Object value = field.get(this);
				if (value != null)
					field.set(stored, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		listener.done(null);
	}

	public void delete(UpdateListener listener) {
		boolean removed = Bmob.table(getClass()).remove(objectId) != null;
		listener.done(removed ? null : new BmobException("no object " + objectId));
	}

	/** The value of the field of that name, as a query compares and orders it. */
	Object get(String key) {
		try {
			for (Field field : fields())
				if (field.getName().equals(key))
					return field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** A copy, as the service hands a record back: later changes to either leave the other as it is. */
	BmobObject copy() {
		try {
			BmobObject copy = getClass().getDeclaredConstructor().newInstance();
			copy.objectId = objectId;
			for (Field field : fields())
				field.set(copy, field.get(this));
			return copy;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Field> fields() {
		List<Field> fields = new ArrayList<>();
		for (Class<?> type = getClass(); type != BmobObject.class; type = type.getSuperclass())
			for (Field field : type.getDeclaredFields()) {
				field.setAccessible(true);
				fields.add(field);
			}
		return fields;
	}
}
