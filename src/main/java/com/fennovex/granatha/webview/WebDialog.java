/*
 * Hosts a WebView inside a full-window dialog and relays page events to a Unity game object. Init
 * must run first: it builds a FrameLayout, creates the WebView with its client, JavaScript bridge
 * and settings, and installs the layout as content. LoadURL, GoBack, SetMargins and SetVisibility
 * then use the WebView that Init made. Navigations and calls to the page's bridge object both
 * reach Unity through UnitySendMessage with the method name CallFromJS. Destroy detaches and
 * destroys the WebView, then dismisses the dialog.
 */
package com.fennovex.granatha.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebDialog extends Dialog
{
	// native webview
	private WebView WebView_;
	private FrameLayout FrameLayout_;


	public WebDialog(Context context)
	{
		super(context, android.R.style.Theme_Black_NoTitleBar);
	}

	private void createWebView(final String gameObject)
	{
		WebView_ = new WebView(getContext());
		// The view starts hidden until SetVisibility(true) reveals it.
		WebView_.setVisibility(View.GONE);
		WebView_.setWebChromeClient(new WebChromeClient());
		WebView_.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
			{
				AlertDialog alert = new AlertDialog.Builder(getContext()).create();
				String message = "SSL Certificate error.";
				// Each known primary error replaces the generic text, and any other code keeps
				// "SSL Certificate error.".
				switch (error.getPrimaryError())
				{
					case SslError.SSL_UNTRUSTED:
						message = "The certificate authority is not trusted.";
						break;
					case SslError.SSL_EXPIRED:
						message = "The certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						message = "The certificate Hostname mismatch.";
						break;
					case SslError.SSL_NOTYETVALID:
						message = "The certificate is not yet valid.";
						break;
				}
				message += " The page will not be loaded.";

				alert.setTitle("SSL Certificate Error");
				alert.setMessage(message);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Both buttons cancel the handler, so the load stops whichever one is
						// pressed.
						handler.cancel();
					}
				});
				alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						handler.cancel();
					}
				});
				alert.show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every navigation URL is reported to Unity, and returning false lets the WebView
				// still load it itself.
				UnityPlayer.UnitySendMessage(gameObject, "CallFromJS", url);
				return false;
			}
		});

		// add java script interface
		WebView_.addJavascriptInterface(new WebViewPluginInterface(gameObject), gameObject);

		// Configure related browser settings
		WebSettings settings = WebView_.getSettings();
		settings.setSupportZoom(false);
		// enable JavaScript
		settings.setJavaScriptEnabled(true);
		// The cache is not used, so each load is fetched from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}


	public void Destroy()
	{
		// The null check lets Destroy run before Init or a second time, and the dialog is
		// dismissed in every case.
		if (WebView_ != null)
		{
			if (FrameLayout_ != null)
			{
				FrameLayout_.removeView(WebView_);
			}
			WebView_.destroy();
			WebView_ = null;
		}

		dismiss();
	}

	public void GoBack()
	{
		// Requires Init to have run and Destroy not to have, since WebView_ is null otherwise.
		WebView_.goBack();
	}

	public void Init(String gameObject)
	{
		FrameLayout_ = new FrameLayout(getContext());
		FrameLayout_.setVisibility(View.VISIBLE);

		createWebView(gameObject);
		setContentView(FrameLayout_, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout_.addView(WebView_);
		setCancelable(false);
	}

	public void LoadURL(String url)
	{
		WebView_.loadUrl(url);
	}

	public void SetMargins(int left, int top, int right, int bottom)
	{
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);

		// For example, a 1080x1920 screen with margins 10, 20, 30, 40 gives a 1040x1860 window
		// placed at (10, 20).
		int width = screenSize.x - left - right;
		int height = screenSize.y - top - bottom;

		getWindow().setLayout(width, height);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Top-left gravity makes x and y offsets from the screen's top-left corner, so left and
		// top become the window's position.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = left;
		params.y = top;

		getWindow().setAttributes(params);
	}

	public void SetVisibility(boolean status)
	{
		if (status)
		{
			WebView_.setVisibility(View.VISIBLE);
			WebView_.requestFocus();
			FrameLayout_.requestFocus();
			show();
		}
		else
		{
			WebView_.setVisibility(View.GONE);
			// Hiding keeps the dialog and its WebView, so a later SetVisibility(true) shows the
			// same page again.
			hide();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}



	/* webview plugin java script interface*/
	public class WebViewPluginInterface
	{
		/**
		 * The game object that receives every message the page sends through call.
		 */
		private String GameObject_;
		public WebViewPluginInterface(String gameObject)
		{
			GameObject_ = gameObject;
		}

		@JavascriptInterface
		public void call(String message)
		{
			UnityPlayer.UnitySendMessage(GameObject_, "CallFromJS", message);
		}
	}
}
