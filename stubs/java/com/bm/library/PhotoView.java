// Stand-in for the bm PhotoView library: an ImageView that, after enable(), can be pinch-zoomed
// (1x to 4x around the fingers). No panning, fling or double-tap.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PhotoView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector detector;
    private float zoom = 1f;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns pinch-zoom on. */
    public void enable() {
        if (detector != null) {
            return;
        }
        detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, d.getScaleFactor()));
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the matrix the current scale type produced.
                    Matrix current = new Matrix(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(current);
                }
                Matrix m = new Matrix(getImageMatrix());
                m.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(m);
                zoom *= factor;
                return true;
            }
        });
    }

    /**
     * Once enabled, every touch is consumed here and never reaches ImageView's own handling, so
     * click and long-click listeners set on this view get no events. The library's PhotoView still
     * delivers taps to them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector != null) {
            detector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
