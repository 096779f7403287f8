/*
 * Exercises the SDK's push and local-alarm paths under Robolectric. Each test builds a
 * FacadeHarness, usually by logging in with a sender id and an outside-platform session, then
 * drives the app with broadcasts, looper time and facade calls. Results are read from the shadow
 * NotificationManager and AlarmManager, and from the GCMRegistrar and PPImpl state. The harness
 * field is assigned inside each test and closed in tearDown, so every test must create it first.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brareno.google.android.gcm.GCMRegistrar;
import com.brareno.ui.PPImpl;
import com.fennovex.granatha.RootActivity;

import host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration, push messages and the SDK's local alarms, ending in notifications the player taps. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * The Robolectric application whose notification and alarm services the shadows below inspect.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private FacadeHarness sdk;

	@After
	public void tearDown() {
		// Throws NullPointerException if a test never assigned sdk, so each test creates the
		// harness before anything can fail.
		sdk.close();
	}

	private void logIn() {
		// The sender id 123456 is what the registration id is later checked to start with; the
		// external platform code and session id let login finish without any screen.
		sdk = new FacadeHarness("\"android_gcm_sender_id\":\"123456\",\"external_platform_code\":0,\"external_platform_session_id\":\"kakao-77\",");
		sdk.facade.login("k");
		// Waiting up to 5000 ms for the "k" caller's onLogin event keeps later steps from racing
		// the sign-in.
		assertNotNull(sdk.await("k|onLogin|", 5000));
	}

	/** Google's push service delivering a message to the app. */
	private void push(String json) {
		// The JSON rides in the message extra; the 200 ms of host time that follow let the
		// receiver handle it before the caller asserts.
		Host.broadcast("com.google.android.c2dm.intent.RECEIVE", "message=" + json);
		sdk.host.idle(200);
	}

	/** "title / content" of each posted notification. */
	private List<String> notifications() {
		List<String> out = new ArrayList<String>();
		// Lists every notification the shadow manager holds, so toString of the result reads like
		// "[Raid / The boss is back]".
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			out.add(n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
		}
		return out;
	}

	@Test
	public void loginRegistersThePushTokenWithThePlatform() {
		logIn();
		// Registration runs after login without blocking it, hence the polling until GCMRegistrar
		// has stored a non-empty id.
		sdk.until("push token registered", () -> !GCMRegistrar.getRegistrationId(app).isEmpty());
		// The id begins with the configured sender id and a colon, which shows that sender was
		// used.
		assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("123456:"));
		// Login also leaves push switched on in the PPImpl singleton.
		assertTrue(((PPImpl) PPImpl.getInstanceIfValid()).getPushAllow());
	}

	@Test
	public void unavailablePushServiceIsAskedAgainAfterTheBackoff() {
		logIn();
		sdk.until("push token registered", () -> !GCMRegistrar.getRegistrationId(app).isEmpty());
		// A registration broadcast carrying SERVICE_NOT_AVAILABLE must lead to a retry alarm
		// rather than a lost registration.
		Host.broadcast("com.google.android.c2dm.intent.REGISTRATION", "error=SERVICE_NOT_AVAILABLE");
		sdk.host.idle(200);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals("the retry waits for its backoff (1.5 to 4.5 s)", 1, shadowOf(am).getScheduledAlarms().size());
		// 4500 ms of main-looper time covers the longest backoff, so the alarm fires and leaves
		// the schedule.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		sdk.host.idle(0);
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void pushIsShownAsNotificationWhoseTapHandsItsInfoToTheGame() throws Exception {
		logIn();
		push("{\"title\":\"Raid\",\"content\":\"The boss is back\",\"type\":\"alarm\",\"extra_info\":\"raid-7\"}");
		sdk.until("notification posted", () -> !notifications().isEmpty());
		assertEquals("[Raid / The boss is back]", notifications().toString());

		// Tapping the notification titled Raid should bring RootActivity back with the push's type
		// and extra_info in its intent.
		sdk.host.notification("Raid");
		sdk.host.idle(200);
		assertTrue(sdk.host.top() instanceof RootActivity);
		Intent relaunch = sdk.host.top().getIntent();
		// The push's "type" reaches the game under the extra name execute_type, while extra_info
		// keeps its own name.
		assertEquals("alarm", relaunch.getStringExtra("execute_type"));
		assertEquals("raid-7", relaunch.getStringExtra("extra_info"));
	}

	@Test
	public void pushWithAColourWrittenAsHashAndSixDigitsIsShown() {
		logIn();
		// A title_color in #RRGGBB form must not stop posting; the test passes once exactly one
		// notification exists.
		push("{\"title\":\"Raid\",\"content\":\"The boss is back\",\"type\":\"alarm\",\"title_color\":\"#3B3B3B\"}");
		sdk.until("notification posted", () -> notifications().size() == 1);
	}

	@Test
	public void pushOfAnUnknownTypeOrWithPushTurnedOffIsNotShown() {
		logIn();
		// Type "shop" is not shown; push() has already idled 200 ms, so an immediate count of zero
		// is meaningful.
		push("{\"title\":\"Sale\",\"content\":\"Half price\",\"type\":\"shop\"}");
		assertEquals(0, notifications().size());

		((PPImpl) PPImpl.getInstanceIfValid()).setPushAllow(false);
		// With push switched off even the known type "gift" is suppressed.
		push("{\"title\":\"Gift\",\"content\":\"A gift arrived\",\"type\":\"gift\"}");
		assertEquals(0, notifications().size());

		((PPImpl) PPImpl.getInstanceIfValid()).setPushAllow(true);
		// The same push is shown once the flag is back on, so the earlier refusal came from the
		// flag.
		push("{\"title\":\"Gift\",\"content\":\"A gift arrived\",\"type\":\"gift\"}");
		sdk.until("notification posted", () -> !notifications().isEmpty());
		assertEquals("[Gift / A gift arrived]", notifications().toString());
	}

	@Test
	public void alarmGoesOffAsNotificationUnlessCancelled() {
		// No login: alarms go through the facade without a session.
		sdk = new FacadeHarness();
		// Both alarms get the same second argument, 300; cancelling id 8 before any host time
		// passes leaves only id 7 to fire.
		sdk.facade.registerAlarm(7, 300, "{\"title\":\"Ki\",\"content\":\"Ki is full\",\"type\":\"alarm\"}");
		sdk.facade.registerAlarm(8, 300, "{\"title\":\"Craft\",\"content\":\"Craft is done\",\"type\":\"alarm\"}");
		sdk.facade.cancelAlarm(8);
		// 800 ms of host time lets the remaining alarm go off.
		sdk.host.idle(800);
		sdk.until("notification posted", () -> !notifications().isEmpty());

		assertEquals("[Ki / Ki is full]", notifications().toString());
		// Nothing is left scheduled: the cancelled alarm was removed and the fired one was not set
		// again.
		assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}
}
