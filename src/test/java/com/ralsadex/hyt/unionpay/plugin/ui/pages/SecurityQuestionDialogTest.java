/*
 * Checks that SecurityQuestionDialog fills a field either with a preset from AppData's list,
 * picked by position, or with the user's own text once it passes a length check. It also checks
 * that reopening the dialog puts an own question back in its box, but not a preset.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvoria.loong.GameTestRunner;
import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;
import com.ralsadex.hyt.unionpay.plugin.data.AppData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(GameTestRunner.class)
public class SecurityQuestionDialogTest {

	@Test
	public void presetOrOwnQuestionFillsTheField() {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		EditText field = new EditText(activity);
		((ViewFlipper) activity.findViewById(R.id.tcl_flipper)).addView(field);
		List<String> presets = AppData.getInstance().getSafeQuestions();

		SecurityQuestionDialog d = new SecurityQuestionDialog(activity, null, field);
		d.show();
		ListView list = d.findViewById(R.id.tcl_safe_ques_listv);
		assertEquals(presets.size(), list.getAdapter().getCount());
		// Position 2 gives presets.get(2) and closes the dialog.
		list.performItemClick(null, 2, 2);
		assertEquals(presets.get(2), field.getText().toString());
		assertFalse(d.isShowing());

		// with a preset in the field the own-question box starts empty
		d = new SecurityQuestionDialog(activity, null, field);
		d.show();
		EditText own = d.findViewById(R.id.tcl_self_define_ques);
		assertEquals("", own.getText().toString());
		// The text is refused although its raw length is 3, so the spaces do not count toward the
		// 2 to 16 characters. The dialog stays open and the field keeps the preset.
		own.setText(" 猫 ");
		d.findViewById(R.id.tcl_safe_ques_confirm).performClick();
		assertTrue(d.isShowing());
		assertEquals(presets.get(2), field.getText().toString());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("请填写2-16位字符的安全问题", ((TextView) prompt.findViewById(R.id.tcl_alert_text)).getText().toString());
		prompt.findViewById(R.id.tcl_alert_back).performClick();
		assertFalse(prompt.isShowing());

		// The box drops < and > as the text is set, which takes it from 9 characters to 7.
		own.setText("我的<猫>叫什么？");
		assertEquals("我的猫叫什么？", own.getText().toString());
		d.findViewById(R.id.tcl_safe_ques_confirm).performClick();
		assertFalse(d.isShowing());
		assertEquals("我的猫叫什么？", field.getText().toString());

		// an own question comes back in the box
		d = new SecurityQuestionDialog(activity, null, field);
		d.show();
		assertEquals("我的猫叫什么？", ((EditText) d.findViewById(R.id.tcl_self_define_ques)).getText().toString());
	}
}
