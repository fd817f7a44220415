/*
 * Sends a local file over the AmbaCameraDataConnection data socket on its own thread, in chunks of
 * up to 10240 bytes. After each chunk it passes the running byte total to the callback, and any
 * exception goes to the same callback's onError. run loops until end of file or until stopThread
 * clears the flag, which is checked only between chunks.
 */
package com.ralvelix.lib.lib;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class UploadFileThread extends Thread {

    private File file;

    private UploadFileCallback callback;

    private boolean isRunning = false;

    public UploadFileThread(File file, UploadFileCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
            BufferedOutputStream out = new BufferedOutputStream(AmbaCameraDataConnection.getDataSocket().getOutputStream());

            byte[] data = new byte[10240];
            int length = 0, written = 0;

            isRunning = true;
            while (isRunning) {
                if ((length = in.read(data)) < 0) {
                    Log.d("upload", "written=" + written);
                    in.close();
                    return;
                }
                out.write(data, 0, length);
                out.flush();
                written += length;
                // The callback gets the running total, not the chunk size: a 25000-byte file
                // reports 10240, 20480, then 25000. End of file only writes a debug log.
                callback.onProgress(written);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }

    }

    public void stopThread() {
        isRunning = false;
    }
}
