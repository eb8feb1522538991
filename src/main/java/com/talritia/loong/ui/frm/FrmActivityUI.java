package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.data.ActivityData;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.ListPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动：the older activity list, which the server pushes with 48/62 (ActivityData: id, name,
 * content). The list is kept here across openings; a push replaces it and redraws an open window.
 * The window lists the names and shows the content of the activity tapped, the first one when it
 * opens. Form frmActivityUI; no requests.
 */
public class FrmActivityUI {

	public static FrmActivityUI instance;

	private static List<ActivityData> activities = new ArrayList<ActivityData>();

	private UIContainer con;
	private ListPanel activityList;
	private int selected = 0;

	public FrmActivityUI() {
		instance = this;
		byte[] framData = CommonComponent.getUIPanel().loadForm("frmActivityUI");
		con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		con.findWidget("btnTitleText").setbackgroudImage("activity_title");
		con.findWidget("colorTextContent").addStyleFlag(Widget.STYLE_ANCHOR_TOP);
		activityList = (ListPanel) con.findWidget("activityList");

		initClose();
		initList();
		refresh();

		CommonComponent.getUIPanel().pushUI(con);
	}

	public static void clearActDatas() {
		activities.clear();
		if (instance != null)
			instance.refresh();
	}

	public static void addActivity(ActivityData data) {
		activities.add(data);
		if (instance != null)
			instance.refresh();
	}

	/**
	 * Whichever way the window closes (this button, the window's close corner, closeFrmUIs), event
	 * 255 reaches the close button and the window stops being the open one.
	 */
	private void initClose() {
		con.findWidget("btnClose").setbackgroudImage("cha");
		con.findWidget("btnClose").addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					close();
					break;
				case 255:
					if (instance == FrmActivityUI.this)
						instance = null;
					break;
				case 32768:
					con.findWidget("btnClose").setbackgroudImage("cha_anxia");
					break;
				case 32769:
					con.findWidget("btnClose").setbackgroudImage("cha");
					break;
				}
				return false;
			}
		});
	}

	private void initList() {
		activityList.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 8) {
					// eventX is one-based in a ListPanel.
					selected = e.param.eventX - 1;
					refresh();
					return true;
				}
				return false;
			}
		});
		activityList.setContentProvider(new ContentProvider() {
			public int getColumnCount() {
				return activities.size();
			}

			public String getTitle(int column) {
				return activities.get(column).name;
			}

			public int getTitleColor(int column) {
				return column == selected ? 0xffff00 : 0xffffff;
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
				return activities.get(column);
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
		});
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

	public void close() {
		con.close();
	}
}
