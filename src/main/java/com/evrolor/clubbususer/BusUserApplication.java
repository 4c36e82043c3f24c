package com.evrolor.clubbususer;

import android.app.Application;
import android.content.Context;

import com.naver.maps.map.NaverMapSdk;

/**
 * Application subclass that registers the Naver Maps client in onCreate and keeps itself in a
 * static field, so getInstance and getAppContext work only after onCreate has run.
 */
public class BusUserApplication extends Application {

    private static BusUserApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        NaverMapSdk.getInstance(this).setClient(
                new NaverMapSdk.NcpKeyClient("YOUR_NCP_CLIENT_ID"));

        instance = this;
    }

    public static BusUserApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
