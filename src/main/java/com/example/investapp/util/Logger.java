/*
 * Sends debug-level lines to Android's log under one fixed tag.
 */
package com.example.investapp.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "investapp";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
