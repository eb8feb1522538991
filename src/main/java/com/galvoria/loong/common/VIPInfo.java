package com.galvoria.loong.common;

/**
 * What the player has left of one VIP feature (id = CommonData.VIP_ID_*) today: free uses, paid
 * uses and the price of one paid use. Filled by 48/58 and refreshed by 48/46.
 */
public class VIPInfo
{

	/**
	 * id is fixed at construction; the counts and the cost stay 0 until they are set.
	 */
	private int id;
	private int freeCount;
	private int payCount;
	private int payCost;

	public VIPInfo(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public int getFreeCount()
	{
		return freeCount;
	}

	public void setFreeCount(int freeCount)
	{
		this.freeCount = freeCount;
	}

	public int getPayCount()
	{
		return payCount;
	}

	public void setPayCount(int payCount)
	{
		this.payCount = payCount;
	}

	public int getPayCost()
	{
		return payCost;
	}

	public void setPayCost(int payCost)
	{
		this.payCost = payCost;
	}
}
