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

/**
 * One stand-in NVR: its JSON state, its records, and the answers to the CGI commands the app sends.
 */
public class StandInNvr {
	/** Picture colours of the channels that set none. */
	private static final int[] PALETTE = {
		0xC0392B, 0x27AE60, 0x2980B9, 0xF39C12, 0x8E44AD, 0x16A085, 0xD35400, 0x7F8C8D, 0x2C3E50
	};

	/** The device state; set commands change it in place. */
	public final JSONObject o;
	/** Records: {channel, ERecordType bit, start s, end s}. */
	public final List<long[]> records = new ArrayList<long[]>();
	int failedLogins;
	/** Split stream layout: channel bits. */
	public int splitChBit = 0xF;
	/** Split stream layout: screen type (1 = 4, 2 = 9). */
	public int splitType = 1;
	/** Bumped on each split layout change so a new Z frame goes out. */
	public int layoutVersion;

	public StandInNvr(JSONObject o) throws Exception {
		this.o = o;
		JSONArray entries = o.optJSONArray("records");
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			long day = dayStart(entry.optString("day", "today"));
			records.add(new long[]{entry.getInt("ch"), typeBit(entry.optString("type", "schedule")),
					day + secondsOf(entry.getString("start")), day + secondsOf(entry.getString("end"))});
		}
	}

	static int typeBit(String name) {
		return ERecordType.valueOf("RECORD_" + name.toUpperCase(Locale.US)).getValue();
	}

	/** "today", "today-N" or "yyyy-MM-dd", local time, in epoch seconds. */
	static long dayStart(String day) throws Exception {
		Calendar calendar = Calendar.getInstance();
		if (day.startsWith("today")) {
			calendar.add(Calendar.DAY_OF_MONTH, day.length() > 5 ? Integer.parseInt(day.substring(5)) : 0);
		} else {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() / 1000;
	}

	/** "h:mm" or "h:mm:ss" in seconds. */
	static long secondsOf(String hms) {
		String[] parts = hms.split(":");
		return Integer.parseInt(parts[0]) * 3600L + Integer.parseInt(parts[1]) * 60L
				+ (parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
	}

	public int channels() {
		return o.optInt("channels", 4);
	}

	/** The camera on a channel, or an empty object when none is attached. */
	public JSONObject cam(int ch) {
		JSONArray cameras = o.optJSONArray("cameras");
		for (int i = 0; cameras != null && i < cameras.length(); i++) {
			if (cameras.optJSONObject(i).optInt("ch", -1) == ch) {
				return cameras.optJSONObject(i);
			}
		}
		return new JSONObject();
	}

	boolean present(int ch) {
		JSONObject camera = cam(ch);
		return camera.has("ch") && camera.optBoolean("enable", true);
	}

	public boolean online(int ch) {
		return present(ch) && cam(ch).optBoolean("online", true);
	}

	int color(int ch) {
		String color = cam(ch).optString("color", "");
		return color.startsWith("#") ? Integer.parseInt(color.substring(1), 16) : PALETTE[ch % PALETTE.length];
	}

	boolean matches(String srv, int port, String uid) {
		if (srv != null && srv.length() > 0) {
			return port == o.optInt("port", 88)
					&& (srv.equals(o.optString("ip")) || srv.equalsIgnoreCase(o.optString("ddns")));
		}
		return uid != null && uid.length() > 0 && uid.equalsIgnoreCase(o.optString("uid"));
	}

	/** Stream parameters of a channel; "main" or "sub", created with defaults on first use. */
	JSONObject stream(int ch, int streamType) throws JSONException {
		boolean main = streamType == EMainSubStream.MAIN_STREAM.getValue();
		JSONObject camera = cam(ch);
		JSONObject stream = camera.optJSONObject(main ? "main" : "sub");
		if (stream == null) {
			stream = new JSONObject().put("resWidth", main ? 640 : 320).put("resHeight", main ? 360 : 180)
					.put("bitRate", main ? 1048576 : 262144).put("frameRate", main ? 15 : 10).put("gop", 30)
					.put("isVbr", 1);
			if (camera.has("ch")) {
				camera.put(main ? "main" : "sub", stream);
			}
		}
		return stream;
	}

	/** The array under key, added empty when missing. */
	JSONArray listOf(JSONObject object, String key) throws JSONException {
		if (!object.has(key)) {
			object.put(key, new JSONArray());
		}
		return object.getJSONArray(key);
	}

	static int indexOf(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** Appends {@code <name>value</name>}. */
	static StringBuilder tag(StringBuilder text, String name, Object value) {
		return text.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
	}

	static int toInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return fallback;
		}
	}

	/** The k=v pairs of "cmd=...&k=v". */
	static Map<String, String> parseQuery(String url) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : url.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return params;
	}

	/**
	 * Answers "cmd=...&k=v" from the state. res[0] gets the device result; events raised go to ev as {id, data}.
	 */
	public String cgi(String url, int[] res, List<Object[]> ev) throws JSONException {
		Map<String, String> params = parseQuery(url);
		String cmd = params.containsKey("cmd") ? params.get("cmd") : "";
		int ch = toInt(params.get("chnnl"), -1);
		int result = 0;
		JSONObject camera = cam(ch);
		StringBuilder reply = new StringBuilder();
		if (cmd.equals("getDevInfo")) {
			tag(reply, "productType", o.optString("productType"));
			tag(reply, "devName", o.optString("name"));
			tag(reply, "firmwareVersion", o.optString("firmwareVersion"));
			tag(reply, "hardwareVersion", o.optString("hardwareVersion"));
			tag(reply, "mac", o.optString("mac"));
		} else if (cmd.equals("setDevInfo")) {
			o.put("name", params.get("devName"));
		} else if (cmd.equals("getUserP2PInfo")) {
			String uid = o.optString("uid", "");
			result = uid.length() == 0 ? -1 : 0;
			tag(tag(tag(reply, "isEnable", result == 0 ? 1 : 0), "type", o.optString("p2pType", "1")), "uid", uid);
		} else if (cmd.equals("changeUserNameAndPwdTogether")) {
			String newUser = params.get("newUsrName");
			if (o.optString("user").equals(params.get("usrName"))
					&& o.optString("password").equals(params.get("oldPwd"))
					&& newUser != null && newUser.length() > 0 && params.get("newPwd") != null) {
				o.put("user", newUser).put("password", params.get("newPwd")).put("defaultPwd", false);
			} else {
				result = -1;
			}
		} else if (cmd.equals("getIPCList") || cmd.equals("getAudioMethod") || cmd.equals("getMirrorConfig")) {
			if (ch < 0 || ch >= channels()) {
				result = -1;
			} else if (cmd.equals("getIPCList")) {
				tag(reply, "chnnl", ch);
				tag(reply, "devName", camera.optString("name"));
				tag(reply, "httpPort", camera.optInt("httpPort", 88));
				tag(reply, "ipAddr", camera.optString("ipAddr"));
				tag(reply, "isEnable", present(ch) ? 1 : 0);
				tag(reply, "mediaPort", camera.optInt("mediaPort", 888));
				tag(reply, "productType", camera.optString("productType"));
				tag(reply, "ptcls", camera.optString("ptcls", "0"));
				tag(reply, "status", (online(ch) ? EOnLine.ON_LINE : EOnLine.OFF_LINE).getValue());
				tag(reply, "userName", camera.optString("user", present(ch) ? "admin" : ""));
				tag(reply, "appver", camera.optString("appver"));
				tag(reply, "sysver", camera.optString("sysver"));
			} else if (cmd.equals("getAudioMethod")) {
				tag(tag(reply, "chnnl", ch), "method", present(ch) && camera.optBoolean("audio") ? 0 : -1);
			} else {
				tag(tag(reply, "chnnl", ch), "isMirror", camera.optInt("mirror"));
				tag(reply, "isFlipped", camera.optInt("flip"));
			}
		} else if (cmd.equals("GetKitIPCMod")) {
			for (int i = 0; i < 10; i++) {
				tag(reply, "KitIPCMod" + i, cam(i).optInt("kitMod"));
			}
		} else if (cmd.equals("setMirrorConfig")) {
			result = present(ch) ? 0 : -1;
			if (result == 0) {
				camera.put("mirror", toInt(params.get("isMirror"), 0)).put("flip", toInt(params.get("isFlipped"), 0));
				StringBuilder data = new StringBuilder();
				tag(tag(data, "chnnl", ch), "isMirror", camera.optInt("mirror"));
				tag(data, "isFlipped", camera.optInt("flip"));
				ev.add(new Object[]{NVREventListHandler.EVENT_MIRROR_FLIP_CHG, data.toString()});
			}
		} else if (cmd.equals("ptzCMD")) {
			result = ptz(camera, ch, toInt(params.get("value"), -1), params.get("name"));
		} else if (cmd.equals("ptzAddPresetPoint") || cmd.equals("ptzDeletePresetPoint")
				|| cmd.equals("ptzGotoPresetPoint")) {
			String point = params.get("point");
			JSONArray presets = present(ch) && camera.optInt("pt") == 1 ? listOf(camera, "presets") : null;
			int at = presets == null || point == null ? -2 : indexOf(presets, point);
			if (cmd.equals("ptzAddPresetPoint")) {
				result = at == -1 && presets.length() < 16 && point.length() > 0 ? 0 : -1;
				if (result == 0) {
					presets.put(point);
				}
			} else {
				result = at >= 0 ? 0 : -1;
				if (result == 0 && cmd.equals("ptzDeletePresetPoint")) {
					presets.remove(at);
				}
				if (result == 0 && cmd.equals("ptzGotoPresetPoint")) {
					camera.put("atPreset", point).put("cruise", "");
				}
			}
			if (result == 0 && !cmd.equals("ptzGotoPresetPoint")) {
				String data = tag(tag(new StringBuilder(), "chnnl", ch), "pointNum", presets.length()).toString();
				ev.add(new Object[]{NVREventListHandler.EVENT_PRESET_POINT_CHG, data});
			}
		} else if (cmd.equals("getPTZPresetPointList") || cmd.equals("ptzGetCruiseMapList")) {
			String key = cmd.equals("ptzGetCruiseMapList") ? "cruises" : "presets";
			JSONArray points = present(ch) ? listOf(camera, key) : new JSONArray();
			result = present(ch) && camera.optInt("pt") == 1 ? 0 : -1;
			tag(reply, "pointNum", result == 0 ? points.length() : 0);
			for (int i = 0; result == 0 && i < points.length() && i < 16; i++) {
				tag(reply, "point" + i, points.optString(i));
			}
		} else if (cmd.equals("rebootSystem")) {
			o.put("reboots", o.optInt("reboots") + 1);
		} else if (cmd.equals("getDiskConfig")) {
			diskConfig(reply);
		} else if (cmd.equals("setDiskConfig")) {
			o.put("diskRewrite", toInt(params.get("diskRewrite"), o.optInt("diskRewrite")))
					.put("previewTime", toInt(params.get("previewTime"), o.optInt("previewTime")));
			String data = tag(new StringBuilder(), "diskRewrite", o.optInt("diskRewrite")).toString();
			ev.add(new Object[]{NVREventListHandler.EVENT_DISK_STATE_CHG, data});
		} else if (cmd.equals("formatHardDisk")) {
			int diskNumber = toInt(params.get("diskNum"), 0);
			JSONObject disk = listOf(o, "disks").optJSONObject(diskNumber);
			result = disk != null && disk.optInt("total") > 0 && disk.optInt("canFormat", 1) == 1 ? 0 : -1;
			if (result == 0) {
				disk.put("free", disk.optInt("total")).put("fType", 1);
				records.clear();
				String data = tag(new StringBuilder(), "diskNum", diskNumber).toString();
				ev.add(new Object[]{NVREventListHandler.EVENT_DISK_STATE_CHG, data});
			}
		} else if (cmd.equals("GetIntelligetRecord") || cmd.equals("SetIntelligetRecord")) {
			result = o.optInt("smartRecord") < 0 ? -1 : 0;
			if (result == 0 && cmd.startsWith("Set")) {
				o.put("smartRecord", toInt(params.get("Enable"), 0) == 1 ? 1 : 0);
			}
			if (result == 0) {
				tag(reply, "Enable", o.optInt("smartRecord"));
			}
		} else if (cmd.equals("getMaintainConfig") || cmd.equals("setMaintainConfig")) {
			JSONObject reboot = o.optJSONObject("reboot") == null ? new JSONObject() : o.optJSONObject("reboot");
			o.put("reboot", reboot);
			for (String key : new String[]{"date", "hour", "minute", "second"}) {
				if (cmd.startsWith("set")) {
					reboot.put(key, toInt(params.get(key), reboot.optInt(key)));
				} else {
					tag(reply, key, reboot.optInt(key));
				}
			}
		} else if (cmd.equals("getWifiChannel") || cmd.equals("setWifiChannel")) {
			JSONObject wifi = o.optJSONObject("wifi") == null ? new JSONObject() : o.optJSONObject("wifi");
			result = wifi.optBoolean("has") ? 0 : -1;
			if (result == 0 && cmd.startsWith("set")) {
				wifi.put("auto", toInt(params.get("enable"), 0) == 1)
						.put("channel", toInt(params.get("channel"), wifi.optInt("channel")));
			}
			if (result == 0) {
				tag(tag(reply, "enable", wifi.optBoolean("auto") ? 1 : 0), "channel", wifi.optInt("channel", 1));
			}
		} else {
			result = -1;
		}
		res[0] = result;
		return "<CGI_Result><cmd>" + cmd + "</cmd><result>" + result + "</result>" + reply + "</CGI_Result>";
	}

	/**
	 * ptzCMD value: 0 stop, 1-4 up/down/left/right (pan/tilt, one step each), 5/6 zoom in/out, 7 cruise "name" start,
	 * 8 cruise stop. Returns the device result.
	 */
	int ptz(JSONObject camera, int ch, int value, String cruiseName) throws JSONException {
		boolean pt = present(ch) && camera.optInt("pt") == 1;
		boolean zoom = present(ch) && camera.optInt("zoom") == 1;
		String name = value == 7 ? cruiseName : null;
		boolean move = value >= 1 && value <= 4;
		boolean zoomStep = value == 5 || value == 6;
		boolean accepted = value == 0 && (pt || zoom) || move && pt || zoomStep && zoom || value == 8 && pt
				|| value == 7 && pt && name != null && indexOf(listOf(camera, "cruises"), name) >= 0;
		if (!accepted) {
			return -1;
		}
		camera.put("ptzValue", value);
		if (move) {
			String axis = value <= 2 ? "tilt" : "pan";
			camera.put(axis, camera.optInt(axis) + (value == 1 || value == 4 ? 1 : -1)).put("atPreset", "");
		}
		if (zoomStep) {
			camera.put("zoomLevel", camera.optInt("zoomLevel") + (value == 5 ? 1 : -1));
		}
		if (move || value >= 7) {
			camera.put("cruise", value == 7 ? name : "");
		}
		return 0;
	}

	/** The getDiskConfig reply fields: rewrite and preview time, then four disks d1..d4. */
	void diskConfig(StringBuilder reply) throws JSONException {
		JSONArray disks = listOf(o, "disks");
		tag(tag(reply, "diskRewrite", o.optInt("diskRewrite")), "previewTime", o.optInt("previewTime"));
		for (int n = 1; n <= 4; n++) {
			JSONObject disk = disks.optJSONObject(n - 1) == null ? new JSONObject() : disks.optJSONObject(n - 1);
			String prefix = "d" + n;
			tag(reply, prefix + "Status", disk.optInt("status"));
			tag(reply, prefix + "Type", disk.optInt("type"));
			tag(reply, prefix + "fType", disk.optInt("fType"));
			tag(reply, prefix + "TotalSpace", disk.optInt("total"));
			tag(reply, prefix + "FreeSpace", disk.optInt("free"));
			tag(reply, prefix + "CanFormat", disk.optInt("canFormat"));
			tag(reply, prefix + "busId", disk.optInt("busId", n - 1));
			tag(reply, prefix + "busy", disk.optInt("busy"));
		}
	}

	/**
	 * Events a new session gets right after its login: login reply, init info, ability reply, one ability change per
	 * channel, video states.
	 */
	public List<Object[]> loginEvents(int handle) throws Exception {
		List<Object[]> events = new ArrayList<Object[]>();
		StringBuilder data = new StringBuilder();
		tag(tag(tag(tag(data, "cgitoken", "cgi" + handle), "dltoken", "dl" + handle), "pbtoken", "pb" + handle),
				"result", 0);
		events.add(new Object[]{NVREventListHandler.EVENT_LOGIN_RESP, data.toString()});
		data = new StringBuilder();
		tag(data, "usrRight", o.optInt("usrRight", 2));
		tag(data, "mac", o.optString("mac"));
		tag(data, "machineType", channels());
		tag(data, "NVRioAlarmFlag", o.optInt("ioAlarm"));
		events.add(new Object[]{NVREventListHandler.EVENT_INIT_INFO, data.toString()});
		data = new StringBuilder();
		tag(tag(tag(data, "downloadMode", 1), "playbackMode", 1), "playbackColour", 1);
		tag(tag(data, "isEnableP2P", o.optString("uid").length() > 0 ? 1 : 0), "P2PMode", 1);
		tag(tag(tag(tag(data, "res0", o.optBoolean("splitStream") ? 1 : 0), "res1", 0), "res2", 0), "res3", 0);
		events.add(new Object[]{NVREventListHandler.EVENT_ABILITY_RESP, data.toString()});
		for (int ch = 0; ch < channels(); ch++) {
			events.add(new Object[]{NVREventListHandler.EVENT_ABILITY_CHG, ability(ch)});
		}
		events.add(new Object[]{NVREventListHandler.EVENT_VIDEO_STATE_CHG, videoState()});
		return events;
	}

	/** The ability change event data of a channel. */
	String ability(int ch) throws Exception {
		JSONObject camera = cam(ch);
		StringBuilder data = new StringBuilder();
		tag(tag(tag(data, "chn", ch), "model", camera.optInt("model")), "language", 0);
		tag(tag(data, "sensorType", camera.optInt("sensorType")), "wifiType", 0);
		tag(tag(tag(data, "sdFlag", 0), "outdoorFlag", 0), "ptFlag", camera.optInt("pt"));
		tag(tag(data, "zoomFlag", camera.optInt("zoom")), "rs485Flag", 0);
		tag(tag(tag(tag(data, "ioAlarmFlag", 0), "onvifFlag", 1), "p2pFlag", 0), "wpsFlag", 0);
		tag(data, "audioFlag", camera.optBoolean("audio") ? 1 : 0);
		tag(tag(data, "talkFlag", 0), "appVer", URLEncoder.encode(camera.optString("appver"), "UTF-8"));
		// the reader decodes the whole text, then modelName once more
		String modelName = URLEncoder.encode(URLEncoder.encode(camera.optString("modelName"), "UTF-8"), "UTF-8");
		return tag(data, "modelName", modelName).toString();
	}

	/** The video state event data: buzzer, then per channel whether a camera is attached and whether it is online. */
	public String videoState() {
		StringBuilder enabled = new StringBuilder();
		StringBuilder states = new StringBuilder();
		for (int ch = 0; ch < channels(); ch++) {
			enabled.append(ch > 0 ? "&" : "").append(present(ch) ? 1 : 0);
			states.append(ch > 0 ? "&" : "").append((online(ch) ? EOnLine.ON_LINE : EOnLine.OFF_LINE).getValue());
		}
		return tag(tag(tag(new StringBuilder(), "buzzer", o.optInt("buzzer")), "enCh", enabled), "state", states)
				.toString();
	}
}
