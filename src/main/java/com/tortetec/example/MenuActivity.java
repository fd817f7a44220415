/*
 * Shows and changes a Wi-Fi camera's settings through HTTP commands, one row per setting. Each row
 * opens a dialog or check box, and the chosen value is sent from a worker-pool thread while
 * setLoading keeps a modal progress dialog up. Every onResume rebuilds the listeners with initUI.
 * checkRecSizeList then fetches the movie-size list on a worker thread and calls setDeviceStatus,
 * which reads the camera's values and posts label and check-box updates to the UI thread. The
 * boolean fields mirror the camera's toggles, and isInitDone keeps the check-box listeners silent
 * while a refresh sets the boxes. ProfileItem's static lists give each option's label and, where
 * one exists, the value to send.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.welrira.CameraApplication;
import com.welrira.entity.SendCmdParseEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuActivity	extends BaseActivity {
	private static final String TAG = "MenuActivity";
	/**
	 * Public and static, so it can be read without an instance; every onResume sets it true and
	 * this class never clears it.
	 */
	public static boolean isSet;
	/**
	 * The activity itself, assigned in onCreate. It is used as the Context for strings, toasts and
	 * adapters, including from worker threads in setDeviceStatus.
	 */
	private MenuActivity mContext;
	/**
	 * Created only by setLoading(true) when no dialog is showing, and dismissed by
	 * setLoading(false). Because the close dereferences it, an open must already have been posted;
	 * onResume posts the open before any later close.
	 */
	private ProgressDialog pausedialog;

	private WifiAPUtil mWifiAPUtil;

	private TextView textView_camera_info_SSID , textView_camera_info_pwd , textView_record_info_recSize,
			textView_adv_setting_auto_shotdown , textView_record_info_cyclicRecord ,self_timer, textView_adv_setting_Gsensor ,  textView_adv_setting_TVformat,
			textView_card_format , textView_network_cache , textView_photo_info_photoSize,textView_photo_burst,textView_photo_quality;


	/**
	 * These five hold raw status values from the refresh and are used as positions in the matching
	 * ProfileItem label lists. The final UI step shows a label only when the value is below that
	 * list's size.
	 */
	private int selfTimeInt;
	private int powerOff;
	private int cyclicRecord;
	private int gSensor;
	private int tvFormat;

	private CheckBox checkBox_autoRecord , CheckBox_motionDetect , CheckBox_audio , CheckBox_time , CheckBox_WDR;

	/**
	 * False while listeners are being installed and status is being read, so setChecked calls from
	 * the refresh do not send commands back to the camera.
	 */
	private boolean isInitDone = false;
	/**
	 * Each flag holds the camera's current state. A check-box listener sends the opposite value
	 * and then flips the flag, and the refresh overwrites the flags from the camera's reported
	 * status.
	 */
	private boolean isAutoRecord = false;
	private boolean isMotionDetect = false;
	private boolean isAudio = false;
	private boolean isTime = false;
	private boolean isWDR = false;
	/**
	 * Both start true and are cleared only by the capability bits read in setDeviceStatus. Nothing
	 * here sets them back to true, so a cleared flag stays cleared for the life of the activity.
	 */
	private boolean isSupGsensor = true;
	private boolean isTvFormat = true;
	/**
	 * Written only by the SSID dialog's TextWatcher and read when OK is pressed. It starts false,
	 * and the dialog's prefilled text is set before the watcher is attached, so the text counts
	 * only after the user edits it.
	 */
	private boolean matches;
	private String device_mac;
	/**
	 * These two lists run in parallel: position n in the index list is the value sent for command
	 * 2002, and position n in the info list is its label. checkRecSizeList keeps them the same
	 * length.
	 */
	private ArrayList<String> movie_res_indexList = new ArrayList<>();
	private ArrayList<String> movie_res_infoList = new ArrayList<>();
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		mContext = this;

		initBg();
		
		ImageView exit = (ImageView) findViewById(R.id.title_back);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Registers the activity with the application object, whose exit() the Wi-Fi name and
		// password flows call after sending their change.
		CameraApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume() ;
		
		// The new instance is not kept, so only the work its constructor does matters here.
		new ProfileItem() ;
		mWifiAPUtil = new WifiAPUtil(this);
		
		isSet = true;

		// Each resume reinstalls every listener and starts a new status read, during which the
		// check boxes send nothing.
		isInitDone = false;
		initUI();

		// This dialog stays up until setDeviceStatus finishes its last UI step, or until
		// checkRecSizeList's catch closes it after a failure.
		setLoading(true);

		checkRecSizeList();
	}
	
	@Override
	protected void onPause() {
		super.onPause() ;
		// Closes the progress dialog when the screen leaves the foreground. A worker still running
		// will post its own close later.
		setLoading(false);
	}
	
	
	/**
	 * Called on every resume. It hides rows whose option list is empty, looks up the views, and
	 * attaches a handler to each setting. Adapters built here keep the ProfileItem list they were
	 * given at this point.
	 */
	private void initUI(){
		// 不支持的功能隐藏对应的设置项
		if(ProfileItem.list_movie_gsensor_sens.size() == 0) {
			findViewById(R.id.RelativeLayout2).setVisibility(View.GONE);
		}

		if(ProfileItem.list_set_auto_recording.size() == 0) {
			findViewById(R.id.RelativeLayout1).setVisibility(View.GONE);
		}

		if(ProfileItem.list_dateimprint.size() == 0) {
			findViewById(R.id.RelativeLayout4).setVisibility(View.GONE);
		}

		if (ProfileItem.list_continue_shot.size() == 0) {
			findViewById(R.id.RelativeLayout5).setVisibility(View.GONE);
		}

		if (ProfileItem.list_photo_quality.size() == 0) {
			findViewById(R.id.RelativeLayout6).setVisibility(View.GONE);
		}


		// The check boxes must be looked up before their listeners are attached below, and before
		// the refresh calls setChecked on them.
		checkBox_autoRecord = ((CheckBox) findViewById(R.id.checkBox_autoRecord));
		CheckBox_motionDetect = ((CheckBox) findViewById(R.id.CheckBox_motionDetect));
		CheckBox_audio = ((CheckBox) findViewById(R.id.CheckBox_audio));
		CheckBox_time = ((CheckBox) findViewById(R.id.CheckBox_time));
		CheckBox_WDR = ((CheckBox) findViewById(R.id.CheckBox_WDR));

		
		//设置Wifi
		textView_camera_info_SSID = ((TextView) findViewById(R.id.textView_camera_info_SSID));
		textView_camera_info_SSID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);
				editDialog.setTitle(Util.getString(mContext, R.string.input_new_name));

				final EditText editText = new EditText(MenuActivity.this);
				editText.setText(textView_camera_info_SSID.getText());
				editText.setSelection(editText.getText().length());
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Allows 1 to 20 ASCII letters, digits or underscores. For example,
						// "Cam_01" passes, "my cam" fails on the space, and a 21-character name
						// fails on length.
						String regex="^[0-9a-zA-Z_]{1,20}$";

						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(s);
						matches=matcher.matches();
					}
				});
				editDialog.setView(editText);
				
				
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// AlertDialog buttons close the dialog on click, so a rejected name shows
						// the toast and the typed text is discarded.
						if(!matches){
							ToastManager.showText(mContext, getString(R.string.matches));
						}else{
							// A second confirmation is needed before anything is sent; Cancel on
							// it does nothing.
							AlertDialog.Builder eDialog = new AlertDialog.Builder(MenuActivity.this);
							eDialog.setMessage(Util.getString(mContext, R.string.input_new_wifi_hint));
							eDialog.setPositiveButton(Util.getString(mContext, R.string.ok) , new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									setLoading(true);
									
									ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
										
										@Override
										public void run() {
											// The name is appended without URL encoding; the
											// characters the pattern allows need none.
											String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3003&str="+ editText.getText().toString(), 3003);
											ParseResult p = SendCmdParseEntity.qryResult(json);
											String result = null;
											if (p!=null){
												result = p.getStatus();
											}

											// A null status is only logged. The sequence
											// continues, so command 3018 is sent and the app exits
											// whether the rename succeeded or not.
											if(result==null){
												LogManager.e(TAG, "set_ssid fail");
											}
											LogManager.e(TAG, "set_ssid result" + result);
											setLoading(false);
											// The reply to command 3018 is not parsed; only the
											// call's completion matters before exiting.
											json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3018", 3018);
											
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													// exit() runs on the UI thread first, then this
													// activity finishes.
													CameraApplication.getInstance().exit();
													finish();
												}
											});
										}
									});
								}
							});
							eDialog.setNegativeButton(Util.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
							eDialog.show();

						}

					}
				});
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				editDialog.show();
			}
			
		});
		
		textView_camera_info_pwd =  ((TextView) findViewById(R.id.textView_camera_info_pwd));
		textView_camera_info_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);
				editDialog.setTitle(Util.getString(mContext, R.string.input_new_password));

				final EditText editText = new EditText(MenuActivity.this);
				editText.setText("");

				editDialog.setView(editText);
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						String newPass = editText.getText().toString();
						
						// Accepts 8 to 16 characters inclusive. For example, a 7-character entry
						// shows the limit toast, and a 16-character entry goes on to confirmation.
						if(newPass.length() <= 16 && newPass.length() >= 8) {
							AlertDialog.Builder eDialog = new AlertDialog.Builder(MenuActivity.this);
							eDialog.setMessage(Util.getString(mContext, R.string.input_new_wifi_hint));
							eDialog.setPositiveButton(Util.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									setLoading(true);

									ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

										@Override
										public void run() {
											// Uri.encode percent-escapes the password so
											// characters such as '&' or '=' cannot split the query
											// string; for example, "a&b" is sent as "a%26b".
											String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3004&str="+ Uri.encode(editText.getText().toString()), 3004);
											ParseResult p = SendCmdParseEntity.qryResult(json);
											String result = null;
											if (p!=null){
												result = p.getStatus();
											}

											if(result==null){
												LogManager.e(TAG, "set_passphrase fail");
											}
											// The dialog is closed whatever the result; the
											// failure above is only logged.
											setLoading(false);
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// Unlike the SSID flow, this path sends no follow-up
													// command and does not call finish().
													CameraApplication.getInstance().exit();
												}
											});
										}
									});
								}
							});
							eDialog.setNegativeButton(Util.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
							eDialog.show();

						}else {
							ToastManager.showText(mContext, MyResources.getString(mContext, R.string.password_limit_ntk));
						}
						
					}
				});
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				editDialog.show();
			}
		});

		
		//是否启动自动开机之后是否录像
		checkBox_autoRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				// Ignores changes made by setDeviceStatus, which calls setChecked before
				// isInitDone becomes true.
				if (isInitDone == false) {
					return;
				}

				setLoading(true);

				ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

					@Override
					public void run() {
						String result;
						// The value sent comes from the stored flag, not from isChecked. The flag
						// flips after the request whether or not a status came back.
						if (isAutoRecord) {
							// 如果原来是开的，就把他关闭
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2012&par=0", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isAutoRecord = false;

						} else {
							// 如果原来是关的，就把他打开
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2012&par=1", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isAutoRecord = true;
						}
						LogManager.e(TAG, "Menu set_auto_recording result" + result);

                        if(result==null){
                            LogManager.e(TAG, "set_auto_recording fail");
                        }

                        setLoading(false);
					}
				});

			}
		});

		//motion-detection
		CheckBox_motionDetect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				if (isInitDone == false) {
					return;
				}

				setLoading(true);

				ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

					@Override
					public void run() {
						String result;
						if (isMotionDetect) {
							// 如果原来是开的，就把他关闭
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2006&par=0", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isMotionDetect = false;
						} else {
							// 如果原来是关的，就把他打开
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2006&par=1", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isMotionDetect = true;
						}

						LogManager.e(TAG,  "Menu motion_detect result" + result);

                        if(result==null){
                            LogManager.e(TAG, "motion_detect fail");
                        }

                        setLoading(false);
					}
				});
				
			}
		});

		//audio
		CheckBox_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				if (isInitDone == false) {
					return;
				}

				setLoading(true);

				ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

					@Override
					public void run() {
						String result;
						if (isAudio) {
							// 如果原来是开的，就把他关闭
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2007&par=0", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isAudio = false;
						} else {
							// 如果原来是关的，就把他打开
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2007&par=1", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isAudio = true;
						}

                        if(result==null){
                            LogManager.e(TAG, "movie_audio fail");
                        }

                        setLoading(false);
					}
				});
				
			}
		});

		//time
		CheckBox_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				if (isInitDone == false) {
					return;
				}

				setLoading(true);

				ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

					@Override
					public void run() {
						String result;
						if(isTime) {
							// 如果原来是开的，就把他关闭
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2008&par=0", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isTime = false;
						} else {
							// 如果原来是关的，就把他打开
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2008&par=1", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isTime = true;
						}

                        if(result==null) {
                            LogManager.e(TAG, "dateimprint fail");
                        }

                        setLoading(false);
					}
				});

			}
		});

		//WDR
		CheckBox_WDR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				if (isInitDone == false) {
					return;
				}

				setLoading(true);

				ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

					@Override
					public void run() {
						String result;
						if (isWDR) {
							// 如果原来是开的，就把他关闭
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2004&par=0", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isWDR = false;
						} else {
							// 如果原来是关的，就把他打开
							String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2004&par=1", 2012);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            result = p == null ? null : p.getStatus();
							isWDR = true;
						}

                        if(result==null) {
                            LogManager.e(TAG, "movie_hdr fail");
                        }

                        setLoading(false);
					}
				});

			}
		});

		
		
		//自动关机设置
		textView_adv_setting_auto_shotdown = ((TextView) findViewById(R.id.textView_adv_setting_auto_shotdown));
		// Built once per initUI call, so a dialog shows the power-off list as it stood at resume
		// time.
		final NtkMenuAdapter adapter_PowerOff = new NtkMenuAdapter(mContext , ProfileItem.list_auto_power_off);
		textView_adv_setting_auto_shotdown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.power_off))
						.setAdapter(adapter_PowerOff, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {
								setLoading(true);

								// The label changes immediately, before the request runs, and a
								// failed request does not change it back.
								textView_adv_setting_auto_shotdown.setText(ProfileItem.list_auto_power_off.get(which));
								ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

									@Override
									public void run() {
										// The list position is mapped through the parallel index
										// list, so which = 2 sends
										// list_auto_power_off_index.get(2). An index entry that is
										// not an integer makes Integer.valueOf throw on the worker
										// thread.
										String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3007&par=" + Integer.valueOf(ProfileItem.list_auto_power_off_index.get(which)), 3007);
										ParseResult p = SendCmdParseEntity.qryResult(json);
										String result = p == null ? null : p.getStatus();
										if (result == null) {
                                            LogManager.e(TAG, "setPowerOffTime fail");
                                        }

										setLoading(false);
									}
								});
								dialog.dismiss();
							}
						}).create().show();
			}
		});
		
		//循环录影
		textView_record_info_cyclicRecord = ((TextView) findViewById(R.id.textView_record_info_cyclicRecord));
		final NtkMenuAdapter adapter_CyclicRecord = new NtkMenuAdapter(mContext , ProfileItem.list_cyclic_rec);
		textView_record_info_cyclicRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.cyclic_record))
						.setAdapter(adapter_CyclicRecord, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {
								setLoading(true);

								textView_record_info_cyclicRecord.setText(ProfileItem.list_cyclic_rec.get(which));
								ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

									@Override
									public void run() {
										// Sends the list position itself, with no index list.
										// setDeviceStatus reads it back the same way, as a
										// position in list_cyclic_rec.
										String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2003&par=" + which, 2003);
										ParseResult p = SendCmdParseEntity.qryResult(json);
										String result = p == null ? null : p.getStatus();

										if (result==null){
											LogManager.e(TAG, "cyclic_rec fail");
										}

										setLoading(false);
									}
								});
								dialog.dismiss();
							}
						}).create().show();
			}
		});

		//自拍时间
		self_timer = (TextView) findViewById(R.id.self_timer);
		final NtkMenuAdapter adapter_self_timer = new NtkMenuAdapter(mContext , ProfileItem.list_self_time);
		self_timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.setting_self_timer))
						.setAdapter(adapter_self_timer, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {
								setLoading(true);
								
								ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
									
									@Override
									public void run() {
										
										// Sends the index-list entry for the chosen position. The
										// refresh maps the camera's value back to a label by
										// position, not through this index list.
										String json= SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1004&par=" + ProfileItem.list_self_time_index.get(which), 1004);
										SendCmdParseEntity.qryResult(json);
                                        // The reply is parsed but not checked. The loading dialog
                                        // closes and the label updates whatever came back.
                                        setLoading(false);
										
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												self_timer.setText(ProfileItem.list_self_time.get(which));
											}
										});
										
									}
								});
								dialog.dismiss();
							}
						}).create().show();
			}
		});
		
		//影片分辨率
		textView_record_info_recSize = ((TextView) findViewById(R.id.textView_record_info_recSize));
		textView_record_info_recSize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Built on each click, so it uses the size list that the latest checkRecSizeList
				// filled.
				final NtkMenuAdapter adapter_recSize = new NtkMenuAdapter(mContext , movie_res_infoList);
				
				new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.rec_size))
						.setAdapter(adapter_recSize, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {
								setLoading(true);
								final String s = movie_res_indexList.get(which);
								ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

									@Override
									public void run() {
										// The resolution change is wrapped between command 2015
										// with par 0 and with par 1, with short pauses between the
										// three requests. None of the three replies is checked.
										SendCmdParseEntity.sendCommand("http://192.168.1.254/test.htm?custom=1&cmd=2015&par=0" , 2015) ;
                                        sleep(20);
                                        SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2002&par="+movie_res_indexList.get(which) , 2002) ;
                                        sleep(20) ;
                                        SendCmdParseEntity.sendCommand("http://192.168.1.254/test.htm?custom=1&cmd=2015&par=1" , 2015) ;
										
										Log.e(TAG , "MovieRecordSize fail") ;
										
										setLoading(false);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// The label is set after the requests return, using
												// the same position that chose the index.
												textView_record_info_recSize.setText(movie_res_infoList.get(which));
											}
										});
									}
								});
								dialog.dismiss();
							}
						}).create().show();
			}
		});

		//照片分辨率
		textView_photo_info_photoSize = (TextView)findViewById(R.id.textView_photo_info_photoSize);
		textView_photo_info_photoSize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final NtkMenuAdapter adapter_photoSize = new NtkMenuAdapter(mContext , ProfileItem.list_capturesize) ;
				new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.photo_size))
						.setAdapter(adapter_photoSize, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {
								setLoading(true);
								
								ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
									
									@Override
									public void run() {
										String json;
                                        LogManager.e("", "aaa which = " + which);
                                        LogManager.e("", "aaa ProfileItem.list_capturesize = " + ProfileItem.list_capturesize);
										// Like the other list dialogs, the position is converted
										// through the parallel index list before sending. The
										// refresh later reads command 1002's value as a position
										// in list_capturesize.
										json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1002&par=" + Integer.valueOf(ProfileItem.list_capturesize_index.get(which)), 1002);
										ParseResult p = SendCmdParseEntity.qryResult(json);
										String result = p == null ? null : p.getStatus();

									if (result==null){
									    LogManager.e(TAG, "cyclic_rec fail");
									}

									if(result==null) {
										LogManager.e(TAG, "capturesize fail");
									}

									setLoading(false);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(which));
										}
									});

									}
								});
								dialog.dismiss();
							}
						}).create().show();
			}
		});

		//连拍模式
		textView_photo_burst = (TextView)findViewById(R.id.textView_photo_burst);
		textView_photo_burst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final NtkMenuAdapter adapter_photo_burst = new NtkMenuAdapter(mContext , ProfileItem.list_continue_shot) ;
				new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.mode_photo_burst))
						.setAdapter(adapter_photo_burst, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {
								setLoading(true);
								
								ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
									
									@Override
									public void run() {
										String json;
										// Uses list_continue_shot_index, while the refresh shows
										// command 9988's value as a position in
										// list_continue_shot.
										json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=9988&par=" + Integer.valueOf(ProfileItem.list_continue_shot_index.get(which)), 9988);
										ParseResult p = SendCmdParseEntity.qryResult(json);
										String result = p == null ? null : p.getStatus();

										if(result==null) {
											LogManager.e(TAG, "photo burst fail");
										}

										setLoading(false);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												textView_photo_burst.setText(ProfileItem.list_continue_shot.get(which));
											}
										});

									}
								});
								dialog.dismiss();
							}
						}).create().show();
			}
		});

		//拍照画质
		textView_photo_quality = (TextView)findViewById(R.id.textView_photo_quality);
		textView_photo_quality.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final NtkMenuAdapter adapter_photo_quality = new NtkMenuAdapter(mContext , ProfileItem.list_photo_quality) ;
				new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.photo_quality))
						.setAdapter(adapter_photo_quality, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {
								setLoading(true);

								ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

									@Override
									public void run() {
										String json;

										// Uses list_photo_quality_index, while the refresh shows
										// command 9987's value as a position in
										// list_photo_quality.
										json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=9987&par=" + Integer.valueOf(ProfileItem.list_photo_quality_index.get(which)), 9987);
										ParseResult p = SendCmdParseEntity.qryResult(json);
										String result = p == null ? null : p.getStatus();

										if(result==null) {
											LogManager.e(TAG, "photo quality fail");
										}

										setLoading(false);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												textView_photo_quality.setText(ProfileItem.list_photo_quality.get(which));
											}
										});

									}
								});
								dialog.dismiss();
							}
						}).create().show();
			}
		});
		

		//G-Sensor
		textView_adv_setting_Gsensor = ((TextView) findViewById(R.id.textView_adv_setting_Gsensor));
		final NtkMenuAdapter adapter_Gsensor = new NtkMenuAdapter(mContext , ProfileItem.list_movie_gsensor_sens);
		textView_adv_setting_Gsensor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog opens only while isSupGsensor is true. A refresh clears it when bit
				// 0x10 of the capability value is 0, and then the row shows the not-supported
				// text.
				if(isSupGsensor) {
					new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.g_sensor))
							.setAdapter(adapter_Gsensor, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, final int which) {
									setLoading(true);
									
									// The label updates before the request is sent and is not
									// reverted if the request fails.
									textView_adv_setting_Gsensor.setText(ProfileItem.list_movie_gsensor_sens.get(which));

									ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
										
										@Override
										public void run() {
											String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2011&par=" + Integer.valueOf(ProfileItem.list_movie_gsensor_sens_index.get(which)), 2011);
											ParseResult p = SendCmdParseEntity.qryResult(json);
											String result = p == null ? null : p.getStatus();

											if(result==null) {
												LogManager.e(TAG, "movie_gsensor_sens fail");
											}

											setLoading(false);
										}
									});
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		});
		
		textView_adv_setting_TVformat = ((TextView) findViewById(R.id.textView_adv_setting_TVformat));
		final NtkMenuAdapter adapter_TVformat = new NtkMenuAdapter(mContext , ProfileItem.list_tvformat);
		textView_adv_setting_TVformat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Gated the same way by isTvFormat, which the refresh clears when bit 0x1 of the
				// capability value is 0.
				if(isTvFormat) {
					new AlertDialog.Builder(MenuActivity.this).setTitle(Util.getString(mContext, R.string.tv_format))
							.setAdapter(adapter_TVformat, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, final int which) {
									setLoading(true);
									
									textView_adv_setting_TVformat.setText(ProfileItem.list_tvformat.get(which));
									ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
										
										@Override
										public void run() {
											String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3009&par=" + Integer.valueOf(ProfileItem.list_tvformat_index.get(which)), 3009);
											ParseResult p = SendCmdParseEntity.qryResult(json);
											String result = p == null ? null : p.getStatus();

											if(result==null) {
												LogManager.e(TAG, "tvformat fail");
											}

											setLoading(false);
										}
									});
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		});
		
		
		textView_card_format = ((TextView) findViewById(R.id.textView_card_format));
		textView_card_format.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);
				editDialog.setTitle(Util.getString(mContext, R.string.sd_format_msg));
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						setLoading(true);
						ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

							@Override
							public void run() {
								// The reply is not checked; the dialog closes as soon as the call
								// returns.
								SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3010&par=1", 3010);
								setLoading(false);
							}
						});
					}
				});
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				editDialog.show();
			}
		});
		
		textView_network_cache = ((TextView) findViewById(R.id.textView_network_cache));
		// INVISIBLE keeps the row's space in the layout, unlike the GONE used for unsupported
		// rows. The dialog's OK button does nothing with the entered number.
		textView_network_cache.setVisibility(View.INVISIBLE);
		textView_network_cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);
				editDialog.setTitle(Util.getString(mContext, R.string.network_cache));

				EditText editText = new EditText(MenuActivity.this);
				editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				editDialog.setView(editText);
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				editDialog.show();
			}
		});
	}

	// 读取设备状态并刷新界面
	private void setDeviceStatus() {
		// The loop counter for the status list below; the 2002 case reuses it for its own search.
		int i;
		int deviceCap;
        // Runs on the worker thread that checkRecSizeList started, so every network call here
        // blocks that thread, and each view change is posted with runOnUiThread.
        final Map<String , String> result = new HashMap<>();
        String wifiJson = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3029" , 3029) ;
        ParseResult wifiResult = SendCmdParseEntity.qryWifiResult(wifiJson);

        result.put("ssid", wifiResult.getSSID());
        result.put("passphrase", wifiResult.getPASSPHRASE());

        WifiManager wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE) ;
        // This WifiInfo describes the phone's current connection, not a value reported by the
        // camera.
        final WifiInfo info = wifiManager.getConnectionInfo() ;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView_camera_info_SSID.setText(result.get("ssid").toString());
                // 显示当前连接的Wifi名称(去掉两端引号)
                textView_camera_info_SSID.setText(info.getSSID().subSequence(1, info.getSSID().length()-1));
                textView_camera_info_pwd.setText(result.get("passphrase").toString());
                // 密码以掩码显示
                textView_camera_info_pwd.setText("********");
            }
        });

        String DeviceCapForTVOut = SendCmdParseEntity.qryResultValue(SendCmdParseEntity
                .sendCommand("http://192.168.1.254/?custom=1&cmd=3022", 3022)).getValue();
        // The capability string is parsed for each test, and a non-numeric value throws into
        // checkRecSizeList's catch. For example, "17" (0x11) keeps both flags; "16" (0x10) has bit
        // 0x1 clear, so only TV format is turned off.
        if ((Integer.parseInt(DeviceCapForTVOut) & 0x1) == 0) {
            isTvFormat = false;
        }
        if ((Integer.parseInt(DeviceCapForTVOut) & 0x10) == 0) {
            isSupGsensor = false;
        }

        deviceCap = Integer.parseInt(DeviceCapForTVOut) & 0x10 ;

        // Keyed by command code. A later entry with the same code replaces an earlier one, and
        // HashMap order is unspecified, so each case below must stand on its own.
        Map<String,String> statusByCmd = new HashMap<>();
		String statusJson = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3014" , 3014) ;
		List<ParseResult> deviceStatusList = SendCmdParseEntity.qryDeviceStatusListResult(statusJson);

        for (i = 0; i < deviceStatusList.size(); i++) {
            ParseResult res = deviceStatusList.get(i);
			statusByCmd.put(res.getCmd(), res.getStatus());
        }

        Iterator iter = statusByCmd.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            final String val = (String)entry.getValue();
            switch(key) {
                case "2012":
                    // Only the exact string "1" counts as on; any other value, including "",
                    // counts as off.
                    isAutoRecord = val.equals("1");
                    break;
                case "2011":
                    gSensor = Integer.valueOf(val);
                    break;
                case "2004":
                    isWDR = val.equals("1");
                    break;
                case "2008":
                    isTime = val.equals("1");
                    break;
                case "2007":
                    isAudio = val.equals("1");
                    break;
                case "2006":
                    isMotionDetect = val.equals("1");
                    break;
                case "2002":
                    // Searches for the reported value among the camera's size indices. If nothing
                    // matches, the label keeps its previous text.
                    i = 0 ;
                    if (movie_res_indexList != null)
                        for(i = 0; i < movie_res_indexList.size(); i++) {
                            if(val.equals(movie_res_indexList.get(i))) {
                                // A final copy is needed because the anonymous Runnable can
                                // capture only effectively final locals, and i keeps changing.
                                final int index = i;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textView_record_info_recSize.setText(movie_res_infoList.get(index));
                                    }
                                });
                                // Leaves the search loop at the first match; the break after the
                                // loop then leaves the switch.
                                break;
                            }
                        }
                    break;
                case "2003":
                    cyclicRecord = Integer.valueOf(val);
                    break;
                case "1004":
					selfTimeInt = Integer.valueOf(val);
                    break;
				case "9987":
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 拍照画质
							if(Integer.valueOf(val) < ProfileItem.list_photo_quality.size()) {
								textView_photo_quality.setText(ProfileItem.list_photo_quality.get(Integer.valueOf(val)));
							}
						}
					});
					break;
				case "9988":
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 连拍模式
							if(Integer.valueOf(val) < ProfileItem.list_continue_shot.size()) {
								textView_photo_burst.setText(ProfileItem.list_continue_shot.get(Integer.valueOf(val)));
							}
						}
					});
					break;
                case "3007":
                    powerOff = Integer.valueOf(val);
                    break;
                case "3009":
                    tvFormat = Integer.valueOf(val);
                    break;
				case "1002":
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 照片分辨率
							if(Integer.valueOf(val) < ProfileItem.list_capturesize.size()) {
								textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
							}
						}
					});
					break;
            }
        }

		try {
			Thread.sleep(500) ;
		} catch (InterruptedException e) {
			// An interrupt is only printed, and the refresh continues.
			e.printStackTrace();
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                // setChecked fires the listeners if a box changes, but they return early because
                // isInitDone is still false.
                checkBox_autoRecord.setChecked(isAutoRecord);
                CheckBox_motionDetect.setChecked(isMotionDetect);
                CheckBox_audio.setChecked(isAudio);
                CheckBox_time.setChecked(isTime);
                CheckBox_WDR.setChecked(isWDR);

                // A value at or past the end of the list leaves the label unchanged. For example,
                // 3 with a three-entry list (positions 0 to 2) shows nothing new.
                if(cyclicRecord < ProfileItem.list_cyclic_rec.size()) {
                    textView_record_info_cyclicRecord.setText(ProfileItem.list_cyclic_rec.get(cyclicRecord));
                }

                if(selfTimeInt < ProfileItem.list_self_time.size()) {
					self_timer.setText(ProfileItem.list_self_time.get(selfTimeInt)) ;
                }

                if(powerOff < ProfileItem.list_auto_power_off.size()) {
                    textView_adv_setting_auto_shotdown.setText(ProfileItem.list_auto_power_off.get(powerOff));
                }

                // An unsupported capability takes priority over any stored sensitivity value.
                if(!isSupGsensor) {
                    textView_adv_setting_Gsensor.setText(Util.getString(mContext, R.string.not_support));
                }else if(gSensor < ProfileItem.list_movie_gsensor_sens.size()) {
                    textView_adv_setting_Gsensor.setText(ProfileItem.list_movie_gsensor_sens.get(gSensor));
                }

                if(!isTvFormat) {
                    textView_adv_setting_TVformat.setText(Util.getString(mContext, R.string.not_support));
                }else if(tvFormat < ProfileItem.list_tvformat.size()) {
                    textView_adv_setting_TVformat.setText(ProfileItem.list_tvformat.get(tvFormat));
                }
			}
		});


		//SD卡信息
        final String cardState = SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3024" , 3024)).getValue() ;
		runOnUiThread(new Runnable() {
			 @Override
			public void run() {
				TextView textView_card_info_state = (TextView) findViewById(R.id.textView_card_info_state);
				// Only the listed strings change the label; any other value leaves the previous
				// text.
				switch (cardState) {
					case "0":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_removed));
						break;
					case "1":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_inserted));
						break;
					case "2":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_locked));
						break;
					case "3024":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_diskerror));
						break;
					case "3025":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_unknownformat));
						break;
					case "3026":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_unformatted));
						break;
					case "3027":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_notinit));
						break;
					case "3028":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_initOK));
						break;
					case "3029":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_numFull));
						break;
				}
			}
		});

        String freeSpace = SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3017" , 3017)).getValue() ;
        // freeSpace is divided by 1024 three times, and the largest unit with a value of at least
        // 1 is shown with up to two decimals. For example, 3221225472 shows "3 GB". 1536000 gives 1500
        // KB and 1.4648 MB, so it shows "1.46 MB".
        final Double space_in_kb = Double.parseDouble(freeSpace) / 1024;
		Double space_in_mb = space_in_kb / 1024;
		Double space_in_gb = space_in_mb / 1024;
		
		String final_value;
		
		if (space_in_gb < 1) {
			if (space_in_mb < 1) {
				final_value = new DecimalFormat("#.##").format(space_in_kb) + " KB";
			}else {
				final_value = new DecimalFormat("#.##").format(space_in_mb) + " MB";
			}
		} else {
			final_value = new DecimalFormat("#.##").format(space_in_gb) + " GB";
		}
		
		final String  final_value_before_run_on_ui_thread = final_value;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView textView_card_info_space = (TextView) findViewById(R.id.textView_card_info_space);
				textView_card_info_space.setText(final_value_before_run_on_ui_thread);
			}
		});
		
		String systemVersion = SendCmdParseEntity.qryResultString(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3012" , 3012)).getString();
		final String system_version_before_run_on_ui_thread = systemVersion;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView textView_system_version = (TextView) findViewById(R.id.textView_system_version);
				textView_system_version.setText(system_version_before_run_on_ui_thread);
				setLoading(false);
				// This is set last, after every read above has returned and after the check boxes
				// were set on this thread, so the check box listeners stay inactive for the whole
				// refresh.
				isInitDone = true;
			}
		});
	}


    /**
     * Fetches the camera's movie-size list on a worker thread and rebuilds the two parallel lists
     * used by the resolution dialog. It then runs setDeviceStatus on the same thread.
     */
    private void checkRecSizeList()
    {
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				// Any exception here is printed, including a non-numeric value parsed inside
				// setDeviceStatus, and closes the loading dialog. The remaining reads are skipped
				// and isInitDone stays false, so the check boxes stay inert.
				try {
					String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3030" , 3030);
					List<ParseRecSizeResult> p = SendCmdParseEntity.qryRecSizeListResult(json);
					// Cleared so that each resume rebuilds the lists from scratch instead of
					// appending duplicates.
					movie_res_indexList.clear() ;
					movie_res_infoList.clear() ;

					for (int i = 0; i < p.size(); i++) {
						ParseRecSizeResult item = p.get(i);

                        // The index is added first. Each branch below then adds the matching
                        // label, or removes this index, so both lists end every loop pass with the
                        // same length.
                        movie_res_indexList.add(item.getIndex()) ;

                        String name = item.getName() ;
                        // Names containing '@' are shown as reported, except three names that are
                        // excluded along with their index.
                        if(name.contains("@")) {
                            if(name.equals("4K@24FPS") || name.equals("720P@120FPS") ||
                                    name.equals("VGA@240FPS") ) {
								movie_res_indexList.remove(movie_res_indexList.size()-1);
                            }else {
                                movie_res_infoList.add(name) ;
                            }
                        }else if(!name.equals("")){
							if(name.equals("2880x2160P24")) {
								name="4K 24fps";
							}else if(name.equals("2560x1440P30")) {
								name="2K 30fps";
							}else if(name.equals("848x480P30")) {
								name="WVGA P30";
							}else if(name.equals("640x480P240")) {
								name="VGA P240";
							}else if(name.equals("640x480P30")) {
								name="VGA P30";
							}else if(name.equals("320x240P30")) {
								name="QVGA P30";
							}else {
								// For an unlisted name, the text after the first 'x' is kept,
								// every 'P' becomes "P ", and "fps" is appended. For example,
								// "1920x1080P30" becomes "1080P 30fps". With no 'x', indexOf
								// returns -1, so the whole name is kept.
								name = name.substring(name.indexOf("x") + 1);
								name = name.replace("P","P ");
								name = name + "fps";
							}
                            movie_res_infoList.add(name);
                        } else {
                            // When the name is empty, the entry's size string becomes the label.
                            name = item.getSize() ;
                            movie_res_infoList.add(name) ;
                        }
					}
					// Called only after both lists are filled, so the 2002 status case can match
					// against them on this same thread.
					setDeviceStatus();
				} catch (Exception e) {
					e.printStackTrace();
					setLoading(false);
				}
			}
		});


    }
	
	/**
	 * Read and written only inside setLoading's UI-thread runnable, so it needs no further
	 * locking.
	 */
	private boolean isLoading = false;

	/**
	 * @param isOpen 是否打开Loading
	 */
	private void setLoading(final boolean isOpen) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isOpen) {
					if(!isLoading) {
						// This four-argument ProgressDialog.show makes an indeterminate dialog
						// that the user cannot cancel, so the screen stays blocked until
						// setLoading(false) runs.
						pausedialog = ProgressDialog.show(MenuActivity.this, Util.getString(mContext, R.string.processing), Util.getString(mContext, R.string.please_wait) , true);
						isLoading = true;
					}
				}else {
					isLoading = false;
					pausedialog.dismiss();
				}
			}
		});
				
	}

	private void setClickable(boolean isClickable) {
		textView_camera_info_SSID.setClickable(isClickable);
		textView_camera_info_pwd.setClickable(isClickable);
		textView_record_info_recSize.setClickable(isClickable);
		textView_adv_setting_auto_shotdown.setClickable(isClickable);
		textView_record_info_cyclicRecord.setClickable(isClickable);
        self_timer.setClickable(isClickable);
		textView_adv_setting_Gsensor.setClickable(isClickable);
		textView_adv_setting_TVformat.setClickable(isClickable);
		textView_photo_info_photoSize.setClickable(isClickable);
		textView_card_format.setClickable(isClickable);
		checkBox_autoRecord.setClickable(isClickable);
		CheckBox_motionDetect.setClickable(isClickable);
		CheckBox_audio.setClickable(isClickable);
		CheckBox_time.setClickable(isClickable);
		CheckBox_WDR.setClickable(isClickable);
	}
}
