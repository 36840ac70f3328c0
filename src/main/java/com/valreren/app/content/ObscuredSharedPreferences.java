/*
 * Decorates another SharedPreferences so that reads decode and writes encode. Numbers and booleans
 * are kept as obscured text and parsed back on read. contains, removal, clearing, committing and
 * listener registration pass straight to the wrapped preferences. Stored values read back as
 * written only while the package name and ANDROID_ID match those used when they were written.
 */
package com.valreren.app.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences wrapper that keeps every value obscured in the underlying file: the value's
 * UTF-8 bytes are XOR-ed with a key made of the package name and the device's ANDROID_ID, then
 * Base64-encoded. Keys are stored as they are.
 */
public class ObscuredSharedPreferences implements SharedPreferences {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SharedPreferences delegate;
	/**
	 * Built once per instance; every encode and decode uses these same bytes, which the XOR needs
	 * in order to undo itself.
	 */
	private final byte[] key;

	public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
		this.delegate = delegate;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		this.key = (context.getPackageName() + ":" + androidId).getBytes(UTF8);
	}

	private byte[] xor(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats over the data: with a 20-byte key, byte 25 is XOR-ed with key byte
			// 5. Applying the same XOR twice gives back the input, so encode and decode share this
			// method.
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return result;
	}

	protected String encode(String value) {
		if (value == null) {
			return null;
		}
		// NO_WRAP keeps the Base64 text on one line; decode uses the same flag to read it back.
		return Base64.encodeToString(xor(value.getBytes(UTF8)), Base64.NO_WRAP);
	}

	protected String decode(String value) {
		if (value == null) {
			return null;
		}
		return new String(xor(Base64.decode(value, Base64.NO_WRAP)), UTF8);
	}

	@Override
	public Map<String, ?> getAll() {
		Map<String, Object> all = new HashMap<>();
		for (Map.Entry<String, ?> entry : delegate.getAll().entrySet()) {
			Object value = entry.getValue();
			// Only String values are decoded; other values, string sets included, are returned as
			// stored.
			all.put(entry.getKey(), value instanceof String ? decode((String) value) : value);
		}
		return all;
	}

	@Override
	public String getString(String k, String defValue) {
		// Reads with a null default so that defValue is returned as given and never passed to
		// decode.
		String value = delegate.getString(k, null);
		return value != null ? decode(value) : defValue;
	}

	@Override
	public Set<String> getStringSet(String k, Set<String> defValues) {
		Set<String> values = delegate.getStringSet(k, null);
		if (values == null) {
			return defValues;
		}
		Set<String> decoded = new HashSet<>();
		for (String value : values) {
			decoded.add(decode(value));
		}
		return decoded;
	}

	@Override
	public int getInt(String k, int defValue) {
		String value = getString(k, null);
		// Numbers are stored as text by ObscuredEditor, so a stored value that is not a valid
		// number makes parseInt throw NumberFormatException; the other typed getters behave the
		// same way.
		return value != null ? Integer.parseInt(value) : defValue;
	}

	@Override
	public long getLong(String k, long defValue) {
		String value = getString(k, null);
		return value != null ? Long.parseLong(value) : defValue;
	}

	@Override
	public float getFloat(String k, float defValue) {
		String value = getString(k, null);
		return value != null ? Float.parseFloat(value) : defValue;
	}

	@Override
	public boolean getBoolean(String k, boolean defValue) {
		String value = getString(k, null);
		return value != null ? Boolean.parseBoolean(value) : defValue;
	}

	@Override
	public boolean contains(String k) {
		return delegate.contains(k);
	}

	@Override
	public Editor edit() {
		return new ObscuredEditor(delegate.edit());
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		// Listeners are called with the wrapped preferences, whose values are still encoded.
		delegate.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		delegate.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public class ObscuredEditor implements Editor {

		private final Editor editor;

		ObscuredEditor(Editor editor) {
			this.editor = editor;
		}

		@Override
		public Editor putString(String k, String value) {
			// A null value encodes to null, which makes the wrapped editor drop the key.
			editor.putString(k, encode(value));
			return this;
		}

		@Override
		public Editor putStringSet(String k, Set<String> values) {
			Set<String> encoded = null;
			if (values != null) {
				encoded = new HashSet<>();
				for (String value : values) {
					encoded.add(encode(value));
				}
			}
			editor.putStringSet(k, encoded);
			return this;
		}

		@Override
		public Editor putInt(String k, int value) {
			// Stored as decimal text, e.g. 42 becomes "42" before encoding, which getInt parses
			// back.
			return putString(k, Integer.toString(value));
		}

		@Override
		public Editor putLong(String k, long value) {
			return putString(k, Long.toString(value));
		}

		@Override
		public Editor putFloat(String k, float value) {
			return putString(k, Float.toString(value));
		}

		@Override
		public Editor putBoolean(String k, boolean value) {
			return putString(k, Boolean.toString(value));
		}

		@Override
		public Editor remove(String k) {
			editor.remove(k);
			return this;
		}

		@Override
		public Editor clear() {
			editor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return editor.commit();
		}

		@Override
		public void apply() {
			editor.apply();
		}
	}
}
