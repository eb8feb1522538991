/*
 * Hosts the game as a full-screen landscape activity and ties the platform lifecycle to the game
 * engine and the channel SDKs. onCreate sets up the window, then initActivity measures the screen
 * and startApp builds the World view, starts its run thread and installs a crash reporter, guarded
 * by the static isRun flag. Pause, resume, activity results and destroy are forwarded to the media
 * manager and to each SDK helper. Static fields, the static instance above all, let handlers and
 * static helpers such as exit and onNetwork reach the running activity.
 */
package com.galvoria.loong;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talritia.chlplugins.IPluginsCallback;
import com.talritia.chlplugins.TalritiaChannelPlugins;
import com.talritia.chlplugins.common.UserInfo;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.FrmVIPUI;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.TalkingDataHelper;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.gateway.GatewayHelper;
import com.galvoria.loong.gtvm.GTVM;
import com.galvoria.loong.net.UWAPSegment;
import com.elberel.game.agent.GameAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaManager;

public class LoongActivity extends Activity {

	/**
	 * Set by the constructor and cleared by exit(); static methods and the handlers below read it,
	 * so they need an activity to have been constructed.
	 */
	public static LoongActivity instance;
	/**
	 * Static guard for startApp, so only the first call builds the World and its thread;
	 * destroyApp resets it to false.
	 */
	public static boolean isRun;
	public static boolean isLandspace = false;
	protected World world;
	public final static int RETCODE_IGBMODEL = 1;
	public final static int RETCODE_CHAT = 2;
	public static boolean SHOW_FPS = false;
	public static boolean DEBUG = false;
	public static boolean DUMP_MEM = false;
	public static Display display;
	protected GTVM currTempGTVM;

	/**
	 * Message.what codes posted to loginHandler; only the values 3, 4, 7 and 9 have cases there,
	 * and any other code falls to the empty default.
	 */
	public static final int HANDLER_TYPE_TENCENT = 0;
	// 当当
	public static final int HANDLER_TYPE_DOWNJOY = 1;

	public static final int HANDLER_TYPE_UC = 2;
	public static final int HANDLER_TYPE_360 = 3;
	public static final int HANDLER_TYPE_XIAOMI = 4;

	public static final int HANDLER_TYPE_91 = 5;
	public static final int HANDLER_TYPE_XINMEI = 6;
	public static final int HANDLER_TYPE_GATEWAY = 7;

	public static final int HANDLER_TYPE_BAIDU = 8;
	public static final int HANDLER_TYPE_OTHER = 9;

	public static boolean ucLoginOk = false;
	public static boolean downJoyLoginOk = false;

	public static boolean TT360_LOGIN_OK = false;
	public static boolean XIAOMI_LOGIN_OK = false;
	public static boolean XINMEI_LOGIN_OK = false;
	public static boolean GATEWAY_LOGIN_OK = false;
	public static boolean BAIDU_LOGIN_OK = false;
	public static boolean appPaused = false;

	private boolean isAppForeground = true;
	/**
	 * 打开充值界面
	 */
	public Handler openChargeUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FrmVIPUI fvui = new FrmVIPUI();
			fvui.openChargeUI();
		}
	};

	public Handler cmccHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 shows an exit prompt, 1 a help text and 2 an about text; other values only
			// reach super.handleMessage.
			if (msg.what == 0) {
				String msgStr = "更多精彩游戏\n尽在游戏频道\ng.10086.cn";
				AlertDialog alertDialog = new AlertDialog.Builder(instance)
						.setTitle("退出提示")
						.setMessage(msgStr)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									// Both buttons end with finish(), which also opens
									// CommonData.exitURL when that string is not empty.
									public void onClick(DialogInterface dialog,
											int which) {

										Intent intent = new Intent();// 创建Intent对象
										intent.setAction("android.intent.action.VIEW");
										intent.setData(Uri
												.parse("http://game.10086.cn/a/"));
										intent.setClassName(
												"com.android.browser",
												"com.android.browser.BrowserActivity");
										instance.startActivity(intent);
										instance.finish();
									}
								}).setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										instance.finish();
									}
								}).create();// 创建按钮
				alertDialog.show();
			} else if (msg.what == 1) {
				String msgStr = "职业介绍\n" + "武神：战士型职业，血长防高，队友的依靠。\n"
						+ "斗皇：敏捷型职业，擅长中距离作战，高回避高暴击。\n"
						+ "天师：法师型职业，体力虽差但有强大的攻击力。\n" + "\n功能开放\n" + "摇钱树：10级开放\n"
						+ "阵型：15级开放\n" + "龙珠：17级开放\n" + "斗神殿：20级开放\n" + "选秀宫：22级开放\n"
						+ "试炼：24级开放\n" + "帮派：27级开放\n" + "蟠桃园：31级开放\n" + "寻宝：36级开放\n"
						+ "大仙解签：39级开放";
				AlertDialog alertDialog = new AlertDialog.Builder(instance)
						.setTitle("游戏帮助").setMessage(msgStr).create();// 创建按钮
				alertDialog.show();
			} else if (msg.what == 2) {
				AlertDialog alertDialog = new AlertDialog.Builder(instance)
						.setTitle("关于")
						.setMessage(
								"示例信息有限公司为《天朝小将_OANS》游戏的软件著作权人。\n"
										+ "    示例信息有限公司授权示例信息在中国大陆从事本游戏的商业运营。\n"
										+ "    示例信息授权中国移动通信集团江苏有限公司在中国大陆从事本游戏的商业运营，同时负责处理本游戏运营的相关客户服务及技术支持。\n"
										+ "客服邮箱：\nservice@support.example\n客服电话：010-00000000")
						.create();// 创建按钮
				alertDialog.show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 登录请求
	 * 
	 * Message what 3:360 4:xiaomi 7:gateway 9:other
	 */
	public Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The first two cases only warn when onNetwork() finds no connection and start no
			// login; the gateway case shows a loading message before requesting the login.
			switch (msg.what) {
			case HANDLER_TYPE_360:// 360
				if (!onNetwork()) {
					MessageDialogue.openInfo("",
							Utilities.getLocalizeString(R.string.MessageDialogue_No_Network), null);
				}
				break;
			case HANDLER_TYPE_XIAOMI:// xiaomi
				if (!onNetwork()) {
					MessageDialogue.openInfo("",
							Utilities.getLocalizeString(R.string.MessageDialogue_No_Network), null);
				}
				break;
			case HANDLER_TYPE_GATEWAY: {// gateway
				MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.LoadingScreen_loading),
						null);
				GatewayHelper.getHelper().requestLogin();
				break;
			}
			case HANDLER_TYPE_OTHER:// 其他渠道
				// On success the plugin's user id and token are passed as name and password to the
				// game's own login request; onFailed leaves the state unchanged.
				TalritiaChannelPlugins.inst().login(instance,
						new IPluginsCallback() {

							public void onSuccess(UserInfo user) {
								String name = user.getUserId();
								String passwd = user.getToken();

								GameFunction.getLogo().requestLogin(name,
										passwd);
							}

							public void onFailed(String reson) {

							}

							public void onSelfLogin() {
								// Reuses the saved credentials when a login name is stored;
								// otherwise the registration form is pushed for a new account.
								Map<String, String> loginData = CommonData.getLoginData();
								if(loginData.get("loginname") != null){
									GameFunction.getLogo().requestLogin(loginData.get("loginname"), loginData.get("password"));
								}else{
									UIContainer ui  = CommonComponent.getUIPanel().createFromFile("frmRegisterNew", "ui_registerNew");
									CommonComponent.getUIPanel().pushUI(ui);
								}
							}
						});
				break;
			default:
				break;
			}

		}
	};

	public LoongActivity() {
		instance = this;
	}

	/**
	 * Writes a heap dump to input.hprof at the external storage root; an IOException is only
	 * printed.
	 */
	public void generateHprof() {

		try {
			Debug.dumpHprofData(Environment.getExternalStorageDirectory()
					.getPath() + "/input.hprof");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the global palette in Tool; CLR_BORDER must be built last because its rows copy
	 * colours assigned above, and moving it earlier would capture the old values.
	 */
	protected void initClrPlan() {
		Tool.CLR_TINT = 0xFFFFFFFF;
		Tool.CLR_LIGHT = 0xFFFED887;
		Tool.CLR_DARK = 0xFFFFC673;
		Tool.CLR_TITLE = 0xFFFFEEA5;
		Tool.CLR_TEXT_NORMAL = 0xFF9A5A58;
		Tool.CLR_TEXT_LIGHT = 0xFFFFFFFF;
		Tool.CLR_TEXT_DARK = 0xFF000000;
		Tool.CLR_VERYDARK = 0xFF9A5A58;
		Tool.CLR_GRAY = 0xFF888888;

		Tool.CLR_L_DARK = 0xFFFED887;
		Tool.CLR_L_LIGHT = 0xFFFFEBAE;
		Tool.CLR_GRAY_DARK = 0xFF9B8A95;
		Tool.CLR_GRAY_LIGHT = 0xFFAFA1A4;
		Tool.CLR_BORDER = new int[][] { { 0xFF0E2521, 0xFFF6C372, 0xFF0E2521 },
				{ Tool.CLR_LIGHT }, { Tool.CLR_VERYDARK },
				{ Tool.CLR_VERYDARK, Tool.CLR_TEXT_DARK, Tool.CLR_TINT },
				{ Tool.CLR_DARK }, { Tool.CLR_LIGHT }, { Tool.CLR_DARK },
				{ Tool.CLR_TITLE }, { Tool.CLR_VERYDARK }, { Tool.CLR_GRAY } };

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before any content view is set, and initActivity
		// sets the World as content through startApp, so this call must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 渠道插件
		TalritiaChannelPlugins.inst().onCreate(this);

		initActivity();
		GatewayHelper.getHelper().onCreate(this);
		GameAgent.inst().onActivityCreate(this);
	}

	/**
	 * 添加桌面快捷方式
	 * */
	public void addShortcut() {
		// A shortcut is added only when the launcher query finds none and the build is not one of
		// the two channel builds tested here, which always skip it.
		boolean flag = isShortcutInstalled();
		if (CommonData.isTencentVersion() || CommonData.isUCVersion()) {
			flag = true;
		}
		if (!flag) {
			addShortcutToDesktop();
		}
	}

	protected void initActivity() {
		// Screen size must be measured first because startApp creates the World, which is sized
		// from World.viewWidth and viewHeight.
		instance.initResolution();
		instance.startApp();
	}

	protected void initLocale() {
		String version = CommonData.versionString;
		Locale newloc = Locale.getDefault();
		// Takes the text after the first '-' of the version string; with no '-', indexOf gives -1
		// and the whole string is tested, e.g. "1.2-ATW" yields "ATW" and selects the Taiwan
		// locale.
		if (version.substring(version.indexOf("-") + 1).startsWith("ATW")) {
			newloc = Locale.TAIWAN;
		}
		Configuration conf = new Configuration();
		conf.locale = newloc;
		instance.getResources().updateConfiguration(conf, null);
		Locale.setDefault(newloc);
	}

	protected void initResolution() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		World.viewWidth = metric.widthPixels; // 屏幕宽度（像素）
		World.viewHeight = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		String model = Build.MODEL;
		CommonData.DEVICE_MODEL = model;
		// This one device model gets 45 pixels less height before the resolution helper and fonts
		// are set up.
		if (model.equals("GT-P7500")) {
			World.viewHeight -= 45;
		}

		// Fonts are initialised after the helper receives the final size, so any later call here
		// (isLandspace, configuration change) redoes both.
		ResolutionHelper.sharedResolutionHelper().init(
				new Point(World.viewWidth, World.viewHeight));

		// 初始化字体大小
		Utilities.initFonts();
	}

	protected void startApp() {
		if (!isRun) {
			isRun = true;

			initClrPlan();

			// The World is both the content view and the Runnable of its own thread; display is
			// handed to Utilities along with it before the thread starts.
			world = new World(this);
			Utilities.setDisplay(display, world);
			new Thread(world, "WorldRunThread").start();
			setContentView(world);

			// Any uncaught exception on any thread is sent as a segment holding the device model,
			// thread name and full stack trace, followed by a one-second pause before
			// System.exit(1) ends the process; an error while reporting is printed and exit still
			// happens.
			Thread
					.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						public void uncaughtException(Thread thread,
								Throwable ex) {
							try {
								ex.printStackTrace();
								UWAPSegment segment = new UWAPSegment(
										(byte) 127,
										(byte) 127);
								segment.writeString(CommonData.DEVICE_MODEL);
								segment.writeString(thread.getName());
								StringWriter sw = new StringWriter();
								PrintWriter pw = new PrintWriter(sw);
								ex.printStackTrace(pw);
								segment.writeString(sw.toString());
								Utilities.sendRequest(segment);

								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.exit(1);
						}
					});
		}
	}

	// 焦点变化时不做处理
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	/**
	 * Clearing isRun lets a later startApp build a fresh World.
	 */
	public void destroyApp(boolean unconditional) {
		isRun = false;
		Utilities.closeConnection();
	}

	protected void pauseApp() {
	}

	/**
	 * Order of steps: open the exit URL if set, stop the app and its connection, save the UI
	 * layout package, then open a page chosen by the global openWapOnExit (1 opens wapURL only
	 * when it starts with "http", 2 opens the download page). Any exception is printed and stops
	 * the remaining steps.
	 */
	public static void exit() {
		try {
			if (!CommonData.exitURL.equals("")) {

				Intent intent = new Intent();// 创建Intent对象
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(CommonData.exitURL));
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				instance.startActivity(intent);
			}
			Utilities.isExitGame = false;
			instance.destroyApp(true);

			// 存储UI控件的摆放信息
			if (World.uiPackage != null) {
				GTVM.saveRMSFile("ui", World.uiPackage.makePackage());
			}

			/* 在退出游戏时是否打开指定的网页 */
			if (GlobalVar.getGlobalInt("openWapOnExit") == 1) {
				if (Utilities.wapURL != null && !Utilities.wapURL.equals("")
						&& Utilities.wapURL.startsWith("http")) {
					try {
						instance.platformRequest(Utilities.wapURL);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else if (GlobalVar.getGlobalInt("openWapOnExit") == 2) {
				// 下载游戏页面
				try {
					instance.platformRequest(Utilities.downLoadPage);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// notifyDestroyed is empty here, so this step mainly drops the static reference.
			if (instance != null) {
				instance.notifyDestroyed();
				instance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String getAppProperty(int rid) {
		return getString(rid);
	}

	public String getAppProperty(String key) {
		// Only the key "URL" is answered, from a string resource; every other key gives null.
		return key.equals("URL") ? getAppProperty(R.string.Utilities_wapURL) : null;
	}

	public boolean platformRequest(String url) {
		// Opens the URL with a VIEW intent and always returns false.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	protected void notifyDestroyed() {

	}

	/**
	 * filename is appended with no separator, so it must carry its own leading '/'.
	 */
	public InputStream getAssetStream(String filename) throws IOException {
		InputStream stream;
		String localeName = Locale.getDefault().toString();

		// Searching from length-4 means the extension must lie in the last four characters; these
		// UI and data files always come from the zh_CN folder, e.g. "/main.ui" opens
		// "GenericMidp2/zh_CN/main.ui".
		if (filename.indexOf(".ui", filename.length() - 4) != -1
				|| filename.indexOf(".etd", filename.length() - 4) != -1
				|| filename.indexOf(".etf", filename.length() - 4) != -1) {
			String packagename = "GenericMidp2/";
			localeName = "zh_CN";
			stream = getAssets().open(packagename + localeName + filename);
		} else {
			String packagename = "240x320";
			try {
				// Other files try a folder for the current locale first, e.g.
				// "240x320/en_US/bg.png", then fall back to "240x320/bg.png"; if that also fails
				// the IOException reaches the caller.
				stream = getAssets().open(packagename + "/" + localeName + filename);
			} catch (Exception e) {
				stream = getAssets().open(packagename + filename);
			}
		}

		return stream;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 渠道插件
		TalritiaChannelPlugins.inst().onActivityResult(this, requestCode,
				resultCode, data);
		GatewayHelper.getHelper().onActivityResult(requestCode, resultCode,
				data);
	}

	public void setCurrTempGTVM(GTVM currTempGTVM) {
		this.currTempGTVM = currTempGTVM;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 游戏统计SDK
		GameAgent.inst().onActivityDestroy(this);

		// System.exit(0) ends the process once the SDKs are told, so static state such as instance
		// and isRun does not survive into the next launch.
		GameAgent.inst().onProgramExit(this);
		// 渠道插件
		TalritiaChannelPlugins.inst().onDestory(this);
		System.exit(0);

	}

	protected void onPause() {
		super.onPause();
		// appPaused is a static flag readable elsewhere; all media is paused before the SDKs are
		// notified.
		appPaused = true;

		MediaManager.getInstance().pauseAllMedia();
		TalkingDataHelper.getHelper().onPause(this);

		GameAgent.inst().onActivityPause(this);
		// 渠道插件
		TalritiaChannelPlugins.inst().onPause(this);

	}

	protected void onResume() {
		super.onResume();
		appPaused = false;
		// Media resumes before the analytics and channel SDKs are told about the resume.
		myResume();
		TalkingDataHelper.getHelper().onResume(this);
		// 渠道插件
		TalritiaChannelPlugins.inst().onResume(this);
		GameAgent.inst().onActivityResume(this);

	}

	protected void myResume() {
		MediaManager.getInstance().resumeMedia();

	}

	public boolean isLandspace() {
		// Re-measures the display, which also re-initialises the resolution helper and fonts, then
		// compares width and height; e.g. 800x480 gives true.
		initResolution();
		return World.viewWidth > World.viewHeight;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("configchanged", "" + newConfig.orientation);
		// Only a change to landscape is handled; a portrait change leaves isLandspace and the
		// stored size untouched.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			initResolution();
			isLandspace = true;
		}
	}

	/**
	 * 添加快捷图标至桌面
	 */

	private void addShortcutToDesktop() {
		// Shortcut request broadcast to the launcher; the "duplicate" extra set to false asks it
		// not to add a second copy.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(com.talritia.chlplugins.R.string.app_name));

		// The listed channel builds send the request without an icon extra; all others attach the
		// app icon resource.
		if (CommonData.is91Version() || CommonData.isDownJoyVersion()
				|| CommonData.isUCVersion() || CommonData.is360Version()) {

		} else {
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					LoongActivity.this, R.drawable.icon); // 快捷方式的图标
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		}

		// The shortcut launches this activity class with ACTION_MAIN.
		Intent intent = new Intent(LoongActivity.this, LoongActivity.this
				.getClass()).setAction(Intent.ACTION_MAIN);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	/**
	 * 判断是否已创建快捷图标
	 */

	public boolean isShortcutInstalled() {
		// Looks up the launcher's favorites provider for a row titled with the app name; a null
		// cursor or zero rows gives false, and the cursor is closed either way.
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();

		final String AUTHORITY = "com.android.launcher2.settings";

		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");

		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",

		new String[] { getString(com.talritia.chlplugins.R.string.app_name) }, null);

		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
			System.out.println("已创建");
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}

	public void finish() {
		// When exitURL is not empty it is opened before the activity finishes, for every caller of
		// finish(), the dialog buttons above included.
		if (!CommonData.exitURL.equals("")) {

			Intent intent = new Intent();// 创建Intent对象
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(CommonData.exitURL));
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			instance.startActivity(intent);
			if (CommonData.is91Version()) {
			}
		}
		
		super.finish();
	}

	/**
	 * Needs instance to be set; returns true when Wi-Fi or mobile is connected or connecting, so a
	 * link still coming up counts as online.
	 */
	public static boolean onNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 无移动网络或无WIFI的设备上对应的NetworkInfo为null
		NetworkInfo mobileInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State stateMOBILE = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo wifiInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State stateWIFI = wifiInfo != null ? wifiInfo.getState() : null;
		if (stateWIFI == NetworkInfo.State.CONNECTED
				|| stateWIFI == NetworkInfo.State.CONNECTING
				|| stateMOBILE == NetworkInfo.State.CONNECTED
				|| stateMOBILE == NetworkInfo.State.CONNECTING) {
			return true;
		} else {
			return false;
		}
	}

	public static void SDKIsLogin() {
		// Only the first matching version check sets a flag, so at most one flag is set per call;
		// builds matching none of these change nothing, and ucLoginOk and downJoyLoginOk are never
		// set here.
		if (CommonData.is360Version()) {
			TT360_LOGIN_OK = true;
		} else if (CommonData.isXIAOMIVersion()) {
			XIAOMI_LOGIN_OK = true;
		} else if (CommonData.isGatewayVersion()) {
			GATEWAY_LOGIN_OK = true;
		} else if (CommonData.isXinMeiVersion()) {
			XINMEI_LOGIN_OK = true;
		} else if (CommonData.isBaiduVersion()) {
			BAIDU_LOGIN_OK = true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reports true only when a running process named after this package has foreground importance;
	 * a null process list gives false.
	 */
	public boolean isAppOnForeground() {
		boolean isInForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isInForeground = true;
					break;
				}
			}
		}
		return isInForeground;
	}
	
	
	
}
