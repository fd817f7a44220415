/*
 * Shows a full-screen image pager. The activity reads a starting index and a serialized list of
 * file entities from its launch extras, prepares the background and image loader, and then puts an
 * ImagePagerTextFragment for that list into the advert view container.
 */
package com.ralvelix.a12.movielist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseFragmentActivity;
import com.zenvitor.util.AppConstant;
import com.welrira.CameraApplication;
import com.welrira.entity.FileEntity;

import java.util.List;

public class ReviewsImageActivity extends BaseFragmentActivity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_review);
		CameraApplication.getInstance().addActivity(this);
		
		Intent it = getIntent();
		position = it.getExtras().getInt("imageposition");
		List<FileEntity> listPhoto = (List<FileEntity>) it.getExtras().getSerializable("imagereview");
		initBg();
		initializeImageLoader();
		initAdvertView(listPhoto, AppConstant.IMAGE_CACHE);
	}
	
	private void initAdvertView(List<FileEntity> entity, String cachename) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction tran = manager.beginTransaction();
		// The fragment receives this activity, the cache name and the list, and opens at the
		// position read in onCreate, so position must be set before this method runs.
		ImagePagerTextFragment fragment = new ImagePagerTextFragment(ReviewsImageActivity.this, cachename, entity, position);
		tran.replace(R.id.rentcars_advert_view, fragment);
		tran.commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the fragment's static delete flag each time the activity comes back to the
		// foreground.
		ImagePagerTextFragment.isDelete = false;
	}
}
