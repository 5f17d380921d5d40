/*
 * Connectivity check that asks ConnectivityManager for the active network on every call.
 */
package com.dravinor.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** 0 when no network is connected, else 1. */
	public static int getNetworkState(Context context) {
		// getActiveNetworkInfo returns null when there is no active network, and the check below
		// counts that as 0.
		NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		return info != null && info.isConnected() ? 1 : 0;
	}
}
