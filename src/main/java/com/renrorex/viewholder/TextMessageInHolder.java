/*
 * Holds the views of an incoming text row and binds one message into them. Binding reads the
 * message at position, fills name, text and time, then asks GroupDataOperation for the sender's
 * photo URL in the activity's group. Picasso loads that URL, from the network or from cache only
 * when offline, and a tap hands the URL to the adapter's image listener.
 */
package com.renrorex.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.DateUtils;
import com.renrorex.Utils.TextUtils;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.adapter.ChatMessageAdapterSupriya;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.MessageModel;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TextMessageInHolder extends RecyclerView.ViewHolder {
    public TextView tv_title,tv_time,tv_message;
    public ImageView img_photo;

    public TextMessageInHolder(View view) {
        super(view);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        img_photo = (ImageView) view.findViewById(R.id.img_photo);
        tv_time = (TextView) view.findViewById(R.id.time);
    }

    /**
     * Writes into the views of holder, not of this instance; position must be a valid index into
     * chatList.
     */
    public void textMessageInCall(TextMessageInHolder holder, final int position,
                                  GroupChatActivitySupriya groupChatActivitySupriya,
                                  final Context mContext, List<MessageModel> chatList,
                                  final ChatMessageAdapterSupriya.ImageClick imageCLickListner){
        final MessageModel msg = chatList.get(position);
        holder.tv_title.setText(msg.getName());
        holder.tv_message.setText(msg.getText());
        // The time is formatted from the stored long with the pattern hh:mm a and padded with two
        // leading spaces.
        holder.tv_time.setText("  "+DateUtils.getTimeFromLong(msg.getTime(),"hh:mm a"));

        // Name, text and time are set before this check. A message without a sender name still
        // shows them; the photo lookup is skipped and the default image shows without a click action.
        if (msg.getName() == null) {
            holder.img_photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_image));
            holder.img_photo.setOnClickListener(null);
            return;
        }

        GroupDataOperation groupDataOperation = new GroupDataOperation();

        // The lookup keys on sender name plus gr_id, so the same name can map to different URLs in
        // different groups; whitespace is trimmed before the checks below.
        final String photoUrl = groupDataOperation.getUserPhotoUrl(msg.getName(), groupChatActivitySupriya.gr_id).trim();

        // The text no_image counts the same as an empty URL, compared ignoring case.
        if (TextUtils.isNullOrEmpty(photoUrl) ||
                photoUrl.equalsIgnoreCase("no_image")
        ) {
            // No usable photo: show the default image without a click action
            holder.img_photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_image));
            holder.img_photo.setOnClickListener(null);
        } else {
            if (!TextUtils.isNullOrEmpty(photoUrl)) {
                Log.e("Textimageurl",photoUrl);
                // NetworkPolicy.OFFLINE makes Picasso use only its cache, so without a connection
                // only photos loaded earlier can appear.
                if (BDevice.isInternetConnected(mContext)) {
                    Picasso.get().load(photoUrl).placeholder(R.drawable.profile_image).into(holder.img_photo);
                } else {
                    Picasso.get().load(photoUrl).networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.profile_image).
                            into(holder.img_photo);
                }
            }
            // Setting the listener on every bind keeps a recycled row from reporting the URL of
            // the message it showed before.
            holder.img_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageCLickListner.onImageClick(v, photoUrl);
                }
            });
        }
    }
}
