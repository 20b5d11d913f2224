// Stand-in for the pay SDK, a billing service that is not rebuilt. It takes no payment: every payment
// answers unpaid through fail, and a WeChat payment without the pay plug-in fails with -3. No plug-in is
// installed. Only a test's own call (installPluginForTest, payForTest) installs one or makes a payment
// succeed; init puts both back.
package c.b;

import android.content.Context;

public class BP {
	private static int pluginVersion;
	private static boolean paid;

	public static void init(String appId) {
		pluginVersion = 0;
		paid = false;
	}

	public static int getPluginVersion(Context context) {
		return pluginVersion;
	}

	public static void pay(String name, String description, double price, boolean alipay, PListener listener) {
		if (!alipay && pluginVersion == 0)
			listener.fail(-3, "the pay plug-in is not installed");
		else if (paid)
			listener.succeed();
		else
			listener.fail(-1, "unpaid");
	}

	/** For tests only: as if the pay plug-in of this version were installed. */
	public static void installPluginForTest(int version) {
		pluginVersion = version;
	}

	/** For tests only: the payments that follow succeed. */
	public static void payForTest() {
		paid = true;
	}
}
