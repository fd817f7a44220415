/*
 * Loads a list of upload records that was saved with Java object serialization to a .txt file at
 * the root of external storage, restricting which classes the stream may resolve. readFile also
 * keeps the passed Context in a field, and getpath_reflect reads that field, so it can only run
 * after readFile. getpath_reflect picks a writable storage volume via the hidden
 * StorageManager.getVolumePaths method and probes it by recreating a videoplayertemp directory.
 */
package com.zenvitor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.welrira.entity.UploadMsgCollect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReadFile{
	
	private Context context;
	
	@SuppressWarnings("unchecked")
	public List<UploadMsgCollect> readFile(Context context, String fileName) {
		// 初始化路径
		this.context = context;
		String path = Environment.getExternalStorageDirectory().getPath();
		// The extension is always added, so fileName "records" reads <external
		// storage>/records.txt.
		File file = new File(path + "/" + fileName + ".txt");
		
		// 初始化集合
		List<UploadMsgCollect> uploadlist = new ArrayList<UploadMsgCollect>();
		// 创建文件流对象
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			//打开
			fis = new FileInputStream(file);
			// The file lies in shared storage, so only the classes that UploadActivity writes are read.
			ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Any other class name makes resolveClass throw InvalidClassException, which
					// the IOException catch below handles.
					if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().startsWith("com.welrira.entity.Upload")) {
						throw new InvalidClassException(desc.getName(), "not an upload record");
					}
					return super.resolveClass(desc);
				}
			};
			//读取
			uploadlist = (List<UploadMsgCollect>) ois.readObject();
		} catch (FileNotFoundException e) {
			// Each catch only prints the trace, so uploadlist keeps the empty list made above and
			// callers get an empty list, not null, on failure.
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally {
			//关闭
			if(ois != null)
			{
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fis != null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uploadlist;
	}
	
	/**
	 * 获取sd卡路径
	 */
	@SuppressLint("NewApi")
	private String getpath_reflect() {
		String path = "";
		StorageManager mStorageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method getVolumePathsMethod = mStorageManager.getClass().getMethod(
					"getVolumePaths");
			// 反射执行getVolumePaths方法
			String[] paramsPaths = (String[]) getVolumePathsMethod
					.invoke(mStorageManager);
			String exportPath = Environment.getExternalStorageDirectory()
					.getPath();
			// The loop does not stop at the first match, so with volumes [primary, A, B] all
			// writable, path ends as B.
			for (int i = 0; i < paramsPaths.length; i++) {
				if (!paramsPaths[i].equals(exportPath)) {
					File filepaths = new File(paramsPaths[i]);
					if (filepaths.canWrite()) {
						path = paramsPaths[i];
					}
				}
			}
			if (path.equals("")) {
				path = exportPath;
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		try {
			// 删除已存在的目录后重新创建，失败则退回默认存储路径
			String finalPath = path + "/videoplayertemp";
			File afile = new File(finalPath);
			// File.delete removes only an empty directory; if it fails, exists stays true and
			// mkdirs is skipped.
			if(afile.exists())
			{
				afile.delete();
			}
			if (!afile.exists()) {
				boolean exist = afile.mkdirs();
				LogManager.e("", "exist = " + exist);
				// Only the volume path is returned, not videoplayertemp; a failed mkdirs swaps it
				// for the primary storage path.
				if (!exist) {
					path = Environment.getExternalStorageDirectory().getPath();
				}
			}
		} catch (Exception e) {
			path = Environment.getExternalStorageDirectory().getPath();
			e.printStackTrace();
		}

		return path;
	}

}
