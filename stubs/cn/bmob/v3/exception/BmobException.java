// Part of the in-memory replacement for the cloud data service (see cn.bmob.v3.Bmob): a failed call.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
	public BmobException(String message) {
		super(message);
	}
}
