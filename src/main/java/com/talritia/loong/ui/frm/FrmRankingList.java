/*
 * Shows a ranking list form whose content comes from server replies. The constructor sends a
 * ranking request with id -1 and registers for replies. handleSegment parses each reply (main type
 * 54, sub type 2) into the displayed `tpd` and `mrd`, caches a clone per tab in `tpds` and `mrds`,
 * and builds the form on the first reply. Choosing a tab shows that tab's cached data or requests
 * it by ranking id. Callers fill the static maps, keyed by 1-based tab number, before the form
 * opens; these drive each tab's text and prize button, whose request (124/4) is answered by 124/5.
 */
package com.talritia.loong.ui.frm;

import android.graphics.Typeface;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.ListPanel;
import com.talritia.loong.ui.widget.TabPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Font;

public class FrmRankingList implements IMessageHandler {

	/**
	 * Set by the constructor and cleared by close(), so it is non-null from construction until the
	 * form is closed.
	 */
	public static FrmRankingList instance;
	private UIContainer con = null;
	private Button btnClose;
	private TabPanel yeQian;
	private ListPanel rankingList;
	private ImageSet ranklistnumber;
	private ImageSet up;
	private ImageSet mid;
	private ImageSet down;
	/**
	 * Ranking ids in tab order, copied from `tpd.rankids` on a reply that carries tab names; the
	 * position of an id here is the cache slot in `tpds` and `mrds`.
	 */
	private int[] type;// 排行类型
	/**
	 * Rows currently shown; replaced by each reply or by a cached clone when a tab is chosen.
	 */
	private MyReadData[] mrd;
	/**
	 * Per-tab row caches, indexed like `type`; created once with one slot per tab name and cleared
	 * by close().
	 */
	private MyReadData[][] mrds;
	private TenPlayerData tpd;
	private TenPlayerData[] tpds;
	private int[] intFontSize = { 16, 18, 20, 22, 24 };
	/**
	 * Indexed by color bytes from the server (`dranktitle[1]` here, `contentnorms` for
	 * `stringFontStyle`), so those bytes must be 0 to 2.
	 */
	private int[] FontStyle = { 0xffffff, 0xffff00, 0xff0000 };
	private String[] stringFontStyle = { "<cFFFFFF>", "<cFFFF00>", "<cFF0000>" };
	/**
	 * A value from 1 to 4 makes initFrm open on tab `activitySelect - 1` with `activityContext` as
	 * its text; any other value opens the first tab.
	 */
	public static int activitySelect;
	public static String activityContext;
	/**
	 * These three maps are keyed by 1-based tab number, while `strActivityInfo` and `reLingQu`
	 * hold the same data 0-based.
	 */
	public static Map<Integer, String> activitySoleContext = new HashMap<Integer, String>();
	public static Map<Integer, Integer> activitySoleBtnState = new HashMap<Integer, Integer>();
	public static Map<Integer, Integer> activitySoleId = new HashMap<Integer, Integer>();
	/**
	 * Static, so a tab with no entry in `activitySoleContext` keeps the text from an earlier
	 * opening.
	 */
	private static String[] strActivityInfo = new String[4];
	/**
	 * True until the first ranking reply builds the form; later replies only refresh it.
	 */
	private boolean bolInit = true;
	private int vector_cont = 0;
	private int curSel;
	/**
	 * Prize button state per tab: -2 when `activitySoleBtnState` has no entry, otherwise the
	 * stored value, read by reLingQu(int).
	 */
	private int[] reLingQu = new int[4];
	/**
	 * 1-based tab of the last prize request; the 124/5 reply stores the new state under this key.
	 */
	private int sendID = 0;

	/**
	 * The form is not built here; it is built in handleSegment once the reply to this request
	 * arrives.
	 */
	public FrmRankingList() {
		instance = this;
		sendServerList();
		CommonProcessor.registerMessageHandler(this);
	}

	public UIContainer getRankListCon() {
		return con;
	}

	/**
	 * The size checks only skip clear() on maps that are already empty.
	 */
	public static void clearActSoleState() {
		if (activitySoleContext.size() > 0)
			activitySoleContext.clear();
		if (activitySoleBtnState.size() > 0)
			activitySoleBtnState.clear();
		if (activitySoleId.size() > 0)
			activitySoleId.clear();
	}

	public static void putContext(int selIndex, String context) {
		activitySoleContext.put(selIndex, context);
	}

	public static void putBtnState(int selIndex, int btnState) {
		activitySoleBtnState.put(selIndex, btnState);
	}

	public static void putRankListId(int selIndex, int id) {
		activitySoleId.put(selIndex, id);
	}

	/**
	 * Called once, from handleSegment on the first reply, so `tpd` is already filled when
	 * setRankingListListeners reads its fields.
	 */
	private void initFrm() {
		byte[] framData = CommonComponent.getUIPanel().loadForm("frmRankingList");
		con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		yeQian = (TabPanel) con.findWidget("yeQian");
		con.findWidget("btnTitleText").setbackgroudImage("ranking_list");
		btnClose = (Button) con.findWidget("btnClose");
		rankingList = (ListPanel) con.findWidget("rankingList");
		up = getImageSet("/up.png");// 上箭头
		mid = getImageSet("/mid.png");// 平衡石
		down = getImageSet("/down.png");// 下箭头
		ranklistnumber = getImageSet("/ranklistnumber.pip");
		btnCloseListeners();
		setYeQianListeners();
		setRankingListListeners();
		refresh();
		// Example: `activitySelect` 3 selects tab index 2, loads the states and calls reLingQu(2).
		if (activitySelect > 0 && activitySelect < 5) {
			yeQian.setSelection(activitySelect - 1);
			// Copies entries 1 to 4 from the static maps into the 0-based arrays; a missing button
			// state becomes -2, which hides the button.
			for (int i = 1; i <= 4; i++) {
				if (activitySoleContext.containsKey(i)) {
					strActivityInfo[i - 1] = activitySoleContext.get(i);
				}
				if (activitySoleBtnState.containsKey(i)) {
					reLingQu[i - 1] = activitySoleBtnState.get(i);
				} else {
					reLingQu[i - 1] = -2;
				}
			}
			con.findWidget("colorText").setTitle(activityContext);
			reLingQu(activitySelect - 1);
		} else {
			for (int i = 1; i <= 4; i++) {
				if (activitySoleContext.containsKey(i)) {
					strActivityInfo[i - 1] = activitySoleContext.get(i);
				}
				if (activitySoleBtnState.containsKey(i)) {
					reLingQu[i - 1] = activitySoleBtnState.get(i);
				} else {
					reLingQu[i - 1] = -2;
				}
			}
			con.findWidget("colorText").setTitle(strActivityInfo[0]);
			reLingQu(0);
		}
		btnLingQu();
		// Pushed only after listeners, tab and button state are set.
		CommonComponent.getUIPanel().pushUI(con);
	}

	private void btnLingQu() {
		con.findWidget("btnLingQu").addEventHandler(new EventHandler() {

			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				// Acts only for the tab at `curSel`: state -2 does nothing, and a tab with no id
				// in `activitySoleId` sends nothing.
				case 3:
					for (int i = 0; i < 4; i++) {
						if (i == curSel) {
							if (reLingQu[i] == -2) {
								break;
							}
							if (activitySoleId.containsKey(i + 1)) {
								sendID = i + 1;// 记录发送的ID
								// State 1 asks for confirmation before sending; any other state
								// sends the request at once.
								if (activitySoleBtnState.get(i + 1) == 1) {
									// Final copy of the index so the dialog handler can still use
									// it when OK is pressed.
									final int selIndex = i;
									MessageDialogue msgDialogue = new MessageDialogue("",
											Utilities.getLocalizeString(R.string.FrmRankingList_cuo), true,
											MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);
									msgDialogue.adjustPosition();
									msgDialogue.setButtonHandler(new MsgButtonHandler() {

										@Override
										public void buttonPressed(int button) {
											if (button == MessageDialogue.MSG_BUTTON_OK) {
												MessageDialogue.openSystemMsg("",
														Utilities.getLocalizeString(R.string.FrmRankingList_BuLing),
														null);
												Utilities.sendRequest((byte) 124, (byte) 4,
														activitySoleId.get(selIndex + 1), 1, 1);// 请求补领
											}
										}
									});
									CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
								} else {
									MessageDialogue.openSystemMsg("",
											Utilities.getLocalizeString(R.string.FrmRankingList_LingJiang), null);
									Utilities.sendRequest((byte) 124, (byte) 4, activitySoleId.get(i + 1),
											1, 1);
								}
							}
							break;
						}
					}
					break;
				case 32768:
					con.findWidget("btnLingQu").setbackgroudImage("btn_charge_prize_get_p");
					break;
				case 32769:
					con.findWidget("btnLingQu").setbackgroudImage("btn_charge_prize_get");
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Both overloads send a 54/1 request whose single int is the ranking id; -1 is used for the
	 * first opening. An IOException from writeInt is only printed, and the request is still sent.
	 */
	public void sendServerList() {
		MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmRankingList_Open,
				Utilities.getLocalizeString(R.string.FrmRankingList_TianBang)), null);
		UWAPSegment segment = new UWAPSegment((byte) 54, (byte) 1);
		try {
			segment.writeInt(-1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utilities.sendRequest(segment);
	}

	public void sendServerList(int id) {
		UWAPSegment segment = new UWAPSegment((byte) 54, (byte) 1);
		try {
			segment.writeInt(id);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utilities.sendRequest(segment);
	}

	/**
	 * Makes both widgets read again from their content providers, which read `mrd` and `tpd`.
	 */
	private void refresh() {
		rankingList.refresh();
		yeQian.refresh();
	}

	public void setRankingListListeners() {
		rankingList.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 8:
					int sel = e.param.eventX;
					if (mrd != null) {
						for (int i = 0; i <= mrd.length; i++) {
							if (sel == i) {
								// Stores the row's player id in the global value "PlayerID" before
								// the player detail form is pushed.
								GlobalVar.setGlobalValue("PlayerID", mrd[i - 1].playerID);
								CommonComponent.getUIPanel().pushUI(CommonComponent.getUIPanel().createFromFile("frmPlayerDetailUI",
										"ui_netplayerui"));
							}
						}
					}
					break;
				}
				return false;
			}
		});
		// 设置字体
		if (tpd.contentnorms != null && tpd.contentnorms.length >= 1) {
			// The font size comes from the first `cranktitle` byte, applied only when
			// `contentnorms` has entries.
			rankingList.setFont(Font.getFont(0, 0, tpd.cranktitle[0]));
		}
		rankingList.setContentProvider(new ContentProvider() {

			@Override
			public Object[] getRankImage(int column) {
				return null;
			}

			@Override
			public String getPlayerName(int column) {
				return null;
			}

			@Override
			public String getPlayerLevel(int column) {
				return null;
			}

			@Override
			public int getImageColumnWidth() {
				return 60;
			}

			@Override
			public ImageSet getImage(int column) {
				return null;
			}

			// Builds one markup line per row. For content column j, the header name gets color
			// `contentnorms[j*4+1]` and the value gets `contentnorms[j*4+3]`; for j=1 these are
			// indexes 5 and 7. Columns 0 to 3 show VIP level, name, level and value, and any
			// further column adds only its header. Without `contentnorms` the plain player name is
			// returned.
			@Override
			public String getTitle(int column) {
				if (mrd != null) {
					for (int i = 0; i < mrd.length; i++) {
						if (column == i) {
							String s = "";
							if (tpd.contentnorms != null && tpd.contentnorms.length >= 1) {
								for (int j = 0; j < tpd.contentnames.length; j++) {
									if (tpd.contentnames[j].equals("")) {
										s += tpd.contentnames[j];
									} else {// 拼接字符串
										// Headers after the first are followed by one space per
										// header character, so the value starts past a header-wide
										// gap.
										String str_space2 = "";
										for (int x = 0; x < tpd.contentnames[j].length(); x++) {
											str_space2 += " ";
										}
										if (j == 0) {
											s += stringFontStyle[tpd.contentnorms[j * 4 + 2 - 1]] + tpd.contentnames[j]
													+ "</c>" + " ";
										} else {
											s += stringFontStyle[tpd.contentnorms[j * 4 + 2 - 1]] + tpd.contentnames[j]
													+ "</c>" + str_space2;
										}
									}
									switch (j) {
									case 0:
										s += stringFontStyle[tpd.contentnorms[j * 4 + 4 - 1]] + mrd[i].viplevel
												+ "</c>" + "  ";
										break;
									case 1: {
										// 按名字中字母数字的宽度补齐空格
										String str_space = "";
										int max = 28;
										int bit = 4;
										boolean bol = true;
										for (int x = 0; x < mrd[i].playername.length(); x++) {
											if (isZiMuShuZi(mrd[i].playername.charAt(x))) {
												bit = 2;
												if (bol) {
													if (mrd[i].playername.charAt(x) >= 'A'
															&& mrd[i].playername.charAt(x) <= 'Z') {
														max -= 2;
													}
													max--;
													bol = false;
												} else {
													bol = true;
												}
											}
										}
										for (int x = 0; x < max - mrd[i].playername.length() * bit; x++) {
											str_space += " ";
										}
										s += stringFontStyle[tpd.contentnorms[j * 4 + 4 - 1]] + mrd[i].playername
												+ "</c>" + " " + str_space;
										break;
									}
									case 2:
										s += stringFontStyle[tpd.contentnorms[j * 4 + 4 - 1]] + mrd[i].playerlevel
												+ "</c>" + "      ";
										break;
									case 3:
										s += stringFontStyle[tpd.contentnorms[j * 4 + 4 - 1]] + mrd[i].value + "</c>"
												+ "      ";
										break;
									}
								}
								return s;
							} else {
								return mrd[i].playername;
							}
						}
					}
				}
				return null;
			}

			@Override
			public String getSubTitle2(int column) {
				return null;
			}

			@Override
			public String getSubTitle1(int column) {
				return null;
			}

			@Override
			public Object[] getFrontImage(int column) {
				if (mrd != null) {
					Object[] object = new Object[mrd.length];
					for (int i = 0; i < mrd.length; i++) {
						object[i] = Integer.toString(mrd[i].ranking);
					}
					// Returns the rank digit image set with this row's ranking as text.
					return new Object[] { ranklistnumber, Integer.toString(mrd[column].ranking) };
				} else {
					return null;
				}
			}

			@Override
			public Object getDataObject(int column) {
				return null;
			}

			@Override
			public int getColumnCount() {
				return mrd != null ? mrd.length : 0;
			}

			@Override
			public String getValue(int column) {
				return null;
			}

			@Override
			public int getTitleColor(int column) {
				return -1;
			}

		});
	}

	/**
	 * Only ASCII digits and letters count; any other character returns false.
	 */
	public boolean isZiMuShuZi(char ch) {
		return ((ch >= '0') && (ch <= '9')) || ((ch >= 'a' && ch <= 'z')) || ((ch >= 'A' && ch <= 'Z'));
	}

	public void btnCloseListeners() {
		btnClose.setbackgroudImage("cha");
		btnClose.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				// Event 3 closes the form; events 32768 and 32769 swap the close button between
				// its two backgrounds.
				case 3:
					close();
					break;
				case 32768:
					if (con != null) {
						con.findWidget("btnClose").setbackgroudImage("cha_anxia");
					}
					break;
				case 32769:
					if (con != null) {
						con.findWidget("btnClose").setbackgroudImage("cha");
					}

					break;
				}
				return false;
			}
		});
	}

	public void setYeQianListeners() {
		yeQian.setFont(new Font(Typeface.DEFAULT, 18));
		yeQian.addEventHandler(new EventHandler() {
			@Override
			public boolean handleEvent(Event e) {
				switch (e.event) {
				// Sets `curSel`, then the tab's text and button state. It finds the cache slot
				// whose id in `type` equals the chosen tab's ranking id. If that slot holds data,
				// clones are shown without a request; otherwise a 54/1 request for that id is
				// sent.
				case 8:
					int sel = e.param.eventX;
					curSel = sel;
					con.findWidget("colorText").setTitle(strActivityInfo[sel]);
					reLingQu(sel);
					if (tpd != null) {
						for (int i1 = 0; i1 < tpd.ranknames.length; i1++) {
							if (i1 == sel) {
								boolean bol_isSend = true;
								for (int j = 0; j < type.length; j++) {
									if (type[j] != tpd.rankids[i1]) { // 判断请求的类型是哪一种
										continue;
									}
									if (tpds[j] != null) {
										for (int ii = 0; ii < mrd.length; ii++) {
											mrd[ii] = null;
										}
										mrd = null;
										mrd = new MyReadData[mrds[j].length];
										mrd = mrds[j].clone();
										tpd = null;
										tpd = new TenPlayerData();
										tpd = tpds[j].clone();
										bol_isSend = false;
										refresh();
									}
									break;
								}
								if (bol_isSend) {
									MessageDialogue.openSystemMsg("",
											Utilities.getLocalizeString(R.string.FrmRankingList_Open,
													tpd.ranknames[sel]),
											null);
									sendServerList(tpd.rankids[i1]);
								}
								break;
							}
						}
					}
					break;
				}
				return false;
			}
		});
		yeQian.setContentProvider(new ContentProvider() {
			@Override
			public Object[] getRankImage(int column) {
				return null;
			}

			@Override
			public String getPlayerName(int column) {
				return null;
			}

			@Override
			public String getPlayerLevel(int column) {
				return null;
			}

			@Override
			public int getImageColumnWidth() {
				return 160;
			}

			@Override
			public ImageSet getImage(int column) {
				return null;
			}

			@Override
			public String getTitle(int column) {
				if (tpd != null) {
					for (int i = 0; i < tpd.ranknames.length; i++) {
						if (i == column) {
							return tpd.ranknames[i];
						}
					}
				}
				return "";
			}

			@Override
			public String getSubTitle2(int column) {
				return "";
			}

			@Override
			public String getSubTitle1(int column) {
				return "";
			}

			@Override
			public Object[] getFrontImage(int column) {
				return null;
			}

			@Override
			public Object getDataObject(int column) {
				return null;
			}

			@Override
			public int getColumnCount() {
				return tpd != null ? tpd.ranknames.length : 0;
			}

			@Override
			public String getValue(int column) {
				return null;
			}

			@Override
			public int getTitleColor(int column) {
				// Every tab uses the same color, taken from `dranktitle[1]`.
				return FontStyle[tpd.dranktitle[1]];
			}
		});
	}

	/**
	 * State -2 hides the button. States -1 and 2 show it grayed and disabled. States 0 and 1 show
	 * it enabled with the same image. Any other value leaves the button as it was.
	 */
	private void reLingQu(int select) {
		if (reLingQu[select] == -2) {
			con.findWidget("btnLingQu").setVisible(false);
		} else {
			switch (reLingQu[select]) {
			case -1:// 准备中，不可领取
				con.findWidget("btnLingQu").setbackgroudImage("btn_charge_prize_get");
				con.findWidget("btnLingQu").addStyleFlag(Widget.STYLE_GRAY);
				con.findWidget("btnLingQu").setVisible(true);
				con.findWidget("btnLingQu").setEnabled(false);
				break;
			case 0:// 可领取
				con.findWidget("btnLingQu").setbackgroudImage("btn_charge_prize_get");
				con.findWidget("btnLingQu").setVisible(true);
				con.findWidget("btnLingQu").setEnabled(true);
				break;
			case 1:// 可补领
				con.findWidget("btnLingQu").setbackgroudImage("btn_charge_prize_get");
				con.findWidget("btnLingQu").setVisible(true);
				con.findWidget("btnLingQu").setEnabled(true);
				break;
			case 2:// 已领取
				con.findWidget("btnLingQu").setbackgroudImage("btn_charge_prize_got");
				con.findWidget("btnLingQu").addStyleFlag(Widget.STYLE_GRAY);
				con.findWidget("btnLingQu").setVisible(true);
				con.findWidget("btnLingQu").setEnabled(false);
				break;
			}
		}
	}

	/**
	 * Resets the static selection and caches so the next opening starts from the first tab, and
	 * unregisters so later replies are not handled by this form.
	 */
	public void close() {
		instance = null;
		activitySelect = 0;
		activityContext = "";
		tpds = null;
		mrds = null;
		CommonProcessor.unloadMessageHandler(this);
		con.close();
		CommonComponent.getUIPanel().removeUI(con);
		ActivityJoinData.clearPrizeRankingData();
	}

	/**
	 * Fields are read in a fixed order, so each read must match the reply layout. Only a 54/2
	 * reply returns true.
	 */
	@Override
	public boolean handleSegment(UWAPSegment segment) {
		boolean ret = false;
		if (segment.mainType == 54) {
			switch (segment.subType) {
			case 2:
				int tabIndex = 0;
				if (tpd == null)
					tpd = new TenPlayerData();
				tpd.type = segment.readInt();
				String[] rankNames = segment.readStrings();
				// A reply with no tab names still reads past the ids and title bytes to keep the
				// stream aligned. It keeps the tab data, `type` and caches from an earlier reply,
				// which must already exist.
				if (rankNames.length < 1) {
					segment.readInts();// 排行榜的ID数组
					segment.readBytes();// 排行标题类
					segment.readBytes();// 排行标题字体大小

				} else {
					tpd.ranknames = rankNames;// 排行榜的名字数组
					tpd.rankids = segment.readInts();// 排行榜的ID数组
					tpd.dranktitle = segment.readBytes();// 排行标题类
					tpd.cranktitle = segment.readBytes();// 排行标题字体大小
					type = new int[tpd.ranknames.length];
					for (int i = 0; i < type.length; i++) { // 记录各排行榜的ID
						if (type[i] == 0) {
							type[i] = tpd.rankids[i];
						}
					}
					if (mrds == null) {
						mrds = new MyReadData[tpd.ranknames.length][];
					}
					if (tpds == null) {
						tpds = new TenPlayerData[tpd.ranknames.length];
					}
				}
				// Finds which tab this reply belongs to. If no id matches, tabIndex stays 0 and the
				// data is cached under the first tab.
				for (int i = 0; i < type.length; i++) {
					if (type[i] == tpd.type) {
						tabIndex = i;
						break;
					}
				}
				tpd.contentnames = segment.readStrings(); // 要显示的内容栏，如全服VIP、玩家名
				tpd.contentnorms = segment.readBytes(); // 每栏4项，第2项为标题颜色，第4项为内容颜色
				// Each row is a length-prefixed byte block read in a fixed field order; an
				// IOException leaves that row's later fields at their defaults, and the loop
				// continues with the next row.
				int size = segment.readShort();
				mrd = new MyReadData[size];// 针对服务器传过来的数据结构进行定长。

				for (int i = 0; i < size; i++) {
					mrd[i] = new MyReadData();
				}

				for (int i = 0; i < size; i++) {
					byte[] data = segment.readBytes();
					ByteArrayInputStream bis = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bis);
					try {
						mrd[i].playerID = dis.readInt();
						mrd[i].ranking = dis.readByte();
						mrd[i].viplevel = dis.readInt();
						mrd[i].playername = dis.readUTF();
						mrd[i].playerlevel = dis.readShort();
						mrd[i].value = dis.readInt();
						mrd[i].updown = dis.readInt();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Clones are cached under the matched tab, so a later tab switch can show them
				// without another request.
				tpds[tabIndex] = tpd.clone();
				mrds[tabIndex] = mrd.clone();
				if (bolInit) {
					initFrm();
					bolInit = false;
				} else {
					refresh();
				}
				CommonComponent.getUIPanel().clearMessageDialogue();
				return true;
			}
		} else if (segment.mainType == 124) {
			switch (segment.subType) {
			case 5:
				// The 124/5 reply holds six ints, and only the fourth (result) and sixth (new
				// button state) are used; state 0 stores the new value under `sendID` and redraws
				// the button of the tab at `curSel`.
				segment.readInt();
				segment.readInt();
				segment.readInt();
				int state = segment.readInt();
				segment.readInt();
				int getPrizeState = segment.readInt();
				refresh();
				if (state == 0) {
					activitySoleBtnState.remove(sendID);
					activitySoleBtnState.put(sendID, getPrizeState);
					reLingQu[curSel] = getPrizeState;
					reLingQu(curSel);
				}
				CommonComponent.getUIPanel().clearMessageDialogue();
				// Result 0 shows the success dialog and 1 the failure dialog; any other result
				// only clears open dialogs.
				if (state == 0) {
					MessageDialogue msgDialogue = new MessageDialogue("",
							Utilities.getLocalizeString(R.string.FrmActivityLogin_ok), true,
							MessageDialogue.MSG_BUTTON_OK, null);
					msgDialogue.adjustPosition();
					CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
				} else if (state == 1) {
					MessageDialogue msgDialogue = new MessageDialogue("",
							Utilities.getLocalizeString(R.string.FrmActivityLogin_fail), true,
							MessageDialogue.MSG_BUTTON_OK, null);
					msgDialogue.adjustPosition();
					CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
				}
				break;
			}
		}
		return ret;
	}

	public ImageSet getImageSet(String s) {
		// The result of findResource is discarded; the image set is then built from the same path.
		World.findResource(s, false);
		return new ImageSet(s);
	}

}
