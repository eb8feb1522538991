package com.galvoria.loong;

import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.Player;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * 获得物品：48/16 tells what the player just gained; the items go into the bag and one chat line
 * per gain is returned.
 * <p>
 * 48/16 body:
 * <pre>
 * int    money         铜钱 gained (0 = no line)
 * int    currency      天币 gained (0 = no line)
 * short  n             then n x:
 *   int    count       how many were gained
 *   bytes  item        GameItem record (GameItem.load) of the item as it now is in the bag
 * </pre>
 * The amounts only make the lines: the player's money and currency follow the attribute records
 * of 48/34. An item whose id is already in the bag replaces that entry (a stack that grew);
 * any other is added.
 */
public class GetItem
{
    public static String[] getItem(UWAPSegment seg)
    {
        Player player = CommonData.player;
        String gain = player.name + Utilities.getLocalizeString(R.string.GetItem_getitem);
        Vector<String> lines = new Vector<String>();

        int money = seg.readInt();
        int currency = seg.readInt();
        // A zero amount adds no line.
        if (money != 0)
        {
            lines.add(gain + Utilities.getMoneyString(money)
                    + Utilities.getLocalizeString(R.string.CommonProcessor_money));
        }
        if (currency != 0)
        {
            lines.add(gain + Utilities.getMoneyString(currency)
                    + Utilities.getLocalizeString(R.string.GetItem_money));
        }

        short n = seg.readShort();
        for (int i = 0; i < n; i++)
        {
            int count = seg.readInt();
            GameItem gi = new GameItem();
            // Each item record is its own byte block, so GameItem.load cannot read into the next
            // record.
            gi.load(new DataInputStream(new ByteArrayInputStream(seg.readBytes())));
            putInBag(player, gi);
            // The line uses the gained count from the segment, not the stack size in the record.
            lines.add(gain + gi.name + "×" + count);
        }
        return lines.toArray(new String[lines.size()]);
    }

    private static void putInBag(Player player, GameItem gi)
    {
        // The scan and the replace-or-add run under the bag's lock as one step.
        synchronized (player.itemBag)
        {
            for (int i = 0; i < player.itemBag.size(); i++)
            {
                // Only the first entry with the same id is replaced.
                if (player.itemBag.get(i).id == gi.id)
                {
                    player.itemBag.set(i, gi);
                    return;
                }
            }
            player.addItem(gi);
        }
    }
}
