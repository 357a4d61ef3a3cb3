/*
 * Application subclass that keeps static handles to itself and its application context, and uses
 * that context to store, read, check and clear a login token and its expiry string in the default
 * shared preferences. onCreate must run before the static token methods, since all but
 * writeAccessToken and clearAndGotoHomePage use the context without a null check. Logging out
 * removes both keys and restarts at LoginActivity in a fresh task. Instance helpers read display
 * metrics once, cache them, and convert between dp and pixels.
 */
package com.zenrivo.zenrivo.module;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.zenrivo.zenrivo.activity.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AccessTokenKeeper extends Application {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID           = "uid";
    private static final String KEY_ACCESS_TOKEN  = "access_token";
    private static final String KEY_EXPIRES_IN    = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * Set only in onCreate and shared by every static method.
     */
    private static Context context;
    private DisplayMetrics displayMetrics = null;

    public AccessTokenKeeper(){
        mInstance=this;
    }
    protected static AccessTokenKeeper mInstance =null;
    public static int first_login = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance =this;
        context=this.getApplicationContext();
    }

    public static AccessTokenKeeper getApp() {
        if (mInstance == null || !(mInstance instanceof AccessTokenKeeper)) {
            mInstance = new AccessTokenKeeper();
            mInstance.onCreate();
        }
        return mInstance;
    }
    public static Context getContext(){
        return   context;
    }
    /**
     * Does nothing until onCreate has set the context, or when token is null; expires is stored as
     * given, without a check.
     */
    public static void writeAccessToken(String token,String expires) {
        if (context == null|| token==null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", token).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("expires", expires).apply();
    }



    public static String readToken() {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", "");
        return token;
    }

    /**
     * True for any non-empty stored token, expired or not; a missing key reads as the empty
     * default.
     */
    public static boolean hasLogin() {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", "");
        if (token.isEmpty()) {
            return false;
        } else return true;
    }


    /**
     * Parses the stored expiry with a fixed English-locale pattern and reports expired only once
     * it lies more than a day in the past: an expiry 12 hours ago gives false, one 30 hours ago
     * gives true. No stored value, or one that fails to parse, gives false.
     */
    public static boolean isExpired(Context context) {
        boolean return_bool = false;
        String expires = PreferenceManager.getDefaultSharedPreferences(context).getString("expires", "");
        if (expires.isEmpty()) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("E,dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        Date date;
        try {
            date = formatter.parse(expires);
            Calendar calendar= Calendar.getInstance();
            calendar.add(Calendar.DATE,-1);//日期减1
            Date date1 = calendar.getTime();
            if(date.before(date1)){
                return_bool=true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return return_bool;
    }


    /**
     * Skipped entirely when onCreate has not run, so neither are the keys removed nor is the login
     * screen started.
     */
    public static void clearAndGotoHomePage() {
        if (context!=null){
            clear();
            resetApplication();
        }
    }

    public static void clear(){
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("access_token").remove("expires").apply();
    }

    public static void resetApplication(){

        Intent launchIntent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK drops
        // the existing back stack so Back cannot return to screens opened earlier.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launchIntent);

    }

    /**
     * Metrics are read from resources on first use and cached; later calls here and in the height
     * and width getters reuse them until setDisplayMetrics replaces them.
     */
    public float getScreenDensity() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.density;
    }

    public int getScreenHeight() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }

        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }

        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics DisplayMetrics) {
        this.displayMetrics = DisplayMetrics;
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dp2px(float dp) {
        return (int) (dp * getScreenDensity() + 0.5F);
    }

    /**
     * Same rounding the other way: 100 px at density 3 gives 33.33 + 0.5, truncated to 33.
     */
    public int px2dp(float px) {
        return (int) (px / getScreenDensity() + 0.5F);
    }

    public String getFilesDirPath() {

        return getFilesDir().getAbsolutePath();
    }

    public String getCacheDirPath() {
        return getCacheDir().getAbsolutePath();
    }
}
