package com.talritia.loong.ui.widget;

import com.galvoria.loong.image.ImageSet;

import java.util.Vector;

public abstract class ContentProvider {

	private Vector items = new Vector();

	/**
	 * 调用该方法完成数据初始化，之后查看getItems()可以知道初始化结果.
	 */
	public void initProvider() {
		// Rebuilds the list from scratch on each call, one item per index from 0 to
		// getColumnCount() - 1.
		items.clear();
		int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			ContentItem ci = new ContentItem();
			ci.setTitle(this.getTitle(i));
			// A non-null result must hold an ImageSet at index 0 and a String at index 1, or the
			// casts fail.
			Object[] rank = this.getRankImage(i);
			if (rank != null) {
				ci.setRankImage((ImageSet) rank[0]);
				ci.setRankImageNum((String) rank[1]);
			}
			ci.setPlayerName(this.getPlayerName(i));
			ci.setPlayerLevel(this.getPlayerLevel(i));
			ci.setValue(this.getValue(i));
			ci.setSubTitle1(this.getSubTitle1(i));
			ci.setSubTitle2(getSubTitle2(i));
			ci.setImage(getImage(i));
			ci.setData(getDataObject(i));
			ci.setColor(getTitleColor(i));
			ci.setDecorationIcon(getDecorationIcon(i));
			
			// Same two-element layout as the rank image; null leaves the front image unset.
			Object[] o = this.getFrontImage(i);
			if(o != null) {
				ci.setFrontImage((ImageSet)o[0]);
				ci.setFrontImageNum((String)o[1]);
			}
			
			items.addElement(ci);
		}
	}
	
	/**
	 * Empty by default; override to give an index a decoration icon.
	 */
	public String getDecorationIcon(int column){
		return "";
	}

	/**
	 * 获得用于显示的内容
	 * 
	 * @return
	 */
	public Vector getItems() {
		// This is the live list, which the next initProvider call clears and refills.
		return items;
	}

	/**
	 * 获得列数
	 * 
	 * @return
	 */
	public abstract int getColumnCount();

	/**
	 * 获得标题，参数为行的索引号(注:从0开始)
	 * 
	 * @param column
	 * @return
	 */
	public abstract String getTitle(int column);

	/**
	 * 获得排名图标,没有返回null<br>
	 * return new Object[] {ImageSet, String};
	 * 
	 * @param column
	 * @return
	 */
	public abstract Object[] getRankImage(int column);


	/**
	 * 获得人物名字
	 * 
	 * @param column
	 * @return
	 */
	public abstract String getPlayerName(int column);
	
	/**
	 * 获取人物等级数
	 */
	public abstract String getPlayerLevel(int column);

	/**
	 * 获得要显示的值
	 * 
	 * @param column
	 * @return
	 */
	public abstract String getValue(int column);

	/**
	 * 获得子标题1
	 * 
	 * @param column
	 * @return
	 */
	public abstract String getSubTitle1(int column);

	/**
	 * 获得子标题2
	 * 
	 * @param column
	 * @return
	 */
	public abstract String getSubTitle2(int column);

	/**
	 * 获得图标
	 * 
	 * @param column
	 * @return
	 */
	public abstract ImageSet getImage(int column);

	/**
	 * 获取图标列的宽度
	 * @return
	 */
	public abstract int getImageColumnWidth();

	/**
	 * 
	 * 要显示图像所在的列<br>
	 * return new Object[] {ImageSet, String};
	 * 
	 * @return
	 */
	public abstract Object[] getFrontImage(int column);

	/**
	 * 返回对应于该行的原始数据对象
	 * 
	 * @param column
	 * @return
	 */
	public abstract Object getDataObject(int column);

	/**
	 * 获取标题的字体颜色
	 * @param column
	 * @return
	 */
	public abstract int getTitleColor(int column);

}
