/*
 * Describes the region of an image that a sprite draws, built either from text rendered into a
 * fresh image or from a texture plus an optional rectangle. Image-id frames first go through the
 * shared texture cache and then, as texture frames, through the shared frame cache keyed by id, so
 * one id maps to one frame. A frame with a rectangle crops on its first getImage and keeps the
 * crop in frameCache; a frame without one returns the whole texture image. Release removes the
 * frame from the frame cache and releases its texture.
 */
package com.talritia.loong.graphics.sprite;

import android.graphics.Bitmap;

import com.talritia.loong.graphics.base.JGObject;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.texture.JGTexture;
import com.talritia.loong.graphics.texture.JGTextureCache;
import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.common.Tool;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 // 框精灵 通过设置框 来确定 要绘制的区域

public class JGSpriteFrame extends JGObject{
	private JGTexture texture;
	private Rectangle rect;
	
	private String frameId;
	private Image frameCache;
	/**
	 * needCache makes getImage return frameCache instead of the texture image; isCacheDirty marks
	 * a crop that still has to be made.
	 */
	private boolean needCache=false;
	private boolean isCacheDirty=false;
	
	private JGSpriteFrame(){
		
	}
	
	

	
	/**
	 * Width is the StringDraw measurement plus 2 pixels of padding per side, and height is the
	 * font height plus 6; for example, a 20-pixel font gives a 26-pixel-high image drawn from (2,
	 * 2). Text frames get no texture and skip the frame cache, and because isCacheDirty stays
	 * false, getImage returns this image directly.
	 */
	public static JGSpriteFrame create(String text,int color,int bgColor,int fontSize){
		Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		int textWidth=font.stringWidth(text)+4;
		int height=font.getHeight()+6;
		StringDraw sd=new StringDraw(text,-1,-1, font,true);
		int width=sd.getMaxWidth()+4;
		Image fontImg=Image.createImage(width,height);
		Graphics g=fontImg.getGraphics();
		g.setFont(font);
		g.setColor(color);
		sd.draw3D(g,2 , 2, color, bgColor, Tool.DRAW3D_STRING_BEST);
		JGSpriteFrame frame= new JGSpriteFrame();
		frame.setRect(new Rectangle(0, 0,width, height));
		frame.frameId=text;
		frame.frameCache=fontImg;
		frame.needCache=true;
		return frame;
		
	}
	
	/**
	 * Same layout without a background colour and with 4 extra pixels each way; for example, text
	 * 50 wide in a 16-high font gives a 54x20 image with the text at x 2, y 18.
	 */
	public static JGSpriteFrame create(String text,int color,int fontSize){
		Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		int width=font.stringWidth(text)+4;
		int height=font.getHeight()+4;
		Image fontImg=Image.createImage(width,height);
		Graphics g=fontImg.getGraphics();
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, 2,height-2, Graphics.LEFT);

		
		JGSpriteFrame frame= new JGSpriteFrame();
		frame.setRect(new Rectangle(0, 0,width, height));
		frame.frameId=text;
		frame.frameCache=fontImg;
		frame.needCache=true;
		return frame;
		
	}
	
	public static JGSpriteFrame create(String imageId,boolean fullScreen)
	{

		JGTexture texture= JGTextureCache.sharedJGTextureCache().getTexture( imageId);
		// On a cache hit, or if creation yields null, control reaches the final create call with
		// whatever texture is held.
		if( texture==null )
		{
			texture = JGTexture.create( imageId,fullScreen);
			if( texture!=null  )
			{
				JGTextureCache.sharedJGTextureCache().addTexture( texture);
				return JGSpriteFrame.create( texture);
			}
		}
		
		return JGSpriteFrame.create( texture);
	}
	
	public static JGSpriteFrame create(String imageId)
	{
		return create(imageId,false);
	}
	
	public static JGSpriteFrame create(JGTexture texture)
	{
		return JGSpriteFrame.create(texture.getImageId(), texture,null);
	}
	
	
	/**
	 * An id already in the frame cache returns that frame unchanged, ignoring the texture and rect
	 * passed in. A new frame retains its texture. With a null rect it covers the whole texture
	 * image and draws it uncropped; otherwise it is marked to crop on first use.
	 */
	public static JGSpriteFrame create(String id,JGTexture texture, Rectangle rect) {
		JGSpriteFrame frame = JGSpriteFrameCache.sharedJGSpriteFrameCache()
				.getSpriteFrame(id);
		if (frame == null) {
			JGSpriteFrame ret = new JGSpriteFrame( );
			ret.frameId=id;
			ret.texture = texture;
			ret.rect = rect;
			if (ret.rect == null) {
				ret.rect = new Rectangle(0, 0, texture.getTextureImg().getWidth()
						, texture.getTextureImg().getHeight());
				ret.needCache=false;
			} else {
				ret.needCache=true;
				ret.isCacheDirty=true;
			}
			texture.retain();
			
			JGSpriteFrameCache.sharedJGSpriteFrameCache().addSpriteFrame(ret);
			frame = ret;
		}
		return frame;
	}
	
	
	
	
	public Image getImage(){
		// Text frames have frameCache filled already; an atlas frame crops it here once.
		if(isCacheDirty){
			cacheImage();
			isCacheDirty=false;
		}
		// Text frames have no texture, so they must take the frameCache branch.
		return  needCache()?frameCache:texture.getTextureImg();
	}
	
	private void cacheImage(){
		if(needCache()){
			// Bitmap.createBitmap copies the rect out of the texture bitmap; the rect must lie
			// inside that bitmap or Android throws IllegalArgumentException.
			Bitmap bitmap=Bitmap.createBitmap(texture.getTextureImg().getBitmap(),rect.x,rect.y,rect.width,rect.height);
			frameCache=Image.createImage(bitmap);
		}
	}
	
	private boolean needCache(){
		return needCache;
	}
	
	

	public JGTexture getTexture() {
		return texture;
	}

	public Rectangle getRect() {
		return rect;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.release();
	}
	
	
	public String getFrameId(){
		return frameId;
	}


	public void setTexture(JGTexture texture) {
		this.texture = texture;
	}


	public void setRect(Rectangle rect) {
		this.rect = rect;
	}



	public Image getFrameCache() {
		return frameCache;
	}


	@Override
	public boolean release() {
		boolean ret = super.release();
		if (ret) {
			synchronized (this) {
				// Removal from the cache and the texture release share one try block, so an
				// exception in either is printed and the method still returns the base result.
				try {

					JGSpriteFrameCache.sharedJGSpriteFrameCache()
							.removeSpriteFrame(this);

					if( texture!=null)
					{
						texture.release();
						texture=null;
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	

}
