package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityData;
import com.talritia.loong.ui.widget.ListPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动：the older activity list, which the server pushes with 48/62 (ActivityData: id, name,
 * content). The list is kept here across openings; a push replaces it and redraws an open window.
 * The window lists the names and shows the content of the activity tapped, the first one when it
 * opens. Form frmActivityUI; no requests.
 */
public class FrmActivityUI extends FrmWindow {

	public static FrmActivityUI instance;

	/**
	 * The list is static so it outlives the window. Pushes that arrive while the window is closed
	 * show when it next opens.
	 */
	private static List<ActivityData> activities = new ArrayList<ActivityData>();

	private ListPanel activityList;
	private int selected = 0;

	public FrmActivityUI() {
		instance = this;
		loadForm("frmActivityUI", "activity_title");
		// Anchored to the top, so the content text starts at the label's top edge.
		con.findWidget("colorTextContent").addStyleFlag(Widget.STYLE_ANCHOR_TOP);
		activityList = (ListPanel) con.findWidget("activityList");

		initList();
		refresh();

		show();
	}

	public static void clearActDatas() {
		// An open window is redrawn at once and shows the "no activity" text until activities are
		// added again.
		activities.clear();
		if (instance != null)
			instance.refresh();
	}

	public static void addActivity(ActivityData data) {
		activities.add(data);
		if (instance != null)
			instance.refresh();
	}

	/** The window stops being the open one. */
	protected void closed() {
		if (instance == this)
			instance = null;
	}

	private void initList() {
		new ListProvider() {
			protected void tapped(int row) {
				// The tapped row turns yellow through getTitleColor, and its content replaces the
				// shown one.
				selected = row;
				refresh();
			}

			public int getColumnCount() {
				return activities.size();
			}

			public String getTitle(int column) {
				return activities.get(column).name;
			}

			public int getTitleColor(int column) {
				return column == selected ? 0xffff00 : 0xffffff;
			}

			public Object getDataObject(int column) {
				return activities.get(column);
			}
		}.attach(activityList);
	}

	/**
	 * Shows the selected activity's content; a selection past the end of a new list falls back to
	 * the first activity, and an empty list shows the "no activity" text.
	 */
	private void refresh() {
		if (selected >= activities.size())
			selected = 0;
		activityList.refresh();
		if (activities.isEmpty())
			con.findWidget("colorTextContent").setTitle(Utilities.getLocalizeString(R.string.FrmActivity_not));
		else
			con.findWidget("colorTextContent").setTitle(activities.get(selected).content);
	}
}
