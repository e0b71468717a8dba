package com.sytevel.richtexteditor;

/**
 * The resources and size limits that an attachment handler gives the attachments: pin (resize)
 * and close icons, border colour, and the largest width and height (-1: no limit).
 */
public class AttachmentProperties {
    private final int mPinResource;
    private final int mCloseImgIconResource;
    private final int mCloseAudioIconResource;
    private final int mBorderColorRes;
    private final int mMaxWidth;
    private final int mMaxHeight;

    public AttachmentProperties(int pinResource, int closeImgIconResource, int closeAudioIconResource,
                                int borderColorRes, int maxWidth, int maxHeight) {
        mPinResource = pinResource;
        mCloseImgIconResource = closeImgIconResource;
        mCloseAudioIconResource = closeAudioIconResource;
        mBorderColorRes = borderColorRes;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public int getPinResource() {
        return mPinResource;
    }

    public int getCloseImgIconResource() {
        return mCloseImgIconResource;
    }

    public int getCloseAudioIconResource() {
        return mCloseAudioIconResource;
    }

    public int getBorderColorRes() {
        return mBorderColorRes;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }
}
