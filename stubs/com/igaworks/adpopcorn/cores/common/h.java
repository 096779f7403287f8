package com.igaworks.adpopcorn.cores.common;

import android.util.Log;

/**
 * Stand-in for the AdPOPcorn ad SDK's logger (an ad service, not rebuilt): it writes to the
 * Android log at the given priority.
 */
public class h {
	public void a(String tag, String msg, int level) {
		Log.println(level, tag, msg);
	}
}
