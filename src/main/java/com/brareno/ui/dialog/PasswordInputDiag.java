/*
 * Builds a password-entry dialog on a shared dialog frame: the constructor sets the frame layout,
 * then inflates a password body into its content container and a button row into its bottom
 * container, looking up every resource by name through ResourceUtil. It wires the cancel button
 * and sends the keyboard Done action to the confirm button, so a caller sets one listener on
 * getOkButton and both paths reach it. The setters for the optional button, the underlined link
 * and the top text make those views visible and fill them.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

public class PasswordInputDiag extends Dialog {

	/**
	 * Looked up once in the constructor and then served by getPasswordEditText, unlike the other
	 * views, which are looked up again on each call.
	 */
	EditText passwdEt;

	public PasswordInputDiag(Context context) {
		super(context, ResourceUtil.get_style("pp_dialog"));

		setContentView(ResourceUtil.get_layout("pp_diag"));
		setTitle(ResourceUtil.get_string("pp_payment_input_passwd_title"));
		
		// Must follow setContentView, because findViewById only searches the frame layout set
		// above; inflating with this parent attaches the password body to the content container.
		getLayoutInflater().inflate(ResourceUtil.get_layout("pp_diag_check_passwd"),
				(ViewGroup) findViewById(ResourceUtil.get_id("pp_diag_content")));

		LinearLayout btnContainer = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_bottom"));
		btnContainer.setBackgroundResource(ResourceUtil.get_drawable("pp_diag_bottom_bg_1"));

		getLayoutInflater().inflate(ResourceUtil.get_layout("pp_diag_check_passwd_btn"), btnContainer);
		
		// Only resolves after the body layout has been inflated at the step above, since this view
		// belongs to that layout.
		passwdEt = (EditText) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_password"));
		passwdEt.setHint(ResourceUtil.get_string("pp_check_passwd_hint"));
		findViewById(ResourceUtil.get_id("pp_diag_check_passwd_btn_cancel")).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PasswordInputDiag.this.cancel();
			}
		} );
		
		getPasswordEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other IME actions are ignored; returning false even after the click lets the
				// editor run its default handling as well.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					getOkButton().performClick();
				}
				return false;
			}

		});

		// Keep the soft keyboard from popping up automatically at the start.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Writes into the frame's own header text view instead of the window title; the constructor
	 * calls this after setContentView, so the view already exists.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(ResourceUtil.get_id("pp_diag_head_txt"))).setText(title);
	}

	/**
	 * No listener is set here; the caller attaches the confirm action, which the Done key also
	 * triggers.
	 */
	public Button getOkButton() {
		return (Button) findViewById( ResourceUtil.get_id("pp_diag_check_passwd_btn_confirm") );
	}

	EditText getPasswordEditText() {
		return passwdEt;
	}
	
	Button getPasswordForgetButton() {
		return (Button) findViewById( ResourceUtil.get_id("pp_diag_check_passwd_forget") );
	}
	
	TextView getContentView() {
		return (TextView) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_content"));
	}
	
	public void setOptionalButton(String text, View.OnClickListener onClickListener) {
		Button optionalBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_optional"));
		optionalBtn.setVisibility(View.VISIBLE);
		optionalBtn.setOnClickListener( onClickListener );
		
		optionalBtn.setText(text);
	}
	
	/**
	 * stringResId is a normal Android string resource resolved through getContext(), not a
	 * ResourceUtil name; wrapping it in <u> makes Html.fromHtml render it underlined.
	 */
	public void setOptionalLink(int stringResId, View.OnClickListener onClickListener) {
		TextView tv = (TextView) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_optional_link"));
		tv.setVisibility(View.VISIBLE);
		tv.setText( Html.fromHtml(String.format("<u>%s</u>", getContext().getString(stringResId))) );
		
		tv.setOnClickListener(onClickListener);
	}
	
	/**
	 * Lets the top band span the full width by moving the container's left padding onto the other
	 * children as margins. For example, with a left padding of 20 the container becomes 0,0,0,3
	 * and each other child gains 20 on both its left and right margin. A second call reads a
	 * padding of 0, so the margins do not grow again.
	 */
	public void setTopText(String titleText) {
		View checkTop = findViewById(ResourceUtil.get_id("pp_diag_check_passwd_top"));
		checkTop.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_top_text"));
		tv.setText(titleText);
		
		ViewGroup containerView = (ViewGroup) findViewById(ResourceUtil.get_id("pp_diag_content"));
		int sidePaddingSize = containerView.getPaddingLeft();
		containerView.setPadding(0, 0, 0, 3);
		
		for(int idx = 0; idx < containerView.getChildCount(); idx++) {
			View childView = containerView.getChildAt(idx);
			if(childView != checkTop) {
				// The cast holds only if the children carry LinearLayout parameters, meaning the
				// content container is a LinearLayout; otherwise it throws ClassCastException.
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
				lParams.leftMargin += sidePaddingSize;
				lParams.rightMargin += sidePaddingSize;
				
				childView.setLayoutParams(lParams);
			}
		}
	}
}
