// Part of the in-memory replacement for the cloud data service (see cn.bmob.v3.Bmob): a query's answer.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
	public abstract void done(List<T> results, BmobException e);
}
