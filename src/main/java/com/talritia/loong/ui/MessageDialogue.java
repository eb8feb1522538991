/*
 * Builds and shows modal message dialogs on the UI panel. The static open methods construct a
 * dialog, position it with adjustPosition and push it onto the panel's dialog stack. The
 * constructor chooses buttons, text wrapping and background images, then builds the widget tree in
 * createDialogueComposite. A button press calls the optional MsgButtonHandler, closes the dialog,
 * and then notifies the script VM if one was given. A button-less dialog that is not a
 * ShowObjectDialog instead shows a spinning sprite and a countdown, which paintWidget advances
 * each frame and which closes the dialog after thirty seconds. Painting is split: paintFirst dims
 * the whole view, paintBorder draws the framed background and paintWidget draws the text.
 */
package com.talritia.loong.ui;

import android.graphics.PointF;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.interval.JGActionRepeatForever;
import com.talritia.loong.graphics.action.interval.JGActionRotateBy;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.stringdraw.StringDraw;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.TalkingDataHelper;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.VIPInfo;
import com.galvoria.loong.common.VIPLevelInfo;
import com.galvoria.loong.gtvm.GTVM;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Scale9Image;

public class MessageDialogue extends UIContainer {

	/**
	 * Button flags are separate bits so they can be OR-ed together. createDialogueComposite uses
	 * (flag - 1) * 2 as the index of a flag's normal image in buttonImg, which gives 0 for OK and
	 * 2 for CANCEL.
	 */
	public static int MSG_BUTTON_OK = 1;
	public static int MSG_BUTTON_CANCEL = 1 << 1;

	public static int MSG_BUTTON_OKCANCEL = MSG_BUTTON_OK | MSG_BUTTON_CANCEL;

	/**
	 * Width of the translucent strip image. paintFirst tiles it horizontally across the view, and
	 * the constructor sets its height to the full view height.
	 */
	private static int BG_WIDTH = 200;

	private int MSG_HEIGHT_MIN = 160;
	private int BG_HEIGHT;

	/**
	 * Countdown state for button-less dialogs. end is fixed 30000 ms after the instance is
	 * created, and count is the number of whole seconds already counted, so the number displayed
	 * is secondNum - count.
	 */
	public int count = 0;
	public long start = System.currentTimeMillis();
	public final long end = start+30000;
	public final int secondNum  = 30;
	/**
	 * Text y position used when the dialog has no buttons: half the view height plus 50 scaled
	 * pixels, computed once per instance.
	 */
	private int dyy = World.viewHeight / 2+ResolutionHelper.sharedResolutionHelper().toScaledPixel(50);
	protected int buttons;

	protected MsgButtonHandler buttonHandler;

	protected String[] buttonImg;

	protected boolean closeable;

	protected Composite content;

	protected StringDraw msg;
	protected Image bg;
	
	protected Scale9Image bgImg;
	
	private Image backImg;
	protected GTVM vm;
	/**
	 * These are created only for button-less dialogs that are not ShowObjectDialog; in every other
	 * case they stay null.
	 */
	public JGSprite zaiRuTurnJgSprite;
	public JGAction zaiRuTurnJgAction;
	public int getButtons() {
		return buttons;
	}

	/**
	 * Picks one of four messages from the player's VIP purchase info. Free uses give a free-refill
	 * offer, and paid uses give a paid offer, worded differently when physicalPower is zero.
	 * Otherwise the dialog is an OK-only notice, with a VIP hint when nextInfo's level exceeds the
	 * player's. In each confirm case OK sends the same request, but the consume event is recorded
	 * only if currency covers the pay cost.
	 */
	public static MessageDialogue openPhysicalPowerDilaog() {

		String msg = "";
		MessageDialogue md;

		final VIPInfo info = CommonData.findVipInfoById(CommonData.VIP_ID_PHYSICAL_POWER_BUY);
		final VIPLevelInfo nextInfo = CommonData.getPlayerVipInfo(CommonData.VIP_ID_PHYSICAL_POWER_BUY, true);
		// Computed once before the dialog opens, so the handlers below test the pay count as it
		// was when the dialog was shown.
		final boolean canBuy = info.getPayCount() > 0 ? true : false;

		if (info.getFreeCount() > 0) {

			msg = Utilities.getLocalizeString(R.string.MessageDialog_freePhysical, String.valueOf(info.getFreeCount()));
			msg += Utilities.getLocalizeString(R.string.MessageDialog_msg2);
			md = new MessageDialogue("", msg, true, MSG_BUTTON_OKCANCEL, null);
			md.adjustPosition();
			CommonComponent.getUIPanel().pushMessageDialog(md);

			// Setting the handler after the push works because buttonHandler is read only when a
			// button event arrives.
			md.setButtonHandler(new MsgButtonHandler() {
				@Override
				public void buttonPressed(int button) {

					if (button == MSG_BUTTON_OK) {
						if(CommonData.player.currency >= info.getPayCost())
							TalkingDataHelper.getHelper().consume("购买体力-免费", 0);
						Utilities.sendRequest((byte) 58, (byte) 1, 40);
					}
				}
			});
		} else {
			if (info.getPayCount() > 0) {

				if (CommonData.player.physicalPower > 0) {
					// 字符串参数化
					msg = Utilities.getLocalizeString(R.string.MessageDialog_msgPay, String.valueOf(info.getPayCost()));
					msg += Utilities.getLocalizeString(R.string.MessageDialog_msg2);
					md = new MessageDialogue("", msg, true, MSG_BUTTON_OKCANCEL, null);
					md.adjustPosition();
					CommonComponent.getUIPanel().pushMessageDialog(md);

					md.setButtonHandler(new MsgButtonHandler() {
						@Override
						public void buttonPressed(int button) {

							if (button == MSG_BUTTON_OK && canBuy) {
								if(CommonData.player.currency >= info.getPayCost())
									TalkingDataHelper.getHelper().consume("购买体力 + "+info.getPayCost()+"天币", info.getPayCost());
								Utilities.sendRequest((byte) 58, (byte) 1, 40);
							}
						}
					});
				} else {
					// 字符串参数化
					msg = Utilities.getLocalizeString(R.string.MessageDialog_msg);
					msg += Utilities.getLocalizeString(R.string.MessageDialog_msg2);
					msg += Utilities.getLocalizeString(R.string.MessageDialog_msgPay, String.valueOf(info.getPayCost()));

					md = new MessageDialogue("", msg, true, MSG_BUTTON_OKCANCEL, null);
					md.adjustPosition();
					CommonComponent.getUIPanel().pushMessageDialog(md);

					md.setButtonHandler(new MsgButtonHandler() {
						@Override
						public void buttonPressed(int button) {

							if (button == MSG_BUTTON_OK && canBuy) {
								if(CommonData.player.currency >= info.getPayCost())
									TalkingDataHelper.getHelper().consume("购买体力 + "+info.getPayCost()+"天币", info.getPayCost());
								Utilities.sendRequest((byte) 58, (byte) 1, 40);
							}
						}
					});
				}
			} else {
				// msg is still empty in this branch, so += simply starts the text.
				msg += Utilities.getLocalizeString(R.string.MessageDialog_notPay);
				if (nextInfo != null && nextInfo.getVipLevel() > CommonData.player.vipLevel) {
					msg += Utilities.getLocalizeString(R.string.MessageDialog_VIPPay, String.valueOf(nextInfo.getVipLevel()), String.valueOf(nextInfo.getPayCount()));
				}

				md = new MessageDialogue("", msg, true, MSG_BUTTON_OK, null);
				md.adjustPosition();
				CommonComponent.getUIPanel().pushMessageDialog(md);
			}
		}

		return md;
	}

	public static MessageDialogue openInfo(String id, String msg, GTVM vm) {
		MessageDialogue ret = new MessageDialogue(id, msg, true, MSG_BUTTON_OK, vm);
		ret.adjustPosition();
		CommonComponent.getUIPanel().pushMessageDialog(ret);
		return ret;
	}

	/**
	 * Passing closeable false forces zero buttons in the constructor, so this dialog shows the
	 * spinner and countdown and closes itself after thirty seconds unless it is closed earlier.
	 */
	public static MessageDialogue openSystemMsg(String id, String msg, GTVM vm) {
		MessageDialogue ret = new MessageDialogue(id, msg, false, 0, vm);
		ret.adjustPosition();
		CommonComponent.getUIPanel().pushMessageDialog(ret);
		return ret;
	}

	public static MessageDialogue openConfirm(String id, String msg, GTVM vm) {
		MessageDialogue ret = new MessageDialogue(id, msg, true, MSG_BUTTON_OKCANCEL, vm);
		ret.adjustPosition();
		CommonComponent.getUIPanel().pushMessageDialog(ret);
		return ret;
	}

	/**
	 * The box is always 400 by 245 whatever the message length. Text wraps at 370 pixels, scaled
	 * by the image scale x when that is not 1; for example, a scale of 1.5 gives 555.
	 */
	public MessageDialogue(String id, String msg, boolean closeable, int buttons, GTVM vm) {
		int msgBoxWidth = 400;
		this.vm = vm;
		this.id = id;
		this.closeable = closeable;
		BG_HEIGHT = World.viewHeight;
		

		// A non-closeable dialog ignores the requested buttons and gets none.
		if (closeable == true) {
			this.buttons = buttons;
		} else {
			this.buttons = 0;
		}

		if (this.buttons != 0) {

			buttonImg = new String[] {

			"btn_ok", "btn_ok_p",

			"btn_cancel", "btn_cancel_p" };
		}
		// Button-less dialogs get a sprite that turns 360 degrees every 1.5 seconds forever.
		// paintWidget repeats this same test before it uses the sprite.
		if(this.buttons <=0 && !(this instanceof ShowObjectDialog)){
			zaiRuTurnJgSprite = JGSprite
					.create(JGSpriteFrame.create("zairu_turn"));
			JGAction spin = new JGActionRepeatForever(
					new JGActionSequence(
							new JGActionRotateBy(1.5f,360)));
			zaiRuTurnJgAction = spin;
			zaiRuTurnJgSprite.runAction(spin);
			zaiRuTurnJgSprite
					.setPosition(240, 160);
		}

		// Fills a BG_WIDTH by view-height ARGB buffer with one value whose alpha byte is 0xa0,
		// which makes a partly transparent black strip.
		int[] rgb = new int[BG_WIDTH * BG_HEIGHT];
		for (int i = 0; i < rgb.length; ++i) {
			rgb[i] = 0xa0000000;
		}

		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		
		int stringWidth = msgBoxWidth-30;
		
		if(imgScale.x !=1.0 ){
			
			stringWidth =(int) (stringWidth*imgScale.x);
		}
		this.msg = new StringDraw(msg, stringWidth,  -1);
		bg = Image.createRGBImage(rgb, BG_WIDTH, BG_HEIGHT, true);
		
		int attachHeight = 150;
		
		if(!closeable){
			attachHeight = 70;
		}
		int height = this.msg.getStringHeight(Utilities.font) + attachHeight;
		setBound(new Rectangle(0, 0, msgBoxWidth, 245));

		// The test uses the constructor parameter, while paintBorder checks the field; the two
		// agree when the dialog is closeable. The framed image is 50 pixels wider than the bound
		// so that it can overhang each side by 25.
		if(buttons > 0 ){
			
			backImg =  ImageManager.getImage("dialogue_bg", false);
			bgImg = new Scale9Image(backImg , getBound().width + 50, getBound().height);
		}
		// This must run after buttons and buttonImg are set, because createDialogueComposite reads
		// both.
		setContainer(createDialogueComposite());
	}

	/**
	 * Returns a relative-size root that holds the content area and up to two 170 by 60 buttons at
	 * y 175.
	 */
	protected Composite createDialogueComposite() {

		Composite composite = new Composite();
		composite.setUiContainer(this);
		composite.setStyle(STYLE_NONE);
		composite.setSizeMode(SIZEMODE_RELATIVE);
		composite.setBound(new Rectangle(0, 0, 0, 0));

		content = new Composite();
		content.setId("content");
		content.setStyle(STYLE_NONE);
		content.setSizeMode(SIZEMODE_ABSOLUTE);
		// Content spans 370 by 130 at offset 10,35, and paintWidget centers the message within
		// this width.
		content.setBound(new Rectangle(10, 35, 380 - 10, 235 - 95 - 10));
		content.setColorType(1);
		composite.addChild(content);

		int btnWidth = 170;
		int btnHeight = 60;
		int btnX = 115;
		Button btnOk = null;
		Button btnCancel = null;

		if ((buttons & MSG_BUTTON_OK) != 0) {

			btnOk = new Button("btnOk", "");

			btnOk.setbackgroudImage(buttonImg[(MSG_BUTTON_OK - 1) * 2]);

			btnOk.addEventHandler(new EventHandler() {

				public boolean handleEvent(Event e) {
					boolean ret = true;

					switch (e.event) {

					// pressed down: show the pressed image
					case 32768: {
						String img = buttonImg[(MSG_BUTTON_OK - 1) * 2 + 1];

						e.source.setbackgroudImage(img);
						break;
					}

					// On activation, the Java handler runs first, then close, then the VM callback
					// with the dialog id and the button flag as its two arguments.
					case 3: {

						if (buttonHandler != null) {
							buttonHandler.buttonPressed(MSG_BUTTON_OK);
						}

						close();
						if (vm != null)
							vm.call("export_msgboxButtonPressed", 2, new Object[] { id, Integer.valueOf(MSG_BUTTON_OK) });

						break;
					}
					// released: restore the normal image
					case 32769: {
						String img = buttonImg[(MSG_BUTTON_OK - 1) * 2];
						e.source.setbackgroudImage(img);
						break;
					}
					// Returning false leaves all other events unhandled by this button.
					default: {
						ret = false;
						break;
					}

					}

					return ret;
				}
			});

		}

		if ((buttons & MSG_BUTTON_CANCEL) != 0) {

			btnCancel = new Button("btnCancel", "");

			btnCancel.setbackgroudImage(buttonImg[(MSG_BUTTON_CANCEL - 1) * 2]);

			btnCancel.addEventHandler(new EventHandler() {

				public boolean handleEvent(Event e) {
					boolean ret = true;

					switch (e.event) {

					// pressed down: show the pressed image
					case 32768: {
						String img = buttonImg[(MSG_BUTTON_CANCEL - 1) * 2 + 1];

						e.source.setbackgroudImage(img);
						break;
					}

					// Same order as for OK: handler, close, then the VM callback with
					// MSG_BUTTON_CANCEL.
					case 3: {

						if (buttonHandler != null)
							buttonHandler.buttonPressed(MSG_BUTTON_CANCEL);

						close();
						if (vm != null)
							vm.call("export_msgboxButtonPressed", 2, new Object[] { id, Integer.valueOf(MSG_BUTTON_CANCEL) });

						break;
					}
					// released: restore the normal image
					case 32769: {
						String img = buttonImg[(MSG_BUTTON_CANCEL - 1) * 2];
						e.source.setbackgroudImage(img);
						break;
					}
					default: {
						ret = false;
						break;
					}

					}

					return ret;
				}
			});

		}

		// With only OK, the button sits at x 115, centered in the 400-wide box (115 + 170 + 115).
		// When Cancel exists, OK moves to 15, and Cancel lands at 215 after the +200 step below.
		if (btnCancel != null) {

			btnX = 15;

		}

		int btnY = 175;

		if (btnOk != null) {

			composite.addChild(btnOk, new Rectangle(btnX, btnY, btnWidth, btnHeight));
		}

		btnX += 200;

		if (btnCancel != null) {

			composite.addChild(btnCancel, new Rectangle(btnX, btnY, btnWidth, btnHeight));
		}

		return composite;
	}

	

	@Override
	public void paintBackground(Graphics g) {
	}
	
	
	@Override
	public void paintBorder(Graphics g) {
       // The clip is widened to cover the framed image, which is drawn 25 pixels left of the
       // dialog so it overhangs both sides equally.
       if(buttons > 0){
        g.setClip(getX()-25, getY(), getWidth()+50, getHeight());
        g.drawImage(bgImg.getImage(), getX()-25, getY());
       }
    }
	
	@Override
	public void paintFirst(Graphics g) {

		// Resets the clip to the full view, then tiles the dim strip every BG_WIDTH pixels. A
		// 480-wide view draws tiles at 0, 200 and 400, and the last one runs past the edge.
		g.setClip(0, 0, World.viewWidth, World.viewHeight);

		for (int i = 0; i < World.viewWidth; i += BG_WIDTH) {

			g.drawImage(bg, i, 0);
		}
	}

	@Override
	public void paintWidget(Graphics g) {
		super.paintWidget(g);

		int sw = msg.getMaxWidth();
		int dx;
		if (content == null) {
			dx = 5;
		} else {

			// Centers the wrapped text inside content. With content at x 10, width 370 and a text
			// width of 300, dx is 10 + 35 = 45.
			dx = content.getX() + (content.getWidth() - sw) / 2;
		}
        
        int dy = World.viewHeight/2+50;

		g.setClip(0, 0, World.viewWidth, World.viewHeight);

		g.setFont(Utilities.font);
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		int stringYOff = 40;
		
		// The text offset from the dialog top scales with the image x scale.
		if(imgScale.x != 1.0){
			stringYOff = (int)(stringYOff*imgScale.x);
			if(buttons <=0){
			
			 dy =(int)(dy*imgScale.y);
			}
		}
		// countdown shown while a dialog without buttons is open; closes itself when it runs out
		if (buttons <= 0 && count <= secondNum && !(this instanceof ShowObjectDialog)) {
			zaiRuTurnJgSprite.visit(g);
			
			g.setFont(Utilities.font);
			g.setColor(0xffff00);
			Tool.draw3DString(g,
					String.valueOf(secondNum - count),
					World.viewWidth / 2 - 5,
					getY() + getHeight() - Utilities.font.getHeight()
							* 2, 0xffff00, 0);
			// count advances by at most one per frame, and only when the whole seconds left before
			// end drop below the number shown. For example, 12.4 s after creation with count 12,
			// (30000 - 12400) / 1000 = 17 < 18, so count becomes 13 and 17 is shown.
			if((end-System.currentTimeMillis())/1000 < (secondNum - count)){
				count++;
			}
			// The outer test count <= secondNum also stops drawing the countdown once count
			// reaches thirty.
			if(count == secondNum){
				close();
			}
			
		}
		// Button-less dialogs draw the text at the fixed dyy; all others draw it stringYOff below
		// the dialog's top.
		if (buttons <= 0){
			msg.draw3D(g , dx, dyy, 0xffffff, 0, Tool.DRAW3D_STRING_BEST);
		}else
			msg.draw3D(g, dx, getY() + stringYOff, 0xffffff, 0, Tool.DRAW3D_STRING_BEST);

	}

	/**
	 * Removes this dialog from the panel's stack; it is the counterpart of the push done by open
	 * and the static factories.
	 */
	@Override
	public void close() {

		CommonComponent.getUIPanel().removeMessageDialogue(this);
	}

	public boolean isCloseable() {
		return closeable;
	}

	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}

	public void setButtonHandler(MsgButtonHandler buttonHandler) {
		this.buttonHandler = buttonHandler;
	}

	/**
	 * The static factories already push their dialog, so this is only needed for dialogs built
	 * with the constructor directly.
	 */
	public void open() {

		CommonComponent.getUIPanel().pushMessageDialog(this);
	}

}
