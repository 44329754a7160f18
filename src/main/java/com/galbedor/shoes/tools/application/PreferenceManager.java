/*
 * Wraps one SharedPreferences store behind typed get and set calls keyed by string. getInstance
 * builds a fresh wrapper on each call, backed either by the package-named store that
 * PreferenceCreator caches statically or by a store with the given name. Every getter and setter
 * first passes the key through checkParam, so a blank key or a missing store yields the caller's
 * default or false instead of an exception. Exceptions from the store are swallowed the same way.
 * Setters write one key per edit and commit it at once, and the FCM token pair is a fixed-key
 * shortcut over the string methods.
 */
package com.galbedor.shoes.tools.application;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	//--------------------------------------------------------------------------------------------------------------------
	// 멤버 변수
	//--------------------------------------------------------------------------------------------------------------------
	private SharedPreferences m_objPref;
	//--------------------------------------------------------------------------------------------------------------------	

	//	====================================================================================================================	
	private void setSharedPreference(SharedPreferences objPref) {
		m_objPref = objPref;
	}

	//	====================================================================================================================
	public static PreferenceManager getInstance(Context objContext) {
		// The wrapper is new each time, but the default store is the single static object
		// PreferenceCreator holds, so every default wrapper reads and writes the same data.
		PreferenceManager oRet = new PreferenceManager();

		oRet.setSharedPreference(PreferenceCreator.getSharedPreference(objContext));

		return oRet;
	}

	public static PreferenceManager getInstance(Context objContext, String strName) {
		// Null, empty or whitespace-only names such as "  " go to the default package-named store
		// rather than to a store called by that name.
		if (strName == null || strName.trim().length() < 1) {
			return getInstance(objContext);
		}

		PreferenceManager oRet = new PreferenceManager();

		oRet.setSharedPreference(PreferenceCreator.getSharedPreference(objContext, strName));

		return oRet;
	}
	//	====================================================================================================================	
	// 자주쓰는 변수
	//	====================================================================================================================
	public boolean setFcmToken(String strValue) {
		// Stored under the fixed key "fcmToken"; this returns false when the store is missing.
		return setSharedValueByString("fcmToken", strValue);
	}

	public String getFcmToken() {
		// Returns "" until a token has been saved.
		return getSharedValueByString("fcmToken", "");
	}
	//	====================================================================================================================
	// 나머지 메서드
	//	====================================================================================================================
	public boolean clearSharedValue() {
		if (m_objPref == null) {
			return false;
		}

		try {
			// clear drops every key in this store, the FCM token included, and other wrappers on
			// the same store see the change.
			SharedPreferences.Editor oEdit = m_objPref.edit();
			oEdit.clear();
			oEdit.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean getSharedValueByBoolean(String strKey, boolean bValue) {
		boolean bRet = bValue;

		if (!checkParam(strKey))
			return bRet;

		try {
			// If the key holds a value of another type, the getter throws; the empty catch turns
			// that into the caller's default.
			return m_objPref.getBoolean(strKey, bValue);
		} catch (Exception e) {
		}

		return bRet;
	}

	public float getSharedValueByFloat(String strKey, float fValue) {
		float fRet = fValue;

		if (!checkParam(strKey))
			return fRet;

		try {
			return m_objPref.getFloat(strKey, fValue);
		} catch (Exception e) {
		}

		return fRet;
	}

	/**
	 * Reads an int but returns it widened to long, so a stored 7 comes back as 7L.
	 */
	public long getSharedValueByInt(String strKey, int nValue) {
		long lRet = nValue;

		if (!checkParam(strKey))
			return lRet;

		try {
			lRet = m_objPref.getInt(strKey, nValue);
		} catch (Exception e) {
			// A type mismatch, for example a string stored under this key, lands here and returns
			// the int default.
			return nValue;
		}

		return lRet;
	}

	public long getSharedValueByLong(String strKey, long lValue) {
		long lRet = lValue;

		if (!checkParam(strKey))
			return lRet;

		try {
			return m_objPref.getLong(strKey, lValue);
		} catch (Exception e) {
		}

		return lRet;
	}

	public String getSharedValueByString(String strKey, String strValue) {
		String strRet = strValue;

		if (!checkParam(strKey))
			return strRet;

		try {
			return m_objPref.getString(strKey, strValue);
		} catch (Exception e) {
		}

		return strRet;
	}

	public boolean setSharedValueByBoolean(String strKey, boolean bValue) {
		if (!checkParam(strKey))
			return false;

		try {
			SharedPreferences.Editor oEdit = m_objPref.edit();
			oEdit.putBoolean(strKey, bValue);
			// commit writes on the calling thread before returning; true here only means that put
			// and commit ran without throwing.
			oEdit.commit();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public boolean setSharedValueByFloat(String strKey, float fValue) {
		if (!checkParam(strKey))
			return false;

		try {
			SharedPreferences.Editor oEdit = m_objPref.edit();
			oEdit.putFloat(strKey, fValue);
			oEdit.commit();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public boolean setSharedValueByInt(String strKey, int nValue) {
		if (!checkParam(strKey))
			return false;

		try {
			SharedPreferences.Editor oEdit = m_objPref.edit();
			oEdit.putInt(strKey, nValue);
			oEdit.commit();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public boolean setSharedValueByLong(String strKey, long lValue) {
		if (!checkParam(strKey))
			return false;

		try {
			SharedPreferences.Editor oEdit = m_objPref.edit();
			oEdit.putLong(strKey, lValue);
			oEdit.commit();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public boolean setSharedValueByString(String strKey, String strValue) {
		if (!checkParam(strKey))
			return false;

		try {
			SharedPreferences.Editor oEdit = m_objPref.edit();
			oEdit.putString(strKey, strValue);
			oEdit.commit();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	private boolean checkParam(String strKey) {
		// Keys are trimmed only for this test, so " a" passes and is then used untrimmed as a
		// distinct key from "a".
		if (strKey == null || strKey.trim().length() < 1) {
			return false;
		}
		return m_objPref != null;
	}
	//	====================================================================================================================
}
