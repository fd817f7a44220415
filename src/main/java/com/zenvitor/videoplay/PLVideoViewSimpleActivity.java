/*
 * Plays one video in a view tree built in code: a PLVideoView fills a black frame, with a loading
 * spinner centred over it, the "videoName" title along the top and a MediaControllerCustom along
 * the bottom. Playback options come from intent extras. The error listener allows one fallback:
 * the first error switches from "videoUrl" to "videoPath". Any later error, or the first one when
 * "videoPath" is absent, shows the error code in a toast and closes the screen.
 */
package com.zenvitor.videoplay;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.zenvitor.util.ToastManager;

/**
 * 相册中的视频播放：播放 "videoUrl"（缓存代理地址），标题为 "videoName"；
 * 代理地址打不开时改用相机上的原地址 "videoPath"
 */
public class PLVideoViewSimpleActivity extends VideoPlayerBaseActivity {
    private PLVideoView mVideoView;
    /**
     * Null when the intent lacks the extra, and then the first error is final.
     */
    private String mVideoPath;
    /**
     * Set before switching, so the fallback is tried at most once; without it, a failing fallback
     * would call setVideoPath again on every error.
     */
    private boolean mTriedDirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class requests a window with no title bar, which must happen before
        // setContentView below, so this call comes first.
        super.onCreate(savedInstanceState);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        mVideoPath = getIntent().getStringExtra("videoPath");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new PLVideoView(this);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. FrameLayout draws its children in the order
        // they are added, so the spinner, title and controller lie over the video.
        root.addView(mVideoView, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar loading = new ProgressBar(this);
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setPadding(16, 16, 16, 16);
        title.setText(getIntent().getStringExtra("videoName"));
        root.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        root.addView(new MediaControllerCustom(this, mVideoView), new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);

        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        // Both flags fall back to 0 when the intent has no such extra.
        options.setInteger("live-streaming", getIntent().getIntExtra("liveStreaming", 0));
        options.setInteger("mediacodec", getIntent().getIntExtra("mediaCodec", 0));
        mVideoView.setAVOptions(options);
        // The view itself shows and hides the spinner while buffering; nothing here toggles it.
        mVideoView.setBufferingIndicator(loading);
        mVideoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer mp, int errorCode) {
                if (!mTriedDirect && mVideoPath != null) {
                    mTriedDirect = true;
                    mVideoView.setVideoPath(mVideoPath);
                } else {
                    ToastManager.showText(PLVideoViewSimpleActivity.this, "Error: " + errorCode);
                    finish();
                }
                // Both branches return true, so the listener reports every error as handled.
                return true;
            }
        });
        // The listener is attached before the first source is set, so an early failure still
        // reaches it.
        mVideoView.setVideoPath(videoUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after finish() is called from the error listener.
        mVideoView.stopPlayback();
    }
}
