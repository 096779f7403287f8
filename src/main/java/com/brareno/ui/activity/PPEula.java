/*
 * Shows one policy document in a WebView. The EulaLinkItem extra gives the title and a URL format
 * resource, filled with the API host address for the configured server plus the app id. A loading
 * overlay stays up until the page reports 100% progress. A load error hides the WebView and shows
 * a dialog whose OK closes the screen. The close button and back both finish.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import org.apache.http.HttpHost;

public class PPEula extends PPBaseActivity {
	public final static String EXTRA_EULA_ITEM = "eula_item";
	/**
	 * Either view may be null; setLoading checks loadingImage, so a layout without the overlay
	 * still works.
	 */
	private View loadingLayout, loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(false)) {
			finish();
		} else {
			setContentView(ResourceUtil.get_layout("pp_eula"));

			LinearLayout contentLayout = (LinearLayout) findViewById(ResourceUtil.get_id("container"));
			BitmapDrawable bg_pattern = (BitmapDrawable) getResources().getDrawable(ResourceUtil.get_drawable("pp_bg_pattern"));
			bg_pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			contentLayout.setBackgroundDrawable(bg_pattern);
			loadingLayout = findViewById(ResourceUtil.get_id("pp_loading_layout"));
			loadingImage = loadingLayout != null ? loadingLayout.findViewById(ResourceUtil.get_id("pp_loading_progress")) : null;
			if (loadingImage != null) {
				setLoading(true);
			}
			final WebView webView = (WebView) findViewById(ResourceUtil.get_id("pp_eula_webview"));
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The overlay is hidden only at full progress; hiding it again on a later 100
					// does nothing more.
					if (progress == 100) {
						setLoading(false);
					}
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Hiding the WebView keeps the browser's own error page from showing behind
					// the dialog.
					webView.setVisibility(View.GONE);
					UIHelper.showConfirmDiag(PPEula.this, getString(ResourceUtil.get_string("pp_err_message_fail")), false, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// onBackPressed here only calls finish, so OK closes the screen.
							onBackPressed();
						}
					});
					
				}
			});
			
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setBackgroundColor(getResources().getColor(ResourceUtil.get_color("pp_activity_bg")));
			
			EulaLinkItem eulaItem = getIntent().getParcelableExtra(EXTRA_EULA_ITEM);
			if (eulaItem != null) {
				// Without the item no URL can be built, so the screen finishes; the close button
				// below is still set up.
				setTitleAndContentWithUrl(webView, eulaItem);
			} else{
				finish();
			}

			Button doneBtn = (Button) findViewById(ResourceUtil.get_id("pp_right_button"));
			doneBtn.setText(ResourceUtil.get_string("pp_close"));
			doneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void setTitleAndContentWithUrl(WebView webView, EulaLinkItem item) {
		TextView tvTitle = (TextView) findViewById(ResourceUtil.get_id("pp_title_text"));
		long appId = PPCore.getInstance().getConfig().appId;
		// The address string takes the API host's address and prefix, built as PPTermsAndPolicy builds it:
		// QA, DEV and TQ use HTTP, and only DEV keeps the host's own port.
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme scheme = targetHost == RequestProcessor.ApiHost.QA || targetHost == RequestProcessor.ApiHost.DEV || targetHost == RequestProcessor.ApiHost.TQ ? RequestScheme.HTTP : RequestScheme.HTTPS;
		// DEV keeps the API host's own port; other servers use the scheme's port, with HTTP for
		// QA, DEV and TQ and HTTPS otherwise.
		HttpHost host = new HttpHost(targetHost.host, targetHost == RequestProcessor.ApiHost.DEV ? targetHost.port : scheme.port, scheme.name());
		// The URL resource is a format string whose single argument is the host string with scheme
		// and port, followed by the API prefix; the app id is then added as the only query
		// parameter.
		String url = getString(item.getUrlRes(), host.toString() + targetHost.urlPrefix) + "?app_id=" + appId;
		tvTitle.setText(getString(item.getTitleRes()));
		webView.loadUrl(url);
	}

	private void setLoading(boolean flag) {
		if (loadingImage != null) {
			if (flag) {
				loadingLayout.setVisibility(View.VISIBLE);
			} else {
				// Before the overlay goes away the pp_loaded scroll view, if the layout has one,
				// is moved back to its top.
				ScrollView v = (ScrollView) findViewById(ResourceUtil.get_id("pp_loaded"));
				if (v != null) {
					v.fullScroll(ScrollView.FOCUS_UP);
				}
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

}
