/*
 * Drives a panel where the player or one of the player's pets is picked from a tab strip and one
 * of five slots is picked; the panel shows that slot's star level and up to three properties and
 * lets the player change them. Clicks on the upgrade, smelting, activation and lock widgets read
 * the selected unit's RecruitRefingData and send main-type 123 requests through
 * Utilities.sendRequest. handleSegment writes main-type 123 replies back into the same data and
 * calls refresh. Shared state is the selected tab (selectHero), the selected slot (select), the
 * per-slot levels in liang, and the lock arrays that refresh and the click handlers both read. The
 * constructor builds and pushes the form and registers the panel as a message handler; closeUI
 * undoes the registration and frees the images and the rotating action.
 */
package com.talritia.loong.ui.frm;

import android.graphics.PointF;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.interval.JGActionRepeatForever;
import com.talritia.loong.graphics.action.interval.JGActionRotateBy;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.data.PropertyData;
import com.talritia.loong.ui.frm.data.RecruitRefingData;
import com.talritia.loong.ui.frm.data.RefiningData;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.TabPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.TalkingDataHelper;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.VIPLevelInfo;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.effect.StringFlying;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements IMessageHandler so that, while registered with CommonProcessor, it receives network
 * segments in handleSegment.
 */
public class FrmRecruitRefining implements IMessageHandler {
	// 创建主面板容器。
	private UIContainer conRecruit = null;
	// 选中的英雄
	private int selectHero = 0;
	// 标签页。
	private TabPanel tabPanel;

	/** 关闭按钮。 */
	private Button btnClose;
	/** 洗炼按钮 */
	private Widget btnSmelting;
	/** 升星按钮 */
	private Widget btnSoulUpStar;
	/** 显示当前选中元神的控件。 */
	private Widget yuanWidget;

	/**
	 * Widget named draw whose paint event runs paintLine to join the five slot buttons.
	 */
	private Widget drawLineWidget;

	/**
	 * Holds the txtSoulStarUpNeedGuildDonate widget, given an empty title at setup.
	 */
	private Widget guildCount;

	/**
	 * Holds the txtSoulStarUpNeedData widget, given an empty title at setup.
	 */
	private Widget needStuff;

	/**
	 * Number of usable property rows whose curProState is 1 (locked), recounted on every refresh,
	 * so it ranges from 0 to the usable row count.
	 */
	private int suoDingCont = 0;

	/**
	 * Number of property rows the lock boxes cannot use, rebuilt in refresh. Each inactive row 1
	 * or 2 adds one, and the two-row layout adds one for the hidden third row, so it stays within
	 * 0..2 and decides how many locks are allowed.
	 */
	private int suoDingCont2 = 0;
	/** 几个亮 */
	private int[] liang = { 0, 0, 0, 0, 0 };

	/**
	 * Slot 0..4 whose properties and costs are shown. A btnYuan click sets it, and it is kept when
	 * the tab changes.
	 */
	private int select = 0;
	/** 星形数组 */
	private Image[] image_xing = new Image[4];
	/** 动态星形帧计数 */
	private int imageFrameCont = 0;

	/**
	 * Assigned in the constructor once the form is built and set back to null in closeUI.
	 */
	public static FrmRecruitRefining instance;

	/**
	 * 动画参数
	 */
	private int cont = 0;
	/** 存储已锁定属性状态 */
	private int[] curProState = new int[3];

	/**
	 * Unit ids for the tab columns: entry 0 is -1 for the player, and the rest are pet ids in
	 * getPetIDs order.
	 */
	private int[] playerID;
	
	
	/**
	 * Property row (1 or 2) that an activation request was sent for; the subtype 26 reply is
	 * written into that row.
	 */
	private int activateIndex = 0;
	
	/**
	 * Lock value (1 or 2) per property row, filled by xilian just before it sends the smelting
	 * request.
	 */
	private int[] suodingState = new int[3];
	
	/**
	 * Sprite that paintXing draws centred on the selected slot button.
	 */
	private JGSprite selectLight;
	
	/**
	 * Endless rotation run on selectLight; closeUI removes it from the shared JGActionManager.
	 */
	private JGAction selectLightAction;
	
	/**
	 * Per row, true when refresh finds an open property of quality 3 with lock 2. If any usable
	 * row is set, the smelting button asks for confirmation first.
	 */
	private boolean[] chengseTip = new boolean[3];
	
	/**
	 * Arrow drawn at a slot button's top-right corner when that slot meets its upgrade needs;
	 * released in closeUI.
	 */
	private Image  image_up ;
	/**
	 * 构造函数，初始化界面，并注册消息处理。
	 */
	public FrmRecruitRefining() {

		// initPlayerIds must run before initFrm, because initFrm ends in refresh, which indexes
		// playerID with selectHero.
		initPlayerIds();
		initFrm();
		initAnimate();

		// 注册消息处理。
		instance = this;
		// From here on, segments for this panel reach handleSegment until closeUI unloads the
		// handler.
		CommonProcessor.registerMessageHandler(this);
		openFrmRecruitRequest();

	}
	
	/**
	 * Builds the selection sprite from the vip_null_light frame and starts a repeating sequence
	 * that turns it 360 degrees per cycle of the 1f duration.
	 */
	private void initAnimate(){
		this.selectLight = JGSprite.create(JGSpriteFrame.create("vip_null_light"));
		this.selectLightAction = new JGActionRepeatForever(new JGActionSequence(new JGActionRotateBy(1f, 360)));
		this.selectLight.runAction(this.selectLightAction);
	}
	
	/**
	 * Builds playerID with one extra leading entry. Pets [101, 205] give [-1, 101, 205], so tab
	 * column k maps straight to playerID[k], and the column count equals the array length.
	 */
	private void initPlayerIds(){
		int[] ids = CommonData.player.getPetIDs();
		this.playerID = new int[CommonData.player.getPetIDs().length+1];
		this.playerID[0] = -1;
		for(int i=1;i<this.playerID.length;i++){
			this.playerID[i] = ids[i-1];
		}
	}

	private void openFrmRecruitRequest() {
	}

	/**
	 * Shows a system message with the localized upgrade text, then sends main type 123, subtype 3,
	 * with the unit id (-1 for the player) and the slot's refining id.
	 */
	private void openUpgradeStarRequest(int id, int refiningID) {

		MessageDialogue.openSystemMsg("", Utilities
				.getLocalizeString(R.string.FrmRecruitRefining_UpStar), null);
		Utilities.sendRequest((byte) 123, (byte) 3, id, refiningID);
	}

	/**
	 * Sends main type 123, subtype 5. Each row's 1-based index is followed by its lock value, and
	 * xilian passes rows 1, 2 and 3 in that order.
	 */
	private void openSmeltingRequest(int id, int refiningID, int index1,
			int lock1, int index2, int lock2, int index3, int lock3) {

		MessageDialogue.openSystemMsg("", Utilities
				.getLocalizeString(R.string.FrmRecruitRefining_Smelting), null);
		Utilities.sendRequest((byte) 123, (byte) 5, id,refiningID,index1,lock1,index2,lock2,index3,lock3);
	}
	
	/**
	 * Sends main type 123, subtype 9. indexs is the 1-based property row, so the handler for row 1
	 * sends 2 and the handler for row 2 sends 3.
	 */
	private void openActivateRequest(int id, int refiningID,int indexs){
		MessageDialogue.openSystemMsg("", Utilities
				.getLocalizeString(R.string.FrmRecruitRefining_JiHuo), null);
		Utilities.sendRequest((byte) 123, (byte) 9, id,refiningID,indexs);
	}

	private void initFrm() {
		// Loads the frmRecruit form and fetches its widgets by name. It sets images, fonts and
		// localized texts, wires every handler, and calls refresh before pushing the container
		// onto the UI panel, so the first view already holds the selected unit's data.
		byte[] data = CommonComponent.getUIPanel().loadForm("frmRecruit");

		// 将FormData加进主面板容器。
		conRecruit = CommonComponent.getUIPanel().createFromFile(data, null,
				null);
		// 查找控制
		tabPanel = (TabPanel) conRecruit.findWidget("yeQian");

		btnClose = ((Button) conRecruit.findWidget("btnClose"));
		conRecruit.findWidget("btnTitleText").setbackgroudImage("yuan_shen_title");

		btnSoulUpStar = (Button) conRecruit.findWidget("btnSoulUpStar");
		btnSoulUpStar.setbackgroudImage("upstar");
		btnSmelting = (Button) conRecruit.findWidget("btnRefinery");
		btnSmelting.setbackgroudImage("xilian");
		yuanWidget = conRecruit.findWidget("imgSoulTarget");
		yuanWidget.setbackgroudImage("yuan_shen0");
		conRecruit.findWidget("titleSoulStarUpNeed").setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_XuYao));
		conRecruit.findWidget("imgGuildDonateIcon").setbackgroudImage("guild_gong");
		// 设置
		conRecruit.findWidget("titleSoulRefineryNeed").setFont(Font.getFont(0,0,18));
		conRecruit.findWidget("txtSoulRefineryNeedMoney").setFont(Font.getFont(0,0,18));
		conRecruit.findWidget("titleSoulRefineryNeed").setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_XiLianYuanShen));
		conRecruit.findWidget("txtxianliantip").setFont(Font.getFont(0,0,18));
		conRecruit.findWidget("txtxianliantip").setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_xiliantip));
		conRecruit.findWidget("txtjihuo1").setFont(Font.getFont(0,0,18));
		conRecruit.findWidget("txtjihuo1").setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_jihuotip));
		conRecruit.findWidget("txtjihuo2").setFont(Font.getFont(0,0,18));
		conRecruit.findWidget("txtjihuo2").setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_jihuotip));
		conRecruit.findWidget("txtSoulRefineryFree").setFont(Font.getFont(0,0,18));
		for(int i = 0;i < 3;i++)
		{
			conRecruit.findWidget("imgLockBox" + i).setbackgroudImage("kuang");
			conRecruit.findWidget("btnLockMark" + i).setbackgroudImage("duigou");
			// Lock marks are set to ignore events; the lock toggle is handled by the imgLockBox
			// widget under each mark.
			conRecruit.findWidget("btnLockMark"+ i).setStyle(Widget.STYLE_IGNORE_EVENT);
			conRecruit.findWidget("txtPropertyUpRange" + i).setFont(Font.getFont(0,0,16));
			conRecruit.findWidget("titleLock" + i).setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_SuoDing));
		}
		conRecruit.findWidget("imgMoneyIcon").setbackgroudImage("yuanbao");
		conRecruit.findWidget("btn_JiHuo1").setbackgroudImage("btn_jihuo");
		conRecruit.findWidget("btn_JiHuo2").setbackgroudImage("btn_jihuo");
		// Activation buttons and their texts start hidden and ignoring events; refresh shows them
		// only for inactive property rows.
		conRecruit.findWidget("btn_JiHuo1").setStyle(Widget.STYLE_IGNORE_EVENT);
		conRecruit.findWidget("btn_JiHuo2").setStyle(Widget.STYLE_IGNORE_EVENT);
		conRecruit.findWidget("txtjihuo1").setStyle(Widget.STYLE_IGNORE_EVENT);
		conRecruit.findWidget("txtjihuo2").setStyle(Widget.STYLE_IGNORE_EVENT);
		conRecruit.findWidget("btn_JiHuo1").setVisible(false);
		conRecruit.findWidget("btn_JiHuo2").setVisible(false);
		conRecruit.findWidget("txtjihuo1").setVisible(false);
		conRecruit.findWidget("txtjihuo2").setVisible(false);
		conRecruit.findWidget("btnFullTxt").setStyle(Widget.STYLE_IGNORE_EVENT);
		conRecruit.findWidget("btnFullTxt").setbackgroudImage("");
		conRecruit.findWidget("img_tianbi").setbackgroudImage("yuanbao_home");
		conRecruit.findWidget("img_banggong").setbackgroudImage("guild_icon");
		conRecruit.findWidget("lblvipjihuo").setFtColor(0xffff00);
		conRecruit.findWidget("lblvipjihuo").setStyle(Widget.STYLE_IGNORE_EVENT);
		conRecruit.findWidget("lblvipjihuo").setTitle("");
		conRecruit.findWidget("lblvipjihuo").setVisible(false);
		needStuff = conRecruit.findWidget("txtSoulStarUpNeedData");
		needStuff.setTitle("");
		guildCount = conRecruit.findWidget("txtSoulStarUpNeedGuildDonate");
		guildCount.setTitle("");
		final Widget rightDrawLine = conRecruit.findWidget("lblline");
		rightDrawLine.setScaled(true);
		// For the event whose parameter is a Graphics, draws a three-line rule: two dark lines at
		// dy and dy + 2, and a lighter line at dy + 1 that reaches one pixel further left and two
		// pixels further right.
		rightDrawLine.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				if (e.event == 13) {
					Graphics g = (Graphics) e.param.eventParam;
					int dx = rightDrawLine.getX();
					int dy = rightDrawLine.getY();

					g.setColor(0x703c10);
					g.drawLine(dx, dy, dx + rightDrawLine.getWidth(), dy);
					g.drawLine(dx, dy + 2, dx + rightDrawLine.getWidth(), dy
							+ 2);
					g.setColor(0xb88c58);
					g.drawLine(dx - 1, dy + 1, dx + rightDrawLine.getWidth()
							+ 2, dy + 1);

				}

				return false;
			}

		});

		// Loads the four star frames ani_start_small_0 to 3; paintXing keeps imageFrameCont within
		// 0..3 to match.
		for (int i = 0; i < image_xing.length; i++) {
			image_xing[i] = ImageManager.getImage("ani_start_small_" + i);
		}
		
		image_up = ImageManager.getImage("levelup_arrow");

		initButtons();
		initTabPanel();
		init3Button();
		initBtnJiHuo();
		// With selectHero and select both 0, the first view is the player's first slot.
		refresh();

		// pop up the frame form.
		CommonComponent.getUIPanel().pushUI(conRecruit);
	}

	/**
	 * 激活按钮
	 */
	private void initBtnJiHuo() {
		// Activates property row 1, and only when that row is in state 2. The confirmation shows
		// the cost from getEnableNeedCoins. OK checks currency, stores activateIndex 1 and sends
		// index 2. With too little currency, it offers to open FrmVIPUI instead.
		conRecruit.findWidget("btn_JiHuo1").addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					// Resolves the selected unit as everywhere in this class: id -1 means the
					// player, and any other id means that pet.
					int pid = FrmRecruitRefining.this.playerID[FrmRecruitRefining.this.selectHero];
					AbstractUnit unit = CommonData.player;
					if (pid == -1) {
						unit = CommonData.player;
					}else{
						unit = CommonData.player.getPet(pid);
					}
					
					RecruitRefingData dataInfo = unit.getRecruitRefingData();
					final RefiningData refData = dataInfo.getRefiningData(select);
					PropertyData proData = refData.getPropertyData(1); 
					if (proData.getState() == 2) {// 未激活的属性，可以激活。

						
						MessageDialogue msgDialogue = new MessageDialogue("",
								Utilities.getLocalizeString(R.string.FrmRecruitRefining_costjihuo,String.valueOf(refData.getEnableNeedCoins())),
								true, MessageDialogue.MSG_BUTTON_OK
										| MessageDialogue.MSG_BUTTON_CANCEL,
								null);
						msgDialogue.adjustPosition();
						msgDialogue.setButtonHandler(new MsgButtonHandler() {

							@Override
							public void buttonPressed(int button) {
								if (button == MessageDialogue.MSG_BUTTON_OK) {
									// Currency is compared when OK is pressed, not when the dialog
									// opens.
									if(CommonData.player.currency >= refData.getEnableNeedCoins()){
										activateIndex = 1;
										openActivateRequest(playerID[selectHero], refData.getId(), 2);
									}else{
										MessageDialogue notifyCharge = MessageDialogue.openConfirm("notEnoughCurrency",
												Utilities.getLocalizeString(R.string.CommonProcessor_msg),
												null);
										
										notifyCharge.setButtonHandler(
												new MsgButtonHandler() {

											public void buttonPressed(
													int fButtonType) {
												
												if (fButtonType == MessageDialogue.MSG_BUTTON_OK) {
													
													// Opens FrmVIPUI only when no frmVIP container is
													// already on the UI panel.
													if(CommonComponent.getUIPanel().findUIContainer("frmVIP") == null){
														new FrmVIPUI();
													}
												}
											}
										});
									}
									
									
								}
							};
						});

						
						CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
					}
					
					break;

				// These two event codes swap the button image to its _p variant and back.
				case 32768:
					conRecruit.findWidget("btn_JiHuo1").setbackgroudImage(
							"btn_jihuo_p");
					break;
				case 32769:
					conRecruit.findWidget("btn_JiHuo1").setbackgroudImage(
							"btn_jihuo");
					break;
				}

				return false;
			}
		});

		// Same flow for property row 2, using activateIndex 2 and request index 3. refresh greys
		// this button and makes it ignore events while row 1 is still inactive, so row 1 must be
		// activated first.
		conRecruit.findWidget("btn_JiHuo2").addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					
					int pid = FrmRecruitRefining.this.playerID[FrmRecruitRefining.this.selectHero];
					AbstractUnit unit = CommonData.player;
					if (pid == -1) {
						unit = CommonData.player;
					}else{
						unit = CommonData.player.getPet(pid);
					}
					
					RecruitRefingData dataInfo = unit.getRecruitRefingData();
					final RefiningData refData = dataInfo.getRefiningData(select);
					PropertyData proData = refData.getPropertyData(2);
					if (proData.getState() == 2) {
						
						
						MessageDialogue msgDialogue = new MessageDialogue("",
								Utilities.getLocalizeString(R.string.FrmRecruitRefining_HuaFei,""+refData.getEnableNeedCoins()),
								true, MessageDialogue.MSG_BUTTON_OK
										| MessageDialogue.MSG_BUTTON_CANCEL,
								null);
						msgDialogue.adjustPosition();
						msgDialogue.setButtonHandler(new MsgButtonHandler() {

							@Override
							public void buttonPressed(int button) {
								if (button == MessageDialogue.MSG_BUTTON_OK) {
									if(CommonData.player.currency >= refData.getEnableNeedCoins()){
										activateIndex = 2;
										openActivateRequest(playerID[selectHero], refData.getId(), 3);
									}else{
										MessageDialogue notifyCharge = MessageDialogue.openConfirm("notEnoughCurrency",
												Utilities.getLocalizeString(R.string.CommonProcessor_msg),
												null);
										
										notifyCharge.setButtonHandler(
												new MsgButtonHandler() {

											public void buttonPressed(
													int fButtonType) {
												
												if (fButtonType == MessageDialogue.MSG_BUTTON_OK) {
													
													if(CommonComponent.getUIPanel().findUIContainer("frmVIP") == null){
														new FrmVIPUI();
													}
												}
											}
										});
									}
								}

							};
						});

						
						CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
						
					}

					break;

				case 32768:
					conRecruit.findWidget("btn_JiHuo2").setbackgroudImage(
							"btn_jihuo_p");

					break;
				case 32769:
					conRecruit.findWidget("btn_JiHuo2").setbackgroudImage(
							"btn_jihuo");

					break;

				}
				return false;
			}
		});
	}

	/**
	 * 为三个锁定框添加点击事件，切换属性的锁定状态
	 */
	private void init3Button() {
		for (int i = 0; i < 3; i++) {
			// Copied into a final local so that each handler keeps its own row, 0..2.
			final int propIndex = i;
			conRecruit.findWidget("imgLockBox" + i).addEventHandler(
					new EventHandler() {

						@Override
						public boolean handleEvent(Event e) {
							switch (e.event) {
							case 3:
								
								int pid = FrmRecruitRefining.this.playerID[FrmRecruitRefining.this.selectHero];
								AbstractUnit unit = CommonData.player;
								if (pid == -1) {
									unit = CommonData.player;
								}else{
									unit = CommonData.player.getPet(pid);
								}
								
								RecruitRefingData dataInfo = unit.getRecruitRefingData();
								RefiningData refData = dataInfo.getRefiningData(select);
								PropertyData proData = refData.getPropertyData(propIndex);
								if (proData.getState() == 1) { // 已开启的属性。
									// Flips the lock in local data only (1 becomes 2, 2 becomes 1)
									// and mirrors it in curProState. The server sees the new value
									// only when xilian sends it with the next smelting request.
									int s = proData.getLock();
									
									if(s == 1)
									{
										proData.setLock(2);
										curProState[propIndex] = 2;
									}
									else if(s == 2)
									{
										proData.setLock(1);
										curProState[propIndex] = 1;
									}
								}
								
								// Runs on every click, even for rows that are not open, and
								// recomputes which lock boxes stay enabled.
								FrmRecruitRefining.this.refresh();

								break;
							}

							return false;
						}

					});
		}
	}

	private void initButtons() {

		for (int i = 0; i < 5; i++) {
			// Final copy of the slot number that each of the five button handlers keeps.
			final int slotIndex = i;
			conRecruit.findWidget("btnYuan" + i).setbackgroudImage(
					"yuan_shen" + liang[i]);
			conRecruit.findWidget("btnYuan" + i).addEventHandler(
					new EventHandler() {

						@Override
						public boolean handleEvent(Event e) {
							switch (e.event) {
							case 3:
								// Selecting a slot first clears every lock mark and sets
								// curProState to 2 for all rows, so refresh rebuilds the lock view
								// from the new slot's PropertyData only.
								select = slotIndex;
								yuanWidget.setbackgroudImage("yuan_shen"
										+ liang[slotIndex]);

								for(int j=0;j<3;j++){
									conRecruit.findWidget("btnLockMark" + j).setVisible(false);
									conRecruit.findWidget("titleLock" + j).setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_SuoDing));
									conRecruit.findWidget("imgLockBox" + j).setStyle(Widget.STYLE_NONE);
									curProState[j] = 2;
								}
								
								refresh();
								
								break;
							case 32768:

								conRecruit.findWidget("btnYuan" + slotIndex)
										.setbackgroudImage(
												"yuan_shen" + liang[slotIndex]
														+ "_p");
								break;
							case 32769:

								conRecruit.findWidget("btnYuan" + slotIndex)
										.setbackgroudImage(
												"yuan_shen" + liang[slotIndex]);
								break;
							}
							// 绘制星级和选中光效
							if (e.event == 13) {

								paintXing((Graphics) e.param.eventParam, slotIndex);

							}
							return false;
						}

					});
		}

		// The large slot view draws the selected slot's stars whenever it paints.
		yuanWidget.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				if (e.event == 13) {
					paintXingYuanWidget((Graphics) e.param.eventParam);
				}
				return false;
			}

		});

		conRecruit.findWidget("labelTitle").setbackgroudImage("yuan_shen");
		conRecruit.findWidget("img").setbackgroudImage("yuan_shen_bk");

		/*
		 * 元神按钮之间的连接线。
		 */
		drawLineWidget = conRecruit.findWidget("draw");
		drawLineWidget.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				if (e.event == 13) {
					paintLine((Graphics) e.param.eventParam);
				}
				return false;
			}

		});

		// 设置关闭按钮背景。
		btnClose.setbackgroudImage("cha");
		// The trigger event closes the panel; the other two event codes swap the close image.
		btnClose.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {

				switch (e.event) {
				case 3:
					FrmRecruitRefining.this.closeUI();
					break;

				case 32768:
					if (conRecruit != null) {
						conRecruit.findWidget("btnClose").setbackgroudImage(
								"cha_anxia");
					}
					break;

				case 32769:
					if (conRecruit != null) {
						conRecruit.findWidget("btnClose").setbackgroudImage(
								"cha");
					}
					break;
				}
				return false;
			}
		});

		btnSoulUpStar.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					// Sends the upgrade only when playerID exists and the slot is below level 4,
					// the same cap that refresh uses to show the full-level text.
					if(playerID != null){
						int pid = playerID[selectHero];
						AbstractUnit unit = CommonData.player;
						if (pid == -1) {
							unit = CommonData.player;
						}else{
							unit = CommonData.player.getPet(pid);
						}
						
						RecruitRefingData dataInfo = unit.getRecruitRefingData();
						RefiningData refData = dataInfo.getRefiningData(select);
						if (refData.getCurLevel() < 4) {
							openUpgradeStarRequest(pid, refData.getId());
						}
					}
					break;

				case 32768:
					btnSoulUpStar.setbackgroudImage("upstar_p");
					break;

				case 32769:
					btnSoulUpStar.setbackgroudImage("upstar");
					break;
				}
				return false;
			}

		});

		// 洗炼按钮
		btnSmelting.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					
					VIPLevelInfo info = CommonData.getPlayerVipInfo(
							CommonData.VIP_ID_YUANSHEN_ATTR3,
							true);
					
					// When the VIP level for VIP_ID_YUANSHEN_ATTR3 is at most attribute 97, three
					// rows are usable and all three chengseTip flags are checked; otherwise only
					// rows 0 and 1 are. If any checked flag is set, smelting runs only after OK.
					if(info.getVipLevel() <= CommonData.player.getAttribute((byte) 97))
					{
						if(chengseTip[0] || chengseTip[1] || chengseTip[2])
						{
							MessageDialogue md = new MessageDialogue(
									"outguild", Utilities.getLocalizeString(R.string.FrmRecruitRefining_chengsetip), true,
									MessageDialogue.MSG_BUTTON_OK
											| MessageDialogue.MSG_BUTTON_CANCEL, null);
							md.setButtonHandler(new MsgButtonHandler() {

								@Override
								public void buttonPressed(int button) {
									if (button == MessageDialogue.MSG_BUTTON_OK) {
										
										xilian();
									}

								}
							});

							md.adjustPosition();
							md.open();
						}else
							xilian();
					}else
					{
						if(chengseTip[0] || chengseTip[1])
						{
							MessageDialogue md = new MessageDialogue(
									"outguild", Utilities.getLocalizeString(R.string.FrmRecruitRefining_chengsetip), true,
									MessageDialogue.MSG_BUTTON_OK
											| MessageDialogue.MSG_BUTTON_CANCEL, null);
							md.setButtonHandler(new MsgButtonHandler() {

								@Override
								public void buttonPressed(int button) {
									if (button == MessageDialogue.MSG_BUTTON_OK) {
										
										xilian();
									}

								}
							});

							md.adjustPosition();
							md.open();
						}
						else
							xilian();
					}
					
					break;
				case 32768:
					btnSmelting.setbackgroudImage("xilian_p");
					break;
				case 32769:
					btnSmelting.setbackgroudImage("xilian");
					break;
				}

				return false;
			}
		});
	}
	
	/**
	 * Reads the lock of all three rows, even in the two-row layout, into suodingState and counts
	 * the locks. Rows locked 1, 2, 1 give suodingState [1, 2, 1], lockCount 2 and request values
	 * 1, 1, 2, 2, 3, 1.
	 */
	private void xilian()
	{
		int pid = playerID[selectHero];
		AbstractUnit unit = CommonData.player;
		if (pid == -1) {
			unit = CommonData.player;
		}else{
			unit = CommonData.player.getPet(pid);
		}
		
		RecruitRefingData dataInfo = unit.getRecruitRefingData();
		RefiningData refData = dataInfo.getRefiningData(select);
		int lockCount = 0;
		for(int i = 0;i < 3;i++)
		{
			PropertyData proData = refData.getPropertyData(i); 
			if(proData.getLock() == 1)
			{
				suodingState[i] = 1;
				lockCount ++;
			}
			else
				suodingState[i] = 2;
		}
		// With free smelts left, the request goes out with no currency check. Otherwise
		// getRefiningCost(lockCount) is compared to currency, and too little currency offers
		// FrmVIPUI instead of sending.
		if (GameFunction.getGuild().getRefiningFreeCount() > 0) {
			if (playerID != null && curProState != null) {
				openSmeltingRequest(playerID[selectHero], refData.getId(), 1, suodingState[0], 2,
						suodingState[1], 3, suodingState[2]);
			}
		} else {
			if(GameFunction.getGuild().getRefiningCost(lockCount) > CommonData.player.currency)
			{
				MessageDialogue notifyCharge = MessageDialogue.openConfirm("notEnoughCurrency",
						Utilities.getLocalizeString(R.string.CommonProcessor_msg),
						null);
				
				notifyCharge.setButtonHandler(
						new MsgButtonHandler() {

					public void buttonPressed(
							int fButtonType) {
						
						if (fButtonType == MessageDialogue.MSG_BUTTON_OK) {
							
							if(CommonComponent.getUIPanel().findUIContainer("frmVIP") == null){
								new FrmVIPUI();
							}
						}
					}

					
				});
			}
			else
			{
				if (playerID != null && curProState != null) {
					openSmeltingRequest(playerID[selectHero], refData.getId(), 1, suodingState[0], 2,
							suodingState[1], 3, suodingState[2]);
				}
			}
		}
	}

	/**
	 * Draws liang[select] stars along the bottom of the large view. Each star steps right by half
	 * the star height, and the whole row shifts left by a third of the height times the level.
	 * With height 12 and level 3, the offsets from centre are -12, -6 and 0.
	 */
	private void paintXingYuanWidget(Graphics g) {

		for (int i = 0; i < liang[select]; i++) {
			int x = yuanWidget.getX() + (yuanWidget.getWidth() >> 1)
					+ ((image_xing[imageFrameCont].getHeight() >> 1) * i);
			int y = yuanWidget.getY()
					+ (yuanWidget.getHeight() - image_xing[imageFrameCont]
							.getHeight());
			g.drawImage(image_xing[imageFrameCont], x
					- image_xing[imageFrameCont].getHeight() / 3 * liang[select],
					y);
		}
	}

	/**
	 * Called from each slot button's paint event. Advances the shared frame counter, draws the
	 * rotating light on the selected slot, draws the slot's stars in the same layout as the large
	 * view, and draws the upgrade arrow when it applies.
	 */
	private void paintXing(Graphics g, final int slotIndex) {
		// cont 0..15 gives frame cont >> 2 (9 gives 2); 16..299 holds frame 0; at 300, cont resets
		// to 0 and the frame from the previous call is kept for this one.
		if(cont >= 300){
			cont = 0;
		}else if (cont < 16) {
			imageFrameCont = cont >> 2;
		} else {
			imageFrameCont = 0;
		}

		if(slotIndex == select){
			int x = conRecruit.findWidget("btnYuan" + slotIndex).getX()
					+ (conRecruit.findWidget("btnYuan" + slotIndex).getWidth() >> 1);
			
			int y = conRecruit.findWidget("btnYuan" + slotIndex).getY()
					+ (conRecruit.findWidget("btnYuan" + slotIndex).getHeight() >> 1);	
			
			// Widget coordinates are pixels; the sprite position is converted to points through
			// ResolutionHelper before visit draws it.
			selectLight.setPosition(ResolutionHelper.sharedResolutionHelper().pixelToPointF(new PointF(x,y)));
			selectLight.visit(g);
		}
		
		for (int i = 0; i < liang[slotIndex]; i++) {
			int x = conRecruit.findWidget("btnYuan" + slotIndex).getX()
					+ (conRecruit.findWidget("btnYuan" + slotIndex).getWidth() >> 1)
					+ ((image_xing[imageFrameCont].getHeight() >> 1) * i);
			int y = conRecruit.findWidget("btnYuan" + slotIndex).getY()
					+ (conRecruit.findWidget("btnYuan" + slotIndex).getHeight() - image_xing[imageFrameCont]
							.getHeight());
			g.drawImage(image_xing[imageFrameCont], x
					- image_xing[imageFrameCont].getHeight() / 3 * liang[slotIndex],
					y);
		}
		// Incremented once for each slot painted, so the five buttons advance it together.
		cont++;

		int pid = playerID[selectHero];
		AbstractUnit unit = CommonData.player;
		if (pid == -1) {
			unit = CommonData.player;
		}else{
			unit = CommonData.player.getPet(pid);
		}
		
		RecruitRefingData dataInfo = unit.getRecruitRefingData();
		// This looks up slotIndex, not the selected slot, because each button shows its own
		// upgrade arrow.
		RefiningData refData = dataInfo.getRefiningData(slotIndex);
		if(refData != null){
			int state = refData.getResult();
			// Result 2 draws nothing. Result 1 draws the arrow only when the owned item count and
			// the guild contribution both meet the slot's needs, the same tests that colour the
			// texts in refresh.
			if(state==2){
			}else if(state == 1){
				int Cont = CommonData.player.findAllItemCount(refData.getItemId());
				if(Cont >= refData.getCount()){
					if(CommonData.player.guildDonate >= refData.getNeedGuild()){
						g.drawImage(image_up, conRecruit.findWidget("btnYuan" + slotIndex).getX()+conRecruit.findWidget("btnYuan" + slotIndex).getWidth()-image_up.getWidth(), conRecruit.findWidget("btnYuan" + slotIndex).getY());
					}
				}
			}
		}
	}
	
	/**
	 * Joins the centres of buttons i and i + 1 for i 0..3, giving four segments for five buttons.
	 * A segment is grey only when both ends are level 0. With levels [2, 0, 0, 0, 0], the first
	 * segment is gold and the rest are grey.
	 */
	private void paintLine(Graphics g)
	{
		for (int i = 0; i < 4; i++) {
			int x = conRecruit.findWidget("btnYuan" + i).getX()
					+ (conRecruit.findWidget("btnYuan" + i).getWidth() >> 1);
			int y = conRecruit.findWidget("btnYuan" + i).getY()
					+ (conRecruit.findWidget("btnYuan" + i).getHeight() >> 1);
			int x2 = conRecruit.findWidget("btnYuan" + (i + 1)).getX()
					+ (conRecruit.findWidget("btnYuan" + (i + 1)).getWidth() >> 1);
			int y2 = conRecruit.findWidget("btnYuan" + (i + 1)).getY()
					+ (conRecruit.findWidget("btnYuan" + (i + 1)).getHeight() >> 1);
			if (liang[i] == 0 && liang[i + 1] == 0) {
				g.setColor(0x8e776f);
			} else {
				g.setColor(0xffd633);
			}
			g.drawLine(x, y, x2, y2, 3);

		}
	}

	private void initTabPanel() {
		// Event codes 9 and 8 carry the chosen column in eventX, which becomes selectHero
		// directly. select is kept, so the same slot is shown for the new unit.
		tabPanel.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				if (e.event == 9
						|| e.event == 8) {
					FrmRecruitRefining.this.selectHero = e.param.eventX;

					FrmRecruitRefining.this.refresh();
				}

				return false;
			}

		});

		// Column 0 is the player and column k is the pet at playerID[k]. Only the title, first
		// subtitle, title colour and column count return data.
		tabPanel.setContentProvider(new ContentProvider() {

			@Override
			public int getTitleColor(int column) {
				// Attribute 96 of the unit becomes a colour through Tool.getCompNameQualityColor;
				// with playerID null, pet columns use quality 0.
				int quality = 0;
				if(column == 0){
					quality = CommonData.player.getAttribute((byte) 96);
				}else{
					if (playerID != null) {
						quality = CommonData.player.getPet(playerID[column]).getAttribute((byte) 96);
					}
				}
				return Tool.getCompNameQualityColor(quality);
			}

			@Override
			public String getSubTitle1(int index) {
				return index == 0 ? CommonData.player.level
						+ Utilities
								.getLocalizeString(R.string.ListPanel_level)
						: playerID != null
								&& index - 1 < playerID.length ? CommonData.player
								.getPet(playerID[index]).level
								+ Utilities
										.getLocalizeString(R.string.ListPanel_level)
								: "";
			}

			@Override
			public String getSubTitle2(int index) {
				return "";
			}

			@Override
			public String getTitle(int index) {

				return index == 0 ? CommonData.player.name
						: playerID != null
								&& index - 1 < playerID.length ? CommonData.player
								.getPet(playerID[index]).name : "";
			}

			@Override
			public String getValue(int index) {

				return null;
			}

			@Override
			public int getColumnCount() {
				// One column per playerID entry: the player plus each pet.
				return playerID == null ? 0 : playerID.length;
			}

			@Override
			public Object[] getFrontImage(int index) {
				return null;
			}

			@Override
			public int getImageColumnWidth() {
				return 2;
			}

			@Override
			public ImageSet getImage(int index) {
				return null;
			}

			@Override
			public String getPlayerName(int index) {
				return null;
			}

			@Override
			public String getPlayerLevel(int index) {
				return null;
			}

			@Override
			public Object[] getRankImage(int index) {
				return null;
			}

			@Override
			public Object getDataObject(int index) {
				return null;
			}

		});
	}

	/**
	 * 根据当前数据刷新界面
	 * 
	 */
	public void refresh() {
		// Redraws everything for the selected unit and slot. liang[select] splits a slot with
		// stars, which shows property rows, lock boxes and smelting cost, from a level-0 slot,
		// where all of these are hidden. Upgrade requirements and currency labels are updated in
		// both cases.
		tabPanel.refresh();

		int pid = playerID[selectHero];
		AbstractUnit unit = CommonData.player;
		if (pid == -1) {
			unit = CommonData.player;
		}else{
			unit = CommonData.player.getPet(pid);
		}
		
		RecruitRefingData dataInfo = unit.getRecruitRefingData();
		RefiningData refData = dataInfo.getRefiningData(select);
		// liang is refilled from all five slots only when the selected slot's data exists;
		// otherwise it keeps its earlier levels.
		for(int i = 0;i < 5;i++)
		{
			if(refData != null)
			{
				liang[i] = dataInfo.getRefiningData(i).getCurLevel();
			}
		}
		
		for(int i = 0;i < 5;i++)
		{
			conRecruit.findWidget("btnYuan" + i).setbackgroudImage("yuan_shen" + liang[i]);
		}
		
		
		// The large view uses the same level image as the selected slot button.
		yuanWidget.setbackgroudImage("yuan_shen" + liang[select]);
		if(liang[select] != 0)
		{
			// Number of usable property rows: 3 when the VIP level for VIP_ID_YUANSHEN_ATTR3 is at
			// most attribute 97. Otherwise 2, and a label names the VIP level that unlocks the
			// third row.
			int lineCont = 2;
			VIPLevelInfo info = CommonData.getPlayerVipInfo(
					CommonData.VIP_ID_YUANSHEN_ATTR3,
					true);
			if(info.getVipLevel() <= CommonData.player.getAttribute((byte) 97))
			{
				lineCont = 3;
				conRecruit.findWidget("lblvipjihuo").setVisible(false);
			}
			else
			{
				lineCont = 2;
				conRecruit.findWidget("lblvipjihuo").setTitle("VIP" + String.valueOf(info.getVipLevel()) + Utilities.getLocalizeString(R.string.FrmRecruitReFining_jiesuo3));
				conRecruit.findWidget("lblvipjihuo").setVisible(true);
			}
			
			for(int i = 0;i < lineCont;i++)
			{
				conRecruit.findWidget("titleLock" + i).setVisible(true);
				conRecruit.findWidget("txtPropertyUp" + i).setVisible(true);
				conRecruit.findWidget("txtPropertyUpRange" + i).setVisible(true);
				conRecruit.findWidget("imgLockBox" + i).setStyle(Widget.STYLE_NONE);
			}
			
			conRecruit.findWidget("btnRefinery").setVisible(true);
			conRecruit.findWidget("titleSoulRefineryNeed").setVisible(true);
			conRecruit.findWidget("txtxianliantip").setVisible(true);
			conRecruit.findWidget("imgMoneyIcon").setVisible(true);
			conRecruit.findWidget("txtSoulRefineryNeedMoney").setVisible(true);
			conRecruit.findWidget("txtSoulRefineryFree").setVisible(true);
			
			// Reset before the row loop. An inactive row 1 adds one. An inactive row 2 adds one
			// too, and is greyed if row 1 was already counted.
			suoDingCont2 = 0;
			for(int i = 0;i < lineCont;i++)
			{
				PropertyData proData = refData.getPropertyData(i); 
				if(proData.getState() == 1)
				{
					if(i == 1)
					{
						conRecruit.findWidget("btn_JiHuo1").setVisible(false);
						conRecruit.findWidget("txtjihuo1").setVisible(false);
					}
					else if(i == 2)
					{
						conRecruit.findWidget("btn_JiHuo2").setVisible(false);
						conRecruit.findWidget("txtjihuo2").setVisible(false);
					}
					// Quality 1, 2 and 3 map to Tool.getQuanlityColor 2, 4 and 5; any other value
					// leaves the earlier font colour.
					int quality = proData.getQuality();
					if(quality == 1)
					{
						conRecruit.findWidget("txtPropertyUp" + i).setFtColor(Tool.getQuanlityColor(2));
					}
					else if(quality == 2)
					{
						conRecruit.findWidget("txtPropertyUp" + i).setFtColor(Tool.getQuanlityColor(4));
					}
					else if(quality == 3)
					{
						conRecruit.findWidget("txtPropertyUp" + i).setFtColor(Tool.getQuanlityColor(5));
					}
					// Only open rows update chengseTip; rows in other states keep what an earlier
					// refresh stored.
					if(quality == 3 && proData.getLock() == 2)
						chengseTip[i] = true;
					else
						chengseTip[i] = false;
					// The title is the attribute name and ' + ', the value through getMoneyString,
					// and an optional suffix from ATTR_SUFFIX keyed by the mark cast to byte.
					String proTitle = getAttrName(proData.getMark(), i)
							+ Utilities.getMoneyString(proData.getValue());

					String proSuffix = AbstractUnit.ATTR_SUFFIX.get(Byte.valueOf((byte) proData.getMark()));
					if (proSuffix != null)
						proTitle += proSuffix;
					conRecruit.findWidget("txtPropertyUp" + i).setTitle(proTitle);
					conRecruit.findWidget("txtPropertyUpRange" + i).setTitle(
							proData.getProperty());
					
					// A locked row shows its check mark, and curProState copies the lock so that
					// the lock-box rules below can count it.
					if (proData.getLock() == 1) {
						conRecruit.findWidget("btnLockMark" + i).setVisible(true);
						conRecruit.findWidget("titleLock" + i)
						.setTitle(
								Utilities
										.getLocalizeString(R.string.FrmRecruitRefining_SuoDing));
						this.curProState[i] = 1;
					}else if (proData.getLock() == 2) {
						
						this.curProState[i] = 2;
					}
				}else if(proData.getState() == 2)
				{
					// An inactive row is blanked and greyed and its lock box ignores events; rows
					// 1 and 2 show their activation button instead.
					conRecruit.findWidget("txtPropertyUp" + i).setFtColor(0x808080);
					conRecruit.findWidget("txtPropertyUp" + i).setTitle("");
					conRecruit.findWidget("txtPropertyUpRange" + i).setTitle("");
					
					conRecruit.findWidget("btnLockMark" + i).setVisible(false);
					conRecruit.findWidget("imgLockBox" + i).setVisible(false);
					conRecruit.findWidget("titleLock" + i).setVisible(false);
					conRecruit.findWidget("imgLockBox" + i).setStyle(Widget.STYLE_IGNORE_EVENT);
					
					if(i == 1)
					{
						conRecruit.findWidget("btn_JiHuo1").setVisible(true);
						conRecruit.findWidget("txtjihuo1").setVisible(true);
						conRecruit.findWidget("btn_JiHuo1").setStyle(Widget.STYLE_NONE);
						suoDingCont2 ++;
					}
					else if(i == 2)
					{
						conRecruit.findWidget("btn_JiHuo2").setVisible(true);
						conRecruit.findWidget("txtjihuo2").setVisible(true);
						if(this.suoDingCont2 == 1)
						{
							conRecruit.findWidget("btn_JiHuo2").setStyle(Widget.STYLE_IGNORE_EVENT);
							conRecruit.findWidget("btn_JiHuo2").addStyleFlag(Widget.STYLE_SHOWGRAY);
						}
						else if(this.suoDingCont2 == 0)
						{
							conRecruit.findWidget("btn_JiHuo2").removeStyleFlag(Widget.STYLE_SHOWGRAY);
							conRecruit.findWidget("btn_JiHuo2").setStyle(Widget.STYLE_NONE);
						}
						this.suoDingCont2 ++;
					}
				}
				
			}
			
			// In the two-row layout, the third row's lock widgets and the second activation button
			// are hidden, and the hidden row counts toward suoDingCont2.
			if(lineCont == 2)
			{
				this.suoDingCont2 ++;
				conRecruit.findWidget("btnLockMark2").setVisible(false);
				conRecruit.findWidget("imgLockBox2").setVisible(false);
				conRecruit.findWidget("titleLock2").setVisible(false);
				conRecruit.findWidget("btn_JiHuo2").setVisible(false);
			}
			// Counts locked usable rows from curProState, which for open rows was just copied from
			// getLock.
			suoDingCont = 0;
			for(int i = 0;i < lineCont;i++){
				
				if(this.curProState[i] == 1)
					suoDingCont ++;
			}
			
			
			// At most usable open rows minus one may be locked. If suoDingCont2 is 2, one open row
			// is left and every box is disabled. If it is 1, unlocked rows keep their box, and the
			// first locked row disables the other boxes among rows 0 and 1 and ends the loop. If
			// it is 0 and two rows are locked, the unlocked box is disabled; with rows 0 and 2
			// locked, row 1's box is disabled.
			for(int i = 0;i < lineCont;i++)
			{
				if(this.suoDingCont2 == 2)
				{
					conRecruit.findWidget("btnLockMark" + i).setVisible(false);
					conRecruit.findWidget("imgLockBox" + i).setStyle(Widget.STYLE_IGNORE_EVENT);
				}
				else if(this.suoDingCont2 == 1)
				{
					if(this.curProState[i] != 1)
					{
						conRecruit.findWidget("btnLockMark" + i).setVisible(false);
						conRecruit.findWidget("titleLock" + i).setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_SuoDing));
						conRecruit.findWidget("imgLockBox" + i).setStyle(Widget.STYLE_NONE);
					}
					else
					{
						for(int j=0;j<2;j++){
							if(i != j){
								conRecruit.findWidget("btnLockMark" + j).setVisible(false);
								conRecruit.findWidget("imgLockBox" + j).setStyle(Widget.STYLE_IGNORE_EVENT);
							}
						}
						break;
					}
				}
				else if(this.suoDingCont2 == 0)
				{
					if(this.suoDingCont == 2)
					{
						if(this.curProState[i] == 2)
						{
							conRecruit.findWidget("btnLockMark" + i).setVisible(false);
							conRecruit.findWidget("imgLockBox" + i).setStyle(Widget.STYLE_IGNORE_EVENT);
						}
					}
					else if(this.suoDingCont == 1)
					{
						if(this.curProState[i] == 2)
						{
							conRecruit.findWidget("btnLockMark" + i).setVisible(false);
							conRecruit.findWidget("titleLock" + i).setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_SuoDing));
							conRecruit.findWidget("imgLockBox" + i).setStyle(Widget.STYLE_NONE);
						}
					}
					else
					{
						conRecruit.findWidget("btnLockMark" + i).setVisible(false);
						conRecruit.findWidget("titleLock" + i).setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_SuoDing));
						conRecruit.findWidget("imgLockBox" + i).setStyle(Widget.STYLE_NONE);
					}
				}
			}
			
			// A final pass hides the lock widgets of inactive rows, whatever the loop above set
			// for them.
			for(int i = 0;i < lineCont;i++)
			{
				PropertyData proData = refData.getPropertyData(i);
				if(proData.getState() == 2)
				{
					conRecruit.findWidget("imgLockBox" + i).setVisible(false);
					conRecruit.findWidget("titleLock" + i).setVisible(false);
					conRecruit.findWidget("btnLockMark" + i).setVisible(false);
				}
			}
			
			
			// With no free smelts, the cost shown is getRefiningCost of the locked usable rows.
			// Otherwise the free count is shown after the MianFei text and the cost widgets are
			// hidden.
			if(GameFunction.getGuild().getRefiningFreeCount() == 0)
			{
				conRecruit.findWidget("txtSoulRefineryFree").setVisible(false);
				conRecruit.findWidget("titleSoulRefineryNeed").setVisible(true);
				conRecruit.findWidget("txtxianliantip").setVisible(true);
				conRecruit.findWidget("imgMoneyIcon").setVisible(true);
				conRecruit.findWidget("txtSoulRefineryNeedMoney").setVisible(true);
				int lockCount = 0 ;
				for(int i = 0;i < lineCont;i++)
				{
					PropertyData proData = refData.getPropertyData(i);
					if(proData.getLock() == 1)
						lockCount ++;
				}
				conRecruit.findWidget("txtSoulRefineryNeedMoney").setTitle(String.valueOf(GameFunction.getGuild().getRefiningCost(lockCount)));
			}
			else
			{
				conRecruit.findWidget("txtSoulRefineryFree").setVisible(true);
				conRecruit.findWidget("titleSoulRefineryNeed").setVisible(false);
				conRecruit.findWidget("txtxianliantip").setVisible(false);
				conRecruit.findWidget("imgMoneyIcon").setVisible(false);
				conRecruit.findWidget("txtSoulRefineryNeedMoney").setVisible(false);
				conRecruit.findWidget("txtSoulRefineryFree").setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_MianFei)+GameFunction.getGuild().getRefiningFreeCount());
			}
			
		}else
		{
			// Level-0 slot: every property, lock, smelting and activation widget is hidden, and
			// curProState is zeroed.
			for(int i = 0;i < 3;i++)
			{
				conRecruit.findWidget("imgLockBox" + i).setVisible(false);
				conRecruit.findWidget("btnLockMark" + i).setVisible(false);
				conRecruit.findWidget("titleLock" + i).setVisible(false);
				conRecruit.findWidget("txtPropertyUp" + i).setVisible(false);
				conRecruit.findWidget("txtPropertyUpRange" + i).setVisible(false);
				this.curProState[i] = 0;
			}
			conRecruit.findWidget("btnRefinery").setVisible(false);
			conRecruit.findWidget("titleSoulRefineryNeed").setVisible(false);
			conRecruit.findWidget("txtxianliantip").setVisible(false);
			conRecruit.findWidget("imgMoneyIcon").setVisible(false);
			conRecruit.findWidget("txtSoulRefineryNeedMoney").setVisible(false);
			conRecruit.findWidget("txtSoulRefineryFree").setVisible(false);
			conRecruit.findWidget("btn_JiHuo1").setVisible(false);
			conRecruit.findWidget("btn_JiHuo2").setVisible(false);
			conRecruit.findWidget("txtjihuo1").setVisible(false);
			conRecruit.findWidget("txtjihuo2").setVisible(false);
		}

		// Owned items against getCount colour the requirement white or red; owning 3 of 5 prints
		// the name and 3/5 in red.
		int Cont = CommonData.player.findAllItemCount(refData.getItemId());
		if(Cont >= refData.getCount()){
			conRecruit.findWidget("txtSoulStarUpNeedData").setFtColor(0xffffff);
		}else{
			conRecruit.findWidget("txtSoulStarUpNeedData").setFtColor(0xff0000);
		}
		conRecruit.findWidget("txtSoulStarUpNeedData").setTitle(refData.getName() + " " + CommonData.player.findAllItemCount(refData.getItemId()) + "/" + refData.getCount());
		
		// Guild contribution against getNeedGuild colours the donation figure the same way.
		if(CommonData.player.guildDonate >= refData.getNeedGuild()){
			conRecruit.findWidget("txtSoulStarUpNeedGuildDonate").setFtColor(0xffffff);
		}else{
			conRecruit.findWidget("txtSoulStarUpNeedGuildDonate").setFtColor(0xff0000);
		}
		conRecruit.findWidget("txtSoulStarUpNeedGuildDonate").setTitle(String.valueOf(refData.getNeedGuild()));
		// Result 2 greys and disables the upgrade button, and result 1 enables it. Level 4 or
		// above then overrides both with the full-level text; below 4, the button is enabled for
		// any result other than 2.
		int state = refData.getResult();
		if(state==2){
			conRecruit.findWidget("btnSoulUpStar").addStyleFlag(Widget.STYLE_GRAY);
			conRecruit.findWidget("btnSoulUpStar").setEnabled(false);
		}else if(state == 1){
			conRecruit.findWidget("btnSoulUpStar").setbackgroudImage("upstar");
			conRecruit.findWidget("btnSoulUpStar").setEnabled(true);
		}
		if(refData.getCurLevel() >= 4){
			conRecruit.findWidget("btnSoulUpStar").addStyleFlag(Widget.STYLE_GRAY);
			conRecruit.findWidget("btnSoulUpStar").setEnabled(false);
			conRecruit.findWidget("txtSoulStarUpNeedGuildDonate").setVisible(false);
			conRecruit.findWidget("imgGuildDonateIcon").setVisible(false);
			conRecruit.findWidget("txtSoulStarUpNeedData").setVisible(false);
			conRecruit.findWidget("titleSoulStarUpNeed").setVisible(false);
			conRecruit.findWidget("btnFullTxt").setVisible(true);
			conRecruit.findWidget("btnFullTxt").setTitle(Utilities.getLocalizeString(R.string.FrmRecruitRefining_YiMan));
		}else{
			conRecruit.findWidget("btnSoulUpStar").setbackgroudImage("upstar");
			conRecruit.findWidget("btnSoulUpStar").setEnabled(state != 2);
			conRecruit.findWidget("txtSoulStarUpNeedGuildDonate").setVisible(true);
			conRecruit.findWidget("imgGuildDonateIcon").setVisible(true);
			conRecruit.findWidget("txtSoulStarUpNeedData").setVisible(true);
			conRecruit.findWidget("titleSoulStarUpNeed").setVisible(true);
			conRecruit.findWidget("btnFullTxt").setVisible(false);
		}
		
		// Currency and guild contribution are formatted through getMoneyString for the two header
		// labels.
		conRecruit.findWidget("label_tianbi").setTitle(""
				+ Utilities.getMoneyString(CommonData.player.currency));
		conRecruit
				.findWidget("label_banggong")
				.setTitle(
						Utilities
								.getMoneyString(CommonData.player.guildDonate));
	}

	/**
	 * Looks the attribute name up by index cast to byte, so values above 127 wrap (200 becomes
	 * -56). An unknown index gives an empty name. The result ends in ' + ', so name N becomes 'N +
	 * '.
	 */
	private String getAttrName(int index, int curPos) {
		String name = AbstractUnit.ATTR_NAME_MAP.get(new Byte((byte) index));
		if (name == null) {
			name = "";
		}
		return name + " +" + " ";
	}

	/**
	 * 处理服务器返回的元神数据
	 */

	public boolean handleSegment(UWAPSegment segment) {
		// Handles main type 123 replies for the selected unit and slot. Fields are read in the
		// reply's fixed order, so adding or reordering one shifts every later read. Every path
		// returns false.
		if (segment.mainType == 123) {
			switch (segment.subType) {
			// Case 4 reads the slot header fields, then a short count of property records. It then
			// updates the slot, recomputes liang, floats a green text with the selected slot's
			// level, refreshes, and clears the message dialogue.
			case 4: {
				int id = segment.readInt();
				int curLevel = segment.readInt();
				int itemId = segment.readInt();
				
				String name = segment.readString();
				int count = segment.readInt();
				long needGuild = segment.readLong();
				int result = segment.readInt();
				int needCoins = segment.readInt();
				int activateCoins = segment.readInt();
				int freeCount = segment.readInt();
				
				int pid = playerID[selectHero];
				AbstractUnit unit = CommonData.player;
				if (pid == -1) {
					unit = CommonData.player;
				}else{
					unit = CommonData.player.getPet(pid);
				}
				
				RecruitRefingData dataInfo = unit.getRecruitRefingData();
				RefiningData refData = dataInfo.getRefiningData(select);
				
				// Each property arrives as a byte blob parsed with DataInputStream: an ignored
				// int, then mark, state, lock, value, a modified-UTF string and quality, written
				// into row i.
				short size = segment.readShort();
				// 接收属性信息
				for (int i = 0; i < size; i++) {
					byte[] pro = segment.readBytes();
					DataInputStream dis = null;
					dis = new DataInputStream(new ByteArrayInputStream(pro));
					try {
						dis.readInt();
						int mark = dis.readInt();
						int state = dis.readInt();
						int lock = dis.readInt();
						int value = dis.readInt();
						String msg = dis.readUTF();
						int quality = dis.readInt();

						PropertyData proData = refData.getPropertyData(i);
						proData.setLock(lock);
						proData.setMark(mark);
						proData.setProperty(msg);
						proData.setValue(value);
						proData.setState(state);
						proData.setQuality(quality);
					} catch (Exception e) {
						continue;
					}

				}
				
				// The header values read before the property records are stored only now, after
				// the loop.
				refData.setId(id);
				refData.setCurLevel(curLevel);
				refData.setItemId(itemId);
				
				refData.setName(name);
				refData.setCount(count);
				refData.setNeedGuild(needGuild);
				refData.setResult(result);
				refData.setCoinCount(needCoins);
				refData.setEnableNeedCoins(activateCoins);
				refData.setFreeCount(freeCount);
				
				// Recomputed from all five slots, so the floated text and the stars show the new
				// level.
				for(int i = 0;i < 5;i++)
				{
					liang[i] = dataInfo.getRefiningData(i).getCurLevel();
				}
				StringFlying sf = new StringFlying(Utilities.getLocalizeString(R.string.FrmRecruitRefining_Sheng,""+liang[select]), StringFlying.FLYING_ICON_NONE);
				sf.color = 0x00ff00;
				World.addMotionEffect(sf);
				
				refresh();
				// Clears the message dialogue, such as the one the request methods opened.
				CommonComponent.getUIPanel().clearMessageDialogue();
				break;
			}

			case 6: {
				// Case 6 holds a short count of property blobs in the same layout as case 4,
				// followed by an int with the new free-smelt count, which can only be read after
				// every blob.
				short smeltingSize = segment.readShort();
				
				int pid = playerID[selectHero];
				AbstractUnit unit = CommonData.player;
				if (pid == -1) {
					unit = CommonData.player;
				}else{
					unit = CommonData.player.getPet(pid);
				}
				
				RecruitRefingData dataInfo = unit.getRecruitRefingData();
				RefiningData refData = dataInfo.getRefiningData(select);
				
				int lockCount = 0;
				for(int i = 0;i< smeltingSize;i++)
				{
					byte[] pro = segment.readBytes();
					DataInputStream dis = null;
					dis = new DataInputStream(new ByteArrayInputStream(pro));
					try {
						dis.readInt();
						int mark = dis.readInt();
						int state = dis.readInt();
						int lock = dis.readInt();
						int value = dis.readInt();
						String msg = dis.readUTF();
						int quality = dis.readInt();
						
						PropertyData proData = refData.getPropertyData(i);
						proData.setLock(lock);
						proData.setMark(mark);
						proData.setProperty(msg);
						proData.setValue(value);
						proData.setState(state);
						proData.setQuality(quality);
						// Locks are counted from the reply, not from suodingState, and the count
						// is passed to TalkingDataHelper's consume_refining_smelting.
						if(lock == 1)
							lockCount ++;
					} catch (Exception e) {
						continue;
					}
				}
				
				TalkingDataHelper.getHelper().consume_refining_smelting(lockCount);
				GameFunction.getGuild().setRefiningFreeCount(segment.readInt());
				refresh();
				CommonComponent.getUIPanel().clearMessageDialogue();
				break;
			}
			
			case 26:
				// Case 26 writes into the row chosen by activateIndex, set when an activation was
				// confirmed. After an ignored int, a recruit id of -1 only clears the dialogue.
				// Otherwise the fields are read straight from the segment rather than from a blob,
				// and the returned index goes to TalkingDataHelper.
				int pid = playerID[selectHero];
				AbstractUnit unit = CommonData.player;
				if (pid == -1) {
					unit = CommonData.player;
				}else{
					unit = CommonData.player.getPet(pid);
				}
				
				RecruitRefingData dataInfo = unit.getRecruitRefingData();
				RefiningData refData = dataInfo.getRefiningData(select);
				PropertyData pro = refData.getPropertyData(activateIndex);
				
				segment.readInt();
				int recruitId = segment.readInt();
				if(recruitId == -1){
					CommonComponent.getUIPanel().clearMessageDialogue();
					break;
				}
				
				int index = segment.readInt();
				int mark = segment.readInt();
				int state = segment.readInt();
				int lock = segment.readInt();
				int value = segment.readInt();
				String msg = segment.readString();
				int quality = segment.readInt();
				pro.setLock(lock);
				pro.setMark(mark);
				pro.setProperty(msg);
				pro.setValue(value);
				pro.setState(state);
				pro.setQuality(quality);
				
				TalkingDataHelper.getHelper().consume_refining_active(index);
				refresh();
				CommonComponent.getUIPanel().clearMessageDialogue();
				break;
			default:
				break;

			}// subType
		} // main type

		return false;
	}

	/**
	 * 关闭窗口。
	 * 
	 */
	public void closeUI() {
		// Undoes the constructor's registration, closes the container and clears instance.
		// Releases the four star frames and the arrow by image name, then removes the rotation
		// action from the shared manager.
		CommonProcessor.unloadMessageHandler(this);
		conRecruit.close();
		instance = null;
		for(int  i=0;i<image_xing.length;i++){
			ImageManager.releaseImage(image_xing[i].getName());
			image_xing[i] = null;
		}
		ImageManager.releaseImage(image_up.getName());
		image_up = null;
		JGActionManager.sharedJGActionManager().removeAction(selectLightAction);
	}
}
