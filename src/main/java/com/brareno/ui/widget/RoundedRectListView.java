/*
 * A ListView with rounded corners: it paints a rounded light-gray background, uses flat pressed
 * and normal selector colors, and clips its children to a rounded path rebuilt on every size
 * change. Clicks on positions at or past a PPListAdapter's item count are consumed without being
 * dispatched. The corner radius is loaded once into a static field shared by all instances.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;

import java.lang.reflect.Method;

public class RoundedRectListView extends ListView {

    /**
     * Static and shared; -1 means not yet loaded, and the first constructed list reads it from
     * pp_listview_radius.
     */
    private static float RADIUS = -1;
    private Path mClip;

    public RoundedRectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (RADIUS < 0) {
            RADIUS = context.getResources().getDimensionPixelOffset(ResourceUtil.get_dimen("pp_listview_radius"));
        }
        init();
    }

    private void init() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(RADIUS);
        gd.setColor(0xfff2f2f2);
        // The background uses the same radius as the clip path, so the painted corners and the
        // clipped children line up.
        setBackgroundDrawable(gd);

        // A transparent cache color hint keeps scrolling from painting a solid color over the
        // rounded background.
        setCacheColorHint(Color.TRANSPARENT);
        setVerticalFadingEdgeEnabled(false);

        StateListDrawable sld = new StateListDrawable();
        // Pressed rows turn a flat darker gray, and all other rows use the same gray as the
        // background.
        sld.addState(PRESSED_ENABLED_STATE_SET, new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0xffe6e6e6, 0xffe6e6e6 }));
        sld.addState(EMPTY_STATE_SET, new GradientDrawable(Orientation.LEFT_RIGHT, new int[] { 0xfff2f2f2, 0xfff2f2f2 }));

        setSelector(sld);

        // setOverscrollFooter is looked up by reflection since it only exists from API 9
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                // Any lookup or invoke failure is swallowed; invoking with null clears the
                // overscroll footer drawable.
                Method m = this.getClass().getMethod("setOverscrollFooter", Drawable.class);
                if (m != null)
                    m.invoke(this, new Object[] { null });
            } catch (Throwable t) {
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip path is rebuilt to the new bounds so the rounded corners follow any resize.
        mClip = new Path();
        RectF rect = new RectF(0, 0, w, h);
        mClip.addRoundRect(rect, RADIUS, RADIUS, Path.Direction.CW);
    }

    /**
     * save and restore keep the clip limited to the children's drawing; if clipPath fails, it is
     * logged and the children draw unclipped.
     */
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        try {
            canvas.clipPath(mClip);
        } catch (Throwable t) {
            PPLog.d("pplus_temp", "clipPath failed:" + t.toString());
        }
        super.dispatchDraw(canvas);

        canvas.restore();
    }

    /**
     * With a PPListAdapter whose getItemCount is 5, clicks at position 5 or above return true and
     * never reach the item click listener.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        Adapter adapter = getAdapter();
        if (adapter instanceof PPListAdapter) {
            int count = ((PPListAdapter) adapter).getItemCount();
            if (position >= count) {
                return true;
            }
        }
        return super.performItemClick(view, position, id);
    }
}
