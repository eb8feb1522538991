/*
 * Shows a tooltip for a player's fortune sign, which may have to be fetched first. Unlike items
 * and fates, the sign is cached in GameItemDownload.downloadSigns by player id alone, so each
 * player has at most one. The constructor requests it when absent, passing 2 and 0 where the item
 * variant passes 0 and the item id. toTip checks the cache again on every call and shows a loading
 * tip until the sign arrives.
 */
package com.talritia.loong.ui;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.FortuneSign;
import com.galvoria.loong.item.GameItem;

import java.io.IOException;

public class FortuneSignDownload implements IShowable {
    private int player;
    private String itemName;
    private int iconId;
    private int quality;

    private FortuneSign showItem;
    private ImageSet icon;

    private boolean needUpdate = false;

    public FortuneSignDownload(int player, String itemName, int iconId,
            int quality) {
        this.player = player;
        this.itemName = itemName;
        this.iconId = iconId;
        this.quality = quality;

        FortuneSign sign = GameItemDownload.downloadSigns.get(this.player);

        if (sign == null) {
            // not cached yet: ask the server for the sign details
            Utilities.sendRequest((byte) 56, (byte) 6,
                    player, 2, 0);
        } else {
            showItem = sign;
        }
    }

    @Override
    public ShowObjectTip toTip(AbstractUnit player) {

        FortuneSign sign = GameItemDownload.downloadSigns.get(this.player);
        // The first call that finds the sign switches to it and raises needUpdate so the shown tip
        // can be rebuilt.
        if (showItem == null && sign != null) {
            showItem = sign;
            needUpdate = true;
        }

        ShowObjectTip tip;
        // Loading tip: the name in the large font, coloured by quality, then a separator, then the
        // localized loading text in white.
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
     * Returns the sign's icon once it is known, releasing any placeholder. Before that, it loads
     * the placeholder once from the item icon resources, or returns null when that fails.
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
