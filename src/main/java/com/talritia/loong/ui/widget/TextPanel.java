package com.talritia.loong.ui.widget;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.common.Tool;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 多页文本: shows one page at a time. addContext(title, text) appends a page: a title
 * "image:NAME" makes it an image page (ImageManager image NAME, centred, the text under it),
 * any other title is drawn as the page's heading over its text (<cRRGGBB>..</c> tags, '\n',
 * wrapped). Pages are counted from 0. The arrows at the sides ("arrow1" left, "arrow" right)
 * show when there is a page that way; a tap in the left or right quarter, or a swipe of a
 * quarter of the width, turns the page, and a vertical drag scrolls a long text.
 */
public class TextPanel extends Widget {

	/**
	 * Prefix of an image page's title; the rest is the image name, as in "image:map" giving "map".
	 */
	private static final String IMAGE_PAGE = "image:";

	private static final int PAD = 5;

	/**
	 * {title, text} per page.
	 */
	private Vector<String[]> contexts = new Vector<String[]>();

	private int currSelection;

	/**
	 * The current page's layout; built by the next paint after the page changes.
	 */
	private boolean laidOut;
	private Image pageImage;
	private StringDraw pageText;

	private Image arrowLeft;
	private Image arrowRight;

	/**
	 * Vertical scroll offset of the text, 0 or negative.
	 */
	private int scrollY;
	private int pressScrollY;
	private int pressX;

	public TextPanel() {
		super();
		arrowLeft = ImageManager.getImage("arrow1");
		arrowRight = ImageManager.getImage("arrow");
		initHandler();
	}

	@Override
	public void release() {
		super.release();
		ImageManager.releaseImage(arrowLeft.getName());
		ImageManager.releaseImage(arrowRight.getName());
	}

	public void addContext(String title, String text) {
		contexts.addElement(new String[] { title, text });
	}

	public void refresh() {
		laidOut = false;
		scrollY = 0;
	}

	/**
	 * Shows the page, kept within the pages there are.
	 */
	public void setCurrSelection(int page) {
		// With no pages, min(-1, page) is raised to 0, so currSelection is 0 and layout checks for
		// emptiness before using it.
		currSelection = Math.max(0, Math.min(contexts.size() - 1, page));
		// The next paint lays the page out again, and the text starts at its top.
		refresh();
	}

	private void turn(int step) {
		int page = currSelection + step;
		// Turning past either end is ignored, so the current page keeps its scroll.
		if(page >= 0 && page < contexts.size()) {
			setCurrSelection(page);
		}
	}

	private boolean isImagePage(String[] page) {
		return page[0] != null && page[0].startsWith(IMAGE_PAGE);
	}

	private void layout() {
		laidOut = true;
		pageImage = null;
		pageText = null;
		if(contexts.isEmpty()) {
			return;
		}
		String[] page = contexts.elementAt(currSelection);
		if(isImagePage(page)) {
			pageImage = ImageManager.getImage(page[0].substring(IMAGE_PAGE.length()));
		}
		// Room is left for both arrows and a PAD on each side of each; for example, 400 - 20 - 20
		// - 20 = 340.
		int width = getWidth() - arrowLeft.getWidth() - arrowRight.getWidth() - PAD * 4;
		pageText = new StringDraw(page[1] == null ? "" : page[1], width, -1, font);
	}

	/**
	 * Top of the text: under the heading or the image.
	 */
	private int textTop() {
		String[] page = contexts.elementAt(currSelection);
		if(isImagePage(page)) {
			// An image page whose image is missing starts its text just under the top PAD.
			return getY() + PAD + (pageImage == null ? 0 : pageImage.getHeight() + PAD);
		}
		// A text page reserves one font line for its heading.
		return getY() + PAD + font.getHeight() + PAD;
	}

	private void scrollTo(int y) {
		// For example, with 200 pixels of room and text 300 high, min is -100; text that fits
		// gives 0, so it cannot scroll.
		int min = Math.min(0, getY() + getHeight() - PAD - textTop() - pageText.getStringHeight(font));
		scrollY = Math.max(min, Math.min(0, y));
	}

	private void initHandler() {
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch(e.event) {
				case 1:
					// The press point is kept for the swipe test on release, and the scroll offset
					// as the drag base.
					pressX = e.param.pointX;
					pressScrollY = scrollY;
					break;
				case 2:
					// eventX/eventY is where the press began.
					int dx = e.param.pointX - e.param.eventX;
					int dy = e.param.pointY - e.param.eventY;
					// Scrolls only when the drag is more vertical than horizontal and began inside
					// the widget.
					if(pageText != null && Math.abs(dy) > Math.abs(dx)
							&& getAbsoluteBound().containsPoint(e.param.eventX, e.param.eventY)) {
						scrollTo(pressScrollY + dy);
					}
					break;
				case 32769:
					// On release, a leftward swipe (negative) goes forward; a width of 400 needs
					// 100 pixels.
					int swipe = e.param.pointX - pressX;
					if(swipe <= -getWidth() / 4) {
						turn(1);
					} else if(swipe >= getWidth() / 4) {
						turn(-1);
					}
					break;
				case 3:
					// Left quarter goes back, right quarter goes forward, and the middle half does
					// nothing.
					if(e.param.pointX < getX() + getWidth() / 4) {
						turn(-1);
					} else if(e.param.pointX >= getX() + getWidth() * 3 / 4) {
						turn(1);
					}
					break;
				}
				// Never consumes an event, so older handlers and the script still see every event.
				return false;
			}
		});
	}

	@Override
	public void paintWidget(Graphics g) {
		// Layout waits for paint, so pages added and a size set before then are used.
		if(!laidOut) {
			layout();
		}
		// With no pages nothing is drawn, not even the arrows.
		if(pageText == null) {
			return;
		}
		Rectangle rect = new Rectangle(getX(), getY(), getWidth(), getHeight());
		clipTo(g, rect);

		int cx = getX() + getWidth() / 2;
		String[] page = contexts.elementAt(currSelection);
		g.setFont(font);
		if(isImagePage(page)) {
			if(pageImage != null) {
				g.drawImage(pageImage, cx, getY() + PAD, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			// A text page's heading is drawn in yellow.
			Tool.draw3DString(g, page[0] == null ? "" : page[0], cx, getY() + PAD, 0xffff00, 0,
					Graphics.HCENTER | Graphics.TOP);
		}

		int top = textTop();
		// Clamped again on every paint, in case the text or the area changed since the last
		// scroll.
		scrollTo(scrollY);
		// Scrolled text is clipped below the heading so it never draws over it.
		clipTo(g, new Rectangle(getX(), top, getWidth(), getY() + getHeight() - top));
		// The text starts past the left arrow plus two PADs, the same room layout took off its
		// width.
		pageText.draw3D(g, getX() + arrowLeft.getWidth() + PAD * 2, top + scrollY, ftColor, 0, Tool.DRAW3D_STRING_BEST);

		// The arrows are drawn with the full clip again.
		clipTo(g, rect);
		int cy = getY() + getHeight() / 2;
		if(currSelection > 0) {
			g.drawImage(arrowLeft, getX() + PAD, cy, Graphics.LEFT | Graphics.VCENTER);
		}
		if(currSelection < contexts.size() - 1) {
			g.drawImage(arrowRight, getX() + getWidth() - PAD, cy, Graphics.RIGHT | Graphics.VCENTER);
		}
	}
}
