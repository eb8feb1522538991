/*
 * Holds one stage record read from the stage data stream, the list of its instances, and the
 * visibility and lookup helpers that PlayerStageInfo drives. load must read fields in exact file
 * order, because all stages are read one after another from one stream. Two static caches, keyed
 * by image id and shared by every Stage, keep images loaded from the stage.img package.
 * releaseImage empties both caches but releases only the full-screen images through ImageManager.
 */
package com.galvoria.loong;

import android.util.Log;

import com.talritia.loong.image.ImageManager;
import com.galvoria.loong.common.ResourcePackage;
import com.galvoria.loong.image.ImageSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 舞台
 */
public class Stage
{
    public int stageId;
    public String stageTitle;
    public int imageId;
    public int openImgId;
    public String stageContent;
    public Vector<StageItems> stageitems = new Vector<StageItems>();

    /** 作为舞台图片缓存 */
	private static Map<Integer, ImageSet> imgMap = new HashMap<Integer, ImageSet>();
	private static Map<Integer, Image> stageImgMap = new HashMap<Integer, Image>();

	public Stage(){
		stageitems = new Vector<StageItems>();
	}

    public StageItems getLastInstance()
    {
        // Returns null for a stage with no instances.
        return ((stageitems.size() == 0) ? null : stageitems.get(stageitems.size() - 1));
    }

    public StageItems getInstance(int instanceId)
    {
        for (StageItems items : stageitems)
        {
            // Returns the first instance whose itemId matches, or null when none does.
            if (items.itemId == instanceId)
            {
                return items;
            }
        }

        return null;
    }

    public boolean isOpen()
    {
        // The first instance's visibility stands for the whole stage, and a stage without
        // instances is never open.
        return ((stageitems.size() > 0) ? stageitems.get(0).isShow : false);
    }

    public void openAll()
    {
        for (StageItems items : stageitems)
        {
            items.isShow = true;
        }
    }

    public void openToProgress(int globalId)
    {
        // Example: globalId 0x00030205 on stage 3 shows instances in list order up to and
        // including the one with itemId 2; ids that belong to other stages are ignored.
        int stageId = PlayerStageInfo.getStageId(globalId);
        int instanceId = PlayerStageInfo.getInstanceId(globalId);

        if (stageId != this.stageId)
        {
            return;
        }

        for (StageItems item : stageitems)
        {
            item.isShow = true;
            item.openToProgress(globalId, item.isPass);
            // If no item has that itemId, every item in the stage ends up shown.
            if (item.itemId == instanceId)
            {
                break;
            }
        }
    }

    public void load(DataInputStream dis)
    {
        int ssize;

        try
        {
            // The record layout is an int id, a UTF title, two int image ids, UTF content and an
            // int count, followed by that many StageItems records.
            this.stageId = dis.readInt();
            this.stageTitle = dis.readUTF();
            this.imageId = dis.readInt();
            this.openImgId = dis.readInt();
            this.stageContent = dis.readUTF();
            ssize = dis.readInt();

            for (int j = 0; j < ssize; j++)
            {
                StageItems si = new StageItems();
                si.load(dis);
                stageitems.add(si);
            }
        }
        catch (IOException e)
        {
            // On a read error the stage keeps whatever fields and instances were read so far.
            e.printStackTrace();
        }
    }
    
    /**
     * 获得舞台图片名称
     * 
     * @return
     */
    public String getStageImageName()
    {
        // For example, imageId 12 yields image_12.jpg.
        return "image_" + this.imageId + ".jpg";
    }

    /**
     * 获得挑战后舞台图片名称
     * 
     * @return
     */
    public String getStageOpenImageName()
    {
        return "image_" + this.openImgId + ".jpg";
    }
    
    /**
     * 获得进入挑战后舞台图片
     * 
     * @return
     */
    
    public ImageSet getStageOpenImg()
    {
    	ImageSet set = null;
    	ResourcePackage pkg;
        byte[] data;
        
		try {
			
			// A cache hit skips opening the package; a failed load caches nothing, so the next
			// call tries again.
			set = imgMap.get(this.openImgId);
			
			if(set == null)
			{
				pkg = new ResourcePackage("stage.img");
				data = pkg.getResourceData(getStageOpenImageName());
				ImageSet img = new ImageSet(data);
				if(img != null)
				{
					imgMap.put(this.openImgId, img);
					set = img;
				}
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			set = null;
		}
		
		return set;
    	
    }
    /**
     * 获得进入挑战前舞台图片
     * 
     * @return
     */
    public Image getStageimg() {
    	Image img = null;
        // 创建舞台图片
        ResourcePackage pkg;
        byte[] data;
        try {
            img = stageImgMap.get(this.imageId);

            if (img == null) {
                pkg = new ResourcePackage("stage.img");
                data = pkg.getResourceData(getStageImageName());
                img = null;
                // Any Throwable, including running out of memory, leaves img null, so nothing is
                // cached and null is returned.
                try
                {
                    img = Image.createFullScreenImage(data);
                }
                catch (Throwable e)
                {
                	Log.i("OOM", "Create stage image oom");
                }
    			
                
                if (img != null) {
                	stageImgMap.put(this.imageId, img);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return img;
    }
    
    /**
     * 清空创建的图片
     */
    public static void releaseImage()
    {
    	// Only full-screen images are released through ImageManager; entries in imgMap are simply
    	// dropped.
    	for(Image img: stageImgMap.values())
    	{
    		ImageManager.releaseImage(img);
    	}
    	
    	imgMap.clear();
    	stageImgMap.clear();
    }
}
