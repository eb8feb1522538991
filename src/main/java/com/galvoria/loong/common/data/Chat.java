/*
 * Keeps the client's chat state in static fields and draws the chat overlay. Incoming server
 * messages enter through recvChatMsg, recvSystemMsg or recvRollMsg, which build a ChatData and
 * pass it to addMsg, while scroll-mail text goes to addScrollMsg. addMsg routes each message to
 * the world notification, the scroll list or the four-entry on-screen list. It then files a clone
 * into a per-channel history and the combined CHANNEL_ALL history. paint and drawMsg read showMsgs
 * under its lock, and the instance fields track one message's scroll position for hover and
 * off-screen checks.
 */
package com.galvoria.loong.common.data;

import android.util.SparseArray;

import com.talritia.loong.gamefunction.HomeFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.chat.ChatData;
import com.galvoria.loong.item.GameItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 描述Chat相关数据的类。
 */

public class Chat {
	/**
	 * Channel ids are negative, while recvChatMsg treats any non-negative destination id as a
	 * private chat; getChannelColor and getChannelName map id -n to table index n-1.
	 */
	public static final int CHANNEL_WORLD = -1;
	public static final int CHANNEL_MAP = -2;
	public static final int CHANNEL_GUILD = -3;
	public static final int CHANNEL_RAID = -4;
	public static final int CHANNEL_TEAM = -5;
	public static final int CHANNEL_SYSTEM = -7;
	public static final int CHANNEL_PRIVATE = -8;
	public static final int CHANNEL_NEWS = -9;
	public static final int ROLLMAIL = -12;
	public static final int ROLLMAIL_YESNO = -13;
	public static final int CHANNEL_ALL = -9999;

	/**
	 * Newest-first list of at most four messages shown in the overlay; addMsg inserts at index 0
	 * and drops the oldest, and drawMsg walks it while holding its lock.
	 */
	public static Vector<ChatData> showMsgs = new Vector<ChatData>();

	/**
	 * History per channel id, plus the combined list under CHANNEL_ALL; each list is newest-first,
	 * capped at 100 by addMsg and created lazily by getChannelList.
	 */
	public static SparseArray<List<ChatData>> msgCache = new SparseArray<List<ChatData>>();

	/**
	 * Formatted scroll-mail entries, oldest first, kept to at most 21 by addScrollMsg.
	 */
	public static Vector<String> rollmsg = new Vector<String>();

	public static int tick = -1;

	public static int chatWidth;

	public static int chatHeight = 0;

	public static int chatX;

	public static int chatY; // 记录chat的初始y

	public static int chatEnd; // 记录chat画完后y值中最大的一个

	public static int chatH2;

	public static int chatH4;

	private static final int CHATMENU_BOTTON_MOVEX = 64;

	public static final int CHATMENU_TEXT_MOVEY = 5;

	public static final int CHATMENU_BOTTON_MOVEY = 8;

	/**
	 * Incremented by addMsg for each private message from another player and drawn on the badge in
	 * paint; clear does not reset it.
	 */
	public static int unreadPrivateCount = 0;

	public int bgColor;

	public StringDraw context;

	public int frontColor;

	public int show = 0;

	public boolean hovering = false;

	public int channel;

	public int src;

	public String srcName;

	public int dest;

	public String destName;

	public String chlStr;

	public String msg;

	public int drawY;

	/**
	 * -1 means not scrolled, so getDrawY returns drawY unchanged; moveUp raises it by one pixel
	 * per call.
	 */
	public int offy = -1;

	public int drawHeight;

	public static boolean drawBack;

	// 频道类型对应名字
	public static String[] CHAT_FULL_CHANNELS = LoongActivity.instance.getResources().getStringArray(
			R.array.Chat_fullChannels);

	// 频道类型的名字索引
	public static int CHAT_CHANNEL_FULLIDX[] = { 1, 1, 3, 4, 4, 0, 0, 2, 0 };

	// 频道类型对应的字体颜色
	public static int CHAT_CHANNEL_FRONT_COLORS[] = { 0xB8B0EE, 0xB8B0EE, 0xFF12, 0xB8B0EE, 0xB8B0EE, 0xffff00,
			0xffff00, 0xEE00EB, 0xffff00 };

	// 频道类型对应的背景颜色
	public static int CHAT_CHANNEL_BACK_COLORS[] = { 0x3D3E4D, 0x4F2811, 0x034700, 0x844B00, 0x840F00, 0x000000,
			0x000000, 0x55004D, 0x000000 };

	/**
	 * 本方法用于获取对应频道的缓存列表，不存在时创建。
	 * 
	 * @param channel
	 *            用于存储的频道
	 */
	public static synchronized List<ChatData> getChannelList(int channel) {
		// Synchronized on the class so two callers asking for the same new channel cannot each
		// create and store a separate list.
		List<ChatData> ret = msgCache.get(channel);
		if (ret == null) {
			ret = new ArrayList<ChatData>();
			msgCache.put(channel, ret);
		}

		return ret;
	}

	/**
	 * Empties the histories and the on-screen list; rollmsg and unreadPrivateCount are kept.
	 */
	public static void clear() {
		msgCache.clear();
		showMsgs.clear();
	}

	/**
	 * 本方法用于处理收到的系统频道内容。
	 * 
	 * @param srcName
	 *            发送者
	 * @param context
	 *            聊天内容
	 */
	public static void recvSystemMsg(String srcName, String context) {
		// Goes through addMsg, so a system message is both shown on screen and cached.
		ChatData chat = ChatData.createSystemChat(srcName, CHANNEL_SYSTEM, context);
		addMsg(chat);
	}

	/**
	 * 本方法用于处理收到的ROLLMail频道内容。
	 * 
	 * @param context
	 *            聊天内容
	 */
	public static void recvRollMsg(String context) {
		// addMsg sends a ROLLMAIL chat only to addScrollMsg and keeps it out of the caches.
		ChatData chat = new ChatData();
		chat.setChannel(ROLLMAIL);
		chat.setChatMsg(context);

		addMsg(chat);
	}

	/**
	 * 本方法用于处理收到的ROLLMail频道信息。
	 * 
	 * @param msg
	 *            消息内容
	 */
	public static void addScrollMsg(String msg) {
		// 填充滚动消息数据
		synchronized (rollmsg) {
			// Trimming happens before the add and only above 20 entries, so the list settles at
			// 21: at 21 the oldest is removed and the new entry brings it back to 21.
			if (rollmsg.size() > 20) {
				rollmsg.remove(0);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 格式化时间

			// Each entry is a markup-wrapped timestamp and localized received label, then a
			// newline, then the message text.
			rollmsg.add("<cffff00>" + sdf.format(new Date()) + Utilities.getLocalizeString(R.string.Chat_Receive)
					+ "</c>\n" + msg);
		}
	}

	/**
	 * 本方法用于处理收到的聊天内容。
	 * 
	 * @param chat
	 *            chat信息
	 */
	private static void addMsg(ChatData chat) {
		// 未知频道没有生成消息
		if (chat == null) {
			return;
		}
		// Mode 0 is set on the copy shown on screen; the cached clone below gets mode 1.
		chat.changeMode(0);
		// 判断是否加入缓存
		boolean addToCache = true;
		// Only private messages whose sender is not the local player count as unread.
		if (chat != null && chat.getChannel() == CHANNEL_PRIVATE && chat.getSrcId() != CommonData.player.id) {
			unreadPrivateCount++;
		}

		// 显示缓存判断
		if (chat.getChannel() == CHANNEL_NEWS) {
			// News goes to the world notification in its channel colour (id -9 gives index 8,
			// 0xffff00) and is still cached, but never enters showMsgs.
			World.addNotifyMsg(chat.getChatMsg(), getChannelColor(chat.getChannel()), false);
		} else if (chat.getChannel() == ROLLMAIL || chat.getChannel() == ROLLMAIL_YESNO) {
			addScrollMsg(chat.getChatMsg());
			addToCache = false;
		} else {
			synchronized (showMsgs) {
				// 加入正常显示信息的缓存。
				showMsgs.insertElementAt(chat, 0);
				if (showMsgs.size() > 4) {
					showMsgs.remove(showMsgs.size() - 1);
				}
			}
		}

		if (addToCache) {
			// The cache gets its own clone, so switching it to mode 1 leaves the on-screen copy in
			// mode 0.
			chat = chat.clone();
			chat.changeMode(1);

			// 加入CHANNEL_ALL
			List<ChatData> list = getChannelList(CHANNEL_ALL);
			synchronized (list) {
				// Both the combined and the per-channel list are newest-first and trimmed to 100
				// right after each insert.
				list.add(0, chat);
				if (list.size() > 100) {
					list.remove(list.size() - 1);
				}
			}

			// 加入本频道
			list = getChannelList(chat.getChannel());
			synchronized (list) {
				list.add(0, chat);
				if (list.size() > 100) {
					list.remove(list.size() - 1);
				}
			}
		}
	}

	/**
	 * 本方法处理服务器发送来的聊天数据。
	 * 
	 * @param srcId
	 *            玩家id
	 * @param srcName
	 *            玩家名
	 * @param dstId
	 *            接收频道
	 * @param dstName
	 *            接收者（私语模式下）
	 * @param context
	 *            信息内容
	 * @param infoId
	 *            消息发送者ID
	 * @param infoLevel
	 *            消息发送者等级
	 * @param infoSex
	 *            消息发送者性别
	 * @param infoJobId
	 *            消息发送者职业
	 * @param infoVipLevel
	 *            消息发送者VIP等级
	 * @param infoGuildName
	 *            消息发送者联盟名称
	 * @param infoGuildJob
	 *            消息发送者联盟职位
	 */
	public static void recvChatMsg(int srcId, final String srcName, final int dstId, final String dstName,
			String context, final int infoId, final int infoLevel, final byte infoSex, final byte infoJobId,
			final byte infoVipLevel, final String infoGuildName, final String infoGuildJob) {
		// A chat left null here is dropped by addMsg.
		ChatData chat = null;

		switch (dstId) {
		// Messages addressed to CHANNEL_ALL produce no chat and are dropped.
		case CHANNEL_ALL:
			break;

		case CHANNEL_WORLD:
			chat = ChatData.createWorldChat(srcId, srcName, infoLevel, infoJobId, infoVipLevel, infoSex,
					infoGuildName, infoGuildJob, context);
			break;

		case CHANNEL_GUILD:
			chat = ChatData.createGuildChat(srcId, srcName, infoLevel, infoJobId, infoVipLevel, infoSex,
					infoGuildName, infoGuildJob, context);
			break;

		case CHANNEL_SYSTEM:
			chat = ChatData.createSystemChat(srcName, dstId, context);
			break;

		case ROLLMAIL:
		case ROLLMAIL_YESNO:
			// Scroll mail bypasses addMsg, so it is not shown in the overlay, not cached and not
			// counted.
			addScrollMsg(context);
			return;

		case CHANNEL_NEWS:
			chat = ChatData.createNewsChat(srcName, dstId, context);
			break;

		// Non-negative ids are private targets; any other negative id, including the map, raid,
		// team and private channel constants, leaves chat null and the message is ignored.
		default:
			// 如果是私语频道
			if (dstId >= 0) {
				chat = ChatData.createPrivateChat(srcId, srcName, dstId, dstName, infoId, infoLevel, infoJobId,
						infoVipLevel, infoSex, infoGuildName, infoGuildJob, context);
			}
		}
		addMsg(chat);
	}

	/**
	 * 返回给定字符串不同性别的颜色。
	 * 
	 * @return 颜色值
	 */
	public static int getNameSexColor(int sex) {
		// Sex 0 gets 0xff96ff and any other value gets 0x00ffff.
		return (sex == 0) ? 0xff96ff : 0x00ffff;
	}

	/**
	 * 本方法用于返回对应频道的颜色代码。
	 * 
	 * @param channel
	 *            频道地址
	 * @return 颜色代码
	 */
	public static int getChannelColor(int channel) {
		// Maps channel -n to index n-1, e.g. CHANNEL_PRIVATE -8 gives index 7 and colour 0xEE00EB,
		// while ROLLMAIL -12 gives 11, which falls back to index 0.
		channel = -channel - 1;
		if (channel > CHAT_CHANNEL_FRONT_COLORS.length)
			channel = 0;
		return CHAT_CHANNEL_FRONT_COLORS[channel];
	}

	/**
	 * 本方法用于返回对应频道的名称。
	 * 
	 * @param channel
	 *            频道地址
	 * @return 频道名称
	 */
	public static String getChannelName(int channel) {
		// Same mapping as getChannelColor, then through CHAT_CHANNEL_FULLIDX into the resource
		// names: CHANNEL_NEWS -9 gives index 8 and name index 0.
		channel = -channel - 1;
		if (channel > CHAT_CHANNEL_FULLIDX.length)
			channel = 0;
		return CHAT_FULL_CHANNELS[CHAT_CHANNEL_FULLIDX[channel]];
	}

	/**
	 * 绘制所有显示信息。
	 * 
	 * @param g
	 *            Graphics绘图类
	 */
	public static void paint(Graphics g) {
		if (showMsgs.size() >= 0) {
			// chatOpen 2 gives a four-line strip and 1 a two-line strip plus 6 pixels; any other
			// value draws no messages, but the unread badge below is still drawn.
			if (HomeFunction.chatOpen == 2) {
				chatH4 = g.getFont().getHeight() * 4;
				drawMsg(g, g.getFont().getHeight() * 4);
			} else if (HomeFunction.chatOpen == 1) {
				chatH2 = g.getFont().getHeight() * 2;
				drawMsg(g, g.getFont().getHeight() * 2 + 6);
			}
		}

		g.setFont(Font.getFontWithSize(20));

		int radius = 15;
		g.setFont(Font.getFontWithSize(18));
		// The badge radius scales with the horizontal image scale, e.g. 15 at scale 1.5 becomes 22
		// after truncation.
		radius = (int) (radius * ResolutionHelper.sharedResolutionHelper().getImageScale().x);


		// The badge's bottom sits radius/2 below the chat-menu text line.
		g.drawImage(ImageManager.getImage("tip_number_bg"),
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(37),
				World.viewHeight - g.getFont().getHeight() * 2 - CHATMENU_BOTTON_MOVEY - CHATMENU_TEXT_MOVEY
						+ radius / 2, Graphics.BOTTOM);
		g.setColor(0xFFFFFF);
		// The count is drawn at scaled x 48, to the right of the badge image at scaled x 37, and 6
		// scaled pixels above the badge bottom.
		g.drawString(String.valueOf(unreadPrivateCount),
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(48),
				World.viewHeight - g.getFont().getHeight() * 2 - CHATMENU_BOTTON_MOVEY - CHATMENU_TEXT_MOVEY
						+ radius / 2 - ResolutionHelper.sharedResolutionHelper().toScaledPixel(6),
				Graphics.BOTTOM);
	}

	/**
	 * 绘制所有chat信息。
	 * 
	 * @param g
	 *            Graphics的绘图指针
	 * @param height
	 *            画图的指定高度值
	 */
	public static void drawMsg(Graphics g, int height) {
		// Holding the showMsgs lock keeps addMsg from changing the list while it is walked.
		synchronized (showMsgs) {
			g.setColor(0x1C2E);
			// Clips to a strip 250 scaled pixels wide starting at scaled x 64, whose bottom sits 8
			// scaled pixels above the view bottom.
			g.setClip(ResolutionHelper.sharedResolutionHelper().toScaledPixel(64), World.viewHeight - height
					- ResolutionHelper.sharedResolutionHelper().toScaledPixel(8), ResolutionHelper
					.sharedResolutionHelper().toScaledPixel(250), height);

			// paintY is how far above the baseline the next message ends, and it grows as messages
			// stack upward from the newest at the bottom.
			int paintY = 0;

			for (int m = 0; m < showMsgs.size(); m++) {
				ChatData chat = showMsgs.elementAt(m);

				if (chat.getChannel() == CHANNEL_SYSTEM || chat.getChannel() == CHANNEL_NEWS) {
					paintY += chat.getContext().getTotalHeight();
					chat.drawChat(g, chatX + ResolutionHelper.sharedResolutionHelper().toScaledPixel(64), World.viewHeight
							- paintY - ResolutionHelper.sharedResolutionHelper().toScaledPixel(13));
				} else {
					// 逆向的减一个行间距
					paintY += chat.getContext().getTotalHeight() - 3;
					chat.drawChat(g, chatX + ResolutionHelper.sharedResolutionHelper().toScaledPixel(64), World.viewHeight
							- paintY - ResolutionHelper.sharedResolutionHelper().toScaledPixel(13));

					// 多减一个行间距+一个行高
					paintY += g.getFont().getHeight() + 3;
					// Example with body height 40 and font height 20: the body is drawn at paintY
					// 37 and the title at paintY 60, both measured up from viewHeight minus 13
					// scaled pixels.
					chat.drawTitle(g, chatX + ResolutionHelper.sharedResolutionHelper().toScaledPixel(64), World.viewHeight
							- paintY - ResolutionHelper.sharedResolutionHelper().toScaledPixel(13));
				}
			}

			// Restores a full-view clip for later drawing.
			g.setClip(0, 0, World.viewWidth, World.viewHeight);
		}

	}
	
	/**
	 * 绘制每日活动chat信息。
	 * 
	 * @param g
	 *            Graphics的绘图指针
	 * @param height
	 *            画图的指定高度值
	 */
	public static void drawEverydayActivityMsg(Graphics g, int height) {
		// Same stacking as drawMsg, but anchored at x 0 and the view's bottom edge with no extra
		// offset, and clipped to 250 scaled pixels by the given height.
		synchronized (showMsgs) {
			g.setColor(0x1C2E);
			g.setClip(ResolutionHelper.sharedResolutionHelper().toScaledPixel(0), World.viewHeight
					- height, ResolutionHelper
					.sharedResolutionHelper().toScaledPixel(250), height);

			int paintY = 0;

			for (int m = 0; m < showMsgs.size(); m++) {
				ChatData chat = showMsgs.elementAt(m);

				if (chat.getChannel() == CHANNEL_SYSTEM || chat.getChannel() == CHANNEL_NEWS) {
					paintY += chat.getContext().getTotalHeight();
					chat.drawChat(g, ResolutionHelper.sharedResolutionHelper().toScaledPixel(0), World.viewHeight
							- paintY);
				} else {
					// 逆向的减一个行间距
					paintY += chat.getContext().getTotalHeight() - 3;
					chat.drawChat(g, ResolutionHelper.sharedResolutionHelper().toScaledPixel(0), World.viewHeight
							- paintY);

					// 多减一个行间距+一个行高
					paintY += g.getFont().getHeight() + 3;
					chat.drawTitle(g, ResolutionHelper.sharedResolutionHelper().toScaledPixel(0), World.viewHeight
							- paintY);
				}
			}

			g.setClip(0, 0, World.viewWidth, World.viewHeight);
		}

	}

	/**
	 * 把chat消息向上推一个像素，主要用于处理掉滑动窗口。
	 * 
	 * @param row
	 *            行数
	 */
	public void moveUp(int row) {
		// Each call moves the message up one pixel; when the new offset lands in a different
		// LINE_HEIGHT band from the old one, it is rounded down to that band's start.
		int oldy = offy;
		offy++;

		// 变更到行边界
		if (oldy / Utilities.LINE_HEIGHT != offy / Utilities.LINE_HEIGHT) {
			offy = offy / Utilities.LINE_HEIGHT * Utilities.LINE_HEIGHT;
		}
	}

	/**
	 * 本方法用于返回需要画的高度。
	 * 
	 * @return 高度
	 */
	public int getDrawY() {
		// Example: drawY 100 and offy -1 give 100; after three moveUp calls offy is 2 and the
		// result is 98.
		return offy == -1 ? drawY : drawY - offy;
	}

	/**
	 * 判断当前是否需要hover
	 * 
	 * @return 是否需要hover
	 */
	public boolean needHover() {
		boolean need = true;
		// 算到最后一行上边界
		int h = chatEnd - chatY;
		// Rounds the chat area height down to whole lines, e.g. chatY 10 and chatEnd 105 with a
		// line height of 20 give h 80 and showY 25.
		h = h / Utilities.LINE_HEIGHT * Utilities.LINE_HEIGHT;

		int showY = chatEnd - h;

		// 画中间区域，判断下边界
		if ((show == 0 && (getDrawY() + drawHeight <= chatEnd || getDrawY() == showY)) || show == 1
				&& getDrawY() + drawHeight <= chatEnd && drawHeight > chatEnd - showY) {
			// Mode 0 hovers when the bottom fits above chatEnd or the top sits at showY; mode 1
			// needs the bottom to fit and the message to be taller than chatEnd minus showY.
			// hovering is set here but never cleared.
			hovering = true;
		} else {
			need = false;
		}
		return need;
	}

	/**
	 * 发现这个消息已经滚出显示范围。
	 * 
	 * @return 显示范围
	 */
	public boolean over() {
		// 画中间区域，判断下边界
		if (getDrawY() + drawHeight < 0) {
			// True only once the whole message, bottom included, has scrolled above y 0.
			return true;
		}
		return false;
	}

	/**
	 * 本方法用于获取物品信息。
	 * 
	 * @return 返回GameItem
	 */
	public GameItem getItemInfo() {
		return null;
	}

	public boolean addToMsgCache = true;

	public static byte[] lock = new byte[0];

	public static boolean[] chlNotify = { false, false, false, false, false };
};
