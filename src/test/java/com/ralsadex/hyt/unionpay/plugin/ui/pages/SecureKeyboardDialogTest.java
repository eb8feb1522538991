/*
 * Opens SecureKeyboardDialog on a target field in a real IndexActivity and presses its keys. Type
 * 1, used for a bank PIN, starts from the target's text and shows a shuffled digit pad with the
 * other pages disabled; it keeps six characters and writes them back on confirm. Type 0 adds
 * letter and symbol pages, a shift key and clearing on a long press. digits and type press keys by
 * value, not by position.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;

import com.galvoria.loong.GameTestRunner;
import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class SecureKeyboardDialogTest {
	/**
	 * Built anew for each test, as JUnit makes a new instance for each test method.
	 */
	private final IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();

	private SecureKeyboardDialog open(EditText target, int type) {
		SecureKeyboardDialog d = new SecureKeyboardDialog(activity, target, type);
		d.show();
		return d;
	}

	/**
	 * Character i of the result is the label of the key tagged i.
	 */
	private static String digits(SecureKeyboardDialog d) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			s.append(((Button) d.getWindow().getDecorView().findViewWithTag("tcl_key_num_btn_" + i)).getText());
		}
		return s.toString();
	}

	/**
	 * keys must hold digits only: any other character gives index -1, which matches no tag.
	 */
	private static void type(SecureKeyboardDialog d, String keys) {
		String order = digits(d);
		for (char c : keys.toCharArray()) {
			d.getWindow().getDecorView().findViewWithTag("tcl_key_num_btn_" + order.indexOf(c)).performClick();
		}
	}

	@Test
	public void bankPinKeysReachTheTargetField() {
		EditText target = new EditText(activity);
		target.setText("9");
		SecureKeyboardDialog d = open(target, 1);
		EditText typed = d.findViewById(R.id.tcl_keyboard_password);
		assertEquals("9", typed.getText().toString());
		char[] sorted = digits(d).toCharArray();
		Arrays.sort(sorted);
		assertEquals("0123456789", new String(sorted));
		// a PIN stays on the number page
		assertFalse(d.findViewById(R.id.tcl_keyboard_title_m).isEnabled());
		assertFalse(d.findViewById(R.id.tcl_keyboard_title_r).isEnabled());

		// Seven keys on top of the "9" give "912345": six characters are kept and the 6 and 7 are
		// dropped; delete then takes the 5.
		type(d, "1234567");
		assertEquals("912345", typed.getText().toString());
		d.findViewById(R.id.tcl_keyboard_password_del).performClick();
		d.findViewById(R.id.tcl_key_num_btn_confirm).performClick();
		assertEquals("91234", target.getText().toString());
		assertFalse(d.isShowing());

		// the digits are dealt anew for each keyboard (the same order by chance: 1 in 10!)
		assertNotEquals(digits(d), digits(open(target, 1)));
	}

	@Test
	public void userPasswordTakesLettersInBothCasesAndSymbols() {
		SecureKeyboardDialog d = open(new EditText(activity), 0);
		EditText typed = d.findViewById(R.id.tcl_keyboard_password);
		Button q = d.findViewById(R.id.tcl_key_letter_btn_0);
		assertFalse(q.isShown());
		d.findViewById(R.id.tcl_keyboard_title_m).performClick();
		assertTrue(q.isShown());
		assertFalse(d.findViewById(R.id.tcl_key_num_btn_0).isShown());
		// Letters start in upper case and shift turns them lower, so these presses give Q, then q,
		// and the symbol page's first key gives !.
		q.performClick();
		d.findViewById(R.id.tcl_key_letter_btn_UP).performClick();
		q.performClick();
		d.findViewById(R.id.tcl_keyboard_title_r).performClick();
		d.findViewById(R.id.tcl_key_char_btn_0).performClick();
		assertEquals("Qq!", typed.getText().toString());
		d.findViewById(R.id.tcl_key_letter_btn_UP).performClick();
		assertEquals("Q", q.getText().toString());

		// a long press on delete clears it all
		d.findViewById(R.id.tcl_keyboard_password_del).performLongClick();
		assertEquals("", typed.getText().toString());
	}
}
