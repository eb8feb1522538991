/*
 * Hosts a root Composite as a top-level window and links it to a script VM. The constructors and
 * setContainer register this object as the composite's event handler and owner. paintBorder tiles
 * edge images and places corner, close-backing and title art outside the bound; paintFirst can
 * cover the view with the translucent layer built in setDarkBG. close sends event 255 to every
 * widget under the root and then removes the window from the UI panel. handleVMEvent passes an
 * event to the script only when the source widget's id has registered that event through
 * registerEvent.
 */
package com.talritia.loong.ui;

import android.graphics.PointF;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.EventRegister;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.gtvm.GTVM;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIContainer extends Widget implements EventHandler
{
	private Composite container;
	private GTVM vm;

	private Hashtable eventRegisterMap = new Hashtable();

	/**
	 * This constructor leaves container null, so setContainer must be called before computeSize or
	 * release, which use it directly.
	 */
	public UIContainer()
	{
		super();

		bgColor = 0xBC8C5E;
		initImage();
	}

	public UIContainer( String id, Composite container, String title )
	{
		super( id, title, STYLE_NORMAL );

		this.container = container;
		this.title = title;
		
		initImage();
		// Registering here routes the container's events to handleEvent, where event 255 closes
		// the window.
		container.addEventHandler( this );
		container.setUiContainer( this );

		bgColor = 0xBC8C5E;
	}
	
	public UIContainer( String id, Composite container, String title, GTVM v )
	{
		this( id, container, title );
		initImage();
		setVm( v );
	}
	
	protected void initImage(){
		yiceng_bianyuan = ImageManager.getImage( "yiceng_bianyuan" );
		yiceng_bianyuanzuo = ImageManager.getImage( "yiceng_bianyuanzuo" );
		yiceng_zhuanjiao = ImageManager.getImage( "yiceng_zhuanjiao" );
		guanbidichen = ImageManager.getImage( "guanbidichen" );
		biaoti = ImageManager.getImage( "biaoti" );
	}

	

	public void release()
	{
		super.release();
		// The first exception from any release ends the remaining releases and is ignored; the
		// container is still released afterwards.
		try{
			ImageManager.releaseImage(yiceng_bianyuan.getName());
			ImageManager.releaseImage(yiceng_bianyuanzuo.getName());
			ImageManager.releaseImage(yiceng_zhuanjiao.getName());
			ImageManager.releaseImage(guanbidichen.getName());
			ImageManager.releaseImage(biaoti.getName());
		}catch (Exception e) {
		}
		
		container.release();
	}

	public void fireWidgetEvent( int event, EventParam param )
	{

		fireWidgetEvent(container, event, param);
	}

	/**
	 * Walks the tree depth first: a Composite child gets the event and then its whole subtree. The
	 * composite passed in does not get the event itself.
	 */
	private void fireWidgetEvent( Composite comp, int event, EventParam param )
	{
		if( container != null )
		{
			for( int i = 0 ; i < comp.getChildren().size(); i++)
			{
				Widget widget= comp.getChildren().elementAt(i); 
				if(widget instanceof Composite)
				{
					widget.fireEvent(event, param);
					fireWidgetEvent((Composite)widget, event, param);
				}
				else
					widget.fireEvent(event, param);
			}
		}

	}
	

	public synchronized void registerEvent( String widgetID, int event )
	{
		// Each widget id has one EventRegister, created on first use; later calls add events to
		// that same register.
		EventRegister er = (EventRegister)eventRegisterMap.get( widgetID );
		if( er == null )
		{
			er = new EventRegister( widgetID );
			eventRegisterMap.put( widgetID, er );
		}

		er.registerEvent( event );
	}

	public void paintWidget( Graphics g )
	{
		if( container != null )
			container.paint( g );
	}

	public Widget findWidget( String id )
	{
		// id must not be null; a match on this window's own id returns the window before the tree
		// is searched.
		if( !id.equals( getId() ) )
			return findWidget( container, id );
		else
			return this;

	}

	/**
	 * Returns the first match in depth-first order, checking the composite's own id before its
	 * children and skipping null children.
	 */
	private Widget findWidget( Composite composite, String id )
	{

		Widget ret = null;

		if(composite.getId().equals(id))
		{
			return composite;
		}

		for( int j = 0; j < composite.getChildren().size(); j++)
		{
			Widget widget = composite.getChildren().get(j);

				if(widget == null)
				{
					continue;
				}
				if( widget instanceof Composite )
				{
					ret = findWidget( (Composite)widget, id );
					if( ret != null )
						return ret;

				}
				else
				{
					if( widget.getId().equals( id ) )
					{
						ret = widget;
						return ret;
					}

				}

		}
		return ret;
	}

	public void handleVMEvent( Event e )
	{
		// Events from widgets with no register are dropped; otherwise the script receives the
		// whole Event, but only when a VM is set.
		EventRegister er = (EventRegister)eventRegisterMap.get( e.source.getId() );
		if( er == null )
			return;

		if( er.isRegisterEvent( e.event ) && vm != null )
		{
			vm.call( "export_handleEvent", 1, new Object[]{ e } );
		}
	}

	public void close()
	{
		// Sending 255 before removal lets every widget in the tree react to the close.
		if( container != null )
			fireWidgetEvent( 255, null );

		CommonComponent.getUIPanel().removeUI( this );
	}  //关闭

	public boolean handleEvent( Event e )
	{
		// Because close itself sends 255, any widget that raises 255 through the container closes
		// the window.
		if( e.event == 255 )
		{
			close();
			return true;
		}

		return false;
	}

	public Widget findPointBaseWidget( int x, int y )
	{
		return container != null ? container.findPointBaseWidget( x, y ) : null;
	}

	public Widget findPointWidget( int x, int y )
	{
		return container != null ? container.findPointWidget( x, y ) : null;
	}
	
	protected Image bg;
	private static int BG_WIDTH = 200;
	private int BG_HEIGHT;
	private Image yiceng_bianyuan;
	private Image yiceng_bianyuanzuo;
	private Image yiceng_zhuanjiao;
	private Image guanbidichen;
	private Image biaoti;
	private int []border = {
			0x331107,		//0
			0x6F3F20,		//1
			0xF3C369,		//2 - 边框
			0xF3C369,		//3
			0xF3C369,		//4
			0xF3C369,		//5
			0x6D503A		//6
	};
	
	public  void paintBorder( Graphics g )
	{
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		
		// Tile counts round up by one so the last partial tile covers the remainder; a width of
		// 450 with 100-pixel tiles gives 5 tiles, and the clip trims the overhang.
		int countWidth = getWidth()/yiceng_bianyuan.getWidth() + 1;
		int countHeight = getHeight()/yiceng_bianyuanzuo.getHeight() + 1;
		g.setClip( getX(), getY(), getWidth(), getHeight() );
	
		for( int i = 0; i < countWidth; i++ )
		{
			g.drawImage( Image.createRotateImage("yiceng_bianyuan",yiceng_bianyuan,180), getX()+yiceng_bianyuan.getWidth()*i, getY()+getHeight()-yiceng_bianyuan.getHeight()+1 );
			g.drawImage( yiceng_bianyuan, getX()+yiceng_bianyuan.getWidth()*i, getY()-1 );
		}
	    for( int i = 0; i < countHeight; i++ )
	    {
	    	g.drawImage( yiceng_bianyuanzuo, getX()+getWidth()- yiceng_bianyuanzuo.getWidth(), getY()+yiceng_bianyuanzuo.getHeight()*i);
	    	g.drawImage( Image.createRotateImage("yiceng_bianyuanzuo",yiceng_bianyuanzuo,180), getX()-1,  getY()+yiceng_bianyuanzuo.getHeight() *i );
	    }
	    //背景外边
	    int cornerOffX = 5, cornerOffY = 7;

    	// Views 320 high use fixed offsets; otherwise both offsets scale by the horizontal image
    	// scale, so at 1.5 the values 5 and 7 become 7 and 10.
    	if(ResolutionHelper.sharedResolutionHelper().getViewSize().y == 320)
    	{
    		cornerOffX = 4;
    		cornerOffY = 5;
    	}
    	else if(imgScale.x != 1.0)
    	{
    		cornerOffX = (int)(cornerOffX*imgScale.x);
    		cornerOffY = (int)(cornerOffY*imgScale.x);
    	}
    	
		// The clip is widened to the view because corners, the close backing and the title are
		// offset outside the widget bound.
		g.setClip( 0, 0, World.viewWidth, World.viewHeight);
		g.drawImage( yiceng_zhuanjiao,  getX()-cornerOffX, getY()-cornerOffY );////左上角
		g.drawImage( yiceng_zhuanjiao,  getX()-cornerOffX, getY()+getHeight() -yiceng_zhuanjiao.getHeight()+cornerOffY,1, 4 );//左下角
		g.drawImage( yiceng_zhuanjiao,  getX()+cornerOffX+getWidth() -yiceng_zhuanjiao.getWidth() , getY()+getHeight() -yiceng_zhuanjiao.getHeight()+cornerOffY,3, 4 );//右下角
		
		cornerOffX = 10;
    	cornerOffY = 11;
    	
    	if(ResolutionHelper.sharedResolutionHelper().getViewSize().y == 320)
    	{
    		cornerOffX = 6;
    		cornerOffY = 7;
    	}
    	else if(imgScale.x != 1.0)
    	{
    		cornerOffX = (int)(cornerOffX*imgScale.x);
    		cornerOffY = (int)(cornerOffY*imgScale.x);
    	}
		
		g.drawImage( guanbidichen,  getX()+cornerOffX+getWidth() -guanbidichen.getWidth() , getY() -cornerOffY);//关闭按钮
		int biaotiOffY = 17;
		if(imgScale.x != 1.0) biaotiOffY = (int)(biaotiOffY*imgScale.x);
		// The title art is drawn as two copies that meet at the horizontal centre and sit
		// biaotiOffY above the top edge.
		g.drawImage( biaoti, getX() + getWidth()/2 - biaoti.getWidth(), getY() - biaotiOffY);
		g.drawImage( biaoti, getWidth()/2+getX(), getY() - biaotiOffY, 2, 4);	//标题  
    }
	
	public  void paintBackground( Graphics g )	{
		super.paintBackground(g);
	}

	/**
	 * Runs the VM's entry 2 when a VM is attached.
	 */
	public void processPacket()
	{
		if( vm != null )
			vm.execute( 2 );
	}

	/**
	 * v must not be null; binding it immediately runs execute(0) through initVM.
	 */
	public void setVm( GTVM v )
	{
		vm = v;
		vm.setUiContainer( this );
		initVM();
	}

	private void initVM()
	{
		vm.execute( 0 );
	}

	public GTVM getVm()
	{
		return vm;
	}

	public Composite getContainer()
	{
		return container;
	}

	public void setContainer( Composite container )
	{
		this.container = container;
		container.addEventHandler( this );
		container.setUiContainer( this );
	}

	public void adjustPosition()
	{
		Rectangle bound = getBound();

		// Centres the bound in the view; a width of 500 in a view 800 wide gives x = 150.
		bound.x = ( World.viewWidth - bound.width ) >> 1;
		bound.y = ( World.viewHeight - bound.height ) >> 1;

		computeSize();
	}

	public void computeSize()
	{
		container.computeSize();
	}
	
	
	private boolean transparent = false;
	public boolean isTransparent() {
		return transparent;
	}
	
	public void setTransparent(boolean t) {
		transparent = t;
	}
	
	public void paintFirst( Graphics g )
	{
		super.paintFirst(g);
		
		if(darkBG) {
			g.setClip( 0, 0, World.viewWidth, World.viewHeight);
			// The layer is drawn in 200-pixel strips until the view width is covered; its height
			// was taken from the view size in setDarkBG.
			for(int i = 0 ; i < World.viewWidth ; i += BG_WIDTH) {
				g.drawImage( bg, i, 0 );
			}
		}
	}

	
	public boolean isDarkBG() {
		return darkBG;
	}
	

	public void setDarkBG(boolean darkBG) {
		this.darkBG = darkBG;
		// This builds a 200 by view-height image filled with black at alpha 0xA0 (160 of 255). It
		// is rebuilt on every call with true, and it replaces any image a subclass stored in the
		// shared bg field.
		if(darkBG) {
			BG_HEIGHT = ResolutionHelper.sharedResolutionHelper().getViewSize().y;
			
			int []rgbBG = new int[BG_WIDTH*BG_HEIGHT];
			for(int i = 0 ; i < rgbBG.length ; i++)
				rgbBG[i] = 0xA0000000;
			
			bg = Image.createRGBImage(rgbBG, BG_WIDTH, BG_HEIGHT, true);
		}
	}

	private boolean darkBG = false;
	
}
