/*
 * Base for the white-styled login screens. onCreate calls init, sets the shared frame layout, then
 * inflates each subclass's content, bottom and footer layouts into their slots and applies the
 * global font. Subclasses supply layout ids through the abstract getters and may switch to a web
 * layout during init. The class also runs one loading dialog tied to an AsyncTask, and it routes
 * errors either to an error screen or back to the game. It also passes a finish result back up
 * through chained activities.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public abstract class PPWhiteBaseActivity extends PPBaseActivity {
	
     /**
      * init runs before setContentView, so it may change layoutId or call setWebViewLayout.
      * Anything it throws goes to gotoError.
      */
     abstract protected void init();
     abstract protected int getContentId();
     abstract protected int getBottomId();
     /**
      * Ids of zero or less leave the bottom and footer slots empty.
      */
     abstract protected int getFooterId();

	protected PPWhiteTitle titleView;

	protected LinearLayout contentLayout;
	protected LinearLayout bottomLayout;
	protected LinearLayout footerLayout;
	protected LinearLayout baseLayout;
	protected int layoutId;
	/**
	 * setWebViewLayout sets this. When it is true, the bottom and footer slots are never looked
	 * up, so bottomLayout and footerLayout stay null.
	 */
	boolean isWebView = false;

	//loading
	AsyncTask<?,Integer,?> loadingTask;

	/**
	 * This id is passed to showDialog and dismissDialog for the loading dialog.
	 */
	protected final int DIAG_LOADING = 914;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		// Resources are initialised here when needed, because every id lookup below goes through
		// ResourceUtil.
		if(ResourceUtil.getResource() == null)
			ResourceUtil.init(getApplicationContext());

		layoutId = ResourceUtil.get_layout("pp_white_base_screen");
		try {
			init();
	    } catch (Throwable e) {
	        gotoError(e);
	    }
		setContentView(layoutId);
		baseLayout = (LinearLayout)findViewById(ResourceUtil.get_id("pp_base_layout"));
		titleView = (PPWhiteTitle)findViewById(ResourceUtil.get_id("pp_white_title"));
		Utility.setGlobalFont(titleView);

		contentLayout = (LinearLayout)findViewById(ResourceUtil.get_id("pp_white_content_body"));
		// Passing contentLayout as the root attaches the inflated subclass content inside it.
		LayoutInflater.from(getApplicationContext()).inflate(getContentId(), contentLayout);

		Utility.setGlobalFont(contentLayout);

		if(!isWebView){
			bottomLayout = (LinearLayout)findViewById(ResourceUtil.get_id("pp_white_content_bottom"));
			int id = getBottomId();
			if(id > 0)
				LayoutInflater.from(getApplicationContext()).inflate(id, bottomLayout);

			Utility.setGlobalFont(bottomLayout);

			footerLayout = (LinearLayout)findViewById(ResourceUtil.get_id("pp_white_content_footer"));
			id = getFooterId();
			if(id > 0){
				LayoutInflater.from(getApplicationContext()).inflate(id, footerLayout);
			}

			Utility.setGlobalFont(footerLayout);

			baseLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UIHelper.hideKeyboard(getApplicationContext(), baseLayout.getWindowToken());
					// Returning false lets the touch go on to other handlers after the keyboard is
					// hidden.
					return false;
				}
			});
		}
    }

	protected void exit(Activity act) {
		UIHelper.exitToGame(act);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass a forced-exit result on to the caller
		if(resultCode == UIHelper.RESULT_CODE_FINISH){
			// Other result codes go to the parent handler unchanged.
			setResult(UIHelper.RESULT_CODE_FINISH);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void setTitle(String titleStr){
		titleView.setText(titleStr);
	}

	protected void setNoPadding(){
		contentLayout.setPadding(0,0,0,0);
		// In the web layout the bottom and footer fields are null, so only the content padding
		// changes.
		if(!isWebView){
			bottomLayout.setPadding(0,0,0,0);
			footerLayout.setPadding(0,0,0,0);
		}
	}

	protected void setBasePadding(int left, int top, int right, int bottom){
		contentLayout.setPadding(left,top,right,bottom);
		if(!isWebView){
			bottomLayout.setPadding(left,top,right,bottom);
			footerLayout.setPadding(left,top,right,bottom);
		}
	}

	protected void hideKeyboard(){
		UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
	}

	protected void setContentLayoutFullParent(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(params);
	}

	/**
	 * Call this from init, before onCreate calls setContentView. Later calls change neither the
	 * screen already shown nor the slots already inflated.
	 */
	protected void setWebViewLayout(){
		layoutId = ResourceUtil.get_layout("pp_white_base_web_screen");
		isWebView = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/* loading 관련 */
    protected synchronized boolean isLoading(){
    	// True only while a task is stored and its status is not FINISHED, so pending and running
    	// tasks both count.
    	return loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * The task is stored before showDialog so the dialog's cancel listener can reach it.
     */
    protected void showLoading(AsyncTask<?, Integer, ?> task){
    	loadingTask = task;
    	showDialog(DIAG_LOADING);
    }

    public void stopLoading(){
    	dismissDialogSafe(DIAG_LOADING);
    }

    protected void dismissDialogSafe(int id){
    	try {
			// dismissDialog throws IllegalArgumentException for a dialog that was never shown
			// through showDialog, so failures are logged instead.
			dismissDialog(id);
		} catch (Throwable e1) {
			PPLog.e("pplus", "dismissDialog exception:", e1);
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id gets this full-screen loading dialog, because the id is not checked.
        Dialog diag = new Dialog(this, ResourceUtil.get_style("pp_dialog_full_loading_2"));
        diag.setContentView(ResourceUtil.get_layout("pp_diag_loading"));

        diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	@Override
        	public void onCancel(DialogInterface dialog) {
        		if(loadingTask != null){
        			// cancel(true) may interrupt the running task, and clearing the field makes
        			// isLoading return false.
        			loadingTask.cancel(true);
        			loadingTask = null;
        		}
        	}
		});
        return diag;
    }

    protected void showErrorDiaglog(Throwable e) {
		PPLog.d("pplus", "showErrorDiaglog");
		UIHelper.showAlertDialog(PPWhiteBaseActivity.this, e);
	}

    public void gotoError(Throwable t) {
		PPLog.w("pplus", "error in activity!", t);
		// An expired token skips the error screen and returns straight to the game.
		if(t instanceof TokenExpiredException){
			UIHelper.exitToGame(this);
		}
		else{
			final Intent i = new Intent(this, PPError.class);
			if (t != null) {
				// The exception's class name is sent as the error type. A null throwable sends the
				// unknown type instead.
				i.putExtra("ERROR_TYPE", t.getClass().getName());
			}else{
				i.putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN);
			}

			i.putExtra("view_kind", 0);

			// These flags bring an existing error screen to the front instead of stacking another,
			// with no animation. A finish result from that screen reaches onActivityResult above.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i, UIHelper.REQ_CODE_SHOW_ERROR);
		}
	}
}
