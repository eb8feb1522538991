package com.galvoria.loong.item;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 购买条件：one condition a store item sets on its buyer (GameItem.cons).
 * <p>
 * Record, read by GameItem.load for a store entry: byte type (GameItem.STOREITEM_BUYCON_*: 0 credit,
 * 1 honour), int itemId (the item the condition is about, 0 when none), int count (the amount
 * required).
 */
public class BuyCondition
{
	public int type;

	public int itemId;

	public int count;

	public void load( DataInputStream dis ) throws IOException
	{
		// Fields are read in record order. The stream goes on past count into GameItem's record,
		// so none may be skipped.
		type = dis.readByte();
		itemId = dis.readInt();
		count = dis.readInt();
	}
}
