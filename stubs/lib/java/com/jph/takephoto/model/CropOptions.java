// Stand-in for TakePhoto's CropOptions: the aspect ratio a picked image is cropped to.
package com.jph.takephoto.model;

/**
 * Only the aspect ratio is kept; TakePhoto's output size and own-crop settings are absent.
 */
public class CropOptions {

    private final int mAspectX;
    private final int mAspectY;

    private CropOptions(int aspectX, int aspectY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
    }

    public int getAspectX() {
        return mAspectX;
    }

    public int getAspectY() {
        return mAspectY;
    }

    public static class Builder {
        private int mAspectX;
        private int mAspectY;

        public Builder setAspectX(int aspectX) {
            mAspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            mAspectY = aspectY;
            return this;
        }

        public CropOptions create() {
            return new CropOptions(mAspectX, mAspectY);
        }
    }
}
