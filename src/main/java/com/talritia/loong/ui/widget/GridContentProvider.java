package com.talritia.loong.ui.widget;

import com.galvoria.loong.image.ImageSet;

/**
 * 表格(GridPanel)的数据源. The grid has initGridSize() cells; the first initOpenSize() are open
 * and the rest are locked. GridPanel.refresh reads the per-cell getters for open cells only, so
 * they may assume gridIndex < initOpenSize().
 */
public abstract class GridContentProvider {

	/**
	 * 格子总数
	 */
	public abstract int initGridSize();

	/**
	 * 已开启的格子数
	 */
	public abstract int initOpenSize();

	/**
	 * 格子的图标, null 为空格子
	 */
	public abstract ImageSet getGridIcon(int gridIndex);

	/**
	 * 格子的标题, 只在 GridPanel.MODE_STRING 下显示
	 */
	public abstract String getGridTitle(int gridIndex);

	/**
	 * Colours are read for every open cell but drawn only in MODE_STRING, as are the title and
	 * subtitles.
	 */
	public abstract int getGridTitleColor(int gridIndex);

	/**
	 * 子标题1, null 或 "" 不显示
	 */
	public abstract String getGridSubTitle1(int gridIndex);

	public abstract int getGridSubTitle1Color(int gridIndex);

	/**
	 * 子标题2, null 或 "" 不显示
	 */
	public abstract String getGridSubTitle2(int gridIndex);

	public abstract int getGridSubTitle2Color(int gridIndex);

	/**
	 * 格子对应的原始数据对象
	 */
	public abstract Object getGridData(int gridIndex);

	/**
	 * 格子里物品的数量; shown on the icon when it is above 1.
	 */
	public int getGridItemCount(int gridIndex) {
		// The default of 0 draws no count. A count of 1 is not drawn either.
		return 0;
	}
}
