/*
 * Shows the in-game activity window: a horizontally scrolling strip of activity panels, five tabs
 * that filter them by type, a detail area for the selected activity, and a countdown to its end.
 * Activity records are put into the static compMainData through addMainActivity. The constructor
 * then builds the form, sorts those records into per-type lists, creates one panel per record and
 * selects the first one. Clicking a panel calls refreshAllActData, which fills the detail widgets
 * and starts the countdown. The join button sends a request, and handleSegment reacts to main-type
 * 124 segments by opening an ActivityJoinData screen and closing this form.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.frm.data.ActivityMainData;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.ScrollActivityComposite;
import com.talritia.loong.ui.widget.TabPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;
import com.galvoria.loong.net.UWAPSegment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Scale9Image;

public class FrmActivity implements IMessageHandler
{

    /**
     * Milliseconds left until the selected activity ends. refreshAllActData sets it, and the
     * countdown handlers lower it by 1000 once per wall-clock second; it is static, so every
     * handler shares one value.
     */
    public static long time;
    /**
     * Set in the constructor and set back to null in close, so outside code can tell whether the
     * window is open.
     */
    public static FrmActivity instance;
    /**
     * Id of the selected activity; btnJoin sends it with the join request.
     */
    private int                   activityID;
    private int                   activitySoleState;                                     // 活动的唯一标识，传给排行榜
    private String                activityContext;
    private static Vector         activitySelecState       = new Vector();               // 记录各活动的选中状态按钮
    private int                   sCont;                                                 // 每过一秒递增的计数器
    /**
     * Seconds field of the clock when the countdown was last lowered; comparing it with the
     * current second limits the decrement to one per second, however many handlers run.
     */
    private int                   lastSecond               = 0;                          // 上一次记录的秒数
    private UIContainer           con                      = null;
    private ScrollActivityComposite composite;                                           // 活动滚动的列表
    private TabPanel              yeQian;                                                // 选择活动页
    /**
     * Tab titles. Index 0 is the "all" tab and indexes 1 to 4 match activity types 1 to 4, the
     * same order the tab handler uses for its lists.
     */
    private String[]              strYeQianNameStrings     = { Utilities.getLocalizeString(R.string.FrmActivity_all), Utilities.getLocalizeString(R.string.FrmActivity_new),
            Utilities.getLocalizeString(R.string.FrmActivity_festival), Utilities.getLocalizeString(R.string.FrmActivity_everyday), Utilities.getLocalizeString(R.string.FrmActivity_special) };
    /**
     * Master list filled through addMainActivity. close does not clear it, so a new window sorts
     * the same records into the type lists again; only clearAllActDatas empties it.
     */
    private static List<ActivityMainData> compMainData     = new ArrayList<ActivityMainData>();           // 用来存储所有活动的数据
    /**
     * These four per-type lists are filled by initActData and emptied by close. Without the clear
     * in close, reopening the window would duplicate every entry.
     */
    private static List<ActivityMainData> newSreverData    = new ArrayList<ActivityMainData>();           // 用来存储所有的新服活动数据

    private static List<ActivityMainData> holidayData      = new ArrayList<ActivityMainData>();           // 用来存储所有的节日活动数据

    private static List<ActivityMainData> everydayData     = new ArrayList<ActivityMainData>();           // 用来存储所有的每日活动数据

    private static List<ActivityMainData> specialData      = new ArrayList<ActivityMainData>();           // 用来存储所有的特殊活动数据
    private Button                leftButton;
    private Button                rightButton;

    private Scale9Image           s9;                                                   // 按钮背景

    /**
     * The form must be loaded into con before initFrm, because initFrm looks up every widget
     * through con. The message handler is registered last, after the UI has been pushed.
     */
    public FrmActivity()
    {
        instance = this;
        byte[] framData = CommonComponent.getUIPanel().loadForm("frmActivity");
        con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
        ActivityJoinData.clearPrizeContinuationData();
        ActivityJoinData.clearPrizeUpLevelData();
        ActivityJoinData.clearPrizeOnceData();
        ActivityJoinData.clearAccumulativeTopUpData();
        ActivityJoinData.clearExchangeData();

        initFrm();
        CommonProcessor.registerMessageHandler(this);
    }
    
    /**
     * Builds one panel per master record and files each record under its type. A type other than 1
     * to 4 shows only under the "all" tab. If there are no records, nothing is selected and the
     * join button stays hidden.
     */
    private void initActData()
    {
        if( compMainData.size() > 0 )
        {
            for( int i = 0; i < compMainData.size(); i++ )
            {
                addActivityData(compMainData.get(i));
                switch( compMainData.get(i).getActivityType() )
                {
                case 1:
                    newSreverData.add(compMainData.get(i));
                    break;
                case 2:
                    holidayData.add(compMainData.get(i));
                    break;
                case 3:
                    everydayData.add(compMainData.get(i));
                    break;
                case 4:
                    specialData.add(compMainData.get(i));
                    break;
                }
            }
            // Selects the first record so the detail area is not empty when the window opens.
            refreshAllActData(compMainData.get(0));
        }
    }

    /**
     * composite must exist before initActData, because addActivityData adds children to it. The
     * tab listener and content provider are attached before the first refresh so the tabs draw
     * with their titles.
     */
    public void initFrm()
    {
        Composite comp = con.getContainer();
        // 滚动区域
        composite = new ScrollActivityComposite();
        composite.setScaled(true);
        // The scroll strip starts 15 scaled pixels from the left and 205 down, and is 30 scaled
        // pixels narrower than the container so it leaves a 15-pixel margin on each side.
        composite.setBound(new Rectangle(ResolutionHelper.sharedResolutionHelper().toScaledPixel(15), ResolutionHelper.sharedResolutionHelper().toScaledPixel(205), comp.getWidth()
                - ResolutionHelper.sharedResolutionHelper().toScaledPixel(30), comp.getHeight()));
        composite.setStyle(Widget.STYLE_HIDE_OUTSIDE);

        leftButton = new Button("FrmActivity_left", "");
        leftButton.setbackgroudImage("arrow1");
        leftButton.setScaled(true);
        leftButton.setBound(new Rectangle(-10, ResolutionHelper.sharedResolutionHelper().toScaledPixel(265), ResolutionHelper.sharedResolutionHelper().toScaledPixel(38), ResolutionHelper.sharedResolutionHelper()
                .toScaledPixel(60)));

        rightButton = new Button("FrmActivity_right", "");
        rightButton.setbackgroudImage("arrow");
        rightButton.setScaled(true);
        rightButton.setBound(new Rectangle(comp.getWidth() - ResolutionHelper.sharedResolutionHelper().toScaledPixel(28), ResolutionHelper.sharedResolutionHelper().toScaledPixel(265),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel(38), ResolutionHelper.sharedResolutionHelper().toScaledPixel(60)));
        // On composite event 13 the arrow buttons copy the strip's edge flags. A flag that is true
        // grays and disables its arrow; a false flag restores the normal arrow image and enables
        // it.
        composite.addEventHandler(new EventHandler() {
            public boolean handleEvent(Event e)
            {
                if( e.event == 13 )
                {
                    if( composite.isBolLeftOver() )
                    {
                        leftButton.addStyleFlag(Widget.STYLE_GRAY);
                        leftButton.setEnabled(false);
                    }
                    else
                    {
                        leftButton.setbackgroudImage("arrow1");
                        leftButton.setEnabled(true);
                    }
                    if( composite.isBolRightOver() )
                    {
                        rightButton.addStyleFlag(Widget.STYLE_GRAY);
                        rightButton.setEnabled(false);
                    }
                    else
                    {
                        rightButton.setbackgroudImage("arrow");
                        rightButton.setEnabled(true);
                    }
                }
                return false;
            }
        });
        yeQian = (TabPanel) con.findWidget("yeQian");
        // The nine-slice image is stretched to the exact size of btnBk0 before it becomes that
        // widget's background.
        s9 = new Scale9Image("gameitempanel", -1, -1);
        s9.setWidthAndHeight(con.findWidget("btnBk0").getWidth(), con.findWidget("btnBk0").getHeight());
        con.findWidget("btnBk0").setbackgroudImage(s9.getImage());
        // 设置按钮图片
        con.findWidget("btnJoin").setbackgroudImage("canjiaactivity");
        // The join button starts gray and hidden; refreshAllActData makes it visible once an
        // activity is selected.
        con.findWidget("btnJoin").addStyleFlag(Widget.STYLE_GRAY);
        con.findWidget("btnJoin").setVisible(false);
        con.findWidget("btnTitleText").setbackgroudImage("activity_title");
        // 活动结束时间
        con.findWidget("colorTextActivityTime").setFont(Font.getFont(0, 0, 18));
        con.findWidget("colorTextActivityIntro").setStyle(Widget.STYLE_ANCHOR_TOP);
        // 设置渲染类
        con.findWidget("lablebk1").addEventHandler(new EventHandler() {
            public boolean handleEvent(Event e)
            {
                if( e.event == 13 )
                {
                    Graphics g = (Graphics) e.param.eventParam;
                    g.setColor(0x743C13);
                    g.fillRect(con.findWidget("lablebk1").getX(), con.findWidget("lablebk1").getY(), con.findWidget("lablebk1").getWidth(), con.findWidget("lablebk1").getHeight());
                }
                return false;
            }
        });

        // 参加活动按钮事件
        btnJoin();
        initClose();   // 关闭按钮
        setYeQianListeners(); // 选择活动页的事件
        
        // This loads panels and selects an activity before the refresh and before the strip is
        // added to the container.
        initActData(); //初始化活动数据界面
        refresh();
        comp.addChild(composite);
        comp.addChild(leftButton);
        comp.addChild(rightButton);

        // The form is pushed only after the strip and both arrows are in the container.
        CommonComponent.getUIPanel().pushUI(con);

        // With 4 or more panels, the left arrow is flagged to start disabled and the right one
        // enabled. With fewer, both are flagged disabled. The composite's event 13 handler applies
        // these flags to the buttons.
        if( composite != null )
        {
            if( composite.getChildren().size() >= 4 )
            {
                composite.setBolLeftOver(true);
                composite.setBolRightOver(false);
            }
            else
            {
                composite.setBolLeftOver(true);
                composite.setBolRightOver(true);
            }
        }
    }

    /**
     * 参加活动的按钮
     */
    public void btnJoin()
    {
        // Events 32768 and 32769 switch between the "canjiaactivityx" and "canjiaactivity" images.
        // Event 3 opens a system message, sends the join request and passes ranking context to
        // FrmRankingList.
        con.findWidget("btnJoin").addEventHandler(new EventHandler() {
            public boolean handleEvent(Event e)
            {
                if( e.event == 32768 )
                {
                    if( con != null )
                        con.findWidget("btnJoin").setbackgroudImage("canjiaactivityx");
                }
                else if( e.event == 32769 )
                {
                    if( con != null )
                        con.findWidget("btnJoin").setbackgroudImage("canjiaactivity");
                }
                else if( e.event == 3 )
                {
                    MessageDialogue.openSystemMsg("",Utilities.getLocalizeString(R.string.FrmActivity_go),null);

                    // The request uses main type 124 and subtype 2; handleSegment listens for main
                    // type 124 with subtypes 3 and 8.
                    Utilities.sendRequest((byte) 124, (byte) 2, activityID);// 发送请求到服务器，参加活动

                    // Only identifiers 1 to 4 go to the ranking list. For example, 3 sets
                    // activitySelect to 3 with this activity's text, while 0 or 7 resets it to 0
                    // and an empty string.
                    if( activitySoleState > 0 && activitySoleState < 5 )
                    {
                        FrmRankingList.activitySelect = activitySoleState;
                        FrmRankingList.activityContext = activityContext;

                    }
                    else
                    {
                        FrmRankingList.activitySelect = 0;
                        FrmRankingList.activityContext = "";

                    }
                }
                return false;
            }
        });
    }

    /**
     * 关闭按钮
     */
    private void initClose()
    {
        // Same image-swap pattern as the join button, using "cha" and "cha_anxia"; event 3 closes
        // the window.
        con.findWidget("btnClose").setbackgroudImage("cha");

        con.findWidget("btnClose").addEventHandler(new EventHandler() {
            public boolean handleEvent(Event e)
            {
                if( e.event == 32768 )
                {
                    if( con != null )
                        con.findWidget("btnClose").setbackgroudImage("cha_anxia");
                }
                else if( e.event == 32769 )
                {
                    if( con != null )
                        con.findWidget("btnClose").setbackgroudImage("cha");
                }
                else if( e.event == 3 )
                {
                    close();
                }
                return false;
            }
        });
    }

    /**
     * Resets the strip and detail area before another tab is filled. The selection-marker list is
     * cleared here too, because it holds the markers of the panels being removed.
     */
    private void changeClearShowData()
    {
        composite.removeAllChildren();
        activitySelecState.clear();
        con.findWidget("colorTextActivityIntro").setTitle("");
        con.findWidget("colorTextActivityContent").setTitle("");
        con.findWidget("colorTextActivityName").setTitle("");
        con.findWidget("colorTextActivityPlan").setTitle("");
        con.findWidget("colorTextActivitying").setTitle("");
        // The join button is hidden again until refreshAllActData runs for a record in the new
        // tab.
        con.findWidget("btnJoin").setVisible(false);
    }

    /**
     * 选择活动所有页
     */
    public void setYeQianListeners()
    {
        // On event 8 or 9, eventX is the tab index. The strip is rebuilt from that tab's list, the
        // first entry is selected if the list is not empty, the arrow flags are reset, and the
        // tabs and strip are redrawn.
        yeQian.addEventHandler(new EventHandler() {
            public boolean handleEvent(Event e)
            {
                if( e.event == 8 ||e.event == 9 )
                {
                    // Tab indexes follow strYeQianNameStrings: 0 all, 1 to 4 the type lists. Any
                    // other value leaves the strip empty.
                    int sel = e.param.eventX;
                    changeClearShowData();
                    if( sel == 0 )
                    {
                        for( int i = 0; i < compMainData.size(); i++ )
                        {
                            addActivityData(compMainData.get(i));
                        }
                        if( compMainData.size() > 0 )
                            refreshAllActData(compMainData.get(0));
                    }
                    else if( sel == 1 )
                    {
                        for( int i = 0; i < newSreverData.size(); i++ )
                        {
                            addActivityData(newSreverData.get(i));
                        }
                        if( newSreverData.size() > 0 )
                            refreshAllActData(newSreverData.get(0));
                    }
                    else if( sel == 2 )
                    {
                        for( int i = 0; i < holidayData.size(); i++ )
                        {
                            addActivityData(holidayData.get(i));
                        }
                        if( holidayData.size() > 0 )
                            refreshAllActData(holidayData.get(0));
                    }
                    else if( sel == 3 )
                    {
                        for( int i = 0; i < everydayData.size(); i++ )
                        {
                            addActivityData(everydayData.get(i));
                        }
                        if( everydayData.size() > 0 )
                            refreshAllActData(everydayData.get(0));
                    }
                    else if( sel == 4 )
                    {
                        for( int i = 0; i < specialData.size(); i++ )
                        {
                            addActivityData(specialData.get(i));
                        }
                        if( specialData.size() > 0 )
                            refreshAllActData(specialData.get(0));
                    }
                    // Same rule as in initFrm: at least 4 panels enables only the right arrow,
                    // fewer disables both.
                    if( composite.getChildren().size() >= 4 )
                    {
                        composite.setBolLeftOver(true);
                        composite.setBolRightOver(false);
                    }
                    else
                    {
                        composite.setBolLeftOver(true);
                        composite.setBolRightOver(true);
                    }
                    refresh();

                }
                return false;
            }
        });
        // 活动页的标题内容
        yeQian.setContentProvider(new ContentProvider() {

            public Object getDataObject(int column)
            {
                return null;
            }

            public String getTitle(int column)
            {
                return strYeQianNameStrings[column];
            }

            // Gives a tab the localized "not" text when its list is empty, and an empty string
            // otherwise. For example, with no holiday records, column 2 shows that text under its
            // title.
            public String getSubTitle1(int column)
            {
                switch( column )
                {
                case 0:
                    if( compMainData.size() == 0 )
                        return Utilities.getLocalizeString(R.string.FrmActivity_not);
                    break;
                case 1:
                    if( newSreverData.size() == 0 )
                        return Utilities.getLocalizeString(R.string.FrmActivity_not);
                    break;
                case 2:
                    if( holidayData.size() == 0 )
                        return Utilities.getLocalizeString(R.string.FrmActivity_not);
                    break;
                case 3:
                    if( everydayData.size() == 0 )
                        return Utilities.getLocalizeString(R.string.FrmActivity_not);
                    break;
                case 4:
                    if( specialData.size() == 0 )
                        return Utilities.getLocalizeString(R.string.FrmActivity_not);
                    break;
                }
                return "";
            }

            public String getSubTitle2(int column)
            {
                return "";
            }

            public String getValue(int column)
            {
                return null;
            }

            // Five columns, one per title.
            public int getColumnCount()
            {
                return strYeQianNameStrings.length;
            }

            public Object[] getFrontImage(int column)
            {
                return null;
            }

            public int getTitleColor(int column)
            {
                return -1;
            }

            public ImageSet getImage(int column)
            {
                return null;
            }

            public int getImageColumnWidth()
            {
                return 160;
            }

            public String getPlayerName(int column)
            {
                return null;
            }

            public String getPlayerLevel(int column)
            {
                return null;
            }

            public Object[] getRankImage(int row)
            {
                return null;
            }
        });
    }

    /**
     * 刷新
     */
    public void refresh()
    {
        // Redraws the tab bar and then the scroll strip.
        yeQian.refresh();
        composite.refresh();
    }

    /**
     * 刷新所选活动的详细数据
     * 
     * @param data
     *            对应活动数据的对象
     */
    private void refreshAllActData(final ActivityMainData data)
    {
        // Copies the record's id, unique identifier and content into fields for the join handler,
        // fills every detail widget, marks the chosen panel and attaches a countdown handler to
        // the end-time label.
        activityID = data.getId();
        activitySoleState = data.getActivitySoleIdentify();
        activityContext = data.getActivityContent();

        long endTime = data.getEndTime();
        // Estimated current server time: the server time stored with the record plus the time
        // elapsed since CommonData.startGameTime. For example, 1,000,000 plus 5,000 elapsed gives
        // 1,005,000; with an end time of 1,065,000, time becomes 60,000 ms, which is one minute.
        long curTime = (data.getServerTime() + (System.currentTimeMillis() - CommonData.startGameTime));
        time = endTime - curTime;

        con.findWidget("colorTextActivityIntro").setTitle(data.getActivityContent());
        con.findWidget("colorTextActivityContent").setTitle(Utilities.getLocalizeString(R.string.FrmActivity_JiangLiTxt)+" " + data.getPrizeContent());
        con.findWidget("colorTextActivityName").setFont(Font.getFont(0, 0, 30));
        // The activity name is wrapped in the colour-tag markup that the label parses, here
        // "<cffff00>...</c>".
        con.findWidget("colorTextActivityName").setTitle("<cffff00>" + data.getActivityName() + "</c>");
        con.findWidget("colorTextActivityPlan").setTitle(Utilities.getLocalizeString(R.string.FrmActivity_plan)+" " + data.getProccessContent());
        con.findWidget("colorTextActivitying").setTitle(Utilities.getLocalizeString(R.string.FrmActivity_txt));
        con.findWidget("btnJoin").setVisible(true);

        // Joining is enabled only when the activity state is 1 and its function flag is 1.
        // Otherwise the button is disabled and the progress line is shown instead.
        if( data.getActivityState() == 1 && data.getIsFunctionOpen() == 1 ) // 活动进行中
        {
            con.findWidget("btnJoin").setEnabled(true);
            con.findWidget("colorTextActivityPlan").setVisible(false);
        }
        else
        {
            con.findWidget("btnJoin").setEnabled(false);
            con.findWidget("colorTextActivityPlan").setVisible(true);
        }

        // 替换选中小三角
        for( int i = 0; i < activitySelecState.size(); i++ )
        {
            Button btn = (Button) activitySelecState.elementAt(i);
            // A marker matches when its id is "btnstate_" plus this record's id, the same id
            // createActivityPanel gives it. Only that marker gets the pressed image; every other
            // marker gets "alpha0".
            if( btn.getId().equals("btnstate_" + data.getId()) ) // 选中的
                btn.setbackgroudImage("activity_press");
            else
                // 没选中的
                btn.setbackgroudImage("alpha0");
        }

        // A new handler is added to colorTextActivityTime on every selection and none are removed,
        // so after several selections several handlers see each paint event. They all decrement
        // the same static time, but lastSecond makes the decrement happen once per change of the
        // wall-clock second.
        con.findWidget("colorTextActivityTime").addEventHandler(new EventHandler() {

            public boolean handleEvent(Event e)
            {
                if( e.event == 13 )
                {
                    // The countdown is split into days, hours and minutes. For example, 90,061,000
                    // ms is 90,061 s, which gives 1 day, 1 hour (25 % 24) and 1 minute (1501 %
                    // 60). These figures are taken before this call's decrement.
                    long s = time / 1000;
                    long Min = s / 60 % 60;
                    long Hour = s / 60 / 60 % 24;
                    long day = s / 60 / 60 / 24;
                      // The clock's seconds field is compared with lastSecond, so the countdown
                      // moves only when the wall-clock second changes, not on every repaint.
                      int second = Calendar.getInstance().get(Calendar.SECOND);
                        if( lastSecond != second ) {// 每一秒执行一次
                      time -= 1000;
                            lastSecond = second;
                        sCont++;
                        System.out.println(second);
                        }
                        // Holds the countdown at zero once the end time has passed, so the display
                        // never goes negative.
                        if( time < 0 )
                            time = 0;
                    // With no panels on screen the label is blanked. A countdown of 360 days or
                    // more is replaced by the permanent text, for example 400 days.
                    if( activitySelecState.size() > 0 )
                    {
                        if( day >= 360 ) // 不少于360天时，显示永久
                        {
                            con.findWidget("colorTextActivityTime").setTitle(
                                    "<cff0000>" + Utilities.getLocalizeString(R.string.FrmActivityLogin_time) + Utilities.getLocalizeString(R.string.FrmActivityLogin_YongJiu) + "</c>");
                        }
                        else
                        {
                            con.findWidget("colorTextActivityTime").setTitle(
                                    "<cff0000>" + Utilities.getLocalizeString(R.string.FrmActivityLogin_time) + day + Utilities.getLocalizeString(R.string.Utilities_day) + Hour + Utilities.getLocalizeString(R.string.Utilities_hours)
                                            + Min + Utilities.getLocalizeString(R.string.Utilities_min) + "</c>");
                        }
                    }
                    else
                    {
                        con.findWidget("colorTextActivityTime").setTitle("");
                    }
                    // Event 13 is reported as handled after the title is updated; any other event
                    // is passed on.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 关闭活动窗口和对应所有活动数据
     */
    public void close()
    {
        // Unregisters from CommonProcessor before closing the container, so no further segments
        // reach this object, and clears the static instance and the strip reference.
        CommonProcessor.unloadMessageHandler(this);
        con.close();
        instance = null;
        composite = null;
        // The type lists and marker list are cleared, but compMainData is kept for the next
        // window.
        newSreverData.clear();
        holidayData.clear();
        everydayData.clear();
        specialData.clear();
        activitySelecState.clear();
    }

    public boolean handleSegment(UWAPSegment segment)
    {
        // Only main type 124 is handled. Subtype 3 loads prize info and subtype 8 loads exchange
        // info into a new ActivityJoinData, which opens its own screen before this window closes
        // and pending message dialogues are cleared.
        if( segment.mainType == 124 )
        {
            switch( segment.subType )
            {
            case 3:
            {
                ActivityJoinData actData = new ActivityJoinData();
                actData.loadPrizeInfo(segment);
                actData.openUIClass();
                close();
                CommonComponent.getUIPanel().clearMessageDialogue();
            }
                break;
            case 8: // 兑换
            {
                ActivityJoinData actData = new ActivityJoinData();
                actData.loadPrizeInfoExchange(segment);
                actData.openUIClass();
                close();
                CommonComponent.getUIPanel().clearMessageDialogue();
            }
                break;
            default:
                break;
            }
        }
        // Always returns false, handled or not.
        return false;
    }

    /**
     * 显示活动数据到游戏活动界面上
     * 
     * @param data
     *            对应的活动数据
     */
    public void addActivityData(ActivityMainData data)
    {
        // The strip's size is recomputed after each added panel, so scrolling bounds include it.
        composite.addChild(createActivityPanel(data));
        composite.computeSize();
    }

    /**
     * 创建活动界面元素对象
     * 
     * @param data
     *            根据活动数据对象来创建活动界面元素的对象
     * @return 返回活动界面元素对象
     */
    private Composite createActivityPanel(final ActivityMainData data)
    {
        // Builds a fixed 165×170 panel with no background or border. Its children are the activity
        // image, a selection marker covering the same area, the name label and a type badge. Ids
        // carry the record id so refreshAllActData can find the marker.
        Composite comp = new Composite();
        comp.setId("compActivity_" + data.getId());
        comp.setBound(new Rectangle(0, 0, 165, 170));
        comp.removeStyleFlag(Widget.STYLE_BACKGROUND);
        comp.removeStyleFlag(Widget.STYLE_BORDER);
        // 活动图标
        Button activityImg = new Button("activity_" + data.getId(), "");
        activityImg.setbackgroudImage(data.getActivityImg());
        // The image and the marker both select this record on event 3 and report the event as
        // handled, so clicking either gives the same result.
        activityImg.addEventHandler(new EventHandler() {
            public boolean handleEvent(Event e)
            {
                if( e.event == 3 )
                {
                    refreshAllActData(data);
                    return true;
                }
                return false;
            }
        });

        Button activityImgState = new Button("btnstate_" + data.getId(), "");
        activityImgState.setbackgroudImage("alpha0");

        activityImgState.addEventHandler(new EventHandler() {
            public boolean handleEvent(Event e)
            {
                if( e.event == 3 )
                {
                     refreshAllActData(data);
                    return true;

                }
                return false;
            }
        });

        // Every panel adds its triangle here. The list must be cleared along with the panels,
        // which changeClearShowData and close do, or stale buttons would stay.
        activitySelecState.addElement(activityImgState);
        // 活动中文标题
        ColorLabel lblName = new ColorLabel(data.getActivityName());
        lblName.setId("compName" + data.getId());
        lblName.setBgColor(0x0000000);
        lblName.setFtColor(0x0ffff00);
        // The name label ignores events, so clicks pass through to the buttons underneath.
        lblName.addStyleFlag(Widget.STYLE_ANCHOR_BOTTOM | Widget.STYLE_HCENTER | Widget.STYLE_IGNORE_EVENT);

        // 活动类型
        Button btnType = new Button("activity_type" + data.getActivityType(), "");
        btnType.setId("compType" + data.getActivityType());
        // Types 1 to 4 each get their own badge image; any other type leaves the badge without an
        // image.
        switch( data.getActivityType() )
        {
        case 1:
            btnType.setbackgroudImage(ImageManager.getImage("activitytype_xinfu"));
            break;
        case 2:
            btnType.setbackgroudImage(ImageManager.getImage("activitype_jieri"));
            break;
        case 3:
            btnType.setbackgroudImage(ImageManager.getImage("activitype_meiri"));
            break;
        case 4:
            btnType.setbackgroudImage(ImageManager.getImage("activitype_teshu"));
            break;
        }
        btnType.addStyleFlag(Widget.STYLE_HCENTER | Widget.STYLE_IGNORE_EVENT);

        // The image and the marker share the full panel rectangle. The name sits in a 50-pixel
        // strip starting 116 down, and the badge is 60×33 near the top right.
        comp.addChild(activityImg, new Rectangle(0, 0, 165, 170));
        comp.addChild(activityImgState, new Rectangle(0, 0, 165, 170));
        comp.addChild(lblName, new Rectangle(0, 116, 170, 50));
        comp.addChild(btnType, new Rectangle(100, 8, 60, 33));

        return comp;
    }

    /**
     * 把所有活动数据存起来到集合中
     * 
     * @param data
     *            活动数据
     */
    public static void addMainActivity(ActivityMainData data)
    {
        // Appends without checking for duplicates, so adding the same id twice creates two panels.
        compMainData.add(data);
    }

    /**
     * 根据活动ID，查找活动数据
     * 
     * @param id
     *            活动的ID
     * @return 返回查找到的活动数据，否则就为空
     */
    public static ActivityMainData findActivity(int id)
    {
        // Linear search of compMainData only; returns the first record whose id matches, or null
        // when none does.
        Iterator<ActivityMainData> i = compMainData.iterator();
        while( i.hasNext() )
        {
            ActivityMainData data = i.next();
            if( data.getId() == id )
                return data;
        }
        return null;
    }

    /**
     * 清除所有活动数据对象
     */
    public static void clearAllActDatas()
    {
        // Unlike close, this also empties compMainData, so a window opened afterwards shows no
        // activities until records are added again.
        if( compMainData.size() > 0 )
            compMainData.clear();

        if( specialData.size() > 0 )
            specialData.clear();

        if( everydayData.size() > 0 )
            everydayData.clear();

        if( holidayData.size() > 0 )
            holidayData.clear();

        if( newSreverData.size() > 0 )
            newSreverData.clear();

        if( activitySelecState.size() > 0 )
            activitySelecState.clear();
    }

}
