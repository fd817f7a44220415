/*
 * Grid adapter for the camera's file list: each cell shows a locally stored thumbnail found by
 * file name, a video badge for paths ending in "MP4", and a selection mark chosen from the
 * selected list and MovieListActivity.pbMode. Cell and icon sizes are worked out from the screen
 * width when a cell is first inflated, and dataChangeRefreshUI swaps in a new list and redraws.
 */
package com.ralvelix.a12.movielist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dawnwin.brica.R;
import com.zenvitor.util.ProgressWheel;
import com.zenvitor.util.ScreenUtils;
import com.welrira.CameraApplication;
import com.welrira.entity.FileEntity;

import java.io.File;
import java.util.List;

/**
 * Hands both lists to the parent class but keeps its own references, which every override here
 * reads.
 */
public class MovieListAdapter extends com.ralvelix.a7.movielist.MovieListAdapter {

    private static final String TAG = "MovieListAdapter";
    private List<FileEntity> listAll;
    private List<FileEntity> listSelect;
    private MovieListActivity context;
    private int imgWidth;

    /**
     * Replaces only the list of all entries; the selected list stays the same object.
     */
    public void dataChangeRefreshUI(List<FileEntity> list) {
        this.listAll = list;
        notifyDataSetChanged();
    }

    public MovieListAdapter(Context context, List<FileEntity> listAll, List<FileEntity> listSelect) {
        super(context, listAll, listSelect);
        this.context = (MovieListActivity) context;
        this.listAll = listAll;
        this.listSelect = listSelect;
        imgWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public int getCount() {
        return listAll == null ? 0 : listAll.size();
    }

    @Override
    public Object getItem(int position) {
        return listAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntity entity = listAll.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
            holder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);
            ViewGroup.LayoutParams para = holder.bg.getLayoutParams();
            // Thumbnail side is two ninths of the screen width, divided first: width 1080 gives
            // 120 * 2 = 240 pixels.
            para.width = imgWidth / 9 * 2;
            para.height = imgWidth / 9 * 2;
            holder.bg.setLayoutParams(para);

            holder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
            ViewGroup.LayoutParams bg = holder.photo_bg.getLayoutParams();
            // The selection frame is 5 pixels larger, 245 for a width of 1080.
            bg.width = imgWidth / 9 * 2 + 5;
            bg.height = imgWidth / 9 * 2 + 5;
            holder.photo_bg.setLayoutParams(bg);

            holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
            RelativeLayout.LayoutParams editIconPara = (RelativeLayout.LayoutParams) holder.edit_icon.getLayoutParams();
            // Centres the icon in a quarter-width column: (270 - 240) / 2 = 15 for a width of
            // 1080.
            int rightMargin = (imgWidth / 4 - imgWidth / 9 * 2) / 2;
            editIconPara.rightMargin = rightMargin;
            holder.edit_icon.setLayoutParams(editIconPara);

            holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);

            holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progressBar);
            // The holder is stored under a keyed tag so a recycled cell gets it back in the else
            // branch.
            convertView.setTag(R.id.glide_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.glide_tag);
        }
        // Thumbnails are read from THUMB_DOWNLOAD_PATH by entity name; a missing file shows the
        // empty-photo image.
        File f = new File(CameraApplication.THUMB_DOWNLOAD_PATH + "/" + entity.getName());
        Glide.with(context)
                .load(f.getAbsolutePath())
                .thumbnail(0.1f)
                .placeholder(R.drawable.empty_photo)
                .error(R.drawable.empty_photo)
                .crossFade()
                .into(holder.bg);
        // The test is case-sensitive, so only paths ending in upper-case "MP4" get the video
        // badge.
        if (entity.getPath().endsWith("MP4")) {
            holder.video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.video_icon.setVisibility(View.GONE);
        }

        // A selected entry shows the confirmed mark whatever the mode; unselected entries show the
        // empty mark in operation mode and no mark in playback mode.
        if (listSelect.contains(entity)) {
            holder.edit_icon.setBackgroundResource(R.drawable.image_confirm);
            holder.edit_icon.setVisibility(View.VISIBLE);

            holder.photo_bg.setVisibility(View.VISIBLE);

        } else if (MovieListActivity.pbMode == MovieListActivity.MODE_OPERATION) {
            holder.edit_icon.setBackgroundResource(R.drawable.image_unconfirm);
            holder.edit_icon.setVisibility(View.VISIBLE);
            holder.photo_bg.setVisibility(View.GONE);
        } else if (MovieListActivity.pbMode == MovieListActivity.MODE_PLAYBACK) {
            holder.edit_icon.setVisibility(View.GONE);
            holder.photo_bg.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView bg;

        public ImageView video_icon;

        ProgressWheel progressBar;

        public ImageView edit_icon;
        public ImageView photo_bg;
    }
}
