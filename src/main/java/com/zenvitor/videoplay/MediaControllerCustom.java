/*
 * Builds a horizontal bar in code, bound to one PLVideoView: a play/pause icon, a seek bar, and
 * position/duration text. While attached to a window it runs update every 500 ms through a
 * Runnable that reposts itself. That Runnable is posted when the bar is attached and removed when
 * it is detached. Taps toggle playback, and drags on the seek bar map its 0 to 1000 range onto the
 * video's duration.
 */
package com.zenvitor.videoplay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Locale;

/**
 * 播放控制条：播放/暂停按钮、进度条和时间，每 500 ms 刷新一次
 */
public class MediaControllerCustom extends LinearLayout {
    private final PLVideoView videoView;
    private final ImageView pauseButton;
    private final SeekBar seekBar;
    private final TextView timeText;

    /**
     * Each run posts itself again, so the one post made on attach keeps the loop going until
     * removeCallbacks on detach.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            postDelayed(this, 500);
        }
    };

    public MediaControllerCustom(Context context, PLVideoView videoView) {
        super(context);
        this.videoView = videoView;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The color is black at half alpha in ARGB.
        setBackgroundColor(0x80000000);
        pauseButton = new ImageView(context);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaControllerCustom.this.videoView.isPlaying()) {
                    MediaControllerCustom.this.videoView.pause();
                } else {
                    MediaControllerCustom.this.videoView.start();
                }
                // Refreshes the icon right away instead of waiting up to 500 ms.
                update();
            }
        });
        addView(pauseButton);
        seekBar = new SeekBar(context);
        // 1000 steps give the bar 0.1% resolution.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls in update also reach this listener
                // with fromUser false, and this check keeps those periodic refreshes from seeking.
                if (fromUser) {
                    // For a duration of 120000 ms and progress 250, this seeks to 30000 ms.
                    MediaControllerCustom.this.videoView.seekTo(MediaControllerCustom.this.videoView.getDuration() * progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        addView(timeText);
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the refresh loop only once the view is in a window.
        post(refresh);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback stops the self-reposting loop.
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }

    private void update() {
        long duration = videoView.getDuration();
        long position = videoView.getCurrentPosition();
        pauseButton.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Position is scaled to the 0 to 1000 bar, so 30000 of 120000 gives 250. An unknown or
        // zero duration shows 0.
        seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
        timeText.setText(format(position) + "/" + format(duration));
    }

    private static String format(long ms) {
        long s = ms / 1000;
        // 125000 ms becomes 125 s, which shows as 02:05. Minutes are not folded into hours, so
        // 3725 s shows 62:05. Locale.US keeps the digits in ASCII.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
