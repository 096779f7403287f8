/*
 * Shows the account-withdrawal confirmation screen. The shared base activity builds the title,
 * content and agree-button footer, then onCreate wires the close and confirm buttons and fills a
 * read-only list with the member's apps. Confirming goes through a dialog, clears local device,
 * policy and push settings, then asks PPCore to unregister. Success logs out and returns to the
 * game, and failure shows an error dialog. Closing or pressing back ends the screen with
 * RESULT_CANCELED.
 */
package com.brareno.ui.activity.login;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.List;

public class PPUnregisterMemberConfirm extends PPWhiteBaseActivity {

	RectangleListView appList;
	Button closeBtn;
	Button confirmBtn;
	TextView listTitle;
	PPCommonAdapter<PPGameItem> gameAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		// The base onCreate has already inflated the layouts, so the widgets that setWidget looks
		// up exist when it runs. An invalid instance ends the screen before any of them are
		// touched.
		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {
			setWidget();
			setListener();
		}
	}

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_white_unregister_member_confirm");
	}

	@Override
	protected int getBottomId() {
		return ResourceUtil.get_layout("pp_white_footer_agree");
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	private void setWidget() {
		setTitle(getString(ResourceUtil.get_string("pp_unregister_member_title")));
		titleView =(PPWhiteTitle) findViewById(ResourceUtil.get_id("pp_white_title"));
		// The close button is the title view's right button, labelled with the close string.
		closeBtn = titleView.getRightButton(getString(ResourceUtil.get_string("pp_close")));
		confirmBtn = (Button)findViewById(ResourceUtil.get_id("pp_btn_agree"));
		// The agree button from the shared footer layout gets the same string as the screen title.
		confirmBtn.setText(ResourceUtil.get_string("pp_unregister_member_title"));
		listTitle = (TextView)findViewById(ResourceUtil.get_id("pp_list_top_row"));
		appList = (RectangleListView)findViewById(ResourceUtil.get_id("pp_member_unregister_confirm_apps"));

		setAppList();
	}

	private void setListener() {
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				UIHelper.showConfirmDiag(
					PPUnregisterMemberConfirm.this,
					getString(ResourceUtil.get_string("pp_unregister_auto_info_alert")),
					true,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// These local flags are cleared before the unregister request is sent,
							// so they stay cleared whichever callback runs.
							Utility.unsetDeviceUsed();

							PPCore.getInstance().setUsedDevice(false);

							Utility.setAgreeAllPolicy(false);

							Utility.removeLocalPushAllow();

							PPCore.getInstance().unRegisterUserData(
								new ApiCallbackAdapter<Boolean>() {

									@Override
									public void onError(Throwable e) {
										super.onError(e);
										// Only an error dialog is shown, and the screen stays open
										// with its confirm and close buttons still active.
										UIHelper.showConfirmDiag(PPUnregisterMemberConfirm.this, getString(ResourceUtil.get_string("pp_err_message_fail")));
									}

									@Override
									public void onSuccess(Boolean result) {
										super.onSuccess(result);
										// Logout runs before exitToGame, so the session is already
										// ended when control returns to the game.
										PPCore.getInstance().logout();
										UIHelper.exitToGame(PPUnregisterMemberConfirm.this);
									}
								});
						}
					},
					ResourceUtil.get_string("pp_confirm"),
					true);
			}
		});
	}

	/**
	 * The close button and the back key both use this. Neither path sends the unregister request.
	 */
	protected void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void setAppList() {

		int rowLayout = ResourceUtil.get_layout("pp_row_common_list");

		// The anonymous subclass only hides the row arrow, because rows in this list are not
		// tappable.
		gameAdapter = new PPGameAdapter(getApplicationContext(), rowLayout) {

			@Override
			protected boolean showArrow() {
				return false;
			}
		};

		gameAdapter.setListViewHeightAutoChange(appList);

		appList.setAdapter(gameAdapter);
		// The list only displays apps: choice mode, clicks, focus and selection are all turned
		// off.
		appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		appList.setClickable(false);
		appList.setFocusable(false);
		appList.setSelected(false);

		BitmapDrawable defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_game"), getResources());

		// The addItem override below receives the fetched apps and turns each one into a row.
		PPCore.getInstance().getMemberAppList(
			gameAdapter.new MoreApiCallback<App>() {

				@Override
				public void addItem(List<App> apps) {
					// A null list leaves both the adapter and the title text unchanged.
					if (apps != null) {
						for (App app : apps) {

							// Every row shares the same loading icon as a placeholder and is sized
							// by the small profile image dimension.
							gameAdapter.add(
								new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small")))
								);
						}

						// The title appends the size of the received list in parentheses, so three
						// apps give the list title followed by " (3".
						listTitle.setText(getString(ResourceUtil.get_string("pp_unregister_list_title")) + " (" + apps.size() + "???)");
					}

				}
			},
			-1L,
			new PagingParam(0L, 99999L));

		gameAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		onCancel();
	}

}
