package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;

/**
 * Stand-in for the AdPOPcorn ad SDK's context (an ad service, not rebuilt): one per app, holding
 * the request parameters and the campaign pages fetched so far.
 */
public class k {
	private static k instance;
	private final a_2 parameter = new a_2();
	private final SparseArray<JSONArray> pages = new SparseArray<JSONArray>();

	public static synchronized k c(Context context) {
		if (instance == null) {
			instance = new k();
		}
		return instance;
	}

	public a_2 f() {
		return parameter;
	}

	public void a(JSONArray campaigns, int pageIndex) {
		pages.put(pageIndex, campaigns);
	}
}
