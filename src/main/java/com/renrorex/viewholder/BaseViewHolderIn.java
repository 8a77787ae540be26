/*
 * Holds the views common to incoming message rows, found once by id when the holder is built so
 * that later binds reuse them; subclasses add their own views on top of these four.
 */
package com.renrorex.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrorex.R;

public class BaseViewHolderIn extends RecyclerView.ViewHolder {
    public TextView tv_title, tv_time;
    public ImageView ic_profile;
    public ProgressBar progressBar;

    public BaseViewHolderIn(View view) {
        super(view);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ic_profile = (ImageView) view.findViewById(R.id.img_profile);
        tv_time = (TextView) view.findViewById(R.id.time);
        progressBar= (ProgressBar) view.findViewById(R.id.progress_bar);
    }
}
