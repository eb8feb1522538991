package com.talritia.loong.ui.widget;

import com.galvoria.loong.common.data.Chat;
import com.galvoria.loong.common.data.chat.ChatData;

import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * 聊天记录: the cached messages of one channel (Chat.getChannelList), newest at the top, each a
 * title line (not for system and news messages) over its text; scrolled by dragging. Every chat
 * panel shows the channel last given to showMsg, CHANNEL_ALL at first; showing the private
 * channel counts its messages as read.
 */
public class ChatPanel extends Widget {

	private static final int PAD = 5;

	/**
	 * Static, so it is shared by every chat panel: one showMsg changes what all of them draw at
	 * their next paint.
	 */
	private static int channel = Chat.CHANNEL_ALL;

	/**
	 * The channel this panel drew last; a new one starts from the top.
	 */
	private int shownChannel = channel;

	/**
	 * Vertical scroll offset, 0 or negative, and the height the messages took at the last paint.
	 */
	private int scrollY;
	private int pressScrollY;
	private int contentHeight;

	public ChatPanel() {
		super();
		initHandler();
	}

	/**
	 * Shows the messages of the channel (a Chat.CHANNEL_* id) in the chat panels.
	 */
	public static void showMsg(int channel) {
		ChatPanel.channel = channel;
	}

	private void scrollTo(int y) {
		// When the messages are shorter than the panel, min is 0 and nothing scrolls. With a
		// height of 200 and content of 500, the range is -300 to 0.
		int min = Math.min(0, getHeight() - contentHeight);
		scrollY = Math.max(min, Math.min(0, y));
	}

	private void initHandler() {
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch(e.event) {
				case 1:
					// Drags are measured from the press, so the offset at the press is kept.
					pressScrollY = scrollY;
					break;
				case 2:
					// eventX/eventY is where the press began.
					if(getAbsoluteBound().containsPoint(e.param.eventX, e.param.eventY)) {
						scrollTo(pressScrollY + e.param.pointY - e.param.eventY);
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void paintWidget(Graphics g) {
		// The channel changed since the last paint, so the new one starts at the top.
		if(shownChannel != channel) {
			shownChannel = channel;
			scrollY = 0;
		}
		if(channel == Chat.CHANNEL_PRIVATE) {
			Chat.unreadPrivateCount = 0;
		}
		clipTo(g, getAbsoluteBound());
		g.setFont(font);

		int x = getX() + PAD;
		int y = getY() + PAD + scrollY;
		List<ChatData> list = Chat.getChannelList(channel);
		// Other code that adds messages while holding this list's lock waits until the loop ends.
		synchronized(list) {
			for(int i = 0; i < list.size(); i++) {
				ChatData chat = list.get(i);
				if(chat.getChannel() != Chat.CHANNEL_SYSTEM && chat.getChannel() != Chat.CHANNEL_NEWS) {
					chat.drawTitle(g, x, y);
					y += font.getHeight() + 3;
				}
				chat.drawChat(g, x, y);
				y += chat.getContext().getTotalHeight() + PAD;
			}
		}
		// The height without the scroll offset, counting both PADs. With getY 100, scrollY -40 and
		// an end y of 560, it is 500.
		contentHeight = y - scrollY - getY();
	}
}
