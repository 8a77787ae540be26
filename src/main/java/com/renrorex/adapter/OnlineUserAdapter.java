/*
 * Lists a group's members in a RecyclerView, with name, admin label, online indicator and photo.
 * The photo URL is looked up per row through GroupDataOperation using the user name and group id
 * given to the constructor. Photos load through Picasso, and a tap forwards the URL to the
 * ZoomListener so it can be enlarged. When the group is expired, the online indicator is hidden.
 */
package com.renrorex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.TextUtils;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.listeners.ZoomListener;
import com.renrorex.objects.OnlineUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OnlineUserAdapter extends RecyclerView.Adapter<OnlineUserAdapter.ViewHolder> {
    public static final String TAG = "OnlineUserAdapter";
    private final List<OnlineUser> mValues;
    public Context context;
    public ZoomListener zoomListener;
    /**
     * Shared by every bind and reassigned each time, so the click listener takes its own final
     * copy instead of reading this field.
     */
    String photoUrl;
    public String gr_id;
    /**
     * Fixed at construction. Once true, every bound row hides its online indicator.
     */
    boolean isGroupExpired;

    public OnlineUserAdapter(Context context, List<OnlineUser> items, ZoomListener zoomListener, String gr_id, boolean isExpired) {
        this.context = context;
        this.mValues = items;
        this.zoomListener = zoomListener;
        this.gr_id = gr_id;
        this.isGroupExpired = isExpired;
    }

    /**
     * Leaves context, listener and group id null and uses an empty list, so it shows no rows.
     */
    public OnlineUserAdapter() {
        mValues = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_online_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OnlineUser onlineuserobj = mValues.get(position);
        holder.tv_user.setText(TextUtils.capitalizeFirstLetter(onlineuserobj.getUser_name()));

        // The admin flag is a string; "1" in any case shows the label, anything else hides it.
        if (onlineuserobj.isAdmin.equalsIgnoreCase("1")) {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText("Admin");
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }

        if (onlineuserobj.getOnline_status() == 0) {
            //online
            holder.onLineStatus.setBackgroundResource(R.drawable.round_online_status);
        } else {
            //offline
            holder.onLineStatus.setBackgroundResource(R.drawable.round_offline_status);
        }

        // The indicator is not set back to visible here, so all rows of an expired group stay
        // without it.
        if (isGroupExpired) {
            holder.onLineStatus.setVisibility(View.GONE);
        }

        GroupDataOperation groupDataOperation = new GroupDataOperation();
        // Looked up by user name within this group on every bind, so a changed photo URL shows on
        // the next rebind.
        photoUrl = groupDataOperation.getUserPhotoUrl(onlineuserobj.getUser_name(), gr_id).trim();
        Log.e(TAG, "photoUrl = " + photoUrl);
        if (TextUtils.isNullOrEmpty(photoUrl) || photoUrl.equalsIgnoreCase("no_image")) {
            // A recycled row drops the previous user's pending photo load and zoom tap.
            Picasso.get().cancelRequest(holder.img_profile);
            holder.img_profile.setOnClickListener(null);
            holder.img_profile.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_thumbnail));
        } else {
            // Encodes spaces so the URL can be requested; for example "a b.jpg" becomes
            // "a%20b.jpg".
            if (photoUrl.contains(" ")) {
                photoUrl = photoUrl.replaceAll(" ", "%20");
            }
            if (TextUtils.isNullOrEmpty(photoUrl) || photoUrl.equalsIgnoreCase("no_image")) {
                holder.img_profile.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_thumbnail));
            } else {
                Picasso.get()
                        .load(photoUrl)
                        .placeholder(R.drawable.ic_user_thumbnail)
                        .into(holder.img_profile, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.e("Offline image suce", "Photourl : " + photoUrl + "    position : " + position);
                                // Clears the shared field after a successful load; the row's click
                                // listener keeps its own copy.
                                photoUrl = "";
                            }

                            @Override
                            public void onError(Exception e) {
                                if (!TextUtils.isNullOrEmpty(photoUrl)) {
                                    Log.e("Offline image fail", "Photourl : " + photoUrl + "    position : " + position);
                                }
                            }
                        });

                // Captures this row's URL so a later bind changing photoUrl does not change what
                // this row opens.
                final String finalPhotoUrl = photoUrl;
                holder.img_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        zoomListener.imageZoom(view, finalPhotoUrl);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_user;
        public final TextView tv_status;
        public final ImageView img_profile;
        public View onLineStatus;

        public ViewHolder(View view) {
            super(view);

            tv_user = view.findViewById(R.id.tv_user);
            tv_status = view.findViewById(R.id.tv_status);
            img_profile = view.findViewById(R.id.img_profile);
            onLineStatus = view.findViewById(R.id.online_view);
        }
    }
}
