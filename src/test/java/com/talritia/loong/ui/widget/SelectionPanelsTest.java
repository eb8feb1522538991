/*
 * Drives grid, list and tab panels built from a test form, and checks which index each tap selects
 * and which event codes a drag or a selection fires. setUp builds one window with two grids, a
 * list and a tab bar, then pushes it. Each test sets a content provider, and tapAll sweeps a
 * widget with synthetic clicks, keeping each index reported by event 8 together with the first
 * point that hit it. Later steps reuse those points to press and release through the panel.
 */
package com.talritia.loong.ui.widget;

import static com.talritia.loong.ui.widget.UITestSupport.point;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.image.ImageSet;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.UITestSupport.Form;
import com.talritia.loong.ui.widget.UITestSupport.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionPanelsTest {

	/** 6 cells, the first 4 open; like the game's providers it fails on a locked cell's data. */
	static class Cells extends GridContentProvider {
		public int initGridSize() { return 6; }
		public int initOpenSize() { return 4; }
		/**
		 * Every method that calls open makes a read of cell 4 or 5 throw, so the grid test shows
		 * that only cells 0-3 are read.
		 */
		private int open(int i) {
			if(i >= 4) throw new IndexOutOfBoundsException("locked cell " + i);
			return i;
		}
		public ImageSet getGridIcon(int i) { open(i); return null; }
		public String getGridTitle(int i) { return "cell" + open(i); }
		public int getGridTitleColor(int i) { return open(i); }
		public String getGridSubTitle1(int i) { return null; }
		public int getGridSubTitle1Color(int i) { return open(i); }
		public String getGridSubTitle2(int i) { return null; }
		public int getGridSubTitle2Color(int i) { return open(i); }
		public Object getGridData(int i) { return null; }
		public int getGridItemCount(int i) { return open(i); }
	}

	/**
	 * Three columns titled by one character each; getTitle would throw past index 2, so the panels
	 * must stay within getColumnCount.
	 */
	static class Items extends ContentProvider {
		public int getColumnCount() { return 3; }
		public String getTitle(int i) { return "甲乙丙".substring(i, i + 1); }
		public Object[] getRankImage(int i) { return null; }
		public String getPlayerName(int i) { return null; }
		public String getPlayerLevel(int i) { return null; }
		public String getValue(int i) { return null; }
		public String getSubTitle1(int i) { return null; }
		public String getSubTitle2(int i) { return null; }
		public ImageSet getImage(int i) { return null; }
		public int getImageColumnWidth() { return 100; }
		public Object[] getFrontImage(int i) { return null; }
		public Object getDataObject(int i) { return null; }
		public int getTitleColor(int i) { return -1; }
	}

	private UIPanel panel;
	private UIContainer ui;

	@Before
	public void setUp() throws Exception {
		panel = UITestSupport.start();
		Image slot = ImageManager.getImage("beibaogekong");
		// Each grid is three slot widths plus 30 wide and two slot heights plus 20 high, which
		// leaves room for all six cells.
		int w = slot.getWidth() * 3 + 30, h = slot.getHeight() * 2 + 20; // 3 columns, 2 rows
		// Record indexes are global ids, so parent 1 puts every panel in root; the window sits at
		// 0,0, so widget points and screen points match.
		ui = panel.createFromFile(new Form("frmPanels", 0, 0, 800, 480)
				.add(1, 0, "root", Widget.STYLE_NONE, 0, 0, 800, 480)
				.add(6, 1, "gridA", 0, 10, 10, w, h)
				.add(6, 1, "gridB", 0, 400, 10, w, h)
				.add(7, 1, "list", 0, 10, 200, 300, 250)
				.add(8, 1, "tabs", 0, 350, 200, 400, 40).bytes(), null, null);
		panel.pushUI(ui);
	}

	@After
	public void tearDown() {
		UITestSupport.stop();
	}

	/** Taps every 2nd point, rows top down: the indexes the 8s gave, in order, each with its first point. */
	private static Map<Integer, int[]> tapAll(Widget w) {
		Log log = new Log(w);
		Map<Integer, int[]> hit = new LinkedHashMap<Integer, int[]>();
		for(int y = w.getY(); y < w.getY() + w.getHeight(); y += 2) {
			for(int x = w.getX(); x < w.getX() + w.getWidth(); x += 2) {
				// Cleared before each tap so the check below sees only this tap's event, never one
				// left over from the previous point; each point must reach the log.
				log.last = null;
				w.fireEvent(3, point(x, y));
				// The LinkedHashMap with containsKey keeps only the first point per index, and
				// keys stay in the order they were found, rows top down.
				if(log.last.event == 8 && !hit.containsKey(log.last.param.eventX)) {
					hit.put(log.last.param.eventX, new int[] { log.last.param.pointX, log.last.param.pointY });
				}
			}
		}
		return hit;
	}

	@Test
	public void gridCellsOpenOrLockedAreSelectedByIndexFromZero() {
		GridPanel grid = (GridPanel) ui.findWidget("gridA");
		grid.setContentProvider(new Cells()); // reads the open cells only
		// All six cells get items, the two locked ones included, even though only the four open
		// cells are read.
		assertEquals(6, grid.getGridItems().length);
		assertEquals(asList(0, 1, 2, 3, 4, 5), new ArrayList<Integer>(tapAll(grid).keySet()));
	}

	@Test
	public void cellDraggedOntoAnotherGridsCell() {
		GridPanel a = (GridPanel) ui.findWidget("gridA");
		GridPanel b = (GridPanel) ui.findWidget("gridB");
		a.setContentProvider(new Cells());
		b.setContentProvider(new Cells());
		// The points tapAll recorded lie inside cell 0 of gridA and cell 1 of gridB, so the press
		// and the release land on those cells.
		int[] from = tapAll(a).get(0), to = tapAll(b).get(1);
		Log pressed = new Log(a.getGridItems()[0]);
		Log dropped = new Log(b.getGridItems()[1]);

		panel.pointerPressed(point(from[0], from[1]));
		// false marks the release as not a tap, as after a drag.
		panel.pointerReleased(point(to[0], to[1]), false);
		assertEquals(asList(14), pressed.codes);
		assertEquals(0, pressed.last.param.eventX);
		assertEquals(asList(11), dropped.codes);
		assertEquals(1, dropped.last.param.eventX);
		// The cell dropped on receives the dragged cell itself as the event parameter, and its own
		// index in eventX.
		assertSame(a.getGridItems()[0], dropped.last.param.eventParam);
	}

	@Test
	public void listRowsCountFromOneAndTabsFromZero() {
		ListPanel list = (ListPanel) ui.findWidget("list");
		TabPanel tabs = (TabPanel) ui.findWidget("tabs");
		list.setContentProvider(new Items());
		tabs.setContentProvider(new Items());
		ui.paint(Image.createImage(800, 480).getGraphics()); // lays the rows and tabs out

		// For the same three columns, list rows report 1 to 3 while tabs report 0 to 2.
		assertEquals(asList(1, 2, 3), new ArrayList<Integer>(tapAll(list).keySet()));
		assertEquals(asList(0, 1, 2), new ArrayList<Integer>(tapAll(tabs).keySet()));

		Log log = new Log(tabs);
		// Selecting from code fires one event 9 on the tab panel, with the new index in eventX,
		// without any tap.
		tabs.setSelection(2);
		assertEquals(asList(9), log.codes);
		assertEquals(2, log.last.param.eventX);
	}
}
