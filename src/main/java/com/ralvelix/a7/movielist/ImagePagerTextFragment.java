/*
 * Shows a camera's files as full-screen swipeable pages, starting at a given index, with buttons
 * that download the shown file to local storage or delete it on the camera. The file list, current
 * index and page count are static fields, shared by the adapter, the handler and the dialogs. The
 * handler runs on the main thread and ties the pieces together. Message 4660 from getData stores
 * the URLs in preferences and fills the pager, 1281 follows the camera's delete reply and removes
 * the entry, and 200 carries download percentages from the AsyncTask. The argument constructor
 * must run before onCreate, because onCreate reads the context and tag that it sets.
 */
package com.ralvelix.a7.movielist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelix.lib.lib.AmbaCommand;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.bumptech.glide.Glide;
import com.dawnwin.brica.R;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.zenvitor.base.BaseFragment;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.NetConnectionUtil;
import com.zenvitor.util.SavePicPathShard;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.view.MyViewPager;
import com.welrira.ConnectActivity;
import com.welrira.entity.FileEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

public class ImagePagerTextFragment extends BaseFragment implements CameraMessageCallback {

	/**
	 * Set only by the argument constructor; every dialog, toast and Glide call uses it, so that
	 * constructor must run before onCreate.
	 */
	private static ReviewsImageActivity context;
	/**
	 * Set true each time a camera delete completes in handler case 1281; this class never resets
	 * it.
	 */
	public static boolean isDelete=false;

	/**
	 * 广告数量
	 */
	private static int advertLenght;

	/**
	 * 首页广告
	 */
	private static String rentcars_main_advert;

	/**
	 * 广告页面
	 */
	private MyViewPager advertPager;

	/**
	 * 当前页面
	 */
	private static int currentPosition;

	private TextView advert_view_text;
	/**
	 * 图片适配器
	 */
	private ImageAdapter mAdapter;

	/**
	 * Read from preferences in onCreateView; when true the pager is built at once from the stored
	 * count, otherwise only when message 4660 arrives.
	 */
	private boolean issecord;

	private SharedPreferences shared;

	private boolean isRun;

	String fileName=null;


	/**
	 * Posted by the progress dialog's cancel button so the handler dismisses the dialog.
	 */
	public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 0x00000058;
	private ImageView down,delete;

	/**
	 * No-argument form for the framework's re-creation; it leaves the static fields as they were.
	 */
	public ImagePagerTextFragment() {
	}

	/**
	 * Stores the caller's list object itself, so removals in handler case 1281 are also seen by
	 * the caller.
	 */
	@SuppressLint("ValidFragment")
	public ImagePagerTextFragment(Context context, String tag, List<FileEntity>
                                          entities, int currentPosition) {
		this.context = (ReviewsImageActivity) context;
		this.currentPosition = currentPosition;
		rentcars_main_advert = tag;
		advertLenght = entities.size();
		this.entities = entities;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper reports replies to this fragment, so a sendDeleteFile answer arrives at
		// onReceiveMessage.
		mCommandHelper = new AmbaCommandHelper(this);
		// Preferences keyed by the tag; savePicPath writes the count and URLs here and initSetup
		// reads the count back.
		shared = SavePicPathShard.getSharedPreferences(rentcars_main_advert,
				context);
		// Must follow the preferences setup, because handler case 4660 writes to shared.
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.damage_adv_view, container, false);
		advertPager = (MyViewPager) rootView
				.findViewById(R.id.advert_view_pager);
		advert_view_text = (TextView) rootView
				.findViewById(R.id.advert_view_text);

		down= (ImageView) rootView.findViewById(R.id.down);
		delete= (ImageView) rootView.findViewById(R.id.delete);


		// The stored flag is true only after an earlier load saved a non-empty list.
		issecord = SavePicPathShard.getIsSecend(shared);
		if (issecord) {
			initSetup();
		}

		//下载当前位置的文件
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			ToastManager.showText(context, MyResources.getString(context,R.string.downloading));
			// Asks any running download to stop and drops it, so only the newest task is
			// referenced.
			if (downloadFileFromURL != null) {
				downloadFileFromURL.cancle();
				downloadFileFromURL = null;
			}
			downloadFileFromURL = new DownloadFileFromURL();
			// currentPosition follows the visible page through onPageSelected.
			downloadFileFromURL.execute(entities.get(currentPosition).getUrl());

			}
		});

		//删除当前位置的文件
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeleteDialog();
			}
		});

		return rootView;
	}

	/**
	 * For the downloading title this is a 0 to 100 bar with a cancel button; any other title gets
	 * a plain dialog. Cancel sets isCancelled, which the download loop checks, and posts
	 * CANCEL_VIDEO_DOWNLOAD_SUCCESS to close the dialog.
	 */
	public void showProgressDialog(int resId) {

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(resId);
		if (resId == R.string.downloading) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);

			progressDialog.setButton(getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Set before posting, so the background loop stops at its next chunk.
					isCancelled = true;
					handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0,
							null).sendToTarget();
				}

			});
		}
		progressDialog.show();
	}

	/**
	 * Yes shows the loading indicator and asks the camera to delete; the entry stays in the list
	 * until the camera's reply reaches handler case 1281.
	 */
	private void showDeleteDialog() {
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(R.string.msg_delete_file)
				.setPositiveButton(R.string.setting_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {

								ToastManager.showText(context,MyResources.getString(context,R.string.deleting));
								showLoadingUtil();

				                // A past delete of the last page can leave the index equal to the
				                // size, for example 2 with two files left, so it steps back to
				                // index 1 before sending.
				                if(currentPosition<entities.size()){
									mCommandHelper.sendDeleteFile(entities.get(currentPosition).getPath());
				                }else {
                                    mCommandHelper.sendDeleteFile(entities.get(--currentPosition).getPath());
                                }

							}
						}).setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).create();
		dialog.show();
	}


	/**
	 * 获取广告数据
	 */
	private void getData() {

		// Without a connection message 4660 never comes, and the pager exists only if onCreateView
		// built it.
		if (NetConnectionUtil.isConn(context)) {
			download(4660);
		}

	}

	// 创建线程
	public void download(final int what) {
		// Runs on a pool thread and passes the message code and list to MyHandler.sendMessage for
		// the handler.
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(
				new Runnable() {

					@Override
					public void run() {
						MyHandler.sendMessage(what, entities, handler);
					}
				});
	}

	/**
	 * handler广播
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Dispatches on msg.what: 4660 loads the list, 4658 repositions, 1281 finishes a delete,
		// 200 shows progress, and CANCEL_VIDEO_DOWNLOAD_SUCCESS closes the dialog.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

				case 4660:

					// Recomputed here because the list may have changed since construction.
					advertLenght = entities.size();


					savePicPath();// 保存广告
					// Builds the pager only if onCreateView did not already build it.
					if (!issecord) {
						initSetup();// 初始化
					}
					// Lets the next open build the pager straight from preferences; an empty list
					// clears the flag.
					if (advertLenght != 0) {
						SavePicPathShard.setIsSecend(true, shared);// 保存广告
					} else {
						SavePicPathShard.setIsSecend(false, shared);
					}
					mAdapter.notifyDataSetChanged();

					break;
				case 4658:
					setCurrentPage();
					break;


				// Posted by onReceiveMessage when the camera answers a delete.
				case 1281:
					hideLoadingUtil();

					ToastManager.showText(context,MyResources.getString(context,R.string.deleted));
					isDelete=true;
					// Uses the int overload, so the entry of the visible page is removed.
					entities.remove(currentPosition);
					advertLenght=entities.size();
					savePicPath();// 保存广告
					// Rebuilds the adapter at the same index, so the next file takes the page:
					// deleting index 1 of 4 leaves 3 files and shows the former index 2.
					initSetup();
					if (advertLenght != 0) {
						SavePicPathShard.setIsSecend(true, shared);// 保存广告
					} else {
						SavePicPathShard.setIsSecend(false, shared);
					}
					mAdapter.notifyDataSetChanged();
					// Closes the activity once the last file is gone.
					if (entities.size() == 0){
						context.finish();
					}
					break;

				// arg1 is the percentage from onProgressUpdate.
				case 200:
					String txt = (String) msg.obj;
					int progress = msg.arg1;
					LogManager.e("", "progressDialog.getProgress() = "+progressDialog.getProgress()+",Max = "+progressDialog.getMax());
					progressDialog.setProgress(progress);
					// With max 100, reaching 100 closes the dialog and shows the finished toast.
					if (progressDialog.getProgress() == progressDialog.getMax()) {
						progressDialog.dismiss();
						ToastManager.showText(context, MyResources.getString
								(context, R.string.down_ok));
					}
					break;
				case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
					progressDialog.dismiss();
					break;
				default:
					break;
			}

		}

		;
	};


	/**
	 * 保存广告路径
	 */
	private void savePicPath() {
		// Writes the count, then the URL for each index from 0 to count-1; initSetup reads the
		// count back, so this must run first.
		SavePicPathShard.setAdvertLength(advertLenght, shared);
		for (int i = 0; i < advertLenght; i++) {
			SavePicPathShard.setAdvertId(i, entities.get(i).getUrl(), shared);

		}

	}

	/**
	 * 设置当前位置
	 */
	private void setCurrentPage() {
		// The label is 1-based: index 0 of 5 shows "1/5". The else branch covers an index equal to
		// the size after a last-page delete, as in "2/2".
		advertPager.setCurrentItem(currentPosition);
		if (currentPosition + 1 <= entities.size()) {
			advert_view_text.setText((currentPosition + 1) + "/"
					+ entities.size());
		} else {
			advert_view_text.setText(currentPosition + "/" + entities.size());
		}

	}

	/**
	 * 初始化设置
	 */
	private void initSetup() {
		// Takes the page count from preferences, not from the list.
		advertLenght = SavePicPathShard.getAdvertLength(shared);
		mAdapter = new ImageAdapter();
		advertPager.setAdapter(mAdapter);
		// Keeps every page alive: a count of 10 keeps 10 pages on each side.
		advertPager.setOffscreenPageLimit(advertLenght);
		setCurrentPage();
		advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The download and delete buttons act on this index.
				currentPosition = position;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// isRun is never set here, so the label refreshes each time a scroll settles.
				if (state == ViewPager.SCROLL_STATE_IDLE && !isRun) {


					setCurrentPage();

				} else if (state == ViewPager.SCROLL_STATE_DRAGGING && isRun) {

				}

			}
		});
	}

	private ProgressDialog progressDialog;

	/**
	 * One image page per index. getCount uses advertLenght, which can exceed the list size, so
	 * extra positions show the placeholder.
	 */
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return advertLenght;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			// A fresh layout per page; destroyItem removes it again.
			View imageLayout = inflater.inflate(R.layout.advert_item_image,
					view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// Guards indexes beyond the list when the stored count is larger.
			if (position < entities.size()) {
				Glide.with(context).load(entities.get(position).getUrl())
						.placeholder(R.drawable.nopic_big).error(R.drawable.nopic_big)
						.crossFade().into(imageView);
			} else {
				imageView.setImageResource(R.drawable.nopic_big);
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so matching by identity works.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No state is saved, so the pager does not restore a page on its own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Static and shared with the caller; the argument constructor sets it.
	 */
	public static List<FileEntity> entities;
	public long downloadProcess;
	/**
	 * Absolute path of the file being written, set in doInBackground.
	 */
	public String downloadingFilename;
	//It is a private flage to cancel the download video operation when the thread is running
	private boolean isCancelled;

	/**
	 * The latest task, kept so the next tap can cancel it.
	 */
	DownloadFileFromURL downloadFileFromURL;
	/**
	 * onPreExecute shows the bar on the main thread. doInBackground writes to DCIM/BPRO5/<last URL
	 * segment> and publishes percentage strings. It returns "success", "cancelled" or null on an
	 * exception.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.downloading);
		}

		/**
		 * Downloading file in background thread
		 */
		@Override
		protected String doInBackground(String... f_url) {

			int count = 0;
			// Text after the last '/': a/b/c.jpg gives c.jpg.
			fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);
			downloadingFilename = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/BPRO5/"+fileName;

			// Cleared so a cancel or finish from an earlier task does not stop this one.
			isCancelled=false;
			File file = new File(downloadingFilename);
			// Creates the whole folder chain if it is missing.
			file.getParentFile().mkdirs();
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conection.getContentLength();

				// download the file

				InputStream is = conection.getInputStream();
				is.close();
				// Reads the body through a new stream with an 8192-byte buffer.
				input = new BufferedInputStream(url.openStream(), 8192);
				output = new FileOutputStream(downloadingFilename);

				byte data[] = new byte[1024];

				long total = 0;
				while ((count = input.read(data)) != -1) {

					// Checked once per 1024-byte chunk, so a cancel stops within one read. The
					// part already written is deleted below.
					if(isCancelled){
						break;
					}
					// Running byte total; the percentage is total*100/length, so 512000 of 1024000
					// bytes gives 50.
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				// A cancelled download is deleted rather than indexed.
				if (isCancelled) {
					file.delete();
					return "cancelled";
				}
				// Registers the file with the media scanner so galleries list it.
				MediaScannerConnection.scanFile(context.getApplicationContext(),
						new String[]{downloadingFilename},
						null, null);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				return null;
			} finally {
				// Closes what a failed read or write left open; a second close does nothing.
				IoUtils.closeSilently(output);
				IoUtils.closeSilently(input);
			}

			return "success";
		}

		/**
		 * Updating progress bar
		 */
		protected void onProgressUpdate(String... progress) {
			Message message = Message.obtain();
			message.what = 200;
			// Turns the percentage string back into an int for handler case 200.
			message.arg1 = Integer.parseInt(progress[0]);
			handler.sendMessage(message);
		}

		/**
		 * After completing background task
		 */
		@Override
		protected void onPostExecute(String result) {
			// The flag stays true after each run; the next task's doInBackground clears it.
			isCancelled=true;
			// null: the download failed, so its dialog closes and the user is told.
			if (result == null) {
				progressDialog.dismiss();
				ToastManager.showText(context, MyResources.getString(context, R.string.dialog_failed));
			}
		}

		/**
		 * Sets the shared flag so the loop stops within one chunk, then cancels the task with
		 * interruption.
		 */
		public void cancle() {
			isCancelled=true;
			// isCancelled() here is AsyncTask's own state, not the field.
			if (!isCancelled()) {
				cancel(true);
			}
		}

	}

	/**
	 * 网络状态判断
	 *
	 */
	private class NetState extends BroadcastReceiver {

		/**
		 * Warns when neither mobile nor Wi-Fi is connected; OK opens ConnectActivity. Where no
		 * mobile network info exists, Wi-Fi alone decides.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (gprs != null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(context);
					ab.setMessage(MyResources.getString(context,
							R.string.camera_connect_stop));
					ab.setPositiveButton(MyResources.getString(context,
							R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(context,
									ConnectActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (!wifi.isConnected()) {
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setMessage(MyResources.getString(context,
						R.string.camera_connect_stop));
				ab.setPositiveButton(MyResources.getString(context,
						R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context,
								ConnectActivity.class);
						startActivity(intent);

					}
				}).show();
			}
		}
	}

	/**
	 * Last battery value from a battery reply; optInt gives 0 when "param" is missing.
	 */
	private int batteryLevel;

	/**
	 * True when the battery reply's type is "adapter".
	 */
	private boolean isAdapter;

	private AmbaCommandHelper mCommandHelper;

	/**
	 * True between onResume and onPause.
	 */
	private boolean isAlive;

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject object) {

	}

	/**
	 * Results go to the handler as messages, not straight to views.
	 */
	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject object) {
		if (object != null) {
			// 1281: file deleted, 13: battery state
			if (msg.getCommand() == AmbaCommand.AMBA_DEL_FILE) {
				MyHandler.sendMessage(1281, null , handler);
			}else if(msg.getCommand() == AmbaCommand.AMBA_GET_BATTERY_LEVEL){
				batteryLevel = object.optInt("param");
				// optString returns "" when the key is missing, so equals cannot throw here.
				if (object.optString("type").equals("adapter")) {
					isAdapter = true;
				}else {
					isAdapter = false;
				}
				// Code 13 matches no case in handler, so it falls to default.
				MyHandler.sendMessage(13, "", handler);
			}

		}
	}

	@Override
	public void onReceiveNotification(JSONObject object) {

	}

	@Override
	public void onResume() {
		super.onResume();
		isAlive = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isAlive = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides a loading indicator that a pending delete may have left on screen.
		hideLoadingUtil();
	}

}
