/*
 * Runs the recruit screen, which lists companions in a scrolling strip and shows the selected
 * one's details in a bottom panel. prepare() creates the strip and sends request (48, 12). Each
 * incoming companion then goes through addCompanionData, and setPrepared() flags the function as
 * ready. init() builds the rest of the widget tree and pushes it as one container. refreshContent
 * fills the bottom panel and stores zhaomuId, which both bottom action buttons send with request
 * (48, 14). setCompanionRecurited updates one companion after the fact. Widget fields are built in
 * init and dropped in release, so refreshContent can only run between those two calls.
 */
package com.talritia.loong.gamefunction;

import android.graphics.PointF;

import com.talritia.loong.gamefunction.data.CompanionData;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.AnimatePlayer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.ImageViewer;
import com.talritia.loong.ui.widget.Label;
import com.talritia.loong.ui.widget.ScrollComposite;
import com.talritia.loong.ui.widget.StartPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.CartoonPlayer;
import com.galvoria.loong.image.ImageLoadManager;
import com.galvoria.newui.GuideUI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

public class RecruitFunction extends GameFunction {
	
	/**
	 * Reported by isPrepared(). It is cleared by prepare and reset, and set only by setPrepared.
	 */
	private boolean isPrepared = false;


	/**
	 * Companions in arrival order. init shows element 0 first, and setCompanionRecurited searches
	 * this list by id.
	 */
	private Vector companionVector = new Vector();
	/**
	 * Scrolling strip of companion panels. Only prepare creates it, so prepare must run before
	 * addCompanionData or init uses it.
	 */
	private ScrollComposite composite;
	private Image bgImage;
	private Image piccha;
	private Image picchaxiao;
	private Image title;
	private ColorLabel name;
	private ColorLabel grade;
	private ColorLabel job;
	private ColorLabel shengwang;
	private ColorLabel tongqian;
	private Button conditionIcon;
	private Label xue;
	private Label wulizhi;
	private Label falizhi;
	private Button btnZhaomu;
	private Button btnFriendBack;
	/**
	 * One btnRecruit per companion panel, kept so refreshContent can give every panel's button the
	 * right background image.
	 */
	private Vector buttons = new Vector();

	/**
	 * Id of the companion last shown by refreshContent; it is the argument of request (48, 14).
	 */
	private int zhaomuId;

	private Label playermoney;
	private Label playershengwang;
	private ColorLabel lblSkill;
	private ColorLabel lblSkillDesc;
	private AnimatePlayer aniPlayer;
	private Button btnGuidui;
	private ColorLabel zhaomutiaojian;

	public RecruitFunction(int id) {
		super(id);
	}
	
	/**
	 * Builds the whole screen and pushes it, then shows the first companion if any have already
	 * arrived.
	 */
	public void init() {
		MediaManager.getInstance().pauseAllMediaNoResume();
		MediaManager.getInstance().playMedia(7, false);
		
		CommonComponent.getUIPanel().switchUIStatus(false, false, false, false);

		CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);

		// An IOException here is swallowed and the image fields stay null. paint checks bgImage
		// and title for null before drawing them.
		try {
			bgImage = Image.createFullScreenImage(LoongActivity.instance, R.drawable.back);
			piccha = ImageManager.getImage("tianjie");
			picchaxiao = ImageManager.getImage("tianjieanxia");
			title = ImageManager.getImage("fengshendiantitile");
		} catch (IOException e1) {
		}

		Composite main = new Composite();
		main.setStyle(Widget.STYLE_NONE);
		main.setBound(new Rectangle(0, 0, World.viewWidth, World.viewHeight));

		// The strip was built and sized in prepare and is attached here unchanged.
		main.addChild(composite);
		String strButtonExit = Utilities.getLocalizeString(R.string.IgbCreator_btnBack);
		final Button exit = new Button("exit", strButtonExit);
		exit.setbackgroudImage(piccha);

		// On event 3 it returns to the home function, but only if the recruit function is still
		// current. Events 32768 and 32769 swap between picchaxiao and piccha, and 32769 also plays
		// sound 1.
		exit.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				boolean result = false;
				if (e.event == 3) {
					if (GameFunction.getCurrentFunction() == GameFunction.getRecruitFunction()) {
						GameFunction.switchToFunction(FUNCTION_ID_HOME);
					}
					result = true;
				} else if (e.event == 32768) {
					exit.setbackgroudImage(picchaxiao);
				} else if (e.event == 32769) {
					MediaManager.getInstance().playSound(1, 0);
					exit.setbackgroudImage(piccha);
				}
				return result;
			}
		});

		Composite bottom = new Composite();
		// Base height of the bottom panel in unscaled pixels.
		int height = 140;

		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		if (imgScale.x != 1) {
			// Scales the height by the horizontal image scale, truncated. For example, a scale of
			// 1.5 gives 210, placing the panel at viewHeight - 210 with a height of 205.
			height = (int) (imgScale.x * height);
		}
		bottom.setScaled(true);
		bottom.setBound(new Rectangle(20, World.viewHeight - height, World.viewWidth - 40, height - 5));
		bottom.setColorType(2);
		aniPlayer = new AnimatePlayer("", null, true);
		aniPlayer.setBound(new Rectangle(10, 15, 120, 120));
		String strName = Utilities.getLocalizeString(R.string.RecruitFunction_name);
		 name = new ColorLabel(strName);
		name.setBound(new Rectangle(130, 10, 125, 35));
		String strGrade = Utilities.getLocalizeString(R.string.NetPlayerInfoUI_level);
		 grade = new ColorLabel(strGrade);
		grade.setBound(new Rectangle(130, 60, 125, 30));
		String strJob = Utilities.getLocalizeString(R.string.RecruitFunction_profession);
		 job = new ColorLabel(strJob);
		job.setBound(new Rectangle(130, 90, 125, 30));
		String strCondition = Utilities.getLocalizeString(R.string.RecruitFunction_recruitCondition);
		zhaomutiaojian = new ColorLabel(strCondition);
		zhaomutiaojian.setBound(new Rectangle(600, 0, 125, 28));
		shengwang = new ColorLabel("");
		shengwang.setFont(Font.getFontWithSize(19));
		shengwang.setBound(new Rectangle(572, 26, 200, 26));
		
		tongqian = new ColorLabel("");
		tongqian.setFont(Font.getFontWithSize(19));
		tongqian.setBound(new Rectangle(572, 47, 200, 26));
		
		conditionIcon = new Button("", "");
		conditionIcon.setStyle(Widget.STYLE_NONE);
		conditionIcon.setBound(new Rectangle(540, 33, 35, 35));
		conditionIcon.setbackgroudImage("");
		
		String strRecruit = Utilities.getLocalizeString(R.string.RecruitFunction_recruit);
		 btnZhaomu = new Button("btnZhaomu", strRecruit);
		 btnZhaomu.addStyleFlag(Widget.STYLE_GRAY);
		btnZhaomu.setBound(new Rectangle(550, 67, 166, 60));
		btnZhaomu.setbackgroudImage("zhaomu");
		// Sends the recruit request for zhaomuId and shows a "msg_recruit" dialogue. Events 32768
		// and 32769 swap between the zhaomuxiao and zhaomu images.
		btnZhaomu.addEventHandler(new EventHandler() {
			/**
			 * 响应事件
			 */
			public boolean handleEvent(Event e) {
				boolean result = false;

				if (e.event == 3) { 
					MediaManager.getInstance().playSound(0, 0);
					Utilities.sendRequest((byte) 48, (byte) 14, zhaomuId);

					String strRecruiting = Utilities.getLocalizeString(R.string.RecruitFunction_recruiting);
					MessageDialogue msg = new MessageDialogue("msg_recruit", 
							strRecruiting, false, 0, null); 
					msg.adjustPosition();
					CommonComponent.getUIPanel().pushMessageDialog(msg);
					result = true;
				} else if (e.event == 32768) {
					btnZhaomu.setbackgroudImage("zhaomuxiao");
				} else if (e.event == 32769) {
					btnZhaomu.setbackgroudImage("zhaomu");
				}

				return result;
			}
		});
		// Has the same bounds as btnZhaomu. refreshContent makes only one of the two visible,
		// depending on recruit flag 16.
		btnGuidui = new Button("btnGuidui", "");
		btnGuidui.setBound(new Rectangle(550, 67, 166, 60));
		btnGuidui.setbackgroudImage("guidui");
		btnGuidui.addEventHandler(new EventHandler() {
			/**
			 * 响应事件
			 */
			public boolean handleEvent(Event e) {
				boolean result = false;

				if (e.event == 3) { 
					MediaManager.getInstance().playSound(0, 0);
					// Sends the same request and pushes the same dialogue as btnZhaomu; only the
					// images differ (guiduix and guidui).
					Utilities.sendRequest((byte) 48, (byte) 14, zhaomuId);

					String strRecruiting = Utilities.getLocalizeString(R.string.RecruitFunction_recruiting);
					MessageDialogue msg = new MessageDialogue("msg_recruit", 
							strRecruiting, false, 0, null); 
					msg.adjustPosition();
					CommonComponent.getUIPanel().pushMessageDialog(msg);
					result = true;
				} else if (e.event == 32768) {
					btnGuidui.setbackgroudImage("guiduix");
				} else if (e.event == 32769) {
					btnGuidui.setbackgroudImage("guidui");
				}

				return result;
			}
		});
		
		// Starting state before any companion is selected: the recruit button is shown and
		// btnGuidui is hidden.
		btnZhaomu.setVisible(true);
		btnGuidui.setVisible(false);
		
		Composite bottomitem = new Composite();
		bottomitem.setBound(new Rectangle(250, 15, 110, 110));
		bottomitem.setColorType(1);
		 ColorLabel xueliang = new ColorLabel(Utilities.getLocalizeString(R.string.RecruitFunction_xueliang));
		xueliang.setBound(new Rectangle(5, -5, 75, 60));
		xueliang.setFtColor(0xffff00);
		 ColorLabel wuli = new ColorLabel(Utilities.getLocalizeString(R.string.RecruitFunction_wuli));
		wuli.setBound(new Rectangle(5, 25, 75, 60));
		wuli.setFtColor(0xffff00);
		 ColorLabel fali = new ColorLabel(Utilities.getLocalizeString(R.string.RecruitFunction_fashu));
		fali.setBound(new Rectangle(5, 55, 75, 60));
		fali.setFtColor(0xffff00);
		xue = new Label("");
		xue.setBound(new Rectangle(53, 18, 60, 20));
		wulizhi = new Label("");
		wulizhi.setBound(new Rectangle(53, 48, 60, 20));
		falizhi = new Label("");
		falizhi.setBound(new Rectangle(53, 78, 60, 20));
		bottomitem.addChild(xueliang);
		bottomitem.addChild(wuli);
		bottomitem.addChild(fali);
		bottomitem.addChild(xue);
		bottomitem.addChild(wulizhi);
		bottomitem.addChild(falizhi);

		Composite bottomitem2 = new Composite();
		bottomitem2.setBound(new Rectangle(365, 15, 175, 110));
		bottomitem2.setColorType(1);
		lblSkill = new ColorLabel("");
		lblSkill.setBound(new Rectangle(5, 5, 165, 25));
		lblSkill.setFtColor(0xffff00);
		lblSkillDesc = new ColorLabel("");
		lblSkillDesc.setBound(new Rectangle(5, 30, 165, 80));
		lblSkillDesc.setFont(Utilities.fontSmall);
		bottomitem2.addChild(lblSkill);
		bottomitem2.addChild(lblSkillDesc);
		bottom.addChild(aniPlayer);
		bottom.addChild(bottomitem);
		bottom.addChild(bottomitem2);
		bottom.addChild(name);
		bottom.addChild(grade);
		bottom.addChild(job);
		bottom.addChild(zhaomutiaojian);
		bottom.addChild(shengwang);
		bottom.addChild(tongqian);
		bottom.addChild(btnZhaomu);
		bottom.addChild(btnGuidui);
		bottom.addChild(conditionIcon);
		

		// 顶部两个金钱标签
		ImageViewer picjinbi = new ImageViewer("picjinbi");
		picjinbi.setBound(new Rectangle(10, 10, 62, 30));
		picjinbi.setbackgroudImage("tongqian");
		 ImageViewer picshengwang = new ImageViewer("picshengwang");
		picshengwang.setBound(new Rectangle(150, 10, 62, 30));
		picshengwang.setbackgroudImage("huomiao");
		playermoney = new Label("");
		playermoney.setBound(new Rectangle(66, 10, 140, 30));
		playershengwang = new Label("");
		playershengwang.setBound(new Rectangle(206, 10, 140, 30));

		main.addChild(picjinbi);
		main.addChild(picshengwang);

		main.addChild(playermoney);
		main.addChild(playershengwang);
		main.addChild(bottom);
		exit.setScaled(true);
		// The exit button is 90 scaled pixels square and starts 88 scaled pixels from the right
		// edge of the view.
		main.addChild(exit,
				new Rectangle(World.viewWidth - ResolutionHelper.sharedResolutionHelper().toScaledPixel(88), 0,
						ResolutionHelper.sharedResolutionHelper().toScaledPixel(90),
						ResolutionHelper.sharedResolutionHelper().toScaledPixel(90)));

		// Everything above lives under one transparent container, so a single pushUI shows the
		// whole screen.
		UIContainer con = new UIContainer("recruit", main, "");
		con.setStyle(Widget.STYLE_NONE);
		con.setTransparent(true);
		CommonComponent.getUIPanel().pushUI(con);


		// When no companion has arrived yet, the recruit button is greyed and disabled instead of
		// being filled.
		if(companionVector.size() > 0)
			refreshContent((CompanionData)companionVector.elementAt(0));
		else
		{
			btnZhaomu.addStyleFlag(Widget.STYLE_GRAY);
			btnZhaomu.setEnabled(false);
		}

	}

	/**
	 * Drops the widget and image references and empties both vectors. isPrepared is left
	 * unchanged; reset or prepare clears it.
	 */
	public void release() {
		companionVector.clear();
		composite = null;
		bgImage = null;
		piccha = null;
		picchaxiao = null;
		title = null;
		name = null;
		grade = null;
		job = null;
		shengwang = null;
		tongqian = null;
		conditionIcon = null;
		xue = null;
		wulizhi = null;
		falizhi = null;
		btnZhaomu = null;
		btnFriendBack = null;
		buttons.clear();
		playermoney = null;
		playershengwang = null;
		lblSkill = null;
		lblSkillDesc = null;
		aniPlayer = null;
		btnGuidui = null;
		zhaomutiaojian = null;
	}

	@Override
	public boolean isPrepared() { 
		return isPrepared;
	}
	
	/**
	 * Forgets the loaded companions so the function reports not prepared until setPrepared is
	 * called again.
	 */
	public void reset() {
		companionVector.clear();
		isPrepared = false;
	}
	
	/**
	 * Runs every cycle. It copies the player's credit and money into the top labels, then may open
	 * the task window.
	 */
	public void cycle() {
		playershengwang.setTitle("" + Utilities.getMoneyString(CommonData.player.credit));
		playermoney.setTitle(Utilities.getMoneyString(CommonData.player.money));
		
		// 弹出任务
		if(GameFunction.getCurrentFunction() == this && CommonComponent.getUIPanel().getFrmCount() == 1 && CommonData.newFinishTaskFlag && !GuideUI.hasGuide(false)) {
			// The flag is cleared before the push, so the task window opens once per flag. It
			// opens only while this function is current, a single frame is on the panel, and no
			// guide is showing.
			CommonData.newFinishTaskFlag = false;
			UIContainer con = CommonComponent.getUIPanel().createFromFile("frmTaskUI", "ui_task");
			CommonComponent.getUIPanel().pushUI(con);
		}
	}
	
	public void setPrepared() {
		isPrepared = true;
	}
	
	/**
	 * Loads the companion's head and half portraits from the portrait resource, stores the data,
	 * and appends its panel to the strip.
	 */
	public void addCompanionData(final CompanionData data) {
		String head = "head_" + data.getPortrait();
		String half = "half_" + data.getPortrait();
		// A failed portrait load is only printed. That portrait is then never set, and loading
		// continues.
		try {
			byte[] bytes = ImageManager.portraitResource.getResourceData(head);
			data.setHeadPortrait(Image.createImage(new ByteArrayInputStream(bytes)));
		} catch (IOException e) { 
			e.printStackTrace();
		}
		try {
			byte[] bytes = ImageManager.portraitResource.getResourceData(half);
			data.setHalfPortrait(Image.createImage(new ByteArrayInputStream(bytes)));
		} catch (IOException e) { 
			e.printStackTrace();
		}
		// The data is stored before its panel is built, so list order and strip order match.
		companionVector.addElement(data);
		final Composite comp = createCompanionPanel(data);
		composite.addChild(comp);
		// Every call resets the strip's bounds to y 85 and height 250 across the full view width,
		// replacing the bounds set in prepare. computeSize then refits it to the new child.
		composite.setBound(new Rectangle(0, 85, World.viewWidth, 250));
		composite.computeSize();
		composite.setStyle(Widget.STYLE_NONE);
	}
	/**
	 * Marks the companion with this id by passing 8 to setRecruitFlag, the value refreshContent
	 * tests first. It then redraws the details and relabels that companion's name.
	 */
	public void setCompanionRecurited(int id) {
		for(int i = 0;i < companionVector.size();++i) {
			CompanionData data = (CompanionData)companionVector.elementAt(i);
			if(data.getId() == id) {
				data.setRecruitFlag((byte)8);
				// Redrawing here makes the 8 branch of refreshContent disable the recruit button
				// for this companion.
				refreshContent(data);
				break;
			}
		}
		// Matches the label id set in createCompanionPanel. The title changes only if that widget
		// is found through the strip's root container.
		String btnId = "compName" + id;
		if(composite != null) {
			Widget btn = composite.getRootComposite().getUiContainer().findWidget(btnId);
			if(btn != null) {
				btn.setTitle(Utilities.getLocalizeString(R.string.RecruitFunction_yizhaomu));
			}
		}
	}
	/**
	 * Builds one 150 by 250 panel from the half portrait, a background recruit button, a name
	 * label, a quality star row, and an optional notice.
	 */
	private Composite createCompanionPanel(final CompanionData data) {
		Composite comp = new Composite();
		comp.setId("compCompanion_" + data.getId());
		comp.setBound(new Rectangle(0, 0, 150, 250));
		comp.removeStyleFlag(Widget.STYLE_BACKGROUND);
		comp.removeStyleFlag(Widget.STYLE_BORDER);

		String strHalfimg = Utilities.getLocalizeString(R.string.RecruitFunction_halfImg);
		Button halfimg = new Button("half_image" + data.getId(), strHalfimg);
		halfimg.setbackgroudImage(data.getHalfPortrait());
		halfimg.addStyleFlag(Widget.STYLE_ANCHOR_BOTTOM);
		// Tapping the portrait (event 3) selects this companion in the bottom panel.
		halfimg.addEventHandler(new EventHandler() {

			public boolean handleEvent(Event e) {
				boolean result = false;
				if (e.event == 3) {
					refreshContent(data);

					result = true;
				} 
				return result;
			}
		});

		// 155 plus 20 gives y 175, the same height as the star row, where the not-open notice is
		// drawn.
		int y = 155;

		y+=20;

		data.getId();
		String strRecruit = Utilities.getLocalizeString(R.string.RecruitFunction_recruit);
		Button btnRecruit = new Button("btnRecruit" + data.getId(), strRecruit);
		// Registered so refreshContent can find this button as "btnRecruit" plus the id, or reset
		// its image.
		buttons.addElement(btnRecruit);
		btnRecruit.addEventHandler(new EventHandler() {
			/**
			 * 响应事件
			 */
			public boolean handleEvent(Event e) {
				if (e.event == 3) {
					refreshContent(data);
					return false;
				}
				return false;
			}
		});
		btnRecruit.setbackgroudImage("fengshendianweizhaomu");
		// This button fills the panel from y 52 down to 250 and carries the panel's selected or
		// unselected background.
		btnRecruit.setBound(new Rectangle(0, 52, 150, 198));
		comp.addChild(btnRecruit);
		
		ColorLabel lbl = new ColorLabel(data.getName());
		// This id lets setCompanionRecurited find the label later and replace its text.
		lbl.setId("compName" + data.getId());
		lbl.setBgColor(0);
		lbl.setFtColor(Tool.getCompNameQualityColor(data.getQuality()));
		lbl.addStyleFlag(Widget.STYLE_HCENTER | Widget.STYLE_IGNORE_EVENT);
		comp.addChild(lbl, new Rectangle(0, 210, 150, 20));
		
		comp.addChild(halfimg, new Rectangle(0, 0, 150, 200));
		
		StartPanel sp = new StartPanel();
		sp.addStyleFlag(Widget.STYLE_IGNORE_EVENT);
		sp.setShowMode(1);
		sp.setShowCount(data.getQuality());
		comp.addChild(sp, new Rectangle(0, 175, 150, 34));
		// If recruit flag 1 is not set, a not-open label is added over the panel.
		if(!data.testRecruitFlag(1)) {
			String strNotOpen = Utilities.getLocalizeString(R.string.RecruitFunction_notOpen);
			comp.addChild(new Label(strNotOpen), new Rectangle(10, y, 150, 20));
		}
		return comp;
	}

	/**
	 * Paints the layer behind the UI: the view is cleared to black, then the background is drawn
	 * centred and the title at top centre.
	 */
	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, World.viewWidth, World.viewHeight);
		g.setColor(0);
		g.fillRect(0, 0, World.viewWidth, World.viewHeight);
		// Anchor 3 is HCENTER|VCENTER and 17 is HCENTER|TOP, so both images are centred
		// horizontally on half the view width.
		if (bgImage != null)
			g.drawImage(bgImage, World.viewWidth >> 1, World.viewHeight >> 1, 3);
		if (title != null)
			g.drawImage(title, World.viewWidth >> 1, 0, 17);
	}
	
	/**
	 * Starts a fresh load. State is cleared and a new strip is created before request (48, 12) is
	 * sent, so the companions that arrive land in an empty list.
	 */
	public void prepare() {
		isPrepared = false;
		companionVector.clear();
		composite = new ScrollComposite();
		// These bounds hold only until the first addCompanionData call, which replaces them.
		composite.setBound(new Rectangle(50, World.viewHeight - 390, World.viewWidth - 100, 320));
		composite.setStyle(Widget.STYLE_NONE);

		Utilities.sendRequest((byte) 48, (byte) 12);
	}
	
	/**
	 * Fills the bottom panel from one companion and remembers its id as zhaomuId. It needs the
	 * widgets built in init.
	 */
	private void refreshContent(CompanionData data) {
		name.setTitle(data.getName());		
		name.setFtColor(Tool.getCompNameQualityColor(data.getQuality()));
		
		String strLevel = Utilities.getLocalizeString(R.string.RecruitFunction_level, 
				String.valueOf(data.getLevel()));
		grade.setTitle(strLevel);
		
		String strJob = Utilities.getLocalizeString(R.string.RecruitFunction_job, 
				data.getJobTitle());
		job.setTitle(strJob); 
		
		// 创建动画.
		CartoonPlayer cp = aniPlayer.getPlayer();
		// The previous player is read before being replaced, so its animation resource can be
		// released once the new one is set. Index 3 is then selected on the new player.
		aniPlayer.setPlayer(data.getAniPlayer(), true);
		aniPlayer.setAniIndex(3);

		if (cp != null && cp.getAnimate() != null) {
			ImageLoadManager.release(cp.getAnimate().name);
		}
		
		// The required credit is padded with spaces, for example " 500 ". When a credit level
		// above zero is needed, its text is appended.
		String strCredit = Utilities.getLocalizeString(R.string.RecruitFunction_recruitCredit,
				" " + String.valueOf(data.getNeedCredit()) + " ");
		
		if(data.getNeedCreditLevel() > 0)
		{
			String strNeedCreditLevel = Utilities.getLocalizeString(R.string.RecruitFunction_NeedCreditLevel,
					Utilities.getMoneyString(data.getNeedCreditLevel()));
			strCredit = strCredit + strNeedCreditLevel;
		}
		
		shengwang.setTitle(strCredit);
		// The text is white when the player's credit meets the requirement and red otherwise. For
		// example, 300 credit against a need of 500 gives red; the money check below works the
		// same way.
		if (CommonData.player.credit >= data.getNeedCredit())
			shengwang.setFtColor(0xFFFFFF);
		else
			shengwang.setFtColor(0xFF0000);
		
		String strNeedMoney= Utilities.getLocalizeString(R.string.RecruitFunction_needMoney);
		tongqian.setTitle(strNeedMoney +" "+ Utilities.getMoneyString(data.getNeedMoney()) +" ");
		
		if (CommonData.player.money >= data.getNeedMoney()) 
			tongqian.setFtColor(0xFFFFFF);
		else
			tongqian.setFtColor(0xFF0000);
			
		
		xue.setTitle(new StringBuilder().append(data.getHp()).toString());
		wulizhi.setTitle(new StringBuilder().append(data.getPowerValue()).toString());
		falizhi.setTitle(new StringBuilder().append(data.getMagicValue()).toString());
		// Recorded before the button logic, because the loop below and both action buttons use
		// this id.
		zhaomuId = data.getId();
		
		// Flag 8 is checked first, so an already-recruited companion stays disabled even if
		// canRecruit is true. Otherwise canRecruit chooses between an enabled button and the
		// zhaomuhui image with the error icon.
		if (data.testRecruitFlag(8)) {
			btnZhaomu.setbackgroudImage("zhaomu");
			btnZhaomu.setEnabled(false);
			conditionIcon.setbackgroudImage("icon_right");
		}
		else if(data.canRecruit())
		{
			btnZhaomu.setbackgroudImage("zhaomu");
			btnZhaomu.setEnabled(true);
			conditionIcon.setbackgroudImage("icon_right");
		}
		else {
			btnZhaomu.setbackgroudImage("zhaomuhui");
			btnZhaomu.setEnabled(false);
			conditionIcon.setbackgroudImage("icon_error");
		}

		String strSkill = Utilities.getLocalizeString(R.string.RecruitFunction_skill);
		lblSkill.setTitle(strSkill + data.getSkill());
		lblSkillDesc.setTitle(data.getDesc());

		//设置所有按钮
		for (int i = 0; i < buttons.size(); i++) {
			// Only the button whose id ends in the current zhaomuId gets the fengshendianxuanzhong
			// image. Every other button is reset, so exactly one panel looks selected when its
			// button exists.
			Button btn = (Button) buttons.elementAt(i);
			if (btn.getId().equals("btnRecruit" + zhaomuId)) {
				btn.setbackgroudImage("fengshendianxuanzhong");
			}
			else
			{
				btn.setbackgroudImage("fengshendianweizhaomu");
			}
		}
		// With flag 16, the recruit button, its conditions, and the condition icon are hidden and
		// btnGuidui takes their place. Without it, the reverse applies.
		if (data.testRecruitFlag(16)) {
			btnZhaomu.setVisible(false);
			zhaomutiaojian.setVisible(false);
			shengwang.setVisible(false);
			tongqian.setVisible(false);
			conditionIcon.setVisible(false);
			btnGuidui.setVisible(true);
		}
		else
		{
			btnZhaomu.setVisible(true);
			zhaomutiaojian.setVisible(true);
			shengwang.setVisible(true);
			tongqian.setVisible(true);
			conditionIcon.setVisible(true);
			btnGuidui.setVisible(false);
		}
	}
}
