/*
 * Drives the app's NVR settings screens end to end under Robolectric. Each test registers and logs
 * in a fresh cloud account, adds a shadowed NVR to it, and walks from the device list through the
 * live view to the settings screen before exercising one job there. The JSON object in dev is the
 * shadow NVR's live state, so tests preset it before opening screens and read it afterwards to
 * prove a command reached the device. Screen changes go through open and back, which replay the
 * phone's pause, stop, restart and resume order by hand. Waits poll through Screens.waitFor
 * because SDK and cloud replies arrive from other threads.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.standin.ShadowFosNVRJNI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendevo.foscamnvr.cloudstub.CloudStub;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.userwidget.pickview.WheelView;
import com.zendevo.foscamnvr.runnable.AddCamera2ServerRunnable;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView;
import com.zendevo.foscamnvr.util.AppInfoUtils;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.set.HDDInfoActivity;
import com.zendevo.foscamnvr.view.subview.set.MyIPCUpgradeActivity;
import com.zendevo.foscamnvr.view.subview.set.MyNVRAccountActivity;
import com.zendevo.foscamnvr.view.subview.set.MyNVRSetActivity;
import com.zendevo.foscamnvr.view.subview.set.MyNVRUpgradeActivity;
import com.zendevo.foscamnvr.view.subview.set.RebootActivity;
import com.zendevo.foscamnvr.view.subview.set.WiFiChannelActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The NVR settings jobs, each run from the live view's settings button against the stand-in NVR and cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NvrSettingsTest {

	private Context ctx;
	/**
	 * Kept past the tap on a row so tests can bring the device list back and check it after
	 * renaming or deleting.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<MyVideoLiveActivity> live;
	/**
	 * The app's own record of the chosen NVR, read from Global.currentNVRInfo once the live view
	 * has opened; tests compare it against the database and the global lists.
	 */
	private NVRInfo nvr;
	/**
	 * The same JSONObject the shadow SDK holds, not a copy, so a put here changes what the NVR
	 * reports and a read shows what the app sent it.
	 */
	private JSONObject dev;
	/**
	 * Set only after the cloud add has run, so tearDown deletes exactly the device this test
	 * created and skips tests that failed earlier.
	 */
	private NVRInfo added;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Points the app's cloud calls at the local stub by replacing the global domain name with
		// the one the stub returns.
		Global.cloudPlatformDomainName = CloudStub.start();
		// A new user name on every run keeps each test's cloud list to its own device;
		// cloudList().getJSONObject(0) in the rename test and the zero-length check in the delete
		// test both rely on that.
		String user = "set" + System.nanoTime() + "@example.com";
		CloudAPI.register(ctx, user, "pass1234", EFosCloudZone.COM);
		CloudStub.activate(user);
		// The login reply's data object supplies the openId and access token that are copied into
		// the Account singleton below, putting the app in a logged-in state without going through
		// its login screen.
		JSONObject d = new JSONObject(CloudAPI.login(ctx, user, "pass1234", EFosCloudZone.COM)).getJSONObject("data");
		Account a = Account.getInstance();
		a.setUserId(d.getString("openId"));
		a.setUserName(user);
		a.setZone(EFosCloudZone.COM);
		a.setAccessToken(d.getString("accessToken"));
		a.setIsLogin(true);
		// These globals are static and outlive a test, so they are cleared here; otherwise the
		// previous test's NVR would still be current or listed.
		Global.currentNVRInfo = null;
		Global.dbNVRInfoList = new ArrayList<NVRInfo>();
		Global.mNVRInfoList = new ArrayList<NVRInfo>();
		Global.sysLanguage = AppInfoUtils.getLanguage(ctx);
		// The SDK is initialised before any screen or runnable below calls into it.
		FosNVRJNI.Init();
	}

	/** The stand-in cloud lives as long as the JVM and takes each mac once. */
	@After
	public void tearDown() {
		if (added != null) {
			CloudAPI.deleteDevice(ctx, added);
		}
	}

	/** The user's cloud list holds the named stand-in NVR: device list, tap on its row, live view, settings button. */
	private ActivityController<Activity> openSettings(String name, boolean online) throws Exception {
		// The online flag decides how the NVR answers the app's login; the first test passes false
		// and then expects the login failure tip.
		dev = ShadowFosNVRJNI.nvr(name).o;
		dev.put("online", online);
		// The app's record is filled from the shadow's own state, so the address, port, user and
		// password it later sends are ones the shadow NVR accepts.
		NVRInfo n = new NVRInfo();
		n.mac = dev.getString("mac");
		n.conType = 0;
		n.ip = dev.getString("ip");
		n.port = dev.getInt("port");
		n.user = dev.getString("user");
		n.pwd = dev.getString("password");
		n.devName = name;
		n.productType = dev.getString("productType");
		n.mediaType = dev.getInt("channels");
		// run() executes on the test thread, so the device is already in the cloud before
		// MainActivity is built and loads its list.
		new AddCamera2ServerRunnable(ctx, n, new Handler()).run();
		added = n;
		main = Robolectric.buildActivity(MainActivity.class).setup();
		final String shown = name;
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(list(), shown) != null;
			}
		});
		// The row, not the text view, is tapped because the list's item click belongs to the row
		// that is a direct child of the ListView.
		Screens.tap(row(find(list(), name)));
		// pause, build the next screen, then stop: the same order a phone uses when one activity
		// starts another.
		main.pause();
		live = Robolectric.buildActivity(MyVideoLiveActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		main.stop();
		nvr = Global.currentNVRInfo;
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Settings is opened only after the login message has gone out and either the
				// login failed or an upgrade status has arrived, so the screen is built with the
				// login outcome already known.
				return nvr.isSendLoginMsg == 1 && (!nvr.isLogined() || nvr.mENVRUpgradeStatue != EUpgradeStatue.NO_GET_UPGRADE);
			}
		});
		return settings();
	}

	/** Taps the live view's settings button. */
	private ActivityController<Activity> settings() throws Exception {
		live.get().findViewById(R.id.navigate_right).performClick();
		ActivityController<Activity> set = open(live);
		assertEquals(MyNVRSetActivity.class, set.get().getClass());
		return set;
	}

	/** Starts the screen the given one asked for; the one below is paused and stopped as on the phone. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(ActivityController<? extends Activity> from) throws Exception {
		// getNextStartedActivity removes the pending intent; if the click started nothing it
		// returns null and the getComponent call below throws.
		Intent i = shadowOf(from.get()).getNextStartedActivity();
		from.pause();
		ActivityController<Activity> c = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
		from.stop();
		// Gives the new screen's posted work and first replies a moment on the main looper before
		// the caller reads its views.
		Screens.run(300);
		return c;
	}

	/** Clicks a view of the screen and starts the screen it asks for. */
	private static ActivityController<Activity> open(ActivityController<? extends Activity> from, int id) throws Exception {
		from.get().findViewById(id).performClick();
		return open(from);
	}

	/** The back button of a screen: it finishes and the one below comes back. */
	private static void back(ActivityController<? extends Activity> c, ActivityController<? extends Activity> below) {
		c.get().findViewById(R.id.navigate_left).performClick();
		// Asserting isFinishing proves the back button itself closed the screen before the
		// lifecycle is torn down by hand.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// restart then resume brings the lower screen back as the phone would, so screens that
		// refresh on resume (for example the live view's title after a rename) show new data.
		below.restart().resume();
		Screens.run(300);
	}

	/** The list row holding the given view. */
	private View row(View v) {
		// Climbs until the parent is the ListView itself; the view must lie inside the list, or
		// the climb eventually reaches a parent that is not a View and the cast fails.
		while (v.getParent() != list()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private ListView list() {
		// The pull-to-refresh widget wraps a plain ListView; rows live in that inner view, which
		// is why row and find search it.
		return ((PullToRefreshListView) main.get().findViewById(R.id.lv_devices_list)).getRefreshableView();
	}

	/** Waits for a tip with the given text. */
	private void waitTip(final int resId) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// ShadowToast.showedToast looks through every toast shown so far, so a tip with
				// the same text from earlier in the test would also satisfy this wait.
				return ShadowToast.showedToast(ctx.getString(resId));
			}
		});
	}

	/** Waits until the progress dialog is gone. */
	private static void waitIdle() throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// ShadowDialog.getLatestDialog returns null when no dialog has been shown yet, so
				// this wait is meant only for screens that open a progress dialog.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Waits until the stand-in NVR holds the value, then lets the screen take the reply. */
	private void waitState(final String key, final Object value) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Both sides go through String.valueOf, so an Integer 0 from the test matches a
				// stored 0, and true matches a stored Boolean true; a missing key reads as "null"
				// and keeps the wait going.
				return String.valueOf(value).equals(String.valueOf(at(key)));
			}
		});
		// The shadow's state changes before the app's handler has received the reply, so a short
		// sleep and a looper run let the screen apply it before the caller asserts on views.
		Thread.sleep(50);
		Screens.run(100);
	}

	/** A value of the stand-in NVR's state, by a dotted path ("wifi.channel"). */
	private Object at(String path) {
		Object o = dev;
		// For "wifi.channel" this reads dev.opt("wifi") and then opt("channel") on that result; a
		// missing last key gives null, but a missing middle key leaves null to be cast and then
		// dereferenced, which throws.
		for (String k : path.split("\\.")) {
			o = ((JSONObject) o).opt(k);
		}
		return o;
	}

	private static View popup() {
		// The most recent popup window created in the application, which is the credentials check
		// or the picker opened by the last click.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The phone's back key while the popup is shown: it closes. */
	private static void backKey() {
		// Lets pending posts run so the popup is actually on screen before the key events reach
		// it.
		Screens.run(50);
		// A full key press, down then up, is dispatched to the popup's root view; the assertion
		// then requires that the popup closed.
		popup().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		popup().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Fills the user and password check and confirms it. */
	private static void credentials(String user, String pwd) {
		View v = popup();
		((EditText) v.findViewById(R.id.et_username_user)).setText(user);
		((PassWordInput) v.findViewById(R.id.et_username_pwd)).et_password_input.setText(pwd);
		// Confirming sends the check; whether the job proceeds is left to the caller, which waits
		// for the tip it expects.
		v.findViewById(R.id.tv_username_ok).performClick();
	}

	/** Clicks the OK button of the dialog shown last. */
	private void confirm() {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The OK button is found by its localized text rather than by id, searching the dialog's
		// whole window.
		View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ctx.getString(R.string.widget_ok));
		ok.performClick();
		Screens.run(100);
	}

	private static View find(View v, String text) {
		// Depth-first search in child order with an exact text match; the first view found wins,
		// and null means no view in the tree shows that text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		// Both INVISIBLE and GONE count as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private JSONArray cloudList() throws Exception {
		// The cloud's current device list for the logged-in account, read directly from CloudAPI
		// and not from any screen.
		return new JSONObject(CloudAPI.getDeviceList(ctx)).getJSONArray("data");
	}

	@Test
	public void settingsShowUpgradeRowsAndOfflineNvrDoesNotBlock() throws Exception {
		// Opens with the NVR offline, so login fails; the test checks that the failure leaves no
		// progress dialog up and hides the upgrade row.
		ActivityController<Activity> set = openSettings("Home NVR", false);
		waitTip(R.string.login_fail);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shown(set.get(), R.id.rl_nvr_check_update));
		// Bringing the NVR online and reopening settings must now show the upgrade and wireless
		// rows after the progress dialog clears.
		dev.put("online", true);
		back(set, live);
		set = settings();
		waitIdle();
		Screens.shot(set.get(), "set-1-settings");
		assertTrue(shown(set.get(), R.id.rl_nvr_check_update) && shown(set.get(), R.id.rl_ipc_check_update)
				&& shown(set.get(), R.id.rl_set_wireless));
	}

	@Test
	public void renameReachesNvrCloudDbAndList() throws Exception {
		ActivityController<Activity> set = openSettings("Home NVR", true);
		ActivityController<Activity> acc = open(set, R.id.rl_dev_set);
		assertEquals(MyNVRAccountActivity.class, acc.get().getClass());
		((EditText) acc.get().findViewById(R.id.et_nvr_account_name)).setText("Garage-NVR");
		acc.get().findViewById(R.id.btn_nvr_account_save).performClick();
		waitTip(R.string.nvr_account_name_succ);
		Screens.shot(acc.get(), "set-2-rename");
		// The new name must reach all of them: the NVR's own state, the cloud list, the local
		// database row for this mac, the live view's title and finally the device list.
		assertEquals("Garage-NVR", dev.getString("name"));
		assertEquals("Garage-NVR", cloudList().getJSONObject(0).getString("devName"));
		assertEquals("Garage-NVR", DBHelper.getInstance(ctx).seletTable("tab_nvrinfo", nvr.mac).get(0).devName);
		back(acc, set);
		back(set, live);
		assertEquals("Garage-NVR", text(live.get(), R.id.navigate_title));
		// Leaving the live view by its back button and then resuming main by hand repeats the
		// lifecycle order that back() uses.
		live.get().findViewById(R.id.navigate_left).performClick();
		live.pause();
		main.restart().resume();
		live.stop();
		Screens.run(300);
		assertTrue(find(list(), "Garage-NVR") != null);
	}

	@Test
	public void firmwareUpgradesOfNvrAndCamera() throws Exception {
		ActivityController<Activity> set = openSettings("Home NVR", true);
		ActivityController<Activity> up = open(set, R.id.rl_nvr_check_update);
		assertEquals(MyNVRUpgradeActivity.class, up.get().getClass());
		up.get().findViewById(R.id.btn_nvr_upgrade).performClick();
		confirm();
		waitTip(R.string.fw_upgrade_succ);
		Screens.shot(up.get(), "set-3-nvr-upgrade");
		// A confirmed upgrade raises the NVR's firmware version to the one the shadow offers,
		// hides the button and, back on settings, clears the red dot.
		assertEquals("1.4.1.3", dev.getString("firmwareVersion"));
		assertFalse(shown(up.get(), R.id.btn_nvr_upgrade));
		back(up, set);
		assertFalse(shown(set.get(), R.id.iv_nvr_red_dot));
		ActivityController<Activity> ipc = open(set, R.id.rl_ipc_check_update);
		assertEquals(MyIPCUpgradeActivity.class, ipc.get().getClass());
		Screens.shot(ipc.get(), "set-3-ipc-upgrade");
		ListView lv = (ListView) ipc.get().findViewById(R.id.lv_ipc_upgrade);
		// The NVR reports one camera with an upgrade available, so the list holds a single row,
		// and after upgrading it the empty-list text shows.
		assertEquals(1, lv.getChildCount());
		lv.getChildAt(0).findViewById(R.id.btn_ipc_upgrade).performClick();
		confirm();
		waitTip(R.string.fw_upgrade_succ);
		assertEquals("2.11.1.6", dev.getJSONArray("cameras").getJSONObject(0).getString("appver"));
		assertTrue(shown(ipc.get(), R.id.tv_ipc_upgrade_none));
	}

	@Test
	public void hardDiskInfoSwitchesAndFormat() throws Exception {
		// The free space is changed before the screen opens so the hard disk screen reads the new
		// value on its first query.
		ShadowFosNVRJNI.nvr("Home NVR").o.getJSONArray("disks").getJSONObject(0).put("free", 812160);
		ActivityController<Activity> hdd = open(openSettings("Home NVR", true), R.id.rl_hdd_info);
		assertEquals(HDDInfoActivity.class, hdd.get().getClass());
		final Activity a = hdd.get();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Screens.shot(a, "set-4-hdd");
		// The screen must show capacity, free space, recording status and disk type from the
		// shadow's first disk, and hide the no-disk tip.
		assertEquals("931.00GB", text(a, R.id.tv_disk_capacity));
		assertEquals("793.13GB", text(a, R.id.tv_disk_free_type));
		assertEquals(a.getString(R.string.is_recording), text(a, R.id.tv_disk_status));
		assertEquals("SATA", text(a, R.id.tv_disk_type));
		assertFalse(shown(a, R.id.tv_no_disk_tip));
		ToggleButtonView over = (ToggleButtonView) a.findViewById(R.id.tb_hdd_overwrite);
		ToggleButtonView smart = (ToggleButtonView) a.findViewById(R.id.tb_hdd_smart_record);
		// Overwrite starts on and smart recording off; each click below waits until the NVR holds
		// the new value before the next click.
		assertTrue(over.getToggleChecked() && !smart.getToggleChecked());
		over.performClick();
		waitState("diskRewrite", 0);
		smart.performClick();
		waitState("smartRecord", 1);
		over.performClick();
		waitState("diskRewrite", 1);
		a.findViewById(R.id.btn_format_hard_disk).performClick();
		// A wrong password must show the error tip and leave the disk's free space untouched; the
		// back key then closes the still-open credentials popup.
		credentials("admin", "wrong");
		waitTip(R.string.user_pwd_is_error);
		assertEquals(812160, dev.getJSONArray("disks").getJSONObject(0).getInt("free"));
		backKey();
		a.findViewById(R.id.btn_format_hard_disk).performClick();
		credentials("admin", "home123");
		waitTip(R.string.format_succ);
		// After a successful format the free space is expected to equal the capacity text shown
		// above.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "931.00GB".equals(text(a, R.id.tv_disk_free_type));
			}
		});
	}

	@Test
	public void rebootNowAndRebootSchedule() throws Exception {
		ActivityController<Activity> rc = open(openSettings("Home NVR", true), R.id.rl_set_reboot);
		assertEquals(RebootActivity.class, rc.get().getClass());
		Activity a = rc.get();
		ToggleButtonView plan = (ToggleButtonView) a.findViewById(R.id.tb_reboot_plan);
		WheelView h = (WheelView) a.findViewById(R.id.wv_reboot_hour), m = (WheelView) a.findViewById(R.id.wv_reboot_min),
				sec = (WheelView) a.findViewById(R.id.wv_reboot_second);
		Screens.shot(a, "set-5-reboot");
		// The NVR starts with a daily plan at the hour and minute wheels' items 3 and 30.
		assertTrue(plan.getToggleChecked() && shown(a, R.id.ll_reboot_time));
		assertEquals(a.getString(R.string.reboot_everyday), text(a, R.id.tv_reboot_time));
		assertEquals(3, h.getCurrentItem());
		assertEquals(30, m.getCurrentItem());
		// Saving opens the credentials popup; the back key closes it without sending, so the plan
		// stays as it was.
		a.findViewById(R.id.btn_reboot_plan_save).performClick();
		backKey();
		a.findViewById(R.id.rl_reboot_now).performClick();
		credentials("admin", "home123");
		waitTip(R.string.start_reboot);
		// Rebooting now with the right password is counted once in the NVR's state.
		assertEquals(1, dev.getInt("reboots"));
		a.findViewById(R.id.rl_reboot_date).performClick();
		// Picking that day in the popup must change the label to every Tuesday; after saving, the
		// NVR stores date 4 with the wheel values chosen here.
		popup().findViewById(R.id.tv_reboot_date_5).performClick();
		assertEquals(a.getString(R.string.reboot_every_tues), text(a, R.id.tv_reboot_time));
		h.setCurrentItem(22);
		m.setCurrentItem(15);
		sec.setCurrentItem(10);
		a.findViewById(R.id.btn_reboot_plan_save).performClick();
		credentials("admin", "home123");
		waitState("reboot.date", 4);
		assertEquals("{\"date\":4,\"hour\":22,\"minute\":15,\"second\":10}", dev.getJSONObject("reboot").toString());
		// Turning the plan off, after a credentials check, stores date 0 but keeps the saved hour,
		// and hides the time wheels and the save button.
		plan.performClick();
		credentials("admin", "home123");
		waitState("reboot.date", 0);
		assertEquals(22, dev.getJSONObject("reboot").getInt("hour"));
		assertFalse(shown(a, R.id.ll_reboot_time) || shown(a, R.id.btn_reboot_plan_save));
	}

	@Test
	public void wifiChannelAutoAndChosen() throws Exception {
		ActivityController<Activity> wc = open(openSettings("Home NVR", true), R.id.rl_set_wireless);
		assertEquals(WiFiChannelActivity.class, wc.get().getClass());
		Activity a = wc.get();
		ToggleButtonView auto = (ToggleButtonView) a.findViewById(R.id.tb_wifi_auto);
		// The NVR starts with automatic channel off and channel 6; turning automatic on must
		// disable the manual channel row.
		assertFalse(auto.getToggleChecked());
		assertEquals("6", text(a, R.id.tv_wifi_selection));
		auto.performClick();
		waitState("wifi.auto", true);
		assertFalse(a.findViewById(R.id.rl_wifi_selection).isEnabled());
		auto.performClick();
		waitState("wifi.auto", false);
		a.findViewById(R.id.rl_wifi_selection).performClick();
		// Choosing channel 11 in the popup sends it with automatic still off, as the last
		// assertion checks.
		popup().findViewById(R.id.tv_xindao_11).performClick();
		waitState("wifi.channel", 11);
		Screens.shot(a, "set-6-wifi");
		assertEquals("11", text(a, R.id.tv_wifi_selection));
		assertEquals(false, at("wifi.auto"));
	}

	@Test
	public void deleteFromSettingsLeavesListWithoutIt() throws Exception {
		ActivityController<Activity> set = openSettings("Home NVR", true);
		// Deleting needs the dialog's OK; the settings screen then starts another screen and
		// finishes.
		set.get().findViewById(R.id.btn_delete_device).performClick();
		confirm();
		waitTip(R.string.deleting_device_succ);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(set.get()).peekNextStartedActivity() != null;
			}
		});
		assertTrue(set.get().isFinishing());
		// The device must be gone from the cloud, the local database and the global NVR list, and
		// its name from the device list after main resumes.
		assertEquals(0, cloudList().length());
		assertTrue(DBHelper.getInstance(ctx).seletTable("tab_nvrinfo", nvr.mac).isEmpty());
		assertFalse(Global.mNVRInfoList.contains(nvr));
		set.pause();
		main.restart().resume();
		set.stop().destroy();
		Screens.run(300);
		Screens.shot(main.get(), "set-7-list");
		assertEquals(null, find(list(), "Home NVR"));
	}

	@Test
	public void nvrWithoutWifiDiskOrPlanShowsSo() throws Exception {
		// The shop NVR is given a non-default password before opening; the test expects it to have
		// no wireless row, no disk and no reboot plan.
		ShadowFosNVRJNI.nvr("Shop NVR").o.put("password", "shop1").put("defaultPwd", false);
		ActivityController<Activity> set = openSettings("Shop NVR", true);
		assertFalse(shown(set.get(), R.id.rl_set_wireless));
		ActivityController<Activity> hdd = open(set, R.id.rl_hdd_info);
		waitIdle();
		Activity a = hdd.get();
		Screens.shot(a, "set-8-no-disk");
		assertTrue(shown(a, R.id.tv_no_disk_tip));
		// With no disk only the tip shows; disk details, format button and smart recording row
		// stay hidden.
		assertFalse(shown(a, R.id.rl_disk_all_info) || shown(a, R.id.btn_format_hard_disk) || shown(a, R.id.rl_hdd_smart_record));
		back(hdd, set);
		a = open(set, R.id.rl_set_reboot).get();
		waitIdle();
		ToggleButtonView plan = (ToggleButtonView) a.findViewById(R.id.tb_reboot_plan);
		assertFalse(plan.getToggleChecked() || shown(a, R.id.ll_reboot_time) || shown(a, R.id.btn_reboot_plan_save));
		assertEquals(a.getString(R.string.reboot_everyday), text(a, R.id.tv_reboot_time));
		// Turning the plan on shows the time wheels and save button at once, before any
		// credentials check.
		plan.performClick();
		assertTrue(shown(a, R.id.ll_reboot_time) && shown(a, R.id.btn_reboot_plan_save));
	}

	@Test
	public void wrongCredentialsCancelBadNameAndFailedUpgradeChangeNothing() throws Exception {
		ActivityController<Activity> set = openSettings("Home NVR", true);
		ActivityController<Activity> rc = open(set, R.id.rl_set_reboot);
		Activity a = rc.get();
		a.findViewById(R.id.rl_reboot_now).performClick();
		// A wrong password shows the error tip but keeps the popup open, so cancel is still there
		// to press.
		credentials("admin", "home12");
		waitTip(R.string.user_pwd_is_error);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		popup().findViewById(R.id.tv_username_cancel).performClick();
		ToggleButtonView plan = (ToggleButtonView) a.findViewById(R.id.tb_reboot_plan);
		// Cancelling the credentials check for turning the plan off leaves the toggle on and the
		// NVR's plan and reboot count unchanged; optInt reads a missing count as 0.
		plan.performClick();
		popup().findViewById(R.id.tv_username_cancel).performClick();
		Screens.run(300);
		assertTrue(plan.getToggleChecked());
		assertEquals(0, dev.optInt("reboots"));
		assertEquals(1, dev.getJSONObject("reboot").getInt("date"));
		back(rc, set);
		ActivityController<Activity> acc = open(set, R.id.rl_dev_set);
		((EditText) acc.get().findViewById(R.id.et_nvr_account_name)).setText("Home&NVR");
		acc.get().findViewById(R.id.btn_nvr_account_save).performClick();
		waitTip(R.string.nvr_account_name_format);
		assertEquals("Home NVR", dev.getString("name"));
		back(acc, set);
		// Without an upgrade target in the NVR's state the upgrade fails, the firmware version
		// stays as it was and the button stays visible.
		dev.remove("upgradeTo");
		ActivityController<Activity> up = open(set, R.id.rl_nvr_check_update);
		up.get().findViewById(R.id.btn_nvr_upgrade).performClick();
		confirm();
		waitTip(R.string.fw_upgrade_fail);
		assertEquals("1.4.1.2", dev.getString("firmwareVersion"));
		assertTrue(shown(up.get(), R.id.btn_nvr_upgrade));
	}
}
