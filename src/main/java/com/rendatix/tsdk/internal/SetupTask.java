/*
 * Runs the SDK setup request on a background thread and hands the result to a callback on the main
 * thread. doInBackground posts the app id, channel id, key and installed version code to the
 * "setup" service path. On an "ok" response it builds an AppInfo from the charge rate, product
 * list, upgrade fields and optional client options. appInfo and errorMessage carry state from the
 * background phase to onPostExecute, which reports success exactly when appInfo was built and
 * otherwise passes on the stored message. The static helpers read package data from the Platform's
 * current Activity, so that Activity must be set before they are called.
 */
package com.rendatix.tsdk.internal;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.rendatix.tsdk.AppInfo;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.ProductInfo;
import com.rendatix.tsdk.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetupTask extends AsyncTask<Void, Integer, Boolean> {

    private int appId;
    private int channelId;
    private String appKey;

    private String errorMessage;
    private AppInfo appInfo;

    private Platform.SetupCallback callback;

    public SetupTask(int appId, int channelId, String appKey, Platform.SetupCallback callback) {
        this.appId = appId;
        this.channelId = channelId;
        this.appKey = appKey;
        this.callback = callback;
    }

    public static String getPackageName() {
        Activity activity = Platform.getInstance().getActivity();
        return activity.getPackageName();
    }

    /**
     * Falls back to "0.0" when the package manager cannot find this app's own package.
     */
    public static String getVersionName() {
        Activity activity = Platform.getInstance().getActivity();

        String version = "0.0";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns the integer versionCode as text, for example 12 becomes "12", or "0" if the package
     * lookup fails.
     */
    public static String getVersionBuild() {
        Activity activity = Platform.getInstance().getActivity();

        String versionBuild = "0";
        try {
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            versionBuild = String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionBuild;
    }

    public static int getAndroidApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // ComponentType.NONE is used because setup belongs to no single component.
        String path = Platform.getServicePath(ComponentType.NONE, "setup");
        JSONObject param = new JSONObject();
        try {
            param.put("appId", appId);
            param.put("channelId", channelId);
            param.put("appKey", appKey);
            param.put("versionCodeBuild", SetupTask.getVersionBuild());

            JSONObject response = RequestHelper.doPost(path, param);
            // getBoolean throws if "ok" is missing, which lands in the catch below and fails setup
            // with that exception's message.
            boolean ok = response.getBoolean("ok");
            if (ok) {
                int chargeRate = response.getInt("chargeRate");
                ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
                // The product list and each product's productId, name and coins are required; if
                // any of them is missing, getJSONArray or getString throws and the whole setup
                // fails.
                JSONArray jProducts = response.getJSONArray("products");
                for (int i = 0; i < jProducts.length(); i++) {
                    JSONObject jProduct = jProducts.getJSONObject(i);
                    String productId = jProduct.getString("productId");
                    String name = jProduct.getString("name");
                    int coins = jProduct.getInt("coins");
                    ProductInfo productInfo = new ProductInfo(productId, name, coins);
                    products.add(productInfo);
                }

                String latestVersion = response.getString("latestVersion");
                boolean forceUpgrade = response.getBoolean("forceUpgrade");
                String storeLink = response.getString("storeLink");
                String action = response.getString("action");

                HashMap<String, String> clientOptions = new HashMap<>();
                // optJSONObject returns null when "clientOptions" is absent or not an object, so
                // the map stays empty instead of failing setup.
                JSONObject jClientOptions = response.optJSONObject("clientOptions");
                if (jClientOptions != null) {
                    Iterator<String> keys = jClientOptions.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jClientOptions.getString(key);
                        clientOptions.put(key, value);
                    }
                }

                // This is the only assignment of appInfo, so the task succeeds only if every
                // required field above was read.
                appInfo = new AppInfo(appId, appKey, channelId, chargeRate, products, latestVersion, forceUpgrade, storeLink, action, clientOptions);
            } else {
                // optString yields an empty string when the response has no message.
                this.errorMessage = response.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        }
        // An exception thrown before appInfo was assigned leaves it null, so this returns false
        // with the exception's message stored.
        return appInfo != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            callback.onSuccess(appInfo);
        } else {
            callback.onError(errorMessage);
        }
    }
}
