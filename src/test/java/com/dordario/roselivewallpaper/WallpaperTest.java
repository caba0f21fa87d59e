/*
 * Robolectric tests of the live wallpaper. The render thread comes from ShadowGLSurfaceView. Each
 * test starts with a service whose engine has a 480x800 surface, is visible and has drawn one
 * frame. Every helper ends by waiting on that thread, so assertions read ripple heights, vertices,
 * particles and textures only after the queued frames, touches and visibility changes have run.
 * The water grid maps the screen to 101x101 points, so pixel (240, 400) lands on grid point (50,
 * 50).
 */
package com.dordario.roselivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

import gpu.ShadowGLSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Drives the wallpaper as the phone does: the service, its engine, the surface, visibility and touches. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	MyWallpaperService service;
	WallpaperService.Engine engine;
	/**
	 * Shadow of the libGDX view; waiting on it also rethrows anything that failed on its render
	 * thread.
	 */
	ShadowGLSurfaceView view;

	@Before
	public void start() throws Exception {
		// The engine must be created, then its surface created, then sized to 480x800, because the
		// touch coordinates in the tests assume that size.
		service = Robolectric.setupService(MyWallpaperService.class);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		view = Shadow.extract(((AndroidGraphics) Gdx.graphics).getView());
		setVisible(true);
		frames(1);
	}

	void setVisible(boolean visible) throws Exception {
		// Sets the engine's private reported-visibility field before the callback, so engine code
		// that reads it agrees with the notice sent next.
		ReflectionHelpers.setField(engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
		// Waits so that anything the visibility change queued on the render thread is done before
		// the caller asserts.
		view.waitForRenderThread();
	}

	void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each request queues one onDrawFrame, so count requests give count frames;
			// startsAndDraws checks this through the frame id.
			Gdx.graphics.requestRendering();
		}
		view.waitForRenderThread();
	}

	/** A touch reaches the engine, as on a phone, only while its window is touchable. */
	void touch(int action, float x, float y) throws Exception {
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
			// MotionEvent.obtain takes down time, event time, action, x, y and meta state, here
			// with both times at 0.
			engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		view.waitForRenderThread();
	}

	/** The water's height at a grid point in both generations that Ripple keeps. */
	float[] water(int x, int y) {
		Ripple ripple = service.rippleEffect.ripple;
		// Ripple's arrays are indexed [x][y]: curr and last are the two generations of the wave.
		return new float[] {ripple.curr[x][y], ripple.last[x][y]};
	}

	static boolean flat(float[] water) {
		return water[0] == 0 && water[1] == 0;
	}

	static String path(Texture texture) {
		// The cast holds only for textures loaded from a file, which is true of both bundled and
		// gallery backgrounds.
		return ((FileTextureData) texture.getTextureData()).getFileHandle().path();
	}

	@Test
	public void startsAndDraws() throws Exception {
		RippleEffect effect = service.rippleEffect;
		// The default bgColor "0" selects data/bg0.png; settingsApplyWhenVisibleAgain shows "15"
		// selecting bg15.png.
		assertEquals("data/bg0.png", path(effect.bg));
		assertTrue(effect.ripple.program.isCompiled());
		assertEquals(101 * 101, effect.ripple.mesh.getNumVertices());
		long frame = Gdx.graphics.getFrameId();
		frames(3);
		assertEquals(frame + 3, Gdx.graphics.getFrameId());
	}

	@Test
	public void meshTrianglesStayOnTheGrid() {
		Mesh mesh = service.rippleEffect.ripple.mesh;
		short[] indices = new short[mesh.getNumIndices()];
		mesh.getIndices(indices);
		for (short index : indices) {
			assertTrue(index < mesh.getNumVertices());
		}
		// The first grid cell gives two triangles, (0, 1, 101) and (1, 102, 101), where a row step
		// is 101 vertices.
		assertArrayEquals(new short[] {0, 1, 101, 1, 102, 101}, Arrays.copyOf(indices, 6));
	}

	@Test
	public void touchRipplesTheWater() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		// The touch at the screen centre lifts grid point (50, 50) at once, while (50, 60), ten
		// points away, is still flat.
		assertFalse(flat(water(50, 50)));
		assertTrue(flat(water(50, 60)));
		Thread.sleep(300);
		frames(1);
		// After 300 ms and one frame, the wave has spread four points to (50, 54).
		assertFalse(flat(water(50, 54)));
		float[] vertices = service.rippleEffect.ripple.vertices;
		boolean bent = false;
		for (int y = 45; y <= 55; y++) {
			for (int x = 45; x <= 55; x++) {
				// Each vertex holds five floats, and the last two are texture coordinates. On flat
				// water they equal x * inverse_Width and 1 - y * inverse_Height, so any mismatch
				// near the centre shows bent water.
				int i = (y * 101 + x) * 5;
				bent |= vertices[i + 3] != x * Ripple.inverse_Width || vertices[i + 4] != 1 - y * Ripple.inverse_Height;
			}
		}
		assertTrue(bent);
		touch(MotionEvent.ACTION_UP, 240, 400);
		// Touches at the corners (0, 0) and (479, 799) reach the grid's edges; any exception on
		// the render thread would surface in waitForRenderThread.
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_UP, 0, 0);
		touch(MotionEvent.ACTION_DOWN, 479, 799);
	}

	@Test
	public void repeatedTouchesStayWithinTen() throws Exception {
		for (int i = 0; i < 5; i++) {
			touch(MotionEvent.ACTION_DOWN, 240, 400);
			touch(MotionEvent.ACTION_UP, 240, 400);
		}
		Ripple ripple = service.rippleEffect.ripple;
		for (float[][] generation : new float[][][] {ripple.curr, ripple.last}) {
			for (float[] column : generation) {
				for (float height : column) {
					// Five taps at the same point must keep every height in both generations
					// within -10 to 10.
					assertTrue(height >= -10 && height <= 10);
				}
			}
		}
	}

	@Test
	public void dragDrawsTheTrail() throws Exception {
		// The trail is the first emitter of RippleEffect's private "effect" field.
		ParticleEmitter trail = ((ParticleEffect) ReflectionHelpers.getField(service.rippleEffect, "effect")).getEmitters().first();
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		touch(MotionEvent.ACTION_MOVE, 300, 500);
		assertTrue(service.rippleEffect.ripple.isDraw);
		// While dragging, Ripple.radii is 2.
		assertEquals(2, Ripple.radii);
		// (300, 500) on the 480x800 screen is (57.5, 37.5) on the grid, and (300, 300) in the view
		assertFalse(flat(water(57, 37)));
		assertEquals(300, trail.getX(), 0.01f);
		assertEquals(301.2f, trail.getY(), 0.01f);
		touch(MotionEvent.ACTION_UP, 300, 500);
		assertFalse(service.rippleEffect.ripple.isDraw);
		// Lifting the finger moves the trail to (-110, -100), outside the view.
		assertEquals(-110, trail.getX(), 0);
		assertEquals(-100, trail.getY(), 0);
	}

	@Test
	public void idleDropFallsAfterThreeSeconds() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		touch(MotionEvent.ACTION_MOVE, 250, 400);
		touch(MotionEvent.ACTION_UP, 250, 400);
		assertEquals(2, Ripple.radii);
		// After 3.1 s with no touch, one frame drops water with radius 3 to 5.
		Thread.sleep(3100);
		frames(1);
		assertTrue(Ripple.radii >= 3 && Ripple.radii <= 5);
		// a drag two seconds on resets the wait, so no drop comes 3.5 s after the last one
		Thread.sleep(2000);
		frames(1);
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		touch(MotionEvent.ACTION_MOVE, 250, 400);
		// Now 3.5 s have passed since the last drop but only 1.5 s since this drag, so the radius
		// must still be the drag's 2.
		Thread.sleep(1500);
		frames(1);
		assertEquals(2, Ripple.radii);
		// The drag's x of 250 is still held in ripple.touch.
		assertEquals(250, service.rippleEffect.ripple.touch.x, 0);
	}

	@Test
	public void glitterSparklesDriftAndLeave() throws Exception {
		// After 1.1 s, glitter has produced at least one sparkle.
		Thread.sleep(1100);
		frames(1);
		RippleEffect effect = service.rippleEffect;
		assertFalse(effect.particls.isEmpty());
		Particls sparkle = effect.particls.get(0);
		// x 481 is past the 480-pixel width, so the next frame must remove this sparkle.
		sparkle.pos.x = 481;
		frames(1);
		assertFalse(effect.particls.contains(sparkle));

		// commit() writes synchronously, so the engine reads enableG = false when it becomes
		// visible again; after that no new sparkles appear.
		PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("enableG", false).commit();
		setVisible(false);
		setVisible(true);
		int count = effect.particls.size();
		Thread.sleep(1100);
		frames(1);
		assertEquals(count, effect.particls.size());
	}

	@Test
	public void settingsApplyWhenVisibleAgain() throws Exception {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
		// Each check uses the opposite fallback, so it passes only if the setting's default was
		// applied: enableG and enableP true, bgColor "0", gallery false.
		assertTrue(preferences.getBoolean("enableG", false));
		assertTrue(preferences.getBoolean("enableP", false));
		assertEquals("0", preferences.getString("bgColor", null));
		assertFalse(preferences.getBoolean("gallery", true));

		preferences.edit().putString("bgColor", "15").putBoolean("enableG", false).putBoolean("enableP", false).commit();
		// Changed settings take effect only when the wallpaper becomes visible again.
		setVisible(false);
		setVisible(true);
		RippleEffect effect = service.rippleEffect;
		assertEquals("data/bg15.png", path(effect.bg));
		assertFalse(effect.isGlitter);
		assertFalse(effect.isParticle);

		// With gallery on but no "image" path stored, the bundled bg15.png stays the background.
		preferences.edit().putBoolean("gallery", true).commit();
		setVisible(false);
		setVisible(true);
		assertEquals("data/bg15.png", path(effect.bg));
	}

	@Test
	public void galleryImageIsTheBackground() throws Exception {
		File crop = new File(service.getExternalFilesDir(null), "crop.jpg");
		// Writes a real 8x4 JPEG where LwpSetting puts the picked image.
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", crop);
		PreferenceManager.getDefaultSharedPreferences(service).edit()
				.putBoolean("gallery", true).putString("image", crop.getPath()).commit();
		setVisible(false);
		setVisible(true);
		Texture bg = service.rippleEffect.bg;
		// The background must be loaded from that file, with its 8x4 size.
		assertEquals(crop, ((FileTextureData) bg.getTextureData()).getFileHandle().file());
		assertEquals(8, bg.getWidth());
		assertEquals(4, bg.getHeight());

		// Showing it again loads crop.jpg anew and releases the one before; bundled ones stay.
		setVisible(false);
		setVisible(true);
		assertNotSame(bg, service.rippleEffect.bg);
		// A GL name of 0 shows that the previous gallery texture was disposed, while bundled
		// texture[0] keeps its name.
		assertEquals(0, bg.getTextureObjectHandle());
		assertNotEquals(0, service.rippleEffect.texture[0].getTextureObjectHandle());
	}
}
