package com.rendatec.eventpicture.prod;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/**
 * Robolectric takes this class, by its name, in place of the manifest's EventPictureApplication. It
 * first grants what the manifest asks for, as installing the app does and Robolectric does not, then
 * starts the app's own Application.
 */
public class TestEventPictureApplication extends EventPictureApplication {

	@Override
	public void onCreate() {
		try {
			shadowOf(this).grantPermissions(getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
