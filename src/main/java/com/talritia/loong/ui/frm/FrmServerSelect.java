package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.widget.ListPanel;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;

/**
 * 选择服务器：the server list of the last 17/4 push, one row per server: its name, its load
 * (CommonData.serverLoad: 0 smooth, 1 busy, 2 or more full), the maintenance mark
 * (CommonData.maintain) and whether the account has played there (CommonData.loginBakForServerID
 * holds the server ids played on, the last played first). Picking a server that is not under
 * maintenance makes it the one the title screen enters (CommonData.loginServerIDIndex), updates
 * the title screen's server bar and closes the list. Form frmServerSelect; no server messages.
 */
public class FrmServerSelect extends FrmWindow
{
	/**
	 * Indexed by the clamped load: 0 smooth, 1 busy, 2 full.
	 */
	private static final int[] LOAD_COLOR = { 0x00ff00, 0xffff00, 0xff0000 };

	private ListPanel serverList;

	/**
	 * Display names for the loads, indexed the same way as LOAD_COLOR.
	 */
	private String[] loadNames = LoongActivity.instance.getResources().getStringArray(R.array.FrmServerSelect_load);

	public FrmServerSelect()
	{
		loadForm("frmServerSelect", "server_select_title");
		serverList = (ListPanel) con.findWidget("serverList");

		initList();
		serverList.refresh();

		show();
	}

	private void initList()
	{
		new ListProvider()
		{
			protected void tapped(int sel)
			{
				// sel is the zero-based row, which is also the index into every CommonData server
				// array.
				if (CommonData.maintain[sel])
				{
					MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmServerSelect_maintain, CommonData.serverName[sel]), null);
				}
				else
				{
					// This stores the array index, not the server id (serverNum).
					CommonData.loginServerIDIndex = sel;
					// The title screen's server bar is updated before the list goes away.
					GameFunction.getLogo().updateButtonStatus();
					close();
				}
			}

			public int getColumnCount()
			{
				// The server bar takes taps before the first 17/4 fills the list, so the list may
				// still be missing here.
				return CommonData.serverName != null ? CommonData.serverName.length : 0;
			}

			public String getTitle(int column)
			{
				String state;
				if (CommonData.maintain[column])
				{
					state = "<c9d9d9d>" + Utilities.getLocalizeString(R.string.FrmServerSelect_maintainMark) + "</c>";
				}
				else
				{
					// Out-of-range loads are clamped. With three names, load 5 shows as 2 and load
					// -1 shows as 0.
					int load = Math.max(0, Math.min(CommonData.serverLoad[column], loadNames.length - 1));
					state = "<c" + String.format("%06x", LOAD_COLOR[load]) + ">" + loadNames[load] + "</c>";
				}
				return CommonData.serverName[column] + "  " + state;
			}

			public String getSubTitle1(int column)
			{
				// Entries are server ids, so they are compared with serverNum, not with the row.
				// Entry 0 is the server played last.
				short[] played = CommonData.loginBakForServerID;
				if (played != null)
				{
					for (int i = 0; i < played.length; i++)
					{
						if (played[i] == CommonData.serverNum[column])
						{
							return Utilities.getLocalizeString(i == 0 ? R.string.FrmServerSelect_last : R.string.FrmServerSelect_played);
						}
					}
				}
				return "";
			}

			public int getTitleColor(int column)
			{
				// The chosen server's row is yellow.
				return column == CommonData.loginServerIDIndex ? 0xffff00 : 0xffffff;
			}
		}.attach(serverList);
	}
}
