/*
 * Checks MyPreferences over the encrypted store. Values of each type must survive a new init, and
 * neither names nor values may appear as plain text in the vss preferences file. It also damages
 * the key store file, and then one stored value. Each time it expects the default back, and writes
 * must work again afterwards.
 */
package com.LorneVia.ChineseChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyPreferencesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void valuesSurviveARestartAndAreNotReadableInTheFile() {
		MyPreferences.init(context);
		MyPreferences.setBoolean("sound", true);
		MyPreferences.setInt("left", 123456);
		MyPreferences.setFloat("scale", 2.75f);
		MyPreferences.setString("player", "棋手");

		// A second init stands for a restart; the values written before must still decrypt.
		MyPreferences.init(context);
		assertTrue(MyPreferences.getBoolean("sound", false));
		assertEquals(123456, MyPreferences.getInt("left", 0));
		assertEquals(2.75f, MyPreferences.getFloat("scale", 0), 0);
		assertEquals("棋手", MyPreferences.getString("player", ""));
		assertEquals("none", MyPreferences.getString("missing", "none"));
		// getAll().toString() lists every stored key and value, so no plain name or value may
		// appear in it.
		String file = context.getSharedPreferences("vss", Context.MODE_PRIVATE).getAll().toString();
		for (String plain : new String[] { "sound", "left", "scale", "player", "true", "123456", "2.75", "棋手" })
			assertFalse(plain, file.contains(plain));
	}

	@Test
	public void aDamagedKeyStoreOrValueStartsAFreshStore() throws Exception {
		MyPreferences.init(context);
		MyPreferences.setInt("left", 123456);
		// Overwriting the key store file makes the next init fail to load it, so the store is
		// reset and the old value is gone.
		Files.write(new File(context.getFilesDir(), "securedStore").toPath(), "damaged".getBytes());
		MyPreferences.init(context);
		assertEquals(7, MyPreferences.getInt("left", 7));
		MyPreferences.setInt("left", 5);
		MyPreferences.init(context);
		assertEquals(5, MyPreferences.getInt("left", 7));

		SharedPreferences file = context.getSharedPreferences("vss", Context.MODE_PRIVATE);
		// The first entry is replaced by a value that is not valid ciphertext for the key. The
		// read fails, the default comes back and every entry is cleared.
		file.edit().putString(file.getAll().keySet().iterator().next(), "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA").commit();
		assertEquals(7, MyPreferences.getInt("left", 7));
		assertTrue(file.getAll().isEmpty());
		// After the reset, a new write and read must work again under the new key.
		MyPreferences.setInt("left", 6);
		assertEquals(6, MyPreferences.getInt("left", 7));
	}
}
