/*
 * Base for the transport that posts a model and returns a Result.
 */
package com.nornevel.sdk.tracking.pclapi;

import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.model.Model;

public abstract class Sender {

	/**
	 * Static, so setting it through any instance changes the URL for every sender.
	 */
	protected static String mRequestURL = "";
	
	public void setRequestURL(String host) {
		mRequestURL = host;
	}
	
	public abstract Result post(Model model) throws ConnectionException,
			TimeoutException;
}
