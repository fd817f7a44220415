/*
 * Shows a swipeable full-screen pager of a camera's files, loaded with Glide from each
 * FileEntity's URL, with a "current/total" label and buttons to download or delete the file on
 * screen. The list, the position and the activity sit in static fields set by the argument
 * constructor, so every instance shares them, and the page count is kept in SharedPreferences
 * through SavePicPathShard. Background work (the refresh in getData, the wait after a delete, the
 * download task) ends by posting to the fragment's Handler. The Handler then updates the list, the
 * stored count and the adapter on the main thread. A delete sends a file command to the device
 * through UNTool and waits for CameraApplication.isRefresh before it removes the entry here.
 */
package com.un.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseFragment;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.SavePicPathShard;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.view.MyViewPager;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.softwinner.un.tool.util.UNTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ImagePagerTextFragment extends BaseFragment {
    /**
     * Shared by all instances. The pager, the label, download and delete all index into this list
     * with currentPosition, so the two must change together.
     */
    private static List<FileEntity> entities;
    //isAlive判断查看画面是否存在
    private boolean isAlive = false;
    /**
     * Replaced in onCreate by getActivity(), which must be a ReviewsImageActivity or the cast
     * throws.
     */
    private static ReviewsImageActivity context;
    /**
     * Page count reported by the adapter. initSetup reloads it from preferences, so it matches
     * entities only after savePicPath has stored it.
     */
    private static int advertLenght;
    /**
     * Index of the page on screen. onPageSelected sets it, and download, delete and the label read
     * it.
     */
    private static int currentPosition ;
    /**
     * Key passed to SavePicPathShard to pick the preferences used for this list.
     */
    private static String rentcars_main_advert;
    /**
     * True when the preferences say a list was stored before. In that case the pager is built at
     * once in onCreateView instead of waiting for the first refresh message.
     */
    private boolean issecord = false;
    /**
     * Public flag set once a delete has finished, for other classes to read.
     */
    public static boolean isDelete = false;
    public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
    private static final int SEND_IOCTRL_MSG = 103;
    public long downloadProcess;
    private ImageView down,delete;
    DownloadFileFromURL downloadFileFromURL;
    public String downloadingFilename;
    /**
     * Stop flag for the download loop, written by the dialog's cancel button, by cancle() and by
     * onPostExecute.
     */
    private boolean isCancelled;
    private boolean isAdapter;
    private ProgressDialog progressDialog;
    private boolean isRun;
    private ImageAdapter mAdapter;
    private MyViewPager advertPager;
    private TextView advert_view_text;


    private SharedPreferences shared;
    private int batteryLevel;
    String fileName = null;

    /**
     * No-argument constructor for the framework. It leaves the static fields as the last argument
     * constructor set them.
     */
    public ImagePagerTextFragment() {
        super();
    }
    /**
     * Stores its arguments in the static fields before onCreate runs. advertList must not be null,
     * since its size is read here.
     */
    @SuppressLint("ValidFragment")
    public ImagePagerTextFragment(Context context, String detailAdvert, List<FileEntity> advertList, int positon) {
        ImagePagerTextFragment.context = (ReviewsImageActivity)context;
        currentPosition = positon;
        rentcars_main_advert = detailAdvert;
        advertLenght = advertList.size();
        entities = advertList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ReviewsImageActivity)getActivity();


        // The preferences must be loaded before getData runs and before onCreateView reads the
        // stored flag.
        shared = SavePicPathShard.getSharedPreferences(rentcars_main_advert,context);
        getData();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.damage_adv_view, container, false);
        advertPager = (MyViewPager) rootView.findViewById(R.id.advert_view_pager);
        advert_view_text = (TextView)rootView.findViewById(R.id.advert_view_text);
        down = (ImageView)rootView.findViewById(R.id.down);
        delete = (ImageView)rootView.findViewById(R.id.delete);
        // On a later visit the pager is built from the stored count right away; otherwise it waits
        // for message 4660.
        issecord = SavePicPathShard.getIsSecend(shared);
        if(issecord){
            initSetup();

        }
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastManager.showText(context, MyResources.getString(context,R.string.downloading));
                // Only one download runs at a time: the previous task is stopped before a new one
                // starts.
                if (downloadFileFromURL != null) {
                    downloadFileFromURL.cancle();
                    downloadFileFromURL = null;
                }

                downloadFileFromURL = new DownloadFileFromURL();

                // Skips the download when the position is past the end of the list, as can happen
                // after a delete.
                if(currentPosition < entities.size()) {

                    downloadFileFromURL.execute(entities.get(currentPosition).getFileUrl());
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        return rootView;
    }
    /**
     * Only the downloading title gets a 0-100 horizontal bar and a cancel button. Any other title
     * shows the default spinner, which the user cannot cancel.
     */
    public void showProgressDialog(int resId) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        progressDialog.setTitle(resId);

        if(resId == R.string.downloading){
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setButton(getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Setting the flag ends the read loop after its current read. The message then
                    // closes the dialog on the main thread.
                    isCancelled = true;
                    handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
                }
            });
        }
        progressDialog.show();
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int cmd = msg.what;
            switch (cmd) {

                // Code that getData sends. The case stores the list's size and URLs, builds the
                // pager if onCreateView did not, and records whether there is anything to show
                // next time.
                case 4660: {
                    advertLenght = entities.size();
                    // savePicPath must run before initSetup, because initSetup reads the count
                    // back from preferences.
                    savePicPath();
                    if (issecord == false) {
                        initSetup();
                    }
                    if (advertLenght != 0) {
                        SavePicPathShard.setIsSecend(true, shared);
                    } else {
                        SavePicPathShard.setIsSecend(false,shared);
                    }
                    mAdapter.notifyDataSetChanged();

                    break;
                }
                case CANCEL_VIDEO_DOWNLOAD_SUCCESS: {

                    progressDialog.dismiss();

                    break;
                }
                case SEND_IOCTRL_MSG: {
                    sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                    break;
                }
                // Download progress in percent, from onProgressUpdate. When it reaches the maximum
                // of 100 the dialog closes and the done toast shows; otherwise the dialog closes
                // only on cancel or failure.
                case 200: {
                    int progress = msg.arg1;
                    LogManager.e("", "progressDialog.getProgress() = " + progressDialog.getProgress() + ",Max = " + progressDialog.getMax());
                    progressDialog.setProgress(progress);
                    if (progressDialog.getProgress() == progressDialog.getMax()) {
                        progressDialog.dismiss();
                        ToastManager.showText(context, MyResources.getString(context,R.string.down_ok));
                    }
                    break;
                }
                // Posted once the device has confirmed the delete. The case drops the entry at
                // currentPosition, stores the new count and URLs and rebuilds the pager; when
                // nothing is left it closes the activity.
                case 1281: {
                    hideLoadingUtil();
                    ToastManager.showText(context, MyResources.getString(context,R.string.deleted));
                    isDelete = true;
                    // With an int argument this is List.remove(int), so the entry at that index
                    // goes, not an equal object.
                    entities.remove(currentPosition);
                    advertLenght = entities.size();
                    savePicPath();
                    initSetup();

                    if (advertLenght != 0) {
                        SavePicPathShard.setIsSecend(true,shared);
                    } else {
                        SavePicPathShard.setIsSecend(false,shared);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (entities.size()==0){
                        context.finish();
                    }
                    break;
                }
                // Code that only moves the pager to currentPosition and redraws the label.
                case 4658: {
                    setCurrentPage();
                    break;
                }
            }
        }

    };
    /**
     * Does nothing when currentPosition is out of range; otherwise it asks for confirmation before
     * deleting.
     */
    private void showDeleteDialog(){
        if(currentPosition < entities.size()){

            Dialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.msg_delete_file)
                    .setPositiveButton(R.string.setting_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cleared before the command is sent, so the wait below ends
                                    // only on a refresh that comes after this delete.
                                    CameraApplication.isRefresh = false;
                                    ToastManager.showText(context, MyResources.getString(context,R.string.deleting));

                                    showLoadingUtil();
                                    FileEntity entity=entities.get(currentPosition);
                                    // Sends command code 41004 to the device with the file's path
                                    // on the device.
                                    dealFileCmd(41004,entity.getFilePath());
                                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Polls every 100 ms on a pool thread with no time
                                            // limit. The entry is removed only once something else
                                            // sets isRefresh to true.
                                            while (!CameraApplication.isRefresh) {
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            Message sendMsg = handler.obtainMessage();
                                            sendMsg.what = 1281;
                                            handler.sendMessage(sendMsg);
                                        }
                                    });
                                }
                            })
                    .setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            dialog.show();
        }

    }

    /**
     * Encodes the name as UTF-8 and packs it with UNIOCtrlDefs.AW_cdr_handle_file into an
     * IOCtrlMessage for the session of ConnectActivity.unDevice, which must be set. It then posts
     * the message so that sendIOCtrlMsg runs on the main thread.
     */
    private void dealFileCmd(int cmd, String fileName) {
        try {
            byte[] cdrfile = fileName.getBytes("UTF-8");
            IOCtrlMessage msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(), cmd,
                    UNIOCtrlDefs.AW_cdr_handle_file.combindContent(cdrfile),
                    UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
            Message sendMsg = handler.obtainMessage();
            sendMsg.what = SEND_IOCTRL_MSG;
            sendMsg.obj = msg;
            handler.sendMessage(sendMsg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
        LogManager.d("", "sendIOCtrlMsg() ioctlMsg = " + ioctlMsg);
        UNTool.getInstance().sendIOCtrlMsg(ioctlMsg);
    }
    /**
     * Builds a new adapter on every call, which is also how the pager is refreshed after a delete.
     * The page count comes from preferences, and the offscreen limit is set to that count, so
     * every page stays created.
     */
    private void initSetup() {
        advertLenght = SavePicPathShard.getAdvertLength(shared);
        mAdapter = new ImageAdapter();
        advertPager.setAdapter(mAdapter);
        advertPager.setOffscreenPageLimit(advertLenght);
        setCurrentPage();
        advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state. When a swipe settles, the pager is set to
                // currentPosition again and the label is redrawn.
                if (state == 0 && !isRun ) {
                    setCurrentPage();
                } else if (state == 1 && isRun ) {

                }
            }
        });
    }
    private void getData() {
        download(4660);
    }
    /**
     * Passes the code and the list to MyHandler.sendMessage on a pool thread. The Handler's case
     * for that code does the rest.
     */
    public void download(final int what) {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                MyHandler.sendMessage(what, entities, handler);
            }
        });
    }

    /**
     * Stores the count first, then each URL under its index from 0 to count-1. The count must not
     * exceed entities.size(), or get throws.
     */
    private void savePicPath() {
        SavePicPathShard.setAdvertLength(advertLenght,shared);
        for (int i = 0; i < advertLenght; i++) {
            SavePicPathShard.setAdvertId(i,entities.get(i).getFileUrl(),shared);
        }
    }
    //让广告垫子跟随图片动
    private void setCurrentPage() {
        advertPager.setCurrentItem(currentPosition);
        if(currentPosition+1<=entities.size()){
            advert_view_text.setText((currentPosition+1)+"/"+entities.size());
        }else {
            advert_view_text.setText((currentPosition)+"/"+entities.size());
        }
    }
    /**
     * Creates pages from the shared list. getCount follows advertLenght, so the adapter sees a
     * change to the list only after that field is updated and notifyDataSetChanged is called.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return advertLenght;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            View imageLayout = inflater.inflate(R.layout.advert_item_image, view, false);

            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

            Glide.with(context)
                    .load(entities.get(position).getFileUrl())
                    .placeholder(R.drawable.nopic_big)
                    .error(R.drawable.nopic_big)
                    .crossFade()
                    .into(imageView);

            // Each page's view is also its key, which is why isViewFromObject compares the view
            // with the object.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns no state, so the pager does not restore pages on its own.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Handles a connectivity change. When neither mobile data nor Wi-Fi is connected, it shows a
     * notice whose OK button opens ConnectActivity; when there is no mobile network info, Wi-Fi
     * alone decides.
     */
    private class NetState extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) ImagePagerTextFragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // mobile data network
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // wifi
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (gprs != null) {
                if (!gprs.isConnected() && !wifi.isConnected()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(ImagePagerTextFragment.context);
                    ab.setMessage(MyResources.getString(ImagePagerTextFragment.context,R.string.camera_connect_stop));
                    ab.setPositiveButton(MyResources.getString(ImagePagerTextFragment.context,R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(ImagePagerTextFragment.context, ConnectActivity.class));
                        }
                    }).show();
                }
            } else {
                if (!wifi.isConnected()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(ImagePagerTextFragment.context);
                    ab.setMessage(MyResources.getString(ImagePagerTextFragment.context,R.string.camera_connect_stop));
                    ab.setPositiveButton(MyResources.getString(ImagePagerTextFragment.context,R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(ImagePagerTextFragment.context, ConnectActivity.class));
                        }
                    }).show();
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Tracks whether the fragment is in the foreground.
        isAlive = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        isAlive = false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading view that a delete opens, in case the fragment is destroyed first.
        hideLoadingUtil();
    }
    /**
     * Async task class to download a file over HTTP
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.downloading);
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            // The name is the text after the last slash, so a URL ending in /DCIM/a.jpg is saved
            // as a.jpg under DCIM/BPRO5 on external storage. FileOutputStream replaces any file
            // that already has that name.
            fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);
            downloadingFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/BPRO5/" + fileName;
            // Reset here because the previous task's onPostExecute left it set.
            isCancelled = false;
            File file = new File(downloadingFilename);
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(f_url[0]);
                // This first connection is used only for the Content-Length. Its stream is closed,
                // and the data are read through a second request made by url.openStream().
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                InputStream is = conection.getInputStream();
                is.close();
                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);
                // Output stream
                output = new FileOutputStream(downloadingFilename);

                byte data[] = new byte[1024];

                long total = 0;

                // Progress is a percentage of the Content-Length header: 512 of 2048 bytes gives
                // 25. Without a length (-1 for a chunked reply, or 0) 100 is published once the
                // whole file is written. The flag is checked after each read, so stopping ends the
                // loop but keeps the partial file.
                while ((count = input.read(data)) != -1 && !isCancelled) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // A file without a length reaches 100 only here, and that lets the handler close
                // the dialog.
                if (lenghtOfFile <= 0 && !isCancelled) {
                    publishProgress("100");
                }
                //更新媒体库
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { downloadingFilename }, null, null);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any failure, including a missing target directory, returns null, and
                // onPostExecute reports it.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                return null;
            } finally {
                // Closes what an exception left open; a second close does nothing.
                IoUtils.closeSilently(output);
                IoUtils.closeSilently(input);
            }

            return "success";
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // Passes the percent string to the Handler as an int in arg1 of message 200.
            Message message = Message.obtain();
            message.what = 200;
            message.arg1 = Integer.parseInt(progress[0]);
            handler.sendMessage(message);
        }

        /**
         * After completing background task mark the download as finished. A failed download
         * (null) closes the dialog and says so.
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // Sets the stop flag; doInBackground clears it again at the start of the next task.
            isCancelled = true;
            if (file_url == null) {
                progressDialog.dismiss();
                ToastManager.showText(context, MyResources.getString(context, R.string.dialog_failed));
            }
        }

        /**
         * Sets the flag so the loop stops after its current read, then cancels the task with
         * interruption unless it is already cancelled. A cancelled AsyncTask calls onCancelled
         * instead of onPostExecute.
         */
        public void cancle() {
            isCancelled = true;
            if (!isCancelled()) {
                cancel(true);
            }
        }
    }
}
