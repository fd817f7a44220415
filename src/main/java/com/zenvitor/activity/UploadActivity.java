/*
 * Has no screen of its own. On creation it saves the current connection's usage record, but only
 * when message upload is switched on and a record exists, and then it finishes at once. Saving
 * takes the list ReadFile returns for the name goactionupload, adds the record, and writes the
 * whole list back to external storage with Java serialization.
 */
package com.zenvitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.welrira.entity.UploadMsgCollect;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.ReadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 离开相机页面时保存本次的使用记录（ConnectActivity.upMsgC），追加到外部存储的 goactionupload.txt，
 * 下次启动时由 LogoSplashActivity 上传
 */
public class UploadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CameraApplication.isOpenMsgUpload && ConnectActivity.upMsgC != null) {
			saveUploadMsg(ConnectActivity.upMsgC);
		}
		// finish runs whether or not anything was saved, so this activity does not stay on screen.
		finish();
	}

	private void saveUploadMsg(UploadMsgCollect upMsgC) {
		List<UploadMsgCollect> list = new ReadFile().readFile(this, "goactionupload");
		list.add(upMsgC);
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/goactionupload.txt");
		ObjectOutputStream out = null;
		try {
			// FileOutputStream without append truncates the file. That is why the earlier entries
			// are read first and written back together with the new one.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(list);
		} catch (Exception e) {
			// A failure is only logged, and onCreate still finishes the activity normally.
			LogManager.e("", "UploadActivity save failed: " + e);
		} finally {
			// out is null when opening the stream threw, so close is attempted only on a stream
			// that was opened.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
