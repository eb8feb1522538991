/*
 * Binds a list of maps to rows inflated from one layout. Each key in from is paired with the view
 * id at the same index in to. A recycled convertView is reused, and every mapped view is set again
 * on each call. Both arrays are read by the indexes of to, so from must be at least as long as to.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.hyt.unionpay.plugin.R;

import java.util.List;
import java.util.Map;

/**
 * 像 SimpleAdapter 的列表适配器：每行一个 Map，from[i] 的值填入 id 为 to[i] 的视图（TextView 填文字，
 * ImageView 填图片资源 id）。行里缺少的值也要填：文字为空，图片为 tcl_upay_nochecked，
 * 所以复用的行不会留着上一行的勾。
 */
public final class SimpleListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<? extends Map<String, ?>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;

	public SimpleListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Passing parent with false gives the row its layout params without attaching it; the list
		// attaches it itself.
		View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		Map<String, ?> item = data.get(position);
		for (int i = 0; i < to.length; i++) {
			// A view that is neither a TextView nor an ImageView, or an id not found in the row,
			// is left untouched.
			View v = row.findViewById(to[i]);
			Object value = item.get(from[i]);
			// An image value must be an Integer resource id or the cast throws.
			if (v instanceof TextView) {
				((TextView) v).setText(value == null ? "" : value.toString());
			} else if (v instanceof ImageView) {
				((ImageView) v).setImageResource(value == null ? R.drawable.tcl_upay_nochecked : (Integer) value);
			}
		}
		return row;
	}
}
