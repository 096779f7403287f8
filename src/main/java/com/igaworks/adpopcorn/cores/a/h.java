/*
 * Advertising-id callback for g: unless i has already fired (n above 0), it clears m, passes the
 * id or an empty string to f, and starts the request.
 */
package com.igaworks.adpopcorn.cores.a;

import com.igaworks.core.AdvertisingIdClient;

class h implements AdvertisingIdClient.ADIDCallbackListener {
	
	final g a;
	
	h(g campaignTask) {
		this.a = campaignTask;
	}
	
	@Override
	public void onResult(AdvertisingIdClient.AdInfo adInfo) {
		a.a.a("APGetCampaignListTask", "onResult, adInfo : "+adInfo, 2);
		if(a.n == 0) {
			a.m = false;
			
			if(adInfo != null) {
				a.f.a(a.e_3, adInfo.getId());
			} 
			else {
				a.f.a(a.e_3, "");
			}
			
			a.a();
		}
	}
}
