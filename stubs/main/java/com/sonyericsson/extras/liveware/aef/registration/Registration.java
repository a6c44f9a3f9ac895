package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

/**
 * Stand-in for the Sony SmartExtension API (no registry serves it): the registration
 * provider's root content URI, under the single-letter name the tree calls.
 */
public class Registration {

	public static final Uri a = Uri.parse("content://com.sonyericsson.extras.liveware.aef.registration");
}
