/*
 * Shows one task's details inside a composite panel. setTask stores the task, and refreshUI throws
 * away every child widget and rebuilds the layout from that task. The layout runs top to bottom on
 * a running y offset: the title and description sit beside the head portrait, the head name goes
 * below it, then one row per completion condition, then the money and experience reward row. The
 * condition and reward graphics are loaded once in the constructor and handed back by release. A
 * bottom-right button is added last: a claim button when the task state is 3, otherwise a jump
 * button for the chosen unfinished condition.
 */
package com.talritia.loong.ui.widget;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.StageFunction;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.PlayerStageInfo;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.NotifyCenter;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.Guide;
import com.galvoria.loong.common.data.Task;
import com.galvoria.loong.common.data.TaskCondition;
import com.galvoria.newui.GuideUI;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaManager;

public class TaskPanel extends Composite
{
    /**
     * Three-piece row backgrounds; the fin set is used for finished conditions. Each array given
     * to setBackgroudImages is ordered left, middle, right.
     */
    private Image task_con_fin_left;
    private Image task_con_fin_mid;
    private Image task_con_fin_right;
    private Image task_con_left;
    private Image task_con_mid;
    private Image task_con_right;
    /**
     * Status markers drawn at the right end of each condition row; both are positioned using
     * task_con_fin's width and height.
     */
    private Image task_con_fin;
    private Image task_con_doing;
    /**
     * Normal and pressed images for the jump button, swapped by its event handler.
     */
    private Image task_con_goto_pressed;
    private Image task_con_goto;
    /**
     * Icons at the head of the money and experience parts of the reward row; their sizes also set
     * the spacing of the text after them.
     */
    private Image task_bonus_money;
    private Image task_bonus_exp;

    /**
     * Portrait background, fetched by name again on every refreshUI call.
     */
    private Image headBG;

    /**
     * Task currently shown; null leaves the panel with no children after refreshUI.
     */
    private Task task;

    public TaskPanel()
    {
        setStyle( STYLE_NONE );

        // The images must exist before any refreshUI call, because condition rows and reward icons
        // read their widths and heights.
        initImage();
    }

    /**
     * The right-hand pieces are not separate assets: they come from the left-hand image through
     * getTransImage with argument 2.
     */
    private void initImage()
    {
        task_con_fin_left = ImageManager.getImage( "task_con_fin_left" );
        task_con_fin_mid = ImageManager.getImage( "task_con_fin_mid" );
        task_con_fin_right = ImageManager.getTransImage( "task_con_fin_left", 2 );
        task_con_left = ImageManager.getImage( "task_con_left" );
        task_con_mid = ImageManager.getImage( "task_con_mid" );
        task_con_right = ImageManager.getTransImage( "task_con_left", 2 );
        task_con_fin = ImageManager.getImage( "task_con_fin" );
        task_con_doing = ImageManager.getImage( "task_con_doing" );
        task_con_goto_pressed = ImageManager.getImage( "task_con_goto_pressed" );
        task_con_goto = ImageManager.getImage( "task_con_goto" );
        task_bonus_money = ImageManager.getImage( "task_bonus_money" );
        task_bonus_exp = ImageManager.getImage( "task_bonus_exp" );
    }

    @Override
    public void release()
    {
        super.release();

        // Every image field is dereferenced here, so this relies on initImage having filled all
        // twelve; each one is handed back under its own name.
        ImageManager.releaseImage( task_con_fin_left.getName() );
        ImageManager.releaseImage( task_con_fin_mid.getName() );
        ImageManager.releaseImage( task_con_fin_right.getName() );
        ImageManager.releaseImage( task_con_left.getName() );
        ImageManager.releaseImage( task_con_mid.getName() );
        ImageManager.releaseImage( task_con_right.getName() );
        ImageManager.releaseImage( task_con_fin.getName() );
        ImageManager.releaseImage( task_con_doing.getName() );
        ImageManager.releaseImage( task_con_goto_pressed.getName() );
        ImageManager.releaseImage( task_con_goto.getName() );
        ImageManager.releaseImage( task_bonus_money.getName() );
        ImageManager.releaseImage( task_bonus_exp.getName() );
    }

    @Override
    public void load( DataInputStream dis )
    {
        // Delegates the stream to load0 from the base class.
        load0( dis );
    }

    public void setTask( Task task )
    {
        this.task = task;

        // Rebuilds at once, so the panel's width and height should already be set; the
        // right-aligned rows and the bottom-right button are computed from them.
        refreshUI();
    }

    private void refreshUI()
    {
        // Clearing first keeps repeated setTask calls from stacking a second copy of every widget.
        getChildren().removeAllElements();

        if ( task != null )
        {
            // Running vertical offset, starting at 5 and advanced after the portrait, the name and
            // each condition row.
            int y = 5;

            // 任务标题
            ColorLabel lblTitle = new ColorLabel( task.title );
            lblTitle.setFont( fontBig );
            lblTitle.setFtColor( 0xffff00 );
            lblTitle.setScaled( true );

            // The title starts a scaled 10 to the right of the portrait width, fills the rest of
            // the panel width, and is a scaled 30 high.
            lblTitle.setBound( new Rectangle(
                    task.headImg.getWidth( )
                            + ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 ), y,
                    getWidth( ) - task.headImg.getWidth( )
                            - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 ),
                    ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 30 ) ) );
            addChild( lblTitle );

            // 任务描述
            ColorLabel lblDesc = new ColorLabel( task.taskDest );
            lblDesc.setFont( font );
            lblDesc.setFtColor( 0xffffff );
            lblDesc.setScaled( true );

            // The description sits one big-font line below the title; its width leaves a scaled 20
            // gap beside the portrait, and its height is the portrait height minus a scaled 30.
            lblDesc.setBound( new Rectangle(
                    task.headImg.getWidth( )
                            + ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 ),
                    fontBig.getHeight( ) + y,
                    getWidth( )
                            - task.headImg.getWidth( )
                            - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 20 ),
                    task.headImg.getHeight( )
                            - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 30 ) ) );
            addChild( lblDesc );

            // 头像
            headBG = ImageManager.getImage( "weixuandi1" );

            // The background label and the portrait label share the same rectangle at a scaled x
            // of 7, with the background added before the portrait.
            Label lblHeadBg = new Label( "" );
            lblHeadBg.setScaled( true );
            lblHeadBg
                    .setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper( )
                            .toScaledPixel( 7 ), y, task.headImg.getWidth( ), task.headImg
                            .getHeight( ) ) );
            lblHeadBg.addStyleFlag( STYLE_ANCHOR_BOTTOM );
            lblHeadBg.setbackgroudImage( headBG );
            addChild( lblHeadBg );

            Label lblHead = new Label( "" );
            lblHead.setScaled( true );
            lblHead
                    .setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper( )
                            .toScaledPixel( 7 ), y, task.headImg.getWidth( ), task.headImg
                            .getHeight( ) ) );
            lblHead.setbackgroudImage( task.headImg );
            addChild( lblHead );

            // Everything below the portrait starts after its full height.
            y += task.headImg.getHeight( );

            ColorLabel lblName = new ColorLabel( task.headName );
            lblName.setFont( fontSmall );
            lblName.setFtColor( 0xA6FD4D );
            lblName.setScaled( true );
            // The name is centred horizontally in a box that starts at a scaled 5 and is a scaled
            // 10 wider than the portrait.
            lblName.setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper( )
                    .toScaledPixel( 5 ), y, task.headImg.getWidth( )
                    + ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 ), ResolutionHelper
                    .sharedResolutionHelper( ).toScaledPixel( 25 ) ) );
            lblName.addStyleFlag( STYLE_HCENTER );
            addChild( lblName );

            // Leaves one small-font line plus a scaled 10 gap before the first condition row.
            y += fontSmall.getHeight( )
                    + ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 );

            // 任务完成条件
            TaskCondition tcGoto = null;

            for ( int i = 0; i < task.conditions.size( ); i++ )
            {
                final TaskCondition tc = task.conditions.elementAt( i );

                // 取激活条件做GOTO
                if ( !tc.finished && tc.conductType >= 0 )
                {
                    tcGoto = tc;
                }

                ColorLabel lbl = new ColorLabel( tc.getDesc( ) );
                // The row label ignores events, so it does not take taps meant for other widgets.
                lbl.addStyleFlag( STYLE_IGNORE_EVENT );

                if ( tc.finished )
                    lbl.setBackgroudImages( new Image[] { task_con_fin_left, task_con_fin_mid, task_con_fin_right } );
                else
                    lbl.setBackgroudImages( new Image[] { task_con_left, task_con_mid, task_con_right } );

                lbl.setScaled( true );
                lbl.setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper( )
                        .toScaledPixel( 10 ), y, getWidth( )
                        - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 20 ),
                        ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 40 ) ) );

                addChild( lbl );

                // Each row gets a marker right-aligned a scaled 10 from the panel edge and a
                // scaled 5 below the row top: the fin image for finished conditions, the doing
                // image otherwise.
                if ( tc.finished )
                {
                    Label lblFin = new Label( "" );
                    lblFin.setScaled( true );
                    lblFin.setBound( new Rectangle( getWidth( )
                            - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 )
                            - task_con_fin.getWidth( ), ResolutionHelper.sharedResolutionHelper( )
                            .toScaledPixel( 5 )
                            + y, task_con_fin.getWidth( ), task_con_fin.getHeight( ) ) );
                    lblFin.setbackgroudImage( task_con_fin );
                    addChild( lblFin );
                }
                else
                {
                    Label lblFin = new Label( "" );
                    lblFin.setScaled( true );
                    lblFin.setBound( new Rectangle( getWidth( )
                            - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 )
                            - task_con_fin.getWidth( ), ResolutionHelper.sharedResolutionHelper( )
                            .toScaledPixel( 5 )
                            + y, task_con_fin.getWidth( ), task_con_fin.getHeight( ) ) );
                    lblFin.setbackgroudImage( task_con_doing );
                    addChild( lblFin );
                }

                // Each condition takes a fixed row a scaled 40 high, whatever the length of its
                // description.
                y += ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 40 );
            }

            y += ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 );

            // 奖励
            Label lbl = new Label( Utilities.getLocalizeString( R.string.TaskPanel_reward ) );
            lbl.setScaled( true );
            lbl.setBound( new Rectangle( ResolutionHelper.sharedResolutionHelper( )
                    .toScaledPixel( 5 ), y, ResolutionHelper.sharedResolutionHelper( )
                    .toScaledPixel( 50 ), ResolutionHelper.sharedResolutionHelper( )
                    .toScaledPixel( 36 ) ) );
            addChild( lbl );

            // Reward items run left to right from a scaled 55: icon, a 5-pixel gap, then a text
            // box a scaled 10 wider than the text. At scale 1, with a 30-wide money icon and a
            // 24-wide amount, the amount starts at 90 with width 34 and the experience icon starts
            // at 124.
            int bonusX = ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 55 );

            // 钱
            Label lblMoneyIcon = new Label( "" );
            lblMoneyIcon.setbackgroudImage( task_bonus_money );
            lblMoneyIcon.setScaled( true );
            lblMoneyIcon.setBound( new Rectangle( bonusX, y, task_bonus_money.getWidth( ), task_bonus_money
                    .getHeight( ) ) );
            addChild( lblMoneyIcon );
            bonusX += task_bonus_money.getWidth( ) + 5;

            Label lblMoney = new Label( task.getMoneyBonus( ) + "" );
            lblMoney.setStyle( STYLE_NONE );
            // The text width is measured with the panel's own font, not the label's.
            int textWidth = getFont( ).stringWidth( lblMoney.getTitle( ) );
            lblMoney.setScaled( true );
            lblMoney.setBound( new Rectangle( bonusX, y, ResolutionHelper.sharedResolutionHelper( )
                    .toScaledPixel( 10 )
                    + textWidth, task_bonus_money.getHeight( ) ) );
            addChild( lblMoney );
            bonusX += ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 10 ) + textWidth;

            // 经验
            Label lblExpIcon = new Label( "" );
            lblExpIcon.setbackgroudImage( task_bonus_exp );
            lblExpIcon.setScaled( true );
            lblExpIcon.setBound( new Rectangle( bonusX, y, task_bonus_exp.getWidth( ), task_bonus_exp
                    .getHeight( ) ) );
            addChild( lblExpIcon );
            bonusX += task_bonus_exp.getWidth( ) + 5;

            Label lblExp = new Label( task.getExpBonus( ) + "" );
            lblExp.setStyle( STYLE_NONE );
            textWidth = getFont( ).stringWidth( lblExp.getTitle( ) );
            lblExp.setScaled( true );
            lblExp.setBound( new Rectangle( bonusX, y, ResolutionHelper.sharedResolutionHelper( )
                    .toScaledPixel( 10 )
                    + textWidth, task_bonus_exp.getHeight( ) ) );
            addChild( lblExp );
            bonusX += textWidth + 5;

            // GO
            if ( task.taskState == 3 )
            {
                Button btnFinish = new Button( "btnFinish", "" );
                btnFinish.setbackgroudImage( "task_getbonus" );
                btnFinish.addEventHandler( new EventHandler( )
                {
                    @Override
                    public boolean handleEvent( Event e )
                    {
                        // Starts as handled; only events outside the three cases below fall to the
                        // default and return false.
                        boolean handled = true;

                        switch ( e.event )
                        {
                        case 3:
                            // Event 3 clears this task's new-task notice, announces completion
                            // through NotifyCenter and plays sound 0.
                            NotifyCenter.clearNotifyNewTask( task );
                            NotifyCenter.notifyTaskFinished( );
                            MediaManager.getInstance( ).playSound( 0, 0 );
                            break;

                        case 32768:
                            // Events 32768 and 32769 swap between the pressed and normal claim
                            // images, which are looked up by name.
                            e.source.setbackgroudImage( "task_getbonus_pressed" );
                            break;

                        case 32769:
                            e.source.setbackgroudImage( "task_getbonus" );
                            break;
                        default:
                            handled = false;
                        }

                        return handled;
                    }
                } );

                btnFinish.setScaled( true );

                // Both buttons are added with the same bottom-right rectangle, a scaled 200 by 70,
                // computed from the panel's size at rebuild time.
                addChild( btnFinish, new Rectangle( getWidth( )
                        - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 200 ),
                        getHeight( ) - ResolutionHelper.sharedResolutionHelper( )
                                .toScaledPixel( 70 ), ResolutionHelper.sharedResolutionHelper( )
                                .toScaledPixel( 200 ), ResolutionHelper.sharedResolutionHelper( )
                                .toScaledPixel( 70 ) ) );
            }
            else if ( tcGoto != null )
            {
                // Copied into a final local because tcGoto is reassigned in the loop, and an
                // anonymous class can only capture a local that is final or never reassigned.
                final TaskCondition tc = tcGoto;

                // The button id embeds the condition id.
                Button btn = new Button( "task_con_goto_" + tc.id, "" );
                btn.setScaled( true );
                btn.setBound( new Rectangle( getWidth( )
                        - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 25 )
                        - task_con_goto.getWidth( ), y + 2, task_con_goto.getWidth( ),
                        task_con_goto.getHeight( ) ) );
                btn.setbackgroudImage( task_con_goto );
                btn.addEventHandler( new EventHandler( )
                {
                    @Override
                    public boolean handleEvent( Event e )
                    {
                        // Starts as not handled, so events other than the three listed return
                        // false.
                        boolean handled = false;

                        switch ( e.event )
                        {
                        case 3:
                            // The sound plays before the conduct type is checked, so types outside
                            // 0 to 2 still play it and report the event as handled.
                            MediaManager.getInstance( ).playSound( 0, 0 );

                            switch ( tc.conductType )
                            {
                            case 0:

                                // 正在执行任务，不再提示新任务
                                NotifyCenter.clearNotifyNewTask( task );

                                // conductParam identifies the stage. The elite stage function is
                                // used when the player's elite stage info holds that stage id;
                                // otherwise the normal stage function is used.
                                int stageId = PlayerStageInfo.getStageId( tc.conductParam );
                                StageFunction func = GameFunction.getStage( );
                                if ( CommonData.player.eliteStageInfo.findStage( stageId ) != null )
                                    func = GameFunction.getEliteStage( );

                                func.setOpenStage( tc.conductParam );

                                // /////////////////新手指引///////////////////////////
                                if ( task.linkedGuide.size( ) > 0 )
                                {
                                    for ( Guide guide : task.linkedGuide )
                                    {
                                        GuideUI.addGuide( guide );
                                    }

                                    task.linkedGuide.get( task.linkedGuide.size( ) - 1 )
                                            .setToFunctionId( func.getFunctionId( ) );

                                    task.linkedGuide.clear( );

                                    close( );

                                    if ( GameFunction.getCurrentFunction( ) != GameFunction
                                            .getHome( ) )
                                        GameFunction.switchToFunction( GameFunction.FUNCTION_ID_HOME );
                                }
                                // //////////////////////////////////////////////////
                                // 非新手指引情况
                                else if ( GameFunction.getCurrentFunction( ) != func )
                                {
                                    GameFunction.switchToFunction( func );
                                }
                                else
                                {
                                    close( );
                                }

                                break;

                            case 1:
                            case 2:
                                // 按参数跳转到对应功能或界面
                                switch ( tc.conductParam )
                                {
                                case 0:
                                    GameFunction.switchToFunction( GameFunction.FUNCTION_ID_RECRUIT );
                                    break;

                                case 1:
                                    GameFunction.switchToFunction( GameFunction.FUNCTION_ID_FARM );
                                    break;

                                case 2:
                                    GameFunction.switchToFunction( GameFunction.FUNCTION_ID_HUNT );
                                    break;

                                case 4:
                                    CommonComponent.getUIPanel( ).gridMenu
                                            .openUI( Utilities
                                                    .getLocalizeString( R.string.TaskPanel_role ) );
                                    break;

                                case 5:
                                    CommonComponent.getUIPanel( ).gridMenu
                                            .openUI( Utilities
                                                    .getLocalizeString( R.string.MatingPanel_upgrade ) );
                                    break;

                                case 7:
                                    GameFunction.switchToFunction( GameFunction.FUNCTION_ID_ARENA );
                                    break;

                                default:
                                    break;
                                }

                                break;

                            default:
                                break;
                            }

                            handled = true;
                            break;

                        case 32768:
                            e.source.setbackgroudImage( task_con_goto_pressed );
                            handled = true;
                            break;

                        case 32769:
                            e.source.setbackgroudImage( task_con_goto );
                            handled = true;
                            break;
                        }

                        return handled;
                    }
                } );

                addChild( btn, new Rectangle( getWidth( )
                        - ResolutionHelper.sharedResolutionHelper( ).toScaledPixel( 200 ),
                        getHeight( ) - ResolutionHelper.sharedResolutionHelper( )
                                .toScaledPixel( 70 ), ResolutionHelper.sharedResolutionHelper( )
                                .toScaledPixel( 200 ), ResolutionHelper.sharedResolutionHelper( )
                                .toScaledPixel( 70 ) ) );
            }
        }
    }

}
