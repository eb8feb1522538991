/*
 * Keeps a static queue of guides in which only the head is active. checkEvent and checkEventNoNext
 * decide whether a touch is swallowed, and only checkEvent and checkCurrentGuideContent advance
 * the head's contents. removeGuide runs the guide's end action, either opening the task UI or
 * switching function. canShowGuide must be true for touches to be filtered and for draw to paint,
 * and it is reset whenever a guide finishes.
 */
package com.galvoria.newui;

import android.view.MotionEvent;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.data.Guide;
import com.galvoria.loong.common.data.GuideContent;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GuideUI {
	private static Vector<Guide> guides = new Vector<Guide>();

	public static boolean canShowGuide = false;

	public static Guide getCurrentGuide() {
		return guides.size() > 0 ? guides.get(0) : null;
	}

	/**
	 * When forCheckEvent is true and a dialog is open, the guide is treated as absent if its
	 * current step has no link container, or if its linked widget is not under the top message
	 * dialog. This keeps the guide from blocking input to a dialog it does not point at.
	 */
	public static boolean hasGuide(boolean forCheckEvent) {
		boolean ret = guides.size() > 0;

		if (ret && forCheckEvent) {
			Guide g = guides.get(0);
			// 如果当前有打开的对话框，则判断
			if (CommonComponent.getUIPanel().getDialogCount() > 0 && g.getCurrentContent() != null) {
				// 本界面上没有可操作的条件了
				if (g.getCurrentContent().getLinkContainer().equals("")) {
					ret = false;
				} else
				// 当前标记的控件没有显示
				if (g.getCurrentContent().getLinkedWidget() != null
						&& (g.getCurrentContent().getLinkedWidget()
								.getRootComposite() == null || g
								.getCurrentContent().getLinkedWidget()
								.getRootComposite().getUiContainer() != CommonComponent
								.getUIPanel().getTopMessageDialog())) {
					ret = false;
				}
			}
		}

		return ret;
	}

	public static void clearGuide() {
		guides.clear();
		canShowGuide = false;
	}

	/**
	 * Returns true to consume the touch. A step with an empty link container advances by one on
	 * any touch and consumes it. A step whose widget cannot be found consumes every touch, and
	 * otherwise only touches outside the widget's rectangle are consumed.
	 */
	public static boolean checkEvent(MotionEvent e) {
		// 判断当前有没有指导，如果有处理
		boolean result = false;
		if (hasGuide(true) && canShowGuide) {

			Guide guide = guides.get(0);

			GuideContent gc = guide.getCurrentContent();
			// 如果指定item已经为空，这说明导读结束了
			if (gc == null) {
				// An exhausted head is removed, which also runs its end action.
				removeGuide(guide);
				canShowGuide = false;
			} else {
				canShowGuide = true;

				result = false;
				if (gc.getLinkContainer().equals("")) {
					guide.removeCurrentContent();
					// 如果指定item已经为空，这说明导读结束了
					if (guide.getCurrentContent() == null) {
						removeGuide(guide);
						canShowGuide = false;
					}
					result = true;
				} else if (!gc.getLinkContainer().equals("")) {
					Widget widget = gc.getLinkedWidget();
					if (widget == null) {
						result = true;
					} else {
						// 触摸点不在指定控件内时拦截事件
						Rectangle rect = new Rectangle(widget.getX(), widget
								.getY(), widget.getWidth(), widget.getHeight());
						if (!rect.containsPoint((int) e.getX(),
								(int) e.getY())) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Advances the head only when its current step reports done, so steps tied to a widget
	 * progress here rather than in checkEvent.
	 */
	public static void checkCurrentGuideContent() {
		if (hasGuide(true)) {
			Guide g = guides.get(0);
			GuideContent gc = g.getCurrentContent();

			if (gc != null) {
				if (gc.isDone()) {
					g.removeCurrentContent();
					if (g.getCurrentContent() == null) {
						removeGuide(g);
						canShowGuide = false;
					}
				}
			}
		}
	}

	// 强制导读结束之后判断不需要点击屏幕
	public static boolean checkEventNoNext(MotionEvent e) {
		// 判断当前有没有指导，如果有处理
		boolean result = false;
		if (hasGuide(true) && canShowGuide) {
			
			Guide guide = guides.get(0);

			if (guide == null) {
				canShowGuide = false;
			} else {
				GuideContent gc = guide.getCurrentContent();
				// 如果指定item已经为空，这说明导读结束了
				if (gc == null) {
					canShowGuide = false;
				} else {
					canShowGuide = true;

					result = false;
					if (gc.getLinkContainer().equals("")) {
						result = true;
					} else if (!gc.getLinkContainer().equals("")) {
						Widget widget = gc.getLinkedWidget();
						if (widget == null) {
							result = true;
						} else {
							// 触摸点不在指定控件内时拦截事件
							Rectangle rect = new Rectangle(widget.getX(),
									widget.getY(), widget.getWidth(), widget
											.getHeight());
							if (!rect.containsPoint((int) e.getX(),
									(int) e.getY())) {
								result = true;
							}
						}
					}
				}
			}
		}
		return result;
	}

	public static void draw(Graphics g) {
		if (hasGuide(true) && canShowGuide) {
			guides.get(0).draw(g);
		}
	}

	public static void addGuide(Guide guide) {
		guides.addElement(guide);
	}

	public static void removeGuide(Guide guide) {
		// The guide is removed before its end action runs, so the next queued guide becomes
		// current immediately.
		guides.remove(guide);

		// 如果导读结束时需要开启任务，在回到游戏界面后开启任务的UI
		if (guide.isOpenTaskOnEnd()) {
			CommonComponent.getUIPanel().clearMessageDialogue();
			// Frame UIs are kept in the recruit screen.
			if (GameFunction.getCurrentFunction().getFunctionId() != GameFunction.FUNCTION_ID_RECRUIT) {
				CommonComponent.getUIPanel().closeFrmUIs();
			}
			// The task UI is pushed whether or not toFunctionId is set; an open-task guide never
			// switches function.
			UIContainer con = CommonComponent.getUIPanel().createFromFile("frmTaskUI",
					"ui_task");
			CommonComponent.getUIPanel().pushUI(con);
		} else if (guide.getToFunctionId() != -1) {
			// 如果toFunctionId等于当前功能所表示的ID，那么这里什么也不做
			if (GameFunction.getCurrentFunction().getFunctionId() == guide
					.getToFunctionId()) {
				return;
			}
            GameFunction.switchToFunction(guide.getToFunctionId());
		}
	}

	/**
	 * 获得队列中顶部的指引内容，用来判断下一结点是不是强制指引
	 */
	public static GuideContent getTopGuide() {
		// Returns null under the same dialog conditions as hasGuide(true), even when a guide is
		// queued.
		if (!hasGuide(true)) {
			return null;
		} else {
			return guides.get(0).getCurrentContent();
		}
	}
}
