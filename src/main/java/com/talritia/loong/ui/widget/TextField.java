/*
 * An editable text box widget that opens InputActivity on a tap and draws its own text and
 * nine-slice background. Event 3 on a focused field passes this widget, a label, the current title
 * and a length limit to InputActivity.init, then calls InputActivity.open. While the UI panel
 * holds a container named frmMoneyTreeUI, both input and drawing change: input is limited to 20
 * digits, and the text is drawn centred as a number. The backgrounds are built lazily on the first
 * paint and freed in release.
 */
package com.talritia.loong.ui.widget;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.InputMethodManager;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.activity.InputActivity;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Scale9Image;

/**
 * 文本编辑框
 */

public class TextField extends Widget
{
    /**
     * Built in paintBackground on the first paint, so both stay null until then.
     */
    private Scale9Image background = null;
    private Scale9Image background_pressed = null;
    /**
     * Limit passed to InputActivity outside the money tree form; it defaults to 20 and is changed
     * through setLength.
     */
    private int length =20;//允许输入的长度
    public TextField( String id, String text )
    {
        super( id, text, STYLE_NORMAL );

        initHandler( );
    }
    
    @Override
    public void release() {
        super.release();
        
        // The null checks cover a field released before it was ever painted.
        if(background != null)
            background.release();

        if(background_pressed != null)
            background_pressed.release();
    }
    

    public TextField( String id )
    {
        this( id, "" );
    }

    public void initHandler( )
    {
        this.addEventHandler( new EventHandler( )
        {
            @Override
            public boolean handleEvent( Event e )
            {

                boolean ret = false;

                switch ( e.event )
                {
                case 3:
                    // With STYLE_TEXTFIELD_CLOSEINPUT set, the event is consumed without opening
                    // input.
                    if ( testStyleFlag( STYLE_TEXTFIELD_CLOSEINPUT ) )
                    {
                        ret = true;
                        break;
                    }

                    if ( hasFocus( ) )
                    {

                        // The money tree form gets a digits-only key listener and a fixed limit of
                        // 20; the length field is not used there.
                        if ( CommonComponent.getUIPanel( ).findUIContainer( "frmMoneyTreeUI" ) != null )
                        {
                            String sInputHint = Utilities
                                    .getLocalizeString( R.string.Spinner_clickInput );
                            // The input label is the widget name, or the localized hint when the
                            // name is empty.
                            InputActivity.init(
                                    TextField.this,
                                    !name.equals( "" ) ? name : sInputHint,
                                    title,
                                    20,
                                    new DigitsKeyListener( ) );

                            InputActivity.open( );
                        }
                        else
                        {
                            String sInputHint = Utilities
                                    .getLocalizeString( R.string.Spinner_clickInput );
                            InputActivity.init(
                                    TextField.this,
                                    !name.equals( "" ) ? name : sInputHint,
                                    title,
                                    length,
                                    null );

                            InputActivity.open( );
                        }
                    }

                    break;
                }

                // Stays false after input is opened, so only the close-input case reports the
                // event as handled.
                return ret;
            }
        } );
    }

    /**
     * Toggles the soft keyboard after a one-second delay on a fresh Timer thread, which the task
     * cancels once it has run.
     */
    public void openInputMethod( )
    {
        final Timer timer = new Timer( );
        timer.schedule( new TimerTask( )
        {
            @Override
            public void run( )
            {
                InputMethodManager imm = ( InputMethodManager ) LoongActivity.instance
                        .getSystemService( Context.INPUT_METHOD_SERVICE );
                imm.toggleSoftInput( 0, InputMethodManager.HIDE_NOT_ALWAYS );
                timer.cancel( );
            }
        }, 1000 );
    }

    @Override
    public void paintWidget( Graphics g )
    {
        // The colours are reset on every paint, so values set elsewhere do not last past the next
        // draw.
        ftColor = 0x000000;
        bgColor = 0xffffff;

        // 绘制文本
        g.setColor( ftColor );

        String text = title;

        // Password mode draws one asterisk for each character of title.
        if ( testStyleFlag( STYLE_PASSWORD ) )
        {
            text = "";

            for (int i = 0; i < title.length( ); i++ )
                text += "*";

        }

        if ( CommonComponent.getUIPanel( ).findUIContainer( "frmMoneyTreeUI" ) != null )
        {
            // Non-digit text, or text of 9 or more characters, is shown as 5, so "123456789" shows
            // as 5. An empty text passes isNumeric and is drawn as an empty string.
            if ( !isNumeric( text ) || text.length( ) >= 9 )
                text = "5";

            int sw = getFont( ).stringWidth( text );

            // x centres the text. y is the field bottom minus half the unused height: a height of
            // 40 and a font height of 20 give getY() plus 30.
            Tool.draw3DString(
                    g,
                    text,
                    getX( ) + ( getWidth( ) >> 1 ) - ( sw >> 1 ),
                    getY( ) + getHeight( ) - ( getHeight( ) - getFont( ).getHeight( ) >> 1 ),
                    ftColor,
                    bgColor,
                    36 );
        }
        else
        {
            Tool.draw3DString(
                    g,
                    text,
                    getX( ) + 10,
                    getY( ) + getHeight( ) - ( getHeight( ) - getFont( ).getHeight( ) >> 1 ),
                    ftColor,
                    bgColor,
                    36 );
        }
    }

    public boolean isNumeric( String str )
    {
        // Scans from the end and rejects any character outside ASCII 48 to 57, the digits 0 to 9;
        // an empty string returns true.
        for ( int i = str.length( ); --i >= 0; )
        {
            int chr = str.charAt( i );

            if ( chr < 48 || chr > 57 )
                return false;
        }
        return true;
    }

    @Override
    public void paintBorder( Graphics g )
    {
    }

    @Override
    public void paintBackground( Graphics g )
    {
        // Sized once to the field's size at first paint; later resizes keep the old dimensions.
        if ( background == null )
        {
            background = new Scale9Image( "shurukuang", -1, -1 );
            background.split( 10, 10, 10, 10 );
            background.setWidthAndHeight( getWidth( ), getHeight( ) );
        }

        if ( background_pressed == null )
        {
            background_pressed = new Scale9Image( "shurukuang0", -1, -1 );
            background_pressed.split( 10, 10, 10, 10 );
            background_pressed.setWidthAndHeight( getWidth( ), getHeight( ) );
        }

        Image img = background.getImage( );

        if ( isShowPress( ) )
            img = background_pressed.getImage( );

        // Drawn horizontally centred on the field, at its top edge.
        g.drawImage(
                img,
                getX( ) + getWidth( ) / 2 - img.getWidth( ) / 2,
                getY( ) );
    }

    /**
     * 设置允许输入的长度
     */
    public void setLength( int length )
    {
        this.length = length;
    }
    
    
    public int getLength()
    {
    	return this.length;
    }
}
