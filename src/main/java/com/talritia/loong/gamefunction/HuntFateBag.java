package com.talritia.loong.gamefunction;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.ShowObjectDialog;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.GridContentProvider;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.Pet;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.Fate;
import com.galvoria.loong.net.UWAPSegment;

import java.util.List;
import java.util.Vector;

import javax.microedition.media.MediaManager;

/**
 * 命格背包, the fate bag window (frmFateBag): the player's fates (player.fateInBag), the player
 * and the companions of the formation, and the fates the chosen one wears. A fate is put on,
 * taken off or made to devour others from its tip; one button devours the whole bag. Built here,
 * pushed by the caller; instance is the open window.
 * <p>
 * Requests, each answered by a 51/17 push of the new bag (player.syncFateBag) and then:
 * <pre>
 * 51/13 (no body) → 51/14                  the best fate of the bag devours all the others
 * 51/15 int unitId → 51/16                 the fates the unit wears (taken by this window):
 *                                          int unitId, short n, n x bytes Fate record
 * 51/17 int fateId → 51/18 bytes Fate      the fate (in the bag or worn) devours every bag fate
 *                                          of lower quality; the reply is the fate after it
 * 51/21 int unitId, int fateId → 51/22     put on a bag fate (code -1 one of its kind is worn,
 *                                          -2 no free place, else done)
 * 51/23 int unitId, int fateId → 51/24     take off a worn fate (code -1 the bag is full)
 * </pre>
 * unitId is 0 for the player, else a companion's id.
 */
public class HuntFateBag implements IMessageHandler {

	/**
	 * Set by the constructor and cleared by close, so it is null whenever no fate bag window is
	 * open.
	 */
	public static HuntFateBag instance;

	/** Cells of the bag grid when the bag holds fewer fates. */
	private static final int BAG_GRIDS = 16;

	/** Cells of the worn grid; the server refuses more (51/22 code -2). */
	private static final int EQUIP_GRIDS = 6;

	private UIContainer con;
	private GridPanel gridBag;
	private GridPanel gridEquip;
	private ColorLabel lblCount;
	private Button[] btnUnits;

	/** 0 for the player, then the companions of the formation. */
	private int[] unitIds;
	private int unitIndex;
	private Vector<Fate> equips = new Vector<Fate>();

	/** An equip or unload waits for its reply; fate tips show no buttons meanwhile. */
	private boolean waiting;

	public HuntFateBag() {
		instance = this;

		Vector<Integer> ids = new Vector<Integer>();
		Vector<String> names = new Vector<String>();
		ids.add(0);
		names.add(CommonData.player.name);
		// Negative slots and pets that cannot be found are skipped, so index i of unitIds, the
		// names and btnUnits is always the same unit.
		for (int id : CommonData.player.formationSlots) {
			Pet pet = id >= 0 ? CommonData.player.getPet(id) : null;
			if (pet != null) {
				ids.add(pet.id);
				names.add(pet.name);
			}
		}
		unitIds = new int[ids.size()];
		for (int i = 0; i < unitIds.length; i++) {
			unitIds[i] = ids.get(i);
		}

		Composite comp = new Composite();
		comp.setStyle(Widget.STYLE_NONE);
		comp.setSizeMode(Widget.SIZEMODE_RELATIVE);
		comp.setBound(new Rectangle(0, 0, 0, 0));

		btnUnits = new Button[unitIds.length];
		for (int i = 0; i < unitIds.length; i++) {
			final int index = i;
			btnUnits[i] = new Button("unit_" + i, names.get(i));
			btnUnits[i].addStyleFlag(Widget.STYLE_FORCE_DRAWTITLE);
			btnUnits[i].setbackgroudImage(ImageManager.obj_btn);
			btnUnits[i].addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					if (e.event == 3) {
						MediaManager.getInstance().playSound(0, 0);
						selectUnit(index);
						return true;
					}
					return false;
				}
			});
			comp.addChild(btnUnits[i], new Rectangle(20, 20 + i * 60, 140, 56));
		}

		ColorLabel lblEquip = new ColorLabel(Utilities.getLocalizeString(R.string.HuntFateBag_equipTitle));
		lblEquip.setFtColor(0xffff00);
		comp.addChild(lblEquip, new Rectangle(180, 20, 220, 30));
		gridEquip = new GridPanel("gridEquip", new FateProvider(equips, EQUIP_GRIDS));
		gridEquip.setShowEmptyGrid(true);
		gridEquip.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 8 || e.event == 9) {
					// eventX is the cell index. Taps on empty cells beyond the list are consumed
					// but show nothing.
					if (e.param.eventX < equips.size()) {
						showFate(equips.get(e.param.eventX), false, e.param.pointX, e.param.pointY);
					}
					return true;
				}
				return false;
			}
		});
		comp.addChild(gridEquip, new Rectangle(180, 55, 220, 150));

		lblCount = new ColorLabel("");
		lblCount.setFtColor(0xffff00);
		comp.addChild(lblCount, new Rectangle(420, 20, 320, 30));
		// The provider keeps this list object, so refresh shows whatever it holds at that moment.
		gridBag = new GridPanel("gridBag", new FateProvider(CommonData.player.fateInBag, BAG_GRIDS));
		gridBag.setShowEmptyGrid(true);
		gridBag.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 8 || e.event == 9) {
					if (e.param.eventX < CommonData.player.fateInBag.size()) {
						showFate(CommonData.player.fateInBag.get(e.param.eventX), true, e.param.pointX,
								e.param.pointY);
					}
					return true;
				}
				return false;
			}
		});
		comp.addChild(gridBag, new Rectangle(420, 55, 320, 290));

		final Button btnDevourAll = new Button("btnDevourAll",
				Utilities.getLocalizeString(R.string.HuntFateBag_devourAll));
		btnDevourAll.addStyleFlag(Widget.STYLE_FORCE_DRAWTITLE);
		btnDevourAll.setFtColor(0xffffff);
		btnDevourAll.setbackgroudImage(ImageManager.obj_btn);
		btnDevourAll.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					MediaManager.getInstance().playSound(0, 0);
					Utilities.sendRequest((byte) 51, (byte) 13);
					return true;
				case 32768:
					btnDevourAll.setbackgroudImage(ImageManager.obj_btn_pressed);
					break;
				case 32769:
					btnDevourAll.setbackgroudImage(ImageManager.obj_btn);
					break;
				}
				return false;
			}
		});
		comp.addChild(btnDevourAll, new Rectangle(500, 355, 160, 66));

		// Unregisters on close so that 51/16 replies are no longer taken by this window.
		con = new UIContainer("frmFateBag", comp, "") {
			public void close() {
				super.close();
				CommonProcessor.unloadMessageHandler(HuntFateBag.this);
				instance = null;
			}
		};
		con.setBound(new Rectangle(0, 0, 760, 440));
		con.adjustPosition();
		con.setDarkBG(true);
		con.setTransparent(true);

		// Must be registered before selectUnit sends 51/15, or the reply would not reach
		// handleSegment.
		CommonProcessor.registerMessageHandler(this);
		selectUnit(0);
		refresh();
	}

	/**
	 * The window, for the caller to push.
	 */
	public UIContainer getFateBagCon() {
		return con;
	}

	/**
	 * Shows the bag again after the server synced it.
	 */
	public void refresh() {
		lblCount.setTitle(Utilities.getLocalizeString(R.string.HuntFateBag_count,
				String.valueOf(CommonData.player.fateInBag.size())));
		gridBag.refresh();
	}

	/**
	 * Asks for the fates the chosen unit wears (51/15); 51/16 fills the worn grid.
	 */
	public void refreshEquips() {
		// unitIndex always points into unitIds, which holds at least the player at index 0.
		Utilities.sendRequest((byte) 51, (byte) 15, unitIds[unitIndex]);
	}

	public void devourOneResponse(Fate fate) {
		MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.HuntFateBag_devoured, fate.name,
				String.valueOf(fate.level)), null);
	}

	/**
	 * The code is not looked at; the reply only lets the next tip offer buttons again.
	 */
	public void equipResponse(byte code) {
		waiting = false;
	}

	public void unloadResponse(byte code) {
		waiting = false;
	}

	/**
	 * Takes 51/16 for the unit shown; any other unit's list is dropped.
	 */
	public boolean handleSegment(UWAPSegment segment) {
		if (segment.mainType != 51 || segment.subType != 16) {
			return false;
		}
		int unitId = segment.readInt();
		// A list for a unit no longer chosen (the player switched while the reply was on its way)
		// is dropped without reading the rest. True is returned either way.
		if (unitId == unitIds[unitIndex]) {
			equips.clear();
			int n = segment.readShort();
			for (int i = 0; i < n; i++) {
				Fate fate = new Fate();
				fate.load(segment.readBytes());
				equips.add(fate);
			}
			gridEquip.refresh();
		}
		return true;
	}

	private void selectUnit(int index) {
		unitIndex = index;
		for (int i = 0; i < btnUnits.length; i++) {
			btnUnits[i].setFtColor(i == index ? 0xffff00 : 0xffffff);
		}
		// Emptied at once so the previous unit's fates do not show while 51/16 is pending.
		equips.clear();
		gridEquip.refresh();
		refreshEquips();
	}

	/**
	 * The fate's tip; a bag fate can be put on the chosen unit, a worn one taken off, and either
	 * can devour.
	 */
	private void showFate(final Fate fate, final boolean inBag, int x, int y) {
		final int unitId = unitIds[unitIndex];
		String[] btn;
		// With no buttons, a second equip or unload cannot be sent before the first is answered.
		if (waiting) {
			btn = new String[0];
		} else {
			btn = new String[] {
					Utilities.getLocalizeString(inBag ? R.string.HuntFateBag_equip : R.string.HuntFateBag_unload),
					Utilities.getLocalizeString(R.string.HuntFateBag_devour) };
		}
		// The dialog gets -1 for the player and the companion's id otherwise.
		ShowObjectDialog msg = new ShowObjectDialog("showFate", fate, unitId == 0 ? -1 : unitId,
				MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null, btn, x, y, null);
		msg.setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int button) {
				// Button 1 is the first label, equip or unload, and blocks further ones until its
				// reply arrives. Devour, button 2, sets no wait.
				if (button == 1) {
					waiting = true;
					Utilities.sendRequest((byte) 51, (byte) (inBag ? 21 : 23), unitId, fate.id);
				} else if (button == 2) {
					Utilities.sendRequest((byte) 51, (byte) 17, fate.id);
				}
			}
		});
		CommonComponent.getUIPanel().pushMessageDialog(msg);
	}

	/**
	 * Cells from a fate list: the fate's icon and its name in its quality colour.
	 */
	private static class FateProvider extends GridContentProvider {
		private List<Fate> fates;
		private int grids;

		FateProvider(List<Fate> fates, int grids) {
			this.fates = fates;
			this.grids = grids;
		}

		@Override
		public int initGridSize() {
			// At least the fixed number of cells, more when the list is longer. For example, 20
			// bag fates give 20 cells, and 3 worn fates give 6 cells with 3 filled.
			return Math.max(grids, fates.size());
		}

		@Override
		public int initOpenSize() {
			return fates.size();
		}

		@Override
		public String getGridTitle(int gridIndex) {
			return fates.get(gridIndex).name;
		}

		@Override
		public int getGridTitleColor(int gridIndex) {
			return Tool.getQuanlityColor(fates.get(gridIndex).quality);
		}

		@Override
		public String getGridSubTitle1(int gridIndex) {
			return null;
		}

		@Override
		public int getGridSubTitle1Color(int gridIndex) {
			return 0;
		}

		@Override
		public String getGridSubTitle2(int gridIndex) {
			return null;
		}

		@Override
		public int getGridSubTitle2Color(int gridIndex) {
			return 0;
		}

		@Override
		public Object getGridData(int gridIndex) {
			return fates.get(gridIndex);
		}

		@Override
		public ImageSet getGridIcon(int gridIndex) {
			return fates.get(gridIndex).icon;
		}
	}
}
