/*
 * Holds the plugin's fixed security-question choices in a lazily built singleton and reads the
 * payment backend's base address from the app's manifest meta-data, which the request classes
 * extend with their own paths.
 */
package com.ralsadex.hyt.unionpay.plugin.data;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * 插件的应用数据：预设的安全问题，以及支付后台的地址（应用的 meta-data UPAY_SERVER，
 * 如 http://127.0.0.1:18202，请求在其后加路径）。
 */
public final class AppData {
	private static AppData instance;

	/**
	 * Arrays.asList gives a fixed-size list, so callers of getSafeQuestions cannot add or remove
	 * questions.
	 */
	private final List<String> safeQuestions = Arrays.asList("您母亲的姓名是？", "您父亲的姓名是？",
			"您配偶的姓名是？", "您的出生地是？", "您小学的校名是？", "您最喜欢的电影是？");

	public static synchronized AppData getInstance() {
		if (instance == null) {
			instance = new AppData();
		}
		return instance;
	}

	public List<String> getSafeQuestions() {
		return safeQuestions;
	}

	public static String getServerUrl(Context context) {
		try {
			return context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("UPAY_SERVER");
		} catch (PackageManager.NameNotFoundException e) {
			// the application's own package is always there
			throw new IllegalStateException(e);
		}
	}
}
