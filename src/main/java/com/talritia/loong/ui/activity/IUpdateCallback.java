package com.talritia.loong.ui.activity;

/**
 * Told by CheckUpdateActivity that the resource update is over (files fetched, or nothing to
 * fetch), so the game can go on with what it was waiting for.
 */
public interface IUpdateCallback {
	/**
	 * Takes no result: an update that fetched files and one that fetched none end the same way.
	 */
	void onFinish();
}
