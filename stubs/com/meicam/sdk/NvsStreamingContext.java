/*
 * Stand-in for the Meishe video-editing SDK's NvsStreamingContext (com.meicam.sdk): the engine, one shared
 * instance between init and close. It makes timelines and connects them to live windows; it renders and
 * compiles nothing, so its callbacks are only held.
 */
package com.meicam.sdk;

import android.content.Context;

public class NvsStreamingContext {

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    private static NvsStreamingContext instance;
    private CompileCallback compileCallback;
    private PlaybackCallback playbackCallback;

    private NvsStreamingContext() {
    }

    public static synchronized NvsStreamingContext init(Context context, String licensePath) {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static synchronized void close() {
        instance = null;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        return new NvsTimeline(videoRes, fps, audioRes);
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.timeline = timeline;
        return true;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }
}
