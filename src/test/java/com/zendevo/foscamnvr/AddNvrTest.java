/*
 * Runs the add-NVR flows under Robolectric: log in to CloudStub, open MainActivity, pick an
 * add-menu item and drive the screen it starts. ShadowFosNVRJNI supplies "Home NVR" and "Shop
 * NVR", and each test edits their JSON properties to get a given login result. CloudStub keeps the
 * account's devices, which query reads back. login must run first, since menu, live and query use
 * the main field it sets. The tests cover manual add, LAN search, QR scan, the default-password
 * change, field and login tips, back during login and a missing UID reply.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.StrData;
import com.daltavia.nvr.standin.ShadowFosNVRJNI;
import com.daltavia.nvr.standin.StandInNvr;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.cloudstub.CloudStub;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.QueryDeviceFromCloudRunnable;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.util.AppInfoUtils;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zendevo.foscamnvr.view.subview.add.ChangeUserPwdAcitivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Adding an NVR from the main screen's add menu, against the stand-in NVRs and cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveViewTest.ShadowScreenSurface.class)
public class AddNvrTest {

	/**
	 * The main screen the helpers act on; it is replaced when an add brings another instance to
	 * the front.
	 */
	private MainActivity main;
	/** Fresh mac and UID (20 characters) of the stand-in NVRs in each test: the stand-in cloud binds them to one account. */
	private final String home = String.format("H%019d", System.nanoTime()), shop = String.format("S%019d", System.nanoTime());

	/** Logs in to the stand-in cloud in a zone as the login screen does and opens the main screen. */
	private MainActivity login(EFosCloudZone zone) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The cloud domain is pointed at a fresh CloudStub, so every CloudAPI call goes there.
		Global.cloudPlatformDomainName = CloudStub.start();
		// A unique user per call, so register never meets an existing account.
		String user = "add" + System.nanoTime() + "@example.com";
		CloudAPI.register(ctx, user, "pass1234", zone);
		// Activation comes before login, since the login call that follows is expected to succeed.
		CloudStub.activate(user);
		// Only the data object of the login reply is used: its openId and accessToken fill the
		// Account as the login screen would.
		JSONObject d = new JSONObject(CloudAPI.login(ctx, user, "pass1234", zone)).getJSONObject("data");
		Account a = Account.getInstance();
		a.setUserId(d.getString("openId"));
		a.setUserName(user);
		a.setZone(zone);
		a.setAccessToken(d.getString("accessToken"));
		a.setIsLogin(true);
		Global.dbNVRInfoList = new ArrayList<NVRInfo>();
		// In the COM zone the shown list is separate from the database list; in any other zone
		// both names refer to the same list.
		Global.mNVRInfoList = zone == EFosCloudZone.COM ? new ArrayList<NVRInfo>() : Global.dbNVRInfoList;
		Global.sysLanguage = AppInfoUtils.getLanguage(ctx);
		FosNVRJNI.Init();
		// Each NVR gets this test's mac and UID, so the cloud sees devices that no earlier test
		// bound.
		ShadowFosNVRJNI.nvr("Home NVR").o.put("mac", home).put("uid", home);
		ShadowFosNVRJNI.nvr("Shop NVR").o.put("mac", shop).put("uid", shop);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets queued startup work run before the test acts.
		Screens.run(500);
		return main;
	}

	/** Opens the add menu and picks an item; returns the screen it starts. */
	private Activity menu(int item) {
		// navigate_right opens the add menu as a popup window, and the item is looked up in the
		// latest popup.
		main.findViewById(R.id.navigate_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return Screens.next(main);
	}

	private static void fill(Activity a, String addr, String user, String pwd) {
		// A null address leaves the field alone, for screens that filled and locked it themselves.
		if (addr != null) {
			((EditText) a.findViewById(R.id.et_ddns_ip_uid)).setText(addr);
		}
		((EditText) a.findViewById(R.id.et_ddns_ip_username)).setText(user);
		((PassWordInput) a.findViewById(R.id.et_ddns_ip_pwd)).et_password_input.setText(pwd);
	}

	/** Clicks connect and waits for the tip the attempt ends with. */
	private static String connect(final Activity a) throws Exception {
		// Cleared so that a toast from an earlier attempt is not read as this attempt's result.
		ShadowToast.reset();
		a.findViewById(R.id.btn_ddns_ip_uid_connet).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting ends on a tip or on the screen finishing; a success shows no toast, so
				// null is returned then.
				return ShadowToast.getTextOfLatestToast() != null || a.isFinishing();
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private static NVRInfo listed(String mac) {
		// Searches Global.mNVRInfoList, the list the main screen shows, and returns null when the
		// mac is absent.
		for (NVRInfo n : Global.mNVRInfoList) {
			if (mac.equals(n.mac)) {
				return n;
			}
		}
		return null;
	}

	/** Connects: the add ends with no error tip and the main screen is brought to the front. */
	private void addsAndReturnsToMain(Activity add) throws Exception {
		assertEquals(null, connect(add));
		Activity front = Screens.next(add);
		assertTrue(front instanceof MainActivity);
		main = (MainActivity) front; // the list the user sees now is that of the main screen brought forward
	}

	@Test
	public void manualAddByIpStoresInCloudAndOpensLiveView() throws Exception {
		login(EFosCloudZone.COM);
		final Activity add = menu(R.id.ll_manual_add);
		fill(add, "127.0.0.1:88", "admin", "home123");
		// The delay keeps the cloud add outstanding long enough for the ability reply below to
		// arrive during it.
		CloudStub.answerDelayMs = 1500; // a slow network
		ShadowToast.reset();
		add.findViewById(R.id.btn_ddns_ip_uid_connet).performClick();
		// The progress text view is a private field of the dialog, so it is read by reflection.
		final TextView progress = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "tv_content");
		// Waits until the dialog shows the add-device text, that is, until the cloud add has been
		// sent.
		Screens.waitFor(() -> add.getString(R.string.s_add_device).equals(progress.getText().toString()));
		StandInNvr nvr = ShadowFosNVRJNI.nvr("Home NVR");
		// Third event of the NVR's first login; its code and text are broadcast as an SDK event.
		Object[] ability = nvr.loginEvents(0).get(2); // the NVR's ability reply comes while the cloud add is out
		ShadowFosNVRJNI.broadcast(nvr, (Integer) ability[0], (String) ability[1]);
		// Short sleeps between looper runs let background threads and main-thread work alternate.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			Screens.run(50);
		}
		Thread.sleep(4000); // the cloud answers every request sent, in turn
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || add.isFinishing());
		CloudStub.answerDelayMs = 0;
		// No toast means the add succeeded.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		main = (MainActivity) Screens.next(add);
		NVRInfo n = listed(home);
		// Name and product type come from the NVR; the UID is the one set in login.
		assertEquals("Home NVR", n.devName);
		assertEquals("NVR-4CH", n.productType);
		assertEquals(home, n.uid);
		ArrayList<NVRInfo> cloud = query();
		// The cloud list holds exactly this one device.
		assertEquals(1, cloud.size());
		assertEquals(home, cloud.get(0).mac);

		Activity again = menu(R.id.ll_manual_add);
		fill(again, "127.0.0.1:88", "admin", "home123");
		// Adding the same address again is refused with the has-added tip, and the cloud list
		// stays at one device.
		assertEquals(again.getString(R.string.manual_ddns_ip_has_added), connect(again));
		assertEquals(1, query().size());

		Screens.shot(main, "add-1-listed");
		ActivityController<?> homeLive = live("Home NVR");
		// Back is pressed before the controller takes the activity through the rest of its
		// lifecycle.
		homeLive.get().onBackPressed();
		homeLive.pause().stop().destroy();

		// With defaultPwd off, the empty password in the next fill is expected to add without the
		// change-password step.
		ShadowFosNVRJNI.nvr("Shop NVR").o.put("defaultPwd", false);
		Activity byUid = menu(R.id.ll_manual_add);
		// Added by UID: the address field holds the Shop NVR's UID.
		fill(byUid, shop, "admin", "");
		addsAndReturnsToMain(byUid);
		ActivityController<?> shopLive = live("Shop NVR");
		// Waits until the live view reports frames for channel 0.
		Screens.waitFor(LiveViewTest.frames((MyVideoLiveActivity) shopLive.get(), 0));
		shopLive.pause().stop();
	}

	/** Taps the NVR's row in the device list: its live view starts. */
	private ActivityController<?> live(String name) throws Exception {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lv_devices_list)).getRefreshableView();
		// Every row whose name matches is tapped; only rows that are children of the list view can
		// match.
		for (int r = 0; r < lv.getChildCount(); r++) {
			TextView devName = (TextView) lv.getChildAt(r).findViewById(R.id.tv_main_dev_name);
			if (devName != null && name.equals(devName.getText().toString())) {
				Screens.tap(lv.getChildAt(r));
			}
		}
		// The tap only records the intent; the activity is built from it here, by class name.
		Intent i = shadowOf(main).getNextStartedActivity();
		ActivityController<?> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		assertTrue(c.get() instanceof BaseVideoLiveActivity);
		// The title must show the tapped NVR's name.
		assertEquals(name, ((TextView) c.get().findViewById(R.id.navigate_title)).getText().toString());
		return c;
	}

	@Test
	public void lanSearchListsNvrsAndAddsThePickedOneInCnZone() throws Exception {
		// In the CN zone the shown list is the database list, which is checked below in
		// tab_nvrinfo_cn.
		login(EFosCloudZone.CN);
		Activity search = menu(R.id.ll_search_land);
		final ListView lv = (ListView) search.findViewById(R.id.lv_search_devices);
		// Both NVRs are expected in the search result.
		Screens.waitFor(() -> lv.getAdapter().getCount() == 2);
		Screens.shot(search, "add-2-search");
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity add = Screens.next(search);
		// A picked search result fills in the address and disables the field.
		assertEquals("127.0.0.1:88", ((EditText) add.findViewById(R.id.et_ddns_ip_uid)).getText().toString());
		assertFalse(add.findViewById(R.id.et_ddns_ip_uid).isEnabled());
		fill(add, null, "admin", "home123");
		addsAndReturnsToMain(add);
		// The search screen finishes along with the add.
		assertTrue(search.isFinishing());
		ArrayList<NVRInfo> db = DBHelper.getInstance(main).seletTable("tab_nvrinfo_cn", null, Account.getInstance().getUserId());
		assertEquals(1, db.size());
		assertEquals(home, db.get(0).uid);
		assertEquals("Home NVR", listed(home).devName);
	}

	@Test
	public void qrCodeOfUidFillsAndAdds() throws Exception {
		login(EFosCloudZone.COM);
		// Granted so the capture screen can open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity add = scan(menu(R.id.ll_scan_qr), home);
		assertEquals(home, ((EditText) add.findViewById(R.id.et_ddns_ip_uid)).getText().toString());
		fill(add, null, "admin", "home123");
		addsAndReturnsToMain(add);
		assertEquals(home, query().get(0).uid);

		ShadowToast.reset();
		// A QR text that carries no UID gives the s_uid_blank tip.
		add = scan(menu(R.id.ll_scan_qr), "https://example.test/no-uid");
		assertEquals(add.getString(R.string.s_uid_blank), ShadowToast.getTextOfLatestToast());
	}

	/** Shows the camera a QR code of the text; returns the add screen the scanner opens. */
	private static Activity scan(Activity capture, String text) throws Exception {
		// The capture screen's camera is read by reflection, so the code can be drawn at its
		// preview size.
		Camera cam = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = cam.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		// NV21 frame: w*h luma bytes followed by w*h/2 chroma bytes; e.g. 640 by 480 gives 307200
		// + 153600 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			// Luma is 0 for a set module and 255 otherwise; chroma bytes of 128 carry no colour.
			nv21[i] = i < w * h ? (m.get(i % w, i / w) ? 0 : (byte) 255) : (byte) 128;
		}
		// Delivers the frame through the preview callback, as the camera would.
		shadowOf(cam).invokePreviewCallback(nv21);
		// A successful decode finishes the capture screen.
		assertTrue(capture.isFinishing());
		return Screens.next(capture);
	}

	@Test
	public void defaultPasswordIsChangedThenAdded() throws Exception {
		login(EFosCloudZone.COM);
		Activity add = menu(R.id.ll_manual_add);
		// An empty password at this address gives the change-password tip; the NVR changed below
		// is the Shop NVR.
		fill(add, "127.0.0.2:88", "admin", "");
		assertEquals(add.getString(R.string.change_user_pwd), connect(add));
		Screens.run(1600);
		// The request intent is kept so the change screen's result can be handed back later.
		Intent asked = shadowOf(add).peekNextStartedActivityForResult().intent;
		Activity change = Screens.next(add);
		assertTrue(change instanceof ChangeUserPwdAcitivity);
		((EditText) change.findViewById(R.id.et_change_user_name)).setText("owner");
		((PassWordInput) change.findViewById(R.id.pwi_pwd)).et_password_input.setText("shop2024");
		((PassWordInput) change.findViewById(R.id.pwi_re_pwd)).et_password_input.setText("shop2024");
		change.findViewById(R.id.btn_change_user_pwd).performClick();
		Screens.waitFor(() -> change.isFinishing());
		// The user is changed on the NVR itself.
		assertEquals("owner", ShadowFosNVRJNI.nvr("Shop NVR").o.getString("user"));
		// The change screen's result is delivered to the add screen here, because it is not routed
		// there on its own.
		shadowOf(add).receiveResult(asked, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		// The new user name is filled into the add screen from that result.
		assertEquals("owner", ((EditText) add.findViewById(R.id.et_ddns_ip_username)).getText().toString());
		addsAndReturnsToMain(add);
		NVRInfo n = listed(shop);
		// The list entry keeps the new user and password.
		assertEquals("owner", n.user);
		assertEquals("shop2024", n.pwd);
	}

	@Test
	public void addressAndFieldChecksGiveTheirTips() throws Exception {
		login(EFosCloudZone.COM);
		Activity add = menu(R.id.ll_manual_add);
		// Each case gives an address, a user and the name of the expected tip string; the password
		// is always home123.
		String[][] cases = { { "", "admin", "ddns_ip_uid_is_null" }, { "127.0.0.1:88", "", "user_name_is_null" },
				{ "127.0.0.1", "admin", "uid_ddns_ip_format_is_error" }, { "127.0.0.1:8a", "admin", "uid_ddns_ip_format_is_error" } };
		for (String[] c : cases) {
			fill(add, c[0], c[1], "home123");
			// The address is the assertion message, and the tip string is looked up by its name.
			assertEquals(c[0], add.getString(add.getResources().getIdentifier(c[2], "string", add.getPackageName())), connect(add));
		}
		// None of the failed checks lets an NVR into the list.
		assertTrue(Global.mNVRInfoList.isEmpty());
	}

	@Test
	public void loginCodesGiveTheirTips() throws Exception {
		login(EFosCloudZone.COM);
		Activity add = menu(R.id.ll_manual_add);
		JSONObject nvr = ShadowFosNVRJNI.nvr("Home NVR").o;
		// A wrong password, here given with a host name as the address, gives user_pwd_is_error.
		fill(add, "home-nvr.example.test:88", "admin", "wrong1");
		assertEquals(add.getString(R.string.user_pwd_is_error), connect(add));
		// An unknown user with the right password, addressed by UID, gives the same tip.
		fill(add, home, "guest", "home123");
		assertEquals(add.getString(R.string.user_pwd_is_error), connect(add));
		fill(add, "http://127.0.0.1:88", "admin", "home123");
		// From here the properties pile up: each step keeps those set before, so denied needs
		// maxUsers back at 4, and locked is set while usrRight is still 1.
		nvr.put("maxUsers", 0);
		assertEquals(add.getString(R.string.exceed_max_user), connect(add));
		nvr.put("maxUsers", 4).put("denied", true);
		assertEquals(add.getString(R.string.access_deny), connect(add));
		nvr.put("denied", false).put("usrRight", 1);
		assertEquals(add.getString(R.string.no_permisson), connect(add));
		nvr.put("locked", true);
		assertEquals(add.getString(R.string.user_is_locked), connect(add));
		assertTrue(Global.mNVRInfoList.isEmpty());
	}

	@Test
	public void backWhileLoggingInEndsTheAttempt() throws Exception {
		login(EFosCloudZone.COM);
		Activity add = menu(R.id.ll_manual_add);
		fill(add, "127.0.0.1:88", "admin", "home123");
		add.findViewById(R.id.btn_ddns_ip_uid_connet).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Back is pressed on the progress dialog while the attempt is running.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Gives the attempt time to end across threads.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(10);
			Screens.run(100);
		}
		assertFalse(progress.isShowing());
		assertTrue(Global.mNVRInfoList.isEmpty());
		// Nothing reaches the cloud either.
		assertTrue(query().isEmpty());
	}

	/** The stand-in NVR, but its UID query gets no reply. */
	@Implements(value = FosNVRJNI.class, isInAndroidSdk = false)
	public static class ShadowNoUidReply extends ShadowFosNVRJNI {
		@Implementation
		public static int GetCGIResult(int h, String url, StrData reply, Integer len, int time) {
			return url.startsWith("cmd=getUserP2PInfo") ? -1 : ShadowFosNVRJNI.GetCGIResult(h, url, reply, len, time);
		}
	}

	@Test
	@Config(shadows = ShadowNoUidReply.class)
	public void noUidReplyEndsTheAttempt() throws Exception {
		login(EFosCloudZone.COM);
		Activity add = menu(R.id.ll_manual_add);
		fill(add, "127.0.0.1:88", "admin", "home123");
		// The attempt ends with the get-device-fail tip, and the dialog is closed.
		assertEquals(add.getString(R.string.manual_ddns_ip_get_nvr_dev_fail), connect(add));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changeUserPwdFormatRules() throws Exception {
		// Built directly: the format checks need no login.
		Activity a = Robolectric.buildActivity(ChangeUserPwdAcitivity.class).setup().get();
		// Each case gives a user, a password, its repeat and the name of the expected tip string.
		String[][] cases = { { "owner", "", "", "user_name_is_null" }, { "owner", "shop2024", "shop2025", "pwd_re_pwd_diff" },
				{ "own er", "shop2024", "shop2024", "dev_name_format" }, { "owner", "shop1", "shop1", "pwd_format" } };
		for (String[] c : cases) {
			((EditText) a.findViewById(R.id.et_change_user_name)).setText(c[0]);
			((PassWordInput) a.findViewById(R.id.pwi_pwd)).et_password_input.setText(c[1]);
			((PassWordInput) a.findViewById(R.id.pwi_re_pwd)).et_password_input.setText(c[2]);
			ShadowToast.reset();
			a.findViewById(R.id.btn_change_user_pwd).performClick();
			assertEquals(c[3], a.getString(a.getResources().getIdentifier(c[3], "string", a.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<NVRInfo> query() throws Exception {
		// Messages are copied with Message.obtain, because the handler's message is recycled once
		// it has been handled.
		final ArrayList<Message> msgs = new ArrayList<Message>();
		// The runnable runs on the test thread; its replies go through a main-looper handler and
		// are dispatched by the next Screens.run.
		new QueryDeviceFromCloudRunnable(main, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				msgs.add(Message.obtain(msg));
			}
		}).run();
		Screens.run(10);
		// The first message must have what 2061 and carry the cloud's device list.
		assertEquals(2061, msgs.get(0).what);
		return (ArrayList<NVRInfo>) msgs.get(0).obj;
	}
}
