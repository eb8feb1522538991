package com.talritia.loong.ui.widget;

import android.graphics.Point;

import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.common.Utilities;
import com.galvoria.newui.GuideUI;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.HomeFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.image.ImageWapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Scale9Image;

import org.robolectric.Robolectric;

/**
 * The UI test scene: an 800x480 game activity (no game loop) that serves the forms a test puts
 * in FormActivity.forms, the home screen current, and blank stand-ins for window art not in the
 * tree yet (only for names without an image).
 */
class UITestSupport {

	public static class FormActivity extends LoongActivity {
		static final Map<String, byte[]> forms = new HashMap<String, byte[]>();

		@Override
		public InputStream getAssetStream(String filename) throws IOException {
			byte[] form = forms.get(filename);
			return form != null ? new ByteArrayInputStream(form) : super.getAssetStream(filename);
		}
	}

	private static final String[] ART = { "erceng_bianyuan", "erceng_zhuanjiao", "sanceng_dibianyuan",
			"sanceng_zhuanjiao2", "sanceng_zhuanjiao1", "task_con_fin_left", "task_con_fin_mid", "task_con_left",
			"task_con_mid", "task_con_fin", "task_con_doing", "task_con_goto_pressed", "task_con_goto",
			"weixuandi1" };

	static UIPanel start() throws Exception {
		Robolectric.buildActivity(FormActivity.class).get();
		World.viewWidth = 800;
		World.viewHeight = 480;
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		Utilities.initFonts();
		Field f = ImageManager.class.getDeclaredField("imgCache");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, ImageWapper> cache = (Map<String, ImageWapper>) f.get(null);
		for(String name : ART) {
			if(ImageManager.getImage(name) == null) {
				cache.put(name, new ImageWapper(Image.createImage(30, 30).getBitmap()));
			}
		}
		if(ImageManager.gameitem_panel_bg == null) {
			ImageManager.gameitem_panel_bg = new Scale9Image(Image.createImage(30, 30), -1, -1);
			ImageManager.gameitem_panel_bg_sel = ImageManager.gameitem_panel_bg;
		}
		GameFunction.setCurrGameFunction(new HomeFunction(GameFunction.FUNCTION_ID_HOME));
		return CommonComponent.getUIPanel();
	}

	static void stop() {
		CommonComponent.getUIPanel().closeAllUI();
		GuideUI.clearGuide();
		GameFunction.setCurrGameFunction(null);
		FormActivity.forms.clear();
	}

	/** Writes Integer as int, Byte as byte, Boolean as boolean, String as UTF. */
	static void write(ByteArrayOutputStream bytes, Object... values) {
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for(Object v : values) {
				if(v instanceof Integer) out.writeInt((Integer) v);
				else if(v instanceof Byte) out.writeByte((Byte) v);
				else if(v instanceof Boolean) out.writeBoolean((Boolean) v);
				else out.writeUTF((String) v);
			}
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A form file (UIPanel's format): record 0 the window; global id = record index. */
	static class Form {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private int count;

		Form(String name, int x, int y, int w, int h) {
			add(0, -1, name, Widget.STYLE_NONE, x, y, w, h);
		}

		/** type: UIPanel.createWidget's code; a Composite (1) gets colour type 2. */
		Form add(int type, int parent, String id, int style, int x, int y, int w, int h) {
			write(bytes, (byte) type, parent);
			if(type == 1) {
				write(bytes, 2);
			}
			write(bytes, id, count++, id + " title", style, x, y, w, h, (byte) Widget.SIZEMODE_ABSOLUTE, false,
					0x102030, 0xFFFFFF, 0, "");
			return this;
		}

		byte[] bytes() {
			return ByteBuffer.allocate(4 + bytes.size()).putInt(count).put(bytes.toByteArray()).array();
		}
	}

	/** A tap through the UI panel; whether it took the press. */
	static boolean tap(int x, int y) {
		boolean taken = CommonComponent.getUIPanel().pointerPressed(point(x, y));
		CommonComponent.getUIPanel().pointerReleased(point(x, y), true);
		return taken;
	}

	static EventParam point(int x, int y) {
		EventParam p = new EventParam(x, y, null);
		p.pointX = x;
		p.pointY = y;
		return p;
	}

	static String rect(Widget w) {
		return w.getX() + "," + w.getY() + "," + w.getWidth() + "," + w.getHeight();
	}

	/** The codes of the events a widget gets, and the last event. */
	static class Log implements EventHandler {
		final List<Integer> codes = new ArrayList<Integer>();
		Event last;

		Log(Widget w) {
			w.addEventHandler(this);
		}

		public boolean handleEvent(Event e) {
			codes.add(e.event);
			last = e;
			return false;
		}
	}
}
