package com.talritia.loong.ui.frm.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 元神数据：the five refining slots of the player or of one companion (123/2, one blob each).
 * <p>
 * Record: int ownerId (-1 the player, else the companion's id), then 5 slot records (RefiningData).
 */
public class RecruitRefingData {
	private int ownerId;
	/**
	 * The five slots are made once and refilled in place, so references from getRefiningData stay
	 * valid across reloads.
	 */
	private RefiningData[] slots = { new RefiningData(), new RefiningData(), new RefiningData(),
			new RefiningData(), new RefiningData() };

	public void loadRecruitData(DataInputStream dis) throws IOException {
		ownerId = dis.readInt();
		// Slots arrive in order 0-4, back to back with no length prefix.
		for (RefiningData slot : slots) {
			slot.load(dis);
		}
	}

	public int getOwnerId() {
		return ownerId;
	}

	/** Slot 0-4; never null. */
	public RefiningData getRefiningData(int slot) {
		// A slot outside 0-4 throws ArrayIndexOutOfBoundsException.
		return slots[slot];
	}
}
