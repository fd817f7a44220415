/*
 * Creates thumbnail files for a list of videos on a background thread and refreshes a list adapter
 * as each one appears. For each FileEntity whose name has no file under THUMB_DOWNLOAD_PATH,
 * getThumb has ffmpeg grab one frame from its URL into that file. downloadBitmap then rewrites the
 * frame as JPEG, and publishProgress makes the adapter redraw on the UI thread. The static
 * isCancelled flag is shared by all instances: it starts true, is set false when a run begins
 * uncancelled, and is set true again when the loop sees a cancel or onPostExecute runs.
 */
package com.ralvelix.a7.movielist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dawnwin.brica.R;
import com.zenvitor.util.LogManager;
import com.welrira.CameraApplication;
import com.welrira.entity.FileEntity;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class ThumbDownloadTask extends AsyncTask<String, Void, Void>{

	private Context context;
	private List<FileEntity> imageRows ;
	private MovieListAdapter listAdapter;

	public static boolean isCancelled = true;


	/**
	 * execute() runs here, so building an instance starts it at once and the instance must be
	 * built on the UI thread; each instance can run only once.
	 */
	public ThumbDownloadTask(Context context, List<FileEntity> imageRows, MovieListAdapter listadapter){
		this.context = context;
		this.imageRows = imageRows;
		this.listAdapter = listadapter;
		this.execute();
	}

	@Override
	protected Void doInBackground(String... params) {

		if(isCancelled()){
			isCancelled = true;
		}else{
			isCancelled = false;
		}
		for (int i = 0; i < imageRows.size(); i++) {
			// Checked before each row, so cancle() stops the task between thumbnails rather than
			// in the middle of an ffmpeg run.
			if (isCancelled()){
				isCancelled = true;
				break;
			}
			FileEntity row = imageRows.get(i);
			File f = new File(CameraApplication.THUMB_DOWNLOAD_PATH +"/"+ row.getName());
			if(!f.exists()){
				LogManager.e("ImageDownloader", "downloadBitmap: " + row.getUrl());
				downloadBitmap(row.getUrl(), row.getName());
				publishProgress();
			}

		}
		
		return null;
	}


	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		listAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onPostExecute(Void result) {
		isCancelled = true;
		if (isCancelled()) {
			return;
		}
	}

	//将获取到的缩略图存放到本地
	private Bitmap downloadBitmap(String urlStr, String fileName) {

		LogManager.e("", "=====downloadBitmap A12=====");
		HttpURLConnection urlConnection = null;
		File file  = new File(CameraApplication.THUMB_DOWNLOAD_PATH, fileName);

		try {

			Bitmap srcBitmap = getThumb(file.toString(), urlStr);
			OutputStream fOut = new FileOutputStream(
					file);
			if (srcBitmap == null) {
				// A failed grab still writes the placeholder image, so the file exists and the row
				// is skipped on later runs.
				srcBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.empty_photo);
			}
			srcBitmap.compress(Bitmap.CompressFormat.JPEG,
					100, fOut);
			fOut.flush();
			fOut.close();
			return srcBitmap;

		} catch (Exception e) {
			LogManager.e("ImageDownloader", "Error downloading image from "
					+ urlStr +  ",e:"+e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// 用ffmpeg从视频地址截取一帧，生成缩略图
	private Bitmap getThumb(String ThumbTempPath, String url) {
		LogManager.e("", "=====getThumb=====");
		File ThumbTempFile = new File(ThumbTempPath);
		if (!ThumbTempFile.exists()) {
			try {
				ThumbTempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			ThumbTempFile.delete();
		}

		if (containsWhitespace(url) || containsWhitespace(ThumbTempPath)) {
			LogManager.e("", "=====getThumb skipped, argument contains whitespace=====");
			return null;
		}

		// -y lets ffmpeg overwrite the target file and -s scales the frame to 80x60.
		String cmd = "ffmpeg -i " + url +" -y -f image2 -t 0.001 -s 80x60 "+ ThumbTempPath +"";
		/**
		 * 真正运行相关命令
		 */
		int res = UtilityAdapter.FFmpegRun("", cmd);
		LogManager.e("", "=====res=====" + res);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half of each dimension, so the 80x60 frame from ffmpeg loads as 40x30.
		options.inSampleSize = 2;
		return BitmapFactory.decodeFile(ThumbTempPath, options);
	}

	// 命令按空白分隔参数，单个参数中不能含有空白字符
	private static boolean containsWhitespace(String value) {
		if (value == null) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (Character.isWhitespace(value.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public void cancle(){
		if(!isCancelled()){
			cancel(true);
		}
	}
}
