/*
 * Talks to the cloud platform over HTTP. Each public call builds name/value pairs for post, which
 * sends them as a URL-encoded UTF-8 form and returns the body of a 200 reply as text. Account
 * calls pick the host from the zone they are given. The others use the host stored in Global at
 * login, or the foreign host before that. Device calls go through session, which puts the
 * signed-in account's openId and accessToken in front. Any other status, a timeout or an exception
 * is logged and becomes null, so callers must check for null before parsing.
 */
package com.zendevo.foscamnvr.fscloud;

import android.content.Context;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.CodeCipher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls to the cloud platform (run them on a worker thread). Each posts a form and returns
 * the reply as it came: JSON {"errorCode": "" on success or a 6-digit code, "data": ...}, or null
 * when there is no reply.
 */
public class CloudAPI {

	private static final String TAG = "CloudAPI";
	/**
	 * The same 15-second limit applies to connecting and to each read, so a silent server can
	 * block the caller about that long at each stage.
	 */
	private static final int TIMEOUT = 15000;

	/** data: {"openId", "accessToken", "userName"} */
	public static String login(Context context, String userName, String pwd, EFosCloudZone zone) {
		return post(zoneHost(zone), "/user/login", "userName", userName, "password", pwd);
	}

	/** data: {"success": true}; the account stays inactive until the mailed link is followed. */
	public static String register(Context context, String email, String pwd, EFosCloudZone zone) {
		return post(zoneHost(zone), "/user/register", "userName", email, "password", pwd);
	}

	public static String resendActivationEmail(Context context, String email, EFosCloudZone zone) {
		return post(zoneHost(zone), "/user/resendActivationEmail", "userName", email);
	}

	public static String getAuthCode(Context context, String userName) {
		return post(host(), "/user/getAuthCode", "userName", userName);
	}

	/** data: the account's NVRs in the form ParseNVRReturn.analyseReturnJson reads. */
	public static String getDeviceList(Context context) {
		return session("/device/list");
	}

	/** data: {"id"} of the new record. */
	public static String addDevice(Context context, NVRInfo nvr) {
		// Numbers are sent as decimal strings. The device password goes out CodeCipher-encrypted,
		// and every other value goes out as it is.
		return session("/device/add", "mac", nvr.mac, "uid", nvr.uid, "ddns", nvr.ddns, "ip", nvr.ip,
				"port", String.valueOf(nvr.port), "devName", nvr.devName, "conType", String.valueOf(nvr.conType),
				"productType", nvr.productType, "mediaType", String.valueOf(nvr.mediaType), "user", nvr.user,
				"password", CodeCipher.encrypt(nvr.pwd), "isSupportRecode", nvr.isSupportRecode);
	}

	public static String deleteDevice(Context context, NVRInfo nvr) {
		return session("/device/delete", "id", nvr.ipcid, "mac", nvr.mac);
	}

	public static String updateDev2Name(Context context, NVRInfo nvr, String newName) {
		return session("/device/updateName", "id", nvr.ipcid, "mac", nvr.mac, "devName", newName);
	}

	public static String updateDev2UserInfo(Context context, NVRInfo nvr) {
		return session("/device/updateUserInfo", "id", nvr.ipcid, "mac", nvr.mac, "user", nvr.user,
				"password", CodeCipher.encrypt(nvr.pwd));
	}

	/** data: {"code", "desc", "url", "necessary"} of the published app. */
	public static String getAppVersion(Context context) {
		return post(host(), "/app/version", "platform", "android", "language", Global.cloudPlatLanguage);
	}

	/** data: {"version", "downloadUri"} when newer firmware than version ("hw_fw") exists, else {}. */
	public static String getNVRFirmware(Context context, String productType, String version) {
		return post(host(), "/firmware/nvr", "productType", productType, "version", version);
	}

	private static String zoneHost(EFosCloudZone zone) {
		// Only CN selects the CN host. COM and a null zone both get the foreign host.
		return zone == EFosCloudZone.CN ? CloudURL.HOST_CN : CloudURL.HOST_FOREIGN;
	}

	private static String host() {
		return Global.cloudPlatformDomainName != null ? Global.cloudPlatformDomainName : CloudURL.HOST_FOREIGN;
	}

	private static String session(String path, String... params) {
		// The array has four more slots for the two session pairs. For example, three device pairs
		// (six strings) become ten strings with openId and accessToken first.
		String[] all = new String[params.length + 4];
		all[0] = "openId";
		// A null id or token is dropped by post like any other null value, so the request is sent
		// without it.
		all[1] = Account.getInstance().getUserId();
		all[2] = "accessToken";
		all[3] = Account.getInstance().getAccessToken();
		System.arraycopy(params, 0, all, 4, params.length);
		return post(host(), path, all);
	}

	private static String post(String host, String path, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// params is read as name,value pairs, and a pair with a null value is skipped. For
			// example, "a","1","b",null,"c","2" gives a=1&c=2.
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are URL-encoded. Names are written exactly as given.
				body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(host + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 returns null without reading the error body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logs.e(TAG, path + " http " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// The loop stops when read returns -1 at the end of the stream. The whole body is
			// collected before the UTF-8 decode, so a character split across two reads still
			// decodes correctly.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			Logs.e(TAG, path + " " + e);
			return null;
		} finally {
			// Disconnecting in finally releases the connection after a success, an error status or
			// an exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
