/*
 * Tests MovieListActivity and ReviewsImageActivity against the loopback camera. openGallery puts
 * two photos and one video on the card, connects, and waits for the photo tab to show two entries.
 * The tests then switch tabs, open the player and the photo pager, select, download and delete
 * files, and check the results against the camera's file list and the saved file.
 * MovieListActivity.pbMode is static, so the @After method resets it for the next test.
 */
package com.un.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.dawnwin.brica.R;
import com.zenvitor.filedownload.FileDownLoadActivity;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MovieListActivityTest extends AllwinnerTestBase {

	/** The gallery's mode is static and only its onPause puts it back; a test's gallery is not paused. */
	@After
	public void backToPlaybackMode() {
		MovieListActivity.pbMode = MovieListActivity.MODE_PLAYBACK;
	}

	private MovieListActivity openGallery() throws Exception {
		// The sizes 300, 400 and 500 differ so that a downloaded file's length shows which one
		// arrived.
		onCard("photo/2026-01-02_03-04-05.jpg", 300);
		onCard("photo/2026-01-02_03-05-00.jpg", 400);
		onCard("video/2026-01-02_03-06-00.mp4", 500);
		connectCamera();
		final MovieListActivity gallery = Robolectric.buildActivity(MovieListActivity.class).setup().get();
		final GridView grid = (GridView) gallery.findViewById(R.id.photo_wall);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The photo tab is shown first, so two entries means both photos are listed and
				// the video is not.
				return grid.getAdapter().getCount() == 2;
			}
		});
		return gallery;
	}

	@Test
	public void tabsThumbnailsSelectionDownloadDeleteAndPlayer() throws Exception {
		final MovieListActivity gallery = openGallery();
		final GridView grid = (GridView) gallery.findViewById(R.id.photo_wall);
		// The later photo, 03-05-00, is listed first, so position 1 is the 03-04-05 photo.
		assertEquals("2026-01-02_03-05-00.jpg", ((FileEntity) grid.getAdapter().getItem(0)).getFileName());

		gallery.findViewById(R.id.segment_tv_video).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A thumbnail URL is checked along with the count, because thumbnails arrive after
				// the list.
				return grid.getAdapter().getCount() == 1
						&& ((FileEntity) grid.getAdapter().getItem(0)).getFileThumbUrl() != null;
			}
		});
		FileEntity video = (FileEntity) grid.getAdapter().getItem(0);
		assertEquals("http://127.0.0.1:" + camera.httpPort() + "/thumb/2026-01-02_03-06-00.bmp", video.getFileThumbUrl());

		grid.performItemClick(null, 0, 0);
		Intent player = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PLVideoViewSimpleActivity.class.getName(), player.getComponent().getClassName());
		// Tapping a video outside select mode opens the player and passes it the video's URL as
		// videoPath.
		assertEquals(video.getFileUrl(), player.getStringExtra("videoPath"));

		// select the whole tab, download it
		gallery.findViewById(R.id.select_all).performClick();
		// The first tap on select_all enters select mode, as the frame test shows; the second
		// selects the whole tab, which here holds only the video.
		gallery.findViewById(R.id.select_all).performClick();
		gallery.findViewById(R.id.downPhoto).performClick();
		Intent download = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FileDownLoadActivity.class.getName(), download.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<com.welrira.entity.FileEntity> files = (List<com.welrira.entity.FileEntity>) download
				.getSerializableExtra("download");
		// The download screen receives the selected files as a serialized list, and its first
		// entry carries the video's URL.
		assertEquals(video.getFileUrl(), files.get(0).getUrl());

		// select it again and delete it
		gallery.findViewById(R.id.select_all).performClick();
		gallery.findViewById(R.id.select_all).performClick();
		gallery.findViewById(R.id.editToggle).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Deleting the video leaves the two photos on the card and an empty video tab.
				return camera.files().size() == 2 && grid.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void aPhotoOpensThePagerWhichDownloadsAndDeletes() throws Exception {
		MovieListActivity gallery = openGallery();
		((GridView) gallery.findViewById(R.id.photo_wall)).performItemClick(null, 1, 1);
		Intent review = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ReviewsImageActivity.class.getName(), review.getComponent().getClassName());
		ActivityController<ReviewsImageActivity> pager = Robolectric.buildActivity(ReviewsImageActivity.class, review)
				.setup();

		pager.get().findViewById(R.id.down).performClick();
		// A pager download lands in DCIM/BPRO5 under the same name, and a length of 300 proves the
		// full photo at position 1 arrived.
		final File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/BPRO5/2026-01-02_03-04-05.jpg");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() == 300;
			}
		});

		pager.get().findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ImagePagerTextFragment.isDelete;
			}
		});
		// The 03-05-00 photo is still on the card, so the delete removed the photo the pager
		// showed, the one opened from position 1.
		assertEquals(2, camera.files().size());
		assertTrue(camera.files().contains("/photo/2026-01-02_03-05-00.jpg"));
	}

	@Test
	public void aRowDrawnForAnUnselectedFileInSelectModeHasNoFrame() throws Exception {
		MovieListActivity gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.photo_wall);
		gallery.findViewById(R.id.select_all).performClick();
		View row = grid.getChildAt(0);
		// Tapping in select mode selects the file, and its row shows the photo_bg frame.
		grid.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.photo_bg).getVisibility());
		// the grid reuses the selected file's row for the unselected one
		grid.getAdapter().getView(1, row, grid);
		assertEquals(View.GONE, row.findViewById(R.id.photo_bg).getVisibility());
	}

	/** Without a reply from the camera the gallery stops waiting and hides its progress. */
	@Test
	public void aCameraGoneBeforeTheListCameStillEndsTheProgress() throws Exception {
		connectCamera();
		// The camera is gone before the gallery asks for its list; 15 s leaves room for the
		// gallery's own wait to end.
		cameraGone();
		final MovieListActivity gallery = Robolectric.buildActivity(MovieListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.findViewById(R.id.loadingPanel).getVisibility() == View.GONE;
			}
		}, 15);
	}

	@Test
	public void aPagerDownloadWithoutLengthEndsAndAFailedOneIsReported() throws Exception {
		MovieListActivity gallery = openGallery();
		((GridView) gallery.findViewById(R.id.photo_wall)).performItemClick(null, 1, 1);
		ReviewsImageActivity pager = Robolectric.buildActivity(ReviewsImageActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		// an empty file comes chunked, without a length
		File onCard = onCard("photo/2026-01-02_03-04-05.jpg", 0);
		pager.findViewById(R.id.down).performClick();
		waitFor(dialogClosed());
		// The empty download still closes its dialog and reports down_ok.
		assertEquals(pager.getString(R.string.down_ok), ShadowToast.getTextOfLatestToast());

		// With the file removed from the card, the same download fails, closes its dialog and
		// reports dialog_failed.
		assertTrue(onCard.delete());
		pager.findViewById(R.id.down).performClick();
		waitFor(dialogClosed());
		assertEquals(pager.getString(R.string.dialog_failed), ShadowToast.getTextOfLatestToast());
	}
}
