/*
 * One test walks the pages in a fixed order, each step starting from the page the step before left
 * in the activity's flipper. Pages come from ViewFactory and are opened with BaseTabView.open, and
 * dialogs are taken as Robolectric's latest dialog. waitFor polls the main looper for what the
 * PayServer answers. shot idles the looper, draws a view into a PNG under out and logs the file's
 * path.
 */
package com.ralsadex.hyt.unionpay.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvoria.loong.GameTestRunner;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;
import com.ralsadex.hyt.unionpay.plugin.data.BankInfo;
import com.ralsadex.hyt.unionpay.plugin.data.common.BankDataManager;
import com.ralsadex.hyt.unionpay.plugin.ui.pages.BaseTabView;
import com.ralsadex.hyt.unionpay.plugin.ui.pages.SecurityQuestionDialog;
import com.ralsadex.hyt.unionpay.plugin.ui.pages.SubBankPanel;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ViewFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import loong.stub.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The UnionPay plugin's pages used as a library, in IndexActivity: the bank list, the secure
 * keyboard filling a PIN field, the security question dialog, the picture code and a payment
 * the stand-in leaves unpaid. Writes each screen to target/unionpay-example/ and logs the steps.
 * Run: mvn -q test -Dtest=UnionPayExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnionPayExample {
	private final File out = new File("target/unionpay-example");

	@Test
	public void run() throws Exception {
		// A BindException is ignored, so a server already on port 18202 is used as it is, such as
		// one another test class started in the same run.
		try {
			PayServer.start(18202);
		} catch (BindException alreadyRunning) {
		}
		out.mkdirs();
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ViewFlipper flipper = activity.findViewById(R.id.tcl_flipper);

		// 1. the banks one can pay with (the plugin's bank data, loaded by its host)
		BankDataManager.getInstance().setPayBanks(Arrays.asList(new BankInfo("中国工商银行", "1", "1"),
				new BankInfo("招商银行", "1", "0"), new BankInfo("中国邮政储蓄银行", "0", "1")));
		// The bank data is set before the panel is built and shown, so onShow lists these three
		// banks.
		SubBankPanel banks = (SubBankPanel) ViewFactory.getView(activity, flipper, "SubBankPanel");
		Bundle type = new Bundle();
		// Type 0 lists the payable banks, as an empty Bundle does in SubBankPanelTest; type 1
		// would list the bound cards.
		type.putInt("type", 0);
		banks.onShow(type);
		BaseTabView.open(banks, "返回", true);
		shot(activity.getWindow().getDecorView(), "1-banks");

		// 2. back: quick pay, whose picture code comes from the stand-in
		IndexActivity.backButton.performClick();
		View step1 = flipper.getCurrentView();
		// The picture code counts as loaded once its background is a BitmapDrawable.
		waitFor(() -> step1.findViewById(R.id.tcl_authpay_step1_validCode_img).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		shot(activity.getWindow().getDecorView(), "2-picture-code");

		// 3. the pay page; its PIN field opens the secure keyboard
		Bundle order = new Bundle();
		order.putString("merchantName", "示例商户");
		order.putString("payAmt", "6.00");
		order.putString("orderNo", "T" + System.currentTimeMillis());
		BaseTabView pay = ViewFactory.getView(activity, flipper, "PayPageView");
		pay.onShow(order);
		BaseTabView.open(pay, null, false);
		EditText pin = activity.findViewById(R.id.tcl_auth_step2_debit_card_password);
		pin.performClick();
		Dialog keyboard = ShadowDialog.getLatestDialog();
		View keys = keyboard.getWindow().getDecorView();
		// The keys are dealt in a new order for each keyboard, so the ten labels are read first.
		// Character i of digits is the label of the key tagged i, and digits.indexOf(c) finds the
		// key for c: with labels starting "82", '2' is pressed through tcl_key_num_btn_1.
		String digits = "";
		for (int i = 0; i < 10; i++) {
			digits += ((TextView) keys.findViewWithTag("tcl_key_num_btn_" + i)).getText();
		}
		// Six digits, the most the PIN field keeps, as SecureKeyboardDialogTest shows.
		for (char c : "135790".toCharArray()) {
			keys.findViewWithTag("tcl_key_num_btn_" + digits.indexOf(c)).performClick();
		}
		shot(keys, "3-keyboard");
		keyboard.findViewById(R.id.tcl_key_num_btn_confirm).performClick();
		log("keys " + digits + ", PIN field holds " + pin.getText().length() + " digits");
		shot(activity.getWindow().getDecorView(), "4-pay-page");

		// 4. a security question (the field would sit on a registration page)
		EditText question = new EditText(activity);
		// The field is not added to the activity's views here; the dialog writes the chosen
		// question into it, and the log below reads it.
		question.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		new SecurityQuestionDialog(activity, null, question).show();
		// Position 3, clicked below, picks the fourth preset question.
		Dialog questions = ShadowDialog.getLatestDialog();
		shot(questions.getWindow().getDecorView(), "5-questions");
		((ListView) questions.findViewById(R.id.tcl_safe_ques_listv)).performItemClick(null, 3, 3);
		log("question: " + question.getText());

		// 5. pay: the stand-in answers unpaid, the fail page shows
		activity.findViewById(R.id.tcl_authpay_step2_confirm).performClick();
		View fail = ViewFactory.getView(activity, flipper, "PayFailView").getContentView();
		// Waits until the fail page fetched from ViewFactory is on screen.
		waitFor(() -> fail.isShown());
		log(((TextView) fail.findViewById(R.id.tcl_pay_failed_inf)).getText() + " "
				+ ((TextView) fail.findViewById(R.id.tcl_pay_failed_reasontv)).getText());
		shot(activity.getWindow().getDecorView(), "6-unpaid");
	}

	/**
	 * Polls up to 1000 times, idling the main looper and then sleeping 10 ms, so it gives up after
	 * about 10 s of sleep. On timeout it returns without error, and the next step or screen shows
	 * what did not arrive.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void log(String s) {
		System.out.println("[unionpay] " + s);
	}

	/**
	 * The looper is idled first so that posted work is drawn. The view must have been laid out,
	 * since Bitmap.createBitmap throws for a width or height of 0.
	 */
	private void shot(View v, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(out, name + ".png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		log("screen " + f);
	}
}
