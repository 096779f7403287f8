package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

/**
 * Supports basically inner and white labeling features.
 * 
 */
public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {
    /** The value if it is white-labeling. */
    boolean isWhiteLabel = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The flag is read after super.onCreate, so init() has already run with isWhiteLabel still
        // false.
        if (getIntent().getExtras() != null)
            isWhiteLabel = getIntent().getExtras().getBoolean("WHITELABEL", false);
    }

    @Override
    protected void exit(Activity act) {
        exit(act, true);
    }

    /**
     * Closes this screen when white-labeling, otherwise exits to the game.
     * 
     * @param act activity instance
     * @param isActive - <code>true</code>: if the game should be notified that the view was closed
     */
    protected void exit(Activity act, boolean isActive) {
        // Closing with RESULT_CODE_FINISH makes the parent PPTitleActivity close too, so the whole
        // white-label flow shuts down.
        if (isWhiteLabel) {
            setResult(UIHelper.RESULT_CODE_FINISH);
            finish();

            if (isActive) {
                PPDelegate.UIType type = getWhiteLabelType();
                // Only achievement and leaderboard screens notify the game. Other types close
                // without a callback.
                if (type == PPDelegate.UIType.ACHIEVEMENT || type == PPDelegate.UIType.LEADERBOARD) {
                    JSONManager.invokeOnViewClose(0);
                }
            }
        } else {
            super.exit(act);
        }
    }

    /**
     * Returns the white-labeling UI type of this screen.
     * 
     * @return the <code>PPDelegate.UIType</code>
     */
    abstract PPDelegate.UIType getWhiteLabelType();

    /**
     * Distinguishes the flow which has separated activities, and returns Whether current activity screen is the top or
     * not.
     * 
     * @return <code>true</code>: if current activity screen is the top
     */
    abstract boolean isTopOfWhiteLabeling();

    /**
     * 
     * @return <code>true</code> if it is white-labeling
     */
    public boolean isWhiteLabel() {
        return isWhiteLabel;
    }

    /**
     * Sets the value if it is white-labeling.
     * 
     * @param isWhiteLabel <code>true</code> if it is white-labeling
     */
    public void setWhiteLabel(boolean isWhiteLabel) {
        this.isWhiteLabel = isWhiteLabel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without calling super means none of the superclass menu items are added
        // while white-labeling.
        if (isWhiteLabel) {
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole flow only from its top screen. Deeper screens go back one step as
        // usual.
        if (isWhiteLabel && isTopOfWhiteLabeling())
            exit(this);
        else
            super.onBackPressed();
    }

}
