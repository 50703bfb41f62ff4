/*
 * Static helpers used across the app: media orientation lookup, stream reading, string and date
 * checks, network status, the search engine choice, keyboard hiding, Vietnamese diacritic
 * stripping, mm:ss formatting and slide animations. The helpers share no state except the
 * Vietnamese sign table and the animation duration, and each can be called on its own.
 */
package com.teldetro.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.teldetro.downloader.searchengine.Mp3SkullEngine;
import com.teldetro.downloader.searchengine.SearchEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class Utility {

    /**
     * Row 0 lists base letters. Row i holds accented forms that removeSign4VietnameseString maps
     * to base letter i-1, so row 1 maps to 'a', row 2 to 'A' and row 11 to 'd'.
     */
    public static final String[] VietnameseSigns = new String[]{
            "aAeEoOuUiIdDyY",

            //Start with a
            "áàạảãâấầậẩẫăắằặẳẵ",
            "ÁÀẠẢÃÂẤẦẬẨẪĂẮẰẶẲẴ",

            //Start with e

            "éèẹẻẽêếềệểễ",
            "ÉÈẸẺẼÊẾỀỆỂỄ",

            //Start with o
            "óòọỏõôốồộổỗơớờợởỡ",
            "ÓÒỌỎÕÔỐỒỘỔỖƠỚỜỢỞỠ",

            //Start with u
            "úùụủũưứừựửữ",
            "ÚÙỤỦŨƯỨỪỰỬỮ",

            //Others
            "íìịỉĩ",
            "ÍÌỊỈĨ",
            "đ",
            "Đ",
            "ýỳỵỷỹ",
            "ÝỲỴỶỸ"};

    /*******
     * Filter the orientation of a picture
     */
    public static int getOrientationFromMediaStore(Context context, Uri imageUri) {
        // Returns -1 for a null URI or when the query yields no row; the cursor is closed on both
        // exit paths.
        if (imageUri == null) return -1;
        String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }
        if (cursor != null) cursor.close();
        return -1;
    }

    /**
     * Coverting a InputStream To String
     *
     * @param is InputStream to be read
     */
    public static String inputStreamToString(InputStream is) throws IOException {
        String line = "";
        String result = "";
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        // readLine strips line terminators, so lines are joined without separators: "ab\ncd"
        // yields "abcd".
        while ((line = rd.readLine()) != null) {
            result += line;
        }
        return result;
    }

    /**
     * Check if a string is empty
     *
     * @param string String to be checked
     */
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isFuture(final Date date) {
        // True only for a date strictly later than now; a date equal to the current instant gives
        // false.
        return date.compareTo(new Date()) > 0;
    }


    /**
     * check network connection
     */
    public static boolean isNetWorkAvailabel(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Only mobile and Wi-Fi are checked, mobile first; any exception leaves status false.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null
                    && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null
                        && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
                else
                    status = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;

    }

    public static SearchEngine getSearchEngine(){
        // Mp3Service obtains its engine here, so every search uses a fresh Mp3SkullEngine.
        return new Mp3SkullEngine();
    }

    public static void hideSoftInputFromWindow(View v, Activity mActivity) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static String removeSign4VietnameseString(String s) {
        //Tiến hành thay thế , lọc bỏ dấu cho chuỗi
        for (int i = 1; i < VietnameseSigns.length; i++) {
            for (int j = 0; j < VietnameseSigns[i].length(); j++)
                s = s.replace(VietnameseSigns[i].charAt(j), VietnameseSigns[0].charAt(i - 1));
        }

        s = s.replace('?', ' ');
        return s;
    }

    /**
     * Duration in milliseconds for both viewUp and viewDown.
     */
    private static long ANIMATION_TIME = 500;

    public static String getTimeFomat(int count_time){

        // Example: 125 gives minute 2 and second 5, formatted as "02:05"; minutes are not wrapped
        // into hours, so 3700 gives "61:40".
        int minute = count_time/60;
        int second = count_time%60;

        String output = "";

        output = output+(minute>9?"":"0")+minute;
        output = output+":";
        output = output+(second>9?"":"0")+second;

        return output;
    }

    public static void viewUp(View mView) {
        // Starts one view height below and slides up to its resting place; fillAfter keeps the
        // final frame.
        TranslateAnimation anim = new TranslateAnimation(0, 0, mView.getHeight(), 0);
        anim.setDuration(ANIMATION_TIME);
        anim.setFillAfter(true);
        mView.startAnimation(anim);
    }

    public static void viewDown(View mView,Animation.AnimationListener mAnimationListener) {
        // Slides down by the view's own height and stays there because of fillAfter.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mView.getHeight());
        anim.setDuration(ANIMATION_TIME);
        anim.setFillAfter(true);
        mView.startAnimation(anim);
        if(mAnimationListener!=null)
        anim.setAnimationListener(mAnimationListener);
    }
}
