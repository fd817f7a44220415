/*
 * Shows how much of the camera's SD card is used and lets the user format it. Requests go out
 * through AmbaCommandHelper. Replies reach onReceiveMessage or onReceiveErrorMessage and are
 * turned into what codes for handler, so views change on the main thread. Reading space takes two
 * replies: code 1 asks for free space, the first code 5 stores it and asks for total, and the
 * second computes the bar and labels, with isTotal telling which field a reply fills. Formatting
 * runs from the dialog to sendFormat, then code 4 on success or 6 on error, and isOk gates both
 * the query and the format button.
 */
package com.ralvelix.a7.setting;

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

public class SdCardSettingActivity extends BaseActivity implements CameraMessageCallback
{

	private SdCardSettingActivity mContext;

	private AmbaCommandHelper mCommandHelper;

	private ProgressBar progressBar;
	private TextView space;// 剩余空间
	private TextView percent;// 占用的百分比值
	private RelativeLayout sendformat;

	private long spaceTotal;
	private long spaceFree;
	private long spaceUse;
	private boolean isOk;
	private boolean isTotal;
	private String total = "";

	private String sInfoFormat = "";
	private String sFinalInfo = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sdcard);
		CameraApplication.getInstance().addActivity(this);

		initialize();

	}

	private void initialize()
	{
		mContext = this;

		initBg();

		initTitle();

		initView();

		initSetup();

	}

	private void initTitle()
	{

		initializeTitle(MyResources.getString(mContext, R.string.sdcard_need_format), 0);
	}


	/**
	 *
	 * 初始化视图
	 */
	private void initView()
	{
		// 设置进度条等效果
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		sendformat = (RelativeLayout) findViewById(R.id.sendformat);
		space = (TextView) findViewById(R.id.space);// 剩余空间
		percent = (TextView) findViewById(R.id.percent);// 占用的百分比值


		sendformat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (isOk)
					showConfirmDialog();
				else
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
			}
		});

	}

	/**
	 *
	 * 初始化设置数据
	 */
	private void initSetup()
	{
		mCommandHelper = new AmbaCommandHelper(this);
		isOk = true;
		// isOk starts true so this first query is sent; the pool task below turns it false if no
		// full answer comes back.
		MyHandler.sendMessage(1, null, handler);
		// 800毫秒后仍未收到空间信息，视为没有SD卡
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				sleep(800);
				// percent only gets text after the second space reply or a format, so an empty
				// label after the wait means no answer. Code 1 with isOk false then shows the
				// no_sdcard toast instead of asking again.
				if (percent.getText().toString().equals("")) {
					isOk = false;
					MyHandler.sendMessage(1, null, handler);

				}
			}
		});
	}



	/**
	 * 显示对话框
	 */
	private void showConfirmDialog()
	{
		Dialog dialog = new AlertDialog.Builder(mContext).setMessage(MyResources.getString(mContext, R.string.sdcard_format_msg))
				.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {

						showLoadingUtil();// 执行格式化时，显示一个全屏的进度条
						// The loading overlay stays until handler gets code 4 or 6.
						mCommandHelper.sendFormat("D:");
					}
				})
				.setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		dialog.show();// 执行创建对话框
	}



	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what) {

				// 查询剩余空间
				case 1:
					if (isOk) {
						// Reset so the first space reply is stored as free space rather than
						// total.
						isTotal = false;
						mCommandHelper.sendGetSpace("free");
					} else {
						ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
					}
					break;
				// 格式化完成
				case 4:
					hideLoadingUtil();
					progressBar.setProgress(0);
					sInfoFormat = getResources().getString(R.string.sdcard_space);
					// After formatting, the free slot is filled with the total, showing the card
					// as empty. total keeps the value from the last space reading and is empty if
					// none was read.
					sFinalInfo = String.format(sInfoFormat, total, total);
					space.setText(sFinalInfo);
					percent.setText("0%");
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.format_sdcard));
					break;
				// 格式化失败
				case 6:
					hideLoadingUtil();
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_failed));
					break;
				// 收到空间数据，先取剩余空间，再取总空间
				case 5:
					if (!isTotal) {
						isTotal = true;
						mCommandHelper.sendGetSpace("total");
						break;
					}
					spaceUse = spaceTotal - spaceFree;
					// Example: total 8000000 and free 2000000 give 6000000 used, 0.75 and 75%.
					// With total 0, 0/0 is NaN and the cast yields 0.
					float num = (float) spaceUse / (float) spaceTotal;
					int result = (int) (num * 100);
					progressBar.setProgress(result);
					String free;
					// The value is treated as kilobytes and divided as a long before widening, so
					// 3500000 becomes 3417 MB and shows as 3.3G. Under 1024 KB, mb is 0 and the
					// raw kilobytes are shown.
					float mb = (spaceFree / 1024);
					float gb = mb / 1024.0f;
					if (mb > 0)
					{
						if (gb >= 1)
						{
							free = String.format("%.1f", gb) + "G";
						}
						else
						{
							free = String.format("%.1f", mb) + "M";
						}
					}
					else
					{
						free = String.format("%.1f", (float) spaceFree) + "K";
					}

					mb = spaceTotal / 1024;
					gb = mb / 1024.0f;
					if (mb > 0)
					{
						if (gb >= 1)
						{
							total = String.format("%.1f", gb) + "G";
						}
						else
						{
							total = String.format("%.1f", mb) + "M";
						}

					}
					else
					{
						total = String.format("%.1f", (float) spaceTotal) + "K";
					}
					sInfoFormat = getResources().getString(R.string.sdcard_space);
					sFinalInfo = String.format(sInfoFormat, free, total);
					space.setText(sFinalInfo);
					percent.setText(result + "%");
					break;
			}
		};
	};

	@Override
	public void onReceiveErrorMessage(CameraMessage message, JSONObject json) {
		// Only format failures reach the user; errors for other commands are dropped.
		if (message.getCommand() == AmbaCommand.AMBA_FORMAT) {
			MyHandler.sendMessage(6, null, handler);
		}
	}

	@Override
	public void onReceiveMessage(CameraMessage message, JSONObject json) {

		if (json != null) {
			switch (message.getCommand()) {
				case AmbaCommand.AMBA_GET_SETTING:
					// Only the exact param "insert" marks a card as present; code 1 then queries
					// space or shows the missing-card toast.
					isOk = json.optString("param").equals("insert");
					MyHandler.sendMessage(1, null, handler);
					break;
				case AmbaCommand.AMBA_FORMAT:
					MyHandler.sendMessage(4, null, handler);
					break;
				case AmbaCommand.AMBA_GET_SPACE:
					// isTotal, set by handler before each request, picks which field this reply
					// fills, so replies must come in request order.
					if (!isTotal)
						spaceFree = json.optLong("param");
					else
						spaceTotal = json.optLong("param");
					MyHandler.sendMessage(5, null, handler);
					break;

			}
		}
	}

	@Override
	public void onReceiveNotification(JSONObject json) {

	}


}
