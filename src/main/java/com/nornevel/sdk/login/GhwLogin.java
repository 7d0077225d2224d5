package com.nornevel.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.nornevel.sdk.model.GhwCallback;

/**
 * Login interface
 */
public interface GhwLogin 
{
	/**
	 * Account type enums
	 */
	public enum LoginType
	{
		/**
		 * The enum names are stored in shared preferences and sent to the server as platform
		 * values, so renaming a constant breaks stored login types and requests.
		 */
		GOOGLE, FACEBOOK, GUEST
	}
	
	/**
	 * Login method
	 * @param callback: The login callback
	 */
	void login(Activity activity, GhwCallback<GhwLoginResult> callback);
	
	/**
     * Deliver the result of sns login
     * @param requestCode
     * @param resultCode
     * @param data
     */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Logout
	 */
	void logout();
}
