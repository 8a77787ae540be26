/*
 * Routes app broadcasts to open chat screens by checking which extra the intent carries. The first
 * matching extra wins, so an intent with several of them only triggers one action. Group-chat
 * closing, deleted messages and profile-photo refreshes go to static methods on the chat
 * activities. Any other broadcast ends with a list refresh on a new GroupFragment.
 */
package com.renrorex.activities.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrorex.Fragments.GroupFragment;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.activities.PrivateChatActivity;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.hasExtra("chat_room_opened")) {
            Log.e("supriya-->,","update 1");
            GroupChatActivitySupriya.intimateShutdown();
        } else if (intent.hasExtra("message_delete_groupchat")) {
            GroupChatActivitySupriya.updateDeletedMessage(intent.getStringExtra("message_delete_groupchat"));
        } else if (intent.hasExtra("userphotupdate")) {
            // A photo change is pushed to both the group and the private chat screen, since either
            // may be showing that user.
            GroupChatActivitySupriya.updateUserProfilePhoto();
            PrivateChatActivity.updateUserProfilePhoto();
        }
        else if (intent.hasExtra("message_delete_privatechat")) {
            PrivateChatActivity.updateDeletedMessage(intent.getStringExtra("message_delete_privatechat"));
        }else {
            // Reached by every broadcast carrying none of the four checked extras.
            Log.e("supriya-->,","update 4");
            GroupFragment groupFragment = new GroupFragment();
            groupFragment.updateList();
        }

    }
}
