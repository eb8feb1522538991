/*
 * Runs the title screen: an optional splash of logo images, a background fade, an animated logo
 * with a tap prompt, and then a layer of login, server-selection and option buttons whose click
 * handlers depend on the build's channel flags. The int field state orders these stages. Animation
 * callbacks set it to 1, the first tap in onClick builds the buttons and posts a login message,
 * and a later callback sets 3 so touch events reach the buttons. Two root nodes hold everything,
 * and paint draws the scenery layer before the button layer. Sound and vibration switches persist
 * as a two-byte record, and the request methods write UWAPSegment messages to whichever
 * destination id UWAPSegment.defaultDstId holds.
 */
package com.talritia.loong.gamefunction;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.chlplugins.IPluginsCallback;
import com.talritia.chlplugins.TalritiaChannelPlugins;
import com.talritia.chlplugins.common.UserInfo;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionSetImage;
import com.talritia.loong.graphics.action.instant.JGActionShow;
import com.talritia.loong.graphics.action.interval.JGActionAnimate;
import com.talritia.loong.graphics.action.interval.JGActionAnimation;
import com.talritia.loong.graphics.action.interval.JGActionBezierBy;
import com.talritia.loong.graphics.action.interval.JGActionDelay;
import com.talritia.loong.graphics.action.interval.JGActionInterval;
import com.talritia.loong.graphics.action.interval.JGActionMoveBy;
import com.talritia.loong.graphics.action.interval.JGActionMoveTo;
import com.talritia.loong.graphics.action.interval.JGActionRepeatForever;
import com.talritia.loong.graphics.action.interval.JGActionRotateBy;
import com.talritia.loong.graphics.action.interval.JGActionScaleTo;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.action.interval.JGActionSpawn;
import com.talritia.loong.graphics.action.interval.JGActionTransparentTo;
import com.talritia.loong.graphics.action.interval.ease.JGEaseBounceOut;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.BezierConfig;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.manager.JGNodeManager;
import com.talritia.loong.graphics.sprite.ISpriteEventHandler;
import com.talritia.loong.graphics.sprite.JGClickSprite;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.graphics.sprite.JGSpriteFrameCache;
import com.talritia.loong.graphics.texture.JGTexture;
import com.talritia.loong.graphics.texture.JGTextureCache;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.FrmServerSelect;
import com.talritia.loong.ui.widget.EventParam;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.TalkingDataHelper;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.gateway.GatewayHelper;
import com.galvoria.loong.gtvm.GTVM;
import com.galvoria.loong.net.UWAPSegment;
import com.galvoria.newui.GuideUI;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Scale9Image;
import javax.microedition.media.MediaManager;

/**
 * init must run before any other member, because it creates the sprites and actions the rest of
 * the class reads; release undoes init and the button stage together.
 */
public class LogoFunction extends GameFunction {

	/**
	 * Screen stage. It is -100 until an intro callback sets 1; a tap in state 1 moves it to 2; the
	 * callback that ends the button show sequence sets 3; release sets 0. The input methods act
	 * only in states 1 and 3, so taps made while an animation is running are ignored.
	 */
	private int state = -100;
	private JGSprite background;
	private JGSprite free;
	private JGSprite logo;
	private JGSprite press;
	private JGSprite version;
	private JGSprite clickEnterServerlist;
	private JGSprite spriteRight;
	/**
	 * Both roots are placed at (240, 160) in init, so every child position in this class is an
	 * offset from that point rather than an absolute coordinate.
	 */
	private JGNode sprites = new JGNode();
	private JGNode btns = new JGNode();

	private Scale9Image imageRight;
	private boolean directLogin = false;
	private boolean directUcLogin = false;
	private boolean directDownJoyLogin = false;
	/**
	 * Reread from CommonData.getLoginData in init, initShowButtonsAni and the self-login path of
	 * EnterBtnHandler; saveLoginData serialises whatever this map holds at the time.
	 */
	public Map<String, String> loginData;
	private JGSprite accSprite;
	/**
	 * The repeat-forever actions are kept in fields because they never finish on their own, and
	 * release must remove them from the action manager by reference.
	 */
	private JGAction logoAction;
	private JGAction pressAction;
	private JGAction lightActionRep;

	private JGClickSprite serverbg;
	private JGSprite serverNewMark;
	private JGSprite serverBakMark;
	private JGSprite serverCurName;
	/**
	 * Set through setLoginKey and written as the first string of requestLoginGame, so it must be
	 * set before the enter-game request goes out.
	 */
	private String loginKey;
	private boolean nicknameGot = false;
	private boolean soundPause = false;
	/**
	 * Guards initShowButtonsAni so that the sprites are built once per init/release cycle; release
	 * clears it.
	 */
	private boolean buttonAniInited = false;
	/**
	 * Frames for the splash sequence; init leaves this empty when CommonData.logoImages is null or
	 * a server-list restart is requested, and an empty array skips the splash.
	 */
	private JGSpriteFrame[] splashLogo;
	/**
	 * When true, init skips the splash, and the background callback places the logo at rest and
	 * advances straight to the buttons through onClick(null).
	 */
	private boolean needInitServerList = false;

	public LogoFunction(int id) {
		super(id);
	}

	public void setNeedInitServerList(boolean isNeekInitServerList) {
		this.needInitServerList = isNeekInitServerList;
	}

	public boolean getNeedInitServerList() {
		return this.needInitServerList;
	}

	/**
	 * Record layout: byte 0 is 1 when sound is paused, byte 1 is 1 when vibration is off. For
	 * example, muted with vibration on gives {1, 0}.
	 */
	public void saveSwitchStatus() {
		byte saveData[] = new byte[2];
		saveData[0] = (byte) (soundPause ? 1 : 0);
		saveData[1] = (byte) (isShockOff ? 1 : 0);
		GTVM.saveRMSFile("SETTING_SWITCHSTATUS", saveData);
	}

	public void loadSwitchStatus() {
		// A null result means nothing has been saved yet; the fields then keep their false
		// defaults and MediaManager is left alone. A record shorter than two bytes is not handled
		// here.
		byte saveData[] = GTVM.loadRMSFile("SETTING_SWITCHSTATUS");
		if (saveData != null) {
			soundPause = (saveData[0] == 1) ? true : false;
			isShockOff = (saveData[1] == 1) ? true : false;
			if (soundPause) {
				MediaManager.getInstance().setOpenBgState(false);
				MediaManager.getInstance().pauseAllMedia();
			} else {
				MediaManager.getInstance().setOpenBgState(true);
			}
			if (isShockOff) {
				Utilities.IS_SHOCK_OFF = true;
			} else {
				Utilities.IS_SHOCK_OFF = false;
			}
		}
	}

	@Override
	public void init() {
		// All media is paused first, whatever the saved switch says; music only starts again
		// through playMedia(0, false) once the splash ends, or at once when there is no splash.
		MediaManager.getInstance().pauseAllMedia();
		loadSwitchStatus();
		CommonData.player.login = false;

		// 游戏选项按钮
		btnOption1 = JGSpriteFrame.create("btn_option_1");
		btnOption2 = JGSpriteFrame.create("btn_option_2");
		// Created here but positioned and added to btns only in initOptionButtons, and given its
		// handler in the channel chain of initShowButtonsAni.
		btnOptionSprite = new JGClickSprite(btnOption1, btnOption2);

		// CMCC机器帮助按钮
		if (CommonData.isCMCCVersion()) {
			btnHelp = new JGClickSprite(JGSpriteFrame.create("cmcc_btn_help"),
					JGSpriteFrame.create("cmcc_btn_help_p"));
		}

		CommonComponent.getUIPanel().switchUIStatus(false, false, false, false);
		CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);
		GuideUI.clearGuide();
		loginData = CommonData.getLoginData();

		Point viewSize = ResolutionHelper.sharedResolutionHelper().getViewSize();
		// The nine-slice image is built at the view's height and wrapped as a texture, so
		// spriteRight stretches to the full screen height.
		imageRight = new Scale9Image("mainpage_right", -1, viewSize.y);
		imageRight.split(2, 2, 10, 10);
		spriteRight = JGSprite.create(JGSpriteFrame.create(JGTexture.create(
				"mainpage_right", imageRight.getImage())));

		background = JGSprite
				.create(JGSpriteFrame.create("xj_background", true));

		free = JGSprite.create(JGSpriteFrame.create("free"));
		logo = JGSprite.create(JGSpriteFrame.create("logo"));
		String stringClickStartGame = Utilities
				.getLocalizeString(R.string.LogoFunction_clickStartGame);
		press = JGSprite.create(JGSpriteFrame.create(stringClickStartGame,
				0xffffff, 0, 30));
		String stringVersion = Utilities
				.getLocalizeString(R.string.LogoFunction_version);
		version = JGSprite.create(JGSpriteFrame.create(
				stringVersion + CommonData.version, 0xffffff, 0, 20));
		// Splash frames are built from logoImages in order; the server-list restart path
		// deliberately gets an empty array so the splash is not replayed.
		if (CommonData.logoImages != null && !getNeedInitServerList()) {
			this.splashLogo = new JGSpriteFrame[CommonData.logoImages.length];
			for (int i = 0; i < this.splashLogo.length; i++) {
				this.splashLogo[i] = JGSpriteFrame.create(CommonData.logoImages[i]);
			}
		} else {
			this.splashLogo = new JGSpriteFrame[0];
		}

		// 初始状态
		background.setAlpha(0);
		// Starts hidden and fully transparent; bgAction shows it and fades it to 255 over 0.6 s.
		background.setVisible(false);

		press.setVisible(false);
		// Anchored at its bottom centre, 155 below the root point. It stays hidden at alpha 0
		// until pressAction's Show and fades run.
		press.setAnchor(0.5f, 1.0f);
		press.setPosition(0, 155);
		press.setAlpha(0);

		logo.setVisible(false);

		free.setAnchor(1, 0);
		// Anchored at its top-right corner at x = 300. freeMoveIn slides it 60 left over 1 s, so
		// its resting x is 240, which is the value the server-list path sets directly.
		free.setPosition(300, -160);

		version.setAnchor(0, 0);
		// Anchored top-left at (-240, -160), the upper-left corner relative to the root point;
		// shown only when the logo finishes its intro.
		version.setPosition(-240, -160);
		version.setVisible(false);

		btns.setPosition(240, 160);
		sprites.setPosition(240, 160);

		// Z orders: the background at -1 sits under everything, version and press use the default,
		// and free and logo at 1 draw above them.
		sprites.addChild(background, -1);
		sprites.addChild(version);
		sprites.addChild(press);

		sprites.addChild(free, 1);
		sprites.addChild(logo, 1);

		// Moving 10 up over 1 s and then reversing makes the logo bob up and back down on a 2 s
		// cycle.
		JGActionMoveBy logoMove = new JGActionMoveBy(1.0f, new PointF(0, -10));

		logoAction = new JGActionRepeatForever(new JGActionSequence(logoMove,
				logoMove.reverse()));

		// One prompt cycle is 0.6 s fade in, 0.5 s hold, 0.6 s fade out and 0.5 s pause, which is
		// 2.2 s before it repeats.
		pressAction = new JGActionRepeatForever(new JGActionSequence(
				new JGActionShow(), new JGActionTransparentTo(0.6f, 255),
				new JGActionDelay(0.5f), new JGActionTransparentTo(0.6f, 0),
				new JGActionDelay(0.5f)));

		// 动作设置
		final JGActionMoveBy freeMoveIn = new JGActionMoveBy(1.0f,
				new PointF(-60, 0));

		// LOGO下落，然后弹跳动作
		final JGActionSequence logoDropAction = new JGActionSequence(
				new JGActionShow(), new JGEaseBounceOut(new JGActionMoveBy(
						2.0f, new PointF(0, 155))), new JGActionCallback(
						new IActionCallback() {

							// Fires after the 2 s bounce-eased drop, which moves the logo from y =
							// -215 down by 155 to y = -60; only then does state become 1 and the
							// tap prompt start.
							@Override
							public void anctionCallback(JGNode target) {
								// 保存现在的状态，以便于显示按钮
								state = 1;
								press.runAction(pressAction);
								logo.runAction(logoAction);

								free.runAction(freeMoveIn);
								version.setVisible(true);
							}
						}));

		// 显示LOGO，同时放大并沿曲线移动
		final JGActionSequence logoGrowAction = new JGActionSequence(
				new JGActionShow(), new JGActionSpawn(new JGActionScaleTo(2.0f,
						1.0f, 1.0f), new JGActionBezierBy(2.0f,
						new BezierConfig(new PointF(0, 155), new PointF(0,
								180), new PointF(0, 250)))),
				new JGActionCallback(new IActionCallback() {

					// Runs the same finishing steps as the drop callback, so the screen reaches
					// the same stage whichever intro the random draw picked.
					@Override
					public void anctionCallback(JGNode target) {
						// 保存现在的状态，以便于显示按钮
						state = 1;
						press.runAction(pressAction);
						logo.runAction(logoAction);

						free.runAction(freeMoveIn);
						version.setVisible(true);

					}
				}));

		// 背景动画，显示，透明度渐变，显示LOGO
		int randomInt = Utilities.random(0, 100);
		// randomInt is read again inside bgAction's callback, so the same draw that set the
		// starting scale also picks the matching animation. Only the grow path starts at scale
		// 0.01, because logoGrowAction scales it to 1.0.
		if (!CommonData.isTencentVersion()) {
			// Above 50 the logo starts at scale 0.01 and grows along a curve (logoGrowAction);
			// otherwise it drops and bounces (logoDropAction). Both start at y = -215.
			if (randomInt > 50) {
				logo.setPosition(0, -215);
				logo.setScale(0.01f);
			} else {
				logo.setPosition(0, -215);
			}

		} else {

			// These builds skip the intro motion entirely, so the logo is placed directly at the
			// resting y that the server-list path also uses.
			logo.setPosition(0, -80);
		}

		// Runs after the splash, or at once without one: show, fade in over 0.6 s, then the
		// callback chooses between the server-list shortcut, the animated intro and the fixed-logo
		// variant.
		final JGActionSequence bgAction = new JGActionSequence(new JGActionShow(),
				new JGActionTransparentTo(0.6f, 255),
				new JGActionCallback(new IActionCallback() {

					@Override
					public void anctionCallback(JGNode target) {

						// Reproduces the end state of the intro without animating it: logo at
						// scale 1 and y = -80, free at x = 240 where freeMoveIn would leave it. It
						// then sets state 1 and calls onClick(null), which is safe only because
						// the state-1 branch never reads its parameter.
						if (getNeedInitServerList()) {
							state = 1;
							press.setVisible(false);

							logo.setVisible(true);
							logo.setScale(1.0f);
							logo.setPosition(0, -80);
							logo.runAction(logoAction);
							
							PointF pos = free.getPosition();
							free.setPosition(240, pos.y);
							free.setVisible(true);
							
							version.setVisible(true);
							
							onClick(null);
						} else {
							// The background node is removed from the node manager before the logo
							// intro starts; a thread built from Utilities and
							// CommonData.csbAddress is started alongside it.
							JGNodeManager.sharedJGNodeManager().removeNode(
									background);
							if (!CommonData.isTencentVersion()) {

								new Thread(new Utilities(
										CommonData.csbAddress, 1, false, null))
										.start();

								if (randomInt > 50) {
									logo.runAction(logoGrowAction);
								} else {
									logo.runAction(logoDropAction);
								}
							} else {
								// 保存现在的状态，以便于显示按钮
								state = 1;
								// These builds skip the intro, so the finishing steps run here
								// directly, and the logo is made visible since no Show action
								// reaches it.
								press.runAction(pressAction);
								logo.runAction(logoAction);

								free.runAction(freeMoveIn);
								version.setVisible(true);
								logo.setVisible(true);

							}
						}
					}
				}));

		// logo动画
		if (this.splashLogo.length > 0) {

			// 先保存图片引用，以在动作结束时删除引用
			final JGSprite logoSprite = JGSprite.create(this.splashLogo[0]);
			// A single sprite shows every splash frame in turn; it starts hidden at alpha 0 so the
			// first Show and fade control its appearance.
			logoSprite.setAlpha(0);
			logoSprite.setVisible(false);

			// 创建Logo显示动画
			List<JGActionInterval> actList = new ArrayList<JGActionInterval>();
			// Each image adds five actions: show, a 0.3 s fade in, a 1 s hold, a 0.3 s fade out,
			// then either a frame swap or the final callback. With three images that is 15 actions
			// and 4.8 s of display.
			for (int i = 0; i < this.splashLogo.length; i++) {
				// 显示，透明0-255-0，延时1秒
				actList.add(new JGActionShow());
				actList.add(new JGActionTransparentTo(0.3f, 255));
				actList.add(new JGActionDelay(1.0f));
				actList.add(new JGActionTransparentTo(0.3f, 0));

				// 非最后一张时，切换图片，最后一张，从logo页切换到启动页动画
				if (i < this.splashLogo.length - 1) {
					// Swapping the frame on the same sprite keeps one node in the tree instead of
					// adding a sprite per image.
					actList.add(new JGActionSetImage(this.splashLogo[i + 1]));
				} else {
					// Logo sprite is held in a final local so that this callback can detach it
					// once the last image has faded; the callback then starts the music and the
					// background sequence.
					actList.add(new JGActionCallback(new IActionCallback() {
						@Override
						public void anctionCallback(JGNode target) {

							// 播放音乐
							MediaManager.getInstance().playMedia(0, false);

							background.runAction(bgAction);

							sprites.removeChild(logoSprite);
						}
					}));
				}
			}

			// The list is copied into an array because JGActionSequence is built here from an
			// array of interval actions.
			JGActionInterval[] acts = new JGActionInterval[actList.size()];
			actList.toArray(acts);
			JGActionSequence compLogoAction = new JGActionSequence(acts);

			// 执行
			logoSprite.runAction(compLogoAction);
			sprites.addChild(logoSprite);
		} else {
			// Without splash images, the music and the background fade start immediately.
			MediaManager.getInstance().playMedia(0, false);
			background.runAction(bgAction);
		}
	}

	// 服务器更改标记
	public void updateButtonStatus() {

		// 更新服务器信息
		serverCurName.init(JGSpriteFrame.create(
				CommonData.serverName[CommonData.loginServerIDIndex],
				0xffffff, 0, 20));

		// The server label above is built from serverName[loginServerIDIndex], so the index must
		// be a valid entry. loginBakForServerID must be non-null here: an empty array shows the
		// new marker, otherwise the backup marker. Both branches make the selector visible again,
		// which restores it if the first build hid it because that array was null.
		if (CommonData.loginBakForServerID.length == 0) {
			serverNewMark.setVisible(true);
			serverBakMark.setVisible(false);
			clickEnterServerlist.setVisible(true);
			serverbg.setVisible(true);
		} else {
			serverNewMark.setVisible(false);
			serverBakMark.setVisible(true);
			clickEnterServerlist.setVisible(true);
			serverbg.setVisible(true);
		}
	}

	/**
	 * Called from onClick in state 1. The first call builds the button layer; any later call
	 * before release only refreshes the server display through updateButtonStatus.
	 */
	public void initShowButtonsAni() {
		// 如果还执行这个函数视为改变服务器等操作
		if (this.buttonAniInited) {
			updateButtonStatus();

		} else {
			// 创建按钮，开始游戏
			this.buttonAniInited = true;

			final JGClickSprite enterGame = new JGClickSprite(
					JGSpriteFrame.create("entergame"),
					JGSpriteFrame.create("entergamesmall"));
			final JGClickSprite officialWeb = new JGClickSprite(
					JGSpriteFrame.create("officialweb"),
					JGSpriteFrame.create("officialweb_p"));

			// The login button's art depends on isTencentHallVersion; its handler is chosen later
			// in the channel chain.
			final JGClickSprite loginGame;
			if (CommonData.isTencentHallVersion()) {
				loginGame = new JGClickSprite(
						JGSpriteFrame.create("btn_qqhall"),
						JGSpriteFrame.create("btn_qqhall_p"));

			} else {
				loginGame = new JGClickSprite(
						JGSpriteFrame.create("xj_login"),
						JGSpriteFrame.create("loginsmall"));

			}

			if (CommonData.isTencentVersion()) {

			} else {

				loginData = CommonData.getLoginData();
				if (loginData.get("loginname") != null) {
					String stringAccount = Utilities
							.getLocalizeString(R.string.LogoFunction_account);
					String accountText = stringAccount
							+ loginData.get("loginname");
				}

			}

			// An empty, hidden label at (0, 45), added to sprites rather than btns, so it is never
			// hit-tested as a button.
			accSprite = JGSprite.create(JGSpriteFrame.create("",
					0xffffff, 0, 24));

			// 创建按钮
			JGSprite enterGameLight = new JGSprite();

			// 按钮背后光效动画
			JGActionAnimation animation = new JGActionAnimation();
			// Frames 0 to 7 at 0.03 s each, plus a ninth entry with a null frame, give a 0.27 s
			// flash; with the 2 s delay, one loop lasts 2.27 s.
			for (int i = 0; i <= 7; i++) {
				animation.addFrame(
						JGSpriteFrame.create("entergame_light_" + i), 0.03f);
			}
			animation.addFrame(null, 0.03f);

			JGActionAnimate animate = new JGActionAnimate(animation);
			lightActionRep = new JGActionRepeatForever(
					new JGActionSequence(animate, new JGActionDelay(2.0f)));

			final JGActionSequence showEnterSeq = new JGActionSequence(
					new JGActionShow());

			final JGActionSequence showLoginSeq = new JGActionSequence(
					new JGActionShow());

			// Only this callback sets state 3, so the input methods start routing touches to the
			// buttons once the official-web show sequence completes.
			final JGActionSequence showOfficialSeq = new JGActionSequence(
					new JGActionShow(), new JGActionCallback(
							new IActionCallback() {
								@Override
								public void anctionCallback(JGNode target) {
									enterGameLight.setVisible(true);
									enterGameLight.runAction(lightActionRep);
									state = 3;
								}
							}));

			// The zero-length move of (0, 0) adds no time; the callback then starts all three
			// button show sequences together.
			final JGActionSequence showRightSeq = new JGActionSequence(
					new JGActionShow(), new JGActionMoveBy(0, new PointF(0, 0)),
					new JGActionCallback(new IActionCallback() {

						@Override
						public void anctionCallback(JGNode target) {
							enterGame.runAction(showEnterSeq);
							loginGame.runAction(showLoginSeq);
							officialWeb.runAction(showOfficialSeq);

						}
					}));

			// Starting this sequence sets off the whole button chain, which ends with state 3.
			spriteRight.runAction(showRightSeq);

			accSprite.setVisible(false);
			accSprite.setPosition(0, 45);

			enterGame.setVisible(false);
			enterGame.setPosition(0, 85);

			enterGameLight.setVisible(false);
			enterGameLight.setPosition(0, 85);
			// The light shares enterGame's position and copies its content size, so the flash
			// overlays the button exactly; it is added later at z 1 to draw on top.
			enterGameLight
					.setContentSize(new Point(enterGame.getContentSize()));

			// loginGame and officialWeb share (0, 130); officialWeb is given a show sequence but
			// is not added to btns.
			loginGame.setPosition(0, 130);
			loginGame.setVisible(false);

			officialWeb.setPosition(0, 130);
			officialWeb.setVisible(false);

			// 更新服务器信息
			serverbg = new JGClickSprite(JGSpriteFrame.create("serverbg"),
					JGSpriteFrame.create("serverbg_p"));
			// Tapping the server background opens the server selection form through
			// OpenServerListHandler.
			serverbg.setPosition(3, 29);
			serverbg.setEventHandler(new OpenServerListHandler());

			// An index of -1 means no server is selected yet, so an empty label is used instead of
			// indexing serverName with -1.
			if (CommonData.loginServerIDIndex == -1) {
				serverCurName = JGSprite.create(JGSpriteFrame.create("",
						0xffffff, 20));
			} else {
				serverCurName = JGSprite
						.create(JGSpriteFrame.create(
								CommonData.serverName[CommonData.loginServerIDIndex],
								0xffffff, 0, 20));
			}
			serverCurName.setPosition(-19, 31);
			String stringClickTip = Utilities
					.getLocalizeString(R.string.LogoFunction_clickTip);
			clickEnterServerlist = JGSprite.create(JGSpriteFrame.create(
					stringClickTip, 0xffffff, 18));
			clickEnterServerlist.setPosition(57, 31);

			serverNewMark = JGSprite.create(JGSpriteFrame.create("login_new_tip"));
			serverBakMark = JGSprite.create(JGSpriteFrame.create("login_bak_tip"));

			serverNewMark.setPosition(-37, 7);
			serverBakMark.setPosition(-37, 7);
			// A null backup list hides the whole server selector, an empty one shows the new
			// marker, and a non-empty one shows the backup marker.
			if (CommonData.loginBakForServerID == null) {
				serverNewMark.setVisible(false);
				serverBakMark.setVisible(false);
				clickEnterServerlist.setVisible(false);
				serverbg.setVisible(false);
			} else if (CommonData.loginBakForServerID.length == 0) {
				serverNewMark.setVisible(true);
				serverBakMark.setVisible(false);
			} else {
				serverNewMark.setVisible(false);
				serverBakMark.setVisible(true);
			}

			// The checks run in this order and the first matching flag wins. Every branch installs
			// btnOptionsHandler, so the options button works for each channel, while loginGame
			// gets no handler in the UC, DownJoy and 91 branches.
			if (CommonData.isTencentVersion()) {
				enterGame.setEventHandler(new EnterBtnTencentHandler());
				loginGame.setEventHandler(new LoginBtnTencentHandler());
				if (CommonData.isTencentHallVersion()) {

					loginGame.setVisible(false);

				}
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
			} else if (CommonData.isUCVersion()) {
				enterGame.setEventHandler(new EnterBtnUcHandler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
			} else if (CommonData.isDownJoyVersion()) {
				enterGame.setEventHandler(new EnterBtnDownJoyHandler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
			} else if (CommonData.is360Version()) {
				enterGame.setEventHandler(new EnterBtn360Handler());
				loginGame.setEventHandler(new LoginBtn360Handler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
			} else if (CommonData.is91Version()) {
				enterGame.setEventHandler(new EnterBtn91Handler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
			} else if (CommonData.isXIAOMIVersion()) {
				enterGame.setEventHandler(new EnterBtnXiaoMiHandler());
				loginGame.setEventHandler(new LoginBtnXiaoMiHandler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
			} else if (CommonData.isGatewayVersion()) {
				enterGame.setEventHandler(new EnterBtnGatewayHandler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
				loginGame.setEventHandler(new LoginBtnGatewayHandler());
			} else if (CommonData.isXinMeiVersion()) {
				enterGame.setEventHandler(new EnterBtnXinMeiHandler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
				loginGame.setEventHandler(new LoginBtnXinmeiHandler());
			} else if (CommonData.isBaiduVersion()) {
				enterGame.setEventHandler(new EnterBtnBaiduHandler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
				loginGame.setEventHandler(new LoginBtnBaiduHandler());
			} else {
				enterGame.setEventHandler(new EnterBtnHandler());
				loginGame.setEventHandler(new LoginBtnHandler());
				btnOptionSprite.setEventHandler(new btnOptionsHandler());
			}
			// The server selector parts are added before the game buttons; the input loops walk
			// btns.getChildren() in this order.
			btns.addChild(this.serverbg);
			btns.addChild(this.serverNewMark);
			btns.addChild(this.serverBakMark);
			btns.addChild(this.serverCurName);
			btns.addChild(this.clickEnterServerlist);

			btns.addChild(enterGame);
			// loginGame joins btns only outside these four channel checks, so for those channels
			// it is never drawn by btns or reached by the input loops.
			if (!CommonData.isDownJoyVersion() && !CommonData.isUCVersion()
					&& !CommonData.isTencentHallVersion()
					&& !CommonData.is91Version()) {

				btns.addChild(loginGame);
			}
			btns.addChild(enterGameLight, 1);

			sprites.addChild(accSprite);

			// CMCC机器添加帮助按钮
			if (CommonData.isCMCCVersion()) {
				// 帮助按钮
				btnHelp.setPosition(218, 135);
				// Mirrors the options button at (218, 135) on the opposite side; a click posts
				// message 1 to the activity's cmccHandler.
				btns.addChild(btnHelp);
				btnHelp.setEventHandler(new ISpriteEventHandler() {
					@Override
					public void onRaiseUp() {
					}

					@Override
					public void onPressDown() {
					}

					@Override
					public void onClick() {

						LoongActivity.instance.cmccHandler.sendEmptyMessage(1);
					}
				});
			}
			// Runs last so that btnOptionSprite already has its handler from the channel chain
			// above when it is added to btns.
			initOptionButtons();

		}
	}

	/**
	 * setSeverIndex runs first so that loginServerIDIndex is current before serverName is indexed;
	 * like updateButtonStatus, it needs a non-null loginBakForServerID and a valid index, but it
	 * leaves the selector's visibility unchanged.
	 */
	public void refreshServerInfo() {

		CommonData.setSeverIndex();

		if (CommonData.loginBakForServerID.length == 0) {
			serverNewMark.setVisible(true);
			serverBakMark.setVisible(false);
		} else {
			serverNewMark.setVisible(false);
			serverBakMark.setVisible(true);
		}

		serverCurName.init(JGSpriteFrame.create(
				CommonData.serverName[CommonData.loginServerIDIndex],
				0xffffff, 0, 20));
	}

	// 服务器列表请求
	public void initServerListRequest() {
		// The destination is a static default, so later segments also go to the ipd server until
		// another method changes it.
		UWAPSegment.defaultDstId = CommonData.ipdServerId;
		UWAPSegment msg = new UWAPSegment((byte) 0x11, (byte) 0x03);
		Utilities.sendRequest(msg);
		String stringSysMsg = Utilities
				.getLocalizeString(R.string.LogoFunction_initServerList);
		MessageDialogue.openSystemMsg("", stringSysMsg, null);
	}

	// 游戏请求
	public void requestLoginGame() {
		// Body order is login key, client version string, then device model. No destination is set
		// here; getServerAndEnterGame sets the selected server first. An IOException while writing
		// skips both the send and the dialog.
		UWAPSegment msg = new UWAPSegment((byte) 0x30, (byte) 0x01);
		try {
			msg.writeString(loginKey);
			msg.writeString(CommonData.versionString);
			msg.writeString(CommonData.DEVICE_MODEL);
			Utilities.sendRequest(msg);
			String stringSysMsg = Utilities
					.getLocalizeString(R.string.LogoFunction_sysMsg);
			MessageDialogue.openSystemMsg("", stringSysMsg, null);
		} catch (IOException e) {
		}
	}

	/**
	 * 游戏选项按钮字段 状态字段 开关
	 */
	private boolean isOptionsOpen;
	private JGClickSprite btnOptionSprite;
	private JGClickSprite btnShockSprite;
	public JGClickSprite btnSound;
	private JGClickSprite btnOfficialWebSprite;
	private JGAction btnOptionAction;
	private JGAction btnSoundAction;
	private JGAction btnShockAction;
	private JGAction btnOfficialWebAction;
	private JGSpriteFrame btnOption1;
	private JGSpriteFrame btnOption2;
	private JGSpriteFrame btnShock1;
	private JGSpriteFrame btnShock2;
	private JGSpriteFrame btnShock3;
	private JGSpriteFrame btnShock4;
	private boolean isShockOff;
	private int btnOptionSpriteX;
	private int btnOptionSpriteY;
	public JGSpriteFrame voice1;
	public JGSpriteFrame voice2;
	public JGSpriteFrame voice3;
	public JGSpriteFrame voice4;
	private JGClickSprite btnHelp;

	private void initOptionButtons() {

		// The anchor point (-218, 135) is relative to btns at (240, 160), so it lands at (22, 295)
		// in the parent's coordinates; all three option sprites start hidden at this same spot.
		btnOptionSpriteX = -218;
		btnOptionSpriteY = 135;
		// 游戏选项按钮
		btnOptionSprite.setPosition(btnOptionSpriteX, btnOptionSpriteY);

		// 声音开关选项
		voice1 = JGSpriteFrame.create("voice_1");
		voice2 = JGSpriteFrame.create("voice_2");
		voice3 = JGSpriteFrame.create("voice_3");
		voice4 = JGSpriteFrame.create("voice_4");
		// The image pair follows the loaded switch: voice3 and voice4 for paused sound, voice1 and
		// voice2 otherwise. The click handlers swap between the same pairs.
		if (soundPause) {
			btnSound = new JGClickSprite(voice3, voice4);
		} else {
			btnSound = new JGClickSprite(voice1, voice2);
		}
		btnSound.setPosition(btnOptionSpriteX, btnOptionSpriteY);
		btnSound.setVisible(false);

		// 震动开关选项
		btnShock1 = JGSpriteFrame.create("shock_1");
		btnShock2 = JGSpriteFrame.create("shock_2");
		btnShock3 = JGSpriteFrame.create("shock_3");
		btnShock4 = JGSpriteFrame.create("shock_4");
		if (isShockOff) {
			btnShockSprite = new JGClickSprite(btnShock3, btnShock4);
		} else {
			btnShockSprite = new JGClickSprite(btnShock1, btnShock2);
		}

		btnShockSprite.setPosition(btnOptionSpriteX, btnOptionSpriteY);
		btnShockSprite.setVisible(false);

		// 官网选项
		btnOfficialWebSprite = new JGClickSprite(
				JGSpriteFrame.create("officialweb"),
				JGSpriteFrame.create("officialweb_p"));
		btnOfficialWebSprite.setPosition(btnOptionSpriteX, btnOptionSpriteY);
		btnOfficialWebSprite.setVisible(false);

		// The three option sprites are added before the options button itself, and all of them are
		// reached by the same btns input loops.
		btns.addChild(btnSound);
		btns.addChild(btnShockSprite);
		btns.addChild(btnOfficialWebSprite);
		btns.addChild(btnOptionSprite);

	}

	/** 请求角色登陆 */
	public void requestPlayerLogin(String name) {
		// The send sits outside the try, so the segment is still sent if writing the name throws.
		UWAPSegment msg = new UWAPSegment((byte) 0x30, (byte) 0x07);

		try {
			msg.writeString(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utilities.sendRequest(msg);
	}

	/**
	 * Two stages: 0.1 s up to y = 135 - 62 = 73, then 0.1 s back to 75 for a small settle. The
	 * first callback reads btnSoundAction when it fires, so this field must be assigned before
	 * runAction, and SoundBtnHandler is attached only once the button is at rest.
	 */
	private void btnSoundActionOn() {
		btnSound.setVisible(true);
		// 动画效果0.1s移出
		JGActionSequence btnSoundAction1 = new JGActionSequence(
				new JGActionShow(), new JGActionMoveTo(0.1f, new PointF(
						btnOptionSpriteX, btnOptionSpriteY - 62)),
				new JGActionCallback(new IActionCallback() {

					@Override
					public void anctionCallback(JGNode target) {
						btnSound.runAction(btnSoundAction);
					}
				}));

		// 动画效果0.1s回弹到展开位置
		btnSoundAction = new JGActionSequence(new JGActionShow(),
				new JGActionMoveTo(0.1f, new PointF(btnOptionSpriteX,
						btnOptionSpriteY - 60)), new JGActionCallback(
								new IActionCallback() {

									@Override
									public void anctionCallback(JGNode target) {
										btnSound.setEventHandler(new SoundBtnHandler());
									}
								}));

		btnSound.runAction(btnSoundAction1);

	}

	/**
	 * Moves back under the options button in 0.1 s, then hides it and detaches its handler, so a
	 * collapsed button does not react to touches.
	 */
	private void btnSoundActionOff() {
		btnSound.setVisible(true);
		// 动画效果0.1s复初位
		btnSoundAction = new JGActionSequence(new JGActionShow(),
				new JGActionMoveTo(0.1f, new PointF(btnOptionSpriteX,
						btnOptionSpriteY)), new JGActionCallback(
								new IActionCallback() {

									@Override
									public void anctionCallback(JGNode target) {
										btnSound.setVisible(false);
										btnSound.setEventHandler(null);
									}
								}));

		btnSound.runAction(btnSoundAction);

	}

	/**
	 * Diagonal slide: first to (-218 + 37, 135 - 40) = (-181, 95), then settling at (-183, 97),
	 * where btnShockHandler is attached.
	 */
	private void btnShockActionOn() {
		btnShockSprite.setVisible(true);
		// 动画效果0.1s移出
		JGActionSequence btnShockAction1 = new JGActionSequence(
				new JGActionShow(), new JGActionMoveTo(0.1f, new PointF(
						btnOptionSpriteX + 37, btnOptionSpriteY - 40)),
				new JGActionCallback(new IActionCallback() {

					@Override
					public void anctionCallback(JGNode target) {
						btnShockSprite.runAction(btnShockAction);
					}
				}));

		// 动画效果0.1s回弹到展开位置
		btnShockAction = new JGActionSequence(new JGActionShow(),
				new JGActionMoveTo(0.1f, new PointF(btnOptionSpriteX + 35,
						btnOptionSpriteY - 38)), new JGActionCallback(
								new IActionCallback() {

									@Override
									public void anctionCallback(JGNode target) {
										btnShockSprite
												.setEventHandler(new btnShockHandler());
									}
								}));

		btnShockSprite.runAction(btnShockAction1);

	}

	/**
	 * Returns to (-218, 135), then hides the sprite and removes its handler once the move
	 * completes.
	 */
	private void btnShockActionOff() {
		btnShockSprite.setVisible(true);
		// 动画效果0.1s复初位
		btnShockAction = new JGActionSequence(new JGActionShow(),
				new JGActionMoveTo(0.1f, new PointF(btnOptionSpriteX,
						btnOptionSpriteY)), new JGActionCallback(
								new IActionCallback() {

									@Override
									public void anctionCallback(JGNode target) {
										btnShockSprite.setVisible(false);
										btnShockSprite.setEventHandler(null);
									}
								}));

		btnShockSprite.runAction(btnShockAction);

	}

	/**
	 * Horizontal slide: first to x = -218 + 57 = -161, then settling at -163 on the same y, where
	 * OfficialWebHandler is attached.
	 */
	private void btnOfficialWebActionOn() {

		btnOfficialWebSprite.setVisible(true);
		// 动画效果0.1s移出
		JGActionSequence btnOfficialWebAction1 = new JGActionSequence(
				new JGActionShow(), new JGActionMoveTo(0.1f, new PointF(
						btnOptionSpriteX + 57, btnOptionSpriteY)),
				new JGActionCallback(new IActionCallback() {

					@Override
					public void anctionCallback(JGNode target) {
						btnOfficialWebSprite.runAction(btnOfficialWebAction);
					}
				}));

		// 动画效果0.1s回弹到展开位置
		btnOfficialWebAction = new JGActionSequence(
				new JGActionShow(), new JGActionMoveTo(0.1f, new PointF(
						btnOptionSpriteX + 55, btnOptionSpriteY)),
				new JGActionCallback(new IActionCallback() {

					@Override
					public void anctionCallback(JGNode target) {
						btnOfficialWebSprite.setEventHandler(new OfficialWebHandler());
					}
				}));

		btnOfficialWebSprite.runAction(btnOfficialWebAction1);

	}

	/**
	 * Same collapse as the other option sprites: back to the anchor, then hidden with no handler.
	 */
	private void btnOfficialWebActionOff() {
		btnOfficialWebSprite.setVisible(true);
		// 动画效果0.1s复初位
		btnOfficialWebAction = new JGActionSequence(new JGActionShow(),
				new JGActionMoveTo(0.1f, new PointF(btnOptionSpriteX,
						btnOptionSpriteY)), new JGActionCallback(
								new IActionCallback() {

									@Override
									public void anctionCallback(JGNode target) {
										btnOfficialWebSprite.setVisible(false);
										btnOfficialWebSprite.setEventHandler(null);
									}
								}));

		btnOfficialWebSprite.runAction(btnOfficialWebAction);

	}

	/**
	 * Saves the switches first, then releases sprites and clears state. serverBakMark,
	 * serverNewMark and serverCurName are created only by initShowButtonsAni, so release expects
	 * the button stage to have been built.
	 */
	@Override
	public void release() {
		saveSwitchStatus();
		buttonAniInited = false;
		directLogin = false;

		imageRight = null;
		nicknameGot = false;
		background.release();
		free.release();
		logo.release();
		press.release();
		version.release();
		spriteRight.release();
		serverBakMark.release();
		serverNewMark.release();
		serverCurName.release();
		serverCurName = null;
		serverBakMark = null;
		serverNewMark = null;
		background = null;
		free = null;
		this.splashLogo = null;
		logo = null;
		press = null;
		version = null;
		spriteRight = null;
		state = 0;
		sprites.removeAllChildren();
		btns.removeAllChildren();
		// Repeat-forever actions never end by themselves, so they are removed explicitly before
		// the fields are nulled.
		JGActionManager.sharedJGActionManager().removeAction(pressAction);
		JGActionManager.sharedJGActionManager().removeAction(logoAction);
		JGActionManager.sharedJGActionManager().removeAction(lightActionRep);

		pressAction = null;
		logoAction = null;
		lightActionRep = null;
		// Both caches are cleared after every sprite has been released, so the next init recreates
		// its textures and frames.
		JGTextureCache.sharedJGTextureCache().clear();
		JGSpriteFrameCache.sharedJGSpriteFrameCache().clear();
		CommonData.bLoginedRepeat = false;
	}

	@Override
	public boolean isPrepared() {
		return true;
	}

	@Override
	public void reset() {

	}

	@Override
	public void cycle() {
		if (CommonData.isTencentVersion()) {

		}
	}

	@Override
	public void paint(Graphics g) {
		// The scenery layer is drawn before the button layer, so the buttons appear above the logo
		// and background.
		sprites.visit(g);
		btns.visit(g);
	}

	/**
	 * Only states 1 and 3 react; in 2 the tap is ignored while the buttons animate in.
	 */
	@Override
	public void onClick(EventParam param) {
		super.onClick(param);
		switch (state) {
		case 1:
			// Moving to 2 blocks repeat taps from building the buttons twice before the show
			// callback sets 3.
			state++;
			// The check runs before removeChild, so the press-screen event is recorded only while
			// the prompt is still attached; on the server-list path it was never added.
			if (sprites.getChildren().contains(press)) {
				TalkingDataHelper.getHelper().event_inotgame_pressScreen();
			}
			sprites.removeChild(press);
			// All three branches build the buttons, record the pre-login event and post
			// getHandlerType()'s code to loginHandler; only the order of the first two steps
			// differs in the last branch.
			if (CommonData.isDownJoyVersion() || CommonData.isUCVersion()
					|| CommonData.isTencentVersion()
					|| CommonData.is360Version() || CommonData.is91Version()
					|| CommonData.isXIAOMIVersion()
					|| CommonData.isBaiduVersion()) {
				initShowButtonsAni();
				TalkingDataHelper.getHelper().event_inotgame_preLogin();
				LoongActivity.instance.loginHandler
						.sendEmptyMessage(getHandlerType());

			} else if (CommonData.isXinMeiVersion()
					|| CommonData.isGatewayVersion()) {
				initShowButtonsAni();
				TalkingDataHelper.getHelper().event_inotgame_preLogin();
				LoongActivity.instance.loginHandler
						.sendEmptyMessage(getHandlerType());
			} else {
				TalkingDataHelper.getHelper().event_inotgame_preLogin();
				initShowButtonsAni();
				LoongActivity.instance.loginHandler
						.sendEmptyMessage(getHandlerType());
			}
			break;
		case 3:
			// Touches reach the buttons only when no message dialog and no UI form is on top, so
			// an open overlay takes all input.
			if (CommonComponent.getUIPanel().getTopMessageDialog() == null
					&& CommonComponent.getUIPanel().getTopUI() == null) {

				for (JGNode node : this.btns.getChildren()) {
					if (node instanceof JGClickSprite) {
						JGClickSprite clickSprite = ((JGClickSprite) node);
						// Every click sprite whose real rectangle contains the point receives
						// event 3, so overlapping sprites under the same point are all triggered.
						if (clickSprite.getRealRect().containsPoint(
								param.eventX, param.eventY)) {
							clickSprite.onEvent(3);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onActionDown(EventParam param) {
		super.onActionDown(param);
		// Same gating as onClick; sprites under the point receive event 32768.
		switch (state) {
		case 3:
			if (CommonComponent.getUIPanel().getTopMessageDialog() == null
					&& CommonComponent.getUIPanel().getTopUI() == null) {

				for (JGNode node : this.btns.getChildren()) {
					if (node instanceof JGClickSprite) {
						JGClickSprite clickSprite = ((JGClickSprite) node);
						if (clickSprite.getRealRect().containsPoint(
								param.eventX, param.eventY)) {
							clickSprite.onEvent(32768);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onActionUp(EventParam param) {
		super.onActionUp(param);
		// Only in state 3, and only when nothing is open on top of the screen.
		switch (state) {
		case 3:
			if (CommonComponent.getUIPanel().getTopMessageDialog() == null
					&& CommonComponent.getUIPanel().getTopUI() == null) {

				// 抬起事件发给所有按钮，不判断点击位置
				for (JGNode node : this.btns.getChildren()) {
					if (node instanceof JGClickSprite) {
						JGClickSprite clickSprite = ((JGClickSprite) node);
						clickSprite.onEvent(32769);
					}
				}
			}
			break;
		}

	}

	/** 请求登陆 */
	public void requestLogin(String name, String password) {

		// Sets the destination to the account center before sending; the login name and password
		// are kept in CommonData.account, and in the GlobalVars that 16/49 saves them from, before the
		// request is written.
		UWAPSegment.defaultDstId = CommonData.accountCenterId;
		String stringSysMsg = Utilities
				.getLocalizeString(R.string.LogoFunction_sysMsg);
		MessageDialogue.openSystemMsg("", stringSysMsg, null);
		try {
			CommonData.account.name = name;
			CommonData.account.password = password;
			GlobalVar.setGlobalValue("LOGIN_USERNAME", name);
			GlobalVar.setGlobalValue("LOGIN_PASSWORD", password);
			// Body order is name, password, then CommonData.channel.
			UWAPSegment msg = new UWAPSegment((byte) 0x10, (byte) 0x01);
			msg.writeString(name);
			msg.writeString(password);
			msg.writeString(CommonData.channel);
			Utilities.sendRequest(msg);
		} catch (IOException e) {
		}

	}

	public void requestLoginForServerList(String ipdIP, String name,
			String pass) {
		// Points the default destination at the account center and opens the waiting message.
		UWAPSegment.defaultDstId = CommonData.accountCenterId;
		String stringSysMsg = Utilities
				.getLocalizeString(R.string.LogoFunction_sysMsg);
		MessageDialogue.openSystemMsg("", stringSysMsg, null);
	}

	/**
	 * Builds one key=value line per entry, each ending in a newline, in the map's iteration order.
	 * For example, {loginname=a} becomes "loginname=a\n", which is stored under "setting".
	 */
	private void saveLoginData() {
		Iterator it = loginData.keySet().iterator();
		String data = "";
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = loginData.get(key);
			data += key + "=" + value + "\n";
		}

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// writeUTF prefixes a two-byte length and rejects text longer than 65535 encoded bytes
			// with an IOException, which is caught here, so nothing is saved in that case.
			dos.writeUTF(data);
			GTVM.saveRMSFile("setting", bos.toByteArray());
		} catch (IOException e) {
		}
	}

	/**
	 * Maps the build's channel to the message type posted to loginHandler. The checks run in
	 * this order, so a build matching several flags gets the first; gateway gives 7 and XinMei 6
	 * although XinMei is tested after gateway. Anything unmatched gives 9.
	 */
	public int getHandlerType() {
		return CommonData.isTencentVersion() ? 0
				: CommonData.isDownJoyVersion() ? 1
						: CommonData.isUCVersion() ? 2
								: CommonData.is360Version() ? 3
										: CommonData.isXIAOMIVersion() ? 4
												: CommonData.is91Version() ? 5
														: CommonData
																.isGatewayVersion() ? 7
																: CommonData
																		.isXinMeiVersion() ? 6
																		: CommonData
																				.isBaiduVersion() ? 8
																				: 9;
	}

	public void setNicknameGot(boolean got) {
		nicknameGot = got;
	}

	public void setLoginKey(String key) {
		loginKey = key;
	}

	/**
	 * The destination must be the selected server's number before requestLoginGame, which relies
	 * on the default; this needs a valid loginServerIDIndex.
	 */
	private void getServerAndEnterGame() {
		UWAPSegment.defaultDstId = CommonData.serverNum[CommonData.loginServerIDIndex];

		requestLoginGame();
		MediaManager.getInstance().playSound(0, 0);
	}

	public class EnterBtnHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// When the plugin is not logged in, this starts its login flow and enters the game
			// only from the callbacks; otherwise it goes straight to the server.
			if (!TalritiaChannelPlugins.inst().isLogin()) {

				TalritiaChannelPlugins.inst().login(LoongActivity.instance,
						new IPluginsCallback() {
							@Override
							public void onSuccess(UserInfo user) {

								// The plugin's user id and token are passed as the name and
								// password of requestLogin.
								String name = user.getUserId();
								String passwd = user.getToken();

								requestLogin(name, passwd);
							}

							@Override
							public void onFailed(String reson) {

								// A null or empty reason shows no dialog.
								if (reson != null && !reson.equals("")) {
									MessageDialogue.openInfo("", reson, null);
								}
							}

							@Override
							public void onSelfLogin() {
								UIContainer con;

								// Login data is reread so that a name saved after init decides
								// between the registration form and entering the game.
								loginData = CommonData.getLoginData();

								if (loginData.get("loginname") == null) {
									con = CommonComponent
											.getUIPanel()
											.createFromFile(
													"frmRegisterNew",
													"ui_registerNew");
									CommonComponent.getUIPanel().pushUI(con);
								} else {
									getServerAndEnterGame();
								}

							}
						});
			} else {
				getServerAndEnterGame();
			}
			// The analytics event and sound run as soon as login() returns, whatever its outcome.
			TalkingDataHelper.getHelper().event_inotgame_loginpressed();
			MediaManager.getInstance().playSound(0, 0);
		}
	}

	public class LoginBtnHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// Only onSelfLogin acts: it pushes the login form. Success and failure do nothing
			// here.
			TalritiaChannelPlugins.inst().relogin(LoongActivity.instance,
					new IPluginsCallback() {

						@Override
						public void onSuccess(UserInfo user) {

						}

						@Override
						public void onFailed(String reson) {

						}

						@Override
						public void onSelfLogin() {

							UIContainer ui = CommonComponent
									.getUIPanel()
									.createFromFile(
											"frmLogin",
											"ui_login");
							CommonComponent.getUIPanel().pushUI(ui);
							MediaManager.getInstance().playSound(0, 0);

						}

					});
		}
	}

	public class EnterBtnTencentHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {

			// Only records the analytics event and plays the click sound.
			TalkingDataHelper.getHelper().event_inotgame_loginpressed();
			MediaManager.getInstance().playSound(0, 0);
		}
	}

	public class EnterBtnUcHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// Enters the game only after the activity's UC login flag is set; the analytics event
			// is recorded in either case.
			if (LoongActivity.ucLoginOk) {
				getServerAndEnterGame();

			}
			TalkingDataHelper.getHelper().event_inotgame_loginpressed();
		}
	}

	public class LoginBtnUcHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {

		}
	}

	public class LoginBtnTencentHandler implements ISpriteEventHandler {
		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
		}
	}

	public class EnterBtnDownJoyHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// Same pattern: the DownJoy flag gates entry, and the event is always recorded.
			if (LoongActivity.downJoyLoginOk) {
				getServerAndEnterGame();
			}
			TalkingDataHelper.getHelper().event_inotgame_loginpressed();
		}
	}

	public class LoginBtnDownJoyHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			MediaManager.getInstance().playSound(0, 0);
		}
	}

	public class EnterBtn360Handler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			MediaManager.getInstance().playSound(0, 0);
			// The network check comes first; the login flag and the analytics event are reached
			// only when online.
			if (!LoongActivity.onNetwork()) {
				MessageDialogue.openInfo(
						"",
						Utilities
								.getLocalizeString(R.string.MessageDialogue_No_Network),
						null);
			} else {
				if (LoongActivity.TT360_LOGIN_OK) {
					getServerAndEnterGame();
				}

				TalkingDataHelper.getHelper().event_inotgame_loginpressed();
			}
		}
	}

	public class EnterBtn91Handler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {

			// Only records the analytics event.
			TalkingDataHelper.getHelper().event_inotgame_loginpressed();
		}
	}

	public class LoginBtn360Handler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// Shows the no-network notice when offline; the click sound plays either way.
			if (!LoongActivity.onNetwork()) {
				MessageDialogue.openInfo(
						"",
						Utilities
								.getLocalizeString(R.string.MessageDialogue_No_Network),
						null);
			}
			MediaManager.getInstance().playSound(0, 0);

		}
	}

	public class EnterBtnXinMeiHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// Open message dialogs are cleared before the enter-game request opens its own.
			if (LoongActivity.XINMEI_LOGIN_OK) {
				CommonComponent.getUIPanel().clearMessageDialogue();
				getServerAndEnterGame();
			}
			TalkingDataHelper.getHelper().event_inotgame_loginpressed();
		}
	}

	public class LoginBtnXinmeiHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {

			// Only plays the click sound.
			MediaManager.getInstance().playSound(0, 0);

		}
	}

	public class EnterBtnBaiduHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			MediaManager.getInstance().playSound(0, 0);
			if (!LoongActivity.onNetwork()) {
				MessageDialogue.openInfo(
						"",
						Utilities
								.getLocalizeString(R.string.MessageDialogue_No_Network),
						null);
			} else {
				// Enters only when online and the Baidu flag is set; this handler records no
				// analytics event.
				if (LoongActivity.BAIDU_LOGIN_OK) {
					getServerAndEnterGame();
				}

			}
		}
	}

	public class LoginBtnBaiduHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			if (!LoongActivity.onNetwork()) {
				MessageDialogue.openInfo(
						"",
						Utilities
								.getLocalizeString(R.string.MessageDialogue_No_Network),
						null);
			}
			MediaManager.getInstance().playSound(0, 0);

		}
	}

	public class EnterBtnXiaoMiHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			MediaManager.getInstance().playSound(0, 0);
			if (!LoongActivity.onNetwork()) {
				MessageDialogue.openInfo(
						"",
						Utilities
								.getLocalizeString(R.string.MessageDialogue_No_Network),
						null);
			} else {
				// Same gate as the 360 handler: network first, then the XiaoMi flag, with the
				// event recorded when online.
				if (LoongActivity.XIAOMI_LOGIN_OK) {
					getServerAndEnterGame();
				}

				TalkingDataHelper.getHelper().event_inotgame_loginpressed();
			}
		}
	}

	public class LoginBtnXiaoMiHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			if (!LoongActivity.onNetwork()) {
				MessageDialogue.openInfo(
						"",
						Utilities
								.getLocalizeString(R.string.MessageDialogue_No_Network),
						null);
			}
			MediaManager.getInstance().playSound(0, 0);

		}
	}

	public class EnterBtnGatewayHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// With the gateway flag set, dialogs are cleared and the game is entered; otherwise a
			// gateway login is requested instead.
			if (LoongActivity.GATEWAY_LOGIN_OK) {
				CommonComponent.getUIPanel().clearMessageDialogue();
				getServerAndEnterGame();
			} else {
				GatewayHelper.getHelper().requestLogin();
			}
			TalkingDataHelper.getHelper().event_inotgame_loginpressed();
		}
	}

	public class LoginBtnGatewayHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {

			// Asks the gateway helper for a relogin and plays the click sound.
			GatewayHelper.getHelper().requestRelogin();
			MediaManager.getInstance().playSound(0, 0);

		}
	}

	public boolean isSoundPause() {
		return soundPause;
	}

	/**
	 * Sets only the field; MediaManager and the saved record are updated by SoundBtnHandler and
	 * loadSwitchStatus, not here.
	 */
	public void setSoundPause(boolean soundPause) {
		this.soundPause = soundPause;
	}

	private class OpenServerListHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// The form object is not kept here.
			new FrmServerSelect();
		}

	}

	public class btnOptionsHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		/**
		 * Toggles isOptionsOpen and rotates the options button by 90 degrees, or back by -90, over
		 * 0.1 s while all three option sprites slide out or back together.
		 */
		@Override
		public void onClick() {
			MediaManager.getInstance().playSound(1, 0);
			if (!isOptionsOpen) {
				// 动画效果0.1s旋转90度
				btnOptionAction = new JGActionSequence(new JGActionRotateBy(
						.1f, 360 / 4));
				btnOptionSprite.runAction(btnOptionAction);
				isOptionsOpen = true;
				btnSoundActionOn();
				btnShockActionOn();
				btnOfficialWebActionOn();

			} else {
				// 动画效果0.1s旋转回位
				btnOptionAction = new JGActionSequence(new JGActionRotateBy(
						.1f, -360 / 4));
				btnOptionSprite.runAction(btnOptionAction);
				isOptionsOpen = false;
				btnSoundActionOff();
				btnShockActionOff();
				btnOfficialWebActionOff();

			}

		}
	}

	public class btnShockHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			MediaManager.getInstance().playSound(1, 0);
			// Flips both the local flag and the global Utilities.IS_SHOCK_OFF, then swaps the
			// image pair so the button shows the new state.
			if (!isShockOff) {

				isShockOff = true;
				Utilities.IS_SHOCK_OFF = true;
				btnShockSprite.setNormalImg(btnShock3);
				btnShockSprite.setPressedImg(btnShock4);

				// 刷新状态
				btnShockSprite.init(btnShockSprite.getNormalImg());
			} else {
				isShockOff = false;
				Utilities.IS_SHOCK_OFF = false;
				btnShockSprite.setNormalImg(btnShock1);
				btnShockSprite.setPressedImg(btnShock2);

				// 刷新状态
				btnShockSprite.init(btnShockSprite.getNormalImg());
			}

			// Saved after every toggle, so the choice survives even without a release.
			saveSwitchStatus();
		}
	}

	public class SoundBtnHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {

			// Pausing turns the background state off and pauses all media; resuming turns it on
			// and resumes.
			if (!soundPause) {
				soundPause = true;
				MediaManager.getInstance().setOpenBgState(false);
				MediaManager.getInstance().pauseAllMedia();
				btnSound.setNormalImg(voice3);
				btnSound.setPressedImg(voice4);

				// 刷新状态
				btnSound.init(btnSound.getNormalImg());
			} else {
				soundPause = false;
				MediaManager.getInstance().setOpenBgState(true);
				MediaManager.getInstance().resumeMedia();
				btnSound.setNormalImg(voice1);
				btnSound.setPressedImg(voice2);

				// 刷新状态
				btnSound.init(btnSound.getNormalImg());
				// The click sound is played only after unpausing, and muting plays none.
				MediaManager.getInstance().playSound(1, 0);
			}
			saveSwitchStatus();

		}
	}

	public class OfficialWebHandler implements ISpriteEventHandler {

		@Override
		public void onRaiseUp() {
		}

		@Override
		public void onPressDown() {

		}

		@Override
		public void onClick() {
			// These builds post message 2 to cmccHandler; other builds play the click sound and
			// push the customer service form.
			if (CommonData.isCMCCVersion()) {
				LoongActivity.instance.cmccHandler.sendEmptyMessage(2);
			} else {

				MediaManager.getInstance().playSound(0, 0);

				UIContainer con = CommonComponent.getUIPanel()
						.createFromFile("frmCSInfo",
								"ui_csinfo");
				CommonComponent.getUIPanel().pushUI(con);

			}

		}
	}
}
