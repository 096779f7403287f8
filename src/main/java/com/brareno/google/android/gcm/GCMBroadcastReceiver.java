/*
 * Receives GCM registration and message broadcasts and turns message payloads into system
 * notifications. onReceive hands every intent to onHandleIntent, which routes it by action:
 * registration results go to handleRegistration, pushed messages and local alarm intents go to
 * onMessage, and retry alarms re-run registration or unregistration through GCMRegistrar.
 * onMessage parses the "message" extra into a PPGCMContainer, and the notification is built and
 * posted on an AsyncTask. A registration that fails with SERVICE_NOT_AVAILABLE schedules a retry
 * alarm whose delay comes from the backoff stored by GCMRegistrar, and that backoff doubles after
 * each attempt.
 */
package com.brareno.google.android.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPGCMGatewayActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMBroadcastReceiver";
    /**
     * Action for local alarm intents; they take the same path as a pushed message.
     */
    public static final String ACTION_ALARM = "com.brareno.google.android.gcm.action_alarm";
	
	private static PowerManager powerManager;

    /**
     * A new random value is made each time the class loads, so it lasts for one process. RETRY
     * intents must carry it, so an alarm that fires in a later process carries an older value and
     * is dropped in onHandleIntent.
     */
    private static final String TOKEN =
            Long.toBinaryString(new SecureRandom().nextLong());
    
    /**
     * Maximum retry delay, in ms.
     */
    private static final int MAX_BACKOFF_MS = (int) TimeUnit.SECONDS.toMillis(3600);

    /**
     * Supplies the random part added to each retry delay in handleRegistration.
     */
    private static final Random sRandom = new Random();


	/**
	 * Extra key under which RETRY intents carry TOKEN.
	 */
	private static final String EXTRA_TOKEN = "token";
	
	@Override
	final public void onReceive(Context context, Intent intent) {
		// Dispatch runs synchronously on the broadcast thread; only notification building is moved
		// to a background task.
		onHandleIntent(context, intent);
	}

	final public void onHandleIntent(Context context, Intent intent) {
	    String action = intent.getAction();
	
	    PPLog.d("pplus_gcm", "GCMBroadcastReceiver.onReceive action:" + action + ", context.getPackageName():" + context.getPackageName());
		
	    // Actions are compared in order, and an action that matches none of the four is ignored.
	    if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
	      handleRegistration(context, intent);
	    } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
	      // checks for special messages
	      String messageType = intent.getStringExtra("message_type");
	      // A message_type extra marks a service notice rather than a payload. Only
	      // deleted_messages is recognised, and its count is only logged, never shown as a
	      // notification.
	      if (messageType != null) {
	        if (messageType.equals("deleted_messages")) {
	          String sTotal = intent.getStringExtra("total_deleted");
	          if (sTotal != null) {
	            try {
	              int total = Integer.parseInt(sTotal);
	              Log.v(TAG, "Received deleted messages notification: " + total);
	            } catch (NumberFormatException e) {
	            	PPLog.e("pplus_gcm","GCM returned invalid number of deleted messages: " + sTotal);
	            }
	          }
	        } else {
	        	PPLog.e("pplus_gcm","Received unknown special message: " + messageType);
	        }
	      } else {
	        onMessage(context, intent);
	      }
	    } else if (action.equals("com.brareno.google.android.gcm.intent.RETRY")) {
      String token = intent.getStringExtra(EXTRA_TOKEN);
      // RETRY broadcasts without this process's TOKEN are rejected, so only alarms scheduled by
      // handleRegistration in the same process trigger a retry.
      if (!TOKEN.equals(token)) {
    	  PPLog.e("pplus_gcm", "Received invalid token: " + token);
        return;
      }
      // retry last call
      if (GCMRegistrar.isRegistered(context)) {
    	  
          GCMRegistrar.internalUnregister(context);
      } else {
          GCMRegistrar.internalRegister(context, PPCore.getInstance().getConfig().optionalConfig.gcmSenderId);
	    }
	    } else if(action.equals(ACTION_ALARM)) {
			// Alarm intents reuse the push path, so they must carry the same "message" JSON extra
			// that a pushed message does.
			onMessage(context, intent);
	    }
	  }
	  
	  /**
	   * Notifies UI that the device was registered.
	   *
	   * @param context application's context.
	   * @param registrationId the registration ID.
	   */
	  protected void onRegistered(Context context, String registrationId) {}
	
	  /**
	   * Notifies UI that the device was unregistered.
	   *
	   * @param context application's context.
	   * @param registrationId the registration ID.
	   */
	  protected void onUnregistered(Context context, String registrationId) {}
	
	  
	  /**
	   * Called on message reception.
	   *
	   * @param context application's context.
	   * @param intent intent containing the message payload as extras.
	   */
	  protected void onMessage(Context context, Intent intent) {
		  // Notifications are suppressed only when an SDK instance exists and reports push as not
		  // allowed; with no valid instance the message is still shown.
		  if(PPImpl.getInstanceIfValid() != null && ((PPImpl) PPImpl.getInstanceIfValid()).getPushAllow() == false){
			  PPLog.d("pplus_gcm", "GCM setAllow : false");
			  return;
		  }
		  
		  try{
			  // An intent without a "message" extra produces nothing.
			  if(intent.getStringExtra("message") != null){
				  PPGCMContainer gcmJson = new PPGCMContainer(context);
				  JSONObject json = new JSONObject(intent.getStringExtra("message"));
				  
				  // A payload that fails to parse is filtered out later, when doGCMIntent calls
				  // available().
				  gcmJson.setGCMMessage(json);
				  PPLog.d("pplus_gcm", "GCM : "+gcmJson.toString());
				  doGCMIntent(context, gcmJson);  
			  }
		  }catch(JSONException jsonE){
			  Log.v("pplus_gcm", "GCM: Json error " + jsonE.getMessage());
		  }catch(Exception err){
			  // Reached for non-JSON failures, for example a NumberFormatException from a
			  // malformed lights value in PPGCMContainer; the error is only logged.
			  Log.v("pplus_gcm", "GCM: unexpected error!: " + err.getMessage());
		  }
	  }
	  
	  /**
	   * GCM을 받았을때 처리할 Activity의 Intent를 만들고 notification을 처리 한다.
	   */
	  private static void doGCMIntent(Context context, PPGCMContainer gcm){
		  // Drops payloads that lack a type, title or content.
		  if(gcm.available() == false) return;
		  
		  ResourceUtil.init(context);
		  
		  // Tapping the notification opens the gateway activity; the extras are added later in the
		  // background task.
		  Intent i = new Intent(context, PPGCMGatewayActivity.class);
		  
		  startGCMCommonAction(context, i, gcm); 
	  }
	  
	  private static void startGCMCommonAction(Context context, Intent i, PPGCMContainer gcm){
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			doGCMCommonActionAsync(context, i, gcm);
		}
		
		private static void doGCMCommonActionAsync(final Context context, final Intent i, final PPGCMContainer gcm){
			
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					
					PPGCMGatewayActivity.MSGTYPE msgType;
					String type = gcm.getType();
					// The notification id is the package name plus the type, for example
					// "pkg:gift". A new message of the same type therefore replaces the previous
					// one, which is cancelled first below.
					String notiId = context.getPackageName()+":"+type;
					
					// Only these five types are shown; any other type is logged and produces no
					// notification.
					if (type.equals("ad")) {
						msgType = PPGCMGatewayActivity.MSGTYPE.AD;
					} else if (type.equals("game")) {
						msgType = PPGCMGatewayActivity.MSGTYPE.GAME;
					} else if (type.equals("gift")) {
						msgType = PPGCMGatewayActivity.MSGTYPE.GIFT;
					} else if (type.equals("fight")) {
						msgType = PPGCMGatewayActivity.MSGTYPE.FIGHT;
					} else if (type.equals("alarm")){
						msgType = PPGCMGatewayActivity.MSGTYPE.ALARM;
					} else {
						PPLog.w("pplus_gcm", "PP_SDK doesn't support for this type : " + type);
						return null;
					}

					i.putExtra("gcm_type", msgType);
					i.putExtra("gcm_title", gcm.getTitle());
					i.putExtra("gcm_content", gcm.getContent());
					i.putExtra("gcm_noti_id", notiId);
					i.putExtra("extra_info", gcm.getExtraInfo());
					if(!TextUtils.isEmpty(gcm.getURL()))	i.putExtra("gcm_url", gcm.getURL());
					// NEW_TASK is required to start an activity from a non-activity context.
					// CLEAR_TOP closes activities above an existing gateway activity in the task.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					UIHelper.cancelNotification(context, notiId);
					
					// API levels below 11 get the simple notification built from title and
					// content; newer levels get the expandable one, which is passed the whole
					// container.
					if(Build.VERSION.SDK_INT < 11){
						PPLog.d("pplus_gcm", "old notification...");
						UIHelper.notifyNotification(context, 
								UIHelper.generateNotificationOlder(context, gcm.getTitle(), gcm.getContent(), i, true), notiId);
						
					}else{
						PPLog.d("pplus_gcm", "new notification...");
						UIHelper.generateExpandNotification(context, gcm, i, notiId);
					}
					return null;
				}
			};
			
			try {
				// A failure to start the task is only printed.
				task.execute(new Void[]{});
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

	/**
	 * Hook that decides whether SERVICE_NOT_AVAILABLE is retried; the default always retries, and
	 * subclasses can override it.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
	    return true;
	  }

	  private void handleRegistration(final Context context, Intent intent) {
		  
		  // The extras are checked in the order registration id, then unregistered, then error.
		  final String registrationId = intent.getStringExtra("registration_id");
		  String error = intent.getStringExtra("error");
		  String unregistered = intent.getStringExtra("unregistered");
		  
		  PPLog.d("pplus_gcm", "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered);
		  
		  // The server call is asynchronous, so onRegistered runs before its result arrives.
		  // Resetting the backoff and storing the id happen only on success; on either outcome
		  // push is enabled locally if no choice has been saved yet. Without a valid SDK instance,
		  // a received id falls through to the checks below.
		  if (registrationId != null && PPImpl.getInstanceIfValid() != null) {
			  ((PPImpl) PPImpl.getInstanceIfValid()).registerDeviceTokenToPushServer(registrationId, new ApiCallbackAdapter<RegisterTokenResult>(){
				@Override
				public void onSuccess(
						RegisterTokenResult result) {
					GCMRegistrar.resetBackoff(context);
					GCMRegistrar.setRegistrationId(context, registrationId);
					if(Utility.getLocalPushAllow() == null){
						Utility.saveLocalPushAllow(true);
					}
				}
				@Override
				public void onError(Throwable e) {
					if(Utility.getLocalPushAllow() == null){
						Utility.saveLocalPushAllow(true);
					}
				}
					  
			  });
			  
		      onRegistered(context, registrationId);
		      return;
		  }
		  
		  if (unregistered != null) {
		    // Remember we are unregistered
		    GCMRegistrar.resetBackoff(context);
		    onUnregistered(context, registrationId);
		    return;
		  }
		  
		  PPLog.d("pplus_gcm", "Registration error: " + error);
		  // Only SERVICE_NOT_AVAILABLE is retried; other errors are only logged.
		  if ("SERVICE_NOT_AVAILABLE".equals(error)) {
		    boolean retry = onRecoverableError(context, error);
		    if (retry) {
		      // The delay is half the stored backoff plus a random amount below it; for example, a
		      // backoff of 3000 ms gives 1500 to 4499 ms. nextInt requires the stored backoff to
		      // be positive.
		      int backoff = GCMRegistrar.getBackoff(context);
		      int newDelay = backoff / 2 + sRandom.nextInt(backoff);
		      PPLog.d("pplus_gcm",
		          "Scheduling registration retry, backoff = " + newDelay + " (" + backoff + ")");
		      Intent retryIntent =
		          new Intent("com.brareno.google.android.gcm.intent.RETRY");
		      retryIntent.putExtra(EXTRA_TOKEN, TOKEN);
		      // Request code 0 and no flags make every retry share one PendingIntent, so setting
		      // the alarm replaces any pending retry instead of adding another.
		      PendingIntent retryPendingIntent = PendingIntent
		          .getBroadcast(context, 0, retryIntent, 0);
		      AlarmManager am = (AlarmManager) context.getSystemService(
		          Context.ALARM_SERVICE);
		      // ELAPSED_REALTIME does not wake the device; the retry fires when the device is next
		      // awake.
		      am.set(AlarmManager.ELAPSED_REALTIME,
		          SystemClock.elapsedRealtime() + newDelay, retryPendingIntent);

		      // Next retry should wait longer.
		      if (backoff < MAX_BACKOFF_MS) {
		        // Doubling stops once the stored value reaches MAX_BACKOFF_MS, but the last
		        // doubling can go past it; for example, 3,000,000 becomes 6,000,000.
		        GCMRegistrar.setBackoff(context, backoff * 2);
		      }
		    } else {
		    	PPLog.d("pplus_gcm", "Not retrying failed operation");
		    }
		  }
	  }
	  
}
