/*
 * Shows the user's groups in a RecyclerView, one row per Groups entry, using GroupDataOperation
 * for the user's membership data and for deletes. Each bind works out a row background and status
 * label from several flags and from the group's age. It loads the group photo through Picasso from
 * cache first, then from the network. Taps on the photo or the row go to the ImageClick callback
 * supplied by the owner. removeItem deletes a group from the database and from the list, and
 * updateMethod swaps in a new list.
 */
package com.renrorex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.TextUtils;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.renrorex.objects.UserDataObj;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {

    public Context context;
    ImageClick imageClickListener;
    /**
     * Holds the caller's list object, not a copy, so outside changes show up only after a notify
     * call.
     */
    private List<Groups> mValues = new ArrayList<>();

    public GroupListAdapter(Context context, List<Groups> groups, ImageClick imageClickListener) {
        this.context = context;
        this.mValues = groups;
        this.imageClickListener = imageClickListener;
    }

    @Override
    public GroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_group, parent, false);
        return new GroupListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Later checks overwrite earlier ones, so with both gr_shutdown == 1 and
        // group_expire_status == 1 the label ends as "Expired".
        final Groups data = mValues.get(position);
        holder.mContentView.setText(data.getGr_name());
        holder.tv_date_creted.setText(DateConversion.getDateFromString(data.getGr_created_at(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yy"));
        holder.tv_time_creted.setText(DateConversion.getDateFromString(data.getGr_created_at(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
        GroupDataOperation groupDataOperation = new GroupDataOperation();
        UserDataObj userDataObj = groupDataOperation.getUserInformation(data.getGr_id());
        // Without user data, binding stops after name, date and time, so no status, unread count,
        // photo or click listeners are set for this row.
        if (userDataObj == null) {
            return;
        }
        if (userDataObj != null) {
            if (userDataObj.getGu_admin() != null) {
                // The admin flag is stored as a string, so only the exact text "1" shows the
                // label.
                if (userDataObj.getGu_admin().equals("1")) {
                    holder.tv_admin.setText("Admin");
                    holder.tv_admin.setVisibility(View.VISIBLE);
                    holder.tv_admin.setTextColor(ContextCompat.getColor(context, R.color._color_lib_green_600));
                    holder.lay_row.setBackgroundResource(R.color.list_item_bg);
                } else {
                    holder.tv_admin.setText("");
                    holder.tv_admin.setVisibility(View.GONE);
                    holder.lay_row.setBackgroundResource(R.color.list_item_bg);
                }
            }
            // A logged-out user gets the shutdown background, but the status text below still
            // reads "Active" unless a later check changes it.
            int logoutStatu = userDataObj.getGu_logout();
            if (logoutStatu == 1) {
                holder.lay_row.setBackgroundResource(R.color.group_shutdown);
            }
            holder.tv_group_status.setText("Active");
            holder.tv_group_status.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        }
        if (data.getGr_status() == 1) {
            holder.lay_row.setBackgroundResource(R.color.group_shutdown);
            holder.tv_group_status.setText("Shut down");
            holder.tv_group_status.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        }

        if (data.getGr_shutdown() == 1) {
            holder.lay_row.setBackgroundResource(R.color.group_shutdown);
            holder.tv_group_status.setText("Shut down");
            holder.tv_group_status.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        }
        if (data.getGroup_expire_status() == 1) {
            holder.lay_row.setBackgroundResource(R.color.group_shutdown);
            holder.tv_group_status.setText("Expired");
            holder.tv_group_status.setTextColor(ContextCompat.getColor(context, R.color.chat_background_colour));
        }
        Log.e("TAG", "=====Calendar.getInstance().getTimeInMillis()=====" + Calendar.getInstance().getTimeInMillis());
        Log.e("TAG", "=====yyyy-MM-dd hh:mm:ss===" + data.getGr_created_at() + "=====" + DateConversion.getTimeFromString(data.getGr_created_at(), "yyyy-MM-dd HH:mm:ss"));

        // The group's age in milliseconds is turned into whole hours by integer division. For
        // example, 91,800,000 ms gives 25 hours, which greys the row, while 86,340,000 ms (23h59m)
        // gives 23 and does not. Only the background changes here, not the status text.
        long difference = Calendar.getInstance().getTimeInMillis() - (DateConversion.getTimeFromString(data.getGr_created_at(), "yyyy-MM-dd HH:mm:ss"));
        long hours = difference / 3600000L;
        Log.e("TAG", "==hour====" + hours + "=======" + data.getGr_name());
        if (hours >= 24) {
            holder.lay_row.setBackgroundResource(R.color.group_shutdown);
        }

        Log.e("GroupListAdapter", "Count : " + data.getGr_unreadcount() + "  Position : " + position);
        // A zero or negative count hides the badge, so a recycled row does not keep an old number.
        if (data.getGr_unreadcount() > 0) {
            holder.txtUnreadMessageCount.setVisibility(View.VISIBLE);
            holder.txtUnreadMessageCount.setText(data.getGr_unreadcount() + "");
        } else {
            holder.txtUnreadMessageCount.setVisibility(View.GONE);
        }

        // A photo equal to this fixed address (ignoring case) gets the bundled thumbnail with no
        // Picasso request.
        if("http://media.example/images/016ce9f887bf9dcbd42e5660b0ebf978.jpg".equalsIgnoreCase(data.getGr_photo())){
            holder.ic_profile.setImageResource(R.drawable.ic_group_thumbnail);
        }
        else if (!TextUtils.isNullOrEmpty(data.getGr_photo())) {
            Log.e("Group photo : ", data.getGr_photo());
            // First tries Picasso's cache only (NetworkPolicy.OFFLINE). A miss calls onError,
            // which reloads the same URL with the network allowed.
            Picasso.get().load(data.getGr_photo()).networkPolicy(NetworkPolicy.OFFLINE).
                    placeholder(R.drawable.ic_group_thumbnail).into(holder.ic_profile, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    if (!TextUtils.isNullOrEmpty(data.getGr_photo())) {
                        Picasso.get().load(data.getGr_photo()).
                                placeholder(R.drawable.ic_group_thumbnail).into(holder.ic_profile);
                    }
                }
            });
        }
        // Both listeners capture this row's Groups object, so a tap reports the item bound here,
        // not one found again by position.
        holder.ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageClickListener.onImageClick(view, data.getGr_photo());
            }
        });
        holder.lay_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageClickListener.inGroupChatClicked(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Caches the row's child views once per inflated layout so binding skips repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mIdView;
        public final TextView tv_admin;
        public final TextView mContentView;
        public final TextView tv_date_creted;
        public final TextView tv_time_creted;
        public final TextView tv_group_status;
        public final TextView txtUnreadMessageCount;
        public final LinearLayout lay_row;
        public final ImageView ic_profile;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            tv_admin = (TextView) view.findViewById(R.id.tv_admin);
            mContentView = (TextView) view.findViewById(R.id.content);
            tv_date_creted = (TextView) view.findViewById(R.id.tv_date_creted);
            tv_time_creted = (TextView) view.findViewById(R.id.tv_time_creted);
            tv_group_status = (TextView) view.findViewById(R.id.tv_group_state);
            txtUnreadMessageCount = (TextView) view.findViewById(R.id.count);
            lay_row = (LinearLayout) view.findViewById(R.id.row);
            ic_profile = (ImageView) view.findViewById(R.id.img_profile);
        }

        @Override
        public String toString() {
            // Adds the group name currently shown to the default holder text.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }


    /**
     * Deletes the group and then its users from the database before touching the list. Any
     * exception, such as a position outside the list, stops the remaining steps and is only
     * printed. notifyItemRangeChanged makes the rows after the removed one rebind with their new
     * positions.
     */
    public void removeItem(int position) {
        try {
            GroupDataOperation groupDataOperation = new GroupDataOperation();
            Groups groups = mValues.get(position);
            groupDataOperation.deleteGroup(groups.getGr_id());
            groupDataOperation.deleteUserofDeletedGroup(groups.getGr_id());
            mValues.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mValues.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference and redraws every row, since no per-item change data is known.
     */
    public void updateMethod(ArrayList<Groups> list) {
        this.mValues = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the gr_id at position, or "" when position is outside the list. For example, with
     * three groups, position 5 or -1 gives "".
     */
    public String getIds(int position) {
        for (int i = 0; i < mValues.size(); i++) {
            if (i == position) {
                return mValues.get(i).getGr_id();
            }
        }
        return "";
    }

    /**
     * Lets the hosting screen handle photo taps (with the photo URL) and row taps (with the whole
     * group).
     */
    public interface ImageClick {
        void onImageClick(View view, String url);
        void inGroupChatClicked(Groups groups);
    }

}
