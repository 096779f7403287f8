/*
 * Draws its bitmap clipped to a rounded rectangle, over a translucent rounded shadow. On the first
 * draw after a new image is set, the bitmap is resized to the view's width and height and set
 * again. Both setters clear the flag, so each later image is resized once as well. With no
 * drawable, a default icon resource is drawn instead. The corner radii are loaded once into static
 * fields shared by all instances.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;

public class PPRoundedImage extends ImageView {
    /**
     * Static and shared; -1 means the radii are not yet loaded, and the first onDraw of any
     * instance loads both.
     */
    private static int outerRadius = -1;
    private static int innerRadius = -1;
    private boolean imageResized = false; // set once the bitmap has been fitted to the view size

    public PPRoundedImage(Context context) {
        super(context);
    }

    public PPRoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (outerRadius < 0) {
            outerRadius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_round_radius"));
            innerRadius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_round_radius_inner"));
        }

        Drawable drawable = getDrawable();
        // The drawable must be a BitmapDrawable; any other type throws ClassCastException here.
        Bitmap orig = drawable != null ? ((BitmapDrawable) drawable).getBitmap() : null;

        if (!imageResized && orig != null) {
            PPLog.d("pplus_ui", "PPRoundImage onDraw resize: target coord" + getWidth() + "," + getHeight());
            orig = ImageGetter.resize(orig, null, new int[] { getWidth(), getHeight() });

            // setImageBitmap clears imageResized, so the flag has to be set after this call or
            // every draw would resize again.
            setImageBitmap(orig); // Draw는 ViewTree 돌면서 한번만 불리지만,
            // setImagBitmap은 먼저들어온 Bitmap을 올리고,
            // url 등 BG에서 figure out되어오는 Bitmap의 경우 setImageBitmap을 다시 하기 때문에...
            imageResized = true;
        }

        Paint p = new Paint();

        canvas.drawColor(Color.TRANSPARENT);

        // 그림자
        p.setColor(Color.argb(0x66, 0, 0, 0));
        p.setAntiAlias(true);
        // Shadow is black at alpha 0x66; for a 60x60 view it covers y 0 to 57, while the image
        // mask below covers y 1 to 60, so the shadow edge shows above the image.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()-3), outerRadius, outerRadius, p);     // 3px 줄임

        // The offscreen layer makes SRC_IN combine the bitmap only with the mask drawn into it,
        // leaving the shadow beneath untouched.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // 둥글게 깎는 기준은 getWidth/Height로 받는다.
        p.setColor(Color.BLUE);
        canvas.drawRoundRect(new RectF(0, 1, getWidth(), getHeight()), innerRadius, innerRadius, p);        // 1px 밑으로 내림

        p.setAntiAlias(false);
        // SRC_IN keeps bitmap pixels only where the mask was painted, so the mask's blue never
        // shows and the corners come out rounded.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (orig == null) {
            orig = BitmapFactory.decodeResource(getResources(), ResourceUtil.get_drawable("pp_user_icon_small"));
        }

        // Drawn at the origin without scaling, so the fallback icon is not fitted to the view as a
        // resized bitmap is.
        canvas.drawBitmap(orig, 0, 0, p);

        p.setXfermode(null);
        // Restoring composites the masked layer onto the canvas over the shadow.
        canvas.restoreToCount(sc);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            PPLog.d("pplus_ui", "PPRoundImage bm set:coord" + bm.getWidth() + "," + bm.getHeight());
        }
        // A new bitmap, including the resized one set from onDraw, makes the next draw check for
        // resizing again.
        imageResized = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        imageResized = false;
    }
}
