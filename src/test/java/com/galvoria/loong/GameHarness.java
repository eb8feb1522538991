package com.galvoria.loong;

import static org.junit.Assert.assertEquals;

import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.ResourcePackage;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.stringdraw.StringDraw;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.widget.EventParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Base of the screen and window tests: the game without its loop (placeholder images, an empty
 * item icon pack) connected to a server on a free port, where each request it sends is read.
 */
@RunWith(GameTestRunner.class)
@Config(shadows = PlaceholderImages.class)
public abstract class GameHarness {

	/** Serves the forms tests register. */
	public static class FormActivity extends LoongActivity {
		static final Map<String, byte[]> forms = new HashMap<String, byte[]>();

		@Override
		public InputStream getAssetStream(String filename) throws IOException {
			byte[] form = forms.get(filename);
			return form != null ? new ByteArrayInputStream(form) : super.getAssetStream(filename);
		}
	}

	private ServerSocket server;
	private Socket client;

	@Before
	public void startGame() throws Exception {
		Robolectric.buildActivity(FormActivity.class).get().initResolution();
		CommonComponent.closeAllUI();
		CommonProcessor.messageHandler.clear();
		CommonData.initGlobalVars();
		ImageManager.initUIRes();
		GameFunction.initFunctions();
		GameFunction.setCurrGameFunction(null);
		World.lastRunTime = 50;
		ResourcePackage.resourcePath = Files.createTempDirectory("res").toString();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		new ZipOutputStream(zip).close();
		resource("item.img", zip.toByteArray());
		GameItem.itemIcon = new ResourcePackage("item.img");
		Utilities.closeConnection();
		server = new ServerSocket(0);
		server.setSoTimeout(5000);
		new Thread(new Utilities("socket://127.0.0.1:" + server.getLocalPort(), 1, false, null)).start();
		client = server.accept();
		client.setSoTimeout(5000);
	}

	@After
	public void stopGame() throws IOException {
		Utilities.closeConnection();
		server.close();
	}

	/** The next request the game sent; fails unless it is main/sub. */
	protected UWAPSegment expect(int main, int sub) throws IOException {
		UWAPSegment s = UWAPSegment.readFrom(client.getInputStream());
		assertEquals("request", main + "/" + sub, s.mainType + "/" + s.subType);
		return s;
	}

	public static UWAPSegment seg(int main, int sub, Object... fields) throws IOException {
		UWAPSegment s = new UWAPSegment((byte) main, (byte) sub);
		for (Object f : fields) {
			if (f instanceof Byte) s.writeByte((Byte) f);
			else if (f instanceof Short) s.writeShort((Short) f);
			else if (f instanceof Integer) s.writeInt((Integer) f);
			else if (f instanceof Long) s.writeLong((Long) f);
			else if (f instanceof Boolean) s.writeBoolean((Boolean) f);
			else if (f instanceof String) s.writeString((String) f);
			else if (f instanceof byte[]) s.writeBytes((byte[]) f);
			else if (f instanceof int[]) s.writeInts((int[]) f);
			else if (f instanceof short[]) s.writeShorts((short[]) f);
			else if (f instanceof boolean[]) s.writeBooleans((boolean[]) f);
			else s.writeStrings((String[]) f);
		}
		return s;
	}

	/** The fields as DataOutputStream writes them: a segment's body. */
	public static byte[] record(Object... fields) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		seg(0, 0, fields).writeTo(frame);
		return Arrays.copyOfRange(frame.toByteArray(), 31, frame.size());
	}

	public static void reply(int main, int sub, Object... fields) throws IOException {
		CommonProcessor.handleSegment(seg(main, sub, fields));
	}

	/** The error packet answering request main/sub. */
	public static void error(int main, int sub, String msg) throws IOException {
		UWAPSegment s = seg(0, 0, (byte) main, (byte) sub, msg);
		s.error = true;
		CommonProcessor.handleSegment(s);
	}

	/** A file where World.findResource looks first. */
	public static void resource(String name, byte[] data) throws IOException {
		Files.write(Paths.get(ResourcePackage.resourcePath, name), data);
	}

	/** A .pip of one 1x1 frame and n animations showing it. */
	public static byte[] pip(int n) throws IOException {
		byte[] png = Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.write(new byte[] { 'P', 'I', 'P', 1 });
		dos.writeInt(png.length);
		dos.write(png);
		for (int v : new int[] { 1, 0, 0, 1, 1, n }) dos.writeShort(v);
		for (int i = 0; i < n; i++) for (int v : new int[] { 1, 0, 1 }) dos.writeShort(v);
		return bos.toByteArray();
	}

	/** The form name (see UIPanel): a window, its root and a widget per createWidget type and id. */
	public static void form(String name, Object... typeAndId) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(2 + typeAndId.length / 2);
		widget(dos, 0, -1, name, 1);
		widget(dos, 1, 1, "root", 2);
		for (int i = 0; i < typeAndId.length; i += 2) {
			widget(dos, (Integer) typeAndId[i], 2, (String) typeAndId[i + 1], 3 + i / 2);
		}
		FormActivity.forms.put("/" + name + ".ui", bos.toByteArray());
	}

	private static void widget(DataOutputStream dos, int type, int parent, String id, int globalId) throws IOException {
		dos.writeByte(type);
		dos.writeInt(parent);
		if (type == 1) dos.writeInt(0); // colorType
		dos.writeUTF(id);
		dos.writeInt(globalId);
		dos.writeUTF("");
		for (int v : new int[] { 0, 0, 0, 400, 300 }) dos.writeInt(v); // style, bound
		dos.write(new byte[2]); // sizeMode, scaled
		for (int v : new int[] { 0, 0xffffff, 0 }) dos.writeInt(v); // colours, font size
		dos.writeUTF("");
	}

	/** The top dialog's text, or null. */
	public static String dialogText() throws Exception {
		MessageDialogue md = CommonComponent.getUIPanel().getTopMessageDialog();
		if (md == null) return null;
		Field msg = MessageDialogue.class.getDeclaredField("msg");
		Field text = StringDraw.class.getDeclaredField("text");
		msg.setAccessible(true);
		text.setAccessible(true);
		return (String) text.get(msg.get(md));
	}

	public static void press(String button) {
		CommonComponent.getUIPanel().getTopMessageDialog().findWidget(button).fireEvent(3, new EventParam(0, 0, null));
	}

	public static void fire(String widget, int event, int eventX) {
		CommonComponent.getUIPanel().getTopUI().findWidget(widget).fireEvent(event, new EventParam(eventX, 0, null));
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) GameFunction.cycleFunction();
	}
}
