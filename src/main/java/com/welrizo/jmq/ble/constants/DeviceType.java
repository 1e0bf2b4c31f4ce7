/*
 * Lists the supported BLE device kinds, each with a fixed id and type code, and gives four of them
 * a constant device-name prefix string.
 */
package com.welrizo.jmq.ble.constants;

public enum DeviceType {
    TREADMILL(-1, -1),
    GFIT_BAND(1, 0),
    GFIT_HEART_RATE_BAND(2, 3),
    WEIGHT_FAT_SCALE(101, 1),
    HEART_RATE_MONITOR(202, 11),
    MI_BAND_THREE(6,6);

    DeviceType(int id, int type) {
        this.id = id;
        this.type = type;
    }

    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Kinds without a case here, such as WEIGHT_FAT_SCALE and HEART_RATE_MONITOR, fall out of the
     * switch.
     */
    public String getDeviceNamePrefix(){
        switch (this){
            case GFIT_HEART_RATE_BAND:
                return "Chitu ba";
            case GFIT_BAND:
                return "Connect_in_Gfit_App";
            case TREADMILL:
                return "RunnerT";
            case MI_BAND_THREE:
                return "Mi Band 3";
        }
        // Reached only by kinds with no prefix case, which get an empty string rather than null.
        return "";
    }
}
