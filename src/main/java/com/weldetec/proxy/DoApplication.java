/*
 * Android Application subclass whose attachBaseContext only passes the base context to the
 * superclass.
 */
package com.weldetec.proxy;

import android.app.Application;
import android.content.Context;

public class DoApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


}
