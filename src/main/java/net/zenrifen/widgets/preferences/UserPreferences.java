/*
 * Static helpers that read and write one private SharedPreferences file, "user_properties". Every
 * put and remove first calls notifyChanged, which tells the single static listener and bumps a
 * change counter, then commits synchronously. Getters read straight from the file.
 */
package net.zenrifen.widgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserPreferences {

	private static PreferencesListener listener = null;
	private static long changeCount = 0;

	/**
	 * Runs before the edit is committed, so a listener that reads preferences sees the old values.
	 * The counter rises by one for each write or removal.
	 */
	protected static void notifyChanged(Context ctx) {
		if (listener != null) {
			listener.onPreferencesChanged(ctx);
		}
		changeCount++;
	}

	/**
	 * Returns default value if input is null
	 */
	public static Integer orDefault(Integer input, int defaultValue) {
		// orDefault(null, 5) returns 5; orDefault(3, 5) returns 3.
		return input != null ? input : defaultValue;
	}

	/**
	 * Comparing two readings tells a caller whether any write or removal happened in between.
	 */
	public static long getChangeCount() {
		return changeCount;
	}
	
	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences("user_properties", Context.MODE_PRIVATE);
	}
	
	private static Editor getEditor(Context ctx) {
		return getPrefs(ctx).edit();
	}
	
	public static void remove(Context ctx, String key) {
		notifyChanged(ctx);
		Editor editor = getEditor(ctx);
		editor.remove(key);
		// commit writes synchronously before returning, unlike apply.
		editor.commit();
	}

	public static void putLong(Context ctx, String key, long value) {
		notifyChanged(ctx);
		Editor editor = getEditor(ctx);
        editor.putLong(key, value);
        editor.commit();
	}

	public static long getLong(Context ctx, String key, long defValue) {
		return getPrefs(ctx).getLong(key, defValue);
	}

	public static void putString(Context ctx, String key, String value) {
		notifyChanged(ctx);
		Editor editor = getEditor(ctx);
        editor.putString(key, value);
        editor.commit();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getPrefs(ctx).getString(key, defValue);
	}

	public static void putInt(Context ctx, String key, int value) {
		notifyChanged(ctx);
		Editor editor = getEditor(ctx);
        editor.putInt(key, value);
        editor.commit();
	}

	public static int getInt(Context ctx, String key, int defValue) {
		return getPrefs(ctx).getInt(key, defValue);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		notifyChanged(ctx);
		Editor editor = getEditor(ctx);
        editor.putBoolean(key, value);
        editor.commit();
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return getPrefs(ctx).getBoolean(key, defValue);
	}
}
