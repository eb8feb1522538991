package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvoria.loong.LoongActivity;

/**
 * A nine-slice image: split(left, top, right, bottom) cuts the source into corners that keep
 * their size, edges stretched along their side and a centre stretched both ways. getImage
 * renders it at the current size (−1 = the source's size) and keeps the result until the size
 * or the split changes. Without split the source is cut in thirds.
 */
public class Scale9Image {
	private Image src;
	private int width, height;
	private int left, top, right, bottom;
	private Image image;

	public Scale9Image(String imageName, int width, int height) {
		this(Image.createImage(LoongActivity.instance, imageName, false), width, height);
	}

	public Scale9Image(Image src, int width, int height) {
		this.src = src;
		split(src.getWidth() / 3, src.getHeight() / 3, src.getWidth() / 3, src.getHeight() / 3);
		setWidthAndHeight(width, height);
	}

	public void split(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		image = null;
	}

	public void setWidthAndHeight(int width, int height) {
		width = width < 0 ? src.getWidth() : width;
		height = height < 0 ? src.getHeight() : height;
		if (width != this.width || height != this.height) {
			this.width = width;
			this.height = height;
			image = null;
		}
	}

	public Image getImage() {
		if (image == null) {
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			int sw = src.getWidth(), sh = src.getHeight();
			int[] sx = { 0, left, sw - right, sw };
			int[] sy = { 0, top, sh - bottom, sh };
			int[] dx = { 0, left, width - right, width };
			int[] dy = { 0, top, height - bottom, height };
			for (int j = 0; j < 3; j++) {
				for (int i = 0; i < 3; i++) {
					if (dx[i + 1] > dx[i] && dy[j + 1] > dy[j]) {
						c.drawBitmap(src.getBitmap(), new Rect(sx[i], sy[j], sx[i + 1], sy[j + 1]),
								new Rect(dx[i], dy[j], dx[i + 1], dy[j + 1]), p);
					}
				}
			}
			image = Image.createImage(b);
		}
		return image;
	}

	public void release() {
		src.release();
		if (image != null) {
			image.release();
			image = null;
		}
	}
}
