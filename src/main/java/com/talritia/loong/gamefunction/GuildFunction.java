/*
 * Runs the guild screen as a game function. prepare sends a request with the player's id, and
 * updateData stores the reply fields: guild level, refining costs, free refining count, champion
 * guild name and a prize flag. init loads the images, clears the shared panel's flags and pushes a
 * full-view container holding the champion-name card and the guild buttons. After that, cycle
 * writes the champion name into the card labels and shows or hides the prize button, while paint
 * draws the background and title and re-grays buttons by guild level. init must run before cycle,
 * paint or refreshState, because those touch widgets that init creates.
 */
package com.talritia.loong.gamefunction;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.FrmGuildContribution;
import com.talritia.loong.ui.frm.FrmGuildInfo;
import com.talritia.loong.ui.frm.FrmGuildPrize;
import com.talritia.loong.ui.frm.FrmRecruitRefining;
import com.talritia.loong.ui.frm.FrmStorage;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

public class GuildFunction extends GameFunction {

    /**
     * Only prepare sets this to true, and nothing shown sets it back, so reset leaves it
     * unchanged.
     */
    private boolean isPrepared = false;
    private Image backgroundImg;
    private Image titleImg;
    private Button btnDonate;
    private Button btnGuildInfo;
    private Button btnDanyao;
    private Button btnGuildWars;
    private Button btnGuildPrize;

    /**
     * Gates the buttons. Below 1, the donate, info and wars buttons are grayed and donate and info
     * do nothing. Below 2, the danyao button is grayed and shows a message instead of opening.
     */
    public int guildLevel = 0;
    public int playerId = 0;

    /**
     * Each of the five labels shows one character of the champion guild name, top to bottom,
     * filled in by cycle.
     */
    private ColorLabel winGuildName1;
    private ColorLabel winGuildName2;
    private ColorLabel winGuildName3;
    private ColorLabel winGuildName4;
    private ColorLabel winGuildName5;

    /**
     * Indexed by a lock count clamped to 0..2 in getRefiningCost.
     */
    private int refiningCost[];

    private Image guildprize;
    /**
     * Holds 3 until updateData or setRefiningFreeCount replaces it.
     */
    private int refiningFreeCount = 3;
    /**
     * cycle skips its label update while this equals the empty string.
     */
    private String championGuildName = "";
    /**
     * A value of 1 makes cycle show and enable the prize button; any other value hides and
     * disables it.
     */
    private byte isShowGuildPrize;

    /**
     * Only stores the values. The widgets pick them up on the next cycle and paint, and the array
     * is kept by reference.
     */
    public void updateData( int guildLevel, int playerId, int[] refiningCost, int refiningFreeCount,
            String championGuildName, byte isShowGuildPrize ) {

        this.guildLevel = guildLevel;
        this.playerId = playerId;
        this.refiningCost = refiningCost;
        this.refiningFreeCount = refiningFreeCount;
        this.championGuildName = championGuildName;
        this.isShowGuildPrize = isShowGuildPrize;

    }

    /**
     * Clamps the lock count into 0..2 before indexing. For example, -1 reads index 0 and 5 reads
     * index 2. If no cost array has arrived, or it is empty, the cost is 5.
     */
    public int getRefiningCost( int lockCount ) {
        int num = lockCount < 0 ? 0 : lockCount;
        num = num > 2 ? 2 : num;

        return refiningCost == null || refiningCost.length == 0 ? 5 : refiningCost[num];
    }

    public GuildFunction( int funcType ) {
        super( funcType );
    }

    /**
     * Marks the function prepared at once, before any reply arrives. Request codes 122 and 43
     * carry the current player's id.
     */
    public void prepare() {
        isPrepared = true;
        Utilities.sendRequest( (byte) 122, (byte) 43, CommonData.player.id );
    }

    /**
     * Builds the whole screen: media, images, panel flags, the widget tree, then the initial gray
     * state. It pushes a new container on each call.
     */
    public void init() {
        // Pauses all media without resuming them, then starts track 1 for this screen.
        MediaManager.getInstance().pauseAllMediaNoResume();
        MediaManager.getInstance().playMedia( 1 );

        // Must come before the prize button is built, because that button's image and position
        // come from guildprize.
        initImg();

        // Passes false for all four status flags and all four enable flags of the shared UI panel
        // while this screen is active.
        CommonComponent.getUIPanel().switchUIStatus( false, false, false, false );
        CommonComponent.getUIPanel().switchUIEnable( false, false, false, false );

        Composite comp = new Composite();
        comp.setStyle( Widget.STYLE_NONE );
        comp.setScaled( true );
        comp.setBound( new Rectangle( 0, 0, World.viewWidth, World.viewHeight ) );

        // Empty-text button used only as the background card behind the five name labels.
        Button card = new Button( "", "" );
        card.setbackgroudImage( "guildname_ic" );
        card.setScaled( true );
        card.setBound( new Rectangle(
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 12 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 20 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 116 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 222 ) ) );
        comp.addChild( card );

        winGuildName1 = new ColorLabel( "" );
        winGuildName2 = new ColorLabel( "" );
        winGuildName3 = new ColorLabel( "" );
        winGuildName4 = new ColorLabel( "" );
        winGuildName5 = new ColorLabel( "" );

        winGuildName1.setFont( Font.getFont( 0, 0, 18 ) );
        winGuildName2.setFont( Font.getFont( 0, 0, 18 ) );
        winGuildName3.setFont( Font.getFont( 0, 0, 18 ) );
        winGuildName4.setFont( Font.getFont( 0, 0, 18 ) );
        winGuildName5.setFont( Font.getFont( 0, 0, 18 ) );

        winGuildName1.setScaled( true );
        winGuildName2.setScaled( true );
        winGuildName3.setScaled( true );
        winGuildName4.setScaled( true );
        winGuildName5.setScaled( true );

        // Precedence makes this (x + width) >> 1, not x + (width >> 1). With a scaled x of 12 and
        // a width of 116, the labels start at (12 + 116) >> 1 = 64. The five labels share that x
        // and sit 22 scaled pixels apart, at 85, 107, 129, 151 and 173.
        winGuildName1.setBound( new Rectangle(
                card.getX() + card.getWidth() >> 1,
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 85 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 116 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 20 ) ) );

        winGuildName2.setBound( new Rectangle(
                card.getX() + card.getWidth() >> 1,
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 107 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 116 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 20 ) ) );

        winGuildName3.setBound( new Rectangle(
                card.getX() + card.getWidth() >> 1,
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 129 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 116 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 20 ) ) );

        winGuildName4.setBound( new Rectangle(
                card.getX() + card.getWidth() >> 1,
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 151 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 116 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 20 ) ) );

        winGuildName5.setBound( new Rectangle(
                card.getX() + card.getWidth() >> 1,
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 173 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 116 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 20 ) ) );

        comp.addChild( winGuildName1 );
        comp.addChild( winGuildName2 );
        comp.addChild( winGuildName3 );
        comp.addChild( winGuildName4 );
        comp.addChild( winGuildName5 );

        btnGuildWars = new Button( "GuildWars", "" );
        btnGuildWars.setbackgroudImage( "guild_wars" );
        // Starts grayed. refreshState below clears the flag once the guild level is 1 or more.
        btnGuildWars.addStyleFlag( Widget.STYLE_SHOWGRAY );
        btnGuildWars.setScaled( true );
        btnGuildWars.setBound( new Rectangle(
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 360 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 240 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 190 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 190 ) ) );
        // Every handler in init follows this pattern. Event 3 runs the action and returns true to
        // consume it, 32768 swaps in the pressed image and 32769 restores the normal one.
        btnGuildWars.addEventHandler( new EventHandler() {

            public boolean handleEvent( Event e ) {
                boolean end = false;

                if( e.event == 3 ) {
                    // Switches only while the guild function is current, so a second event after
                    // switching does nothing. Unlike donate and info, this handler does not check
                    // the guild level.
                    if( GameFunction.getCurrentFunction() == GameFunction.getGuild() ) {
                        GameFunction.switchToFunction( FUNCTION_ID_GUILD_WAR );
                    }
                    end = true;
                } else if( e.event == 32768 ) {
                    btnGuildWars.setbackgroudImage( "guild_wars_p" );
                } else if( e.event == 32769 ) {
                    btnGuildWars.setbackgroudImage( "guild_wars" );
                }
                return end;

            }
        } );

        btnGuildPrize = new Button( "guildPrize", "" );
        // Set directly from the loaded Image rather than by key, and restored from that same Image
        // on event 32769.
        btnGuildPrize.setbackgroudImage( guildprize );
        btnGuildPrize.setScaled( true );
        // Hidden until cycle sees the prize flag equal to 1.
        btnGuildPrize.setVisible( false );
        // Anchored at the bottom-right corner using the image's own width and height, while the
        // button size is 76 scaled pixels.
        btnGuildPrize.setBound( new Rectangle( World.viewWidth - guildprize.getWidth(),
                World.viewHeight - guildprize.getHeight(),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 76 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 76 ) ) );

        btnGuildPrize.addEventHandler( new EventHandler() {

            public boolean handleEvent( Event e ) {
                boolean end = false;

                if( e.event == 3 ) {
                    // The lookup by container name prevents opening a second prize form while one
                    // is already on the panel.
                    if( CommonComponent.getUIPanel().findUIContainer( "frmGuildPrize" ) == null ) {
                        new FrmGuildPrize();
                    }
                    end = true;
                } else if( e.event == 32768 ) {
                    btnGuildPrize.setbackgroudImage( "guildprize_p" );
                } else if( e.event == 32769 ) {
                    btnGuildPrize.setbackgroudImage( guildprize );
                }
                return end;

            }
        } );

        // Declared final so the anonymous handler can change its image. Storage is not gated by
        // guild level.
        final Button btnStorage = new Button( "storage", "" );
        btnStorage.setbackgroudImage( "storage" );
        btnStorage.setScaled( true );
        btnStorage.setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper().toScaledPixel( 620 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 225 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 170 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 170 ) ) );
        btnStorage.addEventHandler( new EventHandler() {

            public boolean handleEvent( Event e ) {
                boolean end = false;

                if( e.event == 3 ) {
                    if( CommonComponent.getUIPanel().findUIContainer( "frmStorage" ) == null ) {
                        new FrmStorage();
                    }
                    end = true;
                } else if( e.event == 32768 ) {
                    btnStorage.setbackgroudImage( "storage_p" );
                } else if( e.event == 32769 ) {
                    btnStorage.setbackgroudImage( "storage" );
                }
                return end;

            }
        } );

        final Button btnExit = new Button( "exit", "" );
        btnExit.setbackgroudImage( "tianjie" );
        btnExit.setScaled( true );
        // Sits at the right edge, with its top fixed at 3 unscaled pixels.
        btnExit.setBound( new Rectangle( World.viewWidth -
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 88 ), 3,
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 88 ),
                ResolutionHelper.sharedResolutionHelper().toScaledPixel( 70 ) ) );
        btnExit.addEventHandler( new EventHandler() {

            public boolean handleEvent( Event e ) {
                boolean end = false;

                if( e.event == 3 ) {
                    // Returns to the home function, again only while the guild function is
                    // current.
                    if( GameFunction.getCurrentFunction() == GameFunction.getGuild() ) {
                        GameFunction.switchToFunction( FUNCTION_ID_HOME );
                    }
                    end = true;
                } else if( e.event == 32768 ) {
                    btnExit.setbackgroudImage( "tianjieanxia" );
                } else if( e.event == 32769 ) {
                    btnExit.setbackgroudImage( "tianjie" );
                }
                return end;

            }
        } );

        btnDonate = new Button( "donate", "" );
        btnDonate.setScaled( true );
        btnDonate.setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper().toScaledPixel( 80 ), ResolutionHelper
                .sharedResolutionHelper().toScaledPixel( 220 ), ResolutionHelper.sharedResolutionHelper()
                .toScaledPixel( 170 ), ResolutionHelper.sharedResolutionHelper().toScaledPixel( 170 ) ) );
        btnDonate.setbackgroudImage( "guild_zhang_fang" );
        btnDonate.addStyleFlag( Widget.STYLE_SHOWGRAY );
        btnDonate.addEventHandler( new EventHandler() {

            public boolean handleEvent( Event e ) {
                boolean end = false;
                if( e.event == 3 ) {
                    // The click sound plays even when the guild level is too low to open the form.
                    // The event is consumed either way.
                    MediaManager.getInstance().playSound( 0, 0 );
                    if( guildLevel >= 1 ) {
                        if( CommonComponent.getUIPanel().findUIContainer( "frmGuildContribution" ) == null ) {
                            new FrmGuildContribution();
                        }
                    }
                    end = true;
                } else if( e.event == 32768 ) {
                    btnDonate.setbackgroudImage( "guild_zhang_fang_p" );
                } else if( e.event == 32769 ) {
                    btnDonate.setbackgroudImage( "guild_zhang_fang" );
                }
                return end;

            }
        } );

        btnGuildInfo = new Button( "guildInfo", "" );
        btnGuildInfo.setScaled( true );
        btnGuildInfo.setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper().toScaledPixel( 230 ), ResolutionHelper
                .sharedResolutionHelper().toScaledPixel( 70 ), ResolutionHelper.sharedResolutionHelper()
                .toScaledPixel( 135 ), ResolutionHelper.sharedResolutionHelper().toScaledPixel( 135 ) ) );
        btnGuildInfo.setbackgroudImage( "guild_dian" );
        btnGuildInfo.addStyleFlag( Widget.STYLE_SHOWGRAY );
        btnGuildInfo.addEventHandler( new EventHandler() {

            public boolean handleEvent( Event e ) {
                boolean end = false;
                if( e.event == 3 ) {
                    MediaManager.getInstance().playSound( 0, 0 );
                    if( guildLevel >= 1 ) {
                        // The form is obtained through a static accessor rather than constructed
                        // here, and requestOpenGuild opens it.
                        FrmGuildInfo frm = FrmGuildInfo.getFrmGruildInfo();
                        frm.requestOpenGuild();
                    }
                    end = true;
                } else if( e.event == 32768 ) {
                    btnGuildInfo.setbackgroudImage( "guild_dian_p" );
                } else if( e.event == 32769 ) {
                    btnGuildInfo.setbackgroudImage( "guild_dian" );
                }
                return end;

            }
        } );

        btnDanyao = new Button( "danyao", "" );
        btnDanyao.setScaled( true );
        btnDanyao.setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper().toScaledPixel( 520 ), ResolutionHelper
                .sharedResolutionHelper().toScaledPixel( 90 ), ResolutionHelper.sharedResolutionHelper()
                .toScaledPixel( 194 ), ResolutionHelper.sharedResolutionHelper().toScaledPixel( 161 ) ) );
        btnDanyao.setbackgroudImage( "guild_lian_hua" );
        btnDanyao.addStyleFlag( Widget.STYLE_SHOWGRAY );
        btnDanyao.addEventHandler( new EventHandler() {

            public boolean handleEvent( Event e ) {
                boolean end = false;
                if( e.event == 3 ) {
                    MediaManager.getInstance().playSound( 0, 0 );
                    // Below level 2, an OK-only dialog with the localized refining message is
                    // pushed. From level 2, the refining form opens if no container named
                    // frmRecruit exists.
                    if( guildLevel < 2 ) {
                        MessageDialogue msg = new MessageDialogue( "",
                                Utilities.getLocalizeString( R.string.GuildFunction_danyaoMsg ), true,
                                MessageDialogue.MSG_BUTTON_OK, null );
                        msg.adjustPosition();
                        CommonComponent.getUIPanel().pushMessageDialog( msg );
                    } else {
                        if( CommonComponent.getUIPanel().findUIContainer( "frmRecruit" ) == null ) {
                            new FrmRecruitRefining();
                        }
                    }
                    end = true;
                } else if( e.event == 32768 ) {
                    btnDanyao.setbackgroudImage( "guild_lian_hua_p" );
                } else if( e.event == 32769 ) {
                    btnDanyao.setbackgroudImage( "guild_lian_hua" );
                }
                return end;

            }
        } );

        // Runs before the buttons are added, so the STYLE_SHOWGRAY flags set above are replaced by
        // flags that match the current guild level.
        refreshState();

        comp.addChild( btnGuildWars );
        comp.addChild( btnStorage );
        comp.addChild( btnExit );
        comp.addChild( btnDonate );
        comp.addChild( btnGuildInfo );
        comp.addChild( btnDanyao );
        comp.addChild( btnGuildPrize );

        // Transparent container named guildFunction, so the background and title drawn in paint
        // show through around the widgets.
        UIContainer con = new UIContainer( "guildFunction", comp, "" );

        con.setStyle( Widget.STYLE_NONE );
        con.setTransparent( true );
        CommonComponent.getUIPanel().pushUI( con );

    }

    /**
     * The background is built full-screen from an app resource, while the title and prize images
     * come from ImageManager by key. An IOException is only printed, so the fields after the
     * failing load keep their old values.
     */
    private void initImg() {
        try {
            backgroundImg = Image.createFullScreenImage( LoongActivity.instance, R.drawable.guild_back );
            titleImg = ImageManager.getImage( "bangpai" );
            guildprize = ImageManager.getImage( "guildprize" );
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Called from init and from every paint, so a guild level changed by updateData is reflected
     * on the next frame.
     */
    private void refreshState() {
        if( guildLevel < 1 ) {
            btnDonate.addStyleFlag( Widget.STYLE_SHOWGRAY );
            btnGuildInfo.addStyleFlag( Widget.STYLE_SHOWGRAY );
            btnGuildWars.addStyleFlag( Widget.STYLE_SHOWGRAY );
        } else {
            btnDonate.removeStyleFlag( Widget.STYLE_SHOWGRAY );
            btnGuildInfo.removeStyleFlag( Widget.STYLE_SHOWGRAY );
            btnGuildWars.removeStyleFlag( Widget.STYLE_SHOWGRAY );
        }

        if( guildLevel < 2 ) {
            btnDanyao.addStyleFlag( Widget.STYLE_SHOWGRAY );
        } else {
            btnDanyao.removeStyleFlag( Widget.STYLE_SHOWGRAY );
        }

    }

    /**
     * Hands each image back to ImageManager by name, then drops the references. All three must
     * have loaded, or getName is called on null.
     */
    public void release() {
        ImageManager.releaseImage( backgroundImg.getName() );
        ImageManager.releaseImage( titleImg.getName() );
        ImageManager.releaseImage( guildprize.getName() );
        backgroundImg = null;
        titleImg = null;
        guildprize = null;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Does nothing, so prepared state, guild data and images all survive a reset.
     */
    public void reset() {

    }

    /**
     * Puts one character in each label by index, so only the first five characters appear. For
     * example, the name ABCDEFG shows A to E, and F and G match no case. Labels past a shorter
     * name's length keep whatever text they had before.
     */
    public void cycle() {
        char[] guildName;
        if( !championGuildName.equals( "" ) ) {
            guildName = championGuildName.toCharArray();
            for( int i = 0; i < guildName.length; i++ ) {
                switch( i ) {
                case 0:

                    winGuildName1.setTitle( String.valueOf( guildName[i] ) );
                    break;
                case 1:

                    winGuildName2.setTitle( String.valueOf( guildName[i] ) );
                    break;
                case 2:

                    winGuildName3.setTitle( String.valueOf( guildName[i] ) );
                    break;
                case 3:

                    winGuildName4.setTitle( String.valueOf( guildName[i] ) );
                    break;
                case 4:

                    winGuildName5.setTitle( String.valueOf( guildName[i] ) );
                    break;

                }
            }
        }

        // Visibility and enablement are set together each cycle, so the button cannot be pressed
        // while it is hidden.
        if( isShowGuildPrize == 1 ) {
            btnGuildPrize.setVisible( true );
            btnGuildPrize.setEnabled( true );
        } else {
            btnGuildPrize.setVisible( false );
            btnGuildPrize.setEnabled( false );
        }
    }

    public void paint( Graphics g ) {
        // Anchor 3 is HCENTER | VCENTER, which centers the background on the view.
        g.drawImage( backgroundImg, World.viewWidth >> 1, World.viewHeight >> 1, 3 );
        // Anchor 17 is HCENTER | TOP, which hangs the title from the top middle of the view.
        g.drawImage( titleImg, World.viewWidth >> 1, 0, 17 );
        // Recomputes the gray flags on every frame, which keeps the buttons in step with
        // guildLevel.
        refreshState();
    }

    public int getRefiningFreeCount() {
        return refiningFreeCount;
    }

    /**
     * Lets other code change the free refining count between updateData calls.
     */
    public void setRefiningFreeCount( int refiningFreeCount ) {
        this.refiningFreeCount = refiningFreeCount;
    }
}
