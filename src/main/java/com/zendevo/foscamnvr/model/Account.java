/*
 * Holds one process-wide account whose fields live in memory. They are copied to or from the
 * "nvr_account" preferences only when readSharePreference or writeSharePreference is called.
 * Setters change memory alone, so a caller must write after changing values for them to survive a
 * restart. The getters give stored values only after a read at start-up.
 */
package com.zendevo.foscamnvr.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendevo.foscamnvr.fsenum.EFosCloudZone;

/**
 * The signed-in cloud account and its session, kept in the "nvr_account" preferences.
 */
public class Account {
	private static final String SP_NAME = "nvr_account";
	private static Account instance;

	private String userId = "";
	private String userName = "";
	private boolean isLogin = false;
	private EFosCloudZone zone = EFosCloudZone.COM;
	private String accessToken = "";

	public static synchronized Account getInstance() {
		if (instance == null)
			instance = new Account();
		return instance;
	}

	public void readSharePreference(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userName = sp.getString("userName", "");
		isLogin = sp.getBoolean("isLogin", false);
		// Only the stored text "CN" gives the CN zone. A missing value or any other text falls
		// back to COM.
		zone = EFosCloudZone.CN.name().equals(sp.getString("zone", "")) ? EFosCloudZone.CN : EFosCloudZone.COM;
		accessToken = sp.getString("accessToken", "");
	}

	public void writeSharePreference(Context context) {
		// commit blocks until the values are saved, so a read right after a write or a sign-out
		// sees the new values.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
				.putString("userId", userId)
				.putString("userName", userName)
				.putBoolean("isLogin", isLogin)
				.putString("zone", zone.name())
				.putString("accessToken", accessToken)
				.commit();
	}

	/** Signs out: clears user, login flag and session; the zone stays. */
	public void cleanAccountInfo(Context context) {
		userId = "";
		userName = "";
		isLogin = false;
		accessToken = "";
		// Writing at once means a restart after sign-out cannot restore the old session.
		writeSharePreference(context);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public EFosCloudZone getZone() {
		return zone;
	}

	public void setZone(EFosCloudZone zone) {
		this.zone = zone;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
