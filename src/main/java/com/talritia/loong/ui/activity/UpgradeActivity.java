/*
 * Downloads a new application package from a static URL to external storage and hands it to the
 * system installer. open stores the URL and starts the screen, and onCreate starts a thread that
 * streams the file to disk and posts progress and completion codes to the UI handler. On
 * completion the installer is started and the main activity is finished. Cancel and back both ask
 * for confirmation first. Confirming sets a volatile flag that stops the loop after its current
 * block and finishes this screen.
 */
package com.talritia.loong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class UpgradeActivity extends Activity {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/**
	 * The directory is created with mkdir, which makes only the last path level.
	 */
	private static final String savePath = Environment.getExternalStorageDirectory().getPath()+"/xiaojiang/";
	private static final String saveFileName = savePath + "xiaojiang" + ".apk";

	private Button btnCancel;
	private ProgressBar progressBar;
	private TextView lblProg;

	/**
	 * Byte counts set by the download thread; fileSize comes from the response's content length.
	 */
	private long fileSize, downloadSize;
	private int progress;
	private Thread downLoadThread;

	private volatile boolean interceptFlag = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// 更新进度
				progressBar.setProgress(progress);
				DecimalFormat df = new DecimalFormat("#0.00");
				// Example: a fileSize of 3145728 and a downloadSize of 1048576 display as
				// 1.00M/3.00M.
				double size = (double)fileSize / 1024 / 1024;
				String strSize = df.format(size);
				double down = (double)downloadSize / 1024 / 1024;
				String strDown = df.format(down);
				lblProg.setText(strDown + "M/" + strSize + "M");
				break;
			case DOWN_OVER:
				// 安装应用
				installApk();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 下载apk文件
	 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				fileSize = length;
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(new File(saveFileName));

				int count = 0;
				byte[] buf = new byte[1024];

				// The flag is checked only after each block is written, so cancel takes effect at
				// the next loop pass.
				do {
					// Each pass reads up to 1024 bytes; progress is count times 100 over length,
					// so 512000 of 2048000 bytes gives 25.
					int numread = is.read(buf);
					count += numread;
					
					// 实时总大小
					downloadSize = count;
					// 更新进度
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// End of stream posts DOWN_OVER, so installation starts from the handler on
					// the UI thread.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 安装apk
	 */
	private void installApk() {
		// Returns silently when the file is missing.
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		LoongActivity.instance.startActivity(i);
		// The main activity is finished right after the installer starts.
		LoongActivity.instance.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		lblProg = (TextView) findViewById(R.id.lblProg);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消下载
				showEndConfirm();
			}
		});

		downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	// 返回确认退出
	private void showEndConfirm() {
		// The positive button stops the download and closes this screen; the negative one only
		// dismisses the dialog, and the download continues.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Utilities.getLocalizeString(R.string.UpgradeActivity_updata));
		builder.setMessage(Utilities.getLocalizeString(R.string.UpgradeActivity_stop));
		// 停止下载
		builder.setPositiveButton(Utilities.getLocalizeString(R.string.UpgradeActivity_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						interceptFlag = true;
						finish();
					}
				});
		// 继续下载
		builder.setNegativeButton(Utilities.getLocalizeString(R.string.UpgradeActivity_continue),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back never leaves directly; it goes to the same confirmation as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showEndConfirm();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/** 下载地址 */
	public static String downloadUrl;

	/**
	 * The URL is stored before startActivity because the thread started in onCreate reads it.
	 */
	public static void open(String downloadUrl) {
		try {
			// 当前activiy
			Activity active = LoongActivity.instance;
			Intent i = new Intent();
			UpgradeActivity.downloadUrl = downloadUrl;
			i.setClass(active, UpgradeActivity.class);
			active.startActivity(i);

		} catch (Throwable t) {

			t.printStackTrace();
		}
	}

}
