/*
 * Shows the media files held on a connected device as a grid split into photos and videos, and
 * lets the user open, select, download or delete them. onResume fetches the list on a pool thread
 * through initAllList, and the result is copied into four shared lists on the UI thread. The
 * adapter was built over listPhoto and listSelect, so these lists are refilled in place rather
 * than replaced. Selection follows the selectAllChoose states 0, 1 and 2 together with the static
 * pbMode, which decides whether a tap opens a file or toggles it. Deletion sends one device
 * command per selected file from a pool thread and posts each list update back to the UI thread.
 */
package com.tortetec.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dawnwin.brica.R;
import com.zenvitor.filedownload.FileDownLoadActivity;
import com.zenvitor.touchgallery.GalleryUrlActivity;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;
import com.zenvitor.view.PhotoVideoView;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;
import com.welrira.CameraApplication;
import com.welrira.entity.FileEntity;
import com.welrira.entity.SendCmdParseEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListActivity extends Activity {

    /**
     * Static, so the mode is shared by every instance and survives the activity being recreated;
     * it starts at playback and switches to MODE_OPERATION on a long press or a press of the
     * editToggle view.
     */
    public static int pbMode = FileListActivity.MODE_PLAYBACK;
    private static final String TAG = "FileListActivity";

    /**
     * Set to true in onResume; being public and static, it can be read without a reference to this
     * activity.
     */
    public static boolean isFileList = false;


    // 0：未进入选择模式，1：选择模式，2：已全选
    int selectAllChoose = 0;
    private FileListActivity mContext;
    private PhotoVideoView pv;
    /**
     * True while the photo side of the PhotoVideoView is chosen; every index lookup, selection
     * count and select-all picks listPhoto or listVideo by this flag.
     */
    private boolean isPhoto = true;

    private GridView photoWall;
    private ImageView downPhotoBtn;
    private ImageView deletePhotoBtn;
    private ImageView editToggle;

    /**
     * Values of pbMode: in playback a grid tap opens the file, in operation it toggles the file's
     * selection.
     */
    public static final int MODE_PLAYBACK = 1;
    public static final int MODE_OPERATION = 2;

    /**
     * Holds photos followed by videos, rebuilt by initAllList; used for the empty check in
     * playback delete and for the tag indices in cancelMarkView.
     */
    private List<FileEntity> listAll ;
    private List<FileEntity> listPhoto ;
    private List<FileEntity> listVideo ;
    /**
     * Files currently marked, in the order they were marked; handed to the adapter when it is
     * built, so it is cleared and refilled rather than reassigned, and only on the UI thread.
     */
    private List<FileEntity> listSelect ;
    private MovieListAdapter adapter;
    private Resources res;
    private TextView totalNumText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_FULLSCREEN is applied before setContentView so the layout is inflated into a window
        // without the status bar.
        Window window = getWindow();
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setFlags(flag,flag);
        setContentView(R.layout.activity_movie_list1);
        // The mode extra, defaulting to 0, is only logged; it does not change pbMode.
        int mode = getIntent().getIntExtra("mode", 0);
        LogManager.e(TAG, "进入清单界面之后的类型是：" + mode);

        mContext = this;
        //添加当前activity
        CameraApplication.getInstance().addActivity(this);
        //设置背景颜色
        RelativeLayout app_bg = (RelativeLayout) findViewById(R.id.app_bg);
        app_bg.setBackgroundDrawable(getResources().
                getDrawable(CameraApplication.BgColor));


        //左上角返回键
        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListActivity.this.finish();
            }
        });

        // The four lists are created before the adapter, which receives listPhoto and listSelect,
        // so the grid starts empty until initAllList fills them.
        listAll = new ArrayList<FileEntity>();
        listPhoto = new ArrayList<FileEntity>();
        listVideo = new ArrayList<FileEntity>();
        listSelect = new ArrayList<FileEntity>();
        res = getResources();
        totalNumText = (TextView) findViewById(R.id.totalNumText);
        downPhotoBtn = (ImageView) findViewById(R.id.downPhoto);
        // deletePhotoBtn is bound to the editToggle id and editToggle to the select_all id; the
        // listeners below use the fields, so changing the layout ids means changing these lookups.
        deletePhotoBtn = (ImageView) findViewById(R.id.editToggle);
        editToggle = (ImageView) findViewById(R.id.select_all);

        pv = (PhotoVideoView) findViewById(R.id.photo_video);
        photoWall = (GridView) findViewById(R.id.photo_wall);
        adapter = new MovieListAdapter(mContext, listPhoto, listSelect);
        photoWall.setAdapter(adapter);

        // initSetup runs last because its listeners use adapter, pv, photoWall and the buttons
        // found above.
        initSetup();

    }

    private void initSetup() {
        // Switching sides first drops any selection and leaves selection mode, then points the
        // adapter at the list for the chosen side, so listSelect never holds files from the hidden
        // list.
        pv.setOnCheckListener(new PhotoVideoView.OnCheckListener() {

            @Override
            public void onChecked(boolean leftSelected) {
                isPhoto = leftSelected;
                clearSelect();
                adapter.dataChangeRefreshUI(leftSelected ? listPhoto : listVideo);
            }
        });

        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // In operation mode a tap only toggles selection; position is taken as an index
                // into the list of the current side.
                if (pbMode == MODE_OPERATION) {
                    markView(v, position);
                } else {
                    FileEntity file;
                    if (isPhoto) {

                        file = listPhoto.get(position);
                    } else {
                        file = listVideo.get(position);
                    }

                    // The type is decided from the file name: JPG or jpg opens the gallery with
                    // the whole photo list and the tapped position, MP4, mp4 or MOV opens the
                    // player, and any other name does nothing.
                    if (Util.isContainExactWord(file.getName(), "JPG")
                            || Util.isContainExactWord(file.getName(), "jpg")) {
                        Intent intent = new Intent(FileListActivity.this, GalleryUrlActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast holds because listPhoto is an ArrayList; the gallery receives
                        // the full list so it can page from position.
                        bundle.putSerializable("listData", (Serializable) listPhoto);
                        bundle.putString("name", file.getName());
                        bundle.putString("url", file.getUrl());
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (Util.isContainExactWord(file.getName(), "MP4")
                            || Util.isContainExactWord(file.getName(), "mp4")
                            || Util.isContainExactWord(file.getName(), "MOV")) {
                        // The player is given the cache proxy's local URL to stream from, while
                        // videoPath keeps the direct device URL.
                        HttpProxyCacheServer proxy = CameraApplication.getProxy(mContext);
                        String proxyUrl = proxy.getProxyUrl(file.getUrl());

                        Intent intent = new Intent(mContext, PLVideoViewSimpleActivity.class);
                        intent.putExtra("videoUrl", proxyUrl);
                        intent.putExtra("videoName", file.getName());
                        intent.putExtra("videoPath", file.getUrl());
                        intent.putExtra("mediaCodec", 2);
                        intent.putExtra("liveStreaming", 0);
                        startActivity(intent);
                    }


                }
            }

        });

        photoWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press enters selection state 1 from any state: every on-screen cell shows
                // an empty check mark, then markView toggles the pressed file.
                pbMode = MODE_OPERATION;
                // getTouchables returns the grid's current touchable child views, so only cells on
                // screen are restyled here.
                ArrayList<View> visibleView = photoWall.getTouchables();
                editToggle.setImageResource(R.drawable.select_all);
                for (int ii = 0; ii < visibleView.size(); ii++) {

                    visibleView.get(ii).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                    visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                    visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                }
                selectAllChoose = 1;
                CharSequence cs = getTotalNumText();
                totalNumText.setVisibility(View.VISIBLE);
                totalNumText.setText(cs);
                markView(view, position);

                return true;
            }
        });

        editToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each press clears the selection and advances selectAllChoose from 0 to 1 to 2
                // and back to 0: enter selection mode, select every file of the current side, then
                // leave selection mode.
                pbMode = MODE_OPERATION;
                ArrayList<View> visibleView = photoWall.getTouchables();

                listSelect.clear();

                switch (selectAllChoose) {
                    case 0:
                        //      -进入选择模式
                        editToggle.setImageResource(R.drawable.select_all);
                        for (int ii = 0; ii < visibleView.size(); ii++) {

                            visibleView.get(ii).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                            visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.GONE);

                        }
                        selectAllChoose = 1;
                        CharSequence cs = getTotalNumText();
                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(cs);
                        break;
                    case 1:
                        //      -全选
                        editToggle.setImageResource(R.drawable.select_cancle);
                        for (int ii = 0; ii < visibleView.size(); ii++) {

                            visibleView.get(ii).findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
                            visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                            visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);
                        }
                        // Select-all copies the whole current-side list; with 12 photos shown, the
                        // counter built next substitutes 12 for both placeholders.
                        listSelect.addAll(isPhoto ? listPhoto : listVideo);
                        selectAllChoose = 2;
                        cs = getTotalNumText();
                        totalNumText.setVisibility(View.VISIBLE);
                        totalNumText.setText(cs);
                        break;
                    case 2:
                        // State 2 returns to playback with nothing selected, as clearSelect also
                        // does; listSelect was already emptied above.
                        pbMode = MODE_PLAYBACK;
                        editToggle.setImageResource(R.drawable.ic_select);
                        for (int ii = 0; ii < visibleView.size(); ii++) {
                            visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.GONE);
                            visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.GONE);
                        }
                        selectAllChoose = 0;
                        totalNumText.setVisibility(View.GONE);
                        break;
                }
                // Asks the adapter to rebind all cells after the on-screen ones were restyled
                // directly.
                adapter.notifyDataSetChanged();
            }

        });


        downPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Download needs at least one selected file; the selection list itself is put in
                // the intent as a Serializable extra, which the cast allows because it is an
                // ArrayList.
                if (listSelect.isEmpty()) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                    return;
                }

                Intent intent = new Intent(mContext, FileDownLoadActivity.class);
                intent.putExtra("download", (Serializable) listSelect);
                startActivity(intent);
            }

        });


        deletePhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // In playback mode this button never opens the dialog: it toasts when there are no
                // files at all or nothing is selected, and otherwise returns without doing
                // anything.
                if (pbMode == MODE_PLAYBACK) {
                    if (listAll.size() <= 0) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_image));
                        return;
                    }
                    if (listSelect.isEmpty()) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                        return;
                    }
                    return;
                }
                // In operation mode a non-empty selection is the only precondition for the
                // confirmation dialog.
                if (listSelect == null || listSelect.isEmpty()) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.gallery_no_file_selected));
                    return;
                }

                showDeleteDialog();
            }

        });
    }

    /**
     * Only the positive button starts deletion; the negative one just closes the dialog.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.hint)
                .setMessage(R.string.msg_delete_file)
                .setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        // The loading panel stays visible until the final runnable posted after
                        // the loop hides it.
                        setLoading(true);
                        // The worker reads a copy; listSelect itself changes only on the UI thread.
                        final List<FileEntity> selected = new ArrayList<FileEntity>(listSelect);
                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Files are handled one at a time: the device path is URL-encoded
                                // as ISO-8859-1 and sent with command 4003, and the parsed status
                                // is only logged, so each entity is removed from the local lists
                                // whatever the reply.
                                for (int i = 0; i < selected.size(); i++) {
                                    final FileEntity entity = selected.get(i);
                                    String encodedurl = null;
                                    try {
                                        encodedurl = URLEncoder.encode(entity.getPath().toString(), "ISO-8859-1");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=4003&str=" + encodedurl, 4003);
                                    ParseResult p = SendCmdParseEntity.qryResult(json);
                                    String ack = null;
                                    if (p != null) {
                                        ack = p.getStatus();
                                    }
                                    LogManager.e(TAG, "delFileFromUrl ack = " + ack);

                                    // List removals are posted to the UI thread because the grid
                                    // reads these lists there; a JPG or jpg in the path picks
                                    // listPhoto, anything else listVideo.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (entity.getPath().toString().contains("JPG") || entity.getPath().toString().contains("jpg")) {
                                                listPhoto.remove(entity);
                                            } else {
                                                listVideo.remove(entity);
                                            }
                                            listAll.remove(entity);
                                        }
                                    });
                                }

                                // Posted after every per-file runnable, and posts to the main
                                // thread run in order, so this runs once all removals are applied.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.deleted));
                                        // cancelMarkView must run before listSelect.clear because
                                        // it walks listSelect to find the marked cells;
                                        // clearSelect then leaves the screen in playback mode with
                                        // state 0.
                                        cancelMarkView();
                                        listSelect.clear();
                                        editToggle.setImageResource(R.drawable.select_all);
                                        selectAllChoose = 1;
                                        clearSelect();
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });

                    }

                })
                .setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Resets to playback with nothing selected: clears listSelect, hides check marks and shading
     * on on-screen cells, shows the plain select icon and hides the counter. Called on a side
     * switch, on pause and after deletion.
     */
    private void clearSelect() {
        ArrayList<View> visibleView = photoWall.getTouchables();
        listSelect.clear();
        pbMode = MODE_PLAYBACK;
        editToggle.setImageResource(R.drawable.ic_select);
        for (int ii = 0; ii < visibleView.size(); ii++) {
            visibleView.get(ii).findViewById(R.id.edit_icon).setVisibility(View.GONE);
            visibleView.get(ii).findViewById(R.id.photo_bg).setVisibility(View.GONE);
        }
        selectAllChoose = 0;
        totalNumText.setVisibility(View.GONE);
    }

    /**
     * Toggles the file at idx on the current side and restyles only the given cell view;
     * membership is tested with contains, so it follows FileEntity's equality.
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
        // The counter is refreshed after each toggle and hidden once the last file is unselected;
        // selecting then unselecting a single photo goes from one selected back to hidden.
        CharSequence cs = getTotalNumText();
        totalNumText.setText(cs);
        totalNumText.setVisibility(View.VISIBLE);

        if (listSelect.size() == 0) {
            totalNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the gallery_selection_count template by plain text replacement: $1$ becomes the
     * selected count and $2$ the size of the current side's list, so 3 selected out of 12 photos
     * substitutes 3 and 12.
     */
    private CharSequence getTotalNumText() {
        CharSequence cs;
        if (isPhoto) {

            cs = res.getString(R.string.gallery_selection_count).
                    replace("$1$", String.valueOf(listSelect.size())).
                    replace("$2$", String.valueOf(listPhoto.size()));
        } else {
            cs = res.getString(R.string.gallery_selection_count).
                    replace("$1$", String.valueOf(listSelect.size())).
                    replace("$2$", String.valueOf(listVideo.size()));
        }
        return cs;

    }

    /**
     * Hides marks on cells of selected files, looking each up by a view tag equal to the file's
     * index in listAll; findViewWithTag compares with equals, so the boxed int must equal an
     * Integer tag. Files with no tagged cell on screen, or absent from listAll (index -1), are
     * skipped.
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

    @Override
    protected void onResume() {
        super.onResume();
        isFileList = true;

        // The list is fetched again on every resume, so returning from another screen shows the
        // device's current files.
        initAllList();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops any selection and returns to playback mode.
        clearSelect();
    }

    /**
     * Fetches the file list on a pool thread and then replaces the shared lists on the UI thread;
     * the loading panel is shown until that replacement.
     */
    private void initAllList() {
        setLoading(true);
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {

                // Command 3001 is sent first and its reply is ignored; only the 3015 reply is
                // parsed into file items.
                SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=2",3001);
                String json1 = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3015",3015);
                ParseResult result = SendCmdParseEntity.qryFileListResult(json1);
                // Filled here and handed to the shown lists on the UI thread, where the grid reads them.
                final List<FileEntity> photos = new ArrayList<FileEntity>();
                final List<FileEntity> videos = new ArrayList<FileEntity>();

                // A null result or item list leaves both new lists empty, which still clears the
                // shown lists below.
                if (result != null && result.getFileItemList() != null) {
                    for (int i = 0; i < result.getFileItemList().size(); i++) {
                        FileEntity fileEntity = new FileEntity();
                        // An item is kept only if its name ends with a listed extension and
                        // Util.isContainExactWord also matches; others, including names ending in
                        // lowercase mov, are dropped.
                        if (result.getFileItemList().get(i).NAME.endsWith("JPG") || result.getFileItemList().get(i).NAME.endsWith("jpg")) {
                            if (Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG")
                                    || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "jpg")) {

                                // 将设备路径 A:\... 转换为 HTTP 地址
                                String url = result.getFileItemList().get(i).FPATH;
                                String url1 = url.replace("A:", "http://" + Util.getDeciceIP());
                                String url2 = url1.replace("\\", "/");

                                Long size = Long.valueOf(result.getFileItemList().get(i).SIZE);
                                fileEntity.setBytes(size);
                                fileEntity.setUrl(url2);
                                fileEntity.setName(result.getFileItemList().get(i).NAME);
                                fileEntity.setPath(result.getFileItemList().get(i).FPATH);
                                fileEntity.setTime(result.getFileItemList().get(i).TIME);

                                photos.add(fileEntity);

                            }

                        } else if (result.getFileItemList().get(i).NAME.endsWith("MP4") || result.getFileItemList().get(i).NAME.endsWith("mp4") || result.getFileItemList().get(i).NAME.endsWith("MOV")) {
                            if (Util.isContainExactWord(result.getFileItemList().get(i).NAME, "MP4")
                                    || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "mp4")
                                    || Util.isContainExactWord(result.getFileItemList().get(i).NAME, "MOV")) {
                                String url = result.getFileItemList().get(i).FPATH;
                                String url1 = url.replace("A:", "http://" + Util.getDeciceIP());
                                String url2 = url1.replace("\\", "/");

                                Long size = Long.valueOf(result.getFileItemList().get(i).SIZE);
                                fileEntity.setBytes(size);
                                fileEntity.setUrl(url2);
                                fileEntity.setName(result.getFileItemList().get(i).NAME);
                                fileEntity.setPath(result.getFileItemList().get(i).FPATH);
                                fileEntity.setTime(result.getFileItemList().get(i).TIME);

                                videos.add(fileEntity);

                            }
                        }

                    }
                    // Each list is reversed relative to the order the device returned.
                    Collections.reverse(photos);
                    Collections.reverse(videos);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lists are cleared and refilled in place because the adapter was built
                        // over these same objects; listAll gets photos first, then videos, and any
                        // selection is discarded.
                        listPhoto.clear();
                        listVideo.clear();
                        listAll.clear();
                        listSelect.clear();
                        listPhoto.addAll(photos);
                        listVideo.addAll(videos);
                        listAll.addAll(listPhoto);
                        listAll.addAll(listVideo);
                        setLoading(false);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    /**
     * Shows or hides the loadingPanel view; every call shown here is made on the UI thread, as
     * view changes require.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }

}
