/*
 * Holds one Bitmap with a reference count that starts at 0; retain and release return the new
 * count, and release never lets it drop below zero.
 */
package com.talritia.loong.image;

import android.graphics.Bitmap;

// 封装Bitmap 并维护引用计数
public class ImageWapper {
	private Bitmap img;
	
	
	public ImageWapper(Bitmap img){
		this.img=img;
		ref=0;
	}
	private int ref;
	public  int retain(){
		
		ref++;
		return ref;
	}
	public  int release(){

		if(ref>0){
			ref--;
		}
		return ref;
	}
	public Bitmap getBitmap(){
		return img;
	}
	public int getRef(){
		return ref;
	}
	
}
