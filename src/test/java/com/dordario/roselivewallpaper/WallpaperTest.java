package com.dordario.roselivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

import gpu.ShadowGLSurfaceView;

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
	ShadowGLSurfaceView view;

	@Before
	public void start() throws Exception {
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
		ReflectionHelpers.setField(engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
		view.waitForRenderThread();
	}

	void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			Gdx.graphics.requestRendering();
		}
		view.waitForRenderThread();
	}

	static String path(Texture texture) {
		return ((FileTextureData) texture.getTextureData()).getFileHandle().path();
	}

	@Test
	public void startsAndDraws() throws Exception {
		RippleEffect effect = service.init;
		assertEquals("data/bg0.png", path(effect.bg));
		assertTrue(effect.ripple.program.isCompiled());
		assertEquals(101 * 101, effect.ripple.mesh.getNumVertices());
		long frame = Gdx.graphics.getFrameId();
		frames(3);
		assertEquals(frame + 3, Gdx.graphics.getFrameId());
	}
}
