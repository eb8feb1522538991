/*
 * Singleton that maps coordinates laid out for a 480x320 design space onto the real view, and
 * scales pixel sizes of images drawn for 800x480. init must run with the view size before any
 * conversion, because scale, imageScale and contentViewRect are set only there. Three view sizes
 * get fixed factors; every other size gets separate factors per axis for coordinates and one
 * uniform factor for images. contentViewRect always starts at 0,0, so the offsets added by the
 * transform methods are zero.
 */
package com.galvoria.loong;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.loong.graphics.data.Rectangle;

public class ResolutionHelper {
	private static ResolutionHelper instance;
	private Point           viewSize;
	private PointF          scale;          //游戏界面相对于480*320的比例
	private PointF          imageScale;     //使用的图片资源相对于800*480的比例
	/**
	 * 内容在view中的范围
	 */
	private Rectangle       contentViewRect;

	private ResolutionHelper(){

	}

	/**
	 * 初始化，根据视口大小进行坐标转换初始化
	 * @param size
	 */
	public void init( Point size ){
		// Copies size, so later changes to the caller's Point do not affect viewSize.
		viewSize = new Point( size );

		if( (viewSize.x == 480) && (viewSize.y == 320) ){
			contentViewRect = new Rectangle( 0, 0, viewSize.x, viewSize.y );
			scale = new PointF( 1, 1 );
			// Rounded ratios of 480/800 and 320/480.
			imageScale = new PointF( 0.6F, 0.67F );
			return ;
		}

		if( (viewSize.x == 800) && (viewSize.y == 480) ){
			contentViewRect = new Rectangle( 0, 0, viewSize.x, viewSize.y );
			// 800/480 and 480/320, measured against the 480x320 design space.
			scale = new PointF( 1.667F, 1.5F );
			imageScale = new PointF( 1, 1 );
			return ;
		}

		if( (viewSize.x == 854) && (viewSize.y == 480) ){
			contentViewRect = new Rectangle( 0, 0, viewSize.x, viewSize.y );
			scale = new PointF( 1.779F, 1.5F );
			imageScale = new PointF( 1, 1 );
			return ;
		}

		contentViewRect = new Rectangle( 0, 0, viewSize.x, viewSize.y );

		// Each axis stretches on its own: 1280x720 gives about 2.667 by 2.25.
		scale = new PointF( (float) viewSize.x * 1.0F / 480.0F, (float) viewSize.y * 1.0F / 320.0F );

		// Images use the smaller ratio on both axes to keep their aspect ratio: 1280x720 gives
		// min(1.6, 1.5) = 1.5.
		final float minScale = Math.min( (float) viewSize.x * 1.0F / 800.0F, (float) viewSize.y * 1.0F / 480.0F );

		imageScale = new PointF( minScale, minScale );
	}

	/**
	 * 480*320的坐标点对应到view的坐标
	 * @param p
	 * @return
	 */
	public Point transPoint(Point p){
		Point np = new Point(p);
		// Point fields are int, so the compound assignment truncates: (100, 50) at 800x480 becomes
		// (166, 75).
		np.x *= scale.x;
		np.y *= scale.y;
		np.x += contentViewRect.x;
		np.y += contentViewRect.y;
		return np;
	}

	/**
	 * 把像素转换成PointF
	 * @param p
	 * @return
	 */
	public PointF pixelToPointF(PointF p){
		PointF ret = new PointF( p.x, p.y );
		// Undoes the scaling of transPointF but subtracts no offset.
		ret.x /= scale.x;
		ret.y /= scale.y;

		return ret;
	}

	/**
	 * 480*320的坐标点对应到view的坐标( PointF版本 )
	 * @param p
	 * @return
	 */
	public PointF transPointF(PointF p){
		PointF np = new PointF( p.x, p.y );
		np.x *= scale.x;
		np.y *= scale.y;
		np.x += contentViewRect.x;
		np.y += contentViewRect.y;
		return np;
	}

	/**
	 * 480*320的坐标点对应到view的坐标
	 * @param r
	 * @return
	 */
	public Rectangle transRect(Rectangle r){
		// Width and height scale by the same factors as the position, so the rectangle keeps its
		// place and size relative to the view.
		Rectangle nr = new Rectangle( r.x, r.y, r.width, r.height );
		nr.x *= scale.x;
		nr.y *= scale.y;
		nr.width *= scale.x;
		nr.height *= scale.y;
		nr.x += contentViewRect.x;
		nr.y += contentViewRect.y;
		return nr;
	}

	/**
	 * 获取单实例
	 * @return
	 */
	public static ResolutionHelper sharedResolutionHelper(){
		if( instance == null ){
			instance = new ResolutionHelper();
		}
		return instance;
	}

	/**
	 * 将800*480保存的图片坐标转换成当前分辨率的
	 * @param pixel
	 * @return
	 */
	public int toScaledPixel(int pixel){
		int ret = pixel;
		if( (getImageScale().x != 1) ){

			// Uses only the x factor and truncates to int: 100 at 1280x720 gives 150.
			ret *= getImageScale().x;

		}

		return ret;
	}

	/**
	 *
	 * @param percentx 百分比
	 * @param percenty 百分比
	 * @return
	 */
	public static Point convertToWorldCoordinate(int percentx, int percenty) {
		Point ret = new Point();

		// Reads World's view size instead of viewSize, so it works without init; (50, 25) on an
		// 800x480 view gives (400, 120).
		double x = World.viewWidth * percentx / 100.0;
		double y = World.viewHeight * percenty / 100.0;

		ret.set((int)x, (int)y);

		return ret;
	}

	public Point getViewSize() {
		return viewSize;
	}

	public void setViewSize(Point viewSize) {
		// Does not recompute scale or imageScale; those keep the values from the last init.
		this.viewSize = viewSize;
	}

	/**
	 *  800*480保存的图片资源使用的分辨率放大或者缩小倍率
	 * @return
	 */
	public PointF getImageScale() {
		return imageScale;
	}
}
