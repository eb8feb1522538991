package com.ralsadex.hyt.unionpay.plugin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.ralsadex.hyt.unionpay.plugin.R;

/**
 * 支付插件的主界面：顶栏（标题、返回按钮）、加载条 tcl_bar，其下是页面的翻页容器 tcl_flipper，
 * 页面（BaseTabView）在其中显示。静态字段供页面使用：屏幕密度、屏幕高度（dp）和顶栏的返回按钮。
 */
public class IndexActivity extends Activity {
	/**
	 * Set in onCreate; pages read it for dp conversions.
	 */
	public static int densityDpi;
	/** Screen height in dp */
	public static int screenHeight;
	/** The top bar's back button; the page being shown sets its text and listener. */
	public static Button backButton;

	private View topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcl_upay_frame);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		densityDpi = dm.densityDpi;
		// Integer dp, truncated: 1920 px at 480 dpi gives 1920 * 160 / 480 = 640.
		screenHeight = dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT / densityDpi;

		// Kept static so BaseTabView.open can change it from any page.
		backButton = (Button) findViewById(R.id.tcl_exitpay1);
		topBar = findViewById(R.id.tcl_titleimg1);
	}

	/** The top bar's height in dp (0 until the screen is laid out) */
	public int getTopBarHeight() {
		// Same conversion as screenHeight: 150 px at 480 dpi gives 50 dp.
		return topBar.getHeight() * DisplayMetrics.DENSITY_DEFAULT / densityDpi;
	}
}
