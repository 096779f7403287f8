/*
 * Each entry point gets PPCore, builds a new BillingHelper on its context and starts setup with a
 * listener that does the remaining work: finishing a purchase by payload, consuming, retrying
 * unfinished transactions or counting them. If PPCore is null, the retry and count calls still
 * answer their delegate, with an end notice or a count of 0, while finish and consume only log and
 * return.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingHelper;

public class GoogleplayUtil {
    private static final String TAG_RETRY = "pplus_gg_retry";
    private static final String TAG_FINISH = "pplus_gg_finish";

    public static void finishPurchase(String payload) {
        PPLog.d(TAG_FINISH, "[finishPurchase] : " + payload);

        PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }

        BillingHelper h = new BillingHelper(ppCore.getCtx());
        PPLog.d(TAG_FINISH, "IabHelper :::::::::: " + h);
        // Setup is asynchronous; the listener holds the helper and payload, so the work continues
        // after this method returns.
        h.startSetup(new FinishSetupListener(h, payload));
    }

    public static void constraintConsumeForTest() {
        PPLog.d(TAG_FINISH, "[constraintConsume]");

        PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }

        BillingHelper h = new BillingHelper(ppCore.getCtx());
        h.startSetup(new ConsumeSetupListener(h));
    }

    public static void retryUnfinishedTransaction() {
        PPLog.d(TAG_RETRY, "[retryUnfinishedTransaction]");

        PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        BillingHelper h = new BillingHelper(ppCore.getCtx());
        h.startSetup(new RetrySetupListener(h));
    }

    public static void unfinishedTransactionCount() {
        PPLog.d(TAG_RETRY, "[unfinishedTransactionCount]");

        PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
            // Reports zero so a caller waiting for the count still receives an answer.
            Utility.callDelegateUnfinishedPurchaseItemCount(0L);
            return;
        }


        BillingHelper h = new BillingHelper(ppCore.getCtx());
        h.startSetup(new UnfinishedCountSetupListener(h));

    }

}
