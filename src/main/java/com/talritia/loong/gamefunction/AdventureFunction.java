/*
 * Runs the adventure screen, a horizontal strip of challenge tables that the player's character
 * walks along, with reward readouts, a progress bar and buttons drawn around it. prepare creates
 * an empty AdventureData and sends a request. handleMessage fills that data from server segments
 * and calls reInit, which rebuilds images and sprites and points aTableData and nextTableData at
 * the current and following tables. Each cycle advances the background and table offsets while
 * walking, recomputes reward figures when bolUpdata is set and decides when the walk ends. paint
 * draws everything from that state. Taps, swipes and dialog buttons send further requests, and the
 * static flags eventOpen and bolReset gate input and force a fresh load on the next prepare.
 */
package com.talritia.loong.gamefunction;

import android.graphics.PointF;

import com.talritia.loong.gamefunction.data.AdventureData;
import com.talritia.loong.gamefunction.data.AdventureTableData;
import com.talritia.loong.gamefunction.data.JiangLi;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionHide;
import com.talritia.loong.graphics.action.instant.JGActionShow;
import com.talritia.loong.graphics.action.instant.JGActionTransparent;
import com.talritia.loong.graphics.action.interval.JGActionDelay;
import com.talritia.loong.graphics.action.interval.JGActionMoveBy;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.action.interval.JGActionSpawn;
import com.talritia.loong.graphics.action.interval.JGActionTransparentTo;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.frm.FrmLuckyBoxUI;
import com.talritia.loong.ui.widget.EventParam;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;
import com.galvoria.newui.GuideUI;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

/**
 * 奇遇
 */
public class AdventureFunction extends GameFunction {

    // 世界地图移动速度
    private static final int               BG_MOVE_SPEED    = 3;
    // 每隔多少毫秒移动一次
    private static final int               MOVE_DELAY       = 30;
    // 世界地图移动位置
    private int                            bgOffsetx        = 0;
    // 挑战台移动位置
    private int                            tableOffsetx     = 0;
    // 世界地图距离上一次移动的时间
    private int                            bg_moveTime      = 0;
    // 挑战台距离上一次移动的时间
    private int                            table_moveTime   = 0;
    // 天界底部
    private Rectangle                      huiTianJie;
    // 领取底部
    private Rectangle                      lingQu;
    /**
     * Tap area for the current challenge table, checked by onClick after the two buttons; init
     * sets it from scaled 350,190 with size 180x200.
     */
    private Rectangle                      dianJiRectangle;
    // 背景
    private Image                          bgImage;
    // 挑战台图标
    private Image                          tableImage[]     = new Image[3];
    // 载入资源
    private Image                          zairu;
    /**
     * Bar image that paint draws clipped to clipCont pixels wide, so its visible length shows
     * progress through the tables.
     */
    private Image                          zairu1;
    // 按钮图
    private Image                          xj_adventure_box_big;
    /**
     * init loads the coloured chest images and makes grey copies; paint shows the small one grey
     * below table 15 and the big one grey below table 30.
     */
    private Image                          xj_adventure_box_small;
    private Image                          xj_adventure_box_big_hui;
    private Image                          xj_adventure_box_small_hui;
    private Image                          xj_adventure_boxontable;
    // 下部图标
    private Image                          xj_adventure_bgui;
    /**
     * The three slices are cut from xj_adventure_bgui once, guarded by the null check in init, and
     * reused on every later init.
     */
    private Image                          xj_adventure_bgui_left;
    private Image                          xj_adventure_bgui_centre;
    private Image                          xj_adventure_bgui_right;
    // 黑云
    private Image                          cloudImage;
    // 圆宝 游戏币
    private Image                          yuanbao;
    /**
     * Icons drawn next to the two currency strings in the top-left corner.
     */
    private Image                          tongqian;
    // 标题
    private Image                          title;
    // 天界、领取图标
    private Image                          huiTianJieImage;
    /**
     * Pressed variants are drawn while bolHuiTianJie or bolLingQu is set between onActionDown and
     * onActionUp.
     */
    private Image                          lingQuImage;
    private Image                          huiTianJieImageP;
    private Image                          lingQuImageP;
    // 灰度领取图标
    private Image                          lingQuImage_hui;
    // 经验图标
    private Image                          jingYanIconImage;
    // 游戏币图标
    private Image                          tongQianIconImage;
    // 本关奖励字符串
    private String                         benGuanJiangLi   = Utilities.getLocalizeString(R.string.AdventureFunction_BenGuan);
    // 下关奖励字符串
    private String                         xiaGuanJiangLi   = Utilities.getLocalizeString(R.string.AdventureFunction_XiaGuan);
    // 拥有元宝字符串
    private String                         tianBiString     = Utilities.getMoneyString(CommonData.player.currency);
    // 拥有游戏币字符串
    private String                         tongQianString   = Utilities.getMoneyString(CommonData.player.money);
    // 天界是否按下
    private boolean                        bolHuiTianJie    = false;
    // 领取是否按下
    private boolean                        bolLingQu        = false;
    // 挑战台上左手图片
    private Image                          finger[]         = new Image[2];
    // 是否响应操作
    public static boolean                  eventOpen        = true;
    // 是否刷新数据
    private boolean                        bolUpdata        = false;
    // 是否收到服务器信息
    private boolean                        bolReceiveServer = false;
    // 是否可以发起对话
    private boolean                        bolDialogue      = false;
    // 重置奇遇
    public static boolean                  bolReset         = false;
    // 文本变大
    private boolean                        bolFangDa        = false;
    // 是否可以下一步
    private boolean                        bolNext          = false;

    /**
     * Set by onScroll; cycle calls moveNext once the current table reports passed and then clears
     * this flag, so one swipe starts one walk.
     */
    private boolean                        bolScroll        = false;

    // 手指计数器
    private int                            fingerCont       = 0;
    // 补间动画计数
    private int                            clipCont         = 0;
    // 其他计数
    private int                            fontSpecially    = 0;
    // 胎字
    private int                            taiZiCont;
    // 是否需要提示操作
    private boolean                        bolShowHand      = false;

    // 游戏数据
    private AdventureData                  adventure;

    // 当前挑战台地数据
    private AdventureTableData             aTableData;
    // 下一挑战台地数据
    private AdventureTableData             nextTableData;
    // 天界奖励经验
    private int                            jiangLiJingYan;
    // 天界奖励货币
    private int                            jiangLiTongQian;
    // 当前关奖励经验
    private int                            thisJingYan;
    // 当前关奖励游戏币
    private int                            thisTongQian;
    // 下一关奖励经验
    private int                            nextJingYan;
    // 下一关奖励游戏币
    private int                            nextTongQian;
    // 时境胎中是否展示宝箱
    private boolean                        isShowBaoXiang   = true;

    // 人物位置
    private static final int[]             PLAYER_POSITION  = { 215, 305 };
    // 挑战台基础左边位置
    private static final int               TABLE_BASE_LEFT  = 150;
    // 前后台地，中间间隔的长度
    private static final int               TABLE_SPACE      = 150;
    // 台地移动速度
    private static final int               TABLE_MOVE_SPEED = 6;
    // 改变层时落底停止一下。
    private boolean                        bolLuoDiStop     = false;
    // 奇遇信息是否初始化
    private boolean                        bolInit          = false;
    // 人物是否移动中
    private boolean                        moving_player    = false;
    // 前进提示动画是否显示
    private boolean                        show_ani_go      = false;
    // 背景是否移动中
    private boolean                        moving_bg        = false;
    // 台地是否移动中
    private boolean                        moving_tables    = false;
    // 出现后，位移的偏移量.
    private int                            playerAniYOff    = 0;
    // 可移动的东西都放这里，最后把这个document 放到舞台中去
    private JGNode                         sprites          = new JGNode();
    // 左右移动动画
    private JGSprite                       arrowSprite;
    // 手势动画
    private JGSprite                       fingerSprite;
    // 左右移动动画图
    private JGSpriteFrame                  arrowFrame;
    // 手势动画图
    private JGSpriteFrame                  fingerFrame;
    // 左右移动动画
    private JGAction                       arrowAction;
    // 手势动画
    private JGAction                       fingerAction;

    /**
     * Registers under FUNCTION_ID_ADVENTRUE with the GameFunction base class.
     */
    public AdventureFunction () {
        super(FUNCTION_ID_ADVENTRUE);

    }

    /**
     * Runs when the screen is entered; it only reloads when no data exists or bolReset asked for a
     * reset, so returning from battle keeps the existing data.
     */
    @Override
    public void prepare() {
        // bolReset is static, so the home button and the end-of-layer dialog can ask for a reload
        // before this instance is prepared again.
        if (bolReset) {
            adventure = null;
            bolReset = false;
        }
        // The new AdventureData stays empty until handleMessage replaces it with server data, and
        // paint already draws it because only the null case is skipped.
        if (adventure == null) {
            adventure = new AdventureData();
            // The system message opened here is closed by clearMessageDialogue when the full data
            // segment arrives in handleMessage.
            MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.AdventureFunction_ZhengZaiSend), null);
            // bolReceiveServer is cleared so the walk logic in cycle waits for a fresh reply, and
            // bolInit lets the next reInit insert the placeholder table once.
            Utilities.sendRequest((byte) 81, (byte) 1);
            bolReceiveServer = false;
            bolInit = true;
            AdventureFunction.eventOpen = true;
            // 如果正在走的时候重新进入，停止人物移动
            if (this.moving_bg || this.moving_tables || this.moving_player || this.playerAniYOff > 0) {
                // Only the walking flag is cleared; the hop offset then drops back in paintPlayer,
                // while the background and table flags stay as they were.
                this.stopPlayerMove();
            }
        }

    }

    /**
     * Rebuilds all images, layout rectangles and the arrow and finger animations. It ends with
     * refreshPosition, which dereferences adventure, so it must only run after prepare has created
     * the data.
     */
    @Override
    public void init() {
        // Old children and sprites are dropped first so that repeated calls do not keep earlier
        // sprites attached to the node.
        if (sprites != null) {
            sprites.removeAllChildren();
        }
        if (arrowSprite != null) {
            arrowSprite.release();
        }
        if (fingerSprite != null) {
            fingerSprite.release();
        }
        if (arrowSprite != null) {
            this.arrowSprite = null;
        }
        if (fingerSprite != null) {
            this.fingerSprite = null;
        }
        // All other media are paused and track 1 is started, and the shared UI panel is switched
        // off and disabled while this screen is shown.
        MediaManager.getInstance().pauseAllMediaNoResume();
        MediaManager.getInstance().playMedia(1);
        CommonComponent.getUIPanel().switchUIStatus(false, false, false, false);
        CommonComponent.getUIPanel().switchUIEnable(false, false, false, false);

        // The background scroll restarts at zero on every init; tableOffsetx is set afterwards by
        // refreshPosition.
        bgOffsetx = 0;
        // 加载全屏背景
        try {
            // If loading fails, bgImage keeps its previous value, which is null on the first run,
            // and paint then skips the background.
            bgImage = Image.createFullScreenImage(LoongActivity.instance, R.drawable.xj_adventure_bg);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 添加挑战台素材
        tableImage[0] = ImageManager.getImage("xj_adventure_table_small");
        // Types 2 and 3 share the big table image; getAdventrueTypeImage maps type n to slot n-1.
        tableImage[1] = ImageManager.getImage("xj_adventure_table_big");
        tableImage[2] = ImageManager.getImage("xj_adventure_table_big");
        // 添加手指图片
        finger[0] = ImageManager.getImage("xj_adventure_finger");
        finger[1] = ImageManager.getImage("xj_adventure_finger_p");
        cloudImage = ImageManager.getImage("xj_adventure_cloud");
        // 下方UI
        if (xj_adventure_bgui == null) {
            xj_adventure_bgui = ImageManager.getImage("xj_adventure_bgui");
            // 按照图截取
            xj_adventure_bgui_left = Image.createImage(xj_adventure_bgui, 0, 0, scalePixel(50), xj_adventure_bgui.getHeight(), 0);
            // The tile piece is a tenth of the centre width. Example with viewWidth 800 and a 50
            // px left cap: (800 - 100) / 10 = 70 px, taken from just after the cap.
            Image image = Image.createImage(xj_adventure_bgui, scalePixel(50), 0, (World.viewWidth - xj_adventure_bgui_left.getWidth() * 2) / 10, xj_adventure_bgui.getHeight(), 0);
            // The centre image fills the width between the two caps, 700 px in that example.
            xj_adventure_bgui_centre = Image.createImage(World.viewWidth - xj_adventure_bgui_left.getWidth() * 2, xj_adventure_bgui.getHeight());
            // 拉伸中间图
            for (int j = 0; j < World.viewWidth; j += image.getWidth()) {
                xj_adventure_bgui_centre.getGraphics().drawImage(image, j, 0);
            }
            // Transform 2 is the MIDP mirror transform, so the right cap is the left cap flipped
            // horizontally.
            xj_adventure_bgui_right = Image.createImage(xj_adventure_bgui_left, 0, 0, xj_adventure_bgui_left.getWidth(), xj_adventure_bgui_left.getHeight(), 2);
        }
        zairu = ImageManager.getImage("zairu");
        zairu1 = ImageManager.getImage("zairu1");
        xj_adventure_box_big = ImageManager.getImage("xj_adventure_box_big");
        xj_adventure_box_small = ImageManager.getImage("xj_adventure_box_small");
        // Grey copies are made once per init from the loaded images, for the locked chest states
        // in paint.
        xj_adventure_box_big_hui = Image.createGrayImage(xj_adventure_box_big);
        xj_adventure_box_small_hui = Image.createGrayImage(xj_adventure_box_small);
        // 奖励素材
        yuanbao = ImageManager.getImage("yuanbao");
        tongqian = ImageManager.getImage("tongqian");
        // 标题
        title = ImageManager.getImage("xj_title");
        // 天界、领取素材
        huiTianJieImage = ImageManager.getImage("tianjie");
        lingQuImage = ImageManager.getImage("btn_ball_get");
        // Grey button shown by paint when there is no reward to collect or input is closed.
        lingQuImage_hui = Image.createGrayImage(lingQuImage);
        // 天界、领取按下素材
        huiTianJieImageP = ImageManager.getImage("tianjieanxia");
        lingQuImageP = ImageManager.getImage("btn_ball_get_p");
        // 游戏币图标
        tongQianIconImage = ImageManager.getImage("tongqian_home");
        // 经验图标
        jingYanIconImage = ImageManager.getImage("dajingyan");
        // 台上宝箱图
        xj_adventure_boxontable = ImageManager.getImage("xj_adventure_boxontable");
        // 确定底部位置
        huiTianJie = new Rectangle(World.viewWidth - scalePixel(88), scalePixel(3), scalePixel(88), scalePixel(70));
        // huiTianJie sits in the top-right corner and lingQu in the bottom-right corner; both use
        // scaled sizes, and all tap and press tests use these rectangles.
        lingQu = new Rectangle(World.viewWidth - scalePixel(190), World.viewHeight - scalePixel(60), scalePixel(166), scalePixel(60));
        // 确定挑战台点击处于
        dianJiRectangle = new Rectangle(scalePixel(350), scalePixel(190), scalePixel(180), scalePixel(200));
        // 初始化点击动画
        this.arrowFrame = JGSpriteFrame.create("xj_adventure_arrow");
        this.fingerFrame = JGSpriteFrame.create("xj_adventure_finger");
        this.arrowSprite = JGSprite.create(arrowFrame);
        this.fingerSprite = JGSprite.create(fingerFrame);
        // The node position is not scaled, unlike most other coordinates here; children are placed
        // relative to it.
        this.sprites.setPosition(240.0f, 160.0f);
        this.arrowSprite.setAnchor(0.5f, 0);
        this.fingerSprite.setAnchor(0, 0);
        this.arrowSprite.setPosition(0, 0);
        // The finger starts 75 px left of the arrow; fingerAction slides it 130 px right and its
        // callback puts it back here.
        this.fingerSprite.setPosition(-75, 0);
        // Blinks the arrow twice, 0.2 s per step and 0.8 s in all, then shows the finger and
        // starts fingerAction.
        this.arrowAction = new JGActionSequence(new JGActionShow(), new JGActionDelay(0.2f), new JGActionHide(), new JGActionDelay(0.2f), new JGActionShow(),
                new JGActionDelay(0.2f), new JGActionHide(), new JGActionDelay(0.2f), new JGActionCallback(new IActionCallback() {
                    @Override
                    public void anctionCallback(JGNode target) {
                        AdventureFunction.this.fingerSprite.setVisible(true);
                        AdventureFunction.this.fingerSprite.runAction(AdventureFunction.this.fingerAction);
                    }
                }));
        // The finger moves 130 px right over 0.6 s while fading to transparent in the last 0.3 s.
        // It is then hidden, opacity is restored to 255, and the callback restarts arrowAction, so
        // the two actions loop each other until resetGoAni removes them.
        this.fingerAction = new JGActionSequence(new JGActionSpawn(new JGActionSequence(new JGActionDelay(0.3f), new JGActionTransparentTo(0.3f, 0)), new JGActionMoveBy(
                0.6f, new PointF(130f, 0f))), new JGActionHide(), new JGActionTransparent(255), new JGActionCallback(new IActionCallback() {
            @Override
            public void anctionCallback(JGNode target) {
                AdventureFunction.this.arrowSprite.runAction(AdventureFunction.this.arrowAction);
                AdventureFunction.this.fingerSprite.setPosition(-75, 0);
            }
        }));
        // Both sprites are drawn through sprites.visit in paintGoAni, and only while show_ani_go
        // is set.
        this.sprites.addChild(this.arrowSprite);
        this.sprites.addChild(this.fingerSprite);
        // 初始化位置
        refreshPosition();
        // 初始化动画
        resetGoAni();
    }

    /**
     * Called from handleMessage after a full data segment. It runs init, then works out the
     * current and next tables, the hint finger, the pass state and the reward figures from the
     * freshly loaded data.
     */
    public void reInit() {
        init();
        // At table index 1 the hint starts off; the next block turns it back on for an unpassed
        // table whose type is not 1.
        if (adventure.getCurrTableIndex() == 1) {
            // 不需要提示
            bolShowHand = false;
        }
        // aTableData is looked up by the current index and is read by most of the later checks
        // here and in cycle, paint and handleMessage.
        aTableData = adventure.getAdventureTableDataByIndex(adventure.getCurrTableIndex());
        // getCurrTableIndex() - 1 >= 0 means an index of 1 or more; the same test recurs
        // throughout to skip the placeholder position 0.
        if (adventure.getCurrTableIndex() - 1 >= 0) {
            if (!aTableData.isPassed()) {
                if (aTableData.getType() != 1) {
                    // 需要提示
                    bolShowHand = true;
                }
            }
        }

        // bolInit is set only in prepare, so the placeholder below is added at most once per load.
        if (bolInit) {
            if (aTableData != null) {
                // When the current table is number 1, a table with index 0 is put at the front of
                // the list. If the player has not passed table 1, the cursor moves back to 0 so
                // the first swipe walks onto it.
                if (aTableData.getIndex() == 1) {
                    AdventureTableData first = new AdventureTableData();
                    first.setIndex(0);
                    adventure.getTableList().add(0, first);
                    if (adventure.getCurrTableIndex() == 1 && !aTableData.isPassed()) {
                        adventure.setCurrTableIndex(0);
                    }
                    // The arrival at table 1 needs no server reply, so bolReceiveServer is set
                    // right away to let cycle end the walk.
                    this.bolReceiveServer = true;
                }
            }
            bolInit = false;
        }
        // 下一层事件
        int nextLevel;
        // The next table is capped at 30. Example: at 12 the next is 13, while at 30 the next is
        // 30 itself.
        if (adventure.getCurrTableIndex() < 30) {
            nextLevel = adventure.getCurrTableIndex() + 1;
        } else {
            nextLevel = adventure.getCurrTableIndex();
        }
        nextTableData = adventure.getAdventureTableDataByIndex(nextLevel);

        // At the placeholder position the lookup uses index 0 + 2.
        if (adventure.getCurrTableIndex() == 0) {
            nextTableData = adventure.getAdventureTableDataByIndex(adventure.getCurrTableIndex() + 2);
        }

        // A table that is already passed becomes passable again and input is reopened, so the
        // player can swipe onward after re-entering.
        if ((adventure != null) && (adventure.getCurrTableIndex() - 1 >= 0)) {
            if (aTableData.getIndex() >= 1) {
                if (aTableData.isPassed()) {
                    this.setCanPass();
                    // 可执行
                    AdventureFunction.eventOpen = true;
                }
            }
        }

        if (adventure != null) {
            // At position 0 there is nothing earned yet, so every reward figure is zeroed and the
            // table is made passable straight away.
            if (adventure.getCurrTableIndex() == 0) {
                setCanPass();
                jiangLiJingYan = 0;
                jiangLiTongQian = 0;
                thisJingYan = 0;
                thisTongQian = 0;
                nextJingYan = 0;
                nextTongQian = 0;
            } else {
                // Any other position asks the next cycle to refill the reward figures from the
                // data.
                bolUpdata = true;
                if (adventure.getCurrTableIndex() == 0) {
                    adventure.setCurrTableIndex(1);
                }
            }
        }

        // Only when nothing is walking: a passed table reopens input and hides the current table's
        // figure unless it is a dialogue event. A type-1 table always sends request 7 with its
        // event type.
        if (!this.moving_bg && !this.moving_tables && !this.moving_player && adventure.getCurrTableIndex() - 1 >= 0) {
            if (aTableData.isPassed()) {
                this.setCanPass();
                // 可执行
                AdventureFunction.eventOpen = true;
                if (aTableData.getShiJianType() != 1 && aTableData.getType() != 1) {
                    AdventureTableData current = adventure.getCurrentData();
                    if (current != null) {
                        bolShowHand = false;
                        current.setShow(false);
                    }
                }
            }
            if (aTableData.getType() == 1) {
                Utilities.sendRequest((byte) 81, (byte) 7, aTableData.getShiJianType());
            }
        }
        // The chest drawing in paint is switched off once the current table has been passed and
        // left on otherwise.
        if (aTableData != null) {
            if (aTableData.isPassed()) {
                if (aTableData.getMon() != null) {
                    AdventureTableData current = adventure.getCurrentData();
                    if (current != null) {
                        current.setShow(false);
                        
                    }
                }
                isShowBaoXiang = false;
            } else {
                isShowBaoXiang = true;
            }
        }
        // taiZiCont drives the floor text, the chest thresholds and the progress bar width.
        taiZiCont = adventure.getCurrTableIndex();
        // 初始化点击动画
        this.arrowFrame = JGSpriteFrame.create("xj_adventure_arrow");
        this.fingerFrame = JGSpriteFrame.create("xj_adventure_finger");
        this.arrowSprite = JGSprite.create(arrowFrame);
        this.fingerSprite = JGSprite.create(fingerFrame);
        this.sprites.setPosition(240.0f, 160.0f);
        this.arrowSprite.setAnchor(0.5f, 0);
        this.fingerSprite.setAnchor(0, 0);
        this.arrowSprite.setPosition(0, 0);
        this.fingerSprite.setPosition(-75, 0);
        this.arrowAction = new JGActionSequence(new JGActionShow(), new JGActionDelay(0.2f), new JGActionHide(), new JGActionDelay(0.2f), new JGActionShow(),
                new JGActionDelay(0.2f), new JGActionHide(), new JGActionDelay(0.2f), new JGActionCallback(new IActionCallback() {
                    @Override
                    public void anctionCallback(JGNode target) {
                        AdventureFunction.this.fingerSprite.setVisible(true);
                        AdventureFunction.this.fingerSprite.runAction(AdventureFunction.this.fingerAction);
                    }
                }));
        this.fingerAction = new JGActionSequence(new JGActionSpawn(new JGActionSequence(new JGActionDelay(0.3f), new JGActionTransparentTo(0.3f, 0)), new JGActionMoveBy(
                0.6f, new PointF(130f, 0f))), new JGActionHide(), new JGActionTransparent(255), new JGActionCallback(new IActionCallback() {
            @Override
            public void anctionCallback(JGNode target) {
                AdventureFunction.this.arrowSprite.runAction(AdventureFunction.this.arrowAction);
                AdventureFunction.this.fingerSprite.setPosition(-75, 0);
            }
        }));
        this.sprites.addChild(this.arrowSprite);
        this.sprites.addChild(this.fingerSprite);
        // 初始化位置
        refreshPosition();
        // 初始化动画
        resetGoAni();

        // The bar jumps straight to its target width instead of growing from zero. Example: a 300
        // px bar at table 12 gives 300 / 30 * 12 = 120 px, dividing before multiplying.
        clipCont = zairu1.getWidth() / 30 * taiZiCont;
    }

    @Override
    public void release() {

    }

    /**
     * Computes tableOffsetx so that paint, which starts at baseLeft - tableOffsetx, puts the
     * current table exactly at baseLeft.
     */
    private void refreshPosition() {
        if (adventure.getCurrTableIndex() != 0) {
            // Adds each earlier table's image width plus the scaled gap. Example at scale 1: two
            // 100 px tables before the current one give 2 * (100 + 150) = 500.
            int offset = 0;
            Iterator<AdventureTableData> i = this.adventure.getTableList().iterator();
            while (i.hasNext()) {
                AdventureTableData atd = i.next();
                // The walk stops at the first entry whose index equals the current index; if none
                // matches, the offset covers the whole list.
                if (atd.getIndex() == adventure.getCurrTableIndex()) {
                    break;
                }
                // The index-0 placeholder counts too, using the small image as its type maps to
                // slot 0, which matches how paint advances dx past it.
                Image image = this.getAdventrueTypeImage(atd.getType());
                offset += image.getWidth() + ResolutionHelper.sharedResolutionHelper().toScaledPixel(TABLE_SPACE);
            }
            this.tableOffsetx = offset;
        } else {
            this.tableOffsetx = 0;
        }
    }

    /**
     * Always reports ready, so loading state is instead shown through the system message opened in
     * prepare.
     */
    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void reset() {

    }

    /**
     * Per-frame logic: it scrolls while walking, refreshes currency strings and reward figures,
     * ends the walk at the right table and drives the flashing text, hint finger, dialogue popup
     * and go animation.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void cycle() {
        if (adventure != null) {
            if (this.moving_bg) {
                // Elapsed frame time builds up and at most one 30 ms step is taken per call; any
                // leftover carries over to later frames.
                bg_moveTime += World.lastRunTime;
                if (bg_moveTime > MOVE_DELAY) {
                    bg_moveTime -= MOVE_DELAY;
                    bgOffsetx += ResolutionHelper.sharedResolutionHelper().toScaledPixel(BG_MOVE_SPEED);
                    if (bgImage != null) {
                        // The background offset wraps at the image width so paint's second copy
                        // can cover the seam. Example: width 1000 and offset 999 + 3 gives 2.
                        bgOffsetx %= bgImage.getWidth();
                    }
                }
            }
            // 台板的移动
            if (this.moving_tables) {
                // Tables do not wrap; paint stops them when the current table reaches baseLeft.
                table_moveTime += World.lastRunTime;
                if (table_moveTime > MOVE_DELAY) {
                    table_moveTime -= MOVE_DELAY;
                    tableOffsetx += ResolutionHelper.sharedResolutionHelper().toScaledPixel(TABLE_MOVE_SPEED);
                }
            }

            // The player object is advanced here even though paintPlayer sets its position and
            // animation itself.
            CommonData.player.doCycle();
            // 已拥有元宝
            tianBiString = Utilities.getMoneyString(CommonData.player.currency);
            // 拥有游戏币
            tongQianString = Utilities.getMoneyString(CommonData.player.money);
            // 根据服务器信息更新数据
            if (bolUpdata) {
                // 天界奖励
                if ((adventure != null) && (adventure.getCurrTableIndex() != 0)) {
                    // Each reward entry is copied by type, 2 into experience and 1 into money; a
                    // later entry of the same type overwrites an earlier one, and a missing type
                    // keeps the old figure.
                    for (int i = 0; i < adventure.getJiangLis().size(); i++) {
                        if (adventure.getJiangLis().get(i).type == 2) {
                            jiangLiJingYan = adventure.getJiangLis().get(i).cont;
                        } else if (adventure.getJiangLis().get(i).type == 1) {
                            jiangLiTongQian = adventure.getJiangLis().get(i).cont;
                        }
                    }
                }

                // 本关奖励
                if ((adventure != null) && (aTableData != null) && (adventure.getCurrTableIndex() != 0)) {
                    // This-table rewards are only read for real tables with a non-empty list, so
                    // the values from an earlier table stay when the list is empty.
                    if (adventure.getCurrTableIndex() - 1 >= 0) {
                        if (aTableData.getIndex() >= 1 && aTableData.getjLis().size() > 0) {
                            for (int i = 0; i < aTableData.getjLis().size(); i++) {
                                if (aTableData.getjLis().get(i).type == 2) {
                                    thisJingYan = aTableData.getjLis().get(i).cont;
                                } else if (aTableData.getjLis().get(i).type == 1) {
                                    thisTongQian = aTableData.getjLis().get(i).cont;
                                }
                            }
                        }
                    }
                }

                // 下一关奖励
                if ((adventure != null) && (nextTableData != null) && (adventure.getCurrTableIndex() != 0) && adventure.getCurrTableIndex() < adventure.getTableList().size()) {
                    if (nextTableData.getjLis().size() > 0) {
                        for (int i = 0; i < nextTableData.getjLis().size(); i++) {
                            if (nextTableData.getjLis().get(i).type == 2) {
                                nextJingYan = nextTableData.getjLis().get(i).cont;
                            } else if (nextTableData.getjLis().get(i).type == 1) {
                                nextTongQian = nextTableData.getjLis().get(i).cont;
                            }
                        }
                    }
                }
                // From table 30 on there is no next table, so its figures are forced to zero after
                // the loop.
                if ((adventure != null) && (adventure.getCurrTableIndex() >= 30)) {
                    nextJingYan = 0;
                    nextTongQian = 0;
                }
                // taiZiCont only follows the index while bolUpdata is set, so during a walk the
                // floor text and bar change after the walk has ended.
                taiZiCont = adventure.getCurrTableIndex();
            }

            // 当刚进入冒险框的时候如果正在走动，走到第一层就要停下来。
            if (adventure != null && adventure.getCurrTableIndex() - 1 >= 0 && !this.moving_bg && !this.moving_tables && this.moving_player) {
                // With the placeholder in front and the cursor now at 2, the hop is ended and
                // bolLuoDiStop waits for the landing.
                if (adventure.getTableList().get(0).getIndex() == 0) {
                    if (adventure.getCurrTableIndex() == 2) {
                        this.stopPlayerMove();
                        this.bolLuoDiStop = true;
                    }
                }
            }


            // Once only the player is still hopping, the walk ends when the server has replied and
            // the new table is unpassed or is table 1; the landing step below then takes over.
            if (adventure != null && aTableData != null) {
                if (aTableData != null && aTableData.getIndex() == 1) {
                    if (!this.moving_bg && !this.moving_tables && this.moving_player) {
                        // Table 1 is reached without a reply, so receipt is assumed.
                        bolReceiveServer = true;
                    }
                }
                if (!this.moving_bg && !this.moving_tables && this.moving_player &&bolReceiveServer && adventure.getCurrTableIndex() - 1 >= 0) {
                    if (!aTableData.isPassed() || adventure.getCurrTableIndex() - 1 == 0) {
                        this.stopPlayerMove();
                        this.bolLuoDiStop = true;
                    }
                }
            }
            //落底停止
            if(bolLuoDiStop){
                // The landing waits until paintPlayer has lowered playerAniYOff to zero or below,
                // so the hop finishes before input opens again.
                if(!this.moving_bg && !this.moving_tables && !this.moving_player && playerAniYOff <= 0){
                    if(aTableData.getType() != 1){
                        bolShowHand = true;
                    }
                    // Reopens input, asks for a reward refresh and flashes the totals, then
                    // re-reads aTableData for the new index; a type-1 table sends request 7 at
                    // once.
                    this.bolLuoDiStop = false;
                    AdventureFunction.eventOpen = true;
                    this.bolUpdata = true;
                    this.bolFangDa = true;
                    
                    aTableData = adventure.getAdventureTableDataByIndex(adventure.getCurrTableIndex());
                    if(aTableData.getType() == 1){
                       Utilities.sendRequest((byte) 81, (byte) 7, aTableData.getShiJianType());
                    }
                }
            }
           
            // A next table that is an unpassed chest turns chest drawing back on, even after the
            // current chest was opened.
            if (nextTableData != null) {
                if (nextTableData.getType() == 3) {
                    if (!nextTableData.isPassed()) {
                        isShowBaoXiang = true;
                    }
                }
            }

            if (bolDialogue) {
            }
            // fontSpecially counts up to 50 while bolFangDa is set and then counts back down.
            // paint shows the big totals while fontSpecially / 5 is even, so they blink in
            // five-frame steps.
            if (bolFangDa) {
                fontSpecially++;
                if (fontSpecially >= 50) {
                    bolFangDa = false;
                }
            } else {
                if (fontSpecially > 0) {
                    fontSpecially--;
                } else {
                    fontSpecially = 0;
                }
            }

            // Set after a dialogue table's guide was added in onClick; once GuideUI has no current
            // guide, the table becomes passable and bolNext is set.
            if (bolDialogue) {
                if (GuideUI.getCurrentGuide() == null) {
                    this.setCanPass();
                    // 可执行
                    AdventureFunction.eventOpen = true;
                    bolDialogue = false;
                    bolNext = true;
                    // When Utilities.random(0, 100) is below 50, a confirm dialog built from the
                    // table's speak string is shown. OK hides the figure and sends request 30,
                    // Cancel only hides it, and the other branch hides it without asking.
                    if (Utilities.random(0, 100) < 50) {
                        String strMsg = Utilities.getLocalizeString(R.string.AdventureFunction_FaBu1)+ aTableData.getSpeakString() + Utilities.getLocalizeString(R.string.AdventureFunction_FaBu2);
                        MessageDialogue md = new MessageDialogue("confirmExitDialog", strMsg, true, MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);

                        md.setButtonHandler(new MsgButtonHandler() {
                            @Override
                            public void buttonPressed(int button) {
                                if (button == MessageDialogue.MSG_BUTTON_OK) {
                                    AdventureTableData current = adventure.getCurrentData();
                                    if (current != null) {
                                        current.setShow(false);
                                    }
                                    Utilities.sendRequest((byte) 81, (byte) 30);
                                } else if (button == MessageDialogue.MSG_BUTTON_CANCEL) {
                                    AdventureTableData current = adventure.getCurrentData();
                                    if (current != null) {
                                        current.setShow(false);
                                    }
                                }
                            }
                        });

                        md.adjustPosition();

                        md.open();

                    } else {
                        AdventureTableData current = adventure.getCurrentData();
                        if (current != null) {
                            current.setShow(false);
                        }
                    }
                }
            }

            // 当前挑战台可通过时不再提示手指
            AdventureTableData current = adventure.getCurrentData();
            // A passable table needs no tap, so the finger hint is switched off.
            if (current != null) {
                if (current.canPass()) {
                    bolShowHand = false;
                }
            }


            // fingerCont runs from 0 to 50 and wraps; paint swaps the two finger frames every five
            // counts.
            if (bolShowHand) {
                fingerCont++;
                if (fingerCont > 50) {
                    fingerCont = 0;
                }
            }

            // While this screen is the active function, a pending guide is allowed to show.
            if (GameFunction.getCurrentFunction() == this) {
                if (GuideUI.hasGuide(false)) {
                    GuideUI.canShowGuide = true;
                }
            }

            // A passable table starts the swipe hint once, as show_ani_go stops repeats. After
            // onScroll has marked it passed and cleared canPass, bolScroll triggers moveNext on
            // the next cycle.
            AdventureTableData currdata = adventure.getCurrentData();
            if (currdata != null) {
                if (currdata.canPass() && !this.show_ani_go) {
                    this.startGoAni();
                } else if (currdata.isPassed() && this.bolScroll) {
                    this.moveNext();
                    bolScroll = false;
                }
            }

        }

    }

    /**
     * Draws back to front: background, bottom bar, progress and chests, reward texts, currencies,
     * title, buttons, floor text, tables with figures and chests, the finger, the player and the
     * swipe hint.
     */
    @Override
    public void paint(Graphics g) {
        if (adventure != null) {
            // 画背景
            if (bgImage != null) {
                // Anchor 3 centres the image on the point. With offset 0 one copy fills the view;
                // otherwise a second copy one image width to the right fills the gap. Example:
                // image 1000, offset 200 puts the copies' centres at 200 px and 1200 px right of
                // the view's centre.
                g.drawImage(bgImage, -bgOffsetx + (World.viewWidth >> 1), World.viewHeight >> 1, 3);
                if (bgOffsetx != 0) {
                    g.drawImage(bgImage, (-bgOffsetx + bgImage.getWidth()) + (World.viewWidth >> 1), World.viewHeight >> 1, 3);
                }
            }

            // 下侧UI
            g.drawImage(xj_adventure_bgui_centre, xj_adventure_bgui_left.getWidth(), World.viewHeight - xj_adventure_bgui_left.getHeight());
            // The caps are drawn after the centre so they overlap its ends; all three share the
            // left cap's height for their y.
            g.drawImage(xj_adventure_bgui_left, 0, World.viewHeight - xj_adventure_bgui_left.getHeight());
            g.drawImage(xj_adventure_bgui_right, World.viewWidth - xj_adventure_bgui_right.getWidth(), World.viewHeight - xj_adventure_bgui_left.getHeight());
            // 载入显示
            g.drawImage(zairu, scalePixel(30), World.viewHeight - scalePixel(50));

            g.getClipRectangle();
            // xx is scaled when used; yy is already scaled.
            int xx = 49, yy = World.viewHeight - scalePixel(45);
            //补间动画
            int thisCont = zairu1.getWidth() / 30 * taiZiCont;
            // The bar grows by one pixel per frame toward thisCont and snaps down at once when the
            // target shrinks.
            if (clipCont < thisCont) {
                clipCont++;
            } else {
                clipCont = thisCont;
            }
            // The clip limits zairu1 to clipCont pixels wide; the next line restores the full view
            // so later drawing is not cut off.
            g.setClip(scalePixel(xx), yy, clipCont, zairu1.getHeight());
            g.drawImage(zairu1, scalePixel(xx), yy);
            g.setClip(0, 0, World.viewWidth, World.viewHeight);
            // 画按钮——灰度处理
            if (taiZiCont < 15) {
                // Chest icons use greyscale until the floor count reaches 15 for the small one and
                // 30 for the big one.
                g.drawImage(xj_adventure_box_small_hui, zairu.getWidth() >> 1, World.viewHeight - scalePixel(50));
            } else {
                g.drawImage(xj_adventure_box_small, zairu.getWidth() >> 1, World.viewHeight - scalePixel(50));
            }

            if (taiZiCont < 30) {
                g.drawImage(xj_adventure_box_big_hui, zairu.getWidth() - scalePixel(25), World.viewHeight - scalePixel(55));
            } else {
                g.drawImage(xj_adventure_box_big, zairu.getWidth() - scalePixel(25), World.viewHeight - scalePixel(55));
            }

            xx = 430;
            yy = World.viewHeight - scalePixel(42);
            // 两排
            g.setColor(-1);
            // 字体
            g.setFont(Font.getFont(0, 0, 18));
            // Anchor 20 is TOP|LEFT and 36 below is BOTTOM|LEFT in MIDP Graphics; setColor(-1)
            // gives white.
            g.drawString(Utilities.getLocalizeString(R.string.AdventureFunction_LeiJi), scalePixel(xx), yy - scalePixel(10), 20);
            g.drawString(Utilities.getLocalizeString(R.string.AdventureFunction_JiangLi), scalePixel(xx), scalePixel(10) + yy, 20);
            // 本层奖励
            if (this.bolFangDa) {
                if (fontSpecially / 5 % 2 == 0) {
                    // While flashing, the totals use a 30-point yellow font drawn 5 px lower than
                    // the normal 18-point white text, and are skipped on alternate five-frame
                    // steps.
                    g.setFont(Font.getFont(0, 0, 30));
                    g.setColor(0xffff00);
                    // 下方，经验
                    g.drawString("" + Utilities.getMoneyString(jiangLiJingYan), scalePixel(520), scalePixel(18) + yy, 36);
                    // 下方，金钱
                    g.drawString("" + Utilities.getMoneyString(jiangLiTongQian), scalePixel(520), scalePixel(39) + yy, 36);
                }
            } else {
                g.setFont(Font.getFont(0, 0, 18));
                g.setColor(-1);
                // 下方，经验
                g.drawString("" + Utilities.getMoneyString(jiangLiJingYan), scalePixel(520), scalePixel(13) + yy, 36);
                // 下方，金钱
                g.drawString("" + Utilities.getMoneyString(jiangLiTongQian), scalePixel(520), scalePixel(34) + yy, 36);
            }
           
            // The font is reset so later text does not inherit the flashing size.
            g.setFont(Font.getFont(0, 0, 18));
            // 下方图标，经验
            g.drawImage(jingYanIconImage, scalePixel(486), yy - scalePixel(15));
            // 下方图标,游戏币

            g.drawImage(tongQianIconImage, scalePixel(490), scalePixel(11) + yy);

            // 更新钱币
            // 圆宝
            xx = 20;
            yy = 10;
            g.drawImage(yuanbao, scalePixel(xx), scalePixel(yy));
            // The currency strings are refreshed every cycle from CommonData.player.
            Tool.draw3DString(g, tianBiString, scalePixel(90), scalePixel(12), -1, 0);

            // 游戏币

            g.drawImage(tongqian, scalePixel(160), scalePixel(yy));
            Tool.draw3DString(g, tongQianString, scalePixel(230), scalePixel(12), -1, 0);
            // 标题
            g.drawImage(title, (World.viewWidth >> 1) - (title.getWidth() >> 1), 0);
            // 天界
            if (bolHuiTianJie) {
                g.drawImage(huiTianJieImageP, huiTianJie.x, huiTianJie.y);
            } else {
                g.drawImage(huiTianJieImage, huiTianJie.x, huiTianJie.y);
            }
            // 领取
            if (((jiangLiJingYan <= 0) && (jiangLiTongQian <= 0)) || (!AdventureFunction.eventOpen)) {
                // The collect button is grey when neither total is above zero or input is closed;
                // otherwise it is the pressed or normal image.
                g.drawImage(lingQuImage_hui, lingQu.x, lingQu.y);
            } else if (bolLingQu) {
                g.drawImage(lingQuImageP, lingQu.x, lingQu.y);
            } else {
                g.drawImage(lingQuImage, lingQu.x, lingQu.y);
            }

            // 左上角奖励
            int xx1 = 10;
            yy = 50;
            g.setFont(Font.getFont(0, 0, 15));
            // The two labels are fixed strings loaded when the object was created.
            Tool.draw3DString(g, benGuanJiangLi, scalePixel(xx1), scalePixel(yy), -1, 0);

            Tool.draw3DString(g, xiaGuanJiangLi, scalePixel(xx1), scalePixel(80), -1, 0);

            // 内容
            g.setFont(Font.getFont(0, 0, 20));
           // 本关金钱
            g.drawImage(tongQianIconImage, scalePixel(90), scalePixel(45));
            // This-table and next-table money and experience come from the fields that cycle fills
            // while bolUpdata is set.
            Tool.draw3DString(g, Utilities.getMoneyString(thisTongQian), scalePixel(115), scalePixel(45), -1, 0);

            // 本层经验
            g.drawImage(jingYanIconImage, scalePixel(180), scalePixel(40));
            Tool.draw3DString(g, Utilities.getMoneyString(thisJingYan), scalePixel(210), scalePixel(45), -1, 0);
            // 下关金钱
            g.drawImage(tongQianIconImage, scalePixel(90), scalePixel(75));
            Tool.draw3DString(g, Utilities.getMoneyString(nextTongQian), scalePixel(115), scalePixel(75), -1, 0);

            // 下关经验
            g.drawImage(jingYanIconImage, scalePixel(180), scalePixel(70));
            Tool.draw3DString(g, Utilities.getMoneyString(nextJingYan), scalePixel(210), scalePixel(75), -1, 0);

            // Centres roughly by the width value of the 18-point font times half the length of the
            // Di1 text, for every layer.
            int xx2 = (World.viewWidth >> 1) - Font.getFont(0, 0, 18).getWidth() * (Utilities.getLocalizeString(R.string.AdventureFunction_Di1,""+taiZiCont).length() >> 1);
            int yy2 = 60;

            g.setFont(Font.getFont(0, 0, 18));
            // Layers 1 to 5 each have their own text with taiZiCont filled in; any other layer
            // draws no floor line.
            switch (adventure.getLayer()) {
                case 1:
                   Tool.draw3DString(g, Utilities.getLocalizeString(R.string.AdventureFunction_Di1, ""+taiZiCont), xx2, scalePixel(yy2), -1, 0);
                    break;
                case 2:
                    Tool.draw3DString(g, Utilities.getLocalizeString(R.string.AdventureFunction_Di2, ""+taiZiCont), xx2, scalePixel(yy2), -1, 0);
                    break;
                case 3:
                    Tool.draw3DString(g, Utilities.getLocalizeString(R.string.AdventureFunction_Di3, ""+taiZiCont), xx2, scalePixel(yy2), -1, 0);
                    break;
                case 4:
                    Tool.draw3DString(g, Utilities.getLocalizeString(R.string.AdventureFunction_Di4, ""+taiZiCont), xx2, scalePixel(yy2), -1, 0);
                    break;
                case 5:
                    Tool.draw3DString(g, Utilities.getLocalizeString(R.string.AdventureFunction_Di5, ""+taiZiCont), xx2, scalePixel(yy2), -1, 0);
                    break;

                default:
                    break;
            }
            // 画挑战台
            int dy = ResolutionHelper.sharedResolutionHelper().toScaledPixel(PLAYER_POSITION[1] + 20);
            // Tables are laid out from baseLeft minus the scroll offset, separated by the scaled
            // TABLE_SPACE, with their vertical centre 20 px below the player's position.
            int baseLeft = ResolutionHelper.sharedResolutionHelper().toScaledPixel(TABLE_BASE_LEFT);
            int dx = baseLeft - this.tableOffsetx;
            for (int i = 0; i < adventure.getTableList().size(); i++) {
                AdventureTableData atd = adventure.getTableList().get(i);
                // getAdventrueTypeImage always returns one of the three table images, so the width
                // used below is present.
                Image tableImage = getAdventrueTypeImage(atd.getType());
                // 只有在视野内，才描绘这个台板.
                if (atd.getIndex() != 0 && tableImage.getWidth() + dx > 0 && dx < World.viewWidth) {
                    // Anchor 6 is VCENTER|LEFT. Index-0 placeholders and off-screen tables are not
                    // drawn, but still advance dx below.
                    g.drawImage(tableImage, dx, dy, 6);
                    // While tables scroll, the walk ends when the current table's left edge
                    // reaches baseLeft or passes it. refreshPosition then snaps the offset,
                    // removing any overshoot from the 6 px steps.
                    if (this.moving_tables) {
                        if (adventure.getCurrTableIndex() == atd.getIndex()) {
                            // 同步位置：当当前挑战的对象刚好到基础位置的时候，即视为位移完成一次
                            if (dx > baseLeft)
                                ;
                            else {
                                this.stopMove();
                                this.refreshPosition();
                            }
                        }
                    }
                    // The figure stands 100 px left of the table's right edge and is advanced and
                    // drawn here, only while its show flag is set; a non-empty name is drawn above
                    // it with anchor 33, HCENTER|BOTTOM.
                    if (atd.getMon() != null) {
                        if(atd.isShow()){
                            atd.getMon().setPosition(tableImage.getWidth() + dx - scalePixel(100), dy);
                            atd.getMon().doCycle();
                            atd.getMon().draw(g);
                            if(atd.getNpcNameString() != null && !atd.getNpcNameString().equals("")){
                                Tool.draw3DString(g, atd.getNpcNameString(), atd.getMon().getPixelX(), atd.getMon().getPixelY() - atd.getMon().getHeight(), -1, 0, 33);                            
                            }
                        }
                    }
                    // 本台或下一台为宝箱时，在未通过的宝箱台上画宝箱
                    if (isShowBaoXiang) {
                        // Chests are drawn only on unpassed type-3 tables, and only when the
                        // current or next table is a chest.
                        if ((nextTableData != null && (aTableData.getType() == 3 || nextTableData.getType() == 3))) {
                            if (atd.getType() == 3) {
                                if (!atd.isPassed()) {
                                    g.drawImage(xj_adventure_boxontable, tableImage.getWidth() + dx - scalePixel(150), scalePixel(70) + dy, 34);
                                }
                            }
                        }
                    }
                }
                if (tableImage != null) {
                    // dx advances for every entry, drawn or not, matching the sum in
                    // refreshPosition.
                    dx += tableImage.getWidth() + ResolutionHelper.sharedResolutionHelper().toScaledPixel(TABLE_SPACE);
                }
            }


            // 画手指
            if (bolShowHand) {
                // The finger frames alternate every five counts of fingerCont.
                if (fingerCont / 5 % 2 == 0) {
                    g.drawImage(finger[0], scalePixel(430), scalePixel(280));
                } else {
                    g.drawImage(finger[1], scalePixel(430), scalePixel(280));
                }
            }

            // The player and the swipe hint come last so they stay on top of the tables.
            this.paintPlayer(g);
            // 画前进提示动画
            this.paintGoAni(g);

        }
    }

    // 自适应缩放像素点
    private int scalePixel(int pixel) {
        // Every layout constant here is in base pixels and goes through this scaling, except the
        // node position and the hop offsets in paintPlayer.
        return ResolutionHelper.sharedResolutionHelper().toScaledPixel(pixel);
    }

    /**
     * Types 1 to 3 map to slots 0 to 2; any other type, including the placeholder's, uses the
     * small table.
     */
    private Image getAdventrueTypeImage(int type) {
        // 简单的映射策略
        if (type >= 1 && type <= 3)
            return this.tableImage[type - 1];
        else
            return this.tableImage[0];
    }

    /**
     * Regions are tested in order, top-right button, collect button, table, and each only while
     * eventOpen is set.
     */
    @Override
    public void onClick(EventParam param) {
        // 点击回天界
        if (AdventureFunction.eventOpen && huiTianJie.containsPoint(param.eventX, param.eventY)) {
            // Going home sets bolReset so the next prepare discards this data and requests it
            // again.
            if (GameFunction.getCurrentFunction() == GameFunction.getAdventure()) {
                GameFunction.switchToFunction(FUNCTION_ID_HOME);
                AdventureFunction.bolReset = true;
            }
        } else if (AdventureFunction.eventOpen && lingQu.containsPoint(param.eventX, param.eventY)) {
            // 领取
            // 如果有奖励，领取
            if ((jiangLiJingYan != 0) || (jiangLiTongQian != 0)) {
                // Request 5 is sent only when a total is non-zero; the totals are updated later
                // from handleMessage.
                Utilities.sendRequest((byte) 81, (byte) 5);
            }
                // 点击挑战台
        } else if (AdventureFunction.eventOpen && dianJiRectangle.containsPoint(param.eventX, param.eventY)) {
            // Only real, unpassed tables react, and not while a guide is still on screen.
            if ((adventure.getCurrTableIndex() - 1 >= 0)) {
                if ((aTableData != null) && (aTableData.isPassed() == false)) {
                        // 如果指引仍然存在，无法点击
                        if (GuideUI.getCurrentGuide() == null) {
                            // 事件挑战台
                            if (aTableData.getType() == 2) {
                                // Event types 2 to 4 switch to battle and set this screen as the
                                // place to return to. Type 1 queues the table's guide and sets
                                // bolDialogue for cycle. Every event type sends request 7 and
                                // waits for a new reply.
                                int type = aTableData.getShiJianType();
                                if (type == 2 || type == 3 || type == 4) {
                                    GameFunction.switchToFunction(FUNCTION_ID_BATTLE);
                                    GameFunction.getBattle().setReturnFunction(FUNCTION_ID_ADVENTRUE);
                                }
                                if (type == 1) {
                                    GuideUI.addGuide(aTableData.getGuide());
                                    bolDialogue = true;
                                }
                                Utilities.sendRequest((byte) 81, (byte) 7, type);
                                bolReceiveServer = false;
                            }
                            // 如果是宝箱
                            else if (aTableData.getType() == 3) {
                                // A chest opens the lucky box UI only if no frmLuckyBox container
                                // exists yet, so repeated taps do not stack windows.
                                if (CommonComponent.getUIPanel().findUIContainer("frmLuckyBox") == null) {
                                    new FrmLuckyBoxUI();
                                }
                            }
                    }
                }
            }
        } else if (AdventureFunction.eventOpen) {

        }
    }

    /**
     * Only sets the pressed look; the action itself runs in onClick.
     */
    @Override
    public void onActionDown(EventParam param) {
        if (huiTianJie.containsPoint(param.eventX, param.eventY)) {
            bolHuiTianJie = true;
        } else if (lingQu.containsPoint(param.eventX, param.eventY)) {
            bolLingQu = true;
        }
    }

    @Override
    public void onActionUp(EventParam param) {
        // Any release clears both pressed looks, wherever it lands.
        bolHuiTianJie = false;
        bolLingQu = false;

    }

    /**
     * A swipe counts only while input is open and the swipe hint is visible, which cycle starts
     * once the current table is passable.
     */
    @Override
    public void onScroll(EventParam param) {
        super.onScroll(param);
        if (eventOpen && this.show_ani_go) {
            // Input is closed until the landing step in cycle or a handleMessage reply opens it
            // again; the hint is reset at once.
            AdventureFunction.eventOpen = false;
            bolReceiveServer = false;
            bolScroll = true;
            this.resetGoAni();

            AdventureTableData currdata = adventure.getCurrentData();
            if (currdata != null) {
                // Marking the table passed here lets cycle call moveNext on its next run.
                currdata.setPassed(true);
            }

            bolUpdata = false;
            // Real tables send request 3 with layer and index; the placeholder needs no reply, so
            // receipt is set directly, and table 1 is treated the same way below.
            if (adventure.getCurrTableIndex() - 1 >= 0) {
                if (aTableData.getIndex() != 0) {
                    Utilities.sendRequest((byte) 81, (byte) 3, adventure.getLayer(), adventure.getCurrTableIndex());
                } else {
                    bolReceiveServer = true;
                }
            }
            if (adventure.getCurrTableIndex() - 1 >= 0) {
                if (aTableData.getIndex() == 1) {
                    bolReceiveServer = true;
                }
            }
            if (currdata != null) {
                // canPass is cleared so cycle does not restart the swipe hint for this table.
                currdata.setCanPass(false);
            }

          

        }

    }

    /**
     * Called from handleMessage when a table index of -1 arrives. It shows a one-button dialog; at
     * the last layer the text depends on whether any reward is still pending.
     */
    public void nextCeng() {
        // Reward figures stop being refreshed while the dialog is open.
        this.bolUpdata = false;
        String strMsg = Utilities.getLocalizeString(R.string.AdventureFunction_ShiFouNext,"" + adventure.getLayer());
        if (adventure.getLayer() == adventure.getMaxLayer()) {
            if (jiangLiJingYan == 0 && jiangLiTongQian == 0) {
                strMsg = Utilities.getLocalizeString(R.string.AdventureFunction_over, "" + adventure.getMaxLayer());
            } else {
                strMsg = Utilities.getLocalizeString(R.string.AdventureFunction_over2, "" + adventure.getMaxLayer());
            }
        }
        MessageDialogue md = new MessageDialogue("confirmExitDialog", strMsg, true, MessageDialogue.MSG_BUTTON_OK, null);

        md.setButtonHandler(new MsgButtonHandler() {
            @Override
            public void buttonPressed(int button) {
                if (button == MessageDialogue.MSG_BUTTON_OK) {
                    // OK sets bolReset, reopens input and sends request 5. It then goes home after
                    // the last layer, or re-selects this function so the next prepare loads the
                    // following layer.
                    AdventureFunction.bolReset = true;
                    AdventureFunction.eventOpen = true;
                    Utilities.sendRequest((byte) 81, (byte) 5);
                    if (adventure.getLayer() == adventure.getMaxLayer()) {
                        if (GameFunction.getCurrentFunction() == GameFunction.getAdventure()) {
                            GameFunction.switchToFunction(FUNCTION_ID_HOME);
                        }
                    } else {
                        if(GameFunction.getCurrentFunction() == GameFunction.getAdventure()){
                            GameFunction.switchToFunction(FUNCTION_ID_ADVENTRUE);
                        }
                    }
                    // Local totals are zeroed so the collect button turns grey at once.
                    if ((jiangLiJingYan != 0) || (jiangLiTongQian != 0)) {
                        jiangLiJingYan = 0;
                        jiangLiTongQian = 0;
                    }
                }
            }
        });

        md.adjustPosition();

        md.open();
    }

    /**
     * Places and draws the shared player object at a fixed scaled spot, lifted by a hop offset,
     * with the cloud image centred on the same point.
     */
    private void paintPlayer(Graphics g) {
        int dx = ResolutionHelper.sharedResolutionHelper().toScaledPixel(PLAYER_POSITION[0]);
        int dy = ResolutionHelper.sharedResolutionHelper().toScaledPixel(PLAYER_POSITION[1]);
        // While walking the offset rises 6 per frame to 60, then 1 per frame, and wraps from above
        // 120 back to 60. When walking stops and the background is still, it falls 6 per frame.
        if (this.moving_player) {
            // 移动动画
            if (playerAniYOff < 60) {
                playerAniYOff += 6;
            } else {
                playerAniYOff ++;
            }
            if (playerAniYOff > 120) {
                playerAniYOff = 60;
            }
        } else if (playerAniYOff > 0 && !this.moving_bg) {
            // 停止动画
            playerAniYOff -= 6;
        }
        // Above 90 the lift is 180 minus the offset, so the character bobs between 60 and 90 px
        // up. Example: offset 100 lifts it by 120 - 100 + 60 = 80.
        if(playerAniYOff > 90){
            dy -= 120 - playerAniYOff + 60;
        }else{
            dy -= playerAniYOff;
        }
        
        // Visibility, facing, position and animation 13 are forced every frame, overriding
        // whatever other screens left on the player.
        CommonData.player.visible = true;
        CommonData.player.setDir((byte) 1);
        CommonData.player.pixelX = (short) (dx);
        CommonData.player.pixelY = (short) (dy);
        CommonData.player.cartoonPlayer.setAnimateIndex(13);
        CommonData.player.draw(g);
        g.drawImage(cloudImage, dx , dy , 3);
    }

    private void paintGoAni(Graphics g) {
        if (this.show_ani_go) {
            this.sprites.visit(g);
        }
    }

    /**
     * Shows the hint loop; arrowAction's callback hands over to fingerAction and back again.
     */
    private void startGoAni() {
        this.show_ani_go = true;
        this.arrowSprite.runAction(this.arrowAction);
    }

    /**
     * Also zeroes the hop offset. Removing both actions from the shared manager ends the loop
     * between them.
     */
    private void resetGoAni() {
        playerAniYOff = 0;
        this.show_ani_go = false;
        this.arrowSprite.setVisible(false);
        this.fingerSprite.setVisible(false);
        this.arrowSprite.setPosition(0, 0);
        this.fingerSprite.setPosition(-75, 0);
        JGActionManager.sharedJGActionManager().removeAction(arrowAction);
        JGActionManager.sharedJGActionManager().removeAction(fingerAction);
    }

    /**
     * Does nothing when getCurrentData returns null.
     */
    private void setCanPass() {
        AdventureTableData currdata = adventure.getCurrentData();
        if (currdata != null) {
            currdata.setCanPass(true);
        }
    }

    /**
     * Starts the background, tables and player moving together and steps the data on with toNext;
     * paint and cycle stop each part.
     */
    private boolean moveNext() {
        this.moving_bg = true;
        this.moving_tables = true;
        this.moving_player = true;
        return this.adventure.toNext();

    }

    /**
     * The player keeps hopping; cycle's checks end that separately once the server state allows
     * it.
     */
    private void stopMove() {
        this.moving_bg = false;
        this.moving_tables = false;
    }

    /**
     * Public so that prepare can end a walk that was still running when the screen was re-entered.
     */
    public void stopPlayerMove() {
        this.moving_player = false;
    }

    private void loadData() {

    }

    /**
     * Server replies for this screen, picked by subType; each case reads its fields in a fixed
     * order, so reads must stay in step with the segment layout.
     */
    public void handleMessage(UWAPSegment segment) {

        switch (segment.subType) {
            // 下发冒险信息
            case 2: {
                adventure = null;
                adventure = new AdventureData();
                // 添加层
                int ceng = segment.readInt();
                // A full load replaces all data: layer, current index, a count of table blobs, a
                // count of reward blobs, then the maximum layer.
                adventure.setLayer(ceng);
                // 添加位置所在
                int weiZhiIndex = segment.readInt();
                adventure.setCurrTableIndex(weiZhiIndex);
                // 添加挑战台地数据
                short size = segment.readShort();
                // Each blob is wrapped in its own stream, so a short blob cannot shift the reads
                // of later ones.
                byte[] data;
                int i;
                for (i = 0; i < size; i++) {
                    data = segment.readBytes();
                    adventure.load(new DataInputStream(new ByteArrayInputStream(data)));
                }
                // 添加当前奖励
                size = segment.readShort();
                for (i = 0; i < size; i++) {
                    data = segment.readBytes();
                    adventure.loadJiangLi(new DataInputStream(new ByteArrayInputStream(data)));
                }
                // 记录最大层数
                adventure.setMaxLayer(segment.readInt());
                // 关闭消息窗口
                CommonComponent.getUIPanel().clearMessageDialogue();
                // The loading message from prepare is closed before reInit rebuilds the screen
                // from the new data, and the totals flash.
                bolReceiveServer = true;
                reInit();
                this.bolFangDa = true;
                break;
            }

            // 下发下一关信息
            case 4: {
                // An index from 0 to 30 moves the cursor and replaces rewards; -1 opens the
                // end-of-layer dialog; any other value reads nothing more.
                int index = segment.readInt();
                // 如果成功回复
                if (index >= 0 && index <= 30) {
                    adventure.setCurrTableIndex(index);
                    aTableData = adventure.getAdventureTableDataByIndex(adventure.getCurrTableIndex());
                    // 下一层事件
                    int nextLevel;
                    // The next table is worked out the same way as in reInit, capped at 30.
                    if (adventure.getCurrTableIndex() < 30) {
                        nextLevel = adventure.getCurrTableIndex() + 1;
                    } else {
                        nextLevel = adventure.getCurrTableIndex();
                    }
                    nextTableData = adventure.getAdventureTableDataByIndex(nextLevel);
                    // This table's reward list is cleared before reading, so the new entries
                    // replace the old ones instead of adding to them.
                    aTableData.getjLis().clear();
                    short size1 = segment.readShort();
                    int i;
                    for (i = 0; i < size1; i++) {
                        byte[] data = segment.readBytes();
                        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                        aTableData.loadJiangLi(dis);
                    }

                    // 最后一关时，下一关奖励数据读出后丢弃
                    if (index >= 30) {
                        // The entries still have to be read to keep the segment aligned for the
                        // adventure-level rewards that follow.
                        short size2 = segment.readShort();
                        for (i = 0; i < size2; i++) {
                            byte[] data = segment.readBytes();
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            try {
                                dis.readInt();
                                dis.readInt();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Below 30 the next table's list is replaced the same way.
                        nextTableData.getjLis().clear();
                        short size2 = segment.readShort();
                        for (i = 0; i < size2; i++) {
                            byte[] data = segment.readBytes();
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            nextTableData.loadJiangLi(dis);
                        }
                    }

                    // 先清除当前奖励，避免新旧冲突
                    adventure.getJiangLis().clear();
                    // 添加当前奖励
                    short size3 = segment.readShort();
                    // Each adventure-level reward blob holds a type int followed by an amount int.
                    for (i = 0; i < size3; i++) {
                        byte[] data = segment.readBytes();

                        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                        JiangLi j = new JiangLi();
                        try {
                            j.type = dis.readInt();
                            j.cont = dis.readInt();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        adventure.getJiangLis().add(j);
                    }
                }
                // 本层结束
                if (index == -1) {
                    // 出现确认界面
                    nextCeng();
                }
                // Set for every index so cycle can end a walk that is waiting for this reply.
                bolReceiveServer = true;
                break;
            }

            // 下发奖励
            case 6: {
                // The leading int is read only to move past it.
                segment.readInt();
                // 先清除当前奖励，避免新旧冲突
                adventure.getJiangLis().clear();

                // 添加当前奖励
                short size = segment.readShort();
                // Adventure-level rewards are replaced with the new list; cycle copies them into
                // the totals while bolUpdata is set, and bolFangDa makes them flash.
                for (int i = 0; i < size; i++) {
                    byte[] data = segment.readBytes();

                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                    JiangLi j = new JiangLi();
                    try {
                        j.type = dis.readInt();
                        j.cont = dis.readInt();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    adventure.getJiangLis().add(j);
                }

                this.bolFangDa = true;
                break;
            }

            // 挑战台事件结束回复
            case 8: {
                // Only a flag of 0 changes anything; other values leave the table as it was.
                int flag = segment.readInt();
                if (flag==0) {
                    // Type 1 and type 3 tables become passable and reopen input, and a chest also
                    // stops being drawn. Type 2 does so only for events other than type 1, whose
                    // dialogue path in cycle handles passing.
                    switch (aTableData.getType()) {
                        case 1:
                            this.setCanPass();
                            // 可执行
                            AdventureFunction.eventOpen = true;
                            break;

                        case 2: {
                            int type = aTableData.getShiJianType();
                            if (type != 1 && aTableData.getType() != 1) {
                                this.setCanPass();
                                // 可执行
                                AdventureFunction.eventOpen = true;
                            }
                            break;
                        }

                        case 3:
                            this.setCanPass();
                            isShowBaoXiang = false;
                            // 可执行
                            AdventureFunction.eventOpen = true;
                            break;
                        default:
                            break;
                    }
                    // Only real tables are marked passed, never the placeholder position.
                    if (adventure.getCurrTableIndex() - 1 >= 0) {
                        aTableData.setPassed(true);
                    }
                    bolReceiveServer = true;
                    bolNext = true;
                    // For events other than the dialogue type, the finger hint and the table's
                    // figure are hidden once the event is done.
                    int type = aTableData.getShiJianType();
                    if (type != 1 && aTableData.getType() != 1) {
                        AdventureTableData current = adventure.getCurrentData();
                        if (current != null) {
                            bolShowHand = false;
                            current.setShow(false);
                        }
                    }
                }
                break;
            }

            default:
                break;
        }

    }
}
