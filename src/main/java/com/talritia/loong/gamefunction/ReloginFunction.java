package com.talritia.loong.gamefunction;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

import javax.microedition.lcdui.Graphics;

/**
 * 断线重连 (function 11): logs the stored account in again after the connection was lost, and goes
 * back to home once the player is loaded. It runs the title screen's login without its screens:
 * 16/1 (name, password, channel) to the account centre → 16/49; 48/1 (login key, version, device)
 * to the game server the player was on → 48/2; 48/7 (player name) → 48/8, which reloads the player.
 * While this is the current function CommonProcessor hands it those replies and the error packets.
 * <p>
 * A drop while it logs in (-1/-2) makes CommonProcessor switch to it again: each entry after the
 * first waits RETRY_DELAY before it sends. After MAX_TRIES entries without success, a refused
 * login or an error packet, it says so, and OK goes back to the title screen (function 10).
 */
public class ReloginFunction extends GameFunction {

    /**
     * Logins one run may send; with tries at 3 the next cycle() fails instead of sending a fourth.
     */
    private static final int MAX_TRIES = 3;

    /**
     * Summed from World.lastRunTime while waiting, and only before the second and later logins.
     */
    private static final int RETRY_DELAY = 3000;

    /**
     * Logins sent since the last success or failure.
     */
    private int tries;

    /**
     * Reset by init(), so each re-entry after a drop waits the full delay again.
     */
    private long waited;

    /**
     * One login per entry: once set, cycle() sends nothing more until init() runs on the next
     * entry.
     */
    private boolean sent;

    /**
     * Stops cycle() and hides the wait text once the failure dialogue is up.
     */
    private boolean failed;

    /**
     * Set on the thread that loads the player; the switch home happens in cycle().
     */
    private volatile boolean loginOk;

    private String waitText;

    public ReloginFunction() {
        super( FUNCTION_ID_RELOGIN );
        waitText = Utilities.getLocalizeString( R.string.LogoFunction_sysMsg );
    }

    public void init() {
        // tries is left alone here, so the count carries across the re-entries that drops cause.
        CommonComponent.getUIPanel().switchUIStatus( false, false, false, false );
        CommonComponent.getUIPanel().switchUIEnable( false, false, false, false );
        CommonComponent.getUIPanel().clearMessageDialogue();
        waited = 0;
        sent = false;
        failed = false;
        loginOk = false;
    }

    public boolean isPrepared() {
        return true;
    }

    public void cycle() {
        if (loginOk) {
            // tries goes back to 0, so a later drop starts a fresh count of MAX_TRIES.
            loginOk = false;
            tries = 0;
            switchToFunction( FUNCTION_ID_HOME );
            return;
        }
        if (sent || failed) {
            return;
        }
        if (tries >= MAX_TRIES) {
            fail( Utilities.getLocalizeString( R.string.CommonProcessor_NotifyDisconnect ) );
            return;
        }
        // The first login of a run goes out at once; only later ones wait.
        if (tries > 0) {
            waited += World.lastRunTime;
            if (waited < RETRY_DELAY) {
                return;
            }
        }
        // Counted before sending, so a drop during this login still uses up a try.
        tries++;
        sent = true;
        // The account login goes to the account centre; 48/1 later goes to the player's own
        // server.
        UWAPSegment.defaultDstId = CommonData.accountCenterId;
        Utilities.sendRequest( (byte) 16, (byte) 1, CommonData.account.name, CommonData.account.password,
                CommonData.channel );
    }

    /**
     * 16/49 after the header: byte result (0 = ok), String login key (the message otherwise),
     * short[] last servers (not needed here).
     */
    public void processAccountLoginResponse( UWAPSegment seg ) {
        byte backNum = seg.readByte();
        String key = seg.readString();
        if (backNum != 0) {
            fail( key );
            return;
        }
        UWAPSegment.defaultDstId = CommonData.account.serverId;
        Utilities.sendRequest( (byte) 48, (byte) 1, key, CommonData.versionString, CommonData.DEVICE_MODEL );
    }

    /**
     * 48/2: byte result (0 = the player may enter), String player name, String message; the rest
     * (the update fields) does not matter to a player already in the game.
     */
    public void processGameLoginResponse( UWAPSegment seg ) {
        byte backNum = seg.readByte();
        String playerName = seg.readString();
        String message = seg.readString();
        if (backNum != 0) {
            fail( message );
            return;
        }
        Utilities.sendRequest( (byte) 48, (byte) 7, playerName );
    }

    public void processError( String msg ) {
        // An error packet with an empty message shows the disconnect text instead.
        fail( msg.equals( "" ) ? Utilities.getLocalizeString( R.string.CommonProcessor_NotifyDisconnect ) : msg );
    }

    /**
     * Called on the thread that loaded the player (48/8).
     */
    public void playerLoginOk() {
        // Only a flag: switching functions here would run on the loading thread rather than in
        // cycle().
        loginOk = true;
    }

    private void fail( String msg ) {
        failed = true;
        // A later relogin, after going back through the title screen, starts from 0 tries.
        tries = 0;
        CommonComponent.getUIPanel().clearMessageDialogue();
        MessageDialogue md = MessageDialogue.openInfo( "", msg, null );
        md.setButtonHandler( new MsgButtonHandler() {

            public void buttonPressed( int button ) {
                switchToFunction( FUNCTION_ID_LOGO );
            }
        } );
    }

    public void paint( Graphics g ) {
        g.setClip( 0, 0, World.viewWidth, World.viewHeight );
        g.setColor( 0 );
        g.fillRect( 0, 0, World.viewWidth, World.viewHeight );
        if (!failed) {
            g.setFont( Utilities.font );
            Tool.draw3DString( g, waitText, World.viewWidth >> 1, World.viewHeight >> 1, 0xFFFFFF, 0,
                    Graphics.HCENTER | Graphics.VCENTER );
        }
    }

    public void reset() {
    }

    public void release() {
    }
}
