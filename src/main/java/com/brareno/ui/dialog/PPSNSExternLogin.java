/*
 * Builds the callback that handles an SNS registration result for either a host Activity or a
 * PPDialog. Each factory and constructor stores exactly one host, leaving the other null. On
 * success, RegisterCallback saves any returned app list through LoginControllerDataStore, hides
 * loading, sets RESULT_OK and finishes the host. On failure it hides loading, shows an error
 * dialog on a dialog host and sets RESULT_CANCELED. A merge-required error instead saves the app
 * list from the error and may stop early.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.activity.login.LoginControllerDataStore;

import java.util.ArrayList;

public class PPSNSExternLogin {
  public static RegisterCallback newRegisterCallbackInstance(String snsCd, String snsToken, String snsTokenSecret,
      Activity act) {
    return new RegisterCallback(snsCd, snsToken, snsTokenSecret, act);
  }

  public static RegisterCallback newRegisterCallbackInstance(String snsCd, String snsToken, String snsTokenSecret,
      PPDialog dialog) {
    return new RegisterCallback(snsCd, snsToken, snsTokenSecret, dialog);
  }

  public final static class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {
    private Activity act;
    private String snsCd;
    private String snsToken;
    private String snsTokenSecret;
    private PPDialog dialog;

    private RegisterCallback(String snsCd, String snsToken, String snsTokenSecret, Activity act) {
      initSnsParams(snsCd, snsToken, snsTokenSecret);
      this.act = act;
    }

    private RegisterCallback(String snsCd, String snsToken, String snsTokenSecret, PPDialog dialog) {
      initSnsParams(snsCd, snsToken, snsTokenSecret);
      this.dialog = dialog;
    }

    private void initSnsParams(String snsCd, String snsToken, String snsTokenSecret) {
      this.snsCd = snsCd;
      this.snsToken = snsToken;
      this.snsTokenSecret = snsTokenSecret;
    }

    @Override
    public void onAlreadyRunning() {
      showLoading(false, null);
    }

    @Override
    public void onError(Throwable e) {
      if(e instanceof ApiFailException) {
        ApiFailException apiE = (ApiFailException)e;
        
        // On a merge-required error the app list from the error is saved. "apps" holds the list
        // as JSON text. With an SNS token present it returns early, so loading is not
        // hidden and no result is set.
        if(apiE.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
          LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
          if(snsToken != null) {
            return;
          }
        }
      }
      
      // Reached for every error except a merge-required error when an SNS token is present.
      showLoading(false, null);
      if (dialog != null) {
        dialog.showErrorDiaglog(e);
      }

      // Only one host is ever non-null, so just one of these branches sets the result.
      if (act != null) {
        act.setResult(Activity.RESULT_CANCELED);
      } else if (dialog != null) {
        dialog.setResult(Activity.RESULT_CANCELED);
      }

    }

    @Override
    public void onSuccess(RegisterResult result) {
      // The server may return no app list; the saved list is replaced only when one is present.
      ArrayList<App> apps = result.getApps();
      if (apps != null)
        LoginControllerDataStore.saveMergedApps(apps);

      int resCode = Activity.RESULT_OK;
      if (PPCore.getInstance().isRequireAdultAuth()) {
      }
      setResultAndfinish(resCode, null);
    }

    /**
     * Hides loading, then sets the result on whichever host is set and finishes it; onSuccess
     * passes null data.
     */
    private void setResultAndfinish(int resultCode, Intent data) {
      showLoading(false, null);
      if (dialog != null) {
        dialog.setResult(resultCode, data);
        dialog.finish();
      } else if (act != null) {
        act.setResult(resultCode, data);
        act.finish();
      }
    }

    /**
     * Calls the host's loading methods for dialog hosts and showDialog or dismissDialog with id
     * 987 for activity hosts, so both sides must use the same id.
     */
    private void showLoading(boolean isShow, AsyncTask<?, Integer, ?> task) {

      if (isShow == false) {
        if (dialog != null) {
          dialog.stopLoading();
        }
        if (act != null) {
          act.dismissDialog(987);
        }
      } else {
        if (dialog != null) {
          dialog.showLoading(task);
        }
        if (act != null) {
          act.showDialog(987);
        }
      }
    }
  }
}
