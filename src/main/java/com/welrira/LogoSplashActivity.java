/*
 * Fades a splash logo in over three seconds, then asks for permission to write external storage.
 * When it is granted, ConnectActivity starts, and if message upload is on, stored records are
 * uploaded on a pool thread before the splash finishes. sendHttpReq posts phone, camera and
 * operation info for each record read from the "goactionupload" file to a monitor server whose
 * base address comes from a system property. It then deletes that file and sends message 666 to a
 * handler that ignores it. If the permission is denied, a toast is shown and the splash stays
 * open.
 */
package com.welrira;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.ReadFile;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.WifiAdminTool;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.welrira.entity.UploadMsgCollect;
import com.welrira.entity.UploadOperationCollect;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogoSplashActivity extends BaseActivity {

	private WifiAdminTool wifiAdmin;
	/**
	 * handleMessage is empty, so messages sent here, such as 666, are dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo_splash);
		initBg();
		final ImageView imageView = (ImageView) findViewById(R.id.logo);
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(3000);//设置动画显示时间
		imageView.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				PermissionsUtil.requestPermission(LogoSplashActivity.this, new PermissionListener() {
					@Override
					public void permissionGranted(@NonNull String[] permission) {
						Intent intent = new Intent(LogoSplashActivity.this, ConnectActivity.class);
						LogoSplashActivity.this.startActivity(intent);
						// With upload on, finishing is left to the background task, so the splash
						// stays in the back stack until the upload ends.
						if (CameraApplication.isOpenMsgUpload) {
							initUploadMsg();
						} else {
							finish();
						}
					}
					@Override
					public void permissionDenied(@NonNull String[] permission) {
						Toast.makeText(LogoSplashActivity.this, "用户拒绝权限", Toast.LENGTH_LONG).show();
					}
				}, "android.permission.WRITE_EXTERNAL_STORAGE");
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Check Wi-Fi & Mobile Network is Available
	 */
	private boolean checkNetworkConnection(Context context) {
		wifiAdmin = new WifiAdminTool(this);
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Returns true when either Wi-Fi or mobile data is reported available, which does not
		// require an active connection.
		return wifiNetworkInfo.isAvailable()|| mobileNetworkInfo.isAvailable();
	}
	
	private void initUploadMsg() {
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				ReadFile read = new ReadFile();
				// Each stored entry is one UploadMsgCollect holding phone, camera and operation
				// data.
				List<UploadMsgCollect> collectList = read.readFile(LogoSplashActivity.this, "goactionupload");
				LogManager.e("", "UploadFileList collectList = " + collectList);
				sendHttpReq(collectList);
				finish();
			}
		});
	}
	
	public void sendHttpReq(List<UploadMsgCollect> collectList){
		try {
			for (int i = 0; i < collectList.size(); i++) {
				UploadMsgCollect upMsgC = collectList.get(i);
				if (upMsgC != null) {
					// The same map is reused for all three posts, so the camera post also carries
					// phoneInfo, and the operation post carries both plus monitorOP.
					Map<String, Object> params = new HashMap<>();
					// The base address is read again for each record; without the property a
					// built-in default server is used.
					String monitor = System.getProperty("brica.monitor.url", "http://monitor.example:8088");
					/*手机信息*/
					params.put("phoneInfo", upMsgC.getUpPhotoC().toString());
					String HttPhoneurl = monitor + "/AppMonitorBack/eqpCtrl/addPhone.do";
					String json = HttpReqUtils.handleHttpPostReq(HttPhoneurl, params, null);
					LogManager.e("", "JSON HttpPostPhone = " + json);
					/*设备信息*/
					params.put("cameraInfo", upMsgC.getUpCameraC().toString());
					String HttCameraurl = monitor + "/AppMonitorBack/eqpCtrl/addCamera.do";
					json = HttpReqUtils.handleHttpPostReq(HttCameraurl, params, null);
					LogManager.e("", "JSON HttpPostCamera = " + json);
					/*操作信息*/
					List<UploadOperationCollect> uocList = upMsgC.getUpOperationC();
					// The operation post is skipped when the record has no operations.
					if (uocList != null && uocList.size() > 0) {
						params.put("monitorOP", uocList.toString());
						String HttOperatUrl = monitor + "/AppMonitorBack/eqpCtrl/addMonitorOperation.do";
						json = HttpReqUtils.handleHttpPostReq(HttOperatUrl, params, null);
						LogManager.e("", "JSON HttOperatUrl = " + json);
					}
				}
			}
			// The file is deleted only after every record is posted. An exception, including a
			// null list from readFile, jumps to the catch, leaves the file in place, and is only
			// logged.
			String sdDir = Environment.getExternalStorageDirectory().getPath();
			File file = new File(sdDir+"/"+"goactionupload"+".txt");
			if (file.isFile()) {
				file.delete();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 666;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.e("", "JSON Exception = " + e.getMessage());
		}
	}
}
