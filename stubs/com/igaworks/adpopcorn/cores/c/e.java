package com.igaworks.adpopcorn.cores.c;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AdPOPcorn ad SDK's campaign-list parser (an ad service, not rebuilt): it reads
 * the "campaigns" array of the server's JSON answer.
 */
public class e {
	public static JSONArray a(Context context, String json) throws JSONException {
		return new JSONObject(json).getJSONArray("campaigns");
	}
}
