package com.talritia.loong.graphics.manager;

import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.base.JGNodeCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Nodes drawn on top of the current screen (e.g. the new-function icon over its dialog). They are
 * children of one root at the view centre (240,160), so a node at position 0,0 is drawn centred.
 * The main loop calls visit after the screen and its windows. Like JGActionManager it is meant for
 * the game thread.
 */
public class JGNodeManager {
	private static JGNodeManager instance;

	public static JGNodeManager sharedJGNodeManager() {
		// The instance is made on the first call with no lock, so this call belongs on the game
		// thread.
		if (instance == null)
			instance = new JGNodeManager();
		return instance;
	}

	private JGNodeCanvas root = new JGNodeCanvas();

	private JGNodeManager() {
		// Every node's position is taken relative to this root, so 0,0 means the view centre.
		root.setPosition(240, 160);
	}

	/**
	 * Takes one reference on the node, as JGNode.addChild does.
	 */
	public void addNode(JGNode node) {
		root.addChild(node);
	}

	/**
	 * Gives back the reference of addNode. A node that was never added is left alone.
	 */
	public void removeNode(JGNode node) {
		// Checking first keeps a node that was never added away from removeChild.
		if (root.getChildren().contains(node))
			root.removeChild(node);
	}

	public void visit(Graphics g) {
		root.visit(g);
	}
}
