package com.talritia.loong.ui.widget;

import android.graphics.Point;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.GuideContent;
import com.galvoria.loong.image.ImageSequences;
import com.galvoria.newui.GuideUI;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面部件的基类. Every window is a tree of widgets: a UIContainer holds a root Composite, whose
 * children are widgets and further Composites.
 * <p>
 * Geometry: the bound is relative to the parent and is kept as the caller's own object, so a
 * bound changed in place takes effect at once. A widget with a parent has its bound in 800x480
 * design pixels, scaled by ResolutionHelper.toScaledPixel, unless setScaled(true) says it is in
 * screen pixels already; a widget without a parent (a window, a root composite, a hit area) has
 * its bound in screen pixels. With SIZEMODE_RELATIVE the bound's width and height are the right
 * and bottom insets inside the parent. getX/getY/getWidth/getHeight give the screen rectangle,
 * computed from the bound on every call.
 * <p>
 * Paint: paintFirst, paintBackground (STYLE_BACKGROUND), paintBorder (STYLE_BORDER), the
 * background image, paintWidget, then event 13 with the Graphics; each step starts from the clip
 * of the ancestors that hide what lies outside them. The background image (or else the
 * left/middle/right images, or else the image sequence) is placed like label text: left,
 * STYLE_HCENTER or STYLE_ANCHOR_RIGHT across; centred, STYLE_ANCHOR_TOP or STYLE_ANCHOR_BOTTOM
 * down; STYLE_FLIPX mirrors it. It is drawn grey with STYLE_SHOWGRAY, and with STYLE_GRAY while
 * the widget is disabled.
 * <p>
 * Events (codes in Event): fireEvent runs the handlers newest first until one returns true, so a
 * handler added later can take an event before the ones added earlier (a Composite's own
 * dispatcher is its oldest). Every event is then offered to the window's script (see
 * UIContainer.handleVMEvent). A click (3) on the widget the current guide step points at
 * completes that step.
 * <p>
 * Form record (load0, big-endian, after any fields a subclass's load reads first):
 * <pre>
 *   UTF     id
 *   int     global id         what later records name as their parent; unique in the form
 *   UTF     title
 *   int     style             STYLE_* bits
 *   int     x, y, width, height   the bound
 *   byte    size mode         SIZEMODE_ABSOLUTE 0, SIZEMODE_RELATIVE 1
 *   boolean scaled
 *   int     background colour (0xRRGGBB)
 *   int     font colour
 *   int     font size         in 800x480 pixels; 0 keeps the default font
 *   UTF     background image  ImageManager name; "" for none
 * </pre>
 */
public class Widget {

	public static final int STYLE_NONE = 0;
	public static final int STYLE_BORDER = 0x1;
	public static final int STYLE_BACKGROUND = 0x2;
	/**
	 * The no-argument constructor uses this, so a plain widget paints both background and border.
	 */
	public static final int STYLE_NORMAL = STYLE_BORDER | STYLE_BACKGROUND;
	/** The look of a label: no background, no border. */
	public static final int STYLE_TITLE = 0x4;
	public static final int STYLE_HCENTER = 0x8;
	public static final int STYLE_ANCHOR_RIGHT = 0x10;
	public static final int STYLE_ANCHOR_TOP = 0x20;
	public static final int STYLE_ANCHOR_BOTTOM = 0x40;
	/** Not hit by touches: the widget under it gets them. */
	public static final int STYLE_IGNORE_EVENT = 0x80;
	/** Children are clipped to this widget. */
	public static final int STYLE_HIDE_OUTSIDE = 0x100;
	/** Neither painted nor hit. */
	public static final int STYLE_INVISIBLE = 0x200;
	/** Grey while disabled. */
	public static final int STYLE_GRAY = 0x400;
	/** Grey, but still taking touches. */
	public static final int STYLE_SHOWGRAY = 0x800;
	public static final int STYLE_FLIPX = 0x1000;
	/** A button draws its title over its background image too. */
	public static final int STYLE_FORCE_DRAWTITLE = 0x2000;
	public static final int STYLE_PASSWORD = 0x4000;
	public static final int STYLE_TEXTFIELD_CLOSEINPUT = 0x8000;

	public static final int SIZEMODE_ABSOLUTE = 0;
	public static final int SIZEMODE_RELATIVE = 1;

	protected String id = "";
	/**
	 * -1 until a form record is loaded.
	 */
	protected int globalId = -1;
	protected String title = "";
	/** 输入提示 */
	protected String name = "";
	protected int style;
	protected int sizeMode = SIZEMODE_ABSOLUTE;
	protected boolean scaled;
	protected Rectangle bound = new Rectangle(0, 0, 0, 0);
	protected Composite parent;

	/**
	 * The screen rectangle as of the last computeSize, -1 before it. getX() and the others compute
	 * the rectangle from the bound each time, except that a widget computed outside any composite
	 * keeps its _x, _y there when added to one (GridMenuUI places its right menu item so), until
	 * it is computed again inside (as UIPanel.pushUI computes each window it shows).
	 */
	protected int _x = -1, _y = -1, _w = -1, _h = -1;

	protected int bgColor = 0x000000;
	protected int ftColor = 0xFFFFFF;
	protected Font font = Utilities.font;
	protected Font fontBig = Utilities.fontBig;
	protected Font fontSmall = Utilities.fontSmall;

	private boolean enabled = true;
	private boolean focus;
	/** Between a press (32768) and its release (32769). */
	private boolean showPress;

	private Image backgroudImage;
	private Image[] backgroudImages;
	private ImageSequences backgroudImageSequences;
	/** Grey copy of backgroudImage, made when first needed. */
	private Image grayImage;

	private Vector<EventHandler> handlers = new Vector<EventHandler>();

	public Widget() {
		// Background and border are both on for a plain widget.
		style = STYLE_NORMAL;
	}

	public Widget(String id, String title, int style) {
		this.id = id;
		this.title = title;
		this.style = style;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getGlobalId() {
		return globalId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setFtColor(int ftColor) {
		this.ftColor = ftColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void addStyleFlag(int flag) {
		style |= flag;
	}

	public void removeStyleFlag(int flag) {
		style &= ~flag;
	}

	public boolean testStyleFlag(int flag) {
		return (style & flag) != 0;
	}

	public void setVisible(boolean visible) {
		if(visible) {
			removeStyleFlag(STYLE_INVISIBLE);
		} else {
			addStyleFlag(STYLE_INVISIBLE);
		}
	}

	public boolean isVisable() {
		return !testStyleFlag(STYLE_INVISIBLE);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean hasFocus() {
		return focus;
	}

	/**
	 * The widget last pressed in its Composite (it holds the focus) counts as selected.
	 */
	public boolean isSelected() {
		// Same as focus.
		return focus;
	}

	public boolean isShowPress() {
		return showPress;
	}

	public void setParent(Composite parent) {
		this.parent = parent;
	}

	/**
	 * The Composite at the top of this widget's tree: the widget itself when it is a Composite
	 * without a parent, null when the top is not a Composite.
	 */
	public Composite getRootComposite() {
		Widget w = this;
		while(w.parent != null) {
			w = w.parent;
		}
		// Null when the top of the tree is not a Composite, which also skips the script in
		// deliver.
		return w instanceof Composite ? (Composite) w : null;
	}

	public void setBound(Rectangle bound) {
		this.bound = bound;
	}

	public Rectangle getBound() {
		return bound;
	}

	public void setSize(int width, int height) {
		// Changed in place; under SIZEMODE_RELATIVE these values are the right and bottom insets.
		bound.width = width;
		bound.height = height;
	}

	public void setScaled(boolean scaled) {
		this.scaled = scaled;
	}

	public void setSizeMode(int sizeMode) {
		this.sizeMode = sizeMode;
	}

	public int getSizeMode() {
		return sizeMode;
	}

	/**
	 * A bound value in screen pixels.
	 */
	private int toScreen(int v) {
		// Scaled or parentless bounds are already in screen pixels.
		if(scaled || parent == null) {
			return v;
		}
		return ResolutionHelper.sharedResolutionHelper().toScaledPixel(v);
	}

	public int getX() {
		// Parentless: the own bound. Otherwise the kept _x if set, else the parent's X plus the
		// scaled offset, walking up the tree on every call.
		return parent == null ? toScreen(bound.x) : _x != -1 ? _x : parent.getX() + toScreen(bound.x);
	}

	public int getY() {
		return parent == null ? toScreen(bound.y) : _y != -1 ? _y : parent.getY() + toScreen(bound.y);
	}

	public int getWidth() {
		if(sizeMode == SIZEMODE_RELATIVE && parent != null) {
			// bound.x is subtracted as well because the widget starts there; for example, parent
			// 400, x 20 and width 30 give 350.
			return parent.getWidth() - toScreen(bound.x) - toScreen(bound.width);
		}
		return toScreen(bound.width);
	}

	public int getHeight() {
		if(sizeMode == SIZEMODE_RELATIVE && parent != null) {
			return parent.getHeight() - toScreen(bound.y) - toScreen(bound.height);
		}
		return toScreen(bound.height);
	}

	/**
	 * The screen rectangle, a new object each call.
	 */
	public Rectangle getAbsoluteBound() {
		return new Rectangle(getX(), getY(), getWidth(), getHeight());
	}

	/**
	 * The top-left corner on the screen.
	 */
	public Point getRealPosition() {
		return new Point(getX(), getY());
	}

	public void computeSize() {
		// With a parent, _x and _y go back to -1 so getX follows the parent; without one, the
		// screen position is kept. _w and _h are stored but getWidth and getHeight do not read
		// them.
		_x = parent == null ? getX() : -1;
		_y = parent == null ? getY() : -1;
		_w = getWidth();
		_h = getHeight();
	}

	public void refresh() {
	}

	public void setbackgroudImage(String name) {
		// An empty name means no image.
		setbackgroudImage(name.equals("") ? null : ImageManager.getImage(name));
	}

	public void setbackgroudImage(Image img) {
		// The grey copy of the old image is freed, so the next grey paint makes one from the new
		// image.
		if(grayImage != null) {
			grayImage.release();
			grayImage = null;
		}
		backgroudImage = img;
	}

	public Image getBackgroudImage() {
		return backgroudImage;
	}

	/**
	 * Left end, middle (repeated) and right end, stretched over the whole width.
	 */
	public void setBackgroudImages(Image[] images) {
		backgroudImages = images;
	}

	public void setbackgroudImageSequences(ImageSequences sequences) {
		backgroudImageSequences = sequences;
	}

	boolean hasBackgroudImage() {
		return backgroudImage != null || backgroudImages != null || backgroudImageSequences != null;
	}

	public void addEventHandler(EventHandler handler) {
		handlers.addElement(handler);
	}

	/**
	 * Runs the handlers, newest first, until one returns true; returns whether one did. Event 13
	 * is delivered only by paint: a Composite passes every event on to the child under its point,
	 * and its own paint event must not reach the child at its corner.
	 */
	public boolean fireEvent(int event, EventParam param) {
		// Refused so that a Composite's paint event cannot reach the child at its corner.
		if(event == 13) {
			return false;
		}
		return deliver(new Event(this, event, param));
	}

	private boolean deliver(Event e) {
		// Press state is updated before the handlers run, so they see it.
		if(e.event == 32768) {
			showPress = true;
		} else if(e.event == 32769) {
			showPress = false;
		} else if(e.event == 3 && GuideUI.canShowGuide) {
			// Checked before the handlers run, since a click may close the window the step
			// points into.
			GuideContent gc = GuideUI.getTopGuide();
			if(gc != null && gc.getLinkedWidget() == this) {
				gc.setDone(true);
			}
		}

		// A copy, so handlers may add or remove handlers while the event is being dispatched.
		EventHandler[] hs = handlers.toArray(new EventHandler[handlers.size()]);
		boolean handled = false;
		// Newest first, stopping at the first handler that returns true.
		for(int i = hs.length - 1; i >= 0 && !handled; i--) {
			handled = hs[i].handleEvent(e);
		}

		// The window's script gets every event, handled or not; widgets outside a window skip this
		// step.
		Composite root = getRootComposite();
		if(root != null && root.getUiContainer() != null) {
			root.getUiContainer().handleVMEvent(e);
		}
		return handled;
	}

	public void paint(Graphics g) {
		if(!isVisable()) {
			return;
		}
		// Each step starts from the ancestors' clip, because the previous step may have changed
		// it.
		clip(g);
		paintFirst(g);
		if(testStyleFlag(STYLE_BACKGROUND)) {
			paintBackground(g);
		}
		if(testStyleFlag(STYLE_BORDER)) {
			paintBorder(g);
		}
		clip(g);
		paintBackgroudImage(g);
		paintWidget(g);

		clip(g);
		// The paint event carries the Graphics, with the widget's top-left in pointX/pointY. It
		// goes to deliver directly because fireEvent refuses 13.
		EventParam p = new EventParam(0, 0, g);
		p.pointX = getX();
		p.pointY = getY();
		deliver(new Event(this, 13, p));
	}

	/**
	 * The clip of the ancestors with STYLE_HIDE_OUTSIDE, else the whole view.
	 */
	private void clip(Graphics g) {
		clipTo(g, new Rectangle(0, 0, World.viewWidth, World.viewHeight));
	}

	/**
	 * Clips to r, narrowed by the ancestors with STYLE_HIDE_OUTSIDE.
	 */
	protected void clipTo(Graphics g, Rectangle r) {
		if(parent == null) {
			// At the root, the clip is set to r as given.
			g.setClip(r.x, r.y, r.width, r.height);
		} else {
			parent.clip(g, r);
		}
	}

	public void paintFirst(Graphics g) {
	}

	public void paintBackground(Graphics g) {
		g.setColor(bgColor);
		g.fillRect(getX(), getY(), getWidth(), getHeight());
	}

	public void paintBorder(Graphics g) {
		g.setColor(0x331107);
		// A MIDP outline covers width + 1 by height + 1 pixels, so the - 1 keeps the border inside
		// the bound.
		g.drawRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1, 8, 8);
	}

	public void paintWidget(Graphics g) {
	}

	private void paintBackgroudImage(Graphics g) {
		int anchor = testStyleFlag(STYLE_ANCHOR_RIGHT) ? Graphics.RIGHT
				: testStyleFlag(STYLE_HCENTER) ? Graphics.HCENTER : Graphics.LEFT;
		anchor |= testStyleFlag(STYLE_ANCHOR_BOTTOM) ? Graphics.BOTTOM
				: testStyleFlag(STYLE_ANCHOR_TOP) ? Graphics.TOP : Graphics.VCENTER;
		int x = getX();
		// x and y are the anchor point inside the bound; unlike Label, there is no 2-pixel inset.
		if((anchor & Graphics.RIGHT) != 0) {
			x += getWidth();
		} else if((anchor & Graphics.HCENTER) != 0) {
			x += getWidth() / 2;
		}
		int y = getY();
		if((anchor & Graphics.BOTTOM) != 0) {
			y += getHeight();
		} else if((anchor & Graphics.VCENTER) != 0) {
			y += getHeight() / 2;
		}
		// STYLE_SHOWGRAY is always grey; STYLE_GRAY is grey only while disabled.
		boolean gray = testStyleFlag(STYLE_SHOWGRAY) || (testStyleFlag(STYLE_GRAY) && !enabled);
		// 2 is the MIDP TRANS_MIRROR value.
		int trans = testStyleFlag(STYLE_FLIPX) ? 2 : 0;

		if(backgroudImage != null) {
			Image img = backgroudImage;
			if(gray) {
				if(grayImage == null) {
					// The grey copy is kept until the background image changes.
					grayImage = Image.createGrayImage(backgroudImage);
				}
				img = grayImage;
			}
			g.drawImage(img, x, y, trans, anchor);
		} else if(backgroudImages != null) {
			// Only the vertical anchor applies, and neither grey nor the flip is used. For
			// example, width 200 with ends of 20 and a middle of 50 gives middles at 20, 70, 120
			// and 170, and the right end at 180.
			Image left = backgroudImages[0];
			Image mid = backgroudImages[1];
			Image right = backgroudImages[2];
			int v = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
			int end = getX() + getWidth() - right.getWidth();
			g.drawImage(left, getX(), y, v | Graphics.LEFT);
			for(int mx = getX() + left.getWidth(); mx < end; mx += mid.getWidth()) {
				g.drawImage(mid, mx, y, v | Graphics.LEFT);
			}
			g.drawImage(right, end, y, v | Graphics.LEFT);
		} else if(backgroudImageSequences != null) {
			// The sequence is advanced on every paint, by World.lastRunTime.
			backgroudImageSequences.cycle((int) World.lastRunTime);
			backgroudImageSequences.draw(g, x, y, anchor);
		}
	}

	public void release() {
		// Only a named image goes back to ImageManager; setting null then frees the grey copy.
		if(backgroudImage != null && backgroudImage.getName() != null) {
			ImageManager.releaseImage(backgroudImage.getName());
		}
		setbackgroudImage((Image) null);
	}

	public void load(DataInputStream dis) {
		// Subclasses read their own leading fields, then call load0.
		load0(dis);
	}

	/**
	 * Reads the fields every widget record has (see the class comment).
	 */
	public void load0(DataInputStream dis) {
		try {
			id = dis.readUTF();
			globalId = dis.readInt();
			title = dis.readUTF();
			style = dis.readInt();
			// A new object, so a Rectangle passed to setBound earlier is no longer shared.
			bound = new Rectangle(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
			sizeMode = dis.readByte();
			scaled = dis.readBoolean();
			bgColor = dis.readInt();
			ftColor = dis.readInt();
			int fontSize = dis.readInt();
			// A size of 0 or less keeps the default font; a positive size is in 800x480 pixels and
			// scaled.
			if(fontSize > 0) {
				font = Font.getFontWithSize(ResolutionHelper.sharedResolutionHelper().toScaledPixel(fontSize));
			}
			setbackgroudImage(dis.readUTF());
		} catch(IOException e) {
			// On a read error, the fields already read keep their new values and the rest keep
			// their old ones.
			e.printStackTrace();
		}
	}
}
