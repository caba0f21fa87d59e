/*
 * Robolectric test of the settings screen in one flow. It builds the activity and checks the
 * preference rows and the first row's title. It taps rows through the list adapter and reads back
 * the default SharedPreferences. It then checks the picker intent and feeds it a cancelled result
 * and then an OK result. Each step depends on the state left by the one before.
 */
package com.dordario.roselivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LwpSettingTest {
	/**
	 * Builds the row view through the adapter and passes its position and id to performItemClick,
	 * so the click reaches the preference the same way a tap on that row does.
	 */
	static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	@Test
	public void showsSettingsAndPicksTheGalleryImage() throws Exception {
		LwpSetting activity = Robolectric.buildActivity(LwpSetting.class).setup().get();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		ListView list = activity.getListView();
		// setting_screen must yield exactly five rows.
		assertEquals(5, list.getAdapter().getCount());
		TextView title = list.getAdapter().getView(0, null, list).findViewById(android.R.id.title);
		assertEquals("Glitter", title.getText().toString());

		click(list, 0);
		// The fallback is true, so this passes only if the click stored false.
		assertFalse(preferences.getBoolean("enableG", true));

		click(list, 3);
		click(list, 4);
		// The intent read here is the next one started for a result by the clicks above, and it
		// must be the image picker.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// The result is cancelled and has no data, so no path must be stored.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(preferences.getString("image", null));

		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// Encodes a real 8x4 JPEG in memory, so the copied file can be compared byte for byte.
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", image);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// Makes openInputStream for this uri return these bytes, as if a media provider served the
		// image.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image.toByteArray()));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		File crop = new File(activity.getExternalFilesDir(null), "crop.jpg");
		// The copy must match the source exactly, and the stored path must point at it.
		assertArrayEquals(image.toByteArray(), Files.readAllBytes(crop.toPath()));
		assertEquals(crop.getPath(), preferences.getString("image", null));
	}
}
