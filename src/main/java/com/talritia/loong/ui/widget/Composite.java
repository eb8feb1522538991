/*
 * Holds an ordered list of child widgets and acts as a node in the widget tree: it paints children
 * in list order, routes events and point lookups to them from last to first, and recomputes their
 * sizes after its own. Its border depends on a color type read from the layout stream: types 1 and
 * 2 tile rotated edge and corner images, and other values draw concentric rounded rectangles from
 * a color table. A composite with no parent takes its offset, and unless sized absolutely its
 * width and height, from the attached UI container. Focus is tracked per composite and announced
 * to widgets through event codes 5 and 6.
 */
package com.talritia.loong.ui.widget;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.UIContainer;
import com.galvoria.loong.common.CommonComponent;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 整合界面组件，在这个组件内可以有很多的子部件.
 * 
 * 
 */
public class Composite extends Widget {

	/**
	 * 边框样式类型.
	 */
	private int colorType;

	private Image erceng_bianyuan;
	private Image erceng_zhuanjiao;
	private Image sanceng_dibianyuan;
	private Image sanceng_zhuanjiao2;
	private Image sanceng_zhuanjiao1;

	/**
	 * Only consulted when this composite has no parent, for position and non-absolute size.
	 */
	protected UIContainer uiContainer;

	/**
	 * Indexed by colorType; each inner color becomes one rounded rectangle ring, so the row length
	 * is the number of rings drawn.
	 */
	private int[][] border = { 
			{ 0x331107, 0x6F3F20, 0xF3C369, 0xF3C369, 0xF3C369,0xF3C369,0x6D503A},
			{ 0x331107 },
			{ 0x97633C, 0x573016 } };
	
	/**
	 * Background color per colorType, parallel to the rows of border.
	 */
	private int[] bg = { 0xBC8C5E, 0x6F3E20,0xBC8C5E };

	/**
	 * 子部件的列表
	 */
	protected Vector<Widget> children = new Vector<Widget>();

	/**
	 * 当前有焦点的组件
	 */
	protected Widget focus = null;

	/**
	 * 构造函数
	 */
	public Composite() {
		initEventHandler();
		initImage();
	}

	/**
	 * 獲取子部件
	 * 
	 * @return
	 */
	public Vector<Widget> getChildren() {
		return children;
	}

	private void initImage() {
		erceng_bianyuan = ImageManager.getImage("erceng_bianyuan");
		erceng_zhuanjiao = ImageManager.getImage("erceng_zhuanjiao");
		sanceng_dibianyuan = ImageManager.getImage("sanceng_dibianyuan");
		sanceng_zhuanjiao2 = ImageManager.getImage("sanceng_zhuanjiao2");
		sanceng_zhuanjiao1 = ImageManager.getImage("sanceng_zhuanjiao1");
	}

	@Override
	public void release() {
		super.release();
		ImageManager.releaseImage(erceng_bianyuan.getName());
		ImageManager.releaseImage(erceng_zhuanjiao.getName());
		ImageManager.releaseImage(sanceng_dibianyuan.getName());
		ImageManager.releaseImage(sanceng_zhuanjiao2.getName());
		ImageManager.releaseImage(sanceng_zhuanjiao1.getName());

		for(Widget widget : children) {
			widget.release();
		}

	}

	public void clip(Graphics g, Rectangle cliprect) {
		if(testStyleFlag(STYLE_HIDE_OUTSIDE)) {
			cliprect = WidgetTool.getMinRect(cliprect, new Rectangle(getX(), getY(), getWidth(), getHeight()));
		}
		if(parent == null) {
			g.setClip(cliprect.x, cliprect.y, cliprect.width, cliprect.height);
		} else {
			parent.clip(g, cliprect);
		}
	}

	public Widget getEventHandlerWidget(int x, int y) {

		// Scans from the last child so the most recently added one, which is painted on top, is
		// found first.
		for(int i = children.size() - 1; i >= 0; i--) {
			Widget w = children.elementAt(i);
			if(w.getAbsoluteBound().containsPoint(x, y) && (!w.testStyleFlag(STYLE_IGNORE_EVENT)) && w.isVisable() && w.isEnabled()) {
				return w;
			}
		}
		return null;
	}

	private void initEventHandler() {
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				// Events without a parameter are treated as happening at point (0, 0).
				int x = e.param == null ? 0 : e.param.pointX;
				int y = e.param == null ? 0 : e.param.pointY;
				// The subclass hook gets the first chance; returning true here stops the event
				// from reaching any child.
				if(Composite.this.processEvent(e)) {
					return true;
				}

				for(int i = Composite.this.children.size() - 1; i >= 0; i--) {
					Widget w = Composite.this.children.elementAt(i);
					if(w.getAbsoluteBound().containsPoint(x, y) && (!w.testStyleFlag(STYLE_IGNORE_EVENT)) && w.isVisable() && w.isEnabled()) {

						// Focus changes only target non-composite children; a composite child
						// receives the event below and repeats this dispatch on its own children.
						if(e.event == 1 && !(w instanceof Composite)) {
							Composite.this.requestFocus(w);
						}
						if(e.event == 32768 && !(w instanceof Composite)) {
							CommonComponent.getUIPanel().setFocusWidget(w);
						}
						// The event stops at the first matching child, whether or not that child
						// handles it.
						w.fireEvent(e.event, e.param);
						return true;
					}
				}

				return false;
			}
		});
	}

	/**
	 * 子类处理事件，返回true表示事件已处理
	 */
	protected boolean processEvent(Event e) {
		return false;
	}

	@Override
	public void load(DataInputStream dis) {
		try {
			colorType = dis.readInt();
		} catch(IOException e) {
			e.printStackTrace();
		}
		super.load(dis);
	}

	public Composite findCompositeById(int id) {
		// Depth-first search in child order; returns this when it matches, otherwise the first
		// matching descendant composite, or null when none matches.
		Composite ret = this;
		if(getGlobalId() == id) {
			return ret;
		}
		for(int i = 0; i < children.size(); i++) {
			Widget w = children.elementAt(i);
			if(w instanceof Composite) {
				ret = ((Composite)w).findCompositeById(id);
				if(ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * 获得所有的Widget
	 * 
	 * @return
	 */
	public Widget[] getAllWidgets() {
		// Pre-order flattening with each composite listed before its children. Example: a root
		// holding a label and a composite holding a button yields [root, label, inner composite,
		// button].
		Vector<Widget> widgets = new Vector<Widget>();
		putAllChildren(this, widgets);
		Widget[] ret = new Widget[widgets.size()];
		widgets.toArray(ret);
		return ret;
	}

	/**
	 * 获得子Widget的集合
	 * 
	 * @param widgets
	 */
	private void putAllChildren(Composite composite, Vector<Widget> widgets) {
		widgets.add(composite);
		for(int i = 0; i < composite.getChildren().size(); i++) {
			Widget widget = composite.getChildren().get(i);
			if(widget instanceof Composite) {
				putAllChildren((Composite)widget, widgets);
			} else {
				widgets.add(widget);
			}
		}
	}

	public int getX() {
		// Only a root adds the container's offset; children return their stored coordinate from
		// the superclass unchanged.
		if(parent == null) {
			if(uiContainer != null) {
				return super.getX() + uiContainer.getBound().x;
			} else {
				return super.getX();
			}
		} else {
			return super.getX();
		}
	}

	public int getY() {
		if(parent == null) {
			if(uiContainer != null) {
				return super.getY() + uiContainer.getBound().y;
			} else {
				return super.getY();
			}
		} else {
			return super.getY();
		}
	}

	public int getWidth() {
		if(this.parent == null) {
			if(getSizeMode() == SIZEMODE_ABSOLUTE) {
				return super.getWidth();
			}
			// In this mode bound.width acts as a right margin. Example: container width 240,
			// bound.x 10, bound.width 10 gives 220.
			return uiContainer.getBound().width - bound.x - bound.width;
		} else {
			return super.getWidth();
		}
	}

	public int getHeight() {
		if(this.parent == null) {
			if(getSizeMode() == SIZEMODE_ABSOLUTE) {
				return super.getHeight();
			}
			return uiContainer.getBound().height - bound.y - bound.height;
		} else {
			return super.getHeight();
		}
	}

	/**
	 * 加入子部件
	 * 
	 * @param widget
	 *            要加入的子部件
	 */
	public void addChild(Widget widget) {
		// Insertion order decides both paint order and hit-test priority, since later children are
		// painted last and searched first.
		children.addElement(widget);
		widget.setParent(this);
	}

	/**
	 * 移除子部件
	 * 
	 * @param widget
	 *            要移除的子部件
	 */
	public boolean removeChild(Widget widget) {
		return children.remove(widget);
	}
	
	public void removeAllChildren() {
		children.clear();
	}

	/**
	 * 加入子部件
	 */
	public void addChild(Widget widget, Rectangle bound) {
		widget.setBound(bound);
		children.addElement(widget);
		widget.setParent(this);
	}

	public void paintWidget(Graphics g) {

		for(int i = 0; i < children.size(); i++) {

			Widget widget = children.elementAt(i);

			widget.paint(g);
		}
	}

	/**
	 * 给一个组件焦点
	 */
	public void requestFocus(Widget widget) {
		// The old focus is cleared and sent event 6 before the new widget is set and sent event 5;
		// widget must not be null.
		if(focus != null) {
			focus.setFocus(false);
			focus.fireEvent(6, null);
		}
		focus = widget;
		focus.setFocus(true);
		focus.fireEvent(5, null);
	}

	private int checkColorType() {
		// Values past the last row are clamped to it and stored back into colorType. Example: 5
		// becomes 2.
		if(colorType >= border.length) {
			colorType = border.length - 1;
		}
		return colorType;
	}

	private int[] getBorderColos() {
		return border[checkColorType()];
	}

	private int getBGColor() {
		return bg[checkColorType()];
	}

	public void paintBorder(Graphics g) {

		if(colorType == 1) {

			// Edge tiles repeat every tile-height pixels; adding one covers the remainder.
			// Example: width 100 with tile height 16 gives 7 tiles spanning 112 pixels, with the
			// excess cut off by the clip.
			int countWidth = getWidth() / erceng_bianyuan.getHeight() + 1;
			int countHeight = getHeight() / erceng_bianyuan.getHeight() + 1;

			// The clip keeps the edge tiles out of the corner areas so the corner images drawn
			// later are not overlapped.
			g.setClip(getX() + erceng_zhuanjiao.getWidth() - 1, getY(), getWidth()
					- erceng_zhuanjiao.getWidth() * 2 + 2, getHeight());
			// 上下边
			for(int i = 0; i < countWidth; i++) {
				g.drawImage(Image.createRotateImage("erceng_bianyuan", erceng_bianyuan, 270), getX() + erceng_bianyuan.getHeight() * i, getY());
				g.drawImage(Image.createRotateImage("erceng_bianyuan", erceng_bianyuan, 90), getX() + erceng_bianyuan.getHeight() * i, getY()
						+ getHeight() - erceng_bianyuan.getWidth());
			}

			g.setClip(getX(), getY() + erceng_zhuanjiao.getHeight(), getWidth(), getHeight() - erceng_zhuanjiao.getHeight() * 2);
			// 左右边
			for(int i = 0; i < countHeight; i++) {
				g.drawImage(erceng_bianyuan, getX() + getWidth() - erceng_bianyuan.getWidth(), getY() + erceng_bianyuan.getHeight() * i);
				g.drawImage(Image.createRotateImage("erceng_bianyuan", erceng_bianyuan, 180), getX(), getY() + erceng_bianyuan.getHeight() * i);
			}

			// Resetting the clip to the full bounds replaces any clip set earlier, so the corners
			// can be drawn at the edges.
			g.setClip(getX(), getY(), getWidth(), getHeight());
			// 边框四个角的一次旋转翻转
			g.drawImage(Image.createRotateImage("erceng_zhuanjiao", erceng_zhuanjiao, 180), getX() + getWidth() - erceng_zhuanjiao.getWidth(),
					getY());
			g.drawImage(Image.createRotateImage("erceng_zhuanjiao", erceng_zhuanjiao, 90), getX(), getY());
			g.drawImage(Image.createRotateImage("erceng_zhuanjiao", erceng_zhuanjiao, 270), getX() + getWidth() - erceng_zhuanjiao.getWidth()
					- 1, getY() + getHeight() - erceng_zhuanjiao.getHeight() + 1);
			g.drawImage(erceng_zhuanjiao, getX(), getY() + getHeight() - erceng_zhuanjiao.getHeight());

		} else if(colorType == 2) {
			// Same tiling as type 1, but the step is the image width because this edge image is
			// drawn unrotated along the bottom.
			int countWidth = getWidth() / sanceng_dibianyuan.getWidth() + 1;
			int countHeight = getHeight() / sanceng_dibianyuan.getWidth() + 1;

			// 上下边
			g.setClip(getX() + sanceng_dibianyuan.getWidth() - 1, getY(), getWidth() - sanceng_dibianyuan.getWidth() * 2 + 2, getHeight());
			for(int i = 0; i < countWidth; i++) {
				g.drawImage(sanceng_dibianyuan, getX() + sanceng_dibianyuan.getWidth() * i, getY() + getHeight() - sanceng_dibianyuan.getHeight());
				g.drawImage(Image.createRotateImage("sanceng_dibianyuan", sanceng_dibianyuan, 180), getX() + sanceng_dibianyuan.getWidth() * i,
						getY());
			}

			// 左右边
			g.setClip(getX(), getY() + sanceng_dibianyuan.getWidth(), getWidth(), getHeight() - sanceng_dibianyuan.getWidth());

			for(int i = 0; i < countHeight; i++) {
				g.drawImage(Image.createRotateImage("sanceng_dibianyuan", sanceng_dibianyuan, 270), getX() + getWidth()
						- sanceng_dibianyuan.getHeight(), getY() + sanceng_dibianyuan.getWidth() * i);
				g.drawImage(Image.createRotateImage("sanceng_dibianyuan", sanceng_dibianyuan, 90), getX(),
						getY() + sanceng_dibianyuan.getWidth() * i);
			}
			g.setClip(getX(), getY(), getWidth(), getHeight());
			// 上方两个角
			g.drawImage(sanceng_zhuanjiao2, getX() + getWidth() - sanceng_zhuanjiao2.getWidth(), getY());
			g.drawImage(Image.createRotateImage("sanceng_zhuanjiao2", sanceng_zhuanjiao2, 270), getX(), getY());

			// 宽度不够时下方两角改用小角图
			if(sanceng_zhuanjiao1.getWidth() + 10 > getWidth()) {
				// 避免两图中间有空隙的边框角
				g.drawImage(Image.createRotateImage("sanceng_zhuanjiao2", sanceng_zhuanjiao2, 90), getX() + getWidth()
						- sanceng_zhuanjiao2.getWidth(), getY() + getHeight() - sanceng_zhuanjiao2.getHeight());
				g.drawImage(Image.createRotateImage("sanceng_zhuanjiao2", sanceng_zhuanjiao2, 180), getX(), getY()
						+ getHeight() - sanceng_zhuanjiao2.getHeight());
			} else {
				// 右下角
				g.drawImage(sanceng_zhuanjiao1, getX() + getWidth() - sanceng_zhuanjiao1.getWidth(), getY() + getHeight()
						- sanceng_zhuanjiao1.getHeight());
				// 左下角
				g.drawImage(sanceng_zhuanjiao1, getX(), getY() + getHeight() - sanceng_zhuanjiao1.getHeight(), 2, 4);
			}
		} else {

			int[] clrs = getBorderColos();

			// Each color is drawn one pixel further inside, shrinking width and height by two each
			// step, so the rings nest without overlapping.
			for(int i = 0; i < clrs.length; i++) {
				g.setColor(clrs[i]);
				g.drawRoundRect(getX() + i, getY() + i, getWidth() - 1 - i * 2, getHeight() - 1 - i * 2, 8, 8);
			}
		}
	}

	public void paintBackground(Graphics g) {
		// The background color is taken from the color type just before the superclass paints it,
		// so setColorType takes effect on the next paint.
		bgColor = getBGColor();

		super.paintBackground(g);
	}

	/**
	 * 根据坐标找到相应的Widget(子Composite有可能还是Composite)
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Widget findPointBaseWidget(int x, int y) {
		// Returns the deepest non-composite widget under the point; composites are descended into
		// only when enabled and visible, and are never returned themselves.
		for(int i = children.size() - 1; i >= 0; i--) {
			Widget w = children.elementAt(i);
			if(w instanceof Composite) {
				if(!w.isEnabled() || !w.isVisable()) {
					continue;
				}
				Composite c = (Composite) w;
				w = c.findPointBaseWidget(x, y);
				if(w != null) {
					return w;
				}
			} else {
				if(w.getAbsoluteBound().containsPoint(x, y) && (!w.testStyleFlag(STYLE_IGNORE_EVENT)) && w.isVisable() && w.isEnabled()) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * 根据坐标找到相应的Widget(子Composite会返回本身)
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Widget findPointWidget(int x, int y) {
		Widget ret = null;
		// Returns this composite rather than the matching child whenever the point falls inside
		// its own bounds or inside any eligible descendant.
		if(testStyleFlag(STYLE_IGNORE_EVENT)) {
			return null;
		}
		if(getAbsoluteBound().containsPoint(x, y)) {
			return this;
		}
		for(int i = children.size() - 1; i >= 0; i--) {
			Widget w = children.elementAt(i);
			if(w instanceof Composite) {
				Composite c = (Composite) w;
				ret = c.findPointWidget(x, y);
				if(ret != null) {
					return this;
				}
			} else {
				if(w.getAbsoluteBound().containsPoint(x, y) && (!w.testStyleFlag(STYLE_IGNORE_EVENT)) && w.isEnabled() && w.isVisable()) {
					return this;
				}
			}
		}
		return null;
	}

	/**
	 * 界面关闭
	 */
	public void close() {
		// Closing is signalled as event 255 on the root composite of the tree, not on this one.
		Composite comp = getRootComposite();
		if(comp != null) {
			comp.fireEvent(255, null);
		}
	}

	public UIContainer getUiContainer() {
		return uiContainer;
	}

	public void setUiContainer(UIContainer uiContainer) {
		this.uiContainer = uiContainer;
	}

	public int getColorType() {
		return colorType;
	}

	public void setColorType(int colorType) {
		this.colorType = colorType;
	}

	public void computeSize() {

		// Own size first, then each child in order, so children can rely on the parent's updated
		// size.
		super.computeSize();

		for(int i = 0; i < children.size(); i++) {
			Widget widget = children.elementAt(i);

			widget.computeSize();
		}

	}

}
