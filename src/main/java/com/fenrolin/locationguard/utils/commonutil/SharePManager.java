/*
 * Every getter and setter reads or writes one fixed key in the same preferences file. Values are
 * fetched on each call, not held in fields. A setter's apply() updates memory at once and writes
 * to disk later, so a get right after a set already sees the new value.
 */
package com.fenrolin.locationguard.utils.commonutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrolin.locationguard.base.MyApp;

/**
 * The app's flags and cached values, kept in one SharedPreferences file. Strings default to "",
 * numbers to 0 and flags to false.
 */
public class SharePManager {
    /**
     * Renaming this file would leave every stored flag and value behind and bring back the
     * defaults.
     */
    private static final String FILE = "locationguard_prefs";

    /**
     * Depends on MyApp.onCreate having stored the context, so none of these methods may run before
     * the application is created.
     */
    private static SharedPreferences sp() {
        return MyApp.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys come back as "", never null, so callers test with isEmpty rather than a null
     * check.
     */
    private static String getString(String key) {
        return sp().getString(key, "");
    }

    private static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    // 是否已同意协议
    public static boolean getIS_READ_XIEYI() {
        // Stays false until the setter is called with true.
        return sp().getBoolean("is_read_xieyi", false);
    }

    public static void setIS_READ_XIEYI(boolean value) {
        sp().edit().putBoolean("is_read_xieyi", value).apply();
    }

    // 1 once the guide has been left
    public static int getCACHE_IS_FIRSET() {
        // 0 until the setter stores another value, so a fresh install reads 0.
        return sp().getInt("cache_is_firset", 0);
    }

    public static void setCACHE_IS_FIRSET(int value) {
        sp().edit().putInt("cache_is_firset", value).apply();
    }

    /**
     * 0 means no sid has been stored yet.
     */
    public static long getCachedSid() {
        return sp().getLong("cached_sid", 0L);
    }

    public static void setCachedSid(long value) {
        sp().edit().putLong("cached_sid", value).apply();
    }

    // 1 member, 0 not
    public static int getCachedVip() {
        return sp().getInt("cached_vip", 0);
    }

    public static void setCachedVip(int value) {
        sp().edit().putInt("cached_vip", value).apply();
    }

    /**
     * Defaults to false, like every flag here.
     */
    public static boolean getIS_READ_NOTIFY() {
        return sp().getBoolean("is_read_notify", false);
    }

    public static void setIS_READ_NOTIFY(boolean value) {
        sp().edit().putBoolean("is_read_notify", value).apply();
    }

    /**
     * Empty until a login stores the user id; requests that send it then send "".
     */
    public static String getCachedUserid() {
        return getString("cached_userid");
    }

    public static void setCachedUserid(String value) {
        putString("cached_userid", value);
    }

    public static String getCachedPhone() {
        return getString("cached_phone");
    }

    public static void setCachedPhone(String value) {
        putString("cached_phone", value);
    }

    public static String getCachedUserName() {
        return getString("cached_user_name");
    }

    public static void setCachedUserName(String value) {
        putString("cached_user_name", value);
    }

    public static String getIS_FUFEI_DAY() {
        return getString("is_fufei_day");
    }

    public static void setIS_FUFEI_DAY(String value) {
        putString("is_fufei_day", value);
    }

    public static String getIS_GUANLIAN_DAY() {
        return getString("is_guanlian_day");
    }

    public static void setIS_GUANLIAN_DAY(String value) {
        putString("is_guanlian_day", value);
    }

    public static String getAMBULANSE_ADDRESS() {
        return getString("ambulanse_address");
    }

    public static void setAMBULANSE_ADDRESS(String value) {
        putString("ambulanse_address", value);
    }

    /**
     * MyApp records all five device fields only while this reads empty, so storing "" here makes
     * the next start collect them again.
     */
    public static String getUSER_MODEL() {
        return getString("user_model");
    }

    public static void setUSER_MODEL(String value) {
        putString("user_model", value);
    }

    public static String getUSER_MAC() {
        return getString("user_mac");
    }

    public static void setUSER_MAC(String value) {
        putString("user_mac", value);
    }

    public static String getUSER_ANDROID() {
        return getString("user_android");
    }

    public static void setUSER_ANDROID(String value) {
        putString("user_android", value);
    }

    public static String getUSER_IMEI() {
        return getString("user_imei");
    }

    public static void setUSER_IMEI(String value) {
        putString("user_imei", value);
    }

    public static String getUSER_IMEI1() {
        return getString("user_imei1");
    }

    public static void setUSER_IMEI1(String value) {
        putString("user_imei1", value);
    }

    /**
     * These three values read "" until their setters have stored something.
     */
    public static String getWX_APP_ID() {
        return getString("wx_app_id");
    }

    public static void setWX_APP_ID(String value) {
        putString("wx_app_id", value);
    }

    public static String getWX_SHANGHU_ID() {
        return getString("wx_shanghu_id");
    }

    public static void setWX_SHANGHU_ID(String value) {
        putString("wx_shanghu_id", value);
    }

    public static String getWX_ZHIFU_KEY() {
        return getString("wx_zhifu_key");
    }

    public static void setWX_ZHIFU_KEY(String value) {
        putString("wx_zhifu_key", value);
    }
}
