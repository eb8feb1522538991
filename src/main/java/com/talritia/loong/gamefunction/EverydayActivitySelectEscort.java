package com.talritia.loong.gamefunction;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.item.GameItem;

/**
 * The window that starts an escort: the cart qualities with the money each brings, the current
 * one marked, the escort time, a button that rerolls the quality and one that sets off. Opened
 * from EverydayActivityFindGold; instance is this window while it is open.
 * <p>
 * Requests: 62/3 (no body) → 62/4 byte quality, int[] money per quality (indexed by quality),
 * int escort time in seconds (sent on opening); 62/5 (no body) → 62/6 byte result, byte quality
 * [, String msg unless result is -1]: result 0 the quality was rerolled (msg, if any, is shown),
 * -1 it is already the best, anything else failed with msg; 62/7 (no body) → 62/8 int, String msg:
 * the escort started.
 */
public class EverydayActivitySelectEscort {

	public static EverydayActivitySelectEscort instance;

	private UIContainer con;
	private Composite rowsComp;
	private ColorLabel lblTime;

	private byte quality;
	private int[] values = new int[0];

	public EverydayActivitySelectEscort() {
		// FindGold opens a new window only while instance is null, and close sets it back to null,
		// so only one window is open at a time.
		instance = this;

		Composite comp = new Composite();
		comp.setStyle(Widget.STYLE_NONE);
		comp.setSizeMode(Widget.SIZEMODE_RELATIVE);
		comp.setBound(new Rectangle(0, 0, 0, 0));

		ColorLabel title = new ColorLabel(Utilities.getLocalizeString(R.string.EverydayActivitySelectEscort_title));
		title.setFont(Utilities.fontBig);
		title.setFtColor(0xffff00);
		title.addStyleFlag(Widget.STYLE_HCENTER);
		comp.addChild(title, new Rectangle(20, 20, 460, 36));

		rowsComp = new Composite();
		rowsComp.setStyle(Widget.STYLE_NONE);
		// Room for 6 quality rows, 34 pixels apart.
		comp.addChild(rowsComp, new Rectangle(40, 64, 420, 6 * 34));

		lblTime = new ColorLabel("");
		comp.addChild(lblTime, new Rectangle(40, 272, 420, 30));

		comp.addChild(EverydayActivityFindGold.makeButton("btnRefreshQuality",
				R.string.EverydayActivitySelectEscort_refresh, new Runnable() {
					public void run() {
						Utilities.sendRequest((byte) 62, (byte) 5);
					}
				}), new Rectangle(60, 310, 160, 66));
		comp.addChild(EverydayActivityFindGold.makeButton("btnStart", R.string.EverydayActivitySelectEscort_start,
				new Runnable() {
					public void run() {
						Utilities.sendRequest((byte) 62, (byte) 7);
					}
				}), new Rectangle(280, 310, 160, 66));

		con = new UIContainer("frmSelectEscort", comp, "") {
			public void close() {
				super.close();
				instance = null;
			}
		};
		con.setBound(new Rectangle(0, 0, 500, 400));
		con.adjustPosition();
		con.setDarkBG(true);
		con.setTransparent(true);
		CommonComponent.getUIPanel().pushUI(con);

		// Sent after the window is pushed. The reply, GetChargeDartQualityResponse, fills the rows
		// and the time.
		Utilities.sendRequest((byte) 62, (byte) 3);
	}

	/**
	 * 62/4: the current quality, the money of each quality and the escort time.
	 */
	public void GetChargeDartQualityResponse(byte quality, int[] value, int chargedartTime) {
		this.quality = quality;
		// The length of the array the server sends decides how many rows are shown.
		this.values = value;
		lblTime.setTitle(Utilities.getLocalizeString(R.string.EverydayActivitySelectEscort_time,
				String.valueOf(chargedartTime / 60)));
		refreshRows();
	}

	/**
	 * 62/6: msg is "-1" when result is -1.
	 */
	public void RefreshQualityResponse(byte result, byte quality, String msg) {
		// For -1 a fixed text is shown and msg is ignored.
		if (result == -1) {
			MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.EverydayActivitySelectEscort_best),
					null);
		} else {
			// Only result 0 changes the quality. Other results keep the old one and just show msg.
			if (result == 0) {
				this.quality = quality;
				refreshRows();
			}
			// An empty msg shows no dialog.
			if (!msg.equals("")) {
				MessageDialogue.openInfo("", msg, null);
			}
		}
	}

	/**
	 * 62/8: the escort set off, so the window closes and the list is asked for again once the
	 * message is closed (the list's answer clears the dialogs).
	 */
	public void StartSendResponse(String msg) {
		// Closing first also clears instance, so a new escort window can be opened later.
		con.close();
		MessageDialogue.openInfo("", msg, null).setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int button) {
				Utilities.sendRequest((byte) 62, (byte) 1);
			}
		});
	}

	private void refreshRows() {
		rowsComp.removeAllChildren();
		for (int i = 0; i < values.length; i++) {
			// A quality index past the known names shows an empty name.
			String name = i < GameItem.ITEM_QUANLITY.length ? GameItem.ITEM_QUANLITY[i] : "";
			// The current quality gets "> ". The others get two spaces so all rows stay aligned.
			ColorLabel row = new ColorLabel((i == quality ? "> " : "  ")
					+ Utilities.getLocalizeString(R.string.EverydayActivitySelectEscort_row, name,
							String.valueOf(values[i])));
			row.setFtColor(Tool.getQuanlityColor(i));
			rowsComp.addChild(row, new Rectangle(0, i * 34, 420, 32));
		}
		rowsComp.computeSize();
	}
}
