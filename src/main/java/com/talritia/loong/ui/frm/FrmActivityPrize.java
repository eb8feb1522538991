package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.frm.data.ActivityJoinData.Tier;
import com.talritia.loong.ui.frm.data.ActivityMainData;
import com.talritia.loong.ui.widget.ListPanel;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.util.List;

/**
 * The window of a joined activity (the ActivityJoinData that openUIClass keeps): the activity's
 * name, the player's progress and one row per tier with what it needs, what it gives and its
 * state. Tapping a tier that can be claimed (state 1) sends the claim; its answer updates the
 * tier. FrmActivityLogin, FrmActivityLevel, FrmActivityPay, FrmActivityAddUpPay and
 * FrmActivityExchange tell what a tier's need and the progress mean. Form frmActivityPrize.
 * <pre>
 * 124/4 int activityId, int tier index, int 1
 * 124/5 int activityId, int tier index, int 1, int result (0 done, 1 failed), int need, int state
 *       the tier's need and state after the claim (FrmRankingList reads the same answer)
 * </pre>
 * Whichever way the window closes (its close button, the window's close corner, a 124/1 that
 * closes every window), event 255 reaches the close button and the window unregisters.
 */
public abstract class FrmActivityPrize extends FrmWindow implements IMessageHandler {

	protected ActivityJoinData data;
	private ListPanel prizeList;
	private String[] stateNames;
	private int progressId;
	private int needId;

	/** progressId and needId are the texts of the progress and of a tier's need, each given the number. */
	protected FrmActivityPrize(ActivityJoinData data, int stateNamesId, int progressId, int needId) {
		this.data = data;
		this.progressId = progressId;
		this.needId = needId;
		stateNames = LoongActivity.instance.getResources().getStringArray(stateNamesId);
		loadForm("frmActivityPrize", "activity_title");
		// If no activity has this id, the name label keeps the form's own text.
		ActivityMainData main = FrmActivity.findActivity(data.getActivityId());
		if (main != null)
			con.findWidget("colorTextName").setTitle("<cffff00>" + main.getActivityName() + "</c>");
		con.findWidget("colorTextProgress").setTitle(getProgressText(data.getProgress()));
		prizeList = (ListPanel) con.findWidget("prizeList");

		// The provider is attached before the first refresh, so the rows are drawn from it.
		initList();
		prizeList.refresh();
		show();
	}

	private void initList() {
		new ListProvider() {
			protected void tapped(int row) {
				// Only a tier that can be claimed acts.
				Tier tier = data.getTiers().get(row);
				if (tier.state == 1)
					claim(tier);
			}

			public int getColumnCount() {
				return data.getTiers().size();
			}

			public String getTitle(int column) {
				Tier tier = data.getTiers().get(column);
				// The state is clamped into the names. With three names, a state of 5 shows name 2
				// and a state of -1 shows name 0.
				String state = stateNames[Math.max(0, Math.min(tier.state, stateNames.length - 1))];
				// A tier to claim is marked green, the others grey.
				return getTierText(tier) + "  <c" + (tier.state == 1 ? "00ff00>" : "9d9d9d>") + state + "</c>";
			}

			public ImageSet getImage(int column) {
				// The first thing the tier gives stands for it.
				List<GameItem> items = data.getTiers().get(column).items;
				// A tier that gives nothing has no icon.
				return items.isEmpty() ? null : items.get(0).getIcon();
			}

			public int getImageColumnWidth() {
				return 60;
			}

			public Object getDataObject(int column) {
				return data.getTiers().get(column);
			}
		}.attach(prizeList);
	}

	/** What the player has reached, shown above the tiers. */
	protected String getProgressText(int progress) {
		return Utilities.getLocalizeString(progressId, String.valueOf(progress));
	}

	/** What a tier needs, as the row begins. */
	protected String getNeedText(Tier tier) {
		return Utilities.getLocalizeString(needId, String.valueOf(tier.need));
	}

	/** A row: what the tier needs, then what it gives. */
	protected String getTierText(Tier tier) {
		return "<cffff00>" + getNeedText(tier) + "</c>  " + Utilities.getLocalizeString(R.string.FrmActivityPrize_prize)
				+ getItemsText(tier.items);
	}

	/** The activity the claims name. */
	protected int getActivityId() {
		return data.getActivityId();
	}

	protected void claim(Tier tier) {
		// This waiting message stays until the 124/5 answer clears it, whether the claim succeeded
		// or failed.
		MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmActivityPrize_get), null);
		sendClaim(tier);
	}

	protected void sendClaim(Tier tier) {
		// The fields are those of the 124/4 row above. The answer comes back as 124/5 to
		// handleSegment.
		Utilities.sendRequest((byte) 124, (byte) 4, getActivityId(), tier.index, 1);
	}

	protected String getResultText(boolean done) {
		return Utilities.getLocalizeString(done ? R.string.FrmActivityLogin_ok : R.string.FrmActivityLogin_fail);
	}

	/** Items as "name×count", each name in its quality colour. */
	protected static String getItemsText(List<GameItem> items) {
		StringBuilder sb = new StringBuilder();
		for (GameItem gi : items) {
			if (sb.length() > 0)
				sb.append(' ');
			// %06x pads the colour to six hex digits for the tag. For example, 0xff00 becomes
			// 00ff00.
			sb.append("<c").append(String.format("%06x", Tool.getQuanlityColor(gi.quanlity))).append('>').append(gi.name)
					.append("</c>×").append(gi.count);
		}
		return sb.toString();
	}

	public boolean handleSegment(UWAPSegment segment) {
		if (segment.mainType == 124 && segment.subType == 5) {
			int activityId = segment.readInt();
			int index = segment.readInt();
			// The third int, 1 as sent, is read only to get past it to result.
			segment.readInt();
			int result = segment.readInt();
			int need = segment.readInt();
			int state = segment.readInt();
			// Another activity's answer (a ranking claim) is left to its own window, unread.
			if (activityId != getActivityId()) {
				// All six ints were read before the check, so the read position is put back before
				// another handler gets the segment.
				segment.reset();
				return false;
			}
			if (result == 0) {
				// Both need and state come from the answer, not only state. Every tier with that
				// index is updated.
				for (Tier tier : data.getTiers()) {
					if (tier.index == index) {
						tier.need = need;
						tier.state = state;
					}
				}
				prizeList.refresh();
			}
			// The claim's waiting message is closed on failure as well, before the result is
			// shown.
			CommonComponent.getUIPanel().clearMessageDialogue();
			MessageDialogue.openInfo("", getResultText(result == 0), null);
			return true;
		}
		return false;
	}
}
