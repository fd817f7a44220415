/*
 * Shows a list of options passed in by the launching Intent, either localized text choices or a
 * color palette, and returns the tapped choice to the caller. initSetup reads the title key, raw
 * options and current value from the Intent, builds localized labels that fall back to the raw
 * keys, hands them to DialogListAdapter, and caps the list height once it is laid out. Taps go
 * through DialogClickListener. In color mode a confirmation saves the chosen colors to
 * SharedPreferences and exits the app. Otherwise a video resolution may be refused under camera
 * conditions, and an accepted choice returns its index and raw option through setResult before
 * finishing. _instance points at the live activity until onDestroy clears it.
 */
package com.welrira;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvelix.a12.PreviewActivity;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ToastManager;
import com.welrira.adapter.DialogListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends BaseActivity {

	private List<String> dialogList;
	private List<String> displayList;
	private TextView dialog_title;
	private ListView dialog_list;
	
	private DialogActivity mContext;
	public static DialogActivity _instance = null;
	private DialogListAdapter dialogAdapter;
	private WindowManager mWindowManager = null;
	/**
	 * paddingWidth is taken off the screen width to size the list, and diaplayHeight is the
	 * tallest the list may grow in pixels; on a 720-pixel-wide screen the list is 680 wide.
	 */
	private int paddingWidth = 40, diaplayWidth, diaplayHeight = 480;
	boolean isColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		_instance = this;
		initialize();
	}

	private void initialize() {

		mContext = this;
		CameraApplication.getInstance().addActivity(this);

		mWindowManager = getWindowManager();
		Display display = mWindowManager.getDefaultDisplay();
		diaplayWidth = display.getWidth();

		LinearLayout app_bg = (LinearLayout) findViewById(R.id.app_bg);
		app_bg.setBackgroundColor(getResources().getColor(
				CameraApplication.BgColorLight));

		initView();
		initSetup();

	}

	private void initView() {

		dialog_title = (TextView) findViewById(R.id.set_title);
		dialog_list = (ListView) findViewById(R.id.set_list);

	}

	private void initSetup() {

		displayList = new ArrayList<String>();

		Intent intent = getIntent();
		String titleKey = intent.getStringExtra(AppConstant.OPTION_NAME_KEY);
		String title = LanguageStringUtil.getRString(mContext, titleKey);
		dialog_title.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_SELECT));
		// An empty lookup result counts as no translation, so the raw key is shown as the title.
		if (title.equals("")) {
			dialog_title.setText(titleKey);
		} else {
			dialog_title.setText(title);
		}

		// In color mode dialogList stays null and displayList stays empty; the adapter draws its
		// rows from CameraApplication.ListBg instead.
		isColor = intent.getBooleanExtra(AppConstant.OPTION_COLOR_KEY, false);
		if (!isColor) {
			dialogList = (List<String>) intent
					.getSerializableExtra(AppConstant.SET_OPTION_KEY);

			// dialogList keeps the raw keys and displayList the shown text at the same index, so a
			// tapped position maps back to the raw key that is returned.
			for (int i = 0; i < dialogList.size(); i++) {
				String content = LanguageStringUtil.getRString(mContext,
						dialogList.get(i));
				if (content.equals("")) {
					displayList.add(dialogList.get(i));
				} else {
					displayList.add(content);
				}
			}
		}

		dialogAdapter = new DialogListAdapter(mContext, displayList,
				CameraApplication.ListBg, intent
						.getStringExtra(AppConstant.OPTION_CURRENT_KEY),
				isColor);
		dialog_list.setAdapter(dialogAdapter);
		dialog_list.setOnItemClickListener(new DialogClickListener());

		// Dynamicly set listview height
		ViewTreeObserver vto = dialog_list.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so the resize runs once; setLayoutParams
				// starts another layout pass that would otherwise call it again.
				dialog_list.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(diaplayWidth
						- paddingWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog_list.setLayoutParams(linearParams);
				// getHeight is the height measured in the current pass. A 600-pixel list exceeds
				// 480, so it is fixed at 480 and scrolls inside that.
				if (dialog_list.getHeight() > diaplayHeight) {
					linearParams = new LinearLayout.LayoutParams(diaplayWidth
							- paddingWidth, diaplayHeight);
					dialog_list.setLayoutParams(linearParams);
				}
			}
		});
	}

	private void showConfirmDialog(final int position) {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setMessage(
						MyResources.getString(mContext,
								R.string.base_color_change_msg))
				.setPositiveButton(MyResources.getString(mContext, R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ToastManager.showText(mContext, MyResources
										.getString(mContext,
												R.string.color_set_ok));
								showLoadingUtil();
								// The same position indexes ListBg and ListBgLight, so both lists
								// must line up with the adapter rows.
								CameraApplication.BgColor = CameraApplication.ListBg
										.get(position);
								CameraApplication.BgColorLight = CameraApplication.ListBgLight
										.get(position);

								/* save set */
								SharedPreferences sharedPreferences = getSharedPreferences(
										AppConstant.APPBGCOLOR,
										MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt(AppConstant.APPBGKEY,
										CameraApplication.ListBg
												.get(position));
								editor.putInt(AppConstant.APPBGKEYLIGHT,
										CameraApplication.ListBgLight
												.get(position));
								// commit writes synchronously, so both colors are stored before
								// exit() closes the application.
								editor.commit();
								hideLoadingUtil();
								CameraApplication.getInstance().exit();
							}
						})
				.setNegativeButton(
						MyResources.getString(mContext, R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

	public class DialogClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The result intent is only filled and returned for an accepted choice; a refused
			// choice shows a toast and leaves the dialog open with no result.
			Intent intent = new Intent();
			if (isColor) {
				showConfirmDialog(position);
			} else {
				// The resolution dialog is recognised by comparing the shown title with the
				// localized "video_resolution" text, so it relies on the title having been
				// translated.
				if (dialog_title
						.getText()
						.toString()
						.trim()
						.equals(LanguageStringUtil.getRString(mContext,
								"video_resolution"))) {
					if (CameraApplication.isNotT5) {
						// With modeType 2 only raw options containing "30P" or "60P" pass; any
						// other mode accepts every option. For example, mode 2 with "4K 24P" is
						// refused.
						if (!(com.ralvelix.a7.PreviewActivity.modeType == 2 ? dialogList
								.get(position).contains("30P")
								|| dialogList.get(position).contains("60P")
								: true)) {
							ToastManager.showText(
									mContext,
									MyResources
											.getString(
													mContext,
													R.string.video_resolution_limit));

						} else {
							intent.putExtra(AppConstant.OPTION_INDEX, position);
							intent.putExtra(AppConstant.OPTION_KEY,
									dialogList.get(position));
							setResult(AppConstant.SELECT_OPTION_CODE, intent);
							finish();
						}
					} else {
						if (ConnectActivity.setInfo != null) {
							// A refusal needs a time-lapse video setting other than "off" and an
							// option that does not both contain "30P" and lack "SuperView". With
							// time-lapse on, "1080 30P" passes while "1080 60P" and "SuperView
							// 30P" are refused.
							if (!ConnectActivity.setInfo.getTimelapse_video()
									.equals("off")
									&& !(ConnectActivity.setInfo
											.getTimelapse_video()
											.equals("off") ? true : dialogList
											.get(position).contains("30P") && !dialogList
											.get(position).contains(
													"SuperView"))) {

								ToastManager.showText(
										mContext,
										MyResources
												.getString(
														mContext,
														R.string.video_resolution_limit));
							} else {
								intent.putExtra(AppConstant.OPTION_INDEX,
										position);
								intent.putExtra(AppConstant.OPTION_KEY,
										dialogList.get(position));
								setResult(AppConstant.SELECT_OPTION_CODE,
										intent);
								finish();
							}
						} else {
							// Without camera settings info no resolution check is possible, so
							// every option is accepted.
							intent.putExtra(AppConstant.OPTION_INDEX, position);
							intent.putExtra(AppConstant.OPTION_KEY,
									dialogList.get(position));
							setResult(AppConstant.SELECT_OPTION_CODE, intent);
							finish();
						}
					}

				} else {

					// The ninth photo size is VGA; other dialogs and a camera without settings info
					// leave the photo size alone.
					if (position == 8 && ConnectActivity.setInfo != null && dialog_title.getText().toString().trim()
							.equals(LanguageStringUtil.getRString(mContext, "photo_size"))) {
						CameraApplication.a7PhotoSizeIsVGA = true;
						ConnectActivity.setInfo.setPhoto_size("VGA (640x480 4:3)");
					} else {
						CameraApplication.a7PhotoSizeIsVGA = false;
					}
					// The raw option key, not its translated label, is returned with its index
					// under SELECT_OPTION_CODE.
					intent.putExtra(AppConstant.OPTION_INDEX, position);
					intent.putExtra(AppConstant.OPTION_KEY,
							dialogList.get(position));
					setResult(AppConstant.SELECT_OPTION_CODE, intent);
					finish();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Cleared on every destroy, whichever way the dialog closed, so the static field never
		// holds a finished activity and isClickOpen is reset for the preview screen.
		_instance = null;
		PreviewActivity.isClickOpen = false;
		super.onDestroy();
	}

}
