package com.galbedor.shoes.tools.application;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceCreator {

	//--------------------------------------------------------------------------------------------------------------------
	// 멤버 변수
	//--------------------------------------------------------------------------------------------------------------------	
	private static PreferenceCreator instance = null;
	/**
	 * Shared by every instance: the first context passed decides which file the no-name overload
	 * returns, and later contexts are ignored.
	 */
	private static SharedPreferences sharedPreferences = null;

	//	====================================================================================================================	
	private PreferenceCreator(Context oContext) {
		// Only the first construction opens the file; afterwards the cached object is reused.
		if (sharedPreferences == null) {
			sharedPreferences = oContext.getSharedPreferences(oContext.getApplicationInfo().packageName, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Shared Preference 객체를 반환한다. 기본적으로 패키지명을 쉐어드 프리퍼런스명으로 하여 쉐어드 프리퍼런스 객체를 생성한다.
	 */
	public static SharedPreferences getSharedPreference(Context oContext) {
		if (instance == null) {
			instance = new PreferenceCreator(oContext);
		}
		return sharedPreferences;
	}

	/**
	 * Shared Preference 객체를 반환한다. 쉐어드 프리퍼런스명을 설정하여 쉐어드 프리퍼런스 객체를 반환한다.
	 * @param oContext 앱컨텍스트
	 * @param strName Shared Preference name
	 */
	public static SharedPreferences getSharedPreference(Context oContext, String strName) {
		// A null, empty or blank name falls back to the package name, the same file the
		// one-argument overload uses.
		String strTemp = (strName == null || strName.trim().length() < 1) ? oContext.getApplicationInfo().packageName : strName;

		// Not cached; each call asks the context again.
		return oContext.getSharedPreferences(strTemp, Context.MODE_PRIVATE);
	}
	//	====================================================================================================================
}
