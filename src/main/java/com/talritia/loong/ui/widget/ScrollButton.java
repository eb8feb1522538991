package com.talritia.loong.ui.widget;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.MessageDialogue;
import com.galvoria.loong.common.data.Chat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The roll-mail button: shown while Chat.rollmsg holds messages, with their number on the
 * tip_number_bg badge; a click shows the newest one in a message dialog with this button's id.
 */
public class ScrollButton extends Button {

	public ScrollButton(String id, String title) {
		super(id, title);
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if(e.event == 3) {
					// The newest message is the last element of Chat.rollmsg.
					MessageDialogue.openInfo(getId(), Chat.rollmsg.lastElement(), null);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean isVisable() {
		// Hidden whenever Chat.rollmsg is empty, whatever the style flag says.
		return super.isVisable() && !Chat.rollmsg.isEmpty();
	}

	@Override
	public void paintWidget(Graphics g) {
		super.paintWidget(g);
		// The badge and the count are painted over the button's own painting, centred on it.
		Image badge = ImageManager.getImage("tip_number_bg");
		int x = getX() + getWidth() / 2;
		int y = getY() + getHeight() / 2;
		g.drawImage(badge, x, y, Graphics.HCENTER | Graphics.VCENTER);
		g.setFont(font);
		g.setColor(0xFFFFFF);
		// The count is drawn white, in the widget's font.
		g.drawString(String.valueOf(Chat.rollmsg.size()), x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
}
