/*
 * Pinch zoom and one-finger pan, done by keeping a private matrix and switching the view to the
 * MATRIX scale type only while zoomed. Every touch event goes to the ScaleGestureDetector first,
 * which changes the zoom. The switch in onTouchEvent then pans with the same matrix. The field
 * scale holds the total zoom against the layout's fitted image, kept between 1 and MAX_SCALE.
 */
package com.renrorex.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (up to MAX_SCALE) and pan with one finger while
 * zoomed. Zooming back out to 1x restores the layout's own scale type.
 */
public class TouchImageView extends ImageView {

    /**
     * Relative to the image as the initial scale type fits it, not to the bitmap's pixels.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private ScaleType initialScaleType;
    /**
     * Product of every factor applied since the image was last refitted; 1 means not zoomed.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Read before any zoom, because onScale switches the view to MATRIX and later restores
        // this value.
        initialScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so that scale times factor stays within 1 to MAX_SCALE. At scale
                // 3 with a detector factor of 2, min(2, 4/3) gives 1.333 and scale reaches 4. At
                // scale 1.5 with 0.5, max(0.667, 0.5) gives 0.667 and scale reaches 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                if (getScaleType() != ScaleType.MATRIX) {
                    // Starts from the matrix the current scale type draws with, so the first step
                    // zooms the image as it is shown rather than from the identity.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Rounding can leave scale just under 1. Restoring the scale type refits the image
                // and drops any pan. The next pinch copies the matrix again.
                if (scale <= 1f) {
                    scale = 1f;
                    setScaleType(initialScaleType);
                } else {
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed first, so isInProgress below reflects this same event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed, with no pinch running and one finger down; last is
                // updated either way, so no jump follows the end of a pinch.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(zoomMatrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues the pan from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Claims every event so the view keeps receiving the moves and ups of the gesture.
        return true;
    }
}
