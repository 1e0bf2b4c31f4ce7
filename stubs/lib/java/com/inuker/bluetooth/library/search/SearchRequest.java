// Stand-in for the BluetoothKit library's search request: rounds of BLE scanning.
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    private final int mDuration;
    private final int mTimes;

    private SearchRequest(int duration, int times) {
        mDuration = duration;
        mTimes = times;
    }

    /** Length of one round, in ms. */
    public int getDuration() {
        return mDuration;
    }

    public int getTimes() {
        return mTimes;
    }

    public static class Builder {
        private int mDuration;
        private int mTimes;

        public Builder searchBluetoothLeDevice(int duration, int times) {
            mDuration = duration;
            mTimes = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(mDuration, mTimes);
        }
    }
}
