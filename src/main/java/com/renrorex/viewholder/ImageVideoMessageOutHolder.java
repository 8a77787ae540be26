/*
 * Extends the outgoing-row base with the image container, the image, its type icon and the root
 * layout, each found once by id after the base constructor has cached time and status.
 */
package com.renrorex.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrorex.R;

public class ImageVideoMessageOutHolder extends BaseViewHolderOut {
    public ImageView img_chat_out,img_type;
    public RelativeLayout imageLayout,rootLayout;

    public ImageVideoMessageOutHolder(View view) {
        super(view);
        imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        img_chat_out = view.findViewById(R.id.img_chat_out);
        img_type = (ImageView) view.findViewById(R.id.img_type);
        this.rootLayout = view.findViewById(R.id.root_layout);
    }
}
