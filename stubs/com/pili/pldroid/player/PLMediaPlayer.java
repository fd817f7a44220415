/*
 * Stand-in for the PLDroid player's PLMediaPlayer (com.pili.pldroid.player): a renderer, so it decodes no
 * frame; it opens the source with the host's ffprobe (local file or http URL), then plays on a clock:
 * start, pause, seek and completion, reported through the listeners on the main thread.
 * Errors: -2 when the source cannot be opened.
 */
package com.pili.pldroid.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Unlike the SDK's player, playback time here comes only from the uptime clock and one delayed
 * completion callback, so position advances and completion fires on schedule whatever the source
 * actually delivers.
 */
public class PLMediaPlayer {

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnBufferingUpdateListener onBuffering;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onSizeChanged;

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onSizeChanged = l;
    }

    private String path;
    private volatile boolean released;
    private boolean prepared, playing, startWhenPrepared, rendered;
    private long duration, position, startedAt;
    private int width, height;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletion != null) {
                onCompletion.onCompletion(PLMediaPlayer.this);
            }
        }
    };

    public void setDataSource(String path) {
        this.path = path;
    }

    public void prepareAsync() {
        final String src = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = probe(src);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (!ok) {
                            if (onError != null) {
                                onError.onError(PLMediaPlayer.this, -2);
                            }
                            return;
                        }
                        prepared = true;
                        if (onSizeChanged != null) {
                            // The sample aspect ratio is fixed at 1:1 here, because the probe
                            // never reads it from the stream, whereas a real decoder reports the
                            // stream's own ratio.
                            onSizeChanged.onVideoSizeChanged(PLMediaPlayer.this, width, height, 1, 1);
                        }
                        if (onBuffering != null) {
                            // Buffering jumps straight to 100 in a single report, with none of the
                            // intermediate progress that a streaming player gives.
                            onBuffering.onBufferingUpdate(PLMediaPlayer.this, 100);
                        }
                        if (onPrepared != null) {
                            onPrepared.onPrepared(PLMediaPlayer.this, 0);
                        }
                        if (startWhenPrepared) {
                            start();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean probe(String src) {
        if (src == null) {
            return false;
        }
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "format=duration:stream=width,height", "-of", "json", src).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            if (p.waitFor() != 0) {
                return false;
            }
            JSONObject info = new JSONObject(out.toString("UTF-8"));
            duration = (long) (info.getJSONObject("format").optDouble("duration", 0) * 1000);
            JSONArray streams = info.optJSONArray("streams");
            if (streams != null && streams.length() > 0) {
                width = streams.getJSONObject(0).optInt("width");
                height = streams.getJSONObject(0).optInt("height");
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (playing || released) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position);
        if (!rendered) {
            rendered = true;
            if (onInfo != null) {
                onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
        // The seek is reported complete on the next main-loop turn with no real seek behind it,
        // since this stub only resets the clock position.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null && !released) {
                    onSeekComplete.onSeekComplete(PLMediaPlayer.this);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public void release() {
        pause();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }
}
