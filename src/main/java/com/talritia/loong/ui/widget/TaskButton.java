package com.talritia.loong.ui.widget;

import com.talritia.loong.ui.UIContainer;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.data.Task;

import javax.microedition.lcdui.Graphics;

/**
 * The menu button of the current task: the task's portrait, bouncing (jump, called each frame)
 * while the task is new or waiting to be handed in. A click opens the task window (form
 * frmTaskUI, script ui_task) with this task in its TaskPanel, unless that window is open.
 */
public class TaskButton extends Button {

	/** Bounce height per frame, in pixels. */
	private static final int[] JUMP = { 0, 3, 6, 8, 9, 8, 6, 3, 0, 0, 0, 0 };

	/**
	 * Jump heights: 8 frames rise and fall, then 4 frames rest at 0 before the next bounce.
	 */
	private Task task;
	private int jumpFrame;
	private int jumpDir;

	public TaskButton(String id, String title, int style) {
		super(id, title);
		setStyle(style);
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if(e.event == 3 && task != null) {
					// Only reached while a task is set; otherwise the click goes on to the older
					// handlers.
					openTaskUI();
					return true;
				}
				return false;
			}
		});
	}

	private void openTaskUI() {
		// Only one task window at a time; a click while it is open does nothing.
		if(CommonComponent.getUIPanel().findUIContainer("frmTaskUI") != null) {
			return;
		}
		UIContainer con = CommonComponent.getUIPanel().createFromFile("frmTaskUI", "ui_task");
		// Every TaskPanel in the window gets the task before the window is shown.
		for(Widget w : con.getContainer().getAllWidgets()) {
			if(w instanceof TaskPanel) {
				((TaskPanel) w).setTask(task);
			}
		}
		CommonComponent.getUIPanel().pushUI(con);
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * The task is new or finished and waiting for its bonus.
	 */
	public boolean isActived() {
		// taskState 3 is the finished state awaiting the bonus.
		return task != null && (task.isNew || task.taskState == 3);
	}

	/**
	 * One frame of the bounce: up for direction 0, down for 1.
	 */
	public void jump(int dir) {
		jumpDir = dir;
		// Every call advances one frame, whatever the direction; dir only sets the sign.
		jumpFrame = (jumpFrame + 1) % JUMP.length;
	}

	@Override
	public void paintWidget(Graphics g) {
		super.paintWidget(g);
		if(task == null || task.headImg == null) {
			return;
		}
		// An inactive task sits centred, even though jumpFrame keeps advancing.
		int dy = isActived() ? JUMP[jumpFrame] : 0;
		if(jumpDir == 0) {
			// Screen y grows downward, so direction 0 negates the offset to move the portrait up.
			dy = -dy;
		}
		g.drawImage(task.headImg, getX() + getWidth() / 2, getY() + getHeight() / 2 + dy,
				Graphics.HCENTER | Graphics.VCENTER);
	}
}
