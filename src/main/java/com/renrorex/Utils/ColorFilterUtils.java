package com.renrorex.Utils;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an image button touch feedback: the image is darkened while it is pressed.
 */
public class ColorFilterUtils {

    private static final int PRESSED_SHADE = 0x55000000;

    public static void setColorFilter(ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView image = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        image.setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        image.clearColorFilter();
                        break;
                }
                // Not consumed, so the click still reaches the view.
                return false;
            }
        });
    }
}
