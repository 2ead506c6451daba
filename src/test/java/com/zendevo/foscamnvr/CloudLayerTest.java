/*
 * Runs the cloud runnables and CloudDataSyncProxy against the cloud whose domain CloudStub.start
 * returns. setUp gives each test a fresh account: it registers a unique address, activates it
 * through CloudStub, logs in, and stores the returned openId and accessToken in the Account
 * singleton. A main-looper Handler keeps a copy of every message, so results that runnables post
 * can be read after the looper is idled.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.zendevo.foscamnvr.runnable.CloudGetActivateCodeRunnable;
import com.zendevo.foscamnvr.runnable.QueryDeviceFromCloudRunnable;
import com.zendevo.foscamnvr.view.proxy.CloudDataSyncProxy;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cloud runnables and proxies against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudLayerTest {

	private Context ctx;
	private final ArrayList<Message> msgs = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The copy is needed because the looper recycles the original Message once
			// handleMessage returns.
			msgs.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Global.cloudPlatformDomainName = CloudStub.start();
		// nanoTime makes the address differ on every run, so register never meets an account that
		// already exists.
		String user = "u" + System.nanoTime() + "@example.com";
		CloudAPI.register(ctx, user, "pass1234", EFosCloudZone.COM);
		CloudStub.activate(user);
		JSONObject d = new JSONObject(CloudAPI.login(ctx, user, "pass1234", EFosCloudZone.COM)).getJSONObject("data");
		Account.getInstance().setUserId(d.getString("openId"));
		Account.getInstance().setAccessToken(d.getString("accessToken"));
	}

	/**
	 * Runs r on the calling thread, then idles the main looper so the posted reply is delivered;
	 * exactly one message is required, and that message is returned.
	 */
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
		// 2061 is the code the device query must answer with, and its obj carries the NVR list.
		assertEquals(2061, m.what);
		return (ArrayList<NVRInfo>) m.obj;
	}

	private static NVRInfo nvr() {
		NVRInfo n = new NVRInfo();
		// A nanoTime-based mac keeps the two NVRs of one test apart.
		n.mac = "M" + System.nanoTime();
		n.conType = 0;
		n.ip = "127.0.0.1";
		n.port = 88;
		n.user = "admin";
		n.pwd = "secret1";
		n.devName = "NVR";
		return n;
	}

	@Test
	public void dataSyncUploadsDbOnlyNvrs() throws Exception {
		// One NVR goes to the cloud and into Global.mNVRInfoList, the other only into the local
		// tab_nvrinfo table; after the sync finishes, the cloud query must list both macs, which
		// shows the local-only one was uploaded.
		NVRInfo cloud = nvr();
		run(new AddCamera2ServerRunnable(ctx, cloud, handler));
		NVRInfo local = nvr();
		DBHelper.getInstance(ctx).insertNVRInfo(local, "tab_nvrinfo");
		Global.mNVRInfoList = new ArrayList<NVRInfo>();
		Global.mNVRInfoList.add(cloud);
		// A one-element array lets the anonymous listener set a flag that the waiting callable can
		// read.
		final boolean[] done = { false };
		CloudDataSyncProxy proxy = new CloudDataSyncProxy(ctx);
		proxy.setIOnFinshSync(new CloudDataSyncProxy.IOnFinshSync() {
			@Override
			public void onFinshSync() {
				done[0] = true;
			}
		});
		proxy.dataSync();
		Screens.waitFor(new Callable<Boolean>() {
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
	public void activateCodeRequestShowsItsReplyTip() {
		new CloudGetActivateCodeRunnable("", ctx).run(); // an empty name: the cloud answers "bad parameters"
		// Idling the main looper lets the toast that the runnable queued show before its text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ctx.getString(R.string.forgetpwd_request_valid_err), ShadowToast.getTextOfLatestToast());
	}
}
