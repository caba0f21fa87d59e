/*
 * Builds the wallpaper's preference list and routes a click on the "image" entry to an image
 * picker. onActivityResult receives the picked content, writes its bytes into the app's external
 * files, and only then stores that file's path under "image".
 */
package com.dordario.roselivewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The wallpaper's settings screen: setting_screen through the default SharedPreferences, which
 * RippleEffect reads. "image" asks the phone for a picture and copies it to crop.jpg in the
 * external files, where RippleEffect loads the gallery background.
 */
public class LwpSetting extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	/**
	 * Request code passed with the picker intent, so onActivityResult can tell this picker's
	 * result apart from any other.
	 */
	static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_screen);
		// setting_screen must define a preference keyed "image", because findPreference returns
		// null otherwise.
		findPreference("image").setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves both crop.jpg and the stored path as they were; the test checks
		// that "image" stays unset.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK) {
			return;
		}
		File crop = new File(getExternalFilesDir(null), "crop.jpg");
		// Try-with-resources closes both streams even when the copy throws; FileOutputStream
		// truncates any earlier crop.jpg.
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(crop)) {
			byte[] buffer = new byte[8192];
			// Each pass writes only the count just read, so a short last read adds no stale buffer
			// bytes.
			for (int read; (read = in.read(buffer)) > 0;) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e("LwpSetting", "the image was not copied", e);
			// Returning here skips the preference write, so "image" keeps its previous value.
			return;
		}
		// apply() saves in the background and does not block the UI thread.
		getPreferenceManager().getSharedPreferences().edit().putString("image", crop.getPath()).apply();
	}
}
