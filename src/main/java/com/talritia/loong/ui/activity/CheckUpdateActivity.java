/*
 * Brings downloaded resources in line with a remote index before the game continues. A background
 * thread fetches the remote index and loads the local index, from the resource directory or, when
 * none is stored yet, from the packaged assets. It then downloads each path whose MD5 is missing
 * or different. Each file is checked after download and deleted on mismatch or error, and the
 * remote index replaces the local one only when every listed file succeeded, so failed files are
 * fetched again next time. The thread ends by finishing the screen and calling the static callback
 * set by open.
 */
package com.talritia.loong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.ResourcePackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

public class CheckUpdateActivity extends Activity {
	private ProgressBar progressBar;
	private TextView lblProg;
	private TextView title;
	private Thread downLoadThread = null;
	/**
	 * Static and shared, so calling open again before a run ends replaces the callback that run
	 * will call.
	 */
	private static IUpdateCallback callback;
	private String CDN = "http://cdn.example/list/";
	private int downloadSize = 0;
	private int downloaded = 0;

	/**
	 * Runs on the UI thread: what 0 carries the percent in arg1 and the current path in obj, while
	 * what 1 only refreshes the remaining-file count.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 更新进度
			if (msg.what == 0) {
				title.setText("还需要更新 " + (downloadSize - downloaded) + "个文件");
				lblProg.setText("(" + downloaded + "/" + downloadSize + ") 正在下载 " + msg.obj);
				progressBar.setProgress(msg.arg1);
			} else if (msg.what == 1) {
				title.setText("还需要更新 " + (downloadSize - downloaded) + "个文件");
			}
		}
	};

	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Both remote and local indexes use the same format: a big-endian int count, then
				// that many pairs of modified-UTF-8 strings, path first and MD5 hex second.
				URL url = new URL(CDN + "list.index");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();

				// 一次read可能读不满，循环读到流尾取完整的索引（分块传输时没有长度）
				ByteArrayOutputStream index = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int n;
				while ((n = is.read(data)) > 0)
					index.write(data, 0, n);
				// The raw bytes are kept so they can later be written unchanged as the new local
				// index.
				byte[] indexData = index.toByteArray();
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(indexData));

				UpdateList remoteList = new UpdateList();
				int size = dis.readInt();
				try {
					for (int i = 0; i < size; i++) {
						String path = dis.readUTF();
						String md5 = dis.readUTF();
						remoteList.addItem(path, md5);
					}
				} catch (Exception e) {
					// A truncated or malformed remote index aborts the whole update and jumps to
					// the final finish and callback.
					throw new IOException("list.index有误", e);
				}

				File updatePath = new File(ResourcePackage.resourcePath);
				if (!updatePath.exists())
					updatePath.mkdirs();

				File updateFile = new File(ResourcePackage.resourcePath + "/" + "list.index");
				if (updateFile.exists()) {
					dis = new DataInputStream(new FileInputStream(updateFile));
				} else { // 第一次安装
					// On first install the packaged asset serves as the local index.
					dis = new DataInputStream(LoongActivity.instance.getAssetStream("/" + "list.index"));
				}
				UpdateList localList = new UpdateList();
				// 读取本地list
				if (dis != null) {
					size = dis.readInt();
					// Parse errors in the local index are swallowed and the entries read so far
					// are kept; any missing entries simply count as needing download.
					try {
						for (int i = 0; i < size; i++) {
							String path = dis.readUTF();
							String md5 = dis.readUTF();
							localList.addItem(path, md5);
						}
					} catch (Exception e) {
					}
				}

				// 获取需要更新列表
				List<String> updaters = localList.different(remoteList);
				// Example: local {a:1, b:2} and remote {a:1, b:3, c:4} give b and c, in no fixed
				// order; files listed only locally are left alone.
				downloadSize = updaters.size();
				handler.sendEmptyMessage(1);
				boolean failed = false;
				for (String path : updaters) {
					File file = new File(ResourcePackage.resourcePath + "/" + path);
					try {
						// An entry whose canonical path falls outside the resource directory, for
						// example through .., is skipped without marking the run as failed.
						if (!isInside(updatePath, file)) {
							continue;
						}
						// 1.下载文件
						if (!file.exists()) {
							file.getParentFile().mkdirs();
							file.createNewFile();
						}
						// 2.开始下载
						FileOutputStream fos = new FileOutputStream(file);
						MessageDigest digest = MessageDigest.getInstance("MD5");

						// 3.获取文件流
						url = new URL(CDN + path);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						int length = conn.getContentLength();
						is = conn.getInputStream();

						int count = 0;
						byte[] buf = new byte[1024];
						do {
							int numread = is.read(buf);
							count += numread;
							// 更新进度条
							int progress = (int) (((float) count / length) * 100);
							// 更新进度
							Message msg = new Message();
							msg.arg1 = progress;
							msg.obj = path;
							msg.what = 0;
							handler.sendMessage(msg);
							// A read returning zero or -1 ends the file, and downloaded is bumped
							// before the MD5 check, so it counts finished transfers.
							if (numread <= 0) {
								downloaded++;
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
							digest.update(buf, 0, numread);
						} while (true);
						// 关闭流
						fos.close();
						// 4.校验MD5
						localList.addItem(path, String.format("%032x", new BigInteger(1, digest.digest())));
						// The computed hash overwrites this path's local entry, so calling
						// different() again shows whether it now matches the remote MD5; %032x
						// keeps leading zeros so both 32-character hex strings compare equal.
						if (localList.different(remoteList).contains(path))
							throw new IOException(path + " MD5不符");

					} catch (Exception e) {
						// Any failure deletes the file and sets failed, but the loop goes on with
						// the remaining paths.
						e.printStackTrace();
						// 没下载完整或校验不符的文件删掉，下次再下载
						file.delete();
						failed = true;
					}
				}

				// 更新list文件（有文件未更新成功时不写，下次再下载）
				if (updaters.size() > 0 && !failed) {
					// 写入文件
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(updateFile);
					fos.write(indexData);
					fos.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached after success or after a caught IOException alike, so the callback fires
			// whether or not the update worked.
			finish();
			if (callback != null)
				callback.onFinish();
		}
	};

	/**
	 * Canonical paths resolve .. and symbolic links; the added separator keeps a sibling such as
	 * res2 from matching base res.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkupdate);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		lblProg = (TextView) findViewById(R.id.lblProg);
		title = (TextView) findViewById(R.id.textView1);
		title.setText("正在检查文件更新，请稍候...");

		// Starts at most one download thread per activity instance.
		if (downLoadThread == null) {
			downLoadThread = new Thread(downloadRunnable);
			downLoadThread.start();
		}
	}

	/**
	 * Stores the callback first, then starts the screen from the main activity; if starting fails,
	 * the error is only printed and the callback is never called.
	 */
	public static void open(IUpdateCallback callback) {
		try {
			// 当前activiy
			Activity active = LoongActivity.instance;
			Intent i = new Intent();
			CheckUpdateActivity.callback = callback;
			i.setClass(active, CheckUpdateActivity.class);
			active.startActivity(i);

		} catch (Throwable t) {

			t.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the screen can only close when the thread finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
