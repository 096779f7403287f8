/*
 * Runs a Google Play purchase for one item behind a centred progress spinner. onCreate reads
 * "INAPP_ID", gets a transaction id from PPImpl and starts BillingHelper setup with a
 * SetupFinishedListener; without a valid instance, extras or a non-empty id it finishes at once.
 * Billing results come back through onActivityResult, which passes request code 100 to the helper
 * and finishes on 101. toMarketFailException turns billing response codes into
 * MarketFailException, and showPurchaseError either shows a dialog or reports the cancel. Back
 * presses are ignored throughout.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.iab.BillingHelper;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

public class PPPurchaseGoogleplayInputActivity extends PPBaseActivity {
  private final String logTag = "pplus_gg_payment";

  /**
   * onActivityResult routes code 100 to the billing helper and finishes the activity on code 101.
   */
  private final int iabRequestCode = 100;
  private final int finishRequestCode = 101;

  private ProgressBar progressBar;

  /**
   * Stays null until onCreate has a valid instance and item id; onActivityResult treats a null
   * helper as a reason to finish.
   */
  BillingHelper iabHelper;

  // Maps a Google Play billing response code to a purchase failure
  static MarketFailException toMarketFailException(int responseCode) {
    MarketFailException e;
    // For example, 1 and -1005 both become user cancel, 7 becomes already owned, and an unlisted
    // code such as 2 or 0 becomes GOOGLE_UNKNOWN.
    switch (responseCode) {
      case -1005:
      case 1:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
        break;
      case 3:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
        break;
      case 4:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
        break;
      case 5:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
        break;
      case 6:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
        break;
      case 7:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
        break;
      case 8:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
        break;
      default:
        e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
        break;
    }
    return e;
  }

  // Shows an error dialog, or reports the failure right away when the user cancelled
  static void showPurchaseError(PPPurchaseGoogleplayInputActivity activity, MarketFailException e) {
    // A cancel skips the dialog: it reports the failure with time 0 and finishes. Any other code
    // shows a dialog that cannot be dismissed by cancelling, with one confirm button whose
    // listener receives the exception.
    if (!e.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
      // NOT_SUPPORTED and generic errors insert the code into the message; NEED_VERIFY uses a
      // fixed message.
      String message = e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)
          ? activity.getString(ResourceUtil.get_string("pp_googleplay_iab_unsupported"), e.resultCode)
          : e.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)
          ? activity.getString(ResourceUtil.get_string("pp_googleplay_iab_not_effectuate"))
          : activity.getString(ResourceUtil.get_string("pp_googleplay_iab_errcode"), e.resultCode);
      PurchaseFailClickListener listener = new PurchaseFailClickListener(activity, e);
      new AlertDialog.Builder(activity).setMessage(message).setTitle(ResourceUtil.get_string("pp_alert"))
          .setCancelable(false).setPositiveButton(ResourceUtil.get_string("pp_confirm"), listener).show();
    } else {
      JSONManager.invokeOnPurchaseFail(activity.storeInAppId, 0L, e);
      activity.finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // With a null helper the switch runs on 0, which matches neither request code, so the default
    // branch logs and finishes.
    switch (iabHelper == null ? 0 : requestCode) {
      case iabRequestCode:
        // Results the helper does not handle go to the base class.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data);
        } else {
          Log.d(logTag, "onActivityResult handled by IABUtil.");
        }
        break;
      case finishRequestCode:
        finish();
        break;
      default:
        // With a helper present, an unknown request code is ignored.
        if (iabHelper == null) {
          PPLog.e(logTag, "onActivityResult : helper is null.");
          finish();
        }
        break;
    }
  }

  /**
   * The empty body leaves out super, so back never finishes the activity during the flow.
   */
  @Override
  public void onBackPressed() {
    // back button click is not allowed while purchase is processing.
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PPLog.d(logTag, "onCreate");

    if (!Utility.checkValidInstance(true)) {
      finish();
    } else {
      // Create and attach progress bar
      FrameLayout layout = new FrameLayout(this);
      progressBar = new ProgressBar(this);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      layout.addView(progressBar, params);

      // Show the progress layout
      setContentView(layout);

      // Extract storeInAppId
      Bundle extras = getIntent().getExtras();
      // A missing instance or missing extras falls through to finish.
      PPImpl instance = (PPImpl) PPImpl.getInstanceIfValid();
      if (extras != null && instance != null) {
        storeInAppId = extras.getString("INAPP_ID"); // Brareno Item ID

        // Passed on to the billing setup listener
        String transactionId = instance.generateTransactionID();

        // A null or empty id is logged and also falls through to finish.
        if (storeInAppId != null && storeInAppId.length() != 0) {
          PPLog.d(logTag, "[initExtraAndGoogleIAP] storeInAppId:" + storeInAppId);

          iabHelper = new BillingHelper(this);
          iabHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));
          iabHelper.startSetup(new SetupFinishedListener(this, transactionId));
          // Returning here skips the finish below, so the activity stays open until the billing
          // flow ends it.
          return;
        }
        PPLog.d(logTag, "[initExtraAndGoogleIAP] storeInAppId is invalid");
      }
      finish();

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();


    PPLog.d(logTag, "onDestroy");
  }

  /**
   * Assigned only in onCreate; showPurchaseError reads it for the failure report.
   */
  String storeInAppId;


}
