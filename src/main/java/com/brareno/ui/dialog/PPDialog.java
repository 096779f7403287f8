/*
 * Base activity for screens drawn as a framed dialog. onCreate inflates the shared pp_diag frame,
 * sets its top margin and title, and places the subclass's content layout and optional button
 * layout inside it. Subclasses run background work with showLoading and stopLoading, and report
 * failures with showErrorDiaglog, which maps exception types to diag codes. All of these go
 * through Android's managed dialogs: onCreateDialog builds a dialog once per code, and
 * onPrepareDialog re-sizes and re-positions the loading dialog over the frame each time it is
 * shown.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public abstract class PPDialog extends PPBaseActivity {

	protected LinearLayout contentLayout;
	protected LinearLayout btnLayout;
	protected RelativeLayout headLayout;
	protected ScrollView scrollView;
	
	/**
	 * The task behind the loading dialog; cancelling that dialog cancels and clears it, and
	 * isLoading reads its status.
	 */
	AsyncTask<?, Integer, ?> loadingTask;

	/**
	 * Layout resource inflated into contentLayout during onCreate.
	 */
	protected abstract int getContentId();

	/**
	 * Layout resource for btnLayout; a value of 0 or below skips inflation and leaves the bar
	 * empty.
	 */
	protected abstract int getButtonId();

	protected abstract String getDiagTitle();
	
	
	/**
	 * Codes passed to showDialog in this class. They differ from PPAlertDialog's codes of the same
	 * names (token expiry is 909 here, 921 there), so the two sets must not be mixed.
	 */
	protected final int DIAG_TOKEN_EXPIRED_ERROR = 909;
	protected final int DIAG_NETWORK_ERROR = 911;
	protected final int DIAG_PROCESS_ERROR = 912;
	protected final int DIAG_LOADING = 914;
	protected final int CONFIRM_DIAG_MSG_ID = 888;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_diag"));
		ViewGroup diagLayout = (ViewGroup) findViewById(ResourceUtil
				.get_id("pp_diag"));

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) diagLayout
				.getLayoutParams();
		params.topMargin = getResources().getDimensionPixelSize(
				ResourceUtil.get_dimen("pp_diag_margin_top"));
		// The device-specific margin is added on top of the base one, e.g. a base of 40px plus
		// 10px gives a top margin of 50px.
		if (Util.isGalaxyS()) {
			params.topMargin += getResources().getDimensionPixelSize(
					ResourceUtil.get_dimen("pp_diag_margin_top_galaxys"));
		}
		diagLayout.setLayoutParams(params);

		TextView title = (TextView) findViewById(ResourceUtil
				.get_id("pp_diag_head_txt"));
 
		title.setText(getDiagTitle());
		scrollView = (ScrollView) findViewById(ResourceUtil.get_id("pp_diag_scroll"));

		contentLayout = (LinearLayout) findViewById(ResourceUtil
				.get_id("pp_diag_content"));
		// Passing contentLayout as the root attaches the subclass layout to it directly.
		LayoutInflater.from(getApplicationContext()).inflate(getContentId(),
				contentLayout);

		btnLayout = (LinearLayout) findViewById(ResourceUtil
				.get_id("pp_diag_bottom"));
		int btnId = getButtonId();
		if (btnId > 0) {
			LayoutInflater.from(getApplicationContext()).inflate(btnId,
					btnLayout);
		}
	}


	boolean showExitBtn() {
		return true;
	}

	/**
	 * True while a task is set and has not reached FINISHED, so a pending or running task counts.
	 * A null task, never started or cleared by cancelling the dialog, does not.
	 */
	protected synchronized boolean isLoading() {
		return loadingTask != null
				&& loadingTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	/**
	 * Stores the task before showing the dialog so that cancelling the dialog can reach it; the
	 * caller still has to execute the task.
	 */
	protected void showLoading(AsyncTask<?, Integer, ?> task) {
		loadingTask = task;
		showDialog(DIAG_LOADING);
	}

	public void stopLoading() {
		// Call this only after showLoading, since dismissDialog throws for a managed dialog id
		// that was never shown. The task reference is kept, so isLoading keeps following the
		// task's status.
		dismissDialog(DIAG_LOADING);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIAG_LOADING:
			dialog = new Dialog(this,
					ResourceUtil.get_style("pp_dialog_loading"));
			dialog.setContentView(ResourceUtil.get_layout("pp_diag_loading"));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (loadingTask != null) {
						// cancel(true) may interrupt the task's running thread, and clearing the
						// field makes isLoading return false at once.
						loadingTask.cancel(true);
						loadingTask = null;
					}
				}
			});
			break;
		default:
			// Every other code becomes a confirm dialog with text from getErrorDiagMsgId, so a
			// subclass can override that method to add its own codes.
			dialog = UIHelper.makeConfirmDiag(this, 
					getString(getErrorDiagMsgId(id)));
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIAG_LOADING) {
			View contentView = findViewById(ResourceUtil.get_id("pp_diag"));
			// Sizes the loading window to the frame's measured size so it covers the frame; this
			// relies on the frame having been laid out before the dialog is shown.
			dialog.getWindow().setLayout(contentView.getMeasuredWidth(),
					contentView.getMeasuredHeight());

			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			TypedArray gravityVal = getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.layout_gravity });
			// Gravity is read from the theme's layout_gravity attribute, or NO_GRAVITY if unset;
			// the TypedArray is recycled right after reading.
			params.gravity = gravityVal.getInt(0, Gravity.NO_GRAVITY);
			gravityVal.recycle();

			// The vertical offset repeats the frame's top margin from onCreate, so the overlay
			// lines up with the frame. When isGalaxyS2 is true, one more loading-specific margin
			// is added.
			params.y = getWindow().getAttributes().y
					+ getResources().getDimensionPixelSize(
							ResourceUtil.get_dimen("pp_diag_margin_top"));

			if (Util.isGalaxyS()) {
				params.y += getResources().getDimensionPixelSize(
						ResourceUtil.get_dimen("pp_diag_margin_top_galaxys"));
			}

			if (Util.isGalaxyS2()) {
				params.y += getResources().getDimensionPixelSize(
						ResourceUtil.get_dimen("pp_diag_loading_margin_top_galaxys"));
			}
			dialog.getWindow().setAttributes(params);

			// Hides the soft keyboard using the content's window token so it does not sit over the
			// loading overlay.
			UIHelper.hideKeyboard(getApplicationContext(),
					contentLayout.getWindowToken());
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Unknown codes, DIAG_LOADING included, map to the generic failure string.
	 */
	protected int getErrorDiagMsgId(int diagId) {
		int msgId = 0;
		switch (diagId) {
		case DIAG_NETWORK_ERROR:
			msgId = ResourceUtil.get_string("pp_error_network_diag");
			break;
		case DIAG_PROCESS_ERROR:
			msgId = ResourceUtil.get_string("pp_err_message_fail");
			break;
		case DIAG_TOKEN_EXPIRED_ERROR:
			msgId = ResourceUtil.get_string("pp_err_token_expired");
			break;
		default:
			msgId = ResourceUtil.get_string("pp_err_message_fail");
			break;
		}

		return msgId;
	}

	protected void showErrorDiaglog(Throwable e) {
		// TimeoutException and RequestFailException both show the network message, and
		// TokenExpiredException shows the expiry message. Every other Throwable gets the generic
		// process error.
		if (e instanceof TimeoutException || e instanceof RequestFailException)
			showDialog(DIAG_NETWORK_ERROR);
		else if (e instanceof TokenExpiredException)
			showDialog(DIAG_TOKEN_EXPIRED_ERROR);
		else
			showDialog(DIAG_PROCESS_ERROR);
	}

	protected boolean useBackgroundImage() {
		return true;
	}

	/**
	 * Builds, without showing, an alert whose body is a centred TextView with a blank line above
	 * and below the title. With showCancel, the positive button uses okStringResId and a negative
	 * pp_close button shares the same listener, so the listener must tell them apart by its which
	 * argument. Without showCancel, only a pp_close button is added and okStringResId is ignored.
	 */
	protected AlertDialog makeCustomDlg(Context ctx, String title, boolean showCancel,
			DialogInterface.OnClickListener clickListener, int okStringResId) {

		AlertDialog mNote = new AlertDialog.Builder(ctx).create();

		LinearLayout container = new LinearLayout(ctx);
		container.setGravity(Gravity.CENTER);

		TextView tv = new TextView(ctx);
		tv.setText("\n" + title + "\n");
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(20, 0, 20, 0);
		tv.setTextSize(16);
		// The fixed id lets a caller find the message view inside the dialog later.
		tv.setId(CONFIRM_DIAG_MSG_ID);
		
		container.addView(tv);

		mNote.setView(container);

		if (showCancel) {
			mNote.setButton(Dialog.BUTTON_POSITIVE, ctx.getString(okStringResId), clickListener);
			mNote.setButton(Dialog.BUTTON_NEGATIVE, ctx.getString(ResourceUtil.get_string("pp_close")),
					clickListener);
		} else {
			mNote.setButton(ctx.getString(ResourceUtil.get_string("pp_close")), clickListener);
		}

		return mNote;
	}

	protected void showCustomErrorDiaglog(Context ctx, String title, boolean showCancel,
			DialogInterface.OnClickListener clickListener, int okStringResId) {
		AlertDialog dlg = makeCustomDlg(ctx, title, showCancel, clickListener, okStringResId);
		dlg.show();
	}
}
