/*
 * Custom title bar that inflates its own layout, styles and fills a title text, and offers two
 * optional text buttons plus back and close images. The title comes from the standard android:text
 * attribute in XML. The buttons and images are looked up once in the constructor, and the setters
 * then show, hide, relabel them or give them click handlers.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

public class PPWhiteTitle extends LinearLayout {

    private Button    leftBtn;
    private Button    rightBtn;
    private ImageView backImg;
    private ImageView closeImg;

    /**
     * attrs must be non-null, since the android:text attribute is read from it directly.
     */
    public PPWhiteTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_white_title"), this);

        TextView title = (TextView) findViewById(ResourceUtil.get_id("pp_white_title_text"));
        title.setTextAppearance(context, ResourceUtil.get_style("pp_white_title_text"));

        String value;
        // A resource reference such as @string/... yields its id and is resolved through the
        // resources. A literal text returns -1 here and is read as a raw string instead, which is
        // null when the attribute is absent.
        int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
        if (textResId == -1) {
            value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        } else {
            value = getResources().getString(textResId);
        }
        title.setText(value);

        leftBtn = (Button) findViewById(ResourceUtil.get_id("pp_white_title_left_btn"));
        rightBtn = (Button) findViewById(ResourceUtil.get_id("pp_white_title_right_btn"));
        backImg = (ImageView) findViewById(ResourceUtil.get_id("pp_white_title_back_img"));
        closeImg = (ImageView) findViewById(ResourceUtil.get_id("pp_white_title_close_img"));

    }

    /**
     * A null or empty label hides the button with GONE so it takes no layout space; any other
     * label shows the button.
     */
    public void setRightButtonText(String value) {
        if (value != null && value.length() != 0) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(value);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonText(String value) {
        if (value != null && value.length() != 0) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText(value);
        } else {
            leftBtn.setVisibility(View.GONE);
        }
    }

    public Button getRightButton() {
        return rightBtn;
    }

    public Button getLeftButton() {
        return leftBtn;
    }

    /**
     * Sets the label by the same rule as setRightButtonText and returns the button, so a caller
     * can label it and attach a listener in one chain.
     */
    public Button getRightButton(String value) {
        setRightButtonText(value);
        return rightBtn;
    }

    public Button getLeftButton(String value) {
        setLeftButtonText(value);
        return leftBtn;
    }

    public void setRightButtonClickListener(OnClickListener l) {
        rightBtn.setOnClickListener(l);
    }

    public void setLeftButtonClickListener(OnClickListener l) {
        leftBtn.setOnClickListener(l);
    }

    /**
     * vis is passed straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightVisible(int vis) {
        rightBtn.setVisibility(vis);
    }

    public void setLeftVisible(int vis) {
        leftBtn.setVisibility(vis);
    }

    public void setBackVisible(int vis) {
        backImg.setVisibility(vis);
    }

    public void setBackImageClickListener(OnClickListener l) {
        backImg.setOnClickListener(l);
    }

    public void setCloseVisible(int vis) {
        closeImg.setVisibility(vis);
    }

    public void setCloseImageClickListener(OnClickListener l) {
        closeImg.setOnClickListener(l);
    }

    /**
     * Looks the title view up again on each call instead of keeping it in a field.
     */
    public void setText(String str) {
        TextView title = (TextView) findViewById(ResourceUtil.get_id("pp_white_title_text"));
        title.setText(str);
    }

}
