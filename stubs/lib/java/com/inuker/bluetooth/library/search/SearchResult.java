// Stand-in for the BluetoothKit library's search result: one device found.
package com.inuker.bluetooth.library.search;

public class SearchResult {

    private final String mName;
    private final String mAddress;

    /**
     * Built from a name and an address, while BluetoothKit's takes a BluetoothDevice.
     */
    public SearchResult(String name, String address) {
        mName = name;
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SearchResult && mAddress.equals(((SearchResult) other).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.hashCode();
    }
}
