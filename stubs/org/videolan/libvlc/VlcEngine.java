/*
 * Stand-in for the camera kit's VlcEngine (org.videolan.libvlc): the state of the live-view player that
 * NVTKit's log monitor watches; restartPlayer stops and plays the current player again.
 */
package org.videolan.libvlc;

public class VlcEngine {
    static volatile MediaPlayer current;

    public static boolean isPlay() {
        MediaPlayer p = current;
        return p != null && p.isPlaying();
    }

    public static void restartPlayer() {
        MediaPlayer p = current;
        if (p != null) {
            p.stop();
            p.play();
        }
    }
}
