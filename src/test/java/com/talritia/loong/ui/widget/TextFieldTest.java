/*
 * Checks the text field's round trip through the input activity. A tap on the field starts
 * InputActivity holding the field's text; send writes the edited text back and calls the window's
 * script with the registered event. Cancel leaves both the title and the script alone, and the
 * close-input style keeps the activity from starting at all. Robolectric's shadow of the game
 * activity supplies the started intent, which input() turns into a live activity.
 */
package com.talritia.loong.ui.widget;

import static com.talritia.loong.ui.widget.UITestSupport.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.gtvm.GTVM;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.activity.InputActivity;
import com.talritia.loong.ui.widget.UITestSupport.Form;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFieldTest {

	@After
	public void tearDown() {
		UITestSupport.stop();
	}

	/** The input activity the last tap opened, its edit box holding the field's text. */
	private static InputActivity input(String text) {
		// getNextStartedActivity removes the intent it returns, so each call sees only an activity
		// started since the previous call; the final assertNull relies on this.
		Intent intent = shadowOf(LoongActivity.instance).getNextStartedActivity();
		assertEquals(InputActivity.class.getName(), intent.getComponent().getClassName());
		InputActivity a = Robolectric.buildActivity(InputActivity.class, intent).setup().get();
		EditText edit = a.findViewById(R.id.input_edit);
		assertEquals(text, edit.getText().toString());
		// The text is appended to, so the field's new title shows the value really came back from
		// the edit box.
		edit.setText(text + "龙");
		return a;
	}

	@Test
	public void typedTextComesBackToTheFieldAndItsWindowHearsIt() throws Exception {
		UIPanel panel = UITestSupport.start();
		UIContainer ui = panel.createFromFile(new Form("frmName", 100, 100, 400, 200)
				.add(1, 0, "root", Widget.STYLE_NONE, 0, 0, 400, 200)
				.add(5, 1, "txtName", Widget.STYLE_NORMAL, 20, 20, 200, 40).bytes(), null, null);
		final List<Event> heard = new ArrayList<Event>();
		// The overridden call records args[0] on every script call, so heard counts how often the
		// window's script ran and with what event.
		ui.setVm(new GTVM("ui_name") {
			public Object call(String function, int argc, Object[] args) {
				heard.add((Event) args[0]);
				return null;
			}
		});
		ui.registerEvent("txtName", 15);
		panel.pushUI(ui);
		Widget field = ui.findWidget("txtName");

		// The window at 100,100 and the field at 20,20 in root put the field over 120..319 by
		// 120..159, so 130,130 hits it.
		tap(130, 130); // the press gives the field the focus, the click opens the input
		InputActivity a = input("txtName title");
		a.findViewById(R.id.input_send).performClick();
		assertTrue(a.isFinishing());
		assertEquals("txtName title龙", field.getTitle());
		assertEquals(1, heard.size());
		assertEquals(15, heard.get(0).event);
		assertSame(field, heard.get(0).source);

		tap(130, 130);
		input("txtName title龙").findViewById(R.id.input_cancel).performClick();
		assertEquals("txtName title龙", field.getTitle());
		assertEquals(1, heard.size());

		field.addStyleFlag(Widget.STYLE_TEXTFIELD_CLOSEINPUT);
		tap(130, 130);
		assertNull(shadowOf(LoongActivity.instance).getNextStartedActivity());
	}
}
