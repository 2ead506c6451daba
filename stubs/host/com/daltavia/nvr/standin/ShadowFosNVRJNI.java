// Stand-in NVR for tests and the start: Robolectric shadow of FosNVRJNI answering every native call from the state of stubs/host/nvrs.json.
package com.daltavia.nvr.standin;

import com.daltavia.nvr.sdk.CacheInfo;
import com.daltavia.nvr.sdk.FosEvent_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.sdk.IpcNode;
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

@Implements(value = FosNVRJNI.class, isInAndroidSdk = false)
public class ShadowFosNVRJNI {
	/** PlayBackCmd codes (as SyncAssignThread sends them); seek takes arg1 = epoch seconds. */
	public static final int PB_CMD_PAUSE = 1, PB_CMD_RESUME = 2, PB_CMD_SEEK = 3;
	/** Login codes the app knows (besides 0 ok); -1 = device unreachable. */
	public static final int LOGIN_NO_USER = 13, LOGIN_BAD_PWD = 15, LOGIN_DEFAULT_PWD = 16, LOGIN_TOO_MANY = 3, LOGIN_DENIED = 4, LOGIN_LOCKED = 17;
	static final int REC_W = 160, REC_H = 90, REC_FPS = 5, AUDIO_MS = 40;

	static final List<StandInNvr> nvrs = new ArrayList<StandInNvr>();
	static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	static boolean inited;
	static int nextHandle = 1, logLevel;
	static String dataFile = System.getProperty("nvr.standin.file", "stubs/host/nvrs.json");
	static byte[] pcm;
	static Object app;

	static class Session {
		int h, state; // state 0 created, 1 logged in, 2 logged in to change the default password only
		StandInNvr nvr;
		String user, pwd;
		int openMask, streamType, zSent = -1, frameNo;
		long[] next = new long[33], opened = new long[33], audioNext = new long[33], audioPts = new long[33];
		ArrayDeque<Object[]> events = new ArrayDeque<Object[]>();
		List<long[]> found = new ArrayList<long[]>();
		Playback pb;
		Map<Integer, Recorder> recs = new HashMap<Integer, Recorder>();
	}

	static class Playback {
		int ch, seg, fps;
		List<long[]> segs; // {start ms, end ms}, merged
		long pos, pts, apts;
		boolean paused, ended;
	}

	// ---------- state ----------

	/** Reloads the data file and forgets every handle and the SDK init. */
	@Resetter
	public static synchronized void reset() {
		for (Session s : sessions.values()) stopRecords(s, -1);
		sessions.clear();
		nvrs.clear();
		inited = false;
		try {
			File f = new File(dataFile);
			InputStream in = f.exists() ? new FileInputStream(f) : ShadowFosNVRJNI.class.getResourceAsStream("/nvrs.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			load(out.toString("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException("stand-in NVR data " + dataFile, e);
		}
	}

	/** Each test (a new Robolectric application) starts with the devices as the data file describes them. */
	static void fresh() {
		Object a = RuntimeEnvironment.getApplication();
		if (a != app || nvrs.isEmpty()) {
			app = a;
			reset();
		}
	}

	/** Replaces the stand-in NVRs with those of a JSON text of the nvrs.json format. */
	public static synchronized void load(String json) throws Exception {
		nvrs.clear();
		JSONArray a = new JSONObject(json).getJSONArray("nvrs");
		for (int i = 0; i < a.length(); i++) nvrs.add(new StandInNvr(a.getJSONObject(i)));
	}

	/** The stand-in NVR with this name, mac or uid (null if none), for tests that read or change its state. */
	public static synchronized StandInNvr nvr(String key) {
		fresh();
		for (StandInNvr n : nvrs) {
			if (key.equals(n.o.optString("name")) || key.equalsIgnoreCase(n.o.optString("mac")) || key.equalsIgnoreCase(n.o.optString("uid"))) return n;
		}
		return null;
	}

	/** A camera goes on or off line: the state changes and logged-in clients get a video state event. */
	public static synchronized void setCameraOnline(StandInNvr n, int ch, boolean online) throws Exception {
		n.cam(ch).put("online", online);
		broadcast(n, NVREventListHandler.EVENT_VIDEO_STATE_CHG, n.videoState());
	}

	/** Logged-in clients of the NVR get the event. */
	public static synchronized void broadcast(StandInNvr n, int id, String data) {
		for (Session s : sessions.values()) {
			if (s.nvr == n && s.state == 1) s.events.add(new Object[]{id, data});
		}
	}

	static Session logged(int h) {
		Session s = sessions.get(h);
		return s != null && s.state == 1 ? s : null;
	}

	/** Writes an out-parameter box as the native code does; a JVM-cached box is left alone. */
	static void out(Integer box, int v) {
		if (box == null || box == Integer.valueOf(box.intValue())) return;
		try {
			Field f = Integer.class.getDeclaredField("value");
			f.setAccessible(true);
			f.setInt(box, v);
		} catch (Exception e) {
			System.err.println("stand-in NVR: cannot write Integer out-parameter (needs --add-opens java.base/java.lang=ALL-UNNAMED): " + e);
		}
	}

	// ---------- SDK, handles, login ----------

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	public static synchronized int Init() {
		fresh();
		inited = true;
		return 0;
	}

	@Implementation
	public static synchronized void DeInit() {
		for (Session s : sessions.values()) stopRecords(s, -1);
		sessions.clear();
		inited = false;
	}

	@Implementation
	public static void SetLogLevel(int nLevel) {
		logLevel = nLevel;
	}

	@Implementation
	public static void SetLogPath(String path, int file_num) {
	}

	@Implementation
	public static String GetSdkVersion() {
		return "stand-in 1.0";
	}

	@Implementation
	public static synchronized int Create(String bySrvstr, int nPort, String strDeviceID, int wCookie, String strName, String strPass, String strMoble, String strEmail) {
		fresh();
		if (!inited) return -1;
		Session s = new Session();
		s.h = nextHandle++;
		for (StandInNvr n : nvrs) {
			if (n.matches(bySrvstr, nPort, strDeviceID)) s.nvr = n;
		}
		s.user = strName;
		s.pwd = strPass;
		sessions.put(s.h, s);
		return s.h;
	}

	@Implementation
	public static synchronized int Login(int nHandle, Integer status, Integer errCode, int nTimeOut) {
		Session s = sessions.get(nHandle);
		boolean fresh = s != null && s.state == 0;
		int re = login(s);
		if (fresh && (re == 0 || re == LOGIN_DEFAULT_PWD)) {
			s.state = re == 0 ? 1 : 2;
			try {
				s.events.addAll(re == 0 ? s.nvr.loginEvents(s.h) : s.nvr.loginEvents(s.h).subList(0, 1));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		out(status, s != null ? s.state : 0);
		out(errCode, re);
		return re;
	}

	static int login(Session s) {
		if (s == null || s.nvr == null || !s.nvr.o.optBoolean("online", true)) return -1;
		if (s.state != 0) return s.state == 1 ? 0 : LOGIN_DEFAULT_PWD;
		JSONObject o = s.nvr.o;
		if (o.optBoolean("locked")) return LOGIN_LOCKED;
		if (!o.optString("user").equals(s.user) || !o.optString("password").equals(s.pwd)) {
			if (++s.nvr.failedLogins >= o.optInt("lockAfter", 5)) {
				try {
					o.put("locked", true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return o.optString("user").equals(s.user) ? LOGIN_BAD_PWD : LOGIN_NO_USER;
		}
		s.nvr.failedLogins = 0;
		if (o.optBoolean("denied")) return LOGIN_DENIED;
		int users = 0;
		for (Session x : sessions.values()) if (x.nvr == s.nvr && x.state != 0) users++;
		if (users >= o.optInt("maxUsers", 4)) return LOGIN_TOO_MANY;
		return o.optBoolean("defaultPwd") ? LOGIN_DEFAULT_PWD : 0;
	}

	@Implementation
	public static synchronized int CheckHandle(int nHandle) {
		Session s = sessions.get(nHandle);
		return s == null ? -1 : s.state == 1 ? 2 : 1;
	}

	@Implementation
	public static synchronized void Logout(int nHandle, int checktime) {
		Session s = sessions.get(nHandle);
		if (s == null) return;
		stopRecords(s, -1);
		s.state = 0;
		s.openMask = 0;
		s.pb = null;
		s.events.clear();
	}

	@Implementation
	public static synchronized void Release(int nHandle) {
		Logout(nHandle, 0);
		sessions.remove(nHandle);
	}

	@Implementation
	public static int SetConnectLevl(int nHandle, int sid, int level) {
		return 0;
	}

	@Implementation
	public static int ReInitP2P() {
		return 0;
	}

	// ---------- discovery ----------

	@Implementation
	public static synchronized int Discovery(NVR_Node[] nodes, int maxNode, Integer pNodeNu) {
		fresh();
		if (!inited) return -1;
		int n = 0;
		for (StandInNvr v : nvrs) {
			if (n < maxNode && n < nodes.length && v.o.optBoolean("lan") && v.o.optBoolean("online", true)) fillNode(nodes, n++, v);
		}
		out(pNodeNu, n);
		return 0;
	}

	static void fillNode(NVR_Node[] nodes, int i, StandInNvr v) {
		if (nodes[i] == null) nodes[i] = new NVR_Node();
		nodes[i].ip = v.o.optString("ip", null);
		nodes[i].dns = v.o.optString("ddns", null);
		nodes[i].uid = v.o.optString("uid", null);
		nodes[i].port = v.o.optInt("port", 88);
	}

	@Implementation
	public static synchronized int DiscoveryCurrentNVR(int nHandle, NVR_Node[] nodes, int maxNode, int nWaitTimeMs) {
		Session s = sessions.get(nHandle);
		if (s == null || s.nvr == null || !s.nvr.o.optBoolean("lan") || maxNode < 1 || nodes.length < 1) return -1;
		fillNode(nodes, 0, s.nvr);
		return 0;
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
	static synchronized int cgi(int h, String url, StrData sd, Integer len) {
		Session s = sessions.get(h);
		if (s == null || s.state == 0 || url == null || s.state == 2 && !url.startsWith("cmd=changeUserNameAndPwdTogether&")) return -1;
		List<Object[]> ev = new ArrayList<Object[]>();
		int[] res = new int[1];
		String reply;
		try {
			reply = s.nvr.cgi(url, res, ev);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (Object[] e : ev) {
			broadcast(s.nvr, (Integer) e[0], (String) e[1]);
			if ((Integer) e[0] == NVREventListHandler.EVENT_STREAM_PARAM_CHG) resolutionChanged(s.nvr, StandInNvr.num(StandInNvr.query(url).get("chnnl"), -1));
		}
		if (sd != null) sd.str = reply;
		out(len, reply.length());
		String cmd = StandInNvr.query(url).get("cmd");
		boolean getter = cmd != null && (cmd.startsWith("get") || cmd.startsWith("Get") || cmd.startsWith("ptzGet"));
		return getter ? 0 : res[0];
	}

	@Implementation
	public static synchronized int GetEvent(int h, FosEvent_Data Event) {
		Session s = sessions.get(h);
		Object[] e = s == null ? null : s.events.poll();
		if (e == null) return -1;
		Event.id = (Integer) e[0];
		Event.data = (String) e[1];
		Event.len = Event.data.length();
		return 0;
	}

	// ---------- live video, audio, snapshots ----------

	@Implementation
	public static synchronized int OpenVideo(int nHandle, int nChannel, int nStreamType, int nWidth, int nHeight, int nHz, int quality, int nBufNum) {
		Session s = logged(nHandle);
		if (s == null) return -1;
		int split = 1 << s.nvr.channels(), all = split - 1;
		if (nChannel == 0 || (nChannel & ~(all | split)) != 0 || (nChannel & split) != 0 && !s.nvr.o.optBoolean("splitStream")) return -1;
		if ((nChannel & split) != 0) { // split stream: quality = channel bits, nHz = 4 or 9 windows
			s.nvr.splitChBit = quality & all;
			s.nvr.splitType = nHz == 9 ? 2 : 1;
			s.nvr.layoutVersion++;
		}
		long now = System.currentTimeMillis();
		for (int ch = 0; ch < 33; ch++) {
			if ((nChannel & (1 << ch)) != 0 && (s.openMask & (1 << ch)) == 0) {
				s.opened[ch] = now;
				s.next[ch] = 0;
				s.audioPts[ch] = 0;
			}
		}
		s.openMask |= nChannel;
		s.streamType = nStreamType;
		return 0;
	}

	@Implementation
	public static synchronized int CloseVideo(int nHandle, int nChannel, int nStreamType) {
		Session s = logged(nHandle);
		if (s == null) return -1;
		s.openMask &= ~nChannel;
		if ((nChannel & (1 << s.nvr.channels())) != 0) s.zSent = -1;
		return 0;
	}

	/** Live frames come at the stream's frame rate; between frames and for closed or offline channels there is none (-1). */
	static boolean due(Session s, int ch, int fps) {
		long now = System.currentTimeMillis();
		if (s == null || (s.openMask & (1 << ch)) == 0 || now < s.next[ch]) return false;
		s.next[ch] = now + 1000 / Math.max(1, fps);
		return true;
	}

	static void frame(FrameData f, byte[] d, int w, int h, int ch, char tag, long pts, long time, int fps, int idx) {
		f.data = d;
		f.len = d == null ? 0 : d.length;
		f.picWidth = w;
		f.picHeight = h;
		f.channel = ch;
		f.frameTag = tag;
		f.pts = pts;
		f.time = time;
		f.frameRate = fps;
		f.index = idx;
		f.isKey = 1;
	}

	@Implementation
	public static synchronized int GetVideoData(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs) {
		Session s = logged(nHandle);
		if (s == null || nChannel >= s.nvr.channels() || !s.nvr.online(nChannel)) return -1;
		try {
			JSONObject p = s.nvr.stream(nChannel, s.streamType);
			int w = p.optInt("resWidth"), h = p.optInt("resHeight"), fps = p.optInt("frameRate");
			if (!due(s, nChannel, fps)) return -1;
			long now = System.currentTimeMillis();
			frame(framedata, picture(s.nvr, nChannel, w, h, true), w, h, nChannel, 'I', now - s.opened[nChannel], now, fps, s.frameNo++);
			return 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The split stream: a 'Z' frame (no picture) tells the layout after each open or layout change, then tiled pictures follow. */
	@Implementation
	public static synchronized int GetVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs, ScreenSplitInfo ssinfo) {
		Session s = logged(nHandle);
		if (s == null || nChannel != s.nvr.channels() || !due(s, nChannel, 10)) return -1;
		StandInNvr n = s.nvr;
		long now = System.currentTimeMillis();
		if (s.zSent != n.layoutVersion) {
			s.zSent = n.layoutVersion;
			if (ssinfo != null) {
				ssinfo.version = 1;
				ssinfo.screen_type = n.splitType;
				ssinfo.ch_bit = n.splitChBit;
				ssinfo.pqmode = n.o.optInt("pqmode");
				ssinfo.resolution = n.o.optInt("pqmode");
				ssinfo.liveORpb = 0;
			}
			frame(framedata, null, 640, 360, nChannel, 'Z', now - s.opened[nChannel], now, 10, s.frameNo++);
			return 0;
		}
		frame(framedata, picture(n, -1, 640, 360, true), 640, 360, nChannel, 'I', now - s.opened[nChannel], now, 10, s.frameNo++);
		return 0;
	}

	@Implementation
	public static int GetRawVideoData(int nHandle, int nChannel, byte[] pBuf, int nLen, Integer pFrameNo) {
		return -1; // the stand-in has no encoded (H.264) stream, only decoded pictures
	}

	@Implementation
	public static int GetRawVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs, ScreenSplitInfo ssinfo) {
		return -1;
	}

	@Implementation
	public static synchronized int GetAudioData(int nHandle, int nChannel, FrameData framedata) {
		Session s = logged(nHandle);
		long now = System.currentTimeMillis();
		if (s == null || nChannel >= 33 || (s.openMask & (1 << nChannel)) == 0 || !s.nvr.online(nChannel)
				|| !s.nvr.cam(nChannel).optBoolean("audio") || now < s.audioNext[nChannel]) return -1;
		s.audioNext[nChannel] = now + AUDIO_MS;
		frame(framedata, pcm(), 0, 0, nChannel, 'A', s.audioPts[nChannel], now, 0, s.frameNo++);
		s.audioPts[nChannel] += AUDIO_MS;
		return 0;
	}

	@Implementation
	public static synchronized int SnapPicRawdataBuffer(int nHandle, int nChannel, byte[] imgbuf, Integer imgBufSize) {
		byte[] bmp = snap(nHandle, nChannel);
		if (bmp == null || imgbuf == null || imgbuf.length < bmp.length) return -1;
		System.arraycopy(bmp, 0, imgbuf, 0, bmp.length);
		out(imgBufSize, bmp.length);
		return 0;
	}

	@Implementation
	public static int SnapPic2Buffer(int nHandle, int nChannel, byte[] imgbuf, Integer imgBufSize) {
		return SnapPicRawdataBuffer(nHandle, nChannel, imgbuf, imgBufSize);
	}

	@Implementation
	public static int SnapPicRawdataFile(int nHandle, int nChannel, String bufPath) {
		return SnapPic2File(nHandle, nChannel, bufPath);
	}

	@Implementation
	public static int SnapPic2File(int nHandle, int nChannel, String szStrFile) {
		byte[] bmp = snap(nHandle, nChannel);
		try {
			if (bmp == null) return -1;
			RandomAccessFile f = new RandomAccessFile(szStrFile, "rw");
			f.setLength(0);
			f.write(bmp);
			f.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** A BMP of what the channel shows (the split picture for the split channel). */
	static synchronized byte[] snap(int h, int ch) {
		Session s = logged(h);
		if (s == null || ch > s.nvr.channels() || ch < s.nvr.channels() && !s.nvr.online(ch)) return null;
		int w = 320, hh = 180;
		byte[] dib = dib(picture(s.nvr, ch < s.nvr.channels() ? ch : -1, w, hh, false), w, hh);
		ByteBuffer b = le(54 + dib.length);
		b.put((byte) 'B').put((byte) 'M').putInt(54 + dib.length).putInt(0).putInt(54);
		b.putInt(40).putInt(w).putInt(hh).putShort((short) 1).putShort((short) 24).putInt(0).putInt(dib.length).putInt(2835).putInt(2835).putInt(0).putInt(0);
		return b.put(dib).array();
	}

	// ---------- pictures and sound ----------

	/** RGBA (or, with rgba false, RGB) picture: the channel's colour, or for ch -1 the split layout's tiles. Cached. */
	static byte[] picture(StandInNvr n, int ch, int w, int h, boolean rgba) {
		int px = rgba ? 4 : 3, tiles = ch >= 0 ? 1 : n.splitType == 2 ? 3 : 2;
		int[] col = new int[tiles * tiles];
		for (int c = 0, k = 0; ch < 0 && c < 32 && k < col.length; c++) {
			if ((n.splitChBit & (1 << c)) != 0) col[k++] = c < n.channels() && n.online(c) ? n.color(c) : 0;
		}
		if (ch >= 0) col[0] = n.color(ch);
		StringBuilder key = new StringBuilder().append(w).append('x').append(h).append(px);
		for (int c : col) key.append(',').append(c);
		byte[] d = pictures.get(key.toString());
		if (d != null) return d;
		d = new byte[w * h * px];
		for (int y = 0, i = 0; y < h; y++) {
			for (int x = 0; x < w; x++, i += px) {
				int c = col[(y * tiles / h) * tiles + x * tiles / w];
				d[i] = (byte) (c >> 16);
				d[i + 1] = (byte) (c >> 8);
				d[i + 2] = (byte) c;
				if (rgba) d[i + 3] = (byte) 0xFF;
			}
		}
		pictures.put(key.toString(), d);
		return d;
	}

	/** RGB top-down to BGR bottom-up rows padded to 4 bytes, as BMP and AVI keep them. */
	static byte[] dib(byte[] rgb, int w, int h) {
		int row = (w * 3 + 3) & ~3;
		byte[] d = new byte[row * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int s = (y * w + x) * 3, t = (h - 1 - y) * row + x * 3;
				d[t] = rgb[s + 2];
				d[t + 1] = rgb[s + 1];
				d[t + 2] = rgb[s];
			}
		}
		return d;
	}

	/** 40 ms of a quiet 400 Hz tone, 16 bit mono 8000 Hz little endian. */
	static byte[] pcm() {
		if (pcm == null) {
			int n = 8000 * AUDIO_MS / 1000;
			ByteBuffer b = le(n * 2);
			for (int i = 0; i < n; i++) b.putShort((short) (2000 * Math.sin(2 * Math.PI * 400 * i / 8000)));
			pcm = b.array();
		}
		return pcm;
	}

	static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	// ---------- records and playback ----------

	@Implementation
	public static synchronized int SearchRecordFiles(int nHandle, long startT, long endT, int nCahnnel, int nRecordType, Integer pRecvNo, int limit) {
		Session s = logged(nHandle);
		if (s == null) return -1;
		s.found.clear();
		for (long[] r : s.nvr.records) {
			if ((nCahnnel & (1 << r[0])) != 0 && (nRecordType & r[1]) != 0 && r[3] > startT && r[2] < endT && s.found.size() < limit) s.found.add(r);
		}
		Collections.sort(s.found, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(a[2], b[2]);
			}
		});
		out(pRecvNo, s.found.size());
		return 0;
	}

	@Implementation
	public static synchronized int GetRecordNodeInfo(int nHandle, int nNo, RecordNode pRecordInfo) {
		Session s = logged(nHandle);
		if (s == null || nNo < 0 || nNo >= s.found.size()) {
			pRecordInfo.indexNO = -1;
			return -1;
		}
		long[] r = s.found.get(nNo);
		pRecordInfo.indexNO = nNo;
		pRecordInfo.recordType = (int) r[1];
		pRecordInfo.tmStart = (int) r[2];
		pRecordInfo.tmEnd = (int) r[3];
		return 0;
	}

	/** Plays every record of the channel inside [startT, endT] in time order, from seektime (0 = first record). */
	@Implementation
	public static synchronized int OpenPlayBack(int nHandle, int nChannel, long startT, long endT, long seektime, int getKey, int GetAudio) {
		Session s = logged(nHandle);
		if (s == null || nChannel == 0) return -1;
		Playback pb = new Playback();
		pb.ch = Integer.numberOfTrailingZeros(nChannel);
		pb.segs = new ArrayList<long[]>();
		List<long[]> rs = new ArrayList<long[]>();
		for (long[] r : s.nvr.records) {
			if (r[0] == pb.ch && r[3] > startT && r[2] < endT) rs.add(new long[]{Math.max(r[2], startT) * 1000, Math.min(r[3], endT) * 1000});
		}
		Collections.sort(rs, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		for (long[] r : rs) {
			long[] last = pb.segs.isEmpty() ? null : pb.segs.get(pb.segs.size() - 1);
			if (last != null && r[0] <= last[1]) last[1] = Math.max(last[1], r[1]);
			else pb.segs.add(r);
		}
		try {
			pb.fps = s.nvr.stream(pb.ch, 0).optInt("frameRate", 10);
		} catch (Exception e) {
			pb.fps = 10;
		}
		if (!seek(pb, seektime)) return -1;
		s.pb = pb;
		return 0;
	}

	static boolean seek(Playback pb, long sec) {
		for (int i = 0; i < pb.segs.size(); i++) {
			if (pb.segs.get(i)[1] > sec * 1000) {
				pb.seg = i;
				pb.pos = Math.max(pb.segs.get(i)[0], sec * 1000);
				pb.ended = false;
				return true;
			}
		}
		return false;
	}

	@Implementation
	public static synchronized int PlayBackCmd(int nHandle, int cmd, int nChannel, int arg1, int arg2) {
		Session s = logged(nHandle);
		if (s == null || s.pb == null) return -1;
		if (cmd == PB_CMD_PAUSE || cmd == PB_CMD_RESUME) s.pb.paused = cmd == PB_CMD_PAUSE;
		else if (cmd != PB_CMD_SEEK || !seek(s.pb, arg1)) return -1;
		return 0;
	}

	/** Frames are pulled (the app paces them by pts); the last one of the range is tagged 'E'. */
	@Implementation
	public static synchronized int GetPBVideoData(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs) {
		Session s = logged(nHandle);
		Playback pb = s == null ? null : s.pb;
		if (pb == null || pb.ended || pb.paused || nChannel != pb.ch) return -1;
		long step = 1000 / Math.max(1, pb.fps), time = pb.pos;
		char tag = 'I';
		pb.pos += step;
		if (pb.pos >= pb.segs.get(pb.seg)[1]) {
			if (++pb.seg < pb.segs.size()) {
				pb.pos = pb.segs.get(pb.seg)[0];
			} else {
				tag = 'E';
				pb.ended = true;
			}
		}
		frame(framedata, picture(s.nvr, pb.ch, 320, 180, true), 320, 180, pb.ch, tag, pb.pts, time, pb.fps, s.frameNo++);
		pb.pts += step;
		return 0;
	}

	@Implementation
	public static int GetPBRawVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs) {
		return -1;
	}

	@Implementation
	public static int GetPBRawVideoData(int nHandle, int nChannel, byte[] pBuf, int nTimeoutMs, Integer pFrameNo) {
		return -1;
	}

	/** Sound of the played record, kept at most 200 ms ahead of the pictures pulled. */
	@Implementation
	public static synchronized int GetPBAudioData(int nHandle, int nChannel, FrameData framedata) {
		Session s = logged(nHandle);
		Playback pb = s == null ? null : s.pb;
		if (pb == null || pb.ended || pb.paused || nChannel != pb.ch || !s.nvr.cam(pb.ch).optBoolean("audio") || pb.apts > pb.pts + 200) return -1;
		frame(framedata, pcm(), 0, 0, pb.ch, 'A', pb.apts, pb.pos, 0, s.frameNo++);
		pb.apts += AUDIO_MS;
		return 0;
	}

	@Implementation
	public static int GetPBCacheInfo(int nHandle, int nChannel, CacheInfo Temp) {
		return -1;
	}

	@Implementation
	public static synchronized int ClosePlayback(int nHandle, int nTimeoutMs) {
		Session s = logged(nHandle);
		if (s == null || s.pb == null) return -1;
		s.pb = null;
		return 0;
	}

	@Implementation
	public static int SetDownLoadPath(int nHandle, String path) {
		return 0;
	}

	@Implementation
	public static int DownLoadRecord(int nHandle, RecordNode pRD, int nChannel) {
		return -1;
	}

	@Implementation
	public static int DownLoadCancel(int nHandle) {
		return -1;
	}

	// ---------- recording on the phone ----------

	/** Records channel `type` (or the split stream when type >= channel count) into an uncompressed AVI at filename. */
	@Implementation
	public static synchronized int StartRecord(int nHandle, int type, String filename, int threads) {
		Session s = logged(nHandle);
		if (s == null || filename == null || s.recs.containsKey(type)) return -1;
		File f = new File(filename);
		if (f.getParentFile() == null || !f.getParentFile().isDirectory()) {
			s.events.add(new Object[]{NVREventListHandler.EVENT_RECORD_ERROR_FILE_PATH_NO_EXIST, "<path>" + filename + "</path>"});
			return -1;
		}
		try {
			int ch = type < s.nvr.channels() ? type : -1;
			Recorder r = new Recorder(f, dib(picture(s.nvr, ch, REC_W, REC_H, false), REC_W, REC_H), ch);
			s.recs.put(type, r);
			r.start();
			return 0;
		} catch (Exception e) {
			s.events.add(new Object[]{NVREventListHandler.EVENT_RECORD_ERROR_UNKNOW, "<path>" + filename + "</path>"});
			return -1;
		}
	}

	@Implementation
	public static synchronized int StopRecord(int nHandle, int type) {
		Session s = sessions.get(nHandle);
		return s != null && stopRecords(s, type) ? 0 : -1;
	}

	static boolean stopRecords(Session s, int type) {
		boolean any = false;
		for (Integer k : new ArrayList<Integer>(s.recs.keySet())) {
			if (type == -1 || k == type) {
				s.recs.remove(k).finish();
				any = true;
			}
		}
		return any;
	}

	/** A stream parameter change on a channel being recorded ends that recording's resolution: the recording session is told. */
	static void resolutionChanged(StandInNvr n, int ch) {
		for (Session s : sessions.values()) {
			if (s.nvr == n && s.recs.containsKey(ch)) s.events.add(new Object[]{NVREventListHandler.EVENT_RECORD_ERROR_RESOLUTION_CHANGE, "<chnnl>" + ch + "</chnnl>"});
		}
	}

	static class Recorder extends Thread {
		final RandomAccessFile f;
		final byte[] frame;
		int frames;
		volatile boolean run = true;

		Recorder(File file, byte[] frame, int ch) throws Exception {
			this.frame = frame;
			setDaemon(true);
			f = new RandomAccessFile(file, "rw");
			f.setLength(0);
			int size = frame.length;
			ByteBuffer b = le(224);
			b.put("RIFF".getBytes()).putInt(0).put("AVI LIST".getBytes()).putInt(192).put("hdrlavih".getBytes()).putInt(56);
			b.putInt(1000000 / REC_FPS).putInt(REC_FPS * size).putInt(0).putInt(0x10).putInt(0).putInt(0).putInt(1).putInt(size)
					.putInt(REC_W).putInt(REC_H).putInt(0).putInt(0).putInt(0).putInt(0);
			b.put("LIST".getBytes()).putInt(116).put("strlstrh".getBytes()).putInt(56).put("vidsDIB ".getBytes()).putInt(0).putInt(0).putInt(0)
					.putInt(1).putInt(REC_FPS).putInt(0).putInt(0).putInt(size).putInt(-1).putInt(0)
					.putShort((short) 0).putShort((short) 0).putShort((short) REC_W).putShort((short) REC_H);
			b.put("strf".getBytes()).putInt(40).putInt(40).putInt(REC_W).putInt(REC_H).putShort((short) 1).putShort((short) 24)
					.putInt(0).putInt(size).putInt(0).putInt(0).putInt(0).putInt(0);
			b.put("LIST".getBytes()).putInt(4).put("movi".getBytes());
			f.write(b.array());
		}

		@Override
		public void run() {
			while (run) {
				synchronized (this) {
					try {
						if (!run) break;
						f.write(le(8).put("00db".getBytes()).putInt(frame.length).array());
						f.write(frame);
						frames++;
					} catch (Exception e) {
						run = false;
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
			run = false;
			interrupt();
			try {
				int chunk = 8 + frame.length;
				ByteBuffer idx = le(8 + 16 * frames).put("idx1".getBytes()).putInt(16 * frames);
				for (int i = 0; i < frames; i++) idx.put("00db".getBytes()).putInt(0x10).putInt(4 + i * chunk).putInt(frame.length);
				f.seek(224 + (long) frames * chunk);
				f.write(idx.array());
				f.setLength(f.getFilePointer());
				int[][] patch = {{4, (int) f.length() - 8}, {48, frames}, {140, frames}, {216, 4 + frames * chunk}};
				for (int[] p : patch) {
					f.seek(p[0]);
					f.write(le(4).putInt(p[1]).array());
				}
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---------- upgrades and IPC pass-through ----------

	@Implementation
	public static int UpgradeNvrByRemote(int nHandle, String upgradeUrl, int upgradeItemType) {
		return upgrade(nHandle, upgradeUrl != null && upgradeUrl.length() > 0, -1);
	}

	@Implementation
	public static int UpgradeNvrByFile(int nHandle, String filename, int fsize) {
		return upgrade(nHandle, filename != null && new File(filename).isFile(), -1);
	}

	@Implementation
	public static int UpgradeIpcByRemote(int nHandle, String upgradeUrl, int upgradeItemType, int channel) {
		return upgrade(nHandle, upgradeUrl != null && upgradeUrl.length() > 0, channel);
	}

	@Implementation
	public static int UpgradeIpcByFile(int nHandle, String filename, int fsize, int nChannel) {
		return upgrade(nHandle, filename != null && new File(filename).isFile(), nChannel);
	}

	/**
	 * The NVR (ch -1) or the camera on ch takes the version "upgradeTo" of its state; the result comes as an event:
	 * 0 done, 1 no newer firmware for it. A missing source is refused at once.
	 */
	static synchronized int upgrade(int h, boolean source, int ch) {
		Session s = logged(h);
		if (s == null || !source || ch >= s.nvr.channels() || ch >= 0 && !s.nvr.online(ch)) return -1;
		JSONObject t = ch < 0 ? s.nvr.o : s.nvr.cam(ch);
		String to = t.optString("upgradeTo", "");
		int re = to.length() == 0 ? 1 : 0;
		try {
			if (re == 0) t.put(ch < 0 ? "firmwareVersion" : "appver", to).remove("upgradeTo");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		s.events.add(ch < 0 ? new Object[]{NVREventListHandler.EVENT_APP_UPGRADE_RESP, "<upgradeResult>" + re + "</upgradeResult>"}
				: new Object[]{NVREventListHandler.EVENT_IPC_APP_UPGRADE_IPC_RESP, "<chnnl>" + ch + "</chnnl><ipcUpgradeResult>" + re + "</ipcUpgradeResult>"});
		return 0;
	}

	@Implementation
	public static int GetIPCList(int nHandle, IpcNode pIpcList, Integer pNum, int limit) {
		return -1;
	}

	@Implementation
	public static int GetIPCCGIResult(int nHandle, int nCh, String cgiUrl, StrData datalist, Integer datalength, int time) {
		return -1;
	}
}
