/*
 * Unity player activity that hosts the game and offers public methods that this class does not
 * call itself. They cover store ids read from resources, store page launchers, screen size, share
 * messages, local alarms and in-app purchase through NIAPHelper. Purchase requests arrive as JSON
 * in callNIAPNativeExtension, and an INITIAP request creates niapHelper; its init failure path
 * runs through NiapInitListener and AppstoreInstallRunnable back to niapHelper. The alarm setters
 * and cancelAllAlarm build matching PendingIntents aimed at AlarmReceiver, keyed by action string
 * and request code. onCreate sets up the share, advertising and XigncodeClient libraries, and
 * onDestroy releases XigncodeClient and niapHelper.
 */
package com.fennovex.granatha;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.naver.android.appstore.iap.NIAPHelper;
import com.nhn.android.appstore.iap.payment.NIAPUnityPluginUtil;
import com.nhn.android.appstore.iap.payment.UnityPluginIAPConstant;
import com.tnkfactory.ad.TnkSession;
import com.unity3d.player.UnityPlayerActivity;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.util.Calendar;
import java.util.List;

import kr.co.cashslide.Cashslide;

import org.json.JSONException;
import org.json.JSONObject;

public class RootActivity extends UnityPlayerActivity implements XigncodeClientSystem.Callback {
	/**
	 * Set to this activity in onCreate for static access from code that has no Context; onDestroy
	 * does not clear it.
	 */
	public static Context Context_;
	private KakaoLink kakaoLink;
	private KakaoTalkLinkMessageBuilder kakaoMessageBuilder;
	/**
	 * Becomes true the first time sendKakaoTalkLink reaches the builder; content is added only
	 * while it is false, so later calls resend the first message and ignore their own arguments.
	 */
	private boolean linkSent = false;
	private AlarmManager alarmManager;
	/**
	 * Request codes of the four alarms' PendingIntents, shared by the setters and
	 * cancelAllAlarm.
	 */
	private final int oneDayLaterRequestCode = 1;
	private final int kiMaxFullRequestCode = 2;
	private final int craftCompleteRequestCode = 3;
	private final int petTripRequestCode = 4;
	
	/**
	 * Null until naver_initialize runs, and null again after onDestroy; onActivityResult checks
	 * for that.
	 */
	NIAPHelper niapHelper;

	/**
	 * Reads the decor view's current size in pixels; before the first layout pass both values are
	 * 0.
	 */
	private int getDecorViewSize(boolean p_isWidth)
	{
		return p_isWidth ? getWindow().getDecorView().getWidth() : getWindow().getDecorView().getHeight(); 
	}
	
	/**
	 * onCreate also calls this with the init result when XigncodeClient fails to start; in every
	 * case it only shows a short toast from the detected_hack_program string.
	 */
	@Override
	public void OnHackDetected(int p_code, String p_msg) {
		int detectedHackProgram = this.getResources().getIdentifier(this.getPackageName() + ":string/detected_hack_program", null, null);
		Toast.makeText(this, this.getResources().getString(detectedHackProgram), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnLog(String message) {
	}

	@Override
	public int SendPacket(byte[] packet) {
		return 0;
	}

	/**
	 * Created during field initialization, so it already holds this activity when naver_initialize
	 * passes it to NIAPHelper.
	 */
	public NIAPHelper.OnInitializeFinishedListener OnInitializeFinishedListener_ = new NiapInitListener(this);
	
	/**
	 * Expects JSON with an invokeMethod key. INITIAP reads publicKey and creates the helper; any
	 * other method passes the whole string on with the current niapHelper, which is null until an
	 * INITIAP call. Malformed JSON or a missing key is caught, and the call then has no effect.
	 */
	public void callNIAPNativeExtension(String jsonString) 
	{
		try {
			JSONObject jobjReceived = new JSONObject(jsonString);
			UnityPluginIAPConstant.InvokeMethod invokeMethod = UnityPluginIAPConstant.InvokeMethod.findBy(jobjReceived.getString("invokeMethod"));

			if(invokeMethod == UnityPluginIAPConstant.InvokeMethod.INITIAP) {
				naver_initialize(jobjReceived.getString("publicKey"));
			}
			else {
				NIAPUnityPluginUtil.runIAPRequestedMethod(jsonString, RootActivity.this, niapHelper);
			}
		} catch (JSONException e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When niapHelper exists and handleActivityResult returns true, the result stops here; in
		// every other case it goes on to the superclass.
		if(niapHelper != null && niapHelper.handleActivityResult(requestCode, resultCode, data)) {

		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
    protected void onDestroy()
    {
		// XigncodeClient is cleaned up before super.onDestroy. niapHelper is terminated and then
		// set to null, so onActivityResult and any later purchase call see null.
		XigncodeClient.getInstance().cleanup();
		
		if(niapHelper != null) {
			niapHelper.terminate();
			niapHelper = null;
		}
		
    	super.onDestroy();
    }
	
	public void naver_initialize(String naverPublicKey) 
	{
		// Each call builds a new helper with the given key and overwrites the field;
		// initialization reports back through OnInitializeFinishedListener_.
		niapHelper = new NIAPHelper(this, naverPublicKey);
 		niapHelper.initialize(OnInitializeFinishedListener_);
	}
	
	/**
	 * These are not Activity lifecycle overrides, so XigncodeClient hears of pause and resume only
	 * when something calls these two methods.
	 */
	public void pause()
	{
		XigncodeClient.getInstance().onPause();
	}
	
	public void resume()
	{
		XigncodeClient.getInstance().onResume();
	}
	
	public int getDeviceScreenWidth() 
	{
		return getDecorViewSize(true);
	}

	public int getDeviceScreenHeight() 
	{
		return getDecorViewSize(false);
	}
	
	// google play IDs
	public String[] getGoogleItemID() {
		// Missing names give id 0, and getStringArray or getString then throws
		// Resources.NotFoundException; the same holds for each store getter below.
		int item_id = this.getResources().getIdentifier(this.getPackageName() + ":array/google_item_id", null, null);
		return this.getResources().getStringArray(item_id);
	}
	
	public String[] getGooglePmangID() {
		int pmang_id = this.getResources().getIdentifier(this.getPackageName() + ":array/google_pmang_id", null, null);
		return this.getResources().getStringArray(pmang_id);
	}

	// naver app stroe IDs
	public String getNaverAppStoreAID() {
		int app_stroe_aid = this.getResources().getIdentifier(this.getPackageName() + ":string/naver_app_store_aid", null, null);
		return this.getResources().getString(app_stroe_aid);
	}
	
	public String getNaverSignKey() {
		int sign_key = this.getResources().getIdentifier(this.getPackageName() + ":string/naver_sign_key", null, null);
		return this.getResources().getString(sign_key);
	}
	
	public String[] getNaverItemID() {
		int item_id = this.getResources().getIdentifier(this.getPackageName() + ":array/naver_item_id", null, null);
		return this.getResources().getStringArray(item_id);
	}
	
	public String[] getNaverPmangID() {
		int pmang_id = this.getResources().getIdentifier(this.getPackageName() + ":array/naver_pmang_id", null, null);
		return this.getResources().getStringArray(pmang_id);
	}
	
	// t store IDs
	public String getTStoreAID() {
		int app_stroe_aid = this.getResources().getIdentifier(this.getPackageName() + ":string/t_store_aid", null, null);
		return this.getResources().getString(app_stroe_aid);
	}
	
	public String[] getTStoreItemID() {
		int item_id = this.getResources().getIdentifier(this.getPackageName() + ":array/tstore_item_id", null, null);
		return this.getResources().getStringArray(item_id);
	}
	
	public String[] getTStorePmangID() {
		int pmang_id = this.getResources().getIdentifier(this.getPackageName() + ":array/tstore_pmang_id", null, null);
		return this.getResources().getStringArray(pmang_id);
	}
	
	// OZ store IDs
	public String getOZStoreAID() {
		int app_stroe_aid = this.getResources().getIdentifier(this.getPackageName() + ":string/oz_store_aid", null, null);
		return this.getResources().getString(app_stroe_aid);
	}
	
	// Olleh Market IDs
	public String getOllehMarketAID() {
		int app_stroe_aid = this.getResources().getIdentifier(this.getPackageName() + ":string/olleh_market_aid", null, null);
		return this.getResources().getString(app_stroe_aid);
	}
	
	// XignCode cookie
	public String getXignCodeCookie() {
		return XigncodeClient.getInstance().getCookie();
	}
	
	/******************************************************************
	* 설치된 카카오톡이 있는지 검사한 후, 
	* 없으면 구글 플레이 또는 카카오톡 다운로드 페이지로 안내하고, 
	* 있으면 카카오링크를 통해 카카오톡 메시지를 보냅니다.
	******************************************************************/
	public void sendKakaoTalkLink(String messageText, String imageUrl, int imageWidth, int imageHeight, String appLink)
	{
		// Installation is checked by scanning every installed package for the exact name
		// com.kakao.talk; the loop stops at the first match.
		boolean kakaotokInstalled = false;
		List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);

		for (PackageInfo pack : packList) {
			if(pack != null && pack.packageName != null) {
				if (pack.packageName.equals("com.kakao.talk")) {
					kakaotokInstalled = true;
					break;
				}
			}
		}

		// Without the app, its store page opens through a market URI and no message is sent.
		if (!kakaotokInstalled) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
		} else {
			try {
				// Example: a first call with text "hi" and a null image adds only the text; a
				// second call with other text still sends "hi".
				if(linkSent == false)
				{
					if(messageText != null)
						kakaoMessageBuilder.addText(messageText);
					
					if(imageUrl != null)
						kakaoMessageBuilder.addImage(imageUrl, imageWidth, imageHeight);
					
					if(appLink != null)
						kakaoMessageBuilder.addAppLink(appLink);
					
					linkSent = true;
				}
				
				// build() runs on every call; a KakaoParameterException from it or from the add
				// calls is only printed.
				kakaoLink.sendMessage(kakaoMessageBuilder.build(), this);
			} catch (KakaoParameterException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void goToGooglePlay() 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
	}
	
	public void goToOllehMarket(boolean isAPK) {
		Intent intent = new Intent();
		
		// With isAPK set, the Olleh market AID string itself becomes the intent data; otherwise
		// only the MIME type and a contents_id extra are set. The intent is sent with
		// startService, not startActivity.
		if (isAPK) {
			intent.setDataAndType(Uri.parse(getOllehMarketAID()), "vnd.olleh.app.store/vnd.contents.introduce");
		} else {
			intent.setType("vnd.olleh.app.store/vnd.contents.introduce");
			intent.putExtra("contents_id",  "%contents_id%");
		}
		
		startService(intent);
	}	
	
	public void goToNaverAppStore() 
	{
		Intent intent = new Intent (Intent.ACTION_VIEW);
		intent.setData (Uri.parse ("appstore://store?packageName=" +this.getPackageName()));
		startActivity(intent);
	}
	
	// TStore 상품 페이지로 이동
	public void goToTStore()
	{
	    Intent intent = new Intent();
	    // The explicit component and COLLAB_ACTION address one store app; the product view URI is
	    // built from the TStore AID and passed as bytes, not as a String.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    intent.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
	    intent.setAction("COLLAB_ACTION");
	    intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/"+ getTStoreAID() + "/0").getBytes());
	    intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
	    startActivity(intent);
	}
	
	public void goToOZStore()
	{
		Intent intent = new Intent();
		
		// NEW_TASK starts the store in its own task; the OZ store AID travels in the payload
		// extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setClassName("android.lgt.appstore","android.lgt.appstore.Store");
	        
	    intent.putExtra("payload", getOZStoreAID());
	    
	    startActivity(intent);
	}
	
	public void cancelAllAlarm()
	{
		// Each PendingIntent here must equal the one its setter registered: same action string,
		// AlarmReceiver component and request code. AlarmManager.cancel matches on these, so
		// changing any of them in a setter alone leaves that alarm uncancelled.
		Intent oneDayLaterIntent = new Intent(this.getPackageName() + ".setAlarmOneDayLater");
		oneDayLaterIntent.setClass(this, AlarmReceiver.class);
		PendingIntent oneDayLaterSender = PendingIntent.getBroadcast(this, oneDayLaterRequestCode, oneDayLaterIntent,0);

		Intent kiMaxFullIntent = new Intent(this.getPackageName() + ".setAlarmKiMaxFull");
		kiMaxFullIntent.setClass(this, AlarmReceiver.class);
		PendingIntent kiMaxFullSender = PendingIntent.getBroadcast(this, kiMaxFullRequestCode, kiMaxFullIntent, 0);

		Intent craftCompleteIntent = new Intent(this.getPackageName() + ".setAlarmCraftComplete");
		craftCompleteIntent.setClass(this, AlarmReceiver.class);
		PendingIntent craftCompleteSender = PendingIntent.getBroadcast(this, craftCompleteRequestCode, craftCompleteIntent, 0);
		
		Intent completePetTripIntent = new Intent(this.getPackageName() + ".setAlarmCompletePetTrip");
		completePetTripIntent.setClass(this, AlarmReceiver.class);
		PendingIntent completePetTripSender = PendingIntent.getBroadcast(this, petTripRequestCode, completePetTripIntent, 0);

		// 알람 서비스 취소
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(oneDayLaterSender);
		alarmManager.cancel(kiMaxFullSender);
		alarmManager.cancel(craftCompleteSender);
		alarmManager.cancel(completePetTripSender);
	}

	// 1일 후 push 설정
	public void setAlarmOneDayLater()
	{		
		// BroadcastReceiver
		Intent intent = new Intent(this.getPackageName() + ".setAlarmOneDayLater");
		// The explicit class delivers the broadcast to AlarmReceiver, whose onReceive then
		// compares this action string.
		intent.setClass(this, AlarmReceiver.class);
		// PendingIntent
		PendingIntent sender = PendingIntent.getBroadcast(this, oneDayLaterRequestCode, intent,0);
		
		// 1일 후
		Calendar calendarOneDayLater = Calendar.getInstance();
		// Adds 24 hours to the current time; for example, 10:00 now gives 10:00 the next day.
		calendarOneDayLater.add(Calendar.HOUR, 24);

		// 알람 서비스 설정
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time. Setting again with an equal
		// PendingIntent replaces the earlier alarm, so at most one alarm of each kind is pending.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendarOneDayLater.getTimeInMillis() , sender);
	}
	
	// 기력 Max push 설정
	public void setAlarmKiMaxFull(int remainedSeconds)
	{
		// BroadcastReceiver
		Intent intent = new Intent(this.getPackageName() + ".setAlarmKiMaxFull");
		intent.setClass(this, AlarmReceiver.class);
		// PendingIntent
		PendingIntent sender = PendingIntent.getBroadcast(this, kiMaxFullRequestCode, intent,0);
		
		// remainedSeconds 후에 알람.
		Calendar calendarKiMaxFull = Calendar.getInstance();
		// remainedSeconds is added to now: 3600 gives an alarm one hour ahead, while 0 or a
		// negative value gives a past time, which the alarm service delivers at once.
		calendarKiMaxFull.add(Calendar.SECOND, remainedSeconds);

		// 알람 서비스 설정
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendarKiMaxFull.getTimeInMillis() , sender);
	}
	
	// 제작 완료 push 설정
	public void setAlarmCraftComplete(int remainedSeconds)
	{		
		Intent intent = new Intent(this.getPackageName() + ".setAlarmCraftComplete");
		intent.setClass(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, craftCompleteRequestCode, intent, 0);
		
		// remainedSeconds 후에 알람.
		Calendar calendarCraftComplete = Calendar.getInstance();
		calendarCraftComplete.add(Calendar.SECOND, remainedSeconds);

		// 알람 서비스 설정
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendarCraftComplete.getTimeInMillis() , sender);		
	}
	
	public void setAlarmCompletePetTrip(int remainedSeconds)
	{		
		Intent intent = new Intent(this.getPackageName() + ".setAlarmCompletePetTrip");
		intent.setClass(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, petTripRequestCode, intent, 0);
		
		// remainedSeconds 후에 알람.
		Calendar calendarCompletePetTrip = Calendar.getInstance();
		calendarCompletePetTrip.add(Calendar.SECOND, remainedSeconds);

		// 알람 서비스 설정
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendarCompletePetTrip.getTimeInMillis() , sender);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		Context_ = this;
		
		try {
			// If getKakaoLink or creating the builder throws, the exception is printed and
			// onCreate continues with the rest of the setup.
			kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
			kakaoMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		} catch (KakaoParameterException e) {
			e.printStackTrace();
		}
		
		TnkSession.applicationStarted(this);
		
		int cashSlideAppId = this.getResources().getIdentifier(this.getPackageName() + ":string/cash_slide_app_id", null, null);
		Cashslide cashslide = new Cashslide(this, this.getResources().getString(cashSlideAppId)); 
		cashslide.appFirstLaunched();
		
		int xignCodeLicenseCode = this.getResources().getIdentifier(this.getPackageName() + ":string/xigncode_license_code", null, null);
		// Any non-zero result counts as failure and goes to OnHackDetected with the message
		// InitFail, showing the same toast as a detection.
		int xignResult = XigncodeClient.getInstance().initialize(this, this.getResources().getString(xignCodeLicenseCode), "", this);
        if(xignResult != 0) {
        	OnHackDetected(xignResult, "InitFail");
		}
	}
}
