/*
 * Timeout fallback for g: if m is still true, it requests with an empty id, then clears m and
 * bumps n so a late h skips.
 */
package com.igaworks.adpopcorn.cores.a;

import java.util.TimerTask;

class i extends TimerTask {
	final g a;
	
	i(g campaignTask) {
		this.a = campaignTask;
	}

	@Override
	public void run() {
		if(a.m == true) {
			a.a.a("APGetCampaignListTask", "AdInfo timeout", 2);
			a.f.a(a.e_3, "");
			
			a.a();
			a.m = false;
			
			a.n += 1;
		}
	}
	
}
