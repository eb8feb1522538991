/*
 * Shows a tooltip for a fate that may not be on the client yet. The constructor looks the fate up
 * in the shared cache in GameItemDownload, keyed by player and item id, and sends a request when
 * it is absent. toTip repeats the lookup on every call, so a fate stored later through
 * GameItemDownload.updateFate is picked up. Until then it shows a loading tip with a placeholder
 * icon.
 */
package com.talritia.loong.ui;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.Fate;
import com.galvoria.loong.item.GameItem;

import java.io.IOException;

public class FateDownload implements IShowable {
    /**
     * Owner of the fate; becomes the high half of the cache key.
     */
    private int player;
    private int itemId;
    private String itemName;
    private int iconId;
    private int quality;

    private Fate showItem;
    private ImageSet icon;

    private boolean needUpdate = false;

    public FateDownload(int player, int itemId, String itemName, int iconId,
            int quality) {
        this.player = player;
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
        this.quality = quality;

        Fate fate = GameItemDownload.downloadFates.get(GameItemDownload
                .makeId(this.player, itemId));
        if (fate == null) {
            // not cached yet: ask the server for the fate details
            Utilities.sendRequest((byte) 56, (byte) 6,
                    player, 1, itemId);
        } else {
            showItem = fate;
        }
    }

    @Override
    public ShowObjectTip toTip(AbstractUnit player) {

        Fate fate = GameItemDownload.downloadFates.get(GameItemDownload
                .makeId(this.player, itemId));
        // The first call that finds the fate switches to it and raises needUpdate, which stays
        // true until a caller clears it through setNeedUpdate.
        if (showItem == null && fate != null) {
            showItem = fate;
            needUpdate = true;
        }

        ShowObjectTip tip;
        if (showItem == null) {
            tip = new ShowObjectTip();
            tip.icon = getIcon();
            int nameColor = Tool.getQuanlityColor(quality);

            tip.addItem(itemName, Utilities.fontBig, nameColor, 0, 5);
            tip.addSeparator(5);
            tip.addItem(
                    Utilities.getLocalizeString(R.string.Common_Loading),
                    Utilities.font, 0xffffff, 0, 2);
        } else {
            tip = showItem.toTip(CommonData.player);
        }
        return tip;
    }

    /**
     * Once the fate is known, the placeholder image is released and the fate's own icon is
     * returned. Before that, the placeholder is loaded lazily from the item icon resources, keyed
     * by the decimal text of iconId. It stays null if the data is missing or unreadable, so the
     * next call tries again.
     */
    public ImageSet getIcon() {
        if (showItem != null) {
            if (icon != null) {
                ImageManager.releaseImage(icon.img);
                icon = null;
            }
            return showItem.icon;
        } else if (icon != null) {
            return icon;
        } else {
            byte[] data;
            try {
                data = GameItem.itemIcon.getResourceData(String.valueOf(iconId));
                if (data != null)
                    icon = new ImageSet(data);
            } catch (IOException e) {
            }
            return icon;
        }
    }

    @Override
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    @Override
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

}
