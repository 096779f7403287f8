package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brareno.ui.internal.UIHelper;

/**
 * Base of the SDK's screens. Each screen turns to the orientation that the config asks for.
 */
public class PPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIHelper.doRotateScreenIncludingSensorLandscape(this);
	}
}
