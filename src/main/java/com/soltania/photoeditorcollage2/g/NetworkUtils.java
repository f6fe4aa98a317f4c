/*
 * Reports whether the active network is connected, and answers false when the connectivity service
 * or an active network is missing.
 */
package com.soltania.photoeditorcollage2.g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * Check if there is any connectivity
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}
}
