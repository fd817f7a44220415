package com.ralvelix.lib.lib;

/**
 * Told the running total of bytes sent while a file goes up over the data socket.
 */
public interface UploadFileCallback {

    void onProgress(int written);

    /** Told when the upload stops on a failed read or write. */
    void onError(Exception e);
}
