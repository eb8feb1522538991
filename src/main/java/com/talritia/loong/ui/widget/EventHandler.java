package com.talritia.loong.ui.widget;

/**
 * 事件处理.
 */
public interface EventHandler {

	/**
	 * @return true when the event is consumed: handlers added earlier to the widget do not get it
	 */
	boolean handleEvent(Event e);
}
