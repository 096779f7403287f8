package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

/**
 * Supports {@link PPTitle} and undefined content.
 * 
 */
public abstract class PPTitleActivity extends PPLoadingActivity {
    /** The layout id of the title screen. */
    int      layoutId = ResourceUtil.get_layout("pp_title_screen");

    /** The title view. */
    PPTitle  titleView;

    /**
     * Subclasses supply the pieces through getContentId, getFooterId and init, and can turn the
     * content and footer on or off with useContent and useFooter.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The layout must be set first, because every findViewById below looks in it for the
        // content, footer, title and close views.
        setContentView(layoutId);

        if (useContent()) {
            LayoutInflater.from(getApplicationContext())
                    .inflate(getContentId(), (LinearLayout) findViewById(ResourceUtil.get_id("pp_title_screen_content")));
        }

        if (useFooter()) {
            // The footer stays hidden unless a subclass enables it. The default getFooterId
            // returns -1, so a subclass that enables the footer must also override getFooterId.
            RelativeLayout _footer = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_title_screen_footer"));
            _footer.setVisibility(View.VISIBLE);
            LayoutInflater.from(getApplicationContext()).inflate(getFooterId(), _footer);
        }

        // This assigns titleView, so setTitle only works after this call.
        setStatusBar();

        ((ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit(PPTitleActivity.this);
            }
        });

        // init runs after all views are in place. Any Throwable it throws goes to gotoError
        // instead of escaping onCreate.
        try {
            init();
        } catch (Throwable e) {
            gotoError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the started activity requested closing, close this activity too
        if (resultCode == UIHelper.RESULT_CODE_FINISH) {
            // Passing the same code on makes each parent close in turn, down the whole stack of
            // screens.
            setResult(UIHelper.RESULT_CODE_FINISH);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    boolean useFooter() {
        return false;
    }

    boolean useContent() {
        return true;
    }

    public int getFooterId() {
        // don't use footer
        return -1;
    }

    /**
     * Defines the content id.
     * 
     * @return the layout id
     */
    abstract int getContentId();

    /**
     * Initializes the activity.
     */
    abstract void init();

    /**
     * Sets the title string.
     * 
     * @param titleStr the title string
     */
    public void setTitle(String titleStr) {
        titleView.setText(titleStr);
    }

    private void setStatusBar() {
        titleView = (PPTitle) findViewById(ResourceUtil.get_id("pp_title"));

        TextView topTitle = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
        if (topTitle != null && PPCore.getInstance().isLoggedIn()) {
            try {
                // If the user name cannot be read, the error is ignored and the top text keeps its
                // layout value.
                topTitle.setText(UIHelper.getUserName(getApplicationContext()));
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Invokes when press the close button. If you want to change default behavior, override this method.
     * 
     * @param act activity instance
     */
    protected void exit(Activity act) {
        UIHelper.exitToGame(act);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refreshes the top text when the screen comes back, so the user name matches the current
        // login state.
        setStatusBar();
    }

}
