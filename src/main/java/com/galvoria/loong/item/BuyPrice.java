package com.galvoria.loong.item;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 购买代价：one price of a store item (GameItem.prices).
 * <p>
 * Record, read by GameItem.load for a store entry, laid out like BuyCondition: byte type
 * (GameItem.STOREITEM_PRIZE_*: 0 money, 1 item, 2 credit, 3 crystal, 4 token), int itemId (the
 * item paid with, for type 1), int count.
 */
public class BuyPrice
{
	public int type;

	public int itemId;

	public int count;

	public void load( DataInputStream dis ) throws IOException
	{
		// Same three fields, same order as BuyCondition. Reordering them shifts the rest of the
		// store record.
		type = dis.readByte();
		itemId = dis.readInt();
		count = dis.readInt();
	}
}
