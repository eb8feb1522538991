package com.talritia.loong.ui.frm.data;

import com.talritia.loong.ui.frm.FrmActivityAddUpPay;
import com.talritia.loong.ui.frm.FrmActivityExchange;
import com.talritia.loong.ui.frm.FrmActivityLevel;
import com.talritia.loong.ui.frm.FrmActivityLogin;
import com.talritia.loong.ui.frm.FrmActivityPay;
import com.talritia.loong.ui.frm.FrmRankingList;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 参加活动：the server's answer to joining an activity (124/2), kept for the activity's own window,
 * which openUIClass opens. Each kind of activity keeps the last answer until FrmActivity opens
 * again (or, for the rankings, until FrmRankingList closes).
 * <p>
 * 124/3 body: int activityId, int sole, int progress, short n, n x bytes tier.
 * 124/8 body (the exchange, sole 21): int activityId, short n, n x bytes tier.
 * <p>
 * sole is the activity's activitySoleIdentify and picks the window: 1-4 rankings (FrmRankingList),
 * 11 continuous login (FrmActivityLogin), 12 level reached (FrmActivityLevel), 13 one charge
 * (FrmActivityPay), 14 charges added up (FrmActivityAddUpPay), 21 exchange (FrmActivityExchange).
 * progress is what the tiers are measured against: days logged in, level, amount charged.
 * <p>
 * Tier record:
 * <pre>
 * int    index      tier number, the one a claim (124/4) names
 * int    need       progress the tier needs; for an exchange, how many more times it can be made
 * int    state      0 not reached, 1 can be claimed, 2 claimed
 * short  a          then a x GameItem record (GameItem.load): what the tier gives
 * short  b          then b x GameItem record: what it takes (exchange; 0 elsewhere)
 * </pre>
 */
public class ActivityJoinData {
	private static final int SOLE_LOGIN = 11;
	private static final int SOLE_LEVEL = 12;
	private static final int SOLE_PAY_ONCE = 13;
	private static final int SOLE_PAY_ADD_UP = 14;
	private static final int SOLE_EXCHANGE = 21;

	/**
	 * One slot for each kind of activity. openUIClass fills the slot, the windows read it through
	 * the getters, and the clear methods empty it.
	 */
	private static ActivityJoinData prizeContinuationData;
	private static ActivityJoinData prizeUpLevelData;
	private static ActivityJoinData prizeOnceData;
	private static ActivityJoinData accumulativeTopUpData;
	private static ActivityJoinData exchangeData;
	private static ActivityJoinData prizeRankingData;

	private int activityId;
	private int sole;
	private int progress;
	private List<Tier> tiers = new ArrayList<Tier>();

	/** One prize tier (or one exchange) of an activity. */
	public static class Tier {
		public int index;
		public int need;
		public int state;
		public List<GameItem> items = new ArrayList<GameItem>();
		public List<GameItem> costs = new ArrayList<GameItem>();
	}

	public void loadPrizeInfo(UWAPSegment segment) {
		activityId = segment.readInt();
		sole = segment.readInt();
		progress = segment.readInt();
		loadTiers(segment);
	}

	public void loadPrizeInfoExchange(UWAPSegment segment) {
		activityId = segment.readInt();
		// 124/8 carries no sole or progress. sole is fixed to 21 and progress keeps its value,
		// which is 0 on a new object.
		sole = SOLE_EXCHANGE;
		loadTiers(segment);
	}

	/**
	 * tiers is not cleared, so loading the same object twice appends a second set.
	 */
	private void loadTiers(UWAPSegment segment) {
		short n = segment.readShort();
		for (int i = 0; i < n; i++) {
			// Each tier is its own byte block, so a short tier leaves the following tiers aligned.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(segment.readBytes()));
			Tier tier = new Tier();
			try {
				tier.index = dis.readInt();
				tier.need = dis.readInt();
				tier.state = dis.readInt();
				// Items are read before costs, and the cost count is always present, even as 0.
				readItems(dis, tier.items);
				readItems(dis, tier.costs);
			} catch (IOException e) {
				// The tier keeps what was read before the record ended.
				e.printStackTrace();
			}
			// The tier is added even when its record was short.
			tiers.add(tier);
		}
	}

	/**
	 * Records follow each other with no length prefix, so GameItem.load must consume exactly one
	 * record.
	 */
	private static void readItems(DataInputStream dis, List<GameItem> list) throws IOException {
		short n = dis.readShort();
		for (int i = 0; i < n; i++) {
			GameItem gi = new GameItem();
			gi.load(dis);
			list.add(gi);
		}
	}

	/**
	 * Keeps this answer for its kind of activity and opens that activity's window; an unknown sole
	 * opens nothing.
	 */
	public void openUIClass() {
		// Rankings are a range, so they are checked before the switch.
		if (sole >= 1 && sole <= 4) {
			// The answer is stored before the window is built, so it is there if the window reads
			// it while building.
			prizeRankingData = this;
			new FrmRankingList();
			return;
		}
		switch (sole) {
		case SOLE_LOGIN:
			prizeContinuationData = this;
			new FrmActivityLogin();
			break;
		case SOLE_LEVEL:
			prizeUpLevelData = this;
			new FrmActivityLevel();
			break;
		case SOLE_PAY_ONCE:
			prizeOnceData = this;
			new FrmActivityPay();
			break;
		case SOLE_PAY_ADD_UP:
			accumulativeTopUpData = this;
			new FrmActivityAddUpPay();
			break;
		case SOLE_EXCHANGE:
			exchangeData = this;
			new FrmActivityExchange();
			// Any other sole, such as 0 or 5-10, keeps nothing and opens nothing.
			break;
		}
	}

	public int getActivityId() {
		return activityId;
	}

	public int getProgress() {
		return progress;
	}

	public List<Tier> getTiers() {
		return tiers;
	}

	public static ActivityJoinData getPrizeContinuationData() {
		return prizeContinuationData;
	}

	public static ActivityJoinData getPrizeUpLevelData() {
		return prizeUpLevelData;
	}

	public static ActivityJoinData getPrizeOnceData() {
		return prizeOnceData;
	}

	public static ActivityJoinData getAccumulativeTopUpData() {
		return accumulativeTopUpData;
	}

	public static ActivityJoinData getExchangeData() {
		return exchangeData;
	}

	public static ActivityJoinData getPrizeRankingData() {
		return prizeRankingData;
	}

	public static void clearPrizeContinuationData() {
		prizeContinuationData = null;
	}

	public static void clearPrizeUpLevelData() {
		prizeUpLevelData = null;
	}

	public static void clearPrizeOnceData() {
		prizeOnceData = null;
	}

	public static void clearAccumulativeTopUpData() {
		accumulativeTopUpData = null;
	}

	public static void clearExchangeData() {
		exchangeData = null;
	}

	public static void clearPrizeRankingData() {
		prizeRankingData = null;
	}
}
