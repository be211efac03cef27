package com.LorneVia.Securedpreferencestore;

import android.content.SharedPreferences;

import java.security.KeyStore;
import java.util.List;

public class DefaultRecoveryHandler {
	/**
	 * Called when the key store or a stored value can't be read: the key aliases are removed and
	 * the preferences cleared, so the store starts afresh with a new key.
	 */
	protected boolean recover(Exception e, KeyStore keyStore, List<String> keyAliases, SharedPreferences preferences) {
		e.printStackTrace();
		try {
			for (String alias : keyAliases)
				keyStore.deleteEntry(alias);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		preferences.edit().clear().commit();
		return true;
	}
}
