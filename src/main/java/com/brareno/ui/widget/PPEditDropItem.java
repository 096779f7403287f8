/*
 * An auto-complete text field with a label, two delete icons and a drop-down arrow, built from its
 * own child layout and configured from the text, hint and textSize attributes. The watcher tracks
 * whether the field is empty and, while enable is set, shows whichever delete icon matches the
 * arrow's visibility; each delete icon clears the text and hides itself. Focus swaps the inner
 * frame's background between focused and normal drawables, and the arrow opens the suggestion
 * list. setEnable and setDisable toggle the field and the enable flag that the watcher reads.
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * widget_editdropitem.xml (inner)
 * text : edit box 위에 들어갑니다
 * hint : edit box의 hint text입니다
 * textSize : edit box의 text 사이즈 입니다
 */
public class PPEditDropItem extends RelativeLayout {
	
	TextView label;
	AutoCompleteTextView edit;
	ImageView iv_del, iv_del2, iv_ok, iv_no, arrow_down;
	ProgressBar loading;
	EditStatus status;
	Context ctx;
	boolean enable = true;
	RelativeLayout layout;

	
	public PPEditDropItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Kept for the keyboard check in the arrow's click handler.
		ctx = context;
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_widget_editdropitem"), this, true);

		layout = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_editdropitem_layout"));
		
		String labelStr = Utility.getString(getResources(), attrs, "text");
		String hintStr = Utility.getString(getResources(), attrs, "hint");
		String textSize = Utility.getString(getResources(), attrs, "textSize");
		
		setFocusable(false);
		
		label = (TextView) findViewById(ResourceUtil.get_id("diag_tv1"));
		edit = (AutoCompleteTextView) findViewById(ResourceUtil.get_id("diag_auto_tv1"));
		iv_del = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_delete"));
		iv_del2 = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_delete2"));
		iv_ok = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_ok"));
		iv_no = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_no"));
		arrow_down = (ImageView) findViewById(ResourceUtil.get_id("diag_arrow_down"));
		loading = (ProgressBar) findViewById(ResourceUtil.get_id("pp_edit_prog"));
		
		status = EditStatus.EMPTY;
		
		if(labelStr != null && labelStr.length() >= 1){
			label.setText(labelStr);
			label.setVisibility(View.VISIBLE);
		}else{
			// Taken out of the view tree, so getLabel then returns a detached view.
			removeView(label);
		}

		edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);	// 키보드 연결 모드 변경

		edit.setHint(hintStr);	// .xml에서 받아옴
		
		// Parsed after dropping the last two characters, so "14sp" gives 14 scaled pixels; a
		// one-character value leaves an empty string and parseFloat throws.
		if(textSize != null)
			edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length()-2))); 
		
		// Shifts the suggestion list four pixels up from its default place under the field.
		edit.setDropDownVerticalOffset(-4);
		// dropdown bg file
		edit.setDropDownBackgroundResource(ResourceUtil.get_drawable("pp_edititem_bg_normal"));
		
		Utility.setGlobalFont(edit);
		
		// enable still holds its initial true here, so both delete listeners are always attached;
		// setDisable later only stops the watcher from showing the icons.
		if(enable){
			iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text runs the watcher with an empty field, which sets status to
					// EMPTY but hides no icon, so the icon is hidden here.
					edit.setText("");
						iv_del.setVisibility(View.INVISIBLE);
				}
			});

			iv_del2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edit.setText("");
						iv_del2.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() < 1){
					setStatus(EditStatus.EMPTY);
				}else{
					setStatus(EditStatus.NON_EMPTY);
					// Reads the current flag, so after setDisable typing no longer reveals a
					// delete icon, though one already shown stays visible.
					if(enable){
						// With the arrow shown, the first delete icon is used, otherwise the
						// second.
						if(arrow_down.getVisibility() == View.VISIBLE){
							iv_del.setVisibility(View.VISIBLE);
						}else{
							iv_del2.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		edit.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The background goes on the inner frame, not on this container.
					layout.setBackgroundResource(ResourceUtil.get_drawable("pp_edititem_bg_focused"));
				}else{
					layout.setBackgroundResource(ResourceUtil.get_drawable("pp_edititem_bg_normal"));
				}
				
			}
		});
		
		arrow_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list only when UIHelper.isHideKeyboard returns false for this window.
				if(!(UIHelper.isHideKeyboard(ctx, getWindowToken())))
					edit.showDropDown();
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

	public ImageView getIconArrow() {
		return arrow_down;
	}

	public ProgressBar getLoading() {
		return loading;
	}
	
	public String getEditVal() {
		return edit.getEditableText().toString();
	}

	/**
	 * Re-enabling lets the watcher show delete icons again on the next edit.
	 */
	public void setEnable() {
		this.enable = true;
		edit.setEnabled(true);
		edit.setClickable(true);
	}

	public void setDisable() {
		this.enable = false;
		edit.setEnabled(false);
		edit.setClickable(false);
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
			switch (status) {
			case NON_EMPTY:
				edit.setText("");
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Moves focus to the given view when a suggestion is picked; calling this again replaces the
	 * earlier item listener.
	 */
	public void selectedNextFocus(View v){

		final View vv = v;
		edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vv.requestFocus();
			}
		});
	}
	
	public AutoCompleteTextView getAutoCompleteTextView(){
		return edit;
	}
	
	public void showDropDown(){
		edit.showDropDown();
	}
}
