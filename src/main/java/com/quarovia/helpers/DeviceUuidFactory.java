/*
 * Keeps a Context and reads the device's Settings.Secure ANDROID_ID through its content resolver;
 * getString returns null when the setting is absent.
 */
package com.quarovia.helpers;

import android.content.Context;
import android.provider.Settings;

public class DeviceUuidFactory {

	private Context mContext;

	public DeviceUuidFactory(Context context) {
		mContext = context;
	}

	public String getAndroidID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
