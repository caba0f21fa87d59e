/*
 * Runs RippleEffect as a libGDX live wallpaper: onCreate builds the listener and publishes the
 * service as a static context, then onCreateApplication passes that listener to initialize with a
 * config that turns on touch input.
 */
package com.dordario.roselivewallpaper;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class MyWallpaperService extends AndroidLiveWallpaperService {
	RippleEffect rippleEffect;
	public static Context context=null;
	public static final String strSharedPrefs = "LwpSettingRipple";
	@Override
	public void onCreateApplication() {
		initialize(rippleEffect, createConfig());
		super.onCreateApplication();
	}
	public AndroidApplicationConfiguration createConfig() {
		AndroidApplicationConfiguration androidConfig=new AndroidApplicationConfiguration();
		// Without this the wallpaper gets no touch events, so Ripple's touch handlers never run.
		androidConfig.getTouchEventsForLiveWallpaper=true;
		return androidConfig;
	}

	
	@Override
	public void onCreate() {
		// Must run before onCreateApplication, which passes rippleEffect to initialize. RippleEffect
		// reads the static context for its preferences.
		rippleEffect=new RippleEffect(this);
		context=this;
		
		super.onCreate();
	}
	

	@Override
	public void onDeepPauseApplication() {
		
	}

	
}
