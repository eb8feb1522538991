/*
 * Builds the VIP screen from the frmVIP form: initFrm fills in images, progress toward the next
 * VIP level, a paged description of levels 1 to 9 and handlers for the prize, close and charge
 * buttons, then the container is pushed. The constructor registers the object with CommonProcessor
 * so handleSegment receives network segments, and close unregisters it, so each open must be
 * paired with close. Segments of main type 16 can open a second container, the frmCharge list,
 * whose rows come from chargeAmount. openChargeUI is static and picks a payment path from
 * CommonData's version checks.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.ListPanel;
import com.talritia.loong.ui.widget.ProgressBar;
import com.talritia.loong.ui.widget.TextPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.VIPLevel;
import com.galvoria.loong.gateway.GatewayHelper;
import com.galvoria.loong.image.ImageSequences;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.net.UWAPSegment;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrmVIPUI implements IMessageHandler {
	/**
	 * Animated background for the charge button; initFrm loads its four frames, and the charge
	 * handler reattaches it after clearing the alternate image.
	 */
	private ImageSequences vipSeq = new ImageSequences(0);
	private UIContainer con;
	private UIContainer conCharge;

	private Image tipBg = null;

	/**
	 * Charge list entries, top row first: row i shows chargeAmount[i], so getTitle, getColumnCount
	 * and the selection handler all rely on this order.
	 */
	private int[] chargeAmount = { 2000, 1000, 500, 100, 50, 10 };

	public FrmVIPUI() {

		// All four UI flags are turned off while the form is up; only the close button handler
		// turns them back on, so a caller using close directly must re-enable them itself.
		CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);
		byte[] frmData = CommonComponent.getUIPanel().loadForm("frmVIP");
		con = CommonComponent.getUIPanel().createFromFile(frmData, null, null);

		tipBg = ImageManager.getImage("tip_number_bg");

		// initFrm looks widgets up in con, so it must run after createFromFile and before pushUI
		// shows the container.
		initFrm();

		CommonComponent.getUIPanel().pushUI(con);

		// 首冲提示。
		if (CommonData.player.isFirstCharge()
				&& !CommonData.firstChargeTipOpened) {
			// Setting the shared flag before opening the dialog limits the first-charge tip to one
			// showing while the flag stays true.
			CommonData.firstChargeTipOpened = true;
			MessageDialogue.openInfo("",
					Utilities.getLocalizeString(R.string.FrmVIPUI_FristChargeTip),
					null);
		}

        // Registered last, once the form is built; from here handleSegment may open the charge
        // list on top of it.
        CommonProcessor.registerMessageHandler(this);
	}

	private void initFrm() {
		vipSeq.setTimePause(1000);
		vipSeq.addImage(ImageManager.getImage("vip_charge_button1"), 100);
		vipSeq.addImage(ImageManager.getImage("vip_charge_button2"), 100);
		vipSeq.addImage(ImageManager.getImage("vip_charge_button3"), 100);
		vipSeq.addImage(ImageManager.getImage("vip_charge_button"), 100);

		Widget btnVIP = con.findWidget("btnVIP");
		btnVIP.setbackgroudImage("vip_charge_logo");

		Widget btnVIPTitle = con.findWidget("btnVIPTitle");
		btnVIPTitle.setbackgroudImage("vip_charge_title");

		Widget btnVIPCurr = con.findWidget("btnVIPCurr");
		btnVIPCurr.setbackgroudImage("vip_charge_text_curr");

		// 充值按钮。
		Widget btnCharge = con.findWidget("btnCharge");
		btnCharge.setbackgroudImageSequences(vipSeq);

		// 刘备。
		Widget btnLiubei = con.findWidget("btnLiubei");
		btnLiubei.setbackgroudImage("btn_charge_prize");
		btnLiubei.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				// Event 32768 swaps to the _p image and 32769 restores the normal one; event 3
				// opens the prize form.
				if (e.event == 32768)
					btnLiubei.setbackgroudImage("btn_charge_prize_p");
				else if (e.event == 32769) {
					btnLiubei.setbackgroudImage("btn_charge_prize");

				} else if (e.event == 3)
					new FrmChargePrizeUI();
				else if (e.event == 13) {
					// For event 13 the parameter carries a Graphics, and the handler paints a
					// badge showing CommonData.getCanGetPrizeCount().
					Graphics g = (Graphics) e.param.eventParam;
					int count = CommonData.getCanGetPrizeCount();
					// With a count of zero or less, no badge is drawn.
					if (count <= 0)
						return false;

					// The badge centre sits 116 by 70 unscaled pixels from the widget point,
					// scaled for the current resolution; tipBg is drawn centred there.
					int dx = e.param.pointX
							+ ResolutionHelper.sharedResolutionHelper().toScaledPixel(116);
					int dy = e.param.pointY
							+ ResolutionHelper.sharedResolutionHelper().toScaledPixel(70);

					g.drawImage(tipBg, dx, dy, Graphics.VCENTER | Graphics.HCENTER);

					// 画个数字
					String str = String.valueOf(count);
					int sw = g.getFont().stringWidth(str);
					int sh = g.getFont().getHeight();

					g.setColor(0xffffff);
					// Shifting by half the text width and height centres the number on the badge:
					// a width of 14 and height of 20 moves the top-left corner 7 left and 10 up.
					dx -= sw / 2;
					dy -= sh / 2;
					g.drawString(str, dx, dy, Graphics.TOP
							| Graphics.LEFT);
				}
				// Every branch returns false, unlike the close button handler, which returns true
				// for the events it handles.
				return false;
			}
		});

		// 进度条
		int vipLevel = CommonData.player.vipLevel;
		long totalCharge = CommonData.player.totalCharge;
		// Progress is the total charge as a percentage of the next level's minimum, not of the gap
		// from the current level: a total of 300 against a minimum of 1000 gives 30. With no next
		// level it stays 0 here and is set to 100 below.
		VIPLevel vl = CommonData.vipLevels.get(CommonData.player.vipLevel + 1);
		int percent = 0;
		if (vl != null)
			percent = (int) (totalCharge * 100.0 / vl.min);

		ProgressBar pgVIP = (ProgressBar) con.findWidget("pgVIP");
		pgVIP.setProgress(percent);

		Widget VIPLblCurr = con.findWidget("VIPLblCurr");
		VIPLblCurr.setTitle(String.valueOf(vipLevel));

		Widget VIPLblNext = con.findWidget("VIPLblNext");
		VIPLevel nextVl = CommonData.vipLevels.get(vipLevel + 1);

		Widget btnVIPUp = con.findWidget("btnVIPUp");
		btnVIPUp.setbackgroudImage("vip_charge_text_upgrade");

		String chargeMsg;

		// At the top level the label shows only the total, the bar is full, the upgrade image is
		// hidden and the next-level label reads -1.
		if (nextVl == null) {
			chargeMsg = String.valueOf(totalCharge);
			pgVIP.setProgress(100);
			btnVIPUp.setVisible(false);

			VIPLblNext.setTitle("-1");
		} else {
			chargeMsg = totalCharge + "/" + nextVl.min;
			// 再充值多少元
			Widget lblNextMsg = con.findWidget("lblNextMsg");
			lblNextMsg.addStyleFlag(Widget.STYLE_ANCHOR_RIGHT);
			// sub is the amount still needed; when it is zero or less, lblNextMsg keeps the text
			// from the form.
			long sub = nextVl.min - totalCharge;
			if (sub > 0) {
				// The second value is sub divided by ten, whole when exact and otherwise cut to
				// one decimal: sub 130 gives 13, sub 125 gives 12.5.
				double yuan = sub / 10.0;
				String yuanStr;
				if (sub % 10 == 0)
					yuanStr = String.valueOf((int) yuan);
				else
					yuanStr = String.valueOf((int) (yuan * 10) / 10.0);

				// The CMCC build shows only sub; other builds pass sub and the divided value to
				// the localized string.
				if (CommonData.isCMCCVersion())
					lblNextMsg.setTitle("再购买 " + sub + " 天币");
				else
					lblNextMsg.setTitle(Utilities.getLocalizeString(R.string.FrmVIPUI_charge_again,
							String.valueOf(sub), yuanStr));
			}

			VIPLblNext.setTitle(String.valueOf(nextVl.level));
		}

		Widget lblChargeProg = con.findWidget("lblChargeProg");
		lblChargeProg.setTitle(chargeMsg);
		lblChargeProg.addStyleFlag(Widget.STYLE_ANCHOR_RIGHT);

		// 用多页TextPanel显示VIP说明。
		TextPanel tp = (TextPanel) con.findWidget("tpVIPDesc");
		// Page 0 is the first-charge image, so page n holds level n's description.
		tp.addContext("image:vip_charge_first", "");

		// VIP 描述
		for (int level = 1; level < 10; level++) {
			VIPLevel vip = CommonData.vipLevels.get(level);

			String title = Utilities.getLocalizeString(R.string.FrmVIPUI_charge_pg, String.valueOf(level));

			tp.addContext(title, vip.desc);
		}

		tp.refresh();
		// At the top level the panel opens on that level's own page, at level 0 on the
		// first-charge page, otherwise on the next level's page, so level 3 opens page 4.
		if (nextVl == null)
			tp.setCurrSelection(vipLevel);
		else if (vipLevel == 0)
			tp.setCurrSelection(0);
		else
			tp.setCurrSelection(vipLevel + 1);

		Widget btn1 = con.findWidget("btn1");
		btn1.setbackgroudImage("cha");
		btn1.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				boolean bResult = true;
				if (e.event == 32768)
					btn1.setbackgroudImage("cha_anxia");
				else if (e.event == 32769) {
					btn1.setbackgroudImage("cha");
				} else if (e.event == 3) {

					// Re-enables the UI flags turned off in the constructor, then unregisters and
					// closes the form.
					CommonComponent.getUIPanel().switchUIEnable(true,
							true, true, true);
					FrmVIPUI.this.close();
				} else
					bResult = false;

				return bResult;
			}
		});

		btnCharge.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				if (e.event == 32768) {
					btnCharge.setbackgroudImage("vip_charge_button_p");
				} else if (e.event == 32769) {
					// The alternate image is cleared first so that the animated sequence shows
					// again.
					btnCharge.setbackgroudImage("");
					btnCharge.setbackgroudImageSequences(vipSeq);
				} else if (e.event == 3) {
					// Charging goes through the static entry point; within this class
					// openChargeList is reached only from handleSegment.
					openChargeUI();
				}

				return false;
			}
		});
	}

	/**
	 * Unregisters before closing, so no further segment reaches this form; a charge list container
	 * opened from it is not closed here.
	 */
	public void close() {
        CommonProcessor.unloadMessageHandler(this);
        con.close();
	}

	/** 打开充值界面。 */
	public static void openChargeUI() {
		// When chargeState is 0 only chargeMsg is shown; otherwise the first version check that
		// matches picks the payment path.
		if (CommonData.chargeState == 0)
			MessageDialogue.openInfo("", CommonData.chargeMsg, null);
		else {
			if (CommonData.isTencentVersion()) {
			} else if (CommonData.isUCVersion()) {
			} else if (CommonData.isDownJoyVersion()) {
			} else if (CommonData.is360Version()) {
			} else if (CommonData.isXIAOMIVersion()) {
			} else if (CommonData.is91Version()) {
			} else if (CommonData.isGatewayVersion()) {
				GatewayHelper.getHelper().requestPay(0);
			} else if (CommonData.isCMCCVersion()) {
				new FrmCmccShop();
			} else if (CommonData.isCMCCMMVersion()) {
				new FrmCmccMMShop();
			} else if (CommonData.isXinMeiVersion()) {
			} else if (CommonData.isBaiduVersion()) {
			}
		}

	}

	/**
	 * conCharge is set only by openChargeList, so this must not run before that.
	 */
	private void closeChargeList() {
		conCharge.close();
	}

	private void doCharge(int amount) {

		if (chargeActivityOpened)
			return;

		chargeActivityOpened = true;

		chargeActivityOpened = false;
	}

	private boolean chargeActivityOpened = false;

	/** 打开充值列表。 */
	private void openChargeList() {

		// Like the main form, the list turns all four UI flags off while it is shown; closing the
		// list does not change them again.
		CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);
		byte[] frmData = CommonComponent.getUIPanel().loadForm("frmCharge");
		conCharge = CommonComponent.getUIPanel().createFromFile(frmData, null,
				null);
		conCharge.setTransparent(true);

		Widget Btn = conCharge.findWidget("btnTitle");
		Btn.setbackgroudImage("vip_charge_title");
		// 退出
		Widget btn1 = conCharge.findWidget("btnExit");
		btn1.setbackgroudImage("cha");
		btn1.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				boolean bResult = true;
				if (e.event == 32768)
					btn1.setbackgroudImage("cha_anxia");
				else if (e.event == 32769) {
					btn1.setbackgroudImage("cha");
				} else if (e.event == 3) {
					closeChargeList();
				} else
					bResult = false;

				return bResult;
			}
		});

		ListPanel lstPanel = (ListPanel) conCharge.findWidget("lstCharge");
		lstPanel.addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				boolean bResult = false;

				if (e.event == 8) {
					// eventX is one-based here: eventX 1 picks row 0, the 2000 entry, and eventX 6
					// picks the 10 entry; larger values are ignored but the event still counts as
					// handled.
					int sel = e.param.eventX - 1;

					if (sel < chargeAmount.length) {
						doCharge(chargeAmount[sel]);
					}

					bResult = true;
				}
				return bResult;
			}
		});

		lstPanel.setContentProvider(new ContentProvider() {

			@Override
			public int getTitleColor(int index) {
				return 0xffffff;
			}

			@Override
			public String getTitle(int index) {
				// Each row shows the amount, then ten times the amount as money in yellow; at VIP
				// level 0 a further figure of twenty times the amount is added, so 50 shows 500
				// and 1000.
				int amount = chargeAmount[index];
				String str = Utilities.getLocalizeString(R.string.FrmVIPUI_charge_listmsg, String.valueOf(amount))
						+ " <cffff00>" + chargeAmount[index] * 10
						+ Utilities.getLocalizeString(R.string.GetItem_money) + "</c>";
				if (CommonData.player.vipLevel == 0)
					str += ("  ( " + Utilities.getLocalizeString(R.string.FrmVIPUI_msg2)
							+ "<cffff00>" + amount * 20
							+ Utilities.getLocalizeString(R.string.GetItem_money) + "！</c> )");

				return str;
			}

			@Override
			public ImageSet getImage(int index) {
				return null;
			}

			@Override
			public int getImageColumnWidth() {
				return 40;
			}

			@Override
			public Object[] getRankImage(int index) {
				return null;
			}

			@Override
			public String getSubTitle1(int index) {
				return null;
			}

			@Override
			public String getSubTitle2(int index) {
				return null;
			}

			@Override
			public String getValue(int index) {
				return null;
			}

			@Override
			public int getColumnCount() {
				// The row count comes from chargeAmount and matches getTitle's indexing.
				return chargeAmount.length;
			}

			@Override
			public Object getDataObject(int index) {
				return null;
			}

			@Override
			public Object[] getFrontImage(int index) {
				return null;
			}

			@Override
			public String getPlayerLevel(int index) {
				return null;
			}

			@Override
			public String getPlayerName(int index) {
				return null;
			}
		});

		CommonComponent.getUIPanel().pushUI(conCharge);
	}
	
    @Override
    public boolean handleSegment(UWAPSegment segment) {
        // Only main type 16 is acted on, and the method returns false for every segment.
        if (16 == segment.mainType) {
            switch (segment.subType) {
            case 57:
            	// The byte and the string are read in this order, which must match how the segment
            	// was written.
            	miIsSuccess = segment.readByte();
                miPaymentId = segment.readString();
                // Pending dialogs are cleared before either outcome is shown.
                CommonComponent.getUIPanel().clearMessageDialogue();
                // A zero flag shows a notice whose OK button switches to function 10; any other
                // value opens the charge list.
                if (miIsSuccess == 0) {
                    MessageDialogue msgDialogue = new MessageDialogue("", Utilities.getLocalizeString(R.string.FrmVIPUI_MI_reset), true,
                            MessageDialogue.MSG_BUTTON_OK, null);
                    msgDialogue.adjustPosition();
                    msgDialogue.setButtonHandler(new MsgButtonHandler() {
                        public void buttonPressed(int btn) {
                            
                            // OK只有一个选项。
                            if (btn == MessageDialogue.MSG_BUTTON_OK)
                                GameFunction.switchToFunction(10);
                        }
                    });
                    CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
                } else {
                    openChargeList();
                }
            	break;
            case 58:
            	// Sub-type 58 stores its string and opens the charge list without checking any
            	// flag.
            	cooOrderSerial91 = segment.readString();
                CommonComponent.getUIPanel().clearMessageDialogue();
                openChargeList();
            	break;
            case 60:
            	String orderId = segment.readString();
            	break;
            }
        }
        return false;    
    }
    
    /**
     * These three fields are set only by sub-types 57 and 58 in handleSegment.
     */
    private String miPaymentId;
    private String cooOrderSerial91;
    private byte miIsSuccess;
}
