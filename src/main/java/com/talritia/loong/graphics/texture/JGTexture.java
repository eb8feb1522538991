/*
 * Wraps one Image identified by an id. The loading constructors read the image at once, either as
 * a full-screen image or as a normal one. retain reloads the image whenever the field has been
 * cleared, so a retain after a release that freed the image brings it back. When the base release
 * reports true, the texture leaves the shared texture cache and its image is released.
 */
package com.talritia.loong.graphics.texture;

import com.talritia.loong.graphics.base.JGObject;
import com.galvoria.loong.LoongActivity;

import javax.microedition.lcdui.Image;

// 实际上就是一个img
public class JGTexture extends JGObject{
	
	
	private Image textureImg;
	private boolean fullScreen=false;
	private String imageId;
	private JGTexture(){
		
	}
	private JGTexture(String imageId,boolean fullScreen){
		this.imageId=imageId;
		this.fullScreen=fullScreen;
		cacheTexture(fullScreen);
	}
	/**
	 * Wraps a given image without loading it; fullScreen stays false, so any reload through retain
	 * goes through the normal path with this id.
	 */
	public static JGTexture create(String id,Image image){
		JGTexture ret = new JGTexture();
		ret.imageId=id;
		ret.textureImg = image;
		return ret;
	}
	public static JGTexture create(String imageId,boolean fullScreen){
		return new JGTexture(imageId,fullScreen);
	}
	public static JGTexture create(String imageId){
		return new JGTexture(imageId);
	}
	private JGTexture(String imageId){
		this(imageId,false);
	}
	public Image getTextureImg() {
		return textureImg;
	}
	
	
	public String getImageId(){
		return imageId;
	}

	@Override
	public boolean release() {
		if ( super.release() ) {
			synchronized (this) {
				JGTextureCache.sharedJGTextureCache().removeTexture(this);
				try {
					if(textureImg!=null){
						textureImg.release();
						textureImg=null;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return false;
	}
	@Override
	public void retain() {
		super.retain();
		cacheTexture(fullScreen);
	}
	
	private void cacheTexture(boolean fullScreen){
		if(textureImg==null){
			if(fullScreen){
				textureImg=Image.createFullScreenImage(LoongActivity.instance,imageId);
			}
			else{
				textureImg=Image.createImage(LoongActivity.instance,imageId,false);
			}
			
		}
	}
	

}
