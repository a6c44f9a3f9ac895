package com.lanrino.ioioscript;

import unnamed.LicenseStatus;
import unnamed.MediaInfo;

/**
 * Decides from a licence check result whether the user may use the app.
 */
public interface Policy {
    /**
     * Provide the result of a license check.
     */
    public void processServerResponse(LicenseStatus reason, MediaInfo rawData);

    /**
     * Check if the user should be allowed access to all resources.
     */
    public boolean allowAccess();
}
