/*
 * Checks that BuyCondition.load and BuyPrice.load, run one after the other on the same stream,
 * each read exactly their own fields, as a store entry lays them out.
 */
package com.galvoria.loong.item;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class BuyRecordsTest {

	@Test
	public void conditionAndPriceReadBackToBack() throws IOException {
		// a store entry carries its conditions and then its prices in one stream
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// A condition record is a type byte, an int (0 here) and the count 2000.
		dos.writeByte(0); // credit
		dos.writeInt(0);
		dos.writeInt(2000);
		// A price record is a type byte, the item id and the count.
		dos.writeByte(1); // paid with an item
		dos.writeInt(3005);
		dos.writeInt(4);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));

		BuyCondition con = new BuyCondition();
		con.load(dis);
		BuyPrice price = new BuyPrice();
		price.load(dis);
		assertEquals(0, con.type);
		assertEquals(2000, con.count);
		assertEquals(1, price.type);
		assertEquals(3005, price.itemId);
		assertEquals(4, price.count);
		// No bytes are left, so neither load reads past its own record.
		assertEquals(0, dis.available());
	}
}
