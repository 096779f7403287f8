/*
 * Shows the terms and policy page for the configured app in a WebView, with a loading overlay
 * until the page reports full progress. The URL handler keeps every tap inside this screen; only a
 * closeview URL with close=true finishes it. A load error hides the page and shows a confirm
 * dialog that closes the screen. finish notifies JSONManager that the view closed when the core
 * instance is valid, and makeURL builds the address from the target server config.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpHost;

public class PPTermsAndPolicy extends PPBaseActivity {
	private View loadingLayout;
	private View loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_terms_and_policy"));

		loadingLayout = findViewById(ResourceUtil.get_id("pp_loading_layout"));
		loadingImage = loadingLayout != null ? loadingLayout.findViewById(ResourceUtil.get_id("pp_loading_progress"))
				: null;
		// The overlay is used only when the layout provides both the loading layout and its
		// progress view.
		if (loadingImage != null) {
			setLoading(true);
		}

		final WebView webView = (WebView) findViewById(ResourceUtil.get_id("pp_policy_webview"));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Only full progress ends the loading state; partial values are ignored.
				if (newProgress == 100) {
					setLoading(false);
				}
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				UIHelper.showConfirmDiag(PPTermsAndPolicy.this, getString(ResourceUtil.get_string("pp_err_message_fail")), false,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// The query is split into a map, e.g. "...closeview?close=true&x=1" gives
				// close=true and x=1; a pair without '=' makes substring throw, which is caught
				// and only logged.
				String scheme = "brareno://closeview?";
				if (url.startsWith(scheme)) {
					try {
						Map<String, String> params = new LinkedHashMap<String, String>();
						String query = url.substring(scheme.length(), url.length());
						String[] pairs = query.split("&");
						
						for (String pair : pairs) {
							int idx = pair.indexOf("=");
							params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
							URLDecoder.decode(pair.substring(idx + 1), "UTF-8")); 
						}
						
						final String CLOSE = "close";
						if (params.containsKey(CLOSE) && params.get(CLOSE).equals(Boolean.toString(true))) {
							//paramマップにclose=trueの場合finish()
							finish();
						}
						
					} catch (Exception e) {
						PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
					}					
				}
				
				// Returning true means the WebView never follows a tapped link itself, whether or
				// not it is a close URL.
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(ResourceUtil.get_color("pp_activity_bg")));
		webView.loadUrl(makeURL());
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();

		// super.finish runs first; the close callback with 0 is sent only when
		// Utility.checkValidInstance(false) passes.
		if (Utility.checkValidInstance(false)) {
			JSONManager.invokeOnViewClose(0);
		}
	}

	private String makeURL() {
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);

		RequestScheme scheme = RequestScheme.HTTPS;

		// QA, DEV and TQ hosts use HTTP; DEV alone keeps its own port, and the others use the
		// scheme's port.
		if (targetHost == RequestProcessor.ApiHost.QA || targetHost == RequestProcessor.ApiHost.DEV
				|| targetHost == RequestProcessor.ApiHost.TQ) {
			scheme = RequestScheme.HTTP;
		}

		HttpHost host;

		if (targetHost == RequestProcessor.ApiHost.DEV) {
			host = new HttpHost(targetHost.host, targetHost.port, scheme.name());
		} else {
			host = new HttpHost(targetHost.host, scheme.port, scheme.name());
		}

		long appId = PPCore.getInstance().getConfig().appId;
		
		// E.g. appId 42 gives the host string, then the host's urlPrefix, then
		// /mobile/policies/terms?app_id=42.
		String url = host.toString() + targetHost.urlPrefix + "/mobile/policies/terms?app_id=" + appId;

		PPLog.d("TermAndPolicy Url:" + url);
		return url;
	}


	private void setLoading(boolean isStart) {
		if (loadingImage == null)
			return;
		if (isStart) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		else {
			// When the pp_loaded view exists, it is scrolled back to the top before the overlay is
			// hidden.
			ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.get_id("pp_loaded"));
			if (scrollView != null) {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
