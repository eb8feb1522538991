/*
 * Runs the Fate hunting screen, where the player spends money for random Fate items from the
 * server and then keeps, sells or collects them. prepare sends an init request, and
 * processIninResponse stores the current quality and the capacity of the player's fate bag, then
 * marks the screen as prepared. init builds the widgets. A tap on a head or belle button sends one
 * hunt request, and cycle animates until the result arrives and at least 1.5 s has passed, then
 * shows a full-screen dialog whose tap adopts the server's next quality. The auto-hunt response
 * queues many fates, and cycle adds one every 500 ms. The shared huntState field decides which
 * branch cycle runs and whether taps start a hunt.
 */
package com.talritia.loong.gamefunction;

import android.util.Log;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.ShowObjectDialog;
import com.talritia.loong.ui.ShowObjectTip;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.GridContentProvider;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Label;
import com.talritia.loong.ui.widget.StartPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.VIPInfo;
import com.galvoria.loong.common.VIPLevelInfo;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.Fate;
import com.galvoria.loong.net.UWAPSegment;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

/*
 FATE狩猎页面
 */
public class HuntFunction extends GameFunction {

	public HuntFunction(int functionId) {
		super(functionId);
	}

	/** 画面图片 */
	private Image background;// 背景图片
	private Image imgClose;// 关闭按钮图片
	private Image imgClose_pressed;// 关闭按钮图片
	private Image emperor_expression;// 乾隆表情
	private Image hunt_press;// 点击提示

	private Image[] belles;// 各个品质雨花葵
	private Image[] btnImags;// 自动狩猎按钮图片
	private Image[] dialog;// 狩猎出的对话(文字)
	private Image hunt_arrow;// 底部button的箭头
	private Image[] hunt_bag;// 背包图标
	private Image[] belle_heads;// 雨花葵头像;
	/**
	 * Read by paint, which loads the image named "emperor_" plus this value whenever it differs
	 * from paintExpressionState.
	 */
	private int expressionState = 0;// 乾隆表情状态,0-普通，1-兴奋，2-愤怒
	/**
	 * Caches the state paint last loaded, so the emperor image is fetched only when
	 * expressionState changes.
	 */
	private int paintExpressionState = 0;// 画出来的乾隆表情状态
	private int belleState = 0;// 雨花葵状态,0-普通，1-兴奋
	/**
	 * Starts at -1 so the first animation tick shows belles[0]; cycle then steps it modulo
	 * belles.length.
	 */
	private int belleShow = -1;// 雨花葵图片是第几个
	/**
	 * Must stay in 0..4, because it indexes btnHead, belle_heads and the five-entry cost table in
	 * cycle, and it is sent as a byte with each hunt request.
	 */
	private int currQuality = 0;// 当前霸气值
	/**
	 * Quality the server returns with a hunt result; it becomes currQuality only when the result
	 * dialog is tapped, or at once when the response carries no fate.
	 */
	private int nextQuality = 0;// 下一次霸气值
	/** 狩猎控制 */
	private int huntState = 0;// 0-等待状态，1-发送服务器请求，返回等待状态，显示动画， 2-显示结果，返回等待状态, 3-一键狩猎,
								// 4-一键狩猎状态
	private boolean isPrepared = false;

	/** 狩猎结果 */
	private long huntStartTime = 0;// 狩猎开始时间
	/**
	 * Null until processHuntOnceResponse loads a fate; while huntState is 1, cycle waits for it
	 * before showing the result.
	 */
	private Fate newFate;
	private StartPanel startPanel;

	/** 控件 */
	private Button btnHead[];// 头像按钮
	private Button btnAuto;// 自动狩猎按钮
	private Button btnBag;// 背包按钮
	private Button btnBelle;// 雨花葵按钮
	private Button btnDialog;// 对话框按钮
	private GridPanel gridItems;

	/**
	 * cycle looks up the money, crystal, fragment and needMoneyTxt labels by id in this container
	 * on every tick.
	 */
	private UIContainer container = null;

	/** 主时间计数器 */
	private long timeCounter = 0;

	/**
	 * Read once by opened(), which then resets it to 0.
	 */
	private int openType = 0;// 打开类型，0-普通打开，1-打开后显示命格背包

	/**
	 * Cleared while a hunt runs, so that tapping a grid cell opens the fate dialog with no action
	 * buttons.
	 */
	private boolean allowFateOperation = true; // 允许做各种和FATE相关的操作，初始=true

	@Override
	public void init() {

		// 声音管理配置
		MediaManager.getInstance().pauseAllMediaNoResume();
		MediaManager.getInstance().playMedia(8, false);
		// 控制按钮开关
		CommonComponent.getUIPanel().switchUIStatus(false, false, false, false);
		CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);

		// 初始化数据
		fateBag = CommonData.player.fateInPalace;
		// fateBag, set just above, is the same list object as the player's fateInPalace, so adds
		// and removes made here change the player data. The fields below are reset so each opening
		// starts idle.
		expressionState = 0;
		belleState = 0;
		huntState = 0;
		belleShow = -1;
		newFate = null;

		// createComposite also loads every image through initImg, so it must run before anything
		// reads the image fields.
		Composite comp = createComposite();

		container = new UIContainer("huntFunction", comp, "");
		container.setStyle(Widget.STYLE_NONE);
		container.setTransparent(true);
		CommonComponent.getUIPanel().pushUI(container);
	}

	/**
	 * 初始化界面图片资源
	 */
	private void initImg() {
		// If the background cannot be created, the stack trace is printed and background keeps its
		// previous value.
		try {
			background = Image
					.createFullScreenImage(LoongActivity.instance,
							R.drawable.xuanxiugongdichen);
		} catch (IOException e) {
			e.printStackTrace();
		}
		imgClose = ImageManager.getImage("tianjie");
		imgClose_pressed = ImageManager.getImage("tianjieanxia");
		hunt_press = ImageManager.getImage("hunt_press");
		emperor_expression = ImageManager.getImage("emperor_0");
		// 各个品质雨花葵
		belles = new Image[6];
		// The index is a fate quality (cycle uses belles[newFate.quality]), and the file suffixes
		// do not follow index order, e.g. index 1 loads "belle_5".
		belles[0] = ImageManager.getImage("belle_0");// 默认状态
		belles[1] = ImageManager.getImage("belle_5");
		belles[2] = ImageManager.getImage("belle_1");
		belles[3] = ImageManager.getImage("belle_2");
		belles[4] = ImageManager.getImage("belle_3");
		belles[5] = ImageManager.getImage("belle_4");

		// Stored as normal/pressed pairs; the auto button swaps between entries 0 and 1.
		btnImags = new Image[6];
		btnImags[0] = ImageManager.getImage("hunt_btn_auto");
		btnImags[1] = ImageManager.getImage("hunt_btn_auto_pressed");
		btnImags[2] = ImageManager.getImage("hunt_btn_get");
		btnImags[3] = ImageManager.getImage("hunt_btn_get_pressed");
		btnImags[4] = ImageManager.getImage("hunt_btn_sell");
		btnImags[5] = ImageManager.getImage("hunt_btn_sell_pressed");

		// 品质值头像图片
		belle_heads = new Image[5];
		// Indexed by currQuality, so five entries cover qualities 0..4.
		belle_heads[0] = ImageManager.getImage("belle_head_0");
		belle_heads[1] = ImageManager.getImage("belle_head_1");
		belle_heads[2] = ImageManager.getImage("belle_head_2");
		belle_heads[3] = ImageManager.getImage("belle_head_3");
		belle_heads[4] = ImageManager.getImage("belle_head_4");

		// 对话框
		dialog = new Image[6];
		// Indexed by the new fate's quality, using the same index-to-suffix order as belles.
		dialog[0] = ImageManager.getImage("hunt_dialog_0");
		dialog[1] = ImageManager.getImage("hunt_dialog_5");
		dialog[2] = ImageManager.getImage("hunt_dialog_1");
		dialog[3] = ImageManager.getImage("hunt_dialog_2");
		dialog[4] = ImageManager.getImage("hunt_dialog_3");
		dialog[5] = ImageManager.getImage("hunt_dialog_4");

		// 箭头
		hunt_arrow = ImageManager.getImage("hunt_arrow");
		// Entry 0 is the normal bag icon and entry 1 the pressed one.
		hunt_bag = new Image[] { ImageManager.getImage("huntbag"),
				ImageManager.getImage("huntbag_pressed") };

	}

	/**
	 * Auto hunting counts as unlocked when the VIP record for it has a pay count above zero; this
	 * decides whether the auto button or an unlock label is added.
	 */
	private boolean isAutoHuntOpened() {
		VIPInfo info = CommonData
				.findVipInfoById(CommonData.VIP_ID_HUNT_AUTO);
		return info.getPayCount() > 0;
	}

	/**
	 * Returns an empty string when the player has no VIP level info for auto hunt, otherwise the
	 * localized unlock text with that level filled in.
	 */
	private String getAutoHuntMsg() {
		VIPLevelInfo info = CommonData.getPlayerVipInfo(
				CommonData.VIP_ID_HUNT_AUTO, true);
		if (info == null)
			return "";

		return Utilities.getLocalizeString(R.string.HuntFunction_openHuntFunction,
				String.valueOf(info.getVipLevel()));
	}

	/**
	 * 初始化UI
	 */
	private Composite createComposite() {
		ResolutionHelper r = ResolutionHelper.sharedResolutionHelper();
		r.getImageScale();

		// 主面板
		Composite mainComposite = new Composite();
		// The layout uses a fixed 800x480 design space; widgets marked scaled are presumably
		// mapped to the real screen by the widget library.
		mainComposite.setBound(new Rectangle(0, 0, 800, 480));
		// Must run before the widgets below, whose bounds read widths and heights of belle_heads,
		// hunt_bag, btnImags and emperor_expression.
		initImg();

		Composite headComp = new Composite();
		headComp.setBound(new Rectangle(0, 370, 800, 110));
		mainComposite.setStyle(Widget.STYLE_NONE);

		headComp.setColorType(2);

		/**
		 * 物品表格
		 */
		gridItems = new GridPanel("gridItems", new GridContentProvider() {
			// Eighteen cells, the same limit that blocks hunting in requestHuntFateOnce and
			// disables auto hunt in enableButtons.
			@Override
			public int initGridSize() {
				return 18;
			}

			@Override
			public int initOpenSize() {
				// Cells that are open and drawn equal the number of fates in the hunt bag; empty
				// grids are hidden below.
				return fateBag.size();
			}

			@Override
			public String getGridTitle(int gridIndex) {
				return fateBag.get(gridIndex).name;
			}

			@Override
			public int getGridTitleColor(int gridIndex) {
				return Tool.getQuanlityColor(fateBag.get(gridIndex).quality);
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
				return fateBag.get(gridIndex);
			}

			@Override
			public ImageSet getGridIcon(int gridIndex) {
				return fateBag.get(gridIndex).icon;
			}
		});
		gridItems.setBound(new Rectangle(195, 80, 440, 220));
		gridItems.setShowEmptyGrid(false);
		// Publishes the capacity read by processIninResponse, so it carries whatever value that
		// response set before the UI was built.
		GlobalVar.setGlobalValue("openedGridAmouet", openedGridAmouet);
		gridItems.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				// For events 9 and 8, eventX is the selected cell index; an index at or past the
				// bag size is consumed without opening a dialog.
				if (e.event == 9
						|| e.event == 8) {
					int sel = e.param.eventX;
					if (sel >= fateBag.size())
						return true;

					String[] btn;

					final Fate fate = fateBag.get(sel);

					if (!allowFateOperation) {
						btn = new String[0];
					} else {
						// A quality 0 fate offers sell and sell-all; any other quality offers
						// receive, sell and receive-all, in that order.
						if (fate.quality == 0) {
							String strSale = Utilities.getLocalizeString(R.string.HuntFunction_sale);
							String strSaleTotal = Utilities.getLocalizeString(R.string.HuntFunction_saleTotal);
							btn = new String[] { strSale, strSaleTotal };
						} else {
							String strSale = Utilities.getLocalizeString(R.string.HuntFunction_sale);
							String strReceiveTotal = Utilities.getLocalizeString(R.string.HuntFunction_receiveTotal);
							String strReceive = Utilities.getLocalizeString(R.string.HuntFunction_receive);
							btn = new String[] { strReceive, strSale,
									strReceiveTotal };
						}
					}

					ShowObjectDialog msg = new ShowObjectDialog("showFate",
							fate, -1, MessageDialogue.MSG_BUTTON_OK
									| MessageDialogue.MSG_BUTTON_CANCEL, null,
							btn, e.param.pointX, e.param.pointY, null);
					CommonComponent.getUIPanel().pushMessageDialog(msg);

					msg.setButtonHandler(new MsgButtonHandler() {
						@Override
						public void buttonPressed(int button) {
							// Button numbers are 1-based positions in btn. For quality 0, 1 sells
							// it and 2 sells all. Otherwise 1 receives it (quality 1 through the
							// fragment request), 2 sells it and 3 receives all.
							if (button == 1) {
								if (fate.quality == 0)
									requestSellOne(fate.id);
								else if (fate.quality == 1) {
									requestGetOneCentsFragment(fate.id);
								} else
									requestGetOne(fate.id);
							} else if (button == 2) {
								if (fate.quality == 0)
									requestSellAll();
								else
									requestSellOne(fate.id);
							}else if(button == 3){
								// If any fate in the bag has quality 1, one receive-all request
								// (51, 7) is sent directly and the loop stops; for example, a bag
								// of [q2, q1] sends it at index 1. Only a bag without quality 1
								// goes through requestGetAll and its capacity check.
								boolean hasdebris = false;
								for(int i = 0;i<fateBag.size();i++){
								if(fateBag.get(i) != null){
									if(fateBag.get(i).quality == 1){
									Utilities.sendRequest((byte) 51, (byte)7);
									hasdebris = true;
									break;
									}
								}
								}
								if(!hasdebris)
								requestGetAll();
							}
						}
					});
				}
				return false;
			}
		});

		gridItems.refresh();
		mainComposite.addChild(gridItems);

		/**
		 * 头像选择按钮
		 */
		int btnx = 25;
		// The five heads sit left to right at x = 25, 113, 201, 289 and 377, each 88 pixels
		// square.
		int btny = 8;
		btnHead = new Button[5];// 头像品质按钮
		for (int i = 0; i < 5; i++) {
			btnHead[i] = new Button("btnHead_" + i, "");
			btnHead[i].addStyleFlag(Widget.STYLE_GRAY);
			btnHead[i].setEnabled((i == currQuality));
			btnHead[i].setbackgroudImage("hunt_head_" + i);
			btnHead[i].setBound(new Rectangle(btnx, btny, 88, 88));
			btnHead[i].addEventHandler(new EventHandler() {
				@Override
				public boolean handleEvent(Event e) {
					// Event 3 starts a hunt only from idle state 0. huntStartTime anchors the 1500
					// ms minimum animation in cycle, and newFate is cleared so cycle waits for the
					// new response.
					if (e.event == 3) {
						if (huntState == 0) {
							huntState = 1;
							// 设置狩猎开始时间
							huntStartTime = timeCounter;
							newFate = null;
							requestHuntFateOnce();
						}
						return true;
					}
					return false;
				}
			});
			headComp.addChild(btnHead[i]);
			btnx += 88;
		}

		/**
		 * 狩猎背包按钮
		 */
		btnBag = new Button("btnBag", "");
		btnBag.setScaled(true);
		// Placed left of the belle head with a 10 pixel gap and 5 pixels above the bottom edge,
		// sized 2 pixels larger than the icon.
		btnBag.setBound(new Rectangle(World.viewWidth
				- belle_heads[0].getWidth() - hunt_bag[0].getWidth()
				- 10, World.viewHeight - hunt_bag[0].getHeight() - 5,
				hunt_bag[0].getWidth() + 2, hunt_bag[0].getHeight() + 2));
		btnBag.setbackgroudImage(hunt_bag[0]);
		mainComposite.addChild(btnBag);
		btnBag.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				// Event 3 pushes the hunt fate bag screen; 32768 swaps in the pressed icon and
				// 32769 restores the normal one.
				switch (e.event) {
				case 3:
					HuntFateBag bag = new HuntFateBag();
					UIContainer container = bag.getFateBagCon();
					CommonComponent.getUIPanel().pushUI(container);
					break;
				case 32768:
					btnBag.setbackgroudImage(hunt_bag[1]);
					break;
				case 32769:
					btnBag.setbackgroudImage(hunt_bag[0]);
					break;

				}
				return false;
			}
		});

		/**
		 * 提示文字
		 */
		String strMessage = Utilities.getLocalizeString(R.string.HuntFunction_message);
		ColorLabel tip = new ColorLabel(strMessage);

		tip.setFont(Font.getFont(0, 0, 18));
		tip.setScaled(true);
		// x is the emperor image width minus four times the font width; height is two text lines
		// plus 6, anchored to the bottom of the view.
		mainComposite
				.addChild(tip,
						new Rectangle(emperor_expression.getWidth()
								- tip.getFont().getWidth()
								* 4, World.viewHeight
								- (tip.getFont().getHeight() << 1)-6, World.viewWidth
								>> 1, (tip.getFont().getHeight() << 1)+6));

		/**
		 * 关闭按钮
		 */
		final Button exit = new Button("btnExit", "");
		exit.setbackgroudImage(imgClose);
		exit.setScaled(true);
		exit.setBound(new Rectangle(World.viewWidth
				- r.toScaledPixel(88), r
				.toScaledPixel(5), r.toScaledPixel(88), r
				.toScaledPixel(70)));
		mainComposite.addChild(exit);
		exit.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					// Leaving is allowed only from idle state 0, and only while this screen is the
					// hunt function, so a running single hunt or auto hunt cannot be abandoned.
					if (huntState == 0
							&& getCurrentFunction() == GameFunction.getHunt())
						GameFunction.switchToFunction(FUNCTION_ID_HOME);
					break;
				case 32768:
					MediaManager.getInstance().playSound(1, 0);
					exit.setbackgroudImage(imgClose_pressed);
					break;
				case 32769:
					exit.setbackgroudImage(imgClose);
					break;

				}
				return false;
			}
		});
		/**
		 * 雨花葵
		 */
		btnBelle = new Button("btnBelle", "");
		btnBelle.setScaled(true);
		btnBelle
				.setBound(new Rectangle(World.viewWidth
						- belle_heads[0].getWidth() + 5, World.viewHeight
						- belle_heads[0].getHeight() + 40, belle_heads[0]
						.getWidth() - 5, belle_heads[0].getHeight() - 15));
		// Shows the head for the current quality. During a single hunt, cycle replaces it with the
		// cycling belles images.
		btnBelle.setbackgroudImage(belle_heads[currQuality]);
		btnBelle.addStyleFlag(Widget.STYLE_ANCHOR_BOTTOM);
		mainComposite.addChild(btnBelle);
		btnBelle.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				// A second trigger for a single hunt, with the same idle-state guard as the head
				// buttons.
				if (e.event == 3) {
					if (huntState == 0) {
						huntState = 1;
						// 设置狩猎开始时间
						huntStartTime = timeCounter;
						newFate = null;
						requestHuntFateOnce();
					}
					return true;
				}
				return false;
			}
		});

		Font textFont = Font.getFont(0, 0, 18);

		/**
		 * 雨花葵品质值
		 */
		startPanel = new StartPanel("start");
		startPanel.setShowMode(1);
		// Shows currQuality + 1, so qualities 0..4 map to counts 1..5.
		startPanel.setShowCount(currQuality + 1);
		startPanel.setScaled(true);

		mainComposite.addChild(startPanel, new Rectangle(World.viewWidth
				- belle_heads[0].getWidth(), World.viewHeight - 10
				- textFont.getHeight() - startPanel.getStartHeight(),
				belle_heads[0].getWidth(), startPanel.getStartHeight()));

		/**
		 * 自动狩猎按钮
		 */
		int autoHuntImgWidth = btnImags[0].getWidth();
		int autoHuntImgHeight = btnImags[0].getHeight();

		int locY = World.viewHeight - 110 - autoHuntImgHeight - 2;

		btnAuto = new Button("btnAuto", "");
		btnAuto.addStyleFlag(Widget.STYLE_GRAY);
		btnAuto.setScaled(true);
		btnAuto.setBound(new Rectangle(World.viewWidth - autoHuntImgWidth - 10,
				World.viewHeight - belle_heads[0].getHeight()
						- autoHuntImgHeight, autoHuntImgWidth, autoHuntImgHeight));

		btnAuto.setbackgroudImage(btnImags[0]);
		// A tap sends the auto-hunt request and sets state 3, which no branch of cycle handles, so
		// the screen stays still until processHuntAllResponse switches to state 4.
		btnAuto.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					requestHuntAll();
					huntState = 3;
					disableButtons();
					return true;
				case 32768:
					btnAuto.setbackgroudImage(btnImags[1]);
					return true;
				case 32769:
					btnAuto.setbackgroudImage(btnImags[0]);
					return true;
				default:
					return false;
				}
			}
		});
		// When auto hunt is locked, a yellow label with the unlock message takes the same bounds.
		// btnAuto is still created, so enableButtons and disableButtons can always use it.
		if (isAutoHuntOpened())
			mainComposite.addChild(btnAuto);
		else {
			// 显示vip等级解锁的提示信息。
			ColorLabel cl = new ColorLabel(getAutoHuntMsg());
			cl.setScaled(true);
			cl.setBound(new Rectangle(World.viewWidth - autoHuntImgWidth - 10,
					World.viewHeight - belle_heads[0].getHeight()
							- autoHuntImgHeight, autoHuntImgWidth + 10,
					autoHuntImgHeight));
			cl.setFtColor(0xffff00);
			cl.setBgColor(0);
			mainComposite.addChild(cl);
		}

		/**
		 * 狩猎所需金额Label
		 */
		ColorLabel clickMoneyMsg = new ColorLabel(Utilities.getLocalizeString(R.string.HuntFunction_needMoney));
		clickMoneyMsg.setFont(textFont);
		// cycle finds this label by id to set its visibility and rewrite its text with the cost
		// for the current quality.
		clickMoneyMsg.setId("needMoneyTxt");
		clickMoneyMsg.addStyleFlag(Widget.STYLE_HCENTER);
		clickMoneyMsg.setFtColor(0xffff00);
		clickMoneyMsg.setScaled(true);
		mainComposite.addChild(clickMoneyMsg, new Rectangle(World.viewWidth
				- belle_heads[0].getWidth(), World.viewHeight
				- textFont.getHeight() - 5, belle_heads[0].getWidth(), textFont
				.getHeight()
				+ 5));

		/**
		 * fragment
		 */

		Label fragmentIcon = new Label("");
		fragmentIcon.setbackgroudImage("icon_cents_fragment");
		fragmentIcon.setBound(new Rectangle(10, 50, 62, 30));
		mainComposite.addChild(fragmentIcon);
		Label fragmentText = new Label("");
		// The ids "fragment", "money" and "crystal" are looked up by cycle, which updates these
		// labels from the player data on every tick.
		fragmentText.setId("fragment");
		fragmentText.setBound(new Rectangle(70, 53, 140, 30));
		mainComposite.addChild(fragmentText);

		/**
		 * 玩家所拥有的金钱数
		 */
		Label moneyIcon = new Label("");
		moneyIcon.setbackgroudImage("tongqian");
		moneyIcon.setBound(new Rectangle(152, 10, 62, 30));
		mainComposite.addChild(moneyIcon);
		Label moneyText = new Label("");
		moneyText.setId("money");
		moneyText.setBound(new Rectangle(208, 10, 140, 30));
		mainComposite.addChild(moneyText);

		/**
		 * 玩家所拥有的元宝数
		 */
		Label crystalIcon = new Label("");
		crystalIcon.setbackgroudImage("yuanbao");
		crystalIcon.setBound(new Rectangle(10, 10, 62, 30));
		mainComposite.addChild(crystalIcon);

		Label crystalText = new Label("");
		crystalText.setId("crystal");
		crystalText.setBound(new Rectangle(66, 10, 140, 30));
		mainComposite.addChild(crystalText);

		/**
		 * 对话框
		 */
		btnDialog = new Button("btnDialog", "null");
		// Covers the whole 800x480 area and starts invisible; cycle makes it visible with the
		// result image once a single hunt finishes.
		btnDialog.setBound(new Rectangle(0, 0, 800, 480));
		btnDialog.setStyle(Widget.STYLE_INVISIBLE);
		mainComposite.addChild(btnDialog);
		btnDialog.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				// A tap commits the result: it adopts nextQuality for the head, the count and the
				// head buttons, returns to state 0 and hides the dialog.
				if (e.event == 3) {
					gridItems.refresh();
					expressionState = 0;
					huntState = 0;
					btnBelle.setbackgroudImage(belle_heads[nextQuality]);
					startPanel.setShowCount(nextQuality+1);
					currQuality = nextQuality;
					btnDialog.setStyle(Widget.STYLE_INVISIBLE);
					refreshHeads();
					return true;
				} else if (e.event == 13) {
					// Event 13 carries a Graphics in eventParam; the new fate's tip is drawn
					// slightly left of the view center.
					Graphics g = (Graphics) e.param.eventParam;
					if (newFate != null) {
						ShowObjectTip tip = newFate
								.toTip(CommonData.player);
						tip.draw(g, World.viewWidth / 2 - 40,
								World.viewHeight / 2);
					}
				}
				return false;
			}
		});

		return mainComposite;

	}

	@Override
	public void release() {
		// Fields nulled below are dereferenced by cycle and the response handlers, so those must
		// not run after release unless init runs again.
		ImageManager.releaseImage(btnImags);
		ImageManager.releaseImage(background.getName());
		ImageManager.releaseImage(emperor_expression.getName());
		ImageManager.releaseImage(belles);
		ImageManager.releaseImage(hunt_bag);
		ImageManager.releaseImage(hunt_arrow.getName());
		ImageManager.releaseImage(belle_heads);
		ImageManager.releaseImage(hunt_press.getName());
		ImageManager.releaseImage(imgClose_pressed.getName());
		ImageManager.releaseImage(imgClose.getName());

		btnImags = null;
		background = null;
		emperor_expression = null;
		belles = null;

		btnHead = null;
		btnBag = null;
		gridItems = null;
		dialog = null;
		container = null;
		hunt_bag = null;
		hunt_arrow = null;
		belle_heads = null;
		hunt_press = null;
		imgClose_pressed = null;
		imgClose = null;
		fateBag = null;
		btnBelle = null;
		btnDialog = null;
		btnAuto = null;
	}

	@Override
	public boolean isPrepared() {
		return isPrepared;
	}

	@Override
	public void reset() {
		isPrepared = false;
	}

	/**
	 * Does nothing unless this is the current function, so the field lookups below run only while
	 * the screen is active.
	 */
	@Override
	public void cycle() {
		if ((getCurrentFunction() == this)) {
			// 设置玩家所拥有的金钱数及元宝数
			container.findWidget("money").setTitle(
					Utilities.getMoneyString(CommonData.player.money));
			container.findWidget("crystal").setTitle(
					Utilities.getMoneyString(CommonData.player.currency));
			container.findWidget("fragment").setTitle(
					Utilities.getMoneyString(CommonData.player.centsFragment));
			// Accumulated frame time drives both the 1500 ms single-hunt delay and the 500 ms
			// auto-hunt steps.
			timeCounter += World.lastRunTime;
			if (huntState == 1) {
				container.findWidget("needMoneyTxt").setVisible(false);
				startPanel.setVisible(false);

				// Each tick shows the next of the six belle images, while the cost label and count
				// panel stay hidden.
				belleShow = ((belleShow + 1) % belles.length);
				btnBelle.setbackgroudImage(belles[belleShow]);
				if (newFate != null) {
					// The result appears only when the fate has arrived and more than 1500 ms has
					// passed since the tap. For example, with a start at 10000 and a response at
					// 10400, the result shows on the first tick after 11500.
					if ((timeCounter - huntStartTime) > 1500) {

						// State 2 matches none of the branches here, so the result dialog stays
						// until its tap sets state 0.
						fateBag.add(newFate);
						huntState = 2;
						// 设置对话框
						btnDialog.setbackgroudImage(dialog[newFate.quality]);
						btnDialog.setStyle(Widget.STYLE_NONE);
						// 设置雨花葵
						btnBelle.setbackgroudImage(belles[newFate.quality]);
						// Qualities 0 and 1 show the angry face (2); higher qualities show the
						// excited face (1).
						if ((newFate.quality == 0) || (newFate.quality == 1)) {
							expressionState = 2;
							// 设置乾隆愤怒
						} else {
							expressionState = 1;
							// 设置乾隆笑脸
						}

						// qualitySound is indexed by quality, so every quality 0..5 has a sound
						// entry.
						MediaManager.getInstance().playSound(
								qualitySound[newFate.quality], 0);

						enableButtons();
					}
				}
			} else if (huntState == 4) {
				container.findWidget("needMoneyTxt").setVisible(false);
				startPanel.setVisible(true);
				if (autoFates.size() > 0) {
					// A new fate drops whenever the 500 ms bucket changes. For example,
					// timeCounter 12340 gives c = 24, so the next drop comes at 12500. autoCounter
					// was reset to 0, so the first tick drops at once unless timeCounter is below
					// 500.
					int c = (int) (timeCounter / 500);
					if (autoCounter != c) {
						autoCounter = c;
						Fate fate = autoFates.remove(0);
						// autoFaceIds runs parallel to autoFates: each dropped fate also sets the
						// quality shown by the heads, the belle and the count panel.
						int face = autoFaceIds[autoIdx++];
						fateBag.add(fate);
						gridItems.refresh();
						currQuality = face;
						refreshHeads();

						// 改变动画效果
						btnBelle.setbackgroudImage(belle_heads[currQuality]);
						startPanel.setShowCount(currQuality+1);
						MediaManager.getInstance().playSound(
								qualitySound[fate.quality], 0);

					}
				} else {
					// With the queue empty, the auto hunt ends in idle state 0 and the buttons are
					// enabled again.
					huntState = 0;
					enableButtons();
				}
			} else if (huntState == 0) {
				// In idle state this runs every tick, so the bag-full check in enableButtons is
				// always current.
				container.findWidget("needMoneyTxt").setVisible(true);
				startPanel.setVisible(true);
				enableButtons();
			}
			// Cost by current quality, e.g. currQuality 2 shows 20000; any value outside 0..4
			// would throw.
			int money = (new int[] { 8000, 10000, 20000, 40000, 60000 })[currQuality];

			container.findWidget("needMoneyTxt").setTitle(Utilities.getLocalizeString(R.string.HuntFunction_needMoney)+"  "
					+ money);
		}

	}

	/**
	 * The background is drawn even when this is not the current function; the emperor face is
	 * drawn only while it is current.
	 */
	@Override
	public void paint(Graphics g) {
		/** 绘制背景 */
		g.drawImage(background, (World.viewWidth >> 1), 0, Graphics.HCENTER
				| Graphics.TOP);
		if (getCurrentFunction() != this)
			return;
		// 皇帝表情
		if (paintExpressionState != expressionState) {
			// Loads "emperor_0", "emperor_1" or "emperor_2" only when the state changes, not every
			// frame.
			paintExpressionState = expressionState;
			emperor_expression = ImageManager.getImage("emperor_"
					+ expressionState);
		}
		g.drawImage(emperor_expression, 0, World.viewHeight, Graphics.LEFT | Graphics.BOTTOM);

		if (huntState == 0) {
		}

	}

	private void enableButtons() {

		// The auto button is disabled while the hunt bag holds all 18 cells; grid actions are
		// allowed again in either case.
		if (fateBag.size() == 18) {
			btnAuto.setEnabled(false);
		} else {
			btnAuto.setEnabled(true);
		}
		allowFateOperation = true;
	}

	private void disableButtons() {
		btnAuto.setEnabled(false);
		allowFateOperation = false;
	}

	/**
	 * Enables only the head that matches currQuality. Heads below it keep whatever image they had;
	 * only heads from currQuality upward get their image set again.
	 */
	private void refreshHeads() {
		if (btnHead != null) {
			for (int i = 0; i < 5; i++) {
				btnHead[i].setEnabled((i == currQuality));
				if (i >= currQuality) {
					btnHead[i].setbackgroudImage("hunt_head_" + i);
				}
			}
		}
	}

	/**
	 * Sound ids indexed by fate quality 0..5 and passed to playSound.
	 */
	private int[] qualitySound = new int[] { 2, 31, 3, 3, 30, 4 };

	/**
	 * One quality byte per auto-hunt fate, read after the fates in processHuntAllResponse and
	 * consumed through autoIdx.
	 */
	private byte[] autoFaceIds;

	/**
	 * Queue of fates from one auto hunt; cycle takes one from the front every 500 ms.
	 */
	private Vector<Fate> autoFates;

	private int autoIdx;

	/**
	 * The same list as the player's fateInPalace, set in init.
	 */
	private List<Fate> fateBag;

	/**
	 * Last 500 ms bucket in which an auto-hunt fate was dropped.
	 */
	private int autoCounter;

	/**
	 * Capacity of the player's fate bag, from the init response; receive requests compare the
	 * fateInBag size against it.
	 */
	byte openedGridAmouet;

	@Override
	public void prepare() {

		// Asks the server for init data; processIninResponse handles the reply and sets
		// isPrepared.
		Utilities.sendRequest((byte) 51, (byte) 1);
	}

	private void requestSellAll() {
		Utilities.sendRequest((byte) 51, (byte) 5);
	}

	/**
	 * Checks only that the player's bag is not already full. For example, with capacity 12 and 12
	 * held, the message shows and nothing is sent.
	 */
	private void requestGetAll() {
		// 容量不够的情况下。
		if (CommonData.player.fateInBag.size() >= openedGridAmouet) {
			MessageDialogue msg = new MessageDialogue("", Utilities.getLocalizeString(R.string.HuntFunction_gridFullMsg),
					true, MessageDialogue.MSG_BUTTON_OK, null);
			msg.adjustPosition();
			CommonComponent.getUIPanel().pushMessageDialog(msg);
			return;
		}
		Utilities.sendRequest((byte) 51, (byte) 7);
	}

	private void requestHuntAll() {
		Utilities.sendRequest((byte) 51, (byte) 9);
	}

	/**
	 * Guard for a full hunt bag: state goes back to 0, so the tap that set state 1 is undone and
	 * only the message appears.
	 */
	private void requestHuntFateOnce() {
		if (fateBag.size() >= 18) {
			huntState = 0;
			String strMessageTwo = Utilities.getLocalizeString(R.string.HuntFunction_messageTwo);
			MessageDialogue msg = new MessageDialogue("", strMessageTwo, true,
					MessageDialogue.MSG_BUTTON_OK, null);
			msg.adjustPosition();
			CommonComponent.getUIPanel().pushMessageDialog(msg);
			return;
		}
		// Grid actions and auto hunt stay blocked until a response calls enableButtons.
		disableButtons();

		// 申请狩猎
		UWAPSegment segment = new UWAPSegment((byte) 51, (byte) 3);
		try {
			// The quality byte tells the server which level is being hunted; if writing it throws,
			// the exception is ignored and the segment is still sent.
			segment.writeByte((byte) currQuality);
		} catch (IOException e) {
		}
		Utilities.sendRequest(segment);
	}

	/**
	 * Uses the same command as requestGetOne but skips the capacity check; it is used for quality
	 * 1 fates, which processGetOneResponse does not add to fateInBag.
	 */
	private void requestGetOneCentsFragment(int fateid) {
		Utilities.sendRequest((byte) 51, (byte) 11, fateid);
	}

	private void requestGetOne(int fateid) {
		// 容量不够的情况下。
		if (CommonData.player.fateInBag.size() >= openedGridAmouet) {
			MessageDialogue msg = new MessageDialogue("", Utilities.getLocalizeString(R.string.HuntFunction_gridFullMsg),
					true, MessageDialogue.MSG_BUTTON_OK, null);
			msg.adjustPosition();
			CommonComponent.getUIPanel().pushMessageDialog(msg);
			return;
		}
		
		// 应该在bag未满的情况下才提交请求。
		Utilities.sendRequest((byte) 51, (byte) 11, fateid);
	}

	private void requestSellOne(int fateid) {
		Utilities.sendRequest((byte) 51, (byte) 19, fateid);
	}

	/**
	 * The two bytes are read in order: current quality, then the player bag capacity.
	 */
	public void processIninResponse(UWAPSegment segment) {

		currQuality = segment.readByte();
		openedGridAmouet = segment.readByte();
		isPrepared = true;

	}

	public void processHuntOnceResponse(UWAPSegment segment) {

		// The next quality comes before the fate bytes in the response.
		nextQuality = segment.readByte();

		byte[] data = segment.readBytes();
		Log.d("返回的data", data.toString());
		// An empty fate payload skips the animation wait: the same commit the dialog tap performs
		// runs at once, returning to state 0.
		if (data.length == 0) {
			gridItems.refresh();
			expressionState = 0;
			huntState = 0;
			btnBelle.setbackgroudImage(belle_heads[nextQuality]);
			startPanel.setShowCount(nextQuality+1);
			currQuality = nextQuality;
			btnDialog.setStyle(Widget.STYLE_INVISIBLE);
			refreshHeads();
			return;
		}
		// The loaded fate is only stored here; cycle adds it to fateBag after the delay.
		Fate fate = new Fate();
		fate.load(data);

		newFate = fate;

	}

	/**
	 * Removes the first fate whose id matches and returns it, or returns null when none does.
	 */
	private Fate removePlayerFate(int removeId) {
		for (Iterator<Fate> iterator = fateBag.iterator(); iterator.hasNext();) {
			Fate fate = iterator.next();
			// Returning right after remove means the iterator is never advanced after the list has
			// changed.
			if (fate.id == removeId && fateBag.remove(fate)) {
				gridItems.refresh();
				return fate;
			}
		}
		return null;
	}

	public void processGetOneResponse(UWAPSegment segment) {

		// -1 means nothing was received; the buttons are enabled again either way.
		int getone = segment.readInt();
		if (getone != -1) {
			Fate removed = removePlayerFate(getone);

			// A received quality 1 fate leaves the hunt bag without entering the player's
			// fateInBag.
			if ((removed != null) && (removed.quality != 1)) {
				CommonData.player.fateInBag.add(removed);
			}
		}

		enableButtons();
	}

	public void processSellOneResponse(UWAPSegment segment) {

		int sellid = segment.readInt();
		removePlayerFate(sellid);
		enableButtons();
	}

	public void processGetAllResponse(UWAPSegment segment) {

		// Each returned id is removed from the hunt bag; quality 1 fates are dropped, and the rest
		// move to the player's fateInBag.
		int[] getid = segment.readInts();

		if (getid.length != 0) {
			for (int i : getid) {
				Fate fate = removePlayerFate(i);
				if ((fate != null) && (fate.quality != 1)) {
					CommonData.player.fateInBag.add(fate);
				}
			}
			gridItems.refresh();
		}

		enableButtons();
	}

	public void processSellAllResponse(UWAPSegment segment) {

		// Ids with no matching fate in the bag are ignored.
		int[] getid = segment.readInts();

		for (int i : getid) {
			// The break right after remove stops the for-each before it reads the changed list.
			for (Fate fate : fateBag)
				if (fate.id == i) {
					fateBag.remove(fate);
					break;
				}
		}
		gridItems.refresh();
		enableButtons();
	}

	public void processHuntAllResponse(UWAPSegment segment) {
		// Reads fields in order: a short count, then that many fate blobs, then the face-id bytes,
		// then a failure byte.
		autoFates = new Vector<Fate>();
		int size = segment.readShort();
		for (int i = 0; i < size; i++) {
			byte[] data = segment.readBytes();

			Fate fate = new Fate();
			fate.load(data);

			autoFates.add(fate);
		}

		// State 4 is set before the failure check, so any fates returned still play out in cycle
		// even when money ran short.
		autoFaceIds = segment.readBytes();
		autoIdx = 0;
		huntState = 4;
		autoCounter = 0;

		// A value of 1 means the server stopped for lack of money, and a message dialog is shown
		// over the animation.
		byte failed = segment.readByte();
		if (failed == 1) {
			Log.d("一键猎命", "钱不够了啊");
			MessageDialogue md = new MessageDialogue("", Utilities.getLocalizeString(
					R.string.HuntFunction_NotEnoughMoney), true,
					MessageDialogue.MSG_BUTTON_OK, null);
			md.adjustPosition();
			CommonComponent.getUIPanel().pushMessageDialog(md);
		}

	}

	/**
	 * Setting 1 makes the next opened() call also push the fate bag screen.
	 */
	public void setOpenType(int openType) {
		this.openType = openType;
	}

	@Override
	public void opened() {
		// The fate bag screen is pushed on top of the hunt screen, and openType is reset so later
		// openings behave normally.
		if (openType == 1) {
			UIContainer container = CommonComponent.getUIPanel()
					.createFromFile("frmFateBag", "ui_fatebag");
			CommonComponent.getUIPanel().pushUI(container);

			openType = 0;
		}
	}

}
