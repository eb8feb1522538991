package com.galvoria.loong.common;

/**
 * One VIP level: the total charge that reaches it and its description (CommonData.vipLevels,
 * keyed by level).
 */
public class VIPLevel
{

	public int level;
	/**
	 * The lowest total charge at which this level applies.
	 */
	public long min;
	public String desc;
}
