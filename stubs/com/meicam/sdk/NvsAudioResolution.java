/*
 * Stand-in for the Meishe video-editing SDK's NvsAudioResolution (com.meicam.sdk): a timeline's sound format.
 */
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
