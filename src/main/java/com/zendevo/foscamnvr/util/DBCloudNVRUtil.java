package com.zendevo.foscamnvr.util;

import com.zendevo.foscamnvr.model.NVRInfo;

import java.util.ArrayList;

/**
 * Compares the local (database) device list with the cloud list. Devices are the same when
 * their mac matches; they are equal when the login data (mac, uid, connection type, user,
 * password) match too.
 */
public class DBCloudNVRUtil {

	private static DBCloudNVRUtil mInstance = new DBCloudNVRUtil();

	public static DBCloudNVRUtil getInstance() {
		return mInstance;
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static boolean sameDevice(NVRInfo a, NVRInfo b) {
		return eq(a.mac, b.mac);
	}

	public static boolean isEqual(NVRInfo cloud, NVRInfo local) {
		return sameDevice(cloud, local) && eq(cloud.uid, local.uid) && cloud.conType == local.conType
				&& eq(cloud.user, local.user) && eq(cloud.pwd, local.pwd);
	}

	private static boolean containsDevice(ArrayList<NVRInfo> list, NVRInfo t) {
		for (NVRInfo n : list) {
			if (sameDevice(n, t)) {
				return true;
			}
		}
		return false;
	}

	/** Devices of db that are not in cloud. */
	public ArrayList<NVRInfo> getDBSurplus(ArrayList<NVRInfo> db, ArrayList<NVRInfo> cloud) {
		ArrayList<NVRInfo> r = new ArrayList<NVRInfo>();
		for (NVRInfo t : db) {
			if (!containsDevice(cloud, t)) {
				r.add(t);
			}
		}
		return r;
	}

	/** Devices of cloud that are not in db. */
	public ArrayList<NVRInfo> getCloudSurplus(ArrayList<NVRInfo> db, ArrayList<NVRInfo> cloud) {
		return getDBSurplus(cloud, db);
	}

	/** Devices of db that are in cloud with other login data. */
	public ArrayList<NVRInfo> getDBCloudPartSame(ArrayList<NVRInfo> db, ArrayList<NVRInfo> cloud) {
		ArrayList<NVRInfo> r = new ArrayList<NVRInfo>();
		for (NVRInfo t : db) {
			for (NVRInfo c : cloud) {
				if (sameDevice(c, t) && !isEqual(c, t)) {
					r.add(t);
					break;
				}
			}
		}
		return r;
	}
}
