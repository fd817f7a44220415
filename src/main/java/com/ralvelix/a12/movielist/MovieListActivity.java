package com.ralvelix.a12.movielist;

import com.zenvitor.util.AppConstant;
import com.welrira.entity.FileEntity;

import java.util.List;

/**
 * The a12 camera's file list: a7's MovieListActivity over the a12 card layout (FileHeadA12,
 * FileDirectoryA12, UrlHeadA12), with the a12 grid adapter, thumbnail task and photo viewer.
 * pbMode is a7's static, read by the a12 MovieListAdapter as MovieListActivity.pbMode.
 */
public class MovieListActivity extends com.ralvelix.a7.movielist.MovieListActivity {

    private MovieListAdapter a12Adapter;

    @Override
    protected String getFileHead() {
        return AppConstant.FileHeadA12;
    }

    @Override
    protected String getFileDirectory() {
        return AppConstant.FileDirectoryA12;
    }

    @Override
    protected String getUrlHead() {
        return AppConstant.UrlHeadA12;
    }

    @Override
    protected com.ralvelix.a7.movielist.MovieListAdapter newAdapter(List<FileEntity> list, List<FileEntity> select) {
        a12Adapter = new MovieListAdapter(this, list, select);
        return a12Adapter;
    }

    @Override
    protected com.ralvelix.a7.movielist.ThumbDownloadTask newThumbTask(List<FileEntity> rows) {
        return new ThumbDownloadTask(this, rows, a12Adapter);
    }

    @Override
    protected Class<?> getReviewsClass() {
        return ReviewsImageActivity.class;
    }

    /**
     * The a12 photo viewer flags its deletes in its own ImagePagerTextFragment; they are handed
     * to the list that a7's onResume rebuilds.
     */
    @Override
    protected void onResume() {
        if (ImagePagerTextFragment.isDelete) {
            ImagePagerTextFragment.isDelete = false;
            com.ralvelix.a7.movielist.ImagePagerTextFragment.entities = ImagePagerTextFragment.entities;
            com.ralvelix.a7.movielist.ImagePagerTextFragment.isDelete = true;
        }
        super.onResume();
    }
}
