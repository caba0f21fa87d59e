/*
 * Runs the wallpaper as a libGDX live wallpaper service. onCreate builds the RippleEffect listener
 * and publishes the service in the static context field. onCreateApplication then hands that
 * listener to the backend. RippleEffect.create reads preferences through that context, so it must
 * be set before the application starts.
 */
package com.dordario.rose;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class MyWallpaperService extends AndroidLiveWallpaperService
{
	public static Context context = null;

	public static final String strSharedPrefs = "LwpSettingRipple";
	RippleEffect rippleEffect;


	public AndroidApplicationConfiguration createConfig() {
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Passes wallpaper touches to the input processor, which Ripple installs to start ripples.
		config.getTouchEventsForLiveWallpaper = true;
		return config;
	}


	@Override
	public void onCreate()
	{
		rippleEffect = new RippleEffect(this);
		context = this;
		super.onCreate();
	}

	@Override
	public void onCreateApplication()
	{

		initialize(rippleEffect, createConfig());
		super.onCreateApplication();
	}

	@Override
	public void onDeepPauseApplication() {

	}

}
