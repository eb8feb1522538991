/*
 * Returns the page for a name and builds it by reflection on first use. Built pages are cached in
 * a map kept as the flipper's tag under R.id.tcl_flipper, so each flipper has its own set.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.content.Context;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.ui.pages.BaseTabView;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字取得页面：名字是 ui.pages 包里 BaseTabView 子类的类名，它有 (Context, ViewFlipper) 构造函数。
 * 每个翻页容器里每种页面只建一次（建好即调用 createView()），页面表挂在容器的 tag 上，随容器一起释放。
 */
public final class ViewFactory {

	public static BaseTabView getView(Context context, ViewFlipper flipper, String pageName) {
		@SuppressWarnings("unchecked")
		Map<String, BaseTabView> pages = (Map<String, BaseTabView>) flipper.getTag(R.id.tcl_flipper);
		// context is used only when a page is created; later calls get the cached page built with
		// the first context.
		if (pages == null) {
			pages = new HashMap<String, BaseTabView>();
			flipper.setTag(R.id.tcl_flipper, pages);
		}
		BaseTabView page = pages.get(pageName);
		if (page == null) {
			try {
				String base = BaseTabView.class.getName();
				// Swaps the last segment of BaseTabView's full name for pageName, so "PayPageView"
				// resolves to that class in the same package.
				page = (BaseTabView) Class.forName(base.substring(0, base.lastIndexOf('.') + 1) + pageName)
						.getConstructor(Context.class, ViewFlipper.class).newInstance(context, flipper);
			} catch (ReflectiveOperationException e) {
				// A missing class, a missing constructor or a constructor that throws all end up
				// here.
				throw new IllegalArgumentException("no page " + pageName, e);
			}
			// Called once before caching, so a page returned later already has its views.
			page.createView();
			pages.put(pageName, page);
		}
		return page;
	}
}
