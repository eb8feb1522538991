package com.galvoria.loong.item;

import java.util.Hashtable;

/**
 * 物品使用效果：what using an item does (GameItem.use). GameItem.load reads the effect id and its
 * key/value string pairs; id -1 means the item has no use action.
 */
public class UseEffect
{
	public int id = -1;

	/**
	 * Empty, not null, for an item without a use action.
	 */
	public Hashtable<String, String> values = new Hashtable<String, String>();
}
