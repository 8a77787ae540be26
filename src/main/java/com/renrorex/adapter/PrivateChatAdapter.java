package com.renrorex.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.renrorex.R;
import com.renrorex.Utils.AlertUtils;
import com.renrorex.Utils.BDevice;
import com.renrorex.Utils.DateUtils;
import com.renrorex.Utils.TextUtils;
import com.renrorex.activities.PrivateChatActivity;
import com.renrorex.activities.VideoActivity;
import com.renrorex.constants.AppConstants;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.listeners.AdapterUpdateListener;
import com.renrorex.listeners.DeleteListener;
import com.renrorex.objects.MessageModel;
import com.renrorex.viewholder.AudioMessageInHolder;
import com.renrorex.viewholder.AudioMessageOutHolderOut;
import com.renrorex.viewholder.ImageVideoMessageInHolder;
import com.renrorex.viewholder.ImageVideoMessageOutHolder;
import com.renrorex.viewholder.TextMessageInHolder;
import com.renrorex.viewholder.TextMessageOutHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PrivateChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = "PrivateChatAdapter";
    Context context;
    List<MessageModel> list;
    /**
     * Single instances are kept so that removeCallbacks can cancel exactly the runnable that was
     * posted on a seek bar; a new instance per post could not be removed later.
     */
    public SeekBarOutUpdater seekBarOutUpdater;
    public SeekBarInUpdater seekBarInUpdater;
    /**
     * Local view type codes checked in the switches beside the AppConstants types: 0 selects an
     * incoming text row and 1 an incoming image row.
     */
    static final int LOAD_IMG_MSG_IN = 1;
    static final int LOAD_TXT_MSG_OUT = 2;
    static final int LOAD_IMG_MSG_OUT = 4;
    static final int LOAD_TXT_MSG_IN = 0;
    /**
     * Shared by every audio row. It is null before the first play and after a track completes, and
     * a fresh instance replaces it each time a different row starts playing.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Holders that currently show the shared player's state, read by the 100 ms runnables. They
     * keep their value after playback ends, so releaseMediaPlayer can still reset their views.
     */
    private AudioMessageOutHolderOut playingOutHolder;
    private AudioMessageInHolder playingInHolder;
    /**
     * Adapter position of the row that owns mediaPlayer, or -1 when nothing is playing. Binds
     * compare a row's position with it to decide whether to draw that row as playing or idle.
     */
    public int currentPlayingPosition;
    ImageClick imageCLickListner;
    ChatDataOperation chatDataOperation;
    PrivateChatActivity privateChatActivity;
    PrivateChatAdapter privateChatAdapter;
    /**
     * Told the local path, sender name and time once a download has finished and its record has
     * been rewritten.
     */
    private AdapterUpdateListener adapterUpdateListener;

    /**
     * The context is cast to both ImageClick and DeleteListener, so a context that lacks either
     * interface throws ClassCastException here. datamodels is kept by reference: every add and
     * remove below changes the caller's list as well.
     */
    public PrivateChatAdapter(Context context, PrivateChatActivity privateChatActivity, List<MessageModel> datamodels, AdapterUpdateListener adapterUpdateListener) {
        this.context = context;
        privateChatAdapter = this;
        imageCLickListner = (ImageClick) context;
        this.privateChatActivity = privateChatActivity;
        deleteListener = (DeleteListener) context;
        seekBarOutUpdater = new SeekBarOutUpdater();
        seekBarInUpdater = new SeekBarInUpdater();
        this.adapterUpdateListener = adapterUpdateListener;
        this.list = datamodels;
        currentPlayingPosition = -1;
    }

    /**
     * Swaps in a whole new list and redraws every row; positions held by running players or tasks
     * may no longer match it.
     */
    public void addItems(List<MessageModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * The message's type field is used directly as the view type, so it must equal one of the
     * codes handled in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder viewHolderObj;
        // Image and video messages share one layout and holder class per direction; the bind step
        // sets what differs, such as the type icon and the click action.
        switch (viewType) {
            case LOAD_TXT_MSG_IN:
                View v = inflater.inflate(R.layout.layout_text_msg_in, parent, false);
                viewHolderObj = new TextMessageInHolder(v);
                break;
            case LOAD_IMG_MSG_IN:
                View a = inflater.inflate(R.layout.layout_image_video_in, parent, false);
                viewHolderObj = new ImageVideoMessageInHolder(a);

                break;
            case AppConstants.TYPE_MESSAGE_IN_VIDEO:
                View ff = inflater.inflate(R.layout.layout_image_video_in, parent, false);
                viewHolderObj = new ImageVideoMessageInHolder(ff);

                break;
            case AppConstants.TYPE_MESSAGE_IN_AUDIO:
                View r = inflater.inflate(R.layout.layout_audio_in, parent, false);
                viewHolderObj = new AudioMessageInHolder(r);

                break;
            case AppConstants.TYPE_MESSAGE_OUT_TEXT:
                View c = inflater.inflate(R.layout.layout_text_msg_out, parent, false);
                viewHolderObj = new TextMessageOutHolder(c);

                break;
            case AppConstants.TYPE_MESSAGE_OUT_IMAGE:
                View d = inflater.inflate(R.layout.layout_image_video_out, parent, false);
                viewHolderObj = new ImageVideoMessageOutHolder(d);

                break;
            case AppConstants.TYPE_MESSAGE_OUT_VIDEO:
                View e = inflater.inflate(R.layout.layout_image_video_out, parent, false);
                viewHolderObj = new ImageVideoMessageOutHolder(e);

                break;
            case AppConstants.TYPE_MESSAGE_OUT_AUDIO:
                View t = inflater.inflate(R.layout.layout_audio_out, parent, false);
                viewHolderObj = new AudioMessageOutHolderOut(t);
                break;

            // Types outside the eight cases above produce no holder, so the list may only carry
            // messages of those types.
            default:
                viewHolderObj = null;
                break;
        }
        return viewHolderObj;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the one getItemViewType returned when it was created, so each
        // cast below matches the class built for that type in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case LOAD_TXT_MSG_IN:
                TextMessageInHolder textMessageInHolder = (TextMessageInHolder) holder;
                textMessageInCall(textMessageInHolder, position);
                break;
            case LOAD_IMG_MSG_IN:
                ImageVideoMessageInHolder imageMessageInHolder = (ImageVideoMessageInHolder) holder;
                imageMessageInHolderCall(imageMessageInHolder, position, list, privateChatActivity, context, privateChatActivity.gr_id, imageCLickListner);

                break;
            case AppConstants.TYPE_MESSAGE_IN_VIDEO:
                ImageVideoMessageInHolder videoMessageInHolder = (ImageVideoMessageInHolder) holder;
                videoMessageInHolderCall(videoMessageInHolder, position, list, privateChatActivity, context, privateChatActivity.gr_id, imageCLickListner);

                break;
            case AppConstants.TYPE_MESSAGE_IN_AUDIO:
                AudioMessageInHolder audioMessageInHolder = (AudioMessageInHolder) holder;
                audioMessageInHolderCall(audioMessageInHolder, position, list, privateChatActivity, context, privateChatActivity.gr_id, imageCLickListner);

                break;
            case AppConstants.TYPE_MESSAGE_OUT_TEXT:
                TextMessageOutHolder textMessageOutHolder = (TextMessageOutHolder) holder;
                textMessageOutCall(textMessageOutHolder, position);
                break;
            case AppConstants.TYPE_MESSAGE_OUT_IMAGE:
                ImageVideoMessageOutHolder imageMessageOutHolder = (ImageVideoMessageOutHolder) holder;
                imageMessageOutHolderCall(imageMessageOutHolder, position, list, privateChatActivity, context, privateChatActivity.gr_id);
                break;
            case AppConstants.TYPE_MESSAGE_OUT_VIDEO:
                ImageVideoMessageOutHolder videoMessageOutHolder = (ImageVideoMessageOutHolder) holder;
                videoMessageOutHolderCall(videoMessageOutHolder, position, list, privateChatActivity, context, privateChatActivity.gr_id);

                break;
            case AppConstants.TYPE_MESSAGE_OUT_AUDIO:
                final AudioMessageOutHolderOut audioMessageOutHolder = (AudioMessageOutHolderOut) holder;
                audioMessageOutHolderCall(audioMessageOutHolder, position, list, privateChatActivity, context, privateChatActivity.gr_id);


                break;
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Name, text and time are filled before the null-name check, so a message with no sender name
     * still shows its text but skips the avatar lookup.
     */
    public void textMessageInCall(TextMessageInHolder textMessageInHolder, int position) {
        final MessageModel data = list.get(position);
        textMessageInHolder.tv_title.setText(data.getName());
        textMessageInHolder.tv_message.setText(data.getText());
        textMessageInHolder.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
        if (data.getName() == null) {
            return;
        }

        GroupDataOperation groupDataOperation = new GroupDataOperation();
        // Looks up the sender's avatar by name within the current group; trim() is applied
        // straight to the result, so the lookup has to return a non-null string here.
        String photoUrl = groupDataOperation.getUserPhotoUrl(data.getName(), privateChatActivity.gr_id).trim();

        if (!TextUtils.isNullOrEmpty(photoUrl)) {
            setImage(textMessageInHolder.img_photo, photoUrl, context);
        }
        textMessageInHolder.img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void imageMessageInHolderCall(final ImageVideoMessageInHolder hol, int position, final List<MessageModel> list, final PrivateChatActivity privateChatActivity, Context context, String group_id, ImageClick imageClick) {
        final MessageModel data = list.get(position);
        GroupDataOperation groupDataOperation = new GroupDataOperation();
        final String photoUrl = groupDataOperation.getUserPhotoUrl(data.getName(), privateChatActivity.gr_id);
        setImage(hol.ic_profile, photoUrl, context);

        String final_url = "";
        String local_url = data.getText();
        if (data.getText().contains(".jpg")||data.getText().contains(".png")) {

            if (!data.getText().contains("file://")) {
                final_url = context.getString(R.string.server_url) + "images/" + data.getText();
            } else {
                final_url = local_url;
            }

        }
        if (data.getText().contains("file://")) {
            hol.tv_title.setText(data.getName());
            hol.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
            setImageforInHolder(hol.img_chat, final_url, context,hol.progressBar);
            hol.imageView_type.setImageResource(R.drawable.ic_camera);
            hol.progressBar.setVisibility(View.GONE);
            hol.imgChatDummy.setVisibility(View.GONE);
        } else {
            hol.progressBar.setVisibility(View.VISIBLE);
            hol.imgChatDummy.setVisibility(View.VISIBLE);
            Log.e(TAG, " data.getText() = " + data.getText());
            // Spaces are percent-encoded for the request only. "my pic.jpg" is fetched as
            // "my%20pic.jpg", while the raw text is still passed as the name to save under.
            if (final_url.contains(" ")) {
                final_url = final_url.replaceAll(" ", "%20");
            }
            // The second argument is the raw message text, which doInBackground uses as the file
            // name inside the CHATAPP folder.
            new DownloadVideo(hol.itemView, data,group_id,context).execute(final_url, data.getText());
        }
        hol.ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCLickListner.onImageClick(v, photoUrl);
            }
        });

        // Copied into a final local so the anonymous click listener can capture it.
        final String final_local_url1 = final_url;
        hol.img_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Error....", final_local_url1);
                // Only image URLs open the zoom dialog; an empty final_url makes the tap do
                // nothing.
                if (final_local_url1.contains(".jpg")||final_local_url1.contains(".png")) {
                    zoomImage(final_local_url1,context);
                }

            }
        });

    }

    private void videoMessageInHolderCall(final ImageVideoMessageInHolder holder, int position, List<MessageModel> list, PrivateChatActivity privateChatActivity, Context context, String group_id, ImageClick imageClick) {
        final MessageModel data = list.get(position);
        GroupDataOperation groupDataOperation = new GroupDataOperation();
        holder.imageView_type.setImageResource(R.drawable.ic_video);
        final String photoUrl = groupDataOperation.getUserPhotoUrl(data.getName(), privateChatActivity.gr_id);
        setImage(holder.ic_profile, photoUrl, context);
        Log.e("PrivateChatAdapter", "=filename=" + data.getText());
        String final_url = "";
        final String local_url = data.getText();
        // A local path leaves final_url empty here; the local case uses path itself further down.
        if (data.getText().contains(".mp4")) {

            if (!data.getText().contains("file://")) {

                final_url = context.getString(R.string.server_url) + "videos/" + data.getText();
            } else {
                final_url = "";

            }

        } else {
            final_url = "";
        }
        holder.tv_title.setText(data.getName());
        holder.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
        final String path = data.getText();
        Log.e("PrivateChatAdapter", "=data.getText()=" + data.getText());
        String click_url = final_url;
        if (path.contains("file://")) {
            Log.e("PrivateChatAdapter", "==file://=filename=" + path);
            if (path.contains(".mp4")) {
                // The thumbnail is decoded from the local file, and the spinner and placeholder
                // are hidden right away rather than waiting for Glide.
                getVideoThumbForInHolder(holder.img_chat, local_url, context,holder.progressBar);
                holder.progressBar.setVisibility(View.GONE);
                holder.imgChatDummy.setVisibility(View.GONE);
                holder.imageView_type.setImageResource(R.drawable.ic_video);
            }
            click_url = path;

        } else {
            Log.e("PrivateChatAdapter", "==download://=filename=" + data.getText() + "===" + final_url);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imgChatDummy.setVisibility(View.VISIBLE);
            String final_url1 = final_url;
            if (final_url.contains(" ")) {
                final_url1 = final_url.replaceAll(" ", "%20");
            }

            // Spaces are encoded in the copy used for the request, so "a b.mp4" is fetched as
            // "a%20b.mp4" but saved under "a b.mp4".
            new DownloadVideo(holder.itemView,data,group_id,context).execute(final_url1, data.getText());

        }
        holder.ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCLickListner.onImageClick(v, photoUrl);
            }
        });

        // Passed to VideoActivity as the "finalUri" extra; FLAG_ACTIVITY_NEW_TASK allows the start
        // even when context is not itself an activity.
        final String final_local_url1 = click_url;
        holder.img_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Error....", final_local_url1);
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("finalUri", final_local_url1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }

    /**
     * For a local .mp3, the row is drawn as playing or idle depending on currentPlayingPosition,
     * and its length is read with MediaMetadataRetriever. A remote name is downloaded from
     * server_url + "audio/" + name. The play button plays the local path, or the server URL while
     * the file is still remote.
     */
    private void audioMessageInHolderCall(final AudioMessageInHolder audInHolder, int position, List<MessageModel> list, PrivateChatActivity privateChatActivity, Context context, String group_id, ImageClick imageClick) {
        final MessageModel data = list.get(position);
        GroupDataOperation groupDataOperation = new GroupDataOperation();
        final String photoUrl = groupDataOperation.getUserPhotoUrl(data.getName(), privateChatActivity.gr_id);
        setImage(audInHolder.ic_profile, photoUrl, context);
        String final_url = "";
        if (data.getText().contains(".mp3")) {

            if (!data.getText().contains("file://")) {

                final_url = context.getString(R.string.server_url) + "audio/" + data.getText();
            } else {
                final_url = "";
            }

        } else {
            final_url = "";
        }
        String path = data.getText();
        String play_url = final_url;
        if (path.contains("file://")) {
            if (path.contains(".mp3")) {
                int file_size = path.length() / 1024;
                // Holders are recycled, so each bind either reattaches this row as the playing one
                // or resets it to idle. Without this a reused holder could keep another row's
                // progress.
                if (position == currentPlayingPosition) {
                    playingInHolder = audInHolder;
                    updatePlayingInView();
                } else {
                    updateNonPlayingView(audInHolder);
                }

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

                //use one of overloaded setDataSource() functions to set your data source
                try {
                    // A source that cannot be read is only logged; extractMetadata then gives no
                    // duration and the fallback below applies.
                    metaRetriever.setDataSource(context, Uri.parse(data.getText()));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration falls back to "0", so the label shows a zero timer instead of
                // parseInt failing on null.
                if (time == null) {
                    time = "0";
                }

                // The duration is in milliseconds: 83000 becomes "01:23" through the shared timer
                // formatter.
                int duration = Integer.parseInt(time);
                audInHolder.mTotalTime.setText(String.valueOf(DateUtils.milliSecondsToTimer(duration)));
                audInHolder.mRunTime.setText("00:00");
                audInHolder.progressBar.setVisibility(View.GONE);
                audInHolder.tv_title.setText(data.getName());
                audInHolder.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));


            }
            play_url = path;

        } else {
            new DownloadVideo(audInHolder.itemView,data,group_id,context).execute(final_url, data.getText());

        }
        audInHolder.ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCLickListner.onImageClick(v, photoUrl);
            }
        });
        // Only touches from the user move the shared player; progress set by the updater runnables
        // arrives with fromUser false and is ignored.
        audInHolder.mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    mediaPlayer.seekTo(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final String final_local_url1 = play_url;

        audInHolder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the running-time ticker on this row's label. The ticker stops
                // rescheduling itself as soon as the player is not playing.
                audInHolder.mRunTime.post(mUpdateInTime);


                // The same row as the current player just toggles pause and resume on the existing
                // MediaPlayer.
                if (audInHolder.getAdapterPosition() == currentPlayingPosition) {
                    // toggle between play/pause of audio
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }

                } else {

                    // A different row resets whichever incoming or outgoing row was shown as
                    // playing, releases the old player, then builds and starts a new one for this
                    // row's URL.
                    currentPlayingPosition = audInHolder.getAdapterPosition();

                    if (mediaPlayer != null) {
                        if (playingInHolder != null) {
                            updateNonPlayingView(playingInHolder);
                        }
                        if (playingOutHolder != null) {
                            updateNonPlayingView(playingOutHolder);
                        }
                        mediaPlayer.release();
                    }
                    playingInHolder = audInHolder;
                    startMediaPlayer(final_local_url1, playingInHolder, null);
                }
                // Redraws the button and seek bar from the player's new state, which also starts
                // or stops the seek bar updater.
                updatePlayingInView();

            }
        });
    }


    /**
     * Shows a clock while the message is flagged offline and a tick otherwise;
     * updateOfflineMessageStatus clears the flag and rebinds the row.
     */
    public void textMessageOutCall(final TextMessageOutHolder textMessageOutHolder, int position) {
        final MessageModel data = list.get(position);


        if (data.isOfflineData()) {
            textMessageOutHolder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.clock));

        } else {
            textMessageOutHolder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_tick));

        }
        textMessageOutHolder.tv_title_out.setText(data.getText());
        textMessageOutHolder.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));

        // A long press asks for confirmation, then passes the message's name, time, unique id and
        // the group fields to deleteListener. Returning false reports the long press as not
        // consumed.
        textMessageOutHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Log.e(TAG, "=============no" + "======v======data=" + textMessageOutHolder.getAdapterPosition());

                AlertUtils.showAlert(context, context.getString(R.string.delete_title), context.getString(R.string.delete_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Log.e(TAG, "=============no" + "============data=" + textMessageOutHolder.getAdapterPosition());
                                // Casts context to PrivateChatActivity, so this row needs the
                                // adapter's context to be that activity. The position is read when
                                // the dialog is confirmed, so it reflects any earlier removals.
                                deleteListener.delete(data.getName(), data.getTime(), ((PrivateChatActivity) context).gr_id, ((PrivateChatActivity) context).gr_code, ((PrivateChatActivity) context).gu_id, ((PrivateChatActivity) context).gr_name, textMessageOutHolder.getAdapterPosition(), data.getUniqueMessageId());
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);


                return false;
            }
        });
    }

    /**
     * Taken from the constructor's context; receives every delete confirmed on an outgoing row.
     */
    DeleteListener deleteListener;

    /**
     * Outgoing images are loaded straight from the message text through setImage, and only .jpg or
     * .png text fills the type icon, picture and time. A tap opens the zoom dialog and a long
     * press offers deletion.
     */
    private void imageMessageOutHolderCall(final ImageVideoMessageOutHolder imgMsgOutHolder, int position, final List<MessageModel> list, final PrivateChatActivity privateChatActivity, final Context context, String group_id) {
        final MessageModel data = list.get(position);

        // With no context nothing can be drawn, so the row is left as it is.
        if (context == null)
            return;
        if (data.isOfflineData()) {
            imgMsgOutHolder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));

        } else {
            imgMsgOutHolder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));

        }
        if (data.getText().contains(".jpg")||data.getText().contains(".png")) {
            imgMsgOutHolder.img_type.setVisibility(View.VISIBLE);
            imgMsgOutHolder.img_type.setImageResource(R.drawable.ic_camera);
            imgMsgOutHolder.img_chat_out.setVisibility(View.VISIBLE);
            setImage(imgMsgOutHolder.img_chat_out, data.getText(), context);

            imgMsgOutHolder.tv_time.setText(DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));

        }
        imgMsgOutHolder.img_chat_out.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                AlertUtils.showAlert(context, context.getString(R.string.delete_title), context.getString(R.string.delete_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                deleteListener.delete(data.getName(), data.getTime(), privateChatActivity.gr_id, privateChatActivity.gr_code, privateChatActivity.gu_id, privateChatActivity.gr_name, imgMsgOutHolder.getAdapterPosition(), data.getUniqueMessageId());
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);

                return false;
            }
        });


        imgMsgOutHolder.img_chat_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getText().contains(".jpg") || data.getText().contains(".png")) {
                    zoomImage(data.getText(), context);
                    return;
                }

            }
        });


    }

    /**
     * The thumbnail is loaded by Glide from the message text as a Uri. The bind checks for "mp4"
     * without a dot, while the tap handler checks for ".mp4".
     */
    private void videoMessageOutHolderCall(final ImageVideoMessageOutHolder holder, int position, final List<MessageModel> list, final PrivateChatActivity privateChatActivity, final Context context, String group_id) {
        final MessageModel data = list.get(position);

        if (data.isOfflineData()) {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));

        } else {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));

        }


        if (data.getText().contains("mp4")) {
            holder.tv_time.setText(DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
            getVideoThumb(holder.img_chat_out, data.getText(), context);
            holder.img_type.setImageResource(R.drawable.ic_video);
        }


        holder.img_chat_out.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                AlertUtils.showAlert(context, context.getString(R.string.delete_title), context.getString(R.string.delete_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                deleteListener.delete(data.getName(), data.getTime(), privateChatActivity.gr_id, privateChatActivity.gr_code, privateChatActivity.gu_id, privateChatActivity.gr_name, holder.getAdapterPosition(), data.getUniqueMessageId());
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);

                return false;
            }
        });


        // A tap on .mp4 text opens VideoActivity. Any other text goes to an ACTION_VIEW intent
        // typed "video", and a failure to find a handler is swallowed.
        holder.img_chat_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (data.getText().contains(".mp4")) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("finalUri", data.getText());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getText()));
                intent.setDataAndType(Uri.parse(data.getText()), "video");
                try {
                    context.startActivity(intent);
                } catch (Exception e) {

                }


            }
        });
    }

    /**
     * Status icon, time, playing state and duration are set only when the text names an .mp3.
     * Playback always uses the message text, which outgoing audio holds as the local path.
     */
    private void audioMessageOutHolderCall(final AudioMessageOutHolderOut audioMessageOutHolder, int position, final List<MessageModel> list, final
    PrivateChatActivity privateChatActivity, final Context context, String group_id) {
        MessageModel data = list.get(position);
        String path = data.getText();
        if (path.contains(".mp3")) {

            if (data.isOfflineData()) {
                audioMessageOutHolder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));

            } else {
                audioMessageOutHolder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));

            }

            audioMessageOutHolder.tv_time.setText(DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
            if (position == currentPlayingPosition) {
                playingOutHolder = audioMessageOutHolder;
                updatePlayingOutView();
            } else {
                updateNonPlayingView(audioMessageOutHolder);
            }

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

            //use one of overloaded setDataSource() functions to set your data source
            try {
                // Duration reading shares one try, so an unreadable file, or a null duration that
                // makes parseInt throw, only logs and leaves the total time label untouched.
                metaRetriever.setDataSource(context, Uri.parse(data.getText()));
                String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                int duration = Integer.parseInt(time);
                audioMessageOutHolder.mTotalTime.setText(String.valueOf(DateUtils.milliSecondsToTimer(duration)));

            } catch (Exception e) {
                e.printStackTrace();
            }


            audioMessageOutHolder.mRunTime.setText("00:00");
        }

        final String final_local_url1 = data.getText();

        audioMessageOutHolder.mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    mediaPlayer.seekTo(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        audioMessageOutHolder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same play and pause flow as the incoming row, but with the outgoing ticker,
                // holder and icons.
                audioMessageOutHolder.mRunTime.post(mUpdateOutTime);


                if (audioMessageOutHolder.getAdapterPosition() == currentPlayingPosition) {
                    // toggle between play/pause of audio
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }

                } else {

                    // Switching rows resets both remembered holders and releases the old player
                    // before this row becomes the owner.
                    currentPlayingPosition = audioMessageOutHolder.getAdapterPosition();

                    if (mediaPlayer != null) {
                        if (playingOutHolder != null) {
                            updateNonPlayingView(playingOutHolder);
                        }
                        if (playingInHolder != null) {
                            updateNonPlayingView(playingInHolder);
                        }
                        mediaPlayer.release();
                    }
                    playingOutHolder = audioMessageOutHolder;
                    // The outgoing holder goes in the third argument, so startMediaPlayer posts
                    // the outgoing running-time ticker.
                    startMediaPlayer(final_local_url1, null, audioMessageOutHolder);
                }
                updatePlayingOutView();
            }
        });
        audioMessageOutHolder.audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                AlertUtils.showAlert(context, context.getString(R.string.delete_title), context.getString(R.string.delete_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Reads the model at the holder's current position rather than
                                    // the one captured at bind time. An out-of-range position
                                    // throws and is only logged, and the dialog then stays open.
                                    MessageModel dataModel = list.get(audioMessageOutHolder.getAdapterPosition());
                                    deleteListener.delete(dataModel.getName(), dataModel.getTime(), privateChatActivity.gr_id, privateChatActivity.gr_code, privateChatActivity.gu_id, privateChatActivity.gr_name, audioMessageOutHolder.getAdapterPosition(), dataModel.getUniqueMessageId());

                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(TAG, "Exception in delete message : " + ex);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);

                return false;
            }
        });
    }

    /**
     * Keeps the outgoing seek bar at the player's position by reposting itself every 100 ms. It
     * stops once either the holder or the player is null, or when updateNonPlayingView removes it.
     */
    private class SeekBarOutUpdater implements Runnable {
        public void run() {
            if (playingOutHolder != null && mediaPlayer != null) {
                playingOutHolder.mMediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                playingOutHolder.mMediaSeekBar.postDelayed(this, 100);
            }
        }
    }

    /**
     * Incoming twin of SeekBarOutUpdater, driving playingInHolder's seek bar.
     */
    private class SeekBarInUpdater implements Runnable {
        public void run() {
            if (playingInHolder != null && mediaPlayer != null) {
                playingInHolder.mMediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                playingInHolder.mMediaSeekBar.postDelayed(this, 100);
            }
        }
    }

    /**
     * Stops both tickers for this row and returns it to the idle look: 00:00, progress 0, seek bar
     * disabled, play icon.
     */
    private void updateNonPlayingView(AudioMessageOutHolderOut holder) {
        Log.d("TAG", "==========updateNonPlayingView=========");
        holder.mMediaSeekBar.removeCallbacks(seekBarOutUpdater);
        holder.mRunTime.removeCallbacks(mUpdateOutTime);
        holder.mRunTime.setText("00:00");
        holder.mMediaSeekBar.setEnabled(false);
        holder.mMediaSeekBar.setProgress(0);
        holder.playPauseBtn.setImageResource(R.drawable.play);
    }

    /**
     * Needs mediaPlayer to be non-null. The seek bar max is the track length in ms, so
     * getCurrentPosition maps straight onto it: a 90000 ms track at 45000 ms puts the thumb
     * halfway.
     */
    private void updatePlayingOutView() {

        playingOutHolder.mMediaSeekBar.setMax(mediaPlayer.getDuration());
        playingOutHolder.mMediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        playingOutHolder.mMediaSeekBar.setEnabled(true);
        // Only a playing track keeps the updater posted; a paused one removes it, so the thumb
        // freezes where it is.
        if (mediaPlayer.isPlaying()) {
            playingOutHolder.mMediaSeekBar.postDelayed(seekBarOutUpdater, 100);
            playingOutHolder.playPauseBtn.setImageResource(R.drawable.pause_black);
        } else {
            playingOutHolder.mMediaSeekBar.removeCallbacks(seekBarOutUpdater);
            playingOutHolder.playPauseBtn.setImageResource(R.drawable.play);
        }
    }

    /**
     * Incoming version of the idle reset, removing the incoming runnables.
     */
    private void updateNonPlayingView(AudioMessageInHolder holder) {
        holder.mMediaSeekBar.removeCallbacks(seekBarInUpdater);
        holder.mRunTime.removeCallbacks(mUpdateInTime);
        holder.mRunTime.setText("00:00");
        holder.mMediaSeekBar.setEnabled(false);
        holder.mMediaSeekBar.setProgress(0);
        holder.playPauseBtn.setImageResource(R.drawable.play);
    }

    /**
     * Same as updatePlayingOutView for the incoming holder, using the incoming updater and pause
     * icon.
     */
    private void updatePlayingInView() {
        playingInHolder.mMediaSeekBar.setMax(this.mediaPlayer.getDuration());
        playingInHolder.mMediaSeekBar.setProgress(this.mediaPlayer.getCurrentPosition());
        playingInHolder.mMediaSeekBar.setEnabled(true);

        if (this.mediaPlayer.isPlaying()) {
            playingInHolder.mMediaSeekBar.postDelayed(seekBarInUpdater, 100);
            playingInHolder.playPauseBtn.setImageResource(R.drawable.pause);
        } else {
            playingInHolder.mMediaSeekBar.removeCallbacks(seekBarInUpdater);
            playingInHolder.playPauseBtn.setImageResource(R.drawable.play);
        }
    }

    /**
     * Builds a fresh player and prepares it synchronously on the calling thread, which blocks
     * until the source is ready. The holder arguments only choose which ticker to post; it is
     * posted on playingInHolder or playingOutHolder, which callers set just before. The post runs
     * on a later looper pass, after start.
     */
    private void startMediaPlayer(final String local_url, AudioMessageInHolder inHolder, AudioMessageOutHolderOut outHolder) {
        Log.e(TAG, "=audioResId=" + local_url);

        mediaPlayer = new MediaPlayer();
        if (inHolder != null) {
            playingInHolder.mRunTime.post(mUpdateInTime);
        }

        if (outHolder != null) {
            playingOutHolder.mRunTime.post(mUpdateOutTime);
        }
        try {
            mediaPlayer.setDataSource(local_url);
            mediaPlayer.prepare(); // might take long for buffering.
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On completion the player is released and currentPlayingPosition goes back to -1, so the
        // next tap on any row builds a new player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                releaseMediaPlayer();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Resets both remembered holders to idle, releases the player, nulls it and clears
     * currentPlayingPosition. The holder fields themselves keep their values.
     */
    private void releaseMediaPlayer() {
        if (playingOutHolder != null) {
            updateNonPlayingView(playingOutHolder);
        }
        if (playingInHolder != null) {
            updateNonPlayingView(playingInHolder);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        currentPlayingPosition = -1;
    }


    private void updateOutPlayer(final int mCurrentPosition) {
        // The position in ms is formatted by milliSecondsToTimer, so 5000 shows as "00:05".
        playingOutHolder.mRunTime.setText(String.valueOf(milliSecondsToTimer(mCurrentPosition)));
    }

    private void updateInPlayer(final int mCurrentPosition) {
        playingInHolder.mRunTime.setText(String.valueOf(milliSecondsToTimer(mCurrentPosition)));
    }


    // Refreshes the running time of the playing outgoing audio every 100 ms
    private Runnable mUpdateOutTime = new Runnable() {
        // Updates the outgoing label and reposts itself while the player is playing. A paused or
        // finished player ends the loop, and a null player returns without touching the view.
        public void run() {
            int mCurrentPosition;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mCurrentPosition = mediaPlayer.getCurrentPosition();
                    updateOutPlayer(mCurrentPosition);
                    playingOutHolder.mRunTime.postDelayed(this, 100);
                } else {

                    playingOutHolder.mRunTime.removeCallbacks(this);
                }
            }
        }
    };

    // Refreshes the running time of the playing incoming audio every 100 ms
    private Runnable mUpdateInTime = new Runnable() {
        // Incoming twin of mUpdateOutTime, writing to playingInHolder's running time label.
        public void run() {
            int mCurrentPosition;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mCurrentPosition = mediaPlayer.getCurrentPosition();
                    updateInPlayer(mCurrentPosition);
                    playingInHolder.mRunTime.postDelayed(this, 100);
                } else {

                    playingInHolder.mRunTime.removeCallbacks(this);
                }
            }
        }
    };

    /**
     * Splits the milliseconds into hours, minutes and seconds, padding one-digit values with "0".
     * For example 3725000 gives 1 h, 125000 ms left, 2 min and 5 s, so "01:02:05"; 65000 gives
     * "01:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }


        String minutesString = "";
        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }

        String hoursString = "";
        if (hours < 10) {
            hoursString = "0" + hours;
        } else {
            hoursString = " " + hours;
        }

        finalTimerString = minutesString + ":" + secondsString;

        // return timer string
        if (hours == 0) {
            // Under one hour the hours part is dropped, giving mm:ss.
            return finalTimerString;
        }

        // return timer string
        return hoursString + ":" + minutesString + ":" + secondsString;
    }

    /**
     * Implemented by the adapter's context; receives the tapped avatar view and the sender's photo
     * URL.
     */
    public interface ImageClick {
        public void onImageClick(View v, String photo);

    }

    // shows the image full screen in a zoomable dialog
    private void zoomImage(String url, Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.layout_full_image);
        final PhotoView img_receipt1 = (PhotoView) dialog.findViewById(R.id.img_receipt);
        // Glide is given the application context, so the load is tied to the application's
        // lifecycle rather than the dialog's host.
        Glide.with(context.getApplicationContext()).load(url).into(img_receipt1);
        ImageView img_dismiss = (ImageView) dialog.findViewById(R.id.btn_dissmiss);
        dialog.setCancelable(true);
        dialog.show();
        img_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * An empty URL leaves the view as it is. The literal "no_image" gets the bundled profile
     * drawable. Any other URL loads with Picasso, and with no connection NetworkPolicy.OFFLINE
     * limits the load to Picasso's cache so an avatar seen before can still appear.
     */
    private void setImage(ImageView imageView, String photoUrl, Context context) {

        if (TextUtils.isNullOrEmpty(photoUrl)) {
            return;
        }

        if (!TextUtils.isNullOrEmpty(photoUrl) && !photoUrl.equalsIgnoreCase("no_image")) {

            if (BDevice.isInternetConnected(context)) {
                Picasso.get().load(photoUrl).into(imageView);
            } else {
                Picasso.get().load(photoUrl).networkPolicy
                        (NetworkPolicy.OFFLINE).into(imageView);
            }
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_image));
            return;
        }
    }

    // image set method for inbox, tries the cache first and falls back to the network
    private void setImageforInHolder(final ImageView img_chat, final String image, final Context context, final ProgressBar progressBar) {
        if (TextUtils.isNullOrEmpty(image)) {
            return;
        }

        // The first attempt is cache-only. On a miss, onError hides the spinner and retries the
        // same URL with the default network policy.
        Picasso.get().load(image).networkPolicy
                (NetworkPolicy.OFFLINE).into(img_chat, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                if (!TextUtils.isNullOrEmpty(image)) {
                    progressBar.setVisibility(View.GONE);
                    Picasso.get().load(image).into(img_chat);
                }
            }
        });

    }

    /**
     * Glide decodes a frame from the video Uri to use as the thumbnail.
     */
    private void getVideoThumb(ImageView ic_profile, String url, Context context) {
        Glide.with(context.getApplicationContext()).load(Uri.parse(url))
                .into(ic_profile);
    }

    /**
     * The listener hides the spinner whether the thumbnail loads or fails. Both callbacks return
     * false, so Glide still handles the target as usual after them.
     */
    private void getVideoThumbForInHolder(final ImageView img_chat, String local_url, final Context context, final ProgressBar progressBar1) {
        Glide.with(context.getApplicationContext()).load(Uri.parse(local_url))
                .apply(new RequestOptions().placeholder(R.drawable.grayimage)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar1.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                img_chat.setImageDrawable(resource);
                progressBar1.setVisibility(View.GONE);
                return false;
            }
        }).into(img_chat);
    }


    /**
     * Fetches one remote attachment on a background thread. Afterwards, on the UI thread, it
     * rewrites the row and the stored record for the local copy. Both holder wrappers sit over the
     * same itemView, and the file extension decides which one is used.
     */
    private class DownloadVideo extends AsyncTask<String, String, String> {

        String name;
        String text;
        long time;
        Context context;
        String group;
        ImageVideoMessageInHolder imageMessageInHolder;
        AudioMessageInHolder audioMessageInHolder;
        MessageModel dataModel;


        /**
         * The item view is wrapped in new holder objects, and the fields copied from data are what
         * the rewritten database record uses.
         */
        public DownloadVideo(View view, MessageModel data, String group, Context context) {
            imageMessageInHolder = new ImageVideoMessageInHolder(view);
            audioMessageInHolder = new AudioMessageInHolder(view);
            text = data.getText();
            name = data.getName();
            time = data.getTime();
            dataModel = data;
            this.context = context;
            this.group = group;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... f_url) {
            try {
                // Files land in CHATAPP at the root of external storage; mkdir returns false when
                // the folder already exists, and that result is not checked.
                String rootDir = Environment.getExternalStorageDirectory()
                  + File.separator + "CHATAPP";
                File rootFile = new File(rootDir);
                rootFile.mkdir();

                File outFile = new File(rootFile, f_url[1]);
                // The canonical-path check rejects names such as "../x.jpg" that would resolve
                // outside CHATAPP, before any connection is opened.
                if (!outFile.getCanonicalPath().startsWith(rootFile.getCanonicalPath() + File.separator)) {
                    throw new IOException("File name outside download folder: " + f_url[1]);
                }

                URL url = new URL(f_url[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                FileOutputStream fos = new FileOutputStream(outFile);
                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                // Copies in 1 KB chunks until read returns -1 at end of stream; a 1024-byte buffer
                // never gets a 0 from a blocking read.
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }

                fos.close();
                is.close();
                c.disconnect();

                Log.e("PrivateChatAdapter", "=rootFile.getPath() + \"/\" + params[1];\n" + rootFile.getPath() + "/" + f_url[1]);
                return rootFile.getPath() + "/" + f_url[1];
            } catch (IOException e) {
                Log.d("Error....", e.toString());
            }

            // null stands for any I/O failure, and onPostExecute then leaves the row unchanged.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "=result= " + result);
            ChatDataOperation chatDataOperation = new ChatDataOperation();
            if (result == null) {
                return;
            }
            if (context != null && !((Activity) context).isDestroyed()) {
                String path = "file://" + result;
                chatDataOperation.deletePrivateChat(dataModel.getUniqueMessageId(), " Adapter on download");
                // The extension picks the branch: ".mp3" is handled as audio, ".mp4" as video, and
                // anything else as an image.
                if (result.contains(".mp3")) {
                    // Resets the audio row to idle first, so it starts from 00:00 with a disabled
                    // seek bar until the user plays it.
                    updateNonPlayingView(audioMessageInHolder);
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

                    //use one of overloaded setDataSource() functions to set your data source
                    try {
                        metaRetriever.setDataSource(context, Uri.parse(path));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    String time1 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (time1 == null) {
                        time1 = "0";
                    }

                    int duration = Integer.parseInt(time1);
                    audioMessageInHolder.progressBar.setVisibility(View.GONE);
                    audioMessageInHolder.mTotalTime.setText(String.valueOf(milliSecondsToTimer(duration)));
                    audioMessageInHolder.mRunTime.setText("00:00");
                    audioMessageInHolder.tv_title.setText(name);
                    audioMessageInHolder.tv_time.setText("- " + DateUtils.getTimeFromLong(time, "hh:mm a"));
                    chatDataOperation.insertPrivateChat("Private ChatMessage Adapter Audio Download ", path, name, privateChatActivity.user_name_noti, time, AppConstants.TYPE_MESSAGE_IN_AUDIO, privateChatActivity.gr_id, privateChatActivity.gu_id, dataModel.getUniqueMessageId(), 0);

                } else if (result.contains(".mp4")) {
                    imageMessageInHolder.tv_title.setText(name);
                    imageMessageInHolder.tv_time.setText("- " + DateUtils.getTimeFromLong(time, "hh:mm a"));
                    Log.e("PrivateChatAdapter", "=result=" + result);

                    // The video thumbnail is decoded from the new local file, with a grey
                    // placeholder shown while Glide works.
                    Glide.with(context.getApplicationContext()).load(Uri.parse(path))
                            .apply(new RequestOptions().placeholder(R.drawable.grayimage)).into(imageMessageInHolder.img_chat);
                    imageMessageInHolder.progressBar.setVisibility(View.GONE);
                    chatDataOperation.insertPrivateChat("Private ChatMessage Adapter Video Download", path, name, privateChatActivity.user_name_noti, time, AppConstants.TYPE_MESSAGE_IN_VIDEO, privateChatActivity.gr_id, privateChatActivity.gu_id, dataModel.getUniqueMessageId(), 0);

                } else {
                    imageMessageInHolder.tv_title.setText(name);
                    imageMessageInHolder.tv_time.setText("- " + DateUtils.getTimeFromLong(time, "hh:mm a"));
                    setImageforInHolder(imageMessageInHolder.img_chat, path, context, imageMessageInHolder.progressBar);
                    imageMessageInHolder.imageView_type.setImageResource(R.drawable.ic_camera);
                    imageMessageInHolder.imgChatDummy.setVisibility(View.GONE);
                    chatDataOperation.insertPrivateChat("Private ChatMessage Adapter Image Download", path, name, privateChatActivity.user_name_noti, time, AppConstants.TYPE_MESSAGE_IN_IMAGE, group, privateChatActivity.gu_id, dataModel.getUniqueMessageId(), 0);

                }
                // The activity gets the new path with the name and time that identify the message.
                adapterUpdateListener.updateAdapter(path, name, time);
            } else
                Log.e("Offline post", "On Destroyed");

        }
    }


    /**
     * position is a decimal index string; null or empty does nothing. notifyItemRangeChanged
     * rebinds the rows from that index on, so their listeners pick up the shifted positions; "3"
     * removes the fourth row.
     */
    public void updateDeleteMessage(String position) {
        if (TextUtils.isNullOrEmpty(position)) {
            return;
        }

        MessageModel dataModel = list.get(Integer.parseInt(position));
        list.remove(Integer.parseInt(position));
        notifyItemRemoved(Integer.parseInt(position));
        notifyItemRangeChanged(Integer.parseInt(position), list.size());
    }

    /**
     * Removes only the first message whose time equals positionTime parsed as a long; messages are
     * matched by timestamp alone, and a non-numeric string throws.
     */
    public void updateDelete(String positionTime) {
        for (int pos = 0; pos < list.size(); pos++) {
            if (list.get(pos).getTime() == Long.parseLong(positionTime)) {
                list.remove(pos);
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, list.size());
                break;
            }
        }
    }

    /**
     * Stops playback only when the player exists and is playing. The player is not released, and
     * currentPlayingPosition keeps its value.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null? mediaPlayer.isPlaying() : false) {
            mediaPlayer.stop();
        }
    }

    /**
     * Replaces the list and redraws everything, like addItems but typed to LinkedList.
     */
    public void update(LinkedList<MessageModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Ignores a message whose unique id already appears, compared case-insensitively. Otherwise it
     * inserts, re-sorts newest first and notifies at the element's final index, because the sort
     * may move it away from index.
     */
    public void add(int index, MessageModel element) {
        if (!isMessageExists(element)) {
            list.add(index, element);
            sortMessages();
            notifyItemInserted(list.indexOf(element));
        }
    }

    private boolean isMessageExists(MessageModel messageModel) {
        for (MessageModel model : list) {
            if (model.getUniqueMessageId().equalsIgnoreCase(messageModel.getUniqueMessageId()))
                return true;
        }
        return false;
    }

    /**
     * Orders by descending time: comparing rhs with lhs puts the largest timestamp at index 0, so
     * times 5, 9, 7 become 9, 7, 5.
     */
    public void sortMessages() {
        Collections.sort(list, new Comparator<MessageModel>() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(MessageModel lhs, MessageModel rhs) {
                return Long.compare(rhs.getTime(), lhs.getTime());
            }
        });
    }

    /**
     * For non-empty text that is not .mp3, an entry with the same time is replaced in place and
     * only that row is rebound; with no match the element goes to the top and everything is
     * redrawn. Empty text or .mp3 elements are inserted at index with no match check.
     */
    public void add(String content, int index, MessageModel element) {
        Log.e("SS--->", "add method " + content);

        if (element instanceof MessageModel) {
            boolean is_updated = false;
            Log.e("SS--->", "first time image or video" + element.getTime());

            if (!element.getText().equalsIgnoreCase("") && !element.getText().contains(".mp3")) {
                for (int pos = 0; pos < list.size(); pos++) {
                    if (list.get(pos) instanceof MessageModel) {
                        if (list.get(pos).getTime() == element.getTime()) {
                            is_updated = true;
                            Log.e("SS--->", "original data updated" + element.getTime());

                            list.remove(pos);
                            list.add(pos, element);
                            notifyItemChanged(pos);

                            break;
                        }
                    }
                }
                if (!is_updated) {
                    list.add(0, element);
                    notifyDataSetChanged();
                }
            } else {
                Log.e("SS--->", "first time image or video" + element.getTime());
                list.add(index, element);
                notifyItemInserted(index);
            }

        } else {
            Log.e("SS--->", "first time text ");
            if (!list.contains(element))
                list.add(index, element);


            notifyItemInserted(index);

        }

    }

    /**
     * Clears the offline flag on the first message with this time, so its row switches from the
     * clock to the tick icon. Removing and re-adding at the same index keeps the order unchanged.
     */
    public void updateOfflineMessageStatus(long time) {
        for (int i = 0; i < list.size(); i++) {
            MessageModel dataModel = list.get(i);
            if (dataModel.getTime() == time) {
                dataModel.setOfflineData(false);
                list.remove(i);
                list.add(i, dataModel);
                notifyItemChanged(i);
                break;
            }
        }
    }

}
