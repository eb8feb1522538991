/*
 * Builds the main-screen icon menus: a bottom row from function list 0 plus a trailing chat icon,
 * a top cluster from function list 1 plus fixed prize, sign-in, activity and activity-main items,
 * a right slot holding only the list-1 entry whose function id ends with "topmenu_elitestage", and
 * a task-button area. The constructor creates four child composites under one root, and init()
 * refills them. cycle() advances cooldowns and jump animations, re-flows the top icons and keeps
 * the main task button in step with the player's tasks. switchMode rebuilds the root's child list,
 * and paintWidget tiles a fill strip under the bottom row before drawing the children.
 */
package com.galvoria.newui;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.GameFunctionItem;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.ScrollButton;
import com.talritia.loong.ui.widget.TaskButton;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.NotifyCenter;
import com.galvoria.loong.common.data.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 组件: 主界面上下的图标菜单
public class GridMenuUI extends UIContainer {

	/**
	 * Bottom-row items in insertion order, with the chat item always added last;
	 * refreshItemsPosition relies on that by pinning the last index to x 0.
	 */
	private Vector<GridMenuItem> btns = new Vector<GridMenuItem>();
	/**
	 * Right-side items; initRightItem breaks after its first match, so this holds at most one
	 * entry per init.
	 */
	private Vector<GridMenuItem> btnRight = new Vector<GridMenuItem>();
	/**
	 * Recreated on every initTopMenu; cycle only refreshes its icons once it is non-null.
	 */
	ActivityMainItem actMain = null;
	/**
	 * These three items are created once per GridMenuUI and re-added on each initTopMenu after
	 * topmenuComp's children are cleared, so they keep their state across rebuilds.
	 */
	private GetPrizeMenuItem getPrizeMenuItem = new GetPrizeMenuItem(
			"idGetPrize");
	private SigninupMenuItem signinupMenuItem = new SigninupMenuItem(
			"idSigninup");
	private PlayerPrizeMenuItem playerPrizeMenuItem = new PlayerPrizeMenuItem();
	/**
	 * Insertion order here is layout order: refreshTopMenuPosition places the first entry
	 * rightmost.
	 */
	private List<GridMenuItem> topMenus = new ArrayList<GridMenuItem>();
	public final static int MENU_COOLDOWN = 1000;
	private static final int MENU_BOTTON_MOVEY = 8;

	// 顶部放进功能维护列表里面的VIP信息
	private static Map<Integer, Integer> funcWithVipInfo = new HashMap<Integer, Integer>();
	static {
		funcWithVipInfo.put(9, CommonData.VIP_ID_MONEYTREE);
	}

	private Composite topmenuComp;
	private Composite gridMenuComp;
	private Composite taskMenuComp;
	private Composite rightmenuComp;
	private Composite mainComposite;
	private Image img_loadinglogo;
	private Image menuLeft;
	private Image menuFill;

	public GridMenuUI() {
		setId("gridMenuUI");
		setStyle(STYLE_NONE);
		// The root starts with an empty bound; each child composite gets its own position in view
		// coordinates below.
		setBound(new Rectangle(0, 0, 0, 0));

		Composite comp = new Composite();
		comp.setStyle(STYLE_NONE);
		comp.release();
		comp.setBound(new Rectangle(0, 0, 0, 0));

		this.setContainer(comp);

		topmenuComp = new Composite();
		topmenuComp.setStyle(STYLE_NONE);
		topmenuComp.release();
		// The top composite starts at scaled x 270 and reaches the right edge of the view; its y
		// of 5 is not scaled.
		int x = ResolutionHelper.sharedResolutionHelper().toScaledPixel(270);
		int y = 5;
		int w = World.viewWidth - x;
		int h = ResolutionHelper.sharedResolutionHelper().toScaledPixel(120);
		topmenuComp.setScaled(true);
		topmenuComp.setBound(new Rectangle(x, y, w, h));
		comp.addChild(topmenuComp);

		gridMenuComp = new Composite();
		gridMenuComp.setStyle(STYLE_NONE);
		gridMenuComp.release();
		gridMenuComp.setBound(new Rectangle(140, 480, 660, 100));
		// The height of 100 stays, but y is replaced: with an image scale of 1.0 it becomes
		// viewHeight - 108, so the 100-high strip ends 8 pixels above the bottom of the view.
		gridMenuComp.getBound().y = World.viewHeight
				- (int) (108 * ResolutionHelper.sharedResolutionHelper()
						.getImageScale().x);
		comp.addChild(gridMenuComp);

		taskMenuComp = new Composite();
		taskMenuComp.setStyle(STYLE_NONE);
		taskMenuComp.setBound(new Rectangle(0, 100, 75, 160));
		taskMenuComp.release();
		comp.addChild(taskMenuComp);

		rightmenuComp = new Composite();
		rightmenuComp.setStyle(STYLE_NONE);
		rightmenuComp.release();
		rightmenuComp.setScaled(true);
		// Placed scaled 80 from the right edge and scaled 190 from the bottom, with a scaled 120
		// by 120 size.
		rightmenuComp.setBound(new Rectangle(World.viewWidth
				- ResolutionHelper.sharedResolutionHelper().toScaledPixel(80),
				World.viewHeight
						- ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(190), ResolutionHelper
						.sharedResolutionHelper().toScaledPixel(120),
				ResolutionHelper.sharedResolutionHelper()
						.toScaledPixel(120)));
		comp.addChild(rightmenuComp);

		// Kept so switchMode can clear and refill the root's children.
		mainComposite = comp;

		initImage();
	}

	public void init() {
		// Lists and composites are emptied first so that calling init again does not duplicate
		// items; initTopMenu and initRightItem also clear their own composites.
		btns.clear();
		btnRight.clear();
		gridMenuComp.removeAllChildren();
		topmenuComp.removeAllChildren();
		rightmenuComp.removeAllChildren();
		topMenus.clear();

		initItems();

		initTopMenu();
		initRightItem();
		refresh();

		// The scroll button is removed by id before a new one is added, so repeated init keeps
		// exactly one.
		taskMenuComp.removeChild(findWidget("scrollButton"));
		ScrollButton srBtn = new ScrollButton("scrollButton", "");
		srBtn.setBound(new Rectangle(0, 85, 75, 75));
		taskMenuComp.addChild(srBtn);
		taskMenuComp.computeSize();

		try {
			// A load failure is only printed, leaving the previous image or null.
			img_loadinglogo = Image.createImage(LoongActivity.instance,
					R.drawable.zairu1);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Mode 0 restores all four composites in drawing order; mode 1 keeps only the task area and
	 * hides the bottom and right menus, which also stops paintWidget's fill strip; any other value
	 * leaves the root with no children.
	 */
	public void switchMode(int mode) {
		mainComposite.getChildren().clear();
		if (mode == 0) {
			gridMenuComp.setVisible(true);
			rightmenuComp.setVisible(true);
			mainComposite.addChild(taskMenuComp);
			mainComposite.addChild(gridMenuComp);
			mainComposite.addChild(topmenuComp);
			mainComposite.addChild(rightmenuComp);
		} else if (mode == 1) {
			gridMenuComp.setVisible(false);
			rightmenuComp.setVisible(false);
			mainComposite.addChild(taskMenuComp);
		}
	}

	public void initTopMenu() {
		topmenuComp.getChildren().clear();
		List<GameFunctionItem> items = GameFunction.getGameFunctionItems(1);
		for (GameFunctionItem gfi : items) {
			// The item is built before the elitestage check, but the skipped entry is never added;
			// that entry belongs to the right menu in initRightItem.
			GridMenuItem gmi = new GridMenuItem(gfi.getFunctionId(),
					gfi.getIconName(), gfi.getIconPressedName());
			gmi.setFunctionId(gfi.getId());
			if (gfi.getFunctionId().endsWith("topmenu_elitestage")) {
				continue;
			}

			if (funcWithVipInfo.get(gfi.getId()) != null) {
				int vipId = funcWithVipInfo.get(gfi.getId());
				gmi.setLinkedVipInfo(vipId);
			}
			topmenuComp.addChild(gmi);
			topMenus.add(gmi);
			// Items for functions not yet opened are still added but flagged invisible, and
			// refreshTopMenuPosition only places items that report visible.
			if (!GameFunction.isFunctionOpened(gmi.getFunctionId())) {
				gmi.addStyleFlag(STYLE_INVISIBLE);
			}
			// Function type 0 opens a form with its script; any other type opens the linked
			// function instead, with empty form and script names.
			if (gfi.getFunctionType() == 0) {
				gmi.setOpenFunction(-1);
				gmi.setFormAndScript(gfi.getFrmName(), gfi.getScriptName());
			} else {
				gmi.setOpenFunction(gfi.getLinkFunction());
				gmi.setFormAndScript("", "");
			}
		}

		topmenuComp.addChild(getPrizeMenuItem);
		topMenus.add(getPrizeMenuItem);// 欢乐宝箱图标
		topmenuComp.addChild(signinupMenuItem);
		topMenus.add(signinupMenuItem);// 天天签到坐骑按钮
		
		topmenuComp.addChild(playerPrizeMenuItem);
		topMenus.add(playerPrizeMenuItem);
		
		// 活动按钮
		ActivityMenuItem ami = new ActivityMenuItem("activityMenuItem",
				"topmenu_activity", "topmenu_activity_p");
		topmenuComp.addChild(ami);
		topMenus.add(ami);

		// 进入活动主界面的按钮
		String actMainImg;
		String actMainImgPress;
		// The same choice of icons is repeated in cycle, so a later change of newServerActivity is
		// picked up without rebuilding.
		if (CommonData.newServerActivity == 1) {
			actMainImg = "activity_xinfu";
			actMainImgPress = "activity_xinfu_p";
		} else {
			actMainImg = "activity_jingcai";
			actMainImgPress = "activity_jingcai_p";
		}
		actMain = new ActivityMainItem("activityMainItem", actMainImg,
				actMainImgPress);
		topmenuComp.addChild(actMain);
		topMenus.add(actMain);

		refresh();
	}

	/**
	 * Lays visible icons out right to left from 5 pixels inside the right edge and wraps when the
	 * current icon's width no longer fits. For example, with a width of 400 and icons 80 wide,
	 * they are placed at x 315, 235, 155 and 75; then 75 - 80 < 0, so x resets to 395 and the next
	 * row starts at height + 5.
	 */
	private void refreshTopMenuPosition() {
		int menux = topmenuComp.getWidth() - 5;
		int menuy = 0;
		// 从右向左排列顶部图标，放不下时换行
		for (GridMenuItem gmi : topMenus) {
			if (gmi.isVisable()) {
				gmi.setBound(new Rectangle(menux - gmi.getWidth(), menuy, gmi
						.getWidth(), gmi.getHeight()));
				menux -= gmi.getWidth();
				if (menux - gmi.getWidth() < 0) {
					menux = topmenuComp.getWidth() - 5;
					menuy = menuy + gmi.getHeight() + 5;
				}
			}
		}
		topmenuComp.computeSize();
	}

	public static void addRollButton(Widget w) {
	}

	@Override
	public void computeSize() {
		super.computeSize();
	}

	@Override
	protected void initImage() {

		try {
			menuLeft = Image.createImage(LoongActivity.instance,
					R.drawable.menuleft);
			menuFill = Image.createImage(LoongActivity.instance,
					R.drawable.menufill);
		} catch (IOException e) {

		}
	}

	@Override
	public void release() {
	}

	@Override
	public void refresh() {
		refreshItemsPosition();
	}

	/**
	 * Only the second loop takes effect: the composite is placed at x 0 across the full view
	 * width, then visible items are packed leftward from that width. With a width of 800 and two
	 * visible items 75 wide before the chat item, they land at 725 and 650 while the chat item
	 * sits at 0; invisible items take no space.
	 */
	private void refreshItemsPosition() {

		// 图标项反向排列
		int x = gridMenuComp.getX() + gridMenuComp.getWidth();
		for (int i = 0; i < btns.size(); i++) {
			Button btn = btns.elementAt(i);
			// 判断显示 开关
			if (btn.isVisable()) {
				x -= btn.getWidth();
			}
		}
		x = 0;// 移动至最左侧

		gridMenuComp.getBound().x = x;
		gridMenuComp.getBound().width = World.viewWidth - x;
		gridMenuComp.computeSize();

		x = gridMenuComp.getBound().width;
		for (int i = 0; i < btns.size(); i++) {
			GridMenuItem btn = btns.elementAt(i);
			// 判断显示 开关
			if (btn.isVisable()) {
				// The last entry is the chat icon, pinned to the left edge; its size is not
				// recomputed here.
				if (i == btns.size() - 1) {
					x = 0;
					btn.getBound().x = x;
					continue;
				}
				x -= btn.getWidth();
				btn.getBound().x = x;
				btn.computeSize();
			}
		}
	}

	/**
	 * Takes only the first list-1 entry whose function id ends with "topmenu_elitestage", always
	 * linking it to another function regardless of its function type.
	 */
	private void initRightItem() {
		rightmenuComp.getChildren().clear();
		List<GameFunctionItem> items = GameFunction.getGameFunctionItems(1);
		for (GameFunctionItem gfi : items) {
			GridMenuItem gmi = new GridMenuItem(gfi.getFunctionId(),
					gfi.getIconName(), gfi.getIconPressedName());
			gmi.setFunctionId(gfi.getId());
			if (!gfi.getFunctionId().endsWith("topmenu_elitestage")) {
				continue;
			}
			if (funcWithVipInfo.get(gfi.getId()) != null) {
				int vipId = funcWithVipInfo.get(gfi.getId());
				gmi.setLinkedVipInfo(vipId);
			}
			gmi.setScaled(true);
			gmi.setBound(new Rectangle(World.viewWidth
					- ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(100),
					World.viewHeight
							- ResolutionHelper.sharedResolutionHelper()
									.toScaledPixel(190),
					ResolutionHelper.sharedResolutionHelper()
							.toScaledPixel(120),
					ResolutionHelper
							.sharedResolutionHelper()
							.toScaledPixel(120)));
			gmi.setSize(ResolutionHelper.sharedResolutionHelper()
					.toScaledPixel(120), ResolutionHelper
					.sharedResolutionHelper().toScaledPixel(120));
			gmi.computeSize();
			rightmenuComp.addChild(gmi);
			btnRight.add(gmi);
			if (!GameFunction.isFunctionOpened(gmi.getFunctionId())) {
				gmi.addStyleFlag(STYLE_INVISIBLE);
			}
			gmi.setOpenFunction(gfi.getLinkFunction());
			gmi.setFormAndScript("", "");
			break;
		}
	}

	private void initItems() {

		List<GameFunctionItem> items = GameFunction.getGameFunctionItems(0);

		// x is never decremented in this loop, so every item first shares the right-edge position;
		// refreshItemsPosition spreads them out afterwards.
		int x = gridMenuComp.getWidth();
		for (GameFunctionItem item : items) {
			GridMenuItem gmi = new GridMenuItem(item.getFunctionId(),
					item.getIconName(), item.getIconPressedName());
			gmi.setFunctionId(item.getId());

			if (!GameFunction.isFunctionOpened(gmi.getFunctionId())) {
				gmi.addStyleFlag(STYLE_INVISIBLE);
			}
			// Size comes from the background image, falling back to 75 by 75 when the item has
			// none.
			int width = 75;
			if (gmi.getBackgroudImage() == null) {
				width = 75;
			} else {
				width = gmi.getBackgroudImage().getWidth();
			}
			int height = 75;
			if (gmi.getBackgroudImage() == null) {
				height = 75;
			} else {
				height = gmi.getBackgroudImage().getHeight();
			}

			gmi.setScaled(true);
			// Bottom-aligned 2 unscaled pixels above the composite's bottom edge.
			gmi.setBound(new Rectangle(x - width, gridMenuComp.getHeight()
					- height - 2, width, height));
			gmi.setSize(width, height);
			if (item.getFunctionType() == 0) {
				gmi.setOpenFunction(-1);
				gmi.setFormAndScript(item.getFrmName(), item.getScriptName());
			} else {
				gmi.setOpenFunction(item.getLinkFunction());
				gmi.setFormAndScript("", "");
			}
			gridMenuComp.addChild(gmi);
			btns.add(gmi);

		}

		// 聊天图标
		GridMenuItem gmitalk = new GridMenuItem("gridmenuitem_chat",
				"icon_talk", "icon_talkpressed");

		// The chat icon is appended after the function items so it is always the last entry in
		// btns; its bottom gap uses a scaled 2 rather than a fixed 2.
		int width = 75;
		if (gmitalk.getBackgroudImage() == null) {
			width = 75;
		} else {
			width = gmitalk.getBackgroudImage().getWidth();
		}
		int talkHeight = 75;
		if (gmitalk.getBackgroudImage() == null) {
			talkHeight = 75;
		} else {
			talkHeight = gmitalk.getBackgroudImage().getHeight();
		}

		gmitalk.setScaled(true);
		gmitalk.setBound(new Rectangle(
				x - width,
				gridMenuComp.getHeight()
						- talkHeight
						- ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(2), width, talkHeight));
		gmitalk.setSize(width, talkHeight);
		gmitalk.setOpenFunction(-1);
		gmitalk.setFormAndScript("frmChat", "ui_chat");
		gridMenuComp.addChild(gmitalk);
		btns.add(gmitalk);
	}

	/**
	 * Only the bottom row is searched, by widget id, and only the first match is opened; an
	 * unknown id does nothing.
	 */
	public void openUI(String uiId) {

		// 查找指定ID的菜单按钮并打开其界面
		for (GridMenuItem item : btns) {
			if (item.getId().equals(uiId)) {
				item.openUI();
				break;
			}
		}
	}

	public void cycle() {

		for (GridMenuItem item : btns) {
			// World.lastRunTime is truncated to int for every item's cooldown; bottom items
			// animate with jump(0), while top and right items use jump(1).
			item.incPressCooldown((int) World.lastRunTime);
			item.jump(0);
		}
		// Re-run on every cycle so that icons whose visibility changed re-flow without calling
		// init again.
		refreshTopMenuPosition();
		for (GridMenuItem item : topMenus) {
			item.incPressCooldown((int) World.lastRunTime);
			item.jump(1);
		}
		for (GridMenuItem item : btnRight) {
			item.incPressCooldown((int) World.lastRunTime);
			item.jump(1);
		}

		// 如果当前有任务，那么显示主任务的左侧图标
		TaskButton mtb = (TaskButton) this.findWidget("button_mtask");
		if (mtb != null) {
			if (mtb.getTask() != null) {
				if (mtb.isActived()) {
					mtb.jump(0);
				}
			}
		}
		if (CommonData.player != null && CommonData.player.tasks.size() > 0) {
			// The first type-0 task is preferred, falling back to the first type-1 task; both may
			// be null, and null is then passed to setTask.
			Task mTask = CommonData.player.getFirstTaskByType(0);
			Task lTask = CommonData.player.getFirstTaskByType(1);
			if (mTask == null)
				mTask = lTask;

			boolean needResize = false;
			// The task button is created lazily on the first cycle in which the player has tasks;
			// a new-task notification is sent only at creation and only when the chosen task's
			// state is 3.
			if (mtb == null) {
				mtb = new TaskButton("button_mtask", "", STYLE_NONE);
				mtb.setBound(new Rectangle(0, 0, 75, 75));
				taskMenuComp.addChild(mtb);
				needResize = true;

				if (mTask != null && mTask.taskState == 3) {
					NotifyCenter.notifyNewTask(mTask);
				}
			}

			if (needResize) {
				taskMenuComp.computeSize();
			}

			mtb.setTask(mTask);
		} else {
			if (mtb != null) {
				// With no player or no tasks, an existing button is kept and only has its task
				// cleared.
				mtb.setTask(null);
			}
		}
		// 活动按钮所使用的两个图标
		if (actMain != null) {

			String actMainImg = "activity_jingcai";
			String actMainImgPress = "activity_jingcai_p";
			if (CommonData.newServerActivity == 1) {
				actMainImg = "activity_xinfu";
				actMainImgPress = "activity_xinfu_p";
			}

			actMain.setIcon(actMainImg, actMainImgPress);
		}
	}

	@Override
	public int getX() {

		// These getters read the bound directly rather than any size computed from the children.
		return getBound().x;
	}

	@Override
	public int getY() {

		return getBound().y;
	}

	@Override
	public int getWidth() {

		return getBound().width;
	}

	@Override
	public int getHeight() {

		return getBound().height;
	}

	@Override
	public void paintWidget(Graphics g) {
		// The clip covers the whole view because the strip is drawn outside the menu's own empty
		// bound.
		g.setClip(0, 0, World.viewWidth, World.viewHeight);

		// 下部延展横条：循环平铺绘制在菜单栏下方
		if (gridMenuComp.isVisable()) { // 游戏主界面按钮不显示的情况下不画灰色条
			int x = 0;
			int y = gridMenuComp.getY() + gridMenuComp.getHeight();
			// Tiles from x 0 until the view width is covered: a 64-wide fill on an 800-wide view
			// draws 13 tiles (i = 0 to 12, since 13 * 64 = 832). It is drawn before
			// super.paintWidget, so the icons are painted over it.
			for (int i = 0; menuFill.getWidth() * i < World.viewWidth; i++) {
				g.drawImage(menuFill, x + menuFill.getWidth() * i, y,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		super.paintWidget(g);
	}

	/**
	 * Searches the bottom, then the top, then the right composite, returning the first
	 * GridMenuItem with the given function id; children of other types are skipped, and null is
	 * returned when nothing matches.
	 */
	public GridMenuItem findMenuItemByFuncId(int funcId) {
		for (Widget gridWidget : gridMenuComp.getChildren()) {
			if (!(gridWidget instanceof GridMenuItem)) {
				continue;
			}

			if (((GridMenuItem) gridWidget).getFunctionId() == funcId) {
				return (GridMenuItem) gridWidget;
			}

		}

		for (Widget topWidget : topmenuComp.getChildren()) {
			if (!(topWidget instanceof GridMenuItem)) {
				continue;
			}

			if (((GridMenuItem) topWidget).getFunctionId() == funcId) {
				return (GridMenuItem) topWidget;
			}

		}

		for (Widget rightWidget : rightmenuComp.getChildren()) {
			if (!(rightWidget instanceof GridMenuItem)) {
				continue;
			}

			if (((GridMenuItem) rightWidget).getFunctionId() == funcId) {
				return (GridMenuItem) rightWidget;
			}

		}

		return null;
	}

	public SigninupMenuItem getSigninupMenuItem() {
		return signinupMenuItem;
	}
	
	public PlayerPrizeMenuItem getPlayerPrizeMenuItem(){
		return playerPrizeMenuItem;
	}

	public GetPrizeMenuItem getGetPrizeMenuItem() {
		return getPrizeMenuItem;
	}

}
