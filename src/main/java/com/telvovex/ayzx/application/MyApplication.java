/*
 * Application subclass holding process-wide static state: a Context for toasts, the login fields
 * that MainActivity fills from its intent, and a list of icons for sent orders. In that list each
 * OrderCode appears at most once.
 */
package com.telvovex.ayzx.application;

import android.app.Application;
import android.content.Context;

import com.telvovex.ayzx.entity.HomeIcon;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	public static String terId;
	public static String userName;
	public static String passWord;

	private static Context mContext;
	private static final List<HomeIcon> mHomeList = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run, and MyToast depends on it.
		mContext = this;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 保存已发送指令的图标，每条指令一个（新的替换旧的）；first 为 true 时放在最前
	 */
	public static void addHomeList(HomeIcon icon, boolean first) {
		// Walks backwards so removing index i does not shift entries not yet checked. Every older
		// icon with the same OrderCode is dropped.
		for (int i = mHomeList.size() - 1; i >= 0; i--) {
			if (mHomeList.get(i).getOrder().OrderCode.equals(icon.getOrder().OrderCode)) {
				mHomeList.remove(i);
			}
		}
		// Example: with [A, B], adding a new B with first true gives [B', A]; with first false it
		// gives [A, B'].
		mHomeList.add(first ? 0 : mHomeList.size(), icon);
	}
}
