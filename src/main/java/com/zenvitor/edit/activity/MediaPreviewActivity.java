/*
 * Extends the plain video player. After the parent has read the path and set the title, this class
 * swaps in the file_name extra as the title when it is present and shows the share button. A click
 * on that button sends the video through the system chooser.
 */
package com.zenvitor.edit.activity;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

/**
 * 短视频预览：播放编辑好的视频 "path"（名称 "file_name"），并直接分享
 */
public class MediaPreviewActivity extends VideoPlayerActivity {

	@Override
	protected void initGetData() {
		// super must run first: it sets mPath and the default file-name title, which the extra
		// below overrides.
		super.initGetData();
		String name = getIntent().getStringExtra("file_name");
		if (name != null) {
			mTitle.setText(name);
		}
		mShare.setVisibility(View.VISIBLE);
	}

	@Override
	protected void widgetListener() {
		super.widgetListener();
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("video/*");
				// The content URI comes from a FileProvider whose authority is the package name
				// plus .fileprovider, and it must match the provider declared for the app. The
				// read-permission flag lets the receiving app open that URI.
				send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MediaPreviewActivity.this,
						getPackageName() + ".fileprovider", new File(mPath)));
				send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(send, mTitle.getText()));
			}
		});
	}
}
