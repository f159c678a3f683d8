/*
 * Stores the application context in a static field at startup, so code without a Context can reach
 * it, and starts the notification client with its open and receive handlers. getAppContext returns
 * null before onCreate runs. MultiDex is installed when the base context attaches, which comes
 * before onCreate.
 */
package com.cyrovex.quotes.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import unnamed.NotificationClient;
import unnamed.NotificationOpenHandler;
import unnamed.NotificationReceiveHandler;

public class MyApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    @Override public void onCreate() {
        super.onCreate();
        MyApplication.appContext = getApplicationContext();
        NotificationClient.init(this)
                .setOpenHandler(new NotificationOpenHandler())
                .setReceiveHandler(new NotificationReceiveHandler())
                .start();
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
