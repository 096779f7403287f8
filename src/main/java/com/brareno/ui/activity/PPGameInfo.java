/*
 * Shows one app's information under the title bar of PPTitleActivity. Loading, reloads, activity
 * results and the find-friend dialog are all passed to a single PPGameInfoController, built for
 * the "APP_ID" extra. The controller's callbacks stop the loading splash when data is ready and
 * route errors to gotoError. Notices are turned off, and the title comes from the "APP_TITLE"
 * extra.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPGameInfo extends PPTitleActivity {
	PPGameInfoController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules the close; onCreate still returns normally afterwards.
		if (!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	public void initController() {
		// Built once; every entry point calls this first, so whichever runs first creates the
		// controller.
		if (controller == null) {
			controller = new PPGameInfoController(this, getIntent().getExtras().getLong("APP_ID")) {
				@Override
				void initFinished() {
					PPGameInfo.this.stopLoadingSplash();
				}

				@Override
				boolean useNotice() {
					return false;
				}

				// Unreachable while useNotice returns false; reaching it throws.
				void setNoticeList(CompositeRespItem resultItem) {
					throw new UnsupportedOperationException();
				}

				@Override
				void onError(Throwable t) {
					PPGameInfo.this.gotoError(t);
				}
			};
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finish and update result codes are not passed to the controller.
		if (resultCode == UIHelper.RESULT_CODE_FINISH || resultCode == UIHelper.RESULT_CODE_UPDATE) {
			return;
		}
		initController();
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 2 is the controller's find-friend dialog; any other id gets no dialog.
		if (id == 2) {
			return controller.getFindFriendDiag();
		} else
			return null;
	}

	@Override
	void init() {
		setTitle(getIntent().getExtras().getString("APP_TITLE"));
		initController();
		controller.reloadData();
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_incl_game_info");
	}

	@Override
	protected void reloadData() {
		initController();
		controller.reloadData();
	}
}
