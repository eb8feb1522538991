package com.galvoria.loong.common;

import com.galvoria.loong.World;
import com.galvoria.loong.common.data.Task;
import com.talritia.loong.meng.cmge.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * On-screen banners for a new task, a task ready to hand in, a finished task and a level-up.
 * Banners queue up and play one at a time: each slides up into place near the top of the screen
 * and stays for ANI_FRAMES frames. World calls draw once per frame, over everything else; hasAni
 * is true while a banner is queued or playing. A task has at most one banner queued, its latest.
 */
public class NotifyCenter
{

	/**
	 * Counted in draw calls, not time, so a banner lasts 40 frames at whatever rate World runs.
	 */
	private static final int ANI_FRAMES = 40;
	private static final int SLIDE_FRAMES = 8;

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 30);
	private static List<Notice> notices = new ArrayList<Notice>();

	private static class Notice
	{
		String text;
		int color;
		Task task;
		int frame;

		Notice(String text, int color, Task task)
		{
			this.text = text;
			this.color = color;
			this.task = task;
		}
	}

	/**
	 * Announces a new task, or one ready to hand in once its state is 3.
	 */
	public static void notifyNewTask(Task task)
	{
		Notice n;
		// Only state 3 gives the green hand-in banner. Every other state is announced as a new
		// task.
		if (task.taskState == 3)
			n = new Notice(Utilities.getLocalizeString(R.string.NotifyCenter_taskCanSubmit,
					task.title), 0x00FF00, task);
		else
			n = new Notice(Utilities.getLocalizeString(R.string.NotifyCenter_newTask,
					task.title), 0xFFFF00, task);
		// The remove and the add share one lock, so each task has at most one banner, its latest,
		// at the end of the queue.
		synchronized (notices)
		{
			removeTask(task);
			notices.add(n);
		}
	}

	/**
	 * The player is on the task now: it is no longer new and its banner is dropped.
	 */
	public static void clearNotifyNewTask(Task task)
	{
		task.isNew = false;
		synchronized (notices)
		{
			removeTask(task);
		}
	}

	public static void notifyTaskFinished()
	{
		add(new Notice(Utilities.getLocalizeString(R.string.NotifyCenter_taskFinished),
				0x00FF00, null));
	}

	public static void notifyLevelUp()
	{
		add(new Notice(Utilities.getLocalizeString(R.string.NotifyCenter_levelUp), 0xFF8000,
				null));
	}

	public static boolean hasAni()
	{
		synchronized (notices)
		{
			return !notices.isEmpty();
		}
	}

	/**
	 * Plays one frame of the current banner; called by World each frame.
	 */
	public static void draw(Graphics g)
	{
		Notice n;
		synchronized (notices)
		{
			if (notices.isEmpty())
				return;
			n = notices.get(0);
			// frame counts from 1. The banner shows for frames 1 to 40, and the call that reaches
			// 41 removes it and draws nothing.
			if (++n.frame > ANI_FRAMES)
			{
				notices.remove(0);
				return;
			}
		}
		// The banner starts 28 px below its place at frame 1 ((8-1)*4) and rises 4 px a frame
		// until frame 8. For example, viewHeight 480 gives y 148 at frame 1 and 120 from frame 8
		// on.
		int y = (World.viewHeight >> 2) + Math.max(0, SLIDE_FRAMES - n.frame) * 4;
		// Drawing happens outside the lock, so other threads can queue banners meanwhile. The
		// caller's font is put back afterwards.
		Font old = g.getFont();
		g.setFont(font);
		Tool.draw3DString(g, n.text, World.viewWidth >> 1, y, n.color, 0, Graphics.HCENTER
				| Graphics.TOP);
		g.setFont(old);
	}

	private static void add(Notice n)
	{
		synchronized (notices)
		{
			notices.add(n);
		}
	}

	private static void removeTask(Task task)
	{
		// Walks backwards so a removal does not skip the next entry. Tasks match by identity.
		// Callers hold the notices lock.
		for (int i = notices.size() - 1; i >= 0; i--)
		{
			if (notices.get(i).task == task)
				notices.remove(i);
		}
	}
}
