/*
 * Runs a storage screen that shows the player's bank and bag side by side in two grids and moves
 * items between them. initFrm loads the "frmStorage" form, wires the grids to CommonData.player's
 * bank and itemBag, and pushes the container. The constructor then registers the object to receive
 * server segments. Selecting an item, or dragging one onto the other grid, sends a request with
 * main type 48, and selecting a locked cell prices an expansion and offers to buy it.
 * handleSegment applies main type 48 replies to the player data and calls refresh, which recopies
 * the player's counters into the fields that both grids and every handler read; closeUI
 * unregisters and clears the static instance.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.ShowObjectDialog;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.GridContentProvider;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.VIPLevelInfo;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class FrmStorage implements IMessageHandler
{
    /**
     * The open screen, set first in the constructor and null again once closeUI has run.
     */
    public static FrmStorage instance;

    /**
     * gp_Storage shows itemStorage and gp_bag shows player.itemBag. Both are looked up by widget
     * id in initFrm and must exist before refresh or downHandler runs.
     */
    private GridPanel gp_Storage;
    private GridPanel gp_bag;
    private UIContainer con = null;
    private GameItem moveGi;

    /**
     * Set by event 14 on a cell of the matching grid. The next event 11 on that grid only clears
     * it and sends nothing, so only an event 11 arriving while the flag is clear counts as a drop.
     * refresh clears both flags.
     */
    private boolean bolBagStart = false;
    private boolean bolBankStart = false;

    /**
     * These eight values are copies of CommonData.player counters, taken when the object is built
     * and again on every refresh, so they lag behind the player data until refresh runs. Each
     * *_TianBi_open / *_TianBi_grid pair holds the count of priced cells already opened and the
     * count that can be opened; the bag handlers also overwrite bag_open with getBagSize() +
     * openedNum.
     */
    private int storage_TianBi_open = CommonData.player.bankOpenedNum;
    private int storage_TianBi_grid = CommonData.player.bankAllNum;
    private int storage_open = CommonData.player.bankCurrent;
    private int storage_grid = CommonData.player.bankMax;
    private int bag_TianBi_open = CommonData.player.openedNum;
    private int bag_TianBi_grid = CommonData.player.allNum;
    private int bag_open = CommonData.player.bagSize;
    private int bag_grid = CommonData.player.bagAllSize;

    /**
     * Holds the Vector that CommonData.player.bank referred to at construction, so changes through
     * either name hit the same list.
     */
    public Vector<GameItem> itemStorage = CommonData.player.bank;

    /**
     * Sets instance before initFrm, marks "openFrmStorageUI" as 1 (only the close button sets it
     * back to 0), and registers for segments last: handleSegment calls refresh, which needs the
     * grids that initFrm looks up.
     */
    public FrmStorage()
    {
        instance = this;
        GlobalVar.setGlobalValue("openFrmStorageUI", 1);
        initFrm();
        CommonProcessor.registerMessageHandler(this);
    }

    public void initFrm()
    {
        // Builds the screen from the form bytes returned by loadForm, then fills in the title
        // images.
        byte[] framData = CommonComponent.getUIPanel().loadForm("frmStorage");
        con = CommonComponent.getUIPanel().createFromFile(framData, null, null);

        con.findWidget("btnTitleText").setbackgroudImage("guild_storage_title");

        con.findWidget("img_StorageTitle").setbackgroudImage("guild_storage");
        con.findWidget("img_BagTitle").setbackgroudImage("guild_storage_bag");

        gp_Storage = (GridPanel) con.findWidget("gridding_Storage");
        gp_bag = (GridPanel) con.findWidget("gridding_Bag");

        // initButton needs con already set, because it looks up its buttons there. initGridPanel
        // must install the content providers before refresh asks the grids to redraw from them.
        initButton();

        initGridPanel();
        refresh();
        downHandler();

        // The container is pushed only after every handler is attached, so it never shows unwired.
        CommonComponent.getUIPanel().pushUI(con);
    }

    public void expandBankFrmSend(byte cont)
    {
        // Shows a waiting message, then sends segment 48/71 carrying one byte: the number of bank
        // cells to open. New bank counters are applied in handleSegment's case 72.
        MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmStorage_expandBank), null);

        UWAPSegment segment = new UWAPSegment((byte) 48, (byte) 71);
        try
        {
            segment.writeByte(cont);
        }
        catch (IOException e)
        {
            // An IOException from writeByte is only printed, and the segment is still sent.
            e.printStackTrace();
        }
        Utilities.sendRequest(segment);
    }

    // 背包扩容
    public void expandBagFrmSend(byte cont)
    {

        // Sends 48/40 with the byte count of bag cells to open; new bag counters arrive through
        // handleSegment's case 41.
        MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmStorage_expandBag), null);

        Utilities.sendRequest((byte) 48, (byte) 40, cont);
    }

    // 保存物品到行囊
    public void saveFrmStorageSend(int id)
    {
        // Storing and taking out share subtype 73 and differ only in the last argument: 1 here
        // sends the bag item to storage, and 2 in loadFrmStorageSend sends it back.
        MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmStorage_saveGoods), null);
        Utilities.sendRequest((byte) 48, (byte) 73, id, 1);
    }
    // 从行囊取出物品到背包
    public void loadFrmStorageSend(int id)
    {

        MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmStorage_loadGoods), null);

        Utilities.sendRequest((byte) 48, (byte) 73, id, 2);
    }
    // 整理背包
    public void settleFrmStorageSend()
    {
        // This sender shows a fixed string rather than a localized one, and request 48/65 carries
        // no arguments.
        MessageDialogue.openSystemMsg("", "正在整理背包中，请稍候...", null);
        Utilities.sendRequest((byte) 48, (byte) 65);
    }

    /**
     * Attaches selection handlers and content providers to both grids. The providers are consulted
     * whenever a grid refreshes.
     */
    public void initGridPanel()
    {
        // 玩家点开行囊的时候所触发的事件
        gp_Storage.addEventHandler(new EventHandler()
        {
            @Override
            public boolean handleEvent(Event e)
            {
                // Events 8 and 9 are handled alike, and eventX is the cell index. A cell below
                // itemStorage.size() holds an item, a cell from storage_open up to storage_grid
                // can be bought, and empty open cells or cells from storage_grid on do nothing.
                if (e.event == 9 || e.event == 8)
                {
                    int sel = e.param.eventX;
                    if (sel < itemStorage.size())
                    {

                        final GameItem gi = itemStorage.get(sel);

                        // Recomputed from live player data before the dialog opens, because
                        // refresh caches bagSize alone. The button callback compares the bag count
                        // against this sum.
                        bag_open = CommonData.player.getBagSize() + CommonData.player.openedNum;
                        if (gi != null)
                        {
                            ShowObjectDialog msg =
                                    new ShowObjectDialog("show", gi, CommonData.player.id, MessageDialogue.MSG_BUTTON_OK,
                                            new int[] { 0 }, new String[] { Utilities.getLocalizeString(R.string.FrmStorage_load) }, e.param.pointX,
                                            e.param.pointY, null);

                            msg.setButtonHandler(new MsgButtonHandler()
                            {

                                @Override
                                public void buttonPressed(int button)
                                {
                                    // Button id 0 is the only id given to the dialog, the one
                                    // labelled with the take-out text.
                                    if (button == 0)
                                    {
                                        // Example: with bag_open 34, a bag of 34 items shows the
                                        // bag-full notice, while 33 items lets the request go out.
                                        if (CommonData.player.itemBag.size() < bag_open)
                                        {
                                            loadFrmStorageSend(gi.id);
                                            // refresh runs before any reply, so the grids still
                                            // show the old item lists until handleSegment reloads
                                            // them.
                                            refresh();
                                        }
                                        else
                                        {
                                            MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmStorage_bagFull), null);
                                        }
                                    }
                                }
                            });
                            CommonComponent.getUIPanel().pushMessageDialog(msg);
                        }

                    }
                    else if (sel >= storage_open && sel < storage_grid)
                    {
                        // 计算开启到所选格子所需的天币
                        int tianBi = 0;
                        System.out.println(sel + " | " + storage_open + " | " + storage_TianBi_open);
                        // Prices each cell from the next unopened priced one up to sel, the n-th
                        // (from zero) costing 2·(n+1)+10. storage_open − storage_TianBi_open turns
                        // the grid index into that n. Example: storage_open 20,
                        // storage_TianBi_open 2, sel 22 loop i = 2,3,4 (bound 22−18+1 = 5) for
                        // 16+18+20 = 54 over 3 cells.
                        for (int i = storage_TianBi_open; i < (sel - (storage_open - storage_TianBi_open)) + 1; i++)
                        {
                            tianBi += (i + 1) * 2 + 10;
                        }

                        // The localized text receives the total price and the number of cells, sel
                        // − storage_open + 1.
                        String msg =
                                Utilities.getLocalizeString(R.string.FrmStorage_bankInfo, tianBi + "", (sel - storage_open + 1) + "");
                        // The count goes out as a byte. tianBi is copied into a final local
                        // because the anonymous handler can only capture effectively final
                        // variables, and tianBi changes in the loop.
                        final byte openCont = (byte) ((sel - storage_open) + 1);
                        final int tianBi2 = tianBi;

                        MessageDialogue msgDialogue =
                                new MessageDialogue("", msg, true, MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);
                        msgDialogue.adjustPosition();
                        // 事件的监听操作
                        msgDialogue.setButtonHandler(new MsgButtonHandler()
                        {

                            @Override
                            public void buttonPressed(int button)
                            {

                                if (button == MessageDialogue.MSG_BUTTON_OK)
                                {

                                    // The currency check is local only. The grid grows only after
                                    // handleSegment's case 72 updates the counters and refreshes.
                                    if (CommonData.player.currency < tianBi2)
                                    {
                                        MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmStorage_shortage), null);
                                    }
                                    else
                                    {
                                        expandBankFrmSend(openCont);
                                    }

                                }

                            }
                        });
                        CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);

                    }
                    else if (sel >= storage_grid)
                    {

                    }
                }
                return false;
            }
        });
        // Open and total sizes come from the cached storage_open and storage_grid, so the grid
        // resizes only on refresh. Cells at or past itemStorage.size() get a null icon, null data
        // and count 0, and all titles are blank.
        gp_Storage.setContentProvider(new GridContentProvider()
        {

            @Override
            public int initOpenSize()
            {
                return storage_open;
            }

            @Override
            public int initGridSize()
            {
                return storage_grid;
            }

            @Override
            public int getGridTitleColor(int gridIndex)
            {
                return 0xffffff;
            }

            @Override
            public ImageSet getGridIcon(int gridIndex)
            {
                ImageSet icon = null;
                if (gridIndex < itemStorage.size())
                {
                    icon = itemStorage.elementAt(gridIndex).getIcon();
                }
                return icon;
            }

            @Override
            public String getGridTitle(int gridIndex)
            {
                return "";
            }

            @Override
            public int getGridSubTitle2Color(int gridIndex)
            {
                return 0;
            }

            @Override
            public String getGridSubTitle2(int gridIndex)
            {
                return "";
            }

            @Override
            public int getGridSubTitle1Color(int gridIndex)
            {
                return 0;
            }

            @Override
            public String getGridSubTitle1(int gridIndex)
            {
                return "";
            }

            @Override
            public Object getGridData(int gridIndex)
            {
                return gridIndex < itemStorage.size() ? itemStorage.elementAt(gridIndex) : null;
            }

            @Override
            public int getGridItemCount(int gridIndex)
            {
                byte count = 0;
                if (gridIndex < itemStorage.size())
                {
                    // The item's byte count is widened to int on return.
                    count = itemStorage.elementAt(gridIndex).count;
                }
                return count;
            }

        });
        gp_bag.addEventHandler(new EventHandler()
        {
            @Override
            public boolean handleEvent(Event e)
            {
                if (e.event == 9 || e.event == 8)
                {

                    int sel = e.param.eventX;
                    // Recomputed on every bag event, so the cost range below uses the live bag
                    // size plus opened priced cells rather than the cached bagSize.
                    bag_open = CommonData.player.getBagSize() + CommonData.player.openedNum;

                    if (sel < CommonData.player.itemBag.size())
                    {

                        final GameItem gi =
                                CommonData.player.itemBag.elementAt(sel);

                        if (gi != null)
                        {

                            ShowObjectDialog msg =
                                    new ShowObjectDialog("show", gi, CommonData.player.id, MessageDialogue.MSG_BUTTON_OK,
                                            new int[] { 0 }, new String[] { Utilities.getLocalizeString(R.string.FrmStorage_save) }, e.param.pointX,
                                            e.param.pointY, null);

                            msg.setButtonHandler(new MsgButtonHandler()
                            {

                                @Override
                                public void buttonPressed(int button)
                                {
                                    if (button == 0)
                                    {
                                        // A bag item is stored only while storage holds fewer
                                        // items than storage_open; otherwise the storage-full
                                        // notice shows and nothing is sent.
                                        if (itemStorage.size() < storage_open)
                                        {
                                            saveFrmStorageSend(gi.id);
                                            refresh();
                                        }
                                        else
                                        {
                                            MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmStorage_BankFull), null);
                                        }
                                    }
                                }
                            });
                            CommonComponent.getUIPanel().pushMessageDialog(msg);
                        }
                    }
                    else if (sel >= bag_open && sel < (bag_open - bag_TianBi_open) + bag_TianBi_grid)
                    {
                        // 计算开启到所选格子所需的天币
                        int tianBi = 0;
                        System.out.println(sel + " | " + bag_open + " | " + bag_TianBi_open);
                        // Same scheme as the storage, but each cell costs 5·(n+1)+5. Here bag_open
                        // − bag_TianBi_open is the base size, and the buyable range ends at that
                        // base plus bag_TianBi_grid. Example: bag_open 30, bag_TianBi_open 4 and
                        // bag_TianBi_grid 10 make cells 30–35 buyable; sel 31 loops i = 4,5 (bound
                        // 31−26+1 = 6) for 30+35 = 65 over 2 cells.
                        for (int i = bag_TianBi_open; i < (sel - (bag_open - bag_TianBi_open)) + 1; i++)
                        {
                            tianBi += (i + 1) * 5 + 5;
                        }

                        String msg = Utilities.getLocalizeString(R.string.FrmStorage_bagInfo, tianBi + "", (sel - bag_open + 1) + "");
                        // Count and price are fixed as finals for the callback, as in the storage
                        // handler.
                        final byte openCont = (byte) ((sel - bag_open) + 1);
                        final int tianBi2 = tianBi;

                        MessageDialogue msgDialogue =
                                new MessageDialogue("", msg, true, MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);
                        msgDialogue.adjustPosition();
                        // 事件的监听操作
                        msgDialogue.setButtonHandler(new MsgButtonHandler()
                        {

                            @Override
                            public void buttonPressed(int button)
                            {

                                if (button == MessageDialogue.MSG_BUTTON_OK)
                                {

                                    if (CommonData.player.currency < tianBi2)
                                    {
                                        MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmStorage_shortage), null);
                                    }
                                    else
                                    {
                                        expandBagFrmSend(openCont);
                                    }

                                }

                            }
                        });
                        CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);

                    }
                    else if (sel >= (bag_open - bag_TianBi_open) + bag_TianBi_grid)
                    {
                        // Cells past the buyable range lead to the VIP screen instead. The message
                        // shows the VIP level from the lookup made with true and the difference of
                        // the two total counts, e.g. 40 − 30 = 10; no dialog opens when that first
                        // lookup returns null.
                        final VIPLevelInfo info = CommonData.getPlayerVipInfo(CommonData.VIP_ID_BAG_SIZE, true);
                        VIPLevelInfo info2 = CommonData.getPlayerVipInfo(CommonData.VIP_ID_BAG_SIZE, false);
                        if (info != null && info2 != null)
                        {
                            System.out.println("info.getTotalCount()：" + info.getTotalCount() + " | " + "info2.getTotalCount()：" + info2.getTotalCount());
                        }
                        if (info != null)
                        {
                            String msg =
                                    Utilities.getLocalizeString(R.string.FrmStorage_ExtendBag, String.valueOf(info.getVipLevel()),
                                            String.valueOf(info.getTotalCount() - info2.getTotalCount()));

                            MessageDialogue msgDialogue =
                                    new MessageDialogue("", msg, true, MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);
                            msgDialogue.adjustPosition();
                            // 事件的监听操作
                            msgDialogue.setButtonHandler(new MsgButtonHandler()
                            {
                                @Override
                                public void buttonPressed(int button)
                                {
                                    if (button == MessageDialogue.MSG_BUTTON_OK)
                                    {
                                        // FrmVIPUI is built only when no "frmVIP" container is
                                        // already on the panel, so repeated confirmations do not
                                        // stack copies.
                                        if (CommonComponent.getUIPanel().findUIContainer("frmVIP") == null)
                                        {
                                            new FrmVIPUI();
                                        }
                                    }
                                }
                            });
                            CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
                        }
                    }
                }
                return false;
            }
        });
        gp_bag.setContentProvider(new GridContentProvider()
        {

            @Override
            public int initOpenSize()
            {
                // Unlike the storage grid, the open size is read live. It is getBagSize() alone
                // when the VIP_ID_BAG_SIZE lookup with false returns null, and getBagSize() +
                // openedNum otherwise, e.g. 30 or 34 with openedNum 4.
                VIPLevelInfo info = CommonData.getPlayerVipInfo(CommonData.VIP_ID_BAG_SIZE, false);
                return info == null ? CommonData.player.getBagSize() : CommonData.player.getBagSize() + CommonData.player.openedNum;
            }

            @Override
            public int initGridSize()
            {
                // The total cell count still comes from the cached bag_grid.
                return bag_grid;
            }

            @Override
            public int getGridTitleColor(int gridIndex)
            {

                return 0xffffff;
            }

            @Override
            public ImageSet getGridIcon(int gridIndex)
            {
                ImageSet icon = null;

                // Icons, data and counts read player.itemBag directly, with null or 0 past its
                // end.
                if (gridIndex < CommonData.player.itemBag.size())
                {
                    icon = CommonData.player.itemBag.elementAt(gridIndex).getIcon();
                }
                return icon;
            }

            @Override
            public String getGridTitle(int gridIndex)
            {
                return "";
            }

            @Override
            public int getGridSubTitle2Color(int gridIndex)
            {
                return 0;
            }

            @Override
            public String getGridSubTitle2(int gridIndex)
            {
                return "";
            }

            @Override
            public int getGridSubTitle1Color(int gridIndex)
            {
                return 0;
            }

            @Override
            public String getGridSubTitle1(int gridIndex)
            {
                return "";
            }

            @Override
            public Object getGridData(int gridIndex)
            {
                return gridIndex < CommonData.player.itemBag.size() ? CommonData.player.itemBag.elementAt(gridIndex) : null;

            }

            @Override
            public int getGridItemCount(int gridIndex)
            {
                byte count = 0;
                if (gridIndex < CommonData.player.itemBag.size())
                {
                    count = CommonData.player.itemBag.elementAt(gridIndex).count;
                }
                return count;
            }

        });
    }

    /**
     * Adds the drag handlers to every grid item; initFrm calls it once, after the first refresh
     * has made the items (refresh keeps them), so each item has one of each.
     */
    public void downHandler()
    {
        // Each storage cell accepts drops, and a drop stores the dragged bag item.
        for (int i = 0; i < gp_Storage.getGridItems().length; i++)
        {
            gp_Storage.getGridItems()[i].addEventHandler(new EventHandler()
            {
                @Override
                public boolean handleEvent(Event e)
                {
                    // 玩家拖动
                    if (e.event == 11)
                    {
                        // eventParam carries the widget being dragged; an event with no source is
                        // ignored.
                        if (e.param.eventParam != null)
                        {
                            // An event 11 right after a press (event 14) on this grid only clears
                            // the flag, so a press and release on storage itself is not taken as a
                            // drop.
                            if (bolBankStart)
                            {
                                bolBankStart = false;
                            }
                            else
                            {
                                Widget source = (Widget) e.param.eventParam;
                                if (source.getId().startsWith("griditem"))
                                {

                                    // Stripping the 8-character prefix "griditem" turns
                                    // "griditem5" into 5, and a non-numeric rest throws
                                    // NumberFormatException. The index is looked up in
                                    // player.itemBag, so the source is read as a bag cell.
                                    int idx = Integer.parseInt(source.getId().substring(8));
                                    System.out.println("source.getId() : " + source.getId());
                                    GameItem gi = null;
                                    if (CommonData.player.itemBag != null && CommonData.player.itemBag.size() > idx)
                                    {
                                        gi = CommonData.player.itemBag.get(idx);
                                    }
                                    // The drop is acted on only while storage has a free open
                                    // cell.
                                    if (itemStorage.size() < storage_open)
                                    {
                                        boolean bolRun = true;
                                        // No request goes out when storage already holds an item
                                        // with the same id, or when the index is past the end of
                                        // the bag.
                                        for (int i = 0; i < itemStorage.size(); i++)
                                        {
                                            if (gi != null)
                                            {
                                                if (itemStorage.get(i).id == gi.id)
                                                {
                                                    bolRun = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (bolRun)
                                        {
                                            if (gi != null)
                                            {
                                                saveFrmStorageSend(gi.id);
                                            }
                                        }

                                        // refresh runs whether or not a request went out.
                                        refresh();
                                        return false;
                                    }
                                    else
                                    {
                                        MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmStorage_BankFull), null);
                                    }
                                }
                            }
                        }
                    }
                    // 玩家点下
                    else if (e.event == 14)
                    {
                        // Marks a press on this grid for the next event 11 to consume.
                        bolBankStart = true;
                        System.out.println("e.param.eventX" + e.param.eventX);
                    }
                    return false;
                }
            });
        }
        // Bag cells mirror the storage ones: a drop takes the dragged storage item out, the index
        // is looked up in itemStorage, and free space is checked against the live getBagSize() +
        // openedNum.
        for (int i = 0; i < gp_bag.getGridItems().length; i++)
        {
            gp_bag.getGridItems()[i].addEventHandler(new EventHandler()
            {
                @Override
                public boolean handleEvent(Event e)
                {
                    // 玩家拖动
                    if (e.event == 11)
                    {
                        if (e.param.eventParam != null)
                        {
                            if (bolBagStart)
                            {
                                bolBagStart = false;
                            }
                            else
                            {
                                Widget source = (Widget) e.param.eventParam;
                                if (source.getId().startsWith("griditem"))
                                {

                                    int idx = Integer.parseInt(source.getId().substring(8));
                                    System.out.println("source.getId() : " + source.getId());
                                    GameItem gi = null;
                                    if (itemStorage != null && itemStorage.size() > idx)
                                    {
                                        gi = itemStorage.elementAt(idx);
                                    }
                                    if (CommonData.player.itemBag.size() < CommonData.player.getBagSize() + CommonData.player.openedNum)
                                    {
                                        boolean bolRun = true;
                                        for (int i = 0; i < CommonData.player.itemBag.size(); i++)
                                        {
                                            if (gi != null)
                                            {
                                                if (CommonData.player.itemBag.get(i).id == gi.id)
                                                {
                                                    bolRun = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (bolRun)
                                        {
                                            if (gi != null)
                                            {
                                                loadFrmStorageSend(gi.id);
                                            }
                                        }

                                        refresh();
                                        return false;
                                    }
                                    else
                                    {
                                        MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmStorage_bagFull), null);
                                    }
                                }
                            }
                        }
                    }
                    // 玩家点下
                    else if (e.event == 14)
                    {
                        bolBagStart = true;
                        System.out.println("e.param.eventX" + e.param.eventX);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Event 3 triggers each button's action, and 32768/32769 swap its pressed and normal images,
     * checking con for null first.
     */
    public void initButton()
    {// 整理和关闭的按钮
        con.findWidget("btn_ZhengLi").setbackgroudImage("zhengli");
        con.findWidget("btn_ZhengLi").addEventHandler(new EventHandler()
        {
            @Override
            public boolean handleEvent(Event e)
            {
                switch (e.event)
                {
                case 3:
                    settleFrmStorageSend();
                    break;
                case 32768:
                    if (con != null)
                        con.findWidget("btn_ZhengLi").setbackgroudImage("zhengli_x");
                    break;
                case 32769:
                    if (con != null)
                        con.findWidget("btn_ZhengLi").setbackgroudImage("zhengli");
                    break;
                }
                return false;
            }
        });
        con.findWidget("btnClose").setbackgroudImage("cha");
        con.findWidget("btnClose").addEventHandler(new EventHandler()
        {
            @Override
            public boolean handleEvent(Event e)
            {
                switch (e.event)
                {
                case 3:
                    closeUI();
                    // The global flag is reset here, after closeUI; closeUI on its own leaves
                    // "openFrmStorageUI" at 1.
                    GlobalVar.setGlobalValue("openFrmStorageUI", 0);
                    break;
                case 32768:
                    if (con != null)
                        con.findWidget("btnClose").setbackgroudImage("cha_anxia");
                    break;
                case 32769:
                    if (con != null)
                        con.findWidget("btnClose").setbackgroudImage("cha");
                    break;
                }
                return false;
            }
        });
    }

    public void closeUI()
    {
        // Unregistering comes before closing, so later segments no longer reach refresh on a
        // closed container.
        CommonProcessor.unloadMessageHandler(this);
        con.close();
        instance = null;
    }

    public void refresh()
    {

        // Recopies all eight counters from CommonData.player, clears both drag flags and redraws
        // both grids. Every handled server segment ends here, as do item moves from dialogs and
        // drops.
        storage_TianBi_open = CommonData.player.bankOpenedNum;
        storage_TianBi_grid = CommonData.player.bankAllNum;
        storage_open = CommonData.player.bankCurrent;
        storage_grid = CommonData.player.bankMax;
        bag_TianBi_open = CommonData.player.openedNum;
        bag_TianBi_grid = CommonData.player.allNum;
        // bag_open gets bagSize alone here; the bag handlers add openedNum again before using it.
        bag_open = CommonData.player.bagSize;
        bag_grid = CommonData.player.bagAllSize;
        // Clearing the flags drops any press still waiting for its event 11.
        bolBagStart = false;
        bolBankStart = false;

        gp_Storage.refresh();
        gp_bag.refresh();
    }

    @Override
    public boolean handleSegment(UWAPSegment segment)
    {
        // Only main type 48 is handled, and false is returned in every case. Each case reads its
        // fields in the order sent, then clears message dialogs and calls refresh.
        if (segment.mainType == 48)
        {
            switch (segment.subType)
            {
            case 66:
                short size = segment.readShort();
                // Case 66 reloads both lists: a short count, then that many byte arrays, each
                // parsed into a GameItem. Clearing first makes this a replacement rather than an
                // append, and null arrays are skipped, so a list can end up shorter than its
                // count.
                CommonData.player.itemBag.clear();
                for (int i = 0; i < size; i++)
                {
                    byte[] itemData = segment.readBytes();
                    if (itemData != null)
                    {
                        GameItem gi = new GameItem();
                        gi.load(new DataInputStream(new ByteArrayInputStream(itemData)));
                        CommonData.player.addItem(gi);
                    }
                }

                short storageSize = segment.readShort();
                // Clearing itemStorage empties the vector it took from the bank at construction
                // before addItemToBank refills the bank.
                itemStorage.clear();
                for (int j = 0; j < storageSize; j++)
                {
                    byte[] storageData = segment.readBytes();
                    if (storageData != null)
                    {
                        GameItem item = new GameItem();
                        item.load(new DataInputStream(new ByteArrayInputStream(storageData)));
                        CommonData.player.addItemToBank(item);
                    }
                }

                CommonComponent.getUIPanel().clearMessageDialogue();

                refresh();
                break;
            case 72:
                // bankCurrent, bankOpenedNum and bankAllNum arrive as three shorts; the last two
                // are narrowed to byte.
                CommonData.player.bankCurrent = segment.readShort();
                CommonData.player.bankOpenedNum = (byte) segment.readShort();
                CommonData.player.bankAllNum = (byte) segment.readShort();

                CommonComponent.getUIPanel().clearMessageDialogue();
                refresh();
                break;
            case 41:
                // Same layout for bagSize, openedNum and allNum.
                CommonData.player.bagSize = segment.readShort();
                CommonData.player.openedNum = (byte) segment.readShort();
                CommonData.player.allNum = (byte) segment.readShort();
                CommonComponent.getUIPanel().clearMessageDialogue();

                refresh();
                break;
            }
        }
        return false;
    }
}
