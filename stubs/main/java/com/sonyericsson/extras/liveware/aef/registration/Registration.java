package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

/**
 * Stand-in for the Sony SmartExtension API (no registry serves it): the registration
 * provider's root content URI.
 */
public class Registration {

	public static final Uri rootUri = Uri.parse("content://com.sonyericsson.extras.liveware.aef.registration");
}
