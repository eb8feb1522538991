/*
 * Drives the bug report activity through Robolectric: it enters text, sends the report, confirms,
 * and checks the request and the wait dialog. A server error on that request must then swap the
 * wait dialog for the failure dialog. The activity is made the top task, and the main looper is
 * idled so that posted work runs before each check.
 */
package com.talritia.loong.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.net.UWAPSegment;
import com.talritia.loong.meng.cmge.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BugFeedBackActivityTest extends GameHarness {

	/** The screen keeps its last instance; later tests' error packets are not for it. */
	@After
	public void closeReport() {
		BugFeedBackActivity.instance = null;
	}

	@Test
	public void sentReportWaitsForTheServerAndShowsItsRefusal() throws Exception {
		// The activity is listed as the top running task, so the error handling sees the report
		// screen on top.
		BugFeedBackActivity a = Robolectric.buildActivity(BugFeedBackActivity.class).setup().get();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));

		a.edtxt.setText("进不去副本");
		a.btnsend.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The send is posted to the main looper, so the looper must be idled before the 127/1
		// request can be read.
		shadowOf(Looper.getMainLooper()).idle();
		UWAPSegment report = expect(127, 1);
		assertEquals("进不去副本", report.readString());
		assertTrue(a.waitAlertDialog.isShowing());

		// the server's error reaches the report screen on top: the wait ends in the failure dialog
		error(127, 1, "busy");
		// The error is handled through the main looper too, so the looper is idled again before
		// the dialogs are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.waitAlertDialog.isShowing());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(a.failDialog, shown);
		assertEquals(a.getString(R.string.BugFeedback_netwrong), shadowOf(shown).getMessage());
	}
}
