/*
 * Builds SubBankPanel in IndexActivity over the BankDataManager singleton and checks its lists.
 * With no payable banks it shows tcl_banks_country_tv in place of the bank scroll view, and a
 * message 0 to its handler reloads the list after the data changes. Rows show card marks, which
 * are read back as pixel colours. The country header folds the list, and type 1 lists the bound
 * cards, with back leading to adding a card.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvoria.loong.GameTestRunner;
import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;
import com.ralsadex.hyt.unionpay.plugin.data.BankInfo;
import com.ralsadex.hyt.unionpay.plugin.data.common.BankDataManager;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ViewFactory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubBankPanelTest {
	/**
	 * The RGB values of the pixel read by mark, with alpha masked off.
	 */
	private static final int CHECKED = 0x2e9e44, UNCHECKED = 0xdddddd;

	/**
	 * Reads pixel (3, 10) of the mark's bitmap, which holds real pixels under the native graphics
	 * mode; the cast fails if the mark is not a BitmapDrawable.
	 */
	private static int mark(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getPixel(3, 10) & 0xffffff;
	}

	@Test
	public void banksShowTheirCardMarksAndTheListFolds() {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ViewFlipper flipper = activity.findViewById(R.id.tcl_flipper);
		BankDataManager banks = BankDataManager.getInstance();
		banks.setPayBanks(null);
		banks.setBindBanks(Arrays.asList(new BankInfo("建设银行", "0", "1")));

		SubBankPanel panel = (SubBankPanel) ViewFactory.getView(activity, flipper, "SubBankPanel");
		View page = panel.getContentView();
		panel.onShow(new Bundle());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tcl_banks_country_tv).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tcl_support_bank_scrollview).getVisibility());

		banks.setPayBanks(Arrays.asList(new BankInfo("工商银行", "1", "1"), new BankInfo("招商银行", "1", "0")));
		// The new banks reach the list through message 0 to the panel's handler, which runs when
		// the main looper is idled.
		panel.getHandler().sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = page.findViewById(R.id.tcl_banks_country_lv);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("工商银行", ((TextView) row.findViewById(R.id.tcl_subank_country)).getText().toString());
		assertEquals(CHECKED, mark(row, R.id.tcl_jjk_ischecked));
		// a reused row loses the mark the next bank does not have
		row = list.getAdapter().getView(1, row, list);
		assertEquals(CHECKED, mark(row, R.id.tcl_xyk_ischecked));
		assertEquals(UNCHECKED, mark(row, R.id.tcl_jjk_ischecked));

		View country = page.findViewById(R.id.tcl_support_bank_country);
		country.performClick();
		assertEquals(View.GONE, list.getVisibility());
		country.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		Bundle bind = new Bundle();
		bind.putInt("type", 1);
		panel.onShow(bind);
		assertEquals(1, list.getAdapter().getCount());
		// back from the bind list: adding a card
		IndexActivity.backButton.performClick();
		assertEquals("返回支付", IndexActivity.backButton.getText().toString());
		assertSame(ViewFactory.getView(activity, flipper, "AddBankCardStep1View").getContentView(), flipper.getCurrentView());
	}
}
