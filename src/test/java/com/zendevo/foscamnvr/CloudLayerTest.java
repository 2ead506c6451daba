package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendevo.foscamnvr.cloudstub.CloudStub;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.AddCamera2ServerRunnable;
import com.zendevo.foscamnvr.runnable.DeleteDeviceRunnable;
import com.zendevo.foscamnvr.runnable.QueryDeviceFromCloudRunnable;
import com.zendevo.foscamnvr.userwidget.AppUpdateDialog;
import com.zendevo.foscamnvr.view.proxy.AppUpdateProxy;
import com.zendevo.foscamnvr.view.proxy.CloudDataSyncProxy;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The cloud runnables and proxies against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudLayerTest {

	private Context ctx;
	private String user;
	private final ArrayList<Message> msgs = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			msgs.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Global.cloudPlatformDomainName = CloudStub.start();
		user = "u" + System.nanoTime() + "@example.com";
		CloudAPI.register(ctx, user, "pass1234", EFosCloudZone.COM);
		CloudStub.activate(user);
		JSONObject d = new JSONObject(CloudAPI.login(ctx, user, "pass1234", EFosCloudZone.COM)).getJSONObject("data");
		Account.getInstance().setUserId(d.getString("openId"));
		Account.getInstance().setAccessToken(d.getString("accessToken"));
	}

	private Message run(Runnable r) {
		msgs.clear();
		r.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, msgs.size());
		return msgs.get(0);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<NVRInfo> query() {
		Message m = run(new QueryDeviceFromCloudRunnable(ctx, handler));
		assertEquals(2061, m.what);
		return (ArrayList<NVRInfo>) m.obj;
	}

	private static NVRInfo nvr() {
		NVRInfo n = new NVRInfo();
		n.mac = "M" + System.nanoTime();
		n.conType = 0;
		n.ip = "127.0.0.1";
		n.port = 88;
		n.user = "admin";
		n.pwd = "secret1";
		n.devName = "NVR";
		return n;
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500 && !cond.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.call());
	}

	@Test
	public void addedNvrIsListedWithItsPassword() {
		NVRInfo n = nvr();
		assertEquals(2063, run(new AddCamera2ServerRunnable(ctx, n, handler)).what);
		NVRInfo again = nvr();
		again.mac = n.mac;
		assertEquals(2143, run(new AddCamera2ServerRunnable(ctx, again, handler)).what);
		ArrayList<NVRInfo> list = query();
		assertEquals(1, list.size());
		assertEquals(n.mac, list.get(0).mac);
		assertEquals(n.ipcid, list.get(0).ipcid);
		assertEquals("secret1", list.get(0).pwd);
	}

	@Test
	public void deleteGivesTheNvrAndRemovesIt() {
		NVRInfo n = nvr();
		run(new AddCamera2ServerRunnable(ctx, n, handler));
		Message m = run(new DeleteDeviceRunnable(ctx, n, handler));
		assertEquals(2063, m.what);
		assertSame(n, m.obj);
		assertTrue(query().isEmpty());
	}

	@Test
	public void expiredSessionGivesLoginExpired() {
		CloudStub.expireSession(user);
		assertEquals(2185, run(new QueryDeviceFromCloudRunnable(ctx, handler)).what);
	}

	@Test
	public void dataSyncUploadsDbOnlyNvrs() throws Exception {
		NVRInfo cloud = nvr();
		run(new AddCamera2ServerRunnable(ctx, cloud, handler));
		NVRInfo local = nvr();
		DBHelper.getInstance(ctx).insertNVRInfo(local, "tab_nvrinfo");
		Global.mNVRInfoList = new ArrayList<NVRInfo>();
		Global.mNVRInfoList.add(cloud);
		final boolean[] done = { false };
		CloudDataSyncProxy proxy = new CloudDataSyncProxy(ctx);
		proxy.setIOnFinshSync(new CloudDataSyncProxy.IOnFinshSync() {
			@Override
			public void onFinshSync() {
				done[0] = true;
			}
		});
		proxy.dataSync();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
		ArrayList<String> macs = new ArrayList<String>();
		for (NVRInfo t : query()) {
			macs.add(t.mac);
		}
		assertTrue(macs.contains(cloud.mac) && macs.contains(local.mac));
	}

	@Test
	public void updatePromptOnlyForNewerVersion() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			for (int code = 1; code <= 2; code++) {
				CloudStub.publishAppVersion(code, false);
				Global.mAppVersionInfo = null;
				new AppUpdateProxy(act).getAppVersion();
				waitFor(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return Global.mAppVersionInfo != null;
					}
				});
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idle();
				if (code == 1) {
					assertNull(ShadowDialog.getLatestDialog());
				}
			}
			assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			CloudStub.publishAppVersion(1, false);
		}
	}
}
