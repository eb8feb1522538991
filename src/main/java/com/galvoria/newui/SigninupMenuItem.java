package com.galvoria.newui;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.Label;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

/**
 * 天天签到: the daily sign-in of the top menu and its window ("frmSignin", built here), a
 * calendar of this month with the sign-in prizes below it. Home opens the window by itself once
 * when today is not signed yet (checkOpen).
 * <p>
 * Server data, 48/50 (syncInfos): byte days (days of this month), byte today (1-based), byte
 * signinCount (days signed), byte[] signinDays (the days signed), byte[] prize (the signed-day
 * counts that give a prize), byte[] prizeGotDays (of those, the ones already taken), byte buQian
 * (late sign-ins left), byte buQianConst (天币 per late sign-in). The icon is hidden until the
 * first 48/50; an open window is rebuilt on each.
 * <p>
 * Requests: a tap on today, or (after a confirm, while buQian lasts) on a missed day, sends 48/51
 * byte day → the server sends 48/50 and then 48/52 (byte code, 0 = signed; String msg, shown when
 * not empty). A tap on a prize that is due sends 48/53 byte count → the gain (48/16), 48/50 and
 * 48/54, which reopens the window (CommonProcessor).
 */
public class SigninupMenuItem extends GridMenuItem {

	private static final String WINDOW_ID = "frmSignin";

	/**
	 * Seven columns of 70 plus a gap of 5, with 20 on each side, make the 560-wide window: 2*20 +
	 * 7*75 - 5.
	 */
	private static final int CELL_W = 70;
	private static final int CELL_H = 44;
	private static final int GAP = 5;
	private static final int LEFT = 20;

	private static final int CLR_SIGNED = 0x573016;
	private static final int CLR_TODAY = 0xF3C369;
	private static final int CLR_MISSED = 0xBC8C5E;
	private static final int CLR_LATER = 0x6F3E20;

	private boolean synced;
	private byte days;
	private byte today;
	private byte signinCount;
	private byte[] signinDays = new byte[0];
	private byte[] prize = new byte[0];
	private byte[] prizeGotDays = new byte[0];
	private byte buQian;
	private byte buQianConst;

	public SigninupMenuItem(String id) {
		super(id, "topmenu_signinup", "topmenu_signinup_p");
		setVisible(false);
	}

	/**
	 * The arrays are kept as given, not copied.
	 */
	public void syncInfos(byte days, byte today, byte signinCount, byte[] signinDays,
			byte[] prize, byte[] prizeGotDays, byte buQian, byte buQianConst) {
		this.days = days;
		this.today = today;
		this.signinCount = signinCount;
		this.signinDays = signinDays;
		this.prize = prize;
		this.prizeGotDays = prizeGotDays;
		this.buQian = buQian;
		this.buQianConst = buQianConst;
		synced = true;
		setVisible(true);
		// A closed window stays closed; only the data and the icon are updated.
		if (CommonComponent.getUIPanel().findUIContainer(WINDOW_ID) != null) {
			openUI();
		}
	}

	/**
	 * 48/52: byte code (the new state already came with 48/50), String msg.
	 */
	public void processSigninResult(UWAPSegment seg) {
		// The code is read only to reach msg.
		seg.readByte();
		String msg = seg.readString();
		if (!msg.equals("")) {
			MessageDialogue.openInfo("", msg, null);
		}
	}

	/**
	 * True when the month is known and today is not signed yet.
	 */
	public boolean checkOpen() {
		// False before the first 48/50, so home opens nothing until the month is known.
		return synced && !contains(signinDays, today);
	}

	/**
	 * Opens the window, replacing one already open.
	 */
	public void openUI() {
		UIContainer old = CommonComponent.getUIPanel().findUIContainer(WINDOW_ID);
		// Closing first keeps a single window with this id after a rebuild.
		if (old != null) {
			old.close();
		}

		Composite root = new Composite();
		root.setStyle(Widget.STYLE_NONE);
		root.setSizeMode(Widget.SIZEMODE_RELATIVE);
		root.setBound(new Rectangle(0, 0, 0, 0));

		Label count = new Label(Utilities.getLocalizeString(R.string.SigninupMenuItem_count,
				String.valueOf(signinCount)));
		root.addChild(count, new Rectangle(LEFT, 15, 7 * (CELL_W + GAP), 30));

		for (int day = 1; day <= days; day++) {
			// Example: day 9 goes to column 1, row 1, at x 20 + 75 = 95, y 55 + 49 = 104. Day 31
			// is in row 4, ending at y 55 + 4*49 + 44 = 295, above the prizes at 315.
			int col = (day - 1) % 7;
			int row = (day - 1) / 7;
			root.addChild(createDay(day), new Rectangle(LEFT + col * (CELL_W + GAP),
					55 + row * (CELL_H + GAP), CELL_W, CELL_H));
		}

		for (int i = 0; i < prize.length; i++) {
			// Prizes are 105 apart and 100 wide; the fifth ends at 20 + 4*105 + 100 = 540, inside
			// the window.
			root.addChild(createPrize(prize[i]), new Rectangle(LEFT + i * 105, 315, 100, CELL_H));
		}

		UIContainer window = new UIContainer(WINDOW_ID, root, "");
		window.setBound(new Rectangle(0, 0, 2 * LEFT + 7 * (CELL_W + GAP) - GAP, 380));
		window.adjustPosition();
		CommonComponent.getUIPanel().pushUI(window);
	}

	private Button createDay(final int day) {
		Button btn = new Button("day" + day, String.valueOf(day));
		btn.setStyle(Widget.STYLE_NORMAL);
		final boolean signed = contains(signinDays, day);
		// Checked first, so a signed today shows as signed.
		if (signed) {
			btn.setBgColor(CLR_SIGNED);
			btn.setFtColor(0x808080);
		} else if (day == today) {
			btn.setBgColor(CLR_TODAY);
			btn.setFtColor(0x331107);
		} else if (day < today) {
			btn.setBgColor(CLR_MISSED);
		} else {
			btn.setBgColor(CLR_LATER);
			btn.setFtColor(CLR_MISSED);
		}
		btn.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				// Taps on signed days, and other events, are left unhandled.
				if (e.event != 3 || signed) {
					return false;
				}
				// Later days, and missed days once buQian is 0, still consume the tap but send
				// nothing.
				if (day == today) {
					// Days never go past 31, so the byte cast keeps the value.
					Utilities.sendRequest((byte) 48, (byte) 51, (byte) day);
				} else if (day < today && buQian > 0) {
					MessageDialogue md = MessageDialogue.openConfirm("", Utilities.getLocalizeString(
							R.string.SigninupMenuItem_buQian, String.valueOf(buQianConst),
							String.valueOf(buQian)), null);
					md.setButtonHandler(new MsgButtonHandler() {
						public void buttonPressed(int button) {
							if (button == MessageDialogue.MSG_BUTTON_OK) {
								Utilities.sendRequest((byte) 48, (byte) 51, (byte) day);
							}
						}
					});
				}
				return true;
			}
		});
		return btn;
	}

	/**
	 * The prize for count signed days: due (bright) once that many days are signed, until taken.
	 */
	private Button createPrize(final byte count) {
		final boolean got = contains(prizeGotDays, count);
		// Example: with 7 days signed, the prize for 7 is due until 7 appears in prizeGotDays.
		final boolean due = !got && signinCount >= count;
		Button btn = new Button("prize" + count, got
				? Utilities.getLocalizeString(R.string.SigninupMenuItem_prizeGot)
				: Utilities.getLocalizeString(R.string.SigninupMenuItem_prize, String.valueOf(count)));
		btn.setStyle(Widget.STYLE_NORMAL);
		btn.setBgColor(due ? CLR_TODAY : CLR_SIGNED);
		btn.setFtColor(due ? 0x331107 : 0xFFFFFF);
		btn.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 3 && due) {
					Utilities.sendRequest((byte) 48, (byte) 53, count);
					return true;
				}
				return false;
			}
		});
		return btn;
	}

	/**
	 * A linear scan over a month's worth of bytes at most; the byte is widened to int for the
	 * comparison.
	 */
	private static boolean contains(byte[] list, int value) {
		for (byte b : list) {
			if (b == value) {
				return true;
			}
		}
		return false;
	}
}
