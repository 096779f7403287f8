/*
 * Static entry points for Unity scripts that forward each call to one shared WebDialog on the
 * activity's UI thread. Init creates the dialog, and every other method dereferences WebDialog_,
 * so Init must be called first. Calls made off the UI thread are queued by runOnUiThread in call
 * order, so Init's runnable runs before theirs.
 */
package com.fennovex.granatha.webview;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin
{
	/**
	 * Read once when the class is initialised.
	 */
	final static Activity WebBaseActivity_ = UnityPlayer.currentActivity;
	/**
	 * Only Init's runnable writes this, and the other runnables read it, all on the UI thread.
	 */
	static WebDialog WebDialog_;

	public static void Destroy()
	{
		WebBaseActivity_.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WebDialog_.Destroy();
			}
		});
	}

	public static void GoBack()
	{
		WebBaseActivity_.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WebDialog_.GoBack();
			}
		});
	}

	public static void Init(final String gameObject)
	{
		WebBaseActivity_.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WebDialog_ = new WebDialog(WebBaseActivity_);
				WebDialog_.Init(gameObject);
			}
		});
	}

	public static void LoadURL(final String url)
	{
		WebBaseActivity_.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WebDialog_.LoadURL(url);
			}
		});
	}

	public static void SetMargins(final int left, final int top, final int right, final int bottom)
	{
		WebBaseActivity_.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WebDialog_.SetMargins(left, top, right, bottom);
			}
		});
	}

	public static void SetVisibility(final boolean status)
	{
		WebBaseActivity_.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WebDialog_.SetVisibility(status);
			}
		});
	}
}
