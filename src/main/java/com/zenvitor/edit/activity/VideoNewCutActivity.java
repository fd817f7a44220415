/*
 * Plays a local video from the intent's "path" extra above a horizontal strip of thumbnails, which
 * ffmpeg extracts on a worker thread and the main-thread handler adds one at a time. The user
 * drags a fixed-width selection window over the strip and taps trim to drop numbered markers; each
 * marker stores a start and end time, found by multiplying its pixel offset by msPerPixel. rlList,
 * reList, lmList and timeList are kept index-aligned: trim appends to all four, back removes the
 * last entry of each. Load starts a cutting thread and a progress thread; the cutting thread runs
 * ffmpeg to cut, remux and concatenate the segments into savePath, then clears isDealTrim, and the
 * progress thread posts code 222 to open the player on the result. onCreate must run findViews,
 * then initGetData, then widgetListener, because each step reads state the previous one set.
 */
package com.zenvitor.edit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dawnwin.brica.R;
import com.zenvitor.edit.model.Bean;
import com.zenvitor.videoplay.MediaControllerCustom;
import com.zenvitor.videoplay.Utils;
import com.zenvitor.videoplay.VideoPlayerBaseActivity;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.welrira.CameraApplication;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Player fields and listeners are declared near the end of the class, but findViews and the error
 * handler use them.
 */
public class VideoNewCutActivity extends VideoPlayerBaseActivity {

    /**
     * The static fields inputFile, savePath and filaName are shared by every instance of the
     * activity, so opening another instance replaces these values.
     */
    private static String inputFile = "";
    private static String savePath = "";
    private static String filaName;
    private ImageView edit_back, edit_load, imageView, img_left, img_right, img_bg, edit_trim;
    private TextView txt_time, edit_load_text, result_hint, resulView;
    private RelativeLayout relative1;
    private RelativeLayout relative;
    private MyRecyclerView recyclerView;
    private VideoNewCutAdapter adapter;
    private ArrayList<Bitmap> list;
    private int width;
    private ProgressBar uploadbar;
    private ArrayList<String> tempList;
    /**
     * MAX_TIME is the span of video, in ms, that one screen width of the strip stands for;
     * timeDivid10 overwrites it according to file_duration.
     */
    public static int MAX_TIME = 10000;//总时长
    /**
     * Found in init as MAX_TIME / width; for example, 30000 ms over a 1080 px screen gives about
     * 27.78 ms per pixel.
     */
    private float msPerPixel = 0;
    private float DownX;
    private RelativeLayout.LayoutParams layoutParams_progress;
    private RelativeLayout.LayoutParams layoutParams_left;
    private int width_progress = 0;
    private int Margin_progress = 0;
    private int width_left = 0;

    private static long file_duration;//正在编辑视频的总长度

    /**
     * Read by the thumbnail thread before each ffmpeg run and set by load and onDestroy, so either
     * one ends the extraction at the next step.
     */
    private boolean stopThumbnails = false;
    /**
     * The selection window is width / timeDivid pixels wide.
     */
    private int timeDivid = 3;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private int right_margin = 0;
    private int img_widthAll = 0;
    private VideoNewCutActivity mContext;
    private int last_length = 0;
    /**
     * left_lenth is the width of the img_left spacer, the selection's on-screen offset; adding
     * Scroll_lenth gives its pixel position within the whole strip.
     */
    private int left_lenth = 0;
    private int Scroll_lenth = 0;
    /**
     * data holds one Bean per cut segment, in marker order, for the concatenation step.
     */
    List<Bean> data = new ArrayList<>();
    /**
     * Parallel lists, one entry per marker: the marker view, its strip position for redrawing (-1
     * until the first scroll), its start and end ms as a single-entry map, and its strip start
     * pixel for the overlap check.
     */
    List<RelativeLayout> rlList = new ArrayList<>();
    List<Integer> lmList = new ArrayList<>();
    List<HashMap<Long, Long>> timeList = new ArrayList<>();
    List<Integer> reList = new ArrayList<>();
    RelativeLayout relativeLayout8;
    LinearLayout ll_progress;
    /**
     * The maximum number of markers; when it is reached, the selection hides and the markers
     * become tappable.
     */
    private int cut_num = 13;
    /**
     * Set once load begins; from then on trim, back and load only show a hint.
     */
    private boolean isDeal;
    /**
     * True only while all cut_num markers exist; marker taps check it before seeking.
     */
    private boolean isTrimOver;
    
    
    private ViewNewSelectBean bean;
    private int timeLimit;


    /**
     * findViews must run first because it reads the intent extras that initGetData uses;
     * widgetListener needs the adapter that findViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_new_cut);
        
        findViews();
        
        initGetData();

        widgetListener();
    }


    /**
     * Besides binding views, this wires the trim button, reads the intent extras, builds the
     * output path and configures the player.
     */
    protected void findViews() {
        mContext = this;
        sharedPreferences = this.getSharedPreferences("thieyefirstrun", 0);
        editor = sharedPreferences.edit();
        edit_back = (ImageView) findViewById(R.id.edit_back);
        edit_trim = (ImageView) findViewById(R.id.edit_trim);
        edit_load = (ImageView) findViewById(R.id.edit_load);
        edit_load_text = (TextView) findViewById(R.id.edit_load_text);
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_horizontal);
        imageView = (ImageView) findViewById(R.id.video_new_cut_imageview);
        img_bg = (ImageView) findViewById(R.id.video_new_cut_img_bg);
        img_left = (ImageView) findViewById(R.id.video_new_cut_img_left);
        img_right = (ImageView) findViewById(R.id.video_new_cut_img_right);
        relative = (RelativeLayout) findViewById(R.id.video_new_cut_relative);
        txt_time = (TextView) findViewById(R.id.video_new_cut_txt_time);
        relative1 = (RelativeLayout) findViewById(R.id.video_new_cut_relative1);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        uploadbar = (ProgressBar) findViewById(R.id.uploadbar);
        resulView = (TextView) findViewById(R.id.result);
        result_hint = (TextView) findViewById(R.id.result_hint);
        relativeLayout8 = (RelativeLayout) findViewById(R.id.relativeLayout8);
        
        // The screen width in pixels is the reference for every pixel-to-time conversion.
        width = getWindowManager().getDefaultDisplay().getWidth();


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<Bitmap>();
        // The adapter shares list, so the handler's list.add followed by notifyItemInserted is
        // what shows each thumbnail.
        adapter = new VideoNewCutAdapter(list);
        tempList = new ArrayList<String>();

        edit_trim.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                if (isDeal) {
                    Toast.makeText(VideoNewCutActivity.this, mContext.getString(R.string.edit_deal_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A marker is added only while fewer than cut_num exist.
                if (rlList.size() < cut_num) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                    // The selection's start within the whole strip: its on-screen left margin plus
                    // how far the strip has scrolled.
                    int lenth = layoutParams.leftMargin + Scroll_lenth;
                    int progress_width = width / timeDivid;
                    for (int i = 0; i < reList.size(); i++) {
                        int start = reList.get(i);
                        // Rejects a start that lies within one window width of any existing
                        // marker. With width 1080 and timeDivid 3 the window is 360 px: an
                        // existing start of 400 blocks 700, because 760 > 700 and 700 > 40, but
                        // 760 is allowed, because 760 > 760 is false.
                        if ((progress_width + start) > lenth && lenth > (start - progress_width)) {
                            Toast.makeText(VideoNewCutActivity.this, mContext.getString(R.string.edit_repeat_trim), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    final RelativeLayout rl = new RelativeLayout(VideoNewCutActivity.this);
                    // The marker copies the selection window's width and left margin, so it covers
                    // exactly the area being trimmed.
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(layoutParams.width, ViewGroup.LayoutParams.MATCH_PARENT);
                    relativeParams.leftMargin = layoutParams.leftMargin;
                    rl.setLayoutParams(relativeParams);
                    rl.setBackgroundResource(R.drawable.img_video_new_progress_bg_orange);

                    TextView tv = new TextView(VideoNewCutActivity.this);
                    RelativeLayout.LayoutParams tvp = new RelativeLayout
                            .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tvp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tv.setLayoutParams(tvp);
                    // The label is the marker's 1-based number, equal to its position in rlList.
                    tv.setText((rlList.size() + 1) + "");
                    tv.setTextColor(getResources().getColor(R.color.orange));
                    rl.addView(tv);

                    // All four lists get an entry here; the -1 in lmList is replaced with a strip
                    // position on the next scroll callback.
                    reList.add(layoutParams.leftMargin + Scroll_lenth);
                    rlList.add(rl);
                    lmList.add(-1);
                    relativeLayout8.addView(rl);

                    layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                    // Times come from the strip pixel times msPerPixel. With Scroll_lenth 0,
                    // left_lenth 360, a 360 px window and 27.78 ms per pixel, the segment runs
                    // from about 10000 to 20000 ms.
                    long time_1 = (long) ((Scroll_lenth + left_lenth) * msPerPixel);
                    long time_2 = (long) ((Scroll_lenth + left_lenth + layoutParams_progress.width) * msPerPixel);
                    HashMap<Long, Long> map = new HashMap<>();
                    // Each map holds exactly one entry, start ms to end ms, which the readers
                    // below recover by iterating it.
                    map.put(time_1, time_2);
                    timeList.add(map);

                    // The limit is reached: the selection window is hidden and each marker gets a
                    // listener that seeks to its start.
                    if (rlList.size() == cut_num) {//标志已剪切完毕
                        isTrimOver = true;
                        setTrimClickable(true);
                        relative1.setVisibility(View.GONE);
                        trimClick();
                    }
                } else {
                    Toast.makeText(VideoNewCutActivity.this, mContext.getString(R.string.edit_trim_limit), Toast.LENGTH_SHORT).show();
                }
            }
        });
        

		/* 初始化 LiveView */
        mVideoView = (PLVideoView) findViewById(R.id.VideoView);

        mLoadingView = findViewById(R.id.LoadingView);
        mVideoView.setBufferingIndicator(mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        mIsLiveStreaming = 0;
        // The "file_path" extra is used only to name the output; playback and cutting use the
        // "path" extra.
        filaName = getIntent().getStringExtra("file_path");
        inputFile = getIntent().getStringExtra("path");
        file_duration = getIntent().getLongExtra("file_duration", 0);

        // The suffixes are tried in this order and the first match is cut off; if none matches,
        // trueName keeps its initial value.
        String trueName = "";
        if (filaName.endsWith(CameraApplication.fileAddMov)) {
            int fileAddNum = filaName.indexOf(CameraApplication.fileAddMov);
            trueName = filaName.substring(0, fileAddNum);
        } else if (filaName.endsWith(CameraApplication.fileAddMP4)) {
            int fileAddNum = filaName.indexOf(CameraApplication.fileAddMP4);
            trueName = filaName.substring(0, fileAddNum);

        } else if (filaName.endsWith(".mov")) {
            int fileAddNum = filaName.indexOf(".mov");
            trueName = filaName.substring(0, fileAddNum);

        } else if (filaName.endsWith(".mp4")) {
            int fileAddNum = filaName.indexOf(".mp4");
            trueName = filaName.substring(0, fileAddNum);
        }

        // The concatenated result goes to DCIM/BPRO5 on external storage, named after the input
        // with "_out.MP4" added.
        savePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/BPRO5/" + trueName + "_out.MP4";
        // mIsLiveStreaming has already been set to 0, so the options are built for a non-live
        // source.
        setOptions(2);
        // Set some listeners
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        // Because of the "start-on-prepared" option, setting the path does not start playback;
        // initGetData calls start.
        mVideoView.setVideoPath(inputFile);
    }

    /**
     * The codec value is passed straight to the "mediacodec" option; the error listener calls this
     * again with 0 when it sees error -2003.
     */
    private void setOptions(int codec) {
        // Set some format options
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        options.setInteger("probesize", 128 * 1024);
        options.setInteger("live-streaming", mIsLiveStreaming);
        if (mIsLiveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }
        options.setInteger("mediacodec", codec);

        // whether start play automatically after prepared
        options.setInteger("start-on-prepared", 0);

        mVideoView.setAVOptions(options);
    }


    /**
     * Setting mIsActivityPaused suppresses toasts and makes a queued reconnect finish the
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mToast = null;
        mIsActivityPaused = true;
        mVideoView.pause();
    }

    /**
     * Stops playback whenever the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stop playback
        mVideoView.stopPlayback();
    }

    //取消进度条
    public void cancelBusy() {
        ll_progress.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActivityPaused = false;
    }

    /**
     * Turns tap handling on or off for every marker; back uses it to disable the markers as soon
     * as one is removed.
     */
    private void setTrimClickable(boolean clickable) {
        for (int i = 0; i < rlList.size(); i++) {
            RelativeLayout rl = rlList.get(i);
            rl.setClickable(clickable);
        }
    }

    /**
     * Each listener keeps its marker's index and reads timeList when tapped, so the seek uses the
     * start time stored at that moment.
     */
    private void trimClick() {
        for (int i = 0; i < rlList.size(); i++) {
            RelativeLayout rl = rlList.get(i);
            final int index = i;
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isTrimOver) {
                        HashMap<Long, Long> map = timeList.get(index);
                        long time_1 = 0;
                        // The map has a single entry, so after the loop time_1 holds its key, the
                        // segment start in ms.
                        Iterator<Map.Entry<Long, Long>> iter = map.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<Long, Long> entry = iter.next();
                            time_1 = entry.getKey();
                        }
                        sendVideoTo((int) time_1);
                    }
                }
            });
        }
    }


    //初始化数据
    protected void initGetData() {
        // A quarter of the file duration, in ms.
        timeLimit = (int) (file_duration / 4);
        timeDivid10();
        videoPlayer();
        mVideoView.start();

        // The duration is passed in ms; the thumbnail thread converts it to seconds.
        getBitmapsFromVideo(bean.getPath(), (int) bean.getDuration());
    }

    //适配源视频
    private void timeDivid10() {
        if (file_duration <= 120000) {
            timeDivid = 3;
            MAX_TIME = 30 * 1000;
        } else if (file_duration <= 160000) {
            timeDivid = 4;
            MAX_TIME = 40 * 1000;
        } else if (file_duration <= 200000) {
            timeDivid = 5;
            MAX_TIME = 50 * 1000;
        } else if (file_duration <= (4 * 60 * 1000)) {
            timeDivid = 6;
            MAX_TIME = 60 * 1000;
        } else {
            timeDivid = 6;
            MAX_TIME = 60 * 1000;
        }
    }

    //初始化控件
    private void videoPlayer() {
        bean = new ViewNewSelectBean();
        bean.setPath(inputFile);
        bean.setDuration(file_duration);
        recyclerView.setAdapter(adapter);
        init();
    }

    /**
     * Seconds of video per thumbnail, set by init.
     */
    private float secondsPerThumb;

    private void init() {
        Log.e("", "init MAX_TIME = " + MAX_TIME + ",timeDivid = " + timeDivid);
        msPerPixel = (float) MAX_TIME / width;// 需要的秒数 / 控件的宽度 ，这样拉动进度条时，获得的seekTo值就是相应的值了
        // Thumbnails are 60 dp wide, so a screen holds width / 60 dp of them. If 60 dp comes to
        // 180 px on a 1080 px screen, that is 6 thumbnails over 30 s, or 5 s each.
        secondsPerThumb = ((MAX_TIME / 1000.0F)) / ((float) (width) / DisplayUtil.dip2px(VideoNewCutActivity.this, 60));//  秒数/（控件的宽度/60dp）
        Log.e("", "secondsPerThumb = " + secondsPerThumb);
    }

    boolean isDealTrim;

    // 获取bitmap
    public void getBitmapsFromVideo(final String dataPath, final int lenth) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The duration rounded to tenths of a second (95000 ms gives 950), so a / 10.0 is
                // the duration in seconds.
                int a = (int) Math.round(lenth / 100.00);
                // Message 2 is sent before any thumbnail so the handler sizes the selection window
                // first.
                Message message2 = handler.obtainMessage();
                message2.what = 2;
                message2.arg1 = a;
                handler.sendMessage(message2);

                int i = 0;
                // b steps through thumbnail end times. With 5 s per thumbnail and a 95 s file, b
                // takes the values 5, 10 … 95, giving 19 thumbnails taken at i * 5 = 0 … 90 s.
                float b = secondsPerThumb;
                // One thumbnail is added per secondsPerThumb step, from the first frame at or after the step's
                // start (a step rarely starts on a frame, so one frame is asked for, not a duration).
                // stopThumbnails is checked before each ffmpeg run, so loading or onDestroy stops the loop
                // at the next step.
                while (b <= a / 10.0F) {
                    Log.e("", "---------获取视频帧图片----------");
                    if (stopThumbnails){
                    	break;
                    }
                    // Every run writes the same temp.jpg, so each frame must be decoded before the
                    // next run; the loop's sequential order ensures this.
                    String cmd = "ffmpeg -ss " + i * secondsPerThumb + " -i " + inputFile + " -y -f image2 -vframes 1 -s 100x100 " + Environment.getExternalStorageDirectory() + "/temp.jpg";
                    int res = UtilityAdapter.FFmpegRun("", cmd);
                    Log.e("", "=====res=====" + res);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Frames are scaled to 100x100 by ffmpeg, and a sample size of 2 decodes them
                    // at 50x50.
                    options.inSampleSize = 2;
                    // If the file cannot be decoded, BitmapFactory returns null, and that null is
                    // still posted and added to the list.
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp.jpg", options);

                    try {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        // The bitmap is added to the list on the main thread, with its notify.
                        message.obj = bitmap;
                        // The thumbnail index becomes the adapter position passed to
                        // notifyItemInserted.
                        message.arg1 = i;
                        handler.sendMessage(message);
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    b += secondsPerThumb;
                }
            }
        }).start();
    }

	/**
	 * A Handler built without a Looper binds to the thread creating it; this field is initialised
	 * with the activity on the main thread, so the view updates below run there.
	 */
	public Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            Intent intent;
            String path;
            switch (what) {
                // The progress thread sends 22 about every 500 ms with the accumulated ffmpeg
                // progress.
                case 22:
                    int size = msg.getData().getInt("size");
                    uploadbar.setProgress(size);
                    // The percentage is progress over max. For example, 45000 of 93000 shows 48%.
                    float res = (float) uploadbar.getProgress() / uploadbar.getMax();
                    int pro = (int) (res * 100);
                    resulView.setText(pro + "%");
                    break;
                case 1122:
                    String str = msg.getData().getString("hint");
                    result_hint.setText(str);
                    resulView.setText("");
                    break;
                // Sent once the cutting thread clears isDealTrim; finishing the activity runs
                // onDestroy, which deletes the temporary segment files.
                case 222:
                    path = (String) msg.obj;
                    uploadbar.setProgress(dealLenMax);
                    resulView.setText("100%");
                    intent = new Intent(VideoNewCutActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                    finish();
                    break;
                case 1234:
                    relative1.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Codes 1 and 2 fall through the switch's default branch and are handled here.
            if (msg.what == 1) {
                list.add((Bitmap) msg.obj);
                adapter.notifyItemInserted(msg.arg1);
            } else if (msg.what == 2) {
                img_widthAll = (int) (msg.arg1 * 100 / msPerPixel);
                last_length = (int) (1000 / msPerPixel);

                if (timeDivid > 0) {
                    img_widthAll = width;
                    layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                    // The selection window is one timeDivid-th of the screen, for example 1080 / 3
                    // = 360 px, which is 10 s of video.
                    layoutParams_progress.width = (width / timeDivid);
                    relative1.setLayoutParams(layoutParams_progress);

                    // Shows the seconds each window covers: 10 for every scale timeDivid10
                    // chooses.
                    txt_time.setText(((MAX_TIME / timeDivid) / 1000) + mContext.getString(R.string.edit_each));
                }
            }
        }
    };


    protected void widgetListener() {
        adapter.setOnClickListener(new VideoNewCutAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The right edge of the tapped thumbnail in strip pixels; with 180 px items,
                // position 2 gives 540 px, about 15000 ms at 27.78 ms per pixel.
                int lenth = (position + 1) * view.getWidth();
                sendVideo(lenth);
            }
        });

        // Back first undoes the newest marker and leaves the activity only when no markers remain.
        edit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeal) {
                    Toast.makeText(VideoNewCutActivity.this, mContext.getString(R.string.edit_deal_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (timeList.size() > 0) {
                    // After any removal the marker count is below cut_num, so the selection window
                    // returns and marker taps are disabled.
                    isTrimOver = false;
                    setTrimClickable(false);
                    relative1.setVisibility(View.VISIBLE);
                    // Removing the same index from every list keeps the four lists aligned.
                    int index = timeList.size() - 1;
                    relativeLayout8.removeView(rlList.get(index));
                    rlList.remove(index);
                    reList.remove(index);
                    lmList.remove(index);
                    timeList.remove(index);
                } else {
                    finish();
                }
            }
        });

        edit_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeal) {
                    Toast.makeText(VideoNewCutActivity.this, mContext.getString(R.string.edit_deal_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Thumbnail extraction stops before the empty check, so it stops even when the
                // toast is shown instead of processing.
                stopThumbnails = true;
                if (timeList.size() < 1) {
                    Toast.makeText(VideoNewCutActivity.this, mContext.getString(R.string.edit_no_trim), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    isDeal = true;
                }
                // The strip and label are hidden and the progress panel is shown for the rest of
                // the processing.
                relativeLayout8.setVisibility(View.GONE);
                txt_time.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
                resulView.setText("");

                dealVideo();
            }
        });
        
        // A tap on the preview toggles play and pause; on play, runnable pauses again after the
        // selection's duration plus 500 ms, for example 360 px × 27.78 ≈ 10000 ms, then 10500 ms.
        relative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DownX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                            mVideoView.setVisibility(View.VISIBLE);
                        }
                        if (mVideoView.isPlaying()) {
                            img_bg.setVisibility(View.VISIBLE);
                            mVideoView.pause();
                            // Removing the pending pause stops an earlier timer from pausing a
                            // later playback.
                            handler.removeCallbacks(runnable);
                        } else {
                            img_bg.setVisibility(View.GONE);
                            mVideoView.start();
                            if(bean != null){
                            	layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                                handler.postDelayed(runnable, (long) (layoutParams_progress.width * msPerPixel) + 500);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        
        // DOWN records the starting margin, window width and spacer width; MOVE shifts them by the
        // raw-x distance from DOWN; UP seeks to the new start.
        relative1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DownX = event.getRawX();
                        layoutParams_progress = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
                        layoutParams_left = (RelativeLayout.LayoutParams) img_left.getLayoutParams();
                        width_progress = layoutParams_progress.width;
                        Margin_progress = layoutParams_progress.leftMargin;
                        width_left = layoutParams_left.width;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // When the window's right edge is past the screen width, only leftward
                        // drags are applied.
                        if (width_progress + left_lenth > width) {
                            if (event.getRawX() <= DownX) {//负数：向左滑动
                                LeftMoveLayout(event.getRawX() - DownX, event.getRawX());
                            }
                        } else {
                            LeftMoveLayout(event.getRawX() - DownX, event.getRawX());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        sendVideo();
                        // Clearing these makes LeftMoveLayout ignore moves until the next DOWN
                        // sets them again.
                        layoutParams_progress = null;
                        layoutParams_left = null;
                        break;
                }
                return true;
            }
        });

        recyclerView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onChange(View view, int position) {
                // Scroll distance is the first visible item's index times item width minus its
                // left offset. With 180 px items, position 3 and left -40, that is 580 px;
                // negative values are clamped to 0.
                Scroll_lenth = (position) * view.getWidth() - view.getLeft();//目前到底滑动了多少距离
                if (Scroll_lenth <= 0) {
                    Scroll_lenth = 0;
                }
                for (int i = 0; i < rlList.size(); i++) {
                    RelativeLayout rl = rlList.get(i);
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                    RelativeLayout.LayoutParams rp_r = new RelativeLayout.LayoutParams(rp.width, ViewGroup.LayoutParams.MATCH_PARENT);
                    // On the first scroll after a marker is added, its screen margin plus the
                    // current scroll is stored as its strip position. Afterwards the screen margin
                    // is recomputed from that position, so markers move with the strip.
                    if (lmList.get(i) == -1) {
                        lmList.set(i, rp.leftMargin + Scroll_lenth);
                    }
                    rp_r.leftMargin = lmList.get(i) - Scroll_lenth;
                    rl.setLayoutParams(rp_r);
                    rl.setBackgroundResource(R.drawable.img_video_new_progress_bg_orange);
                }
            }

            @Override
            public void onChangeState(int state) {
                // When the strip reports state 0, the video seeks to the selection's current
                // start.
                if (state == 0) {
                    sendVideo();
                }
            }
        });
    }

    /**
     * Shared between the progress thread and the handler: the progress bar maximum, the
     * accumulated progress, and the base saved when an ffmpeg run restarts its count.
     */
    int dealLenMax, dealIindex, tempIndex;


    /**
     * Runs two threads at once: one polls ffmpeg progress, the other cuts and joins the segments.
     * They coordinate only through isDealTrim.
     */
    private void dealVideo() {
        dealIindex = 0;
        dealLenMax = 0;
        result_hint.setText(mContext.getString(R.string.edit_dealing));
        resulView.setText(mContext.getString(R.string.edit_wait));
        uploadbar.setProgress(dealIindex);

        isDealTrim = true;
        long totalTime = 0;
        // Sums the segment lengths in ms to size the progress bar.
        for (int i = 0; i < timeList.size(); i++) {
            HashMap<Long, Long> map = timeList.get(i);
            long time_1 = 0;
            long time_2 = 0;
            Iterator<Map.Entry<Long, Long>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, Long> entry = iter.next();
                time_1 = entry.getKey();
                time_2 = entry.getValue();
            }
            long lenth = time_2 - time_1;
            totalTime += lenth;
        }
        // Three units per ms of footage plus 3000. For example, three 10000 ms segments give
        // 93000.
        dealLenMax = (int) (totalTime * 3) + 3 * 1000;
        uploadbar.setMax(dealLenMax);
        Log.e("", "=====dealLenMax=====" + dealLenMax);
        // 进度更新线程
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A reading of 0 means a new ffmpeg run has begun, so the total so far becomes the
                // base. If the first run reached 20000, a following reading of 5000 shows 25000.
                while (isDealTrim) {
                    int speed = UtilityAdapter.FFmpegVideoGetTransTime(0);
                    if (speed == 0) {
                        tempIndex = dealIindex;
                    }
                    dealIindex = tempIndex + speed;
                    Message msg = new Message();
                    msg.what = 22;
                    msg.getData().putInt("size", dealIindex);
                    handler.sendMessage(msg);
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("", "=====dealIindex=====" + dealIindex);
                }
                // Only this thread posts 222, and only after the cutting thread has cleared
                // isDealTrim, so navigation waits for the final ffmpeg run.
                Message msg = handler.obtainMessage();
                msg.what = 222;
                msg.obj = savePath;
                handler.sendMessage(msg);
            }
        }.start();

        //视频剪切
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each marker, in order, is cut from the source with stream copy between its start
                // and end, converted from ms to seconds (10000 becomes 10.0).
                for (int i = 0; i < timeList.size(); i++) {
                    String str_msg = mContext.getString(R.string.edit_trim_head) + (i + 1) + mContext.getString(R.string.edit_trim_tail);
                    Message msg = handler.obtainMessage();
                    msg.what = 1122;
                    msg.getData().putString("hint", str_msg);
                    handler.sendMessage(msg);

                    HashMap<Long, Long> map = timeList.get(i);
                    long time_1 = 0;
                    long time_2 = 0;
                    Iterator<Map.Entry<Long, Long>> iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Long, Long> entry = iter.next();
                        time_1 = entry.getKey();
                        time_2 = entry.getValue();
                    }
                    long stamp = System.currentTimeMillis();
                    // Each cut is named by the current time in ms and added to tempList so
                    // onDestroy deletes it.
                    String cutPath = CameraApplication.Vpath + "/" + stamp + CameraApplication.fileAddMP4;

                    tempList.add(cutPath);
                    String cutCmd = "ffmpeg -i " + bean.getPath() + " -vcodec copy -acodec copy -ss " + (time_1 / 1000.0) + " -to " + (time_2 / 1000.0) + " " + cutPath;

                    // The return code is only logged; the Bean is recorded either way.
                    int res = UtilityAdapter.FFmpegRun("", cutCmd);
                    Log.e("", "=====res=====" + res);

                    // The segment number is one more than the count already recorded.
                    Bean segment = new Bean("" + (data.size() + 1), cutPath, time_2 - time_1);
                    data.add(segment);
                }

                // 拼接
                String str_msg = mContext.getString(R.string.edit_appending);
                Message msg = handler.obtainMessage();
                msg.what = 1122;
                msg.getData().putString("hint", str_msg);
                handler.sendMessage(msg);

                String appendStr = "";
                // Each segment is remuxed to MPEG-TS with the Annex B bitstream filter, the form
                // the concat protocol below joins.
                for (int i = 0; i < data.size(); i++) {
                    // The .ts names depend only on the index, so each run overwrites (-y) the same names.
                    String tempNewPath = CameraApplication.Vpath + "/" + i + ".ts";
                    Bean segment = data.get(i);
                    // ffmpeg -i a.mp4 -vcodec copy -acodec copy -vbsf h264_mp4toannexb out.ts
                    String remuxCmd = "ffmpeg -y -i " + segment.path + " -vcodec copy -acodec copy -vbsf h264_mp4toannexb " + tempNewPath;
                    int res = UtilityAdapter.FFmpegRun("", remuxCmd);
                    Log.e("", "=====res=====" + res);
                    appendStr = appendStr + tempNewPath + "|";
                    tempList.add(tempNewPath); // 合并之前的临时视频
                }
                // Drops the trailing "|". data holds one entry per marker, and load requires at
                // least one marker.
                appendStr = appendStr.substring(0, appendStr.length() - 1);
                Log.e("", "=====appendStr=====" + appendStr);
                // ffmpeg -i "concat:L.ts|A.ts|M.ts|T.ts" -absf aac_adtstoasc -acodec copy -vcodec copy out.mp4
                String cmd = "ffmpeg -y -i \"concat:" + appendStr + "\" -acodec copy -vcodec copy -absf aac_adtstoasc " + savePath;
                int res = UtilityAdapter.FFmpegRun("", cmd);
                Log.e("", "=====res=====" + res);
                // Clearing this ends the progress thread's loop, which then posts 222.
                isDealTrim = false;
            }
        }.start();
    }


    /**
     * Posted by the preview tap to stop playback at the end of the selection's duration.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!img_bg.isShown()) {
                img_bg.setVisibility(View.VISIBLE);
            }
            mVideoView.pause();
        }
    };


    /**
     * Both values move by the same delta from their DOWN values, so the spacer width keeps
     * tracking the window's margin. A move that would leave the margin at or below 0 is ignored,
     * so the window stays where the last accepted move put it.
     */
    private void LeftMoveLayout(float MoveX, float X) {
        if (layoutParams_progress != null && layoutParams_left != null) {
            if ((Margin_progress + (int) MoveX) > 0) {
                layoutParams_progress.leftMargin = Margin_progress + (int) MoveX;
                layoutParams_left.width = width_left + (int) MoveX;
                img_left.setLayoutParams(layoutParams_left);
                left_lenth = layoutParams_left.width;
            }
        }
    }

    //位置与进度条长度无关
    private void sendVideo() {
        mVideoView.pause();
        if (!img_bg.isShown()) {
            img_bg.setVisibility(View.VISIBLE);
        }
        // Cancels any pending pause from the preview tap, since playback is paused here anyway.
        handler.removeCallbacks(runnable);
        int lenth = Scroll_lenth + left_lenth;
        int a = (int) (lenth * msPerPixel);
        mVideoView.seekTo(a);
    }

    /**
     * Converts a strip pixel position to ms with msPerPixel and seeks there.
     */
    private void sendVideo(int lenth) {
        mVideoView.pause();
        if (!img_bg.isShown()) {
            img_bg.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(runnable);
        int a = (int) (lenth * msPerPixel);
        mVideoView.seekTo(a);
    }

    /**
     * The argument is already in ms, so no conversion is made.
     */
    private void sendVideoTo(int a) {
        mVideoView.pause();
        if (!img_bg.isShown()) {
            img_bg.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(runnable);
        mVideoView.seekTo(a);
    }


    /**
     * 按比例缩小图片，长边约120像素
     */
    private Bitmap comp(Bitmap image) {

        // After a bounds-only decode, the sample size is the longer side divided by 120. For
        // example, 1920x1080 gives 16, about 120x67 px. A square image matches neither branch and
        // keeps a sample size of 1. On any exception the input bitmap is returned unchanged.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // JPEG output over 1024 KB is re-encoded at quality 50 before it is decoded again.
            if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）
                // 时溢出
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中

            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos
                    .toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 120f;// 这里设置高度为120f
            float ww = 120f;// 这里设置宽度为120f
            //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;

            if (w > h && w > ww) {
                //如果宽度大的话根据宽度固定大小缩放
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {
                //如果高度高的话根据高度固定大小缩放
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;//设置缩放比例
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

            //重新读入图片，注意此时把options.inJustDecodeBounds 设回false了
            isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * The same flag stops the thumbnail thread, and temporary files are deleted when the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopThumbnails = true;
        mVideoView.stopPlayback();
        deleteFile();
        finish();
    }

    /**
     * 清空缩略图并删除临时文件
     */
    private void deleteFile() {
        list.clear();
        for (int i = 0; i < tempList.size(); i++) {
            File file = new File(tempList.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }


    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    public static final int MIN_TIME = 1000;
    private int mDisplayAspectRatio = 1;
    private Toast mToast = null;
    private boolean mIsActivityPaused = true;
    private PLVideoView mVideoView;
    private View mLoadingView;
    private MediaControllerCustom mMediaController;
    private int mIsLiveStreaming = 1;


    /**
     * Cycles the aspect ratio mode through 0 to 4 and shows the name of the one now in use.
     */
    public void onClickSwitchScreen(View v) {
        mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
        mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
        switch (mVideoView.getDisplayAspectRatio()) {
            case 0:
                showToastTips("Origin mode");
                break;
            case 1:
                showToastTips("Fit parent !");
                break;
            case 2:
                showToastTips("Paved parent !");
                break;
            case 3:
                showToastTips("16 : 9 !");
                break;
            case 4:
                showToastTips("4 : 3 !");
                break;
            default:
                break;
        }
    }

    /**
     * No toast is shown while paused; an earlier toast is cancelled so only the newest stays on
     * screen.
     */
    private void showToastTips(final String tips) {
        if (mIsActivityPaused) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mContext, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Clearing mHandler's queue first leaves only one reconnect message pending, delivered 500 ms
     * later.
     */
    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }


    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            Log.d("", "onInfo: " + what + ", " + extra);
            return false;
        }
    };

    /**
     * Errors marked for reconnect queue a retry; every other code, including -1, which shows no
     * toast, finishes the activity. Code -2003 rebuilds the options with codec 0 before
     * reconnecting.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            boolean isNeedReconnect = false;
            Log.e("", "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -2:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -2003:
                    setOptions(0);
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                finish();
            }
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int precent) {
            Log.d("", "onBufferingUpdate: " + precent);
        }
    };

    private PLMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
            Log.d("", "onSeekComplete !");
        }
    };

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height, int sar, int den) {
            Log.d("", "onVideoSizeChanged: width = " + width + ", height = " + height + ", sar = " + sar + ", den = " + den);
        }
    };

    /**
     * Bound to the main looper. A reconnect goes ahead only while the activity is not paused and
     * Utils.isLiveStreamingAvailable() is true, otherwise the activity finishes. Without a
     * network, another attempt is queued 500 ms later.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                if (!mIsActivityPaused && Utils.isLiveStreamingAvailable()) {
                    if (!Utils.isNetworkAvailable(mContext)) {
                        sendReconnectMessage();
                        return;
                    }
                    // Setting the path again and starting restarts playback of the same input
                    // file.
                    mVideoView.setVideoPath(inputFile);
                    mVideoView.start();
                } else {
                    finish();
                }
            }
        }
    };


}
