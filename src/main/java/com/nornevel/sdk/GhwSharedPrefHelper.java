/*
 * Reads and writes string entries of one private SharedPreferences file, opened once per helper by
 * the name given to newInstance.
 */
package com.nornevel.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Thin wrapper over one named SharedPreferences file of the application.
 */
public class GhwSharedPrefHelper {

	private final SharedPreferences mSharedPreferences;

	private GhwSharedPrefHelper(Context context, String name) {
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static GhwSharedPrefHelper newInstance(Context context, String name) {
		return new GhwSharedPrefHelper(context, name);
	}

	public String getString(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// getString right after this sees the new value.
		mSharedPreferences.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		mSharedPreferences.edit().remove(key).apply();
	}

	public void clearAll() {
		mSharedPreferences.edit().clear().apply();
	}

	public Map<String, ?> getAll() {
		return mSharedPreferences.getAll();
	}
}
