/*
 * Adds the image, a dummy image, a type icon and the image container to the incoming-row views
 * that BaseViewHolderIn caches; super must run first so those base fields exist.
 */
package com.renrorex.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrorex.R;

public class ImageVideoMessageInHolder extends BaseViewHolderIn {
    public ImageView imageView_type,img_chat,imgChatDummy;
    public RelativeLayout imgLayout;
    public ImageVideoMessageInHolder(View view) {
        super(view);

        img_chat = view.findViewById(R.id.img_chat);
        imageView_type = (ImageView) view.findViewById(R.id.imageView);

        imgLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        imgChatDummy = (ImageView) view.findViewById(R.id.img_chat_dummy);
    }

}
