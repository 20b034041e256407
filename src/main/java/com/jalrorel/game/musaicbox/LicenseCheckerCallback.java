/*
 * Outcomes of a license check: allow, dontAllow, or applicationError with one of the listed codes.
 */
package com.jalrorel.game.musaicbox;

public interface LicenseCheckerCallback
{
	void allow();
	void dontAllow();

	public enum ApplicationErrorCode
	{
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION,
		CANT_CONTACTING_SERVER
	}

    void applicationError(ApplicationErrorCode errorCode);
}
