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
import com.renrorex.activities.GroupChatActivitySupriya;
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

/**
 * Audio playback state is adapter-wide, so at most one clip plays at a time across all rows;
 * starting a row resets whichever in or out holder was playing before.
 */
public class ChatMessageAdapterSupriya extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "ChatMessageAdapterSupriya";

    /**
     * Backing message list, kept newest first by sortMessages; update swaps in a new list
     * reference.
     */
    private List<MessageModel> list;
    private Context context;
    /**
     * Hosting activity, read for its gr_id when rows look up sender photos and start downloads.
     */
    private GroupChatActivitySupriya groupChatActivity;
    /**
     * Receives taps on sender profile pictures; set from the context in the constructor.
     */
    private ImageClick imageCLickListner;
    private DeleteListener deleteListener;
    /**
     * Self reference passed to the outgoing media bind helpers.
     */
    private ChatMessageAdapterSupriya chatMessageAdapterSupriya;
    /**
     * Adapter position of the row whose clip is loaded in mediaPlayer, or -1 when nothing is
     * loaded; rebinding compares against it to restore the playing look on recycled rows.
     */
    private int currentPlayingPosition;
    /**
     * The single shared player; null when idle, and rebuilt from scratch each time a different row
     * is started.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last incoming audio holder bound to the playing position; the runnables and view updaters
     * write to it, so it is reassigned whenever that position is rebound into a recycled view.
     */
    private AudioMessageInHolder playingInHolder;
    private AudioMessageOutHolderOut playingOutHolder;
    /**
     * Called after a download finishes with the local path, sender name and time so the owner can
     * refresh its own data.
     */
    private AdapterUpdateListener adapterUpdateListener;

    /**
     * One reusable instance per direction, so removeCallbacks with the same object can cancel a
     * pending seek bar refresh.
     */
    private SeekBarOutUpdater seekBarOutUpdater;
    private SeekBarInUpdater seekBarInUpdater;

    /**
     * The context must implement both ImageClick and DeleteListener, since the casts below throw
     * ClassCastException otherwise.
     */
    public ChatMessageAdapterSupriya(Context context, GroupChatActivitySupriya groupChatActivity, List<MessageModel> list, AdapterUpdateListener adapterUpdateListener) {
        this.context = context;
        this.groupChatActivity = groupChatActivity;
        this.list = list;
        imageCLickListner = (ImageClick) context;
        deleteListener = (DeleteListener) context;
        this.chatMessageAdapterSupriya =this;
        seekBarOutUpdater = new SeekBarOutUpdater();
        seekBarInUpdater = new SeekBarInUpdater();
        // -1 marks that no clip is loaded, so no row matches it on first bind.
        currentPlayingPosition = -1;
        this.adapterUpdateListener = adapterUpdateListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // Stays null for a type code outside the eight handled cases, and that null is what gets
        // returned.
        RecyclerView.ViewHolder viewHolder = null;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Incoming image and video share one layout and holder class, as do outgoing image and
        // video; the difference is filled in at bind time.
        switch (viewType) {
            case AppConstants.TYPE_MESSAGE_IN_TEXT: {
                v = inflater.inflate(R.layout.layout_text_msg_in, parent, false);
                viewHolder = new TextMessageInHolder(v);
                break;
            }

            case AppConstants.TYPE_MESSAGE_IN_IMAGE: {
                v = inflater.inflate(R.layout.layout_image_video_in, parent, false);
                viewHolder = new ImageVideoMessageInHolder(v);
                break;
            }

            case AppConstants.TYPE_MESSAGE_IN_VIDEO: {
                v = inflater.inflate(R.layout.layout_image_video_in, parent, false);
                viewHolder = new ImageVideoMessageInHolder(v);

                break;
            }

            case AppConstants.TYPE_MESSAGE_IN_AUDIO: {
                v = inflater.inflate(R.layout.layout_audio_in, parent, false);
                viewHolder = new AudioMessageInHolder(v);
                break;
            }

            case AppConstants.TYPE_MESSAGE_OUT_TEXT: {
                v = inflater.inflate(R.layout.layout_text_msg_out, parent, false);
                viewHolder = new TextMessageOutHolder(v);
                break;
            }

            case AppConstants.TYPE_MESSAGE_OUT_IMAGE: {
                v = inflater.inflate(R.layout.layout_image_video_out, parent, false);
                viewHolder = new ImageVideoMessageOutHolder(v);
                break;
            }

            case AppConstants.TYPE_MESSAGE_OUT_VIDEO: {
                v = inflater.inflate(R.layout.layout_image_video_out, parent, false);
                viewHolder = new ImageVideoMessageOutHolder(v);
                break;
            }

            case AppConstants.TYPE_MESSAGE_OUT_AUDIO: {
                v = inflater.inflate(R.layout.layout_audio_out, parent, false);
                viewHolder = new AudioMessageOutHolderOut(v);
                break;
            }
        }
        // One holder is built per call; the RecyclerView reuses it for later positions of the same
        // view type.
        return viewHolder;
    }

    /**
     * Dispatches on the holder's view type, which came from getItemViewType, so each cast below
     * matches the holder class created for that type in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder hol, final int position) {
        switch (hol.getItemViewType()) {
            case AppConstants.TYPE_MESSAGE_IN_TEXT: {
                TextMessageInHolder holder = (TextMessageInHolder) hol;
                // Incoming text is the only case whose binding lives in the holder itself rather
                // than in a helper of this adapter.
                holder.textMessageInCall(holder,position, groupChatActivity, context, list, imageCLickListner);
                break;
            }

            case AppConstants.TYPE_MESSAGE_IN_IMAGE:{
                ImageVideoMessageInHolder holder = (ImageVideoMessageInHolder) hol;
                imageMessageInHolderCall(holder, position, list, groupChatActivity, context,groupChatActivity.gr_id,  imageCLickListner);
                break;

            }

            case AppConstants.TYPE_MESSAGE_IN_VIDEO: {
                ImageVideoMessageInHolder holder = (ImageVideoMessageInHolder) hol;
                videoMessageInHolderCall(holder, position, list, groupChatActivity, context, groupChatActivity.gr_id, imageCLickListner);
                break;
            }

            case AppConstants.TYPE_MESSAGE_IN_AUDIO: {
                AudioMessageInHolder holder = (AudioMessageInHolder) hol;
                audioMessageInHolderCall(holder, position, list, groupChatActivity, context, groupChatActivity.gr_id,  imageCLickListner);
                break;

            }

            case AppConstants.TYPE_MESSAGE_OUT_TEXT: {
                TextMessageOutHolder holder = (TextMessageOutHolder) hol;
                textMessageOutCall(holder, position, list, context, deleteListener);
                break;
            }

            case AppConstants.TYPE_MESSAGE_OUT_IMAGE: {
                ImageVideoMessageOutHolder holder = (ImageVideoMessageOutHolder) hol;
                imageMessageOutHolderCall(holder, position, list, groupChatActivity, context, groupChatActivity.gr_id, chatMessageAdapterSupriya);
                break;

            }


            case AppConstants.TYPE_MESSAGE_OUT_VIDEO: {
                ImageVideoMessageOutHolder holder = (ImageVideoMessageOutHolder) hol;
                videoMessageOutHolderCall(holder, position, list, groupChatActivity, context, groupChatActivity.gr_id, chatMessageAdapterSupriya);
                break;
            }

            case AppConstants.TYPE_MESSAGE_OUT_AUDIO:{
                AudioMessageOutHolderOut holder = (AudioMessageOutHolderOut) hol;
                audioMessageOutHolderCall(holder, position, list, groupChatActivity, context ,groupChatActivity.gr_id, chatMessageAdapterSupriya);
                break;
            }
        }
    }

    /**
     * A null list counts as empty, so getItemViewType is never reached for it through normal
     * layout.
     */
    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }


    /**
     * The message's type field doubles as the view type, and it must be one of the AppConstants
     * message types for onCreateViewHolder to build a holder.
     */
    @Override
    public int getItemViewType(int position) {
        return list == null ? 0 : list.get(position).type;

    }

    /**
     * Replaces the list reference rather than copying into it and redraws every row, so later add
     * and delete calls act on this new list.
     */
    public void update(LinkedList<MessageModel> messageModels) {
        this.list = messageModels;
        notifyDataSetChanged();
    }

    /**
     * Inserts unless a message with the same unique id is already present, then re-sorts newest
     * first. Only position 0 is announced as inserted, whatever index the message lands on after
     * the sort.
     */
    public void add(int i, MessageModel ms) {
        if(!isMessageExists(ms)) {
            this.list.add(i, ms);
            sortMessages();
            notifyItemInserted(0);
        }
    }

    /**
     * Linear scan comparing unique message ids case-insensitively; for example ids "AB12" and
     * "ab12" count as the same message.
     */
    private boolean isMessageExists(MessageModel data) {
        for(MessageModel message: list){
            if(message.getUniqueMessageId().equalsIgnoreCase(data.getUniqueMessageId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Orders the list by time, newest first.
     */
    public void sortMessages() {
        Collections.sort(this.list, new Comparator<MessageModel>() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public int compare(MessageModel o1, MessageModel o2) {
                // The operands are swapped on purpose to reverse the order: with o1 at 200 and o2
                // at 100, lhs 100 is less than rhs 200, so it returns -1 and the later message o1
                // sorts first.
                long lhs = o2.getTime();
                long rhs = o1.getTime();
                return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
            }


        });
    }

    /**
     * Finds the first message whose time equals timeOffline exactly and clears its offline flag.
     * The rebind then swaps the clock icon for the sent tick. Later messages with the same time
     * are left alone because of the break.
     */
    public void updateOfflineMessageStatus(long timeOffline) {
        for(int i=0; i<list.size();i++){
            MessageModel messageModel = list.get(i);
            if(messageModel.getTime()==timeOffline){
                messageModel.setOfflineData(false);
                // Removing and re-adding at index i puts the same object back in the same slot, so
                // the order and size of the list are unchanged.
                list.remove(i);
                list.add(i, messageModel);
                notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * Implemented by the hosting context to handle a tap on a sender's profile picture, which
     * receives the tapped view and that sender's photo URL.
     */
    public static interface ImageClick {
        public void onImageClick(View view, String image);
    }

    /**
     * Returns an outgoing audio row to its idle look. It cancels both of its pending refreshes so
     * they cannot keep writing into it, then zeroes and disables the seek bar and shows the play
     * icon.
     */
    private void updateNonPlayingView(AudioMessageOutHolderOut holder) {
        holder.mMediaSeekBar.removeCallbacks(seekBarOutUpdater);
        holder.mRunTime.removeCallbacks(mUpdateOutTime);
        holder.mRunTime.setText("00:00");
        holder.mMediaSeekBar.setEnabled(false);
        holder.mMediaSeekBar.setProgress(0);
        holder.playPauseBtn.setImageResource(R.drawable.play);
    }

    /**
     * Requires playingOutHolder to be non-null, and does nothing without a player. The seek bar max
     * is the duration in ms, so progress is the current position in ms.
     */
    private void updatePlayingOutView() {
        if (mediaPlayer == null) return;
        playingOutHolder.mMediaSeekBar.setMax(this.mediaPlayer.getDuration());
        playingOutHolder.mMediaSeekBar.setProgress(this.mediaPlayer.getCurrentPosition());
        playingOutHolder.mMediaSeekBar.setEnabled(true);

        // While playing, a seek bar refresh is scheduled 100 ms out and keeps rescheduling itself;
        // when paused it is cancelled here, because the updater itself does not check isPlaying.
        if (this.mediaPlayer.isPlaying()) {
            playingOutHolder.mMediaSeekBar.postDelayed(seekBarOutUpdater, 100);
            playingOutHolder.playPauseBtn.setImageResource(R.drawable.pause);
        } else {
            playingOutHolder.mMediaSeekBar.removeCallbacks(seekBarOutUpdater);
            playingOutHolder.playPauseBtn.setImageResource(R.drawable.play);
        }
    }

    /**
     * Refreshes the outgoing row's elapsed time every 100 ms while the clip plays. Once it finds
     * the player paused it stops rescheduling, so resuming needs a fresh post, which the play
     * button does on every tap.
     */
    private Runnable mUpdateOutTime = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentDuration = mediaPlayer.getCurrentPosition();
                    playingOutHolder.mRunTime.setText(String.valueOf(DateUtils.milliSecondsToTimer(currentDuration)));
                    // Reposts this same Runnable so it can be cancelled by reference from
                    // updateNonPlayingView.
                    playingOutHolder.mRunTime.postDelayed(this, 100);
                } else {
                    playingOutHolder.mRunTime.removeCallbacks(this);
                }
            }
        }
    };

    /**
     * Incoming counterpart of mUpdateOutTime, writing to playingInHolder instead.
     */
    private Runnable mUpdateInTime = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentDuration = mediaPlayer.getCurrentPosition();
                    playingInHolder.mRunTime.setText(String.valueOf(DateUtils.milliSecondsToTimer(currentDuration)));
                    playingInHolder.mRunTime.postDelayed(this, 100);
                } else {
                    playingInHolder.mRunTime.removeCallbacks(this);

                }
            }
        }
    };

    /**
     * Moves the outgoing seek bar to the player's position in milliseconds and repeats every 100
     * ms until the holder or player is null or the callback is removed.
     */
    private class SeekBarOutUpdater implements Runnable {
        @Override
        public void run() {
            if (playingOutHolder != null && mediaPlayer != null) {
                playingOutHolder.mMediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                playingOutHolder.mMediaSeekBar.postDelayed(this, 100);
            }
        }
    }

    /**
     * Incoming counterpart of SeekBarOutUpdater, driven by playingInHolder.
     */
    private class SeekBarInUpdater implements Runnable {
        @Override
        public void run() {
            if (playingInHolder != null && mediaPlayer != null) {
                playingInHolder.mMediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                playingInHolder.mMediaSeekBar.postDelayed(this, 100);
            }
        }
    }

    /**
     * Incoming counterpart of the outgoing updateNonPlayingView, cancelling seekBarInUpdater and
     * mUpdateInTime on this row.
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
     * Incoming counterpart of updatePlayingOutView, with the same requirements.
     */
    private void updatePlayingInView() {
        if (mediaPlayer == null) return;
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


    // Creates a new player for the given audio source and starts playback
    private void startMediaPlayer(String audioPath, AudioMessageInHolder playingInHolder, AudioMessageOutHolderOut playingOutHolder) {
        // Callers set playingInHolder or playingOutHolder and currentPlayingPosition before
        // calling, and release any previous player themselves; this only builds and starts the new
        // one.
        mediaPlayer = new MediaPlayer();

        // The null test is on the argument, but the post goes through the field, which callers
        // have just set to the same holder.
        if (playingInHolder != null) {
            this.playingInHolder.mRunTime.post(mUpdateInTime);
        }

        if (playingOutHolder != null) {
            this.playingOutHolder.mRunTime.post(mUpdateOutTime);
        }

        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be loaded is not started: the row goes back to idle.
            releaseMediaPlayer();
            AlertUtils.showAlert(context, "Error in Audio File");
            return;
        }

        // On natural end of the clip the player is released and its row returns to idle, so the
        // next tap on that row builds a new player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                releaseMediaPlayer();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Resets whichever in and out holders were last tracked, then drops the player and the playing
     * position. The holder fields keep their values, so a later release resets those views again.
     */
    private void releaseMediaPlayer() {
        if (playingOutHolder != null) {
            updateNonPlayingView(playingOutHolder);
        }
        if (playingInHolder != null) {
            updateNonPlayingView(playingInHolder);
        }
        // Requires a non-null player; every caller here either checks that or has just created
        // one.
        mediaPlayer.release();
        mediaPlayer = null;
        // Back to -1 so no row shows the playing look on its next bind.
        currentPlayingPosition = -1;
    }

    private void imageMessageInHolderCall(final ImageVideoMessageInHolder holder, int position, final List<MessageModel> list, final GroupChatActivitySupriya groupChatActivity, final Context context, String gr_id, final ImageClick imageCLickListner) {
        final MessageModel data = list.get(position);
        GroupDataOperation operation = new GroupDataOperation();
        final String photoUrl = operation.getUserPhotoUrl(data.getName(), groupChatActivity.gr_id);

        setProfileImage(holder.ic_profile, photoUrl, context);
        String image = data.getText();
        String local_image = "";

        if (data.getText().contains(".jpg") || data.getText().contains(".png")) {
            if (!data.getText().contains("file://")) {
                local_image = context.getString(R.string.server_url) + "images/" + data.getText();
            } else {
                local_image = image;
            }
        }

        if (data.getText().contains("file://")) {
            holder.tv_title.setText(data.getName());
            holder.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
            setImageforInHolder(holder.img_chat, local_image, context, holder.progressBar);
            holder.imageView_type.setImageResource(R.drawable.ic_camera);
            holder.progressBar.setVisibility(View.GONE);
            holder.imgChatDummy.setVisibility(View.GONE);
        } else {
            // Not yet on the device: the spinner and placeholder stay visible until the download
            // task fills the row.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imgChatDummy.setVisibility(View.VISIBLE);
            Log.e(TAG, " data.getText() = " + data.getText());
            // Spaces are encoded for the URL only; for example ".../images/my pic.jpg" becomes
            // ".../images/my%20pic.jpg". The raw text is still passed as the file name to save
            // under.
            if (local_image.contains(" ")) {
                local_image = local_image.replaceAll(" ", "%20");
            }

            // Downloads the file to storage, then onPostExecute fills this row and replaces the
            // stored record with the local path. An empty URL fails inside URL parsing, is caught,
            // and yields no update.
            DownloadVideo downloadVideo = new DownloadVideo(holder.itemView, data, gr_id, context);
            downloadVideo.execute(local_image, data.getText());
        }

        holder.ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCLickListner.onImageClick(v, photoUrl);
            }
        });

        // Captured after the %20 rewrite, so a tap opens the same address that was downloaded; the
        // extension check keeps taps on rows without a picture URL from opening the viewer.
        final String final_local_image = local_image;
        holder.img_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Error....", final_local_image);
                if (final_local_image.contains(".jpg") || final_local_image.contains(".png")) {
                    zoomImage(final_local_image, context);
                }
            }
        });
    }


    /**
     * Binds an incoming video row the same way as images, using the server's videos folder. A tap
     * always opens VideoActivity with the resolved address in the "finalUri" extra.
     */
    private void videoMessageInHolderCall(final ImageVideoMessageInHolder holder, int position, List<MessageModel> list, final GroupChatActivitySupriya groupChatActivity, final Context context, final String gr_id, final ImageClick imageCLickListner) {
        final MessageModel data = list.get(position);
        GroupDataOperation operation = new GroupDataOperation();
        holder.imageView_type.setImageResource(R.drawable.ic_video);

        final String photoUrl = operation.getUserPhotoUrl(data.getName(), groupChatActivity.gr_id);
        setProfileImage(holder.ic_profile, photoUrl, context);

        String image = data.getText();
        String local_video = "";
        String server_video = "";
        if (data.getText().contains(".mp4")) {
            if (!data.getText().contains("file://")) {
                server_video = context.getString(R.string.server_url) + "videos/" + data.getText();
            }
            local_video = server_video;
        }

        if (image.contains("file://")) {
            if (image.contains(".mp4")) {
                holder.tv_title.setText(data.getName());
                holder.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
                getVideoThumbForInHolder(holder.img_chat, image, context, holder.progressBar);
                holder.progressBar.setVisibility(View.GONE);
                holder.imgChatDummy.setVisibility(View.GONE);
                holder.imageView_type.setImageResource(R.drawable.ic_video);
            }
            local_video = image;
        } else {
            // For remote videos the tap target keeps the unencoded server URL taken before the
            // space rewrite just below, while the download uses the encoded one.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imgChatDummy.setVisibility(View.VISIBLE);
            if (server_video.contains(" ")) {
                server_video = server_video.replaceAll(" ", "%20");
            }

            DownloadVideo downloadVideo = new DownloadVideo(holder.itemView, data, gr_id, context);
            downloadVideo.execute(server_video, image);
        }


        holder.ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCLickListner.onImageClick(v, photoUrl);
            }
        });
        final String final_local_video = local_video;
        holder.img_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Error....", final_local_video);
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("finalUri", final_local_video);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Binds an incoming audio row. It restores the playing or idle look depending on whether this
     * position holds the shared player, and reads the clip length for local files. It also wires
     * the seek bar and play button to the shared player.
     */
    private void audioMessageInHolderCall(final AudioMessageInHolder holder, int position, List<MessageModel> list, final GroupChatActivitySupriya groupChatActivity, final Context context, final String gr_id, final ImageClick imageCLickListner) {
        final MessageModel data = list.get(position);
        GroupDataOperation dataOperation = new GroupDataOperation();
        final String photoUrl = dataOperation.getUserPhotoUrl(data.getName(), groupChatActivity.gr_id);
        setProfileImage(holder.ic_profile, photoUrl, context);
        final String server_audio;
        String audio = data.getText();
        String local_audio = "";
        if (audio.contains(".mp3")) {
            if (!data.getText().contains("file://")) {
                server_audio = context.getString(R.string.server_url) + "audio/" + data.getText();
            } else {
                server_audio = "";
            }
            local_audio = server_audio;
        } else {
            server_audio = "";
        }


        // Only a downloaded .mp3 has its duration read and playback state restored here; remote
        // clips get this from the download task.
        if (audio.contains("file://")) {
            if (audio.contains(".mp3")) {
                int file_size = Integer.parseInt(String.valueOf(audio.length() / 1024));

                // A recycled view may now show the playing row, so the tracked holder is pointed
                // at it before refreshing; any other row is forced idle so a stale playing look
                // does not carry over.
                if (position == currentPlayingPosition) {
                    playingInHolder = holder;
                    updatePlayingInView();
                } else {
                    updateNonPlayingView(holder);
                }

                // Reads the clip length from the file itself. Failures to open the source are only
                // logged, and a null duration string afterwards falls back to "0".
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(context, Uri.parse(data.getText()));
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (durationStr == null) {
                    durationStr = "0";
                }
                holder.progressBar.setVisibility(View.GONE);
                // The metadata duration is in milliseconds, so the total-time label reads the full
                // clip length; a missing value shows as zero time.
                int duration = Integer.parseInt(durationStr);
                holder.mTotalTime.setText(String.valueOf(DateUtils.milliSecondsToTimer(duration)));
                holder.mRunTime.setText("00:00");
                holder.tv_title.setText(data.getName());
                holder.tv_time.setText("  " + DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
            }
            local_audio = audio;
        } else {
            // Not on the device yet: the task downloads it, fills this row and replaces the stored
            // record with the local path.
            DownloadVideo downloadVideo = new DownloadVideo(holder.itemView, data, gr_id, context);
            downloadVideo.execute(server_audio, audio);
        }

        holder.ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCLickListner.onImageClick(v, photoUrl);
            }
        });

        // User drags seek the shared player by milliseconds, since updatePlayingInView sets the
        // seek bar max to the duration; with no player loaded, drags change only the bar.
        holder.mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final String final_local_audio = local_audio;
        holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on every tap so the elapsed-time runnable restarts after a pause, since
                // it stops rescheduling itself while the player is paused.
                holder.mRunTime.post(mUpdateInTime);
                // same row playing clicked
                if (holder.getAdapterPosition() == currentPlayingPosition) {
                    // Same row as the loaded clip: the tap toggles between pause and resume on the
                    // existing player instead of reloading it.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                } else {
                    // diff view clicked or stopped
                    currentPlayingPosition = holder.getAdapterPosition();

                    // Switching rows: both tracked rows are reset to idle and the old player
                    // released before the new one is built, so two clips never play together.
                    if (mediaPlayer != null) {
                        if (playingInHolder != null) {
                            updateNonPlayingView(playingInHolder);
                        }
                        if (playingOutHolder != null) {
                            updateNonPlayingView(playingOutHolder);
                        }

                        // The field still points at the released player until startMediaPlayer
                        // replaces it on the next line.
                        mediaPlayer.release();
                    }
                    // Set before startMediaPlayer, which posts the time runnable through this
                    // field.
                    playingInHolder = holder;
                    startMediaPlayer(final_local_audio, playingInHolder, null);
                }
                // Runs after either branch to sync the seek bar range, position and play or pause
                // icon with the player; if loading failed the player is null and this returns at
                // once.
                updatePlayingInView();
            }
        });
    }

    /**
     * Binds an outgoing text row: a clock icon while the message is still marked offline, a tick
     * once sent, plus a long-press delete confirmation.
     */
    private void textMessageOutCall(final TextMessageOutHolder holder, int position, List<MessageModel> list, final Context context, final DeleteListener deleteListener) {
        final MessageModel data = list.get(position);
        if (data.isOfflineData()) {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));
        } else {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));
        }
        holder.tv_title_out.setText(data.getText());
        holder.tv_time.setText(DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));

        // The message and its fields are captured at bind time, while the adapter position is read
        // when the dialog is confirmed, so it reflects any moves since binding.
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertUtils.showAlert(context, context.getString(R.string.delete_title),
                        context.getString(R.string.delete_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The group id, code, user id and name come from casting the
                                // context, so the host must be GroupChatActivitySupriya for this
                                // to work.
                                deleteListener.delete(data.getName(), data.getTime(), ((GroupChatActivitySupriya) context).gr_id,
                                        ((GroupChatActivitySupriya) context).gr_code, ((GroupChatActivitySupriya) context).gu_id, ((GroupChatActivitySupriya) context).gr_name, holder.getAdapterPosition(), data.getUniqueMessageId());
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Binds an outgoing image row from its message text, showing the sent-status icon and the
     * picture. A long press asks for deletion and a tap opens the zoom viewer.
     */
    private void imageMessageOutHolderCall(final ImageVideoMessageOutHolder holder, int position, List<MessageModel> list, final GroupChatActivitySupriya groupChatActivity, final Context context, String gr_id, final ChatMessageAdapterSupriya chatMessageAdapter) {
        final MessageModel data = list.get(position);

        // Checked after list.get, so the list lookup still runs for a null context; the rest needs
        // the context for drawables and strings.
        if (context == null) return;
        if (data.isOfflineData()) {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));
        } else {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));
        }

        // Only .jpg or .png texts get the camera badge, picture and time; for any other text the
        // row keeps what it showed before.
        if (data.getText().contains(".jpg") || data.getText().contains(".png")) {
            holder.img_type.setVisibility(View.VISIBLE);
            holder.img_type.setImageResource(R.drawable.ic_camera);
            holder.img_chat_out.setVisibility(View.VISIBLE);
            setImage(holder.img_chat_out, data.getText(), context);
            holder.tv_time.setText(DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
        }

        holder.img_chat_out.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertUtils.showAlert(context, context.getString(R.string.delete_title), context.getString(R.string.delete_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteListener.delete(data.getName(), data.getTime(), ((GroupChatActivitySupriya) context).gr_id,
                                ((GroupChatActivitySupriya) context).gr_code, ((GroupChatActivitySupriya) context).gu_id, ((GroupChatActivitySupriya) context).gr_name, holder.getAdapterPosition(), data.getUniqueMessageId());
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
                return false;
            }
        });

        // The tap re-checks the extension so rows without a picture do not open an empty zoom
        // dialog.
        holder.img_chat_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getText().contains(".jpg") || data.getText().contains(".png")) {
                    zoomImage(data.getText(), context);
                }
            }
        });

    }

    /**
     * Binds an outgoing video row with a thumbnail, sent-status icon, a long-press delete on the
     * whole row and a tap that plays the video.
     */
    private void videoMessageOutHolderCall(final ImageVideoMessageOutHolder holder, int position, List<MessageModel> list, final GroupChatActivitySupriya groupChatActivity, final Context context, String gr_id, final ChatMessageAdapterSupriya chatMessageAdapter) {
        final MessageModel data = list.get(position);

        if (data.isOfflineData()) {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));
        } else {
            holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));
        }

        // Matches "mp4" anywhere in the text, not only the ".mp4" extension that the tap handler
        // tests.
        if (data.getText().contains("mp4")) {
            holder.tv_time.setText(DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));
            getVideoThumb(holder.img_chat_out, data.getText(), context);
            holder.img_type.setImageResource(R.drawable.ic_video);
        }

        // The long press is on the root layout, unlike the image row where it sits on the picture.
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertUtils.showAlert(context, context.getString(R.string.delete_title), context.getString(R.string.delete_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteListener.delete(data.getName(), data.getTime(), ((GroupChatActivitySupriya) context).gr_id, (
                                (GroupChatActivitySupriya) context).gr_code, ((GroupChatActivitySupriya) context).gu_id, ((GroupChatActivitySupriya) context).gr_name, holder.getAdapterPosition(), data.getUniqueMessageId());
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
                return false;
            }
        });

        // Files ending in .mp4 open in the app's own VideoActivity, passed the text in the
        // "finalUri" extra.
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

                // Any other file asks an app that handles the generic "video" type. If no activity
                // accepts it, the exception is swallowed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getText()));
                intent.setDataAndType(Uri.parse(data.getText()), "video");
                try {
                    groupChatActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Binds an outgoing audio row from a playable path in the message text: status icon, time,
     * duration and playback state. The play button switches the shared player, and a long press
     * asks for deletion.
     */
    private void audioMessageOutHolderCall(final AudioMessageOutHolderOut holder, int position, final List<MessageModel> list, final GroupChatActivitySupriya groupChatActivity, final Context context, String gr_id, ChatMessageAdapterSupriya chatMessageAdapter) {
        final MessageModel data = list.get(position);

        // Rows whose text lacks .mp3 skip status, time and duration but still get listeners below.
        if (data.getText().contains(".mp3")) {
            if (data.isOfflineData()) {
                holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.clock));
            } else {
                holder.img_sent_status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick));
            }
            holder.tv_time.setText(DateUtils.getTimeFromLong(data.getTime(), "hh:mm a"));

            // Same rebinding rule as incoming audio: the recycled view showing the playing
            // position becomes the tracked out holder.
            if (position == currentPlayingPosition) {
                playingOutHolder = holder;
                updatePlayingOutView();
            } else {
                updateNonPlayingView(holder);
            }
            // Any failure to open the file or parse its duration is caught as a whole, leaving the
            // total-time label unchanged.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(context, Uri.parse(data.getText()));
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.release();
                if (durationStr == null) {
                    durationStr = "0";
                }
                int duration = Integer.parseInt(durationStr);
                holder.mTotalTime.setText(String.valueOf(DateUtils.milliSecondsToTimer(duration)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.mRunTime.setText("00:00");
        }

        // Outgoing audio text is used directly as the player source, with no server URL built.
        final String final_local_audio = data.getText();
        holder.mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the incoming bar, this seeks without checking that a player exists.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Mirrors the incoming play button: post the time refresh, toggle on the same row,
        // otherwise reset both tracked rows, release, and start this row's clip.
        holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mRunTime.post(mUpdateOutTime);

                if (holder.getAdapterPosition() == currentPlayingPosition) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                } else {
                    // diff view clicked or stopped
                    currentPlayingPosition = holder.getAdapterPosition();
                    if (mediaPlayer != null) {
                        if (playingOutHolder != null) {
                            updateNonPlayingView(playingOutHolder);
                        }

                        if (playingInHolder != null) {
                            updateNonPlayingView(playingInHolder);
                        }
                        mediaPlayer.release();
                    }

                    playingOutHolder = holder;
                    startMediaPlayer(final_local_audio, null, playingOutHolder);
                }
                // Refreshes this row from the player state after the toggle or start, as on
                // incoming rows.
                updatePlayingOutView();
            }
        });

        // This dialog looks the message up by the adapter position at confirm time instead of
        // using the message captured at bind time.
        holder.audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AlertUtils.showAlert(context, context.getString(R.string.delete_title),
                        context.getString(R.string.delete_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // A position of -1 or one past the end of the list makes list.get
                                // throw; that is caught and only logged, so the dialog stays open.
                                try {
                                    MessageModel message = list.get(holder.getAdapterPosition());
                                    deleteListener.delete(message.getName(), message.getTime(),
                                            ((GroupChatActivitySupriya) context).gr_id,
                                            ((GroupChatActivitySupriya) context).gr_code,
                                            ((GroupChatActivitySupriya) context).gu_id,
                                            ((GroupChatActivitySupriya) context).gr_name, holder.getAdapterPosition(), message.getUniqueMessageId());
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(TAG, "Exception in delete message : " + ex);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
                return false;
            }
        });

    }

    /**
     * Loads a sender's profile picture. A null or empty URL leaves the view unchanged, so a
     * recycled row can keep the previous sender's picture. "no_image" shows the default drawable,
     * and anything else loads through Picasso.
     */
    private void setProfileImage(final ImageView img_logo, final String url, final Context context) {
        if (TextUtils.isNullOrEmpty(url)) {
            return;
        } else if (TextUtils.isNullOrEmpty(url) || url.equalsIgnoreCase("no_image")) {
            img_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_image));
        } else {
            // Online, Picasso may fetch from the network; offline it is limited to its cache, so
            // an uncached picture stays blank.
            if (BDevice.isInternetConnected(context)) {
                Log.e("Imageurl", url);
                Picasso.get().load(url).into(img_logo);
            }
            else{
                Picasso.get().load(url)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(img_logo);
            }
        }
    }

    /**
     * Same rules as setProfileImage, used for the outgoing picture itself.
     */
    private void setImage(final ImageView img_logo, final String url, final Context context) {
        if (TextUtils.isNullOrEmpty(url)) {
            return;
        } else if (TextUtils.isNullOrEmpty(url) || url.equalsIgnoreCase("no_image")) {
            img_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.profile_image));
        } else {
            if (BDevice.isInternetConnected(context)) {
                Picasso.get().load(url).into(img_logo);
            }
            else{
                Picasso.get().load(url)
                        .networkPolicy(NetworkPolicy.OFFLINE).into(img_logo);
            }
        }
    }

    /**
     * Draws an incoming picture, trying Picasso's cache only first and falling back to a normal
     * load if that fails; the spinner is hidden either way.
     */
    private void setImageforInHolder(final ImageView img_chat, final String image, final Context context, final ProgressBar progressBar) {
        if (TextUtils.isNullOrEmpty(image)) {
            return;
        }


        Picasso.get().load(image)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(img_chat, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // The retry drops the offline policy, so it may go to the network.
                        if (!TextUtils.isNullOrEmpty(image)) {
                            progressBar.setVisibility(View.GONE);
                            Picasso.get()
                                    .load(image)
                                    .into(img_chat);
                        }
                    }
                });
    }

    /**
     * Downloads one incoming media file in the background and then fills the row and the local
     * database. Its two arguments are the source URL and the file name, and its result is the
     * saved path or null.
     */
    private class DownloadVideo extends AsyncTask<String, String, String> {

        MessageModel messageModel;
        ImageVideoMessageInHolder imageVideoMessageInHolder;
        AudioMessageInHolder audioMessageInHolder;
        Context context;
        String text, name, gr_id;
        long time;

        /**
         * Wraps the same row view in both incoming holder kinds so onPostExecute can fill
         * whichever layout the file type needs; only the matching one's fields are touched.
         */
        public DownloadVideo(final View itemView, MessageModel data, String gr_id, final Context context) {
            imageVideoMessageInHolder = new ImageVideoMessageInHolder(itemView);
            audioMessageInHolder = new AudioMessageInHolder(itemView);
            this.messageModel = data;

            this.text = data.getText();
            this.name = data.getName();
            this.time = data.time;
            this.context = context;
            this.gr_id = gr_id;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //Downloading data to device from remote url
        @Override
        protected String doInBackground(String... f_url) {
            int count;

            // Files land in a CHATAPP folder at the root of external storage, which is created on
            // first use.
            String path = Environment.getExternalStorageDirectory() + File.separator + "CHATAPP";
            File directory = new File(path);

            if (!directory.exists()) {
                directory.mkdir();
            }

            try {
                //Create a new file using the directory and filename
                File file = new File(directory, f_url[1]);
                // Canonical paths resolve "..", so a name like "../x.jpg" resolves outside the
                // folder, fails the prefix check and is not downloaded.
                String directoryPath = directory.getCanonicalPath();
                if (!file.getCanonicalPath().startsWith(directoryPath + File.separator)) {
                    Log.d("Error....", "Invalid file name: " + f_url[1]);
                    return null;
                }

                // Any failure from here, including a malformed or empty URL or an HTTP error on
                // getInputStream, is an IOException and ends in a null result.
                URL url = new URL(f_url[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                FileOutputStream f = new FileOutputStream(file);

                //Define InputStreams to read from the URLConnection.
                InputStream in = c.getInputStream();

                //Read bytes to the Buffer until there is nothing left to read.
                byte[] data = new byte[1024];

                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((count = in.read(data)) > 0) {
                    f.write(data, 0, count);
                }

                //Close streams
                f.close();
                in.close();
                c.disconnect();

                // The path is rebuilt from the folder and the file name, so the extension checks
                // in onPostExecute see the original name.
                return directory.getPath() + "/" + f_url[1];
            } catch (IOException e) {
                Log.d("Error....", e.toString());
            }
            return null;
        }

        //Show the downloaded file and store it locally
        @Override
        protected void onPostExecute(String path) {
            ChatDataOperation chatDataOperation = new ChatDataOperation();
            // A failed or rejected download leaves the row with its spinner and placeholder and
            // the stored record untouched.
            if (path == null)
                return;
            String local = "";

            // Skips all view and database work if the hosting activity is gone; the context is
            // assumed to be an Activity for this cast.
            if (context != null && !((Activity) context).isDestroyed()) {
                local = "file://" + path;
                chatDataOperation.deleteGrpChat(this.messageModel.getUniqueMessageId(), " Adapter on download");
                // The type is picked from the file name: .mp3 for audio, .mp4 for video, anything
                // else treated as an image.
                if (path.contains(".mp3")) {
                    updateNonPlayingView(audioMessageInHolder);

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(context, Uri.parse(local));
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (durationStr == null)
                        durationStr = "0";
                    int duration = Integer.parseInt(durationStr);
                    this.audioMessageInHolder.mTotalTime.setText(String.valueOf(DateUtils.milliSecondsToTimer(duration)));
                    this.audioMessageInHolder.mRunTime.setText("00:00");
                    this.audioMessageInHolder.tv_title.setText(name);
                    this.audioMessageInHolder.tv_time.setText("- " + DateUtils.getTimeFromLong(time, "hh:mm a"));

                    this.audioMessageInHolder.progressBar.setVisibility(View.GONE);
                    // Re-stored as incoming audio with the local path, under the same unique id
                    // that was deleted above.
                    chatDataOperation.insertRecord("ChatMessage Adapter Audio download", local, name, time, AppConstants.TYPE_MESSAGE_IN_AUDIO, gr_id, this.messageModel.getUniqueMessageId(), 0);
                } else if (path.contains(".mp4")) {
                    // The video thumbnail is loaded from the saved file, and the spinner is hidden
                    // when it either loads or fails.
                    this.imageVideoMessageInHolder.imgLayout.setVisibility(View.VISIBLE);
                    this.imageVideoMessageInHolder.tv_title.setText(name);
                    this.imageVideoMessageInHolder.tv_time.setText("- " + DateUtils.getTimeFromLong(time, "hh:mm a"));
                    Glide.with(context.getApplicationContext())
                            .load(Uri.parse("file://" + path)).apply(new RequestOptions()
                            .placeholder(R.drawable.grayimage)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imageVideoMessageInHolder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    imageVideoMessageInHolder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                            }).into(this.imageVideoMessageInHolder.img_chat);
                    this.imageVideoMessageInHolder.imgChatDummy.setVisibility(View.GONE);
                    this.imageVideoMessageInHolder.imageView_type.setImageResource(R.drawable.ic_video);
                    // Re-stored as incoming video with the local path.
                    chatDataOperation.insertRecord("ChatMessage Adapter Video download", local, name, time, AppConstants.TYPE_MESSAGE_IN_VIDEO, gr_id, this.messageModel.getUniqueMessageId(), 0);

                } else {
                    // Images are drawn through the same cache-then-network helper used for
                    // already-local images.
                    this.imageVideoMessageInHolder.tv_title.setText(name);
                    this.imageVideoMessageInHolder.tv_time.setText("- " + DateUtils.getTimeFromLong(time, "hh:mm a"));
                    setImageforInHolder(this.imageVideoMessageInHolder.img_chat, local, context, this.imageVideoMessageInHolder.progressBar);
                    this.imageVideoMessageInHolder.imageView_type.setImageResource(R.drawable.ic_camera);
                    this.imageVideoMessageInHolder.imgChatDummy.setVisibility(View.GONE);
                    chatDataOperation.insertRecord("ChatMessage Adapter Image download", local, name, time, AppConstants.TYPE_MESSAGE_IN_IMAGE, gr_id, this.messageModel.getUniqueMessageId(), 0);

                }
                // Runs for every file type once the record is replaced, giving the owner the local
                // path, sender name and time.
                adapterUpdateListener.updateAdapter(local, name, time);
            } else {
            Log.e("Offline post", "On Destroyed");
            }
        }
    }



    /**
     * Shows an image full screen in a zoomable PhotoView dialog that closes on its dismiss button
     * or the back key.
     */
    private void zoomImage(final String imageurl, final Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.layout_full_image);
        final PhotoView bmImage = (PhotoView) dialog.findViewById(R.id.img_receipt);

        // Tries the cached copy first and only retries normally if that fails, so already shown
        // pictures open without a network trip.
        Picasso.get().load(imageurl)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(bmImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        if (!TextUtils.isNullOrEmpty(imageurl)) {
                            Picasso.get()
                                    .load(imageurl)
                                    .into(bmImage);
                        }
                    }
                });

        // The listener is attached after show, which is fine because taps are only delivered once
        // the dialog is on screen.
        ImageView imageView = (ImageView) dialog.findViewById(R.id.btn_dissmiss);
        dialog.setCancelable(true);
        dialog.show();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Draws a video frame as the outgoing thumbnail via Glide, with a gray placeholder while it
     * loads.
     */
    private void getVideoThumb(ImageView imageView, String url, final Context context) {
        Log.e(TAG, "alex video holder = " + url);
        Glide.with(context.getApplicationContext())
                .load(Uri.parse(url))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.grayimage))
                .into(imageView);

    }


    /**
     * Incoming version of the video thumbnail that hides the row's spinner on success or failure.
     * Both callbacks return false, so Glide still handles the result itself.
     */
    private void getVideoThumbForInHolder(final ImageView img_chat, String url, final Context context, final ProgressBar progressBar) {
        Glide.with(context.getApplicationContext())
                .load(Uri.parse(url))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.grayimage))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        img_chat.setImageDrawable(resource);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(img_chat);
    }


    /**
     * Removes by adapter position given as a decimal string, for example "3" removes the fourth
     * row. A non-numeric string throws NumberFormatException, and an out-of-range index throws
     * from list.remove.
     */
    public void  updateDeleteMessage(String adapterPosition) {
        list.remove(Integer.parseInt(adapterPosition));
        notifyItemRemoved(Integer.parseInt(adapterPosition));
        notifyItemRangeChanged(Integer.parseInt(adapterPosition), list.size());
        notifyDataSetChanged();
    }


    /**
     * Removes the first message whose time equals the parsed value and shifts later rows up; no
     * row is removed if none matches.
     */
    public void updateDelete(String time) {
        for(int i=0;i<list.size(); i++){
            if(list.get(i).getTime() == Long.parseLong(time)){
                list.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, list.size());
                break;
            }
        }
    }

    /**
     * Stops only a playing clip, releasing it, so its row goes back to idle and the next tap on
     * any row builds a fresh player.
     */
    public void stopMediaPlayer() {
        // A paused clip keeps its player and position, so it can still be resumed from its row.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            releaseMediaPlayer();
        }
    }


}
