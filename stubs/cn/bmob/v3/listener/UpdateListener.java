// Part of the in-memory replacement for the cloud data service (see cn.bmob.v3.Bmob): an update's or delete's answer.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
	public abstract void done(BmobException e);
}
