package com.talritia.loong.ui.widget;

/**
 * 部件事件. Made by Widget.fireEvent and handed to every EventHandler of the widget (and to the
 * window's script when it registered the code for the widget's id).
 * <p>
 * Codes: 1 touch pressed (the Composite under it gives its leaf child the focus), 2 finger
 * dragged, 3 click (a tap released on the widget), 5 focus gained, 6 focus lost, 8/9 selection in
 * a grid, list or tab panel (param.eventX the index), 11 a grid item dropped on another
 * (param.eventParam the dragged widget), 13 painted (param.eventParam the Graphics,
 * param.pointX/pointY the widget's corner), 14 press on a grid item, 15 text input finished,
 * 255 window closing, 32768 pressed (the widget shows its pressed look), 32769 released.
 * A touch fires 1 and 32768 at the press, 2 while dragging, then 32769 to the pressed widget and
 * 3 if it was a tap (see UIPanel).
 */
public class Event {

	/**
	 * The widget the event was fired on.
	 */
	public Widget source;
	/**
	 * One of the codes listed above.
	 */
	public int event;
	public EventParam param;

	/**
	 * Package-private, so only classes in this package create events.
	 */
	Event(Widget source, int event, EventParam param) {
		this.source = source;
		this.event = event;
		this.param = param;
	}
}
