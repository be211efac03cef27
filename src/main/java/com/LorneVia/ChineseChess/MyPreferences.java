package com.LorneVia.ChineseChess;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.LorneVia.Securedpreferencestore.DefaultRecoveryHandler;
import com.LorneVia.Securedpreferencestore.SecuredPreferenceStore;

import java.security.KeyStore;
import java.util.List;

public class MyPreferences {

	public static void init(Context context) {
		
		try 
		{
			final String storeFileName = "securedStore";
			final String preferenceStoreName = "vss";
			final byte[] seedKey = "seed".getBytes();
			// Must succeed before any getter or setter below; a failure is only printed, leaving
			// later calls to use whatever getSharedInstance returns.
			SecuredPreferenceStore.init(context, storeFileName, preferenceStoreName, seedKey, new DefaultRecoveryHandler());
			setupStore();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    private static void setupStore() {
		// Replaces the handler given to init with one that just delegates to the default recovery.
		SecuredPreferenceStore.setRecoveryHandler(new DefaultRecoveryHandler() {
			@Override
			protected boolean recover(Exception ex, final KeyStore keyStore, final List<String> keyAliases, final SharedPreferences preferences) {
				return super.recover(ex, keyStore, keyAliases, preferences);
			}
		});
		try {
			reloadData();
		} catch (final Exception e) { // NOPMD
			Log.e("SECURED-PREFERENCE", "", e);
		}
	}
	
    static void reloadData() 
    {
		// retrieve the shared instance for this application
		SecuredPreferenceStore.getSharedInstance();
	}
	  
	public static void setBoolean(String saveKey,boolean saveValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		// apply writes asynchronously; a read right after returns the new value, but it may not be
		// on disk yet.
		prefStore.edit().putBoolean(saveKey, saveValue).apply();
	}
	public static boolean getBoolean(String saveKey,boolean defaultValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		return prefStore.getBoolean(saveKey, defaultValue);
	}
		
	public static void setInt(String saveKey,int saveValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		prefStore.edit().putInt(saveKey, saveValue).apply();
	}
	public static int getInt(String saveKey,int defaultValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		return prefStore.getInt(saveKey,defaultValue);
	}
	
	public static void setFloat(String saveKey,float saveValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		prefStore.edit().putFloat(saveKey, saveValue).apply();
	}
	public static float getFloat(String saveKey,float defaultValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		return prefStore.getFloat(saveKey,defaultValue);
	}
	
	public static void setString(String saveKey,String saveValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		prefStore.edit().putString(saveKey, saveValue).apply();
	}
		
	public static String getString(String saveKey,String defaultValue)
	{
		// retrieve the shared instance for this application
		SecuredPreferenceStore prefStore = SecuredPreferenceStore.getSharedInstance();
		return prefStore.getString(saveKey,defaultValue);
	}
	
}
