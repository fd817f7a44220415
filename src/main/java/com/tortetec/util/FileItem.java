package com.tortetec.util;

/**
 * One file of the camera's file list (cmd 3015): name, card path (A:\...), size in bytes, time
 * code and time text, as the camera sends them.
 */
public class FileItem {

    public String NAME;
    public String FPATH;
    public String SIZE;
    public String TIMECODE;
    public String TIME;

    public FileItem(String NAME, String FPATH, String SIZE, String TIMECODE, String TIME) {
        this.NAME = NAME;
        this.FPATH = FPATH;
        this.SIZE = SIZE;
        this.TIMECODE = TIMECODE;
        this.TIME = TIME;
    }
}
