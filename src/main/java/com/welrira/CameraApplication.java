/*
 * Application class holding process-wide state for the camera screens. onCreate runs before any
 * activity; it stores the instance, loads the saved background colours and reads the size option
 * arrays. It also creates the working folders on external storage and sets up the image loader, so
 * the static paths and options are only valid after it. Shared objects are reached through static
 * getters, including a database session and a video cache proxy that are each built once on first
 * use. Activities register with addActivity so that exit can finish them all.
 */
package com.welrira;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dawnwin.brica.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralvelix.lib.devicedao.DaoMaster;
import com.ralvelix.lib.devicedao.DaoSession;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.un.activity.FileEntity;
import com.zenvitor.universalimageloader.cache.HashCodeFileNameGenerator;
import com.zenvitor.universalimageloader.cache.WeakMemoryCache;
import com.zenvitor.util.AppConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用：打开的界面、全局状态、数据库与缓存
 */
public class CameraApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that, and getContext needs it to be set.
	 */
	private static CameraApplication instance;
	private static DaoSession daoSession;
	private static HttpProxyCacheServer proxy;
	/** 打开的界面 */
	private final List<Activity> activityList = new LinkedList<Activity>();
	private Context appContext;
	private Activity currentApp;

	/**
	 * Flags read and written from different threads; volatile makes a write on one thread visible
	 * to reads on the others.
	 */
	public static volatile boolean isRefresh = false;
	public static volatile boolean isSetValue = false;
	public static volatile boolean isAliveRefresh = false;
	public static volatile boolean isConnectMsg = false;
	public static volatile boolean isNotT5 = true;
	public static volatile boolean isOk = false;
	public static boolean isFormatSd = false;
	public static boolean a7PhotoSizeIsVGA = false;
	/** 使用信息上传 */
	public static boolean isOpenMsgUpload = true;

	/** 背景色（drawable）与浅色（color） */
	public static int BgColor = R.color.black;
	public static int BgColorLight = R.color.black_light;
	/**
	 * Parallel lists: index i of ListBg, ListBgLight and ListBgName describes the same theme, e.g.
	 * index 1 is gray_dark, gray and "Gray".
	 */
	public static List<Integer> ListBg = Arrays.asList(R.color.black, R.color.gray_dark, R.color.orange);
	public static List<Integer> ListBgLight = Arrays.asList(R.color.black_light, R.color.gray, R.color.white);
	public static List<String> ListBgName = Arrays.asList("Black", "Gray", "Orange");

	public static String Cpath;
	public static String Vpath;
	/**
	 * Folder where ImageDownloaderTask saves thumbnails; null until onCreate has run.
	 */
	public static String THUMB_DOWNLOAD_PATH;
	public static String fileAddMP4 = ".MP4";
	public static String fileAddMov = ".MOV";
	public static String BaiDuLocation = "";
	public static String CAMERA_FILTER = "";

	/** 全志相机状态 */
	public static int curStatus = 1;
	public static int curVideoMode = 1;
	public static int curPhotoMode = 1;
	/** SD卡剩余空间 (MB) */
	public static float sdFree;
	public static UNIOCtrlDefs.AW_cdr_net_config configs;
	public static UNIOCtrlDefs.AW_cdr_get_file_list files;
	/**
	 * The synchronized wrapper makes single adds and reads thread-safe, but iterating over it
	 * still needs a lock on the list.
	 */
	public static List<FileEntity> filesList = Collections.synchronizedList(new ArrayList<FileEntity>());
	public static String[] RecordQualityOptions;
	public static String[] PhotoQualityOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		SharedPreferences sp = getSharedPreferences(AppConstant.APPBGCOLOR, MODE_PRIVATE);
		// Falls back to the default colours when nothing has been saved yet.
		BgColor = sp.getInt(AppConstant.APPBGKEY, BgColor);
		BgColorLight = sp.getInt(AppConstant.APPBGKEYLIGHT, BgColorLight);
		RecordQualityOptions = getResources().getStringArray(R.array.setting_video_size);
		PhotoQualityOptions = getResources().getStringArray(R.array.setting_photo_size);
		// Each working folder is built from this root, e.g. root/thumb for thumbnails.
		String root = Environment.getExternalStorageDirectory().getPath() + "/BPRO5";
		Cpath = mkdirs(root + "/compress");
		Vpath = mkdirs(root + "/video");
		THUMB_DOWNLOAD_PATH = mkdirs(root + "/thumb");
		// Downloads from the cameras and the cut clips are saved here.
		mkdirs(Environment.getExternalStorageDirectory().getPath() + "/DCIM/BPRO5");
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build());
	}

	/**
	 * Also creates missing parent folders; the result of mkdirs is not checked, so the path is
	 * returned whether or not creation worked.
	 */
	private static String mkdirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	public static CameraApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public void setAppContext(Context context) {
		appContext = context;
	}

	public void setCurrentApp(Activity activity) {
		currentApp = activity;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有界面 */
	public void exit() {
		// Iterates over a copy, so changes to the list while activities finish do not break the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// Cleared afterwards so the finished activities are no longer referenced.
		activityList.clear();
	}

	/**
	 * Synchronized so concurrent first calls build only one session; the database is named
	 * sports_camera_db.
	 */
	public static synchronized DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, "sports_camera_db", null)
					.getWritableDatabase()).newSession();
		}
		return daoSession;
	}

	/**
	 * Built from the application context, so the proxy, which is kept for the life of the process,
	 * does not hold on to a screen.
	 */
	public static synchronized HttpProxyCacheServer getProxy(Context context) {
		if (proxy == null) {
			proxy = new HttpProxyCacheServer(context.getApplicationContext());
		}
		return proxy;
	}
}
