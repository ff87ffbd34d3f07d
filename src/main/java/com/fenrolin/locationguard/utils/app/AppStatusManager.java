package com.fenrolin.locationguard.utils.app;

/**
 * Holds the app's start state: the splash and guide set 1 once the app has been started through
 * them; 0 until then.
 */
public class AppStatusManager {
    private static final AppStatusManager INSTANCE = new AppStatusManager();
    private int appStatus;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
