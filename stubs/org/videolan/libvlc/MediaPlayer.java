/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc): a renderer, so it decodes nothing. play() marks it
 * playing and reports Opening and Playing through the listener (on the main thread), stop() reports Stopped;
 * the video output tells its callbacks when views are attached and detached.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LibVLC libVLC;
    private EventListener listener;
    private Media media;
    private volatile boolean playing;
    private long time;
    private final Vout vout = new Vout();

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers true and selects nothing, while libVLC returns whether the named audio output
     * could be set.
     */
    public boolean setAudioOutput(String aout) {
        return true;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Decodes nothing and needs no surface: it only flags the player playing and posts Opening
     * then Playing, where libVLC opens and plays the media. EncounteredError is never posted here.
     */
    public void play() {
        if (media == null || libVLC.released) {
            return;
        }
        playing = true;
        VlcEngine.current = this;
        post(Event.Opening);
        post(Event.Playing);
    }

    public void stop() {
        if (playing) {
            playing = false;
            post(Event.Stopped);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only stores the time, while libVLC seeks the media to it.
     */
    public void setTime(long time) {
        this.time = time;
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }

    private class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private SurfaceView view;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            if (view != null && !attached) {
                attached = true;
                for (Callback c : new ArrayList<>(callbacks)) {
                    c.onSurfacesCreated(this);
                }
            }
        }

        @Override
        public void detachViews() {
            if (attached) {
                attached = false;
                for (Callback c : new ArrayList<>(callbacks)) {
                    c.onSurfacesDestroyed(this);
                }
            }
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
