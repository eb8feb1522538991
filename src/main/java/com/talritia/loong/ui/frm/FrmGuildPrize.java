package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮派奖励：the prize of the guild that won the guild war, which the guild screen's prize button
 * offers while 122/44 says so (showGuildPrize 1). The window shows what the prize is and what it
 * gives, and collects it.
 * <pre>
 * 122/18 int action (0 look, 1 collect)
 * 122/19 byte state (0 to collect, 1 collected), String msg (what became of a collect, "" for a
 *        look), String desc, short n, n x bytes GameItem record
 * </pre>
 * Once collected the server also pushes 122/44 with showGuildPrize 0, which hides the button.
 * Form frmGuildPrize. Event 255 (any way the window closes) unregisters it.
 */
public class FrmGuildPrize extends FrmWindow implements IMessageHandler
{
	private GridPanel gridPrize;

	private List<GameItem> prizes = new ArrayList<GameItem>();

	/**
	 * Starts at 1 so the collect button stays grey until the first 122/19 says the prize is
	 * waiting.
	 */
	private byte state = 1;

	public FrmGuildPrize()
	{
		loadForm("frmGuildPrize", "guildprize_title");
		gridPrize = (GridPanel) con.findWidget("gridPrize");

		initButton("btnGet", "btn_charge_prize_get", "btn_charge_prize_get_p", new Runnable()
		{
			public void run()
			{
				// The wait message stays up until the 122/19 answer clears it in handleSegment.
				MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildPrize_get), null);
				Utilities.sendRequest((byte) 122, (byte) 18, 1);
			}
		});
		// The grid keeps this same list, and readItems refills it in place, so refresh() is enough
		// to show new items.
		setItemGrid(gridPrize, prizes);
		refresh();

		// show() registers the window as a handler, so it comes before the first request or the
		// answer could arrive with nobody to take it.
		show();

		MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildPrize_open), null);
		Utilities.sendRequest((byte) 122, (byte) 18, 0);
	}

	/**
	 * The collect button is live only while the prize waits (state 0); once collected it shows
	 * "collected", grey.
	 */
	private void refresh()
	{
		Widget btnGet = con.findWidget("btnGet");
		if (state == 0)
		{
			btnGet.setbackgroudImage("btn_charge_prize_get");
			btnGet.removeStyleFlag(Widget.STYLE_GRAY);
			btnGet.setEnabled(true);
		}
		else
		{
			btnGet.setbackgroudImage("btn_charge_prize_got");
			btnGet.addStyleFlag(Widget.STYLE_GRAY);
			btnGet.setEnabled(false);
		}
		gridPrize.refresh();
	}

	public boolean handleSegment(UWAPSegment segment)
	{
		if (segment.mainType == 122 && segment.subType == 19)
		{
			// Fields are read in wire order: state, msg, desc, then the items.
			state = segment.readByte();
			String msg = segment.readString();
			con.findWidget("cTextDesc").setTitle(segment.readString());
			readItems(segment, prizes);
			refresh();
			CommonComponent.getUIPanel().clearMessageDialogue();
			// An empty msg marks the answer to a look (action 0), which needs no dialog.
			if (!msg.equals(""))
			{
				MessageDialogue.openInfo("", msg, null);
			}
			return true;
		}
		// Other messages are left to the other handlers.
		return false;
	}
}
