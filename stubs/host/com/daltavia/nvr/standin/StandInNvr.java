// Stand-in NVR for tests and the start: one device's state (an entry of stubs/host/nvrs.json) and its CGI answers.
package com.daltavia.nvr.standin;

import com.zendevo.foscamnvr.fsenum.EMainSubStream;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.ERecordType;
import com.zendevo.foscamnvr.sdk.NVREventListHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInNvr {
	private static final int[] PALETTE = {0xC0392B, 0x27AE60, 0x2980B9, 0xF39C12, 0x8E44AD, 0x16A085, 0xD35400, 0x7F8C8D, 0x2C3E50};

	/** The device state; set commands change it in place. */
	public final JSONObject o;
	/** Records: {channel, ERecordType bit, start s, end s}. */
	public final List<long[]> records = new ArrayList<long[]>();
	int failedLogins;
	/** Split stream layout: channel bits, screen type (1 = 4, 2 = 9), bumped on each change so a new Z frame goes out. */
	public int splitChBit = 0xF, splitType = 1, layoutVersion;

	public StandInNvr(JSONObject o) throws Exception {
		this.o = o;
		JSONArray rs = o.optJSONArray("records");
		for (int i = 0; rs != null && i < rs.length(); i++) {
			JSONObject r = rs.getJSONObject(i);
			long day = dayStart(r.optString("day", "today"));
			records.add(new long[]{r.getInt("ch"), typeBit(r.optString("type", "schedule")),
					day + secs(r.getString("start")), day + secs(r.getString("end"))});
		}
	}

	static int typeBit(String name) {
		return ERecordType.valueOf("RECORD_" + name.toUpperCase(Locale.US)).getValue();
	}

	/** "today", "today-N" or "yyyy-MM-dd", local time, in epoch seconds. */
	static long dayStart(String day) throws Exception {
		Calendar c = Calendar.getInstance();
		if (day.startsWith("today")) {
			c.add(Calendar.DAY_OF_MONTH, day.length() > 5 ? Integer.parseInt(day.substring(5)) : 0);
		} else {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	static long secs(String hms) {
		String[] p = hms.split(":");
		return Integer.parseInt(p[0]) * 3600L + Integer.parseInt(p[1]) * 60L + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
	}

	public int channels() {
		return o.optInt("channels", 4);
	}

	/** The camera on a channel, or an empty object when none is attached. */
	public JSONObject cam(int ch) {
		JSONArray a = o.optJSONArray("cameras");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optInt("ch", -1) == ch) return a.optJSONObject(i);
		}
		return new JSONObject();
	}

	boolean present(int ch) {
		JSONObject c = cam(ch);
		return c.has("ch") && c.optBoolean("enable", true);
	}

	public boolean online(int ch) {
		return present(ch) && cam(ch).optBoolean("online", true);
	}

	int color(int ch) {
		String s = cam(ch).optString("color", "");
		return s.startsWith("#") ? Integer.parseInt(s.substring(1), 16) : PALETTE[ch % PALETTE.length];
	}

	boolean matches(String srv, int port, String uid) {
		if (srv != null && srv.length() > 0) {
			return port == o.optInt("port", 88) && (srv.equals(o.optString("ip")) || srv.equalsIgnoreCase(o.optString("ddns")));
		}
		return uid != null && uid.length() > 0 && uid.equalsIgnoreCase(o.optString("uid"));
	}

	/** Stream parameters of a channel; "main" or "sub", created with defaults on first use. */
	JSONObject stream(int ch, int streamType) throws JSONException {
		boolean main = streamType == EMainSubStream.MAIN_STREAM.getValue();
		JSONObject c = cam(ch), s = c.optJSONObject(main ? "main" : "sub");
		if (s == null) {
			s = new JSONObject().put("resWidth", main ? 640 : 320).put("resHeight", main ? 360 : 180)
					.put("bitRate", main ? 1048576 : 262144).put("frameRate", main ? 15 : 10).put("gop", 30).put("isVbr", 1);
			if (c.has("ch")) c.put(main ? "main" : "sub", s);
		}
		return s;
	}

	JSONArray list(JSONObject c, String key) throws JSONException {
		if (!c.has(key)) c.put(key, new JSONArray());
		return c.getJSONArray(key);
	}

	static int indexOf(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(v)) return i;
		return -1;
	}

	static StringBuilder t(StringBuilder b, String tag, Object v) {
		return b.append('<').append(tag).append('>').append(v).append("</").append(tag).append('>');
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	static Map<String, String> query(String url) {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : url.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
		}
		return p;
	}

	/**
	 * Answers "cmd=...&k=v" from the state. res[0] gets the device result; events raised go to ev as {id, data}.
	 */
	public String cgi(String url, int[] res, List<Object[]> ev) throws JSONException {
		Map<String, String> p = query(url);
		String cmd = p.containsKey("cmd") ? p.get("cmd") : "";
		int ch = num(p.get("chnnl"), -1), r = 0;
		JSONObject c = cam(ch);
		StringBuilder b = new StringBuilder();
		if (cmd.equals("getDevInfo")) {
			t(t(t(t(t(b, "productType", o.optString("productType")), "devName", o.optString("name")),
					"firmwareVersion", o.optString("firmwareVersion")), "hardwareVersion", o.optString("hardwareVersion")), "mac", o.optString("mac"));
		} else if (cmd.equals("setDevInfo")) {
			o.put("name", p.get("devName"));
		} else if (cmd.equals("getUserP2PInfo")) {
			String uid = o.optString("uid", "");
			r = uid.length() == 0 ? -1 : 0;
			t(t(t(b, "isEnable", r == 0 ? 1 : 0), "type", o.optString("p2pType", "1")), "uid", uid);
		} else if (cmd.equals("changeUserNameAndPwdTogether")) {
			if (o.optString("user").equals(p.get("usrName")) && o.optString("password").equals(p.get("oldPwd")) && p.get("newUsrName") != null
					&& p.get("newUsrName").length() > 0 && p.get("newPwd") != null) {
				o.put("user", p.get("newUsrName")).put("password", p.get("newPwd")).put("defaultPwd", false);
			} else {
				r = -1;
			}
		} else if (cmd.equals("getIPCList") || cmd.equals("getAudioMethod") || cmd.equals("ptzGetAbility") || cmd.equals("getMirrorConfig")) {
			if (ch < 0 || ch >= channels()) {
				r = -1;
			} else if (cmd.equals("getIPCList")) {
				t(t(t(t(b, "chnnl", ch), "devName", c.optString("name")), "httpPort", c.optInt("httpPort", 88)), "ipAddr", c.optString("ipAddr"));
				t(t(t(t(b, "isEnable", present(ch) ? 1 : 0), "mediaPort", c.optInt("mediaPort", 888)), "productType", c.optString("productType")),
						"ptcls", c.optString("ptcls", "0"));
				t(t(t(t(b, "status", (online(ch) ? EOnLine.ON_LINE : EOnLine.OFF_LINE).getValue()), "userName", c.optString("user", present(ch) ? "admin" : "")),
						"appver", c.optString("appver")), "sysver", c.optString("sysver"));
			} else if (cmd.equals("getAudioMethod")) {
				t(t(b, "chnnl", ch), "method", present(ch) && c.optBoolean("audio") ? 0 : -1);
			} else if (cmd.equals("ptzGetAbility")) {
				t(t(t(b, "chnnl", ch), "ptFlag", c.optInt("pt")), "zoomFlag", c.optInt("zoom"));
			} else {
				t(t(t(b, "chnnl", ch), "isMirror", c.optInt("mirror")), "isFlipped", c.optInt("flip"));
			}
		} else if (cmd.equals("GetKitIPCMod")) {
			for (int i = 0; i < 10; i++) t(b, "KitIPCMod" + i, cam(i).optInt("kitMod"));
		} else if (cmd.equals("setMirrorConfig")) {
			r = present(ch) ? 0 : -1;
			if (r == 0) {
				c.put("mirror", num(p.get("isMirror"), 0)).put("flip", num(p.get("isFlipped"), 0));
				ev.add(new Object[]{NVREventListHandler.EVENT_MIRROR_FLIP_CHG,
						t(t(t(new StringBuilder(), "chnnl", ch), "isMirror", c.optInt("mirror")), "isFlipped", c.optInt("flip")).toString()});
			}
		} else if (cmd.equals("getVideoStreamParam") || cmd.equals("setVideoStreamParam")) {
			int st = num(p.get("streamType"), 0);
			r = present(ch) ? 0 : -1;
			if (r == 0) {
				JSONObject s = stream(ch, st);
				String[] keys = {"bitRate", "frameRate", "gop", "isVbr", "resWidth", "resHeight"};
				if (cmd.startsWith("set")) {
					for (String k : keys) s.put(k, num(p.get(k), s.optInt(k)));
					ev.add(new Object[]{NVREventListHandler.EVENT_STREAM_PARAM_CHG, t(t(new StringBuilder(), "chnnl", ch), "streamType", st).toString()});
				} else {
					t(b, "chnnl", ch);
					for (String k : keys) t(b, k, s.optInt(k));
					t(b, "streamType", st);
				}
			}
		} else if (cmd.equals("ptzCMD")) {
			// value: 0 stop, 1-4 up/down/left/right (pan/tilt, one step each), 5/6 zoom in/out, 7 cruise "name" start, 8 cruise stop
			int v = num(p.get("value"), -1);
			boolean pt = present(ch) && c.optInt("pt") == 1, zoom = present(ch) && c.optInt("zoom") == 1;
			String name = v == 7 ? p.get("name") : null;
			r = v == 0 && (pt || zoom) || v >= 1 && v <= 4 && pt || (v == 5 || v == 6) && zoom || v == 8 && pt
					|| v == 7 && pt && name != null && indexOf(list(c, "cruises"), name) >= 0 ? 0 : -1;
			if (r == 0) {
				c.put("ptzValue", v);
				if (v >= 1 && v <= 4) c.put(v <= 2 ? "tilt" : "pan", c.optInt(v <= 2 ? "tilt" : "pan") + (v == 1 || v == 4 ? 1 : -1)).put("atPreset", "");
				if (v == 5 || v == 6) c.put("zoomLevel", c.optInt("zoomLevel") + (v == 5 ? 1 : -1));
				if (v >= 1 && v <= 4 || v >= 7) c.put("cruise", v == 7 ? name : "");
			}
		} else if (cmd.equals("setScreenSplit")) {
			r = o.optBoolean("splitStream") ? 0 : -1;
			if (r == 0) {
				int mode = num(p.get("WndMode"), 4);
				splitChBit = num(p.get("ChBit"), splitChBit);
				splitType = mode == 9 || mode == 2 ? 2 : 1;
				layoutVersion++;
			}
		} else if (cmd.equals("GetRecodecVideoPara")) {
			t(b, "pqmode", o.optInt("pqmode"));
		} else if (cmd.equals("SetRecodecVideoPara")) {
			o.put("pqmode", num(p.get("pqmode"), o.optInt("pqmode")));
			layoutVersion++;
		} else if (cmd.equals("ptzAddPresetPoint") || cmd.equals("ptzDeletePresetPoint") || cmd.equals("ptzGotoPresetPoint")) {
			String point = p.get("point");
			JSONArray a = present(ch) && c.optInt("pt") == 1 ? list(c, "presets") : null;
			int at = a == null || point == null ? -2 : indexOf(a, point);
			if (cmd.equals("ptzAddPresetPoint")) {
				r = at == -1 && a.length() < 16 && point.length() > 0 ? 0 : -1;
				if (r == 0) a.put(point);
			} else {
				r = at >= 0 ? 0 : -1;
				if (r == 0 && cmd.equals("ptzDeletePresetPoint")) a.remove(at);
				if (r == 0 && cmd.equals("ptzGotoPresetPoint")) c.put("atPreset", point).put("cruise", "");
			}
			if (r == 0 && !cmd.equals("ptzGotoPresetPoint")) {
				ev.add(new Object[]{NVREventListHandler.EVENT_PRESET_POINT_CHG, t(t(new StringBuilder(), "chnnl", ch), "pointNum", a.length()).toString()});
			}
		} else if (cmd.equals("getPTZPresetPointList") || cmd.equals("ptzGetCruiseMapList")) {
			JSONArray a = present(ch) ? list(c, cmd.equals("ptzGetCruiseMapList") ? "cruises" : "presets") : new JSONArray();
			r = present(ch) && c.optInt("pt") == 1 ? 0 : -1;
			t(b, "pointNum", r == 0 ? a.length() : 0);
			for (int i = 0; r == 0 && i < a.length() && i < 16; i++) t(b, "point" + i, a.optString(i));
		} else if (cmd.equals("rebootSystem")) {
			o.put("reboots", o.optInt("reboots") + 1);
		} else if (cmd.equals("getDiskConfig")) {
			JSONArray d = list(o, "disks");
			t(t(b, "diskRewrite", o.optInt("diskRewrite")), "previewTime", o.optInt("previewTime"));
			for (int n = 1; n <= 4; n++) {
				JSONObject k = d.optJSONObject(n - 1) == null ? new JSONObject() : d.optJSONObject(n - 1);
				String x = "d" + n;
				t(t(t(t(b, x + "Status", k.optInt("status")), x + "Type", k.optInt("type")), x + "fType", k.optInt("fType")), x + "TotalSpace", k.optInt("total"));
				t(t(t(t(b, x + "FreeSpace", k.optInt("free")), x + "CanFormat", k.optInt("canFormat")), x + "busId", k.optInt("busId", n - 1)), x + "busy", k.optInt("busy"));
			}
		} else if (cmd.equals("setDiskConfig")) {
			o.put("diskRewrite", num(p.get("diskRewrite"), o.optInt("diskRewrite"))).put("previewTime", num(p.get("previewTime"), o.optInt("previewTime")));
			ev.add(new Object[]{NVREventListHandler.EVENT_DISK_STATE_CHG, t(new StringBuilder(), "diskRewrite", o.optInt("diskRewrite")).toString()});
		} else if (cmd.equals("formatHardDisk")) {
			JSONObject k = list(o, "disks").optJSONObject(num(p.get("diskNum"), 0));
			r = k != null && k.optInt("total") > 0 && k.optInt("canFormat", 1) == 1 ? 0 : -1;
			if (r == 0) {
				k.put("free", k.optInt("total")).put("fType", 1);
				records.clear();
				ev.add(new Object[]{NVREventListHandler.EVENT_DISK_STATE_CHG, t(new StringBuilder(), "diskNum", num(p.get("diskNum"), 0)).toString()});
			}
		} else if (cmd.equals("GetIntelligetRecord") || cmd.equals("SetIntelligetRecord")) {
			r = o.optInt("smartRecord") < 0 ? -1 : 0;
			if (r == 0 && cmd.startsWith("Set")) o.put("smartRecord", num(p.get("Enable"), 0) == 1 ? 1 : 0);
			if (r == 0) t(b, "Enable", o.optInt("smartRecord"));
		} else if (cmd.equals("getMaintainConfig") || cmd.equals("setMaintainConfig")) {
			JSONObject m = o.optJSONObject("reboot") == null ? new JSONObject() : o.optJSONObject("reboot");
			o.put("reboot", m);
			for (String k : new String[]{"date", "hour", "minute", "second"}) {
				if (cmd.startsWith("set")) m.put(k, num(p.get(k), m.optInt(k)));
				else t(b, k, m.optInt(k));
			}
		} else if (cmd.equals("getWifiChannel") || cmd.equals("setWifiChannel")) {
			JSONObject w = o.optJSONObject("wifi") == null ? new JSONObject() : o.optJSONObject("wifi");
			r = w.optBoolean("has") ? 0 : -1;
			if (r == 0 && cmd.startsWith("set")) w.put("auto", num(p.get("enable"), 0) == 1).put("channel", num(p.get("channel"), w.optInt("channel")));
			if (r == 0) t(t(b, "enable", w.optBoolean("auto") ? 1 : 0), "channel", w.optInt("channel", 1));
		} else {
			r = -1;
		}
		res[0] = r;
		return "<CGI_Result><cmd>" + cmd + "</cmd><result>" + r + "</result>" + b + "</CGI_Result>";
	}

	/** Events a new session gets right after its login: login reply, init info, ability reply, one ability change per channel, video states. */
	public List<Object[]> loginEvents(int h) throws Exception {
		List<Object[]> ev = new ArrayList<Object[]>();
		StringBuilder b = new StringBuilder();
		t(t(t(t(b, "cgitoken", "cgi" + h), "dltoken", "dl" + h), "pbtoken", "pb" + h), "result", 0);
		ev.add(new Object[]{NVREventListHandler.EVENT_LOGIN_RESP, b.toString()});
		b = new StringBuilder();
		t(t(t(t(b, "usrRight", o.optInt("usrRight", 2)), "mac", o.optString("mac")), "machineType", channels()), "NVRioAlarmFlag", o.optInt("ioAlarm"));
		ev.add(new Object[]{NVREventListHandler.EVENT_INIT_INFO, b.toString()});
		b = new StringBuilder();
		t(t(t(t(t(b, "downloadMode", 1), "playbackMode", 1), "playbackColour", 1), "isEnableP2P", o.optString("uid").length() > 0 ? 1 : 0), "P2PMode", 1);
		t(t(t(t(b, "res0", o.optBoolean("splitStream") ? 1 : 0), "res1", 0), "res2", 0), "res3", 0);
		ev.add(new Object[]{NVREventListHandler.EVENT_ABILITY_RESP, b.toString()});
		for (int ch = 0; ch < channels(); ch++) ev.add(new Object[]{NVREventListHandler.EVENT_ABILITY_CHG, ability(ch)});
		ev.add(new Object[]{NVREventListHandler.EVENT_VIDEO_STATE_CHG, videoState()});
		return ev;
	}

	String ability(int ch) throws Exception {
		JSONObject c = cam(ch);
		StringBuilder b = new StringBuilder();
		t(t(t(t(t(b, "chn", ch), "model", c.optInt("model")), "language", 0), "sensorType", c.optInt("sensorType")), "wifiType", 0);
		t(t(t(t(t(b, "sdFlag", 0), "outdoorFlag", 0), "ptFlag", c.optInt("pt")), "zoomFlag", c.optInt("zoom")), "rs485Flag", 0);
		t(t(t(t(t(b, "ioAlarmFlag", 0), "onvifFlag", 1), "p2pFlag", 0), "wpsFlag", 0), "audioFlag", c.optBoolean("audio") ? 1 : 0);
		t(t(b, "talkFlag", 0), "appVer", URLEncoder.encode(c.optString("appver"), "UTF-8"));
		// the reader decodes the whole text, then modelName once more
		return t(b, "modelName", URLEncoder.encode(URLEncoder.encode(c.optString("modelName"), "UTF-8"), "UTF-8")).toString();
	}

	public String videoState() {
		StringBuilder en = new StringBuilder(), st = new StringBuilder();
		for (int ch = 0; ch < channels(); ch++) {
			en.append(ch > 0 ? "&" : "").append(present(ch) ? 1 : 0);
			st.append(ch > 0 ? "&" : "").append((online(ch) ? EOnLine.ON_LINE : EOnLine.OFF_LINE).getValue());
		}
		return t(t(t(new StringBuilder(), "buzzer", o.optInt("buzzer")), "enCh", en), "state", st).toString();
	}
}
