/*
 * Caches every view an outgoing media row may show: the image area with its type icon, an audio
 * player with play/pause button, seek bar and run and total time labels, two status icons, a root
 * layout and a progress bar. It extends ViewHolder directly rather than BaseViewHolderOut, so it
 * looks up the shared time and status views itself.
 */
package com.renrorex.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrorex.R;

public class ImageMessageOutHolder extends RecyclerView.ViewHolder {
    public TextView tv_time,tvTimeAudio,mTotalTime,mRunTime;
    public ImageView img_sent_status,img_chat_out,img_type;
    public ImageView playPauseBtn,imgStatusAudio;
    public RelativeLayout audioPlay,imgLayout,rootLayout;
    public SeekBar mMediaSeekBar;
    public ProgressBar itemProgressBar;

    public ImageMessageOutHolder(View view) {
        super(view);

        img_chat_out = view.findViewById(R.id.img_chat_out);
        img_type = (ImageView) view.findViewById(R.id.img_type);
        tv_time = (TextView) view.findViewById(R.id.time);

        // findViewById returns null for an id missing from the inflated layout, so a row layout
        // with only the image part or only the audio part leaves the other group's fields null.
        audioPlay=(RelativeLayout) view.findViewById(R.id.audio_play);
        mMediaSeekBar = view.findViewById(R.id.media_seekbar);
        mRunTime = view.findViewById(R.id.run_time);
        mTotalTime = view.findViewById(R.id.total_time);

        imgLayout=(RelativeLayout) view.findViewById(R.id.image_layout);

        this.playPauseBtn = view.findViewById(R.id.play_pause_btn);
        this.tvTimeAudio = view.findViewById(R.id.time_audio);
        img_sent_status = (ImageView) view.findViewById(R.id.msg_status);
        this.imgStatusAudio = view.findViewById(R.id.msg_status_audio);
        this.rootLayout = view.findViewById(R.id.root_layout);
        this.itemProgressBar=view.findViewById(R.id.item_progress_bar);
    }
}
