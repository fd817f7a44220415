/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc): the player library instance. The real one loads
 * Android native libraries; this one only holds the options so the live-view screens can run here.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    final ArrayList<String> options;
    boolean released;

    public LibVLC(Context context, ArrayList<String> options) {
        this.options = options == null ? new ArrayList<String>() : options;
    }

    public void release() {
        released = true;
    }
}
