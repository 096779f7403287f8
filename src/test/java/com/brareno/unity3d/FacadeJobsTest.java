/*
 * Exercises the device-facing PPFacade calls under Robolectric: each test builds its own
 * FacadeHarness, calls the facade and then checks the shadowed Android services, shared
 * preferences and files that the call touched. Work that the SDK finishes later is waited for in
 * two ways: runFor drives the main looper's clock, and the harness's until polls and fails the
 * test after 10 s. Each test assigns sdk, and tearDown closes it, so every test must create a
 * harness before it can end.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import host.Host;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The SDK entry jobs, called through PPFacade as the game's Unity scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class FacadeJobsTest {
	/**
	 * Checks on preferences, files and system services go through this context, which is where the
	 * assertions expect the SDK's writes to be found.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private FacadeHarness sdk;

	/**
	 * Closing waits for requests still under way and then stops the local API server.
	 */
	@After
	public void tearDown() {
		sdk.close();
	}

	/**
	 * Robolectric's main looper does not advance on its own, so a task the SDK posts with a delay
	 * runs only once this moves the clock past its due time.
	 */
	private void runFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void setPropertiesChecksCrackToolsAndSendsTheStoredReferrer() {
		// The package is installed before the harness exists so that the crack-tool check, which
		// setProperties starts, already sees it.
		Host.install("com.example.speedhack");
		Host.broadcast("com.android.vending.INSTALL_REFERRER", "referrer=utm_source=friend");
		// Runs the referrer receiver on the main looper so that it stores the timestamp, which the
		// next line confirms is present before the SDK starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE).contains("timestamp"));

		// The extra entry switches the crack-tool check on; its trailing comma is needed because
		// the harness appends its own entries right after it.
		sdk = new FacadeHarness("\"android_check_crack_tools\":true,");
		runFor(300);
		// String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
		// throwing before any toast is shown.
		sdk.until("crack tool toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Speed Hack"));

		// Gives the delayed referrer send time to run; the test takes the stored timestamp's
		// removal as the sign that the referrer was sent.
		runFor(5000);
		sdk.until("referrer sent", () -> !app.getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE).contains("timestamp"));
	}

	@Test
	public void requestAnswersOnRequestOrOnRequestFail() {
		sdk = new FacadeHarness();
		// The arguments are the path, the body, the method, a flag, the user data and the key; the
		// user data comes back inside the answer's JSON.
		sdk.facade.request("/apps/1", "", "GET", false, "mine", "k1");
		// Waiting on "k1|" rather than "k1|onRequest|" also catches a failure answer, which the
		// next assertion then prints.
		String ok = sdk.await("k1|", 5000);
		assertTrue(ok, ok.startsWith("k1|onRequest|"));
		assertTrue(ok, ok.contains("\"user_data\":\"mine\"") && ok.contains("\"value\""));

		// The server serves no such path, so the answer must come as onRequestFail under k2.
		sdk.facade.request("/no/such/path", "{\"a\":1}", "POST", true, "mine", "k2");
		String fail = sdk.await("k2|", 5000);
		assertTrue(fail, fail.startsWith("k2|onRequestFail|"));
	}

	@Test
	public void deviceInfoComesFromTheDeviceAndItsStoredUuid() {
		sdk = new FacadeHarness();

		String udid = sdk.facade.getInfoFromDevice("udid");
		assertNotNull(udid);
		// The key is matched without regard to case, because the upper-case call returns the same
		// value; the first call leaves brareno.uuid in the files directory.
		assertEquals(udid, sdk.facade.getInfoFromDevice("UDID"));
		assertTrue(app.getFileStreamPath("brareno.uuid").exists());
		assertEquals("356938035643809", sdk.facade.getInfoFromDevice("imei"));
		assertEquals("01012345678", sdk.facade.getInfoFromDevice("phone"));
		assertNull(sdk.facade.getInfoFromDevice("serial"));
	}

	@Test
	public void deviceUuidStaysTheSameWhenItCanNotBeStored() throws IOException {
		sdk = new FacadeHarness();
		// Swaps the files directory for a plain file of the same name so that no uuid file can be
		// written; two calls must still agree on the udid.
		File files = app.getFilesDir();
		for (File f : files.listFiles()) {
			f.delete();
		}
		assertTrue(files.delete() && files.createNewFile());

		String udid = sdk.facade.getInfoFromDevice("udid");
		assertEquals(udid, sdk.facade.getInfoFromDevice("udid"));
	}

	@Test
	public void networkAndSmsCapabilityFollowTheDevice() {
		sdk = new FacadeHarness();
		// Traced codes: connected Wi-Fi gives 1; disconnected Wi-Fi with connected mobile gives 2;
		// with the mobile entry removed as well, it gives 0.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, sdk.facade.checkNetworkStatus());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, sdk.facade.checkNetworkStatus());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, sdk.facade.checkNetworkStatus());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a ready SIM and a phone type other than none are needed: GSM with a ready SIM gives
		// true, and dropping either one gives false.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertTrue(sdk.facade.checkSMSEnable());
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse(sdk.facade.checkSMSEnable());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(sdk.facade.checkSMSEnable());
	}

	@Test
	public void vibrationRunsAndStops() {
		sdk = new FacadeHarness();
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		sdk.facade.vibrate(200);
		assertTrue(vibrator.isVibrating());
		assertEquals(200, vibrator.getMilliseconds());

		// Four timings repeating from index 1; the shadow keeps the whole array and the repeat
		// index as given.
		sdk.facade.vibratePattern(new long[] { 0, 100, 50, 100 }, 1);
		assertEquals(4, vibrator.getPattern().length);
		assertEquals(1, vibrator.getRepeat());

		sdk.facade.vibrateCancel();
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void resetDeviceForgetsTheDeviceOnTestServers() {
		sdk = new FacadeHarness();
		String udid = sdk.facade.getInfoFromDevice("udid");

		sdk.facade.resetDevice();
		// Removing the uuid file may happen after resetDevice returns, so the test polls, and the
		// udid read afterwards comes from a newly made uuid.
		sdk.until("uuid file removed", () -> !app.getFileStreamPath("brareno.uuid").exists());
		assertNotEquals(udid, sdk.facade.getInfoFromDevice("udid"));
	}
}
