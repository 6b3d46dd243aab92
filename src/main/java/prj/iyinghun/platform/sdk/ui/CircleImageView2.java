/*
 * ImageView that keeps a Bitmap of whatever image is set and paints it as a circle through a
 * BitmapShader on top of the normal drawing. Each setImage override records the bitmap, converting
 * drawables through toBitmap, and then calls updateShader. updateShader rebuilds the paint's
 * shader and works out the radius from the bitmap's size. draw() uses that paint and radius.
 */
package prj.iyinghun.platform.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class CircleImageView2 extends ImageView {
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_STYLE = 1;
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private Bitmap image;
    private BitmapShader shader;
    private Matrix matrix;

    private int width;
    private int height;
    private float radius;

    private CircleImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private CircleImageView2(Context context) {
        super(context);
        new Matrix();
    }

    private CircleImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        new Matrix();
        updateShader();
    }


    /**
     * Returns early when there is no bitmap, which leaves the previous shader and radius in place.
     * The radius is half the smaller bitmap side, so a 200x120 bitmap gives 60. invalidate()
     * schedules a redraw with the new values.
     */
    private void updateShader() {
        if (image == null) return;

        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        this.width = image.getWidth();
        this.height = image.getHeight();
        this.rect.set(0, 0, width, height);
        this.radius = Math.min(rect.width() / 2, rect.height() / 2);
        invalidate();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (getDrawable() == null) {
            return;
        }
        // The circle is centered on the view, not on the bitmap, and uses the radius measured from
        // the bitmap. With no drawable, only the ordinary ImageView drawing happens.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        image = bitmap;
        updateShader();
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = toBitmap(drawable);
        updateShader();
    }

    @Override
    public final void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable() is read after super has resolved the resource id, so it returns the new
        // drawable.
        image = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * Returns null for a null drawable or when allocation runs out of memory. A BitmapDrawable
     * hands back its own bitmap directly. A ColorDrawable, or a drawable without an intrinsic size
     * such as a shape, is rendered into a single pixel, and any other drawable is rendered at its
     * intrinsic size.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds are set to the whole canvas so the drawable fills the new bitmap exactly.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
