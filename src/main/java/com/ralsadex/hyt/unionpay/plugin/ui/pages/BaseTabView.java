package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;

/**
 * 插件页面的基类。页面由 ViewFactory 按类名建立（构造函数填 context、inflater、viewFlipper），
 * createView() 建出页面的视图 contentView，onShow(数据) 在显示前填入数据，open() 把页面显示在
 * IndexActivity 的翻页容器里并设置顶栏的返回按钮。
 */
public abstract class BaseTabView {
	protected Context context;
	protected LayoutInflater inflater;
	protected ViewFlipper viewFlipper;
	protected View contentView;

	/** The page open() showed last. */
	private static BaseTabView current;

	public abstract View createView();

	public abstract void onShow(Bundle data);

	public View getContentView() {
		return contentView;
	}

	/**
	 * Leaves view for the page open() named last: shows that page's view in the flipper, adding
	 * it the first time.
	 */
	public void showPanel(View view) {
		// The argument is not used; open() sets current before calling this.
		View shown = current.getContentView();
		// A view that already has a parent was added earlier, so it is not added twice.
		if (shown.getParent() == null) {
			viewFlipper.addView(shown);
		}
		viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(shown));
	}

	/** Converts dp to px at the screen's density (truncating). */
	public static int toScreenPx(int dpValue) {
		// Example: 10 dp at 480 dpi is 30 px; 1 dp at 240 dpi truncates to 1.
		return IndexActivity.densityDpi * dpValue / DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * Shows page's view in the flipper (a null page leaves the flipper as it is) and sets the top
	 * bar's back button: its text (null keeps the text) and whether it shows.
	 */
	public static void open(BaseTabView page, String backText, boolean showBack) {
		if (page != null) {
			current = page;
			page.showPanel(page.getContentView());
		}
		if (backText != null) {
			IndexActivity.backButton.setText(backText);
		}
		// INVISIBLE keeps the button's space in the top bar, so the title does not shift.
		IndexActivity.backButton.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
	}
}
