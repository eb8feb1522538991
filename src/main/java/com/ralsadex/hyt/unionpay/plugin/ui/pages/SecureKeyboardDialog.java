/*
 * Password keypad dialog that collects text into its own field and copies it into a target
 * EditText only when a confirm key is pressed. onCreate stacks a number, a letter and a symbol pad
 * under one header, with only the number pad showing at first. It applies the hint and length or
 * digit filters chosen by keyboardType, pre-fills the field from the target and wires every key to
 * this dialog. setupKeys shuffles the ten digit keys each time the dialog is created. onClick
 * handles tab switching, key entry, delete, the case toggle and confirm, and onTouch only changes
 * the case key's pressed background.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.DigitsKeyListener;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsadex.hyt.unionpay.plugin.R;

import java.util.Random;

/**
 * 密码键盘对话框（基类）
 */
public final class SecureKeyboardDialog extends AlertDialog implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Built from the dialog context in the constructor and used by onCreate to inflate all four
	 * layouts.
	 */
	private android.view.LayoutInflater inflater;
	/**
	 * Selects hint and filters in onCreate: 0 user password, 1 bank card password, 2 CVN2, 3
	 * stored-value card password; any other value sets neither.
	 */
	private int keyboardType;
	/**
	 * Receives the typed text on confirm and supplies the starting text in onCreate; null skips
	 * the pre-fill.
	 */
	private EditText targetField;
	/**
	 * The dialog's own entry field that keys append to; it lives in the header layout.
	 */
	EditText passwordField;
	/**
	 * Root view of the dialog; the three pads are added to it, so every key lookup by id or tag
	 * searches it.
	 */
	private LinearLayout headerLayout;
	private LinearLayout numLayout;
	private LinearLayout letterLayout;
	private LinearLayout charLayout;
	private Button titleLeftButton;
	private ImageView lowerCaseIcon;
	private Button upperCaseButton;
	private Button titleMiddleButton;
	private Button titleRightButton;
	/**
	 * Long-press handler for the delete key, created with a reference back to this dialog.
	 */
	private View.OnLongClickListener deleteLongClickListener = new DeleteLongClickListener(this);

	/**
	 * 初始化对象
	 * 
	 * @param targetField
	 *            待输入的密码域
	 * @param keyboardType
	 *            密码类型
	 */
	public SecureKeyboardDialog(Context context, EditText targetField,
			int keyboardType) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.targetField = targetField;
		this.keyboardType = keyboardType;
	}

	/**
	 * Binds every key to onClick and puts the digits 0-9 on the ten number keys in random order.
	 * It depends on headerLayout, so it only works after onCreate has inflated the layouts.
	 */
	private void setupKeys() {
		// Shuffle by swap-remove: each round picks one of the still unused digits and moves the
		// last unused one into its slot. For example, if round 0 picks n=3, digit 3 is used and 9
		// takes its place, leaving 0,1,2,9,4,...,8 for the next 9 picks.
		int[] numbs = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		int[] newNumbs = new int[numbs.length];
		for (int i = 0; i < numbs.length; i++) {
			// The range shrinks by one each round (10, 9, ... 1), so each digit lands on exactly
			// one key.
			int n = new Random().nextInt(numbs.length - i);
			newNumbs[i] = numbs[n];
			numbs[n] = numbs[numbs.length - i - 1];
		}
		for (int i = 0; i < newNumbs.length; i++) {
			Button button = (Button) headerLayout
					.findViewWithTag("tcl_key_num_btn_" + i);
			button.setOnClickListener(this);
			button.setText(new StringBuilder(String.valueOf(newNumbs[i]))
					.toString());
		}

		// Symbol keys are looked up by tag 0-29 and letter keys by tag 0-25; a missing tag would
		// throw a NullPointerException here.
		for (int i = 0; i < 30; i++) {
			headerLayout.findViewWithTag("tcl_key_char_btn_" + i)
					.setOnClickListener(this);
		}

		for (int i = 0; i < 26; i++) {
			headerLayout.findViewWithTag("tcl_key_letter_btn_" + i)
					.setOnClickListener(this);
		}
	}

	/**
	 * Switches the 26 letter keys to upper case; the matching lower-case loop sits inline in
	 * onClick.
	 */
	private void toUpperCaseLetters() {
		for (int i = 0; i < 26; i++) {
			Button b = (Button) headerLayout.findViewWithTag("tcl_key_letter_btn_" + i);
			b.setText(b.getText().toString().toUpperCase());
		}
	}

	/**
	 * Routes every key by view id or tag. The three tab branches and confirm return early, and the
	 * other branches fall through to the end.
	 */
	public void onClick(View v) {

		// 键入时的震动效果
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		// Each tab branch marks its own title button as selected in white, resets the other two to
		// normal in black, and shows only its own pad.
		if (v.getId() == R.id.tcl_keyboard_title_l) {
			titleLeftButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_selected_l);
			titleMiddleButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_normal_m);
			titleRightButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_normal_r);

			letterLayout.setVisibility(View.GONE);
			charLayout.setVisibility(View.GONE);
			numLayout.setVisibility(View.VISIBLE);

			titleLeftButton.setTextColor(Color.WHITE);
			titleMiddleButton.setTextColor(Color.BLACK);
			titleRightButton.setTextColor(Color.BLACK);
			return;
		} else if (v.getId() == R.id.tcl_keyboard_title_m) {
			titleMiddleButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_selected_m);
			titleLeftButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_normal_l);
			titleRightButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_normal_r);

			numLayout.setVisibility(View.GONE);
			charLayout.setVisibility(View.GONE);
			letterLayout.setVisibility(View.VISIBLE);

			titleMiddleButton.setTextColor(Color.WHITE);
			titleRightButton.setTextColor(Color.BLACK);
			titleLeftButton.setTextColor(Color.BLACK);
			return;
		} else if (v.getId() == R.id.tcl_keyboard_title_r) {
			titleRightButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_selected_r);
			titleMiddleButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_normal_m);
			titleLeftButton
					.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_normal_l);

			numLayout.setVisibility(View.GONE);
			letterLayout.setVisibility(View.GONE);
			charLayout.setVisibility(View.VISIBLE);

			titleRightButton.setTextColor(Color.WHITE);
			titleMiddleButton.setTextColor(Color.BLACK);
			titleLeftButton.setTextColor(Color.BLACK);
			return;
		} else if (v.getId() == R.id.tcl_key_char_btn_confirm
				|| v.getId() == R.id.tcl_key_letter_btn_confirm
				|| v.getId() == R.id.tcl_key_num_btn_confirm) {
			// Confirm copies the dialog's text into the target and moves the cursor to the end;
			// closing any other way leaves the target unchanged. These ids are tested before the
			// tag match below, so confirm keys reach this branch even if their tags also start
			// with tcl_key_.
			targetField.setText(passwordField.getText().toString());
			targetField.setSelection(targetField.getText().length());
			this.dismiss();
			return;
		} else if (v.getTag() != null
				&& v.getTag().toString().matches("^tcl_key_.*")) {

			// Any view tagged tcl_key_... (digit, letter or symbol) types its label. The
			// Editable's filters, set in onCreate, cap the length and, for digit types, reject
			// non-digits.
			Button keyBtn = (Button) v;

			passwordField.append(keyBtn.getText().toString());
		} else if (v.getId() == R.id.tcl_keyboard_password_del) {
			// Removes the last character; an empty field is left as is.
			String s = passwordField.getText().toString();
			if (!s.equals("")) {
				passwordField.setText(s.substring(0, s.length() - 1));
				passwordField.setSelection(passwordField.getText().length());
			}
		} else if (v.getId() == R.id.tcl_key_letter_btn_UP
				|| v.getId() == R.id.tcl_key_letter_lower_icon) {
			// The case state is kept as the clicked view's own tag. A null tag counts as upper
			// case ("U"), so the first tap switches the letters to lower case and stores "L". The
			// next tap switches back and stores "U".
			if (v.getTag() == null || v.getTag().toString().equals("U")) {
				for (int i = 0; i < 26; i++) {
					Button b = (Button) headerLayout.findViewWithTag("tcl_key_letter_btn_" + i);
					b.setText(b.getText().toString().toLowerCase());

				}
				lowerCaseIcon
						.setImageResource(R.drawable.tcl_upay_upper_icon);
				v.setTag("L");
			} else if (v.getTag().toString().equals("L")) {
				toUpperCaseLetters();
				lowerCaseIcon
						.setImageResource(R.drawable.tcl_upay_lower_icon);
				v.setTag("U");
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three pads are added under the header in a fixed order, and the letter and symbol
		// pads are hidden so the dialog opens on the number pad, matching the selected left tab.
		super.onCreate(savedInstanceState);
		headerLayout = (LinearLayout) inflater.inflate(
				R.layout.tcl_upay_keyboard_header_layout, null);
		numLayout = (LinearLayout) inflater.inflate(
				R.layout.tcl_upay_keyboard_num_layout, null);
		letterLayout = (LinearLayout) inflater.inflate(
				R.layout.tcl_upay_keyboard_letter_layout, null);
		charLayout = (LinearLayout) inflater.inflate(
				R.layout.tcl_upay_keyboard_char_layout, null);

		headerLayout.addView(numLayout);
		headerLayout.addView(letterLayout);
		headerLayout.addView(charLayout);
		letterLayout.setVisibility(View.GONE);
		charLayout.setVisibility(View.GONE);

		setContentView(headerLayout);

		titleLeftButton = (Button) headerLayout
				.findViewById(R.id.tcl_keyboard_title_l);
		titleMiddleButton = (Button) headerLayout
				.findViewById(R.id.tcl_keyboard_title_m);
		titleRightButton = (Button) headerLayout
				.findViewById(R.id.tcl_keyboard_title_r);

		titleLeftButton
				.setBackgroundResource(R.drawable.tcl_upay_keyboard_title_selected_l);

		titleLeftButton.setOnClickListener(this);
		titleMiddleButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		ImageButton delButton = (ImageButton) headerLayout
				.findViewById(R.id.tcl_keyboard_password_del);
		delButton.setOnClickListener(this);
		delButton.setOnLongClickListener(deleteLongClickListener);

		lowerCaseIcon = (ImageView) headerLayout
				.findViewById(R.id.tcl_key_letter_lower_icon);
		upperCaseButton = (Button) headerLayout
				.findViewById(R.id.tcl_key_letter_btn_UP);

		upperCaseButton.setOnClickListener(this);
		lowerCaseIcon.setOnClickListener(this);

		upperCaseButton.setOnTouchListener(this);
		lowerCaseIcon.setOnTouchListener(this);

		Button num_confirm = (Button) headerLayout
				.findViewById(R.id.tcl_key_num_btn_confirm);
		Button letter_confirm = (Button) headerLayout
				.findViewById(R.id.tcl_key_letter_btn_confirm);
		Button char_confirm = (Button) headerLayout
				.findViewById(R.id.tcl_key_char_btn_confirm);
		num_confirm.setOnClickListener(this);
		letter_confirm.setOnClickListener(this);
		char_confirm.setOnClickListener(this);

		passwordField = (EditText) headerLayout
				.findViewById(R.id.tcl_keyboard_password);

		switch (keyboardType) {
		case 0:
			// 用户密码，12位，数量字母
			passwordField.setHint("用户密码");
			// Type 0 only limits length to 12 and keeps all three pads, so letters and symbols can
			// be typed.
			passwordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			break;
		case 1:
			// 银行卡密码，6位，数字
			passwordField.setHint("银行卡密码");
			passwordField.setFilters(new InputFilter[] {
					new DigitsKeyListener(), new InputFilter.LengthFilter(6) });
			// Digit-only types disable the letter and symbol tabs so only the number pad can be
			// used.
			titleMiddleButton.setEnabled(false);
			titleRightButton.setEnabled(false);
			break;
		case 2:
			// CVN2，3位，数字
			passwordField.setHint("CVN2");
			passwordField.setFilters(new InputFilter[] {
					new DigitsKeyListener(), new InputFilter.LengthFilter(3) });
			titleMiddleButton.setEnabled(false);
			titleRightButton.setEnabled(false);
			break;
		case 3:
			// 储值卡密码，6位，数字
			passwordField.setHint("储值卡密码");
			passwordField.setFilters(new InputFilter[] {
					new DigitsKeyListener(), new InputFilter.LengthFilter(6) });

			// Type 3 sets digit filters but leaves the letter and symbol tabs enabled; letters
			// typed there are still dropped by the digit filter.
			break;
		}

		// Pre-fill passes through the filters just set, so text that is too long or not digits is
		// trimmed or dropped.
		if (targetField != null) {
			passwordField.setText(targetField.getText().toString());
		}

		// Puts the cursor after the pre-filled text so new keys append at the end.
		CharSequence text = passwordField.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		// Runs last because it looks keys up in the layout built above.
		setupKeys();
	}

	/**
	 * Gives the case key a pressed background while a finger is down or moving on either the key
	 * or its icon, and restores it on release. It returns false so the click still reaches
	 * onClick.
	 */
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		if (paramView.getId() == R.id.tcl_key_letter_btn_UP
				|| paramView.getId() == R.id.tcl_key_letter_lower_icon) {
			if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN
					|| paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE)
				upperCaseButton
						.setBackgroundResource(R.drawable.tcl_upay_keyboard_btn_selected);
			else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
				upperCaseButton
						.setBackgroundResource(R.drawable.tcl_upay_keyboard_btn_normal);
		}
		return false;
	}
}
