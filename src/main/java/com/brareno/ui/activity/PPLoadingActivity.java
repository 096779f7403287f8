package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A screen that loads its data after it is shown. A loading splash covers the content from
 * setContentView until stopLoadingSplash. A failed load goes to the PPError screen, whose reload
 * button brings the splash back and calls reloadData again.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {

	/**
	 * True while a load is in flight. stopLoadingSplash and gotoError clear it.
	 */
	protected AtomicBoolean isLoadingData = new AtomicBoolean(false);

	View loadingView;

	/**
	 * Loads the screen's data again.
	 */
	protected abstract void reloadData();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The new content replaced the old splash, so a new one is laid over it.
		loadingView = null;
		showLoadingSplash();
	}

	public void showLoadingSplash() {
		if (loadingView == null) {
			loadingView = getLayoutInflater().inflate(ResourceUtil.get_layout("pp_loading"), null);
			addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	public void stopLoadingSplash() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		isLoadingData.set(false);
	}

	/**
	 * An expired session returns to the game. Any other error opens PPError, which keeps this
	 * screen's white-label flag.
	 */
	public void gotoError(Throwable t) {
		PPLog.w("pplus", "error in activity!", t);
		isLoadingData.set(false);
		if (t instanceof TokenExpiredException) {
			UIHelper.exitToGame(this);
		} else {
			Intent i = new Intent(this, PPError.class);
			i.putExtra("ERROR_TYPE", t != null ? t.getClass().getName() : PPError.ERROR_TYPE_UNKNOWN);
			i.putExtra("WHITELABEL", getIntent().getBooleanExtra("WHITELABEL", false));
			i.putExtra("view_kind", 0);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i, UIHelper.REQ_CODE_SHOW_ERROR);
		}
	}

	/**
	 * For an error that leaves the screen usable, such as a failed save.
	 */
	public void showErrorDialog(Throwable e) {
		UIHelper.showAlertDialog(this, e);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PPError's reload button
		if (requestCode == UIHelper.REQ_CODE_SHOW_ERROR && resultCode == UIHelper.RESULT_CODE_UPDATE) {
			showLoadingSplash();
			reloadData();
		}
	}
}
