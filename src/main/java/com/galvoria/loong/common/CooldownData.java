package com.galvoria.loong.common;

/**
 * One cooldown rule from 48/42, kept in CommonData.cdMap by its type: the time added per use,
 * the most that can build up, and the price of clearing it.
 */
public class CooldownData
{

	public byte type;
	public int cdInc;
	public int cdMax;
	public int cdPrice;

	/**
	 * Keeps the values as given. No range or sign is checked, and the fields stay writable.
	 */
	public CooldownData(byte type, int cdInc, int cdMax, int cdPrice)
	{
		this.type = type;
		this.cdInc = cdInc;
		this.cdMax = cdMax;
		this.cdPrice = cdPrice;
	}
}
