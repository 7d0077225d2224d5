/*
 * Binds a Google or Facebook account to the user stored as the current login, in two stages: a
 * platform login through GhwSdkLoginProxy yields a token, then a background task posts a signed
 * request to the binding endpoint. bindingAccount reads the previous login type and user id from
 * the "ghw_sdk_login_config" preferences and dispatches by type. The per-platform login methods
 * turn tracking and the login cache off while the platform login runs, and turn them back on in
 * every callback. The mCanceled flag and the mBindingAccountTask field are shared by cancel, the
 * platform callbacks and the task, so a cancel either ends the platform stage in onCancel or
 * cancels the running request. Callers see onLoginAccount, then onBindingAccount, then a final
 * result.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.http.HttpRequest;
import com.nornevel.sdk.http.HttpResult;
import com.nornevel.sdk.login.GhwLogin.LoginType;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding account
 */
class GhwBindingAccount
{
	/*
	 * SDK static value
	 */
	private static String REQUEST_URL_BINDING_ACCOUNT = "/binding.do";
	
	/*
	 * Instance of current class
	 */
	private static GhwBindingAccount mInstance = null;
	
	/**
	 * Returns one process-wide instance, built from the first caller's context; later calls ignore
	 * their context argument.
	 */
	public static GhwBindingAccount getInstance(Context context)
	{
		if (mInstance == null)
		{
			synchronized (GhwBindingAccount.class)
			{
				mInstance = new GhwBindingAccount(context); 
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
	private BindingAccountTask mBindingAccountTask;
	/*
	 * Store the login tracking state before login
	 */
	private boolean mLoginTracking = false;
	/*
	 * Store whether user has canceled the login request. Avoid that having returned callback after user cancel first
	 */
	private boolean mCanceled = false;
	
	
	private GhwBindingAccount(Context context)
	{
		// Holds the application context rather than the caller's, so the long-lived singleton does
		// not keep an activity alive.
		mContext = context.getApplicationContext();
		
		Bundle valuesBundle = GhwUtil.getMataDatasFromManifest(mContext);
		// Throws IllegalStateException if the manifest meta-data lacks any of app id, app key or
		// base URL, so getInstance throws instead of returning a half-configured object.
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
		// Endpoint paths such as "/binding.do" are appended to this base URL when the request is
		// sent.
		mRequestURL = String.valueOf(valuesBundle.get("com.nornevel.sdk.HTTP_BASE_URL"));
		mClientId = GhwUtil.getClientId(mContext);
	}
	
	/**
	 * Binds a Google or Facebook account to the stored user. Rejects with CODE_ERROR when the
	 * requested type equals the current login type, and also for GUEST or any other type.
	 */
	public void bindingAccount(Activity activity, String userId, LoginType type, String extInfo, GhwBindingCallback bindingCallback)
	{
		GhwSharedPrefHelper helper = GhwSharedPrefHelper.newInstance(activity, "ghw_sdk_login_config");
		String preLoginType = helper.getString("sp_current_login_type", "");
		String preUserId = helper.getString("sp_current_user_id", "");
		// Compares the stored type name with the enum name; for example, a stored "GOOGLE" with
		// type GOOGLE is rejected. An empty stored type (nobody logged in) never matches, so
		// binding goes ahead with an empty preUserId and preLoginType.
		if (preLoginType.equals(type.name()))
		{
			if (bindingCallback != null)
			{
				bindingCallback.onError(GhwCallback.CODE_ERROR, "You have login with a count type as " + type.name(), null);
			}
		}
		else
		{
			switch (type) 
			{
			case GOOGLE:
				this.loginGoogleAccount(activity, userId, preUserId, preLoginType, extInfo, bindingCallback);
				break;
				
			case FACEBOOK:
				this.loginFacebookAccount(activity, userId, preUserId, preLoginType, extInfo, bindingCallback);
				break;

			case GUEST:
				if (bindingCallback != null)
				{
					bindingCallback.onError(GhwCallback.CODE_ERROR, "The account type need to bind could not be " + LoginType.GUEST.name(), null);
				}
				
				break;
				
			default:
				if (bindingCallback != null)
				{
					bindingCallback.onError(GhwCallback.CODE_ERROR, "Unsupported platform!", null);
				}
				break;
			}
		}
	}
	
	/**
	 * Sets mCanceled first, so a platform login still in flight ends in onCancel instead of
	 * starting a binding request.
	 */
	public void cancel()
	{
		mCanceled = true;
		
		// A finished task has already cleared the field, so this branch only runs while a request
		// is in flight; otherwise only the flag is set, and the next bind clears it.
		if (mBindingAccountTask != null && !mBindingAccountTask.isCancelled())
		{
			mBindingAccountTask.cancel();
		}
		
		mBindingAccountTask = null;
	}
	
	private void loginFacebookAccount(Activity activity, final String userId, final String preUserId, 
			final String prePlatForm, final String extInfo, final GhwBindingCallback bindingCallback)
	{
		// Clears any earlier cancel, so a flag left over from a previous cancel() does not cancel
		// this new bind.
		mCanceled = false;
		if (bindingCallback != null)
		{
			bindingCallback.onLoginAccount(LoginType.FACEBOOK);
		}
		
		// Saves the tracking state so every callback can restore it. The login cache flag, which
		// GhwLogin4Anonymous checks before saving the current user, is off while the platform
		// login runs.
		mLoginTracking = GhwSdkLoginProxy.isTrackingEnabled();
		GhwSdkLoginProxy.enableTracking(false);
		GhwSdkLoginProxy.setEnableLoginCache(false);
		
		GhwSdkLoginProxy.login4Facebook(activity, new GhwCallback<GhwLoginResult>() 
		{
			@Override
			public void onSuccess(int code, String message, GhwLoginResult data) 
			{
				// Both flags are restored before anything else, on every outcome, so a later
				// ordinary login is tracked and cached again.
				GhwSdkLoginProxy.setEnableLoginCache(true);
				GhwSdkLoginProxy.enableTracking(mLoginTracking);
				
				// A cancel during the platform login consumes the flag; no binding task exists yet,
				// so the caller hears of the cancel here.
				if (mCanceled)
				{
					mCanceled = false;
					if (bindingCallback != null)
					{
						bindingCallback.onCancel();
					}
				}
				else
				{
					// A success with null data carries no token, so it is reported as an error
					// instead of starting a bind with no token.
					if (data == null )
					{
						if (bindingCallback != null)
						{
							bindingCallback.onError(GhwCallback.CODE_ERROR, "Binding account failed, login to account error", null);
						}
					}
					else 
					{
						// This is the only path from a Facebook login into the server request; the
						// platform token becomes the access token.
						binding(userId, preUserId, prePlatForm, LoginType.FACEBOOK, data.getToken(), extInfo, bindingCallback);
					}
				}
			}
			
			@Override
			public void onCancel() 
			{
				GhwSdkLoginProxy.setEnableLoginCache(true);
				GhwSdkLoginProxy.enableTracking(mLoginTracking);
				
				if (bindingCallback != null)
				{
					bindingCallback.onCancel();
				}
			}
			
			@Override
			public void onError(int code, String message, Throwable cause)
			{
				GhwSdkLoginProxy.setEnableLoginCache(true);
				GhwSdkLoginProxy.enableTracking(mLoginTracking);
				
				if (bindingCallback != null)
				{
					// Replaces the platform's code with CODE_ERROR and appends the cause's
					// message, or nothing when the cause is null.
					bindingCallback.onError(GhwCallback.CODE_ERROR, "Binding account failed, login to account error:" + (cause == null ? "" : cause.getMessage()), null);
				}
			}
		});
	}
	
	/**
	 * Follows the same flow as loginFacebookAccount. It differs only in calling login4Google and
	 * in passing the platform's error code and message through unchanged.
	 */
	private void loginGoogleAccount(Activity activity, final String userId, final String preUserId, 
			final String prePlatForm, final String extInfo, final GhwBindingCallback bindingCallback)
	{
		mCanceled = false;
		if (bindingCallback != null)
		{
			bindingCallback.onLoginAccount(LoginType.GOOGLE);
		}
		
		mLoginTracking = GhwSdkLoginProxy.isTrackingEnabled();
		GhwSdkLoginProxy.enableTracking(false);
		GhwSdkLoginProxy.setEnableLoginCache(false);
		
		GhwSdkLoginProxy.login4Google(activity, new GhwCallback<GhwLoginResult>() 
		{
			
			@Override
			public void onSuccess(int code, String message, GhwLoginResult data) 
			{
				GhwSdkLoginProxy.setEnableLoginCache(true);
				GhwSdkLoginProxy.enableTracking(mLoginTracking);
				
				if (mCanceled)
				{
					mCanceled = false;
					if (bindingCallback != null)
					{
						bindingCallback.onCancel();
					}
				}
				else
				{
					if (data == null )
					{
						if (bindingCallback != null)
						{
							bindingCallback.onError(GhwCallback.CODE_ERROR, "Binding account failed, login to account error", null);
						}
					}
					else 
					{
						binding(userId, preUserId, prePlatForm, LoginType.GOOGLE, data.getToken(), extInfo, bindingCallback);
					}
				}
			}
			
			@Override
			public void onCancel() 
			{
				GhwSdkLoginProxy.setEnableLoginCache(true);
				GhwSdkLoginProxy.enableTracking(mLoginTracking);
				
				if (bindingCallback != null)
				{
					bindingCallback.onCancel();
				}
			}
			
			@Override
			public void onError(int code, String message, Throwable cause)
			{
				GhwSdkLoginProxy.setEnableLoginCache(true);
				GhwSdkLoginProxy.enableTracking(mLoginTracking);
				
				if (bindingCallback != null)
				{
					// Forwards the Google error code and message as they are, unlike the Facebook
					// path, which turns them into CODE_ERROR.
					bindingCallback.onError(code, message, null);
				}
			}
		});
	}
	
	/**
	 * Fires onBindingAccount, then starts the request task. A null token or extInfo becomes an
	 * empty string, so neither the signature nor the form carries "null". doInBackground reads the
	 * arguments by index, in this order: userId, preUserId, prePlatForm, platform name, token,
	 * extInfo.
	 */
	private void binding(String userId, String preUserId, String prePlatForm, LoginType loginType, 
			String loginToken, String extInfo, final GhwBindingCallback callback)
	{
		if (!mCanceled)
		{
			if (callback != null)
			{
				callback.onBindingAccount(loginToken, loginType);
			}
			
			// Kept in the field so cancel() can reach it; the task clears the field once it has
			// delivered its result.
			mBindingAccountTask = new BindingAccountTask(callback);
			mBindingAccountTask.execute(userId, preUserId, prePlatForm, loginType.name(),
					loginToken == null ? "" : loginToken, extInfo == null ? "" : extInfo);
		}
	}
	
	/**
	 * Performs the binding POST off the main thread and turns the server's JSON code into
	 * GhwCallback codes, which onPostExecute delivers on the main thread.
	 */
	private class BindingAccountTask extends AsyncTask<String, Integer, GhwResult>
	{
		private GhwBindingCallback mmCallback;
		
		public BindingAccountTask(GhwBindingCallback bindingCallback)
		{
			mmCallback = bindingCallback;
		}
		
		@Override
		protected GhwResult doInBackground(String... params) 
		{
			GhwResult result = new GhwResult();
			
			// Fewer than five arguments gives a "Parameters error" result with no network call;
			// extInfo at index 5 is optional and defaults to "".
			if ( params == null || params.length < 5)
			{
				result.setCode(GhwCallback.CODE_ERROR);
				result.setMessage("Parameters error");
				
				return result;
			}
			
			String userId = params[0];
			String preUserId = params[1];
			String prePlatForm = params[2];
			String platform = params[3];
			String accessToken = params[4];
			String extInfo = "";
			if (params.length > 5)
			{
				extInfo = params[5];
			}
			
			StringBuilder builder = new StringBuilder();
			
			long ots = GhwUtil.getCurrentTimestamp();
			// The sign string joins values in a fixed order that differs from the map's
			// alphabetical order, and reordering the appends changes the signature. Example: appId
			// "A", key "K", token "T", clientId "C", extInfo "", ots 100, platform "GOOGLE",
			// prePlatForm "FACEBOOK", preUserId "u1", userId "u2" give
			// "AKTC100GOOGLEFACEBOOKu11.6u2".
			builder.append(mSdkAppId).append(mSdkAppKey).append(accessToken)
				.append(mClientId).append(extInfo).append(ots)
				.append(platform).append(prePlatForm).append(preUserId)
				.append(mSdkVer).append(userId);
			
			String signString = builder.toString();
			String sign = null;
			try 
			{
				sign = GhwUtil.getMD5Hex(signString);
			} 
			catch (NoSuchAlgorithmException e) 
			{
				e.printStackTrace();
			}
			
			// The TreeMap sorts the form fields by key. ots is stored as a long and is the same
			// value that went into the signature.
			SortedMap<String, Object> smap = new TreeMap<String, Object>();
			smap.put("appId", mSdkAppId);
			smap.put("clientId", mClientId);
			smap.put("os", mOS);
			smap.put("sdkVer", mSdkVer);
			smap.put("ots", ots);
			smap.put("userId", userId);
			smap.put("preUserId", preUserId);
			smap.put("prePlatform", prePlatForm);
			smap.put("platform", platform);
			smap.put("accessToken", accessToken);
			smap.put("extInfo", extInfo);
			smap.put("osign", sign);
			
			try 
			{
				HttpResult<String> httpResult =  HttpRequest.httpPostRequest(mRequestURL + REQUEST_URL_BINDING_ACCOUNT, smap);
				
				// Success needs two checks: the HTTP status must be 200, and then the JSON "code"
				// must also be 200.
				if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode())
				{
					String dataStr = httpResult.getResponseData();
					
					JSONObject json = new JSONObject(dataStr);
					// The server's own code is read from the JSON body; a missing code reads as 0
					// and falls to the generic CODE_ERROR.
					int dataResultCode = json.optInt("code");
					String message = json.optString("message", null);
					// Server codes 4015, 4017 and 4018 map to their own GhwCallback codes, so
					// callers can tell them apart. Those three branches pass the server message
					// through even when it is null.
					if ( HttpURLConnection.HTTP_OK == dataResultCode)
					{
						result.setCode(GhwCallback.CODE_SUCCESS);
						result.setMessage(message == null ? "Get data success" : message);
					}
					else if (4015 == dataResultCode)
					{
						result.setCode(GhwCallback.CODE_PLATFORM_BOUND_ALREADY);
						result.setMessage(message);
					}
					else if (4017 == dataResultCode)
					{
						result.setCode(GhwCallback.CODE_USER_NOT_FOUND);
						result.setMessage(message);
					}
					else if (4018 == dataResultCode)
					{
						result.setCode(GhwCallback.CODE_ACCOUNT_BOUND_BY_OTHERS);
						result.setMessage(message);
					}
					else
					{
						result.setCode(GhwCallback.CODE_ERROR);
						result.setMessage(message == null ? "Http request error:" : message);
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
				// Network and JSON failures both end as CODE_ERROR with the exception text as the
				// message; nothing is thrown to the caller.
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
		protected void onPostExecute(GhwResult result) 
		{
			super.onPostExecute(result);
			// When the task was cancelled, the field is cleared and no callback fires.
			if (isCancelled())
			{
				mBindingAccountTask = null;
				return;
			}
				
			// Every result other than success ends in onError. CODE_ERROR and the three
			// server-specific codes keep their own code; any other code is reported as CODE_ERROR.
			switch (result.getCode()) 
			{
			case GhwCallback.CODE_SUCCESS:
				if (mmCallback != null)
				{
					mmCallback.onSuccess(GhwCallback.CODE_SUCCESS, result.getMessage(), result);
				}
				break;
				
			case GhwCallback.CODE_ERROR:
				if (mmCallback != null)
				{
					mmCallback.onError(result.getCode(), result.getMessage(), null);
				}
				break;
				
			case GhwCallback.CODE_PLATFORM_BOUND_ALREADY:
				if (mmCallback != null)
				{
					mmCallback.onError(result.getCode(), result.getMessage(), null);
				}
				break;
				
			case GhwCallback.CODE_USER_NOT_FOUND:
			case GhwCallback.CODE_ACCOUNT_BOUND_BY_OTHERS:
				if (mmCallback != null)
				{
					mmCallback.onError(result.getCode(), result.getMessage(), null);
				}
				break;
				
			default:
				if (mmCallback != null)
				{
					mmCallback.onError(GhwCallback.CODE_ERROR, result == null ? "Login error" : result.getMessage(), null);
				}
				break;
			}
			
			// Clearing the field after delivery means a later cancel() finds no task and sends no
			// second onCancel.
			mBindingAccountTask = null;
		}
		
		/**
		 * Tells the caller onCancel before interrupting the worker with cancel(true). It returns
		 * AsyncTask's result, which is false if the task had already completed.
		 */
		public boolean cancel()
		{
			if (mmCallback != null)
			{
				mmCallback.onCancel();
			}
			
			mBindingAccountTask = null;
			return this.cancel(true);
		}
	}
}
