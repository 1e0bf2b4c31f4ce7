package com.welrizo.jmq;

import android.app.Application;
import android.content.Context;

/**
 * The application: every screen reaches it through getInstance() or getContext().
 */
public class AppHolder extends Application {

    private static AppHolder instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppHolder getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
