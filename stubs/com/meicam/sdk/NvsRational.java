/*
 * Stand-in for the Meishe video-editing SDK's NvsRational (com.meicam.sdk): a fraction.
 */
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
