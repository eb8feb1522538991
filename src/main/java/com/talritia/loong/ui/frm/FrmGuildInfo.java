package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.activity.GuildInputActivity;
import com.talritia.loong.ui.widget.ListPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮派信息：a guild's name, level, master, member count, experience and notice, and its members.
 * getFrmGruildInfo gives the one window; requestOpenGuild shows the player's own guild,
 * requestSearchGuild another guild, found by its master (view only). The form is built on the
 * first answer and refreshed by later ones.
 * <p>
 * In the player's own guild the master lets applicants in (the applications FrmGuildList sends)
 * and removes members by tapping them, and edits the notice through GuildInputActivity, which
 * hands the text back to requestAnnouncement; a member who is not the master can leave.
 * <pre>
 * 122/5  int playerId                 the guild of that player
 * 122/6  int guildId, String name, int level, int masterId, String masterName, int memberCount,
 *        int maxMembers, long exp, long nextExp, String notice, short n, n x bytes member:
 *        int id, String name, int level, String job, long donate, byte online (1 online),
 *        byte applicant (1 an application not yet accepted)
 * 122/12 int action (1 let an applicant in, 2 remove a member, 3 leave), int memberId
 * 122/13 byte result (0 done), String msg
 * 122/14 String notice
 * 122/15 byte result (0 done), String msg
 * </pre>
 * A done action or notice asks for the guild again. Leaving ends with 122/22 (guild 0), on which
 * CommonProcessor closes the guild windows. Event 255 (any way the window closes) unregisters it.
 */
public class FrmGuildInfo extends FrmWindow implements IMessageHandler
{
	public static FrmGuildInfo instance;

	private static final int ACTION_ACCEPT = 1;

	private static final int ACTION_REMOVE = 2;

	private static final int ACTION_LEAVE = 3;

	private ListPanel memberList;

	/** Whose guild is shown: the player, or the master of the guild looked up. */
	private int playerId;

	private int guildId;

	private int masterId;

	private String notice = "";

	private List<GuildMember> members = new ArrayList<GuildMember>();

	private int lastAction;

	/** The message of a done action, shown once the refresh it asked for has come. */
	private String doneMsg = "";

	/**
	 * The constructor is private, so windows are made only through getFrmGruildInfo, one at a
	 * time.
	 */
	private FrmGuildInfo()
	{
	}

	public static FrmGuildInfo getFrmGruildInfo()
	{
		if (instance == null)
		{
			// The form is not loaded here. The first 122/6 answer builds it.
			instance = new FrmGuildInfo();
		}
		return instance;
	}

	public void requestOpenGuild()
	{
		requestGuild(CommonData.player.id);
	}

	public void requestSearchGuild(int guildMasterId)
	{
		requestGuild(guildMasterId);
	}

	private void requestGuild(int id)
	{
		// Kept so that a done action or notice asks again for the same guild.
		playerId = id;
		// Registered before the request, so that the 122/6 answer reaches this window.
		CommonProcessor.registerMessageHandler(this);
		MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildInfo_open), null);
		Utilities.sendRequest((byte) 122, (byte) 5, id);
	}

	/**
	 * Called by GuildInputActivity on the Android main thread, where no socket may be written, so
	 * the request goes out from a thread of its own; the answer redraws the window.
	 */
	public void requestAnnouncement(final String text)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Utilities.sendRequest((byte) 122, (byte) 14, text);
			}
		}).start();
	}

	/** The player's own guild, where the member actions are offered. */
	private boolean isOwnGuild()
	{
		return guildId == CommonData.player.guildId;
	}

	private boolean isMaster()
	{
		// Master controls need both conditions: the guild shown is the player's own, and the
		// player is its master.
		return isOwnGuild() && masterId == CommonData.player.id;
	}

	private void initFrm()
	{
		loadForm("frmGuildInfo", "guild_info_title");
		con.findWidget("colorTextNotice").addStyleFlag(Widget.STYLE_ANCHOR_TOP);
		memberList = (ListPanel) con.findWidget("memberList");

		// The master's notice button opens the text input on the notice label.
		initButton("btnNotice", "guild_notice", "guild_notice_p", new Runnable()
		{
			public void run()
			{
				// The current notice is the input's starting text.
				GuildInputActivity.init(con.findWidget("colorTextNotice"), Utilities.getLocalizeString(R.string.FrmGuildInfo_notice), notice, 50, null);
				GuildInputActivity.open();
			}
		});
		initButton("btnQuit", "guild_quit", "guild_quit_p", new Runnable()
		{
			public void run()
			{
				// Leaving names the player as the member.
				confirmAction(Utilities.getLocalizeString(R.string.FrmGuildInfo_quit), ACTION_LEAVE, CommonData.player.id);
			}
		});
		memberListListener();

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

	/**
	 * Only the master's taps act: an applicant can be let in, another member removed.
	 */
	private void memberListListener()
	{
		new ListProvider()
		{
			protected void tapped(int row)
			{
				GuildMember m = members.get(row);
				// The master never acts on himself. An applicant can be let in; any other member
				// can be removed.
				if (isMaster() && m.id != CommonData.player.id)
				{
					if (m.applicant)
					{
						confirmAction(Utilities.getLocalizeString(R.string.FrmGuildInfo_accept, m.name), ACTION_ACCEPT, m.id);
					}
					else
					{
						confirmAction(Utilities.getLocalizeString(R.string.FrmGuildInfo_remove, m.name), ACTION_REMOVE, m.id);
					}
				}
			}

			public int getColumnCount()
			{
				return members.size();
			}

			public String getTitle(int column)
			{
				GuildMember m = members.get(column);
				String state;
				if (m.applicant)
				{
					state = "<cffff00>" + Utilities.getLocalizeString(R.string.FrmGuildInfo_applicant) + "</c>";
				}
				else if (m.online)
				{
					state = "<c00ff00>" + Utilities.getLocalizeString(R.string.FrmGuildInfo_online) + "</c>";
				}
				else
				{
					state = "<c9d9d9d>" + Utilities.getLocalizeString(R.string.FrmGuildInfo_offline) + "</c>";
				}
				return Utilities.getLocalizeString(R.string.FrmGuildInfo_member, m.name, String.valueOf(m.level), m.job,
						Utilities.getMoneyString(m.donate)) + "  " + state;
			}

			public Object getDataObject(int column)
			{
				return members.get(column);
			}
		}.attach(memberList);
	}

	private void confirmAction(String msg, final int action, final int memberId)
	{
		confirm(msg, new Runnable()
		{
			public void run()
			{
				// lastAction is set when the action is confirmed, so that the 122/13 answer can
				// tell a leave apart.
				lastAction = action;
				MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildInfo_wait), null);
				Utilities.sendRequest((byte) 122, (byte) 12, action, memberId);
			}
		});
	}

	private void refresh(String name, int level, String masterName, int memberCount, int maxMembers, long exp, long nextExp)
	{
		con.findWidget("cTextName").setTitle(Utilities.getLocalizeString(R.string.FrmGuildInfo_name, name));
		con.findWidget("cTextLevel").setTitle(Utilities.getLocalizeString(R.string.FrmGuildInfo_level, String.valueOf(level)));
		con.findWidget("cTextMaster").setTitle(Utilities.getLocalizeString(R.string.FrmGuildInfo_master, masterName));
		con.findWidget("cTextCount").setTitle(Utilities.getLocalizeString(R.string.FrmGuildInfo_count, String.valueOf(memberCount), String.valueOf(maxMembers)));
		con.findWidget("cTextExp").setTitle(Utilities.getLocalizeString(R.string.FrmGuildInfo_exp, Utilities.getMoneyString(exp), Utilities.getMoneyString(nextExp)));
		con.findWidget("colorTextNotice").setTitle(notice);

		// The notice is the master's to edit; leaving is for the other members of the own guild.
		con.findWidget("btnNotice").setVisible(isMaster());
		// The master cannot leave. In another guild, neither button shows.
		con.findWidget("btnQuit").setVisible(isOwnGuild() && !isMaster());
		memberList.refresh();
	}

	/**
	 * close() runs also while the form is not built yet (CommonProcessor closes the window when
	 * the player leaves the guild, whatever it shows).
	 */
	public void close()
	{
		// con is null until the first 122/6 arrives. Then only closed() runs, which clears
		// instance.
		if (con != null)
		{
			con.close();
		}
		else
		{
			closed();
		}
	}

	public boolean handleSegment(UWAPSegment segment)
	{
		if (segment.mainType == 122)
		{
			switch (segment.subType)
			{
			case 6:
			{
				guildId = segment.readInt();
				String name = segment.readString();
				int level = segment.readInt();
				masterId = segment.readInt();
				String masterName = segment.readString();
				int memberCount = segment.readInt();
				int maxMembers = segment.readInt();
				long exp = segment.readLong();
				long nextExp = segment.readLong();
				notice = segment.readString();
				// Members are replaced, not merged.
				members.clear();
				// The count is a signed short. A negative count reads no members.
				short n = segment.readShort();
				for (int i = 0; i < n; i++)
				{
					GuildMember m = new GuildMember();
					// Each member comes as its own byte block, read by GuildMember.load.
					m.load(segment.readBytes());
					members.add(m);
				}
				if (con == null)
				{
					initFrm();
				}
				refresh(name, level, masterName, memberCount, maxMembers, exp, nextExp);
				CommonComponent.getUIPanel().clearMessageDialogue();
				// The done message waits until after clearMessageDialogue above; shown earlier, it
				// would be closed with the waiting message.
				if (!doneMsg.equals(""))
				{
					MessageDialogue.openInfo("", doneMsg, null);
					doneMsg = "";
				}
				return true;
			}
			case 13:
			case 15:
			{
				byte result = segment.readByte();
				String msg = segment.readString();
				CommonComponent.getUIPanel().clearMessageDialogue();
				// After leaving, 122/22 closes the window instead.
				if (result == 0 && !(segment.subType == 13 && lastAction == ACTION_LEAVE))
				{
					// requestGuild opens a new waiting message and registers again before asking.
					requestGuild(playerId);
					// The message is held until the refreshed guild arrives, then shown over it.
					doneMsg = msg;
				}
				else if (!msg.equals(""))
				{
					MessageDialogue.openInfo("", msg, null);
				}
				return true;
			}
			}
		}
		return false;
	}

	/**
	 * One member (or applicant) of the guild shown.
	 */
	class GuildMember
	{
		int id;

		String name;

		int level;

		String job;

		long donate;

		boolean online;

		boolean applicant;

		void load(byte[] data)
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			try
			{
				// The reads follow the member layout of 122/6. readUTF expects a two-byte length
				// before the text.
				id = dis.readInt();
				name = dis.readUTF();
				level = dis.readInt();
				job = dis.readUTF();
				donate = dis.readLong();
				online = dis.readByte() == 1;
				applicant = dis.readByte() == 1;
			}
			catch (IOException e)
			{
				// A short block leaves the rest of the fields at their defaults, and the member is
				// still listed.
				e.printStackTrace();
			}
		}
	}
}
