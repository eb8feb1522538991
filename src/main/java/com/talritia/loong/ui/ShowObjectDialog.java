/*
 * Shows a popup that pairs a column of action buttons with a tip describing an object as it
 * applies to the player or to one of the player's pets. The constructor picks the owner and calls
 * makeContext. makeContext places and sizes the dialog near the given point, builds a nine-slice
 * background for the tip area and installs the button composite. A button press plays a sound,
 * notifies buttonHandler, closes the dialog and passes the dialog id and button index to the
 * script. Each paint rebuilds everything when the object asks for an update, then draws the tip on
 * the side chosen by isChangeDir.
 */
package com.talritia.loong.ui;

import android.graphics.PointF;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.gtvm.GTVM;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Scale9Image;
import javax.microedition.media.MediaManager;

public class ShowObjectDialog extends MessageDialogue
{
	private AbstractUnit owner;
	private IShowable showObject;
	private int x;
	private int y;
	private int btnWidth = 129;
	private int btnHeight = 66;
	private boolean isChangeDir = false;//按钮和tip换边显示
	private int tipRight;
	private int widthObjectTip;
	private int[] btnIds;
	private Scale9Image tipBg;

	public ShowObjectDialog( String ID, IShowable obj, int petID, int style, int[] btnIdxs,String[] btnImages, int x, int y, GTVM vm )
	{
		super( ID, "", true, style, vm );
	
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		// Only the button width follows the image scale; at a scale of 1.5 the width becomes 193.
		if(imgScale.x != 1.0)
			btnWidth = (int)(btnWidth*imgScale.x);
		
		removeStyleFlag( STYLE_BACKGROUND );
		btnIds = btnIdxs;
		if( btnImages != null ) buttonImg = btnImages;
		bg = null;
		showObject = obj;
		// A petID of -1 selects the player; any other value is passed to getPet.
		if(petID == -1)
			owner = CommonData.player;
		else 
			owner = CommonData.player.getPet(petID);
		this.x = x;
		this.y = y;
		makeContext();
	}

	private void makeContext()
	{
		ShowObjectTip tip = showObject.toTip( owner );
		
		// The dialog starts btnWidth left of x, so the buttons sit before x and the tip after it,
		// with a 10-pixel gap counted in rw. For x=300, btnWidth=129 and a tip 200 wide, rx=171
		// and rw=339.
		int rx = x - btnWidth;
		int rw = tip.getWidth()+btnWidth+10;
		isChangeDir = false;
		// Overflowing the right edge moves the buttons to x (or flush right) and puts the tip left
		// of them, ending at tipRight.
		if( rx + rw > World.viewWidth )  //x调整
		{
			// Continuing the example on a view 480 wide: 171+339 exceeds 480, and 129+300 fits, so
			// rx=300 and tipRight=290.
			if( btnWidth + x > World.viewWidth )
				rx = World.viewWidth - btnWidth;
			else
				rx = x;
			tipRight = rx - 10;
			
			isChangeDir = true;
			widthObjectTip = tip.getWidth();
		}
		else if( rx < 5 )
			rx = 5;
		
		
		// y is moved up so the bottom edge stays inside the view; the top is not clamped.
		int rh = tip.getHeight()+15;
		if( y + rh > World.viewHeight )
			y = World.viewHeight - rh;
		
		setBound(new Rectangle( rx, y, rw, rh ));

		computeSize();

		// The tip area is the dialog width minus the button column, so the bound must already be
		// computed here.
		int tipWidth = this.getWidth() - btnWidth;
		int tipHeight = this.getHeight();
		
		tipBg = new Scale9Image("tip_bg", tipWidth, tipHeight);
		// The 30-pixel borders keep their size while the middle stretches to tipWidth and
		// tipHeight; paintFirst draws the result through bg.
		tipBg.split(30, 30, 30, 30);
		bg = tipBg.getImage();

		setContainer( createDialogueComposite() );

		computeSize();
	}

	protected Composite createDialogueComposite()
	{
		Composite comp = new Composite();
		comp.setUiContainer( this );
		comp.setStyle( Widget.STYLE_NONE );
		comp.setSizeMode( Widget.SIZEMODE_RELATIVE );
		comp.setBound( new Rectangle( 0, 0, 0, 0 ) );

		int y = 0;
		for( int i = 0; i < buttonImg.length; i++ )
		{
			String btn = buttonImg[i];
			if( btn.endsWith( Utilities.getLocalizeString( R.string.General_close ) ) )
				continue;
			
			// The index comes from btnIds when it has an entry at i, otherwise from the 1-based
			// position i+1. Skipped close entries still use up a position.
			final int idx = btnIds != null && btnIds.length > i ? btnIds[i] : i+1;

			Button button = new Button( btn, btn );
			button.addStyleFlag(Widget.STYLE_FORCE_DRAWTITLE);
			button.setFtColor(0xFFFFFF);
			comp.addChild( button, new Rectangle( 0, y, 129, 66 ) );
			button.setbackgroudImage(ImageManager.obj_btn);
			
			y += btnHeight;
			button.addEventHandler( new EventHandler(){
				public boolean handleEvent( Event e )
				{
					// Event 3 is the press. The Java handler runs before close, and the script is
					// called after it.
					if( e.event == 3 )
					{
						MediaManager.getInstance().playSound(26, 0);

						if( buttonHandler != null )
							buttonHandler.buttonPressed( idx );

						close();

						if( vm != null )
							vm.call( "export_msgboxButtonPressed", 2, new Object[]{ id, idx});

						return true;
					}
					else if(e.event == 32768) {
						button.setbackgroudImage(ImageManager.obj_btn_pressed);
					}
					else if(e.event == 32769) {
						button.setbackgroudImage(ImageManager.obj_btn);
					}

					return false;
				}
			});
		}

		return comp;
	}

	public void paintBorder( Graphics g )
	{
	}
	
	public void paintWidget(Graphics g) {
		
		if(showObject != null)
		{
			if(showObject.isNeedUpdate()) {
				// This rebuilds the geometry and the background, and replaces the button composite
				// with a new one.
				makeContext();
				showObject.setNeedUpdate(false);
			}
			ShowObjectTip tip = showObject.toTip( owner );
			if(isChangeDir)
				tip.draw( g, tipRight-tip.getWidth()+3, getY()+5 );
			else
				tip.draw( g, getX()+btnWidth+3, getY()+5 );
		}
		
		super.paintWidget(g);
	}
	
	public void paintFirst(Graphics g) {
		
		// The clip is widened to the whole view because, on the swapped side, the background
		// starts left of the dialog's own bound.
		if( isChangeDir ) {
			g.setClip( 0, 0, World.viewWidth, World.viewHeight);
			g.drawImage( bg, tipRight-widthObjectTip, getY() );
		}
		else {
			g.setClip( 0, 0, World.viewWidth, World.viewHeight);
			g.drawImage( bg, getX()+btnWidth, getY());
		}
	}
	
	public void computeSize()
	{
		_h = _w = _y = _x = -1;
		super.computeSize();
	}
}
