package com.igaworks.adpopcorn.cores;

import android.content.Context;

/**
 * Stand-in for the AdPOPcorn ad SDK's request parameters (an ad service, not rebuilt). No ad
 * server stands in for this one, so its address is this machine (loopback), where nothing
 * answers: a campaign request fails as it would offline.
 */
public class a_2 {
	private static final String CAMPAIGN_LIST_URL = "http://localhost/adpopcorn/campaigns";
	private boolean initialized;
	private String adid;

	public String g() {
		return CAMPAIGN_LIST_URL;
	}

	public String a(Context context, int pageIndex, String campaignQuery) {
		String query = "package=" + context.getPackageName() + "&adid=" + adid + "&page=" + pageIndex;
		return campaignQuery == null ? query : query + "&" + campaignQuery;
	}

	public void a(boolean busy) {
	}

	public boolean j() {
		return initialized;
	}

	public String h() {
		return adid;
	}

	public void a(Context context, String adid) {
		this.adid = adid;
		initialized = true;
	}
}
