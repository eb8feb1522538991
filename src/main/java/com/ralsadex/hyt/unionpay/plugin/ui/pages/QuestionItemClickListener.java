/*
 * Handles a tap on a preset question row: copies that row's "question" value into the dialog's
 * question field, grows the field to its line count, and closes the dialog.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;
import java.util.Map;

/**
 * 选中一个预设的安全问题：填入问题框（问题框按行数调高，与自定义问题相同），关闭对话框。
 */
final class QuestionItemClickListener implements AdapterView.OnItemClickListener {
	private final SecurityQuestionDialog dialog;
	private final List data;

	QuestionItemClickListener(SecurityQuestionDialog dialog, List data) {
		this.dialog = dialog;
		this.data = data;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row of data must be a Map with a String under "question", or these casts fail.
		dialog.questionField.setText((String) ((Map) data.get(position)).get("question"));

		ViewGroup.LayoutParams params = dialog.questionField.getLayoutParams();
		// 40 units for one line plus 14 per extra line; three lines give (3 - 1) * 14 + 40 = 68
		// before toScreenPx converts it.
		params.height = SecurityQuestionDialog.toScreenPx((dialog.questionField.getLineCount() - 1) * 14 + 40);
		dialog.questionField.setLayoutParams(params);

		dialog.dismiss();
	}
}
