package com.ralsadex.hyt.unionpay.plugin.data.common;

/**
 * 输入检查。
 */
public final class InputValidator {

	/** A security question has 2 to 16 characters, not counting the spaces around it. */
	public static boolean isValidSafeQuestion(String question) {
		// trim drops only characters up to U+0020, so full-width spaces count; a null question
		// throws.
		int n = question.trim().length();
		return n >= 2 && n <= 16;
	}
}
