/*
 * Keeps one process-wide instance that registers its receiver on creation and remembers the last
 * active network. On each connectivity broadcast the receiver reads the current active network,
 * swaps it into the remembered slot, and passes the connected state, the new network and the old
 * network to a snapshot of the observers. isNetworkConnected asks the system directly and does not
 * use the remembered network.
 */
package com.nornevel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornevel.sdk.observer.NetworkObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device's connectivity through the CONNECTIVITY_ACTION broadcast and tells every
 * registered observer of each change, with the network before and after it.
 */
public class NetworkManager {

	private static NetworkManager mInstance = null;

	private final ConnectivityManager mConnectivityManager;
	private final List<NetworkObserver> mObservers = new ArrayList<NetworkObserver>();
	/**
	 * Null when no network is active; it is seeded in the constructor so the first broadcast has a
	 * previous network to report.
	 */
	private NetworkInfo mPreNetworkInfo;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
			boolean connected = networkInfo != null && networkInfo.isConnected();
			NetworkInfo preNetworkInfo = mPreNetworkInfo;
			mPreNetworkInfo = networkInfo;
			List<NetworkObserver> observers;
			// Observers are copied under the lock and called outside it, so an observer may
			// register another one during its callback.
			synchronized (mObservers) {
				observers = new ArrayList<NetworkObserver>(mObservers);
			}
			for (NetworkObserver observer : observers) {
				observer.onNetworkStateChanged(connected, networkInfo, preNetworkInfo);
			}
		}
	};

	private NetworkManager(Context context) {
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mPreNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Keeps the application context, so the receiver lives as long as the process.
	 */
	public static synchronized NetworkManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetworkManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public void registerNetworkObserver(NetworkObserver observer) {
		synchronized (mObservers) {
			// Registering the same observer twice leaves one entry, so it hears each change once.
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public boolean isNetworkConnected() {
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
