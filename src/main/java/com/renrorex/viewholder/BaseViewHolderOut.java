/*
 * Holds the time label and sent-status icon shared by outgoing message rows, found once by id at
 * construction and reused on every bind.
 */
package com.renrorex.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;

public class BaseViewHolderOut extends RecyclerView.ViewHolder {
    public TextView tv_time;
    public ImageView img_sent_status;

    public BaseViewHolderOut(View view) {
        super(view);
        tv_time = (TextView) view.findViewById(R.id.time);
        img_sent_status = (ImageView) view.findViewById(R.id.msg_status);
    }
}
