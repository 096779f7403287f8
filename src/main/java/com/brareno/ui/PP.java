/*
 * Declares the calls a game makes into the SDK: opening built-in screens, purchases and their
 * recovery, login, logout, profiles, invitations, contacts, alarms, vibration, push settings and
 * raw server requests. Methods that take a PPCallback report their outcome to it later. The
 * boolean and numeric return values come back right away from the implementing class.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brareno.core.PPCallback;

/**
 * The SDK's public calls. Results that a call reports later go to its PPCallback as a message
 * string, and events go to the PPDelegate set with setMainDelegate.
 */
public interface PP {

	boolean openDashboard(Activity act, int tabIndex);

	boolean openAchievement(Activity act);

	boolean openLeaderboard(Activity act);

	boolean openLeaderboardDetail(Activity act, long boardSrl);

	boolean purchase(Activity act, String storeInAppId);

	/**
	 * Same as the two-argument purchase, with an added isFirstPay flag.
	 */
	boolean purchase(Activity act, String storeInAppId, boolean isFirstPay);

	void finishPurchase(String purchaseId);

	void retryUnfinishedPurchase();

	/**
	 * Returns nothing. PPDelegate's onUnfinishedPurchaseItemCount is the delegate method that
	 * carries a long count.
	 */
	void retrieveUnfinishedPurchaseItemCount();

	/**
	 * Deprecated in favour of the overload below, which also takes a payload string.
	 */
	@Deprecated
	boolean openPromotionBanner(Activity act, String selectionByKeyWord);

	boolean openPromotionBanner(Activity act, String selectionByKeyWord, String payload);

	boolean openCustomerCenter(Activity act);

	void resetDevice();

	long exportContacts(PPCallback callback);

	/**
	 * Path, JSON parameters and method are all passed as plain strings, and the outcome goes to
	 * the callback.
	 */
	void request(String path, String jsonParam, String method, boolean requireAccessToken, String extraInfo,
			PPCallback callback);

	Bitmap getContactsProfileImage(String profileImageId);

	void login(Activity act, PPCallback callback);

	void checkPublisherPolicy(Activity parent, PPCallback callback);

	/**
	 * Takes the host activity's onActivityResult arguments together with a callback.
	 */
	void onActivityResult(Activity parent, int requestCode, int resultCode, Intent data, PPCallback callback);

	void setMainDelegate(PPDelegate delegate);

	void setProperties(String jsonString);

	String getGcmRegistrationId();

	/**
	 * The parameter name PhoneNumber is capitalized as it stands.
	 */
	void sendInvitation(Activity act, String PhoneNumber, String snsUserSrl, String rewardId, boolean isReview,
			PPCallback callback);

	void shareInvitation(Activity act, boolean isReview, PPCallback callback);

	boolean checkSMSEnable(Activity act);

	int checkNetworkStatus();

	/**
	 * registerAlarm and cancelAlarm both take an int notificationId.
	 */
	void registerAlarm(int notificationId, long delayMillis, String message);

	void cancelAlarm(int notificationId);

	void vibratePattern(long[] pattern, int repeat);

	void vibrate(long milliseconds);

	void vibrateCancel();

	/**
	 * Takes a Boolean object, so null can be passed, while getPushAllow returns a primitive
	 * boolean.
	 */
	void setPushAllow(Boolean allow);

	boolean getPushAllow();

	void openProfile(Context ctx, String profileType, PPCallback callback);

	void getProfile(String profileType, PPCallback callback);

	void getProfileAll(PPCallback callback);

	void openFriendBlock(Context ctx);

	void openTermsAndPolicy(Activity act);

	void openMergeToPmangID(Activity act);

	void checkDeviceContacts(Activity act);

	void openMemberApprove(Activity act);

	void logout(PPCallback cb);

	String getInfoFromDevice(String key);

	String getTimeZoneOffset();

	void unregisterAnonymousUser(PPCallback callback);
}
