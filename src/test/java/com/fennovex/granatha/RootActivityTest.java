/*
 * Checks RootActivity's calls on the device that Host builds: alarms per kind and their
 * cancelling, the anti-cheat toast after launch, store ids read from resources, KakaoTalk links,
 * the Naver in-app purchase bridge and the store pages. Each test gets a fresh Host, whose setup
 * installs KakaoTalk and the Naver App Store, so a test removes a package to reach the
 * not-installed path. Started activities and services are read back from the application's shadow
 * and are not launched.
 */
package com.fennovex.granatha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
	private RootActivity activity;

	@Before
	public void setUp() {
		activity = new Host().root;
	}

	private List<String> scheduled() {
		List<String> out = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Each alarm becomes "requestCode action", for example "2
			// <package>.setAlarmKiMaxFull", so kind and code are matched in one string.
			out.add(shadowOf(alarm.operation).getRequestCode() + " " + shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		return out;
	}

	private void removePackage(String name) {
		shadowOf(activity.getPackageManager()).removePackage(name);
	}

	private Intent nextStarted() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void gameAlarmsAreSetPerKindAndAllCancelled() {
		long now = System.currentTimeMillis();
		activity.setAlarmOneDayLater();
		activity.setAlarmKiMaxFull(90);
		activity.setAlarmCraftComplete(60);
		activity.setAlarmCompletePetTrip(30);
		// This second KiMaxFull call, with 120, must replace the one set with 90, which leaves
		// four alarms for five calls.
		activity.setAlarmKiMaxFull(120);

		List<String> alarms = scheduled();
		String pkg = activity.getPackageName();
		assertEquals(4, alarms.size());
		assertTrue(alarms.contains("1 " + pkg + ".setAlarmOneDayLater"));
		assertTrue(alarms.contains("2 " + pkg + ".setAlarmKiMaxFull"));
		assertTrue(alarms.contains("3 " + pkg + ".setAlarmCraftComplete"));
		assertTrue(alarms.contains("4 " + pkg + ".setAlarmCompletePetTrip"));
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			if (shadowOf(alarm.operation).getRequestCode() == 2) {
				// now is read before the calls, so the delay is at least 120000 ms. An alarm still
				// set to 90 would give about 90000 and fail, and the 125000 ceiling leaves room
				// for a slow run.
				long delay = alarm.triggerAtTime - now;
				assertTrue("the later time replaces the earlier", delay >= 119000 && delay < 125000);
			}
			if (shadowOf(alarm.operation).getRequestCode() == 1) {
				// One day is 86400000 ms, and the check allows one second less.
				assertTrue(alarm.triggerAtTime - now >= 24 * 3600 * 1000L - 1000);
			}
		}

		activity.cancelAllAlarm();
		assertEquals(0, scheduled().size());
	}

	@Test
	public void aRefusedAntiCheatStartShowsTheHackToast() {
		// Nothing is called here, so the toast and the null cookie must come from the launch in
		// setUp alone.
		assertEquals(activity.getString(R.string.detected_hack_program), ShadowToast.getTextOfLatestToast());
		assertNull(activity.getXignCodeCookie());
	}

	@Test
	public void storeIdsComeFromResources() {
		assertArrayEquals(activity.getResources().getStringArray(R.array.google_item_id), activity.getGoogleItemID());
		assertArrayEquals(activity.getResources().getStringArray(R.array.tstore_pmang_id), activity.getTStorePmangID());
		assertEquals(activity.getString(R.string.naver_sign_key), activity.getNaverSignKey());
		assertEquals(activity.getString(R.string.olleh_market_aid), activity.getOllehMarketAID());
	}

	@Test
	public void kakaoLinkWithoutKakaoTalkOpensItsStorePage() {
		removePackage("com.kakao.talk");
		// Host installed KakaoTalk, so once it is removed the call opens KakaoTalk's market page
		// instead.
		activity.sendKakaoTalkLink("hi", null, 0, 0, null);
		assertEquals("market://details?id=com.kakao.talk", nextStarted().getDataString());
	}

	@Test
	public void kakaoLinkSendsTheFirstContentOnly() {
		activity.sendKakaoTalkLink("hello", "http://img.example/a.png", 10, 20, null);
		Intent first = nextStarted();
		assertEquals("kakaolink", first.getData().getScheme());
		assertEquals("hello", first.getData().getQueryParameter("text"));
		assertEquals("http://img.example/a.png", first.getData().getQueryParameter("image"));

		activity.sendKakaoTalkLink("other", null, 0, 0, "app://x");
		// The second call, with other text and an app link, starts an intent whose data equals the
		// first one's.
		assertEquals(first.getData(), nextStarted().getData());
	}

	@Test
	public void naverIapCallsAreRouted() {
		int before = UnityPlayer.messages.size();
		activity.callNIAPNativeExtension("{not json");
		activity.callNIAPNativeExtension("{\"publicKey\":\"k\"}");
		// Malformed JSON and JSON without invokeMethod start nothing and send Unity no message.
		assertNull(nextStarted());
		assertEquals(before, UnityPlayer.messages.size());

		activity.callNIAPNativeExtension("{\"invokeMethod\":\"INITIAP\",\"publicKey\":\"k\"}");
		// INITIAP's work is posted to the main looper, so the looper is run first. With the Naver
		// App Store installed, no activity starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		activity.callNIAPNativeExtension("{\"invokeMethod\":\"GETPURCHASES\"}");
		String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		// The callback name sits at index 1 of the last message sent to Unity.
		assertEquals("onGetPurchases", last[1]);

		removePackage("com.nhn.android.appstore");
		activity.callNIAPNativeExtension("{\"invokeMethod\":\"INITIAP\",\"publicKey\":\"k\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// Without the Naver App Store, the same INITIAP opens that store's market page.
		assertEquals("market://details?id=com.nhn.android.appstore", nextStarted().getDataString());
	}

	@Test
	public void storePagesAreOpened() {
		String pkg = activity.getPackageName();
		activity.goToGooglePlay();
		assertEquals("market://details?id=" + pkg, nextStarted().getDataString());
		activity.goToNaverAppStore();
		assertEquals("appstore://store?packageName=" + pkg, nextStarted().getDataString());

		activity.goToTStore();
		Intent tstore = nextStarted();
		assertEquals("com.skt.skaf.A000Z00040.A000Z00040", tstore.getComponent().getClassName());
		// The T store intent carries its address as a byte extra, not as data: PRODUCT_VIEW, the
		// id from getTStoreAID, then 0.
		assertEquals("PRODUCT_VIEW/" + activity.getTStoreAID() + "/0", new String(tstore.getByteArrayExtra("com.skt.skaf.COL.URI")));

		activity.goToOZStore();
		Intent oz = nextStarted();
		assertEquals("android.lgt.appstore.Store", oz.getComponent().getClassName());
		assertEquals(activity.getOZStoreAID(), oz.getStringExtra("payload"));
		assertTrue((oz.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		activity.goToOllehMarket(false);
		// Olleh Market is reached by starting a service, so the intent is read from the started
		// services.
		Intent olleh = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals("vnd.olleh.app.store/vnd.contents.introduce", olleh.getType());
		assertEquals("%contents_id%", olleh.getStringExtra("contents_id"));
	}
}
