package com.solvenor.catcamera.frame.models;

import java.util.ArrayList;

/**
 * A tab of the frame catalogue: its title, its place among the tabs and its frames.
 */
public class FrameType {
    private String name;
    private int position;
    private ArrayList<Frame> list;

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<Frame> getList() {
        return list;
    }
}
