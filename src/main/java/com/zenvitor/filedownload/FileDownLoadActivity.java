/*
 * Builds its screen in code with a name, a progress bar and a percent label for each file, then
 * downloads the files one after another on a pool thread. Each file streams to a .tmp sibling and
 * is renamed to its final name only when complete. Progress and results reach the UI through a
 * main-looper Handler. The volatile isCancelled flag, set by the cancel button or by onDestroy,
 * stops the loop between files and the copy between reads. Afterwards the saved paths go to the
 * media scanner, and a toast tells whether every file succeeded.
 */
package com.zenvitor.filedownload;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.welrira.entity.FileEntity;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载相册中选中的文件（"download"：FileEntity 的 name 和 url）到手机的 DCIM/BPRO5，逐个显示进度
 */
public class FileDownLoadActivity extends Activity {
	/**
	 * View updates come from the download thread, so they are posted to the main looper through
	 * this handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Index i in mBars and mPercents belongs to mFiles.get(i). progress relies on that match,
	 * which holds because all three are filled in the same loop.
	 */
	private final List<ProgressBar> mBars = new ArrayList<>();
	private final List<TextView> mPercents = new ArrayList<>();
	private List<FileEntity> mFiles;
	/**
	 * volatile lets the worker thread see a change made on the UI thread without locking.
	 */
	private volatile boolean isCancelled;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFiles = (List<FileEntity>) getIntent().getSerializableExtra("download");
		// A missing extra becomes an empty list. The screen then shows only the title and the
		// cancel button, and the download pass toasts down_ok because 0 saved equals 0 files.
		if (mFiles == null) {
			mFiles = new ArrayList<>();
		}
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(24, 24, 24, 24);
		TextView title = new TextView(this);
		title.setText(R.string.downloading);
		title.setTextSize(18);
		list.addView(title);
		for (FileEntity file : mFiles) {
			TextView name = new TextView(this);
			name.setText(file.getName());
			list.addView(name);
			LinearLayout row = new LinearLayout(this);
			ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			// Width 0 with weight 1 gives the bar the space the percent label leaves, and -2 is
			// WRAP_CONTENT for the height.
			row.addView(bar, new LinearLayout.LayoutParams(0, -2, 1));
			TextView percent = new TextView(this);
			percent.setText("0%");
			row.addView(percent);
			list.addView(row);
			mBars.add(bar);
			mPercents.add(percent);
		}
		Button cancel = new Button(this);
		cancel.setText(R.string.gallery_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag before finish stops the worker, and onDestroy sets it again.
				isCancelled = true;
				finish();
			}
		});
		list.addView(cancel);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);

		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				downloadAll();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isCancelled = true;
	}

	private void downloadAll() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/BPRO5/");
		final List<String> saved = new ArrayList<>();
		// The flag is checked before each file. A cancel during a file lets download end that
		// file, and then the loop stops.
		for (int i = 0; i < mFiles.size() && !isCancelled; i++) {
			File target = new File(dir, mFiles.get(i).getName());
			if (download(mFiles.get(i).getUrl(), target, i)) {
				saved.add(target.getAbsolutePath());
			}
		}
		// After a cancel nothing is scanned and no toast is shown.
		if (isCancelled) {
			return;
		}
		// Scanning lets gallery apps see the new files. No MIME types and no callback are passed.
		MediaScannerConnection.scanFile(getApplicationContext(), saved.toArray(new String[0]), null, null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// down_ok appears only when every file was saved. For example, 3 saved out of 4
				// shows dialog_failed.
				ToastManager.showText(FileDownLoadActivity.this, MyResources.getString(FileDownLoadActivity.this,
						saved.size() == mFiles.size() ? R.string.down_ok : R.string.dialog_failed));
			}
		});
	}

	/**
	 * 下载一个文件，先写到 .tmp，完成后改名；失败或取消时删掉
	 */
	private boolean download(String url, File target, int index) {
		// Writing to a .tmp name first means a broken download never sits under the final file
		// name.
		File tmp = new File(target.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getContentLength returns -1 when the length is unknown. Percent then stays 0 until
			// the final 100.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			long done = 0;
			// last starts at -1, so the first chunk's percent differs from it and is reported.
			int n, last = -1;
			try {
				// The loop ends when read returns 0 or -1. isCancelled is checked after each read,
				// so a cancel stops within one 8 KB buffer and drops that chunk.
				while ((n = in.read(buf)) > 0 && !isCancelled) {
					out.write(buf, 0, n);
					done += n;
					// With a total of 1,000,000 bytes, done 8192 gives 819200/1000000 = 0, and
					// done 500,000 gives 50. Progress is posted only when the whole-number percent
					// changes, so a file produces about 101 posts instead of one per buffer.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last) {
						last = percent;
						progress(index, percent);
					}
				}
			} finally {
				// Both streams are closed before the completeness check, so the rename sees a
				// fully flushed file.
				in.close();
				out.close();
			}
			// A file counts as complete only if it was not cancelled, its byte count matches a
			// known length, and the rename succeeds. Otherwise the tmp file is deleted and the row
			// keeps its last percent. When the length is unknown, any byte count passes.
			if (isCancelled || (total > 0 && done != total) || !tmp.renameTo(target)) {
				tmp.delete();
				return false;
			}
			progress(index, 100);
			return true;
		} catch (Exception e) {
			// Any exception, including a 10-second connect or read timeout, deletes the tmp file
			// and marks the row with ×.
			tmp.delete();
			progress(index, -1);
			return false;
		}
	}

	/**
	 * A negative percent means failure and shows ×. Any other value moves the bar and the label
	 * together.
	 */
	private void progress(final int index, final int percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (percent < 0) {
					mPercents.get(index).setText("×");
				} else {
					mBars.get(index).setProgress(percent);
					mPercents.get(index).setText(percent + "%");
				}
			}
		});
	}
}
