/*
 * Holds the fields of one movie-size Item parsed from the camera's reply, filled in through
 * setters. Name, index and size can be read back; frame rate and type are only stored, because
 * they have no getters.
 */
package com.tortetec.util;

/**
 * One movie size of the camera (an Item of the cmd 3030 reply).
 */
public class ParseRecSizeResult {

    private String name;
    private String index;
    private String size;
    private String framRate;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setFramRate(String framRate) {
        this.framRate = framRate;
    }

    public void setType(String type) {
        this.type = type;
    }
}
