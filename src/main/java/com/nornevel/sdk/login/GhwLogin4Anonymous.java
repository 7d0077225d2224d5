/*
 * Logs in as a guest. The user id and token saved by the last successful guest login are sent in a
 * signed POST to the guest-init endpoint, and the id and token returned are saved back for the
 * next call. login starts a LoginTask: its doInBackground sends the request and saves the
 * credentials. Its onPostExecute, on the main thread, records the user as the current GUEST login
 * when the login cache is enabled, then calls the callback. logout removes only the current-login
 * keys, and cancel reports onCancel and interrupts the running task.
 */
package com.nornevel.sdk.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.login.GhwLogin.LoginType;
import com.nornevel.sdk.model.GhwAnonymousLoginResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anonymous login to server
 */
class GhwLogin4Anonymous
{
	/*
	 * SP key value
	 */
	private static String SP_KEY_ANONYMOUS_LOGIN_USER_ID = "anonymous_login_user_id";
	/**
	 * The guest credentials live under their own keys, apart from the sp_current_* keys, so logout
	 * leaves them in place.
	 */
	private static String SP_KEY_ANONYMOUS_LOGIN_TOKEN = "anonymous_login_token";
	
	/*
	 * Request URL
	 */
	private static String REQUEST_URL_ANONYMOUS_LOGIN = "/guest_user_init.do";
	
	/*
	 * Instance of current class
	 */
	private static GhwLogin4Anonymous mInstance = null;
	
	/**
	 * Returns one process-wide instance, built from the first caller's context; later calls ignore
	 * their context argument.
	 */
	public static GhwLogin4Anonymous getInstance(Context context)
	{
		if (mInstance == null)
		{
			synchronized (GhwLogin4Anonymous.class) 
			{
				mInstance = new GhwLogin4Anonymous(context);
			}
		}
		
		return mInstance;
	}
	
	/*
	 * SDK members
	 */
	private final Context mContext;
	private final String mSdkAppId;
	private final String mSdkVer;
	private final String mSdkAppKey;
	private final String mOS;
	private String mRequestURL = "";
	private final String mClientId;
	private final GhwSharedPrefHelper mSharedPrefHelper;
	private LoginTask mLoginTask;
	
	
	/**
	 * Construction
	 * @param context: Context
	 */
	private GhwLogin4Anonymous(Context context)
	{
		mContext = context.getApplicationContext();
		Bundle valuesBundle = GhwUtil.getMataDatasFromManifest(mContext);
		// Throws IllegalStateException if any of app id, app key or base URL is missing from the
		// manifest meta-data.
		if (valuesBundle == null || valuesBundle.isEmpty()
				|| !valuesBundle.containsKey("com.nornevel.sdk.APP_ID")
				|| !valuesBundle.containsKey("com.nornevel.sdk.APP_KEY")
				|| !valuesBundle.containsKey("com.nornevel.sdk.HTTP_BASE_URL"))
		{
			throw new IllegalStateException("Meta-data config error");
		}
		
		mSdkAppId = String.valueOf(valuesBundle.get("com.nornevel.sdk.APP_ID"));
		mSdkVer = "1.6";
		mSdkAppKey = String.valueOf(valuesBundle.get("com.nornevel.sdk.APP_KEY"));
		mOS = "android";
		mRequestURL = String.valueOf(valuesBundle.get("com.nornevel.sdk.HTTP_BASE_URL"));
		mClientId = GhwUtil.getClientId(mContext);
		mSharedPrefHelper = GhwSharedPrefHelper.newInstance(mContext, "ghw_sdk_login_config");
		
		// Tracking is initialized once, when the singleton is built.
		GhwTrackingSDK.initializeSDK(mContext);
	}
	
	/**
	 * Each call replaces mLoginTask with a new task; an earlier task that is still running is not
	 * cancelled and still calls its own callback. Empty saved values mean no previous guest, and
	 * then the request carries no userId or token.
	 */
	public void login(GhwCallback<GhwAnonymousLoginResult> loginCallback)
	{
		mLoginTask = new LoginTask(loginCallback);
		String preUserId = mSharedPrefHelper.getString(SP_KEY_ANONYMOUS_LOGIN_USER_ID, "");
		String preToken = mSharedPrefHelper.getString(SP_KEY_ANONYMOUS_LOGIN_TOKEN, "");
		
		mLoginTask.execute(preUserId, preToken);
	}
	
	public void logout()
	{
		if (mContext != null)
		{
			GhwSharedPrefHelper helper = GhwSharedPrefHelper.newInstance(mContext, "ghw_sdk_login_config");
			// Only the current-login keys are removed; the saved guest id and token stay, so the
			// next login() resumes the same guest.
			helper.remove("sp_current_user_id");
			helper.remove("sp_current_login_type");
		}
	}
	
	public void cancel()
	{
		if (mLoginTask != null && !mLoginTask.isCancelled())
		{
			mLoginTask.cancel();
		}
		
		mLoginTask = null;
	}
	
	private class LoginTask extends AsyncTask<String, Integer, GhwAnonymousLoginResult>
	{
		private GhwCallback<GhwAnonymousLoginResult> mmCallback;
		
		public LoginTask(GhwCallback<GhwAnonymousLoginResult> loginCallback)
		{
			mmCallback = loginCallback;
		}
		
		@Override
		protected GhwAnonymousLoginResult doInBackground(String... inputParams)
		{
			GhwAnonymousLoginResult result = new GhwAnonymousLoginResult();
			
			// Fewer than two arguments gives a "Parameters error" result with no network call.
			if (inputParams == null || inputParams.length < 2)
			{
				result.setCode(GhwCallback.CODE_ERROR);
				result.setMessage("Parameters error");
				
				return result;
			}
			
			String userId = inputParams[0];
			String userToken = inputParams[1];
			StringBuilder builder = new StringBuilder();
			
			long ots = GhwUtil.getCurrentTimestamp();
			// The signature order is appId, appKey, sdkVer, clientId, ots, token, userId. Example:
			// on a first login with an empty id and token, appId "A", key "K", clientId "C" and
			// ots 100 sign "AK1.6C100".
			builder.append(mSdkAppId).append(mSdkAppKey).append(mSdkVer)
				.append(mClientId).append(ots).append(userToken)
				.append(userId);
			
			String signStr = builder.toString();
			String sign = null;
			try 
			{
				sign = GhwUtil.getMD5Hex(signStr);
			} 
			catch (NoSuchAlgorithmException e) 
			{
				e.printStackTrace();
			}
			
			SortedMap<String, Object> smap = new TreeMap<String, Object>();
			smap.put("appId", mSdkAppId);
			smap.put("clientId", mClientId);
			smap.put("os", mOS);
			smap.put("sdkVer", mSdkVer);
			smap.put("ots", ots);
			// The id and token are sent only when both are non-empty; otherwise neither is sent,
			// though both still entered the signature as empty strings.
			if (userId != null && !"".equals(userId) 
					&& userToken != null && !"".equals(userToken))
			{
				smap.put("userId", userId);
				smap.put("token", userToken);
			}
			smap.put("osign", sign);
			
			try 
			{
				HttpResult<String> httpResult = HttpRequest.httpPostRequest(mRequestURL + REQUEST_URL_ANONYMOUS_LOGIN, smap);
				if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode())
				{
					String dataStr = httpResult.getResponseData();
					
					JSONObject json = new JSONObject(dataStr);
					int dataResultCode = json.optInt("code");
					// This endpoint returns its message under "msg", where the binding endpoint
					// uses "message".
					String message = json.optString("msg", null);
					if ( HttpURLConnection.HTTP_OK == dataResultCode)
					{
						result.setCode(GhwCallback.CODE_SUCCESS);
						result.setMessage(message == null ? "Get data success" : message);
						
						result.setUserId(json.optString("userId"));
						result.setToken(json.optString("token"));
						
						// The credentials are saved on the worker thread whether or not the login
						// cache is enabled. optString gives "" for a missing field, so a response
						// without them stores empty values, and the next login goes out without
						// credentials.
						mSharedPrefHelper.saveString(SP_KEY_ANONYMOUS_LOGIN_USER_ID, result.getUserId());
						mSharedPrefHelper.saveString(SP_KEY_ANONYMOUS_LOGIN_TOKEN, result.getToken());
					}
					else
					{
						result.setCode(GhwCallback.CODE_ERROR);
						result.setMessage(message == null ? "Http request error" : message);
					}
				}
				else
				{
					result.setCode(GhwCallback.CODE_ERROR);
					result.setMessage("Http request error: " + httpResult.getResponseCode() + "--" + httpResult.getResponseMessage());
				}
			}
			catch (IOException e)
			{
				result.setCode(GhwCallback.CODE_ERROR);
				result.setMessage(e.toString());
				e.printStackTrace();
			} 
			catch (JSONException e) 
			{
				result.setCode(GhwCallback.CODE_ERROR);
				result.setMessage(e.toString());
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(GhwAnonymousLoginResult result)
		{
			super.onPostExecute(result);
			
			if (isCancelled())
			{
				mLoginTask = null;
				return;
			}
				
			switch (result.getCode()) 
			{
			case GhwCallback.CODE_SUCCESS:
				// Save the user and login type to SharedPreferences
				if (result != null && (GhwSdkLoginProxy.isEnableLoginCache()))
				{
					GhwSharedPrefHelper helper = GhwSharedPrefHelper.newInstance(mContext, "ghw_sdk_login_config");
					helper.saveString("sp_current_user_id", result.getUserId());
					helper.saveString("sp_current_login_type", LoginType.GUEST.name());
				}
				if (mmCallback != null)
				{
					mmCallback.onSuccess(GhwCallback.CODE_SUCCESS, result.getMessage(), result);
				}
				break;
				
			case GhwCallback.CODE_ERROR:
				if (mmCallback != null)
				{
					mmCallback.onError(GhwCallback.CODE_ERROR, result.getMessage(), null);
				}
				break;
				
			// Any code other than success reaches the callback as CODE_ERROR.
			default:
				if (mmCallback != null)
				{
					mmCallback.onError(GhwCallback.CODE_ERROR, result.getMessage(), null);
				}
				break;
			}
			
			mLoginTask = null;
		}
		
		/**
		 * Tells the caller onCancel before interrupting the worker with cancel(true);
		 * onPostExecute then sends nothing more.
		 */
		public boolean cancel()
		{
			if (mmCallback != null)
			{
				mmCallback.onCancel();
			}
			
			mLoginTask = null;
			return this.cancel(true);
		}
	}
}
