/*
 * Holds the shared base type for the game's screen modes and a static registry that owns one
 * instance of each mode. initFunctions builds the instances. switchToFunction reroutes every mode
 * change through the loading instance, which receives both the outgoing and the target mode, and
 * it may first divert a stage entry to the stage intro mode. cycleFunction and paintFunction drive
 * whichever mode is current each frame. loadFunctionItems fills the shared lists of function items
 * and opened function ids, which the lookup helpers at the end query.
 */
package com.talritia.loong.gamefunction;

import com.talritia.loong.cmcc.CmccFirstFunction;
import com.talritia.loong.ui.widget.EventParam;
import com.galvoria.loong.Battle;
import com.galvoria.loong.PlayerStageInfo;
import com.galvoria.loong.Stage;
import com.galvoria.loong.StageItems;
import com.galvoria.loong.StageProgress;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply the lifecycle methods init, isPrepared, paint, cycle, reset and release. The
 * input hooks, opened, prepare and responseExit have default bodies that subclasses may override.
 */
public abstract class GameFunction {

    private static AdventureFunction adventure;
    private static Battle battle;
    private static HomeFunction home;
    private static LoadingFunction loading;
    private static RecruitFunction recruitFunction;
    private static FarmFunction farm;
    private static StageFunction stage;
    private static HuntFunction hunt;
    private static ArenaFunction arena;
    /**
     * This is a second StageFunction instance, built with an extra leading argument of 1.
     * getStageCurr chooses between it and stage.
     */
    private static StageFunction eliteStage;
    private static StageIntroFunction stageIntro;
    private static EverydayActivityFindGold findGold;
    private static GuildFunction guild;
    private static GuildWarFunction guildWar;
    private static LogoFunction logo;
    private static CmccFirstFunction cmccFirst;
    private static ReloginFunction relogin;
    /**
     * This is the mode that cycleFunction and paintFunction drive. It stays null until a switch or
     * setCurrGameFunction runs, and right after switchToFunction it is always the loading
     * instance.
     */
    private static GameFunction currentFunction;
    private static List<GameFunctionItem> gameFunctionItems = new ArrayList<GameFunctionItem>();
    /**
     * Ids are stored as bytes, and openFunction and isFunctionOpened apply the same cast. An id
     * above 127, such as 200, is stored as -56 and still matches on lookup.
     */
    private static List<Byte> openFunctions = new ArrayList<Byte>();
    public static final int FUNCTION_ID_LOADING = 0;
    public static final int FUNCTION_ID_HOME = 1;
    public static final int FUNCTION_ID_BATTLE = 2;
    public static final int FUNCTION_ID_ARENA = 3;
    public static final int FUNCTION_ID_RECRUIT = 4;
    public static final int FUNCTION_ID_FARM = 5;
    public static final int FUNCTION_ID_STAGE = 6;
    public static final int FUNCTION_ID_HUNT = 7;
    public static final int FUNCTION_ID_STAGE_ELITE = 8;
    public static final int FUNCTION_ID_STAGEINTRO = 9;
    public static final int FUNCTION_ID_LOGO = 10;
    public static final int FUNCTION_ID_RELOGIN = 11;
    public static final int FUNCTION_ID_FINDGOLD = 12;
    public static final int FUNCTION_ID_GUILD = 13;
    public static final int FUNCTION_ID_GUILD_WAR = 14;
    public static final int FUNCTION_ID_ADVENTRUE = 15;
    /**
     * This id is mapped to the cmccFirst instance in switchToFunction even though it skips 16 to
     * 19.
     */
    public static final int FUNCTION_ID_CMCC_FIRSET = 20;

    public static final int GAMEFUNC_TOSTAGE = 0;
    public static final int GAMEFUNC_ARENA = 1;
    public static final int GAMEFUNC_SHOP = 2;

    /**
     * This id is fixed at construction. The relogin and adventure instances are built without an
     * id argument.
     */
    private int functionId;

    public abstract void init();

    public abstract boolean isPrepared();

    public abstract void paint( Graphics g );

    public abstract void cycle();

    public abstract void reset();

    public abstract void release();

    public int getFunctionId() {
        return functionId;
    }

    public GameFunction( int fid ) {
        functionId = fid;
    }

    public static boolean isShowUI() {
        return currentFunction != loading;
    }

    /**
     * Must run before any switch, because switchToFunction calls loading.init(). The getters
     * return null until this has run.
     */
    public static void initFunctions() {
        battle = new Battle( FUNCTION_ID_BATTLE );
        home = new HomeFunction( FUNCTION_ID_HOME );

        loading = new LoadingFunction( FUNCTION_ID_LOADING );
        arena = new ArenaFunction( FUNCTION_ID_ARENA );
        recruitFunction = new RecruitFunction( FUNCTION_ID_RECRUIT );
        farm = new FarmFunction( FUNCTION_ID_FARM );
        stage = new StageFunction( FUNCTION_ID_STAGE );
        hunt = new HuntFunction( FUNCTION_ID_HUNT );
        eliteStage = new StageFunction( 1, FUNCTION_ID_STAGE_ELITE );
        stageIntro = new StageIntroFunction( FUNCTION_ID_STAGEINTRO );
        logo = new LogoFunction( FUNCTION_ID_LOGO );
        relogin = new ReloginFunction();
        findGold = new EverydayActivityFindGold( FUNCTION_ID_FINDGOLD );
        guild = new GuildFunction( FUNCTION_ID_GUILD );
        guildWar = new GuildWarFunction( FUNCTION_ID_GUILD_WAR );
        cmccFirst = new CmccFirstFunction( FUNCTION_ID_CMCC_FIRSET );
        adventure = new AdventureFunction();
    }

    /**
     * itemBytes holds an int count, then for each item an int length followed by that many bytes,
     * which are passed to GameFunctionItem.load. Both lists are cleared first, so each call
     * replaces the earlier data. For example, with a count of 2, a first length of 5 followed by 5
     * bytes, and a second length of 10 with only 4 bytes left, the first item is kept and the
     * second is rejected.
     */
    public static void loadFunctionItems( byte[] itemBytes, byte[] openFunctionBytes ) {
        gameFunctionItems.clear();
        openFunctions.clear();

        ByteArrayInputStream bis = new ByteArrayInputStream( itemBytes );
        DataInputStream dis = new DataInputStream( bis );
        try {
            int size = dis.readInt();
            for (int i = 0; i < size; ++i) {
                int len = dis.readInt();
                // For a ByteArrayInputStream, available() is the number of unread bytes. This
                // check therefore keeps a corrupt length from allocating a huge or negative array.
                if (len < 0 || len > dis.available()) {
                    throw new IOException( "invalid item length: " + len );
                }
                byte[] datas = new byte[len];
                dis.read( datas );
                GameFunctionItem item = new GameFunctionItem();
                item.load( datas );
                gameFunctionItems.add( item );
            }
        } catch ( IOException ex ) {
        }
        // A null openFunctionBytes throws a NullPointerException here, after the item list has
        // already been rebuilt.
        for (byte bt:openFunctionBytes) {
            openFunctions.add( bt );
        }
    }

    /**
     * Ids with no case, such as FUNCTION_ID_LOADING and FUNCTION_ID_STAGEINTRO, fall to default
     * and do nothing. Those instances are reached only through the object overload.
     */
    public static void switchToFunction( int fid ) {
        switch (fid) {
            case FUNCTION_ID_LOGO:
                switchToFunction( logo );
                break;
            case FUNCTION_ID_BATTLE:
                switchToFunction( battle );
                break;
            case FUNCTION_ID_HOME:
                switchToFunction( home );
                break;
            case FUNCTION_ID_RECRUIT:
                switchToFunction( recruitFunction );
                break;
            case FUNCTION_ID_FARM:
                switchToFunction( farm );
                break;
            case FUNCTION_ID_STAGE:
                switchToFunction( stage );
                break;
            case FUNCTION_ID_HUNT:
                switchToFunction( hunt );
                break;
            case FUNCTION_ID_ARENA:
                switchToFunction( arena );
                break;
            case FUNCTION_ID_STAGE_ELITE:
                switchToFunction( eliteStage );
                break;
            case FUNCTION_ID_FINDGOLD:
                switchToFunction( findGold );
                break;
            case FUNCTION_ID_RELOGIN:
                switchToFunction( relogin );
                break;
            case FUNCTION_ID_GUILD:
                switchToFunction( guild );
                break;
            case FUNCTION_ID_GUILD_WAR:
                switchToFunction( guildWar );
                break;
            case FUNCTION_ID_ADVENTRUE:
                switchToFunction( adventure );
                break;
            case FUNCTION_ID_CMCC_FIRSET:
                switchToFunction( cmccFirst );
                break;
            default:
                break;
        }
    }

    public static void switchToFunction( GameFunction newFunction ) {
        loading.init();
        // A redirect is only considered when entering a stage mode from home while a stage intro
        // id is pending.
        if (newFunction instanceof StageFunction
                && currentFunction instanceof HomeFunction
                && CommonData.player.stageIntroId != 0) {
            StageFunction func = (StageFunction) newFunction;
            // Because && binds tighter than ||, this holds when the stage mode has no open stage
            // (-1) and the player's openProgress equals the intro id, or when its open stage
            // equals the intro id.
            if (func.getOpenStage() == -1 && CommonData.player.openProgress == CommonData.player.stageIntroId
                    || func.getOpenStage() == CommonData.player.stageIntroId) {
                // The pending intro id is split into stage, instance and progress ids. A null
                // result at any level skips the intro.
                int stageId = PlayerStageInfo.getStageId( CommonData.player.stageIntroId );
                int instanceId = PlayerStageInfo.getInstanceId( CommonData.player.stageIntroId );
                int progressId = PlayerStageInfo.getProgressId( CommonData.player.stageIntroId );
                Stage stage = CommonData.player.stageInfo.findStage( stageId );
                if (stage != null) {
                    StageItems inst = stage.getInstance( instanceId );
                    if (inst != null) {
                        StageProgress prog = inst.getProgress( progressId );
                        // Only a progress not yet passed diverts to the intro. The intro is given
                        // the stage id and the original stage mode so it can hand over to that
                        // mode afterwards.
                        if (prog != null && !prog.passed) {
                            newFunction = stageIntro;
                            stageIntro.setIntroStageId( stageId );
                            stageIntro.setToFunction( func );
                        }
                    }
                }
                // The id is cleared whenever the check on the open stage matched, even if no intro
                // was shown. If that check fails, the id stays pending for a later switch.
                CommonData.player.stageIntroId = 0;
            }
        }
        // currentFunction is read before setCurrGameFunction overwrites it, so loading receives
        // the real previous mode.
        loading.switchTo( currentFunction, newFunction );
        setCurrGameFunction( loading );
    }

    public static Battle getBattle() {
        return battle;
    }

    public static void setCurrGameFunction( GameFunction function ) {
        currentFunction = function;
    }

    public static void cycleFunction() {
        if (currentFunction != null) {
            currentFunction.cycle();
        }
    }

    public static void paintFunction( Graphics g ) {

        // The current mode is painted only when the UI panel reports it is transparent. Otherwise
        // the whole view is filled black.
        if (CommonComponent.getUIPanel().isTransparent()) {

            if (currentFunction != null) {
                currentFunction.paint( g );
            }

        } else {
            g.setColor( 0 );
            g.fillRect( 0, 0, World.viewWidth, World.viewHeight );
        }

    }

    public void opened() {
    }

    public void onClick( EventParam eventParam ) {
    }

    public void onScroll( EventParam eventParam ) {
    }

    public void onActionDown( EventParam eventParam ) {
    }

    public void onActionUp( EventParam eventParam ) {
    }

    public void prepare() {
    }

    /**
     * Defaults to true, and subclasses may override it to refuse the exit request.
     */
    public boolean responseExit() {
        return true;
    }

    public static HomeFunction getHome() {
        return home;
    }

    public static LoadingFunction getLoading() {
        return loading;
    }

    public static GameFunction getCurrentFunction() {
        return currentFunction;
    }

    public static RecruitFunction getRecruitFunction() {
        return recruitFunction;
    }

    public static FarmFunction getFarm() {
        return farm;
    }

    /**
     * This returns the elite instance only while it is itself current. During a switch the loading
     * instance is current, so the normal stage is returned then.
     */
    public static StageFunction getStageCurr() {
        if (currentFunction == eliteStage) {
            return eliteStage;
        }
        return stage;
    }

    public static StageFunction getStage() {
        return stage;
    }

    public static HuntFunction getHunt() {
        return hunt;
    }

    public static ArenaFunction getArenaFunction() {
        return arena;
    }

    public static StageFunction getEliteStage() {
        return eliteStage;
    }

    public static StageIntroFunction getStageIntro() {
        return stageIntro;
    }

    public static EverydayActivityFindGold getFindGold() {
        return findGold;
    }

    /**
     * This is a linear search that returns the first item whose id matches, or null if none match,
     * including before any items are loaded.
     */
    public static GameFunctionItem getGameFunction( int fid ) {
        for (GameFunctionItem item:gameFunctionItems) {
            if (item.getId() == fid) {
                return item;
            }
        }
        return null;
    }

    /**
     * This returns the live list, so callers see the contents that loadFunctionItems replaces.
     */
    public static List<GameFunctionItem> getGameFunctionItems() {
        return gameFunctionItems;
    }

    /**
     * Each call builds a new list holding the matching items in their stored order. It is empty if
     * none match.
     */
    public static List<GameFunctionItem> getGameFunctionItems( int position ) {
        List<GameFunctionItem> ret = new ArrayList<GameFunctionItem>();
        for (GameFunctionItem item:gameFunctionItems) {
            if (item.getFunctionPosition() == position) {
                ret.add( item );
            }
        }
        return ret;
    }

    /**
     * An id is added only once, so repeated calls leave a single entry.
     */
    public static void openFunction( int fid ) {
        if (!isFunctionOpened( fid )) {
            openFunctions.add( (byte) fid );
        }
    }

    public static boolean isFunctionOpened( int fid ) {
        return openFunctions.contains( (byte) fid );
    }

    /**
     * This returns the live list, so changes made through it affect isFunctionOpened.
     */
    public static List<Byte> getOpenFunctions() {
        return openFunctions;
    }

    public static LogoFunction getLogo() {
        return logo;
    }

    public static CmccFirstFunction getCmccFirst() {
        return cmccFirst;
    }

    public static ReloginFunction getRelogin() {
        return relogin;
    }

    public static GuildFunction getGuild() {
        return guild;
    }

    public static GuildWarFunction getGuildWar() {
        return guildWar;
    }

    public static AdventureFunction getAdventure() {
        return adventure;
    }

}
