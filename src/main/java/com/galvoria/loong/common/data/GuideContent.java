/*
 * Describes one tutorial step read from a binary stream: speaker portrait, dialog text, the UI
 * control it points to, and the arrow tip. load reads the fields in a fixed order and wraps the
 * text for display. loadHalfPhoto fetches the portrait and dialog background on first display, and
 * release frees them. isLinkedWidget matches a container and widget name against the step's link,
 * while getLinkedWidget resolves the link to a live Widget for the arrow.
 */
package com.galvoria.loong.common.data;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.stringdraw.StringDraw;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 *	@name GuideContent
 *	@description 新手指引
 * */
public class GuideContent{
	private int photoId; //-1为不显示头像; -2为显示玩家头像
	private String photoName; // 头像人名
	private int photoPosition; // 头像位置
	private String guideContent; // 引导文本
	
	private String linkContainer; // 指向的UI
	private String linkWidget; // 指向的控件
	private String linkParam; // 连接参数
	
	private byte arrowDir; // 箭头方向
	private String guideTip; //箭头上的提示
	
	private Image halfPhoto;
	private StringDraw contentStringDraw;
	
	private Image backImage;
	
	private String uiID;
	
	private boolean done = false;
	
	/**
	 * Fields are read in this exact order: int, UTF, int, UTF, three UTF link fields, a byte, then
	 * two UTFs. An IOException is printed and not rethrown, so fields after the failure keep their
	 * defaults.
	 */
	public void load( DataInputStream dis ){
		try {
			photoId = dis.readInt();
			photoName = dis.readUTF();
			photoPosition = dis.readInt();
			guideContent = dis.readUTF();
			
			linkContainer = dis.readUTF();
			linkWidget = dis.readUTF();
			linkParam = dis.readUTF();
			
			arrowDir = dis.readByte();
			guideTip = dis.readUTF();
			
			uiID = dis.readUTF();

			// The text is wrapped to 400 scaled pixels only when a portrait is shown (id 0 or
			// more, or -2); for -1, contentStringDraw stays null.
			if(photoId > -1){ //显示头像
				contentStringDraw = new StringDraw( guideContent, ResolutionHelper.sharedResolutionHelper().toScaledPixel( 400 ), -1 );
			}else if(photoId == -2){ //显示主角头像
				contentStringDraw = new StringDraw( guideContent, ResolutionHelper.sharedResolutionHelper().toScaledPixel( 400 ), -1 );
			}
		}catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 *	加载半身像图片（出现对话时才加载）
	 * */
	public void loadHalfPhoto(){
		try {
			if(photoId > -1){
				// A missing resource leaves halfPhoto null, so Guide.draw calls this method again
				// on the next frame.
				byte data[] = ImageManager.portraitResource.getResourceData("half_" + photoId);
				if(data != null) {
					halfPhoto = Image.createImage(new ByteArrayInputStream(data));
					if(photoPosition == 0) {
						halfPhoto = Image.createTransImage(halfPhoto, 2);
					}
				}
			}else if(photoId == -2){ //显示主角头像
				// The player's portrait resource is found by reflection from job id and sex, e.g.
				// job 3 and sex 1 give half_3_1; a missing name throws and is caught below.
				int id = R.drawable.class.getField("half_"+CommonData.player.jobId+"_"+CommonData.player.sex).getInt(null);
				halfPhoto = Image.createImage(LoongActivity.instance, id );
				if(photoPosition == 0) {
					halfPhoto = Image.createTransImage(halfPhoto, 2);
				}
			}
			// The dialog background is loaded once and kept until release.
			if(photoId > -1 || photoId == -2 ){
				if(backImage == null) {
					backImage = Image.createImage(LoongActivity.instance, "duihuakuang", false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Frees both images and nulls them so that a later loadHalfPhoto reloads them.
	 */
	public void release(){
		if(halfPhoto != null) {
			halfPhoto.release();
			halfPhoto = null;
		}
		if(backImage != null) {
			backImage.release();
			backImage = null;
		}
	}
	
	public int getPhotoId() {
		return photoId;
	}

	public int getPhotoPosition() {
		return photoPosition;
	}

	public String getGuideContent() {
		return guideContent;
	}

	public Image getHalfPhoto() {
		return halfPhoto;
	}

	public Image getBackImage() {
		return backImage;
	}

	public StringDraw getContentStringDraw() {
		return contentStringDraw;
	}
	
	public String getUiID(){
		return uiID;
	}

	public String getPhotoName() {
		return photoName;
	}

	public String getLinkContainer() {
		return linkContainer;
	}

	public String getLinkWidget() {
		return linkWidget;
	}

	public byte getArrowDir() {
		return arrowDir;
	}

	public String getGuideTip() {
		return guideTip;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
	
	/**
	 * 判断这个引导是否是连接到了这个Widget
	 */
	public boolean isLinkedWidget( String container, String widget ) {
		// Empty link fields or a null argument never match.
		if( linkContainer.equals( "" ) || linkWidget.equals( "" ) || container == null || widget == null )
			return false;
		
		String linkedContainer;
		// A dialog_ prefix (7 characters) is stripped and linkParam is appended to the widget
		// name, e.g. link dialog_bag, btn, 3 matches container bag and widget btn3.
		if( linkContainer.startsWith( "dialog_" ) ) {
			linkedContainer = linkContainer.substring( 7 );
		} else {
			linkedContainer = linkContainer;
		}

		String linkedWidget;
		if( !linkParam.equals( "" ) ) {
			linkedWidget = linkWidget + linkParam;
		} else {
			linkedWidget = linkWidget;
		}
		
		return (linkedContainer.equals( container ) && linkedWidget.equals( widget ));
	}
	
	/**
	 * 返回连接的Widget
	 */
	public Widget getLinkedWidget() {
		// from selects where the widget is searched: 4 the farm, 3 the home screen, 2 the grid
		// menu, 1 a dialog named without its dialog_ prefix, and 0 any other UI container by name.
		byte from = 0;
		Widget widget = null;
		String container = linkContainer;
		if( linkContainer.equals( "FarmFunction" ) ) {
			from = 4;
		} else if( linkContainer.equals( "HomeFunction" ) ) {
			from = 3;
		} else if( linkContainer.startsWith( "dialog_" ) ) {
			from = 1;
			container = container.substring( 7 );
		} else if( linkContainer.equals( "gridMenuUI" ) ) {
			from = 2;
		}
		
		if( from == 4 ) {
			// 农场界面控件
			widget = GameFunction.getFarm().getFarmFunction( linkWidget );
		} else if ( from == 3 ) {
			// 主界面控件
			widget = GameFunction.getHome().getHomeFunctionWidget( linkWidget );
		} else if( from == 2 ) {
			// 九宫格控件
			widget = CommonComponent.getUIPanel().gridMenu.findWidget( linkWidget );
		} else {
			MessageDialogue dialog;
			UIContainer con;
			
			if( from == 1 ) {
				dialog = CommonComponent.getUIPanel().findDialogue( container );
				if( dialog != null ) {
					widget = dialog.findWidget( linkWidget );
				}
			} else {
				con = CommonComponent.getUIPanel().findUIContainer( container );
				if( con != null ) {
					widget = con.findWidget( linkWidget );
					// linkParam is used only in this container path, where a ProcessGuideParam
					// widget returns the sub-widget for that parameter.
					if(widget instanceof ProcessGuideParam){
						widget= ((ProcessGuideParam)widget).getWidgetWithParam(linkParam);
					}
				}
			}
		}

		// Null when the container or widget is not found.
		return widget;
	}
}
