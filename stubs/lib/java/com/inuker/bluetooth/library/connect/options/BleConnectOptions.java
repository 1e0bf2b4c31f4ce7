// Stand-in for the BluetoothKit library's connect options.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    private final int mConnectTimeout;

    private BleConnectOptions(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    /** How long a connect may take before it fails, in ms. */
    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public static class Builder {
        private int mConnectTimeout = 10000;

        public Builder setConnectTimeout(int millis) {
            mConnectTimeout = millis;
            return this;
        }

        /** Retries and service discovery are not simulated: these are accepted and ignored. */
        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int millis) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(mConnectTimeout);
        }
    }
}
