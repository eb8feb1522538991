package com.talritia.loong.ui.frm;

import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.GridContentProvider;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.ListPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

/**
 * What the windows of this package share: the form with its title image (btnTitleText) and its
 * close button (btnClose, pressed look cha_anxia). Whichever way the window closes (the button,
 * the window's close corner, closeFrmUIs), event 255 reaches the close button and closed() runs;
 * a window that is a message handler is registered by show() and unregistered there.
 */
abstract class FrmWindow {

	/**
	 * Set by loadForm. Every other method needs loadForm to have run first.
	 */
	protected UIContainer con;

	/** Builds the form, not shown yet. */
	protected void loadForm(String form, String title) {
		byte[] framData = CommonComponent.getUIPanel().loadForm(form);
		con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		con.findWidget("btnTitleText").setbackgroudImage(title);
		// btnClose gets two handlers: a tap closes the window, and event 255, which arrives
		// however the window closes, runs closed().
		initButton("btnClose", "cha", "cha_anxia", new Runnable() {
			public void run() {
				close();
			}
		});
		con.findWidget("btnClose").addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 255)
					closed();
				// Returns false so the button's other handler still sees the event.
				return false;
			}
		});
	}

	protected void show() {
		// Registration follows pushUI, so subclasses send their first request only after show().
		CommonComponent.getUIPanel().pushUI(con);
		if (this instanceof IMessageHandler)
			CommonProcessor.registerMessageHandler((IMessageHandler) this);
	}

	public void close() {
		// Only starts the close. closed() runs later on event 255, so unregistering belongs there
		// and not here.
		con.close();
	}

	/** Run once the window is off the screen (event 255). */
	protected void closed() {
		// A subclass that is a message handler and overrides closed() must call super.closed(), or
		// it stays registered.
		if (this instanceof IMessageHandler)
			CommonProcessor.unloadMessageHandler((IMessageHandler) this);
	}

	/** A button showing image, pressedImage while pressed, and running click when tapped. */
	protected void initButton(String name, final String image, final String pressedImage, final Runnable click) {
		final Widget button = con.findWidget(name);
		button.setbackgroudImage(image);
		button.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				// 3 runs the click. 32768 and 32769 switch to the pressed image and back.
				case 3:
					click.run();
					break;
				case 32768:
					button.setbackgroudImage(pressedImage);
					break;
				case 32769:
					button.setbackgroudImage(image);
					break;
				}
				// Returns false so other handlers on the same widget still run.
				return false;
			}
		});
	}

	/** An OK/Cancel dialog that runs ok on OK. */
	protected static void confirm(String msg, final Runnable ok) {
		MessageDialogue md = new MessageDialogue("", msg, true, MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);
		md.adjustPosition();
		md.setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int button) {
				// Cancel closes the dialog and does nothing else.
				if (button == MessageDialogue.MSG_BUTTON_OK)
					ok.run();
			}
		});
		CommonComponent.getUIPanel().pushMessageDialog(md);
	}

	/** Reads short n, n x bytes GameItem record into items. */
	protected static void readItems(UWAPSegment segment, List<GameItem> items) {
		// Cleared and refilled in place, so a grid holding this list sees the new items. An n of 0
		// or less leaves the list empty.
		items.clear();
		short n = segment.readShort();
		for (int i = 0; i < n; i++) {
			GameItem gi = new GameItem();
			// Each item arrives as its own byte block, so a short record cannot shift the next
			// one.
			gi.load(new DataInputStream(new ByteArrayInputStream(segment.readBytes())));
			items.add(gi);
		}
	}

	/** Shows items in the grid, one open cell each with its icon and count. */
	protected static void setItemGrid(GridPanel grid, final List<GameItem> items) {
		// The provider reads items by reference on every call. After a refill only grid.refresh()
		// is needed.
		grid.setContentProvider(new GridContentProvider() {
			public int initGridSize() {
				return items.size();
			}

			public int initOpenSize() {
				// Every cell is open. No cell is shown locked.
				return items.size();
			}

			public ImageSet getGridIcon(int gridIndex) {
				return items.get(gridIndex).getIcon();
			}

			public int getGridItemCount(int gridIndex) {
				return items.get(gridIndex).count;
			}

			public Object getGridData(int gridIndex) {
				return items.get(gridIndex);
			}

			public String getGridTitle(int gridIndex) {
				return "";
			}

			public int getGridTitleColor(int gridIndex) {
				return 0xffffff;
			}

			public String getGridSubTitle1(int gridIndex) {
				return "";
			}

			public int getGridSubTitle1Color(int gridIndex) {
				return 0;
			}

			public String getGridSubTitle2(int gridIndex) {
				return "";
			}

			public int getGridSubTitle2Color(int gridIndex) {
				return 0;
			}
		});
	}

	/**
	 * A list's rows: white titles and nothing besides unless a window says so. attach sets it on
	 * the list, and a tap on a row (event 8) goes to tapped.
	 */
	protected abstract static class ListProvider extends ContentProvider {

		void attach(ListPanel list) {
			list.addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					if (e.event == 8) {
						// eventX is one-based in a ListPanel.
						tapped(e.param.eventX - 1);
						// Returns true so the tap goes no further.
						return true;
					}
					return false;
				}
			});
			list.setContentProvider(this);
		}

		/** The row tapped, from 0. */
		protected abstract void tapped(int row);

		public int getTitleColor(int column) {
			return 0xffffff;
		}

		public String getSubTitle1(int column) {
			return "";
		}

		public String getSubTitle2(int column) {
			return "";
		}

		public String getValue(int column) {
			return null;
		}

		public Object getDataObject(int column) {
			return null;
		}

		public ImageSet getImage(int column) {
			return null;
		}

		public int getImageColumnWidth() {
			return 0;
		}

		public Object[] getFrontImage(int column) {
			return null;
		}

		public Object[] getRankImage(int column) {
			return null;
		}

		public String getPlayerName(int column) {
			return null;
		}

		public String getPlayerLevel(int column) {
			return null;
		}
	}
}
