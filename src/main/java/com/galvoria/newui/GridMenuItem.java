package com.galvoria.newui;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.HuntFateBag;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.ui.frm.FrmRankingList;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.common.VIPInfo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 菜单图标: one button of the main menu (GridMenuUI). It shows its icon (an image by name; the
 * pressed icon while pressed) and takes its size (75x75 without one). A tap, at most one each
 * GridMenuUI.MENU_COOLDOWN ms, runs openUI(): the screen of setOpenFunction (a GameFunction id),
 * or with setOpenFunction(-1) the window of setFormAndScript. A name starting with a capital letter
 * is a class of com.talritia.loong.ui.frm that opens itself when built (FrmSwitchToArenaFunction,
 * FrmStorage, ...); "frmFateBag" and "frmRankingList" are opened by their Java classes, as home's
 * pop-up does; any other name is a form file, opened with its script.
 * <p>
 * An item marked first actived (its function has just opened) bounces until it is tapped: up on
 * the bottom bar, down on the top menu. An item linked to a VIP entry shows how many uses of it
 * are left (free and paid) on its icon.
 */
public class GridMenuItem extends Button {

	/**
	 * Peak offset in pixels of the bounce, reached halfway through each cycle.
	 */
	private static final int JUMP_HEIGHT = 8;

	private static final int JUMP_FRAMES = 10;

	private static final String FRM_PACKAGE = "com.talritia.loong.ui.frm.";

	protected String icon;

	protected String iconPressed;

	private int functionId = -1;

	private int openFunction = -1;

	private String frmName = "";

	private String scriptName = "";

	private int linkedVipId = -1;

	/**
	 * Milliseconds since the last tap took effect, up to MENU_COOLDOWN.
	 */
	private int pressCooldown = GridMenuUI.MENU_COOLDOWN;

	private boolean firstActived;

	private int jumpFrame;

	private int jumpY;

	public GridMenuItem(String id, String icon, String iconPressed) {
		super(id, "");
		this.icon = icon;
		this.iconPressed = iconPressed;
		setbackgroudImage(icon);
		Image img = getBackgroudImage();
		setScaled(true);
		// Without a loaded icon the item still gets a 75x75 area so it can be laid out and tapped.
		setBound(new Rectangle(0, 0, img == null ? 75 : img.getWidth(),
				img == null ? 75 : img.getHeight()));

		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 32768:
					setbackgroudImage(GridMenuItem.this.iconPressed);
					return true;
				case 32769:
					setbackgroudImage(GridMenuItem.this.icon);
					return true;
				case 3:
					// A tap within MENU_COOLDOWN ms of the last one is still consumed but opens
					// nothing; incPressCooldown brings the counter back up.
					if (pressCooldown >= GridMenuUI.MENU_COOLDOWN) {
						pressCooldown = 0;
						// Tapping clears the bounce before the screen opens, so the item lands
						// back in place.
						setFirstActived(false);
						openUI();
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setFunctionId(int functionId) {
		this.functionId = functionId;
	}

	public int getFunctionId() {
		return functionId;
	}

	/**
	 * A GameFunction id, or -1 for the window of setFormAndScript.
	 */
	public void setOpenFunction(int openFunction) {
		this.openFunction = openFunction;
	}

	public void setFormAndScript(String frmName, String scriptName) {
		this.frmName = frmName;
		this.scriptName = scriptName;
	}

	/**
	 * A VIP id (CommonData.VIP_ID_*) whose uses left the icon shows.
	 */
	public void setLinkedVipInfo(int vipId) {
		linkedVipId = vipId;
	}

	public void setFirstActived(boolean firstActived) {
		this.firstActived = firstActived;
		if (!firstActived) {
			// Without this the icon would stay drawn wherever the last bounce frame left it.
			jumpY = 0;
		}
	}

	public void incPressCooldown(int ms) {
		// Counting stops once the cooldown is reached; the last step may pass MENU_COOLDOWN by
		// less than ms, which still counts as ready.
		if (pressCooldown < GridMenuUI.MENU_COOLDOWN) {
			pressCooldown += ms;
		}
	}

	/**
	 * One frame of the bounce of a first actived item; type 0 bounces up (bottom bar), any other
	 * down (top menu).
	 */
	public void jump(int type) {
		if (!firstActived) {
			return;
		}
		// With 10 frames and a height of 8, h runs 0, 1, 3, 4, 6, 8, 6, 4, 3, 1 (integer
		// division), then repeats.
		jumpFrame = (jumpFrame + 1) % JUMP_FRAMES;
		int half = JUMP_FRAMES / 2;
		int h = JUMP_HEIGHT * (half - Math.abs(jumpFrame - half)) / half;
		// Screen y grows downward, so a negative offset lifts the icon.
		jumpY = type == 0 ? -h : h;
	}

	/**
	 * Opens the item's screen or window (see the class comment); a screen already current is not
	 * entered again, a form already open is not opened twice.
	 */
	public void openUI() {
		if (openFunction != -1) {
			// Switching to the screen already shown would enter it again.
			if (GameFunction.getCurrentFunction().getFunctionId() != openFunction) {
				GameFunction.switchToFunction(openFunction);
			}
			return;
		}
		// With neither a function nor a form there is nothing to open; this also keeps charAt(0)
		// below from failing on an empty name.
		if (frmName.equals("")) {
			return;
		}
		UIPanel panel = CommonComponent.getUIPanel();
		if (Character.isUpperCase(frmName.charAt(0))) {
			try {
				// The class is built through its public no-arg constructor; any failure to find or
				// build it is printed and the tap does nothing.
				Class.forName(FRM_PACKAGE + frmName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (frmName.equals("frmFateBag")) {
			// Only one fate bag is pushed at a time.
			if (HuntFateBag.instance == null) {
				panel.pushUI(new HuntFateBag().getFateBagCon());
			}
		} else if (frmName.equals("frmRankingList")) {
			// It shows itself once the list arrives.
			if (FrmRankingList.instance == null) {
				new FrmRankingList();
			}
		} else if (panel.findUIContainer(frmName) == null) {
			panel.pushUI(panel.createFromFile(frmName, scriptName));
		}
	}

	@Override
	public int getY() {
		// The bounce offset is added here, so everything drawn from getY, the use count too, moves
		// with the icon.
		return super.getY() + jumpY;
	}

	@Override
	public void paintWidget(Graphics g) {
		super.paintWidget(g);
		if (linkedVipId != -1) {
			VIPInfo info = CommonData.findVipInfoById(linkedVipId);
			// An unknown VIP id or no uses left draws no number.
			if (info != null && info.getFreeCount() + info.getPayCount() > 0) {
				g.setFont(fontSmall);
				// Right-aligned at the icon's top right corner.
				Tool.draw3DString(g, String.valueOf(info.getFreeCount() + info.getPayCount()),
						getX() + getWidth(), getY(), 0xFFFF00, 0, Graphics.RIGHT | Graphics.TOP);
			}
		}
	}
}
