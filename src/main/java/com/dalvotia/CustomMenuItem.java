package com.dalvotia;

/**
 * One entry of a CustomMenu: an id for the listener, a caption and an icon.
 */
public class CustomMenuItem {
    /**
     * The id has no setter, so it stays fixed for the listener while the caption and icon can
     * still change.
     */
    private int mId;
    private String mCaption;
    private int mImageResourceId;

    public CustomMenuItem(int id, String caption, int imageResourceId) {
        mId = id;
        mCaption = caption;
        mImageResourceId = imageResourceId;
    }

    public int getId() {
        return mId;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        mImageResourceId = imageResourceId;
    }
}
