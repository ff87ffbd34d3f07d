package com.fenrolin.locationguard.base;

import android.app.Application;
import android.content.Context;

import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.netease.nis.quicklogin.QuickLogin;

/**
 * The application: holds the context for the helpers and the one-tap login instance that every
 * screen uses, and records the device fields that the login requests send.
 */
public class MyApp extends Application {

    private static Context context;
    public static QuickLogin quickLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        quickLogin = QuickLogin.getInstance(context, "locationguard");
        if (ExampleUtil.isEmpty(SharePManager.getUSER_MODEL())) {
            SharePManager.setUSER_MODEL(UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel());
            SharePManager.setUSER_MAC(UUIDUtils.getMac(context));
            SharePManager.setUSER_ANDROID(UUIDUtils.getAndroidId(context));
            SharePManager.setUSER_IMEI(UUIDUtils.getIMEI(context, 0));
            SharePManager.setUSER_IMEI1(UUIDUtils.getIMEI(context, 1));
        }
    }

    public static Context getContext() {
        return context;
    }
}
