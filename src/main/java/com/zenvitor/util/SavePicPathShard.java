/*
 * Keeps simple app flags and an indexed list of advert strings in a private SharedPreferences file
 * that callers obtain through getSharedPreferences and pass to every getter and setter.
 */
package com.zenvitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Title: SavePicPathShard</p>
 * <p>Description: 存储广告信息，及是否第一次进入</p>
 */

public class SavePicPathShard {
	public static String advert = "advert";
	public static String advertNumber = "advertNumber";
	
	/**
	 * 得到存储广告信息的SharedPreferences
	 * @param name
	 * @param context 上下文
	 */
	public static SharedPreferences getSharedPreferences(String name, Context context)
	{
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	/**
	 * 是否是第二次进入
	 * @param issecend
	 * @param shared
	 */
	public static void setIsSecend(Boolean issecend, SharedPreferences shared)
	{
		shared.edit().putBoolean("issecend", issecend).commit();
	}
	
	public static boolean getIsSecend(SharedPreferences shared)
	{
		// Defaults to false until setIsSecend has stored a value.
		return shared.getBoolean("issecend", false);
	}
	
	/**
	 * 存储广告的总数
	 * @param number
	 */
	public static void setAdvertLength(int number, SharedPreferences shared)
	{
		shared.edit().putInt(advertNumber, number).commit();
	}
	
	public static int getAdvertLength(SharedPreferences shared)
	{
		return shared.getInt(advertNumber, 0);
	}
	
	/**
	 *	按条存放广告信息 
	 */
	public static void setAdvertId(int position, String path, SharedPreferences shared)
	{
		// Each entry gets its own key, prefix plus index: position 3 is stored under "advert3";
		// getAdvertId returns "" for an unset index.
		shared.edit().putString(advert + position, path).commit();
	}
	
	public static String getAdvertId(int position, SharedPreferences shared)
	{
		return shared.getString(advert + position, "");
	}
}
