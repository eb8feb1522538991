package com.talritia.loong.ui.frm;

/**
 * 奇遇宝箱：the chest on an adventure table (type 3). It is the lucky box without a bag item, item
 * id 0 in its 56/x messages; when it has been drawn the server also ends the table with 81/8
 * [int 0], which lets the adventure go on.
 */
public class FrmLuckyBoxUI extends FrmLuckyBoxKnapsackUI {

	public FrmLuckyBoxUI() {
		// 0 stands for no bag item in every 56/x message.
		super(0);
	}
}
