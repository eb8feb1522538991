package com.galvoria.loong.common;

/**
 * The uses one VIP feature allows at one VIP level: free uses plus paid uses.
 */
public class VIPLevelInfo
{

	private int vipLevel;
	private int freeCount;
	private int payCount;

	/**
	 * The byte level widens to int, which is the key VIPSetting stores it under.
	 */
	public VIPLevelInfo(byte vipLevel)
	{
		this.vipLevel = vipLevel;
	}

	public int getVipLevel()
	{
		return vipLevel;
	}

	public void setFreeCount(int freeCount)
	{
		this.freeCount = freeCount;
	}

	public void setPayCount(int payCount)
	{
		this.payCount = payCount;
	}

	public int getPayCount()
	{
		return payCount;
	}

	/**
	 * Free and paid uses together; both are 0 until set.
	 */
	public int getTotalCount()
	{
		return freeCount + payCount;
	}
}
