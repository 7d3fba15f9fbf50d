package com.velmeren.spiraapps.utils;

import android.content.Context;

public class Mob {

    /**
     * The maker's page of apps in the Play store ("More apps").
     */
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Spira+Apps";

    /**
     * Gives the same answer as Utils.isDeviceOnline for the context.
     */
    public static boolean isOnline(Context context) {
        return Utils.isDeviceOnline(context);
    }
}
