package com.talritia.loong.ui.frm.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 充值奖励：one tier of the charge prizes (48/67). The tier is reached once the player's total
 * charge is at least chargeAmt, and it can be collected while its state is 0.
 * <p>
 * Record: int chargeAmt, int state (0 not collected, 1 collected), UTF prize (what the tier
 * gives, as shown to the player). A record that ends early leaves the remaining fields at their
 * defaults.
 */
public class ChargePrize {
	private int chargeAmt;
	private int state;
	private String prize = "";

	/**
	 * Can be called again. Fields past an early end keep their earlier values.
	 */
	public void load(byte[] data) {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		// A record of only 8 bytes fills chargeAmt and state, and prize stays "".
		try {
			chargeAmt = dis.readInt();
			state = dis.readInt();
			prize = dis.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getChargeAmt() {
		return chargeAmt;
	}

	public int getState() {
		return state;
	}

	public String getPrize() {
		return prize;
	}
}
