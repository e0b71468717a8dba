package com.lormevio.notate.app.filemanager.common;

/** A part of the screen that can be switched off while another part is busy. */
public interface Enable {
    boolean isEnable();

    void setEnable(boolean enable);
}
