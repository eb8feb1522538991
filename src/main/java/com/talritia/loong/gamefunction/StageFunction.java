/*
 * Drives the stage-map screen. It shows one stage page at a time with its instance icons, dotted
 * connecting paths, progress tiles, drifting clouds and a pulsing highlight, and lets the player
 * swipe or tap arrows to slide to a neighbouring open page. init loads images and picks the
 * starting page, refresh resolves the previous and next pages, cycle advances the slide and pops
 * queued unlock or reward panels one per pass, and paint with drawStage renders the pages shifted
 * by distanceX. Tapping an instance stores it in passItems and passId and sends a request; the
 * reply handled by processOpenInstanceUIResponse or processOpenEliteInstUIResponse fills tip,
 * levels and enemies before the info panel is built, and that panel's buttons start battles on a
 * worker thread. release frees what init created, so it must run only after init.
 */
package com.talritia.loong.gamefunction;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionHide;
import com.talritia.loong.graphics.action.instant.JGActionShow;
import com.talritia.loong.graphics.action.interval.JGActionDelay;
import com.talritia.loong.graphics.action.interval.JGActionMoveBy;
import com.talritia.loong.graphics.action.interval.JGActionRepeatForever;
import com.talritia.loong.graphics.action.interval.JGActionRotateBy;
import com.talritia.loong.graphics.action.interval.JGActionScaleTo;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.action.interval.JGActionSpawn;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.manager.JGNodeManager;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.ShowObjectDialog;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.GridContentProvider;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Label;
import com.talritia.loong.ui.widget.TextField;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.Battle;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.PlayerStageInfo;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.Stage;
import com.galvoria.loong.StageItems;
import com.galvoria.loong.StageProgress;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.NotifyCenter;
import com.galvoria.loong.common.TalkingDataHelper;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;
import com.galvoria.newui.GuideUI;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

public class StageFunction extends GameFunction {

	/**
	 * Static lookup shared with other code: init maps stuffItem through mapGameItem to an integer
	 * key, then reads the owned count from mapContCurr and the needed count from mapContNeed under
	 * that same key.
	 */
	public static Map<GameItem, Integer> mapGameItem = new HashMap<GameItem, Integer>();
	public static Map<Integer, Integer> mapContCurr = new HashMap<Integer, Integer>();
	public static Map<Integer, Integer> mapContNeed = new HashMap<Integer, Integer>();

	/**
	 * Reward icon per slot; index i of stageClearBonus selects icon i here, so a positive bonus
	 * entry has to sit at an index from 0 to 3.
	 */
	private final static int[] stageClear_bonusicon = { R.drawable.task_bonus_exp, R.drawable.task_bonus_money,
			R.drawable.credit, R.drawable.exp2 };

	/**
	 * mouseDown and downPoint are set by onActionDown and cleared by onActionUp; paint reads them
	 * to draw the pressed variant of the exit button and the two arrows.
	 */
	private boolean mouseDown = false;
	private Point downPoint = null;
	private Rectangle exitRect = null;

	private Image closestage;
	/**
	 * The page on screen and its neighbours; refresh sets prestage and nextstage, nulling
	 * nextstage when the following page is not open, and paint draws a neighbour only while
	 * distanceX is nonzero.
	 */
	private Stage prestage;
	private Stage nowstage;
	private Stage nextstage;
	private Image passstage;
	private Image piccha;
	private Image picchaxiao;
	private Image picchadichen;
	private Image progress;
	private Image progressPassed;
	private Image flagPassed;
	private Image levelup_arrow;

	private GameItem blueprintItem;
	private GameItem stuffItem;

	private Image flagPass;
	private Image flag;
	private Image arrow;
	private Image arrow_hui;
	private Image arrowRight;
	private Image arrowRight_pressed;
	private Image arrowLeft;
	private Image arrowLeft_pressed;
	private Image arrowRight_disable;
	private Image arrowLeft_disable;
	private Image beibaogekong;
	/**
	 * Tap areas of the left and right page arrows, laid out by init; onClick and onActionUp test
	 * them only when the matching canScroll flag is set and no slide is running.
	 */
	private Rectangle leftRect;
	private Rectangle rightRect;
	Image leftBtm;
	Image rightBtm;

	private JGSprite clouds[];
	private JGNode cloudsFront;
	private JGNode cloudsBack;
	private JGAction cloudActs[];
	/**
	 * Start offsets of the six clouds as x,y pairs relative to the cloud nodes; cloud i uses
	 * entries 2i and 2i+1, so cloud 2 starts at (-400, -20).
	 */
	private final int cloudPosition[] = { 400, -110, 400, -60, -400, -20, 400, 20, -400, 130, 400, 130 };
	/**
	 * Drift direction per cloud: 0 moves +800 in x and 1 moves -800, so each cloud crosses to the
	 * opposite side; cloud 2 goes from x -400 to x 400.
	 */
	private final int cloudDir[] = { 1, 1, 0, 1, 0, 1 };

	/**
	 * Rotating, pulsing highlight drawn over the guided or task instance; isFirstActived keeps
	 * runFirstAction from starting the repeat-forever action a second time.
	 */
	private JGSprite firstActiveEffect;
	private JGAction firstActiveAction;
	private boolean isFirstActived;

	/**
	 * Chosen by setupStageInfo; nowstageid is an index into its allstages list, not a stage id,
	 * and refresh reads it as such.
	 */
	private PlayerStageInfo stageInfo;
	private int nowstageid;

	/**
	 * SCROLLSPEED, distanceX and startScroll drive the page slide in cycle; distanceX is the
	 * horizontal offset in pixels, positive while sliding toward the next page and negative toward
	 * the previous one.
	 */
	private int SCROLLSPEED;
	private int distanceX;
	private boolean startScroll;
	/**
	 * When true, release clears the blueprint and stuff items and their global variables; when
	 * false, release keeps them once and sets the flag back to true.
	 */
	private boolean bol_re;

	/**
	 * -1 means no task instance is pointed out; otherwise a global instance id, split by
	 * PlayerStageInfo.getStageId and getInstanceId, that picks the page and the icon that gets the
	 * highlight and tip.
	 */
	private int openStage = -1;
	private int openId = -1;
	/**
	 * Global instance id read from STAGE_STUFF_GUIDE by init; a positive value marks the guided
	 * instance and wins over openStage in drawStage.
	 */
	private int guideStage = -1;
	private boolean canScrollpre;
	private boolean canScrollnext;
	private int type;

	/**
	 * Queues drained by cycle one entry per pass while no UI is on top; an entry set to -1 has
	 * been shown, and the array goes null on the pass that finds none left. hasNotify reports
	 * whether any of these queues or stageClearBonus is pending.
	 */
	private int[] newFunction = null;
	private int[] newCompanion = null;
	/**
	 * Parallel to newCompanion: entry i gives the portrait id and display name shown for
	 * newCompanion[i].
	 */
	private int[] newCompPortId = null;
	private String[] newCompName = null;

	private int[] stageClearBonus = null;

	/**
	 * Latch for showStageClearAnimation so the current stage is reported only once after its last
	 * instance turns passed; the normal fight thread seeds it with the state before the battle.
	 */
	private boolean stageLastClear = false;

	/**
	 * Panel built by openStageUI; ispass is 1 for the passed-instance panel, and cycle updates
	 * that panel's cost label only then.
	 */
	UIContainer stageContainer = null;

	int ispass = 0;

	protected Composite parent;
	/**
	 * _x and _y cache the absolute position worked out by getX and getY; -1 means not yet
	 * computed.
	 */
	public int _x = -1;
	public int _y = -1;
	protected Rectangle bound = new Rectangle(0, 0, 1, 1);
	private boolean passedInstance;

	/**
	 * Fixed size reported by getWidth and getHeight; drawStage uses getHeight to lift the
	 * locked-instance image by half of it.
	 */
	private int width = 75;

	private int height = 75;

	private int bkY;
	/**
	 * Static copy of the guide id from init, so the stuff-item dialog can write it back to
	 * STAGE_STUFF_GUIDE when it reopens the stage screen.
	 */
	private static int stage = 0;

	private int TEXT_ICON_MOVE_POSY = 15;
	/**
	 * Tap areas for the blueprint icon (prop0) and the stuff icon (prop1) at the lower right; init
	 * lays them out and paint draws the icons there.
	 */
	private Rectangle prop0 = null;
	private Rectangle prop1 = null;
	/**
	 * Owned and needed stuff counts shown as a counter; paint refreshes minCont from the player's
	 * inventory every frame, overriding the value init read.
	 */
	private int minCont = 0;
	private int maxCont = 0;
	/**
	 * True initially and after each onActionUp; onScroll ignores the first event while it is set
	 * and clears it.
	 */
	private boolean bolSkipUP = true;

	/**
	 * Filled from the server reply before an instance panel is built; openStageUI and
	 * openEliteStageUI only read them, so a reply must be processed first.
	 */
	private short levelMin;
	private short levelMax;
	private String tip = "";
	private Vector<String> enemys;

	Vector<Bonus> getBonus = new Vector<Bonus>();
	public boolean uiResponse = false;

	public StageFunction(int type, int functionId) {
		super(functionId);
		this.type = type;
	}

	public StageFunction(int functionId) {
		this(0, functionId);
	}

	/**
	 * Static page index stored when an elite battle starts, so the next init with type 1 reopens
	 * that page unless a blueprint item is set.
	 */
	private static int ye1 = -1;

	/**
	 * Type 0 uses the player's stageInfo and any other type the eliteStageInfo; every later lookup
	 * through stageInfo depends on this choice.
	 */
	private void setupStageInfo() {
		if (type == 0) {
			stageInfo = CommonData.player.stageInfo;
		} else {
			stageInfo = CommonData.player.eliteStageInfo;
		}
	}

	/**
	 * Pauses all media and starts track 4, selects the stage data, picks the starting page, loads
	 * images, builds clouds and highlight, lays out tap areas, and finally resolves neighbours
	 * with refresh.
	 */
	public void init() {
		MediaManager.getInstance().pauseAllMediaNoResume();
		MediaManager.getInstance().playMedia(4);

		setupStageInfo();
		CommonComponent.getUIPanel().switchUIStatus(false, true, false, false);
		CommonComponent.getUIPanel().switchUIEnable(false, true, false, false);
		CommonComponent.getUIPanel().gridMenu.switchMode(1);

		this.tipArrowAdd = 0;

		// The guide id applies only to the normal map; otherwise openStage is used, otherwise the
		// player's current stage. Each id goes through getStageId and then getStageIndex to become
		// a list index.
		stage = guideStage = GlobalVar.getGlobalInt("STAGE_STUFF_GUIDE");

		if (guideStage > 0 && type == 0) {
			nowstageid = PlayerStageInfo.getStageId(guideStage);
			nowstageid = stageInfo.getStageIndex(nowstageid);
		} else if (openStage != -1) {
			nowstageid = PlayerStageInfo.getStageId(openStage);
			nowstageid = stageInfo.getStageIndex(nowstageid);
			// For the elite map, a page remembered in ye1 from the last elite battle replaces the
			// computed page unless a blueprint item is held.
			if (this.type == 1 && ye1 != -1 && blueprintItem == null) {
				nowstageid = ye1;
			}
		} else {
			nowstageid = stageInfo.getCurrentStageIndex();
			if (this.type == 1 && ye1 != -1 && blueprintItem == null) {
				nowstageid = ye1;
			}
		}

		closestage = ImageManager.getImage("closestage");
		passstage = ImageManager.getImage("tongguan");
		piccha = ImageManager.getImage("tianjie");
		picchaxiao = ImageManager.getImage("tianjieanxia");
		picchadichen = ImageManager.getImage("chadichen");
		progressPassed = ImageManager.getImage("progress_fin");
		progress = ImageManager.getImage("progress_gray");
		flagPassed = ImageManager.getImage("flagpassed");
		flagPass = ImageManager.getImage("flagpass");
		flag = ImageManager.getImage("flag");
		arrow = ImageManager.getImage("arrow_stage");
		// Gray copies are derived by image name, and release frees them by their own names along
		// with the originals.
		arrow_hui = ImageManager.getGrayImage(arrow.getName());
		arrowRight = ImageManager.getImage("arrow");
		arrowRight_pressed = ImageManager.getImage("arrow_pressed");
		arrowLeft = ImageManager.getTransImage("arrow", 2);
		arrowLeft_pressed = ImageManager.getTransImage("arrow_pressed", 2);
		arrowLeft_disable = ImageManager.getGrayImage(arrowLeft.getName());
		arrowRight_disable = ImageManager.getGrayImage(arrowRight.getName());
		beibaogekong = ImageManager.getImage("beibaogekong");
		levelup_arrow = ImageManager.getImage("levelup_arrow");
		// The shift binds after the subtraction, so y is (viewHeight - arrowHeight) / 2; with a
		// 480-pixel view and an 80-pixel arrow the arrows sit at y 200. The right arrow reuses the
		// left arrow's width to sit flush with the right edge.
		leftRect = new Rectangle(0, World.viewHeight - arrowLeft.getHeight() >> 1, arrowLeft.getWidth(),
				arrowLeft.getHeight());
		rightRect = new Rectangle(World.viewWidth - arrowLeft.getWidth(),
				World.viewHeight - arrowLeft.getHeight() >> 1, arrowLeft.getWidth(), arrowLeft.getHeight());

		// Clouds 0 to 3 go in the back node and 4 and 5 in the front node; paint visits back
		// before front, so the last two cover the first four. Both nodes sit at (240, 160), the
		// origin of the cloudPosition offsets.
		clouds = new JGSprite[6];
		cloudActs = new JGAction[6];
		cloudsFront = new JGNode();
		cloudsBack = new JGNode();
		cloudsFront.setPosition(240f, 160f);
		cloudsBack.setPosition(240f, 160f);
		for (int i = 0; i < 6; i++) {
			clouds[i] = JGSprite.create(JGSpriteFrame.create("clouds_" + i));
			if (i <= 3) {
				cloudsBack.addChild(clouds[i]);
			} else {
				cloudsFront.addChild(clouds[i]);
			}
			resetCloudAction(i);
		}

		// The highlight runs at once only when a guide or task id is present; drawStage otherwise
		// starts or stops it while painting.
		firstActiveEffect = JGSprite.create(JGSpriteFrame.create("newfunc_light"));
		initFirstAction();
		if (guideStage > 0 || openStage > 0) {
			runFirstAction();
		}

		// Exit tap area in the top-right corner, sized to the exit button's backing image.
		exitRect = new Rectangle(World.viewWidth - picchadichen.getWidth(), 0, picchadichen.getWidth(),
				picchadichen.getHeight());
		bol_re = true;

		// Items handed over through global variables; init reads their counts from the static
		// maps, and the lookup assumes stuffItem was registered in mapGameItem and both count
		// maps.
		blueprintItem = (GameItem) GlobalVar.getGlobalObject("StageFunction_GameItem_blueprint");
		stuffItem = (GameItem) GlobalVar.getGlobalObject("StageFunction_GameItem_Stuff");
		if (stuffItem != null) {
			if (GlobalVar.getGlobalInt("StageFunction_Show_levelup_arrow") == 0) {
				bolShowLevelup_arrow = false;
			} else {
				bolShowLevelup_arrow = true;
			}
			minCont = mapContCurr.get(mapGameItem.get(stuffItem));
			maxCont = mapContNeed.get(mapGameItem.get(stuffItem));
		}
		// With no scaling and an 800x480 view, prop0 is (730, 400, 70, 70) and prop1 sits 80
		// pixels higher at (730, 320); both keep a 10-pixel margin above the bottom.
		int excursionY = ResolutionHelper.sharedResolutionHelper().toScaledPixel(10);
		prop0 = new Rectangle(World.viewWidth - ResolutionHelper.sharedResolutionHelper().toScaledPixel(70),
				World.viewHeight - ResolutionHelper.sharedResolutionHelper().toScaledPixel(70) - excursionY,
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(70),
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(70));
		prop1 = new Rectangle(World.viewWidth - ResolutionHelper.sharedResolutionHelper().toScaledPixel(70),
				World.viewHeight - ResolutionHelper.sharedResolutionHelper().toScaledPixel(150) - excursionY,
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(70),
				ResolutionHelper.sharedResolutionHelper().toScaledPixel(70));

		// Needs nowstageid and stageInfo set above, since it indexes allstages with them.
		refresh();
	}

	private void runFirstAction() {
		if (!isFirstActived) {
			isFirstActived = true;
			firstActiveEffect.runAction(firstActiveAction);
		}
	}

	/**
	 * Removes the repeating action from the shared action manager and clears the flag so a later
	 * runFirstAction can restart it; stopJump also resets _y to bkY.
	 */
	private void stopFirstAction() {
		if (firstActiveAction != null) {
			JGActionManager.sharedJGActionManager().removeAction(firstActiveAction);
			isFirstActived = false;
			stopJump();
		}
	}

	/**
	 * drawStage narrows the clip to one page, so the clip is widened to the whole view before the
	 * sprite is visited.
	 */
	public void paintFirst(Graphics g) {
		Point viewSize = ResolutionHelper.sharedResolutionHelper().getViewSize();
		g.setClip(0, 0, viewSize.x, viewSize.y);
		if (isFirstActived)
			firstActiveEffect.visit(g);
	}

	/**
	 * Rotates 180 degrees over 1.4 s while scaling to 0.8 and back to 1 over 0.7 s each, so both
	 * halves end together and the repeat loops seamlessly.
	 */
	private void initFirstAction() {
		JGActionRotateBy rotateBy = new JGActionRotateBy(1.4f, 180);
		JGActionScaleTo st1 = new JGActionScaleTo(0.7f, 0.8f, 0.8f);
		JGActionScaleTo st2 = new JGActionScaleTo(0.7f, 1f, 1f);
		JGActionSequence seq = new JGActionSequence(st1, st2);
		JGActionSpawn action = new JGActionSpawn(rotateBy, seq);
		firstActiveAction = new JGActionRepeatForever(action);

	}


	public void stopJump() {
		_y = bkY;
	}

	/**
	 * Adds the parent's position to bound.x once and caches it in _x; for bound.x 10 under a
	 * parent at 100 the result 110 is reused until _x is set back to -1.
	 */
	public int getX() {
		int ret;
		if (_x != -1)
			ret = _x;
		else {
			ret = bound.x;
			if (parent != null)
				ret += parent.getX();
			_x = ret;
		}

		return ret;
	}

	/**
	 * Same caching as getX, using _y; stopJump writes _y directly, which changes what this
	 * returns.
	 */
	public int getY() {
		int ret;
		if (_y != -1)
			ret = _y;
		else {
			ret = bound.y;
			if (parent != null)
				ret += parent.getY();
			_y = ret;
		}

		return ret;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Puts cloud i back at its start, hides it and starts a new drift; the drift ends by calling
	 * this method again, so each cloud loops until release removes its action.
	 */
	private void resetCloudAction(final int i) {
		clouds[i].setPosition(cloudPosition[i * 2], cloudPosition[i * 2 + 1]);
		clouds[i].setVisible(false);
		cloudActs[i] = makeCloudAction(cloudDir[i], i);
		clouds[i].runAction(cloudActs[i]);
	}

	/**
	 * Sequence of a random delay from Utilities.random(5, 15), show, an 800-pixel move lasting
	 * Utilities.random(10, 15), hide, then the reset callback; dir 0 moves right and any other
	 * value left.
	 */
	private JGAction makeCloudAction(int dir, final int index) {
		if (dir == 0) {
			return new JGActionSequence(new JGActionDelay(Utilities.random(5, 15)), new JGActionShow(),
					new JGActionMoveBy(Utilities.random(10, 15), new PointF(800, 0)), new JGActionHide(),
					new JGActionCallback(new IActionCallback() {
						public void anctionCallback(JGNode target) {
							resetCloudAction(index);
						}
					}));
		} else {
			return new JGActionSequence(new JGActionDelay(Utilities.random(5, 15)), new JGActionShow(),
					new JGActionMoveBy(Utilities.random(10, 15), new PointF(-800, 0)), new JGActionHide(),
					new JGActionCallback(new IActionCallback() {
						public void anctionCallback(JGNode target) {
							resetCloudAction(index);
						}
					}));
		}
	}

	/**
	 * Resolves neighbours from nowstageid: the first page has no previous, the last page has no
	 * next, and a next page counts only when isOpen is true. With pages 0 to 4, index 2, and page
	 * 3 locked, prestage is page 1, nextstage is null and only the left slide is allowed.
	 */
	public void refresh() {
		// Stage images are released before the new page is read, so getStageimg in drawStage loads
		// the images it needs afresh.
		Stage.releaseImage();
		nowstage = stageInfo.allstages.get(nowstageid);
		if (nowstageid == 0) {
			prestage = null;
			if (stageInfo.allstages.size() > 1) {
				nextstage = stageInfo.allstages.get(nowstageid + 1);
				if (nextstage.isOpen()) {
					canScrollnext = true;
				} else {
					nextstage = null;
					canScrollnext = false;
				}
			} else {
				canScrollnext = false;
			}
			canScrollpre = false;
		} else {
			if (nowstageid == stageInfo.allstages.size() - 1) {
				prestage = stageInfo.allstages.get(nowstageid - 1);
				nextstage = null;
				canScrollnext = false;
				canScrollpre = true;
			} else {
				prestage = stageInfo.allstages.get(nowstageid - 1);
				nextstage = stageInfo.allstages.get(nowstageid + 1);
				if (nextstage.isOpen()) {
					canScrollnext = true;
				} else {
					nextstage = null;
					canScrollnext = false;
				}
				canScrollpre = true;
			}
		}

		// Stops any slide and restores the starting speed of 40, which cycle halves near the end
		// of each slide.
		startScroll = false;
		SCROLLSPEED = 40;
	}

	/**
	 * Queues the open animation for the instance with this global id; drawStage plays it once and
	 * then resets openId to -1.
	 */
	public void showOpenAnimate(int globalId) {
		openId = globalId;
	}

	@Override
	public void release() {
		// Stops every cloud's current action so the reset callbacks stop re-creating drifts once
		// the cloud sprites are dropped.
		for (int i = 0; i < cloudActs.length; i++) {
			JGActionManager.sharedJGActionManager().removeAction(cloudActs[i]);
		}
		clouds = null;
		cloudsFront = null;
		cloudsBack = null;

		guideStage = 0;
		Stage.releaseImage();
		// Only the normal map owns the guide variable, so the elite screen leaves it in place.
		if (type == 0) {
			GlobalVar.deleteGlobalVar("STAGE_STUFF_GUIDE");
		}

		ImageManager.releaseImage(closestage.getName());
		ImageManager.releaseImage(passstage.getName());
		ImageManager.releaseImage(piccha.getName());
		ImageManager.releaseImage(picchaxiao.getName());
		ImageManager.releaseImage(picchadichen.getName());
		ImageManager.releaseImage(progress.getName());
		ImageManager.releaseImage(progressPassed.getName());
		ImageManager.releaseImage(flagPassed.getName());
		ImageManager.releaseImage(flagPass.getName());
		ImageManager.releaseImage(flag.getName());
		ImageManager.releaseImage(arrow.getName());
		ImageManager.releaseImage(arrow_hui.getName());
		ImageManager.releaseImage(arrowLeft.getName());
		ImageManager.releaseImage(arrowRight.getName());
		ImageManager.releaseImage(arrowLeft_disable.getName());
		ImageManager.releaseImage(arrowRight_disable.getName());
		ImageManager.releaseImage(arrowRight_pressed.getName());
		ImageManager.releaseImage(arrowLeft_pressed.getName());
		ImageManager.releaseImage(beibaogekong.getName());

		closestage = null;
		passstage = null;
		piccha = null;
		picchaxiao = null;
		picchadichen = null;
		progress = null;
		progressPassed = null;
		flagPassed = null;
		flagPass = null;
		flag = null;
		arrow = null;
		arrow_hui = null;
		arrowLeft = null;
		arrowRight = null;
		arrowLeft_disable = null;
		arrowRight_disable = null;
		arrowRight_pressed = null;
		arrowLeft_pressed = null;
		beibaogekong = null;

		stopFirstAction();

		// Consumes a false bol_re once: the hand-over items survive this release and the next one
		// clears them.
		if (bol_re) {
			blueprintItem = null;
			stuffItem = null;
			GlobalVar.deleteGlobalVar("StageFunction_GameItem_blueprint");
			GlobalVar.deleteGlobalVar("StageFunction_GameItem_Stuff");
		} else {
			bol_re = true;
		}
	}

	@Override
	public boolean isPrepared() {
		return true;
	}

	@Override
	public void reset() {

	}

	/**
	 * Runs each frame: advances the page slide, updates the passed-panel cost, then, when this
	 * function is current and nothing is on top, shows at most one queued notice, in the order
	 * unlocked function, new companion, clearance reward, then guide or task follow-up.
	 */
	@Override
	public void cycle() {
		// The offset grows by SCROLLSPEED in its own sign's direction; near the edge the speed
		// halves each frame, down to a floor of 2. On an 800-wide view a right-arrow start of 11
		// goes 51, 91, ... 771, when the speed drops to 20, then 791 (speed 10), then 801, which
		// crosses the edge.
		if (startScroll) {
			if (distanceX > 0) {
				distanceX += SCROLLSPEED;
			} else if (distanceX < 0) {
				distanceX -= SCROLLSPEED;
			}

			if (Math.abs(distanceX) > World.viewWidth - 50) {
				SCROLLSPEED >>= 1;
				if (SCROLLSPEED <= 1) {
					SCROLLSPEED = 2;
				}
			}

			// Passing a full view width ends the slide: the page index moves toward the slide
			// direction and refresh resets the offset, speed and neighbours.
			if (distanceX > World.viewWidth || distanceX < -World.viewWidth) {
				if (distanceX > 0) {
					nowstageid++;
				} else {
					nowstageid--;
				}

				distanceX = 0;
				refresh();
			}
		}

		// On the passed-stage panel, the total cost shown is 5 per battle times the count typed
		// in, recomputed every frame. For example, a count of 3 shows 15; a cleared field shows 0.
		if (stageContainer != null && ispass == 1) {
			int consum = 0;
			try {
				consum = Integer.parseInt(((TextField) stageContainer.findWidget("battleCount")).getTitle());
			} catch (NumberFormatException e) {
			}
			Label needconsum = (Label) stageContainer.findWidget("needConsum");
			String strtconsum = Utilities.getLocalizeString(R.string.StageFunction_totalconsum, String.valueOf(consum * 5));
			setLabelValue(needconsum, strtconsum, 0xFFFF00, Utilities.font18);
		}

		// Waiting for an empty UI stack makes each pushed panel block the next notice until it is
		// closed.
		if (GameFunction.getCurrentFunction() == this && CommonComponent.getUIPanel().getTopUI() == null) {
			if (newFunction != null) {
				boolean allDone = true;
				boolean isNewCompanion = false;
				for (int i = 0; i < newFunction.length; i++) {
					if (newFunction[i] != -1) {
						isNewCompanion = true;
						allDone = false;
						// The function id is added to the open set even when no GameFunctionItem
						// is found for it.
						GameFunction.getOpenFunctions().add((byte) newFunction[i]);
						final GameFunctionItem gfi = GameFunction.getGameFunction(newFunction[i]);
						if (gfi != null) {

							JGSpriteFrame frameLight = JGSpriteFrame.create("newfunc_light");
							JGSpriteFrame frameIcon = JGSpriteFrame.create(gfi.getIconName());

							final JGSprite spriteLight = JGSprite.create(frameLight);
							final JGSprite spriteIcon = JGSprite.create(frameIcon);

							// Light and icon grow from 0.01 after a 0.3 s delay to 1.1 over 0.3 s,
							// settle to 1 over 0.05 s, and then the light alone spins 360 degrees
							// every 3 s.
							spriteLight.setScale(0.01f);
							spriteIcon.setScale(0.01f);

							final JGAction lightRotate = new JGActionRepeatForever(new JGActionRotateBy(3f,
									360));
							final JGActionSequence lightSeq = new JGActionSequence(new JGActionDelay(0.3f),
									new JGActionScaleTo(0.3f, 1.1f, 1.1f), new JGActionScaleTo(0.05f, 1f, 1f),
									new JGActionCallback(new IActionCallback() {
										public void anctionCallback(JGNode target) {
											spriteLight.runAction(lightRotate);
										}
									}));
							final JGActionSequence iconSeq = new JGActionSequence(new JGActionDelay(0.3f),
									new JGActionScaleTo(0.3f, 1.1f, 1.1f), new JGActionScaleTo(0.05f, 1f, 1f));

							JGNodeManager.sharedJGNodeManager().addNode(spriteLight);
							JGNodeManager.sharedJGNodeManager().addNode(spriteIcon);

							spriteLight.runAction(lightSeq);
							spriteIcon.runAction(iconSeq);

							UIContainer con = CommonComponent.getUIPanel().createFromFile("frmNewFunction",
									"ui_newfunction");
							CommonComponent.getUIPanel().pushUI(con);
							con.setDarkBG(true);
							con.findWidget("txtDesc").setTitle(gfi.getOpenMsg());
							// On event 3 the receive button removes both sprites and their
							// actions; returning false leaves the event to the button's other
							// handlers.
							con.findWidget("receiveBtn").addEventHandler(new EventHandler() {
								public boolean handleEvent(Event e) {
									switch (e.event) {
									case 3:
										JGNodeManager.sharedJGNodeManager().removeNode(spriteLight);
										JGNodeManager.sharedJGNodeManager().removeNode(spriteIcon);
										JGActionManager.sharedJGActionManager().removeAction(lightSeq);
										JGActionManager.sharedJGActionManager().removeAction(iconSeq);
									}
									return false;
								}
							});
						}
						// Marking the entry and breaking limits each pass to one panel; for {5,
						// -1, 7} the passes show 5, then 7, then find none and null the array.
						newFunction[i] = -1;
						break;
					}
				}
				if (isNewCompanion) {
					MediaManager.getInstance().playSound(17, 0);
				}
				if (allDone) {
					newFunction = null;
				}
			} else if (newCompanion != null) {
				boolean allDone = true;
				boolean isNewCompanion = false;
				for (int i = 0; i < newCompanion.length; i++) {
					if (newCompanion[i] != -1) {
						newCompanion[i] = -1;
						allDone = false;
						isNewCompanion = true;
						UIContainer con = CommonComponent.getUIPanel().createFromFile("frmNewCompanion", "ui_newcompanion");
						con.setDarkBG(true);
						CommonComponent.getUIPanel().pushUI(con);
						con.findWidget("lblCongratulation").addStyleFlag(Widget.STYLE_HCENTER);
						con.findWidget("lblNewMsg").addStyleFlag(Widget.STYLE_ANCHOR_RIGHT);
						String strCompName = Utilities.getLocalizeString(R.string.StageFunction_CompName);
						con.findWidget("lblNewMsg").setTitle(newCompName[i] + strCompName);
						try {
							// Portrait bytes come from the resource named "half_" plus the id; a
							// read failure leaves the panel without a portrait.
							byte[] bytes = ImageManager.portraitResource.getResourceData(new StringBuilder().append("half_").append(newCompPortId[i]).toString());
							Image portrait = Image.createImage(new ByteArrayInputStream(bytes));
							con.findWidget("portrait").setbackgroudImage(portrait);
							con.findWidget("portrait").addStyleFlag(Widget.STYLE_FLIPX);
							con.findWidget("portrait").addStyleFlag(Widget.STYLE_ANCHOR_BOTTOM);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						break;
					}
				}
				if (isNewCompanion) {
					MediaManager.getInstance().playSound(17, 0);
				}
				if (allDone) {
					newCompanion = null;
				}
			} else if (stageClearBonus != null) {
				UIContainer con = CommonComponent.getUIPanel().createFromFile("frmStageClearanceReward", "ui_stageclearancereward");
				CommonComponent.getUIPanel().pushUI(con);

				// The panel is moved down 30 pixels after being pushed, and rows are placed in a
				// 160-pixel band starting at y 30.
				con.getBound().y += 30;

				con.setDarkBG(true);
				int iconx = 100, icony = 30, valuex = 200, allheight = 160;

				// Only positive entries get a row, so the count sets the centring: with 2 rows the
				// first sits at 30 + (160 - 80) / 2 = 70 and the second at 110.
				int showCount = 0;
				for (int i : stageClearBonus) {
					if (i > 0)
						showCount++;
				}
				icony += (allheight - showCount * 40) / 2;

				for (int i = 0; i < stageClearBonus.length; i++) {
					if (stageClearBonus[i] > 0) {
						Label lblIcon = new Label("");
						lblIcon.setBound(new Rectangle(iconx, icony, 87, 40));
						try {
							lblIcon.setbackgroudImage(Image.createImage(LoongActivity.instance, stageClear_bonusicon[i]));
						} catch (IOException ex) {
						}
						con.getContainer().addChild(lblIcon);

						ColorLabel lblValue = new ColorLabel(String.valueOf(stageClearBonus[i]));
						lblValue.setBound(new Rectangle(valuex, icony, 200, 40));
						lblValue.setFont(Font.getFontWithSize(36));
						con.getContainer().addChild(lblValue);

						icony += 40;
					}
				}
				MediaManager.getInstance().playSound(17, 0);
				// Cleared right away, so the reward panel is built once however long it stays
				// open.
				stageClearBonus = null;

			} else {

				// With a guide pending the screen returns home unless a notice animation is still
				// playing; otherwise a finished-task flag opens the task panel once and is reset.
				if (GuideUI.hasGuide(false)) {
					if (!NotifyCenter.hasAni()) {
						GameFunction.switchToFunction(FUNCTION_ID_HOME);
					}
				} else {
					if (CommonData.newFinishTaskFlag) {
						CommonData.newFinishTaskFlag = false;
						UIContainer con = CommonComponent.getUIPanel().createFromFile("frmTaskUI", "ui_task");
						CommonComponent.getUIPanel().pushUI(con);
					} else if (openStage != -1) {

					}

				}

			}
		}
	}

	/**
	 * Handles taps when nothing is on top: blueprint and stuff icons on the normal map, then the
	 * exit button, the page arrows, and finally instance icons, which store passItems and passId,
	 * show a loading dialog and send the open request.
	 */
	public void onClick(EventParam param) {
		boolean isClickIcon = false;

		// Taps are ignored while a guide is pending with a notice animation playing and this
		// screen has nothing of its own to show.
		if (!hasNotify() && GuideUI.hasGuide(false) && NotifyCenter.hasAni())
			return;

		super.onClick(param);


		int viewOffX = 0;
		int viewOffY = 0;
		int px = param.eventX - viewOffX;
		int py = param.eventY - viewOffY;

		if (CommonComponent.getUIPanel().getTopUI() == null) {
			if (type == 0) {
				// The prop taps are checked before the exit and arrow tests, and falling through
				// to them is not blocked.
				if (blueprintItem != null && prop0.containsPoint(param.eventX, param.eventY)) {
					if (blueprintItem != null) {
						UIContainer con = CommonComponent.getUIPanel().createFromFile("frmMakeItem", "ui_makeItem");
						CommonComponent.getUIPanel().pushUI(con);
					}
				} else if (stuffItem != null && prop1.containsPoint(param.eventX, param.eventY)) {
					if (stuffItem != null) {
						ShowObjectDialog msg = new ShowObjectDialog("show", stuffItem, CommonData.player.id, MessageDialogue.MSG_BUTTON_OK,
								new int[] { 0 }, new String[] { Utilities.getLocalizeString(R.string.StageFunction_XunZhao) }, param.eventX, param.eventY, null);
						msg.setButtonHandler(new MsgButtonHandler() {

							// Button 0 reopens the stage screen and restores the guide id in
							// STAGE_STUFF_GUIDE so init highlights the same instance.
							public void buttonPressed(int button) {
								if (button == 0) {
									GameFunction.switchToFunction(FUNCTION_ID_STAGE);
									GlobalVar.setGlobalValue("STAGE_STUFF_GUIDE", stage);
								}
							}
						});
						CommonComponent.getUIPanel().pushMessageDialog(msg);
					}
				}
			}
			if (exitRect.containsPoint(param.eventX, param.eventY)) {
				MediaManager.getInstance().playSound(1, 0);
				GameFunction.switchToFunction(FUNCTION_ID_HOME);
				return;
			} else if (leftRect.containsPoint(param.eventX, param.eventY) && canScrollpre && !startScroll) {
				// Seeds distanceX with -1 so cycle's sign test slides toward the previous page;
				// the right arrow seeds 11 for the next page.
				distanceX = -1;
				startScroll = true;
				return;
			} else if (rightRect.containsPoint(param.eventX, param.eventY) && canScrollnext && !startScroll) {
				distanceX = 11;
				startScroll = true;
				return;
			} else {
				int num = 0;
				for (int i = 0; i < nowstage.stageitems.size(); i++) {
					StageItems items = nowstage.stageitems.get(i);
					if (!items.isShow) {
						continue;
					}
					int[] CollisionBox = items.getCollisionBox();
					// The box is read as centre x, top y, width, height with strict bounds; for
					// {100, 50, 60, 40} a tap hits when x is in (70, 130) and y in (50, 90).
					if (px < CollisionBox[0] + CollisionBox[2] / 2 && px > CollisionBox[0] - CollisionBox[2] / 2
							&& py < CollisionBox[1] + CollisionBox[3] && py > CollisionBox[1]) {
						isClickIcon = true;
						// Packs stage id into the high 16 bits, instance id into the next 8 and
						// progress id into the low 8; stage 3, instance 2, progress 1 give
						// 0x00030201.
						num = ((nowstage.stageId & 0x0000FFFF) << 16) | ((items.itemId & 0x000000FF) << 8)
								| (items.getCurrentProgress().progressId & 0x000000FF);
						// Shifting out the low 8 bits compares stage and instance only, so tapping
						// the task instance at any progress clears openStage and stops the
						// highlight.
						if (num >> 8 == openStage >> 8) {
							openStage = -1;
							stopFirstAction();
						}

						// Stored for processOpenInstanceUIResponse, which builds the panel for
						// this item once the reply arrives; a later hit in the same tap overwrites
						// them.
						passItems = items;
						passId = num;

						String strSys = Utilities.getLocalizeString(R.string.General_sys);
						String strLoading = Utilities.getLocalizeString(R.string.StageFunction_loading);
						MessageDialogue msg = new MessageDialogue(strSys, strLoading, false, -1, null);
						msg.adjustPosition();
						CommonComponent.getUIPanel().pushMessageDialog(msg);

						requestOpenInstanceUI(num);
					}
				}

				if (isClickIcon) {
					MediaManager.getInstance().playSound(1, 0);
				}
			}
		}
	}

	/**
	 * Applies the same button mapping as openEliteStageUI to an open elite panel: state 0 enables
	 * fight and disables reset, any other state the reverse.
	 */
	public void refreshEliteStageUI(int state) {
		UIContainer con = CommonComponent.getUIPanel().findUIContainer("frmEliteStage");

		if (con != null) {
			if (state == 0) {
				con.findWidget("btnReset").addStyleFlag(Widget.STYLE_GRAY);
				con.findWidget("btnFight").setEnabled(true);
				con.findWidget("btnReset").setEnabled(false);
			} else {
				con.findWidget("btnFight").addStyleFlag(Widget.STYLE_GRAY);
				con.findWidget("btnFight").setEnabled(false);
				con.findWidget("btnReset").setEnabled(true);
			}
		}
	}

	/**
	 * Builds the elite panel; state 0 allows fighting, otherwise reset is offered, and drops fills
	 * the grid.
	 */
	private void openEliteStageUI(StageItems items, final int state, final int stageGlobalId, final List<GameItem> drops) {
		UIContainer container = CommonComponent.getUIPanel().createFromFile("frmEliteStage", "ui_eliteStage");
		container.setTransparent(true);

		if (state == 0) {
			container.findWidget("btnReset").addStyleFlag(Widget.STYLE_GRAY);
			container.findWidget("btnReset").setEnabled(false);
		} else {
			container.findWidget("btnFight").addStyleFlag(Widget.STYLE_GRAY);
			container.findWidget("btnFight").setEnabled(false);

			container.findWidget("btnReset").addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					switch (e.event) {
					case 3:
						MediaManager.getInstance().playSound(0, 0);

						// A state of -1 only shows an information message; any other value is
						// passed into the confirm text and, on OK, the reset request goes out with
						// the stage's global id.
						if (state == -1) {
							String strMd = Utilities.getLocalizeString(R.string.StageFunction_resetTimeOver, String.valueOf(state));
							MessageDialogue.openInfo("", strMd, null);
						} else {
							String strMd = Utilities.getLocalizeString(R.string.StageFunction_restartLevel, String.valueOf(state));
							MessageDialogue md = MessageDialogue.openConfirm("", strMd, null);
							md.setButtonHandler(new MsgButtonHandler() {
								public void buttonPressed(int button) {
									if (button == MessageDialogue.MSG_BUTTON_OK) {
										Utilities.sendRequest((byte) 49, (byte) 42, stageGlobalId);
										String strSysMsg = Utilities.getLocalizeString(R.string.StageFunction_sysMsg);
										MessageDialogue.openSystemMsg("", strSysMsg, null);
										// The analytics consume event is recorded only when the
										// player's currency covers the state value.
										if (CommonData.player.currency >= state) {
											TalkingDataHelper.getHelper().consume(
													"重置精英副本-" + state + "天币", state);
										}
									}
								}
							});
						}
						break;
					}
					return false;
				}
			});
		}

		Label stagename = (Label) container.findWidget("stageName");
		setLabelValue(stagename, items.itemTitle, 0x572F17, Utilities.fontBig);

		Label stagelevel = (Label) container.findWidget("stageLevel");
		String strStateLevel = Utilities.getLocalizeString(R.string.StageFunction_stagelevel);
		setLabelValue(stagelevel, strStateLevel + levelMin + "-" + levelMax, 0x572F17, Utilities.font);

		Label stagetext = (Label) container.findWidget("stageText");
		setLabelValue(stagetext, tip, 0xffffff, Utilities.font);

		Label enemytitle = (Label) container.findWidget("enemyTitle");
		String strEnemy = Utilities.getLocalizeString(R.string.StageFunction_enemy);
		setLabelValue(enemytitle, strEnemy, 0x572F17, Utilities.fontBig);

		if (enemys != null) {
			for (int i = 0; i < enemys.size(); i++) {
				Label enemytext = (Label) container.findWidget("enemyText" + i);
				setLabelValue(enemytext, enemys.get(i), 0xffffff, Utilities.font);
			}
		}

		Widget widget = container.findWidget("btnFight");

		widget.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:

					MediaManager.getInstance().playSound(0, 0);
					// Checks and the battle switch run on a new thread, where the bag-full confirm
					// returns the player's choice before anything is requested.
					new Thread(new Runnable() {
						public void run() {
							// With zero physical power the panels close and the power dialog opens
							// instead of a battle.
							if (CommonData.player.physicalPower == 0) {
								MessageDialogue.openPhysicalPowerDilaog();
								CommonComponent.getUIPanel().closeFrmUIs();
							} else {
								if (CommonData.player.isBagFull()) {
									String strBagfull = Utilities.getLocalizeString(R.string.StageFunction_bagfull);
									int sel = CommonComponent.getUIPanel().openConfirmDialog("bagfull_tip", strBagfull);
									if(sel == MessageDialogue.MSG_BUTTON_CANCEL){
										return;
									}
								}
								// The elite battle flag is set right after the request, and the
								// current page is kept in ye1 so init on the elite map returns
								// here.
								Battle.requestBattle(stageGlobalId, 8, 1);
								GameFunction.getBattle().isEliteBattle = true;
								GameFunction.switchToFunction(FUNCTION_ID_BATTLE);
								if (type == 1) {
									ye1 = nowstageid;
								}
							}
						}
					}).start();

					return true;
				}
				return false;
			}
		});

		Widget lblDropTitle = container.findWidget("lblDropTitle");
		lblDropTitle.addStyleFlag(Widget.STYLE_HCENTER);
		lblDropTitle.setFont(Utilities.fontBig);
		GridPanel grid = (GridPanel) container.findWidget("gridDrops");
		grid.setMode(GridPanel.MODE_STRING);
		grid.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				// Events 8 and 9 carry the tapped cell index in eventX; an index past the drop
				// list opens nothing.
				if ((e.event == 9 || e.event == 8) && e.param.eventX < drops.size()) {
					int sel = e.param.eventX;
					GameItem item = drops.get(sel);
					String strClose = Utilities.getLocalizeString(R.string.Btn_close);
					ShowObjectDialog msg = new ShowObjectDialog("", item, -1, MessageDialogue.MSG_BUTTON_CANCEL, null,
							new String[] { strClose }, e.param.pointX, e.param.pointY, null);
					CommonComponent.getUIPanel().pushMessageDialog(msg);
				}
				return false;
			}
		});
		// An empty drop list still shows 4 cells, and every getter checks gridIndex against
		// drops.size() so those cells stay blank.
		grid.setContentProvider(new GridContentProvider() {
			public int initGridSize() {
				int size = drops.size();
				if (size == 0)
					size = 4;
				return size;
			}

			public int initOpenSize() {
				int size = drops.size();
				if (size == 0)
					size = 4;
				return size;
			}

			public ImageSet getGridIcon(int gridIndex) {
				ImageSet icon = null;
				if (gridIndex < drops.size()) {
					GameItem gi = drops.get(gridIndex);
					icon = gi.getIcon();
				}
				return icon;
			}

			public String getGridTitle(int gridIndex) {
				String name = "";
				if (gridIndex < drops.size()) {
					GameItem gi = drops.get(gridIndex);
					name = gi.name;
				}
				return name;
			}

			public String getGridSubTitle1(int gridIndex) {
				return null;
			}

			public String getGridSubTitle2(int gridIndex) {
				return null;
			}

			public int getGridTitleColor(int gridIndex) {
				int color = 0xffffff;
				if (gridIndex < drops.size()) {
					GameItem gi = drops.get(gridIndex);
					color = Tool.getQuanlityColor(gi.quanlity);
				}
				return color;
			}

			public int getGridSubTitle1Color(int gridIndex) {
				return 0;
			}

			public int getGridSubTitle2Color(int gridIndex) {
				return 0;
			}

			public Object getGridData(int gridIndex) {
				return gridIndex < drops.size() ? drops.get(gridIndex) : null;
			}

			public int getGridItemCount(int gridIndex) {
				// The item count is a byte and is widened to the int the grid expects.
				byte count = 0;
				if (gridIndex < drops.size()) {
					GameItem gi = drops.get(gridIndex);
					count = gi.count;
				}
				return count;
			}
		});

		CommonComponent.getUIPanel().pushUI(container);
	}

	private int tipArrowAdd;

	/**
	 * Builds the normal instance panel, the passed variant when items.isPass is set, and publishes
	 * BattleID and isPass as global values for other code.
	 */
	private void openStageUI(final StageItems items, final int num) {

		if (items.isPass) {
			stageContainer = CommonComponent.getUIPanel().createFromFile("frmStagePluginNew", "ui_stagepluginnew");
			ispass = 1;
		} else {
			stageContainer = CommonComponent.getUIPanel().createFromFile("frmStageInfoNew", "ui_stageinfonew");
			ispass = 0;
		}
		GlobalVar.setGlobalValue("BattleID", num);
		if (items.isPass) {
			GlobalVar.setGlobalValue("isPass", 1);
		} else {
			GlobalVar.setGlobalValue("isPass", 0);
		}

		final UIContainer con = stageContainer;
		Label stagename = (Label) stageContainer.findWidget("stageName");
		setLabelValue(stagename, items.itemTitle, 0x572F17, Utilities.fontBig);

		Label stagelevel = (Label) stageContainer.findWidget("stageLevel");
		String strLevel = Utilities.getLocalizeString(R.string.StageFunction_stagelevel);
		setLabelValue(stagelevel, strLevel + levelMin + "-" + levelMax, 0x572F17, Utilities.fontSmall);

		Label stagetext = (Label) stageContainer.findWidget("stageText");
		setLabelValue(stagetext, tip, 0xffffff, Utilities.font);

		Label enemytitle = (Label) stageContainer.findWidget("enemyTitle");
		String strEnemy = Utilities.getLocalizeString(R.string.StageFunction_enemy);
		setLabelValue(enemytitle, strEnemy, 0x572F17, Utilities.fontBig);

		Label stageconsum = (Label) stageContainer.findWidget("stageConsum");
		String strNeedConsum = Utilities.getLocalizeString(R.string.StageFunction_needconsum);
		setLabelValue(stageconsum, strNeedConsum, 0xFFFF00, Utilities.font18);

		if (enemys != null) {
			for (int i = 0; i < enemys.size(); i++) {
				Label enemytext = (Label) stageContainer.findWidget("enemyText" + i);
				setLabelValue(enemytext, enemys.get(i), 0xffffff, Utilities.font);
			}
		}

		// Event 13 hands over the Graphics in eventParam and the widget's origin in pointX and
		// pointY, so the progress flags are drawn as the widget paints.
		if (stageContainer.findWidget("progressImg") != null) {
			stageContainer.findWidget("progressImg").addEventHandler(new EventHandler() {

				@Override
				public boolean handleEvent(Event e) {
					switch (e.event) {
					case 13:
						Graphics g = (Graphics) e.param.eventParam;
						drawProgressFlags(g, items, e.param.pointX, e.param.pointY);
						break;
					}
					return false;
				}
			});
		}

		// Only the passed panel has the repeat-battle button, which runs the typed number of
		// battles for this instance.
		if (items.isPass) {
			stageContainer.findWidget("btnGuaji").addEventHandler(new EventHandler() {
				public boolean handleEvent(Event e) {
					switch (e.event) {
					case 3:

						MediaManager.getInstance().playSound(0, 0);
						new Thread(new Runnable() {
							public void run() {
								if (CommonData.player.physicalPower == 0) {
									MessageDialogue.openPhysicalPowerDilaog();
									CommonComponent.getUIPanel().closeFrmUIs();
								} else {
									if (CommonData.player.isBagFull()) {
										String strBagfull = Utilities.getLocalizeString(R.string.StageFunction_bagfull);
										int sel = CommonComponent.getUIPanel().openConfirmDialog("bagfull_tip",
												strBagfull);
										if(sel == MessageDialogue.MSG_BUTTON_CANCEL){
											return;
										}
									}
									
									// The typed count is capped at physical power divided by 5;
									// with 23 power the cap is 4, so typing 10 runs 4, and an
									// unreadable field gives 0.
									Widget widget = con.findWidget("battleCount");
									int battleCount = 0;
									try {
										battleCount = Integer.parseInt(widget.getTitle());
									} catch (NumberFormatException e) {
									}
									if ((battleCount >= (CommonData.player.physicalPower / 5))) {
										battleCount = (CommonData.player.physicalPower / 5);
									}
									// BattleTimes is set before the working panel opens;
									// processOpenInstanceUIResponse set it earlier from the server
									// reply, and this value replaces it.
									GlobalVar.setGlobalValue("BattleTimes", battleCount);
									UIContainer ui = CommonComponent.getUIPanel().createFromFile("frmStagePluginWorking", "ui_stagepluginworking");
									ui.setTransparent(true);
									ui.findWidget("txtTitle").setTitle(items.itemTitle);
									String strLevel = Utilities.getLocalizeString(R.string.StageFunction_level, String.valueOf(items.level));
									ui.findWidget("txtLevel").setTitle(strLevel);
									CommonComponent.getUIPanel().closeFrmUIs();
									CommonComponent.getUIPanel().pushUI(ui);
								}
							}
						}).start();

						return true;
					}
					return false;
				}
			});
		}
		Widget widget = stageContainer.findWidget("btnKaizhan");
		widget.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:

					MediaManager.getInstance().playSound(0, 0);
					new Thread(new Runnable() {
						public void run() {
							if (CommonData.player.physicalPower == 0) {
								MessageDialogue.openPhysicalPowerDilaog();
								CommonComponent.getUIPanel().closeFrmUIs();
							} else {
								if (CommonData.player.isBagFull()) {
									String strBagfull = Utilities.getLocalizeString(R.string.StageFunction_bagfull);
									int sel = CommonComponent.getUIPanel().openConfirmDialog("bagfull_tip", strBagfull);
									if(sel == MessageDialogue.MSG_BUTTON_CANCEL){
										return;
									}
								}
								// Requests the battle for the packed id from onClick and switches
								// to the battle function.
								Battle.requestBattle(num, 6);
								GameFunction.switchToFunction(FUNCTION_ID_BATTLE);
								// Records whether the current stage's last instance was already
								// passed, so showStageClearAnimation does not report a clearance
								// that existed before this battle.
								Stage st = CommonData.player.stageInfo.getCurrentStage();

								if (st != null && st.getLastInstance() != null) {
									stageLastClear = st.getLastInstance().isPass;
								}

								if (items.isPlayMediaBoss()) {
									GameFunction.getBattle().isEliteBattle = true;
								}
							}
						}
					}).start();

					return true;
				}
				return false;
			}
		});

		// Opening a panel consumes the guide, so the next init and drawStage show no guided
		// instance.
		guideStage = 0;
		GlobalVar.deleteGlobalVar("STAGE_STUFF_GUIDE");
		stageContainer.setTransparent(true);
		CommonComponent.getUIPanel().pushUI(stageContainer);
	}

	/**
	 * Returns the current stage's id the first time its last instance is found passed while the
	 * latch is open, and -1 otherwise, including when no current stage or last instance exists.
	 */
	public int showStageClearAnimation() {

		int stageId = -1;
		Stage curr = CommonData.player.stageInfo.getCurrentStage();

		if (!stageLastClear) {
			if (curr != null && curr.getLastInstance() != null) {
				if (curr.getLastInstance().isPass) {
					stageLastClear = true;
					stageId = curr.stageId;
				}
			}
		}
		return stageId;
	}

	private void setLabelValue(Label label, String text, int color, Font font) {
		label.setTitle(text);
		label.setFtColor(color);
		label.setFont(font);
	}

	/**
	 * While a drag is not sliding, records its horizontal distance only if it passes 75 pixels
	 * toward an allowed neighbour; eventX 400 with pointX 300 gives 100 and targets the next page.
	 */
	public void onScroll(EventParam param) {
		if (bolSkipUP) {
			bolSkipUP = false;
		} else {
			if (!startScroll) {
				int distance = param.eventX - param.pointX;

				if (distance > 75 && canScrollnext) {
					distanceX = distance;
				} else if (distance <= -75 && canScrollpre) {
					distanceX = distance;
				} else {
					distanceX = 0;
				}
			}
		}
	}

	/**
	 * Releasing after a qualifying drag starts the slide, returns every icon to animation 0 and
	 * re-arms the skip of the next first scroll event.
	 */
	public void onActionUp(EventParam param) {
		bolSkipUP = true;
		if (distanceX != 0)
			startScroll = true;

		mouseDown = false;
		downPoint = null;

		for (int i = 0; i < nowstage.stageitems.size(); i++) {
			StageItems items = nowstage.stageitems.get(i);
			items.itemplayer.setAnimateIndex(0);
		}

		// A tap on an arrow also starts a slide here when no drag did, seeding the same -1 and 11
		// values as onClick.
		if (leftRect.containsPoint(param.eventX, param.eventY) && canScrollpre && !startScroll) {
			distanceX = -1;
			startScroll = true;
		} else if (rightRect.containsPoint(param.eventX, param.eventY) && canScrollnext && !startScroll) {
			distanceX = 11;
			startScroll = true;
		}

	}

	/**
	 * The current page is drawn at -distanceX with the neighbours one view width to either side;
	 * on an 800-wide view at distanceX 300 the current page sits at -300 and the next at 500.
	 */
	@Override
	public void paint(Graphics g) {
		drawStage(g, nowstage, 0 - distanceX);
		if (prestage != null && distanceX != 0) {
			drawStage(g, prestage, 0 - World.viewWidth - distanceX);
		}

		if (nextstage != null && distanceX != 0) {
			drawStage(g, nextstage, World.viewWidth - distanceX);
		}


		int dx = World.viewWidth - (piccha.getWidth() >> 1) - 2;
		int dy = (piccha.getHeight() >> 1) + 2;
		// downPoint is non-null whenever mouseDown is true, since onActionDown sets both and
		// onActionUp clears both.
		if (mouseDown && exitRect.containsPoint(downPoint.x, downPoint.y)) {
			g.drawImage(picchaxiao, dx, dy, 3);
		} else {
			g.drawImage(piccha, dx, dy, 3);
		}

		// The icons and counter are drawn only on the normal map with a stuff item; the blueprint
		// icon also needs its own item and shows the level-up arrow when bolShowLevelup_arrow is
		// set.
		if (type == 0 && stuffItem != null) {

			if (blueprintItem != null) {
				g.drawImage(beibaogekong, prop0.x - ResolutionHelper.sharedResolutionHelper().toScaledPixel(3), prop0.y - ResolutionHelper.sharedResolutionHelper().toScaledPixel(3), 20);
				g.drawImage(blueprintItem.getIcon().img, prop0.x, prop0.y, 20);
				if (bolShowLevelup_arrow) {
					g.drawImage(levelup_arrow, prop0.x - ResolutionHelper.sharedResolutionHelper().toScaledPixel(5), prop0.y - ResolutionHelper.sharedResolutionHelper().toScaledPixel(5), 20);
				}
			}

			minCont = CommonData.player.findAllItemCount(stuffItem);

			g.drawImage(beibaogekong, prop1.x - ResolutionHelper.sharedResolutionHelper().toScaledPixel(3), prop1.y - ResolutionHelper.sharedResolutionHelper().toScaledPixel(3), 20);
			g.drawImage(stuffItem.getIcon().img, prop1.x, prop1.y, 20);
			g.setColor(0xff0000);
			g.setFont(Font.getFont(0, 0, 18));
			String sKong0 = "";
			String sKong1 = "";
			// Counts under 10 get a space of padding, and the owned count is padded on both sides;
			// 3 of 12 prints " 3 /12" in red, and 15 of 12 is capped and prints "12/12" in green.
			if (maxCont < 10) {
				sKong1 = " ";
			}
			if (minCont < 10) {
				sKong0 = " ";
			}
			if (minCont >= maxCont) {
				minCont = maxCont;
				String s = sKong0 + minCont + sKong0 + "/" + sKong1 + maxCont;
				Tool.draw3DString(g, s, prop1.x + ResolutionHelper.sharedResolutionHelper().toScaledPixel(10), prop1.y
						+ ResolutionHelper.sharedResolutionHelper().toScaledPixel(45), 0x00FF00, 0);
			} else {
				String s = sKong0 + minCont + sKong0 + "/" + sKong1 + maxCont;
				Tool.draw3DString(g, s, prop1.x + ResolutionHelper.sharedResolutionHelper().toScaledPixel(10), prop1.y
						+ ResolutionHelper.sharedResolutionHelper().toScaledPixel(45), 0xff0000, 0xffffffff);
			}

		}

		Image leftImg = arrowLeft;
		Image rightImg = arrowRight;
		Image leftPressImg = arrowLeft_pressed;
		Image rightPressImg = arrowRight_pressed;

		// A direction that cannot slide uses the gray image for both the normal and pressed state,
		// so pressing it shows no change.
		if (!canScrollnext) {
			rightImg = arrowRight_disable;
			rightPressImg = arrowRight_disable;
		}
		if (!canScrollpre) {
			leftImg = arrowLeft_disable;
			leftPressImg = arrowLeft_disable;
		}

		if (mouseDown && leftRect.containsPoint(downPoint.x, downPoint.y)) {
			g.drawImage(leftPressImg, leftRect.x, leftRect.y);
		} else {
			g.drawImage(leftImg, leftRect.x, leftRect.y);
		}

		if (mouseDown && rightRect.containsPoint(downPoint.x, downPoint.y)) {
			g.drawImage(rightPressImg, rightRect.x, rightRect.y);
		} else {
			g.drawImage(rightImg, rightRect.x, rightRect.y);
		}
		{
			// Clouds are visited after everything else, so they drift over pages and buttons.
			cloudsBack.visit(g);
			cloudsFront.visit(g);
		}
	}

	/**
	 * Draws a row of dots from (x1, y1) toward (x2, y2), spaced three radii apart: a dark circle
	 * under an orange one a pixel smaller. With a scaled radius of 10 the step is 30, and from (0,
	 * 0) to (40, 30) the dots land at (0, 0) and (24, 18).
	 */
	private void drawPath(Graphics g, int x1, int y1, int x2, int y2) {

		int radius = ResolutionHelper.sharedResolutionHelper().toScaledPixel(10);
		int innerRadius = radius - 1;
		int step = radius * 3;
		double xsub, ysub;

		// Vertical and horizontal lines are handled apart because the slope k would divide by zero
		// or be zero; the fixed axis counts as reached at once through the <= test.
		if (x2 == x1) {
			xsub = 0;
			ysub = y2 > y1 ? step : -step;
		} else if (y2 == y1) {
			xsub = x2 > x1 ? step : -step;
			ysub = 0;
		} else {
			// Solving x3 = step / sqrt(1 + k^2) gives a step vector of length step along the
			// slope; the signs are then set from the direction of travel.
			double k = ((double) y2 - y1) / (x2 - x1);
			double x3 = Math.sqrt((step * step) / (1 + k * k));
			xsub = Math.abs(x3);
			ysub = Math.abs(x3 * k);

			if (y2 < y1) {
				ysub = -ysub;
			}

			if (x2 < x1) {
				xsub = -xsub;
			}
		}

		double x = x1;
		double y = y1;
		boolean xReached = false;
		boolean yReached = false;

		g.setAntiAlias(true);
		// Stops only after both axes have passed their end, so the last dot can fall short of the
		// endpoint but never beyond one step past it.
		while (!(xReached && yReached)) {
			g.setColor(0);
			g.getCanvas().drawCircle((int) x, (int) y, radius, g.getPaint());
			g.setColor(0xffa800);
			g.getCanvas().drawCircle((int) x, (int) y, innerRadius, g.getPaint());

			x += xsub;

			if (x2 > x1) {
				if (x > x2) {
					xReached = true;
				} else {
					xReached = false;
				}
			} else {
				if (x <= x2) {
					xReached = true;
				} else {
					xReached = false;
				}
			}

			y += ysub;

			if (y2 > y1) {
				if (y > y2) {
					yReached = true;
				} else {
					yReached = false;
				}
			} else {
				if (y <= y2) {
					yReached = true;
				} else {
					yReached = false;
				}
			}
		}
		g.setAntiAlias(false);
	}

	/**
	 * Draws one page at horizontal offset offx: background, paths between consecutive instances,
	 * locked and open icons, titles, progress tiles, the highlight on the guided or task instance,
	 * and a tip arrow with text above it.
	 */
	public void drawStage(Graphics g, Stage stage, int offx) {
		// The clip limits drawing to this page's slot so neighbouring pages do not overlap during
		// a slide.
		g.setClip(offx, 0, World.viewWidth, World.viewHeight);
		Image img = stage.getStageimg();
		if (img != null) {
			g.drawImage(img, offx + World.viewWidth / 2, World.viewHeight / 2, 0, 3);
		}

		StageItems dropStage = null;
		StageItems taskStage = null;

		int viewOffX = 0;
		int viewOffY = 0;
		int effectDrawFlg = 0;

		for (int i = 0; i < stage.stageitems.size(); i++) {
			StageItems items = stage.stageitems.get(i);
			if (i < stage.stageitems.size() - 1) {

				// Paths connect each instance to the next in list order, from the vertical middle
				// of each icon, whether or not either is shown.
				StageItems next = stage.stageitems.get(i + 1);
				drawPath(g, items.x + offx, items.y - items.getHeight() / 2, next.x + offx, next.y
						- next.getHeight() / 2);

			}

			if (items.isShow) {

				// The guide id is checked first; the task id is used only when no guide is set,
				// and a match counts toward effectDrawFlg.
				if (guideStage > 0) {
					int stageId = PlayerStageInfo.getStageId(guideStage);
					int insId = PlayerStageInfo.getInstanceId(guideStage);
					if ((stage.stageId == stageId) && (items.itemId == insId)) {
						dropStage = items;
						effectDrawFlg++;
					}
				} else if (openStage > 0) {
					int stageId = PlayerStageInfo.getStageId(openStage);
					int insId = PlayerStageInfo.getInstanceId(openStage);
					if ((stage.stageId == stageId) && (items.itemId == insId)) {
						taskStage = items;
						effectDrawFlg++;
					}
				}
			} else {
				// Locked instances show the closed image and their title, but only when no guide
				// is set.
				if (guideStage <= 0) {
					g.drawImage(closestage, items.x + offx, items.y - getHeight() / 2, 3);
					int sw = g.getFont().stringWidth(items.itemTitle);
					int dx = items.x - sw / 2 + offx + viewOffX;
					Tool.draw3DString(g, items.itemTitle, dx, items.y + viewOffY, 0xffffff, 0x00000000, 36);
				}
			}

			// The matching instance plays animation 2 once instead of its normal drawing, and only
			// when this screen is current with nothing on top and no notice pending; otherwise it
			// is skipped this frame. When the animation finishes, looping and index 0 are restored
			// and openId is cleared.
			if (openId != -1) {
				int sid = PlayerStageInfo.getStageId(openId);
				int iid = PlayerStageInfo.getInstanceId(openId);

				if (sid == stage.stageId && iid == items.itemId) {
					if (getCurrentFunction() == this && CommonComponent.getUIPanel().getTopUI() == null
							&& !hasNotify()) {
						items.itemplayer.loop = false;
						items.itemplayer.setAnimateIndex(2);
						items.itemplayer.nextFrame();
						items.itemplayer.draw(g, items.x + offx + viewOffX, items.y + viewOffY);

						if (items.itemplayer.die == true) {
							openId = -1;
							items.itemplayer.loop = true;
							items.itemplayer.setAnimateIndex(0);
							items.itemplayer.die = false;
						}
					}
					continue;
				}
			}

			if (items.isShow) {

				// The highlight is positioned over the icon's vertical centre and drawn once per
				// call; setting the flag to 2 keeps later items from drawing it again.
				if (effectDrawFlg == 1) {
					runFirstAction();
					int x = items.x + offx + viewOffX;
					int y = items.y + viewOffY;
					PointF posi = ResolutionHelper.sharedResolutionHelper().pixelToPointF(
							new PointF(x, y - items.itemicon.getHeight(0, 0) / 2));
					firstActiveEffect.setPosition(posi);
					paintFirst(g);
					effectDrawFlg = 2;
				}

				g.setFont(Utilities.font);
				items.itemplayer.nextFrame();
				items.itemplayer.draw(g, items.x + offx + viewOffX, items.y + viewOffY);


				if (items.isPass) {
					int itemw = items.itemplayer.getWidth(0, 0);
					int itemh = items.itemplayer.getHeight(0, 0);
					// Passed instances get a badge at the icon's top-left corner, measured from
					// the player's first frame.
					g.drawImage(passstage, items.x + offx - itemw / 2 + viewOffX, items.y - itemh + viewOffY, 3);
				}

				int sw = g.getFont().stringWidth(items.itemTitle);
				int dx = items.x - sw / 2 + offx + viewOffX;

				Tool.draw3DString(
						g,
						items.itemTitle,
						dx,
						items.y
								+ viewOffY
								+ ResolutionHelper.sharedResolutionHelper().toScaledPixel(TEXT_ICON_MOVE_POSY),
						0xffffff, 0x00000000, 36);

				// The tiles are centred under the icon; with 3 steps and a 20-pixel tile they span
				// 60 pixels, starting 30 left of the icon's x.
				sw = progress.getWidth() * items.stageprogress.size();
				dx = items.x - sw / 2 + offx + viewOffX;
				drawProgress(
						g,
						items,
						dx,
						items.y
								+ viewOffY
								+ ResolutionHelper.sharedResolutionHelper().toScaledPixel(TEXT_ICON_MOVE_POSY));
			}
		}

		// No guided or task instance on this page stops the highlight.
		if (effectDrawFlg == 0) {
			isFirstActived = false;
			stopFirstAction();
		}

		// The guided instance takes precedence and keeps the default message; the task instance
		// uses the task message.
		if (dropStage != null || taskStage != null) {

			String msg = Utilities.getLocalizeString(R.string.StageFunction_msg);
			StageItems drawstage = null;
			if (dropStage != null) {
				drawstage = dropStage;
			} else if (taskStage != null) {
				drawstage = taskStage;
				msg = Utilities.getLocalizeString(R.string.StageFunction_taskStage);
			}

			if (drawstage != null) {
				g.setFont(Utilities.fontBig);
				int gdx = drawstage.x + offx + viewOffX;
				int gdy = drawstage.y - drawstage.itemicon.getHeight(0, 0) + viewOffY;
				int anchor = 36;
				int dir = 0;
				Point viewSize = ResolutionHelper.sharedResolutionHelper().getViewSize();

				int iconAnchorX = gdx + ResolutionHelper.sharedResolutionHelper().toScaledPixel(45);
				int stringx = iconAnchorX + ResolutionHelper.sharedResolutionHelper().toScaledPixel(130) - g.getFont().stringWidth(msg) / 2;
				int stringy = gdy - ImageManager.tipArrows[1].getHeight() / 2 - g.getFont().getHeight() / 2 - 4;

				// Flip the tip arrow to the left when it would run off the right edge
				if (ImageManager.tipArrows[1].getWidth() + gdx > viewSize.x) {
					// Anchor 40 swaps anchor 36's left bit for the right bit (MIDP LEFT 4, RIGHT
					// 8, BOTTOM 32), and dir 2 is the same transform value used to build arrowLeft
					// from the arrow image.
					dir = 2;
					anchor = 40;

					iconAnchorX = gdx - ResolutionHelper.sharedResolutionHelper().toScaledPixel(45);
					stringx = iconAnchorX - ResolutionHelper.sharedResolutionHelper().toScaledPixel(130) - g.getFont().stringWidth(msg) / 2;
				}

				// The arrow and text are lowered by a scaled 80 pixels and raised by tipArrowAdd,
				// which init resets to 0.
				g.drawImage(ImageManager.tipArrows[1], iconAnchorX, gdy - tipArrowAdd + ResolutionHelper.sharedResolutionHelper().toScaledPixel(80), dir, anchor);
				Tool.draw3DString(g, msg, stringx, stringy - tipArrowAdd + ResolutionHelper.sharedResolutionHelper().toScaledPixel(80),
						0xffffff, 0x00000000);
			}
		}
	}

	/**
	 * One tile per progress step, passed or not, laid left to right at the tile width.
	 */
	private void drawProgress(Graphics g, StageItems items, int dx, int dy) {
		for (StageProgress sp : items.stageprogress) {
			if (sp.passed)
				g.drawImage(progressPassed, dx, dy, 20);
			else
				g.drawImage(progress, dx, dy, 20);
			dx += progress.getWidth();
		}
	}

	/**
	 * A passed step shows the passed flag with the normal arrow; the first unpassed step after a
	 * passed one, or step 0 when unpassed, shows the current flag; later steps show the plain
	 * flag. [passed, unpassed, unpassed] draws passed, current, plain.
	 */
	private void drawProgressFlags(Graphics g, StageItems items, int dx, int dy) {
		for (int i = 0; i < items.stageprogress.size(); i++) {
			if (items.stageprogress.get(i).passed) {
				g.drawImage(flagPassed, dx, dy, 20);
				g.drawImage(arrow, dx + 80, dy + 12, 20);
			}
			else {
				if ((i >= 1 && items.stageprogress.get(i - 1).passed) || (i == 0 && !items.stageprogress.get(i).passed)) {
					g.drawImage(flagPass, dx, dy, 20);
					g.drawImage(arrow_hui, dx + 80, dy + 12, 20);
				} else {
					g.drawImage(flag, dx, dy, 20);
					g.drawImage(arrow_hui, dx + 80, dy + 12, 20);
				}
			}

			// Flags sit a tile width plus 95 pixels apart; each arrow is drawn 80 pixels right and
			// 12 down from its flag.
			dx += progress.getWidth() + 95;
		}
	}

	/**
	 * Switches the task instance: an earlier task or guide is dropped and its highlight stopped,
	 * then, once stageInfo is set, the page jumps to the instance's stage and neighbours are
	 * resolved again.
	 */
	public void setOpenStage(int openStage) {
		if (this.openStage != -1) {
			this.openStage = -1;
			stopFirstAction();
		}
		if (guideStage != -1) {
			guideStage = 0;
			stopFirstAction();
		}
		this.openStage = openStage;
		if (stageInfo != null) {
			nowstageid = PlayerStageInfo.getStageId(openStage);
			nowstageid = stageInfo.getStageIndex(nowstageid);
			if (GameFunction.getCurrentFunction() == this) {
				runFirstAction();
			}
			refresh();
		}
	}

	/**
	 * Shows the pressed animation (index 1) on every open icon under the touch, with the same hit
	 * test as onClick; onActionUp restores index 0.
	 */
	public void onActionDown(EventParam param) {
		mouseDown = true;
		downPoint = new Point(param.eventX, param.eventY);

		int viewOffX = 0;
		int viewOffY = 0;
		int px = param.eventX - viewOffX;
		int py = param.eventY - viewOffY;

		for (int i = 0; i < nowstage.stageitems.size(); i++) {
			StageItems items = nowstage.stageitems.get(i);
			if (!items.isShow) {
				continue;
			}
			int[] CollisionBox = items.getCollisionBox();
			if (px < CollisionBox[0] + CollisionBox[2] / 2 && px > CollisionBox[0] - CollisionBox[2] / 2
					&& py < CollisionBox[1] + CollisionBox[3] && py > CollisionBox[1]) {
				items.itemplayer.setAnimateIndex(1);
			}
		}

	}

	@Override
	public void opened() {

	}

	StageItems passItems;
	private boolean isGetBonus;
	private short BattleTimes;
	int passId;

	/**
	 * Asks the server to open the instance panel for the packed id, with sub-type 32 on the normal
	 * map and 38 on the elite map; a write failure sends nothing.
	 */
	public void requestOpenInstanceUI(int passId) {
		byte subType = 32;
		try {
			if (type == 1) {
				subType = 38;
			}

			UWAPSegment segment = new UWAPSegment((byte) 49, subType);
			segment.writeInt(passId);
			Utilities.sendRequest(segment);

		} catch (IOException e) {
		}
	}

	public int getPassId() {
		return passId;
	}


	/**
	 * Reads the elite reply in server order: global id, state, tip, level range, enemy names, then
	 * a count of drop items each loaded from its own byte block. The instance is found in
	 * eliteStageInfo by the split id before the panel opens.
	 */
	public void processOpenEliteInstUIResponse(UWAPSegment segment) {
		int globalStageId = segment.readInt();
		int state = segment.readInt();
		tip = segment.readString();
		levelMin = segment.readShort();
		levelMax = segment.readShort();
		String[] enemys = segment.readStrings();
		short size = segment.readShort();
		List<GameItem> items = new ArrayList<GameItem>();
		for (int i = 0; i < size; i++) {
			byte[] data = segment.readBytes();
			GameItem item = new GameItem();
			item.load(new DataInputStream(new ByteArrayInputStream(data)));
			items.add(item);
		}
		this.enemys = new Vector<String>();
		for (String e : enemys) {
			this.enemys.add(e);
		}

		int stageId = PlayerStageInfo.getStageId(globalStageId);
		int instId = PlayerStageInfo.getInstanceId(globalStageId);

		StageItems inst = CommonData.player.eliteStageInfo.findStage(stageId).getInstance(instId);

		openEliteStageUI(inst, state, globalStageId, items);
	}

	/**
	 * Reads the normal reply in server order, stores it in the fields the panel reads, publishes
	 * BattleTimes and RecommendTimes, and opens the panel for the item saved by onClick.
	 */
	public void processOpenInstanceUIResponse(UWAPSegment segment) {
		try {
			enemys = new Vector<String>();
			boolean passed = segment.readBoolean();
			short min = segment.readShort();
			short max = segment.readShort();
			String ti = segment.readString();
			String enem[] = segment.readStrings();
			short auto = segment.readShort();
			short taskAuto = segment.readShort();
			boolean bonus = segment.readBoolean();
			this.passedInstance = passed;
			this.levelMin = min;
			this.levelMax = max;
			this.tip = ti;
			for (String e : enem) {
				enemys.add(e);
			}
			this.BattleTimes = auto;
			isGetBonus = bonus;

			GlobalVar.setGlobalValue("BattleTimes", BattleTimes);
			GlobalVar.setGlobalValue("RecommendTimes", taskAuto);
			openStageUI(passItems, passId);
			// Fewer available battles than recommended prompts the player, and OK opens the
			// physical power dialog.
			if (BattleTimes < taskAuto) {
				MessageDialogue md = MessageDialogue.openConfirm("", Utilities
						.getLocalizeString(R.string.StageFunction_tilibuzu), null);
				md.setButtonHandler(new MsgButtonHandler() {
					public void buttonPressed(int button) {
						if (button == MessageDialogue.MSG_BUTTON_OK) {
							MessageDialogue.openPhysicalPowerDilaog();
						}
					}
				});
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Same request layout as requestOpenInstanceUI with sub-type 34; a write failure sends
	 * nothing.
	 */
	private void requestLookPassedInstenceReward(int passId) {
		try {
			UWAPSegment segment = new UWAPSegment((byte) 49, (byte) 34);
			segment.writeInt(passId);
			Utilities.sendRequest(segment);

		} catch (IOException e) {
		}
	}

	public int getOpenStage() {
		return this.openStage;
	}

	public void setNewFunction(int[] newFunction) {
		this.newFunction = newFunction;
	}

	public void setNewCompanion(int[] newCompanion) {
		this.newCompanion = newCompanion;
	}

	/**
	 * True while any of the three notice queues is pending; onClick and drawStage use it to hold
	 * input and the open animation.
	 */
	public boolean hasNotify() {
		return newFunction != null || newCompanion != null || stageClearBonus != null;
	}

	public void setNewCompName(String[] newCompName) {
		this.newCompName = newCompName;
	}

	public void setNewCompPortId(int[] newCompPortId) {
		this.newCompPortId = newCompPortId;
	}

	public void setStageClearBonus(int[] stageClearBonus) {
		this.stageClearBonus = stageClearBonus;
	}

	class Bonus {
		int id;
		boolean isBonus;
	}

	/**
	 * Controls the level-up arrow drawn over the blueprint icon; init sets it from
	 * StageFunction_Show_levelup_arrow whenever a stuff item is present.
	 */
	public static boolean bolShowLevelup_arrow = true;

}
