package com.galvoria.newui;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

/**
 * Prizes waiting for the player (top menu), shown only while there are any. A tap lists them and
 * asks whether to take them; OK sends 48/56 (no body): the server answers with the gains (48/16),
 * the list left (48/55) and 48/57 (byte code, String reason; CommonProcessor shows the reason
 * when code is not 0).
 * <p>
 * 48/55 (syncPlayerPrize): short n, then n × String, each the text of one prize.
 */
public class PlayerPrizeMenuItem extends GridMenuItem {

	/**
	 * Empty until the first 48/55, so an early tap lists no prizes.
	 */
	private String[] prizes = new String[0];

	public PlayerPrizeMenuItem() {
		super("playerPrizeMenuItem", "topmenu_playerprize", "topmenu_playerprize_p");
		setVisible(false);
	}

	public void syncPlayerPrize(UWAPSegment seg) {
		// Each 48/55 replaces the whole list; an empty one hides the item.
		prizes = new String[seg.readShort()];
		for (int i = 0; i < prizes.length; i++) {
			prizes[i] = seg.readString();
		}
		setVisible(prizes.length > 0);
	}

	public void openUI() {
		StringBuilder text = new StringBuilder(
				Utilities.getLocalizeString(R.string.PlayerPrizeMenuItem_get));
		for (String prize : prizes) {
			text.append('\n').append(prize);
		}
		MessageDialogue md = MessageDialogue.openConfirm("", text.toString(), null);
		md.setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int button) {
				// Any other button sends nothing, and the list stays as it was.
				if (button == MessageDialogue.MSG_BUTTON_OK) {
					Utilities.sendRequest((byte) 48, (byte) 56);
				}
			}
		});
	}
}
