package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.widget.ListPanel;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

/**
 * 帮派捐献：gives money (铜钱) to the guild for contribution (帮贡). It shows the player's money and
 * contribution and one row per amount; a tap on an amount the player has asks to confirm and
 * sends it.
 * <pre>
 * 122/16 int amount
 * 122/17 byte result (0 done), String msg
 * </pre>
 * Before 122/17 the server pushes the new money (48/34) and guild data (122/44, the
 * contribution), so the texts are redrawn from the player. Form frmGuildContribution. Event 255
 * (any way the window closes) unregisters it.
 */
public class FrmGuildContribution extends FrmWindow implements IMessageHandler
{
	public static FrmGuildContribution instance;

	/**
	 * Amounts in 铜钱, one row each, in this order. Amounts above the player's money are drawn grey.
	 */
	private static final int[] AMOUNTS = { 10000, 50000, 100000, 500000 };

	public FrmGuildContribution()
	{
		instance = this;
		loadForm("frmGuildContribution", "guild_contribution_title");

		lstDonateListener();
		refresh();

		show();
	}

	protected void closed()
	{
		super.closed();
		if (instance == this)
		{
			instance = null;
		}
	}

	private void lstDonateListener()
	{
		new ListProvider()
		{
			protected void tapped(int row)
			{
				final int amount = AMOUNTS[row];
				// A player short of money gets a message and no request is sent.
				if (CommonData.player.money < amount)
				{
					MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmGuildContribution_short), null);
				}
				else
				{
					// The money check is not repeated when the confirmation runs. Money that drops
					// between the tap and the confirm still sends the request.
					confirm(Utilities.getLocalizeString(R.string.FrmGuildContribution_confirm, Utilities.getMoneyString(amount)), new Runnable()
					{
						public void run()
						{
							MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildContribution_wait), null);
							Utilities.sendRequest((byte) 122, (byte) 16, amount);
						}
					});
				}
			}

			public int getColumnCount()
			{
				return AMOUNTS.length;
			}

			public String getTitle(int column)
			{
				return Utilities.getLocalizeString(R.string.FrmGuildContribution_item, "<cffff00>" + Utilities.getMoneyString(AMOUNTS[column]) + "</c>");
			}

			public int getTitleColor(int column)
			{
				// An amount the player cannot give is grey.
				return CommonData.player.money < AMOUNTS[column] ? 0x9d9d9d : 0xffffff;
			}
		}.attach((ListPanel) con.findWidget("lstDonate"));
	}

	private void refresh()
	{
		con.findWidget("cTextMoney").setTitle(Utilities.getLocalizeString(R.string.FrmGuildContribution_money, Utilities.getMoneyString(CommonData.player.money)));
		con.findWidget("cTextDonate").setTitle(Utilities.getLocalizeString(R.string.FrmGuildContribution_donate, Utilities.getMoneyString(CommonData.player.guildDonate)));
		((ListPanel) con.findWidget("lstDonate")).refresh();
	}

	public boolean handleSegment(UWAPSegment segment)
	{
		if (segment.mainType == 122 && segment.subType == 17)
		{
			byte result = segment.readByte();
			String msg = segment.readString();
			// This closes the waiting message opened before sending.
			CommonComponent.getUIPanel().clearMessageDialogue();
			refresh();
			// An empty msg shows nothing. The outcome is then seen only in the redrawn money and
			// contribution.
			if (!msg.equals(""))
			{
				MessageDialogue.openInfo("", msg, null);
			}
			return true;
		}
		return false;
	}
}
