/*
 * Base screen for the app's activities: while resumed it listens for connectivity changes through
 * the Application, recolours the action bar, records connect and disconnect times, and on
 * connection pushes stored unsent messages to the open chat screens, group first and then private.
 * It also manages the toolbar's action icons, title, timer and typing text, and routes icon clicks
 * to hooks that subclasses override. Two static flags are shared by every instance and keep a
 * second sync from starting while one is pending.
 */
package com.renrorex.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.ColorFilterUtils;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.TextUtils;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.activities.PrivateChatActivity;
import com.renrorex.application.Application;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.network.NetworkListener;
import com.renrorex.objects.PrivateMessage;
import com.renrorex.prefrence.ChatPreference;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    public static String TAG = "BaseActivity";
    public ImageButton imgMenu;
    public ImageButton imgFirstRight;
    public ImageButton imgSecondRight;
    public ImageButton imgThirdRight;
    /**
     * Gates listener work in onResume; when false the screen neither applies the current state nor
     * registers for changes.
     */
    private boolean mCanChangeAppBarColor = true;
    private ChatDataOperation chatDataOperation;


    public TextView txtTime;
    public TextView txtSubtitle;

    public LinearLayout lnrTimerView;


    /**
     * Static, so the guards are shared by every subclass instance. Here they are cleared only by
     * offlineVariables() or when the delayed run finds no chat screen to publish to.
     */
    public static boolean mSyncInProgress = false;
    public static boolean mPrivateSyncInProgress = false;

    /**
     * Static and shared by every subclass: true after any instance resumes, false after any
     * instance pauses.
     */
    protected static boolean isVisible;

    /**
     * Called last by the listener, after the bar colour, timestamps and sync kick-off. handler is
     * created in onCreate, so this must not run before onCreate.
     */
    protected void onNetworkChange(boolean isConnected) {
        //Override in sub class for getting the updates on connection status change
        if (isConnected) {
            handler.sendEmptyMessageDelayed(1, 500);
        }

    }

    private NetworkListener mNetworkListener = new NetworkListener() {

        @Override
        public void onStatusChange(boolean isConnected) {
            Log.e(TAG, "Base Activity : on connection status change.");
            int color;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Connected shows the button background colour; disconnected shows light grey.
                if (isConnected) color = getResources().getColor(R.color.buttonBackground);
                else color = getResources().getColor(R.color.light_grey_bg);
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }

            if (isConnected) {
                ChatPreference preference = new ChatPreference(BaseActivity.this);
                // Stores milliseconds times 10000, so a reading of 1,000 ms is saved as
                // 10,000,000; the product stays far below the long range for current clock values.
                preference.setPrefNetConnectionTime(System.currentTimeMillis() * 10000);
                // Runs on every connected callback, including the direct call from onResume, so a
                // resume while online also tries a sync.
                processUnSynchedPosts();
            } else {
                ChatPreference preference = new ChatPreference(BaseActivity.this);
                preference.setPrefNetDisConnectionTime(System.currentTimeMillis() * 10000);
            }
            onNetworkChange(isConnected);
        }
    };


    /**
     * Clears both guards so the next processUnSynchedPosts or processPrivateUnSynchedPosts call
     * can start a new pass.
     */
    public static void offlineVariables() {
        mPrivateSyncInProgress = false;
        mSyncInProgress = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "BaseActivity On Create");
        // The sync methods also create this lazily if it is still null.
        chatDataOperation = new ChatDataOperation();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        if (mCanChangeAppBarColor) {
            // Applies the current state right away by calling the listener directly, then
            // registers it for later changes.
            mNetworkListener.onStatusChange(getApp().isInternetConnected());
            getApp().setNetworkListener(mNetworkListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // Removes the listener even when onResume skipped registering it.
        getApp().removeNetworkListener(mNetworkListener);
    }

    /**
     * Needs the manifest's application class to be Application, otherwise the cast throws
     * ClassCastException.
     */
    public Application getApp() {
        return (Application) getApplication();
    }


    /**
     * Looks the view up on every call and rebinds the field. It shows the icon, attaches onClick
     * and sets the image. If the layout lacks the id, it does nothing.
     */
    public void setRightThirdIcon(int resId) {
        imgThirdRight = findViewById(R.id.third_right_action_icon);
        if (imgThirdRight != null) {
            imgThirdRight.setVisibility(View.VISIBLE);
            imgThirdRight.setOnClickListener(onClick);
            imgThirdRight.setImageResource(resId);
        }
    }

    public void setRightFirstIcon(int resId) {
        imgFirstRight = findViewById(R.id.first_right_action_icon);
        if (imgFirstRight != null) {
            imgFirstRight.setVisibility(View.VISIBLE);
            imgFirstRight.setOnClickListener(onClick);
            imgFirstRight.setImageResource(resId);
        }
    }

    public void setRightSecondIcon(int resId) {
        imgSecondRight = findViewById(R.id.second_right_action_icon);
        if (imgSecondRight != null) {
            imgSecondRight.setVisibility(View.VISIBLE);
            imgSecondRight.setOnClickListener(onClick);
            imgSecondRight.setImageResource(resId);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE. Unlike the icon setters, it attaches no
     * click listener.
     */
    public void setRightSecondVisibility(int visibility) {
        imgSecondRight = findViewById(R.id.second_right_action_icon);
        if (imgSecondRight != null) imgSecondRight.setVisibility(visibility);
    }

    public void setRightFirstVisibility(int visibility) {
        imgFirstRight = findViewById(R.id.first_right_action_icon);
        if (imgFirstRight != null) imgFirstRight.setVisibility(visibility);
    }

    public void setRightThirdVisibility(int visibility) {
        imgThirdRight = findViewById(R.id.third_right_action_icon);
        if (imgThirdRight != null) imgThirdRight.setVisibility(visibility);
    }

    /**
     * When txt_time exists it shows the text and its container. A null or empty time then hides
     * the container again, so "" leaves an empty but hidden timer.
     */
    public void setTime(String time) {
        txtTime = findViewById(R.id.txt_time);
        lnrTimerView = findViewById(R.id.first_right_action_layout);
        if (txtTime != null) {
            txtTime.setText(time);
            txtTime.setVisibility(View.VISIBLE);
            lnrTimerView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isNullOrEmpty(time) && lnrTimerView != null) {
            lnrTimerView.setVisibility(View.GONE);
        }
    }

    public View getLeftActionView() {
        return findViewById(R.id.back);
    }

    /**
     * Only makes the icon visible and returns nothing. It does no null check, so the current
     * layout must contain the id.
     */
    public void getRightFirstIcon() {
        findViewById(R.id.first_right_action_icon).setVisibility(View.VISIBLE);
    }

    public void hideRightFirstIcon() {
        findViewById(R.id.first_right_action_icon).setVisibility(View.GONE);
    }

    public void getRightSecondIcon() {
        findViewById(R.id.second_right_action_icon).setVisibility(View.VISIBLE);
    }

    public void getRightThirdIcon() {
        findViewById(R.id.third_right_action_icon).setVisibility(View.VISIBLE);
    }

    public View getRightFirstLayout() {
        return findViewById(R.id.first_right_action_layout);
    }

    /**
     * Dispatches by view id to the overridable hooks. Views with any other id are ignored.
     */
    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                onLeftActionClick(v);
            } else if (v.getId() == R.id.first_right_action_icon) {
                onFirstRightActionClick(v);
            } else if (v.getId() == R.id.second_right_action_icon) {
                onSecondRightActionClick(v);
            } else if (v.getId() == R.id.third_right_action_icon) {
                onThirdRightActionClick(v);
            }
        }
    };

    private Handler handler;

    /**
     * Returns at once when offline. When no group sync is pending it loads unsent group messages.
     * If there are any, it sets the guard and after 1 s publishes only the first one, so 3 pending
     * messages lead to one publish per pass. If there are none, it moves on to the private queue.
     */
    public synchronized void processUnSynchedPosts() {
        if (!CommonUtils.isConnectedToInternet(this)) {
            return;
        }
        if (chatDataOperation == null) chatDataOperation = new ChatDataOperation();

        if (!mSyncInProgress) {
            final List<com.renrorex.objects.Message> messageList = chatDataOperation.getUnSynchedPostedMessage();
            Log.e("Offline Post", " UnSynched record count : " + messageList.size());
            if (!messageList.isEmpty()) {
                mSyncInProgress = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no group chat screen open, the guard is released and nothing is
                        // published, so the message stays unsent for a later pass.
                        if (GroupChatActivitySupriya.groupChatActivity == null) {
                            mSyncInProgress = false;
                            return;
                        }

                        com.renrorex.objects.Message message = messageList.get(0);

                        Log.e(TAG, "Records to publish : message.getMessage()=" + message.getMessage() + "getFilePath()= " + message.getFilePath() + " " + message.getChannelName() + " " + message.getGroupId() + " " + message.getTime());
                        // Empty or null text marks a file message. For example, a message with
                        // only a file path goes to publishMultimediaFile.
                        if (android.text.TextUtils.isEmpty(message.getMessage())) {
                            GroupChatActivitySupriya.groupChatActivity.publishMultimediaFile(message);
                        } else {
                            GroupChatActivitySupriya.groupChatActivity.publish(message);
                        }
                    }
                }, 1000);
            } else processPrivateUnSynchedPosts();
        }
    }

    /**
     * A messageId of 0 is skipped. Otherwise the group chat screen's static reference must be
     * non-null.
     */
    public void updateResponseCount(long messageId) {
        if (messageId != 0)
            GroupChatActivitySupriya.groupChatActivity.getChatMessageAdapter().updateOfflineMessageStatus(messageId);
    }

    /**
     * Same as updateResponseCount, for the private chat screen, which must be open when messageId
     * is non-zero.
     */
    public void updatePrivateResponseCount(long messageId) {
        if (messageId != 0)
            PrivateChatActivity.privateChatActivity.getChatAdapter().updateOfflineMessageStatus(messageId);
    }

    /**
     * Private counterpart with its own guard. It publishes only the first unsent private message
     * after 1 s and does not call anything further when the list is empty.
     */
    public synchronized void processPrivateUnSynchedPosts() {
        if (!CommonUtils.isConnectedToInternet(this))
            return;
        if (chatDataOperation == null) chatDataOperation = new ChatDataOperation();

        if (!mPrivateSyncInProgress) {
            final List<PrivateMessage> messageList = chatDataOperation.getUnSynchedPostedPrivateMessage();
            Log.e(TAG, " Private UnSynched record count : " + messageList.size());
            if (!messageList.isEmpty()) {
                mPrivateSyncInProgress = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PrivateChatActivity.privateChatActivity == null) {
                            mPrivateSyncInProgress = false;
                            return;
                        }

                        PrivateMessage privateMessage = messageList.get(0);
                        Log.e(TAG, " Records to publish private message.getMessage()=: " + privateMessage.getMessage() + "message.getFilePath() = " + privateMessage.getFilePath() + " " + privateMessage.getChannelName() + " " + privateMessage.getGroupId() + " " + privateMessage.getTime());
                        if (android.text.TextUtils.isEmpty(privateMessage.getMessage())) {
                            PrivateChatActivity.privateChatActivity.publishMultimediaFile(privateMessage);
                        } else {
                            PrivateChatActivity.privateChatActivity.publish(privateMessage);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * The back view must be an ImageButton. The colour filter is applied after the image is set,
     * and no click listener is attached here.
     */
    public void setLeftDrawable(int res) {
        ImageButton backView = (ImageButton) getLeftActionView();
        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
            backView.setImageResource(res);
            ColorFilterUtils.setColorFilter(backView);
        }
    }

    public TextView getPageTitle() {
        return ((TextView) findViewById(R.id.title));
    }


    public TextView getTypingView() {
        return ((TextView) findViewById(R.id.tv_typing));
    }

    public RelativeLayout getGroupTitleLayout() {
        return ((RelativeLayout) findViewById(R.id.layout_group_title));
    }

    /**
     * Left alignment adds a 12 dp left padding. Otherwise the existing padding is left unchanged.
     */
    public void setPageTitle(String title, boolean isLeftAligned) {
        TextView txtView = getPageTitle();
        if (txtView != null) {
            txtView.setText(title);
            txtView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            if (isLeftAligned) txtView.setPadding(BDevice.getPixelFromDp(this, 12), 0, 0, 0);
        }
    }

    /**
     * Titles over 16 characters are split after the first 10, and the first space in the rest
     * becomes a line break; if there is no space, the break goes before the rest. For example,
     * "Weekend Hiking Club" becomes "Weekend Hiking" and "Club" on two lines. A null title throws.
     */
    public void setPageTitleforGroupChat(String title, boolean isLeftAligned) {
        TextView txtView = getPageTitle();
        if (txtView != null) {
            if (title.length() > 16) {
                String title_first = title.substring(0, 10);
                String subtitle_second = title.substring(10, title.length());

                if (subtitle_second.contains(" ")) {
                    subtitle_second = subtitle_second.replaceFirst(" ", System.getProperty("line.separator"));
                } else {
                    subtitle_second = System.getProperty("line.separator") + subtitle_second;
                }
                title = title_first + subtitle_second;

            }

            txtView.setText(title);
            txtView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            if (isLeftAligned) txtView.setPadding(BDevice.getPixelFromDp(this, 12), 0, 0, 0);
        }
    }

    /**
     * Clears any compound drawables on the title and, unlike setPageTitle, never changes the
     * padding.
     */
    public void setPageTitleforPrivateChat(String title, boolean isLeftAligned) {
        TextView txtView = getPageTitle();
        if (txtView != null) {
            txtView.setText(title);
            txtView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Shows the typing view even for a null title, which keeps its previous text. tv_typing must
     * exist in the layout.
     */
    public void setTypingText(String title) {
        TextView txtView = getTypingView();
        txtView.setVisibility(View.VISIBLE);
        if (title != null) {
            txtView.setText(title);
            txtView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        }
    }


    /**
     * Default back action closes the screen. Override to change it.
     */
    public void onLeftActionClick(View v) {
        finish();
    }


    //Override these functions to perform right action clicks
    public void onFirstRightActionClick(View v) {
    }

    /**
     * Reached through onClick only when the icon was shown with setRightSecondIcon, since only the
     * icon setters attach the listener.
     */
    public void onSecondRightActionClick(View v) {
    }

    public void onThirdRightActionClick(View v) {
    }

}
