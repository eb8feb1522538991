/*
 * Routes each server message (a UWAPSegment) to the client code that applies it. handleSegment
 * rewinds the segment and treats error packets on their own path. It offers every other packet to
 * the registered IMessageHandler objects in registration order; if none claims it, it switches on
 * mainType to a per-area handler that then switches on subType. Every handler reads fields in the
 * exact order the server wrote them, so adding, dropping or reordering one read shifts every later
 * field. State is shared through CommonData, the GameFunction singletons and the static instance
 * fields of open UI frames, and a lock on CommonData.class coordinates the worker thread that
 * parses player data with the refining reply.
 */
package com.galvoria.loong.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talritia.loong.gamefunction.EverydayActivitySelectEscort;
import com.talritia.loong.gamefunction.FarmFunction;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.HuntFateBag;
import com.talritia.loong.gamefunction.StageFunction;
import com.talritia.loong.gamefunction.TotalPlayerInfo;
import com.talritia.loong.gamefunction.data.CompanionData;
import com.talritia.loong.gamefunction.data.GuildWarData;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.GameItemDownload;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.activity.BugFeedBackActivity;
import com.talritia.loong.ui.activity.UpgradeActivity;
import com.talritia.loong.ui.frm.FrmActivity;
import com.talritia.loong.ui.frm.FrmActivityAddUpPay;
import com.talritia.loong.ui.frm.FrmActivityExchange;
import com.talritia.loong.ui.frm.FrmActivityLevel;
import com.talritia.loong.ui.frm.FrmActivityLogin;
import com.talritia.loong.ui.frm.FrmActivityPay;
import com.talritia.loong.ui.frm.FrmActivityUI;
import com.talritia.loong.ui.frm.FrmGuildContribution;
import com.talritia.loong.ui.frm.FrmGuildInfo;
import com.talritia.loong.ui.frm.FrmGuildList;
import com.talritia.loong.ui.frm.FrmLuckyBoxKnapsackUI;
import com.talritia.loong.ui.frm.FrmRankingList;
import com.talritia.loong.ui.frm.FrmRecruitRefining;
import com.talritia.loong.ui.frm.FrmVIPUI;
import com.talritia.loong.ui.frm.data.ActivityData;
import com.talritia.loong.ui.frm.data.ActivityMainData;
import com.talritia.loong.ui.frm.data.ChargePrize;
import com.talritia.loong.ui.frm.data.RecruitRefingData;
import com.talritia.loong.ui.widget.ChatPanel;
import com.talritia.loong.ui.widget.EquipUpgradePanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.Battle;
import com.galvoria.loong.GetItem;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.World;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.common.data.Chat;
import com.galvoria.loong.common.data.Guide;
import com.galvoria.loong.common.data.GuideContent;
import com.galvoria.loong.common.data.Pet;
import com.galvoria.loong.common.data.Task;
import com.galvoria.loong.common.data.TaskCondition;
import com.galvoria.loong.effect.StringFlying;
import com.galvoria.loong.gtvm.GTVM;
import com.galvoria.loong.item.Fate;
import com.galvoria.loong.item.FortuneSign;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;
import com.galvoria.newui.GridMenuItem;
import com.galvoria.newui.GuideUI;
import com.elberel.game.agent.GameAgent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.MediaManager;

/**
 * Holds only static members, so there is no instance to create or configure; every entry point is
 * a static call.
 */
public class CommonProcessor {

	public static final byte ATTACHMENT_GOLD = 2;

	public static final byte ATTACHMENT_NULL = 0;

	public static final byte ATTACHMENT_PROPS = 1;

	public static Hashtable itemTable = new Hashtable();

	/**
	 * Extra handlers asked before the built-in switch in handleSegment, in the order they were
	 * registered; the first one that returns true ends the search. Every access synchronizes on
	 * this list object itself.
	 */
	public static List<IMessageHandler> messageHandler = new ArrayList<IMessageHandler>();

	/**
	 * Registering the same handler twice leaves one entry, because contains is checked under the
	 * lock before adding.
	 */
	public static void registerMessageHandler(IMessageHandler handler) {
		synchronized (messageHandler) {
			if (!messageHandler.contains(handler)) {
				messageHandler.add(handler);
			}
		}
	}

	/**
	 * Removing a handler that was never registered does nothing. A handler must not call this from
	 * inside its own handleSegment on the dispatch thread: handleSegment is iterating the list
	 * under the same reentrant lock, and changing it there makes the for-each loop throw on its
	 * next step.
	 */
	public static void unloadMessageHandler(IMessageHandler handler) {
		synchronized (messageHandler) {
			messageHandler.remove(handler);
		}
	}

	/**
	 * 聊天服务器的消息
	 * 
	 * @param segment
	 *            消息数据
	 */
	private static void handleChannelMsg(UWAPSegment segment) {
		// Only subtype 1, a chat line, is handled; any other subtype is ignored without reading
		// the body.
		switch (segment.subType) {
		case 1: {

			int srcId = segment.readInt();
			String srcName = segment.readString();
			int dstId = segment.readInt();
			String dstName = segment.readString();
			String context = segment.readString();
			int infoId = segment.readInt();
			int infoLevel = segment.readInt();
			byte infoJobId = segment.readByte();
			byte infoVipLevel = segment.readByte();
			byte infoSex = segment.readByte();
			// A byte the chat code does not take; it is still read so the two guild strings after
			// it line up.
			segment.readByte();
			String guildName = segment.readString();
			String guildJob = segment.readString();
			// The arguments are passed in a different order from the reads: sex comes before job
			// id and vip level, following recvChatMsg's parameter list rather than the wire order.
			Chat.recvChatMsg(srcId, srcName, dstId, dstName, context, infoId,
					infoLevel, infoSex, infoJobId, infoVipLevel, guildName,
					guildJob);
			break;
		}
		}
	}

	private static void handleRefiningMsg(UWAPSegment segment) {
		switch (segment.subType) {
		case 2:
			// The login check and the store run under the same lock that the player-loading thread
			// in handleUserMessages holds while it sets login and drains refiningDataSegment.
			// Without the lock, a reply arriving between those two steps could be stored after the
			// drain and never parsed. Only one pending segment is kept, so a second reply before
			// login replaces the first.
			synchronized (CommonData.class) {
				if (CommonData.player.login) {
					CommonData.parseRefiningData(segment);
				} else {
					CommonData.refiningDataSegment = segment;
				}
			}
			break;
		}
	}

	/**
	 * 处理帐号系统发送的各种消息
	 * 
	 * @param segment
	 *            消息数据
	 */
	private static void handleAccountMsg(UWAPSegment segment) {
		switch (segment.subType) {
		case 49: {
			// The ids come from the segment header, not its body, and are stored before the branch
			// so both the relogin flow and the normal flow see them.
			CommonData.account.talritiaId = segment.talritiaId;
			CommonData.account.sessionId = segment.sessionId;
			Log.i("LoginOk", "LoginOK JID[" + segment.talritiaId + "] SID["
					+ segment.sessionId + "]");
			// 刷新joygameId
			TalkingDataHelper.getHelper().refreshTDAccount(
					segment.talritiaId,
					CommonData.account.name);
			// 发送登录成功事件
			TalkingDataHelper.getHelper().event_inotgame_loginok();
			// The relogin flow reads the rest of this segment itself. The other branch must not
			// consume any fields before handing the segment over.
			if (GameFunction.getCurrentFunction().getFunctionId() == GameFunction.FUNCTION_ID_RELOGIN) {
				GameFunction.getRelogin().processAccountLoginResponse(segment);
			} else {

				// backNum 0 means the account was accepted and the following string is a login
				// key; any other value means the string is a message to show the user.
				byte backNum = segment.readByte();
				CommonComponent.getUIPanel().clearMessageDialogue();
				String key = segment.readString();
				if (backNum != 0) {
					MessageDialogue.openInfo("", key, null);
				}
				CommonData.loginBakForServerID = segment.readShorts();
				// 认证成功，反馈给平台
				LoongActivity.SDKIsLogin();
				// On success the stored credentials are saved only when both the username and the
				// password globals are non-empty, so empty globals never overwrite saved login
				// data.
				if (backNum == 0) {
					// 账号密码正确,保存账号
					String un = GlobalVar
							.getGlobalString("LOGIN_USERNAME");
					String pd = GlobalVar
							.getGlobalString("LOGIN_PASSWORD");
					if (!un.equals("") && !pd.equals("")) {
						CommonData.saveLoginData(un, pd);
					}
					// The key is handed to the logo function before the server-list request is
					// started.
					GameFunction.getLogo().setLoginKey(key);
					GameFunction.getLogo().initServerListRequest();
				}
			}
		}
			break;
		case 54: {
			// Server time exactly as sent, stored as a raw long.
			CommonData.serverTime = segment.readLong();
		}
			break;
		case 55:
			// Subtype 55 carries one string that is read and discarded.
			segment.readString();
		}
	}

	private static void handleBattleMsg(UWAPSegment segment) {
		switch (segment.subType) {
		case 2:
			// Open UI is closed before the battle is built from the rest of the segment.
			CommonComponent.closeAllUI();
			Battle.initBattle(segment);
			break;
		case 7: {
				// The battle id is sent straight back as a request with main type 49 and subtype
				// 8; nothing else is read.
				int battleId = segment.readInt();
				Utilities.sendRequest((byte) 49, (byte) 8, battleId);
			
		}
			break;
		case 23:
			Battle.gotPrizeBattleLater(segment);
			break;

		case 22: {

				int openid = segment.readInt();
				byte showIntro = segment.readByte();
				// The same open id updates the stage progress, the player's open progress and the
				// open animation. stageIntroId keeps the id only when showIntro is 1 and is reset
				// to 0 for any other value.
				CommonData.player.stageInfo.setNewProgress(openid);
				CommonData.player.openProgress = openid;
				GameFunction.getStageCurr().showOpenAnimate(openid);
				if (showIntro == 1) {
					CommonData.player.stageIntroId = openid;
				} else {
					CommonData.player.stageIntroId = 0;
				}
			
		}
			break;
		case 33:
			StageFunction.getStageCurr().processOpenInstanceUIResponse(segment);
			CommonComponent.getUIPanel().clearMessageDialogue();
			break;
		case 39:
			StageFunction.getStageCurr().processOpenEliteInstUIResponse(segment);
			CommonComponent.getUIPanel().clearMessageDialogue();
			break;
		case 37: {

				int exp = segment.readInt();
				int money = segment.readInt();
				int exp2 = segment.readInt();
				int credit = segment.readInt();
				// The array order differs from the read order: exp2 is read third but placed last,
				// after credit. For reads exp 100, money 50, exp2 20, credit 5 the array is {100,
				// 50, 5, 20}.
				StageFunction.getStage().setStageClearBonus(
						new int[] { exp, money, credit, exp2 });
			
		}
			break;
		case 41: {

				short[] states = segment.readShorts();
				int openid = segment.readInt();
				CommonData.player.eliteStageInfo
						.syncProgress(states, openid);
				GameFunction.getEliteStage().refresh();

		}
			break;
		case 43: {

				byte code = segment.readByte();
				String msg = segment.readString();

				// A non-empty message wins: it is shown and the method returns without refreshing.
				// With an empty message, code -1 does nothing and any other code refreshes the
				// elite stage UI at index 0.
				if (!msg.equals("")) {
					CommonComponent.getUIPanel().clearMessageDialogue();
					MessageDialogue.openInfo("", msg, null);
					return;
				}
				if (code != -1) {
					CommonComponent.getUIPanel().clearMessageDialogue();
					GameFunction.getEliteStage().refreshEliteStageUI(0);
				}
			
		}
			break;
		case 44: {

				int[] funcIds = segment.readInts();
				GameFunction.getStage().setNewFunction(funcIds);
				// The grid menu is refreshed at most once, after every id has been opened, and
				// only if at least one id matched a menu item.
				boolean needRefresh = false;
				for (int funcId : funcIds) {
					GameFunction.openFunction(funcId);

					GridMenuItem item = CommonComponent.getUIPanel().gridMenu
							.findMenuItemByFuncId(funcId);
					if (item != null) {
						item.setVisible(true);
						item.setFirstActived(true);
						needRefresh = true;
					}
				}
				if (needRefresh) {
					CommonComponent.getUIPanel().gridMenu.refresh();
				}
			
		}
			break;
		case 45: {
				int[] ids = segment.readInts();
				int[] portraitIds = segment.readInts();
				String[] names = segment.readStrings();
				// New companion data goes to the home function when home is current and to the
				// stage function in every other case, including battle and loading.
				if (GameFunction.getCurrentFunction() == GameFunction.getHome()) {
					GameFunction.getHome().setNewCompanion(ids);
					GameFunction.getHome().setNewCompPortId(portraitIds);
					GameFunction.getHome().setNewCompName(names);
				} else {
					GameFunction.getStage().setNewCompanion(ids);
					GameFunction.getStage().setNewCompPortId(portraitIds);
					GameFunction.getStage().setNewCompName(names);
				}
			
		}
			break;
		case 24: {

				byte flag = segment.readByte();
				// Flag 0 always starts the battle talk now. Flag 1 starts it now only when neither
				// the current function nor the loading target is the battle; otherwise the whole
				// segment is parked in Battle.talk4WinSegment for the battle code to use later.
				// Any other flag value is ignored.
				if (flag == 0) {
					Battle.initBattleTalk(segment);
					String strLog=Utilities.getLocalizeString(R.string.CommonProcessor_log0);
					Log.d("log", strLog);
				} else if (flag == 1) {
					if (GameFunction.getCurrentFunction() != GameFunction
							.getBattle()
							&& GameFunction.getLoading().getToFunction() != GameFunction
									.getBattle()) {
						Battle.initBattleTalk(segment);
					} else {
						Log.d("log", Battle.getBattleMovie().size() + " MovieAll size="
								+ Battle.battleMovieAll.size());
						Battle.talk4WinSegment = segment;

						String strLog=Utilities.getLocalizeString(R.string.CommonProcessor_log1);
						Log.d("log", strLog + Battle.getBattleMovie().size() + " MovieAll size="
								+ Battle.battleMovieAll.size());
					}
				}
			
		}
			break;

		case 25: {
				// Same guide layout as subtype 39 of the user messages, read through loadGuide.
				GuideUI.addGuide(loadGuide(segment));
		}
			break;
		case 53: {
				CommonComponent.getUIPanel().clearMessageDialogue();
				ChatPanel.showMsg(segment.readInt());
			
		}
			break;
		}
	}

	/**
	 * Builds a guide from its fire type, its progress id, then a short count of nested byte
	 * blocks, each parsed as one GuideContent and added in order. A count of 0 gives a guide with
	 * no contents.
	 */
	private static Guide loadGuide(UWAPSegment segment) {
		Guide guide = new Guide();
		guide.setFireType(segment.readInt());
		guide.setProgressId(segment.readInt());
		int size = segment.readShort();
		for (int i = 0; i < size; i++) {
			GuideContent gc = new GuideContent();
			gc.load(new DataInputStream(new ByteArrayInputStream(segment
					.readBytes())));
			guide.addContent(gc);
		}
		return guide;
	}

	public static void handleSegment(UWAPSegment segment) {
		// 重置读写指针
		segment.reset();
		if (segment.isErrorPacket()) {
			// The error body begins with the main type and subtype of the request that failed,
			// then the message text; the two types are only printed.
			int mt = segment.readByte();
			int st = segment.readByte();
			System.out.println("Error Type[]: " + mt + "." + st + " , "
					+ segment.serial);

			String msg = segment.readString();
			Log.d("下发信息", msg);
			// An error while the bug feedback screen is on top is treated as a failed submission:
			// sucess is set to -1 and what -1 is posted to that screen's handler. The relogin and
			// dialog paths below are skipped in that case.
			if (isTopActivity("BugFeedBackActivity", BugFeedBackActivity.instance)) {
				BugFeedBackActivity.instance.sucess = -1;
				Message alertmsg = BugFeedBackActivity.instance.handler
						.obtainMessage();
				alertmsg.what = -1;
				BugFeedBackActivity.instance.handler.sendMessage(alertmsg);
				Log.d("sucess",
						String.valueOf(BugFeedBackActivity.instance.sucess));
			} else {
				if (GameFunction.getCurrentFunction().getFunctionId() == GameFunction.FUNCTION_ID_RELOGIN) {
					// 重新登录出错
					GameFunction.getRelogin().processError(msg);
				} else {
					// 服务器中断响应
					CommonComponent.getUIPanel().clearMessageDialogue();

					// An empty error text rolls the loading function back at once. A non-empty one
					// replaces open dialogs with an OK dialog, and when loading is current the
					// rollback waits until that button is pressed.
					if (msg.equals("")) {
						GameFunction.getLoading().rollback();
					} else {
						// 创建一个消息对话框
						MessageDialogue md = new MessageDialogue("msg_error",
								msg, true, MessageDialogue.MSG_BUTTON_OK, null);
						md.adjustPosition();
						CommonComponent.getUIPanel().pushMessageDialog(md);
						// 把UI恢复到上一个状态处理
						if (GameFunction.getCurrentFunction() == GameFunction
								.getLoading()) {
							md.setButtonHandler(new MsgButtonHandler() {

								public void buttonPressed(int button) {
									GameFunction.getLoading().rollback();
								}
							});
						}
					}
				}
			}

		} else {
			// processed holds the result of the last handler asked, because the loop stops at the
			// first true. When it stays false the built-in switch runs, and a main type with no
			// case is dropped without reading.
			boolean processed = false;
			synchronized (messageHandler) {
				for (IMessageHandler handler : messageHandler) {
					processed = handler.handleSegment(segment);
					if (processed) {
						break;
					}
				}
			}

			if (!processed) {

				switch (segment.mainType) {
				case -1:
					// SubType -2 means the connection dropped. While loading, the loading screen
					// is pointed at relogin instead of switching away immediately; anywhere else
					// the game switches straight to relogin.
					if (segment.subType == -2) {
						if (GameFunction.getCurrentFunction().getFunctionId() == GameFunction.FUNCTION_ID_LOADING) {
							GameFunction.getLoading().setToFunction(
									GameFunction.getRelogin());
						} else {
							// 断线,转去重连界面
							GameFunction
									.switchToFunction(GameFunction.FUNCTION_ID_RELOGIN);
						}

					}
					break;
				case 48:
					handleUserMessages(segment);
					break;
				case 52:
					handleTaskMessage(segment);
					break;
				case 51:
					handleHuntfateMessage(segment);
					break;
				case 49:
					handleBattleMsg(segment);
					break;
				case 53:
					handleEquipmentMessage(segment);
					break;
				case 16:
					handleAccountMsg(segment);
					break;
				case 50:
					handleFincaMessage(segment);
					break;
				case 55:
					handleChannelMsg(segment);
					break;
				case 56:
					handleGameItemMsg(segment);
					break;
				case 17:
					handleIPD(segment);
					break;
				case 58:
					handleTradeMessage(segment);
					break;
				case 122:
					handleGuildMessage(segment);
					break;
				case 62:
					handleChargedart(segment);
					break;
				case 81:
					GameFunction.getAdventure().handleMessage(segment);
					break;
				case 123:
					handleRefiningMsg(segment);
					break;
				case 124:
					handleActivityMainMessage(segment);
					break;
				case 80:
					handleGuildBattleMessage(segment);
					break;
				case 127:
					handleBugMsg(segment);
					break;
				}
			}
		}

	}

	public static void handleGuildBattleMessage(UWAPSegment segment) {
		// Only subtype 2, the full guild war state, is handled. Every stored round and the info
		// map are cleared first, so the data that follows replaces what was shown instead of
		// adding to it.
		switch (segment.subType) {
		case 2:
			GameFunction.getGuildWar().clearWinPlayerIndex();
			GameFunction.getGuildWar().clearGuildWarEightInfo();
			GameFunction.getGuildWar().clearGuildWarFourInfo();
			GameFunction.getGuildWar().clearGuildWarTwoInfo();
			GameFunction.getGuildWar().clearGuildWarChampionInfo();
			GameFunction.getGuildWar().clearGuildWarInfoMap();

			int i = 0;
			GameFunction.getGuildWar().getImgSeq();
			for (i = 0; i < 8; i++) {
				GameFunction.getGuildWar().isCreateSeq[i] = true;
			}
			// A long that is read and discarded so the fields after it line up.
			segment.readLong();
			int timeInterval = segment.readInt();
			GameFunction.getGuildWar().setStateTipIndex(timeInterval);
			// Five counted lists follow in fixed order: guild infos keyed by their position index,
			// then the eight, four, two and champion results. Each entry is its own byte block
			// parsed by the matching GuildWarData loader.
			short guildInfoSize = segment.readShort();
			for (int k = 0; k < guildInfoSize; k++) {
				byte[] data = segment.readBytes();
				GuildWarData info = new GuildWarData();
				info.loadGuildInfo(new DataInputStream(
						new ByteArrayInputStream(data)));
				GameFunction.getGuildWar().putGuildWarInfo(
						info.getGuildPosIndex(), info);

			}
			short eightResultSize = segment.readShort();
			for (int j = 0; j < eightResultSize; j++) {
				byte[] data = segment.readBytes();
				GuildWarData info = new GuildWarData();
				info.loadGuildEightInfo(new DataInputStream(
						new ByteArrayInputStream(data)));
				GameFunction.getGuildWar().addGuildEightInfo(info);

			}
			short fourResultSize = segment.readShort();
			for (int k = 0; k < fourResultSize; k++) {
				byte[] data = segment.readBytes();
				GuildWarData info = new GuildWarData();
				info.loadGuildFourInfo(new DataInputStream(
						new ByteArrayInputStream(data)));
				GameFunction.getGuildWar().addGuildFourInfo(info);

			}
			short twoResultSize = segment.readShort();
			for (int k = 0; k < twoResultSize; k++) {
				byte[] data = segment.readBytes();
				GuildWarData info = new GuildWarData();
				info.loadGuildTwoInfo(new DataInputStream(
						new ByteArrayInputStream(data)));
				GameFunction.getGuildWar().addGuildTwoInfo(info);

			}
			short championSize = segment.readShort();
			for (int k = 0; k < championSize; k++) {
				byte[] data = segment.readBytes();
				GuildWarData info = new GuildWarData();
				info.loadGuildChampionInfo(new DataInputStream(
						new ByteArrayInputStream(data)));
				GameFunction.getGuildWar().addGuildChampionInfo(info);

			}
			// An empty block means no current champion and leaves the champion fields as they
			// were. Every setter runs only after all reads succeed, so a truncated block throws
			// before any of them and sets nothing.
			byte[] dataChampion = segment.readBytes();
			if (dataChampion.length > 0) {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						dataChampion);
				DataInputStream dis = new DataInputStream(bis);
				try {
					int currentID = dis.readInt();
					String currentGuildName = dis.readUTF();
					// An int inside the champion block that is skipped between the guild name and
					// the master name.
					dis.readInt();
					String currentMasterName = dis.readUTF();
					byte currentGuildMasterSex = dis.readByte();
					int currentGuildMasterJob = dis.readInt();
					GameFunction.getGuildWar().setChampionGuildName(
							currentGuildName);
					GameFunction.getGuildWar().setChampionJob(
							currentGuildMasterJob);
					GameFunction.getGuildWar().setChampionMasterName(
							currentMasterName);
					GameFunction.getGuildWar().setChampionSex(
							currentGuildMasterSex);
					GameFunction.getGuildWar().setGuildChampionID(currentID);
				} catch (IOException e) {
				}
			}
			// Dialogs are cleared and the guild war marked prepared only after every list has been
			// stored.
			CommonComponent.getUIPanel().clearMessageDialogue();
			GameFunction.getGuildWar().setPrepared(true);

			break;
		}
	}

	public static void handleActivityMainMessage(UWAPSegment segment) {
		// Only subtype 1, the full activity list, is handled.
		switch (segment.subType) {

		case 1:

			// Records whether any activity frame was open so that, after the new data is loaded,
			// an activity UI is opened again. Every branch stores FrmActivity.class, so the
			// reopened screen is always the main activity frame, even when the one closed was the
			// pay or login frame.
			Class<?> closedUI = null;
			// frmActivity的实例关闭
			if (FrmActivity.instance != null) {
				FrmActivity.instance.close();
				closedUI = FrmActivity.class;
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			if (FrmActivityLevel.instance != null) {
				FrmActivityLevel.instance.close();
				closedUI = FrmActivity.class;
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			if (FrmActivityLogin.instance != null) {
				FrmActivityLogin.instance.close();
				closedUI = FrmActivity.class;
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			if (FrmActivityPay.instance != null) {
				FrmActivityPay.instance.close();
				closedUI = FrmActivity.class;
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			if (FrmActivityAddUpPay.instance != null) {
				FrmActivityAddUpPay.instance.close();
				closedUI = FrmActivity.class;
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			if (FrmActivityExchange.instance != null) {
				FrmActivityExchange.instance.close();
				closedUI = FrmActivity.class;
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			// The ranking list counts as an activity frame only when its activitySelect is 1 to 4,
			// the same range of sole ids that feed it below.
			if (FrmRankingList.activitySelect > 0
					&& FrmRankingList.activitySelect < 5
					&& FrmRankingList.instance != null) {
				FrmRankingList.instance.close();
				closedUI = FrmActivity.class;
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			// Old activity data and the ranking list's per-activity state are cleared before the
			// new list is read, so the list always reflects only this message.
			FrmActivity.clearAllActDatas();
			FrmRankingList.clearActSoleState();

			boolean isNewServer = false;
			short c = segment.readShort();
			for (int i = 0; i < c; i++) {
				byte[] data = segment.readBytes();
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);

				// Each record is a separate byte block with its own stream. All reads come before
				// any setter, so a truncated block throws before anything is added and only that
				// record is skipped; the next block is read normally.
				try {
					ActivityMainData ad = new ActivityMainData();
					int id = dis.readInt(); // 活动id
					int type = dis.readInt();// 活动类型，1为新服活动
					String name = dis.readUTF(); // 活动主名称
					String content = dis.readUTF(); // 活动内容
					Long starttime = dis.readLong();// 活动开始时间
					Long endtime = dis.readLong();// 活动结束时间
					Long servertime = dis.readLong();// 当前服务器时间
					String proccesscontent = dis.readUTF(); // 活动进程内容
					String prizecontent = dis.readUTF();// 活动奖励内容
					int iconId = dis.readInt(); // 活动图标id
					int state = dis.readInt(); // 活动状态
					int sole = dis.readInt(); // 活动计数唯一标识
					int btnState = dis.readInt(); // 底部按钮状态
					int isFunctionOpen = dis.readInt(); // 功能是否开放
					ad.setId(id);
					ad.setActivityType(type);
					ad.setActivityName(name);
					ad.setActivityContent(content);
					ad.setStartTime(starttime);
					ad.setEndTime(endtime);
					ad.setServerTime(servertime);
					ad.setProccessContent(proccesscontent);
					ad.setPrizeContent(prizecontent);
					ad.setActivityImg(ImageManager
							.getImage("activity_" + iconId));
					ad.setActivityState(state);
					ad.setActivitySoleIdentify(sole);
					ad.setActivityBtn(btnState);
					ad.setIsFunctionOpen(isFunctionOpen);

					// Sole ids 1 to 4 also feed the ranking list's text, button state and list id
					// for that slot, and sole id 21 marks the exchange activity's id.
					if (sole > 0 && sole < 5) {
						FrmRankingList.putContext(sole, content);
						FrmRankingList.putBtnState(sole, btnState);
						FrmRankingList.putRankListId(sole, id);
					}
					if (sole == 21) {
						FrmActivityExchange.activityExchangeID = id;
					}
					FrmActivity.addMainActivity(ad);

					// newServerActivity is set from the first record of type 1, and the flag stops
					// later type 1 records from writing it again. If no record has type 1, the
					// field keeps its previous value.
					if (type == 1 && !isNewServer) {
						isNewServer = true;
						CommonData.newServerActivity = type;
					}

				} catch (IOException e) {
				}
			}
			// The start time comes from the device clock, taken after the whole list is parsed.
			CommonData.startGameTime = System.currentTimeMillis();
			System.out.println("ss 获取启动时间！");
			if (closedUI != null) {
				// Reopening uses the frame's public no-argument constructor; any failure is
				// printed and no activity frame is opened.
				try {
					closedUI.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

	}

	public static void handleGuildMessage(UWAPSegment segment) {
		switch (segment.subType) {
		case 22:
			// Membership update: the player's guild id, name and job are replaced before the zero
			// check, so the cleared values are already in place when the guild screens close.
			int guildId = segment.readInt();
			String guildName = segment.readString();
			String guildJob = segment.readString();
			CommonData.player.guildId = guildId;
			CommonData.player.guild = guildName;
			CommonData.player.guildJob = guildJob;
			// Guild id 0 means the player left or was removed from the guild. The guild screens
			// close and the game returns home.
			if (guildId == 0) {
				//退出工会或被踢出工会的情况下，关闭相关界面信息
				if (FrmGuildContribution.instance != null)
					FrmGuildContribution.instance.close();
				if (FrmGuildInfo.instance != null)
					FrmGuildInfo.instance.close();
				if (FrmGuildList.instance != null)
					FrmGuildList.instance.close();
				if (FrmRecruitRefining.instance != null)
					FrmRecruitRefining.instance.closeUI();

				GameFunction.switchToFunction(GameFunction.FUNCTION_ID_HOME);
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
			}
			break;
		case 44:
			int id = segment.readInt();
			int level = segment.readInt();
			int[] refiningCost = segment.readInts();
			int refiningFreeCount = segment.readInt();
			// The donation total is stored on the player directly; the other fields are passed to
			// the guild function.
			CommonData.player.guildDonate = segment.readLong();
			String championGuildName = segment.readString();
			byte isShowGuildPrize = segment.readByte();
			// updateData takes level before id, the reverse of the order they are read.
			GameFunction
					.getGuild()
					.updateData(level, id, refiningCost, refiningFreeCount,
							championGuildName, isShowGuildPrize);
			break;
		}

	}

	/**
	 * 处理IP下推消息
	 * 
	 * @param segment
	 *            消息数据
	 */
	public static void processIpdSegment(UWAPSegment segment) {
		// Four parallel server lists are read in order, then setSeverIndex runs on the freshly
		// stored arrays.
		CommonData.serverName = segment.readStrings();
		CommonData.serverLoad = segment.readInts();
		CommonData.serverNum = segment.readInts();
		CommonData.maintain = segment.readBooleans();
		CommonData.setSeverIndex();
		// A non-empty address string is saved to local storage under DB_CSB_ADDRESS. Any failure
		// while reading or saving it is ignored, so the server list above still takes effect.
		try {
			String csb = segment.readString();
			if (!csb.equals(""))
				GTVM.saveRMSFile("DB_CSB_ADDRESS", csb.getBytes());
		} catch (Exception e) {

		}
		// The first push after start plays the button animation and sets bLoginedRepeat; every
		// later push only refreshes the server info on the logo screen.
		if (!CommonData.bLoginedRepeat) {
			CommonData.bLoginedRepeat = true;
			GameFunction.getLogo().initShowButtonsAni();
		} else {
			GameFunction.getLogo().refreshServerInfo();
		}
	}

	public static void handleIPD(UWAPSegment segment) {
		switch (segment.subType) {
		case 4:
			CommonComponent.getUIPanel().clearMessageDialogue();
			processIpdSegment(segment);
			break;
		}

	}

	public static void handleChargedart(UWAPSegment segment) {
		switch (segment.subType) {
		case 2:
			CommonComponent.getUIPanel().clearMessageDialogue();
			// isSave false clears the stored entries before the new ones are added; true appends
			// to them. A zero length shows a no-player notice but still reads the two counters
			// below and marks the function prepared.
			boolean isSave = segment.readBoolean();
			short length = segment.readShort();
			if (length == 0) {
				MessageDialogue md = new MessageDialogue(
						Utilities
								.getLocalizeString(R.string.General_sys),
						Utilities
								.getLocalizeString(R.string.CommonProcessor_everydayNoplayer),
						true, MessageDialogue.MSG_BUTTON_OK, null);
				md.adjustPosition();
				CommonComponent.getUIPanel().pushMessageDialog(md);
			}
			if (!isSave) {
				GameFunction.getFindGold().cleanDataStream();
			}
			for (int i = 0; i < length; i++) {
				byte[] data = segment.readBytes();
				TotalPlayerInfo info = new TotalPlayerInfo();
				info.load(new DataInputStream(new ByteArrayInputStream(data)));
				GameFunction.getFindGold().addSendInfo(info);

			}
			int carrycout = segment.readInt();
			int lootedcout = segment.readInt();
			GameFunction.getFindGold().setChargetimes(carrycout);
			GameFunction.getFindGold().setLootedtimes(lootedcout);
			GameFunction.getFindGold().setPrepared(true);
			break;
		case 4:
			// The quality reply is forwarded only when the escort selection screen exists; the
			// fields are read either way.
			byte quality = segment.readByte();

			int[] value = segment.readInts();
			int chargedarttime = segment.readInt();
			if (EverydayActivitySelectEscort.instance != null) {
				EverydayActivitySelectEscort.instance.GetChargeDartQualityResponse(quality, value,chargedarttime);
			}
			break;
		case 6:

			byte result = segment.readByte();

			byte refreshQuality = segment.readByte();
			// The message string is present only when result is not -1; for -1 the literal "-1" is
			// passed in its place.
			if (result != -1) {
				String msg = segment.readString();
				if (EverydayActivitySelectEscort.instance != null) {
					EverydayActivitySelectEscort.instance
							.RefreshQualityResponse(result, refreshQuality, msg);
				}
			} else {
				if (EverydayActivitySelectEscort.instance != null) {
					EverydayActivitySelectEscort.instance
							.RefreshQualityResponse(result, refreshQuality,
									"-1");
				}
			}
			break;
		case 8:
			// A leading int that is read and discarded before the message.
			segment.readInt();
			String msg = segment.readString();
			if (EverydayActivitySelectEscort.instance != null) {
				EverydayActivitySelectEscort.instance.StartSendResponse(msg);
			}

			break;
		case 10:
			// A leading byte that is read and discarded before the loot results.
			segment.readByte();

			int money = segment.readInt();
			int credit = segment.readInt();
			int lootedcount = segment.readInt();
			String msgLoot = segment.readString();
			GameFunction.getFindGold().setLootedtimes(lootedcount);
			GameFunction.getFindGold().setWinMoney(money);
			GameFunction.getFindGold().setWinCredit(credit);
			GameFunction.getFindGold().setWinMsg(msgLoot);
			break;
		case 11:
			String[] msgRes = segment.readStrings();
			GameFunction.getFindGold().setChatMsg(msgRes);
			break;

		}
	}

	public static void handleGameItemMsg(UWAPSegment segment) {
		switch (segment.subType) {
		// Subtype 7 is one downloaded definition stored under pid: reqType 0 is a game item, 1 a
		// fate and 2 a fortune sign. An empty block or any other reqType stores nothing.
		case 7:
			int reqType = segment.readInt();
			int pid = segment.readInt();
			// An int between the id and the data block that is read and discarded.
			segment.readInt();
			byte[] data = segment.readBytes();
			if (data.length > 0) {
				if (reqType == 0) {
					GameItem gi = new GameItem();
					gi.load(new DataInputStream(new ByteArrayInputStream(data)));
					GameItemDownload.updateItem(pid, gi);
				} else if (reqType == 1) {
					Fate fate = new Fate();
					fate.load(data);
					GameItemDownload.updateFate(pid, fate);
				} else if (reqType == 2) {
					FortuneSign sign = new FortuneSign();
					sign.load(data);
					GameItemDownload.updateSign(pid, sign);
				}
			}
			break;

		default:
			// Every other subtype is forwarded to FrmLuckyBoxKnapsackUI.fkUi, which must already
			// exist when such a message arrives.
			FrmLuckyBoxKnapsackUI.fkUi.newHandleSegment(segment);

		}
	}

	private static void handleBugMsg(UWAPSegment segment) {
		switch (segment.subType) {

		case 2:
			// Value 0 marks success on the feedback screen, posts what 1 to its handler and shows
			// a localized info message; any other value changes nothing. The feedback screen
			// instance must exist when value 0 arrives.
			byte responseMsg = segment.readByte();
			if (responseMsg == 0) {
				BugFeedBackActivity.instance.sucess = 1;
				Message alertmsg = BugFeedBackActivity.instance.handler
						.obtainMessage();
				alertmsg.what = 1;
				Log.d("bug提交",String.valueOf(alertmsg.what)); 
				BugFeedBackActivity.instance.handler.sendMessage(alertmsg);
				MessageDialogue.openInfo(
						"",
						Utilities
								.getLocalizeString(R.string.CommonProcessor_bugMsg),
						null);
			}
			break;
		}

	}

	/**
	 * 处理充值相关消息
	 * 
	 * @param segment
	 *            消息数据
	 */

	public static void handleTradeMessage(UWAPSegment segment) {
		switch (segment.subType) {
		case 7:
			// 设置当前充值状态
			CommonData.chargeState = segment.readByte();
			CommonData.chargeMsg = segment.readString();
			break;
		case 8:
			// Completed charge: the amounts and order details are passed to analytics only; no
			// game state changes.
			int currency = segment.readInt();
			int virtual = segment.readInt();
			String orderId = segment.readString();
			String channel = segment.readString();
			TalkingDataHelper.getHelper().action_charge(orderId, channel,
					currency, virtual);

			break;
		case 127:
			// 创建一个消息对话框
			CommonComponent.getUIPanel().clearMessageDialogue();
			String strPay=Utilities
					.getLocalizeString(R.string.CommonProcessor_msg);
			MessageDialogue notifyCharge = MessageDialogue.openConfirm(
					"notEnoughCurrency",
					strPay,
					null);
			notifyCharge.setButtonHandler(new MsgButtonHandler() {

				public void buttonPressed(int button) {
					if (button == MessageDialogue.MSG_BUTTON_OK) {
						new FrmVIPUI();
					}

				}
			});
			break;

		}
	}

	public static void handleEquipmentMessage(UWAPSegment segment) {
		switch (segment.subType) {
		case 8: {

			int equipId = segment.readInt();
			int prob = segment.readInt();
			int cd = segment.readInt();
			int cost = segment.readInt();
			int upLevel = segment.readInt();
			segment.readString();
			// Attribute block layout: a byte count, then per attribute a byte id and an int
			// amount. If the stream ends early the arrays keep zeros for the missing entries; if
			// even the count is missing they stay null.
			byte[] pros = segment.readBytes();
			ByteArrayInputStream bis = new ByteArrayInputStream(pros);
			DataInputStream dis = new DataInputStream(bis);
			byte[] attrId = null;
			int[] attrAdd = null;
			try {
				byte size = dis.readByte();
				attrId = new byte[size];
				attrAdd = new int[size];
				for (int i = 0; i < size; i++) {
					attrId[i] = dis.readByte();
					attrAdd[i] = dis.readInt();
				}
			} catch (IOException e) {
			}
			// The preview is applied only when the upgrade frame and its panel are open; otherwise
			// it is discarded.
			UIContainer con = CommonComponent.getUIPanel().findUIContainer(
					"frmUpgradeEquip");// 更新装备
			if (con != null) {
				Widget widget = con.findWidget("upgradePanel");
				if (widget != null
						&& widget instanceof EquipUpgradePanel) {
					EquipUpgradePanel p = (EquipUpgradePanel) widget;
					p.updateInfo(equipId, attrId, attrAdd, prob, cost, cd, true);
					p.setCiShu(upLevel);
					p.setBolShowCiShu(true);
				}
			}
		}
			break;
		case 22: {
			int equipId = segment.readInt();
			int upgradeCd = segment.readInt();
			byte result = segment.readByte();

			EquipUpgradePanel p = null;
			// The panel is looked up before reading the result because both the success and the
			// failure path need it.
			UIContainer con = CommonComponent.getUIPanel().findUIContainer(
					"frmUpgradeEquip");// 更新装备
			if (con != null) {
				Widget widget = con.findWidget("upgradePanel");
				if (widget != null
						&& widget instanceof EquipUpgradePanel) {
					p = (EquipUpgradePanel) widget;
				}
			}

			if (result == 1) { // 成功,更新装备属性
				short upLevel = segment.readShort();
				// The required level arrives as an int and is narrowed to short.
				short reqLevel = (short) segment.readInt();
				String prefix = segment.readString();
				byte[] proChange = segment.readBytes();
				ByteArrayInputStream bis = new ByteArrayInputStream(proChange);
				DataInputStream dis = new DataInputStream(bis);
				byte[] attrId = null;
				int[] attrAdd = null;
				try {
					byte size = dis.readByte();
					attrId = new byte[size];
					attrAdd = new int[size];
					for (int i = 0; i < size; i++) {
						attrId[i] = dis.readByte();
						attrAdd[i] = dis.readInt();
					}
				} catch (IOException e) {
				}

				if (p != null) {
					p.upgradeSuccess(equipId, attrId, attrAdd, upLevel,
							reqLevel, prefix, upgradeCd);
				} else {
					// With the panel closed, the item stored in the global
					// "EquipUpgradePanel_GameItem" is updated directly, so that global must hold a
					// GameItem at this point.
					GameItem giGameItem = (GameItem) GlobalVar
							.getGlobalObject("EquipUpgradePanel_GameItem");
					giGameItem.attrAdd = attrId;
					giGameItem.attrAddValue = attrAdd;
					giGameItem.level = upLevel;
					giGameItem.reqLevel = reqLevel;
					giGameItem.powerUpPrefix = prefix;

				}

			} else {
				// On failure only the message is read, and it reaches the user only through the
				// open panel.
				String msg = segment.readString();
				if (p != null) {
					p.upgradeFailed(equipId, msg, upgradeCd);
				}
			}

		}
			break;

		case 23: {
			int ownerId = segment.readInt();
			byte slotId = segment.readByte();
			byte[] itemData = segment.readBytes();
			GameItem gi = new GameItem();
			gi.load(new DataInputStream(new ByteArrayInputStream(itemData)));
			// Owner 0 is the player and any other id a pet; an id with no matching pet is ignored
			// after the item has been parsed.
			if (ownerId == 0) {
				CommonData.player.equipEquipment(gi, slotId);
			} else {
				Pet pet = CommonData.player.getPet(ownerId);
				if (pet != null) {
					pet.equipEquipment(gi, slotId);
				}
			}

		}
			break;
		}

	}

	/**
	 * 狩魂的消息处理
	 * 
	 * @param segment
	 *            消息数据
	 */
	public static void handleHuntfateMessage(UWAPSegment segment) {
		switch (segment.subType) {
		// These subtypes hand the whole segment to the hunt function, which reads its own fields.
		case 2:
			GameFunction.getHunt().processIninResponse(segment);
			break;
		case 4:
			GameFunction.getHunt().processHuntOnceResponse(segment);
			break;
		case 12:
			GameFunction.getHunt().processGetOneResponse(segment);
			break;
		case 8:
			GameFunction.getHunt().processGetAllResponse(segment);
			break;
		case 20:
			GameFunction.getHunt().processSellOneResponse(segment);
			break;
		case 6:
			GameFunction.getHunt().processSellAllResponse(segment);
			break;
		case 10:
			GameFunction.getHunt().processHuntAllResponse(segment);
			break;
		case 14:
			// Sound and bag refresh happen only while the bag screen exists; otherwise the message
			// has no effect.
			if (HuntFateBag.instance != null) {
				MediaManager.getInstance().playSound(12, 0);
				HuntFateBag.instance.refresh();
			}
			break;
		case 18:
			CommonComponent.getUIPanel().clearMessageDialogue();
			if (HuntFateBag.instance != null) {
				MediaManager.getInstance().playSound(12, 0);
				HuntFateBag.instance.refresh();
				HuntFateBag.instance.refreshEquips();
				Fate fate = new Fate();
				// The fate block is read only when the bag is open, and parsed and passed on only
				// when it is non-empty.
				byte[] data = segment.readBytes();
				if (data.length > 0) {
					fate.load(data);
					HuntFateBag.instance.devourOneResponse(fate);
				}

			}
			break;
		case 22:
			if (HuntFateBag.instance != null) {
				CommonComponent.getUIPanel().clearMessageDialogue();
				// Codes -1 and -2 show the duplicate and equipment-full notices; every code,
				// success included, is then passed to equipResponse before the bag and equipment
				// views are refreshed.
				byte code = segment.readByte();
				if (code == -1) {
					MessageDialogue.openInfo("", Utilities
							.getLocalizeString(R.string.HuntFateBag_Duplicate),
							null);
				} else if (code == -2) {
					MessageDialogue.openInfo("", Utilities
							.getLocalizeString(R.string.HuntFateBag_EquipFull),
							null);
				}

				HuntFateBag.instance.equipResponse(code);
				HuntFateBag.instance.refresh();
				HuntFateBag.instance.refreshEquips();
			}
			break;
		case 24:
			// The code is read whether or not the bag is open; -1 shows the bag-full notice before
			// the unload response.
			byte code = segment.readByte();
			if (HuntFateBag.instance != null) {
				CommonComponent.getUIPanel().clearMessageDialogue();
				if (code == -1) {
					MessageDialogue.openInfo("", Utilities
							.getLocalizeString(R.string.HuntFateBag_Full), null);
				}
				HuntFateBag.instance.unloadResponse(code);
				HuntFateBag.instance.refresh();
				HuntFateBag.instance.refreshEquips();
			}
			break;
		case 17: {
			byte[] data = segment.readBytes();
			// The raw bag block is handed to the player, which parses it itself.
			CommonData.player.syncFateBag(data);
		}
			break;
		}

	}

	/**
	 * 请求角色登录游戏
	 * 
	 * @param loginResult
	 */
	private static void requestPlayerLoginGame(String playerName,
			String message, int loginResult) {
		// The name is stored globally for every result, before the result is checked.
		GlobalVar.setGlobalValue("PlayerName", playerName);
		// Result 1 opens the actor UI, 0 logs the player in and switches home, and -1 shows the
		// message.
		if (loginResult == 1) {
			// Result 1 also records the name as the default player name before the actor UI is
			// pushed.
			GlobalVar.setGlobalValue("DEFAULT_PLAYER_NAME", playerName);
			UIContainer con = CommonComponent.getUIPanel().createFromFile(
					"frmActorUI", "ui_actorui");
			CommonComponent.getUIPanel().pushUI(con);
		}

		if (loginResult == 0) {
			GameFunction.getLogo().requestPlayerLogin(playerName);
			GameFunction.switchToFunction(GameFunction.FUNCTION_ID_HOME);
			CommonComponent.closeAllUI();
		} else if (loginResult == -1) {
			MessageDialogue msg = new MessageDialogue("", message, true,
					MessageDialogue.MSG_BUTTON_OK, null);
			msg.adjustPosition();
			CommonComponent.getUIPanel().pushMessageDialog(msg);
		}
	}

	/**
	 * 处理任务基本信息
	 * 
	 * @param segment
	 *            消息数据
	 */
	public static void handleTaskMessage(UWAPSegment segment) {
		switch (segment.subType) {
		case 1: {
			// The body carries new tasks first; each is marked new, added to the player and
			// announced before any guide is read.
			short count = segment.readShort();
			for (int i = 0; i < count; i++) {
				byte[] taskData = segment.readBytes();
				Task task = new Task();
				task.load(new DataInputStream(
						new ByteArrayInputStream(taskData)));
				task.isNew = true;
				CommonData.player.addTask(task);
				NotifyCenter.notifyNewTask(task);
			}

			Guide lastTaskGuide = null;
			boolean hasTaskGuide = false;

			// Then guides: fire type 2 is queued in GuideUI at once, fire type 3 is attached to
			// the task whose id equals the guide's progress id, and other fire types are dropped.
			// A load error is ignored and the guide is still classified.
			count = segment.readShort();
			for (int i = 0; i < count; i++) {
				byte[] guideData = segment.readBytes();
				Guide guide = new Guide();
				try {
					guide.load(new DataInputStream(new ByteArrayInputStream(
							guideData)));
				} catch (IOException e) {
				}

				if (guide.getFireType() == 2) // 如果是启动任务指引
				{
					hasTaskGuide = true;
					GuideUI.addGuide(guide);
					lastTaskGuide = guide;
				}

				else if (guide.getFireType() == 3) // 如果是完成任务指引
				{
					// Tasks added earlier in this same message can already be found here; a guide
					// with no matching task is dropped.
					Task task = CommonData.player.findTask(guide
							.getProgressId());
					if (task != null) {
						task.linkedGuide.add(guide);
					}
				}
			}

			// Only the last fire type 2 guide gets setOpenTaskOnEnd. For guides of types 2, 3, 2
			// the third one is flagged and the first is not.
			if (lastTaskGuide != null) {
				lastTaskGuide.setOpenTaskOnEnd(true);
			}

			if (hasTaskGuide) {
				// 关闭任务UI
				if (CommonComponent.getUIPanel().getTopUI().getId().equals("frmTaskUI")) {
					CommonComponent.getUIPanel().closeFrmUIs();
					CommonComponent.getUIPanel().clearMessageDialogue();
				}

				// Home, stage and battle stay as they are. Any other function is closed and the
				// game switches home so the guide can run.
				if (GameFunction.getCurrentFunction() != GameFunction.getHome()
						&& GameFunction.getCurrentFunction() != GameFunction
								.getStage()
						&& GameFunction.getCurrentFunction() != GameFunction
								.getBattle()) {
					CommonComponent.getUIPanel().closeFrmUIs();
					CommonComponent.getUIPanel().clearMessageDialogue();
					GameFunction.switchToFunction(GameFunction.FUNCTION_ID_HOME);
				}
			}
		}
			break;

		case 3: {
			int id = segment.readInt();

			// Removes the task with this id from the player.
			CommonData.player.removeTask(id);
		}
			break;
		case 4: {

			int taskId = segment.readInt();
			int conId = segment.readInt();
			int param = segment.readInt();
			boolean finish = segment.readBoolean();
			boolean taskFinish = segment.readBoolean();

			// An unknown task id changes nothing, and an unknown condition id skips only the
			// condition update. A finished task gets state 3, is announced, the task list is
			// reordered, and autoPop tasks raise newFinishTaskFlag.
			Task task = CommonData.player.findTask(taskId);
			if (task != null) {
				TaskCondition tc = task.findCondition(conId);
				if (tc != null) {
					tc.finished = finish;
					tc.haveCount = param;
				}
				if (taskFinish) {
					task.taskState = 3;
					NotifyCenter.notifyNewTask(task);
					CommonData.player.orderTasks();

					if (task.autoPop) {
						CommonData.newFinishTaskFlag = true;
					}
				}
			}

			break;
		}
		}

	}

	/**
	 * 处理农田消息
	 * 
	 * @param segment
	 *            消息数据
	 */
	public static void handleFincaMessage(UWAPSegment segment) {
		switch (segment.subType) {
		case 2://接收农田信息
		{
			int count = segment.readInt();
			// The first int is stored as FarmFunction.leftnum before the field block is parsed.
			FarmFunction.leftnum = count;
			byte[] data = segment.readBytes();
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					data));
			try {
				// Field block: a byte count, then per field number, seed type, state, remaining
				// seconds, speed-up cost and quality; number and cost are skipped. Entries are
				// written into the existing Field objects by index, so the count must not exceed
				// the fields FarmFunction holds.
				byte size = dis.readByte();
				Vector<FarmFunction.Field> field = FarmFunction.getFields();
				for (int i = 0; i < size; i++) {
					dis.readByte();//编号
					byte type = dis.readByte();//种子类型
					byte state = dis.readByte();//状态
					int cdtime = dis.readInt();//剩余时间
					dis.readInt();//加速花费金币
					byte pinzhi = dis.readByte();//品质
					// Seconds are stored as milliseconds: 90 becomes 90000. levelup is reset for
					// every field and set again only for state 3.
					field.elementAt(i).time = cdtime * 1000;
					field.elementAt(i).levelup = false;
					// Seed type -1 means empty. An empty field with state 0 is neither buyable nor
					// diggable, 1 is buyable, 3 is level-up and diggable, and any other state is
					// diggable; state 3 leaves canbuy as it was. A planted field records seed type
					// and quality and is not diggable.
					if (type == -1) {
						field.elementAt(i).isplanted = false;
						field.elementAt(i).plantid = -1;
						if (state == 0) {
							field.elementAt(i).canbuy = false;
							field.elementAt(i).candig = false;
						} else if (state == 1) {
							// 可购买
							field.elementAt(i).canbuy = true;
							field.elementAt(i).candig = false;
						} else if (state == 3) {
							// 升级
							field.elementAt(i).levelup = true;
							field.elementAt(i).candig = true;
						} else {
							field.elementAt(i).canbuy = false;
							field.elementAt(i).candig = true;
						}
					} else {
						if (state == 3) { // levelup
							field.elementAt(i).levelup = true;
						}
						field.elementAt(i).isplanted = true;
						field.elementAt(i).plantid = type;
						field.elementAt(i).candig = false;
						field.elementAt(i).plantlevel = pinzhi;
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// The farm is marked prepared even when the block failed to parse part-way.
			GameFunction.getFarm().setPrepared(true);
		}
			break;
		case 4: {
			byte id = segment.readByte();
			boolean isbuyok = segment.readBoolean();
			// A successful purchase turns the field from buyable to diggable.
			if (isbuyok) {
				GameFunction.getFarm().fields.get(id).canbuy = false;
				GameFunction.getFarm().fields.get(id).candig = true;
			}
			System.out.println(isbuyok);
		}
			break;
		case 6: {
			byte fieldid = segment.readByte();
			boolean islevelupok = segment.readBoolean();
			if (islevelupok) {
				GameFunction.getFarm().fields.get(fieldid).levelup = true;
			}
		}
			break;
		case 16: {
			byte fieldid = segment.readByte();
			boolean isspeedupok = segment.readBoolean();
			if (isspeedupok) {
				// The price is computed from the remaining time before that time is zeroed; the
				// order matters because zeroing first would report the price of no time.
				int time = GameFunction.getFarm().fields.get(fieldid).time;
				int cost=GameFunction.getFarm().getClearCDPrice(time);
				TalkingDataHelper.getHelper().consume_farm_money_clearcd(cost);
				GameFunction.getFarm().fields.get(fieldid).time = 0;
			}

		}
			break;
		case 14: {
			byte fieldid = segment.readByte();
			boolean isreapok = segment.readBoolean();
			byte type = segment.readByte();
			int got = segment.readInt();
			String name = segment.readString();
			CommonComponent.getUIPanel().clearMessageDialogue();
			// On a successful reap the field is emptied and diggable. Type 0 is a money reward
			// credited to the player's name; any other type is an experience reward credited to
			// the named unit.
			if (isreapok) {
				GameFunction.getFarm().fields.get(fieldid).isplanted = false;
				GameFunction.getFarm().fields.get(fieldid).candig = true;
				// 弹出收获的界面
				String msg = "";
				if (type == 0) {
					msg += CommonData.player.name;
					msg += Utilities
							.getLocalizeString(R.string.GetItem_getitem);
					msg += got;
					msg += Utilities
							.getLocalizeString(R.string.CommonProcessor_money);
				} else {
					msg += name;
					msg += Utilities
							.getLocalizeString(R.string.GetItem_getitem);
					msg += got;
					msg += Utilities
							.getLocalizeString(R.string.CommonProcessor_exp);
					// For an experience reward, a pet with that name whose curLevel differs from
					// level gets a coloured extra line with its new level.
					for (int i = 0; CommonData.player.getPetIDs() != null
							&& i < CommonData.player.getPetIDs().length; i++) {
						if (CommonData.player.getPetIDs().length >= 0) {
							Pet pet = CommonData.player.getPet(CommonData.player
									.ids[i]);
							if (pet.name.equals(name)
									&& pet.curLevel != pet.level) {
								msg += "\n";
								msg += "<cffff00>"
										+ name
										+ Utilities
												.getLocalizeString(R.string.CommonProcessor_up)
										+ String.valueOf(pet.level)
										+ Utilities.getLocalizeString(R.string.ListPanel_level)
										+ "</c>";
							}
						}
					}
				}
				MessageDialogue msgbox = new MessageDialogue("farm_reap", msg,
						true, MessageDialogue.MSG_BUTTON_OK, null);
				msgbox.adjustPosition();
				CommonComponent.getUIPanel().pushMessageDialog(msgbox);
			}
		}
			break;
		}

	}

	public static void handleUserMessages(UWAPSegment seg) {
		switch (seg.subType) {
		case 2: {

			// The server name for the default destination id is reported to analytics before the
			// branch, so relogin and normal login both report it.
			String serverName = CommonData
					.findServerName(UWAPSegment.defaultDstId);
			TalkingDataHelper.getHelper().refreshGameServer(
					UWAPSegment.defaultDstId, serverName);

			if (GameFunction.getCurrentFunction().getFunctionId() == GameFunction.FUNCTION_ID_RELOGIN) {
				GameFunction.getRelogin().processGameLoginResponse(seg);
			} else {
				byte backNum = seg.readByte();
				String playerName = seg.readString();
				String message = seg.readString();
				seg.readString();
				// force and updateURL are final because the dialog handler below uses them after
				// this method returns.
				final String force = seg.readString();
				final String updateURL = seg.readString();

				CommonComponent.getUIPanel().clearMessageDialogue();
				
				// With force "close" or an empty URL, login continues at once. Otherwise an update
				// dialog opens: OK opens the upgrade screen with the URL, and cancel continues
				// login unless force is "true", in which case nothing more happens.
				if (force.equals("close")||updateURL.equals("")) {
					requestPlayerLoginGame(playerName, message, backNum);
				} else {
					MessageDialogue md = new MessageDialogue("update", message, true, MessageDialogue.MSG_BUTTON_OKCANCEL, null);
					md.adjustPosition();
					md.open();
					md.setButtonHandler(new MsgButtonHandler() {

						public void buttonPressed(int button) {
							if (button == MessageDialogue.MSG_BUTTON_OK) {
								UpgradeActivity.open(updateURL);
							} else {
								if (!force.equals("true")) {
									requestPlayerLoginGame(playerName, message, backNum);
								}
							}
						}
					});
				}
			}
		}
			break;
		case 8: {
			// Session ids come from the header and the server id from the default destination, all
			// stored before the agent is told which server was entered.
			CommonData.account.talritiaId = seg.talritiaId;
			CommonData.account.sessionId = seg.sessionId;
			CommonData.account.serverId = UWAPSegment.defaultDstId;
			GameAgent.inst().inserver(CommonData.account.serverId);
			// Player data is parsed on a new thread. The login flag is set only after parsing, and
			// only then is any pending refining segment parsed and cleared, under the lock that the
			// refining reply takes.
			Runnable playerLoader = new Runnable() {
				@Override
				public void run() {
					CommonData.player.initPlayerData2(seg);
					synchronized (CommonData.class) {
						CommonData.player.login = true;
						if (CommonData.refiningDataSegment != null) {
							CommonData.parseRefiningData(CommonData.refiningDataSegment);
							CommonData.refiningDataSegment = null;
						}
					}
					TalkingDataHelper.getHelper().event_inotgame_enterhome();

					if (GameFunction.getCurrentFunction().getFunctionId() == GameFunction.FUNCTION_ID_RELOGIN) {
						GameFunction.getRelogin().playerLoginOk();
					}
				}
			};
			// Dispatch returns while parsing runs; player data is ready only once login becomes
			// true.
			new Thread(playerLoader).start();
		
		}
		break;
		case 13: {
				// Seventeen parallel arrays describe the recruitable companions. The loop is
				// bounded by name.length, so every other array needs at least that many entries.
				int[] id = seg.readInts();
				String[] name = seg.readStrings();
				int[] portraits = seg.readInts();
				int[] images = seg.readInts();
				String[] jobTitle = seg.readStrings();
				String[] skill = seg.readStrings();
				String[] desc = seg.readStrings();
				int[] level = seg.readInts();
				int[] powerValue = seg.readInts();
				int[] skillValue = seg.readInts();
				int[] magicValue = seg.readInts();
				int[] hp = seg.readInts();
				int[] needCredit = seg.readInts();
				int[] needCreditLevel = seg.readInts();
				int[] recruitFlag = seg.readInts();
				int[] needMoney = seg.readInts();
				byte[] quality = seg.readBytes(); 
				for (int i = 0; i < name.length; i++) {
					CompanionData data = new CompanionData();
					data.setId(id[i]);
					data.setName(name[i]);
					data.setPortrait(portraits[i]);
					data.setImage(images[i]);
					data.setNeedMoney(needMoney[i]);
					data.setJobTitle(jobTitle[i]);
					data.setSkill(skill[i]);
					data.setDesc(desc[i]);
					data.setLevel(level[i]);
					data.setPowerValue(powerValue[i]);
					data.setSkillValue(skillValue[i]);
					data.setMagicValue(magicValue[i]);
					data.setHp(hp[i]);
					data.setNeedCredit(needCredit[i]);
					data.setNeedCreditLevel(needCreditLevel[i]);
					data.setRecruitFlag(recruitFlag[i]);
					data.setQuality(quality[i]);
					GameFunction.getRecruitFunction().addCompanionData(data);
				}
				// Marked prepared only after every companion has been added.
				GameFunction.getRecruitFunction().setPrepared();
			

		}
			break;
		case 15: {
				byte[] data = seg.readBytes();
				byte[] soulData = seg.readBytes();
				Pet pet = new Pet();
				try {
					// A load error is ignored, so a partly loaded pet is still added to the
					// player.
					pet.load(new DataInputStream(new ByteArrayInputStream(data)));
				} catch (IOException e) {
				}
				CommonData.player.addPet(pet);
				if(pet!=null){
					RecruitRefingData refData = new RecruitRefingData();
					try {
						//记录伙伴对应的炼气数据
						refData.loadRecruitData(new DataInputStream(new ByteArrayInputStream(soulData)));
						pet.setRefingData(refData);
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
				CommonComponent.getUIPanel().clearMessageDialogue();

				String strArmy=Utilities.getLocalizeString(R.string.CommonProcessor_army,pet.name);
				MessageDialogue md = new MessageDialogue("",strArmy,
						true, MessageDialogue.MSG_BUTTON_OK,null);
				md.adjustPosition();
				CommonComponent.getUIPanel().pushMessageDialog(md);
				// The recruit list is updated by the pet's base monster id, after the announcement
				// dialog is pushed.
				GameFunction.getRecruitFunction().setCompanionRecurited(pet.baseMonsterId);
			

		}
			break;
		case 16: {
				// Each line returned by GetItem.getItem becomes one system chat message.
				String[] ret = GetItem.getItem(seg);
				for (int i = 0; i < ret.length; i++) {
					Chat.recvSystemMsg("", ret[i]);
				}
			
		}
			break;
		case 33: {
				int[] slotInfo = seg.readInts();
				// The whole formation slot array is replaced by the one received.
				CommonData.player.formationSlots = slotInfo;
		}
			break;
		case 34: {
			int id = seg.readInt();
			byte[] expChange = seg.readBytes();
			byte[] attrChange = seg.readBytes();
			ByteArrayInputStream bis = new ByteArrayInputStream(expChange);
			DataInputStream dis = new DataInputStream(bis);
			boolean read = true;
			AbstractUnit unit;
			// Id -1 is the player; any other id is a pet, and unknown ids skip the exp and attribute
			// records.
			if (id == -1) {
				unit = CommonData.player;
			} else {
				unit = CommonData.player.getPet(id);
			}
			if (unit != null) {
				// Typed records are read until the stream ends; the read past the end throws and
				// stops the loop, which is its only exit. Type 1 is gained exp (int), 2 current
				// exp (long), 3 level-up exp (long), 4 level (int); any other type byte reads
				// nothing more.
				while (read) {
					try {
						byte type = dis.readByte();
						if (type == 1) {
							// 获得经验
							int gainExp = dis.readInt();
							// gainExp is stored on the player even when the unit is a pet. The
							// player's gain is always announced in chat and as flying text;
							// another unit's gain is shown only while the farm is current.
							CommonData.player.gainExp = gainExp;
							if (gainExp > 0) {
								if (CommonData.player.name == unit.name) {
									String strExp=Utilities
												.getLocalizeString(R.string.CommonProcessor_getExp);
									Log.d("exp", unit.name+strExp+gainExp);
									String ret = unit.name+
											LoongActivity.instance
													.getString(R.string.GetItem_getitem)
											+Utilities.getMoneyString(gainExp)
											+LoongActivity.instance
													.getString(R.string.General_point)
											+LoongActivity.instance
													.getString(R.string.GetItem_exp)
											+ "\n";
									Chat.recvSystemMsg("", ret);
									String strGainExp=Utilities
											.getLocalizeString(R.string.FarmFunction_exp);
									World.addMotionEffect(new StringFlying("+"
											+ gainExp + strGainExp, StringFlying.FLYING_ICON_EXP));
								} else {
									if (GameFunction.getCurrentFunction() == GameFunction
											.getFarm()) {
										String strExp=Utilities
												.getLocalizeString(R.string.CommonProcessor_getExp);
										String ret = unit.name+
												LoongActivity.instance
														.getString(R.string.GetItem_getitem)
												+Utilities.getMoneyString(gainExp)
												+LoongActivity.instance
														.getString(R.string.General_point)
												+LoongActivity.instance
														.getString(R.string.GetItem_exp)
												+ "\n";
										Chat.recvSystemMsg("", ret);
										String strGainExp=Utilities
												.getLocalizeString(R.string.FarmFunction_exp);
										World.addMotionEffect(new StringFlying(
												unit.name + " +" + gainExp
														+ strGainExp, StringFlying.FLYING_ICON_EXP));
									}
								}
							}
						} else if (type == 2) {
							long currExp = dis.readLong();
							// Non-positive values for current exp, level-up exp and level are
							// ignored and leave the unit unchanged.
							if (currExp > 0) {
								unit.exp = currExp;
							}
						} else if (type == 3) {
							long levelUpExp = dis.readLong();
							if (levelUpExp > 0) {
								unit.levelUpExp = levelUpExp;
							}
						} else if (type == 4) {
							int level = dis.readInt();
							if (level > 0) {
								unit.level = level;
								unit.setAttribute(AbstractUnit.ATTR_LEVEL,
										unit.level);
								// For the player, the first formation slot whose open level equals
								// the new level is set to -2 and attribute 60 is set to that
								// level; the level-up notice and sound follow whether or not a
								// slot matched.
								if (id == -1) {
									int[] openLevel = CommonData.player.formationSlotsOpenLevel;
									for (int i = 0; i < openLevel.length; i++) {
										if (level == openLevel[i]) {
											CommonData.player.formationSlots[i] = -2;
											CommonData.player.setAttribute(
													(byte) 60,
													level);
											break;
										}
									}
									NotifyCenter.notifyLevelUp();
									MediaManager.getInstance().playSound(7, 0);
								}
							}
						}
					} catch (IOException e) {
						read = false;
					}
				}
			}
			// The attribute block is a byte count, then byte id and int value pairs. With no unit
			// the count is still read but no pair is applied.
			ByteArrayInputStream bis1 = new ByteArrayInputStream(attrChange);
			DataInputStream dis1 = new DataInputStream(bis1);
			try {
				byte count = dis1.readByte();
				for (int i = 0; unit != null && i < count; i++) {
					byte attr = dis1.readByte();
					int value = dis1.readInt();
					unit.setAttribute(attr, value);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			break;

		case 39: {
				GuideUI.addGuide(loadGuide(seg));
		}
			break;
		case 42:
			byte[] cdInfo = seg.readBytes();
			ByteArrayInputStream bisc = new ByteArrayInputStream(cdInfo);
			DataInputStream disc = new DataInputStream(bisc);
			// The cooldown map is cleared and rebuilt, keyed by type byte. A truncated block keeps
			// the entries read before the error.
			CommonData.cdMap.clear();
			try {
				byte size = disc.readByte();
				for (int i = 0; i < size; i++) {
					byte type = disc.readByte();
					int cdInc = disc.readInt();
					int cdMax = disc.readInt();
					int cdPrice = disc.readInt();
					CommonData.cdMap.put(type, new CooldownData(type, cdInc,
							cdMax, cdPrice));
				}
			} catch (IOException e) {
			}
			break;

		case 44: {

				int expTime = seg.readInt();
				int exp = seg.readInt();
				// Offline exp time and amount are stored as received; subtype 59 writes the same
				// two fields.
				CommonData.player.offlineExpTime = expTime;
				CommonData.player.offlineExp = exp;
		}
			break;
		case 45: {

				int[] funcIds = seg.readInts();
				for (int funcId : funcIds) {
					GridMenuItem item = CommonComponent.getUIPanel().gridMenu
							.findMenuItemByFuncId(funcId);
					if (item != null) {
						item.setFirstActived(true);
					}
				}

			
		}
			break;
		case 46: {
				int id = seg.readInt();
				int free = seg.readInt();
				int pay = seg.readInt();
				int cost = seg.readInt();
				// An id with no matching VIP entry is ignored after all four values are read.
				VIPInfo info = CommonData.findVipInfoById(id);
				if (info != null)// 防止扩充信息 此时该数据无对应
				{
					info.setFreeCount(free);
					info.setPayCount(pay);
					info.setPayCost(cost);
				}
			
		}
			break;
		case 49: {

				// 在线奖励
				byte prizeType = seg.readByte();
				// The online prize data is passed unparsed to the prize menu item together with
				// the remaining count and prize type.
				int prizeCount = seg.readInt();
				int remaining = seg.readInt();
				byte[] prizeData = seg.readBytes();
				CommonComponent.getUIPanel().gridMenu.getGetPrizeMenuItem()
						.setInfo(remaining, prizeType, prizeCount, prizeData);
			
		}
			break;

		case 54: {

				// A non-zero code shows the message and returns; zero closes frames and dialogs
				// and opens the sign-in UI.
				byte code = seg.readByte();
				String msg = seg.readString();
				if (code != 0) {
					MessageDialogue.openInfo("", msg, null);
					return;
				}
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
				CommonComponent.getUIPanel().gridMenu.getSigninupMenuItem()
						.openUI();

			
		}
			break;

		// 同步签到数据
		case 50: {
				// Sign-in state is read in fixed order and passed to the sign-in menu item as one
				// call.
				byte days = seg.readByte();
				byte today = seg.readByte();
				byte siginCount = seg.readByte();
				byte[] signinDays = seg.readBytes();
				byte[] prize = seg.readBytes();
				byte[] prizeGotDays = seg.readBytes();
				byte buQian = seg.readByte();
				byte buQianConst = seg.readByte();
				CommonComponent.getUIPanel().gridMenu.getSigninupMenuItem()
						.syncInfos(days, today, siginCount, signinDays, prize,
								prizeGotDays, buQian, buQianConst);
		}
			break;
		case 52:
			CommonComponent.getUIPanel().gridMenu.getSigninupMenuItem()
					.processSigninResult(seg);
			break;

		case 55:
			CommonComponent.getUIPanel().gridMenu.getPlayerPrizeMenuItem()
					.syncPlayerPrize(seg);
			break;
		case 57: {
				// Frames and dialogs are closed for every code; the reason is shown only for a
				// non-zero code.
				byte code = seg.readByte();
				String reason = seg.readString();
				CommonComponent.getUIPanel().closeFrmUIs();
				CommonComponent.getUIPanel().clearMessageDialogue();
				if (code != 0) {
					MessageDialogue.openInfo("", reason, null);
				}
		}
			break;
		case 58:
			// The whole VIP info block is handed to CommonData to parse.
			CommonData.loadVIPInfos(seg.readBytes());
			break;
		case 59:
			// 领取经验
			CommonData.player.offlineExpTime = seg.readInt();
			CommonData.player.offlineExp = seg.readInt();
			break;
		case 62: {
			// The activity list is cleared and rebuilt from a short count of byte blocks, each
			// turned into one ActivityData.
			FrmActivityUI.clearActDatas();
			short c = seg.readShort();
			for (int i = 0; i < c; i++) {
				byte[] data = seg.readBytes();
				FrmActivityUI
						.addActivity(new ActivityData(data));
			}
		}
			break;
		
		 //充值信息展示页面
		case 67:
		{
			// Charge prizes are cleared first, then one ChargePrize is loaded per byte block.
			CommonData.getChargePrizes().clear();
			short size = seg.readShort();

			for(int i=0;i<size;i++){
				byte[] data = seg.readBytes();
				ChargePrize cp = new ChargePrize();
				cp.load(data);
				CommonData.getChargePrizes().add(cp);
			}
		}
			break;
		// 断线通知
		case 127: {
			// Disconnect notice: any button on the dialog switches to the logo function.
			String msg = LoongActivity.instance.getResources()
					.getString(R.string.CommonProcessor_NotifyDisconnect);
			MessageDialogue md = MessageDialogue.openInfo("", msg, null);
			md.setButtonHandler(new MsgButtonHandler() {

				public void buttonPressed(int button) {
					GameFunction.switchToFunction(GameFunction.FUNCTION_ID_LOGO);
				}
			});
		}
			break;
		}
	}
	/**
	 * Returns 0 for every function id and ignores the VM and the parameters.
	 */
	public static int syscall(GTVM vm, short funcID, int[] params) {
		return 0;
	}
	 /**
	  * Compares the class name of the top task's activity, without its package, with
	  * activityName. A null activity or no task gives false.
	  */
	 protected static boolean isTopActivity(String activityName,
			    Activity activity) {
			boolean result = false;
			if (activity == null) {
				result = false;
			}
			if (activity != null) {
				ActivityManager am = (ActivityManager) activity
						.getSystemService(Context.ACTIVITY_SERVICE);
				// getRunningTasks(1) asks only for the most recent task; on current Android it is
				// deprecated and reports only the caller's own tasks.
				List<ActivityManager.RunningTaskInfo> tasksInfos = am.getRunningTasks(1);
				String cmpNameTemp = null;
				if (tasksInfos != null && !tasksInfos.isEmpty()) {
					cmpNameTemp = tasksInfos.get(0).topActivity.getClassName();
					Log.e("cmpname", "cmpname:" + cmpNameTemp);
				}
				// Matching on a dot plus the name means "BugFeedBackActivity" matches
				// "com.x.BugFeedBackActivity" but not "com.x.MyBugFeedBackActivity".
				result = cmpNameTemp != null && cmpNameTemp.endsWith("." + activityName);
			}
			return result;
		}
}
