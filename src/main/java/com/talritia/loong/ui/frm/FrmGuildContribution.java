package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.ListPanel;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;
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
public class FrmGuildContribution implements IMessageHandler
{
	public static FrmGuildContribution instance;

	private static final int[] AMOUNTS = { 10000, 50000, 100000, 500000 };

	private UIContainer con = null;

	public FrmGuildContribution()
	{
		instance = this;
		byte[] framData = CommonComponent.getUIPanel().loadForm("frmGuildContribution");
		con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		con.findWidget("btnTitleText").setbackgroudImage("guild_contribution_title");

		btnCloseListener();
		lstDonateListener();
		refresh();

		CommonComponent.getUIPanel().pushUI(con);
		CommonProcessor.registerMessageHandler(this);
	}

	private void btnCloseListener()
	{
		con.findWidget("btnClose").setbackgroudImage("cha");
		con.findWidget("btnClose").addEventHandler(new EventHandler()
		{
			public boolean handleEvent(Event e)
			{
				switch (e.event)
				{
				case 3:
					close();
					break;
				case 255:
					CommonProcessor.unloadMessageHandler(FrmGuildContribution.this);
					if (instance == FrmGuildContribution.this)
					{
						instance = null;
					}
					break;
				case 32768:
					con.findWidget("btnClose").setbackgroudImage("cha_anxia");
					break;
				case 32769:
					con.findWidget("btnClose").setbackgroudImage("cha");
					break;
				}
				return false;
			}
		});
	}

	private void lstDonateListener()
	{
		ListPanel lstDonate = (ListPanel) con.findWidget("lstDonate");
		lstDonate.addEventHandler(new EventHandler()
		{
			public boolean handleEvent(Event e)
			{
				if (e.event == 8)
				{
					// eventX is one-based in a ListPanel.
					final int amount = AMOUNTS[e.param.eventX - 1];
					if (CommonData.player.money < amount)
					{
						MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmGuildContribution_short), null);
					}
					else
					{
						MessageDialogue md = new MessageDialogue("", Utilities.getLocalizeString(R.string.FrmGuildContribution_confirm, Utilities.getMoneyString(amount)), true,
								MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);
						md.adjustPosition();
						md.setButtonHandler(new MsgButtonHandler()
						{
							public void buttonPressed(int button)
							{
								if (button == MessageDialogue.MSG_BUTTON_OK)
								{
									MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildContribution_wait), null);
									Utilities.sendRequest((byte) 122, (byte) 16, amount);
								}
							}
						});
						CommonComponent.getUIPanel().pushMessageDialog(md);
					}
					return true;
				}
				return false;
			}
		});
		lstDonate.setContentProvider(new ContentProvider()
		{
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

			public String getSubTitle1(int column)
			{
				return "";
			}

			public String getSubTitle2(int column)
			{
				return "";
			}

			public String getValue(int column)
			{
				return null;
			}

			public Object getDataObject(int column)
			{
				return null;
			}

			public ImageSet getImage(int column)
			{
				return null;
			}

			public int getImageColumnWidth()
			{
				return 0;
			}

			public Object[] getFrontImage(int column)
			{
				return null;
			}

			public Object[] getRankImage(int column)
			{
				return null;
			}

			public String getPlayerName(int column)
			{
				return null;
			}

			public String getPlayerLevel(int column)
			{
				return null;
			}
		});
	}

	private void refresh()
	{
		con.findWidget("cTextMoney").setTitle(Utilities.getLocalizeString(R.string.FrmGuildContribution_money, Utilities.getMoneyString(CommonData.player.money)));
		con.findWidget("cTextDonate").setTitle(Utilities.getLocalizeString(R.string.FrmGuildContribution_donate, Utilities.getMoneyString(CommonData.player.guildDonate)));
		((ListPanel) con.findWidget("lstDonate")).refresh();
	}

	public void close()
	{
		con.close();
	}

	public boolean handleSegment(UWAPSegment segment)
	{
		if (segment.mainType == 122 && segment.subType == 17)
		{
			byte result = segment.readByte();
			String msg = segment.readString();
			CommonComponent.getUIPanel().clearMessageDialogue();
			refresh();
			if (!msg.equals(""))
			{
				MessageDialogue.openInfo("", msg, null);
			}
			return true;
		}
		return false;
	}
}
