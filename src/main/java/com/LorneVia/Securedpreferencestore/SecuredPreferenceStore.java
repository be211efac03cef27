/*
 * Stores named string values encrypted in a SharedPreferences file; booleans, ints and floats are
 * kept in their string form. init builds the shared instance. It loads the AES key from the key
 * store file, and if that fails or no key is found it makes and saves a new one. Names are looked
 * up by their HMAC under that key, so a new key leaves old entries unreachable. A value that fails
 * to decrypt sends the whole store through the recovery handler and returns the default.
 */
package com.LorneVia.Securedpreferencestore;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps keys and values encrypted in a SharedPreferences file: a key is stored as its HMAC, a
 * value as AES-GCM with a random IV in front. The secret key lives in a PKCS12 key store file
 * protected by the seed key.
 */
public class SecuredPreferenceStore {
	private static final List<String> KEY_ALIASES = Collections.singletonList("SecuredPreferenceStoreKey");
	private static SecuredPreferenceStore instance;
	private static DefaultRecoveryHandler recoveryHandler;

	private final SharedPreferences preferences;
	private final File storeFile;
	private final char[] password;
	private final KeyStore keyStore;
	private SecretKey key;

	private SecuredPreferenceStore(Context context, String storeFileName, String preferenceStoreName, byte[] seedKey) throws Exception {
		preferences = context.getSharedPreferences(preferenceStoreName, Context.MODE_PRIVATE);
		storeFile = new File(context.getFilesDir(), storeFileName);
		// The seed bytes, read as UTF-8, become the password for both the key store file and the
		// key entry.
		password = new String(seedKey, StandardCharsets.UTF_8).toCharArray();
		keyStore = KeyStore.getInstance("PKCS12");
		// Loading from null first gives an empty store, so with no file, getKey below finds no
		// entry and a new key is made.
		keyStore.load(null, null);
		try {
			if (storeFile.exists())
				try (InputStream in = new FileInputStream(storeFile)) {
					keyStore.load(in, password);
				}
			key = (SecretKey) keyStore.getKey(KEY_ALIASES.get(0), password);
		} catch (Exception e) {
			// recover itself makes a new key. The null check below then only acts when the store
			// loaded but held no entry.
			recover(e);
		}
		if (key == null)
			newKey();
	}

	public static void init(Context context, String storeFileName, String preferenceStoreName, byte[] seedKey, DefaultRecoveryHandler recoveryHandler) throws Exception {
		SecuredPreferenceStore.recoveryHandler = recoveryHandler;
		instance = new SecuredPreferenceStore(context, storeFileName, preferenceStoreName, seedKey);
	}

	public static void setRecoveryHandler(DefaultRecoveryHandler recoveryHandler) {
		SecuredPreferenceStore.recoveryHandler = recoveryHandler;
	}

	public static SecuredPreferenceStore getSharedInstance() {
		return instance;
	}

	private void newKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(256);
		key = generator.generateKey();
		keyStore.setEntry(KEY_ALIASES.get(0), new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection(password));
		// Storing writes the whole key store to the file, replacing whatever was there.
		try (OutputStream out = new FileOutputStream(storeFile)) {
			keyStore.store(out, password);
		}
	}

	private void recover(Exception e) {
		recoveryHandler.recover(e, keyStore, KEY_ALIASES, preferences);
		try {
			newKey();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private String hash(String name) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(key);
		// The same name under the same key always gives the same Base64 string, so a lookup needs
		// no decryption.
		return Base64.getEncoder().encodeToString(mac.doFinal(name.getBytes(StandardCharsets.UTF_8)));
	}

	/** The IV is the first 12 bytes of iv. */
	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// With a 128-bit tag, doFinal rejects a value that was changed or encrypted under another
		// key, and getString turns that into recovery.
		cipher.init(mode, key, new GCMParameterSpec(128, iv, 0, 12));
		return cipher;
	}

	public String getString(String name, String defValue) {
		try {
			String value = preferences.getString(hash(name), null);
			if (value == null)
				return defValue;
			byte[] data = Base64.getDecoder().decode(value);
			// Bytes 0 to 11 of the stored data are the IV and the rest is ciphertext with its tag.
			// Data too short for this also throws and goes to recovery.
			return new String(cipher(Cipher.DECRYPT_MODE, data).doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// A single unreadable value clears every entry, not just this one, and a new key is
			// made.
			recover(e);
			return defValue;
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		return Boolean.parseBoolean(getString(key, String.valueOf(defValue)));
	}

	public int getInt(String key, int defValue) {
		// The default goes through getString in its string form and is parsed back, so a default
		// of 7 returns 7.
		return Integer.parseInt(getString(key, String.valueOf(defValue)));
	}

	public float getFloat(String key, float defValue) {
		return Float.parseFloat(getString(key, String.valueOf(defValue)));
	}

	public Editor edit() {
		return new Editor();
	}

	public class Editor {
		private final SharedPreferences.Editor editor = preferences.edit();

		public Editor putString(String name, String value) {
			try {
				byte[] iv = new byte[12];
				// A fresh random IV is made for every put, so the same value stored twice gives
				// different text.
				new SecureRandom().nextBytes(iv);
				byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
				// Stored as the Base64 of the IV followed by the ciphertext, the layout getString
				// reads back.
				editor.putString(hash(name), Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + data.length).put(iv).put(data).array()));
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Editor putBoolean(String key, boolean value) {
			return putString(key, String.valueOf(value));
		}

		public Editor putInt(String key, int value) {
			return putString(key, String.valueOf(value));
		}

		public Editor putFloat(String key, float value) {
			return putString(key, String.valueOf(value));
		}

		public void apply() {
			// Nothing reaches the preferences file until apply; the put calls only fill the
			// underlying editor.
			editor.apply();
		}
	}
}
