/*
 * Builds and shows the exit screen: a centred panel that lists up to six daily activities with
 * their remaining counts, small go-to buttons that jump to the matching feature, and buttons to
 * quit the app, return to the main menu or go back to the game. getExitView supplies the shared
 * instance and init must then be called to load images, gather counts and push the panel onto the
 * UI stack. createComposite builds the widget tree from the fields init fills. Every path that
 * leaves the screen calls release, which clears the images and the shared instance, so the next
 * getExitView call gives a fresh view that needs init again.
 */
package com.talritia.loong.ui.widget;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.VIPInfo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ExitView {

	/**
	 * 单例对象。
	 */
	public static ExitView instance;

	/**
	 * Wraps the composite tree and is what gets pushed onto and removed from the UI panel, so
	 * every leaving handler removes this same object.
	 */
	private UIContainer container;

	private Composite mainComposite;
	private Composite innerComposite;

	private Button btnXQCry;
	private Button btnXQTalk;
	private Button[] btnFontBgCenter;
	private ColorLabel[] labelGoTo;

	private Button btnConfirm;
	private Button btnCancel;
	private Button btnReconnect;
	private Button btnGoTo[];

	private Image imgXQCry;
	private Image imgXQTalk;
	private Image imgFontBgCenter;

	private Image btnConfirmNormal;
	private Image btnConfirmSelected;
	private Image btnCancelNormal;
	private Image btnCancelSelected;
	private Image btnReconnectNormal;
	private Image btnReconnectSelected;
	private Image btnGoToNormal;
	private Image btnGoToSelected;

	private int viewW;
	private int viewH;

	/**
	 * Row layout values set in init: row i's text sits at baseY + commonGap * i, so with 40 and 56
	 * the six rows start at 40, 96, 152, 208, 264 and 320.
	 */
	private byte baseY;
	private byte commonGap;
	private byte mustDoMax;
	private Font textFont;

	/**
	 * Parallel per-row tables indexed by row: localized text ids for the available and locked
	 * states, and the count string passed into the available text.
	 */
	private int[] txtMustDoID;
	private String[] strValue;
	private int[] txtUnLockID;
	private VIPInfo vipInfoArena;
	private VIPInfo vipInfoMoneyTree;
	private VIPInfo vipInfoFindGold;
	private VIPInfo vipInfoFarm;
	private VIPInfo vipInfoBuyBun;// 购买体力

	/**
	 * Row indexes into btnGoTo, matching the order of the label rows built in createComposite.
	 */
	private final byte GOTO_ID_ARENA = 0;
	private final byte GOTO_ID_MONEYTREE = 1;
	private final byte GOTO_ID_FINDGOLD = 2;
	private final byte GOTO_ID_FARM = 3;
	private final byte GOTO_ID_BUYBUN = 4;
	private final byte GOTO_ID_BUN = 5;

	/**
	 * 构造函数。
	 * */
	public ExitView() {
	}

	/**
	 * Lazily creates the shared instance; it does not call init, so callers must call it before
	 * anything is shown.
	 */
	public static ExitView getExitView() {
		if (instance == null) {
			instance = new ExitView();
		}
		return instance;
	}

	/**
	 * Fixes sizes, loads images, reads the VIP records and player data, then builds and pushes the
	 * panel; it reads CommonData.player and the VIP records without null checks, so player data
	 * must already be loaded.
	 */
	public void init() {
		viewW = 655;
		viewH = 480;
		baseY = 40;
		commonGap = 56;
		mustDoMax = 6;

		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 20);
		imgXQCry = ImageManager.getImage("exit_img_xq_cry");
		imgXQTalk = ImageManager.getImage("exit_img_xq_talk");
		imgFontBgCenter = ImageManager.getImage("exit_img_fontbg");

		txtMustDoID = new int[mustDoMax];
		txtMustDoID[0] = R.string.ExitView_MustDo_1;
		txtMustDoID[1] = R.string.ExitView_MustDo_2;
		txtMustDoID[2] = R.string.ExitView_MustDo_3;
		txtMustDoID[3] = R.string.ExitView_MustDo_4;
		txtMustDoID[4] = R.string.ExitView_MustDo_5;
		txtMustDoID[5] = R.string.ExitView_MustDo_6;
		// Only the first four rows have a locked variant; rows 4 and 5 always use their available
		// text.
		txtUnLockID = new int[mustDoMax];
		txtUnLockID[0] = R.string.ExitView_UnLock_1;
		txtUnLockID[1] = R.string.ExitView_UnLock_2;
		txtUnLockID[2] = R.string.ExitView_UnLock_3;
		txtUnLockID[3] = R.string.ExitView_UnLock_4;

		vipInfoArena = CommonData
				.findVipInfoById(CommonData.VIP_ID_ARENA_TIME);
		vipInfoMoneyTree = CommonData
				.findVipInfoById(CommonData.VIP_ID_MONEYTREE);
		vipInfoFindGold = CommonData
				.findVipInfoById(CommonData.VIP_ID_TREASURE_SEND);
		vipInfoFarm = CommonData
				.findVipInfoById(CommonData.VIP_ID_FARM_PLANT_CION_TIME);
		vipInfoBuyBun = CommonData
				.findVipInfoById(CommonData.VIP_ID_PHYSICAL_POWER_BUY);

		// Each row's number is free count plus paid count of its VIP record, e.g. 2 free and 3
		// paid gives "5", which is inserted into the row's localized text.
		strValue = new String[mustDoMax];
		strValue[0] = String.valueOf(String.valueOf(vipInfoArena.getFreeCount()
				+ vipInfoArena.getPayCount()));
		strValue[1] = String.valueOf(String.valueOf(vipInfoMoneyTree
				.getFreeCount() + vipInfoMoneyTree.getPayCount()));
		strValue[2] = String.valueOf(String.valueOf(vipInfoFindGold
				.getFreeCount() + vipInfoFindGold.getPayCount()));
		strValue[3] = String.valueOf(String.valueOf(vipInfoFarm.getFreeCount()
				+ vipInfoFarm.getPayCount()));
		strValue[4] = String.valueOf(String
				.valueOf(vipInfoBuyBun.getFreeCount()
						+ vipInfoBuyBun.getPayCount()));
		// The last row shows the player's current physical power instead of a VIP count.
		strValue[5] = String.valueOf(CommonData.player.physicalPower);

		btnConfirmNormal = ImageManager.getImage("queding");
		btnConfirmSelected = ImageManager.getImage("queding_x");
		btnCancelNormal = ImageManager.getImage("btn_return_to_game_up");
		btnCancelSelected = ImageManager.getImage("btn_return_to_game_down");
		btnReconnectNormal = ImageManager
				.getImage("btn_return_to_mainmenu_up");
		btnReconnectSelected = ImageManager
				.getImage("btn_return_to_mainmenu_down");
		btnGoToNormal = ImageManager.getImage("exit_btn_goto_normal");
		btnGoToSelected = ImageManager.getImage("exit_btn_goto_selected");

		// The container is made transparent with no style so only the composite's own backgrounds
		// are drawn, then pushed so it becomes the active UI.
		Composite comp = createComposite();
		container = new UIContainer("exitview", comp, "");
		container.setStyle(Widget.STYLE_NONE);
		container.setTransparent(true);

		CommonComponent.getUIPanel().pushUI(container);
	}

	/**
	 * Builds the whole widget tree in a fixed order; children are added in the order they are
	 * created, and the go-to handlers close over the btnGoTo array and the image fields.
	 */
	private Composite createComposite() {
		mainComposite = new Composite();
		// Centres the panel on an 800 by 480 screen: (800 - 655) / 2 gives x 72 and (480 - 480) /
		// 2 gives y 0.
		mainComposite.setBound(new Rectangle((800 - viewW) / 2,
				(480 - viewH) / 2, viewW, viewH));
		mainComposite.setColorType(1);

		innerComposite = new Composite();
		innerComposite.setBound(new Rectangle(5, 5, viewW - 10, viewH - 10));
		innerComposite.setColorType(2);
		mainComposite.addChild(innerComposite);

		btnXQCry = new Button("", "");
		btnXQCry.setbackgroudImage(imgXQCry);
		btnXQCry.setBound(new Rectangle(12, viewH - 286, 168, 214));
		mainComposite.addChild(btnXQCry);

		btnXQTalk = new Button("", "");
		btnXQTalk.setbackgroudImage(imgXQTalk);
		btnXQTalk.setBound(new Rectangle(15, viewH - 373, 207, 154));
		mainComposite.addChild(btnXQTalk);

		btnFontBgCenter = new Button[mustDoMax];
		for (int i = 0; i < mustDoMax; i++) {
			btnFontBgCenter[i] = new Button("", "");
			btnFontBgCenter[i].setbackgroudImage(imgFontBgCenter);
			// Each text background starts 2 pixels above its label, e.g. row 1 at 40 - 2 + 56 =
			// 94.
			btnFontBgCenter[i].setBound(new Rectangle(220,
					baseY - 2 + commonGap * i, 423, 38));
			mainComposite.addChild(btnFontBgCenter[i]);
		}

		labelGoTo = new ColorLabel[mustDoMax];
		// Each of the first four rows shows the count text only when its gate passes, otherwise
		// the locked text; the same gates later decide whether that row's go-to button works.
		if (GameFunction.isFunctionOpened(1)) {
			labelGoTo[0] = new ColorLabel(Utilities.getLocalizeString(
					txtMustDoID[0], strValue[0]));
		} else {
			labelGoTo[0] = new ColorLabel(
					Utilities.getLocalizeString(txtUnLockID[0]));
		}
		if (GameFunction.isFunctionOpened(9)) {
			labelGoTo[1] = new ColorLabel(Utilities.getLocalizeString(
					txtMustDoID[1], strValue[1]));
		} else {
			labelGoTo[1] = new ColorLabel(
					Utilities.getLocalizeString(txtUnLockID[1]));
		}
		if (CommonData.player.level >= 36) {
			labelGoTo[2] = new ColorLabel(Utilities.getLocalizeString(
					txtMustDoID[2], strValue[2]));
		} else {
			labelGoTo[2] = new ColorLabel(
					Utilities.getLocalizeString(txtUnLockID[2]));
		}

		if (GameFunction.isFunctionOpened(13)) {
			labelGoTo[3] = new ColorLabel(Utilities.getLocalizeString(
					txtMustDoID[3], strValue[3]));
		} else {
			labelGoTo[3] = new ColorLabel(
					Utilities.getLocalizeString(txtUnLockID[3]));
		}

		labelGoTo[4] = new ColorLabel(Utilities.getLocalizeString(
				txtMustDoID[4], strValue[4]));
		labelGoTo[5] = new ColorLabel(Utilities.getLocalizeString(
				txtMustDoID[5], strValue[5])); // 剩余体力
		// Labels are placed with explicit bounds, 22 pixels right of the background and as tall as
		// the font plus 20.
		for (int i = 0; i < labelGoTo.length; i++) {
			labelGoTo[i].setFont(textFont);
			mainComposite.addChild(labelGoTo[i], new Rectangle(242, baseY
					+ commonGap * i, 300, textFont.getHeight() + 20));
		}

		btnGoTo = new Button[mustDoMax];
		// Creates go-to buttons only for rows 0 to 3; row 4 is created separately below and row 5
		// (physical power) gets no button, so btnGoTo[5] stays null.
		for (int i = 0; i < btnGoTo.length - 2; i++) {
			btnGoTo[i] = new Button("", "");
			btnGoTo[i].setbackgroudImage(btnGoToNormal);
			btnGoTo[i].setBound(new Rectangle(viewW - 85, baseY - 10 + commonGap
					* i, 60, 46));
			mainComposite.addChild(btnGoTo[i]);
		}
		// A go-to button is wired only if its feature gate passes and at least one free or paid
		// use remains; otherwise it is hidden and gets no handler.
		if (GameFunction.isFunctionOpened(1)
				&& vipInfoArena.getFreeCount() + vipInfoArena.getPayCount() > 0) {
			btnGoTo[GOTO_ID_ARENA].addEventHandler(new EventHandler() {
				public boolean handleEvent(Event event) {

					switch (event.event) {
					case 32768: // 获得焦点
						btnGoTo[GOTO_ID_ARENA]
								.setbackgroudImage(btnGoToSelected);
						return true;
					case 32769: // 失去焦点
						btnGoTo[GOTO_ID_ARENA]
								.setbackgroudImage(btnGoToNormal);
						return true;
					case 3: // 点击
						GameFunction
								.switchToFunction(GameFunction.FUNCTION_ID_ARENA);
						CommonComponent.getUIPanel().removeUI(container);
						release();
						return true;
					}
					return false;
				}
			});
		} else {
			btnGoTo[GOTO_ID_ARENA].setVisible(false);
		}

		// Handlers below use the same event codes as the arena button: focus swaps between the
		// selected and normal image, click acts.
		if (GameFunction.isFunctionOpened(9)
				&& vipInfoMoneyTree.getFreeCount()
						+ vipInfoMoneyTree.getPayCount() > 0) {
			btnGoTo[GOTO_ID_MONEYTREE].addEventHandler(new EventHandler() {
				public boolean handleEvent(Event event) {

					switch (event.event) {
					case 32768:
						btnGoTo[GOTO_ID_MONEYTREE]
								.setbackgroudImage(btnGoToSelected);
						return true;
					case 32769:
						btnGoTo[GOTO_ID_MONEYTREE]
								.setbackgroudImage(btnGoToNormal);
						return true;
					case 3:
						// Both branches close and release this view before opening the money tree
						// UI; when the current function is not home it first switches to home so
						// the money tree UI opens over the home screen.
						if (GameFunction.getCurrentFunction() == GameFunction
								.getHome()) {
							CommonComponent.getUIPanel().removeUI(container);
							release();
							UIContainer con = CommonComponent.getUIPanel()
									.createFromFile("frmMoneyTreeUI",
											"ui_moneytree");
							CommonComponent.getUIPanel().pushUI(con);
						} else { // 如果不是主界面，需要跳转到主界面的摇钱树
							CommonComponent.getUIPanel().removeUI(container);
							release();
							GameFunction
									.switchToFunction(GameFunction.FUNCTION_ID_HOME);
							UIContainer con = CommonComponent.getUIPanel()
									.createFromFile("frmMoneyTreeUI",
											"ui_moneytree");
							CommonComponent.getUIPanel().pushUI(con);

						}
						return true;
					}
					return false;
				}
			});
		} else {
			btnGoTo[GOTO_ID_MONEYTREE].setVisible(false);
		}

		// This row is gated by player level 36 or above rather than a function check, the same
		// test used for its label.
		if (CommonData.player.level >= 36
				&& vipInfoFindGold.getFreeCount() + vipInfoFindGold.getPayCount() > 0) {
			btnGoTo[GOTO_ID_FINDGOLD].addEventHandler(new EventHandler() {
				public boolean handleEvent(Event event) {

					switch (event.event) {
					case 32768:
						btnGoTo[GOTO_ID_FINDGOLD]
								.setbackgroudImage(btnGoToSelected);
						return true;
					case 32769:
						btnGoTo[GOTO_ID_FINDGOLD]
								.setbackgroudImage(btnGoToNormal);
						return true;
					case 3:
						GameFunction
								.switchToFunction(GameFunction.FUNCTION_ID_FINDGOLD);
						CommonComponent.getUIPanel().removeUI(container);
						release();
						return true;
					}
					return false;
				}
			});
		} else {
			btnGoTo[GOTO_ID_FINDGOLD].setVisible(false);
		}

		if (GameFunction.isFunctionOpened(13)
				&& vipInfoFarm.getFreeCount() + vipInfoFarm.getPayCount() > 0) {
			btnGoTo[GOTO_ID_FARM].addEventHandler(new EventHandler() {
				public boolean handleEvent(Event event) {

					switch (event.event) {
					case 32768:
						btnGoTo[GOTO_ID_FARM]
								.setbackgroudImage(btnGoToSelected);
						return true;
					case 32769:
						btnGoTo[GOTO_ID_FARM].setbackgroudImage(btnGoToNormal);
						return true;
					case 3:
						GameFunction
								.switchToFunction(GameFunction.FUNCTION_ID_FARM);
						CommonComponent.getUIPanel().removeUI(container);
						release();
						return true;
					}
					return false;
				}
			});
		} else {
			btnGoTo[GOTO_ID_FARM].setVisible(false);
		}

		// 购买体力
		btnGoTo[GOTO_ID_BUYBUN] = new Button("", "");
		// The buy button depends only on the paid count, and only while physical power is below
		// 200, e.g. 150 power with 1 paid purchase shows it, 200 power hides it.
		if (CommonData.player.physicalPower < 200
				&& vipInfoBuyBun.getPayCount() > 0) {
			btnGoTo[GOTO_ID_BUYBUN].setVisible(true);
		} else {
			btnGoTo[GOTO_ID_BUYBUN].setVisible(false);
		}
		btnGoTo[GOTO_ID_BUYBUN].setbackgroudImage(btnGoToNormal);
		btnGoTo[GOTO_ID_BUYBUN].setBound(new Rectangle(viewW - 85, baseY - 10
				+ commonGap * GOTO_ID_BUYBUN, 60, 46));
		mainComposite.addChild(btnGoTo[GOTO_ID_BUYBUN]);
		// The handler is attached only when the button was made visible above, so a hidden buy
		// button has no click action.
		if (btnGoTo[GOTO_ID_BUYBUN].isVisable()) {
			btnGoTo[GOTO_ID_BUYBUN].addEventHandler(new EventHandler() {
				public boolean handleEvent(Event event) {

					switch (event.event) {
					case 32768:
						btnGoTo[GOTO_ID_BUYBUN]
								.setbackgroudImage(btnGoToSelected);
						return true;
					case 32769:
						btnGoTo[GOTO_ID_BUYBUN]
								.setbackgroudImage(btnGoToNormal);
						return true;
					case 3:
						CommonComponent.getUIPanel().removeUI(container);
						release();
						MessageDialogue.openPhysicalPowerDilaog();
						return true;
					}
					return false;
				}
			});
		}

		btnConfirm = new Button("", "");
		btnConfirm.setbackgroudImage(btnConfirmNormal);
		btnConfirm.setBound(new Rectangle(117, viewH - 75, 166, 60));
		mainComposite.addChild(btnConfirm);
		btnConfirm.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event event) {

				switch (event.event) {
				case 32768:
					btnConfirm.setbackgroudImage(btnConfirmSelected);
					return true;
				case 32769:
					btnConfirm.setbackgroudImage(btnConfirmNormal);
					return true;
				case 3:

					// Confirming exit either sends message 0 to the activity's cmccHandler when
					// isCMCCVersion is true, or finishes the activity directly.
					if (CommonData.isCMCCVersion()) {
						LoongActivity.instance.cmccHandler.sendEmptyMessage(0);
					} else {
					LoongActivity.instance.finish();
					}
					return true;
				}
				return false;
			}
		});

		btnReconnect = new Button("", "");
		btnReconnect.setbackgroudImage(btnReconnectNormal);
		// Bottom buttons share width 166 and y 405: main menu at 655 - 186 - 166 - 10 = 293,
		// return to game at 469, confirm at 117.
		btnReconnect.setBound(new Rectangle(viewW - 186 - 166 - 10, viewH - 75,
				166, 60));
		mainComposite.addChild(btnReconnect);
		btnReconnect.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event event) {

				switch (event.event) {
				case 32768:
					btnReconnect.setbackgroudImage(btnReconnectSelected);
					return true;
				case 32769:
					btnReconnect.setbackgroudImage(btnReconnectNormal);
					return true;
				// Closing the connection before switching to the logo function and setting the
				// server-list flag makes the logo screen load the server list again.
				case 3:
					Utilities.closeConnection();

					GameFunction.switchToFunction(GameFunction.FUNCTION_ID_LOGO);
					GameFunction.getLogo().setNeedInitServerList(true);
					release();
					return true;
				}
				return false;
			}
		});

		btnCancel = new Button("", "");
		btnCancel.setbackgroudImage(btnCancelNormal);
		btnCancel.setBound(new Rectangle(viewW - 186, viewH - 75, 166, 60));
		mainComposite.addChild(btnCancel);
		btnCancel.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event event) {

				switch (event.event) {
				case 32768:
					btnCancel.setbackgroudImage(btnCancelSelected);
					return true;
				case 32769:
					btnCancel.setbackgroudImage(btnCancelNormal);
					return true;
				// Returning to the game only removes this panel and frees its resources; no
				// function switch happens.
				case 3:
					CommonComponent.getUIPanel().removeUI(container);
					release();
					return true;
				}
				return false;
			}
		});

		return mainComposite;
	}

	/**
	 * Left empty; all drawing comes from the widgets in the container.
	 */
	public void paint(Graphics g) {
	}

	/**
	 * 释放。
	 */
	private void release() {
		// Releases each loaded image by name through ImageManager, including both states of every
		// button image, before dropping the references.
		ImageManager.releaseImage(imgXQCry.getName());
		ImageManager.releaseImage(imgXQTalk.getName());
		ImageManager.releaseImage(btnConfirmNormal.getName());
		ImageManager.releaseImage(btnConfirmSelected.getName());
		ImageManager.releaseImage(btnCancelNormal.getName());
		ImageManager.releaseImage(btnCancelSelected.getName());
		ImageManager.releaseImage(btnReconnectNormal.getName());
		ImageManager.releaseImage(btnReconnectSelected.getName());
		ImageManager.releaseImage(btnGoToNormal.getName());
		ImageManager.releaseImage(btnGoToSelected.getName());

		ImageManager.releaseImage(imgFontBgCenter.getName());

		imgXQCry = null;
		imgXQTalk = null;
		imgFontBgCenter = null;

		btnXQCry = null;
		btnXQTalk = null;

		btnConfirmNormal = null;
		btnConfirmSelected = null;
		btnCancelNormal = null;
		btnCancelSelected = null;
		btnReconnectNormal = null;
		btnReconnectSelected = null;
		btnGoToNormal = null;
		btnGoToSelected = null;

		btnFontBgCenter = null;

		// Clearing the shared instance makes the next getExitView build a new view, so a stale,
		// released one is never reused.
		instance = null;
	}

}
