package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for Unity's host activity (the Unity engine is not rebuilt): it shows a plain
 * placeholder view where the game would render, and renders nothing.
 */
public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		View placeholder = new View(this);
		placeholder.setBackgroundColor(Color.DKGRAY);
		setContentView(placeholder);
	}

	@Override
	protected void onDestroy() {
		if (UnityPlayer.currentActivity == this) {
			UnityPlayer.currentActivity = null;
		}
		super.onDestroy();
	}
}
