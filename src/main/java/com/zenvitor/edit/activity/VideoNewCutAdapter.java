/*
 * Shows a list of bitmaps as a strip of fixed-width thumbnails. Each ImageView is built in code
 * rather than inflated. A tap reports the tapped item's current adapter position to an optional
 * listener.
 */
package com.zenvitor.edit.activity;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 剪辑页的缩略图条：每张缩略图 60dp 宽
 */
public class VideoNewCutAdapter extends RecyclerView.Adapter<VideoNewCutAdapter.ViewHolder> {

	public interface MyItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * The adapter keeps the caller's list itself, so changes the caller makes appear only after
	 * the caller notifies the adapter.
	 */
	private final List<Bitmap> list;
	private MyItemClickListener listener;

	public VideoNewCutAdapter(List<Bitmap> list) {
		this.list = list;
	}

	public void setOnClickListener(MyItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView iv = new ImageView(parent.getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Width is 60dp converted to pixels and height fills the parent. CENTER_CROP fills that
		// box and crops whatever overflows.
		iv.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(parent.getContext(), 60), ViewGroup.LayoutParams.MATCH_PARENT));
		return new ViewHolder(iv);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.image.setImageBitmap(list.get(position));
		// A new listener is set on every bind. It reads getAdapterPosition at click time rather
		// than the bound position, so inserts or removals after binding do not shift the reported
		// index.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Holds the single ImageView that is the whole item view.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView image;

		ViewHolder(ImageView image) {
			super(image);
			this.image = image;
		}
	}
}
