package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.model.SnsService;
import com.brareno.ui.internal.ResourceUtil;

public class PPSNSConnDialog extends Dialog {

  private Activity act;
  private LinearLayout mContent;
  private WebView mWebView;
  private ProgressDialog mSpinner;
  static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);

  /**
   * Prefix of the callback URL that ends the sign-in flow.
   */
  private final String URL_HEADER = "brareno://";
  private SnsService svc;
  private Uri uri;
  private PPChineseoAuthListener snsOauthListener;
  /**
   * Width and height in dp, converted to pixels in onCreate.
   */
  private final static float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
  private final static float[] DIMENSIONS_PORTRAIT = { 280, 420 + 45 };

  public PPSNSConnDialog(Activity act, SnsService svc, Uri uri, PPChineseoAuthListener listener) {
    super(act);
    this.act = act;
    this.svc = svc;
    this.uri = uri;
    this.snsOauthListener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSpinner = new ProgressDialog(getContext());
    mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mSpinner.setMessage(act.getString(ResourceUtil
        .get_string("pp_loading")));
    // Cancelling the spinner also closes this dialog and reports an error, so the flow cannot
    // continue without it.
    mSpinner.setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        stopSpinner();
        dismiss();
        snsOauthListener.onError(svc);
      }
    });
    
    mContent = new LinearLayout(getContext());
    mContent.setOrientation(LinearLayout.VERTICAL);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // mContent must already exist, because the WebView is added to it here; loading starts before
    // the dialog is sized.
    setUpWebView();
    Display display = getWindow().getWindowManager().getDefaultDisplay();
    final float scale = getContext().getResources().getDisplayMetrics().density;
    // Portrait is chosen only when width is less than height, so a square display uses landscape.
    // At density 2.0, portrait gives 280 × 2 + 0.5 = 560 px wide and 465 × 2 + 0.5 = 930 px high
    // after truncation.
    float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT
        : DIMENSIONS_LANDSCAPE;
    addContentView(mContent, new FrameLayout.LayoutParams(
        (int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        // If stopping the load or the spinner throws, the catch still dismisses the dialog and
        // reports onError.
        try {
          mWebView.stopLoading();     
          if (mSpinner != null && mSpinner.isShowing()) {
            stopSpinner();
          }
          dismiss();
          snsOauthListener.onError(svc);
        } catch(Throwable e) {
          dismiss();
          snsOauthListener.onError(svc);
        } 
      }
    });
  }

  private void setUpWebView() {
    mWebView = new WebView(this.getContext());
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setHorizontalScrollBarEnabled(false);
    mWebView.setWebViewClient(new PPWebViewClient());
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    mWebView.loadUrl(uri.toString());
    FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    mWebView.setLayoutParams(fill);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    mContent.addView(mWebView);
  }
  
  @Override
  public void onBackPressed() {
    // The dialog is dismissed rather than cancelled, so the cancel listener above does not also
    // call onError after onCancel.
    stopSpinner();
    mWebView.stopLoading();
    snsOauthListener.onCancel(svc);
    dismiss();
  }

  private void stopSpinner() {
    if (mSpinner != null && mSpinner.isShowing()) {
      mSpinner.dismiss();
    }
  }

  public interface PPChineseoAuthListener {
    void onComplete(Uri uri, SnsService snsService);

    void onCancel(SnsService snsService);

    void onError(SnsService snsService);
  }

  private class PPWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean ret = true;
      // Returning true keeps the WebView from loading the scheme URL. The spinner stops, the
      // dialog is dismissed and onComplete is reported with the callback URL.
      if (url.startsWith(URL_HEADER)) {
        stopSpinner();
        PPSNSConnDialog.this.dismiss();
        snsOauthListener.onComplete(Uri.parse(url), svc);
      } else {
        // Any other URL takes the default WebViewClient handling.
        ret = super.shouldOverrideUrlLoading(view, url);
      }
      return ret;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      stopSpinner();
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Runs for every page start, including redirects, and onPageFinished hides the spinner each
      // time.
      mSpinner.show();
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
      // Any load error, including one on an intermediate page, ends the whole flow with onError.
      super.onReceivedError(view, errorCode, description, failingUrl);
      stopSpinner();

      PPSNSConnDialog.this.dismiss();
      snsOauthListener.onError(svc);
    }
  }
}
