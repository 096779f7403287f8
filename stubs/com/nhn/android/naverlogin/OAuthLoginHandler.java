package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for Naver ID login's result handler (a sign-in service, not rebuilt): OAuthLogin's
 * result message reaches run on the main looper.
 */
public abstract class OAuthLoginHandler extends Handler {
	static final int FAIL = 0;
	static final int SUCCESS = 1;

	public OAuthLoginHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		run(msg.what == SUCCESS);
	}

	public abstract void run(boolean success);
}
