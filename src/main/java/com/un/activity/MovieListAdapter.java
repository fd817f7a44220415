/*
 * Binds a list of FileEntity items to grid cells whose size comes from the screen width. Glide
 * loads image files from their own URL and other files from their thumbnail URL. Each cell shows a
 * video mark for mp4 paths, and a selection mark and frame that follow listSelect and
 * MovieListActivity.pbMode. Both lists are held by reference, so the activity changes them and
 * then calls dataChangeRefreshUI or notifyDataSetChanged.
 */
package com.un.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dawnwin.brica.R;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.ProgressWheel;
import com.zenvitor.util.ScreenUtils;

import java.util.List;

public class MovieListAdapter extends BaseAdapter {
    private MovieListActivity context;
    private List<FileEntity> listAll;
    private List<FileEntity> listSelect ;
    private int imgWidth;

    public MovieListAdapter(Context context, List<FileEntity> fileEntities, List<FileEntity> listSelect) {
        // The context must be a MovieListActivity, or the cast throws.
        this.context = ((MovieListActivity) context);
        this.listAll = fileEntities;
        this.listSelect = listSelect;
        imgWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of an error.
        return listAll == null ? 0 : listAll.size();
    }
    /**
     * 数据有改变
     */
    public void dataChangeRefreshUI(List<FileEntity> fileEntities){
        // Replaces only the list reference; listSelect stays as it is.
        listAll=fileEntities;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are sized once when they are inflated, and after that they are reused through the
        // ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate( R.layout.item_grid,null);
            holder.bg=(ImageView) convertView.findViewById(R.id.photo_pb);
            ViewGroup.LayoutParams photoLayoutParams = holder.bg.getLayoutParams();

            // Two ninths of the screen width, using integer division: a 1080 px screen gives
            // 1080/9*2 = 240 px.
            photoLayoutParams.width = imgWidth / 9 * 2;
            photoLayoutParams.height = imgWidth / 9 * 2;

            holder.bg.setLayoutParams(photoLayoutParams);

            holder.photo_bg=(ImageView) convertView.findViewById(R.id.photo_bg);
            ViewGroup.LayoutParams photoLayoutParamsBg = holder.photo_bg.getLayoutParams();

            // The frame is 5 px larger than the photo, which is 245 px on that screen.
            photoLayoutParamsBg.width = imgWidth / 9 * 2 + 5;
            photoLayoutParamsBg.height = imgWidth / 9 * 2 + 5;

            holder.photo_bg.setLayoutParams(photoLayoutParamsBg);
            holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
            RelativeLayout.LayoutParams editIconLayoutParams = (RelativeLayout.LayoutParams) holder.edit_icon.getLayoutParams();

            // Half the gap between a quarter of the width and the photo: (270 - 240) / 2 = 15 px
            // on a 1080 px screen.
            int editRightMargin = (imgWidth / 4 - imgWidth / 9 * 2) / 2;
            editIconLayoutParams.rightMargin = editRightMargin;

            holder.edit_icon.setLayoutParams(editIconLayoutParams);
            holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.progressBar = (ProgressWheel)convertView.findViewById(R.id.progressBar);

            convertView.setTag(holder);
        } else {
            holder= (ViewHolder) convertView.getTag();

        }
        FileEntity fileEntity =listAll.get(position);

        // Only names ending in lowercase or all-capital jpg or png count as images. Any other file
        // loads its thumbnail URL instead.
        if(fileEntity.getFileName().endsWith(".jpg") || fileEntity.getFileName().endsWith(".JPG")
                || fileEntity.getFileName().endsWith(".png") || fileEntity.getFileName().endsWith(".PNG")){
            Glide.with(context)
                    .load(fileEntity.getFileUrl())
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .crossFade()
                    .into(holder.bg);
        }else {
            if(fileEntity.getFileThumbUrl() != null) {
                LogManager.e("mp4",fileEntity.getFileThumbUrl());
            }
            Glide.with(context)
                    .load(fileEntity.getFileThumbUrl())
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .crossFade()
                    .into(holder.bg);
        }


        // A case-sensitive suffix check on the path, not on the name.
        if(fileEntity.getFilePath().endsWith("mp4")){

            holder.video_icon.setVisibility(View.VISIBLE);
        }else {
            holder.video_icon.setVisibility(View.GONE);
        }
        // Selected items show the confirm mark and frame in any mode. Otherwise operation mode
        // shows the empty mark without the frame and playback mode hides both.
        if (listSelect.contains(fileEntity)) {
            holder.edit_icon.setBackgroundResource(R.drawable.image_confirm);
            holder.edit_icon.setVisibility(View.VISIBLE);
            holder.photo_bg.setVisibility(View.VISIBLE);

        }else if(MovieListActivity.pbMode == MovieListActivity.MODE_OPERATION){
            holder.edit_icon.setBackgroundResource(R.drawable.image_unconfirm);
            holder.edit_icon.setVisibility(View.VISIBLE);
            holder.photo_bg.setVisibility(View.GONE);
        }else if(MovieListActivity.pbMode == MovieListActivity.MODE_PLAYBACK){
            holder.edit_icon.setVisibility(View.GONE);
            holder.photo_bg.setVisibility(View.GONE);
        }





        return convertView;
    }

    /**
     * Holds the views of a cell so that a reused cell skips findViewById.
     */
    public class ViewHolder{
        public ImageView bg;
        public ImageView video_icon,photo_bg;
        public ImageView edit_icon;


        ProgressWheel progressBar;
    }

}
