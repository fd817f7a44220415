/*
 * Fills a grid with camera files. Each cell shows a thumbnail stored locally and found by file
 * name, a video badge for paths ending in "MP4", and selection marks chosen from listSelect and
 * MovieListActivity.pbMode. Both lists are held by reference. dataChangeRefreshUI swaps the full
 * list and redraws, and the selection list stays the caller's.
 */
package com.ralvelix.a7.movielist;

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

public class MovieListAdapter extends BaseAdapter{

	private MovieListActivity context;
	private List<FileEntity> listAll;
	private List<FileEntity> listSelect;
	
	/**
	 * Screen width in pixels; every cell size is derived from it.
	 */
	private int imgWidth;
	
	/**
	 * Replaces only the full list; listSelect is kept.
	 */
	public void dataChangeRefreshUI(List<FileEntity> listAll){
		this.listAll = listAll;
		notifyDataSetChanged();
	}
	
	public MovieListAdapter(Context context, List<FileEntity> listAll, List<FileEntity> listSelect){
		this.context = (MovieListActivity) context;
		this.listAll = listAll;
		this.listSelect = listSelect;
		
		imgWidth = ScreenUtils.getScreenWidth(context);
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return listAll==null?0:listAll.size();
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
		ViewHolder viewHolder;
		// Views are looked up and sized once per new cell; recycled cells reuse the holder.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
			
			viewHolder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);
			
			ViewGroup.LayoutParams params = viewHolder.bg.getLayoutParams();
			// Integer division comes first: a width of 1080 gives 1080/9*2 = 240, and the frame
			// below gives 245.
			params.width = imgWidth/9*2;
			params.height = imgWidth/9*2;
			viewHolder.bg.setLayoutParams(params);
			
			viewHolder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
			ViewGroup.LayoutParams frameParams = viewHolder.photo_bg.getLayoutParams();
			frameParams.width = imgWidth/9*2+5;
			frameParams.height = imgWidth/9*2+5;
			viewHolder.photo_bg.setLayoutParams(frameParams);
			
			viewHolder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
			RelativeLayout.LayoutParams editIconParams = (RelativeLayout.LayoutParams) viewHolder.edit_icon.getLayoutParams();
			// Half the gap between a quarter width and the thumbnail: (270-240)/2 = 15 for a width
			// of 1080.
			int margin = (imgWidth/4-imgWidth/9*2)/2;
			editIconParams.rightMargin = margin;
			viewHolder.edit_icon.setLayoutParams(editIconParams);
			
			viewHolder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
			viewHolder.progressBar = (ProgressWheel) convertView.findViewById(R.id.progressBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FileEntity file = listAll.get(position);
		// Looks the thumbnail up by file name only, not by the camera path.
		File f = new File(CameraApplication.THUMB_DOWNLOAD_PATH+"/"+file.getName());
		Glide.with(context).load(f.getAbsolutePath()).thumbnail(0.1f).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).crossFade().into(
				viewHolder.bg);
		
		// Case-sensitive: a path ending in ".mp4" gets no badge.
		if(file.getPath().endsWith("MP4")){
			viewHolder.video_icon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.video_icon.setVisibility(View.GONE);
		}
		
		// pbMode 2: edit mode, 1: normal mode
		if(listSelect.contains(file)){
			viewHolder.edit_icon.setBackgroundResource(R.drawable.image_confirm);		
			viewHolder.edit_icon.setVisibility(View.VISIBLE);
			viewHolder.photo_bg.setVisibility(View.VISIBLE);
		} else if(MovieListActivity.pbMode == MovieListActivity.MODE_OPERATION){
			viewHolder.edit_icon.setBackgroundResource(R.drawable.image_unconfirm);
			viewHolder.edit_icon.setVisibility(View.VISIBLE);
		} else if(MovieListActivity.pbMode == MovieListActivity.MODE_PLAYBACK){
			// In playback mode an unselected file shows no mark.
			viewHolder.edit_icon.setVisibility(View.GONE);
			viewHolder.photo_bg.setVisibility(View.GONE);
		}
		
		// Runs after the branches above, so the frame stays only on a selected file.
		if(!listSelect.contains(file)){
			viewHolder.photo_bg.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds a recycled cell's child views through setTag.
	 */
	public class ViewHolder{
		public ImageView bg;
		public ImageView photo_bg;
		public ImageView video_icon;
		
		ProgressWheel progressBar;
		
		public ImageView edit_icon;
	}

}
