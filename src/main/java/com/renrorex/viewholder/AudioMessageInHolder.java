package com.renrorex.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrorex.R;

/**
 * Adds the audio player views (seek bar, run and total time, play button) to the title, time,
 * profile image and progress bar that BaseViewHolderIn already holds.
 */
public class AudioMessageInHolder extends BaseViewHolderIn {
    public SeekBar mMediaSeekBar;
    public TextView mRunTime, mTotalTime;
    public ImageView playPauseBtn;

    public AudioMessageInHolder(View view) {
        super(view);
        mMediaSeekBar = (SeekBar) view.findViewById(R.id.media_seekbar);
        mRunTime = (TextView) view.findViewById(R.id.run_time);
        mTotalTime = (TextView) view.findViewById(R.id.total_time);
        playPauseBtn = (ImageView) view.findViewById(R.id.play_pause_btn);
    }
}
