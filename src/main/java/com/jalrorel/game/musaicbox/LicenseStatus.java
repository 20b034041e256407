/*
 * Outcomes of a license check: allowed, refused, or try again later.
 */
package com.jalrorel.game.musaicbox;

public enum LicenseStatus {
   LICENSED,
   NOT_LICENSED,
   RETRY;
}
