/*
 * Licensing policy: takes a server verdict with its data and answers allowAccess.
 */
package com.jalrorel.game.musaicbox;

public interface Policy {
    public enum LicenseResponse {
        LICENSED,
        NOT_LICENSED,
        RETRY
    }
    
    boolean allowAccess();

    void processServerResponse(LicenseResponse licensed, ResponseData response);
}
