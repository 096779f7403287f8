/*
 * Shows an error screen for an exception class name passed in the ERROR_TYPE extra. Connection and
 * timeout errors hide the message and offer a reload button that returns RESULT_CODE_UPDATE to the
 * caller. The close button and back both go through exit, which the WHITELABEL extra routes either
 * to a plain finish with a view-close notice or to UIHelper.exitToGame.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.ConnectException;

import org.apache.http.conn.HttpHostConnectException;

public class PPError extends PPBaseActivity {
	public static String ERROR_TYPE_UNKNOWN = "UNKNOWN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

			// Android requires window features to be requested before content is set, so this must
			// come before initView calls setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// The error is matched by its full class name, so the caller must put
			// getClass().getName() of the exception here.
			String errorClass = getIntent().getExtras().getString("ERROR_TYPE");
			
			initView(errorClass);
		}
	}

	public void initView(String errorClass) {
		
		setContentView(ResourceUtil.get_layout("pp_error"));

		TextView topTitle = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
		// The title shows the user name only for a logged-in user and keeps its layout text
		// otherwise.
		if (topTitle != null && PPCore.getInstance().isLoggedIn()) {
			topTitle.setText(UIHelper.getUserName(getApplicationContext()));
		}

		ImageButton btnClose = (ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		// Names such as "java.net.ConnectException" switch to the reload layout; any other name,
		// including ERROR_TYPE_UNKNOWN, keeps the message and shows no reload button.
		if (errorClass.equals(TimeoutException.class.getName()) || errorClass.equals(ConnectException.class.getName()) || errorClass.equals(HttpHostConnectException.class.getName())) {
			View errorContentView = findViewById(ResourceUtil.get_id("pp_error_tv_content"));
			errorContentView.setVisibility(View.GONE);
			Button reloadBtn = (Button) findViewById(ResourceUtil.get_id("pp_btn_reload"));
			reloadBtn.setVisibility(View.VISIBLE);
			reloadBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(UIHelper.RESULT_CODE_UPDATE);
					finish();
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		// getBoolean returns false when the extra is absent, so the default route is the exit to
		// game.
		boolean isWhitelabel = getIntent().getExtras().getBoolean("WHITELABEL", false);

		if (isWhitelabel) {
			setResult(UIHelper.RESULT_CODE_FINISH);
			// getInt gives 0 when the caller put no view_kind.
			JSONManager.invokeOnViewClose(getIntent().getExtras().getInt("view_kind"));
			finish();
		} else {
			UIHelper.exitToGame(this);
		}
	}

}
