/*
 * Lists a user's private chats in a RecyclerView, showing each partner's name. A tap looks up the
 * chat's group through GroupDataOperation and opens PrivateChatActivity. The intent combines the
 * row's group and user data with the current user's name and id read from the owning
 * PrivateChatListActivity. The opened chat is also told whether the group counts as expired.
 */
package com.renrorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.activities.PrivateChatActivity;
import com.renrorex.activities.PrivateChatListActivity;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.renrorex.objects.PrivateChatLIstObj;

import java.util.List;

public class PrivateChatListAdapter extends RecyclerView.Adapter<PrivateChatListAdapter.ViewHolder> {

    Context context;
    PrivateChatListActivity privateChatListActivity;
    List<PrivateChatLIstObj> list;

    public PrivateChatListAdapter(Context context, PrivateChatListActivity privateChatListActivity, List<PrivateChatLIstObj> list) {
        this.context = context;
        this.privateChatListActivity = privateChatListActivity;
        this.list = list;
    }

    @Override
    public PrivateChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_private_chat_list, parent, false);
        return new PrivateChatListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PrivateChatLIstObj privateChatLIstObj = list.get(position);
        holder.tv_user_name.setText(privateChatLIstObj.getGu_name());
        // Captured as final so the click listener can pass this row's logout status to the chat
        // screen.
        final String logoutStatus = privateChatLIstObj.getGu_logout();
        holder.lay_row.setClickable(true);

        holder.lay_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group is read when the row is tapped, not when it is bound, so the expiry
                // flag reflects the database at tap time.
                GroupDataOperation groupDataOperation = new GroupDataOperation();
                Groups groups = groupDataOperation.getGroup(privateChatLIstObj.getGr_id());

                Intent intent = new Intent(privateChatListActivity, PrivateChatActivity.class);
                intent.putExtra("event", "PriList");
                intent.putExtra("gr_id", privateChatLIstObj.getGr_id());
                intent.putExtra("gr_code", privateChatLIstObj.getGrpcode());
                intent.putExtra("gr_name", privateChatLIstObj.getGrpname());
                intent.putExtra("user_name", privateChatLIstObj.getGu_name());
                // Both the user_name_noti and gu_id extras come from the owning activity, not from
                // the tapped row; they describe the current user.
                intent.putExtra("user_name_noti",privateChatListActivity.user_name);
                intent.putExtra("logout_status", logoutStatus);
                intent.putExtra("gu_id", privateChatListActivity.gu_id);
                intent.putExtra("gr_gu_id", privateChatLIstObj.getGu_id());
                // Any non-zero group status counts as expired, not just a single value.
                intent.putExtra("isGroupExpired", groups.getGr_status() != 0);
                privateChatListActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView tv_user_name;
        public final LinearLayout lay_row;

        public ViewHolder(View view) {
            super(view);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            lay_row = (LinearLayout) view.findViewById(R.id.lay_row);
        }
    }
}
