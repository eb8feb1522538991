package com.talritia.loong.gamefunction;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.stringdraw.StringDraw;
import com.talritia.loong.ui.widget.EventParam;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.Stage;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关卡介绍 (function 9): shown once on the way from home into a stage whose progress the server
 * marked with an intro (49/22 showIntro 1; GameFunction.switchToFunction puts it in front of the
 * stage function). It shows the stage's picture with its title and text (Stage.stageTitle and
 * stageContent, from stage.info); a tap goes on to the stage function it was given.
 */
public class StageIntroFunction extends GameFunction {

    /**
     * Set by the caller before the switch; init() reads it.
     */
    private int introStageId;

    /**
     * Where a tap leads; the stage function this intro was put in front of.
     */
    private StageFunction toFunction;

    private Image stageImage;

    private String title;

    private StringDraw content;

    private String tapText;

    public StageIntroFunction( int fid ) {
        super( fid );
    }

    public void setIntroStageId( int stageId ) {
        introStageId = stageId;
    }

    public void setToFunction( StageFunction function ) {
        toFunction = function;
    }

    public boolean isPrepared() {
        return true;
    }

    public void init() {
        CommonComponent.getUIPanel().switchUIStatus( false, false, false, false );
        CommonComponent.getUIPanel().switchUIEnable( false, false, false, false );

        // GameFunction only sends a stage here that it found.
        Stage stage = CommonData.player.stageInfo.findStage( introStageId );
        // Taken from Stage's cache, not loaded here, so release() only drops the reference.
        stageImage = stage.getStageimg();
        title = stage.stageTitle;
        // Text wraps at 600 pixels before scaling.
        content = new StringDraw( stage.stageContent,
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 600 ), -1, Utilities.font );
        tapText = Utilities.getLocalizeString( R.string.ImageManager_back );
    }

    public void paint( Graphics g ) {
        g.setClip( 0, 0, World.viewWidth, World.viewHeight );
        g.setColor( 0 );
        g.fillRect( 0, 0, World.viewWidth, World.viewHeight );
        if (stageImage != null) {
            g.drawImage( stageImage, World.viewWidth >> 1, World.viewHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
        }
        // One scaled margin: the title hangs this far from the top and the tap text sits this far
        // above the bottom.
        int margin = ResolutionHelper.sharedResolutionHelper().toScaledPixel( 40 );
        g.setFont( Utilities.fontBig );
        Tool.draw3DString( g, title, World.viewWidth >> 1, margin, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP );

        g.setFont( Utilities.font );
        // The block ends two margins above the bottom. With height 480, margin 40 and 60 px of
        // text, it runs from y 340 to 420.
        int textY = World.viewHeight - margin * 2 - content.getStringHeight( Utilities.font );
        // Centred by its widest line.
        content.draw3D( g, (World.viewWidth - content.getMaxWidth()) >> 1, textY, 0xFFFFFF, 0, Tool.DRAW3D_STRING_BEST );
        Tool.draw3DString( g, tapText, World.viewWidth >> 1, World.viewHeight - margin, 0xFFFFFF, 0,
                Graphics.HCENTER | Graphics.BOTTOM );
    }

    public void cycle() {
    }

    public void onClick( EventParam param ) {
        // Ignores a tap once this is no longer the current function.
        if (getCurrentFunction() == this) {
            switchToFunction( toFunction );
        }
    }

    public void reset() {
    }

    /**
     * The stage picture stays in Stage's cache for the stage function.
     */
    public void release() {
        stageImage = null;
        content = null;
    }
}
