/*
 * An InputFilter applied to each edit; it scans only the inserted range of source and never looks
 * at dest.
 */
package com.ralsadex.hyt.unionpay.plugin.data.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 安全问题的字符过滤：只留下字母（含汉字）、数字、空格和问号，其余字符丢掉。
 */
public final class CharacterInputFilter implements InputFilter {

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			// Character.isLetterOrDigit accepts Chinese characters, and both the ASCII and the
			// full-width question mark are kept.
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '?' || c == '？') {
				kept.append(c);
			}
		}
		// null keeps the input as it is
		return kept.length() == end - start ? null : kept;
	}
}
