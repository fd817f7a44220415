/*
 * Maps a raw mode, interval or setting string to localized text from string resources through
 * MyResources.getString. Several independent if-chains run one after another on the same title,
 * and each match overwrites the result, so the last chain that matches decides the text. Matching
 * is exact and case-sensitive through equals. A title that matches nothing, or a null title,
 * yields an empty string.
 */
package com.zenvitor.util;

import android.content.Context;

import com.dawnwin.brica.R;

public class LanguageStringUtil {
	/** 模式 */
	public static String[] modeArr = new String[]{"record","record_timelapse","precise quality","precise quality cont.","precise self quality","burst quality","edit","freedom" , "slow_motion", "loop"};
	
	/** 模式 a12 */
	public static String[] modeArrA12 = new String[]{"record","video_timelapse","precise","precise","precise","burst","Loop_Record"};
		
	/** 时间间隔 */
	public static String[] timeLapArr = new String[]{"off","1","2","3","5","10","30","60"};
	/** 连拍频率 */
	public static String[] timeBurstArr = new String[]{"0.5 sec","1.0 sec","2.0 sec","5.0 sec","10.0 sec","30.0 sec","60.0 sec"};
	/** 自拍间隔 */
	public static String[] timeSelftArr = new String[]{"3s","5s","10s","15s"};
	
	/**
	 * Every chain below is always evaluated, even after an earlier one has matched.
	 */
	public static String getRString(Context context,String title){
		// Stays empty, and is returned as is, when no chain matches.
		String resullt = "";
		// A null title becomes "", and "" is in none of the arrays or literals, so the result is
		// "".
		if(title == null){
			title = "";
		}
		// 模式
		if(title.equals(modeArr[0])){
			// The mapping follows modeArr index order. For example, "precise quality cont." at
			// index 3 gives mode_burst, and "loop" at index 9 gives setting_video_loop.
			resullt = MyResources.getString(context, R.string.mode_video);
		}else if(title.equals(modeArr[1])){
			resullt = MyResources.getString(context, R.string.mode_time_lapse);
		}else if(title.equals(modeArr[2])){
			resullt = MyResources.getString(context, R.string.mode_photo);
		}else if(title.equals(modeArr[3])){
			resullt = MyResources.getString(context, R.string.mode_burst);
		}else if(title.equals(modeArr[4])){
			resullt = MyResources.getString(context, R.string.mode_self_timer);
		}else if(title.equals(modeArr[5])){
			resullt = MyResources.getString(context, R.string.mode_photo_burst);
		}else if(title.equals(modeArr[6])){
			resullt = MyResources.getString(context, R.string.mode_edit);
		}else if(title.equals(modeArr[7])){
			resullt = MyResources.getString(context, R.string.mode_freedom);
		}else if(title.equals(modeArr[8])){
			resullt = MyResources.getString(context, R.string.slowmotion);
		}else if(title.equals(modeArr[9])){
			resullt = MyResources.getString(context, R.string.setting_video_loop);
		}
		// "record" appears in both modeArr and modeArrA12 and maps to mode_video in both chains,
		// so this second match only rewrites the same text.
		if(title.equals(modeArrA12[0])){
			resullt = MyResources.getString(context, R.string.mode_video);
		}else if(title.equals(modeArrA12[1])){
			resullt = MyResources.getString(context, R.string.mode_time_lapse);
		}else if(title.equals(modeArrA12[2])){
			resullt = MyResources.getString(context, R.string.mode_photo);
		}else if(title.equals(modeArrA12[3])){
			resullt = MyResources.getString(context, R.string.mode_burst);
		}else if(title.equals(modeArrA12[4])){
			resullt = MyResources.getString(context, R.string.mode_self_timer);
		}else if(title.equals(modeArrA12[5])){
			resullt = MyResources.getString(context, R.string.mode_photo_burst);
		}
		
		// modeArrA12[6] is "Loop_Record", and the A12 chain has no branch for it. This separate
		// check maps it to setting_video_loop, the same text as "loop".
		if(title.equals("Loop_Record")){
			resullt = MyResources.getString(context, R.string.setting_video_loop);
		}
		
		// 间隔集合
		if(title.equals(timeLapArr[0])){
			// "off" matches here and sets time_lap_0, but the last chain also tests "off" and
			// reassigns R.string.off. The returned text for "off" is therefore R.string.off.
			resullt = MyResources.getString(context, R.string.time_lap_0);
		}else if(title.equals(timeLapArr[1])){
			resullt = MyResources.getString(context, R.string.time_lap_1);
		}else if(title.equals(timeLapArr[2])){
			resullt = MyResources.getString(context, R.string.time_lap_2);
		}else if(title.equals(timeLapArr[3])){
			resullt = MyResources.getString(context, R.string.time_lap_3);
		}else if(title.equals(timeLapArr[4])){
			resullt = MyResources.getString(context, R.string.time_lap_5);
		}else if(title.equals(timeLapArr[5])){
			resullt = MyResources.getString(context, R.string.time_lap_10);
		}else if(title.equals(timeLapArr[6])){
			resullt = MyResources.getString(context, R.string.time_lap_30);
		}else if(title.equals(timeLapArr[7])){
			resullt = MyResources.getString(context, R.string.time_lap_60);
		}
		
		// 连拍频率
		if(title.equals(timeBurstArr[0])){
			// Burst strings end in " sec", so they never collide with the bare numbers in
			// timeLapArr. The rate list has no 3, so "5.0 sec" at index 3 maps to time_lap_5.
			resullt = MyResources.getString(context, R.string.time_lap_0);
		}else if(title.equals(timeBurstArr[1])){
			resullt = MyResources.getString(context, R.string.time_lap_1);
		}else if(title.equals(timeBurstArr[2])){
			resullt = MyResources.getString(context, R.string.time_lap_2);
		}else if(title.equals(timeBurstArr[3])){
			resullt = MyResources.getString(context, R.string.time_lap_5);
		}else if(title.equals(timeBurstArr[4])){
			resullt = MyResources.getString(context, R.string.time_lap_10);
		}else if(title.equals(timeBurstArr[5])){
			resullt = MyResources.getString(context, R.string.time_lap_30);
		}else if(title.equals(timeBurstArr[6])){
			resullt = MyResources.getString(context, R.string.time_lap_60);
		}
		
		// 自拍时间间隔
		if(title.equals(timeSelftArr[0])){
			// Self-timer strings end in "s". "15s" is the only title that produces time_lap_15.
			resullt = MyResources.getString(context, R.string.time_lap_3);
		}else if(title.equals(timeSelftArr[1])){
			resullt = MyResources.getString(context, R.string.time_lap_5);
		}else if(title.equals(timeSelftArr[2])){
			resullt = MyResources.getString(context, R.string.time_lap_10);
		}else if(title.equals(timeSelftArr[3])){
			resullt = MyResources.getString(context, R.string.time_lap_15);
		}
		
		
		// The last chain covers fixed setting names and their values. Because it runs last, any
		// title it matches overrides an earlier match, as with "off".
		if(title.equals("video_quality")){
			resullt = MyResources.getString(context, R.string.video_quality);
		}else if(title.equals("S.Fine")){
			// The capitalized forms here and the lowercase forms further down ("sfine", "fine",
			// "normal") map to the same three resources, so both spellings from the camera are
			// accepted.
			resullt = MyResources.getString(context, R.string.S_Fine);
		}else if(title.equals("Fine")){
			resullt = MyResources.getString(context, R.string.Fine);
		}else if(title.equals("Normal")){
			resullt = MyResources.getString(context, R.string.normal);
		}else if(title.equals("photo_autoShoot")){
			// Setting names reuse mode texts: photo_autoShoot gives the same text as modeArr[3],
			// and photo_selfTimer the same as modeArr[4].
			resullt = MyResources.getString(context, R.string.mode_burst);
		}else if(title.equals("photo_selfTimer")){
			resullt = MyResources.getString(context, R.string.mode_self_timer);
		}else if(title.equals("photo_burstRate")){
			resullt = MyResources.getString(context, R.string.mode_photo_burst);
		}else if(title.equals("sfine")){
			resullt = MyResources.getString(context, R.string.S_Fine);
		}else if(title.equals("fine")){
			resullt = MyResources.getString(context, R.string.Fine);
		}else if(title.equals("normal")){
			resullt = MyResources.getString(context, R.string.normal);
		}else if(title.equals("video_stamp")){
			resullt = MyResources.getString(context, R.string.video_stamp);
		}else if(title.equals("off")){
			resullt = MyResources.getString(context, R.string.off);
		}else if(title.equals("date")){
			resullt = MyResources.getString(context, R.string.date);
		}else if(title.equals("time")){
			resullt = MyResources.getString(context, R.string.time);
		}else if(title.equals("date/time")){
			resullt = MyResources.getString(context, R.string.date_time);
		}else if(title.equals("video_resolution")){
			resullt = MyResources.getString(context, R.string.video_resolution);
		}else if(title.equals("photo_size")){
			resullt = MyResources.getString(context, R.string.photo_size);
		}else if(title.equals("photo_stamp")){
			resullt = MyResources.getString(context, R.string.photo_stamp);
		}else if(title.equals("preview_status")){
			resullt = MyResources.getString(context, R.string.preview_status);
		}else if(title.equals("on")){
			resullt = MyResources.getString(context, R.string.on);
		}else if(title.equals("buzzer_volume")){
			resullt = MyResources.getString(context, R.string.buzzer_volume);
		}else if(title.equals("high")){
			resullt = MyResources.getString(context, R.string.hight);
		}else if(title.equals("low")){
			resullt = MyResources.getString(context, R.string.low);
		}else if(title.equals("mute")){
			resullt = MyResources.getString(context, R.string.mute);
		}else if(title.equals("wifi_ssid")){
			resullt = MyResources.getString(context, R.string.wifi_ssid);
		}else if(title.equals("wifi_ssid_name")){
			resullt = MyResources.getString(context, R.string.wifi_ssid_name);
		}else if(title.equals("wifi_password")){
			resullt = MyResources.getString(context, R.string.wifi_password);
		}else if(title.equals("led_mode")){
			resullt = MyResources.getString(context, R.string.led_mode);
		}else if(title.equals("all enable")){
			resullt = MyResources.getString(context, R.string.all_enable);
		}else if(title.equals("all disable")){
			resullt = MyResources.getString(context, R.string.all_disable);
		}else if(title.equals("status enable")){
			resullt = MyResources.getString(context, R.string.status_enable);
		}else if(title.equals("camera_clock")){
			resullt = MyResources.getString(context, R.string.camera_clock);
		}else if(title.equals("hw_version")){
			resullt = MyResources.getString(context, R.string.hw_version);
		}else if(title.equals("serial_number")){
			resullt = MyResources.getString(context, R.string.serial_number);
		}else if(title.equals("sw_version")){
			resullt = MyResources.getString(context, R.string.sw_version);
		}else if(title.equals("sdcard_need_format")){
			resullt = MyResources.getString(context, R.string.sdcard_need_format);
		}
		
		// Either the localized text of the last match or "".
		return resullt;
	}
}
