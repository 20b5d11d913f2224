// Part of the in-memory replacement for the cloud data service (see cn.bmob.v3.Bmob): a save's answer.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
	public abstract void done(T result, BmobException e);
}
