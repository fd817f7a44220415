/*
 * Shows a camera's files in a swipeable image pager with a page counter, a download button that
 * copies the current image to local storage behind a progress dialog, and a delete button that
 * asks the camera to delete the current file. The constructor fills static fields (activity, list,
 * start position, preferences name) that onCreate, the adapter and the handler read later.
 * onCreate posts code 4660 from a thread-pool task so the handler saves the list's URLs to
 * preferences and builds the pager, and registers a receiver that warns when the network drops.
 * Camera replies to the delete command become handler codes 1281 or -1281, and download progress
 * arrives as code 200, so all view changes happen in handleMessage.
 */
package com.ralvelix.a12.movielist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.ralvelix.lib.lib.AmbaCommand;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseFragment;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.NetConnectionUtil;
import com.zenvitor.util.SavePicPathShard;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.view.MyViewPager;
import com.welrira.ConnectActivity;
import com.welrira.entity.FileEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

public class ImagePagerTextFragment extends BaseFragment implements CameraMessageCallback {
    /**
     * The hosting activity, held statically so the nested receiver, adapter and download task
     * reach it through the class; the constructor's cast means the host must be a
     * ReviewsImageActivity.
     */
    private static ReviewsImageActivity               context;
    private AmbaCommandHelper mCommandHelper;
    private TextView                                advert_view_text;
    private ImageAdapter                            mAdapter;
    /**
     * The same list object the caller passed in, so a confirmed delete also removes the entry from
     * the caller's list.
     */
    public static List<FileEntity> entities;
    private MyViewPager advertPager;
    private static String rentcars_main_advert;
    /**
     * Index of the page on screen: set by onPageSelected and read by download, delete and the page
     * counter.
     */
    private static int currentPosition;
    private boolean isRun;
    /**
     * Read from preferences in onCreateView; when true the pager is built there at once, otherwise
     * it is built when code 4660 is handled.
     */
    private boolean issecord;
    private SharedPreferences shared;
    /**
     * Entry count saved with the URLs; savePicPath loops over it, so it must not exceed
     * entities.size().
     */
    private static int advertLenght;
    private boolean isAlive;
    public static boolean isDelete;
    private ImageView delete;
    private ImageView down;
    private NetState     receiver;
    /**
     * Handler code that only dismisses the progress dialog.
     */
    public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
    private ProgressDialog progressDialog;
    /**
     * Flag polled by the download loop between chunks; the Cancel button, cancle and onPostExecute
     * set it, and doInBackground clears it when a run starts.
     */
    private boolean isCancelled;
    public String downloadingFilename;
    String fileName = null;
    public long downloadProcess;
    /**
     * The current download task; a new button press cancels it and replaces it.
     */
    DownloadFileFromURL downloadFileFromURL;

    /**
     * The system re-creates fragments through this constructor, and the static fields then still
     * hold the values from the last use of the other one.
     */
    public ImagePagerTextFragment() {
    }

    @SuppressLint("ValidFragment")
    public ImagePagerTextFragment(Context ctx, String rentcars_detail_advert, List<FileEntity> aentities, int position) {
        context = (ReviewsImageActivity) ctx;
        currentPosition = position;
        rentcars_main_advert = rentcars_detail_advert;
        advertLenght = aentities.size();
        entities = aentities;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommandHelper = new AmbaCommandHelper(this);
        // Opens the preferences named by rentcars_main_advert; this must come before onCreateView,
        // which reads issecord from them.
        shared = SavePicPathShard.getSharedPreferences(rentcars_main_advert, context);
        // With no connection code 4660 is never posted, so the pager exists only if issecord was
        // already true.
        if (NetConnectionUtil.isConn(context)) {
            download(4660);
        }
        receiver = new NetState();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
        // Calls the receiver by hand for an immediate check; its onReceive ignores the intent, so
        // null is accepted.
        receiver.onReceive(context, null);
    }

    /**
     * Passes the code and the list to MyHandler.sendMessage from a pool thread; handler was
     * created with the fragment, so handleMessage runs on that thread's looper.
     */
    public void download(final int result) {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                MyHandler.sendMessage(result, entities, handler);
            }
        });

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.damage_adv_view, container, false);
        advertPager = (MyViewPager) rootView.findViewById(R.id.advert_view_pager);
        advert_view_text = (TextView) rootView.findViewById(R.id.advert_view_text);
        down = (ImageView) rootView.findViewById(R.id.down);
        delete = (ImageView) rootView.findViewById(R.id.delete);
        issecord = SavePicPathShard.getIsSecend(shared);
        if (issecord) {
            initSetup();
        }
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastManager.showText(context, MyResources.getString(context, R.string.downloading));
                // Cancelling the earlier task first keeps a single task sending progress to the
                // shared dialog.
                if (downloadFileFromURL != null) {
                    downloadFileFromURL.cancle();
                    downloadFileFromURL = null;
                }
                downloadFileFromURL = new DownloadFileFromURL();
                downloadFileFromURL.execute(entities.get(currentPosition).getUrl());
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
     * Only the downloading title gets a 0 to 100 bar and a Cancel button; Cancel sets isCancelled
     * so the loop stops at the next chunk and posts the code that dismisses the dialog.
     */
    public void showProgressDialog(int downloading) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(downloading);
        if (downloading == R.string.downloading) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);

            progressDialog.setButton(getResources().getString(R.string.gallery_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isCancelled = true;
                            handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
                        }
                    });
        }
        progressDialog.show();
    }
    private void showDeleteDialog() {
        final Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage(R.string.msg_delete_file)
                .setPositiveButton(R.string.setting_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ToastManager.showText(context, MyResources.getString(context, R.string.deleting));
                                showLoadingUtil();
                              // If currentPosition equals the list size, the previous entry is
                              // deleted and the position steps back: with 3 entries and position
                              // 3, index 2 is sent and currentPosition becomes 2. The list itself
                              // changes only when code 1281 arrives.
                              if(currentPosition<entities.size()){
                                  mCommandHelper.sendDeleteFile(entities.get(currentPosition).getPath());
                              }else {
                                  mCommandHelper.sendDeleteFile(entities.get(--currentPosition).getPath());
                              }
                            }
                        })
                .setNegativeButton(R.string.setting_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        dialog.show();
    }

    /**
     * Reloads the count from preferences, attaches a fresh adapter and keeps that many pages off
     * screen so all stay built; after a delete this rebuilds the pager from the shortened list.
     */
    private void initSetup() {
        advertLenght = SavePicPathShard.getAdvertLength(shared);
        mAdapter = new ImageAdapter();
        advertPager.setAdapter(mAdapter);
        advertPager.setOffscreenPageLimit(advertLenght);
        setCurrentPage();

        advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {
                // Once scrolling settles, setCurrentPage refreshes the counter from the position
                // that onPageSelected already stored.
                if (state == ViewPager.SCROLL_STATE_IDLE && (isRun == false)) {
                    setCurrentPage();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING && isRun) {
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                currentPosition = position;
            }
        });
    }

    /**
     * Saves the count, then each URL under its index; both handler paths set advertLenght from
     * entities.size() just before calling this.
     */
    private void savePicPath() {
        SavePicPathShard.setAdvertLength(advertLenght, shared);
        for (int i = 0; i < advertLenght; i++) {
            SavePicPathShard.setAdvertId(i, entities.get(i).getUrl(), shared);
        }
    }

    private class ImageAdapter extends PagerAdapter {
        private LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list shows no pages.
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup view, final int position) {
            final View imageLayout = inflater.inflate(R.layout.advert_item_image, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            // Positions beyond the list show the placeholder image instead of loading a URL.
            if(position<entities.size()){
                Glide.with(context)
                        .load(entities.get(position).getUrl())
                        .placeholder(R.drawable.nopic_big)
                        .error(R.drawable.nopic_big)
                        .crossFade()
                        .into(imageView);
            }else {
                imageView.setImageResource(R.drawable.nopic_big);
            }
            // The inflated view is both added to the pager and returned as the page key, which
            // isViewFromObject compares by identity.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(final Parcelable state, final ClassLoader loader) {
        }

        /**
         * No pager state is saved; pages are rebuilt from the list each time.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Shows a 1-based counter: position 2 of 5 gives "3/5". When the position equals the size, the
     * raw position is shown, so position 5 of 5 still reads "5/5".
     */
    private void setCurrentPage() {
        advertPager.setCurrentItem(currentPosition);
        if ((currentPosition + 1) <= entities.size()) {
            advert_view_text.setText(currentPosition + 1 + "/" + entities.size());
        } else {
            advert_view_text.setText(currentPosition + "/" + entities.size());
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 4658:
                    setCurrentPage();
                    break;
                // Saves the list, builds the pager if onCreateView did not, and records whether
                // any entries exist so the next visit builds the pager straight away.
                case 4660:
                    advertLenght = entities
                            .size();
                    savePicPath();
                    if (!issecord) {
                        initSetup();
                    }
                    if (advertLenght != 0) {
                        SavePicPathShard.setIsSecend(true, shared);
                    } else {
                        SavePicPathShard.setIsSecend(false, shared);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // The camera confirmed the delete: the entry leaves the list, the saved URLs are
                // rewritten and the pager is rebuilt around the adjusted position.
                case 1281:
                    hideLoadingUtil();
                    ToastManager.showText(context, MyResources.getString(context, R.string.deleted));
                    isDelete = true;
                    entities.remove(currentPosition);
                    // After the last page is removed, the position moves back onto the new last
                    // page, so the download button reads an entry that exists.
                    if (currentPosition == entities.size() && currentPosition > 0) {
                        currentPosition--;
                    }
                    advertLenght = entities.size();
                    savePicPath();
                    initSetup();
                if (advertLenght != 0) {
                    SavePicPathShard.setIsSecend(true, shared);
                } else {
                    SavePicPathShard.setIsSecend(false, shared);
                }
                mAdapter.notifyDataSetChanged();
                // With no entries left the activity closes.
                if(entities.size()==0){
                    context.finish();
                }
                    break;
                case -1281:
                    hideLoadingUtil();
                    ToastManager.showText(context, MyResources.getString(context, R.string.dialog_failed));
                    break;
                case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
                    progressDialog.dismiss();
                    break;
                // arg1 is the percent from onProgressUpdate; reaching the bar's max of 100 closes
                // the dialog and shows the success toast.
                case 200:
                     LogManager.e("", "progressDialog.getProgress() = " + progressDialog.getProgress() + ",Max = " + progressDialog.getMax());
                    progressDialog.setProgress(msg.arg1);
                    if (progressDialog.getProgress() == progressDialog.getMax()) {
                        progressDialog.dismiss();
                        ToastManager.showText(context, MyResources.getString(context, R.string.down_ok));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only a refused delete command is handled; other errors are ignored.
     */
    @Override
    public void onReceiveErrorMessage(CameraMessage message, JSONObject resultJson) {
        // delete-file command refused by the camera
        if (message.getCommand() == AmbaCommand.AMBA_DEL_FILE) {
            MyHandler.sendMessage(-1281, null, handler);
        }
    }

    @Override
    public void onReceiveMessage(CameraMessage message, JSONObject resultJson) {
        // Replies without JSON are ignored, and among the rest only the delete command is acted
        // on.
        if (resultJson != null) {
            switch (message.getCommand()) {
                // delete-file command answered by the camera
                case AmbaCommand.AMBA_DEL_FILE:
                    MyHandler.sendMessage(1281, null, handler);
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onReceiveNotification(JSONObject resultJson) {

    }

    @Override
    public void onResume() {
        super.onResume();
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
        hideLoadingUtil();
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 监听网络状态
     */
    private class NetState extends BroadcastReceiver {

        /**
         * When mobile network info exists, the warning appears only if both mobile and Wi-Fi are
         * disconnected; without it, a disconnected Wi-Fi is enough. Pressing OK opens
         * ConnectActivity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) ImagePagerTextFragment.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (gprs != null) {
                if (!gprs.isConnected() && !wifi.isConnected()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(ImagePagerTextFragment.context);
                    ab.setMessage(MyResources.getString(ImagePagerTextFragment.context,R.string.camera_connect_stop));
                    ab.setPositiveButton(MyResources.getString(ImagePagerTextFragment.context,R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(
                                            ImagePagerTextFragment.context, ConnectActivity.class));
                                }
                            }).show();
                }
            } else if (!wifi.isConnected()) {
                AlertDialog.Builder ab = new AlertDialog.Builder(ImagePagerTextFragment.context);
                ab.setMessage(MyResources.getString(ImagePagerTextFragment.context,R.string.camera_connect_stop));
                ab.setPositiveButton(MyResources.getString(ImagePagerTextFragment.context,R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(
                                        ImagePagerTextFragment.context, ConnectActivity.class));
                            }
                        }).show();
            }
        }

    }
    /**
     * Takes the file URL, saves it under DCIM/BPRO5 on external storage, and returns "success" or
     * null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * 在执行线程前的准备工作
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.downloading);
        }

        @Override
        protected String doInBackground(String... f_url) {
            // The local name is the text after the last slash: "a/b/IMG1.JPG" gives "IMG1.JPG".
            fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);
            // 本地文件保存
            downloadingFilename = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/DCIM/BPRO5/"
                    + fileName;
            // Clears any earlier cancellation so it cannot stop this run.
            isCancelled = false;
            File file = new File(downloadingFilename);
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // The reported length is the divisor for the percent.
                int lenghtOfFile = conection.getContentLength();
                InputStream is = conection.getInputStream();

                // This first stream is closed unread; the data comes through the second stream
                // opened by openStream.
                is.close();
                input = new BufferedInputStream(
                        url.openStream(), 8192);
                output = new FileOutputStream(
                        downloadingFilename);
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked before each 1 KB write, so the file keeps whatever
                    // was written up to then.
                    if (isCancelled) {
                        break;
                    }
                    total += count;
                    output.write(data, 0, count);
                    // total is a long so total * 100 does not overflow; 51200 of 102400 bytes
                    // gives 50.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                }
                output.flush();
                output.close();
                input.close();
                // Asks the media scanner to index the new file so galleries can list it.
                MediaScannerConnection.scanFile(ImagePagerTextFragment.context.getApplicationContext(),
                        new String[] { downloadingFilename }, null, null);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                return null;
            } finally {
                // Closes again in every outcome; closeSilently tolerates null and already-closed
                // streams.
                IoUtils.closeSilently(output);
                IoUtils.closeSilently(input);
            }

            // A failed copy returns null instead, and onPostExecute then closes the dialog.
            return "success";
        }

        /**
         * Parses the percent string back to an int and forwards it to the handler as code 200.
         */
        protected void onProgressUpdate(String... progress) {
            Message message = Message.obtain();
            message.what = 200;
            message.arg1 = Integer.parseInt(progress[0]);
            handler.sendMessage(message);

        }

        @Override
        protected void onPostExecute(String result) {
            // On success the dialog was already closed when progress reached 100; only a null
            // result needs closing here.
            isCancelled = true;
            if (result == null) {
                progressDialog.dismiss();
                ToastManager.showText(context, MyResources.getString(context, R.string.dialog_failed));
            }
        }

        /**
         * The bare isCancelled is the fragment's flag that breaks the loop, while
         * this.isCancelled() is AsyncTask's own state, so cancel(true) runs only once.
         */
        public void cancle() {
            isCancelled = true;
            if (!this.isCancelled()) {
                this.cancel(true);
            }
        }

    }
}
