/*
 * Logs application start and installs MultiDex in attachBaseContext, before onCreate runs, so
 * classes from secondary dex files can load.
 */
package com.pridetra;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;


public class MyApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("debug", "Start Application");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
