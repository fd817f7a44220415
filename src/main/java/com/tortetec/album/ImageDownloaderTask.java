/*
 * Downloads one camera thumbnail off the UI thread and shows it in an ImageView. doInBackground
 * builds the request from the file URL and cmd and reads the whole reply into memory. Only when
 * those bytes decode as a bitmap does it write them to the thumbnail folder under the file name.
 * onPostExecute then runs on the UI thread and sets the bitmap if the view is still there.
 */
package com.tortetec.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welrira.CameraApplication;
import com.zenvitor.util.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a camera file's thumbnail, saves it as CameraApplication.THUMB_DOWNLOAD_PATH/name (where
 * MovieListAdapter looks first) and shows it. Parameters: the file's URL, its name and the
 * thumbnail cmd.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageDownloaderTask";
    /**
     * Weak so the task never keeps the view, and the screen holding it, from being collected;
     * get() may return null by the time onPostExecute runs.
     */
    private final WeakReference<ImageView> imageViewReference;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            // params[0] is the file URL and params[2] the thumbnail cmd, so a URL u and cmd c are
            // requested as u?custom=1&cmd=c.
            conn = (HttpURLConnection) new URL(params[0] + "?custom=1&cmd=" + params[2]).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            // The camera answers with XML instead of an image when it has no thumbnail.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // A reply that does not decode, such as the XML answer, gives null, so nothing is
            // written to disk and null is returned.
            if (bitmap != null) {
                // The raw downloaded bytes are saved, not a re-encoded bitmap, under the name
                // params[1]; an existing file of that name is overwritten.
                FileOutputStream fos = new FileOutputStream(new File(CameraApplication.THUMB_DOWNLOAD_PATH, params[1]));
                fos.write(data);
                fos.close();
            }
            return bitmap;
        } catch (Exception e) {
            LogManager.e(TAG, "thumbnail " + params[0] + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        // Skips the update when the view has been collected or no bitmap came back, so the view
        // keeps whatever it showed before.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
