/*
 * License policy that grants access only when the last server response was LICENSED; it starts at
 * RETRY, so access is denied until a response arrives.
 */
package com.jalrorel.game.musaicbox;

public class StrictPolicy implements Policy
{

	public StrictPolicy()
	{
	}


	public void processServerResponse(LicenseResponse response, ResponseData rawData)
	{
		mLastResponse = response;
	}

	public boolean allowAccess()
	{
		return mLastResponse == LicenseResponse.LICENSED;
	}

	private static final String TAG = "StrictPolicy";
	private PreferenceObfuscator mPreferences;
	private LicenseResponse mLastResponse = LicenseResponse.RETRY;
}
