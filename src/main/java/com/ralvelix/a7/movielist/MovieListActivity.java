/*
 * Shows the photos and videos stored on a camera in a grid and lets the user open, select,
 * download or delete them, with all file data coming from camera command replies. Listing runs in
 * two phases: the first AMBA_LS reply on getFileHead() fills directortyList, then handler message
 * 1282 requests each directory in turn and every file reply merges its entries into listAll before
 * posting 1282 again. After the last directory, listAll is split by the "MP4" suffix into
 * listPhoto and listVideo and rebuilt photos-first, and a thumbnail task starts. Selection state
 * (listSelect, pbMode, selectAllChoose, isPhoto) is shared by the click listeners, the delete flow
 * and the lifecycle methods.
 */
package com.ralvelix.a7.movielist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelix.lib.lib.AmbaCommand;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.filedownload.FileDownLoadActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;
import com.zenvitor.view.PhotoVideoView;
import com.ly.lib.common.WriteLogToDevice;
import com.welrira.CameraApplication;
import com.welrira.entity.FileEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the callback to the AmbaCommandHelper built in initSetup; the listing and delete
 * replies handled in onReceiveMessage are the replies to that helper's requests.
 */
public class MovieListActivity extends BaseActivity implements CameraMessageCallback {

    private TextView totalNumText;
    private ImageView downPhotoBtn, deletePhotoBtn,  editToggle;

    /**
     * Three-state select cycle driven by editToggle clicks: 0 means not selecting, 1 means
     * selecting with check marks shown, 2 means the whole current tab is selected; each click
     * moves 0 to 1, 1 to 2 and 2 back to 0.
     */
    int selectAllChoose = 0;
    /**
     * Directory names from the first listing reply; each one is appended to getFileDirectory() to
     * build the path that is listed next.
     */
    public List<String> directortyList = new ArrayList<>();
    int len = 0;
    private NetState receiver;

    private MovieListActivity mContext;
    private MovieListAdapter adapter;

    private List<FileEntity> listAll;
    private List<FileEntity> listPhoto;
    private List<FileEntity> listVideo;
    /**
     * Static, so its value carries over between instances; in MODE_OPERATION an item click toggles
     * its selection instead of opening the file.
     */
    public static int pbMode = 1; // 1==playback mode, 2==operation mode
    public static final int MODE_PLAYBACK = 1;
    public static final int MODE_OPERATION = 2;
    /**
     * Holds the same FileEntity objects taken from listPhoto or listVideo, which is what the
     * remove and removeAll calls on those lists match against.
     */
    private List<FileEntity> listSelect;
    private GridView photoWall;
    private PhotoVideoView pv;
    private AmbaCommandHelper mCommandHelper;
    private Resources res;
    private String currentDirectory;
    private ThumbDownloadTask thumbTask;
    /**
     * True while the user is selecting; message 1025 then skips advancing firstPosition.
     */
    private boolean isCancle;

    /**
     * Index into directortyList of the directory whose listing is pending; a value of 0 also tells
     * the file-listing reply to clear listAll first.
     */
    private int currentIndex = 0;
    /**
     * Which tab is shown; it picks listPhoto or listVideo for item positions, the selection count
     * and select-all.
     */
    private boolean isPhoto = true;

    private boolean isAdapter;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list1);
        CameraApplication.getInstance().addActivity(this);

        initialize();
    }

    /**
     * The lists must exist before initSetup runs, because initSetup hands listPhoto and listSelect
     * to the adapter and sends the first listing request.
     */
    private void initialize() {
        mContext = this;
        res = this.getResources();
        listAll = new ArrayList<>();
        listPhoto = new ArrayList<>();
        listVideo = new ArrayList<>();
        listSelect = new ArrayList<>();
        showLoadingUtil();
        initView();
        initSetup();
        initializeImageLoader();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1281:
                    hideLoadingUtil();
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.deleted));
                    // Runs before listAll.removeAll because cancelMarkView looks up each selected
                    // entry's position in listAll.
                    cancelMarkView();
                    // listPhoto and listVideo already lost these entries one reply at a time in
                    // onReceiveMessage; listAll catches up here, before listSelect is cleared.
                    listAll.removeAll(listSelect);
                    listSelect.clear();
                    editToggle.setImageResource(R.drawable.select_all);
                    // pbMode stays MODE_OPERATION, so the next editToggle press moves on to
                    // select-all.
                    selectAllChoose = 1;
                    totalNumText.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                    if (thumbTask != null) {
                        thumbTask.cancle();
                        thumbTask = null;
                    }
                    // Thumbnails restart over the shortened listAll, so the task never works on
                    // deleted entries.
                    thumbTask = newThumbTask(listAll);
                    break;
                case 1282:
                    // isFirst marks the 1282 posted after the directory-list reply; clearing it
                    // here makes every later listing reply be read as a file listing.
                    if (isFirst) {
                        isFirst = false;
                        if (directortyList.size() == 0) {
                            ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_files));
                        }

                        if (directortyList.size() > 0) {
                            currentDirectory = getFileDirectory() + directortyList.get(currentIndex);
                            mCommandHelper.sendListingWithOptions(currentDirectory);
                        } else {
                            hideLoadingUtil();
                        }
                    } else {
                        // Example: with three directory names, the first 1282 requests index 0 and
                        // the file replies move it to 1, then 2, then 3, which equals the size and
                        // ends the loop.
                        currentIndex++;
                        if (currentIndex < directortyList.size()) {
                            currentDirectory = getFileDirectory() + directortyList.get(currentIndex);
                            mCommandHelper.sendListingWithOptions(currentDirectory);
                        } else {
                            // 刷新，重新排列图片和视频的顺序列表
                            listPhoto.clear();
                            // Splitting keeps the newest-first order inside each group; for
                            // example, [v1, p1, v2, p2] gives photos [p1, p2], videos [v1, v2] and
                            // listAll [p1, p2, v1, v2].
                            listVideo.clear();
                            for (int i = 0; i < listAll.size(); i++) {
                                FileEntity entity = listAll.get(i);
                                if (entity.getPath().endsWith("MP4")) {
                                    listVideo.add(entity);
                                } else {
                                    listPhoto.add(entity);
                                }
                            }
                            listAll.clear();
                            listAll.addAll(listPhoto);
                            listAll.addAll(listVideo);
                            hideLoadingUtil();
                            adapter.notifyDataSetChanged();
                            if (thumbTask != null) {
                                thumbTask.cancle();
                                thumbTask = null;
                            }
                            thumbTask = newThumbTask(listAll);
                        }
                    }
                    break;
                case 55555:
                    adapter.notifyDataSetChanged();
                    break;
                // After a redraw, firstPosition moves past consecutive entries whose getBt() is
                // already set, stopping at lastPosition or the end of listAll; this is skipped
                // while isCancle is set.
                case 1025:
                    adapter.notifyDataSetChanged();
                    if (isCancle) {
                        break;
                    }
                    while (firstPosition < lastPosition
                            && firstPosition < listAll.size()
                            && listAll.get(firstPosition).getBt() != null) {
                        firstPosition++;
                    }

                    break;

            }
        }
    };


    private void initView() {

        ImageView exit = (ImageView) findViewById(R.id.title_back);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        totalNumText = (TextView) findViewById(R.id.totalNumText);

        downPhotoBtn = (ImageView) findViewById(R.id.downPhoto);
        // The delete button is the view with id editToggle, and the field editToggle holds the
        // view with id select_all.
        deletePhotoBtn = (ImageView) findViewById(R.id.editToggle);
        editToggle = (ImageView) findViewById(R.id.select_all);

        photoWall = (GridView) findViewById(R.id.photo_wall);
        pv = (PhotoVideoView) findViewById(R.id.photo_video);


        // Any press first enters operation mode and stops the thumbnail task, so thumbnail loading
        // pauses while the user selects.
        editToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbMode = MODE_OPERATION;
                isCancle = true;
                if (thumbTask != null) {
                    thumbTask.cancle();
                    thumbTask = null;
                }

                // getTouchables returns the cells now on screen; only these are changed directly,
                // and the notifyDataSetChanged call at the end covers the rest.
                ArrayList<View> visibleView = photoWall.getTouchables();
                // Clearing before the switch means case 1 starts from an empty selection and case
                // 2 leaves nothing selected.
                listSelect.clear();

                switch (selectAllChoose) {
                    case 0:
                        editToggle.setImageResource(R.drawable.select_all);
                        for (int i = 0; i < visibleView.size(); i++) {
                            visibleView.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                            visibleView.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            visibleView.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                        }
                        selectAllChoose = 1;
                        CharSequence cs = getTotalNumText();
                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(cs);
                        break;
                    case 1:
                        editToggle.setImageResource(R.drawable.select_cancle);
                        for (int i = 0; i < visibleView.size(); i++) {
                            visibleView.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
                            visibleView.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            visibleView.get(i).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
                        }
                        // Selects the whole current tab, not listAll, so the count and the
                        // download or delete act on one media type.
                        listSelect.addAll(isPhoto ? listPhoto : listVideo);
                        selectAllChoose = 2;
                        CharSequence ss = getTotalNumText();
                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(ss);
                        break;
                    case 2:
                        // Returns to playback and restarts thumbnails, reversing what the start of
                        // this listener did.
                        pbMode = MODE_PLAYBACK;
                        isCancle = false;
                        if (thumbTask != null) {
                            thumbTask.cancle();
                            thumbTask = null;
                        }
                        thumbTask = newThumbTask(listAll);
                        editToggle.setImageResource(R.drawable.ic_select);
                        for (int i = 0; i < visibleView.size(); i++) {
                            visibleView.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
                            visibleView.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                        }
                        selectAllChoose = 0;
                        totalNumText.setVisibility(View.GONE);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        });

        downPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listSelect.isEmpty()) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                } else {
                    Intent intent = new Intent(mContext, FileDownLoadActivity.class);
                    // listSelect is an ArrayList, which is what makes the Serializable cast valid;
                    // the selected entries go as one extra.
                    intent.putExtra("download", (Serializable) listSelect);
                    startActivity(intent);
                }
            }
        });
        deletePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                WriteLogToDevice.writeLog("[Normal] -- PbMainActivity: ", "press deletePhotoBtn......");

                // In playback mode this button only shows a hint; the confirm dialog is reached
                // only in operation mode.
                if (pbMode == MODE_PLAYBACK) {
                    if (listAll.size() <= 0) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_image));

                    } else if (listSelect.isEmpty()) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                    }
                } else {
                    if (listSelect == null || listSelect.isEmpty()) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                    } else {
                        showDeleteDialog();
                    }
                }
            }
        });
    }

    /**
     * The a12 file list (com.ralvelix.a12.movielist.MovieListActivity) overrides these for its
     * card layout (FileHeadA12, FileDirectoryA12, UrlHeadA12) and its own adapter, thumbnail task
     * and photo viewer.
     */
    protected String getFileHead() {
        return AppConstant.FileHead;
    }

    /**
     * Prefix joined to each name in directortyList to form the path requested for that directory.
     */
    protected String getFileDirectory() {
        return AppConstant.FileDirectory;
    }

    /**
     * Replaces every getFileHead() occurrence in a file path to form its URL, so a file path under
     * the head becomes the same relative path under the URL head.
     */
    protected String getUrlHead() {
        return AppConstant.UrlHead;
    }

    protected MovieListAdapter newAdapter(List<FileEntity> list, List<FileEntity> select) {
        return new MovieListAdapter(mContext, list, select);
    }

    /**
     * Reads the adapter field, so it must be called only after initSetup has assigned the adapter.
     */
    protected ThumbDownloadTask newThumbTask(List<FileEntity> rows) {
        return new ThumbDownloadTask(mContext, rows, adapter);
    }

    protected Class<?> getReviewsClass() {
        return ReviewsImageActivity.class;
    }

    private void initSetup() {
        receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
        // Called directly with a null intent so connectivity is checked once at start; onReceive
        // never reads its intent.
        receiver.onReceive(mContext, null);
        mCommandHelper = new AmbaCommandHelper(this);
        // First request, on the root path; its reply arrives while isFirst is true and fills
        // directortyList.
        mCommandHelper.sendListingWithOptions(getFileHead());

        photoWall.setVisibility(View.VISIBLE);
        // The adapter starts on listPhoto; switching tabs swaps its list through
        // dataChangeRefreshUI.
        adapter = newAdapter(listPhoto, listSelect);
        photoWall.setAdapter(adapter);

        pv.setOnCheckListener(new PhotoVideoView.OnCheckListener() {
            @Override
            public void onChecked(boolean leftSelected) {
                isPhoto = leftSelected;

                // The selection is dropped before switching, because positions and listSelect
                // entries belong to the tab being left.
                clearSelect();

                adapter.dataChangeRefreshUI(leftSelected ? listPhoto : listVideo);
            }
        });
        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes listPhoto or listVideo according to isPhoto, matching the
                // list the adapter is showing.
                if (pbMode == MODE_OPERATION) {
                    markView(view, position);
                } else {
                    FileEntity file;
                    if (isPhoto) {
                        file = listPhoto.get(position);
                    } else {
                        file = listVideo.get(position);
                    }
                    if (file.getPath().endsWith("MP4")) {
                        // The video is played through the URL returned by the cache proxy for the
                        // file's URL, not through the camera URL itself.
                        HttpProxyCacheServer proxy = CameraApplication.getProxy(mContext);
                        String proxyUrl = proxy.getProxyUrl(file.getUrl());

                        Intent intent = new Intent(mContext, PLVideoViewSimpleActivity.class);
                        intent.putExtra("videoUrl", proxyUrl);
                        intent.putExtra("videoName", file.getName());
                        intent.putExtra("videoPath", file.getPath());
                        intent.putExtra("mediaCodec", 2);
                        intent.putExtra("liveStreaming", 0);
                        startActivity(intent);
                    } else {

                        // The whole photo list is passed with the tapped position; onResume reads
                        // back the viewer's remaining list after any deletions.
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageposition", position);
                        bundle.putSerializable("imagereview", (Serializable) listPhoto);
                        startActivity(getReviewsClass(), bundle);
                    }
                }
            }
        });
        photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // A long press enters the same state as selectAllChoose 1, then marks the pressed
                // cell as the first selection.
                pbMode = MODE_OPERATION;
                ArrayList<View> visibleView = photoWall.getTouchables();

                editToggle.setImageResource(R.drawable.select_all);
                for (int i = 0; i < visibleView.size(); i++) {
                    visibleView.get(i).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                    visibleView.get(i).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                    visibleView.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
                selectAllChoose = 1;
                CharSequence cs = getTotalNumText();
                totalNumText.setVisibility(View.VISIBLE);
                totalNumText.setText(cs);

                markView(view, position);
                return true;
            }
        });



    }

    /**
     * Fills $1$ with the selected count and $2$ with the current tab's total; for example, 3
     * selected of 20 photos gives 3 and 20 in those two places.
     */
    private CharSequence getTotalNumText() {
        CharSequence cs;
        if (isPhoto) {
            cs = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", String.valueOf(listPhoto.size()));
        } else {
            cs = res.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(listSelect.size())).replace("$2$", String.valueOf(listVideo.size()));
        }
        return cs;
    }

    /**
     * Returns to playback with nothing selected; used on tab switches and in onPause, and it does
     * not restart the thumbnail task.
     */
    private void clearSelect() {
        ArrayList<View> visibleView = photoWall.getTouchables();
        listSelect.clear();
        pbMode = MODE_PLAYBACK;
        editToggle.setImageResource(R.drawable.ic_select);
        for (int i = 0; i < visibleView.size(); i++) {
            visibleView.get(i).findViewById(R.id.edit_icon).setVisibility(View.GONE);
            visibleView.get(i).findViewById(R.id.photo_bg).setVisibility(View.GONE);
        }
        selectAllChoose = 0;
        totalNumText.setVisibility(View.GONE);
    }


    /**
     * Counts AMBA_DEL_FILE replies; each reply is matched to the listSelect entry at this index,
     * that is, in the order the deletes were sent.
     */
    int deleteIndex;

    /**
     * On confirm, one delete command is sent for every selected file at once, and completion is
     * detected later by counting replies.
     */
    private void showDeleteDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage(
                R.string.msg_delete_file).setPositiveButton(R.string.setting_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingUtil();
                        deleteIndex = 0;
                        for (int i = 0; i < listSelect.size(); i++) {
                            FileEntity entity = listSelect.get(i);
                            mCommandHelper.sendDeleteFile(entity.getPath());
                        }
                    }
                }).setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();
    }

    /**
     * 标记选中项
     *
     * @param v
     * @param idx
     */
    private void markView(View v, int idx) {
        FileEntity entity;
        if (isPhoto) {
            entity = listPhoto.get(idx);
        } else {
            entity = listVideo.get(idx);
        }
        if (listSelect.contains(entity)) {
            v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
            v.findViewById(R.id.photo_bg).setVisibility(View.GONE);
            listSelect.remove(isPhoto ? listPhoto.get(idx) : listVideo.get(idx));

        } else {
            v.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
            v.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            v.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);

            listSelect.add(isPhoto ? listPhoto.get(idx) : listVideo.get(idx));
        }

        /**
         * 已选文件数
         */
        CharSequence cs = getTotalNumText();
        totalNumText.setText(cs);
        totalNumText.setVisibility(View.VISIBLE);
        if (listSelect.size() == 0) {
            totalNumText.setVisibility(View.GONE);
        }
    }

    /**
     * 清除标记状态
     */
    private void cancelMarkView() {

        for (int i = 0; i < listSelect.size(); i++) {
            int pos = listAll.indexOf(listSelect.get(i));

            LogManager.e("", "cancelMarkView pos = " + pos);
            ImageView selectImageView = (ImageView) photoWall.findViewWithTag(pos);
            if (selectImageView != null) {
                View selectView = (View) selectImageView.getParent();
                if (selectView != null) {
                    selectView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
                    selectView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
            }
        }
    }


    private boolean isFirstRun = true;
    /**
     * The battery polling loop started in onResume runs while this is true; onPause sets it false.
     */
    private boolean isAlive;

    @Override
    public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {

    }

    private boolean isFirst = true;

    /**
     * Replies with a null body are ignored; AMBA_GET_THUMB replies are not handled here.
     */
    @Override
    public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
        if (obj != null) {
            JSONArray arr;

            if (msg.getCommand() == AmbaCommand.AMBA_LS) {
                if (isFirst) {
                    try {
                        arr = obj.optJSONArray("listing");
                        if (arr != null) {
                            directortyList.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject arrData = arr.optJSONObject(i);
                                // Each listing element is an object with a single key that holds
                                // the name; its value holds the size and time text.
                                String key = arrData.keys().next().toString();
                                directortyList.add(key);
                            }

                            MyHandler.sendMessage(1282, directortyList, handler);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogManager.e("", "NumberFormatException:" + e.getMessage());
                    }
                } else {
                    try {
                        arr = obj.optJSONArray("listing");

                        if (arr != null) {
                            // A file reply with currentIndex 0 belongs to the first directory, so
                            // listAll is emptied before the fresh listing is built.
                            if (currentIndex == 0) {
                                listAll.clear();
                            }
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject arrData = arr.optJSONObject(i);

                                String key = arrData.keys().next().toString();
                                String value = arrData.optString(arrData.keys().next().toString());

                                /** 文件名称 */
                                FileEntity entity = new FileEntity();
                                entity.setName(key);
                                /** 文件目录 */
                                entity.setDirectory(currentDirectory);

                                //文件路径
                                String path = currentDirectory + key;
                                entity.setPath(path);

                                //url
                                String url = path.replace(getFileHead(), getUrlHead());
                                entity.setUrl(url);

                                /** 文件大小 */
                                String bytes = "";
                                // The value reads "<size> bytes <time>": the text before "bytes"
                                // is the size and the text from index+6 is the time; for "2048
                                // bytes T", index is 5 and the time starts at 11.
                                int index = value.indexOf("bytes");
                                bytes = value.substring(0, index);
                                entity.setBytes(Long.valueOf(bytes.trim()));
                                // Sizes over 1024 KB are shown as MB with two decimals, others as
                                // whole KB; 3145728 bytes gives 3072 KB and then 3.00 MB, and
                                // 51200 bytes gives 50 KB.
                                double kb = Double.valueOf(bytes) / 1024;
                                if (kb > 1024) {
                                    double mb = kb / 1024;
                                    bytes = String.format("%.2f", mb) + AppConstant.MB;
                                } else {
                                    bytes = (int) kb + AppConstant.KB;
                                }
                                entity.setMbkb(bytes);
                                /** 文件修改时间 */
                                String fileTime = value.substring(index + 6);
                                entity.setTime(fileTime);

                                // Inserts before the first entry with an older time, keeping
                                // listAll newest first, and equal times go after existing ones;
                                // for example, t3 into [t5, t2] gives [t5, t3, t2].
                                boolean isInsert = false;
                                for (int j = 0; j < listAll.size(); j++) {
                                    FileEntity ent = listAll.get(j);
                                    if (MyResources.getMillionSeconds(fileTime) > MyResources
                                            .getMillionSeconds(ent.getTime())) {
                                        isInsert = true;
                                        listAll.add(j, entity);
                                        break;
                                    }
                                }
                                if (!isInsert) {
                                    listAll.add(entity);
                                }
                            }

                            // Each directory's reply posts 1282, which advances currentIndex to
                            // the next directory or finishes the listing.
                            MyHandler.sendMessage(1282, listAll, handler);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.getCommand() == AmbaCommand.AMBA_GET_THUMB) {

            } else if (msg.getCommand() == AmbaCommand.AMBA_DEL_FILE) {

                // The name suffix decides whether the deleted entry leaves the video list or the
                // photo list.
                if (listSelect.get(deleteIndex).getName().endsWith("MP4")) {
                    listVideo.remove(listSelect.get(deleteIndex));
                } else {
                    listPhoto.remove(listSelect.get(deleteIndex));
                }
                deleteIndex++;
                // When the count reaches the selection size, every delete has been answered and
                // 1281 finishes the delete on the UI side.
                if (deleteIndex == listSelect.size()) {
                    MyHandler.sendMessage(1281, null, handler);
                }
            }

        }
    }

    @Override
    public void onReceiveNotification(JSONObject json) {

    }

    private boolean isFirstScroll = false;
    private int firstVisible = 0;
    /**
     * firstPosition and lastPosition bound the scan that message 1025 runs over listAll.
     */
    private int firstPosition = 0;
    private int lastPosition = 0;
    private int visibleCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        isAlive = true;
        isCancle = false;

        // The image viewer sets this flag after deleting photos. Its list refills listPhoto, the
        // list that the grid adapter holds, and listAll is rebuilt as photos then videos.
        if (ImagePagerTextFragment.isDelete) {
            ImagePagerTextFragment.isDelete = false;
            List<FileEntity> left = new ArrayList<>(ImagePagerTextFragment.entities);
            listPhoto.clear();
            listPhoto.addAll(left);
            listAll.clear();
            listAll.addAll(listPhoto);
            listAll.addAll(listVideo);
            adapter.notifyDataSetChanged();
        }

        // Polls the battery level every 10 seconds on a pool thread until onPause clears isAlive.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                while (isAlive) {// 当activity存在时，每10秒获取一次电量
                    mCommandHelper.sendGetBatteryLevel();
                    sleep(10 * 1000);
                }

            }
        });
    }


    @Override
    protected void onPause() {
        // Pausing drops the selection, stops the battery loop and cancels the thumbnail task.
        super.onPause();
        clearSelect();
        isAlive = false;
        pbMode = MODE_PLAYBACK;
        if (thumbTask != null) {
            thumbTask.cancle();
            thumbTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingUtil();
        // Unregisters the receiver registered in initSetup.
        unregisterReceiver(receiver);
    }

    /**
     * If neither mobile nor Wi-Fi is connected, shows a dialog whose OK button kills the app
     * process; when the device reports no mobile network info, only Wi-Fi is checked.
     */
    private class NetState extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获得网络连接服务
            ConnectivityManager manager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (gprs != null) {
                if (!gprs.isConnected() && !wifi.isConnected()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                    ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).show();


                }
            } else if (!wifi.isConnected()) {
                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 1010 carries the updated video list under "list_video".
        if (resultCode == 1010) {
            List<FileEntity> list = (List<FileEntity>) data.getSerializableExtra("list_video");
            setListVideo(list);
        }

    }

    /**
     * Replaces the contents of listVideo and appends it to the end of listAll, keeping listAll
     * ordered photos first, then videos.
     */
    public void setListVideo(List<FileEntity> list) {

        listAll.removeAll(listVideo);

        listVideo.clear();

        for (int i = 0; i < list.size(); i++) {
            listVideo.add(list.get(i));
        }
        listAll.addAll(listVideo);

        adapter.notifyDataSetChanged();
    }
}
