/*
 * Stand-in for the game's server side: one program on the CSB address (the manifest's
 * socket://127.0.0.1:18889) that plays the CSB router and every module behind it. It is not a
 * rebuilt server: it keeps accounts and players in memory and answers each request from that state
 * and the request, in the layouts the client's readers take (CommonProcessor and the classes it
 * hands segments to). Frames are com.galvoria.loong.net.UWAPSegment's.
 *
 * Routing by the request's dstId: 0x1001 account centre (16/1, 16/66), 0x1101 server list (17/3),
 * 0x2001 and 0x2002 game servers (everything else, after 48/1 and 48/7 on the same connection).
 * Feedback (127/1) and crash reports (127/127) are taken by whichever module they are sent to.
 * A request to any other module, or one its module does not answer, gets an error packet
 * (byte mainType, byte subType, String message). A reply goes back with the request's serial and
 * the two module ids swapped; 16/49 and 48/8 carry the account's talritiaId and sessionId.
 *
 * Accounts: an unknown name signs up with the password (or token) it brings; a known name with
 * another password gets 16/49 backNum 1 and the reason. A game server makes a player named after
 * the account on its first 48/1. After 48/8 it pushes 58/7 (charging open), 48/58 (VIP uses
 * left), 123/2 (refining slots), 52/1 (tasks), 48/49 (online prize), 48/50 (sign-in), 48/55
 * (prizes waiting), 124/1 (activities), 48/62 (the activity list of the Event window), 48/67
 * (charge rebates), 48/42 (cooldown rules), 48/44 (offline time and its exp) and 16/54 (its
 * clock), then 16/54 every second while the player is in the game. A level gained pushes 49/45
 * with the companions it opens to recruiting. A sign-in (48/51, sent from the sign-in window,
 * which 52/1 with a guide needs open) before the first task is done brings 52/1 with the new
 * player's guide (to the stage), once. The requests each game server answers are the cases
 * of game(), among them the peach garden (50), adventure (81), escort and rob (62), the guild war
 * (80), guild info, donation and prizes (122/5-18), the lucky box (56/1, 56/3), item and fate tips
 * and the player's fortune sign (56/6), the activities (124/2, answered by 124/3 or for the
 * exchange 124/8; 124/4 claims a tier, a ranking's prize by the player's place on its board, an
 * exchange for items in the bag), the rankings (54/1), refining (123/3, 123/5, 123/9; the
 * properties are not added to the units' attributes) and the charge rebates (48/68).
 *
 * Update offer: with system property loong.update naming a file (a newer version of the game), 48/2
 * offers the update (not forced) with a URL under which an HTTP server on 127.0.0.1 (a free port)
 * serves that file; without it 48/2 says "close" and no URL.
 *
 * Stages: the layout is read from the app's stage.info / eliteStage.info (assets 240x320, under
 * the directory in system property loong.assets, default src/main/assets) when they are there,
 * else it is 3 stages x 3 instances x 3 progress steps (elite: 1 stage x 3 instances x 1 step).
 *
 * Names it hands out for the client's data files: figures "1" (player), "11"-"13" (companions,
 * also their portraits), "21"-"25" (enemies); battle background "battlebg"; item and fate icons
 * 1-12; task heads 1-3; menu icons named after the widget ids in FUNCTIONS (pressed: + "_p");
 * the forms and scripts in FUNCTIONS.
 *
 * Run: GameServer.start(port) (0 picks a free port; close() stops it), or main with the port
 * (default 18889).
 */
package loong.stub;

import com.galvoria.loong.net.UWAPSegment;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class GameServer implements Closeable {

	static final int ACCOUNT_CENTRE = 0x1001, SERVER_LIST = 0x1101;
	static final int[] SERVERS = { 0x2001, 0x2002 };
	static final String[] SERVER_NAMES = { "龙城一区", "龙城二区" };

	// Item templates: id, type (29 = equipment), quality, price, stack size, part (slot), required
	// level, icon, name, use tip, description, then (attribute, value) pairs.
	static final Object[][] ITEMS = {
		{ 101, 1, 1, 50, 99, 0, 1, 1, "金创药", "战斗外使用", "恢复五百点生命。" },
		{ 102, 1, 2, 200, 99, 0, 1, 2, "体力丹", "战斗外使用", "恢复二十点体力。" },
		{ 201, 29, 2, 500, 1, 0, 1, 3, "青锋剑", "", "寻常铁匠打造的长剑。", 2, 30 },
		{ 202, 29, 2, 400, 1, 1, 1, 4, "皮甲", "", "结实的牛皮甲。", 1, 100, 5, 20 },
		{ 203, 29, 3, 800, 1, 2, 5, 5, "追风靴", "", "轻便的皮靴。", 9, 2 },
		{ 301, 2, 1, 100, 99, 0, 1, 6, "强化石", "", "强化装备的材料。" },
		{ 401, 1, 3, 1000, 99, 0, 1, 12, "幸运宝箱", "使用后打开", "打开后随机获得一份奖励。" },
	};
	// The lucky box (template 401, use effect 2) and the adventure's chest: the prizes in the order
	// the client's highlight runs, (template, count) pairs; one is drawn at random.
	static final int LUCKY_BOX = 401;
	static final int[][] BOX_PRIZES = { { 101, 5 }, { 102, 3 }, { 301, 2 }, { 203, 1 }, { 301, 5 }, { 102, 1 } };
	// Fate templates by quality 0-5: name, icon, content, attribute, value per level.
	static final Object[][] FATES = {
		{ "浊气", 7, "只能卖出，换些铜钱。", 0, 0 },
		{ "命格碎片", 8, "收取后化为碎片。", 0, 0 },
		{ "青龙命", 9, "提升武力。", 2, 8 },
		{ "白虎命", 10, "提升武力防御。", 5, 10 },
		{ "朱雀命", 11, "提升生命。", 1, 120 },
		{ "玄武命", 12, "提升暴击。", 10, 2 },
	};
	// Fortune signs (FortuneSign.load): quality, name, icon, good lines, bad lines, credit prize; a
	// player's sign is the day's, picked by the player's id and the date.
	static final Object[][] SIGNS = {
		{ 5, "上上签", 9, new String[] { "宜出征", "宜招募" }, new String[0], 50 },
		{ 3, "中签", 10, new String[] { "宜猎命" }, new String[] { "忌运镖" }, 20 },
		{ 1, "下签", 7, new String[0], new String[] { "忌出征", "忌劫镖" }, 5 },
	};
	// Companions of the recruit hall: id, portrait and figure, level (the player's level that opens it
	// to recruiting), power, skill, magic, hp, credit needed, money needed, quality, name, job, skill,
	// description.
	static final Object[][] COMPANIONS = {
		{ 1, 11, 1, 120, 80, 40, 900, 0, 1000, 2, "赵云", "武将", "龙胆", "单骑救主，一身是胆。" },
		{ 2, 12, 2, 60, 90, 140, 700, 100, 5000, 3, "诸葛亮", "谋士", "八阵", "运筹帷幄，决胜千里。" },
		{ 3, 13, 5, 80, 130, 90, 800, 500, 20000, 4, "貂蝉", "舞姬", "闭月", "倾国倾城，一舞惊鸿。" },
	};
	// Menu entries (GameFunctionItem): id, position (0 bottom, 1 top, 2 building), type (0 opens the
	// form, a capitalised one its com.talritia.loong.ui.frm class; else switches to the linked
	// function), linked function, widget id, form, script, name. The client names ids 1 (arena), 9
	// (money tree), 13 (farm) in ExitView and 5 (upgrade) in FrmSwitchToUpgradeEquip.
	static final Object[][] FUNCTIONS = {
		{ 2, 1, 1, 6, "topmenu_stage", "", "", "征战" },
		{ 1, 1, 1, 3, "topmenu_arena", "", "", "竞技场" },
		{ 9, 1, 0, 0, "topmenu_moneytree", "frmMoneyTreeUI", "ui_moneytree", "摇钱树" },
		{ 8, 1, 1, 8, "topmenu_elitestage", "", "", "精英关卡" },
		{ 10, 1, 0, 0, "topmenu_ranking", "frmRankingList", "", "排行榜" },
		{ 11, 1, 0, 0, "topmenu_vip", "FrmSwitchToFrmVIPUI", "", "VIP" },
		{ 15, 1, 1, 15, "topmenu_adventure", "", "", "奇遇" },
		{ 12, 1, 1, 12, "topmenu_findgold", "", "", "寻金运镖" },
		{ 16, 1, 0, 0, "topmenu_toarena", "FrmSwitchToArenaFunction", "", "前往竞技场" },
		{ 20, 0, 0, 0, "gridmenuitem_role", "frmPlayerDetailUI", "ui_playerdetailui", "角色" },
		{ 5, 0, 0, 0, "gridmenuitem_upgrade", "frmUpgradeEquip", "ui_upgradeequip", "强化" },
		{ 22, 0, 0, 0, "gridmenuitem_fate", "frmFateBag", "ui_fatebag", "命格" },
		{ 23, 0, 0, 0, "gridmenuitem_task", "frmTaskUI", "ui_task", "任务" },
		{ 24, 0, 0, 0, "gridmenuitem_makeitem", "frmMakeItem", "ui_makeItem", "打造" },
		{ 17, 0, 0, 0, "gridmenuitem_tofarm", "FrmSwitchToFarmFunction", "", "前往农田" },
		{ 18, 0, 0, 0, "gridmenuitem_tohunt", "FrmSwitchToHuntFunction", "", "前往猎命殿" },
		{ 19, 0, 0, 0, "gridmenuitem_torecruit", "FrmSwitchToRecruitFunction", "", "前往封神殿" },
		{ 25, 0, 0, 0, "gridmenuitem_toupgrade", "FrmSwitchToUpgradeEquip", "", "前往强化" },
		{ 4, 2, 1, 4, "home_recruit", "", "", "封神殿" },
		{ 7, 2, 1, 7, "home_hunt", "", "", "猎命殿" },
		{ 13, 2, 1, 5, "home_farm", "", "", "农田" },
		{ 14, 2, 1, 13, "home_guild", "", "", "帮派" },
	};
	// Tasks: id, type, head, money, exp, title, description, giver, condition, go-to type, go-to
	// parameter (TaskPanel's jump code; a stage task goes to the first stage step). The count done
	// is computed by have().
	static final Object[][] TASKS = {
		{ 1, 0, 1, 1000, 200, "初入江湖", "前往征战，击败第一关的山贼。", "村长", "击败山贼", 0, 0 },
		{ 2, 1, 2, 2000, 100, "招贤纳士", "去封神殿招募一名伙伴。", "军师", "招募伙伴", 1, 0 },
		{ 3, 1, 3, 1000, 100, "猎命初试", "去猎命殿猎取一次命格。", "术士", "猎命", 1, 2 },
	};
	// The new player's guide (task 1's, fire type 2): steps of portrait (task head), name, text, the
	// window and widget a tap on which completes the step (none: any tap), arrow direction, tip.
	static final Object[][] GUIDE = {
		{ 1, "村长", "欢迎来到龙城！村外山贼作乱，快去征战，击败第一关的山贼。", "", "", 0, "" },
		{ 1, "村长", "点这里前往征战。", "gridMenuUI", "topmenu_stage", 3, "征战" },
	};
	// Online prize boxes in turn: type (0 money, 1 currency, 2 item), count, item, seconds to wait.
	static final int[][] ONLINE = { { 0, 2000, 0, 60 }, { 1, 20, 0, 300 }, { 2, 3, 101, 600 } };
	static final int[] SIGNIN_PRIZES = { 2, 5, 10, 20 };
	// VIP levels 0-9 (FrmVIPUI reads 1 to 9): total charge (天币) each needs; the descriptions
	// tell what vip() gives at the level.
	static final long[] VIP_MIN = { 0, 10, 100, 500, 1000, 5000, 10000, 20000, 50000, 100000 };
	static final String[] ENEMIES = { "山贼", "黄巾兵", "黄巾力士", "妖道", "山贼头目" };
	static final int[] HUNT_COST = { 8000, 10000, 20000, 40000, 60000 };
	static final int[] SLOT_LEVEL = { 1, 10, 20, 30, 40 };
	static final int POWER_PER_BATTLE = 5, GUILD_COST = 10000, GUILD_MAX = 20, PALACE = 18, WORN = 4;
	// Peach garden: plots, plantings a day, growing seconds, plot price (天币) by index, player level
	// that puts a plot on sale, upgrade price (money).
	static final int FARM_PLOTS = 8, FARM_DAILY = 10, FARM_GROW = 1800, FARM_UPGRADE = 20000;
	static final int[] PLOT_PRICE = { 0, 0, 10, 20, 50, 100, 200, 500 };
	static final int[] PLOT_LEVEL = { 1, 1, 1, 5, 10, 20, 30, 40 };
	// Adventure: layers, tables per layer (the client reads the table after each one up to 30).
	static final int ADV_LAYERS = 5, ADV_TABLES = 30;
	// Escort: money a cart of each quality brings, escorts and robs a day, seconds on the road,
	// 天币 for a reroll, robs a cart bears, news lines kept.
	static final int[] CART_PAY = { 5000, 8000, 12000, 20000, 30000 };
	static final int ESCORTS = 3, ROBS = 4, ESCORT_TIME = 900, REROLL = 10, CART_ROBS = 2, NEWS = 4;
	// Activities (124/1): id, type (1 new server, 2 festival, 3 daily, 4 special), sole (1-4 the
	// rankings of RANKINGS' boards, 11 days logged in, 12 level, 13 one charge, 14 charges added up,
	// 21 exchange), icon, name, content, prizes text, the tiers' needs (a ranking: the places that
	// win; the exchange: the times each can be made), each tier's prize (template, count), and the
	// exchange's cost of each (template, count).
	static final Object[][] ACTIVITIES = {
		{ 1, 1, 11, 1, "连续登录", "开服期间每天登录，累计天数领取奖励。", "金创药、体力丹", new int[] { 1, 3, 5, 7 },
				new int[] { 101, 5, 102, 2, 102, 5, 401, 1 } },
		{ 2, 1, 12, 2, "冲级有礼", "等级达到要求即可领取奖励。", "强化石、幸运宝箱", new int[] { 5, 10, 20, 30 },
				new int[] { 301, 3, 301, 5, 401, 1, 401, 2 } },
		{ 3, 4, 14, 3, "累计充值", "活动期间累计充值天币领取奖励。", "幸运宝箱、追风靴", new int[] { 10, 100, 500 },
				new int[] { 401, 1, 401, 3, 203, 1 } },
		{ 4, 3, 13, 3, "单笔充值", "活动期间单笔充值达到要求即可领取奖励。", "强化石、幸运宝箱", new int[] { 10, 100, 500 },
				new int[] { 301, 5, 401, 1, 401, 3 } },
		{ 5, 2, 21, 2, "节日兑换", "用强化石、金创药兑换珍稀物品。", "幸运宝箱、体力丹、追风靴", new int[] { 3, 5, 1 },
				new int[] { 401, 1, 102, 2, 203, 1 }, new int[] { 301, 3, 101, 5, 301, 10 } },
		{ 6, 1, 1, 1, "等级冲榜", "等级榜前十名可领取奖励。", "幸运宝箱×2", new int[] { 10 }, new int[] { 401, 2 } },
		{ 7, 1, 2, 1, "战力冲榜", "战力榜前十名可领取奖励。", "强化石×10", new int[] { 10 }, new int[] { 301, 10 } },
		{ 8, 1, 3, 1, "财富冲榜", "财富榜前十名可领取奖励。", "体力丹×5", new int[] { 10 }, new int[] { 102, 5 } },
		{ 9, 1, 4, 1, "帮贡冲榜", "帮贡榜前十名可领取奖励。", "追风靴×1", new int[] { 10 }, new int[] { 203, 1 } },
	};
	static final long ACT_START = System.currentTimeMillis() - 86400000L, ACT_END = ACT_START + 31 * 86400000L;
	// Rankings (54/2) by id 1-4: tab name, value column.
	static final String[][] RANKINGS = { { "等级榜", "经验" }, { "战力榜", "战力" }, { "财富榜", "铜钱" }, { "帮贡榜", "帮贡" } };
	// Refining: a slot's record is { { stars } , 3 x { mark, state, lock, value, quality } }; state
	// 1 open, 2 to activate, 0 none yet; lock 1 locked, 2 not. The marks a property rolls, the
	// smelting price by locks (天币, as 122/44 says), free smeltings a day, activation price (天币).
	static final int[] SOUL_MARKS = { 1, 2, 3, 4, 5, 6, 7 };
	static final int[] SMELT_COST = { 5, 10, 20 };
	static final int SMELT_FREE = 3, SOUL_ACTIVATE = 50;
	// Charge rebates (48/67): total charge (天币) a tier needs, then 天币, item template, count.
	static final int[][] CHARGE_PRIZES = { { 10, 20, 401, 1 }, { 100, 100, 401, 3 }, { 500, 300, 203, 1 },
			{ 1000, 500, 401, 10 } };
	// Cooldown rules (48/42): type, seconds added per use, most seconds, 天币 to clear (per started
	// ten minutes): the peach garden's ripening (FarmFunction.getClearCDPrice).
	static final int[][] COOLDOWNS = { { 1, FARM_GROW, FARM_GROW, 1 } };
	static final int OFFLINE_MAX = 86400; // offline seconds that count for exp
	static final int VIP_FATEBAG = 5, VIP_ELITE_RESET = 9, VIP_POWER = 10, VIP_HUNT_AUTO = 19;

	/** Stage steps in play order, with the instance levels and the instance order of each stage. */
	static class Layout {
		final List<Integer> order = new ArrayList<>();
		final Map<Integer, Integer> level = new HashMap<>();
		final Map<Integer, List<Integer>> instances = new LinkedHashMap<>();

		static Layout load(String file, int stages, int instances, int steps) {
			Layout l = new Layout();
			String dir = System.getProperty("loong.assets", "src/main/assets") + "/240x320/";
			File f = new File(dir + "zh_CN/" + file);
			f = f.exists() ? f : new File(dir + file);
			if (f.exists()) {
				try (DataInputStream d = new DataInputStream(new FileInputStream(f))) {
					d.skipBytes(5);
					for (int n = d.readInt(); n > 0; n--) {
						int s = d.readInt();
						d.readUTF();
						d.readInt();
						d.readInt();
						d.readUTF();
						for (int k = d.readInt(); k > 0; k--) {
							int inst = s << 8 | d.readInt();
							d.readUTF();
							l.add(inst, d.readInt());
							d.readInt();
							d.readInt();
							d.readBoolean();
							d.readUTF();
							for (int p = d.readInt(); p > 0; p--) {
								l.order.add(inst << 8 | d.readInt());
							}
						}
					}
					return l;
				} catch (IOException e) {
					System.err.println("GameServer: " + f + " unreadable (" + e + "), default stages");
					l = new Layout();
				}
			}
			for (int s = 1; s <= stages; s++) {
				for (int i = 1; i <= instances; i++) {
					l.add(s << 8 | i, (s - 1) * 10 + i * 3 - 2);
					for (int p = 1; p <= steps; p++) {
						l.order.add(s << 16 | i << 8 | p);
					}
				}
			}
			return l;
		}

		private void add(int inst, int lv) {
			level.put(inst, lv);
			instances.computeIfAbsent(inst >> 8, k -> new ArrayList<>()).add(inst);
		}

		/** The open step: -1 (none yet) stands for the first. */
		int index(int open) {
			return open == -1 ? 0 : order.indexOf(open);
		}

		boolean instancePassed(Set<Integer> passed, int inst) {
			for (int id : order) {
				if (id >> 8 == inst && !passed.contains(id)) {
					return false;
				}
			}
			return true;
		}

		/** PlayerStageInfo.syncProgress's masks: entry = stage position, bit = instance position. */
		short[] progress(Set<Integer> passed) {
			short[] ret = new short[instances.size()];
			int s = 0;
			for (List<Integer> insts : instances.values()) {
				for (int i = 0; i < insts.size(); i++) {
					if (instancePassed(passed, insts.get(i))) {
						ret[s] |= 1 << i;
					}
				}
				s++;
			}
			return ret;
		}
	}

	static final Layout STAGES = Layout.load("stage.info", 3, 3, 3);
	static final Layout ELITE = Layout.load("eliteStage.info", 1, 3, 1);

	static class Account {
		long id;
		String name, password, key;
		int session;
		List<Integer> servers = new ArrayList<>(); // latest first
		Map<Integer, Role> roles = new HashMap<>();
	}

	static class Item {
		int id, tpl, count;

		Object[] t() {
			for (Object[] t : ITEMS) {
				if ((Integer) t[0] == tpl) {
					return t;
				}
			}
			throw new IllegalStateException("item " + tpl);
		}
	}

	static class Fate {
		int id, quality, level = 1, exp;
	}

	static class Pet {
		int id, level = 1;
		long exp;
		Object[] t;
		Map<Integer, Item> equip = new TreeMap<>();
	}

	static class Guild {
		int id, level = 1;
		String name;
		long exp;
		String notice = "";
		Role master;
		List<Role> members = new ArrayList<>();
	}

	static class Role {
		int id, server, level = 1, vip, money = 200000, currency = 500, credit, power = 60, fragments;
		int bagOpened, bankOpened, huntQuality, hunts, openProgress = -1, eliteOpen = -1;
		int onlineIndex, lateSigns = 3;
		long exp, totalCharge, bestCharge, donate, onlineAt; // bestCharge: the largest single charge
		String name;
		boolean welcomed, guided;
		Map<Integer, Item> equip = new TreeMap<>();
		List<Item> bag = new ArrayList<>(), bank = new ArrayList<>();
		List<Fate> fateBag = new ArrayList<>(), palace = new ArrayList<>();
		Map<Integer, List<Fate>> worn = new HashMap<>(); // unit (0 = player) → fates worn
		List<Pet> pets = new ArrayList<>();
		int[] slots = new int[SLOT_LEVEL.length];
		Set<Integer> passed = new HashSet<>(), elitePassed = new HashSet<>(), eliteCleared = new HashSet<>();
		Set<Integer> signed = new HashSet<>(), signPrizes = new HashSet<>(), applied = new HashSet<>();
		List<Object[]> gifts = new ArrayList<>(); // text, money, currency
		Map<Integer, Integer> vipUsed = new HashMap<>();
		Guild guild;
		Plot[] farm = new Plot[FARM_PLOTS];
		int farmLeft;
		LocalDate farmDay;
		int advLayer = 1, advIndex = 1, advMoney, advExp;
		Set<Integer> advPassed = new HashSet<>();
		int cartQuality, cartOnRoad, cartPay, cartRobbed, escortsLeft, robsLeft;
		long cartEnd;
		LocalDate escortDay, warPrizeDay;
		long seenAt;
		Set<LocalDate> loginDays = new HashSet<>();
		Set<Integer> actClaimed = new HashSet<>(); // activity id x 100 + tier index
		Map<Integer, Integer> exchanged = new HashMap<>(); // activity id x 100 + tier index → times made
		int[] lastRank = new int[RANKINGS.length]; // 0 = not ranked when last shown
		Map<Integer, int[][][]> souls = new HashMap<>(); // unit (-1 player) → 5 slots → star, 3 properties
		int smeltFree;
		LocalDate smeltDay;
		Set<Integer> chargeTaken = new HashSet<>(); // charge rebate tiers collected
	}

	/** A peach-garden plot: state 0 locked, 1 for sale, 2 owned, 3 upgraded; seed -1 when empty. */
	static class Plot {
		int state, seed = -1, unit, quality;
		long ripeAt;
	}

	/** One client connection: who signed in on it and the replies of the request in hand. */
	static class Session {
		Account account;
		Role role;
		UWAPSegment entered; // the 48/7 that brought role in: the clock's pushes answer it
		List<UWAPSegment> out = new ArrayList<>();
	}

	/** A segment under construction; the writers chain. */
	static class Out extends UWAPSegment {
		Out(int mainType, int subType) {
			super((byte) mainType, (byte) subType);
		}

		Out b(int v) throws IOException {
			writeByte((byte) v);
			return this;
		}

		Out z(boolean v) throws IOException {
			writeBoolean(v);
			return this;
		}

		Out h(int v) throws IOException {
			writeShort((short) v);
			return this;
		}

		Out i(int v) throws IOException {
			writeInt(v);
			return this;
		}

		Out l(long v) throws IOException {
			writeLong(v);
			return this;
		}

		Out s(String v) throws IOException {
			writeString(v);
			return this;
		}

		Out y(byte[] v) throws IOException {
			writeBytes(v);
			return this;
		}

		Out ints(int[] v) throws IOException {
			writeInts(v);
			return this;
		}

		Out strs(String[] v) throws IOException {
			writeStrings(v);
			return this;
		}

		Out shorts(short[] v) throws IOException {
			writeShorts(v);
			return this;
		}

		/** Bytes as they are, without a count (a run of fields written elsewhere). */
		Out raw(byte[] v) throws IOException {
			for (byte b : v) {
				writeByte(b);
			}
			return this;
		}
	}

	/** A DataOutputStream record (the blobs inside segments). */
	static class Blob extends DataOutputStream {
		Blob() {
			super(new ByteArrayOutputStream());
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/** One side's fighter in a battle being computed. */
	static class Fighter {
		int id, side, pos, hp, maxHp, atk, def;
		String name, image, skill = "";
	}

	private final ServerSocket socket;
	private final List<Socket> clients = new ArrayList<>();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> keys = new HashMap<>();
	private final Map<Integer, List<Guild>> guilds = new HashMap<>();
	private final Map<Integer, List<String>> news = new HashMap<>(); // escort news by server
	private final Random random = new Random();
	private int nextId = 1;
	private HttpServer update; // serves the file of system property loong.update
	private String updateUrl;

	private GameServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		if (System.getProperty("loong.update") != null) {
			File file = new File(System.getProperty("loong.update"));
			update = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			update.createContext("/" + file.getName(), ex -> {
				byte[] data = Files.readAllBytes(file.toPath());
				ex.sendResponseHeaders(200, data.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(data);
				}
			});
			update.start();
			updateUrl = "http://127.0.0.1:" + update.getAddress().getPort() + "/" + file.getName();
		}
		for (int s : SERVERS) {
			guilds.put(s, new ArrayList<>());
		}
	}

	public static GameServer start(int port) throws IOException {
		GameServer server = new GameServer(port);
		Thread t = new Thread(server::accept, "GameServer");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
		if (update != null) {
			update.stop(0);
		}
		synchronized (clients) {
			for (Socket s : clients) {
				s.close();
			}
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18889);
		System.out.println("GameServer listening; Ctrl-C stops it");
		Thread.sleep(Long.MAX_VALUE);
	}

	private void accept() {
		try {
			while (true) {
				Socket s = socket.accept();
				synchronized (clients) {
					clients.add(s);
				}
				Thread t = new Thread(() -> serve(s), "GameServer-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket s) {
		Session ss = new Session();
		Thread clock = null;
		try (Socket c = s) {
			c.setTcpNoDelay(true);
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			clock = new Thread(() -> clock(ss, out), "GameServer-clock");
			clock.setDaemon(true);
			clock.start();
			while (true) {
				UWAPSegment q = UWAPSegment.readFrom(in);
				synchronized (this) {
					handle(ss, q);
				}
				send(ss, out);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (clock != null) {
				clock.interrupt();
			}
			synchronized (clients) {
				clients.remove(s);
			}
		}
	}

	/** Writes the replies in hand; the requests and the clock share the connection. */
	private void send(Session ss, OutputStream out) throws IOException {
		synchronized (out) {
			List<UWAPSegment> replies;
			synchronized (this) {
				replies = new ArrayList<>(ss.out);
				ss.out.clear();
			}
			for (UWAPSegment r : replies) {
				r.writeTo(out);
			}
		}
	}

	/** 16/54 (long: the server's clock) every second while the connection's player is in the game. */
	private void clock(Session ss, OutputStream out) {
		try {
			while (true) {
				Thread.sleep(1000);
				synchronized (this) {
					if (ss.role != null) {
						reply(ss, ss.entered, 16, 54).l(System.currentTimeMillis());
					}
				}
				send(ss, out);
			}
		} catch (InterruptedException | IOException e) {
			// the connection ended
		}
	}

	// ---------------------------------------------------------------- routing and replies

	private void handle(Session ss, UWAPSegment q) throws IOException {
		String who = ss.account == null ? "?" : ss.account.name;
		if (q.mainType == 127 && q.subType == 1) {
			String text = q.readString();
			System.err.println("GameServer: feedback from " + who + " (" + q.readString() + "): " + text);
			reply(ss, q, 127, 2).b(text.isEmpty() ? 1 : 0);
		} else if (q.mainType == 127 && q.subType == 127) {
			System.err.println("GameServer: crash report from " + who + " (" + q.readString() + ", "
					+ q.readString() + "):\n" + q.readString());
		} else if (q.dstId == ACCOUNT_CENTRE && q.mainType == 16) {
			account(ss, q);
		} else if (q.dstId == SERVER_LIST && q.mainType == 17 && q.subType == 3) {
			serverList(ss, q);
		} else if (serverIndex(q.dstId) >= 0) {
			game(ss, q);
		} else {
			error(ss, q, "服务器" + Integer.toHexString(q.dstId) + "不存在");
		}
	}

	private static int serverIndex(int id) {
		for (int i = 0; i < SERVERS.length; i++) {
			if (SERVERS[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private Out reply(Session ss, UWAPSegment q, int mainType, int subType) {
		Out r = new Out(mainType, subType);
		r.serial = q.serial;
		r.dstId = q.srcId;
		r.srcId = q.dstId;
		if (ss.account != null) {
			r.talritiaId = ss.account.id;
			r.sessionId = ss.account.session;
		}
		ss.out.add(r);
		return r;
	}

	private void error(Session ss, UWAPSegment q, String msg) throws IOException {
		Out r = reply(ss, q, q.mainType, q.subType);
		r.error = true;
		r.b(q.mainType).b(q.subType).s(msg);
	}

	// ---------------------------------------------------------------- account centre, server list

	private void account(Session ss, UWAPSegment q) throws IOException {
		String name, password;
		if (q.subType == 1) { // name, password, channel
			name = q.readString();
			password = q.readString();
		} else if (q.subType == 66) { // user id, channel id, token
			name = q.readString();
			q.readString();
			password = q.readString();
		} else {
			error(ss, q, "帐号中心不支持此请求");
			return;
		}
		Account a = accounts.get(name);
		String reason = null;
		if (name.isEmpty() || password.isEmpty()) {
			reason = "请输入帐号和密码";
		} else if (a == null) {
			a = new Account();
			a.id = 10000 + accounts.size() + 1;
			a.name = name;
			a.password = password;
			accounts.put(name, a);
		} else if (!a.password.equals(password)) {
			reason = "帐号或密码错误";
		}
		ss.role = null;
		if (reason != null) {
			ss.account = null;
			reply(ss, q, 16, 49).b(1).s(reason).writeShorts(new short[0]);
			return;
		}
		keys.remove(a.key);
		a.key = Long.toHexString(random.nextLong());
		a.session = random.nextInt(Integer.MAX_VALUE - 1) + 1;
		keys.put(a.key, a);
		ss.account = a;
		short[] last = new short[a.servers.size()];
		for (int i = 0; i < last.length; i++) {
			last[i] = (short) (int) a.servers.get(i);
		}
		reply(ss, q, 16, 49).b(0).s(a.key).writeShorts(last);
	}

	private void serverList(Session ss, UWAPSegment q) throws IOException {
		int[] load = new int[SERVERS.length];
		for (Account a : accounts.values()) {
			for (int s : a.roles.keySet()) {
				load[serverIndex(s)]++;
			}
		}
		Out r = reply(ss, q, 17, 4).strs(SERVER_NAMES).ints(load).ints(SERVERS);
		r.writeBooleans(new boolean[SERVERS.length]);
		r.s(""); // keep the client's CSB address
	}

	// ---------------------------------------------------------------- game server

	private void game(Session ss, UWAPSegment q) throws IOException {
		int cmd = q.mainType << 8 | (q.subType & 0xff);
		if (cmd == (48 << 8 | 1)) {
			loginGame(ss, q);
			return;
		}
		if (cmd == (48 << 8 | 7)) {
			enterGame(ss, q);
			return;
		}
		Role r = ss.role;
		if (r == null || r.server != q.dstId) {
			error(ss, q, "请先登录游戏");
			return;
		}
		r.seenAt = System.currentTimeMillis();
		switch (cmd) {
		case 48 << 8 | 12:
			recruitList(ss, q, r);
			break;
		case 48 << 8 | 14:
			recruit(ss, q, r, q.readInt());
			break;
		case 48 << 8 | 40:
			expand(ss, q, r, q.readByte(), false);
			break;
		case 48 << 8 | 71:
			expand(ss, q, r, q.readByte(), true);
			break;
		case 48 << 8 | 73:
			moveItem(ss, q, r, q.readInt(), q.readInt());
			break;
		case 48 << 8 | 65:
			r.bag = tidy(r.bag);
			storage(ss, q, r);
			break;
		case 48 << 8 | 48:
			onlinePrize(ss, q, r);
			break;
		case 48 << 8 | 51:
			signIn(ss, q, r, q.readByte());
			break;
		case 48 << 8 | 53:
			signInPrize(ss, q, r, q.readByte());
			break;
		case 48 << 8 | 56:
			takeGifts(ss, q, r);
			break;
		case 49 << 8 | 1:
			battle(ss, q, r, q.readInt(), q.readInt());
			break;
		case 49 << 8 | 8: // a battle 49/7 asked about; never sent by this server
			break;
		case 49 << 8 | 32:
			stageInfo(ss, q, r, q.readInt());
			break;
		case 49 << 8 | 38:
			eliteInfo(ss, q, r, q.readInt());
			break;
		case 49 << 8 | 42:
			eliteReset(ss, q, r, q.readInt());
			break;
		case 51 << 8 | 1:
			reply(ss, q, 51, 2).b(r.huntQuality).b(fateBagSize(r));
			break;
		case 51 << 8 | 3:
			q.readByte(); // the client's quality; the server's own is used
			huntOnce(ss, q, r);
			break;
		case 51 << 8 | 5:
		case 51 << 8 | 7:
		case 51 << 8 | 11:
		case 51 << 8 | 19:
			takeFates(ss, q, r, q.subType == 11 || q.subType == 19 ? q.readInt() : -1);
			break;
		case 51 << 8 | 9:
			huntAll(ss, q, r);
			break;
		case 51 << 8 | 13:
		case 51 << 8 | 15:
		case 51 << 8 | 17:
		case 51 << 8 | 21:
		case 51 << 8 | 23:
			fateBag(ss, q, r);
			break;
		case 56 << 8 | 6:
			download(ss, q, q.readInt(), q.readInt(), q.readInt());
			break;
		case 58 << 8 | 1:
			buyPower(ss, q, r, q.readInt());
			break;
		case 122 << 8 | 1:
			createGuild(ss, q, r, q.readString());
			break;
		case 122 << 8 | 3:
			q.readInt();
			guildList(ss, q, r, 1);
			break;
		case 122 << 8 | 11:
			q.readInt();
			q.readInt();
			guildList(ss, q, r, q.readInt());
			break;
		case 122 << 8 | 8:
			joinGuild(ss, q, r, q.readInt());
			break;
		case 122 << 8 | 43:
			q.readInt();
			smeltDay(r);
			guildData(ss, q, r);
			break;
		case 50 << 8 | 1:
			plant(ss, q, r, q.readByte(), q.readByte(), q.readInt());
			break;
		case 50 << 8 | 3:
		case 50 << 8 | 5:
		case 50 << 8 | 15:
			farmPlot(ss, q, r, q.readByte());
			break;
		case 50 << 8 | 13:
			harvest(ss, q, r, q.readByte());
			break;
		case 81 << 8 | 1:
			adventure(ss, q, r);
			break;
		case 81 << 8 | 3:
			advMove(ss, q, r, q.readInt(), q.readInt());
			break;
		case 81 << 8 | 5:
			advTake(ss, q, r);
			break;
		case 81 << 8 | 7:
			advEvent(ss, q, r);
			break;
		case 81 << 8 | 30: // tells the others what the table's figure said: nothing to answer
			break;
		case 62 << 8 | 1:
			escortList(ss, q, r);
			break;
		case 62 << 8 | 3:
			escortInfo(ss, q, r);
			break;
		case 62 << 8 | 5:
			escortReroll(ss, q, r);
			break;
		case 62 << 8 | 7:
			escortStart(ss, q, r);
			break;
		case 62 << 8 | 9:
			rob(ss, q, r, q.readInt());
			break;
		case 80 << 8 | 1:
			guildWar(ss, q);
			break;
		case 122 << 8 | 5:
			guildInfo(ss, q, r, q.readInt());
			break;
		case 122 << 8 | 12:
			guildAction(ss, q, r, q.readInt(), q.readInt());
			break;
		case 122 << 8 | 14:
			guildNotice(ss, q, r, q.readString());
			break;
		case 122 << 8 | 16:
			donate(ss, q, r, q.readInt());
			break;
		case 122 << 8 | 18:
			guildPrize(ss, q, r, q.readInt());
			break;
		case 56 << 8 | 1:
			boxPrizes(ss, q, q.readInt());
			break;
		case 56 << 8 | 3:
			openBox(ss, q, r, q.readInt());
			break;
		case 124 << 8 | 2:
			joinActivity(ss, q, r, q.readInt());
			break;
		case 124 << 8 | 4:
			claimActivity(ss, q, r, q.readInt(), q.readInt());
			break;
		case 54 << 8 | 1:
			ranking(ss, q, q.readInt());
			break;
		case 123 << 8 | 3:
			upStar(ss, q, r, q.readInt(), q.readInt());
			break;
		case 123 << 8 | 5: {
			int owner = q.readInt(), slot = q.readInt(), locks[] = new int[3];
			for (int i = 0; i < 3; i++) {
				q.readInt();
				locks[i] = q.readInt();
			}
			smelt(ss, q, r, owner, slot, locks);
			break;
		}
		case 123 << 8 | 9:
			activate(ss, q, r, q.readInt(), q.readInt(), q.readInt());
			break;
		case 48 << 8 | 68:
			chargePrize(ss, q, r, q.readInt());
			break;
		default:
			error(ss, q, "此功能暂未开放");
		}
	}

	private void loginGame(Session ss, UWAPSegment q) throws IOException {
		Account a = keys.get(q.readString());
		if (a == null) {
			reply(ss, q, 48, 2).b(-1).s("").s("登录已失效，请重新登录").s("").s("close").s("");
			return;
		}
		ss.account = a;
		ss.role = null;
		Role r = a.roles.get(q.dstId);
		if (r == null) {
			r = newRole(a.name, q.dstId);
			a.roles.put(q.dstId, r);
		}
		a.servers.remove((Integer) q.dstId);
		a.servers.add(0, q.dstId);
		reply(ss, q, 48, 2).b(0).s(r.name).s(update == null ? "" : "发现新版本，是否下载更新？").s("")
				.s(update == null ? "close" : "false").s(update == null ? "" : updateUrl);
	}

	private Role newRole(String name, int server) {
		Role r = new Role();
		r.id = nextId++;
		r.name = name;
		r.server = server;
		r.equip.put(0, item(201, 1));
		r.bag.add(item(202, 1));
		r.bag.add(item(101, 5));
		r.bag.add(item(301, 3));
		r.bag.add(item(LUCKY_BOX, 1));
		r.bank.add(item(102, 2));
		r.fateBag.add(fate(2));
		r.gifts.add(new Object[] { "新手礼包：铜钱×5000", 5000, 0 });
		r.gifts.add(new Object[] { "开服礼包：天币×50", 0, 50 });
		r.onlineAt = System.currentTimeMillis() + ONLINE[0][3] * 1000L;
		updateSlots(r);
		return r;
	}

	private Item item(int tpl, int count) {
		Item it = new Item();
		it.id = nextId++;
		it.tpl = tpl;
		it.count = count;
		return it;
	}

	private Fate fate(int quality) {
		Fate f = new Fate();
		f.id = nextId++;
		f.quality = quality;
		return f;
	}

	/** A slot opens (-2) at its level; a companion takes the first open one. */
	private static void updateSlots(Role r) {
		for (int i = 0; i < SLOT_LEVEL.length; i++) {
			if (r.slots[i] == 0 || r.slots[i] == -1) {
				r.slots[i] = r.level >= SLOT_LEVEL[i] ? -2 : -1;
			}
		}
	}

	private void enterGame(Session ss, UWAPSegment q) throws IOException {
		String name = q.readString();
		Role r = ss.account == null ? null : ss.account.roles.get(q.dstId);
		if (r == null || !r.name.equals(name)) {
			error(ss, q, "角色不存在");
			return;
		}
		ss.role = r;
		ss.entered = q;
		smeltDay(r);
		playerData(reply(ss, q, 48, 8), r);
		r.welcomed = true;
		reply(ss, q, 58, 7).b(1).s("");
		reply(ss, q, 48, 58).y(vipInfos(r));
		Out ref = reply(ss, q, 123, 2).h(r.pets.size() + 1).y(refining(r, -1));
		for (Pet p : r.pets) {
			ref.y(refining(r, p.id));
		}
		Out tasks = reply(ss, q, 52, 1).h(TASKS.length);
		for (Object[] t : TASKS) {
			tasks.y(task(r, t));
		}
		tasks.h(0); // no guides
		onlineInfo(ss, q, r);
		signInInfo(ss, q, r);
		giftsInfo(ss, q, r);
		r.loginDays.add(LocalDate.now());
		activities(ss, q);
		activityList(ss, q);
		chargePrizes(ss, q, r);
		Blob cd = new Blob();
		cd.writeByte(COOLDOWNS.length);
		for (int[] c : COOLDOWNS) {
			cd.writeByte(c[0]);
			cd.writeInt(c[1]);
			cd.writeInt(c[2]);
			cd.writeInt(c[3]);
		}
		reply(ss, q, 48, 42).y(cd.bytes());
		int away = r.seenAt == 0 ? 0 : (int) Math.min(OFFLINE_MAX, (System.currentTimeMillis() - r.seenAt) / 1000);
		reply(ss, q, 48, 44).i(away).i(away / 60 * r.level); // offline seconds and the exp they are worth
		reply(ss, q, 16, 54).l(System.currentTimeMillis());
	}

	/** 48/8: the layout of Player.initPlayerData2. */
	private void playerData(Out o, Role r) throws IOException {
		o.i(r.id).s(r.name).b(1).b(0).s("武将").i(r.level).l(r.exp).l(levelUpExp(r.level)).s("1");
		o.y(attrBlob(playerAttrs(r)));
		o.b(r.vip).l(r.totalCharge).i(r.money).i(r.currency).i(r.credit).i(r.power).i(r.fragments);
		o.i(r.guild == null ? 0 : r.guild.id).s(r.guild == null ? "" : r.guild.name).s(guildJob(r)).l(r.donate);
		o.s(r.welcomed ? "" : "欢迎来到龙城，" + r.name + "！");
		o.h(r.equip.size());
		for (Map.Entry<Integer, Item> e : r.equip.entrySet()) {
			o.b(e.getKey()).y(itemRecord(e.getValue()));
		}
		o.h(24).h(r.bagOpened).h(12).i(48);
		items(o, r.bag);
		o.h(12 + r.bankOpened).h(r.bankOpened).h(12).i(36);
		items(o, r.bank);
		o.y(fateList(r.fateBag)).y(fateList(r.palace));
		o.h(r.pets.size());
		for (Pet p : r.pets) {
			o.y(petRecord(r, p));
		}
		o.ints(r.slots).ints(SLOT_LEVEL);
		o.i(r.openProgress).shorts(STAGES.progress(r.passed)).i(r.eliteOpen).shorts(ELITE.progress(r.elitePassed));
		Blob items = new Blob();
		byte[] open = new byte[FUNCTIONS.length];
		items.writeInt(FUNCTIONS.length);
		for (int i = 0; i < FUNCTIONS.length; i++) {
			Object[] f = FUNCTIONS[i];
			Blob b = new Blob();
			for (int k = 0; k < 4; k++) {
				b.writeInt((Integer) f[k]);
			}
			b.writeUTF((String) f[4]);
			b.writeUTF((String) f[4]);
			b.writeUTF(f[4] + "_p");
			b.writeUTF((String) f[5]);
			b.writeUTF((String) f[6]);
			b.writeUTF(f[7] + "已开启");
			items.writeInt(b.size());
			items.write(b.bytes());
			open[i] = (byte) (int) (Integer) f[0];
		}
		o.y(items.bytes()).y(open);
		Blob levels = new Blob();
		levels.writeByte(VIP_MIN.length);
		for (int i = 0; i < VIP_MIN.length; i++) {
			levels.writeInt(i);
			levels.writeLong(VIP_MIN[i]);
			levels.writeUTF(i == 0 ? "普通玩家" : "每日可购买体力" + vip(VIP_POWER, i)[1] + "次，精英关卡重置"
					+ vip(VIP_ELITE_RESET, i)[1] + "次，一键猎命" + vip(VIP_HUNT_AUTO, i)[1] + "次，命格背包"
					+ vip(VIP_FATEBAG, i)[0] + "格。");
		}
		Blob settings = new Blob();
		settings.writeInt(26);
		for (int id = 1; id <= 26; id++) {
			settings.writeInt(id);
			settings.writeByte(0);
			for (int pay = 0; pay < 2; pay++) {
				settings.writeInt(VIP_MIN.length);
				for (int lv = 0; lv < VIP_MIN.length; lv++) {
					settings.writeByte(lv);
					settings.writeInt(vip(id, lv)[pay]);
				}
			}
		}
		o.y(levels.bytes()).y(settings.bytes());
	}

	private void items(Out o, List<Item> list) throws IOException {
		o.h(list.size());
		for (Item it : list) {
			o.y(itemRecord(it));
		}
	}

	private static long levelUpExp(int level) {
		return 100L * level * level;
	}

	private static String guildJob(Role r) {
		return r.guild == null ? "" : r.guild.master == r ? "帮主" : "帮众";
	}

	private static Map<Integer, Integer> playerAttrs(Role r) {
		Map<Integer, Integer> a = new LinkedHashMap<>();
		int lv = r.level;
		int[] base = { 0, 800 + lv * 100, 80 + lv * 10, 60 + lv * 8, 50 + lv * 8, 20 + lv * 5, 20 + lv * 5,
				20 + lv * 5, 90, 5, 5, 5, 50 };
		for (int i = 1; i < base.length; i++) {
			a.put(i, base[i]);
		}
		for (Item it : r.equip.values()) {
			Object[] t = it.t();
			for (int i = 11; i < t.length; i += 2) {
				a.merge((Integer) t[i], (Integer) t[i + 1], Integer::sum);
			}
		}
		for (Fate f : r.worn.getOrDefault(0, new ArrayList<>())) {
			a.merge((Integer) FATES[f.quality][3], f.level * (Integer) FATES[f.quality][4], Integer::sum);
		}
		int slotLevel = 0;
		for (int l : SLOT_LEVEL) {
			slotLevel = lv >= l ? l : slotLevel;
		}
		a.put(30, lv);
		a.put(60, slotLevel);
		a.put(95, fightPower(a));
		a.put(96, 0);
		return a;
	}

	private static Map<Integer, Integer> petAttrs(Role r, Pet p) {
		Map<Integer, Integer> a = new LinkedHashMap<>();
		Object[] t = p.t;
		a.put(1, (Integer) t[6] + (p.level - 1) * 90);
		a.put(2, (Integer) t[3] + (p.level - 1) * 10);
		a.put(3, (Integer) t[4] + (p.level - 1) * 10);
		a.put(4, (Integer) t[5] + (p.level - 1) * 10);
		a.put(5, 10 * p.level);
		for (Fate f : r.worn.getOrDefault(p.id, new ArrayList<>())) {
			a.merge((Integer) FATES[f.quality][3], f.level * (Integer) FATES[f.quality][4], Integer::sum);
		}
		a.put(30, p.level);
		a.put(95, fightPower(a));
		a.put(96, (Integer) t[9]);
		return a;
	}

	private static int fightPower(Map<Integer, Integer> a) {
		return a.get(1) / 10 + a.get(2) + a.get(3) + a.get(4) + a.getOrDefault(5, 0) / 3;
	}

	private static byte[] attrBlob(Map<Integer, Integer> attrs) throws IOException {
		Blob b = new Blob();
		b.writeByte(attrs.size());
		for (Map.Entry<Integer, Integer> e : attrs.entrySet()) {
			b.writeByte(e.getKey());
			b.writeInt(e.getValue());
		}
		return b.bytes();
	}

	/** GameItem.load's record. */
	private static void writeItem(DataOutputStream d, Item it) throws IOException {
		Object[] t = it.t();
		int type = (Integer) t[1];
		d.writeInt(it.id);
		d.writeByte(it.count);
		d.writeUTF((String) t[8]);
		d.writeByte(type);
		d.writeByte(0x08); // used on oneself
		d.writeShort(0); // upgrade level
		d.writeShort((Integer) t[6]);
		d.writeShort((Integer) t[6]);
		d.writeByte((Integer) t[2]);
		d.writeInt((Integer) t[3]);
		d.writeByte((Integer) t[4]);
		d.writeByte(0x02); // sells to NPCs
		d.writeUTF((String) t[9]);
		d.writeUTF((String) t[10]);
		d.writeInt((Integer) t[7]);
		d.writeInt(it.tpl);
		d.writeInt(-1);
		d.writeInt(-1);
		d.writeByte(it.tpl == LUCKY_BOX ? 2 : -1); // use effect: the lucky box, or none
		if (it.tpl == LUCKY_BOX) {
			d.writeByte(0);
		}
		if (type == 29) {
			d.writeByte((Integer) t[5]);
			d.writeInt(0); // not upgraded: no prefix follows
			d.writeByte(0); // every job
			d.writeByte((t.length - 11) / 2);
			for (int i = 11; i < t.length; i += 2) {
				d.writeByte((Integer) t[i]);
				d.writeInt((Integer) t[i + 1]);
			}
		}
	}

	private static byte[] itemRecord(Item it) throws IOException {
		Blob b = new Blob();
		writeItem(b, it);
		return b.bytes();
	}

	/** Fate.load's record. */
	private static void writeFate(DataOutputStream d, Fate f) throws IOException {
		Object[] t = FATES[f.quality];
		d.writeInt(f.id);
		d.writeInt(f.quality + 1);
		d.writeUTF((String) t[0]);
		d.writeByte(f.quality);
		d.writeInt((Integer) t[1]);
		d.writeInt(f.quality == 1 ? 1 : 0);
		int attr = (Integer) t[3];
		d.writeByte(attr == 0 ? 0 : 1);
		if (attr != 0) {
			d.writeByte(attr);
			d.writeInt(f.level * (Integer) t[4]);
		}
		d.writeUTF((String) t[2]);
		d.writeInt(f.exp);
		d.writeInt(nextFateExp(f));
		d.writeInt(f.level);
		d.writeInt(worth(f));
	}

	private static byte[] fateRecord(Fate f) throws IOException {
		Blob b = new Blob();
		writeFate(b, f);
		return b.bytes();
	}

	private static byte[] fateList(List<Fate> list) throws IOException {
		Blob b = new Blob();
		b.writeShort(list.size());
		for (Fate f : list) {
			writeFate(b, f);
		}
		return b.bytes();
	}

	/** Pet.load's record. */
	private static byte[] petRecord(Role r, Pet p) throws IOException {
		Blob b = new Blob();
		b.writeInt(p.id);
		b.writeInt((Integer) p.t[0]);
		b.writeUTF((String) p.t[10]);
		b.writeUTF((String) p.t[11]);
		b.writeInt(p.level);
		b.writeLong(p.exp);
		b.writeLong(levelUpExp(p.level));
		b.writeUTF(String.valueOf(p.t[1]));
		b.write(attrBlob(petAttrs(r, p)));
		b.writeByte(p.equip.size());
		for (Map.Entry<Integer, Item> e : p.equip.entrySet()) {
			b.writeByte(e.getKey());
			writeItem(b, e.getValue());
		}
		return b.bytes();
	}

	/** RecruitRefingData's record: the owner, then five slots with three properties each. */
	/** The refining slots of a unit (RecruitRefingData record). */
	private static byte[] refining(Role r, int owner) throws IOException {
		Blob b = new Blob();
		b.writeInt(owner);
		for (int slot = 1; slot <= 5; slot++) {
			b.write(soulSlot(r, owner, slot));
		}
		return b.bytes();
	}

	/** 48/34 with attribute changes only (ids as in AbstractUnit). */
	private void attrs(Session ss, UWAPSegment q, int unit, int... pairs) throws IOException {
		Map<Integer, Integer> a = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			a.put(pairs[i], pairs[i + 1]);
		}
		reply(ss, q, 48, 34).i(unit).y(new byte[0]).y(attrBlob(a));
	}

	/**
	 * Money, currency and items gained: into the bag (a stack of the kind with room grows), then
	 * 48/16 with the lines and 48/34 with the new amounts. items: (template, count) pairs.
	 */
	private void gain(Session ss, UWAPSegment q, Role r, int money, int currency, int... items)
			throws IOException {
		r.money += money;
		r.currency += currency;
		Out o = reply(ss, q, 48, 16).i(money).i(currency).h(items.length / 2);
		for (int i = 0; i < items.length; i += 2) {
			Item it = null;
			for (Item x : r.bag) {
				it = x.tpl == items[i] && x.count + items[i + 1] <= (Integer) x.t()[4] ? x : it;
			}
			if (it == null) {
				it = item(items[i], 0);
				r.bag.add(it);
			}
			it.count += items[i + 1];
			o.i(items[i + 1]).y(itemRecord(it));
		}
		attrs(ss, q, -1, 90, r.money, 91, r.currency);
	}

	// ---------------------------------------------------------------- tasks

	private static int have(Role r, int task) {
		switch (task) {
		case 1:
			return r.passed.contains(STAGES.order.get(0)) ? 1 : 0;
		case 2:
			return Math.min(r.pets.size(), 1);
		default:
			return Math.min(r.hunts, 1);
		}
	}

	/** Task.load's record with its one condition (TaskCondition.load). */
	private static byte[] task(Role r, Object[] t) throws IOException {
		int have = have(r, (Integer) t[0]);
		Blob b = new Blob();
		b.writeInt((Integer) t[0]);
		b.writeByte((Integer) t[1]);
		b.writeByte(have >= 1 ? 3 : 1);
		b.writeUTF((String) t[5]);
		b.writeUTF((String) t[6]);
		b.writeUTF((String) t[7]);
		b.writeInt((Integer) t[2]);
		b.writeBoolean(true);
		b.writeInt((Integer) t[3]);
		b.writeInt((Integer) t[4]);
		b.writeByte(1);
		b.writeInt(1);
		b.writeUTF((String) t[8]);
		b.writeByte((Integer) t[9]);
		b.writeInt((Integer) t[9] == 0 ? STAGES.order.get(0) : (Integer) t[10]);
		b.writeInt(1);
		b.writeInt(have);
		b.writeBoolean(have >= 1);
		return b.bytes();
	}

	/** 52/4 when a task's count goes from 0 to done. */
	private void taskProgress(Session ss, UWAPSegment q, Role r, int task, int before) throws IOException {
		int have = have(r, task);
		if (have != before) {
			reply(ss, q, 52, 4).i(task).i(1).i(have).z(have >= 1).z(have >= 1);
		}
	}

	// ---------------------------------------------------------------- VIP and power

	/** {free, paid} uses a day of a VIP feature at a VIP level. */
	private static int[] vip(int id, int level) {
		switch (id) {
		case 1:
			return new int[] { 3, 2 + level * 2 };
		case VIP_FATEBAG:
			return new int[] { 12 + level * 2, 0 };
		case VIP_ELITE_RESET:
			return new int[] { 0, 1 + level };
		case VIP_POWER:
			return new int[] { 1, 2 + level * 2 };
		case VIP_HUNT_AUTO:
			return new int[] { 0, 1 + level };
		default:
			return new int[] { 1, level };
		}
	}

	private static int vipCost(int id) {
		return id == VIP_ELITE_RESET || id == VIP_POWER ? 20 : 10;
	}

	/** {free, paid} uses left today. */
	private static int[] vipLeft(Role r, int id) {
		int[] v = vip(id, r.vip);
		int used = r.vipUsed.getOrDefault(id, 0);
		return new int[] { Math.max(v[0] - used, 0), Math.max(v[1] - Math.max(used - v[0], 0), 0) };
	}

	private static byte[] vipInfos(Role r) throws IOException {
		Blob b = new Blob();
		b.writeInt(26);
		for (int id = 1; id <= 26; id++) {
			int[] left = vipLeft(r, id);
			b.writeInt(id);
			b.writeInt(left[0]);
			b.writeInt(left[1]);
			b.writeInt(vipCost(id));
		}
		return b.bytes();
	}

	/** Uses one of a VIP feature (48/46 follows); false when none is left today. */
	private boolean useVip(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		int[] left = vipLeft(r, id);
		if (left[0] + left[1] == 0) {
			return false;
		}
		r.vipUsed.merge(id, 1, Integer::sum);
		left = vipLeft(r, id);
		reply(ss, q, 48, 46).i(id).i(left[0]).i(left[1]).i(vipCost(id));
		return true;
	}

	/** 58/1 with the power to buy: a free use first, then paid ones; 58/127 when currency is short. */
	private void buyPower(Session ss, UWAPSegment q, Role r, int amount) throws IOException {
		int[] left = vipLeft(r, VIP_POWER);
		if (left[0] == 0 && left[1] > 0 && r.currency < vipCost(VIP_POWER)) {
			reply(ss, q, 58, 127);
			return;
		}
		if (!useVip(ss, q, r, VIP_POWER)) {
			error(ss, q, "今日购买体力的次数已用完");
			return;
		}
		if (left[0] == 0) {
			r.currency -= vipCost(VIP_POWER);
		}
		r.power += amount;
		attrs(ss, q, -1, 93, r.power, 91, r.currency);
	}

	// ---------------------------------------------------------------- top menu: prizes, sign-in

	private void onlineInfo(Session ss, UWAPSegment q, Role r) throws IOException {
		if (r.onlineIndex >= ONLINE.length) {
			reply(ss, q, 48, 49).b(0).i(0).i(-1).y(new byte[0]);
			return;
		}
		int[] p = ONLINE[r.onlineIndex];
		int left = (int) Math.max(0, (r.onlineAt - System.currentTimeMillis() + 999) / 1000);
		byte[] data = new byte[0];
		if (p[0] == 2) {
			Item it = item(p[2], p[1]);
			it.id = 0;
			data = itemRecord(it);
		}
		reply(ss, q, 48, 49).b(p[0]).i(p[1]).i(left).y(data);
	}

	private void onlinePrize(Session ss, UWAPSegment q, Role r) throws IOException {
		if (r.onlineIndex >= ONLINE.length || r.onlineAt > System.currentTimeMillis()) {
			error(ss, q, r.onlineIndex >= ONLINE.length ? "宝箱已经领完了" : "宝箱还没有打开");
			return;
		}
		int[] p = ONLINE[r.onlineIndex++];
		if (p[0] == 2) {
			gain(ss, q, r, 0, 0, p[2], p[1]);
		} else {
			gain(ss, q, r, p[0] == 0 ? p[1] : 0, p[0] == 1 ? p[1] : 0);
		}
		if (r.onlineIndex < ONLINE.length) {
			r.onlineAt = System.currentTimeMillis() + ONLINE[r.onlineIndex][3] * 1000L;
		}
		onlineInfo(ss, q, r);
	}

	private void signInInfo(Session ss, UWAPSegment q, Role r) throws IOException {
		LocalDate today = LocalDate.now();
		byte[] days = new byte[r.signed.size()], got = new byte[r.signPrizes.size()];
		int i = 0;
		for (int d : r.signed) {
			days[i++] = (byte) d;
		}
		i = 0;
		for (int d : r.signPrizes) {
			got[i++] = (byte) d;
		}
		byte[] prizes = new byte[SIGNIN_PRIZES.length];
		for (i = 0; i < prizes.length; i++) {
			prizes[i] = (byte) SIGNIN_PRIZES[i];
		}
		reply(ss, q, 48, 50).b(today.lengthOfMonth()).b(today.getDayOfMonth()).b(r.signed.size()).y(days)
				.y(prizes).y(got).b(r.lateSigns).b(10);
	}

	/** Today, or a missed day for 10 currency while late sign-ins last; each gives 1000 money. */
	private void signIn(Session ss, UWAPSegment q, Role r, int day) throws IOException {
		int today = LocalDate.now().getDayOfMonth();
		boolean late = day < today;
		String reason = day < 1 || day > today ? "还不能签到" : r.signed.contains(day) ? "这一天已经签过了"
				: late && r.lateSigns == 0 ? "补签次数已用完" : late && r.currency < 10 ? "天币不足" : null;
		if (reason == null) {
			r.signed.add(day);
			if (late) {
				r.lateSigns--;
				r.currency -= 10;
			}
			gain(ss, q, r, 1000, 0);
		}
		signInInfo(ss, q, r);
		reply(ss, q, 48, 52).b(reason == null ? 0 : 1).s(reason == null ? "签到成功，获得铜钱1000" : reason);
		if (reason == null && !r.guided && have(r, 1) == 0) {
			newPlayerGuide(ss, q, r);
		}
	}

	/**
	 * 52/1 with no tasks and the new player's guide (Guide.load's record), sent once. It comes with
	 * a sign-in, as the sign-in window is then open: 52/1 with a guide reads the top window's id.
	 */
	private void newPlayerGuide(Session ss, UWAPSegment q, Role r) throws IOException {
		r.guided = true;
		Blob b = new Blob();
		b.writeInt(2); // starts at once
		b.writeInt((Integer) TASKS[0][0]);
		b.writeInt(GUIDE.length);
		for (Object[] g : GUIDE) {
			b.writeInt((Integer) g[0]);
			b.writeUTF((String) g[1]);
			b.writeInt(0); // portrait on the left
			b.writeUTF((String) g[2]);
			b.writeUTF((String) g[3]);
			b.writeUTF((String) g[4]);
			b.writeUTF("");
			b.writeByte((Integer) g[5]);
			b.writeUTF((String) g[6]);
			b.writeUTF(""); // over any window
		}
		reply(ss, q, 52, 1).h(0).h(1).y(b.bytes());
	}

	private void signInPrize(Session ss, UWAPSegment q, Role r, int count) throws IOException {
		boolean known = false;
		for (int c : SIGNIN_PRIZES) {
			known |= c == count;
		}
		if (!known || r.signPrizes.contains(count) || r.signed.size() < count) {
			reply(ss, q, 48, 54).b(1).s("不能领取这份奖励");
			return;
		}
		r.signPrizes.add(count);
		gain(ss, q, r, 1000 * count, 0, 102, 1);
		signInInfo(ss, q, r);
		reply(ss, q, 48, 54).b(0).s("");
	}

	private void giftsInfo(Session ss, UWAPSegment q, Role r) throws IOException {
		Out o = reply(ss, q, 48, 55).h(r.gifts.size());
		for (Object[] g : r.gifts) {
			o.s((String) g[0]);
		}
	}

	private void takeGifts(Session ss, UWAPSegment q, Role r) throws IOException {
		if (r.gifts.isEmpty()) {
			reply(ss, q, 48, 57).b(1).s("没有可领取的奖励");
			return;
		}
		int money = 0, currency = 0;
		for (Object[] g : r.gifts) {
			money += (Integer) g[1];
			currency += (Integer) g[2];
		}
		r.gifts.clear();
		gain(ss, q, r, money, currency);
		giftsInfo(ss, q, r);
		reply(ss, q, 48, 57).b(0).s("");
	}

	// ---------------------------------------------------------------- companions

	private void recruitList(Session ss, UWAPSegment q, Role r) throws IOException {
		int n = COMPANIONS.length;
		int[][] ints = new int[12][n];
		String[][] strs = new String[4][n];
		byte[] quality = new byte[n];
		for (int i = 0; i < n; i++) {
			Object[] t = COMPANIONS[i];
			int[] v = { (Integer) t[0], (Integer) t[1], (Integer) t[1], (Integer) t[2], (Integer) t[3],
					(Integer) t[4], (Integer) t[5], (Integer) t[6], (Integer) t[7], 0,
					(r.level >= (Integer) t[2] ? 1 : 0) | (pet(r, (Integer) t[0]) != null ? 8 : 0), (Integer) t[8] };
			for (int k = 0; k < v.length; k++) {
				ints[k][i] = v[k];
			}
			for (int k = 0; k < 4; k++) {
				strs[k][i] = (String) t[10 + k];
			}
			quality[i] = (byte) (int) (Integer) t[9];
		}
		Out o = reply(ss, q, 48, 13).ints(ints[0]).strs(strs[0]).ints(ints[1]).ints(ints[2]).strs(strs[1])
				.strs(strs[2]).strs(strs[3]);
		for (int k = 3; k < 12; k++) {
			o.ints(ints[k]);
		}
		o.y(quality);
	}

	private static Pet pet(Role r, int companion) {
		for (Pet p : r.pets) {
			if ((Integer) p.t[0] == companion) {
				return p;
			}
		}
		return null;
	}

	private void recruit(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		Object[] t = null;
		for (Object[] c : COMPANIONS) {
			t = (Integer) c[0] == id ? c : t;
		}
		String reason = t == null ? "没有这位伙伴" : pet(r, id) != null ? "这位伙伴已在队中"
				: r.level < (Integer) t[2] ? "等级不足" : r.credit < (Integer) t[7] ? "声望不足"
				: r.money < (Integer) t[8] ? "铜钱不足" : null;
		if (reason != null) {
			error(ss, q, reason);
			return;
		}
		int before = have(r, 2);
		Pet p = new Pet();
		p.id = nextId++;
		p.t = t;
		r.pets.add(p);
		r.money -= (Integer) t[8];
		for (int i = 0; i < r.slots.length; i++) {
			if (r.slots[i] == -2) {
				r.slots[i] = p.id;
				break;
			}
		}
		reply(ss, q, 48, 15).y(petRecord(r, p)).y(refining(r, p.id));
		attrs(ss, q, -1, 90, r.money);
		reply(ss, q, 48, 33).ints(r.slots);
		taskProgress(ss, q, r, 2, before);
	}

	// ---------------------------------------------------------------- bag and storage

	private void expand(Session ss, UWAPSegment q, Role r, int count, boolean bank) throws IOException {
		int opened = bank ? r.bankOpened : r.bagOpened;
		int cost = 0;
		for (int i = opened; i < opened + count; i++) {
			cost += bank ? (i + 1) * 2 + 10 : (i + 1) * 5 + 5;
		}
		if (count <= 0 || opened + count > 12) {
			error(ss, q, "无法开启更多格子");
			return;
		}
		if (r.currency < cost) {
			reply(ss, q, 58, 127);
			return;
		}
		r.currency -= cost;
		if (bank) {
			r.bankOpened += count;
			reply(ss, q, 48, 72).h(12 + r.bankOpened).h(r.bankOpened).h(12);
		} else {
			r.bagOpened += count;
			reply(ss, q, 48, 41).h(24).h(r.bagOpened).h(12);
		}
		attrs(ss, q, -1, 91, r.currency);
	}

	private void moveItem(Session ss, UWAPSegment q, Role r, int id, int mode) throws IOException {
		List<Item> from = mode == 1 ? r.bag : r.bank, to = mode == 1 ? r.bank : r.bag;
		int room = mode == 1 ? 12 + r.bankOpened : 24 + r.bagOpened;
		Item it = null;
		for (Item i : from) {
			it = i.id == id ? i : it;
		}
		if (it == null || to.size() >= room) {
			error(ss, q, it == null ? "物品不存在" : mode == 1 ? "行囊已满" : "背包已满");
			return;
		}
		from.remove(it);
		to.add(it);
		storage(ss, q, r);
	}

	/** Stacks of one kind merged up to their size, ordered by kind. */
	private static List<Item> tidy(List<Item> bag) {
		List<Item> ret = new ArrayList<>();
		List<Item> sorted = new ArrayList<>(bag);
		sorted.sort(Comparator.comparingInt(i -> i.tpl));
		for (Item it : sorted) {
			Item last = ret.isEmpty() ? null : ret.get(ret.size() - 1);
			int max = (Integer) it.t()[4];
			if (last != null && last.tpl == it.tpl && last.count < max) {
				int moved = Math.min(max - last.count, it.count);
				last.count += moved;
				it.count -= moved;
			}
			if (it.count > 0) {
				ret.add(it);
			}
		}
		return ret;
	}

	private void storage(Session ss, UWAPSegment q, Role r) throws IOException {
		Out o = reply(ss, q, 48, 66);
		items(o, r.bag);
		items(o, r.bank);
	}

	/**
	 * 56/6: an item (kind 0) or fate (kind 1) of a player on this server, by its id, or the player's
	 * fortune sign (kind 2).
	 */
	private void download(Session ss, UWAPSegment q, int playerId, int kind, int id) throws IOException {
		byte[] data = new byte[0];
		for (Account a : accounts.values()) {
			Role r = a.roles.get(q.dstId);
			if (r == null || r.id != playerId) {
				continue;
			}
			if (kind == 0) {
				List<Item> all = new ArrayList<>(r.bag);
				all.addAll(r.bank);
				all.addAll(r.equip.values());
				for (Pet p : r.pets) {
					all.addAll(p.equip.values());
				}
				for (Item it : all) {
					data = it.id == id ? itemRecord(it) : data;
				}
			} else if (kind == 1) {
				List<Fate> all = new ArrayList<>(r.fateBag);
				all.addAll(r.palace);
				r.worn.values().forEach(all::addAll);
				for (Fate f : all) {
					data = f.id == id ? fateRecord(f) : data;
				}
			} else if (kind == 2) {
				Object[] t = SIGNS[(r.id + LocalDate.now().getDayOfYear()) % SIGNS.length];
				Blob b = new Blob();
				b.writeInt(r.id);
				b.writeByte((Integer) t[0]);
				b.writeUTF((String) t[1]);
				for (int k = 3; k <= 4; k++) {
					b.writeByte(((String[]) t[k]).length);
					for (String line : (String[]) t[k]) {
						b.writeUTF(line);
					}
				}
				b.writeInt((Integer) t[2]);
				b.writeInt((Integer) t[5]);
				data = b.bytes();
			}
		}
		reply(ss, q, 56, 7).i(kind).i(playerId).i(id).y(data);
	}

	// ---------------------------------------------------------------- stages and battles

	private static int stageLevel(Layout l, int id) {
		return l.level.getOrDefault(id >> 8, 1) + (l == ELITE ? 5 : 0);
	}

	private static String[] enemies(int id) {
		int n = (id >> 8) & 0xff;
		return new String[] { ENEMIES[n % 4], ENEMIES[(n + 1) % 4], ENEMIES[4] };
	}

	private void stageInfo(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		boolean passed = STAGES.instancePassed(r.passed, id >> 8);
		int level = stageLevel(STAGES, id);
		reply(ss, q, 49, 33).z(passed).h(level).h(level + 4).s("第" + (id >> 16) + "章 第" + ((id >> 8) & 0xff) + "关")
				.strs(enemies(id)).h(r.power / POWER_PER_BATTLE).h(1).z(!passed);
	}

	/** 0 when the elite step can be fought, else the reset price, -1 when no reset is left today. */
	private static int eliteState(Role r, int id) {
		if (!r.eliteCleared.contains(id)) {
			return 0;
		}
		int[] left = vipLeft(r, VIP_ELITE_RESET);
		return left[0] + left[1] == 0 ? -1 : vipCost(VIP_ELITE_RESET);
	}

	private void eliteInfo(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		int level = stageLevel(ELITE, id);
		Item drop = item(203, 1);
		drop.id = 0;
		reply(ss, q, 49, 39).i(id).i(eliteState(r, id)).s("精英：第" + ((id >> 8) & 0xff) + "关").h(level)
				.h(level + 4).strs(enemies(id)).h(1).y(itemRecord(drop));
	}

	private void eliteReset(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		int state = eliteState(r, id);
		if (state == -1 || state > r.currency) {
			reply(ss, q, 49, 43).b(-1).s(state == -1 ? "今日重置次数已用完" : "天币不足");
			return;
		}
		if (state > 0) {
			useVip(ss, q, r, VIP_ELITE_RESET);
			r.currency -= state;
			r.eliteCleared.remove(id);
			attrs(ss, q, -1, 91, r.currency);
		}
		reply(ss, q, 49, 43).b(0).s("");
	}

	private Fighter fighter(int id, int side, int pos, String name, String image, int hp, int atk, int def) {
		Fighter f = new Fighter();
		f.id = id;
		f.side = side;
		f.pos = pos;
		f.name = name;
		f.image = image;
		f.hp = f.maxHp = hp;
		f.atk = atk;
		f.def = def;
		return f;
	}

	/**
	 * 49/1 (step, mode 0 stage, 1 elite): the battle (49/2) of the player and the companions of the
	 * formation against the step's enemies, computed here; a win pays (49/23, 48/16, 48/34) and
	 * moves the progress on (49/22, 49/37 for a cleared stage, 49/41 elite, 52/4).
	 */
	private void battle(Session ss, UWAPSegment q, Role r, int id, int mode) throws IOException {
		Layout l = mode == 1 ? ELITE : STAGES;
		int open = mode == 1 ? r.eliteOpen : r.openProgress;
		int idx = l.order.indexOf(id);
		String reason = idx < 0 ? "关卡不存在" : idx > l.index(open) ? "关卡尚未开启"
				: r.power < POWER_PER_BATTLE ? "体力不足" : mode == 1 && r.eliteCleared.contains(id) ? "今日已通关，请先重置"
				: null;
		if (reason != null) {
			error(ss, q, reason);
			return;
		}
		int level = stageLevel(l, id);
		boolean boss = idx + 1 == l.order.size() || l.order.get(idx + 1) >> 8 != id >> 8;
		boolean win = fight(ss, q, r, enemies(id), level, 2 + (id & 1), boss);
		r.power -= POWER_PER_BATTLE;
		if (!win) {
			reply(ss, q, 49, 23).i(0).i(0).strs(new String[0]);
			attrs(ss, q, -1, 93, r.power);
			return;
		}
		int exp = level * 30 + 20, money = level * 50 + 100, credit = 0;
		int task1 = have(r, 1);
		boolean first = (mode == 1 ? r.elitePassed : r.passed).add(id);
		if (mode == 1) {
			r.eliteCleared.add(id);
		}
		int next = -2;
		if (first && idx == l.index(open) && idx + 1 < l.order.size()) {
			next = l.order.get(idx + 1);
		}
		boolean stageClear = mode == 0 && first
				&& l.instances.get(id >> 16).stream().allMatch(i -> STAGES.instancePassed(r.passed, i));
		if (stageClear) {
			credit = 100;
			r.credit += credit;
		}
		reply(ss, q, 49, 23).i(exp).i(money).strs(new String[] { "强化石×1" });
		gain(ss, q, r, money, 0, 301, 1);
		levelUp(ss, q, r, exp);
		for (int slot : r.slots) {
			for (Pet p : r.pets) {
				if (p.id == slot) {
					petExp(ss, q, r, p, exp);
				}
			}
		}
		if (next != -2 && mode == 0) {
			r.openProgress = next;
			reply(ss, q, 49, 22).i(next).b(next >> 16 != id >> 16 ? 1 : 0); // a stage's first step: its intro
		}
		if (stageClear) {
			reply(ss, q, 49, 37).i(0).i(0).i(0).i(credit);
		}
		if (mode == 1) {
			if (next != -2) {
				r.eliteOpen = next;
			}
			reply(ss, q, 49, 41).shorts(ELITE.progress(r.elitePassed)).i(r.eliteOpen);
		}
		taskProgress(ss, q, r, 1, task1);
	}

	/**
	 * 49/2 for a battle of the player's formation against count enemies of the level (the last
	 * one a boss when boss is set), computed round by round; true when the player's side won.
	 */
	private boolean fight(Session ss, UWAPSegment q, Role r, String[] names, int level, int count, boolean boss)
			throws IOException {
		List<Fighter> all = new ArrayList<>();
		Map<Integer, Integer> pa = playerAttrs(r);
		all.add(fighter(r.id, 0, 1, r.name, "1", pa.get(1), pa.get(2), pa.get(5)));
		int[] places = { 0, 2, 4, 3, 5 };
		for (int i = 0, k = 0; i < r.slots.length; i++) {
			Pet p = null;
			for (Pet x : r.pets) {
				p = x.id == r.slots[i] ? x : p;
			}
			if (p != null) {
				Map<Integer, Integer> a = petAttrs(r, p);
				Fighter f = fighter(p.id, 0, places[k++], (String) p.t[10], String.valueOf(p.t[1]), a.get(1), a.get(2),
						a.get(5));
				f.skill = (String) p.t[12];
				all.add(f);
			}
		}
		for (int i = 0; i < count; i++) {
			boolean b = boss && i == count - 1;
			all.add(fighter(1000000 + i, 1, i, names[b ? 2 : i % 2], String.valueOf(b ? 25 : 21 + i),
					(b ? 600 : 300) + level * 80, 40 + level * 12, level * 4));
		}
		Out o = reply(ss, q, 49, 2).s("battlebg").h(all.size());
		for (Fighter f : all) {
			o.i(f.id).b(f.side).b(f.pos).s(f.name).s(f.image).i(f.hp).i(f.maxHp);
		}
		Blob movie = new Blob();
		int actions = 0, round = 1;
		for (; round <= 20 && alive(all, 0) && alive(all, 1); round++) {
			for (Fighter a : all) {
				if (a.hp <= 0 || !alive(all, 1 - a.side)) {
					continue;
				}
				List<Fighter> foes = new ArrayList<>();
				for (Fighter f : all) {
					if (f.side != a.side && f.hp > 0) {
						foes.add(f);
					}
				}
				boolean skill = !a.skill.isEmpty() && round % 3 == 0;
				if (!skill) {
					foes = List.of(foes.get(random.nextInt(foes.size())));
				}
				movie.writeShort(round);
				movie.writeInt(a.id);
				movie.writeUTF(skill ? a.skill : "");
				movie.writeShort(foes.size());
				for (Fighter t : foes) {
					int roll = random.nextInt(100), kind = roll < 5 ? 2 : roll < 15 ? 1 : 0;
					int damage = kind == 2 ? 0 : Math.max(1, a.atk - t.def / 2) * (90 + random.nextInt(21)) / 100
							* (kind == 1 ? 2 : 1) * (skill ? 7 : 10) / 10;
					t.hp = Math.max(0, t.hp - damage);
					movie.writeInt(t.id);
					movie.writeByte(kind);
					movie.writeInt(damage);
					movie.writeInt(t.hp);
				}
				actions++;
			}
		}
		boolean win = !alive(all, 1);
		o.h(actions).raw(movie.bytes()).b(win ? 1 : 0);
		return win;
	}

	private static boolean alive(List<Fighter> all, int side) {
		for (Fighter f : all) {
			if (f.side == side && f.hp > 0) {
				return true;
			}
		}
		return false;
	}

	/** 48/34 for the player: exp records (a level record only on a level up) and the attributes. */
	private void levelUp(Session ss, UWAPSegment q, Role r, int gained) throws IOException {
		int before = r.level;
		r.exp += gained;
		while (r.exp >= levelUpExp(r.level)) {
			r.exp -= levelUpExp(r.level);
			r.level++;
		}
		Blob b = new Blob();
		b.writeByte(1);
		b.writeInt(gained);
		b.writeByte(2);
		b.writeLong(r.exp);
		b.writeByte(3);
		b.writeLong(levelUpExp(r.level));
		Map<Integer, Integer> a = new LinkedHashMap<>();
		if (r.level != before) {
			b.writeByte(4);
			b.writeInt(r.level);
			updateSlots(r);
			a.putAll(playerAttrs(r));
		}
		a.put(92, r.credit);
		a.put(93, r.power);
		reply(ss, q, 48, 34).i(-1).y(b.bytes()).y(attrBlob(a));
		newCompanions(ss, q, r, before);
	}

	/** 49/45 (ids, portraits, names) for the companions the levels since before opened to recruiting. */
	private void newCompanions(Session ss, UWAPSegment q, Role r, int before) throws IOException {
		List<Object[]> open = new ArrayList<>();
		for (Object[] t : COMPANIONS) {
			if ((Integer) t[2] > before && (Integer) t[2] <= r.level && pet(r, (Integer) t[0]) == null) {
				open.add(t);
			}
		}
		if (open.isEmpty()) {
			return;
		}
		int[] ids = new int[open.size()], portraits = new int[open.size()];
		String[] names = new String[open.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = (Integer) open.get(i)[0];
			portraits[i] = (Integer) open.get(i)[1];
			names[i] = (String) open.get(i)[10];
		}
		reply(ss, q, 49, 45).ints(ids).ints(portraits).strs(names);
	}

	/** 48/34 for a companion: its exp records always end with its level (see Pet.curLevel). */
	private void petExp(Session ss, UWAPSegment q, Role r, Pet p, int gained) throws IOException {
		p.exp += gained;
		while (p.exp >= levelUpExp(p.level) && p.level < r.level) {
			p.exp -= levelUpExp(p.level);
			p.level++;
		}
		Blob b = new Blob();
		b.writeByte(1);
		b.writeInt(gained);
		b.writeByte(2);
		b.writeLong(p.exp);
		b.writeByte(3);
		b.writeLong(levelUpExp(p.level));
		b.writeByte(4);
		b.writeInt(p.level);
		reply(ss, q, 48, 34).i(p.id).y(b.bytes()).y(attrBlob(petAttrs(r, p)));
	}

	// ---------------------------------------------------------------- fate hunting and the fate bag

	private static int fateBagSize(Role r) {
		return vip(VIP_FATEBAG, r.vip)[0];
	}

	private static int nextFateExp(Fate f) {
		return 100 * f.level * Math.max(f.quality, 1);
	}

	/** The exp a fate gives when it is devoured. */
	private static int worth(Fate f) {
		return 50 * f.quality * f.level + f.exp;
	}

	/** One hunt at the role's belle level, paid; the belle goes up a level or back to the first. */
	private Fate hunt(Role r) {
		r.money -= HUNT_COST[r.huntQuality];
		int roll = random.nextInt(100) + r.huntQuality * 6;
		Fate f = fate(roll < 35 ? 0 : roll < 60 ? 1 : roll < 82 ? 2 : roll < 94 ? 3 : roll < 99 ? 4 : 5);
		r.huntQuality = random.nextInt(100) < 45 ? Math.min(r.huntQuality + 1, 4) : 0;
		r.palace.add(f);
		r.hunts++;
		return f;
	}

	private void huntOnce(Session ss, UWAPSegment q, Role r) throws IOException {
		if (r.palace.size() >= PALACE || r.money < HUNT_COST[r.huntQuality]) {
			reply(ss, q, 51, 4).b(r.huntQuality).y(new byte[0]);
			error(ss, q, r.palace.size() >= PALACE ? "猎命殿已满" : "铜钱不足");
			return;
		}
		int before = have(r, 3);
		Fate f = hunt(r);
		reply(ss, q, 51, 4).b(r.huntQuality).y(fateRecord(f));
		attrs(ss, q, -1, 90, r.money);
		taskProgress(ss, q, r, 3, before);
	}

	private void huntAll(Session ss, UWAPSegment q, Role r) throws IOException {
		if (!useVip(ss, q, r, VIP_HUNT_AUTO)) {
			error(ss, q, "今日一键猎命的次数已用完");
			return;
		}
		int before = have(r, 3);
		List<Fate> got = new ArrayList<>();
		ByteArrayOutputStream faces = new ByteArrayOutputStream();
		while (r.palace.size() < PALACE && r.money >= HUNT_COST[r.huntQuality]) {
			got.add(hunt(r));
			faces.write(r.huntQuality);
		}
		Out o = reply(ss, q, 51, 10).h(got.size());
		for (Fate f : got) {
			o.y(fateRecord(f));
		}
		o.y(faces.toByteArray()).b(r.palace.size() < PALACE ? 1 : 0);
		attrs(ss, q, -1, 90, r.money);
		taskProgress(ss, q, r, 3, before);
	}

	/**
	 * 51/5 sells every quality-0 fate, 51/7 takes every other one, 51/11 takes one, 51/19 sells one.
	 * Taking a quality-1 fate turns it into cents fragments; the others go into the fate bag while
	 * it has room.
	 */
	private void takeFates(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		boolean sell = q.subType == 5 || q.subType == 19;
		List<Integer> done = new ArrayList<>();
		int money = r.money, fragments = r.fragments;
		for (Fate f : new ArrayList<>(r.palace)) {
			if (id != -1 ? f.id != id : sell != (f.quality == 0)) {
				continue;
			}
			if (sell) {
				r.money += 200 * (f.quality + 1);
			} else if (f.quality == 1) {
				r.fragments++;
			} else if (f.quality == 0 || r.fateBag.size() >= fateBagSize(r)) {
				continue;
			} else {
				r.fateBag.add(f);
			}
			r.palace.remove(f);
			done.add(f.id);
		}
		Out o = reply(ss, q, 51, q.subType + 1);
		if (id == -1) {
			o.ints(done.stream().mapToInt(Integer::intValue).toArray());
		} else {
			o.i(done.isEmpty() ? -1 : id);
		}
		if (money != r.money || fragments != r.fragments) {
			attrs(ss, q, -1, 90, r.money, 94, r.fragments);
		}
	}

	private static void devour(Fate f, List<Fate> eaten) {
		for (Fate e : eaten) {
			f.exp += worth(e);
		}
		while (f.level < 10 && f.exp >= nextFateExp(f)) {
			f.exp -= nextFateExp(f);
			f.level++;
		}
	}

	/** The fate bag window's requests (see HuntFateBag): each is answered by 51/17 and its reply. */
	private void fateBag(Session ss, UWAPSegment q, Role r) throws IOException {
		int sub = q.subType;
		int unit = sub == 15 || sub == 21 || sub == 23 ? q.readInt() : 0;
		int id = sub == 17 || sub == 21 || sub == 23 ? q.readInt() : 0;
		if (unit != 0 && r.pets.stream().noneMatch(p -> p.id == unit)) {
			error(ss, q, "没有这位伙伴");
			return;
		}
		List<Fate> worn = r.worn.computeIfAbsent(unit, k -> new ArrayList<>());
		Fate f = null;
		for (Fate x : sub == 23 ? worn : r.fateBag) {
			f = x.id == id ? x : f;
		}
		if (sub == 17) {
			for (List<Fate> w : r.worn.values()) {
				for (Fate x : w) {
					f = x.id == id ? x : f;
				}
			}
		}
		if ((sub == 17 || sub == 21 || sub == 23) && f == null) {
			error(ss, q, "命格不存在");
			return;
		}
		int code = 0;
		if (sub == 13 && !r.fateBag.isEmpty()) {
			Fate best = r.fateBag.stream().max(Comparator.comparingInt((Fate x) -> x.quality)
					.thenComparingInt(x -> x.level)).get();
			List<Fate> eaten = new ArrayList<>(r.fateBag);
			eaten.remove(best);
			devour(best, eaten);
			r.fateBag.retainAll(List.of(best));
		} else if (sub == 17) {
			List<Fate> eaten = new ArrayList<>();
			for (Fate x : r.fateBag) {
				if (x.quality < f.quality) {
					eaten.add(x);
				}
			}
			devour(f, eaten);
			r.fateBag.removeAll(eaten);
		} else if (sub == 21) {
			boolean kind = false;
			for (Fate x : worn) {
				kind |= x.quality == f.quality;
			}
			code = kind ? -1 : worn.size() >= WORN ? -2 : 0;
			if (code == 0) {
				r.fateBag.remove(f);
				worn.add(f);
			}
		} else if (sub == 23) {
			code = r.fateBag.size() >= fateBagSize(r) ? -1 : 0;
			if (code == 0) {
				worn.remove(f);
				r.fateBag.add(f);
			}
		}
		reply(ss, q, 51, 17).y(fateList(r.fateBag));
		if (sub == 13) {
			reply(ss, q, 51, 14);
		} else if (sub == 15) {
			Out w = reply(ss, q, 51, 16).i(unit).h(worn.size());
			for (Fate x : worn) {
				w.y(fateRecord(x));
			}
		} else if (sub == 17) {
			reply(ss, q, 51, 18).y(fateRecord(f));
		} else {
			reply(ss, q, 51, sub + 1).b(code);
		}
	}

	// ---------------------------------------------------------------- guilds

	private void guildList(Session ss, UWAPSegment q, Role r, int page) throws IOException {
		List<Guild> all = guilds.get(q.dstId);
		int from = Math.min(Math.max(page - 1, 0) * 5, all.size()), to = Math.min(from + 5, all.size());
		List<Guild> list = all.subList(from, to);
		int n = list.size();
		int[][] ints = new int[7][n];
		String[][] strs = new String[2][n];
		for (int i = 0; i < n; i++) {
			Guild g = list.get(i);
			int[] v = { g.id, g.level, g.master.id, g.master.id, g.members.size(), GUILD_MAX, r.applied.contains(g.id) ? 1 : 0 };
			for (int k = 0; k < v.length; k++) {
				ints[k][i] = v[k];
			}
			strs[0][i] = g.name;
			strs[1][i] = g.master.name;
		}
		int[] online = new int[n];
		Arrays.fill(online, 1);
		Out o = reply(ss, q, 122, 4).i(all.size()).i(5).i(page).ints(ints[0]).strs(strs[0]).ints(ints[1])
				.ints(ints[2]).strs(strs[1]);
		for (int k = 3; k < 7; k++) {
			o.ints(ints[k]);
		}
		o.i(r.applied.size()).l(GUILD_COST).i(r.guild == null ? 0 : 1).i(1).i(1).ints(online);
	}

	private void createGuild(Session ss, UWAPSegment q, Role r, String name) throws IOException {
		List<Guild> all = guilds.get(q.dstId);
		boolean taken = false;
		for (Guild g : all) {
			taken |= g.name.equals(name);
		}
		String reason = r.guild != null ? "你已加入帮派" : name.trim().isEmpty() ? "请输入帮派名称"
				: taken ? "帮派名称已被使用" : r.money < GUILD_COST ? "铜钱不足" : null;
		if (reason != null) {
			error(ss, q, reason);
			return;
		}
		Guild g = new Guild();
		g.id = nextId++;
		g.name = name;
		g.master = r;
		all.add(g);
		g.members.add(r);
		r.guild = g;
		r.money -= GUILD_COST;
		reply(ss, q, 122, 2).i(g.id).s(g.name).s(guildJob(r)).i(1);
		attrs(ss, q, -1, 90, r.money);
	}

	/** An application is granted at once while the guild has room (122/22). */
	private void joinGuild(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		Guild g = null;
		for (Guild x : guilds.get(q.dstId)) {
			g = x.id == id ? x : g;
		}
		if (g == null || r.guild != null || g.members.size() >= GUILD_MAX) {
			error(ss, q, g == null ? "帮派不存在" : r.guild != null ? "你已加入帮派" : "帮派人数已满");
			return;
		}
		r.applied.add(id);
		g.members.add(r);
		r.guild = g;
		reply(ss, q, 122, 22).i(g.id).s(g.name).s(guildJob(r));
	}
	// ---------------------------------------------------------------- peach garden

	/** The garden with today's plantings; plots go on sale with the player's level. */
	private static Plot[] farm(Role r) {
		if (!LocalDate.now().equals(r.farmDay)) {
			r.farmDay = LocalDate.now();
			r.farmLeft = FARM_DAILY;
		}
		for (int i = 0; i < FARM_PLOTS; i++) {
			if (r.farm[i] == null) {
				r.farm[i] = new Plot();
				r.farm[i].state = PLOT_PRICE[i] == 0 ? 2 : 0;
			}
			if (r.farm[i].state == 0 && r.level >= PLOT_LEVEL[i]) {
				r.farm[i].state = 1;
			}
		}
		return r.farm;
	}

	private static int ripeIn(Plot p) {
		return (int) Math.max(0, (p.ripeAt - System.currentTimeMillis() + 999) / 1000);
	}

	/** 50/2: plantings left, then the plots (id, seed, state, seconds left, cost to ripen, quality). */
	private void farmInfo(Session ss, UWAPSegment q, Role r) throws IOException {
		Plot[] f = farm(r);
		Blob b = new Blob();
		b.writeByte(f.length);
		for (int i = 0; i < f.length; i++) {
			b.writeByte(i);
			b.writeByte(f[i].seed);
			b.writeByte(f[i].state);
			b.writeInt(ripeIn(f[i]));
			b.writeInt(ripeCost(f[i]));
			b.writeByte(f[i].quality);
		}
		reply(ss, q, 50, 2).i(r.farmLeft).y(b.bytes());
	}

	/** 天币 to ripen at once: one per started 10 minutes (FarmFunction.getClearCDPrice). */
	private static int ripeCost(Plot p) {
		return (ripeIn(p) + 599) / 600;
	}

	/** 50/1: plants seed 0 (money) or 1 (exp for unit: 0 the player, else a companion). */
	private void plant(Session ss, UWAPSegment q, Role r, int id, int seed, int unit) throws IOException {
		Plot[] f = farm(r);
		if (id >= 0 && id < f.length && f[id].state >= 2 && f[id].seed == -1 && r.farmLeft > 0
				&& (seed == 0 || unit == 0 || petById(r, unit) != null)) {
			r.farmLeft--;
			f[id].seed = seed;
			f[id].unit = seed == 0 ? 0 : unit;
			f[id].quality = 1 + random.nextInt(4);
			f[id].ripeAt = System.currentTimeMillis() + FARM_GROW * 1000L;
		}
		farmInfo(ss, q, r);
	}

	private static Pet petById(Role r, int id) {
		for (Pet p : r.pets) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** 50/4 (buy for 天币), 50/6 (upgrade for money), 50/16 (ripen for 天币): byte id, boolean done. */
	private void farmPlot(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		Plot[] f = farm(r);
		Plot p = id >= 0 && id < f.length ? f[id] : new Plot();
		int currency = 0, money = 0;
		boolean ok;
		if (q.subType == 3) {
			currency = PLOT_PRICE[Math.max(id, 0)];
			ok = p.state == 1 && r.currency >= currency;
		} else if (q.subType == 5) {
			money = FARM_UPGRADE;
			ok = p.state == 2 && r.money >= money;
		} else {
			currency = ripeCost(p);
			ok = p.seed != -1 && currency > 0 && r.currency >= currency;
		}
		if (ok) {
			r.currency -= currency;
			r.money -= money;
			if (q.subType == 15) {
				p.ripeAt = 0;
			} else {
				p.state++;
			}
			attrs(ss, q, -1, 90, r.money, 91, r.currency);
		}
		reply(ss, q, 50, q.subType + 1).b(id).z(ok);
	}

	/**
	 * 50/14: byte id, boolean done, byte seed, int gained, String who. A money peach gives
	 * 500 x quality x level, an exp one 100 x quality x level (doubled on an upgraded plot); the
	 * 48/34 goes first so that the client sees a companion's new level.
	 */
	private void harvest(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		Plot[] f = farm(r);
		Plot p = id >= 0 && id < f.length ? f[id] : new Plot();
		Pet pet = p.seed == 1 && p.unit != 0 ? petById(r, p.unit) : null;
		if (p.seed == -1 || ripeIn(p) > 0) {
			reply(ss, q, 50, 14).b(id).z(false).b(0).i(0).s("");
			return;
		}
		int got = (p.seed == 0 ? 500 : 100) * p.quality * r.level * (p.state == 3 ? 2 : 1);
		int seed = p.seed;
		p.seed = -1;
		if (seed == 0) {
			r.money += got;
			attrs(ss, q, -1, 90, r.money);
		} else if (pet != null) {
			petExp(ss, q, r, pet, got);
		} else {
			levelUp(ss, q, r, got);
		}
		reply(ss, q, 50, 14).b(id).z(true).b(seed).i(got).s(pet != null ? (String) pet.t[10] : r.name);
	}
	// ---------------------------------------------------------------- adventure

	/**
	 * Table kind of an adventure table: every fifth one a battle (type 2, event 2-4: that many
	 * enemies), the seventh of each ten a chest (type 3, a lucky box with item id 0), the others an
	 * event that ends on arrival (type 1, event 0).
	 */
	private static int[] advTable(int index) {
		return index % 5 == 0 ? new int[] { 2, 2 + index / 5 % 3 } : index % 10 == 7 ? new int[] { 3, 0 }
				: new int[] { 1, 0 };
	}

	/** A table's rewards: coins, exp (JiangLi records). */
	private static void advRewards(Out o, Role r, int index) throws IOException {
		o.h(2).y(pair(1, 100 * r.advLayer * index)).y(pair(2, 20 * r.advLayer * index));
	}

	private static byte[] pair(int type, int count) throws IOException {
		Blob b = new Blob();
		b.writeInt(type);
		b.writeInt(count);
		return b.bytes();
	}

	/** The rewards gathered and not yet taken. */
	private static void advGathered(Out o, Role r) throws IOException {
		o.h(2).y(pair(1, r.advMoney)).y(pair(2, r.advExp));
	}

	/** 81/2: layer, table, the tables (AdventureTableData records), gathered rewards, last layer. */
	private void adventure(Session ss, UWAPSegment q, Role r) throws IOException {
		Out o = reply(ss, q, 81, 2).i(r.advLayer).i(r.advIndex).h(ADV_TABLES);
		for (int i = 1; i <= ADV_TABLES; i++) {
			int[] t = advTable(i);
			Blob b = new Blob();
			b.writeInt(i);
			b.writeInt(t[0]);
			b.writeInt(t[1]);
			b.writeBoolean(r.advPassed.contains(i));
			b.writeUTF(t[0] == 2 ? ENEMIES[t[1]] : "");
			b.writeUTF("");
			b.writeUTF(t[0] == 2 ? "2" + t[1] : "");
			b.writeBoolean(false);
			b.writeShort(2);
			b.write(pair(1, 100 * r.advLayer * i));
			b.write(pair(2, 20 * r.advLayer * i));
			o.y(b.bytes());
		}
		advGathered(o, r);
		o.i(ADV_LAYERS);
	}

	/**
	 * 81/3 (layer, table): leaves a passed table; 81/4 with the new table (its rewards, the next
	 * one's, the gathered ones), or -1 after the layer's last table.
	 */
	private void advMove(Session ss, UWAPSegment q, Role r, int layer, int index) throws IOException {
		if (layer == r.advLayer && index == r.advIndex && r.advPassed.contains(index)) {
			if (index == ADV_TABLES) {
				reply(ss, q, 81, 4).i(-1);
				return;
			}
			r.advIndex++;
		}
		Out o = reply(ss, q, 81, 4).i(r.advIndex);
		advRewards(o, r, r.advIndex);
		advRewards(o, r, Math.min(r.advIndex + 1, ADV_TABLES));
		advGathered(o, r);
	}

	/**
	 * 81/7 (event): the current table's event; a battle (49/2, 49/23) must be won (81/8).
	 */
	private void advEvent(Session ss, UWAPSegment q, Role r) throws IOException {
		int[] t = advTable(r.advIndex);
		boolean done = r.advPassed.contains(r.advIndex);
		if (!done && t[0] == 2) {
			String foe = ENEMIES[t[1]];
			done = fight(ss, q, r, new String[] { foe, foe, foe }, r.level + r.advLayer * 2, t[1], t[1] == 4);
			reply(ss, q, 49, 23).i(0).i(0).strs(new String[0]);
		} else if (!done) {
			done = true;
		}
		advDone(ss, q, r, done);
	}

	/** 81/8: flag 0 passes the current table and gathers its rewards, 1 leaves it as it is. */
	private void advDone(Session ss, UWAPSegment q, Role r, boolean done) throws IOException {
		if (done && r.advPassed.add(r.advIndex)) {
			r.advMoney += 100 * r.advLayer * r.advIndex;
			r.advExp += 20 * r.advLayer * r.advIndex;
		}
		reply(ss, q, 81, 8).i(done ? 0 : 1);
	}

	/**
	 * 81/5: takes the gathered rewards (money, exp), 81/6 with none left; after a layer's last
	 * table it also opens the next layer (after the last layer, the first again).
	 */
	private void advTake(Session ss, UWAPSegment q, Role r) throws IOException {
		if (r.advMoney > 0) {
			r.money += r.advMoney;
			attrs(ss, q, -1, 90, r.money);
		}
		if (r.advExp > 0) {
			levelUp(ss, q, r, r.advExp);
		}
		r.advMoney = r.advExp = 0;
		if (r.advIndex == ADV_TABLES && r.advPassed.contains(ADV_TABLES)) {
			r.advLayer = r.advLayer % ADV_LAYERS + 1;
			r.advIndex = 1;
			r.advPassed.clear();
		}
		Out o = reply(ss, q, 81, 6).i(0);
		advGathered(o, r);
	}
	// ---------------------------------------------------------------- escort and rob

	/** Today's counts, and the pay of a cart that has arrived (48/16). */
	private void escortDay(Session ss, UWAPSegment q, Role r) throws IOException {
		if (!LocalDate.now().equals(r.escortDay)) {
			r.escortDay = LocalDate.now();
			r.escortsLeft = ESCORTS;
			r.robsLeft = ROBS;
		}
		if (r.cartPay > 0 && r.cartEnd <= System.currentTimeMillis()) {
			int pay = r.cartPay - r.cartRobbed;
			r.cartPay = r.cartRobbed = 0;
			gain(ss, q, r, pay, 0);
		}
	}

	private List<Role> carts(int server) {
		List<Role> ret = new ArrayList<>();
		for (Account a : accounts.values()) {
			Role x = a.roles.get(server);
			if (x != null && x.cartPay > 0 && x.cartEnd > System.currentTimeMillis()) {
				ret.add(x);
			}
		}
		return ret;
	}

	/** 62/2: the others' carts on the road (TotalPlayerInfo records), escorts and robs left; 62/11. */
	private void escortList(Session ss, UWAPSegment q, Role r) throws IOException {
		escortDay(ss, q, r);
		List<Role> carts = carts(q.dstId);
		carts.remove(r);
		carts = carts.subList(0, Math.min(6, carts.size()));
		Out o = reply(ss, q, 62, 2).z(false).h(carts.size());
		for (Role x : carts) {
			Blob b = new Blob();
			b.writeInt(x.id);
			b.writeUTF(x.name);
			b.writeInt(x.level);
			b.writeByte(x.cartOnRoad);
			b.writeInt((int) ((x.cartEnd - System.currentTimeMillis()) / 1000));
			o.y(b.bytes());
		}
		o.i(r.escortsLeft).i(r.robsLeft);
		reply(ss, q, 62, 11).strs(news.getOrDefault(q.dstId, List.of()).toArray(new String[0]));
	}

	/** 62/4: the cart's quality, the pay of each quality, the seconds on the road. */
	private void escortInfo(Session ss, UWAPSegment q, Role r) throws IOException {
		reply(ss, q, 62, 4).b(r.cartQuality).ints(CART_PAY).i(ESCORT_TIME);
	}

	/** 62/6: a reroll for REROLL 天币 never lowers the quality; -1 when it is the best already. */
	private void escortReroll(Session ss, UWAPSegment q, Role r) throws IOException {
		if (r.cartQuality == CART_PAY.length - 1) {
			reply(ss, q, 62, 6).b(-1).b(r.cartQuality);
		} else if (r.currency < REROLL) {
			reply(ss, q, 62, 6).b(1).b(r.cartQuality).s("天币不足");
		} else {
			r.currency -= REROLL;
			r.cartQuality += random.nextInt(CART_PAY.length - r.cartQuality);
			attrs(ss, q, -1, 91, r.currency);
			reply(ss, q, 62, 6).b(0).b(r.cartQuality).s("");
		}
	}

	/** 62/8: sets off with the cart; the pay comes on the player's first escort request after. */
	private void escortStart(Session ss, UWAPSegment q, Role r) throws IOException {
		escortDay(ss, q, r);
		if (r.cartPay > 0 || r.escortsLeft <= 0) {
			error(ss, q, r.cartPay > 0 ? "镖车还在路上" : "今日运镖次数已用完");
			return;
		}
		r.escortsLeft--;
		r.cartOnRoad = r.cartQuality;
		r.cartPay = CART_PAY[r.cartQuality];
		r.cartEnd = System.currentTimeMillis() + ESCORT_TIME * 1000L;
		r.cartQuality = 0;
		reply(ss, q, 62, 8).i(0).s("镖车出发了，" + ESCORT_TIME / 60 + "分钟后到达。");
	}

	/**
	 * 62/10 (byte won, int money, int credit, int robs left, String text): the robber wins when
	 * his fight power, give or take a fifth, beats the escort's; a win takes a fifth of the pay.
	 */
	private void rob(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		escortDay(ss, q, r);
		Role x = null;
		for (Role c : carts(q.dstId)) {
			x = c.id == id ? c : x;
		}
		if (x == null || x == r || r.robsLeft <= 0 || x.cartRobbed >= x.cartPay * CART_ROBS / 5) {
			error(ss, q, x == null ? "镖车已到达" : x == r ? "不能劫自己的镖车" : r.robsLeft <= 0 ? "今日劫镖次数已用完"
					: "这辆镖车已被劫过多次");
			return;
		}
		r.robsLeft--;
		boolean won = fightPower(playerAttrs(r)) * (80 + random.nextInt(41)) / 100 > fightPower(playerAttrs(x));
		int money = won ? x.cartPay / 5 : 0, credit = won ? 10 : 0;
		String text = won ? "你劫了" + x.name + "的镖车！" : x.name + "击退了你。";
		if (won) {
			x.cartRobbed += money;
			r.money += money;
			r.credit += credit;
			attrs(ss, q, -1, 90, r.money, 92, r.credit);
			List<String> n = news.computeIfAbsent(q.dstId, k -> new ArrayList<>());
			n.add(r.name + "劫了" + x.name + "的镖车，得到" + money + "铜钱");
			n.subList(0, Math.max(0, n.size() - NEWS)).clear();
		}
		reply(ss, q, 62, 10).b(won ? 1 : 0).i(money).i(credit).i(r.robsLeft).s(text);
	}
	// ---------------------------------------------------------------- guild war

	private static long guildPower(Guild g) {
		long sum = 0;
		for (Role m : g.members) {
			sum += fightPower(playerAttrs(m));
		}
		return sum;
	}

	/**
	 * 80/2: the eight strongest guilds of the server (fight power of their members) in the bracket;
	 * the stronger guild wins each match. The war runs by the hour: before 19:00 sign-up (tip 0),
	 * 19:00 the eight to start (1), 20:00 the eight fought (2), 21:00 the four fought (3), from
	 * 22:00 the final fought and the champion named (4).
	 */
	private void guildWar(Session ss, UWAPSegment q) throws IOException {
		List<Guild> all = new ArrayList<>(guilds.get(q.dstId));
		all.sort(Comparator.comparingLong(GameServer::guildPower).reversed());
		List<Guild> eight = all.subList(0, Math.min(8, all.size()));
		int hour = java.time.LocalTime.now().getHour();
		int tip = hour < 19 ? 0 : Math.min(4, hour - 18);
		Out o = reply(ss, q, 80, 2).l(0).i(tip).h(eight.size());
		for (int i = 0; i < eight.size(); i++) {
			Blob b = new Blob();
			b.writeInt(eight.get(i).id);
			b.writeInt(i);
			b.writeUTF(eight.get(i).name);
			b.writeLong(guildPower(eight.get(i)));
			o.y(b.bytes());
		}
		Guild[] round = new Guild[8];
		for (int i = 0; i < eight.size(); i++) {
			round[i] = eight.get(i);
		}
		for (int r = 1; r <= 3; r++) { // the eight, the four, the final
			Guild[] next = new Guild[round.length / 2];
			List<byte[]> matches = new ArrayList<>();
			for (int i = 0; i < next.length; i++) {
				Guild a = round[2 * i], b = round[2 * i + 1];
				boolean aWins = b == null || a != null && guildPower(a) >= guildPower(b);
				next[i] = aWins ? a : b;
				Guild lost = aWins ? b : a;
				if (next[i] != null && tip > r) {
					matches.add(pair(next[i].id, lost == null ? 0 : lost.id));
				}
			}
			o.h(matches.size());
			for (byte[] m : matches) {
				o.y(m);
			}
			round = next;
		}
		Guild champion = tip == 4 ? round[0] : null;
		o.h(champion == null ? 0 : 1);
		Blob c = new Blob();
		if (champion != null) {
			o.y(pair(champion.id, 0));
			c.writeInt(champion.id);
			c.writeUTF(champion.name);
			c.writeInt(champion.level);
			c.writeUTF(champion.master.name);
			c.writeByte(0);
			c.writeInt(1);
		}
		o.y(c.bytes());
	}
	// ---------------------------------------------------------------- guild info, donation, prize

	/** The champion of the server's guild war once the final is fought (see guildWar), or null. */
	private Guild warChampion(int server) {
		if (java.time.LocalTime.now().getHour() < 22) {
			return null;
		}
		Guild best = null;
		for (Guild g : guilds.get(server)) {
			best = best == null || guildPower(g) > guildPower(best) ? g : best;
		}
		return best;
	}

	/**
	 * 122/44: player, guild level, refining costs and free count, contribution, the war's champion,
	 * whether the champion's prize waits for the player (1).
	 */
	private void guildData(Session ss, UWAPSegment q, Role r) throws IOException {
		Guild c = warChampion(q.dstId);
		boolean prize = c != null && c == r.guild && !LocalDate.now().equals(r.warPrizeDay);
		reply(ss, q, 122, 44).i(r.id).i(r.guild == null ? 0 : r.guild.level).ints(SMELT_COST).i(r.smeltFree)
				.l(r.donate).s(c == null ? "" : c.name).b(prize ? 1 : 0);
	}

	/** 122/6: the guild of a player (the asker's own, or one found by its master) with its members. */
	private void guildInfo(Session ss, UWAPSegment q, Role r, int playerId) throws IOException {
		Guild g = null;
		for (Guild x : guilds.get(q.dstId)) {
			for (Role m : x.members) {
				g = m.id == playerId ? x : g;
			}
		}
		if (g == null) {
			error(ss, q, "该玩家没有帮派");
			return;
		}
		Out o = reply(ss, q, 122, 6).i(g.id).s(g.name).i(g.level).i(g.master.id).s(g.master.name)
				.i(g.members.size()).i(GUILD_MAX).l(g.exp).l(g.level * 1000L).s(g.notice).h(g.members.size());
		for (Role m : g.members) {
			Blob b = new Blob();
			b.writeInt(m.id);
			b.writeUTF(m.name);
			b.writeInt(m.level);
			b.writeUTF(guildJob(m));
			b.writeLong(m.donate);
			b.writeByte(System.currentTimeMillis() - m.seenAt < 300000 ? 1 : 0);
			b.writeByte(0); // applications are granted at once (joinGuild)
			o.y(b.bytes());
		}
	}

	/** 122/13: action 1 (let in: none wait), 2 the master removes a member, 3 a member leaves (122/22). */
	private void guildAction(Session ss, UWAPSegment q, Role r, int action, int memberId) throws IOException {
		Guild g = r.guild;
		Role m = null;
		for (Role x : g == null ? List.<Role>of() : g.members) {
			m = x.id == memberId ? x : m;
		}
		String reason = g == null ? "你没有帮派" : action == 1 ? "没有这份申请"
				: action == 2 && g.master != r ? "只有帮主可以踢人" : action == 2 && (m == null || m == r) ? "不能踢出此人"
				: action == 3 && g.master == r ? "帮主不能退出帮派" : action != 2 && action != 3 ? "未知操作" : null;
		if (reason != null) {
			reply(ss, q, 122, 13).b(1).s(reason);
			return;
		}
		Role out = action == 2 ? m : r;
		g.members.remove(out);
		out.guild = null;
		reply(ss, q, 122, 13).b(0).s(action == 2 ? out.name + "已被踢出帮派" : "你已退出帮派");
		if (action == 3) {
			reply(ss, q, 122, 22).i(0).s("").s("");
		}
	}

	/** 122/15: the master sets the notice. */
	private void guildNotice(Session ss, UWAPSegment q, Role r, String notice) throws IOException {
		boolean ok = r.guild != null && r.guild.master == r && notice.length() <= 60;
		if (ok) {
			r.guild.notice = notice;
		}
		reply(ss, q, 122, 15).b(ok ? 0 : 1).s(ok ? "" : r.guild == null || r.guild.master != r ? "只有帮主可以修改公告"
				: "公告太长");
	}

	/** 122/17: money for contribution and guild exp (one per 100); the guild levels up at level x 1000. */
	private void donate(Session ss, UWAPSegment q, Role r, int amount) throws IOException {
		if (r.guild == null || amount <= 0 || r.money < amount) {
			reply(ss, q, 122, 17).b(1).s(r.guild == null ? "你没有帮派" : "铜钱不足");
			return;
		}
		Guild g = r.guild;
		r.money -= amount;
		r.donate += amount / 100;
		g.exp += amount / 100;
		while (g.exp >= g.level * 1000L) {
			g.exp -= g.level * 1000L;
			g.level++;
		}
		attrs(ss, q, -1, 90, r.money);
		guildData(ss, q, r);
		reply(ss, q, 122, 17).b(0).s("捐献成功，帮贡+" + amount / 100);
	}

	/** 122/19: the war champion's prize, once a day to each member: 50000 money and strengthening stones. */
	private void guildPrize(Session ss, UWAPSegment q, Role r, int action) throws IOException {
		Guild c = warChampion(q.dstId);
		boolean can = c != null && c == r.guild, taken = LocalDate.now().equals(r.warPrizeDay);
		String msg = "";
		if (action == 1) {
			msg = !can ? "你的帮派不是帮派战冠军" : taken ? "今日奖励已领取" : "领取成功";
			if (can && !taken) {
				r.warPrizeDay = LocalDate.now();
				gain(ss, q, r, 50000, 0, 301, 5);
				taken = true;
				guildData(ss, q, r);
			}
		}
		reply(ss, q, 122, 19).b(taken ? 1 : 0).s(msg).s("帮派战冠军帮派的成员每天可领取：铜钱50000，强化石×5。")
				.h(1).y(itemRecord(item(301, 5)));
	}
	// ---------------------------------------------------------------- lucky box

	/** The bag's lucky box with this id, or for id 0 the adventure's chest while the player is at it. */
	private static boolean hasBox(Role r, int id) {
		if (id == 0) {
			return advTable(r.advIndex)[0] == 3 && !r.advPassed.contains(r.advIndex);
		}
		for (Item it : r.bag) {
			if (it.id == id && it.tpl == LUCKY_BOX) {
				return true;
			}
		}
		return false;
	}

	/** 56/2: the box's prizes (GameItem records). */
	private void boxPrizes(Session ss, UWAPSegment q, int id) throws IOException {
		Out o = reply(ss, q, 56, 2).i(id).h(BOX_PRIZES.length);
		for (int[] p : BOX_PRIZES) {
			o.y(itemRecord(item(p[0], p[1])));
		}
	}

	/**
	 * 56/4: the prize drawn (48/16), then the box gone from the bag (48/66) or the chest's table
	 * passed (81/8).
	 */
	private void openBox(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		if (!hasBox(r, id)) {
			reply(ss, q, 56, 4).i(id).b(1).i(0).s(id == 0 ? "宝箱已打开" : "没有这个宝箱");
			return;
		}
		int index = random.nextInt(BOX_PRIZES.length);
		reply(ss, q, 56, 4).i(id).b(0).i(index).s("");
		if (id != 0) {
			for (Item it : new ArrayList<>(r.bag)) {
				if (it.id == id && --it.count == 0) {
					r.bag.remove(it);
				}
			}
		}
		gain(ss, q, r, 0, 0, BOX_PRIZES[index]);
		if (id == 0) {
			advDone(ss, q, r, true);
		} else {
			storage(ss, q, r);
		}
	}
	// ---------------------------------------------------------------- activities

	private static Object[] activity(int id) {
		for (Object[] a : ACTIVITIES) {
			if ((Integer) a[0] == id) {
				return a;
			}
		}
		return null;
	}

	/**
	 * What an activity's tiers are measured against: the place on a ranking's board, days logged in,
	 * level, 天币 charged at once or in all.
	 */
	private int actProgress(Role r, Object[] a) {
		int sole = (Integer) a[2];
		return sole < 5 ? ranked(r.server, sole).indexOf(r) + 1 : sole == 11 ? r.loginDays.size() : sole == 12 ? r.level
				: (int) (sole == 13 ? r.bestCharge : r.totalCharge);
	}

	/** The times an exchange can still be made. */
	private static int exchangesLeft(Role r, Object[] a, int tier) {
		return ((int[]) a[7])[tier] - r.exchanged.getOrDefault((Integer) a[0] * 100 + tier, 0);
	}

	/**
	 * A tier's state: 0 not reached, 1 to claim, 2 claimed; an exchange is 0 while its cost is not
	 * in the bag and 2 when none is left.
	 */
	private int actState(Role r, Object[] a, int tier) {
		int need = ((int[]) a[7])[tier], progress = actProgress(r, a);
		if ((Integer) a[2] == 21) {
			int[] cost = (int[]) a[9];
			return exchangesLeft(r, a, tier) == 0 ? 2 : count(r, cost[2 * tier]) >= cost[2 * tier + 1] ? 1 : 0;
		}
		return r.actClaimed.contains((Integer) a[0] * 100 + tier) ? 2
				: ((Integer) a[2] < 5 ? progress <= need : progress >= need) ? 1 : 0;
	}

	/**
	 * 124/1 (pushed after login): the activities running (ActivityMainData records); a ranking's
	 * button state is its prize's: -1 not won, 0 to claim, 2 claimed.
	 */
	private void activities(Session ss, UWAPSegment q) throws IOException {
		Out o = reply(ss, q, 124, 1).h(ACTIVITIES.length);
		for (Object[] a : ACTIVITIES) {
			int state = actState(ss.role, a, 0);
			Blob b = new Blob();
			b.writeInt((Integer) a[0]);
			b.writeInt((Integer) a[1]);
			b.writeUTF((String) a[4]);
			b.writeUTF((String) a[5]);
			b.writeLong(ACT_START);
			b.writeLong(ACT_END);
			b.writeLong(System.currentTimeMillis());
			b.writeUTF("进行中");
			b.writeUTF((String) a[6]);
			b.writeInt((Integer) a[3]);
			b.writeInt(1); // running
			b.writeInt((Integer) a[2]);
			b.writeInt((Integer) a[2] < 5 ? (state == 2 ? 2 : state - 1) : 0);
			b.writeInt(1); // open
			o.y(b.bytes());
		}
	}

	/** 48/62 (pushed after login): the activities as the Event window lists them (ActivityData). */
	private void activityList(Session ss, UWAPSegment q) throws IOException {
		Out o = reply(ss, q, 48, 62).h(ACTIVITIES.length);
		for (Object[] a : ACTIVITIES) {
			Blob b = new Blob();
			b.writeInt((Integer) a[0]);
			b.writeUTF((String) a[4]);
			b.writeUTF(a[5] + "奖励：" + a[6] + "。");
			o.y(b.bytes());
		}
	}

	/**
	 * 124/3 (124/8 for the exchange): the activity's progress and tiers (index from 1, need, state,
	 * prize, the exchange's cost); an exchange's need is the times left.
	 */
	private void joinActivity(Session ss, UWAPSegment q, Role r, int id) throws IOException {
		Object[] a = activity(id);
		if (a == null) {
			error(ss, q, "活动已结束");
			return;
		}
		int[] needs = (int[]) a[7], prizes = (int[]) a[8];
		boolean exchange = (Integer) a[2] == 21;
		Out o = exchange ? reply(ss, q, 124, 8).i(id) : reply(ss, q, 124, 3).i(id).i((Integer) a[2]).i(actProgress(r, a));
		o.h(needs.length);
		for (int i = 0; i < needs.length; i++) {
			Blob b = new Blob();
			b.writeInt(i + 1);
			b.writeInt(exchange ? exchangesLeft(r, a, i) : needs[i]);
			b.writeInt(actState(r, a, i));
			b.writeShort(1);
			writeItem(b, item(prizes[2 * i], prizes[2 * i + 1]));
			b.writeShort(exchange ? 1 : 0);
			if (exchange) {
				writeItem(b, item(((int[]) a[9])[2 * i], ((int[]) a[9])[2 * i + 1]));
			}
			o.y(b.bytes());
		}
	}

	/**
	 * 124/5: claims a tier (index from 1) that is reached, its prize by 48/16; an exchange first takes
	 * its cost from the bag (48/66). Result 0 done (the tier's need and state after), 1 not.
	 */
	private void claimActivity(Session ss, UWAPSegment q, Role r, int id, int tier) throws IOException {
		Object[] a = activity(id);
		int i = tier - 1;
		boolean ok = a != null && i >= 0 && i < ((int[]) a[7]).length && actState(r, a, i) == 1;
		boolean exchange = ok && (Integer) a[2] == 21;
		if (exchange) {
			take(r, ((int[]) a[9])[2 * i], ((int[]) a[9])[2 * i + 1]);
			r.exchanged.merge(id * 100 + i, 1, Integer::sum);
			storage(ss, q, r);
		} else if (ok) {
			r.actClaimed.add(id * 100 + i);
		}
		if (ok) {
			gain(ss, q, r, 0, 0, ((int[]) a[8])[2 * i], ((int[]) a[8])[2 * i + 1]);
		}
		reply(ss, q, 124, 5).i(id).i(tier).i(1).i(ok ? 0 : 1)
				.i(!ok ? 0 : exchange ? exchangesLeft(r, a, i) : ((int[]) a[7])[i]).i(ok ? actState(r, a, i) : 0);
	}
	// ---------------------------------------------------------------- rankings

	private static long rankValue(Role r, int board) {
		switch (board) {
		case 1:
			return (long) r.level << 40 | r.exp;
		case 2:
			return fightPower(playerAttrs(r));
		case 3:
			return r.money;
		default:
			return r.donate;
		}
	}

	/** The server's players, best first on the board. */
	private List<Role> ranked(int server, int board) {
		List<Role> all = new ArrayList<>();
		for (Account a : accounts.values()) {
			if (a.roles.containsKey(server)) {
				all.add(a.roles.get(server));
			}
		}
		all.sort(Comparator.comparingLong((Role x) -> rankValue(x, board)).reversed());
		return all;
	}

	/**
	 * 54/2: the ranking with this id (-1: the first) of the server's players, the ten best (row:
	 * player, rank, VIP, name, level, value, places moved since the player last saw it).
	 */
	private void ranking(Session ss, UWAPSegment q, int id) throws IOException {
		int board = id < 1 || id > RANKINGS.length ? 1 : id;
		List<Role> all = ranked(q.dstId, board);
		String[] names = new String[RANKINGS.length];
		int[] ids = new int[RANKINGS.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = RANKINGS[i][0];
			ids[i] = i + 1;
		}
		Out o = reply(ss, q, 54, 2).i(board).strs(names).ints(ids).y(new byte[] { 0, 1 }).y(new byte[] { 18 })
				.strs(new String[] { "VIP", "玩家", "等级", RANKINGS[board - 1][1] })
				.y(new byte[] { 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 2 }).h(Math.min(10, all.size()));
		for (int i = 0; i < all.size() && i < 10; i++) {
			Role x = all.get(i);
			long v = rankValue(x, board);
			Blob b = new Blob();
			b.writeInt(x.id);
			b.writeByte(i + 1);
			b.writeInt(x.vip);
			b.writeUTF(x.name);
			b.writeShort(x.level);
			b.writeInt((int) (board == 1 ? v & 0xffffffffffL : v));
			b.writeInt(x.lastRank[board - 1] == 0 ? 0 : x.lastRank[board - 1] - (i + 1));
			o.y(b.bytes());
			x.lastRank[board - 1] = i + 1;
		}
	}
	// ---------------------------------------------------------------- refining

	private static int[][] soul(Role r, int owner, int slot) {
		return r.souls.computeIfAbsent(owner, k -> new int[5][][])[slot - 1] == null
				? r.souls.get(owner)[slot - 1] = new int[][] { { 0 }, new int[5], new int[5], new int[5] }
				: r.souls.get(owner)[slot - 1];
	}

	private static void smeltDay(Role r) {
		if (!LocalDate.now().equals(r.smeltDay)) {
			r.smeltDay = LocalDate.now();
			r.smeltFree = SMELT_FREE;
		}
	}

	/** Strengthening stones the next star of a slot takes. */
	private static int starStones(int slot, int stars) {
		return (stars + 1) * slot;
	}

	/** A next star needs its stones and 100 contribution for each star the slot has. */
	private static boolean canStar(Role r, int slot, int stars) {
		return stars < 4 && count(r, 301) >= starStones(slot, stars) && r.donate >= stars * 100L;
	}

	private static int count(Role r, int tpl) {
		int n = 0;
		for (Item it : r.bag) {
			n += it.tpl == tpl ? it.count : 0;
		}
		return n;
	}

	/** Takes count items of the template from the bag's stacks. */
	private static void take(Role r, int tpl, int count) {
		for (Item it : new ArrayList<>(r.bag)) {
			int used = it.tpl == tpl ? Math.min(it.count, count) : 0;
			count -= used;
			it.count -= used;
			if (it.count == 0) {
				r.bag.remove(it);
			}
		}
	}

	/** A property record (PropertyData): index, mark, state, lock, value, text, quality. */
	private static void writeProperty(DataOutputStream d, int index, int[] p) throws IOException {
		d.writeInt(index);
		d.writeInt(p[0]);
		d.writeInt(p[1]);
		d.writeInt(p[2] == 0 ? 2 : p[2]);
		d.writeInt(p[3]);
		d.writeUTF(p[4] == 0 ? "" : "+" + 10 * p[4] + "~" + 30 * p[4]);
		d.writeInt(p[4]);
	}

	/** A slot record (RefiningData) as 123/2 and 123/4 lay it out. */
	private static byte[] soulSlot(Role r, int owner, int slot) throws IOException {
		int[][] s = soul(r, owner, slot);
		int stars = s[0][0];
		Blob b = new Blob();
		b.writeInt(slot);
		b.writeInt(stars);
		b.writeInt(301);
		b.writeUTF("强化石");
		b.writeInt(starStones(slot, stars));
		b.writeLong(stars * 100L);
		b.writeInt(canStar(r, slot, stars) ? 1 : 2);
		b.writeInt(SMELT_COST[0]);
		b.writeInt(SOUL_ACTIVATE);
		b.writeInt(r.smeltFree);
		for (int i = 1; i <= 3; i++) {
			writeProperty(b, i, s[i]);
		}
		return b.bytes();
	}

	/** Rolls a property: an attribute with quality 1-3 and a value of 10-30 x quality. */
	private void roll(int[] p) {
		p[0] = SOUL_MARKS[random.nextInt(SOUL_MARKS.length)];
		p[4] = 1 + random.nextInt(3);
		p[3] = (10 + random.nextInt(21)) * p[4];
	}

	/**
	 * 123/4: a star for the slot, for its strengthening stones (48/66 with the bag) while the
	 * contribution suffices; the first star rolls the first property and offers the other two.
	 */
	private void upStar(Session ss, UWAPSegment q, Role r, int owner, int slot) throws IOException {
		int[][] s = slot >= 1 && slot <= 5 && (owner == -1 || petById(r, owner) != null) ? soul(r, owner, slot) : null;
		int stones = s == null ? 0 : starStones(slot, s[0][0]);
		smeltDay(r);
		if (s == null || !canStar(r, slot, s[0][0])) {
			error(ss, q, s == null ? "元神不存在" : s[0][0] >= 4 ? "已升到最高星级" : count(r, 301) < stones ? "强化石不足" : "帮贡不足");
			return;
		}
		take(r, 301, stones);
		if (s[0][0]++ == 0) {
			roll(s[1]);
			s[1][1] = 1;
			s[2][1] = s[3][1] = 2;
		}
		storage(ss, q, r);
		int stars = s[0][0];
		Out o = reply(ss, q, 123, 4).i(slot).i(stars).i(301).s("强化石").i(starStones(slot, stars)).l(stars * 100L)
				.i(canStar(r, slot, stars) ? 1 : 2).i(SMELT_COST[0]).i(SOUL_ACTIVATE).i(r.smeltFree).h(3);
		for (int i = 1; i <= 3; i++) {
			Blob b = new Blob();
			writeProperty(b, i, s[i]);
			o.y(b.bytes());
		}
	}

	/**
	 * 123/6: the slot's open, unlocked properties rolled again (locks as sent: 1 locked), free
	 * while the day's free smeltings last, else for SMELT_COST by the locks; then the free count.
	 */
	private void smelt(Session ss, UWAPSegment q, Role r, int owner, int slot, int[] locks) throws IOException {
		int[][] s = slot >= 1 && slot <= 5 && (owner == -1 || petById(r, owner) != null) ? soul(r, owner, slot) : null;
		smeltDay(r);
		int locked = 0;
		for (int i = 0; s != null && i < 3; i++) {
			locked += s[i + 1][1] == 1 && locks[i] == 1 ? 1 : 0;
		}
		int cost = r.smeltFree > 0 ? 0 : SMELT_COST[Math.min(locked, 2)];
		if (s == null || s[0][0] == 0 || r.currency < cost) {
			error(ss, q, s == null ? "元神不存在" : s[0][0] == 0 ? "元神尚未升星" : "天币不足");
			return;
		}
		if (cost == 0) {
			r.smeltFree--;
		} else {
			r.currency -= cost;
			attrs(ss, q, -1, 91, r.currency);
		}
		Out o = reply(ss, q, 123, 6).h(3);
		for (int i = 1; i <= 3; i++) {
			if (s[i][1] == 1) {
				s[i][2] = locks[i - 1] == 1 ? 1 : 2;
				if (s[i][2] == 2) {
					roll(s[i]);
				}
			}
			Blob b = new Blob();
			writeProperty(b, i, s[i]);
			o.y(b.bytes());
		}
		o.i(r.smeltFree);
	}

	/**
	 * 123/26: activates property 2 or 3 of a slot for SOUL_ACTIVATE 天币: slot, unit (0 for the
	 * player; -1 refused), then the property's fields.
	 */
	private void activate(Session ss, UWAPSegment q, Role r, int owner, int slot, int index) throws IOException {
		int[][] s = slot >= 1 && slot <= 5 && (owner == -1 || petById(r, owner) != null) ? soul(r, owner, slot) : null;
		if (s == null || index < 2 || index > 3 || s[index][1] != 2 || r.currency < SOUL_ACTIVATE) {
			reply(ss, q, 123, 26).i(slot).i(-1);
			return;
		}
		r.currency -= SOUL_ACTIVATE;
		attrs(ss, q, -1, 91, r.currency);
		roll(s[index]);
		s[index][1] = 1;
		s[index][2] = 2;
		int[] p = s[index];
		reply(ss, q, 123, 26).i(slot).i(owner == -1 ? 0 : owner).i(index).i(p[0]).i(p[1]).i(p[2]).i(p[3])
				.s("+" + 10 * p[4] + "~" + 30 * p[4]).i(p[4]);
	}
	// ---------------------------------------------------------------- charge rebates

	/** 48/67: the tiers (ChargePrize records: need, 1 collected, what it gives). */
	private void chargePrizes(Session ss, UWAPSegment q, Role r) throws IOException {
		Out o = reply(ss, q, 48, 67).h(CHARGE_PRIZES.length);
		for (int[] c : CHARGE_PRIZES) {
			Blob b = new Blob();
			b.writeInt(c[0]);
			b.writeInt(r.chargeTaken.contains(c[0]) ? 1 : 0);
			b.writeUTF("天币×" + c[1] + "，" + item(c[2], 0).t()[8] + "×" + c[3]);
			o.y(b.bytes());
		}
	}

	/** 48/69: collects a tier the total charge has reached (48/16 with it, 48/67 again first). */
	private void chargePrize(Session ss, UWAPSegment q, Role r, int amount) throws IOException {
		int[] c = null;
		for (int[] x : CHARGE_PRIZES) {
			c = x[0] == amount ? x : c;
		}
		String reason = c == null ? "没有这档奖励" : r.totalCharge < amount ? "累计充值不足"
				: r.chargeTaken.contains(amount) ? "已经领取过了" : null;
		if (reason == null) {
			r.chargeTaken.add(amount);
			gain(ss, q, r, 0, c[1], c[2], c[3]);
			chargePrizes(ss, q, r);
		}
		reply(ss, q, 48, 69).i(amount).b(reason == null ? 0 : 1).s(reason == null ? "领取成功" : reason);
	}
}
