package com.talritia.loong.gamefunction;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

/**
 * A screen entered once the server's reply to prepare() is read (setPrepared), drawn over one
 * background image with the menu hidden, and the 回天界 button ("btnExit") at the top right, which
 * goes back to the function the screen names.
 */
public abstract class ScreenFunction extends GameFunction {

	private boolean isPrepared = false;

	private Image background;
	private Image imgClose;
	private Image imgClosePressed;

	protected UIContainer container;

	public ScreenFunction(int functionId) {
		super(functionId);
	}

	public void setPrepared(boolean prepared) {
		isPrepared = prepared;
	}

	@Override
	public boolean isPrepared() {
		return isPrepared;
	}

	@Override
	public void reset() {
		// The next entry waits for a new server reply before it counts as prepared.
		isPrepared = false;
	}

	/**
	 * Hides the menu, plays the screen music and loads the background and the exit button's
	 * images; returns the full-screen composite the screen's widgets go in.
	 */
	protected Composite openScreen(String backgroundName) {
		// Everything playing is paused first, so the screen music is the only track.
		MediaManager.getInstance().pauseAllMediaNoResume();
		MediaManager.getInstance().playMedia(1);
		CommonComponent.getUIPanel().switchUIStatus(false, false, false, false);
		CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);

		background = ImageManager.getImage(backgroundName);
		imgClose = ImageManager.getImage("tianjie");
		imgClosePressed = ImageManager.getImage("tianjieanxia");

		Composite comp = new Composite();
		comp.setStyle(Widget.STYLE_NONE);
		comp.setBound(new Rectangle(0, 0, World.viewWidth, World.viewHeight));
		return comp;
	}

	/**
	 * Adds the exit button, which goes back to backFunction while this screen is current, and
	 * shows comp as the container named id.
	 */
	protected void showScreen(Composite comp, String id, final int backFunction) {
		final Button exit = new Button("btnExit", "");
		exit.setbackgroudImage(imgClose);
		exit.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					// Ignores a tap that arrives after this screen was left, so the switch does
					// not run twice.
					if (getCurrentFunction() == ScreenFunction.this) {
						GameFunction.switchToFunction(backFunction);
					}
					// The tap is consumed here; press and release fall through and return false.
					return true;
				case 32768:
					MediaManager.getInstance().playSound(1, 0);
					// Pressed look, with a click; the other event puts the normal image back.
					exit.setbackgroudImage(imgClosePressed);
					break;
				case 32769:
					exit.setbackgroudImage(imgClose);
					break;
				}
				return false;
			}
		});
		// 88x70 box, 5 px from the top, flush right: on a view 800 wide it starts at x 712.
		comp.addChild(exit, new Rectangle(World.viewWidth - 88, 5, 88, 70));

		container = new UIContainer(id, comp, "");
		container.setStyle(Widget.STYLE_NONE);
		container.setTransparent(true);
		CommonComponent.getUIPanel().pushUI(container);
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(background, World.viewWidth >> 1, World.viewHeight >> 1, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	@Override
	public void release() {
		// Releases by name the three images openScreen loaded.
		ImageManager.releaseImage(background.getName());
		ImageManager.releaseImage(imgClose.getName());
		ImageManager.releaseImage(imgClosePressed.getName());
		background = null;
		imgClose = null;
		imgClosePressed = null;
		container = null;
	}
}
