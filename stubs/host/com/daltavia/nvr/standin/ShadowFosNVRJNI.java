// Stand-in NVR: shadow of FosNVRJNI for the app's native calls: login, CGI, events, live, playback, recording, upgrade
// (and SDK init, discovery and snapshots), answered from the state of stubs/host/nvrs.json for tests and the start.
package com.daltavia.nvr.standin;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.sdk.NVR_Node;
import com.daltavia.nvr.sdk.RecordNode;
import com.daltavia.nvr.sdk.ScreenSplitInfo;
import com.daltavia.nvr.sdk.StrData;
import com.zendevo.foscamnvr.sdk.NVREventListHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric shadow of the native NVR SDK. Each handle is a {@link Session} on one of the stand-in NVRs; the
 * device state lives in {@link StandInNvr}.
 */
@Implements(value = FosNVRJNI.class, isInAndroidSdk = false)
public class ShadowFosNVRJNI {
	/** PlayBackCmd codes, as SyncAssignThread sends them. */
	public static final int PB_CMD_PAUSE = 1;
	public static final int PB_CMD_RESUME = 2;
	/** Login codes the app knows (besides 0 ok); -1 = device unreachable. */
	public static final int LOGIN_NO_USER = 13;
	public static final int LOGIN_BAD_PWD = 15;
	public static final int LOGIN_DEFAULT_PWD = 16;
	public static final int LOGIN_TOO_MANY = 3;
	public static final int LOGIN_DENIED = 4;
	public static final int LOGIN_LOCKED = 17;
	/** Size and frame rate of the AVI files recorded on the phone. */
	static final int REC_WIDTH = 160;
	static final int REC_HEIGHT = 90;
	static final int REC_FPS = 5;
	/** Length of one audio frame in ms. */
	static final int AUDIO_MS = 40;

	static final List<StandInNvr> nvrs = new ArrayList<StandInNvr>();
	static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	/** Generated pictures by size, pixel format and colours. */
	static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	static boolean inited;
	static int nextHandle = 1;
	static String dataFile = System.getProperty("nvr.standin.file", "stubs/host/nvrs.json");
	/** One audio frame of the tone, made on first use. */
	static byte[] tone;
	/** The Robolectric application the devices were last loaded for. */
	static Object loadedForApp;

	/** One SDK handle. */
	static class Session {
		int handle;
		/** 0 created, 1 logged in, 2 logged in to change the default password only. */
		int state;
		StandInNvr nvr;
		String user;
		String password;
		/** Channel bits of the open live streams. */
		int openMask;
		int streamType;
		/** The layout version told by the last split-stream 'Z' frame; -1 for none. */
		int layoutSent = -1;
		int frameNumber;
		long[] nextFrameAt = new long[33];
		long[] openedAt = new long[33];
		long[] nextAudioAt = new long[33];
		long[] audioPts = new long[33];
		/** Events waiting for GetEvent, as {id, data}. */
		ArrayDeque<Object[]> events = new ArrayDeque<Object[]>();
		/** Records the last SearchRecordFiles found. */
		List<long[]> foundRecords = new ArrayList<long[]>();
		Playback playback;
		/** Recordings on the phone by channel (or split type). */
		Map<Integer, Recorder> recorders = new HashMap<Integer, Recorder>();
	}

	/** An open playback of one channel. */
	static class Playback {
		int channel;
		int segment;
		int frameRate;
		/** {start ms, end ms} of the records played, merged. */
		List<long[]> segments;
		long position;
		long videoPts;
		long audioPts;
		boolean paused;
		boolean ended;
	}

	// ---------- state ----------

	/** Reloads the data file and forgets every handle and the SDK init. */
	@Resetter
	public static synchronized void reset() {
		for (Session session : sessions.values()) {
			stopRecords(session, -1);
		}
		sessions.clear();
		nvrs.clear();
		inited = false;
		try {
			File file = new File(dataFile);
			InputStream in = file.exists() ? new FileInputStream(file)
					: ShadowFosNVRJNI.class.getResourceAsStream("/nvrs.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int count;
			while ((count = in.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
			in.close();
			load(out.toString("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException("stand-in NVR data " + dataFile, e);
		}
	}

	/** Each test (a new Robolectric application) starts with the devices as the data file describes them. */
	static void freshForApp() {
		Object application = RuntimeEnvironment.getApplication();
		if (application != loadedForApp || nvrs.isEmpty()) {
			loadedForApp = application;
			reset();
		}
	}

	/** Replaces the stand-in NVRs with those of a JSON text of the nvrs.json format. */
	public static synchronized void load(String json) throws Exception {
		nvrs.clear();
		JSONArray entries = new JSONObject(json).getJSONArray("nvrs");
		for (int i = 0; i < entries.length(); i++) {
			nvrs.add(new StandInNvr(entries.getJSONObject(i)));
		}
	}

	/** The stand-in NVR with this name, mac or uid (null if none), for tests that read or change its state. */
	public static synchronized StandInNvr nvr(String key) {
		freshForApp();
		for (StandInNvr nvr : nvrs) {
			if (key.equals(nvr.o.optString("name")) || key.equalsIgnoreCase(nvr.o.optString("mac"))
					|| key.equalsIgnoreCase(nvr.o.optString("uid"))) {
				return nvr;
			}
		}
		return null;
	}

	/** A camera goes on or off line: the state changes and logged-in clients get a video state event. */
	public static synchronized void setCameraOnline(StandInNvr nvr, int ch, boolean online) throws Exception {
		nvr.cam(ch).put("online", online);
		broadcast(nvr, NVREventListHandler.EVENT_VIDEO_STATE_CHG, nvr.videoState());
	}

	/** Logged-in clients of the NVR get the event. */
	public static synchronized void broadcast(StandInNvr nvr, int id, String data) {
		for (Session session : sessions.values()) {
			if (session.nvr == nvr && session.state == 1) {
				session.events.add(new Object[]{id, data});
			}
		}
	}

	/** The session of a logged-in handle, else null. */
	static Session loggedIn(int handle) {
		Session session = sessions.get(handle);
		return session != null && session.state == 1 ? session : null;
	}

	/** Writes an out-parameter box as the native code does; a JVM-cached box is left alone. */
	static void writeOut(Integer box, int value) {
		if (box == null || box == Integer.valueOf(box.intValue())) {
			return;
		}
		try {
			Field field = Integer.class.getDeclaredField("value");
			field.setAccessible(true);
			field.setInt(box, value);
		} catch (Exception e) {
			System.err.println("stand-in NVR: cannot write Integer out-parameter"
					+ " (needs --add-opens java.base/java.lang=ALL-UNNAMED): " + e);
		}
	}

	// ---------- SDK, handles, login ----------

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	public static synchronized int Init() {
		freshForApp();
		inited = true;
		return 0;
	}

	@Implementation
	public static synchronized void DeInit() {
		for (Session session : sessions.values()) {
			stopRecords(session, -1);
		}
		sessions.clear();
		inited = false;
	}

	@Implementation
	public static void SetLogLevel(int nLevel) {
	}

	@Implementation
	public static synchronized int Create(String bySrvstr, int nPort, String strDeviceID, int wCookie, String strName,
			String strPass, String strMoble, String strEmail) {
		freshForApp();
		if (!inited) {
			return -1;
		}
		Session session = new Session();
		session.handle = nextHandle++;
		for (StandInNvr nvr : nvrs) {
			if (nvr.matches(bySrvstr, nPort, strDeviceID)) {
				session.nvr = nvr;
			}
		}
		session.user = strName;
		session.password = strPass;
		sessions.put(session.handle, session);
		return session.handle;
	}

	@Implementation
	public static synchronized int Login(int nHandle, Integer status, Integer errCode, int nTimeOut) {
		Session session = sessions.get(nHandle);
		boolean firstLogin = session != null && session.state == 0;
		int re = login(session);
		if (firstLogin && (re == 0 || re == LOGIN_DEFAULT_PWD)) {
			session.state = re == 0 ? 1 : 2;
			try {
				List<Object[]> events = session.nvr.loginEvents(session.handle);
				session.events.addAll(re == 0 ? events : events.subList(0, 1));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		writeOut(status, session != null ? session.state : 0);
		writeOut(errCode, re);
		return re;
	}

	/** The login result for the session's user and password; too many bad passwords lock the NVR. */
	static int login(Session session) {
		if (session == null || session.nvr == null || !session.nvr.o.optBoolean("online", true)) {
			return -1;
		}
		if (session.state != 0) {
			return session.state == 1 ? 0 : LOGIN_DEFAULT_PWD;
		}
		JSONObject device = session.nvr.o;
		if (device.optBoolean("locked")) {
			return LOGIN_LOCKED;
		}
		if (!device.optString("user").equals(session.user) || !device.optString("password").equals(session.password)) {
			if (++session.nvr.failedLogins >= device.optInt("lockAfter", 5)) {
				try {
					device.put("locked", true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return device.optString("user").equals(session.user) ? LOGIN_BAD_PWD : LOGIN_NO_USER;
		}
		session.nvr.failedLogins = 0;
		if (device.optBoolean("denied")) {
			return LOGIN_DENIED;
		}
		int users = 0;
		for (Session other : sessions.values()) {
			if (other.nvr == session.nvr && other.state != 0) {
				users++;
			}
		}
		if (users >= device.optInt("maxUsers", 4)) {
			return LOGIN_TOO_MANY;
		}
		return device.optBoolean("defaultPwd") ? LOGIN_DEFAULT_PWD : 0;
	}

	@Implementation
	public static synchronized int CheckHandle(int nHandle) {
		Session session = sessions.get(nHandle);
		return session == null ? -1 : session.state == 1 ? 2 : 1;
	}

	@Implementation
	public static synchronized void Logout(int nHandle, int checktime) {
		Session session = sessions.get(nHandle);
		if (session == null) {
			return;
		}
		stopRecords(session, -1);
		session.state = 0;
		session.openMask = 0;
		session.playback = null;
		session.events.clear();
	}

	@Implementation
	public static synchronized void Release(int nHandle) {
		Logout(nHandle, 0);
		sessions.remove(nHandle);
	}

	// ---------- discovery ----------

	@Implementation
	public static synchronized int Discovery(NVR_Node[] nodes, int maxNode, Integer pNodeNu) {
		freshForApp();
		if (!inited) {
			return -1;
		}
		int found = 0;
		for (StandInNvr nvr : nvrs) {
			if (found < maxNode && found < nodes.length && nvr.o.optBoolean("lan")
					&& nvr.o.optBoolean("online", true)) {
				fillNode(nodes, found++, nvr);
			}
		}
		writeOut(pNodeNu, found);
		return 0;
	}

	static void fillNode(NVR_Node[] nodes, int i, StandInNvr nvr) {
		if (nodes[i] == null) {
			nodes[i] = new NVR_Node();
		}
		nodes[i].ip = nvr.o.optString("ip", null);
		nodes[i].dns = nvr.o.optString("ddns", null);
		nodes[i].uid = nvr.o.optString("uid", null);
		nodes[i].port = nvr.o.optInt("port", 88);
	}

	@Implementation
	public static int StopDiscovery() {
		return 0;
	}

	@Implementation
	public static int RestartDiscovery() {
		return 0;
	}

	// ---------- CGI and events ----------

	@Implementation
	public static int GetCGIResult(int nHandle, String cgiUrl, StrData datalist, Integer datalength, int time) {
		return cgi(nHandle, cgiUrl, datalist, datalength);
	}

	@Implementation
	public static int GetCGIResult2(int nHandle, String cgiUrl, StrData datalist, Integer datalength, int time) {
		return cgi(nHandle, cgiUrl, datalist, datalength);
	}

	/** Getters answer with re 0 and the device result inside the reply; sets and actions also return that result. */
	static synchronized int cgi(int handle, String url, StrData reply, Integer replyLength) {
		Session session = sessions.get(handle);
		if (session == null || session.state == 0 || url == null
				|| session.state == 2 && !url.startsWith("cmd=changeUserNameAndPwdTogether&")) {
			return -1;
		}
		List<Object[]> raised = new ArrayList<Object[]>();
		int[] result = new int[1];
		String text;
		try {
			text = session.nvr.cgi(url, result, raised);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (Object[] event : raised) {
			broadcast(session.nvr, (Integer) event[0], (String) event[1]);
		}
		if (reply != null) {
			reply.str = text;
		}
		writeOut(replyLength, text.length());
		String cmd = StandInNvr.parseQuery(url).get("cmd");
		boolean getter = cmd != null && (cmd.startsWith("get") || cmd.startsWith("Get") || cmd.startsWith("ptzGet"));
		return getter ? 0 : result[0];
	}

	@Implementation
	public static synchronized int GetEvent(int nHandle, FosEvent_Data Event) {
		Session session = sessions.get(nHandle);
		Object[] event = session == null ? null : session.events.poll();
		if (event == null) {
			return -1;
		}
		Event.id = (Integer) event[0];
		Event.data = (String) event[1];
		Event.len = Event.data.length();
		return 0;
	}

	// ---------- live video, audio, snapshots ----------

	@Implementation
	public static synchronized int OpenVideo(int nHandle, int nChannel, int nStreamType, int nWidth, int nHeight,
			int nHz, int quality, int nBufNum) {
		Session session = loggedIn(nHandle);
		if (session == null) {
			return -1;
		}
		int splitBit = 1 << session.nvr.channels();
		int allChannels = splitBit - 1;
		if (nChannel == 0 || (nChannel & ~(allChannels | splitBit)) != 0
				|| (nChannel & splitBit) != 0 && !session.nvr.o.optBoolean("splitStream")) {
			return -1;
		}
		if ((nChannel & splitBit) != 0) { // split stream: quality = channel bits, nHz = 4 or 9 windows
			session.nvr.splitChBit = quality & allChannels;
			session.nvr.splitType = nHz == 9 ? 2 : 1;
			session.nvr.layoutVersion++;
		}
		long now = System.currentTimeMillis();
		for (int ch = 0; ch < 33; ch++) {
			if ((nChannel & (1 << ch)) != 0 && (session.openMask & (1 << ch)) == 0) {
				session.openedAt[ch] = now;
				session.nextFrameAt[ch] = 0;
				session.audioPts[ch] = 0;
			}
		}
		session.openMask |= nChannel;
		session.streamType = nStreamType;
		return 0;
	}

	@Implementation
	public static synchronized int CloseVideo(int nHandle, int nChannel, int nStreamType) {
		Session session = loggedIn(nHandle);
		if (session == null) {
			return -1;
		}
		session.openMask &= ~nChannel;
		if ((nChannel & (1 << session.nvr.channels())) != 0) {
			session.layoutSent = -1;
		}
		return 0;
	}

	/** Live frames come at the stream's frame rate; between frames and for closed or offline channels there is none. */
	static boolean frameDue(Session session, int ch, int fps) {
		long now = System.currentTimeMillis();
		if (session == null || (session.openMask & (1 << ch)) == 0 || now < session.nextFrameAt[ch]) {
			return false;
		}
		session.nextFrameAt[ch] = now + 1000 / Math.max(1, fps);
		return true;
	}

	static void fillFrame(FrameData frame, byte[] data, int width, int height, int ch, char tag, long pts, long time,
			int fps, int index) {
		frame.data = data;
		frame.len = data == null ? 0 : data.length;
		frame.picWidth = width;
		frame.picHeight = height;
		frame.channel = ch;
		frame.frameTag = tag;
		frame.pts = pts;
		frame.time = time;
		frame.frameRate = fps;
		frame.index = index;
		frame.isKey = 1;
	}

	@Implementation
	public static synchronized int GetVideoData(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs) {
		Session session = loggedIn(nHandle);
		if (session == null || nChannel >= session.nvr.channels() || !session.nvr.online(nChannel)) {
			return -1;
		}
		try {
			JSONObject stream = session.nvr.stream(nChannel, session.streamType);
			int width = stream.optInt("resWidth");
			int height = stream.optInt("resHeight");
			int fps = stream.optInt("frameRate");
			if (!frameDue(session, nChannel, fps)) {
				return -1;
			}
			long now = System.currentTimeMillis();
			fillFrame(framedata, picture(session.nvr, nChannel, width, height, true), width, height, nChannel, 'I',
					now - session.openedAt[nChannel], now, fps, session.frameNumber++);
			return 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The split stream: a 'Z' frame (no picture) tells the layout after each open or layout change, then tiles. */
	@Implementation
	public static synchronized int GetVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs,
			ScreenSplitInfo ssinfo) {
		Session session = loggedIn(nHandle);
		if (session == null || nChannel != session.nvr.channels() || !frameDue(session, nChannel, 10)) {
			return -1;
		}
		StandInNvr nvr = session.nvr;
		long now = System.currentTimeMillis();
		if (session.layoutSent != nvr.layoutVersion) {
			session.layoutSent = nvr.layoutVersion;
			if (ssinfo != null) {
				ssinfo.version = 1;
				ssinfo.screen_type = nvr.splitType;
				ssinfo.ch_bit = nvr.splitChBit;
				ssinfo.pqmode = nvr.o.optInt("pqmode");
				ssinfo.resolution = nvr.o.optInt("pqmode");
				ssinfo.liveORpb = 0;
			}
			fillFrame(framedata, null, 640, 360, nChannel, 'Z', now - session.openedAt[nChannel], now, 10,
					session.frameNumber++);
			return 0;
		}
		fillFrame(framedata, picture(nvr, -1, 640, 360, true), 640, 360, nChannel, 'I',
				now - session.openedAt[nChannel], now, 10, session.frameNumber++);
		return 0;
	}

	/** The stand-in has no encoded (H.264) stream, only decoded pictures. */
	@Implementation
	public static int GetRawVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs,
			ScreenSplitInfo ssinfo) {
		return -1;
	}

	@Implementation
	public static synchronized int GetAudioData(int nHandle, int nChannel, FrameData framedata) {
		Session session = loggedIn(nHandle);
		long now = System.currentTimeMillis();
		if (session == null || nChannel >= 33 || (session.openMask & (1 << nChannel)) == 0
				|| !session.nvr.online(nChannel) || !session.nvr.cam(nChannel).optBoolean("audio")
				|| now < session.nextAudioAt[nChannel]) {
			return -1;
		}
		session.nextAudioAt[nChannel] = now + AUDIO_MS;
		fillFrame(framedata, tone(), 0, 0, nChannel, 'A', session.audioPts[nChannel], now, 0, session.frameNumber++);
		session.audioPts[nChannel] += AUDIO_MS;
		return 0;
	}

	@Implementation
	public static synchronized int SnapPicRawdataBuffer(int nHandle, int nChannel, byte[] imgbuf, Integer imgBufSize) {
		byte[] bmp = snapshot(nHandle, nChannel);
		if (bmp == null || imgbuf == null || imgbuf.length < bmp.length) {
			return -1;
		}
		System.arraycopy(bmp, 0, imgbuf, 0, bmp.length);
		writeOut(imgBufSize, bmp.length);
		return 0;
	}

	/** A BMP of what the channel shows (the split picture for the split channel). */
	static synchronized byte[] snapshot(int handle, int ch) {
		Session session = loggedIn(handle);
		StandInNvr nvr = session == null ? null : session.nvr;
		if (nvr == null || ch > nvr.channels() || ch < nvr.channels() && !nvr.online(ch)) {
			return null;
		}
		int width = 320;
		int height = 180;
		byte[] dib = toDib(picture(nvr, ch < nvr.channels() ? ch : -1, width, height, false), width, height);
		ByteBuffer bmp = littleEndian(54 + dib.length);
		bmp.put((byte) 'B').put((byte) 'M').putInt(54 + dib.length).putInt(0).putInt(54);
		bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).putInt(0)
				.putInt(dib.length).putInt(2835).putInt(2835).putInt(0).putInt(0);
		return bmp.put(dib).array();
	}

	// ---------- pictures and sound ----------

	/** RGBA (or, with rgba false, RGB) picture: the channel's colour, or for ch -1 the split layout's tiles. Cached. */
	static byte[] picture(StandInNvr nvr, int ch, int width, int height, boolean rgba) {
		int bytesPerPixel = rgba ? 4 : 3;
		int tiles = ch >= 0 ? 1 : nvr.splitType == 2 ? 3 : 2;
		int[] colors = new int[tiles * tiles];
		int tile = 0;
		for (int c = 0; ch < 0 && c < 32 && tile < colors.length; c++) {
			if ((nvr.splitChBit & (1 << c)) != 0) {
				colors[tile++] = c < nvr.channels() && nvr.online(c) ? nvr.color(c) : 0;
			}
		}
		if (ch >= 0) {
			colors[0] = nvr.color(ch);
		}
		StringBuilder key = new StringBuilder().append(width).append('x').append(height).append(bytesPerPixel);
		for (int color : colors) {
			key.append(',').append(color);
		}
		byte[] data = pictures.get(key.toString());
		if (data != null) {
			return data;
		}
		data = new byte[width * height * bytesPerPixel];
		int offset = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int color = colors[(y * tiles / height) * tiles + x * tiles / width];
				data[offset] = (byte) (color >> 16);
				data[offset + 1] = (byte) (color >> 8);
				data[offset + 2] = (byte) color;
				if (rgba) {
					data[offset + 3] = (byte) 0xFF;
				}
				offset += bytesPerPixel;
			}
		}
		pictures.put(key.toString(), data);
		return data;
	}

	/** RGB top-down to BGR bottom-up rows padded to 4 bytes, as BMP and AVI keep them. */
	static byte[] toDib(byte[] rgb, int width, int height) {
		int row = (width * 3 + 3) & ~3;
		byte[] dib = new byte[row * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int from = (y * width + x) * 3;
				int to = (height - 1 - y) * row + x * 3;
				dib[to] = rgb[from + 2];
				dib[to + 1] = rgb[from + 1];
				dib[to + 2] = rgb[from];
			}
		}
		return dib;
	}

	/** 40 ms of a quiet 400 Hz tone, 16 bit mono 8000 Hz little endian. */
	static byte[] tone() {
		if (tone == null) {
			int samples = 8000 * AUDIO_MS / 1000;
			ByteBuffer buffer = littleEndian(samples * 2);
			for (int i = 0; i < samples; i++) {
				buffer.putShort((short) (2000 * Math.sin(2 * Math.PI * 400 * i / 8000)));
			}
			tone = buffer.array();
		}
		return tone;
	}

	static ByteBuffer littleEndian(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	// ---------- records and playback ----------

	@Implementation
	public static synchronized int SearchRecordFiles(int nHandle, long startT, long endT, int nCahnnel, int nRecordType,
			Integer pRecvNo, int limit) {
		Session session = loggedIn(nHandle);
		if (session == null) {
			return -1;
		}
		session.foundRecords.clear();
		for (long[] record : session.nvr.records) {
			if ((nCahnnel & (1 << record[0])) != 0 && (nRecordType & record[1]) != 0 && record[3] > startT
					&& record[2] < endT && session.foundRecords.size() < limit) {
				session.foundRecords.add(record);
			}
		}
		Collections.sort(session.foundRecords, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(a[2], b[2]);
			}
		});
		writeOut(pRecvNo, session.foundRecords.size());
		return 0;
	}

	@Implementation
	public static synchronized int GetRecordNodeInfo(int nHandle, int nNo, RecordNode pRecordInfo) {
		Session session = loggedIn(nHandle);
		if (session == null || nNo < 0 || nNo >= session.foundRecords.size()) {
			pRecordInfo.indexNO = -1;
			return -1;
		}
		long[] record = session.foundRecords.get(nNo);
		pRecordInfo.indexNO = nNo;
		pRecordInfo.recordType = (int) record[1];
		pRecordInfo.tmStart = (int) record[2];
		pRecordInfo.tmEnd = (int) record[3];
		return 0;
	}

	/** Plays every record of the channel inside [startT, endT] in time order, from seektime (0 = first record). */
	@Implementation
	public static synchronized int OpenPlayBack(int nHandle, int nChannel, long startT, long endT, long seektime,
			int getKey, int GetAudio) {
		Session session = loggedIn(nHandle);
		if (session == null || nChannel == 0) {
			return -1;
		}
		Playback playback = new Playback();
		playback.channel = Integer.numberOfTrailingZeros(nChannel);
		playback.segments = new ArrayList<long[]>();
		List<long[]> ranges = new ArrayList<long[]>();
		for (long[] record : session.nvr.records) {
			if (record[0] == playback.channel && record[3] > startT && record[2] < endT) {
				ranges.add(new long[]{Math.max(record[2], startT) * 1000, Math.min(record[3], endT) * 1000});
			}
		}
		Collections.sort(ranges, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		for (long[] range : ranges) {
			long[] last = playback.segments.isEmpty() ? null : playback.segments.get(playback.segments.size() - 1);
			if (last != null && range[0] <= last[1]) {
				last[1] = Math.max(last[1], range[1]);
			} else {
				playback.segments.add(range);
			}
		}
		try {
			playback.frameRate = session.nvr.stream(playback.channel, 0).optInt("frameRate", 10);
		} catch (Exception e) {
			playback.frameRate = 10;
		}
		if (!startAt(playback, seektime)) {
			return -1;
		}
		session.playback = playback;
		return 0;
	}

	/** Puts the playback at the first recorded moment from sec on; false if nothing is recorded after it. */
	static boolean startAt(Playback playback, long sec) {
		for (int i = 0; i < playback.segments.size(); i++) {
			if (playback.segments.get(i)[1] > sec * 1000) {
				playback.segment = i;
				playback.position = Math.max(playback.segments.get(i)[0], sec * 1000);
				playback.ended = false;
				return true;
			}
		}
		return false;
	}

	/** Pause and resume; the app sends no other command. */
	@Implementation
	public static synchronized int PlayBackCmd(int nHandle, int cmd, int nChannel, int arg1, int arg2) {
		Session session = loggedIn(nHandle);
		if (session == null || session.playback == null || cmd != PB_CMD_PAUSE && cmd != PB_CMD_RESUME) {
			return -1;
		}
		session.playback.paused = cmd == PB_CMD_PAUSE;
		return 0;
	}

	/** Frames are pulled (the app paces them by pts); the last one of the range is tagged 'E'. */
	@Implementation
	public static synchronized int GetPBVideoData(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs) {
		Session session = loggedIn(nHandle);
		Playback playback = session == null ? null : session.playback;
		if (playback == null || playback.ended || playback.paused || nChannel != playback.channel) {
			return -1;
		}
		long step = 1000 / Math.max(1, playback.frameRate);
		long time = playback.position;
		char tag = 'I';
		playback.position += step;
		if (playback.position >= playback.segments.get(playback.segment)[1]) {
			if (++playback.segment < playback.segments.size()) {
				playback.position = playback.segments.get(playback.segment)[0];
			} else {
				tag = 'E';
				playback.ended = true;
			}
		}
		fillFrame(framedata, picture(session.nvr, playback.channel, 320, 180, true), 320, 180, playback.channel, tag,
				playback.videoPts, time, playback.frameRate, session.frameNumber++);
		playback.videoPts += step;
		return 0;
	}

	@Implementation
	public static int GetPBRawVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs) {
		return -1;
	}

	/** Sound of the played record, kept at most 200 ms ahead of the pictures pulled. */
	@Implementation
	public static synchronized int GetPBAudioData(int nHandle, int nChannel, FrameData framedata) {
		Session session = loggedIn(nHandle);
		Playback playback = session == null ? null : session.playback;
		if (playback == null || playback.ended || playback.paused || nChannel != playback.channel
				|| !session.nvr.cam(playback.channel).optBoolean("audio")
				|| playback.audioPts > playback.videoPts + 200) {
			return -1;
		}
		fillFrame(framedata, tone(), 0, 0, playback.channel, 'A', playback.audioPts, playback.position, 0,
				session.frameNumber++);
		playback.audioPts += AUDIO_MS;
		return 0;
	}

	@Implementation
	public static synchronized int ClosePlayback(int nHandle, int nTimeoutMs) {
		Session session = loggedIn(nHandle);
		if (session == null || session.playback == null) {
			return -1;
		}
		session.playback = null;
		return 0;
	}

	// ---------- recording on the phone ----------

	/** Records channel `type` (or the split stream when type >= channel count) into an uncompressed AVI at filename. */
	@Implementation
	public static synchronized int StartRecord(int nHandle, int type, String filename, int threads) {
		Session session = loggedIn(nHandle);
		if (session == null || filename == null || session.recorders.containsKey(type)) {
			return -1;
		}
		File file = new File(filename);
		if (file.getParentFile() == null || !file.getParentFile().isDirectory()) {
			session.events.add(new Object[]{NVREventListHandler.EVENT_RECORD_ERROR_FILE_PATH_NO_EXIST,
					"<path>" + filename + "</path>"});
			return -1;
		}
		try {
			int ch = type < session.nvr.channels() ? type : -1;
			byte[] frame = toDib(picture(session.nvr, ch, REC_WIDTH, REC_HEIGHT, false), REC_WIDTH, REC_HEIGHT);
			Recorder recorder = new Recorder(file, frame);
			session.recorders.put(type, recorder);
			recorder.start();
			return 0;
		} catch (Exception e) {
			session.events.add(new Object[]{NVREventListHandler.EVENT_RECORD_ERROR_UNKNOW,
					"<path>" + filename + "</path>"});
			return -1;
		}
	}

	@Implementation
	public static synchronized int StopRecord(int nHandle, int type) {
		Session session = sessions.get(nHandle);
		return session != null && stopRecords(session, type) ? 0 : -1;
	}

	/** Ends the session's recording of type (-1 = all of them); false if there was none. */
	static boolean stopRecords(Session session, int type) {
		boolean any = false;
		for (Integer recording : new ArrayList<Integer>(session.recorders.keySet())) {
			if (type == -1 || recording == type) {
				session.recorders.remove(recording).finish();
				any = true;
			}
		}
		return any;
	}

	/** Writes the same picture REC_FPS times a second into an uncompressed AVI until finished. */
	static class Recorder extends Thread {
		final RandomAccessFile file;
		final byte[] frame;
		int frameCount;
		volatile boolean running = true;

		Recorder(File target, byte[] frame) throws Exception {
			this.frame = frame;
			setDaemon(true);
			file = new RandomAccessFile(target, "rw");
			file.setLength(0);
			int size = frame.length;
			ByteBuffer header = littleEndian(224);
			header.put("RIFF".getBytes()).putInt(0).put("AVI LIST".getBytes()).putInt(192).put("hdrlavih".getBytes())
					.putInt(56);
			header.putInt(1000000 / REC_FPS).putInt(REC_FPS * size).putInt(0).putInt(0x10).putInt(0).putInt(0)
					.putInt(1).putInt(size).putInt(REC_WIDTH).putInt(REC_HEIGHT).putInt(0).putInt(0).putInt(0)
					.putInt(0);
			header.put("LIST".getBytes()).putInt(116).put("strlstrh".getBytes()).putInt(56).put("vidsDIB ".getBytes())
					.putInt(0).putInt(0).putInt(0).putInt(1).putInt(REC_FPS).putInt(0).putInt(0).putInt(size)
					.putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) REC_WIDTH)
					.putShort((short) REC_HEIGHT);
			header.put("strf".getBytes()).putInt(40).putInt(40).putInt(REC_WIDTH).putInt(REC_HEIGHT)
					.putShort((short) 1).putShort((short) 24).putInt(0).putInt(size).putInt(0).putInt(0).putInt(0)
					.putInt(0);
			header.put("LIST".getBytes()).putInt(4).put("movi".getBytes());
			file.write(header.array());
		}

		@Override
		public void run() {
			while (running) {
				synchronized (this) {
					try {
						if (!running) {
							break;
						}
						file.write(littleEndian(8).put("00db".getBytes()).putInt(frame.length).array());
						file.write(frame);
						frameCount++;
					} catch (Exception e) {
						running = false;
					}
				}
				try {
					Thread.sleep(1000 / REC_FPS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/** Stops, then writes the index and the sizes and frame counts the header left open. */
		synchronized void finish() {
			running = false;
			interrupt();
			try {
				int chunk = 8 + frame.length;
				ByteBuffer index = littleEndian(8 + 16 * frameCount).put("idx1".getBytes()).putInt(16 * frameCount);
				for (int i = 0; i < frameCount; i++) {
					index.put("00db".getBytes()).putInt(0x10).putInt(4 + i * chunk).putInt(frame.length);
				}
				file.seek(224 + (long) frameCount * chunk);
				file.write(index.array());
				file.setLength(file.getFilePointer());
				int[][] patches = {{4, (int) file.length() - 8}, {48, frameCount}, {140, frameCount},
						{216, 4 + frameCount * chunk}};
				for (int[] patch : patches) {
					file.seek(patch[0]);
					file.write(littleEndian(4).putInt(patch[1]).array());
				}
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---------- upgrades ----------

	@Implementation
	public static int UpgradeNvrByRemote(int nHandle, String upgradeUrl, int upgradeItemType) {
		return upgrade(nHandle, upgradeUrl != null && upgradeUrl.length() > 0, -1);
	}

	@Implementation
	public static int UpgradeIpcByRemote(int nHandle, String upgradeUrl, int upgradeItemType, int channel) {
		return upgrade(nHandle, upgradeUrl != null && upgradeUrl.length() > 0, channel);
	}

	/**
	 * The NVR (ch -1) or the camera on ch takes the version "upgradeTo" of its state; the result comes as an event:
	 * 0 done, 1 no newer firmware for it. A missing source is refused at once.
	 */
	static synchronized int upgrade(int handle, boolean source, int ch) {
		Session session = loggedIn(handle);
		if (session == null || !source || ch >= session.nvr.channels() || ch >= 0 && !session.nvr.online(ch)) {
			return -1;
		}
		JSONObject target = ch < 0 ? session.nvr.o : session.nvr.cam(ch);
		String version = target.optString("upgradeTo", "");
		int re = version.length() == 0 ? 1 : 0;
		try {
			if (re == 0) {
				target.put(ch < 0 ? "firmwareVersion" : "appver", version).remove("upgradeTo");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (ch < 0) {
			session.events.add(new Object[]{NVREventListHandler.EVENT_APP_UPGRADE_RESP,
					"<upgradeResult>" + re + "</upgradeResult>"});
		} else {
			session.events.add(new Object[]{NVREventListHandler.EVENT_IPC_APP_UPGRADE_IPC_RESP,
					"<chnnl>" + ch + "</chnnl><ipcUpgradeResult>" + re + "</ipcUpgradeResult>"});
		}
		return 0;
	}
}
