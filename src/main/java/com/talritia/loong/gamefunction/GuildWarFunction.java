package com.talritia.loong.gamefunction;

import com.talritia.loong.gamefunction.data.GuildWarData;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.widget.Composite;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSequences;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帮派战: the bracket of the eight guilds, the winners of each round, the state of the war and the
 * reigning champion with its master's portrait. Reached from the guild screen, left back to it.
 * <p>
 * Request 80/1 (no body) → 80/2, read by CommonProcessor into this function. Bracket positions
 * are 0-7: the round of eight pairs 0-1, 2-3, 4-5, 6-7, then the winners of 0-3 and of 4-7, then
 * the final. Each result list (eight, four, two: the matches of that round; champion: the war's
 * champion once the final is over) holds one entry per match with the winner's guild id as its
 * success id (the battle team id, the beaten guild, is not shown). The state tip index picks a
 * line of R.array.GuildWarFunction_stateTip; the champion master's portrait is the image
 * "half_<job>_<sex>".
 */
public class GuildWarFunction extends ScreenFunction {

	/**
	 * Sizes isCreateSeq and imgSeq, which are both indexed by bracket position.
	 */
	private static final int POSITIONS = 8;

	/** Name boxes on the 800x480 art: the round of eight, its winners, the finalists. */
	private static final int BOX_W = 140;
	private static final int BOX_H = 34;

	/**
	 * Set a position to true to have paint build its glow anew; paint clears the flag once it has
	 * rebuilt it.
	 */
	public boolean[] isCreateSeq = new boolean[POSITIONS];

	private Hashtable<Integer, GuildWarData> guildWarInfoMap = new Hashtable<Integer, GuildWarData>();
	private Vector<GuildWarData> eightInfo = new Vector<GuildWarData>();
	private Vector<GuildWarData> fourInfo = new Vector<GuildWarData>();
	private Vector<GuildWarData> twoInfo = new Vector<GuildWarData>();
	private Vector<GuildWarData> championInfo = new Vector<GuildWarData>();

	/** Positions whose guild won the last round played; they glow. */
	private Vector<Integer> winPlayerIndex = new Vector<Integer>();
	private ImageSequences[] imgSeq;

	private int stateTipIndex;
	private String[] stateTips;

	private String championGuildName = "";
	private String championMasterName = "";
	private int championJob;
	private byte championSex;
	private int guildChampionID;

	private Image championImg;

	public GuildWarFunction(int functionId) {
		super(functionId);
	}

	public void clearWinPlayerIndex() {
		winPlayerIndex.clear();
	}

	public void clearGuildWarEightInfo() {
		eightInfo.clear();
	}

	public void clearGuildWarFourInfo() {
		fourInfo.clear();
	}

	public void clearGuildWarTwoInfo() {
		twoInfo.clear();
	}

	public void clearGuildWarChampionInfo() {
		championInfo.clear();
	}

	public void clearGuildWarInfoMap() {
		guildWarInfoMap.clear();
	}

	/**
	 * The glow of each position; one flagged in isCreateSeq is built anew before it is drawn.
	 */
	public ImageSequences[] getImgSeq() {
		if (imgSeq == null) {
			imgSeq = new ImageSequences[POSITIONS];
		}
		return imgSeq;
	}

	public void setStateTipIndex(int stateTipIndex) {
		this.stateTipIndex = stateTipIndex;
	}

	public void putGuildWarInfo(int posIndex, GuildWarData data) {
		guildWarInfoMap.put(posIndex, data);
	}

	public void addGuildEightInfo(GuildWarData data) {
		eightInfo.add(data);
	}

	public void addGuildFourInfo(GuildWarData data) {
		fourInfo.add(data);
	}

	public void addGuildTwoInfo(GuildWarData data) {
		twoInfo.add(data);
	}

	public void addGuildChampionInfo(GuildWarData data) {
		championInfo.add(data);
	}

	public void setChampionGuildName(String championGuildName) {
		this.championGuildName = championGuildName;
	}

	public void setChampionJob(int championJob) {
		this.championJob = championJob;
	}

	public void setChampionMasterName(String championMasterName) {
		this.championMasterName = championMasterName;
	}

	public void setChampionSex(byte championSex) {
		this.championSex = championSex;
	}

	public void setGuildChampionID(int guildChampionID) {
		this.guildChampionID = guildChampionID;
	}

	/**
	 * Called once 80/2 is read: the positions that glow are worked out from the deepest round
	 * with results.
	 */
	public void setPrepared(boolean prepared) {
		super.setPrepared(prepared);
		// Only the deepest round that has results gives glows. With no results at all, the empty
		// eightInfo adds none. Positions are only added, never removed, so clearWinPlayerIndex has
		// to run before new data is read.
		Vector<GuildWarData> last = !championInfo.isEmpty() ? championInfo : !twoInfo.isEmpty() ? twoInfo
				: !fourInfo.isEmpty() ? fourInfo : eightInfo;
		for (GuildWarData result : last) {
			int pos = findPosition(successId(last, result));
			if (pos >= 0 && !winPlayerIndex.contains(pos)) {
				winPlayerIndex.add(pos);
			}
		}
	}

	@Override
	public void prepare() {
		Utilities.sendRequest((byte) 80, (byte) 1);
	}

	@Override
	public void init() {
		Composite comp = openScreen("guildwar_bg");
		// The portrait is only fetched when there is a champion. Paint checks the id again and
		// draws the text even if the image is null.
		championImg = guildChampionID != 0 ? ImageManager.getImage("half_" + championJob + "_" + championSex)
				: null;
		stateTips = LoongActivity.instance.getResources().getStringArray(R.array.GuildWarFunction_stateTip);
		showScreen(comp, "guildWarFunction", FUNCTION_ID_GUILD);
	}

	@Override
	public void cycle() {
		// Nothing animates until paint has created the array for the first winner.
		if (imgSeq == null) {
			return;
		}
		for (ImageSequences seq : imgSeq) {
			if (seq != null) {
				seq.cycle((int) World.lastRunTime);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (getCurrentFunction() != this) {
			return;
		}
		ResolutionHelper rh = ResolutionHelper.sharedResolutionHelper();
		g.setFont(Utilities.font);

		// The round of eight, left half 0-3 and right half 4-7, with the glow behind the winners.
		for (int pos = 0; pos < POSITIONS; pos++) {
			// For example, position 5 sits on the right at x 640, y 70 + 1 * 95 = 165.
			int x = pos < 4 ? 20 : 640;
			int y = 70 + (pos % 4) * 95;
			if (winPlayerIndex.contains(pos)) {
				getImgSeq();
				// The glow is built on first use or when flagged; after that the same one keeps
				// animating.
				if (isCreateSeq[pos] || imgSeq[pos] == null) {
					isCreateSeq[pos] = false;
					imgSeq[pos] = new ImageSequences(150);
					imgSeq[pos].addImages(new Image[] { ImageManager.getImage("guildwar_light_0"),
							ImageManager.getImage("guildwar_light_1"), ImageManager.getImage("guildwar_light_2") });
				}
				// Centred on the name box: for position 5 that is 640 + 70, 165 + 17 on the
				// 800x480 art.
				imgSeq[pos].draw(g, rh.toScaledPixel(x + BOX_W / 2), rh.toScaledPixel(y + BOX_H / 2),
						Graphics.HCENTER | Graphics.VCENTER);
			}
			GuildWarData data = guildWarInfoMap.get(pos);
			drawBox(g, x, y, data == null ? "" : data.getGuildName());
		}
		// Winners of the round of eight: match m is positions 2m and 2m + 1.
		for (int m = 0; m < 4; m++) {
			// Match 0 at (170, 117), 1 at (170, 307), 2 at (490, 117), 3 at (490, 307).
			drawBox(g, m < 2 ? 170 : 490, 117 + (m % 2) * 190, winnerName(eightInfo, m, 2));
		}
		// Finalists: the winners of positions 0-3 and 4-7.
		for (int m = 0; m < 2; m++) {
			drawBox(g, m == 0 ? 255 : 405, 212, winnerName(fourInfo, m, 4));
		}

		// Span 8 takes any position as match 0, so this is the winner of the final.
		String champion = winnerName(twoInfo, 0, 8);
		if (!champion.equals("")) {
			Tool.draw3DString(g, Utilities.getLocalizeString(R.string.GuildWarFunction_winner, champion),
					World.viewWidth >> 1, rh.toScaledPixel(250), 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
		}

		// An index outside the array, negative included, shows no tip.
		if (stateTipIndex >= 0 && stateTipIndex < stateTips.length) {
			Tool.draw3DString(g, stateTips[stateTipIndex], World.viewWidth >> 1, rh.toScaledPixel(20),
					0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
		}

		if (guildChampionID != 0) {
			if (championImg != null) {
				g.drawImage(championImg, World.viewWidth >> 1, World.viewHeight, Graphics.HCENTER
						| Graphics.BOTTOM);
			}
			Tool.draw3DString(g, Utilities.getLocalizeString(R.string.GuildWarFunction_champion,
					championGuildName, championMasterName), World.viewWidth >> 1, World.viewHeight
					- rh.toScaledPixel(10), 0xffff00, 0, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/**
	 * Name of the guild that won the match covering positions m * span to m * span + span - 1,
	 * or "" while that match has no result.
	 */
	private String winnerName(Vector<GuildWarData> results, int m, int span) {
		for (GuildWarData result : results) {
			int pos = findPosition(successId(results, result));
			// The match is the position divided by the span. For example, position 5 is match 2
			// with span 2 and match 1 with span 4. The first result that falls in the match wins.
			if (pos >= 0 && pos / span == m) {
				// The map is read by the position findPosition returned, so putGuildWarInfo must
				// key each entry by its own getGuildPosIndex.
				return guildWarInfoMap.get(pos).getGuildName();
			}
		}
		return "";
	}

	/**
	 * The winner's guild id of a result of that list.
	 */
	private int successId(Vector<GuildWarData> results, GuildWarData result) {
		// This compares by identity: only these four fields pick a round, and any other list reads
		// the champion id.
		if (results == eightInfo) {
			return result.getSuccessEightID();
		} else if (results == fourInfo) {
			return result.getSuccessFourID();
		} else if (results == twoInfo) {
			return result.getSuccessTwoID();
		}
		return result.getSuccessChampionID();
	}

	/**
	 * Bracket position of the guild, -1 when it is not in the bracket.
	 */
	private int findPosition(int guildId) {
		for (GuildWarData data : guildWarInfoMap.values()) {
			// Guild id 0 is never found, so a result without a winner places nobody.
			if (data.getGuildId() == guildId && guildId != 0) {
				return data.getGuildPosIndex();
			}
		}
		return -1;
	}

	private void drawBox(Graphics g, int x, int y, String name) {
		ResolutionHelper rh = ResolutionHelper.sharedResolutionHelper();
		int px = rh.toScaledPixel(x);
		int py = rh.toScaledPixel(y);
		int w = rh.toScaledPixel(BOX_W);
		int h = rh.toScaledPixel(BOX_H);
		g.setColor(0x573016);
		g.fillRoundRect(px, py, w, h, 8, 8);
		g.setColor(0xF3C369);
		g.drawRoundRect(px, py, w - 1, h - 1, 8, 8);
		Tool.draw3DString(g, name, px + w / 2, py + h / 2, 0xffffff, 0, Graphics.HCENTER | Graphics.VCENTER);
	}

	@Override
	public void release() {
		super.release();
		// The glows are dropped; paint builds them again once the screen is shown anew, because
		// the entries are null.
		if (imgSeq != null) {
			for (int i = 0; i < imgSeq.length; i++) {
				if (imgSeq[i] != null) {
					imgSeq[i].release();
					imgSeq[i] = null;
				}
			}
		}
		championImg = null;
	}
}
