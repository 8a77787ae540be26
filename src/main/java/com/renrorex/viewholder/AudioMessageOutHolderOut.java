package com.renrorex.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrorex.R;

/**
 * Adds the audio player views and the long-pressable audio layout to the time and send-status
 * views from BaseViewHolderOut.
 */
public class AudioMessageOutHolderOut extends BaseViewHolderOut {
    public View audioLayout;
    public SeekBar mMediaSeekBar;
    public TextView mRunTime, mTotalTime;
    public ImageView playPauseBtn;

    public AudioMessageOutHolderOut(View view) {
        super(view);
        audioLayout = view.findViewById(R.id.audio_play);
        mMediaSeekBar = (SeekBar) view.findViewById(R.id.media_seekbar);
        mRunTime = (TextView) view.findViewById(R.id.run_time);
        mTotalTime = (TextView) view.findViewById(R.id.total_time);
        playPauseBtn = (ImageView) view.findViewById(R.id.play_pause_btn);
    }
}
