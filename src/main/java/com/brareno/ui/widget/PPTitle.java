package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * The title bar of a title screen: a text and a button at the right. The button stays hidden
 * until it gets a text.
 */
public class PPTitle extends LinearLayout {

	final TextView text;
	final Button button;

	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_widget_title"), this, true);
		text = (TextView) findViewById(ResourceUtil.get_id("pp_title_text"));
		button = (Button) findViewById(ResourceUtil.get_id("pp_right_button"));
	}

	public void setText(CharSequence title) {
		text.setText(title);
	}

	public void setButtonText(CharSequence buttonText) {
		button.setText(buttonText);
		button.setVisibility(View.VISIBLE);
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public Button getButton() {
		return button;
	}
}
