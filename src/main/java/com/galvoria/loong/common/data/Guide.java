/*
 * Holds one tutorial guide: its trigger type, the task progress at which it fires, and a queue of
 * GuideContent steps read from a binary stream. The head of the queue is the step shown;
 * removeCurrentContent pops it and frees its images, so the next draw shows the following step.
 * Each frame, draw lazily loads the head's portrait and draws the talk dialog with a bobbing
 * offset. When a linked widget is found, it also draws an arrow tip at that widget.
 */
package com.galvoria.loong.common.data;

import android.graphics.Point;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 *
 * 引导数据
 * */
public class  Guide{
	private int fireType; // 触发类型
	private int progressId; // 触发引导时的任务进度
	
	/**
	 * Queue of steps; index 0 is the one shown.
	 */
	private Vector<GuideContent> guideContents = new Vector<GuideContent>();

	/**
	 * Vertical bob offset for the dialog; Integer.MAX_VALUE marks a preceding step without a
	 * portrait, so the next portrait step starts from 0.
	 */
	private int tipYadd;
	
	private int tipArrowAdd;
	
	private boolean openTaskOnEnd = false;
	
	private int toFunctionId = -1;
	
	private Rectangle targetBound = null;
	/**
	 *	读取引导数据
	 * */
	public void load(DataInputStream dis) throws IOException{
		// Reads two ints, a step count, then that many GuideContent records in stream order; a
		// count of zero or less adds none.
		fireType = dis.readInt();
		progressId = dis.readInt();
		
		int conSize = dis.readInt();
		for( int i=0; i<conSize; i++ ){
			GuideContent gc = new GuideContent();
			gc.load(dis);
			addContent(gc);
		}
		
	}
	
	/**
	 *	添加引导内容
	 * */
	public void addContent(GuideContent g){
		guideContents.add(g);
	}
	
	/**
	 *	获取当前显示的引导内容
	 * */
	public GuideContent getCurrentContent(){
		return guideContents.size()  > 0 ?guideContents.get( 0 ):null;
	}
	
	/**
	 *	移除当前的引导
	 * */
	public void removeCurrentContent(){
		if( guideContents.size() > 0){
			GuideContent gc = guideContents.remove( 0 );
			gc.release();
		}
	}
	
	/**
	 *	画新手指引提示框箭头
	 * */
	public void draw( Graphics g ){
		GuideContent gc = getCurrentContent();
		if(gc != null){
			if(gc.getHalfPhoto() == null ){
				gc.loadHalfPhoto();
			}
			// A step with a UI id is drawn only while that UI is on top, compared ignoring case;
			// with no top UI nothing is drawn.
			if(!gc.getUiID().equals("")){
				
				if(CommonComponent.getUIPanel().getTopUI() == null){
					return;
				}
				String topUiId = CommonComponent.getUIPanel().getTopUI().getId();
				if(!gc.getUiID().equals("") && !topUiId.toLowerCase().equals(gc.getUiID().toLowerCase())){
					return;
				}
				
			}
			if(gc.getHalfPhoto() != null || gc.getPhotoId() > -1){
				// The dialog bobs on a 16-tick cycle, moving up for 8 ticks and down for 8, from 0
				// after a step without a portrait.
				if(tipYadd == Integer.MAX_VALUE){
					tipYadd = 0;
				}
				if(World.tick%16 < 8){
					tipYadd ++;
				}else{
					tipYadd --;
				}
			}else{
				tipYadd = Integer.MAX_VALUE;
			}
			
			ImageManager.drawTalkDialog( g, gc.getPhotoPosition() , gc.getBackImage(), gc.getHalfPhoto(), 
					gc.getPhotoId() == -2 ? CommonData.player.name : gc.getPhotoName(), gc.getContentStringDraw(), tipYadd);
			
			Widget widget = gc.getLinkedWidget();
			if( widget != null ) {
				targetBound = widget.getAbsoluteBound();
				
				Point p = widget.getRealPosition();
				targetBound.x = p.x;
				targetBound.y = p.y;

				// Uses half the tick rate, so the arrow bobs on a 32-tick cycle.
				if(World.tick/2%16 < 8){
					tipArrowAdd ++;
				}else{
					tipArrowAdd --;
				}
				ImageManager.drawTipWithArrow(g, gc.getGuideTip(), targetBound, 
						tipArrowAdd, gc.getArrowDir(), 0, 0xFFFFFF);
			} 
		}
	}

	public int getFireType() {
		return fireType;
	}

	public void setFireType(int fireType) {
		this.fireType = fireType;
	}

	public int getProgressId() {
		return progressId;
	}

	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	public boolean isOpenTaskOnEnd() {
		return openTaskOnEnd;
	}

	public void setOpenTaskOnEnd(boolean openTaskOnEnd) {
		this.openTaskOnEnd = openTaskOnEnd;
	}

	public int getToFunctionId() {
		return toFunctionId;
	}

	public void setToFunctionId(int toFunctionId) {
		this.toFunctionId = toFunctionId;
	}

	
}
