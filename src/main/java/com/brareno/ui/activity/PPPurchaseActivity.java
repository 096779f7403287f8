/*
 * Gates an in-app purchase on a server pay-limit check before it hands off to a store-specific
 * input screen. onCreate reads the item id and first-pay flag from the launching Intent and asks
 * PPCore for the pay limit. Its callback does one of three things: it opens the member-approval
 * screen, it reports a failure through JSONManager and finishes, or it calls showPurchaseView.
 * When the approval screen returns, onActivityResult runs the same check again, but a second
 * certification request counts as a failure. storeInAppId, isFirstPay and productType are fields
 * shared by both callbacks and showPurchaseView.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

public class PPPurchaseActivity extends PPBaseActivity {

  /**
   * Starts as "" and is replaced by the "INAPP_ID" extra in onCreate; getStringExtra returns null
   * when that extra is absent, and the null is then passed on as is.
   */
  private String storeInAppId = "";
  /**
   * Set only from the pay-limit result just before showPurchaseView, which forwards it as
   * "PRODUCT_TYPE".
   */
  private String productType = "";
  /**
   * True when the caller allows the purchase only as the user's first payment; it is sent with the
   * request and compared with the result's isFirstPay.
   */
  private boolean isFirstPay;

  /**
   * Request code for the approval screen; onActivityResult acts only on this code, and any other
   * code leaves the activity open.
   */
  public static final int REQUIRE_MEMBER_CONFIRM = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A failed instance check finishes the activity without any purchase-fail report.
    if (!Utility.checkValidInstance(true)) {
      finish();
    } else {
      PPLog.d("pplus_iap", "PPPurchaseActivity!!");

      storeInAppId = getIntent().getStringExtra("INAPP_ID");
      isFirstPay = getIntent().getBooleanExtra("FIRST_PAY_YN", false);
      PPLog.d("pplus_iap", "storeInAppID : " + storeInAppId);
      PPLog.d("pplus_iap", "isRequireAdultAuth : "
          + PPCore.getInstance().isRequireAdultAuth());

      // Each branch of this callback either finishes the activity or starts the approval screen,
      // so the activity never stays open with nothing pending.
      PPCore.getInstance().getPayLimit(new ApiCallbackAdapter<PayLimitResult>() {
        @Override
        public void onError(Throwable e) {
          PPLog.d("pplus_iap", "PayLimitRequest onError... :" + e);
          // wrong case
          long purchasedTime = System.currentTimeMillis();
          // A request error is reported as a server internal error, stamped with the current time.
          JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_PPSVR_INTERNAL_ERROR));

          finish();
        }

        @Override
        public void onSuccess(PayLimitResult result) {
          PPLog.d("pplus_iap", " Recv Result : " + result.toString());
          // Checks run in a fixed order: certification, then whether payment is possible, then
          // first pay. For example, cert=N, possible=Y, isFirstPay=true and result first-pay=N
          // give API_ERR_PAY_NOT_FIRST.
          if (result.isRequireCert() == YN.Y) {
            // get member approve ...
            // activate Member Approve Activity!!
            PPLog.d("pplus_iap", "Require member approve...");

            (PPPurchaseActivity.this).startActivityForResult(new Intent(PPPurchaseActivity.this,
                PPMemberApprove.class).putExtra("state", "pay"), PPPurchaseActivity.REQUIRE_MEMBER_CONFIRM);

          } else {
            // do purchase! if pay_limit is possible
            PPLog.d("pplus_iap", "don't need member approve!!! ");

            // if purchasable
            if (result.isPossiblePay() == YN.Y) {
              // only first pay...
              if (isFirstPay && result.isFirstPay() == YN.N) {
                // NOT purchase! because it is not first pay!
                PPLog.d("pplus_iap", "no first pay, fail to purchase! storeId:" + storeInAppId);
                long purchasedTime = System.currentTimeMillis();
                JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_NOT_FIRST));
                finish();
              } else {
                // Let's purchase!
                productType = result.getProductType();
                // Reached only when payment is possible and either the caller did not require a
                // first payment or the server says this is one.
                showPurchaseView();
              }
            } else {
              // purchase limit exceeds
              PPLog.i("pplus_iap", "Purchase limit exceed!!!");
              long purchasedTime = System.currentTimeMillis();
              // The limit failure carries both the total limit and the remaining amount, so the
              // receiver can show them.
              JSONManager.invokeOnPurchaseFailPayLimit(storeInAppId, purchasedTime,
                  result.getPayLimitAmount(), result.getRemainingAmount(), new MarketFailException(ErrorCode.API_ERR_PAY_LIMIT_EXCEED));
              finish();
            }

          }
        }
      }, storeInAppId, isFirstPay);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    PPLog.d("pplus_iap", "activity result... requestCode:" + requestCode + ". resultCode:" + resultCode);

    switch (requestCode) {
      case REQUIRE_MEMBER_CONFIRM:
        // Activity Result with member approve

        if (resultCode == 1123899) { // USER_CANCEL
          // Only result code 1123899 counts as a cancel; every other code, RESULT_CANCELED
          // included, is treated as approval and leads to a fresh check.
          PPLog.d("pplus_iap", "Purchae User Cancel...");
          // Unlike the other failure paths, the cancel report uses a time of 0 rather than the
          // current clock.
          JSONManager.invokeOnPurchaseFail(storeInAppId, 0, new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL));
          finish();
        } else {
          // The pay limit is requested again with the same id and flag, rather than reusing the
          // result that asked for certification.
          PPLog.d("pplus_iap", "Purchae Next Working...");
          // Implement purchae logic similar with API callback above routine

          // Similar with First onSuccess case..
          PPCore.getInstance().getPayLimit(new ApiCallbackAdapter<PayLimitResult>() {
            @Override
            public void onError(Throwable e) {
              PPLog.d("pplus_iap", "PayLimitRequest2 onError... :" + e);
              // Wrong case
              long purchasedTime = System.currentTimeMillis();
              JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_PPSVR_INTERNAL_ERROR));

              finish();
            }

            @Override
            public void onSuccess(PayLimitResult result) {
              PPLog.d("pplus_iap", " Recv Result2 : " + result.toString());
              // A second certification demand is reported as an internal error instead of
              // reopening approval, so the user cannot loop through the approval screen.
              if (result.isRequireCert() == YN.Y) {
                // after first member approve... should not occur again
                PPLog.e("pplus_iap", " member approve success... but, require_cert=Y again!!!...");
                long purchasedTime = System.currentTimeMillis();
                JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_PPSVR_INTERNAL_ERROR));

                finish();
              } else {
                // do purchase! if pay_limit is possible
                PPLog.d("pplus_iap", "don't need member approve!!! ");

                // if purchasable
                if (result.isPossiblePay() == YN.Y) {
                  // only first pay...
                  if (isFirstPay && result.isFirstPay() == YN.N) {
                    // NOT purchase! because it is not first pay!
                    PPLog.d("pplus_iap", "no first pay, fail to purchase! storeId:" + storeInAppId);
                    long purchasedTime = System.currentTimeMillis();
                    // From here on the branches match the first callback in onCreate:
                    // not-first-pay fails, a limit overrun fails with amounts, and otherwise the
                    // purchase view opens.
                    JSONManager.invokeOnPurchaseFail(storeInAppId, purchasedTime, new MarketFailException(ErrorCode.API_ERR_PAY_NOT_FIRST));
                    finish();
                  } else {
                    // Let's purchase!
                    productType = result.getProductType();
                    showPurchaseView();
                  }
                } else {
                  // purchase limit exceeds
                  PPLog.i("pplus_iap", "Purchase limit exceed!!!");
                  long purchasedTime = System.currentTimeMillis();
                  JSONManager.invokeOnPurchaseFailPayLimit(storeInAppId, purchasedTime,
                      result.getPayLimitAmount(), result.getRemainingAmount(), new MarketFailException(ErrorCode.API_ERR_PAY_LIMIT_EXCEED));
                  finish();
                }

              }
            }
          }, storeInAppId, isFirstPay);

        }
    }
  }

  /**
   * Looks up the input activity by class name for the configured pg, so only the matching store's
   * classes need to be present at run time.
   */
  private void showPurchaseView() {
    // Last Case.. Purchase!

    Class myClass = null;
    try {
      // A pg value not listed leaves myClass null, and the activity then finishes with no failure
      // report.
      switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
        case TSTORE:
          myClass = Class.forName("com.brareno.ui.activity.PPPurchaseTstoreInputActivity");
          break;
        case OLLEHMARKET:
          myClass = Class.forName("com.brareno.ui.activity.PPPurchaseOllehInputActivity");
          break;
        case OZMARKET:
          myClass = Class.forName("com.brareno.ui.activity.PPPurchaseOzStoreInputActivity");
          break;
        case GOOGLEPLAY:
          myClass = Class.forName("com.brareno.ui.activity.PPPurchaseGoogleplayInputActivity");
          break;
        default:
          break;
      }
    } catch (ClassNotFoundException e) {
      // fileName only names the jar expected for the configured store in the log message; the
      // activity then finishes with RESULT_CANCELED and no JSONManager failure.
      String fileName = "Purchase jar";
      switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
        case TSTORE:
          fileName = "pp_tstorePayment.jar";
          break;
        case OLLEHMARKET:
          fileName = "pp_ollehPayment.jar";
          break;
        case OZMARKET:
          fileName = "pp_ozPayment.jar";
          break;
        case GOOGLEPLAY:
          fileName = "pp_googlePayment.jar";
          break;
        default:
          break;
      }
      Log.e("pplus_iap", "Failed to load " + fileName + " file. Do you include this file to the project classpath?");
      setResult(Activity.RESULT_CANCELED);
      finish();
      return;
    } catch (IllegalStateException e) {
      // onCreate_ISE! in Unity, there is a starnge phenomenon, when memory leak..
      Log.w("pplus_iap", "onCreate_ISE! in Unity, there is a starnge phenomenon, when memory leak..");
      // This path returns without finishing, so the activity stays open.
      return;
    }

    if (myClass == null) {
      finish();
    } else {
      Intent i = new Intent(this, myClass);
      i.putExtra("INAPP_ID", storeInAppId);
      i.putExtra("PRODUCT_TYPE",productType);
      // The activity finishes right after starting the input screen, so only the input screen
      // remains, holding the item id and product type.
      startActivity(i);
      finish();
    }
  }
}
