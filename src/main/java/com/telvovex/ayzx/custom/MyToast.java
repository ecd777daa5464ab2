package com.telvovex.ayzx.custom;

import android.widget.Toast;

import com.telvovex.ayzx.application.MyApplication;

public class MyToast {

	/**
	 * Uses the application context, so callers need none, but it fails before
	 * MyApplication.onCreate.
	 */
	public static void makeText(String text) {
		Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
