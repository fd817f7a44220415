/*
 * Plays one local video file, given by the path extra, in a PLVideoView. A custom control bar is
 * added into the controller frame, and a loading view shows while buffering. initGetData uses
 * mTitle and mVideoView, so it depends on findViews having run first. onPause pauses playback and
 * onDestroy stops it.
 */
package com.zenvitor.edit.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.pili.pldroid.player.widget.PLVideoView;
import com.zenvitor.videoplay.MediaControllerCustom;

import java.io.File;

/**
 * 播放剪辑好的视频 "path"
 */
public class VideoPlayerActivity extends BaseActivity {
	/**
	 * Protected so MediaPreviewActivity can change the title, show the share button and share
	 * mPath.
	 */
	protected PLVideoView mVideoView;
	protected ImageView mBack, mShare;
	protected TextView mTitle;
	protected String mPath;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_media_player;
	}

	@Override
	protected void findViews() {
		mVideoView = (PLVideoView) findViewById(R.id.media_player_video);
		mBack = (ImageView) findViewById(R.id.media_player_back);
		mShare = (ImageView) findViewById(R.id.media_player_share);
		mTitle = (TextView) findViewById(R.id.media_player_title);
		((FrameLayout) findViewById(R.id.media_player_controller)).addView(new MediaControllerCustom(this, mVideoView));
		mVideoView.setBufferingIndicator(findViewById(R.id.media_player_loading));
	}

	@Override
	protected void initGetData() {
		// The path extra is required, because the File built on the next line needs a non-null
		// path.
		mPath = getIntent().getStringExtra("path");
		mTitle.setText(new File(mPath).getName());
		mVideoView.setVideoPath(mPath);
	}

	@Override
	protected void widgetListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing when the activity leaves the foreground keeps audio from playing in the
		// background.
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the player once the activity is gone.
		mVideoView.stopPlayback();
	}
}
