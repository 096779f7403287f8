/*
 * Covers the screen with a wait dialog that cannot be cancelled while the server verifies a store
 * purchase, then reports the result through JSONManager callbacks and closes. onCreate copies the
 * purchase fields from the intent extras and, when no other instance is registered in
 * sPopActivity, starts doBackgroundDeliverying. That method picks the request by the configured
 * PG, and timeouts or request failures reschedule it 3 seconds later through postDeliverying.
 * isDelegateCalled is set once a final callback has fired, and the error, store-success and quit
 * paths check it before reporting; finish dismisses both dialogs and clears sPopActivity.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.VerifyResult;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

import java.util.List;

/**
 * @desc 구매/검증이 진행되는 동안 전면을 가리기 위한 액티비티. <br>
 *       서버로 검증을 요청시, 디바이스/네트워크 문제를 인한 지연시 팝업 처리 <br>
 */
public class PPPurchasePopActivity extends Activity {
	/**
	 * Payment gateway read from the core config; it decides which verification request runs and
	 * which quit handling applies.
	 */
	private PPConfig.PG pg;
	private Bundle extra;

	/**
	 * Purchase fields from the launch intent, kept in fields so every retry of
	 * doBackgroundDeliverying sends the same values.
	 */
	private String signedData = null;
	private String signature = null;
	private String storeInAppId = null;
	private String storeTransactionId = null;
	private long storeTime = 0;
	private String storeApplicationId = null;
	private String storeTxid = null;
	private String storeReceipt = null;

	/**
	 * Becomes true once a final success, failure or incomplete-purchase callback has been sent, so
	 * later retries or button taps that check it report nothing more.
	 */
	private boolean isDelegateCalled = false;

	private AlertDialog verifyDialog = null;
	private AlertDialog rQuitDialog = null;

	/**
	 * Instance currently showing; while it is non-null, a new launch registers itself but starts
	 * no dialog or request.
	 */
	public static PPPurchasePopActivity sPopActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Utility.checkValidInstance(true) fails, the activity closes before reading the
		// config.
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		extra = this.getIntent().getExtras();

		// Without extras, or with another pop activity already registered, this instance shows no
		// dialog and sends no request, but it still takes the sPopActivity slot below.
		if (extra != null && sPopActivity == null) {
			showDiag();
			signedData = extra.getString("purchase_data");
			signature = extra.getString("signature");
			storeInAppId = extra.getString("inapp_id");
			storeTransactionId = extra.getString("transaction_id");
			// Bundle.getLong gives 0 when the "time" key is absent.
			storeTime = extra.getLong("time");
			storeApplicationId = extra.getString("application_id");
			storeTxid = extra.getString("txid");
			storeReceipt = extra.getString("receipt");

			doBackgroundDeliverying();
		}

		sPopActivity = this;
	}

	private void doBackgroundDeliverying() {
		// PG values other than the three handled cases fall to default and send nothing.
		switch (pg) {
		case GOOGLEPLAY:
			PPLog.d("pplus", "call verifyGoogle..");
			// An empty order string fails at once with API_ERR_UNKNOWN and the server is never
			// called.
			String orders = Utility.convertToGoogleOrder(signedData, signature);
			if (orders.isEmpty()) {
				PPLog.e("pplus", "convertToGoogleOrder error.");
				JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(
						ErrorCode.API_ERR_UNKNOWN));
				finish();
			} else {
				// signedData, signature 값을 이용하여 pp 서버에 구매 검증 요청
				PPCore.getInstance().registerProductOfGooglePlayMarketV3(orders,
						new ApiCallbackAdapter<List<GoogleIAPResult>>() {

							// Timeout 예외 발생 시에 구매 검증 요청을 다시 시도
							@Override
							public void onError(Throwable t) {
								super.onError(t);
								// Timeouts and request failures count as transient and retry after
								// 3 seconds; any other error is reported as a failure and closes
								// the activity.
								if (!isDelegateCalled) {
									if (t instanceof TimeoutException || t instanceof RequestFailException) {
										postDeliverying();
									} else {
										PPLog.d("pplus", "registerProductOfGooglePlayMarket onError : " + t.toString());
										JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, t);
										isDelegateCalled = true;
										finish();
									}
								}
							}

							@Override
							public void onSuccess(List<GoogleIAPResult> result) {
								super.onSuccess(result);
								// Each item is reported on its own: verified items go to
								// invokeOnPurchase with their own fields, rejected ones to
								// invokeOnPurchaseFail with storeInAppId, the item's time and
								// API_ERR_PAY_VERIFY; the activity closes after the whole list.
								for (GoogleIAPResult item : result) {
									if (item.getResult()) {
										JSONManager.invokeOnPurchase(item.getProductId(), item.getOrderId(),
												item.getDeveloperPayload(), item.getPurchaseToken(), item.getTime(),
												false);
									} else {
										PPLog.d("pplus", "pp registerMarketV3 result error");
										JSONManager.invokeOnPurchaseFail(storeInAppId, item.getTime(),
												new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
									}
								}
								isDelegateCalled = true;
								finish();
							}

						});
			}
			;
			break;
		case TSTORE:
		case OLLEHMARKET:
			PPLog.d("pplus", "call verifyStore");

			// One callback serves TSTORE and OLLEHMARKET; only the request call below differs.
			ApiCallback<VerifyResult> cb = new ApiCallbackAdapter<VerifyResult>() {

				@Override
				public void onError(Throwable t) {
					PPLog.d("pplus", "call verifyStore.. onError: " + Thread.currentThread().getName());
					if (!isDelegateCalled) {
						if (t instanceof RequestFailException || t instanceof TimeoutException) {
							postDeliverying();
						} else {
							PPLog.d("pplus", "verifySstoreEx onError : " + t.toString());
							JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, t);
							isDelegateCalled = true;
							finish();
						}
					}
				}

				@Override
				public void onSuccess(VerifyResult data) {
					PPLog.d("pplus", "call verifyStore.. onSuccess: " + Thread.currentThread().getName());
					if (!isDelegateCalled) {
						if (data.isResult()) {
							PPLog.d("pplus", "verifyStoreEx onSuccess : " + storeInAppId);
							JSONManager.invokeOnPurchase(storeInAppId, storeTransactionId,
									data.getDeveloperPayload(), data.getPurchaseToken(), storeTime, false);
							isDelegateCalled = true;
							finish();
						} else {
							PPLog.d("pplus", "verifyStore (but result is false");
							JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(
									ErrorCode.API_ERR_PAY_VERIFY));
						}
					}
				}

			};

			if (pg == PPConfig.PG.TSTORE) {
				// The store time is sent as a decimal string, e.g. 1500 becomes "1500".
				PPCore.getInstance().verifyTStore(storeInAppId, storeTransactionId, "" + storeTime, storeApplicationId,
						storeTxid, storeReceipt, cb);
			} else if (pg == PPConfig.PG.OLLEHMARKET) {
				PPCore.getInstance().verifyOllehStore(storeInAppId, storeTransactionId, "" + storeTime,
						storeApplicationId, cb);
			} else {
				throw new Error("not implemented PG: " + pg.toString());
			}

			break;
		default:
			break;
		}
	}

	private void postDeliverying() {
		// Runs the whole verification again 3000 ms later on the core handler, so each transient
		// error leads to another attempt with the same fields.
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doBackgroundDeliverying();
			}

		}, 3000);

	}

	/**
	 * The wait dialog ignores back and outside taps; its only button opens the quit confirmation
	 * instead of closing.
	 */
	private void showDiag() {
		verifyDialog = new AlertDialog.Builder(PPPurchasePopActivity.this).setPositiveButton(
				ResourceUtil.get_string("pp_close"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showReallyQuitDiag();
					}
				}).setTitle(ResourceUtil.get_string("pp_alert"))
				.setMessage(ResourceUtil.get_string("pp_payment_deliver_alert_wait")).setCancelable(false).show();
	}

	/**
	 * Closing here reports an incomplete purchase for storeInAppId if no final callback was sent
	 * yet, then finishes; retry reopens the wait dialog while any pending verification goes on.
	 */
	private void showReallyQuitDiag() {
		rQuitDialog = new AlertDialog.Builder(PPPurchasePopActivity.this)
				.setMessage(ResourceUtil.get_string("pp_payment_deliver_alert_quit"))
				.setPositiveButton(ResourceUtil.get_string("pp_close"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (pg) {
						case GOOGLEPLAY:
						case TSTORE:
						case OLLEHMARKET:
							if (!isDelegateCalled) {
								JSONManager.invokeOnIncompletePurchase(storeInAppId);
								isDelegateCalled = true;
							}
							break;
						default:
							break;
						}

						finish();

					}
				}).setNegativeButton(ResourceUtil.get_string("pp_payment_deliver_alert_retry"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDiag();
					}
				}).setCancelable(false).show();
	}

	@Override
	public void finish() {
		// Both dialogs are dismissed before the activity ends, and sPopActivity is cleared so the
		// next launch can start verification.
		if (verifyDialog != null) {
			verifyDialog.dismiss();
		}
		if (rQuitDialog != null) {
			rQuitDialog.dismiss();
		}
		sPopActivity = null;
		super.finish();
	}

}
