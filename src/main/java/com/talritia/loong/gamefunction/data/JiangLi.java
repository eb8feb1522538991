/*
 * Plain holder of two int fields, type and cont, with no behaviour.
 */
package com.talritia.loong.gamefunction.data;

public class JiangLi {
	public int type;
	public int cont;
}
