package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.GridContentProvider;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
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
public class FrmGuildPrize implements IMessageHandler
{
	private UIContainer con = null;

	private GridPanel gridPrize;

	private List<GameItem> prizes = new ArrayList<GameItem>();

	private byte state = 1;

	public FrmGuildPrize()
	{
		byte[] framData = CommonComponent.getUIPanel().loadForm("frmGuildPrize");
		con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		con.findWidget("btnTitleText").setbackgroudImage("guildprize_title");
		gridPrize = (GridPanel) con.findWidget("gridPrize");

		btnCloseListener();
		btnGetListener();
		gridPrizeProvider();
		refresh();

		CommonComponent.getUIPanel().pushUI(con);
		CommonProcessor.registerMessageHandler(this);

		MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildPrize_open), null);
		Utilities.sendRequest((byte) 122, (byte) 18, 0);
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
					con.close();
					break;
				case 255:
					CommonProcessor.unloadMessageHandler(FrmGuildPrize.this);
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

	private void btnGetListener()
	{
		con.findWidget("btnGet").addEventHandler(new EventHandler()
		{
			public boolean handleEvent(Event e)
			{
				switch (e.event)
				{
				case 3:
					MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildPrize_get), null);
					Utilities.sendRequest((byte) 122, (byte) 18, 1);
					break;
				case 32768:
					con.findWidget("btnGet").setbackgroudImage("btn_charge_prize_get_p");
					break;
				case 32769:
					con.findWidget("btnGet").setbackgroudImage("btn_charge_prize_get");
					break;
				}
				return false;
			}
		});
	}

	private void gridPrizeProvider()
	{
		gridPrize.setContentProvider(new GridContentProvider()
		{
			public int initGridSize()
			{
				return prizes.size();
			}

			public int initOpenSize()
			{
				return prizes.size();
			}

			public ImageSet getGridIcon(int gridIndex)
			{
				return prizes.get(gridIndex).getIcon();
			}

			public int getGridItemCount(int gridIndex)
			{
				return prizes.get(gridIndex).count;
			}

			public Object getGridData(int gridIndex)
			{
				return prizes.get(gridIndex);
			}

			public String getGridTitle(int gridIndex)
			{
				return "";
			}

			public int getGridTitleColor(int gridIndex)
			{
				return 0xffffff;
			}

			public String getGridSubTitle1(int gridIndex)
			{
				return "";
			}

			public int getGridSubTitle1Color(int gridIndex)
			{
				return 0;
			}

			public String getGridSubTitle2(int gridIndex)
			{
				return "";
			}

			public int getGridSubTitle2Color(int gridIndex)
			{
				return 0;
			}
		});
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
			state = segment.readByte();
			String msg = segment.readString();
			con.findWidget("cTextDesc").setTitle(segment.readString());
			prizes.clear();
			short n = segment.readShort();
			for (int i = 0; i < n; i++)
			{
				GameItem gi = new GameItem();
				gi.load(new DataInputStream(new ByteArrayInputStream(segment.readBytes())));
				prizes.add(gi);
			}
			refresh();
			CommonComponent.getUIPanel().clearMessageDialogue();
			if (!msg.equals(""))
			{
				MessageDialogue.openInfo("", msg, null);
			}
			return true;
		}
		return false;
	}
}
