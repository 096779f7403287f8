/*
 * Shows and acts on a push message whose details arrive as intent extras. onCreate copies the
 * type, texts, URL, extra info and background sources into fields. Boolean flags then decide what
 * happens next: run the type's action and finish, go to the home screen, or just finish. doAction
 * routes by MSGTYPE, opening a web page or launching an app. setDialogContentView builds a dialog
 * from the same fields, and its confirm button runs the same action. The screen wake lock is
 * shared state: screenOn acquires it, a 10-second handler timer releases it, and callFinish
 * releases it before finishing.
 */
package com.brareno.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * GCM Gateway Activity
 */
public class PPGCMGatewayActivity extends Activity {

	// msg type
	private MSGTYPE msgType;

	/**
	 * Held only while the screen is forced on, and null otherwise, so screenOff can run more than
	 * once without releasing twice.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Created on first use by startOffTimer, on the thread that calls it.
	 */
	private Handler mHandler = null;

	// GCM message
	private String strTitle = null;
	/**
	 * Filled from the message; strUrl stays null unless the "gcm_url" extra is non-empty.
	 */
	private String strContent = null;
	private String strUrl = null;
	/**
	 * Passed on unchanged to the launched app for FIGHT and ALARM messages.
	 */
	private String strExtraInfo = "";

	// game or gift split message
	private String bgTopImageUrl = "";
	/**
	 * Remote image addresses, used only for types other than FIGHT and ALARM.
	 */
	private String bgBottomImageUrl = "";

	private String bgTopImagePath = "";
	/**
	 * Local image sources for FIGHT and ALARM, written with a "R.drawable." or "assets/" prefix as
	 * loadImage expects.
	 */
	private String bgBottomImagePath = "";

	/**
	 * An ARGB color where 0 means no override, so a fully transparent black can't be chosen.
	 */
	private int bgColor = 0;

	private static final String EXECUTE_TYPE_FIGHT = "fight";
	private static final String EXECUTE_TYPE_ALARM = "alarm";

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ResourceUtil must be initialised before any layout, id or string lookup below.
		if (ResourceUtil.getResource() == null) {
			ResourceUtil.init(getApplicationContext());
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Lets the message appear above the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if (extra == null) {
			PPLog.e("pplus_gcm", "message is malformed.");
			callFinish();
		} else {
			// The type is stored as a serializable enum extra, so it is cast back directly.
			msgType = (MSGTYPE) extra.get("gcm_type");
			strTitle = intent.getExtras().getString("gcm_title");
			strContent = intent.getExtras().getString("gcm_content");

			if (!TextUtils.isEmpty(intent.getExtras().getString("gcm_url"))) {
				strUrl = intent.getExtras().getString("gcm_url");
			}

			strExtraInfo = intent.getExtras().getString("extra_info");
			bgTopImageUrl = intent.getExtras().getString("gcm_bg_top_img_url");
			bgBottomImageUrl = intent.getExtras().getString("gcm_bg_bottom_img_url");
			bgTopImagePath = intent.getExtras().getString("gcm_bg_top_img_path");
			bgBottomImagePath = intent.getExtras().getString("gcm_bg_bottom_img_path");
			bgColor = intent.getExtras().getInt("gcm_bg_color");

			if (PPCore.isLoggable(LogLevel.DEBUG) || PPLog.checkForcedDebugMode()) {
				PPLog.d("pplus_gcm", "msgType: " + msgType.name());
				PPLog.d("pplus_gcm", "strTitle: " + strTitle);
				PPLog.d("pplus_gcm", "strContent: " + strContent);

				if (!TextUtils.isEmpty(strUrl)) {
					PPLog.d("pplus_gcm", "strUrl: " + strUrl);
				}
			}

			// "gcm_noti" set means act at once; "gcm_gcm" set sends the user home; with neither
			// flag the activity just closes.
			if (intent.getBooleanExtra("gcm_noti", false)) {
				doAction();
				callFinish();
			} else if (intent.getBooleanExtra("gcm_gcm", false)) {
				PPLog.e("pplus_gcm", "not reachable... ");
				onBackPressed();
			} else {
				callFinish();
			}
		}
	}

	/**
	 * GCM Dialog
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void setDialogContentView(final Context context) {
		setContentView(ResourceUtil.get_layout("pp_gcm_image_dialog"));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ImageView bgTop = (ImageView) findViewById(ResourceUtil.get_id("pp_gcm_bg_top"));
		ImageView bgBottom = (ImageView) findViewById(ResourceUtil.get_id("pp_gcm_bg_bottom"));

		Bitmap bgTopImage = null;
		Bitmap bgBottomImage = null;

		// FIGHT and ALARM load local images, but only when both paths are non-empty; other types
		// fetch remote images.
		if (MSGTYPE.FIGHT == msgType || MSGTYPE.ALARM == msgType) {
			if (bgTopImagePath.length() > 0 && bgBottomImagePath.length() > 0) {
				loadImage(bgTop, bgTopImagePath);
				loadImage(bgBottom, bgBottomImagePath);
			}
		} else {

			if (!bgTopImageUrl.isEmpty()) {
				try {
					// Checks the disk cache first, then downloads on the calling thread and caches
					// the decoded bitmap.
					bgTopImage = PPImageCache.getBitmapFromDiskCache(bgTopImageUrl);
					if (bgTopImage == null) {
						URL url = new URL(bgTopImageUrl);
						bgTopImage = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						PPImageCache.addBitmapToCache(bgTopImageUrl, bgTopImage);
					}

				} catch (Exception e) {
					// Any failure leaves the bitmap null, so it is skipped when the views are
					// filled below.
					bgTopImage = null;
				}
			}

			if (!bgBottomImageUrl.isEmpty()) {
				try {
					bgBottomImage = PPImageCache.getBitmapFromDiskCache(bgBottomImageUrl);
					if (bgBottomImage == null) {
						URL url = new URL(bgBottomImageUrl);
						bgBottomImage = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						PPImageCache.addBitmapToCache(bgBottomImageUrl, bgBottomImage);
					}
				} catch (Exception e) {
					bgBottomImage = null;
				}
			}

			if (!bgTopImageUrl.isEmpty() && bgTopImage != null)
				bgTop.setImageBitmap(bgTopImage);
			if (!bgBottomImageUrl.isEmpty() && bgBottomImage != null)
				bgBottom.setImageBitmap(bgBottomImage);

			// When both addresses were given but either image failed, both halves are hidden
			// rather than showing only one.
			if (!bgTopImageUrl.isEmpty() && !bgBottomImageUrl.isEmpty() && (bgTopImage == null || bgBottomImage == null)) {
				bgTop.setVisibility(View.INVISIBLE);
				bgBottom.setVisibility(View.INVISIBLE);
			}
		}

		if (bgColor != 0) {
			RelativeLayout layout = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_gcm_image_dialog_layout"));
			layout.setBackgroundColor(bgColor);
		}

		TextView title = (TextView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_title"));
		title.setText(strTitle);

		TextView content = (TextView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_content"));
		content.setText(strContent);

		ImageView icon = (ImageView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_icon"));

		// Looks up the host app's own icon by name; a missing icon gives 0, which clears the image
		// view.
		int gameIcon = context.getResources().getIdentifier("gcm_game_icon", "drawable", context.getPackageName());

		if (gameIcon == 0) {
			Log.v("pplus_gcm", "GCM: can't find \"gcm_game_icon\" ");
		}

		icon.setImageResource(gameIcon);

		// Hides the logo view for packages whose name contains that substring.
		if (context.getPackageName().contains("london2012")) {
			ImageView bi_logo = (ImageView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_bi"));
			bi_logo.setVisibility(View.GONE);
		}

		Button cancel = (Button) findViewById(ResourceUtil.get_id("pp_gcm_dialog_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button confirm = (Button) findViewById(ResourceUtil.get_id("pp_gcm_dialog_confirm"));
		if (MSGTYPE.GIFT == msgType) {
			confirm.setText(ResourceUtil.get_string("pp_check_gift"));
		}
		confirm.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Removes the matching notification before acting, so it doesn't stay in the tray.
				UIHelper.cancelNotification(PPGCMGatewayActivity.this, getIntent().getExtras().getString("gcm_noti_id"));

				doAction();
				callFinish();
			}
		});

		// Runs after the views are filled, so the screen turns on with the finished dialog.
		wakeUpDevice(context);
	}

	/**
	 * GCM Type Action
	 */
	private void doAction() {
		// AD opens strUrl as a web page; the other types start an activity from the package
		// manager's launch intent.
		if (msgType == MSGTYPE.AD) { // ad msg
			if (!TextUtils.isEmpty(strUrl)) {
				openUrl(this, strUrl);
			} else {
				Log.v("pplus", "GCM: URL is null ");
			}
		} else if (msgType == MSGTYPE.GAME) { // game invite
			PackageManager packageManager = getApplication().getPackageManager();

			// For GAME, strUrl holds a package name; if it is blank or not installed, the host app
			// is brought up instead, with CLEAR_TOP.
			if (!TextUtils.isEmpty(strUrl) && UIHelper.isPackageExists(this, strUrl)) {
				startActivity(packageManager.getLaunchIntentForPackage(strUrl));
			} else {

				Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		} else if (msgType == MSGTYPE.GIFT) { // send gift
			PackageManager packageManager = getApplication().getPackageManager();

			Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		} else if (msgType == MSGTYPE.FIGHT) {
			PackageManager packageManager = getApplication().getPackageManager();

			Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());

			// The launched app reads "execute_type" to tell a fight message from an alarm message.
			i.putExtra("execute_type", EXECUTE_TYPE_FIGHT);
			i.putExtra("extra_info", strExtraInfo);

			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Together with CLEAR_TOP, an instance already on top gets the new extras instead of
			// being recreated.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(i);
		} else if (msgType == MSGTYPE.ALARM) {
			PackageManager packageManager = getApplication().getPackageManager();

			Intent i = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());

			i.putExtra("execute_type", EXECUTE_TYPE_ALARM);
			i.putExtra("extra_info", strExtraInfo);

			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(i);
		}
	}

	/**
	 * Up screen wake up
	 */
	private void wakeUpDevice(final Context context) {
		PPLog.v("pplus_gcm", "GCM: Wake Up Device");

		// Without the WAKE_LOCK permission the screen is left alone and only a log line is
		// written.
		if (UIHelper.checkManifestPermission(context, "android.permission.WAKE_LOCK")) {
			screenOn();
			startOffTimer();

		} else {
			PPLog.v("pplus_gcm", "GCM: check 'WAKE_LOCK' permission on AndroidManifest.xml");
		}
	}

	/**
	 * The timer is stopped and the lock released before finish(), so no wake lock outlives the
	 * activity.
	 */
	private void callFinish() {
		stopOffTimer();
		screenOff();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen before this activity closes.
		Intent defineIntent = new Intent(Intent.ACTION_MAIN);
		defineIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(defineIntent);

		callFinish();
	}

	/**
	 * link to website
	 */
	private void openUrl(final Context ctx, String shopUrl) {
		// Null or blank addresses do nothing, and the activity stays open.
		if (shopUrl == null || shopUrl.trim().length() < 1) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK opens the viewer in its own task, apart from this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(shopUrl));
			ctx.startActivity(intent);
			// This call finishes directly without callFinish, so the wake lock is not released
			// here.
			finish();
		} catch (ActivityNotFoundException e) {
			PPLog.e("pplus_gcm", "Intent.ActionView can't address ... " + shopUrl, e);
		}
	}

	/**
	 * Screen off timer
	 */
	private void startOffTimer() {
		if (mHandler == null)
			mHandler = new Handler();

		// Releases the wake lock after 10000 ms, which is 10 seconds, even if the activity is
		// still open.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				screenOff();
			}
		}, 10000L);
	}

	/**
	 * Screen off stop
	 */
	private void stopOffTimer() {
		if (mHandler != null)
			mHandler.removeMessages(0);
	}

	/**
	 * Screen Up
	 */
	@SuppressLint("Wakelock")
	private void screenOn() {
		// A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on at once instead of only
		// keeping it on.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
				"MYPOP");

		mWakeLock.acquire();
	}

	/**
	 * Screen Down
	 */
	private void screenOff() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * load image src R.drawable and assets
	 * 
	 * @param iv
	 * @param imagePath
	 */
	@SuppressWarnings("deprecation")
	private void loadImage(ImageView iv, String imagePath) {
		if (imagePath.startsWith("R.drawable.")) {
			// 11 is the length of "R.drawable.", so "R.drawable.bg_top" becomes the resource name
			// "bg_top".
			String resName = imagePath.substring(11);
			int resId = getApplicationContext().getResources().getIdentifier(resName, "drawable", getPackageName());

			iv.setImageResource(resId);
		} else if (imagePath.startsWith("assets/")) {
			// 7 is the length of "assets/", so "assets/img/top.png" opens "img/top.png" from the
			// app's assets.
			String imagePathName = imagePath.substring(7);
			try {
				InputStream is = getAssets().open(imagePathName);
				BitmapDrawable bgDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
				iv.setImageDrawable(bgDrawable);
			} catch (IOException e) {
				// A read failure leaves the view unchanged; paths with any other prefix are
				// ignored.
				e.printStackTrace();
			}
		}
	}

	/**
	 * GCM Type
	 */
	public enum MSGTYPE {
		/**
		 * doAction has one branch per constant; the same values are read back from the "gcm_type"
		 * extra.
		 */
		AD, GAME, GIFT, FIGHT, ALARM
	}

}
