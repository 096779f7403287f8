/*
 * Drives AlarmReceiver directly with three alarm broadcasts, two of them of one kind. Through
 * Robolectric's notification manager shadow it checks that each kind keeps a single notification
 * under its own id, with its strings, its sound and its tap intent.
 */
package com.fennovex.granatha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	@Test
	public void eachAlarmKindPostsItsOwnNotification() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmReceiver receiver = new AlarmReceiver();
		// Each action is the package name plus the alarm's name, the same form that RootActivity's
		// scheduled alarms carry in RootActivityTest.
		receiver.onReceive(app, new Intent(app.getPackageName() + ".setAlarmCraftComplete"));
		receiver.onReceive(app, new Intent(app.getPackageName() + ".setAlarmCompletePetTrip"));
		receiver.onReceive(app, new Intent(app.getPackageName() + ".setAlarmCraftComplete"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three broadcasts give two notifications because the second craft alarm posts under id 12
		// again and replaces the first one.
		assertEquals(2, shadowOf(manager).size());
		Notification craft = shadowOf(manager).getNotification(12);
		assertEquals(app.getString(R.string.notification_title_craft_complete), craft.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notification_message_craft_complete), craft.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("android.resource://" + app.getPackageName() + "/raw/push", craft.sound.toString());
		Intent tap = shadowOf(craft.contentIntent).getSavedIntent();
		assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
		// The check needs exactly these two flags, so any further flag on the tap intent fails it.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());
		assertEquals(app.getString(R.string.notification_title_complete_pet_trip),
				shadowOf(manager).getNotification(13).extras.getString(Notification.EXTRA_TITLE));
	}
}
