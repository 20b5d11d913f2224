// The pay SDK's payment callback, as the stand-in BP calls it.
package c.b;

public interface PListener {
	void unknow();

	void succeed();

	void orderId(String orderId);

	void fail(int code, String reason);
}
