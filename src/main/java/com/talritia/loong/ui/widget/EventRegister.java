package com.talritia.loong.ui.widget;

import java.util.HashSet;
import java.util.Set;

/**
 * The event codes a window's script asked to hear for one widget id.
 */
public class EventRegister {

	private String widgetId;
	/**
	 * A set, so registering the same code twice keeps a single entry.
	 */
	private Set<Integer> events = new HashSet<Integer>();

	public EventRegister(String widgetId) {
		this.widgetId = widgetId;
	}

	public void registerEvent(int event) {
		events.add(event);
	}

	public boolean isRegisterEvent(int event) {
		return events.contains(event);
	}
}
