package com.talritia.loong.gamefunction.data;

import com.galvoria.loong.common.data.Guide;
import com.galvoria.loong.image.CartoonPlayer;
import com.galvoria.loong.image.ImageLoadManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * 挑战台：one table of an adventure layer (AdventureData).
 * <p>
 * Table record (one blob of 81/2):
 * <pre>
 * int     index         1..30 along the layer
 * int     type          1 event that starts on arrival, 2 event started by a tap, 3 chest
 * int     shiJianType   event kind, sent back in 81/7; for type 2: 1 dialogue, 2-4 battle
 * boolean passed
 * UTF     npcName       drawn over the figure ("" = none)
 * UTF     speak         what the NPC asks to announce after a dialogue
 * UTF     figure        animation set of the figure standing on the table ("" = none)
 * boolean hasGuide      then a Guide record (Guide.load): the dialogue (type 2, shiJianType 1)
 * short   n             then n rewards of this table (JiangLi record: int type, int cont;
 *                       type 1 coins, 2 exp)
 * </pre>
 * The figure shows until the table is passed.
 */
public class AdventureTableData {
	private int index;
	private int type;
	private int shiJianType;
	private boolean passed;
	/**
	 * Not in the record; it changes only through setCanPass.
	 */
	private boolean canPass;
	private boolean show;
	private String npcName = "";
	private String speak = "";
	private Mon mon;
	private Guide guide;
	private List<JiangLi> jLis = new ArrayList<JiangLi>();

	void load(DataInputStream dis) throws IOException {
		index = dis.readInt();
		type = dis.readInt();
		shiJianType = dis.readInt();
		passed = dis.readBoolean();
		// The figure of a table already passed starts hidden.
		show = !passed;
		npcName = dis.readUTF();
		speak = dis.readUTF();
		String figure = dis.readUTF();
		// An empty name leaves mon null, so callers must check getMon().
		if (figure.length() > 0) {
			mon = new Mon(figure);
		}
		// Without the flag, guide stays null.
		if (dis.readBoolean()) {
			guide = new Guide();
			guide.load(dis);
		}
		// Signed short: a count of 0 or less adds no rewards.
		short n = dis.readShort();
		for (int i = 0; i < n; i++) {
			loadJiangLi(dis);
		}
	}

	/** Adds one reward. */
	public void loadJiangLi(DataInputStream dis) {
		jLis.add(readJiangLi(dis));
	}

	/** A JiangLi record; what cannot be read stays 0. */
	static JiangLi readJiangLi(DataInputStream dis) {
		// A failed read leaves type 0, which is neither coins nor exp.
		JiangLi j = new JiangLi();
		try {
			j.type = dis.readInt();
			j.cont = dis.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return j;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public int getShiJianType() {
		return shiJianType;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public boolean canPass() {
		return canPass;
	}

	public void setCanPass(boolean canPass) {
		this.canPass = canPass;
	}

	/** Whether the figure is drawn. */
	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public Guide getGuide() {
		return guide;
	}

	public String getSpeakString() {
		return speak;
	}

	public String getNpcNameString() {
		return npcName;
	}

	public List<JiangLi> getjLis() {
		return jLis;
	}

	/** The figure on the table, null when it has none. */
	public Mon getMon() {
		return mon;
	}

	/**
	 * A figure standing on a table, facing the player (animation 0); its position is its foot
	 * centre.
	 */
	public static class Mon {
		private CartoonPlayer player;
		private int pixelX;
		private int pixelY;

		Mon(String animation) {
			player = new CartoonPlayer(ImageLoadManager.getAnimate(animation));
		}

		public void setPosition(int x, int y) {
			pixelX = x;
			pixelY = y;
		}

		public int getPixelX() {
			return pixelX;
		}

		public int getPixelY() {
			return pixelY;
		}

		public int getHeight() {
			return player.getHeight(0, 0);
		}

		public void doCycle() {
			player.nextFrame();
		}

		public void draw(Graphics g) {
			// Drawn at the foot centre set by setPosition.
			player.draw(g, pixelX, pixelY);
		}
	}
}
