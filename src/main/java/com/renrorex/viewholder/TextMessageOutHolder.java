/*
 * Holds the views of an outgoing text row and binds one message into them: a clock or tick icon
 * for the offline or sent state, then the text and the formatted time. Items come from a list of
 * Object, so the entry at position must be a TextMessageOut or the cast fails.
 */
package com.renrorex.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.DateUtils;
import com.renrorex.listeners.DeleteListener;
import com.renrorex.objects.TextMessageOut;

import java.util.List;

public class TextMessageOutHolder extends RecyclerView.ViewHolder {
    public TextView tv_title_out,tv_time;
    public ImageView img_sent_status;
    public LinearLayout rootLayout;

    public TextMessageOutHolder(View view) {
        super(view);
        tv_title_out = (TextView) view.findViewById(R.id.tv_title_out);
        tv_time = (TextView) view.findViewById(R.id.time);
        img_sent_status = (ImageView) view.findViewById(R.id.msg_status);
        this.rootLayout = view.findViewById(R.id.root_layout);
    }

    public void textMessageOutCall(TextMessageOutHolder holder, int position, List<Object> list,
                               Context mContext, DeleteListener deleteListener) {
        TextMessageOut textMessageOut = (TextMessageOut) list.get(position);

        // Clock icon while the message is still only stored offline, tick once sent
        if (textMessageOut.isOfflineData()) {
            // Both branches set an icon, so a recycled row never keeps the previous message's
            // status.
            img_sent_status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.clock));
        }else{
            img_sent_status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick));
        }

        // The text and time go to holder's views, while the status icon above goes to this
        // instance's field; the two agree when the adapter passes the holder itself.
        holder.tv_title_out.setText(textMessageOut.getText());
        holder.tv_time.setText(DateUtils.getTimeFromLong(textMessageOut.getTime(),"hh:mm a"));
    }

}
