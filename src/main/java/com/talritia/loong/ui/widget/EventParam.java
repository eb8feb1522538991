package com.talritia.loong.ui.widget;

/**
 * Data of an event. For touches eventX/eventY and pointX/pointY are the touch point, except for a
 * drag, where eventX/eventY is where the press began and pointX/pointY where the finger is; a
 * Composite passes the event to the child under pointX/pointY. For selection events eventX is the
 * index; eventParam carries the Graphics of a paint event or the widget dropped on a grid item.
 */
public class EventParam {

	public int eventX;
	public int eventY;
	public int pointX;
	public int pointY;
	public Object eventParam;

	/**
	 * pointX and pointY are not set here. They stay 0 until the caller fills them, as GridPanel
	 * and ItemStrip do.
	 */
	public EventParam(int eventX, int eventY, Object eventParam) {
		this.eventX = eventX;
		this.eventY = eventY;
		this.eventParam = eventParam;
	}
}
