/*
 * Shows how full the camera's SD card is and lets the user format it. Requests go out through
 * AmbaCommandHelper. Replies arrive in onReceiveMessage, which stores the numbers and passes a
 * code to the handler, and the views are updated there. Code 1 starts a space query or reports a
 * missing card, code 4 ends a format, and code 5 drives the two-step space query. Free space is
 * always requested before total space, and isTotal records which reply is expected.
 */
package com.ralvelix.a12.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelix.lib.lib.AmbaCommand;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;

import org.json.JSONObject;

/**
 * SdCard setting 
 */
public class SdCardSettingActivity extends BaseActivity implements CameraMessageCallback {

	private ProgressBar progressBar;
	private RelativeLayout sendformat;//sdcard format
	private TextView space;
	private TextView percent;
	private boolean isOk;//sdcard insert state
	/**
	 * False while the free-space reply is awaited and true while the total-space reply is awaited;
	 * onReceiveMessage uses it to decide which field a space reply fills.
	 */
	private boolean isTotal;
	private long spaceTotal;
	private long spaceFree;
	private long spaceUse;
	
	private SdCardSettingActivity mContext;
	
	private AmbaCommandHelper mCommandHelper;
	
	/**
	 * Formatted total size kept from the last space reading; the format-complete case reuses it as
	 * both the free and the total figure.
	 */
	private String total = "";
	
	private String sInfoFormat = "";
	private String sFinalInfo = "";
	
	@SuppressLint("HandlerLeak")
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts a space query with the free figure first, or tells the user that no card is
			// present.
			case 1:
				if(isOk) {
					isTotal = false;
					mCommandHelper.sendGetSpace("free");
				}else{
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
				}
				break;
			// Format finished: the card is reported as wholly free, so the bar and the percentage
			// drop to zero.
			case 4:
				hideLoadingUtil();
				progressBar.setProgress(0);

				sInfoFormat = getResources().getString(R.string.sdcard_space);
				sFinalInfo = String.format(sInfoFormat, total, total);
			    space.setText(sFinalInfo);
			    
				percent.setText("0%");
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.format_sdcard));
				break;
			case 5:
				// The first reply (free space) triggers the total query, and the second reply
				// computes the display.
				if(!isTotal) {
					isTotal = true;
					mCommandHelper.sendGetSpace("total");
				}else{
					spaceUse = spaceTotal - spaceFree;
					// Float division gives the used share, e.g. total 1000 and free 250 give used
					// 750, then 0.75, shown as 75%.
					float num = (float)spaceUse/(float) spaceTotal;
					int result = (int)(num*100);
					progressBar.setProgress(result);

					String free = "";
					// Values are labelled as kilobytes. The long is divided by 1024 before
					// conversion, so tkb is a whole count of 1024-units. For 3145728, tkb is 3072
					// and tmb is 3.0, giving 3.0G. Below 1024 the raw value is shown with K.
					float tkb = spaceFree/1024;
					float tmb = tkb/1024;
					if(tkb>0){
						if(tmb>=1){
							free = String.format("%.1f", tmb)+"G";
						}else{
							free = String.format("%.1f", tkb)+"M";
						}
					}else{
						float k = spaceFree;
						free = String.format("%.1f", k)+"K";
					}
					
					// Same scaling for the total size, stored in the field so that case 4 can
					// reuse it.
					tkb = spaceTotal/1024;
					tmb = tkb/1024;
					if(tkb>0){
						if(tmb>=1){
							total = String.format("%.1f", tmb)+"G";
						}else{
							total = String.format("%.1f", tkb)+"M";
						}
					}else{
						float k = spaceTotal;
						total = String.format("%.1f", k)+"K";
					}
					sInfoFormat = getResources().getString(R.string.sdcard_space);
					sFinalInfo = String.format(sInfoFormat, free, total);
				    space.setText(sFinalInfo);
				    
					percent.setText(result+"%");
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sdcard);
		CameraApplication.getInstance().addActivity(this);
		initialize();
	}
	private void initialize(){
		mContext = this;
		initBg();
		initTitle();
        initView();
        initSetup();
	}
	
	private void initTitle(){
		initializeTitle(MyResources.getString(mContext, R.string.sdcard_need_format), 0);
	}

	private void initView(){
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		sendformat = (RelativeLayout) findViewById(R.id.sendformat);
		space = (TextView) findViewById(R.id.space);
		percent = (TextView) findViewById(R.id.percent);

		sendformat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOk) {
					showConfirmDialog();
				}else{
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
				}
			}
		});
	}
	
	private void initSetup(){
		mCommandHelper = new AmbaCommandHelper(this);
		//sd card check
		isOk = true;
		// With isOk forced true, code 1 requests the free space at once.
		MyHandler.sendMessage(1, null, handler);
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			
			@Override
			public void run() {
				// If no space reading has filled the percentage text after 800 ms, the card is
				// treated as missing and message 1 shows the no-card toast.
				sleep(800);
				if(percent.getText().toString().equals("")){
					isOk = false;
					MyHandler.sendMessage(1, null, handler);
				}
			}
		});
	}

	private void showConfirmDialog(){
		Dialog dialog = new AlertDialog.Builder(mContext)
			.setMessage(MyResources.getString(mContext, R.string.sdcard_format_msg))
			.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showLoadingUtil();
					// The loading view stays until the AMBA_FORMAT reply reaches handler case 4.
					mCommandHelper.sendFormat("C");
				}
			}).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing to do
				}
			}).create();
		dialog.show();
	}

	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject joResult) {
		// Replies without a JSON result are ignored.
		if(joResult != null) {
			switch (msg.getCommand()) {
				case AmbaCommand.AMBA_GET_SETTING:// sd card check
					// The card counts as present only when param equals insert; message 1 then
					// either queries the space or warns the user.
					isOk = joResult.optString("param").equals("insert");
					MyHandler.sendMessage(1, null, handler);
					break;
				case AmbaCommand.AMBA_FORMAT:// format sd card
					MyHandler.sendMessage(4, null, handler);
					break;
				case AmbaCommand.AMBA_GET_SPACE:// sd card space
					// Which field the value fills depends on isTotal, which handler case 1 or 5
					// set before sending the request.
					if(!isTotal){
						spaceFree = joResult.optLong("param");
					}else{
						spaceTotal = joResult.optLong("param");
					}
					MyHandler.sendMessage(5, null, handler);
					break;
			}
		}
	}
	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject joResult) {}
	
	@Override
	public void onReceiveNotification(JSONObject joResult) {}

}
