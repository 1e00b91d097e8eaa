package com.landaza.generic;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;

/**
 * The application. It keeps its context for the code that runs without one (the DNS look-up task)
 * and starts Realm.
 */
public class LandaZa extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Realm.init(this);
    }
}
