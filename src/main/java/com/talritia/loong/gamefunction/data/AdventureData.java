package com.talritia.loong.gamefunction.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 奇遇：the player's place in the adventure, from 81/2 (int layer, int current table index,
 * table records, accumulated rewards, int max layer). The table records are laid out in
 * AdventureTableData; a reward record is int type, int cont (type 1 coins, 2 exp).
 */
public class AdventureData {
	private int layer;
	private int maxLayer;
	private int currTableIndex;
	/**
	 * Looked up by each table's own index field, not by list position.
	 */
	private List<AdventureTableData> tableList = new ArrayList<AdventureTableData>();
	private List<JiangLi> jiangLis = new ArrayList<JiangLi>();

	/**
	 * Adds one table record; a record that cannot be read is left out.
	 */
	public void load(DataInputStream dis) {
		AdventureTableData table = new AdventureTableData();
		try {
			table.load(dis);
			tableList.add(table);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Adds one accumulated reward. */
	public void loadJiangLi(DataInputStream dis) {
		// A reward that cannot be read is still added, with zeros.
		jiangLis.add(AdventureTableData.readJiangLi(dis));
	}

	/**
	 * Moves on to the next table; false (and no move) when the layer has no table after the
	 * current one.
	 */
	public boolean toNext() {
		// Needs consecutive indices. From 5 with no table 6, this returns false even when a table
		// 7 exists.
		if (getAdventureTableDataByIndex(currTableIndex + 1) == null) {
			return false;
		}
		currTableIndex++;
		return true;
	}

	/** The table with this index, or null. */
	public AdventureTableData getAdventureTableDataByIndex(int index) {
		for (AdventureTableData table : tableList) {
			// With duplicate indices the first one loaded wins.
			if (table.getIndex() == index) {
				return table;
			}
		}
		return null;
	}

	/** The table the player stands at, or null. */
	public AdventureTableData getCurrentData() {
		return getAdventureTableDataByIndex(currTableIndex);
	}

	public List<AdventureTableData> getTableList() {
		return tableList;
	}

	public List<JiangLi> getJiangLis() {
		return jiangLis;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getMaxLayer() {
		return maxLayer;
	}

	public void setMaxLayer(int maxLayer) {
		this.maxLayer = maxLayer;
	}

	public int getCurrTableIndex() {
		return currTableIndex;
	}

	public void setCurrTableIndex(int currTableIndex) {
		this.currTableIndex = currTableIndex;
	}
}
