/*
 * A labelled text field that inflates its own child layout and reads text, hint and textSize from
 * the XML attributes it is declared with. A text watcher keeps status in step with whether the
 * field is empty, and DefaultOnClickListener uses that status to clear a non-empty field. The
 * getters expose the inner views, including the check icons and progress bar, which this class
 * does not touch after lookup.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

/**
 * @brief dialog_edititem.xml (inner)
 * 
 */
public class PPDialogEditItem extends RelativeLayout {
	
	TextView label;
	EditText edit;
	ImageView iv_ok, iv_no;
	ProgressBar loading;
	EditStatus status;
	
	public PPDialogEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaches the inflated children to this view, so the findViewById calls below can find
		// them.
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_diag_edititem"), this, true);
		
		String labelStr = Utility.getString(getResources(), attrs, "text");
		String hintStr = Utility.getString(getResources(), attrs, "hint");
		String textSize = Utility.getString(getResources(), attrs, "textSize");
		
		// The container itself does not take focus; its click listener passes focus to the edit
		// field instead.
		setFocusable(false);
		
		label = (TextView) findViewById(ResourceUtil.get_id("diag_tv1"));
		edit = (EditText) findViewById(ResourceUtil.get_id("diag_et1"));
		iv_ok = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_ok"));
		iv_no = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_no"));
		loading = (ProgressBar) findViewById(ResourceUtil.get_id("pp_edit_prog"));
		
		status = EditStatus.EMPTY;
		
		if(labelStr != null && labelStr.length() >= 1){
			label.setText(labelStr);
			label.setVisibility(View.VISIBLE);
		}else{
			// The label is taken out of the view tree, so getLabel then returns a detached view.
			removeView(label);
		}
		
		edit.setHint(hintStr);
		
		// The value is parsed after its last two characters are cut off, so "18sp" becomes 18
		// scaled pixels; a bare "18" becomes "1" and a one-character value becomes an empty string
		// that makes parseFloat throw.
		if(textSize != null)
			edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length()-2))); 
		
		// Keeps the keyboard from opening its full-screen extract editor, which it typically uses
		// in landscape.
		edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.requestFocus();
			}
		});
		
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Status follows emptiness after every edit, including setText calls made by code.
				if(s.length() < 1){
					setStatus(EditStatus.EMPTY);
				}else{
					setStatus(EditStatus.NON_EMPTY);
				}
			}
		});
	}

	public void setStatus(EditStatus status) {
		this.status = status;
	}

	public EditText getEdit() {
		return edit;
	}

	public TextView getLabel() {
		return label;
	}

	public ImageView getIconOK() {
		return iv_ok;
	}

	public ImageView getIconNO() {
		return iv_no;
	}

	public ProgressBar getLoading() {
		return loading;
	}
	
	public String getEditVal() {
		return edit.getEditableText().toString();
	}

	enum EditStatus {
		EMPTY(ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")), NON_EMPTY(ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")), ERROR(
				ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")), OK(ResourceUtil.get_drawable("pp_diag_edititem_icon_blank"));

		int resId;

		EditStatus(int resId) {
			this.resId = resId;
		}
	}
	
	public class DefaultOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clearing the text fires the watcher, which sets status back to EMPTY.
			switch (status) {
			case NON_EMPTY:
				edit.setText("");
				break;

			default:
				break;
			}
		}
	}
}
