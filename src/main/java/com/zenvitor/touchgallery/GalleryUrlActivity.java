package com.zenvitor.touchgallery;

import android.content.Intent;
import android.os.Bundle;

import com.ralvelix.a7.movielist.ReviewsImageActivity;

/**
 * Novatek 相册的图片查看：同一个图片翻页界面（ReviewsImageActivity / ImagePagerTextFragment），
 * 从 "listData" 的第 "position" 张开始
 */
public class GalleryUrlActivity extends ReviewsImageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		Bundle extras = it.getExtras();
		it.putExtra("imagereview", extras.getSerializable("listData"));
		it.putExtra("imageposition", extras.getInt("position"));
		super.onCreate(savedInstanceState);
	}
}
