/*
 * Process-wide flags held in static fields, each read and set through a plain getter and setter
 * with no other logic. Nothing persists them, so they return to their initial values when the
 * process restarts.
 */
package com.welrizo.jmq.ble.base;

public class AppStatus {

    private static boolean needRefreshUserInfo = false;
    private static boolean isSportActivity = false;
    private static boolean bandConnected = false;
    /**
     * The only flag that starts true; the other three start false.
     */
    private static boolean isNeedSpeak = true;

    /**
     * Return whether the user information needs to be refreshed.
     */
    public static boolean isNeedRefreshUserInfo() {
        return needRefreshUserInfo;
    }

    public static void setNeedRefreshUserInfo(boolean need) {
        needRefreshUserInfo = need;
    }

    public static boolean isSportActivity() {
        return isSportActivity;
    }

    public static void setSportActivity(boolean sportActivity) {
        isSportActivity = sportActivity;
    }

    public static boolean isBandConnected() {
        return bandConnected;
    }

    public static void setBandConnected(boolean bandConnected) {
        AppStatus.bandConnected = bandConnected;
    }

    public static boolean isNeedSpeak() {
        return isNeedSpeak;
    }

    public static void setNeedSpeak(boolean needSpeak) {
        isNeedSpeak = needSpeak;
    }
}
