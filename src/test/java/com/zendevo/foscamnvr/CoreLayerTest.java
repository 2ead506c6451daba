/*
 * Exercises the SDK layer without any screen: login through SyncNVRSDKUtil, the event loop of
 * GlobalEvent, the command order of SyncAssignThread and the two video threads, and the
 * ParseNVRReturn parsers fed with real CGI replies. setUp sends the SDK init message before each
 * test, and tearDown clears Global.currentNVRInfo, which several tests set. Results come back as
 * copied messages on a main-looper Handler, as callbacks that fill small arrays, or through an
 * NVREventMsg listener, and each test waits on Screens.waitFor until the expected result is there.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.EventInitInfo;
import com.zendevo.foscamnvr.model.EventVideoStateCHG;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.sdk.sync.SyncAssignThread;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.sdk.sync.SyncVideoPBThread;
import com.zendevo.foscamnvr.sdk.sync.SyncVideoThread;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The core layer (SDK threads, CGI, events, device replies) against the stand-in NVR. */
@RunWith(RobolectricTestRunner.class)
public class CoreLayerTest {

	private final ArrayList<Message> msgs = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the original is recycled after dispatch.
			msgs.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		SyncNVRSDKUtil.sendNVRInitMsg();
	}

	@After
	public void tearDown() {
		Global.currentNVRInfo = null;
	}

	/**
	 * The mac is fixed so the init event's mac can be compared with it; the password is a
	 * parameter.
	 */
	private static NVRInfo home(String pwd) {
		NVRInfo n = new NVRInfo();
		n.conType = 2;
		n.uid = "STANDINHOME000000001";
		n.mac = "A0B1C2D3E401";
		n.devName = "Home NVR";
		n.user = "admin";
		n.pwd = pwd;
		n.mediaType = 4;
		return n;
	}

	/** Logs in through the app's SDK thread; returns the login code of message 2000. */
	private int login(NVRInfo n) throws Exception {
		// Clearing first makes msgs.get(0) this login's reply; arg1 is 0 on success and -1 when
		// the SDK has been de-initialised, as the tests below expect.
		msgs.clear();
		SyncNVRSDKUtil.sendLoginMsg(n, handler);
		Screens.waitFor(() -> !msgs.isEmpty());
		assertEquals(2000, msgs.get(0).what);
		return msgs.get(0).arg1;
	}

	/** Sends one CGI command as the screens do (SendCGICmdThread on Global.es); returns the reply text. */
	private static String cgi(NVRInfo n, String cmd) throws Exception {
		// r[0] stays null until the callback fires, which is what the wait checks; a non-zero
		// result fails with the command text as the assertion message.
		final Object[] r = new Object[2];
		Global.es.submit(new SendCGICmdThread(n, cmd, new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String str) {
				r[0] = re;
				r[1] = str;
			}
		}));
		Screens.waitFor(() -> r[0] != null);
		assertEquals(cmd, 0, (int) (Integer) r[0]);
		return (String) r[1];
	}

	@Test
	public void loginEventsReachListenerAndKeepNvrState() throws Exception {
		final NVRInfo n = home("home123");
		// Set before login because the checks below expect the events to update this same NVRInfo
		// object.
		Global.currentNVRInfo = n;
		final ArrayList<Object> got = new ArrayList<Object>();
		NVREventMsg l = new NVREventMsg() {
			@Override
			public void onNVREventLoginResp(FosEvent_Data e) {
				got.add("login");
			}

			@Override
			public void onNVREventInitInfo(EventInitInfo info, FosEvent_Data e) {
				got.add(info);
			}

			@Override
			public void onNVREventVideoStateCHG(EventVideoStateCHG s, FosEvent_Data e) {
				got.add(s);
			}
		};
		// The listener is added before events are fetched; the finally block removes it and ends
		// the event loop even when the wait fails, so later tests get no events from this NVR.
		GlobalEvent.getInstance().addSDKMessage(l);
		assertEquals(0, login(n));
		GlobalEvent.getInstance().beginGetEvent(n);
		try {
			// Three entries: the login response, the init info and at least one video state
			// change.
			Screens.waitFor(() -> got.size() >= 3);
		} finally {
			GlobalEvent.getInstance().removeSDKMessage(l);
			GlobalEvent.getInstance().endGetEvent();
		}
		assertEquals("login", got.get(0));
		EventInitInfo info = (EventInitInfo) got.get(1);
		assertEquals(2, info.usrRight);
		assertEquals(n.mac, info.mac);
		// the handler keeps what the events tell in the NVR: ability, per-channel PTZ and camera state
		assertEquals("1", n.isSupportRecode);
		assertEquals(1, n.ptFlag[0]);
		assertEquals("Dome 1080p", n.modelName[0]);
		assertEquals(EOnLine.ON_LINE.getValue(), n.mNVRChannelsStatus[0].isOnLine);
		assertEquals(EOnLine.OFF_LINE.getValue(), n.mNVRChannelsStatus[2].isOnLine);
		assertEquals(EOnLine.NO_DEVICE.getValue(), n.mNVRChannelsStatus[3].isOnLine);
	}

	@Test
	public void syncThreadRunsQueuedCommandsInOrderAndLogsOutOnlyHeldHandles() throws Exception {
		// After de-init a login through SyncNVRSDKUtil must fail with -1, so the later success
		// shows that the init queued on t ran first.
		SyncNVRSDKUtil.sendNVRDeInitMsg();
		assertEquals(-1, login(home("home123")));
		SyncAssignThread t = new SyncAssignThread();
		NVRInfo n = home("home123");
		msgs.clear();
		// sent before the thread runs: init must still run before the login
		t.sendNVRInitMsg();
		t.sendLoginMsg(n, handler);
		// t runs only once submitted; until then its init, login and the two logouts sit in its
		// queue.
		Global.es.submit(t);
		Screens.waitFor(() -> !msgs.isEmpty());
		assertEquals(0, msgs.get(0).arg1);
		// The handle is kept so that, after logout, CheckHandle(h) can show the SDK no longer
		// knows it.
		int h = n.nvrSDKHandler;
		// -9 means the callback has not been called yet.
		final int[] out = {-9, -9};
		NVRInfo fresh = new NVRInfo();
		// fresh was never logged in, so its logout must leave nvrSDKHandler at -1 without touching
		// the SDK.
		t.sendLoggoutMsg(fresh, new ISyncNVRSDKAll() {
			@Override
			public void onLoggout(int re) {
				out[0] = re;
			}
		});
		t.sendLoggoutMsg(n, new ISyncNVRSDKAll() {
			@Override
			public void onLoggout(int re) {
				out[1] = re;
			}
		});
		// Waiting on out[1] alone is enough because the two logouts run in queue order, so fresh's
		// has already run.
		Screens.waitFor(() -> out[1] != -9);
		t.quitLooperSafely();
		assertEquals(-1, fresh.nvrSDKHandler);
		// The logout of n must return 0, reset its handle to -1 and its login flag to 0, and the
		// SDK must reject the old handle with -1.
		assertEquals(0, out[1]);
		assertEquals(-1, n.nvrSDKHandler);
		assertEquals(0, (int) n.isSendLoginMsg);
		assertEquals(-1, FosNVRJNI.CheckHandle(h));
	}

	@Test
	public void videoThreadsRunAnOpenAndACloseSentBeforeTheyRunInOrder() throws Exception {
		NVRInfo n = home("home123");
		assertEquals(0, login(n));
		Global.currentNVRInfo = n;
		// Playback is opened for the day that getRecodeCurrentDate gives for the present time.
		n.mSearchRecord.search_record_date = DateAndTimeUtils.getRecodeCurrentDate(System.currentTimeMillis());
		final ArrayList<String> got = new ArrayList<String>();
		ISyncNVRSDKAll r = new ISyncNVRSDKAll() {
			@Override
			public void onOpenVideo(int re, int channel) {
				got.add("open " + re);
			}

			@Override
			public void onCloseVideo(int re) {
				got.add("close " + re);
			}

			@Override
			public void onOpenPlayBack(int re, int channel, long intervalTime) {
				got.add("open pb " + re);
			}

			@Override
			public void onClosePlayback(int re) {
				got.add("close pb " + re);
			}
		};
		SyncVideoThread v = new SyncVideoThread(n.mac);
		SyncVideoPBThread pb = new SyncVideoPBThread(n.mac);
		// sent before the threads run: the close must still run after the open
		v.sendOpenVideoMsg(1, 0, 0, 0, 0, n, r);
		v.sendCloseVideoMsg(1, n, r);
		pb.sendOpenPlayBackMsg(n, 0, 0, r);
		pb.sendClosePlaybackMsg(n, r);
		// v is started and its close awaited before pb starts, so the expected order [open 0,
		// close 0, open pb 0, close pb 0] depends only on each thread keeping its own queue order.
		v.start();
		Screens.waitFor(() -> got.contains("close 0"));
		pb.start();
		// Any close pb entry ends the wait, whatever its code; the final assert then demands 0.
		Screens.waitFor(() -> got.toString().contains("close pb"));
		v.quitLooperSafely();
		pb.quitLooperSafely();
		assertEquals("[open 0, close 0, open pb 0, close pb 0]", got.toString());
	}

	@Test
	public void parsersReadTheDeviceReplies() throws Exception {
		NVRInfo n = home("home123");
		assertEquals(0, login(n));
		Global.currentNVRInfo = n;
		// getIPCListCmd(2) asks for channel 2, whose parsed entry must be "Garage", enabled,
		// offline and on http port 88.
		IPCListModel ipc = ParseNVRReturn.cgiIPCList(cgi(n, CGICmdList.getIPCListCmd(2)));
		assertEquals(2, ipc.chnnl);
		assertEquals("Garage", ipc.devName);
		assertEquals(1, ipc.isEnable);
		assertEquals(EOnLine.OFF_LINE.getValue(), ipc.status);
		assertEquals(88, ipc.httpPort);
		// Only that firmwareVersion was parsed is checked, not its value.
		assertNotNull(ParseNVRReturn.cgiDevInfo(cgi(n, CGICmdList.getDevInfoCmd())).firmwareVersion);
		// lists of the video state event, with or without a trailing '&'
		EventVideoStateCHG s = ParseNVRReturn.EventVideoStateCHGData("<buzzer>1</buzzer><enCh>1&1&0&1&</enCh><state>1&0&0&1</state>");
		// Traced: enCh "1&1&0&1&" gives 1,1,0,1 with the trailing '&' adding no entry, and state
		// "1&0&0&1" gives 1,0,0,1.
		assertEquals(1, s.buzzer);
		assertEquals(0, s.enCh[2]);
		assertEquals(1, s.enCh[3]);
		assertEquals(0, s.state[1]);
		assertEquals(1, s.state[3]);
		// a cloud list entry without its connection type: no list
		assertNull(ParseNVRReturn.analyseReturnJson("{\"data\":[{\"mac\":\"M1\"}]}"));
	}
}
