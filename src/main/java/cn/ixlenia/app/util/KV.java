/*
 * Reads go straight to the SharedPreferences file, while every put and remove goes through one
 * editor created on first use and kept for the object's life, so several changes land together at
 * commit. Values put but not yet committed are not seen by the get methods.
 */
package cn.ixlenia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ixlenia.app.BaseApp;

/**
 * SharedPreferences 封装：put 和 remove 只记在编辑器里，commit 后才写入。
 */
public class KV {
	private final SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Opens the app's shared file (BaseApp.SHARED_FILE_NAME) in private mode.
	 */
	public KV(Context context) {
		this(context, BaseApp.SHARED_FILE_NAME, Context.MODE_PRIVATE);
	}

	public KV(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
	}

	/**
	 * Created lazily, so a KV used only for reading never opens an editor.
	 */
	private SharedPreferences.Editor editor() {
		if (editor == null) {
			editor = sp.edit();
		}
		return editor;
	}

	public void put(String key, String value) {
		editor().putString(key, value);
	}

	public void put(String key, float value) {
		editor().putFloat(key, value);
	}

	public void put(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	public void remove(String key) {
		editor().remove(key);
	}

	/**
	 * Writes synchronously on the calling thread; the editor is kept afterwards for later changes.
	 */
	public void commit() {
		editor().commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
