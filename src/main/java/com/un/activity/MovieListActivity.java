/*
 * Shows the connected camera's files in a grid, with one tab for photos and one for videos, and
 * lets the user play, view, download or delete them. refreshData sends a command to the camera and
 * polls CameraApplication.isRefresh on a pool thread. It then splits CameraApplication.filesList
 * into the jpg and mp4 lists on the UI thread and posts REFRESH_DATA. The handler rebinds the
 * adapter and continues getFileThumb, which requests one video thumbnail per round trip. pbMode,
 * selectAllChoose and listSelect together hold the selection state used by the download and delete
 * buttons. Every camera command is posted as SEND_IOCTRL_MSG, so it is sent from the handler's
 * thread.
 */
package com.un.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.filedownload.FileDownLoadActivity;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.util.WriteLogToDevice;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;
import com.zenvitor.view.PhotoVideoView;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.util.UNTool;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MovieListActivity extends BaseActivity {
	
	/**
	 * Static, so it is shared by every instance; each refresh rebuilds it from the video entries
	 * only.
	 */
	public static List<FileEntity> listAll = new ArrayList<FileEntity>();
	
	private static final int REFRESH_DATA = 102;
	private static final int SEND_IOCTRL_MSG = 103;
	
	public static final int MODE_PLAYBACK = 1;
	public static final int MODE_OPERATION = 2;

	/**
	 * Index into listVideo of the next video whose thumbnail is requested; each list rebuild in
	 * refreshData resets it to 0.
	 */
	public static int thumbIndex = 0;
	/**
	 * Static; in MODE_OPERATION a grid tap toggles the item's selection instead of opening it.
	 */
	public static int pbMode = MODE_PLAYBACK;
	/**
	 * Counts refreshes; a thumbnail step started before the latest refresh ends instead of
	 * advancing thumbIndex, since the refresh restarts the chain from 0.
	 */
	private volatile int refreshCount = 0;
	
	/**
	 * Three-state cycle driven by editToggle: 0 means not selecting, 1 means selecting with
	 * nothing preselected, and 2 means all items are selected; the next tap after 2 returns it to
	 * 0.
	 */
	int selectAllChoose = 0; 
	
	private PhotoVideoView pv;
	public List<String> directortyList = new ArrayList<String>();
	private GridView photoWall;
	private List<FileEntity> listPhoto = new ArrayList<FileEntity>();
	private List<FileEntity> listVideo = new ArrayList<FileEntity>();
	/**
	 * The same list object is handed to the adapter in initSetup. It only ever holds entries from
	 * the tab currently shown, because switching tabs and refreshing both clear it.
	 */
	private List<FileEntity> listSelect = new ArrayList<FileEntity>();
	
	private MovieListAdapter adapter;
	private ProgressBar progressBar;
	private MovieListActivity mContext;
	private TextView totalNumText;
	private Resources res;
	private ImageView deletePhotoBtn;
	private ImageView downPhotoBtn;
	private ImageView editToggle;
	private String currentDirectory;

	int len = 0;
	private int currentIndex = 0;
	private boolean isPhoto=true;
	
	/**
	 * Advanced by the pool thread in the delete dialog while it walks listSelect.
	 */
	int deleteIndex;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list1);
		
		CameraApplication.getInstance().addActivity(this);
		
		initialize();
	}
	
	private void initialize() {
		mContext = this;
		res = getResources();
		initView();
		// initView must run first, because initSetup uses photoWall, pv and progressBar.
		initSetup();
	}

	private void initView() {
		pv = (PhotoVideoView) findViewById(R.id.photo_video);
		progressBar = (ProgressBar) findViewById(R.id.loadingPanel);
		ImageView exit = (ImageView) findViewById(R.id.title_back);
        exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
        totalNumText = (TextView) findViewById(R.id.totalNumText);
        downPhotoBtn = (ImageView) findViewById(R.id.downPhoto);
        // The field names and view ids differ here: deletePhotoBtn is the view with id editToggle,
        // and the editToggle field is the select_all view.
        deletePhotoBtn = (ImageView) findViewById(R.id.editToggle);
        editToggle = (ImageView) findViewById(R.id.select_all);
        photoWall = (GridView) findViewById(R.id.photo_wall);
        
        editToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pbMode=MODE_OPERATION;
				// getTouchables only returns child views that currently exist, so items scrolled
				// off screen get their marks from the adapter after notifyDataSetChanged.
				ArrayList<View> visibleView = photoWall.getTouchables();
				listSelect.clear();
				switch (selectAllChoose) {
				// 进入选择模式，未选中任何文件
				case 0:
					editToggle.setImageResource(R.drawable.select_all);
					for (int ii = 0; ii < visibleView.size(); ii++) {
						visibleView.get(ii)
								.findViewById(R.id.edit_icon)
								.setBackgroundResource(
										R.drawable.image_unconfirm);
						visibleView.get(ii).findViewById(R.id.edit_icon)
								.setVisibility(View.VISIBLE);
						visibleView.get(ii).findViewById(R.id.photo_bg)
								.setVisibility(View.GONE);
					}
					selectAllChoose = 1;
					CharSequence cs = getTotalNumText();
					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(cs);
					break;
				// 选择全部
				case 1:
					editToggle.setImageResource(R.drawable.select_cancle);
					for (int ii = 0; ii < visibleView.size(); ii++) {
						visibleView.get(ii)
								.findViewById(R.id.edit_icon)
								.setBackgroundResource(R.drawable.image_confirm);
						visibleView.get(ii).findViewById(R.id.edit_icon)
								.setVisibility(View.VISIBLE);
						visibleView.get(ii).findViewById(R.id.photo_bg)
								.setVisibility(View.VISIBLE);
					}
					// Select-all copies every entry of the current tab into listSelect.
					listSelect.addAll(isPhoto?listPhoto:listVideo);
					selectAllChoose = 2;
					CharSequence cs1 = getTotalNumText();
					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(cs1);
					break;
				// 退出选择模式
				case 2:
					pbMode=MODE_PLAYBACK;
					editToggle.setImageResource(R.drawable.ic_select);
					for (int ii = 0; ii < visibleView.size(); ii++) {
						visibleView.get(ii).findViewById(R.id.edit_icon)
								.setVisibility(View.GONE);
						visibleView.get(ii).findViewById(R.id.photo_bg)
								.setVisibility(View.GONE);
					}
					selectAllChoose = 0;
					totalNumText.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
			}
        });
        
        downPhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With nothing selected, only a toast is shown and no activity starts.
				if (listSelect.isEmpty()) {
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
				}else {
					// Each entry is copied into the other FileEntity type with just its name and
					// URL, because that list is what FileDownLoadActivity receives as the
					// "download" extra.
					List<com.welrira.entity.FileEntity> downloadList= new ArrayList<com.welrira.entity.FileEntity>();
					for(FileEntity fileEntity:listSelect){
						com.welrira.entity.FileEntity downloadFile= new com.welrira.entity.FileEntity();
						downloadFile.setName(fileEntity.getFileName());
						downloadFile.setUrl(fileEntity.getFileUrl());
						downloadList.add(downloadFile);
					}
					Intent intent = new Intent(mContext, FileDownLoadActivity.class);
					intent.putExtra("download", (Serializable) downloadList);
					startActivity(intent);
					clearSelect();
				}
			}
        });
        
        deletePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WriteLogToDevice.writeLog("[Normal] -- PbMainActivity: ", "press deletePhotoBtn......");
				// In playback mode this button only shows a toast; deletion goes ahead only in
				// operation mode with a non-empty selection.
				if (pbMode == MODE_PLAYBACK) {

				    if ((isPhoto ? listPhoto.size() : listVideo.size()) > 0) {
				        if (listSelect.isEmpty()) {
				            ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));

				        }
				    } else {
				        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_image));
				    }
				} else {

				    if (listSelect == null || listSelect.isEmpty()) {
				        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
				        return;
				    }
				    
					// Setting isCancle makes getFileThumb return at once, so no new thumbnail
					// request is started while deletion runs; only onResume clears it again.
					isCancle=true;
					showDeleteDialog();
				}
			}
        });
	}

	
	
	/**
	 * Leaves selection mode in one step, where the editToggle cycle needs up to three taps: it
	 * empties listSelect, restores playback mode and hides the marks on the visible cells.
	 */
	private void clearSelect(){
		ArrayList<View> visibleView = photoWall.getTouchables();
		listSelect.clear();
		pbMode=MODE_PLAYBACK;
		editToggle.setImageResource(R.drawable.ic_select);
		for (int ii = 0; ii < visibleView.size(); ii++) {
			visibleView.get(ii).findViewById(R.id.edit_icon)
					.setVisibility(View.GONE);
			visibleView.get(ii).findViewById(R.id.photo_bg)
					.setVisibility(View.GONE);
		}
		selectAllChoose = 0;
		totalNumText.setVisibility(View.GONE);
	}
	
	private void initSetup() {
		// refreshData only starts work here. Its list rebuild is posted to the UI thread from a
		// pool thread, so it cannot run until onCreate returns, and by then the adapter below has
		// been set.
		refreshData();
		adapter = new MovieListAdapter(mContext, listPhoto,listSelect);
		photoWall.setAdapter(adapter);
		pv.setOnCheckListener(new PhotoVideoView.OnCheckListener() {		
			@Override
			public void onChecked(boolean leftSelected) {
				// leftSelected is true for the photo tab, and the selection is cleared because
				// listSelect may only hold entries of the tab on screen.
				isPhoto=leftSelected;
				clearSelect();
				adapter.dataChangeRefreshUI(leftSelected?listPhoto:listVideo);
			}
		});
		photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (pbMode == MODE_OPERATION) {

					markView(view, position);
				} else {

				
					// Opening an item halts the thumbnail chain; onResume resets isCancle when the
					// user comes back.
					isCancle=true;
					FileEntity file;
					if (isPhoto) {
						file= listPhoto.get(position);
					}else {
						file = listVideo.get(position);
					}
					String filePath = file.getFilePath();
					String fileUrl = file.getFileUrl();
					String fileName = file.getFileName();
					// Videos play through the local HttpProxyCacheServer URL, and the camera URL
					// is also passed as videoPath. Any other suffix can only come from the photo
					// tab, because listVideo holds only mp4 entries.
					if (filePath.endsWith("mp4")) {
						
							HttpProxyCacheServer proxy = CameraApplication.getProxy(mContext);  
							String proxyUrl = proxy.getProxyUrl(fileUrl);
							Intent intent = new Intent(mContext, PLVideoViewSimpleActivity.class);
							intent.putExtra("videoUrl",proxyUrl);
							intent.putExtra("videoName",fileName);
							intent.putExtra("videoPath",fileUrl);
							intent.putExtra("mediaCodec", 2);
							intent.putExtra("liveStreaming", 0);
							startActivity(intent);
						
					}else {
						Bundle bundle = new Bundle();  
						// The position indexes into listPhoto, and the whole list is passed so the
						// viewer can page through it.
						bundle.putInt("imageposition", position); 
						bundle.putSerializable("imagereview", (Serializable)listPhoto);  
						startActivity(ReviewsImageActivity.class, bundle); 
					}
					
				}
			}
		});
		photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press does what the first editToggle tap does (state 0 to 1) and then
				// toggles the pressed item, so selectAllChoose ends at 1.
				pbMode = MODE_OPERATION;
				ArrayList<View> visibleView = photoWall.getTouchables();
				listSelect.clear();
				editToggle.setImageResource(R.drawable.select_all);
					for (int ii = 0; ii < visibleView.size(); ii++) {
						visibleView.get(ii).findViewById(R.id.edit_icon)
								.setBackgroundResource(
										R.drawable.image_unconfirm);
						visibleView.get(ii).findViewById(R.id.edit_icon)
								.setVisibility(View.VISIBLE);
						visibleView.get(ii).findViewById(R.id.photo_bg)
								.setVisibility(View.GONE);
					}
					selectAllChoose = 1;
					CharSequence cs = getTotalNumText();
					totalNumText.setVisibility(View.VISIBLE);
					totalNumText.setText(cs);
				markView(view, position);
				return true;
			}
		});
	}
	
	/**
	 * Fills the $1$ and $2$ placeholders of the string resource; for example, 3 selected out of 12
	 * photos puts "3" in place of $1$ and "12" in place of $2$.
	 */
	private CharSequence getTotalNumText() {
		CharSequence cs;
		if (isPhoto) {
			cs = res
					.getString(R.string.gallery_selection_count)
					.replace("$1$", String.valueOf(listSelect.size()))
					.replace("$2$", String.valueOf(listPhoto.size()));
		} else {
			cs = res
					.getString(R.string.gallery_selection_count)
					.replace("$1$", String.valueOf(listSelect.size()))
					.replace("$2$", String.valueOf(listVideo.size()));
		}
		return cs;
	}
	
	//逐个获取视频缩略图
	private void getFileThumb() {
		// Ends the chain. It also ends once thumbIndex reaches listVideo.size(); for example, with
		// 3 videos, requests go out for indexes 0, 1 and 2, and the call with index 3 does
		// nothing.
		if (isCancle) {
			return;
		}
		if (thumbIndex < listVideo.size()) {
			final FileEntity entity = listVideo.get(thumbIndex);
			// Snapshot of refreshCount, compared on the UI thread to detect a refresh that
			// happened during the wait.
			final int refresh = refreshCount;
			// The flag is cleared before the command is sent, so only a change to true after this
			// point ends the wait below.
			CameraApplication.isRefresh = false;
			dealFileCmd(41032, entity.getFilePath());
			ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
				@Override
				public void run() {
					// Gives up after 10 s without a reply, so a lost camera does not hold the thread.
					for (int i = 0; i < 200 && !CameraApplication.isRefresh; i++) {
						sleep(50);
					}
					
					// thumbIndex is advanced on the UI thread, and only after the reply flag has
					// turned true and no refresh has restarted the chain meanwhile.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (refresh != refreshCount) {
								return;
							}
							// Posting REFRESH_DATA brings the handler back to getFileThumb, so
							// exactly one thumbnail request is in flight at a time.
							thumbIndex++;
							Message sendMsg = handler.obtainMessage();
							sendMsg.what = REFRESH_DATA;
							handler.sendMessage(sendMsg);
						}
					});
				}
			});
		} 
	}

	
	/**
	 * This can be called from a worker thread (after deletion), so the progress bar is shown
	 * through runOnUiThread. The pool thread only waits; the lists, which the adapter reads, are
	 * rebuilt on the UI thread.
	 */
	private void refreshData() {
		// Makes any thumbnail step already waiting drop its result instead of advancing
		// thumbIndex.
		refreshCount++;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		// Clearing the flag before setCmd posts the command means the wait below measures only
		// this request.
		CameraApplication.isRefresh = false;
		setCmd(40997,1);
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				// Gives up after 10 s without a reply (camera gone), so the bar still hides.
				for (int i = 0; i < 50 && !CameraApplication.isRefresh; i++) {
					sleep(200);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Resetting to 0 restarts the thumbnail chain at the first video of the
						// new list.
						thumbIndex = 0;
						listVideo.clear();
						listPhoto.clear();
						listSelect.clear();
						listAll.clear();
						// Entries are sorted by case-sensitive suffix: a path ending in "mp4" goes
						// to listVideo, one ending in "jpg" goes to listPhoto, and any other path
						// is left out of both.
						for (int i = 0; i < CameraApplication.filesList.size(); i++) {
							String filePath = CameraApplication.filesList.get(i).getFilePath();
							if (filePath.endsWith("mp4")) {
								if (i < CameraApplication.filesList.size()) {
									listVideo.add(CameraApplication.filesList.get(i));
								}
							}else {
								if (filePath.endsWith("jpg")) {
									if (i < CameraApplication.filesList.size()) {
										listPhoto.add(CameraApplication.filesList.get(i));
									}
								}
							}
						}
						listAll.addAll(listVideo);
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = REFRESH_DATA;
						handler.sendMessage(sendMsg);
					}
				});
			}
		});
	}
	
	/**
	 * A value of -1 sends the command with no payload and length 0; any other value is packed by
	 * AW_cdr_set_cmd.combindContent into a 4-byte payload. When ConnectActivity.unDevice is null,
	 * msg stays null and is still posted.
	 */
	private void setCmd(int param, int value) {
		IOCtrlMessage msg = null;
		if (value == -1) {
			if (ConnectActivity.unDevice != null) {
				msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(), param, null, 0);
			}
		}else {
			if (ConnectActivity.unDevice != null) {
				msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(), param, com.softwinner.un.tool.util.UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value), 4);
			}
		}
		
		Message sendMsg = handler.obtainMessage();
		sendMsg.what = SEND_IOCTRL_MSG;
		sendMsg.obj = msg;
		handler.sendMessage(sendMsg);
	}
	
	/**
	 * Sends the file path as UTF-8 bytes packed by AW_cdr_handle_file, with the length taken from
	 * its getTotalSize. Every Java platform must support UTF-8, so the catch is not expected to
	 * run.
	 */
	private void dealFileCmd(int params, String filePath) {
		try {
			byte[] filename = filePath.getBytes("UTF-8");
			IOCtrlMessage msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(), 
					params, com.softwinner.un.tool.util.UNIOCtrlDefs.AW_cdr_handle_file.combindContent(filename),com.softwinner.un.tool.util.UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
			
			Message sendMsg = handler.obtainMessage();
			sendMsg.what = SEND_IOCTRL_MSG;
			sendMsg.obj = msg;
			handler.sendMessage(sendMsg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so both message
	 * types are handled on the UI thread, even when pool threads post them.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				List<FileEntity> list = isPhoto?listPhoto:listVideo;
				if(list.size() > 0) {
					// If the adapter still reports no items while the new list has some, another
					// refresh is requested; otherwise the loading bar is hidden.
					if (adapter.getCount() > 0) {
						progressBar.setVisibility(View.GONE);
					}else {
						refreshData();
					}
				}else {
					progressBar.setVisibility(View.GONE);
				}
				// The static delete flag is set after a deletion finishes, so the selection of the
				// deleted files is dropped here.
				if (ImagePagerTextFragment.isDelete) {
					clearSelect();	
				}
				adapter.dataChangeRefreshUI(isPhoto?listPhoto:listVideo);
				// Every REFRESH_DATA continues the thumbnail chain, including the one posted after
				// a list rebuild.
				getFileThumb();
				break;
			case SEND_IOCTRL_MSG:
				sendIOCtrlMsg((IOCtrlMessage)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * True pauses the thumbnail chain; it is set on pause, when an item is opened and when
	 * deletion is confirmed, and cleared in onResume.
	 */
	private boolean isCancle;
	private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
		LogManager.d("", "sendIOCtrlMsg() ioctlMsg = " + ioctlMsg);
		UNTool.getInstance().sendIOCtrlMsg(ioctlMsg);
	}
	
	private void markView(View v,int idx) {
		FileEntity entity;
		if (isPhoto) {
			entity = listPhoto.get(idx);
		}else {
			entity = listVideo.get(idx);
		}
		// A second tap on the same item removes it from listSelect, and the counter is hidden once
		// listSelect is empty.
		if (listSelect.contains(entity)) {
			v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
			v.findViewById(R.id.photo_bg).setVisibility(View.GONE);
			listSelect.remove(isPhoto?listPhoto.get(idx):listVideo.get(idx));
		}else {
			v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
			v.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
			v.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
			 
			listSelect.add(isPhoto?listPhoto.get(idx):listVideo.get(idx)); 
		}
		CharSequence cs = getTotalNumText();
		totalNumText.setText(cs);
		totalNumText.setVisibility(View.VISIBLE);
		if (listSelect.size()==0) {
			totalNumText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finds each selected item's view through a tag equal to its position in the current list, and
	 * hides its marks. Only cells that currently exist can be found this way, and a position of -1
	 * finds nothing.
	 */
	private void cancelMarkView() {
		List<FileEntity> list ;
		if (isPhoto) {
			list = listPhoto;
		}else {
			list = listVideo;
		}
		for (int i = 0; i < listSelect.size(); i++) {
			int pos = list.indexOf(listSelect.get(i));
			LogManager.e("", "cancelMarkView pos = " + pos);
			ImageView selectImageView = (ImageView) photoWall.findViewWithTag(pos);
			if (selectImageView != null) {
				View selectView =  (View) selectImageView.getParent();
				if (selectView != null) {
					selectView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
					selectView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
				}
			}
		}
	}
	
	private boolean isAlive;
	
	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		isCancle = false;
		// Picks up deletions made while this screen was in the background; the flag is cleared
		// after the refresh has been started.
		if (ImagePagerTextFragment.isDelete) {
			refreshData();
			ImagePagerTextFragment.isDelete = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
		// Stops the thumbnail chain and returns taps to playback mode; listSelect and
		// selectAllChoose are not touched here.
		isCancle = true;
		pbMode = MODE_PLAYBACK;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoadingUtil();
	}
	
	private boolean isFirst = true;
	private boolean isFirstRun = true;
	private boolean isFirstScroll = false;
	private int firstVisible = 0;
	private int firstPosition = 0;
	private int lastPosition = 0;
	private int visibleCount = 0;
	
	private void showDeleteDialog() {
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.hint)
		.setMessage(R.string.msg_delete_file)
		.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				// Command 41004 is sent for each selected path in order, waiting up to 10 s each
				// (500 × 20 ms) for the flag; for example, 3 selected files give 3 commands, with
				// deleteIndex going 0, 1, 2.
				deleteIndex = 0;
				progressBar.setVisibility(View.VISIBLE);
				ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
					@Override
					public void run() {
						sleep(100);
						while (deleteIndex < listSelect.size()) {
							final FileEntity entity = listSelect.get(deleteIndex);
							CameraApplication.isRefresh = false;
							dealFileCmd(41004, entity.getFilePath());
							for (int i = 0; i < 500 && !CameraApplication.isRefresh; i++) {
								sleep(20);
							}
							deleteIndex++;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
							}
						});
						// Set before refreshData so that the REFRESH_DATA handling clears the
						// selection. refreshData is called from this pool thread, which is why it
						// shows the bar through runOnUiThread.
						ImagePagerTextFragment.isDelete = true;
						refreshData();
					}
				});
				return;
			} 
		}) 
		.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { } 
		}) 
		.create();
		dialog.show(); 
	}
	
	/**
	 * registerAction registers this receiver on mContext with a filter for one action; onReceive
	 * does nothing.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		private Context context;

		public UpdateReceiver(Context context) {
			super();
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			mContext.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	/**
	 * Shows a dialog when neither mobile data nor Wi-Fi is connected, or only checks Wi-Fi when
	 * the device reports no mobile network; the OK button opens ConnectActivity.
	 */
	private class NetState extends BroadcastReceiver {
		public void onReceive(Context arg0, Intent arg1) {
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (gprs != null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							startActivity(new Intent(mContext, ConnectActivity.class));
						}
					}).show();
				}
			}else {
				if (!wifi.isConnected()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							startActivity(new Intent(mContext, ConnectActivity.class));
						}
					}).show();
				}
			}
		}
	}
	
	
}
