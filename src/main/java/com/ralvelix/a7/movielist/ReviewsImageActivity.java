/*
 * Shows a list of images starting at a chosen index. onCreate reads the index and a serialized
 * FileEntity list from the intent extras, then places an ImagePagerTextFragment built from them
 * into the rentcars_advert_view container. onResume clears the fragment's static isDelete flag
 * each time the screen returns to the foreground.
 */
package com.ralvelix.a7.movielist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseFragmentActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LogManager;
import com.welrira.CameraApplication;
import com.welrira.entity.FileEntity;

import java.util.List;

/**
 * 图片查看
 */
public class ReviewsImageActivity extends BaseFragmentActivity{

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_review);
		CameraApplication.getInstance().addActivity(this);


		Intent it = getIntent();
		// getInt yields 0 when the key is absent, so the pager then opens at the first image.
		// position must be set before initAdvertView, which passes it to the fragment.
		position = it.getExtras().getInt("imageposition");
		List<FileEntity> listPhoto = (List<FileEntity>) it.getExtras().getSerializable("imagereview");
		LogManager.e("", "listPhotolistPhotolistPhotolistPhoto = " + listPhoto.size());

		initBg();
		initializeImageLoader();
		initAdvertView(listPhoto, AppConstant.IMAGE_CACHE);

	}

	private void initAdvertView(List<FileEntity> entity, String cachename) {
		FragmentManager manager = getSupportFragmentManager();
		// 开启一个Fragment事务
		FragmentTransaction tran = manager.beginTransaction();

		ImagePagerTextFragment fragment;
		fragment = new ImagePagerTextFragment(this, cachename, entity, position);

		tran.replace(R.id.rentcars_advert_view, fragment);
		tran.commit();// 提交事务
	}



	@Override
	protected void onResume() {
		super.onResume();
		ImagePagerTextFragment.isDelete = false;
	}
}
