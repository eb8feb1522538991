package com.talritia.loong.gamefunction;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.Pet;

import java.util.Vector;

import javax.microedition.media.MediaManager;

/**
 * 蟠桃园 (the peach garden): FIELD_COUNT plots, each locked, for sale, empty, or growing a
 * peach that is harvested once ripe. A money peach gives money, an exp peach gives exp to the
 * player or companion it was planted for.
 * <p>
 * Requests (a field id is the plot's index, 0 to FIELD_COUNT - 1):
 * <pre>
 * 50/1  byte fieldId, byte seedType, int unitId → 50/2   plant (seedType 0 money, 1 exp for unitId:
 *                                                        0 the player, else a companion id) and
 *                                                        send the garden; fieldId -1 only asks for
 *                                                        the garden (on entering)
 * 50/3  byte fieldId → 50/4                              buy (open) a plot
 * 50/5  byte fieldId → 50/6                              upgrade a plot
 * 50/13 byte fieldId → 50/14                             harvest a ripe peach
 * 50/15 byte fieldId → 50/16                             ripen at once for getClearCDPrice 天币
 * </pre>
 * 50/2 (read by CommonProcessor into getFields) must list at most FIELD_COUNT plots.
 */
public class FarmFunction extends ScreenFunction {

	public static final int FIELD_COUNT = 8;

	/** Each started 10 minutes of growing time costs one 天币 to skip. */
	private static final int CD_PRICE_STEP = 10 * 60 * 1000;

	/** Plantings left today. */
	public static int leftnum;

	public static Vector<Field> fields = new Vector<Field>();

	static {
		for (int i = 0; i < FIELD_COUNT; i++) {
			fields.add(new Field());
		}
	}

	private Button[] btnFields;
	private ColorLabel[] lblFields;
	private String[] fieldImages;
	private ColorLabel lblLeft;

	public FarmFunction(int functionId) {
		super(functionId);
	}

	public static Vector<Field> getFields() {
		return fields;
	}

	/**
	 * 天币 to ripen a peach that still needs timeMs.
	 */
	public int getClearCDPrice(int timeMs) {
		// Rounds up to started 10-minute steps: 1 ms costs 1, 600000 costs 1, 600001 costs 2, and
		// 0 costs 0.
		return (timeMs + CD_PRICE_STEP - 1) / CD_PRICE_STEP;
	}

	@Override
	public void prepare() {
		// fieldId -1, with seed 0 and unit 0, only asks for the garden.
		Utilities.sendRequest((byte) 50, (byte) 1, (byte) -1, (byte) 0, 0);
	}

	/**
	 * The widget a guide points at ("field_0".."field_7", "btnExit"), only while the garden is
	 * current.
	 */
	public Widget getFarmFunction(String widgetId) {
		// Returns null unless the garden is current and its screen exists.
		if (getCurrentFunction() == this && container != null) {
			return container.findWidget(widgetId);
		}
		return null;
	}

	@Override
	public void init() {
		Composite comp = openScreen("farm_bg");

		lblLeft = new ColorLabel("");
		lblLeft.setFtColor(0xffff00);
		comp.addChild(lblLeft, new Rectangle(20, 20, 400, 30));

		btnFields = new Button[FIELD_COUNT];
		lblFields = new ColorLabel[FIELD_COUNT];
		fieldImages = new String[FIELD_COUNT];
		for (int i = 0; i < FIELD_COUNT; i++) {
			// A final copy of i, so each plot's handler keeps its own index.
			final int index = i;
			// A grid of 4 columns 165 apart and 2 rows 175 apart. Plot 5 sits at x 250, y 285.
			int x = 85 + (i % 4) * 165;
			int y = 110 + (i / 4) * 175;
			btnFields[i] = new Button("field_" + i, "");
			btnFields[i].addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					if (e.event == 3) {
						MediaManager.getInstance().playSound(1, 0);
						fieldClicked(index);
						return true;
					}
					return false;
				}
			});
			comp.addChild(btnFields[i], new Rectangle(x, y, 150, 120));

			lblFields[i] = new ColorLabel("");
			lblFields[i].addStyleFlag(Widget.STYLE_HCENTER);
			// The label sits 2 pixels under the 120-high plot button.
			comp.addChild(lblFields[i], new Rectangle(x, y + 122, 150, 28));
		}

		showScreen(comp, "farmFunction", FUNCTION_ID_HOME);

		// Filled at once, so the first frame already shows each plot's state.
		refreshFields();
	}

	/**
	 * A tap on a plot does what its state allows: ripen or harvest a peach, buy the plot, or open
	 * the planting window.
	 */
	private void fieldClicked(final int index) {
		Field field = fields.get(index);
		if (field.isplanted) {
			// A growing peach offers to ripen it for a price. A ripe one is harvested at once with
			// no confirm.
			if (field.time > 0) {
				// The price comes from the time left at the moment of the tap.
				int price = getClearCDPrice(field.time);
				MessageDialogue md = MessageDialogue.openConfirm("farm_clearcd", Utilities.getLocalizeString(
						R.string.FarmFunction_clearCD, String.valueOf(price)), null);
				md.setButtonHandler(new MsgButtonHandler() {
					public void buttonPressed(int button) {
						if (button == MessageDialogue.MSG_BUTTON_OK) {
							Utilities.sendRequest((byte) 50, (byte) 15, (byte) index);
						}
					}
				});
			} else {
				Utilities.sendRequest((byte) 50, (byte) 13, (byte) index);
			}
		} else if (field.canbuy) {
			MessageDialogue md = MessageDialogue.openConfirm("farm_buy",
					Utilities.getLocalizeString(R.string.FarmFunction_buy), null);
			md.setButtonHandler(new MsgButtonHandler() {
				public void buttonPressed(int button) {
					if (button == MessageDialogue.MSG_BUTTON_OK) {
						Utilities.sendRequest((byte) 50, (byte) 3, (byte) index);
					}
				}
			});
		} else if (field.candig) {
			openPlantUI(index);
		} else {
			MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FarmFunction_locked), null);
		}
	}

	/**
	 * One button per seed: money, exp for the player and for each companion in the formation, and
	 * the plot's upgrade while it is not upgraded.
	 */
	private void openPlantUI(final int index) {
		Vector<String> titles = new Vector<String>();
		final Vector<int[]> seeds = new Vector<int[]>();
		titles.add(Utilities.getLocalizeString(R.string.FarmFunction_seedMoney));
		// Each seed is {seedType, unitId}, and unitId 0 means the player.
		seeds.add(new int[] { 0, 0 });
		titles.add(Utilities.getLocalizeString(R.string.FarmFunction_seedExp, CommonData.player.name));
		seeds.add(new int[] { 1, 0 });
		for (int id : CommonData.player.formationSlots) {
			// A negative slot is empty, and a slot with no pet gets no button.
			Pet pet = id >= 0 ? CommonData.player.getPet(id) : null;
			if (pet != null) {
				titles.add(Utilities.getLocalizeString(R.string.FarmFunction_seedExp, pet.name));
				seeds.add(new int[] { 1, pet.id });
			}
		}
		if (!fields.get(index).levelup) {
			titles.add(Utilities.getLocalizeString(R.string.FarmFunction_levelUp));
			// null marks the upgrade button, which sends 50/5 instead of planting.
			seeds.add(null);
		}

		Composite comp = new Composite();
		comp.setStyle(Widget.STYLE_NONE);
		comp.setSizeMode(Widget.SIZEMODE_RELATIVE);
		comp.setBound(new Rectangle(0, 0, 0, 0));
		final UIContainer con = new UIContainer("frmFarmPlant", comp, "");
		for (int i = 0; i < titles.size(); i++) {
			final int[] seed = seeds.get(i);
			final Button btn = new Button("btnSeed_" + i, titles.get(i));
			btn.addStyleFlag(Widget.STYLE_FORCE_DRAWTITLE);
			btn.setFtColor(0xffffff);
			btn.setbackgroudImage(ImageManager.obj_btn);
			btn.addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					switch (e.event) {
					case 3:
						// The window closes whichever button is tapped.
						con.close();
						if (seed == null) {
							Utilities.sendRequest((byte) 50, (byte) 5, (byte) index);
						} else if (leftnum <= 0) {
							MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FarmFunction_noLeft),
									null);
						} else {
							Utilities.sendRequest((byte) 50, (byte) 1, (byte) index, (byte) seed[0], seed[1]);
						}
						return true;
					case 32768:
						btn.setbackgroudImage(ImageManager.obj_btn_pressed);
						break;
					case 32769:
						btn.setbackgroudImage(ImageManager.obj_btn);
						break;
					}
					return false;
				}
			});
			// Buttons are 70 apart from y 30, and the window is 50 + 70 per button high, so 3
			// buttons give 260.
			comp.addChild(btn, new Rectangle(20, 30 + i * 70, 260, 66));
		}
		con.setBound(new Rectangle(0, 0, 300, 50 + titles.size() * 70));
		con.adjustPosition();
		con.setDarkBG(true);
		con.setTransparent(true);
		CommonComponent.getUIPanel().pushUI(con);
	}

	@Override
	public void cycle() {
		if (getCurrentFunction() != this) {
			return;
		}
		for (Field field : fields) {
			// Growing time counts down by each frame's run time and stops at 0. Time spent away
			// from the garden is not taken off here.
			if (field.isplanted && field.time > 0) {
				field.time = (int) Math.max(0, field.time - World.lastRunTime);
			}
		}
		// Plots are redrawn every frame so the countdowns move.
		refreshFields();
	}

	/**
	 * Picture and text of each plot from its state; a picture is set again only when it changes.
	 */
	private void refreshFields() {
		lblLeft.setTitle(Utilities.getLocalizeString(R.string.FarmFunction_leftnum, String.valueOf(leftnum)));
		for (int i = 0; i < FIELD_COUNT; i++) {
			Field field = fields.get(i);
			String img;
			String text;
			int color = 0xffffff;
			// The first state that holds wins: planted, then for sale, then owned and empty, else
			// locked.
			if (field.isplanted) {
				color = Tool.getQuanlityColor(field.plantlevel);
				if (field.time > 0) {
					img = "farm_peach_grow";
					int s = field.time / 1000;
					// time is in milliseconds, so 3725000 shows "01:02:05".
					text = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
				} else {
					img = "farm_peach_ripe";
					text = Utilities.getLocalizeString(R.string.FarmFunction_ripe);
				}
			} else if (field.canbuy) {
				img = "farm_field_buy";
				text = Utilities.getLocalizeString(R.string.FarmFunction_canBuy);
			} else if (field.candig) {
				img = field.levelup ? "farm_field_up" : "farm_field";
				text = Utilities.getLocalizeString(R.string.FarmFunction_canPlant);
			} else {
				img = "farm_field_lock";
				text = Utilities.getLocalizeString(R.string.FarmFunction_locked);
			}
			// fieldImages starts as nulls after init, so the first refresh sets every picture.
			// After that, a picture is set only when it changes.
			if (!img.equals(fieldImages[i])) {
				fieldImages[i] = img;
				btnFields[i].setbackgroudImage(img);
			}
			lblFields[i].setFtColor(color);
			lblFields[i].setTitle(text);
		}
	}

	@Override
	public void release() {
		super.release();
		btnFields = null;
		lblFields = null;
		// Only the widgets are dropped. fields and leftnum are static and stay.
		fieldImages = null;
		lblLeft = null;
	}

	/**
	 * One plot, as 50/2 and the replies that follow set it.
	 */
	public static class Field {
		/** Milliseconds until the peach is ripe. */
		public int time;
		/** The plot was upgraded. */
		public boolean levelup;
		/** A peach grows on it. */
		public boolean isplanted;
		/** Locked, and can be bought. */
		public boolean canbuy;
		/** Owned and empty: a peach can be planted. */
		public boolean candig;
		/** Seed type of the peach, -1 when none. */
		public int plantid = -1;
		/** Quality of the peach. */
		public int plantlevel;
	}
}
