package com.galvoria.loong;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.common.data.Guide;
import com.galvoria.loong.common.data.GuideContent;
import com.galvoria.loong.image.ImageLoadManager;
import com.galvoria.loong.net.UWAPSegment;
import com.galvoria.newui.GuideUI;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

/**
 * 战斗：plays the rounds the server computed for one battle, shows win or lose with the prize and
 * returns to the function it came from (the second argument of requestBattle, or
 * setReturnFunction).
 * <p>
 * Request 49/1: int stageGlobalId (stage << 16 | instance << 8 | progress), int mode (0 normal
 * stage, 1 elite stage); the answer is 49/2. Other features start a battle with their own
 * requests and get the same 49/2.
 * <p>
 * 49/2 body (initBattle):
 * <pre>
 * String  background    image of the battlefield (ImageManager.getImage)
 * short   n             units, each:
 *   int     id          unique in the battle (the player's id, a companion's id or an enemy's)
 *   byte    side        0 the player's side (left, facing right), 1 the enemies (right)
 *   byte    pos         place on its side: 0-2 front column top to bottom, 3-5 back column
 *   String  name
 *   String  image       animation set (ImageLoadManager.getAnimate); index state * 2 + dir with
 *                       state 0 standing, 1 attacking, 2 hit
 *   int     hp          at the start
 *   int     maxHp
 * short   m             actions in play order (the battle movie), each:
 *   short   round       1 for the first round
 *   int     actorId
 *   String  skill       "" for a plain attack, else shown over the actor
 *   short   k           targets, each:
 *     int     targetId
 *     byte    kind      0 hit, 1 critical hit, 2 dodged
 *     int     damage    hp lost (negative: hp healed)
 *     int     hp        the target's hp after the action (0 = it falls)
 * byte    result        1 the player's side won, 0 it lost
 * </pre>
 * 49/23 body (gotPrizeBattleLater), the prize the result shows (the items themselves come by
 * 48/16 and the exp by 48/34): int exp, int money, String[] items (one text per item, such as
 * "铁剑×1").
 * <p>
 * 49/24 body after its flag byte (initBattleTalk), a talk shown by the guide layer: int fireType,
 * int progressId, short n, then n GuideContent records each as bytes. Flag 0 talks play at once
 * (before the rounds when sent after 49/2); a flag 1 talk that arrives during a battle waits in
 * talk4WinSegment and plays after a won battle.
 */
public class Battle extends GameFunction {

	/** Actions not played yet; the first one is playing. */
	private static Vector<BattleAction> battleMovie = new Vector<BattleAction>();

	/** Every action of the last battle. */
	public static Vector<BattleAction> battleMovieAll = new Vector<BattleAction>();

	/** A talk for the win, kept until the battle that is running ends. */
	public static UWAPSegment talk4WinSegment;

	private static Vector<Fighter> fighters = new Vector<Fighter>();
	private static String background;
	private static boolean win;
	/**
	 * Volatile because requestBattle may clear it from any thread while the game thread reads it
	 * through isPrepared.
	 */
	private static volatile boolean loaded;

	/**
	 * Each 49/2 resets these. 49/23 fills them and may come before or after the result dialog
	 * shows.
	 */
	private static boolean prizeGot;
	private static int prizeExp;
	private static int prizeMoney;
	private static String[] prizeItems;

	/** The talk the battle waits for, if one is showing. */
	private static Guide talk;

	private static final int STATE_PLAY = 0;
	private static final int STATE_RESULT = 1;
	private static final int STATE_LEAVE = 2;
	private static final int STATE_DONE = 3;

	/** Milliseconds the round banner, the attack and the hit last. */
	private static final int ROUND_TIME = 800;
	private static final int ATTACK_TIME = 400;
	private static final int HIT_TIME = 500;
	private static final int TEXT_TIME = 800;
	private static final int END_TIME = 600;

	/** Foot points on the 800x480 art: columns of side 0 (front, back), side 1, and rows. */
	private static final int[][] COLUMN_X = { { 300, 160 }, { 500, 640 } };
	private static final int[] ROW_Y = { 230, 320, 410 };

	public boolean isEliteBattle;

	private int returnFunction = FUNCTION_ID_HOME;

	private Image bgImage;
	private int state;
	private BattleAction current;
	/**
	 * 0 while the actor attacks, 1 while the targets show the hit.
	 */
	private int phase;
	private int phaseTime;
	private int round;
	private int roundTime;
	private int endTime;
	private String stageClearTitle;
	private MessageDialogue resultDialog;
	private Vector<FloatText> texts = new Vector<FloatText>();

	public Battle(int functionId) {
		super(functionId);
	}

	public static void requestBattle(int stageGlobalId, int fid) {
		requestBattle(stageGlobalId, fid, 0);
	}

	/**
	 * Sends 49/1; the battle comes back as 49/2 while the caller switches to function 2. Safe
	 * from any thread.
	 */
	public static void requestBattle(int stageGlobalId, int fid, int mode) {
		// Cleared before sending, so the battle function waits for this battle's 49/2 and does not
		// show the previous battle's data.
		loaded = false;
		// Set before the request, so the return target is in place whenever the answer arrives.
		GameFunction.getBattle().setReturnFunction(fid);
		Utilities.sendRequest((byte) 49, (byte) 1, stageGlobalId, mode);
	}

	/**
	 * Reads 49/2 (layout in the class comment); the battle function is prepared from then on.
	 */
	public static void initBattle(UWAPSegment seg) {
		background = seg.readString();
		Vector<Fighter> units = new Vector<Fighter>();
		int n = seg.readShort();
		for (int i = 0; i < n; i++) {
			Fighter f = new Fighter();
			f.id = seg.readInt();
			f.side = seg.readByte();
			f.pos = seg.readByte();
			f.name = seg.readString();
			f.image = seg.readString();
			f.hp = seg.readInt();
			f.maxHp = seg.readInt();
			units.add(f);
		}
		Vector<BattleAction> movie = new Vector<BattleAction>();
		n = seg.readShort();
		for (int i = 0; i < n; i++) {
			BattleAction a = new BattleAction();
			a.round = seg.readShort();
			a.actorId = seg.readInt();
			a.skill = seg.readString();
			int k = seg.readShort();
			a.targets = new Hit[k];
			for (int j = 0; j < k; j++) {
				Hit h = new Hit();
				h.targetId = seg.readInt();
				h.kind = seg.readByte();
				h.damage = seg.readInt();
				h.hp = seg.readInt();
				a.targets[j] = h;
			}
			movie.add(a);
		}
		win = seg.readByte() == 1;

		// The new battle replaces the old one only after the whole body is read. loaded is written
		// last, so isPrepared never sees half-set fields.
		fighters = units;
		battleMovieAll = movie;
		// A separate copy, because play removes entries from battleMovie while battleMovieAll
		// keeps every action.
		battleMovie = new Vector<BattleAction>(movie);
		// A prize already read for an earlier battle is not shown with this one.
		prizeGot = false;
		loaded = true;
	}

	/**
	 * Reads 49/23. A result already on screen is shown again with the prize.
	 */
	public static void gotPrizeBattleLater(UWAPSegment seg) {
		prizeExp = seg.readInt();
		prizeMoney = seg.readInt();
		prizeItems = seg.readStrings();
		prizeGot = true;
		Battle battle = GameFunction.getBattle();
		// If the result is not on screen yet, showResult reads prizeGot when it first runs.
		if (GameFunction.getCurrentFunction() == battle && battle.state == STATE_RESULT) {
			battle.showResult();
		}
	}

	/**
	 * Reads the talk that follows the flag of 49/24 and hands it to the guide layer.
	 */
	public static void initBattleTalk(UWAPSegment seg) {
		Guide guide = new Guide();
		guide.setFireType(seg.readInt());
		guide.setProgressId(seg.readInt());
		int n = seg.readShort();
		for (int i = 0; i < n; i++) {
			GuideContent gc = new GuideContent();
			gc.load(new DataInputStream(new ByteArrayInputStream(seg.readBytes())));
			guide.addContent(gc);
		}
		// Kept so cycle holds the battle until this talk's last page is gone.
		talk = guide;
		GuideUI.addGuide(guide);
	}

	public static Vector<BattleAction> getBattleMovie() {
		return battleMovie;
	}

	public void setReturnFunction(int fid) {
		returnFunction = fid;
	}

	public boolean isPrepared() {
		return loaded;
	}

	public void init() {
		MediaManager.getInstance().pauseAllMediaNoResume();
		MediaManager.getInstance().playMedia(isEliteBattle ? 3 : 2);

		CommonComponent.getUIPanel().switchUIStatus(false, false, false, false);
		CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);

		bgImage = ImageManager.getImage(background);

		ResolutionHelper rh = ResolutionHelper.sharedResolutionHelper();
		for (Fighter f : fighters) {
			f.updateImage(f.image);
			// Side 0 faces right (dir 1) and side 1 faces left (dir 0).
			f.setDir((byte) (f.side == 0 ? 1 : 0));
			// pos / 3 picks the column (0 front, 1 back) and pos % 3 the row. For example, pos 2
			// on side 0 is (300, 410) on the 800x480 art.
			f.pixelX = (short) rh.toScaledPixel(COLUMN_X[f.side][f.pos / 3]);
			f.pixelY = (short) rh.toScaledPixel(ROW_Y[f.pos % 3]);
			// A unit that starts at 0 hp is never drawn.
			f.dead = f.hp <= 0;
		}

		// The same Battle object serves every battle, so all per-battle state starts over here.
		state = STATE_PLAY;
		current = null;
		round = 0;
		roundTime = 0;
		endTime = 0;
		stageClearTitle = null;
		resultDialog = null;
		texts.clear();
	}

	public void reset() {
	}

	/**
	 * Leaving the battle drops its data, so the next switch to it waits for a new 49/2.
	 */
	public void release() {
		for (Fighter f : fighters) {
			if (f.cartoonPlayer != null) {
				ImageLoadManager.release(f.cartoonPlayer.getAnimate().name);
			}
		}
		// battleMovieAll is not cleared, so it still holds the last battle's actions after
		// leaving.
		fighters = new Vector<Fighter>();
		battleMovie = new Vector<BattleAction>();
		loaded = false;
		isEliteBattle = false;
		talk = null;
		bgImage = null;
		texts.clear();
	}

	public void cycle() {
		if (GameFunction.getCurrentFunction() != this) {
			return;
		}
		for (Fighter f : fighters) {
			f.doCycle();
		}
		// dt is the whole last frame, sleep included, so every battle timer runs on wall-clock
		// time.
		int dt = (int) World.lastRunTime;
		// Walks backwards so remove(i) does not skip the next text.
		for (int i = texts.size() - 1; i >= 0; i--) {
			FloatText t = texts.get(i);
			t.life -= dt;
			// Texts rise a fixed 2 scaled pixels per frame, whatever dt is.
			t.y -= ResolutionHelper.sharedResolutionHelper().toScaledPixel(2);
			if (t.life <= 0) {
				texts.remove(i);
			}
		}

		// A talk holds the battle until its last page is tapped away.
		if (talk != null && talk.getCurrentContent() != null) {
			GuideUI.canShowGuide = true;
			return;
		}
		// Cleared once the talk has no page left, so later frames go on with the battle.
		talk = null;

		if (state == STATE_PLAY) {
			play(dt);
		} else if (state == STATE_LEAVE) {
			// Moved to STATE_DONE first, so the switch happens only once. STATE_RESULT waits here
			// for the dialog's OK.
			state = STATE_DONE;
			GameFunction.switchToFunction(returnFunction);
		}
	}

	/**
	 * Each action: the round banner when the round changes, the actor's attack, then the hits
	 * with their numbers; after the last one the result.
	 */
	private void play(int dt) {
		if (current == null) {
			// After the last action the result waits END_TIME, 600 ms, so the last hit can settle.
			if (battleMovie.isEmpty()) {
				endTime += dt;
				if (endTime >= END_TIME) {
					state = STATE_RESULT;
					showResult();
				}
				return;
			}
			current = battleMovie.get(0);
			phase = 0;
			phaseTime = 0;
			// The first action always shows the banner, because round starts at 0 and the first
			// action has round 1.
			if (current.round != round) {
				round = current.round;
				roundTime = ROUND_TIME;
			}
		}
		// The action waits while the banner shows. Time left over in this frame is not passed on
		// to the attack.
		if (roundTime > 0) {
			roundTime -= dt;
			return;
		}

		Fighter actor = findFighter(current.actorId);
		// The attack pose is set once, at the first frame of phase 0. An unknown actor id only
		// runs the timing.
		if (phaseTime == 0 && phase == 0 && actor != null) {
			actor.setState((byte) 1);
		}
		phaseTime += dt;
		// Without a banner an action lasts ATTACK_TIME + HIT_TIME = 900 ms. With a banner it lasts
		// 1700 ms.
		if (phase == 0 && phaseTime >= ATTACK_TIME) {
			if (actor != null) {
				actor.setState((byte) 0);
			}
			for (Hit h : current.targets) {
				Fighter f = findFighter(h.targetId);
				if (f == null) {
					continue;
				}
				// hp is taken from the server's value, not computed from damage.
				f.hp = h.hp;
				// A dodge shows only its text, with no hit pose.
				if (h.kind != 2) {
					f.setState((byte) 2);
				}
				addHitText(f, h);
			}
			phase = 1;
			phaseTime = 0;
		} else if (phase == 1 && phaseTime >= HIT_TIME) {
			for (Hit h : current.targets) {
				Fighter f = findFighter(h.targetId);
				if (f != null) {
					f.setState((byte) 0);
					// Death is applied only after the hit phase, so a falling unit shows its hit
					// pose before it disappears.
					f.dead = f.hp <= 0;
				}
			}
			// The action is removed only after both phases, so get(0) stays the current action the
			// whole time.
			battleMovie.remove(0);
			current = null;
		}
	}

	private void addHitText(Fighter f, Hit h) {
		FloatText t = new FloatText();
		// Order matters. A dodge wins, then a heal (negative damage, even with kind 1), then a
		// critical hit. For example, damage -120 shows a green "+120".
		if (h.kind == 2) {
			t.text = Utilities.getLocalizeString(R.string.Battle_dodge);
			t.color = 0xFFFFFF;
		} else if (h.damage < 0) {
			t.text = "+" + (-h.damage);
			t.color = 0x00FF00;
		} else if (h.kind == 1) {
			t.text = Utilities.getLocalizeString(R.string.Battle_crit) + "-" + h.damage;
			t.color = 0xFFFF00;
		} else {
			t.text = "-" + h.damage;
			t.color = 0xFF3030;
		}
		t.x = f.pixelX;
		t.y = f.pixelY - f.getFigureHeight() - ResolutionHelper.sharedResolutionHelper().toScaledPixel(30);
		t.life = TEXT_TIME;
		texts.add(t);
	}

	/**
	 * Linear search over the unit list; relies on ids being unique in a battle. Returns null for
	 * an id not in it.
	 */
	private static Fighter findFighter(int id) {
		for (Fighter f : fighters) {
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The result dialog: win or lose, the prize once 49/23 came, and on a normal stage the stage
	 * that this win cleared. OK leaves the battle.
	 */
	private void showResult() {
		// The previous dialog is removed, so a re-show with the prize replaces it rather than
		// stacking a second one.
		if (resultDialog != null) {
			CommonComponent.getUIPanel().removeMessageDialogue(resultDialog);
		}
		// Runs once per battle: null means not looked up yet, and "" means looked up but no stage
		// title to show.
		if (win && stageClearTitle == null && returnFunction == FUNCTION_ID_STAGE) {
			int stageId = GameFunction.getStage().showStageClearAnimation();
			Stage stage = stageId == -1 ? null : CommonData.player.stageInfo.findStage(stageId);
			stageClearTitle = stage == null ? "" : stage.stageTitle;
		}

		StringBuffer text = new StringBuffer(Utilities.getLocalizeString(win ? R.string.Battle_win
				: R.string.Battle_lose));
		// Prize lines are shown only for a won battle, and only after 49/23 has arrived. Zero exp
		// or money adds no line.
		if (win && prizeGot) {
			if (prizeExp > 0) {
				text.append('\n').append(Utilities.getLocalizeString(R.string.Battle_exp,
						String.valueOf(prizeExp)));
			}
			if (prizeMoney > 0) {
				text.append('\n').append(Utilities.getLocalizeString(R.string.Battle_money,
						String.valueOf(prizeMoney)));
			}
			for (String item : prizeItems) {
				text.append('\n').append(Utilities.getLocalizeString(R.string.Battle_item, item));
			}
		}
		if (win && stageClearTitle != null && !stageClearTitle.equals("")) {
			text.append('\n').append(Utilities.getLocalizeString(R.string.Battle_stageClear,
					stageClearTitle));
		}

		resultDialog = new MessageDialogue("battleResult", text.toString(), true,
				MessageDialogue.MSG_BUTTON_OK, null);
		resultDialog.adjustPosition();
		resultDialog.setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int button) {
				// leave only sets state. The switch itself happens in cycle on the game thread.
				leave();
			}
		});
		CommonComponent.getUIPanel().pushMessageDialog(resultDialog);
	}

	/**
	 * A won battle first plays the talk kept for the win; a lost one drops it.
	 */
	private void leave() {
		resultDialog = null;
		// The replayed talk sets talk, so cycle holds STATE_LEAVE until that talk ends. Only then
		// does it switch away.
		if (win && talk4WinSegment != null) {
			initBattleTalk(talk4WinSegment);
		}
		// Dropped after a loss as well, so the next battle does not inherit this battle's talk.
		talk4WinSegment = null;
		state = STATE_LEAVE;
	}

	public void paint(Graphics g) {
		if (bgImage != null) {
			g.drawImage(bgImage, World.viewWidth >> 1, World.viewHeight >> 1, Graphics.HCENTER
					| Graphics.VCENTER);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, World.viewWidth, World.viewHeight);
		}

		// Lower rows are drawn later, so they stand in front.
		for (int row = 0; row < ROW_Y.length; row++) {
			for (Fighter f : fighters) {
				if (!f.dead && f.pos % 3 == row) {
					f.draw(g);
				}
			}
		}
		g.setFont(Utilities.font);
		for (Fighter f : fighters) {
			if (!f.dead) {
				drawBar(g, f);
			}
		}

		// The skill name shows only during the attack phase, after any round banner.
		if (current != null && roundTime <= 0 && phase == 0 && !current.skill.equals("")) {
			Fighter actor = findFighter(current.actorId);
			if (actor != null) {
				g.setFont(Utilities.fontBig);
				Tool.draw3DString(g, current.skill, actor.pixelX, actor.pixelY - actor.getFigureHeight()
						- ResolutionHelper.sharedResolutionHelper().toScaledPixel(60), 0xFFFF00, 0,
						Graphics.HCENTER | Graphics.TOP);
			}
		}

		g.setFont(Utilities.fontBig);
		for (FloatText t : texts) {
			Tool.draw3DString(g, t.text, t.x, t.y, t.color, 0, Graphics.HCENTER | Graphics.TOP);
		}

		if (roundTime > 0) {
			Tool.draw3DString(g, Utilities.getLocalizeString(R.string.Battle_round, String.valueOf(round)),
					World.viewWidth >> 1, ResolutionHelper.sharedResolutionHelper().toScaledPixel(60),
					0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Name, and the hp bar filled in proportion to hp, above the figure.
	 */
	private void drawBar(Graphics g, Fighter f) {
		Image back = ImageManager.img_blood_shadow;
		Image fill = ImageManager.img_hpbar_fill;
		int x = f.pixelX - (back.getWidth() >> 1);
		int y = f.pixelY - f.getFigureHeight() - back.getHeight()
				- ResolutionHelper.sharedResolutionHelper().toScaledPixel(4);
		g.drawImage(back, x, y, Graphics.TOP | Graphics.LEFT);
		// For example, a fill 100 px wide with hp 30 of maxHp 120 gives 25 px. Negative hp counts
		// as 0, and maxHp 0 draws an empty bar.
		int w = f.maxHp <= 0 ? 0 : fill.getWidth() * Math.max(f.hp, 0) / f.maxHp;
		g.setClip(x, y, w, fill.getHeight());
		g.drawImage(fill, x, y, Graphics.TOP | Graphics.LEFT);
		// Restores the full-screen clip for the name and for later drawing.
		g.setClip(0, 0, World.viewWidth, World.viewHeight);
		Tool.draw3DString(g, f.name, f.pixelX, y - 2, f.side == 0 ? 0x00FF00 : 0xFF8080, 0,
				Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * One unit on the field.
	 */
	private static class Fighter extends AbstractUnit {
		byte side;
		byte pos;
		String image;
		int hp;
		int maxHp;
		boolean dead;

		int getFigureHeight() {
			// 0 until the unit has an animation.
			return cartoonPlayer == null ? 0 : cartoonPlayer.getHeight(0, 0);
		}
	}

	/**
	 * One entry of the battle movie: an actor and what its action did to each target.
	 */
	public static class BattleAction {
		public int round;
		public int actorId;
		public String skill;
		public Hit[] targets;
	}

	public static class Hit {
		public int targetId;
		public byte kind;
		public int damage;
		public int hp;
	}

	private static class FloatText {
		String text;
		int color;
		int x;
		int y;
		int life;
	}
}
