/*
 * Plays a list of images as a timed animation. cycle advances the current frame by elapsed time,
 * and draw paints that frame. A per-frame delay of 0 falls back to commonDelay. After the last
 * frame, a positive timePause holds the last frame before the sequence wraps to frame 0, and
 * hangtime restores timePause for the next loop.
 */
package com.galvoria.loong.image;

import com.talritia.loong.image.ImageManager;

import java.util.Iterator;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSequences {
	private boolean play = true;
	private boolean pause = false;
	private int timePause;
	/**
	 * The timePause value restored each time the sequence wraps.
	 */
	private int hangtime;
	private Vector sequenceItems;
	private int currentFrame;
	private int timeRemaining;
	private int commonDelay = 0;
	
	public ImageSequences(int commomDelay) {
		this.sequenceItems = new Vector();
		this.commonDelay = commomDelay;
		currentFrame = 0;
	}
	
	public void addImage(Image image, int delay) {
		sequenceItems.add(new SequenceItem(image, delay));
	}
	public void addImages(Image[] image) {
		for (int i=0; i<image.length; i++) {
			sequenceItems.add(new SequenceItem(image[i], 0));
		}
	}
	/**
	 * timepause is multiplied by 1000, so 2 gives a hold of 2000 in the units of passTime.
	 */
	public void addImages(Image[] image,int timepause) {
		for (int i=0; i<image.length; i++) {
			sequenceItems.add(new SequenceItem(image[i], 0));
		}
		this.timePause = timepause*1000;
		hangtime = timepause*1000;
	}
	/**
	 * delays must have at least as many entries as image.
	 */
	public void addImages(Image[] image, int[] delays) {
		for (int i=0; i<image.length; i++) {
			sequenceItems.add(new SequenceItem(image[i], delays[i]));
		}
	}
	
	public void cycle(int passTime) {
		if (play && sequenceItems.size()>0) {
			timeRemaining += passTime;
			SequenceItem item = (SequenceItem) sequenceItems.elementAt(currentFrame);
	        int delay = item.delay==0? commonDelay : item.delay;
	        
			// The test is strict and moves at most one frame per call; any leftover time carries
			// to the next call. For example, with a delay of 100 and passTime 60, the frame
			// changes on the second call with 20 left over.
			if (delay<timeRemaining) {
				timeRemaining -= delay;
				if (++currentFrame >= sequenceItems.size()) {
					// With timePause 1000 and a delay of 100, the last frame absorbs ten extra
					// periods, and the eleventh advance wraps to frame 0.
					if (timePause > 0)
					{
						timePause -= delay;
						currentFrame = sequenceItems.size() - 1;
					}
					else
					{
						currentFrame = 0;
						timePause = hangtime;
						// Leftover time is dropped on wrap, so frame 0 always gets its full delay.
						timeRemaining = 0;
					}
				}
			}
		}
	}
	
	public void draw(Graphics g, int x, int y, int anchor) {
		if (currentFrame>=sequenceItems.size()) return;
		SequenceItem item = (SequenceItem) sequenceItems.elementAt(currentFrame);
		g.drawImage(item.image, x, y, anchor);
	}

	public int getCommonDelay() {
		return commonDelay;
	}

	public void setCommonDelay(int commonDelay) {
		this.commonDelay = commonDelay;
	}
	
	/**
	 * Unlike addImages, no scaling by 1000 is applied here.
	 */
	public void setTimePause(int timePause) {
		this.timePause = timePause;
		this.hangtime = timePause;
	}
	
	public void play() {
		play = true;
	}
	
	public void stop() {
		play = false;
	}
	/**
	 * Named images are released through ImageManager by name, unnamed ones directly, and null
	 * entries are skipped. The items stay in the list afterwards.
	 */
	public void release()
	{
		Iterator iter = sequenceItems.iterator();
		while(iter.hasNext())
		{
			SequenceItem si = (SequenceItem)iter.next();
			if(si.image == null)
			continue;
			if(si.image.getName() != null)
				ImageManager.releaseImage(si.image.getName());
			else
				si.image.release();
		}
	}
	private class SequenceItem {
		private Image image;
		private int delay;

		public SequenceItem(Image image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}
	
}
