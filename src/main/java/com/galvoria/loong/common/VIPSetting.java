package com.galvoria.loong.common;

import android.util.SparseArray;

/**
 * One VIP feature's table of uses per VIP level. The level infos are keyed by their level as an
 * int, so the byte level that CommonData.loadVIPLevelsInfo looks up finds the entry it added.
 */
public class VIPSetting
{

	private int id;
	private int type;
	private SparseArray<VIPLevelInfo> levelInfo = new SparseArray<VIPLevelInfo>();

	public VIPSetting(int id, int type)
	{
		this.id = id;
		this.type = type;
	}

	public SparseArray<VIPLevelInfo> getLevelInfo()
	{
		return levelInfo;
	}

	public VIPLevelInfo getLevelInfo(int level)
	{
		// Returns null for a level with no entry.
		return levelInfo.get(level);
	}

	public void addLevelInfo(VIPLevelInfo info)
	{
		// A second info for the same level replaces the first.
		levelInfo.put(info.getVipLevel(), info);
	}

	/**
	 * The highest level in the table (SparseArray keeps its keys sorted), 0 when it is empty.
	 */
	public int getMaxLevel()
	{
		int size = levelInfo.size();
		return size == 0 ? 0 : levelInfo.keyAt(size - 1);
	}
}
