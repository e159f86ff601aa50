/*
 * Application subclass whose onCreate only runs the base initialization.
 */
package com.example.myapplication;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
    }
}
