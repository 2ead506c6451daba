package com.zendevo.foscamnvr.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings, kept in the "zendevo_nvr" preferences file (the one LoadingActivity and
 * AppSetActivity read directly).
 */
public class SharedPreferenceUtils {

	public static final String PREF_NAME = "zendevo_nvr";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	/** Stores each value (Boolean, Integer, Long, Float or String) under the key at the same index. */
	public static void save2preference(Context context, String[] keys, Object[] values) {
		SharedPreferences.Editor e = sp(context).edit();
		for (int i = 0; i < keys.length; i++) {
			Object v = values[i];
			if (v instanceof Boolean) {
				e.putBoolean(keys[i], (Boolean) v);
			} else if (v instanceof Integer) {
				e.putInt(keys[i], (Integer) v);
			} else if (v instanceof Long) {
				e.putLong(keys[i], (Long) v);
			} else if (v instanceof Float) {
				e.putFloat(keys[i], (Float) v);
			} else {
				e.putString(keys[i], v == null ? null : v.toString());
			}
		}
		e.commit();
	}
}
