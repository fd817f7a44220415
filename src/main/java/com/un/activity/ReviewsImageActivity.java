/*
 * Full-screen image viewer. It reads a start position and a serializable list of FileEntity from
 * the launching intent, then places an ImagePagerTextFragment that shows that list into the layout
 * container.
 */
package com.un.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseFragmentActivity;
import com.zenvitor.util.AppConstant;
import com.welrira.CameraApplication;

import java.util.List;

public class ReviewsImageActivity extends BaseFragmentActivity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_review);
		CameraApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Both extras are required: getExtras() returns null when the intent has none, and this
		// line would then throw.
		position = intent.getExtras().getInt("imageposition");
		@SuppressWarnings("unchecked")
		List<FileEntity> listPhoto = (List<FileEntity>) intent.getExtras()
				.getSerializable("imagereview");
		initializeImageLoader();
		initAdvertView(listPhoto, AppConstant.IMAGE_CACHE);
	}
 
	/**
	 * Shows the image pager fragment starting at the selected position.
	 */
	private void initAdvertView(List<FileEntity> entity, String cachename) {
		FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction tran = manager.beginTransaction();
		// position must already be read, because the fragment receives it as its starting index.
		ImagePagerTextFragment fragment = new ImagePagerTextFragment(
				this, cachename, entity, position);
        tran.replace(R.id.rentcars_advert_view, fragment);
		tran.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the fragment's static delete flag each time this screen returns to the
		// foreground.
		ImagePagerTextFragment.isDelete=false;
	}
}
