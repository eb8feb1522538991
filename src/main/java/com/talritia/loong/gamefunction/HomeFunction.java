/*
 * Runs the home screen: the player and up to four formation pets stand on a platform, four
 * function shortcut icons are drawn, and clouds drift across the screen. init() must run before
 * paint() or any touch handler, because it builds position, func_rect, homeWidgets and the cloud
 * nodes from the current view size; release() drops them again. Each frame, cycle() advances the
 * player and the pets, shows queued new-companion dialogs one at a time and may open the task
 * form, and paint() draws the layers in a fixed back-to-front order. onActionDown sets the press
 * state that paint draws (func_press_id, updown, show91BtnState and pet states), onActionUp clears
 * all of it, and onClick does the actual dispatch to detail forms or other functions.
 */
package com.talritia.loong.gamefunction;

import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.util.Log;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionHide;
import com.talritia.loong.graphics.action.instant.JGActionShow;
import com.talritia.loong.graphics.action.interval.JGActionDelay;
import com.talritia.loong.graphics.action.interval.JGActionMoveBy;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.FrmGuildList;
import com.talritia.loong.ui.frm.FrmRankingList;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.FunctionWidget;
import com.talritia.loong.ui.widget.TabPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.Pet;
import com.galvoria.loong.common.data.Player;
import com.galvoria.loong.net.UWAPSegment;
import com.galvoria.newui.GuideUI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

// 主要视图功能，包括伙伴选择和显示、功能快捷入口等功能
public class HomeFunction extends GameFunction {
	/**
	 * Only forwards the id to GameFunction; images, layout and clouds are not created until
	 * init().
	 */
	public HomeFunction(int functionId) {
		super(functionId);
	}
	/**
	 * 主页是否准备就绪，可以转化到其他功能
	 */
	public boolean isPrepared() {
		// Home counts as ready only once CommonData.player.login is true.
		return CommonData.player.login;
	}

	/** 主页背景图 */
	private Image homeImage;

	/** 主页平台 */
	private Image homeplatImage;

	/**
	 * Set in initImg from whichever CommonData version check holds; paint draws this image
	 * normally and sdkcenterdown while updown is true.
	 */
	private Image sdkcenterup;

	private Image sdkcenterdown;

	private Image expLeft;

	private Image expMid;

	private Image expRight;

	private Image expDichenHead;

	private Image expDichenMid;

	private Image expDichenTianchong;

	/**
	 * Four [x, y] pet spots built in init: indices 0 and 1 are the inner pair at home_y - offsetY,
	 * and 2 and 3 are the outer pair at home_y. Even indices are left of centre and odd ones
	 * right. paint assigns pets to these spots, and the touch handlers hit-test an 80x110 box
	 * above each one.
	 */
	private int[][] position;

	/**
	 * Start offsets for the six clouds, relative to the cloud nodes placed at (240, 160); cloud i
	 * uses entries 2i and 2i+1. For example, cloud 2 starts at (-400, -20).
	 */
	private final int[] cloudPosition = { +400, -110, 400, -60, -400, -20, 400,
			20, -400, 130, 400, 130 };

	/**
	 * Per-cloud direction for makeCloudAction: 0 moves 800 px right and anything else moves 800 px
	 * left. Cloud 0 starts at x +400 with direction 1, so it crosses to -400.
	 */
	private final int[] cloudDir = { 1, 1, 0, 1, 0, 1 };

	private Image liaotianshang;

	private Image liaotianshangxia;

	private Image liaotianxia;

	MediaPlayer mediaPlayer;

	// 聊天开启或关闭标志
	public static int chatOpen = 1;

	// 功能图标在屏幕上的百分比位置
	private static int[][] FUNC_POSITION_PERCENT = { { 40, 49 }, // 风神殿
			{ 20, 53 }, // 玄修宫
			{ 80, 53 }, // 蟠桃园
			{ 60, 49 } // 公会
	};

	/**
	 * Parallel to FUNC_POSITION_PERCENT, homeWidgets and func_rect by index. Icon i also uses
	 * func_images[2i] as its normal image and [2i+1] as its pressed one, so the image order in
	 * initImg must follow this order.
	 */
	private static int[] FUNC_IDS = { FUNCTION_ID_RECRUIT, FUNCTION_ID_HUNT, FUNCTION_ID_FARM, FUNCTION_ID_GUILD };

	/**
	 * Extra upward shift of the bottom-left button row, whose top edge is viewHeight - scaled(150)
	 * - this value. init resets it to 8 and then multiplies it by the image scale, so repeated
	 * inits do not compound the scaling.
	 */
	private static int TALKMENU_BOTTON_MOVEY = 8;

	// 功能数目
	private FunctionWidget[] homeWidgets = new FunctionWidget[FUNC_IDS.length];

	/** 按下某主页功能图标 */
	private byte func_press_id = -1;

	/** 滑屏状态 0=未滑屏，1=准备滑屏，2=停止操作滑屏 */
	private int scrololState = 0;

	/** 选择的伙伴之第1个 */
	public int selectedNum = 0;

	/**
	 * True from an action-down inside the bottom-left button rectangle until the next action-up;
	 * it selects sdkcenterdown over sdkcenterup in paint.
	 */
	private boolean updown;

	/** 菜单图标 图片 */
	private Image[] func_images;

	/** 功能图标矩形区域 */
	private Rectangle[] func_rect;

	/** 签到arpg弹出一次标志 */
	private boolean signinPoped = false;

	/**
	 * Six cloud sprites: indices 0-3 hang under cloudsBack, drawn before the platform, and 4-5
	 * under cloudsFront, drawn after everything else.
	 */
	private JGSprite[] clouds;

	/**
	 * The action currently running on each cloud, replaced every time resetCloudAction restarts
	 * that cloud.
	 */
	private JGAction[] cloudActs;

	private JGNode cloudsBack;

	private JGNode cloudsFront;

	// 招募完成时引导图片
	/** 新同伴ID */
	private int[] newCompanion = null;

	/** 新同伴肖像ID */
	private int[] newCompPortId = null;

	/** 新同伴名称 */
	private String[] newCompName = null;

	/* 从服务器取出的最新数据 */
	private UWAPSegment loginResponse = null;
	/** 在下次主页回来时弹出指定功能,用于活动等 */
	private int popFuncWhenOpen = -1;
	private Image bugfeedbackup;
	private Image bugfeedbackdown;
	private Image talk;
	private Image talkpress;
	private Image img91Center;
	private Image img91CenterPress;
	private Image img91User;
	private Image img91UserPress;
	private Image img91BBS;
	private Image img91BBSPress;
	/**
	 * Starts at 0; an odd value makes paint draw the three extra buttons and makes onClick test
	 * only those buttons instead of the player and pets.
	 */
	private int show91Btn;
	// 用来计算上一次点击的时间
	private long start = System.currentTimeMillis();
	// 计算两个时间之差用
	private final long end = start + 2000;
	// 移动的个数
	private final int secondNum = 4;
	// 控制连续点击应该在几秒内
	private final long timeend = start + 1000;
	private final int timeNum = 1;
	private int count = 0;

	private boolean isAniExp = false;

	private int tempmoveWidth = 0;
	public void reset() {
		
	}
	
	/**
	 * 判断主页上的某个快捷功能是否开放了
	 */
	private boolean isHomeFunctionOpened(int homeFuncId){
		// Scans the items of group 2 for the first one whose linked function is the given home
		// function id, and answers with the open state of that item's own id. If no item links to
		// it, the icon counts as closed, so paint skips it and both touch handlers ignore it.
		List<GameFunctionItem> items = GameFunction.getGameFunctionItems(2);
		for(GameFunctionItem item : items){
			if(item.getLinkFunction() == homeFuncId) {
				return GameFunction.isFunctionOpened(item.getId());
			}
		}
		return false;
	}

	/**
	 * Dispatches a tap in sequence: channel buttons or player and pet hit tests first, then the
	 * function icons, then the bottom-left button. These checks are not exclusive, so one tap can
	 * act in more than one of them.
	 */
	public void onClick(EventParam param) {
		super.onClick(param);
		
		// 非主动界面点击无效
		if (!CommonComponent.getUIPanel().enableMenuUI
				|| CommonComponent.getUIPanel().getTopUI() != null) {
			return;
		}
		
		int px = param.eventX;
		int py = param.eventY;
		int[] CollisionBox;
		// The is91Version build first tests a scaled 60x60 rectangle at the left end of the bottom
		// button row.
		if (CommonData.is91Version()) {
			int y = ResolutionHelper.sharedResolutionHelper()
					.toScaledPixel(150);

			Rectangle rectCloser = new Rectangle(
					0,
					World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
					ResolutionHelper.sharedResolutionHelper().toScaledPixel(60),
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(60));
			if (rectCloser.containsPoint(px, py)) {

			}

			// While show91Btn is odd, only the three button rectangles are tested; their x
			// positions 65, 154 and 252 are unscaled, while their sizes are scaled. In this state
			// the player and pet branch below is skipped.
			if (show91Btn % 2 != 0) {
				if (new Rectangle(
						65,
						World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
						ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(89),
						ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(66)).containsPoint(px, py)) {

				} else if (new Rectangle(
						154,
						World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
						ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(98),
						ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(66)).containsPoint(px, py)) {

				} else if (new Rectangle(
						252,
						World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
						ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(93),
						ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(66)).containsPoint(px, py)) {

				}
			} else {
				// The box is read as [centre x, top y, width, height] with strict bounds. For
				// example, {240, 200, 60, 80} accepts px 211..269 and py 201..279.
				CollisionBox = CommonData.player.getCollisionBox();
				if (px < CollisionBox[0] + CollisionBox[2] / 2
						&& px > CollisionBox[0] - CollisionBox[2] / 2
						&& py < CollisionBox[1] + CollisionBox[3]
						&& py > CollisionBox[1]) {
					MediaManager.getInstance().playSound(1, 0);

					// 0 marks the player itself; it is published as the global "selectNum" before
					// the detail form is created.
					selectedNum = 0;
					GlobalVar.setGlobalValue("selectNum", selectedNum);
					UIContainer container = CommonComponent
							.getUIPanel()
							.createFromFile("frmPlayerDetailUI", "ui_playerdetailui");
					CommonComponent.getUIPanel().pushUI(container);
				}

				// Each spot's box is 80 wide, centred on the spot's x, and 110 tall, ending at the
				// spot's y. The pet is found by matching the pixelX/pixelY that paint last
				// assigned, so a tap only works after at least one paint.
				for (int i = 0; i < position.length; i++) {
					Rectangle petSpot = new Rectangle(position[i][0] - 40,
							position[i][1] - 110, 80, 110);
					if (petSpot.containsPoint(px, py)) {
						for (int j = CommonData.player.formationSlots.length - 1; CommonData.player.formationSlots != null && j >= 0; j--) {
							if (CommonData.player.formationSlots[j] >= 0) {
								Pet pet = CommonData.player
										.getPet(CommonData.player.formationSlots[j]);
								if (pet.pixelX == position[i][0]
										&& pet.pixelY == position[i][1]) {
									MediaManager.getInstance().playSound(1, 0);

									selectedNum = CommonData.player.formationSlots[j];
									Log.d("update", selectedNum + "");

									/** 将固有id的伙伴号转化为前台显式id */
									int[] petIds = CommonData.player
											.getPetIDsOrderbyLevel();
									// Maps the pet id to its index in the level-ordered list; the
									// last match wins, and 0 is kept if the id is absent. The tab
									// chosen is sel + 1: a pet at index 2 selects tab 3.
									int sel = 0;
									for (int k = 0; k < petIds.length; k++) {
										if (selectedNum == petIds[k]) {
											sel = k;

										}
									}
									UIContainer container = CommonComponent
											.getUIPanel()
											.createFromFile(
													"frmPlayerDetailUI",
													"ui_playerdetailui");
									TabPanel tPanel = (TabPanel) container
											.findWidget("yeqian");
									tPanel.setSelection(sel + 1);
									Widget wgt = container
											.findWidget("jiaosexingxiang");

									CommonComponent.getUIPanel().pushUI(container);
								}
							}
						}
					}
				}
			}
		} else {

			// Non-91 builds always run the player and pet hit tests, using the same geometry as
			// the branch above.
			CollisionBox = CommonData.player.getCollisionBox();
			if (px < CollisionBox[0] + CollisionBox[2] / 2
					&& px > CollisionBox[0] - CollisionBox[2] / 2
					&& py < CollisionBox[1] + CollisionBox[3]
					&& py > CollisionBox[1]) {
				MediaManager.getInstance().playSound(1, 0);

				selectedNum = 0;
				GlobalVar.setGlobalValue("selectNum", selectedNum);
				UIContainer container = CommonComponent
						.getUIPanel()
						.createFromFile("frmPlayerDetailUI", "ui_playerdetailui");
				CommonComponent.getUIPanel().pushUI(container);
			}

			for (int i = 0; i < position.length; i++) {
				Rectangle petSpot = new Rectangle(position[i][0] - 40,
						position[i][1] - 110, 80, 110);
				if (petSpot.containsPoint(px, py)) {
					for (int j = CommonData.player.formationSlots.length - 1; CommonData.player.formationSlots != null && j >= 0; j--) {
						if (CommonData.player.formationSlots[j] >= 0) {
							Pet pet = CommonData.player
									.getPet(CommonData.player.formationSlots[j]);
							if (pet.pixelX == position[i][0]
									&& pet.pixelY == position[i][1]) {
								MediaManager.getInstance().playSound(1, 0);

								selectedNum = CommonData.player.formationSlots[j];
								Log.d("update", selectedNum + "");

								/** 将固有id的伙伴号转化为前台显式id */
								int[] petIds = CommonData.player
										.getPetIDsOrderbyLevel();
								int sel = 0;
								for (int k = 0; k < petIds.length; k++) {
									if (selectedNum == petIds[k]) {
										sel = k;

									}
								}
								UIContainer container = CommonComponent
										.getUIPanel()
										.createFromFile(
												"frmPlayerDetailUI",
												"ui_playerdetailui");
								TabPanel tPanel = (TabPanel) container
										.findWidget("yeqian");
								tPanel.setSelection(sel + 1);
								Widget wgt = container
										.findWidget("jiaosexingxiang");

								CommonComponent.getUIPanel().pushUI(container);
							}
						}
					}
				}
			}
		}
		// Only the first icon rectangle containing the tap is considered; the loop breaks even
		// when that function is closed, so overlapping icons never fire twice.
		for (int i = 0; i < func_rect.length; i++) {
			if (func_rect[i].containsPoint(px, py)) {
				if(isHomeFunctionOpened(FUNC_IDS[i])){
					MediaManager.getInstance().playSound(1, 0);
					// The widget fires event 3 before the switch happens.
					homeWidgets[i].fireEvent(3, new EventParam(0, 0, null));
					
					// 特殊功能
					if(FUNC_IDS[i] == FUNCTION_ID_GUILD){
						// A guildId of 0 opens the guild list form instead of switching, and only
						// if that form is not already open; otherwise the guild function is
						// entered.
						if(CommonData.player.guildId == 0) {
							if(CommonComponent.getUIPanel().findUIContainer("frmGuildList") == null) {
								new FrmGuildList();
							}
						} else {
							GameFunction.switchToFunction(FUNCTION_ID_GUILD);
						}
					} else GameFunction.switchToFunction(FUNC_IDS[i]);
				}
				break;
			}
		}

		// Tests the bottom-left rectangle, scaled 81x76, for four version checks. Only one of them
		// does anything: it sends empty message 1 to the activity's handler.
		if (CommonData.isDownJoyVersion() || CommonData.isUCVersion()
				|| CommonData.isBaiduVersion() || CommonData.isCMCCVersion()) {
			int y = ResolutionHelper.sharedResolutionHelper()
					.toScaledPixel(150);

			Rectangle rectCloser = new Rectangle(
					0,
					World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
					ResolutionHelper.sharedResolutionHelper().toScaledPixel(81),
					ResolutionHelper.sharedResolutionHelper().toScaledPixel(76));
			if (rectCloser.containsPoint(px, py)) {
				if (CommonData.isCMCCVersion()) {
					LoongActivity.instance.cmccHandler.sendEmptyMessage(1);
				} else if (CommonData.isDownJoyVersion() || CommonData.isUCVersion()) {

				} else if (CommonData.isBaiduVersion()) {

				}
			}
		}

		// The same rectangle is tested here for every build.
		int y = ResolutionHelper.sharedResolutionHelper().toScaledPixel(150);
		Rectangle rectCloser = new Rectangle(
				0,
				World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(81),
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(76));
		if (rectCloser.containsPoint(px, py)) {
			return;
		}
	}

	public void onScroll(EventParam param) {
		super.onScroll(param);
		// Counts scroll events while no form is on top and the menu is enabled. It grows only
		// while the value is at most 1, so it stops at 2. Action-down sets it to 1 and action-up
		// sets it to 0, and no count is taken while a guide is active.
		if (scrololState <= 1
				&& CommonComponent.getUIPanel().enableMenuUI
				&& CommonComponent.getUIPanel().getTopUI() == null) {
			if (!GuideUI.hasGuide(false)) {
				scrololState++;
			}
		}
	}

	/**
	 * Only records press state here: the pressed icon for paint, state 7 on a touched player or
	 * pet, and the button press flags. onActionUp reverses all of it.
	 */
	public void onActionDown(EventParam param) {
		super.onActionDown(param);
		int px = param.eventX;
		int py = param.eventY;

		// 设定功能图标
		for (int i = 0; i < func_rect.length; i++) {
			// Closed icons never become pressed, so paint does not show a pressed image for an
			// icon it hides.
			if (isHomeFunctionOpened(FUNC_IDS[i]) && func_rect[i].containsPoint(px, py)) {
				func_press_id = (byte) i;
				break;
			}
		}
		int[] CollisionBox = CommonData.player.getCollisionBox();
		if (px < CollisionBox[0] + CollisionBox[2] / 2
				&& px > CollisionBox[0] - CollisionBox[2] / 2
				&& py < CollisionBox[1] + CollisionBox[3]
				&& py > CollisionBox[1]) {
			CommonData.player.setState((byte) 7);
		}
		for (int i = 0; i < position.length; i++) {
			Rectangle petSpot = new Rectangle(position[i][0] - 40,
					position[i][1] - 110, 80, 110);
			if (petSpot.containsPoint(px, py)) {
				for (int j = CommonData.player.formationSlots.length - 1; CommonData.player.formationSlots != null && j >= 0; j--) {
					if (CommonData.player.formationSlots[j] >= 0) {
						Pet pet = CommonData.player
								.getPet(CommonData.player.formationSlots[j]);
						if (pet.pixelX == position[i][0]
								&& pet.pixelY == position[i][1]) {
							pet.setState((byte) 7);
						}
					}
				}
			}
		}
		// Every touch-down restarts the scroll count at 1.
		scrololState = 1;
		int y = ResolutionHelper.sharedResolutionHelper().toScaledPixel(150);
		// The press rectangle, scaled 100x85, is larger than the 81x76 rectangle onClick acts on,
		// so the button can appear pressed without a click firing. The same three version checks
		// apply here, and CMCC is not among them.
		if (CommonData.isDownJoyVersion() || CommonData.isUCVersion()
				|| CommonData.isBaiduVersion()) {
			Rectangle rectCloser = new Rectangle(
					0,
					World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(100),
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(85));
			if (rectCloser.containsPoint(px, py)) {
				updown = true;
			}
		}

		// These press flags are set whatever the parity of show91Btn; paint only shows them while
		// it is odd.
		if (CommonData.is91Version()) {
			Rectangle rect91btn = new Rectangle(
					0,
					World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
					ResolutionHelper.sharedResolutionHelper().toScaledPixel(60),
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(60));
			if (rect91btn.containsPoint(px, py)) {
				updown = true;
			}

			if (new Rectangle(
					65,
					World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(89),
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(66)).containsPoint(px, py)) {
				show91BtnState[0] = true;
			} else if (new Rectangle(
					154,
					World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(98),
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(66)).containsPoint(px, py)) {
				show91BtnState[1] = true;
			} else if (new Rectangle(
					252,
					World.viewHeight - y - TALKMENU_BOTTON_MOVEY,
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(93),
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(66)).containsPoint(px, py)) {
				show91BtnState[2] = true;
			}
		}
	}

	/**
	 * One pressed flag for each extra button; indices 0, 1 and 2 correspond to x 65, 154 and 252.
	 */
	private boolean[] show91BtnState = new boolean[3];

	/**
	 * Clears all press state no matter where the finger is lifted. The player and every formation
	 * pet return to state 0, not just the one that was pressed.
	 */
	public void onActionUp(EventParam param) {
		super.onActionUp(param);
		int eventX = param.eventX;
		int eventY = param.eventY;

		scrololState = 0;
		func_press_id = -1;
		updown = false;
		CommonData.player.setState((byte) 0);
		for (int j = CommonData.player.formationSlots.length - 1; CommonData.player.formationSlots != null && j >= 0; j--) {
			if (CommonData.player.formationSlots[j] >= 0) {
				Pet pet = CommonData.player
						.getPet(CommonData.player.formationSlots[j]);
				pet.setState((byte) 0);
			}
		}

		if (CommonData.is91Version()) {
			for (int i = 0; i < 3; i++) {
				show91BtnState[i] = false;
			}
		}

	}

	public void cycle() {
		CommonData.player.doCycle();

		// Stops after four pets have been advanced, which matches the four spots in position.
		int cycle = 0;
		// The player is advanced every frame, but pets only while no form is on top.
		if (CommonComponent.getUIPanel().getTopUI() == null) {
			for (int i = 0; CommonData.player.formationSlots != null && i < CommonData.player.formationSlots.length; i++) {
				if (CommonData.player.formationSlots[i] >= 0) {
					Pet pet = CommonData.player
							.getPet(CommonData.player.formationSlots[i]);
					if (pet != null) {
						pet.doCycle();
						cycle++;
					}
				}
				if (cycle == 4) {
					break;
				}
			}
		}
		// vipui cycles every frame, even when the guide branch below returns early.
		CommonComponent.getUIPanel().vipui.cycle();

		if (GameFunction.getCurrentFunction() == this) {
			// While a guide is active, this sets canShowGuide and returns, skipping companion
			// dialogs and the money sync. As long as canShowGuide remains true afterwards, every
			// cycle clears newFinishTaskFlag, so the task form below opens only while canShowGuide
			// is false.
			if (GuideUI.hasGuide(false)) {
				GuideUI.canShowGuide = true;
				return;
			} else if (GuideUI.canShowGuide) {
				CommonData.newFinishTaskFlag = false;
			}
			if (CommonData.newFinishTaskFlag && !GuideUI.hasGuide(false)
					&& CommonComponent.getUIPanel().getTopUI() == null) {
				// Clearing the flag first means the task form is pushed only once for each time
				// the flag is set.
				CommonData.newFinishTaskFlag = false;

				UIContainer con = CommonComponent.getUIPanel().createFromFile(
						"frmTaskUI", "ui_task");
				CommonComponent.getUIPanel().pushUI(con);
			}
		}

		if (GameFunction.getCurrentFunction() == this
				&& CommonComponent.getUIPanel().getTopUI() == null) {
			// Shows at most one companion per cycle: the first entry that is not -1 is set to -1,
			// its dialog is pushed, and the loop breaks. The dialog then sits on top and blocks
			// this branch until it is closed. For example, [5, -1, 8] shows index 0, then index 2
			// after that dialog closes, and a later pass finding only -1 sets the array to null.
			// newCompPortId and newCompName are read at the same index, so they need at least as
			// many entries.
			if (newCompanion != null) {
				boolean bFinished = true;
				boolean bNewComp = false;
				/* 依次弹出新同伴信息 */
				for (int i = 0; i < newCompanion.length; i++) {
					if (newCompanion[i] == -1) {
						continue;
					}

					newCompanion[i] = -1;
					bNewComp = true;
					UIContainer con = CommonComponent.getUIPanel().createFromFile(
							"frmNewCompanion", "ui_newcompanion");
					con.setDarkBG(true);
					CommonComponent.getUIPanel().pushUI(con);
					{
						Widget wdg = con.findWidget("lblCongratulation");
						wdg.addStyleFlag(Widget.STYLE_HCENTER);
						wdg = con.findWidget("lblNewMsg");
						wdg.addStyleFlag(Widget.STYLE_ANCHOR_RIGHT);
						String strCompName = Utilities.getLocalizeString(R.string.StageFunction_CompName);
						wdg.setTitle(newCompName[i] + strCompName);
						try {
							// The portrait comes from the "half_" + id resource. On IOException
							// the dialog still shows, without a portrait.
							byte[] rawdata = ImageManager.portraitResource
									.getResourceData("half_" + newCompPortId[i]);

							Image half_newCompanionPortrait = Image
									.createImage(new ByteArrayInputStream(
											rawdata));
							wdg = con.findWidget("portrait");
							wdg.setbackgroudImage(half_newCompanionPortrait);
							wdg.addStyleFlag(Widget.STYLE_FLIPX);
							wdg.addStyleFlag(Widget.STYLE_ANCHOR_BOTTOM);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					bFinished = false;
					break;
				}

				if (bNewComp) {
					// Sound 17 plays only in a cycle that pushed a dialog.
					MediaManager.getInstance().playSound(17, 0);
				}

				if (bFinished) {
					newCompanion = null;
				}
			}
		}

		// 主界面金钱信息刷新的时候，判断有没有玩家详细信息界面打开，打开则同步
		if (CommonComponent.getUIPanel().findUIContainer("frmPlayerDetailUI") != null) {
			GlobalVar.setGlobalValue("player_money", "" + CommonData.player.money);
			GlobalVar.setGlobalValue("player_TianBi", "" + CommonData.player.currency);
		}
	}

	public void paint(Graphics g) {
		// The draw order below fixes the layering: background, back clouds, platform, icons, pets,
		// player, buttons, front clouds, then the clock.
		g.setClip(0, 0, World.viewWidth, World.viewHeight);

		// 画主页背景
		g.drawImage(homeImage, World.viewWidth >> 1, World.viewHeight >> 1, Graphics.HCENTER |  Graphics.VCENTER);
		cloudsBack.visit(g);
		// 画平台
		g.drawImage(homeplatImage, World.viewWidth >> 1, World.viewHeight,
				Graphics.HCENTER |   Graphics.BOTTOM);

		// 功能图标
		for (int i = 0; i < homeWidgets.length; i++) {
			// 如果是禁用了，不绘制
			if(!isHomeFunctionOpened(FUNC_IDS[i])) continue;
			
			// Icon i uses image 2i, or 2i+1 while pressed; for example, pressed icon 3 draws
			// func_images[7].
			int idx = i * 2;
			if (func_press_id == i) {
				idx++;
			}
			g.drawImage(func_images[idx], func_rect[i].x, func_rect[i].y);
		}
		// Counts the present pets, capped at 4, so the next loop can hand out spots from
		// petCount-1 down to 0.
		int petCount = 0;
		for (int i = 0; CommonData.player.formationSlots != null && i < CommonData.player.formationSlots.length; i++) {
			if (CommonData.player.formationSlots[i] >= 0) {
				Pet pet = CommonData.player
						.getPet(CommonData.player.formationSlots[i]);
				if (pet != null) {
					petCount++;
				}
			}
			if (petCount == 4) {
				break;
			}
		}
		// 绘制卡片
		for (int i = CommonData.player.formationSlots.length - 1; CommonData.player.formationSlots != null && i >= 0; i--) {
			if (CommonData.player.formationSlots[i] >= 0) {
				Pet pet = CommonData.player
						.getPet(CommonData.player.formationSlots[i]);
				if (pet != null) {
					petCount--;
					// Even spots lie left of centre and get direction 1, and odd spots lie to the
					// right and get 0.
					if (petCount % 2 == 0) {
						pet.setDir((byte) 1);
					} else {
						pet.setDir((byte) 0);
					}
					// Each visible pet takes the next lower slot of position, from petCount-1 down
					// to 0, so the pet found first (the highest formation slot) lands on the
					// highest index. With four pets, slots 3..0 of position take them in that
					// order.
					pet.pixelX = (short) position[petCount][0];
					pet.pixelY = (short) position[petCount][1];
					pet.draw(g);

				}
			}
			// Stopping at 0 means that when more than four pets are present, only the four in the
			// highest slots are drawn.
			if (petCount == 0) {
				break;
			}
		}

		CommonData.player.draw(g);
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		// The bottom-left button row is drawn only while home is the current function and one of
		// the version checks holds.
		if ((CommonData.isDownJoyVersion()
				|| CommonData.isUCVersion()
				|| CommonData.is91Version()
				|| CommonData.isBaiduVersion()
				|| CommonData.isCMCCVersion())
				&& GameFunction.getCurrentFunction() == GameFunction.getHome()) {
			int y = ResolutionHelper.sharedResolutionHelper().toScaledPixel(
					150);

			if (updown) {
				g.drawImage(sdkcenterdown, 0, World.viewHeight - y
						- TALKMENU_BOTTON_MOVEY);
			} else {
				g.drawImage(sdkcenterup, 0, World.viewHeight - y
						- TALKMENU_BOTTON_MOVEY);
			}

			// The three extra buttons share the row's top y; each uses its pressed image while its
			// show91BtnState flag is set.
			if (CommonData.is91Version() && show91Btn % 2 != 0) {
				// 绘制个人中心按钮
				if (show91BtnState[0]) {
					g.drawImage(img91CenterPress, 65, World.viewHeight - y
							- TALKMENU_BOTTON_MOVEY);
				} else {
					g.drawImage(img91Center, 65, World.viewHeight - y
							- TALKMENU_BOTTON_MOVEY);
				}

				// 绘制91论坛按钮
				if (show91BtnState[1]) {
					g.drawImage(img91BBSPress, 154, World.viewHeight - y
							- TALKMENU_BOTTON_MOVEY);
				} else {
					g.drawImage(img91BBS, 154, World.viewHeight - y
							- TALKMENU_BOTTON_MOVEY);
				}

				// 绘制用户中心
				if (show91BtnState[2]) {
					g.drawImage(img91UserPress, 252, World.viewHeight - y
							- TALKMENU_BOTTON_MOVEY);
				} else {
					g.drawImage(img91User, 252, World.viewHeight - y
							- TALKMENU_BOTTON_MOVEY);
				}
			}
		}

		cloudsFront.visit(g);

		// CommonData.serverTime is formatted as epoch milliseconds in the default time zone, for
		// example "14:05:09".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		java.sql.Date date = new java.sql.Date(CommonData.serverTime);
		String strtime = sdf.format(date);
		int X = 110;
		int Y = 75;
		// Both coordinates are scaled by imgScale.x: at a scale of 1.5, the clock is drawn at
		// (165, 112).
		if (imgScale.x != 1) {
			X = (int) (X * imgScale.x);
			Y = (int) (Y * imgScale.x);
		}
		if (GameFunction.getCurrentFunction() == this)
		Tool.draw3DString(g, strtime, X, Y, 0xFFFF00, 0);

	}

	/**
	 * The order matters: initImg must run before func_rect is built, because icon sizes come from
	 * the images, and position must exist before the first paint or touch.
	 */
	public void init() {
		 AdventureFunction.bolReset = true;
		GlobalVar.setGlobalValue("player_money", "" + CommonData.player.money);
		GlobalVar.setGlobalValue("player_TianBi", "" + CommonData.player.currency);

		// Pauses all media, then plays media 1.
		MediaManager.getInstance().pauseAllMediaNoResume();
		MediaManager.getInstance().playMedia(1);
		CommonComponent.getUIPanel().switchUIStatus(true, true, true, true);
		CommonComponent.getUIPanel().switchUIEnable(true, true, true, true);
		CommonComponent.getUIPanel().gridMenu.switchMode(0);
		Point ap;
		int width;
		int height;
		int x;
		int y;

		initImg();

		// Each icon is anchored bottom-centre at its percentage point. An 100x80 image at world
		// point (200, 300) gives the rectangle (150, 220, 100, 80). Widget ids run from
		// "HomeFunction_1" to "HomeFunction_4".
		func_rect = new Rectangle[FUNC_IDS.length];
		for (int i = 0; i < homeWidgets.length; i++) {
			ap = ResolutionHelper.convertToWorldCoordinate(
					FUNC_POSITION_PERCENT[i][0], FUNC_POSITION_PERCENT[i][1]);

			width = func_images[i * 2].getWidth();
			height = func_images[i * 2].getHeight();
			x = ap.x - (width >> 1);
			y = ap.y - height;

			func_rect[i] = new Rectangle(x, y, width, height);

			homeWidgets[i] = new FunctionWidget("HomeFunction_" + (i + 1),
					func_rect[i]);
		}

		/** 云朵初始化 */
		this.clouds = new JGSprite[6];
		this.cloudActs = new JGAction[6];
		cloudsFront = new JGNode();
		cloudsBack = new JGNode();
		cloudsFront.setPosition(240, 160);
		cloudsBack.setPosition(240, 160);
		for (int i = 0; i < 6; i++) {
			JGSpriteFrame frame = JGSpriteFrame.create("clouds_" + i);
			clouds[i] = JGSprite.create(frame);
			if (i <= 3) {
				cloudsBack.addChild(clouds[i]);
			} else {
				cloudsFront.addChild(clouds[i]);
			}
			resetCloudAction(i);
		}
		// Base offsets of 120 and 10 and the button shift of 8 are scaled by imgScale.x: at a
		// scale of 1.5 they become 180, 15 and 12.
		int offsetX = 120;
		int offsetY = 10;
		TALKMENU_BOTTON_MOVEY = 8;
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		if (imgScale.x != 1) {
			offsetX = (int) (offsetX * imgScale.x);
			offsetY = (int) (offsetY * imgScale.x);
			TALKMENU_BOTTON_MOVEY = (int) (TALKMENU_BOTTON_MOVEY * imgScale.x);
		}
		// home_y sits half the platform's height above the bottom, minus offsetY; the player
		// stands at the screen centre, 2*offsetY higher still.
		int home_y = World.viewHeight - homeplatImage.getHeight() / 2 - offsetY;
		CommonData.player.setDir((byte) 1);
		CommonData.player.pixelX = (short) (World.viewWidth / 2);
		CommonData.player.pixelY = (short) (home_y - offsetY * 2);
		CommonData.player.cartoonPlayer.setAnimateIndex(13);

		// With viewWidth 800 and offsetX 120, the spot x values are 280, 520, 160 and 640.
		position = new int[][] { { World.viewWidth / 2 - offsetX,
				home_y - offsetY },
				{ World.viewWidth / 2 + offsetX, home_y - offsetY },
				{ World.viewWidth / 2 - offsetX * 2, home_y },
				{ World.viewWidth / 2 + offsetX * 2, home_y } };

		// Shows the system message only with no guide active, a non-empty message and player level
		// 10 or higher. All UI stays disabled until one of the two buttons closes the form.
		if (!GuideUI.hasGuide(false) && !CommonData.player.systemMsg.equals("")
				&& CommonData.player != null
				&& CommonData.player.level >= 10) {
			CommonComponent.getUIPanel()
					.switchUIEnable(false, false, false, false);
			byte[] frmData = CommonComponent.getUIPanel().loadForm("frmPKInfo");
			final UIContainer con = CommonComponent.getUIPanel()
					.createFromFile(frmData, null, null);
			con.setTransparent(true);
			con.findWidget("lbltext").setTitle(CommonData.player.systemMsg);
			con.findWidget("lbltext").addStyleFlag(Widget.STYLE_ANCHOR_TOP);
			con.findWidget("imageTitle").setbackgroudImage("systemmsg");// 顶部图片的设置

			con.findWidget("btn1").setbackgroudImage("cha");
			con.findWidget("btn1").addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					switch (e.event) {
					// Event 3 re-enables the UI, closes the form and clears systemMsg, so the next
					// init does not show it again. The btnclose handler below does the same, while
					// 32768 and 32769 only swap the button image.
					case 3:
						CommonComponent.getUIPanel().switchUIEnable(true, true,
								true, true);
						con.close();
						CommonData.player.systemMsg = "";
						break;
					case 32768:
						con.findWidget("btn1").setbackgroudImage("cha_anxia");
						break;
					case 32769:
						con.findWidget("btn1").setbackgroudImage("cha");
						break;
					}
					return false;
				}
			});
			con.findWidget("btnclose").setbackgroudImage("queding");
			con.findWidget("btnclose").addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					switch (e.event) {
					case 3:
						CommonComponent.getUIPanel().switchUIEnable(true, true,
								true, true);
						con.close();
						CommonData.player.systemMsg = "";
						break;
					case 32768:
						con.findWidget("btnclose")
								.setbackgroudImage("queding_x");
						break;
					case 32769:
						con.findWidget("btnclose")
								.setbackgroudImage("queding");
						break;
					}
					return false;
				}
			});

			CommonComponent.getUIPanel().pushUI(con);

		}
		// The sign-in form opens at most once per HomeFunction instance, because signinPoped is
		// never cleared; all other forms are closed first.
		if (!GuideUI.hasGuide(false)) {
			if (CommonComponent.getUIPanel().gridMenu.getSigninupMenuItem()
					.checkOpen() && !signinPoped) {
				CommonComponent.getUIPanel().closeAllUI();
				CommonComponent.getUIPanel().gridMenu.getSigninupMenuItem()
						.openUI();
				signinPoped = true;
			}
		}

		// 查看是否需要弹出指定功能
		if (popFuncWhenOpen != -1) {
			GameFunctionItem gfi = GameFunction.getGameFunction(popFuncWhenOpen);
			if (gfi != null) {
				if (gfi.getFunctionType() != 0) {
						GameFunction
								.switchToFunction(gfi.getLinkFunction());
				} else if (gfi.getFrmName() != null
						&& gfi.getScriptName() != null
						&& !gfi.getFrmName().equals("")
						&& !gfi.getScriptName().equals("")) {
						UIContainer con;
						if(gfi.getFrmName().equals("frmFateBag")){		
							HuntFateBag huntFateBag = new HuntFateBag();
							con =huntFateBag.getFateBagCon();
						}else if(gfi.getFrmName().equals("frmRankingList")){
							
							FrmRankingList frmRankingList = new FrmRankingList();
							con = frmRankingList.getRankListCon();
						}else{
							con = CommonComponent
							.getUIPanel()
							.createFromFile(gfi.getFrmName(),
									gfi.getScriptName());
						}
						CommonComponent.getUIPanel().pushUI(con);
				}
			}
			/** 清空数据 */
			popFuncWhenOpen = -1;
		}

	}

	/**
	 * Loads every image the home screen draws. If the full-screen background fails with
	 * IOException, homeImage keeps its previous value, which is null after release.
	 */
	private void initImg() {
		try {
			homeImage = Image.createFullScreenImage(LoongActivity.instance,
					R.drawable.home);
		} catch (IOException e) {
			e.printStackTrace();
		}

		homeplatImage = ImageManager.getImage("home_plat");

		liaotianshang = ImageManager.getImage("laiotianshang");
		liaotianxia = ImageManager.getImage("liaotianxia");
		liaotianshangxia = ImageManager.getImage("liaotianshangxia");
		// When none of the version checks holds, both button images stay unset; paint only draws
		// them under the same checks.
		if (CommonData.isCMCCVersion()) {
			sdkcenterup = ImageManager.getImage("cmcc_btn_help");
			sdkcenterdown = ImageManager.getImage("cmcc_btn_help_p");
		} else if (CommonData.isUCVersion()) {
			sdkcenterup = ImageManager.getImage("uccenter_up");
			sdkcenterdown = ImageManager.getImage("uccenter_down");
		} else if (CommonData.isDownJoyVersion()) {
			sdkcenterup = ImageManager.getImage("downjoycenter_up");
			sdkcenterdown = ImageManager.getImage("downjoycenter_down");
		} else if (CommonData.is91Version()) {
			sdkcenterup = ImageManager.getImage("personalcenterfor91");
			sdkcenterdown = ImageManager.getImage("personalcenterfor91x");

			img91BBS = ImageManager.getImage("bbs91");
			img91BBSPress = ImageManager.getImage("bbs91press");
			img91Center = ImageManager.getImage("center91");
			img91CenterPress = ImageManager.getImage("center91press");
			img91User = ImageManager.getImage("user91");
			img91UserPress = ImageManager.getImage("user91press");
		} else if (CommonData.isBaiduVersion()) {
			sdkcenterup = ImageManager.getImage("baiducenter_up");
			sdkcenterdown = ImageManager.getImage("baiducenter_down");
		}

		Image img_fengshendian = ImageManager.getImage("fengshendian");
		Image fengshendian_p = ImageManager.getImage("fengshendian_p");
		Image img_pantaoyuan = ImageManager.getImage("pantaoyuan");
		Image pantaoyuan_p = ImageManager.getImage("pantaoyuan_p");
		Image img_xuanxiugong = ImageManager.getImage("xuanxiugong");
		Image xuanxiugong_p = ImageManager.getImage("xuanxiugong_p");
		Image img_guild = ImageManager.getImage("guild");
		Image guild_p = ImageManager.getImage("guild_p");

		// Must stay in FUNC_IDS order, as normal/pressed pairs: fengshendian, xuanxiugong,
		// pantaoyuan, guild.
		func_images = new Image[] { img_fengshendian, fengshendian_p,
				img_xuanxiugong, xuanxiugong_p, img_pantaoyuan, pantaoyuan_p,
				img_guild, guild_p };
	}

	private void resetCloudAction(final int i) {
		// Checking clouds for null lets a callback that fires after release do nothing.
		if (clouds != null) {
			// Returns the cloud to its start, hides it and starts a fresh action, so each cloud
			// loops forever through makeCloudAction's final callback.
			clouds[i].setPosition(cloudPosition[i * 2], cloudPosition[i * 2 + 1]);
			clouds[i].setVisible(false);
			cloudActs[i] = makeCloudAction(cloudDir[i], i);
			clouds[i].runAction(cloudActs[i]);
		}
	}

	private JGAction makeCloudAction(int dir, final int index) {
		JGAction ret;
		if (dir == 0) {
			// Sequence: a random delay between 5 and 15, show, an 800 px move over a random
			// duration between 10 and 15, hide, then a callback that restarts the same cloud. The
			// random values are drawn again on every loop.
			ret = new JGActionSequence(
					new JGActionDelay(Utilities.random(5, 15)),
					new JGActionShow(), new JGActionMoveBy(Utilities.random(10,
							15), new PointF(800, 0)), new JGActionHide(),
					new JGActionCallback(new IActionCallback() {
						public void anctionCallback(JGNode pSender) {
							resetCloudAction(index);
						}
					}));
		} else {
			ret = new JGActionSequence(
					new JGActionDelay(Utilities.random(5, 15)),
					new JGActionShow(), new JGActionMoveBy(Utilities.random(10,
							15), new PointF(-800, 0)), new JGActionHide(),
					new JGActionCallback(new IActionCallback() {
						public void anctionCallback(JGNode pSender) {
							resetCloudAction(index);
						}
					}));
		}
		return ret;
	}

	/**
	 * Only func_images and homeImage go back to ImageManager; the other images are just
	 * dereferenced. init must run again before the next paint.
	 */
	public void release() {
		clouds = null;
		cloudsFront = null;
		cloudsBack = null;
		ImageManager.releaseImage(func_images);
		ImageManager.releaseImage(this.homeImage);
		if (CommonData.isUCVersion() || CommonData.isDownJoyVersion()
				|| CommonData.is91Version() || CommonData.isBaiduVersion()) {
			// CMCC is not among these four checks, so its button images stay referenced.
			sdkcenterup = null;
			sdkcenterdown = null;
		}

		func_images = null;
		homeImage = null;
		homeplatImage = null;
		liaotianshang = null;
		liaotianxia = null;
		liaotianshangxia = null;
	}

	public FunctionWidget getHomeFunctionWidget(String widgetId) {
		// Returns null whenever home is not the current function, even if a widget with that id
		// exists.
		if(GameFunction.getCurrentFunction() == this) {
			for (FunctionWidget wgt : homeWidgets) {
				if (wgt.getId().equals(widgetId)) {
					return wgt;
				}
			}
		}
		return null;
	}

	/**
	 * 设置新加入伙伴信息用于招募完成时引导
	 * 
	 * @param newCompanion
	 *            - 同伴ID数组
	 */
	public void setNewCompanion(int[] newCompanion) {
		// The array is stored as given; cycle overwrites its entries with -1, so the caller's
		// array changes too. Set the portrait ids and names before the next cycle runs.
		this.newCompanion = newCompanion;
	}

	/**
	 * 设置新同伴的肖像ID用于招募完成时引导
	 * 
	 * @param newCompPortId
	 *            - 同伴肖像ID数组
	 */
	public void setNewCompPortId(int[] newCompPortId) {
		this.newCompPortId = newCompPortId;
	}

	/**
	 * 设置新同伴的名字
	 * 
	 * @param newCompName
	 *            - 同伴名称数组
	 */
	public void setNewCompName(String[] newCompName) {
		this.newCompName = newCompName;
	}

	public void setLoginResponse(UWAPSegment loginResponse) {
		this.loginResponse = loginResponse;
	}

	public void setPopFuncWhenOpen(int popFuncWhenOpen) {
		// Read by the next init() and reset to -1 there.
		this.popFuncWhenOpen = popFuncWhenOpen;
	}
}
