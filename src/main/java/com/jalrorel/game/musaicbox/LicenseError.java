/*
 * Failure reasons that a license check can report, one constant per case.
 */
package com.jalrorel.game.musaicbox;

public enum LicenseError {
   INVALID_PACKAGE_NAME,
   NON_MATCHING_UID,
   NOT_MARKET_MANAGED,
   CHECK_IN_PROGRESS,
   INVALID_PUBLIC_KEY,
   MISSING_PERMISSION,
   CANT_CONTACTING_SERVER;
}
