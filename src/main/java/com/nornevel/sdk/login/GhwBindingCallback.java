package com.nornevel.sdk.login;

import com.nornevel.sdk.login.GhwLogin.LoginType;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;

/**
 * Binding callback: the GhwCallback results plus progress notices for the platform login and
 * binding stages.
 */
public interface GhwBindingCallback extends GhwCallback<GhwResult>
{
	/**
	 * Notify start to get authorization from platform
	 * @param loginType
	 */
	public void onLoginAccount(LoginType loginType);
	
	/**
	 * Sdk has got platform token, notify start to binding
	 * @param token
	 * @param loginType
	 */
	public void onBindingAccount(String token, LoginType loginType);
}
