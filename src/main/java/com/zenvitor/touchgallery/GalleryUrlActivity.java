/*
 * Reuses the image pager activity by copying this screen's listData and position extras into the
 * extra names the parent reads, and then hides the parent's delete button.
 */
package com.zenvitor.touchgallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dawnwin.brica.R;

import com.ralvelix.a7.movielist.ReviewsImageActivity;

/**
 * Novatek 相册的图片查看：同一个图片翻页界面（ReviewsImageActivity / ImagePagerTextFragment），
 * 从 "listData" 的第 "position" 张开始
 */
public class GalleryUrlActivity extends ReviewsImageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must be rewritten before super.onCreate, which is where the parent reads
		// them. This screen therefore requires the intent to carry extras.
		Intent it = getIntent();
		Bundle extras = it.getExtras();
		it.putExtra("imagereview", extras.getSerializable("listData"));
		it.putExtra("imageposition", extras.getInt("position"));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Running after super.onStart, this hides the delete button once the parent's views exist.
		super.onStart();
		// 翻页界面的删除只发 Ambarella 命令；Novatek 与本地列表各有自己的删除
		findViewById(R.id.delete).setVisibility(View.GONE);
	}
}
