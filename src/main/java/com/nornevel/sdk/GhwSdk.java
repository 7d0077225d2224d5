/*
 * Fetches an app's tracking configuration once and caches it in shared preferences. A lazily
 * created singleton reads the app id, key and base URL from manifest meta-data. The static
 * initConfig then runs a background task that first looks for all six cached values, and only if
 * one is missing does it post a signed request, parse the JSON reply and save it. The outcome
 * reaches the caller's GhwCallback in onPostExecute. isInitialized checks the same six keys
 * without any network call, and clearConfig empties the preference file so that the next
 * initConfig fetches again.
 */
package com.nornevel.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwConfigResult;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GhwSdk {
	
	private final Context mContext;
	private static GhwSdk mInstance = null;
	
	private final String mSdkAppId;
	private final String mSdkVer;
	private final String mSdkAppKey;
	private final String mOS;
	/**
	 * Holds the base URL from meta-data; REQUEST_URL_CONFIG is appended to it for each request.
	 */
	private String mRequestURL = "";
	/**
	 * Comes from GhwUtil.getImei. It is sent as clientId and is also part of the signed string.
	 */
	private final String mClientId;
	
	private final GhwSharedPrefHelper mSharedPrefHelper;
	
	public final static String SP_KEY_AF_APP_KEY = "sp_af_app_key";
	public final static String SP_KEY_AF_CHANNEL = "sp_af_channel";
	public final static String SP_KEY_RYC_APP_KEY = "sp_ryc_app_key";
	public final static String SP_KEY_RYC_CHANNEL = "sp_ryc_channel";
	public final static String SP_KEY_RYG_APP_KEY = "sp_ryg_app_key";
	public final static String SP_KEY_RYG_CHANNEL = "sp_ryg_channel";
	
	private final static String REQUEST_URL_CONFIG = "/config/client.do";
	
	private GhwSdk(Context context) {
		// The application context is kept so that the long-lived singleton does not hold on to the
		// caller's Activity.
		this.mContext = context.getApplicationContext();
		Bundle bundle = GhwUtil.getMataDatasFromManifest(mContext);
		// All three required keys must be present, otherwise construction fails and getInstance
		// throws to every public entry point.
		if(bundle == null || bundle.isEmpty() || !bundle.containsKey(GhwConfig.META_KEY_SDK_APP_ID) || !bundle.containsKey(GhwConfig.META_KEY_SDK_APP_KEY) || !bundle.containsKey(GhwConfig.META_KEY_SDK_HTTP_BASE_URL)) {
			throw new IllegalStateException("Meta-data config error");
		}
		// String.valueOf turns whatever type the manifest value was parsed as into text, so a
		// numeric app id becomes its decimal string.
		this.mSdkAppId = String.valueOf(bundle.get(GhwConfig.META_KEY_SDK_APP_ID));
		this.mSdkVer = GhwConfig.DEFAULT_SDK_VER;
		this.mSdkAppKey = String.valueOf(bundle.get(GhwConfig.META_KEY_SDK_APP_KEY));
		this.mOS = GhwConfig.DEFAULT_PLATFORM;
		this.mRequestURL = String.valueOf(bundle.get(GhwConfig.META_KEY_SDK_HTTP_BASE_URL));
		this.mClientId = GhwUtil.getImei(mContext);
		this.mSharedPrefHelper = GhwSharedPrefHelper.newInstance(mContext, GhwConfig.SHARE_PRE_CONFIG);
	}
	
	/**
	 * Only the first call's context is used to build the instance; any later context argument is
	 * ignored.
	 */
	static GhwSdk getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new GhwSdk(context);
		}
		return mInstance;
	}
	
	/**
	 * 初始化配置数据
	 */
	void initConfig(GhwCallback<GhwConfigResult> ghwCallback) {
		// A new task is created on each call because an AsyncTask can be executed only once.
		InitConfigTask task = new InitConfigTask(ghwCallback);
		task.execute();
	}
	
	void clearConfig() {
		mSharedPrefHelper.clearAll();
	}
	
	public static void initConfig(Context context, GhwCallback<GhwConfigResult> ghwCallback) {
		getInstance(context).initConfig(ghwCallback);
	}
	
	public static boolean isInitialized(Context context) {
		return getInstance(context).checkConfig();
	}
	
	public static void clearConfig(Context context) {
		getInstance(context).clearConfig();
	}
	
	private class InitConfigTask extends AsyncTask<String, Integer, GhwConfigResult> {
		private GhwCallback<GhwConfigResult> mmCallback = null;
		public InitConfigTask(GhwCallback<GhwConfigResult> ghwCallback) {
			mmCallback = ghwCallback;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected GhwConfigResult doInBackground(String... params) {
			GhwConfigResult result = new GhwConfigResult();
			// On a cache hit, result is filled from preferences and the network is skipped
			// entirely.
			if(checkConfig(result)) {
				result.setCode(GhwCallback.CODE_SUCCESS);
				result.setMessage("Get data success");
			} else {
				StringBuilder sb = new StringBuilder();
				// The signed string is a plain concatenation with no separators, in the order
				// appId, appKey, clientId, os, sdkVer. For example, id "10", key "k" and client
				// "c" give "10kcandroid1.6". The app key itself is never sent; it reaches the
				// server only through this hash.
				sb.append(mSdkAppId).append(mSdkAppKey).append(mClientId).append(mOS).append(mSdkVer);
				String osign = null;
				try {
					osign = GhwUtil.getMD5Hex(sb.toString());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				Log.d("GhwSdk", "sign:" + osign);
				// A TreeMap iterates keys alphabetically: appId, clientId, os, osign, sdkVer.
				SortedMap<String, Object> sortedMap = new TreeMap<String, Object>();
				sortedMap.put("appId", mSdkAppId);
				sortedMap.put("clientId", mClientId);
				sortedMap.put("os", mOS);
				sortedMap.put("sdkVer", mSdkVer);
				sortedMap.put("osign", osign);
				try {
					HttpResult<String> httpResult = HttpRequest.httpPostRequest(mRequestURL + REQUEST_URL_CONFIG, sortedMap);
					if(HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
						String body = httpResult.getResponseData();
						Log.d("GhwSdk", "response data:" + body);
						// A body that is not a JSON object throws JSONException, which is reported
						// below as CODE_ERROR.
						JSONObject jsonObject = new JSONObject(body);
						int responseCode = httpResult.getResponseCode();
						if(HttpURLConnection.HTTP_OK == responseCode) {
							result.setCode(GhwCallback.CODE_SUCCESS);
							result.setMessage("Get data success");
							// optString yields "" for an absent key. That empty value is still
							// saved, so checkConfig fails later and the next initConfig fetches
							// again.
							result.setAfadAppKey(jsonObject.optString("afadAppKey"));
							result.setAfadChannelId(jsonObject.optString("afadChannelId"));
							result.setRycadChannelKey(jsonObject.optString("rycadChannelKey"));
							result.setRycadChannelId(jsonObject.optString("rycadChannelId"));
							result.setRygadAppKey(jsonObject.optString("rygadAppKey"));
							result.setRygadChannelId(jsonObject.optString("rygadChannelId"));
							// This runs on the background thread, before onPostExecute reports
							// success.
							saveConfig(result);
						} else {
							result.setCode(GhwCallback.CODE_ERROR);
							result.setMessage("Http request error");
						}
					} else {
						result.setCode(GhwCallback.CODE_ERROR);
						// The message takes the form "Http request error: 500--Internal Server
						// Error".
						result.setMessage("Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseMessage());
					}
				} catch (IOException e) {
					result.setCode(GhwCallback.CODE_ERROR);
					result.setMessage(e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					result.setCode(GhwCallback.CODE_ERROR);
					result.setMessage(e.toString());
					e.printStackTrace();
				}
				
			}
			return result;
		}
		@Override
		protected void onPostExecute(GhwConfigResult result) {
			super.onPostExecute(result);
			// Every code but CODE_SUCCESS goes to onError with a null payload.
			switch (result.getCode()) {
				case GhwCallback.CODE_SUCCESS:
					// The callback gets a fixed message in place of result's own message.
					if(mmCallback != null) mmCallback.onSuccess(GhwCallback.CODE_SUCCESS, "Load config success", result);
					break;
				case GhwCallback.CODE_ERROR:
					if(mmCallback != null) mmCallback.onError(result.getCode(), result.getMessage(), null);
					break;
				default:
					if(mmCallback != null) mmCallback.onError(result.getCode(), result.getMessage(), null);
					break;
			}
		}
		
		
	}
	
	/**
	 * Reads the six keys in a fixed order and stops at the first null or empty one. Each value
	 * found before that point is copied into result, so a false return can leave result partly
	 * filled.
	 */
	private boolean checkConfig(GhwConfigResult result) {
		boolean ret = false;
		String afAppKey = mSharedPrefHelper.getString(SP_KEY_AF_APP_KEY, null);
		if(!isEmpty(afAppKey)) {
			result.setAfadAppKey(afAppKey);
			String afChannel = mSharedPrefHelper.getString(SP_KEY_AF_CHANNEL, null);
			if(!isEmpty(afChannel)) {
				result.setAfadChannelId(afChannel);
				String rycAppKey = mSharedPrefHelper.getString(SP_KEY_RYC_APP_KEY, null);
				if(!isEmpty(rycAppKey)) {
					result.setRycadChannelKey(rycAppKey);
					String rycChannel = mSharedPrefHelper.getString(SP_KEY_RYC_CHANNEL, null);
					if(!isEmpty(rycChannel)) {
						result.setRycadChannelId(rycChannel);
						String rygAppKey = mSharedPrefHelper.getString(SP_KEY_RYG_APP_KEY, null);
						if(!isEmpty(rygAppKey)) {
							result.setRygadAppKey(rygAppKey);
							String rygChannel = mSharedPrefHelper.getString(SP_KEY_RYG_CHANNEL, null);
							if(!isEmpty(rygChannel)) {
								result.setRygadChannelId(rygChannel);
								ret = true;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Runs the same six-key chain as the overload above but fills nothing; isInitialized relies on
	 * it and never touches the network.
	 */
	private boolean checkConfig() {
		boolean ret = false;
		String afAppKey = mSharedPrefHelper.getString(SP_KEY_AF_APP_KEY, null);
		if(!isEmpty(afAppKey)) {
			String afChannel = mSharedPrefHelper.getString(SP_KEY_AF_CHANNEL, null);
			if(!isEmpty(afChannel)) {
				String rycAppKey = mSharedPrefHelper.getString(SP_KEY_RYC_APP_KEY, null);
				if(!isEmpty(rycAppKey)) {
					String rycChannel = mSharedPrefHelper.getString(SP_KEY_RYC_CHANNEL, null);
					if(!isEmpty(rycChannel)) {
						String rygAppKey = mSharedPrefHelper.getString(SP_KEY_RYG_APP_KEY, null);
						if(!isEmpty(rygAppKey)) {
							String rygChannel = mSharedPrefHelper.getString(SP_KEY_RYG_CHANNEL, null);
							if(!isEmpty(rygChannel)) {
								ret = true;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Writes all six values, including empty ones.
	 */
	private void saveConfig(GhwConfigResult result) {
		mSharedPrefHelper.saveString(SP_KEY_AF_APP_KEY, result.getAfadAppKey());
		mSharedPrefHelper.saveString(SP_KEY_AF_CHANNEL, result.getAfadChannelId());
		mSharedPrefHelper.saveString(SP_KEY_RYC_APP_KEY, result.getRycadChannelKey());
		mSharedPrefHelper.saveString(SP_KEY_RYC_CHANNEL, result.getRycadChannelId());
		mSharedPrefHelper.saveString(SP_KEY_RYG_APP_KEY, result.getRygadAppKey());
		mSharedPrefHelper.saveString(SP_KEY_RYG_CHANNEL, result.getRygadChannelId());
	}
	
	/**
	 * A null string or a zero-length string both count as empty.
	 */
	private boolean isEmpty(String data) {
		return data == null || data.length() < 1;
	}
	
}
