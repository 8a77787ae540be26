/*
 * Callback that hands an implementer a View together with a path string.
 */
package com.renrorex.listeners;

import android.view.View;

public interface ZoomListener
{
    void imageZoom(View view, String path);
}
