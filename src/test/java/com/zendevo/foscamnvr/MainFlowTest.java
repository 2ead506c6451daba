/*
 * Runs the account, main screen, device list and local tab flows under Robolectric against the
 * cloud address returned by CloudStub.start() and the shadowed NVR SDK. Each test starts from
 * freshProcess, which resets the app's static lists and executor, since the Account singleton, the
 * database helper and Global outlive a test. Helpers create and activate cloud accounts, store
 * NVRs in the cloud or the phone database, and reach the main screen either by typing into the
 * login screen (main) or as a returning user through the splash (laterStart, splashToMain). Tests
 * then drive the screens with clicks, synthetic drags and key events, and check shown text,
 * toasts, dialogs, started intents, stored preferences, database rows and cloud replies.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendevo.foscamnvr.cloudstub.CloudStub;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.AppUpdateDialog;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.util.FileUtil;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.view.AppSetActivity;
import com.zendevo.foscamnvr.view.DevicesListFragment;
import com.zendevo.foscamnvr.view.HelpActivity;
import com.zendevo.foscamnvr.view.LoadingActivity;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.add.ManualDdnsIPActivity;
import com.zendevo.foscamnvr.view.subview.add.SearchDevicesActivity;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.zendevo.foscamnvr.view.subview.register.RegisterFragmentActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The account, main screen, device list and local tab jobs, run as a user runs them on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFlowTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Every CloudAPI call in the test goes to the address the stub returns.
		Global.cloudPlatformDomainName = CloudStub.start();
		freshProcess();
	}

	/** As after a new start of the process: the app's statics start empty. */
	private static void freshProcess() {
		Global.mNVRInfoList = new ArrayList<NVRInfo>();
		Global.dbNVRInfoList = new ArrayList<NVRInfo>();
		// Screens of earlier tests would otherwise still be in the app's task list.
		Global.mActivityTask.clear();
		Global.sp_isWifiOnly = false;
		// the SDK thread of an earlier test ran on a pooled thread that keeps its Looper
		SyncNVRSDKUtil.quitLooperSafely();
		// A new pool for this test's background work, in place of the one an earlier test used.
		Global.es = java.util.concurrent.Executors.newCachedThreadPool();
	}

	// ---------- helpers ----------

	/** A new activated cloud account; returns its name. */
	private String account(EFosCloudZone zone) {
		// nanoTime makes each name new, so registering never meets an existing account; every
		// helper uses the password pass1234.
		String user = "main" + System.nanoTime() + "@example.com";
		CloudAPI.register(ctx, user, "pass1234", zone);
		// Activated at once, so a login with it succeeds.
		CloudStub.activate(user);
		return user;
	}

	/** The stand-in "Home NVR" (reached by its IP) as the add screen stores it; the cloud takes a device once, so mac and UID are new. */
	private static NVRInfo home() {
		NVRInfo n = new NVRInfo();
		// The last eleven decimal digits of nanoTime, so each call gives a new mac and UID.
		String id = String.valueOf(System.nanoTime() % 100000000000L);
		n.mac = "M" + id;
		n.uid = "UID" + id;
		n.conType = 0;
		n.ip = "127.0.0.1";
		n.port = 88;
		n.user = "admin";
		n.pwd = "home123";
		n.devName = "Home NVR";
		n.productType = "NVR-4CH";
		// Four channels for this NVR.
		n.mediaType = 4;
		return n;
	}

	/** Stores an NVR in the account's cloud list (as an earlier add did). */
	private void cloudAdd(String user, NVRInfo n) throws Exception {
		// Always logs in with the COM zone; the token and openId go into the Account so addDevice
		// acts for this user, and they stay there for later calls.
		JSONObject d = new JSONObject(CloudAPI.login(ctx, user, "pass1234", EFosCloudZone.COM)).getJSONObject("data");
		Account.getInstance().setAccessToken(d.getString("accessToken"));
		Account.getInstance().setUserId(d.getString("openId"));
		CloudAPI.addDevice(ctx, n);
	}

	/** Types into the login screen and taps login; waits for the screen it leads to or a tip. */
	private static Activity login(final Activity login, String user, String pwd, boolean cn) throws Exception {
		((EditText) login.findViewById(R.id.et_login_username)).setText(user);
		((PassWordInput) login.findViewById(R.id.pwi_login_pwd)).et_password_input.setText(pwd);
		((RadioButton) login.findViewById(cn ? R.id.rb_login_zone_cn : R.id.rb_login_zone_com)).setChecked(true);
		// Cleared so the wait below notices a toast shown by this click only.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		Screens.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		// A finishing login screen means it moved on, and the started screen is returned; a tip
		// leaves null.
		return login.isFinishing() ? Screens.next(login) : null;
	}

	/** Logs in through the login screen and returns the main screen with its cloud list loaded. */
	private MainActivity main(String user, boolean cn, final int nvrs) throws Exception {
		Global.sysLanguage = com.zendevo.foscamnvr.util.AppInfoUtils.getLanguage(ctx);
		// The SDK is initialised before the login leads to the list, which logs NVRs in through
		// it.
		FosNVRJNI.Init();
		final MainActivity m = (MainActivity) login(Robolectric.buildActivity(LoginActivity.class).setup().get(), user,
				"pass1234", cn);
		// COM waits for the fragment to have fetched the cloud list, CN does not; the list view
		// has one more child than NVRs, e.g. 2 children for 1 NVR.
		Screens.waitFor(() -> (cn || ((DevicesListFragment) m.getSupportFragmentManager().getFragments().get(0)).isGetDevList)
				&& Global.mNVRInfoList.size() == nvrs && rows(m).getChildCount() == nvrs + 1);
		// the cloud list then goes through the SDK thread once more before it is shown
		Thread.sleep(300);
		Screens.run(300);
		return m;
	}

	private static ListView rows(Activity main) {
		// The inner ListView of the pull-to-refresh list, whose children are the rows.
		return ((PullToRefreshListView) main.findViewById(R.id.lv_devices_list)).getRefreshableView();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Five moves of a fifth of the offset each, 20 ms apart, then an up at the full offset at 120
	 * ms; from y 20 with dy 400 the finger passes 100, 180, 260, 340 and 420; a zero offset is a
	 * tap at one point.
	 */
	private static void drag(View v, float x0, float y0, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + dx * i / 5, y0 + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
	}

	/** Taps the button of the dialog with this text. */
	private static void press(Dialog d, int textRes) {
		// The button is found by its shown text, so the dialog's layout ids need not be known; the
		// assertion fails the test when no view shows that text.
		View b = find(d.getWindow().getDecorView(), d.getContext().getString(textRes));
		assertNotNull(b);
		b.performClick();
	}

	/**
	 * Depth first in child order: the first TextView with exactly this text wins, the view itself
	 * before its children, and null means none matched.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** A later start of a logged-in account that keeps the NVR in the cloud and on the phone. */
	private MainActivity laterStart(NVRInfo n) throws Exception {
		String user = account(EFosCloudZone.COM);
		// cloudAdd leaves the token and openId in the Account, so the preferences written below
		// hold a full session.
		cloudAdd(user, n);
		Account a = Account.getInstance();
		a.setUserName(user);
		a.setZone(EFosCloudZone.COM);
		a.setIsLogin(true);
		a.writeSharePreference(ctx);
		// The same NVR goes into the COM table, so phone and cloud agree.
		DBHelper.getInstance(ctx).insertNVRInfo(n, "tab_nvrinfo");
		// The current version code is stored, as after an earlier start of this version.
		SharedPreferenceUtils.save2preference(ctx, new String[] { "lastversion" }, new Object[] { AppInfo.getVersionCode(ctx) });
		return splashToMain();
	}

	/** Starts the app at the splash as the launcher does; returns the main screen with the stored NVR listed. */
	private static MainActivity splashToMain() throws Exception {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The splash logs the stored NVR in before it moves on; the 1000 ms run then lets it start
		// the next screen.
		Screens.waitFor(() -> Global.dbNVRInfoList.size() == 1 && Global.dbNVRInfoList.get(0).isLogined());
		Screens.run(1000);
		final Activity main = Screens.next(splash);
		assertEquals(MainActivity.class, main.getClass());
		// One NVR row plus the list's extra child.
		Screens.waitFor(() -> Global.mNVRInfoList.size() == 1 && rows(main).getChildCount() == 2);
		Screens.run(300);
		return (MainActivity) main;
	}

	// ---------- jobs ----------

	@Test
	public void laterStartGoesToMainAndLogsStoredNvrsIn() throws Exception {
		MainActivity main = laterStart(home());
		Screens.shot(main, "main-later-start");
		assertEquals("Home NVR", text(rows(main).getChildAt(0), R.id.tv_main_dev_name));
		// The returning start logs the stored NVR in without a user action.
		assertTrue(Global.mNVRInfoList.get(0).isLogined());
	}

	@Test
	public void registerActivateAndReturnToPrefilledLogin() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_register).performClick();
		final Activity reg = Screens.next(login);
		assertEquals(RegisterFragmentActivity.class, reg.getClass());
		// The protocol page opens inside the register screen; navigate_left returns to the form.
		reg.findViewById(R.id.tv_register_protocol).performClick();
		Screens.run(100);
		Screens.shot(reg, "register-protocol");
		assertEquals(reg.getString(R.string.register_protocol_title), text(reg, R.id.navigate_title));
		reg.findViewById(R.id.navigate_left).performClick();
		Screens.run(100);
		String user = "reg" + System.nanoTime() + "@example.com";
		((EditText) reg.findViewById(R.id.et_register_email)).setText(user);
		((PassWordInput) reg.findViewById(R.id.pwi_register_pwd)).et_password_input.setText("pass1234");
		((PassWordInput) reg.findViewById(R.id.pwi_register_re_pwd)).et_password_input.setText("pass1234");
		reg.findViewById(R.id.btn_register_next).performClick();
		// The activation page is shown in the same activity, so its resend button appearing marks
		// the step.
		Screens.waitFor(() -> reg.findViewById(R.id.btn_resend_regitser_activate_email) != null);
		Screens.shot(reg, "register-2");
		assertTrue(text(reg, R.id.tv_register_tip).contains(user));
		ShadowToast.reset();
		reg.findViewById(R.id.btn_resend_regitser_activate_email).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(reg.getString(R.string.register_register_succ), ShadowToast.getTextOfLatestToast());
		// Back at login the email is already filled; once the account is activated the login
		// reaches the main screen.
		reg.findViewById(R.id.btn_register_return_login).performClick();
		Activity back = Screens.next(reg);
		assertEquals(LoginActivity.class, back.getClass());
		Screens.shot(back, "register-back-login");
		assertEquals(user, text(back, R.id.et_login_username));
		CloudStub.activate(user);
		assertEquals(MainActivity.class, login(back, user, "pass1234", false).getClass());
	}

	@Test
	public void loginComListsCloudNvrsAndCnListsPhoneNvrs() throws Exception {
		String user = account(EFosCloudZone.COM);
		cloudAdd(user, home());
		MainActivity m = main(user, false, 1);
		Screens.shot(m, "login-com-main");
		assertEquals("Home NVR", text(rows(m).getChildAt(0), R.id.tv_main_dev_name));
		// The splash, with the login now stored, goes straight to the main screen; the 1100 ms run
		// lets it move on.
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Screens.run(1100);
		assertEquals(MainActivity.class, Screens.next(splash).getClass());

		String cn = account(EFosCloudZone.CN);
		// The CN user's openId is set directly, so the phone row below is stored under this user.
		Account.getInstance().setUserId(new JSONObject(CloudAPI.login(ctx, cn, "pass1234", EFosCloudZone.CN)).getJSONObject("data").getString("openId"));
		NVRInfo shop = home();
		shop.devName = "Phone NVR";
		DBHelper.getInstance(ctx).insertNVRInfo(shop, "tab_nvrinfo_cn");
		// an earlier CN start already did the one-time copy of the old table
		SharedPreferenceUtils.save2preference(ctx, new String[] { "key_cn_db_sync" }, new Object[] { true });
		MainActivity c = main(cn, true, 1);
		Screens.shot(c, "login-cn-main");
		assertEquals("Phone NVR", text(rows(c).getChildAt(0), R.id.tv_main_dev_name));
	}

	@Test
	public void loginTipsForWrongPasswordAndEmptyFields() throws Exception {
		String user = account(EFosCloudZone.COM);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A wrong password, an empty name and an empty password each end in their own tip with no
		// screen change, and the account stays logged out.
		assertNull(login(login, user, "wrong99", false));
		assertEquals(login.getString(R.string.login_pwd_error), ShadowToast.getTextOfLatestToast());
		assertNull(login(login, "", "pass1234", false));
		assertEquals(login.getString(R.string.login_user_is_null), ShadowToast.getTextOfLatestToast());
		assertNull(login(login, user, "", false));
		assertEquals(login.getString(R.string.login_pwd_is_null), ShadowToast.getTextOfLatestToast());
		assertFalse(Account.getInstance().getIsLogin());
	}

	@Test
	public void mainTabsAndAddMenusOpenTheAddScreens() throws Exception {
		MainActivity m = main(account(EFosCloudZone.COM), false, 0);
		m.findViewById(R.id.ll_main_local).performClick();
		Screens.run(100);
		Screens.shot(m, "main-local");
		// The local tab shows its title and the logout button and hides the add button.
		assertEquals(m.getString(R.string.devices_list_local), text(m, R.id.navigate_title));
		assertTrue(m.findViewById(R.id.logoutButton).isShown());
		assertFalse(m.findViewById(R.id.navigate_right).isShown());
		m.findViewById(R.id.ll_main_devices).performClick();
		Screens.run(100);
		assertTrue(m.findViewById(R.id.lv_devices_list).isShown());
		int[] small = { R.id.ll_search_land, R.id.ll_scan_qr, R.id.ll_manual_add };
		int[] big = { R.id.ll_search_land_big, R.id.ll_scan_qr_big, R.id.ll_manual_add_big };
		Class<?>[] target = { SearchDevicesActivity.class, CaptureActivity.class, ManualDdnsIPActivity.class };
		// Each add choice is tried twice: from the small menu under navigate_right and from the
		// large add button's menu, which closes once a choice is made; both start the same screen.
		for (int i = 0; i < 3; i++) {
			m.findViewById(R.id.navigate_right).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(small[i]).performClick();
			assertEquals(target[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			m.findViewById(R.id.rl_main_add_big).performClick();
			View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertTrue(m.addCameraWindowBig.isShowing());
			menu.findViewById(big[i]).performClick();
			assertFalse(m.addCameraWindowBig.isShowing());
			assertEquals(target[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void listShowsNvrsAndPullToRefreshLogsNewOnesIn() throws Exception {
		String user = account(EFosCloudZone.COM);
		NVRInfo shop = home();
		shop.ip = "127.0.0.2";
		shop.devName = "Shop NVR";
		// Nine channels and an empty password, so the row shows nine channels and the NVR's UID.
		shop.mediaType = 9;
		shop.pwd = "";
		cloudAdd(user, shop);
		final MainActivity m = main(user, false, 1);
		View row = rows(m).getChildAt(0);
		assertEquals("Shop NVR", text(row, R.id.tv_main_dev_name));
		assertEquals(m.getString(R.string.devices_list_channels_prefix) + "9", text(row, R.id.tv_main_dev_chanels));
		assertEquals(m.getString(R.string.devices_list_uid_prefix) + shop.uid, text(row, R.id.tv_main_dev_uid));
		// The second NVR is added in the cloud only; the pull-down then lists it and logs it in.
		cloudAdd(user, home());
		drag(m.findViewById(R.id.lv_devices_list), 100, 20, 0, 400);
		Screens.waitFor(() -> Global.mNVRInfoList.size() == 2 && rows(m).getChildCount() == 3);
		NVRInfo added = null;
		for (NVRInfo t : Global.mNVRInfoList) {
			if ("Home NVR".equals(t.devName)) {
				added = t;
			}
		}
		final NVRInfo home = added;
		Screens.waitFor(() -> home.isLogined());
		Screens.run(200);
		Screens.shot(m, "list-after-pull");
	}

	@Test
	public void swipeDeleteRemovesNvrFromCloudAndPhone() throws Exception {
		String user = account(EFosCloudZone.COM);
		cloudAdd(user, home());
		final MainActivity m = main(user, false, 1);
		assertEquals(1, DBHelper.getInstance(ctx).seletTable("tab_nvrinfo", null, Account.getInstance().getUserId()).size());
		View row = rows(m).getChildAt(0);
		// A 300 px drag to the left opens the row's delete button.
		drag(row, 400, 20, -300, 0);
		Screens.run(100);
		Screens.shot(m, "delete-1");
		((com.expand.SlideView) row).getDeleteView().performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// After the confirm, the NVR is gone from the list, the phone table and the cloud list.
		press(d, R.string.widget_ok);
		Screens.waitFor(() -> Global.mNVRInfoList.isEmpty() && rows(m).getChildCount() == 1);
		Screens.shot(m, "delete-2");
		assertEquals(0, DBHelper.getInstance(ctx).seletTable("tab_nvrinfo", null, Account.getInstance().getUserId()).size());
		assertEquals(0, new JSONObject(CloudAPI.getDeviceList(ctx)).getJSONArray("data").length());
	}

	@Test
	public void localTabShowsAccountSettingsHelpBuyAndLogsOut() throws Exception {
		String user = account(EFosCloudZone.COM);
		cloudAdd(user, home());
		MainActivity m = main(user, false, 1);
		m.findViewById(R.id.ll_main_local).performClick();
		Screens.run(100);
		assertEquals(user, text(m, R.id.tv_account_name));
		// The version text is the prefix followed by 1.0.
		assertEquals(m.getString(R.string.local_version) + "1.0", text(m, R.id.version_text));
		m.findViewById(R.id.appSettingLayout).performClick();
		assertEquals(AppSetActivity.class, Screens.next(m).getClass());
		m.findViewById(R.id.helpLayout).performClick();
		Activity help = Screens.next(m);
		assertEquals(HelpActivity.class, help.getClass());
		m.findViewById(R.id.rl_buy_device).performClick();
		// The buy link opens as a view intent for a web page.
		Intent buy = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("www.amazon.com", buy.getData().getHost());

		m.findViewById(R.id.logoutButton).performClick();
		// Logging out goes back to login, finishes the main screen and clears the stored name and
		// login flag.
		press(ShadowDialog.getLatestDialog(), R.string.widget_ok);
		assertEquals(LoginActivity.class, Screens.next(m).getClass());
		assertTrue(m.isFinishing());
		Account.getInstance().readSharePreference(ctx);
		assertFalse(Account.getInstance().getIsLogin());
		assertEquals("", Account.getInstance().getUserName());
	}

	/** Decoding files needs the legacy graphics here (native decoding opens java.io to reflection). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void photosListWhatTheLiveViewSavedAndShowOne() throws Exception {
		MainActivity m = main(account(EFosCloudZone.COM), false, 0);
		NVRInfo n = home();
		m.findViewById(R.id.ll_main_local).performClick();
		Screens.run(100);
		// Snapshot folder for channel 0 and record file for channel 1 of an NVR never added, so
		// only files made here are listed.
		File snap = new File(FileUtil.getSnapPath(n, 0));
		snap.mkdirs();
		jpg(new File(snap, "20260101120000.jpg"));
		String rec = FileUtil.getRecordPath(n, 1);
		new FileOutputStream(rec).close();
		// The record file is empty and its ".jpg" thumbnail holds the picture; the list counts
		// these files as two entries.
		jpg(new File(rec + ".jpg"));
		m.findViewById(R.id.recordsLayout).performClick();
		Activity photo = Screens.next(m);
		Screens.run(100);
		ListView lv = (ListView) photo.findViewById(R.id.lv_photo);
		assertEquals(2, lv.getAdapter().getCount());
		// A tap on the first entry shows its picture full size.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(photo.findViewById(R.id.iv_photo_show).isShown());
		assertNotNull(((ImageView) photo.findViewById(R.id.iv_photo_show)).getDrawable());
	}

	@Test
	public void wifiOnlySettingIsKeptAcrossRestartAndStopsRowsOffWifi() throws Exception {
		MainActivity m = laterStart(home());
		m.findViewById(R.id.ll_main_local).performClick();
		Screens.run(100);
		m.findViewById(R.id.appSettingLayout).performClick();
		Activity set = Screens.next(m);
		// Switching wifi-only on and leaving settings stores the choice.
		set.findViewById(R.id.tb_wifi_connect).performClick();
		set.findViewById(R.id.navigate_left).performClick();
		assertTrue(set.isFinishing());

		// After a fresh start through the splash the setting is read back from storage.
		freshProcess();
		m = splashToMain();
		assertTrue(Global.sp_isWifiOnly);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ShadowToast.reset();
		// A zero-length drag is a tap on the row; on mobile data it gives the wifi tip and starts
		// nothing.
		drag(rows(m).getChildAt(0), 100, 20, 0, 0);
		assertEquals(m.getString(R.string.s_open_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// On wifi the same tap opens the live view and makes this NVR the current one.
		drag(rows(m).getChildAt(0), 100, 20, 0, 0);
		assertEquals(MyVideoLiveActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Home NVR", Global.currentNVRInfo.devName);
	}

	@Test
	public void expiredSessionOnRefreshOrDeleteReturnsToLoginAndForgetsAccount() throws Exception {
		// Pass 0 checks the pull-down refresh, pass 1 the delete; each starts a new process state
		// and account.
		for (int delete = 0; delete < 2; delete++) {
			freshProcess();
			final MainActivity m = laterStart(home());
			// Expired on the cloud side only, so the app finds out from its next request.
			CloudStub.expireSession(Account.getInstance().getUserName());
			if (delete == 0) {
				drag(m.findViewById(R.id.lv_devices_list), 100, 20, 0, 400);
			} else {
				((com.expand.SlideView) rows(m).getChildAt(0)).getDeleteView().performClick();
				press(ShadowDialog.getLatestDialog(), R.string.widget_ok);
			}
			// Both paths end on the login screen with the expired tip and the stored login
			// cleared.
			Screens.waitFor(() -> m.isFinishing());
			assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			assertEquals(m.getString(R.string.s_login_expired), ShadowToast.getTextOfLatestToast());
			Account.getInstance().readSharePreference(ctx);
			assertFalse("delete " + delete, Account.getInstance().getIsLogin());
		}
	}

	@Test
	public void openRowClosesWhenTheTabsSwitchAfterAReturnToMain() throws Exception {
		laterStart(home());
		// the main screen is shown again (a return from another screen)
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.run(300);
		c.pause().resume();
		Screens.run(100);
		MainActivity m = c.get();
		com.expand.SlideView row = (com.expand.SlideView) rows(m).getChildAt(0);
		drag(row, 400, 20, -300, 0);
		// The row stays open until the tabs switch away and back, which closes it.
		assertEquals(com.expand.SlideView.STATUS_OPEN, row.getCurrStatus());
		m.findViewById(R.id.ll_main_local).performClick();
		m.findViewById(R.id.ll_main_devices).performClick();
		Screens.run(100);
		assertEquals(com.expand.SlideView.STATUS_CLOSE, row.getCurrStatus());
	}

	@Test
	public void refreshRepliesAfterTheMainScreenClosedShowNothing() throws Exception {
		laterStart(home());
		String cloud = Global.cloudPlatformDomainName;
		for (int reply = 0; reply < 4; reply++) { // the list (after one taken while shown, then first), no cloud, an expired session
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			// Reply 0 pulls twice, its first reply taken while shown; the others pull once before
			// the screen is destroyed.
			for (int pull = reply == 0 ? 0 : 1; pull < 2; pull++) {
				Thread.sleep(500);
				Screens.run(300);
				// Reply 2 points at an address the stub does not serve, so the request fails; the
				// others use the stub's address.
				Global.cloudPlatformDomainName = reply == 2 ? "http://127.0.0.1:1" : cloud;
				if (reply == 3) {
					CloudStub.expireSession(Account.getInstance().getUserName());
				}
				drag(c.get().findViewById(R.id.lv_devices_list), 100, 20, 0, 400);
			}
			c.pause().stop().destroy();
			// Time for the late reply to arrive and be handled after destroy; the stored list
			// still has its one NVR.
			Thread.sleep(500);
			Screens.run(300);
		}
		Global.cloudPlatformDomainName = cloud;
		assertEquals(1, Global.mNVRInfoList.size());
	}

	private static void jpg(File f) throws Exception {
		// A 32x24 picture in one colour, written as a JPEG at quality 90, so the photo screen has
		// a file it can decode.
		Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void updatePromptLaterKeepsThatVersionQuiet() throws Exception {
		String user = account(EFosCloudZone.COM);
		try {
			// A newer version is published so the first login shows the update dialog; finally
			// resets it for other tests.
			CloudStub.publishAppVersion(5, false);
			main(user, false, 0);
			Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
			Dialog d = ShadowDialog.getLatestDialog();
			press(d, R.string.remind_next_time);
			assertFalse(d.isShowing());
			// Cleared so the check below cannot find the dialog dismissed above.
			ShadowDialog.reset();
			main(user, false, 0);
			Thread.sleep(300);
			Screens.run(300);
			assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
		} finally {
			CloudStub.publishAppVersion(1, false);
		}
	}

	@Test
	public void backAsksThenExitsAndLanguageChangeRestartsThroughSplash() throws Exception {
		MainActivity m = laterStart(home());
		final NVRInfo n = Global.mNVRInfoList.get(0);
		// Back asks before leaving: cancel keeps the screen, OK finishes it and logs the NVR out.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		press(d, R.string.widget_cancel);
		assertFalse(m.isFinishing());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ShadowDialog.getLatestDialog(), R.string.widget_ok);
		assertTrue(m.isFinishing());
		Screens.waitFor(() -> !n.isLogined());

		freshProcess();
		m = laterStart(home());
		final NVRInfo n2 = Global.mNVRInfoList.get(0);
		// The locale changes, and the resume after it restarts the app at the splash, finishes the
		// main screen and logs the NVR out.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		// the user changes the system language and comes back to the app
		new android.app.Instrumentation().callActivityOnResume(m);
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(m.isFinishing());
		Screens.waitFor(() -> !n2.isLogined());
		// The splash built from that intent leads back to the main screen.
		Activity splash = Robolectric.buildActivity(LoadingActivity.class, restart).setup().get();
		Screens.run(1100);
		assertEquals(MainActivity.class, Screens.next(splash).getClass());
	}
}
