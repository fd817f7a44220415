/*
 * Backs a grid of camera files. Each cell shows a thumbnail from a local cache folder or, if none
 * is cached, one fetched by ImageDownloaderTask from the entry's URL, plus a video badge and
 * selection markers. Cell sizes are worked out from the screen width read once in the constructor.
 * Selection comes from the listSelect list, which this adapter reads but never changes, and from
 * the static FileListActivity.pbMode. dataChangeRefreshUI swaps the backing list and redraws the
 * grid.
 */
package com.tortetec.example;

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
import com.tortetec.album.ImageDownloaderTask;
import com.welrira.CameraApplication;
import com.welrira.entity.FileEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MovieListAdapter extends BaseAdapter {
    private FileListActivity context;
    private List<FileEntity> listAll;
    private List<FileEntity> listSelect;
    private int imgWidth;

    public MovieListAdapter(Context context, List<FileEntity> listAll, List<FileEntity> listSelect) {
        // The cast means any Context other than a FileListActivity throws ClassCastException here.
        this.context = (FileListActivity) context;
        this.listAll = listAll;
        this.listSelect = listSelect;
        imgWidth = ScreenUtils.getScreenWidth(context);
    }

    /**
     * Only the file list is replaced, and listSelect is kept, so selected entries missing from the
     * new list simply stop matching in getView.
     */
    public void dataChangeRefreshUI(List<FileEntity> listAll) {
        this.listAll = listAll;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still call listAll directly.
        return listAll == null ? 0 : listAll.size();
    }

    @Override
    public Object getItem(int position) {
        return listAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Sizing runs only when a cell is first inflated; recycled cells keep the sizes they
        // already have.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);

            holder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);
            ViewGroup.LayoutParams photo_pb = holder.bg.getLayoutParams();
            // Integer division comes first: a 1080 px screen gives 1080 / 9 = 120, then 240 px
            // square.
            photo_pb.width = imgWidth / 9 * 2;
            photo_pb.height = imgWidth / 9 * 2;
            holder.bg.setLayoutParams(photo_pb);

            holder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
            ViewGroup.LayoutParams photo_bg = holder.photo_bg.getLayoutParams();
            // The selection frame is 5 px larger than the thumbnail, for example 245 px on a 1080
            // px screen.
            photo_bg.width = imgWidth / 9 * 2 + 5;
            photo_bg.height = imgWidth / 9 * 2 + 5;
            holder.photo_bg.setLayoutParams(photo_bg);

            holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) holder.edit_icon.getLayoutParams();
            // Half the gap between a quarter of the screen and the thumbnail: (270 - 240) / 2 = 15
            // px on a 1080 px screen.
            int interspace = (imgWidth / 4 - imgWidth / 9 * 2) / 2;
            layoutparams.rightMargin = interspace;
            holder.edit_icon.setLayoutParams(layoutparams);

            holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileEntity entity = listAll.get(position);
        // The cache file is found by the entry's name alone, so two entries with the same name
        // share one thumbnail.
        File thumbFile = new File(CameraApplication.THUMB_DOWNLOAD_PATH + "/" + entity.getName());
        if (thumbFile.exists()) {
            // thumbnail(0.1f) shows a 10% size preview while the full image loads.
            Glide.with(context).load(thumbFile.getAbsolutePath()).thumbnail(0.1f)
                    .placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).crossFade().into(holder.bg);
        } else {
            // No cached thumbnail yet: the row shows the placeholder, not the last entry's
            // thumbnail, until the download from the camera arrives
            Glide.clear(holder.bg);
            holder.bg.setImageResource(R.drawable.empty_photo);
            // A null or empty URL skips the download, and the cell keeps the placeholder.
            if (entity.getUrl() != null && !entity.getUrl().equals(""))
                new ImageDownloaderTask(holder.bg).execute(entity.getUrl(), entity.getName(), "4001");
        }

        // The suffix check is case-sensitive, so only upper-case MP4 and MOV paths get the video
        // badge.
        if (entity.getPath().endsWith("MP4") || entity.getPath().endsWith("MOV")) {
            holder.video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.video_icon.setVisibility(View.GONE);
        }

        // contains relies on FileEntity's equals to match the entity against the selected ones.
        if (listSelect.contains(entity)) {
            holder.edit_icon.setBackgroundResource(R.drawable.image_confirm);
            holder.edit_icon.setVisibility(View.VISIBLE);
            holder.photo_bg.setVisibility(View.VISIBLE);
        } else {
            // For any other pbMode value, edit_icon and photo_bg keep whatever visibility the
            // recycled cell had.
            if (FileListActivity.pbMode == FileListActivity.MODE_OPERATION) {
                holder.edit_icon.setBackgroundResource(R.drawable.image_unconfirm);
                holder.edit_icon.setVisibility(View.VISIBLE);
                holder.photo_bg.setVisibility(View.GONE);
            } else if (FileListActivity.pbMode == FileListActivity.MODE_PLAYBACK) {
                holder.edit_icon.setVisibility(View.GONE);
                holder.photo_bg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Sends a blocking GET to url with the cmd added as a query. It returns true only when the
     * response body contains "xml"; an IOException returns false.
     */
    private boolean checkThumbnailGetAble(String url, String cmd) {
        HttpGet httpGet = new HttpGet(url + "?custom=1&cmd=" + cmd);
        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
        boolean is = false;
        try {
            HttpResponse httpResp = httpClient.execute(httpGet);
            String s = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
            is = s.contains("xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }


    /**
     * Holds the looked-up child views and is stored as the cell's tag, so recycled cells skip
     * findViewById.
     */
    public class ViewHolder {
        public ImageView bg;
        public ImageView edit_icon;
        public ImageView photo_bg;
        public ImageView video_icon;
        ProgressWheel progressBar;
    }
}
