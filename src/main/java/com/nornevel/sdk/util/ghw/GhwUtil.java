/*
 * Static Android helpers that store strings in a private SharedPreferences file, read manifest
 * meta-data, and build a persistent client id. The client id comes from ANDROID_ID, or falls back
 * to IMEI or a random seed, and is hashed to hex through getMD5Hex and convertByteToHex. The class
 * also provides the Unix time in seconds, the time-zone offset, and conversions between
 * micro-units and whole currency amounts.
 */
package com.nornevel.sdk.util.ghw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nornevel.sdk.GhwSharedPrefHelper;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class GhwUtil {

    private static final String TAG = "GhwUtil";

    private static final String SHARE_PREF_KEY = "SHARE_PREF_KEY";

    /**
     * The Context must actually be an Activity, because the cast throws ClassCastException
     * otherwise; commit() writes synchronously before returning.
     */
    public static void writeString2Cache(Context ct, String strKey, String strVal) {
        SharedPreferences sp = ((Activity) ct).getSharedPreferences(SHARE_PREF_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(strKey, strVal);
        ed.commit();
    }

    public static String getStringFromCache(Context ct, String key) {
        SharedPreferences sp = ((Activity) ct).getSharedPreferences(SHARE_PREF_KEY,
                Activity.MODE_PRIVATE);
        // A key that was never written reads back as "".
        return sp.getString(key, "");

    }


    /**
     * Returns "" when the package lookup fails, when there is no meta-data, or when the key is
     * absent; non-string values go through String.valueOf, so an integer 5 becomes "5".
     */
    public static String getMataDataFromManifest(Context context, String name) {
        String value = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData == null) {
                return value;
            }
            if (metaData.containsKey(name)) {
                value = String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return value;
    }

    /**
     * Unlike the single-key lookup, this returns null both when the lookup fails and when the
     * manifest declares no meta-data.
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return metaData;
    }

    /**
     * 获取imei号
     *
     * @param ct
     * @return
     */
    public static String getImei(Context ct) {
        TelephonyManager telephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        // On Android, getDeviceId requires the READ_PHONE_STATE permission and throws
        // SecurityException without it.
        return telephonyManager.getDeviceId();
    }

    public static String getClientId(Context context) {
        String cid = "";
        // The stored id is read first and is computed only while the stored value is empty; saving
        // it at the end makes later calls return the same value.
        GhwSharedPrefHelper sharedPrefHelper = GhwSharedPrefHelper.newInstance(context, "ghw_sdk_config");
        cid = sharedPrefHelper.getString("ghw_sdk_client_id", "");
        if ("".equals(cid)) {
            String deviceId =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // ANDROID_ID is used unless it is null or equals the one fixed value excluded
                // here.
                if (deviceId != null && !"9774d56d682e549c".equals(deviceId)) {
                    cid = GhwUtil.getMD5Hex(deviceId);
                } else {
                    deviceId = getImei(context);
                    if (deviceId != null && !"".equals(deviceId)
                            && !"000000000000000".equals(deviceId)) {
                        // The package name is appended before hashing, so different apps on the
                        // same device get different ids.
                        cid = GhwUtil.getMD5Hex(deviceId + context.getPackageName());
                    } else {
                        // As a last resort, a random long plus the current time is hashed, so this
                        // id stays stable only through the saved preference.
                        cid = GhwUtil.getMD5Hex(context.getPackageName() + (new Random()).nextLong()
                                + System.currentTimeMillis());
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the current millisecond time is used as the id as-is.
                cid = String.valueOf(System.currentTimeMillis());
            }
            sharedPrefHelper.saveString("ghw_sdk_client_id", cid);
        }
        return cid;
    }

    /**
     * unix 时间戳
     *
     * @return
     */

    public static Long getCurrentTimestamp() {
        // Integer division drops the milliseconds; for example, 1500 ms becomes 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * md5摘要
     *
     * @param strText
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String getMD5Hex(String strText) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset.
        digest.update(strText.getBytes());
        return convertByteToHex(digest.digest());
    }

    /**
     * 货币转化
     *
     * @param microsPrice
     * @return
     */
    public static float microsToDollar(long microsPrice) {
        float dollarPrice;
        try {
            BigDecimal big = new BigDecimal(microsPrice);
            // Moving the decimal point six places divides by 10^6 exactly; for example, 1990000
            // becomes 1.99 before it is narrowed to a float.
            big = big.movePointLeft(6);
            dollarPrice = big.floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            dollarPrice = microsPrice / 1000000f;
        }
        return dollarPrice;
    }

    /**
     * 美元转化为mc
     *
     * @param dollerPrice
     * @return
     */
    public static long dollerToMicros(float dollerPrice) {
        long microsPrice;
        try {
            // Going through String.valueOf gives BigDecimal the short decimal form; for example,
            // 1.99f becomes "1.99" and then 1990000, avoiding the float's binary expansion.
            // longValue() drops any digits past six decimal places.
            BigDecimal big = new BigDecimal(String.valueOf(dollerPrice));
            big = big.movePointRight(6);
            microsPrice = big.longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            microsPrice = (long) dollerPrice * 1000000;
        }
        return microsPrice;

    }

    /**
     * 获取当前时间时区
     *
     * @return
     */
    public static String getTimeZome() {
        // The "Z" pattern gives an RFC 822 offset such as "+0800".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z", Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }


    private static String convertByteToHex(byte[] byteData) {

        // 将字节数组转换成16进制字符串
        StringBuilder sbHex = new StringBuilder();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 256 forces three hex digits, and substring(1) keeps the last two, so every
            // byte gives exactly two lowercase digits; for example, 0x0A becomes 266, then "10a",
            // then "0a". A 16-byte MD5 digest therefore becomes 32 characters.
            sbHex.append(Integer.toString(256 + (byteData[i] & 0xFF), 16).substring(1));
        }
        return sbHex.toString();
    }

}
