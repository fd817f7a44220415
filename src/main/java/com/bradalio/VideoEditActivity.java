/*
 * Builds a video-editing screen around a streaming context. onCreate gets the context, finds the
 * views, then creates a 1280x720 timeline and binds it to the preview view before it sets up the
 * grid and listeners. If no context is available, the grid and listeners are never set up, so the
 * screen shows but does not react. The grid holds one entry, and tapping it opens
 * VideoEditAddFileActivity; the other buttons only show a toast. onDestroy releases the context
 * that onCreate obtained.
 */
package com.bradalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.util.ToastManager;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;

import java.util.ArrayList;
import java.util.List;

public class VideoEditActivity extends Activity implements View.OnClickListener, NvsStreamingContext.CompileCallback, NvsStreamingContext.PlaybackCallback, AdapterView.OnItemClickListener {
    private ImageView ivBack;
    private Context mContext;
    private TextView tvSave, tvComple, tvTime;
    private LiveWindow mLiveWindow;
    private NvsTimeline mTineLine;
    /**
     * Obtained in onCreate and cleared in onDestroy; a null value makes initTimeLine report
     * failure.
     */
    private NvsStreamingContext streamingContext;
    private ImageView ivPlay;
    private RelativeLayout rlMusic, rlOrder;
    private VideoEditGridAdapter mAdapter;
    private List<String> mDatas;
    private GridView gridView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before initTimeLine runs, since that method only builds the timeline when this
        // is non-null.
        streamingContext = NvsStreamingContext.init(this, null);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_edit);
        mContext = this;
        // Must run before initTimeLine, because connectTimelineWithLiveWindow needs mLiveWindow
        // already looked up.
        initView();
        // A false result skips both initData and initEvent, which leaves the grid empty and the
        // buttons without click listeners.
        if (!initTimeLine()) {
        } else {
            initData();
            initEvent();
        }
    }

    private void initData() {
        mDatas = new ArrayList<>();
        // One entry gives the grid exactly one cell, at position 0, which onItemClick treats as
        // the add-file entry.
        mDatas.add("");
        mAdapter = new VideoEditGridAdapter(mContext, mDatas);
        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(mAdapter);
    }

    /**
     * Returns false only when there is no streaming context; otherwise it creates the timeline,
     * shows it in mLiveWindow and registers this activity for compile and playback callbacks.
     */
    private boolean initTimeLine() {
        boolean result = true;
        if (streamingContext == null) {
            result = false;
        } else {
            NvsVideoResolution videoEditRes = new NvsVideoResolution();
            videoEditRes.imageWidth = 1280;
            videoEditRes.imageHeight = 720;
            // A 1:1 pixel aspect ratio gives square pixels; the rational 25/1 that follows means
            // 25 frames per second.
            videoEditRes.imagePAR = new NvsRational(1, 1);
            NvsRational videoFps = new NvsRational(25, 1);
            NvsAudioResolution audioEditRes = new NvsAudioResolution();
            // Audio is 44100 Hz with two channels, so stereo.
            audioEditRes.sampleRate = 44100;
            audioEditRes.channelCount = 2;
            mTineLine = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
            streamingContext.connectTimelineWithLiveWindow(mTineLine, mLiveWindow);
            streamingContext.setCompileCallback(this);
            streamingContext.setPlaybackCallback(this);
        }
        return result;
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvComple.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        rlMusic.setOnClickListener(this);
        rlOrder.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvComple = (TextView) findViewById(R.id.tv_comple);
        tvTime = (TextView) findViewById(R.id.tv_time);
        mLiveWindow = (LiveWindow) findViewById(R.id.videoedit_livewindow);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        rlMusic = (RelativeLayout) findViewById(R.id.videoedit_music);
        rlOrder = (RelativeLayout) findViewById(R.id.videoedit_order);
        gridView = (GridView) findViewById(R.id.videoedit_gl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        streamingContext = null;
        // Releases the context that NvsStreamingContext.init created in onCreate.
        NvsStreamingContext.close();
    }

    @Override
    public void onClick(View v) {
        // Only the back button changes the screen, by finishing it; every other id just shows a
        // short toast.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_comple:
                ToastManager.showText(mContext, "生成");
                break;
            case R.id.tv_save:
                ToastManager.showText(mContext, "存草稿");
                break;
            case R.id.iv_play:
                ToastManager.showText(mContext, "播放视频");
                break;
            case R.id.videoedit_music:
                ToastManager.showText(mContext, "音乐");
                break;
            case R.id.videoedit_order:
                ToastManager.showText(mContext, "顺序");
                break;
        }
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
    }

    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackStopped(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onPlaybackEOF(NvsTimeline nvsTimeline) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0, the single entry added in initData, opens the add-file screen; taps on
        // other positions are ignored.
        if (position == 0) {
            Intent intent = new Intent(mContext, VideoEditAddFileActivity.class);
            startActivity(intent);
        }
    }
}
