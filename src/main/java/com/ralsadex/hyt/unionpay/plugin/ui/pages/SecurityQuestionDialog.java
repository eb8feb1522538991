/*
 * Dialog for picking or typing a security question that writes the result into a caller's
 * EditText. onCreate lists the preset questions from AppData in a ListView, with item taps handled
 * by QuestionItemClickListener. It pre-fills the custom field only when the caller's current text
 * is not a preset, and caps the list height to fit the screen. Confirm validates the custom text,
 * copies it into the caller's field and resizes that field to its new line count.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;
import com.ralsadex.hyt.unionpay.plugin.data.AppData;
import com.ralsadex.hyt.unionpay.plugin.data.common.CharacterInputFilter;
import com.ralsadex.hyt.unionpay.plugin.data.common.InputValidator;
import com.ralsadex.hyt.unionpay.plugin.ui.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：安全问答对话框页面.
 * 
 */
public final class SecurityQuestionDialog extends Dialog implements View.OnClickListener {
	private android.content.Context context = null;

	/**
	 * Custom-question entry field, limited to 16 characters and filtered by CharacterInputFilter.
	 */
	private EditText myQues = null;

	/* package */EditText questionField = null; // 用于传递界面

	public SecurityQuestionDialog(Context ctx, List questions, EditText mQues) {
		super(ctx);
		this.context = ctx;
		questionField = mQues;
	}

	/**
	 * Converts dp to pixels as densityDpi * dp / 160. For example, 40dp at 240 dpi gives 9600 /
	 * 160 = 60 px; the integer division drops any remainder.
	 */
	public static int toScreenPx(int dpValue) {
		return IndexActivity.densityDpi * dpValue / DisplayMetrics.DENSITY_DEFAULT;
	}

	public void onClick(View v) {

		if (v.getId() == R.id.tcl_safe_ques_cancel) {
			this.cancel();
		} else if (v.getId() == R.id.tcl_safe_ques_confirm) {
			// Invalid text shows a message and keeps the dialog open with the caller's field
			// unchanged.
			if (!InputValidator.isValidSafeQuestion(myQues.getText().toString())) {
				DialogUtil.createDialog(context, 1, "确定", "", "请填写2-16位字符的安全问题", null).show();
				return;
			}

			String question = myQues.getText().toString();
			questionField.setText(question);

			ViewGroup.LayoutParams params = questionField.getLayoutParams();
			// The height below is computed from the line count the field reports right after
			// setText.
			int lines = questionField.getLineCount();

			// The question field grows 14dp per extra line from a 40dp base, so 3 lines give 68dp.
			int heightDp = (lines - 1) * 14 + 40;
			params.height = toScreenPx(heightDp);

			questionField.setLayoutParams(params);

			this.dismiss();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tcl_upay_safe_ques_dialog);

		ListView listView = (ListView) findViewById(R.id.tcl_safe_ques_listv);

		List data = new ArrayList();
		List presetQuestions = AppData.getInstance().getSafeQuestions();

		// If the caller's text matches a preset question it is blanked, so the custom field only
		// pre-fills with a self-written question.
		String mQuestion = questionField.getText().toString();

		Map map = null;

		for (Object str : presetQuestions) {
			map = new HashMap();
			map.put("question", str);
			data.add(map);
			if (str.equals(mQuestion)) {
				mQuestion = "";
			}
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), data, R.layout.tcl_upay_safe_ques_list_layout, new String[] { "question" },
				new int[] { R.id.tcl_safe_ques });

		listView.setAdapter(simpleAdapter);

		listView.setOnItemClickListener(new QuestionItemClickListener(this, data));
		myQues = (EditText) findViewById(R.id.tcl_self_define_ques);

		myQues.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16), new CharacterInputFilter() });
		myQues.setText(mQuestion);

		Button cancelBtn = (Button) findViewById(R.id.tcl_safe_ques_cancel);
		Button confirmBtn = (Button) findViewById(R.id.tcl_safe_ques_confirm);

		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		// listView 高度调整
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Each row counts as 40dp plus a 1px divider between rows; for example, 5 rows at 160 dpi
		// give 200 + 4 = 204 px.
		int alllistViewHeight = toScreenPx(simpleAdapter.getCount() * 40) + simpleAdapter.getCount() - 1;
		int topBarHeight = ((IndexActivity) context).getTopBarHeight();

		// The limit subtracts the top bar and a fixed 258 from the screen height, then converts
		// the result with the dp scale. The list is only shrunk when its full height reaches this
		// limit; a shorter list keeps its layout height.
		int limitHeight = toScreenPx(IndexActivity.screenHeight - topBarHeight - 258);

		if (alllistViewHeight >= limitHeight) {
			params.height = limitHeight;
			listView.setLayoutParams(params);
		}

	}

}
