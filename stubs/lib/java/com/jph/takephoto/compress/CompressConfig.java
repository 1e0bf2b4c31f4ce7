// Stand-in for TakePhoto's CompressConfig: the largest size a picked image may have.
package com.jph.takephoto.compress;

public class CompressConfig {

    private final int mMaxSize;

    private CompressConfig(int maxSize) {
        mMaxSize = maxSize;
    }

    /** Most bytes the saved JPEG may take. */
    public int getMaxSize() {
        return mMaxSize;
    }

    public static class Builder {
        private int mMaxSize = 100 * 1024;

        public Builder setMaxSize(int maxSize) {
            mMaxSize = maxSize;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(mMaxSize);
        }
    }
}
