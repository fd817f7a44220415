package com.ralvelix.a12.movielist;

import android.content.Context;

import com.welrira.entity.FileEntity;

import java.util.List;

/**
 * The a12 file list's thumbnail task: a7's task (thumbnails cut from the file URLs into
 * THUMB_DOWNLOAD_PATH) refreshing the a12 grid adapter.
 */
public class ThumbDownloadTask extends com.ralvelix.a7.movielist.ThumbDownloadTask {

	public ThumbDownloadTask(Context context, List<FileEntity> imageRows, MovieListAdapter listadapter) {
		super(context, imageRows, listadapter);
	}
}
