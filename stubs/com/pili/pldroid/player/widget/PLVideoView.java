/*
 * Stand-in for the PLDroid player's PLVideoView (com.pili.pldroid.player.widget): the video view over the
 * PLMediaPlayer stand-in. It draws no picture; it plays, pauses, seeks and reports through the listeners set
 * on it, and shows the buffering indicator while the source opens.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends FrameLayout {
    private PLMediaPlayer player;
    private AVOptions options = new AVOptions();
    private View bufferingIndicator;
    private int aspectRatio = 1;
    private PLMediaPlayer.OnPreparedListener onPrepared;
    private PLMediaPlayer.OnCompletionListener onCompletion;
    private PLMediaPlayer.OnInfoListener onInfo;
    private PLMediaPlayer.OnErrorListener onError;
    private PLMediaPlayer.OnBufferingUpdateListener onBuffering;
    private PLMediaPlayer.OnSeekCompleteListener onSeekComplete;
    private PLMediaPlayer.OnVideoSizeChangedListener onSizeChanged;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setVideoPath(String path) {
        if (player != null) {
            player.release();
        }
        player = new PLMediaPlayer();
        player.setDataSource(path);
        setIndicator(VISIBLE);
        setPlayerListeners(player, new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PLMediaPlayer mp, int preparedTime) {
                setIndicator(GONE);
                if (onPrepared != null) {
                    onPrepared.onPrepared(mp, preparedTime);
                }
            }
        }, new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer mp, int errorCode) {
                setIndicator(GONE);
                return onError != null && onError.onError(mp, errorCode);
            }
        });
        // Only this option is ever read, so any other option set on the view has no effect in this
        // stub.
        if (options.getInteger("start-on-prepared", 1) == 1) {
            player.start();
        }
        player.prepareAsync();
    }

    private void setPlayerListeners(PLMediaPlayer p, PLMediaPlayer.OnPreparedListener prepared, PLMediaPlayer.OnErrorListener error) {
        p.setOnPreparedListener(prepared);
        p.setOnErrorListener(error);
        p.setOnCompletionListener(onCompletion);
        p.setOnInfoListener(onInfo);
        p.setOnBufferingUpdateListener(onBuffering);
        p.setOnSeekCompleteListener(onSeekComplete);
        p.setOnVideoSizeChangedListener(onSizeChanged);
    }

    private void setIndicator(int visibility) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(visibility);
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * The ratio is only stored here, whereas the SDK's view rescales the picture by it.
     */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
        if (player != null) {
            player.setOnCompletionListener(l);
        }
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener l) {
        onInfo = l;
        if (player != null) {
            player.setOnInfoListener(l);
        }
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
        if (player != null) {
            player.setOnBufferingUpdateListener(l);
        }
    }

    public void setOnSeekCompleteListener(PLMediaPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
        if (player != null) {
            player.setOnSeekCompleteListener(l);
        }
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener l) {
        onSizeChanged = l;
        if (player != null) {
            player.setOnVideoSizeChangedListener(l);
        }
    }
}
