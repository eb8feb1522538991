/*
 * Shows a tooltip for a game item that may have to be fetched first, and holds the shared caches
 * that it and the fate and fortune sign variants read. Items and fates are keyed by makeId of
 * player and item id, and signs by player id alone. The static update methods fill the caches, and
 * clearCache empties them and releases the cached icon images. An instance checks the cache in its
 * constructor, sends a request when the item is missing, and keeps checking the cache in toTip
 * until the item appears.
 */
package com.talritia.loong.ui;

import android.util.SparseArray;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.Fate;
import com.galvoria.loong.item.FortuneSign;
import com.galvoria.loong.item.GameItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GameItemDownload implements IShowable {
    /**
     * Shared by all instances of the three download classes; in this code instances only read
     * these maps, and the static update methods write them.
     */
    protected static Map<Long, GameItem> downloaditems = new HashMap<Long, GameItem>();
    protected static Map<Long, Fate> downloadFates = new HashMap<Long, Fate>();
    /**
     * One sign per player; a later updateSign for the same player replaces the earlier one.
     */
    protected static SparseArray<FortuneSign> downloadSigns = new SparseArray<FortuneSign>();

    private int player;
    private int itemId;
    private String itemName;
    private int iconId;
    private int quality;

    private GameItem showItem;
    private ImageSet icon;

    private boolean needUpdate = false;

    // player id in the high 32 bits, item id in the low bits
    protected static long makeId(int player, int itemId) {
        // Cast before shifting so the shift is done in 64 bits: player 3 and item 7 give 3 << 32 |
        // 7 = 12884901895.
        return (long) player << 32 | (long) itemId;
    }

    public static void updateItem(int player, GameItem item) {
        downloaditems.put(makeId(player, item.id), item);
    }

    public static void updateFate(int player, Fate fate) {
        downloadFates.put(makeId(player, fate.id), fate);
    }

    public static void updateSign(int player, FortuneSign fortuneSign) {
        downloadSigns.put(player, fortuneSign);
    }

    public static void clearCache() {
        // Each cached item's icon image is released before the map is emptied; for fates the
        // release is skipped when the icon is null.
        for (GameItem item : downloaditems.values()) {
            if (item != null)
                ImageManager.releaseImage(item.getIcon().img);
        }
        downloaditems.clear();

        for (Fate fate : downloadFates.values()) {
            if (fate != null && fate.icon != null)
                ImageManager.releaseImage(fate.icon.img);
        }
        downloadFates.clear();

        downloadSigns.clear();
    }

    public GameItemDownload(int player, int itemId, String itemName,
            int iconId, int quality) {
        this.player = player;
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
        this.quality = quality;

        // A cache hit here means the tip is complete from the first call; otherwise showItem stays
        // null until toTip finds the item. The request passes 0 where the fate and sign variants
        // pass 1 and 2.
        GameItem item = GameItemDownload.downloaditems.get(makeId(this.player,
                itemId));
        if (item == null) {
            // not cached yet: ask the server for the item details
            Utilities
                    .sendRequest((byte) 56,
                            (byte) 6, player, 0, itemId);
        } else {
            showItem = item;
        }
    }

    @Override
    public ShowObjectTip toTip(AbstractUnit player) {

        GameItem item = GameItemDownload.downloaditems.get(makeId(this.player,
                itemId));
        // needUpdate is raised only on the change from placeholder to real item, so the caller
        // redraws once.
        if (showItem == null && item != null) {
            showItem = item;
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
     * Once the item is known, the placeholder is released and set to null so it is not returned or
     * released again, and the item's own getIcon is used. Before that, the placeholder is loaded
     * by the decimal text of iconId. It remains null on missing data or an IOException, so later
     * calls retry.
     */
    public ImageSet getIcon() {
        if (showItem != null) {
            if (icon != null) {
                ImageManager.releaseImage(icon.img);
                icon = null;
            }
            return showItem.getIcon();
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
