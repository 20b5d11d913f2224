/*
 * Drives MainActivity through Robolectric the way the game's scripts do, by calling its public
 * methods directly and reading back the replies it sends to Unity. Those replies are log lines
 * under UnityPlayer.TAG, and last() strips the MyCanvas.DataError prefix from the newest one.
 * Before every test, launch() builds a fresh activity. The tests use Bmob.goOfflineForTest to make
 * the data service's queries fail, and BP.installPluginForTest and BP.payForTest to set up the pay
 * SDK. Toasts, permission requests and started activities are read from Robolectric's shadows.
 */
package com.sq.DogAdventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import c.b.BP;

import cn.bmob.v3.Bmob;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Each job of shared/PROJECT.md, called on MainActivity as the game's scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void launch() {
		// setup() runs the activity through create, start and resume, so each test begins with a
		// freshly started activity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The messages sent to Unity so far. */
	private static List<ShadowLog.LogItem> messages() {
		// UnityPlayer.UnitySendMessage writes each message as a log line under this tag, so the
		// captured log is the list of replies in the order they were sent.
		return ShadowLog.getLogsForTag(UnityPlayer.TAG);
	}

	/** The last message sent to Unity's MyCanvas.DataError. */
	private static String last() {
		List<ShadowLog.LogItem> messages = messages();
		// Only the DataError prefix is removed, so "MyCanvas.DataError: -1" becomes "-1". With no
		// messages logged, get(-1) throws.
		return messages.get(messages.size() - 1).msg.replace("MyCanvas.DataError: ", "");
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with the shadow package manager, so the activity's checks for an
		// installed WeChat or Alipay client find it.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private void installerStarted() throws Exception {
		File copy = new File(Environment.getExternalStorageDirectory(), "bp.db.apk");
		// The pay plug-in must have been copied to external storage as bp.db.apk.
		// getNextStartedActivity returns null when nothing was started, so a missing installer
		// intent fails on the next line.
		assertTrue(new String(Files.readAllBytes(copy.toPath())).startsWith("Placeholder for the pay plug-in"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file://" + copy, intent.getDataString());
	}

	@Test
	public void startInitialisesTheDataServiceAndThePaySdk() {
		activity.AddData("Rex", "rex", "pw");
		BP.installPluginForTest(7);
		// Launching again must reset the store and the plug-in, so the player added before the
		// relaunch no longer exists and the plug-in version set before it is back to 0.
		launch();
		activity.Login("rex", "pw");
		assertEquals("-1", last());
		assertEquals(0, BP.getPluginVersion(activity));
	}

	@Test
	public void registerRefusesTakenAccountsAndNicks() {
		activity.Registered("Rex", "rex", "pw");
		assertEquals("2", last());
		activity.Registered("Max", "rex", "pw2");
		// The same account with a different nick answers -2, and the same nick with a new account
		// answers -3.
		assertEquals("-2", last());
		activity.Registered("Rex", "max", "pw2");
		assertEquals("-3", last());
		activity.Login("max", "pw2");
		assertEquals("-1", last());
		Bmob.goOfflineForTest();
		int sent = messages().size();
		activity.Registered("Max", "max", "pw2");
		// When offline, registering sends no message at all, which is checked by the unchanged log
		// count.
		assertEquals(sent, messages().size());
	}

	@Test
	public void addDataCreatesANewPlayer() {
		activity.AddData("Rex", "rex", "pw");
		assertEquals("2", last());
		activity.Login("rex", "pw");
		assertEquals("1|Rex|1|5|10000|1", last());
	}

	@Test
	public void loginAnswersWrongPasswordsAndRemembersThePlayer() {
		activity.Registered("Rex", "rex", "pw");
		activity.Login("rex", "wrong");
		assertEquals("-1", last());
		activity.Login("rex", "pw");
		assertEquals("1|Rex|1|5|10000|1", last());
		assertEquals("rex", DataModify.user);
		Bmob.goOfflineForTest();
		activity.Login("rex", "pw");
		// An offline login answers -1, the same reply as a wrong password.
		assertEquals("-1", last());
	}

	@Test
	public void getDataSendsTheLoggedInPlayersData() {
		activity.Registered("Rex", "rex", "pw");
		activity.Registered("Max", "max", "pw");
		activity.Login("rex", "pw");
		int sent = messages().size();
		activity.GetData();
		assertEquals(sent + 1, messages().size());
		assertEquals("1|Rex|1|5|10000|1", last());
	}

	@Test
	public void updateLeavesFieldsGivenAsMinusOneOrNull() {
		activity.Registered("Rex", "rex", "pw");
		activity.Login("rex", "pw");
		// The four arguments map onto the four fields after the nick, in order. Here only the
		// first changes, to 3, because -1 and null leave a field as it is.
		activity.Update(3, -1, null, -1);
		activity.GetData();
		assertEquals("1|Rex|3|5|10000|1", last());
		activity.Update(-1, 9, "11000", 2);
		activity.GetData();
		assertEquals("1|Rex|3|9|11000|2", last());
		Bmob.goOfflineForTest();
		// No assertion follows, so this only checks that an offline update throws nothing.
		activity.Update(4, -1, null, -1);
	}

	@Test
	public void updateDataAndDeleteDataTouchOnlyTheLoggedInPlayer() {
		activity.Registered("Rex", "rex", "pw");
		activity.Registered("Max", "max", "pw");
		activity.Login("rex", "pw");
		activity.UpdateData(4, 50);
		activity.Login("max", "pw");
		assertEquals("1|Max|1|5|10000|1", last());
		activity.DeleteData();
		// Max was deleted just before, so these calls must not throw and must leave rex's record
		// untouched.
		activity.UpdateData(1, 1);
		activity.DeleteData();
		activity.Login("max", "pw");
		assertEquals("-1", last());
		activity.Login("rex", "pw");
		assertEquals("1|Rex|4|50|10000|1", last());
	}

	@Test
	public void rankingIsOrderedByLevelThenTime() {
		activity.UpdateRanking(2, "A", 5f);
		activity.UpdateRanking(1, "B", 9f);
		activity.UpdateRanking(1, "C", 3f);
		activity.GetRanking();
		// After the "100|" prefix, each entry is written as "level-name-time|".
		assertEquals("100|1-C-3.0|1-B-9.0|2-A-5.0|", last());
		Bmob.goOfflineForTest();
		int sent = messages().size();
		activity.GetRanking();
		assertEquals(sent, messages().size());
	}

	@Test
	public void postingATimeKeepsTheTenBestOfEachLevel() {
		activity.UpdateRanking(1, "A", 5f);
		activity.UpdateRanking(1, "A", 7f);
		// For the same name and level, only a faster time replaces the stored one, so 7 is dropped
		// and 4 is kept.
		assertEquals("100|1-A-5.0|", last());
		activity.UpdateRanking(1, "A", 4f);
		assertEquals("100|1-A-4.0|", last());
		activity.UpdateRanking(2, "Z", 99f);
		for (int i = 1; i <= 9; i++)
			activity.UpdateRanking(1, "n" + i, 10f + i);
		int sent = messages().size();
		activity.UpdateRanking(1, "late", 30f);
		// Level 1 now holds A and n1 to n9, which makes ten entries. A time of 30 is slower than
		// all ten, so nothing is sent.
		assertEquals(sent, messages().size());
		activity.UpdateRanking(1, "fast", 1f);
		// The time of 1 enters the list and pushes out n9 at 19.0. Level 2 keeps its own list.
		assertEquals("100|1-fast-1.0|1-A-4.0|1-n1-11.0|1-n2-12.0|1-n3-13.0|1-n4-14.0|1-n5-15.0"
				+ "|1-n6-16.0|1-n7-17.0|1-n8-18.0|2-Z-99.0|", last());
		Bmob.goOfflineForTest();
		sent = messages().size();
		activity.UpdateRanking(1, "slow", 2f);
		assertEquals(sent, messages().size());
	}

	@Test
	public void weChatPayNeedsWeChatAndTheLatestPlugin() throws Exception {
		activity.WXPay(6, "gold", 10);
		assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
		install("com.tencent.mm");
		activity.WXPay(6, "gold", 10);
		assertEquals("监测到本机尚未安装支付插件,无法进行支付,请先安装插件(无流量消耗)", ShadowToast.getTextOfLatestToast());
		// The storage permission is requested with code 101. Once it is granted, plug-in version 3
		// prompts an update and version 7 goes on to pay.
		assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BP.installPluginForTest(3);
		activity.WXPay(6, "gold", 10);
		assertEquals("监测到本机的支付插件不是最新版,最好进行更新,请先更新插件(无流量消耗)", ShadowToast.getTextOfLatestToast());
		installerStarted();
		BP.installPluginForTest(7);
		activity.WXPay(6, "gold", 10);
		assertEquals("-100|unpaid", last());
	}

	@Test
	public void aliPayNeedsAlipay() {
		activity.AliPay(6, "gold", 10);
		assertEquals("请安装支付宝客户端", ShadowToast.getTextOfLatestToast());
		install("com.eg.android.AlipayGphone");
		activity.AliPay(6, "gold", 10);
		assertEquals("-100|unpaid", last());
	}

	@Test
	public void paidGoldGoesToTheLoggedInPlayer() {
		activity.Registered("Rex", "rex", "pw");
		activity.Login("rex", "pw");
		BP.payForTest();
		activity.Pay(6, "gold", true, 100);
		// The paid 100 is added to the player's 5, giving 105.
		assertEquals("1001|1|105|10000|1", last());
		activity.GetData();
		assertEquals("1|Rex|1|105|10000|1", last());
		Bmob.goOfflineForTest();
		activity.Pay(6, "gold", true, 100);
		// When offline, the paid amount is not stored and no new message is sent, so the last
		// message is still the earlier GetData reply.
		assertEquals("1|Rex|1|105|10000|1", last());
	}

	@Test
	public void payWithoutThePluginInstallsIt() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// No plug-in is installed, so this non-Alipay payment fails and the plug-in installer is
		// started.
		activity.Pay(6, "gold", false, 100);
		installerStarted();
	}
}
