package com.lanrino.ioioscript;

import unnamed.ErrorCode;

/**
 * The outcome of a licence check: the app may load, must unload, or the check failed.
 */
public interface LicenseCheckCallback {

	void Load();

	void Unload();

	void Error(ErrorCode error);
}
