// Stand-in for com.inthecheesefactory.lib.fblike.widget.FBLikeView (the fblike library is not served by any
// registry): a frame holding a Facebook LikeView.
package com.inthecheesefactory.lib.fblike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.share.widget.LikeView;

public class FBLikeView extends FrameLayout {

    private LikeView likeView;

    public FBLikeView(Context context) {
        super(context);
        init(context);
    }

    public FBLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        likeView = new LikeView(context);
        addView(likeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public LikeView getLikeView() {
        return likeView;
    }
}
