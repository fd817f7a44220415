/*
 * Stand-in for the Meishe video-editing SDK's NvsTimeline (com.meicam.sdk): an (empty) edit timeline with
 * its formats.
 */
package com.meicam.sdk;

public class NvsTimeline {
    final NvsVideoResolution videoRes;
    final NvsRational fps;
    final NvsAudioResolution audioRes;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.fps = fps;
        this.audioRes = audioRes;
    }
}
