/*
 * Holds app-wide shared values as public static fields: camera stream and HTTP base URLs built
 * from system properties, camera-side file paths for a default layout and an A12 layout, mutable
 * boolean flags, string keys, request codes, color resource ids and broadcast action names. Most
 * fields are non-final, so any class can overwrite them at runtime. The nested classes group
 * constants by use and need no AppConstant instance.
 */
package com.zenvitor.util;

import com.dawnwin.brica.R;

public class AppConstant {

	    public static String APPVersion = "V1.0";//app的当前版本
	    
	  /**
	   * Built once when the class loads, from the "brica.amba.host" system property, with a
	   * default host if it is unset. Setting the property after this class is first used does not
	   * change the URL.
	   */
	  public static String PlayUrl = "rtsp://" + System.getProperty("brica.amba.host", "192.168.42.1") + "/live";// 主要
	  public static String FileDirectory = "/tmp/fuse_d/DCIM/";
	  public static String FileHead = "/tmp/fuse_d/DCIM/";
	  /**
	   * Reads "brica.amba.http", a different property from PlayUrl, so the stream host and the
	   * HTTP host can differ.
	   */
	  public static String UrlHead = "http://" + System.getProperty("brica.amba.http", "192.168.42.1") + "/DCIM/";
	  public static String FileDirectoryA12 ="/tmp/SD0/AMBA/";
	  public static String FileHeadA12 = "/tmp/SD0/AMBA/";
	  public static String FileUrlHeadA12 = "C:\\AMBA";
	  public static String UrlHeadA12 = "http://" + System.getProperty("brica.amba.http", "192.168.42.1") + "/SD/AMBA/";
		/**
		 * These flags start false and are read and written by other code as shared state.
		 */
		public static boolean SELFCAPTURESTOP = false;//停止自拍的标志
		public static boolean PHOTOAUTOCOMPLETE = false;//定时拍照的标志
		public static boolean PRECISECONTCOMPLETA = false;//精追拍连拍的标志
		public static boolean PHOTOBURSTCOMPLETE = false;//短期连拍的标志
		public static boolean STARTAUTOPHOTO = false;//启动定时拍照的标志
		public static boolean VIDEORECORDCOMPLETE = false;//停止录像
		public static boolean STARTVIDEORECORD = false;//启动录像的标志
		public static boolean PHOTOTAKEN = false;//拍照的标志
		public static boolean STARTPHOTOCAPTURE = false;//启动拍照的标志
		public static boolean BURSTCOMPLETE = false;//停止短期连拍的标志
		public static boolean HEARTSO35 = false;//心跳控制标志
		/**
		 * Null until some caller assigns it.
		 */
		public static String COMPLETEFILEPATH;//缩略图片路径
	 public static String MB = "M";
	 public static String KB = "K";

	 public static String CAMERAINFO = "camera_info";
	 
	 public static String APPBGCOLOR = "appbgcolor";
	 
	 public static String APPBGKEY = "appbgkey";
	 
	 public static String APPBGKEYLIGHT = "appbgkeylight";
	 
	 /** 模式设置 */
	 public static String MODE_KEY = "mode_key";
	 /** 无线ssid设置 */
	 public static String WIFI_NAME_KEY = "wifi_name_key";
	 /** 无线password设置 */
	 public static String WIFI_PWD_KEY = "wifi_pwd_key";
	 
	 public static String SET_OPTION_KEY = "set_option_key";
	 public static String OPTION_NAME_KEY = "option_name_key";
	 public static String OPTION_CURRENT_KEY = "option_current_key";
	 
	 public static String OPTION_KEY = "option_key";
	 
	 public static String OPTION_INDEX = "option_index";
	 
	 public static String OPTION_COLOR_KEY = "option_color_key";
	 
	 /** 选择模式的请求码 */
	 public static int SELECT_MODE_CODE = 100;
	 /** 网络设置的请求码 */
	 public static int WIFI_SET_CODE = 300;
	 /**
	  * The three request codes (100, 300, 200) are distinct, so a result handler can tell which
	  * screen answered.
	  */
	 public static int SELECT_OPTION_CODE = 200;
	 
	 public static String IMAGE_CACHE = "image_cache";
	 
	 /**
	  * These are color resource ids, not color values, and must be resolved through a Context
	  * before use.
	  */
	 public static int TEXT_COLOR_SELECT = R.color.orange; 
	 public static int TEXT_COLOR_DEFAULT = R.color.gray_dark; 
	 
	 /**
	  * Inner classes that hold only compile-time constants, so fields such as
	  * AppConstant.NetworkConstant.savePath are reached without any instance.
	  */
	 public class NetworkConstant{
		 /** 保存路径 */
		 public static final String savePath = "/mnt/sdcard/DCIM/BPRO5/";
	 }

	 public class DownloadServiceConstant{
	 	/** 下载完成的广播 */
	 	public static final String downOverAction = "down_over_action";
	 }
	 
	 /** 界面更新的广播 */
	 public class LocalActivityConstant{
		 public static final String update_action =  "updateUI";
		 public static final String update_action_finish =  "updateUIFinish";
	 }
	 
}
