package com.galvoria.loong.common.data.chat;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.Chat;

import javax.microedition.lcdui.Graphics;

/**
 * 一条聊天消息：发送者信息、频道和排好版的正文。
 * <p>
 * Mode 0 lays the text out for the chat lines over the home screen (250 px wide), mode 1 for the
 * chat window (560 px wide). System and news lines carry their channel name in the text, since
 * they have no title row; the title row of the others is the channel name, the sender's VIP badge
 * and name (and the receiver's for private chat).
 */
public class ChatData implements Cloneable {

	private int channel;

	private int srcId;

	private String srcName = "";

	private String dstName = "";

	private byte vipLevel;

	private byte sex;

	private String chatMsg = "";

	private StringDraw context;

	/**
	 * A system chat keeps no sender id, VIP level or sex; they stay 0 and dstName stays "".
	 */
	public static ChatData createSystemChat(String srcName, int channel, String ctx) {
		ChatData chat = new ChatData();
		chat.srcName = srcName;
		chat.channel = channel;
		chat.chatMsg = ctx;
		return chat;
	}

	/**
	 * A news chat is built like a system chat; only the channel passed in tells them apart.
	 */
	public static ChatData createNewsChat(String srcName, int channel, String ctx) {
		return createSystemChat(srcName, channel, ctx);
	}

	public static ChatData createWorldChat(int srcId, String srcName, int level, byte jobId, byte vipLevel,
			byte sex, String guildName, String guildJob, String ctx) {
		return createPlayerChat(Chat.CHANNEL_WORLD, srcId, srcName, vipLevel, sex, ctx);
	}

	public static ChatData createGuildChat(int srcId, String srcName, int level, byte jobId, byte vipLevel,
			byte sex, String guildName, String guildJob, String ctx) {
		return createPlayerChat(Chat.CHANNEL_GUILD, srcId, srcName, vipLevel, sex, ctx);
	}

	public static ChatData createPrivateChat(int srcId, String srcName, int dstId, String dstName, int infoId,
			int level, byte jobId, byte vipLevel, byte sex, String guildName, String guildJob, String ctx) {
		ChatData chat = createPlayerChat(Chat.CHANNEL_PRIVATE, srcId, srcName, vipLevel, sex, ctx);
		// Only private chat sets dstName, and drawTitle reads it only on CHANNEL_PRIVATE.
		chat.dstName = dstName;
		return chat;
	}

	/**
	 * The sender's level, job and guild are not shown in a chat line and are not kept.
	 */
	private static ChatData createPlayerChat(int channel, int srcId, String srcName, byte vipLevel, byte sex,
			String ctx) {
		ChatData chat = new ChatData();
		chat.channel = channel;
		chat.srcId = srcId;
		chat.srcName = srcName;
		chat.vipLevel = vipLevel;
		chat.sex = sex;
		chat.chatMsg = ctx;
		return chat;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getChatMsg() {
		return chatMsg;
	}

	public void setChatMsg(String chatMsg) {
		this.chatMsg = chatMsg;
	}

	public int getSrcId() {
		return srcId;
	}

	public StringDraw getContext() {
		return context;
	}

	/**
	 * Lays the text out again for mode 0 (home screen lines) or 1 (chat window).
	 */
	public void changeMode(int mode) {
		String text = chatMsg;
		// The prefix becomes part of the laid-out text, so the wrap width below includes it.
		if (channel == Chat.CHANNEL_SYSTEM || channel == Chat.CHANNEL_NEWS) {
			text = "[" + Chat.getChannelName(channel) + "]" + chatMsg;
		}
		// Widths are in design pixels, scaled to the screen. Any mode other than 0 gets the
		// chat-window width.
		int width = ResolutionHelper.sharedResolutionHelper().toScaledPixel(mode == 0 ? 250 : 560);
		context = new StringDraw(text, width, -1, Utilities.font);
	}

	/**
	 * The copy shares the layout until changeMode gives it its own.
	 */
	@Override
	public ChatData clone() {
		try {
			return (ChatData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void drawChat(Graphics g, int x, int y) {
		// context is null until changeMode has run, so changeMode must come before the first draw.
		context.draw3D(g, x, y, Chat.getChannelColor(channel), 0x000000, Tool.DRAW3D_STRING_BEST);
	}

	public void drawTitle(Graphics g, int x, int y) {
		String chl = "[" + Chat.getChannelName(channel) + "]";
		Tool.draw3DString(g, chl, x, y, Chat.getChannelColor(channel), 0x000000, Graphics.TOP | Graphics.LEFT);
		// Each title part starts where the one before it ended: the channel name's width in the
		// current font, then the width drawVipLevelForChat returns.
		x += g.getFont().stringWidth(chl);
		x += ImageManager.drawVipLevelForChat(g, vipLevel, x, y);
		String who = srcName;
		if (channel == Chat.CHANNEL_PRIVATE) {
			who += "→" + dstName;
		}
		Tool.draw3DString(g, who, x, y, Chat.getNameSexColor(sex), 0x000000, Graphics.TOP | Graphics.LEFT);
	}
}
