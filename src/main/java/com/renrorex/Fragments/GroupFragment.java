/*
 * Shows the user's groups from the local database in a swipeable list, ordered by state, and opens
 * a private or group chat when a row is tapped. onCreateView and onResume read every group through
 * groupDataOperation, pass them through arrangeGroupList and give the result to a GroupListAdapter
 * wired to imageClickListener. Swiping a row asks for confirmation, then runs LogoutGroupAsynctask
 * as a shutdown for admins or a logout for members. logoutCallBack writes the outcome to the
 * database and rebuilds the list. The adapter, list and database helper are static fields, so
 * updateList works on whatever the latest onCreateView or onResume stored there.
 */
package com.renrorex.Fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;
import com.inthecheesefactory.lib.fblike.widget.FBLikeView;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.Utils.TextUtils;
import com.renrorex.Utils.TouchImageView;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.activities.PrivateChatActivity;
import com.renrorex.adapter.GroupListAdapter;
import com.renrorex.asynctask.LogoutGroupAsynctask;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.renrorex.objects.UserDataObj;
import com.renrorex.services.MyService;
import com.pubnub.api.PubNub;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Static, so a single adapter, list and database helper are shared by every GroupFragment
     * instance; they stay null until the first onCreateView, which is why updateList checks them.
     */
    public static GroupListAdapter mAdapter;
    public static ArrayList<Groups> mGroupList;
    public static GroupDataOperation groupDataOperation;
    public RecyclerView mRecyclerView;
    private FrameLayout frameLayout;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    private String TAG = GroupFragment.class.getSimpleName();
    /**
     * Set by each swipe and read later by logoutCallBack when the task's reply arrives.
     */
    private String groupID, groupUserId;
    /**
     * Holds the create_group_code argument; stays empty when the fragment is started without it.
     */
    private String createdGroupCode = "";
    /**
     * Reused by onChildDraw for every frame of a swipe; its color is set to red before each
     * background is drawn.
     */
    private Paint p = new Paint();
    /**
     * Adapter position of the most recently swiped row.
     */
    private int shutDownPosition;
    private AlertDialog.Builder alertDialog;
    private LinearLayout layoutLike, layoutLogin;
    /**
     * Created only by facebookShare; until then onActivityResult skips forwarding results to it.
     */
    private CallbackManager callbackManager;
    /**
     * The host activity when it extends BaseActivity; null otherwise and after onDetach.
     */
    private BaseActivity callback;
    ImageView expandedImageView;
    /**
     * Adapter callbacks: tapping an image opens zoomImage, and tapping a row opens the matching
     * chat screen.
     */
    GroupListAdapter.ImageClick imageClickListener = new GroupListAdapter.ImageClick() {
        @Override
        public void onImageClick(View view, String image) {
            zoomImage(image);
        }

        @Override
        public void inGroupChatClicked(Groups groups) {
            // A group code of "0" marks a one-to-one chat, whose channel name travels in gr_url
            // and channel type in gr_description. Request code 1 has no branch in
            // onActivityResult.
            if (groups.getGr_code().equals("0")) {
                // private chat
                getActivity().startActivityForResult(new Intent(getActivity(), PrivateChatActivity.class)
                        .putExtra("event", "adapter")
                        .putExtra("gr_id", groups.getGr_id())
                        .putExtra("gr_name", groups.getGr_name())
                        .putExtra("channel", groups.getGr_url())
                        .putExtra("channeltype", groups.getGr_description()), 1);
            } else {
                // group chat
                getActivity().startService(new Intent(getActivity(), MyService.class));
                // MyService is started before the group screen opens. Request code 2 is the one
                // onActivityResult checks in order to stop the PubNub client that this screen
                // returns.
                getActivity().startActivityForResult(new Intent(getActivity(), GroupChatActivitySupriya.class)
                        .putExtra("title", "home").putExtra("gr_name", groups.getGr_name()).putExtra("gr_code", groups.getGr_code()).putExtra("gr_id", groups.getGr_id()).putExtra("is_admin", groups.getIs_admin()).putExtra("gr_created_at", groups.getGr_created_at()), 2);
            }
        }
    };
    /**
     * Receives the server reply of the LogoutGroupAsynctask started from the swipe dialog.
     */
    LogoutGroupAsynctask.LogoutCallBack logoutCallBack = new LogoutGroupAsynctask.LogoutCallBack() {
        @Override
        public void logoutExecute(JSONObject jsonObject) {
            try {
                // The reply can arrive after the fragment has left its activity; in that case
                // nothing is written and the list is not rebuilt.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Status 1 records the logout against groupUserId, and status 2 records the shutdown
                // against groupID. Both fields come from the most recent swipe, so a second
                // swipe made before this result arrives replaces them.
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    groupDataOperation.updateUserLogout(groupUserId, 1);
                } else if (status == 2) {
                    groupDataOperation.updateGroupShutdown(groupID, 1);
                } else {
                    CommonUtils.showAlert(getActivity(), "Sorry some problem is there.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also runs after the error alert and after a JSON parse failure, so the list is
            // rebuilt from the database for any reply that gets past the guard above.
            updateList();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 2000);
        }
    };

    /**
     * Mandatory constructor for instantiating the fragment (i.e., via
     * a FragmentManager). Avoid using any parameterized constructors.
     */
    public GroupFragment() {
    }

    /**
     * Stores the column count under "column-count" in the arguments bundle; onCreateView reads
     * only "create_group_code" from the arguments.
     */
    public static GroupFragment newInstance(int columnCount) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Rebuilds the ordered list from the database and passes it to the current adapter; does
     * nothing before onCreateView has filled the static fields.
     */
    public void updateList() {
        if (mGroupList != null && mAdapter != null) {
            mGroupList = arrangeGroupList(groupDataOperation.getAllGroups());
            mAdapter.updateMethod(mGroupList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivity result");
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful result from the group chat screen (request code 2). That
        // result must carry the channel name and the PubNub client, so the client can be stopped
        // and unsubscribed from that single channel.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                String channel = data.getStringExtra("channel");
                PubNub pubnub = data.getParcelableExtra("pubnub");
                pubnub.stop();
                pubnub.unsubscribe().channels(Arrays.asList(channel)).
                        execute();
            }
        }

        // Forwards every result, whatever its code, to the Facebook callback manager once
        // facebookShare has created it, so a login started from the like dialog can complete.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_group_list, container, false);

        mRecyclerView = view.findViewById(R.id.recyclerview);
        // Set the adapter
        mGroupList = new ArrayList<>();
        groupDataOperation = new GroupDataOperation();
        frameLayout = view.findViewById(R.id.container);
        expandedImageView = (ImageView) view.findViewById(R.id.expanded_image);
        // arrangeGroupList reads through groupDataOperation, so the helper must be created before
        // this call.
        mGroupList = arrangeGroupList(groupDataOperation.getAllGroups());
        mAdapter = new GroupListAdapter(getContext(), mGroupList, imageClickListener);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setAdapter(mAdapter);
        // The platform's short animation time in milliseconds; it is only stored here.
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // The swipe handler attaches to mRecyclerView and reads mAdapter, so it is set up after
        // both exist.
        initSwipe();

        // When the caller passes the code of a newly created group, that group's chat opens at
        // once. The comparison ignores case, and only the first match in the arranged list is
        // opened. A group that arrangeGroupList dropped cannot match.
        if (getArguments() != null && getArguments().containsKey("create_group_code")) {
            createdGroupCode = getArguments().getString("create_group_code");
            if (!TextUtils.isNullOrEmpty(createdGroupCode)) {
                for (Groups groups : mGroupList) {
                    if (groups.getGr_code().equalsIgnoreCase(createdGroupCode)) {
                        Log.e("Time :", groups.gr_created_at);
                        imageClickListener.inGroupChatClicked(groups);
                        break;
                    }
                }
            }
        }

        return view;
    }

    /**
     * Builds the displayed list in six passes over the same data, each adding the groups in one
     * state. The resulting order is: active with admin flag "1", active with flag "0", shut down,
     * logged out, expired, expired and shut down. Database order is kept within each pass. Every
     * pass requires gr_status 0 and a user record, and no two conditions overlap, so a group
     * appears at most once. Groups that fit no pass, such as ones both shut down and logged out,
     * are left out.
     */
    private ArrayList<Groups> arrangeGroupList(ArrayList<Groups> data) {
        ArrayList<Groups> arrayList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            UserDataObj userDataObj = groupDataOperation.getUserInformation(data.get(i).getGr_id());
            Calendar calendar = Calendar.getInstance();
            long presentTime = calendar.getTimeInMillis();
            // Parses the creation time with the pattern yyyy-MM-dd HH:mm:ss so it can be compared
            // with the current clock time.
            long groupcreatedTime = DateConversion.getTimeFromString(data.get(i).getGr_created_at(), "yyyy-MM-dd HH:mm:ss");
            long diff = presentTime - groupcreatedTime;
            // Whole hours since creation, truncated. At 23 h 59 min, diff is 86,340,000 ms /
            // 3,600,000 = 23, so the group is still active. At exactly 24 h the result is 24,
            // which moves the group into the expired passes. A creation time in the future gives
            // negative hours, which count as under 24.
            int hours = (int) (diff / (1000 * 60 * 60));
            // Active groups where the user is admin: not shut down, user not logged out, admin
            // flag "1", and under 24 hours old.
            if (userDataObj != null && data.get(i).getGr_status() == 0 && data.get(i).getGr_shutdown() == 0 && userDataObj.getGu_logout() == 0 && userDataObj.getGu_admin().equalsIgnoreCase("1") && hours < 24) {
                arrayList.add(data.get(i));
            }
        }

        for (int i = 0; i < data.size(); i++) {
            UserDataObj userDataObj = groupDataOperation.getUserInformation(data.get(i).getGr_id());
            Calendar calendar = Calendar.getInstance();
            long presentTime = calendar.getTimeInMillis();
            long groupcreatedTime = DateConversion.getTimeFromString(data.get(i).getGr_created_at(), "yyyy-MM-dd HH:mm:ss");
            long diff = presentTime - groupcreatedTime;
            int hours = (int) (diff / (1000 * 60 * 60));
            // Same as the first pass but for admin flag "0"; an active group whose flag has any
            // other value lands in neither pass.
            if (userDataObj != null && data.get(i).getGr_status() == 0 && data.get(i).getGr_shutdown() == 0 && userDataObj.getGu_logout() == 0 && userDataObj.getGu_admin().equalsIgnoreCase("0") && hours < 24) {
                arrayList.add(data.get(i));
            }
        }


        for (int i = 0; i < data.size(); i++) {
            UserDataObj userDataObj = groupDataOperation.getUserInformation(data.get(i).getGr_id());
            Calendar calendar = Calendar.getInstance();
            long presentTime = calendar.getTimeInMillis();
            long groupcreatedTime = DateConversion.getTimeFromString(data.get(i).getGr_created_at(), "yyyy-MM-dd HH:mm:ss");
            long diff = presentTime - groupcreatedTime;
            int hours = (int) (diff / (1000 * 60 * 60));
            // Shut-down groups under 24 hours old where the user has not logged out; the admin
            // flag is not checked.
            if (userDataObj != null && data.get(i).getGr_status() == 0 && data.get(i).getGr_shutdown() == 1 && userDataObj.getGu_logout() == 0 && hours < 24) {
                arrayList.add(data.get(i));
            }
        }


        for (int i = 0; i < data.size(); i++) {
            UserDataObj userDataObj = groupDataOperation.getUserInformation(data.get(i).getGr_id());
            Calendar calendar = Calendar.getInstance();
            long presentTime = calendar.getTimeInMillis();
            long groupcreatedTime = DateConversion.getTimeFromString(data.get(i).getGr_created_at(), "yyyy-MM-dd HH:mm:ss");
            long diff = presentTime - groupcreatedTime;
            int hours = (int) (diff / (1000 * 60 * 60));
            // Logged-out groups under 24 hours old that are not shut down. After 24 hours such a
            // group matches no pass and is dropped.
            if (userDataObj != null && data.get(i).getGr_status() == 0 && data.get(i).getGr_shutdown() == 0 && userDataObj.getGu_logout() == 1 && hours < 24) {
                arrayList.add(data.get(i));
            }
        }

        for (int i = 0; i < data.size(); i++) {
            UserDataObj userDataObj = groupDataOperation.getUserInformation(data.get(i).getGr_id());
            Calendar calendar = Calendar.getInstance();
            long presentTime = calendar.getTimeInMillis();
            long groupcreatedTime = DateConversion.getTimeFromString(data.get(i).getGr_created_at(), "yyyy-MM-dd HH:mm:ss");
            long diff = presentTime - groupcreatedTime;
            int hours = (int) (diff / (1000 * 60 * 60));
            // Groups 24 hours or older that are neither shut down nor logged out. They stay
            // listed, but are marked expired on the same Groups object that is added to the
            // result.
            if (userDataObj != null && data.get(i).getGr_status() == 0 && data.get(i).getGr_shutdown() == 0 && userDataObj.getGu_logout() == 0 && hours >= 24) {
                arrayList.add(data.get(i));
                data.get(i).setGroup_expire_status(1);
            }
        }

        for (int i = 0; i < data.size(); i++) {
            UserDataObj userDataObj = groupDataOperation.getUserInformation(data.get(i).getGr_id());
            Calendar calendar = Calendar.getInstance();
            long presentTime = calendar.getTimeInMillis();
            long groupcreatedTime = DateConversion.getTimeFromString(data.get(i).getGr_created_at(), "yyyy-MM-dd HH:mm:ss");
            long diff = presentTime - groupcreatedTime;
            int hours = (int) (diff / (1000 * 60 * 60));
            // Groups 24 hours or older that are shut down and not logged out; the returned object
            // is marked expired and its shutdown flag is set.
            if (userDataObj != null && data.get(i).getGr_status() == 0 && data.get(i).getGr_shutdown() == 1 && userDataObj.getGu_logout() == 0 && hours >= 24) {
                arrayList.add(data.get(i));
                data.get(i).setGroup_expire_status(1);
                data.get(i).setGr_shutdown(1);
            }
        }

        return arrayList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "process Synching from GroupFragment");

        // The host is kept only if it extends BaseActivity. processUnSynchedPosts is called on
        // every attach to such a host.
        callback = BaseActivity.class.isAssignableFrom(context.getClass()) ?
                (BaseActivity) context : null;
        if (callback != null) callback.processUnSynchedPosts();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left.
        callback = null;
    }

    /**
     * Rebuilds the list and installs a new adapter on every resume, so the static mAdapter points
     * at the adapter actually on screen and updateList updates that one. The swipe handler reads
     * mAdapter on each swipe, so it follows the new adapter. On first display this runs after
     * onCreateView, so the list is arranged twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        mGroupList = arrangeGroupList(groupDataOperation.getAllGroups());
        mAdapter = new GroupListAdapter(getContext(), mGroupList, imageClickListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    private void initSwipe() {
        // Swipes in either direction ask to leave the group; moving rows by dragging is disabled.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Position, group id and user id are captured before the dialog appears, because
                // the button and task callbacks read them later.
                shutDownPosition = viewHolder.getAdapterPosition();
                alertDialog = new AlertDialog.Builder(getActivity());

                groupID = mAdapter.getIds(shutDownPosition);
                final UserDataObj userDataObj = groupDataOperation.getUserInformation(groupID);
                groupUserId = userDataObj.getGu_id();
                // The admin flag picks both the message and the action: "1" shuts down the whole
                // group, and any other value logs only this user out.
                if (userDataObj.getGu_admin().equalsIgnoreCase("1")) {
                    alertDialog.setMessage("The entire group will shut down, are you sure you want to proceed?");
                } else {
                    alertDialog.setMessage("You cannot rejoin the group once logout and the group will be deleted after 24 hours period, do you want to proceed?");
                }
                // Not cancelable, so the row stays swiped until Ok or Cancel is pressed. Ok does
                // not reset the row here; the list is rebuilt when logoutCallBack calls
                // updateList.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (userDataObj.getGu_admin().equalsIgnoreCase("1")) {
                            // The arguments are the group id, the user id and the action word; the
                            // reply goes to logoutCallBack.
                            new LogoutGroupAsynctask(getActivity(), logoutCallBack).execute(groupID, groupUserId, "shutdown");
                        } else {
                            new LogoutGroupAsynctask(getActivity(), logoutCallBack).execute(groupID, groupUserId, "logout");
                        }
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Redrawing every row brings the swiped row back into place.
                        mAdapter.notifyDataSetChanged();
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints only during a swipe; in every other state only the default drawing below
                // runs.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // The icon is a square one third of the row height, inset by one third from
                    // the edge. For a 90 px row it is 30 px wide, with 30 px above, below and
                    // toward the row's edge.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // A positive dX is a right swipe, so the red area grows from the left edge; a
                    // negative dX grows it from the right edge.
                    if (dX > 0) {
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        // icon
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                        // A null source rectangle draws the whole bitmap, scaled into icon_dest.
                        Rect srcRect = null;
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(bitmap, srcRect, icon_dest, p);
                    } else {
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        // icon
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                        Rect srcRect = null;
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(bitmap, srcRect, icon_dest, p);
                    }
                }
                // The default call comes after the background so that the moving row is drawn on
                // top of it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Shows the image full screen in a dialog with a close button. Picasso first tries only the
     * cached copy; on failure with a non-empty URL, it loads again with network access allowed.
     */
    private void zoomImage(final String PhotoUrl) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.layout_full_image_with_close);
        final TouchImageView bmImage = (TouchImageView) dialog.findViewById(R.id.img_receipt);
        final ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        Picasso.get().load(PhotoUrl).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile_image).into(bmImage, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                if (!TextUtils.isNullOrEmpty(PhotoUrl)) {
                    // The second load has no callback, so the progress bar is hidden before that
                    // load starts.
                    progressBar.setVisibility(View.GONE);
                    Picasso.get().load(PhotoUrl).placeholder(R.drawable.profile_image).into(bmImage);
                }
            }
        });
        ImageView dismiss = (ImageView) dialog.findViewById(R.id.btn_dissmiss);
        dialog.setCancelable(true);
        dialog.show();
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Clicks routed to the fragment itself are ignored.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Opens a transparent dialog with no title that offers a Facebook login and a like button.
     * Creating callbackManager here is what lets onActivityResult hand the login result back to
     * LoginManager.
     */
    private void facebookShare() {
        View root_view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_facebook_like_button, null);
        final AlertDialog fbShareDialog = new AlertDialog.Builder(getActivity()).create();
        fbShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fbShareDialog.setView(root_view);
        fbShareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fbShareDialog.show();
        fbShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        layoutLogin = root_view.findViewById(R.id.layoutlogin);
        layoutLike = root_view.findViewById(R.id.layoutlike);
        final FBLikeView fbLikeView = root_view.findViewById(R.id.fbLikeView);
        final LikeView nativeFbLike = root_view.findViewById(R.id.nativeFbLike);
        final LikeView likeView = fbLikeView.getLikeView();

        callbackManager = CallbackManager.Factory.create();
        // After a successful login, the like view is pointed at the page URL. On an authorization
        // error while a token is still held, the session is logged out.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                likeView.setObjectIdAndType(("https://www.facebook.com/SampleCommunity-100000000000001/?modal=admin_todo_tour"), LikeView.ObjectType.OPEN_GRAPH);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                if (error instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }

        });
        layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection, the dialog is closed and a network alert is shown instead of
                // starting the login.
                if (!BDevice.isInternetConnected(getActivity())) {
                    fbShareDialog.dismiss();
                    AlertUtils.showNetworkAlert(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Requests only the public_profile read permission.
                    LoginManager.getInstance().logInWithReadPermissions(
                            getActivity(),
                            Arrays.asList("public_profile"));
                }
            }
        });
        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same connection check as the login button; when online, it points the like view
                // at the page URL.
                if (!BDevice.isInternetConnected(getActivity())) {
                    fbShareDialog.dismiss();
                    AlertUtils.showNetworkAlert(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    fbLikeView.getLikeView().setObjectIdAndType(("https://www.facebook.com/SampleCommunity-100000000000001/?modal=admin_todo_tour"), LikeView.ObjectType.OPEN_GRAPH);
                }
            }
        });


    }

    /**
     * Shows either the login option or the like option depending on the session. Relies on
     * facebookShare having run first, because that method sets layoutLogin and layoutLike.
     */
    private void refreshButtonsState() {

        if (!isLoggedIn()) {
            layoutLogin.setVisibility(View.VISIBLE);
            layoutLike.setVisibility(View.GONE);
        } else {
            layoutLogin.setVisibility(View.GONE);
            layoutLike.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged in means the SDK holds a current access token; nothing else about the token is
     * checked.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

}
