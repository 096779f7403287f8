/*
 * Turns alarm broadcasts into status-bar notifications. onReceive compares the intent action with
 * four strings built from the package name, the same strings RootActivity's alarm setters use. It
 * then loads that kind's title and message from string resources looked up by name and hands them
 * to showNotification. showNotification builds a notification with a custom layout, a fixed sound,
 * vibration and a tap action that reopens the given activity. Each kind posts under its own
 * notification id, so a new alert replaces only the earlier alert of the same kind.
 */
package com.fennovex.granatha;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class AlarmReceiver extends BroadcastReceiver {
	private static void showNotification(Context p_context, String p_title, String p_message, int p_notificationId, Class<?> p_activityClass)
	{
		// Resources here are found by name at run time, so a renamed icon, layout or view id is
		// not caught at compile time; getIdentifier then returns 0.
		int ico = p_context.getResources().getIdentifier(p_context.getPackageName() + ":drawable/icon", null, null);
		// Notification(알림)에 들어가는 LargeIcon 생성
		Bitmap bm = BitmapFactory.decodeResource(p_context.getResources(), ico);
		
		int pushNotificationLayout = p_context.getResources().getIdentifier(p_context.getPackageName() + ":layout/pp_gcm_notification", null, null);
		// 알림 패널을 통해 표출되는 메시지 layout
		RemoteViews contentView = new RemoteViews(p_context.getPackageName(), pushNotificationLayout);
		
		// 알림 클릭시 새로운 액티비티를 열기 위해.
		Intent intent = new Intent(p_context, p_activityClass);
		// SINGLE_TOP with CLEAR_TOP brings a running instance of the activity to the front and
		// drops activities above it, rather than stacking a new copy on each tap.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every kind uses request code 0 with an equal intent, so all notifications share one
		// PendingIntent, which FLAG_UPDATE_CURRENT refreshes instead of creating another.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(p_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		android.support.v4.app.NotificationCompat.Builder builder 
		= new NotificationCompat.Builder(p_context)
						.setAutoCancel(true)
						.setSmallIcon(ico)	// 알림이 왔을때 왼쪽 제일 상단에 나오는 네모나는 icon
						.setLargeIcon(bm) 	// 알림이 왔을때 알림 옆에 나오는 얼굴만한 icon						
						.setTicker(p_title)
						.setContentTitle(p_title)
						.setContentText(p_message)
						.setContentIntent(pendingNotificationIntent)
						.setContent(contentView);
		
		// 헤더
	    contentView.setTextViewText(p_context.getResources().getIdentifier(p_context.getPackageName() + ":id/push_title", null, null) , p_title );
	    // 메시지
	    contentView.setTextViewText(p_context.getResources().getIdentifier(p_context.getPackageName() + ":id/push_message", null, null), p_message );
		
		builder.setSound(Uri.parse("android.resource://" + p_context.getPackageName() + "/raw/push"));
		// setDefaults gets only DEFAULT_VIBRATE, so the sound set just above is kept and not
		// replaced by the default sound.
		builder.setDefaults( Notification.DEFAULT_VIBRATE );
		
		NotificationManager manager = (NotificationManager)p_context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already showing replaces that notification, which is why each
		// alarm kind below passes its own id.
		manager.notify(p_notificationId, builder.build());
	}
	
	/**
	 * Notification ids, one per alarm kind; they are separate from the request codes RootActivity
	 * uses for the alarms themselves.
	 */
	private final int oneDayLaterId = 10;
	private final int kiMaxFullId = 11;
	private final int craftCompleteId = 12;
	private final int petTripId = 13;
	
	/**
	 * The four action strings differ, so at most one of the independent checks matches a
	 * broadcast; an action matching none of them posts nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// 1일 후 push 설정
		if(intent.getAction().equals(context.getPackageName() + ".setAlarmOneDayLater"))
		{
			int titleId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_title_one_day_later", null, null);
			String title = context.getResources().getString(titleId);
			int messageId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_message_one_day_later", null, null);
			String message = context.getResources().getString(messageId);
			
			showNotification(context, title, message, oneDayLaterId, RootActivity.class);
		}
		
		// 기력 Max push 설정
		if(intent.getAction().equals(context.getPackageName() + ".setAlarmKiMaxFull"))
		{
			int titleId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_title_ki_max_full", null, null);
			String title = context.getResources().getString(titleId);
			int messageId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_message_ki_max_full", null, null);
			String message = context.getResources().getString(messageId);
			
			showNotification(context, title, message, kiMaxFullId, RootActivity.class);
		}
		
		// 제작 완료 push 설정
		if(intent.getAction().equals(context.getPackageName() + ".setAlarmCraftComplete"))
		{
			int titleId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_title_craft_complete", null, null);
			String title = context.getResources().getString(titleId);
			int messageId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_message_craft_complete", null, null);
			String message = context.getResources().getString(messageId);
			
			showNotification(context, title, message, craftCompleteId, RootActivity.class);
		}
				
		// 펫 여행 완료 push 설정
		if(intent.getAction().equals(context.getPackageName() + ".setAlarmCompletePetTrip"))
		{
			int titleId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_title_complete_pet_trip", null, null);
			String title = context.getResources().getString(titleId);
			int messageId = context.getResources().getIdentifier(context.getPackageName() + ":string/notification_message_complete_pet_trip", null, null);
			String message = context.getResources().getString(messageId);
			
			showNotification(context, title, message, petTripId, RootActivity.class);
		}
	}

}
