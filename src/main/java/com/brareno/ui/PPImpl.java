/*
 * Implements the PP interface as a process-wide singleton that turns app-level calls into PPCore
 * requests and SDK activities. Several screen openers first check PPCore's login state and return
 * false without any UI when no one is logged in. Login and promotion-banner requests go through
 * checkInspection first, which may show PPInspection instead of acting. setProperties parses a
 * JSON string into a map, and setPropertiesToCore merges that map into a new PPConfig, the
 * purchase map and PPCore's external-session values, then schedules delayed work on the core
 * handler. Results come back through JSONManager and CallbackManager slots, and initialize must
 * run before any instance method because the constructor is what calls PPCore.init.
 */
package com.brareno.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.google.android.gcm.GCMRegistrar;
import com.brareno.ui.activity.PPAchievementMain;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.PPLeaderBoardList;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.CheckDeviceContacts;
import com.brareno.ui.internal.ExtendedToastInfo;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class PPImpl implements PP {
	/**
	 * Set only by initialize, which replaces it with a new object on each call; getInstanceIfValid
	 * returns null until then.
	 */
	private static PP instance;
	/**
	 * Set to true by _login and never reset in this class.
	 */
	public static boolean loginAPICalled = false;
	/**
	 * Set to true by openDashboard, openAchievement and openLeaderboard, but not by
	 * openLeaderboardDetail.
	 */
	public static boolean dashboardAPIalled = false;
	/**
	 * Defaults to true and is overwritten only by the enable_camera_gallery_profile key in
	 * setPropertiesToCore.
	 */
	public static boolean enableCameraGalleryProfile = true;
	/**
	 * Still null while the constructor runs, so PPCore.init receives null. setMainDelegate fills
	 * it in later and also passes it to PPCore as the status listener.
	 */
	private PPDelegate delegate;
	/**
	 * Remembers the activity that opened PPPublisherPolicy, so onActivityResult can match the
	 * result to it. The reference is weak so that activity can still be garbage-collected.
	 */
	WeakReference<Activity> mWeakRefActivity;
	/**
	 * Holds per-store application IDs. setPropertiesToCore adds entries to whichever map is
	 * current, and initializePurchase replaces the map outright.
	 */
	private Map<String, Object> purchaseInitMap;

	/**
	 * Synchronized on the class, the same lock initialize uses, so a caller never sees the field
	 * while it is being replaced.
	 */
	public static synchronized PP getInstanceIfValid() {
		return instance;
	}

	/**
	 * Joins the decimal nanoTime with a random value from 0 to 999, with no padding. For example,
	 * nanoTime 123456789 and random 42 give "12345678942", so IDs differ in length.
	 */
	public String generateTransactionID() {
		return "" + System.nanoTime() + (int) (Math.random() * 1000);
	}
	
	/**
	 * Returns false and opens nothing when PPCore reports no login. Otherwise it sets
	 * dashboardAPIalled and hands off to UIHelper, so true means only that the open was started.
	 */
	@Override
	public boolean openDashboard(final Activity act, int tabIndex) {
		boolean result = true;
		if (!PPCore.getInstance().isLoggedIn()) {
			result = false;
		} else {
			dashboardAPIalled = true;
			UIHelper.openDashboard(act);
		}
		return result;
	}
	
	/**
	 * Orientation is reset before the activity starts. NEW_TASK with CLEAR_TOP brings an existing
	 * PPAchievementMain forward and clears the activities above it instead of stacking a second
	 * copy.
	 */
	@Override
	public boolean openAchievement(final Activity act) {
		boolean result = true;
		if (!PPCore.getInstance().isLoggedIn()) {
			result = false;
		} else {
			dashboardAPIalled = true;
			UIHelper.resetScreenOrientation();
			Intent intent = new Intent(act, PPAchievementMain.class);
			intent.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			intent.putExtra("WHITELABEL", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			act.startActivity(intent);
		}
		return result;
	}

	/**
	 * Follows the same login check and intent flags as openAchievement, but opens the leaderboard
	 * list screen.
	 */
	@Override
	public boolean openLeaderboard(final Activity act) {
		boolean result = true;
		if (!PPCore.getInstance().isLoggedIn()) {
			result = false;
		} else {
			dashboardAPIalled = true;
			UIHelper.resetScreenOrientation();
			Intent intent = new Intent(act, PPLeaderBoardList.class);
			intent.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			intent.putExtra("WHITELABEL", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			act.startActivity(intent);
		}
		return result;
	}  
	
	/**
	 * Starts the activity from the application context, which is why NEW_TASK is set. Unlike the
	 * other openers, it neither sets dashboardAPIalled nor resets the orientation.
	 */
	@Override
	public boolean openLeaderboardDetail(final Activity act, long boardSrl) {
		boolean result = true;
		if (!PPCore.getInstance().isLoggedIn()) {
			result = false;
		} else {
			Intent intent = new Intent(act, PPLeaderBoard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
		    intent.putExtra("BOARD_SRL", boardSrl);
		    intent.putExtra("WHITELABEL", true);
		    act.getApplicationContext().startActivity(intent);
		}
		return result;
	}

	public boolean isLogin() {
		return PPCore.getInstance().isLoggedIn();
	}

	public PPDelegate getDelegate() {
		return delegate;
	}
 
	/**
	 * Order matters: the purchase map must exist before setPropertiesToCore writes to it. PPCore
	 * must be initialised with a default config (app ID 1, QA server) before ResourceUtil and any
	 * later PPCore.getInstance call. setPropertiesToCore later builds a new config from this one's
	 * values plus the map entries.
	 */
	private PPImpl(final Context ctx, final Handler handler) {
		purchaseInitMap = new HashMap<String, Object>();
		
		errorHandlingForUnity();
		PPConfig.OptionalConfig opConfig = new PPConfig.OptionalConfig();
		PPConfig defaultConfig = new PPConfig(1, "test_app_key", "test_app_secret",
				PPConfig.ApiServer.QA, false, opConfig);
		PPCore.init(ctx, defaultConfig, handler, delegate);
		ResourceUtil.init(ctx);
	}

	/**
	 * Keeps the caller's map object itself, so later setPropertiesToCore calls put their store IDs
	 * into that same map.
	 */
	public void initializePurchase(Map<String, Object> map) {
		purchaseInitMap = map;
	}

	public Map<String, Object> getPurchaseInitMap() {
		return purchaseInitMap;
	}

	/**
	 * Same as the three-argument purchase with isFirstPay set to false.
	 */
	@Override
	public boolean purchase(final Activity act, final String storeInAppId) {
		return purchase(act, storeInAppId, false);
	}
	
	/**
	 * True means only that PPPurchaseActivity was started; the purchase outcome is not returned
	 * here. When no one is logged in, it logs an error and returns false without opening anything.
	 */
	@Override
	public boolean purchase(final Activity act, final String storeInAppId, boolean isFirstPay) {
		boolean result;
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			result = false;
		} else {
			Intent intent = new Intent(act, PPPurchaseActivity.class);
			intent.putExtra("INAPP_ID", storeInAppId);
			intent.putExtra("FIRST_PAY_YN", isFirstPay);
			act.startActivity(intent);
			result = true;
		}
		return result;
	}
	
	/**
	 * Null IDs are ignored. Otherwise the store set through android_target_market in
	 * setPropertiesToCore decides how the purchase is closed.
	 */
	@Override
	public void finishPurchase(String purchaseId) {
		PPLog.w("pplus", "called finishPurchase : " + purchaseId);
		
		if(purchaseId != null) {
			PPCore core = null;
			try {
				core = PPCore.getInstance();
			} catch (IllegalStateException ise) {
				PPLog.w("pplus", "PPCore is null");
			}
			
			PPConfig.PG pg = core.getConfig().optionalConfig.pg;
			// GOOGLEPLAY goes through ggFinishPurchase and two other PG values remove a stored
			// transaction. Any remaining value does nothing.
			switch (pg) {
				case GOOGLEPLAY:
					Utility.ggFinishPurchase(purchaseId);
					break;
				case TSTORE:
					Utility.removeTransaction(purchaseId);
					break;
				case OLLEHMARKET:
					Utility.removeTransaction(purchaseId);
					break;
				default:
					break;
			}
		}
	}
	

	@Override
	public void retryUnfinishedPurchase() {
		Utility.checkUnfinishedTransaction();
	}

	@Override
	public void retrieveUnfinishedPurchaseItemCount() {
		Utility.checkUnfinishedTransactionItemCount();		
	}

	@Override
	@Deprecated
	public boolean openPromotionBanner(final Activity act, final String selectionByKeyWord) {
		checkInspection(act, false, selectionByKeyWord);
		return true;
	}
	
	/** Stores the payload sent with the banner list request, then opens the banners. */
	@Override
	public boolean openPromotionBanner(final Activity act, final String selectionByKeyWord, final String payload) {
		Utility.setPromotionBannerPayload(payload);
		// Returns true before any banner is known; a banner failure later closes the view through
		// JSONManager instead of changing this result.
		checkInspection(act, false, selectionByKeyWord);
		return true;
	}
	
	/**
	 * Runs the action that checkInspection deferred: the login flow when isLogin is true,
	 * otherwise the banner screen for the keyword.
	 */
	private void doActionByCheckInspection(final Activity act, boolean isLogin, final String keyword) {
		if(isLogin) {
			_login(act);
		}else {
			_openPromotionBanner(act, keyword);
		}
	}
	
	/**
	 * Asks the server for inspection status before running the action. If the request itself
	 * fails, the action runs as if no inspection were active.
	 */
	private void checkInspection(final Activity act, final boolean isLogin, final String keyword) {
		PPCore core = PPCore.getInstance();
		core.inspectionCheck(new ApiCallbackAdapter<String>() {
			@Override
			public void onError(Throwable e) {
				doActionByCheckInspection(act, isLogin, keyword);
			}

			@Override
			public void onSuccess(String inspectionStr) {
				 Inspection ins = null;
		         // The long app ID is turned into a string for the per-app lists, so appId 1 is
		         // checked as "1".
		         String appId = "" + PPCore.getInstance().getConfig().appId;
		         boolean doPopupInspection = false;
		         // Any parse failure, including a null result, leaves doPopupInspection false. The
		         // action then continues rather than being blocked.
		         try {
		        	 ins = Util.getGson().fromJson(inspectionStr, new TypeToken<Inspection>(){}.getType());
		        	 // A popup is needed only when the inspection is open (Y) and this app is not
		        	 // on its disabled list.
		        	 if(ins.getOpenYn() == YN.Y) {
		        		 if (!ins.isDisableApps(appId)) {
		              		doPopupInspection = true;
		              	}
		              }
		         } catch(Exception e) {
		             PPLog.d("inspectionCheck error:" + e);
		         }
		         
		         if(doPopupInspection) {
					// PPInspection receives the action flag and keyword so it can resume the same
					// login or banner request. SINGLE_TOP avoids stacking a second copy if it is
					// already on top.
					Intent intent = new Intent(act, PPInspection.class);
					intent.putExtra("BUNDLE_KEY_INSPECTION_LOGIN_ACTION", isLogin);
					intent.putExtra("BUNDLE_KEY_INSPECTION_BANNER_KEYWORD", keyword);
					intent.putExtra("BUNDLE_KEY_INSPECTION_NOTI_URL", ins.getNotiUrl());
					intent.putExtra("BUNDLE_KEY_INSPECTION_NON_KILL", ins.isNonKillApps(appId));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					act.startActivity(intent);
				}else {
					doActionByCheckInspection(act, isLogin, keyword);
				}
  			}
		});
    }
	
	/**
	 * Returns false only for a null activity. Otherwise it returns true at once while the banner
	 * list loads asynchronously with the stored payload.
	 */
	public boolean _openPromotionBanner(final Activity act, final String selectionByKeyWord) {
		boolean result;
		if (act == null) {
			PPLog.d("pplus", "act is null in openPromotionBanner");
			result = false;
		} else {
			PPCore.getInstance().listPromotionBanners(new ApiCallbackAdapter<List<AppBanner>>() {
				@Override
				public void onError(Throwable e) {
					// Uses the same close code, 1, as the empty-list, intent-failure and
					// unmatched-keyword cases in processPromotionBanner.
					JSONManager.invokeOnViewClose(1);
					PPLog.e("[openPromotionBanner]. cannot load banners.", e);
				}

				@Override
				public void onSuccess(List<AppBanner> appBannerList) {
					processPromotionBanner(act, appBannerList, selectionByKeyWord);
				}
			}, Utility.getPromotionBannerPayload());
			result = true;
		}
		return result;
	}
	
	/**
	 * A null or empty list closes the view instead of opening the screen.
	 */
	private void processPromotionBanner(final Activity act, 
			List<AppBanner> appBannerList, final String selectionByKeyWord) {
		if ((appBannerList == null) || (appBannerList.size() == 0)) {
			JSONManager.invokeOnViewClose(1);
			PPLog.w("[openPromotionBanner]. there isn't banner.");
		} else {
			// if banners has existed, ready to show banners.
			Intent intent;
			try {
				intent = new Intent(act, PPPromotionBanner.class);
			} catch (Exception e) {
				PPLog.w("in processPromotionBanner : " + e.toString());
				JSONManager.invokeOnViewClose(1);
				return;
			}
			// Without a keyword no APPBANNER_IDX extra is added. With one, UIHelper maps it to a
			// banner index, and a negative index closes the view with no screen.
			if ((selectionByKeyWord != null) && (selectionByKeyWord.length() > 0)) {
				int targetId = UIHelper.getKeywordBannerIdx(act, selectionByKeyWord);
				if (targetId < 0) {
					JSONManager.invokeOnViewClose(1);
					PPLog.w("[openPromotionBanner]. there isn't matched banner.");
					return;
				}
				intent.putExtra("APPBANNER_IDX", targetId);
			}
			act.startActivity(intent);
		}
	}

	@Override
	public boolean openCustomerCenter(final Activity act) {
		// Opens without any login check and always returns true.
		final Intent intent = new Intent(act, PPCustomerCenter.class);
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		act.startActivity(intent);
		return true;
	}

	@Override
	public void resetDevice() {
		// On REAL and REAL_GLOBAL servers the reset is skipped unless forced debug mode is on.
		// Other servers always reset.
		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
		if (targetServer == PPConfig.ApiServer.REAL || targetServer == PPConfig.ApiServer.REAL_GLOBAL) {
			if (!PPLog.checkForcedDebugMode()) {
				return;
			}
		}
		// The local publisher-policy agreement is cleared first, so the policy is asked again
		// after PPCore resets the device.
		Utility.setAgreePublisherPolicy(false);
		PPCore.getInstance().resetDevice();
	}

	/**
	 * A null callback is replaced by a no-op adapter, so PPCore.registerC2DM always receives a
	 * non-null callback.
	 */
	public void registerDeviceTokenToPushServer(String regiId, final ApiCallback<RegisterTokenResult> callback) {
		final ApiCallback<RegisterTokenResult> cb = callback == null ? 
			new ApiCallbackAdapter<RegisterTokenResult>() {
				@Override public void onError(Throwable e) {}
				@Override public void onSuccess(RegisterTokenResult r) {}
			} : callback;
			
		PPCore.getInstance().registerC2DM(regiId, cb);
	}

	/**
	 * Stops at once when no sender ID is configured. On API 15 and lower, registration also needs
	 * an account of type "com.google" (case-insensitive). Newer API levels go straight to
	 * doGCMService.
	 */
	public void startGCMService(final Context context) {
		final PPCore core = PPCore.getInstance();		
		PPConfig config = core.getConfig();
		if (TextUtils.isEmpty(config.optionalConfig.gcmSenderId)) {
			Log.v("pplus", "GCM: senderID is null");
		} else {
			if (Build.VERSION.SDK_INT <= 15) {
				AccountManager am;
				Account[] accounts;
				boolean isSetGoogleAccount = false;
				
				am = AccountManager.get(context);
				accounts = am.getAccounts();
				
				for (Account account : accounts) {
					if (account.type.equalsIgnoreCase("com.google")) {
						isSetGoogleAccount = true;
						break;
					}
				}
				
				if (isSetGoogleAccount == false) {
					Log.v("pplus", "GCM: this device is not set google account");
					return;
				} else {
					doGCMService(context);
				}
			} else {
				doGCMService(context);
			}
		}
	}
	
	/**
	 * Rechecks the sender ID because this method is public and may be called without
	 * startGCMService. An empty registration ID starts a new registration. An existing one is sent
	 * to the push server.
	 */
	public void doGCMService(final Context context) {
		final PPCore core = PPCore.getInstance();		
		PPConfig config = core.getConfig();
		if (TextUtils.isEmpty(config.optionalConfig.gcmSenderId)) {
			Log.v("pplus", "GCM: if you want use GCM, set Sender ID");
		} else {		
			try {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				String regId = GCMRegistrar.getRegistrationId(context);
				PPLog.d("pplus", "reg ID." + regId);
				if (regId.equals("")) {
					// Automatically registers application on startup.
					String senderId = PPCore.getInstance().getConfig().optionalConfig.gcmSenderId;
					GCMRegistrar.register(context, senderId);
				} else {
					// Device is already registered on GCM, send the token to the push server.
					Log.v("pplus", "GCM: Already registered : " + regId);
					// Reads the registration ID again from GCMRegistrar instead of reusing regId.
					// The local push setting is written only when none is stored yet, so a value
					// the user chose is never overwritten here.
					registerDeviceTokenToPushServer(GCMRegistrar.getRegistrationId(context), new ApiCallbackAdapter<RegisterTokenResult>() {
						@Override
						public void onError(Throwable e) {
							// 네트워크 오류 같은 예외상황인 경우만 적용한다
							if (Utility.getLocalPushAllow() == null) {
								// With no stored choice, a failed token upload makes push allowed
								// by default.
								Utility.saveLocalPushAllow(true);
							}
						}

						@Override
						public void onSuccess(RegisterTokenResult t) {
							PPLog.d("register token : " + t.toString());
							// 정상상황인 경우 (새로운 regId를 전송했거나, 동일한 regId를 전송한 경우 모두 포함) 서버를 따른다
							if (Utility.getLocalPushAllow() == null) {
								// The server's notification flag becomes the local default, but
								// only when nothing is stored locally yet.
								Utility.saveLocalPushAllow(t.isC2dmNotificationYn());
							}
						}
					});
				}
				} catch (UnsupportedOperationException e) {
					Log.v("pplus", "GCM: Check Device");
				} catch (IllegalStateException e) {
					Log.v("pplus", "GCM: Check Manifest");
				} catch (Throwable e) {
					// Throwable also catches Errors such as NoClassDefFoundError, so a missing GCM
					// class is logged rather than crashing the caller.
					Log.v("pplus", "GCM: do you include GCM jar to the project classpath?");
				}
			}
	}
	
	
	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns PPCore's immediate long value. The asynchronous result or failure reaches the
	 * callback through JSONManager.
	 */
	@Override
	public long exportContacts(final PPCallback callback) {
		final PPCore core = PPCore.getInstance();
		return core.exportContacts(new ApiCallbackAdapter<Long>() {
			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnExportContactsFail(e, callback);
			}
			@Override
			public void onSuccess(Long result) {
				JSONManager.invokeOnExportContacts(result, callback);
			}
		});
	}
 
	/**
	 * path and extraInfo are passed unchanged to both JSONManager callbacks, so a caller with
	 * several requests in flight can tell the responses apart.
	 */
	@Override
	public void request(final String path, String jsonParam, String method,
			boolean requireAccessToken, final String extraInfo, final PPCallback callback) {
		Map<String, Object> param = Utility.convertJSONStrimg(jsonParam);
		PPCore.getInstance().request(path, param, method, requireAccessToken, extraInfo,
				new ApiCallbackAdapter<String>() {
					@Override
					public void onError(Throwable e) {
						JSONManager.invokeOnRequestFail(path, extraInfo, e, callback);
					}
					@Override
					public void onSuccess(String jsonResult) {
						JSONManager.invokeOnRequest(path, extraInfo, jsonResult, callback);
					}
				});
	}

	@Override
	public Bitmap getContactsProfileImage(String profileImageId) {
		return PPCore.getInstance().getContactsProfileImage(profileImageId);
	}

	/**
	 * Also reached through the request_timeout key in setPropertiesToCore.
	 */
	public static void setRequestTimeout(int timeoutMillis) {
		PPCore.setRequestTimeout(timeoutMillis);
	}

	/**
	 * Only one login may be pending. If the LOGIN slot is in use, this call and its callback are
	 * dropped without any error. Otherwise the inspection check runs first, with the login action.
	 */
	@Override
	public void login(final Activity act, final PPCallback callback) {
		if (!CallbackManager.inUse(CallbackManager.LOGIN)) {
			CallbackManager.put(CallbackManager.LOGIN, callback);
			checkInspection(act, true, null);
		}
	}

	/**
	 * A non-empty external session ID skips the device check and goes through autoLoginExternal on
	 * the singleton. Otherwise the caller activity is saved for the login screens before any flow
	 * starts.
	 */
	public void _login(final Activity act) {
		loginAPICalled = true;
		String externalSessionId = PPCore.getInstance().getExternalSessionId();
		if (externalSessionId != null && externalSessionId.length() > 0) {
				PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();
				pp.autoLoginExternal(act);
		} else {
			LoginControllerDataStore.saveLoginCallerActivity(act);

			// A locally stored device-used flag skips the server getDeviceUsed request and goes
			// straight to the auto-login flow.
			if (Utility.isDeviceUsed()) {
				PPCore.getInstance().setUsedDevice(true);
				PPLog.d("pplus_login", "will be autoLogin()");
				UIHelper.loginFlow();
			} else {
				PPLog.d("pplus_login", "getDeviceUsed");
				PPCore.getInstance().getDeviceUsed(
						new ApiCallbackAdapter<DeviceUsed>() {
							@Override
							public void onError(Throwable e) {
								// On failure the device is treated as unused and the login failure
								// goes to the delegate; no login screen is opened.
								PPCore.getInstance().setUsedDevice(false);
								PPLog.d("pplus_login",
										"will be onLoginFail()");
								callDelegateLoginFail(e);
							}

							@Override
							public void onSuccess(final DeviceUsed result) {
								loginProcess(act, result);
							}

							
						});

			}
		}
	}
	
	/**
	 * Applies the server's device report to PPCore and then starts the login flow, sometimes after
	 * a confirm dialog.
	 */
	private void loginProcess(final Activity act, final DeviceUsed result) {
		
		if (result.getAllowAnonymousRegister() == YN.Y) {
			PPCore.getInstance().setAllowAnonymous(true);
			PPLog.d("pplus_login", "PPWelcome with anonymous signup button");
		} else {
			PPCore.getInstance().setAllowAnonymous(false);
			PPLog.d("pplus_login", "PPWelcome without anonymous signup button");
		}

		// Only N clears the IMEI flag; Y leaves PPCore's current value as it is.
		if (result.getImeiUsed() == YN.N) {
			PPCore.getInstance().setImeiUsed(false);
		}

		// anonymous and used imei, but this device has never been used.
		if ((result.getAllowAnonymousRegister() == YN.Y)
				&& (result.getUsed() == YN.N) && (result.getImeiUsed() == YN.Y)) {
			// For example, allowAnonymousRegister Y with used N and imeiUsed Y shows the dialog.
			// Positive marks the IMEI used; negative or any other button marks the device unused.
			// Both paths then start the login flow.
			final Dialog Alert = UIHelper.makeConfirmDiag(
				act, 
				act.getString(ResourceUtil.get_string("pp_login_restore_used_info")), 
				true, 
				new DialogInterface.OnClickListener() {	public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					PPCore.getInstance().setImeiUsed(true);
					PPLog.d("pplus_login", "will be add imei autoLogin()");
					UIHelper.loginFlow();
					break;
				case Dialog.BUTTON_NEGATIVE: // cancel
				default:
					PPCore.getInstance().setUsedDevice(false);
					PPLog.d("pplus_login", "will be PPLogin()");
					UIHelper.loginFlow();
					break;
				
				}
			}}, ResourceUtil.get_string("pp_confirm"));
			// Back presses and outside touches cannot close the dialog, so a choice must be made
			// by button.
			Alert.setCanceledOnTouchOutside(false);
			Alert.setCancelable(false);
			Alert.show();
		} else {
			// For example, allowAnonymousRegister N with used Y marks the device used, while used
			// N marks it unused; either way the login flow follows.
			if (result.getUsed() == YN.Y) {
				// Only a Y answer is stored locally, which lets the next _login skip the server
				// request.
				Utility.setDeviceUsed(true);
				PPCore.getInstance().setUsedDevice(true);
				PPLog.d("pplus_login", "will be autoLogin()");
											
			} else {
				PPCore.getInstance().setUsedDevice(false);
				PPLog.d("pplus_login", "will be PPLogin()");
			}
			UIHelper.loginFlow();
		}
	
	}
	
	/**
	 * The caller activity is saved first so later login screens and onAdultAuthRequired can find
	 * it. After a successful auto-login, the member-auth flow runs if every EULA was agreed
	 * locally, otherwise the policy flow.
	 */
	public void autoLogin(final Activity act) {
		LoginControllerDataStore.saveLoginCallerActivity(act);
		PPCore.getInstance().autoLogin(new AutologinCallback() {
					@Override
					public void onLoginSuccess(Member member) {
						if (Utility.isAgreeAllEula()) {
							PPLog.d("pplus_login", "agree all policy... (local set)");
							UIHelper.loginMemberAuthFlow();
						} else {
							PPLog.d("pplus_login", "request agree policy...");
							UIHelper.RequirePolicyFlow(act);
						}
					}

					@Override
					public void onFail(Throwable e) {
						// Despite its name, isDoneInspectionPopup means a screen or dialog has
						// already dealt with the failure. Only failures left unhandled reach
						// callDelegateLoginFail.
						boolean isDoneInspectionPopup = false;
						if ((e instanceof ApiFailException)) {
							ApiFailException ae = (ApiFailException) e;
							String errorStr = ae.getErrorMessageDetail();
							// An access-token or member-auth error sends the user to PPLogin with
							// the message, using a resource string when the server gave none.
							if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code) || ae.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
								if (errorStr == null) {
									errorStr = act.getString(ResourceUtil.get_string("pp_pmang_error_msg_auto_login_auth_member"));
								}
								
								// Newlines are flattened only when there are two or more. "a\nb"
								// stays as is, while "a\nb\nc" becomes "a b c".
								int idx = errorStr.indexOf("\n");
								if (idx != -1) {
									if (errorStr.indexOf("\n", idx+1) != -1) {
										errorStr = errorStr.replace("\n", " ");
									}
								}
								
								Intent intent = new Intent(act, PPLogin.class);
								intent.putExtra("auto_login_error_str", errorStr);
								intent.putExtra("must_login_user_cancel_callback", "true");
								intent.putExtra("PREV_ACTIVITY", "login");
								UIHelper.goNextHistory(act, PPLogin.class, intent);
								isDoneInspectionPopup = true;
							} else {
								// Other API errors show an alert only when they carry a non-empty
								// message. Without one, they fall through to the delegate failure.
								if (errorStr != null && errorStr.length() > 0) {
									UIHelper.showAlertDialogInvokeLoginFail(act, e, errorStr);
									isDoneInspectionPopup = true;
								}
							}	
						}
						if (isDoneInspectionPopup) {
							return;
						} 
						callDelegateLoginFail(e);
					}

					@Override
					public void onAdultAuthRequired(Member member) {	
						// Uses the saved caller activity rather than the method's act parameter,
						// which this local variable hides.
						Activity act = LoginControllerDataStore.getLoginCallerActivity();
						final Intent intent = new Intent(act, PPMemberApprove.class);
						act.startActivity(intent);						
					}
					
				}, UIHelper.getSDKVersion());
	}
	
	@Override
	public void checkPublisherPolicy(final Activity parent, final PPCallback callback) {
		// When every EULA is already agreed, the callback gets success at once with no screen
		// shown. Otherwise the callback is not kept: a result reaches a callback only when the
		// host passes one to onActivityResult.
		if (Utility.isAgreeAllEula()) {
			if (callback != null) {
				callback.onSuccess(JSONManager.composeDelegateMsg(null));
			}
		} else {
			mWeakRefActivity = new WeakReference<Activity>(parent);
			Intent intent = new Intent(parent, PPPublisherPolicy.class);
			parent.startActivityForResult(intent, UIHelper.REQ_CODE_PUBLISHER_POLICY);
		}			
	}
	
	@Override
	public void onActivityResult(Activity parent, int requestCode, int resultCode, 
			Intent data, PPCallback callback) {
		PPLog.d("pplus", "PPImpl.onActivityResult: requestCode:" + requestCode + ", resultCode:" + resultCode);
		// A result is accepted only for REQ_CODE_PUBLISHER_POLICY and only when it reaches the same
		// activity that opened the policy screen. Result codes other than RESULT_OK and
		// RESULT_CANCELED produce no callback.
		if (requestCode == UIHelper.REQ_CODE_PUBLISHER_POLICY && mWeakRefActivity.get() == parent) {
			if (resultCode == Activity.RESULT_OK) {
				if(callback != null) {
					callback.onSuccess(JSONManager.composeDelegateMsg(0, null));
				}
			}else if(resultCode == Activity.RESULT_CANCELED && callback != null) {
				callback.onError(JSONManager.composeDelegateMsg(500, null));
			}
		}
		
		// Clearing after any result means later results no longer match a parent until
		// checkPublisherPolicy runs again.
		if(mWeakRefActivity != null) {
			mWeakRefActivity.clear();
		}
	}
	
	/**
	 * Unlike autoLogin, this skips the local EULA check on success. An adult-auth request is only
	 * logged, and no screen is opened.
	 */
	private void autoLoginExternal(final Activity act) {
		LoginControllerDataStore.saveLoginCallerActivity(act);
		PPLog.d("pplus", "autoLoginExternal....");
		PPCore.getInstance().autoLogin(new AutologinCallback() {

			@Override
			public void onLoginSuccess(Member member) {
				UIHelper.loginMemberAuthFlow();
			}

			@Override
			public void onFail(Throwable e) {
				callDelegateLoginFail(e);
			}

			@Override
			public void onAdultAuthRequired(Member member) {
				PPLog.e("pplus", "autoLoginExternal onAdultAuthRequired! member:" + member);
			}
		}, UIHelper.getSDKVersion());
		
	}

	/**
	 * The post-login steps run before the success is reported through JSONManager.
	 */
	public void callDelegateLoginSuccess() {
		loginProcess();
		JSONManager.invokeOnLogin();
	}

	/**
	 * Clears the intentional-logout flag, then clears the cookie for the logged-in member and
	 * starts GCM registration. It optionally retries unfinished purchases and finally sends any
	 * stored invitation referrer.
	 */
	private void loginProcess() {
		// clear intentional logout flag
		PPCore core = PPCore.getInstance();
		core.setIntentionalLogout(false);
		Member member = PPCore.getInstance().getLoginMember();

		UIHelper.clearFacebookCookie(core.getCtx(), member);
		((PPImpl) getInstanceIfValid()).startGCMService(core.getCtx());

		if (core.getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin) {
			getInstanceIfValid().retryUnfinishedPurchase();
		}
		
		invitationReferrer();
	}

	/**
	 * Shown only for logins without an external session. Because a profile image URL is passed,
	 * showToast waits for the image before showing the toast.
	 */
	public void welcomeToast() {
		Member member = PPCore.getInstance().getLoginMember();
		if (PPCore.getInstance().getExternalSessionId() == null) {
			showToast(new ExtendedToastInfo(ResourceUtil.get_drawable("pp_user_icon_small"), 
				PPCore.getInstance().getCtx().getString(ResourceUtil.get_string("pp_login_success"), 
				member.getNickname()), member.getProfileImgUrl(), true));
		}		
	}
 
	/**
	 * A non-empty timestamp in this preferences file means a referrer is waiting to be sent. A
	 * successful send clears the whole file; a failure keeps it for the next login.
	 */
	private void invitationReferrer() {
		// do send invitation referrer
		Context context = PPCore.getInstance().getCtx();
		final SharedPreferences pref = context.getSharedPreferences(
				"referrer_shared_preference_for_invitation", Context.MODE_PRIVATE);
		String timestamp = pref.getString("timestamp", "");
		if (timestamp.length() > 0) {
			String referrer = pref.getString("referrer", "");
			PPLog.d("invitation referrer: " + referrer + ", timestamp: "
					+ timestamp);
			PPCore.getInstance().sendInvitationReferrer(referrer,
					new ApiCallbackAdapter<String>() {
						@Override
						public void onError(Throwable e) {
							PPLog.e("saving invitation referrer failed", e);
						}

						@Override
						public void onSuccess(String t) {
							PPLog.d("saving invitation referrer success: " + t);
							SharedPreferences pref = PPCore.getInstance().getCtx()
									.getSharedPreferences("referrer_shared_preference_for_invitation",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.clear();
							editor.commit();
						}
					});
		}
	}

	public void callDelegateLoginFail(Throwable e) {
		JSONManager.invokeOnLoginFail(e);
	}

	/**
	 * The same delegate is stored here and passed to PPCore as its status listener.
	 */
	@Override
	public void setMainDelegate(final PPDelegate delegate) {
		this.delegate = delegate;
		PPCore.getInstance().setStatusListener(delegate);
	}

	/**
	 * On API levels below 16, loads the AsyncTask class from a task posted to the main looper, so
	 * the class is first initialised on the main thread.
	 */
	private void errorHandlingForUnity() {
		Handler m_Handler = new Handler(Looper.getMainLooper());
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				int SDK_VERSION_JELLYBEAN = 16;
				if (Build.VERSION.SDK_INT < SDK_VERSION_JELLYBEAN) {
					try {
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Resets the orientation and builds a new PPImpl on every call. Each call also re-runs
	 * PPCore.init with the default config, so setProperties has to be applied again afterwards.
	 */
	public synchronized static PP initialize(final Context ctx, final Handler handler) {
		UIHelper.resetScreenOrientation();
		instance = new PPImpl(ctx, handler);
		return instance;		
	}
	
	/**
	 * Checks the server's app list against installed packages. At the first package that has a
	 * launch intent, it shows a long toast and kills this process 5 seconds later on the given
	 * handler. An empty list or an error does nothing.
	 */
	private void checkCrackApps(final Context ctx, final Handler handler) {
		PPCore.getInstance().listCrackApps(new ApiCallbackAdapter<List<App>>() {
            @Override
            public void onError(Throwable e) {
            	super.onError(e);
            }
    	
            @Override
            public void onSuccess(List<App> crackApps) {
            	super.onSuccess(crackApps);
            	
            	Log.d("pplus", "App : " + crackApps);
            	
	    		PackageManager pkgMgr = ctx.getPackageManager();
	    		for (App crackApp : crackApps) {
	    			// getLaunchIntentForPackage returns null for packages that are not installed
	    			// or have no launcher activity, so those entries are skipped.
	    			Intent intent = pkgMgr.getLaunchIntentForPackage(crackApp.getMobileLaunchInfo()); 
	    			if (intent != null) {
	    				Toast.makeText(ctx, crackApp.getAppTitle() + "??? ????????? ????????? ??? ??? ????????????.\n?????? ?????? ?????? ?????? ?????? ????????? ?????? ??????????????? ????????????.", Toast.LENGTH_LONG).show();
	    				handler.postDelayed(new Runnable() {
	    					@Override
	    					public void run() {
	    						android.os.Process.killProcess(android.os.Process.myPid());
	    					}
	    				}, 5000);
	    				break;
	    			}
	    		}  
            }
        });
	}
	/**
	 * Each JSON value may be converted to an enum by Utility.checkEnumProperties before it is
	 * stored. A malformed string leaves the map empty, yet the receiver check and
	 * setPropertiesToCore still run with it.
	 */
	@Override
	public void setProperties(String jsonString) {
		Map<String,Object> map = new HashMap<String,Object>();
		
		try {
			JSONObject jobj = new JSONObject(jsonString);
			Iterator<String> iterKey = jobj.keys();
			while (iterKey.hasNext()) {
				String key = iterKey.next();
				Object value = jobj.get(key);
				value = Utility.checkEnumProperties(key, value);
				map.put(key,value);				
			}
		}catch(JSONException e) {
			PPLog.e("setProperties exception : ", e);
		}

		// The receiver check runs first and can throw. In that case no property from this call
		// reaches the core config.
		checkReferrerReceiver(map);
		setPropertiesToCore(map);
		UIHelper.resetScreenOrientation();
		
		// Check for crack tools on the core handler after 300ms.
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			// The flag is read when the task runs, so the check uses the value this call just
    			// applied.
    			if (PPCore.getInstance().getConfig().optionalConfig.checkCrackTools) {
    				checkCrackApps(PPCore.getInstance().getCtx(), PPCore.getInstance().getHandler());
    			}
			}
				
		}, 300);
		
	}
	
	/**
	 * ReferrerReceiver must be registered and exported in the manifest;
	 * otherwise a RuntimeException is thrown.
	 *
	 * @param map
	 */
	private void checkReferrerReceiver(final Map<String, Object> map) {
		// The check is skipped only when the key is present and true; a false or missing value
		// still runs it.
		if (map.containsKey("android_disable_referrer_receiver_check")) {
			Boolean value = (Boolean)(map.get("android_disable_referrer_receiver_check"));
			if (value) {
				return;
			}
		}
		
		Class<ReferrerReceiver> clazz = ReferrerReceiver.class;
		Context context = PPCore.getInstance().getCtx();
		ComponentName receiverName = new ComponentName(context, clazz);
		try {
			// getReceiverInfo throws NameNotFoundException when the receiver is not declared. Both
			// failures are rethrown as unchecked exceptions, which stop setProperties.
			ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(receiverName, 0);
			if (receiverInfo.exported == false) {
				throw new RuntimeException(clazz.getName() + " doesn't have android:exported attribute or android:exported = false"); 
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(clazz.getName() + " is not registered as INSTALL_REFERRER receiver. check AndroidManifest.xml", e);
		}
	}
	
	/**
	 * Starts from the current config's values, and each key present in the map overrides one of
	 * them. The OptionalConfig object is changed in place and then wrapped in a new PPConfig.
	 */
	public void setPropertiesToCore(Map<String,Object> map) {
		PPConfig oldConfig = PPCore.getInstance().getConfig();
        long appId = oldConfig.appId;
        String appKey = oldConfig.appKey;
        String appSecret = oldConfig.appSecret;
        PPConfig.ApiServer targetServer = oldConfig.targetServer;
        boolean adultAuthRequired = oldConfig.adultAuthRequired;
        
        if (map.containsKey("app_id")) {
        	// Each cast needs the value type produced by the parser or checkEnumProperties.
        	// app_id, for example, must be an Integer, which is unboxed and widened to the long
        	// appId.
        	appId = (Integer)map.get("app_id");
        } 
        if (map.containsKey("app_key")) {
        	appKey = (String)map.get("app_key");	
        } 
        if (map.containsKey("app_secret")) { 
        	appSecret = (String)map.get("app_secret");
        } 
        if (map.containsKey("target_server")) {
        	targetServer = (PPConfig.ApiServer)map.get("target_server");
        } 
        if (map.containsKey("require_age_verification")) {
        	adultAuthRequired = (Boolean)map.get("require_age_verification");
        }               
        	
        PPConfig.OptionalConfig opConfig = oldConfig.optionalConfig;
                	
    	if (map.containsKey("log_level")) {
        	opConfig.logLevel = (LogLevel)map.get("log_level");
        }
        if (map.containsKey("android_screen_orientation")) {
        	opConfig.screenOrientation = (PPConfig.ScreenOrientation)map.get("android_screen_orientation");            	
        	// SENSOR_LANDSCAPE falls back to LANDSCAPE below API 9; the same rule is applied to
        	// csboardOrientation below.
        	if (opConfig.screenOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE) {
        		if (Build.VERSION.SDK_INT < 9) {
        			opConfig.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
        		}
        	}
        	
        }
        // An explicit csboard key wins. Without one, the board follows android_screen_orientation
        // only when that key is in this map; with neither, it keeps its previous value.
        if (map.containsKey("android_csboard_orientation")) {
        	opConfig.csboardOrientation = (PPConfig.ScreenOrientation)map.get("android_csboard_orientation");
        	if (opConfig.csboardOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE) {
        		if (Build.VERSION.SDK_INT < 9) {
        			opConfig.csboardOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
        		}
        	}
        } else if (map.containsKey("android_screen_orientation")) {
        	opConfig.csboardOrientation = opConfig.screenOrientation;
        }	
        if (map.containsKey("android_gcm_sender_id")) {
        	opConfig.gcmSenderId = (String)map.get("android_gcm_sender_id");
        }
        if (map.containsKey("android_target_market")) {
            opConfig.pg = (PPConfig.PG)map.get("android_target_market");
        }
        // Store IDs go into purchaseInitMap rather than PPConfig, and a later call overwrites an
        // earlier ID under the same key.
        if (map.containsKey("android_tstore_application_id")) {
        	purchaseInitMap.put("android_tstore_application_id", map.get("android_tstore_application_id"));
        }
        
        if (map.containsKey("android_olleh_application_id")) {
        	purchaseInitMap.put("android_olleh_application_id", map.get("android_olleh_application_id"));
        }
        
        if (map.containsKey("android_oz_application_id")) {
        	purchaseInitMap.put("android_oz_application_id", map.get("android_oz_application_id"));
        }
        
        // A session ID set here makes _login take the external auto-login path.
        if (map.containsKey("external_platform_session_id")) {
        	PPCore.getInstance().setExternalSessionId((String)map.get("external_platform_session_id"));
        }

        if (map.containsKey("external_platform_code")) {
        	PPCore.getInstance().setExternalPlatformCode((PlatformCode) map.get("external_platform_code"));
        }
        if (map.containsKey("external_access_token")) {
        	PPCore.getInstance().setExternalAccessToken((String)map.get("external_access_token"));
        }
        if (map.containsKey("external_nickname")) {
        	PPCore.getInstance().setExternalNickName((String)map.get("external_nickname"));
        }
        if (map.containsKey("external_profile_img_url")) {
        	PPCore.getInstance().setExternalProfileImgUrl((String)map.get("external_profile_img_url"));
        }
        if (map.containsKey("request_timeout")) {
        	PPImpl.setRequestTimeout((Integer)map.get("request_timeout"));
        }
        if (map.containsKey("display_sdk_version")) {
        	UIHelper.displaySDKVersion((Boolean)map.get("display_sdk_version"));
        }
        if (map.containsKey("extra_session_info")) {
        	PPCore.getInstance().setSessionExtraString((String)map.get("extra_session_info"));
        }
        if (map.containsKey("android_check_crack_tools")) {
        	opConfig.checkCrackTools = (Boolean)map.get("android_check_crack_tools");
        }
        if(map.containsKey("android_use_retry_unfinished_purchase_onlogin")) {
        	opConfig.useRetryUnfinishedPurchaseOnlogin = (Boolean)map.get("android_use_retry_unfinished_purchase_onlogin");
        }
        if (map.containsKey("enable_camera_gallery_profile")) {
        	enableCameraGalleryProfile = (Boolean)map.get("enable_camera_gallery_profile");
        }
        if(map.containsKey("develop_env_server_host")) {
        	opConfig.developEnvServerHost = (String)map.get("develop_env_server_host");
        }
        if(map.containsKey("develop_env_server_port")) {
        	opConfig.developEnvServerPort = (Integer)map.get("develop_env_server_port");
        }
        if(map.containsKey("develop_env_server_urlprefix")) {
        	opConfig.developEnvUrlPrefix = (String)map.get("develop_env_server_urlprefix");
        }

        //적용되는 객체를 만들어 놓음
		final PPConfig newConfig = new PPConfig(appId, appKey, appSecret, targetServer, adultAuthRequired,
                opConfig);
		// Installed only after every key is applied, so PPCore switches from the old config to the
		// complete new one in a single step.
		PPCore.getInstance().setConfig(newConfig);
		
		// A final copy lets the delayed Runnable read the chosen server.
		final PPConfig.ApiServer targetServerTemp = targetServer;
    	// After 300 ms, any server other than REAL and REAL_GLOBAL is announced with a long toast.
    	PPCore.getInstance().getHandler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
		    	if (targetServerTemp != PPConfig.ApiServer.REAL &&
		    		targetServerTemp != PPConfig.ApiServer.REAL_GLOBAL) {
					Toast.makeText(PPCore.getInstance().getCtx(),"pplus " + String.valueOf(targetServerTemp)+" environment",
							Toast.LENGTH_LONG).show();
		    	}
			}
				
		}, 300);		
    	
    	// The SDK version loses its spaces and dots. For example, version "2.1.0" on QA logs
    	// "135A210QA", followed by the log level and "ED".
    	Log.d("pplus", "135A" + UIHelper.getSDKVersion().replace(" ", "").replace(".", "") + 
    			targetServer.name() + opConfig.logLevel + "ED");
    	
    	// The first install-referrer attempt runs 5 seconds after the config is applied.
    	PPCore.getInstance().getHandler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			sendReferrer(1);
			}
				
		}, 5000);
	}
	
	/**
	 * A non-empty timestamp means a stored referrer is ready; it is sent with its timestamp, and
	 * the preferences are cleared only on success. Otherwise the check repeats every 5 seconds.
	 * Counts 1 to 5 give five checks in all, the last about 25 seconds after setPropertiesToCore.
	 */
	private void sendReferrer(final int tryCount) {
		Context context = PPCore.getInstance().getCtx();
		final SharedPreferences pref = context.getSharedPreferences(
				"referrer_shared_preference", Context.MODE_PRIVATE);
		String timestamp = pref.getString("timestamp", "");
		if (timestamp.length() > 0) {
			PPLog.d("got install referrer");
			String referrer = pref.getString("referrer", "");
			PPLog.d("referrer: " + referrer + ", timestamp: "
					+ timestamp);
			PPCore.getInstance().sendReferrer(referrer,
					timestamp, new ApiCallbackAdapter<String>() {
						@Override
						public void onError(Throwable e) {
							PPLog.e("saving install referrer failed", e);
						}

						@Override
						public void onSuccess(String t) {
							PPLog.d("saving install referrer success: " + t);
							SharedPreferences pref = PPCore.getInstance().getCtx()
									.getSharedPreferences("referrer_shared_preference",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.clear();
							editor.commit();
						}
					});
		} else {
			PPLog.d("no install referrer");
			if (tryCount < 5) {
				PPCore.getInstance().getHandler().postDelayed(new Runnable() {
		    		@Override
		    		public void run() {
		    			sendReferrer(tryCount + 1);
					}						
				}, 5000);
			}
		}
	}
	
	/**
	 * Builds a custom top-of-screen toast from the pp_noti_welcome layout, wrapped in a padded
	 * vertical LinearLayout.
	 */
	public void showToast(final ExtendedToastInfo info) {
		Context ctx = PPCore.getInstance().getCtx();
		View welcomeView = LayoutInflater.from(ctx).inflate(ResourceUtil.get_layout("pp_noti_welcome"), null);
		TextView txtView = (TextView) welcomeView.findViewById(ResourceUtil.get_id("pp_noti_welcome_text"));
		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
		// Outside REAL and REAL_GLOBAL, the message is prefixed with the server and app ID, for
		// example "[QA, 1] Welcome".
		if (targetServer == PPConfig.ApiServer.REAL || targetServer == PPConfig.ApiServer.REAL_GLOBAL) {
			txtView.setText(info.msg);
		} else {
			txtView.setText("[" + targetServer.name() + ", " + PPCore.getInstance().getConfig().appId + 
					"] " + info.msg);
		}
		
		final ImageView profile = (ImageView) welcomeView.findViewById(ResourceUtil.get_id("pp_noti_welcome_img"));
		profile.setImageDrawable(ctx.getResources().getDrawable(info.imgRes));

		final Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(welcomeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		int sidePadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_noti_side_padding"));
		int upperPadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_noti_top_padding"));
		ll.setPadding(sidePadding, upperPadding, sidePadding, 0);
		toast.setView(ll);

		// With a URL, the toast is shown from onLoad after the bitmap replaces the drawable.
		// Without one, it shows at once with the drawable.
		if (info.imgUrl != null) {
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap content) {
					profile.setImageBitmap(content);
					toast.show();
				}
			}, info.imgUrl, true);
		} else {
			toast.show();
		}

	}

	@Override
	public String getGcmRegistrationId() {
		return GCMRegistrar.getRegistrationId(PPCore.getInstance().getCtx());
	}

	@Override
	public void sendInvitation(final Activity act, final String PhoneNumber, final String snsUserSrl, 
					final String rewardId, final boolean isReview, final PPCallback callback) {
		// A null activity or phone number ignores the call silently. So does a busy
		// SEND_INVITATION slot, and in both cases the callback is never invoked.
		if(act != null && PhoneNumber != null) {
			if(!CallbackManager.inUse(CallbackManager.SEND_INVITATION)){
				CallbackManager.put(CallbackManager.SEND_INVITATION, callback);
				Utility.sendInvitation(act, PhoneNumber, snsUserSrl, rewardId, isReview);
			}
			
		}
	
	}
	
	/**
	 * Changes only screenOrientation, not csboardOrientation. Any exception, such as one from
	 * PPCore.getInstance, is swallowed and the change is dropped.
	 */
	public void changeOrientation(final PPConfig.ScreenOrientation newOrientation) {
		try {
			PPCore.getInstance().getConfig().optionalConfig.screenOrientation = newOrientation; 
		} catch (Exception e) {}
	}

	@Override
	public void shareInvitation(final Activity act, final boolean isReview, final PPCallback callback) {
		if(act != null) {
			// As with sendInvitation, a pending share keeps its slot, and this call and its
			// callback are dropped.
			if(!CallbackManager.inUse(CallbackManager.SHARE_INVITATION)) {
				CallbackManager.put(CallbackManager.SHARE_INVITATION, callback);
				Utility.shareInvitation(act, isReview);
			}
		}
	}

	@Override
	public boolean checkSMSEnable(final Activity act) {
		return Utility.checkSMSEnabled(act);
	}
	
	@Override
	public int checkNetworkStatus() {
		return Utility.checkNetworkStatus();
	}

	@Override
	public void registerAlarm(final int notificationId, final long delayMillis, final String message) {
		Utility.registerAlarm(notificationId, delayMillis, message);
	}

	@Override
	public void cancelAlarm(final int notificationId) {
		Utility.cancelAlarm(notificationId);
	}	

	public void reviveAlarm() {
		Utility.reviveAlarm();
	}	

	@Override
	public void vibratePattern(final long[] pattern, final int repeat) {
		Utility.vibratePattern(pattern, repeat);
	}

	@Override
	public void vibrate(final long milliseconds) {
		Utility.vibrate(milliseconds);
	}

	@Override
	public void vibrateCancel() {
		Utility.vibrateCancel();
	}

	@Override
	public void setPushAllow(final Boolean allow) {
		// allow must be non-null, because toString is called on it before anything else.
		PPLog.d("setPushAllow " + allow.toString());
		// The local value is saved before the server request, so a failed request is only logged
		// and the local choice stays.
		Utility.saveLocalPushAllow(allow);
		PPCore.getInstance().setPushAllow(new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String result) {}

			@Override
			public void onError(Throwable e) {
				PPLog.e("setAllow request failed" + e.toString());
			}
		}, allow);
	}

	@Override
	public boolean getPushAllow() {
		Boolean allow = Utility.getLocalPushAllow();
		// With no stored value, push counts as allowed.
		return (allow != null ? allow : true);
	}

	@Override
	public void openProfile(final Context ctx, final String profileType, PPCallback callback) {
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
		} else {
			// A busy OPEN_PROFILE slot drops the call, and the callback is never invoked.
			if (!CallbackManager.inUse(CallbackManager.OPEN_PROFILE)) {
				UIHelper.openProfile(ctx, profileType, callback);
			}
		}
	}

	@Override
	public void getProfile(String profileType, PPCallback callback) {
		Utility.getProfile(profileType, callback);
	}

	@Override
	public void getProfileAll(PPCallback callback) {
		Utility.getProfileAll(callback);
	}

	@Override
	public void openFriendBlock(Context ctx) {
		UIHelper.openFriendBlock(ctx);
	}
	
	@Override
	public void openTermsAndPolicy(final Activity act) {
		UIHelper.resetScreenOrientation();
		final Intent intent=new Intent(act, PPTermsAndPolicy.class);
		act.startActivity(intent);
	}

	@Override
	public void openMergeToPmangID(final Activity act) {
		// Not logged in reports an API_ERR_CONDITION login failure. A non-anonymous member gets an
		// alert instead. Only an anonymous member fetches auth info and opens PPMemberMerge.
		if (!PPCore.getInstance().isLoggedIn()) {
			ApiFailException e = new ApiFailException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name(), null, "");
			JSONManager.invokeOnLoginFail(e);
		} else {
			Member member = PPCore.getInstance().getLoginMember();
			if (member.getAnonymousYn() == YN.N) {
				ApiFailException e = new ApiFailException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name(), null, "");
				UIHelper.showAlertDialogInvokeLoginFail(act, e,
						act.getString(ResourceUtil.get_string("pp_pmang_error_msg_already_pmang_loggedin")));
			} else {
				PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
					@Override
					public void onError(Throwable e) {
						JSONManager.invokeOnLoginFail(e);
					}

					@Override
					public void onSuccess(AuthInfo authInfo) {
						Intent intent = new Intent(act, PPMemberMerge.class);
						intent.putExtra("merge_auth_info", authInfo);
						intent.putExtra("PREV_ACTIVITY", "apicall");
						act.startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void checkDeviceContacts(final Activity act) {
		CheckDeviceContacts.run(act);
	}

	@Override
	public void openMemberApprove(final Activity act) {
		final Intent intent = new Intent(act, PPMemberApprove.class);
		intent.putExtra("state", "custom");
		act.startActivity(intent);
	}

	@Override
	public void logout(final PPCallback cb) {
		Utility.logout(cb);
	}
	@Override
	public String getInfoFromDevice(final String key) {
		String value = null;
		if (key != null && !TextUtils.isEmpty(key)) {
			if (key.equalsIgnoreCase("udid")) {
				
				value = PPCore.getInstance().getUdid();
			} else if (key.equalsIgnoreCase("imei")) {
				value = PPCore.getInstance().getTelephonyDeviceId();
			} else if (key.equalsIgnoreCase("phone")) {
				value = PPCore.getInstance().getPhoneNumber();
			}
		}
		return value;
	}
	
	@Override
	public String getTimeZoneOffset() {
		TimeZone timezone = TimeZone.getDefault();
		PPLog.d("pplus", "[getTimeZoneOffset] timezone:" + timezone.getDisplayName() + ",offset(in seconds):" + timezone.getRawOffset()/1000 + ",offset(in hours):" + timezone.getRawOffset()/1000/3600);
		return Long.toString(timezone.getRawOffset()/1000);
	}

	/**
	 * Local device, policy and push state are cleared before the server call, so they stay cleared
	 * even when it fails. Only success also logs out, then reports code 0.
	 */
	@Override
	public void unregisterAnonymousUser(final PPCallback callback) {
		Utility.unsetDeviceUsed();
		PPCore.getInstance().setUsedDevice(false);
		Utility.setAgreeAllPolicy(false);
		Utility.removeLocalPushAllow();
		PPCore.getInstance().unRegisterUserData(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if (callback != null) {
					callback.onError(JSONManager.composeDelegateMsg(e, null));
				}
			}

			@Override
			public void onSuccess(Boolean t) {
				super.onSuccess(t);
				PPCore.getInstance().logout();
				if (callback != null) {
					callback.onSuccess(JSONManager.composeDelegateMsg(0,null));
				}
			}
			
		});	
	}
	
	/**
	 * Three consecutive custom result codes, from 1123899 to 1123901, well away from RESULT_OK
	 * (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_OK_ALREADY_PURCHASED = 1123899;
	
	public static final int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900; 

	public static final int RESULT_CODE_ERR_MOBILE_GAMEAUTH  = 1123901; 
}
