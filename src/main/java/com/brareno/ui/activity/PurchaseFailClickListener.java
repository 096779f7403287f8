/*
 * Dialog button handler for a purchase error that has been shown. A click reports the stored
 * market failure to the game with a purchase time of 0, since no purchase exists, and then closes
 * the purchase activity.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;

import com.brareno.core.exception.MarketFailException;
import com.brareno.ui.internal.JSONManager;

final class PurchaseFailClickListener implements DialogInterface.OnClickListener {
    final PPPurchaseGoogleplayInputActivity activity;
    final MarketFailException exception;

    PurchaseFailClickListener(PPPurchaseGoogleplayInputActivity activity, MarketFailException exception) {
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONManager.invokeOnPurchaseFail(this.activity.storeInAppId, 0L, this.exception);
        this.activity.finish();
    }
}
